package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Screen factory and command handler; createScreen maps a numeric screen id to a built GameSprite,
 * and ids it does not handle fall through to return the current screen unchanged.
 */
public final class GameScreen extends GameCanvas implements GameCommandHandler, Runnable {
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
    char[][] helpLines;
    private GameSprite backSprite;
    private Image image;
    private GameSprite currentDialog;
    private int inputLimit;
    private static int avatarIndex;
    private boolean inputMode;
    public static boolean soundEnabled;
    public static Vector eventQueue;
    public static GameScreen instance;
    private char[] hint;
    public static boolean canContinue;
    private long startTime;
    public static boolean paused;
    private Object cmdSelect;
    private Object backCommand;
    private Object cmdAccept;
    private Object cmdCancel;
    private Object cmdSave;
    private Object cancelCommand;
    private Object ballModel;
    private Object cueModel;
    private Object arrowModel;
    private int[] counters;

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
                this.buildScreen(5, -2, this.lookupText(183, this.text, 1), -2, 18, this.cmdSelect, this.cueModel);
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
                int ratio = this.statValue(4) * 100 / Math.max(1, this.statValue(3));
                this.addPendingText(25, 0, this.buildLabel(190, this.statValue(0)), null, -1);
                // Values are shifted into 20.12 fixed point, divided by the fixed-point square
                // root, then shifted back. For example, stat 2 = 30 and stat 1 = 9 gives 30 / 3 =
                // 10. Stats at or above 2^19 overflow when shifted.
                this.addPendingText(25, 1, this.buildLabel(191, fixedDiv(this.statValue(2) << 12, fixedSqrt(this.statValue(1) << 12)) >> 12), null, -1);
                this.addPendingText(25, 2, this.buildLabel(192, ratio), null, -1);
                this.addPendingText(25, 3, this.buildLabel(193, this.statValue(6)), null, -1);
                return this.finishScreen();
            }
            case 26:
                this.buildScreen(26, -3, this.lookupText(178, this.text, 1), -2, 27, this.backCommand, this.cmdCancel);
                // The row index is the one selected on the screen being replaced, read before
                // finishScreen swaps it out.
                this.addPendingText(26, sprite.getSelectedIndex(), this.lookupText(179, this.text, 1), null, -1);
                return this.finishScreen();
            case 27: {
                char[] body = null;
                int nextScreen = -1;
                this.buildScreen(27, -2, this.lookupText(326, this.text, 1), -2, 6, this.cmdSelect, this.ballModel);
                // The highlighted trophy row is added only when dirty2 is set and the instance is
                // not closing. With a trophyTier outside 0 to 2, body stays null and nextScreen
                // stays -1, yet the row is still added.
                if (this.dirty2 && !instance.closing) {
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
                                // soundEnabled is set. Building this screen clears soundEnabled,
                                // so that flag takes effect only once.
                                if (this.count <= 0 && this.count > -40 || soundEnabled) {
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
                                soundEnabled = false;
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
}
