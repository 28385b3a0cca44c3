/*
 * Walks a first-run player from the play menu into the name entry. It checks that backing out, or
 * accepting an empty name, keeps the player there, then keys a name in with multi-tap presses and
 * accepts it. The accepted name must become player 0's name in the match and clear
 * GameScreen.hintsEnabled. It must also be written to record 1 of the "b" record store and still
 * be there after a restart, when the same menu choice skips the entry.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Before the first match the editor leads to the name entry (view 22); the name is player 0's. */
public class NameEntryTest {
    static String label() {
        return new String(game().label);
    }

    @Test
    public void enteredNameIsTheBowlersName() throws Exception {
        start();
        BowlerEditorTest.toPlayMenu(true);
        choose(text(167));
        waitForStack(10);
        press(LSK);
        waitForView(5, 22);
        press(UP, DOWN); // no community: there is no second field to switch to
        press(RSK);
        waitForView(5, 5);
        assertTrue("backing out leaves the name to be asked again", GameScreen.hintsEnabled);
        choose(text(185));
        waitForView(5, 6);
        choose(text(167));
        waitForStack(10);
        press(LSK);
        waitForView(5, 22);
        press(LSK);
        Thread.sleep(300);
        assertEquals("an empty name is refused", 22, game().currentView);
        // Three presses of 5 cycle to L; the pause lets that letter commit, so the next 2 starts a
        // new letter and 6 then gives "LAM".
        type("555");
        Thread.sleep(1200);
        type("26");
        assertEquals("LAM", label());
        press(LEFT);
        assertEquals("LA_", rows()[1]);
        type("23456789");
        assertEquals("at most 8 characters, then no cursor", "LAADGJMP", rows()[1]);
        // Six deletions take the eight letters back to "LA".
        press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
        press(LSK);
        waitFor("the match's players", () -> game().peekStack() == 9 && game().animator.players[0] != null);
        assertEquals("LA", game().animator.players[0].name);
        assertFalse(GameScreen.hintsEnabled);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("b", false).getRecord(1)));
        saved.readBoolean();
        saved.readInt();
        assertEquals("saved as it is accepted", "LA", saved.readUTF());
        saved.skipBytes(11);
        assertFalse(saved.readBoolean());

        stop();
        restart();
        BowlerEditorTest.toPlayMenu(false);
        assertEquals("LA", game().getPlayerName());
        choose(text(167));
        waitForStack(9);
    }
}
