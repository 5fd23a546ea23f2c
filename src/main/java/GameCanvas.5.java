import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A canvas that owns the game loop. All state is static, and charSpacing holds the current state
 * number: values below 100 are boot and menu states, and 100–104 are in-game states.
 */
public final class GameCanvas extends Canvas implements Runnable {
	private Image image;

	private int frameCounter;

	private static Layer activeWidget;

	private static boolean paused;

	static int actionState;

	private static int currentTurn;

	private static int loadedCount;

	private static int[][] cellData;

	private static int viewX;

	private static int viewY;

	private static int viewW;

	private static int viewH;

	private static int counter2;

	private static int cameraX;

	private static int cacheSize;

	private static byte counter;

	private static boolean soundOn;

	private static GameCanvas firstMenu;

	private static GameCanvas helpScreen;

	private static GameCanvas leftSprite;

	private static GameCanvas activeMenu;

	private static GameCanvas aboutCanvas;

	private static int[] cellValues;

	private static boolean initialized;

	private static int[][][] animTable;

	private static byte animOffset;

	private static byte screenType;

	private static byte levelIndex;

	private static byte currentStep;

	private static byte completedMask;

	private static byte hintType;

	private static int elapsed;

	private static byte selectedIndex2;

	private static byte cursor;

	private static Display2 displayHandle;

	public static Game_SuperPP_1P game;

	private static int idleThreshold;

	public static Thread[] threads;

	private static boolean repaintPending;

	private static boolean active;

	public static Display display;

	private static int screenHeight;

	private static int screenWidth;

	private static String message;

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

	private static int gamesPlayed;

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

	private static String pushType;

	private static String wapUrl;

	public static boolean debugMode2;

	public static String lastInput;

	private static boolean cheatsEnabled;

	public static boolean debugMode3;

	private static boolean hasFeature;

	public static boolean ignoreNotify;

	private static String midletVersion;

	private static boolean needsRedraw;

	private static int animationTimer;

	public static int selectedIndex3;

	public static boolean createPlayerEveryTime;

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

	private static byte bonusMode;

	private static String message2;

	private static Font font;

	private static int lineHeight;

	private static short[] glyphOffsetY;

	private static int[] highScores;

	private static String[] labels;

	private static boolean[] buttonHeld;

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

	private static char[] itemChars;

	private static GameCanvas meter;

	private static int leftCommandType;

	private static int rightCommandType;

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

	private static String[] levelNames;

	private static char[][] glyphRows;

	private static char[][] glyphCols;

	private static int[] colorTable;

	private static char[][] centerLines;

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

	private static int blendMode;

	private static int alpha;

	private static GameCanvas bonusSprite;

	private static int infoY;

	private static int bonusCount;

	private static int bonusFlag;

	private static boolean debugNames;

	private static Hashtable cache;

	private static GameCanvas dialogScreen;

	private static int comboCounter;

	private static boolean keyHeld;

	private static int menuOffset;

	private static int pauseTicks;

	private static int clearCount;

	private static int charSpacing;

	private static boolean dirty;

	private static boolean soundEnabled;

	private static int nextScene;

	private static int fallbackScene;

	private static String dialogText;

	private static int returnScene;

	private static String promptText;

	private static String urlText;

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

	private static GameCanvas hintSprite;

	private static int bitPos;

	private static int flashTimer;

	private static int spriteIndex;

	private static boolean hasSave;

	private static int bitCount;

	private static Layer ball;

	private static int borderSize;

	private static Layer levelData;

	private static boolean introMode;

	private static byte introPhase;

	private static int animFrames;

	private static GameCanvas activeSprite;

	private static int listOffset;

	private static int menuState;

	private static int listIndex;

	private static boolean hasCursor;

	private static char[][] helpLines;

	private static int headerHeight;

	private static int selectedIndex;

	/**
	 * Runs the game loop on the calling thread. Only one thread may run it at a time: loaderThread
	 * marks the owner, and the loop lasts while gameThread still equals it.
	 */
	public static void runGameLoop() {
		Thread thread = Thread.currentThread();
		synchronized (displayHandle) {
			// Wait, holding the displayHandle lock, until the previous owner leaves. Give up if
			// this thread has stopped being gameThread in the meantime.
			while (loaderThread != null) {
				if (gameThread != thread) {
					return;
				}
				long delay = 50L;
				try {
					Thread.sleep(delay);
				} catch (InterruptedException e1) {
				}
			}
			loaderThread = thread;
		}
		while (gameThread == loaderThread) {
			try {
				long time;
				long tmpLong;
				// Spin until at least 10 ms have passed since the previous frame, so every delta
				// is at least 10.
				do {
					Object tmp1 = null;
					long unusedLong = 0L;
					Object tmp2 = null;
					time = getTimeMillis();
				} while ((tmpLong = time - startTime) < 10L);
				startTime = time;
				// A gap longer than idleThreshold ms, such as after the device was suspended,
				// calls resetGame(false). A threshold of 0 turns this off.
				if (idleThreshold > 0 && tmpLong > idleThreshold) {
					resetGame(false);
				}
				// Gaps over one second are replaced by the last accepted delta, so a stall does
				// not jump the simulation. lastDelta only ever records deltas of 1000 ms or less.
				if (tmpLong > 1000L) {
					tmpLong = lastDelta;
				} else {
					lastDelta = tmpLong;
				}
				// While active is set, the update and the repaint are skipped and the thread only
				// sleeps.
				if (active) {
					long pauseMs = 50L;
					try {
						Thread.sleep(pauseMs);
					} catch (InterruptedException e1) {
					}
				} else {
					synchronized (game) {
						// Latch the input gathered since the last frame and clear it, so each
						// command is handled in exactly one frame. Input arriving during the
						// update waits for the next frame.
						flagBits = commandFlags;
						commandFlags = 0;
						int deltaMs = (int) tmpLong;
						int fireHeld = flagBits != 0 ? 1 : 0;
						int prevMenuState = menuState;
						boolean pressed = hasFlags(8388608);
						boolean released = hasFlags(16777216);
						int nextState = 0;
						// The scroll position is reset to its base each frame; only state 9 moves
						// it.
						scrollX = baseX;
						scrollY = baseY;
						if (charSpacing >= 100) {
							int inPlay = (phase >= 3 && phase <= 5)
									? 1
									: 0;
							// In state 101 during phases 3–5, labelCount drops by one every 500
							// ms. The remainder stays in lineTimer so no time is lost. For
							// example, 480 + 40 = 520 leaves 20 and removes one.
							if (charSpacing == 101 && inPlay != 0
									&& labelCount > 0
									&& (lineTimer += deltaMs) > 500) {
								lineTimer -= 500;
								labelCount--;
							}
							if (debugMode) {
								// Demo play time only accumulates in state 101, phase 5, and when
								// cursor2 is not 3.
								if (timeLimit > 0 && charSpacing == 101
										&& cursor2 != 3 && phase == 5) {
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
										resetMenus();
									}
									demoExpired = true;
									promptText = timeExpiredPrompt;
									nextState = 36;
								}
							}
							if (nextState != 36) {
								int frameDeltaMs = deltaMs;
								frameDelta = deltaMs;
								boolean confirmHeld = hasFlags(2097152);
								// dialogY is a one-shot state request. It is consumed and cleared
								// here, and the per-state switch only runs when no request was
								// pending.
								int pending = dialogY;
								dialogY = 0;
								if (pending == 0) {
									stateSwitch : switch (charSpacing) {
										// State 100 always continues to the loading state 102.
										case 100 :
											pending = 102;
											break;
										case 101 :
											if (!confirmHeld && !inMenu) {
												currentKeys = flagBits;
												previousKeys = inputFlags;
												// Cheat keys put one side at lives - 1 and zero the
												// other.
												if (cheatsEnabled) {
													if ((currentKeys & 524288) != 0) {
														leftCounter = byteBufA[encodeMode] = (byte) (lives - 1);
														bottomRow[encodeMode] = 0;
														rightCounter = 0;
													}
													if ((currentKeys & 131072) != 0) {
														byteBufA[encodeMode] = 0;
														leftCounter = 0;
														rightCounter = bottomRow[encodeMode] = (byte) (lives - 1);
													}
												}
												switch (cursor2) {
													case 0 :
													case 1 :
													case 3 :
													case 4 : {
														int step = frameDeltaMs;
														pending = 0;
														int confirmBit = (currentKeys & 16) != 0 ? 1 : 0;
														int savedCursorY2 = cursorY2;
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
																	sceneTime += step;
																	int pauseBit = (currentKeys & 16) != 0 ? 1 : 0;
																	switch (phase) {
																		case 0 : {
																			int actionBit = (currentKeys & 16) != 0 ? 1 : 0;
																			animFrames += step;
																			switch (introPhase) {
																				case 0 :
																					// Each intro step ends on a timer. Pressing the key
																					// sets animFrames to that step's threshold, so
																					// skipping takes the same path.
																					if (actionBit != 0) {
																						animFrames = 1500;
																					}
																					if (animFrames >= 1500) {
																						setShown(introMode ? (byte) 1 : (byte) 2);
																					}
																					break;
																				case 1 :
																					if (actionBit != 0) {
																						animFrames = 5000;
																					}
																					if (animFrames >= 5000) {
																						int lineGap = levelData.offsets[2] - levelData.offsets[0];
																						// The first text comes from the first colorTable[0]
																						// names and the second from the colorTable[1] names
																						// after them. borderSize << 2 removes four borders
																						// from the width.
																						glyphRows = wrapText(levelNames[randomInt(0, colorTable[0])], screenWidth - lineGap - (borderSize << 2));
																						glyphCols = wrapText(levelNames[colorTable[0] + randomInt(0, colorTable[1])], screenWidth - 54 - (borderSize << 2));
																						setShown((byte) (introPhase + 1));
																					}
																					break;
																				case 2 :
																				case 3 :
																					if (actionBit != 0) {
																						animFrames = 5500;
																					}
																					if (animFrames >= 5500) {
																						setShown((byte) (introPhase + 1));
																					}
																					break;
																				case 4 :
																					if (animFrames >= 500) {
																						setShown((byte) 5);
																					}
																					break;
																				default :
																					break;
																			}
																			if (introPhase == 5) {
																				enterState(cursor2 >= 3 ? 5 : 4);
																			}
																			break;
																		}
																		case 3 :
																			updateFrame(step);
																			keyHandler.move(step);
																			altDisplay.move(step);
																			// Phase 3 ends after 10 seconds, or earlier when
																			// colorTable[4] is -1.
																			if (sceneTime <= 10000 && colorTable[4] != -1) {
																				break;
																			}
																			enterState(5);
																			break;
																		case 4 :
																			updateFrame(step);
																			if ((pauseBit | (sceneTime > 2000 ? 1 : 0)) != 0) {
																				centerLines = null;
																				// A side has won the match once its win count
																				// exceeds half of levelCount. For example,
																				// levelCount 3 needs 2. Otherwise both score slots
																				// for this round are zeroed and play restarts at
																				// phase 3.
																				if (ballSpeed > levelCount >> 1) {
																					enterState(7);
																				} else if (heightBytes > levelCount >> 1) {
																					enterState(7);
																					// Vibration only follows the heightBytes outcome and
																					// is skipped when vibration is turned off.
																					if (!debugMode3) {
																						Sound.vibrate(800);
																					}
																				} else {
																					byte[] byteBuf = byteBufA;
																					byte index = encodeMode;
																					byte[] bottom = bottomRow;
																					byte index2 = encodeMode;
																					rightCounter = 0;
																					bottom[index2] = 0;
																					leftCounter = 0;
																					byteBuf[index] = 0;
																					enterState(3);
																				}
																			}
																			break;
																		case 5 : {
																			if (cheatsEnabled
																					&& (cursorX == 3 || cursorX == 4 || cursorX == 5)
																					&& (currentKeys & 1048576) != 0) {
																				keyHandler.energy = 100;
																			}
																			cursorY += step;
																			updateFrame(step);
																			// fadeTimer counts down in ms. The frame it reaches
																			// zero restores cameraY to 1024, which is full speed
																			// in the scaled update below.
																			if (fadeTimer > 0 && (fadeTimer -= step) <= 0) {
																				cameraY = 1024;
																			}
																			switch (cursorX) {
																				case 0 :
																				case 2 :
																					enemySpawner.update(step);
																					keyHandler.move(step);
																					altDisplay.move(step);
																					advance(step);
																					// After 2000 ms the round's sprites and spawner are
																					// cleared, unused digit slots are reset to -1, and
																					// the counters are committed before the result is
																					// evaluated.
																					if (cursorY > 2000) {
																						message2 = null;
																						GameCanvas[] cars1 = cars;
																						GameCanvas[] cars2 = cars;
																						GameCanvas[] cars3 = cars;
																						cars[3] = null;
																						cars3[2] = null;
																						cars2[1] = null;
																						cars1[0] = null;
																						enemySpawner.reset();
																						for (int slot = 0; slot < 4; slot++) {
																							if (digitValues[slot] != -1) {
																								digitValues[slot] = -1;
																							}
																						}
																						byteBufA[encodeMode] = leftCounter;
																						bottomRow[encodeMode] = rightCounter;
																						setState(evaluateResult());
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
																					if ((currentKeys & 512) != 0 && actionState == 1
																							&& (cursor2 < 3 || bonusMode == 5)
																							&& (currentTurn == 0 || cameraX < cacheSize + (cacheSize >> 3))
																							&& keyHandler.energy >= 100 && keyHandler.fire(262)) {
																						ball.setVisible(23, true);
																						if (currentTurn == 1) {
																							// On turn 1, cameraY becomes (cacheSize - cameraX) *
																							// 1024 / 1300. Values under 100 are snapped to 0 and
																							// values over 1024 are capped. For example, a
																							// distance of 650 gives 512 (half speed), and a
																							// distance of 100 gives 78, which snaps to 0.
																							if ((cameraY = ((cameraY = cacheSize - cameraX) << 10) / 1300) < 100) {
																								cameraY = 0;
																							}
																							if (cameraY > 1024) {
																								cameraY = 1024;
																							}
																						}
																						Sound.playSound(184549932);
																					}
																					if (flags != 0 && blendMode == 0) {
																						blendMode = flags;
																						keyHandler.fire(259);
																					}
																					// The latched direction ends once its bit is no
																					// longer set in previousKeys. fire(260) is sent and
																					// the bonus counters are reset.
																					if (blendMode != 0 && (previousKeys & blendMode) == 0) {
																						keyHandler.fire(260);
																						bonusFlag = 0;
																						bonusCount = 0;
																						blendMode = 0;
																					}
																					// 257 and 258 are one-frame markers. They are set on
																					// the frame key 64 or 32 stops being held and
																					// cleared to -1 on the next frame.
																					if (alpha == 257) {
																						alpha = -1;
																					}
																					if ((currentKeys & 64) != 0) {
																						keyHandler.fire(257);
																					} else if ((previousKeys & 64) != 0) {
																						alpha = 257;
																					}
																					if (alpha == 258) {
																						alpha = -1;
																					}
																					if ((currentKeys & 32) != 0) {
																						keyHandler.fire(258);
																					} else if ((previousKeys & 32) != 0) {
																						alpha = 258;
																					}
																					Object tmp1 = null;
																				}
																				// falls through: the play state also runs the movement update
																				case 1 : {
																					updateTimer(step);
																					// Movement is scaled by cameraY / 1024. For example,
																					// step 20 with cameraY 512 moves by 10, while
																					// cameraY 1024 moves at full step.
																					int scaled = step * cameraY >> 10;
																					keyHandler.move(scaled);
																					altDisplay.move(scaled);
																					advance(scaled);
																					break;
																				}
																				case 3 :
																				case 4 :
																					keyHandler.move(step);
																					altDisplay.move(step);
																					updateTimer(step);
																					resetHudOffset();
																					if ((currentKeys & 16) != 0) {
																						if (cursorX == 3) {
																							keyHandler.fire(261);
																						} else {
																							altDisplay.fire(261);
																						}
																						setState(5);
																					}
																					break;
																				case 6 :
																					if (cursor2 >= 3) {
																						setState(evaluateResult());
																						break;
																					}
																					setState(0);
																					break;
																				case 7 :
																					keyHandler.move(step);
																					altDisplay.move(step);
																					if (cursorY > 6000) {
																						// After 6000 ms, left wins (state 8) once it leads
																						// by 2 or reaches 50, and right wins (state 9)
																						// likewise. Otherwise play continues. For example,
																						// 11–9 gives 8, and 10–9 keeps going.
																						if (leftCounter <= rightCounter + 1 && leftCounter < 50) {
																							if (rightCounter <= leftCounter + 1 && rightCounter < 50) {
																								break;
																							}
																							setState(9);
																						} else {
																							setState(8);
																						}
																					}
																					break;
																				default :
																					break;
																			}
																			int code = 6;
																			if (cursorX == 8) {
																				pauseTicks++;
																				// encodeMode moves to the next slot of byteBufA and
																				// bottomRow for the next round.
																				encodeMode++;
																				// The win counter is incremented before the test.
																				// Once twice the wins exceeds levelCount, the match
																				// is over (code 7). With levelCount 3, the second
																				// win gives 4 > 3. Otherwise new names are wrapped
																				// and, when cursor2 is 0, the game is saved.
																				if (++ballSpeed << 1 > levelCount) {
																					code = 7;
																				} else {
																					glyphRows = wrapText(levelNames[randomInt(0, colorTable[0])], screenWidth - 54 - 20);
																					glyphCols = wrapText(levelNames[colorTable[0] + randomInt(0, colorTable[1])], screenWidth - 54 - 20);
																					if (cursor2 == 0) {
																						saveGame(false);
																					}
																				}
																				// When cursor2 >= 3, this outcome always goes to
																				// phase 8, even mid-match.
																				enterState(cursor2 < 3 ? code : 8);
																			} else if (cursorX == 9) {
																				pauseTicks++;
																				encodeMode++;
																				if (++heightBytes << 1 > levelCount) {
																					code = 7;
																				} else {
																					glyphRows = wrapText(levelNames[randomInt(0, colorTable[0])], screenWidth - 54 - 20);
																					glyphCols = wrapText(levelNames[colorTable[0] + randomInt(0, colorTable[1])], screenWidth - 54 - 20);
																					if (cursor2 == 0) {
																						saveGame(false);
																					}
																				}
																				enterState(code);
																			}
																			break;
																		}
																		case 6 :
																			updateFrame(step);
																			keyHandler.move(step);
																			altDisplay.move(step);
																			if ((pauseBit | (sceneTime > 2000 ? 1 : 0)) != 0) {
																				centerLines = null;
																				enterState(2);
																			}
																			break;
																		case 7 : {
																			int pressedBits = pauseBit | ((currentKeys & 4194304) != 0 ? 1 : 0);
																			if (keyHeld) {
																				// While keyHeld is set, the list scrolls within 0 to
																				// levelCount - comboCounter.
																				if ((currentKeys & 256) != 0 && menuOffset > 0) {
																					menuOffset--;
																				}
																				if ((currentKeys & 128) != 0 && menuOffset + comboCounter < levelCount) {
																					menuOffset++;
																				}
																			}
																			if (pressedBits != 0) {
																				if (ballSpeed > levelCount >> 1) {
																					enterState(8);
																				} else {
																					enterState(9);
																				}
																				keyHeld = false;
																				comboCounter = 0;
																				menuOffset = 0;
																				dialogScreen = null;
																				mixBits(570360337);
																				mixBits(570360408);
																				mixBits(570360377);
																				mixBits(570360354);
																				if (levelCount > 1) {
																					clearCount = 3;
																				} else {
																					clearCount = 2;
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
																if (cursor2 == 4) {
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
																pauseGame();
																updateScreen(2);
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
																	cursor2 = 0;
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
															resetHudOffset();
															resetRound();
															resetCounters();
															switch (cursor2) {
																case 0 :
																case 3 :
																	// Phase 8 is a won match. It advances while levels
																	// remain in animTable, and otherwise ends the run.
																	// Phase 9 restarts with zeroed counts.
																	if (phase == 8) {
																		if (levelIndex < animTable.length) {
																			pending = 102;
																			enterState(1);
																			elapsed = 0;
																			if (currentStep == 0) {
																				screenType = 0;
																			}
																			break;
																		}
																		updateScreen(2);
																		pending = 43;
																		pauseGame();
																		break;
																	}
																	if (phase == 9) {
																		setCounts((byte) 0, (byte) 0);
																		resetScores();
																	}
																	break;
																case 1 :
																	setCounts((byte) 0, (byte) 0);
																	resetScores();
																	break;
																default :
																	break;
															}
														} else {
															updateScreen(2);
															pending = 43;
															pauseGame();
														}
														enterState(1);
														cursorX = 0;
														cursorY = 0;
														sceneTime = 0;
														elapsed = 0;
														break;
													}
													default :
														break;
												}
												break;
											}
											resetPacked();
											pending = 32;
											break;
										case 102 :
											if (pauseRequested) {
												switch (cursor2) {
													case 0 :
													case 1 :
													case 3 :
													case 4 : {
														// Loading progress. bonusPoints is added to a part
														// that grows over time, reaching bonusMultiplier
														// after bonusMultiplier / 10 * 1024 ms. For example,
														// with multiplier 100 the cap is 10240 ms, and at
														// 5120 ms that part is 50. The total is shown as a
														// percent of 430, and values over 100 are not
														// stored.
														int bonusTotal = bonusPoints;
														if (bonusMultiplier != 0) {
															int cap = bonusMultiplier / 10 << 10;
															if ((bonusAccum += frameDeltaMs) > cap) {
																bonusAccum = cap;
															}
															bonusTotal += (bonusAccum << 10) / cap * bonusMultiplier >> 10;
														}
														int percent;
														if ((percent = bonusTotal * 100 / 430) <= 100) {
															listIndex = percent;
														}
														break;
													}
													default :
														break;
												}
												needsRedraw = true;
												animationTimer = 30635;
												break;
											}
											// Once pauseRequested is false, loading is over and
											// play resumes in state 101.
											pending = 101;
											break;
										case 103 :
										case 104 :
											if (!inMenu && (!confirmHeld || phase != 5)) {
												currentKeys = flagBits;
												previousKeys = inputFlags;
												int flag;
												// flag is 1 when nothing is left to scroll and one
												// of the bits 16 or 32768 (32784) or 4194304 is
												// held. Bit 2097152 also leaves the dialog, with
												// flag 0. cursorY2 records which way it was left,
												// and state 101 reads that.
												if ((flag = !canScrollDown() && ((currentKeys & 32784) != 0 || (currentKeys & 4194304) != 0) ? 1 : 0) == 0 && (currentKeys & 2097152) == 0) {
													break;
												}
												cursorY2 = flag != 0 ? 4194304 : 2097152;
												lastError = null;
												statusText = null;
												if (cursor2 >= 3) {
													if (bonusMode == 6 || bonusMode == 12) {
														setState(8);
														bonusMode = 0;
													}
													if (bonusCount > 0) {
														resetCounters();
													}
												}
												pending = 101;
												break;
											}
											resetPacked();
											pending = 32;
											break;
										default :
											break;
									}
									// States other than 101 and 102 request a full redraw every
									// frame.
									if (charSpacing != 101
											&& charSpacing != 102) {
										needsRedraw = true;
										animationTimer = 30635;
									}
								}
								nextState = pending;
							}
						} else {
							// In state 22 this asks whether to quit, with 39 as the yes outcome.
							// In other states it returns to 22 or pops the stack.
							if (pressed) {
								if (charSpacing == 22) {
									resetPacked();
									dialogText = readString(570360390);
									nextScene = 39;
									nextState = 33;
								} else if (charSpacing == 35 && !demoExpired) {
									nextState = 22;
								} else if (debugMode && debugMode2
										&& charSpacing == 51) {
									nextState = 39;
								} else if (packIndex > 0) {
									nextState = 1;
								}
							}
							if (released) {
								String selected = getSelection();
								switch (charSpacing) {
									case 22 :
										if (selected.equals(readString(570360376))) {
											if (hasSave) {
												if (animTable[levelIndex][0][2] == 1) {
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
											dialogText = readString(570360390);
											nextScene = 39;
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
											dialogText = readString(570360341);
											if (debugMode) {
												demoExpired = true;
												promptText = timeExpiredPrompt;
												nextScene = 36;
											} else {
												nextScene = 43;
											}
											target = 33;
										} else {
											dirty = false;
											target = packIndex > 0 ? 1 : 101;
										}
										nextState = target;
										inputFlags = 0;
										break;
									}
									case 45 :
										if (selected.equals(readString(570360346))) {
											nextState = 30;
											screenType = 0;
											if (ballSpeed + heightBytes > 0) {
												enterState(4);
											} else {
												enterState(1);
											}
											cursorX = 0;
											cursorY = 0;
											sceneTime = 0;
											elapsed = 0;
										} else if (selected.equals(readString(570360357))) {
											nextState = 40;
										}
										break;
									default :
										break;
								}
								// Any transition other than staying (0) or popping (1) clears the
								// packed state stack.
								if (nextState != 0 && nextState != 1) {
									resetPacked();
								}
								switch (charSpacing) {
									case 24 :
										nextState = 22;
										break;
									case 27 :
										// Cycles the sound setting from the current flags. When
										// vibration is off, only modes 2 and 0 are used. The menu
										// labels are then rebuilt in place.
										if (selectedIndex == 0) {
											if (!debugMode3) {
												if (Sound.musicOn) {
													setSoundMode(1);
												} else if (Sound.sfxOn) {
													setSoundMode(2);
												} else {
													setSoundMode(0);
												}
											} else if (Sound.musicOn) {
												setSoundMode(2);
											} else {
												setSoundMode(0);
											}
											buttonMenuItems = buildMenuItems(!dirty);
											for (int index = menuItemChars.length - 1; index > -1; index--) {
												menuItemChars[index] = buttonMenuItems[index].toCharArray();
											}
										}
										break;
									case 33 :
										// The yes/no answer is also stored in soundEnabled, which
										// states 7 and 8 copy into Sound.musicOn. Going to state
										// 43 also updates the screen.
										if ((nextState = (soundEnabled = readString(570360092).equals(getSelection())) ? nextScene : fallbackScene) == 43) {
											updateScreen(2);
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
											resetPacked();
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
												cursor2 = 3;
											} else {
												nextState = 30;
												screenType = 0;
												if (ballSpeed + heightBytes > 0) {
													enterState(4);
												} else {
													enterState(1);
												}
												cursorX = 0;
												cursorY = 0;
												sceneTime = 0;
												elapsed = 0;
											}
										} else if (selectedIndex == 1) {
											if (hasSave) {
												if ((completedMask & 1 << levelIndex) == 0) {
													completedMask |= 1
															<< levelIndex;
													saveSettings();
												}
												cursor2 = 0;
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
										cursor2 = 1;
										screenType = 1;
										enterState(1);
										cursorX = 0;
										cursorY = 0;
										sceneTime = 0;
										elapsed = 0;
										loadLevel(selectedIndex2, cursor);
										levelCount = 1;
										setCounts((byte) 0, (byte) 0);
										resetScores();
										break;
									case 44 : {
										int confirm = !canScrollDown()
												&& (hasFlags(16)
														|| hasFlags(32768)
														|| hasFlags(4194304))
												? 1
												: 0;
										int count = 0;
										if (confirm != 0) {
											nextState = 41;
										}
										break;
									}
									case 46 :
										if (debugMode
												&& !getSelection().equals(readString(570360119))) {
											nextState = 48;
										} else {
											nextState = startLevel((byte) selectedIndex,
													false);
										}
										break;
									case 47 :
										nextState = 1;
										if (selected.equals(readString(570360092))) {
											resetMenus();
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
											resetPacked();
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
										cursor2 = 4;
										break;
									default :
										break;
								}
							}
							switch (charSpacing) {
								case 2 :
									charSpacing = 3;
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
									meter = new GameCanvas(loadResource(33554722));
									itemChars = "OK".toCharArray();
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
									debugMode3 = parseBoolean(game.getAttribute("Glu-No-Vibration",
											null));
									hasFeature = parseBoolean(game.getAttribute("Glu-No-Settings",
											null));
									cheatsEnabled = parseBoolean(game.getAttribute("Glu-Cheats-Enable",
											null));
									debugNames = parseBoolean(game.getAttribute("Glu-Test-Localisation",
											null));
									idleThreshold = Integer
											.parseInt(game.getAttribute("Glu-Idle-Threshold",
													"0"));
									String selected;
									// The listed sound-manager names map to 0, 1 and 2; any other
									// value, including the default "none", gives -1.
									if ((selected = game.getAttribute("Glu-Sound-Manager",
											"none")).equals("midp20")) {
										selectedIndex3 = 0;
									} else if (selected.equals("sprint")) {
										selectedIndex3 = 1;
									} else if (selected.equals("samsung")) {
										selectedIndex3 = 2;
									} else {
										selectedIndex3 = -1;
									}
									createPlayerEveryTime = parseBoolean(game.getAttribute("Glu-Sound-Create-Player-Everytime",
											null));
									selectFile(game.getAttribute("Glu-Locale",
											null));
									setSize(((Displayable) displayHandle).getWidth(),
											((Displayable) displayHandle).getHeight());
									loadSettings();
									menuState = 0;
									dialogOpen = false;
									setBox(screenWidth >> 1, screenHeight >> 1,
											screenWidth - 6, screenHeight, 3);
									Font defaultFont = Font.getDefaultFont();
									int fontIndex = 0;
									Font fontRef = defaultFont;
									font = defaultFont;
									lineHeight = fontRef.getHeight();
									fontRef.getBaselinePosition();
									headerHeight = lineHeight;
									nextState = 5;
									break;
								}
								case 5 :
									resetMenuState();
									nextState = 6;
									break;
								case 7 :
								case 8 :
									Sound.musicOn = soundEnabled;
									if (!debugMode3 && soundEnabled) {
										Sound.sfxOn = false;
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
										currentSprite = spriteFrames[0];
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
										if (scrollStep < spriteFrames.length) {
											currentSprite = spriteFrames[scrollStep];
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
										helpCanvas = null;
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
									insertScore(0, (String) null);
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
						// targets, with fallbackScene going back to 1 (pop).
						if (nextState != 0) {
							int targetState = nextState;
							animationTimer = 30635;
							switch (charSpacing) {
								case 27 :
									saveSettings();
									break;
								case 33 :
									dialogText = null;
									nextScene = 0;
									fallbackScene = 1;
									break;
								default :
									break;
							}
							int dialogDrawMode = 0;
							int menuIndex = 0;
							switch (targetState) {
								case 1 : {
									int packed1;
									// State 1 pops the packed stack. The low 16 bits hold the
									// state and the high 16 bits hold the menu index to restore.
									// For example, 0x00020016 returns to state 22 with item 2
									// selected. Callers only choose 1 when packIndex > 0.
									targetState = (packed1 = packed[--packIndex])
											& 65535;
									menuIndex = packed1 >>> 16;
									break;
								}
								// With settings disabled, music is turned off and the sound
								// question is skipped. Otherwise dialog 33 asks it, with 7 and 8
								// as the yes and no outcomes.
								case 6 :
									if (hasFeature) {
										Sound.musicOn = false;
										targetState = 9;
									} else {
										nextScene = 7;
										fallbackScene = 8;
										dialogText = readString(570360080);
										setBox(screenWidth >> 1, 8,
												screenWidth - 6,
												screenHeight - 32, 1);
										targetState = 33;
									}
									break;
								case 14 :
									animationTimer = 30635;
									// Each entry to state 14 shows the next frame in spriteFrames.
									// After the last frame, the frames are released and state 21
									// follows.
									if (spriteIndex < spriteFrames.length) {
										currentSprite = spriteFrames[spriteIndex];
										spriteIndex++;
									} else {
										spriteFrames = null;
										spriteIndex = 0;
										currentSprite = null;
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
											if (charSpacing != 34) {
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
										dialogText = upgradePrompt;
										if (debugMode2) {
											nextScene = 49;
										} else {
											nextScene = 38;
										}
										fallbackScene = returnScene;
										targetState = 33;
									}
									break;
								case 37 :
									if ("push".equals(pushType)) {
										urlText = wapUrl;
										dialogText = readString(570360413);
										nextScene = 38;
										targetState = 33;
									}
									break;
								default :
									break;
							}
							// States of 100 and above are in-game. Entering one empties the state
							// stack and closes any menu.
							if (targetState >= 100) {
								packIndex = 0;
								charSpacing = targetState;
								int newState = targetState;
								inMenu = false;
								dialogOpen = false;
								switch (newState) {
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
										pauseRequested = true;
										finished = false;
										bonusPoints = 0;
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
										animationTimer = 30635;
										break;
									case 103 :
										setBox(screenWidth >> 1,
												(screenHeight >> 2)
														+ (screenHeight >> 3),
												screenWidth - 6,
												(screenHeight >> 1)
														+ (screenHeight >> 2),
												3);
										layoutWrapped(statusText, lastError,
												3, (byte) 2);
										dialogOpen = true;
										if (cursor2 >= 3 && bonusCount > 0) {
											infoY = screenHeight
													- (screenHeight >> 3)
													- bonusSprite.unpackHeight();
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
										layoutWrapped(statusText, lastError,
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
										animationTimer = 0;
										dialogOpen = false;
										int height = helpCanvas.unpackHeight();
										(spriteFrames = new GameCanvas[3])[0] = new GameCanvas(helpCanvas,
												0, 60, height);
										spriteFrames[1] = new GameCanvas(helpCanvas,
												0, 79, height);
										spriteFrames[2] = helpCanvas;
										scrollStep = 0;
										// scrollRange and baseX are chosen so the slide in state 9
										// ends centered, and scrollHeight centers the image
										// vertically.
										scrollRange = screenWidth
												+ helpCanvas.unpackWidth() >> 1;
										scrollHeight = (screenHeight - height)
												/ 2;
										baseX = (screenWidth - helpCanvas.unpackWidth())
												/ 2;
										baseY = scrollHeight;
										Sound.playSound(184549974);
										break;
									}
									case 10 :
										animationTimer = 0;
										scrollStep = 0;
										scrollX = baseX;
										scrollY = baseY;
										setTimer(1, 250);
										menuPositions[1] = 250;
										break;
									case 11 :
										animationTimer = 0;
										currentSprite = helpCanvas;
										setTimer(1, 800);
										break;
									case 12 :
										animationTimer = 0;
										layoutTitle(readString(570360399),
												screenWidth >> 1,
												baseY + helpCanvas.unpackHeight() + 5,
												screenWidth
														- (screenWidth >> 2),
												screenHeight >> 5,
												17);
										flashTimer = 0;
										startThread(0);
										break;
									case 13 :
										animationTimer = 0;
										scrollStep = 0;
										dialogOpen = false;
										setTimer(1, 1000);
										break;
									case 14 :
										animationTimer = 30635;
										if (currentSprite != null) {
											GameCanvas nextSprite = currentSprite;
											menuState = 4;
											hasCursor = false;
											buttonMenuItems = null;
											menuItemChars = null;
											menuItemCache = null;
											helpLines = null;
											activeSprite = nextSprite;
											setBox(screenWidth >> 1, screenHeight >> 1,
													activeSprite.unpackWidth(),
													activeSprite.unpackHeight(), 3);
											listOffset = 3000;
											dialogOpen = true;
										}
										break;
									case 21 : {
										Sound.stop();
										Sound.unload(184549974);
										menuItems.removeAllElements();
										menuItems.addElement(readString(570360346));
										menuItems.addElement(readString(570360357));
										pushMenu = vectorToArray(menuItems);
										menuItems.removeAllElements();
										menuItems.addElement(readString(570360417));
										if (!hasFeature) {
											menuItems.addElement(readString(570360365));
										}
										menuItems.addElement(readString(570360338));
										menuItems.addElement(readString(570360375));
										settingsItems = vectorToArray(menuItems);
										menuItems.removeAllElements();
										String[] pair = {readString(0),
												readString(0)};
										(new String[1])[0] = "Scores";
										scoresItems = new String[]{readString(570360283),
												readString(570360284)};
										break;
									}
									case 22 :
										dirty = false;
										setBox(screenWidth >> 1, bitPos,
												screenWidth - 6,
												screenHeight - bitPos,
												17);
										layoutMenu(menuLabels1,
												readString(570360375));
										urlText = null;
										dialogDrawMode = 9;
										packIndex = 0;
										break;
									case 24 :
										layoutNumberedList(labels, highScores,
												null);
										if (charSpacing == 31) {
											packIndex = 0;
											dialogDrawMode = 1;
										}
										break;
									case 27 :
										layoutMenu(buildMenuItems(!dirty),
												(String) null);
										dialogDrawMode = 4;
										break;
									case 28 :
										layoutWrapped(readString(570360350), null,
												0x1 | 0x2, (byte) 0);
										break;
									case 29 :
										layoutWrapped(new StringBuffer().append(readString(570360383)).append("\n\nv").append(midletVersion).append("\n\nSample Studio\n\n").append(readString(570360400)).append("\n").append(readString(570360410)).append("\n").append(readString(570360360)).append("\n\n$Name: PINGPONG_20080402-1736_J $").toString(),
												null, 0x1 | 0x2, (byte) 0);
										break;
									case 30 :
										hintSprite = null;
										if (debugMode && defaultLevel > 0) {
											// Each demo start uses up one play.
											playsRemaining--;
										}
										menuIndex = selectedIndex;
										packIndex = 0;
										inputFlags = 0;
										break;
									case 32 :
										dirty = true;
										setBox(screenWidth >> 1, 8,
												screenWidth - 6,
												screenHeight - 32, 1);
										layoutMenu(settingsItems,
												readString(570360371));
										dialogDrawMode = 1;
										Sound.stop();
										break;
									case 33 :
										layoutMenu(menuLabels5, dialogText);
										dialogDrawMode = 1;
										break;
									case 34 : {
										String[] values = {String.valueOf(playsRemaining),
												String.valueOf(timeLimit / 1000)};
										String text = formatMessage(replaceAll(demoInfoText, "|", "\n"),
												values);
										Object tmp1 = null;
										layoutWrapped(text, null, 0x1 | 0x2,
												(byte) 0);
										dialogDrawMode = 1;
										break;
									}
									case 35 : {
										String text = replaceAll(upgradeUrl, "|",
												"\n");
										Object tmp1 = null;
										layoutWrapped(formatMessage(text,
												new String[]{demoUrl}), null,
												0x1 | 0x2, (byte) 0);
										if (demoExpired) {
											packIndex = 0;
											dialogDrawMode = 1;
										} else {
											dialogDrawMode = 2;
										}
										break;
									}
									case 36 : {
										if (hintSprite == null) {
											hintSprite = new GameCanvas(loadResource2(33554990));
											mixBits(33554990);
											bitPos = hintSprite
													.unpackHeight();
										}
										String text = replaceAll(promptText, "|",
												"\n");
										setBox(screenWidth >> 1,
												bitPos, screenWidth - 6,
												screenHeight - bitPos,
												17);
										layoutWrapped(text, null, 0x1 | 0x2,
												(byte) 0);
										packIndex = 0;
										dialogDrawMode = 1;
										break;
									}
									case 37 : {
										String text = replaceAll(readString(570360422),
												"|", "\n");
										Object tmp1 = null;
										layoutWrapped(replaceAll(text, "%0s",
												urlText), null, 0x1 | 0x2,
												(byte) 0);
										break;
									}
									case 38 :
									case 39 :
										dialogOpen = false;
										packIndex = 0;
										break;
									case 40 :
										layoutMenu(menuLabels5, readString(570360378));
										dialogDrawMode = 3;
										break;
									case 41 : {
										// The first two labels are swapped only for this layout
										// and then swapped back, so other dialogs that use
										// menuLabels5 see the original order.
										String text = menuLabels5[1];
										menuLabels5[1] = menuLabels5[0];
										menuLabels5[0] = text;
										layoutMenu(menuLabels5, readString(570360421));
										String swap = menuLabels5[1];
										menuLabels5[1] = menuLabels5[0];
										menuLabels5[0] = swap;
										dialogDrawMode = 3;
										break;
									}
									case 42 :
										layoutMenu(menuLabels3, readString(570360368));
										dialogDrawMode = 3;
										break;
									case 43 :
										hintSprite = new GameCanvas(loadResource2(33554990));
										mixBits(33554990);
										bitPos = hintSprite
												.unpackHeight();
										pauseGame();
										break;
									case 44 :
										if (hasSave) {
											layoutWrapped(readString(570360287), null,
													0x1 | 0x2, (byte) 0);
										} else {
											layoutWrapped(readString(570360335), null,
													0x1 | 0x2, (byte) 0);
										}
										dialogDrawMode = 3;
										break;
									case 45 :
										layoutMenu(pushMenu, (String) null);
										dialogDrawMode = 3;
										break;
									case 46 :
										layoutMenu(helpItems, (String) null);
										dialogDrawMode = 3;
										break;
									case 47 :
										layoutMenu(menuLabels5,
												readString(570360369));
										dialogDrawMode = 3;
										break;
									case 48 :
										layoutWrapped(unavailableText, null,
												0x1 | 0x2, (byte) 0);
										break;
									case 49 :
										layoutMenu(menuLabels4, demoMenuText);
										dialogDrawMode = 3;
										break;
									case 50 :
										layoutWrapped(new StringBuffer().append(phoneNumberPrompt).append("\n\n").append(formatPhoneNumber()).toString(),
												null, 0x1 | 0x2, (byte) 0);
										dialogDrawMode = 3;
										break;
									case 51 : {
										String text = phoneNumberFail;
										if (phoneUpgradeOk) {
											text = phoneNumberSuccess;
										}
										layoutWrapped(text, null, 0x1 | 0x2,
												(byte) 0);
										break;
									}
									case 52 :
										layoutWrapped(phoneNumberError, null,
												0x1 | 0x2, (byte) 0);
										dialogDrawMode = 2;
										break;
									case 53 :
										layoutMenu(scoresItems, (String) null);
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
								if (packIndex > 0) {
									dialogDrawMode |= 2;
								}
								setSoftKeyLabels(dialogDrawMode);
								layoutDirty = true;
								needsRedraw = true;
							}
							menuItems.removeAllElements();
							charSpacing = targetState;
						}
						updateMenu(deltaMs);
					}
					// State 39 stops the loop. If a message is set it is passed to Sound.launch,
					// with any failure ignored; otherwise the MIDlet is destroyed.
					if (charSpacing == 39) {
						gameThread = null;
						if (message != null) {
							Game_SuperPP_1P gameRef = game;
							String messageText = message;
							Game_SuperPP_1P gameArg = gameRef;
							try {
								Sound.launch(gameArg, messageText);
							} catch (Exception e1) {
							}
						} else {
							((MIDlet) game).notifyDestroyed();
						}
					}
				}
				// Repaint and wait for it to finish, so the frame is drawn before the pause.
				if (!active) {
					repaintPending = true;
					((Canvas) displayHandle).repaint();
					((Canvas) displayHandle).serviceRepaints();
				}
				long waitMs = 100L;
				// With score 0 the wait is max(-delta, 5). Since delta is at least 10 this is
				// always 5 ms; otherwise it is 100 ms.
				if (score == 0) {
					waitMs = Math.max(0L - tmpLong, 5L);
				}
				totalElapsed += tmpLong;
				if (waitMs > 0L) {
					long sleepMs = waitMs;
					try {
						Thread.sleep(sleepMs);
					} catch (InterruptedException e1) {
					}
				}
			} catch (Exception e1) {
				// Any exception stops the loop by clearing gameThread.
				gameThread = null;
			}
		}
		// Release the loop so a later thread can claim it.
		loaderThread = null;
	}
}
