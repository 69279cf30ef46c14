/*
 * Runs a bank-securities fund transfer through a five-field form for bank, currency, amount, bank
 * password and fund password. update builds the form and sends the bank-list request with code 2,
 * and onResponse uses the returned request code to tell that reply apart from the transfer reply
 * sent with code 3. A bank list fills the bank field, and selectBank sets which passwords are
 * required from the chosen bank's mode. post checks the fields and shows a confirm dialog, and on
 * code 6007 builds and sends the transfer request; the transfer reply is shown as a message and
 * the screen is removed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 银证转账界面。
public final class TransferScreen extends BasePage {	
	// direction 为转账方向标题，transferType 为转账类型。
	public TransferScreen(String direction, int transferType) { 
		super(3023);		
		this.direction = direction;
		this.transferType = transferType;
	}

	private ClockTitleBar accountPanel;
	private SoftKeyBar actionBar;
	private RatingBar adBanner;

	private String direction;
	private int transferType;
	/**
	 * Password mode of the selected bank: 0 needs neither password, 1 only the bank password, 2
	 * only the fund password, and any other value both.
	 */
	private String requiredMode;
	
	// 各输入域的类型与取值。
	private int[] fieldTypes;
	/**
	 * Indexes 0 and 1 hold String arrays for list fields of type 3; other entries hold String
	 * text, and getFieldText picks how to read each one from fieldTypes.
	 */
	private Object[] fieldValues;
	
	private InputForm transferForm;
	
	private MessagePage messageDialog;
	
	private TableDocument bankList;
	
	private ListSelectPage pendingPicker;
	
	public final void update() {
		accountPanel = new ClockTitleBar(AppState.homeScreen, direction, false);
		addWidget(accountPanel);
		
		actionBar = new SoftKeyBar(1000, AppState.marketScreen, "转账", "返回");
		addWidget(actionBar);
		
		String[] titles = { "银行名称", "币种类别", "转账金额", "银行密码", "资金密码" };
		fieldTypes = new int[titles.length];
		// Fields 0 and 1 are lists of type 3, the amount is type 0, and both passwords start as
		// type 1; selectBank may turn a password field to type 0.
		fieldTypes[1] = fieldTypes[0] = 3;
		fieldTypes[2] = 0;
		fieldTypes[4] = fieldTypes[3] = 1;
		
		fieldValues = new Object[titles.length];
				
		// 币种
		String[] units = { "人民币", "美元", "港币"};
		fieldValues[1] = units;

		subPage = new LoadingBar();	
		addWidget(subPage);
	
		transferForm = new InputForm(AppState.currentScreen, this, titles, fieldTypes, fieldValues, 1000);
		transferForm.canEnter = true;
		showWidget(transferForm);
		
		if (AppState.zoom == 1) {
			adBanner = new RatingBar(AppState.newsScreen, 7000);
			addWidget(adBanner);
			addPopup(adBanner);
		}
		
		// 请求银行列表。
		subPage.stop();
		subPage.start();
		addPopup(subPage);
		TableDocument doc = TradeTables.buildParams("11130");
		Request request = new Request(new RecordFile[]{ new RecordFile(doc.toBytes()) }, 21000, pageId);
		sendRequestWithCode(request, 2);
	}
	
	// 返回列表域当前选中的下标，域不是列表或列表为空则返回-1。
	private int getBankIndex(int i) {
		if (transferForm.values[i] == null || transferForm.itemTypes[i] != 3)
			return -1;	
		String[] source = (String[])transferForm.values[i];
		if (source.length == 0)
			return -1;
		else
			return transferForm.selections[i];
	}
	
	// 获得某个域的值。例如，listIndex 1下选择了美元，则获得美元此String。
	private String getFieldText(int i) {
		if (fieldValues[i] == null)
			return "";
		if (fieldTypes[i] == 3) {
			String[] source = (String[])fieldValues[i];
			if (source.length == 0)
				return "";
			return source[transferForm.selections[i]];
		} else {
			return (String)fieldValues[i];
		}
	}
	
	public final void onResponse(Response x) {
		// 去掉 "正在发送请求" 提示。
		super.onResponse(x);		
		subPage.stop();
		removePopup(subPage);
		
		RecordFile[] t = x.getSections();
		
		int status;
		if (AppState.frame == 1)
			status = SocketManager.getRequestCode();
		else
			status = RequestQueue.getRequestCode();
			
		// 请求失败。
		if (t  == null) {
			// A missing body with code 2 means the bank list failed; any other code is reported as
			// a missing transfer reply.
			if (status == 2) {
				messageDialog = new MessagePage("　　获取可转账银行列表失败，请返回重试。");
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);
			} else {
				messageDialog = new MessagePage("　　网络连接异常，未收到转账请求的返回信息。");
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);
			}
			return;
		}
		
		RecordFile record = t[0];
		TableDocument doc = TableDocument.fromBytes(record.getPayload());
					
		if (status == 2) {
			if (doc.isOk() == false) {
				messageDialog = new MessagePage(doc.getError());
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);
				return;
			}
			
			bankList = doc;

			doc.getRowValue(0, "1028");
			int listSize = doc.getRowCount();
			String[] bankNames = new String[listSize];
	
			// 显示币种。 
			for (int i = 0; i < bankNames.length; i++) {	
				// Each label is the name under key 1187 plus, when key 1028 is present, the
				// currency name in brackets.
				bankNames[i] = doc.getRowValue(i, "1187");	
				String currency = doc.getRowValue(i, "1028");
				if (currency != null)
					bankNames[i] = bankNames[i] + "(" + TradeTables.getCurrencyName(currency) + ")";
			}
			fieldValues[0] = bankNames;
		
			// Preselects the first bank whose currency code is 0: with codes 1, 0, 2 the loop sets
			// currency choice 0 and bank choice 1; if row 0 already matches or none matches, the
			// selection stays 0.
			int selection = 0;
			for (int i = 0; i < bankNames.length; i++) {	
				String currency = doc.getRowValue(i, "1028");
				if (currency != null && currency.equals("0")) {		
					if (i != 0) {
						transferForm.setChoice(1, 0);
						transferForm.setChoice(0, i);
						selection = i;
					}
					break;
				}
			}
				
			// 币种和可转账模式。
			selectBank(selection);	
		} else {
			if (doc.isOk()) {
				messageDialog = new MessagePage(doc.getRowValue(0, "1208"));
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);
			} else {
				messageDialog = new MessagePage(doc.getError());
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);
			}
			// Any other request code is treated as the transfer reply; the result or error is
			// shown and the transfer screen is removed either way.
			navigator.removeScreen(this, true);
		}
	}
	
	/**
	 * Does nothing until a non-empty bank list has arrived. Otherwise it resets both password
	 * fields to required and empty, then clears the ones the bank's mode does not need, so
	 * switching banks does not keep a previous bank's placeholder.
	 */
	private void selectBank(int index) {
		if (bankList == null || bankList.getRowCount() == 0)
			return;
		
		// 默认两个密码都需填写。
		fieldTypes[4] = fieldTypes[3] = 1;
		fieldValues[4] = fieldValues[3] = "";
		transferForm.readOnly[3] = false;
		transferForm.readOnly[4] = false;
		
		if (transferType == 0) { 
			requiredMode = bankList.getRowValue(index, "1303");
			if (requiredMode == null)
				requiredMode = "1";	
		} else if (transferType == 1) {
			requiredMode = bankList.getRowValue(index, "1339");
			if (requiredMode == null)
				requiredMode = "2";	
		}
		
		if (requiredMode.equals("0") || requiredMode.equals("1")) {
			// 无需填写资金密码
			fieldValues[4] = "无需填写";
			fieldTypes[4] = 0;
			transferForm.readOnly[4] = true;
		}
		
		if (requiredMode.equals("0") || requiredMode.equals("2")) {
			// 无需填写银行密码
			fieldValues[3] = "无需填写";
			fieldTypes[3] = 0;
			transferForm.readOnly[3] = true;
		}
		
		// The currency code is used directly as the index into the currency list, so code 1
		// selects the second entry.
		String currencyCode = bankList.getRowValue(index, "1028");
		if (currencyCode != null) {
			int i = Integer.parseInt(currencyCode);
			transferForm.setChoice(1, i);
		}
	}
	
	/**
	 * Called with a field index and its new choice; a change on the bank field re-reads that
	 * bank's password mode, and the choice is returned unchanged.
	 */
	public final int getPageOffset(int index, int positionIndex) {
		if (index == 0) {
			// 银行名称下的选择。提取此银行的转账模式。
			selectBank(positionIndex);
		}
		return positionIndex;
	}
	
	public final String decorateTitle(int index, String title) {
		// Returns null instead of the text when an amount has 10 or more characters or fails
		// Log.isValid with 3, or when a password exceeds 20 characters.
		if (index == 2 && title.length() >= 10)
			return null;
		if (index == 3 && title.length() > 20)
			return null;
		if (index == 4 && title.length() > 20)
			return null;
			
		if (index == 2 && Log.isValid(title, 3) == false)
			return null;
			
		return title;	
	}		
	
	public final void paintOverlay(Graphics g) {
		if (pendingPicker != null) {
			// The picker's result is copied into whichever field is selected at paint time, then
			// the reference is cleared so it applies only once.
			fieldValues[transferForm.selected] = pendingPicker.result;
			pendingPicker = null;
		}
		super.paintOverlay(g);
	}	
	
	public final void post(ArrayPrinter e) {
		if (e.getCode() == 1007 || e.getCode() == 1006) {
			// 检查必填项。
			if (getBankIndex(0) == -1) {
				messageDialog = new MessagePage("　　没有可转账银行。");
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);
			} else if (getFieldText(2).length() == 0) {
				messageDialog = new MessagePage("　　转账金额必须填写。");
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);			
			} else if (getFieldText(3).length() == 0) {
				messageDialog = new MessagePage("　　银行密码必须填写。");
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);			
			} else if (getFieldText(4).length() == 0) {
				messageDialog = new MessagePage("　　资金密码必须填写。");
				messageDialog.markLoaded(true);
				navigator.setScreen(messageDialog);			
			} else {
				// 确认转账信息。
				StringBuffer buffer = new StringBuffer();
				buffer.append("转账方向: ").append(direction);
				buffer.append("\n").append("银行名称: ").append(getFieldText(0));
				buffer.append("\n").append("币种类别: ").append(getFieldText(1));
				buffer.append("\n").append("转账金额: ").append(getFieldText(2));
				buffer.append("\n").append("\n").append("      是否确认转账？");
								
				ConfirmListDialog dialog = new ConfirmListDialog(direction, buffer.toString(),
					this, "确认", "取消");
	
				navigator.setScreen(dialog);
			}
		} else if (e.getCode() == 7004) {
			transferForm.handleKey(-3, 2);
		} else if (e.getCode() == 7005) {
			transferForm.handleKey(-4, 5);
		} else if (e.getCode() == 7002) {
			transferForm.selectPrevious();
		} else if (e.getCode() == 7003) {
			transferForm.selectNext();
		} else if (e.getCode() == 1008) {
			navigator.removeScreen(this, true);
		} else if (e.getCode() == 6007) {
			messageDialog = new MessagePage("　　转账请求提交中，请稍候……");
			navigator.setScreen(messageDialog);

			subPage.stop();
			subPage.start();
			addPopup(subPage);
			
			// Placeholder values are swapped for empty strings below, and the currency is sent as
			// the selected index in the currency list, not as text.
			TableDocument doc = TradeTables.buildParams("11122");
			doc.putInt("1193", transferType);
			doc.put("1186", bankList.getRowValue(getBankIndex(0), "1186")); // 银行id
			
			// 无需填写的密码以空值提交。
			String assetPassword = "";
			if (getFieldText(4).equals("无需填写") == false)
				assetPassword = getFieldText(4);
			doc.put("1031", assetPassword);
			
			String bankPassword = "";
			if (getFieldText(3).equals("无需填写") == false)
				bankPassword = getFieldText(3);
			doc.put("1189", bankPassword);
			
			String num = getFieldText(2);
			doc.put("1192", num);
			
			// 币种
			doc.putInt("1028", getBankIndex(1));
			Request request = new Request(new RecordFile[] { new RecordFile(doc.toBytes()) }, 21000, pageId);
			sendRequestWithCode(request, 3);
		} else if (e.getCode() == 1011) {
			pendingPicker = null;
			pendingPicker = new ListSelectPage(0);
			navigator.setScreen(pendingPicker);
		}
	}
	
	public final void handleKeyInput(boolean[] keys) {
		setFocusedWidget(transferForm);
		super.handleKeyInput(keys);
	}
}
