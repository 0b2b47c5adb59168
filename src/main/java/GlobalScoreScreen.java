/*
 * Downloads and shows the online top ten scores as a form. The caller sets refreshTicks to 1, and
 * each tick call then counts it up. At 1 a wait line is added, and at 10 a background thread runs
 * fetchScores. That method sends an HTTP request carrying the game's appName and screenMode and
 * reads the whole body into responseText. parseScores then splits the text into name and score
 * pairs, rebuilds the form and resets refreshTicks. On failure the form is cleared and an error
 * alert is shown before the canvas. Back closes the connection and returns to the canvas.
 */
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class GlobalScoreScreen extends Form implements CommandListener, Runnable{
	// Online top scorers
	private String[][] scores;
	private String responseText;
	
	private Command backCommand;
	
	private Alert errorAlert;
	
	/**
	 * 0 means idle. A positive value counts tick calls since the refresh began, and parseScores
	 * sets it back to 0.
	 */
	public int refreshTicks;
	
	public HttpConnection connection; // online highscore
	
	public Hearts game;
	
	public GlobalScoreScreen(Hearts game){
		super("Global Scorecard");

		this.game = game;
		
		backCommand = new Command("Back",Command.BACK,1); // back from top scorers screen
		
		errorAlert = new Alert("Connection Error");
		errorAlert.setString("Couldn't retrieve data from the server.");
		errorAlert.setType(AlertType.ERROR);
		errorAlert.setTimeout(3000);
		
		this.setCommandListener(this);
	} 
	
	/**
	 * Only a positive count grows, so the wait line appears on the tick where the count is 1. The
	 * fetch thread starts once, nine ticks later, when the count equals 10.
	 */
	public final void tick(){
		if(refreshTicks == 10){
			new Thread(this).start();
		}
		
		if(refreshTicks == 1){
			this.append("Please wait while retrieving online scores...");
		}
		
		if(refreshTicks > 0){
			++refreshTicks;
		}
	}
	
	/**
	 * Runs on the thread started by tick, so the network read happens off the caller's thread.
	 */
	public final void run(){
		this.append("Please wait while retrieving online scores...");
		fetchScores();
	}
	
	private void fetchScores(){
	    DataInputStream is = null;

		try{
			scores = null;
			// Each row holds a name in column 0 and a score in column 1. Eleven rows leave one
			// spare beyond the ten shown.
			scores = new String[11][2];

			responseText = "";

			// Read data from the server.
			connection = (HttpConnection) Connector.open("http://www.hearts-scores.example/backend/globalhighscore.asp?game=" + game.appName + "&series="+game.screenMode+"&top="+10);
			is = connection.openDataInputStream();

			// data length
			int len = (int) connection.getLength();
			connection.getResponseCode();
			if (len > 0) {
				byte[] data = new byte[len];

				// A response may arrive in several pieces, so reading goes on until all len bytes
				// are in.
				is.readFully(data);

				// Each byte becomes one char with no charset decoding. Bytes above 127 sign-extend
				// into high char values.
				for(int i = 0; i < data.length; ++i){
					responseText += (char)data[i];
				}
			}
			else {
				// this for unnown length of data
				int ch;
				while ((ch = is.read()) != -1) {
					responseText += (char)ch;
				}
			}
			
			parseScores();
		}
		catch(Exception e){
			// screenState 0 and the canvas as the alert's next screen return to the canvas after
			// the three-second alert. The form is emptied so the next visit starts blank.
			Hearts.canvas.screenState = 0;
			Hearts.display.setCurrent(errorAlert, Hearts.canvas);

			while(this.size() > 0){
				this.delete(this.size()-1);
			}
				
			e.printStackTrace();
		}
		finally {
			try{				
				// The stream is closed too, or the connection stays open.
				if(is != null) is.close();
				connection.close();
				connection = null;
				System.gc();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	
	// Parse scores from text into an array.
	private void parseScores(){		
		try{
			int scoreRow = 0;
			int scoreColumn = 0;
			
			// Drops the first wait line before the response is parsed.
			this.delete(0);
			scores[0][scoreColumn] = "";
			
			for(int i=0; i<responseText.length(); ++i){
				// Two tildes end a field, and fields alternate name then score. For example,
				// "AL~~120~~BO~~95" gives row 0 = AL,120 and row 1 = BO,95.
				if(responseText.charAt(i) == '~' && responseText.charAt(i+1) == '~'){ 
					if(scoreColumn == 1){
						scoreColumn = 0;
						++scoreRow;
					}
					else
						++scoreColumn;
					
					// Each new field starts as an empty string, so the appends below never build
					// on null.
					scores[scoreRow][scoreColumn] = "";
					++i;
				}
				else{
					scores[scoreRow][scoreColumn] += responseText.charAt(i);
				}
			}
			
			while(this.size() > 0){
				this.delete(this.size()-1);
			}
			
			this.append("Top 10 scores\n");
	
			// Only rows 0 to 9 are shown, numbered 1 to 10.
			for(int i=0; i<10; ++i){
				// A row that the server did not send, is empty or holds the literal text "null"
				// shows the placeholder line.
				if(scores[i][0] != null && scores[i][0].length() != 0 && !scores[i][0].equals("null"))
					this.append(""+(i+1)+". "+scores[i][0]+" - "+scores[i][1]+"\n");
				else
					this.append("No player played");
			}
			
			// Stops tick from counting further until the next refresh sets the count again.
			refreshTicks = 0;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// Added outside the try, so Back is offered even when parsing throws.
		this.addCommand(backCommand);
	}
	
	public final void commandAction(Command c, Displayable d) {
		if(c == backCommand){
			try{
				// Closes a connection while a fetch is still running. After fetchScores finishes,
				// the field is already null, and the resulting exception is caught below.
				game.globalScoreScreen.connection.close();
				game.globalScoreScreen.connection = null;
				System.gc();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
			Hearts.canvas.screenState = 0;
			Hearts.display.setCurrent(Hearts.canvas);
	
			while(this.size() > 0){
				this.delete(this.size()-1);
			}
				
			// Removed so it is added again only after the next parse.
			this.removeCommand(backCommand);
		}
	}
}
