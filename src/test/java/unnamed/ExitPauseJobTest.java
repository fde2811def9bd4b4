package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import com.ixtatec.supermahjongq.Gamelet;

public class ExitPauseJobTest {
	@Test
	public void anInterruptedBoardReturnsToThePauseMenuAndExitDestroysTheMidlet() throws Exception {
		startToMainMenu();
		waitForRecord(0); choose(1);
		waitForRecord(9); press(FIRE);
		waitFor("the press prompt", () -> MahjongCanvas.state == 2 && Assets.isLoading() && Assets.stack[Assets.stackTop] == 22);
		press(FIRE);
		assertEquals(9, record());
		// an interruption: pauseApp and another screen, then startApp and the canvas again
		MIDletAccess access = MIDletBridge.getMIDletAccess(MahjongCanvas.midlet);
		access.pauseApp();
		assertTrue(MahjongCanvas.paused);
		Display display = Display.getDisplay(MahjongCanvas.midlet);
		Form call = new Form("call");
		display.setCurrent(call);
		waitFor("the other screen", () -> display.getCurrent() == call);
		sleep(300); // the canvas's hideNotify is queued after it
		access.startApp();
		display.setCurrent(canvas);
		waitForRecord(13);
		assertFalse(MahjongCanvas.paused);
		assertEquals(2, MahjongCanvas.state);
		choose(0); // Resume
		waitFor("the board", () -> !MahjongCanvas.gameScreen.inMenu);
		// a pause that shows no other screen: the platform calls startApp again, and nothing else
		access.pauseApp();
		access.startApp();
		waitFor("the pause menu", () -> MahjongCanvas.gameScreen.inMenu);
		assertFalse(MahjongCanvas.paused);
		assertEquals(13, record());
		choose(4); // quit free play to the picker
		waitForRecord(9); press(LEFT_SOFT);
		waitForRecord(0); choose(6); // Exit
		waitFor("the MIDlet to be destroyed", () -> Gamelet.canvas == null);
		assertFalse(MahjongCanvas.running);
		assertNull(MIDletBridge.getMIDletContext(MahjongCanvas.midlet));
	}

	/** Moves the list selection to a row (however many presses that takes), then selects it. */
	private static void choose(int row) {
		for (int i = 0; i < 12 && LevelScreen.currentIndex != row; i++) {
			press(DOWN);
		}
		press(FIRE);
	}
}
