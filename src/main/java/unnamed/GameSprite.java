package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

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
            // The exit hook runs while state still holds the old state.
            onKeyPressed(state);
            state = nextState;
            // nextState is cleared before the entry hook runs. A transition that the hook asks for
            // is therefore kept for the next call instead of being wiped out.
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
        // The kind is -1 until setStyle is called. Row 0 is selected, the one-shot timeout is -1
        // and the repeat is off.
        slots[0] = new int[]{0, -1, 0, 0, 0, -1, -1, 0};
        // Rows and ids start empty. setItem writes into arrays that are already long enough, so
        // these must be replaced with arrays of the right size first.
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
        // Commands match by identity. The null test keeps a null command from matching a soft key
        // that was never set.
        if (command != null && command == slots[4]) {
            return leftAction;
        }
        if (command != null && command == slots[5]) {
            return rightAction;
        }
        // -2 is also returned for a command that belongs to neither soft key.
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
        // Selecting a row also moves the selected line to that row's first line.
        stateBlock()[7] = getItemOffset(index);
    }

    public int getSelectedId() {
        int index = getSelectedIndex();
        // When no row is selected (-1), the id is -1.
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
        // A screen has slots, while an animation player leaves them null.
        if (slots != null) {
            stateBlock()[6] = ms;
        } else {
            // For example, setDelay(300) followed by update(100) leaves -200, so the player is
            // still hidden. setDelay must come after setAnimation or showFrame, since both zero
            // the time.
            time = -ms;
        }
    }

    /**
     * Settles the layout after a build or a change: a row is always selected while there are rows,
     * and the gallery shows its current page.
     */
    public void refresh() {
        // The gallery leaves slots null, which is how refresh tells it apart from a screen.
        if (slots == null) {
            refreshGallery();
            return;
        }
        int index = getSelectedIndex();
        // A selection that is out of range, because the rows were replaced or none was selected,
        // goes back to the first row. This happens on an empty list too.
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
        // paths keeps the file name after resources swaps it for the decoded Image, so getBytes
        // can still read the file.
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
            // The image is decoded on first use and then kept. If decoding fails, the path stays,
            // null is returned and decoding is tried again next time.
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
        // The file is read again on every call; only bytes that were put into resources directly
        // are kept.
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
        // The range is inclusive, so 31 ids are dropped.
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
                // Glyphs stand side by side in the strip, so each glyph's x is the sum of the
                // widths before it. For example, widths 5, 3 and 4 give x 0, 5 and 8.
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
        // A character that is not in the font takes the first glyph's width, and drawChars leaves
        // that space blank.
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
        // LEFT and TOP need no shift. HCENTER is tested before RIGHT, and BOTTOM before VCENTER.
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
        // Advancing by glyphWidthOf, the same measure charsWidth uses, keeps centred and
        // right-aligned text on its anchor.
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
    private int originX;
    private int originY;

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
        // The player starts on frame 0 with no delay, so any delay must be set after construction.
        setAnimation(animation, 1, 0, loop);
    }

    /** A player drawn at an offset, given back by getX and getY. */
    public GameSprite(GameSprite set, int animation, int unused, int x, int y, int unused2, boolean loop) {
        this(set, animation, loop);
        originX = x;
        originY = y;
    }

    /**
     * Reads a set: the .uspac file gives the image offsets and the animation data (see getData),
     * the list names the frame images in order.
     */
    public static GameSprite loadPack(String uspac, String pngList, short[] palette) {
        try {
            DataInputStream in = GameScreen.openResource(uspac);
            // The offsets come as (x, y) pairs, two values per image.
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
            // The loop runs to the length inclusive so that the last name is taken. n names give n
            // frames, and a trailing comma or two commas in a row give an empty name.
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
        // Ids 164 to 181 map to the 18 rows of SPRITE_TABLE.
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
        return originX;
    }

    public int getY() {
        return originY;
    }

    /** Offset in the set's data of the current animation's frame list. */
    private int animationStart() {
        short[] data = set.getData();
        int header = readIndex(data);
        int count = data[header + 1];
        // The table is indexed by position, not by the id stored in it. An animation number
        // outside 0 to count - 1 wraps around, negatives included: with 3 animations, -1 plays the
        // third.
        int index = (animation % count + count) % count;
        // Each table entry is (id, offset), so + 1 takes the offset.
        return data[data[header] + (index << 1) + 1];
    }

    public void setAnimation(int animation, int unused, int frame, boolean loop) {
        this.animation = animation;
        this.loop = loop;
        finished = false;
        time = 0;
        showFrame(frame);
    }

    /** Shows one frame of the animation, held until the next update moves on. */
    public void showFrame(int frame) {
        int count = set.getData()[animationStart()];
        // A frame number outside the animation is clamped to its first or last frame. Zeroing the
        // time also cancels a start delay set by setDelay.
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
        // One call may pass several frames. For example, with 100 ms frames a time of 250 moves on
        // two frames and keeps 50. A duration of 0 holds the frame for good. A time equal to the
        // duration moves on.
        while (time > 0) {
            // Frame f's three values start at start + 1 + 3f, and the third of them is the
            // duration.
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
                // A one-shot animation stays on its last frame once it has finished, and later
                // updates do nothing.
                finished = true;
                return;
            }
        }
    }

    /** Draws the current frame's images, each at its offset from (x, y). */
    public void drawAt(Graphics g, int x, int y) {
        // A negative time is a start delay from setDelay. Until it has run out, nothing is drawn
        // and update does not move on.
        if (set == null || time < 0) {
            return;
        }
        short[] data = set.getData();
        int at = animationStart() + 1 + frameIndex * 3;
        int[] info = (int[]) set.parts[1];
        GameSprite[] frames = set.getFrames();
        // data[at] is the frame's first image and data[at + 1] the number of images. info holds
        // each image's (x, y) at 2k and 2k + 1.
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
    /** Set once the computer bowler has planned the ball in play. */
    public boolean aimLocked;
    /** A computer bowler's shots: pairs of presets (first ball, second ball) in the shotParams layout. */
    public Vector pinList;
    /** The computer bowler's plan: its spot on the foul line, the aim angle, the power and the spin. */
    public int targetX;
    public int spinAngle;
    public int startPower;
    public int startSpin;
    public int level;
    /** The figure's right edge and the left edge of its visible part, from where it is drawn. */
    public int width;
    public int offsetX;
    /** Set while the figure turns away after a bad ball or a lost match: it is drawn mirrored. */
    public boolean flipped;
    public int ballIndex;
    /** The figure's head and shoulders, as the score sheet shows them. */
    public Image[] portraits;
    private byte[] appearance;
    /** The figure standing (stance), its reaction (null when none) and a look attached over it. */
    private GameSprite stance;
    private GameSprite reaction;
    private GameSprite avatar;
    private int avatarAnimation;
    /** Time left before the computer bowler throws; it does not run while held. */
    private int delay;
    private boolean held;
    /** First balls planned so far, and the preset pair of the frame in play. */
    private int shots;
    private int pair;

    /** The least time the computer bowler stands at the foul line before a ball. */
    private static final int THINK_TIME = 1200;
    /** The reactions: the figure hops, or sinks. */
    private static final int[] CHEER = {-6, -12, -6, 0, -6, -12, -6, 0};
    private static final int[] SULK = {2, 4, 6};

    public GameSprite(GameScreen game, int controller, String name, byte[] appearance) {
        this.game = game;
        this.frameMode = controller;
        this.characterIndex = controller;
        this.name = name;
        this.appearance = appearance;
        this.pinList = new Vector();
        // The ball: byte 11 of the appearance picks its palette and weight. It is the byte that a
        // local second player takes over from the first (BowlingScreen.startGame), and byte 0 is
        // never saved.
        this.ballIndex = appearance[11];
        this.pin = new Pin(game, ballIndex);
        stance = composeAvatar(appearance);
        int[] info = (int[]) stance.set.parts[1];
        GameSprite[] layers = stance.set.getFrames();
        // offsetX starts at the first layer's x and ends as the least x of any layer. width is the
        // greatest right edge, counted only over layers that have an image.
        offsetX = info[0];
        for (int k = 0; k < layers.length; k++) {
            offsetX = Math.min(offsetX, info[k << 1]);
            if (layers[k].image != null) {
                width = Math.max(width, info[k << 1] + layers[k].image.getWidth());
            }
        }
        // cut as the score sheet's portrait box cuts the figure drawn at y 14 (GameScreen.paint)
        Image portrait = Image.createImage(100, 125);
        Graphics g = portrait.getGraphics();
        g.setColor(4158610);
        g.fillRect(0, 0, 100, 125);
        stance.drawAt(g, 0, 14 - 77);
        portraits = new Image[]{portrait};
    }

    /**
     * Plans the computer bowler's ball. On a full rack it takes the first-ball preset of the pair
     * in use (a bowler with several pairs moves to the next one each frame); on the pins left, the
     * second-ball preset, its angle counted from the line between its spot and the middle of
     * those pins. Each value is the preset's mean moved at random by up to its deviation, kept
     * within the range the throw takes. The rack's record of the last roll is not yet renewed on
     * a new rack, so the pins themselves are read.
     */
    public void planShot(Object rackState, Pin[] pins) {
        int standing = 0;
        long sumX = 0;
        long sumY = 0;
        for (int i = 0; i < pins.length; i++) {
            if (pins[i].state == 0) {
                standing++;
                sumX += pins[i].position[0];
                sumY += pins[i].position[1];
            }
        }
        // A rack with no pins standing also counts as full, because its pins may not have been
        // stood up yet. This also keeps the division by standing below from being a division by
        // zero.
        boolean fullRack = standing == pins.length || standing == 0;
        if (fullRack) {
            // pinList must hold at least one pair. For example, with 3 pairs the frames use pairs
            // 0, 1, 2, 0 and so on.
            pair = shots++ % (pinList.size() >> 1);
        }
        int[] shot = (int[]) pinList.elementAt((pair << 1) + (fullRack ? 0 : 1));
        targetX = fold(shot[2] + deviation(shot[3]), 17377);
        int angle = shot[0] + deviation(shot[1]);
        // The sums are longs because a pin's y is near 656589, and the x difference times 2253 can
        // pass the int range.
        if (!fullRack) {
            // The ball leaves the foul line (y 0) at an angle a and moves sideways a / 2253 per
            // unit down the lane (BowlingScreen state 10).
            angle += (int) ((sumX / standing - targetX) * 2253 / (sumY / standing));
        }
        spinAngle = fold(angle, 256);
        // Power and spin are clamped to their range rather than folded back into it.
        startPower = Math.max(219730, Math.min(384526, shot[4] + deviation(shot[5])));
        startSpin = Math.max(-98304, Math.min(98304, shot[6] + deviation(shot[7])));
        aimLocked = true;
        // A longer time that is already scheduled is kept.
        delay = Math.max(delay, THINK_TIME);
    }

    /** A value past a limit, reflected back into range as BowlingScreen folds the aim. */
    private static int fold(int value, int limit) {
        // Only one reflection is made, so a value up to 3 × limit from 0 comes back into range.
        // For example, with limit 17377, 17400 becomes 17354 and -17400 becomes -17354.
        return value > limit ? 2 * limit - value : value < -limit ? -2 * limit - value : value;
    }

    private int deviation(int spread) {
        // nextInt() can be negative, so the result lies between -spread and spread. For example, a
        // deviation of 26 moves the mean by up to 26 either way.
        return spread <= 0 ? 0 : game.getRandom().nextInt() % (spread + 1);
    }

    /** The computer bowler throws once its time at the foul line is up. */
    public boolean isReadyToThrow() {
        return delay <= 0;
    }

    /** Sets the time before the computer bowler's next ball; a held time waits for its release. */
    public void schedule(int ms, boolean hold) {
        delay = ms;
        held = hold;
    }

    /** 1: the figure cheers; 2: it sinks and turns away; 0: it stands again. */
    public void markResult(int mood) {
        // CHEER frames last 90 ms and SULK frames 150 ms. The reaction plays once and stays on its
        // last frame, so a sulking figure stays sunk until markResult(0).
        setReaction(mood == 0 ? null : new GameSprite(pose(mood == 1 ? CHEER : SULK, mood == 1 ? 90 : 150), 0, false));
        // flipped is set after setReaction, which clears it. In the other order the sulk would
        // never be mirrored.
        flipped = mood == 2;
    }

    /** The figure's set, its layers moved by dy[f] in frame f, each frame shown for ms. */
    private GameSprite pose(int[] dy, int ms) {
        int[] info = (int[]) stance.set.parts[1];
        GameSprite[] layers = stance.set.getFrames();
        int n = layers.length;
        int[] moved = new int[dy.length * n * 2];
        GameSprite[] images = new GameSprite[dy.length * n];
        // as getData reads it: the header at 1 (the table at 3, one animation), the table's one
        // entry (id 0, at 5), then the frames
        short[] data = new short[6 + 3 * dy.length];
        // For example, 3 layers and CHEER's 8 frames give 24 images and 30 shorts of data. Frame f
        // draws images 3f to 3f + 2, with each layer moved by dy[f], so a negative dy lifts it.
        data[0] = 1;
        data[1] = 3;
        data[2] = 1;
        data[4] = 5;
        data[5] = (short) dy.length;
        for (int f = 0; f < dy.length; f++) {
            for (int k = 0; k < n; k++) {
                images[f * n + k] = layers[k];
                moved[(f * n + k) << 1] = info[k << 1];
                // Only y moves; each layer keeps its own x.
                moved[((f * n + k) << 1) + 1] = info[(k << 1) + 1] + dy[f];
            }
            data[6 + 3 * f] = (short) (f * n);
            data[7 + 3 * f] = (short) n;
            data[8 + 3 * f] = (short) ms;
        }
        return new GameSprite(data, moved, images);
    }

    /** A reaction of the figure (null: none, and the figure faces front again). */
    public void setReaction(GameSprite reaction) {
        this.reaction = reaction;
        flipped = false;
    }

    public boolean isBusy() {
        return reaction != null && !reaction.finished;
    }

    /** Attaches a look (a set of the figure's layout) that is shown in place of the figure. */
    public void setAvatar(GameSprite avatar) {
        // The look plays the animation set by the last setMode, on a loop. A setMode call after
        // this one counts only from the next setAvatar.
        this.avatar = avatar == null ? null : new GameSprite(avatar, avatarAnimation, true);
    }

    /** The animation of the next look attached. */
    public void setMode(int mode) {
        avatarAnimation = mode;
    }

    /** Runs the time to the next ball, and moves the figure while it stands idle. */
    public void advanceAnimation(int dt, boolean idle) {
        if (!held) {
            // A held delay does not run. Otherwise the delay keeps falling below 0, and
            // isReadyToThrow stays true until schedule is called again.
            delay -= dt;
        }
        // The figure moves only while it is idle, but the throw countdown runs either way.
        if (idle) {
            stance.update(dt);
            if (reaction != null) {
                reaction.update(dt);
            }
            if (avatar != null) {
                avatar.update(dt);
            }
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Draws the figure with the top-left of its 212-pixel box at (x, y): an attached look, else
     * the reaction, else the figure standing; mirrored within its own width while flipped. (The
     * flag is set on the result screens and clear on the lane and the intro; it changes nothing
     * here.)
     */
    public void drawFigure(Graphics g, int x, int y, boolean unused) {
        // An attached look is drawn in place of the reaction and the stance, and those keep
        // running behind it.
        GameSprite shown = avatar != null ? avatar : reaction != null ? reaction : stance;
        if (!flipped) {
            shown.drawAt(g, x, y);
            return;
        }
        short[] data = shown.set.getData();
        int at = shown.animationStart() + 1 + shown.frameIndex * 3;
        int[] info = (int[]) shown.set.parts[1];
        GameSprite[] layers = shown.set.getFrames();
        for (int k = data[at]; k < data[at] + data[at + 1]; k++) {
            Image image = layers[k].image;
            if (image != null) {
                // Each layer is mirrored within the figure's span [offsetX, width]. For example,
                // with offsetX 10 and width 110, a layer at x 10 that is 40 wide is drawn at x +
                // 70, so it ends where the span ends.
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR,
                        x + offsetX + width - info[k << 1] - image.getWidth(), y + info[(k << 1) + 1], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    // ---- score records ----

    /** The frame being played, 0 to 9, and the ball within it (0, 1, and 2 in the tenth). */
    public int frame;
    public int rollIndex;
    /** Pins of each ball: frame f's balls at 2f and 2f + 1, the tenth frame's third at 20. */
    public int[] rolls;
    /** Running score per frame, -1 while unscored. */
    public int[] frameScores;
    /** Strikes in a row, counted by the match (6 sets active). */
    public int strikeStreak;
    /** Spares in a row, counted by recordSpare. */
    public int spareStreak;
    /** Strikes in this game, counted by the match. */
    public int frameScore;
    /** Set once a bonus ball of the tenth frame is a strike. */
    public boolean hasStrikeBonus;

    /**
     * An empty score record. Its marks (in name) hold 4 characters a frame: an ordinary frame
     * shows its balls at 4f + 2 and 4f + 3, the tenth frame its three at 37 to 39. The match
     * also keeps in nextState the frame of the last strike it counted, and in active whether 6
     * strikes came in a row.
     */
    public GameSprite(boolean a, boolean b) {
        rolls = new int[21];
        frameScores = new int[10];
        startGame();
    }

    /** Reads what GameScreen.saveGame writes for a record; the marks are rebuilt from the balls. */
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
        // The frame scores just read are replaced, because score() counts them again from the
        // balls.
        score();
    }

    /** Empties the record for a new game. */
    public void startGame() {
        frame = 0;
        rollIndex = 0;
        for (int i = 0; i < rolls.length; i++) {
            rolls[i] = 0;
        }
        for (int i = 0; i < frameScores.length; i++) {
            frameScores[i] = -1;
        }
        strikeStreak = 0;
        spareStreak = 0;
        frameScore = 0;
        hasStrikeBonus = false;
        active = false;
        nextState = 0;
        // score() writes blank marks, so name is never null and advance can read it.
        score();
    }

    /**
     * Takes one ball of the current frame. Returns true while the frame takes more balls: after
     * the first ball unless it is a strike, and in the tenth frame a third ball after a strike or
     * a spare. The caller moves on to the next frame with setFrame.
     */
    public boolean advance(int pins) {
        int first = frame << 1;
        rolls[first + rollIndex] = pins;
        rollIndex++;
        boolean more;
        if (frame < 9) {
            // Before the tenth frame, a frame ends after a strike or after its second ball.
            more = rollIndex == 1 && pins < 10;
        } else {
            // The tenth frame always takes two balls, and a third only when the first two make 10
            // or more. For example, 7 2 ends the game, while 7 3 or 10 4 takes a third ball.
            more = rollIndex < 2 || rollIndex == 2 && rolls[first] + rolls[first + 1] >= 10;
        }
        score();
        // score() has just rebuilt the marks, so this reads the mark of the ball just taken. Its
        // place is 36 + rollIndex: 38 for the second ball and 39 for the third.
        if (frame == 9 && rollIndex > 1 && name.charAt(36 + rollIndex) == 'X') {
            hasStrikeBonus = true;
        }
        return more;
    }

    /** Moves to a frame, at its first ball; past the tenth the record stays on the tenth. */
    public void setFrame(int frame) {
        // After the last frame, setFrame(10) leaves the record on the tenth frame with rollIndex
        // 0. ballsIn still counts all of the tenth frame's balls.
        this.frame = Math.min(frame, 9);
        rollIndex = 0;
    }

    /** Pins knocked down by a ball of a frame. */
    public int scoreAt(int frame, int roll) {
        return rolls[(frame << 1) + roll];
    }

    /** The running total of the frames scored so far, -1 before the first. */
    public int getTotalScore() {
        int total = -1;
        // The loop stops at the first unscored frame. For example, frame scores 20, 37, -1 give
        // 37.
        for (int f = 0; f < frameScores.length && frameScores[f] != -1; f++) {
            total = frameScores[f];
        }
        return total;
    }

    /** True once the tenth frame is scored: the game is complete. */
    public boolean isComplete() {
        return frameScores[9] != -1;
    }

    public void recordSpare() {
        spareStreak++;
    }

    /** Balls a frame has taken: all of them for a frame before the current one. */
    private int ballsIn(int f) {
        if (f > frame) {
            return 0;
        }
        // Once the tenth frame is scored, rollIndex may have been reset by setFrame, so the balls
        // are then counted from the pins instead.
        if (f == frame && frameScores[9] == -1) {
            return rollIndex;
        }
        if (f < 9) {
            // A strike frame before the tenth holds one ball, and its second slot is unused.
            return rolls[f << 1] == 10 ? 1 : 2;
        }
        return rolls[18] + rolls[19] >= 10 ? 3 : 2;
    }

    /**
     * Scores the frames and writes the marks from the balls taken: a strike scores 10 plus the
     * next two balls, a spare 10 plus the next ball, and a frame stays unscored (with every later
     * one) until those balls are taken.
     */
    private void score() {
        // The balls taken are laid out in one run, with the place where each frame starts. A
        // strike's or a spare's bonus is then just the next balls of the run, wherever they sit in
        // rolls. For example, 10 in frame 0 and then 3 and 4 in frame 1 give the run 10, 3, 4:
        // frame 0 scores 17 and frame 1's running total is 24.
        int[] balls = new int[21];
        int[] start = new int[10];
        int[] count = new int[10];
        int n = 0;
        for (int f = 0; f < 10; f++) {
            start[f] = n;
            count[f] = ballsIn(f);
            for (int k = 0; k < count[f]; k++) {
                balls[n++] = rolls[(f << 1) + k];
            }
        }
        int total = 0;
        boolean scored = true;
        for (int f = 0; f < 10; f++) {
            int s = start[f];
            int frameTotal = -1;
            // s + 2 < n: both bonus balls must have been taken.
            if (f < 9 && count[f] == 1 && balls[s] == 10) {
                if (s + 2 < n) {
                    frameTotal = 10 + balls[s + 1] + balls[s + 2];
                }
            } else if (f < 9 && count[f] == 2) {
                if (balls[s] + balls[s + 1] < 10) {
                    frameTotal = balls[s] + balls[s + 1];
                } else if (s + 2 < n) {
                    frameTotal = 10 + balls[s + 2];
                }
            } else if (f == 9 && count[f] >= 2 && (count[f] == 3 || balls[s] + balls[s + 1] < 10)) {
                frameTotal = balls[s] + balls[s + 1] + (count[f] == 3 ? balls[s + 2] : 0);
            }
            // Once one frame is unscored, every later frame stays -1 too, because a running total
            // needs all the frames before it.
            scored = scored && frameTotal != -1;
            if (scored) {
                total += frameTotal;
            }
            frameScores[f] = scored ? total : -1;
        }
        char[] marks = new char[40];
        for (int i = 0; i < marks.length; i++) {
            marks[i] = ' ';
        }
        for (int f = 0; f < 10; f++) {
            int s = start[f];
            if (f < 9) {
                if (count[f] == 1 && balls[s] == 10) {
                    marks[(f << 2) + 3] = 'X';
                } else {
                    for (int k = 0; k < count[f]; k++) {
                        marks[(f << 2) + 2 + k] = mark(balls[s + k], k == 1 ? balls[s] : -1);
                    }
                }
            } else {
                // After a strike or a spare the next ball meets a full rack.
                for (int k = 0; k < count[f]; k++) {
                    // For example, X 7 3 is marked X, 7, '/', because the third ball meets the
                    // pins the second ball left. In X X X and in 7 3 X the last ball meets a fresh
                    // rack and is marked X.
                    boolean fresh = k == 0 || k == 1 && balls[s] == 10
                            || k == 2 && (balls[s + 1] == 10 || balls[s] < 10 && balls[s] + balls[s + 1] == 10);
                    marks[37 + k] = mark(balls[s + k], fresh ? -1 : balls[s + k - 1]);
                }
            }
        }
        name = new String(marks);
    }

    /** The mark of a ball given the pins of the earlier ball on the same rack, -1 on a full one. */
    private static char mark(int pins, int before) {
        // before is -1 on a full rack, so a 10 there is a strike. A 10 on a second ball (0 then
        // 10) is a spare.
        if (before == -1 && pins == 10) {
            return 'X';
        }
        if (before != -1 && before + pins == 10) {
            return '/';
        }
        return pins == 0 ? '-' : (char) ('0' + pins);
    }

    // ---- pin rack ----

    public Pin[] pins;
    /** Which pins stood once the last roll had settled, and when the ball reached the pins. */
    public boolean[] standingPins;
    public boolean[] standingAtImpact;

    /**
     * Pins stand 12 in. (3.048) apart, in rows 3.048 * sin 60 apart; the head pin at the lane's
     * far end.
     */
    private static final int PIN_SPACING = 12484;
    private static final int ROW_SPACING = 10812;
    private static final int HEAD_PIN = 656589;

    public GameSprite(boolean a, boolean b, boolean c, boolean d, boolean e) {
        pins = new Pin[10];
        for (int i = 0; i < pins.length; i++) {
            pins[i] = new Pin();
        }
        standingPins = new boolean[10];
        standingAtImpact = new boolean[10];
        // resetPins reads defaultVector and coordB, so those statics must be set before a rack is
        // made.
        resetPins();
    }

    /**
     * Puts every pin back on its spot, upright and at rest. Row r (0 at the head pin) holds pins
     * r(r + 1) / 2 to r(r + 1) / 2 + r from left to right. A pin keeps its state: one that is down
     * stays down.
     */
    public void resetPins() {
        int i = 0;
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column <= row; column++, i++) {
                Pin pin = pins[i];
                // x = (2 × column - row) × spacing / 2 centres each row on the lane. For example,
                // row 3 gets -18726, -6242, 6242 and 18726.
                pin.position[0] = ((column << 1) - row) * (PIN_SPACING >> 1);
                // Each row lies further down the lane than the one before: row 3 is at 656589 + 3
                // × 10812 = 689025.
                pin.position[1] = HEAD_PIN + row * ROW_SPACING;
                pin.position[2] = 0;
                pin.velocity[0] = 0;
                pin.velocity[1] = 0;
                pin.velocity[2] = 0;
                pin.tilt = 0;
                pin.phase = 0;
                // Undoes what Pin.runState(1) does to the shape of a pin that falls.
                System.arraycopy(defaultVector, 0, pin.keyframeA, 1, 3);
                pin.keyframeA[4] = pin.keyframeA[9];
                System.arraycopy(coordB, 0, pin.keyframeA, 10, 3);
                pin.setKeyframeB(pin.keyframeA);
            }
        }
    }

    /** What the computer bowler plans its shot from: the pins left standing. */
    public boolean[] getStandingPins() {
        return standingPins;
    }

    /** Before a replay: the pins stand as they stood when the ball reached them. */
    public void restoreAtImpact() {
        setStanding(standingAtImpact);
    }

    /** After a replay: the pins stand as they stood once the roll had settled. */
    public void restoreSettled() {
        setStanding(standingPins);
    }

    private void setStanding(boolean[] standing) {
        for (int i = 0; i < pins.length; i++) {
            // Going through applyNextState runs the pins' state hooks. State 0 stands a pin up and
            // state 4 lays it down.
            pins[i].nextState = standing[i] ? 0 : 4;
            pins[i].applyNextState();
        }
    }

    // ---- physics world ----

    private Pin[] bodies;
    private int[] sphereA = new int[4];
    private int[] sphereB = new int[4];

    public GameSprite(boolean a, boolean b, boolean c, boolean d) {
    }

    public void setBodies(Pin[] bodies) {
        this.bodies = bodies;
    }

    /**
     * Moves the world on by dt (fixed-point time). Each body's shape (keyframeA, in the body's own
     * frame) is turned by its phase into keyframeB; every two bodies that take part (canExit) and
     * are not both at rest (isStill) and touch while closing in push each other apart, with
     * inverse masses scale and restitution zoom * zoom, and each then chooses what follows the
     * impact (onRelease); at last each moving body travels at its effective velocity.
     */
    public void stepWorld(int dt) {
        // Every shape is turned before any pair is tested, so each collision in a step sees that
        // step's shapes. Bodies move only after all the impulses, so the order of the pairs
        // changes velocities but not where a body is tested.
        for (int i = 0; i < bodies.length; i++) {
            turnShape(bodies[i]);
        }
        for (int i = 0; i < bodies.length; i++) {
            Pin a = bodies[i];
            if (!a.canExit()) {
                continue;
            }
            // Starting at i + 1 tests each pair once. A pair of two resting bodies is skipped, so
            // still pins never push each other.
            for (int j = i + 1; j < bodies.length; j++) {
                Pin b = bodies[j];
                if (b.canExit() && !(a.isStill() && b.isStill())) {
                    collide(a, b);
                }
            }
        }
        for (int i = 0; i < bodies.length; i++) {
            Pin body = bodies[i];
            if (body.canExit() && !body.isStill()) {
                for (int k = 0; k < 3; k++) {
                    body.position[k] += GameScreen.fixedMul(body.getEffectiveVelocity(k), dt);
                }
            }
        }
    }

    /** Shape kinds: 0 sphere, 1 spheres in a bounding sphere, 2 plane. */
    private static void turnShape(Pin body) {
        int[] shape = body.keyframeB;
        // The shape is copied again from keyframeA on every step. The turn is therefore by the
        // whole phase and never builds up from step to step.
        System.arraycopy(body.keyframeA, 0, shape, 0, shape.length);
        if (shape[0] == 2 || body.phase == 0) {
            return;
        }
        int cos = GameScreen.fixedCos(body.phase);
        int sin = GameScreen.fixedSin(body.phase);
        // The centres turned are the bounding one at 1, then the spheres' at 6, 10, 14 and so on,
        // four ints apart. A kind-0 shape has only the one at 1, because 6 is past its length of
        // 5. Only x and y change, so the turn is about the z axis.
        for (int at = 1; at < shape.length; at = at == 1 ? 6 : at + 4) {
            int x = shape[at];
            int y = shape[at + 1];
            shape[at] = GameScreen.fixedMul(x, cos) - GameScreen.fixedMul(y, sin);
            shape[at + 1] = GameScreen.fixedMul(x, sin) + GameScreen.fixedMul(y, cos);
        }
    }

    /** Sphere k of a body (-1 for the bounding one) in world space: x, y, z, radius. */
    private static void sphere(Pin body, int k, int[] out) {
        int[] shape = body.keyframeB;
        // Kind 0 keeps its one sphere at 1, where kind 1 keeps its bounding sphere, so k is
        // ignored for it.
        int at = k < 0 || shape[0] == 0 ? 1 : 6 + (k << 2);
        for (int i = 0; i < 3; i++) {
            out[i] = body.position[i] + shape[at + i];
        }
        out[3] = shape[at + 3];
    }

    private static int sphereCount(Pin body) {
        return body.keyframeB[0] == 0 ? 1 : body.keyframeB[5];
    }

    private void collide(Pin a, Pin b) {
        // Two planes never meet. A plane and a body go to touchPlane with the body first.
        if (a.keyframeB[0] == 2 || b.keyframeB[0] == 2) {
            if (a.keyframeB[0] != 2) {
                touchPlane(a, b);
            } else if (b.keyframeB[0] != 2) {
                touchPlane(b, a);
            }
            return;
        }
        sphere(a, -1, sphereA);
        sphere(b, -1, sphereB);
        // The bounding spheres are tested first, and the sphere pairs are searched only when those
        // overlap.
        if (overlap(sphereA, sphereB) <= 0) {
            return;
        }
        // The deepest touch of one sphere of each body gives the direction of the push, across
        // the lane's plane.
        long deepest = 0;
        int nx = 0;
        int ny = 0;
        for (int i = 0; i < sphereCount(a); i++) {
            for (int j = 0; j < sphereCount(b); j++) {
                sphere(a, i, sphereA);
                sphere(b, j, sphereB);
                long depth = overlap(sphereA, sphereB);
                if (depth > deepest) {
                    deepest = depth;
                    // The normal points from a's sphere to b's, as push expects: it moves a back
                    // along n and b forward.
                    nx = sphereB[0] - sphereA[0];
                    ny = sphereB[1] - sphereA[1];
                }
            }
        }
        // When the centres are level in x and y, the length is 0 and no push is made.
        int length = GameScreen.fixedSqrt(GameScreen.fixedMul(nx, nx) + GameScreen.fixedMul(ny, ny));
        if (deepest > 0 && length > 0) {
            push(a, b, GameScreen.fixedDiv(nx, length), GameScreen.fixedDiv(ny, length), 0);
        }
    }

    /** How far two spheres reach into each other, squared and scaled as raw units; <= 0 apart. */
    private static long overlap(int[] s, int[] t) {
        // The differences are widened to long before squaring. Lane coordinates reach about
        // 656589, and the square of that is far past the int range.
        long dx = t[0] - s[0];
        long dy = t[1] - s[1];
        long dz = t[2] - s[2];
        long reach = s[3] + t[3];
        return reach * reach - (dx * dx + dy * dy + dz * dz);
    }

    /**
     * A plane body stops a sphere that reaches it from the side its normal points to; a body whose
     * centre is behind the plane passes (a pin that left the lane over a gutter edge).
     */
    private void touchPlane(Pin body, Pin plane) {
        int[] p = plane.keyframeB;
        for (int i = 0; i < sphereCount(body); i++) {
            sphere(body, i, sphereA);
            int d = 0;
            for (int k = 0; k < 3; k++) {
                // d is the signed distance of the sphere's centre from the plane, along the
                // plane's unit normal.
                d += GameScreen.fixedMul(sphereA[k] - plane.position[k] - p[1 + k], p[4 + k]);
            }
            // Only a sphere in front of the plane and closer than its radius is pushed, and only
            // the first such sphere of the body. A centre behind the plane (d < 0) passes through.
            if (d >= 0 && d < sphereA[3]) {
                // The plane is a and the body is b. The normal points to the body's side, so the
                // body is pushed along it.
                push(plane, body, p[4], p[5], p[6]);
                return;
            }
        }
    }

    /** The impulse along the unit normal n from a to b, if they close in along it. */
    private static void push(Pin a, Pin b, int nx, int ny, int nz) {
        int[] n = {nx, ny, nz};
        int closing = 0;
        for (int k = 0; k < 3; k++) {
            closing += GameScreen.fixedMul(b.getEffectiveVelocity(k) - a.getEffectiveVelocity(k), n[k]);
        }
        int inverseMass = a.scale + b.scale;
        // A closing speed of 0 or more means the bodies already move apart. Two bodies whose
        // inverse masses add to 0 cannot be moved, and this test also keeps the division below
        // from being by zero.
        if (closing >= 0 || inverseMass == 0) {
            return;
        }
        // The change of the closing speed, (1 + e) times it, is shared in proportion to the
        // inverse masses, so that momentum is kept.
        int restitution = GameScreen.fixedMul(a.zoom, b.zoom);
        // 4096 is 1.0 in 20.12, so change is -(1 + e) times the closing speed, and it is positive.
        // For example, zoom 4096 on both (e = 1), equal scales and a closing speed of -2048 give a
        // change of 4096, with 2048 going to each body. A head-on pair like that swaps its speeds
        // along n.
        int change = GameScreen.fixedMul(-(4096 + restitution), closing);
        // a's share is in proportion to its inverse mass. A body of scale 0 takes nothing, and the
        // other body takes the whole change.
        int changeA = GameScreen.fixedDiv(GameScreen.fixedMul(change, a.scale), inverseMass);
        for (int k = 0; k < 3; k++) {
            a.velocity[k] -= GameScreen.fixedMul(changeA, n[k]);
            b.velocity[k] += GameScreen.fixedMul(change - changeA, n[k]);
        }
        // Both bodies are told only after their velocities have changed, so onRelease sees the new
        // ones.
        a.onRelease();
        b.onRelease();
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
        // The result is squared in 20.12: a length of 2.0 (8192) gives 4.0 (16384).
        return dotProduct(v, v);
    }

    public static int speedOf(int[] v) {
        return GameScreen.fixedSqrt(vectorMagnitude(v));
    }

    public static void normalizeVector(int[] in, int[] out) {
        int length = speedOf(in);
        for (int i = 0; i < 3; i++) {
            // A zero vector gives a zero result instead of a division by zero.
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
        // Only x and y are copied; out[2] keeps the value it had.
        out[0] = v[0];
        out[1] = v[1];
    }

    /** A sphere shape: kind 0, centre offset, radius (see the physics world). */
    public static int[] readVector(int radius) {
        // The sphere sits at the body's origin: its centre offset (0, 0, 0) is at 1 to 3 and its
        // radius at 4, as sphere() reads kind 0.
        return new int[]{0, 0, 0, 0, radius};
    }

    public static int[] deriveVector(int[] centre, int radius) {
        // This is one sphere entry of a kind-1 shape: a centre offset and a radius, four ints in
        // all.
        return new int[]{centre[0], centre[1], centre[2], radius};
    }

    /** A plane shape: kind 2, a point of it and its unit normal. */
    public static int[] fixedPair(int[] point, int[] normal) {
        // The layout is the one touchPlane reads: the point at 1 to 3 and the normal at 4 to 6.
        // The normal must have unit length, because touchPlane takes d as a distance.
        return new int[]{2, point[0], point[1], point[2], normal[0], normal[1], normal[2]};
    }

    // ---- bytes ----

    public static int readInt(byte[] b, int off) {
        // Big-endian. The & 0xff masks keep the lower bytes from sign-extending: bytes 0, 0, 1, 44
        // read as 300.
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | b[off + 3] & 0xff;
    }

    public static void writeInt(int v, byte[] b, int off) {
        // Big-endian, in the same order readInt reads.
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
    /*
     * The computer bowlers' shots, first and second ball, as {angle mean, deviation, position
     * mean, deviation, power mean, deviation, spin mean, deviation}: the bronze cup's bowlers (0,
     * 2, 4) throw loosely, the silver cup's (6, 1, 3, 5) better, the gold cup's (12, 7, 11, 9, 10)
     * close to the pocket. A second ball's angle is counted from the line to the pins left.
     */
    public static int[] opponent0FirstShot = {0, 26, 0, 4000, 280000, 50000, 0, 8192};
    public static int[] opponent0SecondShot = {0, 22, 0, 3000, 280000, 40000, 0, 4096};
    public static int[] opponent2FirstShot = {-10, 22, 3000, 3000, 300000, 40000, 0, 8192};
    public static int[] opponent2SecondShot = {0, 18, 0, 3000, 300000, 40000, 0, 4096};
    public static int[] opponent4FirstShot = {-15, 18, 5000, 2500, 320000, 30000, 0, 6144};
    public static int[] opponent4SecondShot = {0, 15, 0, 2500, 320000, 30000, 0, 4096};
    public static int[] opponent6FirstShot = {-20, 12, 8000, 2000, 340000, 20000, 0, 4096};
    public static int[] opponent6SecondShot = {0, 12, 0, 2000, 340000, 20000, 0, 2048};
    public static int[] opponent1FirstShot = {-5, 12, 0, 2000, 360000, 15000, 0, 4096};
    public static int[] opponent1SecondShot = {0, 10, 0, 2000, 360000, 15000, 0, 2048};
    public static int[] opponent3FirstShot = {15, 10, 8000, 1800, 384526, 0, -32768, 4096};
    public static int[] opponent3SecondShot = {0, 9, 0, 1500, 360000, 15000, 0, 2048};
    public static int[] opponent5FirstShot = {-25, 10, 10000, 1500, 340000, 15000, 0, 4096};
    public static int[] opponent5SecondShot = {0, 8, 0, 1500, 360000, 15000, 0, 2048};
    public static int[] opponent12FirstShot = {-15, 7, 6000, 1200, 384526, 0, 0, 2048};
    public static int[] opponent12SecondShot = {0, 6, 0, 1000, 370000, 12000, 0, 1024};
    public static int[] opponent7FirstShot = {15, 6, 8000, 1000, 384526, 0, -32768, 2048};
    public static int[] opponent7SecondShot = {0, 5, 0, 1000, 375000, 8000, 0, 1024};
    public static int[] opponent11FirstShot = {-25, 5, 10000, 1000, 340000, 4000, 0, 1024};
    public static int[] opponent11SecondShot = {0, 5, 0, 1000, 375000, 8000, 0, 1024};
    public static int[] opponent9FirstShot = {5, 4, -4000, 800, 384526, 0, 0, 1024};
    public static int[] opponent9SecondShot = {0, 4, 0, 800, 380000, 4000, 0, 1024};
    public static int[] opponent10FirstShot = {15, 3, 8000, 600, 384526, 0, -32768, 1024};
    public static int[] opponent10SecondShot = {0, 3, 0, 600, 384526, 0, 0, 0};
    /**
     * Row 4: the ball palettes; row 6: the outfit image that the unlock screen shows in an
     * opponent's ball palette.
     */
    public static String[][] outfitPalettes = {{}, {}, {}, {}, {
        "/ballpal_00.plte", "/ballpal_01.plte", "/ballpal_02.plte", "/ballpal_03.plte", "/ballpal_04.plte",
        "/ballpal_05.plte", "/ballpal_06.plte", "/ballpal_07.plte", "/ballpal_08.plte", "/ballpal_09.plte",
        "/ballpal_10.plte", "/ballpal_11.plte", "/ballpal_12.plte"}, {}, {"/bodyPal_00.png"}};

    /** The palette of an award's trophy image. */
    public static String paletteFor(int award) {
        // Awards 0 to 2 and 6 to 8 share the bronze, silver and gold trophies. Award 9 is
        // platinum, 3 to 5, 10 and 11 are blue, 12 to 18 are red, and from 19 on they are green.
        if (award <= 2) {
            return TROPHY_PALETTES[award];
        }
        if (award >= 6 && award <= 8) {
            return TROPHY_PALETTES[award - 6];
        }
        return award == 9 ? "/award_platinum.plte" : award < 12 ? "/award_blue.plte" : award < 19 ? "/award_red.plte" : "/award_green.plte";
    }

    private static final String[] TROPHY_PALETTES = {"/trophy_bronze.plte", "/trophy_silver.plte", "/trophy_gold.plte"};

    /**
     * The computer bowlers' looks, appearance bytes 1 to 11 (see the bowler editor). The looks
     * that a win unlocks for the player's bowler are those of the bowler beaten: faces 3 to 7
     * (characters 0, 4, 5, 9, 10) and outfits 4 to 7 (characters 0, 2, 6, 5), whose balls have
     * the outfits' colours, as the unlock screen shows the outfit in the ball's palette.
     */
    private static final byte[][] LOOKS = {
        {3, 1, 0, 1, 0, 0, 1, 1, 0, 4, 8},
        {1, 0, 4, 4, 1, 1, 2, 0, 1, 1, 12},
        {2, 2, 3, 0, 2, 2, 1, 2, 0, 5, 0},
        {0, 1, 5, 3, 1, 3, 2, 1, 2, 2, 7},
        {4, 3, 0, 0, 2, 0, 1, 1, 0, 3, 4},
        {5, 0, 2, 5, 0, 1, 0, 0, 1, 7, 6},
        {1, 2, 3, 2, 2, 0, 1, 2, 0, 6, 3},
        {0, 0, 1, 4, 0, 3, 2, 0, 2, 0, 9},
        {2, 3, 0, 5, 1, 2, 1, 1, 0, 1, 10},
        {6, 1, 4, 1, 0, 1, 2, 0, 1, 2, 11},
        {7, 1, 0, 1, 0, 0, 1, 1, 0, 3, 1},
        {1, 2, 3, 2, 2, 0, 1, 2, 0, 0, 5},
        {2, 3, 0, 0, 2, 0, 1, 1, 0, 1, 2}};

    /** A computer bowler's appearance; byte 0 holds the character. */
    public static byte[] makeBytes(int character) {
        byte[] bytes = new byte[12];
        // Any int maps to a row of LOOKS: % keeps the sign and abs drops it, so -14 gives row 1.
        bytes[0] = (byte) Math.abs(character % 13);
        System.arraycopy(LOOKS[bytes[0]], 0, bytes, 1, 11);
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
    public void resendScore(int value, String text, GameCommandHandler handler) {
        request(6, "score", "&score=" + value, handler);
    }

    /** Drops the request under way: its answer is no longer passed on. */
    public void dispose() {
        javax.microedition.io.HttpConnection open;
        synchronized (this) {
            // disposed is never cleared. This client answers nothing more, and any later request
            // fails in fetch.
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
        // Ids rise by one with each request of this client, so each answer can be told from
        // earlier ones.
        final int id = ++requestCount;
        new Thread() {
            public void run() {
                Hashtable answer = null;
                try {
                    answer = fetch(command, args);
                } catch (Exception e) {
                    // no server, no network, or the request was dropped
                }
                // The disposed test and the answer are under the same lock that dispose takes.
                // Once dispose has returned, no answer is passed on.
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
        // A failed request, which has no answer, gets status -1. fetch has already checked that
        // the status parses.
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
                        // The score runs up to the first space, and the name is everything after
                        // it, spaces included.
                        scores[i] = Integer.parseInt(line.substring(0, space));
                        names[i] = line.substring(space + 1);
                    }
                    String rank = (String) answer.get("rank");
                    // A missing rank line gives 0, which means no rank.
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
        String base = AppHolder.midlet.getAppProperty("COMMUNITYSERVER");
        if (base == null) {
            throw new IOException("no COMMUNITYSERVER");
        }
        // A server base given without a trailing slash gets one added.
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        String url = base + command + "?op=" + encode(GameScreen.getOperatorCommunity()) + "&dev=" + device() + args;
        javax.microedition.io.HttpConnection c;
        synchronized (this) {
            // The check is made under the lock before connecting, so a request started after
            // dispose never connects.
            if (disposed) {
                throw new IOException("disposed");
            }
            c = (javax.microedition.io.HttpConnection) javax.microedition.io.Connector.open(url);
            // The connection is kept here so that dispose can close it.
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
            // The list keys are seeded with empty Vectors, so they always come back as Vectors,
            // empty when no line names them. Any other key that comes more than once keeps only
            // its last value.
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
                // A line without '=' is skipped. The value runs from the first '=' to the end of
                // the line, so it may itself hold '='.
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
            // The connection is cleared so that a later dispose finds nothing to close.
            synchronized (this) {
                connection = null;
            }
            c.close();
        }
    }

    /** This handset's id, made once and kept in the record store "community". */
    private static synchronized String device() throws IOException {
        // The id is made once and read back from the store on later runs. The method is static and
        // synchronized, so two request threads cannot make two ids.
        if (deviceId == null) {
            try {
                javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("community", true);
                if (store.getNumRecords() > 0) {
                    // The first record added to a new store gets id 1, which is the one written
                    // below.
                    deviceId = new String(store.getRecord(1), "UTF-8");
                } else {
                    // The id is the time in base 36 followed by 16 random bits in base 36.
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
                // Only letters, digits, '-', '_' and '.' pass as they are. Every other byte of the
                // UTF-8 form becomes %XX in upper case: a space gives %20 and 'é' gives %C3%A9.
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
            // Request threads add entries while the game thread takes them. The lock used is the
            // Vector's own monitor.
            commandQueue.addElement(command);
        }
    }

    public void onChampions(int id, int status, String text) {
        // Each entry is {kind code, request id, ...}. The code, 0 to 12, tells the reader which
        // callback posted the entry and what follows it.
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

    /**
     * The values of appearance bytes 1 to 11, which are also the editor's rows in order: face
     * shape, skin tone, hair style, hair colour, eye shape, eye colour, brow shape, mouth, lip
     * colour, outfit, ball (one per ball palette, see outfitPalettes).
     */
    private static final int[] LOOK_COUNTS = {8, 4, 6, 6, 3, 4, 3, 3, 3, 8, 0};
    /** The style names in the layer images: faces, hair, eyes, brows, mouths. */
    private static final String[][] LOOK_STYLES = {
        {"oval", "round", "heart", "square", "long", "pear", "diamond", "oblong"},
        {"short", "flip", "bob", "spiky", "long", "curly"},
        {"bright", "round", "narrow"},
        {"high_happy", "straight", "arched"},
        {"yeay", "smile", "grin"}};
    /**
     * Looks that an unlock award opens, as (byte, value, award): the faces of the awards that
     * say "new face" and the outfits of those that say "new outfit".
     */
    private static final int[] LOOK_UNLOCKS = {1, 3, 19, 1, 4, 21, 1, 5, 23, 1, 6, 24, 1, 7, 25,
        10, 4, 19, 10, 5, 20, 10, 6, 22, 10, 7, 23};

    /** The gallery's page: award 0 to 18. */
    public int selection;
    private byte[] look;
    private byte[] lookBefore;
    private int row;
    private int topRow;
    private GameSprite figure;
    /** Time left of an arrow's highlight after LEFT (-1) or RIGHT (1). */
    private int flash;
    private int flashSide;
    private char[] pageName;
    private char[][] pageLines;
    private Image pageImage;
    private boolean pageWon;

    /**
     * The layer images of a look, as compose takes them: the outfit's body, the face in the skin
     * tone, the eyes, the mouth, the hair, the brows in the hair colour, and the shadow.
     */
    public static String avatarLayers(byte[] look) {
        return "/bodyPal_" + twoDigits(look[10]) + ".png,/face_" + look[2] + "_" + LOOK_STYLES[0][look[1]]
                + ".png,/eyes_" + twoDigits(look[6]) + "_" + LOOK_STYLES[2][look[5]]
                + ".png,/lips_" + twoDigits(look[9]) + "_" + LOOK_STYLES[4][look[8]]
                + ".png,/hair_" + twoDigits(look[4]) + "_" + LOOK_STYLES[1][look[3]]
                + ".png,/brows_" + twoDigits(look[4]) + "_" + LOOK_STYLES[3][look[7]] + ".png,/avatar.png";
    }

    private static String twoDigits(int value) {
        // For example, 7 gives "07", and 10 or more is written in full.
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** A look's figure: its layers, placed in the 212-pixel figure box, as one animation player. */
    public static GameSprite composeAvatar(byte[] look) {
        return new GameSprite(loadPack("/avatarHappy.uspac", avatarLayers(look), null), 0, false);
    }

    /** The bowler editor (stack 10): the rows of the look on the right, the figure on the left. */
    public GameSprite(GameScreen game, boolean unused) {
        this.canvas = game;
        reset();
    }

    /** Starts an edit of the bowler's look as it stands, on the first row. */
    void reset() {
        if (canvas.getPlayerBytes() == null) {
            canvas.initRecordBytes();
        }
        look = canvas.getPlayerBytes();
        lookBefore = new byte[look.length];
        System.arraycopy(look, 0, lookBefore, 0, look.length);
        row = 0;
        topRow = 0;
        flash = 0;
    }

    /** Drops the composed figure; the next tick composes it again. */
    public void clear() {
        figure = null;
    }

    /**
     * UP/DOWN choose a row, LEFT/RIGHT change its value (skipping looks not unlocked yet), FIRE or
     * the left soft key keeps the look, the right soft key drops the changes.
     */
    public void tick(int dt) {
        GameScreen c = canvas;
        flash -= dt;
        // Only one input is taken per tick, in this order of precedence.
        if (c.resolveFlag(15) && row > 0) {
            row--;
        } else if (c.resolveFlag(16) && row < 10) {
            row++;
        } else if (c.resolveFlag(17) || c.resolveFlag(18)) {
            flashSide = c.resolveFlag(17) ? -1 : 1;
            flash = 200;
            // Row r edits appearance byte r + 1. The ball row (byte 11) counts the ball palettes,
            // not LOOK_COUNTS.
            int count = lookCount(row + 1);
            int value = look[row + 1];
            do {
                // Values wrap around both ways: with 8 values, LEFT from 0 gives 7. The loop steps
                // on past looks that are not unlocked yet.
                value = (value + flashSide + count) % count;
            } while (!isLookOpen(row + 1, value));
            look[row + 1] = (byte) value;
            // Any change drops the figure, so the code below composes the new look.
            figure = null;
        } else if (c.resolveFlag(14) || c.resolveFlag(21) || c.resolveFlag(22)) {
            // Only the right soft key (22) drops the changes.
            leaveEditor(!c.resolveFlag(22));
            return;
        }
        if (figure == null) {
            figure = composeAvatar(look);
        }
    }

    private static int lookCount(int index) {
        return index == 11 ? outfitPalettes[4].length : LOOK_COUNTS[index - 1];
    }

    private boolean isLookOpen(int index, int value) {
        for (int i = 0; i < LOOK_UNLOCKS.length; i += 3) {
            // The first triple that matches the byte and value decides. A look that appears in no
            // triple is always open.
            if (LOOK_UNLOCKS[i] == index && LOOK_UNLOCKS[i + 1] == value) {
                return canvas.hasFlag(LOOK_UNLOCKS[i + 2]);
            }
        }
        return true;
    }

    /**
     * From the bowler row, or without keeping, back to the menu. Before a match (the first one,
     * while hintsEnabled) on to the name entry, whose left soft key starts the match and ends the
     * first match's setup; a community player plays under the nickname, so it ends here.
     */
    private void leaveEditor(boolean keep) {
        GameScreen c = canvas;
        if (!keep) {
            // Edits go straight into the array that getPlayerBytes returned. Dropping them copies
            // the copy made at the start of the edit back over that array.
            System.arraycopy(lookBefore, 0, look, 0, look.length);
        }
        c.clearCache();
        figure = null;
        // resetFlag always sends the editor back to the menu, and it is cleared so that this
        // happens only once.
        if (resetFlag || !keep) {
            resetFlag = false;
            // The look is saved here even when the changes are dropped.
            c.saveGame(-1);
            c.replaceStack(3);
            return;
        }
        if (c.isCommunityMode()) {
            GameScreen.hintsEnabled = false;
            c.saveGame(-1);
            c.replaceStack(9);
            return;
        }
        c.saveGame(-1);
        // label gets a copy, so editing it leaves labelChars as it was.
        c.label = new String(c.labelChars).toCharArray();
        c.replaceStack(5);
        c.setState(22);
    }

    public void render(Graphics g) {
        GameScreen c = canvas;
        GameSprite font = c.getBodyFont();
        GameSprite heading = c.getHeadingFont();
        char[][] labels = c.getLanguage();
        Image back = c.getImage(31);
        if (back != null) {
            g.drawImage(back, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        int top = c.paintBackground(g);
        char[] title = c.lookupText(311, c.text, 1);
        heading.drawChars(g, title, 0, title.length, 120, top - heading.lineHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
        if (figure != null) {
            figure.drawAt(g, 12, top - 52);
        }
        int arrowY = top + 48;
        drawImage(g, flash > 0 && flashSide < 0 ? 34 : 128, 8, arrowY);
        drawImage(g, flash > 0 && flashSide > 0 ? 35 : 129, 112, arrowY);
        // the rows, scrolled to keep the chosen one in sight
        int lineHeight = font.lineHeight();
        int rowHeight = 2 * lineHeight + 4;
        int listTop = top + 10;
        // This is the number of rows that fit between the top of the list and the soft-key line on
        // a 320-pixel screen.
        int visible = (320 - lineHeight - 14 - listTop) / rowHeight;
        // The list scrolls only as far as needed to keep the chosen row in sight. For example,
        // with 4 rows visible, row 6 puts topRow at 3 or more.
        topRow = Math.max(Math.min(topRow, row), row - visible + 1);
        g.setColor(0xFFFFFF);
        for (int i = topRow; i < 11 && i < topRow + visible; i++) {
            int y = listTop + (i - topRow) * rowHeight;
            if (i == row) {
                g.setColor(0x3A5A9A);
                g.fillRect(124, y, 104, rowHeight - 2);
            }
            char[] label = i < 10 ? c.lookupText(312 + i, c.text, 1) : c.lookupText(64, labels, 0);
            font.drawChars(g, label, 0, label.length, 176, y + 1, Graphics.TOP | Graphics.HCENTER);
            // Values are shown counting from 1, so value 0 of 8 reads "1/8".
            String value = (look[i + 1] + 1) + "/" + lookCount(i + 1);
            if (i == 10) {
                value = value + " " + (Pin.scaleForLevel(look[11]) >> 12) + " " + new String(c.lookupText(66, labels, 0));
            }
            font.drawChars(g, value.toCharArray(), 0, value.length(), 176, y + lineHeight + 2, Graphics.TOP | Graphics.HCENTER);
            if (i == row) {
                drawImage(g, 183, 126, y + lineHeight + 2);
                drawImage(g, 182, 216, y + lineHeight + 2);
            }
        }
        if (topRow > 0) {
            drawImage(g, 36, 170, listTop - 9);
        }
        if (topRow + visible < 11) {
            drawImage(g, 37, 170, listTop + visible * rowHeight);
        }
        // The marker moves down the bar as the row goes from 0 to 10, and stops 16 pixels above
        // the bar's foot.
        drawImage(g, 38, 231, listTop + (visible * rowHeight - 16) * row / 10);
        c.drawSoftKeyLabels(g, c.lookupText(56, labels, 0), c.lookupText(59, labels, 0));
    }

    private void drawImage(Graphics g, int id, int x, int y) {
        Image image = canvas.getImage(id);
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** The gallery (stack 12): one page for each award the award screens title as such, 0 to 18. */
    public GameSprite(GameScreen game) {
        this.canvas = game;
        refresh();
    }

    /** Coming back to the gallery: the page is read again, as awards may have been won since. */
    public void reload() {
        refresh();
    }

    /** The page's award: its name, whether it is won, its trophy in the award's colours, its text. */
    private void refreshGallery() {
        GameScreen c = canvas;
        char[][] labels = c.getLanguage();
        // Award names are texts 69 to 87 and their descriptions texts 88 to 106, one of each per
        // page.
        pageName = c.lookupText(69 + selection, labels, 0);
        pageLines = GameScreen.wrapText(c.getBodyFont(), c.lookupText(88 + selection, labels, 0), 220, null);
        // Page n is won when award flag n is set.
        pageWon = c.hasFlag(selection);
        byte[] png = c.getBytes(26);
        if (pageWon) {
            // Only a won award's trophy gets the award's palette. A trophy not yet won keeps the
            // image's own colours.
            png = BowlingScreen.insertChunk(png, GameScreen.readResource(paletteFor(selection)));
        }
        pageImage = Image.createImage(png, 0, png.length);
    }

    public void draw(Graphics g) {
        GameScreen c = canvas;
        GameSprite font = c.getBodyFont();
        GameSprite heading = c.getHeadingFont();
        char[][] labels = c.getLanguage();
        int y = c.drawFrame(g);
        char[] title = c.lookupText(271, c.text, 1);
        heading.drawChars(g, title, 0, title.length, 120, 3 + (y - 6 - heading.lineHeight()) >> 1, Graphics.TOP | Graphics.HCENTER);
        y += 6;
        heading.drawChars(g, pageName, 0, pageName.length, 120, y, Graphics.TOP | Graphics.HCENTER);
        y += heading.lineHeight() + 6;
        g.drawImage(pageImage, 120, y, Graphics.TOP | Graphics.HCENTER);
        y += pageImage.getHeight() + 6;
        char[] status = c.lookupText(pageWon ? 68 : 67, labels, 0);
        font.drawChars(g, status, 0, status.length, 120, y, Graphics.TOP | Graphics.HCENTER);
        y += font.lineHeight() + 6;
        for (int i = 0; i < pageLines.length; i++) {
            font.drawChars(g, pageLines[i], 0, pageLines[i].length, 120, y, Graphics.TOP | Graphics.HCENTER);
            y += font.lineHeight();
        }
        int pageY = 320 - 2 * font.lineHeight() - 14;
        // Pages are numbered from 1, out of 19.
        char[] page = ((selection + 1) + "/19").toCharArray();
        font.drawChars(g, page, 0, page.length, 120, pageY, Graphics.TOP | Graphics.HCENTER);
        drawImage(g, 27, 72, pageY);
        drawImage(g, 28, 156, pageY);
        c.drawSoftKeyLabels(g, null, c.lookupText(59, labels, 0));
    }
}
