/*
 * Collects a short code through a multi-tap input field and, on confirm, turns it into a jump to
 * another page. The trimmed, upper-cased text is matched first against a set of two-digit shortcut
 * codes and two word commands. Any other text is taken as a security code, written to
 * AppState.appUrl, and opens a detail page. Most branches call navigator.showRoot(1001, true)
 * first, so the new page opens over the root rather than over this screen. Detail pages also get
 * AppState.items refreshed from AppState.pendingMessages, and event 1008 just closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SearchScreen extends BasePage {
  private ClockTitleBar searchTitle;
  private SoftKeyBar okBackBar;
  private MultiTapInput codeInput;
  
  /**
   * Passed to the input field in update; it is 1 unless the constructor gives another mode.
   */
  private int caseMode = 1;

  public SearchScreen(int mode) {
    super(1400);
    caseMode = mode;
  }

  /**
   * Builds the title, soft keys and input field; post reads codeInput, so this must run first.
   */
  public final void update() {
    searchTitle = new ClockTitleBar(AppState.homeScreen, "拼音查询");
    addWidget(searchTitle);
    okBackBar = new SoftKeyBar(1000, AppState.marketScreen, "确定", "返回");
    addWidget(okBackBar);
    codeInput = new MultiTapInput(1000, 6);
    codeInput.setCaseMode(caseMode);
    showWidget(codeInput);
    addPopup(codeInput);
  }

  public final void paintOverlay(Graphics graphics) {
    super.paintOverlay(graphics);
  }

  public final void post(ArrayPrinter event) {
    // Events 1006 and 1007 both confirm; an empty field ignores the confirm and leaves the screen
    // open.
    if (event.getCode() == 1006 || event.getCode() == 1007) {
      if (codeInput.getText().length() == 0) {
        return;
      }
      String inputStr;
      // Trimming and upper-casing mean " 05 " and "05" match alike, and letters typed in lower
      // case match the upper-case codes.
      if ((inputStr = codeInput.getText().toString().trim().toUpperCase()).equals("05")) {
        // 05 acts only when this page's id is 2100 or 2000; for any other id the confirm does
        // nothing.
        if (pageId == 2100) {
          // items becomes a fresh array copy of pendingMessages, taken before the detail page is
          // built.
          AppState.items = new String[AppState.pendingMessages.size()];
          AppState.pendingMessages.copyInto(AppState.items);
          navigator.removeScreenById(2100, true);
          navigator.setScreen(new StockDetailPage((byte) 0));
          return;
        } else if (pageId == 2000) {
          navigator.removeScreenById(2000, true);
          navigator.setScreen(new StockChartScreen());
          return;
        }
      } else {
        if (inputStr.equals("03")) {
          // 03 and 04 open detail pages for fixed index codes, setting both the code and its
          // display name.
          AppState.appUrl = "SH000001";
          AppState.appPath = "上证指数";
          AppState.items = new String[AppState.pendingMessages.size()];
          AppState.pendingMessages.copyInto(AppState.items);
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockDetailPage((byte) 0));
          return;
        } else if (inputStr.equals("04")) {
          AppState.appUrl = "SZ399001";
          AppState.appPath = "深证成指";
          AppState.items = new String[AppState.pendingMessages.size()];
          AppState.pendingMessages.copyInto(AppState.items);
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockDetailPage((byte) 0));
          return;
        } else if (inputStr.equals("06")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new WatchlistScreen());
          return;
        } else if (inputStr.equals("08")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new MarketDataPage(1110));
          return;
        } else if (inputStr.equals("31")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new ChannelPage(4500));
          return;
        } else if (inputStr.equals("33")) {
          // 33 opens a new search screen in mode 1 on top of this one, without returning to the
          // root.
          navigator.setScreen(new SearchScreen(1));
          return;
        } else if (inputStr.equals("41")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new FundScreen(2601));
          return;
        } else if (inputStr.equals("42")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new FundScreen(2602));
          return;
        } else if (inputStr.equals("59")) {
          // 59 also skips showRoot, so its page stacks over this screen.
          navigator.setScreen(new StockIndexScreen(2200));
          return;
        } else if (inputStr.equals("60")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockRankPage(4002));
          return;
        } else if (inputStr.equals("61")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockRankPage(4003));
          return;
        } else if (inputStr.equals("62")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockRankPage(4004));
          return;
        } else if (inputStr.equals("63")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockRankPage(4005));
          return;
        } else if (inputStr.equals("64")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockRankPage(4006));
          return;
        } else if (inputStr.equals("65")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockRankPage(4007));
          return;
        } else if (inputStr.equals("66")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockRankPage(4008));
          return;
        } else if (inputStr.equals("67")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockRankPage(4012));
          return;
        } else if (inputStr.equals("69")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockRankPage(4011));
          return;
        } else if (inputStr.equals("71")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new MarketDataPage(1200));
          return;
        } else if (inputStr.equals("72")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new MarketScreen(5001));
          return;
        } else if (inputStr.equals("73")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new HelpScreen(65533));
          return;
        } else if (inputStr.equals("74")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new MarketScreen(5006));
          return;
        } else if (inputStr.equals("75")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new MarketScreen(5002));
          return;
        } else if (inputStr.equals("76")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new FundScreen(2601));
          return;
        } else if (inputStr.equals("77")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockRankPage(4013));
          return;
        } else if (inputStr.equals("51")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockListScreen());
          return;
        } else if (inputStr.equals("52")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new CapitalFlowScreen(4702));
          return;
        } else if (inputStr.equals("53")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new StockStatsPage(4602));
          return;
        } else if (inputStr.equals("54")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new ChannelPage(4500));
          return;
        } else if (inputStr.equals("MAX911")) {
          // hidden code: shows connection and version details
          String[] flavorNames = new String[] { "互联网", "WAP网络", "电信互联网", "电信互联星空" };
          navigator.showRoot(1001, true);
          // The connection label picks flavorNames[frame - 1], e.g. frame 2 gives the second name;
          // a frame of 0 or less shows an empty label.
          navigator.setScreen(new AlertDialog(910, new StringBuffer().append("当前行情服务器:").append(AppState.serverAddress).append("\n当前委托服务器:").append(AppState.statusLine).append("\n版本号:").append("5.86").append("\n平台标识:").append(AppState.account).append("\n券商标识:").append(AppState.lastSymbol).append("\n连网方式:").append(AppState.frame > 0 ? flavorNames[AppState.frame - 1] : "").toString()));
          return;
        } else if (inputStr.equals("DEBUG") || inputStr.equals("debug")) {
          navigator.showRoot(1001, true);
          navigator.setScreen(new NetworkSelectScreen(true));
          return;
        } else {
          // Treats the text as a code, reusing the raw text upper-cased but not trimmed, and
          // clears appPath since no name is known.
          AppState.appUrl = codeInput.getText().toString().toUpperCase();
          AppState.appPath = "";
          AppState.items = new String[AppState.pendingMessages.size()];
          AppState.pendingMessages.copyInto(AppState.items);
          navigator.showRoot(1001, true);
          // Unlike the 03 and 04 paths, this uses the no-argument StockDetailPage constructor.
          navigator.setScreen(new StockDetailPage());
        }
      }
    } else if (event.getCode() == 1008) {
      // 1008 removes this screen whatever the input holds.
      navigator.removeScreen(this, true);
    }
  }

  /**
   * This and the handlers around it only defer to BasePage; input logic for this screen alone
   * would go here.
   */
  public final void handleKeyInput(boolean[] keys) {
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
