/*
 * Shows a scrollable list of names fetched from the server and opens a TradeLoginPage for the
 * chosen entry. update builds the soft-key bar, the title bar, the list and, when AppState.zoom is
 * 1, a RatingBar, then starts the loading bar and sends one request tagged with code 1. onResponse
 * stops the loading bar, turns the reply into numbered labels, keeps the parsed document in the
 * request field and shows the list. post maps key events: 1006 or 1007 opens the login page with
 * the selected row's "1005" value, 1008 closes the page, and 7002–7005 page the list.
 */
package unnamed;

public final class BranchListPage extends BasePage {
  private ClockTitleBar titleBar;
  private SoftKeyBar buttonBar;
  private ScrollList branchList;

  private MessagePage alert;

  private boolean loaded = false;
  private String filter;
  private int pageIndex = 0;
  private int maxQuantity = 0;

  private String[] columnNames = { "名称" };
  private String[] fieldCodes = { "1006" };

  private TableDocument request;

  private RatingBar progress;

  public BranchListPage(String filter) {
    super(3004);
    this.filter = filter;
  }

  public final void update() {
    buttonBar = new SoftKeyBar(1000, AppState.marketScreen, "选定", "返回");
    showWidget(this.buttonBar);

    subPage = new LoadingBar();
    addWidget(subPage);

    titleBar = new ClockTitleBar(AppState.homeScreen, "营业部列表", false);
    addWidget(titleBar);

    branchList = new ScrollList(1000, AppState.accountScreen);
    branchList.setMode(4);
    branchList.setShowIndex(false);

    if (AppState.zoom == 1) {
      progress = new RatingBar(AppState.newsScreen, 7000);
      addWidget(progress);
    }

    subPage.start();
    addPopup(subPage);

    TableDocument request = new TableDocument("12056").put("1205", "7")
        .put("1203", AccountStore.register[0]).put("1295", filter).putInt("1206", 0);

    // Rows per request are ten for every 26 pixels of list height, capped at 50: a height of 104
    // gives 4*10 = 40, and a height of 200 gives 7*10 = 70, so 50 is used.
    int pageSize = Math.min(50, ((branchList.height / 26) * 10));

    // maxQuantity stays 0 until a reply carries "1289", and only then does it cap the count. The
    // request goes out only when putInt returns a document.
    if ((request = request.putInt("1277", maxQuantity > 0 ? Math.min(pageSize, maxQuantity) : pageSize)) != null) {
      Request frame;
      RecordFile[] sections = new RecordFile[1];
      sections[0] = new RecordFile(request.toBytes());

      frame = new Request(sections, 21000, this.id);
      sendRequestWithCode(frame, 1);
    }
  }

  public final void onResponse(Response response) {
    super.onResponse(response);

    subPage.stop();
    removePopup(subPage);

    RecordFile[] sections = response.getSections();
    if (sections == null) {
      alert = new MessagePage("　　连接失败，请重试。");
      alert.markLoaded(true);
      navigator.setScreen(alert);
      return;
    }

    // The code of the request being answered is read from SocketManager when AppState.frame is 1
    // and from RequestQueue otherwise.
    int requestType = AppState.frame == 1 ? SocketManager.getRequestCode() : RequestQueue.getRequestCode();

    if (requestType == 1) {
      String[] labels = null;

      if (sections == null) {
        alert = new MessagePage("读取失败");
        alert.markLoaded(true);
        navigator.setScreen(alert);
        return;
      }

      TableDocument doc = TableDocument.fromBytes(sections[0].getPayload());
      if (!doc.isOk()) {
        alert = new MessagePage(doc.getError());
        alert.markLoaded(true);
        navigator.setScreen(alert);
        return;
      }

      int recordCount = doc.getRowCount();

      String[] headers = columnNames;
      int[][] colorMap = new int[recordCount][columnNames.length];
      labels = new String[recordCount];

      if (recordCount > 0) {
        maxQuantity = doc.getIntValue("1289");

        String[][] rows = new String[recordCount][columnNames.length];
        for (int i = 0; i < recordCount; i++) {
          for (int j = 0; j < columnNames.length; j++) {
            rows[i][j] = doc.getRowValue(i, fieldCodes[j]);
          }
        }

        // The document is kept only when rows arrived, so post does nothing before that. A list
        // index matches a row index because labels[i] comes from row i.
        request = doc;

        for (int i = 0; i < recordCount; i++) {
          colorMap[i][0] = TradeTables.priceColor(0);
          for (int j = 1; j < columnNames.length; j++) {
            colorMap[i][j] = TradeTables.priceColor(j);
          }

          // With pageIndex 0, the first label is "1、" followed by the name.
          rows[i][0] = (i + pageIndex + 1) + "、" + rows[i][0];
          labels[i] = rows[i][0];
        }
      } else {
        // Zero rows leave labels as an empty array, so the list shows only this footer.
        branchList.setFooter(" - 无记录 - ");
      }

      branchList.addItems(labels);
      this.showWidget(branchList);
    }
  }

  public final void post(ArrayPrinter event) {
    int code = event.getCode();

    if (code == 1007 || code == 1006) {
      if (request != null) {
        navigator.setScreen(new TradeLoginPage(null, null, request.getRowValue(branchList.getSelectedIndex(), "1005")));
      }
    } else if (code == 1008) {
      navigator.removeScreen(this, true);
      return;
    } else if (code == 7002 || code == 7004) {
      branchList.pageUp();
    } else if (code == 7003 || code == 7005) {
      branchList.pageDown();
    }
  }
}
