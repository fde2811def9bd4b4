/*
 * Enters debug codes on the board through the code helper and checks the game statics after each
 * one. It covers the display flags, the frozen clock and its seconds, three stage values, and the
 * record that code 2116 brings up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;
import static unnamed.WinJobTest.*;

import org.junit.Test;

public class DebugCodesJobTest {
	@Test
	public void poundAndFourDigitsChangeTheGame() {
		toBoard();
		code("2005");
		code("2006");
		assertTrue(MahjongCanvas.showFps && MahjongCanvas.showMemory);
		code("2009");
		code("2013");
		assertTrue(GameScreen.timerFrozen);
		assertEquals(5, GameScreen.timeLeft);
		code("1003");
		// The stage codes are checked one after another, and each starts from the stage the
		// previous code left.
		assertEquals(3, MahjongCanvas.stage);
		code("2008");
		assertEquals(4, MahjongCanvas.stage);
		code("2014");
		assertEquals(5, MahjongCanvas.stage);
		code("2116");
		waitForRecord(34);
	}
}
