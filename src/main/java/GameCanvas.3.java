import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
   private Image image;
   // Low 12 bits: width, next 12 bits: height, top 8 bits: load flags.
   private int frameCounter;
   private static Layer activeWidget;
   private static boolean paused;
   static int actionState;
   private static int currentTurn;
   static int gear;
   private static int loadedCount;
   private static int[][] cellData;
   private static int viewX;
   private static int viewY;
   private static int viewW;
   private static int viewH;
   static int counter2;
   private static int cameraX;
   private static int cacheSize;
   private static byte counter;
   private static int offsetX;
   private static int baseY2;
   private static int lift;
   private static int charSpacing3;
   private static boolean soundOn;
   private static int selectedIndex4;
   static int courtPosition;
   private static int[][] boardScores;
   private static int tableIndex;
   private static int segmentEnd;
   private static int segmentAngle;
   private static int angleOffset;
   private static GameCanvas firstMenu;
   private static GameCanvas helpScreen;
   private static GameCanvas thirdMenu;
   private static GameCanvas fourthMenu;
   private static GameCanvas activeMenu;
   private static GameCanvas aboutCanvas;
   private static GameCanvas leftSprite;
   private static Layer dialogLayer;
   private static Layer hudLayer;
   private static Layer[] cellLayers;
   private static int[] cellValues;
   private static int spawnTimer;
   private static int wheelIndex;
   private static boolean initialized;
   private static boolean loading2;
   private static Layer cursorLayer;
   private static int skidY;
   private static int gameSpeed;
   private static int hudTarget;
   static int centerX;
   static int centerY;
   private static int[][][] animTable;
   private static byte levelIndex;
   private static byte currentStep;
   private static String label;
   private static int screenHeight;
   private static int screenWidth;
   private static long startTime;
   private static int cameraY;
   private static byte lives;
   private static GameCanvas[] cars;
   private static byte[] buffer;
   private static int levelCount;
   static Actor keyHandler;
   private static Actor altDisplay;
   private static String[] labels2;
   private static byte startIndex;
   private static byte lastIndex;
   private static int currentGroup;
   private static boolean groupDirty;
   private static int secondaryLevelId;
   private static int secondaryX;
   private static int secondaryY;
   private static int[] colorTable;
   private static boolean autoRepeat;
   private static byte cursor2;
   private static GameCanvas hintMenu;
   private static GameCanvas heavySprite;
   private static GameCanvas pauseMenu;
   private static GameCanvas crashSprite;
   private static GameCanvas activeSprite2;
   private static Layer bottomLayer;
   private static int infoY;
   private static int bonusCount;
   private static boolean doubleSign;
   private static int overlayDuration;
   private static Object[] cache2;
   private static Layer ball;
   private static Layer exitLayer;
   private static GameCanvas healthMenu;
   private static GameCanvas barRenderer;
   private static int barX;
   static int baseSpeed;
   private static int elapsed2;
   private static int fillColor;
   private static byte flashCount;
   private static int boostProgress;
   private static int boostGoal;
   private static Layer menuA;
   private static String[] stringTable;
   private static long keyOffset;
   // Integrity check values compared against hashed table strings.
   private static long checkSumA = -136150828;
   private static int checkSumB = -136150828;
   private static long checkSumC = 1319798952;
   private static int checkSumD = 1788025160;
   private static int checkSumE = 19526;

   /**
    * The width comes back exactly as packed, up to 4095; wider values spill into the height field
    * in packSize.
    */
   private int unpackWidth() {
      return this.frameCounter & 4095;
   }

   /**
    * The mask keeps bits 12 to 23, so the result is at most 4095 and the flag byte never leaks in.
    */
   private int unpackHeight() {
      return (this.frameCounter & 16773120) >>> 12;
   }

   private void packSize(int width, int height) {
      // This overwrites the whole word, so any flags set earlier are lost; set flags only after
      // packing the size.
      this.frameCounter = width | height << 12;
   }

   private void setFlag(int flag) {
      // Flags are 0 to 7 and land in bits 24 to 31; flag 7 makes the packed word negative.
      this.frameCounter |= 1 << flag + 24;
   }

   /**
    * This is true once any load flag has been set.
    */
   private boolean hasHighBits() {
      if ((this.frameCounter & -16777216) != 0) {
         return true;
      }
      return false;
   }

   protected GameCanvas() {
   }

   private GameCanvas(byte[] bytes) {
      this.loadImage(bytes, 0);
   }

   private GameCanvas(byte[] bytes, int flags) {
      // Bits are walked from 7 down to 0. Only the first matching bit decodes the image; later
      // bits just add flags.
      for (int bit = 7; bit >= 0; bit--) {
         if ((flags & 1 << bit) != 0) {
            this.loadImage(bytes, bit);
         }
      }
   }

   private GameCanvas(GameCanvas source, int flags, int width, int height) {
      // The size must be packed before getRGB, because the scan length below is read back through
      // unpackWidth.
      this.packSize(width, height);
      this.setFlag(0);
      int[] pixels = new int[width * height];
      // This copies the top-left width by height region of the source into a new image with alpha.
      source.image.getRGB(pixels, 0, this.unpackWidth(), 0, 0, width, height);
      this.image = Image.createRGBImage(pixels, width, height, true);
   }

   private void loadImage(byte[] bytes, int flag) {
      // If the table string no longer hashes to the stored value, nothing is decoded and no flag
      // is set.
      if (checkSumE != hashString(stringTable[16]) - keyOffset) {
         return;
      }

      if (this.image == null) {
         this.image = Image.createImage(bytes, 0, bytes.length);
         this.packSize(this.image.getWidth(), this.image.getHeight());
      }

      this.setFlag(flag);
   }

   private void drawSprite(Graphics graphics, int x, int y) {
      // Anchor 20 is TOP|LEFT.
      this.drawSpriteClip(graphics, x, y, 20, 0);
   }

   public final void drawSpriteFrame(Graphics graphics, int x, int y, int frame) {
      this.drawSpriteClip(graphics, x, y, 20, frame);
   }

   private void drawSpriteScaled(Graphics graphics, int x, int y, int frame) {
      this.drawSpriteClip(graphics, x, y, frame, 0);
   }

   /**
    * The fourth argument is used as the anchor and the fifth as the drawRegion transform. A
    * transform of 0 takes the plain drawImage path.
    */
   private void drawSpriteClip(Graphics graphics, int x, int y, int frame, int clip) {
      if (clip != 0) {
         graphics.drawRegion(this.image, 0, 0, this.unpackWidth(), this.unpackHeight(), clip, x, y, frame);
         return;
      }

      graphics.drawImage(this.image, x, y, frame);
   }

   private void drawStrip(Graphics graphics, int srcX, int w, int h, int dstX, int dstY) {
      if (checkSumA != hashString(stringTable[5]) - keyOffset) {
         return;
      }

      graphics.drawRegion(this.image, srcX, 0, w, h, 0, dstX, dstY, 20);
   }

   private static void updateFrame(int delta) {
      activeWidget.update(delta);
      bottomLayer.update(delta);
      menuA.update(delta);
      int step = delta;
      // A negative animation means the ball is idle.
      if (ball.animation > -1) {
         int before = ball.frames[0][4];
         ball.update(step);
         // The frame value not growing after update is taken to mean the animation wrapped; only
         // then does the ball move to its next animation.
         if (before >= ball.frames[0][4]) {
            if (ball.animation < 24) {
               ball.setAnimation(ball.animation + 1, true);
            } else if (ball.animation == 25) {
               ball.reset();
               if (cameraY == 0) {
                  keyHandler.setMode(3);
               }
            } else if (currentTurn == 1 && cacheSize - cameraX < 700) {
               ball.setAnimation(ball.animation + 1, true);
            }
         }
      }

      if (boostProgress < boostGoal) {
         boostProgress += step;
         // flashCount drops when the boost completes, and once more when progress first crosses
         // 100.
         if (boostProgress >= boostGoal || boostProgress >= 100 && boostProgress - step < 100 && flashCount > 0) {
            flashCount--;
         }
      }

      // The displayed meter is kept in 10-bit fixed point. It eases toward the target by baseSpeed
      // per tick, then snaps to it and resets the speed to 25.
      int target = keyHandler.meter << 10;
      if (elapsed2 < target) {
         elapsed2 += step * baseSpeed;
         if (elapsed2 >= target) {
            elapsed2 = target;
            baseSpeed = 25;
         }
      } else if (elapsed2 > target) {
         elapsed2 -= step * baseSpeed;
         if (elapsed2 <= target) {
            elapsed2 = target;
            baseSpeed = 25;
         }
      }

      if (keyHandler.meter == 100) {
         exitLayer.update(step);
         return;
      }

      int[][] table;
      int[] row;
      int count = (row = (table = exitLayer.frames)[0])[3];
      int savedHead = row[2];
      // row[2] is zeroed only while the sequence is rebuilt and is put back below.
      row[2] = 0;
      resetSequence(table, count);
      int sum = 0;
      int start = count > 0 ? 0 : row[7] - 1;

      for (int k = 0; k < count * (0 - start); k++) {
         sum += table[1][count * (k - start)];
      }

      applySequence(table, sum);
      row[2] = savedHead;
   }

   private static void paintScene(Graphics graphics) {
      // This paints the sky band, then ground from y 80 down to 110 above centerY.
      graphics.setColor(2372937);
      graphics.fillRect(0, 0, screenWidth, 40);
      graphics.setColor(14920013);
      graphics.fillRect(0, 80, screenWidth, centerY - 110 - 80);
      int march = 0;
      int tileX = adjustedX(scaleValue(0, 148), 148) + centerX;
      // When an odd number of 130-pixel tiles covers the screen, the strip shifts by half a tile.
      // For example, a width of 128 needs 1 tile, so it shifts by 65.
      if (((screenWidth + 130 - 1) / 130 & 1) == 1) {
         tileX -= 65;
      }

      // These two steps bring the first tile into the range -130 to 0. For example, 50 becomes -80
      // and -300 becomes -40.
      if (tileX > 0) {
         tileX -= (tileX / 130 + 1) * 130;
      }

      if (tileX < -130) {
         tileX += -tileX / 130 * 130;
      }

      while (tileX < screenWidth) {
         activeWidget.setPosition(tileX, 0);
         activeWidget.paint(graphics);
         tileX += 130;
      }

      drawGraph(graphics, 2);
      int pos = cameraX;
      if (currentTurn == 1) {
         pos = cacheSize - cameraX;
      }

      // The racer's depth among the graph layers depends on how far along the run it is.
      if (pos > cacheSize) {
         paintLayers(graphics, (byte)0);
         altDisplay.paint(graphics);
         drawGraph(graphics, 0);
         drawGraph(graphics, 1);
      } else if (pos > cacheSize >> 1) {
         altDisplay.paint(graphics);
         drawGraph(graphics, 0);
         paintLayers(graphics, (byte)0);
         drawGraph(graphics, 1);
      } else {
         altDisplay.paint(graphics);
         drawGraph(graphics, 0);
         drawGraph(graphics, 1);
         paintLayers(graphics, (byte)0);
      }

      Graphics graphics1 = graphics;
      barRenderer.drawSprite(graphics1, barX + 1, 7);
      int level;
      // If the shown level is above the meter, the excess is drawn red. If it is below, the
      // pending gain is drawn in the second colour.
      if ((level = elapsed2 >> 10) > keyHandler.meter) {
         drawBar(0, keyHandler.meter, fillColor, graphics1);
         drawBar(keyHandler.meter, level, 16711680, graphics1);
      } else {
         if (level < keyHandler.meter) {
            drawBar(level, keyHandler.meter, 7143168, graphics1);
         }

         drawBar(0, level, fillColor, graphics1);
      }

      healthMenu.drawSprite(graphics1, barX - 2, 2);
      exitLayer.paint(graphics1);
      dialogLayer.paintAt(0, 0, graphics);
      keyHandler.paint(graphics);
      Graphics graphics2 = graphics;
      if (bonusCount == 1 && courtPosition < 6) {
         if (keyHandler.marks[5] * cacheSize / 100 - cameraX >= 50) {
            if (keyHandler.marks[4] * cacheSize / 100 - cameraX <= 50) {
               activeSprite2 = crashSprite;
            } else if (keyHandler.marks[3] * cacheSize / 100 - cameraX <= 50) {
               activeSprite2 = pauseMenu;
            } else if (keyHandler.marks[2] * cacheSize / 100 - cameraX <= 50) {
               activeSprite2 = heavySprite;
            } else {
               activeSprite2 = hintMenu;
            }
         } else {
            activeSprite2 = null;
            overlayDuration = 0;
         }

         overlayDuration = 800;
      }

      if (activeSprite2 != null) {
         if (overlayDuration > 0) {
            int mid = screenWidth >> 1;
            if (!doubleSign) {
               activeSprite2.drawSpriteScaled(graphics2, mid, infoY, 6);
            } else {
               activeSprite2.drawSpriteScaled(graphics2, mid, infoY, 6);
               activeSprite2.drawSpriteScaled(graphics2, mid + pauseMenu.unpackWidth(), infoY, 6);
            }
         }
      } else if (!doubleSign) {
         bottomLayer.paint(graphics2);
      } else {
         int savedX = bottomLayer.x;
         bottomLayer.paint(graphics2);
         bottomLayer.x += pauseMenu.unpackWidth();
         bottomLayer.paint(graphics2);
         bottomLayer.x = savedX;
      }

      paintLayers(graphics, (byte)1);
      hudLayer.paintAt(0, 110, graphics);
      ball.paint(graphics);
      Graphics graphics3 = graphics;
      // The white full-screen flash lasts one frame because the counter drops right after drawing.
      if (flashCount == 2) {
         graphics3.setColor(-1);
         graphics3.fillRect(0, 0, screenWidth, screenHeight);
         flashCount--;
      }
   }

   private static void resetGame() {
      currentTurn = 0;
      loadedCount = 2;
      gear = 2;
      viewY = 1600;
      viewX = 640;
      viewW = 64;
      viewH = 2;
      counter2 = 1;
      courtPosition = 2;
      // cacheSize scales the cell length by viewY/1024. For example, 1024 at viewY 1600 gives
      // 1600.
      cacheSize = cellData[courtPosition][0] * viewY >> 10;
      cameraX = cacheSize;
      counter = 0;
      tableIndex = 1;
      segmentEnd = boardScores[courtPosition][tableIndex + 1];
      segmentAngle = 90;
      int angle = boardScores[courtPosition][tableIndex];
      int zero = 0;
      angleOffset = (angle << 10) / segmentEnd * segmentAngle >> 10;
      angleOffset = segmentEnd > 0 ? segmentEnd - angleOffset : -(segmentEnd + angleOffset);
      lift = 0;
      baseY2 = 0;
      offsetX = 0;
      // The slowdown starts at seven eighths of the run, so 1600 gives 1400.
      selectedIndex4 = cacheSize - (cacheSize >> 3);
      soundOn = false;
      for (byte index = 0; index < 4; index++) {
         cellLayers[index].setFrame(1, 0);
         cellLayers[index].reset();
      }

      dialogLayer.reset();
      hudLayer.reset();
      cursorLayer.reset();
      initialized = false;
      loading2 = false;
      actionState = 0;
   }

   public static void startLevel(int gearValue, int court, int variant, int counterValue) {
      // Calls are ignored while a run is past state 1.
      if (actionState > 1) {
         return;
      }

      actionState = 1;
      cameraX = 0;
      charSpacing3 = 0;
      loadedCount = gear;
      gear = gearValue;
      if (court == 6 || court == 7) {
         court = randomInt(6, 8);
      }

      cacheSize = cellData[court][variant] * viewY >> 10;
      courtPosition = court;
      counter2 = counterValue;
      loading2 = variant == 1;
      initialized = courtPosition <= 1
            && loading2;
      selectedIndex4 = cacheSize - (cacheSize >> 3);
      soundOn = false;
      // actionState becomes courtPosition minus 4, so only courts 6 and up take this branch. Court
      // 8 gives state 4, which moves the slowdown half a run earlier and starts it slowed.
      if ((actionState = courtPosition - 5 + 1) > 1) {
         initialized = false;
         loading2 = false;
         if (actionState == 4) {
            selectedIndex4 -= cacheSize >> 1;
            soundOn = true;
         }
      } else {
         actionState = 1;
         counter++;
         // Every viewH normal levels, viewY shrinks by viewW until it is no longer above viewX.
         // This shortens later runs; for example, 1600 becomes 1536.
         if (viewY > viewX && counter % viewH == 0) {
            viewY -= viewW;
         }
      }

      notifyLevel(0 + currentTurn);
      offsetX = 256 * (loadedCount - 2);
      // A turn of 0 or 2 becomes 1; any other turn becomes 0.
      if ((currentTurn = currentTurn != 0 && currentTurn != 2 ? 0 : 1) == 1) {
         baseY2 = computeLift(1024);
         lift = 150;
      } else {
         baseY2 = computeLift(0);
         lift = 90;
      }

      if (courtPosition <= 1) {
         lift += 40;
      }

      tableIndex = 1;
      int angle = boardScores[courtPosition][tableIndex];
      segmentEnd = boardScores[courtPosition][tableIndex + 1];
      segmentAngle = lift;
      lift = scaleValue(lift, baseY2);
      angleOffset = (angle << 10) / segmentEnd * segmentAngle >> 10;
      angleOffset = segmentEnd > 0 ? segmentEnd - angleOffset : -(segmentEnd + angleOffset);
      if (courtPosition > 0) {
         int y2 = centerY - baseY2;
         int layerNum = 0;
         Layer layer = dialogLayer;
         if (currentTurn == 1) {
            layerNum = 7;
            layer = hudLayer;
         }

         if (variant == 1) {
            layerNum++;
         }

         layer.setAnimation(layerNum, false);
         layer.setPosition(256 * (loadedCount - 2), y2 - lift);
      }

      wheelIndex = 3;
      for (byte index = 0; index < 4; index++) {
         cellLayers[index].reset();
         cellLayers[index].setPosition(offsetX, centerY - baseY2 - lift - (firstMenu.unpackHeight() >> 1));
         cellValues[index] = baseY2;
      }
   }

   private static void advance(int delta) {
      if (actionState == 0) {
         return;
      }

      for (byte index = 0; index < 4; index++) {
         cellLayers[index].update(delta);
      }

      cursorLayer.update(delta);
      dialogLayer.update(delta);
      hudLayer.update(delta);
      if (soundOn) {
         int scale;
         // The slowdown factor is in 1024ths. It is 0 past selectedIndex4 and at least 150 before
         // it.
         if ((scale = selectedIndex4 - cameraX) < 0) {
            scale = 0;
         } else if (scale < 150) {
            scale = 150;
         }

         delta = delta * scale >> 10;
      }

      cameraX += delta;
      int startValue = boardScores[courtPosition][tableIndex];
      int progress;
      // Progress is cameraX in 1024ths of cacheSize, so cacheSize must be nonzero. The row holds a
      // segment count at index 0, then start and end pairs. A segment advances only while segments
      // remain.
      if ((progress = (cameraX << 10) / cacheSize) > segmentEnd && segmentEnd > 0 && boardScores[courtPosition][0] > charSpacing3) {
         tableIndex += 2;
         charSpacing3++;
         startValue = boardScores[courtPosition][tableIndex];
         segmentEnd = boardScores[courtPosition][tableIndex + 1];
         segmentAngle = 150;
         if (currentTurn == 0 && charSpacing3 == 0 || currentTurn == 1 && charSpacing3 > 0) {
            segmentAngle = 90;
         }

         angleOffset = segmentEnd - boardScores[courtPosition][tableIndex - 1];
         if (charSpacing3 == 0 || charSpacing3 == boardScores[courtPosition][0]) {
            angleOffset = (startValue << 10) / segmentEnd * segmentAngle >> 10;
            angleOffset = segmentEnd > 0 ? segmentEnd - angleOffset : -(segmentEnd + angleOffset);
         }

         if (charSpacing3 > 0) {
            segmentAngle = 0;
         }

         if (loading2) {
            skidY = baseY2;
            cursorLayer.setAnimation(6, false);
            cursorLayer.setPosition(offsetX, centerY - baseY2);
         }
      }

      int local = tableIndex > 1 ? progress - boardScores[courtPosition][tableIndex - 1] : progress;
      lift = startValue != 0 ? -((local << 10) / startValue * (local - angleOffset) >> 10) + segmentAngle : 0;
      lift = scaleValue(lift, baseY2);
      outer:
      switch (actionState) {
         case 1:
            // This fires once, on the tick cameraX crosses cacheSize.
            if (actionState != 3 && cameraX >= cacheSize && cameraX - delta <= cacheSize) {
               notifyLevel(2 + currentTurn);
            }
            // falls through to the overshoot check
         case 3: {
            // This fires once at 1.25 times cacheSize, for example 1250 for 1000, and ends the
            // run.
            if (cameraX >= cacheSize + (cacheSize >> 2) && cameraX - delta < cacheSize + (cacheSize >> 2)) {
               notifyLevel(4);
               actionState = 3;
               initialized = false;
            }
            break;
         }
         case 2:
            // Crossing the halfway point flips the turn and starts the slowdown.
            if (cameraX >= cacheSize >> 1 && cameraX - delta < cacheSize >> 1) {
               menuA.setAnimation(currentTurn == 1 ? 1 : 2, false);
               currentTurn = currentTurn == 1 ? 0 : 1;
               soundOn = true;
            }

            // Otherwise state 2 also runs the state 4 check, which ends the run once the slowdown
            // has stopped movement.
            if (charSpacing3 == 0) {
               break outer;
            }
         case 4:
            if (soundOn && delta == 0) {
               notifyLevel(4);
               actionState = 3;
            }
            break;
         default:
            break;
      }

      // offsetX moves linearly from 256*(loadedCount-2) to 256*(gear-2) over the run. For example,
      // going from 2 to 4 it is 256 at the halfway point.
      offsetX = (offsetX = 256 * (loadedCount - 2)) + 256 * (gear - loadedCount) * cameraX / cacheSize;
      // On turn 1 progress is mirrored, so the height curve runs backwards.
      baseY2 = computeLift(((currentTurn == 1 ? cacheSize - cameraX : cameraX) << 10) / cacheSize);
      if (initialized) {
         if ((spawnTimer -= delta) <= 0) {
            cellLayers[wheelIndex].setAnimation(courtPosition == 0 ? 5 : 4, false);
            if (--wheelIndex < 0) {
               wheelIndex = 3;
            }

            spawnTimer = 100;
         }

         // The trail is copied from the tail toward the head so each slot takes its predecessor's
         // old value; slot 0 then gets the newest position.
         for (byte index = 3; 0 < index; index--) {
            cellLayers[index].setPosition(cellLayers[index - 1].x, cellLayers[index - 1].y);
            cellValues[index] = cellValues[index - 1];
         }

         cellLayers[0].setPosition(offsetX, centerY - baseY2 - lift - (firstMenu.unpackHeight() >> 1));
         cellValues[0] = baseY2;
      }

      int drift;
      // hudTarget closes the gap to (gear-2)<<8 in proportion to the distance left. The extra
      // sixteenth keeps the divisor positive, and the clamp stops overshoot.
      if ((drift = (gear - 2 << 8) - hudTarget) != 0 && cameraX < cacheSize) {
         int distance = cacheSize - cameraX + (cacheSize >> 4);
         if (currentTurn == 1 && cameraX < cacheSize >> 1) {
            distance += (cacheSize >> 1) - cameraX << 1;
         }

         int step;
         if (Math.abs(step = (drift << 10) / distance * delta >> 10) > Math.abs(drift)) {
            step = drift;
         }

         gameSpeed = (hudTarget += step) * (302 - (screenWidth - (screenWidth >> 2))) / 302;
      }
   }

   private static void paintLayers(Graphics graphics, byte layer) {
      if (actionState == 0) {
         return;
      }

      int pos = cameraX;
      if (currentTurn == 1) {
         pos = cacheSize - cameraX;
      }

      int baseX = adjustedX(scaleValue(offsetX, baseY2), baseY2) + centerX;
      int screenY = centerY - baseY2;
      if (layer == 0) {
         if (currentTurn == 1) {
            for (byte j = 0; j < 4; j++) {
               cellLayers[j].paintAt(0, cellValues[j], graphics);
            }
         }

         // This sprite is only drawn while the mirrored position is within the run.
         if (pos >= 0 && pos <= cacheSize) {
            leftSprite.drawSpriteScaled(graphics, baseX, screenY, 3);
         }

         GameCanvas menu = firstMenu;
         if (counter2 == 0) {
            menu = activeMenu;
         }

         if (counter2 == 2) {
            menu = aboutCanvas;
         }

         menu.drawSpriteScaled(graphics, baseX, screenY - lift, 33);
         if (currentTurn == 0) {
            for (byte index2 = 0; index2 < 4; index2++) {
               cellLayers[index2].paintAt(0, cellValues[index2], graphics);
            }
         }

         cursorLayer.paintAt(0, skidY, graphics);
      } else if (layer == 1 && (currentTurn != 0 || cacheSize >= cameraX)) {
         GameCanvas otherMenu = helpScreen;
         if (counter2 == 0) {
            otherMenu = thirdMenu;
         }

         if (counter2 == 2) {
            otherMenu = fourthMenu;
         }

         otherMenu.drawSpriteScaled(graphics, baseX, screenY - lift, 33);
      }
   }

   private static int[] createBitSet(int size) {
      // The size rounds up to whole 32-bit words; 33 bits need 2.
      return new int[(size + 31) / 32];
   }

   private static boolean testBit(int[] bits, int index) {
      if (checkSumD != hashString(stringTable[14]) - keyOffset) {
         return false;
      }

      // The index must be non-negative and below 32 times the array length.
      if ((bits[index / 32] & 1 << index % 32) != 0) {
         return true;
      }
      return false;
   }

   public static void resetHudOffset() {
      gameSpeed = (hudTarget = gear - 2 << 8) * (302 - (screenWidth - (screenWidth >> 2))) / 302;
   }

   private static int computeLift(int value) {
      // This keeps the divisor below away from zero.
      if (value == -1024) {
         value += 100;
      }

      // Input 0 gives 0 and input 1024 gives 110, so progress in 1024ths maps to a height of 0 to
      // 110.
      return 228 + (value * -4 >> 10) + -233472 / (value + 1024);
   }

   public static int scaleValue(int value, int factor) {
      if (checkSumC != hashString(stringTable[13]) - keyOffset) {
         return 0;
      }

      // The scale blends linearly from 302/1024 at factor 0 to 136/1024 at factor 110. For
      // example, value 1024 at factor 0 gives 302.
      return ((factor * 136 + 302 * (110 - factor)) * value >> 10) / 110;
   }

   public static int adjustedX(int x, int y) {
      if (checkSumB != hashString(stringTable[12]) - keyOffset) {
         return 0;
      }

      return x - scaleValue(gameSpeed, y);
   }

   private static void loadLevel(byte level, byte step) {
      levelIndex = level;
      currentStep = step;
      label = readString(animTable[levelIndex][0][0] + 570360111);
      int[] frame = animTable[levelIndex][1 + currentStep];
      // The row is compared by identity, so the per-row values are reread only when a different
      // row is selected.
      if (colorTable != frame) {
         colorTable = frame;
         levelCount = frame[8];
         int idx = colorTable[6] << 1;
         secondaryX = Actor.pairTable[idx + 1];
         secondaryLevelId = Actor.pairTable[idx];
         secondaryY = colorTable[7];
         lives = (byte)colorTable[9];
         autoRepeat = true;
      }

      int group = colorTable[5];
      if (currentGroup != group) {
         // A currentGroup of -1 means nothing is loaded yet, so there are no caches to drop.
         if (currentGroup != -1) {
            keyHandler.primaryCache = null;
            keyHandler.secondaryCache = null;
            cache2 = null;

            for (int k = 0; k < 3; k++) {
               labels2[k] = null;
            }
         }

         currentGroup = group;
         int idx2 = Actor.groupTable[3 * currentGroup] << 1;
         lastIndex = Actor.pairTable[idx2 + 1];
         startIndex = Actor.pairTable[idx2];
         groupDirty = true;
      }

      if (animTable[levelIndex][0][2] == 1) {
         cursor2 = 3;
      }
   }
}
