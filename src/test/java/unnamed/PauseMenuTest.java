/*
 * Plays a quick game from the main menu and opens the pause view with the right soft key, checking
 * its title and six rows. It then toggles sound and aim by their labels and steps the score sheets
 * between the two players with LEFT and RIGHT. Next it opens and leaves help, resumes into the
 * running match in state 6, and finally pauses again to quit.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import java.util.Arrays;

import org.junit.Test;

/** The right soft key pauses a match: resume, sound, aim, score sheets, help and quit. */
public class PauseMenuTest {
    @Test
    public void pauseMenuRows() throws Exception {
        toMainMenu();
        type("#2222");
        quickGame();
        press(RSK);
        waitForView(7, 48);
        assertEquals(text(4), title());
        assertEquals(Arrays.asList(text(1), text(53), text(54), text(5), text(51), text(3)), Arrays.asList(rows()));
        choose(text(53));
        waitFor("sound on", () -> rows()[1].equals(text(52)));
        choose(text(54));
        waitFor("manual aim", () -> rows()[2].equals(text(55)));
        assertFalse(GameScreen.canContinue);

        choose(text(5));
        waitForView(7, 51);
        assertEquals(0, GameScreen.cycleIndex);
        press(RIGHT);
        waitFor("player 2's sheet", () -> GameScreen.cycleIndex == 1);
        press(LEFT);
        waitFor("player 1's sheet", () -> GameScreen.cycleIndex == 0);
        press(RSK);
        waitForView(7, 48);
        choose(text(51));
        waitForView(7, 50);
        press(RSK);
        waitForView(7, 48);
        choose(text(1));
        waitForStack(8);
        // Resuming lands back on stack 8 in match state 6.
        assertEquals(6, match().state);

        press(RSK);
        waitForView(7, 48);
        choose(text(3));
        waitForView(7, 49);
        quit();
    }
}
