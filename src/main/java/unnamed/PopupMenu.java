package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pop-up menu drawn over its owner, above the soft-key bar. A top item with a sub-list opens it in
 * the same box. A choice closes the menu and posts eventCode to the owner, which then reads
 * getGroup (-1 for the top list, else the top item whose sub-list was used), getSelectedIndex
 * and getSelectedItem.
 */
public final class PopupMenu extends BasePage {

    private BasePage owner;
    private int eventCode;
    private ListLayout menu = new ListLayout();
    private ListLayout[] subMenus;
    /** The list shown: menu, or subMenus[openGroup]. */
    private ListLayout list = menu;
    private int openGroup;
    private int group = -1;
    private int index;

    public PopupMenu(BasePage owner, int pageId, int eventCode) {
        super(pageId);
        this.owner = owner;
        this.eventCode = eventCode;
    }

    /**
     * Replaces the top list and drops its sub-lists. With reset false the cursor stays where it
     * is, so a list rebuilt on every reply does not jump while the menu is open.
     */
    public void setItems(String[] items, boolean reset) {
        menu.setItems(items);
        subMenus = new ListLayout[items.length];
        if (reset || menu.pressedIndex >= items.length) {
            menu.pressedIndex = 0;
        }
    }

    /** Attaches items as the sub-list of top item group. */
    public void setSubOptions(String[] items, int group) {
        (subMenus[group] = new ListLayout()).setItems(items);
    }

    /**
     * Attaches a sub-list with a check column: each item gets a two-character prefix, which
     * getSelectedItem returns too, and item marked (if not -1) is checked and gets the cursor.
     */
    public void setItems(String[] items, int group, int marked) {
        String[] s = new String[items.length];
        for (int i = 0; i < s.length; i++) {
            s[i] = "  " + items[i];
        }
        setSubOptions(s, group);
        if (marked >= 0) {
            subMenus[group].selectedFlags[marked] = true;
            subMenus[group].pressedIndex = marked;
        }
    }

    /** A sub-list with a check column and nothing checked. */
    public void setItemsWithMark(String[] items, int group) {
        setItems(items, group, -1);
    }

    /** Puts the cursor of the top list on item i. */
    public void setSelectedIndex(int i) {
        menu.pressedIndex = i;
    }

    public int getGroup() {
        return group;
    }

    public int getSelectedIndex() {
        return index;
    }

    public String getSelectedItem() {
        return (group < 0 ? menu : subMenus[group]).items[index];
    }

    public int getItemCount() {
        return menu.getItemCount();
    }

    public void update() {
        list = menu;
    }

    private void move(int step) {
        int n = list.items.length;
        list.pressedIndex = (list.pressedIndex + step + n) % n;
    }

    /** Opens the sub-list of the item under the cursor, or reports the item as the choice. */
    private void choose() {
        int i = list.pressedIndex;
        if (list == menu && subMenus[i] != null) {
            list = subMenus[openGroup = i];
            return;
        }
        group = list == menu ? -1 : openGroup;
        index = i;
        navigator.removeScreen(this, true);
        owner.post(new ArrayPrinter(eventCode, 0, this));
    }

    private void back() {
        if (list != menu) {
            list = menu;
        } else {
            navigator.removeScreen(this, true);
        }
    }

    public void handleKeyInput(boolean[] keys) {
        if (keys[0]) {
            move(-1);
        } else if (keys[1]) {
            move(1);
        } else if (keys[3] || keys[4] || keys[5]) {
            choose();
        } else if (keys[2] || keys[6]) {
            back();
        }
        navigator.requestRedraw();
    }

    /**
     * Acts on the press, as SoftKeyBar does, so the release of the tap that opened the menu is not
     * taken as a tap outside it. Arrows move the cursor, a row is chosen, elsewhere goes back.
     */
    public void handlePointerPress(int x, int y) {
        place();
        if (list.items.length > ListLayout.maxVisibleItems && list.upButtonRect.contains(x, y)) {
            move(-1);
        } else if (list.items.length > ListLayout.maxVisibleItems && list.downButtonRect.contains(x, y)) {
            move(1);
        } else if (list.contentRect.contains(x, y)) {
            int i = list.getItemIndex(y) + list.scrollOffset;
            if (i < list.items.length) {
                list.pressedIndex = i;
                choose();
            }
        } else {
            back();
        }
        navigator.requestRedraw();
    }

    /**
     * Sizes the box to fit every list of the menu, so switching lists leaves nothing of the
     * previous one uncovered, and scrolls the shown list to its cursor.
     */
    private void place() {
        int w = 0, h = 0, i, j, n;
        ListLayout l;
        for (i = -1; i < subMenus.length; i++) {
            if ((l = i < 0 ? menu : subMenus[i]) != null) {
                for (j = 0; j < l.items.length; j++) {
                    w = Math.max(w, AppState.font.stringWidth(l.items[j]));
                }
                n = l.items.length;
                h = Math.max(h, n > ListLayout.maxVisibleItems ? ListLayout.maxVisibleItems * ListLayout.itemHeight + (ListLayout.scrollBarWidth << 1) + 3 : n * ListLayout.itemHeight + 6);
            }
        }
        list.width = w + 10 + AppState.fontHeight;
        list.height = h;
        list.x = 0;
        list.y = AppState.marketScreen.y - h;
        list.layoutRects();
        if (list.pressedIndex < list.scrollOffset) {
            list.scrollOffset = list.pressedIndex;
        } else if (list.pressedIndex >= list.scrollOffset + ListLayout.maxVisibleItems) {
            list.scrollOffset = list.pressedIndex - ListLayout.maxVisibleItems + 1;
        }
    }

    public void paintOverlay(Graphics g) {
        place();
        g.setFont(AppState.font);
        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
        g.setColor(0xffffff);
        g.fillRect(list.x, list.y, list.width, list.height);
        g.setColor(0x8b8b8b);
        g.drawRect(list.x, list.y, list.width - 1, list.height - 1);
        int rows = Math.min(list.items.length - list.scrollOffset, ListLayout.maxVisibleItems);
        for (int r = 0; r < rows; r++) {
            int i = r + list.scrollOffset;
            int ty = list.getItemY(r);
            String s = list.items[i];
            if (i == list.pressedIndex) {
                g.setColor(0x8b8b8b);
                g.fillRect(list.x + 1, ty - (ListLayout.itemHeight - AppState.fontHeight) / 2, list.width - 2, ListLayout.itemHeight);
                g.setColor(0xffffff);
            } else {
                g.setColor(0);
            }
            g.drawString(list.selectedFlags[i] ? "√" + s.substring(1) : s, list.getInnerRight(), ty, Graphics.TOP | Graphics.LEFT);
            if (list == menu && subMenus[i] != null) {
                // A triangle at the right edge marks an item that opens a sub-list.
                int ax = list.x + list.width - 5, ay = ty + AppState.fontHeight / 2;
                g.fillTriangle(ax, ay, ax - 5, ay - 5, ax - 5, ay + 5);
            }
        }
        if (list.items.length > ListLayout.maxVisibleItems) {
            Rect u = list.upButtonRect, d = list.downButtonRect;
            int cx = u.x + u.width / 2;
            g.setColor(0x8b8b8b);
            g.fillTriangle(cx, u.y + 4, cx - 8, u.y + u.height - 4, cx + 8, u.y + u.height - 4);
            g.fillTriangle(cx, d.y + d.height - 4, cx - 8, d.y + 4, cx + 8, d.y + 4);
        }
    }
}
