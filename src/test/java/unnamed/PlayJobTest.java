/*
 * Walks a new player to the first story board through reachBoard, which GameRulesTest also uses,
 * then checks that a pair is matched and undone and that the tile help and pause menu open on the
 * board. findFreePair finds a matching pair with GameScreen's private isTopCell and canPair,
 * called by reflection on a spare instance. moveTo steers the live cursor by holding arrows and
 * watching slot 3.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class PlayJobTest {
	@Test
	public void aPairIsMatchedUndoneAndTheHelpAndPauseMenusOpenOnTheBoard() throws Exception {
		GameScreen g = reachBoard();
		assertEquals(570, GameScreen.timeLeft);
		int[] p = findFreePair();
		assertNotNull("a free pair on the dealt board", p);
		byte a = GameScreen.cells[p[0]][p[1]][p[2]], b = GameScreen.cells[p[3]][p[4]][p[5]];
		moveTo(g, p[0], p[1], p[2]);
		press(FIRE);
		assertEquals(2, g.state);
		moveTo(g, p[3], p[4], p[5]);
		press(FIRE);
		waitFor("the match", () -> g.state == 1);
		assertEquals(0, GameScreen.cells[p[0]][p[1]][p[2]] + GameScreen.cells[p[3]][p[4]][p[5]]);
		assertTrue(GameScreen.scoreValue > 0);
		assertEquals(96, GameCanvasBase.getSoftKey(1));
		press(LEFT_SOFT);
		waitFor("the undo", () -> g.state == 1 && GameScreen.undoCount == 0);
		assertEquals(a, GameScreen.cells[p[0]][p[1]][p[2]]);
		assertEquals(b, GameScreen.cells[p[3]][p[4]][p[5]]);
		assertEquals(0, GameScreen.scoreValue);
		moveTo(g, p[0], p[1], p[2]);
		press('0');
		waitFor("the tile help", () -> GameScreen.currentAction == a && LevelScreen.cachedSequence[1] == 52);
		press(RIGHT_SOFT);
		assertEquals(0, GameScreen.currentAction);
		press(RIGHT_SOFT);
		waitForRecord(13);
		assertTrue(g.inMenu);
		press(RIGHT_SOFT);
		assertTrue(!g.inMenu && MahjongCanvas.state == 2);
		assertTrue("the story clock counts down", GameScreen.timeLeft < 570);
	}

	/** Main menu → Play → slot 1 → name typed on the keypad → story page → map → the first board. */
	static GameScreen reachBoard() {
		startToMainMenu();
		waitForRecord(0);
		press(FIRE);
		waitForRecord(26);
		press(FIRE);
		waitForRecord(27);
		// Five presses on this key empty the offered name; multi-tap 555, 66, 777 then spells LNR.
		press(LEFT_SOFT, 5);
		type("55566777");
		assertEquals("LNR", LevelScreen.inputBuffers[0].toString());
		press(RIGHT_SOFT);
		waitForRecord(10);
		press(FIRE);
		waitForRecord(11);
		press(FIRE);
		waitFor("the deal", () -> Assets.isLoading() && Assets.stack[Assets.stackTop] == 22);
		press(FIRE);
		waitForRecord(12);
		assertEquals(2, MahjongCanvas.state);
		assertEquals(73, GameScreen.currentAction); // the two tutorials of stage 1
		press(RIGHT_SOFT);
		waitFor("the second tutorial", () -> GameScreen.currentAction == 62);
		press(RIGHT_SOFT);
		waitFor("the board", () -> GameScreen.currentAction == 0);
		return MahjongCanvas.gameScreen;
	}

	/**
	 * A spare instance, so that setting pieceTypes[4] and [3] for canPair leaves the live board's
	 * selection alone; cells is static, so isTopCell still reads the live board.
	 */
	private static final GameScreen rules = new GameScreen();

	/** GameScreen's own private rule, called on a spare instance (the board is static). */
	private static boolean rule(String name, Object... args) throws Exception {
		// Takes the first declared method with that name, whatever its parameter types; the int
		// arguments arrive boxed.
		for (Method m : GameScreen.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return (Boolean) m.invoke(rules, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static int[] findFreePair() throws Exception {
		byte[][][] c = GameScreen.cells;
		java.util.List<int[]> free = new java.util.ArrayList<>();
		for (int x = 0; x < GameScreen.levelCols; x++)
			for (int y = 0; y < GameScreen.levelRows; y++)
				for (int z = 0; z < GameScreen.levelDepth; z++)
					if (c[x][y][z] > 0 && c[x][y][z] < 43 && rule("isTopCell", x, y, z)) free.add(new int[] {x, y, z});
		for (int[] a : free) {
			for (int[] b : free) {
				rules.pieceTypes[4] = c[a[0]][a[1]][a[2]];
				rules.pieceTypes[3] = c[b[0]][b[1]][b[2]];
				// a != b compares references, so a tile never pairs with itself; the first pair
				// found wins, and null means none.
				if (a != b && rule("canPair", 4, 3)) return new int[] {a[0], a[1], a[2], b[0], b[1], b[2]};
			}
		}
		return null;
	}

	/** The board moves the cursor while an arrow is held (with auto-repeat): release once it moved. */
	private static void moveTo(GameScreen g, int x, int y, int z) {
		// Rows are matched before columns and depth is never steered, so the assert below catches
		// a cursor at the wrong depth; 40 steps bound the loop.
		for (int i = 0; i < 40 && cursor(g) != (x << 16 | y << 8 | z); i++) {
			int at = cursor(g), key = g.slotRow[3] < y ? DOWN : g.slotRow[3] > y ? UP : g.slotCol[3] < x ? RIGHT : LEFT;
			canvas.keyPressed(key);
			// Released once the cursor moves (or after about a second), so auto-repeat cannot
			// carry it past the target.
			for (int t = 0; t < 100 && cursor(g) == at; t++) {
				sleep(10);
			}
			canvas.keyReleased(key);
			sleep(100);
		}
		assertEquals("cursor", x << 16 | y << 8 | z, cursor(g));
	}

	private static int cursor(GameScreen g) {
		// Column 2, row 4, depth 1 packs to 2<<16 | 4<<8 | 1 = 132097.
		return g.slotCol[3] << 16 | g.slotRow[3] << 8 | g.slotDepth[3];
	}
}
