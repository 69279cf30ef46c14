/*
 * Draws a paged list of labelled rows (text, masked text, underlined and choice rows) with an
 * on-screen keypad of two rows of six keys, and turns key and pointer input into edits of the
 * selected row. Hardware keys, soft keys and keypad taps all end in handleKey. For text rows it
 * appends a digit or '.', or deletes the last character, and for choice rows it steps the
 * selection index. listener2 then has the final say on each new text or index. select keeps the
 * selection and page in step and marks rows dirty, and draw repaints the visible rows and clears
 * their dirty flags.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InputForm extends Control {
  public int selected = 0;
  /**
   * Holds a String in values for types 0 to 2 and a String[] for type 3, as itemText and
   * paintIndicator cast them.
   */
  public int[] itemTypes;
  private int marginLeft, itemCount;
  /** Right and bottom edges of the form's area. */
  private int right, bottom;
  private java.lang.String[] labels;
  /**
   * Index of the first drawn row; select only ever sets it to a multiple of the rows that fit on
   * one page.
   */
  private int firstVisible;
  private boolean pending = false;

  /**
   * Per row, the chosen index into that row's String[] when the row is a choice; unused for the
   * other types.
   */
  public int[] selections;

  public java.lang.Object[] values;
  public boolean[] readOnly;
  /**
   * Set for every row by setLabels and for rows touched by select; cleared as each row is painted.
   */
  public boolean[] dirty;

  /**
   * Graphics.LEFT; draw also handles HCENTER and RIGHT.
   */
  private int alignment = 4;
  private int screenId;

  private BasePage listener2 = null;
  public int textColor = 0xFFFFFF;
  private int itemHeight, fontHeight;


  /**
   * Keypad index under the pointer at press time, or -1; a release acts only when it lands on this
   * same key.
   */
  private int pressedKey = -1;
  private java.lang.String[] keyLabels;
  private int[][] keyBounds;
  private boolean[] keyPressed;
  private int[] keyCodes;
  public boolean noLeadingZero;
  private boolean handled, wasActive;
  public boolean canEnter;
  /**
   * Together with canEnter, fire or a tap on row 0 or on this row posts screenId + 11 instead of
   * screenId + 6.
   */
  public int lastIndex;

  private int keyRowHeight = 22;
  public boolean inverted;

  /**
   * Time and row of the last character typed into a masked row, used by draw to show that
   * character for one second.
   */
  private long lastKeyTime = 0L;
  private int lastKeyIndex = -1;
  private java.util.Vector listeners = null;
  private boolean showKeypad = true;
  private boolean showArrow = false;

  public InputForm(BasePage listener, java.lang.String[] labels,
                   int[] itemTypes, java.lang.Object[] values, int screenId) {
    super(AppState.dialogScreen);
    this.listener2 = listener;
    setLabels(labels);
    this.itemTypes = itemTypes;
    this.values = values;
    this.screenId = screenId;
    // Width of the label column in front of the value boxes.
    marginLeft = AppState.hanWidth * 4 + 4;

    // Sized from labels; itemTypes and values must have at least as many entries, since draw
    // indexes them by row.
    selections = new int[labels.length];
    readOnly = new boolean[labels.length];
  }

  public InputForm(Rect bounds,
      BasePage listener2, java.lang.String[] labels, int[] itemTypes, java.lang.Object[] values, int screenId) {
    super(bounds);
    this.listener2 = listener2;
    setLabels(labels);
    this.itemTypes = itemTypes;
    this.values = values;
    this.screenId = screenId;

    marginLeft = AppState.hanWidth * 4 + 4;
    selections = new int[labels.length];

    readOnly = new boolean[labels.length];
  }

  public final void hideKeypad(boolean yes) {
    this.showKeypad = !yes;
  }

  private void setLabels(java.lang.String[]labels) {
    this.labels = labels;
    // Uses the bounds the superclass constructor set, before itemTypes and values are assigned.
    right = x + width;
    bottom = y + height;
    itemCount = labels.length;
    dirty = new boolean[this.itemCount];
    int j = 0;
    for(; j < dirty.length; ++j)
      dirty[j] = true;

    int i = AppState.screenHeight;
    fontHeight = AppState.fontHeight;
    // For example, a screen height of 320 gives 26, 200 gives 22, and 160 with a 16-pixel font
    // gives 20; the next line keeps at least four pixels around the font.
    itemHeight = i >= 240 ? 26 : (i >= 180 ? 22 : fontHeight + 4);
    itemHeight = Math.max(itemHeight, fontHeight + 4);

    // Stretch rows so that a whole number of them fills the area
    itemHeight = owner.height / (owner.height / itemHeight);

    // Only ever called from the constructors, before hideKeypad can run, so the keypad geometry is
    // always built.
    if(showKeypad) {
      keyLabels = new java.lang.String[] {"1", "2", "3", "4", "5", "←", "6", "7",
                                          "8", "9", "0", "."};

      keyBounds = new int[keyLabels.length][4];
      keyPressed = new boolean[keyLabels.length];
      // Parallel to keyLabels: the arrow key sends '#' and the dot sends '*', which handleKey
      // treats as delete and decimal point.
      keyCodes = new int[] {'1', '2', '3', '4', '5', '#', '6', '7', '8', '9',
                            '0', '*'};
      if(AppState.running)
        keyRowHeight = 40;

      // On-screen keypad: two rows of six keys above the bottom edge
      for(i = 0 ; i < 2; ++i) {
        // With keyRowHeight 22, row 0 starts at bottom - 46 + y and row 1 at bottom - 22 + y.
        int top = bottom + 2 + (i - 2) * (2 + keyRowHeight) + y;
        for(j = 0; j < 6; ++j) {
          // Splits right - 10 into sixths plus a 2-pixel step per column; with right 250, key 0
          // spans 0..42 and key 1 spans 42..84, each 40 wide after the gap.
          int keyLeft = (right - 5 - (2 + 3)) * j / 6 + j * 2;
          int keyRight = (right - 5 - (2 + 3)) * (j + 1) / 6 + 2 * (j + 1);
          int slot = i * 6 + j;
          keyBounds[slot][0] = keyLeft;
          keyBounds[slot][1] = top;
          keyBounds[slot][2] = keyRight - keyLeft - 2;
          keyBounds[slot][3] = keyRowHeight;
        }
      }

      for(i = 0; i < keyPressed.length; ++i)
        keyPressed[i] = false;
    }
  }

  /**
   * Returns "" for a null value or an empty choice list, so callers can always measure and append
   * to the result.
   */
  public final java.lang.String itemText(int index) {
    if(values[index] == null)
      return "";
    if(itemTypes[index] != 3)
      return (java.lang.String)values[index];
    java.lang.String[] sa = (java.lang.String[])values[index];
    if(sa.length == 0)
      return "";
    return sa[selections[index]];
  }

  /**
   * Reads row 1 whatever i is: returns its selection if it is a non-empty choice row, else -1.
   */
  public final int choiceIndex(int i) {
    if(values[1] != null && itemTypes[1] == 3) {
      java.lang.String[] choices = (java.lang.String[])values[1];
      if(choices.length == 0) return -1;
      return selections[1];
    }
    return -1;
  }

  public final void layout() {
  }

  public final void draw(Graphics graphics) {
    // Entry by fire or tap is turned off while the zoom is not 1.
    if(canEnter && AppState.zoom != 1) {
      wasActive = false;
      canEnter = false;
    }

    graphics.setClip(owner.x, owner.y, owner.width, owner.height);
    int i = owner.y;
    int row = firstVisible;
    int highlighted;
    // Rows stop 28 pixels above bottom, so the last page never runs into the keypad area.
    for(; row < itemCount && i + itemHeight <= bottom
        - 28; i += itemHeight, ++row) {
      highlighted = row == selected ? 1 : 0;

      graphics.setColor(highlighted != 0 ? 0x606060 : 0);
      graphics.fillRect(owner.x, i, owner.width, itemHeight);
      if(highlighted != 0) {
        graphics.setColor(0x808080);
        graphics.drawRect(owner.x, i, owner.width - 1, itemHeight - 1);
      }

      graphics.setColor(highlighted != 0 ? 0xFFFF00 : 0xFFFFFF);
      if(labels[row] != null)
        graphics.drawString(labels[row], 2, i + (itemHeight - fontHeight) / 2,
                            Graphics.TOP | Graphics.LEFT);

      String s = itemText(row);
      // Masked entry: only the most recently typed character stays visible for a second
      if(itemTypes[row] == 1) {
        char[] chars = new char[s.length()];
        for(int n = 0; n < chars.length; ++n) {
          // After typing 1, 2, 3 the row shows **3 until a later repaint comes at least one second
          // after the key, which shows *** and clears the reveal state.
          if(n == chars.length - 1 && lastKeyIndex == row && lastKeyTime != 0L) {
            long ms = java.lang.System.currentTimeMillis();
            if(ms - lastKeyTime >= 1000L) {
              chars[n] = '*';
              lastKeyTime = 0L;
              lastKeyIndex = -1;
            } else chars[n] = ((java.lang.String)s).charAt(s.length() - 1);
          } else chars[n] = '*';
        }

        s = new java.lang.String(chars);
      }

      // Keep only the tail of the text that fits into the field
      if(itemTypes[row] == 0 || itemTypes[row] == 1) {
        Font f = graphics.getFont();
        int x;
        // Only when the whole string overflows right is it cut, keeping the tail so the newest
        // input stays visible.
        if((x = marginLeft + 4 + f.stringWidth(s) + 4) > right) {
          x = marginLeft + 4 + 4;

          // Adds character widths from the end; the first character that passes right is dropped
          // with everything before it.
          for(int n = s.length() - 1; n >= 0; --n) {
            x += f.charWidth(s.charAt(n));
            if(x > right) {
              s = s.substring(n + 1);
              break;
            }
          }
        }
      }

      int textX = marginLeft + 4;
      if(alignment == Graphics.HCENTER) {
        // Centres on the midpoint between the start of the value column and right.
        textX += (right - textX) / 2;
      } else if(alignment == Graphics.RIGHT)
        textX = right - 4;

      int color = -1;
      // Rows 5, 6 and 7 get fixed colours, and inverted turns all three white; other rows keep the
      // colour set above.
      if(row == 6)
        color = inverted ? 0xFFFFFF : 0xFF0000;
      else if(row == 7)
        color = inverted ? 0xFFFFFF : 0x00FF00;
      else if(row == 5)
        color = inverted ? 0xFFFFFF : textColor;
      int cur = 0;
      if(color != -1) {
        cur = graphics.getColor();
        graphics.setColor(color);
      }

      graphics.drawString(s, textX, i + (itemHeight - fontHeight) / 2, alignment |
                          Graphics.TOP);

      // The caret is drawn after the text only on the selected editable text row; for RIGHT
      // alignment it stays at textX.
      if((itemTypes[row] == 0 || itemTypes[row] == 1) && row == selected &&
          !readOnly[row]) {
        Font font = graphics.getFont();
        int width = font.stringWidth(s);
        if(alignment == Graphics.LEFT) textX += width;
        else if(alignment == Graphics.HCENTER) textX += width / 2;

        int cursorTop = i + (itemHeight - fontHeight) / 2 + 1;
        graphics.drawLine(textX, cursorTop, textX, cursorTop + fontHeight - 3);
      }

      if(color != -1) graphics.setColor(cur);

      paintIndicator(graphics, i, row);
      // Only rows actually painted lose their dirty flag.
      dirty[row] = false;
    }

    // Blanks the space below the last painted row.
    if(i < bottom) {
      graphics.setColor(0);
      graphics.fillRect(owner.x, i, owner.width, owner.height - i);
    }

    if(showKeypad)
      for(int k = 0; k < keyBounds.length; ++k) {
        // A pressed key is drawn highlighted for one frame and then reset.
        Log.drawButton(graphics, keyLabels[k], keyBounds[k][0],
                            keyBounds[k][1],
                            keyBounds[k][2],
                            keyBounds[k][3], keyPressed[k]);
        if(keyPressed[k]) {
          keyPressed[k] = false;
        }
      }
  }

  // Types 0 and 1 are text fields, 2 is an underlined row, 3 is a choice with arrows
  private void paintIndicator(Graphics graphics, int i, int j) {
    if(itemTypes[j] == 0 || itemTypes[j] == 1 ||
        itemTypes[j] == 3) {
      if(itemTypes[j] == 3) {
        int arrowLeft = right - 14;
        int arrowRight = right - 4;
        int centerY = i + itemHeight / 2 - 1;
        int index = selections[j];
        int count = values[j] == null ? 0 :
            ((java.lang.String[])values[j]).length;

        if(readOnly[j]) graphics.setColor(0x808080);

        int n;
        for(n = 0; n < 4; ++n) {
          // Arrows are drawn in the current colour only where the index can still move; readOnly
          // makes that colour grey.
          if(index > 0 )graphics.drawLine(arrowLeft + n, centerY - n,
                                         arrowLeft + n,
                                         centerY + n);
          if(index < count - 1)graphics.drawLine(arrowRight - n, centerY - n,
                                         arrowRight - n,
                                         centerY + n);
        }

        graphics.setColor(0x808080);
        // Arrows at a limit, or both arrows when there are no choices, are drawn grey.
        for(n = 0; n < 4; ++n) {
          if(index <= 0)graphics.drawLine(arrowLeft + n, centerY - n, arrowLeft + n,
                                         centerY + n);
          if(index >= count - 1)graphics.drawLine(arrowRight - n, centerY - n,
                                          arrowRight - n,
                                          centerY + n);
        }
      }
      graphics.setColor(0xA0A0A0);

      graphics.drawRect(marginLeft, i + 1, right - marginLeft - 2, itemHeight - 3);
    } else if(itemTypes[j] == 2) {
      graphics.setColor(0xA0A0A0);

      graphics.drawLine(marginLeft, i + itemHeight - 2, right - 2, i + itemHeight -
                        2);
    }
    // With showArrow set, rows 2, 3 and 7 also get a right-pointing arrow.
    if(showArrow && (j == 2 || j == 3 || j == 7)) {
      int tipX = right - 4;
      int centerY = i + itemHeight / 2 - 1;
      for(int n = 0; n < 4; ++n)
        graphics.drawLine(tipX - n, centerY - n, tipX - n, centerY + n);

      graphics.fillRect(tipX - 6, centerY - 1, 3, 3);
    }
  }

  public final void select(int index) {
    if(itemCount == 0)
      return;
    // Wraps by one lap: -1 becomes itemCount - 1, and itemCount becomes 0.
    if(index < 0)index += itemCount;
    else if(index >= itemCount) index -= itemCount;
    int view_height = bottom - 25 - 28;

    int rowsPerPage = view_height / itemHeight;

    // With bottom 240 and itemHeight 22, the view height is 187 and 8 rows fit, so index 9 moves
    // the page to start at row 8.
    int newFirst = index / rowsPerPage * rowsPerPage;

    if(newFirst != firstVisible) {
      // Marks one row beyond the page as dirty, capped at itemCount.
      for(int row = newFirst; row < java.lang.Math.min(itemCount,
          newFirst + rowsPerPage + 1); ++row)
        dirty[row] = true;
      firstVisible = newFirst;
    }

    if(index != selected) {
      if(selected != -1) dirty[selected] = true;
      dirty[index] = true;
      selected = index;
    }
  }

  public final void handleKeys(boolean[] keys) {
    int code = ScreenStackCanvas.getInstance().getLastKeyCode();
    int ga = ScreenStackCanvas.getInstance().getLastGameAction();
    if(itemCount == 0)
      return;

    // Moves only when both the game action and the raw code agree; the same code then still goes
    // to handleKey.
    if(ga == Canvas.UP && code == -1)
      select(selected - 1);
    else if(ga == Canvas.DOWN && code == -2)
      select(selected + 1);
    handleKey(code, ga);

    // Soft keys 4, 5 and 6 post screenId + 6 (or + 11 on an entry row), + 7 and + 8, and then
    // reset the view's keys.
    if(keys[4]) {
      if(itemTypes[selected] != 3 && ((canEnter && selected == 0) ||
                                      (canEnter && selected == lastIndex))) {
        listener.post(new ArrayPrinter(screenId + 11, 0, this));
        listener.getView().resetKeys();
      } else {
        listener.post(new ArrayPrinter(screenId + 6, 0, this));

        listener.getView().resetKeys();
      }
    } else if(keys[5]) {
      listener.post(new ArrayPrinter(screenId + 7, 0, this));
      listener.getView().resetKeys();
    } else if(keys[6]) {
      listener.post(new ArrayPrinter(screenId + 8, 0, this));
      listener.getView().resetKeys();
    }

    handled = false;
  }

  public final void showArrowFlag(boolean flag) {
    showArrow = flag;
  }

  public final void setChoice(int index, int choice) {
    // Ignores a null array or an index past the end; the choice value itself is stored as given.
    if(selections == null) {
      return;
    } else if(index >= selections.length) {
      return;
    }
    selections[index] = choice;
  }

  public final void selectPrevious() {
    select(selected - 1);
  }

  public final void selectNext() {
    select(selected + 1);
  }

  public final void pressLeft() {
    handleKey(0, Canvas.LEFT);
  }

  public final void pressRight() {
    handleKey(0, Canvas.RIGHT);
  }

  public final void handleKey(int code, int ga) {
    int type = itemTypes[selected];
    // LEFT and RIGHT step the index within 0..n-1, so RIGHT at the last entry changes nothing and
    // no callback is made.
    if(type == 3) {
      if(readOnly[selected] || values[selected] == null) {
        return;
      }
      int index = selections[selected];
      int n = ((java.lang.String[])values[selected]).length;
      if(ga == Canvas.LEFT && index > 0) --index;
      if(ga == Canvas.RIGHT && index < n - 1) ++index;

      if(index != selections[selected]) {
        // listener2 returns the index to use; -1 or the current index leaves the selection
        // unchanged.
        int offset = listener2.getPageOffset(selected, index);
        if(offset != -1 && offset != selections[selected])
          selections[selected] = offset;
      }

      return;
    }
    if(type == 0 || type == 1) {
      if(readOnly[selected]) {
        return;
      }

      String string = itemText(selected);
      if((code >= '0' && code <= '9') || code == '*') {
        // With noLeadingZero set, a '0' typed into an empty type 0 row is ignored; any other
        // digit, or '*' as '.', is appended.
        if(!noLeadingZero || string.length() != 0 ||
            code != ('0') || type != 0) {
          string = string +
              (code >= '0' && code <= '9' ? "" + (char)code :
               code == '*' ? "." : "");
          if(type == 1) {
            lastKeyTime = java.lang.System.currentTimeMillis();
            lastKeyIndex = selected;
          }
        }

      } else if(code == ('#') || ga == Canvas.LEFT) {
        // '#' or LEFT removes the last character, except when the whole text is exactly "A" or
        // "C".
        if(string.length() > 0 && !string.equals("A") && !string.equals("C")) {
          string = string.substring(0, string.length() - 1);
          if(type == 1) {
            lastKeyTime = 0L;
            lastKeyIndex = -1;
          }
        }
      }

      if(!string.equals(itemText(selected))) {
        // listener2 may rewrite the candidate text; a null result leaves the stored value
        // untouched.
        string = listener2.decorateTitle(selected, string);
        if(string != null && !string.equals(values[selected]))
          values[selected] = string;
      }

    }
  }

  public final void pointerPressed(int pixelX, int pixelY) {
    int x = pixelX, y = pixelY;
    if(x >= owner.x && x < right &&
        y >= owner.y && y < (bottom - 22)) {
      // Row under the pointer, counted from the top of the control and offset by the current page.
      int index = firstVisible + (y - this.y) / itemHeight;
      if(index < itemCount) {
        select(index);
        if(itemTypes[selected] != 3 && ((canEnter && selected == 0) ||
                                        (canEnter && selected == lastIndex))) {
          listener.post(new ArrayPrinter(screenId + 11, 0, this));
          listener.getView().resetKeys();
        }
      }
    }

    pressedKey = -1;
    int keyIndex;
    // Also checks the keypad, even when the tap already fell on a row.
    if((keyIndex = keyIndexAt(pixelX, pixelY)) != -1) {
      pressedKey = keyIndex;
      keyPressed[pressedKey] = true;
    }
  }

  public final void pointerReleased(int pixelX, int pixelY) {
    int x = pixelX, y = pixelY;
    if(!(x >= owner.x && x < right &&
         y >= owner.y && y < bottom + keyRowHeight + 4))
      return;

    int first = firstVisible;
    int rowHeight = itemHeight,
        current = selected;

    // Nothing happens unless a key was hit at press time and the release lands on that same key;
    // the key's code is then fed to handleKey with no game action.
    if(pressedKey == -1) return;

    int keyIndex;
    if((keyIndex = keyIndexAt(pixelX, pixelY)) == pressedKey)
      handleKey(keyCodes[keyIndex], -1);
  }

  /**
   * Returns the first key whose box contains the point, with left and top edges inclusive and
   * right and bottom edges exclusive, or -1.
   */
  private int keyIndexAt(int x, int y) {
    for(int i = 0; i < keyBounds.length; ++i) {
      if(x >= keyBounds[i][0] &&
          x < keyBounds[i][0] + keyBounds[i][2] &&
          y >= keyBounds[i][1] &&
          y < keyBounds[i][1] + keyBounds[i][3])
        return i;
    }

    return -1;
  }
}
