/*
 * On the demo build, a three-digit number must bring up the length error at state 52 without any
 * server running, and the right soft key must lead back to number entry at state 50.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PhoneNumberTest {
   /** A phone number that is not 10 digits long is not sent. */
   @Test
   public void aShortPhoneNumberIsRefusedBeforeTheServer() throws Exception {
      GamePhone phone = new GamePhone(GamePhone.demo());
      phone.toMainMenu();
      phone.toPhoneNumber("555");
      phone.await("the error shows", 5, () -> phone.state() == 52);
      assertEquals("A phone number has 10 digits.", phone.dialog());
      phone.key(GamePhone.RIGHT_SOFT);
      phone.await("back to the number", 5, () -> phone.state() == 50);
   }
}
