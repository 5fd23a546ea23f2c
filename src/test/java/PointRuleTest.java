/*
 * Decides points by setting the scoring fields, the striking side and the shot kind directly, then
 * calling the game's setRallyState with 6 and reading the score as player-opponent. All four cases
 * run while holding the game object's monitor, so code synchronized on that object cannot run
 * between the field writes and the call.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PointRuleTest {
   private GamePhone phone;

   /** Ends a point after the given side struck a ball of the given shot kind: who scores? */
   private String point(int turn, int kind) throws Exception {
      // Each call resets mode and both scores first, so every case starts from 0-0 and results
      // never add up across cases.
      phone.set("gameMode", (byte)0);
      phone.set("playerPoints", (byte)0);
      phone.set("opponentPoints", (byte)0);
      phone.set("currentTurn", turn);
      phone.set("shotKind", kind);
      phone.call("setRallyState", new Class<?>[]{int.class}, 6);
      return phone.number("playerPoints") + "-" + phone.number("opponentPoints");
   }

   @Test
   public void theSideThatStruckLastScoresUnlessItsShotWasAFault() throws Exception {
      phone = new GamePhone(null);
      phone.toMainMenu();
      phone.startMatch();
      phone.toRally();
      synchronized (phone.get("game")) {
         assertEquals("an unreturned ball of the opponent is its point", "0-1", point(1, 3));
         assertEquals("the opponent's ball out is the player's point", "1-0", point(1, 7));
         assertEquals("an unreturned ball of the player is the player's point", "1-0", point(0, 2));
         assertEquals("the player's ball into the net is the opponent's point", "0-1", point(0, 8));
      }
   }
}
