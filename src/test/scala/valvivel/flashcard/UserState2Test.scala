package valvivel.flashcard

import org.junit.Assert._
import org.junit.Test

class UserState2Test
{
  @Test def learningEstimateSession(): Unit =
  {
    val user = new UserState2(Array("a", "b"))
    user.state0decay = 0.0
    user.state1decay = 0.0
    user.allWords("a").currentLE = 0.5
    assertEquals("b", user.next)

    val b = user.allWords("b")
    user.update("b")
    assertEquals(1.0, b.currentLE, 1e-9)
    assertTrue(b.timeLastSeen > 0L)

    // the third gain in L0 reaches the threshold and moves the word to L1
    user.update("b")
    user.update("b")
    assertEquals(1, b.state)
    assertTrue(user.state1Words contains "b")
    assertFalse(user.state0Words contains "b")

    // a gain in L1 is a third of one in L0
    user.update("b")
    assertEquals(3.0 + 1.0 / 3.0, b.currentLE, 1e-9)

    // below 1.0 the word goes back to L0
    b.currentLE = 0.5
    user.updateStateChange
    assertEquals(0, b.state)
    assertTrue(user.state0Words contains "b")
    assertFalse(user.state1Words contains "b")
  }

  @Test def rewardedWordsInL0DecayPerMillisecond(): Unit =
  {
    // "one" comes first in the map and was never rewarded: it must not stop the decay of "two"
    val user = new UserState2(Array("one", "two"))
    user.update("two")
    user.allWords("two").timeLastSeen -= 3000
    user.next
    val lost = 1.0 - user.allWords("two").currentLE
    assertTrue("lost " + lost, lost >= 0.003 && lost < 0.004)
    assertEquals(0.0, user.allWords("one").currentLE, 0.0)

    // a second pass takes only the time since the first, not the 3000 ms again
    user.next
    val lostAgain = 1.0 - user.allWords("two").currentLE
    assertTrue("lost " + lostAgain, lostAgain < 0.004)
  }
}
