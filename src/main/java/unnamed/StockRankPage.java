/*
 * Shows a ranking table of stock quotes for one market board, or a board chooser when opened with
 * page id 4000. update builds the widgets, restores a saved column order, resolves the board's
 * list type and calls refreshList. refreshList sends one request with list type, sort key, sort
 * order, start offset and page size. onResponse decodes the reply into per-row text and colour
 * arrays, reorders columns when a saved order exists, and fills the table. post turns key,
 * soft-key and menu events into paging, sort changes, column changes or navigation; each change
 * updates scrollOffset, sortOrder or selectedSort and then requests again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 涨跌排行
 * 
 */
public final class StockRankPage extends BasePage {
  private PopupMenu menu;
  private FieldOrderScreen columnPage;
  private ClockTitleBar rankTitle;
  private SoftKeyBar softKeys;
  private RatingBar loader;
  private TableMenu stockTable;
  private ScrollList optionList;

  /**
   * Codes of the rows from the last reply, in row order; null until the first reply arrives, and
   * post ignores select events until then.
   */
  private String[] stockCodes = null;
  // 列名
  private String[] columnNames = {"股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "振幅%", "涨速%", "换手%", "量比",
      "委比%", "市盈", "市净", "代码"};
  /**
   * Top-level menu entries for board pages; post switches on the selected position, so entries 2
   * to 9 must keep this order to open the matching screen.
   */
  private String[] tabNames = {"沪深市场", "排序方式", "大盘指数", "上证重指", "全球指数", "股指/期货", "开放基金", "港股行情", "外汇市场", "字段设定", "导航"};
  private String[] navNames = {"首页", "功能表", "委托", "社区", "设置"};
  /**
   * Shares one board position with boardNames, rankTitles, pageIds and pageIndexMap; all five
   * arrays hold 13 entries in the same order.
   */
  private String[] boardTitles = {"沪深Ａ股   ", "创   业   板       ", "上证Ａ股   ", "上证Ｂ股   ", "深证Ａ股   ", "深证Ｂ股   ", "上证国债   ", "深证国债   ",
      "上证基金   ", "深证基金   ", "ETF基金", "LOF基金", "中小企业   "};
  private String[] rankTitles = {"排行-沪深Ａ股", "排行-创业板股", "排行-上证Ａ股", "排行-上证Ｂ股", "排行-深证Ａ股", "排行-深证Ｂ股", "排行-上证国债", "排行-深证国债",
      "排行-上证基金", "排行-深证基金", "排行-ETF基金", "排行-LOF基金", "排行-中小企业"};
  private String[] boardNames = {"沪深Ａ股", "创业板股", "上证Ａ股", "上证Ｂ股", "深证Ａ股", "深证Ｂ股", "上证国债", "深证国债", "上证基金", "深证基金", "ETF基金", "LOF基金", "中小企业"};
  /**
   * Page id for each board position; update finds this page's id here to get selectedIndex, and
   * menu and chooser choices index it to open another board.
   */
  private int[] pageIds = {4002, 4012, 4003, 4004, 4005, 4006, 4007, 4008, 4009, 4010, 4015, 4016, 4011};
  /**
   * List type sent in the request and expected back in the reply, per board position; e.g. page id
   * 4003 sits at position 2, giving list type 11.
   */
  private int[] pageIndexMap = {0, 25, 11, 12, 21, 22, 13, 23, 14, 24, 15, 16, 1};
  /**
   * Group 0 menu entries and table titles on the two bond pages, 4013 first and 4014 second.
   */
  private String[] bondTitles = {"上证国债 ", "深证国债 "};
  // 菜单
  private String[] menuTitles = {"沪深国债", "排序方式", "字段设定"};

  /**
   * Board position of this page in pageIds; it stays 0 for ids that are not found there, including
   * 4000, 4013 and 4014.
   */
  private int selectedIndex;

  // 排序方式名称
  private String[] sortFieldNames = {"涨幅", "最新", "振幅", "涨速", "换手", "量比", "委比", "市盈", "市净"};
  // 排序索引值
  private int[] sortKeys = {1, 4, 22, 25, 21, 20, 26, 23, 24};

  // 选中的排序方式
  private int selectedSort = 0; // 从0开始計数
  // 排序顺序
  private byte sortOrder = 0;

  // 获取市场的查询类型
  private int listType = 0;

  // 每页最多请求多少行数据
  private int pageSize = AppState.titleHeight;
  // 设置从第几条开始请求数据
  private int scrollOffset = 0;

  /**
   * For each table slot, the columnNames index shown there, or a negative value to leave the slot
   * out; it needs at least 17 entries. Null means all 17 columns in their default order.
   */
  private int[] columnVisibility;

  public StockRankPage(int pageId) {
    super(pageId);
    columnVisibility = null;
  }

  public final void update() {

    // Built while columnVisibility is still null from the constructor; the menu handlers rebuild
    // it with the current order before showing it.
    columnPage = new FieldOrderScreen(columnNames, columnVisibility, 6000, this);
    softKeys = new SoftKeyBar(1000, AppState.marketScreen, "选择", "返回");
    showWidget(softKeys);
    // subPage is the loading indicator; refreshList starts it and onResponse stops it.
    subPage = new LoadingBar();
    addWidget(subPage);

    // 标题
    rankTitle = new ClockTitleBar(AppState.homeScreen, "涨跌排行");
    addWidget(rankTitle);

    if (AppState.zoom == 1) {
      loader = new RatingBar(AppState.newsScreen, 7000);
    } else {
      loader = new RatingBar(AppState.newsScreen, AppState.listItems);
    }

    String cfg;
    // The column order is kept in this record store under CASH_RF_SET as a joined int string; a
    // missing or empty value leaves columnVisibility null.
    RecordCache rs = new RecordCache("DZHtianyuan1");
    if ((cfg = rs.getString("CASH_RF_SET")) != null) {
      if (cfg != null && cfg.length() > 0)
        columnVisibility = Log.parseInts(cfg);
    }

    switch (pageId) {

      // The chooser page sends no request; choosing a row (events 1007, 4006 or 4007) opens a new
      // page for the pageIds entry at that row.
      case 4000:
        optionList = new ScrollList(4000, AppState.accountScreen);
        optionList.setShowIndex(true);
        optionList.setMode(1);
        optionList.addItems(boardTitles);

        showWidget(optionList);
        break;

      // The bond pages use list types 13 and 23, the same values pageIndexMap gives the 上证国债 and
      // 深证国债 boards, with the shorter three-entry menu.
      case 4013: // 上海国债
      case 4014: // 深证国债

        // 进度条
        if (AppState.zoom == 1) {
          loader = new RatingBar(AppState.newsScreen, 7000);
          addWidget(loader);
        } else {
          loader = new RatingBar(AppState.newsScreen, AppState.listItems);
          addWidget(loader);
          addPopup(loader);
        }

        softKeys.setLeftText("菜单");

        stockTable = new TableMenu(2000, (byte) 0);

        menu = new PopupMenu(this, 2101, 3000);
        menu.setItems(menuTitles, true);

        // 设置菜单
        menu.setItems(bondTitles, 0, selectedIndex);
        // 排序方式
        menu.setSubOptions(sortFieldNames, 1);

        if (pageId == 4013) {
          rankTitle.setLabel("上海国债");
          listType = 13;
        } else if (pageId == 4014) {
          rankTitle.setLabel("深证国债");
          listType = 23;
        }
        
        // 刷新排序数据
        refreshList();

        break;

      // Any other id is looked up in pageIds; an id that is not found keeps selectedIndex and
      // listType at 0, the 沪深Ａ股 board.
      default:

        for (int i = 0; i < pageIds.length; i++) {
          if (pageIds[i] == pageId) {
            selectedIndex = i;
            listType = pageIndexMap[selectedIndex];
            break;
          }
        }

        // 进度条
        if (AppState.zoom == 1) {
          loader = new RatingBar(AppState.newsScreen, 7000);
          addWidget(loader);
        } else {
          loader = new RatingBar(AppState.newsScreen, AppState.listItems);
          addWidget(loader);
          addPopup(loader);
        }

        rankTitle.setLabel(boardTitles[selectedIndex]);
        softKeys.setLeftText("菜单");

        // 表
        stockTable = new TableMenu(2000, (byte) 0);

        // 菜单
        menu = new PopupMenu(this, 2101, 3000);
        menu.setItems(tabNames, true);

        // 设置菜单
        menu.setItems(boardNames, 0, selectedIndex);
        // 排序方式
        menu.setSubOptions(sortFieldNames, 1);
        // Sub-lists are attached at tabNames positions 0, 1 and 10; post reads menu.getGroup() to
        // tell where a choice came from: 0 boards, 1 sort fields, 10 navigation, -1 a top-level
        // entry.
        menu.setSubOptions(navNames, 10);

        // 刷新排序数据
        refreshList();

        break;

    }

  }

  // 真正地做刷新工作
  private void refreshList() {
    // Shows the loading indicator and takes the table off screen until onResponse rebuilds and
    // shows it.
    subPage.start();
    addPopup(subPage);
    removeWidget(stockTable);

    // 初始化请求包
    PacketWriter writer = new PacketWriter(2955);
    // Field order must match what onResponse expects back: list type, field mask, sort key, order,
    // start offset, row count. The reply echoes the list type, and a mismatch drops it.
    writer.writeShort(listType);

    // 字段掩码
    writer.writeShort(0x1FF);

    // 排序类型
    writer.writeByte(sortKeys[selectedSort]);

    // 排序顺序
    writer.writeByte(sortOrder);

    // 请求起始位置
    writer.writeShort(scrollOffset);
    // 请求多少条数据
    writer.writeShort(pageSize);
    // 发送请求
    Request request = new Request(writer, pageId);
    sendRequest(request);
    dispatchRequest(request);
    writer.close();

  }

  public final void paintOverlay(Graphics graphics) {
    super.paintOverlay(graphics);

  }

  public final void layout() {

  }

  public final void post(ArrayPrinter event) {
    if (event.getCode() == 1006 || event.getCode() == 2006) {
      // Selection before the first reply is ignored, because stockCodes and the table rows are not
      // yet set.
      if (stockCodes == null) {
        return;
      }
      // The table cursor index doubles as the row index into stockCodes; the whole list of codes
      // on this page is also stored in AppState.items.
      AppState.appUrl = stockCodes[stockTable.getCursorIndex()];
      AppState.appPath = stockTable.getCurrentRow()[0];
      AppState.items = stockCodes;
      navigator.setScreen(new StockDetailPage((byte) 0));
    } else if (event.getCode() == 1008 || event.getCode() == 2008 || event.getCode() == 4008) {
      navigator.removeScreen(this, true);
    } else if (event.getCode() == 1007) {
      // Event 1007 opens the highlighted board on the chooser page, and opens the menu on every
      // other page.
      if (pageId == 4000) {
        navigator.setScreen(new StockRankPage(pageIds[optionList.getSelectedIndex()]));
      } else {
        navigator.setScreen(menu);
      }
    } else if (event.getCode() == 2007) {
      navigator.setScreen(menu);
    } else if (event.getCode() == 2002) {
      // 判断当前cursorIndex为0并且当前页码为0时候，就是升序和降序切换
      if (scrollOffset == 0 && stockTable.getCursorIndex() == 0) {
        setFocusedWidget(stockTable);
        if (sortOrder == 1) {
          sortOrder = 0;
        } else {
          sortOrder = 1;
        }
        refreshList();
        // 判断当前cursorIndex为0并且页码大于0的时候，就是向上翻页
      } else if (scrollOffset > 0 && stockTable.getCursorIndex() == 0) {
        // Steps back one page, never below 0; e.g. offset 20 with pageSize 10 becomes 10.
        scrollOffset -= pageSize;
        scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
        refreshList();
      }

    } else if (event.getCode() == 2003) {
      // 点击向下的时候，直接向下翻页
      scrollOffset += pageSize;
      refreshList();
      stockTable.resetRows();
    } else if (event.getCode() == 3000) {
      // 判断是否从菜单过来的响应
      if (menu.getGroup() == -1) {

        if (pageId == 4013 || pageId == 4014) {
          // 获取选中的菜单
          switch (menu.getSelectedIndex()) {
            case 2:
              // Rebuilt so the field screen starts from the current column order rather than the
              // one captured in update.
              columnPage = new FieldOrderScreen(columnNames, columnVisibility, 6000, this);
              navigator.setScreen(columnPage);
              break;
          }
        } else {

          // 获取选中的菜单
          switch (menu.getSelectedIndex()) {
            case 2:
              navigator.removeScreen(this, true);
              navigator.setScreen(new MarketDataPage(1200));
              break;
            case 3:
              navigator.removeScreen(this, true);
              navigator.setScreen(new StockIndexScreen(5012));
              break;
            case 4:
              navigator.removeScreen(this, true);
              navigator.setScreen(new MarketScreen(5001));
              break;
            case 5:
              navigator.removeScreen(this, true);
              navigator.setScreen(new HelpScreen());
              break;
            case 6:
              navigator.removeScreen(this, true);
              navigator.setScreen(new FundScreen(2601));
              break;
            case 7:
              navigator.removeScreen(this, true);
              navigator.setScreen(new MarketScreen(5006));
              break;
            case 8:
              navigator.removeScreen(this, true);
              navigator.setScreen(new MarketScreen(5002));
              break;
            case 9:
              columnPage = new FieldOrderScreen(columnNames, columnVisibility, 6000, this);
              navigator.setScreen(columnPage);
              break;
          }
        }

      } else if (menu.getGroup() == 0) {
        // Switching boards removes this page first and then opens a new StockRankPage; on bond
        // pages index 0 maps to 4013 and index 1 to 4014.
        navigator.removeScreen(this, true);
        if (pageId == 4013 || pageId == 4014) {
          if (menu.getSelectedIndex() == 0) {
            navigator.setScreen(new StockRankPage(4013));
          } else if (menu.getSelectedIndex() == 1) {
            navigator.setScreen(new StockRankPage(4014));
          }
        } else {
          navigator.setScreen(new StockRankPage(pageIds[menu.getSelectedIndex()]));
        }
        // 排序方式
      } else if (menu.getGroup() == 1) {
        // A new sort field always restarts with sortOrder 0 but keeps the current scrollOffset.
        selectedSort = menu.getSelectedIndex();
        sortOrder = 0;
        refreshList();
        stockTable.resetRows();
        // 导航
      } else if (menu.getGroup() == 10) {
        // Navigation matches the visible labels in navNames, so these strings must stay identical
        // to that array.
        if (menu.getSelectedItem().equals("首页")) {
          
          navigator.showRoot(1001, true); 
          
        } else if (menu.getSelectedItem().equals("功能表")) {

          navigator.showRoot(1001, true); 
          navigator.setScreen(new HomeMenuScreen(1001));

        } else if (menu.getSelectedItem().equals("委托")) {

          navigator.showRoot(1001, true); 
         
          
          if (TradeTables.isLoggedIn()) {
            navigator.setScreen(new TradeMenuPage());
          } else {
            TradeTables.checkTwoAccounts(navigator);
          }

        } else if (menu.getSelectedItem().equals("社区")) {
           
          navigator.showRoot(1001, true); 
          
          navigator.setScreen(new WapPage(6000, buildMarketUrl(AppState.title), null));

        } else if (menu.getSelectedItem().equals("设置")) { 
          navigator.removeScreen(this, true);
          navigator.setScreen(new SettingsMenu(920));
        }
      }
    } else if (event.getCode() == 4007 || event.getCode() == 4006) {
      // Events 4006 and 4007 come from the chooser list and open the board at the highlighted row.
      navigator.setScreen(new StockRankPage(pageIds[optionList.getSelectedIndex()]));
    } else if (event.getCode() == 7004) {
      // Events 7004 and 7005 scroll the table sideways and keep focus on it.
      stockTable.moveLeft();
      setFocusedWidget(stockTable);
    } else if (event.getCode() == 7005) {
      stockTable.moveRight();
      setFocusedWidget(stockTable);
    } else if (event.getCode() == 7002) {
      // Only a true result from pageUp goes on to the same sort flip or previous-page logic as
      // event 2002; false just refocuses the table.
      if (!stockTable.pageUp()) {
        setFocusedWidget(stockTable);
        return;
      }
      // 判断当前cursorIndex为0并且当前页码为0时候，就是升序和降序切换
      if (scrollOffset == 0 && stockTable.getCursorIndex() == 0) {
        if (sortOrder == 1) {
          sortOrder = 0;
        } else {
          sortOrder = 1;
        }
        refreshList();
        // 判断当前cursorIndex为0并且页码大于0的时候，就是向上翻页
      } else if (scrollOffset > 0 && stockTable.getCursorIndex() == 0) {
        scrollOffset -= pageSize;
        scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
        refreshList();
      }
    } else if (event.getCode() == 7003) {
      // A true result from pageDown requests the next page; false only refocuses the table.
      if (stockTable.pageDown()) {
        // 点击向下的时候，直接向下翻页
        scrollOffset += pageSize;
        refreshList();
        stockTable.resetRows();
      } else {
        setFocusedWidget(stockTable);
      }
    } else if (event.getCode() == 6000) {
      // Takes the new order from the field screen and saves it so update restores it next time. It
      // then re-requests, so onResponse rebuilds the table with the new columns.
      columnVisibility = columnPage.fieldOrder;
      RecordCache rs = new RecordCache("DZHtianyuan1");
      rs.putString("CASH_RF_SET", Log.joinInts(columnVisibility));
      removeWidget(stockTable);
      stockTable.reset();
      refreshList();
    }



  }

  public final void onResponse(final Response response) {

    super.onResponse(response);

    // Stopped before the try, so the early return for a mismatched list type still leaves the
    // indicator stopped.
    subPage.stop();
    removePopup(subPage);

    try {

      byte[] data;
      // Only the 2955 reply is decoded; without it the table is not rebuilt.
      if ((data = response.getValue(2955)) != null) {

        // 初始化读取
        DataReader reader = new DataReader(data);
        // 获取返回的数据
        int alistNum = reader.readUnsignedShort();

        // Replies whose list type differs from this page's are dropped before any row is read.
        if (alistNum != listType) {
          return;
        }
        // nColFlag is a bit set naming the optional groups that follow each row's fixed fields.
        // Groups the table does not show are still read, so the reader stays aligned for the next
        // row.
        int nColFlag = reader.readUnsignedShort();
        // 总行数
        int totalElements = reader.readUnsignedShort();
        // 本次返回的行数
        int size = reader.readUnsignedShort();

        // Rows are first built in the default 17-column layout, with the name in column 0 and the
        // code in column 16.
        String[][] tableData = new String[size][columnNames.length];

        stockCodes = new String[size];

        int[][] textColor = new int[size][columnNames.length];

        for (int index = 0; index < size; index++) {
          stockCodes[index] = reader.readString();
          tableData[index][16] = stockCodes[index];
          textColor[index][16] = 0xFFFF00;

          tableData[index][0] = reader.readString();
          textColor[index][0] = 0xFFFF00;

          // 小数位数
          int decimals = reader.readByte();
          reader.readByte();

          // 昨收
          int lastPrice = reader.readIntLE();

          reader.readIntLE();

          // 最新
          int newPrice = reader.readIntLE();
          // 最高
          int maxPrice = reader.readIntLE();
          // 最低
          int minPrice = reader.readIntLE();
          // 成交额
          int totalSales = reader.readIntLE();

          // 列表类型为105时多一个字段
          if (alistNum == 105) {
            reader.readUnsignedShort();
          }

          int volumn = 0;
          /****************************************************************************************
           * 以下字段可以通过 nColFlag 字段进行合理控制
           **************************************************************************************** 
           */
          if ((nColFlag & (1 << 0)) == 1) {
            reader.readUnsignedShort();
            volumn = reader.readIntLE(); // 成交量
          }
          if (((nColFlag >> 1) & 1) == 1) {
            reader.readIntLE();
          }
          if (((nColFlag >> 2) & 1) == 1) {
            reader.readIntLE();
          }
          int speed = 0;
          if (((nColFlag >> 3) & 1) == 1) {
            speed = reader.readUnsignedShort();
          }
          int amplitude = 0;
          if (((nColFlag >> 4) & 1) == 1) {
            amplitude = reader.readUnsignedShort();
          }
          int changePercent = 0;
          if (((nColFlag >> 5) & 1) == 1) {
            changePercent = reader.readShort();
          }
          int turnover = 0;
          if (((nColFlag >> 6) & 1) == 1) {
            turnover = reader.readShort();
          }
          int openFunc = 0;
          if (((nColFlag >> 7) & 1) == 1) {
            openFunc = reader.readByte();
          }
          int pe = 0; // 市盈
          int pb = 0; // 市净
          if (((nColFlag >> 8) & 1) == 1) {
            pe = reader.readIntLE();
            pb = reader.readIntLE();
          }
          if (((nColFlag >> 9) & 1) == 1) {
            reader.readIntLE();
            reader.readIntLE();
          }
          if (((nColFlag >> 10) & 1) == 1) {
            reader.readIntLE();
            reader.readIntLE();
            reader.readIntLE();
            reader.readIntLE();
          }
          if (((nColFlag >> 11) & 1) == 1) {
            reader.readUnsignedShort();
            reader.readUnsignedShort();
            reader.readIntLE();
            reader.readIntLE();
            reader.readIntLE();
            reader.readByte();
            reader.readByte();
          }

          // A nonzero value turns the name white instead of yellow.
          if (openFunc != 0) {
            textColor[index][0] = 0xFFFFFF;
          }

          tableData[index][1] = Log.formatPrice(newPrice, decimals);
          // Colour comes from comparing with the previous close, and the change columns reuse it.
          textColor[index][1] = Log.compareColor(newPrice, lastPrice);
          // 涨幅
          tableData[index][2] = Log.formatPercent(newPrice, lastPrice);
          textColor[index][2] = textColor[index][1];
          // 涨跌
          tableData[index][3] = Log.formatChange(newPrice, lastPrice, decimals);
          textColor[index][3] = textColor[index][1];

          // 昨收
          tableData[index][4] = Log.formatPrice(lastPrice, decimals);
          textColor[index][4] = 0xFFFFFF;

          // 成交量
          tableData[index][5] = Log.formatAmount(Log.toLong(volumn));
          textColor[index][5] = 0xFFFF00;
          // 成交额
          tableData[index][6] = Log.formatAmount(Log.toLong(totalSales) * 10000L);
          textColor[index][6] = 0x00FFFF;

          // 最高
          tableData[index][7] = Log.formatPrice(maxPrice, decimals);
          textColor[index][7] = Log.compareColor(maxPrice, lastPrice);

          // 最低
          tableData[index][8] = Log.formatPrice(minPrice, decimals);
          textColor[index][8] = Log.compareColor(minPrice, lastPrice);

          // 振幅
          tableData[index][9] =
              Log.formatPercent((maxPrice - minPrice) + lastPrice, lastPrice);
          textColor[index][9] = 0xFFFFFF;

          // 涨速
          tableData[index][10] = Log.formatPercent(changePercent + 10000, 10000);
          textColor[index][10] = Log.signColor(changePercent);

          // 换手
          tableData[index][11] = Log.formatPercent(amplitude + 10000, 10000);
          textColor[index][11] = 0xFFFF00;

          // 量比
          tableData[index][12] = Log.formatPercent(speed + 10000, 10000);
          textColor[index][12] = 0xFFFFFF;

          // 委比
          tableData[index][13] = Log.formatPercent(turnover + 10000, 10000);
          textColor[index][13] = Log.signColor(turnover);
          // 市盈
          tableData[index][14] = Log.formatPrice(pe, 2);
          textColor[index][14] = 0xFFFF00;
          // 市净
          tableData[index][15] = Log.formatPrice(pb, 2);
          textColor[index][15] = 0xFFFFFF;

        }

        // 设置表格
        if (size == pageSize && size != totalElements) {
          stockTable.setShowTable(true);
        } else {
          stockTable.setShowTable(false);
        }

        if (columnVisibility == null) {
          stockTable.setHeaders(columnNames, false);
          stockTable.setCells(tableData, textColor);
        } else {
          // Slot i shows column columnVisibility[i], and negative slots are skipped; e.g. an order
          // starting {16, 0, -1, 1} shows code, name, then latest price.
          Vector ve = new Vector();
          for (int i = 0; i < columnNames.length; i++) {
            if (columnVisibility[i] >= 0) {
              ve.addElement(columnNames[columnVisibility[i]]);
            }
          }
          String[] names = new String[ve.size()];
          ve.copyInto(names);
          String[][] event = new String[tableData.length][names.length];
          int[][] cc = new int[tableData.length][names.length];
          for (int i = 0; i < tableData.length; i++) {
            int index = 0;
            for (int j = 0; j < columnNames.length; j++) {
              if (columnVisibility[j] >= 0) {
                event[i][index] = tableData[i][columnVisibility[j]];
                cc[i][index] = textColor[i][columnVisibility[j]];
                index++;
              }
            }
          }
          stockTable.setHeaders(names, false);
          stockTable.setCells(event, cc);
        }

        showWidget(stockTable);
        if (pageId == 4013) {
          rankTitle.setLabel(bondTitles[0]);
        } else if (pageId == 4014) {
          rankTitle.setLabel(bondTitles[1]);
        } else {
          rankTitle.setLabel(rankTitles[selectedIndex]);
        }
      }

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    subPage.stop();
    removePopup(subPage);

  }


  /**
   * 重写了父类的handleKeyInput
   */
  public final void handleKeyInput(boolean[] leftKey) {
    super.handleKeyInput(leftKey);
  }

}
