/*
 * Lists fund accounts page by page in a table. reloadPage sends function 11926 with pageOffset as
 * 1206, pageSize as 1277 and request code 2. onResponse copies each reply row's columnKeys values
 * into rows. It adds a one-cell "上二十条" row first when earlier pages exist, and a "下二十条" row last
 * when later ones exist. Choosing one of those rows moves pageOffset by pageSize and reloads, and
 * choosing a data row opens a detail page listing every column title with its value.
 */
package unnamed;

/**
 * 基金账户 - 账户记录界面
 * 
 */
public final class FundHistoryScreen extends BasePage{
    private SoftKeyBar buttonBar;
    private ClockTitleBar accountBox;
    private TableMenu recordList;
    private MessagePage dialog;
    
    private int totalCount = 0;
    /**
     * FundColumns values are used when set and the four defaults otherwise. Because columnKeys[j]
     * is read for every title index j, columnKeys must be at least as long as columnTitles.
     */
    private String[] columnTitles = FundColumns.fundAccountTitles == null ? new String[]{"基金公司","基金账号","客户姓名","开户日期"} : FundColumns.fundAccountTitles;
    private String[] columnKeys   = FundColumns.fundAccountKeys == null ? new String[]{"1089","1114","1020","1288"} : FundColumns.fundAccountKeys;
    /**
     * Twenty rows per request, matching the "二十条" wording of the navigation rows; pageOffset
     * starts at 0 for the first page and moves by this amount.
     */
    private int pageSize = 20;
    private int pageOffset = 0;
    private RatingBar loadingIndicator;
    /**
     * rowCount is the data row count of the last reply. rows is the table content, including any
     * navigation rows, so its indexes follow the table cursor.
     */
    private int rowCount = 0;
    private String[][] rows = null;

    public FundHistoryScreen() {
        super(3022);
    }

    /**
     * Builds the button bar, cursor, title and a table titled "读取中" (loading), then requests the
     * first page.
     */
    public void update() {
        // 初始化按钮栏
        buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
        showWidget(buttonBar);

        // 初始化cursor
        subPage = new LoadingBar();
        addWidget(subPage);

        // 设置标题
        accountBox = new ClockTitleBar(AppState.homeScreen, "基金账户", false);
        addWidget(accountBox);

        // 初始化DataTable
        recordList = new TableMenu(2000, (byte) 0);
        recordList.setHeaders(columnTitles, false);
        recordList.setTitle(" 读取中...... ");
        showWidget(recordList);

        // 初始化loading图标
        if (AppState.zoom == 1) {
            loadingIndicator = new RatingBar(AppState.newsScreen, 7000);
            addWidget(loadingIndicator);
        }

        reloadPage();
    }

    /**
     * 数据初始化，请求数据
     */
    private void reloadPage() {
        // 初始化cursor
        subPage.stop();
        subPage.start();
        addPopup(subPage);

        // 初始化请求
        TableDocument params = TradeTables.buildParams("11926").putInt("1206", pageOffset).putInt("1277", pageSize);
        RecordFile[] items = {new RecordFile(params.toBytes())};

        // 发送请求
        sendRequestWithCode(new Request(items, 21000, pageId), 2);
    }

    /**
     * Events 2006/2007/1006/1007 act on the current row and do nothing while the last reply had no
     * rows. Navigation rows are recognized by their first cell's text.
     */
    public void post(ArrayPrinter event) {
        if (event.getCode() == 2007
                || event.getCode() == 2006
                || event.getCode() == 1007
                || event.getCode() == 1006) {
            if (rowCount == 0)
                return;
            if(recordList.getCurrentRow()[0].equals("下二十条")){
                this.pageOffset+=this.pageSize;
                reloadPage();
                return;
            }else if(recordList.getCurrentRow()[0].equals("上二十条")){
                this.pageOffset-=this.pageSize;
                reloadPage();
                return;
            }
            if (rowCount == 0)
                return;

            // 跳转到基金账号详情
            int index = recordList.getCursorIndex();
            String[] row = rows[index];
            
            // 基金账号详情
            StringBuffer buffer = new StringBuffer();
            // Builds one "title: value" line per column, separated by newlines.
            for (int i = 0; i < columnTitles.length; i++) {
                if (i == 0)
                    buffer.append(columnTitles[i]).append(": ").append(row[i]);
                else
                    buffer.append("\n").append(columnTitles[i]).append(": ").append(row[i]);
            }
            
            // Shown with an empty left label and a 返回 right label, so it works only as a detail
            // view.
            CancelOrderPage confirmDialog = new CancelOrderPage(this, null, buffer.toString());
            confirmDialog.setLabels("", "返回");
            navigator.setScreen(confirmDialog);
        } else if (event.getCode() == 1008 || event.getCode() == 2008) {
            // 返回
            navigator.removeScreen(this, true);
        }

        else if (event.getCode() == 7004) {
            // 上移
            recordList.moveLeft();
            // After each move or page step the table is refocused so later key input reaches it.
            setFocusedWidget(recordList);
        } else if (event.getCode() == 7005) {
            // 下移
            recordList.moveRight();
            setFocusedWidget(recordList);
        } else if (event.getCode() == 7002) {
            // 上翻
            recordList.pageUp();
            setFocusedWidget(recordList);
        } else if (event.getCode() == 7003) {
            // 下翻
            recordList.pageDown();
            setFocusedWidget(recordList);
        }
    }

    /**
     * Only request code 2 (the account query) is handled. A reply with no sections shows a retry
     * message and leaves the screen open.
     */
    public void onResponse(Response response) {
        super.onResponse(response);
        
        // 移除cursor
        subPage.stop();
        removePopup(subPage);
        
        RecordFile[] items = response.getSections();
        int mode;
        if (AppState.frame == 1)
            mode = SocketManager.getRequestCode();
        else
            mode = RequestQueue.getRequestCode();
        
        if (items == null) {
            dialog = new MessagePage("　　连接失败，请重试。");
            dialog.markLoaded(true);
            navigator.setScreen(dialog);
            return;
        }
        
        if (mode == 2) {
            // 基金账号查询
            rows = null;

            if (items == null) {
                dialog = new MessagePage("读取失败");
                dialog.markLoaded(true);
                navigator.setScreen(dialog);
                return;
            }
            // 解析返回包
            TableDocument result = TableDocument.fromBytes(items[0].getPayload());
        
            // A result that is not ok carries a server error whose text comes from getError(). The page
            // closes after showing it.
            if (!result.isOk()) {
                // 服务器错误
                dialog = new MessagePage(result.getError());
                dialog.markLoaded(true);
                navigator.setScreen(dialog);
                navigator.removeScreen(this, true);
                return;
            }

            // Data rows and their colour indexes are sized rowCount × number of titles before any
            // navigation rows are added.
            rowCount = result.getRowCount();
            rows = new String[rowCount][columnTitles.length];
            int[][] colorIndexes = new int[rowCount][columnTitles.length];
            
            if (rowCount > 0) {
                // The total record count (1289) decides below whether a next-page row is appended.
                this.totalCount = result.getIntValue("1289");
                rows = new String[rowCount][columnTitles.length];
                
                for (int i = 0; i < rowCount; i++)
                    for (int j = 0; j < columnTitles.length; j++)
                        rows[i][j] = result.getRowValue(i, columnKeys[j]);

                for (int i = 0; i < rowCount; i++) {
                    // Each cell's colour comes from TradeTables.priceColor with its column index.
                    colorIndexes[i][0] = TradeTables.priceColor(0);
                    for (int j = 1; j < columnTitles.length; j++)
                        colorIndexes[i][j] = TradeTables.priceColor(j);
                }

                // Example: pageOffset 20, 20 rows returned, total 45. A previous-page row goes at
                // index 0 and the data at 1–20. Since 20 + 20 < 45, a next-page row goes at index
                // 21, making 22 rows. Navigation rows have one cell with colour value 16777215.
                if (pageOffset > 0) {
                    String[][] temp = rows;
                    rows = null;
                    rows = new String[temp.length + 1][];
                    System.arraycopy(temp, 0, rows, 1, temp.length);
                    rows[0] = new String[1];
                    rows[0][0] = "上二十条";
                    int[][] temp0 = colorIndexes;
                    colorIndexes = new int[colorIndexes.length + 1][];
                    System.arraycopy(temp0, 0, colorIndexes, 1, temp0.length);
                    colorIndexes[0] = new int[1];
                    colorIndexes[0][0] = 16777215;
                }
                if (pageOffset + pageSize < totalCount) {
                    String[][] temp = rows;
                    rows = null;
                    rows = new String[temp.length + 1][];
                    System.arraycopy(temp, 0, rows, 0, temp.length);
                    rows[rows.length - 1] = new String[1];
                    rows[rows.length - 1][0] = "下二十条";
                    int[][] temp0 = colorIndexes;
                    colorIndexes = new int[colorIndexes.length + 1][];
                    System.arraycopy(temp0, 0, colorIndexes, 0,
                            temp0.length);
                    colorIndexes[rows.length - 1] = new int[1];
                    colorIndexes[rows.length - 1][0] = 16777215;
                }
            } else {
                // With no rows, rows has length 0, so the check below leaves this "无记录" (no
                // records) title in place; any rows blank the title instead.
                recordList.setTitle(" - 无记录 - ");
            }
            if (rows.length != 0) {
                recordList.setTitle("         ");
            }// 更新数据Table
            // Column keys are set before the cells; the table is then shown again with the new
            // page.
            recordList.setCodes(columnKeys);
            recordList.setCells(rows, colorIndexes);
            showWidget(recordList);
        }
    }
}
