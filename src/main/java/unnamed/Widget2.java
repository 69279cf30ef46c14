package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 抽象一个画图单元
 */
public abstract class Widget2 {

    /**
     * X offset of this widget
     */
    public int x;
    /**
     * Y offset of this widget
     */
    public int y;
    /**
     * width of this widget
     */
    public int width;
    /**
     * height of this widget
     */
    public int height;
    /**
     * Whether this widget is visible
     */
    public boolean visible = true;

    /**
     * Default constructor
     */
    public Widget2() {
    }

    /**
     * 绘制UI界面
     */
    public abstract void draw(Graphics g);

    /**
     * Constructs the widget.
     * 
     * @param width
     *            width of the widget
     * @param height
     *            height of the widget
     */
    public Widget2(int width, int height) {
        // x and y stay 0 and visible stays true; only the size is set here.
        this.width = width;
        this.height = height;

    }
}
