/*
 * Runs one bowling game screen as a state machine. runState does the one-time setup for each state
 * number, and update does the per-tick work, writes nextState and ends by calling applyNextState.
 * paint draws either the lane view or the pin view, then the scoreboard strip, the rack diagram,
 * result text and a message box. startGame must run before the states, because it creates the
 * players, score records, pin rack, ball and the physicsBodies array that the states use. The lane
 * backdrop comes from buildFrameImage, which rewrites a stored PNG through findChunk, insertChunk,
 * crc32 and adler32. Static fields carry settings and results between instances, such as
 * playerCount, twoPlayer, winStreak, gameOver and the message and unlock queues.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BowlingScreen extends GameSprite {
    /**
     * Three-int end vectors that startGame pairs with entryPosTable and entryNegTable through
     * GameSprite.fixedPair to build the right and left wall Pins. The constructor fills them once.
     */
    private static int[] spinLimitLow;
    private static int[] spinLimitHigh;
    /**
     * Three-int start and end vectors for the two edge Pins: the Pos pair builds the right edge
     * and the Neg pair the left edge, mirrored in the sign of the first component.
     */
    private static int[] curveStartPos;
    private static int[] curveStartNeg;
    private static int[] curveEndPos;
    private static int[] curveEndNeg;
    private static int[] crcTable;                 // CRC-32 lookup table for PNG chunk checksums
    /**
     * Start vectors of the right and left wall Pins. entryPosTable also serves as the
     * constructor's null test, so every static table is built only by the first BowlingScreen
     * created.
     */
    private static int[] entryPosTable;
    private static int[] entryNegTable;
    /**
     * Static flag handed to advanceAnimation each tick. States 4 and 14 set it, and state 5, a
     * human fire press during aiming and the end of the player's last ball clear it; state 14
     * waits for it to be false before ending the frame.
     */
    private static boolean rollInProgress;
    /**
     * Two ascending threshold rows for lookupScoreWeight: row 0 bins the first argument and row 1
     * the second, each into one of three bins.
     */
    private static int[][] scoreBinBounds;
    /**
     * 3x3 weights built with parseFixed and indexed [bin of first][bin of second], so each row
     * must hold one more entry than the matching bounds row.
     */
    private static int[][] scoreWeightTable;
    /**
     * Read in runState(1) as pairs: the Integer at index replayIndex << 1 chooses the palette of
     * the unlock image, and the Integer at (replayIndex - 1) << 1 is the unlock id.
     */
    public static Vector replayQueue;
    public static Vector snapshotQueue;
    public static Vector eventQueue;
    public static Vector pendingMessages;          // pairs of (Integer palette id, char[] title)
    public static int replayIndex;
    /**
     * Sizes the players and playerStates arrays in startGame; state 12 wraps currentPlayer back to
     * 0 when it reaches this count.
     */
    public static int playerCount = 1;
    /**
     * Versus mode. When set, state 0 restores saved records, state 1 compares the two final
     * scores, and state 5 calls updateHints after every roll.
     */
    public static boolean twoPlayer;
    /**
     * Counts games in which player 0 outscored player 1. selectCharacter receives it when no
     * character is set, and state 1 compares it with 3, 4 and 5 depending on the sub-state.
     */
    public static int winStreak;
    /**
     * Cleared when state 4 prepares a roll, and set when a fire press skips a computer roll in
     * update.
     */
    public static boolean fireHeld;
    /**
     * Set on each path that ends in state 9, meaning the game finished while GameScreen.instance
     * reported isClosing.
     */
    public static boolean gameOver;
    /**
     * Result of the last roll, set in state 5: -1 means none, 0 a strike, 5 a strike when the
     * streak is a multiple of three, 1 a spare, 2 or 3 no pins (chosen by ball.turnEnded), and 4
     * any other count. Paint, state 14 and updateHints read it.
     */
    private int pendingOutcome;
    /**
     * Direction of the automatic aim sweep in state 8 while canContinue is set: 0 moves aimX down
     * and 1 moves it up.
     */
    private int promptToggle;
    /**
     * Milliseconds gathered toward the next 40 ms step of the automatic aim sweep.
     */
    private int remainingToss;
    /**
     * Wall-clock time of the previous tick, used to measure elapsed time. update stores 0 here
     * when the fixed 50 ms step was used, so the next timed tick starts again from zero elapsed.
     */
    private long frameStartTime;
    /**
     * Milliseconds spent in the current state. runState resets it on every entry. It drives the
     * 256 ms blink, the 1500 ms settle window and the 3000 ms computer wait.
     */
    private long elapsedTime;
    /**
     * Leftover milliseconds that do not fill a 5 ms physics step; the next tick adds them back as
     * an extra step.
     */
    private int frameRemainder;
    /**
     * Replay passes run in state 15. The constructor starts it at 1 and the end of each replay
     * sets it to 0; a replay keeps repeating while it is below 5.
     */
    private int retryCount;
    private int optionIndex;                       // 0 = lane view, 1 = pin view
    /**
     * Gauge value shared by states 7 and 8. It moves between aimMin and aimMax at spinRate, and
     * spinRate changes sign at each end so the gauge bounces.
     */
    private int aimX;
    private int aimMax;
    private int aimMin;
    private int spinRate;
    /**
     * Sprite 116. startGame reads its frame table for aimIndicator's first frame, and paint uses
     * its frame size to place the power gauge.
     */
    private GameSprite scoreboardSprite;
    private GameSprite aimIndicator;
    /**
     * Sprite 17, the source of the spinMeter animation shown while a human steers the rolling
     * ball.
     */
    private GameSprite meterSource;
    private GameSprite spinMeter;
    /**
     * Launch power, angle and spin for state 10. State 4 sets them to the markers -1, 512 and
     * 196608, and clampSpin replaces any marker still present with the current player's own value.
     */
    private int launchX;
    private int launchY;
    private int launchSpin;
    /**
     * Set when a human steers the ball with left or right during the roll. updateHints uses it
     * together with a strike streak to set flag 4.
     */
    private boolean spinRequested;
    /**
     * Before a roll it holds the pins already down, which state 5 subtracts from its count of
     * fallen pins. After state 5 it holds the pins this roll knocked down.
     */
    private int pinsKnockedThisRoll;
    private Pin ball;
    private GameSprite pinSet;
    /**
     * Launch vector built in state 10 from launchY before it is normalised into the ball's
     * velocity.
     */
    private int[] ballVelocity;
    /**
     * Every body handed to physicsWorld: all pins, then the ball, then right wall, left wall,
     * right edge and left edge. The ball therefore always sits at length - 5, which state 11
     * relies on when it swaps in the current player's ball.
     */
    private Pin[] physicsBodies;
    /**
     * Physics world that steps physicsBodies; state 4 and state 15 load the bodies with setBodies
     * before any stepWorld call.
     */
    private GameSprite physicsWorld;
    /**
     * View geometry fixed by the constructor. The pin view uses cameraFocusX as a vertical offset
     * below the top bar, and cameraFocusY and cameraFocusZ as the horizontal and vertical scales
     * from pin position to screen.
     */
    private int viewWidth;
    private int viewX;
    private int cameraFocusX;
    private int cameraFocusY;
    private int cameraFocusZ;
    /**
     * Lane backdrop: the image from buildFrameImage in the lane view, or game image 13 after state
     * 10 switches to the pin view.
     */
    private Image frameImage;
    /**
     * Message box contents. showMessage fills them, paint draws them, and a fire press in update
     * closes the box or moves on to the next queued message.
     */
    private boolean showingMessage;
    private char[] messageText;
    private char[][] messageLines;
    /**
     * RGB values for Graphics.setColor: the message box's inner fill and its border strips.
     */
    private int overlayColor = 3234163;
    private int overlayBorderColor = 5880818;
    private Image messageImage;
    /**
     * Microseconds-scale counter in update that resets the overlay colours each time it passes
     * 100000 while a message shows.
     */
    private int messageTimer;
    /**
     * Toggled by the "#3033" command. In versus, the score commands then give the opponent the
     * same record object instead of random rolls.
     */
    private boolean cheatMode;
    /**
     * Set by releaseResources and cleared by state 0; while it is set, paint draws nothing.
     */
    public boolean suspended;
    public int currentPlayer;
    /**
     * Set in state 1 when player 0 wins a versus game; startGame clears it.
     */
    public boolean playerSwitched;
    public GameSprite[] players;
    public GameSprite[] playerStates;
    /**
     * Value returned by the record's advance for the last roll, read as whether the current player
     * still has a ball in this frame; state 14 picks state 4 when it is set.
     */
    public boolean moreBalls;
    /**
     * When set during a gauge tick, state 7 goes back to state 8 and state 8 back to state 6.
     * Entering state 7 or 8 clears it.
     */
    public boolean aimLocked;
    public int pendingState;

    public final void onTick(int delta) {}

    public final void onAnimate(int delta, long time) {}

    /**
     * Counts how many bounds each argument reaches, which picks its bin from 0 to 2. Example:
     * first = 0 passes -14066 but not 14066, so the column is 1. second = 400000 passes 328294 but
     * not the second bound (0.95 times 656589 through fixedMul), so the row is 1. The result is
     * scoreWeightTable[1][1], the value parsed from "0.1".
     */
    public static int lookupScoreWeight(int first, int second) {
        int column = 0;
        int row = 0;
        for (; column < scoreBinBounds[0].length && first >= scoreBinBounds[0][column]; column++) {}
        for (; row < scoreBinBounds[1].length && second >= scoreBinBounds[1][row]; row++) {}
        return scoreWeightTable[column][row];
    }

    // Replaces the data of the PNG chunk at the given offset and recomputes its CRC.
    public static byte[] insertChunk(byte[] png, int chunk, byte[] data) {
        // A PNG chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so the data
        // starts 8 bytes after chunk. chunk must come from findChunk and must not be -1.
        int length = GameSprite.readInt(png, chunk);
        int dataStart = chunk + 4 + 4;
        // When the length changes, a new array is built: the bytes up to the old data are copied,
        // then everything after the old data (its CRC slot and every later chunk) is shifted by
        // the size difference. Example: a 100-byte file with a 10-byte chunk and 14 new bytes
        // becomes 104 bytes. When the lengths match, the caller's array is patched in place and
        // returned.
        if (length != data.length) {
            byte[] resized = new byte[png.length + data.length - length];
            System.arraycopy(png, 0, resized, 0, dataStart);
            byte[] target = resized;
            System.arraycopy(png, dataStart + length, target, dataStart + data.length, target.length - dataStart - data.length);
            GameSprite.writeInt(data.length, target, chunk);
            png = target;
        }
        System.arraycopy(data, 0, png, dataStart, data.length);
        // The PNG CRC covers the type and data fields, from chunk + 4 up to the end of the new
        // data, and is written just after the data.
        GameSprite.writeInt(crc32(png, chunk + 4, dataStart + data.length), png, dataStart + data.length);
        return png;
    }

    /**
     * Walks the chunks from offset, usually 8 for the first chunk after the PNG signature,
     * comparing each type field with type. Each hop skips 12 bytes of length, type and CRC plus
     * the data length. It returns -1 once the walk passes the end of the array.
     */
    public static int findChunk(byte[] png, int offset, int type) {
        while (GameSprite.readInt(png, offset + 4) != type) {
            offset = offset + 4 + 4 + GameSprite.readInt(png, offset) + 4;
            if (offset >= png.length) {
                offset = -1;
            }
            if (offset == -1) {
                break;
            }
        }
        return offset;
    }

    public static int adler32(byte[] data, int width, int height) {
        // Adler-32 over the raw scanlines built by buildFrameImage: height rows of width + 1 bytes
        // (a filter byte and one byte per pixel), starting after that buffer's 7 header bytes.
        // 65521 is the Adler-32 modulus. Both sums stay below it, so adding one byte or the other
        // sum can exceed it at most once, and one subtraction is enough.
        int end = 7 + height * (width + 1);
        int sum2 = 0;
        int sum1 = 1;
        for (int pos = 7; pos < end; pos++) {
            sum1 += data[pos] & 0xff;
            if (sum1 >= 65521) {
                sum1 -= 65521;
            }
            sum2 = sum1 + sum2;
            if (sum2 >= 65521) {
                sum2 -= 65521;
            }
        }
        // Packs sum2 into the upper 16 bits and sum1 into the lower 16 bits, the layout zlib
        // expects in the stream's last four bytes.
        return (sum2 << 16) + sum1;
    }

    public BowlingScreen(GameScreen game) {
        // The static tables are shared by all instances and filled only on the first construction,
        // while entryPosTable is still null.
        if (entryPosTable == null) {
            curveStartPos = new int[]{21848, 656589, 0};
            curveStartNeg = new int[]{-21848, 656589, 0};
            curveEndPos = new int[]{1 << 12, 0, 0};
            curveEndNeg = new int[]{-1 << 12, 0, 0};
            entryPosTable = new int[]{29630, 656589, 0};
            entryNegTable = new int[]{-29630, 656589, 0};
            spinLimitLow = new int[]{-1 << 12, 0, 0};
            spinLimitHigh = new int[]{1 << 12, 0, 0};
            // The second row's upper bound is 0.95 times 656589, multiplied with fixedMul on the
            // value from parseFixed.
            scoreBinBounds = new int[][]{{-14066, 14066}, {328294, GameScreen.fixedMul(656589, GameScreen.parseFixed("0.95"))}};
            scoreWeightTable = new int[][]{{GameScreen.parseFixed("0.25"), GameScreen.parseFixed("0.5"), GameScreen.parseFixed("2.0")}, {GameScreen.parseFixed("0.1"), GameScreen.parseFixed("0.1"), GameScreen.parseFixed("2.0")},
                    {GameScreen.parseFixed("0.25"), GameScreen.parseFixed("0.5"), GameScreen.parseFixed("2.0")}};
        }
        // Starts the replay counter at 1, so a first replay in state 15 runs four passes before
        // the counter reaches 5.
        retryCount = 1;
        int[] unused = {-1, -1};
        this.game = game;
        // Replaces the shared static frameTable with 7 empty two-int rows and records its last
        // index; every instance does this, not only the first.
        GameSprite.frameTable = new int[7][];
        for (int i = 0; i < GameSprite.frameTable.length; i++) {
            GameSprite.frameTable[i] = new int[2];
        }
        GameSprite.frameTableLast = GameSprite.frameTable.length - 1;
        // A 240-pixel width shifted into 12-bit form; viewWidth and viewX are fractions of it
        // (factors 2884 and 628 over 4096) turned back to pixels with >> 12.
        int fullWidth = 240 << 12;
        viewWidth = GameScreen.fixedMul(fullWidth, 2884) >> 12;
        viewX = GameScreen.fixedMul(fullWidth, 628) >> 12;
        cameraFocusX = GameScreen.fixedMul(264 << 12, 2513) >> 12;
        // The pin view's horizontal scale is viewWidth divided by 43696, and its vertical scale is
        // viewWidth times the cosine of angle 2144 divided by 35569, both through fixedDiv and
        // fixedMul.
        cameraFocusY = GameScreen.fixedDiv(viewWidth << 12, 43696);
        cameraFocusZ = GameScreen.fixedDiv(GameScreen.fixedMul(viewWidth << 12, GameScreen.fixedCos(2144)), 35569);
    }

    // Builds the lane image by reshaping the stored PNG row by row into an uncompressed zlib stream.
    private void buildFrameImage() {
        // Source rows 31 and 295 bound the stretch over which the lane edge is traced; the output
        // image is always 264 rows high.
        int bottomRow = 295;
        int topRow = 31;
        // Works on a copy of resource 121, because writeInt and insertChunk below write into the
        // array they are given.
        byte[] source = game.getBytes(121);
        byte[] png = new byte[source.length];
        byte[] original = source;
        System.arraycopy(original, 0, png, 0, original.length);
        // Projects a far point (z = 656589) and the origin to the screen. Only the x of each
        // projection is used, as the lane edge's x at row 31 and at row 295.
        int[] farScreen = new int[3];
        int[] nearScreen = new int[3];
        int[] farWorld = new int[3];
        farWorld[0] = 0;
        farWorld[1] = 0;
        farWorld[2] = 656589;
        game.getImage(12).getHeight();
        Pin.projectToScreen(game, farWorld, farScreen);
        Pin.projectToScreen(game, new int[]{0, 0, 0}, nearScreen);
        int farX = farScreen[0];
        int nearX = nearScreen[0];
        int width = ((Canvas) game).getWidth();
        // IHDR: write the new width and height
        int headerChunk = findChunk(png, 8, 1229472850);
        int headerData = headerChunk + 4 + 4;
        // The source width is read before the header is overwritten, because it sets the stride of
        // every source row read below.
        int sourceWidth = GameSprite.readInt(png, headerData);
        GameSprite.writeInt(width, png, headerData);
        int sizePos = headerData;
        // In the IHDR data the height follows the width, 4 bytes later. The header CRC is then
        // recomputed over type and data, as in insertChunk.
        GameSprite.writeInt(264, png, sizePos + 4);
        int headerLength = GameSprite.readInt(png, headerChunk);
        GameSprite.writeInt(crc32(png, headerChunk + 4, sizePos + headerLength), png, sizePos + headerLength);
        // Seven bytes: the 2-byte zlib header and the 5-byte stored-block header (one flags byte,
        // LEN and NLEN). The source stream is read as having the same prefix, so its pixels also
        // start at dataStart + 7.
        int zlibHeaderSize = 0 + 1 + 1 + 1 + 1 + 1 + 1 + 1;
        // IDAT
        int dataChunk = findChunk(png, 8, 1229209940);
        int dataStart = dataChunk + 4 + 4;
        int dataEnd = dataStart + GameSprite.readInt(png, dataChunk);
        int pixelStart = dataStart + 7;
        // One filter byte plus one byte per pixel for each of 264 rows. At a 240-pixel width this
        // is 241 * 264 = 63624 bytes, and it must fit in the 16-bit LEN of the single stored
        // block.
        int rawSize = (width + 1) * 264;
        // Room for the 7 header bytes, the raw rows and the 4-byte Adler-32 trailer.
        byte[] zlib = new byte[rawSize + 7 + 4];
        int storedSize = rawSize;
        // zlib header followed by a single stored deflate block
        zlib[0] = 120;
        zlib[1] = -38;
        // A deflate block header of 1 marks the final block with stored (uncompressed) type, so
        // the following bytes are copied through unchanged.
        zlib[2] = 1;
        // LEN is written low byte first, followed by NLEN, its one's complement, as the
        // stored-block format requires.
        zlib[3] = (byte) storedSize;
        zlib[4] = (byte) (storedSize >> 8);
        zlib[5] = (byte) ~storedSize;
        zlib[6] = (byte) (~storedSize >> 8);
        // trace the lane edge between the projected points
        short[] rowWidths = new short[295 - 31 + 1];
        int steep;
        // Bresenham setup: the axis with the larger span, rows or x, becomes the major axis that
        // advances by one every step.
        if (Math.abs(295 - 31) > Math.abs(nearX - farX)) {
            steep = 1;
        } else {
            steep = 0;
        }
        int majorEnd;
        // The swaps below arrange the endpoints so the major coordinate runs upward from
        // majorStart to majorEnd, with the minor coordinate starting at minorStart and heading
        // toward nearX.
        if (steep == 0) {
            bottomRow = nearX;
            nearX = 295;
            majorEnd = farX;
        } else {
            topRow = farX;
            majorEnd = 31;
        }
        int minorStart;
        int majorStart;
        if (majorEnd > bottomRow) {
            minorStart = nearX;
            nearX = topRow;
            majorStart = bottomRow;
        } else {
            minorStart = topRow;
            majorStart = majorEnd;
            majorEnd = bottomRow;
        }
        int minorDelta = Math.abs(nearX - minorStart);
        int majorDelta = majorEnd - majorStart;
        int error = 0;
        int major;
        int minor;
        int minorStep;
        // minorStep is -1 when the minor coordinate must fall from minorStart toward its end, and
        // +1 when it must rise.
        if (minorStart >= nearX) {
            major = majorStart;
            minor = minorStart;
            minorStep = -1;
        } else {
            minor = minorStart;
            minorStep = 1;
            major = majorStart;
        }
        // In the steep case the major axis is the row. Example: farX = 60 and nearX = 200 make
        // rowWidths[0] = 60 for row 31, and the minor value rises by one every 264/140 rows or so
        // until it reaches 200 at row 295.
        for (; major <= majorEnd; major++) {
            if (steep != 0) {
                rowWidths[major - majorStart] = (short) minor;
            } else {
                rowWidths[minor - minorStart] = (short) major;
            }
            error += minorDelta;
            // Midpoint test: the minor coordinate steps once the accumulated error reaches half
            // the major span.
            if (error << 1 >= majorDelta) {
                minor += minorStep;
                error -= majorDelta;
            }
        }
        int sourceOffset = 0;
        int row = 0;
        int skipped = 0;
        // Byte position in the source data at which the next stored-block boundary is expected;
        // each crossing moves it on by one block less one row's stride.
        int blockLimit = 32755;
        int sourceStride = sourceWidth + 1;
        int lastWidth = rowWidths.length - 1;
        // Starts one byte past the header, so the first row's filter byte stays 0 (filter type
        // None); the outPos++ after each row leaves every later filter byte at 0 as well.
        int outPos = zlibHeaderSize + 1;
        int rowIndex = -31;
        while (row < 264) {
            int rowWidth;
            // Rows 0 to 30 reuse the first traced width. Every row from 31 up is below 264 and so
            // stays within the traced range. Example: row 100 uses rowWidths[69].
            if (row >= 31) {
                if (row <= 295) {
                    rowWidth = rowWidths[rowIndex];
                } else {
                    rowWidth = rowWidths[lastWidth];
                }
            } else {
                rowWidth = rowWidths[0];
            }
            // Only the rightmost rowWidth pixels of each source row are kept; leftSkip skips the
            // pixels to their left.
            int leftSkip = sourceWidth - rowWidth;
            // Offset used to reflect the copied run about its last pixel when filling the rest of
            // the output row.
            int mirror = (rowWidth << 1) - 2;
            // When this row would cross a stored-block boundary in the source, the 5 header bytes
            // of the next block are skipped from then on.
            if (sourceOffset + sourceStride > blockLimit) {
                blockLimit += 32755 - sourceStride;
                skipped += 5;
            }
            int rowStart = pixelStart + sourceOffset;
            // The + 1 skips the source row's own filter byte; skipped adds the block and chunk
            // headers passed so far.
            int copyStart = rowStart + leftSkip + skipped + 1;
            int copyLength;
            // The copy is capped at the output width, so a traced width larger than the canvas is
            // cut off.
            if (rowWidth <= width) {
                copyLength = rowWidth;
            } else {
                copyLength = width;
            }
            if (copyLength > 0) {
                System.arraycopy(png, copyStart, zlib, outPos, copyLength);
                outPos += copyLength;
            }
            if (rowWidth <= 0) {
                rowWidth = 0;
            }
            // Fills the rest of the row by reading backward from the copied run without repeating
            // its edge pixel. Example: rowWidth 100 copies source c to c + 99, then output pixel
            // 100 takes c + 98 and pixel 101 takes c + 97. A width of 0 or less starts the fill at
            // pixel 0.
            for (; rowWidth < width; rowWidth++) {
                int sourcePos = copyStart + mirror - rowWidth;
                // A read that would land past the current IDAT data jumps 12 bytes, over the CRC,
                // length and type, into the next IDAT chunk.
                if (sourcePos >= dataEnd) {
                    sourcePos += 12;
                }
                zlib[outPos] = png[sourcePos];
                outPos++;
            }
            // Skips the next row's filter byte, which stays 0.
            outPos++;
            // When the next source row would cross into the following IDAT chunk, dataEnd moves to
            // that chunk's data end and the 12 header and CRC bytes join the skip.
            if (rowStart + sourceStride >= dataEnd) {
                int nextChunk = dataEnd + 4;
                dataEnd = nextChunk + GameSprite.readInt(png, nextChunk) + 4 + 4;
                skipped += 12;
            }
            rowIndex++;
            row++;
            sourceOffset += sourceStride;
        }
        // The Adler-32 trailer goes in the last four bytes, after all 264 rows are written.
        GameSprite.writeInt(adler32(zlib, width, 264), zlib, zlib.length - 4);
        byte[] patched = insertChunk(png, dataChunk, zlib);
        // Drops the old image before decoding the new one, so the two are not both referenced
        // while createImage runs.
        frameImage = null;
        frameImage = Image.createImage(patched, 0, patched.length);
    }

    public final void paint(Graphics graphics) {
        // Paints only when not suspended and when the game's frameCount is 0; height is the top
        // bar's height, and the views are drawn below it.
        if (!suspended && this.game.frameCount == 0) {
            int height = this.game.getImage(12).getHeight();
            switch (optionIndex) {
                case 0:
                    {
                        int width = ((Canvas) this.game).getWidth();
                        Image laneImage = frameImage;
                        if (laneImage != null) {
                            // Anchor 20 is TOP | LEFT, so the lane image's top-left corner sits
                            // just under the top bar.
                            graphics.drawImage(laneImage, 0, height, 20);
                            int[] screenPos = new int[3];
                            GameSprite rack = pinSet;
                            GameScreen game = this.game;
                            Image image = game.getImage(1);
                            if (image != null) {
                                int rowSize = 4;
                                int rowOffset = 0;
                                // Draws the rack back to front: rowSize 4 draws pins 6 to 9, then
                                // 3 draws pins 3 to 5, then 2 draws pins 1 and 2, then 1 draws pin
                                // 0, so nearer pins cover farther ones. Pins in state 4 are
                                // skipped.
                                while (true) {
                                    for (int column = 0; column < rowSize; column++) {
                                        // The triangular number rowSize * (rowSize - 1) / 2 is the
                                        // index of the row's first pin. Example: rowSize 3 gives
                                        // 3, so its columns are pins 3, 4 and 5.
                                        int pinIndex = (rowSize * (rowSize - 1) >> 1) + column;
                                        if (rack.pins[pinIndex].state != 4) {
                                            // The pin's two position values become the
                                            // projection's x and z, with a fixed height of 1331;
                                            // anchor 3 centres the image on the projected point.
                                            Pin.projectToScreen(game, new int[]{rack.pins[pinIndex].position[0], 1331, rack.pins[pinIndex].position[1]}, screenPos);
                                            graphics.drawImage(image, screenPos[0], screenPos[1] + rowOffset, 3);
                                        }
                                    }
                                    if (--rowSize <= 0) {
                                        break;
                                    }
                                    // After the rows of 3 and of 1, every later row is drawn one
                                    // pixel lower.
                                    if (rowSize % 2 == 1) {
                                        rowOffset++;
                                    }
                                }
                            }
                        }
                        ball.paintScene(graphics);
                        // While a human moves the ball in state 6, arrow images sit to the left
                        // (anchor TOP | RIGHT) and right (anchor TOP | LEFT) of the ball, above
                        // its base.
                        if (this.state == 6 && players[currentPlayer].frameMode != 1) {
                            Image image = this.game.getImage(117);
                            int leftX = ball.centerX - (ball.ballImage.getWidth() >> 1);
                            int leftY = ball.baseY - ball.ballImage.getHeight() - image.getHeight();
                            graphics.drawImage(image, leftX, leftY, 24);
                            Image image1 = this.game.getImage(119);
                            int rightX = ball.centerX + (ball.ballImage.getWidth() >> 1);
                            int rightY = ball.baseY - ball.ballImage.getHeight() - image1.getHeight();
                            graphics.drawImage(image1, rightX, rightY, 20);
                            // The second arrow pair shows only while bit 256 of elapsedTime is
                            // clear, so it blinks on and off every 256 ms of the state.
                            if ((elapsedTime & 256) == 0L) {
                                graphics.drawImage(this.game.getImage(118), leftX - 5, leftY + 2, 24);
                                graphics.drawImage(this.game.getImage(120), rightX + 4, rightY + 1, 20);
                            }
                        }
                        if (this.state == 8 || this.state == 7) {
                            char[] text = this.game.lookupText(162, this.game.getLanguage(), 0);
                            this.game.getBodyFont()
                                    .drawChars(graphics, text, 0, text.length, ((Canvas) this.game).getWidth() >> 1,
                                    ((Displayable) this.game).getHeight(), 33);
                        }
                        if (this.state == 7) {
                            // In the power state the gauge is centred horizontally on half the
                            // width and rests on a line set by factor 3319 of the 264-row lane
                            // height.
                            int indicatorX = 0 + (GameScreen.fixedMul(width << 12, 2048) >> 12) - (scoreboardSprite.getFrames()[0].getSpriteWidth() >> 1);
                            int indicatorY = height + (GameScreen.fixedMul(264 << 12, 3319) >> 12) - scoreboardSprite.getFrames()[0].getSpriteHeight();
                            aimIndicator.drawAt(graphics, indicatorX, indicatorY);
                        }
                        if (this.state == 8) {
                            // The direction arrow starts at the ball's x on the gauge line and
                            // points at a target on a horizontal range between factors 758 and
                            // 3338 of the width, placed higher up at factor 1201.
                            int laneHeight = 264 << 12;
                            int ballX = ball.centerX;
                            int arrowY = height + (GameScreen.fixedMul(laneHeight, 3319) >> 12);
                            int rangeLeft = 0 + (GameScreen.fixedMul(width << 12, 758) >> 12);
                            int rangeWidth = 0 + (GameScreen.fixedMul(width << 12, 3338) >> 12) - rangeLeft;
                            // Shift has lower precedence than + and -, so the whole difference is
                            // shifted into 12-bit form; the same holds for directionX.
                            int directionY = height + (GameScreen.fixedMul(laneHeight, 1201) >> 12) - arrowY << 12;
                            // Maps the aim span onto the range width, so aimX = 0 aims at the
                            // range's middle. With aimMin -256 and aimMax 256, aimX = 256 lands
                            // half a range right of the middle.
                            int scale = GameScreen.fixedDiv(rangeWidth << 12, Math.abs(aimMax - aimMin));
                            int directionX = rangeLeft + (rangeWidth >> 1) + (GameScreen.fixedMul(aimX, scale) >> 12) - ballX << 12;
                            int distance = 0;
                            Image[] arrowParts = new Image[5];
                            arrowParts[0] = this.game.getImage(123);
                            arrowParts[1] = this.game.getImage(124);
                            arrowParts[2] = this.game.getImage(125);
                            arrowParts[3] = this.game.getImage(126);
                            arrowParts[4] = this.game.getImage(127);
                            int[] direction = {directionX, directionY};
                            // Normalises the direction with fixedSqrt so each arrow part can be
                            // placed at a distance along a unit vector.
                            int length = GameScreen.fixedSqrt(GameScreen.fixedMul(direction[0], direction[0]) + GameScreen.fixedMul(direction[1], direction[1]));
                            int[] unit = new int[2];
                            unit[0] = GameScreen.fixedDiv(direction[0], length);
                            unit[1] = GameScreen.fixedDiv(direction[1], length);
                            int[] offset = new int[2];
                            // The five arrow parts are stacked along the direction, each one the
                            // previous part's height further out, and each centred (anchor 3) on
                            // its point.
                            for (int part = 0; part < arrowParts.length; part++) {
                                offset[0] = GameScreen.fixedMul(unit[0], distance);
                                offset[1] = GameScreen.fixedMul(unit[1], distance);
                                graphics.drawImage(arrowParts[part], ballX + (offset[0] >> 12), arrowY + (offset[1] >> 12), 3);
                                distance += arrowParts[part].getHeight() << 12;
                            }
                            // The steering hints beside the arrow show only for a human when
                            // canContinue is off, that is when left and right move the aim by
                            // hand.
                            if (!GameScreen.canContinue && players[currentPlayer].frameMode != 1) {
                                Image image = this.game.getImage(117);
                                int leftX = ballX - (ball.ballImage.getWidth() >> 1);
                                int leftY = arrowY - image.getHeight();
                                graphics.drawImage(image, leftX, leftY, 24);
                                Image image1 = this.game.getImage(119);
                                int rightX = ballX + (ball.ballImage.getWidth() >> 1);
                                int rightY = arrowY - image1.getHeight();
                                graphics.drawImage(image1, rightX, rightY, 20);
                                if ((elapsedTime & 256) == 0L) {
                                    graphics.drawImage(this.game.getImage(118), leftX - 5, leftY + 2, 24);
                                    graphics.drawImage(this.game.getImage(120), rightX + 4, rightY + 1, 20);
                                }
                            }
                        }
                        // The spin meter shows for a human only while the ball is in flight in
                        // state 10, centred above the bottom edge.
                        if (this.state == 10 && players[currentPlayer].frameMode == 0) {
                            spinMeter.drawAt(graphics, ((Canvas) this.game).getWidth() >> 1, ((Displayable) this.game).getHeight() - 2);
                        }
                        break;
                    }
                case 1:
                    {
                        Image laneImage = frameImage;
                        if (laneImage != null) {
                            graphics.drawImage(laneImage, 0, height, 20);
                        }
                        // Pin view: the ball draws itself with the same camera values used below
                        // for pins.
                        ball.drawOverlay(graphics, height, viewX, viewWidth, cameraFocusX, cameraFocusY, cameraFocusZ);
                        GameSprite rack = pinSet;
                        // Screen point of a pin: x = centerX + scaleX * pos[0], and y = baseY -
                        // scaleY * (pos[1] - 656589); a pin at pos[1] = 656589 sits on baseY.
                        int baseY = height + cameraFocusX;
                        int centerX = (viewWidth >> 1) + viewX;
                        int scaleX = cameraFocusY;
                        int scaleY = cameraFocusZ;
                        // Pins in state 4 are skipped. State 0, or state 1 without a current
                        // sprite, draws the shadow image centred. States 5 and 2 draw pin.sprite
                        // offset by half the shadow's size. Any other state draws currentSprite's
                        // frame at frameBias.
                        for (int i = 0; i < rack.pins.length; i++) {
                            if (rack.pins[i].state != 4) {
                                Pin pin = rack.pins[i];
                                int pinState = pin.state;
                                if (pinState != 4) {
                                    if (pinState != 0 && (pinState != 1 || pin.currentSprite != null)) {
                                        if (pinState != 5 && pinState != 2) {
                                            GameSprite sprite = pin.currentSprite;
                                            if (sprite != null) {
                                                int spriteWidth = sprite.getSpriteWidth();
                                                int spriteHeight = sprite.getSpriteHeight();
                                                int drawX = centerX + (GameScreen.fixedMul(scaleX, pin.position[0]) >> 12) - (spriteWidth >> 1);
                                                int drawY = baseY - ((GameScreen.fixedMul(scaleY, pin.position[1] - 656589) >> 12) + (spriteHeight >> 1));
                                                sprite.drawFrame(graphics, 0, 0, spriteWidth, spriteHeight, pin.frameBias, drawX, drawY);
                                            }
                                        } else {
                                            GameSprite falling = pin.sprite;
                                            if (falling != null) {
                                                int halfWidth = Pin.shadowImage.getWidth() >> 1;
                                                int halfHeight = Pin.shadowImage.getHeight() >> 1;
                                                falling.drawAt(graphics, centerX + (GameScreen.fixedMul(scaleX, pin.position[0]) >> 12) - halfWidth,
                                                        baseY - ((GameScreen.fixedMul(scaleY, pin.position[1] - 656589) >> 12) + halfHeight));
                                            }
                                        }
                                    } else {
                                        Image pinImage = Pin.shadowImage;
                                        if (pinImage != null) {
                                            graphics.drawImage(pinImage, centerX + (GameScreen.fixedMul(scaleX, pin.position[0]) >> 12),
                                                    baseY - (GameScreen.fixedMul(scaleY, pin.position[1] - 656589) >> 12), 3);
                                        }
                                    }
                                }
                            }
                        }
                        // A replay is marked by text 135 centred one action-font line above the
                        // bottom.
                        if (ball.replaying) {
                            char[] text = this.game.lookupText(135, this.game.getLanguage(), 0);
                            this.game.getHeadingFont()
                                    .drawChars(graphics, text, 0, text.length, ((Canvas) this.game).getWidth() >> 1,
                                    ((Displayable) this.game).getHeight() - this.game.getActionFont().lineHeight(), 33);
                        }
                        break;
                    }
                default:
                    break;
            }
            // The top bar image is tiled across 240 pixels from x = 0.
            Image barImage = this.game.getImage(12);
            if (barImage != null) {
                for (int x = 0; x < 240; x += barImage.getWidth()) {
                    graphics.drawImage(barImage, x, 0, 20);
                }
            }
            // Three frame boxes are shown, ending at the current frame once it reaches 3. Example:
            // frame 5 shows frames 3, 4 and 5, and frame 1 shows 0, 1 and 2. In the tenth frame
            // (index 9) only two boxes are shown, frames 8 and 9, since the tenth box is wider.
            int frame = playerStates[currentPlayer].frame;
            int firstFrame;
            if (frame >= 3) {
                firstFrame = frame - 2;
            } else {
                firstFrame = 0;
            }
            int x = 25;
            GameSprite digitFont = this.game.getExtraSmallFont();
            int shownFrames;
            if (frame + 1 == 10) {
                shownFrames = 2;
            } else {
                shownFrames = 3;
            }
            if (frame + 1 == 10) {
                firstFrame = frame + 1 - 2;
            }
            for (int shown = 0; shown < shownFrames && shown < 10; shown++) {
                GameScreen game = this.game;
                int frameIndex = firstFrame + shown;
                int boxImageId;
                // Images 20 and 21 are the tenth-frame box and 18 and 19 the ordinary box; the odd
                // id of each pair marks the current frame.
                if (frameIndex == 9) {
                    if (frameIndex != frame) {
                        boxImageId = 20;
                    } else {
                        boxImageId = 21;
                    }
                } else if (frameIndex != frame) {
                    boxImageId = 18;
                } else {
                    boxImageId = 19;
                }
                Image frameBox = game.getImage(boxImageId);
                if (frameBox != null) {
                    graphics.drawImage(frameBox, x, 0, 20);
                    char[] number = Integer.toString(frameIndex + 1).toCharArray();
                    digitFont.drawChars(graphics, number, 0, number.length, x + (frameBox.getWidth() >> 1), 15, 33);
                    // The record's name string holds four mark characters per frame. An ordinary
                    // frame shows the characters at 4f + 2 and 4f + 3. The tenth frame shows
                    // three, at 37, 38 and 39.
                    String marks = playerStates[currentPlayer].name;
                    if (marks != null) {
                        if (frameIndex == 9) {
                            int firstMark = (frameIndex << 2) + 1;
                            int secondMark = firstMark + 1;
                            char mark = marks.charAt(firstMark);
                            digitFont.drawChars(graphics, new char[]{mark}, 0, 1, x + 13, 29, 40);
                            char mark1 = marks.charAt(secondMark);
                            digitFont.drawChars(graphics, new char[]{mark1}, 0, 1, x + 30, 29, 40);
                            char mark2 = marks.charAt(secondMark + 1);
                            digitFont.drawChars(graphics, new char[]{mark2}, 0, 1, x + 46, 29, 40);
                        } else {
                            int firstMark = (frameIndex << 2) + 2;
                            char mark = marks.charAt(firstMark);
                            digitFont.drawChars(graphics, new char[]{mark}, 0, 1, x + 13, 29, 40);
                            char mark1 = marks.charAt(firstMark + 1);
                            digitFont.drawChars(graphics, new char[]{mark1}, 0, 1, x + 30, 29, 40);
                        }
                    }
                    // A frame score of -1 means not yet scored, and no number is drawn; the tenth
                    // box places its score further right.
                    int frameScore = playerStates[currentPlayer].frameScores[frameIndex];
                    if (frameScore != -1) {
                        char[] scoreText = Integer.toString(frameScore).toCharArray();
                        int scoreOffset;
                        if (frameIndex == 9) {
                            scoreOffset = 37;
                        } else {
                            scoreOffset = 28;
                        }
                        digitFont.drawChars(graphics, scoreText, 0, scoreText.length, x + scoreOffset, 41, 40);
                    }
                    // Boxes are laid out left to right with a 1-pixel gap; x ends just past the
                    // last box, where the total box goes.
                    x += frameBox.getWidth() + 1;
                }
            }
            Image totalBox = this.game.getImage(22);
            if (totalBox != null) {
                int total = playerStates[currentPlayer].getTotalScore();
                char[] label = this.game.lookupText(8, this.game.getLanguage(), 0);
                // Centres the total box under the width of its label text, starting from x.
                int boxX = x + (digitFont.charsWidth(label, 0, label.length) - totalBox.getWidth()) / 2;
                graphics.drawImage(totalBox, boxX + 1, 0, 20);
                digitFont.drawChars(graphics, label, 0, label.length, boxX + (totalBox.getWidth() >> 1) + 1, 5, 17);
                if (total != -1) {
                    char[] totalText = Integer.toString(total).toCharArray();
                    digitFont.drawChars(graphics, totalText, 0, totalText.length, boxX + 26, 37, 33);
                }
                totalBox.getWidth();
            }
            // The rack diagram is right-aligned at 240 pixels. pinOffsetX gives each pin index's
            // x, and rowOffsetY gives each row's y, with the four-pin back row at the top.
            Image rackBox = this.game.getImage(23);
            if (rackBox != null) {
                int rackX = 240 - rackBox.getWidth();
                graphics.drawImage(rackBox, rackX, 0, 20);
                Image standingImage = this.game.getImage(24);
                Image downImage = this.game.getImage(25);
                int[] pinOffsetX = new int[10];
                pinOffsetX[0] = 17;
                pinOffsetX[1] = 13;
                pinOffsetX[2] = 22;
                pinOffsetX[3] = 8;
                pinOffsetX[4] = 17;
                pinOffsetX[5] = 26;
                pinOffsetX[6] = 4;
                pinOffsetX[7] = 13;
                pinOffsetX[8] = 22;
                pinOffsetX[9] = 31;
                int[] rowOffsetY = new int[4];
                rowOffsetY[0] = 29;
                rowOffsetY[1] = 20;
                rowOffsetY[2] = 11;
                rowOffsetY[3] = 2;
                for (int rowSize = 4; 0 < rowSize; rowSize--) {
                    for (int column = 0; column < rowSize; column++) {
                        int pinIndex = (rowSize * (rowSize - 1) >> 1) + column;
                        Image pinImage;
                        // States 0, 5 and 2 draw the standing image, and every other state draws
                        // the knocked-down image.
                        if (pinSet.pins[pinIndex].state != 0) {
                            if (pinSet.pins[pinIndex].state != 5) {
                                if (pinSet.pins[pinIndex].state != 2) {
                                    pinImage = downImage;
                                } else {
                                    pinImage = standingImage;
                                }
                            } else {
                                pinImage = standingImage;
                            }
                        } else {
                            pinImage = standingImage;
                        }
                        if (pinImage != null) {
                            graphics.drawImage(pinImage, rackX + pinOffsetX[pinIndex], 0 + rowOffsetY[rowSize - 1], 20);
                        }
                    }
                }
            }
            // While a result is shown (state 14), its text is centred at y = 180, with a different
            // text for each outcome; outcome 4 shows no text. The reaction animation chosen in
            // runState(14) is drawn at the bottom-left.
            if (this.state == 14 && pendingOutcome != 4) {
                ((Displayable) this.game).getHeight();
                char[] text = null;
                switch (pendingOutcome) {
                    case 0:
                        text = this.game.lookupText(137, this.game.getLanguage(), 0);
                        break;
                    case 1:
                        text = this.game.lookupText(138, this.game.getLanguage(), 0);
                        break;
                    case 2:
                        text = this.game.lookupText(140, this.game.getLanguage(), 0);
                        break;
                    case 3:
                        text = this.game.lookupText(141, this.game.getLanguage(), 0);
                        break;
                    case 5:
                        text = this.game.lookupText(139, this.game.getLanguage(), 0);
                        break;
                    default:
                        break;
                }
                if (text != null) {
                    this.game.getActionFont().drawChars(graphics, text, 0, text.length, ((Canvas) this.game).getWidth() >> 1, 180, 33);
                }
                GameSprite animation = this.soundSprite;
                if (animation != null) {
                    animation.drawAt(graphics, 0, ((Displayable) this.game).getHeight());
                }
            }
            // The end screen in state 9 draws the game frame and background, then wraps text 152
            // below the title image.
            if (this.state == 9) {
                GameScreen.instance.drawFrame(graphics);
                GameScreen.instance.paintBackground(graphics);
                char[] text = this.game.lookupText(152, this.game.getLanguage(), 0);
                GameScreen.drawWrappedText(graphics, this.game.getBodyFont(), text, 3, this.game.getTitleImage().getHeight() + this.game.getBodyFont().lineHeight(),
                        ((Canvas) this.game).getWidth() - 6, true);
            }
            // The player figure is drawn in the lane view only, 212 pixels above the bottom.
            if (optionIndex == 0 && this.state != 9) {
                players[currentPlayer].drawFigure(graphics, 0, ((Displayable) this.game).getHeight() - 212, false);
            }
            if (showingMessage) {
                GameScreen screen = GameScreen.instance;
                // The message box is a square of side 3891/4096 of the screen width. It is filled
                // 8 pixels smaller, and four 4-pixel strips form the border around the fill. The
                // title, icon and wrapped lines then stack downward from the fill's top, each
                // centred (anchor 17 for the image).
                int outerSize = GameScreen.fixedMul(3891, ((Canvas) screen).getWidth() << 12) >> 12;
                int innerSize = outerSize - 8;
                int innerX = ((Canvas) screen).getWidth() - innerSize >> 1;
                int innerY = ((Displayable) screen).getHeight() - innerSize >> 1;
                int outerX = ((Canvas) screen).getWidth() - outerSize >> 1;
                int outerY = ((Displayable) screen).getHeight() - outerSize >> 1;
                graphics.setColor(overlayColor);
                graphics.fillRect(innerX, innerY, innerSize, innerSize);
                graphics.setColor(overlayBorderColor);
                graphics.fillRect(outerX, outerY, 4, outerSize);
                graphics.fillRect(innerX + innerSize, outerY, 4, outerSize);
                graphics.fillRect(outerX, outerY, outerSize, 4);
                graphics.fillRect(outerX, innerY + innerSize, outerSize, 4);
                if (messageText != null) {
                    screen.getHeadingFont().drawChars(graphics, messageText, 0, messageText.length, ((Canvas) screen).getWidth() >> 1, innerY, 17);
                    innerY += screen.getHeadingFont().lineHeight();
                }
                if (messageImage != null) {
                    graphics.drawImage(messageImage, ((Canvas) screen).getWidth() >> 1, innerY, 17);
                    innerY += messageImage.getHeight();
                }
                if (messageLines != null) {
                    int line = 0;
                    while (line < messageLines.length) {
                        screen.getBodyFont().drawChars(graphics, messageLines[line], 0, messageLines[line].length, ((Canvas) screen).getWidth() >> 1, innerY, 17);
                        line++;
                        innerY += screen.getBodyFont().lineHeight();
                    }
                }
            }
        }
    }

    private void showMessage(char[] title, char[] body, Image icon) {
        // Wraps the body to the inner width of the box that paint draws (the outer side less 8),
        // so the lines fit inside the border.
        GameScreen screen = GameScreen.instance;
        int wrapWidth = (GameScreen.fixedMul(3891, ((Canvas) screen).getWidth() << 12) >> 12) - 8;
        messageText = title;
        messageLines = GameScreen.wrapText(screen.getBodyFont(), body, wrapWidth, null);
        messageImage = icon;
        showingMessage = true;
    }

    public final void releaseResources() {
        // Besides this instance's objects, it clears the static queues and Pin's shared sprites
        // and shadow image. startGame calls it first, so a restart begins from empty queues.
        suspended = true;
        physicsWorld = null;
        players = null;
        replayQueue = null;
        snapshotQueue = null;
        eventQueue = null;
        pendingMessages = null;
        playerStates = null;
        ball = null;
        pinSet = null;
        physicsBodies = null;
        scoreboardSprite = null;
        aimIndicator = null;
        meterSource = null;
        spinMeter = null;
        Pin.frameSprites = null;
        Pin.shadowImage = null;
        frameImage = null;
    }

    public static int crc32(byte[] data, int start, int end) {
        // Builds the 256-entry table of the reflected CRC-32 with polynomial 0xedb88320 on first
        // use.
        if (crcTable == null) {
            int[] table = new int[256];
            for (int n = 0; n < 256; n++) {
                int value = n;
                for (int bit = 0; bit < 8; bit++) {
                    if ((value & 1) == 0) {
                        value >>>= 1;
                    } else {
                        value = 0xedb88320 ^ value >>> 1;
                    }
                }
                table[n] = value;
            }
            crcTable = table;
        }
        // Standard CRC-32: it starts from all ones, processes one byte per table lookup and
        // complements the result. end is exclusive.
        int crc = -1;
        for (; start < end; start++) {
            crc = crcTable[(crc ^ data[start]) & 0xff] ^ crc >>> 8;
        }
        return ~crc;
    }

    private void clampSpin() {
        // The launch values still hold their state-4 markers here. An angle is folded into
        // -256..256 by reflecting about the nearer limit. Example: 300 becomes 212, and -300
        // becomes -212.
        if (launchY == 512) {
            launchY = players[currentPlayer].spinAngle;
            if (launchY <= 256) {
                if (launchY < -256) {
                    launchY = -512 - launchY;
                }
            } else {
                launchY = 512 - launchY;
            }
        }
        if (launchX == -1) {
            launchX = players[currentPlayer].startPower;
        }
        if (launchSpin == 196608) {
            launchSpin = players[currentPlayer].startSpin;
        }
    }

    public final void startGame() {
        // Everything built here replaces the previous game's objects; nextState = 0 at the end
        // sends the machine to the game-start state.
        releaseResources();
        physicsWorld = new GameSprite(false, false, false, false);
        players = new GameSprite[playerCount];
        replayQueue = new Vector<>();
        snapshotQueue = new Vector<>();
        eventQueue = new Vector<>();
        pendingMessages = new Vector<>();
        int index = 0;
        playerStates = new GameSprite[playerCount];
        for (; index < playerCount; index++) {
            byte[] appearance;
            int controller;
            String name;
            // Index 0 is the local player from the stored profile. Index 1, when twoPlayer is off
            // and secondPlayer is on, is a human "Player 2" with a random appearance that keeps
            // byte 11 of the profile. Any other seat is the opponent character, chosen through
            // selectCharacter when none is set yet.
            if (index != 0) {
                if (!twoPlayer && GameScreen.secondPlayer && index == 1) {
                    appearance = GameSprite.makeBytes(game.getRandom().nextInt() % 13);
                    appearance[11] = game.getPlayerBytes()[11];
                    controller = 0;
                    name = "Player 2";
                } else {
                    if (game.getCharacter() == -1) {
                        game.selectCharacter(winStreak);
                    }
                    game.setDataBytes(GameSprite.makeBytes(game.getCharacter()));
                    appearance = game.getDataBytes();
                    controller = 1;
                    // Characters 10, 12 and 11 take texts 142, 146 and 148; every other character
                    // takes text 142 plus its number.
                    if (game.getCharacter() != 10) {
                        if (game.getCharacter() != 12) {
                            if (game.getCharacter() != 11) {
                                name = new String(game.lookupText(142 + game.getCharacter(), game.getLanguage(), 0));
                            } else {
                                name = new String(game.lookupText(148, game.getLanguage(), 0));
                            }
                        } else {
                            name = new String(game.lookupText(146, game.getLanguage(), 0));
                        }
                    } else {
                        name = new String(game.lookupText(142, game.getLanguage(), 0));
                    }
                }
            } else {
                appearance = game.getPlayerBytes();
                controller = 0;
                name = new String(game.getPlayerName());
            }
            players[index] = new GameSprite(game, controller, name, appearance);
            // A player whose frameMode is 1 gets a list of planned shots for the current
            // character; character 8 gets the shots of the others in sequence. shotParams starts
            // at the list's first entry.
            if (players[index].frameMode == 1) {
                GameSprite opponent = players[index];
                switch (game.getCharacter()) {
                    case 0:
                        opponent.pinList.addElement(GameSprite.opponent0FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent0SecondShot);
                        break;
                    case 1:
                        opponent.pinList.addElement(GameSprite.opponent1FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent1SecondShot);
                        break;
                    case 2:
                        opponent.pinList.addElement(GameSprite.opponent2FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent2SecondShot);
                        break;
                    case 3:
                        opponent.pinList.addElement(GameSprite.opponent3FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent3SecondShot);
                        break;
                    case 4:
                        opponent.pinList.addElement(GameSprite.opponent4FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent4SecondShot);
                        break;
                    case 5:
                        opponent.pinList.addElement(GameSprite.opponent5FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent5SecondShot);
                        break;
                    case 6:
                        opponent.pinList.addElement(GameSprite.opponent6FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent6SecondShot);
                        break;
                    case 7:
                        opponent.pinList.addElement(GameSprite.opponent7FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent7SecondShot);
                        break;
                    case 8:
                        opponent.pinList.addElement(GameSprite.opponent0FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent0SecondShot);
                        opponent.pinList.addElement(GameSprite.opponent2FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent2SecondShot);
                        opponent.pinList.addElement(GameSprite.opponent4FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent4SecondShot);
                        opponent.pinList.addElement(GameSprite.opponent6FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent6SecondShot);
                        opponent.pinList.addElement(GameSprite.opponent1FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent1SecondShot);
                        opponent.pinList.addElement(GameSprite.opponent3FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent3SecondShot);
                        opponent.pinList.addElement(GameSprite.opponent5FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent5SecondShot);
                        opponent.pinList.addElement(GameSprite.opponent12FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent12SecondShot);
                        opponent.pinList.addElement(GameSprite.opponent7FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent7SecondShot);
                        opponent.pinList.addElement(GameSprite.opponent11FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent11SecondShot);
                        opponent.pinList.addElement(GameSprite.opponent9FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent9SecondShot);
                        opponent.pinList.addElement(GameSprite.opponent10FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent10SecondShot);
                        break;
                    case 9:
                        opponent.pinList.addElement(GameSprite.opponent9FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent9SecondShot);
                        break;
                    case 10:
                        opponent.pinList.addElement(GameSprite.opponent10FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent10SecondShot);
                        break;
                    case 11:
                        opponent.pinList.addElement(GameSprite.opponent11FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent11SecondShot);
                        break;
                    case 12:
                        opponent.pinList.addElement(GameSprite.opponent12FirstShot);
                        opponent.pinList.addElement(GameSprite.opponent12SecondShot);
                        break;
                    default:
                        break;
                }
                GameSprite.shotParams = (int[]) opponent.pinList.elementAt(0);
            }
            // Runs for player 0's ball on every pass of the loop, once per player created.
            players[0].pin.updateHints();
            playerStates[index] = new GameSprite(false, false);
        }
        ball = players[0].pin;
        pinSet = new GameSprite(false, false, false, false, false);
        // Five extra slots follow the pins: the ball, then the right and left walls, then the
        // right and left edges. A zoom of 0 is set on each wall and edge.
        physicsBodies = new Pin[pinSet.pins.length + 5];
        Pin rightWall = new Pin(0, GameSprite.fixedPair(entryPosTable, spinLimitLow), false);
        Pin leftWall = new Pin(0, GameSprite.fixedPair(entryNegTable, spinLimitHigh), false);
        rightWall.zoom = 0;
        leftWall.zoom = 0;
        Pin rightEdge = new Pin(GameSprite.fixedPair(curveStartPos, curveEndPos));
        Pin leftEdge = new Pin(GameSprite.fixedPair(curveStartNeg, curveEndNeg));
        rightEdge.zoom = 0;
        leftEdge.zoom = 0;
        int body;
        for (body = 0; body < pinSet.pins.length; body++) {
            physicsBodies[body] = pinSet.pins[body];
        }
        physicsBodies[body] = ball;
        Pin[] bodies = physicsBodies;
        int rightWallIndex = body + 1;
        bodies[rightWallIndex] = rightWall;
        int leftWallIndex = rightWallIndex + 1;
        physicsBodies[leftWallIndex] = leftWall;
        int rightEdgeIndex = leftWallIndex + 1;
        physicsBodies[rightEdgeIndex] = rightEdge;
        physicsBodies[rightEdgeIndex + 1] = leftEdge;
        currentPlayer = 0;
        playerSwitched = false;
        scoreboardSprite = game.getSprite(116);
        short[] data = scoreboardSprite.getData();
        int dataIndex = GameSprite.readIndex(data);
        short frameCount = data[dataIndex + 1];
        // The wrapped index of frame 0 within the sprite's frameCount frames, which is always 0.
        int firstFrame = (0 % frameCount + frameCount) % frameCount;
        // The long holds the frame table entry above bit 32, and the arithmetic shift by 32 brings
        // it back, so frameId is the short at data[data[dataIndex]].
        int frameId = (int) ((firstFrame | (long) data[data[dataIndex] + (firstFrame << 1)] << 32) >> 32);
        aimIndicator = new GameSprite(scoreboardSprite, frameId, false);
        meterSource = game.getSprite(17);
        spinMeter = new GameSprite(meterSource, 0, false);
        nextState = 0;
    }

    public final void handleCommand(String command) {
        // Each command acts only while a human (frameMode 0) is the current player.
        boolean versus = twoPlayer;
        if (command.equals("#3033") && players[currentPlayer].frameMode == 0) {
            boolean enabled;
            if (!cheatMode) {
                enabled = true;
            } else {
                enabled = false;
            }
            cheatMode = enabled;
        } else if (command.equals("#1337") && players[currentPlayer].frameMode == 0) {
            for (int i = 0; i < pinSet.pins.length; i++) {
                pinSet.pins[i].nextState = 4;
                pinSet.pins[i].applyNextState();
            }
            nextState = 5;
            applyNextState();
        } else if (command.equals("#1338") && players[currentPlayer].frameMode == 0) {
            nextState = 5;
            applyNextState();
        } else if (command.equals("#3933") && players[currentPlayer].frameMode == 0) {
            playerStates[currentPlayer] = new GameSprite(false, false);
            for (int frame = 0; frame < 10; frame++) {
                for (boolean more = true; more; more = playerStates[currentPlayer].advance(0)) {}
                playerStates[currentPlayer].setFrame(playerStates[currentPlayer].frame + 1);
                playerStates[currentPlayer].rollIndex = 0;
            }
            if (!versus) {
                nextState = 3;
            }
        } else if (command.equals("#3833") && players[currentPlayer].frameMode == 0) {
            int frame = 0;
            playerStates[currentPlayer] = new GameSprite(false, false);
            while (frame < 10) {
                for (boolean more = true; more; more = playerStates[currentPlayer].advance(10)) {}
                playerStates[currentPlayer].setFrame(playerStates[currentPlayer].frame + 1);
                frame++;
                playerStates[currentPlayer].rollIndex = 0;
            }
            if (!versus) {
                nextState = 3;
            }
        } else if (command.equals("#3667") && players[currentPlayer].frameMode == 0) {
            playerStates[currentPlayer] = new GameSprite(false, false);
            int frame = 0;
            while (frame < 10) {
                boolean more = true;
                while (more) {
                    // In an odd frame, 10 is fed while the frame is not the tenth or is still on
                    // its first roll; all other rolls feed 5.
                    if (frame % 2 != 0 && (playerStates[currentPlayer].frame != 9 || playerStates[currentPlayer].rollIndex <= 0)) {
                        more = playerStates[currentPlayer].advance(10);
                        continue;
                    }
                    more = playerStates[currentPlayer].advance(5);
                }
                frame++;
                playerStates[currentPlayer].setFrame(playerStates[currentPlayer].frame + 1);
                playerStates[currentPlayer].rollIndex = 0;
            }
            if (!versus) {
                nextState = 3;
            }
        }
        // In versus, one of the score commands also fills the next player's record, which requires
        // currentPlayer + 1 to be a valid seat. It then ends the game through state 1, or through
        // state 9 when the screen is closing.
        if (players[currentPlayer].frameMode == 0 && versus && (command.equals("#3667") || command.equals("#3833") || command.equals("#3933"))) {
            if (!cheatMode) {
                playerStates[currentPlayer + 1] = new GameSprite(false, false);
                int frame = 0;
                while (frame < 10) {
                    int knocked;
                    for (boolean more = true; more; more = playerStates[currentPlayer + 1].advance(knocked)) {
                        // After a roll that left pins standing, the random count is limited to the
                        // pins left. Example: a first roll of 7 gives abs(nextInt % 4), from 0 to
                        // 3. A first roll, or a roll after a 10, draws from 0 to 10.
                        if (playerStates[currentPlayer + 1].rollIndex != 0 && playerStates[currentPlayer + 1].scoreAt(playerStates[currentPlayer + 1].frame, playerStates[currentPlayer + 1].rollIndex - 1) != 10) {
                            knocked = Math.abs(game.getRandom().nextInt() % (11 - playerStates[currentPlayer + 1].scoreAt(playerStates[currentPlayer + 1].frame, playerStates[currentPlayer + 1].rollIndex - 1)));
                        } else {
                            knocked = Math.abs(game.getRandom().nextInt() % 11);
                        }
                    }
                    frame++;
                    playerStates[currentPlayer + 1].setFrame(playerStates[currentPlayer + 1].frame + 1);
                    playerStates[currentPlayer + 1].rollIndex = 0;
                }
            } else {
                playerStates[currentPlayer + 1] = playerStates[currentPlayer];
            }
            if (!GameScreen.instance.isClosing()) {
                nextState = 1;
                return;
            }
            gameOver = true;
            nextState = 9;
        }
    }

    // Swaps the PLTE chunk of the given PNG.
    public static byte[] insertChunk(byte[] png, byte[] palette) {
        return insertChunk(png, findChunk(png, 8, 1347179589), palette);
    }

    public final void updateHints() {
        // Sets achievement flags from player 0's record, chooses which player the game shows next,
        // stores which pins are visible, and saves the records. state 5 calls it after advance, so
        // moreBalls already holds the current roll's result.
        GameSprite record = playerStates[0];
        if (!this.game.hasFlag(3) && record.strikeStreak == 1) {
            this.game.setFlag(3, true);
        } else if (!this.game.hasFlag(5) && record.spareStreak == 1) {
            this.game.setFlag(5, true);
        }
        if (!this.game.hasFlag(4) && spinRequested && record.strikeStreak >= 1) {
            this.game.setFlag(4, true);
        }
        if (record.active && !this.game.hasFlag(10)) {
            this.game.setFlag(10, true);
        } else if (record.hasStrikeBonus && !this.game.hasFlag(11)) {
            this.game.setFlag(11, true);
        }
        if (record.frameScore >= 5) {
            if (this.game.getCharacter() == 0 && this.game.getSubState() == 0 && !this.game.hasFlag(13)) {
                this.game.setFlag(13, true);
            } else if (this.game.getCharacter() != 6 && this.game.getCharacter() != 11 || record.frameScore < 7 || this.game.hasFlag(17)) {
                if (this.game.getCharacter() == 10 && this.game.getSubState() == 2 && record.frameScore >= 8 && !this.game.hasFlag(18)) {
                    this.game.setFlag(18, true);
                }
            } else {
                this.game.setFlag(17, true);
            }
        }
        // After the last ball of a turn, the next seat is shown, wrapping to 0; while the player
        // has another ball, the same seat stays.
        if (!moreBalls) {
            if (currentPlayer + 1 >= playerCount) {
                this.game.setViewIndex(0);
            } else {
                this.game.setViewIndex(currentPlayer + 1);
            }
        } else {
            this.game.setViewIndex(currentPlayer);
        }
        if (pendingOutcome != -1) {
            // In the tenth frame, a strike or spare with a ball still to come means a fresh rack,
            // so every pin is stored as visible. Otherwise only pins not in state 4 are stored as
            // visible.
            if (playerStates[currentPlayer].frame == 9 && moreBalls && (pendingOutcome == 1 || pendingOutcome == 0 || pendingOutcome == 5)) {
                for (int i = 0; i < pinSet.pins.length; i++) {
                    this.game.setPinVisible(i, true);
                }
            } else {
                for (int i = 0; i < pinSet.pins.length; i++) {
                    GameScreen game = this.game;
                    boolean visible;
                    if (pinSet.pins[i].state != 4) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                    game.setPinVisible(i, visible);
                }
            }
        }
        this.game.setRecord(playerStates);
    }

    public final void runState(int newState) {
        switch (newState) {
            case 0:
                {
                    for (int i = 0; i < players.length; i++) {
                        players[i].pin.updateHints();
                    }
                    // Resets the rack before deciding whether a saved versus game is restored or
                    // every record starts fresh.
                    pinSet.resetPins();
                    int restore;
                    if (twoPlayer && this.game.getRecordCount() != null) {
                        restore = 1;
                    } else {
                        restore = 0;
                    }
                    if (restore != 0) {
                        int i = 0;
                        playerStates = this.game.getRecordCount();
                        currentPlayer = this.game.getCourseIndex();
                        pinsKnockedThisRoll = 0;
                        // Pins stored as hidden are set to state 4 and counted into
                        // pinsKnockedThisRoll, so the next state-5 count includes only pins that
                        // fall in the coming roll.
                        for (; i < pinSet.pins.length; i++) {
                            pinSet.pins[i].nextState = -1;
                            if (!this.game.isPinVisible(i)) {
                                pinSet.pins[i].nextState = 4;
                                pinsKnockedThisRoll++;
                            } else {
                                pinSet.pins[i].nextState = 0;
                            }
                            pinSet.pins[i].applyNextState();
                        }
                    } else {
                        for (int i = 0; i < playerCount; i++) {
                            playerStates[i].startGame();
                        }
                    }
                    suspended = false;
                    // A finished record goes straight to the game-over state 1, or to state 9 when
                    // the screen is closing; otherwise state 11 starts the current player's turn.
                    if (playerStates[currentPlayer].isComplete()) {
                        if (GameScreen.instance.isClosing()) {
                            gameOver = true;
                            nextState = 9;
                            break;
                        }
                        nextState = 1;
                        break;
                    }
                    nextState = 11;
                    break;
                }
            case 1:
                {
                    players[currentPlayer].active = false;
                    if (twoPlayer && playerStates[1].frameScores[9] < playerStates[0].frameScores[9]) {
                        winStreak++;
                    }
                    // Statistics are taken from player 0's record only; its tenth frame score is
                    // the final total.
                    GameSprite record = playerStates[0];
                    int score = record.frameScores[9];
                    if (score > this.game.getStat(0)) {
                        this.game.setStat(0, score);
                    }
                    int spares = 0;
                    this.game.setStat(1, this.game.getStat(1) + 1);
                    this.game.setStat(2, this.game.getStat(2) + score);
                    int openFirstBalls = 0;
                    // Counts first balls under 10 and second balls that complete 10. The
                    // tenth-frame check below adds a spare made with the two bonus balls after a
                    // strike, for example rolls 10, 4 and 6 at indices 18 to 20.
                    for (int roll = 0; roll < record.rolls.length; roll++) {
                        if (roll % 2 == 0 && record.rolls[roll] < 10) {
                            openFirstBalls++;
                        }
                        if (roll % 2 == 1 && record.rolls[roll - 1] < 10 && record.rolls[roll] + record.rolls[roll - 1] == 10) {
                            spares++;
                        }
                    }
                    if (record.rolls[18] == 10 && record.rolls[19] + record.rolls[20] == 10) {
                        spares++;
                    }
                    this.game.setStat(3, this.game.getStat(3) + openFirstBalls);
                    this.game.setStat(4, this.game.getStat(4) + spares);
                    if (twoPlayer) {
                        if (score > playerStates[1].frameScores[9]) {
                            playerSwitched = true;
                            players[0].markResult(1);
                            players[1].markResult(2);
                            this.game.setStat(5, this.game.getStat(5) + 1);
                            // Ladder flags depend on the sub-state and the character beaten; each
                            // branch sets at most one flag per win.
                            switch (this.game.getSubState()) {
                                case 0:
                                    if (this.game.getCharacter() == 0 && !this.game.hasFlag(19)) {
                                        this.game.setFlag(19, true);
                                        break;
                                    }
                                    if (this.game.getCharacter() == 2 && !this.game.hasFlag(20)) {
                                        this.game.setFlag(20, true);
                                        break;
                                    }
                                    if (this.game.getCharacter() == 4 && !this.game.hasFlag(21)) {
                                        this.game.setFlag(21, true);
                                    }
                                    break;
                                case 1:
                                    if (this.game.getCharacter() == 6 && !this.game.hasFlag(22)) {
                                        this.game.setFlag(22, true);
                                        break;
                                    }
                                    if (this.game.getCharacter() == 5 && !this.game.hasFlag(23)) {
                                        this.game.setFlag(23, true);
                                    }
                                    break;
                                case 2:
                                    if (this.game.getCharacter() == 9 && !this.game.hasFlag(24)) {
                                        this.game.setFlag(24, true);
                                        break;
                                    }
                                    if (this.game.getCharacter() == 10 && !this.game.hasFlag(25)) {
                                        this.game.setFlag(25, true);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (winStreak == 3 && !this.game.hasFlag(0)) {
                                this.game.setFlag(0, true);
                            } else if (winStreak == 4 && !this.game.hasFlag(1)) {
                                this.game.setFlag(1, true);
                            } else if (winStreak == 5 && !this.game.hasFlag(2)) {
                                this.game.setFlag(2, true);
                            }
                            // Sub-states 0, 1 and 2 need 3, 4 and 5 wins in a row; reaching that
                            // count adds to stat 6, and the same test below turns input mode off.
                            if (this.game.getSubState() == 2 && winStreak == 5 || this.game.getSubState() == 1 && winStreak == 4
                                    || this.game.getSubState() == 0 && winStreak == 3) {
                                this.game.setStat(6, this.game.getStat(6) + 1);
                            }
                        } else {
                            players[0].markResult(2);
                            players[1].markResult(1);
                        }
                        if (this.game.getCharacter() == 12 && !this.game.hasFlag(12) && this.game.getSubState() == 2 && score > playerStates[1].frameScores[9]) {
                            this.game.setFlag(12, true);
                        }
                        if (score - playerStates[1].frameScores[9] >= 100) {
                            if (this.game.getCharacter() == 3 && !this.game.hasFlag(14)) {
                                this.game.setFlag(14, true);
                            } else if (this.game.getCharacter() == 1 && !this.game.hasFlag(15)) {
                                this.game.setFlag(15, true);
                            } else if (this.game.getCharacter() == 2 && !this.game.hasFlag(16)) {
                                this.game.setFlag(16, true);
                            }
                        }
                    }
                    // The thresholds are nested, so a 260 sets flags 6, 7 and 8 in one game.
                    if (score >= 150) {
                        if (!this.game.hasFlag(6)) {
                            this.game.setFlag(6, true);
                        }
                        if (score >= 200) {
                            if (!this.game.hasFlag(7)) {
                                this.game.setFlag(7, true);
                            }
                            if (score >= 250) {
                                if (!this.game.hasFlag(8)) {
                                    this.game.setFlag(8, true);
                                }
                                if (score >= 300 && !this.game.hasFlag(9)) {
                                    this.game.setFlag(9, true);
                                }
                            }
                        }
                    }
                    // In versus, the saved record and the chosen character are cleared, so the
                    // next game does not restore them.
                    if (twoPlayer) {
                        this.game.setViewIndex(0);
                        this.game.setRecord(null);
                        this.game.setCharacter(-1);
                    }
                    currentPlayer = 0;
                    int ladder = this.game.getSubState();
                    if (ladder == 0 && winStreak == 3 || ladder == 1 && winStreak == 4 || ladder == 2 && winStreak == 5) {
                        this.game.setInputMode(false);
                    }
                    GameScreen.exiting2 = true;
                    GameScreen.cacheA2 = this.game.getBackCommand();
                    GameScreen.cacheB2 = null;
                    this.game.pushStack(7);
                    this.game.setLastKey(-1, 0);
                    // With an unlock queued, the unlock image is image 26 with its PLTE swapped
                    // for the queued palette, and the game moves to state 53. Unlock ids 19, 21,
                    // 23, 24 and 25 take the opponent's portrait. Ids 19, 20, 22 and 23 also build
                    // an outfit image from the opponent's ball index. Without an unlock, the game
                    // moves to state 56.
                    if (replayQueue.size() > 0) {
                        byte[] unlockPng = insertChunk(this.game.getBytes(26), GameScreen.readResource(GameSprite.paletteFor(((Integer) replayQueue.elementAt(replayIndex << 1)).intValue())));
                        this.game.image = Image.createImage(unlockPng, 0, unlockPng.length);
                        this.game.setState(53);
                        int unlockId = (Integer) replayQueue.elementAt(replayIndex - 1 << 1);
                        if (unlockId >= 19) {
                            GameScreen screen = this.game;
                            Image portrait;
                            if (unlockId != 19 && unlockId != 21 && unlockId != 23 && unlockId != 24 && unlockId != 25) {
                                portrait = null;
                            } else {
                                portrait = players[1].portraits[0];
                            }
                            screen.backBuffer = portrait;
                            if (unlockId != 19 && unlockId != 20 && unlockId != 22 && unlockId != 23) {
                                this.game.bottomImage = null;
                                break;
                            }
                            int outfit = players[1].ballIndex;
                            byte[] palette = GameScreen.readResource(GameSprite.outfitPalettes[4][outfit]);
                            byte[] outfitPng = insertChunk(GameScreen.readResource(GameSprite.outfitPalettes[6][0]), palette);
                            this.game.bottomImage = Image.createImage(outfitPng, 0, outfitPng.length);
                        }
                        break;
                    }
                    this.game.setState(56);
                    break;
                }
            case 2:
                {
                    int i = 0;
                    // A new rack: every pin is set to state 0 and no pins are counted as down
                    // before the roll.
                    spinRequested = false;
                    for (; i < pinSet.pins.length; i++) {
                        pinSet.pins[i].nextState = 0;
                        pinSet.pins[i].applyNextState();
                    }
                    pinsKnockedThisRoll = 0;
                    nextState = 4;
                    break;
                }
            case 3:
                // Closes the frame: the record moves to the next frame and state 12 passes the
                // turn on.
                playerStates[currentPlayer].setFrame(playerStates[currentPlayer].frame + 1);
                playerStates[currentPlayer].rollIndex = 0;
                nextState = 12;
                break;
            case 4:
                {
                    fireHeld = false;
                    GameScreen.dialogPending = true;
                    // Markers that clampSpin later replaces with the player's own power, angle and
                    // spin if no gauge sets them first.
                    launchX = -1;
                    launchY = 512;
                    launchSpin = 196608;
                    pendingOutcome = -1;
                    pinSet.resetPins();
                    if (playerStates[currentPlayer].frame == 9) {
                        int i;
                        for (i = 0; i < pinSet.pins.length && pinSet.pins[i].state != 0; i++) {}
                        // in the last frame a fresh rack is set when no pin is left standing
                        if (i == pinSet.pins.length) {
                            for (int j = 0; j < pinSet.pins.length; j++) {
                                pinSet.pins[j].nextState = 0;
                                pinSet.pins[j].applyNextState();
                            }
                        }
                    }
                    // The bodies are loaded into the world for every roll, and state 6 is the
                    // aiming phase that follows.
                    physicsWorld.setBodies(physicsBodies);
                    rollInProgress = true;
                    players[currentPlayer].active = true;
                    nextState = 6;
                    // The last key is cleared except while the game is closing and needs a redraw.
                    if (this.game.isClosing() && this.game.isRedrawNeeded()) {
                        break;
                    }
                    this.game.setLastKey(-1, 0);
                    break;
                }
            case 5:
                {
                    GameScreen.dialogPending = true;
                    int downCount = 0;
                    rollInProgress = false;
                    players[currentPlayer].aimLocked = false;
                    for (int i = 0; i < pinSet.pins.length; i++) {
                        // A pin counts as down unless it is in state 0 or 5; the same test records
                        // which pins stand, for the rack and for later rolls.
                        if (pinSet.pins[i].state != 0 && pinSet.pins[i].state != 5) {
                            downCount++;
                        }
                    }
                    GameSprite rack = pinSet;
                    for (int i = 0; i < rack.pins.length; i++) {
                        boolean[] standing = rack.standingPins;
                        boolean isStanding;
                        if (rack.pins[i].state != 0 && rack.pins[i].state != 5) {
                            isStanding = false;
                        } else {
                            isStanding = true;
                        }
                        standing[i] = isStanding;
                    }
                    pinsKnockedThisRoll = downCount - pinsKnockedThisRoll;
                    // Ten down is a strike when it is the first roll, or when the previous roll
                    // was not 0, which in the tenth frame means a fresh rack. Example: 0 then 10
                    // falls through to the spare branch below, since 0 + 10 == 10.
                    if (pinsKnockedThisRoll == 10 && (playerStates[currentPlayer].rollIndex == 0 || playerStates[currentPlayer].scoreAt(playerStates[currentPlayer].frame, playerStates[currentPlayer].rollIndex - 1) != 0)) {
                        GameSprite record = playerStates[currentPlayer];
                        // record.nextState holds the frame of the last strike counted, so the
                        // streak and frameScore grow at most once per frame, except in the tenth
                        // frame where each strike counts.
                        if (record.nextState == 0 && record.strikeStreak == 0 || record.nextState != record.frame || record.frame == 9) {
                            record.strikeStreak++;
                            record.frameScore++;
                            record.nextState = record.frame;
                        }
                        if (record.strikeStreak == 6) {
                            record.active = true;
                        }
                        playerStates[currentPlayer].spareStreak = 0;
                        int outcome;
                        // Every third strike in a row (streaks 3, 6, 9) gives outcome 5 instead of
                        // 0.
                        if (playerStates[currentPlayer].strikeStreak % 3 == 0) {
                            outcome = 5;
                        } else {
                            outcome = 0;
                        }
                        pendingOutcome = outcome;
                    } else if (playerStates[currentPlayer].frame == 9 && playerStates[currentPlayer].rollIndex == 2 && pinsKnockedThisRoll != 0) {
                        if (playerStates[currentPlayer].scoreAt(playerStates[currentPlayer].frame, 0) + playerStates[currentPlayer].scoreAt(playerStates[currentPlayer].frame, 1) != 10) {
                            if (playerStates[currentPlayer].scoreAt(playerStates[currentPlayer].frame, 1) + pinsKnockedThisRoll == 10) {
                                playerStates[currentPlayer].strikeStreak = 0;
                                playerStates[currentPlayer].recordSpare();
                                pendingOutcome = 1;
                            } else {
                                pendingOutcome = 4;
                            }
                        } else {
                            pendingOutcome = 4;
                        }
                    } else if (playerStates[currentPlayer].rollIndex != 0 && playerStates[currentPlayer].scoreAt(playerStates[currentPlayer].frame, playerStates[currentPlayer].rollIndex - 1) + pinsKnockedThisRoll == 10 && pinsKnockedThisRoll != 0) {
                        playerStates[currentPlayer].strikeStreak = 0;
                        playerStates[currentPlayer].recordSpare();
                        pendingOutcome = 1;
                    } else if (pinsKnockedThisRoll == 0) {
                        playerStates[currentPlayer].strikeStreak = 0;
                        int outcome;
                        if (ball.turnEnded) {
                            outcome = 2;
                        } else {
                            outcome = 3;
                        }
                        pendingOutcome = outcome;
                    } else {
                        playerStates[currentPlayer].strikeStreak = 0;
                        pendingOutcome = 4;
                    }
                    // Any later roll that does not complete 10 with the previous one ends the
                    // spare streak.
                    if (playerStates[currentPlayer].rollIndex != 0 && playerStates[currentPlayer].scoreAt(playerStates[currentPlayer].frame, playerStates[currentPlayer].rollIndex - 1) + pinsKnockedThisRoll != 10) {
                        playerStates[currentPlayer].spareStreak = 0;
                    }
                    // Clearing all ten from the pin view by a human starts the replay (state 15).
                    // Otherwise the lane image is rebuilt and the lane view shows the result in
                    // state 14.
                    if (downCount == 10 && players[currentPlayer].frameMode == 0 && optionIndex == 1) {
                        nextState = 15;
                    } else {
                        frameImage = null;
                        buildFrameImage();
                        optionIndex = 0;
                        nextState = 14;
                    }
                    // The roll goes into the record after the outcome is chosen, because the
                    // outcome tests read rollIndex and the earlier rolls as they stood before this
                    // roll.
                    moreBalls = playerStates[currentPlayer].advance(pinsKnockedThisRoll);
                    if (twoPlayer) {
                        updateHints();
                    }
                    break;
                }
            case 6:
                buildFrameImage();
                // A computer player plans its shot from the standing pins, places the ball at its
                // target x and fills the launch values not already chosen.
                if (players[currentPlayer].frameMode == 1) {
                    players[currentPlayer].planShot(pinSet.getStandingPins(), pinSet.pins);
                    ball.position[0] = players[currentPlayer].targetX;
                    clampSpin();
                }
                break;
            case 7:
                aimLocked = false;
                aimIndicator.showFrame(0);
                // The power gauge sweeps from 219730 to 384526. Its speed 164796 equals that span,
                // which lets the update map the position onto indicator frames 0 to 10.
                aimX = 219730;
                aimMin = 219730;
                aimMax = 384526;
                spinRate = 164796;
                break;
            case 8:
                aimLocked = false;
                // Turns the ball's screen x into an aim between -256 and 256: -256 at the left
                // edge, 0 at the middle, and 128 at three quarters of the width. Values past a
                // limit are reflected back inside.
                aimX = -256 + (GameScreen.fixedMul(GameScreen.fixedDiv(ball.centerX << 12, ((Canvas) this.game).getWidth() << 12), 512 << 12) >> 12);
                if (aimX >= -256) {
                    if (aimX > 256) {
                        aimX = 512 - aimX;
                    }
                } else {
                    aimX = -512 - aimX;
                }
                // A computer adds the ball's aim to its planned angle and folds the sum back into
                // -256..256.
                if (players[currentPlayer].frameMode == 1) {
                    players[currentPlayer].spinAngle += aimX;
                    if (players[currentPlayer].spinAngle <= 256) {
                        if (players[currentPlayer].spinAngle < -256) {
                            players[currentPlayer].spinAngle = -512 - players[currentPlayer].spinAngle;
                        }
                    } else {
                        players[currentPlayer].spinAngle = 512 - players[currentPlayer].spinAngle;
                    }
                }
                aimMin = -256;
                aimMax = 256;
                spinRate = 512;
                break;
            case 10:
                {
                    players[currentPlayer].active = false;
                    int[] offset = {0, 0, 0};
                    int[] direction = {0, 0, 0};
                    // The launch x comes from the chosen angle launchY. The direction from
                    // restPoint to (startX, 164147, 0) is normalised and scaled by launchX, the
                    // power, into the ball's velocity.
                    int startX = GameScreen.fixedMul(GameScreen.fixedMul(launchY, 65536), 21848);
                    ballVelocity = new int[]{startX, 164147, 0};
                    int[] restPoint = {0, -Pin.steerAngles[1], 0};
                    GameSprite.subtract(ballVelocity, restPoint, offset);
                    GameSprite.normalizeVector(offset, direction);
                    GameSprite.scaleVectorInto(direction, launchX, ball.velocity);
                    // A human's launch clears dialogPending; a computer's launch also applies its
                    // planned spin as the ball's tilt.
                    if (players[currentPlayer].frameMode != 1) {
                        GameScreen.dialogPending = false;
                    } else {
                        ball.tilt = launchSpin;
                    }
                    spinMeter.setAnimation(0, 1, 0, true);
                    ball.nextState = 1;
                    break;
                }
            case 11:
                moreBalls = true;
                ball = players[currentPlayer].pin;
                // The ball slot at length - 5 in physicsBodies is swapped for the current player's
                // ball.
                physicsBodies[physicsBodies.length - 5] = ball;
                // A later ball of a frame keeps the standing pins (state 4); the first ball sets a
                // new rack (state 2).
                if (playerStates[currentPlayer].rollIndex != 0) {
                    nextState = 4;
                    break;
                }
                nextState = 2;
                break;
            case 12:
                // The completion test runs only after the last seat has bowled, so every player
                // finishes frame ten before the game ends.
                if (currentPlayer + 1 >= playerCount) {
                    if (playerStates[currentPlayer].isComplete()) {
                        if (!GameScreen.instance.isClosing()) {
                            nextState = 1;
                            break;
                        }
                        gameOver = true;
                        nextState = 9;
                        break;
                    }
                    currentPlayer = 0;
                    nextState = 11;
                    break;
                }
                currentPlayer++;
                nextState = 11;
                break;
            case 13:
                startGame();
                break;
            case 14:
                {
                    if (".wav".equals(".wav") || ".wav".equals(".wav")) {
                        this.game.stopSound();
                    }
                    players[currentPlayer].active = false;
                    // Loads a random reaction animation for the outcome: strikes choose from
                    // sheets 164 to 166, spares 171 to 173, outcome 2 sheets 169 and 170, outcome
                    // 3 sheets 167 and 168, and outcome 5 always sheet 181. Outcome 4 loads none.
                    switch (pendingOutcome) {
                        case 0:
                            soundSheet = GameSprite.loadSprite(Math.abs(this.game.getRandom().nextInt() % 3) + 164);
                            soundSprite = new GameSprite(soundSheet, 0, true);
                            break;
                        case 1:
                            soundSheet = GameSprite.loadSprite(Math.abs(this.game.getRandom().nextInt() % 3) + 171);
                            soundSprite = new GameSprite(soundSheet, 0, true);
                            break;
                        case 2:
                            soundSheet = GameSprite.loadSprite(Math.abs(this.game.getRandom().nextInt() % 2) + 169);
                            soundSprite = new GameSprite(soundSheet, 0, true);
                            break;
                        case 3:
                            soundSheet = GameSprite.loadSprite(Math.abs(this.game.getRandom().nextInt() % 2) + 167);
                            soundSprite = new GameSprite(soundSheet, 0, true);
                            break;
                        case 5:
                            {
                                this.game.getRandom().nextInt();
                                soundSheet = GameSprite.loadSprite(Math.abs(0) + 181);
                                soundSprite = new GameSprite(soundSheet, 0, true);
                                break;
                            }
                        default:
                            break;
                    }
                    // Strikes and spares mark the player's result as 1, the two no-pin outcomes as
                    // 2, and track 1 or 5 plays to match. Outcome 4 passes track -1.
                    switch (pendingOutcome) {
                        case 0:
                        case 1:
                        case 5:
                            players[currentPlayer].markResult(1);
                            break;
                        case 2:
                        case 3:
                            players[currentPlayer].markResult(2);
                            break;
                        default:
                            break;
                    }
                    int track = -1;
                    switch (pendingOutcome) {
                        case 0:
                        case 1:
                        case 5:
                            track = 1;
                            break;
                        case 2:
                        case 3:
                            track = 5;
                            break;
                        default:
                            break;
                    }
                    this.game.playTrack(track, 2);
                    rollInProgress = true;
                    break;
                }
            case 15:
                // The replay rebuilds the moment of impact: pins return to the states stored when
                // the ball arrived, and the ball is restored, before the world is reloaded.
                elapsedTime = 0L;
                frameRemainder = 0;
                pinSet.restoreAtImpact();
                pinSet.resetPins();
                ball.restore();
                physicsWorld.setBodies(physicsBodies);
                this.game.playTrack(-1, 0);
                break;
            default:
                break;
        }
        // Every state entry restarts the state clock and the step remainder.
        elapsedTime = 0L;
        frameRemainder = 0;
    }

    public final void update(int delta) {
        if (state != 9) {
            // While a message shows, only the message advances: fire shows the next queued
            // message, taking the palette id and title from the last two queue entries, or closes
            // the box when the queue is empty.
            if (showingMessage) {
                messageTimer += delta;
                if (messageTimer >= 100000) {
                    messageTimer = 0;
                    int previousColor = overlayColor;
                    overlayColor = 3234163;
                    int previousBorderColor = this.overlayBorderColor;
                    this.overlayBorderColor = 5880818;
                }
                if (game.resolveFlag(14)) {
                    if (pendingMessages.size() > 0) {
                        byte[] iconPng = insertChunk(game.getBytes(26), GameScreen.readResource(GameSprite.paletteFor(((Integer) pendingMessages.elementAt(pendingMessages.size() - 2)).intValue())));
                        showMessage((char[]) pendingMessages.elementAt(pendingMessages.size() - 1), game.lookupText(153, game.getLanguage(), 0),
                                Image.createImage(iconPng, 0, iconPng.length));
                        pendingMessages.removeElementAt(pendingMessages.size() - 1);
                        pendingMessages.removeElementAt(pendingMessages.size() - 1);
                        return;
                    }
                    showingMessage = false;
                }
                return;
            }
            // a computer player's roll is skipped by simulating it to the end
            skipRoll: {
                // Fire during a computer's turn plays the rest of the roll at once. The target x
                // is first reflected into -17377..17377, and an unlaunched ball is launched and
                // forced into state 2.
                if (state != 14 && players[currentPlayer].frameMode == 1 && game.resolveFlag(14)) {
                    fireHeld = true;
                    if (state != 5 && nextState != 5 && players[currentPlayer].frameMode != 0) {
                        if (!players[currentPlayer].aimLocked) {
                            players[currentPlayer].planShot(pinSet.getStandingPins(), pinSet.pins);
                            if (players[currentPlayer].targetX <= 17377) {
                                if (players[currentPlayer].targetX < -17377) {
                                    players[currentPlayer].targetX = -34754 - players[currentPlayer].targetX;
                                }
                            } else {
                                players[currentPlayer].targetX = 34754 - players[currentPlayer].targetX;
                            }
                        }
                        clampSpin();
                        if (ball.state == 0 || ball.state == 1) {
                            runState(10);
                            ball.nextState = -1;
                            ball.nextState = 2;
                            ball.applyNextState();
                        }
                        // Flight is run in 50 ms steps until the ball reaches state 3 or 4 or ends
                        // its turn.
                        int flightStep = GameScreen.fixedMul(50 << 12, 4);
                        while (ball.state != 3 && ball.state != 4 && !ball.turnEnded) {
                            ball.update(flightStep);
                        }
                        nextState = -1;
                        // If the turn ended with every pin in state 0 or 4, nothing is moving, and
                        // the roll goes straight to state 5.
                        if (ball.turnEnded) {
                            int settled = 1;
                            for (int i = 0; i < pinSet.pins.length; i++) {
                                if (pinSet.pins[i].state != 0 && pinSet.pins[i].state != 4) {
                                    settled = 0;
                                    break;
                                }
                            }
                            if (settled != 0) {
                                ball.nextState = 4;
                                nextState = 5;
                                break skipRoll;
                            }
                        }
                        // Then 5 ms steps run with the same settle rules as state 10, until the
                        // pins settle and nextState becomes 5.
                        int simStep = GameScreen.fixedMul(5 << 12, 4);
                        int simulating = 1;
                        int simTime = 0;
                        while (simulating != 0) {
                            ball.update(simStep);
                            simTime += 5;
                            if ((ball.state == 3 && GameSprite.speedOf(ball.velocity) > 40960 || ball.state == 4 && simTime < 1500) && !ball.turnEnded) {
                                for (int i = 0; i < pinSet.pins.length; i++) {
                                    pinSet.pins[i].simulate(5);
                                }
                                physicsWorld.stepWorld(simStep);
                                if (ball.state == 3 && ball.position[1] < 604062) {
                                    ball.nextState = 4;
                                    ball.applyNextState();
                                }
                                continue;
                            }
                            simulating = 0;
                            for (int i = 0; i < pinSet.pins.length; i++) {
                                pinSet.pins[i].simulate(5);
                                if (pinSet.pins[i].state != 5 && pinSet.pins[i].state != 2) {
                                    if (ball.turnEnded && simTime <= 1500 && pinSet.pins[i].state == 1) {
                                        simulating = 1;
                                    }
                                } else {
                                    simulating = 1;
                                    simTime = Math.min(simTime, 500);
                                }
                            }
                            if (simulating == 0) {
                                for (int i = 0; i < pinSet.pins.length; i++) {
                                    pinSet.pins[i].selectPhase(false);
                                }
                                nextState = 5;
                                continue;
                            }
                            physicsWorld.stepWorld(simStep);
                        }
                    }
                }
            }
            long now = 0L;
            int elapsed;
            // Ball flight in state 10 uses a fixed 50 ms. Any other tick uses wall-clock time, and
            // a gap over 1500 ms counts as 0, so a long pause does not jump the physics.
            if (state == 10 && ball.state == 2) {
                elapsed = 50;
            } else {
                if (frameStartTime == 0L) {
                    frameStartTime = System.currentTimeMillis();
                }
                now = System.currentTimeMillis();
                elapsed = (int) (now - frameStartTime);
                if (elapsed > 1500) {
                    elapsed = 0;
                }
            }
            players[currentPlayer].advanceAnimation(elapsed, rollInProgress);
            int steps = 1;
            // while the ball rolls, time is split into 5 ms physics steps
            if (ball.state == 3 || (state == 10 || state == 15) && ball.state == 4) {
                // While the ball rolls, half of the elapsed time is run as 5 ms steps. Example: 33
                // ms gives 16 / 5 = 3 steps, and 33 % 5 = 3 goes into frameRemainder toward an
                // extra step later.
                steps = (elapsed >> 1) / 5;
                frameRemainder += elapsed % 5;
                if (frameRemainder >= 5) {
                    steps++;
                    frameRemainder -= 5;
                }
                elapsed = 5;
            }
            int fixedStep = GameScreen.fixedMul(elapsed << 12, 4);
            while (true) {
                int remaining = steps;
                steps = remaining - 1;
                if (remaining <= 0) {
                    break;
                }
                elapsedTime += (long) elapsed;
                // The state stays the same for every step of a tick, since applyNextState only
                // runs after the loop; steps = 0 ends the loop early.
                switch (state) {
                    case 0:
                        playerStates[currentPlayer].frameScore = 0;
                        continue;
                    case 6:
                        ball.update(fixedStep);
                        // While the ball moves sideways in the aiming phase, the lane image is
                        // rebuilt every step, because its edge depends on the ball's projection.
                        if (ball.velocity[0] != 0) {
                            buildFrameImage();
                        }
                        if (players[currentPlayer].frameMode == 0 && game.resolveFlag(17)) {
                            rollInProgress = false;
                            players[currentPlayer].active = false;
                            ball.velocity[0] = -14389;
                        } else if (players[currentPlayer].frameMode == 0 && game.resolveFlag(18)) {
                            rollInProgress = false;
                            players[currentPlayer].active = false;
                            ball.velocity[0] = 14389;
                        }
                        if (players[currentPlayer].frameMode == 0 && (game.isItemEnabled(17) || game.isItemEnabled(18))) {
                            ball.velocity[0] = 0;
                        }
                        // A human's fire stops the ball, moves on to the direction state, and
                        // records its x in shotParams when shotCopy is set.
                        if (players[currentPlayer].frameMode == 0 && game.resolveFlag(14)) {
                            rollInProgress = false;
                            players[currentPlayer].active = false;
                            ball.velocity[0] = 0;
                            nextState = 8;
                            if (GameSprite.shotCopy) {
                                GameSprite.shotParams[2] = ball.position[0];
                            }
                            continue;
                        }
                        // The computer's ball is snapped onto targetX once it reaches it or is
                        // heading away from it. Then the throw starts, if isReadyToThrow allows it.
                        if (players[currentPlayer].frameMode == 1 && !game.resolveFlag(14) && (ball.position[0] != players[currentPlayer].targetX && (ball.position[0] < players[currentPlayer].targetX
                                && ball.velocity[0] == -14389 || ball.position[0] > players[currentPlayer].targetX && ball.velocity[0] == 14389)
                                || ball.position[0] == players[currentPlayer].targetX)) {
                            ball.position[0] = players[currentPlayer].targetX;
                            ball.velocity[0] = 0;
                            if (players[currentPlayer].frameMode == 1 && players[currentPlayer].isReadyToThrow()) {
                                nextState = 10;
                            }
                        }
                        continue;
                    case 7:
                        if (!GameScreen.fixedShots) {
                            if (players[currentPlayer].frameMode == 0 && game.resolveFlag(14)) {
                                // A human's fire takes the current gauge value as the launch
                                // power, with no spin.
                                launchX = aimX;
                                launchSpin = 0;
                                nextState = 10;
                                if (GameSprite.shotCopy) {
                                    GameSprite.shotParams[4] = launchX;
                                }
                                continue;
                            }
                            // A computer launches once the sweeping gauge reaches its planned
                            // power.
                            if (players[currentPlayer].frameMode == 1 && players[currentPlayer].startPower <= aimX && !game.resolveFlag(14)) {
                                launchX = players[currentPlayer].startPower;
                                launchSpin = players[currentPlayer].startSpin;
                                nextState = 10;
                                continue;
                            }
                            if (!aimLocked) {
                                // The gauge bounces between aimMin and aimMax. The indicator frame
                                // is 10 times the fraction of the span covered; for example,
                                // 302128 is halfway and shows frame 5.
                                aimX = GameScreen.fixedMul(spinRate, fixedStep) + aimX;
                                if (aimX > aimMin) {
                                    if (aimMax <= aimX) {
                                        aimX = aimMax;
                                        spinRate = -spinRate;
                                    }
                                } else {
                                    aimX = aimMin;
                                    spinRate = -spinRate;
                                }
                                int indicatorFrame = GameScreen.fixedMul(10 << 12, GameScreen.fixedDiv(aimX - aimMin, 164796)) >> 12;
                                aimIndicator.showFrame(indicatorFrame);
                                continue;
                            }
                            aimLocked = false;
                            nextState = 8;
                            continue;
                        }
                        // When fixedShots is set, the fixed power 302128 is used in place of the
                        // gauge.
                        launchX = 302128;
                        launchSpin = 0;
                        nextState = 10;
                        continue;
                    case 8:
                        if (!GameScreen.fixedShots) {
                            if (players[currentPlayer].frameMode == 0 && game.resolveFlag(14)) {
                                launchY = aimX;
                                nextState = 7;
                                if (GameSprite.shotCopy) {
                                    GameSprite.shotParams[0] = launchY;
                                }
                                continue;
                            }
                            if (!aimLocked) {
                                // With canContinue on, the aim sweeps by itself in steps of 20
                                // every 40 ms, turning at -256 and 256. Otherwise left and right
                                // flags move it by 20 within the same limits.
                                if (GameScreen.canContinue) {
                                    remainingToss += elapsed;
                                    if (remainingToss >= 40) {
                                        remainingToss = 0;
                                        if (promptToggle != 0) {
                                            if (promptToggle == 1) {
                                                aimX += 20;
                                                if (aimMax <= aimX) {
                                                    aimX = aimMax;
                                                    promptToggle = 0;
                                                }
                                            }
                                        } else {
                                            aimX -= 20;
                                            if (aimX <= aimMin) {
                                                aimX = aimMin;
                                                promptToggle = 1;
                                            }
                                        }
                                    }
                                }
                                if (!GameScreen.canContinue && players[currentPlayer].frameMode == 0 && game.resolveFlag(17)) {
                                    aimX -= 20;
                                    if (aimX <= aimMin) {
                                        aimX = aimMin;
                                    }
                                    continue;
                                }
                                if (!GameScreen.canContinue && players[currentPlayer].frameMode == 0 && game.resolveFlag(18)) {
                                    aimX += 20;
                                    if (aimMax <= aimX) {
                                        aimX = aimMax;
                                    }
                                    continue;
                                }
                                // A computer moves the aim toward its planned angle by 20 per
                                // step, never overshooting, and goes to the power state once the
                                // two match.
                                if (players[currentPlayer].frameMode == 1 && !game.resolveFlag(14)) {
                                    if (players[currentPlayer].spinAngle <= aimX) {
                                        if (players[currentPlayer].spinAngle < aimX) {
                                            aimX -= 20;
                                            if (aimX < players[currentPlayer].spinAngle) {
                                                aimX = players[currentPlayer].spinAngle;
                                            }
                                        }
                                    } else {
                                        aimX += 20;
                                        if (aimX > players[currentPlayer].spinAngle) {
                                            aimX = players[currentPlayer].spinAngle;
                                        }
                                    }
                                    if (aimX == players[currentPlayer].spinAngle) {
                                        launchY = aimX;
                                        nextState = 7;
                                    }
                                }
                                continue;
                            }
                            aimLocked = false;
                            nextState = 6;
                            continue;
                        }
                        // When fixedShots is set, the aim is locked at 0 (straight).
                        launchY = 0;
                        nextState = 7;
                        continue;
                    case 10:
                        {
                            ball.update(fixedStep);
                            // When the ball reaches state 3 in the lane view, the screen switches
                            // to the pin view. It restarts the clock and stores which pins stand
                            // at impact, for the replay to restore.
                            if (ball.state == 3 && optionIndex == 0) {
                                for (int i = 0; i < pinSet.pins.length; i++) {
                                    pinSet.pins[i].simulate(elapsed);
                                }
                                frameImage = null;
                                frameImage = game.getImage(13);
                                optionIndex = 1;
                                elapsedTime = 0L;
                                frameRemainder = 0;
                                GameSprite rack = pinSet;
                                for (int i = 0; i < rack.pins.length; i++) {
                                    boolean[] standing = rack.standingAtImpact;
                                    boolean isStanding;
                                    if (rack.pins[i].state != 0 && rack.pins[i].state != 5) {
                                        isStanding = false;
                                    } else {
                                        isStanding = true;
                                    }
                                    standing[i] = isStanding;
                                }
                                if (GameSprite.shotCopy) {
                                    GameSprite.shotParams[6] = ball.tilt;
                                }
                                continue;
                            }
                            if (ball.state == 2 && optionIndex == 0) {
                                // A human steers the rolling ball: each left or right press
                                // changes tilt by 16384, up to 98304 either way (six steps). The
                                // meter shows animation 1 or 2 with frame |tilt| / 16384 - 1, for
                                // example 49152 shows frame 2; a tilt inside ±16384 shows
                                // animation 0.
                                if (players[currentPlayer].frameMode == 0) {
                                    if (game.resolveFlag(17) && !ball.turnEnded) {
                                        spinRequested = true;
                                        ball.tilt -= 16384;
                                        if (ball.tilt < -98304) {
                                            ball.tilt = -98304;
                                        }
                                    } else if (game.resolveFlag(18) && !ball.turnEnded) {
                                        spinRequested = true;
                                        ball.tilt += 16384;
                                        if (ball.tilt > 98304) {
                                            ball.tilt = 98304;
                                        }
                                    }
                                    if (ball.tilt < 16384) {
                                        if (ball.tilt <= -16384) {
                                            spinMeter.setAnimation(2, 1, (GameScreen.fixedDiv(-ball.tilt, 16384) >> 12) - 1, true);
                                            continue;
                                        }
                                        spinMeter.setAnimation(0, 1, 0, true);
                                        continue;
                                    }
                                    spinMeter.setAnimation(1, 1, (GameScreen.fixedDiv(ball.tilt, 16384) >> 12) - 1, true);
                                }
                                continue;
                            }
                            // The world keeps stepping while the ball is fast and not in state 4,
                            // or while the state is under 1500 ms old and the turn has not ended.
                            // Once a ball in state 3 passes below 604062 on its second axis, it
                            // moves to state 4.
                            if (ball.state != 4 && GameSprite.speedOf(ball.velocity) > 40960 || 1500 >= elapsedTime && !ball.turnEnded) {
                                if (ball.state != 3 && ball.state != 4) {
                                    continue;
                                }
                                for (int i = 0; i < pinSet.pins.length; i++) {
                                    pinSet.pins[i].simulate(elapsed);
                                }
                                physicsWorld.stepWorld(fixedStep);
                                if (ball.state == 3 && ball.position[1] < 604062) {
                                    ball.nextState = 4;
                                    ball.applyNextState();
                                }
                                continue;
                            }
                            // When that window closes, a pin in state 5 or 2 holds it open by
                            // pulling the clock back to at most 500 ms. After the turn has ended,
                            // a pin in state 1 holds it only within 1500 ms. Only when no pin
                            // holds it does the roll end in state 5.
                            int settled = 1;
                            for (int i = 0; i < pinSet.pins.length; i++) {
                                pinSet.pins[i].simulate(elapsed);
                                if (pinSet.pins[i].state != 5 && pinSet.pins[i].state != 2) {
                                    if (ball.turnEnded && elapsedTime <= 1500 && pinSet.pins[i].state == 1) {
                                        settled = 0;
                                    }
                                } else {
                                    settled = 0;
                                    elapsedTime = Math.min(elapsedTime, 500);
                                }
                            }
                            if (settled != 0) {
                                for (int i = 0; i < pinSet.pins.length; i++) {
                                    pinSet.pins[i].selectPhase(false);
                                }
                                nextState = 5;
                                steps = 0;
                                continue;
                            }
                            physicsWorld.stepWorld(fixedStep);
                            continue;
                        }
                    case 14:
                        {
                            // The result closes on fire, at once for outcome 4, or after 3000 ms
                            // for a computer.
                            if (pendingOutcome != -1 && (game.resolveFlag(14) || pendingOutcome == 4 || players[currentPlayer].frameMode == 1 && elapsedTime > 3000)) {
                                if (pendingOutcome != 4) {
                                    // After a strike, or a spare on the second ball, the next roll
                                    // faces a new rack and so counts from 0 pins down.
                                    if (pinsKnockedThisRoll == 10 || playerStates[currentPlayer].rollIndex - 1 == 1 && playerStates[currentPlayer].scoreAt(playerStates[currentPlayer].frame, 0) + pinsKnockedThisRoll == 10) {
                                        pinsKnockedThisRoll = 0;
                                    }
                                    if (pendingMessages.size() > 0) {
                                        byte[] iconPng = insertChunk(game.getBytes(26),
                                                GameScreen.readResource(GameSprite.paletteFor(((Integer) pendingMessages.elementAt(pendingMessages.size() - 2)).intValue())));
                                        showMessage((char[]) pendingMessages.elementAt(pendingMessages.size() - 1), game.lookupText(153, game.getLanguage(), 0),
                                                Image.createImage(iconPng, 0, iconPng.length));
                                        pendingMessages.removeElementAt(pendingMessages.size() - 1);
                                        pendingMessages.removeElementAt(pendingMessages.size() - 1);
                                    }
                                }
                                // With a ball left, state 4 sets up the next roll; otherwise
                                // rollInProgress drops, and the block below ends the frame once
                                // the player's animation is no longer busy.
                                if (!moreBalls) {
                                    rollInProgress = false;
                                } else {
                                    nextState = 4;
                                    ball.updateHints();
                                }
                                players[currentPlayer].setReaction(null);
                                soundSheet = null;
                                this.soundSprite = null;
                                pendingOutcome = -1;
                                steps = 0;
                            }
                            GameSprite animation = this.soundSprite;
                            if (animation != null) {
                                animation.update(elapsed);
                            }
                            if (!rollInProgress && !players[currentPlayer].isBusy()) {
                                ball.updateHints();
                                players[currentPlayer].markResult(0);
                                nextState = 3;
                                steps = 0;
                            }
                            continue;
                        }
                    case 15:
                        ball.update(fixedStep);
                        for (int i = 0; i < pinSet.pins.length; i++) {
                            pinSet.pins[i].simulate(elapsed);
                        }
                        // The replay repeats, unless fire is pressed, until retryCount reaches 5.
                        // Each settled pass calls selectPhase(true) and re-enters state 15, which
                        // restores the impact moment again.
                        if (!game.resolveFlag(14) && retryCount < 5) {
                            if (ball.state != 4 && GameSprite.speedOf(ball.velocity) > 40960 || 1500 >= elapsedTime && !ball.turnEnded) {
                                if (ball.state != 3 && ball.state != 4) {
                                    continue;
                                }
                                physicsWorld.stepWorld(fixedStep);
                                ball.replaying = true;
                                continue;
                            }
                            int settled = 1;
                            for (int i = 0; i < pinSet.pins.length; i++) {
                                if (pinSet.pins[i].state != 5 && pinSet.pins[i].state != 2) {
                                    if (ball.turnEnded && elapsedTime <= 1500 && pinSet.pins[i].state == 1) {
                                        settled = 0;
                                    }
                                } else {
                                    elapsedTime = Math.min(elapsedTime, 500);
                                    settled = 0;
                                }
                            }
                            if (settled != 0) {
                                for (int i = 0; i < pinSet.pins.length; i++) {
                                    pinSet.pins[i].selectPhase(true);
                                }
                                retryCount++;
                                nextState = 15;
                                steps = 0;
                                continue;
                            }
                            physicsWorld.stepWorld(fixedStep);
                            continue;
                        }
                        // When the replay ends, the settled pins are restored, the lane view
                        // returns, and the result is shown through state 14.
                        ball.replaying = false;
                        pinSet.restoreSettled();
                        frameImage = null;
                        buildFrameImage();
                        optionIndex = 0;
                        ball.nextState = 4;
                        ball.applyNextState();
                        nextState = 14;
                        retryCount = 0;
                        steps = 0;
                        continue;
                    default:
                        continue;
                }
            }
            // now is 0 when the fixed 50 ms step was used, so the next timed tick restarts its
            // measurement.
            frameStartTime = now;
        } else if (game.resolveFlag(14)) {
            game.replaceStack(3);
            return;
        }
        applyNextState();
    }
}
