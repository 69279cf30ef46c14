/*
 * Draws one form input control, which is a text or password box, a submit button, a checkbox or a
 * radio button, picking the drawing by the type string after lower-casing and trimming it. paint
 * draws the normal look and paintHighlighted the focused look, where text turns black on a white
 * highlight and white on any other. setLabel stores the label and, for text and password types,
 * cuts visibleText down so it fits boxSize pixels, so type and boxSize must be set before
 * setLabel. Any other type string draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Input form item
 */
public final class InputItem extends FormItem {
	/* Name and type of this input */
	public String name = "";
	public String type = "";
	/* Value that the user has inputed */
	public String inputValue = "";
	/* User text data */
	private String label = "";
	/* How big the input box is */
	public int boxSize = 0;
	/* If this checkbox is checked */
	public boolean checked = false;
	/* If this radio button is selected */
	public boolean selected = false;
	
	private int width = 0;
	private int height;
	/* As much of the label as fits in the input box */
	private String visibleText = "";

	/**
	 * The item is always built selectable with kind 4, and height is read from AppState.fontHeight
	 * here, so font metrics must be ready before any InputItem is created.
	 */
	public InputItem(boolean bSelectable, int nSelectedIndex, int nIndex) {
		super( true, nSelectedIndex, nIndex, (byte) 4 );
		height = AppState.fontHeight;
	}

	public final void paint(int x, int y, int nCurrentItem, Graphics g) {
		if(type.toLowerCase().trim().equals("text") || type.toLowerCase().trim().equals("password")) {
			g.setColor(139, 139, 139);
			g.drawRect( x, y, boxSize, height );
			g.setColor(color);
			if (visibleText != null) {
				// Masking draws one asterisk per character of visibleText, so the masked string
				// has the same length as the part of the label that fits the box.
				if (type.toLowerCase().trim().equals("password")) {
					int nLength = visibleText.length();
					StringBuffer strBuffer = new StringBuffer();
					for (int i=0; i<nLength; i++) {
						strBuffer.append("*");
					}
					g.drawString(strBuffer.toString(), x+2, y, Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawString(visibleText, x+2, y, Graphics.LEFT | Graphics.TOP);
				}
			}
		} else if (type.toLowerCase().trim().equals("submit")) {
			// The button spans the label's pixel width worked out in setLabel; a label that was
			// never set leaves width at 0.
			g.setColor(0xADADAD);
			g.fillRect( x, y, width, height );
			g.setColor(100, 100, 100);
			g.drawRect( x, y, width, height );
			g.setColor( 0x000000);
			g.drawString(label, x, y, Graphics.LEFT | Graphics.TOP);
		} else if (type.toLowerCase().trim().equals("checkbox")) {
			g.setColor(color);
			// The square is centred in the font line: with fontHeight 16 and boxSize 10 it starts
			// 3 pixels below y, and the tick is centred on the square with half its size as
			// radius.
			g.drawRect(x, y + ((AppState.fontHeight-boxSize)/2), boxSize, boxSize);
			if (checked) {
				drawCheckMark(g, x+boxSize/2, y + ((AppState.fontHeight-boxSize)/2) + boxSize/2, boxSize/2);
			}
		} else if (type.toLowerCase().trim().equals("radio")) {
			g.setColor(color);
			g.drawArc(x, y + (AppState.fontHeight-boxSize)/2, boxSize, boxSize, 0, 360);
			if (selected) {
				// The dot is inset 2 pixels on every side, so boxSize must exceed 4 for it to
				// show.
				g.fillArc(x+2, y+2+(AppState.fontHeight-boxSize)/2, boxSize-4, boxSize-4, 0, 360);
			}
		}
	}

	public final void paintHighlighted(int x, int y, int nCurrentItem, int nHighlightColor, Graphics g) {
		if (type.toLowerCase().trim().equals("text") ||  type.toLowerCase().trim().equals("password")) {
			g.setColor(139, 139, 139);
			g.drawRect( x, y, boxSize, height );
			g.setColor( nHighlightColor );
			// The fill goes over the outline just drawn, so the whole box takes the highlight
			// color before the contrasting text is drawn on it.
			g.fillRect( x, y, boxSize, height );
			if (nHighlightColor == 0xFFFFFF) {
				g.setColor( 0x000000);
			} else {
				g.setColor(0xFFFFFF);
			}
			if (visibleText != null) {
				if (type.toLowerCase().trim().equals("password")) {
					int nLength = visibleText.length();
					StringBuffer strBuffer = new StringBuffer();
					for (int i=0; i<nLength; i++) {
						strBuffer.append("*");
					}
					g.drawString(strBuffer.toString(), x+2, y, Graphics.LEFT | Graphics.TOP);
				} else {
					g.drawString(visibleText, x+2, y, Graphics.LEFT | Graphics.TOP);
				}
			}
		} else if (type.toLowerCase().trim().equals("submit")) {
			g.setColor(nHighlightColor);
			// The highlighted button width is the label's character count times AppState.hanWidth,
			// not the stringWidth that paint uses.
			g.fillRect( x, y, label.length() * AppState.hanWidth, height );
			if (nHighlightColor == 0xFFFFFF) {
				g.setColor(0x000000);
			} else {
				g.setColor(0xFFFFFF);
			}
			g.drawString(label, x, y, Graphics.LEFT | Graphics.TOP);
		} else if(type.toLowerCase().trim().equals("checkbox")) {
			// The outline uses the highlight color, or black when the highlight is white, so the
			// shape stays visible on a white background.
			if (nHighlightColor == 0xFFFFFF) {
				g.setColor(0x000000);
			} else {
				g.setColor(nHighlightColor);
			}
			g.drawRect(x, y + (AppState.fontHeight-boxSize)/2, boxSize, boxSize);
			if (checked) {
				drawCheckMark(g, x+boxSize/2, y + (AppState.fontHeight-boxSize)/2 + boxSize/2, boxSize/2);
			}
		} else if (type.toLowerCase().trim().equals("radio")) {
			if (nHighlightColor == 0xFFFFFF) {
				g.setColor(0x000000);
			} else {
				g.setColor(nHighlightColor);
			}
			g.drawArc(x, y + (AppState.fontHeight-boxSize)/2, boxSize, boxSize, 0, 360);
			if (selected) {
				g.fillArc(x+2, y+2+(AppState.fontHeight-boxSize)/2, boxSize-4, boxSize-4, 0, 360);
			}
		}
	}

	/**
	 * Draws a tick with doubled strokes around centre (x, y) and half-size r. For r 5 at (10, 10)
	 * the short stroke runs from (7, 10) to (8, 13) and the long one from (8, 13) up to (13, 8).
	 */
	private static void drawCheckMark(Graphics g, int x, int y, int r) {
		g.drawLine(x-r+2, y, x-2, y+r-2);
		g.drawLine(x-r+3, y, x-1, y+r-2);
		g.drawLine(x-2, y+r-2, x+r-2, y-r+3);
		g.drawLine(x-1, y+r-2, x+r-2, y-r+4);
	}

	/**
	 * Sets the label for this element
	 */
	public final void setLabel(String strLabel) {
		if (strLabel == null) {
			return;
		}
		label = strLabel;
		if (label != null && label.length() > 0) {
			// Width only changes for a non-empty label, so an empty label keeps the earlier width.
			width = AppState.font.stringWidth(label);
		}
		if((type.toLowerCase().trim().equals("text") || type.toLowerCase().trim().equals("password"))) {
			visibleText = label;
			// Drops one character from the end per pass until the text fits boxSize pixels, which
			// may leave the empty string.
			while(AppState.font.stringWidth(visibleText) > boxSize) {
				visibleText = visibleText.substring(0, visibleText.length()-1);
			}
		}
	}

	/**
	 * Get the label of this element
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Reports boxSize, not the label width used to draw a submit button.
	 */
	public final int getWidth() {
		return boxSize;
	}

	public final int getHeight() {
		return height;
	}
}
