/*
 * Draws a one-line drop-down box: the selected label from parallel label and value arrays, plus a
 * shaded arrow cell at the right. setItems must run before painting or reading the selection,
 * because it fills the arrays and sets the size that both paint methods use.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChoiceBox extends FormItem {

  public String label = "";
  public String hint = "";
  private String[] labels = null;
  private String[] values = null;
  private int selectedIndex2 = 0;
  private int width;
  private int height;

  /**
   * Ignores type and always passes true and 5 to FormItem.
   */
  public ChoiceBox(boolean type, int x, int y) {
    super(true, x, y, (byte) 5);
  }

  public final void setItems(Vector labels, Vector values) {

    this.labels = new String[labels.size()];
    this.values = new String[values.size()];
    labels.copyInto(this.labels);
    values.copyInto(this.values);

    // Width only grows and is never reset here; each label adds fontHeight to leave room for the
    // arrow cell, so labels 40 and 55 wide with fontHeight 14 give 69.
    for (int i = 0; i < this.labels.length; i++) {
      int temp = AppState.font.stringWidth(this.labels[i]) + AppState.fontHeight;
      this.width = this.width < temp ? temp : this.width;
    }

    this.height = AppState.fontHeight + 1;
  }

  /**
   * Fills a light cell fontHeight-3 wide just right of x, then centres a 7 by 4 downward triangle
   * of four shrinking lines; with fontHeight 15 it sits 2 pixels in and 5 down.
   */
  private static void drawArrow(int x, int y, Graphics graphics) {
    int width = 7;
    int height = 4;

    graphics.setColor(175, 222, 248);
    graphics.fillRect(++x, y, AppState.fontHeight - 3, AppState.fontHeight - 1);
    x += (AppState.fontHeight - 3 - width) / 2;
    y = (y += (AppState.fontHeight - 1 - height) / 2);
    graphics.setColor(0);
    graphics.drawLine(x + 0, y, x + width, y);
    graphics.drawLine(x + 1, y + 1, x + width - 1, y + 1);
    graphics.drawLine(x + 2, y + 2, x + width - 2, y + 2);
    graphics.drawLine(x + 3, y + 3, x + width - 3, y + 3);
  }

  public final void paint(int x, int y, int index, Graphics graphics) {
    graphics.setColor(color);
    graphics.fillRect(x, y, width + 2, height);
    graphics.setColor(60, 127, 177);
    // outline
    graphics.drawRect(x, y - 1, width + 1, height + 1);
    graphics.setColor(0);
    // Text and arrow sit one row below y, inside the frame drawn from y-1.
    graphics.drawString(this.labels[selectedIndex2], x + 2, ++y, 20);
    drawArrow(x + width + 2 - AppState.fontHeight, y, graphics);
  }

  public final void paintHighlighted(int x, int y, int index, int c, Graphics g) {
    g.setColor(c);
    g.fillRect(x, y, width + 2, height);
    g.setColor(60, 127, 177);
    g.drawRect(x, y - 1, width + 1, height + 1);
    g.setColor(0);
    g.drawString(labels[selectedIndex2], x + 2, ++y, Graphics.TOP | Graphics.LEFT);
    drawArrow(x + width + 2 - AppState.fontHeight, y, g);
  }

  public final int getHeight() {
    return this.height;
  }

  public final int getWidth() {
    return this.width;
  }

  public final String[] getLabels() {
    return this.labels;
  }

  public final String[] getValues() {
    return this.values;
  }

  public final String getSelectedValue() {
    return this.values[selectedIndex2];
  }

  public final int getSelectedIndex() {
    return this.selectedIndex2;
  }

  /**
   * Not range-checked; an index outside the arrays makes paint and getSelectedValue throw.
   */
  public final void setSelectedIndex(int index) {
    this.selectedIndex2 = index;
  }

  public final void setWidth(int width) {
    this.width = width;
  }

}
