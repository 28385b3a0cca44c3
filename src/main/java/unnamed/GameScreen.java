package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Canvas of the game: it is a Tickable and a Runnable, and the static instance field points at one
 * screen shared through statics.
 *
 * Screen factory and command handler; createScreen maps a numeric screen id to a built GameSprite,
 * and ids it does not handle fall through to return the current screen unchanged.
 *
 * Central screen and dispatcher: routes command events by screen type and source command, driving
 * a state stack (setState, pushStack, popStack, replaceStack) and saving progress at exits and
 * resets.
 *
 * Main game canvas and its loop thread. One instance drives loading, menus, text entry, community
 * callbacks and the bowling state. The static fields are shared with the other screens through the
 * static instance reference.
 *
 * Canvas for the whole game; paint() picks a scene from the top of the scene stack and, inside it,
 * a view or screen type. All layout assumes a fixed 240x320 portrait surface.
 */
public final class GameScreen extends GameCanvas implements GameCommandHandler, Runnable {
    /**
     * volatile, as another thread reads the state while the game thread changes it, and a cached
     * copy would go stale.
     */
    public volatile int currentState;
    /**
     * volatile, so a false written by another thread is seen by the run loop and stops it.
     */
    volatile boolean running;
    private Object lock;
    private static int pendingCount;
    private static int avatarIndex;
    private static boolean initialized;
    public static int globalMode;
    public static Vector messageQueue;
    public static GameScreen instance;
    public static boolean secondPlayer;
    public static boolean exitRequested;
    public static boolean menuVisible;
    public static boolean loadingDone;
    public static boolean waitCancelled;
    public static boolean musicEnabled;
    public static boolean vibrationEnabled;
    public static boolean lightEnabled;
    public static boolean hintsEnabled;
    public static boolean firstRun;
    public static boolean demoMode;
    public static Object sharedLock;
    public static Object resourceLock;
    /**
     * The only static set in its declaration; the static block never touches it, so it starts
     * false.
     */
    public static boolean showCupList = false;
    private long lastFrameTime;
    private char[][] textLines;
    private boolean repaintNeeded;
    // 1 = pause requested, 2 = paused, 3 = resume requested

	public volatile int frameCount;
    private int[] palette;
    private int keyState;
    private boolean keyHeld;
    private Player player;
    private Thread thread;
    private int counter;
    private boolean scrolling;
    private char[][] menuItems;
    private int menuIndex;
    public char[] titleText;
    private GameSprite cursorSprite;
    private int scrollOffset;
    private long startTime;
    private int fontHeight;
    private String statusText;
    private GameSprite backgroundSprite;
    private long lastKeyTime;
    private StringBuffer textBuffer;
    private int textLength;
    private GameCommandHandler tickTarget;
    private String resourceName;
    private Vector pendingEvents;
    private Vector drawQueue;
    private char[] inputChars;
    private int inputLength;
    private GameSprite iconSprite;
    private int screenWidth;
    private int screenHeight;
    private int centerX;
    private int centerY;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int timer;
    private int delay;
    private int step;
    private Image bufferImage;
    private Image logoImage;
    private Image splashImage;
    private Object fontData;
    private Object menuData;
    private Object levelData;

  public byte[][] soundData;
    private Object textData;
    private Object scoreData;
    private Object settingsData;
    private Object mapData;
    private Object tileData;
    private Object effectData;
    private char[] nameChars;
    public char[] labelChars;
    char[] digitChars;
    private int labelWidth;
    private int labelHeight;
    private Image fontImage;
    private Random random;
    private String locale;
    private byte[] saveData;
    private int dataOffset;
    private int dataLength;
    private byte[] readBuffer;
    private boolean dataLoaded;
    private int[] scores;
    private int scoreCount;
    private int bestScore;
    private int level;
    private int[] levelTimes;
    private int lives;
    private char[][] messages;
    private GameSprite arrowLeftSprite;
    private GameSprite arrowRightSprite;
    private GameSprite arrowUpSprite;
    private GameSprite arrowDownSprite;
    private GameSprite selectorSprite;
    private int[] keyCodes;
    private boolean[] keysDown;
    private int spriteCount;
    private GameSprite[] sprites;
    private boolean[] spriteVisible;
    private boolean soundLoaded;
    private int volume;
    private GameSprite leftSoftkeySprite;
    private GameSprite rightSoftkeySprite;
    public Object paintLock;
    public Object updateLock;
    public byte[][] resources;
    public String[] resourceNames;
    public Object currentScreen;
    public boolean visible;
    public int viewWidth;
    public int viewHeight;
    public Image backImage;
    public Image frameImage;
    public Image overlayImage;
    public char[] okLabel;
    public char[] backLabel;
    public char[] menuLabel;
    public GameSprite playerSprite;
    public GameSprite enemySprite;
    public GameSprite[] digitSprites;
    public char[][] helpLines;
    public boolean gameOver;
    public GameSprite ballSprite;
    public boolean landscape;
    public int score;
    public boolean newRecord;
    public GameSprite shadowSprite;
    public GameController controller;
    public int frameDelay;
    public char[] scoreText;
    public char[] timeText;
    public short[] tileMap;
    public int tileCount;
    public GameSprite titleSprite;
    Object eventLock;
    int selected;
    char[][] aboutLines;
    boolean confirmPending;
    char[] levelText;
    char[] pauseText;
    char[] yesText;
    char[] noText;
    char[][] optionTexts;
    Image tileImage;
    Object levelLock;
    int[] tileX;
    int[] tileY;
    public boolean active;
    public boolean aimed;
    public char[] bannerText;
    public char[] label;
    public char[][] text;
    public GameSprite screen;
    private int courseIndex;
    public short[] animValues;
    public String[] itemNames;
    private int trophyTier;
    private int frameCounter;
    // number of available languages
    private static int frameCount2;
    private int frameCounter3;
    private int count;
    private int cursor2;
    private int angleCount;
    private boolean closing;
    private int[] healthValues;
    private GameSprite activeMenu;
    private int messageCount;
    private boolean needsRedraw;
    private boolean dirty;
    private boolean dirty2;
    private char[][] labelTexts;
    private GameSprite backSprite;
    public Image image;
    private GameSprite currentDialog;
    private int inputLimit;
    private boolean inputMode;
    public static Vector eventQueue;
    private char[] hint;
    public static boolean canContinue;
    private Object cmdSelect;
    private Object backCommand;
    private Object cmdAccept;
    private Object cmdCancel;
    private Object cmdSave;
    private Object cancelCommand;
    private Object ballModel;
    private Object exitCommand;
    private Object arrowModel;
    private int[] counters;
    public static int cycleIndex;
    public static boolean fixedShots;
    public static boolean fullscreen;
    public static boolean exiting2;
    public static Object cacheA2;
    public static Object cacheB2;
    private int gameMode;
    private int cursorRow;
    private int cursor;
    private char[][] debugLines;
    private char[] dialogBuffer;
    private String itemList;
    private GameSprite menu;
    private GameCommandHandler listener;
    private int cursor3;
    private Image titleImage;
    private int[] angles;
    private GameSprite[] animations;
    public GameSprite footerSprite;
    public GameSprite[] ballList;
    public boolean finished;
    public GameSprite spriteBank;
    public BowlingScreen animator;
    public int activeSlot;
    int pendingScore;
    char[] cacheA;
    char[] cacheB;
    char[] cacheC;
    char[][] cacheD;
    Image cacheImage;

  private static int globalState;

  private static int globalStep;
  private Player music;
  private Image backdropImage;
  private int resumeView;
  private String playerName;
  private int optionIndex;
  private GameSprite inGameFont;

  public Object configObject;
  public int currentView;

  Object extraData;
    private static int seed;
    private static int pendingIndex;
    public static boolean adjustAiShown;
    public static boolean aimBlocked;
    private char[][] keypadLetters;
    private int contentHeight;
    private long eventTimer;
    private long elapsedTime;
    private String langPathPrefix;
    private Vector commandNames;
    private int itemCount;
    private int energy;
    private int queuedEvent;
    private Image cursorImage;
    private byte[] modeBytes;
    private int bonusPoints2;
    private byte[] dataBytes;
    private int eventCount;
    private int idleFrames;
    private GameSprite extraSmallFont;
    private GameSprite headingFont;
    private GameSprite actionFont;
    private int[] delayValues;
    private boolean[] achievements;
    private boolean[] achievementFlags;
    public Object dataObject;
    public Object extraObject;
    public int currentSound;
    public int soundPriority;
    public char[] subtitleText;
    public char[] secondaryText;
    public char[] footerChars;
    Object dataLock;
    int[] colorValues;
    int[] baseFlags;

	public static boolean dialogPending;

	public static boolean settingEnabled;
    public static boolean interrupted = false;

	private StringBuffer messageBuffer;

	private Vector itemList2;

	private int cursorIndex;

	private int currentKey;

	private int frameCount3;

	private Object menuCommand;

	private int chapter;

	public Image bottomImage;

	public GameSprite bufferNode;

	boolean isLandscape;
    private Thread gameThread;
    private int queuedRequest;
    private Object attachment;
    public Image backBuffer;
    public GameSprite overlay;
    private static int tickCount;
    public boolean soundOn;
    public static boolean vibrationOn;
    public static boolean quitting;
    public static Object sharedData;
    private long lastTime;
    private int[] scratchValues;
    private int stepCount;
    private boolean saveLocked;
    private String statusMessage;
    private Object menuDecoration;
    private int[] scoreTable;
    public boolean loaded;
    private static boolean fxEnabled;
    public static Vector globalList;
    public static boolean extraFlag = false;
    private boolean keyPending;
    private int titleIndex;
    private int[] valuesA;
    private int keyTimer;
    private int indicatorIndex;
    private int keyCharIndex;
    private int renderedFrames;
    private char[] labelA;
    private char[] cancelLabel;
    private int developerScreenTime;
    private int[] recordValues;
    private GameSprite hintSprite;
    private GameSprite bossSprite;
    public char[] nameBuffer;
    public int maxNameLength;
    char[] secondaryChars;
    char[] extraChars;

    static {
        // Null until a queue is created; code that reads it must handle null.
        messageQueue = null;
        // length of a text resource path such as "/text_xx.utf8"
        avatarIndex = "/text_".length() + 2 + ".utf8".length();
        // The counters and mode start at zero, and of the flags only waitCancelled starts false.
        pendingCount = 0;
        globalMode = 0;
        waitCancelled = false;
        // All five user settings start on, and stay on until something else clears them.
        aimBlocked = true;
        dialogPending = true;
        hintsEnabled = true;
        fullscreen = true;
        // Flags such as menuVisible, loadingDone and firstRun are not set here and keep the Java
        // default of false.
        canContinue = true;
    }

    /**
     * Builds the sprite for screen id. Every branch that builds calls buildScreen first, then
     * addPendingText for each item, then finishScreen; any delay, timeout or selection is set on
     * the sprite finishScreen returns. Ids 0 and 19 without multiple screens, 8, and any id not
     * matched return this.screen as it was.
     */
    protected final GameSprite createScreen(int id) {
        // Starts as the screen currently shown, so cases 26, 28, 29 and 30 read its selected index
        // before a new sprite replaces it, and unmatched ids hand it back as the result.
        GameSprite sprite = this.screen;
        switch (id) {
            case 0:
                if (this.hasMultipleScreens()) {
                    int itemIndex = 0;
                    this.buildScreen(0, -2, this.lookupText(181, this.text, 1), -2, -3, this.cmdSelect, this.ballModel);
                    // One row per item, with item indices 0 to frameCount2 - 1; when frameCount2
                    // is zero the list has no rows.
                    for (; itemIndex < frameCount2; itemIndex++) {
                        this.addPendingText(0, itemIndex, this.getItem(itemIndex), null, -1);
                    }
                    return this.finishScreen();
                }
                break;
            case 1: {
                this.buildScreen(1, -3, null, -2, -1, this.backCommand, this.cmdCancel);
                // A single substitution holding inputLimit as decimal text, for example 12 becomes
                // the characters "12", passed with the message text.
                char[][] numberSubstitutions = new char[1][];
                numberSubstitutions[0] = Integer.toString(this.inputLimit).toCharArray();
                if (this.active) {
                    this.addPendingText(1, 0, this.lookupText(172, this.text, 1), numberSubstitutions, -1);
                } else {
                    this.addPendingText(1, 0, this.lookupText(171, this.text, 1), numberSubstitutions, -1);
                }
                // The delay is set on the sprite finishScreen returns, so it must come after
                // finishScreen.
                sprite = this.finishScreen();
                sprite.setDelay(1000);
                return sprite;
            }
            case 3:
                this.buildScreen(3, -6, null, -3, -3, this.cmdAccept, this.ballModel);
                if (!this.aimed) {
                    // When not aimed the row holds empty text, which keeps the item at index 0 on
                    // the screen.
                    this.addPendingText(3, 0, "".toCharArray(), null, -1);
                } else {
                    this.addPendingText(3, 0, this.lookupText(166, this.text, 1), null, -1);
                }
                sprite = this.finishScreen();
                sprite.setDelay(600);
                // Delay and timeout apply to the finished sprite; case 4 below sets only a
                // timeout, and a shorter one.
                sprite.setTimeout(10000);
                return sprite;
            case 4:
                this.buildScreen(4, -7, null, -3, -3, null, this.ballModel);
                if (!this.aimed) {
                    // The last argument is 3, where case 3 passes -1; it is the per-item target id
                    // used elsewhere in this method.
                    this.addPendingText(4, 0, "".toCharArray(), null, 3);
                } else {
                    this.addPendingText(4, 0, this.lookupText(166, this.text, 1), null, 3);
                }
                sprite = this.finishScreen();
                sprite.setTimeout(2000);
                return sprite;
            case 5: {
                this.buildScreen(5, -2, this.lookupText(183, this.text, 1), -2, 18, this.cmdSelect, this.exitCommand);
                this.addPendingText(5, 1, this.lookupText(185, this.text, 1), null, 6);
                // The operator-specific row (target 44) is added only in community mode and only
                // while needsRedraw is false; cases 36 and 37 set needsRedraw to true, so after
                // they are built this row no longer appears.
                if (this.isCommunityMode() && !this.needsRedraw) {
                    // SPR and NXT share text 208, CNG uses 207, and every other operator uses 240;
                    // case 44 picks its title with the same three-way split.
                    if (!getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                        if (!getOperatorCommunity().equals("CNG")) {
                            this.addPendingText(5, 44, this.lookupText(240, this.text, 1), null, 44);
                        } else {
                            this.addPendingText(5, 44, this.lookupText(207, this.text, 1), null, 44);
                        }
                    } else {
                        this.addPendingText(5, 44, this.lookupText(208, this.text, 1), null, 44);
                    }
                }
                // The results of these two calls are discarded, so this block has no effect on the
                // screen.
                if (this.isIpcMode()) {
                    this.isCommunityMode();
                }
                this.addPendingText(5, 5, this.lookupText(170, this.text, 1), null, 7);
                // The catalog row is added only when the application property exists; when it is
                // absent, item 6 is missing and the rows go straight from 5 to 8.
                boolean hasCatalog = ((MIDlet) AppHolder.midlet).getAppProperty("UNITYGAMECATALOGURL") != null;
                if (hasCatalog) {
                    this.addPendingText(5, 6, this.lookupText(174, this.text, 1), null, 9);
                }
                this.addPendingText(5, 8, this.lookupText(51, this.labelTexts, 0), null, 10);
                this.addPendingText(5, 10, this.lookupText(42, this.labelTexts, 0), null, 18);
                return this.finishScreen();
            }
            case 6:
                this.buildScreen(6, -2, this.lookupText(184, this.text, 1), -2, 5, this.cmdSelect, this.ballModel);
                // When closing, item 2 reads text 165 and only while BowlingScreen.gameOver is
                // false; when not closing, item 2 reads text 167 and item 3 reads text 165 with
                // target 27.
                if (instance.closing) {
                    if (instance.closing && !BowlingScreen.gameOver) {
                        this.addPendingText(6, 2, this.lookupText(165, this.text, 1), null, -1);
                    }
                } else {
                    this.addPendingText(6, 2, this.lookupText(167, this.text, 1), null, -1);
                }
                if (!instance.closing) {
                    this.addPendingText(6, 3, this.lookupText(165, this.text, 1), null, 27);
                }
                // This row is added under screen id 7 while screen 6 is being built; the id passed
                // here differs from the one given to buildScreen.
                this.addPendingText(7, 4, this.lookupText(311, this.text, 1), null, -1);
                this.addPendingText(6, 11, this.lookupText(186, this.text, 1), null, 25);
                this.addPendingText(6, 12, this.lookupText(271, this.text, 1), null, -1);
                this.addPendingText(6, 7, this.lookupText(41, this.labelTexts, 0), null, 5);
                return this.finishScreen();
            case 7: {
                // The result of this call is discarded; only the call on the next condition
                // affects the menu.
                this.isIpcMode();
                this.buildScreen(7, -2, this.lookupText(169, this.text, 1), -2, 5, this.cmdSelect, this.ballModel);
                if (this.isIpcMode()) {
                    this.addPendingText(7, 0, this.lookupText(182, this.text, 1), null, -1);
                }
                char[] activeLabel;
                // The label shows the current on or off state: text 52 when active, text 53 when
                // not. canContinue chooses between 54 and 55 in the same way below.
                if (!this.active) {
                    activeLabel = this.lookupText(53, this.labelTexts, 0);
                } else {
                    activeLabel = this.lookupText(52, this.labelTexts, 0);
                }
                this.addPendingText(7, 1, activeLabel, null, -1);
                char[] continueLabel;
                if (!canContinue) {
                    continueLabel = this.lookupText(55, this.labelTexts, 0);
                } else {
                    continueLabel = this.lookupText(54, this.labelTexts, 0);
                }
                this.addPendingText(7, 2, continueLabel, null, -1);
                this.addPendingText(7, 5, this.lookupText(188, this.text, 1), null, 20);
                this.addPendingText(7, 3, this.lookupText(41, this.labelTexts, 0), null, 5);
                return this.finishScreen();
            }
            case 8:
                break;
            case 9:
                this.buildScreen(9, -3, null, -1, 5, this.backCommand, this.cmdCancel);
                this.addPendingText(9, 0, this.lookupText(173, this.text, 1), null, -1);
                return this.finishScreen();
            case 10:
                return this.buildMenu(id, 5);
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return this.buildMenu(id, 10);
            case 18:
                this.buildScreen(18, -3, null, -1, 5, this.backCommand, this.cmdCancel);
                this.addPendingText(18, 0, this.lookupText(196, this.text, 1), null, -1);
                return this.finishScreen();
            case 19:
                if (this.hasMultipleScreens()) {
                    this.buildScreen(19, -2, this.lookupText(181, this.text, 1), -2, 7, this.cmdSelect, this.ballModel);
                    for (int itemIndex = 0; itemIndex < frameCount2; itemIndex++) {
                        this.addPendingText(19, itemIndex, this.getItem(itemIndex), null, -1);
                    }
                    // The back row sits at index frameCount2 + 1, leaving index frameCount2
                    // unused, so it never clashes with the item rows 0 to frameCount2 - 1.
                    this.addPendingText(19, frameCount2 + 1, this.lookupText(41, this.labelTexts, 0), null, 7);
                    return this.finishScreen();
                }
                break;
            case 20:
                this.buildScreen(20, -3, null, -1, -1, this.backCommand, this.cmdCancel);
                this.addPendingText(20, 0, this.lookupText(187, this.text, 1), null, -1);
                return this.finishScreen();
            case 21:
                this.buildScreen(21, -3, null, -1, -1, this.cmdAccept, null);
                this.addPendingText(21, 0, this.lookupText(336, this.text, 1), null, -1);
                return this.finishScreen();
            case 22:
            case 23: {
                // Starts from label itself and is copied only when a cursor is added, so label is
                // never changed here.
                char[] input = this.label;
                if (!this.isInputFull()) {
                    // show a cursor after the typed text
                    char[] copy = new char[input.length + 1];
                    System.arraycopy(input, 0, copy, 0, input.length);
                    input = copy;
                    copy[copy.length - 1] = '_';
                }
                // While the label is empty, the left command is absent and the arguments become
                // -3; once text exists, cmdSelect and arrowModel appear. Screen 23 has no right
                // command when empty, while screen 22 shows ballModel.
                this.buildScreen(id, -4, null, this.label.length != 0 ? -1 : -3, -1,
                        this.label.length == 0 ? null : this.cmdSelect,
                        this.label.length == 0 ? ((id == 23) ? null : this.ballModel) : this.arrowModel);
                this.addPendingText(id, 0, this.lookupText(175, this.text, 1), null, -1);
                this.addPendingText(id, 1, input, null, -1);
                return this.finishScreen();
            }
            case 24:
                this.buildScreen(24, -3, null, -2, -3, this.cmdAccept, this.ballModel);
                this.addPendingText(24, 0, this.lookupText(195, this.text, 1), null, -1);
                return this.finishScreen();
            case 25: {
                this.buildScreen(25, -8, this.lookupText(189, this.text, 1), -2, 6, null, this.ballModel);
                // Percentage with the denominator forced to at least 1, so a zero stat 3 gives 0
                // rather than a division by zero. For example, stat 4 = 7 and stat 3 = 20 gives
                // 700 / 20 = 35.
                int ratio = this.getStat(4) * 100 / Math.max(1, this.getStat(3));
                this.addPendingText(25, 0, this.buildLabel(190, this.getStat(0)), null, -1);
                // Values are shifted into 20.12 fixed point, divided by the fixed-point square
                // root, then shifted back. For example, stat 2 = 30 and stat 1 = 9 gives 30 / 3 =
                // 10. Stats at or above 2^19 overflow when shifted.
                this.addPendingText(25, 1, this.buildLabel(191, fixedDiv(this.getStat(2) << 12, fixedSqrt(this.getStat(1) << 12)) >> 12), null, -1);
                this.addPendingText(25, 2, this.buildLabel(192, ratio), null, -1);
                this.addPendingText(25, 3, this.buildLabel(193, this.getStat(6)), null, -1);
                return this.finishScreen();
            }
            case 26:
                this.buildScreen(26, -3, this.lookupText(178, this.text, 1), -2, 27, this.backCommand, this.cmdCancel);
                // The row id (the cup, 28 to 30) is the one selected on the screen being replaced,
                // read before finishScreen swaps it out.
                this.addPendingText(26, sprite.getSelectedId(), this.lookupText(179, this.text, 1), null, -1);
                return this.finishScreen();
            case 27: {
                char[] body = null;
                int nextScreen = -1;
                this.buildScreen(27, -2, this.lookupText(326, this.text, 1), -2, 6, this.cmdSelect, this.ballModel);
                // The highlighted trophy row is added only when inputMode is set and the instance is
                // not closing. With a trophyTier outside 0 to 2, body stays null and nextScreen
                // stays -1, yet the row is still added.
                // (inputMode: a cup is in progress, saved with the game.)
                if (this.inputMode && !instance.closing) {
                    switch (instance.trophyTier) {
                        case 0: {
                            // Text 327 is wrapped to the screen width with the tier's own name as
                            // its substitution, and only the first wrapped line is kept. The
                            // result then fills the substitution in text 329.
                            char[] trophyName = this.wrapText(this.backSprite, this.lookupText(327, this.text, 1), this.getWidth(), new char[][]{this.lookupText(323, this.text, 1)})[0];
                            nextScreen = 28;
                            body = this.wrapText(this.backSprite, this.lookupText(329, this.text, 1), this.getWidth(), new char[][]{trophyName})[0];
                            break;
                        }
                        case 1: {
                            char[] trophyName = this.wrapText(this.backSprite, this.lookupText(327, this.text, 1), this.getWidth(), new char[][]{this.lookupText(324, this.text, 1)})[0];
                            body = this.wrapText(this.backSprite, this.lookupText(329, this.text, 1), this.getWidth(), new char[][]{trophyName})[0];
                            nextScreen = 29;
                            break;
                        }
                        case 2: {
                            char[] trophyName = this.wrapText(this.backSprite, this.lookupText(327, this.text, 1), this.getWidth(), new char[][]{this.lookupText(325, this.text, 1)})[0];
                            body = this.wrapText(this.backSprite, this.lookupText(329, this.text, 1), this.getWidth(), new char[][]{trophyName})[0];
                            nextScreen = 30;
                            break;
                        }
                        default:
                            break;
                    }
                    this.addPendingText(27, 0, body, null, nextScreen);
                }
                // The three fixed trophy rows use indices 28 to 30, equal to the ids of the trophy
                // screens below.
                char[] trophy0 = this.wrapText(this.backSprite, this.lookupText(327, this.text, 1), this.getWidth(), new char[][]{this.lookupText(323, this.text, 1)})[0];
                char[] trophy1 = this.wrapText(this.backSprite, this.lookupText(327, this.text, 1), this.getWidth(), new char[][]{this.lookupText(324, this.text, 1)})[0];
                char[] trophy2 = this.wrapText(this.backSprite, this.lookupText(327, this.text, 1), this.getWidth(), new char[][]{this.lookupText(325, this.text, 1)})[0];
                this.addPendingText(27, 28, trophy0, null, -1);
                this.addPendingText(27, 29, trophy1, null, -1);
                this.addPendingText(27, 30, trophy2, null, -1);
                // The back row is added under screen id 7 with item index 3 and target 6, while
                // screen 27 is being built.
                this.addPendingText(7, 3, this.lookupText(41, this.labelTexts, 0), null, 6);
                return this.finishScreen();
            }
            case 28: {
                char[] trophyMessage = this.lookupText(323, this.text, 1);
                // Selection 0 on the previous screen leads back to screen 5; any other selection
                // leads to screen 27. Case 30 writes the same test the other way round.
                int trophyNextScreen = sprite.getSelectedIndex() == 0 ? 5 : 27;
                this.buildScreen(28, -3, null, -2, trophyNextScreen, this.cmdSelect, this.ballModel);
                this.addPendingText(28, 28, trophyMessage, null, -1);
                // Building a trophy screen records its tier in trophyTier, which case 27 reads;
                // screens 28, 29 and 30 set 0, 1 and 2.
                instance.trophyTier = 0;
                return this.finishScreen();
            }
            case 29: {
                char[] trophyMessage = this.lookupText(324, this.text, 1);
                int trophyNextScreen = sprite.getSelectedIndex() == 0 ? 5 : 27;
                this.buildScreen(29, -3, null, -2, trophyNextScreen, this.cmdSelect, this.ballModel);
                this.addPendingText(29, 29, trophyMessage, null, -1);
                instance.trophyTier = 1;
                return this.finishScreen();
            }
            case 30: {
                char[] trophyMessage = this.lookupText(325, this.text, 1);
                int trophyNextScreen = sprite.getSelectedIndex() != 0 ? 27 : 5;
                this.buildScreen(30, -3, null, -2, trophyNextScreen, this.cmdSelect, this.ballModel);
                this.addPendingText(30, 30, trophyMessage, null, -1);
                instance.trophyTier = 2;
                return this.finishScreen();
            }
            default:
                // operator-specific screens
                if (this.isCommunityMode()) {
                    switch (id) {
                        case 31: {
                            int nextScreen;
                            // When cursor2 is -1 there is no right command and the next screen is
                            // -3; otherwise cmdSave is offered and the next screen is -1.
                            if (this.cursor2 != -1) {
                                nextScreen = -1;
                            } else {
                                nextScreen = -3;
                            }
                            Object rightCommand;
                            if (this.cursor2 == -1) {
                                rightCommand = null;
                            } else {
                                rightCommand = this.cmdSave;
                            }
                            this.buildScreen(31, -3, null, -3, nextScreen, null, rightCommand);
                            this.addPendingText(31, 0, this.lookupText(199, this.text, 1), null, -1);
                            sprite = this.finishScreen();
                            // This screen waits 60 seconds, the longest timeout set in this
                            // method.
                            sprite.setTimeout(60000);
                            return sprite;
                        }
                        case 32:
                            this.buildScreen(32, -2, this.lookupText(225, this.text, 1), -1, -3, this.cmdSelect, this.ballModel);
                            // The text is copied out of the input buffer through a String, so the
                            // row does not share the buffer's array.
                            this.addPendingText(32, 0, (new String(this.getInputBuffer())).toCharArray(), null, -1);
                            return this.finishScreen();
                        case 33:
                            this.buildScreen(33, -2, this.lookupText(224, this.text, 1), -1, -3, this.cmdSelect, this.ballModel);
                            if (getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT")) {
                                this.addPendingText(33, 0, this.lookupText(201, this.text, 1), null, -1);
                            } else if (getOperatorCommunity().equals("CNG")) {
                                this.addPendingText(33, 0, this.lookupText(200, this.text, 1), null, -1);
                            } else {
                                this.addPendingText(33, 0, this.lookupText(241, this.text, 1), null, -1);
                            }
                            this.addPendingText(33, 1, this.lookupText(226, this.text, 1), null, -1);
                            return this.finishScreen();
                        case 34: {
                            // Operators other than CNG, SPR and NXT get a single input field;
                            // those three also get the second field held in bannerText.
                            if (!getOperatorCommunity().equals("CNG") && !getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                                char[] input = this.label;
                                if (!this.isInputFull()) {
                                    char[] copy = new char[input.length + 1];
                                    System.arraycopy(input, 0, copy, 0, input.length);
                                    input = copy;
                                    copy[copy.length - 1] = '_';
                                }
                                char[] title = this.lookupText(202, this.text, 1);
                                Object leftCommand = this.label.length != 0 ? this.cmdSelect : null;
                                Object rightCommand = this.label.length != 0 ? this.arrowModel : this.ballModel;
                                this.buildScreen(34, -4, title, -1, -1, leftCommand, rightCommand);
                                this.addPendingText(34, 1, this.lookupText(203, this.text, 1), null, -1);
                                this.addPendingText(34, 2, input, null, -1);
                                sprite = this.finishScreen();
                                // Selection starts at row 0, although the rows added here use
                                // indices 1 and 2.
                                sprite.setSelectedIndex(0);
                                return sprite;
                            }
                            char[] input = this.label;
                            if (!this.isInputFull()) {
                                char[] copy = new char[input.length + 1];
                                System.arraycopy(input, 0, copy, 0, input.length);
                                input = copy;
                                copy[copy.length - 1] = '_';
                            }
                            char[] secondInput = this.bannerText;
                            char[] title = this.lookupText(202, this.text, 1);
                            Object leftCommand = this.label.length != 0 ? this.cmdSelect : null;
                            Object rightCommand = this.label.length == 0 ? this.ballModel : this.arrowModel;
                            this.buildScreen(34, -4, title, -1, -1, leftCommand, rightCommand);
                            this.addPendingText(34, 1, this.lookupText(203, this.text, 1), null, -1);
                            // Both branches add the same empty row when the input is empty, so the
                            // result depends only on the length.
                            if (input.length == 0) {
                                this.addPendingText(34, 2, new char[0], null, -1);
                            } else {
                                this.addPendingText(34, 2, input, null, -1);
                            }
                            this.addPendingText(34, 3, this.lookupText(204, this.text, 1), null, -1);
                            if (secondInput.length == 0) {
                                this.addPendingText(34, 4, new char[0], null, -1);
                            } else {
                                this.addPendingText(34, 4, secondInput, null, -1);
                            }
                            return this.finishScreen();
                        }
                        case 35: {
                            // Only CNG, SPR and NXT have this screen; other operators break out
                            // and get the current screen back.
                            if (!getOperatorCommunity().equals("CNG") && !getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                                break;
                            }
                            char[] secondInput = this.bannerText;
                            // Here the cursor goes on the second field, and always, because there
                            // is no input-full check as in case 34. For example, "12" is shown as
                            // "12_".
                            char[] shown = new char[secondInput.length + 1];
                            System.arraycopy(secondInput, 0, shown, 0, secondInput.length);
                            shown[shown.length - 1] = '_';
                            char[] input = this.label;
                            char[] title = this.lookupText(202, this.text, 1);
                            Object leftCommand = this.bannerText.length != 0 ? this.cmdSelect : null;
                            Object rightCommand = this.bannerText.length == 0 ? this.ballModel : this.arrowModel;
                            this.buildScreen(35, -5, title, -1, -1, leftCommand, rightCommand);
                            this.addPendingText(35, 1, this.lookupText(203, this.text, 1), null, -1);
                            if (input.length == 0) {
                                this.addPendingText(35, 2, new char[0], null, -1);
                            } else {
                                this.addPendingText(35, 2, input, null, -1);
                            }
                            this.addPendingText(35, 3, this.lookupText(204, this.text, 1), null, -1);
                            if (shown.length == 0) {
                                this.addPendingText(35, 4, new char[0], null, -1);
                            } else {
                                this.addPendingText(35, 4, shown, null, -1);
                            }
                            sprite = this.finishScreen();
                            // Selection starts on row 3, the label of the second field.
                            sprite.setSelectedIndex(3);
                            return sprite;
                        }
                        case 36:
                            if (this.isCommunityMode()) {
                                int nextScreen = 34;
                                char[] message = this.hint;
                                // Text chosen for the operator replaces hint, and the next screen
                                // changes from 34 to -1, when count lies in -39 to 0 or
                                // waitCancelled is set. Building this screen clears waitCancelled,
                                // so that flag takes effect only once.
                                if (this.count <= 0 && this.count > -40 || waitCancelled) {
                                    nextScreen = -1;
                                    if (!getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                                        if (!getOperatorCommunity().equals("CNG")) {
                                            message = this.lookupText(242, this.text, 1);
                                        } else {
                                            message = this.lookupText(205, this.text, 1);
                                        }
                                    } else {
                                        message = this.lookupText(206, this.text, 1);
                                    }
                                }
                                this.buildScreen(36, -3, null, -2, -3, this.cmdAccept, null);
                                this.addPendingText(36, 0, message, null, nextScreen);
                                sprite = this.finishScreen();
                                this.needsRedraw = true;
                                waitCancelled = false;
                                return sprite;
                            }
                            break;
                        case 37:
                            this.buildScreen(37, -3, null, -2, -3, this.cmdAccept, null);
                            // An operator that is not SPR, NXT, CNG or IPC gets no row on this
                            // screen.
                            if (!getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                                if (getOperatorCommunity().equals("CNG")) {
                                    this.addPendingText(37, 0, this.lookupText(227, this.text, 1), null, -1);
                                } else if (getOperatorCommunity().equals("IPC")) {
                                    this.addPendingText(37, 0, this.lookupText(243, this.text, 1), null, -1);
                                }
                            } else {
                                this.addPendingText(37, 0, this.lookupText(228, this.text, 1), null, -1);
                            }
                            sprite = this.finishScreen();
                            // Building this screen resets dirty2 and courseIndex and sets
                            // needsRedraw, which hides the target-44 row in case 5.
                            this.dirty2 = false;
                            this.courseIndex = 0;
                            this.needsRedraw = true;
                            return sprite;
                        case 38:
                            this.buildScreen(38, -3, null, -2, -3, this.cmdAccept, this.ballModel);
                            this.addPendingText(38, 0, this.hint, null, -1);
                            return this.finishScreen();
                        case 39:
                            // IPC uses item indices 5 to 9; other operators use indices 0 to 9.
                            // Case 40 depends on this split when it maps the selection back to
                            // text ids.
                            if (getOperatorCommunity().equals("IPC")) {
                                this.buildScreen(39, -2, this.lookupText(219, this.text, 1), -2, 44, this.cmdSelect, this.ballModel);
                                this.addPendingText(39, 5, this.lookupText(244, this.text, 1), null, -1);
                                this.addPendingText(39, 6, this.lookupText(245, this.text, 1), null, -1);
                                this.addPendingText(39, 7, this.lookupText(246, this.text, 1), null, -1);
                                this.addPendingText(39, 8, this.lookupText(247, this.text, 1), null, -1);
                                this.addPendingText(39, 9, this.lookupText(248, this.text, 1), null, -1);
                            } else if (!getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                                this.buildScreen(39, -2, this.lookupText(219, this.text, 1), -2, 44, this.cmdSelect, this.ballModel);
                                this.addPendingText(39, 0, this.lookupText(229, this.text, 1), null, -1);
                                this.addPendingText(39, 1, this.lookupText(230, this.text, 1), null, -1);
                                this.addPendingText(39, 2, this.lookupText(231, this.text, 1), null, -1);
                                this.addPendingText(39, 3, this.lookupText(232, this.text, 1), null, -1);
                                this.addPendingText(39, 4, this.lookupText(233, this.text, 1), null, -1);
                                this.addPendingText(39, 5, this.lookupText(234, this.text, 1), null, -1);
                                this.addPendingText(39, 6, this.lookupText(235, this.text, 1), null, -1);
                                this.addPendingText(39, 7, this.lookupText(236, this.text, 1), null, -1);
                                this.addPendingText(39, 8, this.lookupText(237, this.text, 1), null, -1);
                                this.addPendingText(39, 9, this.lookupText(238, this.text, 1), null, -1);
                            } else {
                                this.buildScreen(39, -2, this.lookupText(213, this.text, 1), -2, 44, this.cmdSelect, this.ballModel);
                                this.addPendingText(39, 0, this.lookupText(249, this.text, 1), null, -1);
                                this.addPendingText(39, 1, this.lookupText(250, this.text, 1), null, -1);
                                this.addPendingText(39, 2, this.lookupText(251, this.text, 1), null, -1);
                                this.addPendingText(39, 3, this.lookupText(252, this.text, 1), null, -1);
                                this.addPendingText(39, 4, this.lookupText(253, this.text, 1), null, -1);
                                this.addPendingText(39, 5, this.lookupText(254, this.text, 1), null, -1);
                                this.addPendingText(39, 6, this.lookupText(255, this.text, 1), null, -1);
                                this.addPendingText(39, 7, this.lookupText(256, this.text, 1), null, -1);
                                this.addPendingText(39, 8, this.lookupText(257, this.text, 1), null, -1);
                                this.addPendingText(39, 9, this.lookupText(258, this.text, 1), null, -1);
                            }
                            sprite = this.finishScreen();
                            // For CNG the selection starts on row 5. Case 39 ends with break
                            // rather than return, so the sprite it builds still goes back through
                            // the final return.
                            if (getOperatorCommunity().equals("CNG")) {
                                sprite.setSelectedIndex(5);
                            }
                            break;
                        case 40: {
                            // The selected row becomes a text id using the same mapping as case
                            // 39. For IPC, row 5 maps to 244. For SPR and NXT, row 0 maps to 249.
                            // For others, row 0 maps to 229.
                            int selected = this.messageCount;
                            char[][] parameters = new char[1][];
                            int itemIndex;
                            if (!getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                                if (getOperatorCommunity().equals("IPC")) {
                                    itemIndex = 244 + (selected - 5);
                                } else {
                                    itemIndex = selected + 229;
                                }
                            } else {
                                itemIndex = selected + 249;
                            }
                            parameters[0] = this.lookupText(itemIndex, this.text, 1);
                            this.buildScreen(40, -3, null, -2, 39, this.cancelCommand, this.ballModel);
                            this.addPendingText(40, 0, this.lookupText(221, this.text, 1), parameters, -1);
                            return this.finishScreen();
                        }
                        case 41:
                            this.buildScreen(41, -3, null, -2, -3, this.cancelCommand, this.ballModel);
                            this.addPendingText(41, 0, this.lookupText(222, this.text, 1), null, -1);
                            return this.finishScreen();
                        case 42:
                            this.buildScreen(42, -3, null, -2, -3, this.cmdAccept, this.ballModel);
                            this.addPendingText(42, 0, this.lookupText(216, this.text, 1), null, -1);
                            return this.finishScreen();
                        case 43:
                            this.buildScreen(43, -9, this.lookupText(215, this.text, 1), -2, 44, null, this.ballModel);
                            // Entries take rows 1 to entryCount, and the own-rank row comes after
                            // them at entryCount + 1. With no entries, row 0 holds the empty-list
                            // text instead.
                            if (this.activeMenu.entryCount != 0) {
                                int entryCount = this.activeMenu.entryCount;
                                for (int entry = 0; entry < entryCount; entry++) {
                                    char[] entryName = this.activeMenu.entryNames[entry].toCharArray();
                                    int entryScore = this.activeMenu.entryScores[entry];
                                    StringBuffer line = new StringBuffer();
                                    line.append(entry + 1);
                                    line.append(this.lookupText(198, this.text, 1));
                                    line.append(" ");
                                    // names longer than six characters are cut and marked
                                    StringBuffer shortName = new StringBuffer();
                                    // For example, "ABCDEFGH" becomes "ABCDEF" followed by the
                                    // marker text 37. An empty name adds nothing, so the line has
                                    // two spaces side by side.
                                    if (entryName.length > 6) {
                                        shortName.append(entryName, 0, 6);
                                        shortName.append(this.lookupText(37, this.labelTexts, 0));
                                    } else if (entryName.length > 0) {
                                        shortName.append(entryName, 0, entryName.length);
                                    }
                                    line.append(shortName.toString().toCharArray());
                                    line.append(" ");
                                    line.append(this.lookupText(197, this.text, 1));
                                    line.append(" ");
                                    line.append(entryScore);
                                    this.addPendingText(43, entry + 1, line.toString().toCharArray(), null, -1);
                                }
                            } else {
                                this.addPendingText(43, 0, this.lookupText(223, this.text, 1), null, -1);
                            }
                            if (this.activeMenu.ownRank != 0) {
                                char[][] parameters = new char[][]{(new StringBuffer()).append("").append(this.activeMenu.ownRank).toString().toCharArray()};
                                this.addPendingText(43, this.activeMenu.entryCount + 1, this.lookupText(265, this.text, 1), parameters, -1);
                                // helpLines is wrapped to a fixed width of 240 rather than
                                // getWidth(), and it is replaced every time this screen is built.
                                this.helpLines = this.wrapText(this.backSprite, this.lookupText(259, this.text, 1), 240, parameters);
                            } else {
                                this.addPendingText(43, this.activeMenu.entryCount + 1, this.lookupText(266, this.text, 1), null, -1);
                                this.helpLines = this.wrapText(this.backSprite, this.lookupText(260, this.text, 1), 240, null);
                            }
                            return this.finishScreen();
                        case 44:
                            if (getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT")) {
                                this.buildScreen(44, -2, this.lookupText(208, this.text, 1), -2, 5, this.cmdSelect, this.ballModel);
                            } else if (getOperatorCommunity().equals("CNG")) {
                                this.buildScreen(44, -2, this.lookupText(207, this.text, 1), -2, 5, this.cmdSelect, this.ballModel);
                            } else {
                                this.buildScreen(44, -2, this.lookupText(239, this.text, 1), -2, 5, this.cmdSelect, this.ballModel);
                            }
                            this.addPendingText(44, 0, this.lookupText(209, this.text, 1), null, -1);
                            this.addPendingText(44, 1, this.lookupText(213, this.text, 1), null, -1);
                            if (getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT")) {
                                this.addPendingText(44, 3, this.lookupText(211, this.text, 1), null, -1);
                                // Only SPR adds row 2, and it is added after row 3, so rows are
                                // added out of index order.
                                if (getOperatorCommunity().equals("SPR")) {
                                    this.addPendingText(44, 2, this.lookupText(214, this.text, 1), null, -1);
                                }
                            } else if (getOperatorCommunity().equals("CNG")) {
                                this.addPendingText(44, 3, this.lookupText(210, this.text, 1), null, -1);
                            }
                            this.addPendingText(44, 4, this.lookupText(41, this.labelTexts, 0), null, 5);
                            return this.finishScreen();
                        case 45:
                            if (!getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT") && !getOperatorCommunity().equals("CNG")) {
                                break;
                            }
                            this.buildScreen(45, -3, null, -3, 44, null, this.ballModel);
                            // This row is added under screen id 46 while screen 45 is being built.
                            this.addPendingText(46, 0, this.lookupText(212, this.text, 1), null, -1);
                            return this.finishScreen();
                        case 46: {
                            if (!getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT") && !getOperatorCommunity().equals("CNG")) {
                                break;
                            }
                            this.buildScreen(46, -3, this.lookupText(211, this.text, 1), -3, 44, null, this.ballModel);
                            StringBuffer strBuilder = new StringBuffer();
                            strBuilder.insert(0, this.lookupText(217, this.text, 1));
                            strBuilder.append("\n\n");
                            // Events are joined with a space before the first and commas between
                            // the rest. For example, [a, b] gives " a,b" after the blank line.
                            // When eventQueue is empty, only the heading text and the blank line
                            // remain. Every element is cast to String.
                            for (int eventIndex = 0; eventIndex < eventQueue.size(); eventIndex++) {
                                String event = (String) eventQueue.elementAt(eventIndex);
                                if (eventIndex != 0) {
                                    strBuilder.append(',');
                                } else {
                                    strBuilder.append(' ');
                                }
                                strBuilder.append(event);
                            }
                            char[] message = new char[strBuilder.length()];
                            strBuilder.getChars(0, strBuilder.length(), message, 0);
                            this.addPendingText(46, 0, message, null, -1);
                            return this.finishScreen();
                        }
                        case 47:
                            if (!getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT") && !getOperatorCommunity().equals("CNG")) {
                                break;
                            }
                            this.buildScreen(47, -3, null, -3, 44, null, this.ballModel);
                            this.addPendingText(47, 0, this.lookupText(218, this.text, 1), null, -1);
                            return this.finishScreen();
                        case 60:
                            this.buildScreen(60, -3, null, -1, -1, this.backCommand, this.cmdCancel);
                            if (getOperatorCommunity().equals("CNG")) {
                                this.addPendingText(60, 0, this.lookupText(262, this.text, 1), null, -1);
                            } else {
                                this.addPendingText(60, 0, this.lookupText(264, this.text, 1), null, -1);
                            }
                            return this.finishScreen();
                        case 61:
                            this.buildScreen(61, -3, null, -2, -3, this.cmdAccept, null);
                            this.addPendingText(61, 0, this.lookupText(261, this.text, 1), null, -1);
                            return this.finishScreen();
                        case 62:
                            this.buildScreen(62, -3, null, -2, -3, this.cmdAccept, null);
                            // With no hint set, text 263 is shown; otherwise the hint itself is
                            // shown.
                            if (this.hint == null) {
                                this.addPendingText(62, 0, this.lookupText(263, this.text, 1), null, -1);
                            } else {
                                this.addPendingText(62, 0, this.hint, null, -1);
                            }
                            return this.finishScreen();
                        default:
                            break;
                    }
                }
                break;
        }

        return sprite;
    }

    /**
     * Dispatches a command for screen type; source is compared by identity against the command
     * fields, so a command object not held in a field is ignored. Types 31 and above act only in
     * community mode.
     */
    public final void handleAction(GameSprite caller, int type, Object source) {
        switch (type) {
            case 1:
                if (source != this.backCommand) {
                    if (source == this.cmdCancel) {
                        this.setActive(false);
                    }
                } else {
                    this.setActive(true);
                }

                // Runs after either branch above, even when source matched neither command. A
                // failed save switches to state 24 instead of continuing.
                if (!this.saveGame(-1)) {
                    this.setState(24);
                } else if (isCommunityMode()) {
                    // A non-empty input buffer goes straight to state 32; an empty one starts a
                    // menu query whose result is routed through setCursor(32, 37).
                    if (this.getInputBuffer() != null && this.getInputBuffer().length != 0) {
                        this.setState(32);
                    } else {
                        this.setCursor(32, 37);
                        this.menu.query(this.listener);
                    }
                } else {
                    this.setState(4);
                }
                break;
            case 8:
                this.setState(7);
                break;
            case 9:
                if (source == this.backCommand) {
                    // Progress is saved before leaving for the catalog URL, so the visit cannot
                    // lose state.
                    this.saveGame(-1);
                    this.openUrl(((MIDlet)AppHolder.midlet).getAppProperty("UNITYGAMECATALOGURL"));
                    this.setState(5);
                }
                break;
            case 18:
                if (source == this.backCommand) {
                    this.saveGame(-1);
                    // Saves first because destroyApp ends the MIDlet and no later save would run.
                    AppHolder.midlet.destroyApp(true);
                }
                break;
            case 20:
                if (source == this.backCommand) {
                    // clear all seven slots and the stored progress
                    for (int slot = 0; slot < 7; slot++) {
                        this.setStat(slot, 0);
                    }
                    this.setAllItemsEnabled(false);
                    this.resetState();
                    BowlingScreen.winStreak = 0;
                    this.animations = null;
                    this.inputMode = false;
                    this.saveGame(-1);
                    this.setState(21);
                } else if (source == this.cmdCancel) {
                    this.setState(7);
                }
                break;
            case 21:
                if (source == this.cmdAccept) {
                    this.setState(7);
                }
                break;
            case 22:
                if (source == this.cmdSelect) {
                    // An empty label is ignored, so the screen stays until at least one character
                    // is entered.
                    if (this.label.length > 0) {
                        this.labelChars = this.label;
                        this.setShortTitle(new String(this.label));
                        hintsEnabled = false;
                        this.saveGame(-1);
                        this.replaceStack(9);
                    }
                } else if (source == this.arrowModel) {
                    this.deleteLastText();
                } else if (source == this.ballModel) {
                    this.setState(5);
                }
                break;
            case 23:
                if (source == this.cmdSelect) {
                    if (this.label.length > 0) {
                        this.labelChars = this.label;
                        // The entered label becomes the short title and fullscreen is turned off
                        // before moving to state 4.
                        this.setShortTitle(new String(this.label));
                        fullscreen = false;
                        this.setState(4);
                    }
                } else if (source == this.arrowModel) {
                    this.deleteLastText();
                }
                break;
            default:
                if (isCommunityMode()) {
                    switch (type) {
                        case 31:
                            if (source == this.cmdSave) {
                                this.cancelRequest();
                                waitCancelled = true;
                                this.setState(this.cursor2);
                            }
                            break;
                        case 32:
                            // Only the first entry (selection 0) proceeds; any other selection
                            // leaves the screen unchanged.
                            if (caller.getSelectedId() == 0) {
                                this.needsRedraw = false;
                                this.resendScore();
                                this.setShortTitle(new String(this.getInputBuffer()));
                                this.setState(4);
                            }
                            break;
                        case 33:
                            if (source == this.cmdSelect) {
                                if (caller.getSelectedId() == 0) {
                                    this.setState(34);
                                } else {
                                    this.needsRedraw = true;
                                    // needsRedraw is set before the check, so an empty input
                                    // buffer still takes the same path to state 4 after
                                    // showNotFound.
                                    if (this.getInputBuffer().length == 0) {
                                        this.showNotFound();
                                    }

                                    this.setState(4);
                                }
                            }
                            break;
                        case 34:
                            if (source == this.cmdSelect) {
                                // For the operator communities "CNG", "SPR" and "NXT" a second
                                // screen (35) asks for the banner text; for all others login runs
                                // at once with a null second argument.
                                if (!getOperatorCommunity().equals("CNG") && !getOperatorCommunity().equals("SPR") && !getOperatorCommunity().equals("NXT")) {
                                    this.menu.login(new String(this.label), (String)null, this.listener);
                                    this.setCursor(34, 36);
                                } else {
                                    this.setState(35);
                                }
                            } else if (source == this.arrowModel) {
                                this.deleteLastText();
                            } else if (source == this.ballModel) {
                                this.setState(33);
                            }
                            break;
                        case 35:
                            if (source == this.cmdSelect) {
                                this.menu.login(new String(this.label), new String(this.bannerText), this.listener);
                                this.setCursor(35, 36);
                            } else if (source == this.arrowModel) {
                                this.deleteLastInputChar();
                            } else if (source == this.ballModel) {
                                this.setState(34);
                            }
                            break;
                        case 39:
                            if (source == this.cmdSelect) {
                                // Selection index is inverted into a rating: selection 0 gives 10,
                                // selection 3 gives 7.
                                int rating = 10 - caller.getSelectedId();
                                this.cancelRequest();
                                this.menu.submit(rating, null, this.listener);
                                this.setCursor(39, 41);
                            } else {
                                this.setState(44);
                            }
                            break;
                        case 60:
                            if (source == this.backCommand) {
                                this.setCursor(60, 61);
                                this.submitScore(this.pendingScore);
                            } else {
                                int nextState;
                                // The unfinished path returns to state 5; after a finished game it
                                // goes to state 9, and finished is cleared so the next pass starts
                                // fresh.
                                if (!this.finished) {
                                    nextState = 5;
                                } else {
                                    nextState = 9;
                                }

                                this.replaceStack(nextState);
                                this.finished = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
        }

    }

    /**
     * Entry for screen commands. When the top of the stack is 5 or 6 the event is handed to
     * handleAction; otherwise only top state 7 reacts and every other top is ignored.
     */
    public final void handleScreenAction(GameSprite caller, int type, Object source) {
        int top = this.peekStack();
        if (top == 5 || top == 6) {
            this.handleAction(caller, type, source);
            return;
        }

        if (top == 7) {
            switch(type) {
                case 48:
                    if (source == this.ballModel) {
                        this.popStack();
                    }
                    break;
                case 49:
                    if (source != this.backCommand) {
                        this.setState(48);
                        return;
                    }

                    if (BowlingScreen.twoPlayer) {
                        // If the turn is abandoned mid-throw (phase 14, 5 or 15) after the
                        // frame's last ball, the record moves to the next frame as state 3 does, and the frame score is
                        // zeroed before hints are refreshed.
                        if (!this.animator.moreBalls && (this.animator.state == 14 || this.animator.state == 5 || this.animator.state == 15)) {
                            this.animator.playerStates[this.animator.currentPlayer].setFrame(this.animator.playerStates[this.animator.currentPlayer].frame + 1);
                            this.animator.playerStates[this.animator.currentPlayer].frameScore = 0;
                        }

                        this.animator.updateHints();
                    }

                    this.resetScreen();
                    this.decrementStateIndex();
                    this.popStack();
                    this.replaceStack(3);
                    break;
                case 52:
                    if (source == this.cmdAccept) {
                        this.popStack();
                        this.inputMode = true;
                        // Play resumes with player 1 scheduled after 5000, with false passed as
                        // the second argument.
                        this.animator.players[1].schedule(5000, false);
                    } else if (source == this.ballModel) {
                        this.decrementStateIndex();
                        this.popStack();
                        this.inputMode = true;
                        this.replaceStack(3);
                        // The title image is loaded lazily and kept, so later visits reuse it.
                        if (this.titleImage == null) {
                            this.titleImage = loadImage("/title.png");
                        }
                    }
                    break;
                case 53:
                    if (source == this.cmdAccept) {
                        // replayQueue holds entries in pairs, indexed by replayIndex << 1. With
                        // replayIndex 2 the queue must hold more than 5 entries for the pair at 4
                        // to be shown; otherwise the index resets and state 56 follows.
                        if (BowlingScreen.replayQueue.size() > (BowlingScreen.replayIndex << 1) + 1) {
                            // The resource image is combined with the byte block from getBytes(26)
                            // before decoding, and the result is what gets shown.
                            byte[] data = BowlingScreen.insertChunk(this.getBytes(26), readResource(GameSprite.paletteFor(((Integer)BowlingScreen.replayQueue.elementAt(BowlingScreen.replayIndex << 1)).intValue())));
                            this.image = Image.createImage(data, 0, data.length);
                            this.setState(53);
                        } else {
                            BowlingScreen.replayIndex = 0;
                            this.image = null;
                            this.setState(56);
                        }
                    }
                    break;
                case 54:
                    this.ballSprite = null;
                    this.footerSprite = null;
                    this.ballList = null;
                    // Sprite references are dropped and the avatar cleared before either branch
                    // runs, so this happens even when neither branch below matches.
                    instance.spriteBank.release();
                    this.animator.players[0].setAvatar((GameSprite)null);
                    // A win streak of exactly 5 skips this branch, which also sets suspended and
                    // nextStep 13 on the animator.
                    if (source == this.cmdAccept && this.animator.playerSwitched && BowlingScreen.winStreak != 5) {
                        this.animator.suspended = true;
                        this.animator.nextState = 13;
                        this.finished = true;
                        if (this.isCommunityMode() && !this.needsRedraw) {
                            // fixed-point arithmetic with 12 fraction bits
                            int slotValue = fixedDiv(this.getStat(2) << 12, fixedSqrt(this.getStat(1) << 12)) >> 12;
                            // The result of toCharArray is discarded.
                            this.animator.players[0].name.toCharArray();
                            this.queueKey(slotValue);
                        }

                        this.resetScreen();
                        this.decrementStateIndex();
                        this.popStack();
                        int nextState;
                        // needsRedraw or a non-community mode goes to state 9; only community mode
                        // without needsRedraw goes to state 4.
                        if (this.needsRedraw || !this.isCommunityMode()) {
                            nextState = 9;
                        } else {
                            nextState = 4;
                        }

                        this.replaceStack(nextState);
                    } else if (source != this.ballModel && !this.animator.playerSwitched) {
                        if (this.isCommunityMode() && !this.needsRedraw) {
                            int slotValue = fixedDiv(this.getStat(2) << 12, fixedSqrt(this.getStat(1) << 12)) >> 12;
                            this.animator.players[0].name.toCharArray();
                            this.queueKey(slotValue);
                        }

                        this.resetScreen();
                        this.decrementStateIndex();
                        this.popStack();
                        int nextState;
                        if (!this.needsRedraw && this.isCommunityMode()) {
                            nextState = 4;
                        } else {
                            nextState = 9;
                        }

                        this.replaceStack(nextState);
                        this.inputMode = false;
                    }
                    break;
                case 55:
                    if (source == this.cmdAccept) {
                        this.ballSprite = null;
                        this.footerSprite = null;
                        this.ballList = null;
                        instance.spriteBank.release();
                        // Unlike the other exits, this one also clears every cached buffer and
                        // image on the shared instance.
                        instance.cacheA = null;
                        instance.cacheB = null;
                        instance.cacheC = null;
                        instance.cacheD = null;
                        instance.cacheImage = null;
                        this.animator.players[0].setAvatar((GameSprite)null);
                        this.resetScreen();
                        this.decrementStateIndex();
                        this.popStack();
                        this.resetState();
                        if (this.isCommunityMode() && !this.needsRedraw) {
                            int slotValue = fixedDiv(this.getStat(2) << 12, fixedSqrt(this.getStat(1) << 12)) >> 12;
                            this.animator.players[0].name.toCharArray();
                            this.queueKey(slotValue);
                        }

                        if (!this.needsRedraw && this.isCommunityMode()) {
                            this.replaceStack(4);
                        } else {
                            // When not going to state 4, showCupList is set before returning to
                            // state 3.
                            showCupList = true;
                            this.replaceStack(3);
                        }

                        this.inputMode = false;
                    }
                    break;
                case 56:
                    if (source == this.cmdAccept) {
                        this.resetScreen();
                        this.decrementStateIndex();
                        // With one player or none, control returns to state 3. Otherwise
                        // cycleIndex moves on modulo playerCount; with 3 players, 2 wraps to 0.
                        if (BowlingScreen.playerCount <= 1) {
                            this.replaceStack(3);
                        } else {
                            cycleIndex = (cycleIndex + 1) % BowlingScreen.playerCount;
                            this.setState(57);
                        }
                    }
                    break;
                case 57:
                    if (source == this.ballModel) {
                        this.resetScreen();
                        this.decrementStateIndex();
                        // The modulo divides by playerCount, so this assumes at least one player;
                        // a zero count throws ArithmeticException.
                        cycleIndex = (cycleIndex + 1) % BowlingScreen.playerCount;
                        this.setState(56);
                    } else if (source == this.cmdAccept && !this.animator.playerSwitched) {
                        this.resetScreen();
                        cycleIndex = 0;
                        if (this.isCommunityMode() && !this.needsRedraw) {
                            int slotValue = fixedDiv(this.getStat(2) << 12, fixedSqrt(this.getStat(1) << 12)) >> 12;
                            this.animator.players[0].name.toCharArray();
                            this.queueKey(slotValue);
                        }

                        this.setState(59);
                        // Math.abs of the remainder yields 0 or 1, so sprite 174 or 175 is chosen
                        // at random.
                        this.ballSprite = GameSprite.loadSprite(Math.abs(this.random.nextInt() % 2) + 174);
                        this.footerSprite = new GameSprite(this.ballSprite, 0, true);
                    } else if (source == this.cmdAccept && this.animator.playerSwitched) {
                        this.resetScreen();
                        cycleIndex = 0;
                        this.animator.players[0].setMode(0);
                        // The avatar is assembled from a comma-separated list of layer images with
                        // no palette array, and is pushed onto the stack (state 17) rather than
                        // replacing it.
                        this.animator.players[0].setAvatar(GameSprite.loadPack("/avatarHappy.uspac", "/bodyPal_03.png,/face_1_heart.png,/eyes_03_bright.png,/lips_01_yeay.png,/hair_03_flip.png,/brows_03_high_happy.png,/avatar.png", null));
                        this.pushStack(17);
                    }
                    break;
                case 59:
                    if (source == this.backCommand) {
                        // Animator resources are released on both exits; only the target state
                        // differs, 9 for back and 3 for cancel.
                        instance.animator.releaseResources();
                        this.resetScreen();
                        this.decrementStateIndex();
                        this.popStack();
                        this.replaceStack(9);
                    } else if (source == this.cmdCancel) {
                        instance.animator.releaseResources();
                        this.resetScreen();
                        this.decrementStateIndex();
                        this.popStack();
                        this.replaceStack(3);
                    }
                    break;
                default:
                    break;
            }
        }

    }

  /**
   * Handles a confirm on the current menu: the selected item's entry in screen.attributes[3] is
   * either a direct target state or -1, which dispatches on the top of the stack and on
   * currentView.
   */
  private void closeScreen()
  {
    // -1: handled below, -4: no action, otherwise the state to switch to
    int stateValue = ((int[]) this.screen.slots[3])[this.screen.getSelectedIndex()];
    // Only -1 takes the large branch; -4 falls through both branches and leaves the state
    // unchanged.
    if(stateValue == -1)
    {
      GameSprite screen = this.screen;
      int state = currentView;
      // The outer switch picks a handler set by the stack top; 5 and 6 share one handler set and 7
      // has its own.
      switch(peekStack())
      {
        case 5:
        case 6:
        {
          // The chosen item is read by id rather than index, so the tests below keep working
          // however the menu is ordered.
          int value = screen.getSelectedId();
          switch(state)
          {
            case 0:
              if(hasMultipleScreens())
              {
                selectTextIndex(value);
                saveGame(-1);
                replaceStack(15);
              }
              break;

            case 1:
              handleAction(screen, state, backCommand);
              break;

            case 3:
              if(!GameScreen.instance.closing)
              {
                playTrack(0, 0);
                setState(5);
              }
              else
              {
                startMatch(false);
              }
              break;

            case 5:
            case 6:
              // Item ids: 0 sets two players, 2 sets playerCount from secondPlayer, 3 resets state
              // first, 12 and 4 jump to other stacks, and any other id does nothing.
              if(value != 0)
              {
                if(value != 3)
                {
                  if(value != 2)
                  {
                    if(value != 12)
                    {
                      if(value != 4)
                        break;
                      GameSprite.resetFlag = true;
                      replaceStack(11);
                    }
                    else
                    {
                      replaceStack(13);
                    }
                  }
                  else if(!GameScreen.instance.closing)
                  {
                    // Gives 1 player, or 2 when secondPlayer is set.
                    BowlingScreen.playerCount = 1 + (secondPlayer ? 1 : 0);
                    // With hintsEnabled the flow goes through stack 11 before play, otherwise
                    // straight to 9.
                    replaceStack(hintsEnabled ? 11 : 9);
                    BowlingScreen.twoPlayer = false;
                  }
                  else
                  {
                    // While closing, each of the play choices goes to returnToMain(2) and sets
                    // twoPlayer, whichever id was picked.
                    returnToMain(2);
                    BowlingScreen.twoPlayer = true;
                  }
                }
                else if(!GameScreen.instance.closing)
                {
                  ((GameScreen)this).resetState();
                  if(isCommunityMode() && !needsRedraw)
                  {
                    labelChars = getInputBuffer();
                    replaceStack(hintsEnabled ? 11 : 9);
                  }
                  else
                  {
                    replaceStack(hintsEnabled ? 11 : 9);
                  }
                }
                else
                {
                  returnToMain(2);
                  BowlingScreen.twoPlayer = true;
                }
              }
              else if(!GameScreen.instance.closing)
              {
                BowlingScreen.playerCount = 2;
                replaceStack(hintsEnabled ? 11 : 9);
                BowlingScreen.twoPlayer = true;
              }
              else
              {
                returnToMain(2);
                BowlingScreen.twoPlayer = true;
              }
              break;

            case 7:
              if(hasMultipleScreens() && value == 0)
              {
                setState(19);
              }
              else if(value == 1)
              {
                // Toggling the flag rebuilds state 7 so its labels refresh; the selected index is
                // saved first and restored after, so the cursor stays on the same row.
                setActive(!active);
                ((GameScreen)this).saveGame(-1);
                // Music restarts only when the flag has just been turned on.
                if(active)
                {
                  playTrack(0, 0);
                }
                int selection = this.screen.getSelectedIndex();
                setState(7);
                this.screen.setSelectedIndex(selection);
              }
              else if(value == 2)
              {
                canContinue = !canContinue;
                ((GameScreen)this).saveGame(-1);
                int selection = this.screen.getSelectedIndex();
                setState(7);
                this.screen.setSelectedIndex(selection);
              }
              break;

            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 25:
              // Animated screens step on each confirm until isStateDone reports the end; after
              // that a confirm does nothing here.
              if(!isStateDone())
                stepAnimation();
              break;

            case 19:
              if(hasMultipleScreens())
              {
                String ourName = (playerName).trim();
                String name2 = new String(lookupText(!isCommunityMode() ? 310 : 309, text, 1)).trim();
                // first is 1 only when the trimmed player name equals the trimmed text picked by
                // mode (309 in community mode, 310 otherwise).
                int first = ourName.equals(name2) ? 1 : 0;
                selectTextIndex(value);
                if(first != 0)
                {
                  showNotFound();
                }

                replaceStack(14);
                saveGame(-1);
              }
              break;

            case 24:
              if(isCommunityMode())
              {
                // An empty or null input buffer sends a request and waits through setCursor(32,
                // 37) instead of going on to state 32.
                if(getInputBuffer() != null && getInputBuffer().length != 0)
                {
                  setState(32);
                }
                else
                {
                  setCursor(32, 37);
                  menu.query(listener);
                }
              }
              else
              {
                setState(4);
              }
              break;

            case 26:
              ((GameScreen)this).resetState();
              switch(screen.getSelectedId())
              {
                case 28:
                  ((GameScreen)this).trophyTier = 0;
                  setState(28);
                  break;

                case 29:
                  ((GameScreen)this).trophyTier = 1;
                  setState(29);
                  break;

                case 30:
                  ((GameScreen) this).trophyTier = 2;
                  setState(30);
                  break;
              }
              break;

            case 27:
              // Tier 0 (id 28) is always open; id 29 needs tier 0 unlocked and id 30 needs tier 1;
              // any other id or a locked tier ignores the confirm.
              if(!(value == 29 && instance.hasFlag(0) || value == 30 && instance.hasFlag(1) || value == 28))
              {
                break;
              }

              // In inputMode the tier screen goes back to 26 instead of opening the chosen tier.
              if(!((GameScreen)this).inputMode)
              {
                switch (value)
                {
                  case 28:
                    instance.trophyTier = 0;
                    break;
                  case 29:
                    instance.trophyTier = 1;
                    break;
                  case 30:
                    instance.trophyTier = 2;
                    break;
                }
                setState(value);
              }
              else
              {
                setState(26);
              }
              break;

            case 28:
              instance.trophyTier = 0;
              startMatch(instance.inputMode);
              break;

            case 29:
              instance.trophyTier = 1;
              startMatch(instance.inputMode);
              break;

            case 30:
              instance.trophyTier = 2;
              startMatch(instance.inputMode);
              break;

            default:
              if(isCommunityMode())
              {
                switch (state)
                {
                  case 32:
                    if(value == 0)
                    {
                      needsRedraw = false;
                      resendScore();
                      ((GameScreen)this).setShortTitle(new String(getInputBuffer()));
                      setState(4);
                    }
                    break;

                  case 33:
                    if(value != 0)
                    {
                      setState(4);
                      needsRedraw = true;
                      if(getInputBuffer().length == 0)
                      {
                        ((GameScreen)this).showNotFound();
                      }
                    }
                    else
                    {
                      setState(34);
                    }
                    break;

                  case 34:
                    if(label.length > 0)
                    {
                      // Operators CNG, SPR and NXT need a second field (state 35) before sending;
                      // other operators send the first field alone with a null second value.
                      if(getOperatorCommunity().equals("CNG") || getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT"))
                      {
                        setState(35);
                      }
                      else
                      {
                        menu.login(new String(label), null, listener);
                        setCursor(34, 36);
                      }
                    }
                    break;

                  case 35:
                    if(bannerText.length > 0)
                    {
                      menu.login(new String(label), new String(bannerText), listener);
                      setCursor(35, 36);
                    }
                    break;

                  case 36:
                  case 37:
                  case 38:
                    setState(4);
                    break;

                  case 39:
                    cancelRequest();
                    // messageCount keeps the raw selection while the query is sent as 10 - value;
                    // a value of 3 sends 7.
                    messageCount = value;
                    menu.submit(10 - value, null, listener);
                    setCursor(39, 41);
                    break;

                  case 40:
                  case 41:
                  case 42:
                  case 45:
                  case 46:
                  case 47:
                    setState(44);
                    break;

                  case 43:
                    if(isStateDone())
                    {
                      setState(screen.indexOf(ballModel));
                    }
                    else
                    {
                      stepAnimation();
                    }
                    break;

                  case 44:
                    if(value != 1)
                    {
                      if(value != 0)
                      {
                        // Id 3 starts a lobby request only for SPR, CNG and NXT; id 2 opens the
                        // lobby link only for SPR and NXT; any other id or operator does nothing.
                        if(!(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("CNG") || getOperatorCommunity().equals("NXT"))
                            || value != 3)
                        {
                          if(!(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT")) || value != 2)
                          {
                            break;
                          }

                          StringBuffer s = new StringBuffer();
                          // The link is the lobby URI property followed by the main property,
                          // joined with no separator.
                          String url = ((MIDlet) AppHolder.midlet).getAppProperty("PCS-Game-Lobby-URI");
                          String main = ((MIDlet) AppHolder.midlet).getAppProperty("PCS-Game-Main");
                          s.append(url).append(main);
                          openUrl(s.toString());
                          break;
                        }

                        cancelRequest();
                        menu.sendLobbyRequest(listener);
                        setCursor(3, 47);
                        break;
                      }

                      cancelRequest();
                      menu.sendEntry("", 0, listener);
                      setCursor(43, 42);
                      break;
                    }
                    setState(39);
                    break;

                  case 61:
                  case 62:
                    if(!isStateDone())
                    {
                      stepAnimation();
                    }
                    else
                    {
                      GameScreen gs = (GameScreen)this;
                      // finished decides where the flow goes (9 when set, 5 otherwise) and is then
                      // cleared so the next pass starts fresh.
                      replaceStack(gs.finished ? 9 : 5);
                      gs.finished = false;
                    }
                    break;
                }
              }
              break;

          }

          break;
        }

        case 7:
        {
          int value = screen.getSelectedId();
          switch(state)
          {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
              if(!isStateDone())
              {
                stepAnimation();
              }
              break;

            case 48:
              if(value != 0)
              {
                if(value == 2)
                {
                  setActive(!active);
                  saveGame(-1);
                  // Same rebuild as in state 7: the row index is kept across setState(48), and
                  // music plays only if the flag is now on.
                  int selection = this.screen.getSelectedIndex();
                  setState(48);
                  this.screen.setSelectedIndex(selection);
                  if(active)
                  {
                    playTrack(4, 0);
                  }
                }
                else if(value == 3)
                {
                  canContinue = !canContinue;
                  saveGame(-1);
                  int selection = this.screen.getSelectedIndex();
                  setState(48);
                  this.screen.setSelectedIndex(selection);
                }
              }
              else
              {
                popStack();
              }
              break;

            case 52:
            {
              popStack();
              GameScreen gs = (GameScreen) this;
              gs.inputMode = true;
              // Only player 1 is scheduled, with a 5000 delay; the false flag is passed on
              // unchanged.
              gs.animator.players[1].schedule(5000, false);
              break;
            }

            case 53:
            {
              // replayQueue holds pairs, so entry replayIndex is at 2*replayIndex and needs
              // 2*replayIndex+1 elements; with index 2 the size must be over 5.
              if(BowlingScreen.replayQueue.size() > (BowlingScreen.replayIndex << 1) + 1)
              {
                byte[] data = BowlingScreen.insertChunk(((GameScreen)this).getBytes(26),
                    readResource(GameSprite.paletteFor(((Integer)BowlingScreen.replayQueue.elementAt(BowlingScreen.replayIndex << 1)).intValue())));
                image = Image.createImage(data, 0, data.length);
                // Setting state 53 again shows the next replay image; when the queue runs out the
                // index is reset to 0 and the flow moves to 56.
                setState(53);
                break;
              }

              BowlingScreen.replayIndex = 0;
              image = null;
              setState(56);
              break;
            }

            case 54:
            {
              // Sprite references are dropped and the bank released before the player is detached,
              // so no old sprite stays attached.
              ballSprite = null;
              footerSprite = null;
              ballList = null;
              instance.spriteBank.release();
              GameScreen gs = (GameScreen)this;
              gs.animator.players[0].setAvatar(null);

              // The flow goes on only after a player switch and while winStreak is not 5;
              // otherwise the screen stays cleared and nothing more happens.
              if(!gs.animator.playerSwitched || BowlingScreen.winStreak == 5)
              {
                break;
              }

              gs.animator.suspended = true;
              gs.animator.nextState = 13;
              gs.finished = true;
              if(isCommunityMode())
              {
                // fixed-point result: stat 2 divided by the square root of stat 1
                int result = fixedDiv(gs.getStat(2) << 12, fixedSqrt(gs.getStat(1) << 12)) >> 12;
                gs.animator.players[0].name.toCharArray();
                gs.queueKey(result);
              }
              resetScreen();
              decrementStateIndex();
              popStack();
              // The flow goes to stack 4 only in community mode without needsRedraw; otherwise it
              // goes to 9.
              replaceStack(needsRedraw || !isCommunityMode() ? 9 : 4);
              break;
            }

            case 55:
            {
              GameScreen gs = (GameScreen)this;
              ballSprite = null;
              footerSprite = null;
              ballList = null;
              instance.spriteBank.release();
              gs.animator.players[0].setAvatar(null);
              resetScreen();
              decrementStateIndex();
              popStack();
              gs.resetState();
              // The result is sent only in community mode when needsRedraw is false; in every
              // other case showCupList is set, which makes the next state-5 pass go to 27.
              if(isCommunityMode() && !needsRedraw)
              {
                int result = fixedDiv(gs.getStat(2) << 12, fixedSqrt(gs.getStat(1) << 12)) >> 12;
                gs.animator.players[0].name.toCharArray();
                gs.queueKey(result);
              }
              if(!needsRedraw && isCommunityMode())
              {
                replaceStack(4);
              }
              else
              {
                showCupList = true;
                replaceStack(3);
              }
              // inputMode is cleared last so nothing earlier in this step sees the change.
              gs.inputMode = false;
              break;
            }

            case 59:
            {
              instance.animator.releaseResources();
              resetScreen();
              decrementStateIndex();
              popStack();
              replaceStack(9);
              break;
            }
          }
          break;
        }

        case 16:
          popStack();
          break;

      }
    }
    else if(stateValue != -4)
    {
      setState(stateValue);
    }

  }

  /**
   * Runs when the flow moves from stack state previous to state; it queues ring entries and sets
   * up the next screen.
   */
  private void handleCommand2(int previous, int state)
  {
    switch(state)
    {
      case 1:
        // In community mode entry 8 is pushed first, ahead of the fixed order below.
        if(isCommunityMode())
        {
          pushRing(8);
        }
        pushRing(12);
        pushRing(1);
        pushRing(2);
        pushRing(10);
        pushRing(0);
        pushRing(11);
        pushRing(3);
        pushRing(14);
        pushRing(4);
        setMenuState(null);
        configObject = null;
        break;

      case 2:
        setMenuState(null);
        configObject = null;
        break;

      case 3:
      case 4:
        // Coming back from a match (7, 8 or 9) drops the animator and removes these keys from the
        // sprite bank; currentView is saved first because resetScreen may change it.
        if(previous == 7 || previous == 8 || previous == 9)
        {
          int view = this.currentView;
          instance.animator.releaseResources();
          instance.animator = null;

          GameSprite spriteBank = instance.spriteBank;
          spriteBank.resources.remove(new Integer(121));
          spriteBank.resources.remove(new Integer(123));
          spriteBank.resources.remove(new Integer(124));
          spriteBank.resources.remove(new Integer(125));
          spriteBank.resources.remove(new Integer(126));
          spriteBank.resources.remove(new Integer(127));
          spriteBank.resources.remove(new Integer(100));
          spriteBank.resources.remove(new Integer(101));
          spriteBank.resources.remove(new Integer(102));
          spriteBank.resources.remove(new Integer(103));
          spriteBank.resources.remove(new Integer(104));
          spriteBank.resources.remove(new Integer(105));
          spriteBank.resources.remove(new Integer(106));
          spriteBank.resources.remove(new Integer(107));
          spriteBank.resources.remove(new Integer(2));
          spriteBank.resources.remove(new Integer(3));
          spriteBank.resources.remove(new Integer(4));
          spriteBank.resources.remove(new Integer(5));
          spriteBank.resources.remove(new Integer(6));
          spriteBank.resources.remove(new Integer(7));
          spriteBank.resources.remove(new Integer(8));
          spriteBank.resources.remove(new Integer(131));
          spriteBank.resources.remove(new Integer(130));
          spriteBank.resources.remove(new Integer(18));
          spriteBank.resources.remove(new Integer(20));
          spriteBank.resources.remove(new Integer(22));
          spriteBank.resources.remove(new Integer(19));
          spriteBank.resources.remove(new Integer(21));
          spriteBank.resources.remove(new Integer(108));
          spriteBank.resources.remove(new Integer(109));
          spriteBank.resources.remove(new Integer(110));
          spriteBank.resources.remove(new Integer(111));
          spriteBank.resources.remove(new Integer(112));
          spriteBank.resources.remove(new Integer(31));
          spriteBank.resources.remove(new Integer(113));
          spriteBank.resources.remove(new Integer(114));
          spriteBank.resources.remove(new Integer(115));

          resetScreen();
          // View 52 is remapped to 6 once the match resources are gone.
          if(view == 52)
          {
            currentView = 6;
          }
        }
        setMenuState(null);
        configObject = null;
        pushRing(4);
        pushRing(14);
        break;

      case 5:
        if(previous == 2)
        {
          logoImage = null;
          setState(3);
        }
        else if(previous != 6)
        {
          if(previous == 3)
          {
            if(currentView != 6)
            {
              // showCupList is read and then cleared, so it sends the flow to 27 only once.
              int state2 = !showCupList ? 5 : 27;
              showCupList = false;
              setState(state2);
            }
            else
            {
              setState(6);
            }
          }
          else if(previous == 1)
          {
            // The text index is reset when there is only one screen, or when there are several, no
            // game mode is set (-1) and IPC mode is off.
            if(hasMultipleScreens() && gameMode == -1 && !isIpcMode() || !hasMultipleScreens())
            {
              selectTextIndex(0);
            }
            if(hasMultipleScreens() && gameMode == -1)
            {
              setState(0);
              // Returns at once so setState(1) below is skipped.
              return;
            }
            setState(1);
          }
          else if(previous != 14)
          {
            if(previous == 15)
            {
              setState(1);
            }
            else if(previous == 16)
            {
              setState(resumeView);
            }
          }
          else
          {
            setState(7);
          }
        }
        else
        {
          // From 6 the flow goes to state 6 for one player and to 27 for more than one.
          setState(BowlingScreen.playerCount <= 1 ? 6 : 27);
        }
        break;

      case 6:
        if(!isCommunityMode() || needsRedraw)
        {
          // A winStreak of 0 goes to 27; a streak equal to getDifficultyScale does nothing; any
          // other streak starts the next match.
          if(BowlingScreen.winStreak == 0)
          {
            setState(27);
          }
          else if(BowlingScreen.winStreak != getDifficultyScale())
          {
            startMatch(true);
          }
        }
        else
        {
          if(getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT") || getOperatorCommunity().equals("CNG"))
          {
            setCursor(60, 61);
            this.submitScore(pendingScore);
          }
          else
          {
            setState(60);
          }
        }
        break;

      case 7:
        if(previous == 8 || previous == 9)
        {
          if(previous == 8)
          {
            stopSound();
          }

          if(titleImage == null)
          {
            titleImage = loadImage("/title.png");
          }

          // Menu 48 opens only when the animator is not in phase 1 and stack 9 is not on top.
          if(instance.animator.state == 1 || peekStack() == 9)
          {
            break;
          }
          setState(48);
        }
        break;

      case 8:
        // Leaving 9 outside a cup match, or leaving 7 with a non-zero view, shows
        // the menu and returns early.
        if(previous == 9 && !BowlingScreen.twoPlayer)
        {
          showMenu();
          return;
        }
        if(previous == 7)
        {
          stopTrack(0);
          if(this.currentView != 0)
          {
            showMenu();
            return;
          }
        }
        break;

      case 9:
        // Arriving from 7 skips the screen reset and ring pushes; the track is stopped and the
        // menu cleared in every case.
        if(previous != 7)
        {
          resetScreen();
          decrementStateIndex();
          if(previous == 5)
          {
            text = null;
          }

          pushRing(14);
          pushRing(5);
          pushRing(14);
        }
        stopTrack(0);
        setMenuState(null);
        configObject = null;
        break;

      case 11:
        pushRing(6);
        setMenuState(null);
        configObject = null;
        break;

      case 13:
        pushRing(7);
        setMenuState(null);
        configObject = null;
        break;

      case 14:
      case 15:
        pushRing(0);
        pushRing(4);
        pushRing(14);
        pushRing(11);
        setMenuState(null);
        configObject = null;
        break;

      case 16:
        setState(2);
        break;

      case 17:
        pushRing(14);
        pushRing(13);
        setMenuState(null);
        configObject = null;
        break;
    }
  }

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
                            if (adjustAiShown) {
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
                            player.schedule(5000, true);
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
        int spacing = backSprite.lineHeight() + 4;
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
                    extra = helpLines.length * (backSprite.lineHeight() + 3);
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
            int doubleSpacing = 2 * backSprite.lineHeight();
            int available = contentHeight - doubleSpacing;
            int spanValue = nextScreen.getLineCount();
            int step = backSprite.lineHeight() + 3;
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
        setMenuState(screen.slots[4]);
        configObject = screen.slots[5];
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

    private GameSprite createPanel(int id, int unusedA, char[][] labels, char[] title, int unusedB, int textIndex, char[][] lines, int flags) {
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

    protected final void cancelRequest() {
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

    public final int getCharacter() {
        return bonusPoints2;
    }

    public final int getSubState() {
        return trophyTier;
    }

    public final byte[] getPlayerBytes() {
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

    public final GameSprite getInGameFont() {
        return inGameFont;
    }

    public final GameSprite getExtraSmallFont() {
        return extraSmallFont;
    }

    public final GameSprite getBodyFont() {
        return backSprite;
    }

    public final Random getRandom() {
        return random;
    }

    public final GameSprite[] getRecordCount() {
        return animations;
    }

    public final Image getTitleImage() {
        return titleImage;
    }

    public final char[][] getLanguage() {
        return labelTexts;
    }

    public final Object getArrowModel() {
        return arrowModel;
    }

    public final Object getBackCommand() {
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
        return (GameSprite)spriteBank.resources.get(new Integer(index));
    }

    /**
     * Drops these cached entries so they are loaded again on next use.
     */
    public final void clearCache() {
        GameSprite bank = spriteBank;
        bank.resources.remove(new Integer(31));
        bank.resources.remove(new Integer(128));
        bank.resources.remove(new Integer(129));
        bank.resources.remove(new Integer(34));
        bank.resources.remove(new Integer(35));
        bank.resources.remove(new Integer(36));
        bank.resources.remove(new Integer(37));
        bank.resources.remove(new Integer(38));
    }

    public final void reset() {
        // Delegates to saveGame with -1.
        saveGame(-1);
    }

    public final boolean isPinVisible(int index) {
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

    public final boolean hasFlag(int index) {
        return achievements[index];
    }

    public final int getStat(int index) {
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
        frameCount = 0;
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
        queuedEvent = -1;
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
            throw rethrow(thrown);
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

    private void resendScore() {
        if (energy != -1) {
            // -1 means no energy key is set, so nothing is sent.
            menu.resendScore(energy, "", listener);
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

	public static boolean hasMultipleScreens() {
		return frameCount2 > 1 ? true : false;
	}

	/**
	 * Drops the last char by copying into a shorter array. An empty buffer is left alone and false
	 * is returned.
	 */
	public final boolean deleteLastInputChar() {
		boolean bool = this.bannerText.length != 0;
		if (bool) {
			char[] gpusArr = new char[this.bannerText.length - 1];
			System.arraycopy(this.bannerText,
					0,
					gpusArr,
					0,
					this.bannerText.length - 1);
			this.bannerText = gpusArr;
			this.refreshLabel();
		}
		return bool;
	}

	public final boolean deleteLastText() {
		boolean bool = this.label.length != 0;
		if (bool) {
			char[] gputArr = new char[this.label.length - 1];
			System.arraycopy(this.label,
					0,
					gputArr,
					0,
					this.label.length - 1);
			this.label = gputArr;
			this.refreshLabel();
			// Clears cursor3 and currentKey so the next key does not continue the removed char.
			this.cursor3 = 0;
			this.currentKey = -1;
		}
		return bool;
	}

	/**
	 * An operator of null or "IPC" defers to hasMultipleScreens. Any other operator returns false.
	 */
	public final boolean isIpcMode() {
		String operator = getOperatorCommunity();
		return (operator != null && !operator.equals("IPC")) ? false : hasMultipleScreens();
	}

	/**
	 * Input counts as full when dirty2 is set or label has reached maxNameLength.
	 */
	public final boolean isInputFull() {
		return !this.dirty2
				&& this.label.length < this.maxNameLength ? false
				: true;
	}

	/**
	 * animValues holds 8 shorts per slot, starting at activeSlot << 3. The state counts as done
	 * when entry 0 has reached entry 4 minus entry 1. With no active slot (-1) it is always done.
	 */
	public final boolean isStateDone() {
		boolean bool = true;
		if (this.activeSlot != -1) {
			int slotBase = this.activeSlot << 3;
			bool = this.animValues[slotBase] >= (this.animValues[slotBase + 4]
					- this.animValues[slotBase + 1]);
		}
		return bool;
	}

	/**
	 * With no active slot the state counts as empty, so animValues is never indexed with -1.
	 */
	public final boolean isStateEmpty() {
		return this.activeSlot == -1
				|| this.animValues[this.activeSlot << 3] == 0;
	}

	/**
	 * Unlike isStateEmpty, this does not check activeSlot and needs activeSlot >= 0.
	 */
	public final int getStateValue() {
		return this.animValues[this.activeSlot * 8 + 1];
	}

	public final int getStateFlag() {
		return this.animValues[this.activeSlot * 8];
	}

	/**
	 * healthValues is a stack of states with frameCounter as the top index. It holds 10 entries,
	 * so index 9 is the deepest push. Going past it, or popping at 0, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final int peekStack() {
		return this.healthValues[this.frameCounter];
	}

	/**
	 * handleCommand2 gets the state being left and the state now on top, in that order.
	 * frameCounter is decremented inside the argument list, after the first argument has been
	 * read.
	 */
	public final int popStack() {
		this.handleCommand2(this.healthValues[this.frameCounter],
				this.healthValues[--this.frameCounter]);
		return this.healthValues[this.frameCounter];
	}

	/**
	 * Swaps the top in place, so the depth stays the same. handleCommand2 still sees the
	 * transition from the old state to the new one.
	 */
	public final void replaceStack(int i) {
		int previous = this.healthValues[this.frameCounter];
		this.healthValues[this.frameCounter] = i;
		this.handleCommand2(previous,
				i);
	}

	/**
	 * Reads the old top before incrementing, so handleCommand2 gets (old top, pushed value).
	 */
	public final void pushStack(int i) {
		int previous = this.healthValues[this.frameCounter];
		this.frameCounter++;
		this.healthValues[this.frameCounter] = i;
		this.handleCommand2(previous,
				i);
	}

	protected GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
		super(false);
		// Orientation is read once here. In landscape, keyPressed and keyReleased ignore all keys.
		this.isLandscape = this.getWidth() > this.getHeight();
		this.setFullScreenMode(true);
	}

	protected final void queueKey(int i) {
		if (!isCommunityMode()) {
			return;
		}
		this.pendingScore = i;
	}

	public final void setActive(boolean active) {
		this.active = active;
		if (!active) {
			stopSound();
		}
	}

	public final void showNotify() {
		if (!interrupted) {
			notifyState();
		}
	}

	public final void onMessage(final int i, final String string, final int count) {
		this.count = count;
		// A null string becomes an empty hint, so hint is never null.
		final char[] is = string != null ? string.toCharArray() : "".toCharArray();
		this.hint = is;
		int s = 36;
		this.setState(s);
	}

	/**
	 * With an empty vector, eventQueue keeps its previous contents and state 45 is entered instead
	 * of 46.
	 */
	public final void onListReceived(final int i, final Vector vector) {
		if (!vector.isEmpty()) {
			eventQueue = vector;
			int s = 46;
			this.setState(s);
		}
		else {
			int s = 45;
			this.setState(s);
		}
	}

	/**
	 * Status -40 goes straight to state 33. Any other status shows state 37, with a not-found
	 * title when the input is empty.
	 */
	public final void onShowMenu(final int i, final int status) {
		if (status != -40) {
			this.setState(37);
			if (this.getInputBuffer().length == 0) {
				this.showNotFound();
			}
			this.needsRedraw = true;
		}
		else {
			this.setState(33);
		}
	}

	/**
	 * A repeated request for 3 while chapter is already 3 is ignored. Negative values are stored
	 * but start no track.
	 */
	public final void setLastKey(int cursor, int col) {
		if (cursor != 3 || this.chapter != 3) {
			this.chapter = cursor;
			if (cursor >= 0) {
				this.playTrack(cursor, col);
			}
		}
	}

	public final void setAllItemsEnabled(boolean enabled) {
		for (int index = 0; index < this.achievements.length; index++) {
			this.setFlag(index,
					enabled);
		}
	}

	/**
	 * Bit value 2 of baseFlags marks an item enabled. Otherwise the item inherits the state of the
	 * item mapMenuKey maps it to. Mapped targets 2..8 never map further, so this recurses at most
	 * one level.
	 */
	public final boolean isItemEnabled(int itemIndex) {
		boolean enabled = (this.baseFlags[itemIndex] & 2) != 0;
		if (!enabled) {
			int mapped = this.mapMenuKey(itemIndex);
			if (mapped != -1) {
				enabled = isItemEnabled(mapped);
			}
		}
		return enabled;
	}

	/**
	 * langPathPrefix is a run of fixed-width entries, each avatarIndex chars long. Entry gameMode
	 * is used, or entry 0 when gameMode is -1. With one screen, a fixed path is used instead.
	 */
	public final char[][] loadLabels(int textId) {
		if (hasMultipleScreens()) {
			int mode = 0;
			if (this.gameMode != -1) {
				mode = this.gameMode;
			}
			String langPath = this.langPathPrefix.substring(mode
					* avatarIndex,
					mode
							* avatarIndex
							+ avatarIndex);
			return loadTextBlock(langPath,
					textId);
		}
		return loadTextBlock("/text_.utf8",
				textId);
	}

	/**
	 * The locale code is the two chars right after "/text_" inside entry i. Example: with
	 * avatarIndex 12 and i = 1, this is substring(18, 20). Text is reloaded only for tables
	 * already loaded on instance.
	 */
	public final void selectTextIndex(int i) {
		this.gameMode = i;
		if (i != -1) {
			if (this.langPathPrefix != null && this.langPathPrefix.length() > 0) {
				String string = this.langPathPrefix.substring(i * avatarIndex
								+ "/text_".length(),
						i * avatarIndex + "/text_".length() + 2);
				GameSprite.loadLocale(AppHolder.midlet,
						string);
				if (instance != null) {
					if (instance.text != null) {
						instance.text = this.loadLabels(1);
					}
					if (instance.labelTexts != null) {
						this.labelTexts = this.loadLabels(0);
						return;
					}
				}
			}
			else {
				GameSprite.loadDefaultLocale(AppHolder.midlet);
			}
		}
	}

	public final void initRecordBytes() {
		this.modeBytes = new byte[12];
		this.modeBytes[1] = 0;
		this.modeBytes[2] = 2;
		this.modeBytes[3] = 0;
		this.modeBytes[4] = 1;
		this.modeBytes[5] = 0;
		this.modeBytes[6] = 0;
		this.modeBytes[7] = 0;
		this.modeBytes[8] = 0;
		this.modeBytes[9] = 1;
		this.modeBytes[10] = 0;
		this.modeBytes[11] = 1;
	}

	/**
	 * Clamped at 0, so this cannot reach the -1 that means no active slot.
	 */
	public final void decrementStateIndex() {
		this.activeSlot = Math.max(this.activeSlot - 1,
				0);
	}

	public final void resetScreen() {
		this.itemList2 = null;
		int tcv = -1;
		this.currentView = 0;
		this.screen.setSelectedIndex(tcv);
		this.screen.slots[6] = null;
		this.screen.setSoftKey(null,
				-3);
		this.screen.setRightCommand(null,
				-3);
		this.screen.setTimeout(-1);
		this.screen.setDelay(-1);
		this.screen.refresh();
	}

	public final void resetState() {
		BowlingScreen.winStreak = 0;
		BowlingScreen.playerCount = 2;
		BowlingScreen.twoPlayer = true;
		this.courseIndex = 0;
		this.animations = null;
		this.bonusPoints2 = -1;
	}

	/**
	 * The stack starts at depth 0 with bonusPoints2 at -1, and this object becomes the shared
	 * instance.
	 */
	public GameScreen() {
		this(false);
		healthValues = new int[10];
		frameCounter = 0;
		bonusPoints2 = -1;
		int[] array = { 0, 0, 0 };
		this.chapter = -1;
		this.spriteBank = new GameSprite(false,
				false,
				false);
		this.achievementFlags = new boolean[10];
		this.delayValues = new int[7];
		this.achievements = new boolean[26];
		instance = this;
	}

	private char[] buildLabel(int key, int count) {
		StringBuffer sb = new StringBuffer();
		sb.append(this.lookupText(key, this.text, 1));
		sb.append(" ");
		sb.append(this.lookupText(197, this.text, 1));
		sb.append(" ");
		sb.append(count);
		return sb.toString().toCharArray();
	}

	/**
	 * While interrupted, releasing '5' (53) clears the mode and resumes playback through showNotify.
	 */
	public final void keyReleased(int key) {
		if (!this.isLandscape) {
			if (!interrupted) {
				this.recordKey(key,
						2);
			}
			else if (key == 53) {
				interrupted = false;
				this.showNotify();
			}
		}
	}

	/**
	 * Key presses are ignored in landscape and while interrupted is set.
	 */
	public final void keyPressed(int keyCode) {
		if (!this.isLandscape) {
			if (!interrupted) {
				// '#' starts a fresh typed code. While a code is open, digits are added only while
				// it is shorter than timer. '*' and '#' are always added. Any other key discards
				// the code.
				if (keyCode == 35) {
					this.messageBuffer = new StringBuffer();
				}
				if (this.messageBuffer != null) {
					if ((!(this.messageBuffer.length() < this.timer)
							|| keyCode < 48
							|| keyCode > 57)
							&& keyCode != 42
							&& keyCode != 35) {
						this.messageBuffer = null;
					}
					else {
						this.messageBuffer.append((char) keyCode);
						// A code matching an entry of commandNames selects that entry's index as
						// candidateIndex and closes the code.
						int index = this.commandNames.indexOf(this.messageBuffer.toString());
						if (index != -1) {
							this.messageBuffer = null;
							this.queuedEvent = index;
						}
					}
				}
				System.currentTimeMillis();
				this.recordKey(keyCode,
						1);
			}
		}
	}

	/**
	 * Only directional codes (-1..-4) and the digits 2, 4, 6 and 8 auto-repeat. Each repeat is
	 * handled as a fresh press.
	 */
	public final void keyRepeated(int keyCode) {
		if (keyCode == -3 || keyCode == -4 || keyCode == -1 || keyCode == -2 || keyCode == 52 || keyCode == 54 || keyCode == 56 || keyCode == 50) {
			this.keyPressed(keyCode);
		}
	}

	public final void openPauseMenu() {
		int top = peekStack();
		if (top == 8) {
			pushStack(7);
		}
		else if (top == 2 || top == 5 && (currentView == 4 || currentView == 3 || currentView == 1)) {
			resumeView = currentView;
			pushStack(16);
		}
	}

	/**
	 * Items 14..18 are aliased to 5, 2, 8, 4 and 6. This applies when the top state is neither 5
	 * nor 10, or when it is 5 and the view is not 22, 34 or 35. Otherwise the result is -1.
	 */
	public final int mapMenuKey(int i) {
		int top = peekStack();
		if (top == 5 && currentView != 22 && currentView != 35 && currentView != 34 || top != 5 && top != 10) {
			switch (i) {
			case 14:
				return 5;
			case 15:
				return 2;
			case 16:
				return 8;
			case 17:
				return 4;
			case 18:
				return 6;
			default:
				break;
			}
		}
		return -1;
	}

	/**
	 * trophyTier selects a table mapping subIndex to bonusPoints2. An index outside the tier's
	 * cases leaves bonusPoints2 unchanged.
	 */
	public final void selectCharacter(int subIndex) {
		switch (this.trophyTier) {
		case 0:
			switch (subIndex) {
			case 0:
				this.bonusPoints2 = 0;
				break;
			case 1:
				this.bonusPoints2 = 2;
				break;
			case 2:
				this.bonusPoints2 = 4;
				break;
			}
			break;
		case 1:
			switch (subIndex) {
			case 0:
				this.bonusPoints2 = 6;
				break;
			case 1:
				this.bonusPoints2 = 1;
				break;
			case 2:
				this.bonusPoints2 = 3;
				break;
			case 3:
				this.bonusPoints2 = 5;
				break;
			}
			break;
		case 2:
			switch (subIndex) {
			case 0:
				this.bonusPoints2 = 12;
				break;
			case 1:
				this.bonusPoints2 = 7;
				break;
			case 2:
				this.bonusPoints2 = 11;
				break;
			case 3:
				this.bonusPoints2 = 9;
				break;
			case 4:
				this.bonusPoints2 = 10;
				break;
			}
			break;
		}
	}

	// Appends to a ring buffer, growing it by 10 slots when full
	private void pushRing(int i) {
		if (this.eventCount == 0) {
			this.angles = new int[10];
			this.angleCount = 0;
			this.idleFrames = 0;
		}
		int length = this.angles.length;
		// When full, the ring is unrolled into a buffer 10 slots larger so the oldest entry lands
		// at index 0. Example: length 10, angleCount 3. Slots 3..9 are copied to 0..6, then slots
		// 0..2 go to 7..9. The new length is 20, and the next write goes to slot (0 + 10) % 20 =
		// 10.
		if (this.eventCount == length) {
			int[] is = new int[length + 10];
			int tailLength = length - this.angleCount;
			System.arraycopy(this.angles,
					this.angleCount,
					is,
					0,
					tailLength);
			System.arraycopy(this.angles,
					0,
					is,
					tailLength,
					this.angleCount);
			this.angles = is;
			this.angleCount = 0;
			length += 10;
		}
		// This uses the grown length, so a write never wraps into live entries.
		int slot = (this.angleCount + this.eventCount) % length;
		this.angles[slot] = i;
		this.eventCount++;
		this.idleFrames++;
	}

	/**
	 * winStreak survives only when inputMode is set. The stack top is replaced with 11 when hints
	 * are enabled, otherwise 9.
	 */
	private void returnToMain(int i) {
		if (!this.inputMode) {
			BowlingScreen.winStreak = 0;
		}
		BowlingScreen.playerCount = 2;
		this.courseIndex = 0;
		this.animations = null;
		this.bonusPoints2 = -1;
		this.trophyTier = 0;
		int s = !hintsEnabled ? 9 : 11;
		this.replaceStack(s);
	}

	/**
	 * Every branch ends on state 11 or 9, depending on hintsEnabled. The community branch also
	 * captures the typed input into labelChars first.
	 */
	protected final void startMatch(boolean bool) {
		if (!bool) {
			if (!instance.closing) {
				this.resetState();
				if (this.isCommunityMode() && !this.needsRedraw) {
					this.labelChars = this.getInputBuffer();
					int direct = hintsEnabled ? 11 : 9;
					this.replaceStack(direct);
				}
				else {
					int next = !hintsEnabled ? 9 : 11;
					this.replaceStack(next);
				}
			}
			else {
				this.returnToMain(2);
				BowlingScreen.twoPlayer = true;
			}
		}
		else if (!instance.closing) {
			BowlingScreen.playerCount = 2;
			int next = !hintsEnabled ? 9 : 11;
			this.replaceStack(next);
			BowlingScreen.twoPlayer = true;
		}
		else {
			this.returnToMain(2);
			BowlingScreen.twoPlayer = true;
		}
	}

	/**
	 * Disabling only clears the flag and queues nothing. Each enable appends again, so enabling
	 * the same item twice queues it twice.
	 */
	public final void setFlag(int i, boolean bool) {
		this.achievements[i] = bool;
		if (bool) {
			// replayQueue and pendingMessages both take pairs: the item id, then a text or null.
			// Readers depend on that pairing. snapshotQueue gets one or two texts per item.
			// Outside a match (#1298 on a menu) there are no queues: the flag alone is set.
			if (BowlingScreen.replayQueue == null) return;
			switch (i) {
			case 0:
				BowlingScreen.replayQueue.addElement(new Integer(0));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(88,
						instance.labelTexts,
						0));
				break;
			case 1:
				BowlingScreen.replayQueue.addElement(new Integer(1));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(89,
						instance.labelTexts,
						0));
				break;
			case 2:
				BowlingScreen.replayQueue.addElement(new Integer(2));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(90,
						instance.labelTexts,
						0));
				break;
			case 3:
				BowlingScreen.pendingMessages.addElement(new Integer(3));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(154,
						instance.labelTexts,
						0));
				break;
			case 4:
				BowlingScreen.pendingMessages.addElement(new Integer(4));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(155,
						instance.labelTexts,
						0));
				break;
			case 5:
				BowlingScreen.pendingMessages.addElement(new Integer(5));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(156,
						instance.labelTexts,
						0));
				break;
			case 6:
				BowlingScreen.replayQueue.addElement(new Integer(6));
				BowlingScreen.replayQueue.addElement(instance.lookupText(75,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(94,
						instance.labelTexts,
						0));
				break;
			case 7:
				BowlingScreen.replayQueue.addElement(new Integer(7));
				BowlingScreen.replayQueue.addElement(instance.lookupText(76,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(95,
						instance.labelTexts,
						0));
				break;
			case 8:
				BowlingScreen.replayQueue.addElement(new Integer(8));
				BowlingScreen.replayQueue.addElement(instance.lookupText(77,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(96,
						instance.labelTexts,
						0));
				break;
			case 9:
				BowlingScreen.replayQueue.addElement(new Integer(9));
				BowlingScreen.replayQueue.addElement(instance.lookupText(78,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(97,
						instance.labelTexts,
						0));
				break;
			case 10:
				BowlingScreen.pendingMessages.addElement(new Integer(10));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(157,
						instance.labelTexts,
						0));
				break;
			case 11:
				BowlingScreen.pendingMessages.addElement(new Integer(11));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(158,
						instance.labelTexts,
						0));
				break;
			case 12:
				BowlingScreen.replayQueue.addElement(new Integer(12));
				BowlingScreen.replayQueue.addElement(instance.lookupText(81,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(100,
						instance.labelTexts,
						0));
				break;
			case 13:
				BowlingScreen.pendingMessages.addElement(new Integer(13));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(161,
						instance.labelTexts,
						0));
				break;
			case 14:
				BowlingScreen.replayQueue.addElement(new Integer(14));
				BowlingScreen.replayQueue.addElement(instance.lookupText(83,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(102,
						instance.labelTexts,
						0));
				break;
			case 15:
				BowlingScreen.replayQueue.addElement(new Integer(15));
				BowlingScreen.replayQueue.addElement(instance.lookupText(84,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(103,
						instance.labelTexts,
						0));
				break;
			case 16:
				BowlingScreen.replayQueue.addElement(new Integer(16));
				BowlingScreen.replayQueue.addElement(instance.lookupText(85,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(104,
						instance.labelTexts,
						0));
				break;
			case 17:
				BowlingScreen.pendingMessages.addElement(new Integer(17));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(159,
						instance.labelTexts,
						0));
				break;
			case 18:
				BowlingScreen.pendingMessages.addElement(new Integer(18));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(160,
						instance.labelTexts,
						0));
				break;
			case 19:
				BowlingScreen.replayQueue.addElement(new Integer(19));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(116,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(117,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(108,
						instance.labelTexts,
						0));
				break;
			case 20:
				BowlingScreen.replayQueue.addElement(new Integer(20));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(118,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(109,
						instance.labelTexts,
						0));
				break;
			case 21:
				BowlingScreen.replayQueue.addElement(new Integer(21));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(119,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(110,
						instance.labelTexts,
						0));
				break;
			case 22:
				BowlingScreen.replayQueue.addElement(new Integer(22));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(120,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(111,
						instance.labelTexts,
						0));
				break;
			case 23:
				BowlingScreen.replayQueue.addElement(new Integer(23));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(121,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(122,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(112,
						instance.labelTexts,
						0));
				break;
			case 24:
				BowlingScreen.replayQueue.addElement(new Integer(24));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(123,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(113,
						instance.labelTexts,
						0));
				break;
			case 25:
				BowlingScreen.replayQueue.addElement(new Integer(25));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(124,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(114,
						instance.labelTexts,
						0));
				break;
			}
		}
	}

	// Maps a key code to its slot in keyStates and records the action there
	private void recordKey(int key, int action) {
		int index;
		if (key >= 48 && key <= 57) {
			index = key - 48;
		}
		else {
			switch (key) {
			case -11:
				index = 20;
				break;
			case -8:
				index = 19;
				break;
			case -7:
				index = 22;
				break;
			case -6:
				index = 21;
				break;
			case -5:
				index = 14;
				break;
			case -4:
				index = 18;
				break;
			case -3:
				index = 17;
				break;
			case -2:
				index = 16;
				break;
			case -1:
				index = 15;
				break;
			case 35:
				index = 11;
				break;
			case 42:
				index = 10;
				break;
			default:
				index = -1;
				break;
			}
		}
		// keyStates is guarded by dataLock because key callbacks arrive on a different thread from
		// the one that reads the states.
		synchronized (this.dataLock) {
			if (index != -1) {
				// A press (action 1) overwrites the slot. Any other action is OR-ed in, so a press
				// followed by a release (2) leaves 3 until the reader clears it.
				this.colorValues[index] = action == 1 ? action
						: this.colorValues[index] | action;
			}
		}
	}

	public final void setPinVisible(int i, boolean flag) {
		this.achievementFlags[i] = flag;
	}

	public final void setStat(int i, int value) {
		this.delayValues[i] = value;
	}

	protected final void setCursor(int cursorRow, int cursor2) {
		this.cursorRow = cursorRow;
		this.cursor2 = cursor2;
		this.setState(31);
	}

	public final void onHideMenu(int i, int panel) {
		this.setState(40);
	}

	public final void onShowMoreGames(int i) {
		this.setState(42);
	}

	public final void onShowMainMenuBackground(int i) {
		this.setState(61);
	}

	public final void onShowCommunity(int i) {
		this.setState(41);
	}

	public final void onShowPublishers(int i) {
		this.setState(47);
	}

	public final void setInputMode(boolean inputMode) {
		this.inputMode = inputMode;
	}

	public final void setCharacter(int subStateIndex) {
		this.bonusPoints2 = subStateIndex;
	}

	public final void setViewIndex(int focusIndex) {
		this.courseIndex = focusIndex;
	}

	public final void setDataBytes(byte[] dataBytes) {
		this.dataBytes = dataBytes;
	}

	public final void setRecord(GameSprite[] animations) {
		this.animations = animations;
	}

	public final void onShowScores(int row, int col, String text) {
		this.energy = -1;
	}

	public final void setClosing() {
		this.closing = true;
	}

	/**
	 * Sets interrupted while hidden, so showNotify skips notifyState until the flag is cleared.
	 */
	public final void hideNotify() {
		interrupted = true;
		this.stopPlayer();
	}

	public final void refreshLabel() {
		this.setState(this.currentView);
	}

	public final void onScoreAvailable(int actionId, GameSprite leaderboard, String mediaId, int count) {
		this.activeMenu = leaderboard;
		this.setState(this.cursorRow);
	}

	public final void onChampionsEndSms(int i, String string, String hintText) {
		// dialogBuffer refers to the same array as label. Later changes to label replace label's
		// array and do not touch dialogBuffer.
		this.dialogBuffer = this.label;
		String input = new String(this.getInputBuffer());
		this.setShortTitle(input);
		this.saveGame(-1);
		this.hint = hintText.toCharArray();
		int s = 38;
		this.setState(s);
		this.needsRedraw = false;
	}

	protected final void showNotFound() {
		int messageId = !isCommunityMode() ? 310
				: 309;
		String string = new String(this.lookupText(messageId,
				this.text,
				1));
		this.setShortTitle(string);
	}

	/**
	 * cursorIndex is set to 1 just before the switch, so only case 1 runs.
	 */
	protected final void showMenu() {
		this.cursorIndex = 1;
		switch (this.cursorIndex) {
		case 1:
			this.setMenuState(dialogPending ? this.cmdAccept
					: null);
			this.configObject = this.menuCommand;
			break;
		}
	}

	/**
	 * Tiles titleImage across a 240-pixel-wide strip, centred so the leftover is split evenly.
	 * Example: width 100 gives 240 % 100 = 40, then 40 >> 1 = 20, so x starts at -80. Tiles are
	 * drawn at -80, 20, 120 and 220. Anchor 20 is TOP|LEFT. The return value is the height the
	 * header took: the image height, or one font line when there is no image.
	 */
	public final int paintBackground(Graphics g) {
		if (this.titleImage != null) {
			Image background = this.titleImage;
			int width = background.getWidth();
			int x = -(width - (240 % width >> 1));
			while (x < 240) {
				g.drawImage(background,
						x,
						0,
						20);
				x += width;
			}
			return background.getHeight();
		}
		return this.headingFont.lineHeight();
	}

	/**
	 * Never returns null. An empty buffer is created on first use.
	 */
	public final char[] getInputBuffer() {
		if (this.dialogBuffer == null) {
			this.dialogBuffer = "".toCharArray();
		}
		return this.dialogBuffer;
	}

    private final void toggleFocus() {
        if (!isCommunityMode()) {
            return;
        }
        if (getOperatorCommunity().equals("CNG") || getOperatorCommunity().equals("SPR") || getOperatorCommunity().equals("NXT")) {
            if (currentView == 34) {
                setState(35);
                return;
            }
            if (currentView == 35) {
                setState(34);
            }
        }
    }

    public final synchronized void stopPlayer() {
        try {
            music.stop();
        } catch (Exception _ex) {
        }

        if ((running) && (frameCount != 2)) {
            frameCount = 1;
        }
    }

    public final synchronized void notifyState() {
        if (frameCount != 1) {
            if (frameCount != 3) {
                frameCount = 0;
                ((Object) this).notifyAll();
            }
        } else {
            frameCount = 3;
        }
    }

    public final synchronized void startThread() {
        if ((gameThread == null) && (running)) {
            frameCount = 0;
            gameThread = new Thread(this);
            gameThread.start();
        } else {
            notifyState();
        }
    }

    // Fixed-point (20.12) square root by Newton iteration
    public static int fixedSqrt(int a) {
        int b = (a + 4096) >> 1;
        for (int i = 0; i < 8; i++) {
            b = (b + fixedDiv(a, b)) >> 1;
        }
        return b;
    }

    // Rounds a fixed-point value to the nearest whole unit
    public static int roundToUnit(int a) {
        if (a <= 0) {
            a = -a;
            if ((a & 0x800) != 0) {
                a = (a + 4096) >> 12 << 12;
            } else {
                a = a >> 12 << 12;
            }
            return -a;
        }
        if ((a & 0x800) != 0) {
            return (a + 4096) >> 12 << 12;
        }
        return a >> 12 << 12;
    }

    // Fixed-point sine, angle in radians (25735 = 2 pi)
    public static int fixedSin(int a) {
        int angle = fixedMod(a, 25735);
        int sign = 1;
        if (angle > 6433 && angle <= 12867) {
            angle = 12867 - angle;
        } else if (angle > 12867 && angle <= 19300) {
            angle -= 12867;
            sign = -1;
        } else if (angle > 19300) {
            angle = 25734 - angle;
            sign = -1;
        }
        // This is an odd polynomial x(1 - 680/4096 x^2 + 31/4096 x^4), close to the Taylor series
        // x - x^3/6 + x^5/120.
        int square = fixedMul(angle, angle);
        return sign * fixedMul(fixedMul(fixedMul(31, square) - 680, square) + 4096, angle);
    }

    // Fixed-point cosine, angle in radians (25735 = 2 pi)
    public static int fixedCos(int a) {
        int sign = 1;
        int angle = fixedMod(a, 25735);
        if (angle > 6433 && angle <= 12867) {
            angle = 12867 - angle;
            sign = -1;
        } else if (angle > 6433 && angle <= 19300) {
            sign = -1;
            angle -= 12867;
        } else if (angle > 19300) {
            angle = 25734 - angle;
        }
        // This is the even polynomial 1 - 2034/4096 x^2 + 145/4096 x^4, close to 1 - x^2/2 +
        // x^4/24.
        int square = fixedMul(angle, angle);
        return (fixedMul(fixedMul(145, square) - 2034, square) + 4096) * sign;
    }

    // Fixed-point base-2 logarithm
    public static int fixedLog(int a) {
        // The value is normalised into [1.0, 2.0), and b counts whole powers of two. For a = 16384
        // (4.0) there are two right shifts, so the result is 8192 (2.0).
        int b = 0;
        while (a < 4096) {
            a <<= 1;
            b -= 4096;
        }
        for (; a >= 8192; a >>= 1) {
            b += 4096;
        }
        // Each fraction bit is found by repeated squaring. Whenever the square reaches 2.0 it is
        // halved and the current bit, starting at 0.5, is added.
        int c = 2048;
        int e = fixedMul(a, a);
        int d = 0;
        while (c > 1) {
            if (e >= 8192) {
                e >>= 1;
                d += c;
            }
            c >>= 1;
            e = fixedMul(e, e);
        }
        return b + d;
    }

    public final char[] getItem(int a) {
        int b = 0;
        int c = 0;
        for (int d = 0; d < itemList.length(); d++) {
            if (itemList.charAt(d) == ',' || d == itemList.length() - 1) {
                if (c == a) {
                    return itemList.substring(b, d).toCharArray();
                }
                c++;
                b = d + 1;
            }
        }
        return null;
    }

    /**
     * animValues holds eight shorts per slot. Index 0 is the current value, 1 the step, 4 the
     * limit and 5 the previous value. The value advances by the step but is clamped to limit - 1,
     * and it holds still once within one step of the limit.
     */
    public final void stepAnimation() {
        int i = activeSlot << 3;
        short a = animValues[i];
        int b = Math.min(a + animValues[i + 1], animValues[i + 4] - 1);
        animValues[i + 5] = (short) a;
        animValues[i] = (short) ((a < animValues[i + 4] - animValues[i + 1]) ? b : a);
    }

    public final char[] lookupText(int a, char[][] b, int i) {
        char[] c = null;
        if ((i << 1) < counters.length) {
            a -= counters[i << 1];
            if ((a >= 0) && (a < b.length)) {
                c = b[a];
                if (c != null && c.length == 0) {
                    c = null;
                }

            }
        }
        if (c == null) {
            c = "!MTF!".toCharArray();
        }
        return c;
    }

    public static void drawWrappedText(Graphics g, GameSprite buffer, char[] content, int x, int y, int width, boolean centered) {
        if (instance != null) {
            char[][] c = wrapText(buffer, content, width, null);
            drawLines(g, buffer, c, x, y, width, 0, c.length, centered);
        } else {
            System.out.println("null canvas can't render wrapped text");
        }
    }

    public final void drawSoftKeyLabels(Graphics g, char[] cs1, char[] cs2) {
        int a = 320 - backSprite.lineHeight();
        g.setColor(16777215);
        if (cs1 != null) {
            backSprite.drawChars(g, cs1, 0, cs1.length, 1, a, 20);
        }
        if (cs2 != null) {
            backSprite.drawChars(g, cs2, 0, cs2.length, 240 - backSprite.charsWidth(cs2, 0, cs2.length) - 1, a, 20);
        }
    }

    public final void addPendingText(int a, int b, char[] c, char[][] d, int i) {
        d = layoutText(c, d);
        if (itemList2 == null) {
            itemList2 = new Vector(2);
        }
        itemList2.addElement(d);
        itemList2.addElement(new int[]{b, i});
    }

    public final void consumeActiveFlags() {
        synchronized (dataLock) {
            for (int i = 0; i < 23; i++) {
                if ((colorValues[i] & 4) != 0 || (colorValues[i] & 1) != 0) {
                    colorValues[i] |= 2;
                }
            }
        }
    }

    // Bit 0x8000000 selects the active flags and marks a hit as consumed
    public final boolean resolveFlag(int flag) {
        boolean consume = (flag & 0x8000000) != 0;
        int index = flag & 0xf7ffffff;
        int[] flags;
        if (!consume) {
            flags = baseFlags;
        } else {
            flags = colorValues;
        }
        // With the bit set, this first checks the same index in latchedFlags. A latched hit
        // returns true at once and marks nothing.
        if (consume && resolveFlag(index)) {
            return true;
        }
        boolean active = (flags[index] & 1) != 0 && (flags[index] & 4) == 0;
        if (!active) {
            index = mapMenuKey(index);
            if (index != -1) {
                active = resolveFlag(index | flag & 0x8000000);
            }
        }
        // index may now be the linked flag, so the consumed mark lands on the flag that was
        // actually matched.
        if (consume && active) {
            colorValues[index] |= 2;
        }
        return active;
    }

    // Parses a decimal string such as "-1.25" into a 20.12 fixed-point value, 0 on bad input
    public static int parseFixed(String text) {
        boolean fraction = false;
        int divisor = 1;
        long whole = 0L;
        long fractional = 0L;
        boolean negative = false;
        for (int pos = 0; pos < text.length(); pos++) {
            switch (text.charAt(pos)) {
                case ',':
                case '.':
                    if (!fraction) {
                        fraction = true;
                        break;
                    }
                    return 0;
                case '-':
                    if (pos == 0) {
                        negative = true;
                        break;
                    }
                    return 0;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (!fraction) {
                        whole = whole * 10 + (text.charAt(pos) - '0');
                        break;
                    }
                    divisor *= 10;
                    fractional = fractional * 10 + (text.charAt(pos) - '0');
                    break;
                default:
                    return 0;
            }
        }
        // The fraction is scaled by 4096 before dividing, so 0.25 becomes 1024.
        int value = (int) (whole << 12 | (fractional << 12) / divisor);
        if (negative) {
            return -value;
        }
        return value;
    }

    protected static int drawLines(Graphics g, GameSprite font, char[][] lines, int x, int y, int width, int first, int maxLines, boolean centered) {
        int length = lines.length;
        for (int drawn = 0; first < length && drawn < maxLines; drawn++, first++) {
            int lineX;
            if (centered) {
                lineX = x + ((width - font.charsWidth(lines[first], 0, lines[first].length)) >> 1);
            } else {
                lineX = x;
            }
            font.drawChars(g, lines[first], 0, lines[first].length, lineX, y, 20);
            y += font.lineHeight() + 3;
        }
        return y;
    }

    private void handleSoftKey(int state) {
        if (state == 21) {
            Object command = dataObject;
            if (command != null) {
                int target = screen.indexOf(command);
                if (target != -2) {
                    if (target == -1) {
                        handleScreenAction(screen, currentView, command);
                        return;
                    }
                    setState(target);
                    return;
                }
                closeScreen();
            }
        } else if (state == 22) {
            Object command = configObject;
            if (command != null) {
                int target = screen.indexOf(command);
                if (target != -2) {
                    if (target == -1) {
                        handleScreenAction(screen, currentView, command);
                        return;
                    }
                    setState(target);
                    return;
                }
                closeScreen();
            }
        }
    }

    // Only one request runs at a time; a second one waits until the first completes
    public final void submitScore(int request) {
        if (energy != -1) {
            this.queuedRequest = request;
            menu.submit(energy, "", null, listener);
            return;
        }
        energy = request;
        menu.submit(request, "", null, listener);
    }

    /**
     * The queued request is started before any result is shown, so only the last request in a
     * chain reaches state 62.
     */
    public final void onChampions(int request, int status, String message) {
        if (queuedRequest != -1) {
            energy = queuedRequest;
            queuedRequest = -1;
            menu.submit(energy, "", null, listener);
            return;
        }
        energy = -1;
        hint = null;
        if (message != null) {
            hint = message.toCharArray();
        } else {
            hint = null;
        }
        setState(62);
    }

    /**
     * Longer names become 7 characters plus "...", for 10 in all. onNameReceived below keeps 8
     * characters instead.
     */
    public final void setShortTitle(String playerName) {
        if (playerName.length() > 8) {
            playerName = new StringBuffer().append(playerName.substring(0, 7)).append("...").toString();
        }
        this.playerName = playerName;
    }

    public final void onChampionsData(int request, String name) {
        if (name.length() > 8) {
            dialogBuffer = new StringBuffer().append(name.substring(0, 8)).append("...").toString().toCharArray();
        } else {
            dialogBuffer = name.toCharArray();
        }
        saveGame(-1);
        setState(32);
    }

    /**
     * An action of -3 means no command on that side, stored as action -2. The item slots 1 to 3
     * are filled later, by takeDialog.
     */
    public final void buildScreen(int id, int style, char[] title, int leftAction, int rightAction, Object leftCommand, Object rightCommand) {
        currentDialog = new GameSprite(false, false, false, false, false, false, false, false);
        currentDialog.setStyle(style);
        char[][] titleLines;
        if (title != null) {
            titleLines = layoutText(title, null);
        } else {
            titleLines = null;
        }
        currentDialog.slots[6] = titleLines;
        if (leftAction == -3) {
            currentDialog.setSoftKey(null, -2);
        } else {
            currentDialog.setSoftKey(leftCommand, leftAction);
        }
        if (rightAction == -3) {
            currentDialog.setRightCommand(null, -2);
        } else {
            currentDialog.setRightCommand(rightCommand, rightAction);
        }
        currentDialog.setSelectedIndex(-1);
        currentDialog.setScroll(-1);
        currentDialog.refresh();
        currentDialog.slots[7] = null;
    }

    /**
     * Returns the y where content may begin. Soft-key labels are shown only when the fade level
     * equals -4096, and the left one also needs aimBlocked. The cast assumes that dataObject and
     * configObject hold char[] when set.
     */
    public final int drawFrame(Graphics graphics) {
        int headerBottom = paintBackground(graphics);
        int bodyTop = 3 + (headerBottom + 3);
        int footerHeight = backSprite.lineHeight() + 4;
        graphics.setColor(5880818);
        graphics.fillRect(0, headerBottom, 240, 320);
        graphics.setColor(5544899);
        graphics.fillRect(0, bodyTop, 240, 320 - bodyTop - footerHeight);
        graphics.setColor(4158610);
        graphics.fillRect(3, bodyTop + 3, 234, 320 - bodyTop - footerHeight - 6);
        graphics.fillRect(0, 320 - (footerHeight - 4), 240, footerHeight);
        Object leftLabel;
        if (instance.getProgress() == -4096 && aimBlocked) {
            leftLabel = dataObject;
        } else {
            leftLabel = null;
        }
        Object rightLabel;
        if (instance.getProgress() == -4096) {
            rightLabel = configObject;
        } else {
            rightLabel = null;
        }
        drawSoftKeyLabels(graphics, (char[]) leftLabel, (char[]) rightLabel);
        return bodyTop;
    }

    public final void stopTrack(int sound) {
        synchronized (extraObject) {
            if (sound >= 0 && sound == currentSound && music != null) {
                try {
                    music.stop();
                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * The old Player is always closed and rebuilt rather than reused, so each call decodes
     * soundData again. Failures are swallowed, which leaves currentSound unchanged.
     */
    public final void playTrack(int sound, int priority) {
        synchronized (extraObject) {
            // a playing sound is only interrupted by one of equal or higher priority
            if (music != null && music.getState() == Player.STARTED && priority < soundPriority) {
                return;
            }
            if (active && sound >= 0) {
                try {
                    if (music != null) {
                        music.deallocate();
                        music.close();
                        music = null;
                    }
                    if (music == null) {
                        // itemNames holds the content type for the sound at the same index.
                        music = Manager.createPlayer(new ByteArrayInputStream(soundData[sound]), itemNames[sound]);
                        music.realize();
                        ((VolumeControl) music.getControl("VolumeControl")).setLevel(40);
                    }
                    music.start();
                    currentSound = sound;
                    soundPriority = priority;
                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Materialises the pairs queued by addPendingText into dialog slots 1 to 3. Ownership of the
     * dialog then moves to screen, and currentDialog is cleared.
     */
    public final GameSprite finishScreen() {
        if (itemList2 != null) {
            GameSprite dialog = this.currentDialog;
            int entries = itemList2.size() / 2;
            char[][][] texts = new char[entries][0][0];
            dialog.slots[1] = texts;
            int[] values = new int[entries];
            dialog.slots[2] = values;
            int[] extras = new int[entries];
            for (int k = 0; k < entries; k++) {
                extras[k] = -1;
            }
            dialog.slots[3] = extras;
            for (int k = 0; k < itemList2.size(); k += 2) {
                int[] info = (int[]) itemList2.elementAt(k + 1);
                this.currentDialog.setItem(k / 2, (char[][]) itemList2.elementAt(k), info[0]);
                ((int[]) this.currentDialog.slots[3])[k / 2] = info[1];
            }
            itemList2 = null;
        }
        screen = this.currentDialog;
        this.currentDialog = null;
        return screen;
    }

    // Reads the block index table into counters and returns the lines of the requested block
    public final char[][] loadTextBlock(String name, int block) {
        char[][] lines = null;
        try {
            DataInputStream stream = openResource(name);
            try {
                counters = new int[stream.readShort() << 1];
                for (int k = 0; k < counters.length; k++) {
                    counters[k] = stream.readInt();
                }
                int filled = 0;
                int first = counters[block << 1];
                int end = counters[(block << 1) + 1];
                char[][] blockLines = new char[end - first][];
                int index = 0;
                while (true) {
                    lines = blockLines;
                    String line = stream.readUTF();
                    if (line == null) {
                        break;
                    }
                    if (index >= first && index < end) {
                        blockLines[filled] = line.toCharArray();
                        filled++;
                    }
                    index++;
                }
            } finally {
                stream.close();
            }
        } catch (Exception _ex) {
        }
        return lines;
    }

    /**
     * Reads the resource in 1 KB chunks and then joins them. A full chunk is stored as soon as it
     * fills, so the final partial chunk holds filled bytes. Returns null on any failure.
     */
    public static byte[] readResource(String name) {
        byte[] data = null;
        try {
            InputStream stream = openResource(name);
            try {
                int read = 0;
                Vector chunks = new Vector();
                byte[] chunk = new byte[1024];
                int filled = 0;
                do {
                    filled += read;
                    if (filled == 1024) {
                        chunks.addElement(chunk);
                        chunk = new byte[1024];
                        filled = 0;
                    }
                    read = stream.read(chunk, filled, 1024 - filled);
                } while (read > 0);
                int size = chunks.size();
                byte[] result = new byte[(size << 10) + filled];
                for (int k = 0; k < size; k++) {
                    System.arraycopy((byte[]) chunks.elementAt(k), 0, result, k << 10, 1024);
                }
                if (filled > 0) {
                    System.arraycopy(chunk, 0, result, size << 10, filled);
                }
                data = result;
            } finally {
                stream.close();
            }
        } catch (Exception _ex) {
        }
        return data;
    }

    // Replaces $0..$9 with the given arguments, then breaks the text into lines no wider than width.
    // '\n' forces a break, '\u00ad' marks a soft hyphen and '\u0082' a break opportunity.
    public static char[][] wrapText(GameSprite font, char[] text, int width, char[][] args) {
        if (args != null && args.length > 0) {
            int segmentStart = 0;
            boolean escaped = false;
            int length = text.length;
            StringBuffer buffer = new StringBuffer();
            for (int pos = 0; pos < length; pos++) {
                char c = text[pos];
                // "$" followed by a digit below args.length is replaced by that argument. Any
                // other "$" sequence is kept literally.
                if (c != '$') {
                    if (escaped && c >= '0' && c <= '9' && c - '0' < args.length) {
                        int copyLength = pos - 1 - segmentStart;
                        if (text.length != 0) {
                            buffer.append(text, segmentStart, copyLength);
                        }
                        char[] arg = args[c - '0'];
                        if (arg.length != 0) {
                            buffer.append(arg, 0, arg.length);
                        }
                        segmentStart = pos + 1;
                    }
                    escaped = false;
                } else {
                    escaped = true;
                }
            }
            int rest = length - segmentStart;
            if (text.length != 0) {
                buffer.append(text, segmentStart, rest);
            }
            text = new char[buffer.length()];
            if (buffer.length() != 0) {
                buffer.getChars(0, buffer.length(), text, 0);
            }
        }
        int length = text.length;
        Vector lines = new Vector(10);
        if (text.length != 0) {
            int breakLength = 0;
            StringBuffer buffer = new StringBuffer();
            int lineStart = 0;
            int lastSpace = 0;
            for (int pos = 0; pos < length; pos++) {
                char c = text[pos];
                boolean endLine = false;
                // Break markers and newlines are not copied into the line. Each space is copied,
                // but it is removed again when a word ends.
                if (c != '\n' && c != '\u0082' && c != '\u0082' && c != '\u00ad') {
                    buffer.append(c);
                }
                if (c == ' ' || pos == length - 1 || c == '\n') {
                    int wordLength = buffer.length();
                    if (c == ' ') {
                        wordLength--;
                    }
                    char[] word = new char[wordLength];
                    if (wordLength != 0) {
                        buffer.getChars(0, wordLength, word, 0);
                    }
                    // If the word does not fit and there was no earlier space, the line is broken
                    // inside the word. It first looks for a soft hyphen or break marker, and
                    // otherwise cuts by width. If there was an earlier space, it rewinds to that
                    // space.
                    if (font.charsWidth(word, 0, wordLength) > width) {
                        if (lastSpace == 0) {
                            boolean broken = false;
                            int tail = 0;
                            for (int back = 0; back < pos - lineStart - lastSpace; back++) {
                                if (text[pos - back] != '\u0082' && text[pos - back] != '\u0082' && text[pos - back] != '\u00ad') {
                                    tail++;
                                } else if (text[pos - back] == '\u00ad') {
                                    char[] hyphen = {'-'};
                                    if (width - font.charsWidth(hyphen, 0, hyphen.length) >= font.charsWidth(word, 0, buffer.length() - tail)) {
                                        buffer.delete(buffer.length() - tail, buffer.length());
                                        buffer.append('-');
                                        pos -= back;
                                        broken = true;
                                        break;
                                    }
                                } else if (font.charsWidth(word, 0, buffer.length() - tail) <= width) {
                                    broken = true;
                                    pos -= back;
                                    buffer.delete(buffer.length() - tail, buffer.length());
                                    break;
                                }
                            }
                            if (!broken) {
                                for (int cut = lastSpace; cut < buffer.length() - breakLength - 1; cut++) {
                                    if (font.charsWidth(word, 0, cut) > width) {
                                        buffer.delete(cut - 1, pos - lineStart + 1);
                                        pos = lineStart + (cut - 1) - 1;
                                    }
                                }
                            }
                        } else {
                            buffer.delete(breakLength, buffer.length());
                            pos = lastSpace;
                        }
                        endLine = true;
                    } else if (pos != length - 1 && c != '\n') {
                        // Remembers the line length before this space, so an overflow can cut back
                        // to it.
                        breakLength = buffer.length() - 1;
                        lastSpace = pos;
                    } else {
                        endLine = true;
                    }
                }
                if (endLine) {
                    int lineLength = buffer.length();
                    char[] line = new char[lineLength];
                    if (lineLength != 0) {
                        buffer.getChars(0, lineLength, line, 0);
                    }
                    buffer = new StringBuffer();
                    lastSpace = 0;
                    lineStart = pos + 1;
                    lines.addElement(line);
                    breakLength = 0;
                }
            }
        } else {
            lines.addElement(text);
        }
        char[][] result = new char[lines.size()][];
        for (int k = 0; k < lines.size(); k++) {
            result[k] = (char[]) lines.elementAt(k);
        }
        return result;
    }

    /**
     * Serialises the whole persistent state into record store "b" as one record. The write order
     * here is the record layout, so a loader must read fields in exactly this sequence and type.
     * Returns true without writing when community mode holds a save lock, and false when saving is
     * disabled or any write or store step throws.
     */
    public final boolean saveGame(int currentStatus) {
        if(isCommunityMode() && saveLocked)
            return true;
        boolean flag = false;
        if(-1 <= 4 && loaded) {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            try {
                dataoutputstream.writeBoolean(active);
                dataoutputstream.writeInt(gameMode);
                if(playerName == null)
                    showNotFound();
                // writeUTF throws on null, which the outer catch turns into a false result, so
                // playerName must be non-null by this point.
                dataoutputstream.writeUTF(playerName);
                if(modeBytes == null)
                    initRecordBytes();
                byte[] recordData = modeBytes;
                // the first byte is not stored
                for(int i1 = 0; i1 < 12; i1++) {
                    // Index 0 is skipped, so 11 of the 12 bytes are written; a reader must supply
                    // index 0 itself.
                    if(i1 != 0) {
                        dataoutputstream.writeByte(recordData[i1]);
                    }
                }

                dataoutputstream.writeBoolean(hintsEnabled);
                dataoutputstream.writeBoolean(fullscreen);
                // Missing arrays are created at their default sizes before writing, so the record
                // always has 7 ints of statistics, and the 26 unlock flags and 10 reward flags are
                // written when the arrays are newly made here.
                if(delayValues == null)
                    delayValues = new int[7];
                int ai[] = delayValues;
                for(int k1 = 0; k1 < 7; k1++)
                    dataoutputstream.writeInt(ai[k1]);

                if(achievements == null)
                    achievements = new boolean[26];
                boolean aflag[] = achievements;
                // The loop uses the array's real length, so an unlockFlags array of another size
                // changes the record length and shifts every later field.
                for(int i2 = 0; i2 < aflag.length; i2++)
                    dataoutputstream.writeBoolean(aflag[i2]);

                dataoutputstream.writeBoolean(canContinue);
                // profileName and the display name must be non-null char data here; a null makes
                // the save return false.
                dataoutputstream.writeUTF(new String(labelChars));
                dataoutputstream.writeUTF(new String(getInputBuffer()));
                dataoutputstream.writeInt(energy);
                dataoutputstream.writeInt(BowlingScreen.winStreak);
                dataoutputstream.writeInt(courseIndex);
                // With no profiles, two default sprites are created and saved. Each profile writes
                // two ints and then the full statValues and statHistory arrays, so the layout
                // depends on those array lengths.
                if(animations == null) {
                    animations = new GameSprite[2];
                    for(int j2 = 0; j2 < animations.length; j2++)
                        animations[j2] = new GameSprite(false, false);

                }
                for(int k2 = 0; k2 < animations.length; k2++) {
                    GameSprite profile = animations[k2];
                    dataoutputstream.writeInt(profile.frame);
                    dataoutputstream.writeInt(profile.rollIndex);
                    for(int i3 = 0; i3 < profile.rolls.length; i3++)
                        dataoutputstream.writeInt(profile.rolls[i3]);

                    for(int l3 = 0; l3 < profile.frameScores.length; l3++)
                        dataoutputstream.writeInt(profile.frameScores[l3]);

                }

                if(achievementFlags == null)
                    achievementFlags = new boolean[10];
                for(int j3 = 0; j3 < achievementFlags.length; j3++)
                    dataoutputstream.writeBoolean(achievementFlags[j3]);

                dataoutputstream.writeInt(bonusPoints2);
                dataoutputstream.writeBoolean(inputMode);
                dataoutputstream.writeInt(trophyTier);
                dataoutputstream.flush();
                byte abyte1[] = bytearrayoutputstream.toByteArray();
                // flag1 records only whether the record store step succeeded; serialisation
                // failures are caught by the outer handler instead.
                boolean flag1 = true;
                try {
                    try {
                        // The store is deleted before reopening, so the record is almost always
                        // added fresh; setRecord(1, ...) only runs if the delete failed and an
                        // earlier record is still there.
                        RecordStore.deleteRecordStore("b");
                    }
                    catch(Exception exception3) { }
                    RecordStore recordstore = RecordStore.openRecordStore("b", true);
                    try {
                        if(recordstore.getNumRecords() == 0)
                            recordstore.addRecord(abyte1, 0, abyte1.length);
                        else
                            recordstore.setRecord(1, abyte1, 0, abyte1.length);
                    }
                    finally {
                        recordstore.closeRecordStore();
                    }
                }
                catch(Exception exception1) {
                    flag1 = false;
                }
                flag = flag1;
            }
            catch(Exception exception5) {
                flag = false;
            }
            finally {
                try {
                    dataoutputstream.close();
                }
                catch(Exception exception6) { }
            }
        }
        return flag;
    }

    /**
     * Loads the resources for one loading stage. Stages other than 5 and 13 do nothing, and every
     * call returns true.
     */
    protected final boolean loadScreen(int stage) {
        switch(stage) {
            default:
                break;
            case 5:
                loadLabels(2);
                GameSprite bank = instance.spriteBank;
                // The lane image is added only if it is absent, so it survives repeated loads. The
                // other images are added unconditionally on each call.
                if(bank.getImage(121) == null)
                    bank.addImage(121, "/lane.png");
                bank.addPng(123, "/diamond_125.png");
                bank.addPng(124, "/diamond_100.png");
                bank.addPng(125, "/diamond_75.png");
                bank.addPng(126, "/diamond_50.png");
                bank.addPng(127, "/diamond_25.png");
                bank.addImage(100, "/ball_F1.png");
                bank.addImage(101, "/ball_F2.png");
                bank.addImage(102, "/ball_F3.png");
                bank.addImage(103, "/ball_F4.png");
                bank.addImage(104, "/ball_F5.png");
                bank.addImage(105, "/ball_F6.png");
                bank.addImage(106, "/ball_F7.png");
                bank.addImage(107, "/ball_F8.png");
                bank.addPng(2, "/pintop.png");
                bank.addFile( 3, "/pinfall1.png");
                bank.addFile( 4, "/pinfall2.png");
                bank.addFile( 5, "/pinfall3.png");
                bank.addFile( 6, "/pinfall4.png");
                bank.addFile( 7, "/pinfall5.png");
                bank.addFile( 8, "/pinfall6.png");
                bank.addPng(131, "/scorecard_arrow_right.png");
                bank.addPng(130, "/scorecard_arrow.png");
                bank.addPng(18, "/scrdark.png");
                bank.addPng(20, "/scr10d.png");
                bank.addPng(22, "/scrttl.png");
                bank.addPng(19, "/scrlite.png");
                bank.addPng(21, "/scr10l.png");
                bank.addImage(108, "/ball_ov_F1.png");
                bank.addImage(109, "/ball_ov_F2.png");
                bank.addImage(110, "/ball_ov_F3.png");
                bank.addImage(111, "/ball_ov_F4.png");
                bank.addImage(112, "/ball_ov_F5.png");
                bank.addPng(31, "/background.png");
                bank.addImage(113, "/ball_ov_F6.png");
                bank.addImage(114, "/ball_ov_F7.png");
                bank.addImage(115, "/ball_ov_F8.png");
                break;

            case 13:
                String s7 = "/trophy_bronze.plte";
                switch(instance.trophyTier) {
                    case 1:
                        s7 = "/trophy_silver.plte";
                        break;

                    case 2:
                        s7 = "/trophy_gold.plte";
                        break;
                }
                // When winStreak equals the difficulty scale, sprite 180 is used and frame 10 of
                // its part 2 is rebuilt with the trophy palette for trophyLevel: 0 or any other
                // value gives bronze, 1 silver, 2 gold. Otherwise sprite 178 or 179 is picked at
                // random.
                if(BowlingScreen.winStreak == getDifficultyScale()) {
                    ballSprite = GameSprite.loadSprite(180);
                    byte abyte22[] = BowlingScreen.insertChunk(getBytes(26), readResource(s7));
                    Image image = Image.createImage(abyte22, 0, abyte22.length);
                    ((GameSprite[])ballSprite.parts[2])[10].image = image;
                    footerSprite = new GameSprite(ballSprite, 0, true);
                } else {
                    ballSprite = GameSprite.loadSprite(Math.abs(random.nextInt() % 2) + 178);
                    footerSprite = new GameSprite(ballSprite, 0, 0, 0, 0, 0, true);
                }
                GameSprite fireworkBank = instance.spriteBank;
                // each firework frame is recoloured with the red, green, purple and yellow palettes
                byte abyte0[] = BowlingScreen.insertChunk(readResource("/winGame01.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(134, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(146, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(152, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(158, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(readResource("/firework0002.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(135, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(147, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(153, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(159, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(readResource("/firework0003.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(136, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(148, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(154, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(160, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(readResource("/firework0004.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(137, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(149, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(155, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(161, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(readResource("/firework0005.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(138, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(150, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(156, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(162, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(readResource("/firework0006.png"), readResource("/fireworkRed.plte"));
                fireworkBank.putImage(139, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkGreen.plte"));
                fireworkBank.putImage(151, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkPurple.plte"));
                fireworkBank.putImage(157, Image.createImage(abyte0, 0, abyte0.length));
                abyte0 = BowlingScreen.insertChunk(abyte0, readResource("/fireworkYellow.plte"));
                fireworkBank.putImage(163, Image.createImage(abyte0, 0, abyte0.length));
                // The set must be registered under id 133 before createFirework runs, because that
                // method looks it up by this id.
                fireworkBank.resources.put(new Integer(133), GameSprite.loadPack("/winGame01.uspac", "/winGame01.png,/firework0002.png,/firework0003.png,/firework0004.png,/firework0005.png,/firework0006.png", null));
                GameSprite[] fireworks = (new GameSprite[] {
                        instance.createFirework(), instance.createFirework(), instance.createFirework()
                });
                // The three fireworks start 0, 200 and 400 apart, so they do not burst together.
                for(int j_1 = 0; j_1 < fireworks.length; j_1++)
                    fireworks[j_1].setDelay(j_1 * 200);
                // Painted and dropped as ballList (views 54 and 55).
                ballList = fireworks;

                break;
        }
        return true;
    }

    /**
     * Builds one firework at a random position with a randomly chosen palette. It needs set 133
     * and the recoloured images from stage 13.
     */
    public final GameSprite createFirework() {
        GameSprite fireworkSet = spriteBank.findById(133);
        // 0 keeps the original colours, otherwise the first image id of a recoloured set
        int k_1 = Math.abs(random.nextInt() % 5);
        switch(k_1) {
            default:
                break;

            case 1:
                k_1 = 134;
                break;

            case 2:
                k_1 = 146;
                break;

            case 3:
                k_1 = 152;
                break;

            case 4:
                k_1 = 158;
                break;
        }
        GameSprite frames[] = (GameSprite[])fireworkSet.parts[2];
        GameSprite newFrames[] = new GameSprite[frames.length];
        // The colour blocks hold six frames each, so a recoloured firework works only while the
        // set has at most six frames.
        for(int l_1 = 0; l_1 < newFrames.length; l_1++)
            if(k_1 != 0)
                newFrames[l_1] = new GameSprite(spriteBank.getPart(l_1 + k_1));
            else
                newFrames[l_1] = frames[l_1];

        GameSprite animation = new GameSprite((short[])fireworkSet.parts[0], (int[])fireworkSet.parts[1], newFrames);
        // nextInt() % (width/2) can be negative, so the offset falls in about -width/2..width/2;
        // for a width of 240 that is -119..119. The same holds for height.
        return new GameSprite(animation, 0, 0, random.nextInt() % (getWidth() >> 1), random.nextInt() % (getHeight() >> 1), 0, true);
    }

    /**
     * Builds the menu or panel for screen id i1, with j1 passed through to the builders. Unknown
     * ids return null.
     */
    protected final GameSprite buildMenu(int i1, int j1) {
        switch(i1) {
            default:
                return null;

            // Screens 10 and 50 share one layout. Each row opens the screen id given as its last
            // argument, 11 to 16.
            case 10:
            case 50:
                buildScreen(i1, -2, lookupText(50, labelTexts, 0), -2, j1, cmdSelect, ballModel);
                addPendingText(i1, 0, lookupText(24, labelTexts, 0), null, 11);
                addPendingText(i1, 1, lookupText(25, labelTexts, 0), null, 12);
                addPendingText(i1, 2, lookupText(26, labelTexts, 0), null, 13);
                addPendingText(i1, 3, lookupText(27, labelTexts, 0), null, 14);
                addPendingText(i1, 4, lookupText(28, labelTexts, 0), null, 15);
                addPendingText(i1, 5, lookupText(29, labelTexts, 0), null, 16);
                return finishScreen();

            case 11:
                return createPanel(i1, -10, labelTexts, lookupText(17, labelTexts, 0), 0, 31, null, j1);

            case 12:
                return createPanel(i1, -10, labelTexts, lookupText(18, labelTexts, 0), 0, 32, null, j1);

            case 13:
                return createPanel(i1, -10, labelTexts, lookupText(19, labelTexts, 0), 0, 33, null, j1);

            case 14:
                return createPanel(i1, -10, labelTexts, lookupText(20, labelTexts, 0), 0, 34, null, j1);

            case 15:
                return createPanel(i1, -10, labelTexts, lookupText(21, labelTexts, 0), 0, 35, null, j1);

            case 16:
                // Missing application properties are replaced with placeholders so that
                // toCharArray never sees null.
                char achar[][] = new char[3][];
                String s9 = AppHolder.midlet.getAppProperty("MIDlet-Name");
                if(s9 == null)
                    s9 = "??";
                achar[0] = s9.toCharArray();
                String s10 = AppHolder.midlet.getAppProperty("MIDlet-Version");
                if(s10 == null)
                    s10 = "?.?.?";
                achar[1] = s10.toCharArray();
                String s11 = AppHolder.midlet.getAppProperty("MIDlet-Vendor");
                if(s11 == null)
                    s11 = "??";
                achar[2] = s11.toCharArray();
                return createPanel(i1, -10, labelTexts, lookupText(22, labelTexts, 0), 0, 36, achar, j1);

            case 17:
                // Only row 0 is filled; row 1 stays null when passed to createPanel.
                char achar1[][] = new char[2][];
                achar1[0] = (char[])menuCommand;
                return createPanel(i1, -10, labelTexts, lookupText(50, labelTexts, 0), 0, 65, achar1, j1);

            case 51:
                buildScreen(i1, -3, lookupText(6, labelTexts, 0), -1, j1, null, ballModel);
                addPendingText(i1, 0, new char[0], null, -1);
                return finishScreen();

            case 58:
                buildScreen(i1, -2, "ADJUST AI".toCharArray(), -1, j1, null, ballModel);
                addPendingText(i1, 0, new StringBuffer().append("Angle mean: ").append(GameSprite.shotParams[0]).toString().toCharArray(), null, -1);
                addPendingText(i1, 1, new StringBuffer().append("Angle deviation: ").append(GameSprite.shotParams[1]).toString().toCharArray(), null, -1);
                addPendingText(i1, 2, new StringBuffer().append("Position mean: ").append(fixedToString(GameSprite.shotParams[2])).toString().toCharArray(), null, -1);
                addPendingText(i1, 3, new StringBuffer().append("Position deviation: ").append(fixedToString(GameSprite.shotParams[3])).toString().toCharArray(), null, -1);
                StringBuffer _tmp = new StringBuffer().append("Power mean: ");
                int k1;
                // Power means below 219730 are shown as the rounded value of 384526 instead of the
                // stored setting. The stored setting itself is left unchanged.
                if(GameSprite.shotParams[4] >= 219730) {
                    k1 = roundToUnit(GameSprite.shotParams[4]);
                } else {
                    k1 = roundToUnit(384526);
                }
                addPendingText(i1, 4, _tmp.append(fixedToString(k1)).toString().toCharArray(), null, -1);
                addPendingText(i1, 5, new StringBuffer().append("Power deviation: ").append(fixedToString(GameSprite.shotParams[5])).toString().toCharArray(), null, -1);
                addPendingText(i1, 6, new StringBuffer().append("Spin mean: ").append(fixedToString(GameSprite.shotParams[6])).toString().toCharArray(), null, -1);
                addPendingText(i1, 7, new StringBuffer().append("Spin deviation: ").append(fixedToString(GameSprite.shotParams[7])).toString().toCharArray(), null, -1);
                addPendingText(i1, 8, new StringBuffer().append("Shot copy: ").append(GameSprite.shotCopy).toString().toCharArray(), null, -1);
                return finishScreen();
        }
    }

    /**
     * Frame loop. Each pass does these steps in order: apply the queued menu event, age the key
     * flags, run a slice of pending loading steps, drain community commands, update the state on
     * top of the stack, paint, handle pause, then sleep out the rest of the frame. The MIDlet is
     * destroyed only after running turns false.
     */
    public final void run() {
        initArrays();
        startTime = System.currentTimeMillis();
        // Counts the frames drawn since the last once-per-second sample. It feeds the frame-rate
        // debug line.
        int fcdiff = 0;
        long frametime = System.currentTimeMillis();

        while (running) {
            // Only one menu event is handled per frame. It is cleared to -1 afterwards, so an
            // event that arrives while this one is being handled replaces nothing until the next
            // pass.
            if (queuedEvent != -1) {
                switch (queuedEvent) {
                    case 0:
                        // Toggles the frame-rate line between shown and hidden. "N/A" is a
                        // placeholder until the pacing code below writes a real number into a
                        // non-null slot. Null means hidden.
                        debugLines[0] = debugLines[0] == null ? "N/A".toCharArray() : null;
                        break;
                    case 1:
                        // Lines 1 and 2 are switched together. Both take the same value, chosen by
                        // whether line 2 is null, so the memory pair is always both shown or both
                        // hidden.
                        debugLines[1] = debugLines[2] = debugLines[2] == null ? "N/A".toCharArray()
                                : null;
                        break;
                    default:
                        // Events from 2 upward index into commandNames. Its order is set by the
                        // addLine calls in loading step 1, so those calls and these string checks
                        // must stay in step.
                        String command = (String) commandNames.elementAt(queuedEvent);

                        if (command.equals("#3000")) {
                            dialogBuffer = null;
                            saveGame(-1);
                            if (active) {
                                playTrack(4, 0);
                            }
                        } else if (command.equals("#3279")) {
                            fixedShots = !fixedShots;
                            if (active) {
                                playTrack(4, 0);
                            }
                        } else if (command.equals("#1298")) {
                            fxEnabled = !fxEnabled;
                            setAllItemsEnabled(fxEnabled);
                            if (active) {
                                playTrack(4, 0);
                            }
                        } else if (command.equals("#2222")) {
                            secondPlayer = !secondPlayer;
                            if (active) {
                                playTrack(4, 0);
                            }
                        } else if (command.equals("#3825")) {
                            adjustAiShown = !adjustAiShown;
                            if (active) {
                                playTrack(4, 0);
                            }
                        }

                        // codes that only apply while bowling
                        if (instance.peekStack() == 8) {
                            if (command.equals("#1337") || command.equals("#1338") || command.equals("#3667")
                                    || command.equals("#3933") || command.equals("#3833")
                                    || command.equals("#3033")) {
                                animator.handleCommand(command);
                            }
                        }
                        break;
                }
                queuedEvent = -1;
            }
            // Ages the 23 key flags under dataLock, so key callbacks on another thread never see a
            // half-updated array. The copy into baseFlags is taken before aging, so baseFlags
            // holds this frame's view. Values 7 and 3 are cleared. Any other non-zero value gains
            // bit 4, so a 1 becomes 5 on the next frame.
            synchronized (dataLock) {
                System.arraycopy(colorValues, 0, baseFlags, 0, 23);
                for (int i = 0; i < 23; i++) {
                    if (colorValues[i] == 7 || colorValues[i] == 3)
                        colorValues[i] = 0;
                    else if (colorValues[i] != 0)
                        colorValues[i] |= 0x4;
                }
            }
            // Game state is changed only while holding lock. Any other thread touching the same
            // fields must take it too.
            synchronized (lock) {
                // The frame delay in milliseconds. It is the amount every timer below advances by
                // this frame.
                int timeDiff = this.getDelay();

                // queued loading steps, run a slice at a time so the loading screen keeps updating
                if (eventCount > 0) {
                    long eventtime = System.currentTimeMillis();
                    do {
                        // eventStackIndex wraps modulo the array length, so it always stays inside
                        // eventStack while eventCount is positive.
                        int eventId = angles[angleCount];
                        switch (eventId) {
                            case 0:
                                labelTexts = null;
                                labelTexts = loadLabels(0);
                                break;
                            case 1:
                                // Seeded from the clock, so each session gets a different
                                // sequence.
                                random = new Random(
                                        System.currentTimeMillis());

                                spriteBank.addImage(13,
                                        "/pindeck.png");

                                spriteBank.addImage(12,
                                        "/lanewall.png");

                                spriteBank.addImage(0,
                                        "/ball_black.png");

                                spriteBank.addImage(1,
                                        "/pinsmall.png");

                                spriteBank
                                        .addImage(117,
                                                "/arrow_left.png");
                                spriteBank
                                        .addImage(118,
                                                "/arrow_left_on.png");
                                spriteBank
                                        .addImage(119,
                                                "/arrow_right.png");
                                spriteBank
                                        .addImage(120,
                                                "/arrow_right_on.png");
                                // A pack is one .uspac file plus a comma-separated list of frame
                                // images. The meter has a base image and ten levels.
                                spriteBank.resources.put(new Integer(116),
                                        GameSprite.loadPack("/power_meter.uspac",
                                                "/power_meter.png,/power_meter_01.png,/power_meter_02.png,/power_meter_03.png,/power_meter_04.png,/power_meter_05.png,/power_meter_06.png,/power_meter_07.png,/power_meter_08.png,/power_meter_09.png,/power_meter_10.png",
                                                (short[]) null));
                                // The spin meter has a base image plus six left and six right
                                // levels, 13 frames in all.
                                spriteBank.resources.put(new Integer(17),
                                        GameSprite.loadPack("/spinmeter.uspac",
                                                "/spinmeter.png,/spinmeter_L1.png,/spinmeter_L2.png,/spinmeter_L3.png,/spinmeter_L4.png,/spinmeter_L5.png,/spinmeter_L6.png,/spinmeter_R1.png,/spinmeter_R2.png,/spinmeter_R3.png,/spinmeter_R4.png,/spinmeter_R5.png,/spinmeter_R6.png",
                                                (short[]) null));

                                spriteBank
                                        .addImage(23,
                                                "/pinarray.png");
                                spriteBank
                                        .addImage(24,
                                                "/pinon.png");
                                spriteBank
                                        .addImage(25,
                                                "/pinoff.png");

                                spriteBank
                                        .addImage(27,
                                                "/menu_type_left_arrow.png");
                                spriteBank
                                        .addImage(28,
                                                "/menu_type_right_arrow.png");

                                spriteBank.addRawImage(26,
                                        "/trophy.png");

                                // the title screen
                                titleImage = loadImage("/title.png");
                                // the developer screen
                                backdropImage = loadImage("/developer.png");
                                // the splash screen
                                cursorImage = loadImage("/splash.png");
                                // A placeholder screen, so code that reads screen before any menu
                                // is built has an object to call.
                                screen = new GameSprite(false, false,
                                        false, false, false, false, false, false);
                                // -1 means no slider slot is active. The slider code below skips
                                // its work while activeSlot is -1.
                                activeSlot = -1;
                                // Room for 5 slider slots of 8 shorts each. See the layout note in
                                // the slider code.
                                animValues = new short[40];
                                labelChars = new char[0];
                                setActive(false);

                                // The order here fixes the commandNames indices used by the
                                // menu-event switch at the top of the loop.
                                addLine("#3000");
                                addLine("#1337");
                                addLine("#1338");
                                addLine("#3279");
                                addLine("#3667");
                                addLine("#3833");
                                addLine("#3933");
                                addLine("#3033");
                                addLine("#1298");
                                addLine("#2222");
                                addLine("#3825");
                                // -1 marks both values as unset in community mode. The saved-data
                                // step can later overwrite energy.
                                if (isCommunityMode()) {
                                    energy = -1;
                                    queuedRequest = -1;
                                }

                                selectTextIndex(-1);
                                digitChars = "0123456789".toCharArray();
                                // Multi-tap key map, indexed by the digit key from 0 to 9. Each
                                // row lists the letters cycled through by repeated presses of that
                                // key, with the digit and lowercase letters after the uppercase
                                // ones.
                                keypadLetters = new char[][] {
                                        "0_".toCharArray(),
                                        "1".toCharArray(),
                                        "ABC2abc2".toCharArray(),
                                        "DEF3def3".toCharArray(),
                                        "GHI4ghi4".toCharArray(),
                                        "JKL5jkl5".toCharArray(),
                                        "MNO6mno6".toCharArray(),
                                        "PQRS7pqrs7".toCharArray(),
                                        "TUV8tuv8".toCharArray(),
                                        "WXYZ9wxyz9".toCharArray() };

                                label = new char[0];
                                bannerText = new char[0];
                                // Maximum number of digits in the numeric entry field.
                                cursor3 = 10;
                                maxNameLength = 15;
                                // The second assignment wins, so names are limited to 8
                                // characters.
                                maxNameLength = 8;
                                break;
                            case 2:
                                inputLimit = 10;
                                break;
                            case 4:
                                text = null;
                                text = loadLabels(1);
                                if (titleImage == null) {
                                    titleImage = loadImage("/title.png");
                                }
                                break;
                            case 3: {
                                // The array holds path and MIME type pairs, so the count is 12 / 2
                                // = 6 sounds.
                                int soundCount = (new String[] {
                                        "/menu.mid", "audio/midi",
                                        "/applause.wav", "audio/x-wav",
                                        "/hit_and_roll.wav", "audio/x-wav",
                                        "/some_pins.wav", "audio/x-wav",
                                        "/one_pin.wav", "audio/x-wav",
                                        "/awww.wav", "audio/x-wav"
                                }).length / 2;

                                soundData = new byte[soundCount][];
                                itemNames = new String[soundCount];
                                // -1 means no sound is currently selected.
                                currentSound = -1;
                                soundPriority = 0;
                                extraObject = new Object();

                                String[] str = new String[] {
                                        "/menu.mid", "audio/midi",
                                        "/applause.wav", "audio/x-wav",
                                        "/hit_and_roll.wav", "audio/x-wav",
                                        "/some_pins.wav", "audio/x-wav",
                                        "/one_pin.wav", "audio/x-wav",
                                        "/awww.wav", "audio/x-wav"
                                };
                                int idx = 0;
                                while (idx < str.length) {
                                    if (str[idx] != "" && soundData[idx / 2] == null) {
                                        String url = str[idx];
                                        String type = str[idx + 1];
                                        // a sample that fails to load is skipped
                                        int id = idx / 2;
                                        try {
                                            byte[] abyte1 = readResource(url);
                                            // A slot is filled only once. A failed or null read
                                            // leaves it null, and that sound then has no data.
                                            if (id >= 0 && abyte1 != null && soundData[id] == null) {
                                                soundData[id] = abyte1;
                                                itemNames[id] = type;
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }

                                    idx += 2;
                                }
                                break;
                            }
                            case 5:
                                loadScreen(eventId);

                                // The bowling screen is created once and reused. Later loads only
                                // call prepare().
                                if (animator == null) {
                                    animator = new BowlingScreen(this);
                                }
                                animator.startGame();
                                break;
                            case 6:
                                spriteBank.addImage(31, "/background.png");
                                spriteBank.addImage(128, "/avatar_arrow2_left.png");
                                spriteBank.addImage(129, "/avatar_arrow2_right.png");
                                spriteBank.addImage(34, "/avatar_arrow_left_highlight.png");
                                spriteBank.addImage(35, "/avatar_arrow_right_highlight.png");
                                spriteBank.addImage(183, "/avatar_arrow_left_small_highlight.png");
                                spriteBank.addImage(182, "/avatar_arrow_right_small_highlight.png");
                                spriteBank.addImage(36, "/menu_scroll_up.png");
                                spriteBank.addImage(37, "/menu_scroll_down.png");
                                spriteBank.addImage(38, "/menu_scroll_indicator.png");
                                // Reuses the existing hint sprite by resetting and clearing it
                                // instead of allocating a new one.
                                if (hintSprite == null) {
                                    hintSprite = new GameSprite(this, false);
                                } else {
                                    hintSprite.reset();
                                    hintSprite.clear();
                                }
                                // A zero-time tick lays the sprite out before its first real
                                // frame.
                                hintSprite.tick(0);
                                break;
                            case 7:
                                // A newly created sprite is left as built. Only an existing one is
                                // reloaded.
                                if (bossSprite == null) {
                                    bossSprite = new GameSprite(this);
                                    break;
                                }
                                bossSprite.reload();
                                break;
                            case 10: {
                                byte[] arr;
                                try {
                                    // Opened with createIfNecessary set to false. A missing store,
                                    // a missing record 1 or any other error leaves arr null, and
                                    // the defaults set by earlier steps are kept.
                                    RecordStore rs = RecordStore.openRecordStore("b", false);
                                    try {
                                        arr = rs.getRecord(1);
                                    } finally {
                                        rs.closeRecordStore();
                                    }
                                } catch (Exception ex) {
                                    arr = null;
                                }
                                // The fields are read in a fixed order and size. That order must
                                // match exactly the order in which the save code writes them, or
                                // every later field is read from the wrong bytes.
                                if (arr != null) {
                                    ByteArrayInputStream bais = new ByteArrayInputStream(arr);
                                    DataInputStream dis = new DataInputStream(bais);
                                    try {
                                        try {
                                            setActive(dis.readBoolean());
                                            selectTextIndex(dis.readInt());
                                            setShortTitle(dis.readUTF());
                                            // Only entries 1 to 11 are read, so 11 bytes are
                                            // consumed. Entry 0 always loads as 0.
                                            byte[] modeBytes = new byte[12];
                                            // the first entry is not stored
                                            for (int tcounter = 0; tcounter < 12; tcounter++) {
                                                if (tcounter != 0)
                                                    modeBytes[tcounter] = dis.readByte();
                                            }
                                            this.modeBytes = modeBytes;
                                            hintsEnabled = dis.readBoolean();
                                            fullscreen = dis.readBoolean();
                                            delayValues = new int[7];
                                            for (int tcounter = 0; tcounter < 7; tcounter++) {
                                                delayValues[tcounter] = dis.readInt();
                                            }
                                            achievements = new boolean[26];
                                            for (int tcounter = 0; tcounter < achievements.length; tcounter++) {
                                                achievements[tcounter] = dis.readBoolean();
                                            }
                                            canContinue = dis.readBoolean();
                                            labelChars = dis.readUTF().toCharArray();
                                            dialogBuffer = dis.readUTF().toCharArray();
                                            energy = dis.readInt();
                                            BowlingScreen.winStreak = dis.readInt();
                                            courseIndex = dis.readInt();
                                            animations = new GameSprite[2];
                                            for (int tcounter = 0; tcounter < animations.length; tcounter++) {
                                                // Each sprite reads its own part of the stream, so
                                                // its format is part of this record's layout.
                                                animations[tcounter] = new GameSprite(dis);
                                            }
                                            achievementFlags = new boolean[10];
                                            for (int tcounter = 0; tcounter < achievementFlags.length; tcounter++) {
                                                achievementFlags[tcounter] = dis.readBoolean();
                                            }
                                            bonusPoints2 = dis.readInt();
                                            inputMode = dis.readBoolean();
                                            trophyTier = dis.readInt();
                                        } finally {
                                            dis.close();
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                                // Set whether or not a saved record existed, so code waiting on it
                                // does not stall for a first-time player.
                                loaded = true;

                                break;
                            }
                            case 11:
                                // Text ids for the soft-key labels. Several commands share the
                                // same text id, so they show the same label.
                                cmdAccept = lookupText(56, labelTexts, 0);
                                ballModel = lookupText(59, labelTexts, 0);
                                cmdSelect = lookupText(56, labelTexts, 0);
                                backCommand = lookupText(56, labelTexts, 0);
                                cmdCancel = lookupText(57, labelTexts, 0);
                                cancelCommand = lookupText(57, labelTexts, 0);
                                menuCommand = lookupText(60, labelTexts, 0);
                                arrowModel = lookupText(58, labelTexts, 0);
                                exitCommand = lookupText(57, labelTexts, 0);
                                cmdSave = lookupText(56, labelTexts, 0);
                                labelA = lookupText(62, labelTexts, 0);
                                cancelLabel = lookupText(63, labelTexts, 0);
                                break;
                            case 12:
                                try {
                                    DataInputStream dis = openResource("/langs.utf8");

                                    try {
                                        // size counts strings, not languages. For example, a size
                                        // of 6 gives 3 languages, each a name followed by its file
                                        // suffix.
                                        short size = dis.readShort();
                                        // entries come in pairs: language name, then text file suffix
                                        boolean readingPath = false;
                                        for (int i = 0; i < size; i++) {
                                            String langName = dis.readUTF();
                                            if (!readingPath) {
                                                this.itemList = this.itemList + langName
                                                        + ",";
                                                // Counts names only, so it ends up as the number of
                                                // languages.
                                                frameCount2++;
                                                readingPath = true;
                                            } else {
                                                langPathPrefix = langPathPrefix + "/text_" + langName
                                                        + ".utf8";
                                                readingPath = false;
                                            }
                                        }
                                    } finally {
                                        dis.close();
                                    }
                                } catch (Exception ex) {
                                    // Any read failure falls back to a single language.
                                    frameCount2 = 1;
                                }

                                // Font ids are registered before the GameSprite text objects below
                                // are built from them.
                                GameSprite.registerFont(new int[] { 72 }, "/smallfontstrip_enfritdees");
                                GameSprite.registerFont(new int[] { 80 }, "/menuheaderfont_enfritdees");
                                GameSprite.registerFont(new int[] { 81 }, "/actionfont_enfritdees");
                                GameSprite.registerFont(new int[] { 64 }, "/inGameFont");
                                GameSprite.registerFont(new int[] { 73 }, "/extrasmallfontstrip_enfritdees");

                                bufferNode = new GameSprite(72, false);
                                backSprite = new GameSprite(72, false);
                                extraSmallFont = new GameSprite(73, false);
                                inGameFont = new GameSprite(64, false);
                                headingFont = new GameSprite(80, false);
                                actionFont = new GameSprite(81, false);

                                break;
                            case 13:
                                loadScreen(eventId);
                                break;
                            case 14:
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                }
                                break;
                            default:
                                // Id 8 builds the community menu only once, and only in community
                                // mode. Unknown ids are consumed without effect.
                                if (isCommunityMode() && eventId == 8 && menu == null) {
                                    menu = new GameSprite(false);
                                }
                                break;
                        }
                        if (1 == 0)
                            throw new IllegalArgumentException("Unable to load event id = " + angles[angleCount]);

                        // Advances to the next queued step. The modulo wraps the index back to 0
                        // at the end of the array.
                        angleCount = (angleCount + 1) % angles.length;
                        // When the last step has run, the stack is released and the slice ends
                        // early, before its time budget runs out.
                        if (--eventCount <= 0) {
                            eventCount = 0;
                            angles = null;
                            break;
                        }
                    } while (System.currentTimeMillis() - eventtime < 100);
                } else {
                    // With nothing queued, the loading sub-state goes back to 0.
                    idleFrames = 0;
                }
                int mID = peekStack();
                // handle commands queued by the community listener
                if (mID != 8 && isCommunityMode() && listener instanceof GameSprite) {
                    // Starts at -1, so the first pass only dequeues. The loop then handles one
                    // command per pass until the queue is empty.
                    int cmdId = -1;
                    GameSprite ms = (GameSprite) listener;
                    Object[] o = null;
                    do {
                        switch (cmdId) {
                            case 0:
                                // Each queued entry is an Object array. Index 0 holds the command
                                // id, and the arguments follow as Integer, String, Vector or
                                // GameSprite values, in the order these casts expect.
                                onChampions(((Integer) o[1]).intValue(), ((Integer) o[2]).intValue(), (String) o[3]);
                                break;
                            case 1:
                                onShowScores(((Integer) o[1]).intValue(), ((Integer) o[2]).intValue(), (String) o[3]);
                                break;
                            case 2:
                                onShowMainMenuBackground(((Integer) o[1]).intValue());
                                break;
                            case 3:
                                onScoreAvailable(((Integer) o[1]).intValue(), (GameSprite) o[2], (String) o[3],
                                        ((Integer) o[4]).intValue());
                                break;
                            case 4:
                                onShowMoreGames(((Integer) o[1]).intValue());
                                break;
                            case 5:
                                onChampionsData(((Integer) o[1]).intValue(), (String) o[2]);
                                break;
                            case 6:
                                onShowMenu(((Integer) o[1]).intValue(), ((Integer) o[2]).intValue());
                                break;
                            case 7:
                                onHideMenu(((Integer) o[1]).intValue(), ((Integer) o[2]).intValue());
                                break;
                            case 8:
                                onShowCommunity(((Integer) o[1]).intValue());
                                break;
                            case 9:
                                onListReceived(((Integer) o[1]).intValue(), (Vector) o[2]);
                                break;
                            case 10:
                                onShowPublishers(((Integer) o[1]).intValue());
                                break;
                            case 11:
                                onChampionsEndSms(((Integer) o[1]).intValue(), (String) o[2], (String) o[3]);
                                break;
                            case 12:
                                onMessage(((Integer) o[1]).intValue(), (String) o[2], ((Integer) o[3]).intValue());
                                break;
                            case 13: {
                                String name = (String) o[1];
                                if (name == null || !new String(getInputBuffer()).equals(name)) {
                                    dialogBuffer = name == null ? null : name.toCharArray();
                                    saveGame(-1);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Dequeues under the queue's own monitor, because the listener adds
                        // entries from another thread.
                        synchronized (ms.commandQueue) {
                            if (ms.commandQueue.size() > 0) {
                                o = (Object[]) ms.commandQueue.elementAt(0);
                                ms.commandQueue.removeElementAt(0);
                                cmdId = ((Integer) o[0]).intValue();
                            } else {
                                cmdId = -1;
                            }
                        }
                    }
                    while (cmdId != -1);
                }

                switch (mID) {
                    case 0:
                        if (logoImage == null) {
                            logoImage = loadImage("/iplay.png");
                        }
                        // -4096 is the value getProgress returns when the current transition has
                        // finished. Every state that advances does so only after seeing it.
                        if (getProgress() == -4096) {
                            replaceStack(1);
                        }
                        break;
                    case 1:
                    case 3:
                    case 14:
                        if (getProgress() == -4096) {
                            // Only state 3 starts the menu music when it moves on to state 5.
                            if (mID == 3) {
                                playTrack(0, 0);
                            }
                            replaceStack(5);
                        }
                        break;
                    case 2:
                        // Accumulates milliseconds spent in state 2. The screen moves on after 2
                        // seconds, or earlier if fire (flag 14) is pressed, but only once the
                        // transition has finished.
                        developerScreenTime += timeDiff;
                        aimed = true;
                        if (getProgress() == -4096
                                && (developerScreenTime > 2000 || resolveFlag(14))) {
                            // Released before leaving, because the image is not used again after
                            // this screen.
                            backdropImage = null;
                            replaceStack(5);
                        }
                        break;
                    case 4:
                        if (getProgress() == -4096) {
                            replaceStack(6);
                        }
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 16: {
                        if (currentView != 4) {
                            // slider adjustment for the active slot
                            if (screen.getKind() != -2 && activeSlot != -1) {
                                int i =
                                        activeSlot << 3;
                                boolean vertical =
                                        animValues[i + 6] == 1;
                                short position =
                                        animValues[i];
                                short maxPosition =
                                        animValues[i + 2];
                                short previous =
                                        animValues[i + 5];
                                short limit =
                                        animValues[i + 4];
                                short step =
                                        animValues[i + 1];
                                boolean stepOnFire =
                                        animValues[i + 7] == 1;
                                if (!resolveFlag(
                                        vertical ? 18 : 16)) {
                                    if (!resolveFlag(
                                            vertical ? 17 : 15)) {
                                        if (stepOnFire &&
                                                resolveFlag(14)) {
                                            // The fire step is clamped so the position never
                                            // reaches the limit. For example, with position 3,
                                            // step 5 and limit 10, the position becomes 8. With
                                            // position 7, it does not move, since 7 is not below
                                            // 5.
                                            if (position < limit -
                                                    step) {
                                                previous =
                                                        position;
                                                position =
                                                        (short) Math
                                                                .min(position + step, limit - 1);
                                            } else {
                                                previous = position;
                                            }
                                        }
                                    } else {
                                        previous = position;
                                        // Decreasing stops at 0.
                                        position = (short) Math.max(position - 1, 0);
                                    }
                                } else if (position < maxPosition) {
                                    previous = position;
                                    position =
                                            (short) Math
                                                    .min(position + 1, maxPosition);
                                } else {
                                    previous = position;
                                }
                                // previous is written back every frame the slider is active, so it
                                // always holds the position from before this frame's change.
                                animValues[i + 5] = previous;
                                animValues[i] = position;
                            }
                            if (screen.getKind() != -4) {
                                if (screen.getKind() != -5) {
                                    if (screen.getKind()
                                            != -4 &&
                                            screen.getKind()
                                                    != -5 &&
                                            resolveFlag(16)) {
                                        GameSprite carousel = screen;
                                        char[][][] items = carousel.getItems();
                                        int[] state = (int[]) carousel.slots[0];
                                        int index = state[2];
                                        // Carousel modes other than -3 wrap around: moving right
                                        // from the last item returns to item 0. Mode -3 clamps the
                                        // value at the last item instead.
                                        if (state[1] != -3) {
                                            state[2] =
                                                    index + 1 >= items.length ? 0 : index + 1;

                                            state[7] = carousel.getItemOffset(state[2]);
                                        } else {
                                            state[7] =
                                                    Math.min(carousel.getItemCount() - 1, index + 1);
                                        }
                                    } else if (screen.getKind()
                                            != -4 &&
                                            screen.getKind()
                                                    != -5 &&
                                            resolveFlag(15)) {
                                        GameSprite carousel = screen;
                                        char[][][] items = carousel.getItems();
                                        int[] state = (int[]) carousel.slots[0];
                                        int index = state[2];
                                        if (state[1] != -3) {
                                            // Moving left from item 0 wraps to the last item,
                                            // except in mode -3, where the value stays at 0.
                                            state[2] =
                                                    index - 1 < 0 ? items.length - 1 : index - 1;

                                            state[7] = carousel.getItemOffset(state[2]);
                                        } else {
                                            state[7] =
                                                    Math.max(0, index - 1);
                                        }
                                    }
                                } else if (!resolveFlag(15)) {
                                    // numeric entry
                                    if (!resolveFlag(16))
                                        if (!resolveFlag(17)) {
                                            for (int k = 0; k < digitChars.length; k++)
                                                if (resolveFlag(k + 0)) {
                                                    char c = digitChars[k];
                                                    // Digits are appended only while fewer than cursor3
                                                    // (10) are entered. The label is refreshed even when
                                                    // the digit is dropped.
                                                    if (bannerText.length < cursor3) {
                                                        char[] ac = new char[bannerText.length + 1];
                                                        System.arraycopy(bannerText, 0, ac, 0, bannerText.length);
                                                        ac[bannerText.length] = c;
                                                        bannerText = ac;
                                                    }
                                                    refreshLabel();
                                                }
                                        } else {
                                            deleteLastInputChar();
                                        }
                                    else {
                                        toggleFocus();
                                    }
                                } else {
                                    toggleFocus();
                                }
                            } else if (resolveFlag(15) && !resolveFlag(2)) {
                                toggleFocus();
                            } else if (resolveFlag(16) && !resolveFlag(8)) {
                                toggleFocus();
                            } else if (resolveFlag(17) && !resolveFlag(4)) {
                                deleteLastText();
                            } else {
                                // multi-tap text entry: repeated presses of a key cycle through its letters
                                for (int k = 0; k < keypadLetters.length; k++) {
                                    if (resolveFlag(k + 0)) {
                                        // A new key appends its first letter, but only while the
                                        // name is shorter than maxNameLength. Pressing the same
                                        // key again replaces the last character instead of adding
                                        // one.
                                        if (currentKey != k) {
                                            if (label.length < maxNameLength) {
                                                currentKey = k;
                                                keyCharIndex = 0;
                                                keyPending = true;
                                                char c = keypadLetters[k][0];
                                                if (label.length < maxNameLength) {
                                                    char[] ac = new char[label.length + 1];
                                                    System.arraycopy(label, 0, ac, 0, label.length);
                                                    ac[label.length] = c;
                                                    label = ac;
                                                }
                                                refreshLabel();
                                            }
                                        } else {
                                            // Cycles through the key's letters. On key 2,
                                            // "ABC2abc2" has 8 entries, so the eighth press goes
                                            // from index 7 back to 0, giving 'A'.
                                            keyCharIndex = (keyCharIndex + 1) % keypadLetters[currentKey].length;
                                            char c = keypadLetters[currentKey][keyCharIndex];
                                            // Relies on the first press having appended a
                                            // character. That keeps label non-empty while
                                            // currentKey is set.
                                            label[label.length - 1] = c;
                                            refreshLabel();
                                        }
                                        keyTimer = 0;
                                    }
                                }
                                // After 1000 ms with no further press, the pending letter is
                                // committed. The next press of the same key then starts a new
                                // character.
                                keyTimer += timeDiff;
                                if (keyTimer > 1000) {
                                    keyTimer = 0;
                                    currentKey = -1;
                                    keyCharIndex = 0;
                                    keyPending = false;
                                    refreshLabel();
                                }
                            }
                            if (currentView == 51 && (resolveFlag(17) || resolveFlag(18))) {
                                switch (currentView) {
                                    case 51:
                                        // Each press moves to the next mode and wraps at
                                        // modeCount. The screen is then rebuilt for the new mode.
                                        cycleIndex = (cycleIndex + 1) % BowlingScreen.playerCount;
                                        resetScreen();
                                        setState(51);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            switch (currentView) {
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                case 16:
                                    // Aiming is blocked on views 11 to 16 until their state has
                                    // finished.
                                    if (!isStateDone()) {
                                        aimBlocked = true;
                                        break;
                                    }
                                    aimBlocked = false;
                                    break;
                                case 27:
                                    // Items 29 and 30 need purchases 0 and 1. While an item is not
                                    // owned, its accept soft key is removed.
                                    // The purchases are the cups won before (award flags 0 and 1);
                                    // the rows are read by id.
                                    if (screen.getSelectedId() == 29
                                            && !instance.hasFlag(0)) {
                                        screen.setSoftKey(null, -3);
                                        setMenuState(screen.slots[4]);
                                        break;
                                    }
                                    if (screen.getSelectedId() == 30
                                            && !instance.hasFlag(1)) {
                                        screen.setSoftKey(null, -3);
                                        setMenuState(screen.slots[4]);
                                        break;
                                    }
                                    screen.setSoftKey(instance.cmdAccept, -2);
                                    setMenuState(screen.slots[4]);
                                    break;
                                case 54: {
                                    GameSprite _temp = instance.footerSprite;
                                    // Once the award animation ends, a new one is built from
                                    // template 176, so it keeps playing. Views 54 and 55 both go
                                    // on to update the fireworks, and all three views advance the
                                    // effects.
                                    if (_temp != null && _temp.finished) {
                                        instance.ballSprite = GameSprite.loadSprite(176);
                                        instance.footerSprite = new GameSprite(instance.ballSprite, 0, true);
                                    }
                                }
                                // falls through
                                case 55: {
                                    GameSprite[] sprites = instance.ballList;
                                    if (sprites != null) {
                                        for (int k = 0; k < sprites.length; k++) {
                                            GameSprite s = sprites[k];
                                            if (s != null) {
                                                s.update(timeDiff);
                                                if (s.finished) {
                                                    // A finished firework is replaced in the same slot,
                                                    // so the array keeps its length and its animation
                                                    // never stops.
                                                    sprites[k] = instance.createFirework();
                                                }
                                            }
                                        }
                                    }
                                }
                                // falls through
                                case 59: {
                                    animator.players[0].advanceAnimation(timeDiff, true);
                                    GameSprite _temp = footerSprite;
                                    if (_temp != null) {
                                        _temp.update(timeDiff);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            // On views 56 and 57, pressing flag 5 or fire is sent to soft key 21.
                            // Other views go through the chain below.
                            if (currentView != 56 && currentView != 57 || !resolveFlag(5) && !resolveFlag(14)) {
                                if (!resolveFlag(14)) {
                                    if (!resolveFlag(21)) {
                                        if (!resolveFlag(22)) {
                                            if (currentView == 56 && BowlingScreen.playerCount > 1
                                                    && (resolveFlag(17) || resolveFlag(18))) {
                                                handleSoftKey(21);
                                            } else if (currentView == 57 && (resolveFlag(17) || resolveFlag(18))) {
                                                handleSoftKey(22);
                                            } else if (currentView == 58) {
                                                // shot parameter tuning screen
                                                if (!resolveFlag(17) && !resolveFlag(4)) {
                                                    if (resolveFlag(18) || resolveFlag(6)) {
                                                        char[][] lines = null;
                                                        int step;
                                                        if (resolveFlag(6)) {
                                                            // Flag 6 on increase, or flag 4 on decrease, changes
                                                            // the value by 10 steps instead of 1.
                                                            step = 10;
                                                        } else {
                                                            step = 1;
                                                        }
                                                        switch (screen.getSelectedIndex()) {
                                                            case 0:
                                                                // The angle mean is capped so it never goes above
                                                                // 256. Its decrease below keeps it at -256 or
                                                                // higher.
                                                                if (GameSprite.shotParams[0] <= 256 - step) {
                                                                    GameSprite.shotParams[0] += step;
                                                                }
                                                                lines = layoutText(("Angle mean: "
                                                                        + GameSprite.shotParams[0]).toCharArray(), null);
                                                                break;
                                                            case 1:
                                                                GameSprite.shotParams[1] += step;
                                                                lines = layoutText(("Angle deviation: "
                                                                        + GameSprite.shotParams[1]).toCharArray(), null);
                                                                break;
                                                            case 2: {
                                                                // The position mean moves by 410 per step and stays
                                                                // within -17377 to 17377. An increase that would
                                                                // overshoot is skipped, so the value is not clamped
                                                                // to the edge.
                                                                int delta = step * 410;
                                                                if (GameSprite.shotParams[2] <= 17377 - delta) {
                                                                    GameSprite.shotParams[2] += delta;
                                                                }
                                                                lines = layoutText(("Position mean: "
                                                                        + fixedToString(GameSprite.shotParams[2]))
                                                                        .toCharArray(), null);
                                                                break;
                                                            }
                                                            case 3:
                                                                GameSprite.shotParams[3] += step * 205;
                                                                lines = layoutText(("Position deviation: "
                                                                        + fixedToString(GameSprite.shotParams[3]))
                                                                        .toCharArray(), null);
                                                                break;
                                                            case 4: {
                                                                // The power mean moves by 20480 per step within
                                                                // 219730 to 384526. Unlike the other values, an
                                                                // overshoot clamps the value to the bound.
                                                                int delta = step * 20480;
                                                                if (GameSprite.shotParams[4] <= 384526 - delta) {
                                                                    GameSprite.shotParams[4] += delta;
                                                                } else {
                                                                    GameSprite.shotParams[4] = 384526;
                                                                }
                                                                lines = layoutText(("Power mean: "
                                                                        + fixedToString(GameSprite.shotParams[4]))
                                                                        .toCharArray(), null);
                                                                break;
                                                            }
                                                            case 5:
                                                                GameSprite.shotParams[5] += step << 12;
                                                                lines = layoutText(("Power deviation: "
                                                                        + fixedToString(GameSprite.shotParams[5]))
                                                                        .toCharArray(), null);
                                                                break;
                                                            case 6: {
                                                                int delta = step << 11;
                                                                // The spin mean moves by 2048 per step (step << 11)
                                                                // and is kept within -98304 to 98304.
                                                                if (GameSprite.shotParams[6] <= 98304 - delta) {
                                                                    GameSprite.shotParams[6] += delta;
                                                                }
                                                                lines = layoutText(("Spin mean: "
                                                                        + fixedToString(GameSprite.shotParams[6]))
                                                                        .toCharArray(), null);
                                                                break;
                                                            }
                                                            case 7:
                                                                GameSprite.shotParams[7] += step << 10;
                                                                lines = layoutText(("Spin deviation: "
                                                                        + fixedToString(GameSprite.shotParams[7]))
                                                                        .toCharArray(), null);
                                                                break;
                                                            case 8:
                                                                GameSprite.shotCopy = !GameSprite.shotCopy;
                                                                if (GameSprite.shotCopy) {
                                                                    // Turning shot copy on zeroes all four deviations.
                                                                    // Their rows are rewritten too, so the menu matches
                                                                    // the new values.
                                                                    GameSprite.shotParams[3] = 0;
                                                                    GameSprite.shotParams[1] = 0;
                                                                    GameSprite.shotParams[5] = 0;
                                                                    GameSprite.shotParams[7] = 0;
                                                                }
                                                                lines = layoutText(("Shot copy: "
                                                                        + GameSprite.shotCopy).toCharArray(), null);
                                                                screen.setItem(screen.findItem(3),
                                                                        layoutText(("Position deviation: "
                                                                                + fixedToString(GameSprite.shotParams[3]))
                                                                                .toCharArray(), null),
                                                                        screen.findItem(3));
                                                                screen.setItem(screen.findItem(1),
                                                                        layoutText(("Angle deviation: "
                                                                                + GameSprite.shotParams[1]).toCharArray(), null),
                                                                        screen.findItem(1));
                                                                screen.setItem(screen.findItem(5),
                                                                        layoutText(("Power deviation: "
                                                                                + fixedToString(GameSprite.shotParams[5]))
                                                                                .toCharArray(), null),
                                                                        screen.findItem(5));
                                                                screen.setItem(screen.findItem(7),
                                                                        layoutText(("Spin deviation: "
                                                                                + fixedToString(GameSprite.shotParams[7]))
                                                                                .toCharArray(), null),
                                                                        screen.findItem(7));
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        // The edited row is redrawn at its own index. When
                                                        // no case matches, lines stays null.
                                                        screen.setItem(screen.getSelectedIndex(), lines,
                                                                screen.getSelectedIndex());
                                                    }
                                                } else {
                                                    char[][] lines = null;
                                                    int step;
                                                    if (!resolveFlag(4)) {
                                                        step = 1;
                                                    } else {
                                                        step = 10;
                                                    }
                                                    switch (screen.getSelectedIndex()) {
                                                        case 0:
                                                            if (GameSprite.shotParams[0] >= step - 256) {
                                                                GameSprite.shotParams[0] -= step;
                                                            }
                                                            lines = layoutText(("Angle mean: "
                                                                    + GameSprite.shotParams[0]).toCharArray(), null);
                                                            break;
                                                        case 1:
                                                            // Deviations never go below 0. A decrease larger
                                                            // than the current value sets it to 0.
                                                            if (GameSprite.shotParams[1] < step) {
                                                                GameSprite.shotParams[1] = 0;
                                                            } else {
                                                                GameSprite.shotParams[1] -= step;
                                                            }
                                                            lines = layoutText(("Angle deviation: "
                                                                    + GameSprite.shotParams[1]).toCharArray(), null);
                                                            break;
                                                        case 2: {
                                                            int delta = step * 410;
                                                            if (GameSprite.shotParams[2] >= delta - 17377) {
                                                                GameSprite.shotParams[2] -= delta;
                                                            }
                                                            lines = layoutText(("Position mean: "
                                                                    + fixedToString(GameSprite.shotParams[2]))
                                                                    .toCharArray(), null);
                                                            break;
                                                        }
                                                        case 3: {
                                                            int delta = step * 205;
                                                            if (GameSprite.shotParams[3] >= delta) {
                                                                GameSprite.shotParams[3] -= delta;
                                                            } else {
                                                                GameSprite.shotParams[3] = 0;
                                                            }
                                                            lines = layoutText(("Position deviation: "
                                                                    + fixedToString(GameSprite.shotParams[3]))
                                                                    .toCharArray(), null);
                                                            break;
                                                        }
                                                        case 4: {
                                                            int delta = step * 20480;
                                                            if (GameSprite.shotParams[4] >= delta + 219730) {
                                                                GameSprite.shotParams[4] -= delta;
                                                            } else {
                                                                GameSprite.shotParams[4] = 219730;
                                                            }
                                                            lines = layoutText(("Power mean: "
                                                                    + fixedToString(GameSprite.shotParams[4]))
                                                                    .toCharArray(), null);
                                                            break;
                                                        }
                                                        case 5: {
                                                            int delta = step << 12;
                                                            if (GameSprite.shotParams[5] < delta) {
                                                                GameSprite.shotParams[5] = 0;
                                                            } else {
                                                                GameSprite.shotParams[5] -= delta;
                                                            }
                                                            lines = layoutText(("Power deviation: "
                                                                    + fixedToString(GameSprite.shotParams[5]))
                                                                    .toCharArray(), null);
                                                            break;
                                                        }
                                                        case 6: {
                                                            int delta = step << 11;
                                                            if (GameSprite.shotParams[6] >= delta - 98304) {
                                                                GameSprite.shotParams[6] -= delta;
                                                            }
                                                            lines = layoutText(("Spin mean: "
                                                                    + fixedToString(GameSprite.shotParams[6]))
                                                                    .toCharArray(), null);
                                                            break;
                                                        }
                                                        case 7: {
                                                            int delta = step << 10;
                                                            if (GameSprite.shotParams[7] >= delta) {
                                                                GameSprite.shotParams[7] -= delta;
                                                            } else {
                                                                GameSprite.shotParams[7] = 0;
                                                            }
                                                            lines = layoutText(("Spin deviation: "
                                                                    + fixedToString(GameSprite.shotParams[7]))
                                                                    .toCharArray(), null);
                                                            break;
                                                        }
                                                        case 8:
                                                            GameSprite.shotCopy = !GameSprite.shotCopy;
                                                            if (GameSprite.shotCopy) {
                                                                GameSprite.shotParams[3] = 0;
                                                                GameSprite.shotParams[1] = 0;
                                                                GameSprite.shotParams[5] = 0;
                                                                GameSprite.shotParams[7] = 0;
                                                            }
                                                            lines = layoutText(("Shot copy: "
                                                                    + GameSprite.shotCopy).toCharArray(), null);
                                                            screen.setItem(screen.findItem(3),
                                                                    layoutText(("Position deviation: "
                                                                            + fixedToString(GameSprite.shotParams[3]))
                                                                            .toCharArray(), null),
                                                                    screen.findItem(3));
                                                            screen.setItem(screen.findItem(1),
                                                                    layoutText(("Angle deviation: "
                                                                            + GameSprite.shotParams[1]).toCharArray(), null),
                                                                    screen.findItem(1));
                                                            screen.setItem(screen.findItem(5),
                                                                    layoutText(("Power deviation: "
                                                                            + fixedToString(GameSprite.shotParams[5]))
                                                                            .toCharArray(), null),
                                                                    screen.findItem(5));
                                                            screen.setItem(screen.findItem(7),
                                                                    layoutText(("Spin deviation: "
                                                                            + fixedToString(GameSprite.shotParams[7]))
                                                                            .toCharArray(), null),
                                                                    screen.findItem(7));
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    screen.setItem(screen.getSelectedIndex(), lines,
                                                            screen.getSelectedIndex());
                                                }
                                            }
                                        } else {
                                            handleSoftKey(22);
                                        }
                                    } else {
                                        handleSoftKey(21);
                                    }
                                } else {
                                    closeScreen();
                                }
                            } else {
                                handleSoftKey(21);
                            }

                            eventTimer += (long) timeDiff;
                            elapsedTime += (long) timeDiff;

                            // data[0][5] is the screen's one-shot timeout in ms, and -1 disables
                            // it. eventTimer is reset after it fires, whatever the state.
                            int limit = ((int[]) screen.slots[0])[5];
                            if (limit != -1 && eventTimer >= limit) {
                                int view = currentView;
                                int state = peekStack();
                                if (state == 5 || state == 6) {
                                    switch (view) {
                                        case 3:
                                            playTrack(0, 0);
                                            setState(5);
                                            break;
                                        case 4:
                                            replaceStack(2);
                                            break;
                                        default:
                                            if (isCommunityMode()) {
                                                switch (view) {
                                                    case 31:
                                                        cancelRequest();
                                                        // time out the pending community request
                                                        switch (cursorRow) {
                                                            case 3:
                                                                onShowPublishers(-1);
                                                                break;
                                                            case 32:
                                                                onShowMenu(-1, -1);
                                                                break;
                                                            case 34:
                                                            case 35:
                                                                onMessage(-1, (String) null, -1);
                                                                break;
                                                            case 39:
                                                                onShowCommunity(-1);
                                                                break;
                                                            case 43:
                                                                onShowMoreGames(-1);
                                                                break;
                                                            case 60:
                                                                onShowMainMenuBackground(-1);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            break;
                                    }
                                }
                                eventTimer = 0L;
                            }
                            int period = ((int[]) screen.slots[0])[6];
                            // data[0][6] is a repeating period. Subtracting the period keeps the
                            // overshoot, so with period 500 and 620 ms elapsed, the next firing is
                            // 380 ms away.
                            if (period != -1 && elapsedTime >= period) {
                                elapsedTime -= (long) period;
                                int view = currentView;
                                int state = peekStack();
                                if (state != 5 && state != 6) {
                                    // Leaves the state switch, so the period is only acted on in
                                    // states 5 and 6.
                                    break;
                                }
                                if (view != 4 && view != 3) {
                                    if (view == 1) {
                                        // View 1 counts down from 10 periods and rebuilds each
                                        // time. At -1 it saves and picks the next view from the
                                        // save result and the mode.
                                        inputLimit--;
                                        if (inputLimit <= -1) {
                                            if (saveGame(-1)) {
                                                if (isCommunityMode()) {
                                                    // A stored name goes straight to view 32. Without
                                                    // one, the cursor is set and the community menu
                                                    // takes over.
                                                    if (getInputBuffer() != null
                                                            && getInputBuffer().length != 0) {
                                                        setState(32);
                                                        break;
                                                    }
                                                    setCursor(32, 37);
                                                    menu.query(listener);
                                                    break;
                                                }
                                                setState(4);
                                                break;
                                            }
                                            setState(24);
                                            break;
                                        }
                                        createScreen(view);
                                    }
                                    break;
                                }
                                createScreen(view);
                            }
                            break;
                        }
                        // Reached only on view 4.
                        replaceStack(2);
                        break;
                    }
                    case 8:
                        switch (cursorIndex) {
                            case 1:
                                if (!resolveFlag(22)) {
                                    if (!resolveFlag(21)) {
                                        if (resolveFlag(0)) {
                                            // Button 0 can only skip during animator phases 7 and
                                            // 8. In other phases the press does nothing this
                                            // frame.
                                            if (animator.state != 8 && animator.state != 7)
                                                break;
                                            animator.aimLocked = true;
                                            break;
                                        }
                                        BowlingScreen _temp = animator;
                                        if (_temp != null)
                                            _temp.update(timeDiff);
                                        break;
                                    }
                                    // Flag 21 is sent as a -5 key press to the bowling screen.
                                    animator.pendingState = -5;
                                    keyPressed(animator.pendingState);
                                    break;
                                }
                                // Flag 22 pushes state 7 on top of state 8.
                                pushStack(7);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 9:
                        if (getProgress() == -4096 && (instance.resolveFlag(21) || instance.resolveFlag(14))) {
                            replaceStack(8);
                            if (BowlingScreen.twoPlayer) {
                                // Always true, since mID is 9 here. A pause is therefore always
                                // requested, with the current soft-key labels stored for
                                // restoring.
                                if (mID != 7) {
                                    exiting2 = true;
                                    cacheA2 = ballModel;
                                    cacheB2 = cmdAccept;
                                    instance.pushStack(7);
                                }
                                instance.setState(52);
                            }
                            break;
                        }
                        if (getProgress() == -4096) {
                            setMenuState(cmdAccept);
                        }
                        break;
                    case 10: {
                        GameSprite _temp = hintSprite;

                        if (_temp != null) {
                            _temp.tick(timeDiff);
                        }

                        break;
                    }
                    case 11:
                        if (getProgress() == -4096) {
                            replaceStack(10);
                        }
                        break;
                    case 12: {
                        GameSprite _temp = bossSprite;
                        if (_temp != null) {
                            if (_temp.canvas.resolveFlag(22)) {
                                _temp.canvas.replaceStack(3);
                            } else if (_temp.canvas.resolveFlag(18)) {
                                // Cycles through 19 entries.
                                _temp.selection = (_temp.selection + 1) % 19;
                                _temp.refresh();
                            } else if (_temp.canvas.resolveFlag(17)) {
                                // Adding 19 before taking the remainder keeps the value
                                // non-negative: going back from 0 gives 18.
                                _temp.selection = (19 + _temp.selection - 1)
                                        % 19;
                                _temp.refresh();
                            }
                        }
                        break;
                    }
                    case 13:
                        if (getProgress() == -4096) {
                            replaceStack(12);
                        }

                        break;
                    case 15:
                        if (getProgress() == -4096) {
                            replaceStack(5);
                        }
                        break;
                    case 17:
                        if (getProgress() == -4096) {
                            resetScreen();
                            decrementStateIndex();
                            popStack();
                            // Shows view 54 when the difficulty has changed and view 55 when it
                            // has not.
                            if (BowlingScreen.winStreak != getDifficultyScale()) {
                                setState(54);
                            } else {
                                setState(55);
                            }
                        }

                        break;
                    default:
                        break;
                }

            }
            repaint();
            serviceRepaints();

            renderedFrames++;
            synchronized (this) {
                fcdiff++;
                // Pause handshake on this object's monitor. 1 means a pause was requested: the
                // state is applied, 2 is stored, and the thread waits until another thread
                // notifies it. 3 means resume was requested: the state is applied and the value
                // goes back to 0.
                if (this.frameCount == 1) {
                    consumeActiveFlags();
                    openPauseMenu();
                    this.frameCount = 2;

                    try {
                        this.wait();
                    } catch (Exception ie) {
                    }
                } else if (this.frameCount == 3) {
                    consumeActiveFlags();
                    openPauseMenu();
                    this.frameCount = 0;
                }
            }

            boolean first = true;

            while (true) {
                // wait until the next frame if needed
                long currentTime = System.currentTimeMillis();
                long elapsed = currentTime - startTime;

                // Sleeps until getDelay ms have passed since the last frame start. The first check
                // always sleeps at least 1 ms, so the thread yields every frame even when it is
                // running late.
                int time = (int) (this.getDelay() - elapsed);
                if (first) {
                    first = false;
                    time = Math.max(1, time);
                }
                if (time <= 0) {
                    startTime = currentTime;
                    char[][] lines = debugLines;
                    // Once a second, the frame count is posted to the visible frame-rate line and
                    // the counter restarts.
                    if (currentTime - frametime > 1000) {
                        if (lines[0] != null) lines[0] = Integer.toString(fcdiff).toCharArray();

                        frametime = currentTime;
                        fcdiff = 0;
                    }
                    // The memory lines are refreshed every frame while shown. Total memory goes in
                    // line 2 and free memory in line 1.
                    if (lines[2] != null) {
                        lines[2] = Integer.toString(((int) Runtime.getRuntime().totalMemory())).toCharArray();
                        lines[1] = Integer.toString((int) Runtime.getRuntime().freeMemory()).toCharArray();
                    }
                    break;
                }
                try {
                    Thread.sleep(time);
                } catch (Exception ie) {
                }
            }

        }

        // exit the application
        if (AppHolder.midlet != null) {
            ((MIDlet) AppHolder.midlet).notifyDestroyed();
        }

    }

    /**
     * Called by the platform on every repaint. Drawing happens under lock so the scene stack and
     * the shared fields it reads are not changed halfway through a frame.
     */
    public final void paint(Graphics g) {
        // Landscape orientation is not supported: the user is asked to rotate the device.
        if (getWidth() > getHeight()) {
            // Only the first paint after turning to landscape cycles hide/show, so pause and
            // resume logic runs once per rotation rather than on every frame.
            if (!isLandscape) {
                isLandscape = true;
                hideNotify();
                showNotify();
            }
        } else {
            // Returning to portrait clears the flag so the next rotation to landscape triggers the
            // hide/show cycle again.
            isLandscape = false;
        }
        if (!isLandscape) {
            // When interrupted is set, nothing from the scene stack is drawn; the "Press 5" message
            // below is shown instead.
            if (!interrupted) {
                synchronized (lock) {
                    int sceneId = peekStack();
                    switch (sceneId) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 9:
                        case 11:
                        case 13:
                        case 14:
                        case 15:
                        case 17:
                            {
                                // Scenes 1 and 2 draw a full-screen backdrop; every other scene in
                                // this group draws the standard frame with a heading.
                                if (sceneId != 2 && sceneId != 1) {
                                    int top = drawFrame(g);
                                    char[] header = lookupText(0, labelTexts, 0);
                                    if (header != null) {
                                        // Header band height is one heading line plus 6 pixels of
                                        // padding; the text is centred vertically inside it,
                                        // offset 3 from the top.
                                        int headerH = headingFont.lineHeight() + 6;
                                        top += 3;
                                        headingFont.drawChars(g, header, 0, header.length, 120,
                                                3 + (headerH - headingFont.lineHeight() >> 1), 17);
                                    }
                                    if (sceneId == 9) {
                                        // Scene 9 wraps its body text to 234 pixels, which is the
                                        // 240 width minus a 3-pixel margin on each side, and draws
                                        // it below the header.
                                        char[][] lines = wrapText(backSprite, lookupText(65, labelTexts, 0), 234, null);
                                        drawLines(g, backSprite, lines, 3, top, 240, 0, lines.length, true);
                                    }
                                } else {
                                    // Scene 2 fills with a solid colour and centres the backdrop
                                    // vertically at x 48. It returns early, so it never draws the
                                    // progress bar.
                                    if (sceneId != 1) {
                                        g.setColor(12700);
                                        g.fillRect(0, 0, 240, 320);
                                        g.drawImage(backdropImage, 48, 160 - (backdropImage.getHeight() >> 1), 20);
                                        if (aimed) {
                                            char[][] labelLines = wrapText(backSprite, lookupText(166, text, 1), 240, null);
                                            // The caption block is bottom-aligned, leaving one
                                            // spare line under it. With 14-pixel lines and 2
                                            // wrapped lines this gives y = 320 - 14*3 = 278.
                                            int linesY = 320 - backSprite.lineHeight() * (labelLines.length + 1);
                                            drawLines(g, backSprite, labelLines, 0, linesY, 240, getStateFlag(),
                                                    getStateValue(), true);
                                        }
                                        break;
                                    }
                                    g.setColor(16777215);
                                    g.fillRect(0, 0, 240, 320);
                                    if (logoImage != null) {
                                        g.drawImage(logoImage, 120 - logoImage.getWidth() / 2,
                                                160 - logoImage.getHeight() / 2, 20);
                                    }
                                }
                                int prog = getProgress();
                                // A progress value of -4096 means loading is finished. Scene 9
                                // then shows its centred prompt at the bottom instead of the bar.
                                if (prog == -4096) {
                                    if (sceneId == 9) {
                                        char[] tap = lookupText(136, labelTexts, 0);
                                        backSprite.drawChars(g, tap, 0, tap.length,
                                                120 - backSprite.charsWidth(tap, 0, tap.length) / 2,
                                                320 - backSprite.lineHeight(), 20);
                                    }
                                    break;
                                }
                                // Loading progress bar
                                g.setColor(0);
                                g.drawRect(36, 306, 168, 12);
                                g.setColor(11206665);
                                // Progress is 12-bit fixed point, where 4096 is 1.0, and 675840 is
                                // 165 << 12. At half progress (2048) the fill is 165*0.5 = 82
                                // pixels, so full progress fills 165 of the 168-pixel outline.
                                g.fillRect(38, 308, fixedMul(675840, prog) >> 12, 9);
                                break;
                            }
                        case 5:
                        case 6:
                        case 7:
                        case 16:
                            switch (currentView) {
                                case 28:
                                case 29:
                                case 30:
                                    {
                                        if (text == null) {
                                            text = loadLabels(1);
                                        }
                                        int labelIndex = 0;
                                        int points = 0;
                                        String palettePath = "/trophy_bronze.plte";
                                        // Gap is the width times 205/4096, about 5 percent. At a
                                        // width of 240 this gives 12 pixels.
                                        int gap = fixedMul(getWidth() << 12, 205) >> 12;
                                        // The tier chooses the trophy palette, the name text id
                                        // and the points shown. Any other value keeps the bronze
                                        // palette with text id 0 and 0 points.
                                        switch (trophyTier) {
                                            case 0:
                                                points = 3;
                                                labelIndex = 323;
                                                break;
                                            case 1:
                                                palettePath = "/trophy_silver.plte";
                                                labelIndex = 324;
                                                points = 4;
                                                break;
                                            case 2:
                                                points = 5;
                                                palettePath = "/trophy_gold.plte";
                                                labelIndex = 325;
                                                break;
                                            default:
                                                break;
                                        }
                                        // The points number is passed in as the single
                                        // substitution argument for text 330.
                                        char[][] pointsLines = wrapText(backSprite, lookupText(330, text, 1), getWidth(),
                                                new char[][]{new StringBuffer().append(points).append("").toString()
                                                .toCharArray()});
                                        char[] trophyName = lookupText(labelIndex, text, 1);
                                        char[] title = lookupText(326, text, 1);
                                        char[][] descLines = wrapText(backSprite, lookupText(322, text, 1), getWidth(),
                                                new char[][]{trophyName});
                                        int headerH = paintBackground(g);
                                        drawFrame(g);
                                        headingFont.drawChars(g, title, 0, title.length, getWidth() >> 1,
                                                3 + (headerH - headingFont.lineHeight() >> 1), 17);
                                        // The trophy image is built from resource bytes 26 with
                                        // the tier's palette chunk inserted. This happens on every
                                        // paint, so the PNG is decoded each frame.
                                        byte[] trophyData = BowlingScreen.insertChunk(getBytes(26), readResource(palettePath));
                                        Image trophyImg = Image.createImage(trophyData, 0, trophyData.length);
                                        int descY = 0 + (titleImage.getHeight() + gap);
                                        for (int i = 0; i < descLines.length; i++) {
                                            backSprite.drawChars(g, descLines[i], 0, descLines[i].length, getWidth() >> 1,
                                                    descY, 17);
                                            descY += backSprite.lineHeight();
                                        }
                                        // Anchor 3 is HCENTER|VCENTER, so the trophy is centred on
                                        // the screen. The points text starts one gap below the
                                        // trophy's lower edge.
                                        g.drawImage(trophyImg, getWidth() >> 1, getHeight() >> 1, 3);
                                        int pointsY = (getHeight() + trophyImg.getHeight() >> 1) + gap;
                                        for (int i = 0; i < pointsLines.length; i++) {
                                            backSprite.drawChars(g, pointsLines[i], 0, pointsLines[i].length,
                                                    getWidth() >> 1, pointsY, 17);
                                            pointsY += backSprite.lineHeight();
                                        }
                                        break;
                                    }
                                case 53:
                                    {
                                        GameSprite font = headingFont;
                                        int y = paintBackground(g);
                                        drawFrame(g);
                                        if (footerChars != null) {
                                            font.drawChars(g, footerChars, 0, footerChars.length, getWidth() >> 1,
                                                    3 + (y - font.lineHeight()) >> 1, 17);
                                            y = titleImage.getHeight() + 3 + 6;
                                        }
                                        GameSprite body = backSprite;
                                        if (titleText != null) {
                                            body.drawChars(g, titleText, 0, titleText.length, getWidth() >> 1, y, 17);
                                            y += body.lineHeight();
                                        }
                                        int shown = 0;
                                        char[][] wrappedText = wrapText(body,
                                                (char[]) BowlingScreen.eventQueue.elementAt(BowlingScreen.replayIndex - 1),
                                                234, null);
                                        // At most two wrapped lines of the event text are drawn;
                                        // any lines beyond that are dropped.
                                        for (int i = 0; i < wrappedText.length && shown < 2; i++) {
                                            shown++;
                                            int lineX = 3 + (240 - body.charsWidth(wrappedText[i], 0, wrappedText[i].length) >> 1);
                                            body.drawChars(g, wrappedText[i], 0, wrappedText[i].length, lineX, y, 20);
                                            y += body.lineHeight() + 3;
                                        }
                                        char[] scoreLabel = lookupText(115, labelTexts, 0);
                                        body.drawChars(g, scoreLabel, 0, scoreLabel.length, getWidth() >> 1, y, 17);
                                        y += body.lineHeight();
                                        char[] score = (char[]) BowlingScreen.snapshotQueue.elementAt(BowlingScreen.replayIndex - 1);
                                        body.drawChars(g, score, 0, score.length, getWidth() >> 1, y, 17);
                                        y += body.lineHeight();
                                        if (subtitleText != null) {
                                            body.drawChars(g, subtitleText, 0, subtitleText.length, getWidth() >> 1, y, 17);
                                            y += body.lineHeight();
                                        }
                                        // replayQueue holds two entries per replay, and entry
                                        // 2*(replayIndex-1) is compared against 19. Below 19 the
                                        // generic image is drawn instead of backBuffer and
                                        // bottomImage.
                                        if (((Integer) BowlingScreen.replayQueue.elementAt(BowlingScreen.replayIndex - 1 << 1))
                                                .intValue() >= 19) {
                                            if (((Integer) BowlingScreen.replayQueue.elementAt(BowlingScreen.replayIndex - 1 << 1))
                                                    .intValue() >= 19) {
                                                if (backBuffer != null) {
                                                    int shift;
                                                    // When both images are present, backBuffer is drawn
                                                    // right-aligned 5 pixels left of centre (anchor 24
                                                    // is TOP|RIGHT), and bottomImage sits 5 pixels right
                                                    // of centre, vertically centred on it.
                                                    if (bottomImage == null) {
                                                        shift = 0;
                                                    } else {
                                                        shift = 5;
                                                    }
                                                    int anchor;
                                                    if (bottomImage == null) {
                                                        anchor = 17;
                                                    } else {
                                                        anchor = 24;
                                                    }
                                                    g.drawImage(backBuffer, 120 - shift, y, anchor);
                                                }
                                                if (bottomImage != null) {
                                                    if (backBuffer != null) {
                                                        g.drawImage(bottomImage, 125, y + (backBuffer.getHeight() >> 1), 6);
                                                    } else {
                                                        g.drawImage(bottomImage, 120, y + 10, 17);
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                        g.drawImage(image, 120, y, 17);
                                        break;
                                    }
                                case 55:
                                    {
                                        int bottomMargin = backSprite.lineHeight() + 4 + 3;
                                        int labelIndex = 0;
                                        if (text == null) {
                                            text = loadLabels(1);
                                        }
                                        switch (trophyTier) {
                                            case 0:
                                                labelIndex = 323;
                                                break;
                                            case 1:
                                                labelIndex = 324;
                                                break;
                                            case 2:
                                                labelIndex = 325;
                                                break;
                                            default:
                                                break;
                                        }
                                        cacheA = lookupText(labelIndex, text, 1);
                                        cacheB = lookupText(332, text, 1);
                                        cacheC = lookupText(326, text, 1);
                                        // The plain trophy image is decoded once and kept in
                                        // cacheImage. The cacheA to cacheD texts, in contrast, are
                                        // looked up again on every paint.
                                        if (cacheImage == null) {
                                            byte[] data = getBytes(26);
                                            cacheImage = Image.createImage(data, 0, data.length);
                                        }
                                        GameSprite font = headingFont;
                                        int headerH = paintBackground(g);
                                        drawFrame(g);
                                        font.drawChars(g, cacheC, 0, cacheC.length, 120, 3 + (headerH - font.lineHeight()) >> 1, 17);
                                        int y = titleImage.getHeight() + 3 + 6;
                                        backSprite.drawChars(g, cacheB, 0, cacheB.length, 120, y, 17);
                                        GameSprite player = animator.players[0];
                                        // The figure is placed so its 212-pixel height ends just
                                        // above the bottom margin, which is one body line plus 7.
                                        player.drawFigure(g, 7, 320 - bottomMargin - 212, true);
                                        // Text is centred in the space to the right of the figure:
                                        // (233 + width) / 2. The wrap width is twice the distance
                                        // from that centre to the right edge, to match anchor 33
                                        // (HCENTER|BOTTOM).
                                        int textX = 233 + player.width >> 1;
                                        int textY = 320 - ((backSprite.lineHeight() << 1) + bottomMargin);
                                        cacheD = wrapText(backSprite, lookupText(331, text, 1), 240 - textX << 1,
                                                new char[][]{cacheA});
                                        for (int i = 0; i < cacheD.length; i++) {
                                            backSprite.drawChars(g, cacheD[i], 0, cacheD[i].length, textX, textY, 33);
                                            textY += backSprite.lineHeight();
                                        }
                                        GameSprite footer = footerSprite;
                                        if (footer != null) {
                                            // The footer and balls are drawn at 320 plus an
                                            // offset, which sits at or below the 320-pixel screen
                                            // bottom.
                                            footer.drawAt(g, 0, 320 + backSprite.lineHeight());
                                        }
                                        GameSprite[] balls = instance.ballList;
                                        if (balls != null) {
                                            for (int i = 0; i < balls.length; i++) {
                                                GameSprite ball = balls[i];
                                                if (ball != null) {
                                                    ball.drawAt(g, ball.getX(), 320 + ball.getY());
                                                }
                                            }
                                        }
                                        break;
                                    }
                                case 59:
                                    {
                                        if (text == null) {
                                            text = loadLabels(1);
                                        }
                                        char[] title;
                                        // In single-player play the title comes from the label
                                        // table; in two-player play it comes from the trophy text
                                        // table.
                                        if (!BowlingScreen.twoPlayer) {
                                            title = lookupText(4, labelTexts, 0);
                                        } else {
                                            title = lookupText(326, text, 1);
                                        }
                                        char[] desc = lookupText(333, text, 1);
                                        GameSprite font = headingFont;
                                        int headerH = paintBackground(g);
                                        drawFrame(g);
                                        font.drawChars(g, title, 0, title.length, 120, 3 + (headerH - font.lineHeight() >> 1), 17);
                                        GameSprite player = animator.players[0];
                                        player.flipped = false;
                                        int textX = 7 + player.width;
                                        int textWidth = 234 - textX;
                                        char[][] lines = wrapText(backSprite, desc, textWidth, null);
                                        GameSprite body = backSprite;
                                        int textY = titleImage.getHeight() + backSprite.lineHeight();
                                        int stateFlag = getStateFlag();
                                        int stateValue = getStateValue();
                                        boolean flushLeft;
                                        // Text is drawn flush left only when textX is 0. Since
                                        // textX is 7 plus the player width, this happens only if
                                        // that sum is 0.
                                        if (textX != 0) {
                                            flushLeft = false;
                                        } else {
                                            flushLeft = true;
                                        }
                                        drawLines(g, body, lines, textX, textY, textWidth, stateFlag, stateValue, flushLeft);
                                        int figureY = getHeight() - (backSprite.lineHeight() + 4 + 6) - 212;
                                        // offsetX is subtracted so the visible figure lines up at
                                        // x 6, whatever the sprite's own offset.
                                        player.drawFigure(g, 6 - player.offsetX, figureY, true);
                                        GameSprite footer = footerSprite;
                                        if (footer != null) {
                                            footer.drawAt(g, 0, getHeight());
                                        }
                                        break;
                                    }
                                default:
                                    {
                                        GameSprite current = this.screen;
                                        int view = this.currentView;
                                        // The clip is reset because earlier drawing in this frame,
                                        // such as the score sheet portrait, may have narrowed it.
                                        g.setClip(0, 0, 240, 320);
                                        switch (current.getKind()) {
                                            case -10:
                                            case -3:
                                                {
                                                    int top = drawFrame(g);
                                                    if (current.getTitleLines() != null) {
                                                        // The header is sized for every title line, but each
                                                        // line is drawn at the same y, so titles with more
                                                        // than one line overlap.
                                                        int headerH = current.getTitleLines().length
                                                                * (headingFont.lineHeight() + 3) + 3;
                                                        top += 3;
                                                        int i = 0;
                                                        g.setColor(16777215);
                                                        for (; i < current.getTitleLines().length; i++) {
                                                            headingFont.drawChars(g, current.getTitleLines()[i], 0,
                                                                    current.getTitleLines()[i].length, 120,
                                                                    3 + (headerH - headingFont.lineHeight() >> 1), 17);
                                                        }
                                                    }
                                                    int blockH;
                                                    // The text block height uses the smaller of the
                                                    // item's line count and getStateValue(), and drops
                                                    // the trailing 3-pixel gap. For example, 4 lines at
                                                    // 14 pixels give 4*17 - 3 = 65.
                                                    if (current.getItems()[0].length <= getStateValue()) {
                                                        blockH = current.getItems()[0].length * (backSprite.lineHeight() + 3) - 3;
                                                    } else {
                                                        blockH = getStateValue() * (backSprite.lineHeight() + 3) - 3;
                                                    }
                                                    int blockY;
                                                    // Views 51, 52, 56 and 57 start at the frame top.
                                                    // All other views centre the block vertically in
                                                    // contentHeight.
                                                    if (view != 52 && view != 51 && view != 56 && view != 57) {
                                                        blockY = (contentHeight - blockH) / 2;
                                                    } else {
                                                        blockY = top;
                                                    }
                                                    // View 52 draws at blockY without the title offset;
                                                    // the other views shift the text below the title
                                                    // image.
                                                    if (view != 52) {
                                                        drawLines(g, backSprite, current.getItems()[0], 3,
                                                                blockY + titleImage.getHeight(), 234, getStateFlag(),
                                                                getStateValue(), true);
                                                    } else {
                                                        drawLines(g, backSprite, current.getItems()[0], 3, blockY, 234,
                                                                getStateFlag(), getStateValue(), true);
                                                    }
                                                    int arrowX = 240 - backSprite.charsWidth(labelA, 0, labelA.length);
                                                    int upY = titleImage.getHeight() + 3;
                                                    int downY = top + contentHeight - backSprite.lineHeight();
                                                    // The up and down markers appear only while there is
                                                    // more text above or below the visible lines.
                                                    if (!isStateEmpty()) {
                                                        backSprite.drawChars(g, labelA, 0, labelA.length, arrowX, upY, 20);
                                                    }
                                                    if (!isStateDone()) {
                                                        backSprite.drawChars(g, cancelLabel, 0, cancelLabel.length, arrowX,
                                                                downY, 36);
                                                    }
                                                    if (view == 54 || view == 55) {
                                                        int streak = BowlingScreen.winStreak;
                                                        GameSprite player = animator.players[0];
                                                        player.drawFigure(g, 7,
                                                                320 - (backSprite.lineHeight() + 4 + 3) - 212, true);
                                                        int textX = 7 + player.width;
                                                        int textId;
                                                        // A win streak of exactly 5 selects text 130; any
                                                        // other streak selects text 128.
                                                        if (streak != 5) {
                                                            textId = 128;
                                                        } else {
                                                            textId = 130;
                                                        }
                                                        int textWidth = 234 - textX;
                                                        char[][] lines = wrapText(backSprite,
                                                                lookupText(textId, labelTexts, 0), textWidth, null);
                                                        GameSprite body = backSprite;
                                                        int textY = titleImage.getHeight() + backSprite.lineHeight();
                                                        int stateFlag = getStateFlag();
                                                        int stateValue = getStateValue();
                                                        boolean flushLeft;
                                                        if (textX == 0) {
                                                            flushLeft = true;
                                                        } else {
                                                            flushLeft = false;
                                                        }
                                                        drawLines(g, body, lines, textX, textY, textWidth, stateFlag,
                                                                stateValue, flushLeft);
                                                        GameSprite footer = footerSprite;
                                                        if (footer != null) {
                                                            footer.drawAt(g, 0, getHeight());
                                                        }
                                                        GameSprite[] balls = instance.ballList;
                                                        if (balls != null) {
                                                            for (int i = 0; i < balls.length; i++) {
                                                                GameSprite ball = balls[i];
                                                                if (ball != null) {
                                                                    ball.drawAt(g, ball.getX(), getHeight() + ball.getY());
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (view != 51 && view != 56 && view != 57) {
                                                        if (view == 52) {
                                                            GameSprite player = animator.players[1];
                                                            player.flipped = false;
                                                            int figureY = 320 - (backSprite.lineHeight() + 4 + 3) - 212;
                                                            player.drawFigure(g, 240 - player.width >> 1, figureY, false);
                                                        }
                                                    } else {
                                                        // Score sheet: ten frames in rows of three, then the total
                                                        Image darkTile = loadImage("/scrdark.png");
                                                        BowlingScreen game = animator;
                                                        // The grid is centred on three dark tiles. The cell
                                                        // x positions start 55 pixels further right than
                                                        // that.
                                                        int gridX = 120 - (darkTile.getWidth() >> 1) * 3;
                                                        // By default the sheet and portrait follow
                                                        // cycleIndex. Views 56 and 57 fix them to player 0
                                                        // and player 1.
                                                        GameSprite sheet = game.playerStates[cycleIndex];
                                                        int playerIndex = game.players[cycleIndex].characterIndex;
                                                        if (view == 56 || view == 57) {
                                                            if (view == 56) {
                                                                playerIndex = 0;
                                                            } else {
                                                                playerIndex = 1;
                                                            }
                                                            if (view == 56) {
                                                                sheet = game.playerStates[0];
                                                            } else {
                                                                sheet = game.playerStates[1];
                                                            }
                                                        }
                                                        GameSprite smallFont = extraSmallFont;
                                                        Image tile = loadImage("/scrdark.png");
                                                        String sheetName = sheet.name;
                                                        char[] rolls;
                                                        if (sheetName == null) {
                                                            rolls = null;
                                                        } else {
                                                            rolls = sheetName.toCharArray();
                                                        }
                                                        int cellY = blockY + 5;
                                                        int cellX = gridX + 55;
                                                        // rolls stores four characters per frame, as the top
                                                        // bar reads them: frames 1 to 9 show indices 4f+2 and
                                                        // 4f+3 (f from 0); frame 10 shows 37, 38 and 39.
                                                        int rollIndex = -1;
                                                        for (int frame = 0; frame < 10; frame++) {
                                                            rollIndex += 2;
                                                            // Frame 10 uses a wider tile with three roll boxes,
                                                            // and its score is placed at offset 37 instead of
                                                            // 28.
                                                            if (frame == 9) {
                                                                g.drawImage(loadImage("/scr10d.png"), cellX, cellY, 20);
                                                                char[] number = Integer.toString(frame + 1).toCharArray();
                                                                smallFont.drawChars(g, number, 0, number.length, cellX + 27,
                                                                        cellY + 15, 33);
                                                                if (rolls != null) {
                                                                    int rollY = cellY + 29;
                                                                    smallFont.drawChars(g, rolls, rollIndex, 1, cellX + 13,
                                                                            rollY, 40);
                                                                    rollIndex++;
                                                                    smallFont.drawChars(g, rolls, rollIndex, 1, cellX + 30,
                                                                            rollY, 40);
                                                                    rollIndex++;
                                                                    smallFont.drawChars(g, rolls, rollIndex, 1, cellX + 46,
                                                                            rollY, 40);
                                                                }
                                                            } else {
                                                                g.drawImage(tile, cellX, cellY, 20);
                                                                // Only one digit is drawn for frames 1 to 9, which
                                                                // is enough because they are single digits.
                                                                smallFont.drawChars(g, Integer.toString(frame + 1).toCharArray(),
                                                                        0, 1, cellX + (tile.getWidth() >> 1), cellY + 15,
                                                                        33);
                                                                if (rolls != null) {
                                                                    int firstRoll = rollIndex + 1;
                                                                    smallFont.drawChars(g, rolls, firstRoll, 1, cellX + 13,
                                                                            cellY + 29, 40);
                                                                    rollIndex = firstRoll + 1;
                                                                    smallFont.drawChars(g, rolls, rollIndex, 1, cellX + 30,
                                                                            cellY + 29, 40);
                                                                }
                                                            }
                                                            int frameScore = sheet.frameScores[frame];
                                                            // A frame score of -1 means the frame is not scored
                                                            // yet, so its cell is left blank.
                                                            if (frameScore != -1) {
                                                                char[] scoreChars = Integer.toString(frameScore).toCharArray();
                                                                int scoreX;
                                                                if (frame == 9) {
                                                                    scoreX = 37;
                                                                } else {
                                                                    scoreX = 28;
                                                                }
                                                                smallFont.drawChars(g, scoreChars, 0, scoreChars.length,
                                                                        cellX + scoreX, cellY + 41, 40);
                                                            }
                                                            // After every third frame (3, 6 and 9) the layout
                                                            // starts a new row. Frame 10 lands first in row
                                                            // four, and the total tile goes to its right.
                                                            if ((frame + 1) % 3 == 0 && frame != 0) {
                                                                cellX = gridX + 55;
                                                                cellY += tile.getHeight() + 5;
                                                            } else {
                                                                cellX += tile.getWidth() + 3;
                                                            }
                                                        }
                                                        int totalY = cellY + 5;
                                                        int totalX = cellX + 15;
                                                        g.drawImage(loadImage("/scrttl.png"), totalX, cellY, 20);
                                                        char[] totalLabel = lookupText(8, labelTexts, 0);
                                                        smallFont.drawChars(g, totalLabel, 0, totalLabel.length, totalX + 26,
                                                                totalY, 17);
                                                        char[] total;
                                                        // A total of zero or less is shown as 0.
                                                        if (sheet.getTotalScore() > 0) {
                                                            total = Integer.toString(sheet.getTotalScore()).toCharArray();
                                                        } else {
                                                            total = Integer.toString(0).toCharArray();
                                                        }
                                                        smallFont.drawChars(g, total, 0, total.length, totalX + 26,
                                                                totalY + smallFont.lineHeight(), 17);
                                                        g.setColor(5544899);
                                                        g.fillRect(7, 220, 101, 60);
                                                        String playerLabel = animator.players[cycleIndex].name;
                                                        GameSprite nameFont;
                                                        // Names wider than the 101-pixel name panel switch
                                                        // to the extra-small font.
                                                        if (101 >= backSprite.charsWidth(playerLabel.toCharArray(), 0,
                                                                playerLabel.length())) {
                                                            nameFont = backSprite;
                                                        } else {
                                                            nameFont = extraSmallFont;
                                                        }
                                                        // For character 1 the name is split at the first
                                                        // space over two lines. The second part keeps its
                                                        // leading space.
                                                        if (animator.players[cycleIndex].characterIndex == 1) {
                                                            int space = playerLabel.indexOf(32);
                                                            char[] firstLine;
                                                            if (space != -1) {
                                                                firstLine = playerLabel.substring(0, space).toCharArray();
                                                            } else {
                                                                firstLine = playerLabel.toCharArray();
                                                            }
                                                            char[] secondLine;
                                                            if (space != -1) {
                                                                secondLine = playerLabel.substring(space).toCharArray();
                                                            } else {
                                                                secondLine = null;
                                                            }
                                                            nameFont.drawChars(g, firstLine, 0, firstLine.length, 57, 220, 17);
                                                            if (secondLine != null) {
                                                                nameFont.drawChars(g, secondLine, 0, secondLine.length, 57,
                                                                        220 + backSprite.lineHeight(), 17);
                                                            }
                                                        } else {
                                                            char[] nameChars = playerLabel.toCharArray();
                                                            // A name still too wide is cut to 6 characters plus
                                                            // "...". This needs at least 6 characters, or
                                                            // substring throws.
                                                            if (101 < nameFont.charsWidth(nameChars, 0, playerLabel.length())) {
                                                                nameChars = playerLabel.substring(0, 6).concat("...")
                                                                        .toCharArray();
                                                            }
                                                            if (nameChars == null) {
                                                                nameChars = playerName.toCharArray();
                                                            }
                                                            nameFont.drawChars(g, nameChars, 0, nameChars.length, 57, 220, 17);
                                                        }
                                                        // With more than one player, a switch label and
                                                        // left/right arrow icons are drawn at the bottom of
                                                        // the name panel.
                                                        if (BowlingScreen.playerCount > 1) {
                                                            char[] switchLabel = lookupText(7, labelTexts, 0);
                                                            int labelH = nameFont.lineHeight() - 1;
                                                            nameFont.drawChars(g, switchLabel, 0, switchLabel.length, 57,
                                                                    220 + (60 - labelH), 17);
                                                            int arrowY = 280 - (labelH >> 1);
                                                            g.drawImage(getImage(130), 7, arrowY, 6);
                                                            g.drawImage(getImage(131), 108, arrowY, 10);
                                                        }
                                                        g.setColor(5544899);
                                                        // Three nested fills draw a border ring, then a
                                                        // darker inner panel. The clip is then limited to
                                                        // that panel so the portrait figure is cropped to
                                                        // it.
                                                        g.fillRect(6, 76, 102, 127);
                                                        g.setColor(5880818);
                                                        g.fillRect(5, 75, 104, 129);
                                                        g.setColor(4158610);
                                                        g.fillRect(7, 77, 100, 125);
                                                        g.setClip(7, 77, 100, 125);
                                                        GameSprite portrait = animator.players[playerIndex];
                                                        portrait.flipped = false;
                                                        portrait.drawFigure(g, 7, 14, true);
                                                    }
                                                    Object leftLabel;
                                                    if (!aimBlocked) {
                                                        leftLabel = null;
                                                    } else {
                                                        leftLabel = dataObject;
                                                    }
                                                    // The left soft key label is shown only while
                                                    // aimBlocked is set; the right label always comes
                                                    // from configObject.
                                                    drawSoftKeyLabels(g, (char[]) leftLabel, (char[]) configObject);
                                                    break;
                                                }
                                            case -9:
                                            case -8:
                                            case -5:
                                            case -4:
                                            case -2:
                                                {
                                                    int top = drawFrame(g);
                                                    Image titleImg = this.titleImage;
                                                    int headerH;
                                                    if (titleImg == null) {
                                                        // The header height comes from the title image if
                                                        // there is one, otherwise from one heading line.
                                                        headerH = 0 + headingFont.lineHeight();
                                                    } else {
                                                        headerH = 0 + titleImg.getHeight();
                                                    }
                                                    if (current.getTitleLines() != null) {
                                                        for (int i = 0; i < current.getTitleLines().length; i++) {
                                                            headingFont.drawChars(g, current.getTitleLines()[i], 0,
                                                                    current.getTitleLines()[i].length, 120,
                                                                    3 + (headerH - headingFont.lineHeight() >> 1), 273);
                                                        }
                                                    }
                                                    int y;
                                                    if (current.getItems() != null) {
                                                        int showUp = 0;
                                                        GameSprite font = backSprite;
                                                        int areaH = this.contentHeight;
                                                        // One line is reserved at the top and one at the
                                                        // bottom for the scroll markers. visible is how many
                                                        // rows with a 3-pixel gap fit in what remains.
                                                        int listH = areaH - 2 * font.lineHeight();
                                                        y = top + font.lineHeight();
                                                        int showDown = 0;
                                                        int visible = listH / (font.lineHeight() + 3);
                                                        int lineCount = current.getLineCount();
                                                        g.clipRect(0, y, 240, visible * (font.lineHeight() + 3) - 3);
                                                        // Types -8 and -9 scroll by the animated offset in
                                                        // animValues. Other list types scroll to follow the
                                                        // selection.
                                                        if (current.getKind() != -8 && current.getKind() != -9) {
                                                            if (lineCount > visible) {
                                                                showUp = 1;
                                                                showDown = 1;
                                                                int selectedLine = ((int[]) current.slots[0])[7];
                                                                // Keep the selected entry centred once it passes mid-list
                                                                if ((font.lineHeight() + 3) * selectedLine > listH / 2) {
                                                                    // wanted places the middle of the selected item at
                                                                    // the centre of the list. It is capped at maxScroll,
                                                                    // so the last rows never scroll above the bottom.
                                                                    int wanted = (current.getItems()[current.getSelectedIndex()].length - 1)
                                                                            * (font.lineHeight() + 3) / 2
                                                                            + (font.lineHeight() + 3) * (selectedLine - visible / 2);
                                                                    int maxScroll = (lineCount - visible) * (font.lineHeight() + 3);
                                                                    if (wanted >= maxScroll) {
                                                                        y -= maxScroll;
                                                                    } else {
                                                                        y -= wanted;
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            // Each slot in animValues has 8 entries; the offset
                                                            // is entry 0 times entry 3 of the active slot.
                                                            int slot = activeSlot << 3;
                                                            y -= animValues[slot] * animValues[slot + 3];
                                                            if (!isStateEmpty()) {
                                                                showUp = 1;
                                                            }
                                                            if (!isStateDone()) {
                                                                showDown = 1;
                                                            }
                                                        }
                                                        for (int i = 0; i < current.getItems().length; i++) {
                                                            int selected;
                                                            if (current.getSelectedIndex() == i && current.getKind() == -2) {
                                                                selected = 1;
                                                            } else {
                                                                selected = 0;
                                                            }
                                                            if (current.getKind() == -8 || current.getKind() == -9) {
                                                                // i is never -1, so no row is highlighted for types
                                                                // -8 and -9.
                                                                if (i == -1) {
                                                                    selected = 1;
                                                                } else {
                                                                    selected = 0;
                                                                }
                                                            }
                                                            int widest = 0;
                                                            for (int j = 0; j < current.getItems()[i].length; j++) {
                                                                widest = Math.max(widest, font.charsWidth(current.getItems()[i][j],
                                                                        0, current.getItems()[i][j].length));
                                                            }
                                                            // The selected item gets black row bars behind it
                                                            // and is drawn in black text. Unselected items are
                                                            // drawn in white.
                                                            if (selected != 0) {
                                                                int rowH = font.lineHeight();
                                                                g.setColor(0);
                                                                int row = 0;
                                                                int rowY = y;
                                                                while (row < current.getItems()[i].length) {
                                                                    row++;
                                                                    g.fillRect(3, rowY, 234, rowH);
                                                                    rowY += font.lineHeight();
                                                                }
                                                            }
                                                            int color;
                                                            if (selected == 0) {
                                                                color = 16777215;
                                                            } else {
                                                                color = 0;
                                                            }
                                                            g.setColor(color);
                                                            int lineY = y;
                                                            for (int k = 0; k < current.getItems()[i].length; k++) {
                                                                font.drawChars(g, current.getItems()[i][k], 0,
                                                                        current.getItems()[i][k].length, 120, lineY, 17);
                                                                lineY += font.lineHeight();
                                                            }
                                                            y += current.getItems()[i].length * (font.lineHeight() + 3);
                                                        }
                                                        g.setClip(0, 0, 240, 320);
                                                        g.setColor(0);
                                                        if (showUp != 0) {
                                                            int arrowX = 240 - font.charsWidth(labelA, 0, labelA.length);
                                                            font.drawChars(g, labelA, 0, labelA.length, arrowX, top, 20);
                                                        }
                                                        if (showDown != 0) {
                                                            // The down marker measures and draws cancelLabel
                                                            // using labelA's length, so the two labels must be
                                                            // the same length.
                                                            int arrowX = 240 - font.charsWidth(cancelLabel, 0, labelA.length);
                                                            int arrowY = top + areaH - font.lineHeight();
                                                            font.drawChars(g, cancelLabel, 0, labelA.length, arrowX, arrowY, 36);
                                                        }
                                                    } else {
                                                        y = top;
                                                    }
                                                    if (current.getKind() == -9) {
                                                        // For type -9 the help lines start one full content
                                                        // height below where the list ended.
                                                        int helpY = y + this.contentHeight;
                                                        int i = 0;
                                                        while (i < helpLines.length) {
                                                            backSprite.drawChars(g, helpLines[i], 0, helpLines[i].length, 120,
                                                                    helpY, 273);
                                                            i++;
                                                            helpY += backSprite.lineHeight() + 3;
                                                        }
                                                    }
                                                    break;
                                                }
                                            case -7:
                                                {
                                                    g.setColor(16777215);
                                                    g.fillRect(0, 0, 240, 320);
                                                    if (aimed) {
                                                        int y = 320 - backSprite.lineHeight() * current.getItems()[0].length;
                                                        drawLines(g, backSprite, current.getItems()[0], 0, y, 240,
                                                                getStateFlag(), getStateValue(), true);
                                                    }
                                                    Object leftLabel;
                                                    if (!aimBlocked) {
                                                        leftLabel = null;
                                                    } else {
                                                        leftLabel = dataObject;
                                                    }
                                                    drawSoftKeyLabels(g, (char[]) leftLabel, (char[]) configObject);
                                                    break;
                                                }
                                            case -6:
                                                {
                                                    Image cursor = this.cursorImage;
                                                    if (cursor != null) {
                                                        // When the cursor image is not full height, the
                                                        // screen is blacked out first so no old content
                                                        // shows around it.
                                                        if (cursor.getHeight() != 320) {
                                                            g.setColor(0);
                                                            g.fillRect(0, 0, 240, 320);
                                                        }
                                                        g.drawImage(cursor, 120 - cursor.getWidth() / 2,
                                                                160 - cursor.getHeight() / 2, 20);
                                                    }
                                                    if (aimed) {
                                                        char[][] lines = current.getItems()[0];
                                                        int y = 320 - backSprite.lineHeight() * lines.length;
                                                        drawLines(g, backSprite, lines, 0, y, 240, getStateFlag(),
                                                                getStateValue(), true);
                                                    }
                                                    Object leftLabel;
                                                    if (!aimBlocked) {
                                                        leftLabel = null;
                                                    } else {
                                                        leftLabel = dataObject;
                                                    }
                                                    drawSoftKeyLabels(g, (char[]) leftLabel, (char[]) configObject);
                                                    break;
                                                }
                                            default:
                                                break;
                                        }
                                        break;
                                    }
                            }
                            break;
                        case 8:
                            switch (cursorIndex) {
                                case 1:
                                    {
                                        BowlingScreen game = this.animator;
                                        if (game != null) {
                                            game.paint(g);
                                        }
                                        Object currObj;
                                        if (dialogPending) {
                                            currObj = dataObject;
                                        } else {
                                            currObj = null;
                                        }
                                        setMenuState(currObj);
                                        // If dialogPending is set but dataObject is null, the menu
                                        // state is set again from instance.extraData. The soft key
                                        // label still uses the null currObj.
                                        if (currObj == null && dialogPending) {
                                            setMenuState(instance.extraData);
                                        }
                                        drawSoftKeyLabels(g, (char[]) currObj, (char[]) configObject);
                                        break;
                                    }
                                default:
                                    break;
                            }
                            break;
                        case 10:
                            {
                                GameSprite hint = this.hintSprite;
                                if (hint != null) {
                                    hint.render(g);
                                }
                                break;
                            }
                        case 12:
                            {
                                GameSprite boss = this.bossSprite;
                                if (boss != null) {
                                    boss.draw(g);
                                }
                                break;
                            }
                        default:
                            break;
                    }
                    // Debug text overlay
                    if (debugLines[0] != null || debugLines[2] != null && bufferNode != null) {
                        g.setClip(0, 0, 240, 320);
                        int rowH = bufferNode.lineHeight() + 1;
                        int rowY = 0;
                        // Up to three overlay rows are drawn on a magenta background sized to each
                        // line. Empty rows still take up their height.
                        for (int i = 0; i < 3; i++) {
                            char[] line = debugLines[i];
                            if (line != null) {
                                int width = bufferNode.charsWidth(line, 0, line.length);
                                g.setColor(16711935);
                                g.fillRect(0, rowY, width, rowH);
                                g.setColor(0);
                                bufferNode.drawChars(g, line, 0, line.length, 0, rowY, 20);
                            }
                            rowY += rowH;
                        }
                    }
                    return;
                }
            }
            // This is drawn when interrupted is set. Every line is centred using the width of line
            // 1, not its own width.
            Font smallFont = Font.getFont(0, 0, 8);
            Font prevFont = g.getFont();
            g.setFont(smallFont);
            String[] textLines = new String[5];
            textLines[0] = "Press 5 to Continue";
            textLines[1] = "Appuie sur 5 pour continuer";
            textLines[2] = "Premi 5 per continuare";
            textLines[3] = "Dr\u00fccke 5 zum Fortfahren";
            textLines[4] = "Pulsa 5 para continuar";
            g.setColor(0);
            int i = 0;
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            // The start y is the height divided by (font height * 5), which is close to 0, plus
            // two font heights. Each following line steps by the default font height plus 5.
            int lineY = getHeight() / (g.getFont().getHeight() * textLines.length)
                    + (g.getFont().getHeight() << 1);
            for (; i < textLines.length; i++) {
                g.drawString(textLines[i], (getWidth() >> 1) - (g.getFont().stringWidth(textLines[1]) >> 1), lineY, 20);
                lineY += 5 + Font.getDefaultFont().getHeight();
            }
            g.setFont(prevFont);
        } else {
            String[] textLines = new String[5];
            textLines[0] = "Switch to Portrait";
            textLines[1] = "Passe en mode portrait";
            textLines[2] = "Passa a display verticale";
            textLines[3] = "Ins Hochformat wechseln";
            textLines[4] = "Cambiar a vertical";
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(16777215);
            int lineY = getHeight() / (g.getFont().getHeight() * textLines.length)
                    + (g.getFont().getHeight() << 1);
            for (int i = 0; i < textLines.length; i++) {
                // Every line is centred using the width of line 2, not its own width.
                g.drawString(textLines[i], (getWidth() >> 1) - (g.getFont().stringWidth(textLines[2]) >> 1), lineY, 20);
                lineY += 5 + Font.getDefaultFont().getHeight();
            }
        }
    }

    /**
     * Throws any Throwable without declaring it: the unchecked cast to T is erased, so checked
     * exceptions pass through unwrapped. It never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
