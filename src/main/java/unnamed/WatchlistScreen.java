/*
 * Shows the watchlist from AppState.messages as a quote table of at most pageSize rows. update
 * builds the widgets, restores a saved column order and, for page id 1100, sends the first quote
 * request. requestQuotes sends the next slice of codes and moves pageOffset past it; onResponse
 * decodes type 107 quote rows into cells and colors, then remaps columns through columnMap. Sync
 * replies (tag 2912) are handled in the same method. post starts syncs and page moves and sets
 * syncMode and ready, which onResponse then reads to choose the follow-up step and message.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 自选股页面，左右键切换字段,每页显示20个股票,默认字段:名称,最新,涨幅%,涨跌,昨收,成交量,成交额,最高,最低,
 * 振幅,涨速,换手,量比,委比,市盈,市净,代码
 */
public final class WatchlistScreen extends BasePage {

    /**
     * Sync step in progress: 0 full sync, 1 download, 2 upload, taken from the submenu index. It
     * becomes 3 internally once the download half of a full sync has finished and the upload half
     * has been sent.
     */
    private int syncMode;
    /**
     * Filled either by a sync download or by the latest quote reply; in the latter case its order
     * matches the table rows, so the table cursor index selects the code.
     */
    private String stockCodes[];
    private String stockNames[];
    /**
     * Each title's index is the source column index used when filling table and colors in
     * onResponse; index 0 is the name and the last index is the code.
     */
    private String column[];
    /** 列显示顺序 */
    private int columnMap[];
    /**
     * Top-level option menu items; the last one opens the ettringList submenu, registered as group
     * 3 in update.
     */
    private String selectMenu[];
    private String ettringList[];
    /**
     * False while a sync request is outstanding, so post ignores further sync choices; set back to
     * true when a 2912 reply arrives and on update.
     */
    private boolean ready;
    private TableMenu stockTable;
    private ClockTitleBar watchlistBox;
    private SoftKeyBar menuBar;
    private RatingBar scrollBar;
    private PopupMenu optionMenu;
    private FieldOrderScreen fieldScreen;
    /**
     * pageOffset is the index, in the reversed code list, just past the last code sent by
     * requestQuotes; it stays 0 when the whole list fits in one page.
     */
    private int pageSize, pageOffset;

    public WatchlistScreen() {

        super(1100);

        stockCodes = null;
        stockNames = null;

        column = new String[] { "股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "振幅", "涨速", "换手", "量比", "委比", "市盈", "市净", "代码" };

        selectMenu = new String[] { "批量处理", "分时走势", "字段设置", "自选同步" };
        ettringList = new String[] { "自选股同步", "自选股下载", "自选股上传" };
        /** 同步选项 */
        syncMode = 0;
        /** 操作状态 */
        ready = true;
        columnMap = null;

        pageSize = 20;
        pageOffset = 0;
    }

    public void update() {

        ready = true;
        // 添加导航条
        menuBar = new SoftKeyBar(1000, AppState.marketScreen, "菜单", "返回");
        showWidget(menuBar);

        // 加载进度条
        subPage = new LoadingBar();
        addWidget(subPage);

        // 滚动条
        if (AppState.zoom == 1) {
            scrollBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(scrollBar);
        } else {
            scrollBar = new RatingBar(AppState.newsScreen, AppState.listItems);
            addWidget(scrollBar);
            addPopup(scrollBar);
        }

        // A provisional label built from the message count; onResponse replaces it with the actual
        // row range once quotes arrive.
        watchlistBox = new ClockTitleBar(AppState.homeScreen, "我的自选" + "[1-" + (AppState.messages.size() - 1) + "]");
        addWidget(watchlistBox);

        // Only page id 1100, the id passed by the constructor, creates the table and option menu
        // and requests quotes.
        switch (pageId) {
        case 1100:
            stockTable = new TableMenu(2000, (byte) 0);
            // 设置菜单
            optionMenu = new PopupMenu(this, 2101, 3000);
            optionMenu.setItems(selectMenu, true);
            optionMenu.setSubOptions(ettringList, 3);

            requestQuotes();
            break;
        default:
            break;
        }

        // 从cache中读取
        String str;
        // The saved column order is used only when a quote reply is turned into table cells in
        // onResponse.
        RecordCache cache = new RecordCache("DZHtianyuan1");
        if (((str = cache.getString("SMLS")) != null) && (str.length() > 0)) {
            // Entry i names the source column shown at display position i; a negative entry hides
            // that position. onResponse reads column.length entries.
            columnMap = Log.parseInts(str);
        }
    }

    /**
     * Sync request 2912 whose leading byte 0 asks for the server copy of the list. Both full sync
     * and plain download start here, and syncMode tells onResponse which follow-up to take.
     */
    private void requestDownload() {

        Log.log("下载自选股代码");
        subPage.start();
        addPopup(subPage);

        PacketWriter p = new PacketWriter(2912);
        p.writeByte(0);
        p.writeString(AppState.sessionKey);
        p.writeString(AppState.token);
        sendRequest(new Request(p, pageId));
        p.close();
    }

    /**
     * Leading byte 1 marks an upload, followed by the whole current AppState.messages vector.
     */
    private void requestUpload() {

        Log.log("上传自选股代码");
        subPage.start();
        addPopup(subPage);

        PacketWriter p = new PacketWriter(2912);
        p.writeByte(1);
        p.writeString(AppState.sessionKey);
        p.writeString(AppState.token);
        p.writeStringVector(AppState.messages);
        sendRequest(new Request(p, pageId));
        p.close();
    }

    /**
     * Requests packet type 107 with flag bits 0 to 8 set (511). The reply carries its own flag
     * word, which onResponse uses to decide which optional fields follow each row.
     */
    private void requestQuotes() {

        subPage.start();
        addPopup(subPage);

        PacketWriter p = new PacketWriter(2955);
        p.writeShort(107);
        p.writeShort(1 | 2 | 4 | 8 | 16 | 32 | 64 | 128 | 256);

        Vector stock = new Vector();
        // Codes are sent in reverse order of AppState.messages, so the last stored code is
        // requested first.
        for (int i = AppState.messages.size() - 1; i >= 0; i--) {
            stock.addElement(AppState.messages.elementAt(i));
        }

        // When the list fits in one page, every code is sent and pageOffset is left unchanged;
        // only the paged branch skips codes of 2 characters or fewer.
        if (AppState.messages.size() <= pageSize) {
            p.writeStringVector(stock);
        } else {
            Vector pageStock = new Vector();
            int count = 0;
            int next = pageOffset;
            // Takes up to pageSize usable codes starting at pageOffset. With 45 codes it sends
            // indices 0–19 and sets pageOffset to 20, then 20–39 (40), then 40–44 (45). Skipped
            // short codes still advance next, so one page can span more than 20 indices.
            for (int i = pageOffset; i < stock.size(); i++) {
                if (count < pageSize) {
                    String code = (String) stock.elementAt(i);
                    if (code.length() > 2) {
                        pageStock.addElement(code);
                        count++;
                    }
                    next = i + 1;
                } else {
                    break;
                }
            }
            pageOffset = next;
            p.writeStringVector(pageStock);
        }

        Request request = new Request(p, pageId);
        sendRequest(request);
        dispatchRequest(request);
        p.close();
    }

    /**
     * 覆盖并在最后绘制的内容，公共函数
     */
    public void paintOverlay(Graphics g) {
        super.paintOverlay(g);
    }

    /**
     * 处理服务器返回的数据
     */
    public void onResponse(Response response) {
        // The loading bar is stopped up front, because the early return for other packet types
        // skips the trailing stop.
        super.onResponse(response);

        subPage.stop();
        removePopup(subPage);

        try {
            byte responseData[];
            if ((responseData = response.getValue(2912)) != null) {
                DataReader r = new DataReader(responseData);
                // 0 is success, 1 an unknown user name, 2 a wrong password; any other value falls
                // back to the generic retry message.
                int error = r.readByte();

                ready = true;

                // On failure in modes other than 0, the pending-progress alert (id 912) is removed
                // before the failure alert replaces it.
                if ((error != 0) && (syncMode != 0)) {
                    this.navigator.removeScreenById(912, true);
                }

                if (error == 0) {
                    // A full sync is two round trips. Mode 0 stores and caches the downloaded
                    // codes, switches to mode 3 and uploads; the upload reply in mode 3 reloads
                    // quotes and reports success. Mode 1 starts a new empty AppState.messages
                    // sized to the download before caching the codes and reloading quotes.
                    switch (syncMode) {
                    case 0:
                        stockCodes = r.readStringArray();
                        syncMode = 3;
                        cacheCodes();
                        requestUpload();
                        break;

                    case 1:
                        stockCodes = r.readStringArray();
                        AppState.messages = new Vector(stockCodes.length);
                        cacheCodes();
                        requestQuotes();
                        this.navigator.setScreen(new AlertDialog(912, "自选股下载成功"));
                        break;

                    case 2:
                        this.navigator.setScreen(new AlertDialog(912, "自选股上传成功"));
                        break;
                    case 3:
                        requestQuotes();
                        this.navigator.setScreen(new AlertDialog(912, "自选股同步成功"));
                        break;
                    }
                } else {
                    String message;
                    if (error == 1) {
                        message = "您的用户名不存在";
                    } else if (error == 2) {
                        message = "您的密码错误";
                    } else {
                        message = "未知错误,请重试";
                    }
                    switch (syncMode) {
                    case 0:
                    case 3:
                        this.navigator.setScreen(new AlertDialog(912, "自选股同步失败," + message));
                        break;
                    case 1:
                        this.navigator.setScreen(new AlertDialog(912, "自选股下载失败," + message));
                        break;
                    case 2:
                        this.navigator.setScreen(new AlertDialog(912, "自选股上传失败," + message));
                        break;
                    }
                }
            }

            if ((responseData = response.getValue(2955)) != null) {
                DataReader r = new DataReader(responseData);
                int packetType = r.readUnsignedShort();
                if ((packetType != 107)) {
                    return;
                }

                // Bit i set means optional block i follows every row. The reads below must keep
                // exactly this order and width, or every later field and row would be misread.
                int validFlags = r.readUnsignedShort();

                // 保留
                int tempValue = r.readUnsignedShort();

                // 表中股票数量
                int rows = r.readUnsignedShort();

                // One row per returned stock, laid out like column; colors holds the matching RGB
                // value for each cell.
                String table[][] = new String[rows][column.length];

                stockCodes = new String[rows];
                stockNames = new String[rows];
                int colors[][] = new int[rows][column.length];
                for (int i = 0; i < rows; i++) {
                    stockCodes[i] = r.readString();
                    table[i][column.length - 1] = stockCodes[i];
                    colors[i][column.length - 1] = 0xffff00;

                    stockNames[i] = r.readString();
                    table[i][0] = stockNames[i];
                    colors[i][0] = 0xffff00;

                    // Each row has fixed fields: a decimal-places byte, a byte, then six
                    // little-endian ints, of which only prices and total value are shown.
                    int decimalPlaces = r.readByte();
                    int tempValue2 = r.readByte();
                    int prevClosePrice = r.readIntLE();
                    int tempValue3 = r.readIntLE();
                    int lastPrice = r.readIntLE();
                    int highPrice = r.readIntLE();
                    int lowPrice = r.readIntLE();

                    int totalValue = r.readIntLE();
                    if (packetType == 105) {
                        int tempValue4 = r.readUnsignedShort();
                    }
                    int turnover = 0;
                    // Bit 0 carries a short and then the volume shown in column 5; without it
                    // volume shows as 0.
                    if (((validFlags >> 0) & 0x01) == 0x01) {
                        int tempValue10 = r.readUnsignedShort();
                        turnover = r.readIntLE();
                    }
                    if (((validFlags >> 1) & 0x01) == 0x01) {
                        int tempValue11 = r.readIntLE();
                    }
                    if (((validFlags >> 2) & 0x01) == 0x01) {
                        int tempValue12 = r.readIntLE();
                    }
                    int volumeRatio = 0;
                    if (((validFlags >> 3) & 0x01) == 0x01) {
                        volumeRatio = r.readUnsignedShort();
                    }
                    int turnoverRate = 0;
                    if (((validFlags >> 4) & 0x01) == 0x01) {
                        turnoverRate = r.readUnsignedShort();
                    }

                    int changeSpeed = 0;
                    if (((validFlags >> 5) & 0x01) == 0x01) {
                        changeSpeed = r.readShort();
                    }

                    int commissionRatio = 0;
                    if (((validFlags >> 6) & 0x01) == 0x01) {
                        commissionRatio = r.readShort();
                    }

                    int limitStatus = 0;
                    if (((validFlags >> 7) & 0x01) == 0x01) {
                        limitStatus = r.readByte();
                    }

                    int peRatio = 0;
                    int pbRatio = 0;
                    if (((validFlags >> 8) & 0x01) == 0x01) {
                        peRatio = r.readIntLE();
                        pbRatio = r.readIntLE();
                    }
                    // Blocks 9 to 11 are read only to move the reader past them; their values are
                    // discarded.
                    if (((validFlags >> 9) & 0x01) == 0x01) {
                        int tempValue13 = r.readIntLE();
                        int tempValue14 = r.readIntLE();
                    }

                    if (((validFlags >> 10) & 0x01) == 0x01) {
                        int tempValue15 = r.readIntLE();
                        int tempValue16 = r.readIntLE();
                        int tempValue17 = r.readIntLE();
                        int tempValue18 = r.readIntLE();
                    }

                    if (((validFlags >> 11) & 0x01) == 0x01) {
                        int tempValue20 = r.readUnsignedShort();
                        int tempValue21 = r.readUnsignedShort();
                        int tempValue22 = r.readIntLE();
                        int tempValue23 = r.readIntLE();
                        int tempValue24 = r.readIntLE();
                        int tempValue25 = r.readByte();
                        int tempValue26 = r.readByte();
                    }

                    // A nonzero limit status turns the name white instead of yellow.
                    if (limitStatus != 0) {
                        colors[i][0] = 0xffffff;
                    }
                    // 最新价
                    table[i][1] = Log.formatPrice(lastPrice, decimalPlaces);
                    colors[i][1] = Log.compareColor(lastPrice, prevClosePrice);

                    // 涨幅%
                    table[i][2] = Log.formatPercent(lastPrice, prevClosePrice);
                    // 涨幅%
                    colors[i][2] = colors[i][1];

                    // 涨跌
                    table[i][3] = Log.formatChange(lastPrice, prevClosePrice, decimalPlaces);
                    colors[i][3] = colors[i][1];

                    // 昨收
                    table[i][4] = Log.formatPrice(prevClosePrice, decimalPlaces);
                    colors[i][4] = 0xffffff;

                    // 成交量
                    table[i][5] = Log.formatAmount(Log.toLong(turnover));
                    colors[i][5] = 0xffff00;

                    // 成交额
                    table[i][6] = Log.formatAmount((long) Log.toLong(totalValue) * 10000);
                    colors[i][6] = 0x00ffff;

                    // 最高
                    table[i][7] = Log.formatPrice(highPrice, decimalPlaces);
                    colors[i][7] = Log.compareColor(highPrice, prevClosePrice);

                    // 最低
                    table[i][8] = Log.formatPrice(lowPrice, decimalPlaces);
                    colors[i][8] = Log.compareColor(lowPrice, prevClosePrice);

                    // 振幅
                    table[i][9] = Log.formatPercent((highPrice - lowPrice) + prevClosePrice, prevClosePrice);
                    colors[i][9] = 0xffffff;

                    // 涨速
                    table[i][10] = Log.formatPercent(changeSpeed + 10000, 10000);
                    colors[i][10] = Log.signColor(changeSpeed);

                    // 换手
                    table[i][11] = Log.formatPercent(turnoverRate + 10000, 10000);
                    colors[i][11] = 0xffff00;

                    // 量比
                    table[i][12] = Log.formatPercent(volumeRatio + 10000, 10000);
                    colors[i][12] = 0xffffff;

                    // 委比
                    table[i][13] = Log.formatPercent(commissionRatio + 10000, 10000);
                    colors[i][13] = Log.signColor(commissionRatio);

                    // 市盈
                    table[i][14] = Log.formatPrice(peRatio, 2);
                    colors[i][14] = 0xffff00;
                    // 市净
                    table[i][15] = Log.formatPrice(pbRatio, 2);
                    colors[i][15] = 0xffffff;

                }

                // 最后一排是否需要显示下一页
                if ((pageOffset < AppState.messages.size()) && (rows == pageSize)) {
                    stockTable.setShowTable(true);
                } else {
                    stockTable.setShowTable(false);
                }

                // 设置列顺序
                boolean mode = false;
                if (columnMap == null) {
                    stockTable.setHeaders(column, mode);
                    stockTable.setCells(table, colors);
                } else {
                    // Display position i takes source column columnMap[i]; for example {16, 0, 1,
                    // -1, ...} shows code, name and latest first and drops the fourth position.
                    // Cells and colors go through the same mapping so they stay aligned.
                    Vector vector = new Vector();
                    for (int i = 0; i < column.length; i++) {
                        if (columnMap[i] >= 0) {
                            vector.addElement(column[columnMap[i]]);
                        }
                    }

                    String headers[] = new String[vector.size()];

                    vector.copyInto(headers);

                    String mappedCells[][] = new String[table.length][headers.length];
                    int mappedColors[][] = new int[table.length][headers.length];
                    for (int i = 0; i < table.length; i++) {
                        int k = 0;
                        for (int j = 0; j < column.length; j++) {
                            if (columnMap[j] >= 0) {
                                mappedCells[i][k] = table[i][columnMap[j]];
                                mappedColors[i][k] = colors[i][columnMap[j]];
                                k++;
                            }
                        }
                    }
                    stockTable.setHeaders(headers, mode);
                    stockTable.setCells(mappedCells, mappedColors);
                }

                // pageOffset 0 means an unpaged list. Otherwise the range ends at pageOffset, so
                // 40 with 20 rows reads [21-40].
                if (pageOffset == 0) {
                    watchlistBox.setLabel("我的自选" + "[1-" + rows + "]");
                } else {
                    watchlistBox.setLabel("我的自选" + "[" + (pageOffset - rows + 1) + "-" + pageOffset + "]");
                }
                showWidget(stockTable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        subPage.stop();
        removePopup(subPage);
    }

    /**
     * Passes each code in stockCodes to Log.add, then saves once after the loop.
     */
    private void cacheCodes() {
        for (int i = 0; i < stockCodes.length; i++) {
            Log.add(stockCodes[i]);
        }
        Log.save();
    }

    public void handleKeyInput(boolean isKeyDown[]) {
        super.handleKeyInput(isKeyDown);
    }

    public void layout() {
    }

    /**
     * Each user action comes in as one of two event codes. The 7xxx codes come from table
     * scrolling, and 6000 comes from FieldOrderScreen.
     */
    public void post(ArrayPrinter event) {

        // 打开所选股票
        if ((event.getCode() == 1006) || (event.getCode() == 2006)) {
            if ((stockCodes != null) && (stockCodes.length != 0)) {

                // Uses the cursor index into stockCodes and the first displayed cell of the
                // current row as the name; the whole code array is shared so the detail page can
                // step through it.
                AppState.appUrl = stockCodes[stockTable.getCursorIndex()];
                AppState.appPath = stockTable.getCurrentRow()[0];
                AppState.items = stockCodes;
                navigator.setScreen(new StockDetailPage((byte) 0));
            }
        }

        // 返回
        else if ((event.getCode() == 1008) || (event.getCode() == 2008)) {

            this.navigator.removeScreen(this, true);
        }

        // 系统菜单
        else if ((event.getCode() == 1007) || (event.getCode() == 2007)) {

            navigator.setScreen(optionMenu);
        }

        // 弹出式菜单
        else if (event.getCode() == 3000) {

            // Group −1 is the top-level menu (batch edit, chart, field settings); group 3 is the
            // sync submenu.
            if (optionMenu.getGroup() == -1) {

                switch (optionMenu.getSelectedIndex()) {
                case 0:

                    navigator.setScreen(new WatchlistEditScreen());

                    break;
                case 1:
                    if ((stockCodes != null) && (stockCodes.length != 0)) {
                        AppState.appUrl = stockCodes[stockTable.getCursorIndex()];
                        AppState.appPath = stockTable.getCurrentRow()[0];
                        AppState.items = stockCodes;
                        navigator.setScreen(new StockDetailPage((byte) 0));
                    }

                    break;
                case 2:
                    // FieldOrderScreen gets the current map and posts 6000 back to this screen
                    // when done.
                    fieldScreen = new FieldOrderScreen(column, columnMap, 6000, this);
                    navigator.setScreen(fieldScreen);
                    break;
                default:
                    break;
                }

            } else if (optionMenu.getGroup() == 3) {
                // 同步
                if ((AppState.sessionKey == null) || (AppState.sessionKey.length() < 2)) {
                    navigator.setScreen(new LoginScreen2());
                } else {
                    if (!ready) {
                        return;
                    }
                    // The submenu index becomes syncMode, and ready stays false until the 2912
                    // reply arrives.
                    syncMode = optionMenu.getSelectedIndex();
                    ready = false;

                    switch (syncMode) {
                    case 0:
                        requestDownload();
                        this.navigator.setScreen(new AlertDialog(912, "自选股正在同步中..."));
                        break;
                    case 1:
                        requestDownload();
                        this.navigator.setScreen(new AlertDialog(912, "自选股正在下载中..."));
                        break;
                    case 2:
                        requestUpload();
                        this.navigator.setScreen(new AlertDialog(912, "自选股正在上传中..."));
                        break;
                    default:
                        break;
                    }
                }
            }
        } else if (event.getCode() == 7004) {
            stockTable.moveLeft();
            setFocusedWidget(stockTable);
        } else if (event.getCode() == 7005) {
            stockTable.moveRight();
            setFocusedWidget(stockTable);
        } else if (event.getCode() == 7002) {
            if (stockTable.pageUp()) {
                // Rewinds only when the table reports reaching the top, the cursor is on row 0 and
                // an earlier page exists. From pageOffset 40 with 20 rows shown, the offset drops
                // to 0 and the new request moves it back to 20. On the first page (offset 20), 20
                // − 20 is not > 0, so nothing is sent.
                if (((pageOffset - pageSize) > 0) && (stockTable.getCursorIndex() == 0)) {
                    // 回到上一页
                    // 上一页个数
                    pageOffset -= stockTable.getRowCount();
                    pageOffset -= pageSize;

                    requestQuotes();

                    stockTable.resetRows();
                }
            }
            setFocusedWidget(stockTable);
        } else if (event.getCode() == 7003) {
            // 滚动到底部时
            if (stockTable.pageDown()) {
                requestQuotes();
                stockTable.resetRows();
            }
            setFocusedWidget(stockTable);
        } else if (event.getCode() == 6000) {
            // The new order is saved as a joined string under the key "SMLS", and the screen is
            // replaced by a fresh instance whose update reloads the order and re-requests quotes.
            columnMap = fieldScreen.fieldOrder;

            RecordCache cache = new RecordCache("DZHtianyuan1");
            cache.putString("SMLS", Log.joinInts(columnMap));

            this.navigator.removeScreen(this, true);
            this.navigator.setScreen(new WatchlistScreen());
        } else if (event.getCode() == 2002) {
            // Same previous-page rewind as 7002, but without asking the table first.
            if (((pageOffset - pageSize) > 0) && (stockTable.getCursorIndex() == 0)) {
                // 回到上一页
                // 上一页个数
                pageOffset -= stockTable.getRowCount();
                pageOffset -= pageSize;

                requestQuotes();

                stockTable.resetRows();
            }
        } else if (event.getCode() == 2003) {
            // Requests the next page unconditionally.
            requestQuotes();
            stockTable.resetRows();
        }
    }
}
