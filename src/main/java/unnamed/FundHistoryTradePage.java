/*
 * Shows the fund trade history between two dates as a paged table and opens a text summary of a
 * chosen row. The dates come in through the constructor and are sent with each page request from
 * requestRecords, together with pageOffset and pageSize. onResponse turns the returned document
 * into rows and colours, and adds one-cell "上二十条" and "下二十条" rows when earlier or later pages
 * exist. post either moves pageOffset and re-requests for those rows, or builds the summary from
 * rows for a data row.
 */
package unnamed;

/**
 * <p>Description: 基金历史成交结果</p>
 */
public final class FundHistoryTradePage extends BasePage {

    private ClockTitleBar titleBar;
    private SoftKeyBar bottomBar;
    private TableMenu listView;
    private MessagePage alertDialog;
    private String startDate;
    private String endDate;

    private int totalCount = 0;
    private String[] columnNames = AppSettings.tradeColumnNames == null
            ? new String[]{
                "基金名称", "申请日期", "成交份额", "委托类别", "预约日期", "基金代码"
            }
            : AppSettings.tradeColumnNames;
    /**
     * Must match columnNames index for index, since onResponse reads columnKeys[j] for every
     * header index j. Defaults apply only when AppSettings.tradeColumnKeys is null.
     */
    private String[] columnKeys = AppSettings.tradeColumnKeys == null
            ? new String[]{
                "1091", "1045", "1112", "1027", "1287", "1090"
            }
            : AppSettings.tradeColumnKeys;

    //分页显示时，每页获取数据的数量
    private int pageSize = 20;
    //分页显示时，每页起始序号
    private int pageOffset = 0;

    private RatingBar loadingBar;
    private int rowCount = 0;
    /**
     * Cells as shown, paging rows included, so the cursor index from listView indexes it directly.
     */
    private String[][] rows = null;

    public FundHistoryTradePage(String startDate, String endDate) {
        super(3020);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Rebuilds the widgets and requests the page at the current pageOffset. subPage is created
     * before requestRecords starts it.
     */
    public void update() {
        bottomBar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
        showWidget(bottomBar);
        subPage = new LoadingBar();
        addWidget(subPage);
        titleBar = new ClockTitleBar(AppState.homeScreen, "基金历史成交", false);
        addWidget(titleBar);
        listView = new TableMenu(2000, (byte) 0);
        listView.setHeaders(columnNames, false);
        listView.setTitle(" 读取中...... ");
        showWidget(listView);
        if (AppState.zoom == 1) {
            loadingBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(loadingBar);
        }
        requestRecords();
    }

    /**
     * Sends the date range with the page start (key 1206) and size (key 1277) as read at call
     * time. Request code 2 is the one onResponse handles.
     */
    private void requestRecords() {
        subPage.stop();
        subPage.start();
        addPopup(subPage);
        //11912
        TableDocument params = TradeTables.buildParams("11912")
                .put("1022", startDate)
                .put("1023", endDate)
                .putInt("1206", pageOffset)
                .putInt("1277", pageSize);
        RecordFile[] sections = {new RecordFile(params.toBytes())};
        sendRequest(new Request(sections, 21000, requestHandler), 2);
    }

    public void post(ArrayPrinter event) {
        // 2006/2007 and 1006/1007 act on the selected row. 1008/2008 close the page, and 7002 to
        // 7005 scroll the table and give it focus.
        if (event.getCode() == 2007 || event.getCode() == 2006
                || event.getCode() == 1007 || event.getCode() == 1006) {
            // Nothing is selectable until a response with data rows has arrived.
            if (rowCount == 0) {
                return;
            }
            // Paging rows hold only their label. Example: pageOffset 40 with pageSize 20 becomes
            // 60 on next-page and 20 on previous-page.
            if (listView.getCurrentRow()[0].equals("下二十条")) {
                pageOffset = pageOffset + pageSize;
                requestRecords();
                return;
            }
            if (listView.getCurrentRow()[0].equals("上二十条")) {
                pageOffset = pageOffset - pageSize;
                requestRecords();
                return;
            }
            if (rowCount == 0) {
                return;
            }
            int row = listView.getCursorIndex();
            // No index adjustment is needed, because the summary reads only rows, which shares the
            // table's indexing with paging rows included.
            String[] rr = rows[row];
            StringBuffer buf = new StringBuffer();
            // Every column is listed as one "name: value" per line, with no leading line break
            // before the first.
            for (int i = 0; i < columnNames.length; i++) {
                if (i == 0) {
                    buf.append(columnNames[i]).append(": ").append(rr[i]);
                } else {
                    buf.append("\n").append(columnNames[i]).append(": ").append(rr[i]);
                }
            }
            CancelOrderPage cpage = new CancelOrderPage(this, null, buf.toString());
            cpage.setLabels("", "返回");
            navigator.setScreen(cpage);
        } else if (event.getCode() == 1008 || event.getCode() == 2008) {
            navigator.removeScreen(this, true);
        } else if (event.getCode() == 7004) {
            listView.moveLeft();
            setFocusedWidget(listView);
        } else if (event.getCode() == 7005) {
            listView.moveRight();
            setFocusedWidget(listView);
        } else if (event.getCode() == 7002) {
            listView.pageUp();
            setFocusedWidget(listView);
        } else if (event.getCode() == 7003) {
            listView.pageDown();
            setFocusedWidget(listView);
        }
    }

    public void onResponse(Response response) {
        super.onResponse(response);
        subPage.stop();
        removePopup(subPage);
        RecordFile[] records = response.getSections();
        int mode = 0;
        // The request code comes from SocketManager when AppState.frame is 1, otherwise from
        // RequestQueue. It is compared with the 2 passed by requestRecords.
        if (AppState.frame == 1) {
            mode = SocketManager.getRequestCode();
        } else {
            mode = RequestQueue.getRequestCode();
        }
        // Without sections a retry message is shown and the page stays open.
        if (records == null) {
            alertDialog = new MessagePage("　　连接失败，请重试。");
            alertDialog.markLoaded(true);
            navigator.setScreen(alertDialog);
            return;
        }
        if (mode == 2) {
            rows = null;
            if (records == null) {
                alertDialog = new MessagePage("读取失败");
                alertDialog.markLoaded(true);
                navigator.setScreen(alertDialog);
                return;
            }
            TableDocument rt = TableDocument.fromBytes(records[0].getPayload());
            // A document that is not ok carries an error text. It is shown and the
            // page closes.
            if (!rt.isOk()) {
                alertDialog = new MessagePage(rt.getError());
                alertDialog.markLoaded(true);
                navigator.setScreen(alertDialog);
                navigator.removeScreen(this, true);
                return;
            }
            // rowCount is stored even when it is 0, which makes post ignore selection keys.
            this.rowCount = rt.getRowCount();
            rows = new String[rowCount][columnNames.length];
            int[][] color = new int[rowCount][columnNames.length];
            if (rowCount > 0) {
                totalCount = rt.getIntValue("1289");
                rows = new String[rowCount][columnNames.length];
                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnNames.length; j++) {
                        rows[i][j] = rt.getRowValue(i, columnKeys[j]);
                    }
                }
                // Colours depend only on the column index via TradeTables.priceColor.
                for (int i = 0; i < rowCount; i++) {
                    color[i][0] = TradeTables.priceColor(0);
                    for (int j = 1; j < columnNames.length; j++) {
                        color[i][j] = TradeTables.priceColor(j);
                    }
                }
                // A previous-page row goes first with its own one-entry colour row, which keeps
                // rows and color the same length.
                if (pageOffset > 0) {
                    String[][] tmp = rows;
                    rows = null;
                    rows = new String[tmp.length + 1][];
                    System.arraycopy(tmp, 0, rows, 1, tmp.length);
                    rows[0] = new String[1];
                    rows[0][0] = "上二十条";
                    int[][] tmp2 = color;
                    color = new int[color.length + 1][];
                    System.arraycopy(tmp2, 0, color, 1, tmp2.length);
                    color[0] = new int[1];
                    color[0][0] = 0x00ffffff;
                }
                // A next-page row goes last while records remain. Example: pageOffset 0, pageSize
                // 20 and totalCount 20 give 20 < 20 as false, so no row is added. With totalCount
                // 21 the row is added.
                if (pageOffset + pageSize < totalCount) {
                    String[][] rtmp = rows;
                    rows = null;
                    rows = new String[rtmp.length + 1][];
                    System.arraycopy(rtmp, 0, rows, 0, rtmp.length);
                    rows[rows.length - 1] = new String[1];
                    rows[rows.length - 1][0] = "下二十条";
                    int[][] ctmp = color;
                    color = new int[color.length + 1][];
                    System.arraycopy(ctmp, 0, color, 0, ctmp.length);
                    color[rows.length - 1] = new int[1];
                    color[rows.length - 1][0] = 0x00ffffff;
                }
            } else {
                listView.setTitle(" - 无记录 - ");
            }
            // A non-empty table blanks the title, while an empty one keeps " - 无记录 - ".
            if (rows.length != 0) {
                listView.setTitle("         ");
            }
            listView.setCodes(columnKeys);
            listView.setCells(rows, color);
            showWidget(listView);
        }
    }
}
