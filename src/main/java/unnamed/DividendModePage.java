/*
 * Shows a form with a fund-code text field and a two-choice mode, and checks the code length when
 * the user confirms. It then opens a confirmation dialog, and the 11910 request is sent only on
 * that dialog's event 6007, with a loading bar shown meanwhile. onResponse stops the bar and
 * closes the page. It then shows either the contract number (column 1042 of row 0) or the reply's
 * error. The loading bar is created in update and used by post and onResponse, so update must run
 * first.
 */
package unnamed;

/**
 * 分红方式: sets how an open fund pays its dividends. After confirmation, 11910 sends the fund
 * code (1090) and the chosen mode (1096: 0 红利再投资, 1 现金红利); the reply's contract number is
 * shown and the page closes.
 */
public final class DividendModePage extends BasePage {
	private InputForm form;

	public DividendModePage() {
		super(3062);
	}

	public final void update() {
		addWidget(new ClockTitleBar(AppState.homeScreen, "分红方式", false));
		addWidget(new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回"));
		subPage = new LoadingBar();
		addWidget(subPage);
		form = new InputForm(this, new String[] {"基金代码", "分红方式"}, new int[] {0, 3}, new Object[] {null, new String[] {"红利再投资", "现金红利"}}, 1000);
		showWidget(form);
		addPopup(form);
	}

	/**
	 * The fund code takes at most 6 characters.
	 */
	public final String decorateTitle(int index, String text) {
		return index == 0 && text.length() > 6 ? null : text;
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1008) {
			navigator.removeScreen(this, true);
		} else if (event.getCode() == 1006 || event.getCode() == 1007) {
			// Any code length other than 6 stops here: "12345" shows the message and sends
			// nothing.
			if (form.itemText(0).length() != 6) {
				showMessage("　　基金代码必须为完整的6位。");
				return;
			}
			navigator.setScreen(new ConfirmListDialog("分红方式", "操作类别: 分红方式\n基金代码: " + form.itemText(0)
					+ "\n分红方式: " + form.itemText(1) + "\n\n      是否确认？", this, "确认", "取消"));
		} else if (event.getCode() == 6007) {
			subPage.start();
			addPopup(subPage);
			// selections[1] is the chosen index, 0 or 1 in the order the choices are given in
			// update.
			TableDocument doc = TradeTables.buildParams("11910").put("1090", form.itemText(0)).putInt("1096", form.selections[1]);
			sendRequestWithCode(new Request(new RecordFile[] {new RecordFile(doc.toBytes())}, 21000, pageId), 4);
		}
	}

	public final void onResponse(Response response) {
		super.onResponse(response);
		subPage.stop();
		removePopup(subPage);
		RecordFile[] sections = response.getSections();
		// On null sections the page stays open with a warning to check the orders, since the order
		// may or may not have been submitted.
		if (sections == null) {
			showMessage("　　网络连接异常，请查询委托，检查本次委托是否提交成功。");
			return;
		}
		// Only the first section is read.
		TableDocument doc = TableDocument.fromBytes(sections[0].getPayload());
		navigator.removeScreen(this, true);
		showMessage(doc.isOk() ? "　　委托请求提交成功。合同号为：" + doc.getRowValue(0, "1042") : doc.getError());
	}
}
