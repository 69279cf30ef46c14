/*
 * Shows one page of the day's orders in a table and opens a text summary of a chosen row. update
 * builds the widgets and calls requestEntrusts, which sends a request for pageSize rows starting
 * at pageOffset. onResponse fills rows and colours, and adds one-cell "上二十条" and "下二十条" rows when
 * earlier or later pages exist. post moves pageOffset and re-requests when a paging row is chosen,
 * or builds the summary from rows and result for a data row. rows, rowCount and result carry the
 * last response from onResponse to post.
 */
package unnamed;

/**
 * <p>Description: 当日委托查询</p>
 */
public final class EntrustListPage extends BasePage {

    private ClockTitleBar titleBar;
    private SoftKeyBar bottomBar;
    private TableMenu listView;
    private MessagePage alertDialog;
    private RatingBar loadingBar;

    private int totalCount = 0;
    /**
     * Defaults apply only when AppSettings.entrustColumnNames is null. columnKeys must have at
     * least as many entries, since onResponse reads columnKeys[j] for every header index j.
     */
    private String[] columnNames = AppSettings.entrustColumnNames == null
            ? new String[]{
                "股票名称", "委托状态", "委托数量", "委托价格", "买卖类别",
                "申报时间", "成交数量", "成交价格", "股票代码", "合同号"
            }
            : AppSettings.entrustColumnNames;
    private String[] columnKeys = AppSettings.entrustColumnKeys == null
            ? new String[]{
                "1037", "1043", "1040", "1041", "1026", "1039", "1047", "1048", "1036", "1042"
            }
            : AppSettings.entrustColumnKeys;

    private int rowCount = 0;
    /**
     * Cells exactly as shown, paging rows included, so the table's cursor index can index this
     * array directly.
     */
    private String[][] rows = null;
    /**
     * Last document that had rows. It holds no paging rows, so post reads it with a data-row
     * index.
     */
    private TableDocument result;

    //分页显示时，每页获取数据的数量
    private int pageSize = 20;
    //分页显示时，每页起始序号
    private int pageOffset = 0;

    public EntrustListPage() {
        super(3009);
    }

    /**
     * Rebuilds the widgets each time and then requests the page at the current pageOffset. subPage
     * must be created here before requestEntrusts starts it.
     */
    public void update() {
        bottomBar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
        showWidget(bottomBar);
        subPage = new LoadingBar();
        addWidget(subPage);
        titleBar = new ClockTitleBar(AppState.homeScreen, "当日委托", false);
        addWidget(titleBar);
        listView = new TableMenu(1000, (byte) 0);
        listView.setHeaders(columnNames, false);
        listView.setTitle(" 读取中...... ");
        showWidget(listView);
        if (AppState.zoom == 1) {
            loadingBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(loadingBar);
        }
        requestEntrusts();
    }

    private void requestEntrusts() {
        subPage.stop();
        subPage.start();
        addPopup(subPage);
        //11134
        TableDocument params = TradeTables.buildParams("11134")
                .putInt("1206", pageOffset)
                .putInt("1277", pageSize)
                .put("1036", "")
                .put("1026", "");
        // Page start goes under key 1206 and page size under key 1277, read when this method runs,
        // so pageOffset must be changed before the call. Request code 2 is the one onResponse
        // handles.
        RecordFile[] sections = {new RecordFile(params.toBytes())};
        sendRequest(new Request(sections, 21000, requestHandler), 2);
    }

    public void post(ArrayPrinter event) {
        if (event.getCode() == 1007 || event.getCode() == 1006) {
            // Nothing is selectable until a response with data rows has arrived.
            if (rowCount == 0) {
                return;
            }
            // Paging rows have a single cell holding their label. Example: pageOffset 20 and
            // pageSize 20 become 40 before the next page is requested.
            if (listView.getCurrentRow()[0].equals("下二十条")) {
                pageOffset = pageOffset + pageSize;
                requestEntrusts();
                return;
            }
            if (listView.getCurrentRow()[0].equals("上二十条")) {
                // This row is only added when pageOffset > 0, so the offset stays at 0 or above.
                pageOffset = pageOffset - pageSize;
                requestEntrusts();
                return;
            }
            int row = listView.getCursorIndex();
            String[] rr = rows[row];
            int r = row;
            // 首行为翻页行时，数据行序号需减一
            if (listView.getCells()[0][0].equals("上二十条")) {
                r -= 1;
            }
            StringBuffer buf = new StringBuffer();
            // result has no paging rows, so the adjusted r is used. With a previous-page row at
            // index 0, cursor 5 reads rows[5] and result row 4.
            buf.append("合 同 号: ").append(result.getRowValue(r, "1042"));
            for (int i = 0; i < 9; i++) {
                buf.append("\n").append(columnNames[i]).append(": ").append(rr[i]);
            }
            CancelOrderPage cpage = new CancelOrderPage(this, null, buf.toString());
            cpage.setLabels("", "返回");
            navigator.setScreen(cpage);
        } else if (event.getCode() == 1008) {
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
        // RequestQueue. It is compared with the code 2 passed by requestEntrusts.
        if (AppState.frame == 1) {
            mode = SocketManager.getRequestCode();
        } else {
            mode = RequestQueue.getRequestCode();
        }
        // Without sections a retry message is shown and the table stays as it was.
        if (records == null) {
            alertDialog = new MessagePage("　　连接失败，请重试。");
            alertDialog.markLoaded(true);
            navigator.setScreen(alertDialog);
            return;
        }
        if (mode == 2) {
            if (records == null) {
                alertDialog = new MessagePage("读取失败");
                alertDialog.markLoaded(true);
                navigator.setScreen(alertDialog);
                return;
            }
            TableDocument rt = TableDocument.fromBytes(records[0].getPayload());
            // A document that is not ok carries an error text. It is shown and this
            // page closes.
            if (!rt.isOk()) {
                alertDialog = new MessagePage(rt.getError());
                alertDialog.markLoaded(true);
                navigator.setScreen(alertDialog);
                navigator.removeScreen(this, true);
                return;
            }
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
                result = rt;
                // Colours depend only on the column index via TradeTables.priceColor, so every row
                // gets the same set.
                for (int i = 0; i < rowCount; i++) {
                    color[i][0] = TradeTables.priceColor(0);
                    for (int j = 1; j < columnNames.length; j++) {
                        color[i][j] = TradeTables.priceColor(j);
                    }
                }
                // A previous-page row is put first with a one-entry colour row, which keeps rows
                // and color the same length for setCells.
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
                // A next-page row goes last while records remain. Example: pageOffset 20, pageSize
                // 20 and totalCount 45 give 40 < 45, so the table holds the previous-page row, 20
                // data rows and this row, 22 in all.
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
