/*
 * Shows a stock capital-flow table. Screen id 4700 is a selector listing nine views, and each id
 * in screenIds is one view whose rows are fetched from the server and drawn in a TableMenu. update
 * builds the widgets and, for a view, calls refreshList. refreshList writes a request under key
 * 2955 in one of three forms chosen by requestModes. onResponse decodes the reply into eleven
 * formatted, coloured columns, sorts rows locally for the latest-browse and watchlist views, and
 * hands a page to listView. post turns key and menu codes into paging, re-sorting, view switches,
 * leaving, or opening a stock detail page; the watchlist keeps its cache fields across these
 * calls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CapitalFlowScreen extends BasePage {
    // 资金流向表格的列标题
    private String[] columnNames = { "股票名称", "当日ddx", "当日ddy", "当日ddz", "60日ddx", "60日ddy", "10日飘红", "连续飘红", "最新", "涨幅%", "股票代码" };
    // 菜单顶层项
    private String[] marketNames = { "沪深市场", "排序方式", "大盘指数", "全球指数", "股指/期货", "开放基金", "港股行情", "外汇市场" };
    // 排序列表
    private String[] sortNames = { "当日ddx", "当日ddy", "当日ddz", "60日ddx", "60日ddy", "10日飘红", "连续飘红", "最新涨幅" };
    // 排序字段码
    private int[] columnCodes = { 0xa, 0xb, 0xc, 0xd, 0xe, 0xf, 0x10, 0x1 };
    // 资金流向浏览列表
    private String[] tabNames = { "最新浏览", "我的自选", "沪深Ａ股", "上证Ａ股", "上证Ｂ股", "深证Ａ股", "深证Ｂ股", "中小板块", "创业板块" };
    // 屏幕标题
    private String[] flowTitles = { "资金流向-浏览", "资金流向-自选", "资金流向-沪深Ａ", "资金流向-上Ａ", "资金流向-上Ｂ", "资金流向-深Ａ", "资金流向-深Ｂ", "资金流向-中小", "资金流向-创业" };
    // 不同页的screen id
    private int[] screenIds = { 4709, 4701, 4702, 4703, 4704, 4705, 4706, 4707, 4710 };
    // 请求的类型
    private int[] requestTypes = { 0, 0, 0, 0xb, 0xc, 0x15, 0x16, 0x1, 0x19 };
    // 请求方式：3为最新浏览，2为我的自选，1为按市场排序请求
    private int[] requestModes = { 3, 2, 1, 1, 1, 1, 1, 1, 1 };
    // 股票代码
    private String[] stockNames = null;
    // 当前页
    private int selectedIndex = 0;
    // 当前排序列（sortNames中的索引）
    private int sortColumn = 0;
    // 每页显示行数
    private int pageSize = AppState.titleHeight;
    // 位移
    private int offset = 0;
    /**
     * Flipped between 0 and 1 when the user pages up from the very top, so that gesture reverses
     * the order and reloads.
     */
    private int sortOrder = 0; // 0=desc, 1=asc
    private PopupMenu menuList;
    private ClockTitleBar header;
    private SoftKeyBar commandBar;
    private RatingBar quoteList;
    private TableMenu listView;
    private ScrollList browserList;
    /**
     * Watchlist cache, one row per code in AppState.messages, filled batch by batch; setting rows
     * to null makes refreshList rebuild all three arrays and loadedItems.
     */
    private String[][] rows;
    private int[][] rowColors;
    private int[] sortValues;
    /**
     * Number of cached watchlist rows already handed to listView; paging moves it forward and
     * backward by whole pages.
     */
    private int loadedCount = 0;
    /**
     * Watchlist codes already requested; stays null for the other views, which is how onResponse
     * tells them apart from the watchlist.
     */
    private Vector loadedItems = null;

    /**
     * screenId picks the mode: 4700 builds the selector list, and any id found in screenIds builds
     * that view.
     */
    public CapitalFlowScreen(int screenId) {
        super(screenId);
    }

    /**
     * Builds the soft keys, loading bar, clock title and quote widget, then builds either the
     * selector or a view and starts its first request.
     */
    public final void update() {
        this.commandBar = new SoftKeyBar(0x3e8, AppState.marketScreen, "选择", "返回");
        this.showWidget(this.commandBar);
        this.subPage = new LoadingBar();
        this.addWidget(this.subPage);
        this.header = new ClockTitleBar(AppState.homeScreen, "资金流向");
        this.addWidget(this.header);
        if (AppState.zoom == 1) {
            this.quoteList = new RatingBar(AppState.newsScreen, 7000);
        } else {
            this.quoteList = new RatingBar(AppState.newsScreen, AppState.listItems);
        }
        switch (this.screenId) {
            case 4700:
                // Both branches check module 12 first; if access is refused the screen removes
                // itself and returns before any list is built.
                if (!this.checkModuleAccess(12)) {
                    navigator.removeScreen(this, true);
                    return;
                }
                this.browserList = new ScrollList(4000, AppState.accountScreen);
                this.browserList.setShowIndex(true);
                this.browserList.setMode(1);
                this.browserList.addItems(this.tabNames);
                this.showWidget(this.browserList);
                return;
            default:
                if (!this.checkModuleAccess(12)) {
                    navigator.removeScreen(this, true);
                    return;
                }
                // Maps the screen id back to its view index; an id missing from screenIds leaves
                // selectedIndex at 0, the latest-browse view.
                for (int index = 0; index < this.screenIds.length; index++) {
                    if (this.screenIds[index] == this.screenId) {
                        this.selectedIndex = index;
                        break;
                    }
                }
                // Both branches add quoteList, but only when zoom is not 1 is it also shown as a
                // popup.
                if (AppState.zoom == 1) {
                    this.addWidget(this.quoteList);
                } else {
                    this.addWidget(this.quoteList);
                    this.addPopup(this.quoteList);
                }
                this.header.setLabel(this.tabNames[this.selectedIndex]);
                this.commandBar.setLeftText("菜单");
                // listView must exist before refreshList, which removes it, and before onResponse,
                // which fills and shows it.
                this.listView = new TableMenu(2000, (byte) 0);
                this.menuList = new PopupMenu(this, 2101, 3000);
                // The menu has marketNames at the top, tabNames as group 0 with the current view
                // marked, and sortNames under item 1 as group 1; post reads these group numbers
                // back.
                this.menuList.setItems(this.marketNames, true);
                this.menuList.setItems(this.tabNames, 0, this.selectedIndex);
                this.menuList.setSubOptions(this.sortNames, 1);
                this.refreshList();
                return;
        }
    }

    /**
     * Shows the loading bar, hides the table and sends one request for the current view; the table
     * comes back only in onResponse.
     */
    private void refreshList() {
        this.subPage.start();
        this.addPopup(this.subPage);
        this.removeWidget(this.listView);
        PacketWriter writer;
        // Watchlist mode sends codes in batches of at most 50, and onResponse calls back here
        // until every code has been requested.
        if (this.requestModes[this.selectedIndex] == 0x2) { // 我的自选：按自选列表分批请求
            Vector batch = new Vector();
            // The cache is sized to the current watchlist length and is rebuilt only after rows
            // has been cleared.
            if (this.rows == null) {
                this.rows = new String[AppState.messages.size()][this.columnNames.length];
                this.sortValues = new int[AppState.messages.size()];
                this.rowColors = new int[AppState.messages.size()][this.columnNames.length];
                this.loadedItems = new Vector();
            }
            // For more than 50 codes, takes the next up to 50 codes after those in loadedItems;
            // with 120 codes, successive calls send 0–49, 50–99 and 100–119.
            if (AppState.messages.size() > 0x32) {
                Object placeholder = null;
                for (int size = this.loadedItems.size(); size < AppState.messages.size(); size++) {
                    String item = (String) AppState.messages.elementAt(size);
                    if (batch.size() >= 0x32) {
                        break;
                    }
                    batch.addElement(item);
                    this.loadedItems.addElement(item);
                }
            } else {
                // A list of 50 or fewer goes in one request, and loadedItems becomes the same
                // Vector, so its size matches AppState.messages at once.
                batch = AppState.messages;
                this.loadedItems = AppState.messages;
            }
            (writer = new PacketWriter(2955)).writeShort(0x6b);
            writer.writeShort(0x880);
            writer.writeStringVector(batch);
        } else if (this.requestModes[this.selectedIndex] == 3) { // 最新浏览
            (writer = new PacketWriter(2955)).writeShort(0x6a);
            writer.writeShort(0x880);
            writer.writeStringVector(AppState.pendingMessages);
        } else {
            (writer = new PacketWriter(2955)).writeShort(this.requestTypes[this.selectedIndex]);
            writer.writeShort(0x880);
            writer.writeByte(this.columnCodes[this.sortColumn]);
            writer.writeByte(this.sortOrder);
            writer.writeShort(this.offset);
            writer.writeShort(this.pageSize);
        }
        Request request = new Request(writer, this.screenId);
        this.sendRequest(request);
        // Every request goes through sendRequest; only non-watchlist requests also go through
        // dispatchRequest.
        if (this.requestModes[this.selectedIndex] != 0x2) {
            this.dispatchRequest(request);
        }
        writer.close();
    }

    /**
     * Decodes a reply, formats and colours its rows, sorts them for views 0 and 1, and shows a
     * page; the loading bar is hidden at the end even after an error.
     */
    public final void onResponse(final Response response) {
        super.onResponse(response);
        try {
            byte[] data;
            // Acts only when the response carries a value under key 2955; otherwise it just hides
            // the loading bar.
            if ((data = response.getValue(2955)) != null) {
                final DataReader reader = new DataReader(data);
                int start = 0;
                // For the watchlist, start is the first cached row whose name cell is still empty,
                // so a new batch lands after earlier ones; after one 50-row batch, start is 50.
                if (this.selectedIndex == 0x1) {
                    // 找到自选缓存中第一个尚未填充的行
                    for (start = 0; start < this.rows.length; ++start) {
                        if (this.rows[start] != null && this.rows[start][0] == null) {
                            break;
                        }
                    }
                }
                // Reply header: response type, field-flag mask, one short that is skipped, then
                // the row count.
                final int responseType = reader.readUnsignedShort();
                final int fieldFlags = reader.readUnsignedShort();
                reader.readUnsignedShort();
                final int count = reader.readUnsignedShort();
                final String[][] cells = new String[count][this.columnNames.length];
                this.stockNames = new String[count];
                final int[][] colors = new int[count][this.columnNames.length];
                int[] values = null;
                // Sort keys for latest browse are kept only for this reply, since that view is
                // sorted here rather than by the server.
                if (this.selectedIndex == 0) {
                    values = new int[count];
                }
                // Each record starts with code, name (yellow), decimals, a skipped byte, previous
                // close, a skipped int, last price and three skipped ints; all reads must stay in
                // order or later fields shift.
                for (int i = 0; i < count; ++i) {
                    this.stockNames[i] = reader.readString();
                    cells[i][0] = reader.readString();
                    colors[i][0] = 0xffff00;
                    final int decimals = reader.readByte();
                    reader.readByte();
                    final int prevClose = reader.readIntLE();
                    reader.readIntLE();
                    final int lastPrice = reader.readIntLE();
                    reader.readIntLE();
                    reader.readIntLE();
                    reader.readIntLE();
                    // Reply type 0x69 carries one extra short per record, which is read only to
                    // keep the reader aligned.
                    if (responseType == 0x69) {
                        reader.readUnsignedShort();
                    }
                    // Each set bit in fieldFlags adds fields that are read and dropped so the
                    // reader stays on the next field; the only one used is bit 7, whose byte turns
                    // the name white when positive.
                    if ((fieldFlags & 0x1) == 0x1) {
                        reader.readUnsignedShort();
                        reader.readIntLE();
                    }
                    if ((fieldFlags >> 1 & 0x1) == 0x1) {
                        reader.readIntLE();
                    }
                    if ((fieldFlags >> 2 & 0x1) == 0x1) {
                        reader.readIntLE();
                    }
                    if ((fieldFlags >> 3 & 0x1) == 0x1) {
                        reader.readUnsignedShort();
                    }
                    if ((fieldFlags >> 4 & 0x1) == 0x1) {
                        reader.readUnsignedShort();
                    }
                    if ((fieldFlags >> 5 & 0x1) == 0x1) {
                        reader.readShort();
                    }
                    if ((fieldFlags >> 6 & 0x1) == 0x1) {
                        reader.readShort();
                    }
                    if ((fieldFlags >> 7 & 0x1) == 0x1) {
                        final int mark = reader.readByte();
                        if (mark > 0) {
                            colors[i][0] = 0xffffff;
                        }
                    }
                    if ((fieldFlags >> 8 & 0x1) == 0x1) {
                        reader.readIntLE();
                        reader.readIntLE();
                    }
                    if ((fieldFlags >> 9 & 0x1) == 0x1) {
                        reader.readIntLE();
                        reader.readIntLE();
                    }
                    if ((fieldFlags >> 10 & 0x1) == 0x1) {
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                        reader.readIntLE();
                    }
                    // Flow values default to 0, so when bit 11 is absent they sort as 0 and cells
                    // 1–7 stay null.
                    int ddx = 0;
                    int ddy = 0;
                    int ddz = 0;
                    int ddx60 = 0;
                    int ddy60 = 0;
                    int redDays = 0;
                    int redStreak = 0;
                    // Bit 11 carries the seven flow values: two shorts and three ints shown with 3
                    // decimals, then two bytes of day counts shown with none.
                    if ((fieldFlags >> 11 & 0x1) == 0x1) {
                        ddx = reader.readShort();
                        cells[i][1] = Log.formatPrice(ddx, 0x3);
                        ddy = reader.readShort();
                        cells[i][2] = Log.formatPrice(ddy, 0x3);
                        ddz = reader.readInt();
                        cells[i][3] = Log.formatPrice(ddz, 0x3);
                        ddx60 = reader.readInt();
                        cells[i][4] = Log.formatPrice(ddx60, 0x3);
                        ddy60 = reader.readInt();
                        cells[i][5] = Log.formatPrice(ddy60, 0x3);
                        redDays = reader.readByte();
                        cells[i][6] = Log.formatPrice(redDays, 0x0);
                        redStreak = reader.readByte();
                        cells[i][7] = Log.formatPrice(redStreak, 0x0);
                    }
                    // Columns 1–7 all share one fixed colour, whatever their value.
                    for (int column = 1; column < 0x8; ++column) {
                        colors[i][column] = 12632256;
                    }
                    // Price uses the record's own decimals; its colour comes from comparing it
                    // with the previous close, and the percent column copies that colour.
                    cells[i][8] = Log.formatPrice(lastPrice, decimals);
                    colors[i][8] = Log.compareColor(lastPrice, prevClose);
                    cells[i][9] = Log.formatPercent(lastPrice, prevClose);
                    colors[i][9] = colors[i][8];
                    cells[i][10] = this.stockNames[i]; //股票代码
                    colors[i][10] = 0xffff00;
                    // Latest browse keeps the value of the sort column per row in values, in the
                    // same order as cells.
                    if (this.selectedIndex == 0) { //最新浏览
                        switch (this.sortColumn) {
                            case 0://当日ddx
                                values[i] = ddx;
                                break;
                            case 1://当日ddy
                                values[i] = ddy;
                                break;
                            case 2://当日ddz
                                values[i] = ddz;
                                break;
                            case 3://60日ddx
                                values[i] = ddx60;
                                break;
                            case 4://60日ddy
                                values[i] = ddy60;
                                break;
                            case 5://10日飘红
                                values[i] = redDays;
                                break;
                            case 6://连续飘红
                                values[i] = redStreak;
                                break;
                            case 7://最新涨幅
                                // Change in hundredths of a percent: previous 1000 and last 1050
                                // give 50*10000/1000 = 500; a zero previous close gives 0 to avoid
                                // dividing by zero.
                                values[i] = prevClose == 0 ? 0 : (lastPrice - prevClose) * 10000 / prevClose;
                                break;
                        }
                    } else {
                        // Watchlist rows go into the cache at start+i, with the sort key in
                        // sortValues at the same index, so later batches extend earlier ones.
                        if (this.selectedIndex == 1) {
                            for (int column = 0; column < this.columnNames.length; ++column) {
                                this.rows[i + start][column] = cells[i][column];
                                this.rowColors[i + start][column] = colors[i][column];
                            }
                            switch (this.sortColumn) {
                                case 0:
                                    this.sortValues[i + start] = ddx;
                                    break;
                                case 1:
                                    this.sortValues[i + start] = ddy;
                                    break;
                                case 2:
                                    this.sortValues[i + start] = ddz;
                                    break;
                                case 3:
                                    this.sortValues[i + start] = ddx60;
                                    break;
                                case 4:
                                    this.sortValues[i + start] = ddy60;
                                    break;
                                case 5:
                                    this.sortValues[i + start] = redDays;
                                    break;
                                case 6:
                                    this.sortValues[i + start] = redStreak;
                                    break;
                                case 7:
                                    this.sortValues[i + start] = prevClose == 0 ? 0 : (lastPrice - prevClose) * 10000 / prevClose;
                                    break;
                            }
                        }
                    }
                }
                // Swap sort: for each i, any later row with a larger (DESC) or smaller (ASC) key
                // is swapped into i. For DESC, keys 3,7,5 become 7,3,5 and then 7,5,3.
                if (this.selectedIndex == 0) { //最新浏览
                    int i = 0;
                    while (i < values.length) {
                        int other = i;
                        while (other < values.length) {
                            if (this.sortOrder == 0) { //DESC
                                if (values[other] > values[i]) {
                                    final int value = values[other];
                                    values[other] = values[i];
                                    values[i] = value;
                                    int color = 0;
                                    String cell = null;
                                    for (int column = 0; column < this.columnNames.length; ++column) {
                                        cell = cells[other][column];
                                        cells[other][column] = cells[i][column];
                                        cells[i][column] = cell;
                                        color = colors[other][column];
                                        colors[other][column] = colors[i][column];
                                        colors[i][column] = color;
                                    }
                                    // The swap moved whole rows, so both codes are read again from
                                    // the last column to keep stockNames in step with cells.
                                    this.stockNames[i] = cells[i][this.columnNames.length - 1];
                                    this.stockNames[other] = cells[other][this.columnNames.length - 1];
                                }
                            } else { //ASC
                                if (values[other] < values[i]) {
                                    final int value = values[other];
                                    values[other] = values[i];
                                    values[i] = value;
                                    int color = 0;
                                    String cell = null;
                                    for (int column = 0; column < this.columnNames.length; ++column) {
                                        cell = cells[other][column];
                                        cells[other][column] = cells[i][column];
                                        cells[i][column] = cell;
                                        color = colors[other][column];
                                        colors[other][column] = colors[i][column];
                                        colors[i][column] = color;
                                    }
                                    this.stockNames[i] = cells[i][this.columnNames.length - 1];
                                    this.stockNames[other] = cells[other][this.columnNames.length - 1];
                                }
                            }
                            ++other;
                        }
                        ++i;
                    }
                } else if (this.selectedIndex == 1 && this.loadedItems != null && this.loadedItems.size() == AppState.messages.size()) {
                    for (int first = 0; first < this.sortValues.length; ++first) {
                        int second = first;
                        while (second < this.sortValues.length) {
                            if (this.sortOrder == 0) { //DESC
                                if (this.sortValues[second] > this.sortValues[first]) {
                                    final int value = this.sortValues[second];
                                    this.sortValues[second] = this.sortValues[first];
                                    this.sortValues[first] = value;
                                    int color = 0;
                                    String cell = null;
                                    for (int column = 0; column < this.columnNames.length; ++column) {
                                        cell = this.rows[second][column];
                                        this.rows[second][column] = this.rows[first][column];
                                        this.rows[first][column] = cell;
                                        color = this.rowColors[second][column];
                                        this.rowColors[second][column] = this.rowColors[first][column];
                                        this.rowColors[first][column] = color;
                                    }
                                }
                            } else { //ASC
                                if (this.sortValues[second] < this.sortValues[first]) {
                                    final int value = this.sortValues[second];
                                    this.sortValues[second] = this.sortValues[first];
                                    this.sortValues[first] = value;
                                    int color = 0;
                                    String cell = null;
                                    for (int column = 0; column < this.columnNames.length; ++column) {
                                        cell = this.rows[second][column];
                                        this.rows[second][column] = this.rows[first][column];
                                        this.rows[first][column] = cell;
                                        color = this.rowColors[second][column];
                                        this.rowColors[second][column] = this.rowColors[first][column];
                                        this.rowColors[first][column] = color;
                                    }
                                }
                            }
                            ++second;
                        }
                    }
                }
                // A trailing short after the records is read and dropped.
                reader.readUnsignedShort();
                this.removeWidget(this.listView);
                // showTable is set only when the reply filled a whole page; the watchlist branch
                // below overrides it.
                if (count == this.pageSize) {
                    this.listView.setShowTable(true);
                } else {
                    this.listView.setShowTable(false);
                }
                this.listView.setHeaders(this.columnNames, false);
                // While watchlist codes remain unrequested, the next batch is sent at once and
                // nothing is shown until the cache is full.
                if (this.loadedItems != null && this.loadedItems.size() != AppState.messages.size()) {
                    this.refreshList();
                } else if (this.loadedItems != null && this.loadedItems.size() == AppState.messages.size()) {
                    String[][] pageCells;
                    int[][] pageColors;
                    if (AppState.messages.size() - this.loadedCount > this.pageSize) {
                        pageCells = new String[this.pageSize][this.columnNames.length];
                        pageColors = new int[this.pageSize][this.columnNames.length];
                    } else {
                        pageCells = new String[AppState.messages.size() - this.loadedCount][this.columnNames.length];
                        pageColors = new int[AppState.messages.size() - this.loadedCount][this.columnNames.length];
                    }
                    // stockNames is rebuilt to hold just this page's codes, so a cursor index on
                    // the page picks the right stock.
                    this.stockNames = new String[pageCells.length];
                    for (int row = 0, source = this.loadedCount; row < pageCells.length; ++row, ++this.loadedCount, ++source) {
                        for (int column = 0; column < this.columnNames.length; ++column) {
                            pageCells[row][column] = this.rows[source][column];
                            pageColors[row][column] = this.rowColors[source][column];
                            this.stockNames[row] = this.rows[source][this.columnNames.length - 1];
                        }
                    }
                    // showTable stays on while cached rows remain beyond this page.
                    if (this.loadedCount < AppState.messages.size()) {
                        this.listView.setShowTable(true);
                    } else {
                        this.listView.setShowTable(false);
                    }
                    // An empty slice is passed as null cells and colours.
                    if (pageCells.length == 0) {
                        pageCells = null;
                        pageColors = null;
                    }
                    this.listView.setCells(pageCells, pageColors);
                    this.showWidget(this.listView);
                } else {
                    this.listView.setCells(cells, colors);
                    this.showWidget(this.listView);
                }
                this.header.setLabel(this.flowTitles[this.selectedIndex]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.subPage.stop();
        this.removePopup(this.subPage);
    }

    /**
     * Dispatches on event code: 1006/2006 open the selected stock, 1008/2008/4008 close the
     * screen, and the rest handle selection, menu choices, paging and horizontal scroll.
     */
    public final void post(final ArrayPrinter event) {
        if (event.getCode() != 1006 && event.getCode() != 2006) {
            if (event.getCode() != 1008 && event.getCode() != 2008 && event.getCode() != 4008) {
                // On the selector, 1007 opens the chosen view after a module check: 7 for indices
                // 5–8, 8 for all others. This path opens the new screen without removing the
                // selector, unlike the menu paths below.
                if (event.getCode() == 1007) {
                    if (this.screenId == 4700) {
                        this.selectedIndex = this.browserList.getSelectedIndex();
                        switch (this.selectedIndex) {
                            case 3:
                            case 4://上A、上B
                                if (!this.checkModuleAccess(8)) {
                                    return;
                                }
                                break;
                            case 5:
                            case 6:
                            case 7:
                            case 8:// 深Ａ 深Ｂ 、中小、创业
                                if (!this.checkModuleAccess(7)) {
                                    return;
                                }
                                break;
                            default: //最新浏览、我的自选、沪深Ａ
                                if (!this.checkModuleAccess(8)) {
                                    return;
                                }
                                break;
                        }
                        navigator.setScreen(new CapitalFlowScreen(this.screenIds[this.selectedIndex]));
                        return;
                    }
                    // On a view screen, 1007 and 2007 open the popup menu.
                    navigator.setScreen(this.menuList);
                    return;
                }
                if (event.getCode() == 2007) {
                    navigator.setScreen(this.menuList);
                    return;
                }
                // 2002 at the first row of the first page steps loadedCount back by a page, clears
                // the cache if that goes below zero, flips sortOrder and reloads, so paging up
                // from the top reverses the order.
                if (event.getCode() == 2002) {
                    if (this.offset == 0 && this.listView.getCursorIndex() == 0) {
                        this.loadedCount -= this.pageSize;
                        if (this.loadedCount < 0) {
                            this.rows = null;
                            this.loadedCount = 0;
                        }
                        if (this.sortOrder == 0x1) {
                            this.sortOrder = 0;
                        } else {
                            this.sortOrder = 1;
                        }
                        this.refreshList();
                        return;
                    }
                    // On a later page, loadedCount points past the current page and must move back
                    // two pages. With 23 codes, a page of 10 and the last page shown, 23-3-10 =
                    // 10, so rows 10–19 come next; offset also drops by a page, but not below 0.
                    if (this.offset > 0 && this.listView.getCursorIndex() == 0) {
                        if (this.loadedCount == AppState.messages.size()) {
                            if (AppState.messages.size() % this.pageSize > 0) {
                                this.loadedCount -= AppState.messages.size() % this.pageSize;
                            } else {
                                this.loadedCount -= this.pageSize;
                            }
                            this.loadedCount -= this.pageSize;
                        } else {
                            this.loadedCount -= this.pageSize << 1;
                        }
                        this.offset -= this.pageSize;
                        this.offset = ((this.offset < 0) ? 0 : this.offset);
                        this.refreshList();
                        return;
                    }
                } else {
                    // 2003 moves the server offset forward a page, clears the table rows and
                    // reloads; the watchlist instead continues from loadedCount.
                    if (event.getCode() == 2003) {
                        this.offset += this.pageSize;
                        this.listView.resetRows();
                        this.refreshList();
                        return;
                    }
                    if (event.getCode() == 3000) {
                        // Group -1 is the top menu level: items 2–7 remove this screen and open
                        // another screen, while items 0 and 1 are parents of submenus and do
                        // nothing here.
                        if (this.menuList.getGroup() == -1) { // 菜单顶层项
                            switch (this.menuList.getSelectedIndex()) {
                                case 2://大盘指数
                                    navigator.removeScreen(this, true);
                                    navigator.setScreen(new MarketDataPage(1200));
                                    return;
                                case 3://全球指数
                                    navigator.removeScreen(this, true);
                                    navigator.setScreen(new MarketScreen(5001));
                                    return;
                                case 4://股指/期货
                                    navigator.removeScreen(this, true);
                                    navigator.setScreen(new HelpScreen());
                                    return;
                                case 5: //开放基金
                                    navigator.removeScreen(this, true);
                                    navigator.setScreen(new FundScreen(2601));
                                    return;
                                case 6://港股行情
                                    navigator.removeScreen(this, true);
                                    navigator.setScreen(new MarketScreen(5006));
                                    return;
                                case 7://外汇
                                    navigator.removeScreen(this, true);
                                    navigator.setScreen(new MarketScreen(5002));
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        // Group 0 switches to another view. Only indices 3–8 are checked here,
                        // with module 8 for 3–4 and module 7 for 5–8; this screen is removed
                        // before the new one opens.
                        if (this.menuList.getGroup() == 0) { // 沪深市场子项
                            this.selectedIndex = this.menuList.getSelectedIndex();
                            switch (this.selectedIndex) {
                                case 3:
                                case 4://上A、上B
                                    if (!this.checkModuleAccess(8)) {
                                        return;
                                    }
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:// 深Ａ 深Ｂ 、中小、创业
                                    if (!this.checkModuleAccess(7)) {
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            navigator.removeScreen(this, true);
                            navigator.setScreen(new CapitalFlowScreen(this.screenIds[this.selectedIndex]));
                            return;
                        }
                        // Group 1 changes the sort column: the watchlist cache is cleared so it is
                        // refetched and re-sorted, the table marks the new column, and the view
                        // reloads.
                        if (this.menuList.getGroup() == 1) { // 排序方式子项
                            this.rows = null;
                            this.sortColumn = this.menuList.getSelectedIndex();
                            this.listView.setColumn(this.sortColumn);
                            this.refreshList();
                            return;
                        }
                    } else {
                        // 4006/4007 come from browserList and switch views with the same checks as
                        // menu group 0.
                        if (event.getCode() == 4007 || event.getCode() == 4006) {
                            this.selectedIndex = this.browserList.getSelectedIndex();
                            switch (this.selectedIndex) {
                                case 3:
                                case 4://上A、上B
                                    if (!this.checkModuleAccess(8)) {
                                        return;
                                    }
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:// 深Ａ 深Ｂ 、中小、创业
                                    if (!this.checkModuleAccess(7)) {
                                        return;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            navigator.removeScreen(this, true);
                            navigator.setScreen(new CapitalFlowScreen(this.screenIds[this.selectedIndex]));
                            return;
                        }
                        // 7004 and 7005 scroll the table's columns left and right.
                        if (event.getCode() == 7004) {
                            this.listView.moveLeft();
                        } else if (event.getCode() == 7005) {
                            this.listView.moveRight();
                        } else {
                            // 7002 first lets the table page up by itself; only when pageUp
                            // returns true does the same boundary logic as 2002 run, and otherwise
                            // focus returns to the table.
                            if (event.getCode() == 7002) {
                                if (this.listView.pageUp()) {
                                    if (this.offset == 0 && this.listView.getCursorIndex() == 0) {
                                        this.loadedCount -= this.pageSize;
                                        if (this.loadedCount < 0) {
                                            this.rows = null;
                                            this.loadedCount = 0;
                                        }
                                        if (this.sortOrder == 0x1) {
                                            this.sortOrder = 0;
                                        } else {
                                            this.sortOrder = 1;
                                        }
                                        this.refreshList();
                                        return;
                                    }
                                    if (this.offset > 0 && this.listView.getCursorIndex() == 0) {
                                        if (this.loadedCount == AppState.messages.size()) {
                                            if (AppState.messages.size() % this.pageSize > 0) {
                                                this.loadedCount -= AppState.messages.size() % this.pageSize;
                                            } else {
                                                this.loadedCount -= this.pageSize;
                                            }
                                            this.loadedCount -= this.pageSize;
                                        } else {
                                            this.loadedCount -= this.pageSize << 1;
                                        }
                                        this.offset -= this.pageSize;
                                        this.offset = ((this.offset < 0) ? 0 : this.offset);
                                        this.refreshList();
                                        return;
                                    }
                                    return;
                                }
                                this.setFocusedWidget(this.listView);
                                return;
                            }
                            // Any other code is ignored.
                            if (event.getCode() != 7003) {
                                return;
                            }
                            // 7003 fetches the next page when the table reports it has run past
                            // its rows, and otherwise just keeps focus on the table.
                            if (this.listView.pageDown()) {
                                this.offset += this.pageSize;
                                this.listView.resetRows();
                                this.refreshList();
                                return;
                            }
                        }
                        this.setFocusedWidget(this.listView);
                    }
                }
                return;
            }
            navigator.removeScreen(this, true);
            return;
        }
        // 打开所选股票
        if (this.stockNames == null) {
            return;
        }
        AppState.appUrl = this.stockNames[this.listView.getCursorIndex()];
        AppState.appPath = this.listView.getCurrentRow()[0];
        AppState.items = this.stockNames;
        navigator.setScreen(new StockDetailPage((byte) 0));
    }

    /**
     * Passes key states straight to BasePage without handling any here.
     */
    public final void handleKeyInput(final boolean[] array) {
        super.handleKeyInput(array);
    }

    /**
     * Does nothing; this screen has no layout step of its own.
     */
    public final void layout() {
    }

    /**
     * Draws only what BasePage draws as the overlay.
     */
    public final void paintOverlay(final Graphics graphics) {
        super.paintOverlay(graphics);
    }

}
