package unnamed;

/**
 * The last pointer position on the canvas.
 */
final class PointerState {
    int x;
    int y;

    PointerState(int x, int y) {
        set(x, y);
    }

    void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
