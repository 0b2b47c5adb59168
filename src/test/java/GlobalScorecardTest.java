/*
 * Opens the global scorecard from the main menu and checks what it lists. The rows come from a
 * local ScoreServer that the game reaches as its HTTP proxy, and one reply body arrives in two
 * writes. When nothing listens, the Connection Error alert shows instead. Each test ends with the
 * scorecard emptied and the canvas showing again, because one booted MIDlet and its screens serve
 * every test in the JVM.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** GLOBAL SCORECARD, then CONTINUE: the top ten from the score server's stand-in. */
public class GlobalScorecardTest {
	private HeartsScreen screen;
	private GlobalScoreScreen scorecard;
	/**
	 * Created only by the tests that need a listening server; stopServer shuts it after the test.
	 */
	private ScoreServer server;

	@Before
	public void start() throws Exception {
		screen = MidletRunner.boot();
		scorecard = screen.midlet.globalScoreScreen;
		assertEquals(0, screen.screenState);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Four DOWN presses from the main menu and FIRE reach state 26, and the second FIRE there
	 * leads on to the list.
	 */
	private void openScorecard() {
		for (int i = 0; i < 4; i++) {
			MidletRunner.key(MidletRunner.DOWN);
		}
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(26, screen.screenState);
		MidletRunner.key(MidletRunner.FIRE);
	}

	private void submit(String name, int score) throws Exception {
		// Submits straight to the server's port without a proxy, so the list already has rows
		// before the game asks for it.
		URL url = new URL("http://localhost:" + server.port() + "/backend/scoresubmission.asp?game=HeartsClassic&series=N240_320&name="
				+ name + "&score=" + score + "&email=e&country=c&UID=0");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		assertEquals(200, connection.getResponseCode());
	}

	private String line(int index) {
		return ((StringItem) scorecard.get(index)).getText();
	}

	@Test
	public void listsTheServersTopScoresAndEmptyRows() throws Exception {
		server = new ScoreServer(0);
		submit("Ann", 40);
		submit("Bo", 12);
		ScoresTest.proxyTo(server.port());
		openScorecard();
		// Eleven items are the heading and ten rows; the 12 comes before the 40 because the server
		// sorts the lowest score first.
		MidletRunner.waitFor("the top ten", 10000, () -> scorecard.size() == 11);
		assertSame(scorecard, Hearts.display.getCurrent());
		assertEquals("Top 10 scores\n", line(0));
		assertEquals("1. Bo - 12\n", line(1));
		assertEquals("2. Ann - 40\n", line(2));
		// Each row past the two submissions holds the placeholder line, which, unlike the filled
		// rows, has no trailing newline.
		for (int i = 3; i <= 10; i++) {
			assertEquals("No player played", line(i));
		}

		// The back command is private, so it is read by reflection and passed to commandAction
		// directly; going back empties the scorecard.
		scorecard.commandAction((Command) MidletRunner.get(scorecard, "backCommand"), scorecard);
		MidletRunner.waitFor("the menu", 5000, () -> Hearts.display.getCurrent() == screen);
		assertEquals(0, screen.screenState);
		assertEquals(0, scorecard.size());
	}

	@Test
	public void aListThatArrivesInTwoPiecesIsReadWhole() throws Exception {
		// Fifteen bytes are sent as 5, then the other 10 a second later; the assertions check that
		// both rows still come out whole.
		byte[] body = "Ann~~40~~Bo~~12".getBytes();
		HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The context is the root path, so the proxied list request reaches this handler whatever
		// URL the game builds.
		slow.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, 5);
			out.flush();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			out.write(body, 5, body.length - 5);
			out.close();
		});
		slow.start();
		try {
			ScoresTest.proxyTo(slow.getAddress().getPort());
			openScorecard();
			MidletRunner.waitFor("the top ten", 10000, () -> scorecard.size() == 11);
			assertEquals("1. Ann - 40\n", line(1));
			assertEquals("2. Bo - 12\n", line(2));
		} finally {
			slow.stop(0);
			// Going back inside finally returns to the canvas for the next test, even when an
			// assertion fails.
			scorecard.commandAction((Command) MidletRunner.get(scorecard, "backCommand"), scorecard);
		}
	}

	@Test
	public void withoutTheServerTheConnectionErrorShows() throws Exception {
		// A port whose socket was just closed, so nothing should be listening there.
		ScoresTest.proxyTo(ScoresTest.closedPort());
		openScorecard();
		MidletRunner.waitFor("the error alert", 10000, () -> Hearts.display.getCurrent() instanceof Alert);
		assertEquals("Connection Error", ((Alert) Hearts.display.getCurrent()).getTitle());
		// The canvas stays in the main menu state behind the alert, and the alert gives way to the
		// canvas without any key.
		assertEquals(0, screen.screenState);
		MidletRunner.waitFor("the menu after the alert", 10000, () -> Hearts.display.getCurrent() == screen);
		assertEquals(0, scorecard.size());
	}
}
