package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen
extends GameCanvas
implements GameCommandHandler, Runnable {

    public static void openUrl(String url) {
        try {
            MIDlet midlet = (MIDlet)AppHolder.midlet;
            // destroyApp runs only after platformRequest returns without throwing; any exception
            // leaves the application running.
            midlet.platformRequest(url);
            AppHolder.midlet.destroyApp(true);
        } catch (Exception exception) {
            // the request failed; the application keeps running
        }
    }

    public static Image loadImage(String image) {
        try {
            // Returns null when the image cannot be created, so callers must check.
            return Image.createImage(image);
        } catch(Exception exception) {
            return null;
        }
    }

    public volatile int tickCounter;
    volatile boolean running;
    private Object lock;
    private static int seed;
    private static int pendingIndex;
    public static int cycleIndex;
    public static GameScreen instance;
    public static boolean soundEnabled;
    public static boolean exiting;
    public static boolean paused;
    public static boolean gridVisible;
    public static boolean aimBlocked;
    public static boolean fullscreen;
    public static boolean canContinue;
    public static boolean debugMode;
    public static boolean exiting2;
    public static Object cacheA2;
    public static Object cacheB2;

    private long startTime;
    private char[][] keypadLetters;
    private int gameMode;
    private int[] counters;
    private boolean dirty;
    private int cursor;
    private boolean needsRedraw;
    private char[][] debugLines;
    private int contentHeight;
    private long eventTimer;
    private String itemList;
    private GameSprite menu;
    private long elapsedTime;
    private GameCommandHandler listener;
    private String langPathPrefix;
    private Vector commandNames;
    private int itemCount;
    private int energy;
    private int timer;
    private int candidateIndex;
    private Image logoImage;
    private Image titleImage;
    private Object cmdAccept;
    private Object ballModel;
    private Object cmdSelect;
    private Object backCommand;
    private Object cmdCancel;
    private Object arrowModel;
    private Object cueModel;
    private Image cursorImage;
    private Random random;
    private String playerName;
    private byte[] modeBytes;
    private int bonusPoints2;
    private int trophyTier;
    private byte[] dataBytes;
    private int[] angles;
    private int eventCount;
    private int idleFrames;
    private int[] healthValues;
    private int frameCounter;
    private char[][] labelTexts;
    private GameSprite backSprite;
    private GameSprite extraSmallFont;
    private GameSprite headingFont;
    private GameSprite actionFont;
    private GameSprite currentNode;
    private int[] delayValues;
    private boolean[] achievements;
    private int courseIndex;
    private GameSprite[] animations;
    private boolean[] achievementFlags;
    private boolean closing;
    public Object dataObject;
    public Object configObject;
    public Object extraObject;
    public boolean active;
    public int currentSound;
    public int offsetY;
    public char[] subtitleText;
    public char[] secondaryText;
    public char[] footerChars;
    public GameSprite footerSprite;
    public GameSprite[] ballList;
    public char[][] text;
    public boolean aimed;
    public GameSprite screen;
    public int currentView;
    public GameSprite spriteBank;
    public BowlingScreen animator;
    public int maxInputLen;
    public char[] label;
    public char[] bannerText;
    public short[] animValues;
    public int activeSlot;
    Object extraData;
    int pendingKey;
    char[][] helpLines;
    char[] digitChars;
    Image cacheImage;
    Object dataLock;
    int[] colorValues;
    int[] baseFlags;

    /**
     * Switches to the given view and builds its screen from the top of the state stack. The old
     * view and old screen kind are read before anything is overwritten, since both decide later
     * steps. Synchronized so that a screen change does not interleave with another call on this
     * object.
     */
    public final synchronized void setState(int state) {
        // Must be captured before currentView is reassigned; the aimBlocked check and the
        // cursorImage release below depend on the view being left.
        int previousView = currentView;
        currentView = state;
        // Both event timers restart with every view change, whatever the branch.
        elapsedTime = eventTimer = 0L;
        GameSprite nextScreen = null;
        int top = peekStack();
        int oldKind = screen.getKind();
        if (previousView == 10 || previousView == 11 || previousView == 12 || previousView == 13 || previousView == 14 || previousView == 15 || previousView == 16) {
            aimBlocked = true;
        }
        // Stack tops 1, 3, 4, 5, 6, 12 and 10 all hand the whole screen to createScreen; the
        // in-game dialogs below are built only for tops 7, 8 and 9.
        if (top != 1 && top != 3 && top != 4 && top != 5 && top != 6 && top != 12) {
            if (top != 10) {
                if (top == 7 || top == 8 || top == 9) {
                    nextScreen = null;
                    char[] emptyText = new char[0];
                    // exiting2 is a one-shot flag: it is consumed here, so only the first setState
                    // after it is set sees fresh == 0.
                    int fresh = 1;
                    if (exiting2) {
                        fresh = 0;
                        exiting2 = false;
                    }
                    switch (state) {
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17: {
                            nextScreen = buildMenu(state, 50);
                            break;
                        }
                        case 48: {
                            aimBlocked = true;
                            char[] title = lookupText(4, labelTexts, 0);
                            // When not fresh, the commands saved in cacheB2 and cacheA2 replace
                            // the usual pair; both caches are cleared after the switch, so they
                            // apply to one screen only.
                            Object primary = fresh != 0 ? cmdSelect : cacheB2;
                            Object secondary = fresh == 0 ? cacheA2 : ballModel;
                            buildScreen(48, -2, title, -2, -1, primary, secondary);
                            addPendingText(48, 0, lookupText(1, labelTexts, 0), null, -1);
                            char[] leftLabel = !active ? lookupText(53, labelTexts, 0) : lookupText(52, labelTexts, 0);
                            addPendingText(48, 2, leftLabel, null, -1);
                            char[] rightLabel = canContinue ? lookupText(54, labelTexts, 0) : lookupText(55, labelTexts, 0);
                            addPendingText(48, 3, rightLabel, null, -1);
                            addPendingText(48, 4, lookupText(5, labelTexts, 0), null, 51);
                            addPendingText(48, 5, lookupText(51, labelTexts, 0), null, 50);
                            addPendingText(48, 6, lookupText(3, labelTexts, 0), null, 49);
                            if (gridVisible) {
                                addPendingText(48, 7, "Adjust AI".toCharArray(), null, 58);
                            }
                            nextScreen = finishScreen();
                            // Restores the player levels saved by state 51. The dirty flag pairs
                            // the two: 51 saves only when clean, 48 restores only when dirty, so
                            // repeated visits never overwrite the saved values with the zeros set
                            // in 51.
                            if (dirty) {
                                GameScreen self = (GameScreen)this;
                                self.animator.players[0].setLevel(itemCount);
                                if (BowlingScreen.playerCount > 1) {
                                    self.animator.players[1].setLevel(cursor);
                                }
                                dirty = false;
                            }
                            break;
                        }
                        case 49: {
                            buildScreen(49, -3, null, -1, 48, backCommand, cmdCancel);
                            addPendingText(49, 0, lookupText(2, labelTexts, 0), null, -4);
                            nextScreen = finishScreen();
                            break;
                        }
                        case 50:
                        case 58: {
                            nextScreen = buildMenu(state, 48);
                            break;
                        }
                        case 51: {
                            // Keeps the real levels in itemCount and cursor, then zeroes them; the
                            // second player is touched only when more than one is playing.
                            if (!dirty) {
                                GameScreen self = (GameScreen)this;
                                self.itemCount = self.animator.players[0].level;
                                self.animator.players[0].setLevel(0);
                                if (BowlingScreen.playerCount > 1) {
                                    self.cursor = self.animator.players[1].level;
                                    self.animator.players[1].setLevel(0);
                                }
                                dirty = true;
                            }
                            nextScreen = buildMenu(state, 48);
                            break;
                        }
                        case 52: {
                            GameSprite player = ((GameScreen)this).animator.players[1];
                            char[][] infoLines = new char[3][];
                            infoLines[0] = Integer.toString(BowlingScreen.winStreak + 1).toCharArray();
                            int trophy = instance.trophyTier;
                            // Trophy tier 0, 1, anything else maps to 3, 4, 5, the same mapping
                            // getDifficultyScale uses for tiers 0 to 2.
                            int level = trophy != 0 ? (trophy != 1 ? 5 : 4) : 3;
                            infoLines[1] = Integer.toString(level).toCharArray();
                            infoLines[2] = player.name.toCharArray();
                            player.setDelay(5000, true);
                            buildScreen(52, -3, lookupText(126, labelTexts, 0), -1, -1, cmdAccept, ballModel);
                            addPendingText(52, 0, lookupText(127, labelTexts, 0), infoLines, -1);
                            nextScreen = finishScreen();
                            break;
                        }
                        case 53: {
                            secondaryText = null;
                            subtitleText = null;
                            // replayQueue holds pairs: the code at 2*replayIndex and its text at
                            // 2*replayIndex+1. Codes below 19 show the paired text.
                            if (((Integer)BowlingScreen.replayQueue.elementAt(BowlingScreen.replayIndex << 1)).intValue() < 19) {
                                buildScreen(53, -3, lookupText(68, labelTexts, 0), -1, -1, cmdAccept, null);
                                secondaryText = (char[])BowlingScreen.replayQueue.elementAt((BowlingScreen.replayIndex << 1) + 1);
                                footerChars = lookupText(68, labelTexts, 0);
                            } else {
                                buildScreen(53, -3, lookupText(107, labelTexts, 0), -1, -1, cmdAccept, null);
                                footerChars = lookupText(107, labelTexts, 0);
                            }
                            // For codes 19 and 23 the snapshot one past the current index is taken
                            // out of snapshotQueue, and the index is stepped back so the shared
                            // increment below still advances by exactly one.
                            if (((Integer)BowlingScreen.replayQueue.elementAt(BowlingScreen.replayIndex << 1)).intValue() == 19 || ((Integer)BowlingScreen.replayQueue.elementAt(BowlingScreen.replayIndex << 1)).intValue() == 23) {
                                BowlingScreen.replayIndex++;
                                subtitleText = (char[])BowlingScreen.snapshotQueue.elementAt(BowlingScreen.replayIndex);
                                BowlingScreen.snapshotQueue.removeElementAt(BowlingScreen.replayIndex);
                                BowlingScreen.replayIndex--;
                            }
                            BowlingScreen.replayIndex++;
                            addPendingText(53, 0, emptyText, null, -1);
                            nextScreen = finishScreen();
                            break;
                        }
                        case 54: {
                            instance.setLastKey(1, 2);
                            buildScreen(54, -3, lookupText(132, labelTexts, 0), -1, -1, cmdAccept, null);
                            addPendingText(54, 0, emptyText, null, -1);
                            nextScreen = finishScreen();
                            break;
                        }
                        case 55: {
                            instance.setLastKey(1, 2);
                            buildScreen(55, -3, lookupText(131, labelTexts, 0), -1, -1, cmdAccept, null);
                            addPendingText(55, 0, emptyText, null, -1);
                            nextScreen = finishScreen();
                            break;
                        }
                        case 56: {
                            cycleIndex = 0;
                            buildScreen(56, -10, lookupText(129, labelTexts, 0), -1, -1, cmdAccept, null);
                            addPendingText(56, 0, emptyText, null, -4);
                            nextScreen = finishScreen();
                            break;
                        }
                        case 57: {
                            buildScreen(57, -3, lookupText(129, labelTexts, 0), -1, -1, cmdAccept, ballModel);
                            addPendingText(57, 0, emptyText, null, -4);
                            nextScreen = finishScreen();
                            break;
                        }
                        case 59: {
                            buildScreen(59, -3, lookupText(4, labelTexts, 0), -2, -1, backCommand, cmdCancel);
                            addPendingText(59, 0, "".toCharArray(), null, -1);
                            nextScreen = finishScreen();
                            break;
                        }
                        default:
                            break;
                    }
                    cacheB2 = null;
                    cacheA2 = null;
                } else if (top == 16) {
                    buildScreen(2, -3, lookupText(4, labelTexts, 0), -3, -3, null, null);
                    addPendingText(2, 0, lookupText(166, text, 1), null, -1);
                    nextScreen = finishScreen();
                }
            } else {
                nextScreen = createScreen(state);
            }
        } else {
            nextScreen = createScreen(state);
        }
        // The cursor image is released on leaving view 3, except when the new stack top is 16.
        if (previousView == 3 && top != 16) {
            cursorImage = null;
        }
        // Layout is for a 320-pixel-high screen: the title image height and one line of the back
        // font plus 4 pixels are taken off. Example: title 40, font 12, gives 320 - 16 - 40 = 264.
        int spacing = backSprite.getHeight() + 4;
        switch (nextScreen.getKind()) {
            case -3: 
            case -10: {
                contentHeight = 320 - spacing - titleImage.getHeight();
                break;
            }
            case -9: 
            case -8: {
                int extra = 0;
                // In community mode the -9 screens also reserve one row per help line, each the
                // font height plus 3.
                if (isCommunityMode() && nextScreen.getKind() == -9) {
                    extra = helpLines.length * (backSprite.getHeight() + 3);
                }
                contentHeight = 320 - spacing - titleImage.getHeight() - extra;
                break;
            }
            case -4: 
            case -5: 
            case -2: {
                contentHeight = 320 - titleImage.getHeight() - spacing;
            }
        }
        // Kinds -1, -2, -4 and -5 never take a scroll slot, so only other kinds release one on
        // exit and claim one on entry.
        if (oldKind != -1 && oldKind != -2 && oldKind != -4 && oldKind != -5) {
            decrementStateIndex();
        }
        if (nextScreen.getKind() != -1 && nextScreen.getKind() != -2 && nextScreen.getKind() != -4 && nextScreen.getKind() != -5) {
            int doubleSpacing = 2 * backSprite.getHeight();
            int available = contentHeight - doubleSpacing;
            int spanValue = nextScreen.getLineCount();
            int step = backSprite.getHeight() + 3;
            // Scroll state lives in slots of 8 shorts in animValues; activeSlot never goes above
            // 4, so the highest base is 32 and the array needs at least 40 entries.
            int min = Math.min(activeSlot + 1, 4);
            int base = min << 3;
            activeSlot = min;
            if (step != 0) {
                // share is the number of whole lines that fit; the rest is the scrollable
                // overflow. Example: 200 pixels available, 15-pixel lines, 20 lines gives 13
                // visible and 7 to scroll.
                short share = (short)(available / step);
                animValues[base + 1] = share;
                animValues[base + 2] = (short)(spanValue - share);
            } else {
                animValues[base + 2] = 0;
                animValues[base + 1] = 0;
            }
            animValues[base + 3] = (short)step;
            animValues[base + 4] = (short)spanValue;
            animValues[base] = 0;
            animValues[base + 5] = 0;
            animValues[base + 7] = 0;
            animValues[base + 6] = 0;
        }
        // Entering state 5 from any other top replaces the stack with 5 alone.
        if (state == 5 && top != 5) {
            replaceStack(5);
        }
        screen = nextScreen;
        // The screen's attribute 4 becomes the menu state and attribute 5 the config object, after
        // screen itself is assigned.
        setMenuState(screen.attributes[4]);
        configObject = screen.attributes[5];
    }

    public final char[][] layoutText(char[] text, char[][] lines) {
        return wrapText(backSprite, text, 230, lines);
    }

    // 20.12 fixed-point division
    public static int fixedDiv(int value, int divisor) {
        // The value is widened to long before shifting 24 bits so the shift cannot overflow;
        // shifting back 12 leaves a 20.12 result. Example: fixedDiv(8192, 4096), 2.0 / 1.0, gives
        // 8192. A zero divisor throws ArithmeticException.
        return (int)(((long)value << 24) / divisor >> 12);
    }

    // 20.12 fixed-point multiplication
    public static int fixedMul(int x, int y) {
        // The long product holds 24 fraction bits; shifting 12 returns to 20.12. Example: 6144 *
        // 8192 (1.5 * 2.0) >> 12 = 12288, which is 3.0.
        return (int)((long)x * (long)y >> 12);
    }

    // reduces the value modulo 25735 (2*pi in 20.12 fixed point)
    private static int fixedMod(int value, int modulus) {
        // The quotient is cut to whole turns by clearing its low 12 bits; arithmetic shift rounds
        // negative quotients toward minus infinity, so the result is kept in the range 0 to 25735.
        // Example: 30000 gives 30000 - 25735 = 4265.
        return value - GameScreen.fixedMul(GameScreen.fixedDiv(value, 25735) >> 12 << 12, 25735);
    }

    public GameScreen(boolean flag1, boolean flag2) {
        this(false, false, false, false, false);
        aimed = true;
    }

    public static final DataInputStream openResource(String path) {
        // path.getClass() is String's class, so a name without a leading '/' resolves inside the
        // java/lang package; resource paths need to be absolute.
        InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
        return new DataInputStream(resourceAsStream);
    }

    private GameSprite buildTextScreen(int id, int unusedA, char[][] labels, char[] title, int unusedB, int textIndex, char[][] lines, int flags) {
        buildScreen(id, -10, title, -2, flags, cmdAccept, ballModel);
        addPendingText(id, 0, lookupText(textIndex, labels, 0), lines, -1);
        return finishScreen();
    }

    public final void addLine(String string) {
        commandNames.addElement(string);
        // timer tracks the length of the longest line added so far.
        timer = Math.max(string.length(), timer);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
        this(false, false, false);
    }

    protected final void resetFrame() {
        // The old sprite is disposed before a new empty one replaces it.
        menu.dispose();
        menu = new GameSprite(false);
    }

    public final boolean isClosing() {
        return closing;
    }

    public final boolean isRedrawNeeded() {
        return needsRedraw;
    }

    public final int getCourseIndex() {
        return courseIndex;
    }

    public final int getGameMode() {
        return gameMode;
    }

    public final int getBonusPoints2() {
        return bonusPoints2;
    }

    public final int getTrophyTier() {
        return trophyTier;
    }

    public final byte[] getModeBytes() {
        return modeBytes;
    }

    public final byte[] getDataBytes() {
        return dataBytes;
    }

    public final GameSprite getHeadingFont() {
        return headingFont;
    }

    public final GameSprite getActionFont() {
        return actionFont;
    }

    public final GameSprite getCurrentNode() {
        return currentNode;
    }

    public final GameSprite getExtraSmallFont() {
        return extraSmallFont;
    }

    public final GameSprite getBackSprite() {
        return backSprite;
    }

    public final Random getRandom() {
        return random;
    }

    public final GameSprite[] getAnimations() {
        return animations;
    }

    public final Image getTitleImage() {
        return titleImage;
    }

    public final char[][] getLabelTexts() {
        return labelTexts;
    }

    public final Object getArrowModel() {
        return arrowModel;
    }

    public final Object getBallModel() {
        return ballModel;
    }

    public final Object getCmdAccept() {
        return cmdAccept;
    }

    public final String getPlayerName() {
        return playerName;
    }

    public static String getOperatorCommunity() {
        MIDlet midlet = (MIDlet)AppHolder.midlet;
        return midlet.getAppProperty("OPERATORCOMMUNITY");
    }

    public final byte[] getBytes(int index) {
        return spriteBank.getBytes(index);
    }

    public final Image getImage(int index) {
        return spriteBank.getImage(index);
    }

    public final GameSprite getSprite(int index) {
        return spriteBank.getSprite(index);
    }

    public final GameSprite getEntry(int index) {
        // Returns null when nothing is cached under the index; unlike getSprite it does not load
        // anything.
        return (GameSprite)spriteBank.cache.get(new Integer(index));
    }

    /**
     * Drops these cached entries so they are loaded again on next use.
     */
    public final void clearCache() {
        GameSprite bank = spriteBank;
        bank.cache.remove(new Integer(31));
        bank.cache.remove(new Integer(128));
        bank.cache.remove(new Integer(129));
        bank.cache.remove(new Integer(34));
        bank.cache.remove(new Integer(34));
        bank.cache.remove(new Integer(36));
        bank.cache.remove(new Integer(37));
        bank.cache.remove(new Integer(38));
    }

    public final void reset() {
        // Delegates to saveGame with -1.
        saveGame(-1);
    }

    public final boolean isAchievementFlag(int index) {
        return achievementFlags[index];
    }

    public final void pointerPressed(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }

    public final void sizeChanged(int x, int y) {
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3) {
        this(false, false, false, false);
        cacheImage = null;
    }

    public final boolean isAchieved(int index) {
        return achievements[index];
    }

    public final int getDelayValue(int index) {
        return delayValues[index];
    }

    public GameScreen(boolean flag1) {
        this(false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    protected GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15) {
        this(false, false, false, false, false, false, false, false, false, false, false);
    }

    protected GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    protected GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        tickCounter = 0;
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14) {
        this(false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9) {
        this(false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4) {
        this(false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10) {
        this(false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6) {
        this(false, false, false, false, false, false, false);
        itemList = "";
        langPathPrefix = "";
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20, boolean flag21) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18, boolean flag19, boolean flag20) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
    }

    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7) {
        this(false, false, false, false, false, false, false, false, false, false);
        listener = new GameSprite(false, false, false, false, false, false);
    }

    /**
     * timer must be zeroed before the two addLine calls, which raise it to the longer line length;
     * the arrays from initArrays exist before running is set.
     */
    public GameScreen(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12) {
        this(false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false);
        candidateIndex = -1;
        timer = 0;
        commandNames = new Vector();
        lock = new Object();
        debugLines = new char[3][];
        initArrays();
        addLine("#2005");
        addLine("#2006");
        running = true;
    }

    public final void initArrays() {
        colorValues = new int[23];
        baseFlags = new int[23];
        dataLock = new Object();
    }

    public static String fixedToString(int value) {
        StringBuffer buffer = new StringBuffer();
        long absValue = Math.abs(value);
        // The 12 fraction bits are scaled to five decimal digits. Example: 6144 has fraction 2048,
        // giving 2048 * 100000 / 4096 = 50000, printed as 1.50000 and trimmed to 1.5.
        long fraction = (absValue & 0xFFF) * 100000L / 4096L;
        if (value < 0) {
            buffer.append('-');
        }
        buffer.append(Integer.toString((int)absValue >> 12));
        buffer.append('.');
        String digits = Integer.toString((int)fraction);
        // Left-pads the fraction to five digits so 0.001 in fixed point reads 0.00024, not 0.24.
        int padCount = 5 - digits.length();
        while (0 < padCount) {
            padCount--;
            buffer.append('0');
        }
        buffer.append(digits);
        // strip trailing zeros, keeping one digit after the point
        for (int index = buffer.length() - 1; index != 0 && buffer.charAt(index) == '0' && buffer.charAt(index - 1) != '.'; index--) {
            buffer.setLength(index);
        }
        return buffer.toString();
    }

    public static final short readValue(DataInputStream stream, int type) {
        try {
            short short1;
            switch (type) {
                case 1: {
                    // Values above 32767 wrap to negative when narrowed to short.
                    short1 = (short)stream.readUnsignedShort();
                    break;
                }
                case 2: {
                    short1 = (short)stream.readByte();
                    break;
                }
                case 3: {
                    short1 = stream.readShort();
                    break;
                }
                case 0: {
                    short1 = (short)stream.readUnsignedByte();
                    break;
                }
                default: {
                    // Unknown types read nothing from the stream and yield 0.
                    short1 = 0;
                }
            }
            short s = short1;
            return s;
        }
        catch (Throwable thrown) {
            // Any read failure, including end of stream, is passed to sneakyThrow instead of being
            // declared.
            throw sneakyThrow(thrown);
        }
    }

    public final void setMenuState(Object menuState) {
        // The previous menu state is kept in extraData only when there was one; a null previous
        // state leaves extraData as it was.
        if (dataObject != null) {
            extraData = dataObject;
        }
        dataObject = menuState;
    }

    public final void stopSound() {
        if (extraObject != null) {
            Object object = extraObject;
            // Locks on extraObject so the stop does not race with other code using the same
            // object.
            synchronized (object) {
                if (currentSound != -1) {
                    stopTrack(currentSound);
                }
            }
        }
    }

    public static int getDifficultyScale() {
        switch (instance.trophyTier) {
            case 0: {
                return 3;
            }
            case 1: {
                return 4;
            }
            case 2: {
                return 5;
            }
        }
        // Tiers outside 0 to 2 give 0.
        return 0;
    }

    public final int getProgress() {
        if (idleFrames != 0) {
            // Returns the share of idleFrames not yet used by events, as 20.12. Example:
            // idleFrames 10, eventCount 4 gives 0.6, about 2457.
            return GameScreen.fixedDiv(idleFrames - eventCount << 12, idleFrames << 12);
        }
        // With no idle frames the division is skipped and -1.0 is returned.
        return -4096;
    }

    private void notifyEnergy() {
        if (energy != -1) {
            // -1 means no energy key is set, so nothing is sent.
            menu.handleKey(energy, "", listener);
        }
    }

    public final void pointerDragged(int x, int y) {
        // Drag input is passed on only while stack top 8 is active.
        if (peekStack() == 8) {
            long currentTimeMillis = System.currentTimeMillis();
            animator.onAnimate(y, currentTimeMillis);
        }
    }

    public final int getDelay() {
        // One second between frames on stack top 2 or view 3, unless top is 10; 50 ms otherwise.
        if (peekStack() != 10 && (peekStack() == 2 || currentView == 3)) {
            return 1000;
        }
        return 50;
    }

    public final boolean isCommunityMode() {
        if (GameScreen.getOperatorCommunity() != null) {
            // Community mode needs the OPERATORCOMMUNITY property present and the UNITYDEMOMODE
            // property absent.
            boolean bl = ((MIDlet)AppHolder.midlet).getAppProperty("UNITYDEMOMODE") == null;
            if (bl) {
                return true;
            }
        }
        return false;
    }
}
