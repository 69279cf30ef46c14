/*
 * Lists today's trades page by page with a "11140" request that carries the offset pageIndex and
 * the size pageSize. Choosing a 下二十条 or 上二十条 row moves the offset by pageSize and requests again.
 * Choosing a trade opens StockDetailPage for that row's stock. Column titles and keys come from
 * AppSettings, with fixed defaults.
 */
package unnamed;

//当日成交
public final class DayTradeListPage extends QueryPage {
	private ClockTitleBar titleBar;
	private SoftKeyBar buttonBar;
	private RatingBar progressBar;
	private String[] columnTitles2;
	private String[] columnCodes;

	public DayTradeListPage() {
		super(3010);
		// Titles and keys pair up by position.
		columnTitles2 = AppSettings.dayTradeTitles;
		if (columnTitles2 == null) {
			columnTitles2 = new String[] { "股票名称", "成交数量", "成交价格", "买卖类别", "成交时间" };
		}

		columnCodes = AppSettings.dayTradeCodes;
		if (columnCodes == null) {
			columnCodes = new String[] { "1037", "1047", "1048", "1026", "1046" };
		}
		columnTitles = columnTitles2;
		columnKeys = columnCodes;
	}

	public void update() {
		super.update();
		buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "行情", "返回");
		showWidget(buttonBar);
		subPage = new LoadingBar();
		addWidget(subPage);
		titleBar = new ClockTitleBar(AppState.homeScreen, "当日成交", false);
		addWidget(titleBar);
		if (AppState.zoom == 1) {
			progressBar = new RatingBar(AppState.newsScreen, 7000);
			addWidget(progressBar);
		}
		
		requestPage();
	}

	private void requestPage() {
		subPage.stop();
		subPage.start();
		addPopup(subPage);

		TableDocument doc = TradeTables.buildParams("11140")
				.putInt("1206", this.pageIndex)
				.putInt("1277", this.pageSize)
				.put("1217", "1")
				.put("1036", "")
				.put("1026", "");
		RecordFile[] content = {
			new RecordFile(doc.toBytes())
		};
		sendRequestWithCode(new Request(content, 21000, id), 2);
	}

	public void post(ArrayPrinter event) {
		if (event.getCode() == 1006 || event.getCode() == 1007) {
			// With no records there is nothing to open.
			if (recordCount == 0)
				return;
			if (recordList.getCurrentRow()[0].equals("下二十条")) {
				pageIndex += pageSize;
				requestPage();
				return;
			} else if (recordList.getCurrentRow()[0].equals("上二十条")) {
				pageIndex -= pageSize;
				requestPage();
				return;
			}
			int index = recordList.getCursorIndex();
			// A leading 上二十条 row shifts the trade rows by one; for example, cursor 3 maps to reply
			// row 2.
			if (recordList.getCells()[0][0].equals("上二十条"))
				index--;
			// The stock code stored in both globals is TradeTables.getMarketName of the row's
			// column 1036.
			AppState.appUrl = (StockCodeUtil.defaultStockCode = TradeTables.getMarketName(queryResponse.getRowValue(index, "1036")));
			navigator.setScreen(new StockDetailPage((byte) 0));
		} else if (event.getCode() == 1008) {
			navigator.removeScreen(this, true);
		} else if (event.getCode() == 7004) {
			recordList.pageUp();
			setFocusedWidget(recordList);
		} else if (event.getCode() == 7005) {
			recordList.pageDown();
			setFocusedWidget(recordList);
		} else if (event.getCode() == 7002) {
			recordList.pageUp();
			setFocusedWidget(recordList);
		} else if (event.getCode() == 7003) {
			recordList.pageDown();
			setFocusedWidget(recordList);
		}
	}

	/**
	 * Column 0 and each later column take TradeTables.priceColor of their column index.
	 */
	public void onRecordsLoaded() {
		for (int row = 0; row < recordCount; row++) {
			cellColors[row][0] = TradeTables.priceColor(0);

			for (int col = 1; col < columnTitles2.length; col++) {
				cellColors[row][col] = TradeTables.priceColor(col);
			}
		}
	}
	
}
