package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import org.junit.Test;

/** The bowler editor on the play menu's bowler row: the look is edited, kept, and saved. */
public class BowlerEditorTest {
    /**
     * firstStart is not read; the same steps serve before and after a restart.
     */
    static void toPlayMenu(boolean firstStart) throws Exception {
        toMainMenu(LSK);
        choose(text(185));
        waitForView(5, 6);
    }

    static byte[] look() {
        return game().getPlayerBytes();
    }

    @Test
    public void editedLookIsKeptAfterRestart() throws Exception {
        start();
        toPlayMenu(true);
        choose(text(311));
        waitForStack(10);
        // faces 3 to 7 wait for their unlock awards, so RIGHT wraps from 2 to 0
        press(RIGHT, RIGHT, RIGHT);
        assertEquals(0, look()[1]);
        // the right soft key drops the changes and goes back
        press(RIGHT, RSK);
        waitForView(5, 6);
        assertEquals(0, look()[1]);

        ((boolean[]) field(game(), "achievements"))[19] = true;
        choose(text(311));
        waitForStack(10);
        // After DOWN, LEFT changes the next row's value, which must end as 1.
        press(RIGHT, RIGHT, RIGHT, DOWN, LEFT);
        assertEquals(3, look()[1]);
        assertEquals(1, look()[2]);
        assertTrue(GameSprite.avatarLayers(look()).startsWith("/bodyPal_00.png,/face_1_square.png,"));
        press(LSK);
        waitForView(5, 6);
        assertTrue("the bowler row does not count as the first match's setup", GameScreen.hintsEnabled);

        // Face, the next value and byte 11 must all come back from storage after the restart.
        stop();
        restart();
        toPlayMenu(false);
        assertEquals(3, look()[1]);
        assertEquals(1, look()[2]);
        assertEquals(1, look()[11]);
    }
}
