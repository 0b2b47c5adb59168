/*
 * Serves as the MIDlet entry point. The constructor builds the score, submission and high-score
 * screens, and startApp, on its first run only, creates the display and full-screen game canvas
 * and shows it. Static fields hold the display, canvas and running instance, so other screens can
 * reach them without a reference. Background music uses one shared static player. playBgMusic
 * needs startApp to have set the instance first, and destroyApp stops the music.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class Hearts extends MIDlet implements PlayerListener {
	
	private static      Hearts     instance;
	public static       Display    display;
	public static       HeartsScreen canvas;
	public static       Graphics   graphics;

	public GlobalScoreScreen  globalScoreScreen;
	public ScoreForm   scoreForm;
	public String      savedData;
	
	
	public HighScoreScreen 	highScoreScreen;

	public String      soundFlag                = "0";
	public String      appName                  = "HeartsClassic";
	public String      screenMode               = "N240_320";

	
	public Hearts() {
		globalScoreScreen = new GlobalScoreScreen(this);
		scoreForm      = new ScoreForm(this);
		highScoreScreen = new HighScoreScreen(this);
		// Six colons make three empty fields when ScoreForm splits this string on "::".
		savedData = "::::::";

	}
	
	public final void destroyApp(boolean unconditional) {
		stopBgMusic();
	}
	public final void pauseApp() {}

	public final void startApp() {
		try {
			instance = this;

			// The null check keeps a resume after pauseApp from building a second canvas.
			if (display == null){
				display = Display.getDisplay(this);
				canvas = new HeartsScreen(this);
				canvas.setFullScreenMode(true);
				canvas.initScreen();
				canvas.run();
				display.setCurrent(canvas);
			}
		} catch (Exception e) {
			System.out.println("start up exception."+e);
		}
	}


	private static Player bgPlayer ;
	
	public static void playBgMusic() {
		try {
			if (bgPlayer != null && bgPlayer.getState() == Player.STARTED)
				return;
			// A player that has stopped is released before a new one takes its place.
			stopBgMusic();
			InputStream is = instance.getClass().getResourceAsStream("/bgsound.mid");
			bgPlayer = Manager.createPlayer(is, "audio/midi");
			bgPlayer.realize();
			bgPlayer.prefetch();
			bgPlayer.addPlayerListener(instance);
			// A loop count of -1 repeats the MIDI until the player is stopped.
			bgPlayer.setLoopCount(-1);
			VolumeControl vc = (VolumeControl) bgPlayer.getControl("VolumeControl");
			if (vc != null) {
				vc.setLevel(100);
			}
			bgPlayer.start();
		} catch (Exception e){
			try {
				bgPlayer.close();
			} catch (Exception ex) {}
		}
	}
	
	public static void stopBgMusic() {
		// Each step has its own try, so one failing call doesn't skip the rest. Nulling the field
		// lets the next playBgMusic create a fresh player.
		if (bgPlayer != null) {
			try {
				bgPlayer.stop();
			} catch (Exception e) {}
			try {
				bgPlayer.deallocate();
			} catch (Exception e) {}
			try {
				bgPlayer.close();
			} catch (Exception e) {}
			bgPlayer = null;
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {}
}
