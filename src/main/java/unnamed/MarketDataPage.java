/*
 * Builds a market-data page whose widgets, outgoing requests and reply handling are all chosen by
 * the numeric page id, then turns server replies into a table, a quote panel or a tick list.
 * update() creates the shared widgets and sends the packet set for the page id, post() turns key
 * and menu events into table movement or navigation, and onResponse() parses each reply section
 * that is present before stopping the loading bar. Replies leave state that later steps read:
 * stockCodes lets a selected row open a detail page, decimals and prevClose are reused to format
 * ticks, and columnHeaders with fieldOrder decide which list columns appear. The chosen column
 * order is saved under the cache key "SLLS" and read back when page 1110 starts.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One class serves several page ids (1110, 1200, 2020, 2030, 2031, 2040, and 4191 in event
 * handling); each id takes its own branch in update(), post() and onResponse().
 */
public final class MarketDataPage extends BasePage {
    /**
     * Created only for pages 1110 and 1200, with event code 3000 or 4000; post() reads its
     * selected index when that code arrives.
     */
    private PopupMenu optionMenu;
    /**
     * Set when the field-settings menu entry is chosen; the 6000 event later reads its fieldOrder
     * back.
     */
    private FieldOrderScreen fieldOrderScreen;
    private ClockTitleBar titleBar;
    private SoftKeyBar softKeyBar;
    private RatingBar ratingBar;
    /**
     * Created for every page, but shown only when a list reply (2102, 2955 or 2100) arrives.
     */
    private TableMenu table;
    /**
     * Exists only on pages 2030 and 2040; onResponse() dereferences it for those ids and sends
     * tick rows here in preference to tickList.
     */
    private QuoteTable quoteTable;
    /**
     * Exists only on page 2031, where quoteTable stays null, so tick rows land here.
     */
    private ScrollList tickList;
    /**
     * Row-aligned codes from the last list reply; null until one arrives, which is why the
     * open-detail paths check it first.
     */
    private String[] stockCodes = null;
    /**
     * Starts with five entries and is replaced by a 17-entry array for 2955 replies and a 10-entry
     * array for 2100 replies.
     */
    private String[] columnHeaders = new String[]{"时间", "价格", "量", "增仓", "性质"};
    /**
     * The index of each label must match a case in the 3000 branch of post().
     */
    private String[] menuItems = new String[]{"分时走势", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "开放基金", "港股行情", "外汇市场", "字段设定"};
    /**
     * The 4000 branch of post() maps these eight indexes, so entries cannot be reordered without
     * changing that switch as well.
     */
    private String[] indexMenuItems = new String[]{"分时走势", "沪深市场", "上证重指", "全球指数", "股指/期货", "开放基金", "港股行情", "外汇市场"};
    /**
     * Maps display slot to source column of the 17-column list; null shows every column in reply
     * order.
     */
    private int[] fieldOrder = null;
    /**
     * Set from the 2200 section or the 2939 section and used as the decimal count for the later
     * price formatting.
     */
    private int decimals = 0;
    private long totalShares = 0L;
    private int highLimit = 0;
    private int lowLimit = 0;
    /**
     * Set from the 2203 or 2939 section; tick prices and quote values are coloured by comparison
     * with it.
     */
    private int prevClose = 0;

    /**
     * The id is handed to the base page, and the methods below branch on pageId.
     */
    public MarketDataPage(int id) {
        super(id);
    }

    /**
     * Builds the soft keys, rating bar, loading bar, table and title bar, then takes the branch
     * for pageId; ids without a case get the widgets but send nothing and never start the loading
     * bar.
     */
    public final void update() {
        this.softKeyBar = new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回");
        this.showWidget(this.softKeyBar);
        // The outer branch and the zoom-off branch build the rating bar the same way and register
        // it as a popup; only pages 1110, 4191 and 1200 with zoom 1 get the 7000 variant without
        // popup registration.
        if (this.pageId != 1110 && this.pageId != 4191 && this.pageId != 1200) {
            this.ratingBar = new RatingBar(AppState.newsScreen, AppState.listItems);
            this.addWidget(this.ratingBar);
            this.addPopup(this.ratingBar);
        } else if (AppState.zoom == 1) {
            this.ratingBar = new RatingBar(AppState.newsScreen, 7000);
            this.addWidget(this.ratingBar);
        } else {
            this.ratingBar = new RatingBar(AppState.newsScreen, AppState.listItems);
            this.addWidget(this.ratingBar);
            this.addPopup(this.ratingBar);
        }

        // subPage is the loading bar: each requesting branch starts it and adds it as a popup, and
        // onResponse() stops and removes it.
        this.subPage = new LoadingBar();
        this.addWidget(this.subPage);
        this.table = new TableMenu(1000, (byte) 0);
        this.titleBar = new ClockTitleBar(AppState.homeScreen, "");
        this.addWidget(this.titleBar);
        switch (this.pageId) {
            case 1110: {
                // The label shows the range 1 to the number of entries in pendingMessages, which
                // requestBrowseList() sends as codes.
                this.titleBar.setLabel("最新浏览[1-" + AppState.pendingMessages.size() + "]");
                this.optionMenu = new PopupMenu(this, 2101, 3000);
                this.optionMenu.setItems(this.menuItems, true);
                this.softKeyBar.setLeftText("菜单");
                // A missing or empty saved string leaves fieldOrder null, so the list shows all
                // columns.
                RecordCache cache = new RecordCache("DZHtianyuan1");
                String savedOrder = cache.getString("SLLS");
                if (savedOrder != null && savedOrder.length() > 0) {
                    this.fieldOrder = Log.parseInts(savedOrder);
                }

                this.requestBrowseList();
                this.subPage.start();
                this.addPopup(this.subPage);
                return;
            }
            case 1200: {
                this.titleBar.setLabel("大盘指数");
                this.optionMenu = new PopupMenu(this, 2101, 4000);
                this.optionMenu.setItems(this.indexMenuItems, true);
                this.softKeyBar.setLeftText("菜单");
                // Packet 2100 carries four fixed bytes and two zero shorts; its reply is parsed in
                // the 2100 section of onResponse().
                PacketWriter writer = new PacketWriter(2100);
                writer.writeByte(1);
                writer.writeByte(101);
                writer.writeByte(0);
                writer.writeByte(0);
                writer.writeShort(0);
                writer.writeShort(0);
                Request request = new Request(writer, this.pageId);
                this.sendRequest(request);
                // Each request goes through sendRequest() and then dispatchRequest(), and the
                // writer is closed only afterwards.
                this.dispatchRequest(request);
                writer.close();
                this.subPage.start();
                this.addPopup(this.subPage);
                return;
            }
            case 2020: {
                this.titleBar.setLabel("指数贡献");
                PacketWriter writer = new PacketWriter(2102);
                // appUrl must hold at least two characters, and their default-encoding bytes must
                // number at least two, or the substring or index access fails.
                byte[] marketBytes = AppState.appUrl.substring(0, 2).getBytes();
                writer.writeByte(marketBytes[0]);
                writer.writeByte(marketBytes[1]);
                writer.writeByte(1);
                writer.writeShort(0);
                writer.writeShort(20);
                Request request = new Request(writer, this.pageId);
                this.sendRequest(request);
                this.dispatchRequest(request);
                writer.close();
                this.subPage.start();
                this.addPopup(this.subPage);
                return;
            }
            case 2030:
                this.titleBar.setLabel("盘口信息");
                // requestQuoteData() already starts the loading bar and adds it as a popup, so the
                // two calls after it repeat that step.
                this.quoteTable = new QuoteTable(AppState.dialogScreen, 1000);
                this.requestQuoteData();
                this.subPage.start();
                this.addPopup(this.subPage);
                // Pages 2030 and 2031 drop the rating bar that the first part of update() added.
                this.removeWidget(this.ratingBar);
                this.removePopup(this.ratingBar);
                return;
            case 2031: {
                this.titleBar.setLabel("分时明细");
                this.removeWidget(this.ratingBar);
                this.removePopup(this.ratingBar);
                this.tickList = new ScrollList(1000, AppState.dialogScreen);
                this.tickList.setMode(8);
                this.subPage.start();
                this.addPopup(this.subPage);
                // One request carries two packets: 2939, whose reply sets decimals and prevClose,
                // and 2941, whose reply fills tickList; the header section is parsed before the
                // ticks in onResponse(), so the ticks use the new values.
                PacketWriter[] writers = new PacketWriter[2];
                writers[0] = new PacketWriter(2939);
                writers[0].writeString(AppState.appUrl);
                writers[1] = new PacketWriter(2941);
                writers[1].writeString(AppState.appUrl);
                writers[1].writeInt(-1);
                writers[1].writeShort(-100);
                Request request = new Request(writers, this.pageId);
                this.sendRequest(request);
                this.dispatchRequest(request);
                // Unlike the other branches, this one ends with break and leaves both writers
                // unclosed.
                break;
            }
            case 2040:
                this.titleBar.setLabel("大盘报价");
                this.quoteTable = new QuoteTable(AppState.stockScreen, 1000);
                this.requestQuoteData();
                this.subPage.start();
                this.addPopup(this.subPage);
                return;
            default:
                break;
        }
    }

    // Requests quotes for the recently viewed stocks, newest first.
    private void requestBrowseList() {
        // The first short, 106, is the format value that the 2955 reply parser requires before it
        // reads rows.
        PacketWriter writer = new PacketWriter(2955);
        writer.writeShort(106);
        writer.writeShort(511);
        String[] codes = new String[AppState.pendingMessages.size()];
        // Codes go out newest first: with pendingMessages [A, B, C], i = 2 writes C to slot 0, and
        // the result is [C, B, A]. Each element must be a String or the cast fails.
        for (int i = AppState.pendingMessages.size() - 1; i >= 0; i--) {
            codes[AppState.pendingMessages.size() - 1 - i] = (String) AppState.pendingMessages.elementAt(i);
        }

        writer.writeStrings(codes);
        Request request = new Request(writer, this.pageId);
        this.sendRequest(request);
        this.dispatchRequest(request);
        writer.close();
    }

    // Requests info, quote, statistics, chart and tick data for the current stock.
    private void requestQuoteData() {
        // Starts the loading bar itself, so callers need not do so first.
        this.subPage.start();
        this.addPopup(this.subPage);
        // Five packets share the current appUrl; onResponse() reads their replies from the 2200,
        // 2206, 2203, 2942 and 2941 sections.
        PacketWriter[] writers = new PacketWriter[5];
        writers[0] = new PacketWriter(2200);
        writers[0].writeString(AppState.appUrl);
        writers[1] = new PacketWriter(2206);
        writers[1].writeString(AppState.appUrl);
        writers[2] = new PacketWriter(2203);
        writers[2].writeString(AppState.appUrl);
        writers[3] = new PacketWriter(2942);
        writers[3].writeString(AppState.appUrl);
        writers[3].writeShort(AppState.chartType);
        writers[4] = new PacketWriter(2941);
        writers[4].writeString(AppState.appUrl);
        writers[4].writeInt(-1);
        // Smaller screens ask for 20 ticks rather than 50 in the last packet.
        if (AppState.screenHeight < 400) {
            writers[4].writeShort(-20);
        } else {
            writers[4].writeShort(-50);
        }

        Request request = new Request(writers, this.pageId);
        this.sendRequest(request);
        this.dispatchRequest(request);
    }

    public final void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);
    }

    /**
     * Codes 1006 and 1007 go to the branch at the end; every other code runs through the chain of
     * checks, and codes that match none are ignored.
     */
    public final void post(ArrayPrinter event) {
        if (event.getCode() != 1007 && event.getCode() != 1006) {
            if (event.getCode() == 1008) {
                // Code 1008 always closes this page.
                this.navigator.removeScreen(this, true);
            } else if (event.getCode() == 7004) {
                // The four movement codes change only the table and repaint only that widget.
                this.table.moveLeft();
                this.repaintWidget(this.table);
            } else if (event.getCode() == 7005) {
                this.table.moveRight();
                this.repaintWidget(this.table);
            } else if (event.getCode() == 7002) {
                this.table.pageUp();
                this.repaintWidget(this.table);
            } else if (event.getCode() == 7003) {
                this.table.pageDown();
                this.repaintWidget(this.table);
            } else if (event.getCode() == 1004) {
                // Codes 1004 and 1005 close the page only when it is 4191; on other pages they do
                // nothing.
                if (this.pageId == 4191) {
                    this.navigator.removeScreen(this, true);
                }
            } else if (event.getCode() == 1005) {
                if (this.pageId == 4191) {
                    this.navigator.removeScreen(this, true);
                }
            } else if (event.getCode() == 3000) {
                // The menu for page 1110 was built with code 3000, so this switch uses the
                // ten-entry menuItems order.
                switch (this.optionMenu.getSelectedIndex()) {
                    case 0:
                        if (this.stockCodes == null) {
                            break;
                        }
                        // Rows are never reordered, only columns, so the table cursor index also
                        // indexes stockCodes; appPath takes the first displayed cell of that row.
                        AppState.appUrl = this.stockCodes[this.table.getCursorIndex()];
                        AppState.appPath = this.table.getCurrentRow()[0];
                        AppState.items = this.stockCodes;
                        this.navigator.setScreen(new StockDetailPage((byte) 0));
                        break;
                    case 1:
                        // Each navigation entry removes this page before pushing the next, so back
                        // navigation does not return here.
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new StockRankPage(4002));
                        break;
                    case 2:
                        this.navigator.removeScreen(this, true);
                        // The index-list entry opens a fresh instance of this class with id 1200.
                        this.navigator.setScreen(new MarketDataPage(1200));
                        break;
                    case 3:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new StockIndexScreen(5012));
                        break;
                    case 4:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new MarketScreen(5001));
                        break;
                    case 5:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new HelpScreen());
                        break;
                    case 6:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new FundScreen(2601));
                        break;
                    case 7:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new MarketScreen(5006));
                        break;
                    case 8:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new MarketScreen(5002));
                        break;
                    case 9:
                        // FieldOrderScreen receives columnHeaders as last set by a reply, or the
                        // five-entry initial array if no list reply has arrived yet. It also gets
                        // the current order, which is null when none was saved or when it was saved
                        // for the five-entry array.
                        this.fieldOrderScreen = new FieldOrderScreen(this.columnHeaders,
                                this.fieldOrder != null && this.fieldOrder.length == this.columnHeaders.length ? this.fieldOrder : null, 6000, this);
                        this.navigator.setScreen(this.fieldOrderScreen);
                        break;
                    default:
                        break;
                }
            } else if (event.getCode() == 4000) {
                // The menu for page 1200 was built with code 4000 and has no index-list or
                // field-settings entries, so indexes shift by one from entry 2 on.
                switch (this.optionMenu.getSelectedIndex()) {
                    case 0:
                        if (this.stockCodes == null) {
                            break;
                        }
                        AppState.appUrl = this.stockCodes[this.table.getCursorIndex()];
                        AppState.appPath = this.table.getCurrentRow()[0];
                        AppState.items = this.stockCodes;
                        this.navigator.setScreen(new StockDetailPage((byte) 0));
                        break;
                    case 1:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new StockRankPage(4002));
                        break;
                    case 2:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new StockIndexScreen(5012));
                        break;
                    case 3:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new MarketScreen(5001));
                        break;
                    case 4:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new HelpScreen());
                        break;
                    case 5:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new FundScreen(2601));
                        break;
                    case 6:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new MarketScreen(5006));
                        break;
                    case 7:
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new MarketScreen(5002));
                        break;
                    default:
                        break;
                }
            } else if (event.getCode() == 6000) {
                // Stores the new order, saves it as joined ints under "SLLS", clears the table and
                // asks for the list again, so the 2955 reply rebuilds the columns. The loading bar
                // is not restarted here.
                this.fieldOrder = this.fieldOrderScreen.fieldOrder;
                RecordCache cache = new RecordCache("DZHtianyuan1");
                cache.putString("SLLS", Log.joinInts(this.fieldOrder));
                this.removeWidget(this.table);
                this.table.reset();
                this.requestBrowseList();
            } else if (event.getCode() == 1003) {
                // Opens the tick page 2031 on top without removing this one.
                this.navigator.setScreen(new MarketDataPage(2031));
            }

        } else {
            // On list pages, 1007 opens the option menu and 1006 opens the detail page for the
            // selected row once a list has loaded; every other page closes on either code.
            switch (this.pageId) {
                case 1110:
                case 1200:
                    if (event.getCode() == 1007) {
                        this.navigator.setScreen(this.optionMenu);
                        return;
                    }
                    if (this.stockCodes == null) {
                        return;
                    }

                    AppState.appUrl = this.stockCodes[this.table.getCursorIndex()];
                    AppState.appPath = this.table.getCurrentRow()[0];
                    AppState.items = this.stockCodes;
                    this.navigator.setScreen(new StockDetailPage((byte) 0));
                    break;
                default:
                    this.navigator.removeScreen(this, true);
            }

        }
    }

    /**
     * The base class handles the response first; each section below is parsed only if present, so
     * one response can fill several widgets.
     */
    public final void onResponse(Response response) {
        super.onResponse(response);
        byte[] contributionData;
        // Section 2102 holds a row count and then, per row, two strings and a little-endian int
        // shown with two decimals.
        if ((contributionData = response.getValue(2102)) != null) {
            String[] headers = new String[]{"代码", "名称", "贡献点数"};
            DataReader reader = new DataReader(contributionData);
            int count = reader.readUnsignedShort();
            String[][] cells = new String[count][3];
            int[][] colors = new int[cells.length][3];
            this.stockCodes = new String[count];

            for (int i = 0; i < count; ++i) {
                cells[i][0] = reader.readString();
                this.stockCodes[i] = cells[i][0];
                cells[i][1] = reader.readString();
                cells[i][2] = Log.formatPrice(reader.readIntLE(), 2);
                colors[i][0] = 16776960;
                colors[i][1] = 16776960;
                colors[i][2] = 16777215;
            }

            this.table.setHeaders(headers, false);
            this.table.setCells(cells, colors);
            this.showWidget(this.table);
        }

        // The quote panel is built only for pages 2030 and 2040. The stock layout uses 20 slots
        // and the index layout 14; quoteType from section 2200 picks one, and if that section is
        // absent quoteType stays 0 and the index layout is used.
        if (this.pageId == 2030 || this.pageId == 2040) {
            String[] values = new String[20];
            int[] valueColors = new int[20];
            String[] indexValues = new String[14];
            int[] indexColors = new int[14];
            int quoteType = 0;

            // Empty strings let slots whose section is missing render blank rather than null.
            for (int i = 0; i < values.length; ++i) {
                values[i] = "";
            }

            for (int i = 0; i < indexValues.length; ++i) {
                indexValues[i] = "";
            }

            byte[] infoData;
            // Section 2200 rewrites the global appUrl and appPath, and its decimals must be read
            // before sections 2203 and 2942 format prices.
            if ((infoData = response.getValue(2200)) != null) {
                DataReader reader = new DataReader(infoData);
                AppState.appUrl = reader.readString();
                AppState.appPath = reader.readString();
                quoteType = reader.readByte();
                this.decimals = reader.readByte();
                reader.readString();
                this.totalShares = Log.toLong(reader.readIntLE());
                this.highLimit = reader.readIntLE();
                this.lowLimit = reader.readIntLE();
            }

            byte[] quoteData;
            // Section 2203 fields are read in fixed order; the discarded reads keep the later
            // offsets right and must stay.
            if ((quoteData = response.getValue(2203)) != null) {
                DataReader reader = new DataReader(quoteData);
                int price = reader.readIntLE();
                long volume = Log.toLong(reader.readIntLE());
                long amount = Log.toLong(reader.readIntLE());
                // The stock layout shows the amount with the 万 suffix, while the index layout
                // multiplies it by 10000 and shows the full amount.
                values[12] = Log.formatAmount(amount) + "万";
                valueColors[12] = 5439487;
                indexValues[12] = Log.formatAmount(amount * 10000L);
                indexColors[12] = valueColors[12];
                int high = reader.readIntLE();
                int low = reader.readIntLE();
                int open = reader.readIntLE();
                this.prevClose = reader.readIntLE();
                int shareCount = reader.readIntLE();
                long shareTotal = Log.toLong(shareCount);
                reader.readIntLE();
                int ratio = reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                reader.readIntLE();
                int innerVolume = reader.readIntLE();
                int currentVolume = reader.readIntLE();
                values[0] = Log.formatPrice(price, this.decimals);
                valueColors[0] = Log.compareColor(price, this.prevClose);
                indexValues[0] = values[0];
                indexColors[0] = valueColors[0];
                values[2] = Log.formatChange(price, this.prevClose, this.decimals);
                valueColors[2] = Log.compareColor(price, this.prevClose);
                indexValues[2] = values[2];
                indexColors[2] = valueColors[2];
                values[3] = Log.formatPrice(this.prevClose, this.decimals);
                valueColors[3] = 5439487;
                indexValues[1] = values[3];
                indexColors[1] = valueColors[3];
                values[4] = Log.formatPercent(price, this.prevClose);
                valueColors[4] = Log.compareColor(price, this.prevClose);
                indexValues[4] = values[4];
                indexColors[4] = valueColors[4];
                values[5] = Log.formatPrice(open, this.decimals);
                valueColors[5] = Log.compareColor(open, this.prevClose);
                indexValues[3] = values[5];
                indexColors[3] = valueColors[5];
                values[8] = Log.formatAmount(volume);
                valueColors[8] = 5439487;
                indexValues[10] = Log.formatAmount(volume);
                indexColors[10] = valueColors[8];
                values[10] = Log.formatAmount(currentVolume);
                valueColors[10] = 5439487;
                // Passes volume plus shareCount against shareCount to the percent helper; any
                // leading "+" it returns is stripped for this slot.
                values[7] = Log.formatPercent((int) volume + shareCount, shareCount);
                if (values[7].startsWith("+")) {
                    values[7] = values[7].substring(1);
                }

                valueColors[7] = 5439487;
                // Integer division runs first, so a ratio of 12345 becomes 123 before it is
                // formatted with two decimals.
                values[13] = Log.formatPrice(ratio / 100, 2);
                valueColors[13] = 5439487;
                indexValues[8] = values[13];
                indexColors[8] = valueColors[13];
                values[9] = Log.formatPrice(high, this.decimals);
                valueColors[9] = Log.compareColor(high, this.prevClose);
                indexValues[5] = values[9];
                indexColors[5] = valueColors[9];
                values[11] = Log.formatPrice(low, this.decimals);
                valueColors[11] = Log.compareColor(low, this.prevClose);
                indexValues[7] = values[11];
                indexColors[7] = valueColors[11];
                values[6] = Log.formatPercent(high, low);
                valueColors[6] = 5439487;
                indexValues[6] = values[6];
                indexColors[6] = valueColors[6];
                values[14] = Log.formatPrice(this.highLimit, this.decimals);
                valueColors[14] = 16711680;
                values[15] = Log.formatPrice(this.lowLimit, this.decimals);
                valueColors[15] = 65280;
                values[16] = Log.formatAmount(innerVolume);
                valueColors[16] = 65280;
                // The second volume slot is the total volume minus innerVolume, cast to int.
                values[17] = Log.formatAmount((int) (volume - innerVolume));
                valueColors[17] = 16711680;
                // price is widened to long before multiplying, so the products with totalShares
                // and shareTotal are computed in 64 bits. Section 2206 overwrites slots 18 and 19
                // if present.
                long priceLong = price;
                values[18] = Log.formatText(String.valueOf(priceLong * this.totalShares));
                valueColors[18] = 5439487;
                values[19] = Log.formatText(String.valueOf(priceLong * shareTotal));
                valueColors[19] = 5439487;
            }

            byte[] statsData;
            if ((statsData = response.getValue(2206)) != null) {
                DataReader reader = new DataReader(statsData);
                // The three unsigned shorts fill index slots 9, 11 and 13 with fixed colours.
                indexValues[9] = "" + reader.readUnsignedShort();
                indexValues[11] = "" + reader.readUnsignedShort();
                indexValues[13] = "" + reader.readUnsignedShort();
                indexColors[9] = 16711680;
                indexColors[11] = 5439487;
                indexColors[13] = 65280;
                reader.readIntLE();
                reader.readIntLE();
                // Slots 19 and 18 are replaced in that order and take the colour of the price in
                // slot 0.
                values[19] = Log.formatAmount(reader.readIntLE());
                valueColors[19] = valueColors[0];
                values[18] = Log.formatAmount(reader.readIntLE());
                valueColors[18] = valueColors[0];
            }

            byte[] chartData;
            // Section 2942 skips three bytes and a short, then reads four ints per point; the
            // third value read goes into column 3 and the fourth into column 2.
            if ((chartData = response.getValue(2942)) != null) {
                DataReader reader = new DataReader(chartData);
                reader.readByte();
                reader.readByte();
                reader.readByte();
                reader.readUnsignedShort();
                int pointCount = reader.readUnsignedShort();
                int[][] points = new int[pointCount][4];

                for (int i = 0; i < points.length; ++i) {
                    points[i][0] = reader.readIntLE();
                    points[i][1] = reader.readIntLE();
                    points[i][3] = reader.readIntLE();
                    points[i][2] = reader.readIntLE();
                }

                // Column 2 of the last point fills slot 1; a reply without points leaves it empty.
                if (pointCount > 0) {
                    values[1] = Log.formatPrice(points[pointCount - 1][2], this.decimals);
                    valueColors[1] = Log.compareColor(points[pointCount - 1][2], this.prevClose);
                }
            }

            // The mode is set before the values, so that setValues() gets the layout chosen by
            // quoteType.
            this.quoteTable.setMode(quoteType);
            if (quoteType == 0) {
                this.quoteTable.setValues(indexValues, indexColors);
            } else {
                this.quoteTable.setValues(values, valueColors);
            }

            this.showWidget(this.quoteTable);
        }

        byte[] headerData;
        // Only decimals and prevClose are kept from section 2939; an empty section is skipped.
        if ((headerData = response.getValue(2939)) != null && headerData.length > 0) {
            DataReader reader = new DataReader(headerData);
            reader.readString();
            reader.readString();
            reader.readByte();
            this.decimals = reader.readByte();
            reader.readUnsignedShort();
            this.prevClose = reader.readIntLE();
        }

        byte[] tickData;
        // A format byte of 1 means each tick carries one more int, which is skipped. Rows fill
        // from the end, so the first tick in the stream lands in row count - 1.
        if ((tickData = response.getValue(2941)) != null && tickData.length > 0) {
            DataReader reader = new DataReader(tickData);
            int tickFormat = reader.readByte();
            reader.readIntLE();
            int count = reader.readUnsignedShort();
            String[][] rows = new String[count][3];
            int[][] colors = new int[count][3];
            String timePrefix = "";

            for (int i = count - 1; i >= 0; --i) {
                int time = reader.readIntLE();
                int price = reader.readIntLE();
                int volume = reader.readIntLE();
                if (tickFormat == 1) {
                    reader.readIntLE();
                }

                // Times under 10000 have four digits or fewer and show in full via formatTime().
                if (time < 10000) {
                    rows[i][0] = formatTime(time);
                    colors[i][0] = 16777215;
                } else {
                    // Show only the seconds while the hour and minute stay the same.
                    if (timePrefix.length() > 0 && formatTime(time).startsWith(timePrefix)) {
                        // Within a run of the same hour and minute, the second processed row
                        // (count - 2) still shows the prefix, and later rows show only ":SS". For
                        // example, 93005 formats as "09:30:05", and substring(5, 8) gives ":05".
                        if (i == count - 2) {
                            rows[i][0] = timePrefix;
                        } else {
                            rows[i][0] = formatTime(time).substring(5, 8);
                        }
                    } else {
                        timePrefix = formatTime(time).substring(0, 5);
                        rows[i][0] = timePrefix;
                    }

                    colors[i][0] = 16777215;
                    // Row 0, processed last, always shows its full hour and minute.
                    if (i == 0) {
                        timePrefix = formatTime(time).substring(0, 5);
                        rows[i][0] = timePrefix;
                    }
                }

                // The top bit of the price marks the trade direction.
                rows[i][1] = Log.formatPrice(price & 0x7fffffff, this.decimals);
                // The volume column colour comes from the direction bit, but the check below
                // replaces it whenever this row's price text differs from row i + 1.
                if (price >>> 31 == 1) {
                    colors[i][2] = 16711680;
                } else {
                    colors[i][2] = 65280;
                }

                colors[i][1] = Log.compareColor(price & 0x7fffffff, this.prevClose);
                rows[i][2] = Log.formatAmount(volume);
                if (i < count - 1 && !rows[i][1].equals(rows[i + 1][1])) {
                    colors[i][2] = Log.compareColor(rows[i][1], rows[i + 1][1]);
                }
            }

            // Page 2031 has no quoteTable, so its ticks go to tickList; on 2030 and 2040 the rows
            // join the quote panel.
            if (this.quoteTable != null) {
                this.quoteTable.setRows(rows, colors);
            } else if (this.tickList != null) {
                this.tickList.setRowsWithColors(rows, colors);
                this.showWidget(this.tickList);
            }
        }

        byte[] listData;
        if ((listData = response.getValue(2955)) != null) {
            // The 2955 list always has 17 columns, with the code in column 16; fieldOrder values
            // index into this array.
            this.columnHeaders = new String[]{"股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "振幅%", "涨速%", "换手%", "量比", "委比%", "市盈", "市净", "代码"};
            DataReader reader = new DataReader(listData);
            int format = reader.readUnsignedShort();
            // Any format other than 106 returns at once, so sections 2100 and the loading-bar stop
            // at the end are skipped for that response.
            if (format != 106) {
                return;
            }

            int fieldMask = reader.readUnsignedShort();
            reader.readUnsignedShort();
            int count = reader.readUnsignedShort();
            String[][] cells = new String[count][this.columnHeaders.length];
            this.stockCodes = new String[count];
            int[][] colors = new int[count][this.columnHeaders.length];

            for (int i = 0; i < count; ++i) {
                this.stockCodes[i] = reader.readString();
                cells[i][16] = this.stockCodes[i];
                colors[i][16] = 16776960;
                cells[i][0] = reader.readString();
                colors[i][0] = 16776960;
                int stockDecimals = reader.readByte();
                reader.readByte();
                int lastClose = reader.readIntLE();
                reader.readIntLE();
                int price = reader.readIntLE();
                int high = reader.readIntLE();
                int low = reader.readIntLE();
                int amount = reader.readIntLE();
                if (format == 105) {
                    reader.readUnsignedShort();
                }

                // Each bit of the mask tells whether an optional field group follows.
                int volume = 0;
                // Each mask bit adds a fixed-width group: bit 0 a short and an int, bits 1 and 2
                // one int each, bits 3 to 6 a short each, bit 7 a byte, bits 8 and 9 two ints, bit
                // 10 four ints, bit 11 two shorts, three ints and two bytes. Skipped groups must
                // keep these widths.
                if ((fieldMask & 1) == 1) {
                    reader.readUnsignedShort();
                    volume = reader.readIntLE();
                }

                if ((fieldMask >> 1 & 1) == 1) {
                    reader.readIntLE();
                }

                if ((fieldMask >> 2 & 1) == 1) {
                    reader.readIntLE();
                }

                int volumeRatio = 0;
                if ((fieldMask >> 3 & 1) == 1) {
                    volumeRatio = reader.readUnsignedShort();
                }

                int turnover = 0;
                if ((fieldMask >> 4 & 1) == 1) {
                    turnover = reader.readUnsignedShort();
                }

                int riseSpeed = 0;
                if ((fieldMask >> 5 & 1) == 1) {
                    riseSpeed = reader.readShort();
                }

                int bidRatio = 0;
                if ((fieldMask >> 6 & 1) == 1) {
                    bidRatio = reader.readShort();
                }

                int marked = 0;
                if ((fieldMask >> 7 & 1) == 1) {
                    marked = reader.readByte();
                }

                int peRatio = 0;
                int pbRatio = 0;
                if ((fieldMask >> 8 & 1) == 1) {
                    peRatio = reader.readIntLE();
                    pbRatio = reader.readIntLE();
                }

                if ((fieldMask >> 9 & 1) == 1) {
                    reader.readIntLE();
                    reader.readIntLE();
                }

                if ((fieldMask >> 10 & 1) == 1) {
                    reader.readIntLE();
                    reader.readIntLE();
                    reader.readIntLE();
                    reader.readIntLE();
                }

                if ((fieldMask >> 11 & 1) == 1) {
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readIntLE();
                    reader.readIntLE();
                    reader.readIntLE();
                    reader.readByte();
                    reader.readByte();
                }

                // A nonzero bit-7 byte changes the colour of the name cell.
                if (marked != 0) {
                    colors[i][0] = 16777215;
                }

                cells[i][1] = Log.formatPrice(price, stockDecimals);
                colors[i][1] = Log.compareColor(price, lastClose);
                cells[i][2] = Log.formatPercent(price, lastClose);
                colors[i][2] = colors[i][1];
                cells[i][3] = Log.formatChange(price, lastClose, stockDecimals);
                colors[i][3] = colors[i][1];
                cells[i][4] = Log.formatPrice(lastClose, stockDecimals);
                colors[i][4] = 16777215;
                cells[i][5] = Log.formatAmount(Log.toLong(volume));
                colors[i][5] = 16776960;
                // The amount is multiplied by 10000 before formatting, as in the index layout of
                // the quote panel.
                cells[i][6] = Log.formatAmount(Log.toLong(amount) * 10000L);
                colors[i][6] = 65535;
                cells[i][7] = Log.formatPrice(high, stockDecimals);
                colors[i][7] = Log.compareColor(high, lastClose);
                cells[i][8] = Log.formatPrice(low, stockDecimals);
                colors[i][8] = Log.compareColor(low, lastClose);
                // Amplitude passes high - low + lastClose against lastClose, so the helper sees the
                // day's range relative to the previous close. For example, high 110, low 100 and
                // last close 105 give 115 against 105.
                cells[i][9] = Log.formatPercent(high - low + lastClose, lastClose);
                colors[i][9] = 16777215;
                // The four rate fields are passed as value plus 10000 against 10000; for example,
                // a rise speed of 150 gives 10150 against 10000.
                cells[i][10] = Log.formatPercent(riseSpeed + 10000, 10000);
                colors[i][10] = Log.signColor(riseSpeed);
                cells[i][11] = Log.formatPercent(turnover + 10000, 10000);
                colors[i][11] = 16776960;
                cells[i][12] = Log.formatPercent(volumeRatio + 10000, 10000);
                colors[i][12] = 16777215;
                cells[i][13] = Log.formatPercent(bidRatio + 10000, 10000);
                colors[i][13] = Log.signColor(bidRatio);
                cells[i][14] = Log.formatPrice(peRatio, 2);
                colors[i][14] = 16776960;
                cells[i][15] = Log.formatPrice(pbRatio, 2);
                colors[i][15] = 16777215;
            }

            // With no saved order, all 17 columns show in reply order.
            if (this.fieldOrder == null) {
                this.table.setHeaders(this.columnHeaders, false);
                this.table.setCells(cells, colors);
            } else {
                // Keep only the columns chosen in the field settings, in the chosen order.
                Vector vector = new Vector();
                // Slots beyond the end of fieldOrder are hidden. Position j is a
                // display slot, and its value is a source column index; a negative value hides
                // that slot. For example, {16, 0, 1, -1, ...} shows 代码, 股票名称 and 最新 in that order.
                for (int i = 0; i < this.columnHeaders.length && i < this.fieldOrder.length; ++i) {
                    if (this.fieldOrder[i] >= 0) {
                        // Each non-negative entry must be below 17, or the header lookup goes out
                        // of bounds.
                        vector.addElement(this.columnHeaders[this.fieldOrder[i]]);
                    }
                }

                String[] headers = new String[vector.size()];
                vector.copyInto(headers);
                // Rows keep their order; only columns are selected and reordered, so stockCodes
                // stays aligned with table rows.
                String[][] orderedCells = new String[cells.length][headers.length];
                int[][] orderedColors = new int[cells.length][headers.length];

                for (int i = 0; i < cells.length; ++i) {
                    int column = 0;

                    for (int j = 0; j < this.columnHeaders.length && j < this.fieldOrder.length; ++j) {
                        if (this.fieldOrder[j] >= 0) {
                            orderedCells[i][column] = cells[i][this.fieldOrder[j]];
                            orderedColors[i][column] = colors[i][this.fieldOrder[j]];
                            ++column;
                        }
                    }
                }

                this.table.setHeaders(headers, false);
                this.table.setCells(orderedCells, orderedColors);
            }

            this.showWidget(this.table);
        }

        byte[] indexData;
        // Section 2100 gives a 10-column list, with the code in column 9.
        if ((indexData = response.getValue(2100)) != null) {
            DataReader reader = new DataReader(indexData);
            this.columnHeaders = new String[]{"股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "代码"};
            int count = reader.readUnsignedShort();
            String[][] cells = new String[count][this.columnHeaders.length];
            String[] codes = new String[count];
            int[][] colors = new int[count][this.columnHeaders.length];
            int last = count - 1;

            // Although i counts down, Math.abs(i - last) runs 0, 1, 2, and so on, so rows fill in
            // stream order; with count 3, i = 2 writes row 0.
            for (int i = last; i >= 0; --i) {
                codes[Math.abs(i - last)] = reader.readString();
                cells[Math.abs(i - last)][0] = reader.readString();
                colors[Math.abs(i - last)][0] = 16776960;
                int stockDecimals = reader.readByte();
                int price = reader.readIntLE();
                int lastClose = reader.readIntLE();
                cells[Math.abs(i - last)][1] = Log.formatPrice(price, stockDecimals);
                colors[Math.abs(i - last)][1] = Log.compareColor(price, lastClose);
                cells[Math.abs(i - last)][2] = Log.formatPercent(price, lastClose);
                colors[Math.abs(i - last)][2] = colors[Math.abs(i - last)][1];
                cells[Math.abs(i - last)][3] = Log.formatChange(price, lastClose, stockDecimals);
                colors[Math.abs(i - last)][3] = colors[Math.abs(i - last)][1];
                cells[Math.abs(i - last)][4] = Log.formatPrice(lastClose, stockDecimals);
                colors[Math.abs(i - last)][4] = 16777215;
                cells[Math.abs(i - last)][5] = Log.formatAmount(Log.toLong(reader.readIntLE()));
                colors[Math.abs(i - last)][5] = 16776960;
                cells[Math.abs(i - last)][6] = Log.formatAmount(Log.toLong(reader.readIntLE()) * 10000L);
                colors[Math.abs(i - last)][6] = 65535;
                int high = reader.readIntLE();
                cells[Math.abs(i - last)][7] = Log.formatPrice(high, stockDecimals);
                colors[Math.abs(i - last)][7] = Log.compareColor(high, lastClose);
                int low = reader.readIntLE();
                cells[Math.abs(i - last)][8] = Log.formatPrice(low, stockDecimals);
                colors[Math.abs(i - last)][8] = Log.compareColor(low, lastClose);
                // A trailing flag byte of 1 changes the colour of the name cell.
                if (reader.readByte() == 1) {
                    colors[Math.abs(i - last)][0] = 16777215;
                }

                cells[Math.abs(i - last)][9] = codes[Math.abs(i - last)];
                colors[Math.abs(i - last)][9] = 16776960;
            }

            // The total count follows the rows; the table view is turned on only when exactly 20
            // rows came back and the total is larger.
            int total = reader.readUnsignedShort();
            this.table.setHeaders(this.columnHeaders, false);
            if (count == 20 && total > count) {
                this.table.setShowTable(true);
            } else {
                this.table.setShowTable(false);
            }

            // When the total fits, the cells, colours and codes are copied into fresh arrays;
            // otherwise the parsed arrays are used directly. Both paths give the same contents.
            if (total <= count) {
                String[][] copiedCells = new String[count][this.columnHeaders.length];
                this.stockCodes = new String[count];
                int[][] copiedColors = new int[count][this.columnHeaders.length];

                for (int i = 0; i < count; ++i) {
                    for (int j = 0; j < this.columnHeaders.length; ++j) {
                        copiedCells[i][j] = cells[i][j];
                        copiedColors[i][j] = colors[i][j];
                    }

                    this.stockCodes[i] = codes[i];
                }

                this.table.setCells(copiedCells, copiedColors);
            } else {
                this.stockCodes = codes;
                this.table.setCells(cells, colors);
            }

            this.showWidget(this.table);
        }

        // Runs after every section, so a single reply always stops the loading bar and removes it
        // unless the 2955 format check returned early.
        this.subPage.stop();
        this.removePopup(this.subPage);
    }

    // Formats a packed time value as "SS", "HH:MM" or "HH:MM:SS".
    private static String formatTime(int time) {
        String text = String.valueOf(time);
        StringBuffer buffer = new StringBuffer();
        if (text.length() < 3) {
            if (text.length() == 1) {
                text = "0" + text;
            }

            buffer.append(text);
        } else if (text.length() < 5) {
            if (text.length() == 3) {
                text = "0" + text;
            }

            buffer.append(text.substring(0, 2)).append(":").append(text.substring(2, 4));
        } else {
            if (text.length() == 5) {
                text = "0" + text;
            }

            buffer.append(text.substring(0, 2)).append(":").append(text.substring(2, 4)).append(":").append(text.substring(4, 6));
        }

        return buffer.toString();
    }

    /**
     * Adds no key handling of its own; all keys go to the base page.
     */
    public final void handleKeyInput(boolean[] keys) {
        super.handleKeyInput(keys);
    }

    /**
     * Empty: every widget is placed when update() creates it.
     */
    public final void layout() {
    }
}
