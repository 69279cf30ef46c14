/*
 * Shows a scrollable list as a window of visibleRows rows that begins at the absolute index
 * topRow; selectedRow is relative to that window, so the chosen item is topRow + selectedRow.
 * Items come from addItem, addItems, setRows or setRowsWithColors, and renderMode picks how
 * drawRow lays out a row: plain, centred, with a right-aligned subtitle, with a checkbox, or as
 * coloured columns. draw builds the scroll bar and the tap rectangles lazily once items exist,
 * highlights the selected row and scrolls its text sideways when it is too wide. Key and pointer
 * handlers change selectedRow, call clampSelection to scroll or wrap the window, and report
 * actions through notifyAction as offsets from the base id.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 可滚动列表控件
 * 支持多种显示模式：纯文本、对齐排版、带副标题等
 */
public final class ScrollList extends Control {

    private Vector items;
    private Vector subtitles;
    private Rect boundingBox;
    private Rect pointerBin;
    private Rect hitArea;
    private Rect pointerAux;
    private ScrollBar headerBar;
    private Vector auxItems;
    /**
     * Row inside the visible window, not the absolute item index.
     */
    private int selectedRow;
    /**
     * Absolute index of the first visible item.
     */
    private int topRow;
    private int visibleRows;
    /**
     * Always AppState.fontHeight + rowSpacing; row y positions are multiples of it.
     */
    private int rowPixelHeight;
    private int selectedTextWidth;
    private String title;
    private int scrollBarWidth;
    private int originalY;
    private int originalHeight;
    private String[][] rowData;
    private String[][] detailRows;
    private int[][] colText;
    private String cachedRowText;
    /**
     * Layout selector read by drawRow: 4 (the default), 0, 1, 2, 8, 32, 64 and 100.
     */
    private int renderMode;
    private int rowSpacing;
    private int colWidth;
    private int headerHeight;
    private int qualifyText;
    /**
     * Base id from the constructor; the actions sent are this value plus 2, 6, 7 or 8.
     */
    private int pointerBinIdx;
    private int animCounter;
    private int rowMargin;
    private int scrollCounter;
    /**
     * Horizontal marquee offset for the selected row's text; the movement handlers reset it to 0.
     */
    private int scrollOffset;
    private int secondColumnX;
    private int thirdColumnX;
    private boolean isScrollingH;
    /**
     * When true, drawRow puts the 1-based item number in front of each row, e.g. "3. text".
     */
    private boolean allowPagingWrap;
    private String footerText;
    /**
     * Counts draw calls; the marquee only moves on ticks where tickCounter % 4 == 2, so once every
     * four frames.
     */
    private long tickCounter;

    public ScrollList(int baseId, Rect bounds) {
        super(bounds);
        items = null;
        subtitles = null;
        headerBar = null;
        auxItems = null;
        boundingBox = null;
        pointerBin = null;
        hitArea = null;
        pointerAux = null;
        selectedRow = 0;
        topRow = 0;
        visibleRows = 0;
        rowPixelHeight = 0;
        selectedTextWidth = 0;
        scrollOffset = 0;
        scrollBarWidth = 0;
        animCounter = 0;
        rowMargin = 0;
        rowSpacing = AppState.fontHeight / 2;
        qualifyText = 0;
        headerHeight = 0;
        isScrollingH = true;
        cachedRowText = null;
        title = null;
        renderMode = 0;
        allowPagingWrap = false;
        tickCounter = 0L;
        rowData = null;
        detailRows = null;
        colText = null;
        secondColumnX = 0;
        thirdColumnX = 0;
        colWidth = 0;
        footerText = null;
        originalY = y;
        originalHeight = height;
        items = new Vector();
        subtitles = new Vector();
        auxItems = new Vector();
        pointerBinIdx = baseId;
        scrollCounter = 0;
        // For example, with fontHeight 16 the spacing is 8, rowPixelHeight is 24, and a height of
        // 200 holds 8 rows.
        rowPixelHeight = AppState.fontHeight + rowSpacing;
        visibleRows = height / rowPixelHeight;
        scrollBarWidth = 4;
        renderMode = 4;
    }

    public final void setTitle(String s) {
        if (s == null) { return; }
        title = s;
        // A title reserves a 25-pixel header; with height 200 and rowPixelHeight 24, (200-25)/24
        // gives 7 rows.
        headerHeight = 25;
        visibleRows = (height - headerHeight) / rowPixelHeight;
    }

    /**
     * Mode 0 rows: [0] is the main text, [1] the second column, [2] an integer code from 0 to 3
     * that picks a coloured label, and [3] a right-aligned value. y and height are restored first
     * so that repeated calls do not add up the centring shift.
     */
    public final void setRows(String[][] data) {
        setMode(0);
        rowData = data;
        y = originalY;
        height = originalHeight;
        rowSpacing = 2;
        rowPixelHeight = AppState.fontHeight + rowSpacing;
        visibleRows = height / rowPixelHeight;
        items = new Vector();
        for (int i = 0; i < data.length; i++) {
            items.addElement(data[i][0]);
        }
        recalcRowCount();
        // Centres the rows vertically. Half of the leftover height - visibleRows*rowPixelHeight
        // moves y down and also comes off the height. For example, height 200, rowPixelHeight 18
        // and 11 rows leave 2, so y grows by 1 and height becomes 199.
        y += (height - visibleRows * rowPixelHeight) / 2;
        height -= (height - visibleRows * rowPixelHeight) / 2;
        int tempW;
        // Uses quarter-width columns when a quarter fits four characters plus 5 pixels. For
        // example, width 240 and charWidth 6 give 60 >= 29, so the columns sit at 60 and 120.
        // Otherwise the second column starts after 5 characters and the third is halfway across
        // the space left after 10 pixels and 7 characters.
        if ((tempW = width / 4) >= (Log.charWidth << 2) + 5) {
            secondColumnX = tempW;
            thirdColumnX = tempW << 1;
        } else {
            secondColumnX = Log.charWidth * 5 + 5;
            thirdColumnX = secondColumnX
                + (width - secondColumnX - 10 - Log.charWidth * 7) / 2;
        }
    }

    /**
     * Loads rows for modes 2 and 8; colors gives one colour per cell, which mode 8 reads. This
     * method does not change renderMode, so the caller sets it.
     */
    public final void setRowsWithColors(String[][] data, int[][] colors) {
        detailRows = data;
        y = originalY;
        height = originalHeight;
        rowSpacing = 0;
        rowPixelHeight = AppState.fontHeight + rowSpacing;
        visibleRows = height / rowPixelHeight;
        items = new Vector();
        for (int i = 0; i < data.length; i++) {
            items.addElement(data[i][0]);
        }
        recalcRowCount();
        y += (height - visibleRows * rowPixelHeight) / 2;
        height -= (height - visibleRows * rowPixelHeight) / 2;
        colWidth = width / 3;
        colText = colors;
    }

    public final void setMode(int m) {
        renderMode = m;
        // Mode 32 moves the text to x = 15 so the 10-pixel checkbox drawn at x = 3 fits; draw
        // clears 15 pixels to the left of x for it.
        if (renderMode == 32) { x = 15; }
    }

    public final void setShowIndex(boolean b) {
        allowPagingWrap = b;
    }

    public final void addItem(String s) {
        items.addElement(s);
        recalcRowCount();
    }

    public final void addItems(String[] arr) {
        for (int i = 0; i < arr.length; i++) {
            items.addElement(arr[i]);
        }
        recalcRowCount();
    }

    // Widens the row spacing until the visible rows no longer fit, then steps back one pixel.
    private void recalcRowCount() {
        // Runs only when the items fill the window. Example: fontHeight 16, height 200, 8 rows and
        // spacing 8. Spacing 9 gives 25*8 = 200, which still fits; spacing 10 gives 208, which
        // does not, so the step back leaves spacing 9 and rowPixelHeight 25. visibleRows itself
        // stays the same.
        if (items.size() >= visibleRows) {
            do {
                rowSpacing++;
                rowPixelHeight = AppState.fontHeight + rowSpacing;
            } while (height - rowPixelHeight * visibleRows >= 0);
            rowPixelHeight--;
            rowSpacing--;
        }
    }

    public final void addSubtitle(String s) {
        subtitles.addElement(s);
    }

    public final void clearItems() {
        // Dropping headerBar makes draw or selectIndex build a new scroll bar sized to the new
        // item count. The subtitles are kept.
        items = null;
        items = new Vector();
        selectedRow = 0;
        topRow = 0;
        scrollOffset = 0;
        headerBar = null;
    }

    public final void selectIndex(int idx) {
        // An index outside the items is ignored.
        if (idx < 0 || idx > items.size() - 1) { return; }
        // Inside the last window, topRow is pinned to size - visibleRows. Example: 20 items, 8
        // rows, idx 15 gives 15 > 11, so topRow becomes 12 and selectedRow becomes 8 - (19-15+1) =
        // 3, which points at 15. Any other idx becomes the top row.
        if (items.size() > visibleRows) {
            if (idx > items.size() - 1 - visibleRows) {
                topRow = items.size() - 1 - visibleRows + 1;
                selectedRow = visibleRows - (items.size() - 1 - idx + 1);
            } else {
                selectedRow = 0;
                topRow = idx;
            }
        } else {
            selectedRow = idx;
            topRow = 0;
        }
        if (items.size() != 0) {
            // Builds the scroll bar here if draw has not done so yet, so setIndex works before the
            // first paint. pointerAux is the 20-pixel strip at the right edge that takes paging
            // taps.
            if (headerBar == null) {
                pointerBin = new Rect(
                    x + width - scrollBarWidth,
                    y + headerHeight,
                    scrollBarWidth,
                    visibleRows * rowPixelHeight - rowSpacing);
                headerBar = new ScrollBar(
                    pointerBin, items.size());
                pointerAux = new Rect(
                    x + width - 19,
                    y + headerHeight,
                    20,
                    visibleRows * rowPixelHeight - rowSpacing);
            }
            headerBar.setIndex(idx);
        }
    }

    public final int getSelectedIndex() {
        return topRow + selectedRow;
    }

    public final String getSelectedItem() {
        if (items.isEmpty()) { return ""; }
        return (String)items.elementAt(getSelectedIndex());
    }

    /**
     * Reads subtitles by the item index, so it needs one subtitle for each item.
     */
    public final String getSelectedSubtitle() {
        if (subtitles.isEmpty()) { return ""; }
        return (String)subtitles.elementAt(getSelectedIndex());
    }

    private String getItem(int i) {
        if (items.isEmpty()) { return ""; }
        return (String)items.elementAt(i);
    }

    /**
     * Each call rebuilds boundingBox and hitArea once the bar exists. hitArea leaves out the
     * 20-pixel right strip, so taps there go to pointerAux instead.
     */
    public final void draw(Graphics g) {
        tickCounter++;
        g.setFont(AppState.font);
        if (renderMode == 32) {
            g.setClip(x - 15, y, width + 15, height);
            g.setColor(0);
            g.fillRect(x - 15, y, width + 15, height);
        } else {
            g.setClip(x, y, width, height);
            g.setColor(0);
            g.fillRect(x, y, width, height);
        }
        g.setColor(16777215);
        if (title != null) {
            // Anchor 17 is HCENTER|TOP; in this file 20 is TOP|LEFT and 24 is TOP|RIGHT.
            g.drawString(title, x + width / 2, y, 17);
            g.setColor(192, 192, 192);
            g.drawLine(x, y + AppState.fontHeight, x + width, y + AppState.fontHeight);
            g.setColor(16777215);
        }
        if (headerBar == null && items.size() != 0) {
            pointerBin = new Rect(
                x + width - 5, y + headerHeight, 4, visibleRows * rowPixelHeight - rowSpacing);
            headerBar = new ScrollBar(
                pointerBin, items.size());
            pointerAux = new Rect(
                x + width - 19, y + headerHeight, 20, visibleRows * rowPixelHeight - rowSpacing);
        }
        if (headerBar != null) {
            boundingBox = new Rect(
                x, y + headerHeight, width - scrollBarWidth, visibleRows * rowPixelHeight);
            hitArea = new Rect(
                x, y + headerHeight, width - 20, visibleRows * rowPixelHeight);
        }
        // With no scroll bar yet, as for an empty list, the bounding box spans the full width.
        if (boundingBox == null) {
            if (headerBar != null) {
                boundingBox = new Rect(
                    x, y + headerHeight, width - scrollBarWidth, visibleRows * rowPixelHeight);
            } else {
                boundingBox = new Rect(
                    x, y + headerHeight, width, visibleRows * rowPixelHeight);
            }
        }
        if (!items.isEmpty()) {
            int rowOffset = 0 + headerHeight;
            int j = 0;
            while (j < visibleRows && j + topRow < items.size()) {
                int indentX = Log.charWidth;
                // The marquee runs only when the text plus 15 pixels is wider than the space left.
                // The offset grows by scrollStep and, after passing the text width, jumps to minus
                // half the width. Because drawRow only shifts by offsets of 20 or more, the text
                // holds still while the offset climbs back up. For example, text 300 wide restarts
                // at -150 and waits (20+150)/scrollStep steps.
                if (selectedRow == j && isScrollingH) {
                    selectedTextWidth = AppState.font.stringWidth(getItem(topRow + j)) + 15;
                    if (items.size() > visibleRows) {
                        if (selectedTextWidth >= width - scrollBarWidth
                                - headerBar.getThumbLength()
                                && tickCounter % 4L == 2L) {
                            scrollOffset += AppState.scrollStep;
                            scrollOffset = scrollOffset > selectedTextWidth
                                ? -(selectedTextWidth / 2) : scrollOffset;
                        }
                    } else if (selectedTextWidth >= width - scrollBarWidth
                            && tickCounter % 4L == 2L) {
                        scrollOffset += AppState.scrollStep;
                        scrollOffset = scrollOffset > selectedTextWidth
                            ? -(selectedTextWidth / 2) : scrollOffset;
                    }
                    g.setColor(96, 96, 96);
                    // The highlight bar spans the whole screen width, not only the control.
                    g.fillRect(0, y + j * rowPixelHeight + rowOffset, AppState.screenWidth, AppState.fontHeight);
                    g.setColor(128, 128, 128);
                    g.drawRect(0, y + j * rowPixelHeight + rowOffset, AppState.screenWidth, AppState.fontHeight);
                    g.setColor(16776960);
                    if (scrollOffset < 20) {
                        drawRow(0, j, rowOffset, indentX, g);
                    } else {
                        drawRow(scrollOffset - 20, j, rowOffset, indentX, g);
                    }
                    // The selected row's checkbox gets a tick, with each arm drawn as two parallel
                    // one-pixel lines.
                    if (renderMode == 32) {
                        g.setClip(
                            0, y + j * rowPixelHeight + rowOffset, 50, 50);
                        g.drawRect(3,
                            y + j * rowPixelHeight + rowOffset + (AppState.fontHeight - 10) / 2 - 1,
                            10, 10);
                        // check mark inside the box
                        int y1 = y + j * rowPixelHeight + rowOffset + (AppState.fontHeight - 10) / 2 + 4;
                        int checkSize = 6;
                        int checkBottom = y1 + checkSize - 2;
                        int innerTipY = y1 - checkSize + 3;
                        int outerTipY = y1 - checkSize + 4;
                        g.drawLine(4, y1, 6, checkBottom);
                        g.drawLine(5, y1, 7, checkBottom);
                        g.drawLine(6, checkBottom, 12, innerTipY);
                        g.drawLine(7, checkBottom, 12, outerTipY);
                    }
                } else {
                    g.setColor(16777215);
                    drawRow(0, j, rowOffset, indentX, g);
                    if (renderMode == 32) {
                        g.setClip(
                            3, y + j * rowPixelHeight + rowOffset, 50, 50);
                        g.drawRect(3,
                            y + j * rowPixelHeight + rowOffset + (AppState.fontHeight - 10) / 2 - 1,
                            10, 10);
                    }
                }
                // Resets the clip because drawRow and the checkbox code narrow it for each row.
                g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
                j++;
            }
        }
        // The scroll bar is drawn only when the list overflows the window.
        if (items.size() > visibleRows) {
            headerBar.draw(g);
        }
        if (footerText != null) {
            g.setColor(16777215);
            // The footer is centred on width/2 without adding x, 22 pixels below the top.
            g.drawString(footerText,
                width / 2,
                y + 22,
                17);
        }
    }

    private void drawRow(int scrollX, int i, int rowOffset, int indentX, Graphics g) {
        // Clips to this row and leaves out the scroll bar width, so marquee text cannot spill into
        // other rows.
        g.setClip(
            0, y + i * rowPixelHeight + rowOffset, AppState.screenWidth - scrollBarWidth, AppState.fontHeight);
        StringBuffer buf = new StringBuffer();
        if (allowPagingWrap) {
            buf.append(topRow + i + 1).append(". ");
        }
        buf.append(getItem(topRow + i));
        if (renderMode == 4) {
            g.drawString(buf.toString(), x + indentX - scrollX, y + i * rowPixelHeight + rowOffset, 20);
        } else if (renderMode == 100) {
            // Starts at (x + width - 5 characters)/2, which roughly centres text about five
            // characters wide.
            g.drawString(
                buf.toString(), (x + width - 5 * Log.charWidth) / 2, y + i * rowPixelHeight + rowOffset, 20);
        } else if (renderMode == 1) {
            g.drawString(
                buf.toString(), (x + width) / 2, y + i * rowPixelHeight + rowOffset, 17);
        } else if (renderMode == 64) {
            g.drawString(buf.toString(), x + indentX - scrollX, y + i * rowPixelHeight + rowOffset, 20);
            int index = topRow + i;
            // Subtitle right-aligned 10 pixels inside the right edge.
            String subText = subtitles.isEmpty() ? "" : (String)subtitles.elementAt(index);
            g.drawString(subText, x + width - 10, y + i * rowPixelHeight + rowOffset, 24);
        } else if (renderMode == 32) {
            g.drawString(buf.toString(), x + indentX - scrollX, y + i * rowPixelHeight + rowOffset, 20);
        } else if (renderMode == 0) {
            // Codes 0 and 2 draw red labels and codes 1 and 3 draw green ones; any other code
            // draws no label. Integer.parseInt throws on a field that is not numeric.
            int col = Integer.parseInt(rowData[topRow + i][2]);
            switch (col) {
                case 0:
                    g.setColor(255, 82, 84);
                    g.drawString("大笔买入",
                        x + 5 + thirdColumnX, y + i * rowPixelHeight + rowOffset, 20);
                    break;
                case 1:
                    g.setColor(82, 255, 82);
                    g.drawString("大笔卖出",
                        x + 5 + thirdColumnX, y + i * rowPixelHeight + rowOffset, 20);
                    break;
                case 2:
                    g.setColor(255, 82, 84);
                    g.drawString("机构吃货",
                        x + 5 + thirdColumnX, y + i * rowPixelHeight + rowOffset, 20);
                    break;
                case 3:
                    g.setColor(82, 255, 82);
                    g.drawString("机构吐货",
                        x + 5 + thirdColumnX, y + i * rowPixelHeight + rowOffset, 20);
                    break;
            }
            // The first and last fields are centred vertically in the row by (rowPixelHeight -
            // charHeight)/2.
            Log.drawString(g, buf.toString(), x + 5,
                y + i * rowPixelHeight + rowOffset
                    + (rowPixelHeight - Log.charHeight) / 2, 20);
            g.drawString(rowData[topRow + i][1], x + 5 + secondColumnX, y + i * rowPixelHeight + rowOffset, 20);
            Log.drawString(g, rowData[topRow + i][3], x + width - 10,
                y + i * rowPixelHeight + rowOffset
                    + (rowPixelHeight - Log.charHeight) / 2, 24);
        } else if (renderMode == 2) {
            // In mode 2 the label is centred on the middle column at 1.5 column widths. Field 0 is
            // centred on the first column, and field 2 is right-aligned so that a 7-character
            // value sits centred in the last column.
            int col = Integer.parseInt(detailRows[topRow + i][1]);
            switch (col) {
                case 0:
                    g.setColor(255, 82, 84);
                    g.drawString("大笔买入",
                        x + 5 + colWidth * 3 / 2, y + i * rowPixelHeight + rowOffset, 17);
                    break;
                case 1:
                    g.setColor(82, 255, 82);
                    g.drawString("大笔卖出",
                        x + 5 + colWidth * 3 / 2, y + i * rowPixelHeight + rowOffset, 17);
                    break;
                case 2:
                    g.setColor(255, 82, 84);
                    g.drawString("机构吃货",
                        x + 5 + colWidth * 3 / 2, y + i * rowPixelHeight + rowOffset, 17);
                    break;
                case 3:
                    g.setColor(82, 255, 82);
                    g.drawString("机构吐货",
                        x + 5 + colWidth * 3 / 2, y + i * rowPixelHeight + rowOffset, 17);
                    break;
            }
            Log.drawString(g, buf.toString(),
                x + 5 + colWidth / 2,
                y + i * rowPixelHeight + rowOffset
                    + (rowPixelHeight - Log.charHeight) / 2, 17);
            Log.drawString(g, detailRows[topRow + i][2],
                x + width - 10
                    - (colWidth - Log.charWidth * 7) / 2,
                y + i * rowPixelHeight + rowOffset
                    + (rowPixelHeight - Log.charHeight) / 2, 24);
        } else if (renderMode == 8) {
            // Three cells centred at width/6, width/2 and 5*width/6, each in its own colour from
            // colText.
            g.setColor(colText[topRow + i][0]);
            g.drawString(detailRows[topRow + i][0],
                x + width / 3 / 2, y + i * rowPixelHeight + rowOffset, 17);
            g.setColor(colText[topRow + i][1]);
            g.drawString(detailRows[topRow + i][1],
                x + width * 3 / 3 / 2, y + i * rowPixelHeight + rowOffset, 17);
            g.setColor(colText[topRow + i][2]);
            g.drawString(detailRows[topRow + i][2],
                x + width * 5 / 3 / 2, y + i * rowPixelHeight + rowOffset, 17);
        }
    }

    /**
     * keys[0] moves up and also sends base+2; keys[1] moves down with no action. keys[2] and
     * keys[3] only reset the keys. After clampSelection fixes the window, keys[5], keys[4] and
     * keys[6] send base+7, base+6 and base+8 in the same call.
     */
    public final void handleKeys(boolean[] keys) {
        if (keys[0]) {
            scrollOffset = 0;
            selectedRow--;
            notifyAction(pointerBinIdx + 2);
            listener.getView().resetKeys();
            if (!items.isEmpty()) {
                headerBar.stepBack();
            }
        } else if (keys[1]) {
            scrollOffset = 0;
            selectedRow++;
            listener.getView().resetKeys();
            if (!items.isEmpty()) {
                headerBar.stepForward();
            }
        } else if (keys[2]) {
            listener.getView().resetKeys();
        } else if (keys[3]) {
            listener.getView().resetKeys();
        }
        clampSelection(false);
        if (keys[5]) {
            notifyAction(pointerBinIdx + 7);
            listener.getView().resetKeys();
        } else if (keys[4]) {
            notifyAction(pointerBinIdx + 6);
            listener.getView().resetKeys();
        } else if (keys[6]) {
            notifyAction(pointerBinIdx + 8);
            listener.getView().resetKeys();
        }
    }

    /**
     * Moves up by visibleRows-1 so one row stays on screen, and selects the top row. Example:
     * topRow 10 with 8 rows becomes 3.
     */
    public final void pageUp() {
        if (items.isEmpty()) { return; }
        selectedRow = 0;
        topRow -= visibleRows - 1;
        if (topRow < 0) { topRow = 0; }
        if (headerBar != null) { headerBar.setIndex(topRow + selectedRow); }
    }

    /**
     * Selects the bottom row and moves forward by visibleRows-1, pinned so the last item ends the
     * window. Example: 20 items, 8 rows, topRow 10 gives topRow 12 and selects item 19. With 5
     * items and 8 rows, topRow would be -3, so selectedRow becomes 4 and topRow becomes 0.
     */
    public final void pageDown() {
        if (items.isEmpty()) { return; }
        selectedRow = visibleRows - 1;
        topRow += visibleRows - 1;
        if (topRow + selectedRow >= items.size() - 1) {
            topRow = items.size() - 1 - selectedRow;
        }
        if (topRow < 0) {
            selectedRow += topRow;
            topRow = 0;
        }
        if (headerBar != null) { headerBar.setIndex(topRow + selectedRow); }
    }

    public final void moveUp() {
        scrollOffset = 0;
        selectedRow--;
        notifyAction(pointerBinIdx + 2);
        listener.getView().resetKeys();
        if (!items.isEmpty()) {
            headerBar.stepBack();
            clampSelection(false);
        }
    }

    public final void moveDown() {
        scrollOffset = 0;
        selectedRow++;
        listener.getView().resetKeys();
        if (!items.isEmpty()) {
            headerBar.stepForward();
        }
        clampSelection(false);
    }

    public final void refreshView() {
        listener.getView().resetKeys();
        clampSelection(false);
    }

    public final void refreshFocus() {
        listener.getView().resetKeys();
        clampSelection(false);
    }

    /**
     * Only the direction keys are passed on to handleKeys on release.
     */
    public final void releaseKeys(boolean[] keys) {
        if (keys[0] || keys[1] || keys[2] || keys[3]) {
            handleKeys(keys);
        }
    }

    public final void pointerPressed(int px, int py) {
        if (hitArea != null && hitArea.contains(px, py)) {
            scrollOffset = 0;
            // Turns the tap height into a row. For example, rowPixelHeight 25 and a tap 60 pixels
            // below the top gives row 2.
            selectedRow = (py - boundingBox.y) / rowPixelHeight;
            clampSelection(true);
            if (headerBar != null) {
                headerBar.setIndex(selectedRow + topRow);
            }
        }
    }

    public final void pointerDragged(int px, int py) {
        pointerPressed(px, py);
    }

    public final void pointerReleased(int px, int py) {
        if (pointerAux != null && pointerAux.contains(px, py)) {
            int offset = py - pointerAux.y;
            // A tap in the right strip above the scroll thumb acts like the up key, and a tap
            // below it acts like the down key. A tap on the thumb does nothing.
            if (offset < headerBar.getThumbPosition()) {
                listener.getView().getKeyArray()[0] = true;
                handleKeys(listener.getView().getKeyArray());
            } else if (offset > headerBar.getThumbPosition()
                    + headerBar.getThumbLength()) {
                listener.getView().getKeyArray()[1] = true;
                handleKeys(listener.getView().getKeyArray());
            }
        } else if (hitArea != null
                && hitArea.contains(px, py)) {
            scrollOffset = 0;
            selectedRow = (py - boundingBox.y) / rowPixelHeight;
            clampSelection(true);
            // A tap in the list selects the row and sends base+6, the same action as keys[4].
            notifyAction(pointerBinIdx + 6);
            if (headerBar != null) {
                headerBar.setIndex(selectedRow + topRow);
            }
        }
    }

    private void clampSelection(boolean mouse) {
        if (items == null) { return; }
        if (items.isEmpty()) { return; }
        // A tap below the last item of a short list selects the last item.
        if (selectedRow > items.size() - 1 && mouse) {
            selectedRow = items.size() - 1;
            topRow = 0;
            return;
        }
        // Moving up from the first item wraps to the last one. Example: 20 items and 8 rows gives
        // topRow 12 and selectedRow 7, which is item 19. Higher up the list, the window scrolls up
        // one row.
        if (selectedRow < 0) {
            if (topRow == 0) {
                if (items.size() < visibleRows) {
                    selectedRow = items.size() - 1;
                    topRow = 0;
                    headerBar.setIndex(items.size() - 1);
                } else {
                    selectedRow = visibleRows - 1;
                    topRow = items.size() - visibleRows;
                    if (topRow < 0) { topRow = 0; }
                    headerBar.setIndex(items.size() - 1);
                }
            } else {
                topRow--;
                selectedRow = 0;
            }
            return;
        }
        // Moving below the window scrolls it down one row, or wraps to the first item once the end
        // is passed.
        if (selectedRow == visibleRows) {
            if (selectedRow + topRow < items.size()) {
                topRow++;
                selectedRow = visibleRows - 1;
            } else {
                selectedRow = 0;
                topRow = 0;
                headerBar.setIndex(0);
            }
            return;
        }
        // In a list shorter than the window, stepping past the last item wraps to the first.
        if (items.size() < visibleRows && selectedRow == items.size()) {
            selectedRow = 0;
            topRow = 0;
            headerBar.setIndex(0);
        }
    }

    public final void layout() {
        // Leaves items null until new items are loaded; clampSelection returns early in that
        // state.
        items = null;
        auxItems = null;
        if (headerBar != null) { headerBar.layout(); }
        headerBar = null;
    }

    public final void setFooter(String s) {
        footerText = s;
    }
}
