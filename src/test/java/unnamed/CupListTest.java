package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupSteps.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import java.util.Arrays;

import org.junit.Test;

/** The cup list: bronze is open, silver and gold only once the cup before is won; a card shows its matches. */
public class CupListTest {
    static String cup(int name) {
        return text(327).replace("$0", text(name));
    }

    /** The card of the cup on this row, or the list again when the cup is shut. */
    static void pick(int row, boolean open) throws Exception {
        while (game().screen.getSelectedIndex() != row) {
            press(DOWN);
        }
        // A filled slots[4] on the selected row is what marks the cup as open here.
        assertEquals(open, game().screen.slots[4] != null);
        press(FIRE);
        if (open) {
            waitForView(5, 28 + row);
            // Each row's card sets the difficulty scale to 3 plus the row, so bronze is 3, silver
            // 4 and gold 5.
            assertEquals("the card's matches (text 330)", 3 + row, GameScreen.getDifficultyScale());
            press(RSK); // back: to the list, or to the main menu from the first row
            waitFor("the list or the menu", () -> game().currentView == 27 || game().currentView == 5);
            if (game().currentView == 5) {
                waitForView(5, 5);
                toCups();
            }
        } else {
            // A shut cup leads to no view to wait for. The pause lets the FIRE press be handled
            // before the list is checked again.
            Thread.sleep(300);
        }
        waitForView(5, 27);
    }

    @Test
    public void silverAndGoldOpenAfterTheCupBefore() throws Exception {
        toMainMenu();
        toCups();
        assertEquals(Arrays.asList(cup(323), cup(324), cup(325), text(41)), Arrays.asList(rows()));
        pick(0, true);
        pick(1, false);
        pick(2, false);

        ((boolean[]) field(game(), "achievements"))[0] = true; // the bronze cup won
        pick(1, true);
        pick(2, false);

        type("#1298"); // the developer code: every award, here outside a match
        assertTrue(game().hasFlag(1));
        pick(2, true);
    }
}
