import java.util.Vector;

import org.junit.Assert;

/** Plays the human seat through the canvas keys, the way a player would. */
public final class GameDriver {
	private final HeartsScreen screen;

	public GameDriver(HeartsScreen screen) {
		this.screen = screen;
	}

	public GameSession session() {
		return (GameSession) MidletRunner.get(screen, "session");
	}

	public Vector handCards() {
		return (Vector) MidletRunner.get(screen, "handCards");
	}

	public Vector raised() {
		return (Vector) MidletRunner.get(screen, "selectedHand");
	}

	public static int value(PlayingCard card) {
		// Suit 2, rank 12 gives 26 + 12 - 1 = 37, the card that EndOfHandTest counts as 13 points.
		return card.suit * 13 + card.rank - 1;
	}

	/** The values of the cards that a seat still holds, in slot order. */
	public static Vector held(PlayerHand seat) {
		Vector values = new Vector();
		for (PlayingCard card : seat.cards) {
			if (card != null) {
				values.addElement(Card.fromValue(value(card)));
			}
		}
		return values;
	}

	/** START GAME from the main menu, through the loading bar to a dealt hand. */
	public GameSession startGame() throws InterruptedException {
		GameSession before = session();
		MidletRunner.key(MidletRunner.FIRE);
		// The state alone would also match the game that was running before, so a new session is
		// required too.
		MidletRunner.waitFor("a dealt hand", 10000, () -> screen.screenState == 10 && session() != before
				&& handCards().size() == 13);
		return session();
	}

	public void moveCursorTo(int index) {
		// At most 13 presses, one per card a hand holds. If the index is still not reached, it is
		// not in the view.
		for (int presses = 0; (Integer) MidletRunner.get(screen, "selectedCard") != index; presses++) {
			if (presses == 13) {
				throw new AssertionError("no card at " + index);
			}
			MidletRunner.key(MidletRunner.RIGHT);
		}
	}

	/** Passes the first three cards (if this hand passes) and confirms with OK. */
	public void passAndConfirm() throws InterruptedException {
		GameSession session = session();
		// When gameStarted is already set, no cards are raised and only the OK is pressed.
		if (!session.gameStarted) {
			for (int i = 0; i < 3; i++) {
				moveCursorTo(i);
				MidletRunner.key(MidletRunner.UP);
			}
			MidletRunner.key(MidletRunner.FIRE);
		}
		MidletRunner.waitFor("the OK after the pass", 5000, () -> session.gameStarted && session.advanceRequested);
		MidletRunner.key(MidletRunner.FIRE);
	}

	/** Leaves the game through the pause menu's MAIN MENU and its YES, back to the main menu. */
	public void quitToMenu() {
		// From play, RIGHT_SOFT opens the menu at state 0. DOWN then steps to MAIN MENU at 5, FIRE
		// asks the quit question (12), and FIRE again says YES.
		if (screen.screenState == 10) {
			MidletRunner.key(MidletRunner.RIGHT_SOFT);
		}
		while (screen.screenState != 5) {
			MidletRunner.key(MidletRunner.DOWN);
		}
		MidletRunner.key(MidletRunner.FIRE);
		Assert.assertEquals(12, screen.screenState);
		MidletRunner.key(MidletRunner.FIRE);
		Assert.assertEquals(0, screen.screenState);
	}

	/** Slot in your seat of the n-th card that the hand view shows. */
	public int slotOf(int viewIndex) {
		PlayerHand seat = session().yourSeat;
		for (int slot = 0, n = 0; slot < seat.cards.length; slot++) {
			// Only non-null slots count, so played cards leave gaps that the view skips. For slots
			// {A, null, B}, view index 1 is slot 2.
			if (seat.cards[slot] != null && n++ == viewIndex) {
				return slot;
			}
		}
		return -1;
	}

	/** Position in the hand view of the first card that the rules let you play, or of the first illegal one. */
	public int findCard(boolean legal) {
		for (int i = 0; i < handCards().size(); i++) {
			if (session().yourSeat.canPlayCard(slotOf(i)) == legal) {
				return i;
			}
		}
		return -1;
	}

	public boolean yourTurn() {
		GameSession session = session();
		// tableCards[3] is your seat's card. It is empty until you play in this trick.
		return screen.screenState == 10 && session.gameStarted && !session.advanceRequested && session.phase == 0
				&& session.tableCards[3] == null && handCards().size() > 0;
	}

	/** Raises the card at the view position and plays it with FIRE. */
	public void play(int viewIndex) {
		moveCursorTo(viewIndex);
		MidletRunner.key(MidletRunner.UP);
		MidletRunner.key(MidletRunner.FIRE);
	}

	/** Plays legal cards on your turns until the hand ends on the score sheet. */
	public void playToScoreSheet() throws InterruptedException {
		// Three minutes covers a whole hand of computer turns.
		long end = System.currentTimeMillis() + 180000;
		while (screen.screenState != 14) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the hand did not reach the score sheet");
			}
			if (yourTurn()) {
				play(findCard(true));
			}
			// Polls. The other seats play on the game's own threads.
			Thread.sleep(30);
		}
	}
}
