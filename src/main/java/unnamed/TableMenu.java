/*
 * Displays a scrollable table in the control's rectangle: a fixed first column of row labels, a
 * window of further columns that slides sideways, a highlighted cursor row, an optional scroll bar
 * and a title. setHeaders must run first, because it sizes the grid (column width, row height,
 * visible rows) and creates the hit rectangles that setCells, draw and the pointer handlers use.
 * setCells then stores the rows, rewrites coded columns to display names, builds row labels and
 * measures per-column widths. Row 0 of the grid is the header, so rowCursor counts data lines from
 * 1 and rowOffset is the index of the first data row shown. Keys and taps change these two values
 * and columnIndex, and moves past an edge, selections and two extra keys are reported through
 * notifyAction as commandBase plus 2 to 8.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 表格菜单控件
 * 支持表头、表格行、分页滚动、颜色高亮
 */
public final class TableMenu extends Control {
  /** 命令基数 */
  private int commandBase = 0;
  /** 滚动条 */
  private ScrollBar scrollBar = null;
  /** 列表区域矩形 */
  private Rect listArea = null;
  /** 滚动条区域矩形 */
  private Rect scrollArea = null;
  /** 左箭头区域 */
  private Rect leftArrowArea = null;
  /** 右箭头区域 */
  private Rect rightArrowArea = null;
  /** 左箭头图片 */
  private Image arrowLeftImage;
  /** 右箭头图片 */
  private Image arrowRightImage;
  /** 表格图标图片 */
  private Image tableImage;
  /** 表头 */
  private String[] headers = null;
  /** 表格数据 */
  private String[][] cells = null;
  /** 行标签（通常为第一列） */
  private String[] rowLabels = null;
  /** 对齐方式数组 */
  private int[] alignments = null;
  /** 单元格颜色 */
  private int[][] colors = null;
  /** 列宽 */
  private int colWidth = 0;
  /** 行高 */
  private int rowHeight = 0;
  /** 可见行数 */
  private int visibleRows = 0;
  /** 当前列索引 */
  private int columnIndex = 0;
  /** 行偏移 */
  private int rowOffset = 0;
  /** 行光标 */
  private int rowCursor = 1;
  /** 每页列数 */
  private int columnsPerPage = 2;
  /** 对齐模式 */
  private int alignMode = 0;
  /** 是否显示表格图标 */
  private boolean showTable = false;
  /** 列代码数组 */
  private String[] codes;
  /** 各列宽度 */
  private int[] columnWidths = null;
  /** 各列结束位置 */
  private int[] columnEnds = null;
  /** 最后一列是否已完整显示 */
  private boolean moreColumns = false;
  /** 标题 */
  private String title = null;
  /** 保存的列索引 */
  private int savedColumn;
  /** 保存的行偏移 */
  private int savedRowOffset;
  /** 保存的行光标 */
  private int savedRowCursor;

  /**
   * Uses the shared stock-screen rectangle from AppState and the given command base; the byte
   * argument is not read.
   */
  public TableMenu(int commandBase, byte unused) {
    super(AppState.stockScreen);
    this.commandBase = commandBase;
  }

  /**
   * Uses the same rectangle as above with a fixed command base of 2000, so notifications arrive as
   * 2002 through 2008; the argument is not read.
   */
  public TableMenu(int unused) {
    super(AppState.stockScreen);
    this.commandBase = 2000;
  }

  /**
   * Places the table in the given rectangle, with notifications offset from commandBase.
   */
  public TableMenu(Rect rect, int commandBase) {
    super(rect);
    this.commandBase = commandBase;
  }

  /**
   * Sizes the layout from the header texts and must run before setCells or draw, which index
   * columnWidths, alignments and the area rectangles created here. Widths start from the header
   * text alone; if rows are already held, computeWidths replaces them with widths that also cover
   * the cell text. The boolean argument is not read.
   */
  public final void setHeaders(String[] headers, boolean unused) {
    this.headers = headers;
    // 计算列宽
    this.columnWidths = new int[this.headers.length];
    this.columnEnds = new int[this.headers.length];
    int i;
    for (i = 0; i < this.columnWidths.length; i++)
      this.columnWidths[i] = Math.max(
        this.columnWidths[i], 
        AppState.font.stringWidth(this.headers[i]));
    int totalWidth = 0;
    // Each column gets 8 pixels of padding, and columnEnds collects running right edges: headers
    // 30 and 40 pixels wide give widths 38 and 48 and ends 38 and 86.
    for (i = 0; i < this.columnWidths.length; i++) {
      this.columnWidths[i] += 8;
      totalWidth += this.columnWidths[i];
      this.columnEnds[i] += totalWidth;
    }
    if (this.cells != null)
      this.computeWidths();
    this.alignments = new int[this.headers.length];
    TableMenu self = this;
    if (self.headers != null) {
      // The width of this fixed string is the floor for the widest header, so short headers still
      // get a usable slot width.
      int maxWidth = AppState.font.stringWidth("\u81f3\u5c11\u5bbd\u5ea6");
      for (i = 0; i < self.headers.length; i++) {
        maxWidth = Math.max(maxWidth, AppState.font.stringWidth(self.headers[i]));
      }
      // Columns per page is how many widest-header slots, each with a 5-pixel gap, fit across the
      // control, with a minimum of 2.
      self.columnsPerPage = self.width / (maxWidth + 5);
      self.columnsPerPage = self.columnsPerPage < 2 ? 2 : self.columnsPerPage;
      int screenId;
      if ((screenId = ScreenStackCanvas.getInstance().getCurrentScreen().getId()) >= 3000 && 
        screenId <= 3088) {
        self.columnsPerPage = 2;
      }
      self.columnsPerPage = 3;
      // Starting from width divided by columns, the loop grows colWidth until a row would overflow
      // and then steps back one, leaving the largest colWidth for which colWidth * columnsPerPage
      // does not exceed width.
      self.colWidth = self.width / self.columnsPerPage;
      // 取能放下的最大列宽
      while (true) {
        if (self.width - self.colWidth * self.columnsPerPage < 0) {
          self.colWidth--;
          // Row height starts at font height plus 5, which fixes how many rows fit; the inner loop
          // then widens rows as far as that count still fits. With height 100 and font height 12,
          // rowHeight 17 gives 5 rows, growth stops at 21 (105 > 100), and 20 is kept.
          self.rowHeight = AppState.fontHeight + 5;
          self.visibleRows = self.height / self.rowHeight;
          // 取能放下的最大行高
          while (true) {
            if (self.height - self.rowHeight * self.visibleRows < 0) {
              self.rowHeight--;
              // 构建各区域矩形
              self.listArea = new Rect(
                self.x,
                self.y,
                self.colWidth * self.columnsPerPage,
                self.rowHeight * self.visibleRows);
              // The scroll-bar hit area is the rightmost 15 pixels below the header line.
              self.scrollArea = new Rect(
                self.x + self.width - 15,
                self.y + AppState.fontHeight + 3,
                15,
                self.height - 5 - AppState.fontHeight);
              // These two halves of the top row are the first arrow hit areas; computeWidths later
              // replaces them with 12-pixel boxes.
              self.leftArrowArea = new Rect(
                0,
                self.y,
                self.colWidth * self.columnsPerPage / 2,
                self.rowHeight);
              self.rightArrowArea = new Rect(
                self.x + self.colWidth * self.columnsPerPage / 2,
                self.y,
                self.colWidth * self.columnsPerPage / 2,
                self.rowHeight);
              // 加载图片
              if (self.arrowLeftImage == null) {
                // The images load only on the first call; later calls reuse them.
                self.arrowLeftImage = Log.loadImage("/screen/a1.png");
                self.arrowRightImage = Log.loadImage("/screen/a2.png");
                self.tableImage = Log.loadImage("/screen/table.png");
              }
              break;
            }
            self.rowHeight++;
          }
          break;
        }
        self.colWidth++;
      }
    }
    // 列数少时调整
    if (this.headers.length < this.columnsPerPage) {
      this.columnsPerPage = this.headers.length;
      this.colWidth = this.width / this.columnsPerPage;
      while (true) {
        if (this.width - this.colWidth * this.columnsPerPage < 0) {
          this.colWidth--;
          break;
        }
        this.colWidth++;
      }
    }
    // 默认第一列左对齐，其余右对齐
    this.alignments[0] = 4;
    for (i = 1; i < this.alignments.length; i++) {
      this.alignments[i] = 8;
    }
  }

  /**
   * Switches draw to the second layout for the first header and the labels; the argument is not
   * read, and nothing here switches back to mode 0.
   */
  public final void setCenterMode(int unused) {
    this.alignMode = 1;
  }

  /**
   * Codes line up by index with cell columns and are read by setCells, so they must be set before
   * the rows arrive to have any effect.
   */
  public final void setCodes(String[] codes) {
    this.codes = codes;
  }

  /**
   * Measures each column as the widest of its header and all its cells, plus 8 pixels, refills
   * columnEnds as running totals, and places 12-pixel arrow boxes just right of the first column
   * and at the right edge. Every row must hold at least as many entries as there are headers,
   * because each row is read up to headers.length; null cells count as zero width. It reads
   * rowHeight, so setHeaders must already have sized the rows.
   */
  private void computeWidths() {
    this.columnWidths = new int[this.headers.length];
    this.columnEnds = new int[this.headers.length];
    for (int i = 0; i < this.columnWidths.length; i++) {
      this.columnWidths[i] = AppState.font.stringWidth(this.headers[i]);
    }
    int[][] cellWidths = new int[this.cells.length][this.headers.length];
    int i, j;
    for (i = 0; i < cellWidths.length; i++) {
      for (j = 0; j < cellWidths[i].length; j++) {
        cellWidths[i][j] = 0;
      }
    }
    for (i = 0; i < cellWidths.length; i++) {
      for (j = 0; j < cellWidths[i].length; j++) {
        if (this.cells[i][j] != null)
          cellWidths[i][j] = AppState.font.stringWidth(this.cells[i][j]);
      }
    }
    for (i = 0; i < cellWidths.length; i++) {
      for (j = 0; j < cellWidths[i].length; j++) {
        this.columnWidths[j] = Math.max(this.columnWidths[j], cellWidths[i][j]);
        this.columnWidths[j] = Math.max(this.columnWidths[j], 
          AppState.font.stringWidth(this.headers[j]));
      }
    }
    int totalWidth = 0;
    for (i = 0; i < this.columnWidths.length; i++) {
      this.columnWidths[i] += 8;
      totalWidth += this.columnWidths[i];
      this.columnEnds[i] += totalWidth;
    }
    // The left arrow box sits in the gap that draw leaves between the first column and the movable
    // columns; the right box takes the last 12 pixels.
    this.leftArrowArea = new Rect(this.x + this.columnWidths[0], this.y, 12, this.rowHeight);
    this.rightArrowArea = new Rect(this.x + this.width - 12, this.y, 12, this.rowHeight);
  }

  /**
   * Replaces the rows and colors, then returns the cursor to where it was if that position still
   * exists. A null array is ignored and the current rows stay. The cell arrays are kept and
   * rewritten in place rather than copied. colors needs an entry for every cell that draw shows,
   * since draw reads colors[j][col] for each one.
   */
  public final void setCells(String[][] cells, int[][] colors) {
    if (cells == null) {
      return;
    }
    TableMenu self = this;

    // 保存当前滚动状态
    self.savedColumn = self.columnIndex;
    self.savedRowOffset = self.rowOffset;
    self.savedRowCursor = self.rowCursor;
    if (self.cells != null) {
      if (cells.length > 0 && self.cells.length > 0 && cells[0] != null && self.cells[0].length != cells[0].length) {
        self.cells = null;
      }
    }

    self.cells = cells;

    // 根据 codes 转换单元格内容
    if (self.codes != null) {
      for (int j = 0; j < self.codes.length; j++) {
        if (self.codes[j].equals("1026")) {
          for (int i = 0; i < self.cells.length; i++)
            if (j < self.cells[i].length)
              self.cells[i][j] = TradeTables.getOrderTypeName(self.cells[i][j]);
        } else if (self.codes[j].equals("1028")) {
          for (int i = 0; i < self.cells.length; i++)
            if (j < self.cells[i].length)
              self.cells[i][j] = TradeTables.getCurrencyName(self.cells[i][j]);
        } else if (self.codes[j].equals("1214")) {
          for (int i = 0; i < self.cells.length; i++)
            if (j < self.cells[i].length)
              self.cells[i][j] = TradeTables.getCancelFlagName(self.cells[i][j]);
        } else if (self.codes[j].equals("1193")) {
          for (int i = 0; i < self.cells.length; i++)
            if (j < self.cells[i].length)
              self.cells[i][j] = TradeTables.getFundFlowName(self.cells[i][j]);
        } else if (self.codes[j].equals("1021")) {
          for (int i = 0; i < self.cells.length; i++)
            if (j < self.cells[i].length)
              self.cells[i][j] = TradeTables.getAccountTypeName(self.cells[i][j]);
        }
      }
    }

    self.colors = colors;
    // Row labels come from each row's first column.
    self.rowLabels = new String[self.cells.length];

    // 计算行标签（第一列）并截断过长文本
    for (int j = 0; j < self.rowLabels.length; j++) {
      self.rowLabels[j] = self.cells[j][0];
      // A label wider than one column loses its last character until it fits or is down to 4
      // characters, so a label can still overflow at 4.
      while (AppState.font.stringWidth(self.rowLabels[j]) > self.colWidth && 
        self.rowLabels[j].length() > 4) {
        self.rowLabels[j] = self.rowLabels[j].substring(0, 
          self.rowLabels[j].length() - 1);
      }
    }

    // 设置滚动条
    if (self.cells.length > self.visibleRows) {
      if (self.getCursorIndex() == 0 && self.columnIndex == 0) {
        self.scrollBar = new ScrollBar(new Rect(
          self.x + self.width - 3,
          self.y + AppState.fontHeight + 3,
          3,
          self.height - 5 - AppState.fontHeight), self.cells.length);
      }
    } else {
      self.scrollBar = null;
    }

    // 尝试恢复之前的滚动位置
    TableMenu tm = self;
    // The saved column and offset are restored only while they still index into the new headers
    // and rows; the cursor line itself is not range-checked.
    if (tm.headers != null && tm.cells != null && 
      tm.savedColumn < tm.headers.length && 
      tm.savedRowOffset < tm.cells.length) {
      tm.columnIndex = tm.savedColumn;
      tm.rowOffset = tm.savedRowOffset;
      tm.rowCursor = tm.savedRowCursor;
    }

    int screenId;
    // Screens with ids from 3000 to 3999 start at the top-left instead of the restored position.
    if ((screenId = ScreenStackCanvas.getInstance().getCurrentScreen().getId()) >= 3000 && 
      screenId < 4000) {
      self.columnIndex = 0;
      self.rowOffset = 0;
      self.rowCursor = 1;
    }

    // Per-column widths are recomputed from the new cells; without headers the widths stay as they
    // were.
    if (self.headers != null) {
      self.computeWidths();
    }
  }

  /**
   * Sets the first movable column directly, with no range check; draw shows columns from column +
   * 1 onward.
   */
  public final void setColumn(int column) {
    this.columnIndex = column;
  }

  /**
   * Turns on the table image under the last row. It also makes Down on the last row send
   * commandBase + 3 and makes pageDown report the bottom.
   */
  public final void setShowTable(boolean flag) {
    this.showTable = flag;
  }

  /**
   * Repaints the whole control on each call in a fixed order: black background, cursor row, first
   * header and labels, movable headers with arrows, cells, scroll bar and title. Headers and
   * alignments are read without a null check, so they must be set. Each text block is clipped to
   * its own area and the clip is reset to the control afterwards, so long strings don't spill into
   * the next area.
   */
  public final void draw(Graphics graphics) {
    graphics.setFont(AppState.font);
    graphics.setClip(this.x, this.y, this.width, this.height);
    graphics.setColor(0);
    graphics.fillRect(this.x, this.y, this.width, this.height);

    // 绘制选中行高亮和边框
    Graphics g = graphics;
    TableMenu self = this;
    g.setColor(153, 102, 102);
    // The cursor row is painted at rowHeight * rowCursor; because row 0 is the header, rowCursor 1
    // is the first data line under it.
    if (self.cells != null && self.cells.length > 0) {
      g.setColor(96, 96, 96);
      g.fillRect(self.x + 1, self.y + self.rowHeight * self.rowCursor + 1, 
        self.width - 2, self.rowHeight - 1);
      g.setColor(128, 128, 128);
      g.drawRect(self.x, self.y + self.rowHeight * self.rowCursor, 
        self.width - 2, self.rowHeight - 1);
    }

    // 绘制表头（第一列）
    g.setColor(65535);
    // In mode 0 the x position follows the column's anchor: the column centre, 4 pixels in from
    // its right edge, or 2 pixels in from the left.
    if (self.alignMode == 0) {
      int align;
      int textX = self.x;
      if ((align = self.alignments[0]) == 1) {
        textX += self.columnWidths[0] / 2;
      } else if (align == 8) {
        textX = textX + self.columnWidths[0] - 4;
      } else if (align == 4) {
        textX += 2;
      }
      g.drawString(self.headers[0], textX, self.y + 2, align | 16);
    } else if (self.alignMode == 1) {
      g.drawString(self.headers[0], 
        self.x + self.columnWidths[0] / 2, self.y + 2, 1 | 16);
    }

    // 绘制行标签（第一列）
    if (self.rowLabels != null && self.rowLabels.length > 0) {
      // Labels are clipped to the first column and the visibleRows - 1 data lines, and the loop
      // shows at most that many rows from rowOffset. Data row j lands on line j + 1 - rowOffset,
      // so with rowOffset 5, row 5 sits just under the header.
      g.setClip(self.x, self.y + self.rowHeight, 
        self.columnWidths[0], self.rowHeight * (self.visibleRows - 1));
      for (int j = self.rowOffset; 
        j < self.rowLabels.length && 
        j <= self.rowOffset + self.visibleRows - 2; j++) {
        if (self.alignMode == 0) {
          int align;
          int textX = self.x;
          if ((align = self.alignments[0]) == 1) {
            textX += self.columnWidths[0] / 2;
          } else if (align == 8) {
            textX = textX + self.columnWidths[0] - 4;
          } else if (align == 4) {
            textX += 2;
          }
          int anchor = align | 16;
          // Each label takes the colour of its row's first cell.
          g.setColor(self.colors[j][0]);
          g.drawString(self.rowLabels[j], textX, 
            self.y + self.rowHeight * (j + 1 - self.rowOffset), anchor);
        } else if (self.alignMode == 1) {
          g.drawString(self.rowLabels[j], 
            self.x + self.columnWidths[0] - 4, 
            self.y + self.rowHeight * (j + 1 - self.rowOffset), 8 | 16);
        }
      }
      g.setClip(self.x, self.y, self.width, self.height);
    }

    // 绘制带箭头的表头（可移动列）
    if (self.columnIndex + 1 < self.headers.length) {
      // The area starts 12 pixels past the first column and leaves 12 pixels at the right; these
      // are the gaps where the arrows are drawn.
      int areaX = self.x + self.columnWidths[0] + 12;
      int areaW = self.width - areaX - 12;
      g.setClip(areaX, self.y, areaW, self.rowHeight);
      int numCols = 0;
      int accum = 0;
      // Columns from columnIndex + 1 are taken while their summed width fits in the area; the
      // first one that doesn't fit ends the run.
      for (int j = self.columnIndex + 1; j < self.headers.length; j++) {
        if (accum + self.columnWidths[j] <= areaW) {
          accum += self.columnWidths[j];
          numCols++;
        } else {
          break;
        }
      }
      self.moreColumns = false;
      int totalWidth = 0;
      // If even the next column is too wide, only that column is drawn, inside the clipped area.
      // When it is the last column, moreColumns records that nothing lies further right.
      if (numCols == 0) {
        // 没有能完整放下的列时只绘制下一列
        int col = self.columnIndex + 1;
        g.setColor(65535);
        int align = 0;
        if (col < self.alignments.length) {
          align = self.alignments[col];
        }
        int textX = 0;
        if (align == 1) {
          textX = areaX + self.columnWidths[col] / 2;
        } else if (align == 8) {
          textX = areaX + areaW - 4;
        } else if (align == 4) {
          textX = areaX + 4;
        }
        g.drawString(self.headers[col], textX, self.y + 2, align | 16);
        if (col == self.headers.length - 1 && areaW > 0) {
          self.moreColumns = true;
        }
      } else {
        // 绘制多列
        int totalUsed = 0;
        for (int j = self.columnIndex + 1; j < self.columnIndex + 1 + numCols; j++) {
          totalUsed += self.columnWidths[j];
        }
        // The fitted columns are centred. With an area 200 wide and columns of 60, 70 and 80, the
        // first two use 130 and the third would make 210, so two are drawn starting 35 pixels in.
        int offset = (areaW - totalUsed) / 2;
        for (int col = self.columnIndex + 1; 
          col < self.columnIndex + 1 + numCols; col++) {
          g.setColor(65535);
          int align = self.alignments[col];
          int textX = areaX + totalWidth + offset;
          if (align == 1) {
            textX += self.columnWidths[col] / 2;
          } else if (align == 8) {
            textX = textX + self.columnWidths[col] - 4;
          } else if (align == 4) {
            textX += 4;
          }
          g.drawString(self.headers[col], textX, self.y + 2, align | 16);
          totalWidth += self.columnWidths[col];
          // moreColumns is set once the last header has been drawn within the area; moveRight then
          // refuses further moves and the right arrow is hidden.
          if (col == self.headers.length - 1 && totalWidth < areaW) {
            self.moreColumns = true;
          }
        }
      }
      g.setClip(self.x, self.y, self.width, self.height);
      // The left arrow shows whenever the window has moved off the first movable column. The right
      // arrow shows unless the last column is already in view or columnIndex equals headers.length
      // - columnsPerPage - 1.
      if (self.columnIndex != 0) {
        g.drawImage(self.arrowLeftImage, 
          areaX - 12 + 1, self.y + (self.rowHeight - 9) / 2, 16 | 4);
      }
      if (!self.moreColumns && self.columnIndex != 
        self.headers.length - self.columnsPerPage - 1) {
        g.drawImage(self.arrowRightImage, 
          self.width - self.arrowRightImage.getWidth() - 1, 
          self.y + (self.rowHeight - 9) / 2, 16 | 4);
      }
    }

    // 绘制表格数据
    if (self.cells != null) {
      g = graphics;
      self = this;
      if (self.columnIndex + 1 < self.headers.length) {
        int areaX = self.x + self.columnWidths[0] + 12;
        int areaW = self.width - areaX - 12;
        int usedWidth = 0;
        // Cells use the same area as the headers, clipped to the data lines below the header.
        g.setClip(areaX, self.y + self.rowHeight, 
          areaW, self.rowHeight * (self.visibleRows - 1));
        int numCols = 0;
        for (int j = self.columnIndex + 1; 
          j < self.headers.length && 
          usedWidth + self.columnWidths[j] <= areaW; j++) {
          usedWidth += self.columnWidths[j];
          numCols++;
        }
        if (numCols == 0) {
          // 没有能完整放下的列时只绘制下一列
          int col = self.columnIndex + 1;
          g.setColor(65535);
          // Cell text is always anchored at its right edge (8 | 16) while textX follows the
          // column's alignment. With the default right alignment, text ends 4 pixels in from the
          // column's right edge.
          int align = self.alignments[col];
          int textX = 0;
          if (align == 1) {
            textX = areaX + self.columnWidths[col] / 2;
          } else if (align == 8) {
            textX = areaX + areaW - 4;
          } else if (align == 4) {
            textX = areaX + 4;
          }
          for (int j = self.rowOffset; 
            j < self.rowLabels.length && 
            j <= self.rowOffset + self.visibleRows - 2; j++) {
            // Rows shorter than the column, or with a null cell, are skipped rather than failing.
            if (j < self.cells.length && 
              col < self.cells[j].length && 
              self.cells[j][col] != null) {
              g.setColor(self.colors[j][col]);
              g.drawString(self.cells[j][col], textX, 
                self.y + self.rowHeight * (j + 1 - self.rowOffset), 8 | 16);
            }
          }
        } else {
          // 绘制多列
          usedWidth = 0;
          int totalUsed = 0;
          for (int j = self.columnIndex + 1; 
            j < self.columnIndex + 1 + numCols; j++) {
            totalUsed += self.columnWidths[j];
          }
          int offset = (areaW - totalUsed) / 2;
          for (int col = self.columnIndex + 1; 
            col < self.columnIndex + 1 + numCols; col++) {
            g.setColor(65535);
            int align = self.alignments[col];
            int textX = areaX + usedWidth + offset;
            if (align == 1) {
              textX += self.columnWidths[col] / 2;
            } else if (align == 8) {
              textX = textX + self.columnWidths[col] - 4;
            } else if (align == 4) {
              textX += 4;
            }
            for (int j = self.rowOffset; 
              j < self.rowLabels.length && 
              j <= self.rowOffset + self.visibleRows - 2; j++) {
              if (j < self.cells.length && 
                col < self.cells[j].length && 
                self.cells[j][col] != null) {
                g.setColor(self.colors[j][col]);
                g.drawString(self.cells[j][col], textX, 
                  self.y + self.rowHeight * (j + 1 - self.rowOffset), 8 | 16);
              }
            }
            usedWidth += self.columnWidths[col];
          }
        }
        g.setClip(self.x, self.y, self.width, self.height);
        // The table image is centred 5 pixels below the last data line, which can fall outside the
        // control when there are more rows than fit.
        if (self.showTable) {
          g.drawImage(self.tableImage, 
            self.x + self.width / 2, 
            self.y + self.rowHeight * (self.rowLabels.length + 1 - self.rowOffset) + 5, 
            1 | 16);
        }
      }
    }

    // 绘制滚动条
    if (this.scrollBar != null) {
      this.scrollBar.draw(graphics);
    }

    // 绘制标题
    if (this.title != null) {
      // The title is drawn centred on the control's width, on the first data line rather than in
      // the header.
      Graphics gx = graphics;
      TableMenu t = this;
      String text = t.title;
      int textX = t.width / 2;
      int textY = t.y + t.rowHeight;
      g = gx;
      gx.setColor(16777215);
      // An 8-character title that starts with one of these four prefixes loses its first two
      // characters, and the result loses two more if it then starts with one of the five below. So
      // SH123456 shows as 123456, and SHSC1234 becomes SC1234 and then 1234.
      if (text.length() == 8 && 
        (text.startsWith("SH") || 
         text.startsWith("SZ") || 
         text.startsWith("BI") || 
         text.startsWith("OF"))) {
        text = text.substring(2);
      }
      if (text.startsWith("SC") || 
        text.startsWith("DC") || 
        text.startsWith("ZC") || 
        text.startsWith("SF") || 
        text.startsWith("SG")) {
        text = text.substring(2);
      }
      g.drawString(text, textX, 
        textY + (t.rowHeight - AppState.fontHeight) / 2, 1 | 16);
    }
  }

  /**
   * Returns the row under the cursor; it fails if no rows are held.
   */
  public final String[] getCurrentRow() {
    return this.cells[this.rowOffset + this.rowCursor - 1];
  }

  public final String[][] getCells() {
    return this.cells;
  }

  /**
   * Converts the on-screen cursor to a row index: rowOffset 4 and rowCursor 2 give row 5.
   */
  public final int getCursorIndex() {
    return this.rowOffset + this.rowCursor - 1;
  }

  public final int getRowCount() {
    return this.cells.length;
  }

  /**
   * Moves back to the first row and column and drops the rows.
   */
  public final void reset() {
    this.rowOffset = 0;
    this.rowCursor = 1;
    this.columnIndex = 0;
    // The next reply may bring another column set, which setHeaders must not measure old rows by.
    this.cells = null;
  }

  public final void resetRows() {
    this.rowOffset = 0;
    this.rowCursor = 1;
  }

  /**
   * Puts the cursor on the last row. With 12 rows and visibleRows 6, rowCursor becomes 5 and
   * rowOffset 7, so rows 7 to 11 are shown. With fewer rows than visibleRows, the view stays at
   * the top and the cursor goes to the last row.
   */
  public final void scrollToEnd() {
    if (this.cells.length >= this.visibleRows) {
      this.rowCursor = this.visibleRows - 1;
      this.rowOffset = this.cells.length - this.rowCursor;
    } else {
      this.rowOffset = 0;
      this.rowCursor = this.cells.length;
    }
    if (this.scrollBar != null) {
      this.scrollBar.setIndex(this.cells.length - 1);
    }
  }

  /**
   * Acts on one key per call, checked by index in the order up, down, left, right, 5, 6 and
   * select. Each branch clears the shared key array afterwards so a press acts only once. Up and
   * Down move the cursor and page when it crosses the visible lines; edges, selection and keys 5
   * and 6 are passed on through notifyAction.
   */
  public final void handleKeys(boolean[] keys) {
    if (keys[0]) {
      // 上键
      TableMenu self = this;
      if (self.rowLabels != null && self.headers != null) {
        // When rows outnumber the visibleRows - 1 data lines, Up from the top line jumps a whole
        // page back and puts the cursor on the bottom line: visibleRows 6, rowOffset 5 and
        // rowCursor 1 give rowOffset 0 and rowCursor 5. Going back past row 0 pins the cursor to
        // the first row and sends commandBase + 2.
        if (self.rowLabels.length > self.visibleRows - 1) {
          if (self.rowCursor == 1) {
            self.rowOffset -= self.visibleRows - 1;
            self.rowCursor = self.visibleRows - 1;
            if (self.rowOffset < 0) {
              self.rowOffset = 0;
              self.rowCursor = 1;
              self.notifyAction(self.commandBase + 2);
            }
          } else {
            self.rowCursor--;
          }
        } else {
          self.rowCursor--;
          if (self.rowCursor <= 0) {
            self.rowCursor = 1;
            self.notifyAction(self.commandBase + 2);
          }
        }
        // The scroll bar is told to step back on every Up press, including one that stays on the
        // first row.
        if (self.scrollBar != null) {
          self.scrollBar.stepBack();
        }
      }
      ScreenStackCanvas.getInstance().resetKeys();
    } else if (keys[1]) {
      // 下键
      TableMenu self = this;
      if (self.rowLabels != null && self.headers != null) {
        // On the last row, Down moves no further; with showTable set it sends commandBase + 3
        // instead.
        if (self.rowCursor + self.rowOffset == self.rowLabels.length) {
          if (self.showTable) {
            self.notifyAction(self.commandBase + 3);
          }
        } else if (self.rowLabels.length > self.visibleRows - 1) {
          // Down from the bottom line starts the next page with the cursor on its first line,
          // adding visibleRows - 1 to rowOffset.
          if (self.rowCursor >= self.visibleRows - 1) {
            self.rowCursor = 1;
            self.rowOffset += self.visibleRows - 1;
          } else {
            self.rowCursor++;
          }
        } else {
          self.rowCursor++;
          if (self.rowCursor > self.rowLabels.length) {
            self.rowCursor = self.rowLabels.length;
          }
        }
        if (self.scrollBar != null) {
          self.scrollBar.stepForward();
        }
      }
      ScreenStackCanvas.getInstance().resetKeys();
    } else if (keys[2]) {
      // 左键（移动列）
      boolean atStart = moveLeft();
      // moveLeft returns true when already at the first column, which is sent on as commandBase +
      // 4; the end reported by moveRight is sent as commandBase + 5.
      if (atStart) {
        notifyAction(commandBase + 4);
      }
      ScreenStackCanvas.getInstance().resetKeys();
    } else if (keys[3]) {
      // 右键（移动列）
      boolean atEnd = moveRight();
      if (atEnd) {
        notifyAction(commandBase + 5);
      }
      ScreenStackCanvas.getInstance().resetKeys();
    } else if (keys[5]) {
      // 另一个按键动作
      notifyAction(commandBase + 7);
      ScreenStackCanvas.getInstance().resetKeys();
    } else if (keys[6]) {
      notifyAction(commandBase + 8);
      ScreenStackCanvas.getInstance().resetKeys();
    } else if (keys[4]) {
      // 选择键
      notifyAction(commandBase + 6);
      ScreenStackCanvas.getInstance().resetKeys();
    }
  }

  /**
   * 向上翻页
   * @return 是否到达顶部
   */
  public final boolean pageUp() {
    // Pages back by visibleRows - 2 rows, so one row of the old page stays in view. It returns
    // true without moving when already at the first row. If the offset drops below 0, both offset
    // and cursor go back to the top; otherwise the cursor line is kept.
    if (this.rowLabels != null && this.headers != null) {
      if (this.rowLabels.length > this.visibleRows - 1) {
        if (this.rowCursor == 1 && this.rowOffset == 0) {
          return true;
        }
      } else if (this.rowCursor == 1) {
        return true;
      }
      this.rowOffset -= this.visibleRows - 2;
      if (this.rowOffset < 0) {
        this.rowOffset = 0;
        this.rowCursor = 1;
      }
    }
    return false;
  }

  /**
   * 向下翻页
   * @return 是否到达底部
   */
  public final boolean pageDown() {
    // Pages forward by visibleRows - 2 rows and clamps the cursor to the last row. With 12 rows,
    // visibleRows 6, rowOffset 8 and rowCursor 3, the offset becomes 12, which is past the rows,
    // so it goes back to 8 and the cursor to 4, the last row. Returns true only when already on
    // the last row with showTable set.
    if (this.rowLabels != null && this.headers != null) {
      // When the rows fill the data lines exactly, the cursor just moves to the last line.
      if (this.rowLabels.length == this.visibleRows - 1) {
        this.rowCursor = this.visibleRows - 1;
        return false;
      }
      if (this.rowCursor + this.rowOffset == this.rowLabels.length && this.showTable) {
        return true;
      }
      this.rowOffset += this.visibleRows - 2;
      if (this.rowLabels.length < this.rowOffset + this.rowCursor) {
        if (this.rowLabels.length <= this.rowOffset) {
          this.rowOffset -= this.visibleRows - 2;
          this.rowCursor = this.rowLabels.length - this.rowOffset;
        } else {
          this.rowCursor = this.rowLabels.length - this.rowOffset;
        }
      }
    }
    return false;
  }

  /**
   * 向左移动列
   * @return 是否到达最左列
   */
  public final boolean moveLeft() {
    // Shifts the column window one place left and returns true when it was already at the first
    // column; with no rows or headers it also returns true.
    if (this.rowLabels != null && this.headers != null) {
      boolean atEnd = false;
      this.columnIndex--;
      if (this.columnIndex < 0) {
        atEnd = true;
      }
      this.columnIndex = this.columnIndex < 0 ? 0 : this.columnIndex;
      return atEnd;
    }
    return true;
  }

  /**
   * 向右移动列
   * @return 是否到达最右列
   */
  public final boolean moveRight() {
    // Returns true without moving once the last column is in view. Any move sets columnsPerPage to
    // 1 for good, so columnIndex is capped at headers.length - 1. It also returns true when that
    // cap is hit, or when there are no rows or headers.
    if (this.rowLabels != null && this.headers != null) {
      if (this.moreColumns) {
        return true;
      }
      this.columnsPerPage = 1;
      boolean atEnd = false;
      this.columnIndex++;
      if (this.columnIndex > this.headers.length - this.columnsPerPage) {
        atEnd = true;
      }
      this.columnIndex = this.columnIndex > this.headers.length - this.columnsPerPage ? 
        this.headers.length - this.columnsPerPage : this.columnIndex;
      return atEnd;
    }
    return true;
  }

  /**
   * On key release, only the four direction keys are handled again.
   */
  public final void releaseKeys(boolean[] keys) {
    if (keys[0] || keys[1] || keys[2] || keys[3]) {
      handleKeys(keys);
    }
  }

  /**
   * Taps on the scroll area page up or down by setting the up or down flag in the shared key
   * array, for the key loop to act on; taps in the list move the cursor. Arrow areas are ignored
   * here and handled in pointerReleased. The areas come from setHeaders, so it must have run
   * first.
   */
  public final void pointerPressed(int px, int py) {
    if (this.cells == null) {
      return;
    }
    if (!this.leftArrowArea.contains(px, py) && 
      !this.rightArrowArea.contains(px, py)) {
      if (this.scrollArea.contains(px, py)) {
        if (this.scrollArea != null && this.scrollBar != null) {
          Rect r;
          // py becomes relative to the top of the scroll area and is compared with the thumb:
          // above it means Up, below its end means Down, and on it does nothing.
          if ((py = py - (r = this.scrollArea).y) < this.scrollBar.getThumbPosition()) {
            // 点击滚动条上方
            ScreenStackCanvas.getInstance().getKeyArray()[0] = true;
            ScreenStackCanvas.getInstance().getKeyArray();
            return;
          }
          if (py > this.scrollBar.getThumbPosition() + this.scrollBar.getThumbLength()) {
            // 点击滚动条下方
            ScreenStackCanvas.getInstance().getKeyArray()[1] = true;
            ScreenStackCanvas.getInstance().getKeyArray();
            return;
          }
        }
      } else if (this.listArea.contains(px, py)) {
        Rect r;
        int row;
        if ((row = (py - (r = this.listArea).y) / this.rowHeight) <= 
          this.rowLabels.length - this.rowOffset) {
          this.rowCursor = row <= 0 ? 1 : row;
          this.rowCursor = this.rowCursor > this.rowLabels.length - this.rowOffset ? 
            this.rowLabels.length - this.rowOffset : this.rowCursor;
          if (this.scrollBar != null) {
            // The scroll bar index is the absolute row: cursor line minus one, plus rowOffset.
            this.scrollBar.setIndex(this.rowCursor - 1 + this.rowOffset);
          }
        }
      }
    }
  }

  /**
   * Release checks the arrows first, then list taps. A list tap moves the cursor to the tapped row
   * as in pointerPressed, then raises the select key and handles it at once, sending commandBase +
   * 6.
   */
  public final void pointerReleased(int px, int py) {
    if (this.leftArrowArea.contains(px, py)) {
      moveLeft();
    } else if (this.rightArrowArea.contains(px, py)) {
      moveRight();
    } else if (this.rowLabels != null && this.listArea.contains(px, py)) {
      Rect r;
      int row;
      if ((row = (py - (r = this.listArea).y) / this.rowHeight) <= 
        this.rowLabels.length - this.rowOffset) {
        this.rowCursor = row <= 0 ? 1 : row;
        this.rowCursor = this.rowCursor > this.rowLabels.length - this.rowOffset ? 
          this.rowLabels.length - this.rowOffset : this.rowCursor;
        ScreenStackCanvas.getInstance().getKeyArray()[4] = true;
        this.handleKeys(ScreenStackCanvas.getInstance().getKeyArray());
      }
    }
  }

  public final void pointerDragged(int px, int py) {
    if (this.cells == null) {
      return;
    }
  }

  public final void layout() {
  }

  /**
   * Sets the text that draw shows on the first data line; null hides it.
   */
  public final void setTitle(String title) {
    this.title = title;
  }
}
