package unnamed;

/**
 * Chooses the trade account to log in with from the saved accounts (AccountStore.accounts, rows
 * of type, account and branch). The menu adds an account (region, then branch, then login) or
 * deletes one. With no saved account, login and delete go to adding one.
 */
public final class AccountSelectScreen extends BasePage {
	private ScrollList list;
	private PopupMenu menu;

	public AccountSelectScreen() {
		super(3002);
	}

	public final void update() {
		this.addWidget(new ClockTitleBar(AppState.homeScreen, "选择账号", false));
		this.addWidget(new SoftKeyBar(1000, AppState.marketScreen, "菜单", "返回"));
		this.menu = new PopupMenu(this, 3063, 3000);
		this.menu.setItems(new String[] {"登录", "添加账号", "删除账号"}, true);
		this.list = new ScrollList(1000, AppState.accountScreen);
		this.list.setMode(4);
		this.list.setShowIndex(false);
		String[][] rows = AccountStore.accounts;
		for (int i = 0; rows != null && i < rows.length; i++) {
			this.list.addItem((i + 1) + "\u3001" + TradeTables.maskMiddle(rows[i][1]));
		}
		this.showWidget(this.list);
	}

	/**
	 * action 0 logs in with the selected account, 1 adds an account and 2 deletes one.
	 */
	private void select(int action) {
		String[][] rows = AccountStore.accounts;
		if (action == 1 || rows == null || rows.length == 0) {
			this.navigator.setScreen(new RegionListPage());
		} else if (action == 2) {
			this.navigator.setScreen(new AccountDeletePage());
		} else {
			String[] row = rows[this.list.getSelectedIndex()];
			this.navigator.setScreen(new TradeLoginPage(row[0], row[1], row[2]));
		}
	}

	public final void post(ArrayPrinter event) {
		int code = event.getCode();
		if (code == 1006) {
			this.select(0);
		} else if (code == 1007) {
			this.navigator.setScreen(this.menu);
		} else if (code == 1008) {
			this.navigator.removeScreen(this, true);
		} else if (code == 3000) {
			this.select(this.menu.getSelectedIndex());
		}
	}
}
