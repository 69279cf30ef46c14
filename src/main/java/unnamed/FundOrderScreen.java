/*
 * Collects a fund order: the user picks a shareholder account and types a six-digit fund code and
 * an amount, and the screen fills in the fund name and the available funds from the server.
 * Reaching six code digits sends a lookup (request code 2), whose answer triggers a funds query
 * (code 3); a loading bar stays up across both. Submitting validates the input and opens
 * ConfirmListDialog with this screen as owner; its 6007 event sends the order (code 4), and
 * onResponse then shows the contract number or the error and closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FundOrderScreen extends BasePage {
	private ClockTitleBar titleLabel;

	private SoftKeyBar buttonBar;

	private InputForm form;

	private MessagePage alert;

	private RatingBar loadingIndicator;

	private int[] fieldTypes;

	private String actionText;

	private Object[] fieldValues;

	private String accountNo;

	private String fundCode = "";

	private int mode4; // 0=buy, 2=subscribe

	/**
	 * Set by code 1011; its result is copied into the form on the next paintOverlay.
	 */
	private ListSelectPage picker;

	public FundOrderScreen(int mode) {
		super(3016);
		this.mode4 = mode;
		this.actionText = mode == 2 ? "认购" : "申购";
	}

	public final void update() {
		titleLabel = new ClockTitleBar(AppState.homeScreen,
			"场内" + actionText, false);
		addWidget(titleLabel);
		buttonBar = new SoftKeyBar(1000, AppState.marketScreen,
			actionText, "返回");
		addWidget(buttonBar);

		String[] labels = {"股东账号",
						   "基金代码", "购买金额", "可用资金", "基金名称"};
		this.fieldTypes = new int[labels.length];
		this.fieldValues = new Object[labels.length];
		// Field 0 is type 3, a choice list filled with the name column of each session row; fields
		// 1 and 2 are type 0, and fields 3 and 4 are type 2.
		this.fieldTypes[0] = 3;
		this.fieldTypes[2] = this.fieldTypes[1] = 0;
		this.fieldTypes[4] = this.fieldTypes[3] = 2;
		// If the session table is missing, the exception is printed and field 0 stays null, which
		// getFieldValue reads as empty.
		try {
			String[] names = new String[TradeTables.sessionTable.length];
			for (int i = 0; i < names.length; i++) {
				names[i] = TradeTables.sessionTable[i][1];
			}
			this.fieldValues[0] = names;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.form = new InputForm(AppState.currentScreen, this, labels,
								  this.fieldTypes, this.fieldValues, 1000);
		this.form.canEnter = true;
		this.form.lastIndex = 1;
		showWidget(this.form);
		addPopup(this.form);
		if (AppState.zoom == 1) {
			this.loadingIndicator = new RatingBar(AppState.newsScreen, 7000);
			addWidget(this.loadingIndicator);
			addPopup(this.loadingIndicator);
		}
		this.subPage = new LoadingBar();
		addWidget(this.subPage);
		// With canEnter set, the code field starts with a hint text that depends on the zoom.
		if (this.form.canEnter) {
			if (AppState.zoom == 1) {
				this.fieldValues[1] = "请点击输入字母";
			} else {
				this.fieldValues[1] = "按中间键输入字母";
			}
		}
	}

	private String getFieldValue(int index) {
		if (this.fieldValues[index] == null) {
			return "";
		}
		if (this.fieldTypes[index] == 3) {
			String[] values = (String[]) this.fieldValues[index];
			if (values.length == 0) {
				return "";
			}
			// A type 3 field yields the option chosen in the form.
			return values[this.form.selections[index]];
		}
		return (String) this.fieldValues[index];
	}

	/**
	 * Input callback where returning null rejects the text: codes are limited to 6 characters, and
	 * amounts to 10 characters that must also pass Log.isValid with 3.
	 */
	public final String decorateTitle(int index, String text) {
		if (index == 1 && text.length() > 6) {
			return null;
		}
		if (index == 2 && text.length() > 10) {
			return null;
		}
		if (index == 1) {
			// A complete code starts the lookup; any shorter code clears the fund name and
			// available funds so that stale values are not shown.
			if (text.length() == 6) {
				this.fundCode = text;
				this.subPage.stop();
				this.subPage.start();
				addPopup(this.subPage);

				TableDocument p = TradeTables.buildParams("11102")
											 .put("1003", "0").put("1036", this.fundCode);
				RecordFile[] sections = {new RecordFile(p.toBytes())};
				sendRequestWithCode(new Request(sections, 21000,
												this.screenId), 2);
			} else {
				for (int i = 3; i <= 4; i++) {
					this.fieldValues[i] = "";
				}
			}
		}
		if (index == 2 && !Log.isValid(text, 3)) {
			return null;
		}
		return text;
	}

	/**
	 * Returns the form's choice for field 0, the account list, or -1 when that list is missing or
	 * empty.
	 */
	private int getSelectedIndex(int index) {
		if (this.fieldValues[0] == null || this.fieldTypes[0] != 3) {
			return -1;
		}
		String[] options = (String[]) this.fieldValues[0];
		if (options.length == 0) {
			return -1;
		}
		return this.form.selections[0];
	}

	public final void onResponse(Response response) {
		super.onResponse(response);
		RecordFile[] sections = response.getSections();
		// The request this response answers is read from the connection layer in use, chosen by
		// AppState.frame.
		int delay = (AppState.frame == 1) ? SocketManager.getRequestCode() :
					  RequestQueue.getRequestCode();
		// With no sections the loading bar is removed, and only a failed submission (code 4)
		// alerts the user. The order may still have reached the server, hence the advice to
		// check today's orders.
		if (sections == null) {
			this.subPage.stop();
			removePopup(this.subPage);
			if (delay == 4) {
				this.alert = new MessagePage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
				this.alert.markLoaded(true);
				navigator.setScreen(this.alert);
			}
		} else {
			TableDocument p = TableDocument.fromBytes(sections[0].getPayload());
			if (delay == 2) {
				// Rows are read only when isOk() is true and at least one row exists. If the
				// returned account id differs from the current choice, the matching sessionTable
				// row is selected; with no match the selection stays.
				if (p.isOk() && p.getRowCount() > 0) {
					String id = p.getRowValue(0, "1021");
					if (TradeTables.sessionTable.length > 0 &&
						!id.equals(TradeTables.sessionTable[getSelectedIndex(0)][0])) {
						for (int i = 0; i < TradeTables.sessionTable.length; i++) {
							if (id.equals(TradeTables.sessionTable[i][0])) {
								this.form.selections[0] = i;
								break;
							}
						}
					}
					// The account number and the fund name (field 4) are kept for the order.
					this.accountNo = p.getRowValue(0, "1003");
					this.fieldValues[4] = p.getRowValue(0, "1037");
				}
				// The funds query is sent whether or not the lookup succeeded, so the loading bar
				// stays shown until its answer arrives.
				TableDocument params = TradeTables
										 .buildParams("11104").put("1028", "0").put("1234", "1");
				RecordFile[] sections_1 = {new RecordFile(params.toBytes())};
				sendRequestWithCode(new Request(sections_1, 21000,
												this.screenId), 3);
			} else if (delay == 3) {
				this.subPage.stop();
				removePopup(this.subPage);
				// Available funds go into field 3.
				if (p.isOk() && p.getRowCount() > 0) {
					this.fieldValues[3] = p.getRowValue(0, "1078");
					return;
				}
			} else if (delay == 4) {
				this.subPage.stop();
				removePopup(this.subPage);
				// On success the contract number from field 1042 is shown, otherwise the server
				// error; either way the order screen is removed, leaving the alert.
				if (p.isOk()) {
					String contractNo = p.getRowValue(0, "1042");
					this.alert = new MessagePage(
						"　　委托请求提交成功。合同号为：" + contractNo);
					this.alert.markLoaded(true);
					navigator.setScreen(this.alert);
				} else {
					this.alert = new MessagePage(p.getError());
					this.alert.markLoaded(true);
					navigator.setScreen(this.alert);
				}
				navigator.removeScreen(this, true);
			}
		}
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1006 || event.getCode() == 1007) {
			String fundCodeStr = getFieldValue(1);
			String amount = getFieldValue(2);
			// Both code and amount are required, and the code must have exactly 6 characters,
			// before confirmation is asked.
			if (fundCodeStr.length() == 0 || amount.length() == 0) {
				this.alert = new MessagePage(
					"　　基金代码和" + this.actionText + "金额都必须填写。");
				this.alert.markLoaded(true);
				navigator.setScreen(this.alert);
			} else if (fundCodeStr.length() != 6) {
				this.alert = new MessagePage("　　基金代码必须为完整的6位。");
				this.alert.markLoaded(true);
				navigator.setScreen(this.alert);
			} else {
				// The summary lists the operation, code, fund name and amount, and ends with the
				// question after a blank line.
				StringBuffer sb = new StringBuffer();
				sb.append(
					"操作类别: " + "场内" + this.actionText);
				sb.append("\n").append("基金代码: " + getFieldValue(1));
				sb.append("\n").append("基金名称: " + getFieldValue(4));
				sb.append("\n").append("购买金额: " + getFieldValue(2));
				sb.append("\n").append("\n")
				.append("      是否" + this.actionText + "？");
				navigator.setScreen(new ConfirmListDialog(
								   "场内" + this.actionText, sb.toString(), this, "确认",
								   "取消"));
			}
		} else if (event.getCode() == 1008) {
			navigator.removeScreen(this, true);
		} else if (event.getCode() == 6007) {
			this.alert = new MessagePage("　　委托请求提交中，请稍候……");
			navigator.setScreen(this.alert);
			this.subPage.stop();
			this.subPage.start();
			addPopup(this.subPage);

			// Account id and name come from the session row of the chosen account; accountNo falls
			// back to "0" when no lookup has succeeded.
			TableDocument params = TradeTables
									 .buildParams("12018").putInt("1026", this.mode4)
									 .put("1021", TradeTables.sessionTable[getSelectedIndex(0)][0])
									 .put("1019", TradeTables.sessionTable[getSelectedIndex(0)][1])
									 .put("1003", (this.accountNo != null) ? this.accountNo : "0")
									 .put("1036", getFieldValue(1)).put("1041", "")
									 .put("1040", getFieldValue(2));
			RecordFile[] sections = {new RecordFile(params.toBytes())};
			sendRequestWithCode(new Request(sections, 21000,
											this.screenId), 4);
		} else if (event.getCode() == 1011) {
			this.picker = null;
			this.picker = new ListSelectPage(0, 0);
			navigator.setScreen(this.picker);
		} else if (event.getCode() == 7004) {
			// Codes 7004/7005 and 7002/7003 are forwarded to the form.
			this.form.handleKey(-3, 2);
		} else if (event.getCode() == 7005) {
			this.form.handleKey(-4, 5);
		} else if (event.getCode() == 7002) {
			this.form.selectPrevious();
		} else if (event.getCode() == 7003) {
			this.form.selectNext();
		}
	}

	public final void handleKeyInput(boolean[] pressed) {
		// Focus is set to the form before the base key handling runs.
		setFocusedWidget(this.form);
		super.handleKeyInput(pressed);
	}

	public final void paintOverlay(Graphics g) {
		if (this.picker != null) {
			// The picked text goes into whichever form field is selected, and is also passed
			// through the fund code check, so six characters start the lookup.
			this.fieldValues[this.form.selected] = this.picker.result;
			if (this.picker.result != null) {
				decorateTitle(1, this.picker.result);
			}
			this.picker = null;
		}
		super.paintOverlay(g);
	}
}
