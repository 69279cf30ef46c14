/*
 * Loads the list of banks with a "11130" request and fills a four-field form: bank, currency, bank
 * password and fund password. Each bank row decides, through onBankSelected, which password fields
 * need input and which currency is preset, and getPageOffset repeats this when the bank choice
 * changes. Submitting sends a "11126" balance request built from the selected row and the typed
 * fields. onResponse tells the two replies apart by the last request code: 2 for the bank list and
 * 3 for the balance. The bank list held in response must arrive before a submit can be built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 查询银行余额页面
public final class BankTransferPage extends BasePage {
	// 控件
	private ClockTitleBar titleBar;
	private SoftKeyBar buttonBar;
	private InputForm optionForm;

	private MessagePage messageDialog;
	private ListSelectPage choiceDialog;
	private RatingBar progressBar;
	
	/**
	 * Per-field kind, passed to optionForm: 3 is a choice whose value is a String[], 1 is typed
	 * text, and 0 is set by onBankSelected for a password that is not needed.
	 */
	private int[] fieldTypes;
	private Object[] fieldValues;
	/**
	 * Bank list reply, whose rows line up with the bank choices; it stays null until the first
	 * reply, and onBankSelected does nothing before then.
	 */
	private TableDocument response;
	private String title;

	private String transferType; //密码类型 0:均无需填写 1:需银行密码 2:需资金密码

	public BankTransferPage(String title) {
		super(3059);
		this.title = title;
	}

	public void update() {
		titleBar = new ClockTitleBar(AppState.homeScreen, title, false);
		addWidget(titleBar);

		buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "查询", "返回");
		addWidget(buttonBar);

		String[] options = { "银行名称", "币种类别", "银行密码", "资金密码" };
		fieldTypes = new int[options.length];
		fieldTypes[0] = fieldTypes[1] = 3;
		fieldTypes[2] = fieldTypes[3] = 1;

		fieldValues = new Object[options.length];
		// The bank labels are filled in only when the bank list arrives; the currency choice
		// starts with three fixed labels.
		fieldValues[1] = new String[] { "人民币", "美元", "港币" };

		subPage = new LoadingBar();

		addWidget(subPage);
		optionForm = new InputForm(AppState.currentScreen, this, options, fieldTypes,
				fieldValues, 1000);
		optionForm.canEnter = true;

		showWidget(optionForm);
		addPopup(optionForm);
		if (AppState.zoom == 1) {
			progressBar = new RatingBar(AppState.newsScreen, 7000);
			addWidget(progressBar);
			addPopup(progressBar);
		}

		BankTransferPage page = this;
		// Restarts the loading bar and shows it as a popup; onResponse stops and removes it.
		page.subPage.stop();
		page.subPage.start();
		page.addPopup(page.subPage);

		TableDocument doc = TradeTables.buildParams("11130");
		RecordFile[] content = {
			new RecordFile(doc.toBytes())
		};
		// Request code 2 marks the bank list; onResponse compares the last code with 2 to pick its
		// branch.
		page.sendRequestWithCode(new Request(content, 21000, page.id), 2);
	}

	/**
	 * Reads optionForm's own values and types, not fieldValues, and gives -1 when field i is not a
	 * filled choice; post treats -1 for field 0 as no bank to choose.
	 */
	private int getSelectedChoice(int i) {
		if (optionForm.values[i] != null && optionForm.itemTypes[i] == 3) {
			String[] choices = (String[]) optionForm.values[i];
			if (choices.length == 0)
				return -1;
			return optionForm.selections[i];
		}
		return -1;
	}

	/**
	 * Gives the selected label for a choice field and the stored string for a text field, or ""
	 * when nothing is stored; the "无需填写" placeholder is non-empty and so passes the checks in
	 * post.
	 */
	private String getFieldText(int i) {
		if (fieldValues[i] == null)
			return "";
		if (fieldTypes[i] == 3) {
			String[] choices = (String[]) fieldValues[i];
			if (choices.length == 0)
				return "";
			return choices[optionForm.selections[i]];
		} else {
			return (String) fieldValues[i];
		}
	}

	public void onResponse(Response resp) {
		super.onResponse(resp);
		subPage.stop();
		removePopup(subPage);
		RecordFile[] sections = resp.getSections();
		int state;
		// The last request code comes from whichever transport AppState.frame selects.
		if (AppState.frame == 1) {
			state = SocketManager.getRequestCode();
		} else {
			state = RequestQueue.getRequestCode();
		}
		// No sections means no reply; the message names which of the two requests failed, and the
		// page stays open.
		if (sections == null) {
			if (state == 2) {
				messageDialog = new MessagePage("　　获取可转账银行列表失败，请返回重试。");
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);
				return;
			} else {
				messageDialog = new MessagePage("　　网络连接异常，未收到转账请求的返回信息。");
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);
				return;
			}
		} else {
			String payload;
			TableDocument result = TableDocument.fromBytes(sections[0].getPayload());
			if (state == 2) {
				// A result with an error: the error is shown and the page closes.
				// Only an empty result supplies bank rows.
				if (!result.isOk()) {
					messageDialog = new MessagePage(result.getError());
					messageDialog.markLoaded(true);
					navigator.setScreen(messageDialog);
					navigator.removeScreen(this, true);
					return;
				}
				response = result;
				result.get2("1028");
				String currencyCode = null;
				String[] labels = new String[result.getRowCount()];
				int i = 0;
				for (; i < labels.length; i++) {
					// Each label is the bank name from column 1187, followed by the currency name
					// for column 1028 in brackets when that column is present.
					labels[i] = result.getRowValue(i, "1187");
					if ((currencyCode = result.getRowValue(i, "1028")) != null) {
						labels[i] = (new StringBuffer()).append(labels[i]).append("(")
								.append(TradeTables.getCurrencyName(currencyCode)).append(")").toString();
					}
				}
				fieldValues[0] = labels;
				i = 0;
				int index = 0;
				// Presets the first bank whose currency column is "0", together with currency
				// choice 0. When that bank is row 0 or no row matches, the default selection is
				// kept and index stays 0. Example: currencies "1", "0", "0" select bank 1.
				for (; i < labels.length; i++) {
					if ("0".equals(payload = result.getRowValue(i, "1028"))) {
						if (i != 0) {
							optionForm.setChoice(1, 0);
							optionForm.setChoice(0, i);
							index = i;
						}
						break;
					}
				}
				onBankSelected(index);
			} else {
				// Balance reply: shows either the error or the balance from row 0, column 1194,
				// and closes this page in both cases.
				if (!result.isOk()) {
					messageDialog = new MessagePage(result.getError());
					messageDialog.markLoaded(true);
					navigator.setScreen(messageDialog);
				} else {
					messageDialog = new MessagePage((new StringBuffer()).append("余额为：")
									.append(result.getRowValue(0, "1194")).toString());
					messageDialog.markLoaded(true);
					navigator.setScreen(messageDialog);
				}
				navigator.removeScreen(this, true);
				return;
			}
		}
	}

	/**
	 * Both passwords are first reset to empty editable text, then disabled per transferType: "0"
	 * disables both, "1" only the fund password, "2" only the bank password, and a missing value
	 * counts as "1". The currency choice then follows the row's column 1028, which must parse as
	 * an int or Integer.parseInt throws.
	 */
	private void onBankSelected(int i) {
		if (response == null || response.getRowCount() == 0) {
			return;
		}

		transferType = response.getRowValue(i, "1340");
		if (transferType == null)
			transferType = "1";

		fieldValues[2] = "";
		fieldValues[3] = "";

		fieldTypes[2] = 1;
		fieldTypes[3] = 1;

		optionForm.readOnly[2] = false;
		optionForm.readOnly[3] = false;

		if (transferType.equals("0") || transferType.equals("1")) {//资金密码
			fieldValues[3] = "无需填写";
			fieldTypes[3] = 0;
			optionForm.readOnly[3] = true;
		}

		if (transferType.equals("0") || transferType.equals("2")) {//银行密码
			fieldValues[2] = "无需填写";
			fieldTypes[2] = 0;
			optionForm.readOnly[2] = true;
		}
		
		// 币种类别
		String currencyType;
		if ((currencyType = response.getRowValue(i, "1028")) != null) {
			int optionIndex = Integer.parseInt(currencyType);
			optionForm.setChoice(1, optionIndex);
		}

	}

	/**
	 * Called with a field index and its new choice; a change on field 0 reapplies that bank's
	 * password and currency rules, and the choice is returned unchanged.
	 */
	public int getPageOffset(int i, int i1) {
		if (i == 0) {
			onBankSelected(i1);
		}
		
		return i1;
	}

	/**
	 * Input filter where returning null rejects the text. The bank password must be under 10
	 * characters and pass Log.isValid(s, 3); the fund password may have up to 20. Example: a
	 * 10-character bank password is refused.
	 */
	public String decorateTitle(int i, String s) {
		if (i == 2 && s.length() >= 10)
			return null;
		else if (i == 3 && s.length() > 20)
			return null;
		else if (i == 2 && !Log.isValid(s, 3))
			return null;
		else {
			return s;
		}
	}

	public void paintOverlay(Graphics g) {
		// A list dialog result is copied into the currently selected field once, then dropped so
		// the next paint does not copy it again.
		if (choiceDialog != null) {
			fieldValues[optionForm.selected] = choiceDialog.result;
			choiceDialog = null;
		}

		super.paintOverlay(g);
	}

	public void post(ArrayPrinter event) {
		// 1006 and 1007 submit, but only when a bank is selected and both password fields are
		// non-empty.
		if (event.getCode() == 1006 || event.getCode() == 1007) {
			if (getSelectedChoice(0) == -1) {
				messageDialog = new MessagePage("　　没有可转账银行。");
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);
				return;
			}
			
			if (getFieldText(2).length() == 0) {
				messageDialog = new MessagePage("　　银行密码必须填写。");
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);
				return;
			} else if (getFieldText(3).length() == 0) {
				messageDialog = new MessagePage("　　资金密码必须填写。");
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);
				return;
			} else {
				messageDialog = new MessagePage("　　查询请求提交中，请稍候……");
				navigator.setScreen(messageDialog);
				BankTransferPage page = this;
				page.subPage.stop();
				page.subPage.start();
				page.addPopup(page.subPage);

				// Placeholders go out as empty strings; the bank is identified by column 1186 of
				// the selected row, and the currency by its choice index.
				TableDocument doc = TradeTables.buildParams("11126")
						.put("1186", page.response.getRowValue(page.getSelectedChoice(0), "1186"))
						.put("1031", page.getFieldText(3).equals("无需填写") ? "" : page.getFieldText(3))
						.put("1189", page.getFieldText(2).equals("无需填写") ? "" : page.getFieldText(2))
						.putInt("1028", page.getSelectedChoice(1));
				RecordFile[] content = {
					new RecordFile(doc.toBytes())
				};
				// Code 3 routes the reply to the balance branch of onResponse.
				page.sendRequestWithCode(new Request(content, 21000, page.id), 3);
				return;
			}
		} else if (event.getCode() == 1008) {
			navigator.removeScreen(this, true);
		} else if (event.getCode() == 1011) {
			choiceDialog = null;
			// The choice made in this dialog is picked up by paintOverlay.
			choiceDialog = new ListSelectPage(0);
			navigator.setScreen(choiceDialog);
		} else if (event.getCode() == 7002) {
			// The arrow codes 7002 to 7005 give the form focus and pass the key on to it.
			setFocusedWidget(optionForm);
			optionForm.selectPrevious();
		} else if (event.getCode() == 7003) {
			setFocusedWidget(optionForm);
			optionForm.selectNext();
		} else if (event.getCode() == 7004) {
			setFocusedWidget(optionForm);
			optionForm.pressLeft();
		} else if (event.getCode() == 7005) {
			setFocusedWidget(optionForm);
			optionForm.pressRight();
		}
	}

}
