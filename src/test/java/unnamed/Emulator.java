package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import com.ixtatec.supermahjongq.Gamelet;

/**
 * Test helper: starts the MIDlet in headless MicroEmulator inside this JVM (its classes on the
 * system class path, its properties from a JAD) and presses keys on its canvas, as the device does.
 */
final class Emulator {
	static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, LEFT_SOFT = -21, RIGHT_SOFT = -22;
	static final int STAR = '*', POUND = '#';

	static MahjongCanvas canvas;

	static MahjongCanvas start(String jad) {
		Headless.main(new String[] {"--appclassloader", "system", "com.ixtatec.supermahjongq.SupermahjongQ",
				"--propertiesjad", new File(jad).getAbsolutePath()});
		waitFor("the game loop", () -> Gamelet.started && MahjongCanvas.running);
		return canvas = Gamelet.canvas;
	}

	/** Starts the offline MIDlet and takes the first-run language, sound on and the title to the main menu. */
	static void startToMainMenu() {
		start("supermahjongq.jad");
		waitForRecord(6); press(FIRE);
		waitForRecord(20); press(FIRE);
		waitForRecord(29); press('5');
	}

	/**
	 * A press and its release, then two frames for the loop to read it. The press is sent while the
	 * loop sleeps between frames: one that lands between latchKeys and a clearKeys in the same frame
	 * is dropped.
	 */
	static void press(int key) {
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end
				&& MahjongCanvas.gameThread.getState() != Thread.State.TIMED_WAITING;) {
			Thread.yield();
		}
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		sleep(200);
	}

	static void press(int key, int times) {
		for (int i = 0; i < times; i++) {
			press(key);
		}
	}

	static void type(String keys) {
		for (int i = 0; i < keys.length(); i++) {
			press(keys.charAt(i));
		}
	}

	/** The id of the menu record on top, once loading has ended. */
	static int record() {
		waitFor("loading to end", () -> !Assets.isLoading());
		return LevelScreen.cachedSequence[0];
	}

	static void waitForRecord(int id) {
		try {
			waitFor("record " + id, () -> !Assets.isLoading() && LevelScreen.cachedSequence != null && LevelScreen.cachedSequence[0] == id);
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + "; on top: " + LevelScreen.cachedSequence[0] + ", state " + MahjongCanvas.state);
		}
		sleep(200);
	}

	static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				sleep(30);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
