import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollableText {
	private HeartsScreen canvas;

	private int lineCount;
	private int linesPerPage;
	private int visibleCount;
	private int lineIndex=-1;
	private int topLine;
	private int textLength;
	private int margin;

	private String text;
	private String currentLine;
	private String[] lines;

	private TextRenderer font;
	private int lineHeight;
	private int textBottomY;
	private int pointerY;
	private Image pointerImage;
	
	public ScrollableText(HeartsScreen canvas, TextRenderer font, String text)
	{
		this.canvas = canvas;
		this.font = font;
		this.text = text;
		lineHeight = this.font.lineHeight;
		topLine = 0;
		linesPerPage = 0;
		visibleCount = 0;
		lineCount = 0;
		// Page height leaves out the top third and two lines of heading, then one more line: at
		// 320 px with 9 px lines, (320-106-18)/9-1 = 20 lines.
		linesPerPage = ((canvas.getHeight()-(canvas.getHeight()/3)-lineHeight*2)/lineHeight)-1;
		margin = lineHeight*4;
		try {
			pointerImage = Image.createImage("/pointerM.png");
		} catch (Exception e) {
		}
		wrapText();
	}
	
	public final String[] getLines()
	{
		String[] result = new String[visibleCount];
		for (int i = 0; i < visibleCount; i++)
			result[i] = lines[i].trim();
		return result;
	}

	private void wrapText() {
		int index = -1;
		int ii = 0;
		// Fixed room for 200 lines; longer text overflows this array.
		lines = new String[200];

		// The trailing space ends the last word, so the loop below still flushes it into a line.
		text += " ";//to avoid break the last word

		textLength = text.length();
		lineIndex  = -1;
		currentLine = text;
		textLength = currentLine.length();
		currentLine = "";
		int nWidth;
		lineIndex++;
		lines[lineIndex] = "";
		//find & check every word
		for (int i=0; i<textLength; i++) {
			index++;
			if ((text.charAt(i) == ' ' || text.charAt(i) == ',' || text.charAt(i) == '.' || text.charAt(i) == '\n' || text.charAt(i) == '?')) {//if a word finished
				// Width is estimated at 7 px per character, not from the font's real glyph widths.
				nWidth = (currentLine + text.substring(ii, index+1)).length() * 7;//the current width of the string
				if (nWidth > (canvas.screenWidth - margin)) {//if exceeds, set the current line and go to next line
					lines[lineIndex] = currentLine;
					currentLine = text.substring(ii, index+1);
					lineIndex++;
				} else if (text.charAt(i) == '\n') {//go to next line
					lines[lineIndex] = currentLine + text.substring(ii, index+1);
					currentLine = "";
					lineIndex++;
				} else {//else keep the word in current line
					currentLine = currentLine + text.substring(ii, index+1);
				}
				// ii marks where the next word starts, just after the delimiter that was kept on
				// the current word.
				ii = index+1;//ii indicates where the current word starts
			}
		}
		
		//for the last line
		lines[lineIndex] = currentLine;
		lineCount = lineIndex + 1;
		// visibleCount is one past the last line drawn; with topLine it forms the window [topLine,
		// visibleCount).
		if (lineCount <= linesPerPage)
			visibleCount = lineCount;
		else
			visibleCount = linesPerPage;
	}

	private int centerX(String stringToMeasure)
	{
		final int stringWidth = font.charWidth * stringToMeasure.length();
		return (canvas.getWidth() - stringWidth) / 2;
	}

	public final void paint(Graphics g)
	{
		// Text starts 20 px below the top third of the screen; the up arrow sits 5 px above that.
		int y = (canvas.getHeight() / 3)+20;
		pointerY = y - 5;
		for (int i = topLine; i < visibleCount; i++)
		{
			
			font.drawString(g, lines[i], 2 + centerX(lines[i].trim()), y);
			y += font.lineHeight;
		}
		textBottomY = y - 10;

		// The page is never fully visible here, so at least one arrow is drawn: bottom at the top
		// of the text, top at the end, both in between.
		if (lineCount > linesPerPage)
		{
			// There are scrollable arrows onscreen, paint them.
			if (visibleCount == linesPerPage) // We are at the top of the text.
			{
				// Only paint the arrow on the bottom.
				HeartsScreen.drawClippedImage(g, pointerImage, canvas.getWidth()-pointerImage.getWidth()-8, textBottomY, 7, 8, 0, 0);
			}
			else if (visibleCount == lineCount) // We are at the bottom of the text.
			{
				// Only paint the arrow at the top.
				HeartsScreen.drawClippedImage(g, pointerImage, canvas.getWidth()-pointerImage.getWidth()-8, pointerY, 7, 8, 7, 0);
			}
			else
			{
				HeartsScreen.drawClippedImage(g, pointerImage, canvas.getWidth()-pointerImage.getWidth()-8, pointerY, 7, 8, 7, 0);
				HeartsScreen.drawClippedImage(g, pointerImage, canvas.getWidth()-pointerImage.getWidth()-8, textBottomY, 7, 8, 0, 0);
			}
		}
	}

	public final void scrollDown()
	{
		// Both window ends move together, so the number of shown lines stays linesPerPage.
		if (lineCount > linesPerPage && visibleCount != lineCount)
		{
			topLine++;
			visibleCount++;
			canvas.repaint();
		}
	}

	public final void scrollUp()
	{
		if (lineCount > linesPerPage)
		{
			if (topLine > 0)
			{
				topLine--;
				visibleCount--;
			}
			canvas.repaint();
		}
	}

}
