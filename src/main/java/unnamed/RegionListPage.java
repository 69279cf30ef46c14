/*
 * Fetches a list of regions from the server and opens a branch list for the region the user picks.
 * update builds the widgets, shows the loading bar and sends a query tagged with request code 1.
 * The query's row count is derived from the height of the list area. onResponse acts only when the
 * current request code is 1: it numbers each row's name column, fills the list and keeps the
 * decoded table in regionTable. post uses that table to open BranchListPage with the selected
 * row's key 1295 value, and pages the list on events 7002 to 7005.
 */
package unnamed;

public final class RegionListPage extends BasePage {
    private ClockTitleBar titleBar;
    private SoftKeyBar softKeyBar;
    private ScrollList list;
    private MessagePage messagePage;
    private int startIndex = 0;
    /**
     * Total reported by the server under key 1289 after a non-empty reply; while it is 0, the
     * query asks for the full page size.
     */
    private int totalCount = 0;
    /**
     * Parallel to columnKeys: each display column has its response key at the same index, and both
     * have one entry, so each row shows one column.
     */
    private String[] columnNames = {"名称"};
    private String[] columnKeys = {"1296"};
    private TableDocument regionTable;
    private RatingBar scrollBar;
    /**
     * When true, one visible row is reserved for a header in the page size calculation.
     */
    private boolean showHeader = true;

    public RegionListPage() {
        super(3003);
    }

    public final void update() {
        this.softKeyBar = new SoftKeyBar(1000, AppState.marketScreen, "选定", "返回");
        super.showWidget(this.softKeyBar);
        super.subPage = new LoadingBar();
        super.addWidget(super.subPage);
        this.titleBar = new ClockTitleBar(AppState.homeScreen, "地区列表", false);
        super.addWidget(this.titleBar);
        this.list = new ScrollList(1000, AppState.listScreen);
        this.list.setMode(4);
        this.list.setShowIndex(false);
        // The scroll bar widget is added only when AppState.zoom is 1.
        if(AppState.zoom == 1) {
            this.scrollBar = new RatingBar(AppState.newsScreen, 7000);
            super.addWidget(this.scrollBar);
        }

        // The loading bar is shown before sending, and onResponse stops and removes it.
        super.subPage.start();
        super.addPopup(super.subPage);
        TableDocument request = (new TableDocument("12058")).put("1203", AccountStore.register[0]).put("1205", "7").putInt("1206", 0);
        // Preferred row height steps by screen height: 26 from 240 pixels up, 22 from 180, and
        // otherwise font height plus 4.
        int preferredRowHeight = AppState.screenHeight >= 240?26:(AppState.screenHeight >= 180?22:AppState.fontHeight + 4);
        // The row height never goes below font height plus 4, so a large font wins over the fixed
        // steps.
        int minRowHeight = Math.max(preferredRowHeight, AppState.fontHeight + 4);
        int areaHeight = AppState.listScreen.height;
        // Stretches the row so whole rows fill the area: with an area of 200 and a minimum of 26,
        // 200/26 is 7 rows, and each row becomes 200/7 = 28.
        int rowHeight = areaHeight / (areaHeight / minRowHeight);
        // request ten pages' worth of visible rows, capped at 50
        int pageSize = Math.min(50, (areaHeight / rowHeight - (this.showHeader?1:0)) * 10);
        // With 200/28 = 7 rows and the header reserved, the count is (7 - 1) * 10 = 60, which is
        // capped to 50; once totalCount is known, a smaller total such as 12 is sent instead.
        TableDocument query = request.putInt("1277", this.totalCount > 0?Math.min(pageSize, this.totalCount):pageSize);
        if(query != null) {
            RecordFile[] files = new RecordFile[]{new RecordFile(query.toBytes())};
            this.sendRequestWithCode(new Request(files, 21000, this.requestHandler), 1);
        }

    }

    public final void onResponse(Response response) {
        super.onResponse(response);
        super.subPage.stop();
        super.removePopup(super.subPage);
        RecordFile[] sections = response.getSections();
        int code;
        // The current request code comes from SocketManager when AppState.frame is 1 and from
        // RequestQueue otherwise; it tells which request this reply answers.
        if(AppState.frame == 1) {
            code = SocketManager.getRequestCode();
        } else {
            code = RequestQueue.getRequestCode();
        }

        // A missing reply shows a failure message whatever the request code.
        if(sections == null) {
            this.messagePage = new MessagePage("　　连接失败，请重试。");
            this.messagePage.markLoaded(true);
            navigator.setScreen(this.messagePage);
        } else if(code == 1) {
            if(sections == null) {
                this.messagePage = new MessagePage("读取失败");
                this.messagePage.markLoaded(true);
                navigator.setScreen(this.messagePage);
            } else {
                TableDocument doc;
                if(!(doc = TableDocument.fromBytes(sections[0].getPayload())).isOk()) {
                    this.messagePage = new MessagePage(doc.getError());
                    this.messagePage.markLoaded(true);
                    navigator.setScreen(this.messagePage);
                } else {
                    // colors is sized by row count and column count, and labels stays empty when
                    // there are no rows.
                    int count = doc.getRowCount();
                    int[][] colors = new int[count][this.columnNames.length];
                    String[] labels = new String[count];
                    if(count > 0) {
                        // Only a non-empty reply updates totalCount, which the next update uses to
                        // size the query.
                        this.totalCount = doc.getIntValue("1289");
                        String[][] cells = new String[count][this.columnNames.length];

                        for(int i = 0; i < count; ++i) {
                            for(int j = 0; j < this.columnNames.length; ++j) {
                                cells[i][j] = doc.getRowValue(i, this.columnKeys[j]);
                            }
                        }

                        // Kept so post can look up a row's key 1295 value by list index, since
                        // list order matches row order.
                        this.regionTable = doc;

                        for(int i = 0; i < count; ++i) {
                            // Column 0 gets priceColor(0), and any later column gets priceColor of
                            // its index; with one column the inner loop does not run.
                            colors[i][0] = TradeTables.priceColor(0);

                            for(int j = 1; j < this.columnNames.length; ++j) {
                                colors[i][j] = TradeTables.priceColor(j);
                            }

                            // Prefixes a 1-based number, so row 0 named X becomes "1、X"; the added
                            // 0 does not change the value.
                            cells[i][0] = (new StringBuffer()).append(i + 0 + 1).append("、").append(cells[i][0]).toString();
                            labels[i] = cells[i][0];
                        }
                    } else {
                        // With no rows, the list shows a no-record footer and receives an empty
                        // item array.
                        this.list.setFooter(" - 无记录 - ");
                    }

                    this.list.addItems(labels);
                    super.showWidget(this.list);
                }
            }
        }
    }

    public final void post(ArrayPrinter event) {
        if(event.getCode() == 1007 || event.getCode() == 1006) {
            // Selection does nothing until a reply has been stored.
            if(this.regionTable != null) {
                navigator.setScreen(new BranchListPage(this.regionTable.getRowValue(this.list.getSelectedIndex(), "1295")));
            }
        } else if(event.getCode() == 1008) {
            navigator.removeScreen(this, true);
        } else if(event.getCode() != 7002 && event.getCode() != 7004) {
            if(event.getCode() == 7003 || event.getCode() == 7005) {
                this.list.pageDown();
            }
        } else {
            this.list.pageUp();
        }

    }
}
