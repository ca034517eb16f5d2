/*
 * Drives UserState through Leitner-style sessions: words start in bin 1, a correct answer moves a
 * word up one bin, a wrong one sends it to the back of bin 1, and the per-bin masses in binsOn are
 * renormalized after each update. selectBin is checked against those cumulative masses, and the
 * debug printers are checked by capturing what they write to standard output.
 */
package valvivel.flashcard

import org.junit.Assert._
import org.junit.Test

class UserStateTest
{
  @Test def leitnerSession(): Unit =
  {
    val user = new UserState(Array("a", "b", "c"))
    assertEquals(List("a", "b", "c"), user.stateByBin(1).toList)
    assertEquals(Map(1 -> 1.0), user.binsOn.toMap)
    assertEquals("a", user.next)

    // a correct answer moves the word to bin 2, and the masses renormalize
    user.update("a", true)
    assertEquals(2, user.binByWord("a"))
    assertEquals(List("a"), user.stateByBin(2).toList)
    // The two masses sum to 0.825 before dividing, so bins 1 and 2 together total exactly 1.
    assertEquals(0.675 / 0.825, user.binsOn(1), 1e-9)
    assertEquals(0.15 / 0.825, user.binsOn(2), 1e-9)

    // a wrong answer sends the word to the back of bin 1
    user.update("b", false)
    assertEquals(List("c", "b"), user.stateByBin(1).toList)

    // five correct answers a word master it
    val fresh = new UserState(Array("a", "b", "c"))
    var updates = 0
    while (!fresh.finished)
    {
      fresh.update(fresh.next, true)
      updates += 1
    }
    // Every answer is correct, so each of the three words takes five updates: 3 × 5 = 15.
    assertEquals(15, updates)
    assertEquals(Set("a", "b", "c"), fresh.mastered.toSet)
  }

  @Test def selectBinWalksCumulativeMasses(): Unit =
  {
    val user = new UserState(Array("a", "b"))
    user.update("a", true)
    // binsOn(1) is about 0.818, so a draw of 0.5 stays in bin 1 while 0.9 passes it into bin 2.
    assertEquals(1, user.selectBin(0.5))
    assertEquals(2, user.selectBin(0.9))
    // a draw beyond the total falls back to the last bin on
    assertEquals(2, user.selectBin(1.5))
  }

  /**
   * The timeout turns an experiment that never masters every word into a failure instead of a
   * hang.
   */
  @Test(timeout = 60000) def experimentEndsWithEveryWordMastered(): Unit =
  {
    UserTest.runExperimentAlgorithm1
  }

  @Test def debugPrintersShowLiveState(): Unit =
  {
    val user = new UserState(Array("a", "b"))
    user.update("a", true)
    val user2 = new UserState2(Array("a"))
    user2.update("a")
    val out = new java.io.ByteArrayOutputStream
    // Output is redirected only inside this block, so the printers' lines land in the buffer.
    Console.withOut(out)
    {
      user.debug_printBinProbs
      user.debug_printCurrentStateByWord
      user.debug_printCurrentStateByBin
      user.debug_printMasteredWords
      user2.debug_printWordInfo("a")
    }
    val lines = out.toString.split("\n").toSet
    for (line <- List(
      "[FLASHCARD-v0.1 DEBUG] - Bin: 2 Prob: " + user.binsOn(2),
      "[FLASHCARD-v0.1 DEBUG] - State By Word:  ",
      "[FLASHCARD-v0.1 DEBUG] - Bin: 1",
      "[FLASHCARD-v0.1 DEBUG] - b",
      "[FLASHCARD-v0.1 DEBUG] - Mastered Words",
      "[FLASHCARD-v0.2 DEBUG] - word: a",
      "[FLASHCARD-v0.2 DEBUG] - state: 0",
      "[FLASHCARD-v0.2 DEBUG] - currentLE: 1.0",
      "[FLASHCARD-v0.2 DEBUG] - lastSeen: " + user2.allWords("a").timeLastSeen
    )) assertTrue(line, lines contains line)
    // Map printing order is not fixed, so both entries are looked for anywhere on one line.
    assertTrue(lines.exists(l => l.contains("a -> 2") && l.contains("b -> 1")))
  }
}
