/*
 * Holds the geometry of a vertical text list and converts between item indexes and y coordinates.
 * When there are more items than maxVisibleItems, a button strip scrollBarWidth high sits at the
 * top and bottom, and item positions move down by that height plus 3. layoutRects() must run after
 * x, y, width, height and items are set.
 */
package unnamed;

final class ListLayout {
    public int x;
    public int y;
    public int width;
    public int height;
    public String[] items = null;
    public boolean[] selectedFlags = null;
    public int scrollOffset = 0;
    /**
     * Shared by all instances; each constructor recomputes it from the screen height.
     */
    public static int maxVisibleItems = 6;
    public static int scrollBarWidth = 20;
    public static int itemHeight = AppState.fontHeight + AppState.fontHeight / 2;
    public int pressedIndex = 0;
    public int selectedIndex = -1;
    public Rect contentRect = null;
    public Rect upButtonRect = null;
    public Rect downButtonRect = null;
    /**
     * 构造函数
     */
    public ListLayout() {
	super();
	 // With screenHeight 320 and itemHeight 24: 320*3/4 is 240, divided by 24 is 10, minus 1 gives
	 // 9.
	 maxVisibleItems = AppState.screenHeight * 3 / 4 / itemHeight - 1;
	
    }
    public final void setItems(String[] items) {
	this.items = items;
	// One flag per item, all false; items must not be null here.
	selectedFlags = new boolean[this.items.length];
    }
    /**
     * Description： 列表条目是不是一样
     */
    public final boolean hasSameItems(ListLayout otherList) {
	// Compares array identity, not contents.
	if (otherList.items == this.items) {
	    return true;
	}
	return false;
    }
    /**
     * Description： 左边界加上间隔
     */
    public final int getInnerRight() {
	return x + 5;
    }
    /**
     * Description： 根据序号获取显示位置
     */
    public final int getItemY(int idx) {
	if (this.items.length > maxVisibleItems) {
	    // With the strip, y 0, itemHeight 24, fontHeight 16 and idx 2: 0+3+20+48+4 gives 75,
	    // centring the text in its row.
	    return y + 3 + scrollBarWidth + (idx * itemHeight)
		    + ((itemHeight - AppState.fontHeight) / 2);
	}
	return y + 3 + (idx * itemHeight)
		+ ((itemHeight - AppState.fontHeight) / 2);

    }

    /**
     * Description： 根据y位置获取具体序号
     */

    public final int getItemIndex(int y) {
	if (this.items.length > maxVisibleItems) {
	    // Inverse of getItemY without the centring offset: y 75 gives (75-23)/24 = 2.
	    return (y - this.y - 3 - scrollBarWidth) / itemHeight;
	}
	return (y - this.y - 3) / itemHeight;
    }

    /**
     * Description： 条目总数
     */
    public final int getItemCount() {
	// A null items array gives 0 through the caught exception.
	try {
	    return items.length;
	} catch (Exception ex) {
	    return 0;
	}
    }
    /**
     * Description： 设置各部分矩离到显示区域
     */
    public final void layoutRects() {
	contentRect = new Rect(x, y, width, height);
	if (this.items.length > maxVisibleItems) {
	    // The content starts below the up button and loses both strips plus 3 from its height;
	    // upButtonRect and downButtonRect stay null when all items fit.
	    contentRect = new Rect(x, y + scrollBarWidth + 3, width, height
		    - (scrollBarWidth << 1) - 3);
	    upButtonRect = new Rect(x, y + 3, width, scrollBarWidth);
	    downButtonRect = new Rect(x, y + height - scrollBarWidth, width,
		    scrollBarWidth);

	}
    }
}
