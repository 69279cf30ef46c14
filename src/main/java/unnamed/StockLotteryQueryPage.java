/*
 * Sends a single query for new stock allotment numbers, using the given code and name, and fills a
 * TableMenu from the response. update builds the widgets, shows a "读取中" placeholder and sends the
 * request at once. onResponse hides the loading bar, then on the expected request code either
 * fills the table or shows the document's error. post opens a detail page for the row under the
 * cursor, closes on back codes and scrolls the table.
 */
package unnamed;

public final class StockLotteryQueryPage extends BasePage {

    private ClockTitleBar titleBar;
    private SoftKeyBar buttonBar;
    private TableMenu stockList;
    private MessagePage messagePage;
    /**
     * Column i shows field code i. The header list and the field code list come from AppSettings
     * when those are set, else from these defaults, and they must stay the same length.
     */
    private String[] headers = AppSettings.queryHeaders == null
            ? new String[]{"股票名称", "起始配号", "配号数量", "配号日期", "股票代码"}
            : AppSettings.queryHeaders;
    private String[] fieldCodes = AppSettings.queryFieldCodes == null
            ? new String[]{"1037", "1057", "1058", "1056", "1036"}
            : AppSettings.queryFieldCodes;
    private String stockCode;
    private String stockName;
    private RatingBar RatingBar;
    /**
     * This stays 0 until a successful response, so until then confirm in post does nothing.
     */
    private int recordCount = 0;
    private String[][] cellValues = null;

    public StockLotteryQueryPage(String stockCode, String stockName)     {
        super(3013);
        this.stockCode=stockCode;
        this.stockName=stockName;
    }

    public final void update() {
        buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
        showWidget(buttonBar);
        subPage = new LoadingBar();
	addWidget(subPage);
        titleBar = new ClockTitleBar(AppState.homeScreen, "新股配号", false);
        addWidget(titleBar);
        stockList = new TableMenu(2000, (byte)0);
        stockList.setHeaders(headers, false);
        // The placeholder title stays until onResponse replaces it.
        stockList.setTitle(" 读取中...... ");
	showWidget(stockList);
        if (AppState.zoom == 1) {
            RatingBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(RatingBar);
        }
        {
	    // Restarting the loading bar and adding it as a popup keeps it visible until onResponse
	    // removes it.
	    subPage.stop();
	    subPage.start();
	    this.addPopup(subPage);
            // Request "11148" always asks from offset 0 for 20 rows, and this page has no paging.
            TableDocument builder = TradeTables.buildParams("11148")
                    .put("1022", stockCode)
                    .put("1023", stockName)
                    .putInt("1206", 0)
                    .putInt("1277", 20);
            RecordFile[] sections = new RecordFile[1];
            sections[0] = new RecordFile(builder.toBytes());
            Request request = new Request(sections, 21000, requestCode);
            sendRequestWithCode(request, 2);
	}
    }

    public final void post(ArrayPrinter event) {
        // Codes 1007, 2007 and 2006 all open the detail view.
        if (event.getCode() == 1007 || event.getCode() == 2007 || event.getCode() == 2006) {
                if (recordCount == 0) {
                    return;
                }
                int row = stockList.getCursorIndex();
                String[] rowValues = cellValues[row];
                StringBuffer message = new StringBuffer();
                for (int i = 0; i < headers.length; i++) {
                    if (i == 0) {
                        // Only the first field has no leading newline, so the text reads "股票名称:
                        // A\n起始配号: B..." with no blank first line.
                        message.append(headers[i]).append(": ").append(rowValues[i]);
                    } else {
                        message.append("\n").append(headers[i]).append(": ").append(rowValues[i]);
                    }
                }
                CancelOrderPage messagePage = new CancelOrderPage(this, null, message.toString());
                messagePage.setLabels("", "返回");
                navigator.setScreen(messagePage);
                return;


        } else if (event.getCode() == 1008 ||event.getCode() == 2008) {
                // Back codes 1008 and 2008 close the page.
                navigator.removeScreen(this, true);
        } else if (event.getCode() == 7004) {
            stockList.moveLeft();
            this.setFocusedWidget(stockList);
        } else if (event.getCode() == 7005) {
            stockList.moveRight();
            this.setFocusedWidget(stockList);
        } else if (event.getCode() == 7002) {
            stockList.pageUp();
            this.setFocusedWidget(stockList);
        } else if (event.getCode() == 7003) {
            stockList.pageDown();
            this.setFocusedWidget(stockList);
        }
    }

    public final void onResponse(Response data) {
        super.onResponse(data);
        // The loading bar is stopped and removed before any check, so it goes away on every
        // outcome.
        subPage.stop();
        this.removePopup(subPage);
        RecordFile[] sections = data.getSections();
        int errorCode;
        // The request code comes from SocketManager when AppState.frame is 1, else from
        // RequestQueue. Only code 2 is processed, and for any other code the page is left as it
        // is.
        if (AppState.frame == 1) {
            errorCode = SocketManager.getRequestCode();
        } else {
            errorCode = RequestQueue.getRequestCode();
        }
        if (sections == null) {
            messagePage = new MessagePage("　　连接失败，请重试。");
            // markLoaded(true) makes the message page skip its own loading bar.
            messagePage.markLoaded(true);
            navigator.setScreen(this.messagePage);
            return;
        } else if (errorCode == 2) {
            cellValues = null;
            if (sections == null) {
                messagePage = new MessagePage("读取失败");
                messagePage.markLoaded(true);
                navigator.setScreen(this.messagePage);
                return;
            } else {
                // Only the first section's payload is decoded.
                TableDocument builder = TableDocument.fromBytes(sections[0].getPayload());
                // When isOk() returns true the rows are read. Otherwise the document's error is
                // shown as a message and this page is closed after it.
                if (builder.isOk()) {
                    // Both arrays are sized recordCount by headers.length, so zero rows give empty
                    // arrays that are still passed to the table below.
                    recordCount = builder.getRowCount();
                    cellValues = new String[recordCount][headers.length];
                    int[][] colors = new int[recordCount][headers.length];
                    if (recordCount > 0) {
                        builder.getIntValue("1289");
                        cellValues = new String[recordCount][headers.length];
                        for (int row = 0; row < recordCount; row++) {
                            for (int col = 0; col < headers.length; col++) {
                                // Cell (row, col) is the row's value for fieldCodes[col]. With the
                                // defaults, column 1 reads field "1057" under "起始配号".
                                cellValues[row][col] = builder.getRowValue(row, fieldCodes[col]);
                            }
                        }
                        for (int row = 0; row < recordCount; row++) {
                            
                            // Every column col gets TradeTables.priceColor(col).
                            colors[row][0]=TradeTables.priceColor(0);
                            for (int col = 1; col < headers.length; col++) {
                                colors[row][col]=TradeTables.priceColor(col);
                            }
                        }
                    }else {
                        stockList.setTitle(" - 无记录 - ");
                    }
                    // cellValues.length equals recordCount here, so the placeholder is blanked
                    // exactly when rows exist and "无记录" stays when there are none.
                    if (cellValues.length!=0) {
                        stockList.setTitle("         ");
                    }
                    
                    // The codes and the cells are set before the table is shown again.
                    stockList.setCodes(fieldCodes);
                    stockList.setCells(cellValues, colors);
                    showWidget(stockList);
                }else {
                    messagePage = new MessagePage(builder.getError());
                    messagePage.markLoaded(true);
                    navigator.setScreen(this.messagePage);
                    navigator.removeScreen(this, true);
                }
            }
        }
    }
}
