package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class WinJobTest {
	@Test
	public void goalPairWinsTheLevelAndStageThirtyLeadsToGameCompleteAndReverseMode() throws Exception {
		toBoard();
		matchPairs(99); // frees the goal pair and matches it
		waitForRecord(37);
		assertEquals(5, MahjongCanvas.state);
		assertEquals(2, MahjongCanvas.stage);
		assertEquals(0, tilesLeft()); // the rest went in the bonus clear-up
		int won = MahjongCanvas.scoreSlots[0];
		assertTrue(won > 0);
		DataInputStream save = saved("save1.dat");
		assertEquals(2, save.readByte()); // stage
		assertEquals(1, save.readByte()); // chapter
		assertEquals(won, save.readInt()); // total
		leave(37);
		go(11, FIRE); // the map plays stage 2; jump to stage 30 and win it
		play();
		code("1030");
		code("2012");
		leave(37);
		leave(38); // the chapter summary, the last story page, game complete, then reverse mode
		waitForRecord(10);
		assertEquals(7, MahjongCanvas.subStage);
		assertTrue(MahjongCanvas.scoreSlots[29] > 0);
		leave(10);
		leave(15);
		waitForRecord(11);
		assertTrue(MahjongCanvas.hintsEnabled);
		assertEquals(1, MahjongCanvas.stage);
		save = saved("save1.dat");
		assertEquals(1, save.readByte());
		save.skipBytes(9);
		assertTrue(save.readBoolean()); // reverse
	}

	/** Main menu → Play → slot 1 → the name offered → story page → map → the first board. */
	static void toBoard() {
		start("supermahjongq.jad");
		go(6, FIRE);
		go(20, FIRE);
		go(29, '5');
		go(0, FIRE);
		go(26, FIRE);
		go(27, FIRE);
		go(10, FIRE);
		go(11, FIRE);
		play();
	}

	static void go(int record, int key) {
		waitForRecord(record);
		press(key);
	}

	/** Select until the record goes (on results the first press ends the count-up). */
	static void leave(int record) {
		waitForRecord(record);
		while (record() == record) {
			press(FIRE);
		}
	}

	/** The "press" wait that ends the board's loading, then the tutorial popups. */
	static void play() {
		waitFor("the board", () -> MahjongCanvas.state == 2 && Assets.isLoading() && Assets.stack[Assets.stackTop] == 22);
		press(FIRE);
		waitFor("the board", () -> !Assets.isLoading());
		closePopups();
	}

	/** A debug code. Digit 0 is also the board's tile-help key: its popup is closed before the next digit. */
	static void code(String digits) {
		for (char ch : ("#" + digits).toCharArray()) {
			press(ch);
			closePopups();
		}
	}

	static void closePopups() {
		sleep(300);
		for (int i = 0; i < 10 && GameScreen.currentAction > 0; i++) {
			press(FIRE);
			sleep(300);
		}
	}

	static int tilesLeft() {
		int n = 0;
		for (byte[][] column : GameScreen.cells)
			for (byte[] stack : column)
				for (byte tile : stack)
					n += tile != 0 ? 1 : 0;
		return n;
	}

	static DataInputStream saved(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		byte[] b = rs.getRecord(1);
		rs.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(b));
	}

	/** Plays the first n pairs of a way (found on a copy of the board) that frees the goal pair and matches it. */
	static void matchPairs(int n) {
		byte[][][] c = new byte[GameScreen.paddedWidth][GameScreen.levelRows][];
		for (int x = 0; x < c.length; x++)
			for (int y = 0; y < c[x].length; y++)
				c[x][y] = GameScreen.cells[x][y].clone();
		List<int[]> moves = new ArrayList<>();
		assertTrue("a way to the goal pair", search(c, moves, new HashSet<String>()));
		for (int[] m : moves.subList(0, Math.min(n, moves.size()))) {
			select(m[0], m[1], m[2]);
			select(m[3], m[4], m[5]);
			waitFor("the move", () -> MahjongCanvas.gameScreen.state == 1 || MahjongCanvas.gameScreen.state == 19);
		}
	}

	static boolean search(byte[][][] c, List<int[]> moves, Set<String> seen) {
		if (!seen.add(Arrays.deepToString(c)) || seen.size() > 20000)
			return false;
		List<int[]> free = new ArrayList<>();
		for (int x = 0; x < c.length; x++)
			for (int y = 0; y < c[x].length; y++)
				for (int z = 0; z < c[x][y].length; z++)
					if (free(c, x, y, z))
						free.add(new int[] {x, y, z, kind(c[x][y][z]), c[x][y][z]});
		for (int i = 0; i < free.size(); i++)
			for (int j = i + 1; j < free.size(); j++) {
				int[] a = free.get(i), b = free.get(j);
				if (a[3] != b[3] || a[3] <= 0)
					continue;
				moves.add(new int[] {a[0], a[1], a[2], b[0], b[1], b[2]});
				c[a[0]][a[1]][a[2]] = c[b[0]][b[1]][b[2]] = 0;
				if (a[3] == 43 || search(c, moves, seen))
					return true;
				c[a[0]][a[1]][a[2]] = (byte) a[4];
				c[b[0]][b[1]][b[2]] = (byte) b[4];
				moves.remove(moves.size() - 1);
			}
		return false;
	}

	/** GameScreen.isTopCell on a copy: nothing on the layer above within one cell, and one side open. */
	static boolean free(byte[][][] c, int x, int y, int z) {
		if (c[x][y][z] <= 0)
			return false;
		boolean right = true, left = true;
		for (int j = Math.max(0, y - 1); j <= Math.min(c[0].length - 1, y + 1); j++) {
			for (int i = Math.max(0, x - 1); i <= Math.min(c.length - 1, x + 1); i++)
				if (z + 1 < c[i][j].length && c[i][j][z + 1] > 0)
					return false;
			right &= x + 2 >= c.length || c[x + 2][j][z] <= 0;
			left &= x < 2 || c[x - 2][j][z] <= 0;
		}
		return x < 2 || x >= GameScreen.levelCols - 2 || right || left;
	}

	/** Tiles of one kind match: flowers, seasons and the goal pair are sets; special tiles are left alone. */
	static int kind(int t) {
		return t >= 35 && t <= 38 ? 35 : t >= 39 && t <= 42 ? 39 : t == 44 ? 43 : t >= 45 ? -t : t;
	}

	/** Holds the arrow keys until the cursor is on the tile (one step per hold), then presses fire. */
	static void select(int x, int y, int z) {
		GameScreen g = MahjongCanvas.gameScreen;
		for (int i = 0; i < 40 && (g.slotCol[3] != x || g.slotRow[3] != y || g.slotDepth[3] != z); i++) {
			int key = g.slotRow[3] > y ? UP : g.slotRow[3] < y ? DOWN : g.slotCol[3] > x ? LEFT : RIGHT;
			int at = g.slotCol[3] * 256 + g.slotRow[3] * 16 + g.slotDepth[3];
			canvas.keyPressed(key);
			waitFor("the cursor", () -> g.slotCol[3] * 256 + g.slotRow[3] * 16 + g.slotDepth[3] != at);
			canvas.keyReleased(key);
			sleep(250);
		}
		press(FIRE);
	}
}
