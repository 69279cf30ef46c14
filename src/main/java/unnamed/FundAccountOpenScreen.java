/*
 * Lets the user open a fund account with one fund company. update() builds an eight-row form and
 * sends request 12052 with request code 2; onResponse keeps the reply's first row in accountInfo
 * and prefills the address and contact rows from it. On submit, post() requires an account number
 * when the second open type is chosen, then sends request 11918 with request code 3, carrying
 * every key of accountInfo plus the form's rows. Text rows are edited in a full-screen TextBox,
 * and commandAction writes the result into form.values before showing navigator again. The
 * account-number row can be edited only while fieldValues[2] is not "无须填写", and getPageOffset
 * switches that marker.
 */
package unnamed;

import app.midlet.dazhihui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**  
* 
* 基金开户
* 
*/ 
public final class FundAccountOpenScreen extends BasePage implements CommandListener 
{
    private ClockTitleBar titleBar;
    private SoftKeyBar commandBar;
    private InputForm form;
    private MessagePage messageDialog;
    private TextBox textBox;
    /**
     * Per-row type codes passed to InputForm, index-aligned with labels and fieldValues; only rows
     * 0 and 1 are set here, and the rest stay 0.
     */
    private int[] fieldTypes;
    private Object[] fieldValues;
    private String[] labels;
    /**
     * Copy of row 0 of the 12052 reply. It stays null until that reply succeeds with at least one
     * row; after that, every one of its keys is resent with the open request.
     */
    private TableDocument accountInfo;
    private String companyCode;
    private String companyName;
    private RatingBar actionButton;
    
    /**
     * Stores the company shown in row 0 and sent as key 1115 on submit; no widgets or requests are
     * created until update() runs.
     */
    public FundAccountOpenScreen(String companyCode, String companyName) {
        super(3026);
        this.companyCode = companyCode;
        this.companyName = companyName;
    }

    public final void update() {
        this.titleBar = new ClockTitleBar(AppState.homeScreen, "基金开户", false);
        super.addWidget(this.titleBar);
        this.commandBar = new SoftKeyBar(1000, AppState.marketScreen, "开户", "返回");
        super.addWidget(this.commandBar);
        this.labels = new String[]{"基金公司", "开户类型", "基金账号", "联系地址", "邮政编码", "电话号码", "手机号码", "电子邮件"};
        this.fieldTypes = new int[this.labels.length];
        this.fieldValues = new Object[this.labels.length];
        // Row 0 shows the company name with type 2, and row 1 holds the two open types as a
        // String[] with type 3. Row 2 starts as the marker text that keeps the account-number row
        // from opening a text box.
        this.fieldTypes[0] = 2;
        this.fieldTypes[1] = 3;
        this.fieldValues[0] = this.companyName;
        this.fieldValues[1] = new String[]{"新开账户", "增加账户"};
        this.fieldValues[2] = "无须填写";
        this.form = new InputForm(AppState.currentScreen, this, this.labels, this.fieldTypes, this.fieldValues, 1000);
        super.showWidget(this.form);
        super.addPopup(this.form);
        this.form.canEnter = true;
        if(AppState.zoom == 1) {
            this.actionButton = new RatingBar(AppState.newsScreen, 7000);
            super.addWidget(this.actionButton);
            super.addPopup(this.actionButton);
        }

        this.loadingView = new LoadingBar();
        super.addWidget(this.loadingView);
        // The loading bar is stopped, restarted and shown as a popup before each request, and
        // hidden again in onResponse.
        this.loadingView.stop();
        this.loadingView.start();
        this.addPopup(this.loadingView);
        // The account lookup goes out with request code 2; onResponse uses that code to tell this
        // reply from the open reply, which uses code 3.
        TableDocument params = TradeTables.buildParams("12052");
        RecordFile[] items = new RecordFile[] {new RecordFile(params.toBytes())};
        Request request = new Request(items, 21000, this.id);
        this.sendRequestWithCode(request, 2);
    }
    
    /**
     * Dispatches event codes: 1006 and 1007 submit, 1008 closes the screen, and 7002 to 7005 move
     * within the form.
     */
    public final void post(ArrayPrinter event) {
        if(event.getCode() == 1006 || event.getCode() == 1007) {
            Object unusedValue = null;
            String accountNo;
            // Open type 1 (增加账户) needs an existing fund account in row 2, so an empty row 2 stops
            // the submit before any request is made. With option 0 the row is not checked.
            if(this.form.selections[1] == 1 && (accountNo = this.form.itemText(2)).length() == 0) {
                this.messageDialog = new MessagePage("　　基金账号必须填写。");
                navigator.setScreen(this.messageDialog);
                return;
            }

            this.messageDialog = new MessagePage("　　开户请求提交中，请稍候……");
            navigator.setScreen(this.messageDialog);
            this.loadingView.stop();
            this.loadingView.start();
            this.addPopup(this.loadingView);
            TableDocument params = TradeTables.buildParams("11918");
            // Without looked-up account data, keys is empty, so the copy loop below adds nothing
            // and never touches the null accountInfo.
            String[] keys = this.accountInfo != null ? this.accountInfo.getHeaderKeys() : new String[0];

            // 带上查询得到的账户资料
            for(int i = 0; i < keys.length; ++i) {
                params.put(keys[i], this.accountInfo.get2(keys[i]));
            }

            // Rows 3 to 7 go out under keys 1182, 1185, 1290, 2002 and 1025, the same keys
            // onResponse prefilled them from. Key 1293 carries the open-type index, and key 1114
            // carries the account number only for type 1; for type 0 it is sent empty.
            params.put("1115", this.companyCode).put("1031", "").put("1182", this.form.itemText(3)).put("1185", this.form.itemText(4)).put("1290", this.form.itemText(5)).put("2002", this.form.itemText(6)).put("1025", this.form.itemText(7)).put("1293", String.valueOf(this.form.choiceIndex(1))).put("1114", this.form.choiceIndex(1) == 1?this.form.itemText(2):"");
            RecordFile[] items = new RecordFile[] {new RecordFile(params.toBytes())};
            Request request = new Request(items, 21000, this.id);
            this.sendRequestWithCode(request, 3);
        } else if(event.getCode() == 1008) {
            navigator.removeScreen(this, true);
        } else if(event.getCode() == 7002) {
            this.form.selectPrevious();
        } else if(event.getCode() == 7003) {
            this.form.selectNext();
        } else if(event.getCode() == 7004) {
            this.form.pressLeft();
        } else if(event.getCode() == 7005) {
            // Right on row 2 (only while it is editable), row 3 or row 7 opens the text box
            // instead of moving the cursor. Rows 4 to 6 get the form's own right-key handling, and
            // decorateTitle limits their text to 20 characters.
            if(this.form.selected == 2 && !this.fieldValues[2].equals("无须填写") || this.form.selected == 3 || this.form.selected == 7) {
                this.openTextInput();
                return;
            }

            this.form.pressRight();
        }

    }
    
    /**
     * Sets row 2's marker from the chosen open type. Selection 0 restores "无须填写" so row 2 cannot
     * be edited; any other selection empties it so it can. The index argument is ignored, and the
     * selection is returned unchanged.
     */
    public final int getPageOffset(int index, int selection) {
        this.fieldValues[2] = selection == 0?"无须填写":"";
        return selection;
    }
    
    /**
     * Returns the text to accept for row index, or null to refuse it. Rows 2, 3 and 7 always get
     * null, rows 4, 5 and 6 get null once the text is longer than 20 characters, and other rows
     * get the text unchanged. Example: a 21-character postcode in row 4 yields null.
     */
    public final String decorateTitle(int index, String text) {
        return (index != 2 && index != 4 && index != 5 && index != 6 || text.length() <= 20) && (index != 2 && index != 3 && index != 7)?text:null;
    }
    
    public final void handleKeyInput(boolean[] keys) {
        super.handleKeyInput(keys);
        int keyCode = ScreenStackCanvas.getInstance().getLastKeyCode();
        int gameAction = ScreenStackCanvas.getInstance().getLastGameAction();
        int key = keyCode;
        FundAccountOpenScreen screen = this;
        // 数字键或确认键在可编辑行上打开文本输入框
        if(this.form.selected == 2 || screen.form.selected == 3 || screen.form.selected == 7)
            if(key >= 48 && key <= 57 || gameAction == 2 || gameAction == 5) {
                // Key codes 48 to 57 are the characters '0' to '9'. Row 2 is tested here without
                // the marker check, but openTextInput repeats the full check, so on a locked row 2
                // this returns without opening a box.
                screen.openTextInput();
                return;
            }

    }
    
    private void openTextInput() {
        if(form.selected == 2 && !fieldValues[2].equals("无须填写") || form.selected == 3 || form.selected == 7) {
            // Constraint 1 is TextField.EMAILADDR for the e-mail row, and every other row uses 0,
            // TextField.ANY. The box holds up to 100 characters and starts with the row's current
            // text.
            int constraints = 0;
            if(form.selected == 7) {
                constraints = 1;
            }

            this.textBox = new TextBox(this.labels[this.form.selected], this.form.itemText(this.form.selected), 100, constraints);
            // Both commands have type 4 (Command.OK), and commandAction tells them apart only by
            // priority: 0 for cancel, 1 for confirm. These priorities must stay distinct.
            this.textBox.addCommand(new Command("取消", 4, 0));
            this.textBox.addCommand(new Command("确定", 4, 1));
            this.textBox.setCommandListener(this);
            Display.getDisplay(dazhihui.getInstance()).setCurrent(this.textBox);
        }
    }
    
    /**
     * Only the priority-1 command writes the text back, into form.values of the row still
     * selected; either command drops the box and puts navigator back on the display.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if(command.getPriority() == 1) {
            String text;
            // 去掉输入中的回车换行
            if((text = this.textBox.getString()).indexOf("\r") >= 0 || text.indexOf("\n") >= 0) {
                // CR (13) and LF (10) are dropped character by character, so "A\r\nB" becomes
                // "AB"; text with neither is kept without copying.
                StringBuffer buffer = new StringBuffer();

                for(int i = 0; i < text.length(); ++i) {
                    char ch;
                    if((ch = text.charAt(i)) != 13 && ch != 10) {
                        buffer.append(ch);
                    }
                }

                text = buffer.toString();
            }

            this.form.values[this.form.selected] = text;
        }

        this.textBox = null;
        Display.getDisplay(dazhihui.getInstance()).setCurrent(navigator);
    }
    
    /**
     * Handles both replies: request code 2 is the account lookup, and any other code is treated as
     * the open result. The code comes from SocketManager when AppState.frame is 1 and from
     * RequestQueue otherwise.
     */
    public final void onResponse(Response response) {
        super.onResponse(response);
        RecordFile[] items = response.getSections();
        int requestCode;
        if(AppState.frame == 1) {
            requestCode = SocketManager.getRequestCode();
        } else {
            requestCode = RequestQueue.getRequestCode();
        }

        // No sections means no reply. The loading bar is hidden either way, but only a lost open
        // request (code 3) is reported; a lost lookup leaves the form blank.
        if(items == null) {
            this.loadingView.stop();
            this.removePopup(this.loadingView);
            if(requestCode == 3) {
                this.messageDialog = new MessagePage("　　网络连接异常，未收到开户请求的返回信息。");
                navigator.setScreen(this.messageDialog);
            }

        } else {
        	
            TableDocument result = TableDocument.fromBytes(items[0].getPayload());
            if(requestCode == 2) {
            	this.loadingView.stop();
                this.removePopup(this.loadingView);
                // A failed lookup shows the server error and closes this screen, so no open can be
                // submitted after it.
                if(!result.isOk()) {
                    this.messageDialog = new MessagePage(result.getError());
                    navigator.setScreen(this.messageDialog);
                    navigator.removeScreen(this, true);
                    return;
                }
                if(result.isOk() && result.getRowCount()>0) {
                    // Every key of row 0 is kept so post() can resend them. A successful reply
                    // with no rows skips this block, leaving accountInfo null and rows 3 to 7
                    // blank.
                    this.accountInfo = new TableDocument(null);
                    String[] keys = result.getRowKeys(0);

                    for(int i = 0; i < keys.length; ++i) {
                        this.accountInfo.put(keys[i], result.getRowValue(0, keys[i]));
                    }
                	
                    this.form.values[3] = result.getRowValue(0, "1182");
                    this.form.values[4] = result.getRowValue(0, "1185");
                    this.form.values[5] = result.getRowValue(0, "1290");
                    this.form.values[6] = result.getRowValue(0, "2002");
                    this.form.values[7] = result.getRowValue(0, "1025");
                    return;
                }
            } else {
                // An accepted open reports the contract number from key 1042 and keeps the screen
                // open; a refused one shows the server error.
                this.loadingView.stop();
                this.removePopup(this.loadingView);
                if(result.isOk()) {
                    String contract = result.getRowValue(0, "1042");
                    this.messageDialog = new MessagePage(new StringBuffer().append("　　开户请求提交成功。合同号为：").append(contract).toString());
                    navigator.setScreen(this.messageDialog);
                    return;
                }

                this.messageDialog = new MessagePage(result.getError());
                navigator.setScreen(this.messageDialog);
                return;
            }

        }
            
    }

}
