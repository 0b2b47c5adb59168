/*
 * Checks the rules on GameSession and PlayerHand objects built directly against the booted canvas.
 * The tests cover which slots canPlayCard allows on the first trick, on later tricks and on leads,
 * how the private playTrick picks the winner and gives it the points, and how finishRound adds to
 * the canvas totals. They also cover when findLowestScoreSeat names a winner, the hand without a
 * pass, the three-card swap and the six local scores that are kept. Card values are suit * 13 +
 * rank - 1, so the queen of spades is 2 * 13 + 12 - 1 = 37 and the three of hearts is 3 * 13 + 3 -
 * 1 = 41.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** The rules that play rests on, on sessions built for the MIDlet's own canvas. */
public class RulesTest {
	/**
	 * Suit numbers as the tests use them; PlayingCard.isBefore compares these before ranks.
	 */
	private static final int CLUBS = 0, DIAMONDS = 1, SPADES = 2, HEARTS = 3;
	private HeartsScreen screen;
	private GameSession game;

	@Before
	public void start() throws Exception {
		screen = MidletRunner.boot();
		// Each test gets a fresh session, while the canvas and its running totals are shared by
		// all tests in the JVM.
		game = new GameSession(screen);
	}

	private static PlayingCard card(int suit, int rank) {
		return new PlayingCard(suit, rank);
	}

	private PlayerHand hand(PlayingCard... cards) {
		// The constructor's array is replaced by the given cards and remaining is set to match, so
		// slot i holds the i-th argument.
		PlayerHand hand = new PlayerHand(game, "test", cards.length);
		hand.cards = cards;
		hand.remaining = cards.length;
		return hand;
	}

	/**
	 * Puts a card on the table at that seat and makes that seat currentSeat, the seat whose suit
	 * the other cards in these tests follow.
	 */
	private void lead(int seat, PlayingCard card) {
		game.tableCards[seat] = card;
		game.currentSeat = seat;
	}

	@Test
	public void firstTrickTakesTheTwoOfClubsAndNoPoints() {
		game.tricksPlayed = 0;
		PlayerHand holder = hand(card(CLUBS, 2), card(CLUBS, 5), card(HEARTS, 3));
		// On the first trick the two of clubs is the only legal opening card, so the five of clubs
		// in slot 1 is refused.
		assertTrue(holder.canPlayCard(0));
		assertFalse(holder.canPlayCard(1));

		lead(0, card(CLUBS, 2));
		PlayerHand clubs = hand(card(CLUBS, 5), card(DIAMONDS, 9), card(SPADES, 12), card(HEARTS, 3));
		assertTrue(clubs.canPlayCard(0));
		assertFalse("must follow suit", clubs.canPlayCard(1));
		assertFalse("no queen of spades", clubs.canPlayCard(2));
		assertFalse("no heart", clubs.canPlayCard(3));

		// Out of clubs on the first trick, any diamond or spade but the queen is allowed, and
		// still no heart.
		PlayerHand noClubs = hand(card(DIAMONDS, 9), card(SPADES, 12), card(SPADES, 13), card(HEARTS, 3));
		assertTrue(noClubs.canPlayCard(0));
		assertTrue(noClubs.canPlayCard(2));
		assertFalse(noClubs.canPlayCard(1));
		assertFalse("no heart while diamonds are held", noClubs.canPlayCard(3));

		// With only hearts left, a heart is allowed even on the first trick.
		assertTrue("only hearts left", hand(card(HEARTS, 3), card(HEARTS, 4)).canPlayCard(0));
	}

	@Test
	public void aSeatWithTheQueenAndNoClubsOrDiamondsPlaysAnotherSpadeOnTheFirstTrick() {
		game.tricksPlayed = 0;
		lead(0, card(CLUBS, 2));
		// Two spade sets, one with the queen between lower spades and one with it under the ace;
		// the other ten slots hold hearts 2 to 11.
		for (int[] spades : new int[][] {{3, 5, 12}, {3, 12, 14}}) {
			int[] order = new int[13];
			for (int i = 0; i < 13; i++) {
				PlayingCard wanted = i < 3 ? card(SPADES, spades[i]) : card(HEARTS, i - 1);
				// Finds each wanted card's index in GameSession.deck by counting up from 0, since
				// loadCards takes deck indexes.
				while (GameSession.deck[order[i]].suit != wanted.suit || GameSession.deck[order[i]].rank != wanted.rank) {
					order[i]++;
				}
			}
			PlayerHand seat = new PlayerHand(game, "test", 13);
			seat.loadCards(order, 0, 13);
			// playCard lets the seat choose for itself; it must pick a spade other than the queen.
			PlayingCard played = seat.playCard();
			assertEquals(SPADES, played.suit);
			assertNotEquals("not the queen", 12, played.rank);
		}
	}

	@Test
	public void laterTricksFollowTheLedSuit() {
		game.tricksPlayed = 1;
		lead(2, card(DIAMONDS, 7));
		PlayerHand diamonds = hand(card(CLUBS, 2), card(DIAMONDS, 9), card(HEARTS, 3));
		assertTrue(diamonds.canPlayCard(1));
		assertFalse(diamonds.canPlayCard(0));
		assertFalse(diamonds.canPlayCard(2));

		// Void in the led suit after the first trick, so any card is allowed, hearts included.
		PlayerHand void_ = hand(card(CLUBS, 2), card(HEARTS, 3));
		assertTrue(void_.canPlayCard(0));
		assertTrue(void_.canPlayCard(1));
	}

	@Test
	public void heartsLeadOnlyOnceBrokenOrWhenNothingElseIsLeft() {
		game.tricksPlayed = 1;
		// No seat has led, so these are leads: a heart is refused while a club is held, until
		// heartsBroken is set.
		game.currentSeat = -1;
		PlayerHand mixed = hand(card(CLUBS, 2), card(HEARTS, 3));
		assertTrue(mixed.canPlayCard(0));
		assertFalse(mixed.canPlayCard(1));
		assertTrue(hand(card(HEARTS, 3), card(HEARTS, 4)).canPlayCard(0));
		game.heartsBroken = true;
		assertTrue(mixed.canPlayCard(1));
	}

	@Test
	public void highestCardOfTheLedSuitTakesTheTrickAndItsPoints() throws Exception {
		// Seat 1 leads the nine of diamonds and the ten at seat 3, yourSeat, is the highest
		// diamond, so seat 3 takes the queen (13) and the three of hearts (1), 14 points.
		game.tableCards[0] = card(SPADES, 12);
		game.tableCards[1] = card(DIAMONDS, 9);
		game.tableCards[2] = card(HEARTS, 3);
		game.tableCards[3] = card(DIAMONDS, 10);
		game.currentSeat = 1;
		game.tricksPlayed = 1;
		Method playTrick = GameSession.class.getDeclaredMethod("playTrick");
		playTrick.setAccessible(true);

		assertEquals(3, playTrick.invoke(game));
		assertEquals("a heart and the queen", 14, game.yourSeat.getHandPoints());
		assertEquals(0, game.leftSeat.getHandPoints());
		assertTrue(game.yourSeat.wonCards.contains(Card.fromValue(37)));
		assertTrue(game.yourSeat.wonCards.contains(Card.fromValue(41)));
		// playTrick also counts the trick and clears the table.
		assertEquals(2, game.tricksPlayed);
		assertNull(game.tableCards[3]);

		// An off-suit ace does not take the trick from the leader.
		game.tableCards[0] = card(SPADES, 14);
		game.tableCards[1] = card(CLUBS, 4);
		game.tableCards[2] = card(CLUBS, 3);
		game.tableCards[3] = card(HEARTS, 14);
		// Seat 2 leads the three of clubs, the four of clubs at seat 1 wins, and the ace of hearts
		// gives that seat 1 point.
		game.currentSeat = 2;
		assertEquals(1, playTrick.invoke(game));
		assertEquals(1, game.upSeat.getHandPoints());
	}

	@Test
	public void roundScoresTheQueenAndShootingTheMoon() {
		// The totals on the shared canvas carry over from earlier tests, so only the change is
		// checked.
		int[] before = {screen.leftTotal, screen.upTotal, screen.rightTotal, screen.finalScore};
		game.tricksPlayed = 13;
		game.leftSeat.addHeartsTaken(5);
		game.leftSeat.setTookQueen();
		// The left seat gets 5 hearts plus 13 for the queen, 18 in all; the up seat gets 8, and
		// the others take nothing.
		game.upSeat.addHeartsTaken(8);
		assertTrue(game.finishRound());
		// A second call still returns true but adds nothing again.
		assertTrue("counted once", game.finishRound());
		assertEquals(before[0] + 18, screen.leftTotal);
		assertEquals(before[1] + 8, screen.upTotal);
		assertEquals(before[2], screen.rightTotal);
		assertEquals(before[3], screen.finalScore);
		assertEquals(screen.leftTotal, game.leftSeat.points);

		GameSession moon = new GameSession(screen);
		moon.tricksPlayed = 13;
		// All 13 hearts and the queen, 26 points, go to yourSeat, so each other seat gains 26 and
		// finalScore stays as it was.
		moon.yourSeat.addHeartsTaken(13);
		moon.yourSeat.setTookQueen();
		moon.finishRound();
		assertEquals(before[0] + 18 + 26, screen.leftTotal);
		assertEquals(before[1] + 8 + 26, screen.upTotal);
		assertEquals(before[2] + 26, screen.rightTotal);
		assertEquals(before[3], screen.finalScore);
	}

	@Test
	public void gameEndsPastOneHundredWithTheLowestSeat() {
		// Exactly 100 ends nothing; at 120 the lowest seat wins, and with the up and right seats
		// tied at 30, seat 1 is returned.
		game.leftSeat.points = 100;
		assertEquals(-1, game.findLowestScoreSeat());
		game.leftSeat.points = 120;
		game.upSeat.points = 30;
		game.rightSeat.points = 30;
		game.yourSeat.points = 50;
		assertEquals(1, game.findLowestScoreSeat());
	}

	@Test
	public void everyFourthHandPassesNothingAndStartsAtOnce() {
		// passDirection 3 is the hand without a pass: the session starts at once, and finishing it
		// sets the shared canvas's direction back to 0.
		screen.passDirection = 3;
		GameSession noPass = new GameSession(screen);
		assertTrue(noPass.gameStarted && noPass.autoPlayEnabled && noPass.advanceRequested);
		noPass.tricksPlayed = 13;
		noPass.finishRound();
		assertEquals("the next hand passes left again", 0, screen.passDirection);
	}

	@Test
	public void passSwapsThreeCardsAndKeepsBothHandsSorted() {
		// An identity order, so the two seats load deck indexes 0 to 12 and 13 to 25.
		int[] order = new int[52];
		for (int i = 0; i < 52; i++) {
			order[i] = i;
		}
		game.yourSeat.loadCards(order, 0, 13);
		game.leftSeat.loadCards(order, 13, 13);
		int[] received = game.yourSeat.swapCards(game.leftSeat, new int[] {0, 1, 2});

		// The three received cards land in slots 10 to 12. After sorting you hold clubs 5 to ace,
		// then spades queen to ace, and the left seat holds clubs 2 to 4, then spades 2 to jack.
		assertArrayEquals(new int[] {10, 11, 12}, received);
		for (int i = 0; i < 13; i++) {
			PlayingCard mine = game.yourSeat.cards[i];
			PlayingCard theirs = game.leftSeat.cards[i];
			assertEquals(i < 10 ? CLUBS : SPADES, mine.suit);
			assertEquals(i < 10 ? i + 5 : i + 2, mine.rank);
			assertEquals(i < 3 ? CLUBS : SPADES, theirs.suit);
			assertEquals(i < 3 ? i + 2 : i - 1, theirs.rank);
		}
	}

	@Test
	public void passGivesAwayAllThreeCardsWhenTheSeatHoldsFewHighCards() {
		// You hold diamonds 6 to king and spades 2 to 6; the left seat holds clubs 2 to 9,
		// diamonds 2 to 5 and the ace of hearts.
		PlayingCard[] mine = new PlayingCard[13];
		PlayingCard[] theirs = new PlayingCard[13];
		for (int i = 0; i < 8; i++) {
			mine[i] = card(DIAMONDS, 6 + i);
			theirs[i] = card(CLUBS, 2 + i);
		}
		for (int i = 0; i < 5; i++) {
			mine[8 + i] = card(SPADES, 2 + i);
			theirs[8 + i] = i < 4 ? card(DIAMONDS, 2 + i) : card(HEARTS, 14);
		}
		PlayerHand you = hand(mine);
		PlayerHand left = hand(theirs);
		// The left seat's cards as they were before the swap, so the test can check where the
		// received cards came from.
		List<PlayingCard> leftBefore = List.of(theirs);
		PlayingCard[] passed = {mine[0], mine[1], mine[2]};
		int[] received = you.swapCards(left, new int[] {0, 1, 2});

		for (PlayingCard card : passed) {
			assertTrue(Arrays.asList(left.cards).contains(card));
			assertFalse(Arrays.asList(you.cards).contains(card));
		}
		Set<PlayingCard> got = new HashSet<>();
		// received holds slot numbers in your hand after the swap.
		for (int slot : received) {
			assertTrue(leftBefore.contains(you.cards[slot]));
			got.add(you.cards[slot]);
		}
		assertEquals("three different cards reached you", 3, got.size());
	}

	@Test
	public void scoreRecordsKeepSixListedByScore() {
		ScoreRecords records = new ScoreRecords();
		// Eight scores go into records that keep six, highest first: 10 drops out when 35 arrives
		// seventh, and 5, lower than all six, never gets in.
		int[] scores = {30, 10, 50, 20, 40, 60, 35, 5};
		for (int i = 0; i < scores.length; i++) {
			records.saveScore(scores[i], "p" + i);
		}
		String[][] rows = records.loadScores();
		assertArrayEquals("a seventh score replaces only a lower one", new String[][] {{"p5", "60"}, {"p2", "50"}, {"p4", "40"},
				{"p6", "35"}, {"p0", "30"}, {"p3", "20"}}, rows);
	}
}
