import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {
	
	private Image image;
	private int frameCounter;
	
	private static Display2 displayHandle;
	private static Thread gameThread;
	private static boolean paused;
	private static Image bufferImage;
	private static long startTime;
	
	private static int secondaryX;
	private static int secondaryY;
	private static int[] colorTable;
	private static int screenHeight;
	private static int screenWidth;
	private static int gameSpeed;
	static int baseSpeed;
	static int gear;
	static int counter;
	static int counter2;
	static int centerY;
	private static int cameraY;
	private static int offsetX;
	private static int cacheSize;
	private static int walk_x;
	private static int charSpacing;
	private static int expectedHash = 466651347;
	private static long hashOffset;
	
	private static Layer bottomLayer;
	private static Layer hudLayer;
	private static Layer[] cellLayers;
	private static int[] cellValues;
	private static Layer cursorLayer;
	private static Layer dialogLayer;
	private static Layer ball;
	private static Layer infoPanel;
	private static Layer levelData;
	private static Layer exitLayer;
	private static Layer menuA;
	private static Layer enemySpawner;
	private static Layer activeWidget;
	
		
	private static int bonusPoints;
	private static int bonusCount;
	private static int comboCounter;
	private static int dialogY;
	private static boolean keyHeld;
	private static boolean autoRepeat;
	private static boolean groupDirty;
	private static boolean flipSides;
	private static boolean loading;
	private static boolean introMode;
	private static boolean doubleSign;
	private static boolean ready;
	private static boolean active;
	public static boolean optionEnabled;
	
	private static MainCanvas activeMenu;
	private static MainCanvas aboutCanvas;
	private static MainCanvas exitMenu;
	private static MainCanvas firstMenu;
	private static MainCanvas crashSprite;
	private static MainCanvas pauseMenu;
	private static MainCanvas helpScreen;
	private static MainCanvas leftSprite;
	private static MainCanvas heavySprite;
	private static MainCanvas hintMenu;
	private static MainCanvas dialogScreen;
	private static MainCanvas activeSprite2;
	private static MainCanvas barRenderer;
	private static MainCanvas healthMenu;
	private static MainCanvas bonusMenu;
	private static MainCanvas rightPanel;
	private static MainCanvas fourthMenu;
	private static MainCanvas optionIcon;
	private static MainCanvas meter;
	private static MainCanvas[] cars;
	
	private static Object[] cache2;
	private static Object[] objectArray;
	private static Actor altDisplay;
	static Actor keyHandler;
	
	private static Command leftCommand;
	private static Command rightCommand;
	
	private static String statusText;
	public static String carrierDeviceId;
	private static String lastError;
	private static String[] levelNames;
	private static String[] fileNames;
	private static String[] labels2;
	private static String[] messageArgs;
	private static String[] stringTable;
	private static String[] valueNames;
	
	private static byte encodeMode;
	private static byte ballSpeed;
	private static byte heightBytes;
	private static byte levelIndex;
	private static byte currentStep;
	private static byte cursor2;
	private static byte startIndex;
	private static byte lastIndex;
	private static byte flashCount;
	private static byte lives;
	private static byte introPhase;
	private static String label;
	private static byte cursor;
	private static byte[] byteBufA;
	private static byte[] bottomRow;
	private static byte[] buffer;
	
	private static int boostProgress;
	private static int boostGoal;
	private static int menuOffset;
	private static int bonusFlag;
	private static int keyLeft;
	private static int keyRight;
	private static int commandFlags;
	private static int elapsed2;
	private static int leftCommandType;
	private static int rightCommandType;
	private static int leftIndex;
	private static int rightIndex;
	private static int clearCount;
	private static int blendMode;
	private static int currentGroup;
	private static int labelCount;
	private static int fillColor;
	private static int flagBits;
	private static int levelCount;
	private static int cursorX;
	private static int bonusAccum;
	private static int bonusMultiplier;
	private static int loadedCount;
	private static int sceneTime;
	private static int infoY;
	private static int bonusBarWidth;
	private static int bonusBarHeight;
	private static int phase;
	private static int overlayDuration;
	private static int secondaryLevelId;
	
	private static int[] indexMap;
	private static int[] fileIds;
	private static int[] itemIds;
	private static int[] argBuffer;
	private static int[][] cellData;
	private static int[][][] animTable;
	
	private static char[][] glyphRows;
	private static char[][] glyphCols;
	private static char[] leftLabel;
	private static char[] rightLabel;
	private static char[] labelChars1;
	private static char[] labelChars2;
	private static char[] labelChars3;
	private static char[] labelChars4;
	private static char[] textChars;
	private static char[][] centerLines;
	private static final char[] emptyChars;
	
	
	/**
	 * Maps a key to input bits. Digits 2, 4, 6 and 8 also carry the UP, LEFT, RIGHT and DOWN bits,
	 * and 5 carries the FIRE bits unless charSpacing is 50. Other keys go through game actions; a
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
			if (charSpacing == 50)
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
				keyCode = ((Canvas)displayHandle).getGameAction(keyCode);
			} catch (Exception ignored) {
				return 0;
			}
			switch (keyCode) {
			case UP: // '\001'
				return 0x100;
			case DOWN: // '\006'
				return 0x80;
			case LEFT: // '\002'
				return 0x40;
			case RIGHT: // '\005'
				return 0x20;
			case FIRE: // '\b'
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
		if (expectedHash != hashString(stringTable[2])-hashOffset)
			return false;
		// Every requested bit must be set; an empty mask passes whenever the hash check does.
		if ((flagBits & flags) == flags)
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
	 * side leaves it empty with index -1. For example, mask 3 gives labelChars4 on the left and
	 * labelChars2 on the right.
	 */
	private static void setSoftKeyLabels(int mask) {
		switch (mask & 0x5) {
		case 1: // '\001'
			leftLabel = labelChars4;
			leftIndex = 0;
			break;
		case 4: // '\004'
			leftLabel = labelChars1;
			leftIndex = 0;
			break;
		default:
			leftLabel = emptyChars;
			leftIndex = -1;
			break;
		}
		switch (mask & 0xa) {
		case 2: // '\002'
			rightLabel = labelChars2;
			rightIndex = 1;
			break;
		case 8: // '\b'
			rightLabel = labelChars3;
			rightIndex = 1;
			break;
		default:
			rightLabel = emptyChars;
			rightIndex = -1;
			break;
		}
		labelCount = meter.imageHeight();
	}
	
	private static void setCounts(byte speed, byte height) {
		ballSpeed = speed;
		heightBytes = height;
		// The byte cast wraps: speed 100 and height 50 give -106, not 150.
		encodeMode = (byte)(ballSpeed + heightBytes);
	}
	
	/**
	 * States 1 and 2 fall through to state 6 for its message; state 1 starts in intro mode and
	 * state 2 does not, and both leave phase at 0.
	 */
	private static void enterState(int state) {
		sceneTime = 0;
		phase = state;
		switch (state) {
		case 0:
			resetShown();
			return;
		case 1: // '\001'
		case 2:
			resetShown();
			resetScores();
			gameSpeed = 0;
			gear = 2;
			loadedCount = 2;
			altDisplay.mode = keyHandler.mode = 2;
			introPhase = 0;
			introMode = true;
			if (phase == 2)
				introMode = false;
			phase = 0;
			// continues with the message of state 6
		case 6: // '\006'
			elapsed2 = 0;
			keyHandler.reset();
			altDisplay.reset();
			centerLines = null;
			messageArgs[0] = labels2[0];
			if (cursorX == 9)
				messageArgs[0] = labels2[3];
			messageArgs[1] = Integer.toString(encodeMode);
			centerLines = wrapText(formatMessage(readString(570360370), messageArgs), screenWidth - 4);
			// With charSpacing 101 the soft key labels are left unchanged.
			if (charSpacing == 101)
				break;
			setSoftKeyLabels(2);
			return;
		case 3: // '\003'
			setState(1);
			if (colorTable[4] > -1)
				Sound.play(184549844 + colorTable[4]);
			return;
		case 4: // '\004'
			centerLines = null;
			String text;
			if (levelCount == 1) {
				messageArgs[0] = Integer.toString(lives);
				text = (new StringBuffer()).append("\n").append(formatMessage(readString(570360352), messageArgs)).toString();
			} else {
				messageArgs[0] = Integer.toString(levelCount);
				(new StringBuffer()).append("\n").append(formatMessage(readString(570360349), messageArgs)).toString();
				messageArgs[0] = Integer.toString(lives);
				text = (new StringBuffer()).append("\n").append(formatMessage(readString(570360352), messageArgs)).toString();
				messageArgs[0] = Integer.toString(encodeMode + 1);
				text = (new StringBuffer()).append(text).append("\n").append(formatMessage(readString(570360373), messageArgs)).toString();
				messageArgs[0] = Integer.toString(ballSpeed);
				messageArgs[1] = Integer.toString(heightBytes);
				text = (new StringBuffer()).append(text).append("\n").append(formatMessage(readString(570360385), messageArgs)).toString();
			}
			// Adds the label message when mode is 0 and the current step is the second-to-last
			// entry of the level's table.
			if (cursor2 == 0 && animTable[levelIndex].length - 1 == currentStep + 1) {
				messageArgs[0] = (new StringBuffer()).append(label).append("\n").toString();
				text = (new StringBuffer()).append(text).append("\n\n").append(formatMessage(readString(570360362), messageArgs)).toString();
			}
			// Clears the arguments so a later message cannot show these values.
			messageArgs[1] = (messageArgs[0] = null);
			centerLines = wrapText(text, screenWidth - 4);
			return;
		case 5: // '\005'
			setState(0);
			return;
		case 7: // '\007'
			keyHeld = false;
			comboCounter = 0;
			menuOffset = 0;
			dialogScreen = optionIcon;
			// Three items to clear with several levels, two with one.
			if (levelCount > 1)
				clearCount = 3;
			else
				clearCount = 2;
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
	 * Byte layout must match writeState: mode byte, then for modes 0 and 3 the level, step, speed
	 * and height, then speed + height pairs interleaved as (byteBufA, bottomRow). Java evaluates
	 * setLevel's arguments left to right, so the first byte read is the level and the second the
	 * step. cursor2 keeps the read mode even when false is returned.
	 */
	private static boolean readState(DataInput datainput) throws IOException {
		switch (cursor2 = datainput.readByte()) {
		case 0: // '\0'
		case 3: // '\003'
			setLevel(datainput.readByte(), datainput.readByte());
			byte speed = datainput.readByte();
			byte height = datainput.readByte();
			setCounts(speed, height);
			byte total = (byte)(height + speed);
			// byteBufA and bottomRow must hold at least speed + height entries; the sum is cast to
			// byte, so values past 127 wrap negative and read no pairs.
			for (byte i = 0; i < total; i++) {
				byteBufA[i] = datainput.readByte();
				bottomRow[i] = datainput.readByte();
			}
			
			resetScores();
			return true;
		}
		return false;
	}
	
	/**
	 * Writes the same layout readState reads; any other mode writes only its mode byte and returns
	 * false.
	 */
	private static boolean writeState(DataOutput dataoutput) throws IOException {
		dataoutput.writeByte(cursor2);
		switch (cursor2) {
		case 0: // '\0'
		case 3: // '\003'
			dataoutput.writeByte(levelIndex);
			dataoutput.writeByte(currentStep);
			dataoutput.writeByte(ballSpeed);
			dataoutput.writeByte(heightBytes);
			for (int i = 0; i < ballSpeed + heightBytes; i++) {
				dataoutput.writeByte(byteBufA[i]);
				dataoutput.writeByte(bottomRow[i]);
			}
			return true;
		}
		return false;
	}
	
	
	/**
	 * setDelay records a step's weight and addDelay adds it to bonusPoints once the step is done.
	 */
	private static void setDelay(short delay) {
		bonusMultiplier = delay;
		bonusAccum = 1;
	}
	
	private static void addDelay(short delay) {
		bonusPoints += delay;
		bonusMultiplier = 0;
	}
	
	/**
	 * Only modes 0, 1, 3 and 4 load or free anything; other modes just zero bonusPoints. The id
	 * drives both the shared-asset step and the group step.
	 */
	static void updateScreen(int id) {
		bonusPoints = 0;
		switch (cursor2) {
		case 0: // '\0'
		case 1: // '\001'
		case 3: // '\003'
		case 4: // '\004'
			int showState = id;
			int updateState = id;
			if (itemIds == null) {
				// ids of the shared sprite resources, sorted once
				itemIds = new int[13];
				itemIds[0] = 33555021;
				itemIds[1] = 33555020;
				itemIds[2] = 67109392;
				itemIds[3] = 67109471;
				itemIds[4] = 33555022;
				itemIds[5] = 33555038;
				itemIds[6] = 33554977;
				itemIds[7] = 33554963;
				itemIds[8] = 67109458;
				itemIds[9] = 67109475;
				itemIds[10] = 67109407;
				itemIds[11] = 33554991;
				itemIds[12] = 33555029;
				sortByMask(itemIds, 0, itemIds.length - 1, 16744447);
			}
			switch (updateState) {
			case 0: // '\0'
				// paused marks the shared assets as loaded, so a repeated call skips the whole
				// block until case 2 clears it. Its addDelay calls total 10 + 20 + 20 + 20 + 20 =
				// 90, matching the value set after this switch.
				if (!paused) {
					setDelay((short) 10);
					// Resources stay acquired from loadAll until releaseAll, so every load in
					// between reads from the same set.
					loadAll(itemIds);
					MainCanvas sp1 = new MainCanvas(loadResource2(33555021));
					aboutCanvas = sp1;
					activeMenu = sp1;
					firstMenu = sp1;
					helpScreen = new MainCanvas(loadResource2(33555020));
					activeMenu = new MainCanvas(loadCombinedResource(33555021, 67109392));
					leftSprite = new MainCanvas(loadCombinedResource(33555020, 67109392));
					aboutCanvas = new MainCanvas(loadCombinedResource(33555021, 67109471));
					fourthMenu = new MainCanvas(loadCombinedResource(33555020, 67109471));
					exitMenu = new MainCanvas(loadResource2(33555022));
					bonusMenu = new MainCanvas(loadResource2(33555038), 5);
					rightPanel = new MainCanvas(loadResource2(33554977), 5);
					MainCanvas sp2 = new MainCanvas(loadResource2(33554963));
					crashSprite = sp2;
					pauseMenu = sp2;
					heavySprite = sp2;
					hintMenu = sp2;
					heavySprite = new MainCanvas(loadCombinedResource(33554963, 67109458));
					pauseMenu = new MainCanvas(loadCombinedResource(33554963, 67109475));
					crashSprite = new MainCanvas(loadCombinedResource(33554963, 67109407));
					healthMenu = new MainCanvas(loadResource2(33554991));
					barRenderer = new MainCanvas(loadResource2(33555029));
					releaseAll(itemIds);
					addDelay((short) 10);
					activeWidget = new Layer();
					setDelay((short) 20);
					loadFrameGroup(0, 0);
					activeWidget.setFrameGroup(0, 0);
					activeWidget.setAnimation(0, true);
					activeWidget.setPosition(0, 0);
					addDelay((short) 20);
					setDelay((short) 20);
					menuA = new Layer();
					loadFrameGroup(2, 0);
					menuA.setFrameGroup(2, 0);
					menuA.setAnimation(0, true);
					addDelay((short) 20);
					enemySpawner = new Layer();
					setDelay((short) 20);
					loadFrameGroup(3, 0);
					enemySpawner.setFrameGroup(3, 0);
					enemySpawner.setPosition(screenWidth >> 1, (screenHeight >> 1) - (screenHeight >> 4));
					addDelay((short) 20);
					setDelay((short) 20);
					loadFrameGroup(1, 0);
					dialogLayer = new Layer();
					hudLayer = new Layer();
					dialogLayer.setFrameGroup(1, 0);
					hudLayer.setFrameGroup(1, 0);
					bottomLayer = new Layer();
					loadFrameGroup(1, 0);
					bottomLayer.setFrameGroup(1, 0);
					loadFrameGroup(1, 0);
					cellLayers = new Layer[4];
					cellValues = new int[4];
					for (byte i = 0; i < cellLayers.length; i++) {
						cellLayers[i] = new Layer();
						cellLayers[i].setFrameGroup(1, 0);
					}
					cursorLayer = new Layer();
					cursorLayer.setFrameGroup(1, 0);
					// loading is turned off only for these ten loads and restored after.
					boolean checkLoading = loading;
					loading = false;
					for (int i = 0; i < 10; i++)
						loadResource(33554725 + i);
					loading = checkLoading;
					addDelay((short) 20);
					paused = true;
				}
				break;
			case 2: // '\002'
				aboutCanvas = null;
				activeMenu = null;
				firstMenu = null;
				helpScreen = null;
				exitMenu = null;
				bonusMenu = null;
				rightPanel = null;
				crashSprite = null;
				pauseMenu = null;
				heavySprite = null;
				hintMenu = null;
				bottomLayer = null;
				healthMenu = null;
				barRenderer = null;
				activeWidget = null;
				enemySpawner = null;
				menuA = null;
				hudLayer = null;
				dialogLayer = null;
				cursorLayer = null;
				for (byte index = 0; index < cellLayers.length; index++)
					cellLayers[index] = null;

				// Clearing paused lets the next load request rebuild everything.
				cars[3] = (cars[2] = (cars[1] = cars[0] = null));
				paused = false;
				break;
			}
			bonusPoints = 90;
			Object spriteObject = null;
			switch (showState) {
			case 0: // '\0'
				if (groupDirty) {
					setDelay((short) 90);
					keyHandler.layer = new Layer();
					loadFrameGroup(lastIndex, 0);
					keyHandler.layer.setFrameGroup(lastIndex, 0);
					keyHandler.layer.setAnimation(0, true);
					addDelay((short) 90);
					setDelay((short) 30);
					int idx = 0;
					// Slot 0 names the group's data resource and slots 1 and 2 its two labels; the
					// rest are zeroed up to 30, so argBuffer needs at least 30 entries.
					argBuffer[idx++] = 50331904 + startIndex;
					argBuffer[idx++] = Actor.textIds[1+3*currentGroup]+570360111;
					argBuffer[idx++] = Actor.textIds[2+3*currentGroup]+570360111;
					while (idx < 30) argBuffer[idx++] = 0;
					loadAll(argBuffer);
					DataInputStream input = new DataInputStream(new ByteArrayInputStream(loadResource(startIndex + 50331904)));
					cache2 = new Object[5];
					// A read failure is ignored, leaving cache2 with whatever objects were read
					// before it.
					try {
						readObjects(cache2, input);
						input.close();
					} catch (IOException ignored) {}
					Thread.yield();
					// labels2 slots 0 to 2 belong to the key group and 3 to 5 to the secondary
					// group, so labels2 needs at least six entries.
					labels2[0] = readString(Actor.textIds[1+3*currentGroup]+570360111);
					labels2[1] = readString(Actor.textIds[2+3*currentGroup]+570360111);
					releaseAll(argBuffer);
					keyHandler.frame = createFrame(cache2, keyHandler);
					infoPanel.setFrameGroup(lastIndex, 0);
					infoPanel.setAnimation(0, true);
					infoPanel.setPosition(0, 0);
					addDelay((short) 30);
					setDelay((short) 20);
					bonusBarWidth = screenWidth - healthMenu.imageWidth();
					bonusBarHeight = healthMenu.imageHeight() / 3;
					loadFrameGroup(4, 0);
					ball = new Layer();
					ball.setFrameGroup(4, 0);
					ball.setPosition(screenWidth >> 1, screenHeight);
					bonusPoints += 20;
					loadFrameGroup(1, 0);
					exitLayer = new Layer();
					exitLayer.setFrameGroup(1, 0);
					exitLayer.setPosition(screenWidth-2, 2);
					exitLayer.setAnimation(9, true);
					bonusPoints += 20;
					addDelay((short) 20);
				} else {
					bonusPoints += 140;
				}
				if (autoRepeat) {
					setDelay((short) 160);
					altDisplay.layer = new Layer();
					loadFrameGroup(secondaryX, secondaryY);
					altDisplay.layer.setFrameGroup(secondaryX, secondaryY);
					altDisplay.layer.setAnimation(0, true);
					addDelay((short) 160);
					setDelay((short) 40);
					int idx = 0;
					argBuffer[idx++] = 50331904 + secondaryLevelId;
					// colorTable entries from 10 on become label ids, so colorTable.length - 9
					// must fit in the 30 slots.
					for (int j = 10; j < colorTable.length; j++)
						argBuffer[idx++] = colorTable[j]+570360111;
					while (idx < 30) argBuffer[idx++] = 0;
					loadAll(argBuffer);
					DataInputStream input = new DataInputStream(new ByteArrayInputStream(loadResource(secondaryLevelId + 50331904)));
					objectArray = new Object[5];
					try {
						readObjects(objectArray, input);
						input.close();
					} catch (IOException ignored) {}
					Thread.yield();
					for (int j = 0; j <= 2; j++)
						labels2[j + 3] = readString(colorTable[j+10] + 570360111);
					// colorTable needs at least 13 entries; entries 13 and beyond each give one
					// level name.
					levelNames = new String[colorTable.length - 13];
					for (int j = 0; j < levelNames.length; j++)
						levelNames[j] = readString(colorTable[j+13] + 570360111);
					releaseAll(argBuffer);
					altDisplay.frame = createFrame(objectArray, altDisplay);
					levelData.setFrameGroup(secondaryX, secondaryY);
					levelData.setAnimation(0, true);
					levelData.setPosition(0, 0);
					Layer layer = levelData;
					if (layer.bounds == null)
						layer.bounds = new int[4];
					// Minimums start at Integer.MAX_VALUE and maximums at Integer.MIN_VALUE, so
					// any real coordinate replaces them.
					layer.bounds[0] = 0x7fffffff;
					layer.bounds[1] = 0x7fffffff;
					layer.bounds[2] = 0x80000000;
					layer.bounds[3] = 0x80000000;
					layer.setBoundsMode(2);
					addDelay((short) 40);
					// A negative colorTable[4] means there is no sound to load, play or unload.
					if (colorTable[4] > -1)
						Sound.load(184549844 + colorTable[4]);
				} else {
					// Both branches add 200, so the progress total does not depend on whether the
					// secondary group was reloaded.
					bonusPoints += 200;
				}
				resetGame();
				resetHudOffset();
				keyHandler.posX = -5;
				altDisplay.posX = 110;
				keyHandler.reset();
				resetCounters();
				altDisplay.reset();
				walk_x = 1024;
				// With both flags cleared, the next load skips both groups until an unload sets
				// them again.
				autoRepeat = false;
				groupDirty = false;
				break;
			case 2: // '\002'
				keyHandler.layer = null;
				keyHandler.frame = null;
				cache2 = null;
				for (int i = 0; i < 3; i++)
					labels2[i] = null;
				
				currentGroup = -1;
				groupDirty = true;
				elapsed2 = 0;
				baseSpeed = 25;
				fillColor = 0xab00;
				flashCount = -1;
				boostProgress = (boostGoal = 0);
				ball = null;
				exitLayer = null;
			// Freeing the key group (state 2) falls through to also free the secondary group;
			// state 1 frees only the secondary one.
			case 1: // '\001'
				altDisplay.layer = null;
				altDisplay.frame = null;
				objectArray = null;
				unloadFrameGroup(secondaryX, secondaryY);
				for (int i = 0; i < 3; i++)
					labels2[i + 3] = null;
				
				levelNames = null;
				glyphCols = (glyphRows = null);
				autoRepeat = true;
				// colorTable may already be null from an earlier unload.
				if (colorTable != null && colorTable[4] > -1)
					Sound.unload(184549844 + colorTable[4]);
				
				colorTable = null;
				System.gc();
				break;
			}
			bonusPoints = 430;
			if (showState == 2)
				System.gc();
			break;
		}
	}
	
	private static void setMessage(String s, String s1, int n) {
		statusText = new String(s);
		lastError = new String(s1);
		dialogY = 103;
		setSoftKeyLabels(n);
	}
	
	private static void resetCounters() {
		blendMode = 0;
		bonusFlag = 0;
		bonusCount = 0;
		doubleSign = false;
		infoY = centerY - 74;
		overlayDuration = 0;
		activeSprite2 = null;
	}
	
	/**
	 * doubleSign turns on once bonusFlag reaches half of cacheSize by integer division, e.g. 150
	 * for a cacheSize of 300 or 301. When the overlay runs out, bonusFlag and doubleSign are
	 * cleared as well.
	 */
	private static void updateTimer(int i) {
		if (bonusCount != 0) {
			bonusFlag += i;
			doubleSign = bonusFlag >= (50 * cacheSize) / 100;
		}
		if (overlayDuration > 0) {
			 overlayDuration = overlayDuration - i;
			if (overlayDuration <= 0) {
				activeSprite2 = null;
				bonusFlag = 0;
				doubleSign = false;
			}
		}
	}
	
	/**
	 * Kinds 1 to 3 show a sprite for 800 ticks. Kind 4 and above plays an animation on bottomLayer
	 * for as long as entry 11 minus entry 4 of its first frame row. Zero or below clears the
	 * overlay.
	 */
	static void selectOverlay(byte kind) {
		overlayDuration = 800;
		if (kind == 1)
			activeSprite2 = hintMenu;
		else if (kind == 2)
			activeSprite2 = heavySprite;
		else if (kind == 3)
			activeSprite2 = pauseMenu;
		else if (kind >= 4) {
			activeSprite2 = null;
			bottomLayer.setPosition((screenWidth >> 1) + (pauseMenu.imageWidth() >> 1), infoY);
			bottomLayer.setAnimation(10, false);
			overlayDuration = bottomLayer.frameData[0][11] - bottomLayer.frameData[0][4];
		} else {
			activeSprite2 = null;
			overlayDuration = 0;
		}
	}
	

	
	/**
	 * Index layout: int count and that many ints, an unsigned byte count, then that many (UTF,
	 * UTF, int) triples. On a read error the arrays keep what was read so far.
	 */
	private static void loadIndex() {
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
