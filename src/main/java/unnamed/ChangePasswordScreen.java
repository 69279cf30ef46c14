/*
 * Takes the old password and the new one twice and checks them on the page. It sends the change as
 * a one-record trade request, then shows the server's answer over the screen beneath.
 */
package unnamed;

/**
 * 修改交易密码: old password, new password and the new one again, sent as 11106 with the old
 * password in 1030 and the new one in 1032. The result is shown and the page closes.
 */
public final class ChangePasswordScreen extends BasePage {
	private InputForm form;

	public ChangePasswordScreen() {
		super(3048);
	}

	public final void update() {
		this.addWidget(new ClockTitleBar(AppState.homeScreen, "修改交易密码", false));
		this.addWidget(new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回"));
		this.subPage = new LoadingBar();
		this.addWidget(this.subPage);
		this.form = new InputForm(this, new String[] {"原密码", "新密码", "确认密码"}, new int[] {1, 1, 1}, new Object[3], 1000);
		this.showWidget(this.form);
		// As a popup too, the form is drawn on every frame, not only on full redraws.
		this.addPopup(this.form);
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1008) {
			this.navigator.removeScreen(this, true);
		} else if (event.getCode() == 1006 || event.getCode() == 1007) {
			String password = this.form.itemText(1);
			if (this.form.itemText(0).length() == 0 || password.length() == 0) {
				this.showMessage("　　原密码、新密码都必须填写。");
			} else if (!password.equals(this.form.itemText(2))) {
				this.showMessage("　　两次输入的新密码不一致。");
			} else {
				this.subPage.start();
				this.addPopup(this.subPage);
				TableDocument doc = TradeTables.buildParams("11106").put("1030", this.form.itemText(0)).put("1032", password);
				// The request carries one record, the parameter table's bytes, sent under request
				// code 2.
				this.sendRequestWithCode(new Request(new RecordFile[] {new RecordFile(doc.toBytes())}, 21000, this.pageId), 2);
			}
		}
	}

	public final void onResponse(Response response) {
		super.onResponse(response);
		this.subPage.stop();
		this.removePopup(this.subPage);
		RecordFile[] sections = response.getSections();
		// With no sections the page stays open with its fields filled, so the user can confirm
		// again.
		if (sections == null) {
			this.showMessage("　　连接失败，请重试。");
			return;
		}
		TableDocument doc = TableDocument.fromBytes(sections[0].getPayload());
		// The page is removed before the message is shown, so the message lies over the screen
		// beneath; a refusal shows the server's own error text.
		this.navigator.removeScreen(this, true);
		this.showMessage(doc.isOk() ? "　　交易密码修改成功。" : doc.getError());
	}
}
