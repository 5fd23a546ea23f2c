/*
 * Starts BillingServer.java as its own JVM, waits for its first output line, then submits a
 * ten-digit number from the demo build. Both the game's refusal dialog and the request line the
 * server printed are checked, the latter holding the exact query the game built.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PurchaseTest {
   /** The purchase by phone number reaches the billing stand-in, which refuses it. */
   @Test
   public void aPurchaseIsRefusedByTheBillingServer() throws Exception {
      Process billing = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/BillingServer.java")
            .redirectErrorStream(true).start();
      try {
         java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(billing.getInputStream()));
         // The first line is printed only after the server has started, so reading it holds the
         // game back until the port listens.
         out.readLine();
         GamePhone phone = new GamePhone(GamePhone.demo());
         phone.toMainMenu();
         phone.toPhoneNumber("0123456789");
         phone.await("the answer shows", 30, () -> phone.state() == 51);
         assertEquals("The purchase was refused.", phone.dialog());
         assertEquals("billing request type=mrc&gid=42&phNo=0123456789&placeHolder=null: refused", out.readLine());
      } finally {
         // Runs even when an assertion fails, so a failed test does not leave the server process
         // running.
         billing.destroy();
      }
   }
}
