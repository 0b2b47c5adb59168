/*
 * Draws text from a bitmap font whose glyphs sit side by side in one image row, each with its own
 * width from charWidths. Upper and lower case letters share glyph indices 0 to 25, digits use 26
 * to 35, and specialCharIndex maps punctuation to fixed higher slots. drawString walks the text,
 * advances by the width of each previous glyph and hands each character to drawChar. drawChar
 * clips to one glyph and offsets the whole image so only that glyph shows. stringWidth adds up the
 * same widths.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer
{
	public int charWidth = 7;  
	public int lineHeight = 9;
	public Image fontImage = null;

	public int charIndex;
	
	public char currentChar;
	/**
	 * Spaces advance by charWidth divided by this, using integer division: with charWidth 7 and
	 * divisor 2, a space is 3 pixels.
	 */
	public int spaceWidthDivisor = 1;

	private int[] charWidths = null;

	public TextRenderer(int charWidth, int lineHeight, int[] charWidths, Image fontImage) {
		this.charWidth = charWidth; 
		this.lineHeight = lineHeight;
		this.charWidths = charWidths;
		this.fontImage = fontImage;
	}

	public final void drawString(Graphics g, String str, int leftX, int bottomY)
	{
		charIndex = 0;
		char prevChar;
		int lastCharWidth = 0;
		int xPos = 0;
		// Each character's x comes from the one before it: for "Ab", 'A' draws at leftX and 'b' at
		// leftX plus the width of 'A'. A space is never drawn; it adds the space width, and the
		// next character adds nothing for it. A space at index 0 adds no offset here, though
		// stringWidth counts it.
		while (charIndex < str.length())
		{
			currentChar = str.charAt(charIndex);
			if (charIndex != 0) {
				prevChar = str.charAt(charIndex -1);
				if (prevChar != ' ') {
					if (prevChar >= 'A' && prevChar <= 'Z') {
						lastCharWidth =   charWidths[(int) prevChar - 65]; 
						xPos += lastCharWidth;
					}
					else if (prevChar >= 'a' && prevChar <= 'z') {
						lastCharWidth =  charWidths[(int) prevChar - 97];
						xPos += lastCharWidth;
					}
					else if (prevChar >= '0' && prevChar <= '9') {
						lastCharWidth =  charWidths[26 + ((int) prevChar - 48)];
						xPos += lastCharWidth;
					}
					else if (specialCharIndex(prevChar) > 0) {
						lastCharWidth = charWidths[specialCharIndex(prevChar)];
						xPos += lastCharWidth;
					}
					else {
						// Characters with no glyph still take charWidth pixels, though drawChar
						// draws nothing for them.
						xPos += charWidth;
					}
				}
				if (currentChar == ' ') {
					xPos += (int) charWidth/spaceWidthDivisor;
				}
				
			}
			if (currentChar != ' ') {
				this.drawChar(g,currentChar,leftX+xPos,bottomY);
			}

			charIndex++;
		}
	}

	private void drawChar(Graphics g, char displayChar, int rightX, int bottomY){

		int sourceX = 0;
		// sourceY is multiplied by 0 in every branch, so glyphs always come from the image's top
		// row. The y argument becomes the glyph's top edge, since anchor 0 is treated as top-left.
		int sourceY = lineHeight;

		int xPos = rightX;
		int yPos = bottomY;
		
		
		if (displayChar >= 'A' && displayChar <= 'Z') {
			sourceX = charOffset((int) displayChar - 65);
			sourceY = sourceY * 0;
			// The clip stays set after drawing, so a caller that draws anything else on g
			// afterwards must reset it.
			g.setClip(xPos, yPos, charWidths[(int) displayChar - 65], lineHeight);
			g.drawImage(fontImage, xPos-sourceX, yPos-sourceY, 0);
		}
		else if (displayChar >= 'a' && displayChar <= 'z') {
			sourceX =  charOffset((int) displayChar - 97);
			sourceY = sourceY * 0;
			g.setClip(xPos, yPos, charWidths[(int) displayChar - 97], lineHeight);
			g.drawImage(fontImage, xPos-sourceX, yPos-sourceY, 0);
		}
		else if (displayChar >= '0' && displayChar <= '9') {
			sourceX = charOffset(26 + ((int) displayChar - 48));
			sourceY = sourceY * 0;
			g.setClip(xPos, yPos, charWidths[26 + ((int) displayChar - 48)], lineHeight);
			g.drawImage(fontImage, xPos-sourceX, yPos-sourceY, 0);
		}
		else if (specialCharIndex(displayChar) > 0) {
			sourceX = charOffset(specialCharIndex(displayChar));
			sourceY = sourceY * 0;
			g.setClip(xPos, yPos, charWidths[specialCharIndex(displayChar)], lineHeight);
			g.drawImage(fontImage, xPos-sourceX, yPos-sourceY, 0);
		}
	}
	
	// x offset of a glyph in the font image: sum of the widths before it
	private int charOffset(int index) {
		// For index 2 this returns charWidths[0] + charWidths[1]. It is recomputed for every glyph
		// drawn.
		int w=0;
		for (int i=0; i<index; i++) {
			w += charWidths[i];
		}
		return w;
	}
	
	private static int specialCharIndex(char specialChar) {
		// A return of 0 means no special glyph. Callers test for a value above 0, so it never
		// clashes with index 0, which 'A' uses.
		int specialCharIndex = 0;
		switch (specialChar) {
		case '(':
		    specialCharIndex = 46;
		    break;
		case ')':
		    specialCharIndex = 47;
		    break;
		case '*':
		    specialCharIndex = 44;
		    break;
		case ',':
		    specialCharIndex = 42;
		    break;
		case '.':
		    specialCharIndex = 40;
		    break;
		case '/':
		    specialCharIndex = 43;
		    break;
		case ':':
		    specialCharIndex = 41;
		    break;
		case '?':
		    specialCharIndex = 36;
		    break;
		case '!':
		    specialCharIndex = 38;
		    break;
		case '#':
		    specialCharIndex = 45;
		    break;
		case '&':
		    specialCharIndex = 48;
		    break;
		case '=':
		    specialCharIndex = 49;
		    break;
		case '\'':
		    specialCharIndex = 51;
		    break;
		case '-':
		    specialCharIndex = 52;
		    break;
		case '+':
		    specialCharIndex = 53;
		    break;
		case '"':
		    specialCharIndex = 54;
		    break;
		case '\u00a9':
		    specialCharIndex = 57;
		}
		return specialCharIndex;
	}
	
	public final int stringWidth(String str)	{
		charIndex = 0;
		int totalWidth = 0;
		char currentCharForWidth;
		while (charIndex < str.length())
		{
			currentCharForWidth = str.charAt(charIndex);
			if (currentCharForWidth != ' ') {
				if (currentCharForWidth >= 'A' && currentCharForWidth <= 'Z') {
					totalWidth += charWidths[(int) currentCharForWidth - 65]; 
				}
				else if (currentCharForWidth >= 'a' && currentCharForWidth <= 'z') {
					totalWidth += charWidths[(int) currentCharForWidth - 97];
				}
				else if (currentCharForWidth >= '0' && currentCharForWidth <= '9') {
					totalWidth += charWidths[26 + ((int) currentCharForWidth - 48)];
				}
				else if (specialCharIndex(currentCharForWidth) > 0) {
					totalWidth += charWidths[specialCharIndex(currentCharForWidth)];
				}
				else {
					totalWidth += charWidth;
				}
			}
			else { 
				totalWidth += (int) charWidth/spaceWidthDivisor;
			}
			charIndex++;
		}
		return totalWidth;
	}
	
	/**
	 * With lineHeight 9 this returns 17.
	 */
	public final int getFontHeight() {
		return lineHeight + 8;
	}
}
