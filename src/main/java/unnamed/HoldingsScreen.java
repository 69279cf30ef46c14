/*
 * Shows a paged table of rows fetched with request "11146", pageSize rows at a time starting at
 * pageOffset. update builds the widgets and calls loadHoldings. onResponse turns the reply into
 * cell and color arrays, adding a leading row for the previous page when pageOffset > 0 and a
 * trailing row when more rows remain. Choosing a paging row in post moves pageOffset and reloads;
 * choosing a data row opens an OrderPage from that row's "1019" and "1036" values, looked up in
 * queryResult.
 */
package unnamed;

public final class HoldingsScreen extends BasePage {
   private ClockTitleBar holdDetailButton;
   private SoftKeyBar sellButton;
   private TableMenu holdingsList;
   private MessagePage dialog;
   private RatingBar loading;
   /**
    * Value of "1289" in the last non-empty reply; it decides whether the next-page row is added.
    */
   private int total = 0;
   private String[] columnNames;
   /**
    * Parallel to columnNames: column i shows reply key columnCodes[i]. The fill loop reads every
    * index of columnNames, so this array must be at least as long.
    */
   private String[] columnCodes;
   /**
    * Rows in the last successful reply; while it is 0, choosing a row in post does nothing.
    */
   private int rowCount;
   private TableDocument queryResult;
   private int pageSize;
   private int pageOffset;

   public HoldingsScreen() {
      super(3012);
      this.columnNames = AppSettings.defaultColumnNames == null ? new String[]{"\u80a1\u7968\u540d\u79f0", "\u80a1\u7968\u4f59\u989d", "\u53ef\u7528\u80a1\u6570", "\u6700\u65b0\u4ef7", "\u6210\u672c\u4ef7", "\u4e70\u5356\u76c8\u4e8f", "\u80a1\u7968\u5e02\u503c", "\u80a1\u7968\u4ee3\u7801"} : AppSettings.defaultColumnNames;
      this.columnCodes = AppSettings.defaultColumnCodes == null ? new String[]{"1037", "1060", "1061", "1181", "1062", "1064", "1065", "1036"} : AppSettings.defaultColumnCodes;
      this.rowCount = 0;
      this.pageSize = 20;
      this.pageOffset = 0;
   }

   public final void update() {
      this.sellButton = new SoftKeyBar(1000, AppState.marketScreen, "\u5356\u51fa", "\u8fd4\u56de");
      this.showWidget(this.sellButton);
      this.subPage = new LoadingBar();
      this.addWidget(this.subPage);
      this.holdDetailButton = new ClockTitleBar(AppState.homeScreen, "\u6301\u80a1\u660e\u7ec6", false);
      this.addWidget(this.holdDetailButton);
      this.holdingsList = new TableMenu(1000, (byte)0);
      this.holdingsList.setHeaders(this.columnNames, false);
      this.holdingsList.setTitle(" \u8bfb\u53d6\u4e2d...... ");
      this.showWidget(this.holdingsList);
      if (AppState.zoom == 1) {
         this.loading = new RatingBar(AppState.newsScreen, 7000);
         this.addWidget(this.loading);
      }

      this.loadHoldings();
   }

   /**
    * Both filter keys are empty and the window is given by pageOffset and pageSize; request code 2
    * routes the reply in onResponse.
    */
   private void loadHoldings() {
      this.subPage.stop();
      this.subPage.start();
      this.addPopup(this.subPage);
      TableDocument params;
      (params = TradeTables.buildParams("11146").put("1019", "").put("1036", "")).putInt("1206", this.pageOffset);
      params.putInt("1277", this.pageSize);
      RecordFile[] files = new RecordFile[]{new RecordFile(params.toBytes())};
      this.sendRequestWithCode(new Request(files, 21000, this.id), 2);
   }

   public final void post(ArrayPrinter event) {
      if (event.getCode() != 1007 && event.getCode() != 1006) {
         if (event.getCode() == 1008) {
            this.navigator.removeScreen(this, true);
         } else if (event.getCode() == 7004) {
            this.holdingsList.moveLeft();
            this.setFocusedWidget(this.holdingsList);
         } else if (event.getCode() == 7005) {
            this.holdingsList.moveRight();
            this.setFocusedWidget(this.holdingsList);
         } else if (event.getCode() == 7002) {
            this.holdingsList.pageUp();
            this.setFocusedWidget(this.holdingsList);
         } else if (event.getCode() == 7003) {
            this.holdingsList.pageDown();
            this.setFocusedWidget(this.holdingsList);
         }

      } else if (this.rowCount != 0) {
         // A paging row has a single cell holding its label, so only the first cell is compared.
         if (this.holdingsList.getCurrentRow()[0].equals("\u4e0b\u4e8c\u5341\u6761")) {
            this.pageOffset += this.pageSize;
            this.loadHoldings();
         } else if (this.holdingsList.getCurrentRow()[0].equals("\u4e0a\u4e8c\u5341\u6761")) {
            this.pageOffset -= this.pageSize;
            this.loadHoldings();
         } else {
            // The cursor counts display rows. Example: on the second page, display row 3 maps to
            // reply row 2.
            int row = this.holdingsList.getCursorIndex();
            // a leading paging row shifts the data rows down by one
            if (this.holdingsList.getCells()[0][0].equals("\u4e0a\u4e8c\u5341\u6761")) {
               --row;
            }

            OrderPage orderPage = new OrderPage(1, this.queryResult.getRowValue(row, "1019"));
            this.navigator.setScreen(orderPage);
            // The stock code is set after the page is placed on the navigator.
            orderPage.setStockCode(this.queryResult.getRowValue(row, "1036"));
         }
      }
   }

   public final void onResponse(Response response) {
      super.onResponse(response);
      RecordFile[] sections = response.getSections();
      int mode;
      if (AppState.frame == 1) {
         mode = SocketManager.getRequestCode();
      } else {
         mode = RequestQueue.getRequestCode();
      }

      // On a missing payload the message is shown but this screen stays open.
      if (sections == null) {
         this.dialog = new MessagePage("\u3000\u3000\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\u3002");
         this.dialog.markLoaded(true);
         this.navigator.setScreen(this.dialog);
      } else {
         if (mode == 2) {
            this.subPage.stop();
            this.removePopup(this.subPage);
            if (sections == null) {
               this.dialog = new MessagePage("\u8bfb\u53d6\u5931\u8d25");
               this.dialog.markLoaded(true);
               this.navigator.setScreen(this.dialog);
               return;
            }

            TableDocument result;
            // A result with an error is handled as a message. The error is shown and the screen closes.
            if (!(result = TableDocument.fromBytes(sections[0].getPayload())).isOk()) {
               this.dialog = new MessagePage(result.getError());
               this.dialog.markLoaded(true);
               this.navigator.setScreen(this.dialog);
               this.navigator.removeScreen(this, true);
               return;
            }

            // Cells and colors are sized rows by columns, so an empty reply yields empty arrays.
            this.rowCount = result.getRowCount();
            String[][] cells = new String[this.rowCount][this.columnNames.length];
            int[][] colors = new int[this.rowCount][this.columnNames.length];
            if (this.rowCount > 0) {
               this.total = result.getIntValue("1289");
               cells = new String[this.rowCount][this.columnNames.length];

               for(int row = 0; row < this.rowCount; ++row) {
                  for(int column = 0; column < this.columnNames.length; ++column) {
                     cells[row][column] = result.getRowValue(row, this.columnCodes[column]);
                  }
               }

               this.queryResult = result;

               // Each column gets priceColor of its index, then column 3 is overridden by
               // comparing its cell with column 4.
               for(int row = 0; row < this.rowCount; ++row) {
                  colors[row][0] = TradeTables.priceColor(0);

                  for(int column = 1; column < this.columnNames.length; ++column) {
                     colors[row][column] = TradeTables.priceColor(column);
                  }

                  colors[row][3] = Log.compareColor(cells[row][3], cells[row][4]);
               }

               // extra rows for paging to the previous and next twenty entries
               String[][] oldCells;
               // Example: pageOffset 20, total 45, 20 rows gives a leading row, and 40 < 45 adds a
               // trailing one, making 22 display rows. At offset 40, 60 is not below 45, so no
               // trailing row is added.
               if (this.pageOffset > 0) {
                  oldCells = cells;
                  cells = new String[cells.length + 1][];
                  System.arraycopy(oldCells, 0, cells, 1, oldCells.length);
                  cells[0] = new String[1];
                  cells[0][0] = "\u4e0a\u4e8c\u5341\u6761";
                  int[][] oldColors = colors;
                  colors = new int[colors.length + 1][];
                  System.arraycopy(oldColors, 0, colors, 1, oldColors.length);
                  colors[0] = new int[1];
                  colors[0][0] = 16777215;
               }

               if (this.pageOffset + this.pageSize < this.total) {
                  oldCells = cells;
                  cells = new String[cells.length + 1][];
                  System.arraycopy(oldCells, 0, cells, 0, oldCells.length);
                  cells[cells.length - 1] = new String[1];
                  cells[cells.length - 1][0] = "\u4e0b\u4e8c\u5341\u6761";
                  int[][] oldColors = colors;
                  colors = new int[colors.length + 1][];
                  System.arraycopy(oldColors, 0, colors, 0, oldColors.length);
                  colors[colors.length - 1] = new int[1];
                  colors[colors.length - 1][0] = 16777215;
               }
            } else {
               // With no rows, cells has length 0, so the title below is not overwritten and
               // queryResult keeps the previous reply.
               this.holdingsList.setTitle(" - \u65e0\u8bb0\u5f55 - ");
            }

            if (cells.length != 0) {
               this.holdingsList.setTitle("         ");
            }

            this.holdingsList.setCodes(this.columnCodes);
            this.holdingsList.setCells(cells, colors);
            this.showWidget(this.holdingsList);
         }

      }
   }

}
