/*
 * Simulates and draws the game's moving bodies in fixed point, with 4096 standing for one and
 * shifts by 12 converting to and from whole units. Each constructor fixes a bodyType: 0 from the
 * GameScreen constructor, 1 from the no-argument one, 2 from the array constructors, and 3 from
 * the single-array one; most methods branch on it. Each frame, simulate applies drag and picks
 * sprites, update moves the body, and both request transitions through nextState, which
 * applyNextState then takes. onRelease turns a release velocity into a new state. The bodyType 0
 * constructor builds the static camera basis that projectToScreen and paintScene rely on.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Pin extends GameSprite {

    /**
     * projectToScreen divides by the dot product with this vector, so it acts as the depth axis.
     */
    private static int[] forwardVec;   // normalized
    /**
     * One of cycleCount equal steps of 360 in fixed point; with 24 steps it is 15, which is 61440.
     */
    private static int cycleLength;
    private static int cycleCount;
    /**
     * World y with its forwardVec component removed, then normalized; it gives the projected
     * vertical coordinate.
     */
    private static int[] axisBasis;
    /**
     * Replaced in the bodyType 0 constructor by the normalized cross product of axisBasis and
     * forwardVec; it gives the projected horizontal coordinate.
     */
    private static int[] upBasis;
    public static GameSprite wobbleSprite;
    /**
     * Subtracted from every point before projection. Index 0 follows position[0] while a bodyType
     * 0 body moves in state 0, and it also narrows projected x.
     */
    static int[] steerAngles;
    /**
     * Six sprites indexed by the rotation step within a quarter in simulate; they are loaded once
     * by the first bodyType 1 body.
     */
    static GameSprite[] frameSprites;
    static Image shadowImage;
    /**
     * Runs from 100 to 107 while in state 2; animFrame - 100 indexes frameData.
     */
    private int animFrame;
    /**
     * Accumulates dt; the frame advances once it exceeds frameBias.
     */
    private int frameTimer;
    /**
     * Raw PNG bytes of eight frames, each already merged with the level resource; paintScene
     * rescales a copy on each draw.
     */
    private byte[][] frameData;
    private int frameWidth;
    /**
     * Decoded frames cycled by imageIndex in state 3.
     */
    private Image[] frameImages;
    private int imageIndex;
    private boolean soundStarted;
    /**
     * Snapshot taken when the body crosses 604062 in state 2; restore copies it back.
     */
    private int[] savedPosition;
    private int[] savedVelocity;
    private int savedPhase;
    private int savedTilt;
    /**
     * Constructor type; when nonzero, scale holds its reciprocal.
     */
    private int mode;
    public GameSprite sprite;
    /**
     * Time spent in state 5; the body leaves that state once it reaches pressLimit.
     */
    public int pressTime;
    public int pressLimit;
    /**
     * Largest release magnitude stored on entering state 5; when doubled it must reach 409600,
     * that is peakPressure of at least 204800, to lead to state 1.
     */
    public int peakPressure;
    public boolean replaying;
    public int scale;
    public int zoom;
    /**
     * Index 0 is sideways and clamped to ±17377 or snapped at ±21847. Index 1 grows as the body
     * travels and is tested against 604062, 701099 and 707764. Index 2 only drops by 2235 at the
     * sideways limit.
     */
    public int[] position = new int[3];
    public int[] velocity = new int[3];
    /**
     * Heading angle from onRelease, kept from 0 up to a full turn of 25735.
     */
    public int phase;
    public int tilt;
    /**
     * Private copies of the constructor data; for bodyType 1, runState(1) writes slots 1, 4 and 10
     * to 12.
     */
    public int[] keyframeA;
    public int[] keyframeB;
    public Pin linkedBall;
    public int bodyType;
    /**
     * Set when the sideways position passes ±21847 in state 2 or 3; it blocks further sideways
     * motion until runState(0) or restore clears it.
     */
    public boolean turnEnded;
    /**
     * Per-unit scroll speed for state 1, equal to the height of image 0 in fixed point.
     */
    public int pinSpeed;
    public int centerX;
    public int baseY;
    public int scrollY;
    public Image ballImage;
    /**
     * Built by runState(1) for bodyType 0; drawOverlay reads it in every state, so runState(1) has
     * to run before drawOverlay.
     */
    public StringBuffer speedText;
    /**
     * simulate sets it per rotation quarter in state 1. update sets it from velocity[1] on
     * entering state 2 and uses it as the frame delay in states 2 and 3.
     */
    int frameBias;
    GameSprite currentSprite;

    /**
     * For bodyType 0, spin adds tilt times the weight BowlingScreen.lookupScoreWeight gives at the
     * current position. This bends the sideways path without storing the term; onRelease folds the
     * same term into velocity[0].
     */
    final int getEffectiveVelocity(int i) {
        if (bodyType == 0 && i == 0 && tilt != 0)
            return velocity[i] + GameScreen.fixedMul(tilt, BowlingScreen.lookupScoreWeight(position[0], position[1]));
        else
            return velocity[i];
    }

    /**
     * Each component loses delta times 8/4096 (spin 4/4096) of itself. The clamp at zero stops a
     * large delta from flipping the sign. Example: velocity 40960 with delta 16 gives fixedMul =
     * 80, so 40960 - 1280 = 39680.
     */
    private void applyDrag(int delta) {
        final int LINEAR_DRAG = 8;
        final int ANGULAR_DRAG = 4;

        // Subtract drag proportional to the velocity, clamped at zero
        if (velocity[0] > 0) {
            velocity[0] = Math.max(0, velocity[0] - delta * GameScreen.fixedMul(LINEAR_DRAG, velocity[0]));
        } else if (velocity[0] < 0) {
            velocity[0] = Math.min(0, velocity[0] - delta * GameScreen.fixedMul(LINEAR_DRAG, velocity[0]));
        }

        if (velocity[1] > 0) {
            velocity[1] = Math.max(0, velocity[1] - delta * GameScreen.fixedMul(LINEAR_DRAG, velocity[1]));
        } else if (velocity[1] < 0) {
            velocity[1] = Math.min(0, velocity[1] - delta * GameScreen.fixedMul(LINEAR_DRAG, velocity[1]));
        }

        // Same for spin
        if (tilt > 0) {
            tilt = Math.max(0, tilt - delta * GameScreen.fixedMul(ANGULAR_DRAG, tilt));
        } else if (tilt < 0) {
            tilt = Math.min(0, tilt - delta * GameScreen.fixedMul(ANGULAR_DRAG, tilt));
        }
    }

    /**
     * For bodyType 1, key 5 clears the press counters unless a move to state 5 is already pending.
     */
    public final void onKeyPressed(int i) {
        switch (bodyType) {
            case 1:
                if (i == 5 && nextState != 5) {
                    pressTime = 0;
                    pressLimit = 0;
                    peakPressure = 0;
                    return;
                }
        }
    }

    /**
     * bodyType 0 may exit outside state 4; bodyType 1 may exit outside state 4 only while
     * position[1] is at most 707764; bodyTypes 2 and 3 always may.
     */
    public final boolean canExit() {
        switch (bodyType) {
            case 0:
                if (state != 4)
                    return true;
                break;
            case 1:
                if (state != 4 && 707764 >= position[1])
                    return true;
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * bodyType 0 never counts as still. bodyType 1 is not still while it moves or spins in state 1
     * or 2. Every other case counts as still.
     */
    public final boolean isStill() {
        switch (bodyType) {
            case 0:
                return false;
            case 1:
                if ((state == 1 || state == 2) &&
                        (velocity[0] != 0 || velocity[1] != 0 || tilt != 0))
                    return false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * type and flag are not used: the result is a bodyType 2 body with mode 0, so scale stays 0.
     */
    public Pin(int type, int[] data, boolean flag) {
        this(0, data);
    }

    /**
     * bodyType 3 with mode 6465 and zoom 0; the chained constructor first sets bodyType 2, and it
     * is overwritten here.
     */
    public Pin(int[] data) {
        this(6465, data);
        zoom = 0;
        bodyType = 3;
    }

    /**
     * Copies the input so later keyframe writes in runState leave the caller's array alone.
     */
    public final void setKeyframeA(int[] values) {
        keyframeA = new int[values.length];
        System.arraycopy(values, 0, keyframeA, 0, values.length);
    }

    public final void setKeyframeB(int[] values) {
        keyframeB = new int[values.length];
        System.arraycopy(values, 0, keyframeB, 0, values.length);
    }

    public Pin(int type, int[] data) {
        mode = type;
        if (mode != 0)
            scale = GameScreen.fixedDiv(4096, type);
        zoom = 4096;
        setKeyframeA(data);
        setKeyframeB(data);
        bodyType = 2;
    }

    public Pin() {
        this(6465, GameSprite.readVector(2662));
        // The first bodyType 1 construction fills the shared GameSprite vectors; later ones reuse
        // them.
        if (GameSprite.defaultVector == null) {
            GameSprite.defaultVector = new int[]{0, 0, 0};
            GameSprite.coordA = new int[3];
            GameSprite.coordB = new int[3];
            GameSprite.defaultSteer = new int[]{11510, 0, 0};
        }
        zoom = GameScreen.parseFixed("0.2020");
        int[] temp1 = GameSprite.deriveVector(GameSprite.coordA, 2662);
        int[] temp2 = GameSprite.deriveVector(GameSprite.coordB, 2048);
        int[] temp3 = new int[temp1.length + temp2.length];
        int[] out4;
        System.arraycopy(temp1, 0, temp3, 0, temp1.length);
        // The second derived vector always starts at index 4 of the combined array.
        System.arraycopy(temp2, 0, temp3, 4, temp2.length);
        out4 = temp3;
        int[] out2 = GameSprite.defaultVector;
        // Layout is 1, the three defaultVector values, 2662, the number of 4-int groups, then the
        // groups.
        int[] out = new int[6 + out4.length];
        out[0] = 1;
        System.arraycopy(out2, 0, out, 1, out2.length);
        out[4] = 2662;
        out[5] = out4.length / 4;
        System.arraycopy(out4, 0, out, 6, out4.length);
        setKeyframeA(out);
        setKeyframeB(out);

        // The shadow image, frame sprites and wobble pack are loaded once and shared by all
        // bodies.
        if (shadowImage == null)
            shadowImage = GameScreen.instance.getImage(2);
        if (frameSprites == null) {
            frameSprites = new GameSprite[6];
            frameSprites[0] = GameScreen.instance.getEntry(3);
            frameSprites[1] = GameScreen.instance.getEntry(4);
            frameSprites[2] = GameScreen.instance.getEntry(5);
            frameSprites[3] = GameScreen.instance.getEntry(6);
            frameSprites[4] = GameScreen.instance.getEntry(7);
            frameSprites[5] = GameScreen.instance.getEntry(8);
            cycleCount = 24;
            cycleLength = GameScreen.fixedDiv(360 << 12, cycleCount << 12);
        }
        if (wobbleSprite == null) {
            wobbleSprite = GameSprite.loadPack("/pinWobble01.uspac", "/pinWobble01.png,/pin_wobble02.png,/pin_wobble03.png,/pintop.png", null);
        }
        // Each body gets its own GameSprite over the shared wobble pack, so the bodies animate
        // independently.
        sprite = new GameSprite(wobbleSprite, 0, true);
        bodyType = 1;
    }

    public Pin(GameScreen gameScreen, int i) {
        // Level i picks both the scale type through scaleForLevel and the outfit resource merged
        // into every image.
        this(scaleForLevel(i), GameSprite.readVector(4470));
        screen = gameScreen;

        // The camera basis is built here on the first bodyType 0 construction; projectToScreen
        // depends on it.
        if (axisBasis == null) {
            axisBasis = new int[3];
            upBasis = new int[]{4096, 0, 0};
            forwardVec = new int[]{0, GameScreen.parseFixed("-0.12792"), GameScreen.parseFixed("0.99194")};
            steerAngles = new int[]{0, GameScreen.parseFixed("6.866845"), GameScreen.parseFixed("-17.80")};
        }
        animFrame = 100;
        savedPosition = new int[3];
        savedVelocity = new int[3];
        byte[] tinyPng = GameScreen.readResource(GameSprite.outfitPalettes[4][i]);
        byte[] blackBallPng = GameScreen.readResource("/ball_black.png");

        byte[] ballPng = BowlingScreen.insertChunk(blackBallPng, tinyPng);
        ballImage = Image.createImage(ballPng, 0, ballPng.length);

        frameData = new byte[8][];
        for (int j = 0; j < 8; j++) {
            byte[] data = screen.getBytes(100 + j);
            // The copy is merged, so the array held by screen is not the one passed to
            // insertChunk.
            frameData[j] = new byte[data.length];
            System.arraycopy(data, 0, frameData[j], 0, data.length);
            frameData[j] = BowlingScreen.insertChunk(frameData[j], tinyPng);
        }
        int j = 0;
        // Offset 8 skips the PNG signature; the width is the first field after the IHDR chunk's
        // length and type.
        int chunkOffset = BowlingScreen.findChunk(frameData[j], 8, 0x49484452 /*'IHDR'*/);
        chunkOffset += 4 + 4; // +4 length +4 type
        frameWidth = GameSprite.readInt(frameData[0], chunkOffset);
        imageIndex = 0;
        frameImages = new Image[8];
        for (j = 0; j < frameImages.length; j++) {
            // Resources 108 to 115 become the images cycled in state 3.
            byte[] data = screen.getBytes(100 + 8 + j);
            byte[] b = new byte[data.length];
            System.arraycopy(data, 0, b, 0, data.length);
            b = BowlingScreen.insertChunk(b, tinyPng);
            frameImages[j] = Image.createImage(b, 0, b.length);
        }
        // Resets motion and enters state 0; this needs steerAngles, which the block above has
        // already created.
        updateHints();
        int[] steerNorm = {0, 4096, 0};
        int[] temp = new int[3];
        // Gram-Schmidt step: removing the forwardVec component from world y leaves axisBasis
        // perpendicular to forwardVec.
        GameSprite.normalizeVector(forwardVec, forwardVec);
        GameSprite.scaleVectorInto(forwardVec, GameSprite.dotProduct(steerNorm, forwardVec), temp);
        GameSprite.subtract(steerNorm, temp, axisBasis);
        GameSprite.normalizeVector(axisBasis, axisBasis);

        int[] a = axisBasis;
        int[] b = forwardVec;
        int[] out = upBasis;
        // Copies guard the cross product when an input is the same array as the output.
        if (a == out) a = GameSprite.copyVector(a);
        if (b == out) b = GameSprite.copyVector(b);
        out[0] = GameScreen.fixedMul(a[1], b[2]) - GameScreen.fixedMul(a[2], b[1]);
        out[1] = GameScreen.fixedMul(a[2], b[0]) - GameScreen.fixedMul(a[0], b[2]);
        out[2] = GameScreen.fixedMul(a[0], b[1]) - GameScreen.fixedMul(a[1], b[0]);
        GameSprite.normalizeVector(upBasis, upBasis);
        bodyType = 0;
    }

    /**
     * In state 5, goes to state 4 when forced or when peakPressure is at least 204800, and to
     * state 0 otherwise; states 1 and 2 always go to 4; other states stay unchanged.
     */
    public void selectPhase(boolean force) {
        switch (state) {
            default:
                return;
            case 5:
                nextState = (force || peakPressure << 1 >= 409600) ? 4 : 0;
                break;
            case 1:
            case 2:
                nextState = 4;
                break;
        }
        applyNextState();
    }

    public void simulate(int dt) {
        // The state before any transition made below decides the sprite selection
        int currentState = state;
        switch (currentState) {
            default:
                break;
            case 2:
                applyDrag(dt);
                // Within 707764 the body keeps moving and animating while its velocity magnitude
                // is at least 358875136 and drops to state 1 below that; past 707764 it goes to
                // state 4.
                if (707764 >= position[1]) {
                    if (GameSprite.vectorMagnitude(velocity) >= 358875136) {
                        if (sprite != null)
                            sprite.update(dt << 1);
                    } else {
                        nextState = 1;
                        applyNextState();
                    }
                } else {
                    nextState = 4;
                    applyNextState();
                }

                break;
            case 1:
                applyDrag(dt);
                if (707764 < position[1]) {
                    nextState = 4;
                    applyNextState();
                }
                break;
            case 5:
                // The body is held still for pressLimit time. Then it goes to state 1 if the peak
                // passed the threshold; otherwise it goes to state 0 with all motion cleared.
                applyDrag(dt);
                pressTime += dt;
                if (pressTime >= pressLimit) {
                    if (peakPressure << 1 >= 409600) {
                        nextState = 1;
                    } else {
                        velocity[0] = 0;
                        velocity[1] = 0;
                        tilt = 0;
                        nextState = 0;
                    }
                    applyNextState();
                } else {
                    velocity[0] = 0;
                    velocity[1] = 0;
                    tilt = 0;
                    if (sprite != null)
                        sprite.update(dt << 1);
                }
                break;
            case 0:
                velocity[0] = 0;
                velocity[1] = 0;
                tilt = 0;
                break;
            case 4:
                velocity[0] = 0;
                velocity[1] = 0;
                tilt = 0;
                break;
        }
        // Scales phase into the units that cycleLength splits into cycleCount steps.
        int temp = GameScreen.fixedMul(phase, 234684);
        if (currentState == 1) {
            // Adding half a step rounds to the nearest step. Example: temp 100000 with cycleLength
            // 61440 gives fixedDiv(130720, 61440) = 8714, and >> 12 gives step 2.
            int cycPos = GameScreen.fixedDiv(temp + (cycleLength >> 1), cycleLength) >> 12;
            cycPos %= cycleCount;
            // Steps 0-5 give bias 0, 6-11 give 6, 12-17 give 3, and 18-23 give 5; the step within
            // its quarter then picks one of six sprites.
            if (cycPos >= 6) {
                if (cycPos >= 12) {
                    if (cycPos < 18) {
                        frameBias = 3;
                    } else {
                        frameBias = 5;
                    }
                } else {
                    frameBias = 6;
                }
            } else {
                frameBias = 0;
            }

            cycPos %= 6;
            currentSprite = frameSprites[cycPos];
        } else {
            currentSprite = null;
            frameBias = 0;
        }
    }

    @Override
    public void update(int dt) {
        switch (state) {
            case 2:
                // setLastKey(2, 0) runs once per entry into state 2, because state 1 clears
                // soundStarted before handing over.
                if (!soundStarted) {
                    GameScreen.instance.setLastKey(2, 0);
                    soundStarted = true;
                }
                frameTimer += dt;
                if (!turnEnded) {
                    if (velocity[0] != 0 || tilt != 0) {
                        position[0] += GameScreen.fixedMul(getEffectiveVelocity(0), dt);
                    }
                    // Past ±21847 the body snaps to ±25738, drops 2235 in index 2 and loses
                    // sideways motion and spin for the rest of the turn.
                    if (position[0] < -21847) {
                        position[0] = -25738;
                        position[2] -= 2235;
                        velocity[0] = 0;
                        tilt = 0;
                        turnEnded = true;
                    } else if (21847 < position[0]) {
                        position[0] = 25738;
                        position[2] -= 2235;
                        velocity[0] = 0;
                        tilt = 0;
                        turnEnded = true;
                    }
                }
                if (velocity[1] != 0) {
                    position[1] += GameScreen.fixedMul(velocity[1], dt);
                }
                if (position[1] > 604062) {
                    // Backs position[0] out by the overshoot time, which is the overshoot divided
                    // by velocity[1] in fixed point. Example: overshoot 4096 at velocity[1] 8192
                    // gives time 2048; with velocity[0] 4096 this removes 2048.
                    position[0] -= (velocity[0] * (((long) (position[1] - 604062) << 24) / ((long) velocity[1]) >> 12)) >> 12;
                    position[1] = 604062;
                    // The snapshot lets restore replay from the crossing point.
                    System.arraycopy(position, 0, savedPosition, 0, position.length);
                    System.arraycopy(velocity, 0, savedVelocity, 0, velocity.length);
                    savedPhase = phase;
                    savedTilt = tilt;
                    nextState = 3;
                }
                if (frameTimer > frameBias) {
                    frameTimer = 0;
                    animFrame++;
                    // Frames cycle 100 to 107.
                    if (animFrame > 107)
                        animFrame = 100;
                }
                break;
            case 1:
                scrollY += GameScreen.fixedMul(pinSpeed, dt);
                // Once the image has scrolled past 320 plus the height of image 0, state 2 begins
                // with a frame delay of velocity[1]/4 in whole units: for example, 81920 gives 5.
                if ((320 + screen.getImage(0).getHeight()) << 12 < scrollY) {
                    frameTimer = 0;
                    frameBias = GameScreen.fixedMul(velocity[1], GameScreen.parseFixed("0.25")) >> 12;
                    soundStarted = false;
                    nextState = 2;
                }
                break;
            case 3:
                frameTimer += dt;
                if (frameTimer > frameBias) {
                    frameTimer = 0;
                    imageIndex++;
                    if (imageIndex >= frameImages.length)
                        imageIndex = 0;
                }
                // Same sideways limit as state 2, but without the drop in index 2.
                if (!turnEnded) {
                    if (position[0] < -21847) {
                        position[0] = -25738;
                        turnEnded = true;
                        velocity[0] = 0;
                        tilt = 0;
                    } else if (21847 < position[0]) {
                        position[0] = 25738;
                        turnEnded = true;
                        velocity[0] = 0;
                        tilt = 0;
                    }
                }
                if (701099 < position[1])
                    nextState = 4;
                break;
            case 0:
                // Aiming moves the body sideways only while no transition is pending, clamped to
                // ±17377; the projection origin follows it.
                if (velocity[0] != 0 && nextState == -1) {
                    int temp2 = GameScreen.fixedMul(velocity[0], dt);
                    position[0] = Math.min(Math.max(position[0] + temp2, -17377), 17377);
                    steerAngles[0] = position[0];
                }
                break;
        }
        applyNextState();
    }

    /**
     * Returns a fixed-point constructor type for level i, halved when flag2 holds; level 2, for
     * example, gives 65536 or 32768. On multi-screen devices flag2 follows the game mode;
     * otherwise it holds when text 66 is not "lbs".
     */
    public static int scaleForLevel(int i) {
        char[] unitChars = GameScreen.instance.lookupText(66, GameScreen.instance.getLanguage(), 0);
        boolean flag2 = GameScreen.hasMultipleScreens() && GameScreen.instance.getGameMode() != 0
                || !GameScreen.hasMultipleScreens() && !(new String(unitChars).equals("lbs"));
        switch (i) {
            case 5:
                return flag2 ? 24576 : 49152;
            case 4:
                return flag2 ? 20480 : 40960;
            case 3:
                return flag2 ? 28672 : 57344;
            case 2:
                return flag2 ? 32768 : 65536;
            case 0:
            case 1:
                return flag2 ? 16384 : 32768;
            default:
                return flag2 ? 16384 : 32768;
        }
    }

    public final void runState(int n) {
        switch (bodyType) {
            case 0:
                switch (n) {
                    case 0:
                        centerX = ((Canvas) screen).getWidth() >> 1;
                        if (ballImage != null) {
                            // The body is drawn bottom-anchored a quarter of its height below row
                            // 320.
                            baseY = 320 + (ballImage.getHeight() >> 2);
                        }
                        turnEnded = false;
                        tilt = 0;
                        break;
                    case 1:
                        // Speed text is velocity[1] divided by 11378 or 18311 using integer
                        // division, followed by text 133. The divisor depends on flag2, which is
                        // chosen the same way as in scaleForLevel but against "MPH".
                        char[] unitChars = screen.lookupText(133, screen.getLanguage(), 0);
                        boolean flag2 = GameScreen.hasMultipleScreens() && screen.getGameMode() != 0
                                || !GameScreen.hasMultipleScreens() && !(new String(unitChars).equals("MPH"));
                        speedText = new StringBuffer();
                        speedText.append(velocity[1] / (flag2 ? 11378 : 18311));
                        speedText.append(unitChars);
                        pinSpeed = screen.getImage(0).getHeight() << 12;
                        // Scrolling starts at row 320 in fixed point.
                        scrollY = 320 << 12;
                        break;
                    case 2:
                        position[1] = 0;
                        break;
                    case 3:
                    default:
                        break;
                    case 4:
                        position[0] = 0;
                        velocity[0] = 0;
                        tilt = 0;
                        position[1] = 0;
                        velocity[1] = 0;
                        scrollY = 0;
                        centerX = 0;
                        break;
                }
                return;
            case 1:
                switch (n) {
                    case 1:
                        keyframeA[4] = 8601;
                        keyframeB[4] = 8601;
                        keyframeA[1] = 5755;
                        keyframeB[1] = 5755;
                        // The defaultSteer triple goes into slots 10 to 12 of both keyframes, so
                        // the two copies stay equal.
                        System.arraycopy(GameSprite.defaultSteer, 0, keyframeA, 10, GameSprite.defaultSteer.length);
                        System.arraycopy(GameSprite.defaultSteer, 0, keyframeB, 10, GameSprite.defaultSteer.length);
                        break;
                    case 0:
                        velocity[0] = 0;
                        velocity[1] = 0;
                        tilt = 0;
                        break;
                    case 2:
                    case 5:
                        if (sprite != null) {
                            // nextInt() % 6 lies from -5 to 5, so Math.abs gives animations 0 to
                            // 5.
                            sprite.setAnimation(Math.abs(GameScreen.instance.getRandom().nextInt() % 6), 1, 0, true);
                        }
                        break;
                    default:
                        break;
                }
            // bodyType 1 falls through to this return.
            default:
                return;
        }
    }

    /**
     * bodyType 0 makes its spin permanent. bodyType 3 simply stops. bodyType 1 in state 0, 2 or 5
     * is sorted by magnitude: above 358875136 it goes to state 2, above 409600 to state 1 with a
     * new heading, and above 102400 (outside state 2) it enters a press in state 5; otherwise it
     * stops.
     */
    public final void onRelease() {
        switch (bodyType) {
            case 0:
                if (tilt != 0) {
                    velocity[0] += GameScreen.fixedMul(tilt, BowlingScreen.lookupScoreWeight(position[0], position[1]));
                    tilt = 0;
                }
                break;
            case 2:
                break;
            case 1:
                switch (state) {
                    case 0:
                    case 5:
                    case 2:
                        int mag = GameSprite.vectorMagnitude(velocity);
                        if (mag > 358875136) {
                            GameScreen.instance.setLastKey(3, 0);
                            nextState = 2;
                        } else if (mag > 409600) {
                            GameScreen.instance.setLastKey(3, 0);
                            int[] parts = new int[2];
                            nextState = 1;
                            GameSprite.decompose(velocity, parts);
                            if (parts[0] != 0) {
                                // A ratio that rounds to zero means the heading is exactly 0 or a
                                // half turn.
                                if (GameScreen.fixedDiv(parts[1], parts[0]) != 0) {
                                    // The polynomial is the arctangent of a ratio up to 1: a steeper
                                    // direction takes the inverse ratio from a quarter turn, and one
                                    // pointing left adds a half turn.
                                    boolean steep = Math.abs(parts[1]) > Math.abs(parts[0]);
                                    int temp = steep ? GameScreen.fixedDiv(parts[0], parts[1]) : GameScreen.fixedDiv(parts[1], parts[0]);
                                    int temp2 = GameScreen.fixedMul(temp, temp);
                                    phase = GameScreen.fixedMul(GameScreen.fixedMul(GameScreen.fixedMul(GameScreen.fixedMul(GameScreen.fixedMul(85, temp2) - 348, temp2) + 737, temp2) - 1352, temp2) + 4095, temp);
                                    if (steep) {
                                        phase = (parts[1] >= 0 ? 6433 : 19302) - phase;
                                    } else if (parts[0] < 0) {
                                        phase += 12867;
                                    }
                                    // Wraps into the range 0 to 25735; for example, -100 becomes
                                    // 25635.
                                    if (phase < 0) {
                                        phase = (phase % 25735) + 25735;
                                    }
                                    if (phase > 25735) {
                                        phase = phase % 25735;
                                    }
                                } else {
                                    phase = parts[0] >= 0 ? 0 : 12867;
                                }
                            } else {
                                // Purely along index 1: a quarter turn forward or three quarters
                                // backward.
                                phase = parts[1] >= 0 ? 6433 : 19302;
                            }
                        } else if (state != 2) {
                            if (mag > 102400) {
                                peakPressure = Math.max(mag, peakPressure);
                                pressTime = 0;
                                // pressLimit is the magnitude in whole units; for example, 204800
                                // gives 50.
                                pressLimit = GameScreen.fixedMul(mag, 4096) >> 12;
                                velocity[0] = 0;
                                velocity[1] = 0;
                                nextState = 5;
                            } else {
                                velocity[0] = 0;
                                velocity[1] = 0;
                                tilt = 0;
                            }
                        } else
                            nextState = 1;
                        break;
                }
                applyNextState();
                break;
            default:
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append("Unknown RigidBody type: ");
                stringbuffer.append(bodyType);
                break;
            case 3:
                velocity[0] = 0;
                velocity[1] = 0;
                break;
        }
    }

    public void restore() {
        // Returns to the state 2 crossing snapshot and re-enters state 3 with sideways motion
        // allowed again.
        System.arraycopy(savedPosition, 0, position, 0, position.length);
        System.arraycopy(savedVelocity, 0, velocity, 0, velocity.length);
        phase = savedPhase;
        tilt = savedTilt;
        turnEnded = false;
        nextState = 3;
        applyNextState();
    }

    public void updateHints() {
        // Zeroes motion and the projection origin, enters state 0 and rewinds the state 3 frames.
        position[0] = 0;
        position[1] = 0;
        position[2] = 0;
        velocity[0] = 0;
        velocity[1] = 0;
        velocity[2] = 0;
        steerAngles[0] = 0;
        nextState = 0;
        applyNextState();
        imageIndex = 0;
    }

    /**
     * Perspective projection: the point is offset by steerAngles, its axisBasis and upBasis
     * components are scaled by 3128841 and divided by its depth along forwardVec, and the result
     * is centred on the canvas. result[2] is left untouched.
     */
    public static void projectToScreen(GameScreen screen, int[] position, int[] result) {
        int centerX = ((Canvas) screen).getWidth() >> 1;
        int centerY = ((Displayable) screen).getHeight() >> 1;
        int[] output1 = new int[3];
        GameSprite.subtract(position, steerAngles, output1);
        int fwdDot = GameSprite.dotProduct(output1, forwardVec);

        int axisDotY = GameScreen.fixedMul(3128841, GameSprite.dotProduct(output1, axisBasis));
        result[1] = GameScreen.fixedDiv(axisDotY, fwdDot) >> 12;

        int upDotY = GameScreen.fixedMul(3128841, GameSprite.dotProduct(output1, upBasis));
        result[0] = GameScreen.fixedDiv(upDotY, fwdDot) >> 12;

        // Screen rows grow downward, so the vertical offset is subtracted from the centre.
        result[1] = centerY - result[1];

        // Horizontal scale T drops from 4096 by up to 23 as |steerAngles[0]| nears 17377; at
        // 17377, T is 4073.
        int T = 4096 - GameScreen.fixedMul(23, GameScreen.fixedDiv(Math.abs(steerAngles[0]), 17377));
        result[0] = GameScreen.fixedMul(result[0] << 12, T) >> 12;
        result[0] += centerX;
    }

    /**
     * In state 3 this draws the current frame, placed horizontally from position[0] scaled by
     * tileSize and vertically from position[1] minus 656589 scaled by halfTileSize. In every state
     * it draws speedText one line above the bottom, centred on x 120.
     */
    public void drawOverlay(Graphics graphics, int offsetY, int offsetX, int width, int height, int tileSize, int halfTileSize) {
        switch (state) {
            case 3:
                Image image = frameImages[imageIndex];
                if (image != null) {
                    int w = image.getWidth() >> 1;
                    int x = (width >> 1);
                    x += GameScreen.fixedMul(position[0], tileSize) >> 12;
                    x -= w;
                    int y = height;
                    y -= GameScreen.fixedMul(position[1] - 656589, halfTileSize) >> 12;
                    // Half the frame width also serves as the vertical offset.
                    graphics.drawImage(image, x + offsetX,
                            y - w + offsetY,
                            Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 0:
            case 1:
            case 2:
            case 4:
        }
        char[] tempstr = speedText.toString().toCharArray();
        int h = screen.getInGameFont().lineHeight();
        screen.getInGameFont().drawChars(graphics, tempstr, 0, tempstr.length,
                120, ((Displayable) screen).getHeight() - h, Graphics.TOP | Graphics.HCENTER);
    }

    public void paintScene(Graphics graphics) {
        switch (state) {

            case 1:
                graphics.drawImage(ballImage, centerX, scrollY >> 12, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 3:
                break;
            case 2:
                // Two points 8941 apart sideways at the same depth; their projected distance is
                // the on-screen width the frame must take.
                int[] temp = {position[0], position[2] + 4470, position[1]};
                int[] temp2 = {position[0] + 8941, position[2] + 4470, position[1]};
                int[] projected1 = new int[3];
                projectToScreen(screen, temp, projected1);
                int[] projected2 = new int[3];
                projectToScreen(screen, temp2, projected2);
                int chunkOffset = BowlingScreen.findChunk(frameData[animFrame - 100], 8, 0x49484452 /*'IHDR'*/);
                chunkOffset += 4 + 4; // +4 length +4 type
                frameWidth = GameSprite.readInt(frameData[animFrame - 100], chunkOffset);
                // val is the projected width over the frame width; for example, 16 pixels over a
                // width of 32 gives 2048 (0.5).
                int val = GameScreen.fixedDiv(4096, frameWidth << 12);
                val = GameScreen.fixedMul(Math.abs(projected2[0] - projected1[0]) << 12, val);
                // A copy keeps frameData intact for later draws.
                byte[] b = new byte[frameData[animFrame - 100].length];
                System.arraycopy(frameData[animFrame - 100], 0, b, 0, frameData[animFrame - 100].length);
                int headerStart = BowlingScreen.findChunk(b, 8, 0x49484452 /*'IHDR'*/);
                chunkOffset = headerStart + 4 + 4; // +4 length +4 type
                int imgWidth = GameSprite.readInt(b, chunkOffset);
                int imgHeight = GameSprite.readInt(b, chunkOffset + 4);
                // New size: width 32 at val 2048 gives 65536, which is 16 pixels after rounding.
                int imgWidth2 = imgWidth * val;
                int imgHeight2 = imgHeight * val;
                int nWidth2 = GameScreen.roundToUnit(imgWidth2) >> 12;
                int nHeight2 = GameScreen.roundToUnit(imgHeight2) >> 12;
                // A zero size leaves nothing to draw.
                if (nWidth2 <= 0 || nHeight2 <= 0) {
                    b = null;
                } else {
                    // The new size is written into IHDR and its CRC recomputed, since a PNG chunk
                    // CRC covers its type and data.
                    GameSprite.writeInt(nWidth2, b, chunkOffset);
                    GameSprite.writeInt(nHeight2, b, chunkOffset + 4);
                    int chunkLength = GameSprite.readInt(b, headerStart);
                    GameSprite.writeInt(BowlingScreen.crc32(b, headerStart + 4, chunkOffset + chunkLength), b, chunkOffset + chunkLength);
                    int dataStart = BowlingScreen.findChunk(b, 8, 0x49444154 /*'IDAT'*/);
                    // Each row carries one filter byte ahead of its pixels.
                    int rowLength = nWidth2 + 1;
                    // zlib header followed by a single stored deflate block and the Adler-32 checksum
                    byte[] tempData = new byte[rowLength * nHeight2 + 7 + 4];
                    tempData[0] = 0x78;
                    tempData[1] = (byte) 0xda;
                    // Deflate block header: the final block, stored uncompressed.
                    tempData[2] = 0x1;
                    // LEN in little-endian order, followed by its one's complement NLEN, as the
                    // stored block format requires.
                    tempData[3] = (byte) (rowLength * nHeight2);
                    tempData[4] = (byte) (rowLength * nHeight2 >> 8);
                    int inverted = ~(rowLength * nHeight2);
                    tempData[5] = (byte) inverted;
                    tempData[6] = (byte) (inverted >> 8);
                    // Source step per output pixel, the inverse of val; val 2048 steps two source
                    // pixels.
                    int increX = GameScreen.fixedDiv(4096, val);
                    int increY = GameScreen.fixedDiv(4096, val);
                    int outPos = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1 + 1; // skips the first row's filter byte
                    // Skips the IDAT length, type, 2-byte zlib header and 5-byte stored block
                    // header, so source frames must be stored uncompressed with one byte per
                    // pixel.
                    int srcStart = dataStart + 4 + 4 + 7;
                    for (int curRow = 0; curRow < nHeight2; ++curRow) {
                        for (int i1 = 0; i1 < nWidth2; ++i1) {
                            // Nearest-neighbour sampling at the middle of each step; source rows
                            // are imgWidth + 1 bytes long, and the + 1 skips each row's filter
                            // byte.
                            tempData[outPos] = b[srcStart + ((((curRow * increY) + (increX >> 1) >> 12) * (imgWidth + 1)) + ((i1 * increX) + (increX >> 1) >> 12) + 1)];
                            outPos++;
                        }
                        outPos++; // the next row's filter byte stays 0
                    }
                    // The checksum fills the last four bytes, after the pixel data.
                    GameSprite.writeInt(BowlingScreen.adler32(tempData, nWidth2, nHeight2), tempData, tempData.length - 4);
                    // The rebuilt stream goes in at the IDAT offset to give the scaled image.
                    b = BowlingScreen.insertChunk(b, dataStart, tempData);
                }
                if (b != null) {
                    Image sprImg = Image.createImage(b, 0, b.length);
                    if (sprImg != null) {
                        graphics.drawImage(sprImg, projected1[0], projected1[1], Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
                break;

            case 0:
                if (ballImage != null) {
                    graphics.drawImage(ballImage, centerX, baseY,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }
        }
    }
}
