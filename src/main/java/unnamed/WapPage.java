/*
 * Shows a server-fetched markup page in a TextBox2 form, with a loading bar while requests are
 * pending, and turns the activated element into navigation. update sends the first request as type
 * 999. Each reply fills the form, and if the form then reports a selection, that selection is
 * requested again as type 998 until none is left. post reads the activated element's text,
 * compares it with the form title plus a suffix, and opens a text input, an option menu, a
 * numbered app screen, a stock action or another WapPage. AppState.touchX counts painted frames
 * from 0 and controls when the form can be edited.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WapPage extends BasePage {
    private ClockTitleBar header;
    private SoftKeyBar buttons;
    private TextBox2 form;
    private String url;
    private String title;
    private String secondaryUrl;

    /**
     * Shows title on the header if it is not null. No secondary URL is sent.
     */
    public WapPage(int pageId, String url, String title) {
        super(pageId);
        this.url = url;
        this.title = title;
        this.secondaryUrl = null;
    }

    /**
     * Used for form submission. The header keeps the device-id label, and secondaryUrl goes with
     * the first request.
     */
    public WapPage(int pageId, String url, String title, String secondaryUrl) {
        super(pageId);
        this.url = url;
        this.title = null;
        this.secondaryUrl = secondaryUrl;
    }

    @Override
    public void update() {
        // The header starts with the device-id label, which a non-null title replaces.
        this.header = new ClockTitleBar(AppState.homeScreen, AppState.deviceId);
        if (this.title != null) {
            this.header.setLabel(title);
        }
        addWidget(this.header);
        // subPage is the loading bar kept by the base class. It is started and shown as a popup
        // for each request and stopped and removed in onResponse.
        this.subPage = new LoadingBar();
        addWidget(this.subPage);
        this.buttons = new SoftKeyBar(1000, AppState.marketScreen, "\u786e\u5b9a", "\u8fd4\u56de");
        addWidget(this.buttons);
        this.form = new TextBox2(AppState.dialogScreen, 2000);
        showWidget(this.form);
        // A URL with one of these prefixes needs the matching module access (10 or 13). Without
        // it, the page closes before any request. With it, the prefix is stripped, e.g.
        // "l=1024&a.wml" becomes "a.wml".
        if (this.url.startsWith("l=1024&")) {
            if (!checkModuleAccess(10)) {
                navigator.removeScreen(this, true);
                return;
            }
            this.url = this.url.substring("l=1024&".length());
        } else if (this.url.startsWith("l=8192&")) {
            if (!checkModuleAccess(13)) {
                navigator.removeScreen(this, true);
                return;
            }
            this.url = this.url.substring("l=8192&".length());
        }
        String pageUrl = this.url;
        if (pageUrl != null) {
            this.subPage.start();
            addPopup(this.subPage);
            // The request kind is 999, which onResponse loads with loadText. The secondary URL is
            // added only when the submit constructor supplied one.
            if (this.secondaryUrl == null) {
                sendRequest(new Request(pageUrl, 999, this.pageId));
            } else {
                sendRequest(new Request(pageUrl, 999, this.pageId, this.secondaryUrl));
            }
        }
        // Resets the frame counter so the paint methods make the form editable again.
        AppState.touchX = 0;
    }

    /**
     * Follows up on a selection the form reported by requesting it as type 998. A null selection
     * ends the chain and leaves the loading bar stopped.
     */
    private void showContent(String content) {
        if (content == null) {
            return;
        }
        sendRequest(new Request(content, 998, this.pageId));
        this.subPage.start();
        addPopup(this.subPage);
    }

    @Override
    public void paintOverlay(Graphics g) {
        // Keeps the form editable during the first frame, before paintForeground has advanced the
        // counter.
        if (AppState.touchX == 0) {
            this.form.setEditable(true);
        }
        super.paintOverlay(g);
    }

    @Override
    public void paintForeground(Graphics g) {
        // Consumes one-shot values left in AppState by other pages. lastUrl is appended to the
        // form. A non-null nextUrl, such as an index written by OptionMenuPage, clears the form.
        // Each is set to null so it is applied only once.
        if (AppState.lastUrl != null) {
            this.form.appendText(AppState.lastUrl);
            AppState.lastUrl = null;
            this.form.draw(g);
        } else if (AppState.nextUrl != null) {
            this.form.clear();
            AppState.nextUrl = null;
            this.form.draw(g);
        }
        // Frame counter: editing is switched off on the 15th frame after opening.
        if (AppState.touchX == 15) {
            this.form.setEditable(false);
            this.form.draw(g);
        } else if (AppState.touchX == 0) {
            this.form.setEditable(true);
        }
        super.paintForeground(g);
        // The counter grows by one each frame and is reset only by update, so editing is switched
        // off once and not switched back on by later frames.
        AppState.touchX++;
    }

    @Override
    public void post(ArrayPrinter event) {
        // Codes 1006, 1007, 2006 and 2007 activate the form's current element. Codes 1008 and 2008
        // close the page. Other codes are ignored.
        switch (event.getCode()) {
            case 1006:
            case 1007:
            case 2006:
            case 2007:
                String selection = this.form.getText();
                // With no current element, activation closes the page.
                if (selection == null) {
                    this.navigator.removeScreen(this, true);
                    return;
                }
                // Elements are matched by the form title followed by a kind or link id. Because
                // this is string concatenation, title "p" with link 1 becomes "p1".
                if (this.form.getText().equals(this.form.getTitle() + "text")) {
                    this.navigator.setScreen(new TextInputPage(this.form.getCaption()));
                } else if (this.form.getText().equals(this.form.getTitle() + "password")) {
                    this.navigator.setScreen(new TextInputPage(this.form.getCaption()));
                } else if (this.form.getText().equals(this.form.getTitle() + "option")) {
                    // The form's line count is passed as the menu's starting index, and the chosen
                    // index comes back through AppState.nextUrl.
                    this.navigator.setScreen(new OptionMenuPage(this.form.getLines(), this.form.getPhrases(), this.form.getBounds(), this.form.getLineCount()));
                } else if (this.form.getText().equals(this.form.getTitle() + "checkbox")) {
                    this.form.undo();
                } else if (this.form.getText().equals(this.form.getTitle() + "radio")) {
                    this.form.redo();
                } else {
                    // This does not return, so the checks below still run after the page is
                    // removed.
                    if (this.form.isEmpty()) {
                        this.navigator.removeScreen(this, true);
                    }
                    if (this.form.getText().equals(this.form.getTitle() + 1)) {
                        this.navigator.setScreen(new ChannelPage(4500));
                    } else if (this.form.getText().equals(this.form.getTitle() + 2)) {
                        this.navigator.setScreen(new StockStatsPage(4602));
                    } else if (this.form.getText().equals(this.form.getTitle() + 20)) {
                        this.navigator.setScreen(new FundScreen(2601));
                    } else if (this.form.getText().equals(this.form.getTitle() + 3)) {
                        // Link 3 has no action.
                    } else if (this.form.getText().equals(this.form.getTitle() + 4)) {
                        this.navigator.setScreen(new MarketDataPage(1110));
                    } else if (this.form.getText().equals(this.form.getTitle() + 5)) {
                        this.navigator.setScreen(new StockRankPage(4002));
                    } else if (this.form.getText().equals(this.form.getTitle() + 6)) {
                        this.navigator.setScreen(new MarketScreen(5001));
                    } else if (this.form.getText().equals(this.form.getTitle() + 7)) {
                        this.navigator.setScreen(new FundScreen(2601));
                    } else if (this.form.getText().equals(this.form.getTitle() + 8)) {
                        this.navigator.setScreen(new WatchlistScreen());
                    } else if (this.form.getText().equals(this.form.getTitle() + 9)) {
                        this.navigator.setScreen(new MarketDataPage(1200));
                    } else if (this.form.getText().equals(this.form.getTitle() + 10)) {
                        this.navigator.setScreen(new SearchScreen(1));
                    } else if (this.form.getText().equals(this.form.getTitle() + 11)) {
                        this.navigator.setScreen(new MarketScreen(5002));
                    } else if (this.form.getText().equals(this.form.getTitle() + 12)) {
                        this.navigator.setScreen(new MarketScreen(5006));
                    } else if (this.form.getText().equals(this.form.getTitle() + 13)) {
                        this.navigator.setScreen(new MarketScreen(5005));
                    } else if (this.form.getText().equals(this.form.getTitle() + 14)) {
                        // Link 14 opens the trading menu when logged in. Otherwise it starts the
                        // two-account check.
                        if (TradeTables.isLoggedIn()) {
                            this.navigator.setScreen(new TradeMenuPage());
                        } else {
                            TradeTables.checkTwoAccounts(this.navigator);
                        }
                    } else if (this.form.getText().equals(this.form.getTitle() + 15)) {
                        this.navigator.setScreen(new LoginScreen2());
                    } else if (this.form.getText().equals(this.form.getTitle() + 16)) {
                        this.navigator.setScreen(new SettingsMenu(920));
                    } else if (this.form.getText().equals(this.form.getTitle() + 18)) {
                        this.navigator.setScreen(new AboutPage());
                    } else if (this.form.getText().equals(this.form.getTitle() + 19)) {
                        this.navigator.setScreen(new LoginScreen2());
                    } else if (this.form.getText().equals(this.form.getTitle() + 21)) {
                        this.navigator.setScreen(new StockRankPage(4012));
                    } else if (this.form.getText().equals(this.form.getTitle() + 22)) {
                        this.navigator.setScreen(new WapPage(6000, new StringBuffer().append("http://content.portal.example/wap/").append(AppState.mode).append("/intro/java/index.wml").toString(), "\u529f\u80fd\u7b80\u4ecb"));
                    } else if (this.form.getText().equals(this.form.getTitle() + 24)) {
                        this.navigator.setScreen(new HelpScreen());
                    } else if (this.form.getText().equals(this.form.getTitle() + 25)) {
                        // Only link 25 removes this page before opening the login screen. Link 26
                        // opens the same screen on top.
                        this.navigator.removeScreen(this, true);
                        this.navigator.setScreen(new LoginScreen2(504, 6000));
                    } else if (this.form.getText().equals(this.form.getTitle() + 26)) {
                        this.navigator.setScreen(new LoginScreen2(504, 6000));
                    } else if (this.form.getText().equals(this.form.getTitle() + 28)) {
                        this.navigator.setScreen(new LoginScreen2(997, 6000));
                    } else if (this.form.getText().equals(this.form.getTitle() + "submit")) {
                        // The form's header and footer become the secondary URL and URL of a new
                        // page one id higher. The 4-argument constructor leaves its title null.
                        String header = this.form.getHeader();
                        String footer = this.form.getFooter();
                        this.navigator.setScreen(new WapPage(this.pageId + 1, footer, null, header));
                    } else if (this.form.getText().startsWith(this.form.getTitle() + "@min=")) {
                        // The text after the marker becomes AppState.appUrl, and appPath is
                        // cleared. showRoot(1001, true) runs before the target screen is set, and
                        // the @kline= and @view= branches do the same.
                        String shortcode = this.form.getText().substring((this.form.getTitle() + "@min=").length());
                        AppState.appUrl = shortcode;
                        AppState.appPath = "";
                        this.navigator.showRoot(1001, true);
                        this.navigator.setScreen(new StockDetailPage((byte)0));
                    } else if (this.form.getText().startsWith(this.form.getTitle() + "@kline=")) {
                        String shortcode = this.form.getText().substring((this.form.getTitle() + "@kline=").length());
                        AppState.appUrl = shortcode;
                        AppState.appPath = "";
                        this.navigator.showRoot(1001, true);
                        this.navigator.setScreen(new StockChartScreen());
                    } else if (this.form.getText().startsWith(this.form.getTitle() + "@view=")) {
                        String shortcode = this.form.getText().substring((this.form.getTitle() + "@view=").length());
                        AppState.appUrl = shortcode;
                        AppState.appPath = "";
                        this.navigator.showRoot(1001, true);
                        this.navigator.setScreen(new AttentionPage());
                    } else if (this.form.getText().startsWith(this.form.getTitle() + "@buy=")) {
                        String shortcode = this.form.getText().substring((this.form.getTitle() + "@buy=").length());
                        AppState.appUrl = shortcode;
                        // Codes that fail the exchange check are ignored. Without a login, the app
                        // returns to the root and starts the account check instead of an order.
                        if (!StockCodeUtil.isShanghaiOrShenzhen(AppState.appUrl)) {
                            return;
                        }
                        if (!TradeTables.isLoggedIn()) {
                            this.navigator.showRoot(1001, true);
                            TradeTables.checkTwoAccounts(this.navigator);
                            return;
                        }
                        // Drops the first two characters of the code, e.g. "AB123456" gives
                        // "123456". The code is set after the order page is on screen, and
                        // OrderPage gets 0 here and 1 for @sell=.
                        String stockCode = AppState.appUrl.substring(2);
                        OrderPage orderPage = new OrderPage((byte)0);
                        this.navigator.showRoot(1001, true);
                        this.navigator.setScreen(orderPage);
                        orderPage.setStockCode(stockCode);
                    } else if (this.form.getText().startsWith(this.form.getTitle() + "@sell=")) {
                        String shortcode = this.form.getText().substring((this.form.getTitle() + "@sell=").length());
                        AppState.appUrl = shortcode;
                        if (!StockCodeUtil.isShanghaiOrShenzhen(AppState.appUrl)) {
                            return;
                        }
                        if (!TradeTables.isLoggedIn()) {
                            this.navigator.showRoot(1001, true);
                            TradeTables.checkTwoAccounts(this.navigator);
                            return;
                        }
                        String stockCode = AppState.appUrl.substring(2);
                        OrderPage orderPage = new OrderPage((byte)1);
                        this.navigator.showRoot(1001, true);
                        this.navigator.setScreen(orderPage);
                        orderPage.setStockCode(stockCode);
                    } else {
                        // Any other text is treated as a URL. Three exact addresses need module
                        // access 3, 5 or 6. The prefixed forms need 10 or 13 and lose their
                        // prefix. Without access, the method returns and the page stays.
                        String targetUrl = this.form.getText();
                        if (targetUrl.equals(new StringBuffer().append("http://content.portal.example/wap/").append(AppState.mode).append("/market/zbxw/1.wml").toString())) {
                            if (!checkModuleAccess(3)) {
                                return;
                            }
                        } else if (targetUrl.equals(new StringBuffer().append("http://content.portal.example/wap/").append(AppState.mode).append("/market/zjjg/1.wml").toString())) {
                            if (!checkModuleAccess(5)) {
                                return;
                            }
                        } else if (targetUrl.equals(new StringBuffer().append("http://content.portal.example/wap/").append(AppState.mode).append("/market/dzhyj/1.wml").toString())) {
                            if (!checkModuleAccess(6)) {
                                return;
                            }
                        } else if (targetUrl.startsWith("l=1024&")) {
                            if (!checkModuleAccess(10)) {
                                return;
                            }
                            targetUrl = targetUrl.substring("l=1024&".length());
                        } else if (targetUrl.startsWith("l=8192&")) {
                            if (!checkModuleAccess(13)) {
                                return;
                            }
                            targetUrl = targetUrl.substring("l=8192&".length());
                        }
                        // A followed link opens as a new page one id higher, without a title.
                        this.navigator.setScreen(new WapPage(this.pageId + 1, targetUrl, null));
                    }
                }
                return;
            case 1008:
            case 2008:
                this.navigator.removeScreen(this, true);
                return;
            default:
                return;
        }
    }

    @Override
    public void onResponse(Response response) {
        // A reply with no raw data leaves the loading bar running. Every reply is still passed to
        // the base class afterwards.
        if (response.getRawData() != null) {
            switch (response.getType()) {
                case 998:
                    // Type 998 replaces the form text with the reply, while type 999 loads it with
                    // the reply's info. Both then hide the bar and request any pending selection
                    // through showContent.
                    this.form.setText(response.getRawData());
                    this.subPage.stop();
                    removePopup(this.subPage);
                    showContent(this.form.getSelection());
                    break;

                case 999:
                    this.form.loadText(response.getRawData(), response.info);
                    this.subPage.stop();
                    removePopup(this.subPage);
                    showContent(this.form.getSelection());
                    break;

                default:
                    // Any other reply type only stops and removes the loading bar.
                    this.subPage.stop();
                    removePopup(this.subPage);
                    break;
            }
        }
        super.onResponse(response);
    }

    @Override
    public void handleKeyInput(boolean[] keys) {
        super.handleKeyInput(keys);
    }
}
