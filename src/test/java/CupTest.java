import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

public class CupTest {
   /**
    * A won match moves on to the cup's next opponent and saves the progress; winning the cup's last
    * match marks the cup done and starts the next cup. Quick match then lists the matches reached and
    * plays the chosen one as a single game.
    */
   @Test
   public void wonMatchesOpenTheNextOpponentTheNextCupAndQuickMatch() throws Exception {
      GamePhone phone = new GamePhone(GamePhone.jad("Glu-Cheats-Enable: true"));
      phone.toMainMenu();
      phone.startMatch();
      phone.winMatch();
      assertEquals(phone.text(570360379) + "  " + phone.text(570360386), phone.dialog());
      assertEquals("the next opponent", 1, phone.number("currentStep"));
      assertEquals("the progress is saved", 1, settings(phone)[2]);
      phone.key(GamePhone.FIRE);
      phone.await("the hint on Quick match shows", 5, () -> phone.number("screenType") == 7);
      phone.key(GamePhone.FIRE);
      phone.await("the next match starts", 30, () -> phone.state() == 101 && phone.number("phase") == 0);

      phone.winMatch();
      String dialog = phone.dialog();
      assertTrue(dialog, dialog.endsWith(phone.text(570360384)));
      assertEquals("the cup is done", 2, settings(phone)[1] & 2);
      phone.key(GamePhone.FIRE);
      phone.await("the next cup starts", 30, () -> phone.state() == 101 && phone.number("screenType") == 0);
      assertEquals(2, phone.number("levelIndex"));
      assertEquals(0, phone.number("currentStep"));

      phone.toRally();
      phone.key(GamePhone.RIGHT_SOFT);
      phone.choose(phone.text(570360375));
      phone.choose(phone.text(570360092));
      phone.choose(phone.text(570360368));
      assertEquals(Arrays.asList("Sam Lo", "Mia Ray"), phone.items());
      phone.choose("Mia Ray");
      phone.await("the quick match loads", 30, () -> phone.state() == 101);
      assertEquals("a single game", 1, phone.number("gameMode"));
      assertEquals(1, phone.number("gamesInMatch"));
      assertEquals(1, phone.number("levelIndex"));
      assertEquals(1, phone.number("currentStep"));
   }

   private static byte[] settings(GamePhone phone) throws Exception {
      return (byte[])phone.call("readStore", new Class<?>[]{int.class, int.class}, 0, 1);
   }
}
