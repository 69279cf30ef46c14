/*
 * A control with two drawing modes. Mode 0 is a ticker that plays the AnimatedItems in
 * AppState.listItems one after another. Any other mode draws a strip of four equal cells, each
 * showing one quarter of AppState.closeImage. A press picks a cell from its x coordinate and posts
 * an action code offset by mode.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RatingBar extends Control {
    private int frameCount;
    private String label = null;
    private AnimatedItem currentItem;
    private int mode = 0;
    private int iconWidth;
    private int iconHeight;
    private int currentIndex = 0;
    public int selected = 0;

    public RatingBar(Rect owner, Vector items) {
        // Keeps mode 0, the ticker.
        super(owner);
        if (items != null && items.size() != 0) {
            AppState.splashImage.getWidth();
        }
    }

    public RatingBar(Rect area, int mode) {
        super(area);
        this.mode = mode;
        // closeImage is treated as four frames side by side. For example, a width of 98 gives
        // frames 25 px wide.
        this.iconWidth = (AppState.closeImage.getWidth() + 2) / 4;
        this.iconHeight = AppState.closeImage.getHeight();
        AppState.splashImage.getWidth();
    }

    public final void draw(Graphics canvas) {
        int thumbY;

        if (this.mode == 0) {
            frameCount++;
            canvas.setFont(AppState.font);
            canvas.setClip(this.x, this.y, this.width, this.height);
            canvas.setColor(0);
            canvas.fillRect(this.x, this.y, this.width, this.height);
            if (AppState.listItems != null && AppState.listItems.size() > 0) {
                // The first item is picked lazily, because listItems may be empty when the bar is
                // built.
                if (currentItem == null) {
                    currentItem = (AnimatedItem)AppState.listItems.elementAt(0);
                }

                // animate returns true when the current item has finished. The index then advances
                // and wraps, so three items play 0, 1, 2, 0.
                if (currentItem.animate(this.x + 5, this.y + (this.height - AppState.fontHeight) / 2, canvas)) {
                    currentIndex++;
                    currentIndex = currentIndex > AppState.listItems.size() - 1 ? 0 : currentIndex;
                    currentItem = (AnimatedItem)AppState.listItems.elementAt(currentIndex);
                }
            }

            canvas.setColor(173, 173, 173);
            canvas.drawRect(this.x, this.y, this.width - 1, this.height - 1);
        } else {
            canvas.setClip(this.x, this.y, this.width, this.height);
            canvas.setColor(0);
            canvas.fillRect(this.x, this.y, this.width, this.height);
            canvas.setColor(173, 173, 173);
            canvas.drawRect(this.x, this.y, this.width - 1, this.height - 1);
            int segmentWidth;
            for (segmentWidth = 1; segmentWidth < 4; segmentWidth++) {
                canvas.drawLine(this.x + segmentWidth * this.width / 4, this.y, this.x + segmentWidth * this.width / 4, this.y + this.height - 1);
            }

            for (segmentWidth = 0; segmentWidth < 4; segmentWidth++) {
                int iconX = this.x + segmentWidth * this.width / 4 + (this.width / 4 - this.iconWidth) / 2;
                thumbY = this.y + (this.height - this.iconHeight) / 2;
                // Clipping to the cell's icon box and shifting the image left by segmentWidth
                // frames leaves only frame segmentWidth visible. For example, width 200 gives
                // 50-px cells, and a 25-px icon sits 12 px into its cell.
                canvas.setClip(iconX, thumbY, this.iconWidth, this.iconHeight);
                canvas.drawImage(AppState.closeImage, iconX - segmentWidth * this.iconWidth, thumbY, 20);
            }
        }
    }

    public final void layout() { }

    public final void pointerPressed(int x, int y) {
        // width must be at least 4, or width / 4 is 0 and the division throws. For example, width
        // 200 and x 120 give cell 2. An x past the fourth cell posts nothing.
        this.selected = x / (this.width / 4);
        // Cells 0 to 3 post mode plus 4, 5, 2 and 3, in that order.
        switch (this.selected) {
            case 0:
                notifyAction(this.mode + 4);
                return;
            case 1:
                notifyAction(this.mode + 5);
                return;
            case 2:
                notifyAction(this.mode + 2);
                return;
            case 3:
                notifyAction(this.mode + 3);
                return;
        }
    }
}
