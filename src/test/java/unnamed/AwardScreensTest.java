package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupSteps.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** After a won cup match: the unlock (the beaten bowler's face and outfit), the awards, and the flags kept. */
public class AwardScreensTest {
    @Test
    public void aWinUnlocksAndTheAwardsAreKept() throws Exception {
        toMainMenu();
        toCups();
        press(FIRE);
        waitForView(5, 28);
        startMatch();
        GameSprite mike = match().players[1];
        // Typing #3833 brings the won match's screens, the unlock first.
        type("#3833");
        waitForView(7, 53);
        // beating Mike in the bronze cup: a new face (his portrait) and a new outfit
        assertEquals(text(107), title());
        // The unlock screen shows the beaten bowler's own portrait object, not another image.
        assertSame(mike.portraits[0], field(game(), "backBuffer"));
        assertNotNull(field(game(), "bottomImage"));
        assertEquals(text(108), new String((char[]) BowlingScreen.eventQueue.elementAt(0)));
        // then the awards of the score, 150 to 300
        List<String> awards = new ArrayList<String>();
        // Four award screens, each reached with the left soft key and checked by its text.
        for (int i = 0; i < 4; i++) {
            press(LSK);
            waitForView(7, 53);
            assertEquals(text(68), title());
            awards.add(new String((char[]) field(game(), "secondaryText")));
        }
        assertEquals(Arrays.asList(text(75), text(76), text(77), text(78)), awards);
        press(LSK);
        waitForView(7, 56);

        stop();
        restart();
        // Flags 19 and 9 must be kept and 20 must not; flag 19 is the one that lets the bowler
        // editor reach faces past 2.
        waitFor("the saved flags", () -> game().hasFlag(19) && game().hasFlag(9));
        assertFalse(game().hasFlag(20));
    }
}
