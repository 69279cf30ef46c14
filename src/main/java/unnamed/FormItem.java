package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class used for all form items
 */
public abstract class FormItem {
	/* Owner of this item */
	public TextEditor owner;
	/* If this item can get keyboard focus */
	public boolean selectable;
	/* Index for this item */
	public int index;
	/* Compared with the current item to tell if this item is highlighted */
	public int selectedIndex = -1;
	/* Type of form item */
	public byte kind;
	/* Color */
	public int color = 0xADADAD;	

	/**
	 * The arguments are stored as given. Each subclass passes its own kind value here.
	 */
	protected FormItem( boolean bSelectable, int nSelectedIndex, int nIndex, byte nKind ) {
		selectable = bSelectable;
		selectedIndex = nSelectedIndex;
		index = nIndex;
		kind = nKind;
	}

	/**
	 * Sets the color for this item as an hex int in string form
	 */
	public final void setColor( String strColor ) {
		if ( strColor == null || strColor.length() == 0 ) {
			return;
		}
		color = Integer.parseInt( strColor, 16 );
	}

	/**
	 * How wide this item is
	 */
	public abstract int getWidth();
	/**
	 * How tall this item is
	 */
	public abstract int getHeight();
	/**
	 * Draws this form item
	 */
	public abstract void paint( int x, int y, int nCurrentItem, Graphics g);
	/**
	 * Draws a highlighted form item
	 */
	public abstract void paintHighlighted( int x, int y, int nCurrentItem, int nHightlightColor, Graphics g );
}
