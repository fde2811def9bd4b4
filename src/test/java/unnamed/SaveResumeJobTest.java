package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;
import org.microemu.app.Headless;

import com.ixtatec.supermahjongq.Gamelet;

public class SaveResumeJobTest {
	/** The first run, in a child JVM: a new profile wins level 1, level 2 is dealt and autosaved, then the JVM ends. */
	public static void main(String[] args) {
		try {
			firstRun();
			System.out.println("SAVED " + board());
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.exit(1);
		}
	}

	private static void firstRun() {
		startWithFileStore();
		// language, sound, title, Play, slot 1, the default name, story, map
		go(6, FIRE, 20, FIRE, 29, '5', 0, FIRE, 26, FIRE, 27, RIGHT_SOFT, 10, FIRE, 11, FIRE);
		playUntilSaved();
		type("#2012");
		waitFor("the results", () -> { press(FIRE); return LevelScreen.cachedSequence[0] == 37; });
		waitFor("the map", () -> { press(FIRE); return LevelScreen.cachedSequence[0] == 11 && !Assets.isLoading(); });
		press(FIRE);
		playUntilSaved();
	}

	@Test
	public void continueAfterARestartRestoresTheStoryAndTheBoard() throws Exception {
		File home = Files.createTempDirectory("smjq-home").toFile();
		try {
			restartAndContinue(home);
		} finally {
			try (Stream<Path> files = Files.walk(home.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	private static void restartAndContinue(File home) throws Exception {
		String java = System.getProperty("java.home") + "/bin/java";
		Process child = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp",
				System.getProperty("java.class.path"), SaveResumeJobTest.class.getName()).redirectErrorStream(true).start();
		String saved = null;
		StringBuilder output = new StringBuilder();
		BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream()));
		for (String line; (line = out.readLine()) != null;) {
			output.append(line).append('\n');
			if (line.startsWith("SAVED ")) {
				saved = line.substring(6);
			}
		}
		assertEquals(output.toString(), 0, child.waitFor());
		assertTrue(saved, saved.startsWith("2 ") && !saved.startsWith("2 0 "));

		System.setProperty("user.home", home.toString());
		startWithFileStore();
		go(20, FIRE, 29, '5', 0, FIRE, 26, FIRE, 31, FIRE); // sound, title, Play, slot 1, Continue
		waitFor("the press prompt", () -> MahjongCanvas.state == 2 && GameCanvasBase.getSoftKey(0) == 21);
		press(FIRE);
		waitFor("the game", () -> !Assets.isLoading());
		assertEquals(saved, board());
	}

	/** Stage, level 1's score, lives and the tiles. */
	private static String board() {
		return MahjongCanvas.stage + " " + MahjongCanvas.scoreSlots[0] + " " + GameScreen.livesLeft + " " + Arrays.deepToString(GameScreen.cells);
	}

	/** For each pair: wait for the record, then press the key. */
	private static void go(int... recordThenKey) {
		for (int i = 0; i < recordThenKey.length; i += 2) {
			waitForRecord(recordThenKey[i]);
			press(recordThenKey[i + 1]);
		}
	}

	private static void playUntilSaved() {
		waitFor("the press prompt", () -> MahjongCanvas.state == 2 && Assets.isLoading() && GameCanvasBase.getSoftKey(0) == 21);
		press(FIRE);
		waitFor("the autosave", () -> {
			if (GameScreen.currentAction > 0) {
				press(FIRE); // a tutorial popup
			}
			return MahjongCanvas.autoPlay;
		});
	}

	/** As Emulator.start, with MicroEmulator's file RecordStore (under user.home) in place of the in-memory one. */
	private static void startWithFileStore() {
		Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "com.ixtatec.supermahjongq.SupermahjongQ",
				"--propertiesjad", new File("supermahjongq.jad").getAbsolutePath()});
		waitFor("the game loop", () -> Gamelet.started && MahjongCanvas.running);
		Emulator.canvas = Gamelet.canvas;
	}
}
