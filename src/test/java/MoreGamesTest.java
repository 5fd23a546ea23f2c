/*
 * Two tests of the More games entry under different launch descriptors. With the demo descriptor,
 * More games shows a dialog naming its address, and Exit opens a confirm screen, state 33, where
 * one answer keeps the main menu and the other ends the game. With a descriptor whose attributes
 * set a push type and the address, More games goes straight to a confirm screen, and confirming
 * ends the game and passes the address to the emulator, seen as a message ending with it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.microemu.app.ui.Message;

public class MoreGamesTest {
   /** The demo's More games names its address. Exit asks first: No keeps the main menu, Yes ends the game. */
   @Test
   public void moreGamesNamesItsAddressAndExitAsks() throws Exception {
      GamePhone phone = new GamePhone(GamePhone.demo());
      phone.toMainMenu();
      phone.choose(phone.text(570360345));
      phone.await("More games shows", 5, () -> phone.state() == 37);
      assertEquals("More games at http://localhost:18088/more-games", phone.dialog());
      phone.key(GamePhone.RIGHT_SOFT);

      phone.choose(phone.text(570360097));
      phone.await("quitting asks", 5, () -> phone.state() == 33);
      assertEquals(phone.text(570360390), phone.title());
      phone.choose(phone.text(570360093));
      phone.await("the main menu shows", 5, () -> phone.state() == 22);
      // Checked while the main menu shows, so the first answer is proven not to quit.
      assertFalse(phone.ended());
      phone.choose(phone.text(570360097));
      phone.choose(phone.text(570360092));
      phone.await("the game ends", 5, phone::ended);
   }

   /** Pushed, More games asks, and Yes hands its address to the phone and ends the game. */
   @Test
   public void pushedMoreGamesHandsItsAddressToThePhone() throws Exception {
      List<String> requests = new ArrayList<String>();
      // Registered before the game starts so no message is missed; only each message's text is
      // kept.
      Message.addListener((level, title, text, error) -> requests.add(text));
      GamePhone phone = new GamePhone(GamePhone.jad("Glu-Wap-Type: push", "Glu-Wap-URL: http://localhost:18088/more-games"));
      phone.toMainMenu();
      phone.choose(phone.text(570360345));
      phone.await("More games asks", 5, () -> phone.state() == 33);
      assertEquals(phone.text(570360413), phone.title());
      phone.choose(phone.text(570360092));
      phone.await("the game ends", 5, phone::ended);
      // The request is awaited on its own, after the end, instead of being assumed to come with
      // it.
      phone.await("the phone opens the address", 5, () -> !requests.isEmpty());
      assertTrue(requests.toString(), requests.get(0).endsWith("http://localhost:18088/more-games"));
   }
}
