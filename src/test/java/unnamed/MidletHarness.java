package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, and plays a person's part:
 * presses keys on the game's canvas and waits for what the game shows. Each test class runs in a
 * fresh JVM (see the pom), so the game's statics start clean.
 */
public class MidletHarness {
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LSK = -6, RSK = -7;

    /** Where MicroEmulator keeps the RMS stores: a fresh folder for each JVM. */
    static final File home = new File("target/me-home-" + System.nanoTime());

    /** Starts a MIDlet class with these JAD attributes ("Name: value"). */
    public static void start(String midlet, String... attributes) throws Exception {
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
        File jad = new File(home, "game.jad");
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: Bowling\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Ixtatec\n");
        out.write("MIDlet-1: Bowling,," + midlet + "\n");
        for (String line : attributes) {
            out.write(line + "\n");
        }
        out.close();
        GameScreen.instance = null;
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "file", "--propertiesjad", jad.getAbsolutePath(),
                "--resizableDevice", "240", "320", midlet});
        waitFor("the game canvas", () -> GameScreen.instance != null && GameScreen.instance.isShown());
    }

    public static void start(String... attributes) throws Exception {
        start("com.ixtatec.bowling.Bowling", attributes);
    }

    /** Ends the MIDlet as the host does, and waits for its game thread to stop. */
    public static void stop() throws Exception {
        GameScreen game = GameScreen.instance;
        AppHolder.midlet.destroyApp(true);
        waitFor("the game thread to stop", () -> !game.running);
        Thread.sleep(200);
    }

    public static GameScreen game() {
        return GameScreen.instance;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (NullPointerException | IndexOutOfBoundsException e) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (stack " + game().peekStack()
                        + ", view " + game().currentView + ")");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the given view is shown on the given stack state. */
    public static void waitForView(int stack, int view) throws Exception {
        waitFor("view " + view + " on stack " + stack,
                () -> game().peekStack() == stack && game().currentView == view && game().getProgress() == -4096);
        Thread.sleep(120);
    }

    public static void waitForStack(int stack) throws Exception {
        waitFor("stack " + stack, () -> game().peekStack() == stack && game().getProgress() == -4096);
        Thread.sleep(120);
    }

    /** Presses and releases a key, long enough for the game's frame loop to see it. */
    public static void press(int keyCode) throws Exception {
        game().keyPressed(keyCode);
        Thread.sleep(110);
        game().keyReleased(keyCode);
        Thread.sleep(110);
    }

    public static void press(int... keyCodes) throws Exception {
        for (int k : keyCodes) {
            press(k);
        }
    }

    /** Types digits and '#'/'*' as keys, as on the keypad. */
    public static void type(String keys) throws Exception {
        for (char c : keys.toCharArray()) {
            press((int) c);
        }
    }

    /** The rows of the screen shown now, as text. */
    public static String[] rows() {
        char[][][] items = game().screen.getItems();
        String[] rows = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            StringBuilder b = new StringBuilder();
            for (char[] line : items[i]) {
                b.append(b.length() == 0 ? "" : " ").append(line);
            }
            rows[i] = b.toString();
        }
        return rows;
    }

    public static String title() {
        char[][] lines = game().screen.getTitleLines();
        StringBuilder b = new StringBuilder();
        for (int i = 0; lines != null && i < lines.length; i++) {
            b.append(b.length() == 0 ? "" : " ").append(lines[i]);
        }
        return b.toString();
    }

    /** Moves the selection to the row with this text and confirms it with FIRE. */
    public static void choose(String row) throws Exception {
        String[] rows = rows();
        int target = -1;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].equals(row)) {
                target = i;
            }
        }
        if (target < 0) {
            throw new AssertionError("no row " + row + " in " + String.join(" | ", rows));
        }
        while (game().screen.getSelectedIndex() != target) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** A text of the current language by id. */
    public static String text(int id) {
        return new String(game().lookupText(id, id < 165 ? game().getLanguage() : game().text, id < 165 ? 0 : 1));
    }

    /** Reads a field of the game that the code keeps private. */
    public static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    public static Object call(Object owner, String name) throws Exception {
        Method m = owner.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(owner);
    }
}
