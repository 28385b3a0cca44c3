package unnamed;

import static org.junit.Assert.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import java.util.Arrays;

import org.junit.Test;

/** Demo mode: the splash leads into one match against a computer bowler, which ends the demo. */
public class DemoTest {
    @Test
    public void theDemoIsOneMatchAndThenThePlayRowIsGone() throws Exception {
        // A community operator is given too, and demo mode must still keep community off.
        start("UNITYDEMOMODE: Y", "OPERATORCOMMUNITY: SPR");
        assertFalse("no community in a demo", game().isCommunityMode());
        waitForView(5, 1);
        press(RSK);
        waitForView(5, 3);
        GameScreen.hintsEnabled = false; // a bowler who has seen the hints: no bowler editor first
        CupSteps.startMatch();
        assertEquals("against a computer bowler", 1, match().players[1].frameMode);

        // #3033 copies the record, then #3833 plays out the rest. State 9 is the match over.
        type("#3033");
        type("#3833");
        waitForState(9);
        assertTrue(BowlingScreen.gameOver);
        press(FIRE);
        waitForView(5, 6);
        // After the demo match, the play menu has no Play row.
        assertEquals(Arrays.asList(text(311), text(186), text(271), text(41)), Arrays.asList(rows()));
    }
}
