/*
 * Collects a start and end date in an input form, prefilled with TradeTables.getRecentStartDate
 * and getToday. When confirmed it checks them and opens HistoryTransferPage for the range; the
 * back keys close it.
 */
package unnamed;

public final class HistoryTransferQueryPage extends BasePage {

    public HistoryTransferQueryPage() {
        super(3084);
    }

    public final void update() {
        bar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
        showWidget(bar);
        titleBar = new ClockTitleBar(AppState.homeScreen, "历史调拨流水", false);
        addWidget(titleBar);
        String s[] = {
                "起始日期", "结束日期"
        };
        types = new int[s.length];
        // Both items use type 0, so getDateText reads them as plain strings.
        types[0] = types[1] = 0;
        values = (new Object[] {
                TradeTables.getRecentStartDate(), TradeTables.getToday()
        });
        menu = new InputForm(this, s, types, values, 2000);
        showWidget(menu);
        addPopup(menu);
    }

    /**
     * Returns "" for a null value. For a type 3 item the value is a string array and the form's
     * current selection picks the entry, giving "" when the array is empty.
     */
    private String getDateText(int i) {
        if (values[i] == null)
            return "";
        if (menu.itemTypes[i] == 3) {
            String as[] = (String[]) values[i];
            if (as.length == 0)
                return "";
            else
                return as[menu.selections[i]];
        } else {
            return (String) values[i];
        }
    }

    public final void post(ArrayPrinter alertevent) {
        if (alertevent.getCode() == 1007 || alertevent.getCode() == 2007) {
            String s = getDateText(0);
            String s1 = getDateText(1);
            if (s.length() == 0 || s1.length() == 0) {
                messageDialog = new MessagePage("　　起始日期和结束日期都必须填写。");
                messageDialog.markLoaded(true);
                navigator.setScreen(messageDialog);
                return;
            }
            // Each date must be exactly 8 characters; a 7-character entry passes the empty check
            // but stops here.
            if (s.length() != 8 || s1.length() != 8) {
                messageDialog = new MessagePage("　　起始日期、结束日期未填写完整。");
                messageDialog.markLoaded(true);
                navigator.setScreen(messageDialog);
                return;
            }
            // For digit strings of the same length, compareTo matches numeric order, so a start
            // greater than the end is rejected.
            if (s.compareTo(s1) > 0) {
                messageDialog = new MessagePage("　　起始日期,不能比结束日期晚。");
                messageDialog.markLoaded(true);
                navigator.setScreen(messageDialog);
                return;
            } else {
                navigator.setScreen(new HistoryTransferPage(s, s1));
                return;
            }
        } else {
            if (alertevent.getCode() == 1008 || alertevent.getCode() == 2008)
                navigator.removeScreen(this, true);
            return;
        }
    }

    /**
     * Returns j unchanged; i is not used.
     */
    public final int getPageOffset(int i, int j) {
        return j;
    }

    /**
     * Passes s through only when Log.isValid accepts it, else returns null.
     */
    public final String decorateTitle(int i, String s) {
        if (!Log.isValid(s))
            return null;
        else
            return s;
    }

    private InputForm menu;
    private ClockTitleBar titleBar;
    private SoftKeyBar bar;
    private MessagePage messageDialog;
    private int types[];
    private Object values[];
}
