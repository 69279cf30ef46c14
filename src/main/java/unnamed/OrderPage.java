/*
 * Handles a stock order form for buying (orderType 0) or selling (orderType 1), built on a 14-row
 * InputForm whose titles, types and values are held in three parallel arrays. A complete
 * 6-character code in row 1 sends a quote request with code 2. Its reply fills the name, the
 * limits and the price rows, sets flowNo and a default price, and sends a request with code 3. The
 * reply to that request fills the available quantity in row 4. The confirm keys check the fields
 * and open a ConfirmListDialog. Event 6007 sends the order with code 4, and its reply shows the
 * contract number or the error, then closes the page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OrderPage extends BasePage {

  private ClockTitleBar titleBar;
  private SoftKeyBar buttonBar;
  private InputForm orderList;

  private MessagePage alert;

  private String actionName;
  /**
   * Titles 2–4 are rewritten in update to match the action. Title 5 also holds the stock name
   * taken from the quote reply and goes back to its default text when the order is sent or the
   * code is cut short.
   */
  private String[] columnTitles = { "股东账号", "股票代码", "价格", "数量", "数量", "股票名称", "涨停价格", "跌停价格", "卖三", "卖二", "卖一",
      "买一", "买二", "买三" };
  /**
   * Row 0 holds a String[] of account options. Every other row holds a String, or null after a
   * submit.
   */
  private Object[] columnValues = new Object[columnTitles.length];

  private int[] columnTypes = new int[columnTitles.length];

  /**
   * The flowNo value comes from "1003" of the quote reply and is sent back in later requests. "0"
   * is sent while it is null.
   */
  private String flowNo;
  private String stockCode = "";
  private String[] stockInfo;

  /**
   * This flag becomes true once row 2 has text, and it stops the quote reply from overwriting the
   * user's price.
   */
  private boolean priceEdited = false;

  private int orderType;
  private int color = 0xFFFFFF;
  private String dealPrice = "";
  /**
   * This value is compared with column 1 of the sessionTable entries to preselect the account in
   * row 0. It is cleared after use.
   */
  private String presetCode;

  private RatingBar progress;

  public OrderPage(int orderType) {
    super(3007);

    this.orderType = orderType;
    this.actionName = (orderType == 0 ? "买入" : "卖出");
  }

  /**
   * This constructor always makes a sell order, whatever code it is given. The string it receives
   * is only used for the account match in update.
   */
  public OrderPage(int orderType, String stockCode) {
    super(3007);

    this.orderType = 1;
    this.actionName = "卖出";
    this.presetCode = stockCode;
  }

  public final void update() {
    this.titleBar = new ClockTitleBar(AppState.homeScreen, "委托" + actionName, false);
    addWidget(this.titleBar);

    this.buttonBar = new SoftKeyBar(1000, AppState.marketScreen, actionName, "返回");
    addWidget(this.buttonBar);

    columnTitles[2] = actionName + "价格";
    columnTitles[3] = actionName + "数量";
    columnTitles[4] = (orderType == 0 ? "可买" : "可卖") + "数量";

    // type 3 holds a list of options, the other types hold plain text
    columnTypes[0] = 3;
    // Rows 4–13 are type 2 (values filled by the replies) and rows 1–3 are type 0 (entered by the
    // user).
    columnTypes[4] = columnTypes[5] = columnTypes[6] = columnTypes[7] = 2;
    columnTypes[1] = columnTypes[2] = columnTypes[3] = 0;
    for (int i = 8; i < this.columnTitles.length; i++) {
      columnTypes[i] = 2;
    }

    // The account options are column 1 of every sessionTable entry, in table order, so an option
    // index is also a sessionTable index.
    String[] values = new String[TradeTables.sessionTable.length];
    for (int i = 0; i < values.length; i++) {
      values[i] = TradeTables.sessionTable[i][1];
    }

    columnValues[0] = values;

    this.orderList = new InputForm(AppState.currentScreen, this, columnTitles, columnTypes, columnValues, 1000);
    this.orderList.showArrowFlag(true);
    showWidget(this.orderList);
    addPopup(this.orderList);

    if (AppState.zoom == 1) {
      progress = new RatingBar(AppState.newsScreen, 7000);
      addWidget(progress);
      this.addPopup(this.progress);
    }

    if ((orderType == 1) && (presetCode != null)) {
      for (int i = 0; i < TradeTables.sessionTable.length; i++) {
        if (presetCode.equals(TradeTables.sessionTable[i][1])) {
          orderList.selections[0] = i;
          presetCode = null;
          break;
        }
      }
    }

    this.subPage = new LoadingBar();
    addWidget(this.subPage);
  }

  /**
   * The code goes through decorateTitle, so a code longer than 6 characters is stored as null and
   * a 6-character code also sends the quote request.
   */
  public final void setStockCode(String code) {
    columnValues[1] = decorateTitle(1, code);
  }

  /**
   * Returns the sessionTable entry of the selected account, or two empty strings when the table is
   * empty, so stockInfo[0] and stockInfo[1] always exist.
   */
  private String[] selectedStock() {
    if (0 == TradeTables.sessionTable.length) {
      return new String[] { "", "" };
    } else {
      int accountIndex = selectedIndex(0);

      return TradeTables.sessionTable[accountIndex];
    }
  }

  /**
   * Stopping and then starting the loading bar restarts it. After the send, rows 1–13 are cleared
   * but row 0 keeps the chosen account, so the next order starts from a blank form.
   */
  private void submitOrder() {
    this.subPage.stop();

    subPage.start();
    addPopup(this.subPage);

    stockInfo = selectedStock();

    TableDocument request;

    request = TradeTables.buildParams("11116").put("1026", String.valueOf(orderType)).put("1021", stockInfo[0])

        .put("1019", stockInfo[1]).put("1003", flowNo == null ? "0" : flowNo)
        .put("1036", fieldValue(1)).put("1041", fieldValue(2))
        .put("1029", "1").put("1040", fieldValue(3));

    Request frame;
    RecordFile[] sections = new RecordFile[1];
    sections[0] = new RecordFile(request.toBytes());

    frame = new Request(sections, 21000, this.id);
    sendRequestWithCode(frame, 4);

    for (int i = 1; i < columnValues.length; i++) {
      columnValues[i] = null;
    }

    columnTitles[5] = "股票名称";
  }

  /**
   * Gives a row's text: "" for null, the selected option for a type 3 row, otherwise the stored
   * string. For example, options {"A","B"} with selection 1 give "B".
   */
  private String fieldValue(int i) {
    if (columnValues[i] == null) {
      return "";
    } else if ((columnTypes[i] == 3)) {
      String[] options = (String[]) columnValues[i];
      if (options.length == 0) {
        return "";
      } else {
        int selectedIndex = orderList.selections[i];
        return options[selectedIndex];
      }
    } else {
      return (String) columnValues[i];
    }
  }

  /**
   * Returns null to reject an edit, otherwise the input itself. A code over 6 characters, or a
   * price or quantity over 10 characters, is rejected. A price must also pass Log.isValid with 3.
   * For row 1, "600519" (6 characters) sends the quote request, while "60051" clears flowNo, the
   * price, the name title and rows 4–13.
   */
  public final String decorateTitle(int index, String input) {
    if ((index == 1) && (input.length() > 6)) {
      return null;
    }

    if ((((index == 2 || index == 3)) && (input.length()) > 10)) {
      return null;
    }

    if (index == 1) {
      if (input.length() == 6) {
        this.stockCode = input;

        this.subPage.stop();
        subPage.start();
        addPopup(this.subPage);

        // The static level is reset before the quote, and it is the second argument to every
        // padDecimals call made when the reply is handled.
        TableDocument.level = 0;
        String buyerID = "0";
        TableDocument doc;
        doc = TradeTables.buildParams("11102").put("1003", buyerID).put("1036", this.stockCode);
        Request frame;
        RecordFile[] sections = new RecordFile[1];
        sections[0] = new RecordFile(doc.toBytes());

        frame = new Request(sections, 21000, this.id);
        sendRequestWithCode(frame, 2);
      } else {
        this.flowNo = null;
        this.priceEdited = false;
        columnValues[2] = "";
        columnTitles[5] = "股票名称";

        for (int i = 4; i < columnTitles.length; i++) {
          columnValues[i] = "";
        }
      }

    }

    if ((index == 2) && (!Log.isValid(input, 3))) {
      return null;
    }

    if (index == 2) {
      priceEdited = (input.length() > 0);
    }

    if (index == 3) {
      input.length();

    }

    return input;
  }

  /**
   * Reads row 0 of the form whatever index it is given. It returns the selection when row 0 is a
   * type 3 row with options, and -1 otherwise.
   */
  private int selectedIndex(int index) {
    if ((orderList.values[0] != null) && (this.orderList.itemTypes[0] == 3)) {
      String[] titles = (String[]) this.orderList.values[0];
      if (titles.length == 0) {
        return -1;
      } else {
        int selectedIndex = orderList.selections[0];

        return selectedIndex;
      }
    }

    return -1;
  }

  public final void paintOverlay(Graphics g) {
    super.paintOverlay(g);
  }

  /**
   * Removes only plain spaces, so " 10.5 0" becomes "10.50" and an empty string stays empty.
   */
  private static String stripSpaces(String s) {
    String result = "";
    int length = s.length();
    for (int i = 0; i < length; i++) {
      String c = s.substring(i, i + 1);
      if (!c.equals(" ")) {
        result = result + c;
      }
    }

    return result;
  }

  public final void onResponse(Response response) {
    super.onResponse(response);

    RecordFile[] sections;

    subPage.stop();
    removePopup(subPage);

    sections = response.getSections();

    int requestType = AppState.frame == 1 ? SocketManager.getRequestCode() : RequestQueue.getRequestCode();

    // Only a lost order submission warns the user to check today's orders, because the order may
    // have reached the server. Other failures return without a message.
    if (sections == null) {

      if (requestType == 4) {

        alert = new MessagePage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
        alert.markLoaded(true);
        navigator.setScreen(alert);
      }

      return;
    }

    TableDocument doc = TableDocument.fromBytes(sections[0].getPayload());

    if (requestType == 2) {
      // 返回证券信息

      String code = doc.getRowValue(0, "1021");
      // When the account in "1021" differs from the selected account's column 0, the matching
      // entry is selected. If none matches, the selection is left as it was.
      if (TradeTables.sessionTable.length > 0) {
        if (!code.equals(TradeTables.sessionTable[selectedIndex(0)][0])) {
          for (int i = 0; i < TradeTables.sessionTable.length; i++) {
            if (code.equals(TradeTables.sessionTable[i][0])) {
              orderList.selections[0] = i;
              break;
            }
          }
        }
      }

      this.flowNo = doc.getRowValue(0, "1003");

      String upperLimit = stripSpaces(doc.getRowValue(0, "1181"));
      String lowerLimit = stripSpaces(doc.getRowValue(0, "1178"));
      this.color = Log.compareColor(upperLimit, lowerLimit);

      // The estimated price goes into row 5 and into dealPrice, which a buy sends as "1041" in the
      // follow-up request.
      String decorated_estimate = TradeTables.trimDecimalPair(upperLimit, lowerLimit);
      String estimatedPrice = TradeTables.padDecimals(decorated_estimate, TableDocument.level);

      this.orderList.textColor = this.color;
      columnTitles[5] = doc.getRowValue(0, "1037");

      columnValues[5] = TradeTables.padDecimals(estimatedPrice, TableDocument.level);
      columnValues[6] = TradeTables.padDecimals(doc.getRowValue(0, "1172"), TableDocument.level);
      columnValues[7] = TradeTables.padDecimals(doc.getRowValue(0, "1173"), TableDocument.level);

      // Rows 8–13 each combine a padded price with a second value, separated by a run of spaces.
      columnValues[8] = (TradeTables.padDecimals(doc.getRowValue(0, "1169"), TableDocument.level) + "       "
          + doc.getRowValue(0, "1164"));
      columnValues[9] = (TradeTables.padDecimals(doc.getRowValue(0, "1168"), TableDocument.level) + "       "
          + doc.getRowValue(0, "1163"));
      columnValues[10] = (TradeTables.padDecimals(doc.getRowValue(0, "1167"), TableDocument.level) + "      "
          + doc.getRowValue(0, "1162"));
      columnValues[11] = (TradeTables.padDecimals(doc.getRowValue(0, "1156"), TableDocument.level) + "      "
          + doc.getRowValue(0, "1151"));
      columnValues[12] = (TradeTables.padDecimals(doc.getRowValue(0, "1157"), TableDocument.level) + "      "
          + doc.getRowValue(0, "1152"));
      columnValues[13] = (TradeTables.padDecimals(doc.getRowValue(0, "1158"), TableDocument.level) + "      "
          + doc.getRowValue(0, "1153"));
      this.dealPrice = estimatedPrice;

      stockInfo = selectedStock();
      String c1 = "0";
      String c2 = "0";

      TableDocument request;
      // A buy sends "11110" with the account, flowNo, code and dealPrice. A sell sends "11146"
      // with the account's column 1 and the code. Both go out with code 3.
      if (orderType == 0) {
        request = (TradeTables.buildParams("11110"))
            .put("1021", this.stockInfo[0]).put("1019", this.stockInfo[1]).put("1003", flowNo == null ? "0" : flowNo)
            .put("1036", this.stockCode).put("1041", this.dealPrice).put("1078", c1).put("1247", c2);
      } else {
        request = (TradeTables.buildParams("11146"))
            .put("1019", this.stockInfo[1]).put("1036", this.stockCode).put("1206", c1)
            .put("1277", "1");
      }

      Request frame;
      RecordFile[] requests = new RecordFile[1];
      requests[0] = new RecordFile(request.toBytes());

      frame = new Request(requests, 21000, this.id);
      sendRequestWithCode(frame, 3);

      // Unless the user typed a price, a buy takes "1167" and a sell takes "1156". The fallbacks
      // are "1181" and then "1178". The comparison works on strings, so "0.000" or "" falls
      // through while "12.30" is kept.
      if (!(priceEdited)) {
        String defaultPrice;
        if (orderType == 0) {
          defaultPrice = doc.getRowValue(0, "1167");
        } else {
          defaultPrice = doc.getRowValue(0, "1156");
        }

        if (defaultPrice.compareTo("0.000") <= 0) {
          defaultPrice = doc.getRowValue(0, "1181");
        }
        if (defaultPrice.compareTo("0.000") <= 0) {
          defaultPrice = doc.getRowValue(0, "1178");
        }
        columnValues[2] = TradeTables.padDecimals(defaultPrice, TableDocument.level);
      }

    } else if (requestType == 3) {
      this.subPage.stop();
      removePopup(this.subPage);

      // With no rows, the available quantity shows "0". Otherwise it shows the "1061" value of the
      // first row.
      if (doc.getRowCount() == 0) {
        columnValues[4] = "0";
      } else {
        String fieldCode = "1061";
        columnValues[4] = doc.getRowValue(0, fieldCode);
      }

      // A sell reply's "1019" value selects the matching account, and presetCode is cleared
      // afterwards.
      presetCode = doc.getRowValue(0, "1019");
      if ((orderType == 1) && (presetCode != null)) {
        for (int i = 0; i < TradeTables.sessionTable.length; i++) {
          if (presetCode.equals(TradeTables.sessionTable[i][1])) {
            orderList.selections[0] = i;
            break;
          }
        }
      }
      presetCode = null;
    } else if (requestType == 4) {
      this.subPage.stop();
      removePopup(this.subPage);

      // A document without an error counts as success. Otherwise doc.getError() is shown as the message.
      if (doc.isOk()) {
        String code = doc.getRowValue(0, "1042");

        alert = new MessagePage("　　委托请求提交成功。合同号为：" + code);
        alert.markLoaded(true);
        navigator.setScreen(alert);

        navigator.removeScreen(this, true);
      } else {
        alert = new MessagePage(doc.getError());
        alert.markLoaded(true);
        navigator.setScreen(alert);
      }

      // After either message, the order page is removed from the navigator.
      navigator.removeScreen(this, true);
    }
  }

  public final void post(ArrayPrinter event) {
    int code = event.getCode();

    // Events other than the confirm keys close the page (1008), submit the order after showing a
    // waiting message (6007), or move within the form (7002–7005).
    if ((code != 1006) && (code != 1007)) {
      if (code == 1008) {
        navigator.removeScreen(this, true);
        return;
      } else if (code == 6007) {
        alert = new MessagePage("　　委托请求提交中，请稍候……");
        navigator.setScreen(alert);

        submitOrder();
      } else if (code == 7002) {
        orderList.selectPrevious();
      } else if (code == 7003) {
        orderList.selectNext();
      } else if (code == 7004) {
        orderList.pressLeft();
      } else if (code == 7005) {
        orderList.pressRight();
      }

      return;
    }

    // Before confirming, rows 1–3 must be non-empty and the code must be exactly 6 characters. The
    // stock name in the summary comes from title 5.
    for (int i = 1; i < 4; i++) {
      if (fieldValue(i).length() == 0) {
        alert = new MessagePage("　　股票代码、价格、数量都必须填写。");
        alert.markLoaded(true);
        navigator.setScreen(alert);
        return;
      }
    }

    if (fieldValue(1).length() != 6) {
      alert = new MessagePage("　　股票代码须为完整 6 位。");
      alert.markLoaded(true);
      navigator.setScreen(alert);
      return;
    }

    StringBuffer message = new StringBuffer();

    message.append("股东账号: ").append(fieldValue(0));
    message.append("\n").append("股票代码: ").append(fieldValue(1));
    message.append("\n").append("股票名称: ").append(columnTitles[5]);
    message.append("\n").append(columnTitles[2] + "：").append(fieldValue(2));
    message.append("\n").append(columnTitles[3] + ": ").append(fieldValue(3));

    message.append("\n").append("\n").append("    是否" + actionName + "?");

    navigator.setScreen(
        new ConfirmListDialog(actionName + "确认", message.toString(), this, "确定", "取消"));
  }

  /**
   * Focus is forced onto the form before the base handling runs, so keys always reach it.
   */
  public final void handleKeyInput(boolean[] keyPad) {
    this.setFocusedWidget(this.orderList);
    super.handleKeyInput(keyPad);
  }
}
