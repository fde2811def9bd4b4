package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import org.junit.Test;

public class HelpAboutJobTest {
	@Test
	public void helpPagesAndAboutShowsTheDescriptor() {
		startToMainMenu();
		waitForRecord(0); choose(3);
		waitForRecord(7);
		assertEquals(287, Assets.pendingResult);
		assertEquals(0, Assets.onLastPage); // more pages follow
		press(DOWN, 4);
		assertEquals(1, Assets.onLastPage); // last page
		press(FIRE); // fire does not leave help
		assertEquals(7, record());
		press(LEFT_SOFT); // right key: Back
		waitForRecord(0); choose(5);
		waitForRecord(8);
		assertEquals(288, Assets.pendingResult);
		assertEquals("SupermahjongQ\nVersion 1.0.0\nixtatec\n", MahjongCanvas.fontRenderer.getText(288).substring(0, 36));
	}

	/** Moves the list selection to a row (however many presses that takes), then selects it. */
	private static void choose(int row) {
		for (int i = 0; i < 12 && LevelScreen.currentIndex != row; i++) {
			press(DOWN);
		}
		press(FIRE);
	}
}
