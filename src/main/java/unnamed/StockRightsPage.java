/*
 * A form page that builds an order from six fields; field 0 is a choice list of session-table rows
 * and fields 1 to 3 are typed in. Typing a complete six-character code into field 1 sends a mode-1
 * lookup; its reply fills field 4 and a default for field 2, then chains a mode-2 query whose
 * reply fills field 5. Soft keys 1006 and 1007 check the fields and open a confirmation dialog,
 * and code 6007 sends the mode-4 order. decorateTitle, submitRequest and onResponse share state
 * through queryMode, secureCode, hasSecurityCode, stockCode and securityName. update must run
 * first, because it creates the form that the field readers index into.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StockRightsPage extends BasePage {

    public StockRightsPage() {
        super(3056);
        // Index roles used below: 0 is the account choice, 1 is the six-character code, 2 and 3
        // are sent as "1041" and "1040" in the order, 4 is filled from "1037", and 5 is filled
        // from "1061".
        headers = new String[] { "\u80A1\u4E1C\u8D26\u53F7", "\u884C\u6743\u4EE3\u7801",
                "\u884C\u6743\u4EF7\u683C", "\u884C\u6743\u6570\u91CF", "\u8BC1\u5238\u540D\u79F0", "\u53EF\u7528\u6570\u91CF" };
        fieldValues = new Object[headers.length];
        fieldTypes = new int[headers.length];
        // Until a lookup reply arrives, secureCode is null, so requests send "0" under "1003".
        secureCode = null;
        hasSecurityCode = false;
        stockCode = "";
        securityName = "";
    }

    public final void update() {
        titleBar = new ClockTitleBar(AppState.homeScreen, "\u6743\u8BC1\u884C\u6743", false);
        addWidget(titleBar);

        buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "\u786E\u5B9A", "\u8FD4\u56DE");
        addWidget(buttonBar);

        // Type 3 marks a String[] choice list read through the form's selection index (see
        // getFieldText); fields 1 and 3 keep the default type 0.
        fieldTypes[0] = 3;
        fieldTypes[5] = fieldTypes[4] = fieldTypes[2] = 2;

        try {
            // Row order is kept, so choice i stands for sessionTable[i], which submitRequest and
            // onResponse rely on. If the table access throws (for example a null table), the trace
            // is printed and field 0 stays null, so getFieldText(0) returns "".
            String as[] = new String[TradeTables.sessionTable.length];

            for (int i = 0; i < as.length; i++)
                as[i] = TradeTables.sessionTable[i][1];

            fieldValues[0] = as;
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // getFieldText and findStockRow read this form's selections, so nothing may read field
        // text before this line has run.
        stockTable = new InputForm(AppState.currentScreen, this, headers, fieldTypes, fieldValues, 1000);
        showWidget(stockTable);
        addPopup(stockTable);

        if (AppState.zoom == 1) {
            progressBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(progressBar);
            addPopup(progressBar);
        }

        subPage = new LoadingBar();
        addWidget(subPage);
    }

    private void submitRequest() {
        // With no session rows, two empty strings are sent as "1021" and "1019"; otherwise column
        // 0 and column 1 of the selected account row are sent.
        accountRow = TradeTables.sessionTable.length == 0 ? (new String[] {
                "", "" }) : TradeTables.sessionTable[findStockRow(0)];

        TableDocument doc;
        // Mode 1 is the lookup: request "11102" with the typed code under "1036". It also resets
        // TableDocument.level to 0, which padDecimals later uses when the reply arrives.
        if (queryMode == 1) {
            TableDocument.level = 0;
            doc = TradeTables.buildParams("11102").put("1003",
                    "0").put("1036", stockCode);
        }
        else if (queryMode == 2)
            doc = TradeTables.buildParams("11110").put(
                    "1021", accountRow[0]).put("1019", accountRow[1]).put(
                    "1003", secureCode == null ? "0" : secureCode).put("1036",
                    stockCode).put("1041", securityName).put("1026", "12")
                    .put("1078", "0").put("1247", "0");
        else
            doc = TradeTables.buildParams("12020").put(
                    "1021", accountRow[0]).put("1019", accountRow[1]).put(
                    "1003", secureCode == null ? "0" : secureCode).put("1036",
                    getFieldText(1)).put("1041", getFieldText(2)).put("1040",
                    getFieldText(3));

        // The mode passed with the request is the value onResponse compares against the request
        // code (1, 2, or the order otherwise).
        RecordFile records[] = { new RecordFile(doc.toBytes()) };
        Request request = new Request(records, 21000, pageId);

        sendRequestWithCode(request, queryMode);
    }

    /**
     * For field 0 holding {"X","Y"} with selections[0] = 1, this returns "Y"; an empty list or a
     * null field gives "".
     */
    private String getFieldText(int i) {
        if (fieldValues[i] == null)
            return "";

        if (fieldTypes[i] == 3) {
            String as[] = (String[]) fieldValues[i];
            return as.length != 0 ? as[stockTable.selections[i]] : "";
        }

        return (String) fieldValues[i];
    }

    /**
     * Rejects input by returning null when it is too long: more than 6 characters for section 1,
     * or more than 10 for sections 2 and 3. Otherwise it returns s after any side effects.
     */
    public final String decorateTitle(int section, String s) {
        if (section == 1 && s.length() > 6)
            return null;
        if ((section == 2 || section == 3) && s.length() > 10)
            return null;

        if (section == 1) {
            // Only a complete six-character code starts the lookup. If the user already typed
            // field 2, the mode-2 query is sent right away, without waiting for the lookup reply.
            if (s.length() == 6) {
                stockCode = s;
                queryMode = 1;
                submitRequest();

                if (hasSecurityCode) {
                    queryMode = 2;
                    submitRequest();
                }
            }
            else {
                // A shorter code invalidates the earlier lookup: the code sent under "1003" falls
                // back to "0", field 2 is cleared, header 4 is restored, and fields 4 and 5 are
                // blanked by the loop.
                secureCode = null;
                hasSecurityCode = false;
                fieldValues[2] = "";
                headers[4] = "\u8BC1\u5238\u540D\u79F0";

                for (int j = 4; j < headers.length; j++)
                    fieldValues[j] = "";
            }
        }

        // Field 2 text must pass Log.isValid(s, 3); otherwise the edit is rejected.
        if (section == 2 && !Log.isValid(s, 3))
            return null;
        // A non-empty field 2 marks the value as user-entered, so lookup replies no longer
        // overwrite it.
        if (section == 2)
            hasSecurityCode = s.length() > 0;
        if (section == 3)
            s.length();

        // Editing field 2 while the code is complete clears field 5 and, for non-empty text,
        // re-queries mode 2 with the new value as "1041".
        if (section == 2 && getFieldText(1).length() == 6) {
            fieldValues[5] = "";

            if (s.length() > 0) {
                securityName = s;
                queryMode = 2;
                submitRequest();
            }
        }

        return s;
    }

    /**
     * Returns -1 when the form's field 0 is missing, is not a choice list, or is empty; otherwise
     * it returns the form's current selection.
     */
    private int findStockRow(int i) {
        if (stockTable.values[0] == null || stockTable.itemTypes[0] != 3)
            return -1;
        String as[] = (String[]) stockTable.values[0];
        if (as.length == 0)
            return -1;
        else
            return stockTable.selections[0];
    }

    public final void paintOverlay(Graphics g) {
        super.paintOverlay(g);
    }

    public final void onResponse(Response resp) {
        super.onResponse(resp);
        RecordFile records[] = resp.getSections();
        int code;
        // The request code comes from SocketManager or RequestQueue, depending on AppState.frame.
        if (AppState.frame == 1)
            code = SocketManager.getRequestCode();
        else
            code = RequestQueue.getRequestCode();

        // A reply without sections is reported only for the order (code 4); failed lookups are
        // dropped silently.
        if (records == null) {
            if (code == 4) {
                alertView = new MessagePage(
                        "\u3000\u3000\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38\uff0C\u8BF7\u67E5\u8BE2\u4ECA\u65E5\u59D4\u6258\uff0C\u68C0\u67E5\u672C\u6B21\u59D4\u6258\u662F\u5426\u63D0\u4EA4\u6210\u529F\u3002");
                alertView.markLoaded(true);
                navigator.setScreen(alertView);
            }
            return;
        }

        TableDocument doc = TableDocument.fromBytes(records[0].getPayload());
        if (code == 1) {
            if (doc.getRowCount() == 0)
                return;

            String s = doc.getRowValue(0, "1021");
            // If the account in the reply ("1021") differs from the selected one, the form
            // selection moves to the session row whose column 0 matches. With no match, the
            // selection is left unchanged.
            if (TradeTables.sessionTable.length > 0
                    && !s.equals(TradeTables.sessionTable[findStockRow(0)][0])) {
                for (int i = 0; i < TradeTables.sessionTable.length; i++) {
                    if (!s.equals(TradeTables.sessionTable[i][0]))
                        continue;

                    stockTable.selections[0] = i;
                    break;
                }
            }

            // secureCode is sent under "1003" in every later mode-2 and mode-4 request.
            secureCode = doc.getRowValue(0, "1003");
            String s1 = doc.getRowValue(0, "1181");
            String s2 = doc.getRowValue(0, "1178");
            TradeTables.trimDecimalPair(s1, s2);
            // "1181" and "1178" are combined by trimDecimalPair and padded to TableDocument.level
            // decimals; this gives the default for field 2.
            String s3 = TradeTables.trimDecimalPair(s1, s2);
            s3 = TradeTables.padDecimals(s3, TableDocument.level);
            fieldValues[4] = doc.getRowValue(0, "1037");
            // The chained mode-2 query sends the user's field 2 text when present, otherwise the
            // derived default.
            securityName = hasSecurityCode ? getFieldText(2) : s3;
            queryMode = 2;
            submitRequest();

            if (!hasSecurityCode)
                fieldValues[2] = s3;

            return;
        }

        if (code == 2) {
            // No rows means field 5 shows "0".
            if (doc.getRowCount() == 0)
                fieldValues[5] = "0";
            else
                fieldValues[5] = doc.getRowValue(0, "1061");

            // Without user input, field 2 gets securityName with trailing zeros stripped.
            if (!hasSecurityCode)
                fieldValues[2] = TradeTables.stripTrailingZeros(securityName);

            return;
        }

        // Any other code is the order reply (mode 4).
        subPage.stop();
        removePopup(subPage);

        // isOk() true means success. The value under "1042" is shown in the success message.
        if (doc.isOk()) {
            String s4 = doc.getRowValue(0, "1042");
            alertView = new MessagePage(
                    "\u3000\u3000\u59D4\u6258\u8BF7\u6C42\u63D0\u4EA4\u6210\u529F\u3002\u5408\u540C\u53F7\u4E3A\uff1a" + s4);
            alertView.markLoaded(true);
            navigator.setScreen(alertView);
            // Only on success is this page removed from the navigator; on error it stays, with its
            // fields intact.
            navigator.removeScreen(this, true);
        }
        else {
            alertView = new MessagePage(doc.getError());
            alertView.markLoaded(true);
            navigator.setScreen(alertView);
        }
    }

    public final void post(ArrayPrinter arrayprinter) {
        if (arrayprinter.getCode() == 1006 || arrayprinter.getCode() == 1007) {
            // Fields 1 to 3 must all be non-empty, and the code must be exactly six characters,
            // before the dialog is shown.
            for (int i = 1; i < 4; i++)
                if (getFieldText(i).length() == 0) {
                    alertView = new MessagePage(
                            "\u3000\u3000\u80A1\u7968\u4EE3\u7801\u3001\u4EF7\u683C\u3001\u6570\u91CF\u90FD\u5FC5\u987B\u586B\u5199\u3002");
                    alertView.markLoaded(true);
                    navigator.setScreen(alertView);
                    return;
                }

            if (getFieldText(1).length() != 6) {
                alertView = new MessagePage("\u3000\u3000\u80A1\u7968\u4EE3\u7801\u987B\u4E3A\u5B8C\u6574 6 \u4F4D\u3002");
                alertView.markLoaded(true);
                navigator.setScreen(alertView);
                return;
            }

            StringBuffer stringbuffer = new StringBuffer();
            // The summary lists fields 1, 4, 2, 3 and 0 in that order, one per line, followed by
            // the question line.
            stringbuffer.append("\u64CD\u4F5C\u7C7B\u522B: ")
                    .append("\u6743\u8BC1\u884C\u6743");
            stringbuffer.append("\n").append("\u884C\u6743\u4EE3\u7801: ")
                    .append(getFieldText(1));
            stringbuffer.append("\n").append("\u8BC1\u5238\u540D\u79F0: ")
                    .append(getFieldText(4));
            stringbuffer.append("\n").append("\u884C\u6743\u4EF7\u683C: ")
                    .append(getFieldText(2));
            stringbuffer.append("\n").append("\u884C\u6743\u6570\u91CF\uFF1A")
                    .append(getFieldText(3));
            stringbuffer.append("\n").append("\u80A1\u4E1C\u8D26\u53F7: ")
                    .append(getFieldText(0));
            stringbuffer.append("\n").append("\n").append("    \u662F\u5426\u884C\u6743\uFF1F");
            // The dialog receives this page as its listener.
            navigator.setScreen(new ConfirmListDialog("\u6743\u8BC1\u884C\u6743", stringbuffer
                    .toString(), this, "\u786E\u5B9A", "\u53D6\u6D88"));
            return;
        }

        if (arrayprinter.getCode() == 1008) {
            navigator.removeScreen(this, true);
            return;
        }

        // 6007 comes from confirming the dialog. It submits the order with queryMode 4.
        if (arrayprinter.getCode() == 6007) {
            alertView = new MessagePage(
                    "\u3000\u3000\u59D4\u6258\u8BF7\u6C42\u63D0\u4EA4\u4E2D\uff0C\u8BF7\u7A0D\u5019\u2026\u2026");
            navigator.setScreen(alertView);
            queryMode = 4;
            submitRequest();
            return;
        }

        if (arrayprinter.getCode() == 7004) {
            // 7004 and 7005 forward fixed key pairs (-3, 2) and (-4, 5) to the form; 7002 and 7003
            // move the form's selection.
            stockTable.handleKey(-3, 2);
            return;
        }

        if (arrayprinter.getCode() == 7005) {
            stockTable.handleKey(-4, 5);
            return;
        }

        if (arrayprinter.getCode() == 7002) {
            stockTable.selectPrevious();
            return;
        }

        if (arrayprinter.getCode() == 7003)
            stockTable.selectNext();
    }

    /**
     * Focus is forced onto the form before the base handling, so key input goes to the form.
     */
    public final void handleKeyInput(boolean flag[]) {
        setFocusedWidget(stockTable);
        super.handleKeyInput(flag);
    }

    private ClockTitleBar titleBar;
    private SoftKeyBar buttonBar;
    private InputForm stockTable;
    private MessagePage alertView;
    private RatingBar progressBar;
    private String headers[];
    private Object fieldValues[];
    private int fieldTypes[];
    /**
     * Taken from "1003" in the lookup reply; null means "0" is sent.
     */
    private String secureCode;
    /**
     * True when field 2 holds user text, which stops replies from overwriting field 2.
     */
    private boolean hasSecurityCode;
    /**
     * Last complete six-character code, sent as "1036" in modes 1 and 2.
     */
    private String stockCode;
    /**
     * Set on every submitRequest to the selected account row, or to two empty strings.
     */
    private String accountRow[];
    /**
     * Value sent as "1041" in the mode-2 query.
     */
    private String securityName;
    /**
     * 1 is the lookup, 2 is the follow-up query, 4 is the order.
     */
    private int queryMode;
}
