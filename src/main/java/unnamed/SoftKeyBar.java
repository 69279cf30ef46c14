/*
 * Draws a softkey bar: a background image, then left and right labels in black. It turns keys and
 * taps into action codes offset from baseAction. Taps are tested against two areas, each four
 * Han-character widths wide, at the left and right ends. Keys are checked in a fixed priority
 * order; the first one set posts its action and clears the view's keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar extends Control {
    private String leftText = null;
    private String rightText = null;
    private int baseAction;
    public Rect leftArea = null;
    private Rect rightArea = null;
    private int mode = 0;

    public SoftKeyBar(int action, Rect owner, String left, String right) {
        super(owner);
        (new String[1])[0] = "\u6caa";
        this.mode = 0;
        this.baseAction = action;
        this.leftText = left;
        this.rightText = right;
        // Four Han widths, for example 48 px when hanWidth is 12. The right area ends at the bar's
        // right edge.
        this.leftArea = new Rect(this.x, this.y, AppState.hanWidth << 2, this.height);
        this.rightArea = new Rect(this.x + this.width - (AppState.hanWidth << 2), this.y, AppState.hanWidth << 2, this.height);
    }

    public final void draw(Graphics canvas) {
        canvas.setFont(AppState.font);
        canvas.setClip(this.x, this.y, this.width, this.height);
        canvas.setColor(0);
        canvas.fillRect(this.x, this.y, this.width, this.height);
        int tileWidth;

        if (mode == 0) {
            // Mode 0 fills a 24-px band across the screen. It draws bgImage anchored TOP|LEFT (20)
            // at the left and again anchored TOP|RIGHT (24) at the right edge.
            canvas.setColor(0);
            canvas.fillRect(this.x, this.y, AppState.screenWidth, 24);
            canvas.drawImage(AppState.bgImage, this.x, this.y, 20);
            canvas.drawImage(AppState.bgImage, this.x + AppState.screenWidth, this.y, 24);
        } else if (this.mode == 1) {
            // Mode 1 repeats bgImage side by side until it covers the screen width.
            tileWidth = 0;
            while (tileWidth < AppState.screenWidth) {
                canvas.drawImage(AppState.bgImage, this.x + tileWidth, this.y, 20);
                tileWidth += AppState.bgImage.getWidth();
            }
        }

        // These locals are crossed: text and rightText hold this.leftText, and leftText holds
        // this.rightText. Each label still ends up on its own side.
        String leftText;
        String rightText = this.leftText;
        leftText = this.rightText;
        String text = rightText;
        Graphics canvas1 = canvas;
        SoftKeyBar softKeyBar = this;
        if (this.leftText != null) {
            canvas1.setColor(0);
            // Anchor 17 is TOP|HCENTER. A 2-character label is centered 40 px in when running and
            // 20 px in otherwise.
            if (text.length() == 2) {
                if (AppState.running) {
                    canvas1.drawString(text, softKeyBar.x + 40, softKeyBar.y + (softKeyBar.height - AppState.fontHeight) / 2, 17);
                } else {
                    canvas1.drawString(text, softKeyBar.x + 20, softKeyBar.y + (softKeyBar.height - AppState.fontHeight) / 2, 17);
                }
            } else {
                // Centering at 3 plus half the width puts the label's left edge 3 px from the bar.
                // For example, a 60-px label is centered at x + 33.
                canvas1.drawString(text, softKeyBar.x + 3 + AppState.font.stringWidth(text) / 2, softKeyBar.y + (softKeyBar.height - AppState.fontHeight) / 2, 17);
            }
        }

        if (this.rightText != null) {
            canvas1 = canvas;
            // rightText now holds this.rightText. It is centered 40 px or 20 px from the right
            // screen edge.
            rightText = leftText;
            softKeyBar = this;
            canvas1.setColor(0);
            if (AppState.running) {
                canvas1.drawString(rightText, softKeyBar.x + AppState.screenWidth - 40, softKeyBar.y + (softKeyBar.height - AppState.fontHeight) / 2, 17);
            } else {
                canvas1.drawString(rightText, softKeyBar.x + AppState.screenWidth - 20, softKeyBar.y + (softKeyBar.height - AppState.fontHeight) / 2, 17);
            }
        }

        // Restores a full-screen clip so later drawing is not confined to the bar.
        canvas.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
    }

    /**
     * Priority is key 1, 0, 4, 5, 6, 2, 3. These post baseAction plus 3, 2, 6, 7, 8, 4 and 5
     * respectively, and only the first key set counts.
     */
    public final void handleKeys(boolean[] keys) {
        if (keys[1]) {
            notifyAction(this.baseAction + 3);
            listener.getView().resetKeys();
        } else if (keys[0]) {
            notifyAction(this.baseAction + 2);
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
        } else if (keys[2]) {
            notifyAction(this.baseAction + 4);
            listener.getView().resetKeys();
        } else if (keys[3]) {
            notifyAction(this.baseAction + 5);
            listener.getView().resetKeys();
        }
    }

    public final void pointerPressed(int x, int y) {
        // The areas are in screen coordinates. The left area wins if both contain the point. The
        // codes match keys 5 and 6.
        if (this.leftArea.contains(x, y)) {
            notifyAction(this.baseAction + 7);
            return;
        }

        if (this.rightArea.contains(x, y)) {
            notifyAction(this.baseAction + 8);
        }
    }

    public final void pointerReleased(int x, int y) { }

    public final void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public final void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public final void setWide(int wide) {
        // Switches draw to mode 1, the tiled background.
        this.mode = 1;
    }

    public final void layout() { }
}
