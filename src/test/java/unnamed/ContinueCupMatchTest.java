package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupSteps.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import java.util.Arrays;

import org.junit.Test;

/** A cup match quit from the pause menu goes on after a restart: same frame, same ball, same pins; a new cup asks first. */
public class ContinueCupMatchTest {
    /**
     * One character per pin: '.' for a pin in state 4, 'i' for any other state.
     */
    static String standing() throws Exception {
        StringBuilder pins = new StringBuilder();
        for (Pin pin : ((GameSprite) field(match(), "pinSet")).pins) {
            pins.append(pin.state == 4 ? '.' : 'i');
        }
        return pins.toString();
    }

    @Test
    public void theCupListOffersToContinue() throws Exception {
        toMainMenu();
        toCups();
        press(FIRE);
        waitForView(5, 28);
        startMatch();
        // a first ball that leaves pins 5 to 10 standing
        GameSprite rack = (GameSprite) field(match(), "pinSet");
        // The four pins put down by hand are what the first ball counts, because #1338 itself
        // takes none. After the restart, rolls[0] must be 4.
        for (int i = 0; i < 4; i++) {
            rack.pins[i].nextState = 4;
            rack.pins[i].applyNextState();
        }
        type("#1338");
        waitFor("the second ball", () -> match().playerStates[0].rollIndex == 1 && match().state == 6);
        quit();

        // Stop and restart on the same phone, so the match in progress must come back from what
        // was stored.
        stop();
        restart();
        toMainMenu(RSK);
        toCups();
        // The continue row nests three texts: cup name 323 goes into 327, and that result goes
        // into 329.
        String cont = text(329).replace("$0", text(327).replace("$0", text(323)));
        assertEquals(Arrays.asList(cont, CupListTest.cup(323), CupListTest.cup(324), CupListTest.cup(325), text(41)),
                Arrays.asList(rows()));
        // a new cup asks first; back keeps the cup in progress
        press(DOWN, FIRE);
        waitForView(5, 26);
        press(RSK);
        waitForView(5, 27);
        assertEquals(cont, rows()[0]);
        // Back to the top row, which is the continue row.
        while (game().screen.getSelectedIndex() != 0) {
            press(UP);
        }
        press(FIRE);
        waitForView(5, 28);
        startMatch();
        assertEquals(0, match().currentPlayer);
        assertEquals(0, match().playerStates[0].frame);
        assertEquals(1, match().playerStates[0].rollIndex);
        assertEquals(4, match().playerStates[0].rolls[0]);
        assertEquals("....iiiiii", standing());
        assertEquals(text(142), match().players[1].name);

        // quit again: a new cup (its OK) starts the chosen cup afresh
        quit();
        toCups();
        press(DOWN, FIRE);
        waitForView(5, 26);
        press(LSK);
        waitForView(5, 28);
        startMatch();
        assertEquals(0, match().playerStates[0].rollIndex);
        assertEquals("iiiiiiiiii", standing());
    }
}
