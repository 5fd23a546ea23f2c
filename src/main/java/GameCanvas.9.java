import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas hosting an interpreter for encoded instruction words that drives actor state machines,
 * plus drawing helpers for bars, panels and the backdrop.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    private Image image;
    private static Layer screenA;
    private static boolean bool1;
    static int actionState;
    private static int currentTurn;
    static int gear;
    private static int viewY;
    private static int viewX;
    private static int viewW;
    private static int viewH;
    static int counter2;
    private static int cameraX;
    private static int cacheSize;
    private static byte counter;
    private static int offsetX;
    private static boolean soundOn;
    private static int selectedIndex4;
    static int courtPosition;
    private static int[][] boardScores;
    private static GameCanvas firstMenu;
    private static GameCanvas activeMenu;
    private static GameCanvas aboutCanvas;
    static int centerX;
    static int centerY;
    private static int[][][] animTable;
    private static byte screenType;
    private static int screenHeight;
    private static int screenWidth;
    private static long startTime;
    public static boolean debugMode2;
    private static int cameraY;
    private static byte leftCounter;
    private static byte rightCounter;
    private static byte bonusMode;
    private static int lineHeight;
    private static byte[] buffer;
    static Actor keyHandler;
    private static Actor altDisplay;
    private static char[][] glyphRows;
    private static int frameDelta;
    private static Object[] objectArray;
    private static int blendMode;
    private static int alpha;
    private static int bonusCount;
    private static DataInputStream archive;
    /**
     * Global register file. registerBase marks the current 16-slot window and moves down by 16 for
     * each nested op block.
     */
    private static short[] registers;
    private static int registerBase;
    private static GameCanvas barRenderer;
    private static int barHeight;
    private static int barX;
    private static int fillColor;
    private static byte flashCount;
    private static int boostProgress;
    private static int boostGoal;
    private static GameCanvas bonusMenu;
    private static GameCanvas rightPanel;
    private static Layer menuA;
    private static Layer infoPanel;
    private static Layer levelData;
    private static byte introPhase;
    private static int animFrames;
    private static Image barImage;
    private static char[][] helpLines;
    private static int boxLeft;
    private static int boxTop;
    private static int boxWidth;
    private static int boxHeight;
    private static int boxAlign;
    private static int contentWidth;
    private static int contentHeight;
    private static int originY;
    private static String[] stringTable;
    private static long keyOffset;
    /**
     * restoreFrame and buildBackdrop do nothing unless hashString(stringTable[4]) - keyOffset
     * equals checksumA; resetState needs the same of stringTable[16] and checkSumE.
     */
    private static int checksumA = 1610905478;
    private static int checkSumE = 19526;

    // Runs an op block: stores each op's result in a register, then runs the first branch whose condition holds.
    private static boolean runOps(Object[] objects, Object[] ops) {
        // ops[0] holds the instruction words and ops[1] the branches as [condition, ops] pairs;
        // either may be null and then counts as empty.
        final int[] indices = (int[]) ops[0];
        int n = 0;
        if (indices != null) {
            n = indices.length;
        }
        for (int i = 0; i < n; ++i) {
            final int index = indices[i];
            final short operand = readOperand(objects, index);
            // Instructions with bits 26-27 equal to 01 are pure actions and their result is
            // dropped. Every other result goes to the register named by bits 21-25: global when
            // bit 4 of that field is clear, local when it is set.
            if ((index & 0xC000000) != 67108864) {
                int index2;
                if (((index2 = index >> 21 & 0x1F) & 0x10) == 0x0) {
                    registers[(index2 & 0xF) + registerBase] = operand;
                }
                else {
                    ((short[]) objects[2])[index2 & 0xF] = operand;
                }
            }
        }
        Object[][] array = (Object[][]) ops[1];
        int n2 = 0;
        if (array != null) {
            n2 = array.length;
        }
        boolean b = false;
        boolean b2;
        Integer n3;
        // b takes b2 only after the increment, so the loop ends right after the first branch that
        // ran, and later conditions are never evaluated.
        for (int j = 0; !b && j < n2; ++j, b = b2) {
            final Object[] array2 = array[j];
            b2 = false;
            // A null condition always runs. A condition is an instruction too, so its side effects
            // happen even when it yields 0.
            if ((n3 = (Integer) array2[0]) == null || readOperand(objects, n3.intValue()) != 0) {
                b2 = true;
                runOps(objects, (Object[]) array2[1]);
            }
        }
        // True only when some branch ran, not merely when the instructions ran.
        return b;
    }
    
    /**
     * Builds a frame as [owner, definition, locals]. The locals take the length of the
     * definition's template in slot 1. Without a template the frame has no locals and state 0 is
     * not entered here.
     */
    private static Object[] createFrame(final Object[] array, final Object o) {
        final Object[] array2 = new Object[3];
        array2[0] = o;
        array2[1] = array;
        short[] array3;
        if ((array3 = (short[]) array[1]) != null) {
            array2[2] = new short[array3.length];
            restoreFrame(array2);
        }
        else {
            array2[2] = null;
        }
        return array2;
    }
    
    /**
     * Copies the template back into the locals and enters state 0. Local 0 holds the current state
     * index, so the copy also decides whose exit ops switchState runs first; a template holding -1
     * there skips them.
     */
    static void restoreFrame(final Object[] array) {
        if (GameCanvas.checksumA != hashString(GameCanvas.stringTable[4]) - GameCanvas.keyOffset) {
            return;
        }
        final Object[] array2 = (Object[]) array[1];
        final short[] array3;
        if ((array3 = (short[]) array[2]) != null) {
            final short[] array4 = (short[]) array2[1];
            for (int i = 0; i < array3.length; ++i) {
                array3[i] = array4[i];
            }
        }
        switchState(array, 0);
    }
    
    // Leaves the current state (running its exit ops) and enters state n (setting its animation and running its entry ops).
    static final void switchState(final Object[] array, final int n) {
        // Definition slot 4 is the state table. Each state is [header bytes, entry ops, update
        // ops, exit ops, rules], with header byte 0 the parent state and byte 1 the animation; 255
        // means none.
        final Object[][] array2 = (Object[][]) ((Object[]) array[1])[4];
        final short[] array4;
        if ((array4 = (short[]) array[2])[0] > -1) {
            final Object[] array3 = array2[array4[0]];
            if (array3[3] != null) {
                // Nested ops get their own 16-slot global window below the caller's. registerBase
                // must stay at least 16 per pending nesting level, or global register indices go
                // negative.
                registerBase -= 16;
                runOps(array, (Object[]) array3[3]);
                registerBase += 16;
            }
        }
        // The index changes between the exit and entry ops, so exit ops read the old state in
        // local 0 and entry ops read the new one. Passing -1 leaves the current state without
        // entering another.
        array4[0] = (short) n;
        if (n > -1) {
            final Object[] array3 = array2[array4[0]];
            int n8;
            if ((n8 = ((byte[]) array3[0])[1] & 0xFF) != 255) {
                ((Actor) array[0]).sprite.setAnimation(n8, true);
            }
            if (array3[1] != null) {
                registerBase -= 16;
                runOps(array, (Object[]) array3[1]);
                registerBase += 16;
            }
        }
    }
    
    /**
     * Runs the current state's update ops and, if no branch ran, tries each parent in turn. The
     * current state must not be -1.
     */
    static boolean evaluateCurrent(final Object[] array) {
        return evaluateBranch(array, ((Object[][]) ((Object[]) array[1])[4])[((short[]) array[2])[0]]);
    }
    
    /**
     * Runs the first rule of the current state whose key equals n, falling back to parent states.
     * The result is true when a rule matched, whether or not its ops took a branch.
     */
    static final boolean evaluateFor(final Object[] array, final int n) {
        return evaluateRule(array, ((Object[][]) ((Object[]) array[1])[4])[((short[]) array[2])[0]], n);
    }
    
    private static boolean evaluateBranch(final Object[] array, final Object[] array2) {
        boolean runOps = false;
        if (array2[2] != null) {
            registerBase -= 16;
            runOps = runOps(array, (Object[]) array2[2]);
            registerBase += 16;
        }
        int n;
        if (!runOps && (n = ((byte[]) array2[0])[0] & 0xFF) != 255) {
            runOps = evaluateBranch(array, ((Object[][]) ((Object[]) array[1])[4])[n]);
        }
        return runOps;
    }
    
    private static boolean evaluateRule(final Object[] array, final Object[] array2, final int n) {
        boolean b = false;
        final byte[] array3 = (byte[]) array2[0];
        final Object[][] array4 = (Object[][]) array2[4];
        int n2 = 0;
        if (array4 != null) {
            n2 = array4.length;
        }
        // One window shift covers all rules and is undone before the parent is tried, so the
        // recursive call shifts afresh from the same base.
        registerBase -= 16;
        int n3 = 0;
        boolean b2;
        while (!b && n3 < n2) {
            final Object[] array5 = array4[n3];
            b2 = false;
            if (((Integer) array5[0]).intValue() == n) {
                b2 = true;
                runOps(array, (Object[]) array5[1]);
            }
            b = b2;
            ++n3;
        }
        registerBase += 16;
        int n4;
        if (!b && (n4 = array3[0] & 0xFF) != 255) {
            b = evaluateRule(array, ((Object[][]) ((Object[]) array[1])[4])[n4], n);
        }
        return b;
    }
    
    // Decodes and executes one script instruction and returns its value.
    private static short readOperand(final Object[] array, final int n) {
        short screenWidth = 0;
        // Top nibble 0 with bit 10 set selects the block commands, which read four consecutive
        // registers starting at the one chosen by bits 16-20. With a local selector, its low four
        // bits plus 3 must stay inside the frame's locals.
        if ((n & 0xF0000400) == 0x400) {
            switch (n & 0xFC0007FF) {
                case 67109891: {
                    final short n5 = (short) (n >> 16 & 0x1F);
                    short[] array3 = GameCanvas.registers;
                    int n6;
                    if ((n5 & 0x10) == 0x0) {
                        n6 = (n5 & 0xF) + GameCanvas.registerBase;
                    }
                    else {
                        array3 = (short[]) array[2];
                        n6 = n5 & 0xF;
                    }
                    ((Actor) array[0]).configure(
                            (byte) array3[n6],
                            (byte) array3[n6 + 1],
                            (byte) array3[n6 + 2],
                            array3[n6 + 3]);
                    break;
                }
                case 67109904: {
                    final short n8 = (short) (n >> 16 & 0x1F);
                    short[] array4 = GameCanvas.registers;
                    int n9;
                    if ((n8 & 0x10) == 0x0) {
                        n9 = (n8 & 0xF) + GameCanvas.registerBase;
                    }
                    else {
                        array4 = (short[]) array[2];
                        n9 = n8 & 0xF;
                    }
                    // The block is passed as registers 3, 0, 2, 1, not in storage order.
                    startLevel(array4[n9 + 3], array4[n9], array4[n9 + 2], array4[n9 + 1]);
                    break;
                }
                default:
                    break;
            }
        }
        else {
            short n10 = 0;
            short n11;
            // Bits 26-27 pick the operand form. 00 makes the low 16 bits the first operand and
            // leaves the second at 0. 01 and 10 read the first operand from the register in bits
            // 16-20 and take the low 16 bits as the second. 11 reads both from registers, the
            // second from bits 11-15.
            if ((n & 0xC000000) >= 67108864) {
                short k;
                // A 5-bit register selector with bit 4 clear indexes the global window at
                // registerBase; with bit 4 set it indexes the frame's own locals. For example 0x12
                // selects local 2, and 0x03 selects registers[registerBase + 3].
                if (((k = (short) (n >> 16 & 0x1F)) & 0x10) == 0x0)
                    n11 = registers[(k & 0xF) + registerBase];
                else
                    n11 = ((short[]) array[2])[k & 0xF];
                if ((n & 0xC000000) == 201326592) {
                    short j;
                    if (((j = (short) (n >> 11 & 0x1F)) & 0x10) == 0x0)
                        n10 = registers[(j & 0xF) + registerBase];
                    else
                        n10 = ((short[]) array[2])[j & 0xF];
                }
                else {
                    n10 = (short) n;
                }
            }
            else {
                n11 = (short) n;
            }
            // Bits 28-31 choose the operation: 0 dispatches on the opcode in bits 26-31 and 0-10,
            // 1 adds, 3 draws a random value, and every other value compares or subtracts.
            switch (n & 0xF0000000) {
                case 0: {
                    Actor actor = (Actor) array[0];
                    switch (n & 0xFC0007FF) {
                        case 19: {
                            screenWidth = 0;
                            break;
                        }
                        case 10: {
                            screenWidth = (short) GameCanvas.alpha;
                            break;
                        }
                        case 526: {
                            screenWidth = (short) GameCanvas.counter;
                            break;
                        }
                        case 2: {
                            // Yields 1 only for the actor whose turn it is: keyHandler on turn 1,
                            // altDisplay on turn 0.
                            if ((actor == GameCanvas.keyHandler && GameCanvas.currentTurn == 1) || (actor == GameCanvas.altDisplay && GameCanvas.currentTurn == 0)) {
                                screenWidth = 1;
                                break;
                            }
                            break;
                        }
                        case 5: {
                            int mode;
                            // Any blendMode other than 16, 128 and 256, including 0, maps to 1,
                            // the same as 16.
                            switch (GameCanvas.blendMode) {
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
                            screenWidth = (short) mode;
                            break;
                        }
                        case 9: {
                            if (actor == GameCanvas.keyHandler && GameCanvas.blendMode != 0) {
                                screenWidth = 1;
                                break;
                            }
                            break;
                        }
                        case 770: {
                            screenWidth = (short) GameCanvas.gear;
                            break;
                        }
                        case 771: {
                            screenWidth = (short) GameCanvas.cacheSize;
                            break;
                        }
                        case 772: {
                            screenWidth = (short) GameCanvas.cameraX;
                            break;
                        }
                        case 783: {
                            screenWidth = (short) GameCanvas.counter2;
                            break;
                        }
                        case 512: {
                            screenWidth = (short) GameCanvas.frameDelta;
                            break;
                        }
                        case 784: {
                            screenWidth = (short) GameCanvas.courtPosition;
                            break;
                        }
                        case 525: {
                            break;
                        }
                        case 773: {
                            // This is cameraX as a percentage of cacheSize: 30 and 120 give 25.
                            // cacheSize must not be 0 here or the division throws.
                            screenWidth = (short) (GameCanvas.cameraX * 100 / GameCanvas.cacheSize);
                            break;
                        }
                        case 67108864: {
                            switchState(array, n11);
                            break;
                        }
                        case 134217734: {
                            screenWidth = (short) actor.getProperty(n11);
                            break;
                        }
                        case 201326609: {
                            final byte[][] array5;
                            // Only upper bounds are checked, so a negative index still throws;
                            // out-of-range reads yield 0. The byte is sign-extended.
                            if ((array5 = (byte[][]) ((Object[]) array[1])[3]).length > n11 && array5[n11].length > n10) {
                                screenWidth = (short) array5[n11][n10];
                                break;
                            }
                            break;
                        }
                        case 201326607: {
                            // Both operands are string ids relative to a fixed offset. The strings
                            // are read, shown and then evicted only when screenType is 1;
                            // otherwise nothing happens.
                            final int n12 = n10 + 570360289;
                            final int n13 = n11 + 570360289;
                            if (GameCanvas.screenType == 1) {
                                setMessage(readString(n13), readString(n12), 3);
                                evict(n13);
                                evict(n12);
                                break;
                            }
                            break;
                        }
                        case 67108868: {
                            actor.performAction(n11);
                            break;
                        }
                        case 67108865: {
                            notifyLevel(n11);
                            break;
                        }
                        case 67108877: {
                            GameCanvas.cameraY = n11;
                            break;
                        }
                        case 67108878: {
                            GameCanvas.cameraY = n11;
                            break;
                        }
                        case 67108882: {
                            if (GameCanvas.actionState == 1) {
                                GameCanvas.actionState = 0;
                                break;
                            }
                            break;
                        }
                        case 67108876: {
                            GameCanvas.bonusCount = n11;
                            break;
                        }
                        case 67108875: {
                            // actionState becomes 1 before startLevel is called, not after.
                            actionState = 1;
                            startLevel(n11, 5, 0, 1);
                            break;
                        }
                        case 67108872: {
                            actor.sprite.setAnimation(n11, true);
                            break;
                        }
                        case 67108871: {
                            actor.data = Actor.defaultData;
                            // -1 keeps the default data; any other value must index the
                            // definition's byte tables.
                            if (n11 != -1) {
                                actor.data = ((byte[][]) ((Object[]) array[1])[3])[n11];
                                break;
                            }
                            break;
                        }
                        case 67109653: {
                            if (GameCanvas.actionState == 1) {
                                GameCanvas.selectedIndex4 = n11;
                                GameCanvas.soundOn = true;
                                break;
                            }
                            break;
                        }
                        case 67109650: {
                            GameCanvas.viewY = n11;
                            break;
                        }
                        case 67109634: {
                            GameCanvas.gear = n11;
                            break;
                        }
                        case 67109652: {
                            GameCanvas.viewH = n11;
                            break;
                        }
                        case 67109651: {
                            GameCanvas.viewW = n11;
                            break;
                        }
                        case 67109649: {
                            GameCanvas.viewX = n11;
                            break;
                        }
                        default: {
                            // Bit 9 selects actor field access. The setters here carry bits 26-27
                            // = 01, so runOps never stores their return value.
                            if ((n & 0x200) != 0x0) {
                                // Bit pattern 0x80 addresses the opposing actor.
                                if ((n & 0x180) == 0x80) {
                                    // Any actor other than keyHandler, not only altDisplay, is
                                    // redirected to keyHandler.
                                    if (actor == GameCanvas.keyHandler) {
                                        actor = GameCanvas.altDisplay;
                                    }
                                    else {
                                        actor = GameCanvas.keyHandler;
                                    }
                                }
                                switch (n & 0xC00001F) {
                                    case 1: {
                                        screenWidth = (short) actor.posX;
                                        break;
                                    }
                                    case 3: {
                                        screenWidth = (short) actor.speed;
                                        break;
                                    }
                                    case 4: {
                                        screenWidth = (short) actor.posY;
                                        break;
                                    }
                                    case 6: {
                                        screenWidth = (short) actor.height;
                                        break;
                                    }
                                    case 7: {
                                        screenWidth = (short) actor.direction;
                                        break;
                                    }
                                    case 8: {
                                        screenWidth = (short) actor.speed;
                                        break;
                                    }
                                    case 11: {
                                        screenWidth = (short) actor.pose;
                                        break;
                                    }
                                    case 12: {
                                        screenWidth = (short) GameCanvas.bonusMode;
                                        break;
                                    }
                                    case 10: {
                                        // keyHandler reads leftCounter; every other actor reads
                                        // rightCounter.
                                        if (actor == GameCanvas.keyHandler) {
                                            screenWidth = (short) GameCanvas.leftCounter;
                                            break;
                                        }
                                        screenWidth = (short) GameCanvas.rightCounter;
                                        break;
                                    }
                                    case 67108870: {
                                        actor.height = n11;
                                        break;
                                    }
                                    case 67108873: {
                                        actor.setTarget(n11);
                                        break;
                                    }
                                    case 67108871: {
                                        actor.direction = n11;
                                        // Clamps to the sign: 37 becomes 1, -5 becomes -1, and 0
                                        // stays 0.
                                        if (n11 < 0) {
                                            actor.direction = -1;
                                        }
                                        if (n11 > 0) {
                                            actor.direction = 1;
                                            break;
                                        }
                                        break;
                                    }
                                    case 67108872: {
                                        // Scales by 1280/1024 = 1.25, so 8 becomes 10. The shift
                                        // rounds toward negative infinity, so -3 becomes -4.
                                        actor.speed = n11 * 1280 >> 10;
                                        break;
                                    }
                                    case 67108886: {
                                        actor.variant = (byte) n11;
                                        break;
                                    }
                                    case 67108876: {
                                        GameCanvas.bonusMode = (byte) n11;
                                        break;
                                    }
                                    case 67108875: {
                                        actor.pose = (byte) n11;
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
                    screenWidth = (short) (n11 + n10);
                    break;
                }
                case 805306368: {
                    screenWidth = (short) randomInt(0, n11);
                    break;
                }
                default: {
                    // Only the subtract form with a register first and an immediate second (top
                    // bits 0x28) swaps, giving immediate minus register: register 3 and immediate
                    // 10 give 7.
                    if ((n & 0xFC000000) == 671088640) {
                        final short swap = n11;
                        n11 = n10;
                        n10 = swap;
                    }
                    switch (n & 0xF0000000) {
                        // 0x80000000 is top nibble 8 as a signed int; it yields 1 when the
                        // operands differ.
                        case -2147483648: {
                            if (n11 != n10) {
                                screenWidth = 1;
                                break;
                            }
                            break;
                        }
                        case 536870912: {
                            screenWidth = (short) (n11 - n10);
                            break;
                        }
                        // Bit 28 adds "equal", and bits 29-30 add "less" when 01 or "greater" when
                        // 11. The result is 1 if any chosen relation holds, so top nibble 0xB
                        // tests n11 <= n10 and 0x7 tests n11 >= n10.
                        default: {
                            if ((n & 0x10000000) != 0x0 && n11 == n10) {
                                screenWidth = 1;
                            }
                            if ((n & 0x60000000) == 0x20000000 && n11 < n10) {
                                screenWidth |= 0x1;
                            }
                            if ((n & 0x60000000) == 0x60000000 && n11 > n10) {
                                screenWidth |= 0x1;
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        return screenWidth;
    }
    
    public static int mixBits(final int n, int n2) {
        return n2 ^ (0 | 0 << (n2 >> 2) & 2 | 0 >> (n2 >> 2) & 1);
    }
    
    static void initPhase() {
        flashCount = (byte) 2;
        boostProgress = 0;
        boostGoal = 800;
    }
    
    static void resetState() {
        if (GameCanvas.checkSumE != hashString(GameCanvas.stringTable[16]) - GameCanvas.keyOffset) {
            return;
        }
        boostGoal = 0;
        boostProgress = 0;
        flashCount = (byte) (-1);
        // The char literal widens to the int 0xAB00.
        fillColor = '\uab00';
    }
    
    /**
     * Draws from n to n2 percent of barRenderer's width, starting one pixel right of barX at y 7
     * in colour n3. Up to 65 percent it is a flat rectangle; with n at 65 or more only the slant
     * is drawn, starting at the 65 mark.
     */
    private static void drawBar(final int n, final int n2, final int n3, final Graphics graphics) {
        // This return also keeps the slant width below from dividing by zero.
        if (n2 == 0) {
            return;
        }
        final int x = barX + n * barRenderer.unpackWidth() / 100 + 1;
        // The flat part ends at 65 percent at most. With width 100, barX 0, n 0 and n2 80, it
        // spans x 1 to 66; then (80-65)*100/80 = 18 gives 9 columns, each one pixel taller than
        // the last.
        int n4 = n2 < 65 ? barX + n2 * barRenderer.unpackWidth() / 100 + 1 : barX + 65 * barRenderer.unpackWidth() / 100 + 1;
        int height = barHeight;
        graphics.setColor(n3);
        if (n < 65) {
            graphics.fillRect(x, 7, n4 - x, height);
        }
        // Past 65 the bar continues as a slanted edge of 2-pixel columns.
        for (int i = (n2 - 65) * barRenderer.unpackWidth() / n2, j = 0; j < i; j += 2) {
            graphics.fillRect(n4, 7, 2, height);
            ++height;
            n4 += 2;
        }
    }
    
    /**
     * Mode 1 only positions and draws menuA. Mode 0 draws side panels, a filled 136x110 box, white
     * slanted edges down to a 302-wide base and a centre stripe. Mode 2 instead fills everything
     * outside the slants in one colour.
     */
    private static void drawGraph(Graphics graphics, int n) {
        int n2;
        final int n3 = n2 = scaledOffset(animatedValue(0, 74), 74) + GameCanvas.centerX;
        final int n4 = GameCanvas.centerY - 74;
        if (n == 1) {
            final Layer layer = GameCanvas.menuA;
            // The animation is set only while menuA has none (-1), so a running one is not
            // restarted.
            if (layer.animation == -1) {
                layer.setAnimation(0, true);
            }
            layer.setPosition(n2, n4);
            layer.draw(graphics);
            return;
        }
        if (n == 0) {
            rightPanel.drawSpriteClip(graphics, n3 + bonusMenu.unpackWidth(), GameCanvas.centerY - 74, 24, 0);
            rightPanel.drawSpriteClip(graphics, n3 - bonusMenu.unpackWidth(), GameCanvas.centerY - 74, 20, 2);
        }
        int n6;
        final int n7 = (n6 = scaledOffset(animatedValue(-512, 0), 0) + GameCanvas.centerX) + 302 - 1;
        int n8;
        final int n9 = (n8 = scaledOffset(animatedValue(-512, 110), 110) + GameCanvas.centerX) + 136 - 1;
        final int n13 = GameCanvas.centerY - 110;
        if (n == 2) {
            graphics.setColor(14920013);
        }
        else {
            graphics.setColor(225280);
            graphics.fillRect(n8, n13, 136, 110);
        }
        // This guard avoids a zero divisor. Row y for column i is 110 * (n8 - i) / (n8 - n6): with
        // ends 40 apart, the column 20 left of n8 lands on row 55.
        if (n8 > n6) {
            int n14 = 0;
            int n16;
            // Running to -5 rather than 0 lets the 4-pixel edge drawn right of i still reach the
            // left border.
            for (int i = n8; i > -5 && (n16 = 110 * (n8 - i) / (n8 - n6)) <= 110; --i) {
                if (n == 0) {
                    if (i > -1) {
                        graphics.setColor(225280);
                        graphics.fillRect(i, n13 + n16, 1, 110 - n16);
                    }
                    if (n14 != n16) {
                        graphics.setColor(16777215);
                        graphics.fillRect(i + 1, n13 + n14, 4, n16 - n14);
                        n14 = n16;
                    }
                }
                else if (n14 != n16) {
                    graphics.fillRect(0, n13 + n14, i + 1, n16 - n14);
                    n14 = n16;
                }
            }
            if (n == 2 && n8 > 0) {
                graphics.fillRect(0, n13 + 110, n8, 5);
            }
        }
        if (n9 < n7) {
            int n14 = 0;
            int j = n9;
            int n17;
            // This mirrors the left side; screenWidth + 4 lets the edge drawn left of j reach the
            // right border.
            while (j < GameCanvas.screenWidth + 4 && (n17 = 110 * (j - n9) / (n7 - n9)) <= 110) {
                if (n == 0) {
                    if (j < GameCanvas.screenWidth) {
                        graphics.setColor(225280);
                        graphics.fillRect(j, n13 + n17, 1, 110 - n17);
                    }
                    if (n14 != n17) {
                        graphics.setColor(16777215);
                        graphics.fillRect(j - 4, n13 + n14, 4, n17 - n14);
                        n14 = n17;
                    }
                }
                else if (n14 != n17) {
                    graphics.fillRect(j - 1, n13 + n14, GameCanvas.screenWidth - j + 1, n17 - n14);
                    n14 = n17;
                }
                ++j;
            }
            if (n == 2 && n6 + 302 < GameCanvas.screenWidth) {
                graphics.fillRect(n6 + 302, n13 + 110, GameCanvas.screenWidth - (n6 + 302), 5);
            }
        }
        if (n == 0) {
            // The centre stripe runs from the box centre (n8 + 68) at the top to the base centre
            // (n6 + 151) at the bottom, stepping by n19 toward it.
            final int n18 = n8 + 68;
            final int n16 = n6 + 151;
            // Equal ends would make the divisor below zero, so a straight 4-pixel bar is drawn
            // instead.
            if (n18 == n16) {
                graphics.fillRect(n18 - 2, n13, 4, 110);
            }
            else {
                int n19 = 1;
                if (n18 > n16) {
                    n19 = -1;
                }
                int n17 = 0;
                for (int k = n18; k != n16 + n19; k += n19) {
                    final int n20 = 110 * (n18 - k) / (n18 - n16);
                    if (n17 != n20) {
                        graphics.fillRect(k - n19 - 2, n13 + n17, 4, n20 - n17);
                        n17 = n20;
                    }
                    else if (k == n16) {
                        graphics.fillRect(k - n19 - 2, n13 + n17, 4, n20 - n17);
                    }
                }
            }
            graphics.fillRect(n8, n13, 136, 4);
            graphics.fillRect(n6 + 4, n13 + 110 - 4, 294, 4);
            graphics.setColor(79872);
            graphics.fillRect(n6, n13 + 110, 302, 5);
        }
    }
    
    /**
     * Builds a quarter-size backdrop image plus infoPanel and levelData; when the hash check fails
     * none of them is created.
     */
    private static void buildBackdrop() {
        if (GameCanvas.checksumA != hashString(GameCanvas.stringTable[4]) - GameCanvas.keyOffset) {
            return;
        }
        // (w + 3) >> 2 rounds up: 240 gives 60 and 242 gives 61.
        final int n = GameCanvas.screenWidth + 3 >> 2;
        final int n2 = GameCanvas.screenHeight + 3 >> 2;
        GameCanvas.barImage = Image.createImage(n, n2);
        final Graphics graphics = GameCanvas.barImage.getGraphics();
        // Diagonal split: upper-left part in one colour, lower-right in the other.
        for (int i = 0; i < n; ++i) {
            final int n3;
            // With n 60 and n2 80, column 15 gets 80*45/60 = 60 rows of the first colour and 20 of
            // the second.
            if ((n3 = n2 * (n - i) / n) > 0) {
                graphics.setColor(30635);
                graphics.fillRect(i, 0, 1, n3);
            }
            if (n3 < n2) {
                graphics.setColor(16084224);
                graphics.fillRect(i, n3, 1, n2 - n3);
            }
        }
        GameCanvas.infoPanel = new Layer();
        GameCanvas.levelData = new Layer();
    }

    private static void resetShown() {
        introPhase = 0;
        animFrames = 0;
    }
    
    /**
     * Entering a phase restarts animFrames from 0.
     */
    private static void setShown(final byte introPhase) {
        animFrames = 0;
        GameCanvas.introPhase = introPhase;
    }
    
    /**
     * Box and content sizes start equal; layoutText later takes the text's height out of
     * contentHeight.
     */
    private static void setBox(final int boxLeft, final int boxTop, final int contentWidth, final int n, final int boxAlign) {
        GameCanvas.boxLeft = boxLeft;
        GameCanvas.boxTop = boxTop;
        GameCanvas.contentWidth = contentWidth;
        boxWidth = contentWidth;
        contentHeight = n;
        boxHeight = n;
        GameCanvas.boxAlign = boxAlign;
    }
    
    /**
     * originY is reset on every call, so repeated layouts never accumulate. With lineHeight 12 and
     * helpLines[1] of length 3, originY is 16 + 36 = 52, and a boxHeight of 100 leaves
     * contentHeight 48. Null text leaves no lines and the whole box height as content.
     */
    private static void layoutText(final String s) {
        helpLines = null;
        originY = 0;
        if (s != null) {
            // The text is wrapped to the box width less 16 pixels.
            helpLines = wrapText(s, boxWidth - 16);
            originY += 16 + helpLines[1].length * lineHeight;
        }
        contentHeight = GameCanvas.boxHeight - originY;
    }
}
