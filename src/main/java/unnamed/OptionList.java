/*
 * Shows a list of strings in a two-column grid with seven row lines and highlights selectedIndex.
 * Items fill left to right, then top to bottom, so item i sits in column i % 2 and row i / 2. Key
 * and pointer input change selectedIndex, and choices are reported through notifyAction as
 * repeatDelay plus 6, 7 or 8. addItem keeps one shared left inset, labelX, for every cell.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class OptionList extends Control {

    private Vector items;
    /**
     * Region tested by pointer events; its origin is subtracted before a point is mapped to a
     * cell.
     */
    private Rect listBounds;
    private Rect pendingBounds;
    private int selectedIndex;
    /**
     * Set to (height - 6) / 7 so seven rows fit inside a 3-pixel margin; a height of 146 gives 20.
     */
    private int rowHeight;
    /**
     * Text inset shared by all cells; it starts at 100, only shrinks and never falls below 5.
     */
    private int labelX;
    /**
     * Base for the command ids sent through notifyAction.
     */
    private int repeatDelay;

    public OptionList(int ownerId, Rect bounds) {
        super(bounds);
        items = null;
        listBounds = null;
        pendingBounds = null;
        selectedIndex = 0;
        rowHeight = 0;
        labelX = 100;
        items = new Vector();
        repeatDelay = 4000;
        rowHeight = (height - 6) / 7;
        listBounds = owner;
    }

    /**
     * After each add, labelX becomes the smallest absolute half-gap between a label and the cell
     * text width (width / 2 - 6), at least 5. With width 200 and a 40-pixel label: (94 - 40) / 2 =
     * 27.
     */
    public void addItem(String item) {
        items.addElement(item);

        for (int i = 0; i < items.size(); i++) {
            int w = (width / 2 - 6 - AppState.font.stringWidth(getItem(i))) / 2;
            labelX = Math.min(labelX, Math.abs(w));
        }

        labelX = labelX > 5 ? labelX : 5;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns an empty string for an empty list instead of indexing into it.
     */
    private String getItem(int index) {
        if (items.isEmpty()) {
            return "";
        }
        return (String) items.elementAt(index);
    }

    public void draw(Graphics g) {
        g.setFont(AppState.font);
        g.setClip(x, y, width, height);
        g.setColor(0);
        g.fillRect(x, y, width, height);
        g.setColor(57, 57, 57);
        g.drawRect(x + 3, y + 3, width / 2 - 5, rowHeight * 7);

        for (int i = 1; i < 7; i++) {
            g.drawRect(x + 3, y + 3 + rowHeight * i, width / 2 - 5, 0);
        }

        g.drawRect(x + width / 2 + 2, y + 3, width / 2 - 5, rowHeight * 7);

        for (int i = 1; i < 7; i++) {
            g.drawRect(x + width / 2 + 2, y + 3 + rowHeight * i, width / 2 - 5, 0);
        }

        if (items.isEmpty()) {
            return;
        }

        g.setColor(0xffffff);

        for (int i = 0; i < items.size(); i++) {
            g.drawString(getItem(i), x + labelX + width / 2 * (i % 2), y + 3 + rowHeight * (i / 2) + (rowHeight - AppState.fontHeight) / 2, 20);
        }

        g.setColor(128, 128, 128);
        // The selected cell is filled, outlined in a lighter grey, and its label is redrawn in
        // black on top.
        g.fillRect(x + width / 2 * (selectedIndex % 2) + 3, y + 3 + rowHeight * (selectedIndex / 2), width / 2 - 5, rowHeight);
        g.setColor(191, 191, 191);
        g.drawRect(x + width / 2 * (selectedIndex % 2) + 3, y + 3 + rowHeight * (selectedIndex / 2), width / 2 - 5, rowHeight);
        g.setColor(0);
        g.drawString(getItem(selectedIndex), x + labelX + width / 2 * (selectedIndex % 2), y + 3 + rowHeight * (selectedIndex / 2) + (rowHeight - AppState.fontHeight) / 2, 20);
    }

    /**
     * Keys 0 and 1 move a whole row (two items), while 2 and 3 move one item. Each move is clamped
     * to 0..size-1, or 0 when the list is empty. With 5 items and selectedIndex 3, key 1 gives 5,
     * clamped to 4.
     */
    public void handleKeys(boolean[] keys) {
        if (keys[0]) {
            selectedIndex -= 2;
            selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
            return;
        }

        if (keys[1]) {
            selectedIndex += 2;
            selectedIndex = (selectedIndex > items.size() - 1) ? Math.max(items.size() - 1, 0) : selectedIndex;
            return;
        }

        if (keys[2]) {
            selectedIndex--;
            selectedIndex = selectedIndex < 0 ? 0 : selectedIndex;
        } else {
            if (keys[3]) {
                selectedIndex++;
                selectedIndex = (selectedIndex > items.size() - 1) ? Math.max(items.size() - 1, 0) : selectedIndex;
            } else if (keys[5]) {
                notifyAction(repeatDelay + 7);
            } else if (keys[6]) {
                notifyAction(repeatDelay + 8);
            } else if (keys[4]) {
                notifyAction(repeatDelay + 6);
            }
        }
    }

    /**
     * Replays only the four direction keys, so a release repeats a move but never resends a
     * command.
     */
    public void releaseKeys(boolean[] keys) {
        if (keys[0] || keys[1] || keys[2] || keys[3]) {
            handleKeys(keys);
        }
    }

    /**
     * Row is y / rowHeight times 2, and column is (2x) / width. With rowHeight 20, width 200 and
     * offset (150, 45): 4 + 1 = 5. Points that map past the last item are ignored.
     */
    public void pointerPressed(int x, int y) {
        int i2;
        // two items per row: column from x, row from y
        if (listBounds != null && listBounds.contains(x, y)
                && (i2 = (y -= listBounds.y) / rowHeight * 2 + ((x -= listBounds.x) << 1) / width) >= 0 && i2 < items.size()) {
            selectedIndex = i2;
        }
    }

    public void pointerDragged(int x, int y) {
        pointerPressed(x, y);
    }

    /**
     * Same mapping as pointerPressed, but a hit also reports repeatDelay + 6.
     */
    public void pointerReleased(int x, int y) {
        int i2;
        if (listBounds != null && listBounds.contains(x, y)
                && (i2 = (y -= listBounds.y) / rowHeight * 2 + ((x -= listBounds.x) << 1) / width) >= 0 && i2 < items.size()) {
            selectedIndex = i2;
            notifyAction(repeatDelay + 6);
        }
    }

    public void layout() {
        items = null;
    }
}
