package unnamed;

import static unnamed.MidletHarness.*;

/** Steps into and through a match, shared by the match tests. */
public class MatchSteps {
    /** From a fresh start to the main menu, with sound off. */
    static void toMainMenu() throws Exception {
        // A fresh phone opens on the language list (view 0). RSK at the sound question (view 1)
        // turns sound off.
        start();
        waitForView(5, 0);
        press(FIRE);
        waitForView(5, 1);
        press(RSK);
        waitForView(5, 3);
        press(FIRE);
        waitForView(5, 5);
    }

    /** Main menu -> Play -> a play row; the bowler editor (another job) is skipped. */
    static void play(int rowText) throws Exception {
        choose(text(184));
        waitForView(5, 6);
        // Hints are off before the row is chosen, so the bowler editor does not open.
        GameScreen.hintsEnabled = false;
        choose(text(rowText));
    }

    /** Main menu -> quick game, until the first ball waits on the lane. */
    static void quickGame() throws Exception {
        play(167);
        waitForStack(9);
        press(FIRE);
        waitForState(6);
    }

    /** Quits the match from the pause menu, to the main menu (a cup match is kept). */
    static void quit() throws Exception {
        press(RSK);
        waitForView(7, 48);
        // Text 3 is the pause menu's quit row, and LSK confirms it on view 49.
        choose(text(3));
        waitForView(7, 49);
        press(LSK);
        waitForView(5, 5);
    }

    static BowlingScreen match() {
        return game().animator;
    }

    static void waitForState(int state) throws Exception {
        waitFor("match state " + state, () -> match().state == state);
    }

    /** Types a match code and waits for the outcome of the ball. */
    static void ball(String code) throws Exception {
        type(code);
        waitForState(14);
    }

    /** Closes the outcome and waits for the next ball on the lane. */
    static void next() throws Exception {
        press(FIRE);
        waitForState(6);
    }
}
