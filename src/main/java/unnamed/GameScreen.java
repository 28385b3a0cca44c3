package unnamed;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/**
 * Canvas of the game: it is a Tickable and a Runnable, and the static instance field points at one
 * screen shared through statics.
 */
public final class GameScreen extends GameCanvas implements Tickable, Runnable {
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
    private static int textPathLength;
    private static boolean initialized;
    public static int globalMode;
    public static Vector messageQueue;
    public static GameScreen instance;
    public static boolean paused;
    public static boolean exitRequested;
    public static boolean menuVisible;
    public static boolean loadingDone;
    public static boolean soundEnabled;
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
    public static boolean debugMode = false;
    private long lastFrameTime;
    private char[][] textLines;
    private boolean repaintNeeded;
    private int frameCount;
    private int[] palette;
    private int keyState;
    private boolean keyHeld;
    private Player player;
    private Thread thread;
    private int counter;
    private boolean scrolling;
    private char[][] menuItems;
    private int menuIndex;
    private char[] titleText;
    private GameSprite cursorSprite;
    private int scrollOffset;
    private long startTime;
    private int fontHeight;
    private String statusText;
    private GameSprite backgroundSprite;
    private long lastKeyTime;
    private StringBuffer textBuffer;
    private int textLength;
    private Tickable tickTarget;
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
    private Object soundData;
    private Object textData;
    private Object scoreData;
    private Object settingsData;
    private Object mapData;
    private Object tileData;
    private Object effectData;
    private char[] nameChars;
    private char[] labelChars;
    private char[] digitChars;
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

    static {
        // Null until a queue is created; code that reads it must handle null.
        messageQueue = null;
        // length of a text resource path such as "/text_xx.utf8"
        textPathLength = "/text_".length() + 2 + ".utf8".length();
        // The counters and mode start at zero, and of the flags only paused starts false.
        pendingCount = 0;
        globalMode = 0;
        paused = false;
        // All five user settings start on, and stay on until something else clears them.
        soundEnabled = true;
        musicEnabled = true;
        vibrationEnabled = true;
        lightEnabled = true;
        // Flags such as menuVisible, loadingDone and firstRun are not set here and keep the Java
        // default of false.
        hintsEnabled = true;
    }
}
