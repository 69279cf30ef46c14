/*
 * Shows a menu of six history query kinds and opens a date range query screen for the chosen one.
 * update builds the soft key bar, the title bar, a rating bar when AppState.zoom is 1, and a
 * numbered scroll list filled from menuItems. post maps confirm codes to a DateRangeQueryScreen
 * whose type number is the item's position plus one, closes the page on back codes and moves the
 * list on up and down codes.
 */
package unnamed;

public final class HistoryQueryPage extends BasePage {

    private ClockTitleBar titleBar;
    private SoftKeyBar buttonBar;
    private ScrollList historyList;
    private RatingBar RatingBar;
    /**
     * The order and exact text matter: post compares the selected label against these strings to
     * pick the query type, so editing a label here needs the same edit in post, spaces in "交 割 单"
     * included.
     */
    private String[] menuItems = new String[]{
        "历史成交",
        "历史委托",
        "资金流水",
        "新股配号",
        "新股中签",
        "交 割 单"
    };

    public HistoryQueryPage()     {
        super(3078);
    }


    public final void update() {
        buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "选择", "返回");
        showWidget(buttonBar);
        titleBar = new ClockTitleBar(AppState.homeScreen, "历史查询", false);
        addWidget(titleBar);
        
        // The rating bar is added only at zoom level 1; at any other zoom the RatingBar field
        // stays null.
        if (AppState.zoom == 1) {
            RatingBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(RatingBar);
        }
        historyList = new ScrollList(4000, AppState.accountScreen);
        historyList.setShowIndex(true);
        historyList.setMode(100);
        historyList.addItems(menuItems);
	showWidget(historyList);
        navigator.requestRedraw();
    }

    public final void post(ArrayPrinter event) {

        if (event.getCode() == 1007 || event.getCode() == 4006 || event.getCode() == 4007) {
            // AppState.touchX is cleared to 0 before any screen change on a confirm code.
            AppState.touchX = 0;
            // The list holds exactly menuItems, so the selected index is a valid index into that
            // array.
            int selected = historyList.getSelectedIndex();
            if (menuItems[selected].equals("历史成交")) {
                // Type numbers follow menu order, so choosing "资金流水" at index 2 opens a
                // DateRangeQueryScreen with type 3, titled with that label.
                DateRangeQueryScreen page = new DateRangeQueryScreen(menuItems[selected], 1);
                navigator.setScreen(page);
            } else if (menuItems[selected].equals("历史委托")) {
                DateRangeQueryScreen page = new DateRangeQueryScreen(menuItems[selected], 2);
                navigator.setScreen(page);
            } else if (menuItems[selected].equals("资金流水")) {
                DateRangeQueryScreen page = new DateRangeQueryScreen(menuItems[selected], 3);
                navigator.setScreen(page);
            } else if (menuItems[selected].equals("新股配号")) {
                DateRangeQueryScreen page = new DateRangeQueryScreen(menuItems[selected], 4);
                navigator.setScreen(page);
            } else if (menuItems[selected].equals("新股中签")) {
                DateRangeQueryScreen page = new DateRangeQueryScreen(menuItems[selected], 5);
                navigator.setScreen(page);
            } else if (menuItems[selected].equals("交 割 单")) {
                DateRangeQueryScreen page = new DateRangeQueryScreen(menuItems[selected], 6);
                navigator.setScreen(page);
            }
        } else if (event.getCode() == 1008 || event.getCode() == 4008 ) {
            // Back codes 1008 and 4008 remove this page.
            navigator.removeScreen(this, true);
        } else if (event.getCode() == 7002 ||event.getCode() == 7004) {
            // Codes 7002 and 7004 move the selection up, and 7003 and 7005 move it down; each also
            // gives the list focus.
            historyList.moveUp();
            this.setFocusedWidget(historyList);
        } else if (event.getCode() == 7003 || event.getCode() == 7005) {
            historyList.moveDown();
            this.setFocusedWidget(historyList);
        }
    }
}
