// Stand-in for the handset maker's full-screen canvas, which no registry serves.
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

/**
 * Hands the canvas key events to the subclass's KEYPRESSED and KEYRELEASED.
 */
public abstract class FullCn extends Canvas {
	protected void keyPressed(int keyCode) {
		KEYPRESSED(keyCode);
	}

	protected void keyReleased(int keyCode) {
		KEYRELEASED(keyCode);
	}

	public abstract void KEYPRESSED(int keyCode);

	public abstract void KEYRELEASED(int keyCode);
}
