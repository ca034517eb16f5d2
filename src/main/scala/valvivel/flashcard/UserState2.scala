package valvivel.flashcard

import scala.collection.mutable.HashMap

/**
  * Logging utility class
  */
object MyLogger2
{
  var logMarkerError = "[FLASHCARD-v0.2 ERROR] - "
  var logMarkerDebug = "[FLASHCARD-v0.2 DEBUG] - "
  var logMarkerInfo  = "[FLASHCARD-v0.2 INFO] - "

  def info(message: String)
  {
    println(logMarkerInfo + message)
  }

  def debug(message: String)
  {
    println(logMarkerDebug + message)
  }

  def error(message: String)
  {
    println(logMarkerError + message)
  }
}

/**
  * Abstraction to store word information for our student model
  *
  * @param w the word this entry stands for
  */
class Word(w: String)
{
  /**
    * The word in the target language
    */
  var myWord = w

  /**
    * Word state: L1 = 1, L0 = 0
    *
    * We identify vocabulary sets L0 and L1 based on values of state
    */
  var state = 0

  /**
    * The time at which we last saw this word
    */
  var timeLastSeen: Long = 0L

  /**
    * The time up to which decay has been taken from currentLE
    */
  var timeLastDecay: Long = 0L

  /**
    * Current LE of this word
    */
  var currentLE: Double = 0.0
}

trait Algorithm2
{
  /**
    * The hashmap to store student model : ( word ---> Word() )
    *
    * Note: All words start in L0
    */
  var allWords: HashMap[String, Word] = HashMap[String, Word] ()

  /**
    * Word in state 0 (L0) - HashMap[ word --> Word() ]
    *
    * By default, every word is in state 0
    */
  var state0Words: HashMap[String, Word] = allWords

  /**
    * Word in state 1 (L1) - HashMap[ word --> Word() ]
    *
    * Note that initially it is empty
    */
  var state1Words: HashMap[String, Word] = HashMap[String, Word] ()

  /**
    * Decay rate in L0
    */
  var state0decay: Double = 0.000001

  /**
    * Decay rate in L1 - at a slower rate than in L0
    */
  var state1decay: Double = state0decay / 3.0

  /**
    * Gain for a correct response in L0
    */
  var state0increment: Double = 1.0

  /**
    * Gain for a correct response in L1 - lower than in L0
    */
  var state1increment: Double = state0increment / 3.0

  /**
    * Threshold for state change: from L0 to L1
    */
  var transition01Threshold = 3 * state0increment

  /**
    * Threshold for state change: from L1 to L0
    */
  var transition10Threshold = state0increment

  /**
    * Initialize all words in L0 with meta data that we maintain through the experiment
    *
    * @param wordList Initial word list that captures students current vocabulary state
    * @return nothing. Just add initial words to respective data structures
    */
  def initialize(wordList: Array[String])
  {
    // Words start with state 0, LE 0 and timeLastSeen 0. A repeated word replaces its earlier
    // entry. state0Words starts as the same map object as allWords, so inserting here also places
    // the word in L0.
    for (w <- wordList)
    {
      val thisWord = new Word(w)
      allWords(w) = thisWord
    }
  }

  /**
    * Returns the next word for presentation
    */
  def next: String

  /**
    * In L0 and L1, pick the word having the lowest LE
    *
    * @return The word with lowest LE in both L0 and L1
    */
  def selecWordLowestLE: String =
  {
    // Linear scan for the lowest LE
    var lowestLEWord = allWords.head._2
    // Ties keep the first word met, because the comparison is strict. All words start at LE 0, so
    // early picks follow the map's iteration order. allWords.head throws on an empty map, so the
    // word list must be non-empty.
    for (item <- allWords)
    {
      val word = item._2
      if (word.currentLE < lowestLEWord.currentLE) lowestLEWord = word
    }
    return lowestLEWord.myWord
  }

  /**
    * Update the LE in both vocabulary sets, L0, and L1
    */
  def updatePrePresentation =
  {
    // Decay runs before selection, so the pick reflects time elapsed since each word was last
    // rewarded.
    println("pre-presentation")
    updateLEDecayState0
    updateLEDecayState1
  }

  /**
    * Reward the presented word and then move words between L0 and L1
    */
  def updatePostPresentation(word: String) =
  {
    println("post-presentation")

    // User's response should decide on whether user knows the word or not
    // Now assuming that user knew the word
    val thisWord = allWords(word)
    // The word's state selects the gain: 1.0 in L0 or 1/3 in L1.
    if (thisWord.state == 0) updateLEGainState0(word)
    else updateLEGainState1(word)

    // Ignoring decay, three correct answers in L0 give LE 0 + 1.0 * 3 = 3.0, which reaches the 3.0
    // threshold and moves the word to L1.
    updateStateChange
  }

  /**
    * Transition the words from L0 to L1 and vice-versa
    */
  def updateStateChange =
  {
    // Iterate over states in L0 and update states accordingly
    for (item <- state0Words)
    {
      val thisWord = item._2
      val thisString = item._1
      // A word enters L1 at LE >= 3.0 and leaves only below 1.0. The gap keeps a word near one
      // threshold from switching state on every update.
      if (thisWord.currentLE >= transition01Threshold)
      {
        thisWord.state = 1
        allWords(thisString) = thisWord
        state0Words = state0Words - thisString
        state1Words(thisString) = thisWord
      }
    }

    // Iterate over states in L1 and update states accordingly
    for (item <- state1Words)
    {
      val thisWord = item._2
      val thisString = item._1
      if (thisWord.currentLE < transition10Threshold)
      {
        thisWord.state = 0
        allWords(thisString) = thisWord
        state1Words = state1Words - thisString
        state0Words(thisString) = thisWord
      }
    }
  }

  /**
    * Decay the LE of all words in L0
    */
  def updateLEDecayState0: Unit =
  {
    // Iterate over word in L0
    for (item <- state0Words)
    {
      val myString = item._1
      val myWord = item._2

      // timeLastSeen is set only when a word is rewarded, so 0 marks a word that has never been
      // rewarded: that word is skipped, and the other words in L0 still decay.
      if (myWord.timeLastSeen == 0L)
      {
        print("NO DECAY YET")
      }
      else
      {
        // L0 decay is per millisecond since the last reward or decay step, whichever is later, so
        // each millisecond counts once. A 3000 ms gap costs 3000 * 0.000001 = 0.003 LE.
        val decayFrom = math.max(myWord.timeLastSeen, myWord.timeLastDecay)
        val timePassed = getTime - decayFrom
        val decay = timePassed * state0decay
        myWord.timeLastDecay = decayFrom + timePassed

        // Update hashmap for L0;
        myWord.currentLE = myWord.currentLE - decay
        state0Words(myString) = myWord
        allWords(myString) = myWord
      }
    }
  }

  /**
    * Decay the LE for all words in L1
    */
  def updateLEDecayState1 =
  {
    // Iterate over words in L1
    for (item <- state1Words)
    {
      val myString = item._1
      val myWord = item._2
      val decayFrom = math.max(myWord.timeLastSeen, myWord.timeLastDecay)
      val timePassed = getTime - decayFrom
      // timePassed is a Long, so dividing by 1000 truncates to whole seconds, and the rest of a
      // second is left for the next step. For example, 3500 ms gives 3 * (0.000001 / 3)
      // = 0.000001 LE.
      val decay = ((timePassed) / 1000) * state1decay
      myWord.timeLastDecay = decayFrom + timePassed / 1000 * 1000

      // Update hashmap for L1;
      myWord.currentLE = myWord.currentLE - decay
      state1Words(myString) = myWord
      allWords(myString) = myWord
    }
  }

  /**
    * Update the LE of a word in L0 in response to student providing correct response
    *
    * @param word The word that was just presented to student and for which a timely response was received
    * @return Nothing. Updates the hashmap for word
    */
  def updateLEGainState0(word: String) =
  {
    // Reward the word with positive increment to its LE
    val currentTime = getTime
    // newLE = currentLE + increment
    val newLE = state0Words(word).currentLE + state0increment

    // state0Words(word) throws if the word is not in L0. Callers reach this only for words whose
    // state is 0.
    state0Words(word).currentLE = newLE
    state0Words(word).timeLastSeen = currentTime
  }

  /**
    * Update the LE of a word in L1 in response to student providing correct response
    *
    * @param word The word that was just presented to student and for which a timely response was received
    * @return Nothing. Updates the hashmap for word
    */
  def updateLEGainState1(word: String) =
  {
    // Reward the word with positive increment to its LE
    val currentTime = getTime
    // newLE = currentLE + increment
    val newLE = state1Words(word).currentLE + state1increment

    state1Words(word).currentLE = newLE
    state1Words(word).timeLastSeen = currentTime
  }

  /**
    * Returns current time
    *
    * @return current time in milliseconds
    */
  def getTime = scala.compat.Platform.currentTime

}

class UserState2(var wordList:Array[String]) extends Algorithm2
{
  // This runs in the constructor, so the word list is loaded before the first call to next.
  initialize(wordList)

  def next: String =
  {
    updatePrePresentation
    selecWordLowestLE
  }

  def update(seenWord:String) = updatePostPresentation(seenWord)

  // Delete this later
  /**
    * Print the current state information of a word
    * @param word the word to print
    */
	def debug_printWordInfo(word: String) = 
  {
    val thisWord = allWords(word)
    MyLogger2.debug ("word: " + thisWord.myWord)
    MyLogger2.debug ("state: " + thisWord.state)
    MyLogger2.debug ("currentLE: " + thisWord.currentLE)
    MyLogger2.debug ("lastSeen: " + thisWord.timeLastSeen)
  }
}

object UserTest2
{
  def main(args: Array[String])
  {
    runExperimentAlgorithm2
  }

  def runExperimentAlgorithm2 =
  {
    val initialWordList = Array(
      "one",
      "two",
      "three",
      "four",
      "five",
      "six",
      "seven",
      "eight",
      "nine",
      "ten")

    // For testing purposes
    val myUser = new UserState2(initialWordList)

    for (i <- 0 until 100)
    {
      // The 3 s pause sets the elapsed time that each decay step is based on.
      Thread.sleep(3000)
      val nextWord = myUser.next
      myUser.update(nextWord)
      myUser.debug_printWordInfo(nextWord)

      println ("next----")
    }
  }

}
