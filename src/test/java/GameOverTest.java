import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The last hand of a game: the winner on the score sheet, then the score submission offer. */
public class GameOverTest {
	/** Counts the pixels of one colour in a region of the canvas, painted off screen. */
	private static int count(HeartsScreen screen, int x, int y, int width, int height, int rgb) throws Exception {
		// An off-screen image, so the count does not depend on what the host is showing.
		Image image = Image.createImage(screen.getWidth(), screen.getHeight());
		// On the display's own thread, so this paint does not run alongside the host's.
		CountDownLatch painted = new CountDownLatch(1);
		Hearts.display.callSerially(() -> {
			screen.paint(image.getGraphics());
			painted.countDown();
		});
		// Fails instead of hanging if the display thread never runs the paint.
		assertTrue(painted.await(5, TimeUnit.SECONDS));
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, x, y, width, height);
		int count = 0;
		for (int pixel : pixels) {
			// Alpha is masked off, so only the colour is compared.
			if ((pixel & 0xFFFFFF) == rgb) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void yourWinIsCongratulatedAndMenuOffersSubmission() throws Exception {
		HeartsScreen screen = MidletRunner.boot();
		GameDriver driver = new GameDriver(screen);
		GameSession session = driver.startGame();
		// Running totals close to 100: any point taken ends the game, and yours stays lowest.
		screen.leftTotal = 100;
		screen.upTotal = 100;
		screen.rightTotal = 100;
		screen.finalScore = 70;
		driver.passAndConfirm();
		driver.playToScoreSheet();

		assertEquals(3, session.findLowestScoreSeat());
		assertTrue(session.yourSeat.points <= 95);
		// The banner row (menu font 1, orange) is as wide as CONGRATULATIONS.
		TextRenderer font = (TextRenderer) MidletRunner.get(screen, "menuFont");
		assertEquals(font.stringWidth("CONGRATULATIONS"), count(screen, 0, 125, 240, 1, 0xFF5722));
		// The winner icon (amber) sits in the sheet's fifth column, under YOU.
		assertTrue(count(screen, 180, 150, 40, 170, 0xFFC107) > 0);

		MidletRunner.key(MidletRunner.FIRE);
		assertEquals("MENU leads to the score submission offer", 27, screen.screenState);
	}
}
