/*
 * Binds a GameScreen canvas to the MIDlet lifecycle. The constructor stores the canvas statically
 * and shows it, startApp starts its thread, pauseApp calls stopPlayer, and destroyApp stops the
 * canvas and resets it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class AppHolder extends MIDlet {
    private static GameScreen gameCanvas;

    public void destroyApp(boolean unconditional) {
        GameScreen canvas = gameCanvas;
        canvas.running = false;
        canvas.notifyState();
        canvas.reset();
    }

    public static AppHolder midlet;

    public AppHolder(GameScreen gameCanvas) {
        midlet = this;
        AppHolder.gameCanvas = gameCanvas;
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    protected void pauseApp() {
        gameCanvas.stopPlayer();
    }

    protected void startApp() {
        gameCanvas.startThread();
    }

}
