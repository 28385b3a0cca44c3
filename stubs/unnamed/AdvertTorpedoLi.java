package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the advert service that ExtendTorpedoMidlet shows before the game (not the real
 * service, which is not part of this project): a plain screen that says it is an advert. Its left
 * soft key or FIRE goes on to the game, its right soft key ends the MIDlet.
 */
public class AdvertTorpedoLi extends Canvas {
    private static AdvertTorpedoLi instance;
    private final ExtendTorpedoMidlet midlet;

    private AdvertTorpedoLi(ExtendTorpedoMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    public static AdvertTorpedoLi Instance(ExtendTorpedoMidlet midlet) {
        if (instance == null) {
            instance = new AdvertTorpedoLi(midlet);
        }
        return instance;
    }

    /** Whether the advert comes before the game. */
    public boolean isStartScreen() {
        return true;
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        g.drawString("Advert", getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("Play", 2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Exit", getWidth() - 2, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /** Going on lets the MIDlet start the game and show it in place of the advert. */
    protected void keyPressed(int keyCode) {
        if (keyCode == -6 || keyCode == -5 || keyCode == KEY_NUM5) {
            midlet.startOriginApp();
        } else if (keyCode == -7) {
            midlet.destroyOriginApp();
            midlet.notifyDestroyed();
        }
    }
}
