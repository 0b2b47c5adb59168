/*
 * Collects the player's name, email and country before a score is saved and shown on the
 * high-score screen. The constructor fills in the name and email from the owning game's savedData,
 * split on "::". On OK, all three fields must be non-empty; the score from the static canvas is
 * then saved and the high-score screen takes over, while Cancel returns to the canvas. It relies
 * on Hearts.display and Hearts.canvas having been set by startApp.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ScoreForm extends Form implements CommandListener {

	public Command      cancelCommand;
	public Command      okCommand;
	
	
	public Hearts game;
	public String         playerName         = "-";
	public String         playerEmail;
	public String         playerCountry;

	public String          remainingData;
	private String 			 savedFields[] = new String[4];

	public TextField    nameField;
	public TextField    emailField;
	public TextField    countryField;

	public ScoreForm(Hearts game) {
		super("Submit Your Score");
		this.game = game;

		okCommand = new Command("OK", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		

		nameField = new TextField("*Your name:" ,"", 15,
		TextField.ANY);
		emailField = new TextField("*Email:" ,"", 30,
		TextField.ANY);
		countryField = new TextField("*Country:" ,"", 15,
		TextField.ANY);

		if (game.savedData != null && game.savedData != "") {
			remainingData = game.savedData;
			int i = 0;
			// Each "::" ends one field, and text after the last separator stays in remainingData.
			// For the default "::::::" the loop runs three times and stores three empty strings.
			while (remainingData.indexOf("::")!=-1) {
				savedFields[i] = remainingData.substring(0,remainingData.indexOf("::"));
				remainingData = remainingData.substring(remainingData.indexOf("::")+2);
				i++;
			}

			nameField.setString(savedFields[0]);
			emailField.setString(savedFields[1]);
		}

		this.addCommand(okCommand);
		this.addCommand(cancelCommand);
		this.append(nameField);
		this.append(emailField);
		this.append(countryField);
		this.setCommandListener(this);
	}
	public final void commandAction(Command c, Displayable s)
	{
		if(c == okCommand) {
			if ((nameField.getString().length() == 0) || (emailField.getString().length() == 0) || (countryField.getString().length() == 0)) {
				Alert missingIdentifier = new Alert("");
				missingIdentifier.setString("Please fill the fields marked with '*'");
				missingIdentifier.setType(AlertType.INFO);
				// Alert.FOREVER keeps the message up until the user dismisses it, and the form
				// stays unsubmitted.
				missingIdentifier.setTimeout(Alert.FOREVER);
				Hearts.display.setCurrent(missingIdentifier);
			} else {
				playerName             = nameField.getString();
				playerEmail            = emailField.getString();
				playerCountry            = countryField.getString();

				// A failed save is only printed, so the player still reaches the high-score
				// screen.
				try {
					ScoreRecords x = new ScoreRecords();
					x.saveScore(Hearts.canvas.finalScore,game.scoreForm.playerName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Hearts.display.setCurrent(game.highScoreScreen);
				game.highScoreScreen.prepareSubmission(Hearts.canvas.finalScore, game.scoreForm.playerName);
			}
		}
		else if (c==cancelCommand) {
			// back to the menu page
			Hearts.canvas.screenState = 0;
			Hearts.display.setCurrent(Hearts.canvas);
		}
	}
}
