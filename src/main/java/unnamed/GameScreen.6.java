package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
		extends GameCanvas
		implements GameCommandHandler, Runnable {

	public volatile int frameCount;

	volatile boolean running;

	private Object lock;

	private static int frameCount2;

	private static int avatarIndex;

	public static Vector eventQueue;

	public static GameScreen instance;

	public static boolean soundEnabled;

	public static boolean exiting;

	public static boolean paused;

	public static boolean dialogPending;

	public static boolean hintsEnabled;

	public static boolean fullscreen;

	public static boolean canContinue;

	public static boolean settingEnabled;

	public static Object cacheA2;

	public static Object cacheB2;

	public static boolean debugMode = false;

	private long startTime;

	private char[][] keypadLetters;

	private boolean dirty2;

	private int gameMode;

	private int[] counters;

	private int cursorRow;

	private int cursor;

	private boolean needsRedraw;

	private char[] dialogBuffer;

	private int cursor2;

	private int inputLimit;

	private String itemList;

	private StringBuffer messageBuffer;

	private String langPathPrefix;

	private Vector itemList2;

	private Vector commandNames;

	private char[] hint;

	private int cursorIndex;

	private GameSprite activeMenu;

	private int count;

	private int cursor3;

	private int currentKey;

	private int energy;

	private int timer;

	private int candidateIndex;

	private int frameCount3;

	private Image titleImage;

	private Image backdropImage;

	private Object cmdAccept;

	private Object cmdSelect;

	private Object backCommand;

	private Object cmdCancel;

	private Object appName;

	private Object arrowModel;

	private Object cmdSave;

	private char[] labelChars;

	private int bonusPoints;

	private byte[] modeBytes;

	private int bonusPoints2;

	private int trophyTier;

	private byte[] dataBytes;

	private boolean inputMode;

	private int[] angles;

	private int angleCount;

	private int eventCount;

	private int idleFrames;

	private int[] healthValues;

	private int frameCounter;

	private char[][] labelTexts;

	private GameSprite headingFont;

	private GameSprite currentNode;

	private int[] delayValues;

	private boolean[] achievements;

	private int courseIndex;

	private GameSprite[] animations;

	private boolean[] achievementFlags;

	private boolean closing;

	private int chapter;

	public Object configObject;

	public byte[][] soundData;

	public boolean active;

	public Image image;

	public Image bottomImage;

	public GameSprite ballSprite;

	public char[][] text;

	public GameSprite screen;

	public int currentView;

	public GameSprite spriteBank;

	public int maxInputLen;

	public char[] label;

	public char[] bannerText;

	public short[] animValues;

	public int activeSlot;

	public GameSprite bufferNode;

	int pendingKey;

	boolean isLandscape;

	char[] digitChars;

	char[] cacheA;

	char[] cacheB;

	Object dataLock;

	int[] keyStates;

	int[] baseFlags;

	public static boolean hasMultipleScreens() {
		return frameCount2 > 1 ? true : false;
	}

	/**
	 * Drops the last char by copying into a shorter array. An empty buffer is left alone and false
	 * is returned.
	 */
	public final boolean deleteLastInputChar() {
		boolean bool = this.bannerText.length != 0;
		if (bool) {
			char[] gpusArr = new char[this.bannerText.length - 1];
			System.arraycopy(this.bannerText,
					0,
					gpusArr,
					0,
					this.bannerText.length - 1);
			this.bannerText = gpusArr;
			this.refreshLabel();
		}
		return bool;
	}

	public final boolean deleteLastText() {
		boolean bool = this.label.length != 0;
		if (bool) {
			char[] gputArr = new char[this.label.length - 1];
			System.arraycopy(this.label,
					0,
					gputArr,
					0,
					this.label.length - 1);
			this.label = gputArr;
			this.refreshLabel();
			// Clears cursor3 and currentKey so the next key does not continue the removed char.
			this.cursor3 = 0;
			this.currentKey = -1;
		}
		return bool;
	}

	/**
	 * An operator of null or "IPC" defers to hasMultipleScreens. Any other operator returns false.
	 */
	public final boolean isIpcMode() {
		String operator = getOperatorCommunity();
		return (operator != null && !operator.equals("IPC")) ? false : hasMultipleScreens();
	}

	/**
	 * Input counts as full when dirty2 is set or label has reached maxInputLen.
	 */
	public final boolean isInputFull() {
		return !this.dirty2
				&& this.label.length < this.maxInputLen ? false
				: true;
	}

	/**
	 * animValues holds 8 shorts per slot, starting at activeSlot << 3. The state counts as done
	 * when entry 0 has reached entry 4 minus entry 1. With no active slot (-1) it is always done.
	 */
	public final boolean isStateDone() {
		boolean bool = true;
		if (this.activeSlot != -1) {
			int slotBase = this.activeSlot << 3;
			bool = this.animValues[slotBase] >= (this.animValues[slotBase + 4]
					- this.animValues[slotBase + 1]);
		}
		return bool;
	}

	/**
	 * With no active slot the state counts as empty, so animValues is never indexed with -1.
	 */
	public final boolean isStateEmpty() {
		return this.activeSlot == -1
				|| this.animValues[this.activeSlot << 3] == 0;
	}

	/**
	 * Unlike isStateEmpty, this does not check activeSlot and needs activeSlot >= 0.
	 */
	public final int getStateValue() {
		return this.animValues[this.activeSlot * 8 + 1];
	}

	public final int getStateFlag() {
		return this.animValues[this.activeSlot * 8];
	}

	/**
	 * healthValues is a stack of states with frameCounter as the top index. It holds 10 entries,
	 * so index 9 is the deepest push. Going past it, or popping at 0, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final int peekStack() {
		return this.healthValues[this.frameCounter];
	}

	/**
	 * handleCommand2 gets the state being left and the state now on top, in that order.
	 * frameCounter is decremented inside the argument list, after the first argument has been
	 * read.
	 */
	public final int popStack() {
		this.handleCommand2(this.healthValues[this.frameCounter],
				this.healthValues[--this.frameCounter]);
		return this.healthValues[this.frameCounter];
	}

	/**
	 * Swaps the top in place, so the depth stays the same. handleCommand2 still sees the
	 * transition from the old state to the new one.
	 */
	public final void replaceStack(int i) {
		int previous = this.healthValues[this.frameCounter];
		this.healthValues[this.frameCounter] = i;
		this.handleCommand2(previous,
				i);
	}

	/**
	 * Reads the old top before incrementing, so handleCommand2 gets (old top, pushed value).
	 */
	public final void pushStack(int i) {
		int previous = this.healthValues[this.frameCounter];
		this.frameCounter++;
		this.healthValues[this.frameCounter] = i;
		this.handleCommand2(previous,
				i);
	}

	protected GameScreen(boolean flag0, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flag9, boolean flag10, boolean flag11, boolean flag12, boolean flag13, boolean flag14, boolean flag15, boolean flag16, boolean flag17, boolean flag18) {
		super(false);
		// Orientation is read once here. In landscape, keyPressed and keyReleased ignore all keys.
		this.isLandscape = this.getWidth() > this.getHeight();
		this.setFullScreenMode(true);
	}

	protected final void queueKey(int i) {
		if (!isCommunityMode()) {
			return;
		}
		this.pendingKey = i;
	}

	public final void setActive(boolean active) {
		this.active = active;
		if (!active) {
			stopGame();
		}
	}

	public final void showNotify() {
		if (!debugMode) {
			resumePlayer();
		}
	}

	public final void setMessage(final int i, final String string, final int count) {
		this.count = count;
		// A null string becomes an empty hint, so hint is never null.
		final char[] is = string != null ? string.toCharArray() : "".toCharArray();
		this.hint = is;
		int s = 36;
		this.setState(s);
	}

	/**
	 * With an empty vector, eventQueue keeps its previous contents and state 45 is entered instead
	 * of 46.
	 */
	public final void setMenuItems(final int i, final Vector vector) {
		if (!vector.isEmpty()) {
			eventQueue = vector;
			int s = 46;
			this.setState(s);
		}
		else {
			int s = 45;
			this.setState(s);
		}
	}

	/**
	 * Status -40 goes straight to state 33. Any other status shows state 37, with a not-found
	 * title when the input is empty.
	 */
	public final void handleCommand(final int i, final int status) {
		if (status != -40) {
			this.setState(37);
			if (this.getInputBuffer().length == 0) {
				this.showNotFound();
			}
			this.needsRedraw = true;
		}
		else {
			this.setState(33);
		}
	}

	/**
	 * A repeated request for 3 while chapter is already 3 is ignored. Negative values are stored
	 * but start no track.
	 */
	public final void setLastKey(int cursor, int col) {
		if (cursor != 3 || this.chapter != 3) {
			this.chapter = cursor;
			if (cursor >= 0) {
				this.playTrack(cursor, col);
			}
		}
	}

	public final void setAllItemsEnabled(boolean enabled) {
		for (int index = 0; index < this.achievements.length; index++) {
			this.setItemEnabled(index,
					enabled);
		}
	}

	/**
	 * Bit value 2 of baseFlags marks an item enabled. Otherwise the item inherits the state of the
	 * item mapMenuKey maps it to. Mapped targets 2..8 never map further, so this recurses at most
	 * one level.
	 */
	public final boolean isItemEnabled(int itemIndex) {
		boolean enabled = (this.baseFlags[itemIndex] & 2) != 0;
		if (!enabled) {
			int mapped = this.mapMenuKey(itemIndex);
			if (mapped != -1) {
				enabled = isItemEnabled(mapped);
			}
		}
		return enabled;
	}

	/**
	 * langPathPrefix is a run of fixed-width entries, each avatarIndex chars long. Entry gameMode
	 * is used, or entry 0 when gameMode is -1. With one screen, a fixed path is used instead.
	 */
	public final char[][] loadLabels(int textId) {
		if (hasMultipleScreens()) {
			int mode = 0;
			if (this.gameMode != -1) {
				mode = this.gameMode;
			}
			String langPath = this.langPathPrefix.substring(mode
					* avatarIndex,
					mode
							* avatarIndex
							+ avatarIndex);
			return loadTextLines(langPath,
					textId);
		}
		return loadTextLines("/text_.utf8",
				textId);
	}

	/**
	 * The locale code is the two chars right after "/text_" inside entry i. Example: with
	 * avatarIndex 12 and i = 1, this is substring(18, 20). Text is reloaded only for tables
	 * already loaded on instance.
	 */
	public final void selectLanguage(int i) {
		this.gameMode = i;
		if (i != -1) {
			if (this.langPathPrefix != null && this.langPathPrefix.length() > 0) {
				String string = this.langPathPrefix.substring(i * avatarIndex
								+ "/text_".length(),
						i * avatarIndex + "/text_".length() + 2);
				GameSprite.loadLocale(AppHolder.app,
						string);
				if (instance != null) {
					if (instance.text != null) {
						instance.text = this.loadLabels(1);
					}
					if (instance.labelTexts != null) {
						this.labelTexts = this.loadLabels(0);
						return;
					}
				}
			}
			else {
				GameSprite.loadDefaultLocale(AppHolder.app);
			}
		}
	}

	public final void initRecordBytes() {
		this.modeBytes = new byte[12];
		this.modeBytes[1] = 0;
		this.modeBytes[2] = 2;
		this.modeBytes[3] = 0;
		this.modeBytes[4] = 1;
		this.modeBytes[5] = 0;
		this.modeBytes[6] = 0;
		this.modeBytes[7] = 0;
		this.modeBytes[8] = 0;
		this.modeBytes[9] = 1;
		this.modeBytes[10] = 0;
		this.modeBytes[11] = 1;
	}

	/**
	 * Clamped at 0, so this cannot reach the -1 that means no active slot.
	 */
	public final void decrementStateIndex() {
		this.activeSlot = Math.max(this.activeSlot - 1,
				0);
	}

	public final void resetScreen() {
		this.itemList2 = null;
		int tcv = -1;
		this.currentView = 0;
		this.screen.setSelection(tcv);
		this.screen.slots[6] = null;
		this.screen.setPrimaryItem(null,
				-3);
		this.screen.setSecondaryItem(null,
				-3);
		this.screen.setMarkedIndex(-1);
		this.screen.setFocusedIndex(-1);
		this.screen.refresh();
	}

	public final void resetState() {
		BowlingScreen.winStreak = 0;
		BowlingScreen.playerCount = 2;
		BowlingScreen.twoPlayer = true;
		this.courseIndex = 0;
		this.animations = null;
		this.bonusPoints2 = -1;
	}

	/**
	 * The stack starts at depth 0 with bonusPoints2 at -1, and this object becomes the shared
	 * instance.
	 */
	public GameScreen() {
		this(false);
		healthValues = new int[10];
		frameCounter = 0;
		bonusPoints2 = -1;
		int[] array = { 0, 0, 0 };
		this.chapter = -1;
		this.spriteBank = new GameSprite(false,
				false,
				false);
		this.achievementFlags = new boolean[10];
		instance = this;
	}

	private char[] buildLabel(int key, int count) {
		StringBuffer sb = new StringBuffer();
		sb.append(this.lookupText(key, this.text, 1));
		sb.append(" ");
		sb.append(this.lookupText(197, this.text, 1));
		sb.append(" ");
		sb.append(count);
		return sb.toString().toCharArray();
	}

	/**
	 * In debugMode, releasing '5' (53) clears the mode and resumes playback through showNotify.
	 */
	public final void keyReleased(int key) {
		if (!this.isLandscape) {
			if (!debugMode) {
				this.recordKey(key,
						2);
			}
			else if (key == 53) {
				debugMode = false;
				this.showNotify();
			}
		}
	}

	/**
	 * Key presses are ignored in landscape and while debugMode is set.
	 */
	public final void keyPressed(int keyCode) {
		if (!this.isLandscape) {
			if (!debugMode) {
				// '#' starts a fresh typed code. While a code is open, digits are added only while
				// it is shorter than timer. '*' and '#' are always added. Any other key discards
				// the code.
				if (keyCode == 35) {
					this.messageBuffer = new StringBuffer();
				}
				if (this.messageBuffer != null) {
					if ((!(this.messageBuffer.length() < this.timer)
							|| keyCode < 48
							|| keyCode > 57)
							&& keyCode != 42
							&& keyCode != 35) {
						this.messageBuffer = null;
					}
					else {
						this.messageBuffer.append((char) keyCode);
						// A code matching an entry of commandNames selects that entry's index as
						// candidateIndex and closes the code.
						int index = this.commandNames.indexOf(this.messageBuffer.toString());
						if (index != -1) {
							this.messageBuffer = null;
							this.candidateIndex = index;
						}
					}
				}
				System.currentTimeMillis();
				this.recordKey(keyCode,
						1);
			}
		}
	}

	/**
	 * Only directional codes (-1..-4) and the digits 2, 4, 6 and 8 auto-repeat. Each repeat is
	 * handled as a fresh press.
	 */
	public final void keyRepeated(int keyCode) {
		if (keyCode == -3 || keyCode == -4 || keyCode == -1 || keyCode == -2 || keyCode == 52 || keyCode == 54 || keyCode == 56 || keyCode == 50) {
			this.keyPressed(keyCode);
		}
	}

	public final void openPauseMenu() {
		int top = peekStack();
		if (top == 8) {
			pushStack(7);
		}
		else if (top == 2 || top == 5 && (currentView == 4 || currentView == 3 || currentView == 1)) {
			bonusPoints = currentView;
			pushStack(16);
		}
	}

	/**
	 * Items 14..18 are aliased to 5, 2, 8, 4 and 6. This applies when the top state is neither 5
	 * nor 10, or when it is 5 and the view is not 22, 34 or 35. Otherwise the result is -1.
	 */
	public final int mapMenuKey(int i) {
		int top = peekStack();
		if (top == 5 && currentView != 22 && currentView != 35 && currentView != 34 || top != 5 && top != 10) {
			switch (i) {
			case 14:
				return 5;
			case 15:
				return 2;
			case 16:
				return 8;
			case 17:
				return 4;
			case 18:
				return 6;
			default:
				break;
			}
		}
		return -1;
	}

	/**
	 * trophyTier selects a table mapping subIndex to bonusPoints2. An index outside the tier's
	 * cases leaves bonusPoints2 unchanged.
	 */
	public final void setSubState(int subIndex) {
		switch (this.trophyTier) {
		case 0:
			switch (subIndex) {
			case 0:
				this.bonusPoints2 = 0;
				break;
			case 1:
				this.bonusPoints2 = 2;
				break;
			case 2:
				this.bonusPoints2 = 4;
				break;
			}
			break;
		case 1:
			switch (subIndex) {
			case 0:
				this.bonusPoints2 = 6;
				break;
			case 1:
				this.bonusPoints2 = 1;
				break;
			case 2:
				this.bonusPoints2 = 3;
				break;
			case 3:
				this.bonusPoints2 = 5;
				break;
			}
			break;
		case 2:
			switch (subIndex) {
			case 0:
				this.bonusPoints2 = 12;
				break;
			case 1:
				this.bonusPoints2 = 7;
				break;
			case 2:
				this.bonusPoints2 = 11;
				break;
			case 3:
				this.bonusPoints2 = 9;
				break;
			case 4:
				this.bonusPoints2 = 10;
				break;
			}
			break;
		}
	}

	// Appends to a ring buffer, growing it by 10 slots when full
	private void pushRing(int i) {
		if (this.eventCount == 0) {
			this.angles = new int[10];
			this.angleCount = 0;
			this.idleFrames = 0;
		}
		int length = this.angles.length;
		// When full, the ring is unrolled into a buffer 10 slots larger so the oldest entry lands
		// at index 0. Example: length 10, angleCount 3. Slots 3..9 are copied to 0..6, then slots
		// 0..2 go to 7..9. The new length is 20, and the next write goes to slot (0 + 10) % 20 =
		// 10.
		if (this.eventCount == length) {
			int[] is = new int[length + 10];
			int tailLength = length - this.angleCount;
			System.arraycopy(this.angles,
					this.angleCount,
					is,
					0,
					tailLength);
			System.arraycopy(this.angles,
					0,
					is,
					tailLength,
					this.angleCount);
			this.angles = is;
			this.angleCount = 0;
			length += 10;
		}
		// This uses the grown length, so a write never wraps into live entries.
		int slot = (this.angleCount + this.eventCount) % length;
		this.angles[slot] = i;
		this.eventCount++;
		this.idleFrames++;
	}

	/**
	 * winStreak survives only when inputMode is set. The stack top is replaced with 11 when hints
	 * are enabled, otherwise 9.
	 */
	private void returnToMain(int i) {
		if (!this.inputMode) {
			BowlingScreen.winStreak = 0;
		}
		BowlingScreen.playerCount = 2;
		this.courseIndex = 0;
		this.animations = null;
		this.bonusPoints2 = -1;
		this.trophyTier = 0;
		int s = !hintsEnabled ? 9 : 11;
		this.replaceStack(s);
	}

	/**
	 * Every branch ends on state 11 or 9, depending on hintsEnabled. The community branch also
	 * captures the typed input into labelChars first.
	 */
	protected final void handleAction(boolean bool) {
		if (!bool) {
			if (!instance.closing) {
				this.resetState();
				if (this.isCommunityMode() && !this.needsRedraw) {
					this.labelChars = this.getInputBuffer();
					int direct = hintsEnabled ? 11 : 9;
					this.replaceStack(direct);
				}
				else {
					int next = !hintsEnabled ? 9 : 11;
					this.replaceStack(next);
				}
			}
			else {
				this.returnToMain(2);
				BowlingScreen.twoPlayer = true;
			}
		}
		else if (!instance.closing) {
			BowlingScreen.playerCount = 2;
			int next = !hintsEnabled ? 9 : 11;
			this.replaceStack(next);
			BowlingScreen.twoPlayer = true;
		}
		else {
			this.returnToMain(2);
			BowlingScreen.twoPlayer = true;
		}
	}

	/**
	 * Disabling only clears the flag and queues nothing. Each enable appends again, so enabling
	 * the same item twice queues it twice.
	 */
	public final void setItemEnabled(int i, boolean bool) {
		this.achievements[i] = bool;
		if (bool) {
			// replayQueue and pendingMessages both take pairs: the item id, then a text or null.
			// Readers depend on that pairing. snapshotQueue gets one or two texts per item.
			switch (i) {
			case 0:
				BowlingScreen.replayQueue.addElement(new Integer(0));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(91,
						instance.labelTexts,
						0));
				break;
			case 1:
				BowlingScreen.replayQueue.addElement(new Integer(1));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(92,
						instance.labelTexts,
						0));
				break;
			case 2:
				BowlingScreen.replayQueue.addElement(new Integer(2));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(93,
						instance.labelTexts,
						0));
				break;
			case 3:
				BowlingScreen.pendingMessages.addElement(new Integer(3));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(154,
						instance.labelTexts,
						0));
				break;
			case 4:
				BowlingScreen.pendingMessages.addElement(new Integer(4));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(155,
						instance.labelTexts,
						0));
				break;
			case 5:
				BowlingScreen.pendingMessages.addElement(new Integer(5));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(156,
						instance.labelTexts,
						0));
				break;
			case 6:
				BowlingScreen.replayQueue.addElement(new Integer(6));
				BowlingScreen.replayQueue.addElement(instance.lookupText(75,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(94,
						instance.labelTexts,
						0));
				break;
			case 7:
				BowlingScreen.replayQueue.addElement(new Integer(7));
				BowlingScreen.replayQueue.addElement(instance.lookupText(76,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(95,
						instance.labelTexts,
						0));
				break;
			case 8:
				BowlingScreen.replayQueue.addElement(new Integer(8));
				BowlingScreen.replayQueue.addElement(instance.lookupText(77,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(96,
						instance.labelTexts,
						0));
				break;
			case 9:
				BowlingScreen.replayQueue.addElement(new Integer(9));
				BowlingScreen.replayQueue.addElement(instance.lookupText(78,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(97,
						instance.labelTexts,
						0));
				break;
			case 10:
				BowlingScreen.pendingMessages.addElement(new Integer(10));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(157,
						instance.labelTexts,
						0));
				break;
			case 11:
				BowlingScreen.pendingMessages.addElement(new Integer(11));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(158,
						instance.labelTexts,
						0));
				break;
			case 12:
				BowlingScreen.replayQueue.addElement(new Integer(12));
				BowlingScreen.replayQueue.addElement(instance.lookupText(81,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(100,
						instance.labelTexts,
						0));
				break;
			case 13:
				BowlingScreen.pendingMessages.addElement(new Integer(13));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(161,
						instance.labelTexts,
						0));
				break;
			case 14:
				BowlingScreen.replayQueue.addElement(new Integer(14));
				BowlingScreen.replayQueue.addElement(instance.lookupText(83,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(102,
						instance.labelTexts,
						0));
				break;
			case 15:
				BowlingScreen.replayQueue.addElement(new Integer(15));
				BowlingScreen.replayQueue.addElement(instance.lookupText(84,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(103,
						instance.labelTexts,
						0));
				break;
			case 16:
				BowlingScreen.replayQueue.addElement(new Integer(16));
				BowlingScreen.replayQueue.addElement(instance.lookupText(85,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(125,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(104,
						instance.labelTexts,
						0));
				break;
			case 17:
				BowlingScreen.pendingMessages.addElement(new Integer(17));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(159,
						instance.labelTexts,
						0));
				break;
			case 18:
				BowlingScreen.pendingMessages.addElement(new Integer(18));
				BowlingScreen.pendingMessages.addElement(instance.lookupText(160,
						instance.labelTexts,
						0));
				break;
			case 19:
				BowlingScreen.replayQueue.addElement(new Integer(19));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(116,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(117,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(108,
						instance.labelTexts,
						0));
				break;
			case 20:
				BowlingScreen.replayQueue.addElement(new Integer(20));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(118,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(109,
						instance.labelTexts,
						0));
				break;
			case 21:
				BowlingScreen.replayQueue.addElement(new Integer(21));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(119,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(110,
						instance.labelTexts,
						0));
				break;
			case 22:
				BowlingScreen.replayQueue.addElement(new Integer(22));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(120,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(111,
						instance.labelTexts,
						0));
				break;
			case 23:
				BowlingScreen.replayQueue.addElement(new Integer(23));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(121,
						instance.labelTexts,
						0));
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(122,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(112,
						instance.labelTexts,
						0));
				break;
			case 24:
				BowlingScreen.replayQueue.addElement(new Integer(24));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(123,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(113,
						instance.labelTexts,
						0));
				break;
			case 25:
				BowlingScreen.replayQueue.addElement(new Integer(25));
				BowlingScreen.replayQueue.addElement(null);
				BowlingScreen.snapshotQueue.addElement(instance.lookupText(124,
						instance.labelTexts,
						0));
				BowlingScreen.eventQueue.addElement(instance.lookupText(114,
						instance.labelTexts,
						0));
				break;
			}
		}
	}

	// Maps a key code to its slot in keyStates and records the action there
	private void recordKey(int key, int action) {
		int index;
		if (key >= 48 && key <= 57) {
			index = key - 48;
		}
		else {
			switch (key) {
			case -11:
				index = 20;
				break;
			case -8:
				index = 19;
				break;
			case -7:
				index = 22;
				break;
			case -6:
				index = 21;
				break;
			case -5:
				index = 14;
				break;
			case -4:
				index = 18;
				break;
			case -3:
				index = 17;
				break;
			case -2:
				index = 16;
				break;
			case -1:
				index = 15;
				break;
			case 35:
				index = 11;
				break;
			case 42:
				index = 10;
				break;
			default:
				index = -1;
				break;
			}
		}
		// keyStates is guarded by dataLock because key callbacks arrive on a different thread from
		// the one that reads the states.
		synchronized (this.dataLock) {
			if (index != -1) {
				// A press (action 1) overwrites the slot. Any other action is OR-ed in, so a press
				// followed by a release (2) leaves 3 until the reader clears it.
				this.keyStates[index] = action == 1 ? action
						: this.keyStates[index] | action;
			}
		}
	}

	public final void setAchievementFlag(int i, boolean flag) {
		this.achievementFlags[i] = flag;
	}

	public final void setDelayValue(int i, int value) {
		this.delayValues[i] = value;
	}

	protected final void setCursor(int cursorRow, int cursor2) {
		this.cursorRow = cursorRow;
		this.cursor2 = cursor2;
		this.setState(31);
	}

	public final void openPanel(int i, int panel) {
		this.setState(40);
	}

	public final void openBlock(int i) {
		this.setState(42);
	}

	public final void openMenuScreen(int i) {
		this.setState(61);
	}

	public final void openDialog(int i) {
		this.setState(41);
	}

	public final void openOptions(int i) {
		this.setState(47);
	}

	public final void setInputMode(boolean inputMode) {
		this.inputMode = inputMode;
	}

	public final void setSubStateIndex(int subStateIndex) {
		this.bonusPoints2 = subStateIndex;
	}

	public final void setFocusIndex(int focusIndex) {
		this.courseIndex = focusIndex;
	}

	public final void setDataBytes(byte[] dataBytes) {
		this.dataBytes = dataBytes;
	}

	public final void setAnimations(GameSprite[] animations) {
		this.animations = animations;
	}

	public final void resetSelection(int row, int col, String text) {
		this.energy = -1;
	}

	public final void setClosing() {
		this.closing = true;
	}

	/**
	 * Sets debugMode while hidden, so showNotify skips resumePlayer until the flag is cleared.
	 */
	public final void hideNotify() {
		debugMode = true;
		this.stopPlayer();
	}

	public final void refreshLabel() {
		this.setState(this.currentView);
	}

	public final void applyNode(int actionId, GameSprite currentNode, String mediaId, int count) {
		this.activeMenu = currentNode;
		this.setState(this.cursorRow);
	}

	public final void confirmInput(int i, String string, String hintText) {
		// dialogBuffer refers to the same array as label. Later changes to label replace label's
		// array and do not touch dialogBuffer.
		this.dialogBuffer = this.label;
		String input = new String(this.getInputBuffer());
		this.setShortTitle(input);
		this.saveGame(-1);
		this.hint = hintText.toCharArray();
		int s = 38;
		this.setState(s);
		this.needsRedraw = false;
	}

	protected final void showNotFound() {
		int messageId = !isCommunityMode() ? 310
				: 309;
		String string = new String(this.lookupText(messageId,
				this.text,
				1));
		this.setShortTitle(string);
	}

	/**
	 * cursorIndex is set to 1 just before the switch, so only case 1 runs.
	 */
	protected final void restoreState() {
		this.cursorIndex = 1;
		switch (this.cursorIndex) {
		case 1:
			this.setMenuState(dialogPending ? this.cmdAccept
					: null);
			this.configObject = this.appName;
			break;
		}
	}

	/**
	 * Tiles titleImage across a 240-pixel-wide strip, centred so the leftover is split evenly.
	 * Example: width 100 gives 240 % 100 = 40, then 40 >> 1 = 20, so x starts at -80. Tiles are
	 * drawn at -80, 20, 120 and 220. Anchor 20 is TOP|LEFT. The return value is the height the
	 * header took: the image height, or one font line when there is no image.
	 */
	public final int paintBackground(Graphics g) {
		if (this.titleImage != null) {
			Image background = this.titleImage;
			int width = background.getWidth();
			int x = -(width - (240 % width >> 1));
			while (x < 240) {
				g.drawImage(background,
						x,
						0,
						20);
				x += width;
			}
			return background.getHeight();
		}
		return this.headingFont.getLineHeight();
	}

	/**
	 * Never returns null. An empty buffer is created on first use.
	 */
	public final char[] getInputBuffer() {
		if (this.dialogBuffer == null) {
			this.dialogBuffer = "".toCharArray();
		}
		return this.dialogBuffer;
	}

}
