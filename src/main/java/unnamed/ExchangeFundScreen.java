/*
 * Offers a three-entry menu of exchange fund operations and opens the matching order screen for
 * the chosen entry. Choosing is refused with a message unless the session table has a first row
 * with both an account id and a name.
 */
package unnamed;

public final class ExchangeFundScreen extends BasePage {
	private ClockTitleBar titleLabel;

	private SoftKeyBar buttonBar;

	private ScrollList fundChoice;

	private String[] choices = {"场内认购", "场内申购",
								"场内赎回"
							   };

	public ExchangeFundScreen() {
		super(3028);
	}

	public final void update() {
		this.buttonBar = new SoftKeyBar(1000, AppState.marketScreen,
										"选定", "返回");
		showWidget(this.buttonBar);
		this.titleLabel = new ClockTitleBar(AppState.homeScreen,
											"场内基金", false);
		addWidget(this.titleLabel);
		this.fundChoice = new ScrollList(1000, AppState.accountScreen);
		this.fundChoice.setShowIndex(true);
		this.fundChoice.setMode(1);
		this.fundChoice.addItems(this.choices);
		showWidget(this.fundChoice);
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1007 ||
			event.getCode() == 1006) {
			if (this.screenId == 3028) {
				if (TradeTables.sessionTable == null ||
					TradeTables.sessionTable.length == 0 ||
					TradeTables.sessionTable[0][0].length() == 0 ||
					TradeTables.sessionTable[0][1].length() == 0) {
					navigator.setScreen(
						new MessagePage("　　无股东账号无法交易！"));
					return;
				}
				// Entries 0 and 1 open FundOrderScreen in modes 2 and 0; entry 2 opens
				// FundRedeemScreen.
				switch (this.fundChoice.getSelectedIndex()) {
					case 0:
						navigator.setScreen(new FundOrderScreen(2));
						return;
					case 1:
						navigator.setScreen(new FundOrderScreen(0));
						return;
					case 2:
						navigator.setScreen(new FundRedeemScreen());
						break;
				}
				return;
			}
		} else if (event.getCode() == 1008) {
			// Code 1008 closes the menu.
			navigator.removeScreen(this, true);
		}
	}
}
