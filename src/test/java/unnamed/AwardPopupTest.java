/*
 * Plays a ball in a cup match with "#1337" and checks that flag 3 is set straight away. The award
 * box with text 154 opens only on the next FIRE, and a restart finds the flag again.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import org.junit.Test;

/** In a cup match the first strike pops up its award after the outcome, and the flag is saved. */
public class AwardPopupTest {
    @Test
    public void firstStrikePopsUpAndIsSaved() throws Exception {
        toMainMenu();
        CupSteps.toCups();
        press(FIRE);
        waitForView(5, 28);
        CupSteps.startMatch();
        assertFalse(game().hasFlag(3));
        ball("#1337");
        assertTrue(game().hasFlag(3));
        // The flag is already set while the box is still closed, so the box shows after the
        // outcome and not with the ball.
        assertFalse((Boolean) field(match(), "showingMessage"));
        press(FIRE);
        waitFor("the award box", () -> (Boolean) field(match(), "showingMessage"));
        assertEquals(text(154), new String((char[]) field(match(), "messageText")));
        press(FIRE);
        waitFor("the box to close", () -> !(Boolean) field(match(), "showingMessage"));

        stop();
        restart();
        waitFor("the saved flags", () -> game().hasFlag(3));
    }
}
