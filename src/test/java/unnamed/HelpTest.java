/*
 * Drives the help menu, its scrolling page and the About row built from the JAD, then seeds seven
 * saved stats and reads the figures the Statistics screen derives from them.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import java.util.Arrays;

import org.junit.Test;

/** Help pages with scrolling, About from the JAD, and the statistics screen. */
public class HelpTest {
    @Test
    public void helpPagesScrollAndAboutShowsTheJad() throws Exception {
        // This attribute follows the harness's own MIDlet-Version 1.0.0 line in the JAD, and About
        // must show 2.3.4.
        start("MIDlet-Version: 2.3.4");
        toMainMenu(RSK);
        choose("Help");
        waitForView(5, 10);
        assertEquals(Arrays.asList("How to Play", "Controls", "Scoring", "Tournament", "Awards", "About"), Arrays.asList(rows()));
        choose("How to Play");
        waitForView(5, 11);
        assertEquals("How to Play", title());
        // Each slot owns eight animValues: index 0 is the scroll line, and index 2 must be
        // positive for a page that overflows.
        int slot = game().activeSlot << 3;
        assertEquals(0, game().animValues[slot]);
        assertTrue("the page is longer than the screen", game().animValues[slot + 2] > 0);
        press(DOWN, DOWN);
        assertEquals(2, game().animValues[slot]);
        press(UP);
        assertEquals(1, game().animValues[slot]);
        press(RSK);
        waitForView(5, 10);
        choose("About");
        waitForView(5, 16);
        String about = rows()[0];
        assertTrue(about, about.startsWith("Bowling Version 2.3.4 Ixtatec"));
        press(RSK);
        waitForView(5, 10);
        press(RSK);
        waitForView(5, 5);
    }

    @Test
    public void statisticsShowTheSavedFigures() throws Exception {
        start();
        toMainMenu(RSK);
        // Worked: 520 / sqrt(4) = 260 for the rating, 5 of 10 = 50 % for spares, stat 6 gives one
        // cup won and stat 0 the best score.
        int[] stats = {187, 4, 520, 10, 5, 2, 1};
        for (int i = 0; i < stats.length; i++) {
            game().setStat(i, stats[i]);
        }
        choose("Play");
        waitForView(5, 6);
        choose("Statistics");
        waitForView(5, 25);
        // best score, total / sqrt(games), spares per open frame in %, cups won
        assertEquals(Arrays.asList("Best score - 187", "Rating - 260", "Spare rate % - 50", "Cups won - 1"), Arrays.asList(rows()));
    }
}
