package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ProfilesJobTest {
	@Test
	public void aNamedProfileIsSavedAndThenOffersContinueOrRestart() throws Exception {
		start("supermahjongq.jad");
		go(6, FIRE, 20, FIRE, 29, '5', 0, FIRE); // language, sound, title, Play
		waitForRecord(26);
		assertEquals(3, LevelScreen.cachedSequence[5]); // one row per slot
		go(26, FIRE);
		waitForRecord(27);
		press(LEFT_SOFT, 5); // the right-soft function: backspace over the default name
		assertEquals("", LevelScreen.inputBuffers[0].toString());
		type("22" + "33333"); // multi-tap: B, e
		press(RIGHT_SOFT); // the left-soft function: Select
		assertEquals(27, record());
		assertEquals(236, Assets.pendingResult); // too short
		type("2222"); // a
		press(RIGHT_SOFT);
		waitForRecord(10);
		RecordStore store = RecordStore.openRecordStore("profiles.dat", false);
		DataInputStream profiles = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		assertEquals("Bea", profiles.readUTF());
		assertEquals(false, profiles.readBoolean());
		assertEquals("(empty)", profiles.readUTF());
		assertEquals(true, profiles.readBoolean()); // an empty slot

		go(10, FIRE, 11, FIRE); // story, map
		waitFor("the level", () -> {
			if (GameScreen.currentAction > 0 || MahjongCanvas.state == 2 && Assets.isLoading() && GameCanvasBase.getSoftKey(0) == 21) {
				press(FIRE); // the press prompt, then the tutorials
			}
			return MahjongCanvas.state == 2 && !Assets.isLoading() && GameScreen.currentAction <= 0 && MahjongCanvas.autoPlay;
		});
		press(RIGHT_SOFT); // pause
		waitForRecord(13);
		press(DOWN, 4);
		go(13, FIRE, 0, FIRE, 26, FIRE); // quit, Play, slot 1
		waitForRecord(31);
		assertEquals("Bea", LevelScreen.inputBuffers[0].toString());
		go(31, DOWN, 31, FIRE); // restart
		waitForRecord(10);
		assertEquals(1, MahjongCanvas.stage);
	}

	/** For each pair: wait for the record, then press the key. */
	private static void go(int... recordThenKey) {
		for (int i = 0; i < recordThenKey.length; i += 2) {
			waitForRecord(recordThenKey[i]);
			press(recordThenKey[i + 1]);
		}
	}
}
