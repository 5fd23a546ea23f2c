/*
 * Boots with no JAD to the main menu, checks the first item starts selected, and that DOWN selects
 * the second.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BootTest {
   @Test
   public void bootsToTheMainMenuAndAnswersKeys() throws Exception {
      GamePhone phone = new GamePhone(null);
      phone.toMainMenu();
      assertEquals(0, phone.number("selectedIndex"));
      phone.key(GamePhone.DOWN);
      phone.await("the menu moves down", 5, () -> phone.number("selectedIndex") == 1);
   }
}
