/*
 * Drives a cup match through the harness and checks that the right soft key's view (7, 48) lists
 * "Adjust AI" only after "#3825" is typed. Choosing it opens view (7, 58), which edits the
 * opponent's first pinList array in place, so key presses change that same array.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupSteps.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import org.junit.Test;

/** "Adjust AI", on the pause menu once #3825 is typed: it edits the opponent's first-ball preset. */
public class AdjustAiTest {
    @Test
    public void adjustAiEditsTheOpponentsShot() throws Exception {
        toMainMenu();
        toCups();
        press(FIRE);
        waitForView(5, 28);
        startMatch();
        press(RSK);
        waitForView(7, 48);
        assertFalse(java.util.Arrays.asList(rows()).contains("Adjust AI"));
        press(RSK);
        waitForStack(8);

        type("#3825");
        press(RSK);
        waitForView(7, 48);
        choose("Adjust AI");
        waitForView(7, 58);
        // The identity check means the editor works on this array, not a copy. With a starting
        // angle of 20, RIGHT gives 21, '6' then gives 31, and the first row reads "Angle mean:
        // 31".
        int[] preset = (int[]) match().players[1].pinList.elementAt(0);
        assertSame(preset, GameSprite.shotParams);
        int angle = preset[0];
        press(RIGHT);
        waitFor("the angle up by 1", () -> preset[0] == angle + 1);
        press('6');
        waitFor("and by 10", () -> preset[0] == angle + 11);
        assertEquals("Angle mean: " + (angle + 11), rows()[0]);
        press(RSK);
        waitForView(7, 48);
    }
}
