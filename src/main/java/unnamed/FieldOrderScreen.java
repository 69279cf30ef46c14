/*
 * Lets the user reorder and tick a list of labelled entries, in one of two modes chosen by the
 * page id given to BasePage. In mode 1004 the caller supplies the names and an order; on leaving,
 * the new flags go into the public fieldOrder and the parent is posted event 6000 with this screen
 * attached. In mode 939 the list mirrors AppState.colors from index 1 on, and exactly four entries
 * must be selected. The result is then compacted and saved to a RecordCache. update must run
 * before post, since post reads fieldList and menuBar.
 */
package unnamed;

public final class FieldOrderScreen extends BasePage {
  private BasePage parentScreen;
  private PopupMenu menuBar;
  private ClockTitleBar titleBar;
  private SoftKeyBar menuButtons;
  private ItemListView fieldList;
  private String[] quickActions = new String[]{"上移", "下移", "全选", "默认"};
  /**
   * Quick-settings mode uses this shorter menu, so 全选 is offered only in mode 1004.
   */
  private String[] defaultActions = new String[]{"上移", "下移", "默认"};
  /**
   * Replaced by the constructor's fields in mode 1004; in mode 939 index 0 has no slot in
   * AppState.colors and keeps order value 0.
   */
  private String[] fieldNames = {
    "只能选中四个选项", "我的自选", "最新浏览", "涨跌排行", "大盘指数",
    "决策系统", "全球市场", "委托交易", "  社     区  ", "系统设置"};
  /**
   * Signed entries: in quick mode negative values count as unselected. It is public so the parent
   * can read it after event 6000.
   */
  public int[] fieldOrder;
  private int eventCode;

  public FieldOrderScreen(String[] fields, int[] order, int code, BasePage callback) {
    super(1004);
    parentScreen = callback;
    fieldNames = fields;
    eventCode = 6000;
    if (order != null && order.length != 0) {
      fieldOrder = order;
    } else {
      // With no order given, entries keep their given positions, e.g. three fields give {0, 1, 2}.
      fieldOrder = new int[fields.length];
      for (int i = 0; i < fields.length; i++) {
        fieldOrder[i] = i;
      }
    }
  }

  public FieldOrderScreen(BasePage callback) {
    super(939);
    parentScreen = callback;
    eventCode = 0;
  }

  public final void update() {
    titleBar = new ClockTitleBar(AppState.homeScreen, "字段设置");
    addWidget(titleBar);
    menuButtons = new SoftKeyBar(1000, AppState.marketScreen, "菜单", "返回");
    addWidget(menuButtons);
    menuBar = new PopupMenu(this, 1003, 2000);
    if (pageId == 939) {
      titleBar.setLabel("快捷设置");
      menuBar.setItems(defaultActions, true);
      fieldOrder = new int[fieldNames.length];
      // Slot 0 stays 0; slots 1 and up copy AppState.colors shifted by one, so colors[0] shows as
      // the second row.
      for (int i = 1; i < fieldNames.length; i++) {
        fieldOrder[i] = AppState.colors[i - 1];
      }
      fieldList = new ItemListView(1000, AppState.dialogScreen);
      fieldList.setItems(fieldNames, fieldOrder);
      fieldList.resetLimit(4);
      showWidget(fieldList);
    } else {
      menuBar.setItems(quickActions, true);
      fieldList = new ItemListView(1000, AppState.dialogScreen);
      fieldList.setItems(fieldNames, fieldOrder);
      showWidget(fieldList);
    }
  }

  public final void post(ArrayPrinter event) {
    switch (event.getCode()) {
    case 1007:
      this.navigator.setScreen(menuBar);
      break;
    case 1008:
      if (pageId == 1004) {
        // Flags are read before the screen is removed and before the parent is posted, so the
        // parent sees the final order.
        fieldOrder = fieldList.getItemFlags();
        this.navigator.removeScreen(this, true);
        parentScreen.post(new ArrayPrinter(eventCode, 0, this));
      } else if (pageId == 939) {
        fieldOrder = fieldList.getItemFlags();
        // Flags are taken before this count check, so a rejected attempt still leaves fieldOrder
        // updated while the screen stays open.
        if (fieldList.countSelected() != 4) {
          this.navigator.setScreen(new AlertDialog(912, "必须选择四个快捷图标"));
          return;
        }

        for (int i = 1; i < fieldOrder.length; i++) {
          AppState.colors[i - 1] = fieldOrder[i];
        }

        // move selected (positive) entries ahead of unselected (negative) ones
        for (int i = 0; i < AppState.colors.length; ++i) {
          // Each negative slot swaps with the first later positive one, e.g. {-1, 2, -3, 4}
          // becomes {2, -1, -3, 4}, then {2, 4, -3, -1}; zeros never move.
          for (int j = i + 1; j < AppState.colors.length; ++j) {
            if (AppState.colors[i] < 0) {
              if (AppState.colors[j] > 0) {
                int tmp = AppState.colors[i];
                AppState.colors[i] = AppState.colors[j];
                AppState.colors[j] = tmp;
                break;
              }
            }
          }
        }

        // Persists the compacted list as joined integers under key MIS before the screen closes.
        RecordCache rs;
        (rs = new RecordCache("DZHtianyuan1")).putString("MIS", Log.joinInts(AppState.colors));
        this.navigator.removeScreen(this, true);
      }
      break;
    case 2000:
      String cmd = menuBar.getSelectedItem();
      if (cmd.equals("上移")) {
        fieldList.moveUp();
      } else if (cmd.equals("下移")) {
        fieldList.moveDown();
      } else if (cmd.equals("全选")) {
        // 全选 makes every entry positive, marking all as selected.
        for (int i = 0; i < fieldOrder.length; i++) {
          fieldOrder[i] = Math.abs(fieldOrder[i]);
        }
      } else if (cmd.equals("默认")) {
        for (int i = 0; i < fieldOrder.length; i++) {
          if (pageId == 939) {
            // In quick mode the default marks rows 1 to 4 selected and the rest negative, e.g.
            // length 10 gives {0,1,2,3,4,-5,...,-9}; row 0 stays 0.
            fieldOrder[i] = i < 5 ? i : -i;
          } else {
            fieldOrder[i] = i;
          }
        }
      }
    }
  }
}
