/*
 * Plays the tutorial by polling the game every 20 ms and pressing keys as a player would. Each
 * message at state 103 is recorded and closed with FIRE; FIRE is also pressed in phase 0 and in
 * phase 5 with rally state 3. While the opponent's ball runs, FIRE goes at 97 to 103 percent of
 * its run, or * once past 40 percent in tutorial step 5. After the loop the closing dialog is
 * checked and FIRE must load level 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest {
   /**
    * The tutorial: its coach explains the serve, the returns and the special shot in messages,
    * and once the special shot came the tutorial is done and the first cup follows.
    */
   @Test
   public void theTutorialLeadsToASpecialShotAndTheFirstCup() throws Exception {
      GamePhone phone = new GamePhone(null);
      phone.toMainMenu();
      phone.choose(phone.text(570360376));
      phone.await("the tutorial's text shows", 10, () -> phone.state() == 44);
      phone.key(GamePhone.FIRE);
      phone.choose(phone.text(570360092));
      phone.await("the tutorial loads", 30, () -> phone.state() == 101);
      java.util.List<String> messages = new java.util.ArrayList<String>();
      boolean swung = false;
      long end = System.currentTimeMillis() + 180000;
      while (!(phone.state() == 104 && phone.number("screenType") == 2)) {
         assertTrue("the tutorial ends in time", System.currentTimeMillis() < end);
         int state = phone.state();
         int phase = phone.number("phase");
         int rallyState = phone.number("rallyState");
         if (state == 103) {
            messages.add(phone.dialog());
            phone.key(GamePhone.FIRE);
            phone.await("the message closes", 5, () -> phone.state() != 103);
         } else if (state == 101 && (phase == 0 || phase == 5 && rallyState == 3)) {
            phone.key(GamePhone.FIRE);
         } else if (state == 101 && phase == 5 && rallyState == 5 && phone.number("currentTurn") == 1) {
            // Integer percent of the ball's run: position 97 of length 100 gives 97, the first
            // value of the FIRE window.
            int percent = phone.number("runPosition") * 100 / phone.number("runLength");
            // swung allows one key press per incoming ball; only a sample with currentTurn 0
            // clears it.
            if (phone.number("tutorialStep") == 5 && percent > 40 && !swung) {
               swung = true;
               phone.key('*');
            } else if (percent >= 97 && percent <= 103 && !swung) {
               swung = true;
               phone.key(GamePhone.FIRE);
            }
         } else if (phone.number("currentTurn") == 0) {
            swung = false;
         }
         Thread.sleep(20);
      }
      // The closing dialog shows at state 104 and ends the loop, so it is not among the three
      // counted messages.
      assertEquals(3, messages.size());
      assertEquals(phone.text(570360288) + "  " + phone.text(570360384), phone.dialog());
      phone.key(GamePhone.FIRE);
      phone.await("the first cup loads", 30, () -> phone.state() == 101 && phone.number("levelIndex") == 1);
   }
}
