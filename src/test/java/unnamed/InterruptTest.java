/*
 * Checks that hideNotify pauses the game thread behind an interrupted flag that only the 5 key
 * clears, and that a landscape screen ignores keys and paints white portrait text on black.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.MidletHarness.*;

import org.junit.Test;

/** An interruption shows "Press 5 to Continue" until 5 is released; landscape asks for portrait. */
public class InterruptTest {
    @Test
    public void aHiddenGameWaitsForFive() throws Exception {
        start();
        toMainMenu(RSK);
        game().hideNotify();
        waitFor("the game thread to pause", () -> game().frameCount == 2);
        assertTrue(GameScreen.interrupted);
        game().showNotify();
        press(DOWN);
        assertEquals("keys wait for 5", 0, game().screen.getSelectedIndex());
        // The char '5' is sent as its own key code, as type does.
        press('5');
        waitFor("the game to go on", () -> game().frameCount == 0 && !GameScreen.interrupted);
        press(DOWN);
        assertEquals(1, game().screen.getSelectedIndex());
    }

    @Test
    public void landscapeAsksForPortraitAndIgnoresKeys() throws Exception {
        // The harness reads width and height at the next start, so they are set before it and put
        // back at the end.
        width = 320;
        height = 240;
        start();
        Thread.sleep(500);
        press(FIRE, '5');
        assertEquals("keys are ignored", 0, game().currentView);
        snapshot("target/landscape.png");
        java.awt.image.BufferedImage shot = javax.imageio.ImageIO.read(new java.io.File("target/landscape.png"));
        assertEquals("the portrait text is drawn on black", 0, shot.getRGB(5, 5) & 0xffffff);
        // Counts pure white pixels in the top-left 240 by 240 square; more than 300 means text was
        // drawn.
        int white = 0;
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                white += (shot.getRGB(x, y) & 0xffffff) == 0xffffff ? 1 : 0;
            }
        }
        assertTrue("text is drawn: " + white, white > 300);
        width = 240;
        height = 320;
    }
}
