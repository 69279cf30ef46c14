/*
 * Shows a list of stock names, each with a subtitle, under a clock title bar with confirm and
 * cancel soft keys. It then reports the user's choice to the page that opened it. The owner fills
 * the list through addItems and later reads the pair through getSelectedValues. The parent learns
 * that the page closed from an event coded resultBase plus 8 or plus 6, posted just before this
 * page removes itself from the navigator.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StockPickPage extends BasePage {

  private BasePage parent;
  private ScrollList itemList;
  /**
   * Only set here and never changed, so update always takes case 0 and attaches the title, soft
   * keys and list.
   */
  private int state2 = 0;
  /**
   * Base for result codes sent to the parent: event 1008 becomes 5008, and events 1006 and 1007
   * both become 5006.
   */
  private int resultBase = 5000;
  private ClockTitleBar titleLabel;
  private SoftKeyBar softKeys;

  public StockPickPage(int id, int mmId, int state, BasePage parent) {
    super(1102);

    this.parent = parent;

    // 标题
    titleLabel = new ClockTitleBar(AppState.homeScreen, "选取需要股票");

    softKeys = new SoftKeyBar(1000, AppState.marketScreen, "确定", "取消");

    itemList = new ScrollList(1000, AppState.dialogScreen);
    itemList.setMode(64);
  }


  public final void update() {
    switch (state2) {
      case 0:
        addWidget(titleLabel);
        addWidget(softKeys);

        showWidget(itemList);
        break;
    }
  }

  /**
   * Reads the two arrays pairwise by index, so part2 must be at least as long as part1; each
   * item's subtitle is added right after it.
   */
  public final void addItems(String[] part1, String[] part2) {
    for (int i = 0; i < part1.length; i++) {
      itemList.addItem(part1[i]);
      itemList.addSubtitle(part2[i]);
    }
  }

  public final void paintOverlay(Graphics graphics) {

    super.paintOverlay(graphics);
  }

  /**
   * Returns the highlighted item at index 0 and its subtitle at index 1.
   */
  public final String[] getSelectedValues() {
    String[] vals = new String[2];
    vals[0] = itemList.getSelectedItem();
    vals[1] = itemList.getSelectedSubtitle();
    return vals;
  }

  public final void handleKeyInput(boolean[] part1) {
    super.handleKeyInput(part1);
  }

  /**
   * 确定或取消时通知父页面并关闭本页
   */
  public final void post(ArrayPrinter event) {
    switch (event.getCode()) {
      case 1008:
        parent.post(new ArrayPrinter(resultBase + 8, 0, this));
        navigator.removeScreen(this, true);
        break;
      case 1006:
      case 1007:
        parent.post(new ArrayPrinter(resultBase + 6, 0, this));
        navigator.removeScreen(this, true);
        break;
    }
  }


}
