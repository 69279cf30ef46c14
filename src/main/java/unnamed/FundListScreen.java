/*
 * Shows a paged table of funds. requestPage sends request 11916 with the current offset and page
 * size, and onResponse fills the table from the reply, adding "上二十条" and "下二十条" rows for paging.
 * Selecting a paging row moves offset by pageSize and requests again; selecting a fund row opens a
 * text page listing each header with that row's value. The rows array and the table's cells share
 * one index, paging rows included, so the cursor index picks the matching entry of rows.
 */
package unnamed;

public final class FundListScreen extends BasePage
{
    // 基金名称,基金净值 ,基金公司,基金公司代码,基金状态, 基金代码
    private String[] headers = FundColumns.fundHeaders==null? new String[]{"基金名称", "基金净值", "基金公司", "基金公司代码", "基金状态",
            "基金代码"}:FundColumns.fundHeaders;
    /**
     * Columns are looked up by the same index as headers, so both arrays must have the same
     * length. The defaults apply only when FundColumns leaves a value null.
     */
    private String[] codes = FundColumns.fundCodes==null? new String[]{"1091", "1094", "1089", "1115", "1123", "1090"}:FundColumns.fundCodes;
    private ClockTitleBar titleBar;
    private SoftKeyBar commandBar;
    private TableMenu table;
    private MessagePage messageDialog;
    /**
     * Rows asked for per request (key 1277); offset (key 1206) moves by this much per page.
     */
    private int pageSize = 20;
    private int offset = 0;
    /**
     * Table rows as last set, paging rows included.
     */
    private String[][] rows = null;
    private RatingBar actionButton;
    /**
     * Total fund count from key 1289 of the last non-empty reply; it decides whether a "下二十条" row
     * is added.
     */
    private int totalCount = 0;
    /**
     * Fund rows in the last reply, not counting paging rows; a value of 0 blocks selection in
     * post().
     */
    private int rowCount = 0;

    public FundListScreen()
    {
        super(3053);
    }

    public final void update()
    {
        commandBar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
        showWidget(commandBar);
        loadingView = new LoadingBar();
        addWidget(loadingView);
        titleBar = new ClockTitleBar(AppState.homeScreen, "基金信息", false);
        addWidget(titleBar);
        table = new TableMenu(2000, (byte) 0);
        table.setHeaders(this.headers, false);
        table.setTitle(" 读取中...... ");
        showWidget(table);
        if (AppState.zoom == 1)
        {
            actionButton = new RatingBar(AppState.newsScreen, 7000);
            addWidget(actionButton);
        }
        requestPage();
        
    }

    /**请求当前页的基金列表*/
    private void requestPage()
    {
        loadingView.stop();
        loadingView.start();
        addPopup(loadingView);
        // Key 1090 is sent empty and key 1321 as 1; onResponse recognises the reply by request
        // code 2.
        TableDocument params = TradeTables.buildParams("11916").putInt("1206", this.offset).putInt("1277", this.pageSize).put("1090", "").putInt("1321", 1);


        RecordFile[] items = new RecordFile[]
        {
            new RecordFile(params.toBytes())
        };
        Request request = new Request(items, 21000, this.id);
        sendRequestWithCode(request, 2);
    }
 //交互
	
	/**处理EVENT事件,发送请求*/
	public final void post(ArrayPrinter anEvent)
	{
		if(anEvent.getCode() == 2007 || anEvent.getCode()== 2006|| anEvent.getCode()== 1007 || anEvent.getCode()== 1006)
		{
			// With no fund rows there are no paging rows either, so nothing can be selected.
			if(this.rowCount==0) return;
			// Paging rows are recognised by the text in cell 0. Example: at offset 20, choosing
			// "上二十条" sets offset to 0 and reloads the first page.
			if(this.table.getCurrentRow()[0].equals("下二十条")) {
				offset +=pageSize;
				requestPage();
				return;
			} else if(this.table.getCurrentRow()[0].equals("上二十条")){
				offset -=pageSize;			
				requestPage();
				return;
			}
			
			if(this.rowCount==0) return;
			int selected = this.table.getCursorIndex();//当前选中行
			// rows carries the same leading paging row as the table, so the cursor index needs no
			// adjustment; each header and its value form one "header: value" line.
			String[] rowValues = this.rows[selected];
			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<headers.length;i++) {
				if(i==0) {
					buffer.append(headers[i]).append(": ").append(rowValues[i]);
				} else {
					buffer.append("\n").append(headers[i]).append(": ").append(rowValues[i]);
				}
			}
			CancelOrderPage dialog = new CancelOrderPage(this,null,buffer.toString());
			// The left label is empty, so only "返回" is offered.
			dialog.setLabels("","返回");
			navigator.setScreen(dialog);
			

		}
		else if(anEvent.getCode() == 1008 || anEvent.getCode() == 2008)
		{
			navigator.removeScreen(this, true);
			
		}
		else if(anEvent.getCode() == 7004)
		{
			// Each move also returns focus to the table.
			this.table.moveLeft();
			this.setFocusedWidget(this.table);
			return;
		}
		else if(anEvent.getCode() == 7005)
		{
			this.table.moveRight();
			this.setFocusedWidget(this.table);
			return;
		}
		else if(anEvent.getCode() == 7002)
		{
			this.table.pageUp();
			this.setFocusedWidget(this.table);
			return;
		}
		else if(anEvent.getCode() == 7003)
		{
			this.table.pageDown();
			this.setFocusedWidget(this.table);
			return;
		}
	}
	
	/**显示网络数据*/
	public final void onResponse(Response aResponse)
	{
		// The loading bar is hidden for every reply before it is examined, whatever its request
		// code.
		super.onResponse(aResponse);
		this.loadingView.stop();
		this.removePopup(this.loadingView);
		RecordFile[] items = aResponse.getSections();
		int requestCode;
		if(AppState.frame == 1)
		{
			requestCode = SocketManager.getRequestCode();
		}
		else
		{
			requestCode = RequestQueue.getRequestCode();
		}

		if(items == null)
		{
			this.messageDialog = new MessagePage("　　连接失败，请重试。");
			this.messageDialog.markLoaded(true);
			navigator.setScreen(this.messageDialog);
			return;
		}

		if(requestCode == 2)
		{
			this.rows = null;
			if(items == null)
			{
				this.messageDialog = new MessagePage("读取失败");
				this.messageDialog.markLoaded(true);
				navigator.setScreen(this.messageDialog);
				return;
			}

			TableDocument result = TableDocument.fromBytes(items[0].getPayload());
			// A result with an error: the error is shown and this screen closes.
			if(!result.isOk())
			{
				this.messageDialog = new MessagePage(result.getError());
				this.messageDialog.markLoaded(true);
				navigator.setScreen(this.messageDialog);
				navigator.removeScreen(this, true);
				return;
			}

			this.rowCount = result.getRowCount();
			// Each fund row has one cell per header, read through codes at the same column index.
			this.rows = new String[this.rowCount][this.headers.length];
			int[][] cellColors = new int[this.rowCount][this.headers.length];
			if(this.rowCount > 0)
			{
				this.totalCount = result.getIntValue("1289");
				this.rows = new String[this.rowCount][this.headers.length];
				for(int row = 0; row < this.rowCount; row++)
				{
					for(int col = 0; col < this.headers.length; col++)
					{
						this.rows[row][col] = result.getRowValue(row, this.codes[col]);
					}
				}

				for(int row = 0; row < this.rowCount; row++)
				{
					// Every column, column 0 included, is coloured by TradeTables.priceColor of
					// its column index.
					cellColors[row][0] = TradeTables.priceColor(0);
					for(int col = 1; col < this.headers.length; col++)
					{
						cellColors[row][col] = TradeTables.priceColor(col);
					}
				}

				// 不是第一页时在首行插入翻页项
				if(this.offset > 0)
				{
					// When offset is past 0, a one-cell "上二十条" row with a one-entry colour row is
					// inserted at index 0, and the fund rows shift down by one.
					String[][] oldRows = this.rows;
					this.rows = null;
					this.rows = new String[oldRows.length + 1][];
					System.arraycopy(oldRows, 0, this.rows, 1, oldRows.length);
					this.rows[0] = new String[1];
					this.rows[0][0] = "上二十条";
					int[][] oldColors = cellColors;
					cellColors = new int[cellColors.length + 1][];
					System.arraycopy(oldColors, 0, cellColors, 1, oldColors.length);
					cellColors[0] = new int[1];
					cellColors[0][0] = 16777215;
				}

				// 还有后续记录时在末行追加翻页项
				if(this.offset + this.pageSize < this.totalCount)
				{
					// A "下二十条" row is appended while offset + pageSize < totalCount. Example:
					// offset 20, page size 20, total 45 gives 40 < 45, so page two shows up to 20
					// funds between two paging rows, 22 rows in all.
					String[][] oldRows = this.rows;
					this.rows = null;
					this.rows = new String[oldRows.length + 1][];
					System.arraycopy(oldRows, 0, this.rows, 0, oldRows.length);
					this.rows[this.rows.length - 1] = new String[1];
					this.rows[this.rows.length - 1][0] = "下二十条";
					int[][] oldColors = cellColors;
					cellColors = new int[cellColors.length + 1][];
					System.arraycopy(oldColors, 0, cellColors, 0, oldColors.length);
					cellColors[this.rows.length - 1] = new int[1];
					cellColors[this.rows.length - 1][0] = 16777215;
				}
			}
			else
			{
				// With zero rows, rows is an empty array, so this title survives the length check
				// below.
				this.table.setTitle(" - 无记录 - ");
			}

			if(this.rows.length != 0)
				this.table.setTitle("         ");

			this.table.setCodes(this.codes);
			this.table.setCells(this.rows, cellColors);
			
			this.showWidget(this.table);
			
		}
	}
}
