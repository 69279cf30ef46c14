package unnamed;

/**
 * 基金撤单: the cancellable fund orders of the last 30 days (11908 with 1214 = 1), 20 rows a page.
 * Choosing one asks for confirmation, then a CancelOrderPage sends the fund cancel 11902 (fund
 * code 1090 and contract 1042 of the row) and opens this list again after a successful cancel.
 */
public final class FundCancelListPage extends QueryPage {

	public FundCancelListPage() {
		super(3019);
		columnTitles = new String[] {"基金名称", "委托状态", "委托份额", "委托金额", "委托类别", "申报时间", "合同号", "基金代码"};
		columnKeys = new String[] {"1091", "1043", "1111", "1093", "1283", "1038", "1042", "1090"};
	}

	public final void update() {
		super.update();
		addWidget(new SoftKeyBar(1000, AppState.marketScreen, "撤单", "返回"));
		subPage = new LoadingBar();
		addWidget(subPage);
		addWidget(new ClockTitleBar(AppState.homeScreen, "基金撤单", false));
		sendQuery();
	}

	private void sendQuery() {
		subPage.start();
		addPopup(subPage);
		TableDocument doc = TradeTables.buildParams("11908").put("1022", TradeTables.getRecentStartDate())
				.put("1023", TradeTables.getToday()).putInt("1214", 1).putInt("1206", pageIndex).putInt("1277", pageSize);
		sendRequestWithCode(new Request(new RecordFile[] {new RecordFile(doc.toBytes())}, 21000, pageId), 2);
	}

	/**
	 * Reply row of the cursor; a leading "上二十条" row shifts the list rows down by one.
	 */
	private int replyRow() {
		return recordList.getCursorIndex() - (recordList.getCells()[0][0].equals("上二十条") ? 1 : 0);
	}

	/**
	 * One "title: value" line per column of the cursor row.
	 */
	private String detail() {
		StringBuffer sb = new StringBuffer();
		String[] row = cellValues[recordList.getCursorIndex()];
		for (int i = 0; i < columnTitles.length; i++) {
			sb.append(columnTitles[i]).append(": ").append(row[i]).append("\n");
		}
		return sb.toString();
	}

	public final void post(ArrayPrinter event) {
		int code = event.getCode();
		if (code == 1008) {
			navigator.removeScreen(this, true);
		} else if ((code == 1006 || code == 1007) && recordCount > 0) {
			String first = recordList.getCurrentRow()[0];
			if (first.equals("下二十条") || first.equals("上二十条")) {
				pageIndex += first.equals("下二十条") ? pageSize : -pageSize;
				sendQuery();
				return;
			}
			navigator.setScreen(new ConfirmListDialog("基金撤单", detail() + "\n      是否撤单？", this, "确认", "取消"));
		} else if (code == 6007) {
			int n = replyRow();
			CancelOrderPage page = new CancelOrderPage(this, TradeTables.buildParams("11902")
					.put("1090", queryResponse.getRowValue(n, "1090")).put("1042", queryResponse.getRowValue(n, "1042")), detail());
			page.setLabels("", "返回");
			page.markRetryAllowed(true);
			navigator.setScreen(page);
			page.submitCancel(0);
		}
	}

	protected final void onRecordsLoaded() {
		for (int i = 0; i < recordCount; i++) {
			for (int j = 0; j < columnTitles.length; j++) {
				cellColors[i][j] = TradeTables.priceColor(j);
			}
		}
	}
}
