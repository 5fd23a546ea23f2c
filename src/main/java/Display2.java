import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas the game shows. It runs the game loop as the body of the game thread and passes
 * keys, commands, size changes and visibility to GameCanvas.
 */
public final class Display2 extends Canvas implements Runnable, CommandListener {

   public Display2() {
      this.setFullScreenMode(true);
      this.setCommandListener(this);
   }

   public void run() {
      GameCanvas.runGameLoop();
   }

   protected void paint(Graphics g) {
      GameCanvas.paintFrame(g);
   }

   protected void keyPressed(int keyCode) {
      GameCanvas.handleKey(keyCode, true);
   }

   protected void keyReleased(int keyCode) {
      GameCanvas.handleKey(keyCode, false);
   }

   protected void showNotify() {
      if (!GameCanvas.ignoreNotify) {
         GameCanvas.startGameThread();
      }
   }

   protected void hideNotify() {
      if (!GameCanvas.ignoreNotify) {
         GameCanvas.pauseGame(true);
      }
   }

   protected void sizeChanged(int width, int height) {
      GameCanvas.setSize(width, height);
   }

   public void commandAction(Command command, Displayable displayable) {
      GameCanvas.flagCommandPriority(command);
   }
}
