/*
 * Lists order records for one security code and date through the inherited QueryPage table. update
 * runs the base update, adds its own widgets and calls loadPage, which sends a request tagged with
 * code 2 carrying securityCode, orderDate, pageIndex and pageSize. post moves pageIndex on the
 * marker rows, and selecting a data row opens StockDetailPage for that row's security.
 * onRecordsLoaded colours the loaded cells.
 */
package unnamed;

public final class EntrustDetailPage extends QueryPage {

    /**
     * The column titles and codes are also stored in the inherited columnTitles and columnKeys
     * fields.
     */
    public EntrustDetailPage(String s, String s1) {
        super(3058);
        columnTitles4 = AppSettings.entrustColumnTitles != null ? AppSettings.entrustColumnTitles : (new String[] {
                "股票名称", "委托状态", "委托数量", "委托价格", "买卖类别", "申报时间", "成交数量", "成交价格", "股票代码", "合同号", 
                "委托日期"
        });
        columnCodes = AppSettings.entrustColumnCodes != null ? AppSettings.entrustColumnCodes : (new String[] {
                "1037", "1043", "1040", "1041", "1026", "1039", "1047", "1048", "1036", "1042", "1038"
        });
        securityCode = s;
        orderDate = s1;
        columnTitles = columnTitles4;
        columnKeys = columnCodes;
    }

    public final void update() {
        super.update();
        bar = new SoftKeyBar(1000, AppState.marketScreen, "行情", "返回");
        showWidget(bar);
        subPage = new LoadingBar();
        addWidget(subPage);
        titleBar = new ClockTitleBar(AppState.homeScreen, "历史委托", false);
        addWidget(titleBar);
        if (AppState.zoom == 1) {
            waitDialog = new RatingBar(AppState.newsScreen, 7000);
            addWidget(waitDialog);
        }
        loadPage();
    }

    private void loadPage() {
        subPage.stop();
        subPage.start();
        addPopup(subPage);
        TableDocument doc = TradeTables.buildParams("11136");
        // securityCode goes under "1022", orderDate under "1023", pageIndex under "1206" and
        // pageSize under "1277".
        doc = doc.put("1022", securityCode).put("1023", orderDate).putInt("1206", pageIndex).putInt("1277", pageSize);
        RecordFile aif[] = new RecordFile[1];
        aif[0] = new RecordFile(doc.toBytes());
        sendRequestWithCode(new Request(aif, 21000, pageKey), 2);
    }

    public final void post(ArrayPrinter alertevent) {
        if (alertevent.getCode() == 1007 || alertevent.getCode() == 1006) {
            // A recordCount of zero leaves nothing to select or page.
            if (recordCount == 0)
                return;
            if (recordList.getCurrentRow()[0].equals("下二十条")) {
                pageIndex += pageSize;
                loadPage();
                return;
            }
            if (recordList.getCurrentRow()[0].equals("上二十条")) {
                pageIndex -= pageSize;
                loadPage();
                return;
            }
            int i = recordList.getCursorIndex();
            // the "previous page" row is not part of the response data
            if (recordList.getCells()[0][0].equals("上二十条"))
                i--;
            // queryResponse holds only data rows, so the adjusted i is the response row index. The
            // security is named by the market name derived from field "1003" followed by the code
            // in "1036". It is stored in both StockCodeUtil.defaultStockCode and AppState.appUrl
            // before StockDetailPage opens.
            StockCodeUtil.defaultStockCode = (new StringBuffer()).append(TradeTables.getMarketName(queryResponse.getRowValue(i, "1003"))).append(queryResponse.getRowValue(i, "1036")).toString();
            AppState.appUrl = StockCodeUtil.defaultStockCode;
            navigator.setScreen(new StockDetailPage((byte) 0));
            return;
        }
        if (alertevent.getCode() == 1008) {
            navigator.removeScreen(this, true);
            return;
        }
        if (alertevent.getCode() == 7004) {
            recordList.moveLeft();
            repaintWidget(recordList);
            return;
        }
        if (alertevent.getCode() == 7005) {
            recordList.moveRight();
            repaintWidget(recordList);
            return;
        }
        if (alertevent.getCode() == 7002) {
            recordList.pageUp();
            repaintWidget(recordList);
            return;
        }
        if (alertevent.getCode() == 7003) {
            recordList.pageDown();
            repaintWidget(recordList);
            return;
        } else {
            return;
        }
    }

    /**
     * Fills cellColors for the first recordCount rows with TradeTables.priceColor of each column
     * index, across the columns of columnTitles4.
     */
    protected final void onRecordsLoaded() {
        for (int i = 0; i < recordCount; i++) {
            cellColors[i][0] = TradeTables.priceColor(0);
            for (int j = 1; j < columnTitles4.length; j++)
                cellColors[i][j] = TradeTables.priceColor(j);

        }

    }

    private ClockTitleBar titleBar;
    private SoftKeyBar bar;
    private String columnTitles4[];
    private String columnCodes[];
    private String securityCode;
    private String orderDate;
    private RatingBar waitDialog;
}
