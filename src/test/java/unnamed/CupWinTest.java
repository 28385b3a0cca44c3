package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupSteps.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import org.junit.Test;

/** Winning the bronze cup: fireworks after each win, the trophy after the third, then the silver cup opens. */
public class CupWinTest {
    @Test
    public void threeWinsTakeTheCup() throws Exception {
        toMainMenu();
        toCups();
        press(FIRE);
        waitForView(5, 28);
        String[] opponents = {text(142), text(144), text(146)}; // Mike, Tony, Jake
        for (int win = 1; win <= 3; win++) {
            startMatch();
            assertEquals(opponents[win - 1], match().players[1].name);
            // After #3833 the human must win every match, and the streak counts the wins 1, 2, 3.
            finish("#3833");
            assertEquals(win, BowlingScreen.winStreak);
            sheets();
            // Fireworks (54) follow the first two wins, and the trophy (55) follows the third.
            int view = win < 3 ? 54 : 55;
            waitForView(7, view);
            if (win < 3) {
                assertEquals(text(132), title());
                assertEquals(3, game().ballList.length); // the fireworks
                press(LSK);
            }
        }
        // the trophy: the last frame of its animation is the trophy in the cup's colours
        waitFor("the trophy", () -> field(game().footerSprite, "finished") == Boolean.TRUE
                || (Integer) field(game().footerSprite, "frameIndex") == 10);
        // Stat 6 counts cups won; the statistics screen shows it as "Cups won".
        assertEquals(1, game().getStat(6));
        press(LSK);
        waitForView(5, 27);
        // Flag 0 marks the bronze cup won, and it opens the silver row.
        assertTrue(game().hasFlag(0));
        press(DOWN);
        assertNotNull("silver is open", game().screen.slots[4]);
        press(FIRE);
        waitForView(5, 29);
    }
}
