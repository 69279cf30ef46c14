/*
 * Shows a one-off dialog whose header label, soft-key labels and body depend on pageId, and turns
 * key codes from post into navigation and saved flags. Pages 101 to 103 show the text given to the
 * constructor straight away. Page 104 first sends a request and builds its body in onResponse from
 * the markup the server returns. Some actions rewrite one character of the two-character
 * AppState.lastPayload string, store it under "CRM" in a RecordCache, and then move to another
 * screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class DialogPage extends BasePage {
    /**
     * Body text. For page 104 it is replaced by the text extracted from the server reply, and
     * codes 2006/2007 are ignored while it is null.
     */
    private String content;
    private ClockTitleBar header;
    private SoftKeyBar buttons;
    private ScrollableTextView body;

    public DialogPage(int pageId, String content) {
        super(pageId);
        this.content = content;
    }

    @Override
    public void update() {
        // Pages 101 to 103 differ only in header and soft-key labels and show the body at once.
        // Page 104 gets its body later in onResponse. Any other pageId adds nothing.
        switch (this.pageId) {
            case 101:
                // Page 101 labels its header with the device id instead of a fixed title.
                this.header = new ClockTitleBar(AppState.homeScreen, AppState.deviceId);
                addWidget(this.header);
                this.buttons = new SoftKeyBar(1000, AppState.marketScreen, "\u786e\u5b9a", "\u9000\u51fa");
                addWidget(this.buttons);
                this.body = new ScrollableTextView(1000, this.content, AppState.sectorScreen);
                showWidget(this.body);
                break;

            case 102:
                this.header = new ClockTitleBar(AppState.homeScreen, "\u63d0\u9192\u5347\u7ea7");
                addWidget(this.header);
                this.buttons = new SoftKeyBar(1000, AppState.marketScreen, "\u5347\u7ea7", "\u53d6\u6d88");
                addWidget(this.buttons);
                this.body = new ScrollableTextView(1000, this.content, AppState.sectorScreen);
                showWidget(this.body);
                break;

            case 103:
                this.header = new ClockTitleBar(AppState.homeScreen, "\u514d\u8d23\u63d0\u9192");
                addWidget(this.header);
                this.buttons = new SoftKeyBar(1000, AppState.marketScreen, "\u540c\u610f", "\u9000\u51fa");
                addWidget(this.buttons);
                this.body = new ScrollableTextView(1000, this.content, AppState.sectorScreen);
                showWidget(this.body);
                break;

            case 104:
                this.header = new ClockTitleBar(AppState.homeScreen, "\u98ce\u9669\u63d0\u793a");
                addWidget(this.header);
                // Page 104 passes 2000 here and to the text view built in onResponse, where the
                // other pages use 1000.
                this.buttons = new SoftKeyBar(2000, AppState.marketScreen, "\u786e\u5b9a", "\u8fd4\u56de");
                addWidget(this.buttons);
                Vector vector = new Vector();
                // The request carries one block of type 2954 holding the shorts 1 and 0.
                // onResponse looks up the reply under the same key.
                PacketWriter packetWriter = new PacketWriter(2954);
                packetWriter.writeShort(1);
                packetWriter.writeShort(0);
                vector.addElement(packetWriter);
                sendRequest(new Request(vector, this.pageId));
                break;
        }
    }

    @Override
    public void paintOverlay(Graphics g) {
        super.paintOverlay(g);
    }

    @Override
    public void paintForeground(Graphics g) {
        super.paintForeground(g);
    }

    @Override
    public void post(ArrayPrinter event) {
        // Codes 1006, 1007 and 1008 are handled per pageId, and a pageId with no case for the code
        // ignores it. Several branches end either in the login check, when AccountStore.register
        // is empty, or on the home menu.
        if (event.getCode() == 1006) {
            switch (this.pageId) {
                case 101:
                    if (AccountStore.register.length == 0) {
                        TradeTables.checkLogin(this.navigator);
                    } else {
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new HomeMenuScreen());
                    }
                    return;
                case 103:
                    RecordCache recordCache = new RecordCache("DZHtianyuan1");
                    // Sets the first flag character to 1 and keeps the second, e.g. "00" becomes
                    // "10". lastPayload needs at least two characters or substring throws. Writing
                    // it under "CRM" persists the change before navigation.
                    AppState.lastPayload = new StringBuffer().append("1").append(AppState.lastPayload.substring(1, 2)).toString();
                    recordCache.putString("CRM", AppState.lastPayload);
                    this.navigator.removeScreen(this, true);
                    if (AccountStore.register.length == 0) {
                        TradeTables.checkLogin(this.navigator);
                    } else {
                        this.navigator.setScreen(new HomeMenuScreen());
                    }
                    return;
            }
        } else if (event.getCode() == 1007) {
            switch (this.pageId) {
                case 101:
                    this.navigator.removeScreen(this, true);
                    if (AccountStore.register.length == 0) {
                        TradeTables.checkLogin(this.navigator);
                    } else {
                        this.navigator.setScreen(new HomeMenuScreen());
                    }
                    return;
                case 102:
                    try {
                        // Hands the stored phone value to the platform and then ends the MIDlet.
                        // If the platform call throws, dialog 912 shows a message with the same
                        // value appended instead.
                        String url = AppState.phone;
                        getController().getMidlet().platformRequest(url);
                        getController().getMidlet().notifyDestroyed();
                    } catch (Exception e) {
                        this.navigator.setScreen(new AlertDialog(912, new StringBuffer()
                                .append("您的手机不支持调用浏览器。请到下面网址下载，谢谢。\n下载地址：").append(AppState.phone).toString()));
                    }
                    return;
                case 103:
                    RecordCache recordCache = new RecordCache("DZHtianyuan1");
                    // Same flag update as for code 1006 on page 103, so both codes accept this
                    // page the same way.
                    AppState.lastPayload = new StringBuffer().append("1").append(AppState.lastPayload.substring(1, 2)).toString();
                    recordCache.putString("CRM", AppState.lastPayload);
                    this.navigator.removeScreen(this, true);
                    if (AccountStore.register.length == 0) {
                        TradeTables.checkLogin(this.navigator);
                    } else {
                        this.navigator.setScreen(new HomeMenuScreen());
                    }
                    return;
            }
        } else if (event.getCode() == 1008) {
            switch (this.pageId) {
                case 101:
                    this.navigator.setScreen(new AlertDialog(913, ""));
                    return;
                case 102:
                    this.navigator.removeScreen(this, true);
                    if (AccountStore.register.length == 0) {
                        TradeTables.checkLogin(this.navigator);
                    } else {
                        this.navigator.setScreen(new HomeMenuScreen());
                    }
                    return;
                case 103:
                    // On page 103 this code only resets key state and leaves the dialog open.
                    this.navigator.resetKeys();
                    return;
            }
        } else if (event.getCode() == 2007 || event.getCode() == 2006) {
            // A page created with null text ignores these codes until onResponse has filled
            // content.
            if (this.content != null) {
                RecordCache recordCache = new RecordCache("DZHtianyuan1");
                // Keeps the first flag character and sets the second to 1, e.g. "10" becomes "11".
                // It is persisted under the same key before the stock list opens.
                AppState.lastPayload = new StringBuffer().append(AppState.lastPayload.substring(0, 1)).append("1").toString();
                recordCache.putString("CRM", AppState.lastPayload);
                this.navigator.removeScreen(this, true);
                this.navigator.setScreen(new StockListScreen());
            }
            return;
        } else if (event.getCode() == 2008) {
            this.navigator.removeScreen(this, true);
        }
    }

    @Override
    public void onResponse(Response response) {
        super.onResponse(response);
        // Only a reply carrying a 2954 block rebuilds the body. Any other reply is handled by the
        // base class alone.
        byte[] wmlData = response.getValue(2954);
        if (wmlData != null) {
            DataReader reader = new DataReader(wmlData);
            // A leading unsigned short precedes the text and is skipped.
            reader.readUnsignedShort();
            String wml = reader.readString();
            // Everything before the markup root is dropped, trying the lowercase tag first and
            // then the uppercase one.
            int startIndex = wml.indexOf("<wml>");
            if (startIndex < 0) {
                startIndex = wml.indexOf("<WML>");
            }
            wml = wml.substring(startIndex);
            // TextEditor parses the markup, and its rendered text replaces content so that later
            // 2006/2007 codes are acted on.
            TextEditor editor = new TextEditor(AppState.indexScreen);
            editor.load(wml);
            this.content = editor.getContent();
            this.body = new ScrollableTextView(2000, this.content, AppState.sectorScreen);
            showWidget(this.body);
        }
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void handleKeyInput(boolean[] keys) {
        super.handleKeyInput(keys);
    }
}
