package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text Animation item
 */

public final class AnimatedItem extends FormItem {

	/* Text to use in the animation, AnimatedItem only works with text */
	public String text;

	/* Animation mode:
	   0 - Right to left
	   1 - Down to up
	   2 - Up to down
	   3 - Shown in place for a number of frames
	 */
	private int mode = 0;

	/**
	 * Picks one of three entries in each speed table, so it must be 0 to 2. Set it before setMode,
	 * because setMode reads it.
	 */
	public int index2 = 0;

	/* An internal counter used for calculating the position of the text */
	private int frame = 0;
	private int speed = 0;
	private int[] fastSpeeds = {0x07, 0x05, 0x03};
	private int[] normalSpeeds = {0x03, 0x02, 0x01};
	private int[] slowSpeeds = {0x03, 0x02, 0x01};
	private int[] longDurations = {30, 40, 50};

	public AnimatedItem(boolean bSelectable, int nSelectedIndex, int nIndex, byte nKind) {
		super(false, 0, 0, (byte) 3);
	}

	/** Sets the mode of this text aniamtion */
	public final void setMode(int newMode) {
		mode = newMode;
		switch (mode) {
			case 0:
				speed = fastSpeeds[index2];
				break;
			case 1:
				speed = normalSpeeds[index2];
				break;
			case 2:
				speed = slowSpeeds[index2];
				break;
			case 3:
				speed = longDurations[index2];
				break;
		}
	}

	/**
	 * Gets the current animation mode for this text animation object
	 * @return an integer from 0 to 3 representing the in affect operating mode
	 */
	public final int getMode() {
		return mode;
	}

	public final int getWidth() {
		return 0; /* We don't really have any width */
	}

	public final int getHeight() {
		return 0; /* We have no height */
	}

	public final void paint(int x, int y, int nCurrentItem, Graphics g) {
			g.setColor( color );
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP );
	}

	public final void paintHighlighted(int x, int y, int nCurrentItem, int nHighlightColor, Graphics g) {
			g.setColor( color );
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Returns true and resets frame when a cycle ends. Call setMode first: mode 0 divides by
	 * speed, which starts at 0.
	 */
	public final boolean animate(int x, int y, Graphics g) {
		switch(mode) {
			case 0:
				frame++;
				g.setColor( color );
				if(text != null && text.length() != 0) {
					// The text slides in from the right by speed pixels per frame and stops at x.
					// It then holds for (10 - speed) * 4 more frames. Example: speed 7 and width
					// 176 give 25 + 12 = 37 frames.
					int partialWidth = frame * speed > AppState.screenWidth ? AppState.screenWidth : frame * speed;
					g.drawString( text, x + AppState.screenWidth - partialWidth, y, Graphics.LEFT | Graphics.TOP);
				}
				if(frame >= AppState.screenWidth / speed + ((10 - speed) << 2)) {
					frame = 0;
					return true;
				}
				break;
			case 1:
				frame++;
				g.setColor( color );
				if(text != null && text.length() != 0) {
					int partialHeight = (frame * speed) > AppState.fontHeight ? AppState.fontHeight : (frame * speed);
					// The text rises into place, holds until frame (5 - speed) * 16, then keeps
					// rising. The cycle ends at (5 - speed) * 21. Example: speed 2 holds until 48
					// and ends at 63.
					if(frame > ((5 - speed) << 4)) {
						partialHeight = AppState.fontHeight +((frame - (((5 - speed) << 4))) * speed);
					}
					g.drawString( text, x, y + AppState.fontHeight - partialHeight, Graphics.LEFT | Graphics.TOP );
				}
				if(frame >= (5 - speed) * 21) {
					frame = 0;
					return true;
				}
				break;
			case 2:
				frame++;
				g.setColor( color );
				if(text != null && text.length() != 0) {
					// The text moves 2 pixels per frame here. speed only sets the hold and end
					// frames.
					int partialHeight = (frame << 1) > AppState.fontHeight ? AppState.fontHeight : (frame << 1);
					if(frame > ((5 - speed) << 4)) {
						partialHeight = AppState.fontHeight +((frame - (((5 - speed) << 4))) << 1);
					}
					g.drawString( text, x, y - AppState.fontHeight + partialHeight, Graphics.LEFT | Graphics.TOP );
				}
				if(frame >= (5 - speed) * 21) {
					frame = 0;
					return true;
				}
				break;
			case 3:
				frame++;
				g.setColor( color );
				if(text != null && text.length() != 0) {
					g.drawString( text, x, y, Graphics.LEFT | Graphics.TOP );
				}
				/* In this mode speed holds the number of frames to show the text */
				if(frame >= speed) {
					frame = 0;
					return true;
				}
				break;
		}
		return false;
	}
}
