/*
 * Shows a loading bar as a popup, sends a single 11916 request, then fills the list from the reply
 * and hides the bar. Company codes and names are kept in two Vectors appended together, with one
 * list item added per new code. Row i of the list therefore matches element i of both Vectors, and
 * post relies on that to pick the chosen pair.
 */
package unnamed;

import java.util.Vector;

/**
 * Fund company picker opened once the fund risk agreement is accepted. The companies are those of
 * the funds on offer (11916 rows: 1115 code, 1089 name), each listed once; choosing one opens
 * FundAccountOpenScreen for it in place of this page.
 */
public final class SuccessScreen extends BasePage {
	private ScrollList list;
	private Vector codes = new Vector();
	private Vector names = new Vector();

	public SuccessScreen() {
		super(3025);
	}

	public final void update() {
		addWidget(new ClockTitleBar(AppState.homeScreen, "选择基金公司", false));
		addWidget(new SoftKeyBar(1000, AppState.marketScreen, "选定", "返回"));
		subPage = new LoadingBar();
		addWidget(subPage);
		list = new ScrollList(1000, AppState.accountScreen);
		list.setShowIndex(true);
		list.setMode(1);
		showWidget(list);
		subPage.start();
		addPopup(subPage);
		TableDocument doc = TradeTables.buildParams("11916").putInt("1206", 0).putInt("1277", 50).put("1090", "").putInt("1321", 1);
		sendRequestWithCode(new Request(new RecordFile[] {new RecordFile(doc.toBytes())}, 21000, pageId), 2);
	}

	public final void onResponse(Response response) {
		super.onResponse(response);
		subPage.stop();
		removePopup(subPage);
		RecordFile[] sections = response.getSections();
		// A reply with no sections gets the fixed retry text; a parsed document that is not ok
		// shows its own error.
		TableDocument doc = sections == null ? null : TableDocument.fromBytes(sections[0].getPayload());
		if (doc == null || !doc.isOk()) {
			MessagePage page = new MessagePage(doc == null ? "　　连接失败，请重试。" : doc.getError());
			page.markLoaded(true);
			navigator.setScreen(page);
			return;
		}
		for (int i = 0; i < doc.getRowCount(); i++) {
			String code = doc.getRowValue(i, "1115");
			// Vector.contains compares with equals, so rows with codes A, B, A give two items, and
			// A keeps the first row's name.
			if (!codes.contains(code)) {
				codes.addElement(code);
				names.addElement(doc.getRowValue(i, "1089"));
				list.addItem((String) names.lastElement());
			}
		}
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1008) {
			navigator.removeScreen(this, true);
		} else if ((event.getCode() == 1006 || event.getCode() == 1007) && codes.size() > 0) {
			int i = list.getSelectedIndex();
			navigator.removeScreen(this, true);
			navigator.setScreen(new FundAccountOpenScreen((String) codes.elementAt(i), (String) names.elementAt(i)));
		}
	}
}
