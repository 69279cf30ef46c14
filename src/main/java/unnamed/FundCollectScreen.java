/*
 * Drives a fund-collect form that loads the account list and shows the chosen account and its
 * currency. It also shows, as the transferable amount, the sum of the other accounts in that same
 * currency. update builds the form and the popup menu, then sends the list request with code 2.
 * onResponse fills the account, currency and amount arrays, which updateSummary and the submit
 * both read. The menu's first item opens a confirmation, and event 6007 sends the submit with code
 * 3; its reply is shown before the page is removed. Results from a picker are copied into the form
 * on the next paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 资金归集页面
public final class FundCollectScreen extends BasePage {

	private ClockTitleBar header;
	private SoftKeyBar commandBar;
	private InputForm inputForm;
	private MessagePage alert;
	private int[] fieldTypes;
	private Object[] fieldValues;
	private ListSelectPage pendingPicker;
	private String[] currencyCodes;
	private String[] amounts;
	private String[] buttonLabels = { "确定", "明细" };
	private PopupMenu softMenu;
	private int selectedIndex;
	private String[] accountNumbers;

	public FundCollectScreen() {
		super(3080);
		selectedIndex = 0;
	}

	public final void update() {
		header = new ClockTitleBar(AppState.homeScreen, "资金归集", false);
		addWidget(header);
		commandBar = new SoftKeyBar(1000, AppState.marketScreen, "菜单", "返回");
		addWidget(commandBar);
		String[] labels = { "归集账号", "归集币种", "可转金额", "资金密码" };
		fieldTypes = new int[labels.length];
		// Field 3 has type 0 and the other three type 2; fieldText treats only type 3 as a choice
		// list, so all four fields are read here as plain strings.
		fieldTypes[0] = 2;
		fieldTypes[2] = fieldTypes[1] = 2;
		fieldTypes[3] = 0;
		fieldValues = new Object[labels.length];

		softMenu = new PopupMenu(this, 3072, 3000);
		softMenu.setSelectedIndex(0);
		softMenu.setItems(buttonLabels, false);

		subPage = new LoadingBar();
		addWidget(subPage);

		inputForm = new InputForm(this, labels, fieldTypes, fieldValues, 1000);
		inputForm.canEnter = true;
		showWidget(inputForm);
		// Unless the setting is "1" the password field holds a placeholder and is locked; the
		// submit still sends whatever text the field holds.
		if (!AppSettings.fundPasswordFlag.equals("1")) {
			fieldValues[3] = "无需填写";
			inputForm.readOnly[3] = true;
		}
		subPage.stop();
		subPage.start();
		addPopup(subPage);
		TableDocument doc = TradeTables.buildParams("12092");
		RecordFile[] files = { new RecordFile(doc.toBytes()) };
		sendRequestWithCode(new Request(files, 21000, id), 2);
	}

	/**
	 * Returns a field as text: empty for null, the chosen entry for a type-3 list (empty if that
	 * list has no entries), otherwise the value cast to String.
	 */
	private String fieldText(int index) {
		if (fieldValues[index] == null) {
			return "";
		}
		if (fieldTypes[index] == 3) {
			String[] ss;
			if ((ss = (String[]) fieldValues[index]).length == 0) {
				return "";
			}
			return ss[inputForm.selections[index]];
		}
		return (String) fieldValues[index];
	}

	public final void onResponse(Response response) {
		super.onResponse(response);
		subPage.stop();
		removePopup(subPage);
		RecordFile[] files;
		if ((files = response.getSections()) == null) {
			alert = new MessagePage("　　网络连接异常，未收到转账请求的返回信息。");
			alert.markLoaded(true);
			navigator.setScreen(alert);
			return;
		}
		RecordFile file;
		TableDocument doc = TableDocument.fromBytes((file = files[0]).getPayload());
		int mode;
		if (AppState.frame == 1) {
			mode = SocketManager.getRequestCode();
		} else {
			mode = RequestQueue.getRequestCode();
		}
		if (mode == 2) {
			// A document without an error here means success; any other carries an error instead.
			if (doc.isOk()) {
				int count;
				if ((count = doc.getRowCount()) > 0) {
					String[] ss = new String[count];
					accountNumbers = new String[count];
					currencyCodes = new String[count];
					amounts = new String[count];
					for (int i = 0; i < ss.length; i++) {
						accountNumbers[i] = doc.getRowValue(i, "1017");
						ss[i] = doc.getRowValue(i, "1187") + "(" + accountNumbers[i] + ")";
						currencyCodes[i] = doc.getRowValue(i, "1028");
						if (AppSettings.amountMode.equals("0")) {
							amounts[i] = doc.getRowValue(i, "1079");
						} else {
							amounts[i] = doc.getRowValue(i, "1078");
						}
						// Amounts beginning with "." get a leading zero, so ".5" becomes "0.5";
						// updateSummary then finds the dot at an index above 0 and parses a whole
						// part.
						if (amounts[i].substring(0, 1).equals(".")) {
							amounts[i] = "0" + amounts[i];
						}
					}
					// Picks the first row whose 1028 value is "0" and whose 1415 value is "1"; if
					// that row is row 0, or no row matches, the selection stays 0.
					int selected = 0;
					for (int i = 0; i < ss.length; i++) {
						String code = doc.getRowValue(i, "1028");
						String flag = doc.getRowValue(i, "1415");
						if (code == null || !code.equals("0") || flag == null || !flag.equals("1")) {
							continue;
						}
						if (i == 0) {
							break;
						}
						selected = i;
						break;
					}
					// Row 0 of accountNumbers is overwritten with the chosen account, because the
					// submit sends accountNumbers[0].
					accountNumbers[0] = accountNumbers[selected];
					fieldValues[0] = ss[selected];
					updateSummary(selected);
					return;
				}
				return;
			}
			alert = new MessagePage(doc.getError());
			alert.markLoaded(true);
			navigator.setScreen(alert);
			return;
		}
		// Replies under any other mode are results of the submit: success shows 1208 from row 0,
		// failure shows the error, then the page reopens.
		if (doc.isOk()) {
			alert = new MessagePage(doc.getRowValue(0, "1208"));
			alert.markLoaded(true);
			navigator.setScreen(alert);
		} else {
			alert = new MessagePage(doc.getError());
			alert.markLoaded(true);
			navigator.setScreen(alert);
		}
		navigator.removeScreen(this, true);
	}

	/**
	 * When pageIndex is 0, the offset is used as a row index and the summary is recomputed for
	 * that row; the offset is returned unchanged.
	 */
	public final int getPageOffset(int pageIndex, int offset) {
		if (pageIndex == 0) {
			updateSummary(offset);
		}
		return offset;
	}

	// 汇总同币种其他账户的金额，作为可转金额
	private void updateSummary(int index) {
		// selectedIndex records the row whose currency code the submit sends.
		selectedIndex = index;
		fieldValues[1] = TradeTables.getCurrencyName(currencyCodes[index]);
		long wholeSum = 0L;
		long fracWhole = 0L;
		int fracSum = 0;
		int fracDigits = 0;
		// The first pass finds the longest fraction among the other same-currency amounts, so each
		// fraction can be right-padded to that width and added as a plain integer.
		for (int i = 0; i < currencyCodes.length; i++) {
			int indexOf;
			String digits;
			if (i != index && currencyCodes[i].equals(currencyCodes[index])
					&& (indexOf = amounts[i].indexOf(".")) > 0
					&& (digits = amounts[i].substring(indexOf + 1, amounts[i].length())).length() > fracDigits) {
				fracDigits = digits.length();
			}
		}
		// The second pass adds whole parts and padded fractions. For other amounts "12.5", "3.25"
		// and "7", fracDigits is 2 and "5" becomes "50". That gives fracSum 75, fracWhole 15 and
		// wholeSum 7, so the result is "22.75".
		for (int i = 0; i < currencyCodes.length; i++) {
			if (i == index || !currencyCodes[i].equals(currencyCodes[index])) {
				continue;
			}
			int indexOf;
			if ((indexOf = amounts[i].indexOf(".")) > 0) {
				fracWhole += Long.parseLong(amounts[i].substring(0, indexOf));
				String digits;
				if ((digits = amounts[i].substring(indexOf + 1, amounts[i].length())).length() < fracDigits) {
					do {
						digits = digits + "0";
					} while (digits.length() != fracDigits);
				}
				fracSum += Integer.parseInt(digits);
				continue;
			}
			wholeSum += Long.parseLong(amounts[i]);
		}
		long total = wholeSum + fracWhole;
		String digits = Integer.toString(fracSum);
		// A fraction sum wider than fracDigits carries into the whole part: "0.60" plus "0.70"
		// gives fracSum 130, so 1 is added to the total and "30" is kept, giving "1.30".
		if (fracSum > 0 && digits.length() > fracDigits) {
			total += Integer.parseInt(digits.substring(0, digits.length() - fracDigits));
			digits = digits.substring(digits.length() - fracDigits, digits.length());
		}
		// Left-pads a small sum, so 5 with two digits becomes "05". When no other amount has a
		// dot, fracDigits is 0 and the result ends in ".0", which gives "0.0" when there are no
		// other same-currency accounts.
		while (digits.length() < fracDigits) {
			digits = "0" + digits;
		}
		fieldValues[2] = Long.toString(total) + "." + digits;
	}

	/**
	 * Returns null instead of the text for index 4 when it is longer than 20 characters; every
	 * other title is returned unchanged.
	 */
	public final String decorateTitle(int index, String text) {
		if (index == 4 && text.length() > 20) {
			return null;
		}
		return text;
	}

	public final void paintOverlay(Graphics graphics) {
		// A picker opened by event 1011 leaves its result here. It is copied into the currently
		// selected field on the next paint and then cleared, so it is applied only once.
		if (pendingPicker != null) {
			fieldValues[inputForm.selected] = pendingPicker.result;
			pendingPicker = null;
		}
		super.paintOverlay(graphics);
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1006 || event.getCode() == 1007) {
			navigator.setScreen(softMenu);
			return;
		}
		if (event.getCode() == 1008) {
			navigator.removeScreen(this, true);
			return;
		}
		if (event.getCode() == 3000) {
			String label;
			// Menu items other than the two labels do nothing.
			if (!(label = softMenu.getSelectedItem()).equals("确定")) {
				if (label.equals("明细")) {
					navigator.setScreen(new AccountDetailScreen());
				}
				return;
			}
			// Field 1 stays empty until the list reply has filled the currency, so this stops a
			// submit before data arrives.
			if (fieldText(1).length() == 0) {
				alert = new MessagePage("　　数据下载中……");
				alert.markLoaded(true);
				navigator.setScreen(alert);
				return;
			}
			if (AppSettings.fundPasswordFlag.equals("1") && fieldText(3).length() == 0) {
				alert = new MessagePage("    请输入资金密码！");
				alert.markLoaded(true);
				navigator.setScreen(alert);
				return;
			}
			StringBuffer buffer;
			(buffer = new StringBuffer()).append("归集账号: ").append(fieldText(0));
			buffer.append("\n").append("归集币种: ").append(fieldText(1));
			buffer.append("\n").append("可转金额: ").append(fieldText(2));
			buffer.append("\n").append("\n").append("      是否确认资金归集？");
			navigator.setScreen(new ConfirmListDialog("资金归集", buffer.toString(), this, "确认", "取消"));
			return;
		}
		if (event.getCode() == 6007) {
			alert = new MessagePage("　　请求提交中，请稍候……");
			navigator.setScreen(alert);
			subPage.stop();
			subPage.start();
			addPopup(subPage);
			// The submit carries the password text, the account kept in accountNumbers[0] and the
			// currency of selectedIndex.
			TableDocument doc = TradeTables.buildParams("12100").put("1031", fieldText(3))
					.put("1406", accountNumbers[0]).put("1028", currencyCodes[selectedIndex]);
			RecordFile[] files = { new RecordFile(doc.toBytes()) };
			sendRequestWithCode(new Request(files, 21000, id), 3);
			return;
		}
		if (event.getCode() == 1011) {
			pendingPicker = null;
			pendingPicker = new ListSelectPage(0);
			navigator.setScreen(pendingPicker);
		}
	}
}
