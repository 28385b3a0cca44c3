package unnamed;

import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

/** Steps through the cups: the cup list, a cup match, its results. */
public class CupSteps {
    /** Main menu -> Play -> cups, the bowler editor skipped. */
    static void toCups() throws Exception {
        play(165);
        waitForView(5, 27);
    }

    /** From a cup card: the pre-match screen, the opponent's intro, its left soft key; the first ball waits. */
    static void startMatch() throws Exception {
        press(FIRE);
        waitForStack(9);
        press(FIRE);
        waitForView(7, 52);
        press(LSK);
        waitForState(6);
    }

    /** Ends the match with a code, then goes through the award screens to the first score sheet. */
    static void finish(String code) throws Exception {
        type(code);
        // The results start either on an award screen (53) or straight on the first score sheet
        // (56).
        waitFor("the results", () -> game().peekStack() == 7 && (game().currentView == 53 || game().currentView == 56));
        while (game().currentView == 53) {
            press(LSK);
            // -4096 is the same settled mark waitForView waits for, so each award screen has
            // finished its change before the next press.
            waitFor("the next result", () -> game().getProgress() == -4096);
        }
        waitForView(7, 56);
    }

    /** Both score sheets, then the screen after them. */
    static void sheets() throws Exception {
        press(LSK);
        waitForView(7, 57);
        press(LSK);
    }
}
