package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas and its loop thread. One instance drives loading, menus, text entry, community
 * callbacks and the bowling state. The static fields are shared with the other screens through the
 * static instance reference.
 */
public final class GameScreen extends GameCanvas implements GameCommandHandler, Runnable {
    // 1 = pause requested, 2 = paused, 3 = resume requested
    public volatile int frameCount;
    volatile boolean running;
    private Object lock;
    // number of available languages
    private static int frameCount2;
    private static boolean fxEnabled;
    public static int cycleIndex;
    public static Vector globalList;
    public static GameScreen instance;
    public static boolean debugMode;
    public static boolean exiting;
    public static boolean paused;
    public static boolean cheatEnabled;
    public static boolean aimBlocked;
    public static boolean gridVisible;
    public static boolean hintsEnabled;
    public static boolean fullscreen;
    public static boolean canContinue;
    public static boolean debugMode2;
    public static boolean pauseRequested;
    public static Object cacheA2;
    public static Object cacheB2;
    public static boolean extraFlag = false;
    private long startTime;
    private char[][] keypadLetters;
    private boolean keyPending;
    private int titleIndex;
    private int[] valuesA;
    private int pendingRequest;
    private int cursorIndex;
    private char[][] debugLines;
    private int cursorRow;
    private char[] dialogBuffer;
    private int cursor2;
    private long eventTimer;
    private int inputLimit;
    private String itemList;
    private GameSprite menu;
    private long elapsedTime;
    private StringBuffer messageBuffer;
    private GameCommandHandler listener;
    private String langPathPrefix;
    private Vector commandNames;
    private int playMode;
    private int count;
    private int keyTimer;
    private int indicatorIndex;
    private int mapWidth;
    private int keyCharIndex;
    private int cursor3;
    private int currentKey;
    private int energy;
    private int queuedEvent;
    private int renderedFrames;
    private Image publisherImage;
    private Image titleImage;
    private Image backdropImage;
    private Object cmdAccept;
    private Object cmdSelect;
    private Object ballModel;
    private Object cmdCancel;
    private Object cueModel;
    private Object backCommand;
    private Object arrowModel;
    private Object appName;
    private Object cancelCommand;
    private Object cmdSave;
    private char[] labelA;
    private char[] cancelLabel;
    private char[] labelChars;
    private int highScore;
    private Image cursorImage;
    private Random random;
    private byte[] modeBytes;
    private int bonusPoints2;
    private int trophyTier;
    private boolean inputMode;
    private int[] eventStack;
    private int eventStackIndex;
    private int eventCount;
    private int engineSubState;
    private int[] recordValues;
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
    private GameSprite hintSprite;
    private GameSprite bossSprite;
    public byte[][] soundData;
    public String[] itemNames;
    public Object extraObject;
    public boolean soundOn;
    public int currentSound;
    public int offsetY;
    public Image backBuffer;
    public char[] nameBuffer;
    public GameSprite awardTemplate;
    public GameSprite awardSprite;
    public GameSprite[] fireworks;
    public char[][] textChars;
    public boolean aimed;
    public GameSprite screen;
    public boolean loaded;
    public int currentView;
    public GameSprite spriteBank;
    public BowlingScreen animator;
    public int maxNameLength;
    public char[] label;
    public char[] bannerText;
    public short[] animValues;
    public int activeSlot;
    public GameSprite bufferNode;
    char[] digitChars;
    char[] secondaryChars;
    char[] extraChars;
    Object dataLock;
    int[] colorValues;
    int[] baseFlags;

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
                            if (soundOn) {
                                playTrack(4, 0);
                            }
                        } else if (command.equals("#3279")) {
                            exiting = !exiting;
                            if (soundOn) {
                                playTrack(4, 0);
                            }
                        } else if (command.equals("#1298")) {
                            fxEnabled = !fxEnabled;
                            setAllItemsEnabled(fxEnabled);
                            if (soundOn) {
                                playTrack(4, 0);
                            }
                        } else if (command.equals("#2222")) {
                            paused = !paused;
                            if (soundOn) {
                                playTrack(4, 0);
                            }
                        } else if (command.equals("#3825")) {
                            cheatEnabled = !cheatEnabled;
                            if (soundOn) {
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
                        int eventId = eventStack[eventStackIndex];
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
                                spriteBank.images.put(new Integer(116),
                                        GameSprite.loadPack("/power_meter.uspac",
                                                "/power_meter.png,/power_meter_01.png,/power_meter_02.png,/power_meter_03.png,/power_meter_04.png,/power_meter_05.png,/power_meter_06.png,/power_meter_07.png,/power_meter_08.png,/power_meter_09.png,/power_meter_10.png",
                                                (short[]) null));
                                // The spin meter has a base image plus six left and six right
                                // levels, 13 frames in all.
                                spriteBank.images.put(new Integer(17),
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
                                    mapWidth = -1;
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
                                textChars = null;
                                textChars = loadLabels(1);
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
                                offsetY = 0;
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
                                animator.prepare();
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
                                            BowlingScreen.difficulty = dis.readInt();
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
                                cmdAccept = getText(56, labelTexts, 0);
                                cmdSelect = getText(59, labelTexts, 0);
                                ballModel = getText(56, labelTexts, 0);
                                cmdCancel = getText(56, labelTexts, 0);
                                cueModel = getText(57, labelTexts, 0);
                                backCommand = getText(57, labelTexts, 0);
                                arrowModel = getText(60, labelTexts, 0);
                                appName = getText(58, labelTexts, 0);
                                cancelCommand = getText(56, labelTexts, 0);
                                cmdSave = getText(57, labelTexts, 0);
                                labelA = getText(62, labelTexts, 0);
                                cancelLabel = getText(63, labelTexts, 0);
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
                                currentNode = new GameSprite(64, false);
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
                            throw new IllegalArgumentException("Unable to load event id = " + eventStack[eventStackIndex]);

                        // Advances to the next queued step. The modulo wraps the index back to 0
                        // at the end of the array.
                        eventStackIndex = (eventStackIndex + 1) % eventStack.length;
                        // When the last step has run, the stack is released and the slice ends
                        // early, before its time budget runs out.
                        if (--eventCount <= 0) {
                            eventCount = 0;
                            eventStack = null;
                            break;
                        }
                    } while (System.currentTimeMillis() - eventtime < 100);
                } else {
                    // With nothing queued, the loading sub-state goes back to 0.
                    engineSubState = 0;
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
                                    dialogBuffer = name.toCharArray();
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
                        if (publisherImage == null) {
                            publisherImage = loadImage("/iplay.png");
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
                        highScore += timeDiff;
                        aimed = true;
                        if (getProgress() == -4096
                                && (highScore > 2000 || resolveFlag(14))) {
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
                            if (screen.getMode() != -2 && activeSlot != -1) {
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
                            if (screen.getMode() != -4) {
                                if (screen.getMode() != -5) {
                                    if (screen.getMode()
                                            != -4 &&
                                            screen.getMode()
                                                    != -5 &&
                                            resolveFlag(16)) {
                                        GameSprite carousel = screen;
                                        char[][][] items = carousel.getItems();
                                        int[] state = (int[]) carousel.data[0];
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
                                    } else if (screen.getMode()
                                            != -4 &&
                                            screen.getMode()
                                                    != -5 &&
                                            resolveFlag(15)) {
                                        GameSprite carousel = screen;
                                        char[][][] items = carousel.getItems();
                                        int[] state = (int[]) carousel.data[0];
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
                                deleteLastTextChar();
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
                                        cycleIndex = (cycleIndex + 1) % BowlingScreen.modeCount;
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
                                    if (screen.getSelectedIndex() == 29
                                            && !instance.isPurchased(0)) {
                                        screen.setSoftKey(null, -3);
                                        setMenuState(screen.data[4]);
                                        break;
                                    }
                                    if (screen.getSelectedIndex() == 30
                                            && !instance.isPurchased(1)) {
                                        screen.setSoftKey(null, -3);
                                        setMenuState(screen.data[4]);
                                        break;
                                    }
                                    screen.setSoftKey(instance.cmdAccept, -2);
                                    setMenuState(screen.data[4]);
                                    break;
                                case 54: {
                                    GameSprite _temp = instance.awardSprite;
                                    // Once the award animation ends, a new one is built from
                                    // template 176, so it keeps playing. Views 54 and 55 both go
                                    // on to update the fireworks, and all three views advance the
                                    // effects.
                                    if (_temp != null && _temp.finished) {
                                        instance.awardTemplate = GameSprite.loadTemplate(176);
                                        instance.awardSprite = new GameSprite(instance.awardTemplate, 0, true);
                                    }
                                }
                                // falls through
                                case 55: {
                                    GameSprite[] sprites = instance.fireworks;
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
                                    animator.effects[0].advance(timeDiff, true);
                                    GameSprite _temp = awardSprite;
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
                                            if (currentView == 56 && BowlingScreen.modeCount > 1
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
                                    confirmSelection();
                                }
                            } else {
                                handleSoftKey(21);
                            }

                            eventTimer += (long) timeDiff;
                            elapsedTime += (long) timeDiff;

                            // data[0][5] is the screen's one-shot timeout in ms, and -1 disables
                            // it. eventTimer is reset after it fires, whatever the state.
                            int limit = ((int[]) screen.data[0])[5];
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
                                                        closeRequest();
                                                        // time out the pending community request
                                                        switch (pendingRequest) {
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
                            int period = ((int[]) screen.data[0])[6];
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
                                                    menu.setHandler(listener);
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
                        switch (playMode) {
                            case 1:
                                if (!resolveFlag(22)) {
                                    if (!resolveFlag(21)) {
                                        if (resolveFlag(0)) {
                                            // Button 0 can only skip during animator phases 7 and
                                            // 8. In other phases the press does nothing this
                                            // frame.
                                            if (animator.phase != 8 && animator.phase != 7)
                                                break;
                                            animator.skipRequested = true;
                                            break;
                                        }
                                        BowlingScreen _temp = animator;
                                        if (_temp != null)
                                            _temp.update(timeDiff);
                                        break;
                                    }
                                    // Flag 21 is sent as a -5 key press to the bowling screen.
                                    animator.pendingKey = -5;
                                    keyPressed(animator.pendingKey);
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
                            if (BowlingScreen.gameActive) {
                                // Always true, since mID is 9 here. A pause is therefore always
                                // requested, with the current soft-key labels stored for
                                // restoring.
                                if (mID != 7) {
                                    pauseRequested = true;
                                    cacheA2 = cmdSelect;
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
                            if (BowlingScreen.difficulty != getDifficultyScale()) {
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
                    markFlagged();
                    handleSelect();
                    this.frameCount = 2;

                    try {
                        this.wait();
                    } catch (Exception ie) {
                    }
                } else if (this.frameCount == 3) {
                    markFlagged();
                    handleSelect();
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
}
