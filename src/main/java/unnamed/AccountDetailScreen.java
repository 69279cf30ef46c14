/*
 * Shows a table of account rows fetched from the server and lets the user open one row as a text
 * dialog. update builds the widgets and sends a request with code 2. onResponse reads the request
 * code back and, for code 2, copies each row's values by column key into rows. It then hands those
 * values, with a grid of per-column color values, to the table. post reads rows at the table's
 * cursor, so it relies on onResponse having filled them; until then recordCount stays 0 and the
 * detail action does nothing.
 */
package unnamed;

// 明细查询页面
public final class AccountDetailScreen extends BasePage {

	private ClockTitleBar header;
	private SoftKeyBar commandBar;
	private TableMenu resultList;
	private MessagePage alert;
	private RatingBar progressBar;
	private String[] columnTitles;
	private String[] columnKeys;
	private int recordCount;
	private String[][] rows;

	public AccountDetailScreen() {
		super(3081);
		columnTitles = null;
		columnKeys = null;
		recordCount = 0;
		rows = null;
		// Titles and keys are paired by index: every loop runs to columnTitles.length and reads
		// columnKeys at the same index, so a custom keys array must be at least as long as the
		// titles array.
		columnTitles = AppSettings.customColumnTitles == null ? new String[] { "银行代码", "银行名称", "币种", "资金账号", "资金余额",
				"可用资金", "可取资金" } : AppSettings.customColumnTitles;
		columnKeys = AppSettings.customColumnKeys == null ? new String[] { "1186", "1187", "1028", "1017", "1077",
				"1078", "1079" } : AppSettings.customColumnKeys;
	}

	public final void update() {
		commandBar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
		showWidget(commandBar);
		subPage = new LoadingBar();
		addWidget(subPage);

		header = new ClockTitleBar(AppState.homeScreen, "资金账号明细", false);
		addWidget(header);
		resultList = new TableMenu(2000, (byte) 0);
		resultList.setHeaders(columnTitles, false);
		resultList.setTitle(" 读取中...... ");
		showWidget(resultList);
		if (AppState.zoom == 1) {
			progressBar = new RatingBar(AppState.newsScreen, 7000);
			addWidget(progressBar);
		}

		// The loading bar is restarted and shown as a popup; onResponse stops and removes it as
		// soon as any reply arrives.
		subPage.stop();
		subPage.start();
		addPopup(subPage);
		TableDocument doc = TradeTables.buildParams("12092");
		RecordFile[] files = { new RecordFile(doc.toBytes()) };
		sendRequestWithCode(new Request(files, 21000, id), 2);
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1007 || event.getCode() == 2007 || event.getCode() == 2006) {
			// With no loaded rows there is nothing under the cursor, and rows may still be null.
			if (recordCount == 0) {
				return;
			}
			int row = resultList.getCursorIndex();
			String[] cells = rows[row];
			StringBuffer buffer = new StringBuffer();
			// Builds one "title: value" line per column, separated by newlines; with seven columns
			// the dialog text has seven lines in title order.
			for (int i = 0; i < columnTitles.length; i++) {
				if (i == 0) {
					buffer.append(columnTitles[i]).append(": ").append(cells[i]);
				} else {
					buffer.append("\n").append(columnTitles[i]).append(": ").append(cells[i]);
				}
			}
			navigator.setScreen(new ConfirmListDialog("资金账号明细", buffer.toString(), this, "确定", "取消"));
			return;
		}
		if (event.getCode() == 1008 || event.getCode() == 2008) {
			navigator.removeScreen(this, true);
			return;
		}
		if (event.getCode() == 7004) {
			resultList.moveLeft();
			setFocusedWidget(resultList);
			return;
		}
		if (event.getCode() == 7005) {
			resultList.moveRight();
			setFocusedWidget(resultList);
			return;
		}
		if (event.getCode() == 7002) {
			resultList.pageUp();
			setFocusedWidget(resultList);
			return;
		}
		if (event.getCode() == 7003) {
			resultList.pageDown();
			setFocusedWidget(resultList);
		}
	}

	public final void onResponse(Response response) {
		super.onResponse(response);
		subPage.stop();
		removePopup(subPage);
		RecordFile[] files;
		// A reply with no sections is reported as a connection failure, and the table keeps its
		// loading title.
		if ((files = response.getSections()) == null) {
			alert = new MessagePage("　　连接失败，请重试。");
			alert.markLoaded(true);
			navigator.setScreen(alert);
			return;
		}
		int mode;
		// The request code is read from whichever transport AppState.frame selects; 2 matches the
		// list request sent in update.
		if (AppState.frame == 1) {
			mode = SocketManager.getRequestCode();
		} else {
			mode = RequestQueue.getRequestCode();
		}
		if (mode == 2) {
			rows = null;
			if (files == null) {
				alert = new MessagePage("读取失败");
				alert.markLoaded(true);
				navigator.setScreen(alert);
				return;
			}
			RecordFile file;
			TableDocument doc;
			// A document that is not ok is treated as an error whose text is the message; the page
			// reopens and the shared params are cleared.
			if (!(doc = TableDocument.fromBytes((file = files[0]).getPayload())).isOk()) {
				alert = new MessagePage(doc.getError());
				alert.markLoaded(true);
				navigator.setScreen(alert);
				navigator.removeScreen(this, true);
				TradeTables.setParams(null);
				return;
			}
			recordCount = doc.getRowCount();
			rows = new String[recordCount][columnTitles.length];
			// counts holds one color value per cell. Column 0 is set on its own line, but every
			// cell gets TradeTables.priceColor of its column index, so all rows share the same
			// colors.
			int[][] counts = new int[recordCount][columnTitles.length];
			if (recordCount > 0) {
				rows = new String[recordCount][columnTitles.length];
				for (int i = 0; i < recordCount; i++) {
					for (int j = 0; j < columnTitles.length; j++) {
						rows[i][j] = doc.getRowValue(i, columnKeys[j]);
					}
				}
				for (int i = 0; i < recordCount; i++) {
					counts[i][0] = TradeTables.priceColor(0);
					for (int j = 1; j < columnTitles.length; j++) {
						counts[i][j] = TradeTables.priceColor(j);
					}
				}
			} else {
				// With zero rows both arrays are empty, so the table receives empty data under the
				// no-record title.
				resultList.setTitle(" - 无记录 - ");
			}
			// Any loaded rows replace the loading title with blanks.
			if (rows.length != 0) {
				resultList.setTitle("         ");
			}
			resultList.setCodes(columnKeys);
			resultList.setCells(rows, counts);
			showWidget(resultList);
		}
	}
}
