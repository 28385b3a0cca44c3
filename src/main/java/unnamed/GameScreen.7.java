package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends GameCanvas implements GameCommandHandler, Runnable {

    public volatile int frameCount;
    volatile boolean running;
    private Object lock;
    public static GameScreen instance;
    public static boolean soundEnabled;
    public static boolean exiting;
    public static boolean aimBlocked;
    private long startTime;
    private int gameMode;
    private int[] counters;
    private boolean dirty;
    private Player music;
    private Thread gameThread;
    private int cursor;
    private char[][] debugLines;
    private char[] dialogBuffer;
    private GameSprite currentDialog;
    private int cursor2;
    private String itemList;
    private GameSprite menu;
    private GameCommandHandler commandHandler;
    private Vector itemList2;
    private char[] hint;
    private int count;
    private int queuedRequest;
    private int activeRequest;
    private Object attachment;
    private String playerName;
    private int frameCounter;
    private char[][] labelTexts;
    private GameSprite backSprite;
    public Object dataObject;
    public Object configObject;
    public byte[][] soundData;
    public String[] itemNames;
    public Object soundLock;
    public boolean musicEnabled;
    public int currentSound;
    public int soundPriority;
    public Image backBuffer;
    public GameSprite screen;
    public int currentView;
    public char[] label;
    public short[] animValues;
    public int activeSlot;
    public GameSprite overlay;
    Object eventLock;
    Object flagsLock;
    int[] activeFlags;
    int[] latchedFlags;

    private final void toggleVerifyState() {
        if (getOperatorCode().equals("CNG") || getOperatorCode().equals("SPR") || getOperatorCode().equals("NXT")) {
            if (currentView == 34) {
                setState(35);
                return;
            }
            if (currentView == 35) {
                setState(34);
            }
        }
    }

    public final synchronized void stopPlayer() {
        try {
            music.stop();
        } catch (Exception _ex) {
        }

        if ((running) && (frameCount != 2)) {
            frameCount = 1;
        }
    }

    public final synchronized void notifyState() {
        if (frameCount != 1) {
            if (frameCount != 3) {
                frameCount = 0;
                ((Object) this).notifyAll();
            }
        } else {
            frameCount = 3;
        }
    }

    public final synchronized void startThread() {
        if ((gameThread == null) && (running)) {
            frameCount = 0;
            gameThread = new Thread(this);
            gameThread.start();
        } else {
            notifyState();
        }
    }

    // Fixed-point (20.12) square root by Newton iteration
    public static int fixedSqrt(int a) {
        int b = (a + 4096) >> 1;
        for (int i = 0; i < 8; i++) {
            b = (b + fixedDiv(a, b)) >> 1;
        }
        return b;
    }

    // Rounds a fixed-point value to the nearest whole unit
    public static int roundToUnit(int a) {
        if (a <= 0) {
            a = -a;
            if ((a & 0x800) != 0) {
                a = (a + 4096) >> 12 << 12;
            } else {
                a = a >> 12 << 12;
            }
            return -a;
        }
        if ((a & 0x800) != 0) {
            return (a + 4096) >> 12 << 12;
        }
        return a >> 12 << 12;
    }

    // Fixed-point sine, angle in radians (25735 = 2 pi)
    public static int fixedSin(int a) {
        int angle = fixedMod(a, 25735);
        int sign = 1;
        if (angle > 6433 && angle <= 12867) {
            angle = 12867 - angle;
        } else if (angle > 12867 && angle <= 19300) {
            angle -= 12867;
            sign = -1;
        } else if (angle > 19300) {
            angle = 25734 - angle;
            sign = -1;
        }
        // This is an odd polynomial x(1 - 680/4096 x^2 + 31/4096 x^4), close to the Taylor series
        // x - x^3/6 + x^5/120.
        int square = fixedMul(angle, angle);
        return sign * fixedMul(fixedMul(fixedMul(31, square) - 680, square) + 4096, angle);
    }

    // Fixed-point cosine, angle in radians (25735 = 2 pi)
    public static int fixedCos(int a) {
        int sign = 1;
        int angle = fixedMod(a, 25735);
        if (angle > 6433 && angle <= 12867) {
            angle = 12867 - angle;
            sign = -1;
        } else if (angle > 6433 && angle <= 19300) {
            sign = -1;
            angle -= 12867;
        } else if (angle > 19300) {
            angle = 25734 - angle;
        }
        // This is the even polynomial 1 - 2034/4096 x^2 + 145/4096 x^4, close to 1 - x^2/2 +
        // x^4/24.
        int square = fixedMul(angle, angle);
        return (fixedMul(fixedMul(145, square) - 2034, square) + 4096) * sign;
    }

    // Fixed-point base-2 logarithm
    public static int fixedLog(int a) {
        // The value is normalised into [1.0, 2.0), and b counts whole powers of two. For a = 16384
        // (4.0) there are two right shifts, so the result is 8192 (2.0).
        int b = 0;
        while (a < 4096) {
            a <<= 1;
            b -= 4096;
        }
        for (; a >= 8192; a >>= 1) {
            b += 4096;
        }
        // Each fraction bit is found by repeated squaring. Whenever the square reaches 2.0 it is
        // halved and the current bit, starting at 0.5, is added.
        int c = 2048;
        int e = fixedMul(a, a);
        int d = 0;
        while (c > 1) {
            if (e >= 8192) {
                e >>= 1;
                d += c;
            }
            c >>= 1;
            e = fixedMul(e, e);
        }
        return b + d;
    }

    public final char[] getItem(int a) {
        int b = 0;
        int c = 0;
        for (int d = 0; d < itemList.length(); d++) {
            if (itemList.charAt(d) == ',' || d == itemList.length() - 1) {
                if (c == a) {
                    return itemList.substring(b, d).toCharArray();
                }
                c++;
                b = d + 1;
            }
        }
        return null;
    }

    /**
     * animValues holds eight shorts per slot. Index 0 is the current value, 1 the step, 4 the
     * limit and 5 the previous value. The value advances by the step but is clamped to limit - 1,
     * and it holds still once within one step of the limit.
     */
    public final void stepAnimation() {
        int i = activeSlot << 3;
        short a = animValues[i];
        int b = Math.min(a + animValues[i + 1], animValues[i + 4] - 1);
        animValues[i + 5] = (short) a;
        animValues[i] = (short) ((a < animValues[i + 4] - animValues[i + 1]) ? b : a);
    }

    public final char[] lookupText(int a, char[][] b, int i) {
        char[] c = null;
        if ((i << 1) < counters.length) {
            a -= counters[i << 1];
            if ((a >= 0) && (a < b.length)) {
                c = b[a];
                if (c != null && c.length == 0) {
                    c = null;
                }

            }
        }
        if (c == null) {
            c = "!MTF!".toCharArray();
        }
        return c;
    }

    public static void drawWrappedText(Graphics g, GameSprite buffer, char[] content, int x, int y, int width, boolean centered) {
        if (instance != null) {
            char[][] c = wrapText(buffer, content, width, null);
            drawLines(g, buffer, c, 3, y, width, 0, c.length, true);
        } else {
            System.out.println("null canvas can't render wrapped text");
        }
    }

    public final void drawSoftKeyLabels(Graphics g, char[] cs1, char[] cs2) {
        int a = 320 - backSprite.getLineHeight();
        g.setColor(16777215);
        if (cs1 != null) {
            backSprite.drawText(g, cs1, 0, cs1.length, 1, a, 20);
        }
        if (cs2 != null) {
            backSprite.drawText(g, cs2, 0, cs2.length, 240 - backSprite.textWidth(cs2, 0, cs2.length) - 1, a, 20);
        }
    }

    public final void addPendingText(int a, int b, char[] c, char[][] d, int i) {
        d = layoutText(c, d);
        if (itemList2 == null) {
            itemList2 = new Vector(2);
        }
        itemList2.addElement(d);
        itemList2.addElement(new int[]{b, i});
    }

    public final void consumeActiveFlags() {
        synchronized (flagsLock) {
            for (int i = 0; i < 23; i++) {
                if ((activeFlags[i] & 4) != 0 || (activeFlags[i] & 1) != 0) {
                    activeFlags[i] |= 2;
                }
            }
        }
    }

    // Bit 0x8000000 selects the active flags and marks a hit as consumed
    public final boolean isFlagActive(int flag) {
        boolean consume = (flag & 0x8000000) != 0;
        int index = flag & 0xf7ffffff;
        int[] flags;
        if (!consume) {
            flags = latchedFlags;
        } else {
            flags = activeFlags;
        }
        // With the bit set, this first checks the same index in latchedFlags. A latched hit
        // returns true at once and marks nothing.
        if (consume && isFlagActive(index)) {
            return true;
        }
        boolean active = (flags[index] & 1) != 0 && (flags[index] & 4) == 0;
        if (!active) {
            index = getLinkedFlag(index);
            if (index != -1) {
                active = isFlagActive(index | flag & 0x8000000);
            }
        }
        // index may now be the linked flag, so the consumed mark lands on the flag that was
        // actually matched.
        if (consume && active) {
            activeFlags[index] |= 2;
        }
        return active;
    }

    // Parses a decimal string such as "-1.25" into a 20.12 fixed-point value, 0 on bad input
    public static int parseFixed(String text) {
        boolean fraction = false;
        int divisor = 1;
        long whole = 0L;
        long fractional = 0L;
        boolean negative = false;
        for (int pos = 0; pos < text.length(); pos++) {
            switch (text.charAt(pos)) {
                case ',':
                case '.':
                    if (!fraction) {
                        fraction = true;
                        break;
                    }
                    return 0;
                case '-':
                    if (pos == 0) {
                        negative = true;
                        break;
                    }
                    return 0;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (!fraction) {
                        whole = whole * 10 + (text.charAt(pos) - '0');
                        break;
                    }
                    divisor *= 10;
                    fractional = fractional * 10 + (text.charAt(pos) - '0');
                    break;
                default:
                    return 0;
            }
        }
        // The fraction is scaled by 4096 before dividing, so 0.25 becomes 1024.
        int value = (int) (whole << 12 | (fractional << 12) / divisor);
        if (negative) {
            return -value;
        }
        return value;
    }

    protected static int drawLines(Graphics g, GameSprite font, char[][] lines, int x, int y, int width, int first, int maxLines, boolean centered) {
        int length = lines.length;
        for (int drawn = 0; first < length && drawn < maxLines; drawn++, first++) {
            int lineX;
            if (centered) {
                lineX = x + ((width - font.textWidth(lines[first], 0, lines[first].length)) >> 1);
            } else {
                lineX = x;
            }
            font.drawText(g, lines[first], 0, lines[first].length, lineX, y, 20);
            y += font.getLineHeight() + 3;
        }
        return y;
    }

    private void handleKey(int state) {
        if (state == 21) {
            Object command = dataObject;
            if (command != null) {
                int target = screen.indexOf(command);
                if (target != -2) {
                    if (target == -1) {
                        handleScreenAction(screen, currentView, command);
                        return;
                    }
                    setState(target);
                    return;
                }
                closeScreen();
            }
        } else if (state == 22) {
            Object command = configObject;
            if (command != null) {
                int target = screen.indexOf(command);
                if (target != -2) {
                    if (target == -1) {
                        handleScreenAction(screen, currentView, command);
                        return;
                    }
                    setState(target);
                    return;
                }
                closeScreen();
            }
        }
    }

    // Only one request runs at a time; a second one waits until the first completes
    public final void queueRequest(int request) {
        if (activeRequest != -1) {
            this.queuedRequest = request;
            menu.submit(activeRequest, "", null, commandHandler);
            return;
        }
        activeRequest = request;
        menu.submit(request, "", null, commandHandler);
    }

    /**
     * The queued request is started before any result is shown, so only the last request in a
     * chain reaches state 62.
     */
    public final void onRequestComplete(int request, int status, String message) {
        if (queuedRequest != -1) {
            activeRequest = queuedRequest;
            queuedRequest = -1;
            menu.submit(activeRequest, "", null, commandHandler);
            return;
        }
        activeRequest = -1;
        hint = null;
        if (message != null) {
            hint = message.toCharArray();
        } else {
            hint = null;
        }
        setState(62);
    }

    /**
     * Longer names become 7 characters plus "...", for 10 in all. onNameReceived below keeps 8
     * characters instead.
     */
    public final void setPlayerName(String playerName) {
        if (playerName.length() > 8) {
            playerName = new StringBuffer().append(playerName.substring(0, 7)).append("...").toString();
        }
        this.playerName = playerName;
    }

    public final void onNameReceived(int request, String name) {
        if (name.length() > 8) {
            dialogBuffer = new StringBuffer().append(name.substring(0, 8)).append("...").toString().toCharArray();
        } else {
            dialogBuffer = name.toCharArray();
        }
        selectItem(-1);
        setState(32);
    }

    /**
     * An action of -3 means no command on that side, stored as action -2. The item slots 1 to 3
     * are filled later, by takeDialog.
     */
    public final void buildDialog(int id, int style, char[] title, int leftAction, int rightAction, Object leftCommand, Object rightCommand) {
        currentDialog = new GameSprite(false, false, false, false, false, false, false, false);
        currentDialog.setStyle(style);
        char[][] titleLines;
        if (title != null) {
            titleLines = layoutText(title, null);
        } else {
            titleLines = null;
        }
        currentDialog.slots[6] = titleLines;
        if (leftAction == -3) {
            currentDialog.setLeftCommand((Object) null, -2);
        } else {
            currentDialog.setLeftCommand(leftCommand, leftAction);
        }
        if (rightAction == -3) {
            currentDialog.setRightCommand(null, -2);
        } else {
            currentDialog.setRightCommand(rightCommand, rightAction);
        }
        currentDialog.setSelection(-1);
        currentDialog.setScroll(-1);
        currentDialog.layout();
        currentDialog.slots[7] = null;
    }

    /**
     * Returns the y where content may begin. Soft-key labels are shown only when the fade level
     * equals -4096, and the left one also needs aimBlocked. The cast assumes that dataObject and
     * configObject hold char[] when set.
     */
    public final int drawPanel(Graphics graphics) {
        int headerBottom = drawHeader(graphics);
        int bodyTop = 3 + (headerBottom + 3);
        int footerHeight = backSprite.getLineHeight() + 4;
        graphics.setColor(5880818);
        graphics.fillRect(0, headerBottom, 240, 320);
        graphics.setColor(5544899);
        graphics.fillRect(0, bodyTop, 240, 320 - bodyTop - footerHeight);
        graphics.setColor(4158610);
        graphics.fillRect(3, bodyTop + 3, 234, 320 - bodyTop - footerHeight - 6);
        graphics.fillRect(0, 320 - (footerHeight - 4), 240, footerHeight);
        Object leftLabel;
        if (instance.getFadeLevel() == -4096 && aimBlocked) {
            leftLabel = dataObject;
        } else {
            leftLabel = null;
        }
        Object rightLabel;
        if (instance.getFadeLevel() == -4096) {
            rightLabel = configObject;
        } else {
            rightLabel = null;
        }
        drawSoftKeyLabels(graphics, (char[]) leftLabel, (char[]) rightLabel);
        return bodyTop;
    }

    public final void stopSound(int sound) {
        synchronized (soundLock) {
            if (sound >= 0 && sound == currentSound && music != null) {
                try {
                    music.stop();
                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * The old Player is always closed and rebuilt rather than reused, so each call decodes
     * soundData again. Failures are swallowed, which leaves currentSound unchanged.
     */
    public final void playSound(int sound, int priority) {
        synchronized (soundLock) {
            // a playing sound is only interrupted by one of equal or higher priority
            if (music != null && music.getState() == Player.STARTED && priority < soundPriority) {
                return;
            }
            if (musicEnabled && sound >= 0) {
                try {
                    if (music != null) {
                        music.deallocate();
                        music.close();
                        music = null;
                    }
                    if (music == null) {
                        // itemNames holds the content type for the sound at the same index.
                        music = Manager.createPlayer(new ByteArrayInputStream(soundData[sound]), itemNames[sound]);
                        music.realize();
                        ((VolumeControl) music.getControl("VolumeControl")).setLevel(40);
                    }
                    music.start();
                    currentSound = sound;
                    soundPriority = priority;
                } catch (Exception _ex) {
                }
            }
        }
    }

    /**
     * Materialises the pairs queued by addPendingText into dialog slots 1 to 3. Ownership of the
     * dialog then moves to screen, and currentDialog is cleared.
     */
    public final GameSprite takeDialog() {
        if (itemList2 != null) {
            GameSprite dialog = this.currentDialog;
            int entries = itemList2.size() / 2;
            char[][][] texts = new char[entries][0][0];
            dialog.slots[1] = texts;
            int[] values = new int[entries];
            dialog.slots[2] = values;
            int[] extras = new int[entries];
            for (int k = 0; k < entries; k++) {
                extras[k] = -1;
            }
            dialog.slots[3] = extras;
            for (int k = 0; k < itemList2.size(); k += 2) {
                int[] info = (int[]) itemList2.elementAt(k + 1);
                this.currentDialog.setItem(k / 2, (char[][]) itemList2.elementAt(k), info[0]);
                ((int[]) this.currentDialog.slots[3])[k / 2] = info[1];
            }
            itemList2 = null;
        }
        screen = this.currentDialog;
        this.currentDialog = null;
        return screen;
    }

    // Reads the block index table into counters and returns the lines of the requested block
    public final char[][] loadTextBlock(String name, int block) {
        char[][] lines = null;
        try {
            DataInputStream stream = openResource(name);
            try {
                counters = new int[stream.readShort() << 1];
                for (int k = 0; k < counters.length; k++) {
                    counters[k] = stream.readInt();
                }
                int filled = 0;
                int first = counters[block << 1];
                int end = counters[(block << 1) + 1];
                char[][] blockLines = new char[end - first][];
                int index = 0;
                while (true) {
                    lines = blockLines;
                    String line = stream.readUTF();
                    if (line == null) {
                        break;
                    }
                    if (index >= first && index < end) {
                        blockLines[filled] = line.toCharArray();
                        filled++;
                    }
                    index++;
                }
            } finally {
                stream.close();
            }
        } catch (Exception _ex) {
        }
        return lines;
    }

    /**
     * Reads the resource in 1 KB chunks and then joins them. A full chunk is stored as soon as it
     * fills, so the final partial chunk holds filled bytes. Returns null on any failure.
     */
    public static byte[] readResource(String name) {
        byte[] data = null;
        try {
            InputStream stream = openResource(name);
            try {
                int read = 0;
                Vector chunks = new Vector();
                byte[] chunk = new byte[1024];
                int filled = 0;
                do {
                    filled += read;
                    if (filled == 1024) {
                        chunks.addElement(chunk);
                        chunk = new byte[1024];
                        filled = 0;
                    }
                    read = stream.read(chunk, filled, 1024 - filled);
                } while (read > 0);
                int size = chunks.size();
                byte[] result = new byte[(size << 10) + filled];
                for (int k = 0; k < size; k++) {
                    System.arraycopy((byte[]) chunks.elementAt(k), 0, result, k << 10, 1024);
                }
                if (filled > 0) {
                    System.arraycopy(chunk, 0, result, size << 10, filled);
                }
                data = result;
            } finally {
                stream.close();
            }
        } catch (Exception _ex) {
        }
        return data;
    }

    // Replaces $0..$9 with the given arguments, then breaks the text into lines no wider than width.
    // '\n' forces a break, '\u00ad' marks a soft hyphen and '\u0082' a break opportunity.
    public static char[][] wrapText(GameSprite font, char[] text, int width, char[][] args) {
        if (args != null && args.length > 0) {
            int segmentStart = 0;
            boolean escaped = false;
            int length = text.length;
            StringBuffer buffer = new StringBuffer();
            for (int pos = 0; pos < length; pos++) {
                char c = text[pos];
                // "$" followed by a digit below args.length is replaced by that argument. Any
                // other "$" sequence is kept literally.
                if (c != '$') {
                    if (escaped && c >= '0' && c <= '9' && c - '0' < args.length) {
                        int copyLength = pos - 1 - segmentStart;
                        if (text.length != 0) {
                            buffer.append(text, segmentStart, copyLength);
                        }
                        char[] arg = args[c - '0'];
                        if (arg.length != 0) {
                            buffer.append(arg, 0, arg.length);
                        }
                        segmentStart = pos + 1;
                        escaped = false;
                    }
                } else {
                    escaped = true;
                }
            }
            int rest = length - segmentStart;
            if (text.length != 0) {
                buffer.append(text, segmentStart, rest);
            }
            text = new char[buffer.length()];
            if (buffer.length() != 0) {
                buffer.getChars(0, buffer.length(), text, 0);
            }
        }
        int length = text.length;
        Vector lines = new Vector(10);
        if (text.length != 0) {
            int breakLength = 0;
            StringBuffer buffer = new StringBuffer();
            int lineStart = 0;
            int lastSpace = 0;
            for (int pos = 0; pos < length; pos++) {
                char c = text[pos];
                boolean endLine = false;
                // Break markers and newlines are not copied into the line. Each space is copied,
                // but it is removed again when a word ends.
                if (c != '\n' && c != '\u0082' && c != '\u0082' && c != '\u00ad') {
                    buffer.append(c);
                }
                if (c == ' ' || pos == length - 1 || c == '\n') {
                    int wordLength = buffer.length();
                    if (c == ' ') {
                        wordLength--;
                    }
                    char[] word = new char[wordLength];
                    if (wordLength != 0) {
                        buffer.getChars(0, wordLength, word, 0);
                    }
                    // If the word does not fit and there was no earlier space, the line is broken
                    // inside the word. It first looks for a soft hyphen or break marker, and
                    // otherwise cuts by width. If there was an earlier space, it rewinds to that
                    // space.
                    if (font.textWidth(word, 0, wordLength) > width) {
                        if (lastSpace == 0) {
                            boolean broken = false;
                            int tail = 0;
                            for (int back = 0; back < pos - lineStart - lastSpace; back++) {
                                if (text[pos - back] != '\u0082' && text[pos - back] != '\u0082' && text[pos - back] != '\u00ad') {
                                    tail++;
                                } else if (text[pos - back] == '\u00ad') {
                                    char[] hyphen = {'-'};
                                    if (width - font.textWidth(hyphen, 0, hyphen.length) >= font.textWidth(word, 0, buffer.length() - tail)) {
                                        buffer.delete(buffer.length() - tail, buffer.length());
                                        buffer.append('-');
                                        pos -= back;
                                        broken = true;
                                        break;
                                    }
                                } else if (font.textWidth(word, 0, buffer.length() - tail) <= width) {
                                    broken = true;
                                    pos -= back;
                                    buffer.delete(buffer.length() - tail, buffer.length());
                                    break;
                                }
                            }
                            if (!broken) {
                                for (int cut = lastSpace; cut < buffer.length() - breakLength - 1; cut++) {
                                    if (font.textWidth(word, 0, cut) > width) {
                                        buffer.delete(cut - 1, pos - lineStart + 1);
                                        pos = lineStart + (cut - 1) - 1;
                                    }
                                }
                            }
                        } else {
                            buffer.delete(breakLength, buffer.length());
                            pos = lastSpace;
                        }
                        endLine = true;
                    } else if (pos != length - 1 && c != '\n') {
                        // Remembers the line length before this space, so an overflow can cut back
                        // to it.
                        breakLength = buffer.length() - 1;
                        lastSpace = pos;
                    } else {
                        endLine = true;
                    }
                }
                if (endLine) {
                    int lineLength = buffer.length();
                    char[] line = new char[lineLength];
                    if (lineLength != 0) {
                        buffer.getChars(0, lineLength, line, 0);
                    }
                    buffer = new StringBuffer();
                    lastSpace = 0;
                    lineStart = pos + 1;
                    lines.addElement(line);
                    breakLength = 0;
                }
            }
        } else {
            lines.addElement(text);
        }
        char[][] result = new char[lines.size()][];
        for (int k = 0; k < lines.size(); k++) {
            result[k] = (char[]) lines.elementAt(k);
        }
        return result;
    }
}
