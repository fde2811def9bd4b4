package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.Test;

public class StartJobTest {
	@Test
	public void splashLanguageSoundAndTitleLeadToTheMainMenu() {
		start("supermahjongq.jad");
		waitForRecord(6);
		press(DOWN);
		press(FIRE);
		waitForRecord(20);
		assertEquals(2, MahjongCanvas.languageIndex);
		press(FIRE);
		waitForRecord(29);
		assertTrue(MahjongCanvas.soundOn);
		press('5');
		waitForRecord(0);
		assertEquals(1, MahjongCanvas.state);
	}
}
