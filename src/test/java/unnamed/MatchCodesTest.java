package unnamed;

import static org.junit.Assert.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import org.junit.Test;

/** The typed codes: the #2005/#2006 overlays anywhere, and #3033 with #3667 in a cup match. */
public class MatchCodesTest {
    private static char[] line(int i) throws Exception {
        return ((char[][]) field(game(), "debugLines"))[i];
    }

    private static boolean number(int i) throws Exception {
        // A line counts as a number only when it is all digits.
        return line(i) != null && new String(line(i)).matches("\\d+");
    }

    @Test
    public void overlaysAndCodes() throws Exception {
        start();
        waitForView(5, 0);
        type("#1298"); // every award, on a new phone before anything is saved
        press(FIRE);
        waitForView(5, 1);
        press(RSK);
        waitForView(5, 3);
        assertTrue(game().hasFlag(1));
        // typed on the title: its 5 is also the FIRE that leads on to the menu
        type("#2005");
        waitForView(5, 5);
        waitFor("the frame rate", () -> number(0));
        type("#2006");
        waitFor("the memory lines", () -> number(1) && number(2));
        // #2006 toggles: a second time removes the memory lines, and the frame-rate line stays.
        type("#2006");
        waitFor("no memory lines", () -> line(1) == null && line(2) == null);
        assertNotNull(line(0));

        CupSteps.toCups();
        press(FIRE);
        waitForView(5, 28);
        CupSteps.startMatch();
        // #3033: the opponent's record becomes a copy of yours; #3667: 5s and strikes in turn
        type("#3033");
        type("#3667");
        waitFor("the end of the match", () -> match().state == 1);
        GameSprite record = match().playerStates[0];
        // After #3033 both players share one record object, not a copy.
        assertSame(record, match().playerStates[1]);
        assertEquals("  5/   X  5/   X  5/   X  5/   X  5/ X5/", record.name);
        // Each 5/ is followed by a strike, and each strike by 5 and a spare. That gives 20 per
        // frame, and 10 frames make 200.
        assertEquals(200, record.getTotalScore());
    }
}
