package unnamed;

import static org.junit.Assert.*;
import static unnamed.CupSteps.*;
import static unnamed.MatchSteps.*;
import static unnamed.MidletHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The computer bowler's rules: its plan from the presets and the rack, its time at the line, its figure. */
public class ComputerBowlerTest {
    /**
     * The pins of a real match's rack, shared by every test here; each test sets the rack it needs
     * with rack().
     */
    static Pin[] pins;

    @BeforeClass
    public static void match() throws Exception {
        toMainMenu();
        toCups();
        press(FIRE);
        waitForView(5, 28);
        startMatch();
        stop(); // the rack is ours from here on
        pins = ((GameSprite) field(MatchSteps.match(), "pinSet")).pins;
    }

    /**
     * Presets go into pinList in order, each an int[8]: even slots hold spin angle, target x,
     * power and spin, and the odd slot after each holds its random spread. For example, {0, 20,
     * ...} lets the spin angle vary by up to 20.
     */
    static GameSprite bowler(int[]... presets) {
        GameSprite bowler = new GameSprite(game(), 1, "cpu", GameSprite.makeBytes(8));
        for (int[] preset : presets) {
            bowler.pinList.addElement(preset);
        }
        return bowler;
    }

    /** Pins standing: 'i', down: '.'. */
    static void rack(String standing) {
        for (int i = 0; i < pins.length; i++) {
            // State 0 stands a pin and 4 puts it down. The string needs one character per pin, at
            // least pins.length long.
            pins[i].nextState = standing.charAt(i) == 'i' ? 0 : 4;
            pins[i].applyNextState();
        }
    }

    @Test
    public void aFullRackTakesTheFirstPresetAndTheNextFrameTheNextPair() {
        GameSprite bowler = bowler(new int[]{10, 0, 3000, 0, 300000, 0, 16384, 0}, new int[8],
                new int[]{-20, 0, -5000, 0, 250000, 0, 0, 0}, new int[8]);
        rack("iiiiiiiiii");
        // Presets are taken in pairs, one pair per frame. On a full rack the first ball takes the
        // first of a pair, so the next plan takes preset 2.
        bowler.planShot(null, pins);
        assertArrayEquals(new int[]{3000, 10, 300000, 16384},
                new int[]{bowler.targetX, bowler.spinAngle, bowler.startPower, bowler.startSpin});
        assertTrue(bowler.aimLocked);
        bowler.planShot(null, pins);
        assertArrayEquals(new int[]{-5000, -20, 250000, 0},
                new int[]{bowler.targetX, bowler.spinAngle, bowler.startPower, bowler.startSpin});
    }

    @Test
    public void pinsLeftTakeTheSecondPresetAimedAtThem() {
        GameSprite bowler = bowler(new int[8], new int[]{5, 0, 2000, 0, 380000, 0, 0, 0});
        rack("......i..i"); // pins 7 and 10: the back row's ends
        bowler.planShot(null, pins);
        assertEquals(2000, bowler.targetX);
        assertEquals(380000, bowler.startPower);
        // straight at their middle (x 0), plus the preset's 5: the line leaves x 2000 at -6 per
        // 2253 units down the lane to reach x 0 at the back row
        int y = pins[6].position[1];
        assertEquals(5 - 2000 * 2253 / y, bowler.spinAngle);
        rack("......i...");
        bowler.planShot(null, pins);
        // With only pin 7 left, the aim is that pin's x, not the middle of the standing pins.
        assertEquals(5 + (pins[6].position[0] - 2000) * 2253 / y, bowler.spinAngle);
    }

    @Test
    public void thePlanStaysInTheThrowsRanges() {
        rack("iiiiiiiiii");
        GameSprite wild = bowler(new int[]{300, 0, 20000, 0, 400000, 0, -120000, 0}, new int[8]);
        wild.planShot(null, pins);
        // Out-of-range presets are cut to these bounds: 20000 becomes 14754, 300 becomes 212,
        // 400000 becomes 384526 and -120000 becomes -98304.
        assertArrayEquals(new int[]{14754, 212, 384526, -98304},
                new int[]{wild.targetX, wild.spinAngle, wild.startPower, wild.startSpin});
        GameSprite loose = bowler(new int[]{0, 20, 0, 3000, 300000, 40000, 0, 8000}, new int[8]);
        boolean varied = false;
        // Forty random plans must each stay inside the preset's spread. At least one target x must
        // move off 0, or the spread was never applied.
        for (int i = 0; i < 40; i++) {
            loose.planShot(null, pins);
            assertTrue(Math.abs(loose.spinAngle) <= 20 && Math.abs(loose.targetX) <= 3000
                    && Math.abs(loose.startPower - 300000) <= 40000 && Math.abs(loose.startSpin) <= 8000);
            varied |= loose.targetX != 0;
        }
        assertTrue(varied);
    }

    @Test
    public void itThrowsOnceItsTimeAtTheLineIsUp() {
        GameSprite bowler = bowler(new int[8], new int[8]);
        bowler.schedule(5000, true); // the intro: held
        bowler.advanceAnimation(6000, true);
        assertFalse(bowler.isReadyToThrow());
        bowler.schedule(5000, false); // the intro's left soft key
        // 4900 ms is not enough and 100 ms more is, so the bowler turns ready exactly at the
        // scheduled 5000 ms.
        bowler.advanceAnimation(4900, false);
        assertFalse(bowler.isReadyToThrow());
        bowler.advanceAnimation(100, false);
        assertTrue(bowler.isReadyToThrow());
        rack("iiiiiiiiii");
        bowler.planShot(null, pins); // each ball: a moment at the line first
        assertFalse(bowler.isReadyToThrow());
        // After each plan the bowler stands at the line for some time, and 1200 ms is enough for
        // it.
        bowler.advanceAnimation(1200, true);
        assertTrue(bowler.isReadyToThrow());
    }

    @Test
    public void theFigureReacts() {
        GameSprite bowler = bowler(new int[8], new int[8]);
        assertEquals(10, bowler.offsetX); // the avatar layout: its shadow spans x 10 to 90
        assertEquals(90, bowler.width);
        assertEquals(100, bowler.portraits[0].getWidth());
        // Result 1 is a cheer that is over within 1000 ms. Result 2 flips the figure, and
        // setReaction(null) clears both the reaction and the flip.
        bowler.markResult(1);
        assertTrue(bowler.isBusy());
        assertFalse(bowler.flipped);
        bowler.advanceAnimation(1000, true);
        assertFalse("the cheer is over", bowler.isBusy());
        bowler.markResult(2);
        assertTrue(bowler.flipped);
        bowler.setReaction(null);
        assertFalse(bowler.isBusy());
        assertFalse(bowler.flipped);
    }

    @Test
    public void theBeatenBowlersLooksAreTheUnlockedOnes() {
        // (character, look) as the editor opens them (awards 19 to 25 beat characters 0, 2, 4, 6, 5, 9, 10)
        int[] faces = {0, 3, 4, 4, 5, 5, 9, 6, 10, 7};
        int[] outfits = {0, 4, 2, 5, 6, 6, 5, 7};
        for (int character = 0; character < 13; character++) {
            byte[] look = GameSprite.makeBytes(character);
            // A face value below 3, or an outfit value below 4, counts as none of the unlocked
            // looks (-1).
            assertEquals(unlocked(faces, character), look[1] < 3 ? -1 : look[1]);
            assertEquals(unlocked(outfits, character), look[10] < 4 ? -1 : look[10]);
        }
    }

    /** The value a character's look must have among the unlocked ones, -1 for none of them. */
    private static int unlocked(int[] pairs, int character) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i] == character) {
                return pairs[i + 1];
            }
        }
        return -1;
    }
}
