/*
 * Shows the user's fund holdings as a paged table fetched from the server, 20 records per request
 * by default. update builds the soft-key bar, loading bar, title and table, then calls
 * requestPage, which sends a query tagged with code 2 carrying pageOffset and pageSize. onResponse
 * parses the reply into rows, adds "previous twenty" or "next twenty" label rows when records lie
 * before or after the current window, and hands rows and colors to the table. post either moves
 * the table, turns the page by changing pageOffset and requesting again, or opens a detail page
 * for the selected row. rows, rowCount, pageOffset and totalCount carry state between these calls.
 */
package unnamed;

public final class FundAmountDetailPage extends BasePage {
   private ClockTitleBar titleBar;
   private SoftKeyBar commandBar;
   private TableMenu resultList;
   private MessagePage messageDialog;
   /**
    * Total record count from field 1289 of a non-empty reply; it decides whether a next-page row
    * is appended.
    */
   private int totalCount = 0;
   /**
    * headers and fieldCodes are parallel: column i shows headers[i] filled from field
    * fieldCodes[i], and the loops index fieldCodes by the header count, so both arrays need the
    * same length.
    */
   private String[] headers;
   private String[] fieldCodes;
   private int pageSize = 20;
   /**
    * Start of the current window; after two next-page picks it is 40, so records from 40 are
    * requested in pages of pageSize.
    */
   private int pageOffset = 0;
   private RatingBar waitIndicator;
   private int rowCount = 0;
   /**
    * Rows as shown in the table, label rows included, so the table cursor index points straight
    * into this array.
    */
   private String[][] rows = null;

   public FundAmountDetailPage() {
      super(3021);
      // Arrays from AppSettings take precedence; otherwise six default columns are used: fund
      // name, actual shares, available shares, market value, status and fund code.
      this.headers = AppSettings.headerNames == null?new String[]{"基金名称", "实际份额", "可用份额", "基金市值", "基金状态", "基金代码"}:AppSettings.headerNames;
      this.fieldCodes = AppSettings.fieldCodeNames == null?new String[]{"1091", "1092", "1098", "1065", "1123", "1090"}:AppSettings.fieldCodeNames;
   }

   public final void update() {
      this.commandBar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
      this.showWidget(this.commandBar);
      this.subPage = new LoadingBar();
      this.addWidget(this.subPage);
      this.titleBar = new ClockTitleBar(AppState.homeScreen, "基金份额明细", false);
      this.addWidget(this.titleBar);
      this.resultList = new TableMenu(2000, (byte)0);
      this.resultList.setHeaders(this.headers, false);
      // The "reading..." title stays until onResponse replaces it.
      this.resultList.setTitle(" 读取中...... ");
      this.showWidget(this.resultList);
      if(AppState.zoom == 1) {
         this.waitIndicator = new RatingBar(AppState.newsScreen, 7000);
         this.addWidget(this.waitIndicator);
      }

      // The first page is requested at once, with pageOffset still 0.
      this.requestPage();
   }

   /**
    * Shows the loading bar as a popup and sends the query; tag 2 is what onResponse checks to
    * recognise the reply, which replaces the table contents.
    */
   private void requestPage() {
      this.subPage.start();
      this.addPopup(this.subPage);
      TableDocument table = TradeTables.buildParams("11906").putInt("1206", this.pageOffset).putInt("1277", this.pageSize);
      RecordFile[] records = new RecordFile[]{new RecordFile(table.toBytes())};
      Request req = new Request(records, 21000, this.pageId);
      this.sendRequestWithCode(req, 2);
   }

   public final void post(ArrayPrinter e) {
      // Codes 2007, 2006, 1007 and 1006 act on the current row; every other code is handled in the
      // branches below.
      if(e.getCode() != 2007 && e.getCode() != 2006 && e.getCode() != 1007 && e.getCode() != 1006) {
         if(e.getCode() == 1008 || e.getCode() == 2008) {
            this.navigate(this, true);
         } else if(e.getCode() == 7004) {
            // Codes 7004 and 7005 move the table sideways, 7002 and 7003 page it, and each keeps
            // focus on the table.
            this.resultList.moveLeft();
            this.setFocusedWidget(this.resultList);
         } else if(e.getCode() == 7005) {
            this.resultList.moveRight();
            this.setFocusedWidget(this.resultList);
         } else if(e.getCode() == 7002) {
            this.resultList.pageUp();
            this.setFocusedWidget(this.resultList);
         } else if(e.getCode() == 7003) {
            this.resultList.pageDown();
            this.setFocusedWidget(this.resultList);
         }
      } else if(this.rowCount != 0) {
         // the first cell of a paging row holds its label
         if(this.resultList.getCurrentRow()[0].equals("下二十条")) {
            // Moves the window forward one page; an offset of 20 becomes 40 and a new request is
            // sent.
            this.pageOffset += this.pageSize;
            this.requestPage();
         } else if(this.resultList.getCurrentRow()[0].equals("上二十条")) {
            this.pageOffset -= this.pageSize;
            this.requestPage();
         } else if(this.rowCount != 0) {
            // The cursor index counts label rows too, which is why rows holds the labels at the
            // same positions as the table.
            int index = this.resultList.getCursorIndex();
            String[] row = this.rows[index];
            StringBuffer sb = new StringBuffer();

            // Builds one "header: value" line per column, joined with newlines, e.g. "fund name:
            // X" then "actual shares: Y".
            for(int i = 0; i < this.headers.length; ++i) {
               if(i == 0) {
                  sb.append(this.headers[i]).append(": ").append(row[i]);
               } else {
                  sb.append("\n").append(this.headers[i]).append(": ").append(row[i]);
               }
            }

            // The detail text is shown on a CancelOrderPage whose soft keys offer only "back".
            CancelOrderPage detailPage = new CancelOrderPage(this, null, sb.toString());
            detailPage.setLabels("", "返回");
            this.navigate(detailPage);
         }
      }
   }

   public final void onResponse(Response resp) {
      super.onResponse(resp);
      // The loading bar is stopped and removed before the reply is examined, whatever its outcome.
      this.subPage.stop();
      this.removePopup(this.subPage);
      RecordFile[] fileBuf = resp.getSections();
      int requestCode;
      // The request code comes from SocketManager or RequestQueue depending on AppState.frame;
      // only code 2 is handled here.
      if(AppState.frame == 1) {
         requestCode = SocketManager.getRequestCode();
      } else {
         requestCode = RequestQueue.getRequestCode();
      }

      // No sections means the reply carried no data, so a connection-failure message is shown.
      if(fileBuf == null) {
         this.messageDialog = new MessagePage("　　连接失败，请重试。");
         this.messageDialog.markLoaded(true);
         this.navigate(this.messageDialog);
      } else if(requestCode == 2) {
         // Old rows are dropped before the new reply is parsed.
         this.rows = null;
         if(fileBuf == null) {
            this.messageDialog = new MessagePage("读取失败");
            this.messageDialog.markLoaded(true);
            this.navigate(this.messageDialog);
         } else {
            TableDocument table = TableDocument.fromBytes(fileBuf[0].getPayload());
            // A document that is not isOk() carries a message in its error instead of rows.
            if(!table.isOk()) {
               // The server's error text is shown, then navigate(this, true) is called.
               this.messageDialog = new MessagePage(table.getError());
               this.messageDialog.markLoaded(true);
               this.navigate(this.messageDialog);
               this.navigate(this, true);
            } else {
               // Rows are sized rowCount by the header count; with zero rows the array is empty
               // and only the "no records" title is set.
               this.rowCount = table.getRowCount();
               this.rows = new String[this.rowCount][this.headers.length];
               int[][] colors = new int[this.rowCount][this.headers.length];
               if(this.rowCount > 0) {
                  this.totalCount = table.getIntValue("1289");
                  this.rows = new String[this.rowCount][this.headers.length];

                  int i;
                  for(i = 0; i < this.rowCount; ++i) {
                     for(int column = 0; column < this.headers.length; ++column) {
                        // Each cell is looked up in row i by its column's field code.
                        this.rows[i][column] = table.getRowValue(i, this.fieldCodes[column]);
                     }
                  }

                  for(i = 0; i < this.rowCount; ++i) {
                     // Each column's color comes from TradeTables.priceColor with the column
                     // index.
                     colors[i][0] = TradeTables.priceColor(0);

                     for(int column = 1; column < this.headers.length; ++column) {
                        colors[i][column] = TradeTables.priceColor(column);
                     }
                  }

                  String[][] previousRows;
                  // prepend a row leading to the previous page
                  if(this.pageOffset > 0) {
                     previousRows = this.rows;
                     this.rows = null;
                     this.rows = new String[previousRows.length + 1][];
                     System.arraycopy(previousRows, 0, this.rows, 1, previousRows.length);
                     this.rows[0] = new String[1];
                     this.rows[0][0] = "上二十条";
                     int[][] previousColors = colors;
                     colors = new int[colors.length + 1][];
                     System.arraycopy(previousColors, 0, colors, 1, previousColors.length);
                     colors[0] = new int[1];
                     colors[0][0] = 16777215;
                  }

                  // append a row leading to the next page
                  if(this.pageOffset + this.pageSize < this.totalCount) {
                     previousRows = this.rows;
                     this.rows = null;
                     this.rows = new String[previousRows.length + 1][];
                     System.arraycopy(previousRows, 0, this.rows, 0, previousRows.length);
                     this.rows[this.rows.length - 1] = new String[1];
                     this.rows[this.rows.length - 1][0] = "下二十条";
                     int[][] previousColors = colors;
                     colors = new int[colors.length + 1][];
                     System.arraycopy(previousColors, 0, colors, 0, previousColors.length);
                     colors[this.rows.length - 1] = new int[1];
                     colors[this.rows.length - 1][0] = 16777215;
                  }
               } else {
                  this.resultList.setTitle(" - 无记录 - ");
               }

               // Any rows, label rows included, replace the title with blanks.
               if(this.rows.length != 0) {
                  this.resultList.setTitle("         ");
               }

               // Field codes are set before the cells so the table receives both for the same
               // columns.
               this.resultList.setCodes(this.fieldCodes);
               this.resultList.setCells(this.rows, colors);
               this.showWidget(this.resultList);
            }
         }
      }

   }
}
