import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
   private Image image;
   private int loadStep = 0;
   private int frameCounter;
   private static boolean paused;
   private static int viewY;
   private static int viewW;
   static int counter2;
   private static int baseY2;
   private static int lift;
   private static int charSpacing3;
   private static boolean soundOn;
   private static int selectedIndex4;
   private static int[] cellValues;
   private static byte animOffset;
   private static int screenHeight;
   private static int screenWidth;
   public static long elapsedTicks;
   private int frameDelay;
   private static int lineHeight;
   private static short[] glyphOffsetY;
   private static byte[] buffer;
   private static boolean[] buttonHeld;
   private static int flagBits;
   private static Command rightCommand;
   private long durationMs;
   private static char[] leftLabel;

   private static Hashtable cache;

   static byte[] packedData;
   static int[] lookupKeys;
   static short[][] glyphTable;

   private static boolean resourcesReady;
   private static GameCanvas[] borderParts;
   private static int listOffset;
   private static int menuState;
   private static int listIndex;
   private static boolean hasCursor;
   private static char[][] helpLines;
   private static int headerHeight;
   private static int boxWidth;
   private static int boxHeight;
   private static int contentWidth;
   private static int contentHeight;
   private static int menuAlign;
   private static int visibleCount;
   private static int firstRow;
   private static long keyOffset;
   private static int originY;
   private static int gradientR;
   private static int gradientG;
   private static int charIndex;
   private static int gradientPhase;
   private static boolean gradientReverse;
   private static boolean firstFrame;
   private static char[][] bodyLines;
   private static String[] menuItems2;
   private static char[][] itemChars;
   private static int animPhase;
   private static boolean dialogOpen;
   private static int selectedIndex;
   private static MIDlet midlet;
   private Image imageBuffer;
   private static String[] stringTable;
   private static byte[] dataTable;
   private byte magicByte = 2;
   private final byte[] rc4State = new byte[256];
   private int rc4I;
   private int rc4J;
   private int hashA;
   private int hashB;
   private int hashC;
   private int hashD;
   private int hashE;
   private long byteCount;
   private int bufferLength;
   private byte[] messageBlock;
   private int[] wordBuffer;
   private static int dataIndex;
   private static byte[] hostBytes;
   private static long expectedHash2 = -1053651493;

   private static void layoutWrapped(String text, String title, int align, byte mode) {
      menuState = 2;
      hasCursor = false;
      firstFrame = true;
      itemChars = null;
      bodyLines = null;
      helpLines = null;
      firstRow = 0;
      contentWidth = boxWidth;
      contentHeight = boxHeight;
      layoutText(title);
      int wrapWidth = contentWidth - 16;
      int textHeight = contentHeight - 32;
      visibleCount = textHeight / lineHeight;
      bodyLines = wrapText(text, wrapWidth);
      if (visibleCount < bodyLines[1].length) {
         hasCursor = true;
         textHeight -= 12;
         visibleCount = textHeight / lineHeight;
         contentHeight -= 12;
         gradientPhase = 0;
         gradientReverse = false;
      } else {
         contentHeight -= 16;
         if (mode > 0) {
            contentHeight = bodyLines[1].length * lineHeight + 16;
         }

         if (mode == 2) {
            boxHeight = originY + contentHeight;
         }
      }

      menuAlign = align;
      dialogOpen = true;
   }

   private static void layoutMenu(String[] items, String title) {
      menuState = 1;
      animPhase = 251;
      hasCursor = false;
      firstFrame = true;
      itemChars = null;
      bodyLines = null;
      helpLines = null;
      firstRow = 0;
      selectedIndex = 0;
      menuItems2 = items;
      itemChars = new char[items.length][];

      for(int i = itemChars.length - 1; i > -1; --i) {
         itemChars[i] = menuItems2[i].toCharArray();
      }

      contentWidth = boxWidth;
      contentHeight = boxHeight;
      layoutText(title);
      visibleCount = contentHeight;
      visibleCount /= headerHeight;
      if (visibleCount < itemChars.length) {
         hasCursor = true;
         visibleCount = contentHeight;
         visibleCount -= 12;
         contentHeight -= 12;
         visibleCount /= headerHeight;
         gradientPhase = 0;
         gradientReverse = false;
      }

      menuAlign = 3;
      dialogOpen = true;
   }

   private static void layoutTitle(String title, int x, int y, int width, int height, int anchor) {
      menuState = 3;
      hasCursor = false;
      menuItems2 = null;
      itemChars = null;
      bodyLines = null;
      helpLines = null;
      listIndex = 0;
      listOffset = 0;
      setBox(x, y, width, screenHeight, anchor);
      layoutText(title);
      contentHeight = Math.max(height + 1, 6);
      boxHeight = originY + contentHeight;
      dialogOpen = true;
   }

   private static void layoutNumberedList(String[] names, int[] scores, String title) {
      itemChars = null;
      bodyLines = null;
      helpLines = null;
      int lineWidth = contentWidth - 16;
      int spaceWidth = measureChar(' ');
      StringBuffer buffer = new StringBuffer(500);
      String[] ranks = new String[scores.length];
      int rankWidth = 0;

      for(int i = 0; i < scores.length; ++i) {
         ranks[i] = String.valueOf(i + 1);
         rankWidth = Math.max(rankWidth, measureString(ranks[i]));
      }

      int prefixWidth = rankWidth + measureString(". ");

      for(int i = 0; i < scores.length; ++i) {
         String score = String.valueOf(scores[i]);
         int gap = lineWidth - 1 - prefixWidth - measureString(names[i]) - measureString(score);
         // filler glyphs (char 2) align the ranks and push the score to the right edge
         int pad = rankWidth - measureString(ranks[i]);
         while(--pad >= 0) {
            buffer.append('\u0002');
         }

         buffer.append(ranks[i]).append(". ").append(names[i]);
         int spaces = gap / spaceWidth;
         int rest = gap - spaces * spaceWidth;
         while(--spaces >= 0) {
            buffer.append(' ');
         }

         while(--rest >= 0) {
            buffer.append('\u0002');
         }

         buffer.append(score).append('\n');
      }

      layoutWrapped(buffer.toString(), null, 20, (byte)0);
   }

   private static String getSelectedItem() {
      String item = null;
      if (menuState == 1) {
         item = menuItems2[selectedIndex];
      }

      return item;
   }

   private static void selectItem(int index) {
      if (menuState == 1) {
         selectedIndex = index;
         selectedIndex += menuItems2.length;
         selectedIndex %= menuItems2.length;
         if (selectedIndex < firstRow) {
            firstRow = selectedIndex;
         } else if (selectedIndex >= firstRow + visibleCount) {
            firstRow = selectedIndex - visibleCount + 1;
         }
      }

   }

   private static void updateMenu(int elapsed) {
      if (dialogOpen) {
         boolean anyKey = flagBits != 0;
         boolean upPressed = hasFlags(256);
         boolean downPressed = hasFlags(128);
         if (hasCursor) {
            if (gradientReverse) {
               gradientPhase += elapsed << 1;
               if (gradientPhase >= 1024) {
                  gradientPhase = 1024 - gradientPhase % 1024;
                  gradientReverse = !gradientReverse;
               }
            } else {
               gradientPhase -= elapsed << 1;
               if (gradientPhase <= 0) {
                  gradientPhase = -gradientPhase % 1024;
                  gradientReverse = !gradientReverse;
               }
            }

            int inverse = 1024 - gradientPhase;
            gradientR = 255 * gradientPhase + 188 * inverse >> 10;
            gradientG = 217 * gradientPhase + 88 * inverse >> 10;
            charIndex = 57 * gradientPhase + 0 * inverse >> 10;
         }

         switch(menuState) {
            case 1:
               int previous = selectedIndex;
               if (upPressed) {
                  selectItem(selectedIndex - 1);
               } else if (downPressed) {
                  selectItem(selectedIndex + 1);
               }

               if (previous == selectedIndex) {
                  animPhase += elapsed;

                  while(animPhase >= 500) {
                     animPhase -= 500;
                  }
               } else {
                  animPhase = 251;
               }
               break;
            case 2:
               if (!firstFrame) {
                  downPressed |= hasFlags(16) || hasFlags(4194304);
               }

               if (upPressed) {
                  firstRow -= visibleCount - 1;
               } else if (downPressed) {
                  firstRow += visibleCount - 1;
                  firstRow = Math.min(firstRow, bodyLines[1].length - visibleCount);
               }

               if (firstRow < 0) {
                  firstRow = 0;
               }
            case 3:
            default:
               break;
            case 4:
               if (!buttonHeld[0]) {
                  setTimer(0, listOffset);
               } else if (tickTimer(0, elapsed) || anyKey) {
                  menuState = 5;
               }
         }

         firstFrame = false;
      }
   }

   // yields 0 unless the integrity value in the string table matches
   private static int alignOffset(int position, int size, int anchor) {
      if (expectedHash2 != (long)hashString(stringTable[9]) - keyOffset) {
         return 0;
      } else {
         if ((anchor & 3) != 0) {
            position -= size >> 1;
         } else if ((anchor & 40) != 0) {
            position -= size;
         }

         return position;
      }
   }

   private static void drawBorderPanel(Graphics g, int x, int y, int width, int height) {
      if (resourcesReady) {
         boolean clipped = false;
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         borderParts[2].drawSpriteScaled(g, x, y, 20);
         borderParts[3].drawSpriteScaled(g, x + width - borderParts[3].unpackWidth(), y, 20);
         borderParts[0].drawSpriteScaled(g, x, y + height - borderParts[0].unpackHeight(), 20);
         borderParts[1].drawSpriteScaled(g, x + width - borderParts[1].unpackWidth(), y + height - borderParts[1].unpackHeight(), 20);
         int innerHeight = height - (borderParts[2].unpackHeight() + borderParts[0].unpackHeight());
         int innerWidth = width - (borderParts[2].unpackWidth() + borderParts[3].unpackWidth());
         int offset;
         if (innerHeight > 0 && innerHeight < borderParts[6].unpackHeight()) {
            clipped = true;
            g.setClip(x, y + borderParts[2].unpackHeight(), width, innerHeight);
         }

         for(offset = 0; offset < innerHeight; offset += borderParts[6].unpackHeight()) {
            if (offset + borderParts[6].unpackHeight() > innerHeight) {
               offset = innerHeight - borderParts[6].unpackHeight();
            }

            borderParts[6].drawSpriteScaled(g, x, offset + y + borderParts[2].unpackHeight(), 20);
            borderParts[7].drawSpriteScaled(g, x + width - borderParts[2].unpackWidth(), offset + y + borderParts[2].unpackHeight(), 20);
         }

         if (clipped || innerWidth > 0 && innerWidth < borderParts[5].unpackHeight()) {
            clipped = true;
            g.setClip(x + borderParts[2].unpackWidth(), y, innerWidth, height);
         }

         for(offset = 0; offset < innerWidth; offset += borderParts[5].unpackWidth()) {
            if (offset + borderParts[5].unpackWidth() > innerWidth) {
               offset = innerWidth - borderParts[5].unpackWidth();
            }

            borderParts[5].drawSpriteScaled(g, offset + x + borderParts[2].unpackWidth(), y, 20);
            borderParts[4].drawSpriteScaled(g, offset + x + borderParts[2].unpackWidth(), y + height - borderParts[2].unpackHeight(), 20);
         }

         if (clipped) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
         }

         if (innerWidth > 0 && innerHeight > 0) {
            g.setColor(16764485);
            g.fillRect(x + borderParts[2].unpackWidth(), y + borderParts[2].unpackHeight(), innerWidth, innerHeight);
         }
      } else {
         g.setColor(16764485);
         g.fillRect(x, y, width, height);
      }

   }

   private static void drawTextLines(char[][] lines, Graphics g, int first, int count, int x, int y, int anchor) {
      int total = lines[1].length;
      if (first + count > total) {
         count = total - first;
      }

      switch(anchor & 50) {
         case 2:
            y -= lineHeight * count >> 1;
            break;
         case 32:
            y -= lineHeight * count;
      }

      for(int i = 0; i < count; ++i) {
         drawChars(g, lines[0], lines[1][i + first], lines[2][i + first], x, y, 0, 0, screenWidth, screenHeight, 16 | anchor & 13);
         y += lineHeight;
      }

   }

   // fills the rows yTop..yBottom between two edges interpolated in 10-bit fixed point
   private static void drawSlantedBand(Graphics g, int x1Top, int x2Top, int yTop, int x1Bottom, int x2Bottom, int yBottom) {
      for(int row = yTop; row <= yBottom; ++row) {
         g.drawLine((x1Top << 10) + 512 + ((x1Bottom - x1Top) * (row - yTop) << 10) / (yBottom - yTop) >> 10, row,
                 (x2Top << 10) + 512 + ((x2Bottom - x2Top) * (row - yTop) << 10) / (yBottom - yTop) >> 10, row);
      }

   }

   private static boolean canScrollDown() {
      byte result = 0;
      if (hasCursor && firstRow < bodyLines[1].length - visibleCount) {
         result = 1;
      }

      return result != 0;
   }

   private void initRc4Key(byte[] key) {
      for(int i = 0; i < 256; ++i) {
         this.rc4State[i] = (byte)i;
      }

      int j = 0;

      for(int i = 0; i < 256; ++i) {
         j = j + this.rc4State[i] + key[i % key.length] & 255;
         byte swap = this.rc4State[i];
         this.rc4State[i] = this.rc4State[j];
         this.rc4State[j] = swap;
      }

      this.rc4I = 0;
      this.rc4J = 0;
   }

   private static final int hashString(String text) {
      byte[] bytes = text.getBytes();
      int hash = 147;

      try {
         int index = bytes.length;

         while(index > 0) {
            --index;
            hash = hash * 147 ^ bytes[index];
         }
      } catch (Exception e) {
      }

      return hash;
   }

   public static long getTimeMillis() {
      return dataIndex >= 1 ? System.currentTimeMillis() : 0L;
   }

   public static InputStream openResource(Class owner, String name) {
      if (dataIndex >= 1) {
         if (owner != null) {
            return owner.getResourceAsStream(name);
         } else {
            if (!name.startsWith("/")) {
               name = new StringBuffer().append("/").append(name).toString();
            }

            return "".getClass().getResourceAsStream(name);
         }
      } else {
         return null;
      }
   }

   private String decodeString(String encoded) {
      char[] chars = new char[encoded.length()];
      encoded.getChars(0, encoded.length(), chars, 0);
      char key = 0;

      for(int i = 0; i < chars.length; ++i) {
         chars[i] = (char)(chars[i] - 1 ^ key++);
      }

      return new String(chars);
   }

   private void rc4Transform(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
      int i = this.rc4I;
      int j = this.rc4J;

      for(int n = 0; n < length; ++n) {
         i = i + 1 & 255;
         j = j + this.rc4State[i] & 255;
         byte swap = this.rc4State[i];
         this.rc4State[i] = this.rc4State[j];
         this.rc4State[j] = swap;
         int keyIndex = this.rc4State[i] + this.rc4State[j] & 255;
         byte value = input[inputOffset + n];
         value = (byte)(value ^ this.rc4State[keyIndex]);
         output[outputOffset + n] = value;
      }

      this.rc4I = i;
      this.rc4J = j;
   }

   private final void resetSha1() {
      this.hashA = 1732584193;
      this.hashB = -271733879;
      this.hashC = -1732584194;
      this.hashD = 271733878;
      this.hashE = 0;
      this.byteCount = 0L;
      this.bufferLength = 0;
      this.hashE = -1009589776;
      this.messageBlock = new byte[64];
      this.wordBuffer = new int[80];
   }

   private static void writeIntBigEndian(byte[] out, int offset, int value) {
      out[offset + 0] = (byte)(value >>> 24);
      out[offset + 1] = (byte)(value >>> 16);
      out[offset + 2] = (byte)(value >>> 8);
      out[offset + 3] = (byte)value;
   }

   private void processSha1Block(byte[] block, int offset) {
      int[] words = this.wordBuffer;

      for(int i = 0; i < 16; ++i) {
         words[i] = block[offset + 0] << 24 | (block[offset + 1] & 255) << 16 | (block[offset + 2] & 255) << 8 | block[offset + 3] & 255;
         offset += 4;
      }

      for(int i = 16; i < 80; ++i) {
         int mixed = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
         words[i] = mixed << 1 | mixed >>> 31;
      }

      int a = this.hashA;
      int b = this.hashB;
      int c = this.hashC;
      int d = this.hashD;
      int e = this.hashE;
      int round;

      for(round = 0; round < 20; ++round) {
         int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + words[round] + 1518500249;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 40; ++round) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] + 1859775393;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 60; ++round) {
         int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + words[round] - 1894007588;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      for(; round < 80; ++round) {
         int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + words[round] - 899497514;
         e = d;
         d = c;
         c = b << 30 | b >>> 2;
         b = a;
         a = temp;
      }

      this.hashA += a;
      this.hashB += b;
      this.hashC += c;
      this.hashD += d;
      this.hashE += e;
      this.byteCount += 512L;
   }

   private final void finishDigest(byte[] out, int offset) {
      byte[] block = this.messageBlock;
      if (block != null) {
         int length = this.bufferLength;
         long bitCount = this.byteCount + (long)(length << 3);
         block[length++] = Byte.MIN_VALUE;
         if (length > 56) {
            for(; length < 64; block[length++] = 0) {
            }

            this.processSha1Block(block, 0);
            length = 0;
         }

         while(length < 56) {
            block[length++] = 0;
         }

         writeIntBigEndian(block, 56, (int)(bitCount >> 32));
         writeIntBigEndian(block, 60, (int)bitCount);
         this.processSha1Block(block, 0);

         this.messageBlock = null;

         this.wordBuffer = null;
      }

      writeIntBigEndian(out, offset, this.hashA);
      writeIntBigEndian(out, offset + 4, this.hashB);
      writeIntBigEndian(out, offset + 8, this.hashC);
      writeIntBigEndian(out, offset + 12, this.hashD);
      writeIntBigEndian(out, offset + 16, this.hashE);
   }

   private final byte[] computeSha1() {
      byte[] digest = new byte[20];
      this.finishDigest(digest, 0);
      return digest;
   }

   private final void updateSha1(byte[] data, int offset, int length) {
      if (this.bufferLength > 0) {
         int free = 64 - this.bufferLength;
         if (length >= free) {
            System.arraycopy(data, offset, this.messageBlock, this.bufferLength, free);
            this.processSha1Block(this.messageBlock, 0);
            this.bufferLength = 0;
            offset += free;
            length -= free;
         }
      }

      while(length >= 64) {
         this.processSha1Block(data, offset);
         offset += 64;
         length -= 64;
      }

      System.arraycopy(data, offset, this.messageBlock, this.bufferLength, length);
      this.bufferLength += length;
   }

   private void incrementUnlock() {
      ++dataIndex;
   }

   private static int readIntBigEndian(byte[] data, int offset) {
      return (data[offset + 0] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   // layout: version byte, 7 salt bytes, then RC4 data (size, marker, payload) ending in a 20-byte SHA-1 check
   private byte[] decryptPayload(byte[] key, byte[] data) {
      int length = data.length;
      if (length >= 36 && data[0] == this.magicByte) {
         this.resetSha1();
         this.updateSha1(data, 1, 7);
         this.updateSha1(key, 0, key.length);
         byte[] digest = this.computeSha1();
         this.initRc4Key(digest);
         byte[] body = new byte[length - 8];
         this.rc4Transform(data, 8, body, 0, length - 8);
         this.resetSha1();
         this.updateSha1(data, 0, 8);
         this.updateSha1(body, 0, length - 28);
         digest = this.computeSha1();

         for(int i = 0; i < 20; ++i) {
            if (digest[i] != body[length - 28 + i]) {
               throw new IllegalArgumentException();
            }
         }

         int size = readIntBigEndian(body, 0);
         int marker = readIntBigEndian(body, 4);
         byte[] payload = new byte[size];
         if (marker == -1) {
            System.arraycopy(body, 8, payload, 0, length - 36);
            return payload;
         } else {
            throw new IllegalArgumentException();
         }
      } else {
         throw new IllegalArgumentException();
      }
   }

   private byte[] loadEncryptedData() {
      try {
         byte[] key = new byte[16];
         System.arraycopy(this.decodeString("f666c>d7").getBytes(), 0, key, 0, 8);
         System.arraycopy(this.decodeString("98d14dcb").getBytes(), 0, key, 8, 8);
         return this.decryptPayload(key, dataTable);
      } catch (Exception e) {
         return null;
      }
   }

   private void loadResources2() {
      try {
         dataTable = this.loadEncryptedData();
         int offset = 0;

         for(int i = 0; i < stringTable.length; ++i) {
            stringTable[i] = new StringBuffer().append("").append((dataTable[offset + 0] & 255) << 24 | (dataTable[offset + 1] & 255) << 16 | (dataTable[offset + 2] & 255) << 8 | dataTable[offset + 3] & 255).toString();
            offset += 4;
         }

         this.imageBuffer = Image.createImage(dataTable, 80, dataTable.length - 80);
         dataTable = null;
         if (this.imageBuffer == null) {
            midlet.notifyDestroyed();
         }
      } catch (Exception e) {
         dataTable = null;
         midlet.notifyDestroyed();
      }

   }

   private static final void drawOutlinedText(Graphics g, String text, int x, int y) {
      g.setColor(0);
      g.drawString(text, x, y - 1, 20);
      g.drawString(text, x - 1, y, 20);
      g.drawString(text, x + 1, y, 20);
      g.drawString(text, x, y + 1, 20);
      g.setColor(16777215);
      g.drawString(text, x, y, 20);
   }

   public void startGame() {
      Game_SuperPP_1P game = ((Game_SuperPP_1P)midlet);
      game.loadGame();
      game.showGame();

   }

   private void tick() {
   }

   public GameCanvas(MIDlet owner) {
      midlet = owner;
      this.frameDelay = 64;
      this.durationMs = 2048L;
      keyOffset = 0L;
      this.loadResources2();
      this.setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);

   }

   public void run() {

      while(keyOffset < this.durationMs) {
         if (this.isShown()) {
            long frameStart = System.currentTimeMillis();
            this.tick();

            this.repaint();
            this.serviceRepaints();
            int frameTime = (int)(System.currentTimeMillis() - frameStart);
            if (frameTime < this.frameDelay) {
               try {
                  Thread.sleep((long)(this.frameDelay - frameTime));
               } catch (Exception e) {
               }

               keyOffset += (long)this.frameDelay;
            } else {
               keyOffset += (long)this.frameDelay;
            }
         }
      }

      this.incrementUnlock();

      try {
         this.startGame();
      } catch (Exception e) {
      }

   }

   public void startThread() {
      (new Thread(this)).start();
   }

   public void paint(Graphics g) {
      if (dataIndex < 1) {
         if (this.loadStep < 20) {
            stringTable[this.loadStep] = this.decodeString(stringTable[this.loadStep]);
            ++this.loadStep;
         }

         g.setColor(0);
         g.fillRect(0, 0, this.getWidth(), this.getHeight());
         g.setColor(16777215);
         if (this.imageBuffer != null) {
            g.drawImage(this.imageBuffer, this.getWidth() / 2, this.getHeight() / 2, 3);
         }

         drawOutlinedText(g, new String(hostBytes), 2, 2);
      }

   }
}
