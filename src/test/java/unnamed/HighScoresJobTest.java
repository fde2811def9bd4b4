package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import org.junit.Test;

public class HighScoresJobTest {
	@Test
	public void aChapterScoreEntersItsTableUnderTheProfileNameUntilTheTablesAreReset() {
		startToMainMenu();
		waitForRecord(0); choose(0);
		waitForRecord(26); press(FIRE);
		waitForRecord(27); press(FIRE); // profile 1 under the offered name Kwazi
		waitForRecord(10); press(FIRE);
		waitForRecord(11); press(FIRE);
		playBoard("#2014", "#2012"); // debug codes: jump to the chapter's last level, win it
		press(FIRE);
		waitForRecord(37);
		int chapterTotal = 0;
		for (int i = 0; i < 5; i++) {
			chapterTotal += MahjongCanvas.scoreSlots[i];
		}
		press(FIRE, 2);
		waitForRecord(38); press(FIRE, 2); // the chapter table takes the total (cmd 46)
		waitForRecord(10); press(FIRE);
		waitForRecord(11); press(FIRE);
		playBoard();
		press(RIGHT_SOFT); // left key: pause menu
		waitForRecord(13); choose(4); // quit
		waitForRecord(0);
		openChapterOneTable();
		assertEquals(101, LevelScreen.cachedSequence[2]);
		assertEquals("Ava", MahjongCanvas.boardNames[0][0]);
		assertEquals(24000, MahjongCanvas.boardScores[0][0]);
		assertEquals("Kwazi", MahjongCanvas.boardNames[1][4]); // ranks last, below Dev's 1750
		assertEquals(chapterTotal, MahjongCanvas.boardScores[1][4]);
		press(LEFT_SOFT);
		waitForRecord(0); choose(2);
		waitForRecord(2); choose(2);
		waitForRecord(3); press(FIRE); // Yes: cmd 57
		waitForRecord(2); press(LEFT_SOFT);
		waitForRecord(0);
		openChapterOneTable();
		assertEquals("Eli R", MahjongCanvas.boardNames[1][4]);
		assertEquals(1000, MahjongCanvas.boardScores[1][4]);
	}

	private static void openChapterOneTable() {
		choose(4);
		waitForRecord(14);
		press(LEFT);
		assertEquals(6, LevelScreen.currentIndex); // left from Overall wraps to chapter 6
		press(RIGHT, 2);
		assertEquals(1, LevelScreen.currentIndex);
	}

	/** Passes the press prompt, closes tutorials, then types debug codes (closing the tile help their 0 opens). */
	private static void playBoard(String... codes) {
		waitFor("the press prompt", () -> MahjongCanvas.state == 2 && Assets.isLoading() && Assets.stack[Assets.stackTop] == 22);
		press(FIRE);
		for (int i = 0; i < 4 && record() == 12; i++) {
			press(FIRE);
		}
		for (String code : codes) {
			type(code);
			if (record() == 12 && GameScreen.currentAction > 0) {
				press(FIRE);
			}
		}
	}

	/** Moves the list selection to a row (however many presses that takes), then selects it. */
	private static void choose(int row) {
		for (int i = 0; i < 12 && LevelScreen.currentIndex != row; i++) {
			press(DOWN);
		}
		press(FIRE);
	}
}
