/*
 * Walks the gallery pages with LEFT and RIGHT, reading each page's name and won mark from private
 * fields of the game's bossSprite, then checks that a won page shows the award's text.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import org.junit.Test;

/** The gallery (play menu row "Gallery"): 19 award pages, LEFT/RIGHT with wrap, RSK back. */
public class GalleryTest {
    static String page() throws Exception {
        Object gallery = field(game(), "bossSprite");
        return new String((char[]) field(gallery, "pageName")) + (field(gallery, "pageWon").equals(true) ? " won" : "");
    }

    @Test
    public void pagesThroughTheAwardsBothWays() throws Exception {
        start();
        BowlerEditorTest.toPlayMenu(true);
        choose(text(271));
        waitForStack(12);
        assertEquals(text(69), page());
        press(RIGHT);
        assertEquals(text(70), page());
        // Two LEFT presses from text 70 pass 69 and wrap to 87, the last of the 19 pages.
        press(LEFT, LEFT);
        assertEquals(text(87), page());
        ((boolean[]) field(game(), "achievements"))[17] = true;
        // Award 17 belongs to page 69 + 17, which is text 86.
        press(LEFT);
        assertEquals(text(86) + " won", page());
        press(RIGHT, RIGHT);
        assertEquals(text(69), page());
        // a page's text is the one the award's screen shows after a match
        BowlingScreen.replayQueue = new java.util.Vector<>();
        BowlingScreen.snapshotQueue = new java.util.Vector<>();
        BowlingScreen.eventQueue = new java.util.Vector<>();
        game().setFlag(0, true);
        // LEFT then RIGHT turns away and back, so page 69 is built again with the flag set.
        press(LEFT, RIGHT);
        char[][] lines = (char[][]) field(field(game(), "bossSprite"), "pageLines");
        assertEquals(new String((char[]) BowlingScreen.eventQueue.elementAt(0)), new String(lines[0]));
        assertEquals(text(69) + " won", page());
        press(RSK);
        waitForView(5, 6);
    }
}
