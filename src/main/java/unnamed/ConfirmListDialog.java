/*
 * Shows a scrollable confirmation page: a body text wrapped to the screen width, optionally
 * followed by a list of items, each drawn with a selection box, above a two-key soft bar. The
 * constructor only stores its inputs; update() builds the widgets, wraps all text into lines and
 * works out the scroll limits, so it must run before any paint or key event. Key events then
 * either scroll the text or move the selected item, setting dirty so that paintForeground repaints
 * the content on the next frame. Confirming reports the selected index to the listener and posts
 * 6007 to the owner; cancelling posts 6008.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ConfirmListDialog extends BasePage {
    private ClockTitleBar titleLabel;

    private SoftKeyBar buttonBar;

    private String confirmLabel;

    private String cancelLabel;

    /**
     * Body text still to be wrapped; update() turns it into lines and then clears it, so wrapping
     * happens once.
     */
    private String pendingContent = null;

    /**
     * Vertical step between lines and the size of one scroll step: font height plus 5 pixels.
     */
    private final int lineSpacing;

    private String[] lines;

    private String title;

    private BasePage owner;

    private RatingBar loadingIndicator;

    /**
     * Set by scrolling and selection changes so that paintForeground repaints the content once.
     */
    private boolean dirty;

    private String[] extraLines;

    /**
     * Wrapped lines for each item, built in update() from extraLines, which is then released.
     */
    private String[][] itemLines;

    /**
     * Y of the first body line; it ranges from scrollMin up to contentTop.
     */
    private int scrollY;

    /**
     * Top of the content area, taken from the height of AppState.homeScreen.
     */
    private final int contentTop;

    private int selectedIndex;

    private int scrollMin;

    private ProbeQuiz selectionListener;

    /**
     * Box rectangle of each drawn item as x, y, width, height, rebuilt on every content paint and
     * used for pointer hits.
     */
    private int[][] itemBounds;

    /**
     * False while itemBounds is being rebuilt, so pointer presses skip a half-filled table.
     */
    private boolean itemsReady;

    /**
     * Cleared when there is no listener and all lines fit above the bottom bars; then movement
     * keys are ignored and no RatingBar is added.
     */
    private boolean interactive;

    /**
     * Text-only form: the items stay null, so only the body is drawn.
     */
    public ConfirmListDialog(String title, String content, BasePage owner,
                             String confirmLabel, String cancelLabel) {
        super(3064);
        this.contentTop = AppState.homeScreen.height;
        this.lineSpacing = AppState.fontHeight + 5;
        this.selectedIndex = 0;
        this.interactive = true;
        this.pendingContent = content;
        this.title = title;
        this.owner = owner;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
    }

    /**
     * Adds item texts that are shown under the body as selectable rows.
     */
    public ConfirmListDialog(String title, String content, String[] items,
                             BasePage owner, String confirmLabel, String cancelLabel) {
        super(3064);
        this.contentTop = AppState.homeScreen.height;
        this.lineSpacing = AppState.fontHeight + 5;
        this.selectedIndex = 0;
        this.interactive = true;
        this.pendingContent = content;
        this.extraLines = items;
        this.title = title;
        this.owner = owner;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
    }

    /**
     * With a listener set, codes 1002 and 1003 move the selected item instead of scrolling, and
     * update() keeps the dialog interactive.
     */
    public final void setSelectionListener(ProbeQuiz listener) {
        this.selectionListener = listener;
    }

    public final void update() {
        this.titleLabel = new ClockTitleBar(AppState.homeScreen,
                this.title, false);
        addWidget(this.titleLabel);
        this.buttonBar = new SoftKeyBar(1000,
                AppState.marketScreen, this.confirmLabel, this.cancelLabel);
        showWidget(this.buttonBar);
        if (this.pendingContent != null) {
            String content = this.pendingContent;
            // Wrap the content into lines that fit the full screen width
            if (content == null) {
                this.lines = new String[0];
            } else {
                // A newline is appended so the last line is flushed by the same branch that
                // handles explicit line breaks.
                String text = content + "\n";
                Font font = AppState.font;
                Vector lineList = new Vector();
                int lineStart = 0;
                int lineWidth = 0;
                for (int i = 0; i < text.length(); i++) {
                    char ch = text.charAt(i);
                    // Carriage returns add no width; one left at the end of a cut line is
                    // stripped.
                    if (ch != '\r') {
                        int charWidth = font.charWidth(ch);
                        // Example: with a screen width of 100 and 10-pixel glyphs, ten characters
                        // fit (total 100), and the eleventh cuts a 10-character line.
                        if (ch != '\n' && lineWidth + charWidth <= AppState.screenWidth) {
                            lineWidth += charWidth;
                        } else {
                            String line = text.substring(lineStart, i);
                            if (line.endsWith("\r")) {
                                line = line.substring(0, line.length() - 1);
                            }
                            lineList.addElement(line);
                            lineStart = i;
                            if (ch == '\n') {
                                // Skip the newline itself so it does not begin the next line.
                                lineStart++;
                            } else {
                                // Step back so the overflowing character starts the next line with
                                // a width of 0.
                                i--;
                            }
                            lineWidth = 0;
                        }
                    }
                }
                text.substring(0, text.length() - 1);
                this.lines = new String[lineList.size()];
                for (int i = 0; i < this.lines.length; i++) {
                    this.lines[i] = (String) lineList.elementAt(i);
                }
            }
            this.pendingContent = null;
        }
        // Counts the body lines plus every wrapped item line to size the scroll range.
        int totalLines = this.lines.length;
        if (this.extraLines != null) {
            this.itemLines = new String[this.extraLines.length][];
            for (int i = 0; i < this.extraLines.length; i++) {
                this.itemLines[i] = wrapText(this.extraLines[i]);
                totalLines += this.itemLines[i].length;
            }
            this.extraLines = null;
        }
        this.scrollY = this.contentTop;
        int contentHeight = totalLines * this.lineSpacing;
        // Lowest scrollY, reached when the last line sits at contentTop. Example: contentTop 20,
        // lineSpacing 17 and 10 lines give 20 - 9*17 = -133, which is nine scroll steps.
        this.scrollMin = this.contentTop - (totalLines - 1) * this.lineSpacing;
        if (this.selectionListener == null &&
                this.contentTop + contentHeight <= AppState.screenHeight - this.buttonBar.height - AppState.newsScreen.height) {
            this.interactive = false;
        }
        // The RatingBar is added only at zoom 1 and only on interactive dialogs.
        if (AppState.zoom == 1 && this.interactive) {
            this.loadingIndicator = new RatingBar(AppState.newsScreen, 7000);
            addWidget(this.loadingIndicator);
        }
    }

    // Wraps an item text into lines, leaving room for the selection box on the left
    private static String[] wrapText(String s) {
        String[] result;
        if (s == null) {
            result = new String[0];
        } else {
            String text = s + "\n";
            Font font = AppState.font;
            Vector lineList = new Vector();
            int lineStart = 0;
            int lineWidth = 0;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch != '\r') {
                    int charWidth = font.charWidth(ch);
                    // 15 pixels are reserved for the 10-pixel box at x 0 and the gap before the
                    // text, which is drawn at x 15.
                    if (ch != '\n' && lineWidth + charWidth <= AppState.screenWidth - 15) {
                        lineWidth += charWidth;
                    } else {
                        String line = text.substring(lineStart, i);
                        if (line.endsWith("\r")) {
                            line = line.substring(0, line.length() - 1);
                        }
                        lineList.addElement(line);
                        lineStart = i;
                        if (ch == '\n') {
                            lineStart++;
                        } else {
                            i--;
                        }
                        lineWidth = 0;
                    }
                }
            }
            text.substring(0, text.length() - 1);
            result = new String[lineList.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (String) lineList.elementAt(i);
            }
        }
        return result;
    }

    public final void paintOverlay(Graphics g) {
        // Clip to the content area between the title and the bottom bars, less a 5-pixel margin,
        // and clear it to black before the base painting.
        g.setClip(0, this.contentTop, AppState.screenWidth, AppState.screenHeight - this.contentTop - AppState.marketScreen.height - AppState.newsScreen.height - 5);
        g.setColor(0);
        g.fillRect(0, this.contentTop, AppState.screenWidth, AppState.screenHeight - this.contentTop - AppState.marketScreen.height - AppState.newsScreen.height - 5);
        super.paintOverlay(g);
        g.setColor(16777215);
        // Reset the clip and the white colour before drawing text, since super.paintOverlay runs
        // in between.
        g.setClip(0, this.contentTop, AppState.screenWidth, AppState.screenHeight - this.contentTop - AppState.marketScreen.height - AppState.newsScreen.height - 5);
        int y = this.scrollY;
        boolean finished = false;
        for (int i = 0; i < this.lines.length; i++) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so y is the top of the line.
            g.drawString(this.lines[i], 0, y, 20);
            y += this.lineSpacing;
            // Drawing stops once a line starts below the screen; finished then also skips the
            // items.
            if (y > AppState.screenHeight) {
                finished = true;
                break;
            }
        }
        // Items are laid out only when the body ended on screen.
        if (this.itemLines != null && !finished) {
            this.itemsReady = false;
            this.itemBounds = null;
            this.itemBounds = new int[this.itemLines.length][4];
            for (int i = 0; i < this.itemLines.length; i++) {
                g.setColor(16777215);
                if (i == this.selectedIndex) {
                    g.setColor(16776960);
                    // The selected box gets a 7x7 yellow fill, inset 2 pixels inside the 10x10
                    // outline.
                    g.fillRect(2, y + (AppState.fontHeight - 10 >> 1) + 2, 7, 7);
                }
                // The box is centred vertically on the item's first line: with a font height of
                // 16, the offset is (16 - 10) >> 1 = 3.
                g.drawRect(0, y + (AppState.fontHeight - 10 >> 1), 10, 10);
                this.itemBounds[i][0] = 0;
                this.itemBounds[i][1] = y + (AppState.fontHeight - 10 >> 1);
                this.itemBounds[i][2] = 10;
                this.itemBounds[i][3] = 10;
                // Only an item's first line carries a box; its further lines follow at x 15.
                for (int j = 0; j < this.itemLines[i].length; j++) {
                    g.drawString(this.itemLines[i][j], 15, y, 20);
                    y += this.lineSpacing;
                    if (y > AppState.screenHeight) {
                        finished = true;
                        break;
                    }
                }
                if (finished) {
                    break;
                }
            }
            this.itemsReady = true;
        }
    }

    public final void paintForeground(Graphics g) {
        // The content is repainted only after a scroll or selection change, and is then handed to
        // the base painting.
        if (this.dirty) {
            this.dirty = false;
            paintOverlay(g);
        }
        super.paintForeground(g);
    }

    /**
     * Moves the text down one line, towards the start, stopping at contentTop.
     */
    private void scrollDown() {
        if (this.scrollY < this.contentTop) {
            this.scrollY += this.lineSpacing;
            this.dirty = true;
        }
    }

    /**
     * Moves the text up one line, stopping at scrollMin.
     */
    private void scrollUp() {
        if (this.scrollY > this.scrollMin) {
            this.scrollY -= this.lineSpacing;
            this.dirty = true;
        }
    }

    public final void post(ArrayPrinter event) {
        // Codes 1006 and 1007 confirm; an empty confirm label disables this key.
        if (event.getCode() == 1007 || event.getCode() == 1006) {
            if (this.confirmLabel.length() == 0) {
                return;
            }
            if (this.selectionListener != null) {
                this.selectionListener.recordAnswer(this.selectedIndex);
            }
            if (this.owner != null) {
                // The owner is told with event 6007, which carries this dialog.
                this.owner.post(new ArrayPrinter(6007, 0, this));
                navigator.removeScreen(this, true);
            }
        } else if (event.getCode() == 1008) {
            if (this.cancelLabel.length() == 0) {
                return;
            }
            if (this.owner != null) {
                this.owner.post(new ArrayPrinter(6008, 0, this));
            }
            navigator.removeScreen(this, true);
        } else if (event.getCode() == 1002 || event.getCode() == 7002) {
            if (!this.interactive) {
                return;
            }
            if (this.selectionListener == null) {
                scrollDown();
            } else if (this.itemLines != null && this.selectedIndex > 0) {
                this.selectedIndex--;
                this.dirty = true;
            }
        } else if (event.getCode() == 1003 || event.getCode() == 7003) {
            if (!this.interactive) {
                return;
            }
            if (this.selectionListener == null) {
                scrollUp();
            } else if (this.itemLines != null && this.selectedIndex < this.itemLines.length - 1) {
                this.selectedIndex++;
                this.dirty = true;
            }
        } else if (event.getCode() == 1004 || event.getCode() == 7004) {
            if (!this.interactive) {
                return;
            }
            if (this.selectionListener != null) {
                scrollDown();
            }
        } else if ((event.getCode() == 1005 || event.getCode() == 7005) &&
                   this.interactive && this.selectionListener != null) {
            scrollUp();
        }
    }

    /**
     * Selects the item whose box row contains y; x is not checked, and the first matching item
     * wins.
     */
    public final void handlePointerPress(int x, int y) {
        super.handlePointerPress(x, y);
        if (this.itemsReady && this.itemBounds != null) {
            for (int i = 0; i < this.itemBounds.length; i++) {
                if (y >= this.itemBounds[i][1] &&
                    y <= this.itemBounds[i][1] + this.itemBounds[i][3]) {
                    this.selectedIndex = i;
                    return;
                }
            }
        }
    }
}
