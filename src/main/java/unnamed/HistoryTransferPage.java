/*
 * Lists transfer records between two dates in a table, reached from HistoryTransferQueryPage with
 * a start and end date. update builds the widgets and calls requestPage, which sends both dates
 * with pageOffset and pageSize under request code 2. onResponse builds cellTexts plus a colour
 * grid and adds one-cell previous and next marker rows. post pages, opens a record's details, goes
 * back or scrolls. pageOffset, rows, recordCount and cellTexts carry state between these calls.
 */
package unnamed;

public final class HistoryTransferPage extends BasePage {

    /**
     * s and s1 are stored as securityCode and orderDate and sent as fields "1022" and "1023";
     * HistoryTransferQueryPage passes the start and end date here.
     */
    public HistoryTransferPage(String s, String s1) {
        super(3085);
        recordCount = 0;
        rows = 0;
        cellTexts = null;
        pageSize = 20;
        pageOffset = 0;
        columnTitles = AppSettings.historyColumnTitles != null ? AppSettings.historyColumnTitles : (new String[] {
                "成交日期", "成交时间", "流水号", "转出资金账号", "转入资金账号", "币种", "发生金额", "转出银行代码", "转出银行名称", 
                "转入银行代码", "转入银行名称"
        });
        // columnCodes needs at least as many entries as columnTitles, since column k is read from
        // field columnCodes[k].
        columnCodes = AppSettings.historyColumnCodes != null ? AppSettings.historyColumnCodes : (new String[] {
                "1045", "1046", "1221", "1405", "1406", "1028", "1080", "1407", "1409", "1408", "1410"
        });
        securityCode = s;
        orderDate = s1;
    }

    /**
     * The widgets are built before requestPage runs, because requestPage starts subPage and
     * onResponse fills menu.
     */
    public final void update() {
        bar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
        showWidget(bar);
        subPage = new LoadingBar();
        addWidget(subPage);
        titleBar = new ClockTitleBar(AppState.homeScreen, "历史调拨流水", false);
        addWidget(titleBar);
        menu = new TableMenu(2000, (byte) 0);
        menu.setHeaders(columnTitles, false);
        menu.setTitle(" 读取中...... ");
        showWidget(menu);
        if (AppState.zoom == 1) {
            waitDialog = new RatingBar(AppState.newsScreen, 7000);
            addWidget(waitDialog);
        }
        requestPage();
    }

    private void requestPage() {
        subPage.stop();
        subPage.start();
        addPopup(subPage);
        TableDocument doc = TradeTables.buildParams("12096");
        // The paging values go under "1206" (offset) and "1277" (size); request code 2 lets
        // onResponse pick out this reply.
        doc = doc.put("1028", "9").put("1022", securityCode).put("1023", orderDate).putInt("1206", pageOffset).putInt("1277", pageSize);
        RecordFile aif[] = new RecordFile[1];
        aif[0] = new RecordFile(doc.toBytes());
        sendRequestWithCode(new Request(aif, 21000, pageKey), 2);
    }

    public final void post(ArrayPrinter alertevent) {
        if (alertevent.getCode() == 1007 || alertevent.getCode() == 2007 || alertevent.getCode() == 2006) {
            // rows is the data-row count of the last reply, so an empty table ignores the select
            // keys.
            if (rows == 0)
                return;
            // Marker rows have one cell. Picking one moves pageOffset by pageSize, for example
            // from 40 to 20 for the previous marker, and reloads.
            if (menu.getCurrentRow()[0].equals("下二十条")) {
                pageOffset += pageSize;
                requestPage();
                return;
            }
            if (menu.getCurrentRow()[0].equals("上二十条")) {
                pageOffset -= pageSize;
                requestPage();
                return;
            }
            // cellTexts keeps the marker rows in place, so the cursor index maps onto it with no
            // shift.
            int i = menu.getCursorIndex();
            String as[] = cellTexts[i];
            StringBuffer stringbuffer = new StringBuffer();
            // The detail text is one "title: value" pair per column, separated by newlines.
            for (int j = 0; j < columnTitles.length; j++)
                if (j == 0)
                    stringbuffer.append(columnTitles[j]).append(": ").append(as[j]);
                else
                    stringbuffer.append("\n").append(columnTitles[j]).append(": ").append(as[j]);

            navigator.setScreen(new ConfirmListDialog("历史调拨流水", stringbuffer.toString(), this, "确定", "取消"));
            return;
        }
        if (alertevent.getCode() == 1008 || alertevent.getCode() == 2008) {
            navigator.removeScreen(this, true);
            return;
        }
        if (alertevent.getCode() == 7004) {
            menu.moveLeft();
            repaintWidget(menu);
            return;
        }
        if (alertevent.getCode() == 7005) {
            menu.moveRight();
            repaintWidget(menu);
            return;
        }
        if (alertevent.getCode() == 7002) {
            menu.pageUp();
            repaintWidget(menu);
            return;
        }
        if (alertevent.getCode() == 7003) {
            menu.pageDown();
            repaintWidget(menu);
            return;
        } else {
            return;
        }
    }

    public final void onResponse(Response response) {
        super.onResponse(response);
        RecordFile aif[] = response.getSections();
        // The missing-sections case is tested before the request code, so a connection failure
        // message shows for any reply without sections.
        if (aif == null) {
            messageDialog = new MessagePage("　　连接失败，请重试。");
            messageDialog.markLoaded(true);
            navigator.setScreen(messageDialog);
            return;
        }
        int i;
        // The request code comes from SocketManager when AppState.frame is 1, else from
        // RequestQueue. Replies not tagged 2 stop here after the base handling.
        if (AppState.frame == 1)
            i = SocketManager.getRequestCode();
        else
            i = RequestQueue.getRequestCode();
        if (i != 2)
            return;
        subPage.stop();
        removePopup(subPage);
        if (aif == null) {
            messageDialog = new MessagePage("读取失败");
            messageDialog.markLoaded(true);
            navigator.setScreen(messageDialog);
            return;
        }
        TableDocument doc = TableDocument.fromBytes(aif[0].getPayload());
        // A document with an error is shown by its error in a message page. After that the page issues
        // the same navigate(this, true) as the back keys.
        if (!doc.isOk()) {
            messageDialog = new MessagePage(doc.getError());
            messageDialog.markLoaded(true);
            navigator.setScreen(messageDialog);
            navigator.removeScreen(this, true);
            return;
        }
        rows = doc.getRowCount();
        // Both grids are sized from rows; with rows at 0 they stay empty and the "no records"
        // title set below stays visible.
        cellTexts = new String[rows][columnTitles.length];
        int ai[][] = new int[rows][columnTitles.length];
        if (rows > 0) {
            // Field "1289" is the total used below to decide on a next marker; it is read only
            // when rows exist.
            recordCount = doc.getIntValue("1289");
            cellTexts = new String[rows][columnTitles.length];
            for (int j = 0; j < rows; j++) {
                for (int k = 0; k < columnTitles.length; k++)
                    cellTexts[j][k] = doc.getRowValue(j, columnCodes[k]);
            }

            for (int k = 0; k < rows; k++) {
                ai[k][0] = TradeTables.priceColor(0);
                for (int l = 1; l < columnTitles.length; l++)
                    ai[k][l] = TradeTables.priceColor(l);
            }
            // Example: offset 0, size 20, total 35 and 20 rows gives no previous marker and a next
            // marker, since 20 < 35, for 21 rows. The colour grid gets a one-cell row of 0xffffff
            // at the same place.
            if (pageOffset > 0) {
                String as1[][] = cellTexts;
                cellTexts = null;
                cellTexts = new String[as1.length + 1][];
                System.arraycopy(as1, 0, cellTexts, 1, as1.length);
                cellTexts[0] = new String[1];
                cellTexts[0][0] = "上二十条";
                int ai1[][] = ai;
                ai = new int[ai.length + 1][];
                System.arraycopy(ai1, 0, ai, 1, ai1.length);
                ai[0] = new int[1];
                ai[0][0] = 0xffffff;
            }
            if (pageOffset + pageSize < recordCount) {
                String as2[][] = cellTexts;
                cellTexts = null;
                cellTexts = new String[as2.length + 1][];
                System.arraycopy(as2, 0, cellTexts, 0, as2.length);
                cellTexts[cellTexts.length - 1] = new String[1];
                cellTexts[cellTexts.length - 1][0] = "下二十条";
                int ai2[][] = ai;
                ai = new int[ai.length + 1][];
                System.arraycopy(ai2, 0, ai, 0, ai2.length);
                ai[cellTexts.length - 1] = new int[1];
                ai[cellTexts.length - 1][0] = 0xffffff;
            }
        } else {
            menu.setTitle(" - 无记录 - ");
        }
        // Any rows, markers included, blank the title.
        if (cellTexts.length != 0)
            menu.setTitle("         ");
        menu.setCodes(columnCodes);
        menu.setCells(cellTexts, ai);
        showWidget(menu);
    }

    private ClockTitleBar titleBar;
    private SoftKeyBar bar;
    private TableMenu menu;
    private MessagePage messageDialog;
    private String columnTitles[];
    private String columnCodes[];
    private String securityCode;
    private String orderDate;
    private String cellTexts[][];
    private int rows;
    private int pageSize;
    private int pageOffset;
    private int recordCount;
    private RatingBar waitDialog;
}
