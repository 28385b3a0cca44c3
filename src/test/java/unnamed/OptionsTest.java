/*
 * Drives the options menu through the harness and checks each change both by its row label and by
 * the flag behind it: sound by game().active, aim by GameScreen.canContinue, language by the
 * reloaded row texts. The first test then exits through the confirmation view and restarts to
 * prove all three settings persist. The second checks that resetting progress asks first: the
 * right soft key cancels and the left one clears the stat.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import java.util.Arrays;

import org.junit.Test;

/** Options (sound, aim mode, language, reset progress), exit, and what survives a restart. */
public class OptionsTest {
    @Test
    public void optionsChangeAndSurviveExitAndRestart() throws Exception {
        start();
        toMainMenu(LSK);
        choose("Options");
        waitForView(5, 7);
        assertEquals(Arrays.asList("Language", "Sound: On", "Aim: Auto", "Reset Progress", "Back"), Arrays.asList(rows()));
        choose("Sound: On");
        waitFor("sound off", () -> rows()[1].equals("Sound: Off"));
        assertFalse(game().active);
        choose("Aim: Auto");
        waitFor("manual aim", () -> rows()[2].equals("Aim: Manual"));
        assertFalse(GameScreen.canContinue);

        choose("Language");
        waitForView(5, 19);
        choose("Français");
        waitForView(5, 7);
        assertEquals("the texts are reloaded in French", "Langue", rows()[0]);
        press(RSK);
        waitForView(5, 5);
        choose(text(42));
        waitForView(5, 18);
        press(LSK);
        waitFor("the MIDlet to end", () -> !game().running);
        stop();

        restart();
        waitForView(5, 1);
        assertFalse("sound stays off", game().active);
        assertFalse("aim stays manual", GameScreen.canContinue);
        // French reads back as 1 through getGameMode.
        assertEquals("French stays", 1, game().getGameMode());
    }

    @Test
    public void resetProgressAsksFirst() throws Exception {
        start();
        toMainMenu(RSK);
        // A nonzero stat lets the test tell the cancel from the clear.
        game().setStat(0, 187);
        choose("Options");
        waitForView(5, 7);
        choose("Reset Progress");
        waitForView(5, 20);
        press(RSK);
        waitForView(5, 7);
        assertEquals(187, game().getStat(0));
        choose("Reset Progress");
        waitForView(5, 20);
        press(LSK);
        waitForView(5, 21);
        assertEquals(0, game().getStat(0));
    }
}
