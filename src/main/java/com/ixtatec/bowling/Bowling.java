/*
 * Hands a new GameScreen to AppHolder, then calls setClosing on GameScreen.instance when the
 * UNITYDEMOMODE application property is exactly "Y".
 */
package com.ixtatec.bowling;

import javax.microedition.midlet.MIDlet;

import unnamed.AppHolder;
import unnamed.GameScreen;

public class Bowling extends AppHolder {

	public Bowling() {
		super(new GameScreen() );
		String mode = ((MIDlet) midlet).getAppProperty("UNITYDEMOMODE");
		// getAppProperty returns null when the property is absent, and equals is case-sensitive,
		// so "y" leaves demo mode off.
		if(mode != null && mode.equals("Y") )
			GameScreen.instance.setClosing();
	}

}
