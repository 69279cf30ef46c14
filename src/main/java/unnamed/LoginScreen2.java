/*
 * Drives the login and phone-binding pages, chosen by page id: update() builds the widgets for ids
 * 504, 506, 507 or 997, and post() reacts to widget events. On page 504 the confirm event checks
 * the form and sends one Request holding packets 2936, 2949 and 2953. It then stores the remember
 * and auto-login flags and swaps the form for a wait message. onResponse() decodes the reply into
 * AppState fields and the prefs record cache, then shows a result dialog. On page 997 one choice
 * saves a 33-character id and starts run() on a new thread, which sends that id by SMS and opens
 * page 506 or 507 depending on the result.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class LoginScreen2 extends BasePage implements Runnable {
   /**
    * Set only by the two-argument constructor; the value 2000 relabels the right soft key and
    * makes leaving the page open a StockDetailPage.
    */
   private int mode2;
   private ClockTitleBar titleLabel;
   private LoginForm loginForm;
   private MessagePanel messageForm;
   private SoftKeyBar dialogBar;
   /**
    * Opened in update(); holds the login flags, credentials, the SMS id, GPRS_CHOICE and USERL.
    */
   private RecordCache prefs;
   /**
    * Kept so that event 2000 can read the edited text back; it is replaced each time a field
    * editor opens.
    */
   private TextInputScreen inputScreen;
   /**
    * Created only on page 997; getSelectedMethod() 0 starts the SMS path and 1 opens
    * BindAccountScreen.
    */
   private LoginScreen bindButton;

   public LoginScreen2(int id, int mode) {
      super(id);
      this.mode2 = mode;
   }

   public LoginScreen2(int id) {
      super(id);
   }

   public LoginScreen2() {
      super(504);
   }

   /**
    * Must run before post() or onResponse(), because both use the widgets and prefs it creates;
    * subPage is created for every page but added as a widget only on 504, 506 and 507.
    */
   public final void update() {
      this.titleLabel = new ClockTitleBar(AppState.homeScreen, "用户登录");
      this.addWidget(this.titleLabel);
      this.subPage = new LoadingBar();
      this.prefs = new RecordCache("DZHtianyuan1");
      switch(this.pageId) {
         case 504:
            this.messageForm = new MessagePanel(1000, AppState.dialogScreen);
            this.loginForm = new LoginForm(1000, AppState.profileScreen);
            // Saved credentials are prefilled only when the remember flag is 1 and auto-login is
            // 0.
            if (AppState.market == 1 && AppState.period == 0) {
               this.loginForm.username = AppState.token;
               this.loginForm.password = AppState.sessionKey;
            }

            this.showWidget(this.loginForm);
            this.addWidget(this.subPage);
            this.dialogBar = new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回");
            this.addWidget(this.dialogBar);
            if (this.mode2 == 2000) {
               this.dialogBar.setRightText("跳过");
            }
            break;
         case 506:
            this.titleLabel.setLabel("一键绑定");
            this.messageForm = new MessagePanel(3000, AppState.dialogScreen);
            this.messageForm.setMessage(AppState.columnNames[10]);
            this.messageForm.setState(1);
            this.messageForm.hideBackButton(1);
            this.showWidget(this.messageForm);
            this.addWidget(this.subPage);
            this.dialogBar = new SoftKeyBar(3000, AppState.marketScreen, "确定", "返回");
            this.addWidget(this.dialogBar);
            break;
         case 507:
            this.titleLabel.setLabel("一键绑定");
            this.messageForm = new MessagePanel(4000, AppState.dialogScreen);
            this.messageForm.setMessage("短信发送失败，请点击“返回”按钮，选择“手动绑定”，重新进行绑定。");
            this.messageForm.setState(1);
            this.messageForm.hideBackButton(1);
            this.showWidget(this.messageForm);
            this.addWidget(this.subPage);
            this.dialogBar = new SoftKeyBar(4000, AppState.marketScreen, "确定", "返回");
            this.addWidget(this.dialogBar);
            break;
         case 997:
            this.titleLabel.setLabel("绑定手机号");
            this.bindButton = new LoginScreen(1000, AppState.dialogScreen, "绑定");
            this.showWidget(this.bindButton);
            this.dialogBar = new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回");
            this.addWidget(this.dialogBar);
      }

   }

   public final void paintOverlay(Graphics g) {
      super.paintOverlay(g);
   }

   public final void paintForeground(Graphics g) {
      super.paintForeground(g);
   }

   /**
    * Codes 1006 and 1007 act only on pages 997 and 504, and the other pages ignore them.
    */
   public final void post(ArrayPrinter event) {
      switch(event.getCode()) {
         case 1006:
         case 1007:
            if (this.pageId == 997) {
               if (this.bindButton.getSelectedMethod() == 0) {
                  // An id shorter than 33 characters is rebuilt as "D" + email + current millis
                  // and padded with '0'; for example, email "ab" with a 13-digit time gives 16
                  // characters, so 17 zeros are added. The truncation below then makes the stored
                  // id exactly 33 characters in every case.
                  if (AppState.note.length() < 33) {
                     AppState.note = "D" + AppState.email + System.currentTimeMillis();

                     while(AppState.note.length() < 33) {
                        AppState.note = AppState.note + "0";
                     }
                  }

                  if (AppState.note.length() > 33) {
                     AppState.note = AppState.note.substring(0, 33);
                  }

                  // The id is persisted before the thread starts, and this page is replaced by the
                  // waiting dialog 912, which run() later removes by id.
                  this.prefs.putString("SMS_TIME_ID", AppState.note);
                  this.navigator.removeScreen(this, true);
                  this.navigator.setScreen(new AlertDialog(912, "正在发送短信息"));
                  (new Thread(this)).start();
               } else if (this.bindButton.getSelectedMethod() == 1) {
                  this.navigator.removeScreen(this, true);
                  this.navigator.setScreen(new BindAccountScreen(508));
               }
            } else if (this.pageId == 504) {
               // Both fields need at least four characters; the early return leaves the form in
               // place and sends nothing.
               if (this.loginForm.username.length() < 4 || this.loginForm.password.length() < 4) {
                  this.navigator.setScreen(new AlertDialog(912, "用户名或者密码长度至少四位"));
                  return;
               }

               // The loading bar stays up as a popup until onResponse() stops and removes it.
               this.subPage.start();
               this.addPopup(this.subPage);
               PacketWriter[] requests = new PacketWriter[3];
               requests[0] = new PacketWriter(2936);
               // The first packet starts with AppState.password parsed as an int, or 0 when that
               // field is null or empty.
               if (AppState.password == null || AppState.password.length() == 0) {
                  requests[0].writeInt(0);
               } else {
                  requests[0].writeInt(Integer.parseInt(AppState.password));
               }

               requests[0].writeString(AppState.userName);
               requests[0].writeString(this.loginForm.username);
               requests[0].writeString(this.loginForm.password);
               requests[1] = new PacketWriter(2949);
               requests[2] = new PacketWriter(2953);
               requests[2].writeInt(AppState.drawCount);
               this.sendRequest(new Request(requests, this.pageId));
               // Auto-login is kept only when remember is 1 and is forced to 0 otherwise, so the
               // pair persisted as LGRM/LGAU never has auto-login set without remember.
               AppState.market = this.loginForm.getRememberFlag();
               if (AppState.market == 1) {
                  AppState.period = this.loginForm.getAutoLoginFlag();
               } else {
                  AppState.period = 0;
               }

               this.prefs.putInt("LGRM", AppState.market);
               this.prefs.putInt("LGAU", AppState.period);
               // While the message panel is shown, handleKeyInput() stops opening editors; a
               // failed login swaps the form back.
               this.removeWidget(this.loginForm);
               this.messageForm.setMessage("正在登录，请稍候...");
               this.showWidget(this.messageForm);
               this.navigator.requestRedraw();
            }
            break;
         case 1008:
         case 3008:
         case 4008:
            // Leaves the page; with mode2 2000 a StockDetailPage is opened in its place.
            this.navigator.removeScreen(this, true);
            if (this.mode2 == 2000) {
               this.navigator.setScreen(new StockDetailPage((byte) 0));
            }
            break;
         case 1010:
            if (this.pageId == 504) {
               if (this.loginForm.focusIndex == 0) {
                  this.inputScreen = new TextInputScreen(this, 2000, "用户名输入", this.loginForm.username, 0, 30);
                  this.navigator.setScreen(this.inputScreen);
               } else if (this.loginForm.focusIndex == 1) {
                  this.inputScreen = new TextInputScreen(this, 2000, "密码输入", this.loginForm.password, 1, 20);
                  this.navigator.setScreen(this.inputScreen);
               }
            }
            break;
         case 2000:
            // Text goes into whichever field has focus when the event arrives.
            if (this.loginForm.focusIndex == 0) {
               this.loginForm.username = this.inputScreen.getText();
            } else if (this.loginForm.focusIndex == 1) {
               this.loginForm.password = this.inputScreen.getText();
            }
            break;
         case 3006:
         case 3007:
            // Removes this page and also the screen with id 504.
            this.navigator.removeScreen(this, true);
            this.navigator.removeScreenById(504, true);
            break;
         case 4006:
         case 4007:
            this.navigator.removeScreen(this, true);
      }

   }

   /**
    * Each of the three reply packets is decoded only if present, in request order, and each reads
    * its fields strictly in sequence, so every later read depends on the ones before it.
    */
   public final void onResponse(Response response) {
      super.onResponse(response);
      byte[] data = response.getValue(2936);
      DataReader reader;
      long value;
      if (data != null) {
         // GPRS_CHOICE is saved as soon as any login reply arrives, whatever its sign.
         this.prefs.putInt("GPRS_CHOICE", AppState.frame);
         reader = new DataReader(data);
         int sign = reader.readByte();
         Log.log("LOGIN sign = " + sign);
         // Sign 0 or 7 reads the key time and stores the credentials, 6 or 9 reads the key time
         // only, 10 stores the credentials without a key time, and any other sign reads nothing
         // here. The password is saved through Log.encodePassword.
         if (sign != 0 && sign != 7) {
            if (sign != 6 && sign != 9) {
               if (sign == 10) {
                  AppState.token = this.loginForm.username;
                  AppState.sessionKey = this.loginForm.password;
                  AppState.state = 1;
                  this.prefs.putString("USER_REG", AppState.token);
                  this.prefs.putString("USER_PAS", Log.encodePassword(AppState.sessionKey));
                  this.prefs.putInt("MONEY_TAG", AppState.state);
               }
            } else {
               AppState.startTime = reader.readLong();
               long key = AppState.startTime;
               Log.log("key = " + key);
            }
         } else {
            AppState.startTime = reader.readLong();
            value = AppState.startTime;
            Log.log("key = " + value);
            AppState.token = this.loginForm.username;
            AppState.sessionKey = this.loginForm.password;
            AppState.state = 1;
            this.prefs.putString("USER_REG", AppState.token);
            this.prefs.putString("USER_PAS", Log.encodePassword(AppState.sessionKey));
            this.prefs.putInt("MONEY_TAG", AppState.state);
         }

         // This long serves as a bit mask: bit 13 sets AppState.vibrate and the low maxRows bits
         // choose which rows get values; only its low 32 bits are saved as USERL.
         AppState.lastTime = reader.readLong();
         value = AppState.lastTime;
         Log.log("Globe.limits = " + value);
         this.prefs.putInt("USERL", (int)AppState.lastTime);
         AppState.vibrate = (int)(AppState.lastTime >>> 13 & 1L) == 1;
         int[] values = reader.readIntArray();
         AppState.selected = new int[AppState.maxRows];
         // Values go in order to the rows whose bit is set; for example, maxRows 4, mask 0b1010
         // and values {5, 8} give selected {0, 5, 0, 8}. If values runs out, the exception ends
         // the loop and the remaining rows keep 0.
         int valueIndex = 0;

         try {
            // 按权限位逐项分配数值
            for(int bit = 0; bit < AppState.maxRows; ++bit) {
               if ((int)(AppState.lastTime >>> bit & 1L) == 1) {
                  AppState.selected[bit] = values[valueIndex];
                  ++valueIndex;
               } else {
                  AppState.selected[bit] = 0;
               }
            }
         } catch (Exception ignored) {
         }

         // A trailing unsigned short is read and discarded.
         reader.readUnsignedShort();
         this.subPage.stop();
         this.removePopup(this.subPage);
         // 0 or 7 shows the columnNames[5] text, 8 or 9 shows the expired-account notice, and 10
         // shows the no-charge-permission notice. Any other sign restores the form, reports
         // failure and leaves this page open.
         if (sign != 0 && sign != 7) {
            if (sign != 8 && sign != 9) {
               if (sign == 10) {
                  this.navigator.removeScreen(this, true);
                  this.navigator.setScreen(new AlertDialog(912, "登录成功,但是您的账户没有收费权限,请购买我们的产品。"));
               } else {
                  this.removeWidget(this.messageForm);
                  this.showWidget(this.loginForm);
                  this.navigator.setScreen(new AlertDialog(912, "登录失败,请确认您的账号和密码。"));
               }
            } else {
               this.navigator.removeScreen(this, true);
               this.navigator.setScreen(new AlertDialog(912, "登录成功,但是您的账户已过期,请购买我们的产品。"));
            }
         } else {
            this.navigator.removeScreen(this, true);
            this.navigator.setScreen(new AlertDialog(912, AppState.columnNames[5]));
         }
      }

      data = response.getValue(2949);
      if (data != null) {
         reader = new DataReader(data);
         // Each group is read with its items first: every item goes into AppState.queue tagged
         // with the group name and id, and then one group entry goes into AppState.history.
         // QuoteData.left, top and width carry the group id, item id and type here; the leading
         // strings and the LE int are skipped.
         int groupCount = reader.readUnsignedShort();

         for(int group = 0; group < groupCount; ++group) {
            reader.readString();
            String groupName = reader.readString();
            int groupId = reader.readUnsignedShort();
            int itemCount = reader.readUnsignedShort();

            for(int item = 0; item < itemCount; ++item) {
               reader.readString();
               String itemName = reader.readString();
               int itemId = reader.readUnsignedShort();
               int itemType = reader.readByte();
               reader.readIntLE();
               QuoteData itemData = new QuoteData();
               itemData.subtitle = groupName;
               itemData.left = groupId;
               itemData.top = itemId;
               itemData.label = itemName;
               itemData.width = itemType;
               AppState.queue.addElement(itemData);
            }

            QuoteData groupData = new QuoteData();
            groupData.top = groupId;
            groupData.label = groupName;
            AppState.history.addElement(groupData);
         }
      }

      data = response.getValue(2953);
      // Only the type byte is read, and it is only logged.
      if (data != null && data.length > 0) {
         reader = new DataReader(data);
         int responseType = reader.readByte();
         Log.log("smsResponse type = " + responseType);
      }

   }

   public final void onError(Exception error) {
   }

   /**
    * On page 504, while the form rather than the wait message is shown, a key array with none of
    * flags 0, 1, 5, 6 and 20 set opens the editor for the focused field. The keys then go to the
    * base class in every case.
    */
   public final void handleKeyInput(boolean[] keys) {
      if (this.pageId == 504 && !this.containsWidget(this.messageForm) && !keys[0] && !keys[1] && !keys[5] && !keys[6] && !keys[20] && this.pageId == 504) {
         if (this.loginForm.focusIndex == 0) {
            this.inputScreen = new TextInputScreen(this, 2000, "账户输入", this.loginForm.username, 0, 30);
            this.navigator.setScreen(this.inputScreen);
         } else if (this.loginForm.focusIndex == 1) {
            this.inputScreen = new TextInputScreen(this, 2000, "密码输入", this.loginForm.password, 1, 20);
            this.navigator.setScreen(this.inputScreen);
         }
      }

      super.handleKeyInput(keys);
   }

   public final void handlePointerPress(int x, int y) {
      super.handlePointerPress(x, y);
   }

   /**
    * Runs on the thread started by post(); it removes the waiting dialog and the login page, then
    * opens page 506 on success or 507 on failure. A failure also clears lastUpdate so that the
    * next attempt is not held back by the send window.
    */
   public final void run() {
      if (sendSms(AppState.note, AppState.columnNames[11])) {
         this.navigator.removeScreenById(912, true);
         this.navigator.removeScreenById(504, true);
         this.navigator.setScreen(new LoginScreen2(506));
      } else {
         AppState.lastUpdate = 0L;
         this.navigator.removeScreenById(912, true);
         this.navigator.removeScreenById(504, true);
         this.navigator.setScreen(new LoginScreen2(507));
      }

   }

   /**
    * Returns true without sending if the previous attempt started less than 300000 ms ago.
    * Otherwise it stamps the time before sending, so a failed attempt still starts a new window
    * unless the caller resets it. An opened connection is closed in finally, and any exception
    * yields false.
    */
   static boolean sendSms(String text, String number) {
      // 五分钟内不重复发送
      if (System.currentTimeMillis() - AppState.lastUpdate < 300000L) {
         return true;
      } else {
         AppState.lastUpdate = System.currentTimeMillis();
         boolean sent = false;
         MessageConnection connection = null;

         try {
            String address = "sms://" + number;
            connection = (MessageConnection)Connector.open(address);
            TextMessage message = (TextMessage)connection.newMessage("text");
            message.setPayloadText(text);
            connection.send(message);
            sent = true;
         } catch (Exception e) {
            return sent;
         } finally {
            try {
               if (connection != null) {
                  connection.close();
               }
            } catch (Exception ignored) {
            }

         }

         return sent;
      }
   }
}
