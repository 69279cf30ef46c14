/*
 * Lists fund movements between the dates passed to the constructor, a page at a time, using
 * QueryPage's paging state, table and cell arrays. sendQuery sends "11150" with the begin and end
 * dates, 1028 set to 0, and the page offset and size. Selecting a marker row moves pageIndex by
 * pageSize and queries again. Selecting a record shows its fields in a CancelOrderPage built with
 * null parameters and only a back label.
 */
package unnamed;

/**
 * 资金流水
 */
public final class FundFlowPage extends QueryPage {
	// 标题栏
	private ClockTitleBar queryButton;
	// 功能菜单
	private SoftKeyBar actionBar;
	private RatingBar progressBar;
	private String[] columnNames = AppSettings.fundFlowColumnNames == null ? new String[] {
			"成交日期", "成交数量", "业务名称", "发生金额", "剩余金额 " }
			: AppSettings.fundFlowColumnNames;
	private String[] columnCodes = AppSettings.fundFlowColumnCodes == null ? new String[] {
			"1045", "1047", "1083", "1080", "1081" }
			: AppSettings.fundFlowColumnCodes;
	/**
	 * Kept for every sendQuery, so paging keeps the same date range.
	 */
	private String beginDate;
	private String endDate;

	public FundFlowPage(String beginDate, String endDate) {
		super(3051);
		this.beginDate = beginDate;
		this.endDate = endDate;
		// Runs after the field initializers, which only happen once super(3051) has returned.
		super.columnTitles=columnNames;
		super.columnKeys=columnCodes;
	}

	/* 页面绘制方法 */
	public final void update() {
		super.update();
		// 设置功能菜单
		actionBar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
		showWidget(actionBar);

		// 创建子页面以显示等待动画
		subPage = new LoadingBar();
		addWidget(subPage);

		// 设置标题栏
		queryButton = new ClockTitleBar(AppState.homeScreen, "资金流水", false);
		addWidget(queryButton);

		if (AppState.zoom == 1) {
			this.progressBar = new RatingBar(AppState.newsScreen, 7000);
			addWidget(this.progressBar);
		}
		// 发起初始化请求
		sendQuery();
	}

	/* 请求信息表的方法 */
	private void sendQuery() {
		// 创建子页面
		subPage.stop();
		subPage.start();
		addPopup(subPage);
		// 将参数组装为数据区
		TableDocument _p = TradeTables.buildParams("11150")
				.put("1022", beginDate).put("1023", endDate).putInt("1028",
						0).putInt("1206", pageIndex).putInt("1277", pageSize);
		// 将参数组装为数据区并发送请求
		RecordFile[] sec = { new RecordFile(_p.toBytes()) };
		sendRequestWithCode(new Request(sec, 21000, pageId), 2);
	}

	public final void post(ArrayPrinter event) {
		// Only codes 1007 and 1006 open a row, and only 1008 closes the page.
		if (event.getCode() == 1007 || event.getCode() == 1006) {
			// 确保记录件数非0
			if (recordCount == 0) {
				return;
			}
			if ((recordList.getCurrentRow())[0].equals("下二十条")) {
				pageIndex += pageSize;
				sendQuery();
				return;
			}
			if ((recordList.getCurrentRow())[0].equals("上二十条")) {
				pageIndex -= pageSize;
				sendQuery();
				return;
			}
			// 确定选中选项的索引
			int num = recordList.getCursorIndex();
			// 设置页面内容
			String[] strings = cellValues[num];
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < columnNames.length; i++) {
				// Every pair, the first included, is preceded by a newline, so the text opens with
				// a blank line.
				sb.append("\n").append(columnNames[i]).append(": ").append(
						strings[i]);
			}
			// No request parameters are passed and the left label is empty, leaving only 返回 on the
			// detail page.
			CancelOrderPage cancelOrderPage = new CancelOrderPage(this, null, sb
					.toString());
			cancelOrderPage.setLabels("", "返回");
			navigator.setScreen(cancelOrderPage);
		} else if (event.getCode() == 1008) {
			// 退出页
			navigator.removeScreen(this, true);
		} else if (event.getCode() == 7004) {
			// 左键翻页
			this.recordList.moveLeft();
			this.setFocusedWidget(this.recordList);
		} else if (event.getCode() == 7005) {
			// 右键翻页
			this.recordList.moveRight();
			this.setFocusedWidget(this.recordList);
		} else if (event.getCode() == 7002) {
			// 上翻一页
			this.recordList.pageUp();
			this.setFocusedWidget(this.recordList);
		} else if (event.getCode() == 7003) {
			// 下翻一页
			this.recordList.pageDown();
			this.setFocusedWidget(this.recordList);
		}
	}

	/* 初始化数据 */
	protected final void onRecordsLoaded() {
		// 初始化单元格颜色
		for (int i = 0; i < recordCount; i++) {
			// Colors depend on the column index alone, as in the other query pages.
			this.cellColors[i][0] = TradeTables.priceColor(0);
			for (int j = 1; j < this.columnNames.length; j++) {
				this.cellColors[i][j] = TradeTables.priceColor(j);
			}
		}
	}
}
