package unnamed;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * Central screen and dispatcher: routes command events by screen type and source command, driving
 * a state stack (setState, pushStack, popStack, replaceStack) and saving progress at exits and
 * resets.
 */
public final class GameScreen extends GameCanvas implements GameCommandHandler, Runnable {
    private static int frameCount2;
    private static int avatarIndex;
    public static int cycleIndex;
    public static GameScreen instance;
    public static boolean soundEnabled;
    public static boolean exiting;
    public static boolean paused;
    public static boolean fullscreen;
    public static boolean canContinue;
    public static boolean debugMode;
    public static boolean exiting2;
    public static Object cacheA2;
    public static Object cacheB2;
    private long startTime;
    private boolean dirty2;
    private int gameMode;
    private int[] counters;
    private int cursorRow;
    private boolean dirty;
    private int cursor;
    private boolean needsRedraw;
    private char[][] debugLines;
    private char[] dialogBuffer;
    private int cursor2;
    private String itemList;
    private GameSprite menu;
    private GameCommandHandler listener;
    private int count;
    private int cursor3;
    private int timer;
    private Image titleImage;
    private Object cmdAccept;
    private Object ballModel;
    private Object cmdSelect;
    private Object backCommand;
    private Object cmdCancel;
    private Object arrowModel;
    private Object cmdSave;
    private char[] labelChars;
    private Random random;
    private boolean inputMode;
    private int[] angles;
    private int angleCount;
    private int[] healthValues;
    private int frameCounter;
    private char[][] labelTexts;
    private GameSprite[] animations;
    public Image replayImage;
    public GameSprite spriteA;
    public GameSprite spriteACopy;
    public GameSprite[] spritesA;
    public boolean finished;
    public GameSprite spriteB;
    public BowlingScreen animator;
    public char[] label;
    public char[] bannerText;
    public int activeSlot;
    int pendingKey;
    char[] cacheA;
    char[] cacheB;
    char[] cacheC;
    char[][] cacheD;
    Image cacheI;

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
                        this.setSlotValue(slot, 0);
                    }
                    this.setStarted(false);
                    this.resetScores();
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
                                this.resetFrame();
                                soundEnabled = true;
                                this.setState(this.cursor2);
                            }
                            break;
                        case 32:
                            // Only the first entry (selection 0) proceeds; any other selection
                            // leaves the screen unchanged.
                            if (caller.getSelection() == 0) {
                                this.needsRedraw = false;
                                this.setShortTitle(new String(this.getInputBuffer()));
                                this.setState(4);
                            }
                            break;
                        case 33:
                            if (source == this.cmdSelect) {
                                if (caller.getSelection() == 0) {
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
                                int rating = 10 - caller.getSelection();
                                this.clearInput();
                                this.menu.submit(rating, null, this.listener);
                                this.setCursor(39, 41);
                            } else {
                                this.setState(44);
                            }
                            break;
                        case 60:
                            if (source == this.backCommand) {
                                this.setCursor(60, 61);
                                this.selectIndex(this.pendingKey);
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
                        // If the turn is abandoned mid-throw (phase 14, 5 or 15) and has not
                        // ended, the current player is given back one ball and the frame score is
                        // zeroed before hints are refreshed.
                        if (!this.animator.turnEnded && (this.animator.gamePhase == 14 || this.animator.gamePhase == 5 || this.animator.gamePhase == 15)) {
                            this.animator.playerStates[this.animator.currentPlayer].setBallCount(this.animator.playerStates[this.animator.currentPlayer].ballCount + 1);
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
                            byte[] data = BowlingScreen.insertChunk(this.getBytes(26), readResource(GameSprite.resourceName(((Integer)BowlingScreen.replayQueue.elementAt(BowlingScreen.replayIndex << 1)).intValue())));
                            this.replayImage = Image.createImage(data, 0, data.length);
                            this.setState(53);
                        } else {
                            BowlingScreen.replayIndex = 0;
                            this.replayImage = null;
                            this.setState(56);
                        }
                    }
                    break;
                case 54:
                    this.spriteA = null;
                    this.spriteACopy = null;
                    this.spritesA = null;
                    // Sprite references are dropped and the avatar cleared before either branch
                    // runs, so this happens even when neither branch below matches.
                    instance.spriteB.release();
                    this.animator.players[0].setAvatar((GameSprite)null);
                    // A win streak of exactly 5 skips this branch, which also sets suspended and
                    // nextStep 13 on the animator.
                    if (source == this.cmdAccept && this.animator.playerSwitched && BowlingScreen.winStreak != 5) {
                        this.animator.suspended = true;
                        this.animator.nextStep = 13;
                        this.finished = true;
                        if (this.isCommunityMode() && !this.needsRedraw) {
                            // fixed-point arithmetic with 12 fraction bits
                            int slotValue = fixedDiv(this.getSlotValue(2) << 12, fixedSqrt(this.getSlotValue(1) << 12)) >> 12;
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
                            int slotValue = fixedDiv(this.getSlotValue(2) << 12, fixedSqrt(this.getSlotValue(1) << 12)) >> 12;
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
                        this.spriteA = null;
                        this.spriteACopy = null;
                        this.spritesA = null;
                        instance.spriteB.release();
                        // Unlike the other exits, this one also clears every cached buffer and
                        // image on the shared instance.
                        instance.cacheA = null;
                        instance.cacheB = null;
                        instance.cacheC = null;
                        instance.cacheD = null;
                        instance.cacheI = null;
                        this.animator.players[0].setAvatar((GameSprite)null);
                        this.resetScreen();
                        this.decrementStateIndex();
                        this.popStack();
                        this.resetState();
                        if (this.isCommunityMode() && !this.needsRedraw) {
                            int slotValue = fixedDiv(this.getSlotValue(2) << 12, fixedSqrt(this.getSlotValue(1) << 12)) >> 12;
                            this.animator.players[0].name.toCharArray();
                            this.queueKey(slotValue);
                        }

                        if (!this.needsRedraw && this.isCommunityMode()) {
                            this.replaceStack(4);
                        } else {
                            // When not going to state 4, debugMode is set before returning to
                            // state 3.
                            debugMode = true;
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
                            int slotValue = fixedDiv(this.getSlotValue(2) << 12, fixedSqrt(this.getSlotValue(1) << 12)) >> 12;
                            this.animator.players[0].name.toCharArray();
                            this.queueKey(slotValue);
                        }

                        this.setState(59);
                        // Math.abs of the remainder yields 0 or 1, so sprite 174 or 175 is chosen
                        // at random.
                        this.spriteA = GameSprite.fromId(Math.abs(this.random.nextInt() % 2) + 174);
                        this.spriteACopy = new GameSprite(this.spriteA, 0, true);
                    } else if (source == this.cmdAccept && this.animator.playerSwitched) {
                        this.resetScreen();
                        cycleIndex = 0;
                        this.animator.players[0].setMode(0);
                        // The avatar is assembled from a comma-separated list of layer images with
                        // no palette array, and is pushed onto the stack (state 17) rather than
                        // replacing it.
                        this.animator.players[0].setAvatar(GameSprite.compose("/avatarHappy.uspac", "/bodyPal_03.png,/face_1_heart.png,/eyes_03_bright.png,/lips_01_yeay.png,/hair_03_flip.png,/brows_03_high_happy.png,/avatar.png", (short[])null));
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
}
