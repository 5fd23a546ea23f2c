import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private Image image;
    private int frameIndex;
    private static int gameState;
    private static int nextState;
    private static int frameCounter;
    private static int tickCounter;
    static int mode;
    private static int pressedKeys;
    private static int releasedKeys;
    private static int[][] levelData;
    private static GameCanvas instance;
    private static Layer layer;
    private static boolean running;
    static int centerX;
    static int centerY;
    private static int[][][] animTable;
    private static byte animOffset;
    private static byte bestProgress;
    private static byte screenType;
    private static byte completedMask;
    private static int elapsed;
    private static byte selectedIndex2;
    private static byte cursor;
    private static int screenHeight;
    private static int screenWidth;
    private static long lastFrameTime;
    private static Thread thread;
    private static String demoMenuText;
    private static String label2;
    private static String label3;
    private static String serverUrl;
    private static char[] phoneDigits;
    private static boolean mrcFlag;
    public static boolean debugMode;
    private static String baseUrl;
    private static String pushType;
    public static boolean debugMode2;
    public static String statusText;
    public static int gameId;
    public static boolean debugMode3;
    private static boolean hasFeature;
    private static int cursorX;
    private static int cursorY;
    private static GameCanvas[] cars;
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
    private static byte[] kernLeft;
    private static byte[] kernRight;
    private static boolean[] keyFlags;
    private static Command backCommand;
    private static char[] labelChars1;
    private static char[] labelChars2;
    private static char[] labelChars3;
    private static char[] charBuffer;
    private static int sceneTime;
    static Actor actor;
    private static byte actionState;
    private static boolean loading;
    private static Hashtable cache;
    private static byte[] extraFlags;
    private static byte[] attributes;
    private static int charSpacing;
    private static Vector menuItems;
    private static int[] packed;
    private static int packIndex;
    private static String[] menuLabels1;
    private static String[] helpItems;
    private static String[] menuLabels3;
    private static String[] menuLabels4;
    private static String[] menuLabels5;
    private static GameCanvas helpCanvas;
    private static GameCanvas[] spriteFrames;
    private static boolean resourcesReady;
    private static GameCanvas[] borderParts;
    private static GameCanvas optionIcon;
    private static GameCanvas checkCanvas;
    private static GameCanvas arrowCanvas;
    private static int flashTimer;
    private static boolean hasSave;
    private static GameCanvas edgeSprite;
    private static GameCanvas cornerSprite;
    private static GameCanvas bodySprite;
    private static GameCanvas bottomSprite;
    private static int listIndex;
    private static int borderSize;
    private static int headerHeight;
    private static boolean levelFinished;
    private static int selectedIndex;
    private static String[] stringTable;
    private static long baseTime;
    private static int checkSumD = 1788025160;

    public static boolean drawPieces(Layer layer, int piece, int x, int y) {
        int index = piece;
        byte kind;
        // Piece ids below 1368 index extraFlags and the rest index attributes from zero, so id
        // 1370 reads attributes[2]. A kind of 0 means there is nothing to draw.
        if ((kind = (byte)(piece < 1368 ? extraFlags[index] : attributes[index - 1368])) != 0) {
            // Only kinds 1 and 2 are drawn here, and they use different sprite pairs: kind 1 uses
            // cars[0] and cars[1], kind 2 uses cars[2] and cars[3]. Any other nonzero kind returns
            // false.
            if (kind == 1 || kind == 2) {
                Graphics graphics = Layer.graphics;
                int py = y;
                int px = x;
                byte pieceKind = kind;
                int first = kind == 1 ? 0 : 2;
                // When the first sprite of a pair is present, the second one must be present too,
                // because its width is read without a null check.
                if (cars[first] != null) {
                    // The gap is half of each sprite's width, so the two sprites sit side by side.
                    // With widths 20 and 30 the gap is 10 + 15 = 25.
                    int gap = (cars[first].unpackWidth() >> 1) + (cars[first + 1].unpackWidth() >> 1);
                    // Kind 1 puts the pair to the left of x, and kind 2 puts it to the right. In
                    // both cases one sprite is drawn at x itself.
                    if (pieceKind == 1) {
                        cars[first].drawSprite(graphics, px - gap, py);
                        cars[first + 1].drawSprite(graphics, px, py);
                    } else {
                        cars[first].drawSprite(graphics, px, py);
                        cars[first + 1].drawSprite(graphics, px + gap, py);
                    }
                } else if (cars[first + 1] != null) {
                    cars[first + 1].drawSprite(graphics, px, py);
                }
                // This returns true for kinds 1 and 2 even when both sprites of the pair are null.
                return true;
            }
        }
        return false;
    }

    private static void pushPacked() {
        // charSpacing goes in the low 16 bits and selectedIndex in the high bits. For example, 5
        // and 2 pack to 0x20005. charSpacing must stay within 0..65535 or it spills into the index
        // bits. The array also needs a free slot at packIndex.
        packed[packIndex++] = charSpacing | selectedIndex << 16;
    }

    private static void applySoundMode(int mode) {
        // Mode 0 means sound and 1 means vibration. Any other value turns both off. With
        // debugMode3 set there is no vibration choice: only mode 0 keeps sound, and vibrationOn is
        // left untouched.
        if (!debugMode3) {
            if (mode == 0) {
                Sound.soundOn = true;
                Sound.vibrationOn = false;
            } else if (mode == 1) {
                Sound.soundOn = false;
                Sound.vibrationOn = true;
            } else {
                Sound.soundOn = false;
                Sound.vibrationOn = false;
            }
        } else if (mode == 0) {
            Sound.soundOn = true;
        } else {
            Sound.soundOn = false;
            Sound.stop();
        }
        // This gives immediate feedback for the new setting. Sound is stopped before vibrating so
        // the two do not overlap.
        if (Sound.soundOn) {
            Sound.play(184549972);
        } else if (!debugMode3 && Sound.vibrationOn) {
            Sound.stop();
            Sound.vibrate(800);
        }
    }

    private static String[] buildMenuItems(boolean withExtra) {
        menuItems.removeAllElements();
        // The first entry describes the current sound setting. It tests the same conditions, in
        // the same order, that applySoundMode uses to set them.
        if (Sound.soundOn) {
            menuItems.addElement(readString(570360416));
        } else if (!debugMode3 && Sound.vibrationOn) {
            menuItems.addElement(readString(570360409));
        } else {
            menuItems.addElement(readString(570360356));
        }
        // The extra entry is never added in debugMode.
        if (withExtra && !debugMode) {
            menuItems.addElement(readString(570360334));
        }
        return vectorToArray(menuItems);
    }

    private static void buildMenus() {
        // integrity check: menus are only built when the stored checksum matches
        if (checkSumD != hashString(stringTable[14]) - baseTime) {
            return;
        }
        // menuItems is a shared scratch list. It is cleared before each list is gathered, so each
        // built array holds only its own entries.
        hasSave = hasSavedGame();
        menuItems.removeAllElements();
        menuItems.addElement(readString(570360376));
        if (bestProgress > 0) {
            menuItems.addElement(readString(570360368));
        }
        menuItems.addElement(readString(570360395));
        if (pushType != null) {
            menuItems.addElement(readString(570360345));
        }
        if (!hasFeature) {
            menuItems.addElement(readString(570360365));
        }
        menuItems.addElement(readString(570360338));
        menuItems.addElement(readString(570360387));
        if (debugMode) {
            menuItems.addElement(demoMenuText);
        }
        menuItems.addElement(readString(570360097));
        menuLabels1 = vectorToArray(menuItems);
        menuItems.removeAllElements();
        // A stage entry is listed only when head[2] is 0 and either head[1] is negative (always
        // shown) or bit head[1] of completedMask is set.
        for (int i = 0; i < animTable.length; i++) {
            int[] entry;
            if ((entry = animTable[i][0])[2] == 0 && (entry[1] < 0 || (completedMask & 1 << entry[1]) != 0)) {
                menuItems.addElement(readString(entry[0] + 570360111));
            }
        }
        helpItems = vectorToArray(menuItems);
        menuItems.removeAllElements();
        // There is one entry per stage reached so far. locateStage leaves selectedIndex2 and
        // cursor pointing at that stage's table and row, and slot 10 of the row holds the string
        // offset.
        for (int i = 0; i < bestProgress; i++) {
            locateStage(i, false);
            if (animTable[selectedIndex2][0][2] == 0) {
                menuItems.addElement(readString(animTable[selectedIndex2][1 + cursor][10] + 570360111));
            }
        }
        menuLabels3 = vectorToArray(menuItems);
        menuItems.removeAllElements();
        // menuLabels4 is only rebuilt when both debug flags are set. Otherwise it keeps whatever
        // it held before.
        if (debugMode && debugMode2) {
            menuItems.addElement(label2);
            menuItems.addElement(label3);
            menuLabels4 = vectorToArray(menuItems);
            menuItems.removeAllElements();
        }
    }

    private static void loadResources() {
        loadAll(readIntArray(621871626));
        menuLabels5 = new String[]{readString(570360093), readString(570360092)};
        charBuffer = readString(570360094).toCharArray();
        labelChars2 = readString(570360096).toCharArray();
        labelChars1 = readString(570360095).toCharArray();
        labelChars3 = readString(570360097).toCharArray();
        helpCanvas = new GameCanvas(loadResource2(33555012));
        int[] ids = readIntArray(621871624);
        for (int i = 0; i < ids.length; i++) {
            Sound.load(ids[i]);
        }
        int resId = 50331939;
        int imageId = 33554724;
        try {
            // The font header is five skipped bytes, then the line height, a signed spacing and
            // one skipped byte. Two unsigned shorts follow: the glyph count and the size of the
            // second character list.
            font = null;
            headerCanvas = new GameCanvas(loadResource2(imageId));
            DataInputStream stream;
            (stream = new DataInputStream(openStream(resId))).readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            lineHeight = stream.readUnsignedByte();
            charSpacing2 = stream.readByte();
            stream.readByte();
            int readUnsignedShort = stream.readUnsignedShort();
            int readUnsignedShort1 = stream.readUnsignedShort();
            charCodes = new int[charMapLength = readUnsignedShort + readUnsignedShort1];
            charWidthTable = new int[charMapLength];
            glyphOffsetX = new short[readUnsignedShort];
            glyphOffsetY = new short[readUnsignedShort];
            buffer = new byte[readUnsignedShort];
            glyphH = new byte[readUnsignedShort];
            glyphAdvance = new byte[readUnsignedShort];
            glyphFlags = new byte[readUnsignedShort];
            glyphAdvance2 = new byte[readUnsignedShort];
            kernLeft = new byte[readUnsignedShort1];
            kernRight = new byte[readUnsignedShort1];
            // The glyph character string must hold exactly the glyph count of characters, because
            // the merge below indexes it up to that count.
            char[] chars1 = stream.readUTF().toCharArray();
            // Each glyph record is 10 bytes: two shorts and six bytes, of which the last is
            // skipped. Every field must be read in this order to stay aligned with the stream.
            for (int i = 0; i < readUnsignedShort; i++) {
                glyphOffsetX[i] = stream.readShort();
                glyphOffsetY[i] = stream.readShort();
                buffer[i] = stream.readByte();
                glyphH[i] = stream.readByte();
                glyphAdvance[i] = stream.readByte();
                glyphFlags[i] = stream.readByte();
                glyphAdvance2[i] = stream.readByte();
                stream.readByte();
            }
            char[] chars2 = stream.readUTF().toCharArray();
            for (int i = 0; i < readUnsignedShort1; i++) {
                kernLeft[i] = stream.readByte();
                kernRight[i] = stream.readByte();
            }
            // Both character lists must be sorted in ascending order. On equal characters the
            // second list wins. Positive entries are glyph index + 1. For example, lists "ac" and
            // "b" give codes a, b, c and entries 1, -1, 2.
            int i = 0;
            int first = 0;
            int second = 0;
            // merge both sorted character lists into one table; negative entries point into the second list
            while (i < charMapLength) {
                if (second != readUnsignedShort1 && (first >= readUnsignedShort || chars1[first] >= chars2[second])) {
                    charWidthTable[i] = -second - 1;
                    charCodes[i++] = chars2[second++];
                    continue;
                }
                charWidthTable[i] = first + 1;
                charCodes[i++] = chars1[first++];
            }
        } catch (IOException e1) {
        }
        // The header height is the option icon's height plus 6 pixels of padding.
        headerHeight = (optionIcon = new GameCanvas(loadResource2(33554705))).unpackHeight() + 6;
        (borderParts = new GameCanvas[8])[0] = new GameCanvas(loadResource2(33554706));
        borderParts[1] = new GameCanvas(loadResource2(33554707));
        borderParts[2] = new GameCanvas(loadResource2(33554708));
        borderParts[3] = new GameCanvas(loadResource2(33554709));
        borderParts[4] = new GameCanvas(loadResource2(33554710));
        borderParts[5] = new GameCanvas(loadResource2(33554711));
        borderParts[6] = new GameCanvas(loadResource2(33554712));
        borderParts[7] = new GameCanvas(loadResource2(33554713));
        resourcesReady = true;
        checkCanvas = new GameCanvas(loadResource2(33554714));
        arrowCanvas = new GameCanvas(loadResource2(33554715));
        // The cache is cleared and memory collected only after every image above has been built.
        cache.clear();
        System.gc();
    }

    public static void initGame() {
        int[] firstIds = readIntArray(621871627);
        int[] spriteIds = readIntArray(621871629);
        loadAll(firstIds);
        // borderSize steps through 33, 66 and 100 as each loading stage ends. The yield gives
        // other threads a chance to run and see the new value.
        borderSize = 33;
        Thread.yield();
        loading = true;
        spriteFrames = new GameCanvas[spriteIds.length];
        for (int i = 0; i < spriteIds.length; i++) {
            spriteFrames[i] = new GameCanvas(loadResource2(spriteIds[i]));
            // flashTimer is bumped once for every sprite frame loaded.
            flashTimer++;
        }
        borderSize = 66;
        Thread.yield();
        edgeSprite = new GameCanvas(loadResource2(33555036), 15);
        // The edge and corner sprites are built from the same base resource, and the corner adds
        // the second id on top. The same holds for the body and bottom pair below.
        cornerSprite = new GameCanvas(loadCombinedResource(33555036, 67109415), 15);
        listIndex = edgeSprite.unpackWidth();
        bodySprite = new GameCanvas(loadResource2(33554987), 5);
        bottomSprite = new GameCanvas(loadCombinedResource(33554987, 67109415), 5);
        loading = false;
        baseUrl = readString(570360079);
        Actor.init();
        try {
            DataInputStream stream;
            byte count;
            // The count and subCount values are signed bytes, so a table larger than 127 entries
            // would read as a negative size and fail.
            animTable = new int[count = (stream = new DataInputStream(new ByteArrayInputStream(loadResource(50332183)))).readByte()][][];
            for (int i = 0; i < count; i++) {
                byte subCount = stream.readByte();
                if (i > 0) {
                    // animOffset adds up the row counts of every entry after the first.
                    animOffset += subCount;
                }
                int[][][] table = animTable;
                int[][] rows = new int[subCount + 1][];
                table[i] = rows;
                int[][] rowsRef = rows;
                // The head holds an unsigned byte and then two signed bytes. head[1] is the
                // completion bit (negative means none) and head[2] selects the entry group used by
                // startLevel and buildMenus.
                int[] head = new int[3];
                rows[0] = head;
                int[] headRef = head;
                head[0] = stream.readUnsignedByte();
                headRef[1] = stream.readByte();
                headRef[2] = stream.readByte();
                for (int j = 0; j < subCount; j++) {
                    int a = stream.readUnsignedByte();
                    int b = stream.readUnsignedByte();
                    int c = stream.readUnsignedByte();
                    int d = stream.readUnsignedByte();
                    // Four unsigned sizes fix the row length at a + b + c + d + 13 ints. For
                    // example, 2, 1, 0 and 3 give 19 ints. Slot 4 is signed and slots 5 onward are
                    // unsigned.
                    int size = a + 13 + b + c + d;
                    int[] row = new int[size];
                    rowsRef[j + 1] = row;
                    int[] rowRef = row;
                    row[0] = a;
                    rowRef[1] = b;
                    rowRef[2] = c;
                    rowRef[3] = d;
                    rowRef[4] = stream.readByte();
                    for (int k = 5; k < size; k++) {
                        rowRef[k] = stream.readUnsignedByte();
                    }
                }
            }
            stream.close();
            // The raw resource is dropped once it has been parsed. A read failure leaves animTable
            // partly built.
            evict(50332183);
        } catch (IOException e1) {
        }
        System.gc();
        buildBackdrop();
        borderSize = 100;
        Thread.yield();
        loadTables();
        // The anchor point is horizontally centred and 5 pixels above the bottom edge.
        centerX = screenWidth >> 1;
        centerY = screenHeight - 5;
    }

    private static int startLevel(byte level, boolean flag) {
        levelFinished = false;
        actionState = 0;
        screenType = 0;
        enterState(1);
        cursorX = 0;
        cursorY = 0;
        sceneTime = 0;
        elapsed = 0;
        byte found = 0;
        byte seen = -1;
        int wanted = flag ? 1 : 0;
        // This finds the level-th entry (counting from zero) whose head[2] equals 1 when flag is
        // set and 0 otherwise. With head[2] values 0, 1, 0 and level 1, it stops with found = 3
        // and loads entry 2. If there are too few matches, the last entry is loaded.
        while (seen != level && found < animTable.length) {
            int[][][] table = animTable;
            byte current = found;
            found++;
            if (table[current][0][2] == wanted) {
                seen++;
            }
        }
        loadLevel((byte)(found - 1), (byte)0);
        setCounts((byte)0, (byte)0);
        resetScores();
        // The game is saved only if actionState is still 0 after the level has been set up.
        if (actionState == 0) {
            saveGame(true);
        }
        return 30;
    }

    private static void resetMenus() {
        // Only stores 0 and 1 are deleted. Stores 2 and 3 are kept.
        for (int i = 0; i < 4; i++) {
            if (i != 2 && i != 3) {
                deleteStore(i);
            }
        }
        loadSettings();
        bestProgress = 0;
        buildMenus();
    }

    private static String buildUrl(String phone) {
        String url;
        if (mrcFlag) {
            url = new StringBuffer().append(serverUrl).append("type=").append("mrc").append("&gid=").append(String.valueOf(gameId)).toString();
        } else {
            url = new StringBuffer().append(serverUrl).append("type=").append("non_mrc").append("&gid=").append(String.valueOf(gameId)).toString();
        }
        if (phone != "") {
            url = new StringBuffer().append(url).append("&phNo=").append(phone).toString();
        }
        // pushType must be non-null here.
        if (!pushType.equals("push")) {
            url = new StringBuffer().append(url).append("&placeHolder=null").toString();
        }
        return url;
    }

    // Requests the url up to three times; the first byte of the reply is '0' for accepted and '1' for rejected.
    private static boolean fetchUrlOk(String url) {
        // Every exit path closes the connection and the stream first. A non-200 status, an unknown
        // first byte or an exception triggers a retry. The third failure returns false.
        HttpConnection connection = null;
        InputStream stream = null;
        int attempts = 0;
        while (true) {
            retryAfterError:
            {
                giveUpAfterError:
                {
                    retry:
                    {
                        connectionFailed:
                        {
                            rejected:
                            {
                                accepted:
                                {
                                    try {
                                        try {
                                            System.out.println(new StringBuffer().append("url call:").append(url).toString());
                                            (connection = (HttpConnection)Connector.open(url)).setRequestMethod("GET");
                                            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                                            connection.setRequestProperty("Content-Type", "application/octet-stream");
                                            connection.setRequestProperty("Connection", "close");
                                            int responseCode;
                                            if ((responseCode = connection.getResponseCode()) != 200) {
                                                System.out.println(new StringBuffer().append("responseCode: ").append(responseCode).toString());
                                                if (++attempts > 2) {
                                                    System.out.println(new StringBuffer().append("failing with connection error:").append(connection.getResponseCode()).toString());
                                                    break connectionFailed;
                                                }
                                                break retry;
                                            }
                                            stream = ((InputConnection)connection).openInputStream();
                                            byte[] header = new byte[6];
                                            // Only the first of the six bytes read is examined.
                                            stream.read(header);
                                            switch (header[0]) {
                                                case 48: {
                                                    int unused = 0;
                                                    break accepted;
                                                }
                                                case 49:
                                                    break rejected;
                                                default:
                                                    if (++attempts > 2) {
                                                        System.out.println(new StringBuffer().append("failing with response error code:").append(header[0]).toString());
                                                        int unused = 0;
                                                        break;
                                                    }
                                                    break retry;
                                            }
                                        } catch (Exception e1) {
                                            System.out.println(new StringBuffer().append("1. failing trycount ").append(attempts).append(" with exception:").toString());
                                            e1.printStackTrace();
                                            if (++attempts > 2) {
                                                break giveUpAfterError;
                                            }
                                            break retryAfterError;
                                        }
                                    } catch (Throwable e1) {
                                        try {
                                            if (connection != null) {
                                                ((Connection)connection).close();
                                            }
                                            if (stream != null) {
                                                stream.close();
                                            }
                                        } catch (Exception e2) {
                                            return false;
                                        }
                                        throw e1;
                                    }
                                    try {
                                        if (connection != null) {
                                            ((Connection)connection).close();
                                        }
                                        if (stream != null) {
                                            stream.close();
                                        }
                                        return false;
                                    } catch (Exception e1) {
                                        return false;
                                    }
                                }
                                try {
                                    if (connection != null) {
                                        ((Connection)connection).close();
                                    }
                                    if (stream != null) {
                                        stream.close();
                                    }
                                    return true;
                                } catch (Exception e1) {
                                    return false;
                                }
                            }
                            int unused = 0;
                            try {
                                if (connection != null) {
                                    ((Connection)connection).close();
                                }
                                if (stream != null) {
                                    stream.close();
                                }
                                return false;
                            } catch (Exception e1) {
                                return false;
                            }
                        }
                        try {
                            if (connection != null) {
                                ((Connection)connection).close();
                            }
                            if (stream != null) {
                                stream.close();
                            }
                            return false;
                        } catch (Exception e1) {
                            return false;
                        }
                    }
                    try {
                        if (connection != null) {
                            ((Connection)connection).close();
                        }
                        if (stream != null) {
                            stream.close();
                        }
                        // The resources are closed and the loop goes round again for the next
                        // attempt.
                        continue;
                    } catch (Exception e1) {
                        return false;
                    }
                }
                try {
                    if (connection != null) {
                        ((Connection)connection).close();
                    }
                    if (stream != null) {
                        stream.close();
                    }
                    return false;
                } catch (Exception e1) {
                    return false;
                }
            }
            try {
                if (connection != null) {
                    ((Connection)connection).close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception e1) {
                return false;
            }
        }
    }

    private static String formatPhoneNumber() {
        // phoneDigits must hold at least 10 digits. For example, 1234567890 becomes "(123) 456 -
        // 7890".
        String result = "(";
        for (int i = 0; i < 3; i++) {
            result = new StringBuffer().append(result).append(phoneDigits[i]).toString();
        }
        String part2 = new StringBuffer().append(result).append(") ").toString();
        for (int i = 3; i < 6; i++) {
            part2 = new StringBuffer().append(part2).append(phoneDigits[i]).toString();
        }
        String part3 = new StringBuffer().append(part2).append(" - ").toString();
        for (int i = 6; i < 10; i++) {
            part3 = new StringBuffer().append(part3).append(phoneDigits[i]).toString();
        }
        return part3;
    }

    private static void readSprites(Object[] target, DataInput input) throws IOException {
        // The counts are signed bytes. A zero or negative count leaves that slot null, but a
        // negative block length or frame count fails when the array is created.
        byte shortCount = input.readByte();
        short[] shorts = null;
        if (shortCount > 0) {
            shorts = new short[shortCount];
            for (int i = 0; i < shortCount; i++) {
                shorts[i] = input.readShort();
            }
        }
        // Only slots 1, 3 and 4 of the target are filled. Slots 0 and 2 are left as they were.
        target[1] = shorts;
        byte blockCount = input.readByte();
        byte[][] blocks = null;
        if (blockCount > 0) {
            blocks = new byte[blockCount][];
            for (int i = 0; i < blockCount; i++) {
                byte length = input.readByte();
                blocks[i] = new byte[length];
                for (int j = 0; j < length; j++) {
                    blocks[i][j] = input.readByte();
                }
            }
        }
        target[3] = blocks;
        byte frameCount;
        Object[][] frames = new Object[frameCount = input.readByte()][];
        for (int i = 0; i < frameCount; i++) {
            Object[] frame = new Object[5];
            frames[i] = frame;
            Object[] frameRef = frame;
            frame[0] = new byte[2];
            DataInput in = input;
            Object[] frameSlots = frameRef;
            byte[] pair;
            (pair = (byte[]) frameRef[0])[0] = in.readByte();
            pair[1] = in.readByte();
            // Flag bits 1, 2 and 4 each add a nested group in slots 1 to 3, and bit 8 adds a keyed
            // list in slot 4. The reads must follow this bit order to match the data.
            byte flags = in.readByte();
            Object unusedSlot = null;
            if ((flags & 1) != 0) {
                Object[] nested;
                readNestedSprites(nested = new Object[2], in);
                frameSlots[1] = nested;
            }
            if ((flags & 2) != 0) {
                Object[] nested;
                readNestedSprites(nested = new Object[2], in);
                frameSlots[2] = nested;
            }
            if ((flags & 4) != 0) {
                Object[] nested;
                readNestedSprites(nested = new Object[2], in);
                frameSlots[3] = nested;
            }
            byte extraCount;
            if ((flags & 8) != 0 && (extraCount = in.readByte()) > 0) {
                Object[][] extras = new Object[extraCount][];
                for (int j = 0; j < extraCount; j++) {
                    Object[] extra = new Object[2];
                    extras[j] = extra;
                    DataInput in2 = in;
                    Object[] extraRef = extra;
                    extra[0] = new Integer(in2.readShort());
                    Object[] nestedExtra;
                    readNestedSprites(nestedExtra = new Object[2], in2);
                    extraRef[1] = nestedExtra;
                }
                frameSlots[4] = extras;
            }
            // Parsing can be long, so other threads get to run after every frame.
            Thread.yield();
        }
        target[4] = frames;
    }

    /**
     * Each row carries its own nested record, so the recursion ends only where the data has both
     * counts at zero.
     */
    private static void readNestedSprites(Object[] target, DataInput input) throws IOException {
        byte countA;
        if ((countA = input.readByte()) > 0) {
            int[] values = new int[countA];
            for (int i = 0; i < countA; i++) {
                values[i] = input.readInt();
            }
            target[0] = values;
        }
        byte countB;
        if ((countB = input.readByte()) > 0) {
            Object[][] rows = new Object[countB][];
            for (int i = 0; i < countB; i++) {
                Object[] row = rows[i] = new Object[2];
                DataInput in = input;
                Object[] rowRef = row;
                int value;
                // A zero value is stored as null rather than as a boxed zero.
                if ((value = in.readInt()) != 0) {
                    rowRef[0] = new Integer(value);
                }
                Object[] nested;
                readNestedSprites(nested = new Object[2], in);
                rowRef[1] = nested;
            }
            target[1] = rows;
        }
    }
}
