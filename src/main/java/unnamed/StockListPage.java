package unnamed;

/**
 * The stocks that matched an ambiguous code (the 2943 reply), as name and code rows. Choosing one
 * opens its detail page in place of this list.
 */
public final class StockListPage extends BasePage {
	private ScrollList list;
	private String[] codes;
	private String[] names;

	public StockListPage(int pageId, String[] codes, String[] names) {
		super(pageId);
		this.codes = codes;
		this.names = names;
	}

	public final void update() {
		this.addWidget(new ClockTitleBar(AppState.homeScreen, "选择股票"));
		this.addWidget(new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回"));
		this.list = new ScrollList(1000, AppState.accountScreen);
		this.list.setMode(64);
		for (int i = 0; i < this.codes.length; i++) {
			this.list.addItem(this.names[i]);
			this.list.addSubtitle(this.codes[i]);
		}
		this.showWidget(this.list);
	}

	public final void post(ArrayPrinter event) {
		int code = event.getCode();
		if (code == 1006 || code == 1007) {
			int i = this.list.getSelectedIndex();
			AppState.appUrl = this.codes[i];
			AppState.appPath = this.names[i];
			AppState.items = this.codes;
			this.navigator.removeScreen(this, true);
			this.navigator.setScreen(new StockDetailPage((byte) 0));
		} else if (code == 1008) {
			this.navigator.removeScreen(this, true);
		}
	}
}
