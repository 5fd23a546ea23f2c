/*
 * Plays a whole match through the running game by calling playOn every 50 ms until state 104 shows
 * screen type 2. Each pass samples the score fields to count rises in the total points, to note
 * when the games total reaches 1 and when phase 7 appears. Afterwards the right soft key is
 * pressed until state 22, two menu entries are chosen, and state 101 must bring back the saved
 * level index and step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchTest {
   /**
    * Serves with 5 and lets the opponent play: points are scored, a game ends, then the match. The
    * match is saved, and Continue in Play loads that cup's match again.
    */
   @Test
   public void aMatchPlaysThroughKeysToItsResultAndContinues() throws Exception {
      GamePhone phone = new GamePhone(null);
      phone.toMainMenu();
      phone.startMatch();
      int points = 0;
      int last = 0;
      boolean game = false;
      boolean results = false;
      // A four-minute wall-clock limit keeps a stuck match from hanging the run.
      long end = System.currentTimeMillis() + 240000;
      while (!(phone.state() == 104 && phone.number("screenType") == 2)) {
         assertTrue("the match ends in time", System.currentTimeMillis() < end);
         int score = phone.number("playerPoints") + phone.number("opponentPoints");
         // Counts samples where the summed points rose, so two points scored between samples count
         // once, and a drop back to 0 counts nothing.
         points += score > last ? 1 : 0;
         last = score;
         // Both flags are sticky: once a sample matches, they stay true.
         game |= phone.number("playerGames") + phone.number("opponentGames") == 1;
         results |= phone.number("phase") == 7;
         phone.playOn();
         Thread.sleep(50);
      }
      assertTrue("three points are scored", points >= 3);
      assertTrue("a game is won", game);
      assertTrue("the results show", results);
      String result = (String)phone.get("messageText");
      assertTrue(result, result.startsWith(phone.text(570360403)) || result.startsWith(phone.text(570360379)));

      int level = phone.number("levelIndex");
      int step = phone.number("currentStep");
      // Each press waits for either the main menu or screen type 7, so any number of screens
      // between the result and the menu are passed one at a time.
      while (phone.state() != 22) {
         phone.key(GamePhone.RIGHT_SOFT);
         phone.await("the main menu or the hint shows", 10, () -> phone.state() == 22 || phone.number("screenType") == 7);
      }
      phone.choose(phone.text(570360376));
      phone.choose(phone.text(570360346));
      phone.await("the saved match loads", 30, () -> phone.state() == 101);
      assertEquals(level, phone.number("levelIndex"));
      assertEquals(step, phone.number("currentStep"));
   }
}
