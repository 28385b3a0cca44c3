package unnamed;

import static org.junit.Assert.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import java.util.Arrays;

import org.junit.Test;

/** A whole quick game, ball by ball through the match codes, to the score sheet and the stats. */
public class QuickGameTest {
    /**
     * pendingOutcome is private, so it is read by reflection.
     */
    private static int outcome() throws Exception {
        return (Integer) field(match(), "pendingOutcome");
    }

    @Test
    public void tenFramesToTheSheetAndTheStatistics() throws Exception {
        toMainMenu();
        quickGame();
        // three strikes: the third is a turkey, each with its reaction
        for (int i = 0; i < 3; i++) {
            ball("#1337");
            // Outcome 0 after the first two strikes and 5 on the third.
            assertEquals(i < 2 ? 0 : 5, outcome());
            assertNotNull(match().soundSprite);
            next();
        }
        assertEquals(3, match().playerStates[0].frame);
        assertEquals(30, match().playerStates[0].frameScores[0]);
        // The second frame still waits for its second bonus ball, so it stays -1.
        assertEquals(-1, match().playerStates[0].frameScores[1]);
        // no pins, then the rest: a spare
        ball("#1338");
        // Outcome 3 for no pins on the first ball, 1 for the spare that follows.
        assertEquals(3, outcome());
        next();
        ball("#1337");
        assertEquals(1, outcome());
        next();
        ball("#1338");
        next();
        ball("#1338");
        next();
        // 30 + 20 + 20 + 10 + 0 = 80: the spare gets nothing from the gutter ball after it.
        assertEquals(80, match().playerStates[0].getTotalScore());
        // the score bar centres the total box under its label: no wider, it keeps right of the frames
        char[] total = game().lookupText(8, game().getLanguage(), 0);
        assertTrue(game().getImage(22).getWidth() <= game().getExtraSmallFont().charsWidth(total, 0, total.length));
        // strikes to the end: the tenth frame takes three balls
        for (int i = 0; i < 7; i++) {
            ball("#1337");
            if (i < 6) {
                next();
            }
        }
        GameSprite record = match().playerStates[0];
        assertEquals("   X   X   X  -/  --   X   X   X   X XXX", record.name);
        // Each of the last five frames adds 30: 80 + 150 = 230.
        assertEquals("[30, 50, 70, 80, 80, 110, 140, 170, 200, 230]", Arrays.toString(record.frameScores));
        press(FIRE);
        // the award screens of this score (150 and 200), then the full sheet
        waitForView(7, 53);
        press(LSK);
        waitForView(7, 53);
        press(LSK);
        waitForView(7, 56);
        assertEquals(text(129), title());
        // The sheet shows the same record object the match kept.
        assertSame(record, match().playerStates[0]);
        press(FIRE);
        waitForView(5, 5);

        choose(text(184));
        waitForView(5, 6);
        choose(text(186));
        waitForView(5, 25);
        // best score 230; rating 230 pins / sqrt(1 game); 1 spare in 2 open first balls
        assertEquals(Arrays.asList(text(190) + " - 230", text(191) + " - 230", text(192) + " - 50", text(193) + " - 0"),
                Arrays.asList(rows()));
    }
}
