package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import org.junit.Test;

/** Guest mode is offered only at start (welcome hub), so it needs its own run. */
public class OnlineGuestTest {
	@Test
	public void guestRowOfTheWelcomeHubPlaysAsGuest() throws Exception {
		server.GameServer.main(new String[] {"8080"});
		start("supermahjongq-online.jad");
		waitForRecord(19); // no nickname on the server
		press(DOWN, 2);
		press(FIRE);
		waitForRecord(20);
		assertTrue(PlayerName.guestMode);
		assertEquals("guest", PlayerName.userName.toString());
	}
}
