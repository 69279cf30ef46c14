/*
 * Drives a fund conversion form whose seven rows hold the source code, fund company, source fund
 * name, target code, target fund name, convertible shares and shares to convert. Entering a full
 * six-character code in row 0 or row 3 reaches decorateTitle, which sets inputCode and queryMode
 * and calls submitRequest. submitRequest picks the function id from queryMode, and onResponse
 * branches on the request code read back from SocketManager or RequestQueue to fill the matching
 * rows. A source-fund lookup (mode 1) always chains into a convertible-shares query (mode 2). The
 * conversion itself goes out only through resubmit with queryMode 0, and a reply whose 1396 is "1"
 * asks the user whether to continue.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FundConvertScreen extends BasePage{
    private ClockTitleBar accountBox;
    private SoftKeyBar buttonBar;
    private InputForm convertTable;
    private MessagePage dialog;
    private RatingBar loadingIndicator;

    /**
     * Every fieldValues and fieldTypes index in this class relies on this row order: 0 source
     * code, 1 company, 2 source name, 3 target code, 4 target name, 5 convertible shares, 6 shares
     * to convert.
     */
    private String[] fieldLabels = new String[]{"转出代码","基金公司","转出基金","转入代码","转入基金","可转份额","转换份额"};
    /**
     * Each row holds a String, or a String[] of options when its type is 3 (see getFieldValue);
     * getFieldValue reads a null row as an empty string.
     */
    private Object[] fieldValues = new Object[fieldLabels.length];
    /**
     * Per-row input types handed to InputForm. update sets rows 1, 2, 4 and 5 to 2, and the other
     * rows keep the default 0.
     */
    private int[] fieldTypes = new int[fieldLabels.length];
    
    /**
     * 查询基金代码时，记录最后一次请求的基金代码
     */
    private String inputCode = "";
    /**
     * 请求类别
     * 0 - 发送委托
     * 1 - 基金名称查询
     * 2 - 可转份额查询
     * 3 - 转入基金名称查询
     */
    private int queryMode = 0;
    /**
     * 字母输入框
     */
    private ListSelectPage pendingPicker;
    /**
     * 委托请求中 1396 字段的值
     */
    private String targetCode = "1";

    public FundConvertScreen() {
        super(3061);
    }

    public void update() {
        // 设置标题
        accountBox = new ClockTitleBar(AppState.homeScreen, "基金转换", false);
        addWidget(accountBox);
        
        // 初始化按钮栏
        buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回");
        addWidget(buttonBar);
        
        // 转换窗口
        fieldTypes[1] = fieldTypes[2] = fieldTypes[4] = fieldTypes[5] = 2;
        convertTable = new InputForm(AppState.currentScreen, this, fieldLabels, fieldTypes, fieldValues, 1000);
        convertTable.canEnter = true;
        convertTable.lastIndex = 3;
        convertTable.noLeadingZero = true;
        showWidget(convertTable);
        // The form is both shown and registered as a popup; the loading indicator below gets the
        // same treatment, but only when AppState.zoom is 1.
        addPopup(convertTable);
        
        // 初始化loading图标
        if (AppState.zoom == 1) {
            loadingIndicator = new RatingBar(AppState.newsScreen, 7000);
            addWidget(loadingIndicator);
            addPopup(loadingIndicator);
        }
        
        // 初始化cursor
        subPage = new LoadingBar();
        addWidget(subPage);
        
        // canEnter was set to true just above, so rows 0 and 3 always start with the letter-input
        // prompt, whose wording depends on the zoom mode.
        if (convertTable.canEnter) {
            // 字母输入提示
            if (AppState.zoom == 1)
                fieldValues[3] = fieldValues[0] = "请点击输入字母"; 
            else
                fieldValues[3] = fieldValues[0] = "按中间键输入字母";
        }
    }
    
    /**
     * Modes 1 and 3 both send function 11916 and mode 2 sends 11906, each with inputCode as 1090.
     * Their 1206 = 0 and 1277 = 1 use the same keys FundHistoryScreen fills with its page offset
     * and page size. Mode 0 sends 11904 with targetCode as 1396, row 0 as 1090, row 3 as 1095, and
     * row 6 as both 1093 and 1092.
     */
    private void submitRequest() {
        // 初始化cursor
        subPage.stop();
        subPage.start();
        addPopup(subPage);
        
        // 初始化请求
        TableDocument params;
        if (queryMode == 1)
            // 基金查询
            params = TradeTables.buildParams("11916").put("1090", inputCode).put("1206", "0").put("1277", "1");
        else if (queryMode == 2)
            // 可转份额查询
            params = TradeTables.buildParams("11906").put("1090", inputCode).put("1206", "0").put("1277", "1");
        else if (queryMode == 3)
            // 转入基金查询
            params = TradeTables.buildParams("11916").put("1090", inputCode).put("1206", "0").put("1277", "1");
        else
            // 转换操作
            params = TradeTables.buildParams("11904").put("1396", targetCode).put("1090", getFieldValue(0)).put("1095", getFieldValue(3)).put("1093", getFieldValue(6)).put("1092", getFieldValue(6));
            
        // The whole parameter table is serialized into one section, and onResponse reads only
        // section 0 of the reply.
        RecordFile[] items = {new RecordFile(params.toBytes())};

        // 发送请求
        sendRequestWithCode(new Request(items, 21000, pageId), queryMode);
    }
    
    /**
     * Returns the row's text, or an empty string for a null row. For a type-3 row it returns the
     * option chosen in convertTable.selections[i], or an empty string when the option array is
     * empty.
     */
    private String getFieldValue(int i) {
        if (fieldValues[i] == null)
            return "";
        if (fieldTypes[i] == 3) {
            String[] options = (String[]) fieldValues[i];
            if (options.length == 0)
                return "";
            return options[convertTable.selections[i]];
        } else
            return (String) fieldValues[i];
    }
    
    /**
     * Handles new text for a form row. Rows 0 and 3 reject anything over six characters by
     * returning null. Exactly six characters starts a lookup, and fewer clears the rows that came
     * from the previous lookup. Example: "000001" in row 0 sets queryMode 1 and sends 11916, while
     * "00001" blanks rows 1, 2 and 5. Every other row's value is returned unchanged.
     */
    public final String decorateTitle(int index, String value) {
        if (index == 0 && value.length() > 6)
            return null;
        if (index == 0) {
            if (value.length() == 6) {
                // 查询基金名称
                inputCode = value;
                queryMode = 1;
                submitRequest();
            } else {
                // 清除基金公司
                for (int i = 1; i < 3; i++)
                    fieldValues[i] = "";
                fieldValues[5] = "";
            }
        }
        if (index == 3 && value.length() > 6)
            return null;
        if (index == 3) {
            if (value.length() == 6) {
                // 查询转入基金名称
                inputCode = value;
                queryMode = 3;
                submitRequest();
            } else {
                // 清除转入基金名称
                for (int i = 4; i < 5; i++)
                    fieldValues[4] = "";
            }
        }
        return value;
    }

    /**
     * After post sets pendingPicker (event 1011), the next call here copies the picker's result
     * into the selected row, even when that result is null. Only a non-null result is passed to
     * decorateTitle, so a picked six-letter code triggers its lookup. Clearing pendingPicker means
     * each picker result is consumed once.
     */
    public void paintOverlay(Graphics g) {
        if (pendingPicker != null) {
            fieldValues[convertTable.selected] = pendingPicker.result;
            if (pendingPicker.result != null)
                decorateTitle(convertTable.selected, pendingPicker.result);
            pendingPicker = null;
        }
        
        // paint widgets and popups
        super.paintOverlay(g);
    }

    /**
     * With no sections, the user is told the connection failed and asked to check today's orders,
     * since a conversion may still have gone through. A not-ok result shows its error and then
     * falls through to the mode branch. There, rows are copied only from ok results with at least
     * one row.
     */
    public final void onResponse(Response response) {
        super.onResponse(response);
        
        // 移除cursor
        subPage.stop();
        removePopup(subPage);
        
        RecordFile[] items = response.getSections();
        int mode;
        if (AppState.frame == 1)
            mode = SocketManager.getRequestCode();
        else
            mode = RequestQueue.getRequestCode();
        
        if (items == null) {
            dialog = new MessagePage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            dialog.markLoaded(true);
            navigator.setScreen(dialog);
            return;
        }
        
        TableDocument result = TableDocument.fromBytes(items[0].getPayload());
        if (! result.isOk()) {
            dialog = new MessagePage(result.getError());
            dialog.markLoaded(true);
            navigator.setScreen(dialog);
        }
        
        // A source-fund reply fills the company (1089) and name (1091) from row 0. It then always
        // sends the convertible-shares query, reusing inputCode, which still holds the same
        // six-character source code.
        if (mode == 1) {
            // 基金查询
            if (result.isOk() && result.getRowCount() > 0) {
                fieldValues[1] = result.getRowValue(0, "1089");
                fieldValues[2] = result.getRowValue(0, "1091");
            }
            // 可转份额查询
            queryMode = 2;
            submitRequest();
        } else if (mode == 2) {
            // 可转份额查询
            if (result.isOk() && result.getRowCount() > 0) {
                fieldValues[5] = result.getRowValue(0, "1098");
            }
            return;
        } else  if (mode == 3) {
            // 查询转入基金名称
            if (result.isOk() && result.getRowCount() > 0) {
                fieldValues[4] = result.getRowValue(0, "1091");
            }
            return;
        }
        else {
            // 转换
            String flag;
            // A 1396 value of "1" in the reply means confirmation is needed. Message 1208 is shown
            // with 确认/放弃 buttons and this screen as the listener, and the method returns early.
            // Otherwise, an ok result shows message 1208 and a failed one shows getError, and this
            // screen is closed.
            if ((flag = result.getRowValue(0, "1396")) != null && flag.equals("1")) {
                // 询问用户是否进行转换
                dialog = new MessagePage(new StringBuffer().append(result.getRowValue(0, "1208")).append("\n   是否继续进行转换？").toString());
                dialog.markLoaded(true);
                dialog.setButtonTexts("确认", "放弃");
                dialog.setActionListener(this);
                navigator.setScreen(dialog);
                return;
            } else if (result.isOk()) {
                // 成功
                dialog = new MessagePage(result.getRowValue(0, "1208"));
                dialog.markLoaded(true);
                navigator.setScreen(dialog);
                navigator.removeScreen(this, true);
            }
            else {
                // 失败
                dialog = new MessagePage(result.getError());
                dialog.markLoaded(true);
                navigator.setScreen(dialog);
            }
            navigator.removeScreen(this, true); 
        }
    }

    /**
     * Events 1006/1007 confirm the form, 1008 closes it and 1011 opens the letter picker. Event
     * 6007 sends the conversion through resubmit. 7004/7005 pass fixed arguments to
     * convertTable.handleKey, and 7002/7003 step the selected row.
     */
    public final void post(ArrayPrinter event) {
        if (event.getCode() == 1006 || event.getCode() == 1007) {
            // 确定
            String code = getFieldValue(0);
            String tCode = getFieldValue(3);
            String amount = getFieldValue(6);
            if (code.length() == 0) {
                // 基金代码为空
                dialog = new MessagePage("　　转出基金代码必须填写。");
                dialog.markLoaded(true);
                navigator.setScreen(dialog);
                return;
            } else if (code.length() != 6) {
                // 基金代码不足6位
                dialog = new MessagePage("　　转出基金代码必须为完整的6位。");
                dialog.markLoaded(true);
                navigator.setScreen(dialog);
                return;
            } if (tCode.length() == 0) {
                // 基金代码为空
                dialog = new MessagePage("　　转入基金代码必须填写。");
                dialog.markLoaded(true);
                navigator.setScreen(dialog);
                return;
            } else if (tCode.length() != 6) {
                // 基金代码不足6位
                dialog = new MessagePage("　　转入基金代码必须为完整的6位。");
                dialog.markLoaded(true);
                navigator.setScreen(dialog);
                return;
            }else if (amount.length() == 0) {
                // 转换份额为空
                dialog = new MessagePage("　　转换份额必须填写。");
                dialog.markLoaded(true);
                navigator.setScreen(dialog);
            } else {
                // 询问用户是否提交
                StringBuffer tapBuffer = new StringBuffer();
                tapBuffer.append("转出代码: ").append(getFieldValue(0));
                tapBuffer.append("\n").append("基金公司：").append(getFieldValue(1));
                tapBuffer.append("\n").append("转出基金：").append(getFieldValue(2));
                tapBuffer.append("\n").append("转入代码：").append(getFieldValue(3));
                tapBuffer.append("\n").append("转入基金：").append(getFieldValue(4));
                tapBuffer.append("\n").append("可转份额：").append(getFieldValue(5));
                tapBuffer.append("\n").append("转换份额：").append(getFieldValue(6));
                tapBuffer.append("\n").append("\n").append("    是否继续操作?");
                ConfirmListDialog confirmDialog = new ConfirmListDialog("基金转换", tapBuffer.toString(), this, "确定", "取消");
                navigator.setScreen(confirmDialog);
                return;
            }
        } else if (event.getCode() == 1008) {
            // 返回
            navigator.removeScreen(this, true);
        } else if (event.getCode() == 1011) {
            // 字母输入
            pendingPicker = null;
            // A fresh picker is opened each time, and paintOverlay writes its result into the row
            // that is selected at that moment.
            pendingPicker = new ListSelectPage(0, 0);
            navigator.setScreen(pendingPicker);
        }
        else if (event.getCode() == 6007) {
            // 提交委托
            resubmit();
        }
        else if (event.getCode() == 7004) {
            // 上移
            convertTable.handleKey(-3,2);
        } else if (event.getCode() == 7005) {
            // 下移
            convertTable.handleKey(-4,5);
        } else if (event.getCode() == 7002) {
            // 上翻
            convertTable.selectPrevious();
        } else if (event.getCode() == 7003) {
            // 下翻
            convertTable.selectNext();
        }
    }
    
    /**
     * Focus is forced onto the form before the base class handles keys, so key input always
     * reaches the form.
     */
    public final void handleKeyInput(boolean[] ks) {
        setFocusedWidget(convertTable);
        super.handleKeyInput(ks);
    }
    
    /**
     * Sets the value sent as 1396 in the next conversion request; it starts as "1".
     */
    public final void setTargetCode(String code) {
        targetCode = code;
    }
    
    /**
     * Resetting queryMode to 0 is what makes submitRequest build the 11904 conversion request
     * rather than a lookup.
     */
    public final void resubmit() {
        dialog = new MessagePage("　　委托请求提交中，请稍候……");
        navigator.setScreen(dialog);
        queryMode = 0;
        submitRequest();
    }
}
