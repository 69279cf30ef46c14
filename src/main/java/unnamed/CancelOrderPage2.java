/*
 * Lists the user's cancellable orders a page at a time and submits the cancel for a chosen one.
 * Paging state, the table, the decoded response and the cell arrays come from QueryPage, and the
 * constructor hands it this page's column titles and keys. update builds the widgets and calls
 * sendQuery, which asks for "11132" starting at pageIndex. In post, a marker row moves pageIndex
 * by pageSize and queries again, an order row opens a confirmation, and code 6007 shows a wait
 * message and runs showDetail, which builds request "11114" and hands it to CancelOrderPage.
 */
package unnamed;

/* Cancel Order Page 2 */
// 委托撤单
public final class CancelOrderPage2 extends QueryPage {
	// 标题栏
	private ClockTitleBar cancelButton;
	// 功能菜单
	private SoftKeyBar actionBar;

	private RatingBar progressBar;
	private String[] columnNames = AppSettings.cancelColumnNames == null ? new String[] {
			"股票名称", "委托数量", "委托价格", "买卖类别", "申报时间", "股票代码",
			"合同号" } : AppSettings.cancelColumnNames;
	private String[] columnCodes = AppSettings.cancelColumnCodes == null ? new String[] {
			"1037", "1040", "1041", "1026", "1039", "1036", "1042" } : AppSettings.cancelColumnCodes;

	/* 构造方法 */
	public CancelOrderPage2() {

		super(3008);

		// Field initializers run only after super(3008) returns, so the arrays are handed to the
		// base class here rather than earlier.
		super.columnTitles=columnNames;
		super.columnKeys=columnCodes;
	}

	/* 页面绘制方法 */
	public final void update() {
		super.update();
		
		// 设置功能菜单
		actionBar = new SoftKeyBar(1000, AppState.marketScreen, "撤单", "返回");
		showWidget(actionBar);

		// 创建子页面以显示等待动画
		subPage = new LoadingBar();
		addWidget(subPage);

		// 设置标题栏
		cancelButton = new ClockTitleBar(AppState.homeScreen, "委托撤单", false);
		addWidget(cancelButton);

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
		TableDocument _p = TradeTables.buildParams("11132")
				.putInt("1206", pageIndex).putInt("1277", pageSize)
				.put("1036", "").put("1026", "");
		// 将参数组装为数据区并发送请求
		RecordFile[] sec = { new RecordFile(_p.toBytes()) };
		sendRequestWithCode(new Request(sec, 21000, pageId), 2);
	}

	/* 处理页面事件的方法 */
	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1007 || event.getCode() == 1006) {
			// 确保记录件数非0
			if (recordCount == 0) {
				return;
			}
			// Marker rows in the first column step pageIndex by pageSize. With a pageSize of 20,
			// 下二十条 moves pageIndex from 0 to 20, and 上二十条 moves it back to 0.
			if ((recordList.getCurrentRow())[0].equals("下二十条")) {
				pageIndex = pageIndex + pageSize;
				sendQuery();
				return;
			}
			if ((recordList.getCurrentRow())[0].equals("上二十条")) {
				pageIndex = pageIndex - pageSize;
				sendQuery();
				return;
			}
			// 确定选中选项的索引
			int num = recordList.getCursorIndex();
			// A leading 上二十条 row shifts table rows by one against the response rows, so cursor 3
			// reads response row 2.
			if ((recordList.getCells()[0][0]).equals("上二十条")) {
				num--;
			}
			// 设置页面内容
			StringBuffer sb = new StringBuffer();
			sb.append("操作类别: ").append("撤单");
			sb.append("\n").append("买卖方向: ")
					.append(queryResponse.getRowValue(num, "1027"));
			sb.append("\n").append("股票代码: ")
					.append(queryResponse.getRowValue(num, "1036"));
			sb.append("\n").append("股票名称: ")
					.append(queryResponse.getRowValue(num, "1037"));
			sb.append("\n").append("委托编号: ").append(queryResponse.getRowValue(num, "1042"));
			sb.append("\n").append("\n").append("      是否撤单？");
			// 显示撤单确认对话框
			navigator.setScreen(new ConfirmListDialog("委托撤单", sb
					.toString(), this, "确认", "取消"));

		} else if (event.getCode() == 1008 || event.getCode() == 2008) {
			// 退出页
			navigator.removeScreen(this, true);
		} else if (event.getCode() == 6007)
		{
			MessagePage msgPage = new MessagePage("　　委托请求提交中，请稍候……");
			navigator.setScreen(msgPage);
			showDetail();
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

	/* 提交撤单请求的方法 */
	private void showDetail() {
		int num = recordList.getCursorIndex();
		String[] s = cellValues[num];
		// 有“上二十条”行时，应答数据的行号少一
		if ((recordList.getCells()[0][0]).equals("上二十条")) {
			num--;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("合 同 号: ").append(
				(queryResponse).getRowValue(num, "1042"));
		// Only the first six titles are listed; the seventh, the contract number, is already on
		// the first line from the response.
		for (int i = 0; i < 6; i++) {
			sb.append("\n").append(columnNames[i]).append(": ").append(s[i]);
		}
		// 撤单请求的字段
		String[] fnames = { "1036", "1037", "1026",
				"1042", "1019", "1003" };
		// 取选中项的值组装参数
		TableDocument _p = TradeTables.buildParams("11114").put("1212", "1");
		// Each listed field is copied from the selected response row under the same key, so the
		// cancel request carries that order's values.
		for (int i = 0; i < fnames.length; i++) {
			_p.put(fnames[i],
					(queryResponse).getRowValue(num,
							fnames[i]));
		}
		// 撤单
       CancelOrderPage page2=new CancelOrderPage(this, _p, sb
          .toString());
       page2.setLabels("", "返回");
       page2.markCancelSucceeded(true);
       navigator.setScreen(page2);
		page2.submitCancel(2);
	}

	/* 初始化数据 */
	protected final void onRecordsLoaded() {
		// 初始化单元格颜色
		for (int i = 0; i < recordCount; i++) {
			// Colors follow the column index only, giving the same pattern for every record.
			this.cellColors[i][0] = TradeTables.priceColor(0);
			for (int j = 1; j < this.columnNames.length; j++) {
				this.cellColors[i][j] = TradeTables.priceColor(j);
			}
		}
	}

}
