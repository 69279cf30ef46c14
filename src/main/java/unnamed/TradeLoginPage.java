/*
 * Builds a three-field login form with the account type preset from the type it was given, and
 * checks the two text fields when the login key is pressed. It then sends the request with a
 * loading bar shown, and in onResponse turns the reply into session state before switching to the
 * trade menu. The type and account fields are overwritten from the form on submit, so onResponse
 * works with what was typed rather than what the constructor received.
 */
package unnamed;

/**
 * Trade login at one branch: account type, account and password, sent as 11100. The reply becomes
 * the session (TradeTables.params, and its rows of market and shareholder account become
 * TradeTables.sessionTable); a new account is added to AccountStore.accounts; then the trade menu
 * opens. AccountSelectScreen passes a saved account's type, number and branch, BranchListPage only
 * the branch.
 */
public final class TradeLoginPage extends BasePage {
	private InputForm form;
	/**
	 * Initial form content: index 0 is the String[] of type names for the choice field, index 1
	 * the account text, and index 2 stays null so the password starts empty.
	 */
	private Object[] values = new Object[3];
	private String[][] types;
	private String type;
	private String account;
	private String branch;

	public TradeLoginPage(String type, String account, String branch) {
		super(3031);
		this.type = type;
		this.account = account;
		this.branch = branch;
	}

	public final void update() {
		this.addWidget(new ClockTitleBar(AppState.homeScreen, "委托登录", false));
		this.addWidget(new SoftKeyBar(1000, AppState.marketScreen, "登录", "返回"));
		this.subPage = new LoadingBar();
		this.addWidget(this.subPage);
		// The account types come from the 12010 reply; without one, 资金帐户 and 客户号 are offered.
		this.types = AppState.accountTypes != null ? AppState.accountTypes : TradeTables.buildAccountTable(new String[] {"0", "1"});
		String[] names = new String[this.types.length];
		int selected = 0;
		for (int i = 0; i < names.length; i++) {
			names[i] = this.types[i][1];
			// The row whose code equals the given type is preselected. With a null type or no
			// match, row 0 stays selected; if several rows match, the last one wins.
			if (this.types[i][0].equals(this.type)) {
				selected = i;
			}
		}
		this.values[0] = names;
		this.values[1] = this.account;
		this.form = new InputForm(this, new String[] {"账号类型", "交易账号", "交易密码"}, new int[] {3, 0, 1}, this.values, 1000);
		this.form.setChoice(0, selected);
		this.showWidget(this.form);
		this.addPopup(this.form);
	}

	public final void post(ArrayPrinter event) {
		// 1008 closes the page; 1006 and 1007 both submit.
		if (event.getCode() == 1008) {
			this.navigator.removeScreen(this, true);
		} else if (event.getCode() == 1006 || event.getCode() == 1007) {
			// The selected index is mapped back to the code in column 0, so the request carries
			// the type code, not its display name.
			this.type = this.types[this.form.selections[0]][0];
			this.account = this.form.itemText(1);
			String password = this.form.itemText(2);
			if (this.account.length() == 0 || password.length() == 0) {
				this.showMessage("　　交易账号、交易密码都必须填写。");
				return;
			}
			// The bar is shown before sending; onResponse stops and removes it on every path,
			// failure included.
			this.subPage.start();
			this.addPopup(this.subPage);
			TableDocument request = new TableDocument("11100").put("1205", "7").put("1203", AccountStore.register[0]).put("1005", this.branch).put("1207", this.type).put("1016", this.account).put("1030", password);
			this.sendRequestWithCode(new Request(new RecordFile[] {new RecordFile(request.toBytes())}, 21000, this.pageId), 1);
		}
	}

	public final void onResponse(Response response) {
		super.onResponse(response);
		this.subPage.stop();
		this.removePopup(this.subPage);
		RecordFile[] sections = response.getSections();
		TableDocument doc = sections == null ? null : TableDocument.fromBytes(sections[0].getPayload());
		if (doc == null || !doc.isOk()) {
			this.showMessage(doc == null ? "　　连接失败，请重试。" : doc.getError());
			return;
		}
		TradeTables.setParams(doc);
		// Rebuilt on every login, one pair per reply row: column 0 from "1021", column 1 from
		// "1019".
		String[][] table = TradeTables.sessionTable = new String[doc.getRowCount()][2];
		for (int i = 0; i < table.length; i++) {
			table[i][0] = doc.getRowValue(i, "1021");
			table[i][1] = doc.getRowValue(i, "1019");
		}
		String[][] rows = AccountStore.accounts == null ? new String[0][] : AccountStore.accounts;
		int i = 0;
		// A saved account matches on number and branch only, so the same number at the same branch
		// under another type is not added again. With two saved rows and no match, i ends at 2,
		// and a three-row array is built holding the two old rows plus the new one.
		while (i < rows.length && !(rows[i][1].equals(this.account) && rows[i][2].equals(this.branch))) {
			i++;
		}
		if (i == rows.length) {
			AccountStore.accounts = new String[i + 1][];
			System.arraycopy(rows, 0, AccountStore.accounts, 0, i);
			AccountStore.accounts[i] = new String[] {this.type, this.account, this.branch};
			AccountStore.saveRecord(25);
		}
		KeepAliveTimer.getInstance().update();
		this.navigator.showRoot(1001, true);
		this.navigator.setScreen(new TradeMenuPage());
	}
}
