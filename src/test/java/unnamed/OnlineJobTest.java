package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One run of the online descriptor against the server stand-in, a new user's jobs in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineJobTest {
	@BeforeClass
	public static void startServerAndGame() throws Exception {
		server.GameServer.main(new String[] {"8080"}); // binds 127.0.0.1 only; it has no stop
		OnlineJobTest.<Map<String, String[]>>server("users").put("player2", new String[] {"LAY", "ad"});
		Constructor<?> score = Class.forName("server.GameServer$Score").getDeclaredConstructor(String.class, int.class, String.class);
		score.setAccessible(true);
		OnlineJobTest.<Map<String, List<Object>>>server("scores").put("", new ArrayList<>(Arrays.asList(score.newInstance("player2", 5000, ""))));
		start("supermahjongq-online.jad");
	}

	@Test
	public void a_lookupThenLoginRefusedThenAccepted() {
		waitForRecord(19); // the lookup found no nickname: welcome hub with log-in and guest rows
		assertEquals(91, LevelScreen.cachedSequence[2]);
		assertNull(PlayerName.userName);
		press(DOWN);
		press(FIRE);
		waitForRecord(23);
		type("5552999"); // LAY
		press(DOWN);
		type("3"); // d: wrong password
		press(FIRE);
		waitForRecord(24);
		assertTrue(LevelScreen.selectedFlag);
		assertEquals("Wrong password for LAY", LevelScreen.scratchBuffer.toString());
		assertNull(PlayerName.userName);
		press(LEFT_SOFT); // the prompt's back key: retry
		waitForRecord(23);
		press(DOWN);
		press(LEFT_SOFT); // backspace
		type("23"); // ad
		press(FIRE);
		waitForRecord(24);
		assertEquals("Welcome back, LAY", LevelScreen.scratchBuffer.toString());
		assertEquals("LAY", PlayerName.userName.toString());
		assertEquals("LAY", OnlineJobTest.<Map<String, String[]>>server("users").get("player1")[0]);
		press(FIRE);
		waitForRecord(20);
		press(FIRE);
		waitForRecord(29);
		press('5');
		waitForRecord(0);
		press(DOWN, 5); // the tier-2 community row
		press(FIRE);
		waitForRecord(1);
	}

	@Test
	public void b_rateRecommendAndTable() {
		press(FIRE);
		waitForRecord(5);
		press(DOWN, 3);
		press(FIRE); // four stars
		waitForRecord(24);
		assertEquals(147, LevelScreen.cachedSequence[8]);
		assertEquals(4, (int) OnlineJobTest.<Map<String, Integer>>server("ratings").get("player1"));
		press(FIRE);
		waitForRecord(1);
		press(DOWN);
		press(FIRE);
		waitForRecord(24);
		assertEquals(53, LevelScreen.cachedSequence[8]);
		assertEquals(1, (int) OnlineJobTest.<Integer>server("recommendations"));
		press(FIRE);
		waitForRecord(1);
		press(DOWN, 2);
		press(FIRE); // online scores: overall
		waitForRecord(14);
		assertTrue(OperatorMenu.chapterUnlocked[0]);
		ResourceTable top = PlayerName.saveSlots[0];
		assertEquals(1, top.count);
		assertEquals("LAY", top.names[0]);
		assertEquals(5000, top.values[0]);
		assertEquals(0, PlayerName.backupSlots[0].version); // not ranked: text 95
		press(LEFT_SOFT);
		waitForRecord(1);
	}

	@Test
	public void c_chapterScoresAreUploaded() {
		press(LEFT_SOFT);
		waitForRecord(0);
		press(FIRE);
		waitForRecord(26);
		press(FIRE);
		waitForRecord(27);
		press(FIRE); // default profile name
		int chapter1 = winLastLevelOfChapter("1005");
		assertTrue(chapter1 > 0);
		assertEquals(chapter1, uploaded("CHAPTER1"));
		int chapter2 = winLastLevelOfChapter("1010");
		assertEquals(chapter2, uploaded("CHAPTER2"));
	}

	/** From the story page: plays the given level (a debug code) and wins it; returns the chapter's score. */
	private static int winLastLevelOfChapter(String level) {
		waitForRecord(10);
		press(FIRE);
		waitForRecord(11);
		play();
		code(level, () -> MahjongCanvas.stage == Integer.parseInt(level) - 1000);
		code("2012", () -> canvas.gameScreen.state == 19 || MahjongCanvas.state == 5); // win
		for (int i = 0; i < 8 && LevelScreen.cachedSequence[0] != 24; i++) {
			press(FIRE); // results, chapter summary, then the upload
			sleep(300);
		}
		waitForRecord(24);
		assertTrue(LevelScreen.selectedFlag);
		assertEquals("Rank 1 of 1", LevelScreen.scratchBuffer.toString());
		assertEquals(59, LevelScreen.cachedSequence[13]); // OK goes on with the story
		int sum = 0;
		for (int i = 5 * (MahjongCanvas.subStage - 2); i < 5 * (MahjongCanvas.subStage - 1); i++) {
			sum += MahjongCanvas.scoreSlots[i];
		}
		press(FIRE);
		return sum;
	}

	private static void play() {
		press(FIRE);
		waitFor("the board", () -> MahjongCanvas.state == 2 && Assets.isLoading() && Assets.stack[Assets.stackTop] == 22);
		press(FIRE);
		closeTips();
	}

	/** Types a debug code (# and four digits) again until it takes (it does not always take at once). */
	private static void code(String digits, Callable<Boolean> took) {
		try {
			for (int i = 0; i < 3 && !took.call(); i++) {
				press(POUND);
				for (char c : digits.toCharArray()) {
					press(c);
					sleep(200);
				}
				closeTips();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Closes the tutorials and the tile help that the 0 of a debug code opens. */
	private static void closeTips() {
		for (int i = 0; i < 4; i++) {
			sleep(300);
			if (GameScreen.currentAction > 0) {
				press(FIRE);
			}
		}
	}

	private static int uploaded(String table) {
		List<?> scores = OnlineJobTest.<Map<String, List<?>>>server("scores").get(table);
		assertEquals(1, scores.size());
		try {
			Field points = scores.get(0).getClass().getDeclaredField("points");
			points.setAccessible(true);
			return points.getInt(scores.get(0));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T server(String field) {
		try {
			Field f = server.GameServer.class.getDeclaredField(field);
			f.setAccessible(true);
			return (T) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
