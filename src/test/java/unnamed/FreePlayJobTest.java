package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class FreePlayJobTest {
	@Test
	public void pickerRefusesLockedChaptersAndABoardWonOnTheClockKeepsItsBestTime() throws Exception {
		startToMainMenu();
		waitForRecord(0); choose(1);
		waitForRecord(9); press(DOWN); press(RIGHT);
		assertEquals(149, MahjongCanvas.hintsTextId); // Reverse
		assertTrue(MahjongCanvas.hintsEnabled);
		press(LEFT_SOFT);
		waitForRecord(0); choose(1);
		waitForRecord(9);
		assertEquals(148, MahjongCanvas.hintsTextId); // a new visit starts in Normal, as the label says
		press(LEFT); // level 1 of chapter 1 wraps to level 5 of chapter 6, still locked
		assertEquals(6, MahjongCanvas.gameSpeed);
		assertEquals(5, MahjongCanvas.mode);
		press(FIRE);
		waitForRecord(32); press(FIRE);
		waitForRecord(9); press(RIGHT); press(FIRE);
		waitFor("the press prompt", () -> MahjongCanvas.state == 2 && Assets.isLoading() && Assets.stack[Assets.stackTop] == 22);
		press(FIRE);
		assertEquals(9, record());
		assertEquals(1, MahjongCanvas.stage);
		assertEquals(0, GameScreen.timeLeft);
		matchAPair(); // the clock starts with the first move
		sleep(2200);
		int seconds = GameScreen.timeLeft;
		assertTrue("the clock counts up: " + seconds, seconds >= 1);
		type("#2012"); // debug code: win now
		if (record() == 12 && GameScreen.currentAction > 0) {
			press(FIRE); // the 0 of the code opened the tile help
		}
		press(FIRE);
		waitForRecord(37);
		RecordStore store = RecordStore.openRecordStore("freeplay.dat", false);
		DataInputStream best = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		assertTrue(GameScreen.timeLeft >= seconds);
		assertEquals(GameScreen.timeLeft, best.readInt());
		assertEquals(1000, best.readInt());
		press(FIRE, 2);
		waitForRecord(9);
		assertEquals(1, MahjongCanvas.state);
	}

	/** Selects two free tiles of one kind (free as the game's isTopCell says), moving the cursor with held arrows. */
	private static void matchAPair() throws Exception {
		GameScreen g = canvas.gameScreen;
		Method free = GameScreen.class.getDeclaredMethod("isTopCell", int.class, int.class, int.class);
		free.setAccessible(true);
		byte[][][] c = GameScreen.cells;
		java.util.List<int[]> seen = new java.util.ArrayList<int[]>();
		for (int x = 0; x < c.length; x++)
			for (int y = 0; y < c[x].length; y++)
				for (int z = 0; z < c[x][y].length; z++)
					if (c[x][y][z] > 0 && c[x][y][z] < 35 && (Boolean) free.invoke(g, x, y, z)) {
						for (int[] t : seen)
							if (c[t[0]][t[1]][t[2]] == c[x][y][z]) {
								select(g, t);
								select(g, new int[] {x, y, z});
								waitFor("the match", () -> GameScreen.undoCount > 0 && g.state == 1);
								return;
							}
						seen.add(new int[] {x, y, z});
					}
		fail("no free pair");
	}

	private static void select(GameScreen g, int[] t) {
		for (int i = 0; i < 40 && (g.slotCol[3] != t[0] || g.slotRow[3] != t[1] || g.slotDepth[3] != t[2]); i++) {
			int key = g.slotRow[3] > t[1] ? UP : g.slotRow[3] < t[1] ? DOWN : g.slotCol[3] > t[0] ? LEFT : RIGHT;
			int at = g.slotCol[3] * 256 + g.slotRow[3] * 16 + g.slotDepth[3];
			canvas.keyPressed(key);
			waitFor("the cursor", () -> g.slotCol[3] * 256 + g.slotRow[3] * 16 + g.slotDepth[3] != at);
			canvas.keyReleased(key);
			sleep(150);
		}
		press(FIRE);
	}

	/** Moves the list selection to a row (however many presses that takes), then selects it. */
	private static void choose(int row) {
		for (int i = 0; i < 12 && LevelScreen.currentIndex != row; i++) {
			press(DOWN);
		}
		press(FIRE);
	}
}
