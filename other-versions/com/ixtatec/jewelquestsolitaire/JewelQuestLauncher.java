/*
 * Hands a new GameScreen to the MidletHost superclass as its screen.
 */
package com.ixtatec.jewelquestsolitaire;

import game.GameScreen;

import unnamed.MidletHost;

public class JewelQuestLauncher extends MidletHost {
	public JewelQuestLauncher() {
		super(new GameScreen());
	}
}
