/*
 * A page that fetches records with request "11124" for a bank code and flow type over a date
 * range, then shows them in a TableMenu. Both dates default to today unless the four-argument
 * constructor supplies them. Column labels and field keys come from defaults or from AppSettings
 * overrides, and headerKeys[i] is the reply field read into column i. update builds the widgets
 * and sends the request tagged 2, onResponse fills the rows and colors, and post opens a text view
 * of the row under the cursor.
 */
package unnamed;

public final class TransferDetailPage extends BasePage
{

    /**
     * s is sent as "1186" and s1 as "1028"; both dates stay at today.
     */
    public TransferDetailPage(String s, String s1)
    {
        super(3024);
        headers = null;
        headerKeys = null;
        recordCount = 0;
        rows = null;
        startDate = TradeTables.getToday();
        endDate = TradeTables.getToday();
        headers = new String[] {
            "\u6D41\u6C34\u53F7", "\u94F6\u884C\u540D\u79F0", "\u8F6C\u8D26\u65B9\u5411", "\u8F6C\u8D26\u91D1\u989D", "\u8F6C\u8D26\u65E5\u671F", "\u8F6C\u8D26\u65F6\u95F4"
        };
        if(AppSettings.transferHeaders != null)
            headers = AppSettings.transferHeaders;
        // Each entry is the reply key read into the column of the same index in headers, so
        // headerKeys must be at least as long as headers.
        headerKeys = new String[] {
            "1191", "1187", "1083", "1192", "1195", "1196"
        };
        if(AppSettings.transferCodes != null)
            headerKeys = AppSettings.transferCodes;
        bankCode = s;
        flowType = s1;
    }

    public TransferDetailPage(String s, String s1, String s2, String s3)
    {
        super(3024);
        headers = null;
        headerKeys = null;
        recordCount = 0;
        rows = null;
        startDate = TradeTables.getToday();
        endDate = TradeTables.getToday();
        headers = new String[] {
            "\u6D41\u6C34\u53F7", "\u94F6\u884C\u540D\u79F0", "\u8F6C\u8D26\u65B9\u5411", "\u8F6C\u8D26\u91D1\u989D", "\u8F6C\u8D26\u65E5\u671F", "\u8F6C\u8D26\u65F6\u95F4"
        };
        if(AppSettings.transferHeaders != null)
            headers = AppSettings.transferHeaders;
        headerKeys = new String[] {
            "1191", "1187", "1083", "1192", "1195", "1196"
        };
        if(AppSettings.transferCodes != null)
            headerKeys = AppSettings.transferCodes;
        bankCode = s;
        flowType = s1;
        // These override the today defaults and are sent as "1022" and "1023".
        startDate = s2;
        endDate = s3;
    }

    public final void update()
    {
        buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "\u67E5\u770B", "\u8FD4\u56DE");
        showWidget(buttonBar);
        
        subPage = new LoadingBar();
        addWidget(subPage);
        
        titleBar = new ClockTitleBar(AppState.homeScreen, "\u8F6C\u8D26\u67E5\u8BE2", false);
        addWidget(titleBar);
        
        recordList = new TableMenu(2000, (byte)0);
        
        recordList.setHeaders(headers, false);
        recordList.setTitle(" \u8BFB\u53D6\u4E2D...... ");
        showWidget(recordList);
        if(AppState.zoom == 1)
        {
            progressBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(progressBar);
        }
        
        // 读取银证转账流水
        subPage.stop();
        // Stopping first restarts the loading bar from a clean state before it is shown as a
        // popup.
        subPage.start();
        addPopup(subPage);
        TableDocument tableDocument = TradeTables.buildParams("11124");
        // Along with the filters, fixed integers are sent: 0 under "1206" and 20 under "1277".
        TableDocument params = tableDocument.put("1186", bankCode).put("1028", flowType).put("1022", startDate).put("1023", endDate).putInt("1206", 0).putInt("1277", 20);
        RecordFile records[] = (new RecordFile[] {
                new RecordFile(params.toBytes()) });
        Request req = new Request(records, 21000 , pageId);
        sendRequestWithCode(req,2);
    }

    public final void post(ArrayPrinter ap)
    {
        int c = ap.getCode();
        if(c == 2007 || c == 2006 || c == 1007)
        {
            // With no records, rows holds no entry to read, so the view is not opened.
            if(recordCount == 0)
                return;
            
            int selectedIndex = recordList.getCursorIndex();
            String as[] = rows[selectedIndex];
            StringBuffer buffer = new StringBuffer();
            
            // Builds "label: value" lines with newlines only between entries; for labels A, B and
            // a row x, y the text is "A: x\nB: y".
            for(int j = 0; j < headers.length; j++)
            {
                if(j == 0)
                {
                    buffer.append(headers[j]).append(": ").append(as[j]);
                    continue;
                }
                
                buffer.append("\n").append(headers[j]).append(": ").append(as[j]);
            }
            
            CancelOrderPage coPage = new CancelOrderPage(this, null,buffer.toString());
            // Only a right-hand label is set, so the view offers just the return key.
            coPage.setLabels("", "\u8FD4\u56DE");
            navigator.setScreen(coPage);
            return;
        }
        if(c == 1008 || c == 2008)
        {
            navigator.removeScreen(this, true);
            return;
        }
        if(c == 7004)
        {
            recordList.moveLeft();
            setFocusedWidget(recordList);
            return;
        }
        if(c == 7005)
        {
            recordList.moveRight();
            setFocusedWidget(recordList);
            return;
        }
        if(c == 7002)
        {
            recordList.pageUp();
            setFocusedWidget(recordList);
            return;
        }
        if(c == 7003)
        {
            recordList.pageDown();
            setFocusedWidget(recordList);
        }
    }

    public final void onResponse(Response response)
    {
        super.onResponse(response);
        // The loading bar is removed for every reply, before any checks.
        subPage.stop();
        removePopup(subPage);
        
        RecordFile records[] = response.getSections();
        int len;
        if(AppState.frame == 1)
            len = SocketManager.getRequestCode();
        else
            len = RequestQueue.getRequestCode();
        
        if(records == null)
        {
            alertView = new MessagePage("\u3000\u3000\u8FDE\u63A5\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5\u3002");
            alertView.markLoaded(true);
            navigator.setScreen(alertView);
            return;
        }
        
        // Replies to anything other than the tag-2 request are ignored.
        if(len != 2)
            return;
        
        rows = null;
        if(records == null)
        {
            alertView = new MessagePage("\u8BFB\u53D6\u5931\u8D25");
            alertView.markLoaded(true);
            navigator.setScreen(alertView);
            return;
        }
        
        TableDocument tableDoc = TableDocument.fromBytes(records[0].getPayload());
        
        // A document that is not ok carries an error. It is shown, and then this page is shown
        // again.
        if(!tableDoc.isOk())
        {
            alertView = new MessagePage(tableDoc.getError());
            alertView.markLoaded(true);
            navigator.setScreen(alertView);
            navigator.removeScreen(this, true);
            return;
        }
        
        // rows is sized recordCount by headers.length, so the column count follows headers, not
        // the reply.
        recordCount = 0;
        recordCount = tableDoc.getRowCount();
        rows = new String[recordCount][headers.length];
        int rowByCol[][] = new int[recordCount][headers.length];
        if(recordCount > 0)
        {
            tableDoc.getIntValue("1289");
            rows = new String[recordCount][headers.length];
            
            for(int j = 0; j < recordCount; j++)
            {
                for(int i = 0; i < headers.length; i++)
                {
                    rows[j][i] = tableDoc.getRowValue(j, headerKeys[i]);
                }
            }
            
            // Colors depend only on the column index, so every row gets the same colors.
            for(int i = 0; i < recordCount; i++)
            {
                rowByCol[i][0] = TradeTables.priceColor(0);
                for(int k = 1; k < headers.length; k++)
                    rowByCol[i][k] = TradeTables.priceColor(k);
            }
        } else
        {
            recordList.setTitle(" - \u65E0\u8BB0\u5F55 - ");
        }
        // rows.length equals recordCount, so exactly one of the two titles is applied.
        if(rows.length != 0)
            recordList.setTitle("         ");
        recordList.setCodes(headerKeys);
        recordList.setCells(rows, rowByCol);
        showWidget(recordList);
    }

    private ClockTitleBar titleBar;
    private SoftKeyBar buttonBar;
    private TableMenu recordList;
    private MessagePage alertView;
    private RatingBar progressBar;
    private String headers[];
    private String headerKeys[];
    private String bankCode;
    private String flowType;
    private int recordCount;
    private String rows[][];
    private String startDate;
    private String endDate;
}
