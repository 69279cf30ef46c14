/*
 * Batch editor for the watchlist codes held in AppState.messages. update() builds the soft keys,
 * title, move/delete popup and table, then requests data for the codes with packet 2100. The first
 * request carries at most 50 codes, and any remaining codes go in one follow-up request sent from
 * onResponse() after the first reply. post() maps popup choices to table moves and deletes, looks
 * up a newly entered code with packet 2000, and on finishing rebuilds the saved list and opens
 * WatchlistScreen. Lookups with several matches go through StockPickPage, and events 5006 and 5008
 * settle the placeholder row.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WatchlistEditScreen extends BasePage {
   /**
    * Codes past the first 50; null when none are pending, which tells onResponse() to show the
    * table.
    */
   private Vector overflowStocks = null;
   /**
    * The order matches the choiceList indices 0, 1 and 2 that post() switches on.
    */
   private String[] batchActions = new String[]{"上移", "下移", "删除"};
   private SoftKeyBar commandBar;
   private StockWatchlistPanel stockTable;
   private PopupMenu choiceList;
   private StockPickPage stockPicker;
   private ClockTitleBar titleLabel;

   public WatchlistEditScreen() {
      super(1101);
   }

   public final void update() {
      this.commandBar = new SoftKeyBar(1000, AppState.marketScreen, "菜单", "完成");
      this.showWidget(this.commandBar);
      this.subPage = new LoadingBar();
      this.addWidget(this.subPage);
      this.titleLabel = new ClockTitleBar(AppState.homeScreen, "批量处理自选");
      this.addWidget(this.titleLabel);
      this.choiceList = new PopupMenu(this, 2101, 3000);
      this.choiceList.setItems(this.batchActions, true);
      this.stockTable = new StockWatchlistPanel(4000, AppState.sectorScreen, (String[])null, (String[])null);
      // For example, 120 codes send 50 now and keep 70 for a single follow-up request, so there
      // are never more than two batches.
      if (AppState.messages.size() <= 50) {
         this.sendStockCodes(AppState.messages);
      } else {
         Vector codeBatch = new Vector();
         this.overflowStocks = new Vector();
         Object batch = null;

         for(int stockIndex = 0; stockIndex < AppState.messages.size(); ++stockIndex) {
            String stockCode = (String)AppState.messages.elementAt(stockIndex);
            if (stockIndex < 50) {
               codeBatch.addElement(stockCode);
            } else {
               this.overflowStocks.addElement(stockCode);
            }
         }

         this.sendStockCodes(codeBatch);
      }
   }

   // 发送股票代码列表请求
   private void sendStockCodes(Vector codes) {
      PacketWriter request;
      (request = new PacketWriter(2100)).writeByte(2);
      request.writeStringVector(codes);
      this.sendRequest(new Request(request, this.pageId));
      request.close();
   }

   public final void paintOverlay(Graphics g) {
      super.paintOverlay(g);
   }

   /**
    * Events 1006 and 2006 are ignored, 1007/2007/4007 open the action popup, and 1008/2008/4008
    * save the table and leave. Other codes handle input, popup choices and the picker.
    */
   public final void post(ArrayPrinter event) {
      if (event.getCode() != 1006 && event.getCode() != 2006) {
         if (event.getCode() != 1008 && event.getCode() != 2008 && event.getCode() != 4008) {
            if (event.getCode() != 1007 && event.getCode() != 2007 && event.getCode() != 4007) {
               if (event.getCode() == 4006) {
                  // The add is guarded by isAtLimit(), and the alert text gives 100 as the
                  // maximum.
                  if (!this.stockTable.isAtLimit()) {
                     // 提交输入的股票代码并查询
                     String newStockCode = this.stockTable.commitInput();
                     if (newStockCode != null) {
                        PacketWriter request;
                        (request = new PacketWriter(2000)).writeString(newStockCode);
                        this.sendRequest(new Request(request, this.pageId));
                        request.close();
                     }
                  } else {
                     this.navigator.setScreen(new AlertDialog(910, "您保存的自选股已经达到最大值100,如果添加新的股票,请删除已保存的股票"));
                  }

               } else if (event.getCode() == 3000) {
                  switch(this.choiceList.getSelectedIndex()) {
                  case 0:
                     this.stockTable.moveEntry(true);
                     break;
                  case 1:
                     this.stockTable.moveEntry(false);
                     break;
                  case 2:
                     this.stockTable.deleteSelected();
                  }

               } else if (event.getCode() == 5006) {
                  String[] selected = this.stockPicker.getSelectedValues();
                  // Targets the entry one before currentIndex().
                  int entryIndex = this.stockTable.currentIndex() - 1;
                  if (!this.stockTable.containsCode(selected[0])) {
                     // 用所选股票替换占位符
                     this.stockTable.setEntry(entryIndex, selected[0], selected[1]);
                  } else {
                     // 移除占位符条目
                     this.stockTable.removeByName("未知股票");
                  }

               } else if (event.getCode() == 5008) {
                  // 移除占位符条目
                  this.stockTable.removeByName("未知股票");
               }
            } else {
               this.navigator.setScreen(this.choiceList);
            }
         } else {
            // AppState.messages is replaced with an empty Vector. Each code whose name is not one
            // of the three placeholder labels is passed to Log.add, and Log.save runs before
            // screen 1100 and this page are removed.
            Object pendingCode = null;
            Object pendingName = null;
            AppState.messages = new Vector();

            for(int i = 0; i < this.stockTable.getCodes().size(); ++i) {
               String name = (String)this.stockTable.getNames().elementAt(i);
               if (!name.equals("未知股票") && !name.equals("重复代码") && !name.equals("股票名称")) {
                  String code = (String)this.stockTable.getCodes().elementAt(i);
                  Log.add(code);
               }
            }

            Log.save();
            this.navigator.removeScreenById(1100, true);
            this.navigator.removeScreen(this, true);
            this.navigator.setScreen(new WatchlistScreen());
         }

      }
   }

   /**
    * The loading bar is stopped for any reply, before either packet is checked.
    */
   public final void onResponse(Response response) { // 处理服务器应答数据
      super.onResponse(response);
      this.subPage.stop();
      this.removePopup(this.subPage);

      byte[] value;
      
      if ((value = response.getValue(2100)) != null) {
         DataReader reader;
         // 获取股票数量
         int stockCount = (reader = new DataReader(value)).readUnsignedShort();
         // 逐条读取股票数据
         for(int i = 0; i < stockCount; ++i) {
            // Each record holds a code and a name, followed by a byte, six little-endian ints and
            // a byte, which are read only to skip past them.
            String code = reader.readString();
            String name = reader.readString();
            this.stockTable.addEntry(code, name);
            reader.readByte();
            reader.readIntLE();
            reader.readIntLE();
            reader.readIntLE();
            reader.readIntLE();
            reader.readIntLE();
            reader.readIntLE();
            reader.readByte();
         }

         // 如果已经有溢出的股票
         if (this.overflowStocks != null) {
            // 发送股票代码列表请求
            this.sendStockCodes(this.overflowStocks);
            // 重置溢出股票列表
            this.overflowStocks = null;
         } else {
            // 清除占位符条目
            this.stockTable.clearPlaceholder();
            // 显示股票表
            this.showWidget(this.stockTable);
         }
      }

      // 获取股票名称
      byte[] value2;
      DataReader nameReader;
      if ((value2 = response.getValue(2000)) != null) {
         int matchCount;
         // 获取匹配数量
         if ((matchCount = (nameReader = new DataReader(value2)).readUnsignedShort()) == 1) {
            String code = nameReader.readString();
            String name;
            // A single match updates the row whose code equals the reply code minus its first two
            // characters, and only if the name is longer than one character; for example, reply
            // "XY123456" updates row "123456" with the full code and name.
            if ((name = nameReader.readString()).length() > 1 && this.stockTable.containsCode(code.substring(2))) {
               int entryIndex = this.stockTable.findIndex(code.substring(2, code.length()));
               this.stockTable.setEntry(entryIndex, code, name);
            }
         } else if (matchCount > 1) {
            String[] matchCode = new String[matchCount];
            String[] matchName = new String[matchCount];
            for(int i = 0; i < matchCount; ++i) {
               matchCode[i] = nameReader.readString();
               matchName[i] = nameReader.readString();
            }
            // The picker's choice is handled by the 5006 and 5008 cases in post().
            this.stockPicker = new StockPickPage(1102, 0, 5000, this);
            this.stockPicker.addItems(matchCode, matchName);
            this.navigator.setScreen(this.stockPicker);
         } else if (matchCount == 0) {
            // No match drops the placeholder row.
            this.stockTable.removeByName("未知股票");
         }
      }

   }

   /**
    * Only hides the loading bar; nothing is retried or reported.
    */
   public final void onError(Exception error) {
      if (this.subPage != null) {
         this.subPage.stop();
         this.removePopup(this.subPage);
      }

   }

   public final void handleKeyInput(boolean[] keys) {
      super.handleKeyInput(keys);
   }

   public final void layout() {
   }
}
