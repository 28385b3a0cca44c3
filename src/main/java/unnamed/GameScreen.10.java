package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas for the whole game; paint() picks a scene from the top of the scene stack and, inside it,
 * a view or screen type. All layout assumes a fixed 240x320 portrait surface.
 */
public final class GameScreen extends GameCanvas implements Tickable, Runnable {
    public volatile int frameCount;
    private Object lock;
    private static int frameCount2;
    private static int avatarIndex;
    public static int cycleIndex;
    public static Vector eventQueue;
    public static GameScreen instance;
    public static boolean soundEnabled;
    public static boolean exiting;
    public static boolean paused;
    public static boolean aimBlocked;
    public static boolean dialogPending;
    public static boolean fullscreen;
    public static boolean debugMode;
    public static boolean exiting2;
    public static Object cacheA2;
    public static Object cacheB2;
    public static boolean debugMode2 = false;
    private long startTime;
    private int[] counters;
    private char[][] debugLines;
    private int contentHeight;
    private int cursorIndex;
    private int count;
    private Image logoImage;
    private Image titleImage;
    private Image backdropImage;
    private Object backCommand;
    private Object cmdCancel;
    private Object appName;
    private Object arrowModel;
    private char[] labelA;
    private char[] cancelLabel;
    private Image cursorImage;
    private String playerName;
    private int trophyTier;
    private char[][] labelTexts;
    private GameSprite backSprite;
    private GameSprite extraSmallFont;
    private GameSprite headingFont;
    private GameSprite hintSprite;
    private GameSprite bossSprite;
    public Object dataObject;
    public Object configObject;
    public Image image;
    public Image backBuffer;
    public Image bottomImage;
    public char[] subtitleText;
    public char[] titleText;
    public char[] footerChars;
    public GameSprite ballSprite;
    public GameSprite footerSprite;
    public GameSprite[] ballList;
    public char[][] text;
    public boolean aimed;
    public GameSprite screen;
    public int currentView;
    public BowlingScreen animator;
    public char[] bannerText;
    public short[] animValues;
    public int activeSlot;
    public GameSprite bufferNode;
    Object extraData;
    char[][] helpLines;
    boolean isLandscape;
    char[] cacheA;
    char[] cacheB;
    char[] cacheC;
    char[][] cacheD;
    Image cacheImage;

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
            // When debugMode2 is set, nothing from the scene stack is drawn; the "Press 5" message
            // below is shown instead.
            if (!debugMode2) {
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
                                            text = loadTexts(1);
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
                                            text = loadTexts(1);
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
                                            text = loadTexts(1);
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
                                        switch (current.getType()) {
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
                                                        GameSprite sheet = game.scoreSheets[cycleIndex];
                                                        int playerIndex = game.players[cycleIndex].characterIndex;
                                                        if (view == 56 || view == 57) {
                                                            if (view == 56) {
                                                                playerIndex = 0;
                                                            } else {
                                                                playerIndex = 1;
                                                            }
                                                            if (view == 56) {
                                                                sheet = game.scoreSheets[0];
                                                            } else {
                                                                sheet = game.scoreSheets[1];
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
                                                        // rolls stores two characters per frame starting at
                                                        // index 1, with an extra character for frame 10.
                                                        // Frames 1 to 9 read indices 2f+1 and 2f+2; frame 10
                                                        // reads 19, 20 and 21, so the string needs at least
                                                        // 22 characters.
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
                                                            g.drawImage(getIconImage(130), 7, arrowY, 6);
                                                            g.drawImage(getIconImage(131), 108, arrowY, 10);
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
                                                        if (current.getType() != -8 && current.getType() != -9) {
                                                            if (lineCount > visible) {
                                                                showUp = 1;
                                                                showDown = 1;
                                                                int selectedLine = ((int[]) current.params[0])[7];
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
                                                            if (current.getSelectedIndex() == i && current.getType() == -2) {
                                                                selected = 1;
                                                            } else {
                                                                selected = 0;
                                                            }
                                                            if (current.getType() == -8 || current.getType() == -9) {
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
                                                    if (current.getType() == -9) {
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
                                            game.render(g);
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
            // This is drawn when debugMode2 is set. Every line is centred using the width of line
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
