/*
 * Wraps a TextEditor in a Control. It adds an optional ScrollBar, key and touch handling, and
 * action codes offset from baseAction. Pointer coordinates are made relative to owner first. A
 * 15-px strip at the right edge scrolls the text, and presses elsewhere go to the editor's
 * hitTest. The scroll bar exists only after loadText, and only when the text has more rows than
 * fit a page. Key moves, strip presses and drags then re-sync it to editor.getCurrentLine() - 1.
 * Most other methods pass straight through to the editor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBox2 extends Control {
    private TextEditor editor;
    private ScrollBar scrollBar;
    private Rect hitArea;
    private int baseAction;
    private int pageLines;
    private boolean editable = true;
    private boolean dragging = false;
    private int lastY = 0;

    public TextBox2(Rect bounds, int action) {
        super(bounds);
        this.baseAction = action;
        this.editor = new TextEditor(new Rect(bounds.x, bounds.y, bounds.width, bounds.height));
        this.editable = true;
        // Owner-relative: the rightmost 15 px at full height. For example, width 200 gives x from
        // 185 to 199.
        this.hitArea = new Rect(bounds.width - 15, 0, 15, bounds.height);
    }

    public final void draw(Graphics canvas) {
        if (this.editor != null) {
            // The editor is set read-only whenever the control is hidden.
            editor.setReadOnly(isHidden());
            editor.draw(canvas);
            // The bar is drawn only when editable is set and loadText created one.
            if (this.editable && this.scrollBar != null) {
                scrollBar.draw(canvas);
            }
        }
    }

    public final void handleKeys(boolean[] keys) {
        // Only the first set key in the order 0, 1, 2, 3, 4, 5, 6 is handled per call. Vertical
        // moves notify baseAction+2 only when the editor returns true. Horizontal moves always
        // notify baseAction+3.
        if (keys[0]) {
            if (editor.moveUp()) {
                notifyAction(this.baseAction + 2);
            }

            if (this.scrollBar != null) {
                scrollBar.setIndex(editor.getCurrentLine() - 1);
            }

            listener.getView().resetKeys();
        } else if (keys[1]) {
            if (editor.moveDown()) {
                notifyAction(this.baseAction + 2);
            }

            if (this.scrollBar != null) {
                scrollBar.setIndex(editor.getCurrentLine() - 1);
            }

            listener.getView().resetKeys();
        } else if (keys[2]) {
            editor.moveLeft();
            notifyAction(this.baseAction + 3);
            if (this.scrollBar != null) {
                scrollBar.setIndex(editor.getCurrentLine() - 1);
            }

            listener.getView().resetKeys();
        } else if (keys[3]) {
            editor.moveRight();
            notifyAction(this.baseAction + 3);
            if (this.scrollBar != null) {
                scrollBar.setIndex(editor.getCurrentLine() - 1);
            }

            listener.getView().resetKeys();
        } else if (keys[4]) {
            notifyAction(this.baseAction + 6);
            listener.getView().resetKeys();
        } else if (keys[5]) {
            notifyAction(this.baseAction + 7);
            listener.getView().resetKeys();
        } else if (keys[6]) {
            notifyAction(this.baseAction + 8);
            listener.getView().resetKeys();
        }

        // Cleared on every call, even when no key was set.
        AppState.touchX = 0;
    }

    public final void pointerPressed(int x, int y) {
        // From here on, x and y are relative to owner's top-left corner.
        x = x - this.owner.x;
        y = y - this.owner.y;
        AppState.touchX = 0;
        dragging = false;
        if (hitArea.contains(x, y) && this.scrollBar != null) {
            this.scrollBar.getThumbPosition();
            int deltaY;
            // The thumb spans thumbPosition to thumbPosition + scale * thumbLength. For example,
            // position 40, scale 2 and length 10 give 40 to 60. Below 60 scrolls down one step,
            // above 40 scrolls up, and on the thumb nothing scrolls.
            if ((deltaY = y - this.scrollBar.getThumbPosition() - this.scrollBar.getScale() * this.scrollBar.getThumbLength()) > 0) {
                this.editor.scrollDown();
            } else if ((deltaY = y - this.scrollBar.getThumbPosition()) < 0) {
                this.editor.scrollUp();
            }

            // Records the start point for a drag that follows.
            lastY = y;
            if (this.scrollBar != null) {
                scrollBar.setIndex(editor.getCurrentLine() - 1);
            }

            return;
        }

        // lastY is recorded only when the editor's hitTest returns false.
        if (!editor.hitTest(x, y)) {
            lastY = y;
        }
    }

    public final void pointerReleased(int x, int y) {
        // pointerPressed clears dragging, so a press-drag-release sequence posts nothing on
        // release.
        if (dragging) {
            return;
        }

        x = x - owner.x;
        y = y - owner.y;
        AppState.touchX = 0;
        if (hitArea.contains(x, y) || !editor.hitTest(x, y)) {
            lastY = y;
            return;
        }

        // A release on a position the editor's hitTest accepts posts the same code as key 4.
        notifyAction(this.baseAction + 6);
        listener.getView().resetKeys();
    }

    public final void pointerDragged(int x, int y) {
        x -= owner.x;
        y -= owner.y;
        AppState.touchX = 0;
        dragging = true;
        if (dragging) {
            if (hitArea.contains(x, y)) {
                // Integer division makes only moves of 5 to 9 px count. For example, lastY 100 and
                // y 93 give d = 1, and a finger moving up scrolls up. A jump of 10 px or more does
                // nothing here. lastY stays put until a scroll happens, so small moves add up.
                int d = (lastY - y) / 5;
                if (d == 1) {
                    lastY = y;
                    editor.scrollUp();
                } else if (d == -1) {
                    lastY = y;
                    editor.scrollDown();
                }

                if (this.scrollBar != null) {
                    scrollBar.setIndex(editor.getCurrentLine() - 1);
                }
            } else {
                // Outside the strip the direction is reversed: a finger moving up 5 px or more
                // scrolls down. Any larger move counts, but each call scrolls only one step.
                int d = (lastY - y) / 5;
                if (d > 0) {
                    lastY = y;
                    editor.scrollDown();
                } else if (d < 0) {
                    lastY = y;
                    editor.scrollUp();
                }

                if (this.scrollBar != null) {
                    scrollBar.setIndex(editor.getCurrentLine() - 1);
                }
            }
        }
    }

    public final void setText(byte[] data) {
        try {
            // Any exception from the editor is dropped silently.
            this.editor.setText(data);
        } catch (Exception e) {
            return;
        }
    }

    public final void loadText(byte[] bytes, String defaultText) {
        try {
            editor.loadText(bytes, defaultText);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rebuilt even if loading failed, from whatever row count the editor reports. It is 4 px
        // wide, along owner's right edge, in screen coordinates.
        scrollBar = new ScrollBar(new Rect(owner.x + owner.width - 4, owner.y, 4, owner.height), editor.getRowCount());
        // For example, height 200 and fontHeight 16 give 10 rows per page. Text of 10 rows or
        // fewer gets no bar.
        pageLines = owner.height / (AppState.fontHeight + 4);
        if (editor.getRowCount() <= pageLines) {
            scrollBar = null;
            return;
        }

        scrollBar.setScale(this.pageLines);
    }

    public final String getText() {
        return this.editor.getText();
    }

    public final String getTitle() {
        return this.editor.getTitle();
    }

    public final String getSelection() {
        return this.editor.getSelection();
    }

    public final boolean isEmpty() {
        return this.editor.isEmpty();
    }

    public final void setEditable(boolean flag) {
        this.editable = flag;
    }

    public final void appendText(String text) {
        this.editor.appendText(text);
    }

    public final String getCaption() {
        return this.editor.getCaption();
    }

    public final String getHeader() {
        return this.editor.getHeader();
    }

    public final String getFooter() {
        return this.editor.getFooter();
    }

    public final void undo() {
        this.editor.undo();
    }

    public final void redo() {
        this.editor.redo();
    }

    public final void clear() {
        this.editor.clear();
    }

    public final String[] getLines() {
        return this.editor.getLines();
    }

    public final String[] getPhrases() {
        return this.editor.getPhrases();
    }

    public final int getLineCount() {
        return this.editor.getLineCount();
    }

    public final Rect getBounds() {
        Rect bounds = this.editor.getBounds();
        // Editor bounds are shifted by owner's origin. For example, 10,20 inside an owner at 5,30
        // gives 15,50.
        return new Rect(bounds.x + this.owner.x, bounds.y + this.owner.y, bounds.width, bounds.height);
    }

    public final void layout() { }
}
