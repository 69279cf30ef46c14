/*
 * Drives a transfer between two accounts of a loaded list. update builds a six-field form and
 * sends the list request with code 2. onResponse stores the account, currency and amount of each
 * row and gives the same label array to both account choice fields. Changing the source account
 * through getPageOffset refreshes the shown currency and available amount. Event 6007 sends the
 * submit with code 3, using the indexes chosen in fields 1 and 2, and the submit's reply is shown
 * before the page is removed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 资金调拨页面
public final class FundTransferScreen extends BasePage {

	private ClockTitleBar header;
	private SoftKeyBar commandBar;
	private InputForm inputForm;
	private MessagePage alert;
	private RatingBar progressBar;
	private int[] fieldTypes;
	private Object[] fieldValues;
	private ListSelectPage pendingPicker;
	private String[] currencyCodes;
	private String[] amounts;
	private String[] accountNumbers;

	public FundTransferScreen() {
		super(3082);
	}

	public final void update() {
		header = new ClockTitleBar(AppState.homeScreen, "资金调拨", false);
		addWidget(header);
		commandBar = new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回");
		addWidget(commandBar);
		String[] labels = { "币种类别", "转出账户", "转入账户", "可转金额", "转出金额", "资金密码" };
		fieldTypes = new int[labels.length];
		fieldTypes[0] = 2;
		// Fields 1 and 2 are type-3 choice lists that hold the account labels; fields 4 and 5 are
		// type 0, and fields 0 and 3 are filled by updateFields.
		fieldTypes[1] = fieldTypes[2] = 3;
		fieldTypes[3] = 2;
		fieldTypes[4] = 0;
		fieldTypes[5] = 0;
		fieldValues = new Object[labels.length];
		subPage = new LoadingBar();
		addWidget(subPage);
		inputForm = new InputForm(AppState.currentScreen, this, labels, fieldTypes, fieldValues, 1000);
		inputForm.canEnter = true;
		showWidget(inputForm);
		if (!AppSettings.fundPasswordFlag.equals("1")) {
			fieldValues[5] = "无需填写";
			inputForm.readOnly[5] = true;
		}
		if (AppState.zoom == 1) {
			progressBar = new RatingBar(AppState.newsScreen, 7000);
			addWidget(progressBar);
			addPopup(progressBar);
		}
		subPage.stop();
		subPage.start();
		addPopup(subPage);
		TableDocument doc = TradeTables.buildParams("12092");
		RecordFile[] files = { new RecordFile(doc.toBytes()) };
		sendRequestWithCode(new Request(files, 21000, id), 2);
	}

	/**
	 * Returns the chosen index of a type-3 field, or -1 when the field is empty, is not a choice,
	 * or has an empty list; the submit uses this value directly as an index into the row arrays.
	 */
	private int getSelectedIndex(int index) {
		if (inputForm.values[index] != null && inputForm.itemTypes[index] == 3) {
			String[] ss;
			if ((ss = (String[]) inputForm.values[index]).length == 0) {
				return -1;
			}
			return inputForm.selections[index];
		}
		return -1;
	}

	/**
	 * Reads a field as text in the same way as the form's values: empty for null, the chosen entry
	 * for type 3, otherwise the string itself.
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
		int mode;
		if (AppState.frame == 1) {
			mode = SocketManager.getRequestCode();
		} else {
			mode = RequestQueue.getRequestCode();
		}
		RecordFile file;
		TableDocument doc = TableDocument.fromBytes((file = files[0]).getPayload());
		// Code 2 is the reply to the list request from update; any other code is handled below as
		// the submit reply.
		if (mode == 2) {
			if (doc.isOk()) {
				int count;
				if ((count = doc.getRowCount()) > 0) {
					accountNumbers = new String[count];
					currencyCodes = new String[count];
					amounts = new String[count];
					String[] ss = new String[count];
					for (int i = 0; i < accountNumbers.length; i++) {
						accountNumbers[i] = doc.getRowValue(i, "1017");
						ss[i] = doc.getRowValue(i, "1187") + "(" + accountNumbers[i] + ")";
						currencyCodes[i] = doc.getRowValue(i, "1028");
						if (AppSettings.amountMode.equals("0")) {
							amounts[i] = doc.getRowValue(i, "1079");
						} else {
							amounts[i] = doc.getRowValue(i, "1078");
						}
						if (amounts[i].substring(0, 1).equals(".")) {
							amounts[i] = "0" + amounts[i];
						}
					}
					// Both choice fields share one label array, so the source and target lists
					// show the same accounts.
					fieldValues[1] = fieldValues[2] = ss;
					int selected = 0;
					// The first row whose 1028 value is "0" and whose 1415 value is "1" becomes
					// the choice of both fields. Row 0, or no match, calls no setChoice and leaves
					// selected at 0.
					for (int i = 0; i < ss.length; i++) {
						String code = doc.getRowValue(i, "1028");
						String flag = doc.getRowValue(i, "1415");
						if (code == null || !code.equals("0") || flag == null || !flag.equals("1")) {
							continue;
						}
						if (i != 0) {
							inputForm.setChoice(1, i);
							inputForm.setChoice(2, i);
							selected = i;
						}
						break;
					}
					updateFields(selected);
					return;
				}
				return;
			}
			alert = new MessagePage(doc.getError());
			alert.markLoaded(true);
			navigator.setScreen(alert);
			return;
		}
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
	 * Only a change in field 1, the source account, refreshes the currency and the available
	 * amount from that row; the offset is returned unchanged.
	 */
	public final int getPageOffset(int pageIndex, int offset) {
		if (pageIndex == 1) {
			updateFields(offset);
		}
		return offset;
	}

	private void updateFields(int index) {
		fieldValues[0] = TradeTables.getCurrencyName(currencyCodes[index]);
		fieldValues[3] = amounts[index];
	}

	public final String decorateTitle(int index, String text) {
		if (index == 4 && text.length() > 20) {
			return null;
		}
		return text;
	}

	public final void paintOverlay(Graphics graphics) {
		if (pendingPicker != null) {
			fieldValues[inputForm.selected] = pendingPicker.result;
			pendingPicker = null;
		}
		super.paintOverlay(graphics);
	}

	public final void post(ArrayPrinter event) {
		if (event.getCode() == 1006 || event.getCode() == 1007) {
			// The checks run in order: amount entered, data loaded, then the password when the
			// setting is "1". The confirmation dialog opens only when all of them pass.
			if (fieldText(4).length() == 0) {
				alert = new MessagePage("　　请您先输入转出金额");
				alert.markLoaded(true);
				navigator.setScreen(alert);
				return;
			}
			if (fieldText(1).length() == 0) {
				alert = new MessagePage("　　数据下载中……");
				alert.markLoaded(true);
				navigator.setScreen(alert);
				return;
			}
			if (!AppSettings.fundPasswordFlag.equals("1") || fieldText(5).length() != 0) {
				StringBuffer buffer;
				(buffer = new StringBuffer()).append("币种类别: ").append(fieldText(0));
				buffer.append("\n").append("转出账户: ").append(fieldText(1));
				buffer.append("\n").append("转入账户: ").append(fieldText(2));
				buffer.append("\n").append("可转金额: ").append(fieldText(3));
				buffer.append("\n").append("转出金额: ").append(fieldText(4));
				buffer.append("\n").append("\n").append("      是否确认资金调拨？");
				navigator.setScreen(new ConfirmListDialog("资金调拨", buffer.toString(), this, "确认", "取消"));
			} else {
				alert = new MessagePage("    请输入资金密码！");
				alert.markLoaded(true);
				navigator.setScreen(alert);
			}
			return;
		}
		if (event.getCode() == 1008) {
			navigator.removeScreen(this, true);
			return;
		}
		if (event.getCode() == 6007) {
			alert = new MessagePage("　　请求提交中，请稍候……");
			navigator.setScreen(alert);
			subPage.stop();
			subPage.start();
			addPopup(subPage);
			// The source and target accounts and the currency come from the current choice indexes
			// of fields 1 and 2, which exist only after the list reply has filled them.
			TableDocument doc = TradeTables.buildParams("12094").put("1405", accountNumbers[getSelectedIndex(1)])
					.put("1406", accountNumbers[getSelectedIndex(2)]).put("1192", fieldText(4))
					.put("1031", fieldText(5)).put("1028", currencyCodes[getSelectedIndex(1)]);
			RecordFile[] files = { new RecordFile(doc.toBytes()) };
			sendRequestWithCode(new Request(files, 21000, id), 3);
			return;
		}
		if (event.getCode() == 1011) {
			pendingPicker = null;
			pendingPicker = new ListSelectPage(0);
			navigator.setScreen(pendingPicker);
			return;
		}
		// Events 7004 and 7005 are passed to the form as key codes -3 and -4, while 7002 and 7003
		// move the form's selection.
		if (event.getCode() == 7004) {
			inputForm.handleKey(-3, 2);
			return;
		}
		if (event.getCode() == 7005) {
			inputForm.handleKey(-4, 5);
			return;
		}
		if (event.getCode() == 7002) {
			inputForm.selectPrevious();
			return;
		}
		if (event.getCode() == 7003) {
			inputForm.selectNext();
		}
	}

	public final void handleKeyInput(boolean[] flags) {
		// The form gets focus before the default handling so that key input reaches it.
		setFocusedWidget(inputForm);
		super.handleKeyInput(flags);
	}
}
