/*
 * Pauses a rally with the right soft key, picks the resume entry and expects state 101 with phase
 * 5. It then pauses again, picks the quit entry, answers the confirm screen at state 33 and waits
 * up to ten seconds for the main menu at state 22.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {
   /** The right soft key pauses a match, which resumes, or quits to the main menu. */
   @Test
   public void aMatchPausesResumesAndQuits() throws Exception {
      GamePhone phone = new GamePhone(null);
      phone.toMainMenu();
      phone.startMatch();
      phone.toRally();
      phone.key(GamePhone.RIGHT_SOFT);
      phone.await("the match pauses", 5, () -> phone.state() == 32);
      phone.choose(phone.text(570360417));
      phone.await("the match resumes", 5, () -> phone.state() == 101);
      assertEquals(5, phone.number("phase"));

      phone.key(GamePhone.RIGHT_SOFT);
      phone.choose(phone.text(570360375));
      phone.await("quitting asks", 5, () -> phone.state() == 33);
      phone.choose(phone.text(570360092));
      phone.await("the main menu shows", 10, () -> phone.state() == 22);
   }
}
