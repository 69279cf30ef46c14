/*
 * Shows a scrollable three-column grid of icons and turns key presses and touches into a selected
 * item index and action codes. initLayout derives cell size, the visible row count and the scroll
 * limit from one icon's size and the screen metrics. draw, handleKeys and selectAt all depend on
 * those fields and on selectedIndex and scrollRow, which the key and pointer handlers update.
 * Every code passed to notifyAction is actionCodeBase plus a small offset. In highlighted mode the
 * selected icon is drawn over AppState.logoImage instead of using its alternate icon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageGridPanel extends Control {

    private int cellWidth    = 0;
    private int cellHeight   = 0;
    private int columns, visibleRows, imageWidth = 0, imageHeight = 0;
    private int gapX        = 0;
    private int gapY        = 0;
    private int offsetY     = 0;
    private int rowCount;
    private int itemCount;
    /**
     * enabledIcons[i] is drawn for every unselected item. In normal mode the selected item is
     * drawn with disabledIcons[i] instead; in highlighted mode it is drawn with enabledIcons[i]
     * over AppState.logoImage.
     */
    private Image[] enabledIcons;
    private Image[] disabledIcons;
    private int selectedIndex;
    /**
     * Equals rowCount - visibleRows. It is zero or negative when all rows fit, and then the scroll
     * checks never let scrollRow grow.
     */
    private int maxScrollRow;
    /**
     * The first grid row shown; an item's index is row * columns + column.
     */
    private int scrollRow;
    private int actionCodeBase;
    private int scrollStep;
    private boolean[] enabled;
    /**
     * The touch region covering the visible rows; selectAt ignores any tap outside it.
     */
    private Rect   gridArea;
    private boolean highlighted;

    public ImageGridPanel(int numItems, Rect bounds,
            Image[] onImages, Image[] offImages,
            String[] labels, int id) {
        super(bounds);
        this.itemCount      = numItems;
        this.enabledIcons  = onImages;
        this.disabledIcons = offImages;
        // notifyAction codes are this base plus 4, 6, 7 or 8.
        this.actionCodeBase       = 1000;
        initLayout();
    }

    private void initLayout() {
        this.enabled = new boolean[itemCount];
        for (int i = 0; i < itemCount; i++) {
            enabled[i] = true;
        }

        // Cell size comes from a single icon, so the layout treats all icons as that size.
        if (itemCount > 1) {
            imageWidth = enabledIcons[1].getWidth();
            imageHeight = enabledIcons[1].getHeight();
        } else {
            imageWidth = enabledIcons[0].getWidth();
            imageHeight = enabledIcons[0].getHeight();
        }

        columns = 3;
        // gapX is what is left of a third of the screen width after the icon, so three cells span
        // the screen.
        gapX         = AppState.screenWidth / columns - imageWidth;
        // gapY splits the height left after homeScreen, marketScreen and 3 pixels into four rows.
        // When the icons are too tall for that, a fixed 2-pixel gap is used.
        gapY        = (AppState.screenHeight - AppState.homeScreen.height - AppState.marketScreen.height - 3) / 4 - imageHeight;
        if (gapY < 0) gapY = 2;
        cellWidth      = imageWidth + gapX;
        cellHeight     = imageHeight + gapY;
        // The last row needs no gap below it, hence height + gapY. Example: height 200,
        // imageHeight 40 and gapY 10 give cellHeight 50, and 210 / 50 = 4 visible rows.
        visibleRows     = (height + gapY) / cellHeight;
        offsetY       = 1;
        selectedIndex      = 0;
        // Rounds up: 7 items in 3 columns give 3 rows, with the last row holding 1 item.
        rowCount       = itemCount % columns == 0 ? itemCount / columns : itemCount / columns + 1;
        maxScrollRow   = rowCount - visibleRows;
        scrollRow       = 0;
        scrollStep      = 0;
        // Each run also resets the selection and scrolling to the top.
        gridArea      = new Rect(x, y + offsetY, width, visibleRows * cellHeight);
    }

    public final void layout() {
        // Releases the state array and both icon arrays.
        enabled = null;
        enabledIcons = disabledIcons = null;
    }

    public final void draw(Graphics g) {
        g.setClip(x, y, width, height);
        g.setColor(23, 30, 40);
        g.fillRect(x, y, width, height);

        int startRow = scrollRow;
        int selected = selectedIndex;
        int sel = selected;
        int firstRow = startRow;
        ImageGridPanel grid = this;
        int visibleIndex = 0;

        // Non-zero when the last row is partial; on that row the inner loop stops after this many
        // columns.
        int lastRowCount = grid.itemCount % grid.columns;
        for (int rowIdx = firstRow; rowIdx < grid.rowCount; rowIdx++) {
            visibleIndex++;
            for (int col = 0; col < grid.columns && (lastRowCount == 0 || visibleIndex + firstRow != grid.rowCount || col != lastRowCount); col++) {
                // The selected item is skipped here and drawn after the loop, so it lies on top.
                if (sel != rowIdx * grid.columns + col) {
                    if (!grid.highlighted) {
                        g.setColor(0xFFFFFF);
                        // x centres the grid: the spare width (width - columns * cellWidth) plus
                        // the unused trailing gapX is split between both sides. y is shifted up by
                        // the scrolled rows, and rows below the panel fall outside the clip.
                        // Anchor 6 is LEFT|VCENTER.
                        g.drawImage(grid.enabledIcons[rowIdx * grid.columns + col],
                            grid.x + col * grid.cellWidth + (grid.width - grid.columns * grid.cellWidth + grid.gapX) / 2,
                            grid.y + rowIdx * grid.cellHeight + (grid.imageHeight + 10) / 2 - firstRow * grid.cellHeight,
                            6);
                    } else {
                        g.drawImage(grid.enabledIcons[rowIdx * grid.columns + col],
                            grid.x + col * grid.cellWidth + (grid.width - grid.columns * grid.cellWidth + grid.gapX) / 2,
                            grid.y + rowIdx * grid.cellHeight + (grid.imageHeight + 10) / 2 - firstRow * grid.cellHeight + grid.offsetY,
                            6);
                    }
                }
            }
            if (rowIdx == grid.rowCount - 1) break;
        }

        int rowOfSel = sel / grid.columns;
        int colOfSel = sel % grid.columns;

        if (!grid.highlighted) {
            // pad shifts the selected icon left. selectAt computes the same offset, so touches
            // match what is drawn.
            int pad = (grid.disabledIcons[0].getWidth() - grid.enabledIcons[0].getHeight()) / 2;
            grid.disabledIcons[0].getHeight();
            grid.enabledIcons[0].getHeight();
            g.drawImage(grid.disabledIcons[sel],
                grid.x + colOfSel * grid.cellWidth + (grid.width - grid.columns * grid.cellWidth + grid.gapX) / 2 - pad,
                grid.y + rowOfSel * grid.cellHeight + (grid.imageHeight + 10) / 2 - firstRow * grid.cellHeight + 10,
                6);
        } else {
            g.setColor(0xFFFFFF);
            // The logo is centred horizontally on the cell, and the selected icon is drawn over
            // it.
            g.drawImage(AppState.logoImage,
                grid.x + colOfSel * grid.cellWidth + (grid.width - grid.columns * grid.cellWidth + grid.gapX) / 2 - (AppState.logoImage.getWidth() - grid.imageWidth) / 2,
                grid.y + rowOfSel * grid.cellHeight + (grid.imageHeight + 10) / 2 - firstRow * grid.cellHeight + grid.offsetY,
                6);
            g.drawImage(grid.enabledIcons[sel],
                grid.x + colOfSel * grid.cellWidth + (grid.width - grid.columns * grid.cellWidth + grid.gapX) / 2,
                grid.y + rowOfSel * grid.cellHeight + (grid.imageHeight + 10) / 2 - firstRow * grid.cellHeight + grid.offsetY,
                6);

            boolean hidden = grid.hidden;
            g.setColor(0x000000);
        }
    }

    public final void handleKeys(boolean[] keys) {
        if (keys[0]) {
            int prevSelected = selectedIndex;
            int cols = columns;
            // Up moves a whole row only if that row exists. The view scrolls when the selection
            // leaves the top of the window.
            if (selectedIndex - columns >= 0) selectedIndex -= columns;
            if (selectedIndex + 1 <= scrollRow * columns && scrollRow > 0) scrollRow--;
            listener.getView().resetKeys();
        }
        else if (keys[1]) {
            int rem = itemCount % columns;
            // When the last row is partial, rowNo is the 1-based row of the selection.
            int rowNo = rem == 0 ? selectedIndex / columns : selectedIndex / columns + 1;

            if (selectedIndex + columns < itemCount) {
                selectedIndex += columns;
            } else if (selectedIndex + columns >= itemCount && rowNo != rowCount && rem != 0) {
                selectedIndex = itemCount - 1;
            }

            // Scrolls down one row when the selection passes the last visible row, up to
            // maxScrollRow.
            if (selectedIndex >= columns * visibleRows + scrollRow * columns && scrollRow < maxScrollRow) {
                scrollRow++;
            }
            listener.getView().resetKeys();
        }
        else if (keys[2]) {
            if (selectedIndex > 0) {
                selectedIndex--;
                // Moving left from the first item of the top visible row scrolls up one row.
                if (selectedIndex == scrollRow * columns - 1) {
                    scrollRow--;
                }
            } else {
                // Left on item 0 sends base + 4 instead.
                notifyAction(actionCodeBase + 4);
            }
            listener.getView().resetKeys();
        }
        else if (keys[3]) {
            if (selectedIndex < itemCount - 1) {
                selectedIndex++;
                // Moving right from the last visible item scrolls down one row.
                if (selectedIndex == columns * visibleRows + scrollRow * columns && scrollRow < maxScrollRow) {
                    scrollRow++;
                }
            }
            listener.getView().resetKeys();
        }
        else if (keys[4]) {
            // keys[4], keys[5] and keys[6] send base + 6, + 7 and + 8 without changing the
            // selection.
            notifyAction(actionCodeBase + 6);
            listener.getView().resetKeys();
        }
        else if (keys[5]) {
            notifyAction(actionCodeBase + 7);
            listener.getView().resetKeys();
        }
        else if (keys[6]) {
            notifyAction(actionCodeBase + 8);
            listener.getView().resetKeys();
        }
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public final void setHighlighted(boolean selected) {
        // Turns highlighted mode on and reruns initLayout, which resets the selection and scroll
        // to the top.
        highlighted = true;
        initLayout();
    }

    public final void pointerPressed(int px, int py) {
        selectAt(px, py, true);
    }

    public final void pointerReleased(int px, int py) {
        selectAt(px, py, false);
    }

    /**
     * Hit-tests (px, py) against cell rectangles rebuilt on every call. With selectOnly false, a
     * hit on the item already selected sends base + 6; any other hit just selects. Cells are laid
     * out from the unscrolled top, and scrollRow * columns is added to the cell number to get the
     * item index.
     */
    private void selectAt(int px, int py, boolean selectOnly) {
        if (gridArea.contains(px, py)) {
            Rect firstCell;
            if (!highlighted) {
                // In normal mode the first cell matches the size and horizontal shift of the
                // selected icon as draw places it. In highlighted mode it matches the plain icon.
                firstCell = new Rect(
                    x + (width - columns * cellWidth + gapX) / 2 - (disabledIcons[0].getWidth() - enabledIcons[0].getHeight()) / 2,
                    offsetY + y + 15,
                    disabledIcons[0].getWidth(),
                    disabledIcons[0].getHeight());
            } else {
                firstCell = new Rect(x + (width - columns * cellWidth + gapX) / 2 + 2, offsetY + y + 3, imageWidth, imageHeight);
            }

            Rect[] cells = new Rect[itemCount];
            int rowCounter = 0;
            int cellCounter = 0;
            int rem = itemCount % columns;

            for (int row = 0; row < rowCount; row++) {
                rowCounter++;
                for (int col = 0; col < columns; col++) {
                    cellCounter++;
                    // Stops the partial last row at its item count, as draw does.
                    if (rem != 0 && rowCounter == rowCount && col == rem) break;
                    if (!highlighted) {
                        cells[cellCounter - 1] = new Rect(firstCell.x + cellWidth * col, firstCell.y + cellHeight * row, disabledIcons[0].getWidth(), disabledIcons[0].getHeight());
                    } else {
                        cells[cellCounter - 1] = new Rect(firstCell.x + cellWidth * col, firstCell.y + cellHeight * row, imageWidth, imageHeight);
                    }
                }
            }

            int rowNum = 0;
            int cellNum = 0;
            for (int row = 0; row < rowCount; row++) {
                rowNum++;
                for (int col = 0; col < columns; col++) {
                    cellNum++;
                    if (rem != 0 && rowNum == rowCount && col == rem) break;
                    if (cells[cellNum - 1].contains(px, py)) {
                        int index = scrollRow * columns + cellNum - 1;
                        // Skips hits that map past the last item.
                        if (index >= itemCount) continue;
                        if (selectedIndex == index && !selectOnly) {
                            notifyAction(actionCodeBase + 6);
                        } else {
                            selectedIndex = index;
                            int cols = columns;
                        }
                    }
                }
            }
        }
    }

    public final void pointerDragged(int px, int py) {
        selectAt(px, py, true);
    }
}
