package unnamed;

import static unnamed.MidletHarness.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import community.CommunityServer;

/** Helpers for the community tests: the stand-in server, starting the game on it, a handed-over score. */
class Community {
    /**
     * Shared by the tests of a class; CommunityScoreTest replaces it with a new server on the same
     * port.
     */
    static CommunityServer server;

    @org.junit.BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the system pick a free port, read back through port().
        server = new CommunityServer(0);
    }

    @org.junit.AfterClass
    public static void end() {
        server.stop();
    }

    @org.junit.After
    public void forget() throws Exception {
        stopAndForget();
    }

    static String url(int port) {
        return "http://localhost:" + port + "/";
    }

    /** Starts the game of this community on this server and answers the sound question. */
    static void startOn(String community, String serverUrl, String... more) throws Exception {
        List<String> attributes = new ArrayList<>();
        attributes.add("OPERATORCOMMUNITY: " + community);
        attributes.add("COMMUNITYSERVER: " + serverUrl);
        attributes.addAll(Arrays.asList(more));
        // The first start of a run has no home yet; later ones restart the same harness with the
        // new attributes.
        if (MidletHarness.home == null) {
            start(attributes.toArray(new String[0]));
        } else {
            restart(attributes.toArray(new String[0]));
        }
        // Waits for loading to end with stack 5 on view 0, the language list, or view 1, the sound
        // question.
        waitFor("the language list or the sound question", () -> game().peekStack() == 5 && game().currentView <= 1
                && game().getProgress() == -4096);
        // FIRE takes the language list's current row and leads on to the sound question.
        if (game().currentView == 0) {
            press(FIRE);
            waitFor("the sound question", () -> game().peekStack() == 5 && game().currentView > 0);
        }
        if (game().currentView == 1) {
            press(RSK);
        }
    }

    /** Ends the game as a handset switched off would: the next start begins in a fresh VM. */
    static void switchOff() throws Exception {
        stop();
        // The flag is static and would carry over to the next start; a fresh VM would begin with
        // it false.
        GameScreen.interrupted = false;
    }

    /** Ends the game and forgets what it kept: its records and its handset id. */
    static void stopAndForget() throws Exception {
        switchOff();
        // Deletes the emulator's stored records under the harness home, so the next start has no
        // saved state.
        delete(new File(MidletHarness.home, ".microemulator"));
        // null lets the game make its own id at the next start.
        setDevice(null);
    }

    /**
     * Children go first, since a directory that is not empty cannot be deleted; failed deletes are
     * ignored.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        f.delete();
    }

    /** This handset's id at the server, set before the game starts. */
    /** The handset id the next starts use (null: the game makes its own). */
    static void setDevice(String id) throws Exception {
        java.lang.reflect.Field f = GameSprite.class.getDeclaredField("deviceId");
        f.setAccessible(true);
        // The hook runs before the next start and puts the id into the game's static field.
        MidletHarness.beforeStart = () -> {
            f.set(null, id);
            return true;
        };
    }

    /** A request to the server as another handset would send it; returns the answer. */
    static String http(String command) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url(server.port()) + command).openConnection();
        // With \A as the delimiter the whole body is one token; an empty body has none and gives
        // "".
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** What the server keeps of a player of a community: one of its fields. */
    static Object kept(String community, String name, String what) throws Exception {
        for (Object p : (List<?>) field(server, "players")) {
            if (field(p, "name").equals(name) && field(p, "community").equals(community)) {
                return field(p, what);
            }
        }
        return null;
    }

    /** The game hands a score over at the end of a cup match, as the match screens do. */
    static void handOverScore(int score) throws Exception {
        // Under the game's lock, so the game thread never sees the queued score without the stack
        // change.
        synchronized (field(game(), "lock")) {
            game().queueKey(score);
            game().replaceStack(4);
        }
    }

    /** The main menu's community row of a community. */
    static String communityRow(String community) {
        // SPR and NXT share one row text, CNG has its own, every other community a third.
        return text(community.equals("SPR") || community.equals("NXT") ? 208 : community.equals("CNG") ? 207 : 240);
    }

    /** The main menu's rows, once it shows after the title screen. */
    static String mainMenu() throws Exception {
        waitForView(5, 3);
        press(FIRE);
        waitForView(5, 5);
        return String.join(" | ", rows());
    }

    /** A server that takes connections and never answers. */
    static ServerSocket silentServer() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        Thread t = new Thread(() -> {
            // Accepted sockets are held open and never answered, so the client waits on them.
            List<Socket> held = new ArrayList<>();
            while (!socket.isClosed()) {
                try {
                    held.add(socket.accept());
                } catch (Exception e) {
                    // Closing the server socket makes accept throw, which ends the thread.
                    return;
                }
            }
        });
        // Daemon, so a socket left open does not keep the VM alive.
        t.setDaemon(true);
        t.start();
        return socket;
    }
}
