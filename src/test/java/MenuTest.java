/*
 * Drives the main menu with key codes and reads the canvas's state, some of it from private fields
 * through reflection. The tests cover wrap-around between the first and last item, the two text
 * screens and their scrolling, the sound toggle and the start of a game. Each test steps back to
 * the main menu before it ends, since the next test's setup asserts state 0 on the same shared
 * canvas.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The start and the menu screens, driven through the real MIDlet. */
public class MenuTest {
	private HeartsScreen screen;

	@Before
	public void start() throws Exception {
		screen = MidletRunner.boot();
		assertEquals("each test starts on the main menu", 0, screen.screenState);
	}

	private ScrollableText textPanel() {
		return (ScrollableText) MidletRunner.get(screen, "textPanel");
	}

	@Test
	public void startReachesMainMenu() {
		assertFalse((Boolean) MidletRunner.get(screen, "keysBlocked"));
		assertFalse((Boolean) MidletRunner.get(screen, "gameInProgress"));
	}

	@Test
	public void upAndDownWrapAround() {
		// UP from item 0 wraps to item 6, and DOWN from item 6 wraps back to 0.
		MidletRunner.key(MidletRunner.UP);
		assertEquals(6, screen.screenState);
		MidletRunner.key(MidletRunner.DOWN);
		assertEquals(0, screen.screenState);
		MidletRunner.key(MidletRunner.DOWN);
		assertEquals(1, screen.screenState);
		MidletRunner.key(MidletRunner.UP);
		assertEquals(0, screen.screenState);
	}

	@Test
	public void instructionsAndAboutScrollAndReturn() {
		// Item 1 opens state 23, and FIRE there returns to item 1 rather than to the top.
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(23, screen.screenState);
		// topLine is the first text line shown; each DOWN or UP moves it by one.
		assertEquals(0, MidletRunner.get(textPanel(), "topLine"));
		MidletRunner.key(MidletRunner.DOWN);
		assertEquals(1, MidletRunner.get(textPanel(), "topLine"));
		MidletRunner.key(MidletRunner.UP);
		assertEquals(0, MidletRunner.get(textPanel(), "topLine"));
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(1, screen.screenState);

		// Four more DOWN presses go from item 1 to item 5, whose screen 24 also returns to its own
		// item; two DOWN presses then wrap past 6 to 0.
		for (int i = 0; i < 4; i++) {
			MidletRunner.key(MidletRunner.DOWN);
		}
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(24, screen.screenState);
		MidletRunner.key(MidletRunner.DOWN);
		assertEquals(1, MidletRunner.get(textPanel(), "topLine"));
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(5, screen.screenState);
		for (int i = 0; i < 2; i++) {
			MidletRunner.key(MidletRunner.DOWN);
		}
		assertEquals(0, screen.screenState);
	}

	@Test
	public void soundTogglesBetweenItsLabels() {
		// The toggle is checked against the starting value, so the test holds whichever way the
		// shared canvas had the sound set.
		boolean before = screen.musicOn;
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(2, screen.screenState);
		assertEquals(!before, screen.musicOn);
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(before, screen.musicOn);
		// Two UP presses move from item 2 back to item 0.
		MidletRunner.key(MidletRunner.UP);
		MidletRunner.key(MidletRunner.UP);
	}

	@Test
	public void startGameDealsYourHand() throws Exception {
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor("play", 10000, () -> screen.screenState == 10);
		GameSession session = (GameSession) MidletRunner.get(screen, "session");
		// After the deal the session's hand, the seat's remaining count and the canvas's displayed
		// Vector each hold 13 cards.
		assertEquals(13, session.yourHand.cards.size());
		assertEquals(13, session.yourSeat.remaining);
		assertEquals(13, ((java.util.Vector) MidletRunner.get(screen, "handCards")).size());

		// Leave the game, so the next test finds the menu.
		new GameDriver(screen).quitToMenu();
	}
}
