/*
 * Drives a static MahjongCanvas through the MIDP lifecycle. setCanvas must supply the canvas
 * before startApp, which starts the game once and on later calls only resumes it.
 */
package com.ixtatec.supermahjongq;

import javax.microedition.lcdui.Display;

import unity.Bundlet;

import unnamed.MahjongCanvas;

public class Gamelet extends Bundlet { 
	public Display display = null;
	public static MahjongCanvas canvas = null;
	public static boolean started = false;
	
	public static void setCanvas(MahjongCanvas canvas) { Gamelet.canvas = canvas; }
	
	public void startApp() { 
		// After a pause, calls only re-show the canvas, so the game is started and the display set
		// just once.
		if (started) { canvas.showNotify(); return; }
		started = true;
		canvas.startGame();
		canvas.showNotify();
		
		if (display == null) { 
			display = getDisplay(this);
			display.setCurrent(canvas);
		}
	}

	public void pauseApp() { 
		canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		if (canvas != null) { 
			MahjongCanvas.stopGame();
			canvas = null; 	
		}
        notifyDestroyed();
	}
	
	public final void exit() {
		destroyApp(true);
	}
}
