/*
 * Form for applying for a fund auto-investment plan. update fills nine fields, with defaults for
 * the deduction cycle options, deduction day, application date and end of term. A six-character
 * fund code in row 0, typed through decorateTitle or picked in the selection popup and applied in
 * paintOverlay, sends a lookup tagged 2 whose reply fills the fund name, net value and minimum
 * amount. A selection in post validates the fields and opens a confirmation dialog; event 6007
 * calls submitSubscribe, which sends a request tagged 3, and onResponse then shows the contract
 * number, a server prompt or an error. fieldValues, fieldTypes and formView.selections are shared
 * state that fieldText reads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FundSubscribePage extends BasePage {
   private ClockTitleBar titleBar;
   private SoftKeyBar commandBar;
   private InputForm formView;
   /**
    * Parallel to fieldLabels: types 0, 2 or 3 as set in update; a type 3 value is a String[] of
    * options whose chosen index sits in formView.selections.
    */
   private int[] fieldTypes;
   private Object[] fieldValues;
   private MessagePage messageDialog;
   /**
    * The last six-character fund code entered; each lookup sends it as field 1090.
    */
   private String fundCode = "";
   /**
    * Taken from field 1115 of the lookup reply and sent back as field 1115 on submission.
    */
   private String resultNote = "";
   private ListSelectPage selectorPopup;
   private RatingBar waitIndicator;
   private String[] fieldLabels = new String[]{"基金代码", "投资金额", "基金名称", "扣款周期", "扣款日", "申请日期", "协议期限", "基金净值", "最低金额"};
   /**
    * Sent as field 1396 on submission; defaults to "1" and is changed only through setChannel.
    */
   private String channel = "1";

   public FundSubscribePage() {
      super(3068);
   }

   public final void update() {
      this.titleBar = new ClockTitleBar(AppState.homeScreen, "基金定投", false);
      this.addWidget(this.titleBar);
      this.commandBar = new SoftKeyBar(1000, AppState.marketScreen, "申请", "返回");
      this.addWidget(this.commandBar);
      this.fieldTypes = new int[this.fieldLabels.length];
      this.fieldValues = new Object[this.fieldLabels.length];
      if(this.fundCode.length() > 0) {
         this.fieldValues[0] = this.fundCode;
      }

      // The cycle field holds the option labels from deductionTable[0]; submitSubscribe maps the
      // chosen index into deductionTable[1].
      this.fieldValues[3] = AppSettings.deductionTable[0];
      this.fieldValues[4] = AppSettings.deductionDay;
      this.fieldValues[5] = TradeTables.getToday();
      // The default end of term is today's value parsed as an integer plus 300000; the submit
      // check needs it to compare greater than the application date as a string.
      this.fieldValues[6] = Integer.toString(Integer.parseInt(TradeTables.getToday()) + 300000);
      // Code, amount and end of term get type 0; name, application date, net value and minimum get
      // type 2; cycle and day get type 3.
      this.fieldTypes[6] = this.fieldTypes[1] = this.fieldTypes[0] = 0;
      this.fieldTypes[8] = this.fieldTypes[7] = this.fieldTypes[5] = this.fieldTypes[2] = 2;
      this.fieldTypes[4] = this.fieldTypes[3] = 3;
      this.formView = new InputForm(AppState.currentScreen, this, this.fieldLabels, this.fieldTypes, this.fieldValues, 1000);
      this.formView.canEnter = true;
      this.showWidget(this.formView);
      this.addPopup(this.formView);
      this.subPage = new LoadingBar();
      this.addWidget(this.subPage);
      if(AppState.zoom == 1) {
         this.waitIndicator = new RatingBar(AppState.newsScreen, 7000);
         this.addWidget(this.waitIndicator);
         this.addPopup(this.waitIndicator);
      }

      // A lookup runs at once only if a fund code was set before update.
      if(this.fundCode.length() > 0) {
         this.requestFundInfo();
      }

   }

   private void requestFundInfo() {
      // Stopping before starting restarts the loading bar even if a previous request left it
      // running.
      this.subPage.stop();
      this.subPage.start();
      this.addPopup(this.subPage);
      // Asks for one record, offset 0 and count 1, for the current fund code.
      TableDocument table = TradeTables.buildParams("11916").put("1090", this.fundCode).put("1412", "1").put("1206", "0").put("1277", "1");
      RecordFile[] records = new RecordFile[]{new RecordFile(table.toBytes())};
      Request req = new Request(records, 21000, this.pageId);
      this.sendRequestWithCode(req, 2);
   }

   /**
    * Returns "" for a null value or an empty option list, the chosen option for type 3, otherwise
    * the value itself; e.g. options {A, B} with selections[m] = 1 give "B".
    */
   private String fieldText(int m) {
      // choice fields (type 3) hold an array of options and a selected index in the form
      return this.fieldValues[m] == null?"":(this.fieldTypes[m] == 3?((String[])this.fieldValues[m]).length == 0?"":((String[])this.fieldValues[m])[this.formView.selections[m]]:(String)this.fieldValues[m]);
   }

   /**
    * Acts as an input filter: null rejects the edit and returning value accepts it. Row 0 allows
    * up to 6 characters, row 6 up to 8, and row 1 up to 10, which must also pass
    * Log.isValid(value, 3).
    */
   public final String decorateTitle(int currentRow, String value) {
      if(currentRow == 0 && value.length() > 6) {
         return null;
      } else if(currentRow == 6 && value.length() > 8) {
         return null;
      } else if(currentRow == 1 && value.length() > 10) {
         return null;
      } else {
         if(currentRow == 0) {
            // Each change to exactly six characters sends a new lookup; any shorter code clears
            // the name, net value, minimum and resultNote so details from the old code are not
            // kept.
            if(value.length() == 6) {
               this.fundCode = value;
               this.requestFundInfo();
            } else {
               this.resultNote = "";
               this.fieldValues[2] = "";
               this.fieldValues[7] = "";
               this.fieldValues[8] = "";
            }
         }

         return currentRow == 1 && !Log.isValid(value, 3)?null:value;
      }
   }

   public final void onResponse(Response resp) {
      super.onResponse(resp);
      this.subPage.stop();
      this.removePopup(this.subPage);
      RecordFile[] fileBuf = resp.getSections();
      int requestCode;
      if(AppState.frame == 1) {
         requestCode = SocketManager.getRequestCode();
      } else {
         requestCode = RequestQueue.getRequestCode();
      }

      // No sections means no reply data, so a network error message is shown.
      if(fileBuf == null) {
         this.messageDialog = new MessagePage("　　网络连接异常!");
         this.messageDialog.markLoaded(true);
         this.navigate(this.messageDialog);
      } else {
         // Only the first section is parsed, for both lookup and submission replies.
         TableDocument table = TableDocument.fromBytes(fileBuf[0].getPayload());
         if(requestCode == 2) {
            // Fund details are taken from row 0 only when the document is isOk() and has at
            // least one row.
            if(table.isOk() && table.getRowCount() > 0) {
               this.fieldValues[2] = table.getRowValue(0, "1091");
               this.fieldValues[7] = table.getRowValue(0, "1094");
               this.fieldValues[8] = table.getRowValue(0, "1252");
            }

            // resultNote is updated from every lookup reply, outside the isOk and row-count check.
            this.resultNote = table.getRowValue(0, "1115");
            table.getRowValue(0, "1323");
         } else if(requestCode == 3) {
            if(table.isOk()) {
               // A contract number in field 1042 means the plan was accepted; it is shown, then
               // navigate(this, true) is called.
               if(table.getRowValue(0, "1042") != null) {
                  String contractNo = table.getRowValue(0, "1042");
                  this.messageDialog = new MessagePage((new StringBuffer()).append("　　基金定投已提交，合同号是").append(contractNo).toString());
                  this.messageDialog.markLoaded(true);
                  this.navigate(this.messageDialog);
                  this.navigate(this, true);
                  return;
               }

               // Otherwise field 1208 holds a server prompt, shown with confirm and abandon
               // buttons and this page as cancel listener.
               if(table.getRowValue(0, "1208") != null) {
                  this.messageDialog = new MessagePage(table.getRowValue(0, "1208"));
                  this.messageDialog.markLoaded(true);
                  this.messageDialog.setButtonTexts("确认", "放弃");
                  this.messageDialog.setCancelListener(this);
                  this.navigate(this.messageDialog);
                  return;
               }
            } else {
               this.messageDialog = new MessagePage(table.getError());
               this.navigate(this.messageDialog);
               this.navigate(this, true);
            }
         }
      }

   }

   public final void post(ArrayPrinter evt) {
      if(evt.getCode() != 1006 && evt.getCode() != 1007) {
         if(evt.getCode() == 1008) {
            this.navigate(this, true);
         } else if(evt.getCode() == 1011) {
            this.selectorPopup = null;
            this.selectorPopup = new ListSelectPage(0, 0);
            this.navigate(this.selectorPopup);
         } else if(evt.getCode() == 6007) {
            // Code 6007 sends the submission.
            this.submitSubscribe();
         } else if(evt.getCode() == 7002) {
            this.formView.selectPrevious();
         } else if(evt.getCode() == 7003) {
            this.formView.selectNext();
         } else if(evt.getCode() == 7004) {
            this.formView.pressLeft();
         } else if(evt.getCode() == 7005) {
            this.formView.pressRight();
         }
      } else {
         // Checks run in order: code present, code exactly six characters, amount present,
         // application date before end of term, minimum loaded, amount at least the minimum; the
         // first failure shows a message and stops.
         String codeText = this.fieldText(0);
         String amountText = this.fieldText(1);
         if(codeText.length() == 0) {
            this.messageDialog = new MessagePage("　　请输入基金代码");
            this.messageDialog.markLoaded(true);
            this.navigate(this.messageDialog);
            return;
         }

         if(codeText.length() != 6) {
            this.messageDialog = new MessagePage("　　请输入完整的基金代码");
            this.messageDialog.markLoaded(true);
            this.navigate(this.messageDialog);
            return;
         }

         if(amountText.length() == 0) {
            this.messageDialog = new MessagePage("　　请输入每期投资金额");
            this.messageDialog.markLoaded(true);
            this.navigate(this.messageDialog);
            return;
         }

         // Dates are compared as strings, so an end of term equal to or before the application
         // date is rejected.
         if(this.fieldText(5).compareTo(this.fieldText(6)) >= 0) {
            this.messageDialog = new MessagePage("　　协议期限输入有误");
            this.messageDialog.markLoaded(true);
            this.navigate(this.messageDialog);
            return;
         }

         String num = this.fieldText(8);
         // An empty minimum means the lookup has not filled it yet, so a "data downloading"
         // message is shown instead.
         if(num != null && num.length() != 0) {
            // compare the amount with the minimum, integer part first, then the fraction
            String amount = this.fieldText(1);
            String minimum = this.fieldText(8);
            String amountFraction = "0";
            String minimumFraction = "0";
            // A dot at position 0 is not treated as a separator, since only indexOf results above
            // 0 split the string.
            if(amount.indexOf(".") > 0) {
               amountFraction = amount.substring(amount.indexOf(".") + 1, amount.length());
               amount = amount.substring(0, amount.indexOf("."));
            }

            if(minimum.indexOf(".") > 0) {
               minimumFraction = minimum.substring(minimum.indexOf(".") + 1, minimum.length());
               minimum = minimum.substring(0, minimum.indexOf("."));
            }

            // Fractions are padded with zeros to equal width so they compare as integers: "100.5"
            // against minimum "100.25" gives 50 against 25.
            while(amountFraction.length() < minimumFraction.length()) {
               amountFraction = amountFraction + "0";
            }

            while(minimumFraction.length() < amountFraction.length()) {
               minimumFraction = minimumFraction + "0";
            }

            // The integer part of the minimum must not exceed the amount's, and when they are
            // equal the minimum's fraction must not exceed the amount's; with 50 against 25 above
            // the amount is accepted.
            if(Integer.parseInt(minimum) <= Integer.parseInt(amount) && (Integer.parseInt(minimum) != Integer.parseInt(amount) || Integer.parseInt(minimumFraction) <= Integer.parseInt(amountFraction))) {
               StringBuffer message = new StringBuffer();
               message.append("确认以下数据前，请仔细核对！");
               message.append("\n").append("\n").append("操作类别：基金定投");

               // Each field is listed as "label：value" using fieldText, so option fields show
               // their chosen text.
               for(int i = 0; i < this.fieldLabels.length; ++i) {
                  message.append("\n").append((new StringBuffer()).append(this.fieldLabels[i]).append("：").toString()).append(this.fieldText(i));
               }

               // The dialog gets this page as listener, with confirm and cancel buttons.
               this.navigate(new ConfirmListDialog("基金定投交易确认", message.toString(), this, "确认", "取消"));
            } else {
               this.messageDialog = new MessagePage("　　每期投资金额小于最低认购金额");
               this.messageDialog.markLoaded(true);
               this.navigate(this.messageDialog);
            }
         } else {
            this.messageDialog = new MessagePage("　　数据下载中……");
            this.messageDialog.markLoaded(true);
            this.navigate(this.messageDialog);
         }
      }

   }

   public final void setChannel(String channel) {
      this.channel = channel;
   }

   public final void submitSubscribe() {
      // A "submitting" message is shown and the loading bar restarted before the request goes out.
      this.messageDialog = new MessagePage("　　委托请求提交中，请稍候……");
      this.navigate(this.messageDialog);
      this.subPage.stop();
      this.subPage.start();
      this.addPopup(this.subPage);
      // Sends resultNote, fund code, amount, application date, end of term and deduction day, then
      // adds the cycle code, channel and empty values for fields 1411, 1042 and 1208.
      TableDocument table = TradeTables.buildParams("12082").put("1115", this.resultNote).put("1090", this.fieldText(0)).put("1093", this.fieldText(1)).put("1022", this.fieldText(5)).put("1023", this.fieldText(6)).put("1397", this.fieldText(4));
      // deductionTable[1] holds codes parallel to the labels in deductionTable[0], so chosen index
      // 1 sends deductionTable[1][1].
      String[] cycleCodes = AppSettings.deductionTable[1];
      int cycleIndex = -1;
      if(this.fieldValues[3] != null && this.fieldTypes[3] == 3) {
         String[] cycleOptions;
         if((cycleOptions = (String[])this.fieldValues[3]).length == 0) {
            cycleIndex = -1;
         } else {
            cycleIndex = this.formView.selections[3];
         }
      }

      String cycleCode = cycleCodes[cycleIndex];
      RecordFile[] records = new RecordFile[]{new RecordFile((table.put("1398", cycleCode).put("1411", "").put("1042", "").put("1208", "").put("1396", this.channel)).toBytes())};
      Request req = new Request(records, 21000, this.pageId);
      // Tag 3 routes the reply to the submission branch of onResponse.
      this.sendRequestWithCode(req, 3);
   }

   /**
    * A choice from the selection popup is picked up on the next paint and then cleared so it is
    * applied once. It goes through decorateTitle as row 0, so a six-character value starts the
    * fund lookup.
    */
   public final void paintOverlay(Graphics g) {
      // take over the choice made in the selection popup
      if(this.selectorPopup != null) {
         // The pick is written into whichever row is selected, even when the result is null.
         this.fieldValues[this.formView.selected] = this.selectorPopup.result;
         if(this.selectorPopup.result != null) {
            this.decorateTitle(0, this.selectorPopup.result);
         }

         this.selectorPopup = null;
      }

      // The pick is applied before the base paint runs.
      super.paintOverlay(g);
   }
}
