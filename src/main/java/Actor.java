import javax.microedition.lcdui.Graphics;

/**
 * A player at one end of the table: GameCanvas.player is the one the keys drive,
 * GameCanvas.opponent the other. Each runs a script (resource 0x3000100 + n) through
 * GameCanvas's interpreter, which calls back getProperty, performAction, setTarget and
 * configure:
 * <ul>
 * <li>getProperty(0) is the mode; getProperty(n) for n &gt; 0 is byte n - 1 of data.</li>
 * <li>performAction(n): 0 to 7 show the hit overlay of that kind (GameCanvas.selectOverlay),
 * 8 flashes the screen for a special shot, 9 spends the actor's meter and 10 fills the
 * player's.</li>
 * <li>setTarget(lane) sends the player across the table to lane 0 (left) to 4 (right), as the
 * ball's lanes (GameCanvas.fromLane, toLane) count them.</li>
 * <li>configure(a, b, c, d) sets the timing marks 2 to 5, in percent of the ball's run.</li>
 * </ul>
 */
final class Actor {
   /** Pairs of (script number, frame group). */
   static byte[] pairTable;
   /** Three entries a player group: its pair, and the offsets of its two name strings. */
   static byte[] groupTable;
   /** The data of an actor whose script picks no table of its own. */
   static byte[] defaultData;
   Layer layer;
   /** The script instance: GameCanvas.createFrame. */
   Object[] script;
   /** The power meter, 0 to 100. */
   int meter;
   int[] marks = new int[6];
   int mode;
   int direction;
   /** The depth of the actor's end of the table: 0 is the near edge and 110 the far one. */
   int depth;
   /** The place across the table, -512 (left edge) to 512 (right edge). */
   int x;
   int height;
   /** How far the actor moves across the table in 256 ms. */
   int speed;
   byte pose;
   byte variant;
   byte[] data;
   private int target;

   static void init() {
      pairTable = new byte[]{0, 5, 1, 6, 2, 7, 3, 8};
      groupTable = new byte[]{0, 1, 2};
      defaultData = new byte[]{0};
   }

   void move(int ms) {
      if (this.script != null) {
         GameCanvas.evaluateCurrent(this.script);
      }

      int step = this.speed * ms >> 8;
      if (this.x < this.target) {
         this.x = Math.min(this.target, this.x + step);
      } else {
         this.x = Math.max(this.target, this.x - step);
      }

      if (this.layer != null) {
         this.layer.update(ms);
      }
   }

   void paint(Graphics g) {
      if (this.layer != null) {
         this.layer.setPosition(this.x, GameCanvas.centerY - this.depth - this.height);
         this.layer.paintAt(0, this.depth, g);
      }
   }

   /**
    * Back to the middle of its end, standing still, with the script at its first state. The
    * depth, the mode and the meter stay.
    */
   void reset() {
      this.x = 0;
      this.target = 0;
      this.speed = 0;
      this.height = 0;
      if (this.script != null) {
         GameCanvas.restoreFrame(this.script);
      }
   }

   void setMode(int mode) {
      this.mode = mode;
   }

   void adjust(int amount) {
      this.meter = Math.max(0, Math.min(100, this.meter + amount));
   }

   /**
    * Runs the script's rule for a game event: 0 the opponent struck, 1 the player struck, 2 and
    * 3 the ball reached the opponent's or the player's end, 4 it passed, 6 and 7 the player won or
    * lost the point, 8 and 9 the player won the match.
    */
   void handleEvent(int event) {
      if (this.script != null) {
         GameCanvas.evaluateFor(this.script, event);
      }
   }

   /**
    * Runs the script's rule for a key action (257 to 262) and tells whether the current state has
    * one.
    */
   boolean fire(int code) {
      return this.script != null && GameCanvas.evaluateFor(this.script, code);
   }

   int getProperty(short n) {
      byte[] table = this.data == null ? defaultData : this.data;
      return n == 0 ? this.mode : table[n - 1];
   }

   void performAction(short n) {
      if (n < 8) {
         GameCanvas.selectOverlay((byte)n);
      } else if (n == 8) {
         GameCanvas.startFlash();
      } else if (n == 9) {
         this.adjust(-100);
      } else {
         GameCanvas.player.adjust(100);
      }
   }

   void setTarget(short lane) {
      this.target = lane - 2 << 8;
   }

   void configure(byte first, byte second, byte third, short last) {
      this.marks[2] = first;
      this.marks[3] = second;
      this.marks[4] = third;
      this.marks[5] = last;
   }
}
