/*
 * Plays a hand, quits from the score sheet to the submission offer, and follows both ways out. NO
 * saves the score under '-' in the local records that TOP SCORE shows. The score form saves the
 * score locally and sends it through the HTTP proxy to a local ScoreServer. The proxy system
 * properties are set per test, and GlobalScorecardTest uses the same helpers, so the game's URLs
 * reach localhost unchanged.
 */
import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Scores kept after a game: on this machine (TOP SCORE) and on the score server's stand-in. */
public class ScoresTest {
	private HeartsScreen screen;
	/**
	 * Created only when a test needs a listening server, and stopped after that test.
	 */
	private ScoreServer server;

	@Before
	public void start() throws Exception {
		screen = MidletRunner.boot();
		assertEquals(0, screen.screenState);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Points the game's HTTP at this machine's port, where the stand-in may or may not listen. */
	static void proxyTo(int port) {
		// The game's HTTP goes through these proxy settings, so whatever listens on that port
		// receives the request.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static int closedPort() throws Exception {
		// Binds a free port and closes it at once, so a connection there should be refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Plays a hand, then quits the game from the score sheet: YES leads to the submission offer. */
	private void reachOffer() throws Exception {
		GameDriver driver = new GameDriver(screen);
		driver.startGame();
		driver.passAndConfirm();
		driver.playToScoreSheet();
		// RIGHT_SOFT on the score sheet asks about quitting (state 12), and FIRE, for YES, goes to
		// the offer in state 27.
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		assertEquals(12, screen.screenState);
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(27, screen.screenState);
	}

	private static boolean listed(String name, int score) {
		String[][] rows = new ScoreRecords().loadScores();
		// A null result counts as nothing listed.
		return rows != null && Arrays.stream(rows).anyMatch(row -> row[0].equals(name) && row[1].equals(String.valueOf(score)));
	}

	@Test
	public void offerNoKeepsTheScoreForTopScore() throws Exception {
		reachOffer();
		// RIGHT_SOFT declines the offer, but the score is still kept, under the name '-'.
		MidletRunner.key(MidletRunner.RIGHT_SOFT);
		assertEquals(0, screen.screenState);
		assertTrue(listed("-", screen.finalScore));
		// Item 3 of the main menu opens TOP SCORE in state 22; FIRE returns to item 3, and three
		// UP presses go back to item 0.
		for (int i = 0; i < 3; i++) {
			MidletRunner.key(MidletRunner.DOWN);
		}
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals("TOP SCORE", 22, screen.screenState);
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(3, screen.screenState);
		for (int i = 0; i < 3; i++) {
			MidletRunner.key(MidletRunner.UP);
		}
	}

	@Test
	public void submittedScoreIsSavedAndReachesTheServerOnTryAgain() throws Exception {
		reachOffer();
		int score = screen.finalScore;
		ScoreForm form = screen.midlet.scoreForm;
		MidletRunner.key(MidletRunner.FIRE);
		MidletRunner.waitFor("the score form", 5000, () -> Hearts.display.getCurrent() == form);

		// OK on the empty form shows the alert about the starred fields instead of saving.
		form.commandAction(form.okCommand, form);
		MidletRunner.waitFor("the alert", 5000, () -> Hearts.display.getCurrent() instanceof Alert);
		assertEquals("Please fill the fields marked with '*'", ((Alert) Hearts.display.getCurrent()).getString());

		form.nameField.setString("Ann Lee");
		form.emailField.setString("ann@mail.test");
		form.countryField.setString("Wales");
		// The first send goes to a closed port, so the score is saved locally but the upload
		// fails.
		proxyTo(closedPort());
		form.commandAction(form.okCommand, form);
		assertTrue("saved on this machine", listed("Ann Lee", score));
		HighScoreScreen sender = screen.midlet.highScoreScreen;
		MidletRunner.waitFor("the submission screen", 5000, () -> Hearts.display.getCurrent() == sender);
		// The confirmation lists the fields as typed, and the space in the name is still there.
		assertEquals("Name: Ann Lee\nEmail: ann@mail.test\nCountry: Wales\nScore: " + score + "\n",
				((StringItem) sender.get(0)).getText());

		// OK sends the score, and after the failure the screen shows only the Connection Failed
		// line.
		sender.commandAction(sender.okCommand, sender);
		MidletRunner.waitFor("the failure", 10000,
				() -> sender.size() == 1 && ((StringItem) sender.get(0)).getText().equals("Connection Failed\n"));

		// A server on a fresh port, with the proxy moved to it before the retry.
		server = new ScoreServer(0);
		proxyTo(server.port());
		sender.commandAction(sender.retryCommand, sender);
		MidletRunner.waitFor("the menu", 10000, () -> Hearts.display.getCurrent() == screen && screen.screenState == 0);
		assertEquals(1, server.submissions().size());
		Map<String, String> sent = server.submissions().get(0);
		assertEquals("HeartsClassic", sent.get("game"));
		assertEquals("N240_320", sent.get("series"));
		// The server sees the name with its space turned into an underscore; the other fields
		// arrive as typed.
		assertEquals("Ann_Lee", sent.get("name"));
		assertEquals(String.valueOf(score), sent.get("score"));
		assertEquals("ann@mail.test", sent.get("email"));
		assertEquals("Wales", sent.get("country"));
	}
}
