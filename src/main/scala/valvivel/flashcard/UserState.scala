package valvivel.flashcard

import collection.mutable.HashMap
import scala.util.Random

object MyLogger {
  var logMarkerInfo = "[FLASHCARD-v0.1 INFO] - "
  var logMarkerDebug = "[FLASHCARD-v0.1 DEBUG] - "
  var logMarkerError = "[FLASHCARD-v0.1 ERROR] - "

  def info(message: String): Unit = {
    println(logMarkerInfo + message)
  }

  def debug(message: String): Unit = {
    println(logMarkerDebug + message)
  }

  def error(message: String): Unit = {
    println(logMarkerError + message)
  }
}

trait Algorithm1 {
  // member variables
  var binByWord = HashMap[String, Int]()
  var stateByBin = HashMap[Int, scala.collection.mutable.Queue[String]]()
  var mastered = Array[String]()
  var binsOn = HashMap[Int, Double]() // which bins are selectable
  var binsOff = HashMap[Int, Double]()
  var binsMass = HashMap[Int, Double]()

  var currentWord = "" // which word is the user studying
  var nextWord = ""

  // functions
  def update(word: String, response: Boolean) // update the model given the most resent user interaction
  def next: String // probabilistically select the bin and then the word
  def debug_printBinProbs: Unit
  def debug_printCurrentStateByWord: Unit
  def debug_printCurrentStateByBin: Unit
  def debug_printMasteredWords: Unit
  def finished: Boolean // return whether all words mastered

  def initialize(wordList: Array[String]): Unit = {

    // set the bin masses
    binsMass = HashMap[Int, Double](
      1 -> 0.675,
      2 -> 0.15,
      3 -> 0.1,
      4 -> 0.05,
      5 -> 0.025
    )

    // put all words in first bin
    var thisQueue = scala.collection.mutable.Queue[String]()
    // Each word is queued once per occurrence, so a repeated word appears twice in bin 1 but has a
    // single entry in binByWord.
    for (word <- wordList) {
      thisQueue.enqueue(word)
      binByWord(word) = 1
    }
    stateByBin(1) = thisQueue

    // turn on first bin
    binsOn(1) = binsMass(1)

    // turn off the rest
    binsOff = binsOff ++: binsMass.tail

    // normalize bins that are on such that sum to 1.0
    updateBinMass
  }

  def sumBins(thisBin: HashMap[Int, Double]): Double = {
    var thisMassTotal = 0.0

    thisBin.isEmpty match {
      case true => thisMassTotal

      case false =>
        for (item <- thisBin) {
          thisMassTotal += item._2
        }
        thisMassTotal
    }
  }

  def updateBinMass: Unit = {
    // normalize bins that are on such that sum to 1.0
    val onMass = sumBins(binsOn)
    for (item <- binsOn) {
      val bin = item._1
      val oldMass = binsOn(bin)
      // Rewrites only existing keys, so the map does not change size while it is iterated. For
      // example, bin 1 alone gets 0.675/0.675 = 1.0.
      val newMass = oldMass/onMass
      binsOn(bin) = newMass
    }
  }

  def turnBinsOnOff: Unit = {
    // for all bins
    for (item <- stateByBin) {
      val bin = item._1
      val thisQueue = item._2
      val mass = binsMass(bin)

      // if bin is empty then turn off
      thisQueue.isEmpty match {
        case true =>
          (binsOn contains bin) match {
            case true => binsOn = binsOn - bin
            case false => {} // pass
          }
          binsOff(bin) = mass

        case false =>
          (binsOff contains bin) match {
            case true => binsOff = binsOff - bin
            case false => {} // pass
          }
          binsOn(bin) = mass
      }
    }
  }

  def printSelectBin_debug(num: Double): Unit = {
    var previous = 0.0
    for (bin <- binsOn.keys.toList.sorted ) {
      val mass = binsOn(bin)
      val massLimit = mass + previous
      (num <= massLimit) match {
        case true =>
          return
        case _ => {}
      }
      previous = massLimit
    }
  }

  def selectBin(num: Double): Int = {
    var previous = 0.0
    var nextBin = 0
    // Walks cumulative normalized masses in ascending bin order. For example, with bins 1 and 2
    // on, 0.675 and 0.15 normalize to about 0.818 and 0.182, so a draw of 0.9 passes 0.818 and
    // lands in bin 2.
    for (bin <- binsOn.keys.toList.sorted ) {
      val mass = binsOn(bin)
      val massLimit = mass + previous
      (num <= massLimit) match {
        case true =>
          printSelectBin_debug(num)
          return bin
        case _ => {}
      }
      previous = massLimit
      nextBin = bin
    }
    // Only reached when the draw exceeds the total, from rounding or when no bin is on; then the
    // last bin checked, or 0 if none, is returned.
    MyLogger.error("ERROR ERROR ERROR in selectBin --  number: " + num + ", binsOn: " + binsOn.toList.mkString(" "))
    printSelectBin_debug(num)
    return nextBin
  }

  def masteredWord(word: String): Unit = {
    mastered = mastered :+ word
    binByWord(word) = binByWord(word) + 1
  }

  def answeredCorrect(word: String, bin: Int): Unit = {
    val nextBin = bin + 1
    (nextBin >= 6) match { // TODO set as hyper param
      case true =>
        // A correct answer in bin 5 leaves the word in no queue and sets its bin to 6, so next
        // never returns it again.
        masteredWord(stateByBin(bin).dequeue())
        binByWord(word) = nextBin
        return
      case false => {} // pass
    }

    // check if stateByBin(nextBin) already exists
    (stateByBin contains nextBin) match {
      // The dequeue moves the head of the bin, not the named word, so the word must be at the head
      // of that bin; next returns the head, so call update with the word just returned.
      case true => stateByBin(nextBin).enqueue(stateByBin(bin).dequeue())
      case false =>
        var thisQueue = scala.collection.mutable.Queue[String]()
        thisQueue.enqueue(stateByBin(bin).dequeue())
        stateByBin(nextBin) = thisQueue
    }
    binByWord(word) = nextBin
  }

  def answeredIncorrect(word: String, bin: Int): Unit = {
    // move the word to bin 1
    binByWord(word) = 1
    // This also takes the head of the bin, not the named word; the word must be at the head of
    // bin.
    stateByBin(1).enqueue(stateByBin(bin).dequeue())
  }
}

// Algorithm 1: a leitner queue system with five bins (bin 1 to bin 5).
// At the start all words are placed in bin 1.
// Now repeat the following until every word has been mastered:
//  (i) select bin b probabilistically
//      according to the normalized masses of the non-empty bins
//  (ii) take the word X at the head of bin b
//  (iii) present word X to the user and get the response True (for correct) or False (for incorrect)
//  (iv) if True
//         move X to bin b+1, or mark it mastered if b=5
//       else:
//          move X back to bin 1
class UserState(var wordList: Array[String]) extends Algorithm1 {

  initialize(wordList)

  // get the response for the given word and update the model
  def update(word: String, response: Boolean): Unit = {
    val bin = binByWord(word)

    response match {
      case true =>
        answeredCorrect(word, bin)
      case false =>
        answeredIncorrect(word, bin)
    }

    // Resets every bin that has a queue to its raw mass, so normalizing must follow; a bin that
    // never got a queue stays off.
    turnBinsOnOff
    updateBinMass
  }

  // get the next word according to the model
  def next: String = {
    // select word
    nextWord = stateByBin(selectBin(Random.nextDouble())).head
    return nextWord
  }

  def finished: Boolean = {
    // stop when every word has been mastered
    for (item <- wordList) {
      if (!(mastered contains item)) {
        return false
      }
    }
    return true
  }

  def debug_printBinProbs: Unit = {
    for (item <- binsOn) {
      val mass = item._2
      val bin = item._1
      MyLogger.debug("Bin: " + bin + " Prob: " + mass)
    }
  }

  def debug_printCurrentStateByWord: Unit = {
    MyLogger.debug("State By Word:  " )
    MyLogger.debug(binByWord.mkString(", "))
  }

  def debug_printCurrentStateByBin: Unit = {
    MyLogger.debug("State By Bin" )
    for (bin <- stateByBin) {
      MyLogger.debug("Bin: " + bin._1)
      MyLogger.debug(bin._2.mkString(", "))
    }
  }

  def debug_printMasteredWords: Unit = {
    MyLogger.debug("Mastered Words")
    MyLogger.debug(mastered.mkString(", "))
  }

}

object UserTest {

  def main(args: Array[String]): Unit = {
    runExperimentAlgorithm1
  }

  def getRandomResponse: Boolean = {
    // Gives a correct answer with probability of about one half.
    if (Random.nextDouble() <= 0.5) {
      return true
    }
    return false
  }

  // synthetic experiment
  def runExperimentAlgorithm1: Unit = {
    val initialWordList = Array(
      "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
      "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen", "twenty"
    )

    val myUser = new UserState(initialWordList)
    myUser.debug_printCurrentStateByWord

    var finished = false
    var response = true

    while (!finished) {

      // stop once every word has been mastered
      if (myUser.finished) {
        finished = true
        return
      }

      // get a new word
      val nextWord = myUser.next

      // get the response for the word
      response = getRandomResponse

      // update the model
      myUser.update(nextWord, response)
    }

  }
}
