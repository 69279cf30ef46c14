/*
 * Shows the trade submenu as a scrolling list and routes a chosen entry to its own screen. update
 * builds the soft-key bar, the title bar, the list and, only when AppState.zoom is 1, a banner.
 * post then reacts to event codes by opening a screen, moving the list selection or returning to
 * the home menu.
 */
package unnamed;

// 交易子菜单界面。
public final class TradeMenuPage extends BasePage {	
	public TradeMenuPage() { super(3050); }

	private ClockTitleBar entrustPanel;
	private SoftKeyBar actionBar;
	private RatingBar adBanner;
	private ScrollList menuList;

	/**
	 * Routing in post compares these labels as text, so renaming an entry here needs the matching
	 * branch changed too, while reordering them is harmless.
	 */
	private String[] menuItems = new String[] { 
		"资产查询", "持股明细", "委托买入", "委托卖出", "委托撤单", 
		"当日成交", "当日委托", "历史查询", "开放基金", "场内基金", 
		"银证转账", "权证行权", "委托设置", "退出委托" };
	
	public final void update() {
		actionBar = new SoftKeyBar(1000, AppState.marketScreen, "选择", "返回");
		showWidget(actionBar);
		addPopup(actionBar);
		entrustPanel = new ClockTitleBar(AppState.homeScreen, "委托交易", false);
		addPopup(entrustPanel);
		addWidget(entrustPanel);
		
		if (AppState.zoom == 1) {
			adBanner = new RatingBar(AppState.newsScreen, 7000);
			addWidget(adBanner);
			addPopup(adBanner);
		}
		
		menuList = new ScrollList(4000, AppState.accountScreen);
		menuList.setShowIndex(true);
		menuList.setMode(100);
		menuList.addItems(menuItems);
		showWidget(menuList);
		addPopup(menuList);
		navigator.requestRedraw();
	}

	public final void post(ArrayPrinter e) {
		if (e.getCode() == 1007 || e.getCode() == 4007 || e.getCode() == 4006) {
			AppState.touchX = 0;
			// The index selects into menuItems, so the list must hold exactly these items in this
			// order; each of the fourteen labels has a branch below.
			int index = menuList.getSelectedIndex();
			// Buying and selling first require sessionTable to have a first row with non-empty
			// entries in columns 0 and 1; otherwise a message page is shown instead of OrderPage,
			// which gets 0 for buy and 1 for sell.
			if (menuItems[index].equals("资产查询"))
				navigator.setScreen(new AssetQueryPage());
			else if (menuItems[index].equals("委托买入"))
				if (TradeTables.sessionTable == null || TradeTables.sessionTable.length == 0 ||
				TradeTables.sessionTable[0][0].length() == 0 || TradeTables.sessionTable[0][1].length() == 0)
					navigator.setScreen(new MessagePage("　　无股东账号无法交易！"));
				else
					navigator.setScreen(new OrderPage(0));
			else if (menuItems[index].equals("委托卖出"))
				if (TradeTables.sessionTable == null || TradeTables.sessionTable.length == 0 ||
				TradeTables.sessionTable[0][0].length() == 0 || TradeTables.sessionTable[0][1].length() == 0)
					navigator.setScreen(new MessagePage("　　无股东账号无法交易！"));
				else
					navigator.setScreen(new OrderPage(1));
			else if (menuItems[index].equals("委托撤单"))
				navigator.setScreen(new CancelOrderPage2());
			else if (menuItems[index].equals("当日委托"))
				navigator.setScreen(new EntrustListPage());
			else if (menuItems[index].equals("历史查询"))
	 		 	navigator.setScreen(new HistoryQueryPage());
			else if (menuItems[index].equals("当日成交"))
				navigator.setScreen(new DayTradeListPage());
			else if (menuItems[index].equals("权证行权"))
				navigator.setScreen(new StockRightsPage());
			else if (menuItems[index].equals("委托设置"))
				navigator.setScreen(new SettingsScreen());
			else if (menuItems[index].equals("持股明细"))
		 		 navigator.setScreen(new HoldingsScreen());
			else if (menuItems[index].equals("开放基金"))
				 navigator.setScreen(new FundMenuPage());
			else if (menuItems[index].equals("场内基金"))
				 navigator.setScreen(new ExchangeFundScreen());
			else if (menuItems[index].equals("银证转账"))
				navigator.setScreen(new TransferMenuPage());
			else if (menuItems[index].equals("退出委托"))
				navigator.setScreen(new LogoutScreen());
		} else if (e.getCode() == 7004 || e.getCode() == 7002) {
			// Both codes of each pair move the selection one step and give the list focus.
			menuList.moveUp();
			setFocusedWidget(menuList);
		} else if (e.getCode() == 7005 || e.getCode() == 7003) {
			menuList.moveDown();
			setFocusedWidget(menuList);
		} else if (e.getCode() == 1008 || e.getCode() == 4008) {
			navigator.setScreen(new HomeMenuScreen());
			navigator.removeScreen(this, true);
		}
	}
}
