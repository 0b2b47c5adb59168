/*
 * Shows a score summary and, on OK, sends the score as an HTTP GET query from a background thread.
 * On success it clears the form and returns the display to the game canvas. On failure it shows a
 * message and offers a retry. prepareSubmission must run first to set the score and name and to
 * add the OK command. submitAttempts keeps repeated presses from starting a second thread.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HighScoreScreen extends Form implements CommandListener, Runnable
{
  public int score;
  
  public String playerName;
  
  /**
   * Counts OK and retry presses since the last reset, and only the press that makes it 1 starts a
   * thread. Failure, cancel and prepareSubmission reset it to 0.
   */
  public int submitAttempts;
  
  public Command okCommand;
  
  public Command retryCommand;
  
  public Command cancelCommand;
  
  public Hearts game;
  
  public HttpConnection connection;

  public HighScoreScreen(Hearts game)
  {
    super("Submit Points");
    this.game = game;
    okCommand = new Command("OK", Command.SCREEN, 1);
    retryCommand = new Command("Try Again", Command.SCREEN, 1);
    cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    addCommand(cancelCommand);
    setCommandListener(this);
  }
  /**
   * Runs the network request off the thread that delivers commands.
   */
  private void submitInBackground()
  {
    new Thread(this).start();
  }

  @Override
  public final void run()
  {
    sendScore();
  }

  private void sendScore()
  {
    try
    {
      // Spaces in the name become underscores before encoding. String.valueOf turns a null email
      // or country into the text "null".
      connection = (HttpConnection)Connector.open("http://www.scores.example/backend/scoresubmission.asp?game=" + game.appName + "&name=" + encodeParam(playerName.replace(' ', '_')) + "&score=" + score + "&series=" + game.screenMode + "&email=" + encodeParam(String.valueOf(game.scoreForm.playerEmail)) + "&country=" + encodeParam(String.valueOf(game.scoreForm.playerCountry)) + "&UID=" + game.soundFlag);
      // Reading the response code sends the request. Any code counts as success; only an exception
      // leads to the failure path.
      connection.getResponseCode();
      while (size() > 0)
        delete(size() - 1);
      removeCommand(okCommand);
      removeCommand(retryCommand);
      Hearts.canvas.screenState = 0;
      Hearts.display.setCurrent(Hearts.canvas);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      removeCommand(okCommand);
      addCommand(retryCommand);
      while (size() >= 1)
        delete(size() - 1);
      // Resetting to 0 lets the next retry press start a new thread.
      submitAttempts = 0;
      append("Connection Failed\n");
    }
    finally
    {
      // The connection is closed whether the submission worked or not.
      try
      {
        connection.close();
      }
      catch (Exception e)
      {}
    }
  }

  /**
   * Percent-encodes the UTF-8 bytes, keeping letters, digits and - _ . ~ as they are. Example: "a
   * b" gives "a%20b", and "é", bytes 0xC3 0xA9, gives "%C3%A9". The platform default charset is
   * used if UTF-8 is not supported.
   */
  private static String encodeParam(String value)
  {
    byte[] bytes;
    try
    {
      bytes = value.getBytes("UTF-8");
    }
    catch (java.io.UnsupportedEncodingException e)
    {
      bytes = value.getBytes();
    }
    String hex = "0123456789ABCDEF";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++)
    {
      int c = bytes[i] & 0xFF;
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
          || c == '-' || c == '_' || c == '.' || c == '~')
      {
        sb.append((char)c);
      }
      else
      {
        sb.append('%');
        sb.append(hex.charAt(c >> 4));
        sb.append(hex.charAt(c & 0x0F));
      }
    }
    return sb.toString();
  }

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == cancelCommand)
    {
      while (size() > 0)
        delete(size() - 1);
      removeCommand(okCommand);
      removeCommand(retryCommand);
      Hearts.canvas.screenState = 0;
      Hearts.display.setCurrent(Hearts.canvas);
      submitAttempts = 0;
      return;
    }
    if (command == okCommand)
    {
      submitAttempts++;
      if (submitAttempts == 1)
      {
        append("Submitting your score please wait...");
        submitInBackground();
        return;
      }
    }
    else if (command == retryCommand)
    {
      submitAttempts++;
      if (submitAttempts == 1)
      {
        // Retry keeps the first form item and replaces the rest with the waiting message.
        while (size() > 1)
          delete(size() - 1);
        append("Submitting your score please wait...");
        submitInBackground();
        return;
      }
    }
  }

  /**
   * Stores a copy of the name, clears the attempt count and appends the name, email, country and
   * score.
   */
  public final void prepareSubmission(int score, String name)
  {
    this.score = score;
    submitAttempts = 0;
    playerName = new String(name);
    append("Name: " + name + "\n" +
           "Email: " + game.scoreForm.playerEmail + "\n" +
           "Country: " + game.scoreForm.playerCountry + "\n" +
           "Score: " + this.score + "\n");
    addCommand(okCommand);
  }
}
