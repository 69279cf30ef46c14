/*
 * Draws a text label either inside one column of an evenly divided screen row or, when
 * naturalWidth is set, at a given x. In column mode setLayout must run before painting or
 * getWidth, because columns starts at 0 and every cell width divides by it. Text is centred on
 * centerX unless it overflows its cell or an alignment is set; selectable labels get an underline,
 * and paintHighlighted adds a fill behind the selected one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends FormItem {

  private String text;
  public int columns;
  public int column;
  /** X position of the center of the column */
  private int centerX;
  /** 1 --> outline */
  private int outlined = 0;
  /** 0 uses the column width, otherwise the text width */
  private int naturalWidth = 0;
  /**
   * Used only by paintHighlighted, for the full-width bar behind a selected naturalWidth label.
   */
  private int highlightColor = 0xffffff;
  /**
   * 0 means no fill, so black cannot be chosen as a background.
   */
  private int background = 0;
  /** width of the text */
  private int textWidth;
  private int textHeight;
  private int alignment;

  public TextLabel(String text, boolean type, int x, int y, byte flags, int textHeight) {
    super(type, x, y, (byte) 2);
    this.text = text;
    this.textWidth = AppState.font.stringWidth(text);
    this.textHeight = textHeight;
  }

  public final void setLayout(int column, int columns) {
    this.column = column;
    this.columns = columns;
    // Adds the cell start and half a cell: with screenWidth 240, 3 columns and column 1, centerX
    // is 80 + 40 = 120; a columns value of 0 throws ArithmeticException.
    centerX = AppState.screenWidth * column / columns + AppState.screenWidth / columns / 2;
  }

  public final void setOutlined(String attribute) {
    // Only null is skipped: an empty or non-numeric string throws NumberFormatException, and only
    // the value 1 draws the frame.
    if (attribute != null) this.outlined = Integer.parseInt(attribute);
  }

  public final void setNaturalWidth(String attribute) {
    if (attribute != null && attribute.length() != 0)
      this.naturalWidth = Integer.parseInt(attribute);
  }

  public final void setHighlightColor(String attribute) {
    if (attribute != null && attribute.length() != 0) this.highlightColor = Integer.parseInt(attribute, 16);
  }

  public final void setBackground(String attribute) {
    if (attribute != null && attribute.length() != 0) this.background = Integer.parseInt(attribute, 16);
  }

  public final int getWidth() {
    // In column mode this returns the cell width, for example 240 / 3 = 80, not the text width.
    return naturalWidth == 0 ? AppState.screenWidth / columns : textWidth;
  }

  public final int getHeight() {
    return textHeight;
  }

  public final void setAlignment(String attribute) {
    // Matching ignores case and any other text leaves the alignment unchanged; the default 0 means
    // centred because Graphics.LEFT and RIGHT are positive. A null attribute throws
    // NullPointerException.
    if (attribute.toLowerCase().equals("left")) alignment = Graphics.LEFT;
    else if (attribute.toLowerCase().equals("right")) 
      alignment = Graphics.RIGHT;
  }

  public final void paint(int x, int y, int index, Graphics graphics) {
    if (outlined == 1) {
      // The clip covers the cell and the frame exactly, since drawRect spans one pixel past the
      // width and height it is given.
      graphics.setClip(centerX - AppState.screenWidth / columns / 2, y - 1, AppState.screenWidth / columns + 2, textHeight + 3);
      graphics.setColor(139, 139, 139);
      // outline
      graphics.drawRect(centerX - AppState.screenWidth / columns / 2, y - 1, AppState.screenWidth / columns, textHeight + 2);
    }
    if (background != 0) {
      graphics.setColor(background);
      graphics.fillRect(centerX - AppState.screenWidth / columns / 2, y, AppState.screenWidth / columns,
          textHeight + 2);
    }

    if (selectable) {
      int temp1 = textWidth;
      int temp2 = textHeight;

      if (naturalWidth == 0) {
        graphics.setColor(color);
        if (alignment <= 0) {
          // Text more than 8 pixels wider than its cell is drawn from the cell's left edge instead
          // of centred: in an 80-pixel cell, width 90 goes left and width 85 is centred. Either
          // way the underline stays centred on centerX, 4 pixels above the text bottom.
          if (textWidth > AppState.screenWidth / columns + 8) {
            graphics.drawString(text, centerX - AppState.screenWidth / columns / 2, y, Graphics.TOP
                | Graphics.LEFT);
            // underline
            y += textHeight;
            graphics.drawLine(centerX - temp1 / 2, y - 4, centerX + (temp1 / 2), y - 4);
          } else {
            graphics.drawString(text, centerX, y, Graphics.TOP | Graphics.HCENTER);
            // underline
            y += textHeight;
            graphics.drawLine(centerX - temp1 / 2, y - 4, centerX + (temp1 / 2), y - 4);
          }
        } else {
          // An explicit alignment insets the text 2 pixels from the chosen cell edge and
          // underlines exactly its width; left-aligned text in an 80-pixel cell centred at 120
          // spans 82 to 82 + textWidth.
          if (alignment == Graphics.LEFT) {
            graphics.drawString(text, centerX - AppState.screenWidth / columns / 2 + 2, y, Graphics.TOP
                | Graphics.LEFT);
            // underline
            y += textHeight;
            graphics.drawLine(centerX - AppState.screenWidth / columns / 2 + 2, y - 4, centerX
                - AppState.screenWidth / columns / 2 + 2 + temp1, y - 4);
          } else if (alignment == Graphics.RIGHT) {
            graphics.drawString(text, centerX + AppState.screenWidth / columns / 2 - 2, y, Graphics.TOP
                | Graphics.RIGHT);
            // underline
            y += textHeight;
            graphics.drawLine(centerX + AppState.screenWidth / columns / 2 - 2 - temp1, y - 4, centerX
                + AppState.screenWidth / columns / 2 - 2, y - 4);
          }
        }
      } else {
        // In naturalWidth mode the cell is ignored and text is drawn at x, with the underline 2
        // pixels above the text bottom instead of 4.
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        // underline
        y += textHeight;
        graphics.drawLine(x, y - 2, x + temp1, y - 2);
      }
    } else {
      // Labels that are not selectable follow the same overflow rule but get no underline.
      if (naturalWidth == 0) {
        graphics.setColor(color);
        if (textWidth > AppState.screenWidth / columns + 8) {
          graphics.drawString(text, centerX - AppState.screenWidth / columns / 2, y, Graphics.TOP
              | Graphics.LEFT);
        }
        else {
          graphics.drawString(text, centerX, y, Graphics.TOP | Graphics.HCENTER);
        }
      } else {
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  public final void paintHighlighted(int x, int y, int index, int c, Graphics g) {
    if (selectable) {
      int temp1 = textWidth;
      int temp2 = textHeight;

      if (naturalWidth == 0) {
        // The fill is the size of the text and follows the left or right inset, or else centres on
        // centerX; the text then turns black on a white fill and white on any other.
        if (selectedIndex == index) {
          g.setColor(c);
          if (alignment > 0) {
            if (alignment == Graphics.LEFT) {
              g.fillRect(centerX - AppState.screenWidth / columns / 2 + 2, y, temp1, temp2);
            } else if (alignment == Graphics.RIGHT) {
              g.fillRect(centerX + AppState.screenWidth / columns / 2 - 2 - temp1, y, temp1, temp2);
            }
          } else {
            g.fillRect(centerX - (temp1 / 2), y, temp1, temp2);
          }
          if (c == 0x00ffffff) {
            g.setColor(0x00000000);
          } else {
            g.setColor(0x00ffffff);
          }
        } else {
          g.setColor(color);
        }
        // Text and underline are placed by the same column-mode rules as in paint, in the colour
        // chosen above.
        if (alignment <= 0) {
          if (textWidth > AppState.screenWidth / columns + 8) {
            g.drawString(text, centerX - AppState.screenWidth / columns / 2, y, Graphics.TOP
                | Graphics.LEFT);
            // underline
            y += textHeight;
            g.drawLine(centerX - temp1 / 2, y - 4, centerX + (temp1 / 2), y - 4);
          } else {
            g.drawString(text, centerX, y, Graphics.TOP | Graphics.HCENTER);
            // underline
            y += textHeight;
            g.drawLine(centerX - temp1 / 2, y - 4, centerX + (temp1 / 2), y - 4);
          }
        } else {
          if (alignment == Graphics.LEFT) {
            g.drawString(text, centerX - AppState.screenWidth / columns / 2 + 2, y, Graphics.TOP
                | Graphics.LEFT);
            // underline
            y += textHeight;
            g.drawLine(centerX - AppState.screenWidth / columns / 2 + 2, y - 4, centerX
                - AppState.screenWidth / columns / 2 + 2 + temp1, y - 4);
          } else if (alignment == Graphics.RIGHT) {
            g.drawString(text, centerX + AppState.screenWidth / columns / 2 - 2, y, Graphics.TOP
                | Graphics.RIGHT);
            // underline
            y += textHeight;
            g.drawLine(centerX + AppState.screenWidth / columns / 2 - 2 - temp1, y - 4, centerX
                + AppState.screenWidth / columns / 2 - 2, y - 4);
          }
        }
      } else {
        // A selected naturalWidth label gets a bar in highlightColor running from x = 1 to one
        // pixel short of the right edge and one row beyond the text above and below, with black
        // text on it.
        if (selectedIndex == index) {
          g.setColor(highlightColor);
          g.fillRect(1, y - 1, AppState.screenWidth - 2, temp2 + 2);
          g.setColor(0x00000000);
        } else {
          g.setColor(color);
        }
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        // underline
        y += textHeight;
        g.drawLine(x, y - 2, x + temp1, y - 2);
      }
    }
    else {
      // Here labels that are not selectable always centre on centerX, unlike paint, which moves
      // overflowing text to the cell's left edge.
      if (naturalWidth == 0) {
        g.setColor(color);
        g.drawString(text, centerX, y, Graphics.TOP | Graphics.HCENTER);
      }
      else {
        g.setColor(color);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

}
