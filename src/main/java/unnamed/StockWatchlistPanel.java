/*
 * Keeps an editable list of code/name pairs in two parallel Vectors and draws it newest-first
 * above an optional on-screen numeric keypad. Keys and touches become edits, reordering and action
 * codes. Storage index i appears at display row size-1-i, so the last element is the top row, the
 * only row that accepts digits typed into inputBuffer. commitInput and clearPlaceholder leave a
 * placeholder entry last, so it shows there as the input row. cursor and offset place the
 * selection and the window, and clampScroll brings them back into range after each move.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class StockWatchlistPanel extends Control {

    /**
     * Action codes sent through notifyAction are this base plus 2, 4, 5, 6, 7 or 8.
     */
    private int keyCodeBase = 4000;

    /**
     * Labels for two keypad rows of six. Index 5 is the backspace key and index 11 is the dot;
     * pressKey appends the label at the index it is given.
     */
    private String[] keyLabels = {
        "1", "2", "3", "4", "5", "\u2190",
        "6", "7", "8", "9", "0", "."
    };

    /**
     * Stays null unless AppState.zoom is 1, and that same check decides whether the list leaves
     * room for the keypad.
     */
    private Rect[]     keyButtons      = null;
    /**
     * codes and names are parallel: every add, set and remove touches both at the same index, and
     * codeAt reads codes using names.size().
     */
    private Vector codes      = null;
    private Vector names      = null;
    private ScrollBar  scrollBar       = null;
    private Rect   listArea       = null;
    private Rect   scrollArea     = null;
    /**
     * The 20-pixel-wide touch strip at the right of the list. scrollArea is the 4-pixel bar inside
     * it that the ScrollBar is built on.
     */
    private Rect   scrollHitArea  = null;

    /**
     * cursor is the selected row counted from the top of the visible window, and offset is the
     * first display row shown. The selected display row is cursor + offset.
     */
    private int cursor        = 0;
    private int offset        = 0;
    private int visibleRows   = 0;
    private int rowHeight     = 0;
    private int rightPad      = 5;
    private int padding       = 5;

    /**
     * Holds the digits typed into the top row; pressKey and backspace copy it into that row's
     * code.
     */
    private StringBuffer inputBuffer = new StringBuffer();

    public StockWatchlistPanel(int id, Rect bounds, String[] stockCodes, String[] stockNames) {
        super(bounds);
        initLayout();
    }

    private void initLayout() {
        int keyW = width / 6;
        // keyH becomes 0 when no keypad is built, so listArea then takes the full height.
        int keyH = AppState.running ? 40 : 22;

        if (AppState.zoom == 1) {
            keyButtons = new Rect[keyLabels.length];
            for (int i = 0; i < keyButtons.length; i++) {
                // Keys 0-5 form the upper row at height - 2 * keyH and keys 6-11 the bottom row.
                // Each is keyW wide, starting at x 0.
                keyButtons[i] = new Rect(
                    i % 6 * keyW,
                    y + height - keyH * (2 - i / 6),
                    keyW, keyH
                );
            }
        } else {
            keyH = 0;
        }

        listArea = new Rect(x, y, width, height - (keyH << 1));

        this.codes = new Vector();
        this.names = new Vector();
        new Vector();

        rowHeight = AppState.fontHeight + padding;
        visibleRows = listArea.height / rowHeight;

        // grow the row height while the rows still fit, then step back by one
        while (listArea.height - rowHeight * visibleRows >= 0) {
            rowHeight++;
        }
        // Example: with listArea.height 110 and fontHeight 15, rowHeight starts at 20 with 5 rows.
        // The loop stops at 23 (110 - 115 < 0), so rowHeight ends at 22, the largest height at
        // which 5 rows fit.
        rowHeight--;

        int hitW = 20;
        // hitH spans the visible rows without the trailing padding, plus 5.
        int hitH = visibleRows * rowHeight - padding + 5;
        scrollHitArea = new Rect(
            listArea.x + listArea.width - hitW,
            listArea.y + 3,
            hitW, hitH
        );
        scrollArea = new Rect(
            listArea.x + listArea.width - 6,
            listArea.y + 3,
            4, hitH
        );

        if (listArea == null) {
            if (scrollBar != null) {
                listArea = new Rect(listArea.x, listArea.y,
                    width - rightPad, visibleRows * rowHeight);
            } else {
                listArea = new Rect(listArea.x, listArea.y,
                    width, visibleRows * rowHeight);
            }
        }
    }

    public final void layout() {}

    public final void draw(Graphics g) {
        g.setFont(AppState.font);
        g.setClip(x, y, width, height);
        g.setColor(0x000000);
        g.fillRect(x, y, width, height);

        // Each keypad button is drawn unpressed through Log.drawButton.
        if (keyButtons != null) {
            for (int i = 0; i < keyButtons.length; i++) {
                Log.drawButton(g, keyLabels[i],
                    keyButtons[i].x, keyButtons[i].y,
                    keyButtons[i].width, keyButtons[i].height, false);
            }
        }

        g.setClip(x, y, width, height);
        g.setColor(0xFFFF00);
        if (!codes.isEmpty()) {
            for (int row = 0; row < visibleRows && row + offset < codes.size(); row++) {
                // Because cursor is relative to the window, the grey bar is drawn at the window
                // row, across the full screen width.
                if (cursor == row) {
                    g.setColor(96, 96, 96);
                    g.fillRect(0, y + row * rowHeight + 3, AppState.screenWidth, AppState.fontHeight + 4);
                    g.setColor(128, 128, 128);
                    g.drawRect(0, y + row * rowHeight + 3, AppState.screenWidth, AppState.fontHeight + 4);
                    g.setColor(0xFFFF00);
                }
                paintRow(g, 0, row);
                // paintRow narrows the clip to one row, so it is widened again before the next
                // row.
                g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
            }
        }

        if (codes.size() > visibleRows) {
            scrollBar.draw(g);
        }
    }

    private void paintRow(Graphics g, int x, int row) {
        // Rows whose name is the marker that commitInput assigns are drawn grey; all other rows
        // are yellow.
        if (nameAt(offset + row).equals("\u672a\u77e5\u80a1\u7968")) {
            g.setColor(0x909090);
        } else {
            g.setColor(0xFFFF00);
        }

        String idStr = String.valueOf(offset + row);
        g.setClip(this.x, y + row * rowHeight + 5, AppState.screenWidth - rightPad, AppState.fontHeight);

        // Display row 0 gets no index number; later rows show their display row number followed by
        // a dot.
        if (offset + row > 0) {
            g.drawString(idStr + ".", this.x + 3, y + row * rowHeight + 5, 0x14);
        }

        int index = offset + row;
        String text;
        if (codes.isEmpty()) {
            text = "";
        } else {
            // A display row index maps to storage index size-1-index, the same mapping nameAt
            // uses.
            text = (String) codes.elementAt(codes.size() - 1 - index);
            // A two-letter market prefix such as SH or SZ is dropped before drawing, so SH123456
            // shows as 123456.
            if (text.startsWith("SH") || text.startsWith("SZ") ||
                    text.startsWith("BI") || text.startsWith("OF") ||
                    text.startsWith("SC") || text.startsWith("DC") ||
                    text.startsWith("ZC") || text.startsWith("SF") ||
                    text.startsWith("SG")) {
                text = text.substring(2);
            }
        }

        // The code starts after the index text, at (idStr.length() + 1) digit widths plus 3,
        // leaving room for the number and its dot. Anchor 0x14 is TOP|LEFT. The name below uses
        // 0x18, TOP|RIGHT, so it ends at the right padding.
        g.drawString(text, this.x + (idStr.length() + 1) * AppState.digitWidth + 3,
            y + row * rowHeight + 5, 0x14);

        g.drawString(nameAt(offset + row), this.x + AppState.screenWidth - rightPad - 5,
            y + row * rowHeight + 5, 0x18);

        // The top row gets a grey frame, ten digits wide, around its code to mark the input field.
        if (row + offset == 0) {
            g.setClip((idStr.length() + 1) * AppState.digitWidth,
                this.y + row * rowHeight + 3,
                AppState.digitWidth * 10 + 1, AppState.fontHeight + 5);
            g.setColor(0xA0, 0xA0, 0xA0);
            g.drawRect((idStr.length() + 1) * AppState.digitWidth,
                this.y + row * rowHeight + 3,
                AppState.digitWidth * 10, AppState.fontHeight + 4);
        }
    }

    public final Vector getCodes() {
        return codes;
    }

    public final Vector getNames() {
        return names;
    }

    /**
     * Returns null and changes nothing when nothing was typed. Otherwise the typed text becomes
     * the code of the last stored element, with the marker name. The buffer is then emptied, a new
     * placeholder is appended so it becomes the top row, and scrolling is reset to the top.
     */
    public final String commitInput() {
        String typed = inputBuffer.toString();
        if (typed.length() == 0) return null;
        setEntry(codes.size() - 1, typed, "\u672a\u77e5\u80a1\u7968");
        inputBuffer.delete(0, inputBuffer.length());
        codes.addElement("");
        names.addElement("\u80a1\u7968\u540d\u79f0");
        resetScroll();
        return typed;
    }

    public final boolean isAtLimit() {
        // size - 1 leaves the top row out of the count, so the limit is hit at 101 elements.
        return (codes.size() - 1 >= 100);
    }

    public final void deleteSelected() {
        // Display row 0 is never deleted. The selected row's storage index is size - 1 - (cursor +
        // offset).
        if (this.cursor + this.offset > 0) {
            codes.removeElementAt(codes.size() - 1 - this.cursor - this.offset);
            names.removeElementAt(names.size() - 1 - this.cursor - this.offset);

            // If the removed row was the last one, the selection moves up one row: by scrolling
            // when the cursor is at the window top, otherwise by moving the cursor.
            if (this.cursor + this.offset > codes.size() - 1) {
                if (this.cursor == 0) {
                    this.offset--;
                } else {
                    this.cursor--;
                }
            }

            // An existing scroll bar is rebuilt for the new size, or dropped once every entry
            // fits.
            if (scrollBar != null) {
                if (codes.size() > visibleRows) {
                    scrollBar = new ScrollBar(scrollArea, codes.size());
                    scrollBar.setScale(visibleRows);
                    scrollBar.setIndex(this.offset);
                } else {
                    scrollBar = null;
                }
            }
        }
    }

    public final void removeByName(String name) {
        // Iterates backwards so a removal does not shift elements still to be checked. Every match
        // is removed, not just the first.
        for (int i = names.size() - 1; i >= 0; i--) {
            if (name.equals((String) names.elementAt(i))) {
                codes.removeElementAt(i);
                names.removeElementAt(i);
            }
        }
        if (scrollBar != null) {
            if (codes.size() > visibleRows) {
                scrollBar = new ScrollBar(scrollArea, codes.size());
                scrollBar.setScale(visibleRows);
                // The rebuilt bar is placed at its end, size - visibleRows, while cursor and
                // offset stay unchanged.
                scrollBar.setIndex(codes.size() - visibleRows);
            } else {
                scrollBar = null;
            }
        }
    }

    private void resetScroll() {
        // Creates a bar even for a short list, but draw only paints it when entries exceed
        // visibleRows.
        scrollBar = new ScrollBar(scrollArea, codes.size());
        scrollBar.setScale(visibleRows);
        scrollBar.setIndex(0);
        cursor = 0;
        offset = 0;
    }

    public final void clearPlaceholder() {
        // Removes every pair carrying the placeholder name, then appends exactly one at the end so
        // it shows as the top row.
        for (int i = names.size() - 1; i >= 0; i--) {
            String nm = (String) names.elementAt(i);
            if (nm.equals("\u80a1\u7968\u540d\u79f0")) {
                codes.removeElementAt(i);
                names.removeElementAt(i);
            }
        }
        codes.addElement("");
        names.addElement("\u80a1\u7968\u540d\u79f0");
    }

    public final void addEntry(String code, String name) {
        // An empty list first gets a placeholder. The new pair goes after it, so the new pair, not
        // the placeholder, shows as the top row.
        if (codes.size() == 0) {
            codes.addElement("");
            names.addElement("\u80a1\u7968\u540d\u79f0");
        }
        codes.addElement(code);
        names.addElement(name);
        resetScroll();
    }

    public final void setEntry(int i, String code, String name) {
        codes.setElementAt(code, i);
        names.setElementAt(name, i);
    }

    public final int findIndex(String code) {
        Object match = null;
        for (int i = 0; i < codes.size(); i++) {
            // Matches when the given code contains the stored code as a substring, not only on
            // equality. The returned index is a storage index, unlike the display rows that codeAt
            // and nameAt take.
            if (code.indexOf((String) codes.elementAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Converts a display row to its storage element; row 0 is the last element.
     */
    private String codeAt(int row) {
        if (codes.isEmpty()) return "";
        return (String) codes.elementAt(names.size() - 1 - row);
    }

    private String nameAt(int row) {
        if (names.isEmpty()) return "";
        return (String) names.elementAt(names.size() - 1 - row);
    }

    public final int currentIndex() {
        // Example: 10 elements, offset 2 and cursor 1 give storage index 6.
        return codes.size() - 1 - offset - cursor;
    }

    public final void moveEntry(boolean up) {
        // idx is the selected display row, offset + cursor.
        int idx = codes.size() - 1 - currentIndex();
        String tmpCode = codeAt(idx);
        String tmpName = nameAt(idx);

        if (!up) {
            // Moving down stops at the last display row, and a row carrying the placeholder name
            // is never moved down.
            if (idx >= codes.size() - 1 || tmpName.equals("\u80a1\u7968\u540d\u79f0")) return;
            // Swaps display rows idx and idx + 1 by writing into their storage slots size-1-idx
            // and size-2-idx. The cursor then follows the moved entry.
            setEntry(codes.size() - 1 - idx, codeAt(idx + 1), nameAt(idx + 1));
            setEntry(codes.size() - 1 - idx - 1, tmpCode, tmpName);
            cursor++;
            clampScroll();
        } else {
            // Moving up is refused at row 0 and when the row above is the placeholder, so no entry
            // ever passes above it.
            if (idx <= 0 || nameAt(idx - 1).equals("\u80a1\u7968\u540d\u79f0")) return;
            setEntry(codes.size() - 1 - idx, codeAt(idx - 1), nameAt(idx - 1));
            setEntry(codes.size() - 1 - idx + 1, tmpCode, tmpName);
            cursor--;
            clampScroll();
        }
    }

    private void pressKey(int i) {
        // At the entry limit the key is not typed, and the +6 action is sent instead.
        if (isAtLimit()) {
            notifyAction(keyCodeBase + 6);
            return;
        }
        inputBuffer.append(keyLabels[i]);
        // After every key, the selected row's code is rewritten to the buffer text with the
        // placeholder name.
        setEntry(currentIndex(), inputBuffer.toString(), "\u80a1\u7968\u540d\u79f0");
        // At 6 characters the +6 action is sent, but later keys still append.
        if (inputBuffer.length() == 6) {
            inputBuffer.toString();
            notifyAction(keyCodeBase + 6);
        }
    }

    public final boolean containsCode(String code) {
        for (int i = 0; i < codes.size(); i++) {
            if (code.equals((String) codes.elementAt(i))) return true;
        }
        return false;
    }

    public final void handleKeys(boolean[] keys) {
        // Reads and clears the last raw key code before the boolean key flags are examined.
        int keyCode = listener.getView().getLastKeyCode();
        listener.getView().clearKey();

        // A non-empty result means a digit. Digits are typed only on the top row, and the method
        // then returns without looking at the other keys.
        String digit = Log.keyToText(keyCode, 2);
        if (digit.length() > 0) {
            if (this.cursor + this.offset == 0) {
                int n = Integer.parseInt(digit);
                if (n == 0) {
                    pressKey(10);
                } else {
                    // Maps the digit to its keyLabels index: 1-5 become 0-4, 6-9 stay 6-9, and 0
                    // becomes 10. So 7 gives index 7 (label 7) and 3 gives index 2 (label 3).
                    pressKey(n > 5 ? n : n - 1);
                }
            }
            listener.getView().resetKeys();
            return;
        }

        // Up moves the selection one row and sends +2. It steps the bar back when leaving the
        // window top, and clampScroll then scrolls or wraps to the bottom.
        if (keys[0]) {
            cursor--;
            notifyAction(keyCodeBase + 2);
            listener.getView().resetKeys();
            if (cursor < 0 && !codes.isEmpty()) {
                if (scrollBar != null) scrollBar.stepBack();
            }
            clampScroll();
        }
        else if (keys[1]) {
            // Down mirrors up but sends no action.
            cursor++;
            listener.getView().resetKeys();
            if (cursor >= visibleRows && !codes.isEmpty()) {
                if (scrollBar != null) scrollBar.stepForward();
            }
            clampScroll();
        }
        else if (keys[4]) {
            notifyAction(keyCodeBase + 6);
            listener.getView().resetKeys();
        }
        else if (keys[5]) {
            notifyAction(keyCodeBase + 7);
            listener.getView().resetKeys();
        }
        else if (keys[6]) {
            notifyAction(keyCodeBase + 8);
            listener.getView().resetKeys();
        }
        else if (keys[2]) {
            // keys[2] and keys[3] move the selected entry up or down and send +4 or +5, even when
            // moveEntry refuses the move.
            moveEntry(true);
            notifyAction(keyCodeBase + 4);
            listener.getView().resetKeys();
        }
        else if (keys[3]) {
            moveEntry(false);
            notifyAction(keyCodeBase + 5);
            listener.getView().resetKeys();
        }

        // Typing through the key flags works only while the top row is selected, and runs after
        // any navigation above. Flags 11-15 map to labels 1-5, flags 16-19 to 6-9 and flag 8 to 0;
        // flag 10 or 20 deletes the last typed character.
        if (this.cursor + this.offset == 0) {
            if (keys[11]) pressKey(0);
            else if (keys[12]) pressKey(1);
            else if (keys[13]) pressKey(2);
            else if (keys[14]) pressKey(3);
            else if (keys[15]) pressKey(4);
            else if (keys[16]) pressKey(6);
            else if (keys[17]) pressKey(7);
            else if (keys[18]) pressKey(8);
            else if (keys[19]) pressKey(9);
            else if (keys[8]) pressKey(10);
            else if (keys[9]) {
                // no-op
            }
            else if (keys[10] || keys[20]) {
                if (inputBuffer.length() > 0) {
                    // Backspace also rewrites the row's code so the display matches the buffer.
                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                    setEntry(currentIndex(), inputBuffer.toString(), "\u80a1\u7968\u540d\u79f0");
                }
            }
        }
    }

    public final void pointerReleased(int px, int py) {
        // A tap on the scroll strip outside the thumb acts like up or down. py is first made
        // relative to the strip. Above the thumb moves one row up; below its end (thumb offset
        // plus scale times thumb length) moves one row down.
        if (scrollBar != null && scrollHitArea.contains(px, py)) {
            py -= scrollHitArea.y;
            if (py < scrollBar.getThumbOffset() ||
                py > scrollBar.getThumbOffset() + scrollBar.getScale() * scrollBar.getThumbLength()) {
                if (py < scrollBar.getThumbOffset()) {
                    cursor--;
                    notifyAction(keyCodeBase + 2);
                    listener.getView().resetKeys();
                    if (cursor < 0 && !codes.isEmpty()) {
                        scrollBar.stepBack();
                    }
                    clampScroll();
                } else if (py > scrollBar.getThumbOffset() + scrollBar.getScale() * scrollBar.getThumbLength()) {
                    cursor++;
                    listener.getView().resetKeys();
                    if (cursor >= visibleRows && !codes.isEmpty()) {
                        scrollBar.stepForward();
                    }
                    clampScroll();
                }
            }
        }

        if (listArea != null) {
            if (listArea.contains(px, py)) {
                // Taps on the scroll strip never select a row.
                if (scrollBar != null && scrollHitArea.contains(px, py)) {
                    return;
                }
                int row = py - listArea.y;
                // Taps below the last entry are ignored; row / rowHeight is the tapped window row.
                if (row / rowHeight + this.offset >= codes.size()) {
                    return;
                }
                // A second tap on the selected top row sends +6 and moves the selection one row
                // down. Any other tap selects the tapped row.
                if (this.cursor == row / rowHeight && this.cursor + this.offset == 0) {
                    notifyAction(keyCodeBase + 6);
                    this.cursor = row / rowHeight + 1;
                    clampScroll();
                } else {
                    this.cursor = row / rowHeight;
                    clampScroll();
                }
            } else if (keyButtons != null) {
                // Keypad taps count only while the top row is selected.
                if (this.cursor + this.offset != 0) {
                    return;
                }
                for (int i = 0; i < keyButtons.length; i++) {
                    if (keyButtons[i].contains(px, py)) {
                        // Button 5 is backspace. Every other button is typed through pressKey with
                        // its own index, which matches keyLabels.
                        if (i == 5) {
                            if (inputBuffer.length() > 0) {
                                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                                setEntry(currentIndex(), inputBuffer.toString(), "\u80a1\u7968\u540d\u79f0");
                            }
                        } else {
                            pressKey(i);
                        }
                        return;
                    }
                }
            }
        }
    }

    public final void pointerDragged(int px, int py) {
        if (scrollBar != null && scrollHitArea.contains(px, py)) {
            // Dragging on the scroll strip is passed on to pointerPressed.
            pointerPressed(px, py);
        }
    }

    /**
     * Brings cursor and offset back into range after the cursor moved by one, wrapping at both
     * ends of the list.
     */
    private void clampScroll() {
        if (codes == null) return;
        if (!codes.isEmpty()) {
            // Above the window: scroll up if possible, otherwise wrap to the last entry. Example:
            // 8 entries, 5 visible rows, offset 0 and cursor -1 become cursor 4 and offset 3,
            // selecting display row 7.
            if (this.cursor < 0) {
                if (this.offset != 0) {
                    this.offset--;
                    this.cursor = 0;
                } else if (codes.size() < visibleRows) {
                    this.cursor = codes.size() - 1;
                    this.offset = 0;
                    if (scrollBar != null) scrollBar.setIndex(codes.size() - visibleRows);
                } else {
                    this.cursor = visibleRows - 1;
                    this.offset = codes.size() - visibleRows;
                    if (this.offset < 0) this.offset = 0;
                    if (scrollBar != null) scrollBar.setIndex(codes.size() - visibleRows);
                }
            } else if (this.cursor == visibleRows) {
                if (this.cursor + this.offset >= codes.size()) {
                    this.cursor = 0;
                    this.offset = 0;
                    if (scrollBar != null) scrollBar.setIndex(0);
                } else {
                    this.offset++;
                    this.cursor = visibleRows - 1;
                }
            } else if (codes.size() < visibleRows && this.cursor == codes.size()) {
                this.cursor = 0;
                this.offset = 0;
                if (scrollBar != null) scrollBar.setIndex(0);
            }
        }
    }
}
