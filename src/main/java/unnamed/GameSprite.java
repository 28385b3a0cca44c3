package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One class for many small kinds of object; each kind has a constructor of its own and uses only
 * its own members: the state machine that BowlingScreen and Pin extend, screens (menus and text
 * pages), the resource bank, bitmap fonts, animation sets and their players, players and their
 * score records, the pin rack, the physics world, the community client and its callback queue, the
 * bowler editor and the gallery.
 */
public class GameSprite implements GameCommandHandler {

    // ---- state machine (BowlingScreen, Pin) ----

    public int state;
    /** Pending transition, -1 for none. */
    public int nextState;
    public GameScreen game;
    public GameScreen screen;
    public GameScreen canvas;
    /** The roll-outcome effect of BowlingScreen and its player. */
    public GameSprite soundSheet;
    public GameSprite soundSprite;

    public GameSprite() {
    }

    /**
     * Takes a pending transition: the exit hook sees the old state, then the entry hook the new
     * one.
     */
    public void applyNextState() {
        if (nextState != -1) {
            onKeyPressed(state);
            state = nextState;
            nextState = -1;
            runState(state);
        }
    }

    /** Entry hook of a state. */
    public void runState(int newState) {
    }

    /** Exit hook of a state. */
    public void onKeyPressed(int oldState) {
    }

    public void onTick(int delta) {
    }

    public void onAnimate(int delta, long time) {
    }

    public void paint(Graphics g) {
    }

    public void releaseResources() {
    }

    public void startGame() {
    }

    // ---- screens: menus and text pages ----

    /**
     * [0] int[8] state: [1] kind, [2] selected row, [5] one-shot timeout in ms, [6] repeat period in
     * ms (-1 off), [7] selected line; [1] rows' lines; [2] row ids; [3] row targets; [4] left
     * soft-key command; [5] right soft-key command; [6] title lines.
     */
    public Object[] slots;
    private int leftAction;
    private int rightAction;

    public GameSprite(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g, boolean h) {
        slots = new Object[8];
        slots[0] = new int[]{0, -1, 0, 0, 0, -1, -1, 0};
        slots[1] = new char[0][][];
        slots[2] = new int[0];
        slots[3] = new int[0];
    }

    private int[] stateBlock() {
        return (int[]) slots[0];
    }

    public void setStyle(int style) {
        stateBlock()[1] = style;
    }

    public int getKind() {
        return stateBlock()[1];
    }

    public void setSoftKey(Object command, int action) {
        slots[4] = command;
        leftAction = action;
    }

    public void setRightCommand(Object command, int action) {
        slots[5] = command;
        rightAction = action;
    }

    /** The action of a soft-key command: a state, -1 for the screen's handler, -2 to confirm. */
    public int indexOf(Object command) {
        if (command != null && command == slots[4]) {
            return leftAction;
        }
        if (command != null && command == slots[5]) {
            return rightAction;
        }
        return -2;
    }

    public void setItem(int index, char[][] lines, int id) {
        getItems()[index] = lines;
        ((int[]) slots[2])[index] = id;
    }

    public int findItem(int id) {
        int[] ids = (int[]) slots[2];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public char[][][] getItems() {
        return (char[][][]) slots[1];
    }

    public char[][] getTitleLines() {
        return (char[][]) slots[6];
    }

    public int getItemCount() {
        return getItems().length;
    }

    /** First line of a row, counting the lines of the rows above it. */
    public int getItemOffset(int item) {
        int line = 0;
        for (int i = 0; i < item && i < getItems().length; i++) {
            line += getItems()[i].length;
        }
        return line;
    }

    public int getLineCount() {
        return getItemOffset(getItems().length);
    }

    public int getSelectedIndex() {
        return stateBlock()[2];
    }

    public void setSelectedIndex(int index) {
        stateBlock()[2] = index;
        stateBlock()[7] = getItemOffset(index);
    }

    public int getSelectedId() {
        int index = getSelectedIndex();
        return index < 0 ? -1 : ((int[]) slots[2])[index];
    }

    public void setScroll(int line) {
        stateBlock()[7] = line;
    }

    public void setTimeout(int ms) {
        stateBlock()[5] = ms;
    }

    /** A screen's repeat period; on an animation player, the time before it starts. */
    public void setDelay(int ms) {
        if (slots != null) {
            stateBlock()[6] = ms;
        } else {
            time = -ms;
        }
    }

    /**
     * Settles the layout after a build or a change: a row is always selected while there are rows,
     * and the gallery shows its current page.
     */
    public void refresh() {
        if (slots == null) {
            refreshGallery();
            return;
        }
        int index = getSelectedIndex();
        if (index < 0 || index >= getItems().length) {
            index = 0;
        }
        setSelectedIndex(index);
    }

    // ---- resource bank ----

    /** Entries by id: a path not read yet, an Image, a GameSprite or bytes. */
    public Hashtable resources;
    private Hashtable paths;

    public GameSprite(boolean a, boolean b, boolean c) {
        resources = new Hashtable();
        paths = new Hashtable();
    }

    /** A PNG kept as its file, so that both its bytes and its decoded image can be asked for. */
    public void addImage(int id, String path) {
        Integer key = new Integer(id);
        resources.put(key, path);
        paths.put(key, path);
    }

    public void addPng(int id, String path) {
        addImage(id, path);
    }

    public void addRawImage(int id, String path) {
        addImage(id, path);
    }

    /** A single frame, kept as a frame sprite. */
    public void addFile(int id, String path) {
        resources.put(new Integer(id), new GameSprite(GameScreen.loadImage(path)));
    }

    public void putImage(int id, Image image) {
        resources.put(new Integer(id), image);
    }

    public Image getImage(int id) {
        Integer key = new Integer(id);
        Object entry = resources.get(key);
        if (entry instanceof String) {
            entry = GameScreen.loadImage((String) entry);
            if (entry != null) {
                resources.put(key, entry);
            }
        }
        return entry instanceof Image ? (Image) entry : null;
    }

    public byte[] getBytes(int id) {
        Integer key = new Integer(id);
        Object entry = resources.get(key);
        if (entry instanceof byte[]) {
            return (byte[]) entry;
        }
        return entry == null ? null : GameScreen.readResource((String) paths.get(key));
    }

    public GameSprite getSprite(int id) {
        return (GameSprite) resources.get(new Integer(id));
    }

    public GameSprite findById(int id) {
        return getSprite(id);
    }

    public Image getPart(int id) {
        return (Image) resources.get(new Integer(id));
    }

    /** Drops the end-of-cup set and its recoloured frames (ids 133 to 163). */
    public void release() {
        for (int id = 133; id <= 163; id++) {
            resources.remove(new Integer(id));
        }
    }

    // ---- bitmap fonts ----

    private static Hashtable fontPaths = new Hashtable();
    private char[] glyphs;
    private int[] glyphX;
    private int[] glyphWidth;
    private int fontHeight;

    /** Names the resource pair (.png strip, .fnt metrics) of each font id. */
    public static void registerFont(int[] ids, String basePath) {
        for (int i = 0; i < ids.length; i++) {
            fontPaths.put(new Integer(ids[i]), basePath);
        }
    }

    /**
     * A bitmap font. The .fnt file holds the characters of the strip (UTF), one width byte per
     * character and the line height; glyphs stand side by side in the .png strip.
     */
    public GameSprite(int fontId, boolean unused) {
        String base = (String) fontPaths.get(new Integer(fontId));
        image = GameScreen.loadImage(base + ".png");
        try {
            DataInputStream in = GameScreen.openResource(base + ".fnt");
            glyphs = in.readUTF().toCharArray();
            glyphX = new int[glyphs.length];
            glyphWidth = new int[glyphs.length];
            int x = 0;
            for (int i = 0; i < glyphs.length; i++) {
                glyphX[i] = x;
                glyphWidth[i] = GameScreen.readValue(in, 0);
                x += glyphWidth[i];
            }
            fontHeight = GameScreen.readValue(in, 0);
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    private int glyphIndex(char c) {
        for (int i = 0; i < glyphs.length; i++) {
            if (glyphs[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private int glyphWidthOf(char c) {
        int i = glyphIndex(c);
        return i < 0 ? glyphWidth[0] : glyphWidth[i];
    }

    public int lineHeight() {
        return fontHeight;
    }

    public int charsWidth(char[] text, int offset, int length) {
        int width = 0;
        for (int i = offset; i < offset + length; i++) {
            width += glyphWidthOf(text[i]);
        }
        return width;
    }

    /** Draws a run of characters with an LCDUI anchor; bits above 0xff are ignored. */
    public void drawChars(Graphics g, char[] text, int offset, int length, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= charsWidth(text, offset, length) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= charsWidth(text, offset, length);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= fontHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= fontHeight >> 1;
        }
        for (int i = offset; i < offset + length; i++) {
            int k = glyphIndex(text[i]);
            if (k >= 0 && image != null) {
                g.drawRegion(image, glyphX[k], 0, glyphWidth[k], fontHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += glyphWidthOf(text[i]);
        }
    }

    // ---- animation sets, frames and players ----

    /** Of a set: [0] short[] animation data, [1] int[] image offsets, [2] GameSprite[] frames. */
    public Object[] parts;
    /** Of a frame. */
    public Image image;
    public boolean finished;
    private GameSprite set;
    private int animation;
    private int frameIndex;
    private int time;
    private boolean loop;
    private int offsetX2;
    private int offsetY2;

    /** A frame sprite: one image. */
    public GameSprite(Image image) {
        this.image = image;
    }

    /** A set from its parts. */
    public GameSprite(short[] data, int[] info, GameSprite[] frames) {
        parts = new Object[]{data, info, frames};
    }

    /** A player of one animation of a set. */
    public GameSprite(GameSprite set, int animation, boolean loop) {
        this.set = set;
        setAnimation(animation, 1, 0, loop);
    }

    /** A player drawn at an offset, given back by getX and getY. */
    public GameSprite(GameSprite set, int animation, int unused, int x, int y, int unused2, boolean loop) {
        this(set, animation, loop);
        offsetX2 = x;
        offsetY2 = y;
    }

    /**
     * Reads a set: the .uspac file gives the image offsets and the animation data (see getData),
     * the list names the frame images in order.
     */
    public static GameSprite loadPack(String uspac, String pngList, short[] palette) {
        try {
            DataInputStream in = GameScreen.openResource(uspac);
            int[] info = new int[GameScreen.readValue(in, 1) * 2];
            for (int i = 0; i < info.length; i++) {
                info[i] = GameScreen.readValue(in, 3);
            }
            short[] data = new short[GameScreen.readValue(in, 1)];
            for (int i = 0; i < data.length; i++) {
                data[i] = GameScreen.readValue(in, 3);
            }
            in.close();
            Vector names = new Vector();
            int start = 0;
            for (int i = 0; i <= pngList.length(); i++) {
                if (i == pngList.length() || pngList.charAt(i) == ',') {
                    names.addElement(pngList.substring(start, i));
                    start = i + 1;
                }
            }
            GameSprite[] frames = new GameSprite[names.size()];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new GameSprite(GameScreen.loadImage((String) names.elementAt(i)));
            }
            return new GameSprite(data, info, frames);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /** The built-in sets, by id. */
    public static GameSprite loadSprite(int id) {
        String[] entry = SPRITE_TABLE[id - 164];
        return loadPack(entry[0], entry[1], null);
    }

    private static final String[][] SPRITE_TABLE = {
        {"/fx_banner.uspac", "/fx_strike.png,/fx_strike.png,/fx_strike.png"},
        {"/fx_pop.uspac", "/fx_strike.png,/fx_strike.png,/fx_strike.png"},
        {"/fx_drop.uspac", "/fx_strike.png,/fx_strike.png,/fx_strike.png"},
        {"/fx_banner.uspac", "/fx_miss.png,/fx_miss.png,/fx_miss.png"},
        {"/fx_drop.uspac", "/fx_miss.png,/fx_miss.png,/fx_miss.png"},
        {"/fx_banner.uspac", "/fx_gutter.png,/fx_gutter.png,/fx_gutter.png"},
        {"/fx_pop.uspac", "/fx_gutter.png,/fx_gutter.png,/fx_gutter.png"},
        {"/fx_banner.uspac", "/fx_spare.png,/fx_spare.png,/fx_spare.png"},
        {"/fx_pop.uspac", "/fx_spare.png,/fx_spare.png,/fx_spare.png"},
        {"/fx_drop.uspac", "/fx_spare.png,/fx_spare.png,/fx_spare.png"},
        {"/fx_bob.uspac", "/fx_cloud.png,/fx_cloud.png"},
        {"/fx_bob.uspac", "/fx_note.png,/fx_note.png"},
        {"/fx_award.uspac", "/fx_sparkle.png,/fx_sparkle.png,/fx_sparkle.png,/fx_sparkle.png"},
        {"/fx_award.uspac", "/fx_sparkle.png,/fx_sparkle.png,/fx_sparkle.png,/fx_sparkle.png"},
        {"/fx_bob.uspac", "/fx_confetti.png,/fx_confetti.png"},
        {"/fx_bob.uspac", "/fx_balloon.png,/fx_balloon.png"},
        {"/fx_trophy.uspac", "/fx_sparkle.png,/fx_sparkle.png,/fx_sparkle.png,/fx_sparkle.png,/fx_sparkle.png,"
                + "/fx_sparkle.png,/fx_sparkle.png,/fx_sparkle.png,/fx_sparkle.png,/fx_sparkle.png,/trophy.png"},
        {"/fx_banner.uspac", "/fx_turkey.png,/fx_turkey.png,/fx_turkey.png"},
    };

    /**
     * data[0] is the index H of the header; data[H] the offset of the animation table and
     * data[H + 1] the number of animations. The table holds (id, offset) pairs; at an offset stand
     * the frame count and per frame (first image, image count, duration in ms, 0 = hold).
     */
    public short[] getData() {
        return (short[]) parts[0];
    }

    public static int readIndex(short[] data) {
        return data[0];
    }

    public GameSprite[] getFrames() {
        return (GameSprite[]) parts[2];
    }

    public int getSpriteWidth() {
        return image.getWidth();
    }

    public int getSpriteHeight() {
        return image.getHeight();
    }

    public void drawFrame(Graphics g, int sx, int sy, int w, int h, int transform, int x, int y) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int getX() {
        return offsetX2;
    }

    public int getY() {
        return offsetY2;
    }

    /** Offset in the set's data of the current animation's frame list. */
    private int animationStart() {
        short[] data = set.getData();
        int header = readIndex(data);
        int count = data[header + 1];
        int index = (animation % count + count) % count;
        return data[data[header] + (index << 1) + 1];
    }

    public void setAnimation(int animation, int unused, int frame, boolean loop) {
        this.animation = animation;
        this.loop = loop;
        finished = false;
        time = 0;
        setSpin(frame);
    }

    /** Shows one frame of the animation, held until the next update moves on. */
    public void setSpin(int frame) {
        int count = set.getData()[animationStart()];
        frameIndex = Math.max(0, Math.min(frame, count - 1));
        time = 0;
    }

    /** Moves the animation on by dt ms; a one-shot animation ends on its last frame. */
    public void update(int dt) {
        if (set == null || finished) {
            return;
        }
        short[] data = set.getData();
        int start = animationStart();
        int count = data[start];
        time += dt;
        while (time > 0) {
            int duration = data[start + 1 + frameIndex * 3 + 2];
            if (duration == 0 || time < duration) {
                return;
            }
            time -= duration;
            if (frameIndex + 1 < count) {
                frameIndex++;
            } else if (loop) {
                frameIndex = 0;
            } else {
                finished = true;
                return;
            }
        }
    }

    /** Draws the current frame's images, each at its offset from (x, y). */
    public void drawAt(Graphics g, int x, int y) {
        if (set == null || time < 0) {
            return;
        }
        short[] data = set.getData();
        int at = animationStart() + 1 + frameIndex * 3;
        int[] info = (int[]) set.parts[1];
        GameSprite[] frames = set.getFrames();
        for (int k = data[at]; k < data[at] + data[at + 1]; k++) {
            if (frames[k].image != null) {
                g.drawImage(frames[k].image, x + info[k << 1], y + info[(k << 1) + 1], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // ---- players: the bowler's figure, the computer bowler ----

    /** 0 human, 1 computer. */
    public int frameMode;
    public int characterIndex;
    public String name;
    public Pin pin;
    public boolean active;
    public boolean aimLocked;
    public Vector pinList;
    public int targetX;
    public int spinAngle;
    public int startPos;
    public int startSpin;
    public int level;
    public int width;
    public int offsetX;
    public boolean flipped;
    public int angleIndex;
    public Image[] portraits;
    private byte[] appearance;
    private GameSprite avatar;

    public GameSprite(GameScreen game, int controller, String name, byte[] appearance) {
        this.game = game;
        this.frameMode = controller;
        this.characterIndex = controller;
        this.name = name;
        this.appearance = appearance;
        this.pinList = new Vector();
        this.pin = new Pin(game, appearance[0]);
    }

    public void handle(Object rackState, Pin[] pins) {
    }

    public boolean canBonus() {
        return true;
    }

    public void markResult(int mood) {
    }

    public void setReaction(GameSprite reaction) {
        avatar = reaction;
    }

    public boolean isBusy() {
        return false;
    }

    public void setAvatar(GameSprite avatar) {
        this.avatar = avatar;
    }

    public void setMode(int mode) {
    }

    public void advanceAnimation(int dt, boolean rolling) {
    }

    public void schedule(int ms, boolean flag) {
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void drawFigure(Graphics g, int x, int y, boolean flag) {
    }

    // ---- score records ----

    public int frame;
    public int rollIndex;
    /** Pins of each ball: frame f's balls at 2f and 2f + 1, the tenth frame's third at 20. */
    public int[] rolls;
    /** Running score per frame, -1 while unscored. */
    public int[] frameScores;
    public int strikeStreak;
    public int spareStreak;
    public int frameScore;
    public boolean hasStrikeBonus;
    public int ballCount;

    public GameSprite(boolean a, boolean b) {
        rolls = new int[21];
        frameScores = new int[10];
        startGame();
    }

    /** Reads what GameScreen.saveGame writes for a record. */
    public GameSprite(DataInputStream in) throws IOException {
        this(false, false);
        frame = in.readInt();
        rollIndex = in.readInt();
        for (int i = 0; i < rolls.length; i++) {
            rolls[i] = in.readInt();
        }
        for (int i = 0; i < frameScores.length; i++) {
            frameScores[i] = in.readInt();
        }
    }

    public boolean advance(int pins) {
        return false;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int scoreAt(int frame, int roll) {
        return rolls[(frame << 1) + roll];
    }

    public int getTotalScore() {
        return -1;
    }

    public boolean hasMoreFrames() {
        return false;
    }

    public void recordSpare() {
    }

    public void setBallCount(int count) {
        ballCount = count;
    }

    // ---- pin rack ----

    public Pin[] pins;
    public boolean[] standingPins;
    public boolean[] standingAtImpact;

    public GameSprite(boolean a, boolean b, boolean c, boolean d, boolean e) {
        pins = new Pin[10];
        for (int i = 0; i < pins.length; i++) {
            pins[i] = new Pin();
        }
        standingPins = new boolean[10];
        standingAtImpact = new boolean[10];
    }

    public void resetPins() {
    }

    public boolean[] getSpin() {
        return standingPins;
    }

    public void updateHints() {
    }

    // ---- physics world ----

    private Pin[] bodies;

    public GameSprite(boolean a, boolean b, boolean c, boolean d) {
    }

    public void setBodies(Pin[] bodies) {
        this.bodies = bodies;
    }

    public void stepWorld(int dt) {
    }

    // ---- fixed-point vectors (20.12) ----

    public static int[] defaultVector;
    public static int[] coordA;
    public static int[] coordB;
    public static int[] defaultSteer;

    public static int dotProduct(int[] a, int[] b) {
        return GameScreen.fixedMul(a[0], b[0]) + GameScreen.fixedMul(a[1], b[1]) + GameScreen.fixedMul(a[2], b[2]);
    }

    /** The squared length. */
    public static int vectorMagnitude(int[] v) {
        return dotProduct(v, v);
    }

    public static int speedOf(int[] v) {
        return GameScreen.fixedSqrt(vectorMagnitude(v));
    }

    public static void normalizeVector(int[] in, int[] out) {
        int length = speedOf(in);
        for (int i = 0; i < 3; i++) {
            out[i] = length == 0 ? 0 : GameScreen.fixedDiv(in[i], length);
        }
    }

    public static void scaleVectorInto(int[] v, int s, int[] out) {
        for (int i = 0; i < 3; i++) {
            out[i] = GameScreen.fixedMul(v[i], s);
        }
    }

    public static void subtract(int[] a, int[] b, int[] out) {
        for (int i = 0; i < 3; i++) {
            out[i] = a[i] - b[i];
        }
    }

    public static int[] copyVector(int[] v) {
        int[] copy = new int[v.length];
        System.arraycopy(v, 0, copy, 0, v.length);
        return copy;
    }

    public static void decompose(int[] v, int[] out) {
        out[0] = v[0];
        out[1] = v[1];
    }

    public static int[] readVector(int radius) {
        return new int[]{radius};
    }

    public static int[] deriveVector(int[] centre, int radius) {
        return new int[]{centre[0], centre[1], centre[2], radius};
    }

    public static int[] fixedPair(int[] p0, int[] p1) {
        return new int[]{p0[0], p0[1], p0[2], p1[0], p1[1], p1[2]};
    }

    // ---- bytes ----

    public static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | b[off + 3] & 0xff;
    }

    public static void writeInt(int v, byte[] b, int off) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    // ---- tables ----

    /** The computer bowler's aim: angle, position, power and spin, each as mean and deviation. */
    public static int[] shotParams = new int[8];
    public static boolean shotCopy;
    public static int[][] frameTable;
    public static int frameTableLast;
    public static boolean resetFlag;
    public static int[] opponent0FirstShot = new int[8], opponent0SecondShot = new int[8];
    public static int[] opponent1FirstShot = new int[8], opponent1SecondShot = new int[8];
    public static int[] opponent2FirstShot = new int[8], opponent2SecondShot = new int[8];
    public static int[] opponent3FirstShot = new int[8], opponent3SecondShot = new int[8];
    public static int[] opponent4FirstShot = new int[8], opponent4SecondShot = new int[8];
    public static int[] opponent5FirstShot = new int[8], opponent5SecondShot = new int[8];
    public static int[] opponent6FirstShot = new int[8], opponent6SecondShot = new int[8];
    public static int[] opponent7FirstShot = new int[8], opponent7SecondShot = new int[8];
    public static int[] opponent9FirstShot = new int[8], opponent9SecondShot = new int[8];
    public static int[] opponent10FirstShot = new int[8], opponent10SecondShot = new int[8];
    public static int[] opponent11FirstShot = new int[8], opponent11SecondShot = new int[8];
    public static int[] opponent12FirstShot = new int[8], opponent12SecondShot = new int[8];
    /** Row 4: the ball palettes; row 6: the image that takes a ball palette. */
    public static String[][] outfitPalettes = {{}, {}, {}, {}, {
        "/ballpal_00.plte", "/ballpal_01.plte", "/ballpal_02.plte", "/ballpal_03.plte", "/ballpal_04.plte",
        "/ballpal_05.plte", "/ballpal_06.plte", "/ballpal_07.plte", "/ballpal_08.plte", "/ballpal_09.plte",
        "/ballpal_10.plte", "/ballpal_11.plte", "/ballpal_12.plte"}, {}, {"/ball_black.png"}};

    /** The palette of an award's trophy image. */
    public static String paletteFor(int award) {
        if (award <= 2) {
            return TROPHY_PALETTES[award];
        }
        if (award >= 6 && award <= 8) {
            return TROPHY_PALETTES[award - 6];
        }
        return award == 9 ? "/award_platinum.plte" : award < 12 ? "/award_blue.plte" : award < 19 ? "/award_red.plte" : "/award_green.plte";
    }

    private static final String[] TROPHY_PALETTES = {"/trophy_bronze.plte", "/trophy_silver.plte", "/trophy_gold.plte"};

    public static byte[] makeBytes(int character) {
        byte[] bytes = new byte[12];
        bytes[0] = (byte) Math.abs(character % 13);
        return bytes;
    }

    public static void loadLocale(AppHolder app, String language) {
    }

    public static void loadDefaultLocale(AppHolder app) {
    }

    // ---- community client ----

    /**
     * The community client talks to the community server over plain HTTP: each request is a GET of
     * "<COMMUNITYSERVER>/<command>?op=<OPERATORCOMMUNITY>&dev=<device id>&...", answered with
     * "key=value" lines, the first one "status=<n>" (0 = done, -40 = unknown player, below -40 =
     * refused with a "message" line). Each request runs on its own thread and answers through the
     * handler's GameCommandHandler methods; after dispose() nothing more is answered.
     */
    private boolean disposed;
    private javax.microedition.io.HttpConnection connection;
    private int requestCount;
    /** This handset's id at the community server, kept in the record store "community". */
    private static String deviceId;

    public GameSprite(boolean a) {
    }

    /** Who am I: the name the server knows for this handset, or status -40 when none. */
    public void query(GameCommandHandler handler) {
        request(0, "whoami", "", handler);
    }

    /** Registers a name (with the numeric second field for CNG/SPR/NXT), or signs in with it. */
    public void login(String user, String pass, GameCommandHandler handler) {
        request(1, "login", "&name=" + encode(user) + (pass == null ? "" : "&pin=" + encode(pass)), handler);
    }

    /** Sends a rating of the game. */
    public void submit(int rating, String text, GameCommandHandler handler) {
        request(2, "rate", "&rating=" + rating, handler);
    }

    /** Sends a score for the leaderboard. */
    public void submit(int score, String text, Object extra, GameCommandHandler handler) {
        request(3, "score", "&score=" + score, handler);
    }

    /** Asks for the list of the other players of this community. */
    public void sendLobbyRequest(GameCommandHandler handler) {
        request(4, "lobby", "", handler);
    }

    /** Asks for the leaderboard from the given place on (0 = the top). */
    public void sendEntry(String text, int value, GameCommandHandler handler) {
        request(5, "board", "&start=" + value, handler);
    }

    /** Sends again a score that was kept unsent. */
    public void handleKey(int value, String text, GameCommandHandler handler) {
        request(6, "score", "&score=" + value, handler);
    }

    /** Drops the request under way: its answer is no longer passed on. */
    public void dispose() {
        javax.microedition.io.HttpConnection open;
        synchronized (this) {
            disposed = true;
            open = connection;
            connection = null;
        }
        if (open != null) {
            try {
                open.close();
            } catch (IOException e) {
            }
        }
    }

    private void request(final int kind, final String command, final String args, final GameCommandHandler handler) {
        final int id = ++requestCount;
        new Thread() {
            public void run() {
                Hashtable answer = null;
                try {
                    answer = fetch(command, args);
                } catch (Exception e) {
                    // no server, no network, or the request was dropped
                }
                synchronized (GameSprite.this) {
                    if (!disposed) {
                        answer(kind, id, answer, handler);
                    }
                }
            }
        }.start();
    }

    /** Calls the handler for the answer of a request, or for its failure when answer is null. */
    private static void answer(int kind, int id, Hashtable answer, GameCommandHandler handler) {
        int status = answer == null ? -1 : Integer.parseInt((String) answer.get("status"));
        String message = answer == null ? null : (String) answer.get("message");
        switch (kind) {
            case 0:
                // the name (view 32); no player: -40 (view 33); no server: -1 (view 37)
                if (status == 0) {
                    handler.onChampionsData(id, (String) answer.get("name"));
                } else {
                    handler.onShowMenu(id, status);
                }
                break;
            case 1:
                // signed in, with the server's welcome (view 38); refused or failed (view 36)
                if (status == 0) {
                    handler.onChampionsEndSms(id, (String) answer.get("name"), message);
                } else {
                    handler.onMessage(id, message, status);
                }
                break;
            case 2:
                // rated (view 40), or not (view 41)
                if (status == 0) {
                    handler.onHideMenu(id, status);
                } else {
                    handler.onShowCommunity(id);
                }
                break;
            case 3:
                // the server's answer (view 62), or none: the score stays kept (view 61)
                if (answer != null) {
                    handler.onChampions(id, status, message);
                } else {
                    handler.onShowMainMenuBackground(id);
                }
                break;
            case 4:
                // the list (view 46, or 45 when empty), or none (view 47)
                if (status == 0) {
                    handler.onListReceived(id, (Vector) answer.get("player"));
                } else {
                    handler.onShowPublishers(id);
                }
                break;
            case 5:
                // the leaderboard (view 43), or none (view 42)
                if (status == 0) {
                    Vector lines = (Vector) answer.get("entry");
                    String[] names = new String[lines.size()];
                    int[] scores = new int[names.length];
                    for (int i = 0; i < names.length; i++) {
                        // "<score> <name>"
                        String line = (String) lines.elementAt(i);
                        int space = line.indexOf(' ');
                        scores[i] = Integer.parseInt(line.substring(0, space));
                        names[i] = line.substring(space + 1);
                    }
                    String rank = (String) answer.get("rank");
                    handler.onScoreAvailable(id, new GameSprite(names, scores, rank == null ? 0 : Integer.parseInt(rank)), "", 0);
                } else {
                    handler.onShowMoreGames(id);
                }
                break;
            default:
                // the kept score was taken: it is let go; with no answer it stays kept
                if (answer != null) {
                    handler.onShowScores(id, status, message);
                }
                break;
        }
    }

    /**
     * GETs a command from the server and reads its "key=value" lines: a key that comes more than
     * once (entry, player) gives a Vector of its values, and the list keys always give one.
     */
    private Hashtable fetch(String command, String args) throws IOException {
        javax.microedition.midlet.MIDlet midlet = AppHolder.midlet;
        String base = midlet.getAppProperty("COMMUNITYSERVER");
        if (base == null) {
            throw new IOException("no COMMUNITYSERVER");
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        String url = base + command + "?op=" + encode(GameScreen.getOperatorCommunity()) + "&dev=" + device() + args;
        javax.microedition.io.HttpConnection c;
        synchronized (this) {
            if (disposed) {
                throw new IOException("disposed");
            }
            c = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(url);
            connection = c;
        }
        try {
            if (c.getResponseCode() != javax.microedition.io.HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            java.io.InputStream in = c.openInputStream();
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            Hashtable answer = new Hashtable();
            answer.put("entry", new Vector());
            answer.put("player", new Vector());
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end);
                start = end + 1;
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq);
                String value = line.substring(eq + 1);
                if (answer.get(key) instanceof Vector) {
                    ((Vector) answer.get(key)).addElement(value);
                } else {
                    answer.put(key, value);
                }
            }
            // a missing or broken status line fails the request
            Integer.parseInt((String) answer.get("status"));
            return answer;
        } finally {
            synchronized (this) {
                connection = null;
            }
            c.close();
        }
    }

    /** This handset's id, made once and kept in the record store "community". */
    private static synchronized String device() throws IOException {
        if (deviceId == null) {
            try {
                javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("community", true);
                if (store.getNumRecords() > 0) {
                    deviceId = new String(store.getRecord(1), "UTF-8");
                } else {
                    deviceId = Long.toString(System.currentTimeMillis(), 36) + Integer.toString(new java.util.Random().nextInt() & 0xffff, 36);
                    byte[] id = deviceId.getBytes("UTF-8");
                    store.addRecord(id, 0, id.length);
                }
                store.closeRecordStore();
            } catch (javax.microedition.rms.RecordStoreException e) {
                throw new IOException(e.toString());
            }
        }
        return deviceId;
    }

    /** URL-encodes a string as UTF-8. */
    private static String encode(String s) {
        StringBuffer out = new StringBuffer();
        try {
            byte[] b = s.getBytes("UTF-8");
            for (int i = 0; i < b.length; i++) {
                int c = b[i] & 0xff;
                if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '_' || c == '.') {
                    out.append((char) c);
                } else {
                    out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
                }
            }
        } catch (java.io.UnsupportedEncodingException e) {
        }
        return out.toString();
    }

    // ---- community callback queue and leaderboard result ----

    public Vector commandQueue;
    public int entryCount;
    public String[] entryNames;
    public int[] entryScores;
    public int ownRank;

    public GameSprite(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f) {
        commandQueue = new Vector();
    }

    /** A leaderboard: the top entries from rank 1 on, and the player's own rank (0 = none). */
    private GameSprite(String[] names, int[] scores, int ownRank) {
        entryCount = names.length;
        entryNames = names;
        entryScores = scores;
        this.ownRank = ownRank;
    }

    private void post(Object[] command) {
        synchronized (commandQueue) {
            commandQueue.addElement(command);
        }
    }

    public void onChampions(int id, int status, String text) {
        post(new Object[]{new Integer(0), new Integer(id), new Integer(status), text});
    }

    public void onShowScores(int id, int status, String text) {
        post(new Object[]{new Integer(1), new Integer(id), new Integer(status), text});
    }

    public void onShowMainMenuBackground(int id) {
        post(new Object[]{new Integer(2), new Integer(id)});
    }

    public void onScoreAvailable(int id, GameSprite result, String text, int value) {
        post(new Object[]{new Integer(3), new Integer(id), result, text, new Integer(value)});
    }

    public void onShowMoreGames(int id) {
        post(new Object[]{new Integer(4), new Integer(id)});
    }

    public void onChampionsData(int id, String name) {
        post(new Object[]{new Integer(5), new Integer(id), name});
    }

    public void onShowMenu(int id, int status) {
        post(new Object[]{new Integer(6), new Integer(id), new Integer(status)});
    }

    public void onHideMenu(int id, int status) {
        post(new Object[]{new Integer(7), new Integer(id), new Integer(status)});
    }

    public void onShowCommunity(int id) {
        post(new Object[]{new Integer(8), new Integer(id)});
    }

    public void onListReceived(int id, Vector items) {
        post(new Object[]{new Integer(9), new Integer(id), items});
    }

    public void onShowPublishers(int id) {
        post(new Object[]{new Integer(10), new Integer(id)});
    }

    public void onChampionsEndSms(int id, String name, String hint) {
        post(new Object[]{new Integer(11), new Integer(id), name, hint});
    }

    public void onMessage(int id, String text, int value) {
        post(new Object[]{new Integer(12), new Integer(id), text, new Integer(value)});
    }

    // ---- bowler editor and gallery ----

    public int selection;

    public GameSprite(GameScreen game, boolean unused) {
        this.canvas = game;
    }

    public GameSprite(GameScreen game) {
        this.canvas = game;
    }

    void reset() {
    }

    public void clear() {
    }

    public void tick(int dt) {
    }

    public void render(Graphics g) {
    }

    public void reload() {
    }

    private void refreshGallery() {
    }

    public void draw(Graphics g) {
    }
}
