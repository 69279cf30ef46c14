/*
 * Runs a fund subscription (认购) or purchase (申购) form: the user enters a six-character fund code
 * and an amount, and the server fills the other fields. A complete code makes decorateTitle call
 * queryFundInfo (request code 2), whose reply fills name, net value and status and then sends a
 * code 3 request for available funds. Confirming checks the inputs and opens a ConfirmListDialog,
 * and event 6007 calls submitOrder (code 4). That reply shows the contract number, a message to
 * confirm, or an error. All three requests share the loading bar in subPage, and onResponse tells
 * their replies apart by request code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FundTradePage extends BasePage {

   private ClockTitleBar titleBar;
   private SoftKeyBar buttonBar;
   private InputForm inputForm;
   private String tradeType;
   private int[] fieldTypes;
   private Object[] fieldValues;
   private MessagePage dialog;
   /**
    * A flag of 0 selects 认购 and any other value selects 申购; the flag itself is sent with the order
    * under key 1088.
    */
   private int tradeFlag = 0;
   /**
    * decorateTitle stores the code here once it reaches six characters; update queries at once
    * only if it is already non-empty.
    */
   private String fundCode = "";
   private ListSelectPage pendingInput;
   private RatingBar timer;
   /**
    * The indexes are fixed: 0 code, 1 amount, 2 available funds, 3 name, 4 net value, 5 status.
    * onResponse and post use them directly, and update renames entry 1.
    */
   private String[] fieldLabels = new String[]{"基金代码", "认购金额", "可用资金", "基金名称", "基金净值", "基金状态"};
   private String channel = "1";
   private String extraInfo = "0";


   public FundTradePage(int flag) {
      super(3014);
      this.tradeType = flag == 0?"认购":"申购";
      this.tradeFlag = flag;
   }

   public final void update() {
      this.titleBar = new ClockTitleBar(AppState.homeScreen, new StringBuffer().append("基金").append(this.tradeType).toString(), false);
      this.addWidget(this.titleBar);
      this.buttonBar = new SoftKeyBar(1000, AppState.marketScreen, this.tradeType, "返回");
      this.addWidget(this.buttonBar);
      this.fieldTypes = new int[this.fieldLabels.length];
      this.fieldValues = new Object[this.fieldLabels.length];
      this.fieldLabels[1] = new StringBuffer().append(this.tradeType).append("金额").toString();
      // Fields 2 to 5 share type 2 and are filled from replies, while fields 0 and 1 hold what the
      // user enters.
      this.fieldTypes[5] = 2;
      this.fieldTypes[4] = 2;
      this.fieldTypes[3] = 2;
      this.fieldTypes[2] = 2;
      this.fieldTypes[1] = 0;
      this.fieldTypes[0] = 0;
      this.inputForm = new InputForm(AppState.currentScreen, this, this.fieldLabels, this.fieldTypes, this.fieldValues, 1000);
      this.inputForm.canEnter = true;
      this.showWidget(this.inputForm);
      this.addPopup(this.inputForm);
      this.subPage = new LoadingBar();
      this.addWidget(this.subPage);
      if (AppState.zoom == 1) {
    	  this.timer = new RatingBar(AppState.newsScreen, 7000);
          this.addWidget(this.timer);
    	  this.addPopup(this.timer);
      }
      // Otherwise field 0 gets an entry hint worded for the zoom setting.
      if (this.fundCode.length() > 0) {
         this.fieldValues[0] = this.fundCode;
         this.queryFundInfo();
      } else if (this.inputForm.canEnter) {
    	  if (AppState.zoom == 1) {
    		  this.fieldValues[0] = "请点击输入字母";
    	  } else {
	          this.fieldValues[0] = "按中间键输入字母";
    	  }
      }

   }

   private void queryFundInfo() {
      // The loading bar stays up through the code 2 reply and is taken down when the code 3 reply
      // arrives.
      this.subPage.stop();
      this.subPage.start();
      this.addPopup(this.subPage);
      TableDocument params;
      RecordFile[] sections = new RecordFile[]{new RecordFile((params = TradeTables.buildParams("11916").put("1090", this.fundCode).put("1206", "0").put("1277", "1")).toBytes())};
      this.sendRequestWithCode(new Request(sections, 21000, this.pageId), 2);
   }

   private String getFieldValue(int index) {
      if (this.fieldValues[index] == null) {
         return "";
      } else if (this.fieldTypes[index] == 3) {
         String[] options;
         return (options = (String[])this.fieldValues[index]).length == 0?"":options[this.inputForm.selections[index]];
      } else {
         return (String)this.fieldValues[index];
      }
   }

   public final String decorateTitle(int index, String text) {
      // Returns null for field 0 text over six characters, field 1 text over ten, or field 1 text
      // that Log.isValid(text, 3) refuses; otherwise the text comes back unchanged.
      if (index == 0 && text.length() > 6) {
         return null;
      } else if (index == 1 && text.length() > 10) {
         return null;
      } else {
         // Typing the sixth character of a code stores it and starts a lookup. A shorter code
         // empties fields 2 to 5 so an earlier fund's details are not left beside it.
         if (index == 0) {
            if (text.length() == 6) {
               this.fundCode = text;
               this.queryFundInfo();
            } else {
               for(int i = 2; i < this.fieldLabels.length; ++i) {
                  this.fieldValues[i] = "";
               }
            }
         }

         return index == 1 && !Log.isValid(text, 3)?null:text;
      }
   }

   public final void onResponse(Response response) {
      super.onResponse(response);
      RecordFile[] sections = response.getSections();
      int status;
      if(AppState.frame == 1) {
    	  status = SocketManager.getRequestCode();
      } else {
    	  status = RequestQueue.getRequestCode();
      }
      TableDocument doc;
      // Without a payload, only a failed submission (code 4) warns the user, since the order may
      // already have been placed; lookups fail quietly.
      if(sections == null) {
         this.subPage.stop();
         this.removePopup(this.subPage);
	      if(status == 4) {
	         this.dialog = new MessagePage("　　网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
	         this.dialog.markLoaded(true);
	         this.navigator.setScreen(this.dialog);
	      }
      } else {
         doc = TableDocument.fromBytes(sections[0].getPayload());
         // 2: fund info, 3: available funds, 4: order submission
         if(status == 2) {
            // isOk() true is the success case here, and values are read only if there is at
            // least one row.
            if(doc.isOk() && doc.getRowCount() > 0) {
               this.fieldValues[3] = doc.getRowValue(0, "1091");
               this.fieldValues[4] = doc.getRowValue(0, "1094");
               this.fieldValues[5] = doc.getRowValue(0, "1123");
            }

            doc.getRowValue(0, "1323");
            // Available funds are requested next under code 3, so this branch leaves the loading
            // bar running.
            this.inputForm.readOnly[4] = true;
            this.sendRequestWithCode(new Request(new RecordFile[]{new RecordFile((doc = TradeTables.buildParams("11104").put("1028", "0").put("1234", "1")).toBytes())}, 21000, this.pageId), 3);
         } else if(status == 3) {
            this.subPage.stop();
            this.removePopup(this.subPage);
            // Otherwise field 2 keeps its previous value.
            if(doc.isOk() && doc.getRowCount() > 0) {
               this.fieldValues[2] = doc.getRowValue(0, "1078");
               
            }
         } else if(status == 4) {
            this.subPage.stop();
            this.removePopup(this.subPage);
            // On success with a contract number, the page shows it and closes. If 1208 is set
            // instead, its text is shown with 确认/放弃 and the page stays open. Any other result
            // shows doc.getError() and closes the page.
            if(doc.isOk()) {
               if(doc.getRowValue(0, "1042") != null) {
                  String contractNo = doc.getRowValue(0, "1042");
                  this.dialog = new MessagePage(new StringBuffer().append("　　基金").append(this.tradeType).append("已提交，合同号是").append(contractNo).toString());
                  this.dialog.markLoaded(true);
                  this.navigator.setScreen(this.dialog);
                  this.navigator.removeScreen(this, true);
               } else if(doc.getRowValue(0, "1208") != null) {
                  this.dialog = new MessagePage(doc.getRowValue(0, "1208"));
                  this.dialog.markLoaded(true);
                  this.dialog.setButtonTexts("确认", "放弃");
                  this.dialog.setConfirmListener(this);
                  this.navigator.setScreen(this.dialog);
               }
            } else {
               this.dialog = new MessagePage(doc.getError());
               this.navigator.setScreen(this.dialog);
               this.navigator.removeScreen(this, true);
            }
         }
      }

   }

   public final void post(ArrayPrinter event) {
      // Codes 1006 and 1007 validate the form. 1008 closes the page, 1011 opens a ListSelectPage,
      // 6007 submits, and 7002 to 7005 move within the form.
      if(event.getCode() != 1006 && event.getCode() != 1007) {
         if(event.getCode() == 1008) {
            this.navigator.removeScreen(this, true);
         } else if(event.getCode() == 1011) {
            this.pendingInput = null;
            this.pendingInput = new ListSelectPage(0, 0);
            this.navigator.setScreen(this.pendingInput);
         } else if(event.getCode() == 6007) {
        	this.submitOrder();
         } else if(event.getCode() == 7002) {
            this.inputForm.selectPrevious();
         } else if(event.getCode() == 7003) {
            this.inputForm.selectNext();
         } else if(event.getCode() == 7004) {
            this.inputForm.pressLeft();
         }else if(event.getCode() == 7005) {
            this.inputForm.pressRight();
         }

      } else {
         // The checks stop at the first failure: code missing, code not six characters, amount
         // missing. The hint that update puts in field 0 is seven or eight characters long, so an
         // untouched form gets the incomplete-code message.
         String code = this.getFieldValue(0);
         String amount = this.getFieldValue(1);
         if(code.length() == 0) {
            this.dialog = new MessagePage("　　请输入基金代码");
            this.dialog.markLoaded(true);
            this.navigator.setScreen(this.dialog);
         } else if(code.length() != 6) {
            this.dialog = new MessagePage("　　请输入完整的基金代码");
            this.dialog.markLoaded(true);
            this.navigator.setScreen(this.dialog);
         } else if(amount.length() == 0) {
            this.dialog = new MessagePage(new StringBuffer().append("　　请输入").append(this.tradeType).append("金额").toString());
            this.dialog.markLoaded(true);
            this.navigator.setScreen(this.dialog);
        } else {
        	// The summary repeats the code, the name (field 3) and the amount; the dialog gets
        	// this page as its listener.
        	StringBuffer tip = new StringBuffer();
        	tip.append(("确认以下数据前，请仔细核对基金账号与基金代码是否匹配！"));
    		tip.append("\n").append("\n").append(new StringBuffer().append("操作类别：基金").append(this.tradeType).toString());
    		tip.append("\n").append("基金代码：").append(getFieldValue(0));
    		tip.append("\n").append("基金名称：").append(getFieldValue(3));
    		tip.append("\n").append(new StringBuffer().append(tradeType).append("金额：").toString()).append(getFieldValue(1));
    		this.navigator.setScreen(new ConfirmListDialog("基金交易确认", tip.toString(), this,
    				"确认","取消"));
        }
      }

   }

   public final void handleKeyInput(boolean[] keys) {
      // Key input always goes to the form, whatever widget held focus before.
      this.setFocusedWidget(this.inputForm);
      super.handleKeyInput(keys);
   }

   public final void setDefaults(String channel, String extraInfo) {
      this.channel = channel;
      this.extraInfo = extraInfo;
   }

   public final void submitOrder() {
      // The waiting message shows while the request runs; the code 4 reply opens a new MessagePage
      // with the result.
      this.dialog = new MessagePage("　　委托请求提交中，请稍候……");
      this.navigator.setScreen(this.dialog);
      this.subPage.stop();
      this.subPage.start();
      this.addPopup(this.subPage);
      TableDocument params;
      // Code and amount are read from the form at send time; keys 1092 and 1097 go out empty.
      RecordFile[] sections = new RecordFile[]{new RecordFile((params = TradeTables.buildParams("11900").putInt("1088", this.tradeFlag).put("1090", this.getFieldValue(0)).put("1093", this.getFieldValue(1)).put("1396", this.channel).put("1515", this.extraInfo).put("1092", "").put("1097", "")).toBytes())};
      this.sendRequestWithCode(new Request(sections, 21000, this.pageId), 4);
   }

   public final void paintOverlay(Graphics g) {
      // A pending picker result is written into whichever field is selected. If non-null, it is
      // also handled as a fund code through decorateTitle index 0, which may start a lookup.
      // Clearing pendingInput makes this run only once.
      if(this.pendingInput != null) {
         this.fieldValues[this.inputForm.selected] = this.pendingInput.result;
         if(this.pendingInput.result != null) {
            this.decorateTitle(0, this.pendingInput.result);
         }

         this.pendingInput = null;
      }

      super.paintOverlay(g);
   }
}
