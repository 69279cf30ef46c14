/*
 * Base for screens shown on a ScreenStackCanvas. It holds the canvas given to setView, along with
 * focus, enabled and visibility flags, a mode and an id. paint sets the clip in paintBackground,
 * then fills the canvas black when mode is 0. Subclasses supply update and layout and may override
 * the paint hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget {

    protected int padding;
    protected ScreenStackCanvas canvas;
    private NoOp noOpEvent;
    protected int mode;
    /**
     * Only read through getId; this class leaves it at 0.
     */
    protected int id;
    protected int y;
    private Image image;
    private boolean visible;
    private boolean focused;
    private boolean enabled;

    public Widget() {
        image = null;
        noOpEvent = new NoOp();
        padding = 0;
        y = 0;
        visible = true;
        mode = 0;
        id = 0;
        focused = false;
        enabled = false;
    }

    /**
     * Must be called before paint, since paint and paintBackground read the canvas size.
     */
    public final void setView(ScreenStackCanvas canvas) {
        this.canvas = canvas;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getId() {
        return id;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    public final boolean isFocused() {
        return focused;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setHidden(boolean hidden) {
        visible = false;
    }

    public final boolean isVisible() {
        return visible;
    }

    public abstract void update();

    public abstract void layout();

    public final ScreenStackCanvas getView() {
        return canvas;
    }

    public final void paint(Graphics g) {
        // paintBackground runs first so its full-canvas clip lets the black fill cover everything.
        paintBackground(g);
        if (mode == 0) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        }
    }

    public final void clearState() {
        // Only reads the event holder; has no further effect.
        NoOp event = noOpEvent;
    }

    public void paintBackground(Graphics g) {
        g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    public void paintOverlay(Graphics g) {}

    public void paintForeground(Graphics g) {}
}
