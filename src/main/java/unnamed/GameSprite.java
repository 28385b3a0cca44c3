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
        // The ball: byte 11 of the appearance picks its palette and weight. It is the byte that a
        // local second player takes over from the first (BowlingScreen.startGame), and byte 0 is
        // never saved.
        this.angleIndex = appearance[11];
        this.pin = new Pin(game, angleIndex);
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
                pin.position[0] = ((column << 1) - row) * (PIN_SPACING >> 1);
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
    public boolean[] getSpin() {
        return standingPins;
    }

    /**
     * Before a replay: the pins stand as they stood when the ball reached them. (BowlingScreen
     * overrides this to drop its match.)
     */
    public void releaseResources() {
        setStanding(standingAtImpact);
    }

    /** After a replay: the pins stand as they stood once the roll had settled. */
    public void updateHints() {
        setStanding(standingPins);
    }

    private void setStanding(boolean[] standing) {
        for (int i = 0; i < pins.length; i++) {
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
        for (int i = 0; i < bodies.length; i++) {
            turnShape(bodies[i]);
        }
        for (int i = 0; i < bodies.length; i++) {
            Pin a = bodies[i];
            if (!a.canExit()) {
                continue;
            }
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
        System.arraycopy(body.keyframeA, 0, shape, 0, shape.length);
        if (shape[0] == 2 || body.phase == 0) {
            return;
        }
        int cos = GameScreen.fixedCos(body.phase);
        int sin = GameScreen.fixedSin(body.phase);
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
                    nx = sphereB[0] - sphereA[0];
                    ny = sphereB[1] - sphereA[1];
                }
            }
        }
        int length = GameScreen.fixedSqrt(GameScreen.fixedMul(nx, nx) + GameScreen.fixedMul(ny, ny));
        if (deepest > 0 && length > 0) {
            push(a, b, GameScreen.fixedDiv(nx, length), GameScreen.fixedDiv(ny, length), 0);
        }
    }

    /** How far two spheres reach into each other, squared and scaled as raw units; <= 0 apart. */
    private static long overlap(int[] s, int[] t) {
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
                d += GameScreen.fixedMul(sphereA[k] - plane.position[k] - p[1 + k], p[4 + k]);
            }
            if (d >= 0 && d < sphereA[3]) {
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
        if (closing >= 0 || inverseMass == 0) {
            return;
        }
        // The change of the closing speed, (1 + e) times it, is shared in proportion to the
        // inverse masses, so that momentum is kept.
        int restitution = GameScreen.fixedMul(a.zoom, b.zoom);
        int change = GameScreen.fixedMul(-(4096 + restitution), closing);
        int changeA = GameScreen.fixedDiv(GameScreen.fixedMul(change, a.scale), inverseMass);
        for (int k = 0; k < 3; k++) {
            a.velocity[k] -= GameScreen.fixedMul(changeA, n[k]);
            b.velocity[k] += GameScreen.fixedMul(change - changeA, n[k]);
        }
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

    /** A sphere shape: kind 0, centre offset, radius (see the physics world). */
    public static int[] readVector(int radius) {
        return new int[]{0, 0, 0, 0, radius};
    }

    public static int[] deriveVector(int[] centre, int radius) {
        return new int[]{centre[0], centre[1], centre[2], radius};
    }

    /** A plane shape: kind 2, a point of it and its unit normal. */
    public static int[] fixedPair(int[] point, int[] normal) {
        return new int[]{2, point[0], point[1], point[2], normal[0], normal[1], normal[2]};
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

    public GameSprite(boolean a) {
    }

    public void query(GameCommandHandler handler) {
    }

    public void login(String user, String pass, GameCommandHandler handler) {
    }

    public void submit(int rating, String text, GameCommandHandler handler) {
    }

    public void submit(int score, String text, Object extra, GameCommandHandler handler) {
    }

    public void sendLobbyRequest(GameCommandHandler handler) {
    }

    public void sendEntry(String text, int value, GameCommandHandler handler) {
    }

    public void handleKey(int value, String text, GameCommandHandler handler) {
    }

    public void dispose() {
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
