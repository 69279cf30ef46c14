/*
 * Checks the stock detail, chart and information pages by driving the keys from start-up. Each
 * test reaches its page again through the helpers at the end, rather than relying on where the
 * previous test stopped. The helpers build on each other: openIndex goes from the home grid to the
 * first index, openStock goes on through that index's contribution table, openChart adds the
 * K-line screen, and attention adds the F10 page. menu and awaitLoaded do the key presses and the
 * waiting. awaitLoaded treats a screen as ready once its loading bar has stopped, and that is how
 * each step knows that a reply has arrived.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stock detail and charts, run from the program's start against the stand-ins:
 * the index list of the home grid (大盘指数) opens 上证指数; its 指数贡献 table opens the stocks.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StockDetailJobsTest {

    @BeforeClass
    public static void registerThePhone() throws Exception {
        Phone.paid = true;                              // the K-line's DDX is a paid module
        // The program is started once for the whole class, after the paid flag is set.
        Phone.start();
        Phone.await(1001);
        Phone.press(Phone.FIRE);                        // no saved phone yet: the grid asks for one
        // The phone is registered once here, before any test, so the grid cells behave as they do
        // for a registered user.
        Phone.register();
    }

    @Test
    public void job01MinuteChartAndQuoteOfAnIndex() throws Exception {
        Widget page = openIndex();
        assertEquals("上证指数", AppState.appPath);
        assertEquals(0, Phone.field(page, "pageType"));
        Object panel = Phone.field(page, "infoPanel");
        assertEquals("3051.28", ((String[]) Phone.field(panel, "$labels"))[0]);
        // The index detail must show the latest value as its first label and hold exactly 241
        // bars, and the index code must be in pendingMessages.
        assertEquals(241, ((int[][]) Phone.field(Phone.field(page, "chart"), "bars")).length);
        assertTrue(AppState.pendingMessages.contains("SH000001"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);                        // back to tab 0: the quote grid beside the chart
        assertTrue(Phone.onScreen(panel));
    }

    @Test
    public void job02StarStepsToTheNextStockOfTheList() throws Exception {
        Widget first = openIndex();
        // The star key moves to the next row of the index list. The old page is passed as not, so
        // the wait ends only on a new 2000 screen and not on the current one.
        Phone.press('*');
        Widget next = awaitLoaded(2000, first);
        assertEquals("SH000300", AppState.appUrl);
        assertEquals("沪深300", ((ClockTitleBar) Phone.field(next, "titleBar")).getLabel());
    }

    @Test
    public void job03UpAndDownSwitchTheDetailTabs() throws Exception {
        Widget page = openStock(0);
        StatsPanel panel = (StatsPanel) Phone.field(page, "infoPanel");
        // A stock page opens with tabIndex 1. DOWN steps it to 2, 3 and 4, and UP steps it back.
        // The panel's own tab is 2 at tabIndex 2 but 0 at tabIndex 1, so the two counters do not
        // map one to one.
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.field(page, "tabIndex"));
        assertEquals(2, panel.getTab());
        assertTrue(Phone.onScreen(panel));              // the quote grid
        Phone.press(Phone.DOWN);
        assertTrue(Phone.onScreen(panel));              // the ticks
        Phone.press(Phone.DOWN);
        assertEquals(4, Phone.field(page, "tabIndex"));
        Phone.press(Phone.UP);
        assertEquals(3, Phone.field(page, "tabIndex"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(0, panel.getTab());
        assertTrue(Phone.onScreen(panel));              // the order book
    }

    @Test
    public void job04IndexContributionPoints() throws Exception {
        openIndex();
        // The first row of the contribution table is both the first entry of stockCodes and the
        // current row: stock name, then change.
        menu("指数贡献");
        Widget page = awaitLoaded(5013, null);
        assertEquals("SH600519", ((String[]) Phone.field(page, "stockCodes"))[0]);
        String[] row = ((TableMenu) Phone.field(page, "stockTable")).getCurrentRow();
        assertEquals("贵州茅台", row[0]);
        assertEquals("+1.17%", row[1]);
    }

    @Test
    public void job05IndexQuoteBoard() throws Exception {
        openIndex();
        menu("大盘报价");
        Widget page = awaitLoaded(2040, null);
        // The first value of the quote board must match the latest value that the index detail
        // page shows.
        String[] values = (String[]) Phone.field(Phone.field(page, "quoteTable"), "values");
        assertEquals("3051.28", values[0]);
    }

    @Test
    public void job06OrderBook() throws Exception {
        openStock(0);
        menu("盘口信息");
        Widget page = awaitLoaded(2030, null);
        String[] values = (String[]) Phone.field(Phone.field(page, "quoteTable"), "values");
        assertEquals("1661.37", values[0]);
    }

    @Test
    public void job07TickDetails() throws Exception {
        Widget detail = openStock(0);
        // Choosing 分时明细 does not open a new screen; it switches the detail page itself to tab 4.
        menu("分时明细");
        assertEquals(4, Phone.field(detail, "tabIndex"));
        assertTrue(((String[][]) Phone.field(Phone.field(detail, "infoPanel"), "entries_array")).length > 0);
        menu("盘口信息");
        awaitLoaded(2030, null);
        // From order book 2030, DOWN opens the full tick list 2031, newest first: row 0 is the
        // 15:00 tick, and the last row is the earliest.
        Phone.press(Phone.DOWN);
        Widget ticks = awaitLoaded(2031, null);
        String[][] rows = (String[][]) Phone.field(Phone.field(ticks, "tickList"), "detailRows");
        assertArrayEquals(new String[] {"15:00", "1661.37", "92"}, rows[0]);
        assertTrue(rows[rows.length - 1][0].matches("\\d\\d:\\d\\d"));   // the earliest tick shows its hour and minute
    }

    @Test
    public void job08KLineChart() throws Exception {
        openStock(0);
        // FIRE on a stock detail opens K-line screen 2100, loaded with 200 bars.
        Phone.press(Phone.FIRE);
        Widget chart = awaitLoaded(2100, null);
        assertEquals("贵州茅台", Phone.field(chart, "stockName"));
        assertEquals(200, ((int[][]) Phone.field(Phone.field(chart, "klineView"), "klines")).length);
    }

    @Test
    public void job09KLinePeriod() throws Exception {
        Widget chart = openChart(0);
        // With two labels, menu chooses the submenu entry after the first one. The chart's period
        // field becomes 8, and its title ends with the period name.
        menu("K线周期", "周K线");
        Thread.sleep(1500);
        assertEquals(8, Phone.field(chart, "period"));
        assertTrue(((ClockTitleBar) Phone.field(chart, "titleBar")).getLabel().endsWith("周K线"));
        assertTrue(((int[][]) Phone.field(Phone.field(chart, "klineView"), "klines")).length > 0);
    }

    @Test
    public void job10TechnicalIndicator() throws Exception {
        Widget chart = openChart(0);
        menu("技术指标", "MACD");
        assertEquals(1, ((ChartView) Phone.field(chart, "klineView")).getIndicator());
    }

    @Test
    public void job11ZoomAndPanTheHistory() throws Exception {
        Widget chart = openChart(0);
        ChartView view = (ChartView) Phone.field(chart, "klineView");
        int step = (Integer) Phone.field(view, "barStep");
        // Each UP widens barStep by 2.
        Phone.press(Phone.UP);
        assertEquals(step + 2, Phone.field(view, "barStep"));
        int first = view.getFirstDate();
        // keyPressed, then keyRepeated every 40 ms for at most 400 rounds (about 16 seconds), acts
        // like holding the key. It stops once stockIndex leaves 0, and stockIndex must then equal
        // the first date shown before.
        Phone.canvas.keyPressed(Phone.LEFT);            // held down: the cursor runs to the first bar
        for (int i = 0; i < 400 && (Integer) Phone.field(chart, "stockIndex") == 0; i++) {
            Thread.sleep(40);
            Phone.canvas.keyRepeated(Phone.LEFT);
        }
        Phone.canvas.keyReleased(Phone.LEFT);
        assertEquals(first, Phone.field(chart, "stockIndex"));
        // After the key is released, older history loads, so the first date shown moves earlier.
        Thread.sleep(1500);
        assertTrue(view.getFirstDate() < first);
    }

    @Test
    public void job10DdxOverlayFromTheIndicatorMenu() throws Exception {
        Widget chart = openChart(0);
        menu("技术指标", "DDX");
        Thread.sleep(1500);
        // DDX is indicator 6, and the last frame sent to the quote server must include 2918.
        assertEquals(6, ((ChartView) Phone.field(chart, "klineView")).getIndicator());
        int[] last = (int[]) Phone.servers.quote.frames().get(Phone.servers.quote.frames().size() - 1);
        assertTrue(Arrays.toString(last), Arrays.toString(last).contains("2918"));
    }

    @Test
    public void job12ExRightsAdjustedKLine() throws Exception {
        Widget chart = openChart(1);                    // 招商银行 has an ex-rights row
        // 向前复权 sets adjusted. The menu is rebuilt after the weekly period is chosen, and 取消复权 must
        // still be found in it (menu asserts this) and must turn adjusted off.
        menu("向前复权");
        Thread.sleep(1000);
        ChartView view = (ChartView) Phone.field(chart, "klineView");
        assertTrue(view.adjusted);
        menu("K线周期", "周K线");                        // the 2200 reply rebuilds the menu
        Thread.sleep(1500);
        menu("取消复权");
        assertEquals(false, view.adjusted);
    }

    @Test
    public void job13UnderlyingKLineOfAFuturesChart() throws Exception {
        Widget detail = openFuture();
        // A futures detail page has pageType 27.
        assertEquals(27, Phone.field(detail, "pageType"));
        menu("K线走势");
        awaitLoaded(2100, null);
        // 标的K线 opens the index's chart and keeps the future's code in originalStock. Choosing K线走势
        // there passes the index chart as not, so the wait ends only on the future's new 2100
        // screen.
        menu("标的K线");
        Widget underlying = awaitLoaded(2100, null);
        assertEquals("SH000300", AppState.appUrl);
        assertEquals("SFIF2406", Phone.field(underlying, "originalStock"));
        menu("K线走势");
        awaitLoaded(2100, underlying);
        assertEquals("SFIF2406", AppState.appUrl);
    }

    @Test
    public void job14F10Information() throws Exception {
        openStock(0);
        menu("F10信息");
        Widget page = awaitLoaded(6000, null);
        // The F10 address is built from AppState.mode, the market and the code.
        assertEquals("http://mnews.portal.example/wap/" + AppState.mode + "/stock/SH/600519/index.wml", Phone.field(page, "url"));
        assertEquals(false, ((TextBox2) Phone.field(page, "form")).isEmpty());
    }

    @Test
    public void job15StockNewsAndAnnouncements() throws Exception {
        openStock(0);
        menu("信息地雷");
        Widget page = awaitLoaded(6000, null);
        assertEquals("地雷及公告", Phone.field(page, "title"));
        assertTrue(((String) Phone.field(page, "url")).endsWith("/stock/SH/600519/news/tide.wml"));
        assertEquals(false, ((TextBox2) Phone.field(page, "form")).isEmpty());
    }

    @Test
    public void job16RealTimeCommentary() throws Exception {
        openIndex();
        menu("实时解盘");
        Widget page = awaitLoaded(2200, null);
        // FIRE asks for the next commentary. With none left, the text gets the line >>没有下一条.
        Phone.press(Phone.FIRE);
        Thread.sleep(800);
        assertEquals("午后沪指震荡上行，收复3050点，成交额较昨日小幅增加。\n>>没有下一条", Phone.field(Phone.field(page, "infoBox"), "contentText"));
    }

    @Test
    public void job17AttentionFromTheF10Page() throws Exception {
        // Both rows are read through the same F10 path. The counts differ only by how many watch
        // lists hold each code.
        String[] moutai = attention(0, "SH600519"), cmb = attention(1, "SH600036");
        assertEquals("[自选人数, 今日查询, 查询排名]", moutai[0]);
        assertEquals("1人", moutai[1]);                    // in the watch list of user demo
        assertEquals("0人", cmb[1]);                       // in no watch list
        assertTrue(moutai[2], moutai[2].matches("[1-9]\\d*次"));
    }

    @Test
    public void job18NavigationGroupOfTheDetailMenus() throws Exception {
        // Each of the 4 entries is run from each of the 3 kinds of detail page, 12 rounds in all.
        // ids gives the screen that each entry must reach.
        String[] entries = {"首页", "功能表", "社区", "设置"};
        int[] ids = {1001, 1001, 6000, 920};
        for (int page = 0; page < 3; page++) {
            for (int i = 0; i < entries.length; i++) {
                if (page == 0) openIndex(); else if (page == 1) openStock(0); else openFuture();
                // The grid is looked up before the choice, so that 首页 can be shown to return this
                // same instance while 功能表 builds another 1001.
                Widget grid = Phone.canvas.findScreen(1001);
                menu("导航", entries[i]);
                Phone.await(ids[i]);
                assertNull(entries[i], Phone.canvas.findScreen(2000));    // each entry closes the detail page first
                assertEquals(entries[i], i == 0, Phone.currentScreen() == grid); // 首页 is the grid itself, 功能表 a new one
            }
        }
    }

    @Test
    public void unknownCodeShowsThatTheDataDoesNotExist() throws Exception {
        Phone.home(300);
        // Cell 10 with the two digits 77 finds no match and raises alert 911.
        grid(10);                                       // 拼音查询
        Phone.type("77");                               // Q: no such pinyin
        Phone.press(Phone.FIRE);
        Widget alert = Phone.await(911);
        assertEquals("您请求的数据不存在！", Phone.field(alert, "message"));
    }

    // ---- the user's ways through the screens ----

    /** Moves the grid's selection to cell index (three columns) and opens it. */
    private static void grid(int index) throws Exception {
        // Reads the current selection, moves by rows of three first, where each DOWN or UP changes
        // the index by 3, then moves by columns. For example, going from 0 to 10 takes three DOWNs
        // to reach 9, then one RIGHT.
        int at = (Integer) Phone.field(Phone.field(Phone.currentScreen(), "menuList"), "selectedIndex");
        for (; at / 3 < index / 3; at += 3) Phone.press(Phone.DOWN);
        for (; at / 3 > index / 3; at -= 3) Phone.press(Phone.UP);
        for (; at < index; at++) Phone.press(Phone.RIGHT);
        for (; at > index; at--) Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
    }

    /** 大盘指数 on the home grid, then its first row, 上证指数. */
    private static Widget openIndex() throws Exception {
        Phone.home(300);
        grid(4);
        // Cell 4 opens index list 1200, and FIRE opens its first row as detail 2000.
        awaitLoaded(1200, null);
        Phone.press(Phone.FIRE);
        return awaitLoaded(2000, null);
    }

    /** Row n of 上证指数's 指数贡献 table. */
    private static Widget openStock(int row) throws Exception {
        openIndex();
        menu("指数贡献");
        awaitLoaded(5013, null);
        // The table opens on row 0, so n DOWNs reach row n.
        for (int i = 0; i < row; i++) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        return awaitLoaded(2000, null);
    }

    /** 股指期货 on the home grid, then 沪深300期货, below 上证50期货. */
    private static Widget openFuture() throws Exception {
        Phone.home(300);
        grid(8);
        awaitLoaded(5003, null);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        return awaitLoaded(2000, null);
    }

    private static Widget openChart(int row) throws Exception {
        // openStock, then FIRE on the detail page, returns the K-line screen 2100.
        openStock(row);
        Phone.press(Phone.FIRE);
        return awaitLoaded(2100, null);
    }

    /** 关注 on the F10 page of row n of 指数贡献: the labels, then the first two values of the 关注度 page. */
    private static String[] attention(int row, String code) throws Exception {
        openStock(row);
        menu("F10信息");
        TextBox2 form = (TextBox2) Phone.field(awaitLoaded(6000, null), "form");
        // Moves the focus at most 20 times until the focused text ends with @view= and the code.
        // If no such link is reached, FIRE selects whatever has the focus.
        for (int i = 0; i < 20 && !form.getText().endsWith("@view=" + code); i++) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Object list = Phone.field(awaitLoaded(2050, null), "list");
        Vector<?> values = (Vector<?>) Phone.field(list, "subtitles");
        // Returns the items as one string, then the first two subtitles.
        return new String[] {Phone.field(list, "items").toString(), (String) values.get(0), (String) values.get(1)};
    }

    /** Opens the page's menu (left soft key) and chooses the items by moving the cursor down. */
    private static void menu(String... labels) throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        Widget m = Phone.currentScreen();
        for (String label : labels) {
            // The same screen m is read again for each label, so submenu items must show up in
            // that screen's list field.
            Object list = Phone.field(m, "list");
            String[] items = (String[]) Phone.field(list, "items");
            // k is the label's index and at is the cursor. The DOWN count, (k − at + n) mod n,
            // wraps past the end instead of pressing UP. For example, n = 6, at = 4 and k = 1 give
            // 3 presses: 5, 0, 1.
            int at = (Integer) Phone.field(list, "pressedIndex"), k = Arrays.asList(items).indexOf(label);
            assertTrue(label + " in " + Arrays.toString(items), k >= 0);
            for (int i = 0; i < (k - at + items.length) % items.length; i++) Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
        }
        Thread.sleep(300);
    }

    /** The screen with this id once it is not `not` and its loading bar has stopped. */
    private static Widget awaitLoaded(int id, Widget not) throws Exception {
        // Polls at most 100 times with 100 ms between rounds, on top of each await. A screen that
        // is not a BasePage has no bar and counts as loaded at once. When not is the current
        // screen, the loop keeps going until another instance replaces it.
        for (int i = 0; i < 100; i++) {
            Widget w = Phone.await(id);
            Object bar = w instanceof BasePage ? Phone.field(w, "subPage") : null;
            if (w != not && (bar == null || !((LoadingBar) bar).isAnimating())) {
                // 200 ms more pass after loading before the screen is returned.
                Thread.sleep(200);
                return w;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("screen " + id + " did not load");
    }
}
