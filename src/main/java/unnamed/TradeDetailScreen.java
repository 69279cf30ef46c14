/*
 * Pages through records returned for a start value, an end value and an index chosen on
 * DateRangeQueryScreen, showing them in the QueryPage table and a detail dialog. update() builds
 * the bars and calls loadRecords(), which sends one request with both values, the page position,
 * the page size and the index. onRecordsLoaded() colors the loaded cells. post() moves through the
 * list, pages using two marker rows, or opens a detail page for the selected record.
 */
package unnamed;

public final class TradeDetailScreen extends QueryPage
{
    private ClockTitleBar titleLabel;
    private SoftKeyBar commandBar;
    private RatingBar backButton;
    private LoadingBar progressBar;
    /**
     * Titles and request keys come from AppSettings when set, otherwise from six built-in pairs,
     * and are paired by position. These initializers run after super(3088) returns, so the
     * constructor body can copy them into columnTitles and columnKeys.
     */
    private String[] columnNames = AppSettings.tradeColumnNames == null ? new String[]{
                              "\u6210\u4ea4\u65e5\u671f", "\u8bc1\u5238\u4ee3\u7801", "\u8bc1\u5238\u540d\u79f0", "\u4e70\u5356\u6807\u5fd7", "\u4e70\u5356\u8bf4\u660e", "\u6210\u4ea4\u4ef7\u683c" 
                              } : AppSettings.tradeColumnNames;
    private String[] columnKeys2 = AppSettings.tradeColumnKeys == null ? new String[]{
                              "1045", "1036", "1037", "1026", "1027", "1048" 
                              } : AppSettings.tradeColumnKeys;
    private String startDate;
    private String endDate;
    /** Currency code (1028) of the query, the index chosen on the date page. */
    private String orderType;

    public TradeDetailScreen(String startDate, String endDate, int currencyIndex)
    {
        super(3088);
        this.startDate = startDate;
        this.endDate = endDate;
        // The index becomes its decimal text for field 1028; e.g. 9 gives "9" and -1 gives "-1".
        this.orderType = String.valueOf(currencyIndex);
        this.columnTitles = this.columnNames;
        this.columnKeys = this.columnKeys2;
    }

    public final void update()
    {
    super.update();
    this.commandBar = new SoftKeyBar(1000, AppState.marketScreen, "\u67e5\u770b", "\u8fd4\u56de");
    this.showWidget(this.commandBar);
    this.progressBar = new LoadingBar();
    this.addWidget(this.progressBar);
    this.titleLabel = new ClockTitleBar(AppState.homeScreen, "\u4ea4 \u5272 \u5355", false);
    this.addWidget(this.titleLabel);
    if(AppState.zoom == 1)
    {
        this.backButton = new RatingBar(AppState.newsScreen, 7000);
        this.addWidget(this.backButton);
    }
    // Loading starts as soon as the widgets exist, using the current pageIndex.
    this.loadRecords();
}

    /**
     * Restarts the loading bar and shows it as a popup. It then sends request "11152" with the two
     * values in 1022 and 1023, pageIndex in 1206, pageSize in 1277 and orderType in 1028, packed
     * as one RecordFile. Paging in post() changes only pageIndex before calling this again.
     */
    private void loadRecords()
    {
        this.progressBar.stop();
        this.progressBar.start();
        this.addPopup(this.progressBar);
        TableDocument doc = TradeTables.buildParams("11152").put("1022", this.startDate).put("1023", this.endDate).putInt("1206", this.pageIndex).putInt("1277", this.pageSize).put("1028", this.orderType);
        RecordFile[] files = {
                         new RecordFile(doc.toBytes()) 
                         };
        this.sendRequestWithCode(new Request(files, 21000,  this.protocolId), 2);
    }

    public final void post(ArrayPrinter event)
    {
    // 1007 or 1006 opens the selected row and 1008 closes this screen. 7002 and 7004 page up, and
    // 7003 and 7005 page down, each giving focus to the list.
    if(event.getCode() != 1007 && event.getCode() != 1006)
    {
        if(event.getCode() == 1008)
        {
            this.view.removeScreen(this, true);
            return;
        }
        if(event.getCode() == 7004)
        {
            this.recordList.pageUp();
            this.setFocusedWidget(this.recordList);
            return;
        }
        if(event.getCode() == 7005)
        {
            this.recordList.pageDown();
            this.setFocusedWidget(this.recordList);
            return;
        }
        if(event.getCode() == 7002)
        {
            this.recordList.pageUp();
            this.setFocusedWidget(this.recordList);
            return;
        }
        if(event.getCode() == 7003)
        {
            this.recordList.pageDown();
            this.setFocusedWidget(this.recordList);
        }
        return;
    }
    // With no records there is no row to read, so a selection does nothing.
    if(this.recordCount == 0)
    {
        return;
    }
    // A first cell equal to the first fixed label moves forward by pageSize, and the second label
    // moves back; e.g. a pageSize of 20 takes pageIndex from 0 to 20 and back.
    if(this.recordList.getCurrentRow()[0].equals("\u4e0b\u4e8c\u5341\u6761"))
    {
        this.pageIndex += this.pageSize;
        this.loadRecords();
        return;
    }
    if(this.recordList.getCurrentRow()[0].equals("\u4e0a\u4e8c\u5341\u6761"))
    {
        this.pageIndex -= this.pageSize;
        this.loadRecords();
        return;
    }
    // Otherwise the detail text lists each column title with the row's value, one per line, so the
    // row needs at least as many values as columnNames has entries. The dialog shows only its
    // right label.
    int selectedIndex = this.recordList.getCursorIndex();
    String[] values = this.cellValues[selectedIndex];
    StringBuffer buffer = new StringBuffer();
    for(int i = 0; i < this.columnNames.length; i++)
    {
        buffer.append("\n").append(this.columnNames[i]).append(": ").append(values[i]);
    }
    CancelOrderPage dialog = new CancelOrderPage(this, null, buffer.toString());
    dialog.setLabels("", "\u8fd4\u56de");
    this.view.setScreen(dialog);
}

    /**
     * Colors depend only on the column: cell j of every row gets TradeTables.priceColor(j), column
     * 0 included.
     */
    protected final void onRecordsLoaded()
    {
        for(int i = 0; i < this.recordCount; i++)
        {
            this.cellColors[i][0] = TradeTables.priceColor(0);
            for(int j = 1; j < this.columnNames.length; j++)
            {
                this.cellColors[i][j] = TradeTables.priceColor(j);
            }
        }
    }
}
