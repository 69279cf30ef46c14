/*
 * Draws one text string at a given point, underlined when selectable, with an optional background
 * band that runs to the right screen edge. Width is measured once from AppState.font at
 * construction, and the caller supplies the height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends FormItem {

  private String text;
  private int textWidth;
  private int textHeight;
  /**
   * The default, 0xffffffff, is -1 and fails paint's background > 0 test, so no band is drawn
   * until setBackground gives a positive value.
   */
  private int background = 0xffffffff;

  public TextItem(String text, boolean selectable, int x, int y, byte flags, int textHeight) {
    super(selectable, x, y, (byte) 0);
    this.text = text;
    textWidth = AppState.font.stringWidth(text);
    this.textHeight = textHeight;
  }

  public final int getWidth() {
    return this.textWidth;
  }

  public final int getHeight() {
    return this.textHeight;
  }

  public final String getText() {
    return text;
  }

  public final void setBackground(String attribute) {
    if (attribute != null && attribute.length() != 0) {
      // Parses hex without a prefix: "ffffff" gives 16777215 and a white band, "0" turns the band
      // off, and anything above 7fffffff throws NumberFormatException.
      background = Integer.parseInt(attribute, 16);
    }
  }

  public final void paint(int x, int y, int index, Graphics g) {
    if (background > 0) {
      g.setColor(background);
      g.fillRect(x, y - 2, AppState.screenWidth - x, AppState.fontHeight + 4);
    }
    if (selectable) {
      g.setColor(color);
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
      // underline
      y += textHeight - 2;
      g.drawLine(x, y, x + textWidth, y);
    } else {
      g.setColor(color);
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }

  public final void paintHighlighted(int x, int y, int index, int color, Graphics g) {
    if (selectable) {
      int temp1 = textWidth;
      int temp2 = textHeight;
      // Only the item whose index equals selectedIndex gets a fill in the passed colour, with
      // black text on a white fill and white text otherwise; other items use their own colour and
      // get no underline.
      if (selectedIndex == index) {
        g.setColor(color);
        g.fillRect(x, y, temp1, temp2);
        if (color == 0x00ffffff)
          g.setColor(0x00000000);
        else
          g.setColor(0x00ffffff);
      } else {
        g.setColor(this.color);
      }
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    } else {
      g.setColor(this.color);
      g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }

}
