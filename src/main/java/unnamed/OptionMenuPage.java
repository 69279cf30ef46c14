/*
 * Pops up a bordered list of choices placed just below a given rectangle, tracks the highlighted
 * index, and reports a choice by writing its index as a string to AppState.nextUrl. update must
 * run before any pointer event, because it moves the list back onto the screen and builds the hit
 * rectangle those events test.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionMenuPage extends BasePage {
    private String[] items;
    private int selectedIndex;
    private Rect hitArea2;
    private int itemX;
    private int itemY;
    private int itemWidth;
    private int itemHeight;

    public OptionMenuPage(String[] items, String[] subItems, Rect rect, int selectedIndex) {
        super(6998);
        this.items = items;
        this.selectedIndex = selectedIndex;
        // The list starts one pixel right of rect and one font line plus two pixels below its top.
        // Its height is one font line per item, e.g. 4 items at 16 px give 64.
        this.itemX = rect.x + 1;
        this.itemY = rect.y + AppState.fontHeight + 2;
        this.itemWidth = rect.width;
        this.itemHeight = AppState.fontHeight * items.length;
    }

    @Override
    public void update() {
        // Shifts the list left when it would reach the right edge, e.g. screen 240, width 100, x
        // 150 gives 250 ≥ 240, so x becomes 137.
        if (this.itemX + this.itemWidth >= AppState.screenWidth) {
            this.itemX = AppState.screenWidth - this.itemWidth - 3;
        }
        // If the list would overlap the soft-key area, it flips above the anchor. E.g. rect.y 220,
        // font 16 and 4 items give y 238, and 238+64 > 320-30-3, so y becomes 238-64-16-4 = 154,
        // ending 2 px above rect.y.
        if (this.itemY + this.itemHeight > AppState.screenHeight - AppState.marketScreen.height - 3) {
            this.itemY = this.itemY - this.itemHeight - AppState.fontHeight - 4;
        }
        this.hitArea2 = new Rect(this.itemX, this.itemY, this.itemWidth, this.itemHeight);
    }

    @Override
    public void paintOverlay(Graphics g) {
        g.setFont(AppState.font);
        g.setColor(16777215);
        g.fillRect(this.itemX, this.itemY, this.itemWidth, this.itemHeight);
        g.setColor(139, 139, 139);
        g.drawRect(this.itemX, this.itemY, this.itemWidth, this.itemHeight);
        int yPos = this.itemY;
        // Rows are drawn with TOP|LEFT anchoring (20), one font height apart. The selected row
        // gets a gray band with white text.
        for (int i = 0; i < items.length; i++) {
            if (i == this.selectedIndex) {
                g.setColor(139, 139, 139);
                g.fillRect(this.itemX, yPos, this.itemWidth, AppState.fontHeight);
                g.setColor(16777215);
                g.drawString(items[i], this.itemX, yPos, 20);
            } else {
                g.setColor(0);
                g.drawString(items[i], this.itemX, yPos, 20);
            }
            yPos += AppState.fontHeight;
        }
    }

    @Override
    public void handleKeyInput(boolean[] keys) {
        if (keys[6]) {
            this.navigator.removeScreen(this, true);
        } else if (keys[5]) {
            this.navigator.removeScreen(this, true);
        } else if (keys[4]) {
            // Only this key records a choice, e.g. "2", before closing. The other two closing keys
            // leave nextUrl as it was.
            AppState.nextUrl = String.valueOf(this.selectedIndex);
            this.navigator.removeScreen(this, true);
        } else if (keys[0]) {
            this.selectedIndex--;
            // Wraps around: moving back from index 0 selects the last item, and the next branch
            // moves from the last item to 0.
            this.selectedIndex = this.selectedIndex < 0 ? items.length - 1 : this.selectedIndex;
            this.navigator.requestRedraw();
        } else if (keys[1]) {
            this.selectedIndex++;
            this.selectedIndex = this.selectedIndex > items.length - 1 ? 0 : this.selectedIndex;
            this.navigator.requestRedraw();
        }
        this.navigator.repaint();
    }

    @Override
    public void handlePointerPress(int x, int y) {
        if (this.hitArea2.contains(x, y)) {
            // Converts the y offset to a row, e.g. y 190 with top 154 and font 16 gives 36/16 = 2,
            // the third item.
            this.selectedIndex = (y - this.hitArea2.y) / AppState.fontHeight;
            AppState.nextUrl = String.valueOf(this.selectedIndex);
        }
    }

    @Override
    public void handlePointerDrag(int x, int y) {
        if (this.hitArea2.contains(x, y)) {
            this.selectedIndex = (y - this.hitArea2.y) / AppState.fontHeight;
            AppState.nextUrl = String.valueOf(this.selectedIndex);
        }
        // A drag closes the menu even when it lands outside the list.
        this.navigator.removeScreen(this, true);
    }
}
