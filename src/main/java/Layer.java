import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite made of parts. An animation of a loaded frame group is a sequence of
 * compositions, and each composition lists object ids with their offsets from the layer's
 * position. The playback state is GameCanvas's sequence state (createSpriteState).
 */
final class Layer {
   /** The Graphics being painted into; drawPieces draws through it. */
   static Graphics graphics;
   int x;
   int y;
   /** The running animation, or -1 while the layer is idle. */
   int animation = -1;
   int[][] sequence;
   /** Left, top, right and bottom of the parts that measureBounds measured. */
   int[] bounds;
   /** Playback speed in sixteenths: 16 plays in real time. */
   int speed = 16;
   private int group;

   void setFrameGroup(int group, int set) {
      this.group = group;
   }

   void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   void setAnimation(int animation, boolean loop) {
      this.animation = animation;
      if (this.sequence == null) {
         this.sequence = GameCanvas.createSpriteState();
      }

      GameCanvas.initSequence(this.sequence, GameCanvas.animationDurations[this.group][animation], 0, 0, loop);
   }

   void update(int ms) {
      if (this.animation > -1) {
         GameCanvas.advance(this.sequence, ms * this.speed >> 4);
      }
   }

   void reset() {
      this.animation = -1;
   }

   private int composition(int step) {
      return GameCanvas.animationFrames[this.group][this.animation][step];
   }

   void paint(Graphics g) {
      if (this.animation < 0) {
         return;
      }

      graphics = g;
      int composition = this.composition(this.sequence[0][8]);
      short[] ids = GameCanvas.frameIds[this.group][composition];
      int[] offsets = GameCanvas.frameOffsets[this.group][composition];
      for (int j = 0; j < ids.length; j++) {
         int id = ids[j];
         int px = this.x + (offsets[j] >> 16);
         int py = this.y + (short)offsets[j];
         if (!GameCanvas.drawPieces(this, id, px, py) && id < 1368) {
            GameCanvas part = GameCanvas.getObject(id);
            if (part != null) {
               part.drawSpriteFrame(g, px, py, GameCanvas.objectTransforms[id]);
            }
         }
      }
   }

   /**
    * Paints the layer with its x taken as a place across the table at the given depth, projected
    * as the court is.
    */
   void paintAt(int dx, int depth, Graphics g) {
      int saved = this.x;
      this.x = GameCanvas.adjustedX(GameCanvas.scaleValue(this.x + dx, depth), depth) + GameCanvas.centerX;
      this.paint(g);
      this.x = saved;
   }

   /**
    * Widens bounds to the parts of the current composition, or with mode 2 to the parts of every
    * composition of the animation.
    */
   void measureBounds(int mode) {
      int[] steps = this.sequence[1];
      int first = mode == 2 ? 0 : this.sequence[0][8];
      int last = mode == 2 ? steps.length - 1 : first;
      for (int step = first; step <= last; step++) {
         int composition = this.composition(step);
         short[] ids = GameCanvas.frameIds[this.group][composition];
         int[] offsets = GameCanvas.frameOffsets[this.group][composition];
         for (int j = 0; j < ids.length; j++) {
            int size = GameCanvas.getPackedSize(ids[j]);
            int left = this.x + (offsets[j] >> 16);
            int top = this.y + (short)offsets[j];
            this.bounds[0] = Math.min(this.bounds[0], left);
            this.bounds[1] = Math.min(this.bounds[1], top);
            this.bounds[2] = Math.max(this.bounds[2], left + (size >> 16));
            this.bounds[3] = Math.max(this.bounds[3], top + (size & 65535));
         }
      }
   }
}
