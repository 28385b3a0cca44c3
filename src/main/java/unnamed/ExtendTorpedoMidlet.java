package unnamed;

import com.ixtatec.bowling.Bowling;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ExtendTorpedoMidlet extends Bowling {
	
	AdvertTorpedoLi advSlip;
	Displayable originCanvas;

	public ExtendTorpedoMidlet() {
		advSlip = AdvertTorpedoLi.Instance(this);
		originCanvas = Display.getDisplay(this).getCurrent();
	}

	public void destroyApp(boolean arg0) {
		super.destroyApp(arg0);
	}

	public void pauseApp() {
		super.pauseApp();
	}

	public void startApp() {
		Displayable current = Display.getDisplay(this).getCurrent();
		// If the advert screen was already recorded as the original, skip it and start the game.
		if (originCanvas == advSlip) {
			super.startApp();
		} else if (current == null || originCanvas != null) {
			if (advSlip.isStartScreen())
				Display.getDisplay(this).setCurrent(advSlip);
			else
				super.startApp();
		} else {
			// First start with something already shown: remember that screen so startOriginApp can
			// return to it after the advert.
			originCanvas = current;
			if (advSlip.isStartScreen())
				Display.getDisplay(this).setCurrent(advSlip);
			else
				super.startApp();
		}
	}

	public void startOriginApp() {
		if (originCanvas == null) {
			super.startApp();
			originCanvas = Display.getDisplay(this).getCurrent();
			// The advert stays current until a display switch is applied, which may come only after
			// this call returns; the game's canvas is the screen to go back to.
			if (originCanvas == advSlip)
				originCanvas = GameScreen.instance;
		}
		Display.getDisplay(this).setCurrent(originCanvas);
		if (!originCanvas.isShown())
			super.startApp();
	}

	public void destroyOriginApp() {
		this.destroyApp(true);
	}

}
