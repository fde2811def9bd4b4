/*
 * Builds the MahjongCanvas in its constructor and hands it to Gamelet before startApp runs.
 */
package com.ixtatec.supermahjongq;

import unnamed.MahjongCanvas;

public class SupermahjongQ extends Gamelet {
	public SupermahjongQ() {
		super();	
		Gamelet.setCanvas(new MahjongCanvas(this));
	}
}
