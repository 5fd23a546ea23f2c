import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all state below is static, so every GameCanvas instance, including the ones held in the
 * static GameCanvas fields, reads and writes one shared game state. Implementing Runnable lets an
 * instance serve as the body of a Thread such as gameThread or loopThread.
 * <p>
 * The canvas owns the game loop: gameState holds the current state number: values below 100 are
 * boot and menu states, and 100–104 are in-game states. It also hosts an interpreter for encoded
 * instruction words that drives actor state machines, plus drawing helpers for bars, panels and
 * the backdrop.
 */
public final class GameCanvas extends Canvas implements Runnable {
   private Image image;
   // Low 12 bits: width, next 12 bits: height, top 8 bits: load flags.
   // bit (variant + 24) is set once the image for that variant is loaded
   private int sizeAndFlags;
   private static Layer tileLayer;
   private static boolean assetsLoaded = false;
   private static int[] assetIds;
   static int runState;
   private static int currentTurn;
   static int toLane;
   private static int fromLane;
   /**
    * Nine rows of two values each. runArcs also has nine rows.
    */
   private static int[][] runLengths = {
           {640, 640}, {640, 640}, {1920, 960},
           {1920, 960}, {2560, 2560}, {1280, 960},
           {1920, 1920}, {1280, 960}, {1920, 1920}
   };
   private static int minRunScale = 640;
   private static int runScale = 1600;
   private static int runScaleStep = 64;
   private static int runScaleEvery = 2;
   static int ballVariant = 1;
   private static int runPosition;
   private static int runLength = 1024;
   /**
    * Byte fields here hold -128..127. Incrementing one past 127 wraps it to -128, so any counter,
    * index or count kept in a byte must stay below 128.
    */
   private static byte shotCount;
   private static int ballX;
   private static int ballDepth;
   private static int ballHeight;
   private static int arcsPassed;
   private static boolean slowingDown = false;
   private static int slowdownStart;
   static int shotKind;
   /**
    * Each row starts with a count N, followed by N pairs and then one final pair, giving 2N + 3
    * values. For example, {2, 180, 280, 300, 720, 540, -280} has two pairs and then 540, -280.
    * Keep that length when editing a row.
    */
   private static int[][] runArcs = {
           {1, 1700, 720, 950, -280}, {1, 1700, 720, 950, -280}, {1, 900, 720, 560, -280},
           {1, 720, 720, 560, -280}, {1, 360, 720, 280, -280}, {2, 180, 280, 300, 720, 540, -280},
           {4, 720, 600, 100, 720, 200, 800, 160, 840, 0, -160}, {0, 1650, 2000},
           {4, 180, 200, 100, 300, 200, 360, 160, 400, 0, -600}
   };
   private static int arcIndex;
   private static int arcEnd;
   private static int arcStartHeight;
   private static int arcLanding;
   private static GameCanvas ballSprite;
   private static GameCanvas ballFrontSprite;
   private static GameCanvas ballFrontSprite0;
   private static GameCanvas ballFrontSprite2;
   private static GameCanvas ballSprite0;
   private static GameCanvas ballSprite2;
   private static GameCanvas shadowSprite;
   private static Layer nearStrikeLayer;
   private static Layer farStrikeLayer;
   private static Layer[] trailLayers;
   private static int[] trailDepths;
   private static int trailTimer;
   private static int trailIndex;
   private static boolean trailOn = false;
   private static boolean bounceMarks = false;
   private static Layer bounceLayer = null;
   private static int bounceDepth;
   private static int panX;
   private static int panTarget;
   static int centerX;
   static int centerY;
   private static int[][][] levels;
   private static byte stepTotal;
   private static byte bestProgress = 0;
   private static byte screenType;
   private static byte levelIndex;
   private static byte currentStep;
   private static String levelName;
   private static byte completedMask;
   private static byte hintType = 0;
   private static int elapsed = 0;
   private static byte foundLevel;
   private static byte foundStep;
   private static Display2 displayHandle;
   public static Game_SuperPP_1P game;
   private static int idleThreshold = 0;
   /**
    * A Thread can be started only once; starting it a second time throws
    * IllegalThreadStateException, so each new run needs a new Thread object.
    */
   /**
    * Five slots that stay null until a thread is stored. highScores, scoreNames, timerRunning,
    * timerRemaining and timerPeriods also have five entries.
    */
   public static Thread[] threads = new Thread[5];
   /**
    * Both fields are public, so code outside the class can change them. The index is only
    * meaningful while it lies within 0..threads.length-1.
    */
   public static int currentThreadIndex;
   private static boolean repaintPending = true;
   private static boolean suspended = true;
   public static Display display;
   private static int screenHeight;
   private static int screenWidth;
   private static boolean doubleBuffer;
   private static Image backBufferImage = null;
   private static String message = null;
   /**
    * These times are kept as long because a millisecond count held in an int would overflow after
    * 2^31 ms, about 24.8 days.
    */
   private static long startTime;
   private static long lastDelta;
   private static long totalElapsed;
   public static long elapsedTicks;
   public static int score = 0;
   private static Thread gameThread;
   private static Thread loopThread;
   private static boolean demoExpired = false;
   private static String demoUrl;
   private static String upgradeUrl;
   private static String upgradePrompt;
   private static String unavailableText;
   private static String demoMenuText;
   private static String demoInfoText;
   private static String playExpiredText;
   private static String timeExpiredPrompt;
   private static int defaultLevel;
   private static int playsRemaining;
   private static int timeLimit;
   private static int playTime;
   private static int gameLimit;
   private static int rowLimit;
   private static String label2;
   private static String label3;
   private static String baseUrl;
   private static String phoneNumberPrompt;
   private static String phoneNumberError;
   private static String phoneNumberSuccess;
   private static String phoneNumberFail;
   private static char[] charBuffer = new char[10];
   private static boolean mrcFlag;
   private static boolean phoneUpgradeOk;
   public static boolean debugMode;
   private static String defaultData;
   private static String pushType;
   private static String wapUrl;
   public static boolean debugMode2;
   public static String carrierDeviceId;
   public static String lastInput;
   public static String text3 = "1.0";
   public static byte carrierId;
   public static int gameId;
   private static boolean cheatsEnabled;
   public static boolean noVibration = false;
   private static boolean noSettings = false;
   public static boolean ignoreNotify = true;
   private static int variance;
   private static String midletVersion;
   private static boolean needsRedraw = true;
   private static int backgroundColor = 0;
   /**
    * -1 lies outside every array index range, so it cannot be confused with a real slot. gameMode
    * and dialogExit start the same way.
    */
   public static int soundManager = -1;
   public static boolean createPlayerEveryTime = false;
   private static boolean playerServesFirst = true;
   private static int timeScale = 1024;
   private static int timeScaleTimer = 0;
   private static int rallyState;
   private static int rallyTime;
   private static byte playerPoints;
   private static byte opponentPoints;
   /**
    * A byte holds only -128 to 127, so values stored here must stay in that range.
    */
   private static byte pointsToWin = 11;
   private static Layer scoreBoard;
   /**
    * Four null references. No instance is created here.
    */
   private static GameCanvas[] digitSprites = new GameCanvas[4];
   private static int[] digitValues = new int[4];
   private static int pointMessageY;
   private static byte tutorialStep = 0;
   private static String pointMessage;
   private static Font font;
   private static GameCanvas fontImage;
   private static int lineHeight;
   private static int charSpacing;
   private static int charMapLength;
   private static int[] charCodes;
   private static int[] charGlyphs;
   private static short[] glyphSheetX;
   private static short[] glyphSheetY;
   private static byte[] glyphWidth;
   private static byte[] glyphHeight;
   private static byte[] glyphOffsetX;
   private static byte[] glyphOffsetY;
   private static byte[] glyphAdvance;
   private static byte[] kernLeft;
   private static byte[] kernRight;
   /**
    * Seeded from the clock, so the sequence differs on each run and cannot be replayed.
    */
   private static Random random = new Random(System.currentTimeMillis());
   private static int[] highScores = new int[5];
   private static String[] scoreNames = new String[5];
   private static int pendingEvents = 0;
   private static boolean[] timerRunning = new boolean[5];
   private static int[] timerRemaining = new int[5];
   private static int[] timerPeriods = new int[5];
   private static int latchedFlags;
   private static int commandFlags;
   private static int heldFlags;
   private static int keyLeft;
   private static int keyRight;
   private static int backKey;
   private static boolean flipSides;
   private static Command leftCommand;
   private static Command rightCommand;
   private static char[] leftLabel;
   private static char[] rightLabel;
   private static char[] changeLabel;
   private static char[] backLabel;
   private static char[] exitLabel;
   private static char[] okLabel;
   private static GameCanvas softKeyBar;
   private static int leftIndex;
   private static int rightIndex;
   private static int leftCommandType;
   private static int rightCommandType;
   /**
    * Being static final, this reference must be assigned exactly once during class initialization
    * and can never be reassigned afterwards, though the array's characters remain writable.
    */
   /**
    * Zero-length array.
    */
   private static final char[] emptyChars = "".toCharArray();
   private static int softKeyBarHeight = 0;
   private static int gamesInMatch = 3;
   /**
    * Both this buffer and opponentGamePoints hold seven bytes.
    */
   private static byte[] playerGamePoints = new byte[7];
   private static byte[] opponentGamePoints = new byte[7];
   private static byte playerGames;
   private static byte opponentGames;
   private static byte gameIndex = 0;
   private static int phase;
   private static int phaseTime;
   static Actor player = new Actor();
   private static Actor opponent = new Actor();
   private static String[] actorNames = new String[6];
   private static byte playerScript;
   private static byte playerGroup;
   private static int currentGroup = -1;
   private static boolean groupDirty = true;
   private static int opponentScript;
   private static int opponentGroup;
   private static int opponentSet;
   private static String[] introLines = null;
   private static char[][] opponentLines = null;
   private static char[][] playerLines = null;
   private static int[] matchRow = null;
   private static boolean opponentDirty = true;
   private static int[] loadIds = new int[30];
   private static char[][] phaseLines = null;
   private static String[] messageArgs = new String[2];
   private static int currentKeys;
   private static int previousKeys;
   private static int frameDelta;
   private static boolean inMenu;
   /**
    * A byte, so it is limited to -128 to 127, like pointsToWin and flashCount.
    */
   private static byte gameMode = -1;
   private static int loadedWeight;
   private static int stepWeight = 0;
   private static int stepTime;
   private static int dialogExit = -1;
   private static String messageText = null;
   private static String messageTitle = null;
   private static int pendingState = 0;
   static boolean matchLoading;
   private static boolean finished;
   private static Object[] opponentScriptData = null;
   private static int latchedKey;
   private static int releasedKey;
   private static GameCanvas ratingSprite1;
   private static GameCanvas ratingSprite2;
   private static GameCanvas ratingSprite3;
   private static GameCanvas ratingSprite4;
   private static GameCanvas shownRating;
   private static Layer overlayLayer;
   private static int overlayY;
   private static int guideMode;
   private static int guideTime;
   private static boolean doubleSign;
   private static int overlayDuration;
   private static Object[] objectCache;
   private static int lastLength;
   private static boolean loading;
   private static boolean loadPending;
   private static int loadIndex;
   private static boolean loadPaused;
   private static int currentFile;
   private static int streamPos;
   private static int[] entryIds;
   /**
    * Holds count + 1 offsets, so entry i spans entryOffsets[i] up to entryOffsets[i + 1]; the
    * last value is the end of the final entry.
    */
   private static int[] entryOffsets;
   /**
    * A single stream is shared by all readers, and every read advances its position for everyone.
    * Reads from different threads therefore have to be serialized by the callers.
    */
   private static DataInputStream archive;
   private static byte[] lastEntry;
   /**
    * Fixed at 128 bytes, so a single copy through it cannot exceed that size.
    */
   private static byte[] copyBuffer = new byte[128];
   /**
    * Hashtable throws NullPointerException for a null key or a null value, so nothing stored here
    * may be null. Its methods are synchronized, so a loader thread and the game thread can call it
    * without external locking.
    */
   private static Hashtable cache = new Hashtable();
   private static String[] fileNames;
   private static String[] valueNames;
   private static int[] fileIds;
   private static int[] indexMap;
   private static int currentFileIndex;
   private static GameCanvas wonMark;
   private static int resultRows;
   private static boolean resultsScroll;
   private static int firstResult;
   private static int pauseTicks;
   private static int resultColumns = 2;
   private static short[] groupSizes;
   private static byte[][] patches;
   private static short[] slotSprites;
   private static GameCanvas[] slotObjects;
   private static byte[] slotPatches;
   private static short[] objectSlots;
   /**
    * Fields without an access modifier are visible to every class in the same package, so their
    * contents can change outside this class.
    */
   static byte[] objectTransforms;
   private static byte[] objectKinds;
   static int[] lookupKeys;
   private static short[] pieceWidths;
   private static short[] pieceHeights;
   private static byte[] pieceKinds;
   private static short[] partCounts;
   static short[][] glyphTable;
   static short[][] partsB;
   static short[][] partsC;
   static short[][] partsD;
   private static boolean[] loadedGroups;
   private static short[] groupCounts;
   static byte[][] groupTypes;
   static short[][][] groupIds;
   static int[][][] groupKeys;
   private static short[] subCounts;
   private static short[][] subTypes;
   static short[][][] subIds;
   static int[][][] animationDurations;
   private static byte[] frameCounts;
   private static boolean[][] frameLoaded;
   private static int[][][] frameObjects;
   static byte[][] frameFlags;
   private static int gameState = 2;
   private static boolean matchPaused = false;
   private static boolean soundEnabled;
   private static int yesState;
   private static int noState = 1;
   private static String questionText;
   private static int frameIndex;
   private static String promptText;
   private static String urlText;
   /**
    * Vector's methods are synchronized, but iterating over it while another thread adds or removes
    * items still needs a lock held on the Vector.
    */
   /**
    * Ten is only the starting capacity. The Vector grows when more items are added.
    */
   private static Vector menuItems = new Vector(10);
   private static int[] stateStack = new int[10];
   private static int stackSize = 0;
   private static String[] mainMenuItems;
   private static String[] cupMenuItems;
   private static String[] continueMenuItems;
   private static String[] quickMatchItems;
   private static String[] menuLabels4;
   private static String[] trainingItems;
   private static String[] yesNoItems;
   private static String[] pauseMenuItems;
   private static int lineTimer;
   private static int scrollX;
   private static int scrollY;
   private static int scrollRange;
   private static int scrollHeight;
   private static int scrollStep;
   private static int baseX;
   private static int baseY;
   private static GameCanvas logoSprite;
   private static GameCanvas shownLogo;
   private static GameCanvas[] logoFrames;
   private static boolean resourcesReady = false;
   private static GameCanvas[] borderParts;
   private static GameCanvas titleSprite;
   private static int titleHeight = 0;
   private static GameCanvas cursorIcon;
   private static GameCanvas checkSprite;
   private static GameCanvas scrollArrow;
   private static int flashTimer;
   private static int logoFrame;
   private static boolean hasSave = false;
   private static int bitCount = 0;
   /**
    * Global register file. registerBase marks the current 16-slot window and moves down by 16 for
    * each nested op block.
    */
   private static short[] registers = new short[1024];
   /**
    * Starts equal to the length of registers, which is one past the last valid slot (0 to 1023).
    */
   private static int registerBase = 1024;
   private static Layer ball;
   private static Layer powerFullLayer;
   private static GameCanvas powerFrame;
   private static GameCanvas powerBar;
   private static int barHeight;
   private static int barX;
   static int powerSpeed = 25;
   private static int shownPower;
   private static int powerColor = 43776;
   private static byte flashCount = -1;
   private static int boostProgress;
   private static int boostGoal;
   private static GameCanvas netSprite;
   private static GameCanvas netPost;
   private static Layer netLayer;
   private static GameCanvas edgeSprite;
   private static GameCanvas cornerSprite;
   private static GameCanvas bodySprite;
   private static GameCanvas bottomSprite;
   private static int borderSize = 5;
   private static Layer playerPortrait;
   private static Layer opponentPortrait;
   private static boolean introMode;
   private static byte introPhase;
   private static int introTime;
   private static Image introBackdrop;
   private static char[][] activeLines = null;
   private static GameCanvas dialogImage;
   private static int imageTime;
   private static int menuState;
   private static int progressPercent;
   private static boolean scrollable;
   private static char[][] titleLines;
   private static int itemHeight;
   private static int boxLeft;
   private static int boxTop;
   private static int boxWidth;
   private static int boxHeight;
   private static int boxAlign;
   private static int contentWidth;
   private static int contentHeight;
   private static int textAlign;
   private static int visibleCount;
   private static int firstRow;
   private static int contentTop;
   private static int gradientR = 0;
   private static int gradientG = 0;
   private static int gradientB = 0;
   private static int gradientPhase = 0;
   private static boolean gradientReverse = false;
   private static boolean firstFrame = false;
   private static char[][] bodyLines;
   private static String[] shownItems;
   private static char[][] itemChars;
   private static int cursorBlink;
   private static boolean dialogOpen;
   private static int selectedIndex;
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
   private int loadStep = 0;
   private int frameDelay;
   private long durationMs;
   private static long keyOffset;
   private static MIDlet midlet;
   private Image imageBuffer;
   private byte magicByte = 2;
   /**
    * The final modifier fixes only the array reference; its 256 entries stay writable. Any index
    * into it must stay within 0..255, and because Java bytes are signed (-128..127), an entry used
    * as an index needs masking with 0xFF first, e.g. (byte)0xC8 is -56 but masks to 200.
    */
   private final byte[] rc4State = new byte[256];
   private int rc4I;
   private int rc4J;
   private int hashA;
   private int hashB;
   private int hashC;
   private int hashD;
   private int hashE;
   /**
    * As a long this count does not overflow until 2^63; an int would already wrap after 2^31
    * bytes.
    */
   private long byteCount;
   private int bufferLength;
   private byte[] messageBlock;
   private int[] wordBuffer;
   /**
    * Starts at the first entry of dataTable.
    */
   private static int dataIndex = 0;
   // ASCII bytes of a host name
   private static byte[] hostBytes = {
           102, 111, 114, 117, 109, 46, 103, 97, 109,
           101, 46, 101, 120, 97, 109, 112, 108, 101
   };
   /**
    * These values are static but not final, so they are not compile-time constants and any code in
    * the class can change them at run time. When an int field here is compared with a long one,
    * the int is sign-extended first, so a negative int equals only the same negative long.
    */
   private static int hashSeedA = 2041371898;
   private static long hashSeedB = 456141970L;
   private static int expectedHash = 466651347;
   private static long integrityCheck = -598366446L;
   /**
    * restoreFrame and buildBackdrop do nothing unless hashString(stringTable[4]) - keyOffset
    * equals checksumA; resetFlash needs the same of stringTable[16] and checkSumE.
    */
   private static int checksumA = 1610905478;
   // Integrity check values compared against hashed table strings.
   private static long checkSumA = -136150828L;
   private static int checksumA2 = 2080603819;
   private static long integrityCodeA = -1480140048L;
   private static int integrityCodeB = 183730398;
   private static long expectedHash2 = -1053651493L;
   private static int checksumB = 285017570;
   private static long hashSeedC = 19526L;
   private static int checkSumB = -136150828;
   private static long checkSumC = 1319798952L;
   private static int checkSumD = 1788025160;
   private static long hashSeedD = 2080603819L;
   private static int checkSumE = 19526;
   private static long hashSeedE = -133191478L;
   private static int hashSeedF = 2080603819;
   private static long integrityCodeD = -108681091L;
   private static Object[] playerScriptData = null;
   private static int[][] valueTable;
      private static int gamesPlayed;
      private static boolean testLocalisation;
      private static int returnScene;
   static int abstractMethod2;
   private static int timer;
   static int state;
   public static byte invalidData;
   private static GameCanvas[] canvases;
   private static short[] values;
   private static byte[] byteData;
   private static boolean disableCache;
   private static short[] rectCounts;
   static short[][] rectX;
   static short[][] rectY;
   static short[][] rectWidth;
   static short[][] rectHeight;
   private static short[] sequenceCounts;
   static short[][][] frameIds;
   static int[][][] frameOffsets;
   private static short[] animationCounts;
   private static short[][] animationLengths;
   static short[][][] animationFrames;
   private static int nextState;
   private static int tickCounter;
   static int mode;
   private static int pressedKeys;
   private static int releasedKeys;
   private static GameCanvas instance;
   private static Layer layer;
   private static boolean running;
   private static long lastFrameTime;
   private static Thread thread;
   private static boolean[] keyFlags;
   private static Command backCommand;
   static Actor actor;
   private static Layer screenA;
   private static boolean bool1;
      private static Image bufferImage;
      private static int walk_x;
      private static boolean ready;
      public static boolean optionEnabled;
      private static int bonusBarWidth;
      private static int bonusBarHeight;
      private static char[] textChars;

    static {
        int[] masks = {32896, 37008, 41120, 45232, 49344, 53456, 57568, 61680};
    }

    static {
        GameCanvas.integrityCodeA = -1480140048L;
        GameCanvas.integrityCodeB = 183730398;
        GameCanvas.checkSumD = 1788025160;
        GameCanvas.integrityCodeD = -108681091L;
    }

   /**
    * The width comes back exactly as packed, up to 4095; wider values spill into the height field
    * in packSize.
    */
   private int unpackWidth() {
      return this.sizeAndFlags & 4095;
   }

   /**
    * The mask keeps bits 12 to 23, so the result is at most 4095 and the flag byte never leaks in.
    */
   private int unpackHeight() {
      return (this.sizeAndFlags & 16773120) >>> 12;
   }

   private void packSize(int width, int height) {
      // This overwrites the whole word, so any flags set earlier are lost; set flags only after
      // packing the size.
      this.sizeAndFlags = width | height << 12;
   }

   private void setFlag(int flag) {
      // Flags are 0 to 7 and land in bits 24 to 31; flag 7 makes the packed word negative.
      this.sizeAndFlags |= 1 << flag + 24;
   }

   /**
    * This is true once any load flag has been set.
    */
   private boolean hasHighBits() {
      if ((this.sizeAndFlags & -16777216) != 0) {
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
      this.drawSpriteTransformed(graphics, x, y, 20, 0);
   }

   public final void drawSpriteFrame(Graphics graphics, int x, int y, int transform) {
      this.drawSpriteTransformed(graphics, x, y, 20, transform);
   }

   private void drawSpriteAnchored(Graphics graphics, int x, int y, int anchor) {
      this.drawSpriteTransformed(graphics, x, y, anchor, 0);
   }

   /**
    * The fourth argument is used as the anchor and the fifth as the drawRegion transform. A
    * transform of 0 takes the plain drawImage path.
    */
   private void drawSpriteTransformed(Graphics graphics, int x, int y, int anchor, int transform) {
      if (transform != 0) {
         graphics.drawRegion(this.image, 0, 0, this.unpackWidth(), this.unpackHeight(), transform, x, y, anchor);
         return;
      }

      graphics.drawImage(this.image, x, y, anchor);
   }

   private void drawStrip(Graphics graphics, int srcX, int w, int h, int dstX, int dstY) {
      if (checkSumA != hashString(stringTable[5]) - keyOffset) {
         return;
      }

      graphics.drawRegion(this.image, srcX, 0, w, h, 0, dstX, dstY, 20);
   }

   private static void updateLayers(int delta) {
      tileLayer.update(delta);
      overlayLayer.update(delta);
      netLayer.update(delta);
      // A negative animation means the ball is idle.
      if (ball.animation > -1) {
         int before = ball.sequence[0][4];
         ball.update(delta);
         // The frame value not growing after update is taken to mean the animation wrapped; only
         // then does the ball move to its next animation.
         if (before >= ball.sequence[0][4]) {
            if (ball.animation < 24) {
               ball.setAnimation(ball.animation + 1, true);
            } else if (ball.animation == 25) {
               ball.reset();
               if (timeScale == 0) {
                  player.setMode(3);
               }
            } else if (currentTurn == 1 && runLength - runPosition < 700) {
               ball.setAnimation(ball.animation + 1, true);
            }
         }
      }

      if (boostProgress < boostGoal) {
         boostProgress += delta;
         // flashCount drops when the boost completes, and once more when progress first crosses
         // 100.
         if (boostProgress >= boostGoal || boostProgress >= 100 && boostProgress - delta < 100 && flashCount > 0) {
            flashCount--;
         }
      }

      // The displayed meter is kept in 10-bit fixed point. It eases toward the target by powerSpeed
      // per tick, then snaps to it and resets the speed to 25.
      int target = player.meter << 10;
      if (shownPower < target) {
         shownPower += delta * powerSpeed;
         if (shownPower >= target) {
            shownPower = target;
            powerSpeed = 25;
         }
      } else if (shownPower > target) {
         shownPower -= delta * powerSpeed;
         if (shownPower <= target) {
            shownPower = target;
            powerSpeed = 25;
         }
      }

      if (player.meter == 100) {
         powerFullLayer.update(delta);
         return;
      }

      int[][] table;
      int[] row;
      int count = (row = (table = powerFullLayer.sequence)[0])[3];
      int savedHead = row[2];
      // row[2] is zeroed only while the sequence is rebuilt and is put back below.
      row[2] = 0;
      resetSequence(table, count);
      int sum = 0;
      int start = count > 0 ? 0 : row[7] - 1;

      for (int k = 0; k < count * (0 - start); k++) {
         sum += table[1][count * (k - start)];
      }

      advance(table, sum);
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
         tileLayer.setPosition(tileX, 0);
         tileLayer.paint(graphics);
         tileX += 130;
      }

      drawTable(graphics, 2);
      int pos = runPosition;
      if (currentTurn == 1) {
         pos = runLength - runPosition;
      }

      // The ball's depth among the table and the net depends on how far along the run it is.
      if (pos > runLength) {
         paintBall(graphics, (byte)0);
         opponent.paint(graphics);
         drawTable(graphics, 0);
         drawTable(graphics, 1);
      } else if (pos > runLength >> 1) {
         opponent.paint(graphics);
         drawTable(graphics, 0);
         paintBall(graphics, (byte)0);
         drawTable(graphics, 1);
      } else {
         opponent.paint(graphics);
         drawTable(graphics, 0);
         drawTable(graphics, 1);
         paintBall(graphics, (byte)0);
      }

      powerBar.drawSprite(graphics, barX + 1, 7);
      int level;
      // If the shown level is above the meter, the excess is drawn red. If it is below, the
      // pending gain is drawn in the second colour.
      if ((level = shownPower >> 10) > player.meter) {
         drawBar(0, player.meter, powerColor, graphics);
         drawBar(player.meter, level, 16711680, graphics);
      } else {
         if (level < player.meter) {
            drawBar(level, player.meter, 7143168, graphics);
         }

         drawBar(0, level, powerColor, graphics);
      }

      powerFrame.drawSprite(graphics, barX - 2, 2);
      powerFullLayer.paint(graphics);
      nearStrikeLayer.paintAt(0, 0, graphics);
      player.paint(graphics);
      if (guideMode == 1 && shotKind < 6) {
         if (player.marks[5] * runLength / 100 - runPosition >= 50) {
            if (player.marks[4] * runLength / 100 - runPosition <= 50) {
               shownRating = ratingSprite4;
            } else if (player.marks[3] * runLength / 100 - runPosition <= 50) {
               shownRating = ratingSprite3;
            } else if (player.marks[2] * runLength / 100 - runPosition <= 50) {
               shownRating = ratingSprite2;
            } else {
               shownRating = ratingSprite1;
            }
         } else {
            shownRating = null;
            overlayDuration = 0;
         }

         overlayDuration = 800;
      }

      if (shownRating != null) {
         if (overlayDuration > 0) {
            int mid = screenWidth >> 1;
            if (!doubleSign) {
               shownRating.drawSpriteAnchored(graphics, mid, overlayY, 6);
            } else {
               shownRating.drawSpriteAnchored(graphics, mid, overlayY, 6);
               shownRating.drawSpriteAnchored(graphics, mid + ratingSprite3.unpackWidth(), overlayY, 6);
            }
         }
      } else if (!doubleSign) {
         overlayLayer.paint(graphics);
      } else {
         int savedX = overlayLayer.x;
         overlayLayer.paint(graphics);
         overlayLayer.x += ratingSprite3.unpackWidth();
         overlayLayer.paint(graphics);
         overlayLayer.x = savedX;
      }

      paintBall(graphics, (byte)1);
      farStrikeLayer.paintAt(0, 110, graphics);
      ball.paint(graphics);
      // The white full-screen flash lasts one frame because the counter drops right after drawing.
      if (flashCount == 2) {
         graphics.setColor(-1);
         graphics.fillRect(0, 0, screenWidth, screenHeight);
         flashCount--;
      }
   }

   /**
    * Paints the screen of the current state: the logo and loading screens at boot, the court with
    * its HUD, the match intro, scores and results in a match, and over them the open menu or
    * dialog and the soft-key labels.
    */
   static void paintFrame(Graphics screen) {
      synchronized (game) {
         Graphics g = screen;
         if (doubleBuffer && backBufferImage != null) {
            g = backBufferImage.getGraphics();
         }

         resetClip(g);
         fillBackground(g, backgroundColor);
         int mid = screenWidth >> 1;
         if (gameState >= 100 && gameState != 102 && ball != null && player.layer != null && opponent.layer != null) {
            if (screenType == 1 && phase == 0) {
               // The intro: the backdrop drawn four times its size, a run of one colour of a column
               // at a time, the level's band, then the two players with their names and lines.
               int[] column = new int[introBackdrop.getHeight()];
               for (int i = 0; i < introBackdrop.getWidth(); i++) {
                  introBackdrop.getRGB(column, 0, 1, i, 0, 1, column.length);
                  for (int j = 0, run; j < column.length; j += run) {
                     for (run = 1; j + run < column.length && column[j + run] == column[j]; run++) {
                     }

                     g.setColor(column[j]);
                     g.fillRect(i << 2, j << 2, 4, run << 2);
                  }
               }

               int half = screenHeight >> 1;
               g.setColor(16777215);
               drawSlantedBand(g, 0, screenWidth, half - lineHeight, 0, screenWidth - 16, half + lineHeight);
               drawString(g, levelName, mid, half - (lineHeight >> 1), 17);
               if (introPhase > 0) {
                  int width = opponentPortrait.bounds[2] - opponentPortrait.bounds[0];
                  int panel = half - lineHeight - (borderSize << 1);
                  drawBorderPanel(g, borderSize, borderSize, screenWidth - (borderSize << 1), panel);
                  opponentPortrait.setPosition((borderSize << 1) - opponentPortrait.bounds[0], borderSize + panel - borderSize);
                  opponentPortrait.paint(g);
                  drawString(g, actorNames[3], (borderSize << 1) + width + borderSize, borderSize << 1, 20);
                  if (introPhase > 1 && opponentLines != null) {
                     drawTextLines(opponentLines, g, 0, opponentLines[1].length, (borderSize << 1) + width + borderSize, (borderSize << 1) + lineHeight, 20);
                  }

                  int top = half + lineHeight + borderSize;
                  drawBorderPanel(g, borderSize, top, screenWidth - (borderSize << 1), panel);
                  playerPortrait.setPosition(screenWidth - (borderSize << 1) - 27, top + panel - borderSize);
                  playerPortrait.paint(g);
                  drawString(g, actorNames[0], 3 * borderSize, top + borderSize, 20);
                  if (introPhase > 2 && playerLines != null) {
                     drawTextLines(playerLines, g, 0, playerLines[1].length, 3 * borderSize, top + borderSize + lineHeight, 20);
                  }
               }
            } else {
               paintScene(g);
               resetClip(g);
               if (screenType == 0 && levelName != null) {
                  drawBorderPanel(g, 8, centerY - 110 - (lineHeight << 1), screenWidth - 16, lineHeight + 12);
                  drawString(g, levelName, mid, centerY - 104 - (lineHeight << 1), 17);
               }

               if (phase == 5) {
                  scoreBoard.paint(g);
                  if (pointMessage != null) {
                     int width = measureString(pointMessage) + 16;
                     drawBorderPanel(g, mid - (width >> 1), pointMessageY, width, lineHeight + 12);
                     drawString(g, pointMessage, mid, pointMessageY + 6, 17);
                  }
               }

               if ((phase == 4 || phase == 6) && phaseLines != null) {
                  int height = phaseLines[1].length * lineHeight + 16;
                  drawBorderPanel(g, 8, (screenHeight - height) >> 1, screenWidth - 16, height);
                  drawTextLines(phaseLines, g, 0, phaseLines[1].length, mid, (screenHeight - height >> 1) + 8, 1);
               }

               if (phase == 7) {
                  // The results: a row a game with both scores, the games won, and the way on.
                  int height = screenHeight - softKeyBarHeight - 8;
                  drawBorderPanel(g, 4, 4, screenWidth - 8, height);
                  drawString(g, readString(570360337), mid, 12, 17);
                  int x = resultColumns == 3 ? screenWidth / 3 : 16;
                  int y = 16 + lineHeight;
                  drawString(g, actorNames[0], x + (screenWidth - 8 - x) / 3, y, 17);
                  drawString(g, actorNames[3], x + 2 * (screenWidth - 8 - x) / 3, y, 17);
                  resultRows = Math.max(1, (height - 32 - 4 * lineHeight) / lineHeight);
                  resultsScroll = gamesInMatch > resultRows;
                  for (int i = firstResult; i < gamesInMatch && i < firstResult + resultRows; i++) {
                     y += lineHeight;
                     if (resultColumns == 3) {
                        drawString(g, readString(570360408) + " " + (i + 1), 12, y, 20);
                     }

                     if (i < gameIndex) {
                        if (playerGamePoints[i] > opponentGamePoints[i]) {
                           wonMark.drawSpriteAnchored(g, x, y + (lineHeight >> 1), 6);
                        }

                        drawString(g, String.valueOf(playerGamePoints[i]), x + (screenWidth - 8 - x) / 3, y, 17);
                        drawString(g, String.valueOf(opponentGamePoints[i]), x + 2 * (screenWidth - 8 - x) / 3, y, 17);
                     }
                  }

                  y += lineHeight << 1;
                  drawString(g, readString(570360377) + ": " + playerGames + " - " + opponentGames, mid, y, 17);
                  drawString(g, readString(570360354), mid, height - lineHeight, 17);
               }
            }
         } else if (gameState >= 9 && gameState <= 13 && logoSprite != null) {
            // The logo slides in, opens up and stays while the game loads.
            (gameState >= 12 || shownLogo == null ? logoSprite : shownLogo).drawSprite(g, scrollX, scrollY);
         }

         if (titleSprite != null && (gameState == 22 || gameState == 36)) {
            titleSprite.drawSpriteAnchored(g, mid, 0, 17);
         }

         if (dialogOpen) {
            int left = alignOffset(boxLeft, boxWidth, boxAlign & 13);
            int top = alignOffset(boxTop, boxHeight, boxAlign & 50);
            if (menuState >= 4) {
               dialogImage.drawSprite(g, left, top);
            } else {
               drawBorderPanel(g, left, top, boxWidth, boxHeight);
               if (titleLines != null) {
                  drawTextLines(titleLines, g, 0, titleLines[1].length, left + (boxWidth >> 1), top + 8, 1);
               }

               int y = top + contentTop;
               boolean more = false;
               if (menuState == 1) {
                  int rows = Math.min(visibleCount, itemChars.length - firstRow);
                  y += contentHeight - rows * itemHeight >> 1;
                  for (int i = firstRow; i < firstRow + rows; i++) {
                     if (i == selectedIndex) {
                        g.setColor(16777215);
                        g.fillRect(left + 6, y, boxWidth - 12, itemHeight);
                        checkSprite.drawSpriteAnchored(g, left + boxWidth - 8, y + (itemHeight >> 1), 10);
                        if (cursorBlink > 250) {
                           cursorIcon.drawSpriteAnchored(g, left + 8, y + (itemHeight >> 1), 6);
                        }
                     }

                     drawChars(g, itemChars[i], 0, itemChars[i].length, left + (boxWidth >> 1), y + (itemHeight - lineHeight >> 1), 0, 0, screenWidth, screenHeight, 17);
                     y += itemHeight;
                  }

                  more = firstRow + rows < itemChars.length;
               } else if (menuState == 2) {
                  int x = (textAlign & 4) != 0 ? left + 8 : left + (boxWidth >> 1);
                  drawTextLines(bodyLines, g, firstRow, visibleCount, x, (textAlign & 2) != 0 ? y + (contentHeight >> 1) : y + 8, textAlign);
                  more = canScrollDown();
               } else {
                  g.setColor(0);
                  g.drawRect(left + 8, y, boxWidth - 17, contentHeight - 1);
                  g.fillRect(left + 8, y, (boxWidth - 16) * progressPercent / 100, contentHeight);
               }

               if (scrollable) {
                  // The arrows of a list that scrolls, on a strip in the pulsing colour.
                  int strip = top + boxHeight - 14;
                  g.setColor(gradientR << 16 | gradientG << 8 | gradientB);
                  g.fillRect(left + 8, strip, boxWidth - 16, 10);
                  if (firstRow > 0) {
                     scrollArrow.drawSpriteTransformed(g, left + (boxWidth >> 1) - 12, strip + 5, 3, 1);
                  }

                  if (more) {
                     scrollArrow.drawSpriteAnchored(g, left + (boxWidth >> 1) + 12, strip + 5, 3);
                  }
               }
            }
         }

         // The soft-key labels on the soft-key bar, which slides down out of view during play.
         int barTop = screenHeight - softKeyBarHeight;
         if (leftLabel != null && leftLabel != emptyChars) {
            softKeyBar.drawSprite(g, 0, barTop);
            drawChars(g, leftLabel, 0, leftLabel.length, 3, barTop + 2, 0, 0, screenWidth, screenHeight, 20);
         }

         if (rightLabel != null && rightLabel != emptyChars) {
            softKeyBar.drawSpriteAnchored(g, screenWidth, barTop, 24);
            drawChars(g, rightLabel, 0, rightLabel.length, screenWidth - 3, barTop + 2, 0, 0, screenWidth, screenHeight, 24);
         }

         if (g != screen) {
            screen.drawImage(backBufferImage, 0, 0, 20);
         }

         repaintPending = false;
         needsRedraw = false;
         barDrawn = false;
      }
   }

   private static void resetBall() {
      currentTurn = 0;
      fromLane = 2;
      toLane = 2;
      runScale = 1600;
      minRunScale = 640;
      runScaleStep = 64;
      runScaleEvery = 2;
      ballVariant = 1;
      shotKind = 2;
      // runLength scales the run's length by runScale/1024. For example, 1024 at runScale 1600 gives
      // 1600.
      runLength = runLengths[shotKind][0] * runScale >> 10;
      runPosition = runLength;
      shotCount = 0;
      arcIndex = 1;
      arcEnd = runArcs[shotKind][arcIndex + 1];
      arcStartHeight = 90;
      int angle = runArcs[shotKind][arcIndex];
      arcLanding = (angle << 10) / arcEnd * arcStartHeight >> 10;
      arcLanding = arcEnd > 0 ? arcEnd - arcLanding : -(arcEnd + arcLanding);
      ballHeight = 0;
      ballDepth = 0;
      ballX = 0;
      // The slowdown starts at seven eighths of the run, so 1600 gives 1400.
      slowdownStart = runLength - (runLength >> 3);
      slowingDown = false;
      for (byte index = 0; index < 4; index++) {
         trailLayers[index].setFrameGroup(1, 0);
         trailLayers[index].reset();
      }

      nearStrikeLayer.reset();
      farStrikeLayer.reset();
      bounceLayer.reset();
      trailOn = false;
      bounceMarks = false;
      runState = 0;
   }

   public static void launchBall(int lane, int kind, int variant, int ballVariantValue) {
      // Calls are ignored while a run is past state 1.
      if (runState > 1) {
         return;
      }

      runState = 1;
      runPosition = 0;
      arcsPassed = 0;
      fromLane = toLane;
      toLane = lane;
      if (kind == 6 || kind == 7) {
         kind = randomInt(6, 8);
      }

      runLength = runLengths[kind][variant] * runScale >> 10;
      shotKind = kind;
      ballVariant = ballVariantValue;
      bounceMarks = variant == 1;
      trailOn = shotKind <= 1
            && bounceMarks;
      slowdownStart = runLength - (runLength >> 3);
      slowingDown = false;
      // runState becomes shotKind minus 4, so only shot kinds 6 and up take this branch.
      // Shot kind 8 gives state 4, which moves the slowdown half a run earlier and starts it slowed.
      if ((runState = shotKind - 5 + 1) > 1) {
         trailOn = false;
         bounceMarks = false;
         if (runState == 4) {
            slowdownStart -= runLength >> 1;
            slowingDown = true;
         }
      } else {
         runState = 1;
         shotCount++;
         // Every runScaleEvery normal shots, runScale shrinks by runScaleStep until it is no longer
         // above minRunScale. This shortens later runs; for example, 1600 becomes 1536.
         if (runScale > minRunScale && shotCount % runScaleEvery == 0) {
            runScale -= runScaleStep;
         }
      }

      notifyActors(0 + currentTurn);
      ballX = 256 * (fromLane - 2);
      // A turn of 0 or 2 becomes 1; any other turn becomes 0.
      if ((currentTurn = currentTurn != 0 && currentTurn != 2 ? 0 : 1) == 1) {
         ballDepth = depthAt(1024);
         ballHeight = 150;
      } else {
         ballDepth = depthAt(0);
         ballHeight = 90;
      }

      if (shotKind <= 1) {
         ballHeight += 40;
      }

      arcIndex = 1;
      int angle = runArcs[shotKind][arcIndex];
      arcEnd = runArcs[shotKind][arcIndex + 1];
      arcStartHeight = ballHeight;
      ballHeight = scaleValue(ballHeight, ballDepth);
      arcLanding = (angle << 10) / arcEnd * arcStartHeight >> 10;
      arcLanding = arcEnd > 0 ? arcEnd - arcLanding : -(arcEnd + arcLanding);
      if (shotKind > 0) {
         int y = centerY - ballDepth;
         int layerNum = 0;
         Layer layer = nearStrikeLayer;
         if (currentTurn == 1) {
            layerNum = 7;
            layer = farStrikeLayer;
         }

         if (variant == 1) {
            layerNum++;
         }

         layer.setAnimation(layerNum, false);
         layer.setPosition(256 * (fromLane - 2), y - ballHeight);
      }

      trailIndex = 3;
      for (byte index = 0; index < 4; index++) {
         trailLayers[index].reset();
         trailLayers[index].setPosition(ballX, centerY - ballDepth - ballHeight - (ballSprite.unpackHeight() >> 1));
         trailDepths[index] = ballDepth;
      }
   }

   private static void moveBall(int delta) {
      if (runState == 0) {
         return;
      }

      for (byte index = 0; index < 4; index++) {
         trailLayers[index].update(delta);
      }

      bounceLayer.update(delta);
      nearStrikeLayer.update(delta);
      farStrikeLayer.update(delta);
      if (slowingDown) {
         int scale;
         // The slowdown factor is in 1024ths. It is 0 past slowdownStart and at least 150 before
         // it.
         if ((scale = slowdownStart - runPosition) < 0) {
            scale = 0;
         } else if (scale < 150) {
            scale = 150;
         }

         delta = delta * scale >> 10;
      }

      runPosition += delta;
      int startValue = runArcs[shotKind][arcIndex];
      int progress;
      // Progress is runPosition in 1024ths of runLength, so runLength must be nonzero. The row holds a
      // segment count at index 0, then start and end pairs. A segment advances only while segments
      // remain.
      if ((progress = (runPosition << 10) / runLength) > arcEnd && arcEnd > 0 && runArcs[shotKind][0] > arcsPassed) {
         arcIndex += 2;
         arcsPassed++;
         startValue = runArcs[shotKind][arcIndex];
         arcEnd = runArcs[shotKind][arcIndex + 1];
         arcStartHeight = 150;
         if (currentTurn == 0 && arcsPassed == 0 || currentTurn == 1 && arcsPassed > 0) {
            arcStartHeight = 90;
         }

         arcLanding = arcEnd - runArcs[shotKind][arcIndex - 1];
         if (arcsPassed == 0 || arcsPassed == runArcs[shotKind][0]) {
            arcLanding = (startValue << 10) / arcEnd * arcStartHeight >> 10;
            arcLanding = arcEnd > 0 ? arcEnd - arcLanding : -(arcEnd + arcLanding);
         }

         if (arcsPassed > 0) {
            arcStartHeight = 0;
         }

         if (bounceMarks) {
            bounceDepth = ballDepth;
            bounceLayer.setAnimation(6, false);
            bounceLayer.setPosition(ballX, centerY - ballDepth);
         }
      }

      int local = arcIndex > 1 ? progress - runArcs[shotKind][arcIndex - 1] : progress;
      ballHeight = startValue != 0 ? -((local << 10) / startValue * (local - arcLanding) >> 10) + arcStartHeight : 0;
      ballHeight = scaleValue(ballHeight, ballDepth);
      outer:
      switch (runState) {
         case 1:
            // This fires once, on the tick runPosition crosses runLength.
            if (runState != 3 && runPosition >= runLength && runPosition - delta < runLength) {
               notifyActors(2 + currentTurn);
            }
            // falls through to the overshoot check
         case 3: {
            // This fires once at 1.25 times runLength, for example 1250 for 1000, and ends the
            // run.
            if (runPosition >= runLength + (runLength >> 2) && runPosition - delta < runLength + (runLength >> 2)) {
               notifyActors(4);
               runState = 3;
               trailOn = false;
            }
            break;
         }
         case 2:
            // Crossing the halfway point flips the turn and starts the slowdown.
            if (runPosition >= runLength >> 1 && runPosition - delta < runLength >> 1) {
               netLayer.setAnimation(currentTurn == 1 ? 1 : 2, false);
               currentTurn = currentTurn == 1 ? 0 : 1;
               slowingDown = true;
            }

            // Otherwise state 2 also runs the state 4 check, which ends the run once the slowdown
            // has stopped movement.
            if (arcsPassed == 0) {
               break outer;
            }
         case 4:
            if (slowingDown && delta == 0) {
               notifyActors(4);
               runState = 3;
            }
            break;
         default:
            break;
      }

      // ballX moves linearly from 256*(fromLane-2) to 256*(toLane-2) over the run. For example,
      // going from 2 to 4 it is 256 at the halfway point.
      ballX = (ballX = 256 * (fromLane - 2)) + 256 * (toLane - fromLane) * runPosition / runLength;
      // On turn 1 progress is mirrored, so the height curve runs backwards.
      ballDepth = depthAt(((currentTurn == 1 ? runLength - runPosition : runPosition) << 10) / runLength);
      if (trailOn) {
         if ((trailTimer -= delta) <= 0) {
            trailLayers[trailIndex].setAnimation(shotKind == 0 ? 5 : 4, false);
            if (--trailIndex < 0) {
               trailIndex = 3;
            }

            trailTimer = 100;
         }

         // The trail is copied from the tail toward the head so each slot takes its predecessor's
         // old value; slot 0 then gets the newest position.
         for (byte index = 3; 0 < index; index--) {
            trailLayers[index].setPosition(trailLayers[index - 1].x, trailLayers[index - 1].y);
            trailDepths[index] = trailDepths[index - 1];
         }

         trailLayers[0].setPosition(ballX, centerY - ballDepth - ballHeight - (ballSprite.unpackHeight() >> 1));
         trailDepths[0] = ballDepth;
      }

      int drift;
      // panTarget closes the gap to (toLane-2)<<8 in proportion to the distance left. The extra
      // sixteenth keeps the divisor positive, and the clamp stops overshoot.
      if ((drift = (toLane - 2 << 8) - panTarget) != 0 && runPosition < runLength) {
         int distance = runLength - runPosition + (runLength >> 4);
         if (currentTurn == 1 && runPosition < runLength >> 1) {
            distance += (runLength >> 1) - runPosition << 1;
         }

         int step;
         if (Math.abs(step = (drift << 10) / distance * delta >> 10) > Math.abs(drift)) {
            step = drift;
         }

         panX = (panTarget += step) * (302 - (screenWidth - (screenWidth >> 2))) / 302;
      }
   }

   private static void paintBall(Graphics graphics, byte layer) {
      if (runState == 0) {
         return;
      }

      int pos = runPosition;
      if (currentTurn == 1) {
         pos = runLength - runPosition;
      }

      int baseX = adjustedX(scaleValue(ballX, ballDepth), ballDepth) + centerX;
      int screenY = centerY - ballDepth;
      if (layer == 0) {
         if (currentTurn == 1) {
            for (byte j = 0; j < 4; j++) {
               trailLayers[j].paintAt(0, trailDepths[j], graphics);
            }
         }

         // This sprite is only drawn while the mirrored position is within the run.
         if (pos >= 0 && pos <= runLength) {
            shadowSprite.drawSpriteAnchored(graphics, baseX, screenY, 3);
         }

         GameCanvas menu = ballSprite;
         if (ballVariant == 0) {
            menu = ballSprite0;
         }

         if (ballVariant == 2) {
            menu = ballSprite2;
         }

         menu.drawSpriteAnchored(graphics, baseX, screenY - ballHeight, 33);
         if (currentTurn == 0) {
            for (byte index2 = 0; index2 < 4; index2++) {
               trailLayers[index2].paintAt(0, trailDepths[index2], graphics);
            }
         }

         bounceLayer.paintAt(0, bounceDepth, graphics);
      } else if (layer == 1 && (currentTurn != 0 || runLength >= runPosition)) {
         GameCanvas otherMenu = ballFrontSprite;
         if (ballVariant == 0) {
            otherMenu = ballFrontSprite0;
         }

         if (ballVariant == 2) {
            otherMenu = ballFrontSprite2;
         }

         otherMenu.drawSpriteAnchored(graphics, baseX, screenY - ballHeight, 33);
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

   public static void resetPan() {
      panX = (panTarget = toLane - 2 << 8) * (302 - (screenWidth - (screenWidth >> 2))) / 302;
   }

   private static int depthAt(int value) {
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

      return x - scaleValue(panX, y);
   }

   private static void loadLevel(byte level, byte step) {
      levelIndex = level;
      currentStep = step;
      levelName = readString(levels[levelIndex][0][0] + 570360111);
      int[] frame = levels[levelIndex][1 + currentStep];
      // The row is compared by identity, so the per-row values are reread only when a different
      // row is selected.
      if (matchRow != frame) {
         matchRow = frame;
         gamesInMatch = frame[8];
         int opponentPair = matchRow[6] << 1;
         opponentGroup = Actor.pairTable[opponentPair + 1];
         opponentScript = Actor.pairTable[opponentPair];
         opponentSet = matchRow[7];
         pointsToWin = (byte)matchRow[9];
         opponentDirty = true;
      }

      int group = matchRow[5];
      if (currentGroup != group) {
         // A currentGroup of -1 means nothing is loaded yet, so there are no caches to drop.
         if (currentGroup != -1) {
            player.layer = null;
            player.script = null;
            playerScriptData = null;

            for (int k = 0; k < 3; k++) {
               actorNames[k] = null;
            }
         }

         currentGroup = group;
         int playerPair = Actor.groupTable[3 * currentGroup] << 1;
         playerGroup = Actor.pairTable[playerPair + 1];
         playerScript = Actor.pairTable[playerPair];
         groupDirty = true;
      }

      if (levels[levelIndex][0][2] == 1) {
         gameMode = 3;
      }
   }

  
      private static void setScreenType(byte type)
      {

          // tamper check: the hash of a string table entry must match the expected value
          if (integrityCheck != (hashString(stringTable[3]) - keyOffset))
                      return;

          elapsed = 0;
          
          screenType = type;
          switch (type)
          {
               case 2:
               {
                    int softKeys = 3;
                    hintType = 0;
                    String text;
                    String title;

                    if (phase == 8)
                    {
                         title = readString(570360342);
                         text = readString(570360379);
                         softKeys = 3;
                         if (gameMode == 0)
                         {
                              loadMatch(1);

                              // overall progress: steps of all earlier levels plus the finished step
                              int step = currentStep + 1;
                              int progress = 0;
                              // Levels start at index 1, and each level's row 0 is a header, so a
                              // level has length - 1 steps. Lengths 3 and 4 give 2 + 3 = 5;
                              // finishing step 1 of level 3 then gives 5 + 2 = 7.
                              for (int n = 1; n < levelIndex; n++)
                              {
                                   progress += levels[n].length - 1;
                              }
                              byte total;
                              // Only a new best is stored, so replaying earlier steps never lowers
                              // it. A total of 1 marks the first step ever finished.
                              if ((total = (byte)(progress + step)) > bestProgress)
                              {
                                   bestProgress = total;
                                   if (total == 1)
                                   {
                                        hintType = 1;
                                   }
                                   saveSettings();
                              }

                              // Steps run from 0 to length - 2. With length 4, finishing step 1
                              // leaves step 2 to load.
                              if (levels[levelIndex].length - 1 > currentStep + 1)
                              {
                                   text = (text + ("\n\n" + readString(570360386)));
                                   loadLevel(levelIndex, (byte)(currentStep + 1));
                                   setGames((byte)0, (byte)0);
                                   resetPoints();
                                   saveGame(false);
                              }
                              else
                              {
                                   title = readString(570360392);
                                   messageArgs[0] = levelName;
                                   text = formatMessage(readString(570360394), messageArgs);
                                   messageArgs[0] = null;

                                   // completedMask is a byte and |= narrows the int, so only level
                                   // indices 0 to 7 keep a bit. Settings are written only when the
                                   // bit is new.
                                   if ((completedMask & (1 << levelIndex)) == 0)
                                   {
                                        completedMask |= (1 << levelIndex);

                                        saveSettings();
                                   }

                                   if (levels.length > levelIndex + 1)
                                   {
                                        elapsed = 0;
                                        loadLevel((byte)(levelIndex + 1), (byte)0);
                                        setGames((byte)0, (byte)0);
                                        resetPoints();
                                        saveGame(false);
                                        text = (text + ("\n\n" + readString(570360384)));

                                        // Slot 2 of a level's header row is a flag. When it is 1
                                        // and the level is already marked, play moves on one more
                                        // level; otherwise hint 2 is shown.
                                        if (levels[levelIndex][0][2] == 1)
                                        {
                                             if ((completedMask & (1 << levelIndex)) != 0)
                                             {
                                                  gameMode = 0;
                                                  loadLevel((byte)(levelIndex + 1), (byte)0);
                                                  saveGame(false);
                                             }
                                             else
                                             {
                                                  hintType = 2;
                                             }
                                        }
                                   }
                                   else
                                   {
                                        softKeys = 1;
                                        saveGame(true);
                                        // The index ends up past the last level here. The closing
                                        // text is added only when it lands exactly on
                                        // levels.length.
                                        levelIndex++;
                                        if (levels.length == levelIndex)
                                        {
                                             text = (text + ("\n\n" + readString(570360348)));
                                        }
                                   }
                              }
                         }
                         else if (gameMode == 1)
                         {
                              text = (text + ("\n\n" + readString(570360380)));
                         }
                         else if (gameMode == 3)
                         {
                              loadMatch(1);

                              // This path marks the level complete and moves to the next level's
                              // first step without finishing the remaining steps.
                              if ((completedMask & (1 << levelIndex)) == 0)
                              {
                                   completedMask |= (1 << levelIndex);

                                   saveSettings();
                              }
                              elapsed = 0;
                              gameMode = 0;
                              loadLevel((byte)(levelIndex + 1), (byte)0);
                              setGames((byte)0, (byte)0);
                              resetPoints();
                              saveGame(false);
                              text = (readString(570360288) + ("\n\n" + readString(570360384)));
                         }

                         pauseTicks = 0;
                    }
                    else
                    {
                         // Outside phase 8, progress is saved only when gameMode is 0.
                         playerGames = 0;
                         opponentGames = 0;
                         if (gameMode == 0)
                         {
                              saveGame(false);
                         }
                         title = readString(570360344);
                         text = (readString(570360403) + ("\n\n" + readString(570360380)));
                    }

                    setMessage(text, title, softKeys);
                    pendingState = 104;
                    // finished is set only for a normal step completion in phase 8.
                    if (phase == 8 && gameMode == 0)
                    {
                         finished = true;
                         return;
                    }
                    break;
               }
              case 5:
                        if ((completedMask & (1 << levelIndex)) == 0)
                        {
                             completedMask |= (1 << levelIndex);
                          
                             saveSettings();
                             // The early return happens only when the bit is new.
                             return;
                        }
                    break;
               case 7:
                    hintType = 0;
                    setMessage(readString(570360374), readString(570360340), 3);
                    pendingState = 104;
                    break;
              case 8:
                         hintType = 0;
                         setMessage(readString(570360285), readString(570360286), 3);
                         pendingState = 104;
                  
                    return;
               default:
                    break;
          }
    }

      
      private static void locateStage(int index, boolean lock)
      {
           foundLevel = 0;

           byte steps = 0;
           foundStep = (byte)(index % stepTotal);
           // Maps a flat id to a level and a step by subtracting each level's step count from
           // foundStep. With foundStep 3 and levels 1 and 2 holding 2 and 3 steps, this lands on level
           // 2, step 1. A negative id leaves foundLevel at 0, and a stepTotal of 0 throws
           // ArithmeticException.
           while (foundStep >= steps && foundLevel < levels.length - 1)
           {
                foundStep -= steps;

                steps = (byte)(levels[++foundLevel].length - 1);
                
                // With lock set, a flagged level that foundStep passes counts as zero steps.
                // Otherwise foundStep resets and selection moves on to the following level.
                if (lock && levels[foundLevel][0][2] == 1)
                {
                     if (foundStep >= steps)
                     {
                          steps = 0;
                     }
                     else
                     {
                          foundStep = 0;
                          foundLevel++;
                     }
                }
           }
      }

       public static Display2 initScreen() {

        displayHandle = new Display2();
        display = Display.getDisplay(game);
        // variance and doubleBuffer are read before setSize, which uses both. Parsing throws
        // NumberFormatException on a non-numeric value, including a missing game id when that flag
        // is on.
        variance = Integer.parseInt(game.getProperty("Glu-Canvas-Variance", "0"));
        debugMode = parseBoolean(game.getProperty("Glu-Demo-Enabled", null));
        if (debugMode2 = parseBoolean(game.getProperty("Glu-Mrc-Enabled", null)))
        {
            carrierDeviceId = game.getProperty("CarrierDeviceId", null);
           carrierId = Byte.parseByte(game.getProperty("CarrierId", "0"));
          lastInput = game.getProperty("MRC-Server", null);
            gameId = Integer.parseInt(game.getProperty("Glu-Mrc-Game-Id",null));   
        }
        doubleBuffer = parseBoolean(game.getProperty("Glu-Use-Double-Buffer", null));
        setSize(displayHandle.getWidth(), displayHandle.getHeight());
          return displayHandle;
      }

      
      
      private static void loadSettings() {
           boolean loaded = false;

                if (hasStore(0))
                {
                      DataInputStream stream;
                      byte[] data ;

                        try {
                          data = readStore(0, 1);
                              
                         // The field order must match saveSettings: sound flag, completedMask,
                         // bestProgress, then scores.
                         Sound.soundOn = (stream = new DataInputStream(new ByteArrayInputStream(data))).readBoolean();

                         completedMask = stream.readByte();
                         bestProgress = stream.readByte();

                         readScores(stream);
                        
                         loaded = true;
                     }
                     catch(IOException e) {
                          // A record that fails to parse is deleted before the error is raised.
                          deleteStore(0);
                           throw new RuntimeException("Control:  Could not load settings");
                     }
                }
      
                if (!loaded)
                {
                     completedMask = 0;
                     bestProgress = 0;
                     
                     initScores(defaultData);
                }
          
                if (debugMode)
                {
                     if (hasStore(2))
                     {
                          byte[] data = readStore(2, 1);
                          
                          // The first byte is signed, so stored values above 127 come back
                          // negative.
                          playsRemaining = (int)data[0];
                          return;
                     }
                     // Without store 2 the count falls back to defaultLevel.
                     playsRemaining = defaultLevel;
                }
            }

      
            private static void saveSettings()
            {
                 try
                 {
                     DataOutputStream stream;
        
                    final ByteArrayOutputStream raw = new ByteArrayOutputStream(512);

                    // DataOutputStream writes straight through to raw, so raw.size() below counts
                    // every byte written.
                    stream = new DataOutputStream(raw);

                    stream.writeBoolean(Sound.soundOn);

                    stream.writeByte(completedMask);
        
                     stream.writeByte(bestProgress);

                     if (!debugMode)
                    {
                       writeScores(stream);
                   }

                 // pad the record to a fixed size of 512 bytes
                 int padding = (512 - raw.size());
                    
                    // When the content already exceeds 512 bytes, c is negative and nothing is
                    // padded.
                    while(padding-- > 0)
                    {
                         raw.write(0);
                     }

                     raw.close();
        
                     writeStore(0, 1, raw.toByteArray());
                }
                catch (IOException rse) {
                 }
            }

       
      public static void setSize(int width, int height)
      {
           // The stored height always includes variance.
           height += variance;
 
           if (doubleBuffer)
           {
                // The back buffer is only ever replaced by a larger one; shrinking keeps the
                // existing image. Both sizes start at 0, so the first call with a positive size
                // allocates.
                if (height > screenHeight
                          || width > screenWidth)
                {
                     // The old image is released before the new one is allocated, so both need not
                     // fit in memory at once.
                     backBufferImage = null;
                     backBufferImage = Image.createImage(width, height);
                }
           }
           
           screenWidth = width;
           screenHeight = height;
         
      }

	/**
	 * Runs the game loop on the calling thread. Only one thread may run it at a time: loopThread
	 * marks the owner, and the loop lasts while gameThread still equals it.
	 */
	public static void runGameLoop() {
		Thread thread = Thread.currentThread();
		synchronized (displayHandle) {
			// Wait, holding the displayHandle lock, until the previous owner leaves. Give up if
			// this thread has stopped being gameThread in the meantime.
			while (loopThread != null) {
				if (gameThread != thread) {
					return;
				}
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e1) {
				}
			}
			loopThread = thread;
		}
		while (gameThread == loopThread) {
			try {
				long time;
				long delta;
				// Spin until at least 10 ms have passed since the previous frame, so every delta
				// is at least 10.
				do {
					time = getTimeMillis();
				} while ((delta = time - startTime) < 10L);
				startTime = time;
				// A gap longer than idleThreshold ms, such as after the device was suspended,
				// calls pauseGame(false). A threshold of 0 turns this off.
				if (idleThreshold > 0 && delta > idleThreshold) {
					pauseGame(false);
				}
				// Gaps over one second are replaced by the last accepted delta, so a stall does
				// not jump the simulation. lastDelta only ever records deltas of 1000 ms or less.
				if (delta > 1000L) {
					delta = lastDelta;
				} else {
					lastDelta = delta;
				}
				// While suspended is set, the update and the repaint are skipped and the thread only
				// sleeps.
				if (suspended) {
					try {
						Thread.sleep(50L);
					} catch (InterruptedException e1) {
					}
				} else {
					synchronized (game) {
						// Latch the input gathered since the last frame and clear it, so each
						// command is handled in exactly one frame. Input arriving during the
						// update waits for the next frame.
						latchedFlags = commandFlags;
						commandFlags = 0;
						int deltaMs = (int) delta;
						int fireHeld = latchedFlags != 0 ? 1 : 0;
						int prevMenuState = menuState;
						boolean pressed = hasFlags(8388608);
						boolean released = hasFlags(16777216);
						int nextState = 0;
						// The scroll position is reset to its base each frame; only state 9 moves
						// it.
						scrollX = baseX;
						scrollY = baseY;
						if (gameState >= 100) {
							int inPlay = (phase >= 3 && phase <= 5)
									? 1
									: 0;
							// In state 101 during phases 3–5, softKeyBarHeight drops by one every 500
							// ms. The remainder stays in lineTimer so no time is lost. For
							// example, 480 + 40 = 520 leaves 20 and removes one.
							if (gameState == 101 && inPlay != 0
									&& softKeyBarHeight > 0
									&& (lineTimer += deltaMs) > 500) {
								lineTimer -= 500;
								softKeyBarHeight--;
							}
							if (debugMode) {
								// Demo play time only accumulates in state 101, phase 5, and when
								// gameMode is not 3.
								if (timeLimit > 0 && gameState == 101
										&& gameMode != 3 && phase == 5) {
									playTime += deltaMs;
								}
								// The demo expires on exceeding the time limit, or, when a game
								// limit is set, on reaching it or going past level 1. In either
								// case the rest of the frame's state handling is skipped via state
								// 36.
								if (timeLimit > 0 && playTime > timeLimit
										|| gameLimit > 0
												&& (gamesPlayed >= gameLimit
														|| levelIndex > 1)) {
									if (levelIndex > 1) {
										resetProgress();
									}
									demoExpired = true;
									promptText = timeExpiredPrompt;
									nextState = 36;
								}
							}
							if (nextState != 36) {
								frameDelta = deltaMs;
								boolean confirmHeld = hasFlags(2097152);
								// pendingState is a one-shot state request. It is consumed and cleared
								// here, and the per-state switch only runs when no request was
								// pending.
								int pending = pendingState;
								pendingState = 0;
								if (pending == 0) {
									stateSwitch : switch (gameState) {
										// State 100 always continues to the loading state 102.
										case 100 :
											pending = 102;
											break;
										case 101 :
											if (!confirmHeld && !inMenu) {
												currentKeys = latchedFlags;
												previousKeys = heldFlags;
												// Cheat keys put one side at pointsToWin - 1 and zero the
												// other.
												if (cheatsEnabled) {
													if ((currentKeys & 524288) != 0) {
														playerPoints = playerGamePoints[gameIndex] = (byte) (pointsToWin - 1);
														opponentGamePoints[gameIndex] = 0;
														opponentPoints = 0;
													}
													if ((currentKeys & 131072) != 0) {
														playerGamePoints[gameIndex] = 0;
														playerPoints = 0;
														opponentPoints = opponentGamePoints[gameIndex] = (byte) (pointsToWin - 1);
													}
												}
												switch (gameMode) {
													case 0 :
													case 1 :
													case 3 :
													case 4 : {
														int step = deltaMs;
														pending = 0;
														int confirmBit = (currentKeys & 16) != 0 ? 1 : 0;
														int savedCursorY2 = dialogExit;
														switch (screenType) {
															// The first screen lasts 2000 ms; key 16 jumps to
															// the end.
															case 0 :
																elapsed += step;
																if (confirmBit != 0) {
																	elapsed = 2000;
																}
																if (elapsed >= 2000) {
																	screenType = 1;
																}
																break stateSwitch;
															case 1 : {
																if (phase != 8
																		&& phase != 9) {
																	phaseTime += step;
																	int pauseBit = (currentKeys & 16) != 0 ? 1 : 0;
																	switch (phase) {
																		case 0 : {
																			int actionBit = (currentKeys & 16) != 0 ? 1 : 0;
																			introTime += step;
																			switch (introPhase) {
																				case 0 :
																					// Each intro step ends on a timer. Pressing the key
																					// sets introTime to that step's threshold, so
																					// skipping takes the same path.
																					if (actionBit != 0) {
																						introTime = 1500;
																					}
																					if (introTime >= 1500) {
																						setIntroPhase(introMode ? (byte) 1 : (byte) 2);
																					}
																					break;
																				case 1 :
																					if (actionBit != 0) {
																						introTime = 5000;
																					}
																					if (introTime >= 5000) {
																						int lineGap = opponentPortrait.bounds[2] - opponentPortrait.bounds[0];
																						// The first text comes from the first matchRow[0]
																						// lines and the second from the matchRow[1] lines
																						// after them. borderSize << 2 removes four borders
																						// from the width.
																						opponentLines = wrapText(introLines[randomInt(0, matchRow[0])], screenWidth - lineGap - (borderSize << 2));
																						playerLines = wrapText(introLines[matchRow[0] + randomInt(0, matchRow[1])], screenWidth - 54 - (borderSize << 2));
																						setIntroPhase((byte) (introPhase + 1));
																					}
																					break;
																				case 2 :
																				case 3 :
																					if (actionBit != 0) {
																						introTime = 5500;
																					}
																					if (introTime >= 5500) {
																						setIntroPhase((byte) (introPhase + 1));
																					}
																					break;
																				case 4 :
																					if (introTime >= 500) {
																						setIntroPhase((byte) 5);
																					}
																					break;
																				default :
																					break;
																			}
																			if (introPhase == 5) {
																				enterPhase(gameMode >= 3 ? 5 : 4);
																			}
																			break;
																		}
																		case 3 :
																			updateLayers(step);
																			player.move(step);
																			opponent.move(step);
																			// Phase 3 ends after 10 seconds, or earlier when
																			// matchRow[4] is -1.
																			if (phaseTime <= 10000 && matchRow[4] != -1) {
																				break;
																			}
																			enterPhase(5);
																			break;
																		case 4 :
																			updateLayers(step);
																			if ((pauseBit | (phaseTime > 2000 ? 1 : 0)) != 0) {
																				phaseLines = null;
																				// A side has won the match once its win count
																				// exceeds half of gamesInMatch. For example,
																				// gamesInMatch 3 needs 2. Otherwise both score slots
																				// for this round are zeroed and play restarts at
																				// phase 3.
																				if (playerGames > gamesInMatch >> 1) {
																					enterPhase(7);
																				} else if (opponentGames > gamesInMatch >> 1) {
																					enterPhase(7);
																					// Vibration only follows the opponentGames outcome and
																					// is skipped when vibration is turned off.
																					if (!noVibration) {
																						Sound.vibrate(800);
																					}
																				} else {
																					opponentPoints = 0;
																					opponentGamePoints[gameIndex] = 0;
																					playerPoints = 0;
																					playerGamePoints[gameIndex] = 0;
																					enterPhase(3);
																				}
																			}
																			break;
																		case 5 : {
																			if (cheatsEnabled
																					&& (rallyState == 3 || rallyState == 4 || rallyState == 5)
																					&& (currentKeys & 1048576) != 0) {
																				player.meter = 100;
																			}
																			rallyTime += step;
																			updateLayers(step);
																			// timeScaleTimer counts down in ms. The frame it reaches
																			// zero restores timeScale to 1024, which is full speed
																			// in the scaled update below.
																			if (timeScaleTimer > 0 && (timeScaleTimer -= step) <= 0) {
																				timeScale = 1024;
																			}
																			switch (rallyState) {
																				case 0 :
																				case 2 :
																					scoreBoard.update(step);
																					player.move(step);
																					opponent.move(step);
																					moveBall(step);
																					// After 2000 ms the round's sprites and spawner are
																					// cleared, unused digit slots are reset to -1, and
																					// the counters are committed before the result is
																					// evaluated.
																					if (rallyTime > 2000) {
																						pointMessage = null;
																						digitSprites[3] = null;
																						digitSprites[2] = null;
																						digitSprites[1] = null;
																						digitSprites[0] = null;
																						scoreBoard.reset();
																						for (int slot = 0; slot < 4; slot++) {
																							if (digitValues[slot] != -1) {
																								digitValues[slot] = -1;
																							}
																						}
																						playerGamePoints[gameIndex] = playerPoints;
																						opponentGamePoints[gameIndex] = opponentPoints;
																						setRallyState(evaluateResult());
																					}
																					break;
																				case 5 : {
																					// Only one direction is latched. When several are
																					// held, the last test wins: 128 over 16 over 256.
																					int flags = 0;
																					if ((currentKeys & 256) != 0) {
																						flags = 256;
																					}
																					if ((currentKeys & 16) != 0) {
																						flags = 16;
																					}
																					if ((currentKeys & 128) != 0) {
																						flags = 128;
																					}
																					// All conditions must hold before fire(262) is
																					// tried. Because of short-circuit evaluation,
																					// fire(262) is only called when everything else
																					// allows it, and its result gates the effect.
																					if ((currentKeys & 512) != 0 && runState == 1
																							&& (gameMode < 3 || tutorialStep == 5)
																							&& (currentTurn == 0 || runPosition < runLength + (runLength >> 3))
																							&& player.meter >= 100 && player.fire(262)) {
																						ball.setAnimation(23, true);
																						if (currentTurn == 1) {
																							// On turn 1, timeScale becomes (runLength - runPosition) *
																							// 1024 / 1300. Values under 100 are snapped to 0 and
																							// values over 1024 are capped. For example, a
																							// distance of 650 gives 512 (half speed), and a
																							// distance of 100 gives 78, which snaps to 0.
																							if ((timeScale = ((timeScale = runLength - runPosition) << 10) / 1300) < 100) {
																								timeScale = 0;
																							}
																							if (timeScale > 1024) {
																								timeScale = 1024;
																							}
																						}
																						Sound.play(184549932);
																					}
																					if (flags != 0 && latchedKey == 0) {
																						latchedKey = flags;
																						player.fire(259);
																					}
																					// The latched direction ends once its bit is no
																					// longer set in previousKeys. fire(260) is sent and
																					// the bonus counters are reset.
																					if (latchedKey != 0 && (previousKeys & latchedKey) == 0) {
																						player.fire(260);
																						guideTime = 0;
																						guideMode = 0;
																						latchedKey = 0;
																					}
																					// 257 and 258 are one-frame markers. They are set on
																					// the frame key 64 or 32 stops being held and
																					// cleared to -1 on the next frame.
																					if (releasedKey == 257) {
																						releasedKey = -1;
																					}
																					if ((currentKeys & 64) != 0) {
																						player.fire(257);
																					} else if ((previousKeys & 64) != 0) {
																						releasedKey = 257;
																					}
																					if (releasedKey == 258) {
																						releasedKey = -1;
																					}
																					if ((currentKeys & 32) != 0) {
																						player.fire(258);
																					} else if ((previousKeys & 32) != 0) {
																						releasedKey = 258;
																					}
																				}
																				// falls through: the play state also runs the movement update
																				case 1 : {
																					updateOverlay(step);
																					// Movement is scaled by timeScale / 1024. For example,
																					// step 20 with timeScale 512 moves by 10, while
																					// timeScale 1024 moves at full step.
																					int scaled = step * timeScale >> 10;
																					player.move(scaled);
																					opponent.move(scaled);
																					moveBall(scaled);
																					break;
																				}
																				case 3 :
																				case 4 :
																					player.move(step);
																					opponent.move(step);
																					updateOverlay(step);
																					resetPan();
																					if ((currentKeys & 16) != 0) {
																						if (rallyState == 3) {
																							player.fire(261);
																						} else {
																							opponent.fire(261);
																						}
																						setRallyState(5);
																					}
																					break;
																				case 6 :
																					if (gameMode >= 3) {
																						setRallyState(evaluateResult());
																						break;
																					}
																					setRallyState(0);
																					break;
																				case 7 :
																					player.move(step);
																					opponent.move(step);
																					if (rallyTime > 6000) {
																						// After 6000 ms, left wins (state 8) once it leads
																						// by 2 or reaches 50, and right wins (state 9)
																						// likewise. Otherwise play continues. For example,
																						// 11–9 gives 8, and 10–9 keeps going.
																						if (playerPoints <= opponentPoints + 1 && playerPoints < 50) {
																							if (opponentPoints <= playerPoints + 1 && opponentPoints < 50) {
																								break;
																							}
																							setRallyState(9);
																						} else {
																							setRallyState(8);
																						}
																					}
																					break;
																				default :
																					break;
																			}
																			int code = 6;
																			if (rallyState == 8) {
																				pauseTicks++;
																				// gameIndex moves to the next slot of playerGamePoints and
																				// opponentGamePoints for the next round.
																				gameIndex++;
																				// The win counter is incremented before the test.
																				// Once twice the wins exceeds gamesInMatch, the match
																				// is over (code 7). With gamesInMatch 3, the second
																				// win gives 4 > 3. Otherwise new names are wrapped
																				// and, when gameMode is 0, the game is saved.
																				if (++playerGames << 1 > gamesInMatch) {
																					code = 7;
																				} else {
																					opponentLines = wrapText(introLines[randomInt(0, matchRow[0])], screenWidth - 54 - 20);
																					playerLines = wrapText(introLines[matchRow[0] + randomInt(0, matchRow[1])], screenWidth - 54 - 20);
																					if (gameMode == 0) {
																						saveGame(false);
																					}
																				}
																				// When gameMode >= 3, this outcome always goes to
																				// phase 8, even mid-match.
																				enterPhase(gameMode < 3 ? code : 8);
																			} else if (rallyState == 9) {
																				pauseTicks++;
																				gameIndex++;
																				if (++opponentGames << 1 > gamesInMatch) {
																					code = 7;
																				} else {
																					opponentLines = wrapText(introLines[randomInt(0, matchRow[0])], screenWidth - 54 - 20);
																					playerLines = wrapText(introLines[matchRow[0] + randomInt(0, matchRow[1])], screenWidth - 54 - 20);
																					if (gameMode == 0) {
																						saveGame(false);
																					}
																				}
																				enterPhase(code);
																			}
																			break;
																		}
																		case 6 :
																			updateLayers(step);
																			player.move(step);
																			opponent.move(step);
																			if ((pauseBit | (phaseTime > 2000 ? 1 : 0)) != 0) {
																				phaseLines = null;
																				enterPhase(2);
																			}
																			break;
																		case 7 : {
																			int pressedBits = pauseBit | ((currentKeys & 4194304) != 0 ? 1 : 0);
																			if (resultsScroll) {
																				// While resultsScroll is set, the list scrolls within 0 to
																				// gamesInMatch - resultRows.
																				if ((currentKeys & 256) != 0 && firstResult > 0) {
																					firstResult--;
																				}
																				if ((currentKeys & 128) != 0 && firstResult + resultRows < gamesInMatch) {
																					firstResult++;
																				}
																			}
																			if (pressedBits != 0) {
																				if (playerGames > gamesInMatch >> 1) {
																					enterPhase(8);
																				} else {
																					enterPhase(9);
																				}
																				resultsScroll = false;
																				resultRows = 0;
																				firstResult = 0;
																				wonMark = null;
																				evict(570360337);
																				evict(570360408);
																				evict(570360377);
																				evict(570360354);
																				if (gamesInMatch > 1) {
																					resultColumns = 3;
																				} else {
																					resultColumns = 2;
																				}
																			}
																			break;
																		}
																		default :
																			break;
																	}
																	break stateSwitch;
																}
																// Reached only in phases 8 and 9, when the round is
																// over. Each finished game counts toward the demo
																// game limit.
																if (debugMode && gameLimit > 0) {
																	gamesPlayed++;
																}
																int mode = 2;
																if (gameMode == 4) {
																	mode = 5;
																}
																setScreenType((byte) mode);
																break stateSwitch;
															}
															case 2 :
															case 7 :
																break;
															case 5 :
																pending = 43;
																buildMenus();
																loadMatch(2);
																break stateSwitch;
															case 8 :
																// When the dialog was left with 2097152, mark this
																// level complete, saving settings only the first
																// time the bit is set. Then load the next level,
																// save, and continue as if 4194304 had been chosen.
																if (savedCursorY2 == 2097152) {
																	if ((completedMask & 1 << levelIndex) == 0) {
																		completedMask |= 1 << levelIndex;
																		saveSettings();
																	}
																	gameMode = 0;
																	loadLevel((byte) (levelIndex + 1), (byte) 0);
																	saveGame(false);
																	savedCursorY2 = 4194304;
																}
																break;
															default :
																break stateSwitch;
														}
														if (hintType == 1) {
															setScreenType((byte) 7);
															break;
														}
														if (hintType == 2 && savedCursorY2 == 4194304) {
															setScreenType((byte) 8);
															break;
														}
														// Only 4194304 continues. Any other recorded answer
														// ends the run through state 43.
														if (savedCursorY2 == 4194304) {
															screenType = 1;
															resetPan();
															resetFlash();
															resetOverlay();
															switch (gameMode) {
																case 0 :
																case 3 :
																	// Phase 8 is a won match. It advances while levels
																	// remain, and otherwise ends the run.
																	// Phase 9 restarts with zeroed counts.
																	if (phase == 8) {
																		if (levelIndex < levels.length) {
																			pending = 102;
																			enterPhase(1);
																			elapsed = 0;
																			if (currentStep == 0) {
																				screenType = 0;
																			}
																			break;
																		}
																		loadMatch(2);
																		pending = 43;
																		buildMenus();
																		break;
																	}
																	if (phase == 9) {
																		setGames((byte) 0, (byte) 0);
																		resetPoints();
																	}
																	break;
																case 1 :
																	setGames((byte) 0, (byte) 0);
																	resetPoints();
																	break;
																default :
																	break;
															}
														} else {
															loadMatch(2);
															pending = 43;
															buildMenus();
														}
														enterPhase(1);
														rallyState = 0;
														rallyTime = 0;
														phaseTime = 0;
														elapsed = 0;
														break;
													}
													default :
														break;
												}
												break;
											}
											pushState();
											pending = 32;
											break;
										case 102 :
											if (matchLoading) {
												switch (gameMode) {
													case 0 :
													case 1 :
													case 3 :
													case 4 : {
														// Loading progress. loadedWeight is added to a part
														// that grows over time, reaching stepWeight
														// after stepWeight / 10 * 1024 ms. For example,
														// with multiplier 100 the cap is 10240 ms, and at
														// 5120 ms that part is 50. The total is shown as a
														// percent of 430, and values over 100 are not
														// stored.
														int bonusTotal = loadedWeight;
														if (stepWeight != 0) {
															int cap = stepWeight / 10 << 10;
															if ((stepTime += deltaMs) > cap) {
																stepTime = cap;
															}
															bonusTotal += (stepTime << 10) / cap * stepWeight >> 10;
														}
														int percent;
														if ((percent = bonusTotal * 100 / 430) <= 100) {
															progressPercent = percent;
														}
														break;
													}
													default :
														break;
												}
												needsRedraw = true;
												backgroundColor = 30635;
												break;
											}
											// Once matchLoading is false, loading is over and
											// play resumes in state 101.
											pending = 101;
											break;
										case 103 :
										case 104 :
											if (!inMenu && (!confirmHeld || phase != 5)) {
												currentKeys = latchedFlags;
												previousKeys = heldFlags;
												int flag;
												// flag is 1 when nothing is left to scroll and one
												// of the bits 16 or 32768 (32784) or 4194304 is
												// held. Bit 2097152 also leaves the dialog, with
												// flag 0. dialogExit records which way it was left,
												// and state 101 reads that.
												if ((flag = !canScrollDown() && ((currentKeys & 32784) != 0 || (currentKeys & 4194304) != 0) ? 1 : 0) == 0 && (currentKeys & 2097152) == 0) {
													break;
												}
												dialogExit = flag != 0 ? 4194304 : 2097152;
												messageTitle = null;
												messageText = null;
												if (gameMode >= 3) {
													if (tutorialStep == 6 || tutorialStep == 12) {
														setRallyState(8);
														tutorialStep = 0;
													}
													if (guideMode > 0) {
														resetOverlay();
													}
												}
												pending = 101;
												break;
											}
											pushState();
											pending = 32;
											break;
										default :
											break;
									}
									// States other than 101 and 102 request a full redraw every
									// frame.
									if (gameState != 101
											&& gameState != 102) {
										needsRedraw = true;
										backgroundColor = 30635;
									}
								}
								nextState = pending;
							}
						} else {
							// In state 22 this asks whether to quit, with 39 as the yes outcome.
							// In other states it returns to 22 or pops the stack.
							if (pressed) {
								if (gameState == 22) {
									pushState();
									questionText = readString(570360390);
									yesState = 39;
									nextState = 33;
								} else if (gameState == 35 && !demoExpired) {
									nextState = 22;
								} else if (debugMode && debugMode2
										&& gameState == 51) {
									nextState = 39;
								} else if (stackSize > 0) {
									nextState = 1;
								}
							}
							if (released) {
								String selected = getSelectedItem();
								switch (gameState) {
									case 22 :
										if (selected.equals(readString(570360376))) {
											if (hasSave) {
												if (levels[levelIndex][0][2] == 1) {
													nextState = 44;
												} else {
													nextState = 45;
												}
											} else if ((completedMask & 1) == 0) {
												nextState = 44;
											} else {
												nextState = 46;
											}
										} else if (selected.equals(readString(570360368))) {
											if (debugMode) {
												nextState = 48;
											} else {
												nextState = 42;
											}
										} else if (selected.equals(readString(570360395))) {
											nextState = 53;
										} else if (selected.equals(readString(570360391))) {
											nextState = 24;
										} else if (selected.equals(readString(570360365))) {
											nextState = 27;
										} else if (selected.equals(readString(570360338))) {
											nextState = 28;
										} else if (selected.equals(readString(570360387))) {
											nextState = 29;
										} else if (selected.equals(readString(570360345))) {
											nextState = 37;
										} else if (debugMode && selected.equals(demoMenuText)) {
											returnScene = 1;
											nextState = 35;
										} else {
											questionText = readString(570360390);
											yesState = 39;
											nextState = 33;
										}
										break;
									case 27 :
										if (selectedIndex == 1) {
											nextState = 47;
										}
										break;
									case 32 : {
										int target;
										if (selected.equals(readString(570360381))) {
											target = 100;
										} else if (selected.equals(readString(570360338))) {
											target = 28;
										} else if (selected.equals(readString(570360365))) {
											target = 27;
										} else if (selected.equals(readString(570360375))) {
											questionText = readString(570360341);
											if (debugMode) {
												demoExpired = true;
												promptText = timeExpiredPrompt;
												yesState = 36;
											} else {
												yesState = 43;
											}
											target = 33;
										} else {
											matchPaused = false;
											target = stackSize > 0 ? 1 : 101;
										}
										nextState = target;
										heldFlags = 0;
										break;
									}
									case 45 :
										if (selected.equals(readString(570360346))) {
											nextState = 30;
											screenType = 0;
											if (playerGames + opponentGames > 0) {
												enterPhase(4);
											} else {
												enterPhase(1);
											}
											rallyState = 0;
											rallyTime = 0;
											phaseTime = 0;
											elapsed = 0;
										} else if (selected.equals(readString(570360357))) {
											nextState = 40;
										}
										break;
									default :
										break;
								}
								// Any transition other than staying (0) or popping (1) pushes the
								// current state on the state stack, so popping returns here.
								if (nextState != 0 && nextState != 1) {
									pushState();
								}
								switch (gameState) {
									case 24 :
										nextState = 22;
										break;
									case 27 :
										// Cycles the sound setting from the current flags. When
										// vibration is off, only modes 2 and 0 are used. The menu
										// labels are then rebuilt in place.
										if (selectedIndex == 0) {
											if (!noVibration) {
												if (Sound.soundOn) {
													applySoundMode(1);
												} else if (Sound.vibrationOn) {
													applySoundMode(2);
												} else {
													applySoundMode(0);
												}
											} else if (Sound.soundOn) {
												applySoundMode(2);
											} else {
												applySoundMode(0);
											}
											shownItems = buildMenuItems(!matchPaused);
											for (int index = itemChars.length - 1; index > -1; index--) {
												itemChars[index] = shownItems[index].toCharArray();
											}
										}
										break;
									case 33 :
										// The yes/no answer is also stored in soundEnabled, which
										// states 7 and 8 copy into Sound.soundOn. Going to state
										// 43 also updates the screen.
										if ((nextState = (soundEnabled = readString(570360092).equals(getSelectedItem())) ? yesState : noState) == 43) {
											loadMatch(2);
										}
										break;
									case 34 :
										nextState = 30;
										break;
									case 35 :
										if (demoExpired) {
											nextState = 39;
											demoExpired = false;
										}
										break;
									case 36 :
										returnScene = 39;
										if (debugMode2) {
											pushState();
										}
										nextState = 35;
										break;
									case 40 :
										nextState = 1;
										if (selected.equals(readString(570360092))) {
											nextState = 46;
										}
										break;
									case 41 :
										if (selectedIndex == 0) {
											if (!hasSave) {
												nextState = startLevel((byte) 0,
														true);
												gameMode = 3;
											} else {
												nextState = 30;
												screenType = 0;
												if (playerGames + opponentGames > 0) {
													enterPhase(4);
												} else {
													enterPhase(1);
												}
												rallyState = 0;
												rallyTime = 0;
												phaseTime = 0;
												elapsed = 0;
											}
										} else if (selectedIndex == 1) {
											if (hasSave) {
												if ((completedMask & 1 << levelIndex) == 0) {
													completedMask |= 1
															<< levelIndex;
													saveSettings();
												}
												gameMode = 0;
												loadLevel((byte) (levelIndex + 1), (byte) 0);
												saveGame(false);
												nextState = 45;
											} else {
												nextState = 46;
												completedMask |= 1;
												saveSettings();
											}
										}
										break;
									case 42 :
										locateStage(selectedIndex, true);
										nextState = 30;
										gameMode = 1;
										screenType = 1;
										enterPhase(1);
										rallyState = 0;
										rallyTime = 0;
										phaseTime = 0;
										elapsed = 0;
										loadLevel(foundLevel, foundStep);
										gamesInMatch = 1;
										setGames((byte) 0, (byte) 0);
										resetPoints();
										break;
									case 44 : {
										int confirm = !canScrollDown()
												&& (hasFlags(16)
														|| hasFlags(32768)
														|| hasFlags(4194304))
												? 1
												: 0;
										if (confirm != 0) {
											nextState = 41;
										}
										break;
									}
									case 46 :
										if (debugMode
												&& !getSelectedItem().equals(readString(570360119))) {
											nextState = 48;
										} else {
											nextState = startLevel((byte) selectedIndex,
													false);
										}
										break;
									case 47 :
										nextState = 1;
										if (selected.equals(readString(570360092))) {
											resetProgress();
										}
										break;
									case 49 :
										demoExpired = false;
										if (selected.equals(label3)) {
											mrcFlag = false;
										} else if (selected.equals(label2)) {
											mrcFlag = true;
										}
										if (pushType.equals("push")) {
											message = buildUrl("");
											nextState = 39;
										} else {
											nextState = 50;
										}
										break;
									case 50 :
										// Only a number of exactly 10 characters after trimming is
										// submitted; anything else shows the error state 52.
										if (new String(charBuffer).trim().length() == 10) {
											phoneUpgradeOk = fetchUrlOk(buildUrl(new String(charBuffer)));
											nextState = 51;
										} else {
											pushState();
											nextState = 52;
										}
										break;
									case 53 :
										if (debugMode) {
											nextState = selectedIndex > 0
													? 48
													: startLevel((byte) selectedIndex,
															true);
										} else {
											nextState = startLevel((byte) selectedIndex,
													true);
										}
										gameMode = 4;
										break;
									default :
										break;
								}
							}
							switch (gameState) {
								case 2 :
									gameState = 3;
									break;
								case 3 : {
									loadResources();
									midletVersion = game.getAttribute("MIDlet-Version",
											"0.0.0");
									// Integer.parseInt throws on a malformed attribute. The outer
									// catch then clears gameThread and the loop ends.
									keyLeft = Integer
											.parseInt(game.getAttribute("Glu-Left-Key-Code",
													String.valueOf(-6)));
									keyRight = Integer
											.parseInt(game.getAttribute("Glu-Right-Key-Code",
													String.valueOf(-7)));
									backKey = Integer
											.parseInt(game.getAttribute("Glu-Back-Key-Code",
													String.valueOf(-8)));
									// With reversed soft keys, the two commands swap priorities 1
									// and 2.
									if (flipSides = parseBoolean(game.getAttribute("Glu-Softkey-Reverse",
											null))) {
										leftCommandType = 2;
										rightCommandType = 1;
									} else {
										leftCommandType = 1;
										rightCommandType = 2;
									}
									softKeyBar = new GameCanvas(loadResource(33554722));
									textChars = "OK".toCharArray();
									leftCommand = new Command("+", 1,
											leftCommandType);
									rightCommand = new Command("-", 1,
											rightCommandType);
									if (debugMode) {
										if (pushType == null) {
											pushType = game.getAttribute("Glu-Wap-Type",
													null);
										}
										demoUrl = game.getAttribute("Glu-Demo-URL",
												null);
										game.getAttribute("Glu-Demo-Text", null);
										demoMenuText = game.getAttribute("Glu-Demo-Menu",
												null);
										defaultLevel = Integer
												.parseInt(game.getAttribute("Glu-Demo-Play-Limit",
														"0"));
										timeLimit = Integer
												.parseInt(game.getAttribute("Glu-Demo-Time-Limit",
														"0"));
										// The demo game limit is capped at 3.
										if ((gameLimit = Integer
												.parseInt(game.getAttribute("Glu-Demo-Game-Limit",
														"0"))) > 3) {
											gameLimit = 3;
										}
										String demoInfo;
										// The info text needs three '~' markers. The text before
										// the first marker is kept, then the segment after the
										// first marker when a play limit is set, or the segment
										// after the second marker when it is not, then everything
										// after the last marker. For example, "A~B~C~D" gives
										// "ABD" or "ACD".
										int infoStart = (demoInfo = game.getAttribute("Glu-Demo-Info-Text",
												""))
												.indexOf(126) + 1;
										int indexOf = demoInfo.indexOf(126, infoStart);
										int lastIndexOf = demoInfo
												.lastIndexOf(126);
										demoInfoText = demoInfo.substring(0, infoStart
												- 1);
										if (defaultLevel != 0) {
											demoInfoText = new StringBuffer().append(demoInfoText).append(demoInfo.substring(infoStart,
													indexOf)).toString();
										} else {
											demoInfoText = new StringBuffer().append(demoInfoText).append(demoInfo.substring(indexOf
													+ 1,
													lastIndexOf)).toString();
										}
										demoInfoText = new StringBuffer().append(demoInfoText).append(demoInfo.substring(lastIndexOf
												+ 1)).toString();
										playExpiredText = game.getAttribute("Glu-Demo-Play-Expired-Text",
												null);
										timeExpiredPrompt = game.getAttribute("Glu-Demo-Time-Expired-Prompt-Text",
												null);
										game.getAttribute("Glu-Demo-Time-Expired-URL-Text",
												null);
										upgradePrompt = game.getAttribute("Glu-Demo-Upgrade-Prompt-Text",
												null);
										upgradeUrl = game.getAttribute("Glu-Demo-Upgrade-URL-Text",
												null);
										unavailableText = game.getAttribute("Glu-Demo-Unavailable-Text",
												null);
										if (debugMode2) {
											label2 = game.getAttribute("Glu-Demo-Activation-Purchase-Subscribe",
													null);
											label3 = game.getAttribute("Glu-Demo-Activation-Purchase-Unlimited",
													null);
											baseUrl = game.getAttribute("Glu-Demo-Activation-Purchase-URL",
													null);
											phoneNumberPrompt = game.getAttribute("Glu-Demo-Upgrade-Phone-Number-Text",
													null);
											phoneNumberError = game.getAttribute("Glu-Demo-Upgrade-Phone-Number-Error",
													null);
											phoneNumberSuccess = game.getAttribute("Glu-Demo-Upgrade-Phone-Number-Succeed",
													null);
											phoneNumberFail = game.getAttribute("Glu-Demo-Upgrade-Phone-Number-Fail",
													null);
										}
									}
									ignoreNotify = parseBoolean(game.getAttribute("Glu-Ignore-Notify",
											null));
									pushType = game.getAttribute("Glu-Wap-Type",
											null);
									wapUrl = game.getAttribute("Glu-Wap-URL",
											null);
									noVibration = parseBoolean(game.getAttribute("Glu-No-Vibration",
											null));
									noSettings = parseBoolean(game.getAttribute("Glu-No-Settings",
											null));
									cheatsEnabled = parseBoolean(game.getAttribute("Glu-Cheats-Enable",
											null));
									testLocalisation = parseBoolean(game.getAttribute("Glu-Test-Localisation",
											null));
									idleThreshold = Integer
											.parseInt(game.getAttribute("Glu-Idle-Threshold",
													"0"));
									String selected;
									// The listed sound-manager names map to 0, 1 and 2; any other
									// value, including the default "none", gives -1.
									if ((selected = game.getAttribute("Glu-Sound-Manager",
											"none")).equals("midp20")) {
										soundManager = 0;
									} else if (selected.equals("sprint")) {
										soundManager = 1;
									} else if (selected.equals("samsung")) {
										soundManager = 2;
									} else {
										soundManager = -1;
									}
									createPlayerEveryTime = parseBoolean(game.getAttribute("Glu-Sound-Create-Player-Everytime",
											null));
									selectFile(game.getAttribute("Glu-Locale",
											null));
									setSize(displayHandle.getWidth(),
											displayHandle.getHeight());
									loadSettings();
									menuState = 0;
									dialogOpen = false;
									setBox(screenWidth >> 1, screenHeight >> 1,
											screenWidth - 6, screenHeight, 3);
									font = Font.getDefaultFont();
									lineHeight = font.getHeight();
									font.getBaselinePosition();
									itemHeight = lineHeight;
									nextState = 5;
									break;
								}
								case 5 :
									resetMenuState();
									nextState = 6;
									break;
								case 7 :
								case 8 :
									Sound.soundOn = soundEnabled;
									if (!noVibration && soundEnabled) {
										Sound.vibrationOn = false;
									}
									nextState = 9;
									break;
								case 9 :
									// Each frame adds at most 200 ms, so one long frame cannot
									// skip the slide.
									scrollStep += Math.min(deltaMs, 200);
									if (fireHeld != 0) {
										nextState = 12;
									} else if (scrollStep > 1500) {
										nextState = 10;
									} else {
										// A bounce with period 500 ms. (t % 500 - 250)² / 62500
										// runs from 1 down to 0 and back, so scrollY is
										// scrollHeight at 0 ms and 0 at 250 ms.
										int wobble = scrollStep % 500 - 250;
										scrollY = scrollHeight
												* (wobble * wobble) / 62500;
										// The slide runs from x = screenWidth at 0 ms to
										// screenWidth - scrollRange at 1500 ms. Since scrollRange
										// is (screenWidth + w) / 2, that end point equals baseX.
										// For example, with width 176 and w 100 the end point is
										// 38.
										scrollX = screenWidth
												- scrollRange
												+ scrollRange
												* (1500 - scrollStep) / 1500;
										shownLogo = logoFrames[0];
									}
									break;
								case 10 :
									if (fireHeld != 0) {
										nextState = 12;
									} else {
										// One sprite frame per expiry of timer 1, which state 10
										// sets to 250 ms.
										if (tickTimer(1, deltaMs)) {
											scrollStep++;
										}
										if (scrollStep < logoFrames.length) {
											shownLogo = logoFrames[scrollStep];
										} else {
											nextState = 11;
										}
									}
									break;
								case 11 :
									if (fireHeld != 0
											|| tickTimer(1, deltaMs)) {
										nextState = 12;
									}
									break;
								case 12 :
									// Waits until the thread started in state 12 has finished.
									if (threads[0] == null) {
										nextState = 13;
									}
									break;
								case 13 :
									if (fireHeld == 0
											&& !tickTimer(1, deltaMs)) {
										scrollStep += deltaMs;
									} else {
										logoSprite = null;
										nextState = 14;
									}
									break;
								case 14 :
									// When prevMenuState is 5, state 14 is entered again, which
									// shows the next frame.
									if (prevMenuState == 5) {
										nextState = 14;
									}
									break;
								case 21 :
									nextState = 43;
									break;
								case 30 :
									nextState = 100;
									break;
								case 31 :
									insertScore(0, null);
									saveSettings();
									nextState = 24;
									break;
								case 38 :
									message = urlText;
									nextState = 39;
									break;
								case 43 :
									nextState = 22;
									break;
								case 50 : {
									int digit = 32;
									// Key 512 erases. At position 9 with slot 9 filled, it clears
									// that slot in place; otherwise it steps back first. Position
									// 0 is cleared without moving.
									if (hasFlags(512)) {
										if (bitCount != 9 && bitCount > 0
												|| bitCount == 9
												&& charBuffer[bitCount] == ' ') {
											bitCount--;
										}
										charBuffer[bitCount] = ' ';
									} else {
										if (hasFlags(1048576)) {
											digit = 48;
										} else if (hasFlags(524288)) {
											digit = 49;
										} else if (hasFlags(262144)) {
											digit = 50;
										} else if (hasFlags(131072)) {
											digit = 51;
										} else if (hasFlags(65536)) {
											digit = 52;
										} else if (hasFlags(32768)) {
											digit = 53;
										} else if (hasFlags(16384)) {
											digit = 54;
										} else if (hasFlags(8192)) {
											digit = 55;
										} else if (hasFlags(4096)) {
											digit = 56;
										} else if (hasFlags(2048)) {
											digit = 57;
										}
										// Digit keys write '0'–'9'. The cursor stops at 9, so an
										// extra digit overwrites the last of the 10 slots.
										if (digit != 32) {
											charBuffer[bitCount++] = (char) digit;
											if (bitCount > 9) {
												bitCount = 9;
											}
										}
									}
									layoutWrapped(new StringBuffer().append(phoneNumberPrompt).append("\n\n").append(formatPhoneNumber()).toString(),
											null, 3, (byte) 0);
									break;
								}
								default :
									break;
							}
						}
						// A non-zero nextState commits a transition this frame. Leaving state 27
						// saves settings, and leaving the yes/no dialog 33 clears its text and
						// targets, with noState going back to 1 (pop).
						if (nextState != 0) {
							int targetState = nextState;
							backgroundColor = 30635;
							switch (gameState) {
								case 27 :
									saveSettings();
									break;
								case 33 :
									questionText = null;
									yesState = 0;
									noState = 1;
									break;
								default :
									break;
							}
							int dialogDrawMode = 0;
							int menuIndex = 0;
							switch (targetState) {
								case 1 : {
									int packed1;
									// State 1 pops the state stack. The low 16 bits hold the
									// state and the high 16 bits hold the menu index to restore.
									// For example, 0x00020016 returns to state 22 with item 2
									// selected. Callers only choose 1 when stackSize > 0.
									targetState = (packed1 = stateStack[--stackSize])
											& 65535;
									menuIndex = packed1 >>> 16;
									break;
								}
								// With settings disabled, music is turned off and the sound
								// question is skipped. Otherwise dialog 33 asks it, with 7 and 8
								// as the yes and no outcomes.
								case 6 :
									if (noSettings) {
										Sound.soundOn = false;
										targetState = 9;
									} else {
										yesState = 7;
										noState = 8;
										questionText = readString(570360080);
										setBox(screenWidth >> 1, 8,
												screenWidth - 6,
												screenHeight - 32, 1);
										targetState = 33;
									}
									break;
								case 14 :
									backgroundColor = 30635;
									// Each entry to state 14 shows the next frame in logoFrames.
									// After the last frame, the frames are released and state 21
									// follows.
									if (logoFrame < logoFrames.length) {
										shownLogo = logoFrames[logoFrame];
										logoFrame++;
									} else {
										logoFrames = null;
										logoFrame = 0;
										shownLogo = null;
										targetState = 21;
									}
									break;
								// In the demo, the info screen 34 is shown once before play while
								// plays remain or there is no play limit; 34 returns here, and
								// this test then lets play start. Without remaining plays the
								// expired prompt is shown instead.
								case 30 :
									if (debugMode) {
										if (defaultLevel == 0
												|| playsRemaining > 0) {
											if (gameState != 34) {
												targetState = 34;
											}
										} else {
											promptText = playExpiredText;
											targetState = 36;
										}
									}
									break;
								case 35 :
									if (pushType.equals("push") || debugMode2) {
										urlText = demoUrl;
										questionText = upgradePrompt;
										if (debugMode2) {
											yesState = 49;
										} else {
											yesState = 38;
										}
										noState = returnScene;
										targetState = 33;
									}
									break;
								case 37 :
									if ("push".equals(pushType)) {
										urlText = wapUrl;
										questionText = readString(570360413);
										yesState = 38;
										targetState = 33;
									}
									break;
								default :
									break;
							}
							// States of 100 and above are in-game. Entering one empties the state
							// stack and closes any menu.
							if (targetState >= 100) {
								stackSize = 0;
								gameState = targetState;
								inMenu = false;
								dialogOpen = false;
								switch (targetState) {
									case 101 :
										if (finished) {
											setSoftKeyLabels(0);
										} else if (phase == 7) {
											setSoftKeyLabels(3);
										} else if (2 == screenType
												&& hasFlags(2097152)) {
											setSoftKeyLabels(0);
										} else {
											setSoftKeyLabels(2);
										}
										break;
									case 102 :
										matchLoading = true;
										finished = false;
										loadedWeight = 0;
										dialogOpen = true;
										layoutTitle(readString(570360399),
												screenWidth >> 1,
												screenHeight >> 1,
												screenWidth
														- (screenWidth >> 2),
												screenHeight >> 5, 3);
										startThread(4);
										setSoftKeyLabels(0);
										needsRedraw = true;
										backgroundColor = 30635;
										break;
									case 103 :
										setBox(screenWidth >> 1,
												(screenHeight >> 2)
														+ (screenHeight >> 3),
												screenWidth - 6,
												(screenHeight >> 1)
														+ (screenHeight >> 2),
												3);
										layoutWrapped(messageText, messageTitle,
												3, (byte) 2);
										dialogOpen = true;
										if (gameMode >= 3 && guideMode > 0) {
											overlayY = screenHeight
													- (screenHeight >> 3)
													- ratingSprite3.unpackHeight();
										}
										break;
									case 104 :
										setSoftKeyLabels(screenType != 7
												&& screenType != 2
												&& screenType != 8 ? 1 : 3);
										setBox(screenWidth >> 1,
												(screenHeight >> 1) - 8,
												screenWidth - 6,
												screenHeight - 32, 3);
										layoutWrapped(messageText, messageTitle,
												3, (byte) 2);
										dialogOpen = true;
										break;
									default :
										break;
								}
							} else {
								switch (targetState) {
									case 7 :
									case 8 :
										dialogOpen = false;
										break;
									case 9 : {
										backgroundColor = 0;
										dialogOpen = false;
										int height = logoSprite.unpackHeight();
										(logoFrames = new GameCanvas[3])[0] = new GameCanvas(logoSprite,
												0, 60, height);
										logoFrames[1] = new GameCanvas(logoSprite,
												0, 79, height);
										logoFrames[2] = logoSprite;
										scrollStep = 0;
										// scrollRange and baseX are chosen so the slide in state 9
										// ends centered, and scrollHeight centers the image
										// vertically.
										scrollRange = screenWidth
												+ logoSprite.unpackWidth() >> 1;
										scrollHeight = (screenHeight - height)
												/ 2;
										baseX = (screenWidth - logoSprite.unpackWidth())
												/ 2;
										baseY = scrollHeight;
										Sound.play(184549974);
										break;
									}
									case 10 :
										backgroundColor = 0;
										scrollStep = 0;
										scrollX = baseX;
										scrollY = baseY;
										setTimer(1, 250);
										timerPeriods[1] = 250;
										break;
									case 11 :
										backgroundColor = 0;
										shownLogo = logoSprite;
										setTimer(1, 800);
										break;
									case 12 :
										backgroundColor = 0;
										layoutTitle(readString(570360399),
												screenWidth >> 1,
												baseY + logoSprite.unpackHeight() + 5,
												screenWidth
														- (screenWidth >> 2),
												screenHeight >> 5,
												17);
										flashTimer = 0;
										startThread(0);
										break;
									case 13 :
										backgroundColor = 0;
										scrollStep = 0;
										dialogOpen = false;
										setTimer(1, 1000);
										break;
									case 14 :
										backgroundColor = 30635;
										if (shownLogo != null) {
											GameCanvas nextSprite = shownLogo;
											menuState = 4;
											scrollable = false;
											shownItems = null;
											itemChars = null;
											bodyLines = null;
											titleLines = null;
											dialogImage = nextSprite;
											setBox(screenWidth >> 1, screenHeight >> 1,
													dialogImage.unpackWidth(),
													dialogImage.unpackHeight(), 3);
											imageTime = 3000;
											dialogOpen = true;
										}
										break;
									case 21 : {
										Sound.stop();
										Sound.unload(184549974);
										menuItems.removeAllElements();
										menuItems.addElement(readString(570360346));
										menuItems.addElement(readString(570360357));
										continueMenuItems = vectorToArray(menuItems);
										menuItems.removeAllElements();
										menuItems.addElement(readString(570360417));
										if (!noSettings) {
											menuItems.addElement(readString(570360365));
										}
										menuItems.addElement(readString(570360338));
										menuItems.addElement(readString(570360375));
										pauseMenuItems = vectorToArray(menuItems);
										menuItems.removeAllElements();
										trainingItems = new String[]{readString(570360283),
												readString(570360284)};
										break;
									}
									case 22 :
										matchPaused = false;
										setBox(screenWidth >> 1, titleHeight,
												screenWidth - 6,
												screenHeight - titleHeight,
												17);
										layoutMenu(mainMenuItems,
												readString(570360375));
										urlText = null;
										dialogDrawMode = 9;
										stackSize = 0;
										break;
									case 24 :
										layoutNumberedList(scoreNames, highScores,
												null);
										if (gameState == 31) {
											stackSize = 0;
											dialogDrawMode = 1;
										}
										break;
									case 27 :
										layoutMenu(buildMenuItems(!matchPaused),
												null);
										dialogDrawMode = 4;
										break;
									case 28 :
										layoutWrapped(readString(570360350), null,
												Graphics.HCENTER | Graphics.VCENTER, (byte) 0);
										break;
									case 29 :
										layoutWrapped(new StringBuffer().append(readString(570360383)).append("\n\nv").append(midletVersion).append("\n\nSample Studio\n\n").append(readString(570360400)).append("\n").append(readString(570360410)).append("\n").append(readString(570360360)).append("\n\n$Name: PINGPONG_20080402-1736_J $").toString(),
												null, Graphics.HCENTER | Graphics.VCENTER, (byte) 0);
										break;
									case 30 :
										titleSprite = null;
										if (debugMode && defaultLevel > 0) {
											// Each demo start uses up one play, and the count is kept
											// for the next start.
											playsRemaining--;
											writeStore(2, 1, new byte[]{(byte) playsRemaining});
										}
										menuIndex = selectedIndex;
										stackSize = 0;
										heldFlags = 0;
										break;
									case 32 :
										matchPaused = true;
										setBox(screenWidth >> 1, 8,
												screenWidth - 6,
												screenHeight - 32, 1);
										layoutMenu(pauseMenuItems,
												readString(570360371));
										dialogDrawMode = 1;
										Sound.stop();
										break;
									case 33 :
										layoutMenu(yesNoItems, questionText);
										dialogDrawMode = 1;
										break;
									case 34 : {
										String[] values = {String.valueOf(playsRemaining),
												String.valueOf(timeLimit / 1000)};
										String text = formatMessage(replaceAll(demoInfoText, "|", "\n"),
												values);
										layoutWrapped(text, null, Graphics.HCENTER | Graphics.VCENTER,
												(byte) 0);
										dialogDrawMode = 1;
										break;
									}
									case 35 : {
										String text = replaceAll(upgradeUrl, "|",
												"\n");
										layoutWrapped(formatMessage(text,
												new String[]{demoUrl}), null,
												Graphics.HCENTER | Graphics.VCENTER, (byte) 0);
										if (demoExpired) {
											stackSize = 0;
											dialogDrawMode = 1;
										} else {
											dialogDrawMode = 2;
										}
										break;
									}
									case 36 : {
										if (titleSprite == null) {
											titleSprite = new GameCanvas(loadImageData(33554990));
											evict(33554990);
											titleHeight = titleSprite
													.unpackHeight();
										}
										String text = replaceAll(promptText, "|",
												"\n");
										setBox(screenWidth >> 1,
												titleHeight, screenWidth - 6,
												screenHeight - titleHeight,
												17);
										layoutWrapped(text, null, Graphics.HCENTER | Graphics.VCENTER,
												(byte) 0);
										stackSize = 0;
										dialogDrawMode = 1;
										break;
									}
									case 37 : {
										String text = replaceAll(readString(570360422),
												"|", "\n");
										layoutWrapped(replaceAll(text, "%0s",
												wapUrl), null, Graphics.HCENTER | Graphics.VCENTER,
												(byte) 0);
										break;
									}
									case 38 :
									case 39 :
										dialogOpen = false;
										stackSize = 0;
										break;
									case 40 :
										layoutMenu(yesNoItems, readString(570360378));
										dialogDrawMode = 3;
										break;
									case 41 : {
										// The first two labels are swapped only for this layout
										// and then swapped back, so other dialogs that use
										// yesNoItems see the original order.
										String text = yesNoItems[1];
										yesNoItems[1] = yesNoItems[0];
										yesNoItems[0] = text;
										layoutMenu(yesNoItems, readString(570360421));
										String swap = yesNoItems[1];
										yesNoItems[1] = yesNoItems[0];
										yesNoItems[0] = swap;
										dialogDrawMode = 3;
										break;
									}
									case 42 :
										layoutMenu(quickMatchItems, readString(570360368));
										dialogDrawMode = 3;
										break;
									case 43 :
										titleSprite = new GameCanvas(loadImageData(33554990));
										evict(33554990);
										titleHeight = titleSprite
												.unpackHeight();
										buildMenus();
										break;
									case 44 :
										if (hasSave) {
											layoutWrapped(readString(570360287), null,
													Graphics.HCENTER | Graphics.VCENTER, (byte) 0);
										} else {
											layoutWrapped(readString(570360335), null,
													Graphics.HCENTER | Graphics.VCENTER, (byte) 0);
										}
										dialogDrawMode = 3;
										break;
									case 45 :
										layoutMenu(continueMenuItems, null);
										dialogDrawMode = 3;
										break;
									case 46 :
										layoutMenu(cupMenuItems, null);
										dialogDrawMode = 3;
										break;
									case 47 :
										layoutMenu(yesNoItems,
												readString(570360369));
										dialogDrawMode = 3;
										break;
									case 48 :
										layoutWrapped(unavailableText, null,
												Graphics.HCENTER | Graphics.VCENTER, (byte) 0);
										break;
									case 49 :
										layoutMenu(menuLabels4, demoMenuText);
										dialogDrawMode = 3;
										break;
									case 50 :
										layoutWrapped(new StringBuffer().append(phoneNumberPrompt).append("\n\n").append(formatPhoneNumber()).toString(),
												null, Graphics.HCENTER | Graphics.VCENTER, (byte) 0);
										dialogDrawMode = 3;
										break;
									case 51 : {
										String text = phoneNumberFail;
										if (phoneUpgradeOk) {
											text = phoneNumberSuccess;
										}
										layoutWrapped(text, null, Graphics.HCENTER | Graphics.VCENTER,
												(byte) 0);
										break;
									}
									case 52 :
										layoutWrapped(phoneNumberError, null,
												Graphics.HCENTER | Graphics.VCENTER, (byte) 0);
										dialogDrawMode = 2;
										break;
									case 53 :
										layoutMenu(trainingItems, null);
										dialogDrawMode = 3;
										break;
									default :
										break;
								}
								// A menuIndex of -1 leaves the selection unchanged. A non-empty
								// stack adds bit 2 to the soft-key mode.
								if (menuIndex != -1) {
									selectItem(menuIndex);
								}
								if (stackSize > 0) {
									dialogDrawMode |= 2;
								}
								setSoftKeyLabels(dialogDrawMode);
								barDrawn = true;
								needsRedraw = true;
							}
							menuItems.removeAllElements();
							gameState = targetState;
						}
						updateMenu(deltaMs);
					}
					// State 39 stops the loop. If a message is set it is passed to Sound.launch,
					// with any failure ignored; otherwise the MIDlet is destroyed.
					if (gameState == 39) {
						gameThread = null;
						if (message != null) {
							try {
								Sound.launch(game, message);
							} catch (Exception e1) {
							}
						} else {
							game.notifyDestroyed();
						}
					}
				}
				// Repaint and wait for it to finish, so the frame is drawn before the pause.
				if (!suspended) {
					repaintPending = true;
					displayHandle.repaint();
					displayHandle.serviceRepaints();
				}
				long waitMs = 100L;
				// With score 0 the wait is max(-delta, 5). Since delta is at least 10 this is
				// always 5 ms; otherwise it is 100 ms.
				if (score == 0) {
					waitMs = Math.max(0L - delta, 5L);
				}
				totalElapsed += delta;
				if (waitMs > 0L) {
					try {
						Thread.sleep(waitMs);
					} catch (InterruptedException e1) {
					}
				}
			} catch (Exception e1) {
				// Any exception stops the loop by clearing gameThread.
				gameThread = null;
			}
		}
		// Release the loop so a later thread can claim it.
		loopThread = null;
	}

    protected static void pauseGame(final boolean stop) {
        Sound.stopAll();
        if (!GameCanvas.suspended) {
            if (stop) {
                GameCanvas.gameThread = null;
                GameCanvas.suspended = true;
                GameCanvas.loadPaused = true;
            }
            GameCanvas.inMenu = true;
            GameCanvas.heldFlags = 0;
            GameCanvas.needsRedraw = true;
            GameCanvas.barDrawn = true;
        }
    }

    protected static void startGameThread() {
        GameCanvas.barDrawn = true;
        if (GameCanvas.suspended) {
            GameCanvas.suspended = false;
            GameCanvas.loadPaused = false;
            GameCanvas.startTime = getTimeMillis();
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

    private static void saveGame(final boolean clear) {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(512);
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            if (!clear) {
                dataOutputStream.writeByte(42);
                writeState(dataOutputStream);
            }
            // pad the record to a fixed size of 512 bytes
            int padding = 512 - byteArrayOutputStream.size();
            while (padding-- > 0) {
                byteArrayOutputStream.write(0);
            }
            writeStore(1, 1, byteArrayOutputStream.toByteArray());
            byteArrayOutputStream.close();
        } catch (IOException ex) {
            throw new RuntimeException();
        }
    }

    private static void notifyActors(final int event) {
        // integrity check: do nothing unless the stored code matches the hashed string
        if (GameCanvas.integrityCodeB != hashString(GameCanvas.stringTable[8]) - GameCanvas.keyOffset) {
            return;
        }
        GameCanvas.player.handleEvent(event);
        GameCanvas.opponent.handleEvent(event);
        switch (event) {
            case 4: {
                setRallyState(6);
                break;
            }
        }
    }

    private static void resetPoints() {
        GameCanvas.playerPoints = 0;
        GameCanvas.opponentPoints = 0;
    }

    private static int evaluateResult() {
        if (GameCanvas.gameMode >= 3) {
            return 3;
        }
        boolean evenTurn;
        if (GameCanvas.playerPoints < GameCanvas.pointsToWin && GameCanvas.opponentPoints < GameCanvas.pointsToWin) {
            evenTurn = (((GameCanvas.playerPoints + GameCanvas.opponentPoints) / 2 & 0x1) == 0x0);
        } else {
            if (GameCanvas.playerPoints > GameCanvas.opponentPoints + 1 || GameCanvas.playerPoints >= 50 || GameCanvas.opponentPoints > GameCanvas.playerPoints + 1 || GameCanvas.opponentPoints >= 50) {
                return 7;
            }
            evenTurn = ((GameCanvas.playerPoints + GameCanvas.opponentPoints & 0x1) == 0x0);
        }
        return (GameCanvas.playerServesFirst == evenTurn) ? 3 : 4;
    }

    private static void setRallyState(int state) {
        GameCanvas.rallyTime = 0;
        switch (state) {
            case 0: {
                if (GameCanvas.gameMode < 3) {
                    digitValues[0] = (digitValues[1] = (digitValues[2] = (digitValues[3] = -1)));
                    if (GameCanvas.playerPoints < 10) {
                        digitValues[1] = GameCanvas.playerPoints;
                    }
                    else {
                        digitValues[0] = GameCanvas.playerPoints / 10;
                        digitValues[1] = GameCanvas.playerPoints % 10;
                    }
                    if (GameCanvas.opponentPoints < 10) {
                        digitValues[3] = GameCanvas.opponentPoints;
                    }
                    else {
                        digitValues[2] = GameCanvas.opponentPoints / 10;
                        digitValues[3] = GameCanvas.opponentPoints % 10;
                    }
                    // load one sprite per distinct digit, sharing equal digits
                    for (int i = 0; i < 4; ++i) {
                        if (GameCanvas.digitValues[i] != -1) {
                            for (int j = 0; j < i; ++j) {
                                if (GameCanvas.digitValues[j] == GameCanvas.digitValues[i]) {
                                    GameCanvas.digitSprites[i] = GameCanvas.digitSprites[j];
                                    break;
                                }
                            }
                            if (GameCanvas.digitSprites[i] == null) {
                                GameCanvas.digitSprites[i] = new GameCanvas(loadImageData(33554725 + GameCanvas.digitValues[i]));
                                GameCanvas.pointMessageY = GameCanvas.scoreBoard.y + (GameCanvas.digitSprites[i].unpackHeight() >> 1);
                            }
                        }
                    }
                    GameCanvas.scoreBoard.setAnimation(1, false);
                    GameCanvas.scoreBoard.speed = 16;
                }
                if (GameCanvas.rallyState == 1) {
                    state = 2;
                    break;
                }
                GameCanvas.messageArgs[0] = GameCanvas.actorNames[0];
                if ((GameCanvas.currentTurn == 1 && GameCanvas.shotKind < 7) || (GameCanvas.currentTurn == 0 && GameCanvas.shotKind > 6)) {
                    if (!GameCanvas.noVibration) {
                        Sound.vibrate(250);
                    }
                    GameCanvas.messageArgs[0] = GameCanvas.actorNames[3];
                }
                GameCanvas.pointMessage = formatMessage(readString(570360358), GameCanvas.messageArgs);
                break;
            }
            case 3:
            case 4: {
                resetBall();
                resetOverlay();
                GameCanvas.player.reset();
                GameCanvas.opponent.reset();
                if (state == 3) {
                    GameCanvas.currentTurn = 1;
                    GameCanvas.toLane = 3;
                    GameCanvas.player.mode = 3;
                    GameCanvas.player.direction = -1;
                }
                else {
                    GameCanvas.currentTurn = 0;
                    GameCanvas.toLane = 1;
                    GameCanvas.opponent.mode = 1;
                    GameCanvas.opponent.direction = 1;
                }
                resetPan();
                break;
            }
            case 6: {
                if ((GameCanvas.currentTurn == 1 && GameCanvas.shotKind < 7) || (GameCanvas.currentTurn == 0 && GameCanvas.shotKind > 6)) {
                    if (GameCanvas.gameMode < 3) {
                        ++GameCanvas.opponentPoints;
                    }
                    GameCanvas.player.adjust(-50);
                    notifyActors(7);
                }
                else {
                    if (GameCanvas.gameMode < 3) {
                        ++GameCanvas.playerPoints;
                    }
                    if (GameCanvas.shotKind != 0) {
                        GameCanvas.player.adjust(20);
                    }
                    notifyActors(6);
                }
                if (GameCanvas.ball.animation != -1) {
                    GameCanvas.ball.setAnimation(25, false);
                }
                GameCanvas.timeScale = 1024;
                break;
            }
            case 7: {
                resetBall();
                resetPan();
                if (GameCanvas.playerPoints > GameCanvas.opponentPoints && GameCanvas.playerGames + 1 << 1 > GameCanvas.gamesInMatch) {
                    if (GameCanvas.levels[GameCanvas.levelIndex].length - 1 <= GameCanvas.currentStep + 1) {
                        notifyActors(9);
                    }
                    else {
                        notifyActors(8);
                    }
                    if (GameCanvas.gameMode < 3) {
                        Sound.play(184549915);
                    }
                    break;
                }
                if (GameCanvas.playerPoints < GameCanvas.opponentPoints) {
                    Sound.play(184549923);
                    if (!GameCanvas.noVibration) {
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
        GameCanvas.rallyState = state;
    }

    private static int getGlyph(final char ch) {
        final int[] codes = GameCanvas.charCodes;
        int high = GameCanvas.charMapLength - 1;
        if (high < 0) {
            high = codes.length;
        }
        int low = 0;
        int found;
        // binary search over the sorted character codes
        while (true) {
            if (low > high) {
                found = -1;
                break;
            }
            final int middle = low + high >> 1;
            final int code;
            if ((code = codes[middle]) == ch) {
                found = middle;
                break;
            }
            if (ch < code) {
                high = middle - 1;
                continue;
            }
            if (ch > code) {
                low = middle + 1;
            }
        }
        if (found >= 0) {
            return GameCanvas.charGlyphs[found];
        }
        return 0;
    }

    private static int measureString(final String text) {
        final int length = text.length();
        int width = 0;
        if (GameCanvas.font != null) {
            return GameCanvas.font.substringWidth(text, 0, length);
        }
        if (text != null) {
            for (int i = 0; i < length; ++i) {
                width += measureChar(text.charAt(i));
            }
        }
        return width;
    }

    private static int measureChar(final char ch) {
        if (GameCanvas.font != null) {
            return GameCanvas.font.charWidth(ch);
        }
        if (ch == '\u0001') {
            return 0;
        }
        if (ch == '\u0002') {
            return 1;
        }
        int width = 0;
        int glyph;
        if ((glyph = getGlyph(ch)) > 0) {
            width = GameCanvas.glyphAdvance[glyph - 1] + GameCanvas.charSpacing;
        }
        else if (glyph < 0) {
            width = GameCanvas.kernRight[-1 - glyph];
        }
        return width;
    }

    private static int measureChars(final char[] chars, final int offset, final int length) {
        int width = 0;
        for (int i = offset, end = offset + length; i < end; ++i) {
            width += measureChar(chars[i]);
        }
        return width;
    }

    private static void drawString(final Graphics graphics, final String text, final int x, final int y, final int anchor) {
        drawChars(graphics, text.toCharArray(), 0, text.length(), x, y, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), anchor);
    }

    private static void drawChars(final Graphics graphics, final char[] chars, final int offset, final int length, final int x, final int y, final int clipX, final int clipY, final int clipWidth, final int clipHeight, final int anchor) {
        // integrity check: draw nothing unless the stored code matches the hashed string
        if (GameCanvas.integrityCodeD != hashString(GameCanvas.stringTable[19]) - GameCanvas.keyOffset) {
            return;
        }
        try {
            if (GameCanvas.font != null) {
                graphics.setFont(GameCanvas.font);
                graphics.setColor(0);
                graphics.drawChars(chars, offset, length, x, y, anchor);
                return;
            }
            int penX = x;
            int penY = y;
            if ((anchor & Graphics.HCENTER) != 0x0) {
                penX = x - measureChars(chars, offset, length) / 2;
            }
            if ((anchor & Graphics.RIGHT) != 0x0) {
                penX -= measureChars(chars, offset, length);
            }
            if ((anchor & Graphics.BOTTOM) != 0x0) {
                penY = y - GameCanvas.lineHeight;
            }
            for (int i = offset, end = offset + length; i < end; ++i) {
                if (chars[i] != '\u0001') {
                    if (chars[i] == '\u0002') {
                        ++penX;
                    }
                    else {
                        final int glyph;
                        if ((glyph = getGlyph(chars[i])) > 0) {
                            final int index = glyph - 1;
                            final byte width = GameCanvas.glyphWidth[index];
                            final byte height = GameCanvas.glyphHeight[index];
                            final byte offsetX = GameCanvas.glyphOffsetX[index];
                            final byte offsetY = GameCanvas.glyphOffsetY[index];
                            final byte advance = GameCanvas.glyphAdvance[index];
                            final int left = penX + offsetX;
                            final int top = penY + offsetY;
                            final int visibleLeft = Math.max(left, clipX);
                            final int visibleTop = Math.max(top, clipY);
                            final int visibleRight = (clipWidth < 0) ? (left + width) : Math.min(left + width, clipX + clipWidth);
                            final int visibleWidth = visibleRight - visibleLeft;
                            final int visibleBottom = (clipHeight < 0) ? (top + height) : Math.min(top + height, clipY + clipHeight);
                            // clip to the glyph cell and draw its part of the font sheet
                            if (visibleWidth > 0 && visibleBottom - visibleTop > 0) {
                                graphics.setClip(visibleLeft, visibleTop, visibleWidth, visibleBottom - visibleTop);
                                GameCanvas.fontImage.drawSprite(graphics, penX + offsetX - GameCanvas.glyphSheetX[index], penY + offsetY - GameCanvas.glyphSheetY[index]);
                            }
                            penX += advance + GameCanvas.charSpacing;
                        }
                        else if (glyph < 0) {
                            penX += GameCanvas.kernRight[-1 - glyph];
                        }
                    }
                }
            }
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        } catch (NullPointerException ignored) {
        }
    }

    // Returns the characters, then the start, length and width of each wrapped line.
    private static char[][] wrapText(final String text, final int width) {
        int breakAt = 0;
        int lineWidth = 0;
        int lineStart = 0;
        int i = 0;
        final int length = text.length();
        final StringBuffer starts = new StringBuffer(200);
        final StringBuffer lengths = new StringBuffer(200);
        final StringBuffer widths = new StringBuffer(200);
        final char[] chars = text.toCharArray();
        while (i < length) {
            char c;
            switch (c = chars[i]) {
                case '\n': {
                    starts.append((char)lineStart);
                    lengths.append((char)(i - lineStart));
                    widths.append((char)lineWidth);
                    lineWidth = 0;
                    lineStart = i + 1;
                    breakAt = lineStart;
                    i = lineStart;
                    continue;
                }
                case '\u000b':
                case '\f': {
                    if (lineWidth == 0) {
                        ++i;
                        continue;
                    }
                }
                case ' ': {
                    breakAt = i;
                    break;
                }
            }
            final int widthBefore = lineWidth;
            if ((lineWidth += measureChar(c)) >= width) {
                starts.append((char)lineStart);
                widths.append((char)widthBefore);
                if (lineStart != breakAt) {
                    lengths.append((char)(breakAt - lineStart));
                    if (chars[breakAt] == ' ') {
                        ++breakAt;
                    }
                    lineWidth = measureChars(chars, breakAt, i + 1 - breakAt);
                    lineStart = breakAt;
                }
                else {
                    lengths.append((char)(i - lineStart));
                    lineWidth = measureChar(c);
                    breakAt = i;
                    lineStart = breakAt;
                }
            }
            ++i;
        }
        if (length - lineStart > 0) {
            starts.append((char)lineStart);
            lengths.append((char)(length - lineStart));
            widths.append((char)measureChars(chars, lineStart, length - lineStart));
        }
        return new char[][] { chars, starts.toString().toCharArray(), lengths.toString().toCharArray(), widths.toString().toCharArray() };
    }

    private static byte[] readBytes(final DataInputStream dataInputStream, final int length) throws IOException {
        final byte[] bytes;
        dataInputStream.readFully(bytes = new byte[length]);
        return bytes;
    }

    private static byte[] loadImageData(final int id) {
        if ((id & 0x1F000000) == 0x6000000) {
            final int index = id & 0x7FFF;
            if ((id & 0xFF0000) == 0x0) {
                return loadCombinedResource(GameCanvas.indexMap[index], GameCanvas.indexMap[index + 2]);
            }
        }
        return loadResource(id);
    }

    // Copies the second resource over the first, starting at offset 41.
    private static byte[] loadCombinedResource(final int baseId, final int paletteId) {
        final byte[] base = loadImageData(baseId);
        final byte[] palette;
        if ((palette = loadResource(paletteId)) == null) {
            return base;
        }
        final byte[] combined;
        System.arraycopy(base, 0, combined = new byte[base.length], 0, base.length);
        System.arraycopy(palette, 0, combined, 41, palette.length);
        return combined;
    }

    private static int randomInt(final int from, final int to) {
        if (GameCanvas.integrityCodeA != hashString(GameCanvas.stringTable[7]) - GameCanvas.keyOffset) {
            return 0;
        }
        return from + Math.abs(GameCanvas.random.nextInt()) % (to - from);
    }

    public static void sleep(final long ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException ex) {
        }
    }

    // Quicksort of values[low..high] by the bits selected with mask.
    private static void sortByMask(final int[] values, final int low, final int high, final int mask) {
        int left = low;
        int right = high;
        if (high - low < 1) {
            return;
        }
        final int pivot = values[low] & mask;
        while (right > left) {
            while ((values[left] & mask) <= pivot && left <= high && right > left) {
                ++left;
            }
            while ((values[right] & mask) > pivot && right >= low && right >= left) {
                --right;
            }
            if (right > left) {
                final int swap = values[left];
                values[left] = values[right];
                values[right] = swap;
            }
        }
        final int swap = values[low];
        values[low] = values[right];
        values[right] = swap;
        sortByMask(values, low, right - 1, mask);
        sortByMask(values, right + 1, high, mask);
    }

    private static String getStoreName(final int store) {
        if (GameCanvas.checkSumD != hashString(GameCanvas.stringTable[14]) - GameCanvas.keyOffset) {
            return null;
        }
        return new StringBuffer().append(String.valueOf("pingpong.1p")).append("_").append(String.valueOf(store)).toString();
    }

    private static void deleteStore(final int store) {
        try {
            RecordStore.deleteRecordStore(getStoreName(store));
        }
        catch (Exception ex) {
        }
    }

    public static boolean hasStore(final int store) {
        RecordStore recordStore = null;
        int count = 0;
        try {
            recordStore = RecordStore.openRecordStore(getStoreName(store), false);
            count = recordStore.getNumRecords();
        }
        catch (Exception ex) {}
        closeStore(recordStore);
        return count != 0;
    }

    public static byte[] readStore(final int store, final int recordId) {
        RecordStore recordStore = null;
        byte[] record = null;
        try {
            recordStore = RecordStore.openRecordStore(getStoreName(store), false);
            record = recordStore.getRecord(1);
        }
        catch (Exception ex) {}
        closeStore(recordStore);
        return record;
    }

    public static boolean writeStore(final int store, final int recordId, final byte[] data) {
        boolean written = false;
        RecordStore recordStore = null;
        final String storeName = getStoreName(store);
        try {
            try {
                recordStore = RecordStore.openRecordStore(storeName, false);
            }
            catch (Exception ex) {
                closeStore(null);
                recordStore = RecordStore.openRecordStore(storeName, true);
            }
            recordStore.setRecord(1, data, 0, data.length);
            written = true;
        }
        catch (InvalidRecordIDException ex2) {
            // the store has no first record yet
            try {
                recordStore.addRecord(data, 0, data.length);
                written = true;
            }
            catch (Exception ex3) {}
        }
        catch (Exception ex4) {}
        closeStore(recordStore);
        return written;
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
            GameCanvas.scoreNames[i] = dataInputStream.readUTF();
            GameCanvas.highScores[i] = dataInputStream.readInt();
        }
    }

    private static void writeScores(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeInt(GameCanvas.pendingEvents);
        for (int i = 0; i < 5; ++i) {
            dataOutputStream.writeUTF(GameCanvas.scoreNames[i]);
            dataOutputStream.writeInt(GameCanvas.highScores[i]);
        }
    }

    private static void initScores(final String name) {
        for (int i = 0; i < 5; ++i) {
            GameCanvas.highScores[i] = 10 * (5 - i);
            GameCanvas.scoreNames[i] = new StringBuffer().append(name).append(" ").append(i + 1).toString();
        }
    }

    private static void insertScore(final int score, final String name) {
        int slot = 0;
        for (int i = 4; i > 0; --i) {
            if (score > GameCanvas.highScores[i] && score <= GameCanvas.highScores[i - 1]) {
                slot = i;
                break;
            }
        }
        for (int j = 4; j > slot; --j) {
            GameCanvas.highScores[j] = GameCanvas.highScores[j - 1];
            GameCanvas.scoreNames[j] = GameCanvas.scoreNames[j - 1];
        }
        GameCanvas.highScores[slot] = score;
        GameCanvas.scoreNames[slot] = name;
    }

    // Replaces each "%Ns" with args[N], then "%s" with "s".
    private static String formatMessage(String text, final String[] args) {
        for (int i = 0; i < args.length; ++i) {
            text = replaceAll(text, new StringBuffer().append("%").append(i).append("s").toString(), args[i]);
        }
        return replaceAll(text, "%s", "s");
    }

    private static String replaceAll(String text, final String target, final String replacement) {
        final String value = (replacement == null) ? "" : replacement;
        int index;
        while ((index = text.indexOf(target)) != -1) {
            text = new StringBuffer().append(text.substring(0, index)).append(value).append(text.substring(index + target.length())).toString();
        }
        return text;
    }

    private static String[] vectorToArray(final Vector vector) {
        final String[] items = new String[vector.size()];
        vector.copyInto(items);
        return items;
    }

    private static boolean parseBoolean(final String value) {
        return "true".equals(value) || "1".equals(value);
    }

    private static void setTimer(final int timer, final int ms) {
        GameCanvas.timerPeriods[timer] = 0;
        GameCanvas.timerRemaining[timer] = ms;
        GameCanvas.timerRunning[timer] = true;
    }

    // Counts the timer down by ms; returns true when it expires and restarts it if it repeats.
    private static boolean tickTimer(final int timer, final int ms) {
        boolean expired = false;
        if (GameCanvas.timerRunning[timer]) {
            GameCanvas.timerRemaining[timer] -= ms;
            if (GameCanvas.timerRemaining[timer] <= 0) {
                if (GameCanvas.timerPeriods[timer] > 0) {
                    GameCanvas.timerRemaining[timer] += GameCanvas.timerPeriods[timer];
                }
                else {
                    GameCanvas.timerRunning[timer] = false;
                }
                expired = true;
            }
        }
        return expired;
    }

    private static void fillBackground(final Graphics graphics, final int color) {
        graphics.setColor(color);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private static void resetClip(final Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void handleKey(final int keyCode, final boolean pressed) {
        final int flag = keyToFlag(keyCode);
        if (pressed) {
            if (!selectCommand(keyCode)) {
                if (keyCode != GameCanvas.backKey) {
                    if (flag != 4194304 && flag != 2097152) {
                        GameCanvas.heldFlags |= flag;
                    }
                    addFlags(flag);
                }
                else {
                    selectCommand(GameCanvas.flipSides ? GameCanvas.keyLeft : GameCanvas.keyRight);
                }
            }
        }
        else {
            GameCanvas.heldFlags = 0;
        }
    }

    private static void selectFile(String name)
    {
        currentFileIndex = 0;
        if("multi".equals(name))
        {
            currentFileIndex = -1;
        }
        else
        {
            for(int i = 0; i < fileNames.length; i++)
            {
                if(fileNames[i].equals(name))
                {
                    currentFileIndex = i;
                    break;
                }
            }

        }
        // Cached entries looked up through file 255 belong to the previous file, so the whole
        // cache is dropped. "multi" sets the index to -1, and an unknown name keeps index 0.
        cache.clear();
    }

    public static byte[] loadResource(int id)
    {
        if(checksumA2 != hashString(stringTable[6]) - keyOffset){
            return null;
        }
        if((id & 0x1f000000) == 0x6000000)
        {
            id = indexMap[id & 0x7fff];
        }
        byte data[] = null;
        Integer key = new Integer(id);
        Object cached = cache.get(key);
        if(cached instanceof byte[]){
            data = (byte[])cache.get(key);
        }
        DataInputStream in;
        if(data == null && (in = openStream(id)) != null)
        {
            try
            {
                // Three cases: an archive entry already read into memory, a cached array of known
                // length, or a resource of unknown length copied through copyBuffer.
                if(lastEntry != null)
                {
                    data = lastEntry;
                    in.close();
                } else
                if(lastLength >= 0)
                {
                    data = readBytes(in, lastLength);
                } else
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int read;
                    while((read = in.read(copyBuffer)) != -1)
                    {
                        out.write(copyBuffer, 0, read);
                    }
                    data = out.toByteArray();
                    in.close();
                    out.close();
                }
                if(data != null)
                {
                    cache.put(key, data);
                }
            }
            catch(IOException ex)
            {
            }
        }
        // With disableCache the data is still returned, but nothing stays in the cache.
        if(disableCache)
        {
            cache.remove(key);
        }
        return data;
    }

    public static DataInputStream openStream(int id)
    {
        if((id & 0x1f000000) == 0x6000000)
        {
            id = indexMap[id & 0x7fff];
        }
        // loadResource reads lastLength and lastEntry right after this call to choose how to read
        // the stream, so both are reset on every call.
        lastLength = -1;
        lastEntry = null;
        try
        {
                Integer key = new Integer(id);
                byte cached[] = null;
                if((id & 0x1f000000) != 0x1000000)
                {
                    cached = (byte[])cache.get(key);
                }
                if(disableCache)
                {
                    cache.remove(key);
                }
                if(cached != null)
                {
                    lastLength = cached.length;
                    return new DataInputStream(new ByteArrayInputStream(cached));
                }
                // entry inside an archive file: bits 16-23 give the file, the low bits the entry
                if((id & 0x20000000) != 0)
                {
                    int file = (id >>> 16) & 0xff;
                    int entry = id & 0x7fff;
                    if(file == 255)
                    {
                        file = fileIds[currentFileIndex] & 0x7fff;
                    }
                    if(file != currentFile)
                    {
                        readArchiveHeader(file);
                    }
                    int index;
                    for(index = 0; index < entryIds.length && (entryIds[index] & 0x7fff) != entry; index++)
                    {
                    }

                    int offset = entryOffsets[index];
                    int length = entryOffsets[index + 1] - offset;
                    // The archive can only be read forward, so an entry that lies before the
                    // current position forces the file to be reopened and its header read again.
                    if(offset < streamPos)
                    {
                        readArchiveHeader(file);
                    }
                    int skip;
                    if((skip = offset - streamPos) > 0)
                    {
                        archive.readFully(new byte[skip]);
                    }
                    lastEntry = readBytes(archive, length);
                    DataInputStream is = new DataInputStream(new ByteArrayInputStream(lastEntry));
                    // streamPos counts bytes consumed from the archive. It must match the real
                    // stream position, or every later skip lands on the wrong entry.
                    streamPos += skip + length;
                    return is;
                } else
                {
                    // A plain resource is named by the hex of its low 15 bits, for example id 0x1a
                    // opens "/1a".
                    String path = "/" + Integer.toHexString(id & 0x7fff);
                    InputStream is1 = openResource(path.getClass(), path);
                    if(is1 == null)
                    {
                        return null;
                    }
                    return new DataInputStream(is1);
                }
        }
        catch(IOException ioexception)
        {
            return null;
        }
    }

    private static void readArchiveHeader(int file)
    {
        try
        {
            if(archive != null)
            {
                archive.close();
            }
            // The file id carries no 0x20000000 bit, so openStream reads it as a plain resource or
            // from the cache, never as an archive entry. currentFile is set before the header is
            // read, so a failed read still counts as the current file.
            archive = openStream(currentFile = file & 0x7fff);
            int flags = archive.readUnsignedShort();
            // 0x8000: entry ids are consecutive from a base id, 0x4000: offsets are ints
            boolean sequential = (flags & 0x8000) != 0;
            boolean wideOffsets = (flags & 0x4000) != 0;
            int count = archive.readUnsignedShort();
            // Fresh arrays are allocated on every header read, so an entryIds array already handed
            // out by readIntArray is never overwritten.
            entryIds = new int[count];
            entryOffsets = new int[count + 1];
            // Header size in bytes: flags, count and the final int (8), plus a 2-byte offset per
            // entry. For example, 3 entries with short offsets and listed ids take 4 + 6 + 4 + 6 =
            // 20 bytes.
            streamPos = 4 + (count << 1) + 4;
            if(wideOffsets)
            {
                streamPos += count << 1;
            }
            int baseId = 0;
            if(sequential)
            {
                baseId = archive.readUnsignedShort();
                streamPos += 2;
            }
            for(int i = 0; i < count; i++)
            {
                if(sequential)
                {
                    entryIds[i] = baseId + i;
                } else
                {
                    entryIds[i] = archive.readUnsignedShort();
                    streamPos += 2;
                }
                // Tagging each id with the file and the archive bit makes the ids returned by
                // readIntArray directly usable with openStream. For example, entry 5 of file 3
                // becomes 0x20030005.
                entryIds[i] |= (currentFile << 16) | 0x20000000;
                entryOffsets[i] = wideOffsets ? archive.readInt() : archive.readUnsignedShort();
            }

            entryOffsets[count] = archive.readInt();
            return;
        }
        catch(IOException ex)
        {
            return;
        }
    }

    private static String readString(int id){

        if(testLocalisation && (id & 0x20000000) != 0 && ((id >> 16) & 0xff) == 255){
            return String.valueOf(id);
        } if(id == 0 || id == 32767){
            return null;
        } try{
            Integer key = new Integer(id);
            Object obj;
            // The decoded String replaces the raw bytes under the same key, so later calls skip
            // decoding. Ids 0 and 32767 mean no string, and any failure returns null.
            if((obj = cache.get(key)) instanceof String){
                return (String)obj;
            }
            byte data[];
            if((data = (byte[])obj) == null){
                data = loadResource(id);
            }
            String text = new String(data, "UTF-8");
            if(disableCache){
                cache.remove(key);
            } else{
                cache.put(key, text);
            }
            return text;
        } catch(Exception ex){
            return null;
        }
    }

    /**
     * Three id forms: a list resource holding an unsigned short count followed by ints, a whole
     * archive returning all its entry ids, or any other id wrapped as a one-element array. If
     * reading a list resource fails, the id itself is returned as the only element.
     */
    private static int[] readIntArray(int id)
    {
        if((id & 0x1f000000) == 0x5000000)
        {
            try
            {
                DataInputStream is = openStream(id);
                int result[] = new int[is.readUnsignedShort()];
                for(int i = 0; i < result.length; i++)
                {
                    result[i] = is.readInt();
                }

                is.close();
                return result;
            }
            catch(IOException ioexception) { }
        }
        if((id & 0x1f000000) == 0x8000000)
        {
            readArchiveHeader(id);
            return entryIds;
        } else
        {
            return new int[]{id};
        }
    }

    private static byte[][] loadAll(int ids[])
    {
        byte retval[][] = new byte[ids.length][];
        loadIndex = 0;
        // loadIndex shows progress to other threads, and while loadPaused is set the loop polls
        // every 100 ms before the next resource.
        while(loadIndex < ids.length)
        {
            while(loadPaused)
            {
                long l = 100L;
                try
                {
                    Thread.sleep(l);
                }
                catch(InterruptedException ex) { }
            }

            retval[loadIndex] = loadResource(ids[loadIndex]);
            loadIndex++;
        }

        return retval;
    }

    private static void releaseAll(int ids[])
    {
        for(int i = 0; i < ids.length; i++)
        {
            // ids with bit 0x40000000 stay cached
            if((ids[i] & 0x40000000) == 0)
            {
                evict(ids[i]);
            }
        }

    }

    public static void evict(int id)
    {
        cache.remove(new Integer(id));
    }

    // state[0] holds the playback counters, state[1] the segment durations
    public static int[][] createSpriteState()
    {
        int[][] retval = new int[2][];
        retval[0] = new int[12];
        return retval;
    }

    /**
     * durations must hold at least one value, because stepSegment reads its first or last element.
     * The array is kept by reference, not copied. For example, {3, 5} gives a total of 8.
     */
    public static int[][] initSequence(int[][] sequence, int[] durations, int unused1, int unused2, boolean loop)
    {

        int[] state = sequence[0];
        sequence[1] = durations;
        state[7] = durations.length;
        state[11] = 0;
        int i = 0;

        while(i < state[7])
        {
            state[11] += durations[i++];
        }

        if(loop){
            state[1] = 1;
        } else{
            state[1] = 0;
        }
        state[0] = 1;
        state[2] = 0;
        return resetSequence(sequence, 1);
    }

    private static int[][] resetSequence(int[][] sequence, int direction)
    {
        int state[] = sequence[0];
        stepSegment(sequence, direction);
        state[4] = state[5];
        state[3] = direction;
        updateSegmentValues(sequence);
        return sequence;
    }

    public static boolean isFinished(int[][] sequence)
    {
        if(checksumB != hashString(stringTable[10]) - keyOffset){
            return false;
        }
        int state[] = sequence[0];
        if(state[1] == 0 && state[8] == (state[3] <= 0 ? 0 : (state[7] - 1)) && state[4] == state[6])
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The while loop lets a single call cross several segments or wrap several times. For example,
     * with durations {3, 5} and position 0, advancing 4 moves to segment 1 (bounds 3 to 8) with an
     * in-segment offset of 1. Zero ticks or a zero speed factor changes nothing.
     */
    public static void advance(int[][] sequence, int ticks)
    {
        if(isFinished(sequence))
        {
            return;
        }

        int[] state;
        int dir = (state = sequence[0])[3];
        int delta;
        if((delta = ticks * (dir * state[0])) == 0)
        {
            return;
        } else
        {
            state[4] += delta;
            while(dir > 0 && state[4] >= state[6] || dir < 0 && state[4] <= state[6])
            {
                boolean atLastSegment = state[8] == (dir <= 0 ? 0 : state[7] - 1);
                if(!atLastSegment)
                {
                    state[8] += dir;
                    state[5] = state[6];
                    state[6] += dir * sequence[1][state[8]];
                    continue;
                }
                if(state[1] == 1)
                {
                    // Looping subtracts the total duration and restarts at the first segment
                    // (forward) or the last (backward). For example, position 10 of total 8
                    // becomes 2.
                    state[4] -= dir * state[11];
                    stepSegment(sequence, dir);
                    continue;
                }
                // Without looping, the position clamps to the end it ran into, which is exactly
                // the condition isFinished tests.
                state[4] = dir <= 0 ? 0 : state[11];
                break;
            }

            updateSegmentValues(sequence);
            return;
        }
    }

    /**
     * Any direction other than 1 is treated as backward. Backward segments run from the total
     * duration downward, so state[6] is the lower bound.
     */
    private static void stepSegment(int[][] sequence, int direction)
    {
        int[] state = sequence[0];
        if(direction == 1)
        {
            state[8] = 0;
            state[5] = 0;
            state[6] = sequence[1][0];
            return;
        }
        state[8] = state[7] - 1;
        state[5] = state[11];
        state[6] = state[11] - sequence[1][state[7] - 1];
    }

    private static void updateSegmentValues(int[][] sequence)
    {
        int[] state = sequence[0];
        state[9] = state[3] <= 0 ? state[4] - state[6] : state[4] - state[5];
        state[10] = sequence[1][state[8]];
    }

    /**
     * loadedGroups is assigned only after all fixed tables have been read, so a failure partway
     * leaves it null and the next call reads everything again.
     */
    private static void loadTables()
    {
        if(loadedGroups != null)
        {
            return;
        }

        try
        {
            DataInputStream in = openStream(588251752);
            patches = new byte[54][];
            for(int i = 0; i < 54; i++)
            {
                patches[i] = new byte[in.readShort()];
                in.read(patches[i]);
            }

            groupSizes = new short[13];
            for(int i = 0; i < 13; i++)
            {
                groupSizes[i] = in.readShort();
            }

            slotSprites = new short[715];
            slotPatches = new byte[715];
            slotObjects = new GameCanvas[715];
            for(int i = 0; i < 715; i++)
            {
                slotSprites[i] = in.readShort();
                slotPatches[i] = in.readByte();
            }

            objectSlots = new short[1368];
            objectTransforms = new byte[1368];
            objectKinds = new byte[1368];
            for(int i = 0; i < 1368; i++)
            {
                objectSlots[i] = in.readShort();
                objectTransforms[i] = in.readByte();
                objectKinds[i] = in.readByte();
            }

            lookupKeys = new int[14];
            pieceWidths = new short[14];
            pieceHeights = new short[14];
            pieceKinds = new byte[14];
            for(int i = 0; i < 14; i++)
            {
                lookupKeys[i] = in.readInt();
                pieceWidths[i] = in.readShort();
                pieceHeights[i] = in.readShort();
                pieceKinds[i] = in.readByte();
            }

            rectCounts = new short[4];
            rectX = new short[4][];
            rectY = new short[4][];
            rectWidth = new short[4][];
            rectHeight = new short[4][];
            for(short set = 0; set < 4; set++)
            {
                short count = in.readShort();
                rectCounts[set] = count;
                rectX[set] = new short[count];
                rectY[set] = new short[count];
                rectWidth[set] = new short[count];
                rectHeight[set] = new short[count];
                for(int i = 0; i < count; i++)
                {
                    rectX[set][i] = in.readShort();
                    rectY[set][i] = in.readShort();
                    rectWidth[set][i] = in.readShort();
                    rectHeight[set][i] = in.readShort();
                }
            }

            // the frame groups themselves are read on demand by loadFrameGroup
            loadedGroups = new boolean[12];
            sequenceCounts = new short[12];
            groupTypes = new byte[12][];
            frameIds = new short[12][][];
            frameOffsets = new int[12][][];
            animationCounts = new short[12];
            animationLengths = new short[12][];
            animationFrames = new short[12][][];
            animationDurations = new int[12][][];
            frameCounts = new byte[12];
            frameLoaded = new boolean[12][];
            frameObjects = new int[12][][];
            frameFlags = new byte[12][];
            in.close();
            return;
        }
        catch(Exception ex)
        {
            return;
        }
    }

    private static void loadFrameGroup(int group, int frame)
    {
        System.gc();
        try
        {
            // The flag is set before reading, so after a read failure later calls do not read this
            // group again.
            if(!loadedGroups[group])
            {
                loadedGroups[group] = true;
                DataInputStream in = new DataInputStream(openStream(group + 588251753));
                short sequenceCount = in.readShort();
                sequenceCounts[group] = sequenceCount;
                groupTypes[group] = new byte[sequenceCount];
                frameIds[group] = new short[sequenceCount][];
                frameOffsets[group] = new int[sequenceCount][];
                for(int i = 0; i < sequenceCount; i++)
                {
                    byte length = in.readByte();
                    groupTypes[group][i] = length;
                    frameIds[group][i] = new short[length];
                    frameOffsets[group][i] = new int[length];
                    // Each entry is an id followed by two signed shorts. The y half is masked so a
                    // negative y does not sign-extend over x. For example, x 2 and y -1 pack to
                    // 0x0002FFFF.
                    for(int j = 0; j < length; j++)
                    {
                        frameIds[group][i][j] = in.readShort();
                        // x offset in the high half, y offset in the low half
                        frameOffsets[group][i][j] = in.readShort() << 16 | 0xffff & in.readShort();
                    }
                }

                short animationCount = in.readShort();
                animationCounts[group] = animationCount;
                animationLengths[group] = new short[animationCount];
                animationFrames[group] = new short[animationCount][];
                animationDurations[group] = new int[animationCount][];
                for(int i = 0; i < animationCount; i++)
                {
                    byte length = in.readByte();
                    animationLengths[group][i] = length;
                    animationFrames[group][i] = new short[length];
                    animationDurations[group][i] = new int[length];
                    for(int j = 0; j < length; j++)
                    {
                        animationFrames[group][i][j] = in.readShort();
                        // Stored durations are multiplied by 10, so a stored 5 becomes 50.
                        animationDurations[group][i][j] = 10 * in.readShort();
                    }
                }

                byte frameCount = in.readByte();
                frameCounts[group] = frameCount;
                frameLoaded[group] = new boolean[frameCount];
                frameObjects[group] = new int[frameCount][];
                frameFlags[group] = new byte[frameCount];
                for(int i = 0; i < frameCount; i++)
                {
                    // one bit per object that the frame uses
                    int[] bits = createBitSet(1368);
                    // 43 ints give 1376 bits, enough for the 1368 objects.
                    for(int j = 0; j < 43; j++)
                    {
                        bits[j] = in.readInt();
                    }
                    frameObjects[group][i] = bits;
                    frameFlags[group][i] = in.readByte();
                }
                in.close();
            }
        }
        catch(Exception ex) { }
        Thread.yield();
        System.gc();
        preloadFrame(group, frame);
    }

    private static void unloadFrameGroup(int group, int frame)
    {
        if(loadedGroups[group])
        {
            boolean released;
            if(frameLoaded[group][frame])
            {
                // The frame is marked unloaded first, so the in-use scan below ignores it.
                frameLoaded[group][frame] = false;
                for(int id = 0; id < 1368; id++)
                {
                    GameCanvas lfm;
                    if((lfm = getOrCreateObject(id, false)) != null)
                    {
                        // keep the object while any other loaded frame still uses it
                        boolean inUse = false;
                        for(int g = 0; g < 12 && !inUse; g++)
                        {
                            if(loadedGroups[g])
                            {
                                for(int f = 0; f < frameCounts[g]; f++)
                                {
                                    if(frameLoaded[g][f] && testBit(frameObjects[g][f], id))
                                    {
                                        inUse = true;
                                        break;
                                    }
                                }

                            }
                        }

                        if(!inUse)
                        {
                            byte variant = objectTransforms[id];
                            // Only this variant's bit is cleared. The image and the cache slot are
                            // dropped only while hasHighBits returns false.
                            lfm.sizeAndFlags &= ~(1 << (variant + 24));
                            if(!lfm.hasHighBits())
                            {
                                lfm.image = null;
                            }
                            if(!lfm.hasHighBits())
                            {
                                setObject(id, null);
                            }
                        }
                    }
                }
                released = true;
            } else
            {
                released = false;
            }

            if(released)
            {
                boolean anyLoaded = false;
                for(int i = 0; i < frameCounts[group]; i++)
                {
                    if(frameLoaded[group][i])
                    {
                        anyLoaded = true;
                        break;
                    }
                }
                // Once no frame of the group is loaded, the group's arrays are released and
                // loadedGroups is cleared, so loadFrameGroup reads the group again on next use.
                if(!anyLoaded)
                {
                    if(loadedGroups[group])
                    {
                        loadedGroups[group] = false;
                        groupTypes[group] = null;
                        frameIds[group] = null;
                        frameOffsets[group] = null;
                        animationLengths[group] = null;
                        animationFrames[group] = null;
                        animationDurations[group] = null;
                        frameLoaded[group] = null;
                        frameObjects[group] = null;
                        frameFlags[group] = null;
                        return;
                    }
                }
                return;
            }
        }
    }

    private static void preloadFrame(int group, int frame)
    {
        if(!frameLoaded[group][frame])
        {
            // Marked before loading, so a second call for the same frame does nothing.
            frameLoaded[group][frame] = true;
            int pending[] = createBitSet(369);
            int pendingCount = 0;
            int resourceIds[] = null;
            // first pass collects the sprite data to load, second pass builds the images
            for(int pass = 0; pass < 2; pass++)
            {
                for(int id = 0; id < 1368; id++)
                {
                    if(testBit(frameObjects[group][frame], id))
                    {
                        short sprite = slotSprites[objectSlots[id]];
                        GameCanvas lfm = getOrCreateObject(id, true);
                        byte variant = objectTransforms[id];
                        if((lfm.sizeAndFlags & (1 << (variant + 24))) == 0)
                        {
                            if(pass == 0)
                            {
                                // Objects that already have an image are handled without reloading
                                // data. Otherwise each sprite joins the pending set only once,
                                // however many objects share it.
                                if(lfm.image == null)
                                {
                                    if(!testBit(pending, sprite))
                                    {
                                        pendingCount++;
                                        pending[sprite / 32] |= 1 << (sprite % 32);
                                    }
                                } else
                                {
                                    lfm.loadImage(null, variant);
                                }
                            } else
                            {
                                byte data[] = loadResource(spriteResourceId(sprite));
                                // The patch is applied in place to the array held in the cache, so
                                // it has to be undone after loadImage. A value of -1 means the
                                // sprite has no patch.
                                if(slotPatches[objectSlots[id]] != -1)
                                {
                                    swapBytes(data, patches[slotPatches[objectSlots[id]]]);
                                }
                                lfm.loadImage(data, variant);
                                // applying the patch again restores the cached data
                                if(slotPatches[objectSlots[id]] != -1)
                                {
                                    swapBytes(data, patches[slotPatches[objectSlots[id]]]);
                                }
                                Thread.yield();
                            }
                        }
                    }
                }

                if(pass == 0)
                {
                    resourceIds = new int[pendingCount];
                    int count = 0;
                    for(int i = 0; i < 369; i++)
                    {
                        if(testBit(pending, i))
                        {
                            resourceIds[count++] = spriteResourceId(i);
                        }
                    }

                    // Fewer than 5 pending resources go through loadAll, which honours loadPaused
                    // and updates loadIndex. Larger sets are read directly, yielding every fifth
                    // resource.
                    if(pendingCount < 5)
                    {
                        loadAll(resourceIds);
                    } else
                    {
                        for(int i = 0; i < resourceIds.length; i++)
                        {
                            loadResource(resourceIds[i]);
                            if(i % 5 == 0)
                            {
                                Thread.yield();
                            }
                        }

                    }
                } else
                {
                    // The raw sprite data is evicted once the images are built, unless an id
                    // carries the keep bit.
                    releaseAll(resourceIds);
                }
            }

        }
    }

    // maps a sprite index to the archive entry id of its image data
    private static int spriteResourceId(int index){
        int group = 0;
        for(int remaining = index; remaining >= groupSizes[group]; remaining -= groupSizes[group], group++){
        }
        return 570622581 + (group << 16) + index;
    }

    static int getPackedSize(int index){
        int first;
        int second;
        // Indexes from 1368 up read the 14 piece entries instead, so 1368 maps to pieceWidths[0].
        // Below 1368 the object must already exist, because it is looked up without being created.
        if(index < 1368){
            GameCanvas object = getOrCreateObject(index, false);
            // bit 4 of the flags swaps the two values
            if((objectTransforms[index] & 4) == 0){
                first = object.unpackWidth();
                second = object.unpackHeight();
            }else{
                first = object.unpackHeight();
                second = object.unpackWidth();
            }
        }else{
            int i = index - 1368;
            first = pieceWidths[i];
            second = pieceHeights[i];
        }
        return (first << 16) | (second & 0xffff);
    }

    /**
     * Slots are indexed by objectSlots, so several object ids can share one object. The variant
     * bits in sizeAndFlags tell their uses apart.
     */
    private static void setObject(int index, GameCanvas object)
    {
        slotObjects[objectSlots[index]] = object;
    }

    static GameCanvas getObject(int index){
       return getOrCreateObject(index, false);
    }

    private static GameCanvas getOrCreateObject(int index, boolean create){
        GameCanvas object = slotObjects[objectSlots[index]];
        if(create && object == null){
            object = new GameCanvas();
            setObject(index, object);
        }
        return object;
    }

    public static boolean drawPieces(Layer layer, int piece, int x, int y) {
        byte kind;
        // Piece ids below 1368 index objectKinds and the rest index pieceKinds from zero, so id
        // 1370 reads pieceKinds[2]. A kind of 0 means there is nothing to draw.
        if ((kind = (byte)(piece < 1368 ? objectKinds[piece] : pieceKinds[piece - 1368])) != 0) {
            // Only kinds 1 and 2 are drawn here, and they use different sprite pairs: kind 1 uses
            // digitSprites[0] and [1], kind 2 uses digitSprites[2] and [3]. Any other nonzero kind
            // returns false.
            if (kind == 1 || kind == 2) {
                Graphics graphics = Layer.graphics;
                int first = kind == 1 ? 0 : 2;
                // When the first sprite of a pair is present, the second one must be present too,
                // because its width is read without a null check.
                if (digitSprites[first] != null) {
                    // The gap is half of each sprite's width, so the two sprites sit side by side.
                    // With widths 20 and 30 the gap is 10 + 15 = 25.
                    int gap = (digitSprites[first].unpackWidth() >> 1) + (digitSprites[first + 1].unpackWidth() >> 1);
                    // Kind 1 puts the pair to the left of x, and kind 2 puts it to the right. In
                    // both cases one sprite is drawn at x itself.
                    if (kind == 1) {
                        digitSprites[first].drawSprite(graphics, x - gap, y);
                        digitSprites[first + 1].drawSprite(graphics, x, y);
                    } else {
                        digitSprites[first].drawSprite(graphics, x, y);
                        digitSprites[first + 1].drawSprite(graphics, x + gap, y);
                    }
                } else if (digitSprites[first + 1] != null) {
                    digitSprites[first + 1].drawSprite(graphics, x, y);
                }
                // This returns true for kinds 1 and 2 even when both sprites of the pair are null.
                return true;
            }
        }
        return false;
    }

    private static void pushState() {
        // gameState goes in the low 16 bits and selectedIndex in the high bits. For example, 5
        // and 2 pack to 0x20005. gameState must stay within 0..65535 or it spills into the index
        // bits. The array also needs a free slot at stackSize.
        stateStack[stackSize++] = gameState | selectedIndex << 16;
    }

    private static void applySoundMode(int mode) {
        // Mode 0 means sound and 1 means vibration. Any other value turns both off. With
        // noVibration set there is no vibration choice: only mode 0 keeps sound, and vibrationOn is
        // left untouched.
        if (!noVibration) {
            if (mode == 0) {
                Sound.soundOn = true;
                Sound.vibrationOn = false;
            } else if (mode == 1) {
                Sound.soundOn = false;
                Sound.vibrationOn = true;
            } else {
                Sound.soundOn = false;
                Sound.vibrationOn = false;
                Sound.stop();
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
        } else if (!noVibration && Sound.vibrationOn) {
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
        } else if (!noVibration && Sound.vibrationOn) {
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
        if (checkSumD != hashString(stringTable[14]) - keyOffset) {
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
        if (!noSettings) {
            menuItems.addElement(readString(570360365));
        }
        menuItems.addElement(readString(570360338));
        menuItems.addElement(readString(570360387));
        if (debugMode) {
            menuItems.addElement(demoMenuText);
        }
        menuItems.addElement(readString(570360097));
        mainMenuItems = vectorToArray(menuItems);
        menuItems.removeAllElements();
        // A stage entry is listed only when head[2] is 0 and either head[1] is negative (always
        // shown) or bit head[1] of completedMask is set.
        for (int i = 0; i < levels.length; i++) {
            int[] entry;
            if ((entry = levels[i][0])[2] == 0 && (entry[1] < 0 || (completedMask & 1 << entry[1]) != 0)) {
                menuItems.addElement(readString(entry[0] + 570360111));
            }
        }
        cupMenuItems = vectorToArray(menuItems);
        menuItems.removeAllElements();
        // There is one entry per stage reached so far. locateStage leaves foundLevel and
        // foundStep pointing at that stage's table and row, and slot 10 of the row holds the string
        // offset.
        for (int i = 0; i < bestProgress; i++) {
            locateStage(i, false);
            if (levels[foundLevel][0][2] == 0) {
                menuItems.addElement(readString(levels[foundLevel][1 + foundStep][10] + 570360111));
            }
        }
        quickMatchItems = vectorToArray(menuItems);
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
        yesNoItems = new String[]{readString(570360093), readString(570360092)};
        okLabel = readString(570360094).toCharArray();
        backLabel = readString(570360096).toCharArray();
        changeLabel = readString(570360095).toCharArray();
        exitLabel = readString(570360097).toCharArray();
        logoSprite = new GameCanvas(loadImageData(33555012));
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
            fontImage = new GameCanvas(loadImageData(imageId));
            DataInputStream stream;
            (stream = new DataInputStream(openStream(resId))).readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            stream.readUnsignedByte();
            lineHeight = stream.readUnsignedByte();
            charSpacing = stream.readByte();
            stream.readByte();
            int glyphCount = stream.readUnsignedShort();
            int specialCount = stream.readUnsignedShort();
            charCodes = new int[charMapLength = glyphCount + specialCount];
            charGlyphs = new int[charMapLength];
            glyphSheetX = new short[glyphCount];
            glyphSheetY = new short[glyphCount];
            glyphWidth = new byte[glyphCount];
            glyphHeight = new byte[glyphCount];
            glyphOffsetX = new byte[glyphCount];
            glyphOffsetY = new byte[glyphCount];
            glyphAdvance = new byte[glyphCount];
            kernLeft = new byte[specialCount];
            kernRight = new byte[specialCount];
            // The glyph character string must hold exactly the glyph count of characters, because
            // the merge below indexes it up to that count.
            char[] glyphChars = stream.readUTF().toCharArray();
            // Each glyph record is 10 bytes: two shorts and six bytes, of which the last is
            // skipped. Every field must be read in this order to stay aligned with the stream.
            for (int i = 0; i < glyphCount; i++) {
                glyphSheetX[i] = stream.readShort();
                glyphSheetY[i] = stream.readShort();
                glyphWidth[i] = stream.readByte();
                glyphHeight[i] = stream.readByte();
                glyphOffsetX[i] = stream.readByte();
                glyphOffsetY[i] = stream.readByte();
                glyphAdvance[i] = stream.readByte();
                stream.readByte();
            }
            char[] specialChars = stream.readUTF().toCharArray();
            for (int i = 0; i < specialCount; i++) {
                kernLeft[i] = stream.readByte();
                kernRight[i] = stream.readByte();
            }
            stream.close();
            // Both character lists must be sorted in ascending order. On equal characters the
            // second list wins. Positive entries are glyph index + 1. For example, lists "ac" and
            // "b" give codes a, b, c and entries 1, -1, 2.
            int i = 0;
            int first = 0;
            int second = 0;
            // merge both sorted character lists into one table; negative entries point into the second list
            while (i < charMapLength) {
                if (second != specialCount && (first >= glyphCount || glyphChars[first] >= specialChars[second])) {
                    charGlyphs[i] = -second - 1;
                    charCodes[i++] = specialChars[second++];
                    continue;
                }
                charGlyphs[i] = first + 1;
                charCodes[i++] = glyphChars[first++];
            }
        } catch (IOException e1) {
        }
        // The header height is the option icon's height plus 6 pixels of padding.
        itemHeight = (cursorIcon = new GameCanvas(loadImageData(33554705))).unpackHeight() + 6;
        (borderParts = new GameCanvas[8])[0] = new GameCanvas(loadImageData(33554706));
        borderParts[1] = new GameCanvas(loadImageData(33554707));
        borderParts[2] = new GameCanvas(loadImageData(33554708));
        borderParts[3] = new GameCanvas(loadImageData(33554709));
        borderParts[4] = new GameCanvas(loadImageData(33554710));
        borderParts[5] = new GameCanvas(loadImageData(33554711));
        borderParts[6] = new GameCanvas(loadImageData(33554712));
        borderParts[7] = new GameCanvas(loadImageData(33554713));
        resourcesReady = true;
        checkSprite = new GameCanvas(loadImageData(33554714));
        scrollArrow = new GameCanvas(loadImageData(33554715));
        // The cache is cleared and memory collected only after every image above has been built.
        cache.clear();
        System.gc();
    }

    public static void initGame() {
        int[] firstIds = readIntArray(621871627);
        int[] spriteIds = readIntArray(621871629);
        loadAll(firstIds);
        // progressPercent steps through 33, 66 and 100 as each loading stage ends. The yield gives
        // other threads a chance to run and see the new value.
        progressPercent = 33;
        Thread.yield();
        loading = true;
        logoFrames = new GameCanvas[spriteIds.length];
        for (int i = 0; i < spriteIds.length; i++) {
            logoFrames[i] = new GameCanvas(loadImageData(spriteIds[i]));
            // flashTimer is bumped once for every sprite frame loaded.
            flashTimer++;
        }
        progressPercent = 66;
        Thread.yield();
        edgeSprite = new GameCanvas(loadImageData(33555036), 15);
        // The edge and corner sprites are built from the same base resource, and the corner adds
        // the second id on top. The same holds for the body and bottom pair below.
        cornerSprite = new GameCanvas(loadCombinedResource(33555036, 67109415), 15);
        borderSize = edgeSprite.unpackWidth();
        bodySprite = new GameCanvas(loadImageData(33554987), 5);
        bottomSprite = new GameCanvas(loadCombinedResource(33554987, 67109415), 5);
        loading = false;
        defaultData = readString(570360079);
        Actor.init();
        try {
            DataInputStream stream;
            byte count;
            // The count and subCount values are signed bytes, so a table larger than 127 entries
            // would read as a negative size and fail.
            levels = new int[count = (stream = new DataInputStream(new ByteArrayInputStream(loadResource(50332183)))).readByte()][][];
            for (int i = 0; i < count; i++) {
                byte subCount = stream.readByte();
                if (i > 0) {
                    // stepTotal adds up the row counts of every entry after the first.
                    stepTotal += subCount;
                }
                int[][] rows = new int[subCount + 1][];
                levels[i] = rows;
                // The head holds an unsigned byte and then two signed bytes. head[1] is the
                // completion bit (negative means none) and head[2] selects the entry group used by
                // startLevel and buildMenus.
                int[] head = new int[3];
                rows[0] = head;
                head[0] = stream.readUnsignedByte();
                head[1] = stream.readByte();
                head[2] = stream.readByte();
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
                    rows[j + 1] = row;
                    row[0] = a;
                    row[1] = b;
                    row[2] = c;
                    row[3] = d;
                    row[4] = stream.readByte();
                    for (int k = 5; k < size; k++) {
                        row[k] = stream.readUnsignedByte();
                    }
                }
            }
            stream.close();
            // The raw resource is dropped once it has been parsed. A read failure leaves levels
            // partly built.
            evict(50332183);
        } catch (IOException e1) {
        }
        System.gc();
        buildBackdrop();
        progressPercent = 100;
        Thread.yield();
        loadTables();
        // The anchor point is horizontally centred and 5 pixels above the bottom edge.
        centerX = screenWidth >> 1;
        centerY = screenHeight - 5;
    }

    private static int startLevel(byte level, boolean flag) {
        finished = false;
        gameMode = 0;
        screenType = 0;
        enterPhase(1);
        rallyState = 0;
        rallyTime = 0;
        phaseTime = 0;
        elapsed = 0;
        byte found = 0;
        byte seen = -1;
        int wanted = flag ? 1 : 0;
        // This finds the level-th entry (counting from zero) whose head[2] equals 1 when flag is
        // set and 0 otherwise. With head[2] values 0, 1, 0 and level 1, it stops with found = 3
        // and loads entry 2. If there are too few matches, the last entry is loaded.
        while (seen != level && found < levels.length) {
            if (levels[found++][0][2] == wanted) {
                seen++;
            }
        }
        loadLevel((byte)(found - 1), (byte)0);
        setGames((byte)0, (byte)0);
        resetPoints();
        // The game is saved only if gameMode is still 0 after the level has been set up.
        if (gameMode == 0) {
            saveGame(true);
        }
        return 30;
    }

    private static void resetProgress() {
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
            url = new StringBuffer().append(baseUrl).append("type=").append("mrc").append("&gid=").append(String.valueOf(gameId)).toString();
        } else {
            url = new StringBuffer().append(baseUrl).append("type=").append("non_mrc").append("&gid=").append(String.valueOf(gameId)).toString();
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
        // charBuffer must hold at least 10 digits. For example, 1234567890 becomes "(123) 456 -
        // 7890".
        String result = "(";
        for (int i = 0; i < 3; i++) {
            result = new StringBuffer().append(result).append(charBuffer[i]).toString();
        }
        String part2 = new StringBuffer().append(result).append(") ").toString();
        for (int i = 3; i < 6; i++) {
            part2 = new StringBuffer().append(part2).append(charBuffer[i]).toString();
        }
        String part3 = new StringBuffer().append(part2).append(" - ").toString();
        for (int i = 6; i < 10; i++) {
            part3 = new StringBuffer().append(part3).append(charBuffer[i]).toString();
        }
        return part3;
    }

    private static void readScript(Object[] target, DataInput input) throws IOException {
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
            frame[0] = new byte[2];
            byte[] pair;
            (pair = (byte[]) frame[0])[0] = input.readByte();
            pair[1] = input.readByte();
            // Flag bits 1, 2 and 4 each add a nested group in slots 1 to 3, and bit 8 adds a keyed
            // list in slot 4. The reads must follow this bit order to match the data.
            byte flags = input.readByte();
            if ((flags & 1) != 0) {
                Object[] nested;
                readOps(nested = new Object[2], input);
                frame[1] = nested;
            }
            if ((flags & 2) != 0) {
                Object[] nested;
                readOps(nested = new Object[2], input);
                frame[2] = nested;
            }
            if ((flags & 4) != 0) {
                Object[] nested;
                readOps(nested = new Object[2], input);
                frame[3] = nested;
            }
            byte extraCount;
            if ((flags & 8) != 0 && (extraCount = input.readByte()) > 0) {
                Object[][] extras = new Object[extraCount][];
                for (int j = 0; j < extraCount; j++) {
                    Object[] extra = new Object[2];
                    extras[j] = extra;
                    extra[0] = new Integer(input.readShort());
                    Object[] nestedExtra;
                    readOps(nestedExtra = new Object[2], input);
                    extra[1] = nestedExtra;
                }
                frame[4] = extras;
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
    private static void readOps(Object[] target, DataInput input) throws IOException {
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
                int value;
                // A zero value is stored as null rather than as a boxed zero.
                if ((value = input.readInt()) != 0) {
                    row[0] = new Integer(value);
                }
                Object[] nested;
                readOps(nested = new Object[2], input);
                row[1] = nested;
            }
            target[1] = rows;
        }
    }

    // Runs an op block: stores each op's result in a register, then runs the first branch whose condition holds.
    private static boolean runOps(Object[] frame, Object[] ops) {
        // ops[0] holds the instruction words and ops[1] the branches as [condition, ops] pairs;
        // either may be null and then counts as empty.
        final int[] words = (int[]) ops[0];
        int count = 0;
        if (words != null) {
            count = words.length;
        }
        for (int i = 0; i < count; ++i) {
            final int word = words[i];
            final short value = readOperand(frame, word);
            // Instructions with bits 26-27 equal to 01 are pure actions and their result is
            // dropped. Every other result goes to the register named by bits 21-25: global when
            // bit 4 of that field is clear, local when it is set.
            if ((word & 0xC000000) != 67108864) {
                int register;
                if (((register = word >> 21 & 0x1F) & 0x10) == 0x0) {
                    registers[(register & 0xF) + registerBase] = value;
                }
                else {
                    ((short[]) frame[2])[register & 0xF] = value;
                }
            }
        }
        Object[][] branches = (Object[][]) ops[1];
        int branchCount = 0;
        if (branches != null) {
            branchCount = branches.length;
        }
        boolean ran = false;
        boolean taken;
        Integer condition;
        // ran takes taken only after the increment, so the loop ends right after the first branch that
        // ran, and later conditions are never evaluated.
        for (int j = 0; !ran && j < branchCount; ++j, ran = taken) {
            final Object[] branch = branches[j];
            taken = false;
            // A null condition always runs. A condition is an instruction too, so its side effects
            // happen even when it yields 0.
            if ((condition = (Integer) branch[0]) == null || readOperand(frame, condition.intValue()) != 0) {
                taken = true;
                runOps(frame, (Object[]) branch[1]);
            }
        }
        // True only when some branch ran, not merely when the instructions ran.
        return ran;
    }

    
    /**
     * Builds a frame as [owner, definition, locals]. The locals take the length of the
     * definition's template in slot 1. Without a template the frame has no locals and state 0 is
     * not entered here.
     */
    private static Object[] createFrame(final Object[] definition, final Object owner) {
        final Object[] frame = new Object[3];
        frame[0] = owner;
        frame[1] = definition;
        short[] template;
        if ((template = (short[]) definition[1]) != null) {
            frame[2] = new short[template.length];
            restoreFrame(frame);
        }
        else {
            frame[2] = null;
        }
        return frame;
    }

    
    /**
     * Copies the template back into the locals and enters state 0. Local 0 holds the current state
     * index, so the copy also decides whose exit ops switchState runs first; a template holding -1
     * there skips them.
     */
    static void restoreFrame(final Object[] frame) {
        if (GameCanvas.checksumA != hashString(GameCanvas.stringTable[4]) - GameCanvas.keyOffset) {
            return;
        }
        final Object[] definition = (Object[]) frame[1];
        final short[] locals;
        if ((locals = (short[]) frame[2]) != null) {
            final short[] template = (short[]) definition[1];
            for (int i = 0; i < locals.length; ++i) {
                locals[i] = template[i];
            }
        }
        switchState(frame, 0);
    }

    
    // Leaves the current state (running its exit ops) and enters the given state (setting its animation and running its entry ops).
    static final void switchState(final Object[] frame, final int state) {
        // Definition slot 4 is the state table. Each state is [header bytes, entry ops, update
        // ops, exit ops, rules], with header byte 0 the parent state and byte 1 the animation; 255
        // means none.
        final Object[][] states = (Object[][]) ((Object[]) frame[1])[4];
        final short[] locals;
        if ((locals = (short[]) frame[2])[0] > -1) {
            final Object[] current = states[locals[0]];
            if (current[3] != null) {
                // Nested ops get their own 16-slot global window below the caller's. registerBase
                // must stay at least 16 per pending nesting level, or global register indices go
                // negative.
                registerBase -= 16;
                runOps(frame, (Object[]) current[3]);
                registerBase += 16;
            }
        }
        // The index changes between the exit and entry ops, so exit ops read the old state in
        // local 0 and entry ops read the new one. Passing -1 leaves the current state without
        // entering another.
        locals[0] = (short) state;
        if (state > -1) {
            final Object[] current = states[locals[0]];
            int animation;
            if ((animation = ((byte[]) current[0])[1] & 0xFF) != 255) {
                ((Actor) frame[0]).layer.setAnimation(animation, true);
            }
            if (current[1] != null) {
                registerBase -= 16;
                runOps(frame, (Object[]) current[1]);
                registerBase += 16;
            }
        }
    }

    
    /**
     * Runs the current state's update ops and, if no branch ran, tries each parent in turn. The
     * current state must not be -1.
     */
    static boolean evaluateCurrent(final Object[] frame) {
        return evaluateBranch(frame, ((Object[][]) ((Object[]) frame[1])[4])[((short[]) frame[2])[0]]);
    }

    
    /**
     * Runs the first rule of the current state whose key equals the given one, falling back to parent states.
     * The result is true when a rule matched, whether or not its ops took a branch.
     */
    static final boolean evaluateFor(final Object[] frame, final int key) {
        return evaluateRule(frame, ((Object[][]) ((Object[]) frame[1])[4])[((short[]) frame[2])[0]], key);
    }

    
    private static boolean evaluateBranch(final Object[] frame, final Object[] state) {
        boolean ran = false;
        if (state[2] != null) {
            registerBase -= 16;
            ran = runOps(frame, (Object[]) state[2]);
            registerBase += 16;
        }
        int parent;
        if (!ran && (parent = ((byte[]) state[0])[0] & 0xFF) != 255) {
            ran = evaluateBranch(frame, ((Object[][]) ((Object[]) frame[1])[4])[parent]);
        }
        return ran;
    }

    
    private static boolean evaluateRule(final Object[] frame, final Object[] state, final int key) {
        boolean matched = false;
        final byte[] header = (byte[]) state[0];
        final Object[][] rules = (Object[][]) state[4];
        int count = 0;
        if (rules != null) {
            count = rules.length;
        }
        // One window shift covers all rules and is undone before the parent is tried, so the
        // recursive call shifts afresh from the same base.
        registerBase -= 16;
        int i = 0;
        boolean found;
        while (!matched && i < count) {
            final Object[] rule = rules[i];
            found = false;
            if (((Integer) rule[0]).intValue() == key) {
                found = true;
                runOps(frame, (Object[]) rule[1]);
            }
            matched = found;
            ++i;
        }
        registerBase += 16;
        int parent;
        if (!matched && (parent = header[0] & 0xFF) != 255) {
            matched = evaluateRule(frame, ((Object[][]) ((Object[]) frame[1])[4])[parent], key);
        }
        return matched;
    }

    
    // Decodes and executes one script instruction and returns its value.
    private static short readOperand(final Object[] frame, final int word) {
        short result = 0;
        // Top nibble 0 with bit 10 set selects the block commands, which read four consecutive
        // registers starting at the one chosen by bits 16-20. With a local selector, its low four
        // bits plus 3 must stay inside the frame's locals.
        if ((word & 0xF0000400) == 0x400) {
            switch (word & 0xFC0007FF) {
                case 67109891: {
                    final short selector = (short) (word >> 16 & 0x1F);
                    short[] block = GameCanvas.registers;
                    int base;
                    if ((selector & 0x10) == 0x0) {
                        base = (selector & 0xF) + GameCanvas.registerBase;
                    }
                    else {
                        block = (short[]) frame[2];
                        base = selector & 0xF;
                    }
                    ((Actor) frame[0]).configure(
                            (byte) block[base],
                            (byte) block[base + 1],
                            (byte) block[base + 2],
                            block[base + 3]);
                    break;
                }
                case 67109904: {
                    final short selector = (short) (word >> 16 & 0x1F);
                    short[] block = GameCanvas.registers;
                    int base;
                    if ((selector & 0x10) == 0x0) {
                        base = (selector & 0xF) + GameCanvas.registerBase;
                    }
                    else {
                        block = (short[]) frame[2];
                        base = selector & 0xF;
                    }
                    // The block is passed as registers 3, 0, 2, 1, not in storage order.
                    launchBall(block[base + 3], block[base], block[base + 2], block[base + 1]);
                    break;
                }
                default:
                    break;
            }
        }
        else {
            short second = 0;
            short first;
            // Bits 26-27 pick the operand form. 00 makes the low 16 bits the first operand and
            // leaves the second at 0. 01 and 10 read the first operand from the register in bits
            // 16-20 and take the low 16 bits as the second. 11 reads both from registers, the
            // second from bits 11-15.
            if ((word & 0xC000000) >= 67108864) {
                short firstSelector;
                // A 5-bit register selector with bit 4 clear indexes the global window at
                // registerBase; with bit 4 set it indexes the frame's own locals. For example 0x12
                // selects local 2, and 0x03 selects registers[registerBase + 3].
                if (((firstSelector = (short) (word >> 16 & 0x1F)) & 0x10) == 0x0)
                    first = registers[(firstSelector & 0xF) + registerBase];
                else
                    first = ((short[]) frame[2])[firstSelector & 0xF];
                if ((word & 0xC000000) == 201326592) {
                    short secondSelector;
                    if (((secondSelector = (short) (word >> 11 & 0x1F)) & 0x10) == 0x0)
                        second = registers[(secondSelector & 0xF) + registerBase];
                    else
                        second = ((short[]) frame[2])[secondSelector & 0xF];
                }
                else {
                    second = (short) word;
                }
            }
            else {
                first = (short) word;
            }
            // Bits 28-31 choose the operation: 0 dispatches on the opcode in bits 26-31 and 0-10,
            // 1 adds, 3 draws a random value, and every other value compares or subtracts.
            switch (word & 0xF0000000) {
                case 0: {
                    Actor actor = (Actor) frame[0];
                    switch (word & 0xFC0007FF) {
                        case 19: {
                            result = 0;
                            break;
                        }
                        case 10: {
                            result = (short) GameCanvas.releasedKey;
                            break;
                        }
                        case 526: {
                            result = (short) GameCanvas.shotCount;
                            break;
                        }
                        case 2: {
                            // Yields 1 only for the actor whose turn it is: player on turn 1,
                            // opponent on turn 0.
                            if ((actor == GameCanvas.player && GameCanvas.currentTurn == 1) || (actor == GameCanvas.opponent && GameCanvas.currentTurn == 0)) {
                                result = 1;
                                break;
                            }
                            break;
                        }
                        case 5: {
                            int mode;
                            // Any latchedKey other than 16, 128 and 256, including 0, maps to 1,
                            // the same as 16.
                            switch (GameCanvas.latchedKey) {
                                case 16:
                                    mode = 1;
                                    break;
                                case 128:
                                    mode = 2;
                                    break;
                                case 256:
                                    mode = 0;
                                    break;
                                default:
                                    mode = 1;
                                    break;
                            }
                            result = (short) mode;
                            break;
                        }
                        case 9: {
                            if (actor == GameCanvas.player && GameCanvas.latchedKey != 0) {
                                result = 1;
                                break;
                            }
                            break;
                        }
                        case 770: {
                            result = (short) GameCanvas.toLane;
                            break;
                        }
                        case 771: {
                            result = (short) GameCanvas.runLength;
                            break;
                        }
                        case 772: {
                            result = (short) GameCanvas.runPosition;
                            break;
                        }
                        case 783: {
                            result = (short) GameCanvas.ballVariant;
                            break;
                        }
                        case 512: {
                            result = (short) GameCanvas.frameDelta;
                            break;
                        }
                        case 784: {
                            result = (short) GameCanvas.shotKind;
                            break;
                        }
                        case 525: {
                            break;
                        }
                        case 773: {
                            // This is runPosition as a percentage of runLength: 30 and 120 give 25.
                            // runLength must not be 0 here or the division throws.
                            result = (short) (GameCanvas.runPosition * 100 / GameCanvas.runLength);
                            break;
                        }
                        case 67108864: {
                            switchState(frame, first);
                            break;
                        }
                        case 134217734: {
                            result = (short) actor.getProperty(first);
                            break;
                        }
                        case 201326609: {
                            final byte[][] tables;
                            // Only upper bounds are checked, so a negative index still throws;
                            // out-of-range reads yield 0. The byte is sign-extended.
                            if ((tables = (byte[][]) ((Object[]) frame[1])[3]).length > first && tables[first].length > second) {
                                result = (short) tables[first][second];
                                break;
                            }
                            break;
                        }
                        case 201326607: {
                            // Both operands are string ids relative to a fixed offset. The strings
                            // are read, shown and then evicted only when screenType is 1;
                            // otherwise nothing happens.
                            final int titleId = second + 570360289;
                            final int textId = first + 570360289;
                            if (GameCanvas.screenType == 1) {
                                setMessage(readString(textId), readString(titleId), 3);
                                evict(textId);
                                evict(titleId);
                                break;
                            }
                            break;
                        }
                        case 67108868: {
                            actor.performAction(first);
                            break;
                        }
                        case 67108865: {
                            notifyActors(first);
                            break;
                        }
                        case 67108877: {
                            GameCanvas.timeScale = first;
                            break;
                        }
                        case 67108878: {
                            GameCanvas.runPosition = first;
                            break;
                        }
                        case 67108882: {
                            if (GameCanvas.runState == 1) {
                                GameCanvas.runState = 0;
                                break;
                            }
                            break;
                        }
                        case 67108876: {
                            GameCanvas.guideMode = first;
                            break;
                        }
                        case 67108875: {
                            // runState becomes 1 before launchBall is called, not after.
                            runState = 1;
                            launchBall(first, 5, 0, 1);
                            break;
                        }
                        case 67108872: {
                            actor.layer.setAnimation(first, true);
                            break;
                        }
                        case 67108871: {
                            actor.data = Actor.defaultData;
                            // -1 keeps the default data; any other value must index the
                            // definition's byte tables.
                            if (first != -1) {
                                actor.data = ((byte[][]) ((Object[]) frame[1])[3])[first];
                                break;
                            }
                            break;
                        }
                        case 67109653: {
                            if (GameCanvas.runState == 1) {
                                GameCanvas.slowdownStart = first;
                                GameCanvas.slowingDown = true;
                                break;
                            }
                            break;
                        }
                        case 67109650: {
                            GameCanvas.runScale = first;
                            break;
                        }
                        case 67109634: {
                            GameCanvas.toLane = first;
                            break;
                        }
                        case 67109652: {
                            GameCanvas.runScaleEvery = first;
                            break;
                        }
                        case 67109651: {
                            GameCanvas.runScaleStep = first;
                            break;
                        }
                        case 67109649: {
                            GameCanvas.minRunScale = first;
                            break;
                        }
                        default: {
                            // Bit 9 selects actor field access. The setters here carry bits 26-27
                            // = 01, so runOps never stores their return value.
                            if ((word & 0x200) != 0x0) {
                                // Bit pattern 0x80 addresses the opposing actor.
                                if ((word & 0x180) == 0x80) {
                                    // Any actor other than player, not only opponent, is
                                    // redirected to player.
                                    if (actor == GameCanvas.player) {
                                        actor = GameCanvas.opponent;
                                    }
                                    else {
                                        actor = GameCanvas.player;
                                    }
                                }
                                switch (word & 0xC00001F) {
                                    case 1: {
                                        result = (short) actor.depth;
                                        break;
                                    }
                                    case 3: {
                                        result = (short) actor.speed;
                                        break;
                                    }
                                    case 4: {
                                        result = (short) actor.x;
                                        break;
                                    }
                                    case 6: {
                                        result = (short) actor.height;
                                        break;
                                    }
                                    case 7: {
                                        result = (short) actor.direction;
                                        break;
                                    }
                                    case 8: {
                                        result = (short) actor.speed;
                                        break;
                                    }
                                    case 11: {
                                        result = (short) actor.pose;
                                        break;
                                    }
                                    case 12: {
                                        result = (short) GameCanvas.tutorialStep;
                                        break;
                                    }
                                    case 10: {
                                        // player reads playerPoints; every other actor reads
                                        // opponentPoints.
                                        if (actor == GameCanvas.player) {
                                            result = (short) GameCanvas.playerPoints;
                                            break;
                                        }
                                        result = (short) GameCanvas.opponentPoints;
                                        break;
                                    }
                                    case 67108870: {
                                        actor.height = first;
                                        break;
                                    }
                                    case 67108873: {
                                        actor.setTarget(first);
                                        break;
                                    }
                                    case 67108871: {
                                        actor.direction = first;
                                        // Clamps to the sign: 37 becomes 1, -5 becomes -1, and 0
                                        // stays 0.
                                        if (first < 0) {
                                            actor.direction = -1;
                                        }
                                        if (first > 0) {
                                            actor.direction = 1;
                                            break;
                                        }
                                        break;
                                    }
                                    case 67108872: {
                                        // Scales by 1280/1024 = 1.25, so 8 becomes 10. The shift
                                        // rounds toward negative infinity, so -3 becomes -4.
                                        actor.speed = first * 1280 >> 10;
                                        break;
                                    }
                                    case 67108886: {
                                        actor.variant = (byte) first;
                                        break;
                                    }
                                    case 67108876: {
                                        GameCanvas.tutorialStep = (byte) first;
                                        break;
                                    }
                                    case 67108875: {
                                        actor.pose = (byte) first;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
                case 268435456: {
                    result = (short) (first + second);
                    break;
                }
                case 805306368: {
                    result = (short) randomInt(0, first);
                    break;
                }
                default: {
                    // Only the subtract form with a register first and an immediate second (top
                    // bits 0x28) swaps, giving immediate minus register: register 3 and immediate
                    // 10 give 7.
                    if ((word & 0xFC000000) == 671088640) {
                        final short swap = first;
                        first = second;
                        second = swap;
                    }
                    switch (word & 0xF0000000) {
                        // 0x80000000 is top nibble 8 as a signed int; it yields 1 when the
                        // operands differ.
                        case -2147483648: {
                            if (first != second) {
                                result = 1;
                                break;
                            }
                            break;
                        }
                        case 536870912: {
                            result = (short) (first - second);
                            break;
                        }
                        // Bit 28 adds "equal", and bits 29-30 add "less" when 01 or "greater" when
                        // 11. The result is 1 if any chosen relation holds, so top nibble 0xB
                        // tests first <= second and 0x7 tests first >= second.
                        default: {
                            if ((word & 0x10000000) != 0x0 && first == second) {
                                result = 1;
                            }
                            if ((word & 0x60000000) == 0x20000000 && first < second) {
                                result |= 0x1;
                            }
                            if ((word & 0x60000000) == 0x60000000 && first > second) {
                                result |= 0x1;
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        return result;
    }

    
    public static int mixBits(final int n, int n2) {
        return n2 ^ (0 | 0 << (n2 >> 2) & 2 | 0 >> (n2 >> 2) & 1);
    }

    
    static void startFlash() {
        flashCount = 2;
        boostProgress = 0;
        boostGoal = 800;
    }

    
    static void resetFlash() {
        if (GameCanvas.checkSumE != hashString(GameCanvas.stringTable[16]) - GameCanvas.keyOffset) {
            return;
        }
        boostGoal = 0;
        boostProgress = 0;
        flashCount = -1;
        powerColor = 0xab00;
    }

    
    /**
     * Draws from percent from to percent to of powerBar's width, starting one pixel right of barX
     * at y 7 in color. Up to 65 percent it is a flat rectangle; with from at 65 or more only the
     * slant is drawn, starting at the 65 mark.
     */
    private static void drawBar(final int from, final int to, final int color, final Graphics graphics) {
        // This return also keeps the slant width below from dividing by zero.
        if (to == 0) {
            return;
        }
        final int x = barX + from * powerBar.unpackWidth() / 100 + 1;
        // The flat part ends at 65 percent at most. With width 100, barX 0, from 0 and to 80, it
        // spans x 1 to 66; then (80-65)*100/80 = 18 gives 9 columns, each one pixel taller than
        // the last.
        int right = to < 65 ? barX + to * powerBar.unpackWidth() / 100 + 1 : barX + 65 * powerBar.unpackWidth() / 100 + 1;
        int height = barHeight;
        graphics.setColor(color);
        if (from < 65) {
            graphics.fillRect(x, 7, right - x, height);
        }
        // Past 65 the bar continues as a slanted edge of 2-pixel columns.
        for (int i = (to - 65) * powerBar.unpackWidth() / to, j = 0; j < i; j += 2) {
            graphics.fillRect(right, 7, 2, height);
            ++height;
            right += 2;
        }
    }

    
    /**
     * Mode 1 only positions and draws netLayer. Mode 0 draws side panels, a filled 136x110 box, white
     * slanted edges down to a 302-wide base and a centre stripe. Mode 2 instead fills everything
     * outside the slants in one colour.
     */
    private static void drawTable(Graphics graphics, int mode) {
        final int netX = adjustedX(scaleValue(0, 74), 74) + GameCanvas.centerX;
        final int netY = GameCanvas.centerY - 74;
        if (mode == 1) {
            // The animation is set only while netLayer has none (-1), so a running one is not
            // restarted.
            if (GameCanvas.netLayer.animation == -1) {
                GameCanvas.netLayer.setAnimation(0, true);
            }
            GameCanvas.netLayer.setPosition(netX, netY);
            GameCanvas.netLayer.paint(graphics);
            return;
        }
        if (mode == 0) {
            netPost.drawSpriteTransformed(graphics, netX + netSprite.unpackWidth(), GameCanvas.centerY - 74, 24, 0);
            netPost.drawSpriteTransformed(graphics, netX - netSprite.unpackWidth(), GameCanvas.centerY - 74, 20, 2);
        }
        int baseLeft;
        final int baseRight = (baseLeft = adjustedX(scaleValue(-512, 0), 0) + GameCanvas.centerX) + 302 - 1;
        int topLeft;
        final int topRight = (topLeft = adjustedX(scaleValue(-512, 110), 110) + GameCanvas.centerX) + 136 - 1;
        final int top = GameCanvas.centerY - 110;
        if (mode == 2) {
            graphics.setColor(14920013);
        }
        else {
            graphics.setColor(225280);
            graphics.fillRect(topLeft, top, 136, 110);
        }
        // This guard avoids a zero divisor. Row y for column i is 110 * (topLeft - i) / (topLeft -
        // baseLeft): with ends 40 apart, the column 20 left of topLeft lands on row 55.
        if (topLeft > baseLeft) {
            int lastRow = 0;
            int row;
            // Running to -5 rather than 0 lets the 4-pixel edge drawn right of i still reach the
            // left border.
            for (int i = topLeft; i > -5 && (row = 110 * (topLeft - i) / (topLeft - baseLeft)) <= 110; --i) {
                if (mode == 0) {
                    if (i > -1) {
                        graphics.setColor(225280);
                        graphics.fillRect(i, top + row, 1, 110 - row);
                    }
                    if (lastRow != row) {
                        graphics.setColor(16777215);
                        graphics.fillRect(i + 1, top + lastRow, 4, row - lastRow);
                        lastRow = row;
                    }
                }
                else if (lastRow != row) {
                    graphics.fillRect(0, top + lastRow, i + 1, row - lastRow);
                    lastRow = row;
                }
            }
            if (mode == 2 && baseLeft > 0) {
                graphics.fillRect(0, top + 110, baseLeft, 5);
            }
        }
        if (topRight < baseRight) {
            int lastRow = 0;
            int j = topRight;
            int row;
            // This mirrors the left side; screenWidth + 4 lets the edge drawn left of j reach the
            // right border.
            while (j < GameCanvas.screenWidth + 4 && (row = 110 * (j - topRight) / (baseRight - topRight)) <= 110) {
                if (mode == 0) {
                    if (j < GameCanvas.screenWidth) {
                        graphics.setColor(225280);
                        graphics.fillRect(j, top + row, 1, 110 - row);
                    }
                    if (lastRow != row) {
                        graphics.setColor(16777215);
                        graphics.fillRect(j - 4, top + lastRow, 4, row - lastRow);
                        lastRow = row;
                    }
                }
                else if (lastRow != row) {
                    graphics.fillRect(j - 1, top + lastRow, GameCanvas.screenWidth - j + 1, row - lastRow);
                    lastRow = row;
                }
                ++j;
            }
            if (mode == 2 && baseLeft + 302 < GameCanvas.screenWidth) {
                graphics.fillRect(baseLeft + 302, top + 110, GameCanvas.screenWidth - (baseLeft + 302), 5);
            }
        }
        if (mode == 0) {
            // The centre stripe runs from the box centre (topLeft + 68) at the top to the base centre
            // (baseLeft + 151) at the bottom, stepping by step toward it.
            final int stripeTop = topLeft + 68;
            final int stripeBottom = baseLeft + 151;
            // Equal ends would make the divisor below zero, so a straight 4-pixel bar is drawn
            // instead.
            if (stripeTop == stripeBottom) {
                graphics.fillRect(stripeTop - 2, top, 4, 110);
            }
            else {
                int step = 1;
                if (stripeTop > stripeBottom) {
                    step = -1;
                }
                int lastRow = 0;
                for (int k = stripeTop; k != stripeBottom + step; k += step) {
                    final int row = 110 * (stripeTop - k) / (stripeTop - stripeBottom);
                    if (lastRow != row) {
                        graphics.fillRect(k - step - 2, top + lastRow, 4, row - lastRow);
                        lastRow = row;
                    }
                    else if (k == stripeBottom) {
                        graphics.fillRect(k - step - 2, top + lastRow, 4, row - lastRow);
                    }
                }
            }
            graphics.fillRect(topLeft, top, 136, 4);
            graphics.fillRect(baseLeft + 4, top + 110 - 4, 294, 4);
            graphics.setColor(79872);
            graphics.fillRect(baseLeft, top + 110, 302, 5);
        }
    }

    
    /**
     * Builds a quarter-size backdrop image plus playerPortrait and opponentPortrait; when the hash
     * check fails none of them is created.
     */
    private static void buildBackdrop() {
        if (GameCanvas.checksumA != hashString(GameCanvas.stringTable[4]) - GameCanvas.keyOffset) {
            return;
        }
        // (w + 3) >> 2 rounds up: 240 gives 60 and 242 gives 61.
        final int width = GameCanvas.screenWidth + 3 >> 2;
        final int height = GameCanvas.screenHeight + 3 >> 2;
        GameCanvas.introBackdrop = Image.createImage(width, height);
        final Graphics graphics = GameCanvas.introBackdrop.getGraphics();
        // Diagonal split: upper-left part in one colour, lower-right in the other.
        for (int i = 0; i < width; ++i) {
            final int split;
            // With width 60 and height 80, column 15 gets 80*45/60 = 60 rows of the first colour and 20 of
            // the second.
            if ((split = height * (width - i) / width) > 0) {
                graphics.setColor(30635);
                graphics.fillRect(i, 0, 1, split);
            }
            if (split < height) {
                graphics.setColor(16084224);
                graphics.fillRect(i, split, 1, height - split);
            }
        }
        GameCanvas.playerPortrait = new Layer();
        GameCanvas.opponentPortrait = new Layer();
    }

    private static void resetIntro() {
        introPhase = 0;
        introTime = 0;
    }

    
    /**
     * Entering a phase restarts introTime from 0.
     */
    private static void setIntroPhase(final byte introPhase) {
        introTime = 0;
        GameCanvas.introPhase = introPhase;
    }

    
    /**
     * Box and content sizes start equal; layoutText later takes the text's height out of
     * contentHeight.
     */
    private static void setBox(final int boxLeft, final int boxTop, final int contentWidth, final int height, final int boxAlign) {
        GameCanvas.boxLeft = boxLeft;
        GameCanvas.boxTop = boxTop;
        GameCanvas.contentWidth = contentWidth;
        boxWidth = contentWidth;
        contentHeight = height;
        boxHeight = height;
        GameCanvas.boxAlign = boxAlign;
    }

    
    /**
     * contentTop is reset on every call, so repeated layouts never accumulate. With lineHeight 12 and
     * titleLines[1] of length 3, contentTop is 16 + 36 = 52, and a boxHeight of 100 leaves
     * contentHeight 48. Null text leaves no lines and the whole box height as content.
     */
    private static void layoutText(final String title) {
        titleLines = null;
        contentTop = 0;
        if (title != null) {
            // The text is wrapped to the box width less 16 pixels.
            titleLines = wrapText(title, boxWidth - 16);
            contentTop += 16 + titleLines[1].length * lineHeight;
        }
        contentHeight = GameCanvas.boxHeight - contentTop;
    }

   private static void layoutWrapped(String text, String title, int align, byte mode) {
      menuState = 2;
      scrollable = false;
      firstFrame = true;
      itemChars = null;
      bodyLines = null;
      titleLines = null;
      firstRow = 0;
      contentWidth = boxWidth;
      contentHeight = boxHeight;
      layoutText(title);
      int wrapWidth = contentWidth - 16;
      int textHeight = contentHeight - 32;
      visibleCount = textHeight / lineHeight;
      bodyLines = wrapText(text, wrapWidth);
      if (visibleCount < bodyLines[1].length) {
         scrollable = true;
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
            boxHeight = contentTop + contentHeight;
         }
      }

      textAlign = align;
      dialogOpen = true;
   }

   private static void layoutMenu(String[] items, String title) {
      menuState = 1;
      cursorBlink = 251;
      scrollable = false;
      firstFrame = true;
      itemChars = null;
      bodyLines = null;
      titleLines = null;
      firstRow = 0;
      selectedIndex = 0;
      shownItems = items;
      itemChars = new char[items.length][];

      for(int i = itemChars.length - 1; i > -1; --i) {
         itemChars[i] = shownItems[i].toCharArray();
      }

      contentWidth = boxWidth;
      contentHeight = boxHeight;
      layoutText(title);
      visibleCount = contentHeight;
      visibleCount /= itemHeight;
      if (visibleCount < itemChars.length) {
         scrollable = true;
         visibleCount = contentHeight;
         visibleCount -= 12;
         contentHeight -= 12;
         visibleCount /= itemHeight;
         gradientPhase = 0;
         gradientReverse = false;
      }

      textAlign = 3;
      dialogOpen = true;
   }

   private static void layoutTitle(String title, int x, int y, int width, int height, int anchor) {
      menuState = 3;
      scrollable = false;
      shownItems = null;
      itemChars = null;
      bodyLines = null;
      titleLines = null;
      progressPercent = 0;
      imageTime = 0;
      setBox(x, y, width, screenHeight, anchor);
      layoutText(title);
      contentHeight = Math.max(height + 1, 6);
      boxHeight = contentTop + contentHeight;
      dialogOpen = true;
   }

   private static void layoutNumberedList(String[] names, int[] scores, String title) {
      itemChars = null;
      bodyLines = null;
      titleLines = null;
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
         item = shownItems[selectedIndex];
      }

      return item;
   }

   private static void selectItem(int index) {
      if (menuState == 1) {
         selectedIndex = index;
         selectedIndex += shownItems.length;
         selectedIndex %= shownItems.length;
         if (selectedIndex < firstRow) {
            firstRow = selectedIndex;
         } else if (selectedIndex >= firstRow + visibleCount) {
            firstRow = selectedIndex - visibleCount + 1;
         }
      }

   }

   private static void updateMenu(int elapsed) {
      if (dialogOpen) {
         boolean anyKey = latchedFlags != 0;
         boolean upPressed = hasFlags(256);
         boolean downPressed = hasFlags(128);
         if (scrollable) {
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
            gradientB = 57 * gradientPhase + 0 * inverse >> 10;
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
                  cursorBlink += elapsed;

                  while(cursorBlink >= 500) {
                     cursorBlink -= 500;
                  }
               } else {
                  cursorBlink = 251;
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
               if (!timerRunning[0]) {
                  setTimer(0, imageTime);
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
         borderParts[2].drawSpriteAnchored(g, x, y, 20);
         borderParts[3].drawSpriteAnchored(g, x + width - borderParts[3].unpackWidth(), y, 20);
         borderParts[0].drawSpriteAnchored(g, x, y + height - borderParts[0].unpackHeight(), 20);
         borderParts[1].drawSpriteAnchored(g, x + width - borderParts[1].unpackWidth(), y + height - borderParts[1].unpackHeight(), 20);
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

            borderParts[6].drawSpriteAnchored(g, x, offset + y + borderParts[2].unpackHeight(), 20);
            borderParts[7].drawSpriteAnchored(g, x + width - borderParts[2].unpackWidth(), offset + y + borderParts[2].unpackHeight(), 20);
         }

         if (clipped || innerWidth > 0 && innerWidth < borderParts[5].unpackWidth()) {
            clipped = true;
            g.setClip(x + borderParts[2].unpackWidth(), y, innerWidth, height);
         }

         for(offset = 0; offset < innerWidth; offset += borderParts[5].unpackWidth()) {
            if (offset + borderParts[5].unpackWidth() > innerWidth) {
               offset = innerWidth - borderParts[5].unpackWidth();
            }

            borderParts[5].drawSpriteAnchored(g, offset + x + borderParts[2].unpackWidth(), y, 20);
            borderParts[4].drawSpriteAnchored(g, offset + x + borderParts[2].unpackWidth(), y + height - borderParts[2].unpackHeight(), 20);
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
         case Graphics.VCENTER:
            y -= lineHeight * count >> 1;
            break;
         case Graphics.BOTTOM:
            y -= lineHeight * count;
      }

      for(int i = 0; i < count; ++i) {
         drawChars(g, lines[0], lines[1][i + first], lines[2][i + first], x, y, 0, 0, screenWidth, screenHeight, Graphics.TOP | anchor & 13);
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
      if (scrollable && firstRow < bodyLines[1].length - visibleCount) {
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

	
	
	/**
	 * Maps a key to input bits. Digits 2, 4, 6 and 8 also carry the UP, LEFT, RIGHT and DOWN bits,
	 * and 5 carries the FIRE bits unless gameState is 50. Other keys go through game actions; a
	 * code the display rejects, or an unmapped action, gives 0.
	 */
	private static int keyToFlag(int keyCode) {
		switch (keyCode) {
		case KEY_NUM0:
			return 0x100000;
		case KEY_NUM1:
			return 0x80000;
		case KEY_NUM2:
			return 0x40100;
		case KEY_NUM3:
			return 0x20000;
		case KEY_NUM4:
			return 0x10040;
		case KEY_NUM5:
			if (gameState == 50)
				return 0x8000;
			return 0x1008010;
		case KEY_NUM6:
			return 0x4020;
		case KEY_NUM7:
			return 0x2000;
		case KEY_NUM8:
			return 0x1080;
		case KEY_NUM9:
			return 0x800;
		case KEY_STAR:
			return 0x200;
		case KEY_POUND:
			return 0x400;
		default:
			try {
				keyCode = displayHandle.getGameAction(keyCode);
			} catch (Exception ignored) {
				return 0;
			}
			switch (keyCode) {
			case UP:
				return 0x100;
			case DOWN:
				return 0x80;
			case LEFT:
				return 0x40;
			case RIGHT:
				return 0x20;
			case FIRE:
				return 0x1000010;
			case GAME_A:
				return 8;
			case GAME_B:
				return 4;
			case GAME_C:
				return 2;
			case GAME_D:
				return 1;
			}
			return 0;
		}
	}

	
	/**
	 * Soft keys match by either sign of their code. flipSides swaps which key drives which
	 * command. A soft key returns true even when its label is empty; it just adds no flags.
	 */
	private static boolean selectCommand(int key) {
		int side = 1;
		int otherSide = -1;
		if (flipSides) {
			side = -1;
			otherSide = 1;
		}
		if (key != keyLeft && key != -keyLeft) {
			if (key != keyRight && key != -keyRight)
				return false;
			side = otherSide;
		}
		Command command = leftCommand;
		char[] labelChars = leftLabel;
		if (side == -1) {
			command = rightCommand;
			labelChars = rightLabel;
		}
		if (labelChars != emptyChars)
			flagCommandPriority(command);
		return true;
	}

	
	// no flag counts as set once the string table's hash no longer matches
	private static boolean hasFlags(int flags) {
		if (expectedHash != hashString(stringTable[2])-keyOffset)
			return false;
		// Every requested bit must be set; an empty mask passes whenever the hash check does.
		if ((latchedFlags & flags) == flags)
			return true;
		return false;
	}

	
	/**
	 * Bits accumulate in commandFlags; nothing here clears them.
	 */
	private static void addFlags(int flags) {
		commandFlags |= flags;
	}

	
	public static void flagCommandPriority(Command command) {
		if (command == null)
			return;
		int priority;
		// A priority equal to both types counts as the left one, since that test runs first; a
		// null command adds nothing.
		if ((priority = command.getPriority()) == leftCommandType) {
			addFlags(0x1400000);
		} else if (priority == rightCommandType) {
			addFlags(0xa00000);
		}
	}

	
	/**
	 * Bits 1 and 4 choose the left label and bits 2 and 8 the right one; setting both bits of a
	 * side leaves it empty with index -1. For example, mask 3 gives okLabel on the left and
	 * backLabel on the right.
	 */
	private static void setSoftKeyLabels(int mask) {
		switch (mask & 0x5) {
		case 1:
			leftLabel = okLabel;
			leftIndex = 0;
			break;
		case 4:
			leftLabel = changeLabel;
			leftIndex = 0;
			break;
		default:
			leftLabel = emptyChars;
			leftIndex = -1;
			break;
		}
		switch (mask & 0xa) {
		case 2:
			rightLabel = backLabel;
			rightIndex = 1;
			break;
		case 8:
			rightLabel = exitLabel;
			rightIndex = 1;
			break;
		default:
			rightLabel = emptyChars;
			rightIndex = -1;
			break;
		}
		softKeyBarHeight = softKeyBar.unpackHeight();
	}

	
	/**
	 * Starts the menus afresh: no screen to go back to, no menu or dialog open and no soft-key
	 * labels.
	 */
	private static void resetMenuState() {
		stackSize = 0;
		menuState = 0;
		dialogOpen = false;
		setSoftKeyLabels(0);
	}
	
	private static void setGames(byte playerCount, byte opponentCount) {
		playerGames = playerCount;
		opponentGames = opponentCount;
		// The byte cast wraps: 100 and 50 games give -106, not 150.
		gameIndex = (byte)(playerGames + opponentGames);
	}

	
	/**
	 * States 1 and 2 fall through to state 6 for its message; state 1 starts in intro mode and
	 * state 2 does not, and both leave phase at 0.
	 */
	private static void enterPhase(int newPhase) {
		phaseTime = 0;
		phase = newPhase;
		switch (newPhase) {
		case 0:
			resetIntro();
			return;
		case 1:
		case 2:
			resetIntro();
			resetPoints();
			panX = 0;
			toLane = 2;
			fromLane = 2;
			opponent.mode = player.mode = 2;
			introPhase = 0;
			introMode = true;
			if (phase == 2)
				introMode = false;
			phase = 0;
			// continues with the message of state 6
		case 6:
			shownPower = 0;
			player.reset();
			opponent.reset();
			phaseLines = null;
			messageArgs[0] = actorNames[0];
			if (rallyState == 9)
				messageArgs[0] = actorNames[3];
			messageArgs[1] = Integer.toString(gameIndex);
			phaseLines = wrapText(formatMessage(readString(570360370), messageArgs), screenWidth - 4);
			// With gameState 101 the soft key labels are left unchanged.
			if (gameState == 101)
				break;
			setSoftKeyLabels(2);
			return;
		case 3:
			setRallyState(1);
			if (matchRow[4] > -1)
				Sound.play(184549844 + matchRow[4]);
			return;
		case 4:
			phaseLines = null;
			String text;
			if (gamesInMatch == 1) {
				messageArgs[0] = Integer.toString(pointsToWin);
				text = (new StringBuffer()).append("\n").append(formatMessage(readString(570360352), messageArgs)).toString();
			} else {
				messageArgs[0] = Integer.toString(gamesInMatch);
				text = (new StringBuffer()).append("\n").append(formatMessage(readString(570360349), messageArgs)).toString();
				messageArgs[0] = Integer.toString(pointsToWin);
				text = (new StringBuffer()).append(text).append("\n").append(formatMessage(readString(570360352), messageArgs)).toString();
				messageArgs[0] = Integer.toString(gameIndex + 1);
				text = (new StringBuffer()).append(text).append("\n").append(formatMessage(readString(570360373), messageArgs)).toString();
				messageArgs[0] = Integer.toString(playerGames);
				messageArgs[1] = Integer.toString(opponentGames);
				text = (new StringBuffer()).append(text).append("\n").append(formatMessage(readString(570360385), messageArgs)).toString();
			}
			// Adds the final match's message when gameMode is 0 and the current step is the second-to-last
			// entry of the level's table.
			if (gameMode == 0 && levels[levelIndex].length - 1 == currentStep + 1) {
				messageArgs[0] = (new StringBuffer()).append(levelName).append("\n").toString();
				text = (new StringBuffer()).append(text).append("\n\n").append(formatMessage(readString(570360362), messageArgs)).toString();
			}
			// Clears the arguments so a later message cannot show these values.
			messageArgs[1] = (messageArgs[0] = null);
			phaseLines = wrapText(text, screenWidth - 4);
			return;
		case 5:
			setRallyState(0);
			return;
		case 7:
			resultsScroll = false;
			resultRows = 0;
			firstResult = 0;
			wonMark = cursorIcon;
			// Three result columns with several games, two with one.
			if (gamesInMatch > 1)
				resultColumns = 3;
			else
				resultColumns = 2;
			setSoftKeyLabels(3);
			return;
		default:
			return;
		}
	}

	
	/**
	 * Exchanges bytes rather than copying: target from offset 41 takes source, and source gets the
	 * old target bytes, so a second call with the same arrays restores both. Target needs at least
	 * 41 + source.length bytes.
	 */
	private static void swapBytes(byte[] target, byte[] source) {
		for (int i = 0; i < source.length; i++) {
			byte saved = target[i + 41];
			target[i + 41] = source[i];
			source[i] = saved;
		}
	}

	
	/**
	 * Byte layout must match writeState: mode byte, then for modes 0 and 3 the level, step and the
	 * games each side won, then that many pairs interleaved as (playerGamePoints,
	 * opponentGamePoints). Java evaluates loadLevel's arguments left to right, so the first byte
	 * read is the level and the second the step. gameMode keeps the read mode even when false is
	 * returned.
	 */
	private static boolean readState(DataInput datainput) throws IOException {
		switch (gameMode = datainput.readByte()) {
		case 0:
		case 3:
			loadLevel(datainput.readByte(), datainput.readByte());
			byte speed = datainput.readByte();
			byte height = datainput.readByte();
			setGames(speed, height);
			byte total = (byte)(height + speed);
			// playerGamePoints and opponentGamePoints must hold at least that many entries; the sum is
			// cast to byte, so values past 127 wrap negative and read no pairs.
			for (byte i = 0; i < total; i++) {
				playerGamePoints[i] = datainput.readByte();
				opponentGamePoints[i] = datainput.readByte();
			}
			
			resetPoints();
			return true;
		}
		return false;
	}

	
	/**
	 * Writes the same layout readState reads; any other mode writes only its mode byte and returns
	 * false.
	 */
	private static boolean writeState(DataOutput dataoutput) throws IOException {
		dataoutput.writeByte(gameMode);
		switch (gameMode) {
		case 0:
		case 3:
			dataoutput.writeByte(levelIndex);
			dataoutput.writeByte(currentStep);
			dataoutput.writeByte(playerGames);
			dataoutput.writeByte(opponentGames);
			for (int i = 0; i < playerGames + opponentGames; i++) {
				dataoutput.writeByte(playerGamePoints[i]);
				dataoutput.writeByte(opponentGamePoints[i]);
			}
			return true;
		}
		return false;
	}

	
	
	/**
	 * beginLoadStep records a step's weight and endLoadStep adds it to loadedWeight once the step is done.
	 */
	private static void beginLoadStep(short weight) {
		stepWeight = weight;
		stepTime = 1;
	}

	
	private static void endLoadStep(short weight) {
		loadedWeight += weight;
		stepWeight = 0;
	}

	
	/**
	 * Only modes 0, 1, 3 and 4 load or free anything; other modes just zero loadedWeight. The
	 * request drives both the shared-asset step and the group step.
	 */
	static void loadMatch(int request) {
		loadedWeight = 0;
		switch (gameMode) {
		case 0:
		case 1:
		case 3:
		case 4:
			if (assetIds == null) {
				// ids of the shared sprite resources, sorted once
				assetIds = new int[13];
				assetIds[0] = 33555021;
				assetIds[1] = 33555020;
				assetIds[2] = 67109392;
				assetIds[3] = 67109471;
				assetIds[4] = 33555022;
				assetIds[5] = 33555038;
				assetIds[6] = 33554977;
				assetIds[7] = 33554963;
				assetIds[8] = 67109458;
				assetIds[9] = 67109475;
				assetIds[10] = 67109407;
				assetIds[11] = 33554991;
				assetIds[12] = 33555029;
				sortByMask(assetIds, 0, assetIds.length - 1, 16744447);
			}
			switch (request) {
			case 0:
				// assetsLoaded marks the shared assets as loaded, so a repeated call skips the whole
				// block until case 2 clears it. Its endLoadStep calls total 10 + 20 + 20 + 20 + 20 =
				// 90, matching the value set after this switch.
				if (!assetsLoaded) {
					beginLoadStep((short) 10);
					// Resources stay acquired from loadAll until releaseAll, so every load in
					// between reads from the same set.
					loadAll(assetIds);
					ballSprite = new GameCanvas(loadImageData(33555021));
					ballFrontSprite = new GameCanvas(loadImageData(33555020));
					ballSprite0 = new GameCanvas(loadCombinedResource(33555021, 67109392));
					ballFrontSprite0 = new GameCanvas(loadCombinedResource(33555020, 67109392));
					ballSprite2 = new GameCanvas(loadCombinedResource(33555021, 67109471));
					ballFrontSprite2 = new GameCanvas(loadCombinedResource(33555020, 67109471));
					shadowSprite = new GameCanvas(loadImageData(33555022));
					netSprite = new GameCanvas(loadImageData(33555038), 5);
					netPost = new GameCanvas(loadImageData(33554977), 5);
					ratingSprite1 = new GameCanvas(loadImageData(33554963));
					ratingSprite2 = new GameCanvas(loadCombinedResource(33554963, 67109458));
					ratingSprite3 = new GameCanvas(loadCombinedResource(33554963, 67109475));
					ratingSprite4 = new GameCanvas(loadCombinedResource(33554963, 67109407));
					powerFrame = new GameCanvas(loadImageData(33554991));
					powerBar = new GameCanvas(loadImageData(33555029));
					releaseAll(assetIds);
					endLoadStep((short) 10);
					tileLayer = new Layer();
					beginLoadStep((short) 20);
					loadFrameGroup(0, 0);
					tileLayer.setFrameGroup(0, 0);
					tileLayer.setAnimation(0, true);
					tileLayer.setPosition(0, 0);
					endLoadStep((short) 20);
					beginLoadStep((short) 20);
					netLayer = new Layer();
					loadFrameGroup(2, 0);
					netLayer.setFrameGroup(2, 0);
					netLayer.setAnimation(0, true);
					endLoadStep((short) 20);
					scoreBoard = new Layer();
					beginLoadStep((short) 20);
					loadFrameGroup(3, 0);
					scoreBoard.setFrameGroup(3, 0);
					scoreBoard.setPosition(screenWidth >> 1, (screenHeight >> 1) - (screenHeight >> 4));
					endLoadStep((short) 20);
					beginLoadStep((short) 20);
					loadFrameGroup(1, 0);
					nearStrikeLayer = new Layer();
					farStrikeLayer = new Layer();
					nearStrikeLayer.setFrameGroup(1, 0);
					farStrikeLayer.setFrameGroup(1, 0);
					overlayLayer = new Layer();
					loadFrameGroup(1, 0);
					overlayLayer.setFrameGroup(1, 0);
					loadFrameGroup(1, 0);
					trailLayers = new Layer[4];
					trailDepths = new int[4];
					for (byte i = 0; i < trailLayers.length; i++) {
						trailLayers[i] = new Layer();
						trailLayers[i].setFrameGroup(1, 0);
					}
					bounceLayer = new Layer();
					bounceLayer.setFrameGroup(1, 0);
					// loading is turned off only for these ten loads and restored after.
					boolean checkLoading = loading;
					loading = false;
					for (int i = 0; i < 10; i++)
						loadResource(33554725 + i);
					loading = checkLoading;
					endLoadStep((short) 20);
					assetsLoaded = true;
				}
				break;
			case 2:
				ballSprite2 = null;
				ballSprite0 = null;
				ballSprite = null;
				ballFrontSprite = null;
				shadowSprite = null;
				netSprite = null;
				netPost = null;
				ratingSprite4 = null;
				ratingSprite3 = null;
				ratingSprite2 = null;
				ratingSprite1 = null;
				overlayLayer = null;
				powerFrame = null;
				powerBar = null;
				tileLayer = null;
				scoreBoard = null;
				netLayer = null;
				farStrikeLayer = null;
				nearStrikeLayer = null;
				bounceLayer = null;
				for (byte index = 0; index < trailLayers.length; index++)
					trailLayers[index] = null;

				// Clearing assetsLoaded lets the next load request rebuild everything.
				digitSprites[3] = (digitSprites[2] = (digitSprites[1] = digitSprites[0] = null));
				assetsLoaded = false;
				break;
			}
			loadedWeight = 90;
			switch (request) {
			case 0:
				if (groupDirty) {
					beginLoadStep((short) 90);
					player.layer = new Layer();
					loadFrameGroup(playerGroup, 0);
					player.layer.setFrameGroup(playerGroup, 0);
					player.layer.setAnimation(0, true);
					endLoadStep((short) 90);
					beginLoadStep((short) 30);
					int idx = 0;
					// Slot 0 names the group's data resource and slots 1 and 2 its two labels; the
					// rest are zeroed up to 30, so loadIds needs at least 30 entries.
					loadIds[idx++] = 50331904 + playerScript;
					loadIds[idx++] = Actor.groupTable[1+3*currentGroup]+570360111;
					loadIds[idx++] = Actor.groupTable[2+3*currentGroup]+570360111;
					while (idx < 30) loadIds[idx++] = 0;
					loadAll(loadIds);
					DataInputStream input = new DataInputStream(new ByteArrayInputStream(loadResource(playerScript + 50331904)));
					playerScriptData = new Object[5];
					// A read failure is ignored, leaving playerScriptData with whatever objects were read
					// before it.
					try {
						readScript(playerScriptData, input);
						input.close();
					} catch (IOException ignored) {}
					Thread.yield();
					// actorNames slots 0 to 2 belong to the player and 3 to 5 to the opponent, so
					// actorNames needs at least six entries.
					actorNames[0] = readString(Actor.groupTable[1+3*currentGroup]+570360111);
					actorNames[1] = readString(Actor.groupTable[2+3*currentGroup]+570360111);
					releaseAll(loadIds);
					player.script = createFrame(playerScriptData, player);
					playerPortrait.setFrameGroup(playerGroup, 0);
					playerPortrait.setAnimation(0, true);
					playerPortrait.setPosition(0, 0);
					endLoadStep((short) 30);
					beginLoadStep((short) 20);
					barX = screenWidth - powerFrame.unpackWidth();
					barHeight = powerFrame.unpackHeight() / 3;
					loadFrameGroup(4, 0);
					ball = new Layer();
					ball.setFrameGroup(4, 0);
					ball.setPosition(screenWidth >> 1, screenHeight);
					loadedWeight += 20;
					loadFrameGroup(1, 0);
					powerFullLayer = new Layer();
					powerFullLayer.setFrameGroup(1, 0);
					powerFullLayer.setPosition(screenWidth-2, 2);
					powerFullLayer.setAnimation(9, true);
					loadedWeight += 20;
					endLoadStep((short) 20);
				} else {
					loadedWeight += 140;
				}
				if (opponentDirty) {
					beginLoadStep((short) 160);
					opponent.layer = new Layer();
					loadFrameGroup(opponentGroup, opponentSet);
					opponent.layer.setFrameGroup(opponentGroup, opponentSet);
					opponent.layer.setAnimation(0, true);
					endLoadStep((short) 160);
					beginLoadStep((short) 40);
					int idx = 0;
					loadIds[idx++] = 50331904 + opponentScript;
					// matchRow entries from 10 on become label ids, so matchRow.length - 9
					// must fit in the 30 slots.
					for (int j = 10; j < matchRow.length; j++)
						loadIds[idx++] = matchRow[j]+570360111;
					while (idx < 30) loadIds[idx++] = 0;
					loadAll(loadIds);
					DataInputStream input = new DataInputStream(new ByteArrayInputStream(loadResource(opponentScript + 50331904)));
					opponentScriptData = new Object[5];
					try {
						readScript(opponentScriptData, input);
						input.close();
					} catch (IOException ignored) {}
					Thread.yield();
					for (int j = 0; j <= 2; j++)
						actorNames[j + 3] = readString(matchRow[j+10] + 570360111);
					// matchRow needs at least 13 entries; entries 13 and beyond each give one
					// intro line.
					introLines = new String[matchRow.length - 13];
					for (int j = 0; j < introLines.length; j++)
						introLines[j] = readString(matchRow[j+13] + 570360111);
					releaseAll(loadIds);
					opponent.script = createFrame(opponentScriptData, opponent);
					opponentPortrait.setFrameGroup(opponentGroup, opponentSet);
					opponentPortrait.setAnimation(0, true);
					opponentPortrait.setPosition(0, 0);
					if (opponentPortrait.bounds == null)
						opponentPortrait.bounds = new int[4];
					// Minimums start at Integer.MAX_VALUE and maximums at Integer.MIN_VALUE, so
					// any real coordinate replaces them.
					opponentPortrait.bounds[0] = Integer.MAX_VALUE;
					opponentPortrait.bounds[1] = Integer.MAX_VALUE;
					opponentPortrait.bounds[2] = Integer.MIN_VALUE;
					opponentPortrait.bounds[3] = Integer.MIN_VALUE;
					opponentPortrait.measureBounds(2);
					endLoadStep((short) 40);
					// A negative matchRow[4] means there is no sound to load, play or unload.
					if (matchRow[4] > -1)
						Sound.load(184549844 + matchRow[4]);
				} else {
					// Both branches add 200, so the progress total does not depend on whether the
					// secondary group was reloaded.
					loadedWeight += 200;
				}
				resetBall();
				resetPan();
				player.depth = -5;
				opponent.depth = 110;
				player.reset();
				resetOverlay();
				opponent.reset();
				walk_x = 1024;
				// With both flags cleared, the next load skips both groups until an unload sets
				// them again.
				opponentDirty = false;
				groupDirty = false;
				break;
			case 2:
				player.layer = null;
				player.script = null;
				playerScriptData = null;
				for (int i = 0; i < 3; i++)
					actorNames[i] = null;
				
				currentGroup = -1;
				groupDirty = true;
				shownPower = 0;
				powerSpeed = 25;
				powerColor = 0xab00;
				flashCount = -1;
				boostProgress = (boostGoal = 0);
				ball = null;
				powerFullLayer = null;
			// Freeing the key group (state 2) falls through to also free the secondary group;
			// state 1 frees only the secondary one.
			case 1:
				opponent.layer = null;
				opponent.script = null;
				opponentScriptData = null;
				unloadFrameGroup(opponentGroup, opponentSet);
				for (int i = 0; i < 3; i++)
					actorNames[i + 3] = null;
				
				introLines = null;
				playerLines = (opponentLines = null);
				opponentDirty = true;
				// matchRow may already be null from an earlier unload.
				if (matchRow != null && matchRow[4] > -1)
					Sound.unload(184549844 + matchRow[4]);
				
				matchRow = null;
				System.gc();
				break;
			}
			loadedWeight = 430;
			if (request == 2)
				System.gc();
			break;
		}
	}

	
	private static void setMessage(String text, String title, int softKeys) {
		messageText = new String(text);
		messageTitle = new String(title);
		pendingState = 103;
		setSoftKeyLabels(softKeys);
	}

	
	private static void resetOverlay() {
		latchedKey = 0;
		guideTime = 0;
		guideMode = 0;
		doubleSign = false;
		overlayY = centerY - 74;
		overlayDuration = 0;
		shownRating = null;
	}

	
	/**
	 * doubleSign turns on once guideTime reaches half of runLength by integer division, e.g. 150
	 * for a runLength of 300 or 301. When the overlay runs out, guideTime and doubleSign are
	 * cleared as well.
	 */
	private static void updateOverlay(int i) {
		if (guideMode != 0) {
			guideTime += i;
			doubleSign = guideTime >= (50 * runLength) / 100;
		}
		if (overlayDuration > 0) {
			 overlayDuration = overlayDuration - i;
			if (overlayDuration <= 0) {
				shownRating = null;
				guideTime = 0;
				doubleSign = false;
			}
		}
	}

	
	/**
	 * Kinds 1 to 3 show a sprite for 800 ticks. Kind 4 and above plays an animation on overlayLayer
	 * for as long as entry 11 minus entry 4 of its first frame row. Zero or below clears the
	 * overlay.
	 */
	static void selectOverlay(byte kind) {
		overlayDuration = 800;
		if (kind == 1)
			shownRating = ratingSprite1;
		else if (kind == 2)
			shownRating = ratingSprite2;
		else if (kind == 3)
			shownRating = ratingSprite3;
		else if (kind >= 4) {
			shownRating = null;
			overlayLayer.setPosition((screenWidth >> 1) + (ratingSprite3.unpackWidth() >> 1), overlayY);
			overlayLayer.setAnimation(10, false);
			overlayDuration = overlayLayer.sequence[0][11] - overlayLayer.sequence[0][4];
		} else {
			shownRating = null;
			overlayDuration = 0;
		}
	}

	

	
	/**
	 * Index layout: int count and that many ints, an unsigned byte count, then that many (UTF,
	 * UTF, int) triples. On a read error the arrays keep what was read so far.
	 */
	static void loadIndex() {
		try {
			DataInputStream iStream = openStream(537985545);
			indexMap = new int[iStream.readInt()];
			for (int i = 0; i < indexMap.length; i++)
				indexMap[i] = iStream.readInt();
			fileNames = new String[iStream.readUnsignedByte()];
			valueNames = new String[fileNames.length];
			fileIds = new int[fileNames.length];
			for (int i = 0; i < fileNames.length; i++) {
				fileNames[i] = iStream.readUTF();
				valueNames[i] = iStream.readUTF();
				fileIds[i] = iStream.readInt();
			}
			iStream.close();
		}
		catch (IOException ignored) {
			return;
		}
	}

}
