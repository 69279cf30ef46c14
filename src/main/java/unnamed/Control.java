/*
 * Base for on-screen controls. A control takes its size and position from a Rect and keeps that
 * Rect as owner. It tracks a hidden flag and forwards integer action codes to an ActionListener.
 * Every input hook is empty here, so subclasses override only the ones they react to.
 */
package unnamed;

public abstract class Control extends Widget2 {
    protected boolean hidden = false;
    protected ActionListener listener;
    public Rect owner = null;

    public Control(Rect rect) {
        super(rect.width, rect.height);
        this.x = rect.x;
        this.y = rect.y;
        this.owner = rect;
    }

    public final void setListener(ActionListener actionListener) {
        this.listener = actionListener;
    }

    /**
     * Replaces size, position and owner together, so subclasses that measure against owner follow
     * the move.
     */
    public void reposition(Rect rect) {
        this.width = rect.width;
        this.height = rect.height;
        this.x = rect.x;
        this.y = rect.y;
        this.owner = rect;
    }

    public abstract void layout();

    public void handleKeys(boolean[] pressedKeys) { }

    public void releaseKeys(boolean[] releasedKeys) { }

    public void pointerPressed(int x, int y) { }

    public void pointerReleased(int x, int y) { }

    public void pointerDragged(int x, int y) { }

    public final void hide() {
        hidden = true;
    }

    public final void show() {
        hidden = false;
    }

    public final boolean isHidden() {
        return hidden;
    }

    /**
     * Needs setListener first; with no listener set, listener is null and the post call fails. The
     * event carries the code, 0 and this control.
     */
    public final void notifyAction(int actionCode) {
        listener.post(new ArrayPrinter(actionCode, 0, this));
    }
}
