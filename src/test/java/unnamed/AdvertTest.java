package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** ExtendTorpedoMidlet: the advert first, then the game; the advert's exit ends the MIDlet. */
public class AdvertTest {
    /**
     * The casts hold only while the harness runs ExtendTorpedoMidlet, as startAdvert starts it.
     */
    static AdvertTorpedoLi advert() {
        return AdvertTorpedoLi.Instance((ExtendTorpedoMidlet) AppHolder.midlet);
    }

    @Test
    public void theAdvertLeadsToTheGame() throws Exception {
        startAdvert();
        // Gives the MIDlet time to put the advert on the display before it is checked.
        Thread.sleep(500);
        assertSame("the advert is shown first", advert(), Display.getDisplay(AppHolder.midlet).getCurrent());
        // No game thread may exist while the advert is shown.
        assertNull("the game has not started", field(game(), "gameThread"));
        // on the event thread, as a key press comes: the display switches only after it returns
        Display.getDisplay(AppHolder.midlet).callSerially(() -> advert().keyPressed(LSK));
        waitFor("the game canvas", () -> Display.getDisplay(AppHolder.midlet).getCurrent() == game());
        // On this host the game's canvas is shown for a moment before the advert covers it, so the
        // game went on as interrupted: 5 goes on, to the publisher logo and the loading.
        waitFor("the interrupted game", () -> GameScreen.interrupted);
        press('5');
        waitFor("the publisher logo", () -> game().peekStack() == 1 && !GameScreen.interrupted);
        waitForView(5, 0);
    }

    @Test
    public void theAdvertsExitEndsTheMidlet() throws Exception {
        startAdvert();
        Thread.sleep(500);
        // The right soft key on the advert ends the MIDlet: the game stops, its thread is gone,
        // and the host is told.
        advert().keyPressed(RSK);
        waitFor("the MIDlet to end", () -> !game().running);
        assertNull(field(game(), "gameThread"));
        // The destroyed state is a private field of MIDlet, so it is read by reflection.
        java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue("the host is told the MIDlet is destroyed", destroyed.getBoolean(AppHolder.midlet));
    }

    static void startAdvert() throws Exception {
        startMidlet("unnamed.ExtendTorpedoMidlet");
    }
}
