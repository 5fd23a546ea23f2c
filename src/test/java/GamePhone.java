import java.lang.reflect.Field;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game from its MIDlet in MicroEmulator without a window, as a phone would from the
 * JAD, and reads and drives it: GameCanvas's fields through the MIDlet's class loader, keys
 * through the shown canvas.
 */
final class GamePhone {
   static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;
   private final Class<?> game;
   private final MIDlet midlet;

   /** Boots the game with the attributes of the given JAD file, or of none. */
   GamePhone(String jad) throws Exception {
      String[] args = jad == null
            ? new String[]{"--appclasspath", "target/classes", "Game_SuperPP_1P"}
            : new String[]{"--appclasspath", "target/classes", "Game_SuperPP_1P", "--propertiesjad", jad};
      Headless.main(args);
      long end = System.currentTimeMillis() + 20000;
      MIDlet started;
      while ((started = MIDletBridge.getCurrentMIDlet()) == null) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("the MIDlet did not start");
         }
         Thread.sleep(50);
      }
      midlet = started;
      game = midlet.getClass().getClassLoader().loadClass("GameCanvas");
   }

   /** Whether the game has ended and the phone shows its launcher again. */
   boolean ended() {
      return MIDletBridge.getCurrentMIDlet() != midlet;
   }

   Class<?> game() {
      return game;
   }

   Object get(String name) throws Exception {
      return field(game, name).get(null);
   }

   int number(String name) throws Exception {
      return ((Number)get(name)).intValue();
   }

   void set(String name, Object value) throws Exception {
      field(game, name).set(null, value);
   }

   static Field field(Class<?> type, String name) throws Exception {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }

   Object call(String name, Class<?>[] types, Object... args) throws Exception {
      Method method = game.getDeclaredMethod(name, types);
      method.setAccessible(true);
      return method.invoke(null, args);
   }

   int state() throws Exception {
      return number("gameState");
   }

   /** Presses and releases a key on the game's canvas. */
   void key(int code) throws Exception {
      Object canvas = get("displayHandle");
      Method press = canvas.getClass().getDeclaredMethod("keyPressed", int.class);
      Method release = canvas.getClass().getDeclaredMethod("keyReleased", int.class);
      press.setAccessible(true);
      release.setAccessible(true);
      press.invoke(canvas, code);
      Thread.sleep(80);
      release.invoke(canvas, code);
      Thread.sleep(80);
   }

   interface Check {
      boolean holds() throws Exception;
   }

   /** Waits for the check to hold, failing with the message after the given seconds. */
   void await(String message, int seconds, Check check) throws Exception {
      long end = System.currentTimeMillis() + seconds * 1000L;
      while (!check.holds()) {
         if (System.currentTimeMillis() > end) {
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
               System.out.println(t.getKey() + " " + java.util.Arrays.toString(t.getValue()).replace(", ", "\n   "));
            }
            throw new AssertionError(message + " (state " + state() + ")");
         }
         Thread.sleep(20);
      }
   }

   /** Boots to the main menu, answering the sound question and skipping the logo and splash. */
   void toMainMenu() throws Exception {
      await("the sound question shows", 30, () -> state() == 33);
      key(FIRE);
      while (state() != 22) {
         if (state() == 9 || state() == 10 || state() == 11 || state() == 13 || state() == 14) {
            key(FIRE);
         }
         await("the game boots to the main menu", 30, () -> state() != 12);
         Thread.sleep(100);
      }
   }

   /** In a menu, moves to the item shown with the given text and selects it. */
   void choose(String item) throws Exception {
      await("a menu with " + item + " shows", 10, () -> number("menuState") == 1 && items().indexOf(item) >= 0);
      int index = items().indexOf(item);
      while (number("selectedIndex") != index) {
         key(DOWN);
      }
      key(FIRE);
   }

   /** The items of the shown menu, as it shows them. */
   java.util.List<String> items() throws Exception {
      java.util.List<String> items = new java.util.ArrayList<String>();
      for (char[] chars : (char[][])get("itemChars")) {
         items.add(new String(chars));
      }
      return items;
   }

   String text(int id) throws Exception {
      return (String)call("readString", new Class<?>[]{int.class}, id);
   }

   /** From the main menu, skips the tutorial and chooses the first cup. */
   void chooseFirstCup() throws Exception {
      choose(text(570360376));
      await("the tutorial's text shows", 10, () -> state() == 44);
      key(FIRE);
      choose(text(570360093));
      choose(text(570360119));
   }

   /** From the main menu, starts the first match of the first cup. */
   void startMatch() throws Exception {
      chooseFirstCup();
      await("the match loads", 30, () -> state() == 101);
   }

   /** A copy of the demo's JAD with some of its attributes changed, as "Name: value" lines. */
   static String demo(String... changes) throws Exception {
      String text = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/jad/demo.jad")), "UTF-8");
      for (String change : changes) {
         text = text.replaceAll("(?m)^" + change.substring(0, change.indexOf(':')) + ":.*$", change);
      }
      return jad(text);
   }

   /** A JAD of the given "Name: value" lines. */
   static String jad(String... lines) throws Exception {
      java.nio.file.Path jad = java.nio.file.Paths.get("target/test.jad");
      java.nio.file.Files.write(jad, java.util.Arrays.asList(lines));
      return jad.toString();
   }

   /** The text of the shown dialog. */
   String dialog() throws Exception {
      return wrapped("bodyLines");
   }

   /** The title of the shown menu, such as a question's. */
   String title() throws Exception {
      return wrapped("titleLines");
   }

   /** The text that the field's wrapped lines hold, on one line. */
   private String wrapped(String field) throws Exception {
      return new String(((char[][])get(field))[0]).replace('\n', ' ');
   }

   /** From the main menu of the demo, goes to its purchase and enters a phone number. */
   void toPhoneNumber(String number) throws Exception {
      choose("Buy the full game");
      choose(text(570360092));
      choose("Subscribe");
      await("the phone number is asked", 5, () -> state() == 50);
      for (char digit : number.toCharArray()) {
         key(digit);
      }
      key(FIRE);
   }

   /**
    * In a match, presses 5 where it waits for a key: the intro, the match's info, between games,
    * the results, a serve.
    */
   void playOn() throws Exception {
      int phase = number("phase");
      int rallyState = number("rallyState");
      if (state() == 101 && (phase == 0 || phase == 4 || phase == 6 || phase == 7 || phase == 5 && (rallyState == 3 || rallyState == 4))) {
         key(FIRE);
      }
   }

   /**
    * Wins a match with Glu-Cheats-Enable: before each serve 1 puts the player a point from the
    * game, and 8 smashes as the ball reaches the player. Returns at the result.
    */
   void winMatch() throws Exception {
      boolean swung = false;
      long end = System.currentTimeMillis() + 120000;
      while (!(state() == 104 && number("screenType") == 2)) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("the match is won in time");
         }
         boolean rally = state() == 101 && number("phase") == 5;
         int rallyState = number("rallyState");
         if (rally && (rallyState == 3 || rallyState == 4)
               && (number("playerPoints") < number("pointsToWin") - 1 || number("opponentPoints") > 0)) {
            key('1');
         } else if (rally && rallyState == 5 && number("currentTurn") == 1) {
            int percent = number("runPosition") * 100 / number("runLength");
            if (percent >= 97 && percent <= 103 && !swung) {
               swung = true;
               key(DOWN);
            }
         } else if (number("currentTurn") == 0) {
            swung = false;
         }
         playOn();
         Thread.sleep(20);
      }
   }

   /** In a match, skips the intro and the match's info to the first rally. */
   void toRally() throws Exception {
      await("the match loads", 30, () -> state() == 101);
      while (number("phase") != 5) {
         playOn();
         Thread.sleep(50);
      }
   }

   /** Paints the shown frame into an image the size of the screen. */
   Image paint() throws Exception {
      Canvas canvas = (Canvas)get("displayHandle");
      Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
      call("paintFrame", new Class<?>[]{Graphics.class}, image.getGraphics());
      return image;
   }
}
