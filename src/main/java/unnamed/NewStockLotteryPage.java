/*
 * Runs a paged query for new stock results matching the given code and name, and shows the rows in
 * the table inherited from QueryPage. update calls the parent update, adds the buttons, loading
 * bar, title and an optional rating bar, then sends the first query. post treats rows labelled
 * "下二十条" or "上二十条" as paging controls that move pageIndex by pageSize and query again. On other
 * rows it opens a detail page listing every column. onRecordsLoaded sets a colour for each loaded
 * cell.
 */
package unnamed;

public final class NewStockLotteryPage extends QueryPage {

    private ClockTitleBar titleBar;
    private SoftKeyBar buttonBar;
    private RatingBar RatingBar;
    private String stockCode;
    private String stockName;
    /**
     * The header list and the field code list come from AppSettings when those are set, else from
     * these defaults. Column i shows field code i, so both arrays need the same length and order.
     */
    private String[] headers = AppSettings.lotteryHeaders == null
            ? new String[]{"配号日期", "证券代码", "证券名称", "起始配号", "配号数量", "股东代码"}
            : AppSettings.lotteryHeaders;
    private String[] fieldCodes = AppSettings.lotteryFieldCodes == null
            ? new String[]{"1056", "1036", "1037", "1057", "1058", "1019"}
            : AppSettings.lotteryFieldCodes;

    public NewStockLotteryPage(String stockCode, String stockName)     {
        super(3087);
        this.stockCode=stockCode;
        this.stockName=stockName;
        // QueryPage receives the columns through these inherited fields.
        columnTitles=headers;
        columnKeys=fieldCodes;
    }

    public final void update() {
        super.update();
        buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
        showWidget(buttonBar);
        subPage = new LoadingBar();
	addWidget(subPage);
        titleBar = new ClockTitleBar(AppState.homeScreen, "新股中签", false);
        addWidget(titleBar);
        if (AppState.zoom == 1) {
            RatingBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(RatingBar);
        }
        // A new query is sent on every update, with the current pageIndex.
        queryPage();
    }

    private void queryPage() {
        subPage.stop();
        subPage.start();
        this.addPopup(subPage);
        // Request "12024" carries the stock code and name, the row offset under "1206" and the
        // page size under "1277".
        TableDocument builder = TradeTables.buildParams("12024")
            .put("1022", stockCode)
            .put("1023", stockName)
            .putInt("1206", pageIndex)
            .putInt("1277", pageSize);
        RecordFile[] sections = new RecordFile[1];
        sections[0] = new RecordFile(builder.toBytes());
        Request request = new Request(sections, 21000, requestCode);
        sendRequestWithCode(request, 2);
    }

    public final void post(ArrayPrinter event) {
        if (event.getCode() == 1007 || event.getCode() == 1006) {
            // With no records loaded, confirm does nothing.
            if (recordCount == 0) {
                return;
            }
            String[] str = recordList.getCurrentRow();
            if (str[0].equals("下二十条")) {
                // With a pageSize of 20, two presses of next move pageIndex from 0 to 20 and then
                // to 40, and each press sends a new query.
                pageIndex += pageSize;
                queryPage();
            } else if (str[0].equals("上二十条")) {
                pageIndex -= pageSize;
                queryPage();
            } else {
                // The cursor row indexes cellValues directly, so the paging rows must not share
                // indexes with data rows.
                int row = recordList.getCursorIndex();
                String[] rowValues = cellValues[row];
                StringBuffer message = new StringBuffer();
              
                for (int i = 0; i < headers.length; i++) {

                    // Each field adds a line of the form "\nheader: value", so the text starts
                    // with a newline, for example "\n配号日期: v0\n证券代码: v1...".
                    message.append("\n").append(headers[i]).append(": ").append(rowValues[i]);

                }
                
                CancelOrderPage messagePage = new CancelOrderPage(this, null, message.toString());
                
                // The left label is empty and only the return key is labelled.
                messagePage.setLabels("", "返回");
                navigator.setScreen(messagePage);
                return;
            }

        } else if (event.getCode() == 1008 ) {
                // Back closes the page. Codes 7004 and 7005 move the table left and right, and
                // 7002 and 7003 page it up and down; each also refocuses the table.
                navigator.removeScreen(this, true);
        } else if (event.getCode() == 7004) {
            recordList.moveLeft();
            this.setFocusedWidget(recordList);
        } else if (event.getCode() == 7005) {
            recordList.moveRight();
            this.setFocusedWidget(recordList);
        } else if (event.getCode() == 7002) {
            recordList.pageUp();
            this.setFocusedWidget(recordList);
        } else if (event.getCode() == 7003) {
            recordList.pageDown();
            this.setFocusedWidget(recordList);
        }
    }

    protected final void onRecordsLoaded() {
        // Every cell in column col gets TradeTables.priceColor(col), for example column 2 gets
        // priceColor(2). cellColors must have at least recordCount rows and headers.length
        // columns.
        for (int row = 0; row < recordCount; row++) {
            cellColors[row][0]=TradeTables.priceColor(0);
            for (int col = 1; col < headers.length; col++) {
                cellColors[row][col]=TradeTables.priceColor(col);
            }
        }
    }
}
