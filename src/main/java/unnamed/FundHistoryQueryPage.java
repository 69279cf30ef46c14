/*
 * Collects a start and an end date, prefilled from TradeTables, and opens FundHistoryTradePage
 * with them when confirmed.
 */
package unnamed;

/**
 * <p>Description: 基金历史成交查询</p>
 */
public final class FundHistoryQueryPage extends BasePage {

    private ClockTitleBar titleBar;
    private SoftKeyBar bottomBar;
    private int[] columnTypes;
    private Object[] columnValues;
    private InputForm queryTable;

    public FundHistoryQueryPage() {
        super(3033);
    }

    public void update() {
        bottomBar = new SoftKeyBar(1000, AppState.marketScreen, "查看", "返回");
        showWidget(bottomBar);
        titleBar = new ClockTitleBar(AppState.homeScreen, "基金历史成交查询", false);
        addWidget(titleBar);
        String[] columns = new String[]{"起始日期", "结束日期"};
        columnTypes = new int[columns.length];
        columnTypes[0] = columnTypes[1] = 0;
        columnValues = new Object[]{TradeTables.getRecentStartDate(),TradeTables.getToday()};

        queryTable = new InputForm(this, columns, columnTypes, columnValues, 2000);
        showWidget(queryTable);
        addPopup(queryTable);
    }

    /**
     * Returns the text of a form row: empty for null, the selected item for a type-3 list row (an
     * empty list gives empty), otherwise the stored string. Both rows here are type 0.
     */
    private String valueAt(int row) {
        if (columnValues[row] == null) {
            return "";
        }
        if (queryTable.itemTypes[row] == 3) {
            String[] items;
            if ((items = (String[]) columnValues[row]).length == 0) {
                return "";
            }
            return items[queryTable.selections[row]];
        }
        return (String) columnValues[row];
    }

    public int getPageOffset(int id, int delta) {
        return delta;
    }

    /**
     * Text that Log.isValid rejects yields null. Anything else is returned unchanged.
     */
    public String decorateTitle(int id, String s) {
        if (!Log.isValid(s)) {
            return null;
        }
        return s;
    }

    public void post(ArrayPrinter event) {
        // Both dates are read for every event, before the code is checked.
        String startDate = valueAt(0);
        String endDate = valueAt(1);
        // 1008 and 2008 close the page. 1007 and 2007 open the results page with the current
        // dates.
        if (event.getCode() == 1008 || event.getCode() == 2008) {
            navigator.removeScreen(this, true);
        } else if (event.getCode() == 1007 || event.getCode() == 2007) {
            navigator.setScreen(new FundHistoryTradePage(startDate, endDate));
        }
    }
}
