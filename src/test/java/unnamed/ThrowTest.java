/*
 * Plays one throw of a quick game with simulated key presses and checks each phase by polling the
 * match's state number and private fields. The lane wait stores the running match in the static
 * field that aim and waitForState read, so both helpers work only after it. The states follow a
 * fixed order: 6 while the ball is placed, 8 while aiming, 7 while the power gauge runs, then the
 * roll, the pin view, and 14 or 15 once the roll has settled. The test then switches the aim
 * setting and checks that the next throw's aim moves by itself.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import org.junit.Test;

/** A throw in a quick game, played with the keys: position, direction, power, spin, pins. */
public class ThrowTest {
    static BowlingScreen match;

    /**
     * aimX holds the aim in state 8 and the gauge value in state 7, so each check reads it only
     * within one state.
     */
    static int aim() throws Exception {
        return (Integer) field(match, "aimX");
    }

    static void waitForState(int state) throws Exception {
        waitFor("match state " + state, () -> match.state == state);
    }

    @Test
    public void theKeysThrowTheBallAndThePinsFall() throws Exception {
        start();
        toMainMenu(RSK);
        GameScreen.hintsEnabled = false; // a bowler who has seen the hints: Play goes straight to the match
        GameScreen.canContinue = false; // aim: manual
        press(FIRE);
        waitForView(5, 6);
        press(FIRE); // quick game
        waitForStack(9);
        press(FIRE);
        // The assignment inside the condition captures the match object as soon as the game
        // creates it.
        waitFor("the lane", () -> (match = game().animator) != null && match.state == 6);
        Pin ball = (Pin) field(match, "ball");
        GameSprite rack = (GameSprite) field(match, "pinSet");

        press(RIGHT);
        int right = ball.position[0];
        assertTrue("RIGHT slides the ball", right > 0);
        press(LEFT);
        assertTrue("LEFT slides it back", ball.position[0] < right);
        press(FIRE);

        waitForState(8);
        int straight = aim();
        press(RIGHT);
        // One RIGHT press moves the manual aim by exactly 20.
        assertEquals("manual aim follows RIGHT", straight + 20, aim());
        press(LEFT);
        Thread.sleep(300);
        assertEquals("and stays put without keys", straight, aim());
        press(FIRE);

        waitForState(7);
        int power = aim();
        Thread.sleep(150);
        assertNotEquals("the power gauge moves", power, aim());
        press(FIRE);

        waitFor("the ball to roll down the lane", () -> ball.state == 2);
        GameSprite spinMeter = (GameSprite) field(match, "spinMeter");
        press(RIGHT);
        // One RIGHT press during the roll sets the tilt to 16384, and the meter switches to its
        // animation 1.
        assertEquals("RIGHT adds spin", 16384, ball.tilt);
        assertEquals("the spin meter shows it on the right", 1, field(spinMeter, "animation"));

        waitFor("the pin view", () -> (Integer) field(match, "optionIndex") == 1);
        for (boolean standing : rack.standingAtImpact) {
            assertTrue(standing);
        }
        waitFor("the roll to settle", () -> match.state == 14 || match.state == 15);
        int down = 0;
        for (boolean standing : rack.standingPins) { // the rack as the roll settled (a replay re-racks)
            down += standing ? 0 : 1;
        }
        assertTrue("a ball near the middle knocks pins down: " + down, down > 0);
        // Up to 30 FIRE presses, stopping as soon as the lane is back in state 6.
        for (int i = 0; i < 30 && match.state != 6; i++) {
            press(FIRE); // ends a replay, closes the outcome
        }
        assertEquals("the caption of every replay, a spare's too", "REPLAY", text(135));

        GameScreen.canContinue = true; // aim: auto
        press(FIRE);
        waitForState(8);
        int first = aim();
        Thread.sleep(200);
        assertNotEquals("the aim swings by itself", first, aim());
    }
}
