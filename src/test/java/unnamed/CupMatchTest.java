package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupSteps.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import org.junit.Test;

/** A cup match: the opponent's intro, the computer bowler's balls (FIRE hurries one), the result by score. */
public class CupMatchTest {
    /**
     * Balls thrown by the computer: two per finished frame plus its ball in the current frame.
     * Frame 1 with rollIndex 0 gives 2.
     */
    static int cpuBalls() {
        GameSprite record = match().playerStates[1];
        return 2 * record.frame + record.rollIndex;
    }

    /** The human's frame: two balls that take no pins. */
    static void humanFrame() throws Exception {
        // State 6 is a ball waiting on the lane, and state 14 is its outcome shown.
        waitFor("the human's ball", () -> match().currentPlayer == 0 && match().state == 6);
        type("#1338");
        waitFor("the outcome", () -> match().state == 14);
        press(FIRE);
        waitFor("the second ball", () -> match().state == 6);
        type("#1338");
        waitFor("the outcome", () -> match().state == 14);
        press(FIRE);
    }

    @Test
    public void theComputerBowlerPlaysItsTurns() throws Exception {
        toMainMenu();
        toCups();
        press(FIRE);
        waitForView(5, 28);
        press(FIRE);
        waitForStack(9);
        press(FIRE);
        waitForView(7, 52);
        assertEquals(text(126), title());
        assertEquals(text(142), match().players[1].name); // Mike, the bronze cup's first
        press(LSK);
        waitForState(6);

        humanFrame();
        // its first ball: it waits at the line, then its ball rolls down the lane to the pins
        waitFor("the computer at the line", () -> match().currentPlayer == 1 && match().state == 6);
        long start = System.currentTimeMillis();
        waitFor("the computer's throw", () -> match().state == 10);
        // Left alone, the computer spends more than 3 s at the line before the throw (state 10).
        assertTrue(System.currentTimeMillis() - start > 3000);
        Pin ball = (Pin) field(match(), "ball");
        waitFor("the ball at the pins", () -> ball.state == 3 || ball.turnEnded);
        waitFor("its ball counted", () -> cpuBalls() == 1);

        // FIRE hurries its next ball (its second, or its first of frame 2 after a strike)
        if (match().playerStates[1].frame == 1) {
            humanFrame();
        }
        // Counted before FIRE, so any ball thrown after the press raises it.
        int balls = cpuBalls();
        waitFor("the computer at the line", () -> match().currentPlayer == 1 && match().state == 6);
        start = System.currentTimeMillis();
        press(FIRE);
        waitFor("its ball counted", () -> cpuBalls() > balls);
        // With FIRE the ball comes within 1 s, against more than 3 s without it.
        assertTrue(System.currentTimeMillis() - start < 1000);

        // the rest by code: no pins for the human, the opponent's frames filled: the human loses
        waitFor("the human's ball", () -> match().currentPlayer == 0 && match().state == 6);
        finish("#3933");
        assertTrue(match().playerStates[1].getTotalScore() > 0);
        assertFalse(match().playerSwitched);
        // A loss resets the win streak to 0.
        assertEquals(0, BowlingScreen.winStreak);
        // lost: play again (left) or the menu (right); again is the same opponent
        sheets();
        waitForView(7, 59);
        // On the lost screen, slots[5] holds the game's cancel command.
        assertSame(field(game(), "cmdCancel"), game().screen.slots[5]);
        press(LSK);
        waitForStack(9);
        press(FIRE);
        waitForView(7, 52);
        assertEquals(text(142), match().players[1].name);
    }
}
