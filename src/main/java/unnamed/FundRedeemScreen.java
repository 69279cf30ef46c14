/*
 * Runs a form of five fields. Field 0 picks an entry from column 1 of TradeTables.sessionTable,
 * field 1 takes a six-character code and field 2 takes up to ten characters. Fields 3 and 4 are
 * filled from server replies. A complete code in field 1 sends a lookup with request code 2, and
 * onResponse answers that with a follow-up query (code 3) whose reply fills field 3. The confirm
 * events in post check fields 1 and 2 and open a ConfirmListDialog, and event 6007 submits with
 * code 4. fundPair, branchCode and accountCode carry values between these steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FundRedeemScreen extends BasePage {
   private ClockTitleBar redeemButton;
   private SoftKeyBar confirmButton;
   private InputForm form;
   private MessagePage dialog;
   private RatingBar loading;
   /**
    * Kind code per field, passed to InputForm. getValue treats kind 3 as a String[] option list
    * indexed by form.selections, and any other kind as a plain String.
    */
   private int[] fieldTypes;
   /**
    * Indexed like fieldTypes; a null entry reads as an empty string in getValue.
    */
   private Object[] fieldValues;
   /**
    * Value of key "1003" from the lookup reply; while still null, the submission sends "0"
    * instead.
    */
   private String branchCode;
   /**
    * Last six-character code accepted in field 1; the follow-up query sends it as "1036".
    */
   private String accountCode = "";
   /**
    * [0] holds key "1021" of the lookup reply and [1] the column-1 entry of the matching
    * sessionTable row; the submission sends both.
    */
   private String[] fundPair;
   /**
    * Set by event 1011 and consumed, then cleared, on the next paintOverlay.
    */
   private ListSelectPage inputPopup;

   public FundRedeemScreen() {
      super(3017);
      this.accountCode = "";
      this.fundPair = new String[]{"", ""};
   }

   public final void update() {
      this.redeemButton = new ClockTitleBar(AppState.homeScreen, "\u573a\u5185\u8d4e\u56de", false);
      this.addWidget(this.redeemButton);
      this.confirmButton = new SoftKeyBar(1000, AppState.marketScreen, "\u8d4e\u56de", "\u8fd4\u56de");
      this.addWidget(this.confirmButton);
      String[] labels = new String[]{"\u80a1\u4e1c\u8d26\u53f7", "\u57fa\u91d1\u4ee3\u7801", "\u8d4e\u56de\u4efd\u989d", "\u53ef\u8d4e\u4efd\u989d", "\u57fa\u91d1\u540d\u79f0"};
      this.fieldTypes = new int[labels.length];
      this.fieldValues = new Object[labels.length];
      // Field 0 is the only option list; fields 3 and 4 share kind 2 and are the fields onResponse
      // fills.
      this.fieldTypes[0] = 3;
      this.fieldTypes[2] = 0;
      this.fieldTypes[1] = 0;
      this.fieldTypes[4] = 2;
      this.fieldTypes[3] = 2;

      try {
         // If sessionTable is null, the exception is caught and field 0 stays null, which getValue
         // reads as empty.
         String[] accounts = new String[TradeTables.sessionTable.length];

         for(int i = 0; i < accounts.length; ++i) {
            accounts[i] = TradeTables.sessionTable[i][1];
         }

         this.fieldValues[0] = accounts;
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.form = new InputForm(AppState.currentScreen, this, labels, this.fieldTypes, this.fieldValues, 1000);
      this.form.canEnter = true;
      this.form.lastIndex = 1;
      this.showWidget(this.form);
      this.addPopup(this.form);
      if (AppState.zoom == 1) {
         this.loading = new RatingBar(AppState.newsScreen, 7000);
         this.addWidget(this.loading);
         this.addPopup(this.loading);
      }

      // One loading bar serves every request: each send restarts it and adds it as a popup, and
      // the replies remove it.
      this.subPage = new LoadingBar();
      this.addWidget(this.subPage);
      // canEnter was just set to true, so field 1 always starts with a prompt text whose wording
      // depends on zoom.
      if (this.form.canEnter) {
         if (AppState.zoom == 1) {
            this.fieldValues[1] = "\u8bf7\u70b9\u51fb\u8f93\u5165\u5b57\u6bcd";
         } else {
            this.fieldValues[1] = "\u6309\u4e2d\u95f4\u952e\u8f93\u5165\u5b57\u6bcd";
         }

      }
   }

   /**
    * Returns "" for a null field, the String itself for non-option kinds, and for kind 3 the
    * option at form.selections[field], or "" when the list is empty.
    */
   private String getValue(int field) {
      if (this.fieldValues[field] == null) {
         return "";
      } else if (this.fieldTypes[field] != 3) {
         return (String)this.fieldValues[field];
      } else {
         String[] options;
         return (options = (String[])this.fieldValues[field]).length == 0 ? "" : options[this.form.selections[field]];
      }
   }

   // Checks an edited field value; returns null to reject it.
   public final String decorateTitle(int field, String text) {
      // Over-long input is rejected before any side effect: field 1 allows six characters, field 2
      // allows ten.
      if (field == 1 && text.length() > 6) {
         return null;
      }

      if (field == 2 && text.length() > 10) {
         return null;
      }

      if (field == 1) {
         // Only an exact six-character code starts the lookup; any shorter entry blanks fields 3
         // and 4, so values from an earlier code are dropped.
         if (text.length() == 6) {
            this.accountCode = text;
            // Stopping before starting restarts the bar even when an earlier request left it
            // running.
            this.subPage.stop();
            this.subPage.start();
            this.addPopup(this.subPage);
            TableDocument params = TradeTables.buildParams("11102").put("1003", "0").put("1036", this.accountCode);
            RecordFile[] files = new RecordFile[]{new RecordFile(params.toBytes())};
            // Request code 2 is read back in onResponse to route the reply to the lookup branch.
            this.sendRequestWithCode(new Request(files, 21000, this.id), 2);
         } else {
            for(int i = 3; i <= 4; ++i) {
               this.fieldValues[i] = "";
            }
         }
      }

      // Only field 2 reaches this check, so field 1 side effects above are unaffected.
      if (field == 2 && !Log.isValid(text, 3)) {
         return null;
      }

      return text;
   }

   /**
    * The parameter is ignored and field 0 is always read. Returns -1 unless field 0 is a non-empty
    * option list.
    */
   private int getSelectedIndex(int field) {
      if (this.fieldValues[0] != null && this.fieldTypes[0] == 3) {
         String[] options;
         return (options = (String[])this.fieldValues[0]).length == 0 ? -1 : this.form.selections[0];
      } else {
         return -1;
      }
   }

   public final void paintOverlay(Graphics graphics) {
      // Takes the result of the ListSelectPage opened by event 1011 into the selected field. A
      // non-null result then goes through the field-1 check, so a six-character result starts the
      // lookup.
      if (this.inputPopup != null) {
         this.fieldValues[this.form.selected] = this.inputPopup.result;
         if (this.inputPopup.result != null) {
            this.decorateTitle(1, this.inputPopup.result);
         }

         this.inputPopup = null;
      }

      super.paintOverlay(graphics);
   }

   public final void onResponse(Response response) {
      super.onResponse(response);
      RecordFile[] sections = response.getSections();
      int mode;
      // The request code comes from SocketManager or RequestQueue depending on AppState.frame;
      // values 2, 3 and 4 match those used when sending.
      if (AppState.frame == 1) {
         mode = SocketManager.getRequestCode();
      } else {
         mode = RequestQueue.getRequestCode();
      }

      // No payload: the bar is dropped, a submission (4) gets a message since its outcome is
      // unknown, a follow-up query (3) closes the HttpClient, and a lookup (2) does nothing more.
      if (sections == null) {
         this.subPage.stop();
         this.removePopup(this.subPage);
         if (mode == 4) {
            this.dialog = new MessagePage("\u3000\u3000\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38\uff0c\u8bf7\u67e5\u8be2\u4eca\u65e5\u59d4\u6258\uff0c\u68c0\u67e5\u672c\u6b21\u59d4\u6258\u662f\u5426\u63d0\u4ea4\u6210\u529f\u3002");
            this.dialog.markLoaded(true);
            this.navigator.setScreen(this.dialog);
         } else if (mode == 3) {
            HttpClient.getInstance().close();
         }

      } else {
         TableDocument result = TableDocument.fromBytes(sections[0].getPayload());
         if (mode == 2) {
            if (result.isOk() && result.getRowCount() > 0) {
               String market = result.getRowValue(0, "1021");
               // Key 1021 is matched against column 0 of sessionTable. If the row selected in
               // field 0 differs, the first matching row is selected and its column-1 value used.
               // Example: selection 0, rows {A,x},{B,y} and reply B give selections[0] = 1 and
               // fundPair[1] = y. With no match, the original row is kept.
               this.fundPair[0] = market;
               this.fundPair[1] = TradeTables.sessionTable[this.getSelectedIndex(0)][1];
               if (TradeTables.sessionTable.length > 0 && !market.equals(TradeTables.sessionTable[this.getSelectedIndex(0)][0])) {
                  for(int i = 0; i < TradeTables.sessionTable.length; ++i) {
                     if (market.equals(TradeTables.sessionTable[i][0])) {
                        this.form.selections[0] = i;
                        this.fundPair[1] = TradeTables.sessionTable[i][1];
                        break;
                     }
                  }
               }

               this.branchCode = result.getRowValue(0, "1003");
               this.fieldValues[4] = result.getRowValue(0, "1037");
            }

            // Sent even when the lookup failed or had no rows. It uses the offset and page-size
            // keys that HoldingsScreen uses, asking for the first single row.
            TableDocument params;
            (params = TradeTables.buildParams("11146").put("1019", this.fundPair[1]).put("1036", this.accountCode).put("1206", "0")).put("1277", "1");
            RecordFile[] files = new RecordFile[]{new RecordFile(params.toBytes())};
            this.sendRequestWithCode(new Request(files, 21000, this.id), 3);
         } else if (mode == 3) {
            this.subPage.stop();
            this.removePopup(this.subPage);
            if (result.isOk()) {
               // An ok reply with no rows shows "0"; a failed reply leaves field 3 as it was.
               this.fieldValues[3] = result.getRowCount() > 0 ? result.getRowValue(0, "1061") : "0";
            }
         } else if (mode == 4) {
            this.subPage.stop();
            this.removePopup(this.subPage);
            if (result.isOk()) {
               String contractNumber = result.getRowValue(0, "1042");
               this.dialog = new MessagePage((new StringBuffer()).append("\u3000\u3000\u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u6210\u529f\u3002\u5408\u540c\u53f7\u4e3a\uff1a").append(contractNumber).toString());
               this.dialog.markLoaded(true);
               this.navigator.setScreen(this.dialog);
            } else {
               this.dialog = new MessagePage(result.getError());
               this.navigator.setScreen(this.dialog);
            }

            // Either result dialog stays shown while this screen is removed behind it.
            this.navigator.removeScreen(this, true);
         }

      }
   }

   public final void post(ArrayPrinter event) {
      // 1006 and 1007 check the form, 1008 closes the screen, 6007 submits, 1011 opens a list
      // popup, and 7002 to 7005 move within the form.
      if (event.getCode() != 1006 && event.getCode() != 1007) {
         if (event.getCode() == 1008) {
            this.navigator.removeScreen(this, true);
         } else if (event.getCode() == 6007) {
            // This waiting message is replaced by the dialog that onResponse shows for the code-4
            // reply.
            this.dialog = new MessagePage("\u3000\u3000\u59d4\u6258\u8bf7\u6c42\u63d0\u4ea4\u4e2d\uff0c\u8bf7\u7a0d\u5019\u2026\u2026");
            this.navigator.setScreen(this.dialog);
            this.subPage.stop();
            this.subPage.start();
            this.addPopup(this.subPage);
            TableDocument params;
            (params = TradeTables.buildParams("12018").putInt("1026", 1)).put("1021", this.fundPair[0]).put("1019", this.fundPair[1]);
            params.put("1003", this.branchCode == null ? "0" : this.branchCode);
            params.put("1036", this.getValue(1)).put("1041", "").put("1040", this.getValue(2));
            RecordFile[] files = new RecordFile[]{new RecordFile(params.toBytes())};
            this.sendRequestWithCode(new Request(files, 21000, this.id), 4);
         } else if (event.getCode() == 1011) {
            this.inputPopup = null;
            this.inputPopup = new ListSelectPage(0, 0);
            this.navigator.setScreen(this.inputPopup);
         } else if (event.getCode() == 7004) {
            this.form.handleKey(-3, 2);
         } else if (event.getCode() == 7005) {
            this.form.handleKey(-4, 5);
         } else if (event.getCode() == 7002) {
            this.form.selectPrevious();
         } else if (event.getCode() == 7003) {
            this.form.selectNext();
         }

      } else {
         String fundCode = this.getValue(1);
         String amount = this.getValue(2);
         // Both fields must be non-empty and the code exactly six characters before the
         // confirmation dialog opens; the summary shows fields 1, 4 and 2.
         if (fundCode.length() != 0 && amount.length() != 0) {
            if (fundCode.length() != 6) {
               this.dialog = new MessagePage("\u3000\u3000\u57fa\u91d1\u4ee3\u7801\u5fc5\u987b\u4e3a\u5b8c\u6574\u76846\u4f4d\u3002");
               this.dialog.markLoaded(true);
               this.navigator.setScreen(this.dialog);
            } else {
               StringBuffer buffer;
               (buffer = new StringBuffer()).append("\u64cd\u4f5c\u7c7b\u522b: ").append("\u573a\u5185\u8d4e\u56de");
               buffer.append("\n").append("\u57fa\u91d1\u4ee3\u7801: ").append(this.getValue(1));
               buffer.append("\n").append("\u57fa\u91d1\u540d\u79f0: ").append(this.getValue(4));
               buffer.append("\n").append("\u8d4e\u56de\u4efd\u989d: ").append(this.getValue(2));
               buffer.append("\n").append("\n").append("      \u662f\u5426\u8d4e\u56de\uff1f");
               this.navigator.setScreen(new ConfirmListDialog("\u573a\u5185\u8d4e\u56de", buffer.toString(), this, "\u786e\u8ba4", "\u53d6\u6d88"));
            }
         } else {
            this.dialog = new MessagePage("\u3000\u3000\u57fa\u91d1\u4ee3\u7801\u548c\u8d4e\u56de\u4efd\u989d\u90fd\u5fc5\u987b\u586b\u5199\u3002");
            this.dialog.markLoaded(true);
            this.navigator.setScreen(this.dialog);
         }
      }
   }

   public final void handleKeyInput(boolean[] keys) {
      // Focus moves to the form first, so every key press goes to the form.
      this.setFocusedWidget(this.form);
      super.handleKeyInput(keys);
   }

   public final void handleSymbolInput(boolean[] keys) {
      super.handleSymbolInput(keys);
   }

   public final void handlePointerPress(int x, int y) {
      super.handlePointerPress(x, y);
   }

   public final void handlePointerDrag(int x, int y) {
      super.handlePointerDrag(x, y);
   }
}
