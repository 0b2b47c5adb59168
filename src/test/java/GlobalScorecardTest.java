import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** GLOBAL SCORECARD, then CONTINUE: the top ten from the score server's stand-in. */
public class GlobalScorecardTest {
	private HeartsScreen screen;
	private MenuScreen scorecard;
	private ScoreServer server;

	@Before
	public void start() throws Exception {
		screen = MidletRunner.boot();
		scorecard = screen.midlet.menuScreen;
		assertEquals(0, screen.screenState);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private void openScorecard() {
		for (int i = 0; i < 4; i++) {
			MidletRunner.key(MidletRunner.DOWN);
		}
		MidletRunner.key(MidletRunner.FIRE);
		assertEquals(26, screen.screenState);
		MidletRunner.key(MidletRunner.FIRE);
	}

	private void submit(String name, int score) throws Exception {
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
		MidletRunner.waitFor("the top ten", 10000, () -> scorecard.size() == 11);
		assertSame(scorecard, Hearts.display.getCurrent());
		assertEquals("Top 10 scores\n", line(0));
		assertEquals("1. Bo - 12\n", line(1));
		assertEquals("2. Ann - 40\n", line(2));
		for (int i = 3; i <= 10; i++) {
			assertEquals("No player played", line(i));
		}

		scorecard.commandAction((Command) MidletRunner.get(scorecard, "backCommand"), scorecard);
		MidletRunner.waitFor("the menu", 5000, () -> Hearts.display.getCurrent() == screen);
		assertEquals(0, screen.screenState);
		assertEquals(0, scorecard.size());
	}

	@Test
	public void withoutTheServerTheConnectionErrorShows() throws Exception {
		ScoresTest.proxyTo(ScoresTest.closedPort());
		openScorecard();
		MidletRunner.waitFor("the error alert", 10000, () -> Hearts.display.getCurrent() instanceof Alert);
		assertEquals("Connection Error", ((Alert) Hearts.display.getCurrent()).getTitle());
		assertEquals(0, screen.screenState);
		MidletRunner.waitFor("the menu after the alert", 10000, () -> Hearts.display.getCurrent() == screen);
		assertEquals(0, scorecard.size());
	}
}
