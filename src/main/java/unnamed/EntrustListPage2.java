/*
 * Lists fund orders between two dates one server page at a time, showing each page in a table and
 * a selected order's details on request. update builds the widgets and calls requestPage, which
 * sends the query for the window at pageOffset under request code 2. onResponse turns the reply
 * into rows, adds 上二十条 and 下二十条 marker rows when records exist before or after that window, and
 * fills the table. In post, a marker row moves pageOffset by pageSize and requests again, while
 * any other row opens a CancelOrderPage. The last reply is kept in response so post can read
 * fields the table leaves out.
 */
package unnamed;

public final class EntrustListPage2 extends BasePage {
   private ClockTitleBar titleBar;
   private SoftKeyBar buttonBar;
   private TableMenu listTable;
   private MessagePage dialog;
   private CancelOrderPage detailDialog;
   private RatingBar timer;
   /**
    * Titles and fieldKeys are paired by index, so both arrays need the same length; post lists the
    * first six columns, so at least six are needed.
    */
   private String[] columnNames = AppSettings.columnNames == null?new String[]{"基金名称", "委托状态", "委托份额", "委托金额", "委托类别", "申报时间", "合同号", "基金代码"}:AppSettings.columnNames;
   private String[] fieldKeys = AppSettings.fieldKeys == null?new String[]{"1091", "1043", "1111", "1093", "1283", "1038", "1042", "1090"}:AppSettings.fieldKeys;
   private int pageSize = 20;
   private int pageOffset = 0;
   private String startDate;
   private String endDate;
   /**
    * Counts the data rows in the last successful reply; it stays 0 until one arrives, and post
    * ignores selection while it is 0.
    */
   private int rowCount = 0;
   private String[][] rows = (String[][])null;
   private TableDocument response = null;
   /**
    * Holds the total number of matching records from key 1289; it is compared with pageOffset +
    * pageSize to decide whether a 下二十条 row is added.
    */
   private int totalCount = 0;

   public EntrustListPage2(String startDate, String endDate) {
      super(3018);
      this.startDate = startDate;
      this.endDate = endDate;
   }

   public final void update() {
            this.buttonBar = new SoftKeyBar(1000, AppState.marketScreen,
                            "查看", "返回");
            this.showWidget(this.buttonBar);
            this.subPage = new LoadingBar();
            this.addWidget(this.subPage);
            this.titleBar = new ClockTitleBar(AppState.homeScreen, "基金委托查询", false);
            this.addWidget(this.titleBar);
            this.listTable = new TableMenu(2000, (byte)0);
            this.listTable.setHeaders(this.columnNames, false);
            this.listTable.setTitle(" 读取中...... ");
            this.showWidget(this.listTable);
            if (AppState.zoom == 1) {
              this.timer = new RatingBar(AppState.newsScreen, 7000);
              this.addWidget(this.timer);
            }
            // The first page is requested last, because onResponse writes into listTable and
            // requestPage starts subPage.
            this.requestPage();
   }

   private void requestPage() {
      // Restarting the loading bar covers the table until onResponse stops and removes it.
      this.subPage.stop();
      this.subPage.start();
      this.addPopup(this.subPage);
      TableDocument params;
      RecordFile[] sections = new RecordFile[]{new RecordFile((params = TradeTables.buildParams("11908").put("1022", this.startDate).put("1023", this.endDate).putInt("1214", 0).putInt("1206", this.pageOffset).putInt("1277", this.pageSize)).toBytes())};
      // onResponse only handles replies whose request code is 2, so this code and that check must
      // match.
      this.sendRequestWithCode(new Request(sections, 21000, this.pageId), 2);
   }

   public final void post(ArrayPrinter event) {
      // Codes 1007, 2007 and 2006 select the current row; other codes are matched below and
      // ignored if none fit.
      if(event.getCode() != 1007 && event.getCode() != 2007 && event.getCode() != 2006) {
         if(event.getCode() == 1008 || event.getCode() == 2008) {
            this.navigator.removeScreen(this, true);
            return;
         }

         if(event.getCode() == 7004) {
            this.listTable.moveLeft();
            this.setFocusedWidget(this.listTable);
            return;
         }

         if(event.getCode() == 7005) {
            this.listTable.moveRight();
            this.setFocusedWidget(this.listTable);
            return;
         }

         if(event.getCode() == 7002) {
            this.listTable.pageUp();
            this.setFocusedWidget(this.listTable);
            return;
         }

         if(event.getCode() == 7003) {
            this.listTable.pageDown();
            this.setFocusedWidget(this.listTable);
         }
      } else {
         if(this.rowCount == 0) {
            return;
         }

         if(this.listTable.getCurrentRow()[0].equals("下二十条")) {
            this.pageOffset += this.pageSize;
            this.requestPage();
            return;
         }

         if(this.listTable.getCurrentRow()[0].equals("上二十条")) {
            // onResponse only adds this row when pageOffset > 0, so subtracting one page here
            // never takes it below 0.
            this.pageOffset -= this.pageSize;
            this.requestPage();
            return;
         }

         // The cursor counts a leading marker row, but response holds only data rows, so the index
         // is shifted. For example, with 上二十条 at position 0 and the cursor at 3, response row 2 is
         // read.
         int rowIndex = this.listTable.getCursorIndex();
         String[] row = this.listTable.getCurrentRow();
         // skip the leading "previous page" row
         if(this.listTable.getCells()[0][0].equals("上二十条")) {
            --rowIndex;
         }

         StringBuffer detail = new StringBuffer();
         detail.append("合 同 号: ").append(this.response.getRowValue(rowIndex, "1042"));

         // Columns from the seventh on are left out of the details text.
         for(int i = 0; i < 6; ++i) {
            detail.append("\n").append(this.columnNames[i]).append(": ").append(row[i]);
         }

         this.detailDialog = new CancelOrderPage(this, null, detail.toString());
         this.detailDialog.setLabels("", "返回");
         this.navigator.setScreen(this.detailDialog);
      }

   }

   public final void onResponse(Response response) {
      // The loading bar comes down for every reply, including failures.
      super.onResponse(response);
      this.subPage.stop();
      this.removePopup(this.subPage);
      RecordFile[] sections = response.getSections();
      int status;
      // The finished request's code comes from whichever transport AppState.frame selects.
      if(AppState.frame == 1) {
    	  status = SocketManager.getRequestCode();
      } else {
    	  status = RequestQueue.getRequestCode();
      }
      	if(sections == null) {
         this.dialog = new MessagePage("　　连接失败，请重试。");
         this.dialog.markLoaded(true);
         this.navigator.setScreen(this.dialog);
      } else if(status == 2) {
			if (sections == null) {
				this.dialog = new MessagePage("读取失败");
				this.dialog.markLoaded(true);
				this.navigator.setScreen(this.dialog);
			} else {
         TableDocument doc;
         // A document with an error: the error is shown and the page closes.
         if(!(doc = TableDocument.fromBytes(sections[0].getPayload())).isOk()) {
             this.dialog = new MessagePage(doc.getError());
             this.dialog.markLoaded(true);
             this.navigator.setScreen(this.dialog);
             this.navigator.removeScreen(this, true);
          } else {
           // rows is set even for an empty reply, so setCells gets a zero-length array rather than
           // the previous page's rows.
           this.rowCount = doc.getRowCount();
           this.rows = new String[this.rowCount][this.columnNames.length];
           int[][] colors = new int[this.rowCount][this.columnNames.length];
           if(this.rowCount > 0) {
              this.totalCount = doc.getIntValue("1289");
              this.rows = new String[this.rowCount][this.columnNames.length];

              for(int i = 0; i < this.rowCount; ++i) {
                 for(int col = 0; col < this.columnNames.length; ++col) {
                    this.rows[i][col] = doc.getRowValue(i, this.fieldKeys[col]);
                 }
              }

              this.response = doc;

              for(int i = 0; i < this.rowCount; ++i) {
                 colors[i][0] = TradeTables.priceColor(0);

                 for(int col = 1; col < this.columnNames.length; ++col) {
                    colors[i][col] = TradeTables.priceColor(col);
                 }
              }

              String[][] oldRows;
              // For example, with pageOffset 20, pageSize 20 and totalCount 45, the 20 data rows
              // become 22: 上二十条 first, then the data, then 下二十条 since 40 < 45. At pageOffset 40,
              // 60 is not below 45, so no 下二十条 row is added.
              if(this.pageOffset > 0) {
                 oldRows = this.rows;
                 this.rows = null;
                 this.rows = new String[oldRows.length + 1][];
                 System.arraycopy(oldRows, 0, this.rows, 1, oldRows.length);
                 this.rows[0] = new String[1];
                 this.rows[0][0] = "上二十条";
                 int[][] oldColors = colors;
                 // colors is grown in step with rows so each row keeps its own colour array.
                 colors = new int[colors.length + 1][];
                 System.arraycopy(oldColors, 0, colors, 1, oldColors.length);
                 colors[0] = new int[1];
                 colors[0][0] = 16777215;
              }

              if(this.pageOffset + this.pageSize < this.totalCount) {
                 oldRows = this.rows;
                 this.rows = null;
                 this.rows = new String[oldRows.length + 1][];
                 System.arraycopy(oldRows, 0, this.rows, 0, oldRows.length);
                 this.rows[this.rows.length - 1] = new String[1];
                 this.rows[this.rows.length - 1][0] = "下二十条";
                 int[][] oldColors = colors;
                 colors = new int[colors.length + 1][];
                 System.arraycopy(oldColors, 0, colors, 0, oldColors.length);
                 colors[this.rows.length - 1] = new int[1];
                 colors[this.rows.length - 1][0] = 16777215;
              }
           } else {
              // With no rows, rows is empty, so this title survives the length check below.
              this.listTable.setTitle(" - 无记录 - ");
           }

           if(this.rows.length != 0) {
              this.listTable.setTitle("         ");
           }
           this.listTable.setCodes(this.fieldKeys);
           this.listTable.setCells(this.rows, colors);
           this.showWidget(this.listTable);
         }
			}
      }
   }
}
