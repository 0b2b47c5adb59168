/**
 * Static display text: seat names and the main and pause menu labels.
 */
public final class Messages {
	public static final String[] playerNames={"JOHN", "JAMES", "JENI", "YOU"};
	public static String[][] scoreRows;

	//-- Menu screen
	public static final String[] mainMenuItems = {"START GAME","INSTRUCTIONS","SOUND ON","TOP SCORE","GLOBAL SCORECARD", "ABOUT","EXIT"};
	/**
	 * Differs from the main menu at the first, third and sixth entries.
	 */
	public static final String[] pauseMenuItems = {"RESUME","INSTRUCTIONS","SOUND OFF","TOP SCORE","GLOBAL SCORECARD", "MAIN MENU", "EXIT"};
}
