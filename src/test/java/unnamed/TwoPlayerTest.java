/*
 * Types #2222 at the main menu so that the quick game has two players, then checks the turn order
 * with typed ball codes. The turn passes only when a player's frame ends: player 2 keeps it across
 * two balls before player 1 bowls frame 1. Two more typed codes play the game on to the result
 * views, where each player's final sheet is checked.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import org.junit.Test;

/** After #2222 a quick game has two bowlers on one phone, taking turns by frame. */
public class TwoPlayerTest {
    @Test
    public void turnsAlternateByFrameAndEachHasASheet() throws Exception {
        toMainMenu();
        type("#2222");
        quickGame();
        assertEquals(2, match().players.length);
        assertEquals("Player 2", match().players[1].name);
        assertEquals(0, match().currentPlayer);
        ball("#1337");
        next();
        assertEquals(1, match().currentPlayer);
        assertEquals(0, match().playerStates[1].frame);
        ball("#1338");
        next();
        assertEquals(1, match().currentPlayer);
        ball("#1338");
        next();
        assertEquals(0, match().currentPlayer);
        assertEquals(1, match().playerStates[0].frame);
        assertEquals(1, match().playerStates[1].frame);

        type("#3833");
        waitFor("player 2's turn", () -> match().currentPlayer == 1 && match().state == 6);
        type("#3933");
        waitForView(7, 53);
        // Left soft key every 300 ms until view 53 is left, however many screens it shows.
        while (game().currentView == 53) {
            press(LSK);
            Thread.sleep(300);
        }
        waitForView(7, 56);
        assertEquals(300, match().playerStates[0].getTotalScore());
        press(FIRE);
        waitForView(7, 57);
        assertEquals(0, match().playerStates[1].getTotalScore());
        assertEquals("  --  --  --  --  --  --  --  --  -- --", match().playerStates[1].name.substring(0, 39));
        press(RIGHT);
        waitForView(7, 56);
    }
}
