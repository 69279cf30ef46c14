/*
 * Shows a table of asset totals, one row per currency, fetched from the server. update builds the
 * soft keys, loading bar, title bar and table, then calls readData, which sends request "11104"
 * tagged with code 2. onResponse clears the loading popup and, only for code 2, decodes the first
 * section, copies each column's field into the table and colors it by column. post opens a text
 * summary of the selected row, closes the page or scrolls the table.
 */
package unnamed;

public final class AssetQueryPage extends BasePage {
	private ClockTitleBar queryButton;
	private SoftKeyBar actionBar;
	private TableMenu dataTable;
	private RatingBar progressBar;

	/**
	 * Header titles for the table, taken from AppSettings when set. Column i shows the response
	 * field named by columnCodes[i], so the codes array must be at least as long as this one.
	 */
	private String[] columnNames = AppSettings.assetColumnNames == null ? new String[] {
			"币种名称", "资金余额", "可用资金", "股票市值", "资产总值" } : AppSettings.assetColumnNames;
	private String[] columnCodes = AppSettings.assetColumnCodes == null ? new String[] {
			"1028", "1077", "1078", "1065", "1087" } : AppSettings.assetColumnCodes;
	/**
	 * Stays zero until a successful response fills the table, so post ignores selection while
	 * loading or when the answer had no rows.
	 */
	private int rowCount = 0;
	private String[][] rowData= null;
	private String[][] cellData;
	private MessagePage messageDialog;

	/* 默认构造方法 */
	public AssetQueryPage() {
		super(3006);
	}

	/* 页面绘制方法 */
	public final void update() {

		// 设置功能菜单
		this.actionBar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
		super.showWidget(this.actionBar);
		// 创建子页面
		subPage = new LoadingBar();
		super.addWidget(subPage);

		// 设置标题栏
		this.queryButton = new ClockTitleBar(AppState.homeScreen, "资产查询", false);
		addWidget(queryButton);

		dataTable = new TableMenu(2000, (byte)0);
		dataTable.setHeaders(columnNames, false);
		dataTable.setTitle(" 读取中...... ");

		super.showWidget(dataTable);
		if (AppState.zoom == 1) {
			this.progressBar = new RatingBar(AppState.newsScreen, 7000);
			addWidget(this.progressBar);
		}

		// 发起初始化请求
		readData();
	}

	/* 处理页面事件的方法 */
	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1007 || event.getCode() == 2007
				|| event.getCode() == 2006) {
			// 确保记录件数非0
			if (rowCount == 0) {
				return;
			}
			// 确定选中选项的索引
			dataTable.getCursorIndex();
			// 设置页面内容
			String[] strings = dataTable.getCurrentRow();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < columnNames.length; i++) {
				// The first pair gets no leading newline, so two columns give "币种名称: X\n资金余额: Y".
				// strings must have an entry for every column title.
				if(i==0){
					sb.append(columnNames[i]).append(": ")
					.append(strings[i]);
				}else{
					sb.append("\n").append(columnNames[i]).append(": ")
					.append(strings[i]);
				}
				
			}
			// 显示资产详情
			navigator.setScreen(new ConfirmListDialog("资产查询", sb
					.toString(), this, "", "返回"));
		} else if (event.getCode() == 1008 || event.getCode() == 2008) {
			// 退出页
			navigator.removeScreen(this, true);
		} else if (event.getCode() == 7004) {
			// 左键翻页
			this.dataTable.moveLeft();
			this.setFocusedWidget(this.dataTable);
		} else if (event.getCode() == 7005) {
			// 右键翻页
			this.dataTable.moveRight();
			this.setFocusedWidget(this.dataTable);
		} else if (event.getCode() == 7002) {
			// 上翻一页
			this.dataTable.pageUp();
			this.setFocusedWidget(this.dataTable);
		} else if (event.getCode() == 7003) {
			// 下翻一页
			this.dataTable.pageDown();
			this.setFocusedWidget(this.dataTable);
		}
	}
	
	/** 读取数据 */
	private void readData() {
		// 创建子页面以显示等待动画
				subPage.stop();
				subPage.start();
				addPopup(subPage);
				// 将参数组装为数据区
				TableDocument _p = TradeTables.buildParams("11104")
				.put("1028", "");
				_p.put("1234", "1");
				RecordFile[] sec = { new RecordFile(_p.toBytes()) };
				// Code 2 is the value onResponse checks before it treats an answer as this query's
				// table.
				sendRequestWithCode(new Request(sec, 21000, this.pageId), 2);
	}

	/** 服务器回应 */
	public void onResponse(Response response) {
		super.onResponse(response);
		// The loading popup is removed before any branch, so it does not stay up on the failure
		// paths.
		this.subPage.stop();
		removePopup(subPage);

		// 接受应答数据
		RecordFile[] sec = response.getSections();
		if (sec == null) {
			this.messageDialog = new MessagePage("　　连接失败，请重试。");
			this.messageDialog.markLoaded(true);

			navigator.setScreen(this.messageDialog);
			return;
		}
		int freq;
		// The code of the request being answered comes from the socket manager when AppState.frame
		// is 1, and from the request queue otherwise.
		if (AppState.frame == 1) {
			freq = SocketManager.getRequestCode();
		} else {
			freq = RequestQueue.getRequestCode();
		}

		if (freq == 2) {
			rowData=null;
			cellData=null;
			
			// 应答数据为空
			if (sec == null) {
				this.messageDialog = new MessagePage("读取失败");
				this.messageDialog.markLoaded(true);
				navigator.setScreen(this.messageDialog);
				return;
			}
			// 读取第1分区
			RecordFile sec2=sec[0];
			// 从应答区读取记录
			TableDocument doc = TableDocument.fromBytes(sec2.getPayload());
			// A document that is not ok shows its error as a message, closes this page and
			// clears the shared params.
			if(!doc.isOk()){
				this.messageDialog = new MessagePage(doc.getError());
				this.messageDialog.markLoaded(true);
				navigator.setScreen(this.messageDialog);
				navigator.removeScreen(this, true);
				
				TradeTables.setParams(null);
				return;
			}
			// Both arrays are sized rows by columns. With zero rows they are empty,
			// cellData.length stays 0, and the no-record title set below is kept.
			rowCount = doc.getRowCount();
			rowData = new String[rowCount][columnNames.length];
			cellData = new String[rowData.length][columnNames.length];
			int[][] cellColors = new int[rowCount][columnNames.length];
			if (rowCount > 0) {
				// 读取业务数据
				rowData = new String[rowCount][columnNames.length];
				for (int x=0;x<rowCount;x++) {
					for (int i = 0; i < columnNames.length; i++) {
						rowData[x][i] = doc.getRowValue(x,
								columnCodes[i]);
						cellData[x][i] = doc.getRowValue(x,
								columnCodes[i]);
					}
				}
				// 读取颜色数据
				int j;
				for (int x = 0; x < rowCount; x++) {
					// Colors depend only on the column index, not on the cell value, so every row
					// gets the same color pattern.
					cellColors[x][0] = TradeTables.priceColor(0);
					for (j= 1; j < columnNames.length; j++) {
						cellColors[x][j] = TradeTables.priceColor(j);
					}
				}
			} else {
				dataTable.setTitle(" - 无记录 - ");
			}
			

			if(cellData.length==0){
				
			}else{
				// Any rows blank the title that held the loading text.
				dataTable.setTitle("         ");
			}
			dataTable.setCodes(columnCodes);
			dataTable.setCells(cellData, cellColors);
			showWidget(dataTable);

		}

	}

}
