/*
 * Runs the demo with a play limit of 2 and a time limit of 3000, checking that starting a cup
 * spends one play and that playing on ends at the expiry dialog.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DemoLimitTest {
   /** A play of the demo uses one of its plays, and its time runs out in the rally. */
   @Test
   public void aPlayCountsDownAndTheDemosTimeExpires() throws Exception {
      GamePhone phone = new GamePhone(GamePhone.demo("Glu-Demo-Play-Limit: 2", "Glu-Demo-Time-Limit: 3000"));
      phone.toMainMenu();
      phone.chooseFirstCup();
      phone.await("the demo's info shows", 10, () -> phone.state() == 34);
      assertTrue(phone.dialog(), phone.dialog().contains("You have 2 plays left"));
      phone.key(GamePhone.FIRE);
      phone.await("the match starts", 30, () -> phone.state() == 101);
      assertEquals(1, phone.number("playsRemaining"));
      // Record 2 of the store keeps the remaining plays in its first byte.
      assertEquals("the count is kept", 1, ((byte[])phone.call("readStore", new Class<?>[]{int.class, int.class}, 2, 1))[0]);

      // Allows two minutes for the time limit to pass, pressing through each wait for a key.
      long end = System.currentTimeMillis() + 120000;
      while (phone.state() != 36) {
         assertTrue("the demo's time runs out", System.currentTimeMillis() < end);
         phone.playOn();
         Thread.sleep(50);
      }
      assertTrue(phone.dialog(), phone.dialog().startsWith("The demo's time is over."));
   }
}
