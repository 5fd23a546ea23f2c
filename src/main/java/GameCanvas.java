import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Nearly all state below is static, so every GameCanvas instance, including the ones held in the
 * static GameCanvas fields, reads and writes one shared game state. Implementing Runnable lets an
 * instance serve as the body of a Thread such as gameThread or loaderThread.
 */
public final class GameCanvas extends Canvas implements Runnable {
   private Image image;
   /**
    * An int frame count wraps to a negative value after 2^31 - 1 increments. At 30 frames per
    * second that takes about 828 days.
    */
   private int frameCounter;
   private static Layer activeWidget;
   private static boolean paused;
   private static int[] itemIds;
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
   /**
    * Byte fields here hold -128..127. Incrementing one past 127 wraps it to -128, so any counter,
    * index or count kept in a byte must stay below 128.
    */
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
   private static GameCanvas leftSprite;
   private static GameCanvas fourthMenu;
   private static GameCanvas activeMenu;
   private static GameCanvas aboutCanvas;
   private static GameCanvas exitMenu;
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
   private static byte animOffset;
   private static byte bestProgress;
   private static byte screenType;
   private static byte levelIndex;
   private static byte currentStep;
   private static String label;
   private static byte completedMask;
   private static byte hintType;
   private static int elapsed;
   private static byte selectedIndex2;
   private static byte cursor;
   private static Display2 displayHandle;
   public static Game_SuperPP_1P game;
   private static int idleThreshold;
   /**
    * A Thread can be started only once; starting it a second time throws
    * IllegalThreadStateException, so each new run needs a new Thread object.
    */
   public static Thread[] threads;
   /**
    * Both fields are public, so code outside the class can change them. The index is only
    * meaningful while it lies within 0..threads.length-1.
    */
   public static int currentThreadIndex;
   private static boolean repaintPending;
   private static boolean active;
   public static Display display;
   private static int screenHeight;
   private static int screenWidth;
   private static boolean doubleBuffer;
   private static Image backBufferImage;
   private static String message;
   /**
    * These times are kept as long because a millisecond count held in an int would overflow after
    * 2^31 ms, about 24.8 days.
    */
   private static long startTime;
   private static long lastDelta;
   private static long totalElapsed;
   public static long elapsedTicks;
   public static int score;
   private static Thread gameThread;
   private static Thread loaderThread;
   private static boolean demoExpired;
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
   private static char[] charBuffer;
   private static boolean mrcFlag;
   private static boolean phoneUpgradeOk;
   public static boolean debugMode;
   private static String defaultData;
   private static String pushType;
   private static String wapUrl;
   public static boolean debugMode2;
   public static String carrierDeviceId;
   public static String lastInput;
   public static String text3;
   public static byte carrierId;
   public static int gameId;
   private static boolean cheatsEnabled;
   public static boolean debugMode3;
   private static boolean hasFeature;
   public static boolean ignoreNotify;
   private static int variance;
   private static String midletVersion;
   private static boolean needsRedraw;
   private static int animationTimer;
   public static int selectedIndex3;
   public static boolean createPlayerEveryTime;
   private static boolean firstRun;
   private static int cameraY;
   private static int fadeTimer;
   private static int cursorX;
   private static int cursorY;
   private static byte leftCounter;
   private static byte rightCounter;
   private static byte lives;
   private static Layer enemySpawner;
   private static GameCanvas[] cars;
   private static int[] digitValues;
   private static int messageY;
   private static byte bonusMode;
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
   private static byte[] kernLeft;
   private static byte[] kernRight;
   private static Random random;
   private static int[] highScores;
   private static String[] labels;
   private static int pendingEvents;
   private static boolean[] buttonHeld;
   private static int[] timerRemaining;
   private static int[] menuPositions;
   private static int flagBits;
   private static int commandFlags;
   private static int inputFlags;
   private static int keyLeft;
   private static int keyRight;
   private static int backKey;
   private static boolean flipSides;
   private static Command leftCommand;
   private static Command rightCommand;
   private static char[] leftLabel;
   private static char[] rightLabel;
   private static char[] labelChars1;
   private static char[] labelChars2;
   private static char[] labelChars3;
   private static char[] labelChars4;
   private static GameCanvas meter;
   private static int leftIndex;
   private static int rightIndex;
   private static int leftCommandType;
   private static int rightCommandType;
   /**
    * Being static final, this reference must be assigned exactly once during class initialization
    * and can never be reassigned afterwards, though the array's characters remain writable.
    */
   private static final char[] emptyChars;
   private static int labelCount;
   private static int levelCount;
   private static byte[] byteBufA;
   private static byte[] bottomRow;
   private static byte ballSpeed;
   private static byte heightBytes;
   private static byte encodeMode;
   private static int phase;
   private static int sceneTime;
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
   private static String[] levelNames;
   private static char[][] glyphRows;
   private static char[][] glyphCols;
   private static int[] colorTable;
   private static boolean autoRepeat;
   private static int[] argBuffer;
   private static char[][] centerLines;
   private static String[] messageArgs;
   private static int currentKeys;
   private static int previousKeys;
   private static int frameDelta;
   private static boolean inMenu;
   private static byte cursor2;
   private static int bonusPoints;
   private static int bonusMultiplier;
   private static int bonusAccum;
   private static int cursorY2;
   private static String statusText;
   private static String lastError;
   private static int dialogY;
   static boolean pauseRequested;
   private static boolean finished;
   private static Object[] objectArray;
   private static int blendMode;
   private static int alpha;
   private static GameCanvas hintMenu;
   private static GameCanvas heavySprite;
   private static GameCanvas pauseMenu;
   private static GameCanvas crashSprite;
   private static GameCanvas activeSprite2;
   private static Layer bottomLayer;
   private static int infoY;
   private static int bonusCount;
   private static int bonusFlag;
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
   private static int[] entryOffsets;
   /**
    * A single stream is shared by all readers, and every read advances its position for everyone.
    * Reads from different threads therefore have to be serialized by the callers.
    */
   private static DataInputStream archive;
   private static byte[] lastEntry;
   private static byte[] copyBuffer;
   /**
    * Hashtable throws NullPointerException for a null key or a null value, so nothing stored here
    * may be null. Its methods are synchronized, so a loader thread and the game thread can call it
    * without external locking.
    */
   private static Hashtable cache;
   private static String[] fileNames;
   private static String[] valueNames;
   private static int[] fileIds;
   private static int[] indexMap;
   private static int currentFileIndex;
   private static GameCanvas dialogScreen;
   private static int comboCounter;
   private static boolean keyHeld;
   private static int menuOffset;
   private static int pauseTicks;
   private static int clearCount;
   private static short[] groupSizes;
   private static byte[][] patches;
   private static short[] spriteIndex2;
   private static GameCanvas[] objectCacheArray;
   private static byte[] spriteFlags;
   private static short[] mapIds;
   /**
    * Fields without an access modifier are visible to every class in the same package, so their
    * contents can change outside this class.
    */
   static byte[] packedData;
   private static byte[] extraFlags;
   static int[] lookupKeys;
   private static short[] originX;
   private static short[] originY2;
   private static byte[] attributes;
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
   static int[][][] subDurations;
   private static byte[] frameCounts;
   private static boolean[][] frameLoaded;
   private static int[][][] frameData;
   static byte[][] frameFlags;
   private static int charSpacing;
   private static boolean dirty;
   private static boolean soundEnabled;
   private static int nextScene;
   private static int fallbackScene;
   private static String dialogText;
   private static int frameIndex;
   private static String promptText;
   private static String urlText;
   /**
    * Vector's methods are synchronized, but iterating over it while another thread adds or removes
    * items still needs a lock held on the Vector.
    */
   private static Vector menuItems;
   private static int[] packed;
   private static int packIndex;
   private static String[] menuLabels1;
   private static String[] helpItems;
   private static String[] pushMenu;
   private static String[] menuLabels3;
   private static String[] menuLabels4;
   private static String[] scoresItems;
   private static String[] menuLabels5;
   private static String[] settingsItems;
   private static int lineTimer;
   private static int scrollX;
   private static int scrollY;
   private static int scrollRange;
   private static int scrollHeight;
   private static int scrollStep;
   private static int baseX;
   private static int baseY;
   private static GameCanvas helpCanvas;
   private static GameCanvas currentSprite;
   private static GameCanvas[] spriteFrames;
   private static boolean resourcesReady;
   private static GameCanvas[] borderParts;
   private static GameCanvas hintSprite;
   private static int bitPos;
   private static GameCanvas optionIcon;
   private static GameCanvas checkCanvas;
   private static GameCanvas arrowCanvas;
   private static int flashTimer;
   private static int spriteIndex;
   private static boolean hasSave;
   private static int bitCount;
   private static short[] registers;
   private static int registerBase;
   private static Layer ball;
   private static Layer exitLayer;
   private static GameCanvas healthMenu;
   private static GameCanvas barRenderer;
   private static int barHeight;
   private static int barX;
   static int baseSpeed;
   private static int elapsed2;
   private static int fillColor;
   private static byte flashCount;
   private static int boostProgress;
   private static int boostGoal;
   private static GameCanvas bonusMenu;
   private static GameCanvas rightPanel;
   private static Layer menuA;
   private static GameCanvas edgeSprite;
   private static GameCanvas cornerSprite;
   private static GameCanvas bodySprite;
   private static GameCanvas bottomSprite;
   private static int borderSize;
   private static Layer infoPanel;
   private static Layer levelData;
   private static boolean introMode;
   private static byte introPhase;
   private static int animFrames;
   private static Image barImage;
   private static char[][] activeLines;
   private static GameCanvas activeSprite;
   private static int listOffset;
   private static int menuState;
   private static int listIndex;
   private static boolean hasCursor;
   private static char[][] helpLines;
   private static int headerHeight;
   private static int boxLeft;
   private static int boxTop;
   private static int boxWidth;
   private static int boxHeight;
   private static int boxAlign;
   private static int contentWidth;
   private static int contentHeight;
   private static int menuAlign;
   private static int visibleCount;
   private static int firstRow;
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
   private static boolean barDrawn;
   private static String[] stringTable;
   private static byte[] dataTable;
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
   private static int dataIndex;
   private static byte[] hostBytes;
   /**
    * These values are static but not final, so they are not compile-time constants and any code in
    * the class can change them at run time. When an int field here is compared with a long one,
    * the int is sign-extended first, so a negative int equals only the same negative long.
    */
   private static int hashSeedA = 2041371898;
   private static long hashSeedB = 456141970L;
   private static int expectedHash = 466651347;
   private static long integrityCheck = -598366446L;
   private static int checksumA = 1610905478;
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
}
