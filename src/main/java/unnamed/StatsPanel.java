/*
 * Paints one stats panel onto the shared chart screen, and turns key presses and taps on that
 * screen into action codes. Callers hand over data through setLabels, setValues, setEntries and
 * setDetails, which only store the array references, and draw reads those arrays again on every
 * paint, so later changes to them show up on the next repaint. Row heights are fixed once in the
 * constructor from the owner's height and from whether AppState.paused is set at that moment,
 * while draw checks AppState.paused again on each call to pick a layout. A few layouts are split
 * into private helpers that draw captions and values separately, and those pairs must keep
 * matching row offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws one panel whose layout is chosen by mode, tab and AppState.paused. Log.drawLabel paints
 * the fixed captions, and the setters supply the value strings and colors drawn beside them. Every
 * layout keeps its caption rows and its value rows on the same vertical steps, so a change to one
 * step must be made in both.
 */
public final class StatsPanel extends Control {
  /**
   * Base of the action codes sent to the listener: pointerPressed adds 1 and handleKeys adds 2 or
   * 3, so with 2000 the codes are 2001, 2002 and 2003.
   */
  private int actionBase;

  /**
   * Vertical step between caption and value rows in the stats, detail and grid layouts; this start
   * value is always replaced in the constructor.
   */
  private int rowHeight = AppState.fontHeight + 2;

  /**
   * Value strings for the mode 0 stats and the grid layouts of tab 2; draw reads indexes 0 to 12,
   * so these layouts need at least 13 strings and 13 entries in $colors.
   */
  private String[] $labels = null;
  private int[]   $colors = null;
  /**
   * Paired strings for tab 0 outside the stats and detail modes: $values[2i] is a name drawn in
   * $value_colors[i] and $values[2i+1] is drawn in grey at the right edge, so this array needs
   * twice as many entries as $value_colors.
   */
  private String[] $values = null;
  private int[]   $value_colors = null;
  /**
   * Recomputed from the panel height on each paint of that tab 0 layout before it is used; it only
   * keeps the last result.
   */
  private int   $line_spacing = 0;
  /**
   * Rows of three strings for paintChart: a key text, a text drawn in leftColors[i] and a text
   * drawn in rightColors[i], where i is the row index, so both color arrays must be at least as
   * long as this one.
   */
  private String[][] entries_array = null;
  private int[] leftColors = null;
  private int[] rightColors = null;

  private String[] info_values = null;
  private int[] info_colors = null;

  /**
   * 0 selects the game stats layouts, 7 or 27 the detail tables, and any other value the per-tab
   * switch at the end of draw.
   */
  private int mode = 0;
  private int tab = 0;
  
  /**
   * Detail table data: aPanel holds two pairs of strings colored by bPanel[0] and bPanel[1];
   * cPanel with dPanel fills the rows of tab 0 and ePanel with fPanel the rows of tab 1, each
   * string using the color of the same index.
   */
  private String[] aPanel;
  private int[] bPanel;
  private String[] cPanel;
  private int[] dPanel;
  private String[] ePanel;
  private int[] fPanel;
  
  /**
   * Row step for the two tab 6 layouts, sized separately from rowHeight with its own minimum.
   */
  private int bigRowHeight = AppState.fontHeight + 2;

  /**
   * Sizes both row steps from the owner's height. For example, with an owner height of 260 and
   * fontHeight 14, rowHeight becomes 260 / 13 = 20, above the minimum of 16, and bigRowHeight
   * becomes 260 / 12 - 1 = 20, above the minimum of 17; if AppState.paused is set at this point
   * they become 260 / 7 = 37 and 260 / 6 = 43 instead.
   */
  public StatsPanel(int $distance_traveled) {
    super(AppState.chartScreen);
    actionBase = 2000;
    tab = 0;
    mode = 0;

    rowHeight = owner.height / 13;

    // Enforce a minimum row height
    if (rowHeight < AppState.fontHeight + 2) {
      rowHeight = AppState.fontHeight + 2;
    }
    // The paused size replaces the value even after the minimum was applied, and it is only read
    // here, so a panel built while running keeps the smaller rows after a pause.
    if (AppState.paused) {
      rowHeight = owner.height / 7;
    }

    // Uses twelve bands and one pixel less than the plain division, and needs one pixel more font
    // room than rowHeight.
    bigRowHeight = owner.height / 12 - 1;

    // Enforce a minimum row height
    if (bigRowHeight < AppState.fontHeight + 3) {
      bigRowHeight = AppState.fontHeight + 3;
    }
    if (AppState.paused) {
      bigRowHeight = owner.height / 6;
    }

  }

  /**
   * No check is made here; a value other than 0, 7 or 27 falls into the tab switch, where tabs
   * without a case paint only the background and outline.
   */
  public final void setMode(int $mode) { mode = $mode; }

  public final void setTab(int $tab) { tab = $tab; }
  public final int getTab() { return tab; }

  /** Two when the paused layout of the current tab splits the panel into halves (tabs 0, 2, 6). */
  public final int getColumnCount() { return AppState.paused && (tab == 0 || tab == 2 || tab == 6) ? 2 : 1; }

  // Store the supplied strings and colors.
  public final void setLabels(String[] $labels, int[] $colors) { 
    // Both arrays are kept by reference; while $labels is null, the mode 0 stats and the tab
    // switch stop after painting the background and outline.
    this.$labels = $labels;
    this.$colors = $colors;
  }

  /**
   * A call with null colors leaves both the old values and the old colors in place, so the
   * previous list stays on screen; a call with colors but null values would store the null values.
   */
  public final void setValues(String[] $values, int[] $value_colors) {
    if($value_colors == null) {
      // Ignore updates without colors
      return;
    }
    this.$values = $values;
    this.$value_colors = $value_colors;
  }
  
  /**
   * paintChart may copy a longer first-column text into entries_array[first][0], which writes into
   * the array handed over here.
   */
  public final void setEntries(String[][] $entries, int[] $leftColors, int[] $rightColors) {
	  this.entries_array = $entries;
	  this.leftColors = $leftColors;
	  this.rightColors = $rightColors;
  }
  
  /**
   * Tab 0 of the detail modes reads aPanel, bPanel, cPanel and dPanel, and tab 1 reads aPanel,
   * bPanel, ePanel and fPanel; both tabs skip their value text while aPanel is null.
   */
  public final void setDetails(String[] aPanel, int[] bPanel, String[] cPanel, int[] dPanel, String[] ePanel, int[] fPanel) {
	  this.aPanel = aPanel;
	  this.bPanel = bPanel;
	  this.cPanel = cPanel;
	  this.dPanel = dPanel;
	  this.ePanel = ePanel;
	  this.fPanel = fPanel;
  }

  /**
   * Every call sets the font and clip, clears the whole panel to black and draws the outline
   * before choosing a layout, so nothing from an earlier frame survives a layout change.
   */
  public final void draw(Graphics $g) {
    $g.setFont(AppState.font);

    // Clip to the panel
    $g.setClip(this.x, this.y, width, height);

    // Background
    $g.setColor(0x000000);
    $g.fillRect(this.x, this.y, width, height);

    // Paint the outline of the panel
    $g.setColor(0xC00000);
    // drawRect covers width + 1 by height + 1 pixels, so these sizes put the outline on the bottom
    // row of the panel and leave the rightmost column black.
    $g.drawRect(this.x, this.y, width - 2, height - 1);

    // Only tab 0 has content in this mode; other tabs leave just the background and outline.
    if (mode == 0) { // Game stats
      if ($labels == null) { // Don't draw anything if labels have not been assigned yet
        return;
      }

      if (tab == 0) {
        // The paused layout splits the stats into a left and a right table with a red divider
        // between them.
        if (AppState.paused) {
          // Red line separates the two halves
          $g.setColor(0xFF0000);
          // The divider sits one pixel left of the middle, which is also where the first value
          // column is right-aligned minus a few pixels.
          $g.drawLine(this.x + width / 2 - 1, this.y,
                      this.x + width / 2 - 1, this.y + height);

          // Left half labels
          int y1 = 2;
          Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 1);
          Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     1,  2, 1);
          // Left captions step rowHeight + 4, the same step the first value loop below uses, so
          // each caption and its value share a row.
          y1 += rowHeight + 4;
          Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  3, 2);
          y1 += rowHeight + 4;
          Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  5, 2);
          y1 += rowHeight + 4;
          Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  7, 3);
          y1 += rowHeight + 4;
          Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 2);
          y1 += rowHeight + 4;
          Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 1);
          Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     1,  12, 1);

          // Right half labels
          Log.drawLabel($g, this.x+width/2 + 1                              , this.y+ 2, 1, 13, 1);
          Log.drawLabel($g, this.x+width/2 + 1 + AppState.pageRows         , this.y+ 2, 2, 3, 1);
          Log.drawLabel($g, this.x+width/2 + 1 + (AppState.pageRows << 1)  , this.y+ 2, 1, 14, 1);
          // Right captions restart near the top and step plain rowHeight to match the second and
          // third value loops.
          y1 = 2 + rowHeight;
          Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y1, 2, 1, 3);
          y1 += rowHeight;
          Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y1, 2, 6, 2);
          y1 += rowHeight;
          Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y1, 2, 4, 4);
          y1 += rowHeight;
          Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y1, 2, 8, 2);
          Log.drawLabel($g, this.x+width - AppState.pageRows - 2, this.y+ y1, 2, 14, 1);
          y1 += rowHeight;
          Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y1, 2, 10, 2);
          Log.drawLabel($g, this.x+width - AppState.pageRows - 2, this.y+ y1, 2, 14, 1);
          y1 += rowHeight;
          Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y1, 2, 12, 2);
          Log.drawLabel($g, this.x+width - AppState.pageRows - 2, this.y+ y1, 2, 14, 1);

          // Draw the Labels and their values - Starts off row
          if ($labels != null) {
            
            $g.setClip(this.x, this.y, width, height);
            
            // First column of stats/labels
            int y = 4;
            // Values 0 to 5 go in the left half, right-aligned four pixels left of the divider.
            for (int i = 0; i < 6; i++) {
              $g.setColor($colors[i]);
              // Entry 3 leaves room for a small caption at its right: text of 7 or more characters
              // is shortened by fitText and gets one caption, shorter text is drawn as is next to
              // another. For example, "ABCDEFGH" becomes "ABCD.EF" before any cut to the space
              // left.
              if (i == 3) {
                if ($labels[i].length() >= 7) {
                  Log.drawString($g, fitText($labels[i]), this.x+width/2 - 4 - AppState.pageRows, this.y + y, Graphics.TOP | Graphics.RIGHT);
                  Log.drawLabel($g, this.x+width/2 - 4 - AppState.pageRows, this.y + y - 2, 3, 14, 1);
                } else {
                  Log.drawString($g, $labels[i], this.x+width/2 - 4 - AppState.pageRows, this.y + y, Graphics.TOP | Graphics.RIGHT);
                  Log.drawLabel($g, this.x+width/2 - 4 - AppState.pageRows, this.y + y - 2, 3, 13, 1);
                }
              } else {
                Log.drawString($g, $labels[i], this.x+width/2 - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
              }
              y += (rowHeight + 4);
            }
              
            // Second column of stats/labels
            y = 4;
            // Values 6 to 9 take the top four right-half rows at the panel's right edge.
            for (int i = 6; i < 10; i++) {
              $g.setColor($colors[i]);
              Log.drawString($g, $labels[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
              y += rowHeight;
            }
            
            // Third column of stats/labels
            y++;
            for (int i = 10; i < 13; i++) {
              $g.setColor($colors[i]);
              Log.drawString($g, $labels[i], this.x+width - AppState.pageRows - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
              y += rowHeight;
            }
          }
          return;
        }

        // Single column of labels, grouped by dotted lines
        int y1 = 2;
        Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 1);
        Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     1,  2, 1);
        y1 += rowHeight;
        Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  3, 2);
        y1 += rowHeight;
        Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  5, 2);
        y1 += rowHeight;
        Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  7, 3);
        y1 += rowHeight;
        Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 2);
        y1 += rowHeight;
        Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 1);
        Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     1,  12, 1);
        y1 += rowHeight;

        // Stop as soon as a row no longer fits into the panel
        grid: {
          if (y1 > height) {
            break grid;
          }

          // Red dotted line
          $g.setColor(0xC00000);
          // The dotted line is made of one-pixel lines on every third column across the inner
          // width.
          for (int x = this.x + 1; x < this.x + width - 1; x += 3) {
            $g.drawLine(x, this.y + y1, x, this.y + y1);
          }

          // The line takes one pixel, matched by the y++ before each later value group so values
          // stay level with their captions.
          y1 += 1;
          if (y1 > height) {
            break grid;
          }

          Log.drawLabel($g, this.x+1                             , this.y+ y1,     1,  13, 1);
          Log.drawLabel($g, this.x+1+AppState.pageRows          , this.y+ y1,     2,  3, 1);
          Log.drawLabel($g, this.x+1+(AppState.pageRows << 1)   , this.y+ y1,     1,  14, 1);
          y1 += rowHeight;

          if (y1 > height) {
            break grid;
          }

          Log.drawLabel($g, this.x+1                    , this.y+ y1,     2,  1, 3);
          y1 += rowHeight;

          if (y1 > height) {
            break grid;
          }

          Log.drawLabel($g, this.x+1                    , this.y+ y1,     2,  6, 2);
          y1 += rowHeight;

          if (y1 > height) {
            break grid;
          }

          Log.drawLabel($g, this.x+1                    , this.y+ y1,     2,  4, 4);
          y1 += rowHeight;

          if (y1 > height) {
            break grid;
          }

          // Red dotted line
          $g.setColor(0xC00000);
          for (int x = this.x + 1; x < this.x + width - 1; x += 3) {
            $g.drawLine(x, this.y + y1, x, this.y + y1);
          }

          y1 += 1;
          if (y1 > height) {
            break grid;
          }

          Log.drawLabel($g, this.x+1                                 , this.y+ y1,     2,  8, 2);
          Log.drawLabel($g, this.x+width - AppState.pageRows - 2   , this.y+ y1,     2,  14, 1);
          y1 += rowHeight;

          if (y1 > height) {
            break grid;
          }

          Log.drawLabel($g, this.x+1                                 , this.y+ y1,     2,  10, 2);
          Log.drawLabel($g, this.x+width - AppState.pageRows - 2   , this.y+ y1,     2,  14, 1);
          y1 += rowHeight;

          if (y1 > height) {
            break grid;
          }

          Log.drawLabel($g, this.x+1                                 , this.y+ y1,     2,  12, 2);
          Log.drawLabel($g, this.x+width - AppState.pageRows - 2   , this.y+ y1,     2,  14, 1);
        }

        // Draw the Labels and their values
        if ($labels != null) {
          
          $g.setClip(this.x, this.y, width, height);

          // Values 0 to 5 fill the first six rows, stepping plain rowHeight like the captions
          // above.
          int y = 4;
          for (int i = 0; i < 6; i++) {
            $g.setColor($colors[i]);
            if (i == 3) {
              // Same shortening rule as in the paused layout, but anchored near the right edge
              // since there is only one column here.
              if ($labels[i].length() >= 7) {
                Log.drawString($g, fitText($labels[i]), this.x+width - 4 - AppState.pageRows, this.y + y, Graphics.TOP | Graphics.RIGHT);
                Log.drawLabel($g, this.x+width - 4 - AppState.pageRows, this.y + y - 2, 3, 14, 1);
              } else {
                Log.drawString($g, $labels[i], this.x+width - 4 - AppState.pageRows, this.y + y, Graphics.TOP | Graphics.RIGHT);
                Log.drawLabel($g, this.x+width - 4 - AppState.pageRows, this.y + y - 2, 3, 13, 1);
              }
            } else {
              Log.drawString($g, $labels[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
            }
            y += rowHeight;
          }

          // One extra pixel here and before the next group mirrors the y1 += 1 after each dotted
          // line.
          y++;
          for (int i = 6; i < 10; i++) {
            $g.setColor($colors[i]);
            Log.drawString($g, $labels[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
            y += rowHeight;
          }

          y++;
          for (int i = 10; i < 13; i++) {
            $g.setColor($colors[i]);
            Log.drawString($g, $labels[i], this.x+width - AppState.pageRows - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
            y += rowHeight;
          }
        }
        return;
      }
    } else {  // Not showing stats screen
      // Both detail modes share these layouts; tabs other than 0 and 1 leave only the background
      // and outline.
      if (mode == 7 || mode == 27) { // Detail tables
        switch (tab) {
          case 0: {
            if (AppState.paused) {
              // Left half labels
              int y1 = 2;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  10, 1);
              Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     7,  9, 1);
              // Left captions step rowHeight + 3, matching the step of the aPanel and first cPanel
              // loops below.
              y1 += rowHeight + 3;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  9, 1);
              Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     7,  10, 1);
              y1 += rowHeight + 3;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 1);
              Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     1,  2, 1);
              y1 += rowHeight + 3;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  5, 2);
              y1 += rowHeight + 3;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  3, 2);
              y1 += rowHeight + 3;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     2,  6, 2);

              // Right half labels
              y1 = 2;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1,     3,  1, 2);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1,     2,  16, 1);
              Log.drawLabel($g, this.x+1+width/2 + AppState.pageRows     , this.y+ y1,     3,  2, 1);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1,     7,  1, 2);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1,     7,  3, 2);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1,     7,  11, 1);
              Log.drawLabel($g, this.x+1+width/2 + AppState.pageRows     , this.y+ y1,     7,  3, 1);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1,     7,  5, 2);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1,     7,  7, 2);

              // Draw the Labels and their values
              if (aPanel != null) {
                int y = 4;
                for (int i = 0; i < 2; i++) {
                  $g.setColor(bPanel[i]);
                  Log.drawString($g, aPanel[i << 1], this.x+width/2 - 4 - Log.charWidth*5, this.y + y, Graphics.TOP | Graphics.RIGHT);
                  Log.drawString($g, aPanel[(i<<1)+1], this.x+width/2 - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
                  y += (rowHeight + 3);
                }

                for (int i = 0; i < 4; i++) {
                  $g.setColor(dPanel[i]);
                  Log.drawString($g, cPanel[i], this.x+width/2 - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
                  y += (rowHeight + 3);
                }

                // cPanel from index 4 onward fills the right half from the top with the plain
                // rowHeight step, matching the seven right-half caption rows, so cPanel is
                // expected to hold eleven strings.
                y = 4;
                for (int i = 4; i < cPanel.length; i++) {
                  $g.setColor(dPanel[i]);
                  Log.drawString($g, cPanel[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
                  y += rowHeight;
                }
              }
              return;
            }

            // The running layout lists every caption in one column, with dotted lines after the
            // fourth and ninth rows.
            int y1 = 2;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  10, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     7,  9, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  9, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     7,  10, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     1,  2, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  5, 2);
            y1 += rowHeight;

            // Red dotted line
            $g.setColor(0xC00000);
            for (int x = this.x + 1; x < this.x + width - 1; x += 3) {
              $g.drawLine(x, this.y + y1, x, this.y + y1);
            }
            y1 += 1;

            Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  3, 2);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     2,  6, 2);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  1, 2);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     2,  16, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows , this.y+ y1,     3,  2, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     7,  1, 2);
            y1 += rowHeight;

            // Red dotted line
            $g.setColor(0xC00000);
            for (int x = this.x + 1; x < this.x + width - 1; x += 3) {
              $g.drawLine(x, this.y + y1, x, this.y + y1);
            }
            y1 += 1;

            Log.drawLabel($g, this.x+1                    , this.y+ y1,     7,  3, 2);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     7, 11, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows , this.y+ y1,     7,  3, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     7,  5, 2);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     7,  7, 2);

            // Draw the Labels and their values
            if (aPanel != null) {
              
              // First table of detail stats/labels
              $g.setColor(bPanel[0]);
              // The first pair is split across the row: the first string is left-aligned after two
              // pageRows, the second is right-aligned at the edge.
              Log.drawString($g, aPanel[0], this.x+(AppState.pageRows << 1) + 3, this.y + 4, Graphics.TOP | Graphics.LEFT);
              Log.drawString($g, aPanel[1], this.x+width - 4, this.y + 4, Graphics.TOP | Graphics.RIGHT);
              int y = 4 + rowHeight;
              
              $g.setColor(bPanel[1]);
              Log.drawString($g, aPanel[2], this.x+(AppState.pageRows << 1) + 3, this.y + y, Graphics.TOP | Graphics.LEFT);
              Log.drawString($g, aPanel[3], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
              y += rowHeight;
              
              // Lower table of detailed stats/labels
              for(int i = 0 ; i < cPanel.length ; i++) {
                $g.setColor(dPanel[i]);
                Log.drawString($g, cPanel[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
                y += rowHeight;

                // Leave room for a divider line
                if(i == 1 || i == 6) {
                  y += 1;
                }
              }
            }
            return;
          }

          // Tab 1 keeps the same positions and row steps as tab 0 with different captions, and
          // takes its lower rows from ePanel and fPanel.
          case 1: {
            if (AppState.paused) {
              // Left half labels
              int y1 = 2;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  10, 1);
              Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     7,  9, 1);
              y1 += rowHeight + 3;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  9, 1);
              Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     7,  10, 1);
              y1 += rowHeight + 3;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 1);
              Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     1,  2, 1);
              y1 += rowHeight + 3;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  5, 2);
              y1 += rowHeight + 3;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 2);
              y1 += rowHeight + 3;
              Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 1);
              Log.drawLabel($g, this.x+1+AppState.pageRows , this.y+ y1,     1,  12, 1);

              // Right half labels
              y1 = 2;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1,    3,  11, 2);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1,     7,  12, 1);
              Log.drawLabel($g, this.x+1+width/2 + AppState.pageRows     , this.y+ y1,     1,  6, 1);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1,     3,  5, 2);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1, 3, 7, 1);
              Log.drawLabel($g, this.x+1+width/2 + AppState.pageRows     , this.y+ y1, 2, 11, 1);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1, 3, 8, 1);
              Log.drawLabel($g, this.x+1+width/2 + AppState.pageRows     , this.y+ y1, 2, 11, 1);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1, 1, 3, 1);
              Log.drawLabel($g, this.x+1+width/2 + AppState.pageRows     , this.y+ y1, 7, 13, 1);
              y1 += rowHeight;
              Log.drawLabel($g, this.x+1+width/2                          , this.y+ y1, 1, 4, 1);
              Log.drawLabel($g, this.x+1+width/2 + AppState.pageRows     , this.y+ y1, 7, 13, 1);

              // Draw the Labels and their values
              if (aPanel != null) {
                int y = 4;
                for (int i = 0; i < 2; i++) {
                  $g.setColor(bPanel[i]);
                  Log.drawString($g, aPanel[i << 1], this.x+width/2 - 4 - Log.charWidth*5, this.y + y, Graphics.TOP | Graphics.RIGHT);
                  Log.drawString($g, aPanel[(i<<1)+1], this.x+width/2 - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
                  y += (rowHeight + 3);
                }

                for (int i = 0; i < 4; i++) {
                  $g.setColor(fPanel[i]);
                  Log.drawString($g, ePanel[i], this.x+width/2 - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
                  y += (rowHeight + 3);
                }

                y = 4;
                // As in tab 0, values from index 4 onward start again at the top of the right
                // half.
                for (int i = 4; i < ePanel.length; i++) {
                  $g.setColor(fPanel[i]);
                  Log.drawString($g, ePanel[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
                  y += rowHeight;
                }
              }
              return;
            }

            int y1 = 2;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  10, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     7,  9, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  9, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     7,  10, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     1,  2, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  5, 2);
            y1 += rowHeight;

            // Red dotted line
            $g.setColor(0xC00000);
            for (int x = this.x + 1; x < this.x + width - 1; x += 3) {
              $g.drawLine(x, this.y + y1, x, this.y + y1);
            }
            y1 += 1;

            Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 2);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  10, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows , this.y+ y1,     1,  12, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  11, 2);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     7,  12, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y1,     1,  6, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  5, 2);
            y1 += rowHeight;

            // Red dotted line
            $g.setColor(0xC00000);
            for (int x = this.x + 1; x < this.x + width - 1; x += 3) {
              $g.drawLine(x, this.y + y1, x, this.y + y1);
            }
            y1 += 1;

            Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  7, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows , this.y+ y1,     2,  11, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     3,  8, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows , this.y+ y1,     2,  11, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  3, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows , this.y+ y1,     7,  13, 1);
            y1 += rowHeight;
            Log.drawLabel($g, this.x+1                    , this.y+ y1,     1,  4, 1);
            Log.drawLabel($g, this.x+1+AppState.pageRows , this.y+ y1,     7,  13, 1);

            // Draw the Labels and their values
            if (aPanel != null) {
              
              // First table of detail stats/labels
              $g.setColor(bPanel[0]);
              Log.drawString($g, aPanel[0], this.x+(AppState.pageRows << 1) + 3, this.y + 4, Graphics.TOP | Graphics.LEFT);
              Log.drawString($g, aPanel[1], this.x+width - 4, this.y + 4, Graphics.TOP | Graphics.RIGHT);
              int y = 4 + rowHeight;
              
              $g.setColor(bPanel[1]);
              Log.drawString($g, aPanel[2], this.x+(AppState.pageRows << 1) + 3, this.y + y, Graphics.TOP | Graphics.LEFT);
              Log.drawString($g, aPanel[3], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
              y += rowHeight;
              
              // Lower table of detailed stats/labels
              for(int i = 0 ; i < ePanel.length ; i++) {
                $g.setColor(fPanel[i]);
                Log.drawString($g, ePanel[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
                y += rowHeight;

                // Leave room for a divider line
                if(i == 1 || i == 6) {
                  y += 1;
                }
              }
            }
            // Breaking out of the switch leads to the same return as the other paths.
            break;
          }

          default:
            break;
        }
        return;
      }

      // Reached for any mode other than 0, 7 and 27; tab 0 here checks $value_colors instead
      // before drawing its values.
      if ($labels == null) { // Don't draw anything if labels have not been assigned yet
        return;
      }

      switch (tab) {
        
        case 0: {
          // Red grid lines splitting the panel
          $g.setColor(0xC00000);
          
          // The clip is narrowed before each red grid line and widened again before the values are
          // drawn.
          $g.setClip(this.x + 1, this.y + (height / 2), this.x + width - 2, this.y + (height / 2));
          $g.drawLine(this.x+1, this.y+(height / 2), this.x+width - 2, this.y + (height / 2));
          
          $g.setClip(this.x + AppState.pageRows + 2, this.y, this.x + 2 + AppState.pageRows, this.y + height);
          $g.drawLine(this.x+2+AppState.pageRows, this.y, this.x+2+AppState.pageRows, this.y + height - 1);
          
          // Labels down the left edge
          int spacing = (owner.height - (AppState.fontHeight << 2)) / 5;
          int a = spacing;
          
          Log.drawLabel($g, this.x+1                 , this.y+ a,     3,  10, 1);
          a += (spacing + AppState.fontHeight);
          Log.drawLabel($g, this.x+1                 , this.y+ a,     2,  11, 1); 
          a += (spacing + AppState.fontHeight);
          Log.drawLabel($g, this.x+1                 , this.y+ a,     3,  9, 1);
          a += (spacing + AppState.fontHeight);
          Log.drawLabel($g, this.x+1                 , this.y+ a,     2,  11, 1);
          
          // Draw the Labels and their values
          if ($value_colors != null) {
            
            $g.setClip(this.x, this.y, width, height);
  
            int label_x = this.x+4+AppState.pageRows;
              
            // Five rows fit in each half with equal gaps. For example, height 200 and charHeight
            // 12 give (100 - 60) / 5 = 8, and the start offset below is (100 - 60 - 32) / 2 = 4,
            // so rows sit at 4, 24, 44, 64 and 84 in each half.
            $line_spacing = ((height / 2 ) - 5 * Log.charHeight)/5;
            
            int y = ((height / 2 ) - (5 * Log.charHeight) - (4 * $line_spacing))/2;
            if(y <= 0) {
              // Fix possible negative values
              y = 1;
            }
            
            // The upper half numbers its rows downward: with ten colors the numbers are 5, 4, 3,
            // 2, 1.
            for (int i = 0; i < $value_colors.length / 2; i++) {
              
                $g.setColor(0xC0C0C0);
                Log.drawString($g,""+ (($value_colors.length / 2) - i), label_x, this.y + (($line_spacing + Log.charHeight) * i) + y, Graphics.TOP | Graphics.LEFT);
                Log.drawString($g, ""+ ($values[(i << 1) + 1]), this.x+width - 4, this.y + (($line_spacing + Log.charHeight) * i) + y, Graphics.TOP | Graphics.RIGHT);
  
                $g.setColor($value_colors[i]);
                Log.drawString($g, $values[i << 1], label_x + Log.charWidth + 5, this.y + (($line_spacing + Log.charHeight) * i) + y, Graphics.TOP | Graphics.LEFT);
            } 
  
            // The lower half numbers its rows upward from 1, and its row index is i - 5, so it
            // starts at the midline exactly when there are ten colors and twenty values.
            for (int i = $value_colors.length / 2; i < $value_colors.length; i++) {
              
              $g.setColor(0xC0C0C0);
              Log.drawString($g, "" + (i - ($value_colors.length / 2) + 1), label_x, this.y + (height / 2)  + (($line_spacing + Log.charHeight) * (i - 5)) + y, Graphics.TOP | Graphics.LEFT);
              Log.drawString($g, "" + ($values[(i << 1) + 1]), this.x+width - 4, this.y + (height / 2)  + (($line_spacing + Log.charHeight) * (i - 5)) + y, Graphics.TOP | Graphics.RIGHT);
              
              $g.setColor($value_colors[i]);
              Log.drawString($g, $values[i << 1], label_x + Log.charWidth + 5, this.y + (height / 2) + (($line_spacing + Log.charHeight) * (i - 5)) + y, Graphics.TOP | Graphics.LEFT);
            }
            
          }
          return;
        }
          
        // Tabs 1, 4 and 5 show only the background and outline.
        case 1:
          return;

        case 2:
          // The paused tab 2 layout draws its captions and values in one helper; the running
          // layout uses two helpers with matching offsets.
          if (AppState.paused) {
            paintCenterLayout($g);
            return;
          }
          
          paintGridLayout($g); 
          
          // Draw the Labels and their values - Starts off row
          paintLabels($g);
          return;
          
        case 3:
          paintChart($g);
          return;

        case 4:
          return;

        case 5:
          return;

        // Tab 6 draws captions and grid lines only, with no value text.
        case 6:
          if (AppState.paused) {
            paintDualGrid($g);
            return;
          }
           
          paintRedHatching($g);
          break;

        default:
          break;
        }  
    } // Else Statement for mode
  }

  /**
   * Draws thirteen caption rows with dotted lines after the sixth and tenth, stopping once a row
   * would start below the panel; paintLabels puts the values on the same rows.
   */
  private void paintGridLayout(Graphics $g) {
    Log.drawLabel($g, this.x+1                    , this.y+ 2,     1,  10, 1);
    Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ 2,     1,  2, 1); 
    int y = 2 + rowHeight;
    Log.drawLabel($g, this.x+1                    , this.y+ y,     2,  6, 2);
    y += rowHeight;
    Log.drawLabel($g, this.x+1                    , this.y+ y,     1,  3, 2);
    y += rowHeight;
    Log.drawLabel($g, this.x+1                    , this.y+ y,     1,  5, 2);
    y += rowHeight;
    Log.drawLabel($g, this.x+1                    , this.y+ y,     3,  1, 2);
    y += rowHeight;
    Log.drawLabel($g, this.x+1                    , this.y+ y,     2,  16, 1);
    Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y,     3,  2, 1);
    
    y += rowHeight;
    if (y > height) {
      return;
    }
    
    // Red dotted line
    $g.setColor(0xC00000);
    
    for (int x = this.x + 1; x < this.x + width - 1; x += 3) {
      $g.drawLine(x, this.y + y, x, this.y + y);
    }
    
    // The pre-increment covers the one pixel the dotted line uses, matching the y++ in
    // paintLabels.
    if (++y > height) {
      return;
    }
    
    Log.drawLabel($g, this.x+1                    , this.y + y,     3,  3, 2);
    y += rowHeight;
    
    if (y > height) {
      return;
    }              
     
    Log.drawLabel($g, this.x+1                    , this.y + y,     3,  5, 2);
    y += rowHeight;
    
    if (y > height) {
      return;
    }              
    
    Log.drawLabel($g, this.x+1                    , this.y + y,     3, 7, 1);
    Log.drawLabel($g, this.x+1+AppState.pageRows , this.y + y,     2,  11, 1); 
    
    y += rowHeight;

    if (y > height) {
      return;
    }              
    
    Log.drawLabel($g, this.x+1                    , this.y + y,     3,  8, 1);
    Log.drawLabel($g, this.x+1+AppState.pageRows , this.y + y,     2,  11, 1);
    
    y += rowHeight;
            
    if (y > height) {
      return;
    }  
            
    // Red dotted line
    $g.setColor(0xC00000);
    
    for (int x = this.x + 1; x < this.x + width - 1; x += 3) {
      $g.drawLine(x, this.y + y, x, this.y + y);
    }
    
    if (++y > height) {
      return;
    } 
            
    Log.drawLabel($g, this.x+1                    , this.y + y,     1,  10, 2);
    y += rowHeight;
    
    if (y > height) {
      return;
    } 

    Log.drawLabel($g, this.x+1                    , this.y + y,     1,  10, 1);
    Log.drawLabel($g, this.x+1+AppState.pageRows , this.y + y,     1,  12, 1); 
    y += rowHeight;
    
    if (y > height) {
      return;
    }  
    
    Log.drawLabel($g, this.x+1                    , this.y + y,     3,  11, 2);
  }

  /**
   * Draws the paused tab 2 view as a left table of six rows stepping rowHeight + 4 and a right
   * table of seven rows stepping rowHeight, then the value text for both.
   */
  private void paintCenterLayout(Graphics $g) {
    // LEFT TABLE
    Log.drawLabel($g, this.x+1                    , this.y+ 2,     1,  10, 1);
    Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ 2,     1,  2, 1); 
    int y = 2 + (rowHeight + 4);
    Log.drawLabel($g, this.x+1                    , this.y+ y,     2,  6, 2);
    y += rowHeight + 4;
    Log.drawLabel($g, this.x+1                    , this.y+ y,     1,  3, 2);
    y += rowHeight + 4;
    Log.drawLabel($g, this.x+1                    , this.y+ y,     1,  5, 2);
    y += rowHeight + 4;
    Log.drawLabel($g, this.x+1                    , this.y+ y,     3,  1, 2);
    y += rowHeight + 4;
    Log.drawLabel($g, this.x+1                    , this.y+ y,     2,  16, 1);
    Log.drawLabel($g, this.x+1+AppState.pageRows, this.y+ y,     3,  2, 1);
    
    // Red line separates the two halves
    $g.setColor(0xFF0000);
    $g.drawLine(this.x + width / 2 - 1, this.y,
                this.x + width / 2 - 1, this.y + height);
    
    // RIGHT TABLE
    Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ 2, 3, 3, 2);
    // The right table's second row starts one rowHeight below the top caption, like the right-half
    // value loops below.
    y = 2 + rowHeight;
    Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y, 3, 5, 2);
    y += rowHeight;
    Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y, 3, 7, 1);
    Log.drawLabel($g, this.x+width/2 + 1 + AppState.pageRows , this.y+ y, 2, 11, 1);
    y += rowHeight;
    Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y, 3, 8, 1);
    Log.drawLabel($g, this.x+width/2 + 1 + AppState.pageRows , this.y+ y, 2, 11, 1);
    y += rowHeight;
    Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y, 1, 10, 2);
    y += rowHeight;
    Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y, 1, 10, 1);
    Log.drawLabel($g, this.x+width/2 + 1 + AppState.pageRows , this.y+ y, 1, 12, 1);
    y += rowHeight;
    Log.drawLabel($g, this.x+width/2 + 1                 , this.y+ y, 3, 11, 2);

    // Captions are drawn even while $labels is null; only the value text needs it.
    if ($labels == null) {
      return;
    }
    
    $g.setClip(this.x, this.y, width, height);
    
    y = 4;
    for (int i = 0; i < 6; i++) {
      $g.setColor($colors[i]);
      Log.drawString($g, $labels[i], this.x+width/2 - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
      y += (rowHeight + 4);
    }
    
    y = 4;
    for (int i = 6; i < 10; i++) {
      $g.setColor($colors[i]);
      Log.drawString($g, $labels[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
      y += rowHeight;
    }
    
    // No extra pixel before the last group, since the right table has no dotted lines.
    for (int i = 10; i < 13; i++) {
      $g.setColor($colors[i]);
      Log.drawString($g, $labels[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
      y += rowHeight;
    }
  }

  /**
   * Places the value text for paintGridLayout: six rows, then one extra pixel and four rows, then
   * one extra pixel and three rows, mirroring the dotted-line pixels of that caption layout.
   */
  private void paintLabels(Graphics $g) {
    if ($labels == null) { // Don't draw anything if labels have not been assigned yet
      return;
    }

    $g.setClip(this.x, this.y, width, height);
    
    int y = 4;
    for (int i = 0; i < 6; i++) {
      $g.setColor($colors[i]);
      Log.drawString($g, $labels[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
      y += rowHeight;
    }

    y++;
    for (int i = 6; i < 10; i++) {
      $g.setColor($colors[i]);
      Log.drawString($g, $labels[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
      y += rowHeight;
    }

    y++;
    for (int i = 10; i < 13; i++) {
      $g.setColor($colors[i]);
      Log.drawString($g, $labels[i], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
      y += rowHeight;
    }
  }
  
  /**
   * Draws a header row and a line under it, then as many entries as fit below, taking them from
   * the end of entries_array.
   */
  private void paintChart(Graphics $g) {
      $g.setColor(0xC00000);
      Log.drawLabel($g, this.x+1+(Log.charWidth << 1), this.y + 2, 3, 15, 1);
      Log.drawLabel($g, this.x+1+Log.charWidth * 7, this.y + 2, 2, 7, 1);
      Log.drawLabel($g, this.x+width - 2 - (Log.charWidth << 1), this.y + 2, 3, 5, 1);

      int y = 2 + (AppState.fontHeight + 2);
      $g.drawLine(this.x + 1, this.y + y, this.x+width - 2, this.y + y);
      y += 3;
      
    if (entries_array == null
        || entries_array.length == 0) {
      return;
    }
    
    // Rows are counted with a two-pixel minimum gap. For example, h = 100 and charHeight 10 give
    // 100 / 12 = 8 rows.
    int h = (height - y);
    int rows = h/(2 + Log.charHeight);
    
    int entries = entries_array.length;
    
    // Find the largest gap between rows that still fits into the panel
    int gap = 2;
    // Widens the gap until the rows no longer fit: with 8 rows of height 10 in 100 pixels, gap 2
    // leaves 6 pixels and gap 3 leaves -1, so the loop stops at 3.
    while (rows > 1) {
      if (h - (gap * (rows - 1)) - (rows * Log.charHeight) < 0) {
        break;
      }
      gap++;
    }
    
    // Steps back to the last gap that fit, 2 in that example; when rows is 1 or less the loop
    // never runs and the gap becomes 1.
    gap--;
    // A third of the leftover space goes above the first row: (100 - 14 - 80) / 3 = 2 in that
    // example.
    y += (h - (gap * (rows - 1)) - (rows * Log.charHeight))/3;
    
    // Show the last entries that fit
    int first;
    // Only the newest rows are shown: 12 entries with 8 rows start at index 4, while 5 entries
    // with 8 rows start at 0 and the loop below stops at the end of the array.
    if (entries - rows > 0) {
      first = entries - rows;
    } else {
      first = 0;
    }
    
    // Carry the last long first-column text up to the first visible row
    int last_long = first;
    while (last_long >= 0) {
      if(entries_array[last_long][0].length() >= 4) {
        break;
      }
      last_long--;
    }
    // Only text longer than 4 characters is copied into the first visible row, so a 4-character
    // text stops the search without being copied.
    if(last_long >= 0 && entries_array[last_long][0].length() > 4) {
      entries_array[first][0] = entries_array[last_long][0];
    }
    
    for (int i = first; i < rows + first; i++) {
      if (i < entries_array.length) {
        
        // Texts under 4 characters are drawn in yellow, right-aligned in a five-character column;
        // longer ones are drawn in grey from the left edge.
        if(entries_array[i][0].length() < 4) {
          // Short text is aligned right
          $g.setColor(0xFFFF00);
          Log.drawString($g, entries_array[i][0], this.x+2 + Log.charWidth * 5, this.y + y, Graphics.TOP | Graphics.RIGHT);
        } else {
          // Long text is aligned left
          $g.setColor(0xC0C0C0);
          Log.drawString($g, entries_array[i][0], this.x+2, this.y + y, Graphics.TOP | Graphics.LEFT);
        }
        
        // The middle and right texts take the color with the same index as the row, not its
        // position on screen.
        $g.setColor(leftColors[i]);
        Log.drawString($g, entries_array[i][1], this.x+2 + Log.charWidth * 5 + 3, this.y + y, Graphics.TOP | Graphics.LEFT);
        
        $g.setColor(rightColors[i]);
        Log.drawString($g, entries_array[i][2], this.x+width - 4, this.y + y, Graphics.TOP | Graphics.RIGHT);
        
        y += (gap + Log.charHeight);
      }
    }
  }

  /**
   * Draws six captions near the middle and a red dotted grid of eleven lines across the panel,
   * with a short dotted vertical line at the center in every other band.
   */
  private void paintRedHatching(Graphics $g) {
    // LEFT TABLE

    int y = ((bigRowHeight - AppState.fontHeight) / 2);
    // The captions start two pageRows left of the middle.
    int x = this.x + 1 + width/2 - (AppState.pageRows << 1);
    Log.drawLabel($g, x                   , this.y + y,     4,  15, 1);
    Log.drawLabel($g, x + AppState.pageRows, this.y + y,     5,  1, 3);  
    // Each caption moves down two grid bands (bigRowHeight + 1 each), so captions fall in every
    // other band.
    y += ((bigRowHeight << 1) + 2);
    Log.drawLabel($g, x                   , this.y + y,         5,  4, 4); 
    y += ((bigRowHeight << 1) + 2);              
    Log.drawLabel($g, x                   , this.y + y,         5,  8, 3);
    y += ((bigRowHeight << 1) + 2);
    Log.drawLabel($g, x                   , this.y + y,         5,  11, 3);
    y += ((bigRowHeight << 1) + 2);
    Log.drawLabel($g, x                   , this.y + y,         5,  14, 3);
    y += ((bigRowHeight << 1) + 2);
    Log.drawLabel($g, x                   , this.y + y,         4,  16, 1);
    Log.drawLabel($g, x + AppState.pageRows, this.y + y,         1,  15, 2); 
    
    // Red grid lines
    y = ((bigRowHeight - AppState.fontHeight) / 2) + bigRowHeight - 1;
    
    $g.setColor(137, 1, 1);
    
    for (int k = 0; k < 11; k++) {
      for (int x1 = this.x + 1; x1 < this.x + width - 1; x1 += 3) { // Red dotted lines
        $g.drawLine(x1, this.y + y - ((bigRowHeight - AppState.fontHeight) / 2), 
                    x1, this.y + y - ((bigRowHeight - AppState.fontHeight) / 2));
      }
      // On even k the vertical dots fill the band below that line; in the example that is the band
      // from 19 to 40, which holds no caption.
      if (k % 2 == 0) {
        for (int y1 = 0; y1 < bigRowHeight; y1 += 3) { // Red dotted vertical line
          $g.drawLine(this.x + width / 2, this.y + y + y1, this.x + width / 2, this.y + y + y1);
        }
      }
      y += bigRowHeight + 1;
    }
  }

  /**
   * Draws the paused tab 6 view: a left table of six caption rows split by three dotted lines, a
   * vertical divider, and a right table whose rows stay level with the left ones.
   */
  private void paintDualGrid(Graphics $g) {
    // LEFT TABLE
    int y = ((bigRowHeight - AppState.fontHeight) / 2) ;
    Log.drawLabel($g, this.x+1                    , this.y + y,     3,  1, 1);
    Log.drawLabel($g, this.x+1+AppState.pageRows , this.y + y,     3,  10, 1);
    y += bigRowHeight;
    
    Log.drawLabel($g, this.x+1                        , this.y + y, 2,  6, 2);
    y += bigRowHeight;
     
    // Red dotted line
    $g.setColor(0xFF0000);
    
    for (int x = this.x + 1; x < this.x + width - 1; x += 3) {
      $g.drawLine(x, this.y + y - ((bigRowHeight - AppState.fontHeight) / 2), 
                  x, this.y + y - ((bigRowHeight - AppState.fontHeight) / 2));
    }
    
    // The two pixels after each line are matched by the y += 2 steps in the right table.
    y += 2;
    Log.drawLabel($g, this.x+1                    , this.y + y,     3,  1, 1);
    Log.drawLabel($g, this.x+1+AppState.pageRows , this.y + y,     3,  9, 1);
    y += bigRowHeight;
    
    Log.drawLabel($g, this.x+1                    , this.y + y,     2,  6, 2);
    y += bigRowHeight;
    
    // Red dotted line
    for (int x = this.x + 1; x < this.x + width - 1; x += 3) {
      $g.drawLine(x, this.y + y - ((bigRowHeight - AppState.fontHeight) / 2), 
                  x, this.y + y - ((bigRowHeight - AppState.fontHeight) / 2));
    }
    
    y += 2;
    // While AppState.running is set the three captions are one character width plus 3 pixels
    // apart; otherwise they use fixed 7-pixel steps.
    if (AppState.running) {
      Log.drawLabel($g, this.x+1                    , this.y + y,     4,  4, 1);
      Log.drawLabel($g, this.x+1+Log.charWidth + 3 , this.y + y,     4,  5, 1);
      Log.drawLabel($g, this.x+1+(Log.charWidth << 1) + 6 , this.y + y,     4,  6, 1);
    } else {
      Log.drawLabel($g, this.x+1                    , this.y + y,     4,  4, 1);
      Log.drawLabel($g, this.x+1 + 7  , this.y + y,     4,  5, 1);
      Log.drawLabel($g, this.x+1 + 14 , this.y + y,     4,  6, 1);
    }
    
    y += bigRowHeight;
    
    Log.drawLabel($g, this.x+1                , this.y + y,       4, 1, 3);
    y += bigRowHeight;
    
    // Red dotted line
    for (int x = this.x + 1; x < this.x + width - 1; x += 3) {
      $g.drawLine(x, this.y + y - ((bigRowHeight - AppState.fontHeight) / 2), 
                  x, this.y + y - ((bigRowHeight - AppState.fontHeight) / 2));
    }

    // Line divider
    $g.drawLine(this.x + width / 2 - Log.charWidth - 1, this.y, this.x + width / 2 - Log.charWidth - 1, this.y + height);
    
    // RIGHT TABLE
    
    y = ((bigRowHeight - AppState.fontHeight) / 2);
    int x = this.x + width / 2 - Log.charWidth;
    Log.drawLabel($g, x + 1                   , this.y + y,     4,  15, 1);
    Log.drawLabel($g, x + 1 + AppState.pageRows, this.y + y,     5,  1, 3);  
    y += bigRowHeight;
    
    Log.drawLabel($g, x + 1               , this.y + y,         5,  4, 4); 
    y += bigRowHeight;
    
    // These two pixels match the left table's gap after its first dotted line, keeping both tables
    // on the same rows.
    y += 2;
    Log.drawLabel($g, x + 1               , this.y + y,         5,  8, 3);
    y += bigRowHeight;
    
    Log.drawLabel($g, x + 1               , this.y + y,         5,  11, 3);
    y += bigRowHeight;
    y += 2;
    
    Log.drawLabel($g, x + 1               , this.y + y,         5,  14, 3);
    y += bigRowHeight;
    
    Log.drawLabel($g, x + 1               , this.y + y,         4,  16, 1);
    Log.drawLabel($g, x + 1 + AppState.pageRows, this.y + y,         1,  15, 2); 
  }

  // Shorten a label: drop its last four characters, add a dot and the
  // rest of the first six characters if needed, and cut it to the space left.
  private String fitText(String $text) {
    
    // Needs at least four characters for the delete and, when fewer than six remain, at least six
    // for the substring; draw only calls it with 7 or more.
    int origlen = $text.length();
      
    StringBuffer sb = new StringBuffer($text);
    sb.delete(origlen - 4, origlen);
    
    int newlen = sb.length();
    
    // For example, "ABCDEFGH" loses "EFGH" to become "ABCD", and as that is under six characters
    // it becomes "ABCD.EF".
    if(newlen < 6) {
      sb.append(".");
      sb.append($text.substring(newlen, 6));
    }
    
    // The character count left for this text: with width 120, pageRows 20 and charWidth 6 it is
    // (120 - 4 - 80) / 6 = 6, so "ABCD.EF" would be cut to "ABCD.E".
    int lastindex = (width - 4 - (AppState.pageRows << 2)) / Log.charWidth;
    
    if(lastindex < sb.length()) {
      sb.delete(lastindex, sb.length());
    }
    
    return sb.toString();
  }
  
  
  // Handle key input
  public final void handleKeys(boolean[] $keys) {
    // Key 0 wins when both keys are set; the view's keys are reset only after an action was sent.
    if ($keys[0]) {
      notifyAction(actionBase + 2);
      listener.getView().resetKeys();
    } else if ($keys[1]) {
      notifyAction(actionBase + 3);
      listener.getView().resetKeys();
    } 
  }

  /**
   * Actions are sent on press only, so releases need no handling.
   */
  public final void releaseKeys(boolean[] $keys) { }

  // Handle touch event
  public final void pointerPressed(int x, int y) {
    // The tap is tested against owner, the screen passed to the superclass, rather than this
    // panel's own rectangle.
    if (owner.contains(x, y)) {
      notifyAction(actionBase + 1);
      listener.getView().resetKeys();
    }
  }

  /**
   * Row sizes are fixed in the constructor, so there is nothing to recompute here.
   */
  public final void layout() { }
}
