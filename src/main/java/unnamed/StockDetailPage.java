/*
 * Runs a quote page for the single code held in AppState.appUrl. update() builds the widgets and
 * sends one batch of eight packets, and onResponse() reads the reply values by key. The 2939
 * header sets pageType, which picks one of three layouts and menus: index (0), futures (7 or 27),
 * or any other value. A reply that carries chart data (2942) sends the next batch, so the page
 * keeps asking for data. post(), handleKeyInput() and handleKeyPress() turn menu, key and widget
 * events into tabIndex changes (applied by updateLayout()), new screens on the navigator, or a
 * fresh StockDetailPage for another code. AppState carries the current code, name, screen
 * rectangles and watchlist between screens.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Stock detail / quote page.
 * Features: stock chart, quote info, market data links, time-series display.
 */
public final class StockDetailPage extends BasePage {

    /**
     * Decimal-place count read from the 2939 header. The parsers pass it to the Log price and
     * change formatters, and it goes to chart.loadData as a byte. It stays 0 until a header has
     * been read.
     */
    private int decimals = 0;
    /**
     * Action menu opened by the menu key or by events 1007/4007/…; onResponse replaces its items
     * on every reply according to pageType, and post() reads its selection back on event 3000.
     */
    private PopupMenu menu;
    /**
     * Shows AppState.appPath and is relabelled with the name from each 2939 header. Its label
     * becomes the title of the WapPage opened for F10 and for the focused content views.
     */
    private ClockTitleBar titleBar;
    /**
     * Moved by updateLayout between AppState.menuScreen, AppState.helpScreen and an off-screen
     * rectangle, depending on pageType and tabIndex.
     */
    private RatingBar toolbar2;
    private SoftKeyBar sideMenu;
    /**
     * Created in update() in mode 1. Its getPointCount() goes out with every chart-data request,
     * and loadData receives each 2942 payload.
     */
    private CandleChart chart;
    /**
     * Target of every parser: receives labels, values, tick entries and futures details, plus
     * setTab/setMode so it knows which tab and page type it is drawing.
     */
    private StatsPanel infoPanel;

    // ---- Mode flags ----
    private int pageType      = 0;
    /**
     * Tab within the current page type, kept in range by post(). The index page toggles 0/1 and
     * futures cycles 0..2. Other pages use 0..4, but the tab keys skip 1 and the menu item 分时明细
     * toggles 4.
     */
    private int tabIndex      = 0;
    private int cursor        = 0;
    /**
     * Base menu for any pageType other than 0, 7 and 27. onResponse may put trade entries in front
     * of these items, so post() matches them by label text. Renaming an entry here breaks the
     * matching equals() check.
     */
    private String[] stockMenuItems = new String[]{
            "盘口信息", "分时明细", "加入自选", "F10信息", "信息地雷", "实时解盘", "K线走势", "导航"
    };
    /**
     * Index-page menu. post() acts on these by position (0 opens StockIndexScreen(5013), 4 adds to
     * watchlist, and so on), so reordering changes behaviour.
     */
    private String[] homeMenuItems = new String[]{
            "指数贡献", "大盘报价", "分时明细", "K线走势", "加入自选", "信息地雷", "实时解盘", "导航"
    };
    /**
     * Futures menu, also handled by position in post(): 0 opens the chart screen, 1 adds to the
     * watchlist, 2 opens AboutPage.
     */
    private String[] holdingMenuItems = new String[]{
            "K线走势", "加入自选", "导航"
    };
    /**
     * Ten headers for the paged list rebuilt on events 5002/5003. The count matches the ten cells
     * per row that onResponse builds from value 2100.
     */
    private String[] columnHeaders = new String[]{
            "股票名称", "最新", "涨幅%", "涨跌", "昨收", "成交量", "成交额", "最高", "最低", "代码"
    };

    /**
     * Codes behind the rows of trendList, in row order. Filled by the 2929 parser or the 2100
     * list, and indexed by the list cursor on event 5006, so it must match the rows last passed to
     * trendList.setCells.
     */
    private String[] stockCodes = null;
    /**
     * Codes of the rows parsed from value 2932, stored in the same slot as each row. Event 7006
     * indexes it with the selected row.
     */
    private String[] rowCodes = null;

    /** URL of the F10 info page; matched against response keys. */
    private String f10Key = "";

    /** Response key for the news view. */
    private String newsKey = "";

    /** Response key for the bulletin view. */
    private String bulletinKey = "";

    /** When true, always update detail data even if the stock code doesn't match. */
    private boolean forceUpdate = false;

    /** Scroll offset for trend list pagination. */
    private int scrollOffset = 0;

    /**
     * Default constructor (no forced update).
     * Used for normal navigation.
     */
    public StockDetailPage(byte filler) {
        // The byte argument only selects this overload. forceUpdate stays false, so onResponse
        // drops a 2939 header whose code neither equals AppState.appUrl nor ends with it.
        super(2000);
    }

    /**
     * Constructor that forces a full detail update.
     */
    public StockDetailPage() {
        super(2000);
        // With forceUpdate set, the code in the 2939 header is accepted and copied into
        // AppState.appUrl even when it differs from the requested one.
        forceUpdate = true;
    }

    // ---- Page setup ----
    public final void update() {
        // With no session key, in debug mode and before the first login, this page swaps itself
        // for a LoginScreen2 and builds nothing. Setting loggedIn first makes later calls skip
        // this branch.
        if (AppState.sessionKey.length() == 0 && AppState.debug && !AppState.loggedIn) {
            AppState.loggedIn = true;
            navigator.removeScreen(this, true);
            navigator.setScreen(new LoginScreen2(504, 2000));
            return;
        }

        cursor = 0;

        // Show loading indicator and init chart widget
        subPage = new LoadingBar();
        // The loading bar is added as a widget and shown as a popup. onResponse stops and removes
        // it at the start of each reply.
        addWidget(subPage);
        // The chart must exist before the packets are built, because the 2942 request sends
        // chart.getPointCount().
        chart = new CandleChart(1000, AppState.loginScreen);
        chart.setMode(1);
        addWidget(chart);
        subPage.start();
        showPopup(subPage);

        // Build request packets
        PacketWriter pw_main = new PacketWriter(0xb7b);    // 2939 – stock header
        // All eight packets go into one Vector so a single Request carries them. Each one starts
        // with AppState.appUrl as it is at this moment.
        Vector allPackets = new Vector();

        pw_main.writeString(AppState.appUrl);
        allPackets.addElement(pw_main);

        PacketWriter pw_chart = new PacketWriter(0xb7e); // 2942 – chart data
        pw_chart.writeString(AppState.appUrl);
        // The chart's current point count travels with the chart-data request. The follow-up
        // batches in onResponse send it again.
        pw_chart.writeInt(chart.getPointCount());
        allPackets.addElement(pw_chart);

        PacketWriter pw2 = new PacketWriter(0x89b);         // 2203
        pw2.writeString(AppState.appUrl);
        allPackets.addElement(pw2);

        PacketWriter pw3 = new PacketWriter(0x89c);         // 2204
        pw3.writeString(AppState.appUrl);
        allPackets.addElement(pw3);

        PacketWriter pw4 = new PacketWriter(0x89e);         // 2206
        pw4.writeString(AppState.appUrl);
        allPackets.addElement(pw4);

        PacketWriter pw5 = new PacketWriter(0xb7d);        // 2941 – tick list
        pw5.writeString(AppState.appUrl);
        // The tick-list request carries a short 0 and an int 30. onResponse sends the same two
        // values in every follow-up batch for non-futures pages.
        pw5.writeShort(0);
        pw5.writeInt(30);
        allPackets.addElement(pw5);

        PacketWriter pw6 = new PacketWriter(0xb7c);  // 2940 – quote data
        pw6.writeString(AppState.appUrl);
        allPackets.addElement(pw6);

        PacketWriter pw7 = new PacketWriter(0xb95);  // 2957
        pw7.writeString(AppState.appUrl);
        // sortIndex is 0 on the first request and later holds the int read from a 2957 reply,
        // which is echoed back here on the next round.
        pw7.writeShort(this.sortIndex);
        allPackets.addElement(pw7);

        Request dispatchReq = new Request(allPackets, this.id);
        // The batch is kept as the page's refresh request and also sent at once, tagged with this
        // page's id. Replies come back through onResponse.
        setRefreshRequest(dispatchReq);
        dispatchRequest(dispatchReq);

        // Init menu
        this.menu = new PopupMenu(this, 2001, 3000);

        // Init title bar
        this.titleBar = new ClockTitleBar(AppState.homeScreen, AppState.appPath);
        // The title starts as AppState.appPath, which navigation sets to "" before opening this
        // page. It stays blank until a 2939 header supplies the name.
        addWidget(this.titleBar);

        // Init toolbar
        this.toolbar2 = new RatingBar(AppState.menuScreen, AppState.listItems);
        this.addWidget(this.toolbar2);
        // The rating bar is both a widget and a popup. updateLayout later moves it, or parks it
        // off-screen for tab 1.
        this.showPopup(this.toolbar2);

        // Init soft-key bar
        this.sideMenu = new SoftKeyBar(1000, AppState.marketScreen, "菜单", "返回");
        // The soft-key bar carries the labels 菜单 and 返回 and is attached rather than added like the
        // other widgets.
        this.attachWidget(this.sideMenu);

        // Init detail info panel
        this.infoPanel = new StatsPanel(2000);
        // The info panel is added last among the quote widgets. updateLayout and the parsers
        // reposition and refill it on every tab change and reply.
        addWidget(this.infoPanel);

        // Init WAP-style content pages: market, news, bulletin
        this.marketView = new TextBox2(AppState.tradeScreen, 4000);
        // The three content views are created here but not added as widgets. onResponse fills them
        // from type-999 replies whose info equals f10Key, newsKey or bulletinKey.
        this.newsView = new TextBox2(AppState.tradeScreen, 4000);
        this.bulletinView = new TextBox2(AppState.tradeScreen, 4000);

        // Init trend list
        this.trendList = new TableMenu(AppState.tradeScreen, 5000);
        // Three columns, matching the three cells per row that the 2929 contribution parser
        // builds.
        String[] trendHeaders = new String[]{"      名称      ", "      涨幅%    ", "贡献点数"};
        this.trendList.setHeaders(trendHeaders, false);

        // Init trade record list
        this.tradeList = new TableMenu(AppState.tradeScreen, 8000);
        // Five columns, matching the time, price, volume, fill and nature cells that parseTrend
        // builds from each 2941 tick.
        String[] tradeHeaders = new String[]{"时间", "价格", "量", "增仓", "性质"};
        this.tradeList.setHeaders(tradeHeaders, false);
        // The futures tick reply gives it the keys; its 8000 events come here.
        this.tradeList.setListener(this);
    }

    // ---- Stock detail widgets ----
    private TextBox2 marketView;
    /**
     * Content view filled from replies matched against newsKey; event 4006 opens its text as a
     * WapPage when it is focused and not null.
     */
    private TextBox2 newsView;
    /**
     * Content view filled from replies matched against bulletinKey; opened like newsView on event
     * 4006.
     */
    private TextBox2 bulletinView;
    /**
     * List for contribution rows (2929) and for the paged 2100 list. Events 5002/5003 replace it
     * with a new TableMenu using columnHeaders.
     */
    private TableMenu trendList;
    /**
     * Trade-record list filled by parseTrend with one row fewer than the ticks received.
     */
    private TableMenu tradeList;

    /** Value exchanged with the 2957 packet. */
    private int sortIndex = 0;

    // ---- Quote data ----
    private int prevClose = 0;
    /**
     * Read from the 2940 quote value and passed as the fourth argument to chart.loadData.
     */
    private int limitPrice = 0;
    /**
     * The fifth int after prevClose in the 2939 header, the slot parseTrend reads as basePrice.
     * For futures charts it replaces prevClose when it is not 0.
     */
    private int lastClose = 0;
    /**
     * Short read from the 2939 header. formatRatio divides by it.
     */
    private int maxVolume = 0;
    /**
     * High and low from the 2940 value, handed to chart.loadData together with limitPrice.
     */
    private int highPrice = 0;
    private int lowPrice = 0;
    /**
     * Eight trade-nature labels. parseTrend indexes them with a code from 1 to 8 minus one, so
     * their order must match the codes assigned there.
     */
    private String[] orderActions = new String[]
            {"多开仓", "多平仓", "空开仓", "空平仓", "双开仓", "双平仓", "多换手", "空换手"};

    /**
     * Requests a page of the stock list from the server.
     */
    private void requestHistory() {
        // Restarts the loading bar that onResponse stops, so the list page shows progress while
        // the next page is fetched.
        this.subPage.start();
        this.showPopup(this.subPage);

        // Builds a 0x834 (2100) list request: four bytes 1, 26, 0, 0, then the scroll offset and a
        // page size of 20. The 20 matches the count == 20 test in onResponse that decides whether
        // more pages exist.
        PacketWriter pw = new PacketWriter(0x834);
        pw.writeByte(1);
        pw.writeByte(26);
        pw.writeByte(0);
        pw.writeByte(0);
        pw.writeInt(this.scrollOffset);
        pw.writeInt(20);

        Request req = new Request(pw, this.id);
        // Unlike update(), this only registers the request with setRefreshRequest and does not
        // call dispatchRequest.
        this.setRefreshRequest(req);
    }

    public final void paintOverlay(Graphics g) {
        // AppState.touchX serves as a paint counter here. At 0, with marketView focused, the view
        // is made editable before the base overlay paints.
        if (isFocused(marketView) && AppState.touchX == 0) {
            marketView.setEditable(true);
        }
        super.paintOverlay(g); // paint base
    }

    public final void paintForeground(Graphics g) {
        if (isFocused(marketView)) {
            // At count 15 the view is made read-only and drawn directly; at 0 it is made editable.
            // The counter then rises on every paint while the view is focused, so once it passes
            // 15 only the increment runs.
            if (AppState.touchX == 0xF) {
                marketView.setEditable(false);
                marketView.draw(g);
            } else if (AppState.touchX == 0) {
                marketView.setEditable(true);
            }
            AppState.touchX++;
        }
        super.paintForeground(g); // paint content
    }

    // ---- Event dispatch ----
    public final void post(ArrayPrinter e) {
        // Each case either breaks or returns; nothing follows the switch, so both end the
        // handling.
        switch (e.getCode()) {
            case 1002:
                // Previous stock in watchlist
                if (AppState.items != null && AppState.items.length > 0) {
                    // Steps back through AppState.items and wraps from the first entry to the
                    // last. If that last entry is blank, the one before it is used. Example: items
                    // {"A","B",""} with current "A": -1 wraps to 2, which is blank, so 1 ("B")
                    // opens. An unknown current code counts as index 0 and also moves to the end.
                    int targetIdx = currentStockIndex() - 1;
                    if (targetIdx < 0) targetIdx = AppState.items.length - 1;
                    if (AppState.items[targetIdx].trim().length() <= 0) {
                        targetIdx = AppState.items.length - 2;
                    }
                    // Clearing appPath leaves the new page's title blank until its header reply.
                    // The byte overload keeps forceUpdate false.
                    AppState.appUrl = AppState.items[targetIdx];
                    AppState.appPath = "";
                    this.navigator.setScreen(new StockDetailPage((byte) 0));
                }
                break;

            case 1003:
                // Next stock in watchlist
                if (AppState.items != null && AppState.items.length > 0) {
                    // nextStockCode wraps past the end and falls back to entry 0 on a blank entry.
                    AppState.appUrl = nextStockCode();
                    AppState.appPath = "";
                    this.navigator.setScreen(new StockDetailPage((byte) 0));
                }
                break;

            case 1006:
                // The current page is removed before the chart screen is pushed, so going back
                // from the chart does not return here.
                this.navigator.removeScreen(this, true);
                this.navigator.setScreen(new StockChartScreen());
                return;

            case 1007: case 4007: case 5007: case 7007: case 8007:
                // Open stock-action menu
                this.navigator.setScreen(this.menu);
                return;

            case 1008: case 2008: case 4008: case 5008: case 7008: case 8008:
                // Back to previous screen
                if (AppState.zoom == 1 && this.pageType == 0 && this.tabIndex == 1) {
                    this.tabIndex = 0;
                    this.updateLayout();
                    break;
                }
                if (AppState.zoom == 1 && this.pageType == 1 && this.tabIndex == 4) {
                    this.tabIndex = 0;
                    this.updateLayout();
                    break;
                }
                // Otherwise the page leaves. If the navigator then holds a count other than one,
                // the controller's pending screens are removed. With exactly one left,
                // MarketDataPage(1110) is pushed. handleKeyInput repeats this for keys[6].
                this.navigator.removeScreen(this, true);
                if (this.navigator.getScreenCount() != 1) {
                    QuoteCanvas state = this.getController();
                    state.removePendingScreens();
                    break;
                }
                this.navigator.setScreen(new MarketDataPage(1110));
                break;

            // The news URL puts AppState.mode in the path, then the first two characters of the
            // code uppercased, then the rest of the code. appUrl needs at least two characters, or
            // substring throws.
            case 1009: {
                // Portal / news
                String wmlUrl = new StringBuffer().append("http://mnews.portal.example/wap/").append(AppState.mode).append("/stock/").append(
                                AppState.appUrl.substring(0, 2).toUpperCase()).append("/").append(
                                AppState.appUrl.substring(2, AppState.appUrl.length())).append("/news/tide.wml").toString();
                WapPage wapPage = new WapPage(6000, wmlUrl, "地雷及公告");
                this.navigator.setScreen(wapPage);
                break;
            }

            // For index pages the tab is left alone and only the layout is refreshed. Futures
            // pages toggle 0 and 1. Other pages go 0→2→3→0, skipping 1; for example, tab 3 becomes
            // 4, which exceeds 3 and wraps to 0.
            case 2001:
                // Tab switching — advance to next content tab
                if (this.pageType != 0) {
                    if (this.pageType == 7 || this.pageType == 27) {
                        if (this.tabIndex == 1) { this.tabIndex = 0; } else { this.tabIndex = 1; }
                    } else {
                        this.tabIndex++;
                        if (this.tabIndex == 1) { this.tabIndex = 2; }
                        if (this.tabIndex > 3) { this.tabIndex = 0; }
                    }
                }
                this.updateLayout();
                break;
            case 2002:
            case 2003:
                // Direct tab navigation
                if (e.getCode() == 2002) {
                    // Left tab
                    if (this.pageType == 0) {
                        // Left and right both toggle 0 and 1 on the index page. Futures cycle
                        // through 0..2 in either direction.
                        this.tabIndex = (this.tabIndex == 0 ? 1 : 0);
                    } else if (this.pageType == 7 || this.pageType == 27) {
                        this.tabIndex--;
                        if (this.tabIndex < 0) { this.tabIndex = 2; }
                    } else {
                        // Other pages move left 4→3→2→0→4, skipping 1. Moving right goes
                        // 0→2→3→4→0.
                        this.tabIndex--;
                        if (this.tabIndex == 1) { this.tabIndex = 0; }
                        if (this.tabIndex < 0) { this.tabIndex = 4; }
                    }
                } else {
                    // Right tab
                    if (this.pageType == 0) {
                        this.tabIndex = (this.tabIndex == 0 ? 1 : 0);
                    } else if (this.pageType == 7 || this.pageType == 27) {
                        this.tabIndex++;
                        if (this.tabIndex > 2) { this.tabIndex = 0; }
                    } else {
                        this.tabIndex++;
                        if (this.tabIndex == 1) { this.tabIndex = 2; }
                        if (this.tabIndex > 4) { this.tabIndex = 0; }
                    }
                }
                this.updateLayout();
                this.navigator.repaint();
                return;

            // When getGroup() is not -1, the choice is one of the sub-options that onResponse
            // attaches to the last item, and needsToolbar() handles it by label. Otherwise the
            // main list is used.
            case 3000:
                // Menu item selected
                this.menu.getGroup();
                this.menu.getSelectedIndex();

                if (this.pageType == 0) {
                    // ---- Index page ----
                    if (this.menu.getGroup() != -1) {
                        if (!this.needsToolbar()) return;
                    } else {
                        // The position is the index into homeMenuItems, which onResponse installs
                        // for pageType 0.
                        int selected = this.menu.getSelectedIndex();
                        switch (selected) {
                            case 0:
                                this.navigator.setScreen(new StockIndexScreen(5013));
                                return;
                            case 1:
                                this.navigator.setScreen(new MarketDataPage(2040));
                                return;
                            case 2:
                                // Same toggle as the left/right keys on the index page: the list
                                // tab and the chart tab trade places.
                                this.tabIndex = (this.tabIndex == 0 ? 1 : 0);
                                this.updateLayout();
                                return;
                            case 3:
                                this.navigator.removeScreen(this, true);
                                this.navigator.setScreen(new StockChartScreen());
                                return;
                            case 4: {
                                this.addToWatchlist();
                                return;
                            }
                            case 5: {
                                // Portal news
                                String newsUrl = new StringBuffer().append("http://mnews.portal.example/wap/").append(AppState.mode).append("/stock/").append(
                                                AppState.appUrl.substring(0, 2).toUpperCase()).append("/").append(
                                                AppState.appUrl.substring(2, AppState.appUrl.length())).append("/news/tide.wml").toString();
                                WapPage nav = new WapPage(6000, newsUrl, "地雷及公告");
                                this.navigator.setScreen(nav);
                                return;
                            }
                            case 6:
                                this.navigator.setScreen(new StockIndexScreen(2200));
                                return;
                            case 7:
                                this.navigator.setScreen(new AboutPage());
                                return;
                        }
                    }

                } else if (this.pageType == 7 || this.pageType == 27) {
                    // ---- Futures page ----
                    if (this.menu.getGroup() != -1) {
                        if (!this.needsToolbar()) return;
                    } else {
                        // The position indexes holdingMenuItems, installed for futures pages.
                        int selected = this.menu.getSelectedIndex();
                        switch (selected) {
                            case 0:
                                this.navigator.removeScreen(this, true);
                                this.navigator.setScreen(new StockChartScreen());
                                return;
                            case 1:
                                this.addToWatchlist();
                                return;
                            case 2:
                                this.navigator.setScreen(new AboutPage());
                                return;
                        }
                    }

                } else {
                    // ---- Stock detail page ----
                    // Cache the current selection label for comparison
                    String selectedItem = this.menu.getSelectedItem();

                    if (this.menu.getGroup() == -1) {
                        // Check if selection matches a known label
                        if (selectedItem.equals("委托交易")) {
                            TradeTables.openTrade(this.navigator);
                            return;

                        } else if (selectedItem.equals("委托买入")) {
                            // The order screen gets the code without its two-character market
                            // prefix. setStockCode is called after the page has been pushed.
                            String code = AppState.appUrl.substring(2);
                            OrderPage page = new OrderPage(0);
                            this.navigator.setScreen(page);
                            page.setStockCode(code);
                            return;

                        } else if (selectedItem.equals("委托卖出")) {
                            String code = AppState.appUrl.substring(2);
                            OrderPage page = new OrderPage(1);
                            this.navigator.setScreen(page);
                            page.setStockCode(code);
                            return;

                        } else if (selectedItem.equals("委托撤单")) {
                            CancelOrderPage2 sub = new CancelOrderPage2();
                            this.navigator.setScreen(sub);
                            return;

                        } else if (selectedItem.equals("盘口信息")) {
                            MarketDataPage sub = new MarketDataPage(2030);
                            this.navigator.setScreen(sub);
                            return;

                        } else if (selectedItem.equals("关注度")) {
                            AttentionPage sub = new AttentionPage();
                            this.navigator.setScreen(sub);
                            return;

                        } else if (selectedItem.equals("加入自选")) {
                            this.addToWatchlist();
                            return;

                        } else if (selectedItem.equals("实时解盘")) {
                            StockIndexScreen nav = new StockIndexScreen(2200);
                            this.navigator.setScreen(nav);
                            return;

                        } else if (selectedItem.equals("K线走势")) {
                            this.navigator.removeScreen(this, true);
                            this.navigator.setScreen(new StockChartScreen());
                            return;

                        } else if (selectedItem.equals("推荐好友")) {
                            AboutPage sub = new AboutPage();
                            this.navigator.setScreen(sub);
                            return;

                        } else if (selectedItem.equals("F10信息")) {
                            // Unlike the news URLs, the market prefix here keeps its case. The URL
                            // is kept in f10Key so that the matching type-999 reply is loaded into
                            // marketView.
                            String f10Url = new StringBuffer().append("http://mnews.portal.example/wap/").append(AppState.mode).append("/stock/").append(
                                            AppState.appUrl.substring(0, 2)).append("/").append(
                                            AppState.appUrl.substring(2, AppState.appUrl.length())).append("/index.wml").toString();
                            this.f10Key = f10Url;
                            WapPage nav = new WapPage(6000, this.f10Key, this.titleBar.getLabel());
                            this.navigator.setScreen(nav);
                            return;

                        } else if (selectedItem.equals("分时明细")) {
                            // Toggle trend/timeline view
                            this.tabIndex = (this.tabIndex == 4 ? 0 : 4);
                            this.updateLayout();
                            break;

                        } else if (selectedItem.equals("信息地雷")) {
                            String newsUrl = new StringBuffer().append("http://mnews.portal.example/wap/").append(AppState.mode).append("/stock/").append(
                                            AppState.appUrl.substring(0, 2).toUpperCase()).append("/").append(
                                            AppState.appUrl.substring(2, AppState.appUrl.length())).append("/news/tide.wml").toString();
                            WapPage nav = new WapPage(6000, newsUrl, "地雷及公告");
                            this.navigator.setScreen(nav);
                            return;
                        }

                    } else {
                        // ---- Common path ----
                        if (this.needsToolbar()) {
                            return;
                        }
                    }
                }
                break;

            // When marketView is focused, it opens nothing if its text equals its title followed
            // by "3". Three market pages are gated by checkAccess(3), checkAccess(5) and
            // checkAccess(3) respectively. Any other text opens at once as a WapPage.
            case 4006:
                // Open the link of the focused content view
                if (this.isFocused(this.marketView)) {
                    if (!this.marketView.getText().equals(new StringBuffer().append(this.marketView.getTitle()).append(3).toString())) {
                        if (this.marketView.getText().equals(new StringBuffer().append("http://mnews.portal.example/wap/").append(AppState.mode)
                                .append("/market/zbxw/1.wml").toString())) {
                            if (!this.checkAccess(3)) {
                                return;
                            }
                        } else if (this.marketView.getText().equals(new StringBuffer().append("http://mnews.portal.example/wap/").append(AppState.mode)
                                .append("/market/zjjg/1.wml").toString())) {
                            if (!this.checkAccess(5)) {
                                return;
                            }
                        } else if (this.marketView.getText().equals(new StringBuffer().append("http://mnews.portal.example/wap/").append(AppState.mode)
                                .append("/market/yj/1.wml").toString()) && !this.checkAccess(3)) {
                            return;
                        }
                        this.navigator.setScreen(new WapPage(6000, this.marketView.getText(), this.titleBar.getLabel()));
                        return;
                    }
                    break;
                }
                // The news and bulletin views open only when their text is not null. If marketView
                // is focused, these checks are never reached.
                if (this.isFocused(this.newsView)) {
                    if (this.newsView.getText() != null) {
                        this.navigator.setScreen(new WapPage(6000, this.newsView.getText(), this.titleBar.getLabel()));
                        return;
                    }
                    break;
                }
                if (this.isFocused(this.bulletinView) && this.bulletinView.getText() != null) {
                    this.navigator.setScreen(new WapPage(6000, this.bulletinView.getText(), this.titleBar.getLabel()));
                    return;
                }
                break;

            // Paging applies only to pageType 27. With the cursor on the first row at offset 0,
            // the same page is requested again and the list is kept. With a positive offset, it
            // steps back 20 (clamped at 0) and rebuilds the list. If the cursor is below the first
            // row, nothing happens here.
            case 5002:
                // Stock list — page up
                if (this.pageType != 27) {
                    break;
                }
                if (this.scrollOffset == 0 && this.trendList.getCursorIndex() == 0) {
                    this.requestHistory();
                    break;
                } else if (this.scrollOffset > 0 && this.trendList.getCursorIndex() == 0) {
                    this.scrollOffset -= 20;
                    if (this.scrollOffset < 0) this.scrollOffset = 0;
                    this.requestHistory();
                    this.removeWidget(this.trendList);
                    // Replacing the TableMenu drops the old rows. The new one gets the ten column
                    // headers, and the next 2100 reply fills its cells.
                    this.trendList = new TableMenu(5000, (byte) 0);
                    this.trendList.setHeaders(this.columnHeaders, false);
                    this.attachWidget(this.trendList);
                    break;
                }
                return;

            case 5003:
                // Stock list — page down
                if (this.pageType != 27) {
                    break;
                }
                // Page-down adds 20 with no upper bound here. onResponse's count == 20 test then
                // sets whether the list shows more pages.
                this.scrollOffset += 20;
                this.requestHistory();
                this.removeWidget(this.trendList);
                this.trendList = new TableMenu(5000, (byte) 0);
                this.trendList.setHeaders(this.columnHeaders, false);
                this.attachWidget(this.trendList);
                return;

            case 6010:
                // Ignored
                return;

            case 5006: {
                // Stock list: stock clicked
                int selectedRow = this.trendList.getCursorIndex();
                // Needs stockCodes filled by a list reply with more entries than the cursor index.
                // The new page uses the byte overload after this one is removed.
                String newStock = this.stockCodes[selectedRow];
                AppState.appUrl = newStock;
                AppState.appPath = "";
                this.navigator.removeScreen(this, true);
                this.navigator.setScreen(new StockDetailPage((byte) 0));
                return;
            }

            case 7006:
                // Row selected — open its detail page or the chart screen
                if (this.pageType == 0) {
                    int selectedRow = ((ScrollList) null).getSelectedIndex();
                    // rowCodes is filled by the 2932 parser in the same slot as each row, so the
                    // selected index maps straight to a code.
                    AppState.appUrl = this.rowCodes[selectedRow];
                    AppState.appPath = "";
                    this.navigator.removeScreen(this, true);
                    this.navigator.setScreen(new StockDetailPage((byte) 0));
                } else {
                    this.navigator.removeScreen(this, true);
                    this.navigator.setScreen(new StockChartScreen());
                }
                return;
        }
    }

    /** Adds current stock to watchlist. */
    private void addToWatchlist() {
        // The cap of 100 is checked against AppState.messages. Below it, the code is handed to
        // Log.add and saved at once; at or above it, AlertDialog(910) is shown and nothing is
        // added.
        if (AppState.messages.size() < 100) {
            Log.add(AppState.appUrl);
            Log.save();
        } else {
            String msg = "您保存的自选股已经达到最大值100,如果添加新的股票,请删除已保存的股票";
            AlertDialog dlg = new AlertDialog(910, msg);
            this.navigator.setScreen(dlg);
        }
    }

    /** Handles the common navigation menu items; returns true if one was selected. */
    private boolean needsToolbar() {
        // Each match first returns the navigator to its root screen with showRoot(1001, true). All
        // but 首页 then push their own screen. A false result tells post() the label was none of the
        // four.
        if (this.menu.getSelectedItem().equals("首页")) {
            this.navigator.showRoot(1001, true);
            return true;
        } else if (this.menu.getSelectedItem().equals("功能表")) {
            this.navigator.showRoot(1001, true);
            HomeMenuScreen nav = new HomeMenuScreen(1001);
            this.navigator.setScreen(nav);
            return true;
        } else if (this.menu.getSelectedItem().equals("社区")) {
            this.navigator.showRoot(1001, true);
            // The community page URL comes from AppState.title through buildMarketUrl, and the
            // WapPage gets a null title.
            String url = buildMarketUrl(AppState.title);
            WapPage nav = new WapPage(6000, url, null);
            this.navigator.setScreen(nav);
            return true;
        } else if (this.menu.getSelectedItem().equals("设置")) {
            this.navigator.showRoot(1001, true);
            SettingsMenu nav = new SettingsMenu(920);
            this.navigator.setScreen(nav);
            return true;
        }
        return false;
    }

    // ---- Layout: show chart or info panel based on tab selection ----
    private void updateLayout() {
        // The panel learns the tab first, and the chart's selection is cleared with -1 before any
        // widget is moved.
        this.infoPanel.setTab(this.tabIndex);
        this.chart.select(-1);

        if (this.pageType == 0) {
            // ---- Index page ----
            if (this.tabIndex == 0) {
                // Tab 0 of the index page shows the panel and the mode-1 chart in their standard
                // rectangles.
                this.infoPanel.reposition(AppState.listScreen);
                this.chart.setMode(1);
                this.chart.reposition(AppState.loginScreen);
                this.toolbar2.reposition(AppState.menuScreen);
                if (AppState.paused) {
                    // When paused, the panel takes a 190-pixel strip on the right and the chart
                    // fills the rest. For a 240x320 screen, the panel is at (50, 41) sized 190x202
                    // (320-118), and the chart is at (0, 25) sized 50x218 (320-102). onResponse
                    // repeats this after each reply.
                    Rect r = new Rect(
                            AppState.screenWidth - 190, 41,
                            190, AppState.screenHeight - 27 - 22 - 28 - 25 - 16);
                    this.infoPanel.reposition(r);
                    r = new Rect(0, 25,
                            AppState.screenWidth - 190, AppState.screenHeight - 27 - 22 - 28 - 25);
                    this.chart.reposition(r);
                }
            } else {
                // The other index tab swaps to the mode-0 chart in the settings rectangle, with
                // the toolbar in the help rectangle.
                this.infoPanel.reposition(AppState.chartScreen);
                this.chart.setMode(0);
                this.chart.reposition(AppState.settingsScreen);
                this.toolbar2.reposition(AppState.helpScreen);
            }

        } else if (this.pageType == 7 || this.pageType == 27) {
            // ---- Futures page ----
            if (this.tabIndex != 2) {
                this.infoPanel.reposition(AppState.listScreen);
                this.chart.setMode(1);
                this.chart.reposition(AppState.loginScreen);
                this.toolbar2.reposition(AppState.menuScreen);
                if (AppState.paused) {
                    Rect r = new Rect(
                            AppState.screenWidth - 190, 41,
                            190, AppState.screenHeight - 27 - 22 - 28 - 25 - 16);
                    this.infoPanel.reposition(r);
                    r = new Rect(0, 25,
                            AppState.screenWidth - 190, AppState.screenHeight - 27 - 22 - 28 - 25);
                    this.chart.reposition(r);
                }
            } else {
                this.infoPanel.reposition(AppState.chartScreen);
                this.chart.setMode(0);
                this.chart.reposition(AppState.settingsScreen);
                this.toolbar2.reposition(AppState.helpScreen);
            }

        } else {
            // ---- Stock detail page ----
            if (this.tabIndex == 1) {
                // Tab 1 shows only the info panel. The chart and toolbar move to zero-size
                // rectangles at negative coordinates, which takes them off the screen.
                this.infoPanel.reposition(AppState.noticeScreen);
                Rect r = new Rect(-140, -140, 0, 0);
                this.chart.reposition(r);
                this.toolbar2.reposition(new Rect(-140, 0, 0, 0));
            } else if (this.tabIndex == 4) {
                // Trend / timeline view
                this.infoPanel.reposition(AppState.chartScreen);
                this.chart.setMode(0);
                this.chart.reposition(AppState.settingsScreen);
                this.toolbar2.reposition(AppState.helpScreen);
            } else {
                this.infoPanel.reposition(AppState.listScreen);
                this.chart.setMode(1);
                this.chart.reposition(AppState.loginScreen);
                // The paused split is applied only when the panel reports two columns, and then
                // with a 160-pixel strip instead of 190.
                if (AppState.paused && this.infoPanel.getColumnCount() == 2) {
                    Rect r = new Rect(
                            AppState.screenWidth - 160, 41,
                            160, AppState.screenHeight - 27 - 22 - 28 - 25 - 16);
                    this.infoPanel.reposition(r);
                    r = new Rect(0, 25,
                            AppState.screenWidth - 160, AppState.screenHeight - 27 - 22 - 28 - 25);
                    this.chart.reposition(r);
                }
                this.toolbar2.reposition(AppState.menuScreen);
            }
        }
    }

    // ---- Keyboard input ----
    public final void handleKeyInput(boolean[] keys) {
        // The base handler runs before focus is chosen and again after it. The second pass sees
        // the widget just focused by keys 0–3.
        super.handleKeyInput(keys);

        // Determine active widget based on arrow key
        if (this.pageType == 0) {
            // Keys 0/1 focus the info panel and keys 2/3 focus the chart, the same on all three
            // page types.
            if (keys[0] || keys[1]) {
                this.setFocusedWidget(this.infoPanel);
            } else if ((keys[2]) || (keys[3])) {
                this.setFocusedWidget(this.chart);
            }
        } else if (this.pageType == 7 || this.pageType == 27) {
            if (keys[0] || keys[1]) {
                this.setFocusedWidget(this.infoPanel);
            } else if ((keys[2]) || (keys[3])) {
                this.setFocusedWidget(this.chart);
            }
        } else {
            if (keys[0] || keys[1]) {
                this.setFocusedWidget(this.infoPanel);
            } else if ((keys[2]) || (keys[3])) {
                this.setFocusedWidget(this.chart);
            }
        }

        super.handleKeyInput(keys);

        // Chart screen
        if (keys[4]) {
            this.navigator.removeScreen(this, true);
            this.navigator.setScreen(new StockChartScreen());
            return;
        }

        // Back
        if (keys[6]) {
            this.navigator.removeScreen(this, true);
            if (this.navigator.getScreenCount() != 1) {
                QuoteCanvas state = this.getController();
                state.removePendingScreens();
            } else {
                this.navigator.setScreen(new MarketDataPage(1110));
            }
            return;
        }

        // Open menu
        if (keys[5]) {
            this.navigator.setScreen(this.menu);
            return;
        }

        // Next stock
        if (keys[9] && AppState.items != null && AppState.items.length > 0) {
            // The next code needs a non-empty watchlist. The new page is pushed on top without
            // removing this one.
            AppState.appUrl = nextStockCode();
            AppState.appPath = "";
            this.navigator.setScreen(new StockDetailPage((byte) 0));
        }
    }

    /**
     * Gets the next stock code in the watchlist.
     * Skips empty entries.
     */
    private String nextStockCode() {
        // Wraps past the last entry to 0, and a blank entry also falls back to 0. Example: items
        // {"A","B",""} with current "B": index 2 is blank, so "A" is returned. Callers check that
        // items is non-null and non-empty.
        int idx = currentStockIndex() + 1;
        if (idx > AppState.items.length - 1) idx = 0;
        if (AppState.items[idx].trim().length() <= 0) idx = 0;
        return AppState.items[idx];
    }

    /**
     * Finds the index of the current stock in the watchlist array.
     * Returns 0 if not found.
     */
    private static int currentStockIndex() {
        // Linear scan returning the first exact match. An unknown code gives 0, the same as the
        // first entry, so next then moves to index 1.
        for (int i = 0; i < AppState.items.length; i++) {
            if (AppState.appUrl.equals(AppState.items[i])) {
                return i;
            }
        }
        return 0;
    }

    public final void handleKeyPress(boolean[] keys) {
        // Keys 2/3 scroll the chart wherever it is the main view: index pages off tab 0, other
        // pages on tab 4, and futures on any tab. On a stock page in its other tabs, keys 2/3 are
        // dropped and return before anything else runs.
        if (this.pageType == 0 && this.tabIndex != 0) {
            if (keys[2]) {
                this.chart.onScroll(2);
            } else if (keys[3]) {
                this.chart.onScroll(3);
            }
            this.navigator.repaint();
        } else if (this.pageType != 0 && this.tabIndex == 4) {
            if (keys[2]) {
                this.chart.onScroll(2);
            } else if (keys[3]) {
                this.chart.onScroll(3);
            }
            this.navigator.repaint();
        } else if (this.pageType == 7 || this.pageType == 27) {
            if (keys[2]) {
                this.chart.onScroll(2);
            } else if (keys[3]) {
                this.chart.onScroll(3);
            }
            this.navigator.repaint();
        } else {
            if (keys[2] || keys[3]) return;
        }
        // Keys 0/1 reach the base handler only when the focused widget is a TextBox2, ScrollList
        // or TableMenu; other widgets ignore them here.
        if (keys[0] || keys[1]) {
            // Route to active widget
            if (this.focusedWidget instanceof TextBox2) {
                super.handleKeyPress(keys);
            } else if (this.focusedWidget instanceof ScrollList) {
                super.handleKeyPress(keys);
            } else if (this.focusedWidget instanceof TableMenu) {
                super.handleKeyPress(keys);
            }
        }
        this.navigator.serviceRepaints();
    }

    public final void onResponse(Response response) {
        // Every reply first goes to the base page and stops and hides the loading bar. The reply's
        // values are then handled in a fixed order: content pages, the stock list, header, quote,
        // chart, per-type parsing, then the paged list.
        super.onResponse(response);
        this.subPage.stop();
        this.removePopup(this.subPage);

        byte[] payload;

        // ---- Handle content pages (news, bulletin, market) ----
        if (response.getType() == 999) {
            // A type-999 reply is matched by its info string against the three keys and loaded
            // into the matching view. The checks below still run on it.
            if (this.f10Key.equals(response.info)) {
                this.marketView.loadText(response.getRawData(), null);
            } else if (this.newsKey.equals(response.info)) {
                this.newsView.loadText(response.getRawData(), null);
            } else if (this.bulletinKey.equals(response.info)) {
                this.bulletinView.loadText(response.getRawData(), null);
            }
        }

        // ---- Stock list response: open the list page ----
        if ((payload = response.getValue(2943)) != null) {
            // Each list entry holds a name, then a code, then a byte that is skipped. This page
            // then removes itself for a StockListPage and returns, so no other value in the reply
            // is used.
            DataReader r = new DataReader(payload);
            int count = r.readShort();
            String[] codes = new String[count];
            String[] names = new String[count];
            for (int i = 0; i < count; i++) {
                names[i] = r.readString();
                codes[i] = r.readString();
                r.readByte();
            }
            this.navigator.removeScreen(this, true);
            this.navigator.setScreen(new StockListPage(1420, codes, names));
            return;
        }

        // ---- Stock detail header (2939) ----
        if ((payload = response.getValue(2939)) != null && payload.length > 0) {
            DataReader r = new DataReader(payload);
            // The name is stored in AppState.appPath and shown at once, before the code check
            // below.
            String code = r.readString();
            AppState.appPath = r.readString();
            this.titleBar.setLabel(AppState.appPath);

            // The header is accepted if its code equals appUrl or ends with it, or if forceUpdate
            // is set. Example: appUrl "600000" with header code "SH600000" passes and appUrl
            // becomes "SH600000". A mismatch returns early and skips all remaining values.
            if (!AppState.appUrl.equals(code) && !code.endsWith(AppState.appUrl) && !this.forceUpdate) {
                return;
            }

            AppState.appUrl = code;

            // Update recent stocks cache
            int i;
            // Keeps a recent-codes list without duplicates and with the newest last. An earlier
            // copy is removed, then the oldest is dropped at 50 or more, then the code is
            // appended. The list is written to the record store under "STOCK_LATER" on every
            // accepted header.
            for (i = 0; i < AppState.pendingMessages.size(); i++) {
                if (AppState.appUrl.equals((String) AppState.pendingMessages.elementAt(i))) {
                    AppState.pendingMessages.removeElementAt(i);
                    break;
                }
            }
            if (AppState.pendingMessages.size() >= 50) {
                AppState.pendingMessages.removeElementAt(0);
            }
            AppState.pendingMessages.addElement(AppState.appUrl);
            RecordCache cache = new RecordCache("DZHtianyuan1");
            PacketWriter pw = new PacketWriter();
            pw.writeStringVector(AppState.pendingMessages);
            cache.putBytes("STOCK_LATER", pw.toByteArray());

            // Category byte: 7, 8 and 17 become futures type 7, or 27 when the code starts with
            // "SF". Other values pass through unchanged. The result is copied to AppState.hitX and
            // to the chart and panel.
            this.pageType = r.readByte();
            int pt = this.pageType;
            // Normalize category: 7, 8 and 17 map to 7 ("SF" codes to 27)
            if (pt == 7 || pt == 8 || pt == 17) {
                this.pageType = 7;
                if (AppState.appUrl.startsWith("SF")) {
                    this.pageType = 27;
                }
            }
            AppState.hitX = this.pageType;
            this.chart.setFieldSet(this.pageType);
            this.infoPanel.setMode(this.pageType);

            // Parse quote header
            this.decimals = r.readByte();
            this.maxVolume = r.readShort();
            this.prevClose = r.readInt();
            r.readInt();
            r.readInt();
            r.readInt();
            this.lastClose = r.readInt();
        }

        // ---- Quote data (2940) ----
        if ((payload = response.getValue(2940)) != null && payload.length > 0) {
            // The quote value holds a byte and two ints that are skipped, then high, low and
            // limit, then four more ints. Only the three kept fields feed chart.loadData.
            DataReader r = new DataReader(payload);
            r.readByte();
            r.readInt();
            r.readInt();
            this.highPrice  = r.readInt();
            this.lowPrice   = r.readInt();
            this.limitPrice = r.readInt();
            r.readInt();
            r.readInt();
            r.readInt();
            r.readInt();
        }

        // ---- Chart data (2942) ----
        if ((payload = response.getValue(2942)) != null) {
            // An empty chart payload means nothing was found. The page removes itself, shows
            // AlertDialog(911) and returns before the menus are updated.
            if (payload.length == 0) {
                this.navigator.removeScreen(this, true);
                AlertDialog dlg = new AlertDialog(911, "您请求的数据不存在！");
                this.navigator.setScreen(dlg);
                return;
            }

            // Read the 2957 value if present
            byte[] sortPayload;
            // The 2957 int is read only when chart data is in the same reply. It becomes
            // sortIndex, which the next 0xb95 packet sends back.
            if ((sortPayload = response.getValue(2957)) != null && sortPayload.length > 0) {
                this.sortIndex = new DataReader(sortPayload).readInt();
            }

            // Load chart data — non-futures or futures chart
            if (this.pageType != 7 && this.pageType != 27) {
                this.chart.loadData(payload, (byte) this.decimals, this.prevClose,
                        this.limitPrice, this.sortIndex, this.highPrice, this.lowPrice);

                // Request detail quote data in a batch
                Vector batch = new Vector();
                PacketWriter pw;
                pw = new PacketWriter(0xb7c);
                pw.writeString(AppState.appUrl);
                batch.addElement(pw);
                pw = new PacketWriter(0xb7e);
                pw.writeString(AppState.appUrl);
                pw.writeInt(this.chart.getPointCount());
                batch.addElement(pw);
                pw = new PacketWriter(0x89b);
                pw.writeString(AppState.appUrl);
                batch.addElement(pw);
                pw = new PacketWriter(0x89c);
                pw.writeString(AppState.appUrl);
                batch.addElement(pw);
                pw = new PacketWriter(0x89e);
                pw.writeString(AppState.appUrl);
                batch.addElement(pw);
                pw = new PacketWriter(0xb7d);
                pw.writeString(AppState.appUrl);
                pw.writeShort(0);
                pw.writeInt(30);
                batch.addElement(pw);
                pw = new PacketWriter(0xb95);
                pw.writeString(AppState.appUrl);
                pw.writeShort(this.sortIndex);
                batch.addElement(pw);
                Request req = new Request(batch, this.id);
                this.dispatchRequest(req);
            } else {
                // Futures page — use lastClose if available
                int param = this.prevClose;
                if (this.lastClose != 0) {
                    param = this.lastClose;
                }
                this.chart.loadData(payload, (byte) this.decimals, param,
                        this.limitPrice, this.sortIndex, this.highPrice, this.lowPrice);

                this.subPage.start();
                this.showPopup(this.subPage);

                // Batch request: chart data, quote, header, 2957
                PacketWriter[] batch = new PacketWriter[4];
                batch[0] = new PacketWriter(0xb7e);
                batch[0].writeString(AppState.appUrl);
                batch[0].writeInt(this.chart.getPointCount());
                batch[1] = new PacketWriter(0xb7c);
                batch[1].writeString(AppState.appUrl);
                batch[2] = new PacketWriter(0xb7b);
                batch[2].writeString(AppState.appUrl);
                batch[3] = new PacketWriter(0xb95);
                batch[3].writeString(AppState.appUrl);
                batch[3].writeShort(this.sortIndex);
                Request req = new Request(batch, this.id);
                this.dispatchRequest(req);
            }

            // Focus moves to the chart after each chart load, and the loading bar started just
            // above is stopped in the same call.
            this.setFocusedWidget(this.chart);
            this.subPage.stop();
            this.removePopup(this.subPage);
        }

        // ---- Update UI based on page type ----
        if (this.pageType == 0) {
            // ---- Index page: parse index quote data ----
            this.menu.setItems(this.homeMenuItems, false);
            this.parseQuote(response);
            // Redoes the paused split from updateLayout, because widgets may have been
            // repositioned since; it applies only on tab 0.
            if (AppState.paused && this.tabIndex == 0) {
                Rect r = new Rect(
                        AppState.screenWidth - 190, 41,
                        190, AppState.screenHeight - 27 - 22 - 28 - 25 - 16);
                this.infoPanel.reposition(r);
                r = new Rect(0, 25,
                        AppState.screenWidth - 190, AppState.screenHeight - 27 - 22 - 28 - 25);
                this.chart.reposition(r);
            }

        } else if (this.pageType == 7 || this.pageType == 27) {
            // ---- Futures page: parse quote and tick data ----
            this.menu.setItems(this.holdingMenuItems, false);
            // Futures replies are parsed by parseTrend. The paused split applies on every tab but
            // 2, the same set as in updateLayout.
            this.parseTrend(response);
            if (AppState.paused && this.tabIndex != 2) {
                Rect r = new Rect(
                        AppState.screenWidth - 190, 41,
                        190, AppState.screenHeight - 27 - 22 - 28 - 25 - 16);
                this.infoPanel.reposition(r);
                r = new Rect(0, 25,
                        AppState.screenWidth - 190, AppState.screenHeight - 27 - 22 - 28 - 25);
                this.chart.reposition(r);
            }

        } else {
            // ---- Stock detail page: parse data and set menu ----
            String[] storedItems = this.stockMenuItems;
            // Codes outside Shanghai/Shenzhen get the base menu. With a trading login, three order
            // entries go in front (8 base items become 11). Otherwise a single 委托交易 entry goes in
            // front.
            if (!StockCodeUtil.isShanghaiOrShenzhen(AppState.appUrl)) {
                // Not a tradeable stock — simple menu
                this.menu.setItems(storedItems, false);
            } else if (TradeTables.isLoggedIn()) {
                // Trading available — add buy/sell/cancel options
                String[] newItems = new String[3 + storedItems.length];
                System.arraycopy(storedItems, 0, newItems, 3, storedItems.length);
                newItems[0] = "委托买入";
                newItems[1] = "委托卖出";
                newItems[2] = "委托撤单";
                this.menu.setItems(newItems, false);
            } else {
                // Tradeable stock — simple menu + 委托交易
                String[] newItems = new String[1 + storedItems.length];
                System.arraycopy(storedItems, 0, newItems, 1, storedItems.length);
                newItems[0] = "委托交易";
                this.menu.setItems(newItems, false);
            }

            // When paused on tab 1, the chart layout is restored without changing tabIndex.
            if (AppState.paused && this.tabIndex == 1) {
                this.infoPanel.reposition(AppState.listScreen);
                this.chart.setMode(1);
                this.chart.reposition(AppState.loginScreen);
            }

            // Parsing runs after the menu is set, so stock replies update the panel and prevClose
            // last.
            this.parseDetail(response);
        }
        // The four navigation labels become sub-options of the last item. That is 导航 in all three
        // base arrays, and it stays last after trade entries are put in front.
        this.menu.setSubOptions(new String[]{"首页", "功能表", "社区", "设置"}, this.menu.getItemCount() - 1);

        // ---- Common: stock list page (2100) ----
        if ((payload = response.getValue(2100)) != null) {
            DataReader r = new DataReader(payload);
            // The paged list carries a row count, then per row: code, name, type byte, price,
            // close, volume, amount, high, low, halted byte, then a trailing short.
            int count = r.readShort();

            String[][] fields = new String[count][10];
            String[] codes = new String[count];
            int[][] colors = new int[count][10];
            int latestIndex = count - 1;

            // Exactly 20 rows, the page size requested by requestHistory, turns on the table's
            // more-pages display; any other count turns it off.
            if (count == 20) {
                this.trendList.setShowTable(true);   // more pages available
            } else {
                this.trendList.setShowTable(false);
            }

            // The loop runs i downward, but the row index is latestIndex - i, so rows are stored
            // in the order they are read. Example count 3: i = 2, 1, 0 fills rows 0, 1, 2.
            for (int i = latestIndex; i >= 0; i--) {
                codes[Math.abs(i - latestIndex)] = r.readString();          // stock code
                fields[Math.abs(i - latestIndex)][0] = r.readString();      // stock name

                // The name of code SH000300 gets a different colour from the rest; a halted flag
                // of 1 below overrides either with white.
                if (codes[Math.abs(i - latestIndex)].equals("SH000300")) {
                    colors[Math.abs(i - latestIndex)][0] = 0xFFFF00;
                } else {
                    colors[Math.abs(i - latestIndex)][0] = 0xFFFF;
                }

                int typeCode   = r.readByte();
                int openPrice  = r.readInt();
                int closePrice = r.readInt();

                fields[Math.abs(i - latestIndex)][1] = Log.formatPrice(openPrice, typeCode);
                colors[Math.abs(i - latestIndex)][1] = Log.compareColor(openPrice, closePrice);
                fields[Math.abs(i - latestIndex)][2] = Log.formatPercent(openPrice, closePrice);
                colors[Math.abs(i - latestIndex)][2] = colors[Math.abs(i - latestIndex)][1];
                fields[Math.abs(i - latestIndex)][3] = Log.formatChange(openPrice, closePrice, typeCode);
                colors[Math.abs(i - latestIndex)][3] = colors[Math.abs(i - latestIndex)][1];
                fields[Math.abs(i - latestIndex)][4] = Log.formatPrice(closePrice, typeCode);
                colors[Math.abs(i - latestIndex)][4] = 0xffffff;
                fields[Math.abs(i - latestIndex)][5] = Log.formatAmount(Log.toLong(r.readInt()));    // volume
                colors[Math.abs(i - latestIndex)][5] = 0xFFFF00;
                // The amount is scaled by 10000 as a long. An int would overflow, for example
                // 500000 × 10000 = 5,000,000,000.
                fields[Math.abs(i - latestIndex)][6] = Log.formatAmount(
                        Log.toLong(r.readInt()) * 10000L);                                 // amount
                colors[Math.abs(i - latestIndex)][6] = 0xffff;
                int highPrice = r.readInt();
                fields[Math.abs(i - latestIndex)][7] = Log.formatPrice(highPrice, typeCode);
                colors[Math.abs(i - latestIndex)][7] = Log.compareColor(highPrice, closePrice);
                int lowPrice  = r.readInt();
                fields[Math.abs(i - latestIndex)][8] = Log.formatPrice(lowPrice, typeCode);
                colors[Math.abs(i - latestIndex)][8] = Log.compareColor(lowPrice, closePrice);
                int halted    = r.readByte();
                if (halted == 1) {
                    colors[Math.abs(i - latestIndex)][0] = 0xffffff;
                }
                fields[Math.abs(i - latestIndex)][9] = codes[Math.abs(i - latestIndex)];
                colors[Math.abs(i - latestIndex)][9] = 0xFFFF00;
            }

            // Either branch hands trendList count rows of ten cells and points stockCodes at the
            // codes in the same order, which event 5006 relies on.
            int listSize = r.readShort();
            if (listSize <= count) {
                // Copy rows into fresh arrays
                String[][] validFields = new String[count][10];
                this.stockCodes = new String[count];
                int[][] validColors = new int[count][10];
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < 10; j++) {
                        validFields[i][j] = fields[i][j];
                        validColors[i][j] = colors[i][j];
                    }
                    this.stockCodes[i] = codes[i];
                }
                this.trendList.setCells(validFields, validColors);
            } else {
                this.stockCodes = codes;
                this.trendList.setCells(fields, colors);
            }
        }
    }

    // ---- Parsers ----

    private void parseQuote(Response resp) {
        // Fills the index page from up to four optional values. 2203 and 2206 share one 13-cell
        // label array, so a reply with both gives the panel the combined set. 2929 fills the
        // contribution list and stockCodes, and 2932 fills the rows read by event 7006.
        byte[] payload;
        String[] labels = null;
        int[] colors = null;
        int tradeState = 0;

        // 2203: quote header
        if ((payload = resp.getValue(2203)) != null) {
            labels = new String[13];
            // Every cell starts as "" so cells that no value sets show blank instead of null.
            for (int i = 0; i < labels.length; i++) labels[i] = "";
            colors = new int[13];

            DataReader r = new DataReader(payload);
            // Layout of 2203: current, skipped int, amount, high, low, skipped int, a comparison
            // base, skipped int. The base (tradeState) drives the colours and the change and
            // percent texts.
            int current = r.readInt();
            r.readInt();
            labels[3] = Log.formatAmount(Log.toLong(r.readInt()));
            colors[3] = 0xffff;
            int high = r.readInt();
            int low  = r.readInt();
            r.readInt();
            tradeState = r.readInt();
            r.readInt();

            labels[0] = Log.formatPrice(current, this.decimals);
            colors[0] = Log.compareColor(current, tradeState);
            labels[1] = Log.formatChange(current, tradeState, this.decimals);
            colors[1] = Log.compareColor(current, tradeState);
            labels[2] = Log.formatPercent(current, tradeState);
            colors[2] = Log.compareColor(current, tradeState);
            labels[4] = Log.formatPrice(high, this.decimals);
            colors[4] = Log.compareColor(high, tradeState);
            labels[5] = Log.formatPrice(low, this.decimals);
            colors[5] = Log.compareColor(low, tradeState);

            this.infoPanel.setLabels(labels, colors);
        }

        // 2206: supplementary data
        if ((payload = resp.getValue(2206)) != null) {
            // If 2203 was absent, fresh arrays are made. colors[0] is then 0, and cells 6 and 7,
            // which copy it, get colour 0.
            if (labels == null) {
                labels = new String[13];
                for (int i = 0; i < labels.length; i++) labels[i] = "";
                colors = new int[13];
            }

            DataReader r = new DataReader(payload);
            // Three shorts go into cells 10–12 as plain numbers, with fixed red, cyan and green
            // colours set below.
            labels[10] = String.valueOf(r.readShort());
            labels[11] = String.valueOf(r.readShort());
            labels[12] = String.valueOf(r.readShort());

            int pe   = r.readInt();
            int pb   = r.readInt();
            labels[7] = Log.formatAmount(r.readInt());
            colors[7] = colors[0];
            labels[6] = Log.formatAmount(r.readInt());
            colors[6] = colors[0];
            labels[8] = Log.formatPrice(pe, this.decimals);
            labels[9] = Log.formatPrice(pb, this.decimals);

            colors[10] = 0xFF0000;
            colors[11] = 0xFFFF;
            colors[12] = 0xFF00;
            colors[8] = Log.compareColor(pe, tradeState);
            colors[9] = Log.compareColor(pb, tradeState);

            this.infoPanel.setLabels(labels, colors);
        }

        // 2929: index contribution list
        if ((payload = resp.getValue(2929)) != null) {
            DataReader r = new DataReader(payload);
            // Each contribution row is a code, a name, an int shown with 2 decimals, and a short
            // offset. The offset is shown as a percent of base 10000; for example, 125 gives the
            // pair (10125, 10000) and is coloured the same way.
            int count = r.readShort();
            String[][] stringArr = new String[count][3];
            int[][] colorArr = new int[count][3];
            this.stockCodes = new String[count];

            for (int i = 0; i < count; i++) {
                this.stockCodes[i] = r.readString();
                stringArr[i][0] = r.readString();
                stringArr[i][2] = Log.formatPrice(r.readInt(), 2);
                int total = r.readShort();
                stringArr[i][1] = Log.formatPercent(total + 10000, 10000);
                colorArr[i][0] = 0xffff00;
                colorArr[i][1] = Log.compareColor(total + 10000, 10000);
                colorArr[i][2] = 0xffffff;
            }
            this.trendList.setCells(stringArr, colorArr);
        }

        // 2932: list rows
        if ((payload = resp.getValue(2932)) != null) {
            DataReader r = new DataReader(payload);
            r.readShort();
            // A leading short is skipped. Rows are then filled from the last slot to the first, so
            // the first row read lands at the bottom.
            int total = r.readShort();
            String[][] rowData = new String[total][5];
            this.rowCodes = new String[total];

            for (int i = total - 1; i >= 0; i--) {
                rowData[i][4] = r.readString();
                this.rowCodes[i] = rowData[i][4];
                rowData[i][1] = r.readString();
                rowData[i][2] = String.valueOf(r.readByte()).trim();

                // The time short is split as hours and minutes. 1425 gives "14:25" and 930 gives
                // "9:30"; any other length leaves the cell null.
                String time = String.valueOf(r.readShort());
                if (time.length() == 4) {
                    rowData[i][0] = new StringBuffer().append(time.substring(0, 2)).append(":").append(
                                    time.substring(2, 4)).toString();
                } else if (time.length() == 3) {
                    rowData[i][0] = new StringBuffer().append(time.substring(0, 1)).append(":").append(
                                    time.substring(1, 3)).toString();
                }
                rowData[i][3] = String.valueOf(r.readInt());
            }
            ((ScrollList) null).setRows(rowData);
        }
    }

    /**
     * Fills the stock-detail panel from up to five optional values. 2203 gives the summary labels,
     * 2204 the order book (with 2915 read only alongside it), 2941 and 2916 the tick entries, and
     * 2917 an order-flow record list. 2203 and 2204 both overwrite this.prevClose, so colours
     * later in this call compare against the latest one.
     */
    private void parseDetail(Response resp) {
        byte[] payload;
        String[] infoStrings = null;
        int[] infoColors = null;

        // 2203: quote summary
        if ((payload = resp.getValue(2203)) != null) {
            infoStrings = new String[13];
            for (int i = 0; i < infoStrings.length; i++) infoStrings[i] = "";
            infoColors = new int[13];

            DataReader r = new DataReader(payload);
            // Full 2203 layout: current, open, skipped, high, low, skipped, prevClose, a base
            // value, skipped, pe, four skipped, then amplitude and turnover. Every int must be
            // read in order, because only the positions identify them.
            int currentPrice = r.readInt();
            int openPrice    = r.readInt();
            r.readInt();
            int high = r.readInt();
            int low  = r.readInt();
            r.readInt();
            int prevClose = r.readInt();
            int tradeState = r.readInt();
            r.readInt();
            int pe     = r.readInt();
            r.readInt();
            r.readInt();
            r.readInt();
            r.readInt();
            int amplitude = r.readInt();
            int turnover  = r.readInt();

            this.prevClose = prevClose;

            infoStrings[0] = Log.formatPrice(currentPrice, this.decimals);
            infoColors[0] = Log.compareColor(currentPrice, prevClose);
            // Cell 1 comes from the chart's last high, not from this payload, so it reflects the
            // last chart data loaded.
            int midPrice = this.chart.getLastHigh();
            infoStrings[1] = Log.formatPrice(midPrice, this.decimals);
            infoColors[1] = Log.compareColor(midPrice, prevClose);
            infoStrings[2] = Log.formatChange(currentPrice, prevClose, this.decimals);
            infoColors[2] = Log.compareColor(currentPrice, prevClose);
            infoStrings[3] = Log.formatPercent(currentPrice, prevClose);
            infoColors[3] = Log.compareColor(currentPrice, prevClose);

            infoStrings[4] = Log.formatAmount(openPrice);
            infoColors[4] = 0x52FFFF;
            infoStrings[5] = Log.formatAmount(turnover);
            infoColors[5] = 0x52FFFF;
            // Cell 6 passes the pair (openPrice + base, base), and cell 7 divides pe by 100 before
            // formatting it with two decimals.
            infoStrings[6] = Log.formatPercent(openPrice + tradeState, tradeState);
            infoColors[6] = 0xFFFF00;
            infoStrings[7] = Log.formatPrice(pe / 100, 2);
            infoColors[7] = 0xFFFF00;

            infoStrings[8] = Log.formatAmount(amplitude);
            infoColors[8] = 0xFF00;
            // Cell 9 shows openPrice minus amplitude in red, next to amplitude in green.
            infoStrings[9] = Log.formatAmount(openPrice - amplitude);
            infoColors[9] = 0xff0000;

            infoStrings[10] = Log.formatPrice(high, this.decimals);
            infoColors[10] = Log.compareColor(high, prevClose);
            infoStrings[11] = Log.formatPrice(low, this.decimals);
            infoColors[11] = Log.compareColor(low, prevClose);
            infoStrings[12] = Log.formatPrice(prevClose, this.decimals);
            infoColors[12] = 0xFFFFFF;

            // Update info panel
            this.infoPanel.setLabels(infoStrings, infoColors);

            String[] navLabels = new String[3];
            int[] navColors = new int[3];
            navLabels[0] = infoStrings[0];
            navColors[0] = infoColors[0];
            navLabels[1] = infoStrings[3];
            navColors[1] = infoColors[3];
            navLabels[2] = infoStrings[4];
        }

        // 2204: order book
        if ((payload = resp.getValue(2204)) != null) {
            int count;
            String[] bidLabels = new String[20];
            String[] askLabels = new String[20];
            int[] priceColors = new int[10];
            int[] volColors = new int[10];

            DataReader r = new DataReader(payload);
            // 2204 starts with a fresh prevClose and a level count. Each level is a price and a
            // volume, so infoStrings holds count*2 cells, price first.
            this.prevClose = r.readInt();
            count = r.readShort();

            infoStrings = new String[count << 1];
            for (int i = 0; i < infoStrings.length; i++) infoStrings[i] = "";
            infoColors = new int[count];

            for (int i = 0; i < count; i++) {
                int price = r.readInt();
                infoStrings[i << 1] = Log.formatPrice(price, this.decimals);
                infoStrings[(i << 1) + 1] = Log.formatAmount(r.readInt());
                infoColors[i] = Log.compareColor(price, this.prevClose);
            }
            this.infoPanel.setValues(infoStrings, infoColors);

            // Fill ask (5 levels) and bid (5 levels) arrays
            int half = count / 2;
            for (int i = 0; i < half; i++) {
                askLabels[(i << 1) + 10] = infoStrings[i << 1];
                askLabels[(i << 1) + 11] = infoStrings[(i << 1) + 1];
                bidLabels[i << 1] = infoStrings[(i << 1) + 10];
                bidLabels[(i << 1) + 1] = infoStrings[(i << 1) + 11];
                volColors[5 + i] = infoColors[i];
                priceColors[i] = infoColors[5 + i];
            }

            // 2915: order book levels
            if ((payload = resp.getValue(2915)) != null) {
                r = new DataReader(payload);
                r.readInt();
                r.readInt();
                r.readInt();
                r.readInt();
                count = r.readShort();

                for (int i = 0; i < count; i++) {
                    int price = r.readInt();
                    if (i < 5) {
                        askLabels[i << 1] = Log.formatPrice(price, this.decimals);
                        volColors[i] = Log.compareColor(price, this.prevClose);
                    } else {
                        bidLabels[i << 1] = Log.formatPrice(price, this.decimals);
                        priceColors[i] = Log.compareColor(price, this.prevClose);
                    }
                    int vol = r.readInt();
                    if (i < 5) {
                        askLabels[(i << 1) + 1] = Log.formatAmount(vol);
                    } else {
                        bidLabels[(i << 1) + 1] = Log.formatAmount(vol);
                    }
                }
            }
        }

        // 2941: time series (ticks)
        if ((payload = resp.getValue(2941)) != null && payload.length > 0) {
            DataReader r = new DataReader(payload);
            // A byte and an int are skipped before the tick count. Each tick is a time, a price
            // whose top bit is a direction flag, and a volume.
            r.readByte();
            r.readInt();
            int count = r.readShort();

            String[][] timeSeries = new String[count][3];
            int[] priceColors = new int[count];
            int[] volColors = new int[count];
            String dayPrefix = "";

            for (int i = 0; i < count; i++) {
                int timestamp = r.readInt();
                int price     = r.readInt();
                int volume    = r.readInt();

                // Times below 10000 are plain hours and minutes, for example 930 → "09:30". Longer
                // times show "HH:mm" when the minute changes and otherwise only ":ss": 93015 then
                // 93042 give "09:30" and ":42". Row count-2 and row 0 always show the minute.
                if (timestamp < 10000) {
                    timeSeries[i][0] = formatTime(timestamp);
                } else {
                    String fullTime = formatTime(timestamp);
                    if (fullTime.startsWith(dayPrefix)) {
                        if (i == count - 2) {
                            timeSeries[i][0] = dayPrefix;
                        } else {
                            timeSeries[i][0] = formatTime(timestamp).substring(5, 8);
                        }
                    } else {
                        dayPrefix = formatTime(timestamp).substring(0, 5);
                        timeSeries[i][0] = dayPrefix;
                    }
                    if (i == 0) {
                        dayPrefix = formatTime(timestamp).substring(0, 5);
                        timeSeries[i][0] = dayPrefix;
                    }
                }

                // Masking the top bit gives the price. The bit itself picks red (set) or green for
                // the volume colour. Row 0 keeps colour 0.
                int absPrice = price & 0x7FFFFFFF;
                timeSeries[i][1] = Log.formatPrice(absPrice, this.decimals);
                priceColors[i] = Log.compareColor(absPrice, this.prevClose);
                timeSeries[i][2] = Log.formatAmount(volume);

                if (i != 0) {
                    if ((price >>> 31) == 1) {
                        volColors[i] = 0xFF0000;
                    } else {
                        volColors[i] = 65280;
                    }
                }
            }
            // The entries are handed over only when infoStrings was built earlier in this call
            // from 2203 or 2204.
            if (infoStrings != null && infoStrings.length > 0) {
                this.infoPanel.setEntries(timeSeries, priceColors, volColors);
            }
        }

        // 2916: time series (alternative)
        if ((payload = resp.getValue(2916)) != null) {
            DataReader r = new DataReader(payload);
            r.readInt();
            int count = r.readShort();

            int[][] bars = new int[count][3];
            for (int i = 0; i < count; i++) {
                // Each bar is a time, a price and a volume divided by 100. A zero result is raised
                // to 1, so 50 becomes 0 and then 1.
                bars[i][0] = r.readInt();      // timestamp
                bars[i][1] = r.readInt();      // price
                bars[i][2] = r.readInt() / 100; // volume
                if (bars[i][2] == 0) bars[i][2] = 1;
            }

            int[] priceColors = new int[bars.length];
            if (bars.length > 0) {
                for (int i = 0; i < bars.length; i++) {
                    priceColors[i] = Log.compareColor(bars[i][1], this.prevClose);
                }
            }

            int[] volColors = new int[count];
            if (count > 0) {
                // Volume colours compare each bar's price with the bar before it. An unchanged
                // price repeats the previous colour, and bar 0 compares with prevClose.
                volColors[0] = Log.compareColor(bars[0][1], this.prevClose);
                if (bars.length > 0) {
                    for (int i = 1; i < bars.length; i++) {
                        if (bars[i][1] != bars[i - 1][1]) {
                            volColors[i] = Log.compareColor(bars[i][1], bars[i - 1][1]);
                        } else {
                            volColors[i] = volColors[i - 1];
                        }
                    }
                }
            }

            String[][] totals = new String[count][3];
            int prevTimestamp = 0;
            for (int i = 0; i < count; i++) {
                // Repeated times collapse into a counter. A run of three equal times shows the
                // formatted time, then "2", then "3", and a new time resets the counter.
                if (i > 0 && bars[i - 1][0] == bars[i][0]) {
                    if (prevTimestamp == 0) {
                        prevTimestamp = 2;
                    } else {
                        prevTimestamp++;
                    }
                    totals[i][0] = String.valueOf(prevTimestamp);
                } else {
                    prevTimestamp = 0;
                    totals[i][0] = Log.formatTime(bars[i][0]);
                }
                totals[i][1] = Log.formatPrice(bars[i][1], this.decimals);
                totals[i][2] = Log.formatAmount(bars[i][2]);
            }
            this.infoPanel.setEntries(totals, priceColors, volColors);
        }

        // 2917: order flow
        if ((payload = resp.getValue(2917)) != null && payload.length != 0) {
            DataReader r = new DataReader(payload);
            r.readInt();
            // Each order-flow record is a direction byte, two ints and an int array. All of it is
            // read so the reader stays aligned for the next record.
            int valueCount = r.readByte();

            String[] mainValues = null;
            String[] detailValues = null;

            for (int i = 0; i < valueCount; i++) {
                int direction  = r.readByte();
                int timestamp  = r.readInt();
                int volume     = r.readInt();
                int[] rawValues = r.readIntArray();

                if (direction == 0) {
                    mainValues = new String[2];
                    mainValues[0] = Log.formatPrice(timestamp, this.decimals);
                    mainValues[1] = String.valueOf(volume);

                    String[] extra = null;
                    if (rawValues.length > 0) {
                        extra = new String[rawValues.length];
                        for (int j = 0; j < rawValues.length; j++) {
                            extra[j] = formatRatio(rawValues[j]);
                        }
                    }
                } else {
                    detailValues = new String[2];
                    detailValues[0] = Log.formatPrice(timestamp, this.decimals);
                    detailValues[1] = String.valueOf(volume);
                    String[] extra = null;
                    if (rawValues.length > 0) {
                        extra = new String[rawValues.length];
                        for (int j = 0; j < rawValues.length; j++) {
                            extra[j] = formatRatio(rawValues[j]);
                        }
                    }
                }
            }
        }
    }

    /** Formats a value relative to maxVolume. */
    private String formatRatio(int value) {
        // Below maxVolume, the value is scaled by ten times its digit count. Example maxVolume
        // 100, value 25: 2 digits, so 25*20/100 = 5 gives "0.5". At or above it, integer division:
        // 250 gives "2". A maxVolume of 0 makes any positive value reach the division and throw
        // ArithmeticException.
        if (value == 0) return "-";
        if (value < this.maxVolume) {
            int denom = 10 * String.valueOf(value).length();
            return new StringBuffer().append("0.").append(
                    value * denom / this.maxVolume).toString();
        }
        return new StringBuffer().append("").append(value / this.maxVolume).toString();
    }

    /**
     * Fills the futures panel. It re-reads the 2939 header for its limit and base prices, reads
     * 2940 only when that header is present, and calls infoPanel.setDetails once with three label
     * sets. It then turns 2941 ticks into rows for tradeList.
     */
    private void parseTrend(Response resp) {
        byte[] payload;
        String[] headerStrings = new String[4];
        int[] headerColors = new int[2];
        String[] summaryStrings = new String[11];
        int[] summaryColors = new int[11];
        String[] detailStrings = new String[11];
        int[] detailColors = new int[11];

        // 2939: quote header
        if ((payload = resp.getValue(2939)) != null && payload.length > 0) {
            DataReader r = new DataReader(payload);
            // The header is skipped field by field up to prevClose, in the same order onResponse
            // reads it. The four ints after prevClose are read as limits, previous position and
            // base.
            r.readString();    // stock code
            r.readString();    // stock name
            r.readByte();      // page type
            r.readByte();      // decimals
            r.readShort();     // max volume

            this.prevClose = r.readInt();
            int limitUp = r.readInt();
            int limitDown = r.readInt();
            int prevPosition = r.readInt();
            int basePrice = r.readInt();

            // 2940: quote update
            if ((payload = resp.getValue(2940)) != null && payload.length > 0) {
                r = new DataReader(payload);
                // The leading byte decides the layout: when it is 1, three more ints follow the
                // ten fixed ints. A short reference price and a count of int pairs come after.
                int timestamp = r.readByte();
                int curPrice  = r.readInt();
                r.readInt();                          // skip
                int openPrice = r.readInt();
                int highPrice = r.readInt();
                int lowPrice  = r.readInt();
                r.readInt();
                int sellVol  = r.readInt();
                int buyVol   = r.readInt();
                int amplitude = r.readInt();

                int digit = 0;
                int dirValue = 0;
                int tradeState = 0;

                if (timestamp == 1) {
                    digit     = r.readInt();
                    dirValue  = r.readInt();
                    tradeState = r.readInt();
                }
                int refPrice = r.readShort();

                int countExtra = r.readShort();
                int[] timePrice = new int[countExtra << 1];
                for (int i = 0; i < countExtra; i++) {
                    timePrice[i << 1] = r.readInt();
                    timePrice[(i << 1) + 1] = r.readInt();
                }

                // Build header strings from the middle entries in timePrice
                headerStrings[0] = Log.formatPrice(timePrice[timePrice.length / 2 - 2], this.decimals);
                headerStrings[1] = Log.formatAmount(
                        timePrice[timePrice.length / 2 - 1]);
                headerStrings[2] = Log.formatPrice(timePrice[timePrice.length / 2], this.decimals);
                headerStrings[3] = Log.formatAmount(
                        timePrice[timePrice.length / 2 + 1]);

                headerColors[0] = Log.compareColor(
                        timePrice[timePrice.length / 2 - 2], basePrice);
                headerColors[1] = Log.compareColor(
                        timePrice[timePrice.length / 2], basePrice);

                // Summary
                summaryStrings[0] = Log.formatPrice(curPrice, this.decimals);
                // Summary colours compare with basePrice, the last int of the header. Percent and
                // change take the colour of the current price.
                summaryColors[0] = Log.compareColor(curPrice, basePrice);
                summaryStrings[1] = Log.formatPercent(curPrice, basePrice);
                summaryColors[1] = summaryColors[0];
                summaryStrings[2] = Log.formatChange(curPrice, basePrice, this.decimals);
                summaryColors[2] = summaryColors[0];
                summaryStrings[3] = Log.formatPrice(amplitude, this.decimals);
                summaryColors[3] = Log.compareColor(amplitude, basePrice);

                // Detail summary
                summaryStrings[4] = Log.formatAmount(lowPrice);
                summaryColors[4] = 0xFFFF52;
                summaryStrings[5] = Log.formatAmount(buyVol);
                summaryColors[5] = 0xFFFF52;
                summaryStrings[6] = Log.formatAmount(dirValue);
                summaryColors[6] = 0xffffff;
                summaryStrings[7] = Log.formatAmount(tradeState);
                summaryColors[7] = 0xffffff;
                summaryStrings[8] = Log.formatAmount(dirValue - prevPosition);
                summaryColors[8] = 0xffffff;
                summaryStrings[9] = Log.formatPrice(digit, this.decimals);
                summaryColors[9] = 0xffffff;
                summaryStrings[10] = Log.formatPrice(basePrice, this.decimals);
                summaryColors[10] = 0xffffff;

                // Duplicate summary to detail
                detailStrings[0] = summaryStrings[0];
                detailColors[0] = summaryColors[0];
                detailStrings[1] = summaryStrings[1];
                detailColors[1] = summaryColors[1];
                detailStrings[2] = Log.formatPrice(openPrice, this.decimals);
                detailColors[2] = Log.compareColor(openPrice, basePrice);
                detailStrings[3] = Log.formatPrice(highPrice, this.decimals);
                detailColors[3] = Log.compareColor(highPrice, basePrice);
                detailStrings[4] = Log.formatPrice(this.prevClose, this.decimals);
                detailColors[4] = Log.compareColor(this.prevClose, basePrice);
                // Cell 5 passes (openPrice - highPrice + curPrice, curPrice) to formatPercent, and
                // cell 6 shows the reference short with two decimals.
                detailStrings[5] = Log.formatPercent(
                        openPrice - highPrice + curPrice, curPrice);
                detailColors[5] = 16777215;
                detailStrings[6] = Log.formatPrice(refPrice, 2);
                detailColors[6] = 16776960;
                detailStrings[7] = Log.formatAmount(sellVol);
                detailColors[7] = 65280;
                detailStrings[8] = Log.formatAmount(lowPrice - sellVol);
                detailColors[8] = 0xFF0000;
                detailStrings[9] = Log.formatPrice(limitUp, this.decimals);
                detailColors[9] = 0xFF0000;
                detailStrings[10] = Log.formatPrice(limitDown, this.decimals);
                detailColors[10] = 0xFF00;

                this.infoPanel.setDetails(headerStrings, headerColors,
                        summaryStrings, summaryColors, detailStrings, detailColors);
            }
        }

        // 2941: time series (ticks)
        if ((payload = resp.getValue(2941)) != null && payload.length > 0) {
            DataReader r = new DataReader(payload);
            // A flag of 1 means each tick carries a fourth int, a running count kept in
            // orderFlags. Otherwise orderFlags stays 0 and the nature column stays blank.
            int flag = r.readByte();
            r.readInt();
            int count = r.readShort();

            String[][] timeSeries = new String[count][5];
            int[][] colors = new int[count][5];
            int[] orderFlags = new int[count];
            String dayPrefix = "";

            for (int i = 0; i < count; i++) {
                int timestamp = r.readInt();
                int price     = r.readInt();
                int volume    = r.readInt();

                if (flag == 1) {
                    orderFlags[i] = r.readInt();
                }

                if (timestamp < 10000) {
                    timeSeries[i][0] = formatTime(timestamp);
                    colors[i][0] = 0xffffff;
                } else {
                    String fullTime = formatTime(timestamp);
                    if (fullTime.startsWith(dayPrefix)) {
                        if (i == count - 2) {
                            timeSeries[i][0] = dayPrefix;
                        } else {
                            timeSeries[i][0] = formatTime(timestamp).substring(5, 8);
                        }
                    } else {
                        dayPrefix = formatTime(timestamp).substring(0, 5);
                        timeSeries[i][0] = dayPrefix;
                    }
                    colors[i][0] = 0xffffff;
                    if (i == 0) {
                        dayPrefix = formatTime(timestamp).substring(0, 5);
                        timeSeries[i][0] = dayPrefix;
                    }
                }
                timeSeries[i][1] = Log.formatPrice(price & 0x7FFFFFFF, this.decimals);
                colors[i][1] = Log.compareColor(price & 0x7FFFFFFF, this.prevClose);
                timeSeries[i][2] = Log.formatAmount(volume);
                colors[i][2] = 0xffffff;

                if (i != 0) {
                    // Splits volume by the change in the running count. fillHalf is (volume +
                    // delta) / 2 and the cell shows fillHalf - (volume - fillHalf). Example volume
                    // 10, delta 4: 7 - 3 = 4; volume 9, delta 4: 6 - 3 = 3. A delta larger than
                    // volume shows "-".
                    int fillCount = orderFlags[i] - orderFlags[i - 1];
                    if (Math.abs(fillCount) <= volume) {
                        int fillHalf = (volume + fillCount) / 2;
                        int fillRemain = fillHalf - (volume - fillHalf);
                        timeSeries[i][3] = String.valueOf(fillRemain);
                        colors[i][3] = 0xFFFF;
                    } else {
                        timeSeries[i][3] = "-";
                        colors[i][3] = 0;
                    }

                    // Trade nature index into orderActions (1-based, 0 = none)
                    int diff = 0;
                    int sign = (price >>> 31) & 1;

                    // Nature codes need a non-zero volume and both counts. The whole volume on one
                    // side gives 6 or 5. Otherwise the sign bit and which half is larger give 1–4,
                    // and equal halves give 7 or 8. Example volume 10, delta -10: halves 0 and 10
                    // give code 6, which is orderActions[5].
                    if (volume != 0 && orderFlags[i] != 0 && orderFlags[i - 1] != 0) {
                        int halfDiff = (volume + orderFlags[i] - orderFlags[i - 1]) / 2;
                        int halfDiff2 = volume - halfDiff;

                        if (halfDiff == 0 && halfDiff2 > 0) {
                            diff = 6;
                        } else if (halfDiff > 0 && halfDiff2 == 0) {
                            diff = 5;
                        } else if (sign == 0) {
                            if (halfDiff > halfDiff2) {
                                diff = 3;
                            } else if (halfDiff < halfDiff2) {
                                diff = 2;
                            } else {
                                diff = 8;
                            }
                        } else {
                            if (halfDiff > halfDiff2) {
                                diff = 1;
                            } else if (halfDiff < halfDiff2) {
                                diff = 4;
                            } else {
                                diff = 7;
                            }
                        }
                    }

                    if (diff <= 0 || diff > 8) {
                        timeSeries[i][4] = "";
                    } else {
                        timeSeries[i][4] = this.orderActions[diff - 1];
                    }

                    if ((price >>> 31) == 1) {
                        colors[i][4] = 0xFF0000;
                    } else {
                        colors[i][4] = 65280;
                    }
                }
            }
            // Row 0 has no fill or nature cells, so the table gets rows 1 onward. 30 ticks give 29
            // rows.
            if (timeSeries.length > 0) {
                String[][] display = new String[timeSeries.length - 1][5];
                int[][] displayColors = new int[timeSeries.length - 1][5];
                for (int i = 0; i < display.length; i++) {
                    for (int j = 0; j < 5; j++) {
                        display[i][j] = timeSeries[i + 1][j];
                        displayColors[i][j] = colors[i + 1][j];
                    }
                }
                this.tradeList.setCells(display, displayColors);
                this.tradeList.resetRows();
                this.repaintWidget(this.tradeList);
            }
        }
    }

    // ---- Utilities ----

    /** Formats a time integer (hhmmss) to "HH:mm" or "HH:mm:ss". */
    private static String formatTime(int time) {
        // Pads one leading zero, then splits by length. 5 → "05", 45 → "45", 930 → "09:30", 1425 →
        // "14:25", 93015 → "09:30:15", 143000 → "14:30:00".
        String t = String.valueOf(time);
        StringBuffer sb = new StringBuffer();
        if (t.length() < 3) {
            if (t.length() == 1) t = new StringBuffer().append("0").append(t).toString();
            sb.append(t);
        } else if (t.length() < 5) {
            if (t.length() == 3) t = new StringBuffer().append("0").append(t).toString();
            sb.append(t.substring(0, 2)).append(":").append(t.substring(2, 4));
        } else {
            if (t.length() == 5) t = new StringBuffer().append("0").append(t).toString();
            sb.append(t.substring(0, 2)).append(":")
              .append(t.substring(2, 4)).append(":")
              .append(t.substring(4, 6));
        }
        return sb.toString();
    }
}
