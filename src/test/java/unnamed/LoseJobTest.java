package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;
import static unnamed.WinJobTest.*;

import java.io.DataInputStream;

import org.junit.Test;

public class LoseJobTest {
	@Test
	public void timeUpCostsALifeNoMovesOffersUndoAndTheLastLifeEndsTheGame() throws Exception {
		toBoard();
		timeUp(); // record 33: a life lost and saved; Quit (right soft-key function: -21, mirrored) → main menu
		assertEquals(4, GameScreen.livesLeft);
		DataInputStream save = saved("save1.dat");
		save.skipBytes(6);
		assertEquals(4, save.readInt());
		press(LEFT_SOFT);
		waitForRecord(0);
		assertEquals(1, MahjongCanvas.state);

		press(FIRE); // Play → slot 1 → Continue: the board again
		go(26, FIRE);
		go(31, FIRE);
		play();
		matchPairs(1); // no moves (code 2116) → Undo takes the pair back
		code("2116");
		go(34, FIRE);
		waitFor("the undo", () -> GameScreen.undoCount == 0 && MahjongCanvas.gameScreen.state == 1);
		assertEquals(0, GameScreen.scoreValue);

		for (int lives = 3; lives > 0; lives--) { // time up → Retry, until the last life
			timeUp();
			assertEquals(lives, GameScreen.livesLeft);
			press(FIRE);
			closePopups();
			assertEquals(570, GameScreen.timeLeft);
		}
		matchPairs(1);
		code("2013");
		waitForRecord(35); // game over: lives back to 5; Main menu saves them
		assertEquals(5, GameScreen.livesLeft);
		go(35, DOWN);
		go(35, FIRE);
		waitForRecord(0);
		save = saved("save1.dat");
		save.skipBytes(6);
		assertEquals(5, save.readInt());
	}

	/** One match starts the clock; code 2013 leaves 5 seconds. */
	private static void timeUp() {
		matchPairs(1);
		code("2013");
		waitForRecord(33);
	}
}
