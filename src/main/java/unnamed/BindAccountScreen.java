/*
 * Runs the screen for binding a phone number to an account and for showing account status, with
 * the mode passed to the constructor choosing what appears. update builds the widgets for that
 * mode. The account-info mode sends request 2910 and fills a scrolling list when the reply
 * arrives. The bind flow works in steps: post sends the phone number (2903), then the six-digit
 * code (2904 plus 2953). onResponse then either swaps this screen for a new one in mode 501 or
 * shows an error. The shared AppState fields carry the phone number, bound id and rights between
 * these steps, and the loading bar started before each request is stopped when its reply is
 * handled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One class covers four modes: 500 shows account info, 501 shows bind success, 503 offers a
 * re-login, and 508 runs the phone and code entry.
 */
public final class BindAccountScreen extends BasePage {
    /**
     * Persistent store that receives the phone number after a successful 2903 reply and the bound
     * id after a successful 2904 reply.
     */
    private RecordCache preferences;
    private ClockTitleBar titleBar;
    private PhoneInputScreen phoneForm;
    private CaptchaScreen codeForm;
    private MessagePanel messageBox;
    /**
     * Stays null until the 2910 reply arrives, which is why the list-navigation events in post
     * check it first.
     */
    private ScrollList infoList;
    private SoftKeyBar commandPanel;
    private ScrollableTextView noticeText;
    /**
     * Created only when AppState.zoom is 1, so it may stay null.
     */
    private RatingBar logoView;
    /**
     * Holds the six-character code last accepted from the code form; it stays empty until one is
     * submitted.
     */
    private String verifyCode = "";

    /**
     * This class creates screens with 501; update also handles 500, 503 and 508.
     */
    public BindAccountScreen(int mode) {
        super(mode);
    }

    /**
     * All three dialogs are built whatever the mode, so post and paintForeground can compare
     * against them without null checks. Their ids 1000, 2000 and 3000, plus 4000 for the soft
     * keys, share the thousands digit with the event codes handled in post.
     */
    public final void update() {
        titleBar = new ClockTitleBar(AppState.homeScreen, "手动绑定");
        addWidget(titleBar);
        // The loading bar is started and added as a popup before each request; onResponse stops
        // and removes it.
        subPage = new LoadingBar();
        addWidget(subPage);
        messageBox = new MessagePanel(1000, AppState.dialogScreen);
        phoneForm = new PhoneInputScreen(2000, AppState.dialogScreen);
        codeForm = new CaptchaScreen(3000, AppState.dialogScreen);
        preferences = new RecordCache("DZHtianyuan1");

        // If the id matches no case, only the title bar and loading bar are added.
        switch (id) {
            case 500:
                titleBar.setLabel("账户信息");
                messageBox.setMessage("正在获取您的信息，请稍候...");
                // State 1 makes the message box's 1008 event close the screen rather than return
                // to the code form.
                messageBox.setState(1);
                showWidget(messageBox);

                commandPanel = new SoftKeyBar(4000, AppState.marketScreen, "", "返回");
                commandPanel.setWide(1);
                addWidget(commandPanel);

                if (AppState.zoom == 1) {
                    logoView = new RatingBar(AppState.newsScreen, 7000);
                    addWidget(logoView);
                }

                // The 2910 reply is handled in onResponse, which replaces this "please wait"
                // message with the info list.
                subPage.start();
                addPopup(subPage);
                PacketWriter packet = new PacketWriter(2910);
                sendRequest(new Request(packet, id));
                // The writer is closed only after sendRequest has been given it.
                packet.close();
                return;

            case 501:
                titleBar.setLabel("绑定成功");
                // Reached from onResponse after a successful 2904 verification.
                noticeText = new ScrollableTextView(4000, "亲爱的用户,恭喜您绑定成功!", AppState.dialogScreen);
                showWidget(noticeText);

                commandPanel = new SoftKeyBar(4000, AppState.marketScreen, "", "返回");
                commandPanel.setWide(1);
                showWidget(commandPanel);
                return;

            case 503:
                titleBar.setLabel("用户登录");
                messageBox.setMessage("账户已经保存.");
                messageBox.setState(1);
                messageBox.hideBackButton(1);
                addWidget(messageBox);

                // In this mode the 4006/4007 events run a two-press confirmation in post before
                // credentials are cleared.
                commandPanel = new SoftKeyBar(4000, AppState.marketScreen, "重新登录", "返回");
                commandPanel.setWide(1);
                showWidget(commandPanel);
                return;

            case 508:
                // An empty userName means no phone has been entered, so that form comes first. A
                // set userName with an empty password means the code step is still pending. If
                // both are set, nothing further is shown.
                if (AppState.userName.length() == 0) {
                    showWidget(phoneForm);
                    return;
                }
                if (AppState.password.length() == 0) {
                    showWidget(codeForm);
                    return;
                }
                return;
        }
    }

    public final void paintOverlay(Graphics graphics) {
        super.paintOverlay(graphics);
    }

    /**
     * Draws the text cursor of whichever form has focus before the base class paints.
     * focusedWidget is dereferenced here, so it must be set before the first paint.
     */
    public final void paintForeground(Graphics graphics) {
        if (focusedWidget.equals(phoneForm)) {
            phoneForm.drawCursor(graphics);
        } else if (focusedWidget.equals(codeForm)) {
            codeForm.paintCursor(graphics);
        }
        super.paintForeground(graphics);
    }

    public final void post(ArrayPrinter event) {
        String phoneNumber;
        switch (event.getCode()) {
            case 1008:
                // State 0 and state 2 (set after a failed verification) both return to the code
                // form, while state 1 closes the screen.
                int state = messageBox.getState();
                if (state == 0) {
                    removeWidget(messageBox);
                    showWidget(codeForm);
                    navigator.repaint();
                    return;
                }
                int state2 = messageBox.getState();
                if (state2 == 1) {
                    navigator.removeScreen(this, true);
                    return;
                }
                int state3 = messageBox.getState();
                if (state3 == 2) {
                    removeWidget(messageBox);
                    showWidget(codeForm);
                    navigator.repaint();
                    return;
                }
                return;

            case 2006:
            case 2007:
                // Both submit codes are handled alike. Only an 11-character number is accepted,
                // and any other length is ignored without feedback.
                phoneNumber = phoneForm.getPhoneNumber();
                if (phoneNumber.length() == 11) {
                    // userName is set before the reply arrives because the later 2904 packet reads
                    // it.
                    AppState.userName = phoneNumber;
                    subPage.start();
                    addPopup(subPage);
                    PacketWriter packet = new PacketWriter(2903);
                    packet.writeString(AppState.userName);
                    sendRequest(new Request(packet, id));
                    packet.close();
                    // The form switches to code entry at once, without waiting for the 2903 reply.
                    removeWidget(phoneForm);
                    showWidget(codeForm);
                    navigator.repaint();
                    return;
                }
                return;

            case 2008:
                navigator.removeScreen(this, true);
                return;

            case 3006:
            case 3007:
                // The code must be exactly six characters. Integer.parseInt throws
                // NumberFormatException if they do not form a valid int.
                if (codeForm.getText().length() == 6) {
                    verifyCode = codeForm.getText();
                    subPage.start();
                    addPopup(subPage);
                    // Two packets share one request: 2904 carries the code followed by the phone
                    // number, and 2953 carries AppState.drawCount. onResponse handles each reply
                    // key separately.
                    PacketWriter[] packets = new PacketWriter[2];
                    packets[0] = new PacketWriter(2904);
                    packets[0].writeInt(Integer.parseInt(verifyCode));
                    packets[0].writeString(AppState.userName);
                    packets[1] = new PacketWriter(2953);
                    packets[1].writeInt(AppState.drawCount);
                    sendRequest(new Request(packets, id));
                    packets[0].close();
                    packets[1].close();
                    removeWidget(phoneForm);
                    removeWidget(codeForm);
                    // Both forms are removed so only the "verifying" message remains. Its state
                    // decides what the 1008 event does next.
                    messageBox.setMessage("正在验证，请稍候...");
                    showWidget(messageBox);
                    navigator.repaint();
                    return;
                }
                return;

            // Cancel on the code form goes back to phone entry.
            case 3008:
                removeWidget(codeForm);
                showWidget(phoneForm);
                navigator.repaint();
                return;

            case 4006:
            case 4007:
                switch (id) {
                    case 501:
                        return;
                    // The first press sees the original "account saved" text and only swaps in a
                    // warning. A second press finds different text and clears the credentials. So
                    // pressing twice is needed to log out.
                    case 503:
                        if (messageBox.getMessage().equals("账户已经保存.")) {
                            messageBox.setMessage("亲爱的用户\n\n账号和密码将被清除\n您确定要重新登录吗");
                            navigator.repaint();
                            return;
                        }
                        // Token, session key, state and start time are reset in memory, then the
                        // first three are written to the store so the cleared login survives a
                        // restart.
                        AppState.token = "";
                        AppState.sessionKey = "";
                        AppState.state = 0;
                        AppState.startTime = 0L;
                        // A separate store object with the same name as preferences is opened
                        // here, since this path can run in mode 503 without touching that field.
                        RecordCache store = new RecordCache("DZHtianyuan1");
                        store.putString("USER_REG", AppState.token);
                        store.putString("USER_PAS", AppState.sessionKey);
                        store.putInt("MONEY_TAG", AppState.state);
                        navigator.removeScreen(this, true);
                        navigator.setScreen(new LoginScreen2());
                        return;
                    default:
                        return;
                }
            // In modes 500, 501 and 503 the back key closes the screen; other modes ignore it.
            case 4008:
                switch (id) {
                    case 500:
                    case 503:
                        navigator.removeScreen(this, true);
                        return;
                    case 501:
                        navigator.removeScreen(this, true);
                        return;
                    default:
                        return;
                }
            case 4010:
                return;
            // Events 7002 to 7005 page or step through the info list and give it focus. Before the
            // 2910 reply creates the list they do nothing.
            case 7002:
                if (infoList != null) {
                    infoList.pageUp();
                    setFocusedWidget(infoList);
                    return;
                }
                return;
            case 7003:
                if (infoList != null) {
                    infoList.pageDown();
                    setFocusedWidget(infoList);
                    return;
                }
                return;
            case 7004:
                if (infoList != null) {
                    infoList.moveUp();
                    setFocusedWidget(infoList);
                    return;
                }
                return;
            case 7005:
                if (infoList != null) {
                    infoList.moveDown();
                    setFocusedWidget(infoList);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Every reply key is checked on its own, so one response can be handled in several blocks, in
     * the order 2903, 2904, 2910, 2953.
     */
    public final void onResponse(Response response) {
        super.onResponse(response);

        byte[] data;
        DataReader reader;
        int sign;

        if ((data = response.getValue(2903)) != null) {
            reader = new DataReader(data);
            // A first byte of 0 means the number was accepted, and only then is it saved under
            // PHONE_NUMBER. Any other value is only logged.
            sign = reader.readByte();
            if (sign == 0) {
                preferences.putString("PHONE_NUMBER", AppState.userName);
            }
            Log.log(new StringBuffer().append("register sign = ").append(sign).toString());
            subPage.stop();
            removePopup(subPage);
        }

        if ((data = response.getValue(2904)) != null) {
            reader = new DataReader(data);
            sign = reader.readByte();
            if (sign == 0) {
                // On success the next little-endian int becomes the bound id as a decimal string,
                // so an int of 12345 is stored as "12345" under USER_ID.
                AppState.password = new StringBuffer().append("").append(reader.readIntLE()).toString();
                preferences.putString("USER_ID", AppState.password);
                // The "A" suffix is added only when it is missing, so an email value "abc" is
                // saved as "abcA" and an existing "abcA" stays unchanged.
                if (!AppState.email.endsWith("A")) {
                    preferences.putString("SYSTEM_ID", new StringBuffer().append(AppState.email).append("A").toString());
                }
                // This screen is replaced by a new one in mode 501 that shows the success message.
                navigator.removeScreen(this, true);
                navigator.setScreen(new BindAccountScreen(501));
            } else {
                // Signs 2 and 4 report a wrong phone number, and every other nonzero sign reports
                // a wrong code. State 2 makes the next 1008 event reopen the code form.
                switch (sign) {
                    case 2:
                    case 4:
                        messageBox.setMessage("验证失败，您的手机号码错误，请确认重新注册，谢谢！");
                        break;
                    default:
                        messageBox.setMessage("验证失败，您的验证码错误，请确认正确性，谢谢！");
                        break;
                }
                messageBox.setState(2);
            }
            Log.log(new StringBuffer().append("CHECK sign = ").append(sign).toString());
            subPage.stop();
            removePopup(subPage);
        }

        if ((data = response.getValue(2910)) != null) {
            // Score and level stay 0 when the reply is empty or no id is bound, and the list shows
            // 0 for both.
            int score = 0;
            int level = 0;

            if (data.length != 0 && AppState.password.length() > 0) {
                reader = new DataReader(data);
                score = reader.readIntLE();
                level = reader.readIntLE();
                Log.log(new StringBuffer().append("积分 = ").append(score).toString());
                Log.log(new StringBuffer().append("等级 = ").append(level).toString());
            }

            // The list replaces the message box. Each addItem is followed by one addSubtitle, so
            // rows come in label and value pairs.
            infoList = new ScrollList(4000, AppState.currentScreen);
            infoList.setShowIndex(false);
            infoList.setMode(64);
            showWidget(infoList);
            removeWidget(messageBox);
            infoList.addItem("账户名");

            if (AppState.token.length() > 0) {
                infoList.addSubtitle(AppState.token);
            } else {
                infoList.addSubtitle("无账号");
            }

            infoList.addItem("手机号码");
            // An empty password means no bind has succeeded, so the phone row says unbound even if
            // userName was entered.
            if (AppState.password.length() == 0) {
                infoList.addSubtitle("未绑定");
            } else {
                infoList.addSubtitle(AppState.userName);
            }

            infoList.addItem("您的等级");
            infoList.addSubtitle(String.valueOf(level));

            infoList.addItem("您的积分");
            infoList.addSubtitle(String.valueOf(score));

            // The rights rows appear only when selected is non-empty. For entries 13, 11, 10 and
            // 9, a nonzero packed expiry at that index wins over the same-numbered bit of
            // lastTime. Entries 12, 8 and 7 have no bit fallback. The length checks keep short
            // arrays in bounds: with length 10, only index 9 is read.
            if (AppState.selected != null && AppState.selected.length != 0) {
                int selected;

                // expiry dates are packed: year-2000 in bits 16-22, month in 23-26, day in 27-31
                if (AppState.selected.length > 13 && AppState.selected[13] != 0) {
                    // The unsigned shift matters because a day field of 16 or more sets bit 31 and
                    // makes the int negative. For example, a day field of 20 is 10100 in bits
                    // 27-31, and >>> 27 yields 20, whereas >> would fill with sign bits before the
                    // mask.
                    selected = AppState.selected[13];
                    infoList.addItem("分析家");
                    infoList.addSubtitle(new StringBuffer()
                            .append((selected >>> 16 & 127) + 2000).append("/")
                            .append(selected >>> 23 & 15).append("/")
                            .append(selected >>> 27 & 31).toString());
                } else if ((int) ((AppState.lastTime >>> 13) & 1L) == 1) {
                    infoList.addItem("分析家");
                    infoList.addSubtitle("权限开放");
                } else {
                    infoList.addItem("分析家");
                    infoList.addSubtitle("无权限");
                }

                // The stock-pool row is shown only when soundOn is set. Its index 11 and bit 11
                // are not read otherwise.
                if (AppState.soundOn) {
                    if (AppState.selected.length > 11 && AppState.selected[11] != 0) {
                        selected = AppState.selected[11];
                        infoList.addItem("超赢股票池");
                        infoList.addSubtitle(new StringBuffer()
                                .append((selected >>> 16 & 127) + 2000).append("/")
                                .append(selected >>> 23 & 15).append("/")
                                .append(selected >>> 27 & 31).toString());
                    } else if ((int) ((AppState.lastTime >>> 11) & 1L) == 1) {
                        infoList.addItem("超赢股票池");
                        infoList.addSubtitle("权限开放");
                    } else {
                        infoList.addItem("超赢股票池");
                        infoList.addSubtitle("无权限");
                    }
                }

                if (AppState.selected.length > 10 && AppState.selected[10] != 0) {
                    selected = AppState.selected[10];
                    infoList.addItem("黄金内参");
                    infoList.addSubtitle(new StringBuffer()
                            .append((selected >>> 16 & 127) + 2000).append("/")
                            .append(selected >>> 23 & 15).append("/")
                            .append(selected >>> 27 & 31).toString());
                } else if ((int) ((AppState.lastTime >>> 10) & 1L) == 1) {
                    infoList.addItem("黄金内参");
                    infoList.addSubtitle("权限开放");
                } else {
                    infoList.addItem("黄金内参");
                    infoList.addSubtitle("无权限");
                }

                if (AppState.selected.length > 9 && AppState.selected[9] != 0) {
                    selected = AppState.selected[9];
                    infoList.addItem("BS买卖指标");
                    infoList.addSubtitle(new StringBuffer()
                            .append((selected >>> 16 & 127) + 2000).append("/")
                            .append(selected >>> 23 & 15).append("/")
                            .append(selected >>> 27 & 31).toString());
                } else if ((int) ((AppState.lastTime >>> 9) & 1L) == 1) {
                    infoList.addItem("BS买卖指标");
                    infoList.addSubtitle("权限开放");
                } else {
                    infoList.addItem("BS买卖指标");
                    infoList.addSubtitle("无权限");
                }

                if (AppState.selected.length > 12 && AppState.selected[12] != 0) {
                    selected = AppState.selected[12];
                    infoList.addItem("DDE决策");
                    infoList.addSubtitle(new StringBuffer()
                            .append((selected >>> 16 & 127) + 2000).append("/")
                            .append(selected >>> 23 & 15).append("/")
                            .append(selected >>> 27 & 31).toString());
                } else {
                    infoList.addItem("DDE决策");
                    infoList.addSubtitle("无权限");
                }

                if (AppState.selected.length > 8 && AppState.selected[8] != 0) {
                    selected = AppState.selected[8];
                    infoList.addItem("LEVEL2(沪市)");
                    infoList.addSubtitle(new StringBuffer()
                            .append((selected >>> 16 & 127) + 2000).append("/")
                            .append(selected >>> 23 & 15).append("/")
                            .append(selected >>> 27 & 31).toString());
                } else {
                    infoList.addItem("LEVEL2(沪市)");
                    infoList.addSubtitle("无权限");
                }

                if (AppState.selected.length > 7 && AppState.selected[7] != 0) {
                    selected = AppState.selected[7];
                    infoList.addItem("LEVEL2(深市)");
                    infoList.addSubtitle(new StringBuffer()
                            .append((selected >>> 16 & 127) + 2000).append("/")
                            .append(selected >>> 23 & 15).append("/")
                            .append(selected >>> 27 & 31).toString());
                } else {
                    infoList.addItem("LEVEL2(深市)");
                    infoList.addSubtitle("无权限");
                }

                // The last seven rows use lastTime bits 0 to 6 only. Bit 6 is listed before bit 5,
                // so the row order does not follow the bit order.
                if ((int) (AppState.lastTime & 1L) == 1) {
                    infoList.addItem("全球指数");
                    infoList.addSubtitle("权限开放");
                } else {
                    infoList.addItem("全球指数");
                    infoList.addSubtitle("无权限");
                }

                if ((int) ((AppState.lastTime >>> 1) & 1L) == 1) {
                    infoList.addItem("外汇市场");
                    infoList.addSubtitle("权限开放");
                } else {
                    infoList.addItem("外汇市场");
                    infoList.addSubtitle("无权限");
                }

                if ((int) ((AppState.lastTime >>> 2) & 1L) == 1) {
                    infoList.addItem("港股市场");
                    infoList.addSubtitle("权限开放");
                } else {
                    infoList.addItem("港股市场");
                    infoList.addSubtitle("无权限");
                }

                if ((int) ((AppState.lastTime >>> 3) & 1L) == 1) {
                    infoList.addItem("股市直播");
                    infoList.addSubtitle("权限开放");
                } else {
                    infoList.addItem("股市直播");
                    infoList.addSubtitle("无权限");
                }

                if ((int) ((AppState.lastTime >>> 4) & 1L) == 1) {
                    infoList.addItem("阶段统计");
                    infoList.addSubtitle("权限开放");
                } else {
                    infoList.addItem("阶段统计");
                    infoList.addSubtitle("无权限");
                }

                if ((int) ((AppState.lastTime >>> 6) & 1L) == 1) {
                    infoList.addItem("星河研究");
                    infoList.addSubtitle("权限开放");
                } else {
                    infoList.addItem("星河研究");
                    infoList.addSubtitle("无权限");
                }

                if ((int) ((AppState.lastTime >>> 5) & 1L) == 1) {
                    infoList.addItem("专家荐股");
                    infoList.addSubtitle("权限开放");
                } else {
                    infoList.addItem("专家荐股");
                    infoList.addSubtitle("无权限");
                }
            }

            subPage.stop();
            removePopup(subPage);
        }

        // An empty 2953 value is skipped. Otherwise its sign byte is only logged.
        if ((data = response.getValue(2953)) != null && data.length > 0) {
            reader = new DataReader(data);
            sign = reader.readByte();
            Log.log(new StringBuffer().append("smsResponse type = ").append(sign).toString());
            subPage.stop();
            removePopup(subPage);
        }
    }

    /**
     * Does nothing with the exception.
     */
    public final void onError(Exception error) {
    }

    /**
     * Key input is handled entirely by the base class.
     */
    public final void handleKeyInput(boolean[] keys) {
        super.handleKeyInput(keys);
    }
}
