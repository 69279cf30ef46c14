/*
 * Drives a market screen that lists open funds or money-market funds in pages and shows one fund's
 * chart, text or tables, choosing its widgets and server request in update() by pageId. Page 2600
 * is a two-item chooser, 2601 and 2602 fetch paged fund tables, and 2611 to 2616 show detail for
 * the fund whose code is in AppState.appUrl and whose name is in AppState.appPath. post() turns
 * event codes into paging, sort toggling or navigation, usually by building another FundScreen.
 * onResponse() parses whichever payload keys are present into table cells, panel text or chart
 * data. offset, pageSize and sortOrder are the paging state that list requests carry, and
 * fundCodes holds the codes of the rows on show so a highlighted row can be opened.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A new instance starts with offset 0 and sortOrder 0, so every navigation that builds a fresh
 * FundScreen also resets paging and sort order.
 */
public final class FundScreen extends BasePage
{
		/**
		 * The popup menu for list and detail pages; post() reads its item count (4 or 6 on detail
		 * pages) to pick the id table for a choice. It stays null on page 2600.
		 */
		private PopupMenu list;

        private ClockTitleBar titleBar;

        private SoftKeyBar softKeys;

        /**
         * Created for every page in update() but added as a widget and popup only on pages 2601
         * and 2602.
         */
        private RatingBar tickerBar;

        /**
         * Created only on 2601, 2602 and 2613 to 2615; the other pages leave it null.
         */
        private TableMenu dataTable;

        /**
         * Built only for page 2600; post() indexes fundScreenIds with its selected index, so its
         * items must stay in the same order as fundTypeNames.
         */
        private ScrollList tabBar;

        /**
         * Exists only on pages 2612 and 2616, the pages whose 2315 text response it receives.
         */
        private ScrollableTextView infoPanel;

        private NavChartView chartView;

        /**
         * Null until the first table payload arrives, then replaced by each table parse. Its index
         * i matches table row i, which lets post() look up the highlighted row's code; the 2312,
         * 2313 and 2314 parsers allocate it at row count but store no codes in it.
         */
        private String[] fundCodes = null;

        /**
         * Used as the chooser items on 2600, as the group-1 sub-options of the list menus, and as
         * the title prefix through periodIndex.
         */
        private String[] fundTypeNames = { "开放基金", "货币基金" };

        /**
         * Four tabs that line up index by index with holderScreenIds; index 2 here, for example,
         * maps to page 2615.
         */
        private String[] infoTabNames = { "基本概况", "份额变动", "持有人结构", "新闻公告" };

        /**
         * Six tabs that line up index by index with typeScreenIds, from 2611 (index 0) to 2616
         * (index 5).
         */
        private String[] detailTabNames = { "净值走势", "基本概况", "持股列表", "份额变动", "持有人结构", "新闻公告" };

        /**
         * Menu for page 2601. post() handles indexes 0 and 2 to 8 under code 5000 when the menu
         * reports group -1; index 1 has no case there.
         */
        private String[] marketTabNames = { "净值走势", "基金类型", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "港股行情", "外汇市场" };

        /**
         * Same layout as marketTabNames apart from the first label; used on page 2602, whose 6000
         * handler opens page 2612 for index 0 instead of 2611.
         */
        private String[] marketTabNamesAlt = { "基本概况", "基金类型", "沪深市场", "大盘指数", "上证重指", "全球指数", "股指/期货", "港股行情", "外汇市场" };

        private int[] fundScreenIds = { 2601, 2602 };

        private int[] holderScreenIds = { 2612, 2614, 2615, 2616 };

        private int[] typeScreenIds = { 2611, 2612, 2613, 2614, 2615, 2616 };

        /**
         * Picks the title prefix from fundTypeNames. It stays 0 on 2601 and is set to 1 on 2602,
         * so a money-fund page at offset 20 with 20 rows is titled with the second name and
         * "[21-40]".
         */
        private int periodIndex;

        /**
         * Sent as the second byte of each list request and kept at 0 or 1; it flips when the user
         * scrolls up from the first row of the first page.
         */
        private byte sortOrder = 0;

        /**
         * Sent as the row count asked for, and compared with the row count returned to decide
         * setShowTable().
         */
        private int pageSize = AppState.titleHeight;

        /**
         * Zero-based index of the first row on the current page; it moves in steps of pageSize and
         * never goes below 0, and the title shows it plus one.
         */
        private int offset = 0;

        /**
         * True when a detail page was opened with the six-tab menu; pages 2612, 2614, 2615 and
         * 2616 use it to choose detailTabNames or infoTabNames and the tab to preselect.
         */
        private boolean compactMode;

        /**
         * Used for the chooser and both list pages; compactMode stays false.
         */
        public FundScreen(int pageId)
        {
                super(pageId);
        }

        /**
         * Used only by post() to open detail pages with a chosen tab set.
         */
        private FundScreen(int pageId, boolean compactMode)
        {
                super(pageId);
                this.compactMode = compactMode;
        }

        /**
         * Builds the widgets shared by all pages first (soft keys, the inherited loading bar
         * subPage, title and ticker), then the page-specific part. Pages that fetch data start
         * subPage and add it as a popup before sending, and onResponse() stops and removes it, so
         * this start must come before the request. A pageId with no case keeps only the shared
         * widgets.
         */
        public final void update()
        {
                softKeys = new SoftKeyBar(1000, AppState.marketScreen, "选择", "返回");
                showWidget(softKeys);
                subPage = new LoadingBar();
                addWidget(subPage);
                titleBar = new ClockTitleBar(AppState.homeScreen, "开放基金");
                addWidget(titleBar);
                if (AppState.zoom == 1)
                {
                        tickerBar = new RatingBar(AppState.newsScreen, 7000);
                }
                else
                {
                        tickerBar = new RatingBar(AppState.newsScreen, AppState.listItems);
                }
                switch (pageId)
                {
                // The chooser sends no request and builds no menu; its choice comes back through
                // codes 1007, 5007, 2007, 4006 or 4007 in post().
                case 2600:
                        tabBar = new ScrollList(4000, AppState.accountScreen);
                        tabBar.setShowIndex(true);
                        tabBar.setMode(1);
                        tabBar.addItems(fundTypeNames);
                        showWidget(tabBar);
                        return;
                // dataTable is created here but shown only when the 2300 response has filled it,
                // because requestTrendPage() removes it first.
                case 2601:
                        titleBar.setLabel("开放基金");
                        addWidget(tickerBar);
                        addPopup(tickerBar);
                        softKeys.setLeftText("菜单");
                        // The last argument, 5000, matches the event code post() handles for this
                        // page's menu; page 2602 uses 6000 and detail pages 3000.
                        list = new PopupMenu(this, 2101, 5000);
                        list.setItems(marketTabNames, true);
                        list.setSubOptions(fundTypeNames, 1);
                        dataTable = new TableMenu(2000, (byte) 0);
                        requestTrendPage();
                        return;
                case 2602:
                        titleBar.setLabel("货币基金");
                        addWidget(tickerBar);
                        addPopup(tickerBar);
                        list = new PopupMenu(this, 2101, 6000);
                        list.setItems(marketTabNamesAlt, true);
                        list.setSubOptions(fundTypeNames, 1);
                        softKeys.setLeftText("菜单");
                        // Set before requestIncomePage() so the title built from the response uses
                        // the second fund type name.
                        periodIndex = 1;
                        dataTable = new TableMenu(2000, (byte) 0);
                        requestIncomePage();
                        return;
                // The chart page sends two packets in one Request, both keyed by the fund code in
                // AppState.appUrl; onResponse() needs 2310 to get the chart mode before it passes
                // 2311 to chartView, which must already exist.
                case 2611:
                        softKeys.setLeftText("菜单");
                        titleBar.setLabel(AppState.appPath + "(净值走势)");
                        chartView = new NavChartView(5000, AppState.dialogScreen);
                        showWidget(chartView);
                        list = new PopupMenu(this, 2101, 3000);
                        list.setItems(detailTabNames, false);

                        subPage.start();

                        addPopup(subPage);
                        PacketWriter[] pkts = new PacketWriter[2];

                        pkts[0] = new PacketWriter(2310);
                        pkts[0].writeString(AppState.appUrl);

                        pkts[1] = new PacketWriter(2311);
                        pkts[1].writeString(AppState.appUrl);

                        sendRequest(new Request(pkts, pageId));
                        return;
                // Text page: compact mode uses the six tabs with index 1 preselected, otherwise
                // the four tabs without a preselection; the 2315 reply fills infoPanel.
                case 2612:
                        softKeys.setLeftText("菜单");
                        titleBar.setLabel(AppState.appPath + "(基本概况)");
                        infoPanel = new ScrollableTextView(5000, "", AppState.dialogScreen);
                        showWidget(infoPanel);
                        list = new PopupMenu(this, 2101, 3000);
                        if (compactMode)
                        {
                                list.setItems(detailTabNames, false);
                                list.setSelectedIndex(1);
                        }
                        else
                        {
                                list.setItems(infoTabNames, false);
                        }

                        subPage.start();

                        addPopup(subPage);

                        PacketWriter p1 = new PacketWriter(2315);
                        p1.writeString(AppState.appUrl);
                        sendRequest(new Request(p1, pageId));
                        // The packet is closed only after its Request has been built and sent; the
                        // same order is kept on the other detail pages and in both list requests.
                        p1.close();
                        return;
                // Holdings table, always with the six-tab menu at index 2; the 2312 reply fills
                // dataTable.
                case 2613:
                        softKeys.setLeftText("菜单");
                        titleBar.setLabel(AppState.appPath + "(持股列表)");
                        dataTable = new TableMenu(1000, (byte) 0);
                        list = new PopupMenu(this, 2101, 3000);
                        list.setItems(detailTabNames, false);
                        list.setSelectedIndex(2);

                        subPage.start();

                        addPopup(subPage);

                        p1 = new PacketWriter(2312);
                        p1.writeString(AppState.appUrl);
                        sendRequest(new Request(p1, pageId));
                        p1.close();
                        return;
                // Share-change table; compact mode preselects tab 3 of six, otherwise tab 1 of
                // four. The reply arrives under 2313.
                case 2614:
                        softKeys.setLeftText("菜单");
                        titleBar.setLabel(AppState.appPath + "(份额变动)");
                        dataTable = new TableMenu(1000, (byte) 0);
                        list = new PopupMenu(this, 2101, 3000);
                        if (compactMode)
                        {
                                list.setItems(detailTabNames, false);
                                list.setSelectedIndex(3);
                        }
                        else
                        {
                                list.setItems(infoTabNames, false);
                                list.setSelectedIndex(1);
                        }

                        subPage.start();

                        addPopup(subPage);

                        p1 = new PacketWriter(2313);
                        p1.writeString(AppState.appUrl);
                        sendRequest(new Request(p1, pageId));
                        p1.close();
                        return;
                // Holder-structure table; compact mode preselects tab 4 of six, otherwise tab 2 of
                // four. The reply arrives under 2314.
                case 2615:
                        softKeys.setLeftText("菜单");
                        titleBar.setLabel(AppState.appPath + "(持有人结构)");
                        dataTable = new TableMenu(1000, (byte) 0);
                        list = new PopupMenu(this, 2101, 3000);
                        if (compactMode)
                        {
                                list.setItems(detailTabNames, false);
                                list.setSelectedIndex(4);
                        }
                        else
                        {
                                list.setItems(infoTabNames, false);
                                list.setSelectedIndex(2);
                        }

                        subPage.start();

                        addPopup(subPage);

                        p1 = new PacketWriter(2314);
                        p1.writeString(AppState.appUrl);
                        sendRequest(new Request(p1, pageId));
                        p1.close();
                        return;
                // This page builds its text panel and menu but starts no loading bar and sends no
                // request.
                case 2616:
                        softKeys.setLeftText("菜单");
                        titleBar.setLabel(AppState.appPath + "(新闻公告)");
                        infoPanel = new ScrollableTextView(5000, "", AppState.dialogScreen);
                        showWidget(infoPanel);
                        list = new PopupMenu(this, 2101, 3000);
                        if (compactMode)
                        {
                                list.setItems(detailTabNames, false);
                                list.setSelectedIndex(5);
                        }
                        else
                        {
                                list.setItems(infoTabNames, false);
                                list.setSelectedIndex(3);
                        }
                        return;
                }
        }

        /**
         * Reloads the open-fund page. It shows the loading bar, hides the table so old rows are
         * not shown during the reload, and sends packet 2300 with a 0 byte, sortOrder, then offset
         * and pageSize as shorts. For the second page with pageSize 10 the shorts are 10 and 10.
         */
        private void requestTrendPage()
        {
                subPage.start();

                addPopup(subPage);

                removeWidget(dataTable);

                PacketWriter p1 = new PacketWriter(2300);
                p1.writeByte(0);
                p1.writeByte(sortOrder);
                p1.writeShort(offset);
                p1.writeShort(pageSize);
                Request n1 = new Request(p1, pageId);
                sendRequest(n1);
                dispatchRequest(n1);
                p1.close();
        }

        /**
         * Same sequence as requestTrendPage() for money funds, with packet 2301 and a leading byte
         * of 1; the two layouts must stay the same for the paging code in post() to work on both
         * pages.
         */
        private void requestIncomePage()
        {
                subPage.start();

                addPopup(subPage);

                removeWidget(dataTable);

                PacketWriter p1 = new PacketWriter(2301);
                p1.writeByte(1);
                p1.writeByte(sortOrder);
                p1.writeShort(offset);
                p1.writeShort(pageSize);
                Request n1 = new Request(p1, pageId);
                sendRequest(n1);
                dispatchRequest(n1);
                p1.close();
        }

        public final void paintOverlay(Graphics g)
        {
                super.paintOverlay(g);
        }

        /**
         * Dispatches on e.getCode() through one if-else chain, so only the first matching branch
         * runs and any other code does nothing. List paging and sorting reach the server only on
         * pages 2601 and 2602.
         */
        public final void post(ArrayPrinter e)
        {
                // Codes 1006 and 2006 open the highlighted row on a list page; on other pages the
                // guard or the pageId checks let nothing happen.
                if ((e.getCode() == 1006) || (e.getCode() == 2006))
                {
                        // Guards the lookup: before the first response fundCodes is null, and a
                        // cursor of -1 or past the last code also returns without navigating.
                        if ((fundCodes == null) || (dataTable.getCursorIndex() < 0) || (dataTable.getCursorIndex() >= fundCodes.length)) return;
                        if (pageId == 2601)
                        {
                                // The code comes from fundCodes and the display name from column 0
                                // of the highlighted row; detail pages read both from AppState
                                // when they build their requests.
                                AppState.appUrl = fundCodes[dataTable.getCursorIndex()];
                                AppState.appPath = dataTable.getCurrentRow()[0];
                                // Open funds go to the chart page with the six-tab menu, while
                                // money funds below go to the text page with the four-tab menu.
                                navigator.setScreen(new FundScreen(2611, true));
                                return;
                        }
                        else if (pageId == 2602)
                        {
                                AppState.appUrl = fundCodes[dataTable.getCursorIndex()];
                                AppState.appPath = dataTable.getCurrentRow()[0];
                                navigator.setScreen(new FundScreen(2612, false));
                                return;
                        }
                }
                else if ((e.getCode() == 1008) || (e.getCode() == 2008) || (e.getCode() == 4008)
                        || (e.getCode() == 5008))
                {
                        // Back codes close this screen.
                        navigator.removeScreen(this, true);
                        return;
                }
                else if ((e.getCode() == 1007) || (e.getCode() == 5007) || (e.getCode() == 2007))
                {
                        // On the chooser, the highlighted type opens its list (index 0 goes to
                        // 2601, index 1 to 2602) and returns before list is used, because list is
                        // null there; elsewhere the popup menu is shown.
                        if (pageId == 2600)
                        {
                                navigator.setScreen(new FundScreen(this.fundScreenIds[tabBar.getSelectedIndex()]));
                                return;
                        }
                        navigator.setScreen(list);
                        return;
                }
                else if (e.getCode() == 2002)
                {
                        // at the top of the first page, toggle the sort order and reload
                        if ((offset == 0) && (dataTable.getCursorIndex() == 0))
                        {
                                // sortOrder flips between 1 and 0, and the first page is fetched
                                // again in the new order; on detail pages the value flips but no
                                // request is sent.
                                if (this.sortOrder == 1)
                                {
                                        this.sortOrder = 0;
                                }
                                else
                                {
                                        this.sortOrder = 1;
                                }
                                if (pageId == 2601)
                                {
                                        requestTrendPage();
                                }
                                else if (pageId == 2602)
                                {
                                        requestIncomePage();
                                }
                                return;
                        }
                        else if ((offset > 0) && (dataTable.getCursorIndex() == 0))
                        {
                                // Steps back one page and clamps at zero: with pageSize 10, offset
                                // 10 becomes 0, and an offset of 5 would give -5 and be clamped to
                                // 0. If the cursor is not on row 0, code 2002 does nothing.
                                offset -= pageSize;
                                offset = offset < 0 ? 0 : offset;
                                if (pageId == 2601)
                                {
                                        requestTrendPage();
                                }
                                else if (pageId == 2602)
                                {
                                        requestIncomePage();
                                }
                                return;
                        }
                }
                else if (e.getCode() == 2003)
                {
                        // Moves forward one page without checking how many rows came back, then
                        // clears the table rows before the reload; with pageSize 10, offset 0
                        // becomes 10 and the title later reads "[11-…]".
                        offset += pageSize;
                        dataTable.resetRows();
                        if (pageId == 2601)
                        {
                                requestTrendPage();
                        }
                        else if (pageId == 2602)
                        {
                                requestIncomePage();
                        }
                        return;
                }
                else if (e.getCode() == 3000)
                {
                        // Detail tab menu: a four-item menu maps through holderScreenIds and keeps
                        // compact mode off. Choosing another tab closes this screen and opens that
                        // page, so choosing index 3 on 2612 opens 2616, and choosing the current
                        // page does nothing.
                        if (list.getItemCount() == 4)
                        {
                                if (pageId != this.holderScreenIds[list.getSelectedIndex()])
                                {
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new FundScreen(this.holderScreenIds[list.getSelectedIndex()], false));
                                        return;
                                }

                        }
                        else if (list.getItemCount() == 6)
                        {
                                // A six-item menu maps through typeScreenIds and keeps compact
                                // mode on, so index 0 opens the chart page 2611.
                                if (pageId != this.typeScreenIds[list.getSelectedIndex()])
                                {
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new FundScreen(this.typeScreenIds[list.getSelectedIndex()], true));
                                        return;
                                }

                        }
                }
                else if (e.getCode() == 5000)
                {
                        // Group -1 is a top-level choice from the open-fund menu. Index 0 opens
                        // the highlighted fund with the same guard as code 1006, and indexes 2 to
                        // 8 replace this screen with other market screens.
                        if (list.getGroup() == -1)
                        {
                                switch (list.getSelectedIndex())
                                {
                                case 0:
                                        if ((fundCodes == null) || (dataTable.getCursorIndex() < 0) || (dataTable.getCursorIndex() >= fundCodes.length)) return;
                                        AppState.appUrl = fundCodes[dataTable.getCursorIndex()];
                                        AppState.appPath = dataTable.getCurrentRow()[0];
                                        navigator.setScreen(new FundScreen(2611, true));
                                        return;
                                case 2:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new StockRankPage(4002));
                                        return;
                                case 3:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new MarketDataPage(1200));
                                        return;
                                case 4:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new StockIndexScreen(5012));
                                        return;
                                case 5:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new MarketScreen(5001));
                                        return;
                                case 6:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new HelpScreen());
                                        return;
                                case 7:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new MarketScreen(5006));
                                        return;
                                case 8:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new MarketScreen(5002));
                                        return;
                                }
                        }
                        else if (list.getGroup() == 1)
                        {
                                switch (list.getSelectedIndex())
                                {
                                case 0:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new FundScreen(2601));
                                        return;
                                case 1:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new FundScreen(2602));
                                        return;
                                }
                        }
                }
                else if (e.getCode() == 6000)
                {
                        if (list.getGroup() == -1)
                        {
                                switch (list.getSelectedIndex())
                                {
                                case 0:
                                        if ((fundCodes == null) || (dataTable.getCursorIndex() < 0) || (dataTable.getCursorIndex() >= fundCodes.length)) return;
                                        AppState.appUrl = fundCodes[dataTable.getCursorIndex()];
                                        AppState.appPath = dataTable.getCurrentRow()[0];
                                        navigator.setScreen(new FundScreen(2612, false));
                                        return;
                                case 2:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new StockRankPage(4002));
                                        return;
                                case 3:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new MarketDataPage(1200));
                                        return;
                                case 4:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new StockIndexScreen(5012));
                                        return;
                                case 5:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new MarketScreen(5001));
                                        return;
                                case 6:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new HelpScreen());
                                        return;
                                case 7:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new MarketScreen(5006));
                                        return;
                                case 8:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new MarketScreen(5002));
                                        return;
                                }
                        }
                        else if (list.getGroup() == 1)
                        {
                                switch (list.getSelectedIndex())
                                {
                                case 0:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new FundScreen(2601));
                                        return;
                                case 1:
                                        navigator.removeScreen(this, true);
                                        navigator.setScreen(new FundScreen(2602));
                                        return;
                                }
                        }
                }
                else if ((e.getCode() == 4007) || (e.getCode() == 4006))
                {
                        // Handles the chooser's own confirm codes in the same way as code 1007 on
                        // page 2600; tabBar exists only on that page.
                        navigator.setScreen(new FundScreen(this.fundScreenIds[tabBar.getSelectedIndex()]));
                        return;
                }
                else if (e.getCode() == 7004)
                {
                        // Codes 7004 and 7005 move the table horizontally and give it focus again.
                        dataTable.moveLeft();
                        setFocusedWidget(dataTable);
                }
                else if (e.getCode() == 7005)
                {
                        dataTable.moveRight();
                        setFocusedWidget(dataTable);
                }
                else if (e.getCode() == 7002)
                {
                        // When pageUp() returns true, the same top-of-page rules as code 2002
                        // apply: toggle the sort on the first row of the first page, or step back
                        // a page on row 0 of a later page. When it returns false, only the focus
                        // goes back to the table.
                        if (dataTable.pageUp())
                        {
                                if ((offset == 0) && (dataTable.getCursorIndex() == 0))
                                {
                                        if (this.sortOrder == 1)
                                        {
                                                this.sortOrder = 0;
                                        }
                                        else
                                        {
                                                this.sortOrder = 1;
                                        }
                                        if (pageId == 2601)
                                        {
                                                requestTrendPage();
                                        }
                                        else if (pageId == 2602)
                                        {
                                                requestIncomePage();
                                        }
                                        return;
                                }
                                if ((offset > 0) && (dataTable.getCursorIndex() == 0))
                                {
                                        offset -= pageSize;
                                        offset = offset < 0 ? 0 : offset;
                                        if (pageId == 2601)
                                        {
                                                requestTrendPage();
                                        }
                                        else if (pageId == 2602)
                                        {
                                                requestIncomePage();
                                        }
                                        return;
                                }

                        }
                        else
                        {
                                setFocusedWidget(dataTable);
                                return;
                        }
                }
                else if (e.getCode() == 7003)
                {
                        // When pageDown() returns true, this advances a page and reloads as code
                        // 2003 does; otherwise the table only gets focus.
                        if (dataTable.pageDown())
                        {
                                offset += pageSize;
                                dataTable.resetRows();
                                if (pageId == 2601)
                                {
                                        requestTrendPage();
                                }
                                else if (pageId == 2602)
                                {
                                        requestIncomePage();
                                }
                                return;
                        }
                        setFocusedWidget(dataTable);
                }
        }

        /**
         * Lets the base class see the response first, then checks each known payload key on its
         * own in a fixed order, so one response can update several widgets. All parsing shares one
         * try block, so an exception skips every later key, but the loading bar is still stopped
         * and removed after the catch.
         */
        public final void onResponse(Response r)
        {
                super.onResponse(r);
                try
                {
                        // 2300 layout: an unsigned short row count, then per row the code string,
                        // the name string, a byte of fraction digits and four little-endian ints
                        // (current value, previous value, accumulated value, and a value shown as
                        // plain digits).
                        byte[] payload = r.getValue(2300);
                        if (payload != null)
                        {
                                DataReader in = new DataReader(payload);
                                int groupCount = in.readUnsignedShort();
                                String[] headerLabels = { "基金名称", "净值", "涨幅%", "累计净值", "基金代码", "截止日期", "上期净值" };

                                String[][] labels = new String[groupCount][headerLabels.length];
                                fundCodes = new String[groupCount];
                                int[][] tickColors = new int[groupCount][headerLabels.length];

                                // Math.abs(i - k) turns the descending loop into ascending row
                                // indexes, so rows keep their stream order; with 3 rows, k is 2
                                // and i = 2, 1, 0 gives rows 0, 1, 2. A count of 0 makes k -1, so
                                // the loop is skipped and the table gets no rows.
                                int k = groupCount - 1;
                                for (int i = k; i >= 0; --i)
                                {
                                        // The code is stored in fundCodes for row selection and is
                                        // also shown in column 4.
                                        fundCodes[Math.abs(i - k)] = in.readString();
                                        labels[Math.abs(i - k)][0] = in.readString();
                                        tickColors[Math.abs(i - k)][0] = 0xFFFF00;
                                        // The byte of fraction digits read for each row applies to
                                        // every price column of that row.
                                        int fractionDigits = in.readByte();
                                        int fundTicker = in.readIntLE();
                                        int fundAumValue = in.readIntLE();
                                        labels[Math.abs(i - k)][1] = Log.formatPrice(fundTicker, fractionDigits);
                                        // The color from comparing current and previous values is
                                        // reused for the change column, so the price and percent
                                        // cells of a row always match.
                                        tickColors[Math.abs(i - k)][1] = Log.compareColor(fundTicker, fundAumValue);
                                        labels[Math.abs(i - k)][2] = Log.formatPercent(fundTicker, fundAumValue);
                                        tickColors[Math.abs(i - k)][2] = tickColors[Math.abs(i - k)][1];
                                        labels[Math.abs(i - k)][3] = Log.formatPrice(in.readIntLE(), fractionDigits);
                                        tickColors[Math.abs(i - k)][3] = 0xFFFFFF;
                                        // Read after the accumulated value and shown as its
                                        // decimal digits; the reads must stay in this order
                                        // because each reader call consumes the next field.
                                        labels[Math.abs(i - k)][5] = String.valueOf(in.readIntLE());
                                        tickColors[Math.abs(i - k)][5] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][6] = Log.formatPrice(fundAumValue, fractionDigits);
                                        tickColors[Math.abs(i - k)][6] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][4] = fundCodes[Math.abs(i - k)];
                                        tickColors[Math.abs(i - k)][4] = 0xFFFF00;
                                }

                                // The table is removed before it is refilled and shown again at
                                // the end, so it is re-added with the new headers and cells.
                                removeWidget(dataTable);

                                // setShowTable(true) only when a full page came back; with
                                // pageSize 10, a reply of 7 rows passes false.
                                if (groupCount == pageSize)
                                {
                                        dataTable.setShowTable(true);
                                }
                                else
                                {
                                        dataTable.setShowTable(false);
                                }

                                dataTable.setHeaders(headerLabels, false);
                                dataTable.setCells(labels, tickColors);

                                showWidget(dataTable);
                                // The title shows the 1-based range: offset 10 with 7 rows gives
                                // "[11-17]", and a reply of 0 rows at offset 10 gives "[11-10]".
                                titleBar.setLabel(fundTypeNames[periodIndex] + "[" + (offset + 1) + "-" + (offset + groupCount) + "]");
                        }

                        // 2301 layout: the row count, then per row the code, the name, a
                        // fraction-digit byte and five little-endian ints. The first three ints
                        // fill columns 1 to 3 in order, the fifth fills column 6, and the fourth,
                        // read earlier, is formatted into column 4.
                        payload = r.getValue(2301);
                        if (payload != null)
                        {
                                DataReader in = new DataReader(payload);
                                int groupCount = in.readUnsignedShort();
                                String[] headerLabels = { "基金名称", "万份收益", "7日年化收益率", "上期万份收益", "上期7日年化收益率", "基金代码", "截止日期" };

                                String[][] labels = new String[groupCount][headerLabels.length];
                                fundCodes = new String[groupCount];
                                int[][] tickColors = new int[groupCount][headerLabels.length];

                                int k = groupCount - 1;
                                for (int i = k; i >= 0; --i)
                                {
                                        fundCodes[Math.abs(i - k)] = in.readString();
                                        labels[Math.abs(i - k)][0] = in.readString();
                                        tickColors[Math.abs(i - k)][0] = 0xFFFF00;
                                        int fractionDigits = in.readByte();
                                        int fundTickerPeriod = in.readIntLE();
                                        int fundMonthlyIncomeRate = in.readIntLE();
                                        int fundLastPeriodIncome = in.readIntLE();
                                        int fundLastMonthlyIncomeRate = in.readIntLE();
                                        labels[Math.abs(i - k)][1] = Log.formatPrice(fundTickerPeriod, fractionDigits);
                                        tickColors[Math.abs(i - k)][1] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][2] = Log.formatPrice(fundMonthlyIncomeRate, fractionDigits);
                                        tickColors[Math.abs(i - k)][2] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][3] = Log.formatPrice(fundLastPeriodIncome, fractionDigits);
                                        tickColors[Math.abs(i - k)][3] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][6] = String.valueOf(in.readIntLE());
                                        tickColors[Math.abs(i - k)][6] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][4] = Log.formatPrice(fundLastMonthlyIncomeRate, fractionDigits);
                                        tickColors[Math.abs(i - k)][4] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][5] = fundCodes[Math.abs(i - k)];
                                        tickColors[Math.abs(i - k)][5] = 0xFFFF00;
                                }

                                removeWidget(dataTable);

                                if (groupCount == pageSize)
                                {
                                        dataTable.setShowTable(true);
                                }
                                else
                                {
                                        dataTable.setShowTable(false);
                                }

                                dataTable.setHeaders(headerLabels, false);
                                dataTable.setCells(labels, tickColors);

                                showWidget(dataTable);
                                titleBar.setLabel(fundTypeNames[periodIndex] + "[" + (offset + 1) + "-" + (offset + groupCount) + "]");
                        }

                        // 2313 layout: the row count, then four ints per row with no strings.
                        // Columns 0 to 3 show them raw, column 4 is second + third - fourth, and
                        // column 5 is third - fourth. For 100, 30 and 20 the row shows 110 and 10.
                        // The sums use int arithmetic, so very large values wrap.
                        payload = r.getValue(2313);
                        if (payload != null)
                        {
                                DataReader in = new DataReader(payload);
                                int groupCount = in.readUnsignedShort();
                                String[] headerLabels = { "截止日期", "期初份额", "本期申购", "本期赎回", "期末份额", "本期净购" };

                                String[][] labels = new String[groupCount][headerLabels.length];
                                fundCodes = new String[groupCount];
                                int[][] tickColors = new int[groupCount][headerLabels.length];

                                int k = groupCount - 1;
                                for (int i = k; i >= 0; --i)
                                {
                                        int y = in.readIntLE();
                                        int fundTickerPeriod = in.readIntLE();
                                        int fundMonthlyIncomeRate = in.readIntLE();
                                        int fundLastPeriodIncome = in.readIntLE();
                                        labels[Math.abs(i - k)][0] = String.valueOf(y);
                                        tickColors[Math.abs(i - k)][0] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][1] = String.valueOf(fundTickerPeriod);
                                        tickColors[Math.abs(i - k)][1] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][2] = String.valueOf(fundMonthlyIncomeRate);
                                        tickColors[Math.abs(i - k)][2] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][3] = String.valueOf(fundLastPeriodIncome);
                                        tickColors[Math.abs(i - k)][3] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][4] = String.valueOf(fundTickerPeriod + fundMonthlyIncomeRate - fundLastPeriodIncome);
                                        tickColors[Math.abs(i - k)][4] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][5] = String.valueOf(fundMonthlyIncomeRate - fundLastPeriodIncome);
                                        tickColors[Math.abs(i - k)][5] = 0xFFFFFF;
                                }

                                removeWidget(dataTable);

                                if (groupCount == pageSize)
                                {
                                        dataTable.setShowTable(true);
                                }
                                else
                                {
                                        dataTable.setShowTable(false);
                                }

                                dataTable.setHeaders(headerLabels, false);
                                dataTable.setCells(labels, tickColors);

                                showWidget(dataTable);
                        }

                        // 2314 layout: the row count, then five ints per row. Columns 4 and 6 pass
                        // the fourth and fifth int to formatPercent with their sum as the second
                        // argument; for 300 and 700 both calls get 1000.
                        payload = r.getValue(2314);
                        if (payload != null)
                        {
                                DataReader in = new DataReader(payload);
                                int groupCount = in.readUnsignedShort();
                                String[] headerLabels = { "截止日期", "持有户数", "户均份额", "机构份额", "机构比例", "个人份额", "个人比例" };

                                String[][] labels = new String[groupCount][headerLabels.length];
                                fundCodes = new String[groupCount];
                                int[][] tickColors = new int[groupCount][headerLabels.length];

                                int k = groupCount - 1;
                                for (int i = k; i >= 0; --i)
                                {
                                        int y = in.readIntLE();
                                        int fundTickerPeriod = in.readIntLE();
                                        int fundMonthlyIncomeRate = in.readIntLE();
                                        int fundLastPeriodIncome = in.readIntLE();
                                        int fundNetBuyingPeriod = in.readIntLE();
                                        labels[Math.abs(i - k)][0] = String.valueOf(y);
                                        tickColors[Math.abs(i - k)][0] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][1] = String.valueOf(fundTickerPeriod);
                                        tickColors[Math.abs(i - k)][1] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][2] = String.valueOf(fundMonthlyIncomeRate);
                                        tickColors[Math.abs(i - k)][2] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][3] = String.valueOf(fundLastPeriodIncome);
                                        tickColors[Math.abs(i - k)][3] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][4] = Log.formatPercent(fundLastPeriodIncome, fundLastPeriodIncome + fundNetBuyingPeriod);
                                        tickColors[Math.abs(i - k)][4] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][5] = String.valueOf(fundNetBuyingPeriod);
                                        tickColors[Math.abs(i - k)][5] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][6] = Log.formatPercent(fundNetBuyingPeriod, fundLastPeriodIncome + fundNetBuyingPeriod);
                                        tickColors[Math.abs(i - k)][6] = 0xFFFFFF;
                                }

                                removeWidget(dataTable);

                                if (groupCount == pageSize)
                                {
                                        dataTable.setShowTable(true);
                                }
                                else
                                {
                                        dataTable.setShowTable(false);
                                }

                                dataTable.setHeaders(headerLabels, false);
                                dataTable.setCells(labels, tickColors);

                                showWidget(dataTable);
                        }

                        // 2312 layout: the row count, then per row the stock code string (column
                        // 6), the stock name (column 0) and four ints. The int held in
                        // fractionDigits is shown raw in column 4 and is the base for the change
                        // in column 5; the next int fills column 1; the last two are formatted
                        // with two fraction digits and a percent sign.
                        payload = r.getValue(2312);
                        if (payload != null)
                        {
                                DataReader in = new DataReader(payload);
                                int tickerCount = in.readUnsignedShort();
                                String[] headerLabels = { "股票名称", "本期持股", "占基金", "占流通", "上期持股", "增减%", "股票代码" };

                                String[][] labels = new String[tickerCount][headerLabels.length];
                                fundCodes = new String[tickerCount];
                                int[][] tickColors = new int[tickerCount][headerLabels.length];

                                int k = tickerCount - 1;
                                for (int i = k; i >= 0; --i)
                                {
                                        labels[Math.abs(i - k)][6] = in.readString();
                                        tickColors[Math.abs(i - k)][6] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][0] = in.readString();
                                        tickColors[Math.abs(i - k)][0] = 0xFFFFFF;
                                        int fractionDigits = in.readIntLE();
                                        int fundTickerPeriod = in.readIntLE();
                                        int fundMonthlyIncomeRate = in.readIntLE();
                                        int fundLastPeriodIncome = in.readIntLE();
                                        labels[Math.abs(i - k)][1] = String.valueOf(fundTickerPeriod);
                                        tickColors[Math.abs(i - k)][1] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][2] = Log.formatPrice(fundMonthlyIncomeRate, 2) + "%";
                                        tickColors[Math.abs(i - k)][2] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][3] = Log.formatPrice(fundLastPeriodIncome, 2) + "%";
                                        tickColors[Math.abs(i - k)][3] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][4] = String.valueOf(fractionDigits);
                                        tickColors[Math.abs(i - k)][4] = 0xFFFFFF;
                                        labels[Math.abs(i - k)][5] = Log.formatPercent(fundTickerPeriod, fractionDigits);
                                        tickColors[Math.abs(i - k)][5] = 0xFFFFFF;
                                }

                                removeWidget(dataTable);

                                if (tickerCount == pageSize)
                                {
                                        dataTable.setShowTable(true);
                                }
                                else
                                {
                                        dataTable.setShowTable(false);
                                }

                                dataTable.setHeaders(headerLabels, false);
                                dataTable.setCells(labels, tickColors);

                                showWidget(dataTable);
                        }

                        // The 2315 text is assigned straight to infoPanel, which only the text
                        // pages 2612 and 2616 create.
                        payload = r.getValue(2315);
                        if (payload != null)
                        {
                                DataReader in = new DataReader(payload);
                                String fundDetailText = in.readString();
                                infoPanel.setContent(fundDetailText);
                        }

                        // The 2310 header is read only for its fourth field, the chart mode byte,
                        // after skipping two strings and a byte. A 2311 payload is loaded into the
                        // chart only when a 2310 payload came in the same response.
                        payload = r.getValue(2310);
                        if (payload != null)
                        {
                                DataReader in = new DataReader(payload);
                                in.readString();
                                in.readString();
                                in.readByte();
                                int fundChartMode = in.readByte();
                                payload = r.getValue(2311);
                                if (payload != null)
                                {
                                        chartView.load(payload, (byte) fundChartMode);
                                }
                        }
                }
                catch (Exception e)
                {
                        // The exception is printed and otherwise swallowed, so a malformed payload
                        // leaves widgets as the last successful step left them.
                        e.printStackTrace();
                }
                // Runs after every response, whether or not parsing succeeded, so the loading bar
                // never stays up.
                subPage.stop();
                removePopup(subPage);
        }

        public final void handleKeyInput(boolean[] flag)
        {
                super.handleKeyInput(flag);
        }

        public final void layout()
        {
        }
}
