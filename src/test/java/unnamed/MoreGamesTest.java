package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import java.util.Arrays;

import org.junit.Test;

/** The "more games" row: only with a catalog URL; Yes hands the URL to the phone and ends. */
public class MoreGamesTest {
    @Test
    public void moreGamesOpensTheCatalogAndEnds() throws Exception {
        start("UNITYGAMECATALOGURL: http://localhost:8080/catalog");
        toMainMenu(RSK);
        assertEquals(Arrays.asList("Play", "Options", "More Games", "Help", "Exit"), Arrays.asList(rows()));
        choose("More Games");
        waitForView(5, 9);
        // The right soft key declines: the main menu returns and nothing is handed to the phone.
        press(RSK);
        waitForView(5, 5);
        assertTrue(platformRequests.isEmpty());
        choose("More Games");
        waitForView(5, 9);
        // The left soft key accepts: the URL goes to the phone and the MIDlet ends.
        press(LSK);
        waitFor("the MIDlet to end", () -> !game().running);
        assertEquals(Arrays.asList("http://localhost:8080/catalog"), platformRequests);
    }
}
