package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, and plays a person's part:
 * presses keys on the game's canvas and waits for what the game shows. Each test class runs in a
 * fresh JVM (see the pom), so the game's statics start clean.
 */
public class MidletHarness {
    /**
     * The arrow and soft keys have negative codes. Keys typed as characters use their positive
     * char codes ('5' is 53), so the two never clash.
     */
    public static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LSK = -6, RSK = -7;

    /** The screen size of the next start. */
    public static int width = 240, height = 320;

    /** The URLs the MIDlet has handed to platformRequest. */
    public static final java.util.List<String> platformRequests = new java.util.Vector<String>();

    static {
        // MicroEmulator reports a platformRequest as a message with this prefix; only the URL
        // after it is kept. Registered once per JVM.
        org.microemu.app.ui.Message.addListener((level, title, text, thrown) -> {
            String prefix = "MIDlet requests that the device handle the following URL: ";
            if (text != null && text.startsWith(prefix)) {
                platformRequests.add(text.substring(prefix.length()));
            }
        });
    }

    /** Where MicroEmulator keeps the RMS stores of the phone in use. */
    static File home;

    /** Starts a MIDlet class on a new phone (empty RMS) with these JAD attributes ("Name: value"). */
    public static void startMidlet(String midlet, String... attributes) throws Exception {
        // The nanoTime name gives each new phone its own directory, so the RMS starts empty.
        home = new File("target/me-home-" + System.nanoTime());
        restartMidlet(midlet, attributes);
    }

    /** Starts a MIDlet class again on the same phone, after stop(). */
    public static void restartMidlet(String midlet, String... attributes) throws Exception {
        // A running instance is stopped first, so two game threads never run at once.
        if (GameScreen.instance != null && GameScreen.instance.running) {
            stop();
        }
        home.mkdirs();
        // Both user.home and MicroEmulator's private meHome point into home, so the RMS files of
        // this phone land there.
        System.setProperty("user.home", home.getAbsolutePath());
        Field meHome = org.microemu.app.Config.class.getDeclaredField("meHome");
        meHome.setAccessible(true);
        meHome.set(null, new File(home, ".microemulator"));
        File jad = new File(home, "game.jad");
        FileWriter out = new FileWriter(jad);
        // The given attributes are written after these default lines.
        out.write("MIDlet-Name: Bowling\nMIDlet-Version: 1.0.0\nMIDlet-Vendor: Ixtatec\n");
        out.write("MIDlet-1: Bowling,," + midlet + "\n");
        for (String line : attributes) {
            out.write(line + "\n");
        }
        out.close();
        // Statics are reset before the beforeStart hook, so the hook sees fresh values and can
        // change them before the MIDlet is made.
        freshStatics();
        if (beforeStart != null) {
            beforeStart.holds();
        }
        // The game loads on the system class loader, the same classes the test reads
        // (GameScreen.instance, statics). With "--rms file", stores go under home.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "file", "--propertiesjad", jad.getAbsolutePath(),
                "--resizableDevice", "" + width, "" + height, midlet});
        // The wait ends only when the game screen exists and the MIDlet's current displayable is
        // shown.
        waitFor("the MIDlet's first screen", () -> GameScreen.instance != null
                && javax.microedition.lcdui.Display.getDisplay(AppHolder.midlet).getCurrent().isShown());
    }

    public static void start(String... attributes) throws Exception {
        startMidlet("com.ixtatec.bowling.Bowling", attributes);
    }

    public static void restart(String... attributes) throws Exception {
        restartMidlet("com.ixtatec.bowling.Bowling", attributes);
    }

    /** Runs on each start, after the statics are fresh and before the MIDlet is made. */
    public static Condition beforeStart;

    private static java.util.Map<Field, Object> initialStatics;

    /**
     * A phone starts each run in a fresh VM; here the game's classes stay loaded between starts,
     * so their static fields are put back to the values they had when the classes were first
     * initialised (arrays and tables copied, so that a run's changes don't reach them).
     */
    static void freshStatics() throws Exception {
        // The first call only records values. It runs before the first MIDlet is made, so the
        // values are those from class initialisation.
        if (initialStatics == null) {
            initialStatics = new java.util.HashMap<Field, Object>();
            for (Class<?> c : gameClasses()) {
                for (Field f : c.getDeclaredFields()) {
                    // Only non-final statics are recorded and put back.
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers())
                            && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        // A copy is recorded, so nothing a run does reaches the record.
                        initialStatics.put(f, copy(f.get(null)));
                    }
                }
            }
        } else {
            for (java.util.Map.Entry<Field, Object> e : initialStatics.entrySet()) {
                // Copied again on each restore, so the record stays as it was for every later
                // start.
                e.getKey().set(null, copy(e.getValue()));
            }
        }
    }

    /**
     * Every class under target/classes is loaded and initialised.
     */
    private static java.util.List<Class<?>> gameClasses() throws Exception {
        java.util.List<Class<?>> classes = new java.util.ArrayList<Class<?>>();
        File root = new File("target/classes");
        java.util.ArrayDeque<File> todo = new java.util.ArrayDeque<File>();
        todo.add(root);
        while (!todo.isEmpty()) {
            File f = todo.poll();
            if (f.isDirectory()) {
                todo.addAll(Arrays.asList(f.listFiles()));
            } else if (f.getName().endsWith(".class")) {
                String name = root.toURI().relativize(f.toURI()).getPath();
                // The name is the path relative to the root, minus ".class" (6 characters), with
                // '/' turned to '.'.
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.')));
            }
        }
        return classes;
    }

    private static Object copy(Object value) throws Exception {
        // Object arrays are copied element by element and recursively, so nested arrays such as
        // char[][] are copied at every level.
        if (value instanceof Object[]) {
            Object[] array = ((Object[]) value).clone();
            for (int i = 0; i < array.length; i++) {
                array[i] = copy(array[i]);
            }
            return array;
        }
        // Primitive arrays are copied with arraycopy.
        if (value != null && value.getClass().isArray()) {
            int length = java.lang.reflect.Array.getLength(value);
            Object array = java.lang.reflect.Array.newInstance(value.getClass().getComponentType(), length);
            System.arraycopy(value, 0, array, 0, length);
            return array;
        }
        // Hashtable and Vector get a shallow clone: the container is new, its elements are shared.
        // Any other value is returned as it is.
        if (value instanceof java.util.Hashtable) {
            return ((java.util.Hashtable<?, ?>) value).clone();
        }
        if (value instanceof java.util.Vector) {
            return ((java.util.Vector<?>) value).clone();
        }
        return value;
    }

    /** Ends the MIDlet as the host does, and waits for its game thread to stop. */
    public static void stop() throws Exception {
        GameScreen game = GameScreen.instance;
        // The instance is taken before destroyApp, and the game thread gets up to 10 s to end. The
        // assert is checked only when assertions are on.
        AppHolder.midlet.destroyApp(true);
        Thread thread = (Thread) field(game, "gameThread");
        thread.join(10000);
        assert !thread.isAlive();
    }

    public static GameScreen game() {
        return GameScreen.instance;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        // Conditions are polled every 20 ms for up to 20 s.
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
        // 110 ms after the press and after the release, so the frame loop sees each on its own.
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
            // A char's code is its key code: '#' is 35 and '5' is 53.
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
                // A row's lines are joined with single spaces and no leading space.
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

    /**
     * Goes from the start to the main menu as a player would: English on the first start's
     * language list, the sound answer given (LSK on, RSK off), FIRE on the splash.
     */
    public static void toMainMenu(int soundKey) throws Exception {
        waitFor("the language list or the sound question",
                () -> game().peekStack() == 5 && (game().currentView == 0 || game().currentView == 1));
        // The language list shows only on a phone's first start, and later starts open on the
        // sound question.
        if (game().currentView == 0) {
            waitForView(5, 0);
            press(FIRE);
        }
        waitForView(5, 1);
        press(soundKey);
        waitForView(5, 3);
        press(FIRE);
        waitForView(5, 5);
    }

    /** Moves the selection to the row with this text and confirms it with FIRE. */
    public static void choose(String row) throws Exception {
        String[] rows = rows();
        int target = -1;
        for (int i = 0; i < rows.length; i++) {
            // With duplicate rows, the last match is the one chosen.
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
        // Ids below 165 come from the language table, section 0. Ids from 165 up come from
        // game().text, section 1.
        return new String(game().lookupText(id, id < 165 ? game().getLanguage() : game().text, id < 165 ? 0 : 1));
    }

    /** Reads a field of the game that the code keeps private. */
    public static Object field(Object owner, String name) throws Exception {
        // Given a Class, the field is read as a static. Only fields declared on that exact class
        // are found, not inherited ones.
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    /** Paints the game as the phone would show it now and saves it as a PNG (for looking at). */
    public static void snapshot(String file) throws Exception {
        javax.microedition.lcdui.Image screenImage = javax.microedition.lcdui.Image.createImage(240, 320);
        // Painted while holding the game's monitor, so code synchronised on the game does not run
        // in the middle of the paint.
        synchronized (game()) {
            game().paint(screenImage.getGraphics());
        }
        int[] rgb = new int[240 * 320];
        // Always 240 by 320, whatever width and height the phone was started with.
        screenImage.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(240, 320, java.awt.image.BufferedImage.TYPE_INT_RGB);
        out.setRGB(0, 0, 240, 320, rgb, 0, 240);
        javax.imageio.ImageIO.write(out, "png", new File(file));
    }

    public static Object call(Object owner, String name) throws Exception {
        // A no-argument method declared on the owner's own class; inherited methods are not found.
        Method m = owner.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(owner);
    }
}
