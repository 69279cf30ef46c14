/*
 * Shows a scrollable checklist of strings, one check box per row, and lets the user tick rows up
 * to a limit and reorder them. Key and pointer actions go to the listener as codes offset from
 * commandBase. itemFlags drives every row: the absolute value of an entry is the index of the
 * string shown at that position, and a positive sign means ticked. topIndex plus selectedRow gives
 * the cursor position, and every movement path ends in clampSelection, which scrolls or wraps
 * them. Pointer input does nothing until draw has run once with items present, because draw
 * creates the scroll bar and the hit areas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListView extends Control
{
	private Vector items;
	private ScrollBar scrollBar;
	private Rect listArea;
	private Rect scrollBarRect;
	private Rect itemArea;
	private Rect scrollTrackArea;
	/**
	 * One entry per display position; moveUp and moveDown swap entries to reorder the list, and an
	 * entry of 0 can never be ticked because negating it leaves 0.
	 */
	private int[] itemFlags;
	/**
	 * Cursor row within the visible window, kept in 0 to visibleRows - 1 by clampSelection.
	 */
	private int selectedRow;
	private int topIndex;
	private int visibleRows;
	private int rowHeight;
	private int rightMargin;
	private int rowGap;
	private int spareCount;
	private boolean highlightSelected;
	/**
	 * Base for the action codes passed to notifyAction: +2 on key 0, +6 on a row release, +7 on
	 * key 5 and +8 on key 6.
	 */
	private int commandBase;
	private int baseIndex;
	private boolean dirty;
	private long frameCounter;
	/**
	 * Most positions that may be ticked at once; setItems sets it to the number of strings passed
	 * in.
	 */
	private int selectionLimit;
	
	public ItemListView(int id, Rect area)
	{
		super(area);
		this.items = null;
		this.scrollBar = null;
		this.listArea = null;
		this.scrollBarRect = null;
		this.itemArea = null;
		this.scrollTrackArea = null;
		this.itemFlags = null;
		this.selectedRow = 0;
		this.topIndex = 0;
		this.visibleRows = 0;
		this.rowHeight = 0;
		this.rightMargin = 0;
		this.rowGap = 6;
		this.spareCount = 0;
		this.highlightSelected = true;
		this.dirty = false;
		this.frameCounter = 0L;
		this.selectionLimit = 0;
		
		this.items = new Vector();
		this.commandBase = 1000;
		this.baseIndex = 0;
		
		// Example: fontHeight 14 gives rowHeight 20, and a height of 130 then fits 130 / 20 = 6
		// rows.
		this.rowHeight = AppState.fontHeight + this.rowGap;
		this.visibleRows = this.height / this.rowHeight;
		this.rightMargin = 4;
	}
	
	public final void setItems(String[] items, int[] flags)
	{
		// Strings are appended to the existing Vector, so a second call keeps the first set.
		this.selectionLimit = items.length;
		
		for(int i = 0; i < items.length; ++i)
		{
			this.items.addElement(items[i]);
		}
		
		// The array is kept by reference, so the caller's array sees every tick and reorder.
		this.itemFlags = flags;
		
		// Widen the row gap until the rows no longer fit, then step back by one
		if(this.items.size() >= this.visibleRows)
		{
			// visibleRows stays fixed. Example: height 130, fontHeight 14, 6 rows: gap 7 gives 21
			// * 6 = 126, which fits; gap 8 gives 132, which does not, so the step back leaves
			// rowHeight 21 and gap 7.
			do
			{
				++this.rowGap;
				this.rowHeight = AppState.fontHeight + this.rowGap;
			}
			while(this.height - this.rowHeight * this.visibleRows >= 0);
			
			--this.rowHeight;
			--this.rowGap;
		}
	}
	
	public final void resetLimit(int selectionLimit)
	{
		this.selectionLimit = selectionLimit;
	}
	
	private int currentIndex()
	{
		return this.topIndex + this.selectedRow;
	}
	
	public final int[] getItemFlags()
	{
		return this.itemFlags;
	}
	
	/**
	 * Counts positive entries, that is, ticked positions; compared against selectionLimit before a
	 * tick is allowed.
	 */
	public final int countSelected()
	{
		int count = 0;
		
		for(int i = 0; i < this.itemFlags.length; ++i)
		{
			if(this.itemFlags[i] > 0)
			{
				++count;
			}
		}
		
		return count;
	}
	
	/**
	 * Swaps the entry at the cursor with the one above and moves the cursor with it. Positions 0
	 * and 1 are refused, so nothing moves into position 0, which draw renders in its own style.
	 * Example: topIndex 3, selectedRow 0: selectedRow becomes -1, clampSelection turns that into
	 * topIndex 2, selectedRow 0, and entries 2 and 3 are exchanged.
	 */
	public final void moveUp()
	{
		if(this.selectedRow + this.topIndex <= 1)
		{
			return;
		}
		
		int flag = this.itemFlags[this.selectedRow + this.topIndex];
		--this.selectedRow;
		
		if(!this.items.isEmpty())
		{
			this.scrollBar.stepBack();
		}
		
		// The swap runs after clamping because clampSelection may change topIndex instead of
		// selectedRow; their sum is one less than before either way.
		this.clampSelection(false);
		this.itemFlags[this.selectedRow + this.topIndex + 1] = this.itemFlags[this.selectedRow + this.topIndex];
		this.itemFlags[this.selectedRow + this.topIndex] = flag;
	}
	
	/**
	 * Mirror of moveUp: position 0 and the last position cannot move down. When the cursor passes
	 * the bottom row, clampSelection scrolls topIndex forward by one.
	 */
	public final void moveDown()
	{
		if(this.selectedRow + this.topIndex <= 0 || this.selectedRow + this.topIndex >= this.itemFlags.length - 1)
		{
			return;
		}
		
		int flag = this.itemFlags[this.selectedRow + this.topIndex];
		++this.selectedRow;
		
		if(!this.items.isEmpty())
		{
			this.scrollBar.stepForward();
		}
		
		this.clampSelection(false);
		this.itemFlags[this.selectedRow + this.topIndex - 1] = this.itemFlags[this.selectedRow + this.topIndex];
		this.itemFlags[this.selectedRow + this.topIndex] = flag;
	}
	
	public final void draw(Graphics g)
	{
		++this.frameCounter;
		g.setFont(AppState.font);
		// The clip and the background fill both reach 15 pixels left of the control's x.
		g.setClip(this.x - 15, this.y, this.width + 15, this.height);
		g.setColor(0);
		g.fillRect(this.x - 15, this.y, this.width + 15, this.height);
		g.setColor(16777215);
		
		// The bar and its touch strip are built once, on the first draw that has items. The bar is
		// sized to the item count and to visibleRows rows minus the trailing gap.
		if(this.scrollBar == null && this.items.size() != 0)
		{
			this.scrollBarRect = new Rect(this.x + this.width - 5, this.y, 4, this.visibleRows * this.rowHeight - this.rowGap);
			this.scrollBar = new ScrollBar(this.scrollBarRect, this.items.size());
			// The 20-pixel-wide strip over the 4-pixel bar is what pointerReleased hit-tests.
			this.scrollTrackArea = new Rect(this.x + this.width - 19, this.y, 20, this.visibleRows * this.rowHeight - this.rowGap);
		}
		
		if(this.scrollBar != null)
		{
			// Once the bar exists, both areas are rebuilt on every frame. itemArea leaves out the
			// right 20 pixels so that taps on the track are not read as row taps.
			this.listArea = new Rect(this.x, this.y, this.width - this.rightMargin, this.visibleRows * this.rowHeight);
			this.itemArea = new Rect(this.x, this.y, this.width - 20, this.visibleRows * this.rowHeight);
		}
		
		if(this.listArea == null)
		{
			this.listArea = new Rect(this.x, this.y, this.width, this.visibleRows * this.rowHeight);
		}
		
		if(!this.items.isEmpty())
		{
			// itemY stays 0, so row j is drawn at y + j * rowHeight.
			int itemY = 0;
			
			// Stops at the end of the window or at the last item, whichever comes first.
			for(int j = 0; j < this.visibleRows && j + this.topIndex < this.items.size(); ++j)
			{
				int textX = AppState.hanWidth;
				
				// Position 0 is drawn in grey whether or not it is selected. Its box is always
				// shown ticked whatever its entry holds, and the box is left out entirely when
				// selectionLimit is 4.
				if(this.topIndex + j == 0)
				{
					if(this.selectedRow == j)
					{
						g.setColor(96, 96, 96);
						g.fillRect(0, this.y + j * this.rowHeight + itemY, AppState.screenWidth, AppState.fontHeight);
						g.setColor(128, 128, 128);
						g.drawRect(0, this.y + j * this.rowHeight + itemY, AppState.screenWidth, AppState.fontHeight);
					}
					
					g.setColor(139, 139, 139);
					this.drawItemText(-6, j, itemY, textX, g);
					
					if(this.selectionLimit != 4)
					{
						g.setClip(3, this.y + j * this.rowHeight + itemY, 50, 50);
						// (fontHeight - 10) / 2 - 1 centres the 10-pixel box on the text line:
						// with fontHeight 14 the box starts 1 pixel below the row top.
						g.drawRect(3, this.y + j * this.rowHeight + itemY + (AppState.fontHeight - 10) / 2 - 1, 10, 10);
						drawArrow(g, 8, this.y + j * this.rowHeight + itemY + (AppState.fontHeight - 10) / 2 + 4, 6);
					}
				}
				else if(this.selectedRow == j && this.highlightSelected)
				{
					// Selected row: a grey bar across the full screen width, text in the highlight
					// colour, and a tick only when the entry is positive.
					g.setColor(96, 96, 96);
					g.fillRect(0, this.y + j * this.rowHeight + itemY, AppState.screenWidth, AppState.fontHeight);
					g.setColor(128, 128, 128);
					g.drawRect(0, this.y + j * this.rowHeight + itemY, AppState.screenWidth, AppState.fontHeight);
					g.setColor(16776960);
					this.drawItemText(-6, j, itemY, textX, g);
					g.setClip(0, this.y + j * this.rowHeight + itemY, 50, 50);
					g.drawRect(3, this.y + j * this.rowHeight + itemY + (AppState.fontHeight - 10) / 2 - 1, 10, 10);
					
					if(this.itemFlags[this.topIndex + j] > 0)
					{
						drawArrow(g, 8, this.y + j * this.rowHeight + itemY + (AppState.fontHeight - 10) / 2 + 4, 6);
					}
				}
				else
				{
					g.setColor(16777215);
					this.drawItemText(-6, j, itemY, textX, g);
					g.setClip(3, this.y + j * this.rowHeight + itemY, 50, 50);
					g.drawRect(3, this.y + j * this.rowHeight + itemY + (AppState.fontHeight - 10) / 2 - 1, 10, 10);
					
					if(this.itemFlags[this.topIndex + j] > 0)
					{
						drawArrow(g, 8, this.y + j * this.rowHeight + itemY + (AppState.fontHeight - 10) / 2 + 4, 6);
					}
				}
				
				// Resets the clip after each row, because drawItemText and the box drawing narrow
				// it.
				g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
			}
		}
		
		// The bar is drawn only when there are more items than rows.
		if(this.items.size() > this.visibleRows)
		{
			this.scrollBar.draw(g);
		}
	}
	
	/**
	 * Looks up the string for position topIndex + index through Math.abs of its itemFlags entry
	 * and clips it to one row. x is subtracted, so the -6 passed by draw shifts the text 6 pixels
	 * right of textX.
	 */
	private void drawItemText(int x, int index, int offset, int textX, Graphics g)
	{
		g.setClip(0, this.y + index * this.rowHeight + offset, AppState.screenWidth - this.rightMargin, AppState.fontHeight);
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(this.items.isEmpty() ? "" : (String)this.items.elementAt(Math.abs(this.itemFlags[this.topIndex + index])));
		g.drawString(buffer.toString(), this.x + textX - x, this.y + index * this.rowHeight + offset, 20);
	}
	
	/**
	 * Draws a tick as four lines, two for the short down stroke and two for the long up stroke, at
	 * fixed columns 4 to 12; only y comes from the caller.
	 */
	private static void drawArrow(Graphics g, int x, int y, int size)
	{
		g.drawLine(4, y, 6, y + 6 - 2);
		g.drawLine(5, y, 7, y + 6 - 2);
		g.drawLine(6, y + 6 - 2, 12, y - 6 + 3);
		g.drawLine(7, y + 6 - 2, 12, y - 6 + 4);
	}
	
	/**
	 * Keys 0 and 1 move the cursor and keys 2 and 3 move the current entry; only key 0 sends an
	 * action. After clampSelection, key 5 takes precedence, then key 4, then key 6.
	 */
	public final void handleKeys(boolean[] keys)
	{
		if(keys[0])
		{
			--this.selectedRow;
			this.notifyAction(this.commandBase + 2);
			this.listener.getView().requestRedraw();
			
			if(!this.items.isEmpty())
			{
				this.scrollBar.stepBack();
			}
		}
		else if(keys[1])
		{
			++this.selectedRow;
			this.listener.getView().requestRedraw();
			
			if(!this.items.isEmpty())
			{
				this.scrollBar.stepForward();
			}
		}
		else if(keys[2])
		{
			this.moveUp();
			this.listener.getView().requestRedraw();
		}
		else if(keys[3])
		{
			this.moveDown();
			this.listener.getView().requestRedraw();
		}
		
		this.clampSelection(false);
		
		if(keys[5])
		{
			this.notifyAction(this.commandBase + 7);
			this.listener.getView().requestRedraw();
		}
		else
		{
			if(keys[4])
			{
				// Toggle rule: below the limit, any entry may flip either way; at or over the
				// limit, only a ticked entry may flip, to unticked. Example: with limit 3 and 3
				// ticked, an unticked entry stays unticked.
				if(this.countSelected() < this.selectionLimit)
				{
					this.itemFlags[this.currentIndex()] = -this.itemFlags[this.currentIndex()];
				}
				else if(this.itemFlags[this.currentIndex()] > 0)
				{
					this.itemFlags[this.currentIndex()] = -this.itemFlags[this.currentIndex()];
				}
				
				this.listener.getView().requestRedraw();
				return;
			}
			
			if(keys[6])
			{
				this.notifyAction(this.commandBase + 8);
				this.listener.getView().requestRedraw();
			}
		}
	}
	
	/**
	 * Runs handleKeys again on release only when one of keys 0 to 3 is set; any other key is
	 * ignored on release.
	 */
	public final void releaseKeys(boolean[] keys)
	{
		if(keys[0]) { }
		else if(keys[1]) { }
		else if(keys[2]) { }
		else { if(!keys[3]) { return; } }
		
		this.handleKeys(keys);
	}
	
	/**
	 * A tap on the already selected row toggles its tick under the key-4 limit rule, and a tap on
	 * any other row only selects it. Example: with rowHeight 20, a tap 47 pixels below listArea.y
	 * picks row 2.
	 */
	public final void pointerPressed(int x, int y)
	{
		if(this.itemArea == null || !this.itemArea.contains(x, y))
		{
			return;
		}
		
		int pointerRow = y - this.listArea.y;
		
		if(this.selectedRow == pointerRow / this.rowHeight)
		{
			if(this.countSelected() < this.selectionLimit)
			{
				this.itemFlags[this.currentIndex()] = -this.itemFlags[this.currentIndex()];
			}
			else if(this.itemFlags[this.currentIndex()] > 0)
			{
				this.itemFlags[this.currentIndex()] = -this.itemFlags[this.currentIndex()];
			}
		}
		
		// clampSelection(true) pulls a row past the last item back to the last item.
		this.selectedRow = pointerRow / this.rowHeight;
		this.clampSelection(true);
		
		if(this.scrollBar != null)
		{
			// Keeps the bar's thumb in step with the cursor position.
			this.scrollBar.setIndex(this.selectedRow + this.topIndex);
		}
	}
	
	/**
	 * A drag is handled exactly like a press, including the toggle when it lands on the selected
	 * row.
	 */
	public final void pointerDragged(int x, int y)
	{
		this.pointerPressed(x, y);
	}
	
	/**
	 * On the track, a release above the thumb acts as key 0 and one below it as key 1: the code
	 * sets that flag in the view's key array and calls handleKeys. A release on a row selects it
	 * and sends commandBase + 6.
	 */
	public final void pointerReleased(int x, int y)
	{
		if(this.scrollTrackArea != null && this.scrollTrackArea.contains(x, y))
		{
			int pointerRow = y - this.scrollTrackArea.y;
			
			if(pointerRow < this.scrollBar.getThumbPosition())
			{
				this.listener.getView().getKeyArray()[0] = true;
				this.handleKeys(this.listener.getView().getKeyArray());
				return;
			}
			
			if(pointerRow > this.scrollBar.getThumbPosition() + this.scrollBar.getThumbLength())
			{
				this.listener.getView().getKeyArray()[1] = true;
				this.handleKeys(this.listener.getView().getKeyArray());
			}
			
			return;
		}
		
		if(this.itemArea == null || !this.itemArea.contains(x, y))
		{
			return;
		}
		
		this.selectedRow = (y - this.listArea.y) / this.rowHeight;
		this.clampSelection(true);
		this.notifyAction(this.commandBase + 6);
		
		if(this.scrollBar != null)
		{
			this.scrollBar.setIndex(this.selectedRow + this.topIndex);
		}
	}
	
	/**
	 * After a one-row step, brings selectedRow back into 0 to visibleRows - 1 by scrolling
	 * topIndex or wrapping around the list. isDragged enables the pointer case, which caps the row
	 * at the last item.
	 */
	private void clampSelection(boolean isDragged)
	{
		if(this.items == null)
		{
			return;
		}
		
		if(this.items.isEmpty())
		{
			return;
		}
		
		if(this.selectedRow > this.items.size() - 1 && isDragged)
		{
			this.selectedRow = this.items.size() - 1;
			this.topIndex = 0;
		}
		else if(this.selectedRow < 0)
		{
			// Stepping above the first row at the top wraps to the last item: with 10 items and 6
			// rows, topIndex becomes 4 and selectedRow 5, giving position 9.
			if(this.topIndex == 0)
			{
				if(this.items.size() < this.visibleRows)
				{
					this.selectedRow = this.items.size() - 1;
					this.topIndex = 0;
					this.scrollBar.setIndex(this.items.size() - 1);
					return;
				}
				
				this.selectedRow = this.visibleRows - 1;
				this.topIndex = this.items.size() - this.visibleRows;
				
				if(this.topIndex < 0)
				{
					this.topIndex = 0;
				}
				
				this.scrollBar.setIndex(this.items.size() - 1);
			}
			else
			{
				--this.topIndex;
				this.selectedRow = 0;
			}
		}
		else if(this.selectedRow == this.visibleRows)
		{
			// Stepping past the bottom row scrolls by one while items remain, otherwise wraps to
			// the top. Example: 10 items, 6 rows, topIndex 4: 6 + 4 = 10 is not below 10, so the
			// cursor wraps to position 0.
			if(this.selectedRow + this.topIndex < this.items.size())
			{
				++this.topIndex;
				this.selectedRow = this.visibleRows - 1;
			}
			else
			{
				this.selectedRow = 0;
				this.topIndex = 0;
				this.scrollBar.setIndex(0);
			}
		}
		else if(this.items.size() < this.visibleRows && this.selectedRow == this.items.size())
		{
			// Short list: stepping one past its last item wraps to the top.
			this.selectedRow = 0;
			this.topIndex = 0;
			this.scrollBar.setIndex(0);
		}
	}
	
	/**
	 * Drops the items and the scroll bar after letting the bar run its own layout. clampSelection
	 * returns at once while items is null.
	 */
	public final void layout()
	{
		this.items = null;
		if(this.scrollBar != null) this.scrollBar.layout();
		this.scrollBar = null;
	}
}
