import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Passing, playing a trick, and pause and resume, each in a new game through the real MIDlet. */
public class HandTest {
	private HeartsScreen screen;
	private GameDriver driver;

	@Before
	public void start() throws Exception {
		screen = MidletRunner.boot();
		driver = new GameDriver(screen);
		assertEquals(0, screen.screenState);
	}

	/** Leaves the game, so the next test finds the menu. */
	@After
	public void quitGame() {
		driver.quitToMenu();
	}

	private int warningAfter(int key) {
		// Reset first, so a warning left over from an earlier key is not read as this key's.
		MidletRunner.set(screen, "warningType", 0);
		MidletRunner.key(key);
		return (Integer) MidletRunner.get(screen, "warningType");
	}

	private static boolean sorted(PlayerHand seat) {
		for (int i = 1; i < seat.cards.length; i++) {
			// Needs all 13 slots filled. Unsorted or equal neighbours fail.
			if (!seat.cards[i - 1].isBefore(seat.cards[i])) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void passingGivesThreeCardsToTheLeftSeat() throws Exception {
		// A card raised in a game that is then quit is not counted in the next game's pass.
		driver.startGame();
		driver.moveCursorTo(5);
		MidletRunner.key(MidletRunner.UP);
		driver.quitToMenu();
		GameSession session = driver.startGame();
		driver.moveCursorTo(0);
		assertEquals("the first hand passes left", 0, screen.passDirection);
		assertFalse(session.gameStarted);
		// Taken before the pass. The three cards you receive must come from this hand.
		Vector left = GameDriver.held(session.leftSeat);

		MidletRunner.key(MidletRunner.UP);
		driver.moveCursorTo(1);
		MidletRunner.key(MidletRunner.UP);
		// FIRE with only two cards raised gives warning 1.
		assertEquals("FIRE with two cards", 1, warningAfter(MidletRunner.FIRE));
		MidletRunner.waitFor("play after the warning", 5000, () -> screen.screenState == 10);
		driver.moveCursorTo(2);
		MidletRunner.key(MidletRunner.UP);
		driver.moveCursorTo(3);
		// Raising a fourth card gives warning 2 and is refused, so three stay raised.
		assertEquals("a fourth card", 2, warningAfter(MidletRunner.UP));
		MidletRunner.waitFor("play after the warning", 5000, () -> screen.screenState == 10);
		// A copy, because after the pass the same field holds the cards you received.
		Vector passed = new Vector(driver.raised());
		assertEquals(3, passed.size());

		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor("the OK", 5000, () -> session.advanceRequested && session.gameStarted);
		Vector mine = GameDriver.held(session.yourSeat);
		Vector theirs = GameDriver.held(session.leftSeat);
		for (Object card : passed) {
			assertTrue(theirs.contains(card));
			assertFalse(mine.contains(card));
		}
		// After the pass, selectedHand holds the three cards you received.
		Vector received = driver.raised();
		assertEquals(3, received.size());
		for (Object card : received) {
			assertTrue(left.contains(card));
			assertTrue(mine.contains(card));
		}
		// The hand view follows your seat's slot order.
		assertEquals(mine, driver.handCards());
		assertTrue(sorted(session.yourSeat) && sorted(session.leftSeat));

		MidletRunner.key(MidletRunner.FIRE);
		// The second FIRE lowers the received cards and turns on autoplay.
		assertTrue(session.autoPlayEnabled);
		assertEquals(0, driver.raised().size());
		// phase stays -1 until the first lead.
		MidletRunner.waitFor("the first lead", 5000, () -> session.phase != -1);
	}

	@Test
	public void aTrickIsPlayedByTheRules() throws Exception {
		GameSession session = driver.startGame();
		int holder = -1;
		PlayerHand[] seats = {session.leftSeat, session.upSeat, session.rightSeat, session.yourSeat};
		driver.passAndConfirm();
		for (int seat = 0; seat < 4; seat++) {
			// Seat 3 is reached only if no other seat holds value 1, so it must be yours.
			if (seat == 3 || GameDriver.held(seats[seat]).contains(Card.fromValue(1))) {
				holder = seat;
				break;
			}
		}
		MidletRunner.waitFor("your turn", 15000, driver::yourTurn);
		assertEquals("the holder of the two of clubs leads", holder, session.currentSeat);
		if (holder != 3) {
			// The holder's lead is already on the table when your turn comes.
			assertEquals(1, GameDriver.value(session.tableCards[holder]));
		}

		// FIRE with nothing raised gives warning 4.
		assertEquals("FIRE with no raised card", 4, warningAfter(MidletRunner.FIRE));
		MidletRunner.waitFor("play after the warning", 5000, () -> screen.screenState == 10);
		// A hand with no clubs, hearts or queen of spades may hold no illegal first card.
		int illegal = driver.findCard(false);
		if (illegal != -1) {
			driver.moveCursorTo(illegal);
			MidletRunner.key(MidletRunner.UP);
			// An illegal card gives warning 5. DOWN then lowers it again.
			assertEquals("an illegal card", 5, warningAfter(MidletRunner.FIRE));
			MidletRunner.waitFor("play after the warning", 5000, () -> screen.screenState == 10);
			MidletRunner.key(MidletRunner.DOWN);
		}

		// The raised card is played even when the cursor has moved on to another card.
		int legal = driver.findCard(true);
		Card card = (Card) driver.handCards().elementAt(legal);
		driver.moveCursorTo(legal);
		MidletRunner.key(MidletRunner.UP);
		// RIGHT moves the cursor off the raised card. FIRE must still play the raised card.
		MidletRunner.key(MidletRunner.RIGHT);
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(card.value, GameDriver.value(session.tableCards[3]));
		assertFalse(driver.handCards().contains(card));
		assertEquals(GameDriver.held(session.yourSeat), driver.handCards());

		MidletRunner.waitFor("a full table", 15000, () -> session.tableCards[0] != null && session.tableCards[1] != null
				&& session.tableCards[2] != null && session.tableCards[3] != null);
		long shown = System.currentTimeMillis();
		// A snapshot, because the table is emptied once the trick is taken.
		PlayingCard[] trick = session.tableCards.clone();
		for (Vector cards : new Vector[] {session.leftTrick, session.upTrick, session.rightTrick}) {
			// Each trick vector holds at most one card, so a card is not drawn twice.
			assertTrue("each seat's card is shown once, not " + cards.size() + " times", cards.size() <= 1);
		}
		// currentSeat still names the leader until the trick is taken.
		int leader = session.currentSeat;
		int winner = leader;
		for (int seat = 0; seat < 4; seat++) {
			// Only the led suit can win, and the highest rank in it does.
			if (trick[seat].suit == trick[leader].suit && trick[seat].rank > trick[winner].rank) {
				winner = seat;
			}
		}
		MidletRunner.waitFor("the trick to be taken", 5000, () -> session.tricksPlayed == 1);
		long stayed = System.currentTimeMillis() - shown;
		assertTrue("the full trick stays on the table, not " + stayed + " ms", stayed > 300);
		assertEquals(winner, session.winnerSeat);
		assertEquals("the winner leads the next trick", winner, session.currentSeat);
		// The phase follows the winner. Winner 3 (you) gives phase 0, the phase yourTurn needs.
		// Winner 1 gives phase 2.
		assertEquals(winner == 3 ? 0 : winner + 1, session.phase);
		// 13 cards less the one just played.
		assertEquals(12, session.yourSeat.remaining);
	}

	@Test
	public void pauseResumesTheSameHand() throws Exception {
		GameSession session = driver.startGame();
		Vector hand = new Vector(driver.handCards());

		// RIGHT_SOFT in play pauses to the menu at state 0. The game stays in progress.
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		assertEquals(0, screen.screenState);
		assertTrue("the menu offers RESUME", (Boolean) MidletRunner.get(screen, "gameInProgress"));
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(10, screen.screenState);
		assertSame(session, driver.session());
		assertEquals(hand, driver.handCards());

		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		// Five DOWNs from the pause menu reach MAIN MENU.
		for (int i = 0; i < 5; i++) {
			MidletRunner.key(MidletRunner.DOWN);
		}
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals("MAIN MENU asks to quit the game", 12, screen.screenState);
		// RIGHT_SOFT answers NO, which goes back to the paused menu with the game kept.
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		assertEquals(0, screen.screenState);
		// Going 0, 6, 5 and back through the wrap shows that FIRE still resumes.
		MidletRunner.key(MidletRunner.UP);
		MidletRunner.key(MidletRunner.UP);
		assertEquals(5, screen.screenState);
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key(MidletRunner.DOWN);
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(10, screen.screenState);

		// Another screen covers the canvas during play, as an incoming call would.
		Hearts.display.setCurrent(screen.midlet.scoreForm);
		MidletRunner.waitFor("the canvas to hide", 5000, () -> (Boolean) MidletRunner.get(screen, "pausedInPlay"));
		Hearts.display.setCurrent(screen);
		// A covered game comes back on the pause menu, not straight into play.
		MidletRunner.waitFor("the pause menu", 5000, () -> screen.screenState == 0);
		assertTrue((Boolean) MidletRunner.get(screen, "gameInProgress"));
		assertSame(session, driver.session());
	}
}
