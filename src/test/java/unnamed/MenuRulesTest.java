package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuRulesTest {
	@BeforeClass
	public static void startTheMidlet() {
		startToMainMenu();
		waitForRecord(0);
	}

	@Test
	public void moreGamesShowsOnlyWhenTheDescriptorNamesACatalog() {
		assertEquals(-1, row(269)); // the offline descriptor names no catalog
		assertEquals(6, row(270)); // Exit
		MahjongCanvas.hasCatalogUrl = true;
		press(DOWN, 2); press(FIRE); // Options, then Back: the main menu is built again
		waitForRecord(2); press(LEFT_SOFT);
		waitForRecord(0);
		assertEquals(6, row(269));
		assertEquals(7, row(270));
	}

	/** The visible row of the main menu that shows a text, or -1. */
	private static int row(int text) {
		for (int i = 0; i < LevelScreen.cachedSequence[5]; i++) {
			if (LevelScreen.cachedSequence[8 + i * 4] == text) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void variablesExpandAndTextBreaksIntoLinesAndPages() {
		BitmapFont font = MahjongCanvas.fontRenderer;
		BitmapFont.setVariable(0, 3);
		BitmapFont.setVariable(1, "07");
		assertEquals("3:07", font.getText(170));
		String text = font.texts[170];
		font.texts[170] = "\u0001\u0000\u0001\u0001"; // two variables in a row
		assertEquals("307", font.getText(170));
		font.texts[170] = text;
		int[] lines = font.getLineBreaks(true, new StringBuffer("Sound\nOK"), 1000, 1, 0);
		assertEquals(2, lines[0]);
		assertEquals(6, lines[3]); // the second line starts after the newline
		int width = font.measureWidth(new StringBuffer("aaa bbb"));
		lines = font.getLineBreaks(true, new StringBuffer("aaa bbb ccc"), width, 1, 0);
		assertEquals(2, lines[0]);
		assertEquals(8, lines[3]); // the word that does not fit starts the next line
		int[] pages = font.getLineBreaks(true, new StringBuffer("a\nb\nc"), 1000, 2, 0);
		assertEquals(2, pages[0]); // three lines, two per page
		assertEquals(4, pages[3]);
	}
}
