import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * All state in this class is static, so every GameCanvas instance, including those placed in cars,
 * reads and writes the same fields. Implementing Runnable lets an instance serve as the body of a
 * Thread.
 */
public final class GameCanvas extends Canvas implements Runnable {

    private static boolean paused = false;

    /**
     * Nine rows of two values each. boardScores also has nine rows.
     */
    private static int[][] cellData = {
            {640, 640}, {640, 640}, {1920, 960},
            {1920, 960}, {2560, 2560}, {1280, 960},
            {1920, 1920}, {1280, 960}, {1920, 1920}
    };

    private static int viewX = 640;
    private static int viewY = 1600;
    private static int viewW = 64;
    private static int viewH = 2;

    static int counter2 = 1;

    private static int cacheSize = 1024;

    private static boolean soundOn = false;

    /**
     * Each row starts with a count N, followed by N pairs and then one final pair, giving 2N + 3
     * values. For example, {2, 180, 280, 300, 720, 540, -280} has two pairs and then 540, -280.
     * Keep that length when editing a row.
     */
    private static int[][] boardScores = {
            {1, 1700, 720, 950, -280}, {1, 1700, 720, 950, -280}, {1, 900, 720, 560, -280},
            {1, 720, 720, 560, -280}, {1, 360, 720, 280, -280}, {2, 180, 280, 300, 720, 540, -280},
            {4, 720, 600, 100, 720, 200, 800, 160, 840, 0, -160}, {0, 1650, 2000},
            {4, 180, 200, 100, 300, 200, 360, 160, 400, 0, -600}
    };

    private static boolean initialized = false;
    private static boolean loading2 = false;

    private static Layer cursorLayer = null;

    private static byte bestProgress = 0;

    private static byte hintType = 0;

    private static int elapsed = 0;
    private static int idleThreshold = 0;

    /**
     * Five slots that stay null until a thread is stored. highScores, labels, buttonHeld,
     * timerRemaining and menuPositions also have five entries.
     */
    public static Thread[] threads = new Thread[5];

    private static boolean repaintPending = true;
    private static boolean active = true;

    private static Image backBufferImage = null;

    private static String message = null;

    public static int score = 0;
    private static boolean demoExpired = false;

    private static char[] charBuffer = new char[10];

    public static String text3 = "1.0";
    public static boolean debugMode3 = false;
    private static boolean hasFeature = false;
    public static boolean ignoreNotify = true;
    private static boolean needsRedraw = true;

    private static int animationTimer = 0;

    /**
     * -1 lies outside every array index range, so it cannot be confused with a real slot. cursor2
     * and cursorY2 start the same way.
     */
    public static int selectedIndex3 = -1;

    public static boolean createPlayerEveryTime = false;

    private static boolean firstRun = true;
    private static int cameraY = 1024;
    private static int fadeTimer = 0;
    /**
     * A byte holds only -128 to 127, so values stored here must stay in that range.
     */
    private static byte lives = 11;
    /**
     * Four null references. No instance is created here.
     */
    private static GameCanvas[] cars = new GameCanvas[4];

    private static int[] digitValues = new int[4];
    private static byte bonusMode = 0;

    /**
     * Seeded from the clock, so the sequence differs on each run and cannot be replayed.
     */
    private static Random random = new Random(System.currentTimeMillis());
    private static int[] highScores = new int[5];
    private static String[] labels = new String[5];
    private static int pendingEvents = 0;

    private static boolean[] buttonHeld = new boolean[5];
    private static int[] timerRemaining = new int[5];
    private static int[] menuPositions = new int[5];

    /**
     * Zero-length array.
     */
    private static final char[] emptyChars = "".toCharArray();

    private static int labelCount = 0;

    private static int levelCount = 3;

    /**
     * Both this buffer and bottomRow hold seven bytes.
     */
    private static byte[] byteBufA = new byte[7];
    private static byte[] bottomRow = new byte[7];

    private static byte encodeMode = 0;
    static Actor keyHandler = new Actor();
    private static Actor altDisplay = new Actor();

    private static String[] labels2 = new String[6];
    private static int currentGroup = -1;
    private static boolean groupDirty = true;
    private static String[] levelNames = null;
    private static char[][] glyphRows = null;
    private static char[][] glyphCols = null;
    private static int[] colorTable = null;

    private static boolean autoRepeat = true;

    private static int[] argBuffer = new int[30];
    private static char[][] centerLines = null;
    private static String[] messageArgs = new String[2];
    /**
     * A byte, so it is limited to -128 to 127, like lives and flashCount.
     */
    private static byte cursor2 = -1;
    private static int bonusMultiplier = 0;
    private static int cursorY2 = -1;
    private static String statusText = null;
    private static String lastError = null;
    private static int dialogY = 0;
    private static Object[] objectArray = null;
    private static Object[] cache2 = null;
    /**
     * Fixed at 128 bytes, so a single copy through it cannot exceed that size.
     */
    private static byte[] copyBuffer = new byte[128];

    private static Hashtable cache = new Hashtable();
    private static int clearCount = 2;

    private static int charSpacing = 2;
    private static boolean dirty = false;
    private static int fallbackScene = 1;
    /**
     * Ten is only the starting capacity. The Vector grows when more items are added.
     */
    private static Vector menuItems = new Vector(10);
    private static int[] packed = new int[10];
    private static int packIndex = 0;

    private static boolean resourcesReady = false;
    private static int bitPos = 0;
    private static boolean hasSave = false;
    private static int bitCount = 0;

    private static short[] registers = new short[1024];
    /**
     * Starts equal to the length of registers, which is one past the last valid slot (0 to 1023).
     */
    private static int registerBase = 1024;

    static int baseSpeed = 25;
    private static int fillColor = 43776;
    private static byte flashCount = -1;

    static {
        int[] masks = {32896, 37008, 41120, 45232, 49344, 53456, 57568, 61680};
    }

    private static int borderSize = 5;
    private static char[][] activeLines = null;
    private static int gradientR = 0;
    private static int gradientG = 0;
    private static int charIndex = 0;
    private static int gradientPhase = 0;
    private static boolean gradientReverse = false;
    private static boolean firstFrame = false;
    private static boolean barDrawn = true;

    private static String[] stringTable = new String[20];
    private static byte[] dataTable = {
            2, 44, 112, 28, -101, 34, -40, -84, -62, -51,
            119, 17, 77, 12, -60, 38, -99, 127, -69, 86,
            -16, 74, 83, -81, 14, 106, 34, -101, 75, -52,
            -2, -49, -26, -66, -127, 89, -37, -37, -110, 110,
            -89, 125, 53, -13, 9, -76, -47, 36, -34, 76,
            -52, -80, 65, 95, -8, 108, 8, -14, -90, 20,
            22, -70, -42, 126, 49, -128, -69, 64, -47, -55,
            -37, 62, 104, -2, 56, -104, 108, -89, -48, 115,
            -79, 65, 119, -44, -91, 96, -106, -83, 97, 108,
            -95, 1, -108, -26, -44, 82, 10, 93, -93, 96,
            -101, -119, 123, 94, 91, 32, 55, 92, 117, 42,
            -30, -11, 53, 46, -112, -93, 59, -37, 98, -57,
            54, 34, -124, 4, 43, -39, -83, -30, 118, -126,
            -60, 112, 66, -67, 42, 109, -13, 5, 121, -61,
            -120, 4, -39, -117, 7, 49, 78, -73, -75, 10,
            -90, -57, 110, -128, -114, -27, -70, -71, -8, -55,
            -111, 110, -27, -7, -85, 94, -97, 121, -54, -60,
            -41, 89, 99, -73, -125, -89, 74, 25, 75, -81,
            -127, 127, -69, -95, -53, -60, 86, -5, -90, 107,
            -3, 126, -26, 82, 39, 68, 49, -40, 105, 115,
            95, 8, 53, -11, -111, 42, -109, -39, -77, 54,
            33, -53, 33, -29, 40, 92, 45, 9, 75, -79,
            15, -9, -87, 99, 110, -33, 64, -41, 63, -99,
            69, -118, 77, 124, -58, -15, 24, 2, -77, 113,
            -67, -109, -5, 126, 23, 107, -95, -104, 89, 121,
            59, 47, -23, 102, 15, 53, 99, 94, 63, 123,
            -114, 58, 123, 13, 125, -103, -107, 42, 112, -126,
            -30, 60, 89, -126, 37, 102, -38, 42, -124, -31,
            -4, -58, -48, -68, 112, 112, -72, 122, -47, -71,
            123, 100, 117, 25, 78, 68, 78, -63, -40, 12,
            -92, 72, -58, -3, -116, -82, 82, 52, -42, 110,
            111, 84, -101, 20, -126, 82, 102, 115, -126, 2,
            -3, -127, -8, -117, 52, -105, 52, 44, -71, 72,
            -119, 16, -101, 30, 26, 61, -69, -117, -13, 19,
            -84, 17, -119, -48, -65, 19, 10, -41, 42, -56,
            60, -23, 93, 114, 16, -55, 39, -37, -89, 17,
            -27, -63, 68, -53, 68, -94, 37, 91, 50, -68,
            -24, 24, -70, -3, 109, -53, -26, -9, -66, -109,
            109, -5, 114, -123, 101, -32, -37, 102, -96, -2,
            75, 52, -71, -46, -29, 80, -128, 115, -29, -83,
            -15, -74, -85, -119, 120, 29, -122, 40, -65, 50,
            8, -119, 13, -125, -48, -105, -116, 106, -75, 65,
            -20, -54, 101, 40, 64, 100, -41, 74, 122, 112,
            81, 70, -118, -57, 94, -82, 102, -72, -48, 112,
            25, -67, 114, -79, 2, 83, 65, -25, 35, 110,
            92, -23, -18, 19, 35, -46, 42, -56, -24, -80,
            3, 88, 64, 61, 49, 7, -105, 76, -34, -1,
            83, -98, 39, -87, -120, 63, -2, 35, -5, 62,
            -16, 125, -21, -89, 113, -97, 31, -128, 118, -54,
            -47, 80, 59, 28, 46, -123, -81, 79, 47, -121,
            1, -26, -32, -31, 21, 93, -103, 46, 75, -116,
            -127, 113, 93, 83, -37, 95, -74, 38, -60
    };

    /**
     * Starts at the first entry of dataTable.
     */
    private static int dataIndex = 0;

    // ASCII bytes of a host name
    private static byte[] hostBytes = {
            102, 111, 114, 117, 109, 46, 103, 97, 109,
            101, 46, 101, 120, 97, 109, 112, 108, 101
    };
}
