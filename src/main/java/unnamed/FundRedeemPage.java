/*
 * Runs a fund redemption form with a fund code, a share amount, a two-choice list and four fields
 * filled from server lookups. When decorateTitle sees a complete six-character code, it sends a
 * lookup with request code 2. onResponse fills rows 4 to 6 from that lookup, chains a second
 * lookup with code 3 that fills row 3, and only then hides the loading popup. post validates the
 * form and opens a ConfirmListDialog; event 6007 sends the order with code 4, and its response
 * shows the result and closes the page. paintOverlay copies text back from a ListSelectPage opened
 * by event 1011.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>Description: 基金赎回</p>
 */
public final class FundRedeemPage extends BasePage {

    private ClockTitleBar titleBar;
    private SoftKeyBar bottomBar;
    private InputForm fundTable;
    /**
     * Set from a complete six-character code in decorateTitle and reused by the chained lookup in
     * onResponse.
     */
    private String fundCode = "";
    private int[] columnTypes;
    private Object[] columnValues;
    private String[] columnNames;
    private MessagePage alertDialog;
    private RatingBar loadingBar;
    private ListSelectPage inputDialog;

    public FundRedeemPage() {
        super(3015);
    }

    public void update() {
        titleBar = new ClockTitleBar(AppState.homeScreen, "基金赎回", false);
        addWidget(titleBar);
        bottomBar = new SoftKeyBar(1000, AppState.marketScreen, "赎回", "返回");
        addWidget(bottomBar);

        columnNames = new String[]{"基金代码", "赎回份额", "巨额赎回", "可赎份额", "基金名称", "前 净 值", "基金状态"};
        columnTypes = new int[columnNames.length];
        // Rows 0 and 1 are type 0, row 2 is a type-3 list of two items, and rows 3 to 6 are type
        // 2, which onResponse fills.
        columnTypes[0] = columnTypes[1] = 0;
        columnTypes[2] = 3;
        columnTypes[3] = columnTypes[4] = columnTypes[5] = columnTypes[6] = 2;
        columnValues = new Object[columnNames.length];
        columnValues[2] = new String[]{"取消", "延期"};

        fundTable = new InputForm(AppState.currentScreen, this, columnNames, columnTypes, columnValues, 1000);
        fundTable.canEnter = true;
        showWidget(fundTable);
        addPopup(fundTable);
        if (AppState.zoom == 1) {
            loadingBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(loadingBar);
            addPopup(loadingBar);
        }
        subPage = new LoadingBar();
        addWidget(subPage);

        // canEnter was just set to true, so row 0 always starts with a hint whose wording depends
        // on AppState.zoom.
        if (fundTable.canEnter) {
            if (AppState.zoom == 1) {
                columnValues[0] = "请点击输入字母";
            } else {
                columnValues[0] = "按中间键输入字母";
            }
        }
        if (AppState.zoom == 1) {
            loadingBar = new RatingBar(AppState.newsScreen, 7000);
            addWidget(loadingBar);
        }
    }

    /**
     * Returns empty for null, the selected item for the type-3 row (an empty list gives empty),
     * otherwise the stored string.
     */
    private String valueAt(int row) {
        if (columnValues[row] == null) {
            return "";
        }
        if (columnTypes[row] == 3) {
            String[] items;
            if ((items = (String[]) columnValues[row]).length == 0) {
                return "";
            }
            return items[fundTable.selections[row]];
        }
        return (String) columnValues[row];
    }

    /**
     * Length limits come first: more than 6 characters for row 0, or more than 10 for row 1,
     * returns null.
     */
    public String decorateTitle(int id, String s) {
        if (id == 0) {
            if (s.length() > 6) {
                return null;
            }
        } else if (id == 1) {
            if (s.length() > 10) {
                return null;
            }
        }
        if (id == 0) {
            //输入基金代码完整
            if (s.length() == 6) {
                fundCode = s;
                subPage.stop();
                subPage.start();
                addPopup(subPage);
                //查询基金名称、前净值、基金状态 11916
                TableDocument params = TradeTables.buildParams("11916")
                        .put("1090", fundCode).put("1206", "0").put("1277", "1");
                RecordFile[] sections = {new RecordFile(params.toBytes())};
                sendRequest(new Request(sections, 21000, requestHandler), 2);
            } else {
                columnValues[3] = "";
                columnValues[4] = "";
                columnValues[5] = "";
                columnValues[6] = "";
            }
        }
        if (id == 1) {
            // Row 1 text must also pass Log.isValid with argument 3, or null is returned.
            if (!Log.isValid(s, 3)) {
                return null;
            }
        }
        return s;
    }

    /**
     * Requests with codes 2 and 3 form a chain. The loading popup stays up through code 2 and is
     * removed at code 3 or 4, or when sections are missing.
     */
    public void onResponse(Response response) {
        super.onResponse(response);
        RecordFile[] records = response.getSections();
        int mode = 0;
        if (AppState.frame == 1) {
            mode = SocketManager.getRequestCode();
        } else {
            mode = RequestQueue.getRequestCode();
        }
        // With no sections, only code 4 shows a message, asking the user to check today's orders
        // because the submission may or may not have gone through.
        if (records == null) {
            subPage.stop();
            removePopup(subPage);
            if (mode == 4) {
                alertDialog = new MessagePage(
                        "　　网络连接异常，请查询今日委托，" +
                        "检查本次委托是否提交成功。");
                alertDialog.markLoaded(true);
                navigator.setScreen(alertDialog);
                return;
            }
            return;
        }
        TableDocument trade = TableDocument.fromBytes(records[0].getPayload());
        if (mode == 2) {
            // Success here is a document without an error and with at least one row.
            if (trade.isOk() && trade.getRowCount() > 0) {
                columnValues[4] = trade.getRowValue(0, "1091");
                columnValues[5] = trade.getRowValue(0, "1094");
                columnValues[6] = trade.getRowValue(0, "1123");
            }
            //11906
            TableDocument params = TradeTables.buildParams("11906")
                    .put("1090", fundCode).put("1206", "0").put("1277", "1");
            RecordFile[] sections = {new RecordFile(params.toBytes())};
            sendRequest(new Request(sections, 21000, requestHandler), 3);
        } else if (mode == 3) {
            subPage.stop();
            removePopup(subPage);
            if (trade.isOk()) {
                // An ok answer with no rows shows 0 as the redeemable amount.
                columnValues[3] = trade.getRowCount() > 0 ? trade.getRowValue(0, "1098") : "0";
            }
        } else if (mode == 4) {
            subPage.stop();
            removePopup(subPage);
            if (trade.isOk()) {
                // Row 0 key 1042 is shown as the contract number. The page closes after either
                // message.
                String ctID = trade.getRowValue(0, "1042");
                alertDialog = new MessagePage("　　委托请求提交成功。合同号为：" + ctID);
                alertDialog.markLoaded(true);
                navigator.setScreen(alertDialog);
            } else {
                alertDialog = new MessagePage(trade.getError());
                alertDialog.markLoaded(true);
                navigator.setScreen(alertDialog);
            }
            navigator.removeScreen(this, true);
        }
    }

    public void post(ArrayPrinter event) {
        if (event.getCode() == 1006 || event.getCode() == 1007) {
            String fundCode = valueAt(0);
            String fundAmount = valueAt(1);
            // Both code and amount are required, and the code must have exactly 6 characters. The
            // order is not sent here; only the confirmation dialog opens.
            if (fundCode.length() == 0 || fundAmount.length() == 0) {
                alertDialog = new MessagePage("　　基金代码和赎回份额都必须填写。");
                alertDialog.markLoaded(true);
                navigator.setScreen(alertDialog);
                return;
            }
            if (fundCode.length() != 6) {
                alertDialog = new MessagePage("　　基金代码必须为完整的6位。");
                alertDialog.markLoaded(true);
                navigator.setScreen(alertDialog);
                return;
            }
            StringBuffer msg = new StringBuffer();
            msg.append("操作类别: ").append("基金赎回");
            msg.append("\n").append("基金代码: ").append(valueAt(0));
            msg.append("\n").append("基金名称: ").append(valueAt(4));
            msg.append("\n").append("赎回份额: ").append(valueAt(1));
            msg.append("\n").append("\n").append("      是否赎回？");

            ConfirmListDialog confirm = new ConfirmListDialog("基金赎回", msg.toString(), this, "确认", "取消");
            navigator.setScreen(confirm);
        } else if (event.getCode() == 1008) {
            navigator.removeScreen(this, true);
        } else if (event.getCode() == 6007) {
            alertDialog = new MessagePage("　　委托请求提交中，请稍候……");
            navigator.setScreen(alertDialog);
            subPage.stop();
            subPage.start();
            addPopup(subPage);

            //基金赎回 11900
            TableDocument params = TradeTables.buildParams("11900")
                    .putInt("1088", 2)
                    .put("1090", valueAt(0))
                    .put("1093", "")
                    .put("1092", valueAt(1))
                    .putInt("1583", (columnValues[2] == null || columnTypes[2] != 3) ? -1 : (((String[]) columnValues[2]).length == 0 ? -1 : fundTable.selections[2]))
                    .put("1097", "");
            // Key 1583 carries the selected index of row 2, or -1 when that row has no list. Key
            // 1088 is fixed at 2.
            RecordFile[] sections = {new RecordFile(params.toBytes())};
            sendRequest(new Request(sections, 21000, requestHandler), 4);
        } else if (event.getCode() == 1011) {
            inputDialog = null;
            inputDialog = new ListSelectPage(0, 0);
            navigator.setScreen(inputDialog);
        } else if (event.getCode() == 7002) {
            fundTable.selectPrevious();
        } else if (event.getCode() == 7003) {
            fundTable.selectNext();
        } else if (event.getCode() == 7004) {
            fundTable.pressLeft();
        } else if (event.getCode() == 7005) {
            fundTable.pressRight();
        }
    }

    /**
     * While a ListSelectPage is pending, its result is written into the selected form row. If the
     * result is not null, it is also passed through decorateTitle as a fund code, so a
     * six-character result starts the lookup. inputDialog is then cleared so this runs only once.
     */
    public void paintOverlay(Graphics g) {
        if (inputDialog != null) {
            columnValues[fundTable.selected] = inputDialog.result;
            if (inputDialog.result != null) {
                this.decorateTitle(0, inputDialog.result);
            }
            inputDialog = null;
        }
        super.paintOverlay(g);
    }

}
