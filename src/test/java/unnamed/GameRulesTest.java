package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The board's rules, played with the fire key on tiles this test lays on the first board. */
public class GameRulesTest {
	private static GameScreen g;

	@BeforeClass
	public static void reachTheBoard() {
		g = PlayJobTest.reachBoard();
	}

	@Test
	public void onlyFreeTilesAreTakenAndOnlyMatchingTilesPair() {
		clear();
		put(2, 4, 0, 5); put(4, 4, 0, 5); put(6, 4, 0, 5); // the middle 5 is boxed in
		put(0, 6, 0, 5); put(0, 6, 1, 9); // this 5 is covered
		tap(4, 4, 0);
		tap(0, 6, 0);
		assertEquals("nothing selected", -1, g.pieceTypes[4]);
		tap(2, 4, 0);
		assertEquals(5, g.pieceTypes[4]);
		tap(2, 4, 0);
		int[][] noMatch = {{5, 6}, {5, 14}, {28, 29}, {35, 39}, {43, 5}, {46, 64}};
		for (int[] p : noMatch) {
			assertEquals(p[0] + "/" + p[1], 0, play(p[0], p[1]));
			assertEquals(p[1], g.pieceTypes[4]); // the selection moved to the second tile
			tap(10, 2, 0);
			assertEquals(-1, g.pieceTypes[4]); // tapped again: deselected
		}
		int[][] match = {{5, 5}, {35, 38}, {40, 42}, {46, 49}, {60, 65}, {64, 52}};
		for (int[] p : match) {
			play(p[0], p[1]);
			assertEquals(p[0] + "/" + p[1] + " removed", 0, GameScreen.cells[0][2][0] + GameScreen.cells[10][2][0]);
		}
	}

	@Test
	public void scoresFaceValuesHonoursFlowersAndRepeatsAndUndoTakesThemBack() {
		clear();
		int[][] pairs = {{5, 5, 5}, {5, 5, 30}, {14, 14, 5}, {23, 23, 5}, {28, 28, 10}, {31, 31, 10}, {35, 37, 15}, {36, 38, 40},
				{39, 42, 15}};
		for (int[] p : pairs) {
			assertEquals(p[0] + "/" + p[1], p[2], play(p[0], p[1]));
		}
		int score = GameScreen.scoreValue;
		press(LEFT_SOFT);
		press(LEFT_SOFT);
		waitFor("two undos", () -> g.state == 1 && GameScreen.scoreValue == score - 55);
		assertEquals(36, GameScreen.cells[0][2][0]);
		assertEquals(38, GameScreen.cells[10][2][0]);
	}

	@Test
	public void specialTilesActAndUndo() {
		clear();
		int time = GameScreen.timeLeft;
		assertEquals("zhong pair scores nothing", 0, play(56, 56));
		assertTrue("zhong adds 142 s", GameScreen.timeLeft > time + 138 && GameScreen.timeLeft <= time + 142);
		press(LEFT_SOFT);
		waitFor("the undo", () -> GameScreen.timeLeft <= time);
		// typhoon blows away every 7; undone, then the up arrow raises only the 5s
		put(4, 4, 0, 7); put(4, 0, 0, 5);
		assertEquals(0, play(51, 7));
		assertEquals(0, GameScreen.cells[4][4][0]);
		press(LEFT_SOFT);
		waitFor("the undo", () -> g.state == 1 && GameScreen.cells[4][4][0] == 7);
		assertEquals(0, play(48, 5));
		assertEquals(6, GameScreen.cells[4][0][0]);
		assertEquals(6, GameScreen.cells[10][2][0]);
		assertEquals(7, GameScreen.cells[4][4][0]);
		press(LEFT_SOFT);
		waitFor("the undo", () -> g.state == 1 && GameScreen.undoCount == 0);
		assertEquals(5, GameScreen.cells[4][0][0]);
		assertEquals(48, GameScreen.cells[0][2][0]);
		// hint: with three moves or fewer, * shows one
		play(9, 9);
		assertTrue(g.pendingMoves <= 3);
		press(STAR);
		assertEquals(26, g.state);
	}

	/** Lays t1 and t2 on two free places, taps both and returns the points scored. */
	private static int play(int t1, int t2) {
		put(0, 2, 0, t1); put(10, 2, 0, t2);
		int before = GameScreen.scoreValue;
		tap(0, 2, 0);
		tap(10, 2, 0);
		waitFor("the move", () -> g.state == 1 || g.state == 2);
		return GameScreen.scoreValue - before;
	}

	/** Empties the board except for the free goal pair, so a move always remains. */
	private static void clear() {
		waitFor("the board to settle", () -> g.state == 1);
		for (byte[][] column : GameScreen.cells) {
			for (byte[] stack : column) java.util.Arrays.fill(stack, (byte) 0);
		}
		put(0, 0, 0, 43); put(10, 6, 0, 44);
	}

	private static void put(int x, int y, int z, int tile) {
		GameScreen.cells[x][y][z] = (byte) tile;
	}

	/** Puts the cursor on a tile and presses fire. */
	private static void tap(int x, int y, int z) {
		g.slotCol[3] = (byte) x;
		g.slotRow[3] = (byte) y;
		g.slotDepth[3] = (byte) z;
		g.pieceTypes[3] = GameScreen.cells[x][y][z];
		press(FIRE);
	}
}
