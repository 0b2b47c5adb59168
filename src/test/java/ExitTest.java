import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** EXIT ends the MIDlet; surefire gives this class a JVM of its own, so no other test loses it. */
public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		HeartsScreen screen = MidletRunner.boot();
		assertSame(screen.midlet, MIDletBridge.getCurrentMIDlet());
		// UP wraps from the first menu entry to the last, state 6, where FIRE exits.
		MidletRunner.key(MidletRunner.UP);
		assertEquals(6, screen.screenState);
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor("the host to take the MIDlet down", 5000,
				() -> MIDletBridge.getCurrentMIDlet() != screen.midlet);
	}
}
