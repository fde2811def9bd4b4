package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emulator.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class DemoJobTest {
	@Test
	public void theDemoSavesNoProgressAndStopsAfterChapterOne() {
		start("supermahjongq-demo.jad");
		// language, sound, title, Play, slot 1, the default name, story, map
		go(6, FIRE, 20, FIRE, 29, '5', 0, FIRE, 26, FIRE, 27, RIGHT_SOFT, 10, FIRE, 11, FIRE);
		play();
		type("#2014"); // debug code: jump to the chapter's last level (5)
		play();
		type("#2012"); // debug code: win the level
		waitFor("the demo-over record", () -> {
			press(FIRE); // closes the tile popup the 0 opened, then the results and the chapter summary
			return LevelScreen.cachedSequence[0] == 47;
		});
		waitForRecord(47);
		assertEquals(1, MahjongCanvas.state);
		assertEquals(2, MahjongCanvas.subStage);
		for (String store : new String[] {"profiles.dat", "save1.dat", "board1.dat", "localBoard.dat"}) {
			assertEquals(store, 0, records(store));
		}
		press(LEFT_SOFT); // the right-soft function: Back
		waitForRecord(0);
	}

	/** For each pair: wait for the record, then press the key. */
	private static void go(int... recordThenKey) {
		for (int i = 0; i < recordThenKey.length; i += 2) {
			waitForRecord(recordThenKey[i]);
			press(recordThenKey[i + 1]);
		}
	}

	/** Presses the press prompt, closes the tutorials, and waits for the level's first frame. */
	private static void play() {
		waitFor("the level", () -> {
			if (GameScreen.currentAction > 0 || MahjongCanvas.state == 2 && Assets.isLoading() && GameCanvasBase.getSoftKey(0) == 21) {
				press(FIRE);
			}
			return MahjongCanvas.state == 2 && !Assets.isLoading() && GameScreen.currentAction <= 0 && MahjongCanvas.autoPlay;
		});
	}

	private static int records(String store) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			int n = rs.getNumRecords();
			rs.closeRecordStore();
			return n;
		} catch (Exception e) {
			return 0; // no such store
		}
	}
}
