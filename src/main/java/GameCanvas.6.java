import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    private Image       image;
    private int         frameCounter;
    private static boolean paused;
    static int actionState;
    private static int  currentTurn;
    static int gear;
    static int abstractMethod2;
    private static boolean soundOn;
    static int ballZone;
    private static int[][] valueTable;
    private static GameCanvas helpScreen;
    private static GameCanvas leftSprite;
    private static GameCanvas activeMenu;
    private static GameCanvas aboutCanvas;
    private static Layer dialogLayer;
    private static Layer hudLayer;
    private static Layer[] cellLayers;
    private static boolean initialized;
    private static int[][][] animTable;
    private static byte levelIndex;
    private static byte currentStep;
    private static Display2 displayHandle;
    public static Game_SuperPP_1P game;
    public static Thread[] threads;
    public static int currentThreadIndex;
    private static boolean active;
    public static Display display;
    private static int screenHeight;
    private static int screenWidth;
    private static Image backBufferImage;
    private static long startTime;
    private static long lastDelta;
    public static long elapsedTicks;
    private static Thread gameThread;
    private static char[] charBuffer;
    public static boolean debugMode3;
    private static boolean needsRedraw;
    private static boolean firstRun;
    private static int cameraY;
    private static int cursorX;
    private static int cursorY;
    private static byte leftCounter;
    private static byte rightCounter;
    private static byte lives;
    private static Layer enemySpawner;
    private static GameCanvas[] cars;
    private static int[] digitValues;
    private static int messageY;
    private static String message2;
    private static Font font;
    private static GameCanvas headerCanvas;
    private static int lineHeight;
    private static int charSpacing2;
    private static int charMapLength;
    private static int[] charCodes;
    private static int[] charWidthTable;
    private static short[] glyphOffsetX;
    private static short[] glyphOffsetY;
    private static byte[] buffer;
    private static byte[] glyphH;
    private static byte[] glyphAdvance;
    private static byte[] glyphFlags;
    private static byte[] glyphAdvance2;
    private static byte[] kernRight;
    private static Random random;
    private static int[] highScores;
    private static String[] labels;
    private static int pendingEvents;
    private static boolean[] buttonHeld;
    private static int[] timerRemaining;
    private static int[] menuPositions;
    private static int inputFlags;
    private static int keyLeft;
    private static int keyRight;
    private static int backKey;
    private static boolean flipSides;
    private static int levelCount;
    private static byte ballSpeed;
    static Actor keyHandler;
    private static Actor altDisplay;
    private static String[] labels2;
    private static String[] messageArgs;
    private static boolean inMenu;
    private static byte cursor2;
    private static boolean loadPaused;
    private static Hashtable cache;
    private static int[] indexMap;
    private static Layer ball;
    private static boolean barDrawn;
    private static String[] stringTable;
    private static long keyOffset;
    private static long integrityCodeA;
    private static int integrityCodeB;
    private static int checkSumD;
    private static long integrityCodeD;

    static {
        GameCanvas.integrityCodeA = -1480140048L;
        GameCanvas.integrityCodeB = 183730398;
        GameCanvas.checkSumD = 1788025160;
        GameCanvas.integrityCodeD = -108681091L;
    }

    protected static void pauseGame(final boolean b) {
        Sound.stopAll();
        if (!GameCanvas.active) {
            if (b) {
                GameCanvas.gameThread = null;
                GameCanvas.active = true;
                GameCanvas.loadPaused = true;
            }
            GameCanvas.inMenu = true;
            GameCanvas.inputFlags = 0;
            GameCanvas.needsRedraw = true;
            GameCanvas.barDrawn = true;
        }
    }

    protected static void startGameThread() {
        GameCanvas.barDrawn = true;
        if (GameCanvas.active) {
            GameCanvas.active = false;
            GameCanvas.loadPaused = false;
            GameCanvas.startTime = currentTime();
            GameCanvas.lastDelta = 1000L;
            if (GameCanvas.gameThread == null || !GameCanvas.gameThread.isAlive()) {
                (GameCanvas.gameThread = new Thread(GameCanvas.displayHandle)).start();
            }
        }
    }

    private static void startThread(final int currentThreadIndex) {
        GameCanvas.currentThreadIndex = currentThreadIndex;
        (GameCanvas.threads[currentThreadIndex] = new Thread(GameCanvas.game)).start();
    }

    private static boolean hasSavedGame() {
        boolean loadState = false;
        if (hasStore(1)) {
            try {
                DataInputStream dataInputStream;
                // 42 marks a record that holds saved state
                if ((dataInputStream = new DataInputStream(new ByteArrayInputStream(readStore(1, 1)))).readByte() == 42) {
                    loadState = readState(dataInputStream);
                }
                dataInputStream.close();
            } catch (IOException ex) {
            }
        }
        return loadState;
    }

    private static void saveGame(final boolean b) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            if (!b) {
                dataOutputStream.writeByte(42);
                writeState(dataOutputStream);
            }
            // pad the record to a fixed size of 512 bytes
            int n = 512 - byteArrayOutputStream.size();
            while (n-- > 0) {
                byteArrayOutputStream.write(0);
            }
            writeStore(1, 1, byteArrayOutputStream.toByteArray());
            byteArrayOutputStream.close();
        } catch (IOException ex) {
            throw new RuntimeException();
        }
    }

    private static void notifyLevel(final int n) {
        // integrity check: do nothing unless the stored code matches the hashed string
        if (GameCanvas.integrityCodeB != hashString(GameCanvas.stringTable[8]) - GameCanvas.keyOffset) {
            return;
        }
        GameCanvas.keyHandler.handleEvent(n);
        GameCanvas.altDisplay.handleEvent(n);
        switch (n) {
            case 4: {
                setState(6);
                break;
            }
        }
    }

    private static void resetScores() {
        GameCanvas.leftCounter = 0;
        GameCanvas.rightCounter = 0;
    }

    private static int evaluateResult() {
        if (GameCanvas.cursor2 >= 3) {
            return 3;
        }
        boolean b;
        if (GameCanvas.leftCounter < GameCanvas.lives && GameCanvas.rightCounter < GameCanvas.lives) {
            b = (((GameCanvas.leftCounter + GameCanvas.rightCounter) / 2 & 0x1) == 0x0);
        } else {
            if (GameCanvas.leftCounter > GameCanvas.rightCounter + 1 || GameCanvas.leftCounter >= 50 || GameCanvas.rightCounter > GameCanvas.leftCounter + 1 || GameCanvas.rightCounter >= 50) {
                return 7;
            }
            b = ((GameCanvas.leftCounter + GameCanvas.rightCounter & 0x1) == 0x0);
        }
        return (GameCanvas.firstRun == b) ? 3 : 4;
    }

    private static void setState(int n) {
        GameCanvas.cursorY = 0;
        switch (n) {
            case 0: {
                if (GameCanvas.cursor2 < 3) {
                    digitValues[0] = (digitValues[1] = (digitValues[2] = (digitValues[3] = -1)));
                    if (GameCanvas.leftCounter < 10) {
                        digitValues[1] = GameCanvas.leftCounter;
                    }
                    else {
                        digitValues[0] = GameCanvas.leftCounter / 10;
                        digitValues[1] = GameCanvas.leftCounter % 10;
                    }
                    if (GameCanvas.rightCounter < 10) {
                        digitValues[3] = GameCanvas.rightCounter;
                    }
                    else {
                        digitValues[2] = GameCanvas.rightCounter / 10;
                        digitValues[3] = GameCanvas.rightCounter % 10;
                    }
                    // load one sprite per distinct digit, sharing equal digits
                    for (int i = 0; i < 4; ++i) {
                        if (GameCanvas.digitValues[i] != -1) {
                            for (int j = 0; j < i; ++j) {
                                if (GameCanvas.digitValues[j] == GameCanvas.digitValues[i]) {
                                    GameCanvas.cars[i] = GameCanvas.cars[j];
                                    break;
                                }
                            }
                            if (GameCanvas.cars[i] == null) {
                                GameCanvas.cars[i] = new GameCanvas(loadResource2(33554725 + GameCanvas.digitValues[i]));
                                GameCanvas.messageY = GameCanvas.enemySpawner.y + (GameCanvas.cars[i].unpackHeight() >> 1);
                            }
                        }
                    }
                    GameCanvas.enemySpawner.setAnimation(1, false);
                    GameCanvas.enemySpawner.delay = 16;
                }
                if (GameCanvas.cursorX == 1) {
                    n = 2;
                    break;
                }
                GameCanvas.messageArgs[0] = GameCanvas.labels2[0];
                if ((GameCanvas.currentTurn == 1 && GameCanvas.ballZone < 7) || (GameCanvas.currentTurn == 0 && GameCanvas.ballZone > 6)) {
                    if (!GameCanvas.debugMode3) {
                        Sound.vibrate(250);
                    }
                    GameCanvas.messageArgs[0] = GameCanvas.labels2[3];
                }
                GameCanvas.message2 = formatMessage(readString(570360358), GameCanvas.messageArgs);
                break;
            }
            case 3:
            case 4: {
                resetGame();
                resetCounters();
                GameCanvas.keyHandler.reset();
                GameCanvas.altDisplay.reset();
                if (n == 3) {
                    GameCanvas.currentTurn = 1;
                    GameCanvas.gear = 3;
                    GameCanvas.keyHandler.mode = 3;
                    GameCanvas.keyHandler.direction = -1;
                }
                else {
                    GameCanvas.currentTurn = 0;
                    GameCanvas.gear = 1;
                    GameCanvas.altDisplay.mode = 1;
                    GameCanvas.altDisplay.direction = 1;
                }
                resetHudOffset();
                break;
            }
            case 6: {
                if ((GameCanvas.currentTurn == 1 && GameCanvas.ballZone < 7) || (GameCanvas.currentTurn == 0 && GameCanvas.ballZone > 6)) {
                    if (GameCanvas.cursor2 < 3) {
                        ++GameCanvas.rightCounter;
                    }
                    GameCanvas.keyHandler.adjust(-50);
                    notifyLevel(7);
                }
                else {
                    if (GameCanvas.cursor2 < 3) {
                        ++GameCanvas.leftCounter;
                    }
                    if (GameCanvas.ballZone != 0) {
                        GameCanvas.keyHandler.adjust(20);
                    }
                    notifyLevel(6);
                }
                if (GameCanvas.ball.animation != -1) {
                    GameCanvas.ball.setAnimation(25, false);
                }
                GameCanvas.cameraY = 1024;
                break;
            }
            case 7: {
                resetGame();
                resetHudOffset();
                if (GameCanvas.leftCounter > GameCanvas.rightCounter && GameCanvas.ballSpeed + 1 << 1 > GameCanvas.levelCount) {
                    if (GameCanvas.animTable[GameCanvas.levelIndex].length - 1 <= GameCanvas.currentStep + 1) {
                        notifyLevel(9);
                    }
                    else {
                        notifyLevel(8);
                    }
                    if (GameCanvas.cursor2 < 3) {
                        Sound.play(184549915);
                    }
                    break;
                }
                if (GameCanvas.leftCounter < GameCanvas.rightCounter) {
                    Sound.play(184549923);
                    if (!GameCanvas.debugMode3) {
                        Sound.vibrate(800);
                        break;
                    }
                    break;
                }
                break;
            }
            default: {
            }
        }
        GameCanvas.cursorX = n;
    }

    private static int getCharIndex(final char c) {
        final int[] array = GameCanvas.charCodes;
        int n = GameCanvas.charMapLength - 1;
        final char c2 = c;
        final int[] array2 = array;
        if (n < 0) {
            n = array2.length;
        }
        int n2 = 0;
        int n3;
        // binary search over the sorted character codes
        while (true) {
            if (n2 > n) {
                n3 = -1;
                break;
            }
            final int n4 = n2 + n >> 1;
            final int n5;
            if ((n5 = array2[n4]) == c2) {
                n3 = n4;
                break;
            }
            if (c2 < n5) {
                n = n4 - 1;
                continue;
            }
            if (c2 > n5) {
                n2 = n4 + 1;
            }
        }
        final int n6 = n3;
        if (n3 >= 0) {
            return GameCanvas.charWidthTable[n6];
        }
        return 0;
    }

    private static int measureString(final String s) {
        final int length = s.length();
        int n = 0;
        int n2 = 0;
        final String s2 = s;
        if (GameCanvas.font != null) {
            return GameCanvas.font.substringWidth(s2, n2, length);
        }
        if (s2 != null) {
            for (int i = 0; i < length; ++i) {
                n += measureChar(s2.charAt(i));
            }
        }
        return n;
    }

    private static int measureChar(final char c) {
        if (GameCanvas.font != null) {
            return GameCanvas.font.charWidth(c);
        }
        if (c == '\u0001') {
            return 0;
        }
        if (c == '\u0002') {
            return 1;
        }
        int n = 0;
        int n2;
        if ((n2 = getCharIndex(c)) > 0) {
            n = GameCanvas.glyphAdvance2[n2 - 1] + GameCanvas.charSpacing2;
        }
        else if (n2 < 0) {
            n = GameCanvas.kernRight[-1 - n2];
        }
        return n;
    }

    private static int measureChars(final char[] array, final int n, final int n2) {
        int n3 = 0;
        for (int i = n, n4 = n + n2; i < n4; ++i) {
            n3 += measureChar(array[i]);
        }
        return n3;
    }

    private static void drawString(final Graphics graphics, final String s, final int n, final int n2, final int n3) {
        drawChars(graphics, s.toCharArray(), 0, s.length(), n, n2, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), n3);
    }

    private static void drawChars(final Graphics graphics, final char[] array, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
        // integrity check: draw nothing unless the stored code matches the hashed string
        if (GameCanvas.integrityCodeD != hashString(GameCanvas.stringTable[19]) - GameCanvas.keyOffset) {
            return;
        }
        try {
            if (GameCanvas.font != null) {
                graphics.setFont(GameCanvas.font);
                graphics.setColor(0);
                graphics.drawChars(array, n, n2, n3, n4, n9);
                return;
            }
            int n10 = n3;
            int n11 = n4;
            if ((n9 & 0x1) != 0x0) {
                n10 = n3 - measureChars(array, n, n2) / 2;
            }
            if ((n9 & 0x8) != 0x0) {
                n10 -= measureChars(array, n, n2);
            }
            if ((n9 & 0x20) != 0x0) {
                n11 = n4 - GameCanvas.lineHeight;
            }
            for (int i = n, n12 = n, n13 = n12 + n2; i < n13; ++i) {
                if (array[i] != '\u0001') {
                    if (array[i] == '\u0002') {
                        ++n10;
                    }
                    else {
                        final int n14;
                        if ((n14 = getCharIndex(array[i])) > 0) {
                            final int n15 = n14 - 1;
                            final byte b = GameCanvas.buffer[n15];
                            final byte b2 = GameCanvas.glyphH[n15];
                            final byte b3 = GameCanvas.glyphAdvance[n15];
                            final byte b4 = GameCanvas.glyphFlags[n15];
                            final byte b5 = GameCanvas.glyphAdvance2[n15];
                            final int n16 = n10 + b3;
                            final int n17 = n11 + b4;
                            final int max = Math.max(n16, n5);
                            final int max2 = Math.max(n17, n6);
                            final int n18 = (n7 < 0) ? (n16 + b) : Math.min(n16 + b, n5 + n7);
                            final int n19 = n18 - max;
                            final int n20 = (n8 < 0) ? (n17 + b2) : Math.min(n17 + b2, n6 + n8);
                            // clip to the glyph cell and draw its part of the font sheet
                            if (n19 > 0 && n20 - max2 > 0) {
                                graphics.setClip(max, max2, n19, n20 - max2);
                                GameCanvas.headerCanvas.drawSprite(graphics, n10 + b3 - GameCanvas.glyphOffsetX[n15], n11 + b4 - GameCanvas.glyphOffsetY[n15]);
                            }
                            n10 += b5 + GameCanvas.charSpacing2;
                        }
                        else {
                            final int n21;
                            if ((n21 = n14) < 0) {
                                n10 += GameCanvas.kernRight[-1 - n21];
                            }
                        }
                    }
                }
            }
            graphics.setClip(n5, n6, n7, n8);
        } catch (NullPointerException ex2) {
        }
    }

    // Returns the characters, then the start, length and width of each wrapped line.
    private static char[][] wrapText(final String s, final int n) {
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int i = 0;
        final int length = s.length();
        final StringBuffer sb = new StringBuffer(200);
        final StringBuffer sb2 = new StringBuffer(200);
        final StringBuffer sb3 = new StringBuffer(200);
        final char[] charArray = s.toCharArray();
        while (i < length) {
            char c;
            switch (c = charArray[i]) {
                case '\n': {
                    sb.append((char)n4);
                    sb2.append((char)(i - n4));
                    sb3.append((char)n3);
                    n3 = 0;
                    n4 = i + 1;
                    n2 = n4;
                    i = n4;
                    continue;
                }
                case '\u000b':
                case '\f': {
                    if (n3 == 0) {
                        ++i;
                        continue;
                    }
                }
                case ' ': {
                    n2 = i;
                    break;
                }
            }
            final int n5 = n3;
            if ((n3 += measureChar(c)) >= n) {
                sb.append((char)n4);
                sb3.append((char)n5);
                if (n4 != n2) {
                    sb2.append((char)(n2 - n4));
                    if (charArray[n2] == ' ') {
                        ++n2;
                    }
                    n3 = measureChars(charArray, n2, i + 1 - n2);
                    n4 = n2;
                }
                else {
                    sb2.append((char)(i - n4));
                    n3 = measureChar(c);
                    n2 = i;
                    n4 = n2;
                }
            }
            ++i;
        }
        if (length - n4 > 0) {
            sb.append((char)n4);
            sb2.append((char)(length - n4));
            sb3.append((char)measureChars(charArray, n4, length - n4));
        }
        return new char[][] { charArray, sb.toString().toCharArray(), sb2.toString().toCharArray(), sb3.toString().toCharArray() };
    }

    private static byte[] readBytes(final DataInputStream dataInputStream, final int n) throws IOException {
        final byte[] b;
        dataInputStream.readFully(b = new byte[n]);
        return b;
    }

    private static byte[] loadResource2(final int n) {
        if ((n & 0x1F000000) == 0x6000000) {
            final int n2 = n & 0x7FFF;
            if ((n & 0xFF0000) == 0x0) {
                return loadCombinedResource(GameCanvas.indexMap[n2], GameCanvas.indexMap[n2 + 2]);
            }
        }
        return loadResource(n);
    }

    // Copies the second resource over the first, starting at offset 41.
    private static byte[] loadCombinedResource(final int n, final int n2) {
        final byte[] array = loadResource2(n);
        final byte[] resource;
        if ((resource = loadResource(n2)) == null) {
            return array;
        }
        final byte[] b;
        System.arraycopy(array, 0, b = new byte[array.length], 0, array.length);
        System.arraycopy(resource, 0, b, 41, resource.length);
        return b;
    }

    private static int randomInt(final int n, final int n2) {
        if (GameCanvas.integrityCodeA != hashString(GameCanvas.stringTable[7]) - GameCanvas.keyOffset) {
            return 0;
        }
        return n + Math.abs(GameCanvas.random.nextInt()) % (n2 - n);
    }

    public static void sleep(final long n) {
        try {
            Thread.sleep(n);
        }
        catch (InterruptedException ex) {
        }
    }

    // Quicksort of array[n..n2] by the bits selected with mask n3.
    private static void sortByMask(final int[] array, final int n, final int n2, final int n3) {
        int n4 = n;
        int n5 = n2;
        if (n2 - n < 1) {
            return;
        }
        final int n6 = array[n] & n3;
        while (n5 > n4) {
            while ((array[n4] & n3) <= n6 && n4 <= n2 && n5 > n4) {
                ++n4;
            }
            while ((array[n5] & n3) > n6 && n5 >= n && n5 >= n4) {
                --n5;
            }
            if (n5 > n4) {
                final int n7 = array[n4];
                array[n4] = array[n5];
                array[n5] = n7;
            }
        }
        final int n8 = array[n];
        array[n] = array[n5];
        array[n5] = n8;
        sortByMask(array, n, n5 - 1, n3);
        sortByMask(array, n5 + 1, n2, n3);
    }

    private static String getStoreName(final int n) {
        if (GameCanvas.checkSumD != hashString(GameCanvas.stringTable[14]) - GameCanvas.keyOffset) {
            return null;
        }
        return new StringBuffer().append(String.valueOf("pingpong.1p")).append("_").append(String.valueOf(n)).toString();
    }

    private static void deleteStore(final int n) {
        try {
            RecordStore.deleteRecordStore(getStoreName(n));
        }
        catch (Exception ex) {
        }
    }

    public static boolean hasStore(final int n) {
        RecordStore recordStore = null;
        int n2 = 0;
        try {
            recordStore = RecordStore.openRecordStore(getStoreName(n), false);
            n2 = recordStore.getNumRecords();
        }
        catch (Exception ex) {}
        closeStore(recordStore);
        return n2 != 0;
    }

    public static byte[] readStore(final int n, final int n2) {
        RecordStore recordStore = null;
        byte[] record = null;
        try {
            recordStore = RecordStore.openRecordStore(getStoreName(n), false);
            record = recordStore.getRecord(1);
        }
        catch (Exception ex) {}
        closeStore(recordStore);
        return record;
    }

    public static boolean writeStore(final int n, final int n2, final byte[] array) {
        boolean b = false;
        RecordStore recordStore = null;
        final String storeName = getStoreName(n);
        try {
            try {
                recordStore = RecordStore.openRecordStore(storeName, false);
            }
            catch (Exception ex) {
                closeStore(null);
                recordStore = RecordStore.openRecordStore(storeName, true);
            }
            recordStore.setRecord(1, array, 0, array.length);
            b = true;
        }
        catch (InvalidRecordIDException ex2) {
            // the store has no first record yet
            try {
                recordStore.addRecord(array, 0, array.length);
                b = true;
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {}
        closeStore(recordStore);
        return b;
    }

    private static void closeStore(final RecordStore recordStore) {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            }
            catch (Exception ex) {}
        }
    }

    private static void readScores(final DataInputStream dataInputStream) throws IOException {
        GameCanvas.pendingEvents = dataInputStream.readInt();
        for (int i = 0; i < 5; ++i) {
            GameCanvas.labels[i] = dataInputStream.readUTF();
            GameCanvas.highScores[i] = dataInputStream.readInt();
        }
    }

    private static void writeScores(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(GameCanvas.pendingEvents);
        for (int i = 0; i < 5; ++i) {
            dataOutputStream.writeUTF(GameCanvas.labels[i]);
            dataOutputStream.writeInt(GameCanvas.highScores[i]);
        }
    }

    private static void initScores(final String s) {
        for (int i = 0; i < 5; ++i) {
            GameCanvas.highScores[i] = 10 * (5 - i);
            GameCanvas.labels[i] = new StringBuffer().append(s).append(" ").append(i + 1).toString();
        }
    }

    private static void insertScore(final int n, final String s) {
        int n2 = 0;
        for (int i = 4; i > 0; --i) {
            if (n2 > GameCanvas.highScores[i] && n2 <= GameCanvas.highScores[i - 1]) {
                n2 = i;
                break;
            }
        }
        int n3 = 0;
        for (int j = 4; j > n2; --j) {
            GameCanvas.highScores[j] = GameCanvas.highScores[j - 1];
            GameCanvas.labels[j] = GameCanvas.labels[j - 1];
        }
        GameCanvas.highScores[n2] = n3;
        GameCanvas.labels[n2] = null;
    }

    // Replaces each "%Ns" with array[N], then "%s" with "s".
    private static String formatMessage(String replaceAll, final String[] array) {
        for (int i = 0; i < array.length; ++i) {
            replaceAll = replaceAll(replaceAll, new StringBuffer().append("%").append(i).append("s").toString(), array[i]);
        }
        return replaceAll(replaceAll, "%s", "s");
    }

    private static String replaceAll(String s, final String s2, final String s3) {
        final String s4 = (s3 == null) ? "" : s3;
        int index;
        while ((index = s.indexOf(s2)) != -1) {
            s = new StringBuffer().append(s.substring(0, index)).append(s4).append(s.substring(index + s2.length())).toString();
        }
        return s;
    }

    private static String[] vectorToArray(final Vector vector) {
        final String[] array = new String[vector.size()];
        vector.copyInto(array);
        return array;
    }

    private static boolean parseBoolean(final String s) {
        return "true".equals(s) || "1".equals(s);
    }

    private static void setTimer(final int n, final int n2) {
        GameCanvas.menuPositions[n] = 0;
        GameCanvas.timerRemaining[n] = n2;
        GameCanvas.buttonHeld[n] = true;
    }

    // Counts timer n down by n2; returns true when it expires and restarts it if it repeats.
    private static boolean tickTimer(final int n, final int n2) {
        boolean b = false;
        if (GameCanvas.buttonHeld[n]) {
            final int[] timerRemaining = GameCanvas.timerRemaining;
            final int n3 = n;
            timerRemaining[n3] -= n2;
            if (GameCanvas.timerRemaining[n] <= 0) {
                if (GameCanvas.menuPositions[n] > 0) {
                    final int[] timerRemaining2 = GameCanvas.timerRemaining;
                    final int n4 = n;
                    timerRemaining2[n4] += GameCanvas.menuPositions[n];
                }
                else {
                    GameCanvas.buttonHeld[n] = false;
                }
                b = true;
            }
        }
        return b;
    }

    private static void fillBackground(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private static void resetClip(final Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void handleKey(final int n, final boolean b) {
        final int keyToFlag = keyToFlag(n);
        if (b) {
            if (!selectCommand(n)) {
                if (n != GameCanvas.backKey) {
                    if (keyToFlag != 4194304 && keyToFlag != 2097152) {
                        GameCanvas.inputFlags |= keyToFlag;
                    }
                    addFlags(keyToFlag);
                }
                else {
                    selectCommand(GameCanvas.flipSides ? GameCanvas.keyLeft : GameCanvas.keyRight);
                }
            }
        }
        else {
            GameCanvas.inputFlags = 0;
        }
    }

}
