/*
 * Plays one whole hand through the canvas keys, then checks each seat's score against the cards it
 * won, the score sheet's single row, the quit dialog reached from the sheet, and that the next
 * deal passes up and carries the totals over.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A whole hand through the real MIDlet: the score sheet, its quit dialog and the next deal. */
public class EndOfHandTest {
	/** Hearts are worth 1 each (values 40 to 52), the queen of spades (37) 13. */
	private static int points(PlayerHand seat) {
		int points = 0;
		for (Object card : seat.wonCards) {
			int value = ((Card) card).value;
			// For example, a seat that won the queen of spades and two hearts scores 13 + 1 + 1 =
			// 15.
			points += value >= 40 ? 1 : value == 37 ? 13 : 0;
		}
		return points;
	}

	@Test
	public void aHandEndsOnTheScoreSheetAndTheNextOnePassesUp() throws Exception {
		HeartsScreen screen = MidletRunner.boot();
		GameDriver driver = new GameDriver(screen);
		GameSession session = driver.startGame();
		driver.passAndConfirm();
		driver.playToScoreSheet();

		PlayerHand[] seats = {session.leftSeat, session.upSeat, session.rightSeat, session.yourSeat};
		int[] expected = new int[4];
		int shooter = -1;
		for (int seat = 0; seat < 4; seat++) {
			expected[seat] = points(seats[seat]);
			// A seat with all 26 points shot the moon, so it scores 0 and each other seat scores
			// 26.
			if (expected[seat] == 26) {
				shooter = seat;
			}
		}
		for (int seat = 0; seat < 4; seat++) {
			if (shooter != -1) {
				expected[seat] = seat == shooter ? 0 : 26;
			}
			assertEquals(expected[seat], seats[seat].points);
			assertEquals(String.valueOf(expected[seat]), Messages.scoreRows[0][seat]);
		}
		assertEquals(1, Messages.scoreRows.length);
		// After one hand no seat has reached a game-ending total, so no lowest seat is named.
		assertEquals(-1, session.findLowestScoreSeat());

		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		assertEquals("DO YOU WANT TO QUIT THE GAME?", 12, screen.screenState);
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		assertEquals("NO returns to the sheet", 14, screen.screenState);

		GameSession next = driver.startGame();
		assertNotSame(session, next);
		assertEquals("the second hand passes up", 1, screen.passDirection);
		assertFalse(next.gameStarted);
		// The new hand starts from the first hand's totals: yours in finalScore and the left
		// seat's in leftTotal.
		assertEquals(expected[3], screen.finalScore);
		assertEquals(expected[0], screen.leftTotal);
	}
}
