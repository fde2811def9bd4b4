/*
 * Opens Options from the main menu, turns the sound off and switches the language to Deutsch,
 * checking the menu rows, the in-memory flags and record 1 of options.dat after each change;
 * stored() reads that record back through the device record store.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class OptionsJobTest {
	@Test
	public void soundAndLanguageAreSwitchedAndKeptInOptionsDat() throws Exception {
		startToMainMenu();
		waitForRecord(0); choose(2);
		waitForRecord(2);
		assertEquals(4, LevelScreen.cachedSequence[5]);
		assertEquals(283, LevelScreen.cachedSequence[8]); // "Sound: on"; the "Sound: off" row is dropped
		press(FIRE);
		assertFalse(MahjongCanvas.soundOn);
		assertEquals(284, LevelScreen.cachedSequence[8]);
		// The first byte becomes 0 once sound is off, and the second byte tracks languageIndex, as
		// the later {0, 4} for Deutsch shows.
		assertArrayEquals(new byte[] {0, 1}, stored());
		choose(1);
		waitForRecord(6); choose(3); // Deutsch
		waitForRecord(2);
		assertEquals(4, MahjongCanvas.languageIndex);
		assertEquals("Spielen", MahjongCanvas.fontRenderer.getText(264));
		assertArrayEquals(new byte[] {0, 4}, stored());
	}

	private static byte[] stored() throws Exception {
		RecordStore store = RecordStore.openRecordStore("options.dat", false);
		byte[] bytes = store.getRecord(1);
		store.closeRecordStore();
		return bytes;
	}

	/** Moves the list selection to a row (however many presses that takes), then selects it. */
	private static void choose(int row) {
		// Capped at 12 presses, so a row that never comes up ends the loop and fire lands on
		// whatever is selected instead of looping forever.
		for (int i = 0; i < 12 && LevelScreen.currentIndex != row; i++) {
			press(DOWN);
		}
		press(FIRE);
	}
}
