/*
 * Checks ten-pin scoring on a GameSprite score record, driven the way a match drives it: advance
 * takes one ball's pin count and returns whether the current frame takes another ball, and
 * setFrame moves on. Frame scores stay -1 until a strike's or spare's bonus balls arrive. The name
 * string holds four mark characters per frame. A record written as ints reads back with the same
 * marks and scores.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

/** Ten-pin scoring in the score record, fed ball by ball as the match feeds it. */
public class ScoreRulesTest {
    /** Plays the balls frame by frame, moving on when a frame takes no more. */
    private static GameSprite play(int... balls) {
        GameSprite record = new GameSprite(false, false);
        for (int pins : balls) {
            // A false return means the frame takes no more balls; setFrame(10) is held at frame 9,
            // as the second test shows, so extra balls do not move past the tenth frame.
            if (!record.advance(pins)) {
                record.setFrame(record.frame + 1);
            }
        }
        return record;
    }

    private static String scores(GameSprite record) {
        return Arrays.toString(record.frameScores);
    }

    @Test
    public void strikesAndSparesWaitForTheirBonusBalls() {
        GameSprite record = new GameSprite(false, false);
        assertFalse(record.advance(10));
        record.setFrame(1);
        assertEquals(-1, record.frameScores[0]);
        // With no frame scored yet, the total is -1 rather than 0.
        assertEquals(-1, record.getTotalScore());
        assertTrue(record.advance(7));
        assertEquals(-1, record.frameScores[0]);
        assertFalse(record.advance(3));
        record.setFrame(2);
        // Frame 0 gets its strike plus the next two balls, 10 + 7 + 3 = 20; frame 1 then waits for
        // the 9, giving 10 + 9 = 19 and a total of 39.
        assertEquals(20, record.frameScores[0]);
        assertEquals(-1, record.frameScores[1]);
        record.advance(9);
        assertEquals(39, record.getTotalScore());
        record.advance(0);
        assertEquals("[20, 39, 48, -1, -1, -1, -1, -1, -1, -1]", scores(record));
        assertEquals("   X  7/  9-", record.name.substring(0, 12));
        // scoreAt(frame, ball) gives a single ball's pins, here the 9 of frame 2.
        assertEquals(9, record.scoreAt(2, 0));
        assertFalse(record.isComplete());
        // a gutter first ball and all ten on the second is a spare, not a strike
        assertEquals("  -/", play(0, 10).name.substring(0, 4));
    }

    @Test
    public void theTenthFrameTakesAThirdBallOnlyAfterAStrikeOrASpare() {
        // Eighteen gutter balls fill frames 0 to 8, leaving the record on the tenth frame (index
        // 9).
        int[] nine = new int[18];
        GameSprite open = play(nine);
        assertEquals(9, open.frame);
        assertTrue(open.advance(3));
        assertFalse(open.advance(4));
        assertTrue(open.isComplete());
        assertEquals(7, open.getTotalScore());

        GameSprite spare = play(nine);
        spare.advance(6);
        assertTrue(spare.advance(4));
        assertFalse(spare.isComplete());
        assertFalse(spare.advance(5));
        assertEquals(15, spare.getTotalScore());
        assertEquals(" 6/5", spare.name.substring(36));
        assertFalse(spare.hasStrikeBonus);

        GameSprite strike = play(nine);
        strike.advance(10);
        // Two strikes in the tenth frame still allow a third ball: 10 + 10 + 2 = 22.
        assertTrue(strike.advance(10));
        assertFalse(strike.advance(2));
        assertEquals(22, strike.getTotalScore());
        assertEquals(" XX2", strike.name.substring(36));
        assertTrue(strike.hasStrikeBonus);
        // past the tenth frame the record stays on it
        strike.setFrame(10);
        assertEquals(9, strike.frame);
        assertEquals(0, strike.rollIndex);
    }

    @Test
    public void aPerfectGameAndAGutterGame() {
        GameSprite perfect = play(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        assertEquals("[30, 60, 90, 120, 150, 180, 210, 240, 270, 300]", scores(perfect));
        assertEquals("   X   X   X   X   X   X   X   X   X XXX", perfect.name);
        assertTrue(perfect.isComplete());

        GameSprite gutter = play(new int[20]);
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", scores(gutter));
        assertEquals(0, gutter.getTotalScore());
        assertEquals("  --  --  --  --  --  --  --  --  -- -- ", gutter.name);
        assertTrue(gutter.isComplete());
        // a new game empties the record
        perfect.startGame();
        assertEquals("[-1, -1, -1, -1, -1, -1, -1, -1, -1, -1]", scores(perfect));
        assertEquals(0, perfect.frame);
        assertEquals("", perfect.name.trim());
    }

    @Test
    public void aSavedRecordReadsBackWithItsMarks() throws Exception {
        // A strike, a 7/3 spare and a 4 in frame 2: frame 0 scores 20 and frame 1 scores 34, and
        // after reading back, a 5 closes frame 2 at 34 + 9 = 43.
        GameSprite record = play(10, 7, 3, 4);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // as GameScreen.saveGame writes a record
        out.writeInt(record.frame);
        out.writeInt(record.rollIndex);
        for (int pins : record.rolls) {
            out.writeInt(pins);
        }
        for (int score : record.frameScores) {
            out.writeInt(score);
        }
        // Only ints are written, so the reading constructor must rebuild the name marks from the
        // stored numbers.
        GameSprite read = new GameSprite(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(record.name, read.name);
        assertEquals(scores(record), scores(read));
        assertEquals(1, read.rollIndex);
        assertFalse(read.advance(5));
        assertEquals(43, read.getTotalScore());
    }
}
