/*
 * Edits a fund fixed-investment plan through a nine-row form in which row 1, the amount per
 * period, has type 0 and every other row has type 2. update() sends request 11916 for the fund
 * code read from row 0, and the reply fills rows 7 and 8 from keys 1094 and 1252. On submit,
 * post() checks the amount against row 8 and shows a confirmation listing every row; event 6007
 * then runs submitOrder, which sends request 12082 with request code 3. onResponse uses the
 * request code to tell the two replies apart.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FundModifyScreen extends BasePage 
{
    private ClockTitleBar titleBar;
    private SoftKeyBar commandBar;
    private InputForm form;
    private int[] fieldTypes;
    private Object[] fieldValues;
    /**
     * List page opened by event 1011; paintOverlay copies its result into the selected row once
     * and then clears this field.
     */
    private ListSelectPage picker;
    private MessagePage messageDialog;
    private RatingBar actionButton;
    private String fundCode;
    /**
     * accountId, errorText, contractNo and extraCode are sent by submitOrder as keys 1115, 1208,
     * 1042 and 1398, and remark is sent as key 1396.
     */
    private String accountId;
    private String remark;
    private String errorText;
    private String contractNo;
    private String extraCode;// 扩展码
    private String[] fieldLabels = new String[]{"基金代码", "投资金额", "基金名称", "扣款周期", "扣款日", "申请日期", "协议期限", "基金净值", "最低金额"};
    
    public final void update()
    {
    	titleBar = new ClockTitleBar(AppState.homeScreen, "基金定投修改", false);
        super.addWidget(titleBar);
        commandBar = new SoftKeyBar(1000, AppState.marketScreen, "修改", "返回");
        super.addWidget(commandBar);
        fieldTypes = new int[fieldLabels.length];
        this.fieldValues = new Object[fieldLabels.length];
        fieldTypes[1] = 0;
        
        int index;
        // Row 1 keeps type 0, and every other row gets type 2.
        for(index = 0; index < this.fieldTypes.length; ++index) {
            if(index != 1) {
                this.fieldTypes[index] = 2;
            }
        }

        
        form = new InputForm(AppState.currentScreen, this, fieldLabels, this.fieldTypes, this.fieldValues, 1000);
        form.canEnter = true;
        super.showWidget(this.form);
        super.addPopup(this.form);
        loadingView = new LoadingBar();
        super.addWidget(this.loadingView);
        if(AppState.zoom == 1) {
            actionButton = new RatingBar(AppState.newsScreen, 7000);
            super.addWidget(this.actionButton);
            super.addPopup(this.actionButton);
        }
        
        // fieldValue maps a null row to "", so the fund lookup is sent only when row 0 already
        // holds a code.
        this.fundCode = fieldValue(0);
        if(fundCode!=null && fundCode.length()>0) {
        	this.loadingView.stop();
            this.loadingView.start();
            this.addPopup(this.loadingView);
        	// This is the same request the fund list sends, with offset key 1206 at "0" and count
        	// key 1277 at "1", so only the first matching row comes back; it is sent with request
        	// code 2.
        	TableDocument apiResult = TradeTables.buildParams("11916").put("1090", fundCode)
        			.put("1412", "1").put("1206", "0").put("1277", "1");
            RecordFile[] items = new RecordFile[] { new RecordFile(apiResult.toBytes()) };
            Request request = new Request(items, 21000, this.id);
            this.sendRequestWithCode(request, 2);
        }
       
    }
    
	/**
	 * Returns a row's current text: "" for a null value, the selected option for a type-3 row (or
	 * "" when it has no options), and otherwise the stored String.
	 */
	private String fieldValue(int index) {
        if(this.fieldValues[index] == null) {
            return "";
        } else if(this.fieldTypes[index] == 3) {
            String[] options = (String[])((String[])this.fieldValues[index]);
            return options.length == 0?"":options[this.form.selections[index]];
        } else {
            return (String)this.fieldValues[index];
        }
    }
    
    /**
     * Returns title when row index may take it, or null to refuse it. Row 0 allows up to 6
     * characters, row 6 up to 8, and row 1 up to 10, provided Log.isValid(title, 3) also holds;
     * other rows take any text. Example: "1234567" in row 0 gives null.
     */
    public final String decorateTitle(int index,String title) {
    	if(index==0) {
    		if(title.length()>6) return null;  // 基金代码
    	} else if(index == 6) {
    		if(title.length()>8) return null;
    	} else if(index ==1) {
    		if(title.length()>10) return null;  // 每期投资金额
    		if(!Log.isValid(title, 3)) {
    			return null; 
    		}
    	}
    		
		return title;
    }

    public final void post(ArrayPrinter event) {
        if(event.getCode() == 1006 || event.getCode() == 1007) {
            String amount = this.fieldValue(1);
            if(amount.length() == 0) {
                this.messageDialog = new MessagePage("　　请输入每期投资金额");
                this.messageDialog.markLoaded(true);
                navigator.setScreen(this.messageDialog);
            } else {
                String minAmount;
                // Row 8 is filled only by the lookup reply, so while it is empty a submit only
                // reports that data is still loading.
                if((minAmount = this.fieldValue(8)) != null && minAmount.length() != 0) {
                    String amountInt = this.fieldValue(1);
                    String minInt = this.fieldValue(8);
                    String amountFraction = "0";
                    String minFraction = "0";
                    // 拆分整数部分与小数部分
                    if(amountInt.indexOf(".") > 0) {
                        amountFraction = amountInt.substring(amountInt.indexOf(".") + 1, amountInt.length());
                        amountInt = amountInt.substring(0, amountInt.indexOf("."));
                    }

                    if(minInt.indexOf(".") > 0) {
                        minFraction = minInt.substring(minInt.indexOf(".") + 1, minInt.length());
                        minInt = minInt.substring(0, minInt.indexOf("."));
                    }

                    // Both fractions are right-padded with zeros to equal length so they compare
                    // as numbers; for example, "5" against "25" becomes "50" against "25".
                    while(amountFraction.length() < minFraction.length()) {
                        amountFraction = amountFraction + "0";
                    }
                    while(minFraction.length() < amountFraction.length()) {
                        minFraction = minFraction + "0";
                    }

                    // The amount passes when its integer part is larger, or equal with a fraction
                    // at least as large. Example: amount 100.5 against minimum 100.25 gives 100
                    // equal to 100 and 25 <= 50, so it passes; 99.9 against 100 fails.
                    if(Integer.parseInt(minInt) <= Integer.parseInt(amountInt) && (Integer.parseInt(minInt) != Integer.parseInt(amountInt) || Integer.parseInt(minFraction) <= Integer.parseInt(amountFraction))) {
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append("确认以下数据前，请仔细核对！");
                        buffer.append("\n").append("\n").append("操作类别：").append("基金定投修改");

                        // The confirmation lists all nine rows by label and current value.
                        for(int i = 0; i < fieldLabels.length; ++i) {
                            buffer.append("\n").append(fieldLabels[i] + "：").append(this.fieldValue(i));
                        }
                        
                        ConfirmListDialog dialog = new ConfirmListDialog("基金定投修改确认", buffer.toString(), this, "确认", "取消");
                        navigator.setScreen(dialog);
                    } else {
                        this.messageDialog = new MessagePage("　　每期投资金额小于最低认购金额");
                        this.messageDialog.markLoaded(true);
                        navigator.setScreen(this.messageDialog);
                    }
                } else {
                    this.messageDialog = new MessagePage("　　数据下载中……");
                    this.messageDialog.markLoaded(true);
                    navigator.setScreen(this.messageDialog);
                }
            }
        } else if(event.getCode() == 1008) {
            navigator.removeScreen(this, true);
        } else if(event.getCode() == 1011) {
            this.picker = null;
            this.picker = new ListSelectPage(0, 0);
            navigator.setScreen(this.picker);
        } else if(event.getCode() == 6007) {
            // Event 6007 starts the submission itself; the amount check from the 1006/1007 branch
            // is not repeated here.
            this.submitOrder();
        } else if(event.getCode() == 7002) {
            this.form.selectPrevious();
        } else if(event.getCode() == 7003) {
            this.form.selectNext();
        } else if(event.getCode() == 7004) {
            this.form.pressLeft();
        } else if(event.getCode() == 7005) {
            this.form.pressRight();
        }

    }

    /**
     * Stores the text that the next submitOrder sends as key 1396.
     */
    public final void setRemark(String remark) {
        this.remark = remark;
    }
    
    public final void submitOrder() {
    	this.messageDialog = new MessagePage("　　委托请求提交中，请稍候……");
        navigator.setScreen(this.messageDialog);
        this.loadingView.stop();
        this.loadingView.start();
        this.addPopup(this.loadingView);
        // The keys carry row 0 (code), row 1 (amount), rows 5, 6 and 4, the fixed 1411 value "1",
        // and the stored account, contract, error, extension and remark fields.
        TableDocument apiResult = TradeTables.buildParams("12082").put("1115", this.accountId)
        		.put("1090", fieldValue(0)).put("1093", this.fieldValue(1)).put("1022", this.fieldValue(5))
        		.put("1023", this.fieldValue(6)).put("1397", this.fieldValue(4)).put("1398", this.extraCode)
        		.put("1411", "1").put("1042", this.contractNo).put("1208", this.errorText).put("1396", remark);
        RecordFile[] items = new RecordFile[] { new RecordFile(apiResult.toBytes()) };
        Request request = new Request(items, 21000, this.id);
        this.sendRequestWithCode(request, 3);   
    }
    

    public final void onResponse(Response response) {
        super.onResponse(response);
        // The loading bar is hidden for every reply before it is examined.
        this.loadingView.stop();
        super.removePopup(this.loadingView);
        RecordFile[] items = response.getSections();
        int requestCode;
        if(AppState.frame == 1) {
            requestCode = SocketManager.getRequestCode();
        } else {
            requestCode = RequestQueue.getRequestCode();
        }

        if(items == null) {
            this.messageDialog = new MessagePage("　　网络连接异常!");
            this.messageDialog.markLoaded(true);
            navigator.setScreen(this.messageDialog);
        } else {
            TableDocument result = TableDocument.fromBytes(items[0].getPayload());
            String contract;
            if(requestCode == 2) {
            	// A failed or empty lookup is ignored and leaves row 8 empty, so later submits
            	// only show the loading message.
            	if(!result.isOk() || result.getRowCount() <=0 ) return;
                // Rows 7 and 8 get the net value (key 1094) and the minimum amount (key 1252) that
                // the submit check compares against.
                fieldValues[7] = result.getRowValue(0, "1094");
                fieldValues[8] = result.getRowValue(0, "1252");

            } else if(requestCode == 3) {
                if(result.isOk()) {
                	contract = result.getRowValue(0, "1042");
                	// A contract number in key 1042 means success: it is shown, and this screen
                	// closes.
                	if(contract != null) {
                        this.messageDialog = new MessagePage(new StringBuffer().append("　　基金定投已提交，合同号是").append(contract).toString());
                        this.messageDialog.markLoaded(true);
                        navigator.setScreen(this.messageDialog);
                        navigator.removeScreen(this, true);
                	} else if((contract = result.getRowValue(0, "1208")) != null) {
                        this.messageDialog = new MessagePage(result.getRowValue(0, "1208"));
                        this.messageDialog.markLoaded(true);
                        this.messageDialog.setButtonTexts("确认", "放弃");
                        this.messageDialog.setNextPage(this);
                        navigator.setScreen(this.messageDialog);
                    }
                } else {
                    // A refused submit shows the server error and closes this screen.
                    this.messageDialog = new MessagePage(result.getError());
                    navigator.setScreen(this.messageDialog);
                    navigator.removeScreen(this, true);
                    
                }
            }
        }

    }
    
    public final void paintOverlay(Graphics graphics) {
        if(this.picker != null) {
            // Runs once per picker: the selected row takes picker.result as it stands at this
            // paint, possibly null, and picker is cleared so later paints leave the row alone.
            this.fieldValues[this.form.selected] = this.picker.result;
            if(this.picker.result != null) {
                this.decorateTitle(0,this.picker.result);
            }

            this.picker = null;
        }

        super.paintOverlay(graphics);
    }


}
