import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it shows the splash, then loads the game and hands the display to the game's
 * canvas. As the body of a Thread it runs the loading job that GameCanvas.currentThreadIndex
 * names.
 */
public class Game_SuperPP_1P extends MIDlet implements Runnable {
   private boolean started;
   private Display2 screen;

   public Game_SuperPP_1P() {
      GameCanvas.game = this;
   }

   protected void startApp() {
      if (this.started) {
         GameCanvas.startGameThread();
         return;
      }

      this.started = true;
      final GameCanvas splash = new GameCanvas(this);
      // The splash's thread waits for its canvas to show without pausing, so it starts once the
      // canvas shows.
      new Thread() {
         public void run() {
            while (!splash.isShown()) {
               GameCanvas.sleep(10L);
            }

            splash.startThread();
         }
      }.start();
   }

   protected void pauseApp() {
      GameCanvas.pauseGame(true);
   }

   protected void destroyApp(boolean unconditional) {
      GameCanvas.pauseGame(true);
   }

   /**
    * The application attribute named key, or def when the JAD and the manifest lack it.
    */
   public String getAttribute(String key, String def) {
      String value = this.getAppProperty(key);
      return value == null ? def : value;
   }

   public String getProperty(String key, String def) {
      return this.getAttribute(key, def);
   }

   public void loadGame() {
      GameCanvas.loadIndex();
      this.screen = GameCanvas.initScreen();
   }

   public void showGame() {
      GameCanvas.display.setCurrent(this.screen);
      GameCanvas.startGameThread();
   }

   /**
    * Job 0 loads the game's data while the logo shows; job 4 loads a match while the loading
    * screen shows its progress.
    */
   public void run() {
      switch (GameCanvas.currentThreadIndex) {
         case 0:
            GameCanvas.initGame();
            GameCanvas.threads[0] = null;
            break;
         case 4:
            GameCanvas.loadMatch(0);
            GameCanvas.matchLoading = false;
            break;
         default:
            break;
      }
   }
}
