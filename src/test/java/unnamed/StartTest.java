package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import java.util.Arrays;

import org.junit.Test;

/** Start-up: logo and loading, first-start language list, the sound question, logo, splash, menu. */
public class StartTest {
    @Test
    public void startsThroughLogosAndTheSoundQuestionToTheMainMenu() throws Exception {
        start();
        waitFor("the publisher logo and the loading bar", () -> game().peekStack() == 1);
        assertNotNull(field(game(), "logoImage"));
        // The language list comes only on a first start; the restarts below go straight to view
        // (5, 1).
        waitForView(5, 0);
        assertEquals(Arrays.asList("English", "Français"), Arrays.asList(rows()));
        press(FIRE);
        waitForView(5, 1);
        assertTrue(rows()[0], rows()[0].contains("10"));
        // The countdown starts at 10, so 1.3 s is long enough for it to tick down at least once.
        Thread.sleep(1300);
        assertTrue("the countdown runs: " + rows()[0], rows()[0].contains(" 9 "));
        // The left soft key answers the sound question with yes, so sound is on.
        press(LSK);
        assertTrue(game().active);
        waitFor("the developer logo", () -> game().peekStack() == 2);
        waitForView(5, 3);
        press(FIRE);
        waitForView(5, 5);
        assertEquals(Arrays.asList("Play", "Options", "Help", "Exit"), Arrays.asList(rows()));
        // the right soft key asks whether to exit; that question's right key comes back
        press(RSK);
        waitForView(5, 18);
        press(RSK);
        waitForView(5, 5);

        // Later starts skip the language list; the right soft key turns sound off.
        stop();
        // The language chosen on the first run is kept, so this start skips view (5, 0).
        restart();
        waitForView(5, 1);
        press(RSK);
        assertFalse(game().active);
        waitForView(5, 3);

        // Without an answer the countdown ends and the setting stays as it is.
        stop();
        restart();
        waitForView(5, 1);
        waitFor("the developer logo after the countdown", () -> game().peekStack() == 2);
        // Sound is still off from the previous run, so letting the countdown run out did not
        // switch it on.
        assertFalse(game().active);
        waitForView(5, 3);
    }
}
