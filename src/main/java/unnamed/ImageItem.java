package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image form item
 */
public final class ImageItem extends FormItem {
	private Image image;
	/* Value stored with this image */
	private String value;
	public String title;
	/* Text drawn instead of the image */
	private String text;
	private int width;
	private int height;

	/* Creates a new, empty ImageItem */
	public ImageItem( boolean bSelectable, int nSelectedIndex, int nIndex, byte nKind ) {
		super( bSelectable, nSelectedIndex, nIndex, (byte) 1 );
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * Sets the image to draw and clears the text
	 */
	public final void setImage( Image img ) {
		this.image = img;
		text = null;
		width = img.getWidth();
		height = img.getHeight();
	}

	/**
	 * Sets the text to draw instead of an image
	 */
	public final void setText(String strName) {
		text = strName;
		width = AppState.font.stringWidth( text );
		height = AppState.fontHeight;
	}

	/**
	 * Sets the value of this image
	 */
	public final void setValue(String strValue) {
		value = strValue;
	}

	/**
	 * Gets the value for this image
	 */
	public final String getValue() {
		return value;
	}

	/**
	 * text wins over image, so the image is shown only after setImage clears the text.
	 */
	public final void paint(int x, int y, int nCurrentItem, Graphics g) {
		if (text != null) {
			g.setColor(color);
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
		} else {
			if (selectable == true && selectedIndex == selectedIndex) {
				
			}
			g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	public final void paintHighlighted(int x, int y, int nCurrentItem, int nHighlightColor, Graphics g) {
		if (text != null) {
			g.setColor(color);
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
		} else {
			g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
			// Drawn after the image so the outline sits on top. The two rectangles are one pixel
			// apart, which makes the outline two pixels thick.
			if (selectable == true && selectedIndex == nCurrentItem) {
				/* Draws a green outline around a selected item */
				g.setColor(0x00FF00);
				g.drawRect(x + 1, y, width-1, height);
				g.drawRect(x, y - 1, width-1, height);
			}
		}
	}
}
