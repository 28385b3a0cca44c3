/*
 * Starts the game against servers that cannot answer: a port with nothing listening, and
 * silentServer, which accepts connections and never replies. Each case reaches view (5, 37) with a
 * message, and the main menu then has no community row. The class does not extend Community, so no
 * shared server starts, and its own @After removes the stored records.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Community.*;
import static unnamed.MidletHarness.*;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;

/** With the server stopped or silent, "unavailable" shows and the game goes on offline. */
public class CommunityOfflineTest {
    @After
    public void forget() throws Exception {
        stopAndForget();
    }

    @Test
    public void aStoppedServerIsUnavailableAndTheGameGoesOnOffline() throws Exception {
        // Binding port 0 and then closing the socket leaves a port number that refuses
        // connections.
        ServerSocket stopped = new ServerSocket(0);
        stopped.close();
        startOn("CNG", url(stopped.getLocalPort()));
        waitForView(5, 37);
        assertEquals(text(227).replace('\n', ' '), rows()[0]);
        press(FIRE);
        assertFalse(mainMenu().contains(communityRow("CNG")));
    }

    @Test
    public void theWaitForASilentServerIsCancelledOrTimesOut() throws Exception {
        try (ServerSocket silent = silentServer()) {
            startOn("SPR", url(silent.getLocalPort()));
            waitForView(5, 31);
            press(RSK);
            waitForView(5, 37);
            assertEquals(text(228).replace('\n', ' '), rows()[0]);
            switchOff();

            startOn("SPR", url(silent.getLocalPort()));
            waitForView(5, 31);
            // On the second start, the wait ends without RSK: writing 100 into the first slot's
            // array under the game's lock still leads to view (5, 37).
            synchronized (field(game(), "lock")) {
                ((int[]) game().screen.slots[0])[5] = 100;
            }
            waitForView(5, 37);
            press(FIRE);
            assertFalse(mainMenu().contains(communityRow("SPR")));
        }
    }
}
