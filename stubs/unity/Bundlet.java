/*
 * Stand-in for the platform SDK's MIDlet base class (unity.Bundlet), which is outside this project.
 * It is a plain MIDlet with the one helper the game calls; everything else is MIDlet's own.
 */
package unity;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class Bundlet extends MIDlet {
	public static Display getDisplay(MIDlet midlet) {
		return Display.getDisplay(midlet);
	}
}
