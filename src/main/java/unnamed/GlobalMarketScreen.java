package unnamed;

/**
 * 全球市场 (1151): the StrategyMenu rows of the world markets. Each row opens its market page:
 * global indices, futures, Hong Kong, forex, the fund types and the bond lists.
 */
public final class GlobalMarketScreen extends BasePage {
	private StrategyMenu menu;

	public GlobalMarketScreen(int pageId) {
		super(pageId);
	}

	public final void update() {
		this.addWidget(new ClockTitleBar(AppState.homeScreen, "全球市场"));
		this.addWidget(new SoftKeyBar(1000, AppState.marketScreen, "选择", "返回"));
		this.menu = new StrategyMenu(1000, AppState.accountScreen, this.pageId);
		this.showWidget(this.menu);
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1008) {
			this.navigator.removeScreen(this, true);
			return;
		}
		if (event.getCode() != 1006 && event.getCode() != 1007) {
			return;
		}
		switch (this.menu.getAbsoluteIndex()) {
		case 0:
			this.navigator.setScreen(new MarketScreen(5001));
			break;
		case 1:
			this.navigator.setScreen(new HelpScreen());
			break;
		case 2:
			this.navigator.setScreen(new MarketScreen(5004));
			break;
		case 3:
			this.navigator.setScreen(new MarketScreen(5002));
			break;
		case 4:
			this.navigator.setScreen(new FundScreen(2600));
			break;
		default:
			this.navigator.setScreen(new StockRankPage(4013));
		}
	}
}
