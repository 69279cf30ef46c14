/*
 * Shows one stock pool either as a paged table or as a paged set of small intraday charts, chosen
 * by the pool's width field. update builds the widgets and the pool menu, picks the pool, and
 * calls showPageOne or showPageTwo. Each of those sends a request carrying the pool type, offset
 * and page size. onResponse parses the table payload into TableMenu cells, or the chart payload
 * into QuoteData items for the chart panel. post turns key and menu events into paging, pool
 * switching or navigation. The fields offset, pageSize, type and stock are shared by all of these
 * and must agree before each request.
 */
package unnamed;

import java.util.Vector;

/**
 * 股票池列表页面（表格或分时图）
 */
public final class StockListScreen extends BasePage
{
    /**
     * Pool menu holding the history labels followed by four fixed entries; post finds the fixed
     * entries by their position relative to the item count, so that order must be kept.
     */
    private PopupMenu menuList;
    private ClockTitleBar header;
    private SoftKeyBar menu;
    /**
     * Table used by the table view; onResponse replaces it with a new empty instance when a
     * response carries no table payload and the pool width is 1.
     */
    private TableMenu listView;
    private RatingBar progressBar;
    /**
     * Chart panel, created in update; its height sets the page size of the chart view.
     */
    private StockQuotePanel chart;
    /**
     * Code strings of the rows from the last table response, in display order. It is null while a
     * request is pending, so table selection does nothing until rows arrive.
     */
    private String[] dates = null;
    /**
     * The column order is fixed: onResponse writes cells by index 0 to 6 into this layout, so any
     * reordering here must be matched there.
     */
    private String[] columnNames = new String[]{"名称", "时间", "进入价", "最新", "收益%", "涨幅%", "代码"};
    /**
     * Current pool: its top is the request type and its width picks the view.
     */
    private QuoteData stock;
    /**
     * Rows per request: set to AppState.titleHeight for table pages and to chart.height / 88 for
     * chart pages.
     */
    private int pageSize = AppState.titleHeight;
    /**
     * Index of the first row of the current page, sent with every request; each backward step is
     * clamped so it never drops below zero.
     */
    private int offset = 0;
    /**
     * Pool id sent in requests and copied from stock.top whenever the pool changes; the chart
     * parser also compares grid entry ids against it.
     */
    private int type = 0;

    public StockListScreen()
    {
        super(2900);
    }

    /**
     * Preselects the pool, so update skips the default lookup.
     */
    public StockListScreen(QuoteData province)
    {
        super(2900);
        stock = province;
    }

    /**
     * 初始化界面并请求数据
     */
    public final void update()
    {
        // Closes the screen before any widget is built when module 11 is not accessible.
        if (!checkModuleAccess(11))
        {
            navigator.removeScreen(this, true);
            return;
        }
        // The second character of the last payload acts as a flag: "0" closes this screen and
        // opens the dialog page instead.
        if (AppState.lastPayload.substring(1, 2).equals("0"))
        {
            navigator.removeScreen(this, true);
            navigator.setScreen(new DialogPage(104, null));
            return;
        }
        menu = new SoftKeyBar(1000, AppState.marketScreen, "菜单", "返回");
        addWidget(menu);
        // subPage is the loading indicator; each request starts it and onResponse stops it.
        subPage = new LoadingBar();
        addWidget(subPage);
        listView = new TableMenu(1000, (byte) 0);
        listView.setHeaders(columnNames, false);
        if (AppState.zoom == 1)
        {
            progressBar = new RatingBar(AppState.newsScreen, 3000);
        }
        else
        {
            progressBar = new RatingBar(AppState.newsScreen, AppState.listItems);
        }
        menuList = new PopupMenu(this, 1003, 2000);
        PopupMenu local = menuList;
        // Four slots are reserved after the history labels. For example, with 3 history entries
        // the array has 7 items and the fixed entries sit at indexes 3 to 6.
        String[] menuItems = new String[AppState.history.size() + 4];
        for (int ii = 0; ii < AppState.history.size(); ii++)
        {
            QuoteData data = (QuoteData) AppState.history.elementAt(ii);
            menuItems[ii] = data.label;
        }
        menuItems[menuItems.length - 4] = "超赢预警";
        menuItems[menuItems.length - 3] = "短信预警";
        menuItems[menuItems.length - 2] = "绑定手机号";
        menuItems[menuItems.length - 1] = "风险提示";
        local.setItems(menuItems, true);
        PopupMenu subMenuList = menuList;
        // Each history entry gets a submenu of the queue pools whose left equals that entry's top;
        // an entry with no match gets no submenu.
        for (int ii = 0; ii < AppState.history.size(); ii++)
        {
            QuoteData data = (QuoteData) AppState.history.elementAt(ii);
            Vector groups = new Vector();
            for (int jj = 0; jj < AppState.queue.size(); jj++)
            {
                QuoteData stock = (QuoteData) AppState.queue.elementAt(jj);
                if (data.top == stock.left)
                {
                    groups.addElement(stock.label);
                }
            }
            if (groups.size() > 0)
            {
                String[] subItems = new String[groups.size()];
                groups.copyInto(subItems);
                subMenuList.setItemsWithMark(subItems, ii);
            }
        }
        // With no preselected pool, the first queue entry whose top is 104 is used; if there is
        // none, the screen closes.
        if (stock == null)
        {
            stock = findStockByType(104);
        }
        if (stock == null)
        {
            navigator.removeScreen(this, true);
            return;
        }
        // type must be set before either show method builds its request.
        type = stock.top;
        chart = new StockQuotePanel(1000, AppState.dialogScreen);
        header = new ClockTitleBar(AppState.homeScreen, stock.label);
        addWidget(header);
        // Width 2 selects the chart view; any other width uses the table.
        if (stock.width == 2)
        {
            showPageTwo();
            return;
        }
        showPageOne();
    }

    /**
     * 以分时图方式请求并显示数据
     */
    private void showPageTwo()
    {
        // Clearing dates stops table selection from using stale codes while a new page loads.
        dates = null;
        // The chart page size follows the panel height. For example, a height of 440 gives 5
        // items, and integer division drops any remainder.
        pageSize = chart.height / 88;
        subPage.start();
        addPopup(subPage);
        // The table widgets are detached so only the chart is shown.
        removeWidget(progressBar);
        removePopup(progressBar);
        removeWidget(listView);
        chart.clear();
        showWidget(chart);
        // Request body: type, offset and pageSize as shorts, then a byte that is 0 only when the
        // screen is both narrower than 310 and shorter than 410, then a constant byte 10.
        // onResponse reads the reply under key 2951.
        PacketWriter packetWriter = new PacketWriter(2951);
        packetWriter.writeShort(type);
        packetWriter.writeShort(offset);
        packetWriter.writeShort(pageSize);
        if (AppState.screenWidth < 310 && AppState.screenHeight < 410)
        {
            packetWriter.writeByte(0);
        }
        else
        {
            packetWriter.writeByte(1);
        }
        packetWriter.writeByte(10);
        Request request = new Request(packetWriter, pageId);
        sendRequest(request);
        dispatchRequest(request);
    }

    /**
     * 以表格方式请求并显示数据
     */
    private void showPageOne()
    {
        dates = null;
        // Table pages always request AppState.titleHeight rows, replacing any chart-derived size.
        pageSize = AppState.titleHeight;
        subPage.start();
        addPopup(subPage);
        // The rating bar is removed and then added again as both widget and popup, so it is
        // attached after every call whatever the previous view was.
        removeWidget(progressBar);
        removePopup(progressBar);
        addWidget(progressBar);
        addPopup(progressBar);
        // The chart and the old table are detached; the table is shown again only when onResponse
        // fills it with new cells.
        removeWidget(chart);
        removeWidget(listView);
        // Same body layout as the chart request but without the two trailing bytes; the reply
        // comes back under key 2950.
        PacketWriter packetWriter = new PacketWriter(2950);
        packetWriter.writeShort(type);
        packetWriter.writeShort(offset);
        packetWriter.writeShort(pageSize);
        Request request = new Request(packetWriter, pageId);
        sendRequest(request);
        dispatchRequest(request);
    }

    /**
     * 按类型查找股票池
     *
     * @param type 类型
     */
    private static QuoteData findStockByType(int type)
    {
        // Linear scan of the queue: the first pool whose top equals type wins, and null is
        // returned when none matches or the queue is empty.
        for (int ii = 0; ii < AppState.queue.size(); ii++)
        {
            QuoteData stock = (QuoteData) AppState.queue.elementAt(ii);
            if (stock.top == type)
            {
                return stock;
            }
        }
        return null;
    }

    /**
     * 处理事件
     */
    public final void post(ArrayPrinter message)
    {
        // Cases that break out of the switch end by refocusing the table. Cases that return leave
        // focus alone, and unknown codes are ignored.
        switch (message.getCode())
        {
            case 1002:
                // Previous page in the chart always steps back and reloads, clamped at zero. For
                // example, offset 3 with pageSize 5 becomes 0.
                if (stock.width == 2)
                {
                    offset = offset - pageSize;
                    offset = (offset < 0) ? 0 : offset;
                    showPageTwo();
                }
                else
                {
                    // In the table, the step back happens only when the cursor is on the first row
                    // and offset is above zero; otherwise nothing is done here.
                    if (offset == 0 && listView.getCursorIndex() == 0)
                    {
                        return;
                    }
                    if (offset > 0 && listView.getCursorIndex() == 0)
                    {
                        offset = offset - pageSize;
                        offset = (offset < 0) ? 0 : offset;
                        showPageOne();
                    }
                }
                return;
            case 1003:
                // Next page adds pageSize in both views; in the table the rows are reset before
                // the new request.
                if (stock.width == 2)
                {
                    offset = offset + pageSize;
                    showPageTwo();
                }
                else
                {
                    offset = offset + pageSize;
                    listView.resetRows();
                    showPageOne();
                }
                return;
            case 1006:
                // Selection in the chart stores the selected item's hint and code in AppState and
                // then opens the detail page; nothing happens when no item is selected.
                if (stock.width == 2)
                {
                    QuoteData data = chart.getSelected();
                    if (data == null)
                        return;
                    AppState.appPath = data.hint;
                    AppState.appUrl = data.code;
                    navigator.setScreen(new StockDetailPage((byte) 0));
                    return;
                }
                // In the table, dates supplies the code for the cursor row and column 0 of that
                // row supplies the name, and the whole dates array is handed over too. While dates
                // is null, selection is ignored.
                if (dates != null)
                {
                    AppState.appUrl = dates[listView.getCursorIndex()];
                    AppState.appPath = listView.getCurrentRow()[0];
                    AppState.items = dates;
                    navigator.setScreen(new StockDetailPage((byte) 0));
                    return;
                }
                return;
            case 1007:
                navigator.setScreen(menuList);
                return;
            case 1008:
                navigator.removeScreen(this, true);
                return;
            case 2000:
                // A group of -1 means a top-level item. The four fixed entries are found by their
                // distance from the end of the list, matching how update filled them, and history
                // labels at the top level do nothing.
                if (menuList.getGroup() == -1)
                {
                    if (menuList.getSelectedIndex() == menuList.getItemCount() - 4)
                    {
                        navigator.setScreen(new SettingsMenu(931));
                        return;
                    }
                    if (menuList.getSelectedIndex() == menuList.getItemCount() - 3)
                    {
                        navigator.setScreen(new SettingsMenu(935));
                        return;
                    }
                    if (menuList.getSelectedIndex() == menuList.getItemCount() - 2)
                    {
                        // The bind-phone entry opens the login screen only while the stored
                        // password is null or shorter than 2 characters; otherwise selecting it
                        // does nothing.
                        if (AppState.password == null || AppState.password.length() < 2)
                        {
                            navigator.setScreen(new LoginScreen2(997));
                        }
                        return;
                    }
                    if (menuList.getSelectedIndex() == menuList.getItemCount() - 1)
                    {
                        DialogPage dialogScreen = new DialogPage(104, null);
                        navigator.setScreen(dialogScreen);
                        return;
                    }
                    return;
                }
                else
                {
                    QuoteData province;
                    // For a submenu item, the first two characters are dropped and the rest must
                    // equal a queue pool's label exactly. The first match becomes the current
                    // pool, offset resets to 0, and the page reloads in that pool's view.
                    String label = menuList.getSelectedItem();
                    label = label.substring(2);
                    QuoteData selectedStock = null;
                    for (int tt = 0; tt < AppState.queue.size(); tt++)
                    {
                        QuoteData stock = (QuoteData) AppState.queue.elementAt(tt);
                        if (stock.label.equals(label))
                        {
                            selectedStock = stock;
                            break;
                        }
                    }
                    province = selectedStock;
                    stock = province;
                    type = stock.top;
                    header.setLabel(stock.label);
                    offset = 0;
                    if (stock.width == 2)
                    {
                        showPageTwo();
                        return;
                    }
                    showPageOne();
                    return;
                }
            case 3002:
                // When pageUp reports true with the cursor on row 0 and offset above zero, the
                // table moves back one page, clamped at zero. At offset 0 it breaks out of the
                // switch so the table is refocused.
                if (listView.pageUp())
                {
                    if (offset == 0 && listView.getCursorIndex() == 0)
                    {
                        break;
                    }
                    if (offset > 0 && listView.getCursorIndex() == 0)
                    {
                        offset = offset - pageSize;
                        offset = (offset < 0) ? 0 : offset;
                        showPageOne();
                        return;
                    }
                    return;
                }
                setFocusedWidget(listView);
                return;
            case 3003:
                // Page down loads the next page only when pageDown reports true; otherwise it just
                // refocuses the table.
                if (listView.pageDown())
                {
                    offset = offset + pageSize;
                    listView.resetRows();
                    showPageOne();
                    return;
                }
                break;
            case 3004:
                // Left and right are passed to the table, which is then refocused.
                listView.moveLeft();
                break;
            case 3005:
                listView.moveRight();
                break;
            default:
                return;
        }
        setFocusedWidget(listView);
    }

    /**
     * 处理响应包
     */
    public final void onResponse(Response response)
    {
        // The loading indicator is stopped for every response, even one that carries neither
        // payload.
        super.onResponse(response);
        subPage.stop();
        removePopup(subPage);
        byte[] resp;
        // Table payload: pool id, total count, a date integer and a row count, followed by one
        // record per row.
        if ((resp = response.getValue(2950)) != null && resp.length > 0)
        {
            DataReader dataReader = new DataReader(resp);
            int type = dataReader.readUnsignedShort();
            Log.log("股票池id = " + type);
            // The pool id and total count are only logged; the table paging does not use them.
            int totalCount = dataReader.readUnsignedShort();
            Log.log("总数目 = " + totalCount);
            // The date integer becomes its decimal string, and characters 4–5 and 6–7 are joined
            // by a slash; for example, a string abcdefgh becomes ef/gh. The string needs at least
            // eight characters for these substrings.
            String date = String.valueOf(dataReader.readIntLE());
            StringBuffer buffer = new StringBuffer();
            buffer.append(date.substring(4, 6)).append("/").append(date.substring(6, 8));
            date = buffer.toString();
            int rows = dataReader.readUnsignedShort();
            String[][] cells = new String[rows][columnNames.length];
            // dates is replaced here, so selection uses the new codes as soon as parsing finishes.
            dates = new String[rows];
            int[][] colors = new int[rows][columnNames.length];
            // The loop counts ii down, but Math.abs(ii - index) equals rows - 1 - ii, so records
            // land in rows 0, 1, 2 and so on in read order. For example, with 3 rows, ii values 2,
            // 1 and 0 map to rows 0, 1 and 2.
            int index = rows - 1;
            for (int ii = rows - 1; ii >= 0; ii--)
            {
                // Each record starts with the code, kept in dates and in column 6, and then the
                // name in column 0; both are yellow.
                dates[Math.abs(ii - index)] = dataReader.readString();
                cells[Math.abs(ii - index)][6] = dates[Math.abs(ii - index)];
                colors[Math.abs(ii - index)][6] = 0xFFFF00;
                cells[Math.abs(ii - index)][0] = dataReader.readString();
                colors[Math.abs(ii - index)][0] = 0xFFFF00;
                // The skipped fields are read only to keep the reader aligned; unit is passed to
                // every formatPrice call for this record.
                dataReader.readByte();
                int unit = dataReader.readByte();
                dataReader.readUnsignedShort();
                int preClose = dataReader.readIntLE();
                dataReader.readIntLE();
                dataReader.readIntLE();
                dataReader.readIntLE();
                dataReader.readIntLE();
                // The latest price goes to column 3 and its change against preClose to column 5;
                // both share the colour from comparing the two.
                int lastClose = dataReader.readIntLE();
                cells[Math.abs(ii - index)][3] = Log.formatPrice(lastClose, unit);
                colors[Math.abs(ii - index)][3] = Log.compareColor(lastClose, preClose);
                cells[Math.abs(ii - index)][5] = Log.formatPercent(lastClose, preClose);
                colors[Math.abs(ii - index)][5] = colors[Math.abs(ii - index)][3];
                // When the timestamp formats to the same text as the response date, the time
                // column shows bits 6–10 and 0–5 as two-digit values joined by a colon. Otherwise
                // it shows the formatDate text.
                int timestamp = dataReader.readIntLE();
                if (formatDate(timestamp).equals(date))
                {
                    cells[Math.abs(ii - index)][1] = twoDigits((timestamp >>> 6 & 0x1f)) + ":" + twoDigits((timestamp & 0x3f));
                }
                else
                {
                    cells[Math.abs(ii - index)][1] = formatDate(timestamp);
                }
                colors[Math.abs(ii - index)][1] = 0xFFFFFF;
                // The next integer fills the entry-price column. Column 4's percentage is measured
                // against it, or against preClose when it is 0, in which case column 4 repeats
                // column 5.
                int revision = dataReader.readIntLE();
                cells[Math.abs(ii - index)][2] = Log.formatPrice(revision, unit);
                colors[Math.abs(ii - index)][2] = 0xFFFFFF;
                if (revision == 0)
                {
                    cells[Math.abs(ii - index)][4] = Log.formatPercent(lastClose, preClose);
                    colors[Math.abs(ii - index)][4] = Log.compareColor(lastClose, preClose);
                    continue;
                }
                cells[Math.abs(ii - index)][4] = Log.formatPercent(lastClose, revision);
                colors[Math.abs(ii - index)][4] = Log.compareColor(lastClose, revision);
            }
            removeWidget(listView);
            // setShowTable is true only when a full page came back, for example 8 rows for a
            // pageSize of 8; a shorter page sets it false.
            if (rows == pageSize)
            {
                listView.setShowTable(true);
            }
            else
            {
                listView.setShowTable(false);
            }
            listView.setHeaders(columnNames, false);
            listView.setCells(cells, colors);
            showWidget(listView);
        }
        else if (stock.width == 1)
        {
            // With no table payload and width 1, a fresh empty table replaces the old one so
            // earlier rows are not shown.
            removeWidget(listView);
            listView = new TableMenu(1000, (byte) 0);
            listView.setHeaders(columnNames, false);
            showWidget(listView);
        }
        byte[] data;
        // Chart payload: pool id, total item count, the count in this page, and a date integer
        // formatted like the table date. The extension flag and the items follow.
        if ((data = response.getValue(2951)) != null && data.length > 0)
        {
            DataReader dataReader = new DataReader(data);
            int typeId = dataReader.readUnsignedShort();
            int stockCount = dataReader.readUnsignedShort();
            int codeCount = dataReader.readUnsignedShort();
            String ts = String.valueOf(dataReader.readIntLE());
            StringBuffer buffer = new StringBuffer();
            buffer.append(ts.substring(4, 6)).append("/").append(ts.substring(6, 8));
            ts = buffer.toString();
            // The up marker is cleared at offset 0 and set only when offset is nonzero and the
            // total exceeds one page; in other cases it keeps its previous state.
            if (offset == 0)
            {
                chart.setShowUp(false);
            }
            else if (stockCount > pageSize)
            {
                chart.setShowUp(true);
            }

            // The down marker shows while items remain after this page. For example, offset 5 plus
            // 5 items against a total of 12 gives 10 < 12, so it is shown.
            if ((offset + codeCount) < stockCount)
            {
                chart.setShowDown(true);
            }
            else
            {
                chart.setShowDown(false);
            }
            QuoteData[] stocks = new QuoteData[codeCount];
            // extension is read once and decides, for every item, whether a series block follows
            // it.
            int extension = dataReader.readByte();
            for (int ii = 0; ii < codeCount; ii++)
            {
                // Each item stores code and hint, which selection later copies into AppState, plus
                // the pool id from the payload.
                stocks[ii] = new QuoteData();
                stocks[ii].code = dataReader.readString();
                stocks[ii].hint = dataReader.readString();
                stocks[ii].top = typeId;
                dataReader.readByte();
                int unit = dataReader.readByte();
                dataReader.readUnsignedShort();
                int preClose = dataReader.readIntLE();
                dataReader.readIntLE();
                dataReader.readIntLE();
                dataReader.readIntLE();
                dataReader.readIntLE();
                // closePrice is shown as market and coloured against preClose; openPrice is used
                // only when typeId is 105.
                int closePrice = dataReader.readIntLE();
                int openPrice = dataReader.readIntLE();
                stocks[ii].market = Log.formatPrice(closePrice, unit);
                stocks[ii].level = Log.compareColor(closePrice, preClose);
                // Each grid entry holds three values: an id, a value shown as text and passed to
                // formatDate, and a price. A matching entry fills codeList with four texts and
                // sizes with colours, and a later match overwrites an earlier one.
                int gridCount = dataReader.readUnsignedShort();
                stocks[ii].grid = new int[gridCount][3];
                for (int jj = 0; jj < gridCount; jj++)
                {
                    stocks[ii].grid[jj][0] = dataReader.readUnsignedShort();
                    stocks[ii].grid[jj][1] = dataReader.readIntLE();
                    stocks[ii].grid[jj][2] = dataReader.readIntLE();
                    // With typeId 105, an entry with id 104 is used and its return is measured
                    // from openPrice; any other entry is used when its id equals the type field.
                    if (typeId == 105 && stocks[ii].grid[jj][0] == 104)
                    {
                        stocks[ii].codeList = new String[4];
                        stocks[ii].sizes = new int[4];
                        stocks[ii].codeList[0] = "" + stocks[ii].grid[jj][1];
                        stocks[ii].codeList[1] = Log.formatPrice(stocks[ii].grid[jj][2], unit);
                        stocks[ii].codeList[2] = Log.formatPercent(closePrice, preClose);
                        stocks[ii].codeList[3] = Log.formatPercent(openPrice, stocks[ii].grid[jj][2]);
                        stocks[ii].sizes[2] = Log.compareColor(closePrice, preClose);
                        stocks[ii].sizes[3] = Log.compareColor(openPrice, stocks[ii].grid[jj][2]);
                        // count 1 marks an entry whose date text equals the payload's date text
                        // and count 2 marks any other; it picks the colour of the first two texts
                        // below.
                        if (formatDate(stocks[ii].grid[jj][1]).equals(ts))
                        {
                            stocks[ii].count = 1;
                        }
                        else
                        {
                            stocks[ii].count = 2;
                        }
                    }
                    else if (stocks[ii].grid[jj][0] == type)
                    {
                        stocks[ii].codeList = new String[4];
                        stocks[ii].sizes = new int[4];
                        stocks[ii].codeList[0] = String.valueOf(stocks[ii].grid[jj][1]);
                        stocks[ii].codeList[1] = Log.formatPrice(stocks[ii].grid[jj][2], unit);
                        stocks[ii].codeList[2] = Log.formatPercent(closePrice, preClose);
                        stocks[ii].sizes[2] = Log.compareColor(closePrice, preClose);
                        // When closePrice is 0, the return and its colour are based on preClose
                        // instead.
                        if (closePrice == 0)
                        {
                            stocks[ii].codeList[3] = Log.formatPercent(preClose, stocks[ii].grid[jj][2]);
                            stocks[ii].sizes[3] = Log.compareColor(preClose, stocks[ii].grid[jj][2]);
                        }
                        else
                        {
                            stocks[ii].codeList[3] = Log.formatPercent(closePrice, stocks[ii].grid[jj][2]);
                            stocks[ii].sizes[3] = Log.compareColor(closePrice, stocks[ii].grid[jj][2]);
                        }
                        if (formatDate(stocks[ii].grid[jj][1]).equals(ts))
                        {
                            stocks[ii].count = 1;
                        }
                        else
                        {
                            stocks[ii].count = 2;
                        }
                    }
                }
                // count 1 gives 0xFFD800 for the first two texts; any other value gives white.
                if (stocks[ii].count == 1)
                {
                    stocks[ii].sizes[0] = 0xFFD800;
                    stocks[ii].sizes[1] = 0xFFD800;
                }
                else
                {
                    stocks[ii].sizes[0] = 0xFFFFFF;
                    stocks[ii].sizes[1] = 0xFFFFFF;
                }
                // Series block: a type byte, a length, and that many bytes. Type -127 means the
                // bytes are decompressed with preClose as an argument, and the real type and
                // length are then read from the start of the decompressed data.
                if (extension == 1)
                {
                    int compressionType = dataReader.readByte();
                    int compressData = dataReader.readUnsignedShort();
                    byte[] compressed = dataReader.readBytes(compressData);
                    if (compressionType == -127)
                    {
                        try
                        {
                            compressed = Decompressor.decompress(compressed, compressionType, compressData, preClose);
                        }
                        catch (Exception e)
                        {
                            // A decompression failure abandons the whole response, so no items
                            // reach the chart.
                            e.printStackTrace();
                            return;
                        }
                    }
                    DataReader dataReader2 = new DataReader(compressed);
                    if (compressionType == -127)
                    {
                        compressionType = dataReader2.readByte();
                        compressData = dataReader2.readUnsignedShort();
                    }

                    // count is overwritten with the series type; 1 and 2 select the matrix layouts
                    // below, and other values assign no matrix here.
                    stocks[ii].count = compressionType;
                    if (compressionType == 1)
                    {
                        // 每条记录两个整数，缺失值沿用上一条
                        stocks[ii].matrix = new int[compressData / 8][2];
                        stocks[ii].maxValue = Integer.MIN_VALUE;
                        stocks[ii].minValue = Integer.MAX_VALUE;
                        for (int jj = 0; jj < compressData / 8; jj++)
                        {
                            stocks[ii].matrix[jj][0] = dataReader2.readIntLE();
                            stocks[ii].matrix[jj][1] = dataReader2.readIntLE();
                            if (stocks[ii].matrix[jj][1] <= 0 && jj != 0)
                            {
                                stocks[ii].matrix[jj][1] = stocks[ii].matrix[jj - 1][1];
                            }
                            if (stocks[ii].matrix[jj][1] > stocks[ii].maxValue)
                            {
                                stocks[ii].maxValue = stocks[ii].matrix[jj][1];
                            }
                            if (stocks[ii].matrix[jj][1] < stocks[ii].minValue)
                            {
                                stocks[ii].minValue = stocks[ii].matrix[jj][1];
                            }
                        }
                        // The range is made symmetric about preClose using the larger deviation,
                        // never less than 2. For example, preClose 1000, max 1030 and min 990 give
                        // deviation 30 and a range of 970 to 1030.
                        int deviation = Math.max(Math.abs(stocks[ii].maxValue - preClose), Math.abs(stocks[ii].minValue - preClose));
                        if (deviation < 2)
                        {
                            deviation = 2;
                        }
                        stocks[ii].maxValue = preClose + deviation;
                        stocks[ii].minValue = preClose - deviation;
                    }
                    else if (compressionType == 2)
                    {
                        // 每条记录五个整数，取第3列最大值与第4列最小值
                        stocks[ii].matrix = new int[compressData / 20][5];
                        stocks[ii].maxValue = Integer.MIN_VALUE;
                        stocks[ii].minValue = Integer.MAX_VALUE;
                        for (int jj = 0; jj < compressData / 20; jj++)
                        {
                            stocks[ii].matrix[jj][0] = dataReader2.readIntLE();
                            stocks[ii].matrix[jj][1] = dataReader2.readIntLE();
                            stocks[ii].matrix[jj][2] = dataReader2.readIntLE();
                            stocks[ii].matrix[jj][3] = dataReader2.readIntLE();
                            stocks[ii].matrix[jj][4] = dataReader2.readIntLE();
                            if (stocks[ii].matrix[jj][2] > stocks[ii].maxValue)
                            {
                                stocks[ii].maxValue = stocks[ii].matrix[jj][2];
                            }
                            if (stocks[ii].matrix[jj][3] < stocks[ii].minValue)
                            {
                                stocks[ii].minValue = stocks[ii].matrix[jj][3];
                            }
                        }
                    }
                }
            }
            // The chart receives the whole page at once and takes focus.
            chart.setStocks(stocks);
            setFocusedWidget(chart);
        }
        else if (stock.width == 2)
        {
            // With no chart payload in the chart view, the chart is given null and still takes
            // focus.
            chart.setStocks((QuoteData[]) null);
            setFocusedWidget(chart);
        }
    }

    /**
     * 格式化日期（月/日）
     */
    private static String formatDate(int date)
    {
        // Splits the packed integer into the bit fields 0–5, 6–10, 11–15, 16–19 and 20–31. Only
        // the fields at 16–19 and 11–15 are printed, two digits each and joined by a slash, giving
        // the same shape as the payload date text compared in onResponse.
        int[] expanded = new int[5];
        expanded[0] = date & 0x3F;
        expanded[1] = date >>> 6 & 0x1F;
        expanded[2] = date >>> 11 & 0x1F;
        expanded[3] = date >>> 16 & 0xF;
        expanded[4] = date >>> 20 & 0xFFF;
        StringBuffer buffer = new StringBuffer();
        buffer.append(twoDigits(expanded[3])).append("/").append(twoDigits(expanded[2]));
        return buffer.toString();
    }

    /**
     * 两位数字
     */
    private static String twoDigits(int number)
    {
        // Values below 10 get a leading zero, so 7 becomes 07; 10 and above are printed as they
        // are, so 12 stays 12.
        if (number < 10)
        {
            StringBuffer buffer = new StringBuffer("0");
            buffer.append(number);
            return buffer.toString();
        }
        return Integer.toString(number);
    }
}
