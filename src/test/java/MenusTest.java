/*
 * Walks four paths through one running game, in order: help, about, a progress reset from the
 * settings, and practice. Entries are picked by their text and each step waits on a state number;
 * each screen is left with the right soft key so the next choice starts from a menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenusTest {
   /** The help scrolls, the about names the game, a reset drops the progress, and practice starts. */
   @Test
   public void helpAboutResetAndPractice() throws Exception {
      GamePhone phone = new GamePhone(null);
      phone.toMainMenu();
      phone.choose(phone.text(570360338));
      phone.await("the help shows", 5, () -> phone.state() == 28);
      // Asked before the key press, so the rise of firstRow afterwards shows scrolling and not a
      // short text.
      assertTrue("the help is longer than the screen", (Boolean)phone.call("canScrollDown", new Class<?>[0]));
      phone.key(GamePhone.DOWN);
      assertTrue("the help scrolls", phone.number("firstRow") > 0);
      phone.key(GamePhone.RIGHT_SOFT);

      phone.choose(phone.text(570360387));
      phone.await("the about shows", 5, () -> phone.state() == 29);
      // The dialog must start with the game's title text, two spaces and the version string.
      assertTrue(phone.dialog(), phone.dialog().startsWith(phone.text(570360383) + "  v0.0.0"));
      phone.key(GamePhone.RIGHT_SOFT);

      // Nonzero progress is planted first, so the reset's zeroing can be seen.
      phone.set("completedMask", (byte)1);
      phone.set("bestProgress", (byte)1);
      phone.choose(phone.text(570360365));
      phone.choose(phone.text(570360334));
      phone.choose(phone.text(570360092));
      phone.await("back to the settings", 5, () -> phone.state() == 27);
      assertEquals(0, phone.number("completedMask"));
      assertEquals(0, phone.number("bestProgress"));
      phone.key(GamePhone.RIGHT_SOFT);

      phone.choose(phone.text(570360395));
      phone.choose(phone.text(570360284));
      phone.await("the practice match loads", 30, () -> phone.state() == 101);
      // gameMode is read only after state 101, so the loaded match's mode is the one checked.
      assertEquals("practice is the free mode", 4, phone.number("gameMode"));
   }
}
