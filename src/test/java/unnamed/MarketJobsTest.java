/*
 * Drives the app on a simulated phone through its market jobs, each started from the home grid
 * with key presses, and checks the table cells that replies fill and the frames the quote server
 * receives. The helpers build on one another: home() backs out to screen 1001, grid(i) moves the
 * cursor to cell i and opens it, search() opens cell 10 and types a code, and menu() walks a
 * page's popup list by index. cells() polls until a table on the page has rows. The jobs run in
 * name order and share one started phone, so each begins by returning home, and saved settings and
 * AppState carry over from earlier jobs.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Market quotes and lists, each run from the home grid as its user runs it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarketJobsTest {
    /**
     * Runs once for the whole class, so every job shares this one started phone and any state the
     * earlier jobs left behind.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.paid = true;                              // 资金流向, 全球指数, 外汇, 港股, 股票池 are paid modules
        Phone.start();
        Phone.await(1001);
    }

    // ---- helpers ----

    private static String cur() {
        // Used only for diagnostics, in the STUCK line and the failure message of cells(). It
        // tolerates a null current screen.
        Widget w = Phone.canvas.getCurrentScreen();
        return w == null ? "null" : w.getClass().getSimpleName() + " " + w.getId();
    }

    /** Back with the right soft key until the home grid shows. */
    private static void home() throws Exception {
        // Presses the right soft key at most eight times and stops as soon as screen 1001 shows. A
        // page three levels deep takes three presses.
        for (int i = 0; i < 8 && Phone.canvas.getCurrentScreen().getId() != 1001; i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        // If eight presses were not enough, the home screen is forced with showRoot instead of
        // failing, so one stuck job does not break every job after it.
        if (Phone.canvas.getCurrentScreen().getId() != 1001) {
            System.out.println("STUCK on " + cur());
            Phone.canvas.showRoot(1001, true);
        }
        Phone.await(1001);
    }

    /** Opens grid cell i from the home grid; a user without a saved account registers the phone first. */
    private static void grid(int i) throws Exception {
        home();
        // An empty register array means no account is saved. FIRE on the grid then leads to the
        // registration that Phone.register completes.
        if (AccountStore.register.length == 0) {
            Phone.press(Phone.FIRE);
            Phone.register();
        }
        // These presses bring the cursor to the first cell from wherever the last job left it, so
        // the i RIGHT presses count from there. For example, grid(4) presses RIGHT four times.
        for (int k = 0; k < 4; k++) Phone.press(Phone.UP);
        for (int k = 0; k < 2; k++) Phone.press(Phone.LEFT);
        for (int k = 0; k < i; k++) Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
    }

    /** Types a code on 拼音查询 (digits after '*' switches the keypad) and confirms it. */
    private static void search(String code) throws Exception {
        grid(10);
        Phone.await(1400);
        Phone.press('*');
        Phone.type(code);
        Phone.press(Phone.LEFT_SOFT);
    }

    /** Opens the page's menu and picks the item at each index in turn (top list, then sub-list). */
    private static void menu(int... path) throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        for (int idx : path) {
            // The list is read again for each index because FIRE on a top-level item replaces it
            // with that item's sub-list.
            ListLayout l = (ListLayout) Phone.field(Phone.canvas.getCurrentScreen(), "list");
            // Steps DOWN from the highlighted index and wraps around modulo the item count. With 5
            // items, item 3 highlighted and idx 1, the walk is 3→4→0→1, which takes three presses.
            for (int k = l.pressedIndex; k != idx; k = (k + 1) % l.items.length) Phone.press(Phone.DOWN);
            Phone.press(Phone.FIRE);
        }
    }

    /** The cells of the page's table once a reply has filled it. */
    private static String[][] cells(Widget page, String table) throws Exception {
        // Polls up to 200 times at 50 ms intervals, about 10 s in total, before failing.
        for (int i = 0; i < 200; i++) {
            TableMenu t = (TableMenu) Phone.field(page, table);
            // A table counts only when it exists, has a non-empty cell array and is still
            // contained in the page, so an empty table or one not on the page is ignored.
            if (t != null && t.getCells() != null && t.getCells().length > 0 && ((BasePage) page).containsWidget(t)) {
                Thread.sleep(200);
                // After a 200 ms pause the field is read again, so the cells returned come from
                // whatever table the page holds at that moment.
                return ((TableMenu) Phone.field(page, table)).getCells();
            }
            Thread.sleep(50);
        }
        fail("no rows in " + table + " of " + cur());
        // fail throws AssertionError, so this line is never reached.
        return null;
    }

    /** 全球市场 (grid 9) > 港股市场, then list n of its menu (0 香港指数 .. 5 香港主板). */
    private static Widget hongKong(int n) throws Exception {
        // Two DOWN presses on screen 1151 reach 港股市场 (5004). n more presses pick list n, whose
        // screen id is 5006 + n. For example, n = 3 waits for 5009.
        grid(9);
        Phone.await(1151);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.await(5004);
        for (int k = 0; k < n; k++) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        return Phone.await(5006 + n);
    }

    /**
     * Takes column c of every row in order. A row shorter than c + 1 throws.
     */
    private static String[] column(String[][] cells, int c) {
        String[] out = new String[cells.length];
        for (int i = 0; i < cells.length; i++) out[i] = cells[i][c];
        return out;
    }

    private static String join(String[] s) {
        return String.join(",", s);
    }

    private static String link() throws Exception {
        return ((TextBox2) Phone.field(Phone.canvas.getCurrentScreen(), "form")).getText();
    }

    /**
     * Sorts a copy of the column, so the comparison does not depend on the order of the rows.
     */
    private static String sortedCodes(String[][] c, int col) {
        String[] s = column(c, col);
        Arrays.sort(s);
        return join(s);
    }

    /**
     * Looks only at the most recent frame. An id sent in an earlier frame does not count, and with
     * no frames at all the get call throws.
     */
    private static boolean sent(int id) {
        int[] last = (int[]) Phone.servers.quote.frames().get(Phone.servers.quote.frames().size() - 1);
        for (int x : last) if (x == id) return true;
        return false;
    }

    // ---- jobs ----

    @Test
    public void job01HomeGridOpensTheCellUnderTheCursor() throws Exception {
        home();
        HomeMenuScreen home = (HomeMenuScreen) Phone.canvas.getCurrentScreen();
        // The grid's item count must match the length of its stockMenuItems array.
        assertEquals(((String[]) Phone.field(home, "stockMenuItems")).length, Phone.field(Phone.field(home, "menuList"), "itemCount"));
        grid(4);
        assertEquals(MarketDataPage.class, Phone.await(1200).getClass());
    }

    @Test
    public void job02RecentlyViewedNewestFirst() throws Exception {
        grid(0);
        String[][] c = cells(Phone.await(1110), "table");
        assertTrue(sent(2955));
        int n = AppState.pendingMessages.size();
        assertEquals(n, c.length);
        // Newest first: the last pending entry fills the first row's column 16, and the first
        // pending entry fills the last row.
        assertEquals(AppState.pendingMessages.elementAt(n - 1), c[0][16]);
        assertEquals(AppState.pendingMessages.elementAt(0), c[n - 1][16]);
    }

    @Test
    public void job03MarketIndices() throws Exception {
        grid(4);
        String[][] c = cells(Phone.await(1200), "table");
        assertEquals("SH000001,SH000300,SZ399001,SZ399006", join(column(c, 9)));
        assertEquals("上证指数", c[0][0]);
        assertEquals("3051.28", c[0][1]);
        assertEquals("+0.08%", c[0][2]);
    }

    @Test
    public void job04RankingBoardsAndSortField() throws Exception {
        grid(5);
        String[][] c = cells(Phone.await(4002), "stockTable");
        assertEquals("SZ002415", c[0][16]);                          // 涨幅 first, descending
        assertEquals("+4.50%", c[0][9]);                              // 振幅: (32.90 - 31.48) / 昨收 31.55
        menu(0, 2);                                                   // 沪深市场 > 上证Ａ股
        Widget w = Phone.await(4003);
        // Sorted because this step checks only which codes the 上证Ａ股 list holds, not their order.
        assertEquals("SH600000,SH600036,SH600519,SH601318", sortedCodes(cells(w, "stockTable"), 16));
        menu(1, 1);                                                   // 排序方式 > 最新
        // cells() returns at once while the old rows are still shown, so this pause gives the
        // re-sorted reply time to arrive. The order is then checked unsorted.
        Thread.sleep(1500);
        assertEquals("SH600519,SH601318,SH600036,SH600000", join(column(cells(w, "stockTable"), 16)));
    }

    @Test
    public void job05BondRankings() throws Exception {
        search("77");
        assertEquals("SH019547", cells(Phone.await(4013), "stockTable")[0][16]);
        menu(0, 1);                                                   // 沪深国债 > 深证国债
        assertEquals("SZ101901", cells(Phone.await(4014), "stockTable")[0][16]);
    }

    @Test
    public void job06StageStatistics() throws Exception {
        grid(6);
        String[][] c = cells(Phone.await(4602), "stockList");
        assertTrue(sent(2103));
        assertEquals(8, c.length);
        // Strips the % sign and requires each value to be no smaller than the next. Equal
        // neighbours pass.
        for (int i = 1; i < c.length; i++)                            // 7日涨幅 descending
            assertTrue(Double.parseDouble(c[i - 1][1].replace("%", "")) >= Double.parseDouble(c[i][1].replace("%", "")));
    }

    @Test
    public void job07CapitalFlow() throws Exception {
        search("52");
        String[][] c = cells(Phone.await(4702), "listView");
        assertEquals(8, c.length);
        for (int i = 1; i < c.length; i++)                            // 当日ddx descending
            assertTrue(Double.parseDouble(c[i - 1][1]) >= Double.parseDouble(c[i][1]));
    }

    @Test
    public void job08ShanghaiKeyIndices() throws Exception {
        grid(4);
        Phone.await(1200);
        menu(2);                                                      // 上证重指
        String[][] c = cells(Phone.await(5012), "stockTable");
        assertEquals("SH000001,SH000016,SH000300", join(column(c, 19)));
        // Column 18 holds the sample count. Row 1 is 上证50, the second code in column 19.
        assertEquals("4", c[1][18]);                                  // 样本数 of 上证50
    }

    @Test
    public void job09GlobalIndices() throws Exception {
        search("72");
        assertEquals("GIDJI", cells(Phone.await(5001), "quoteTable")[0][9]);
    }

    @Test
    public void job10Forex() throws Exception {
        search("75");
        assertEquals("FXUSDCNY", cells(Phone.await(5002), "quoteTable")[0][9]);
    }

    @Test
    public void job11HongKongLists() throws Exception {
        search("74");
        String[][] c = cells(Phone.await(5006), "quoteTable");
        assertEquals("恒生指数", c[0][0]);
        assertEquals("HKHSI", c[0][9]);
    }

    @Test
    public void job12RmbRatesFromThePortalLink() throws Exception {
        grid(3);                                                      // 精品资讯
        Phone.await(6000);
        // Steps DOWN at most ten times until the selected link text equals the portal address,
        // then follows it.
        for (int k = 0; k < 10 && !"http://news.example/".equals(link()); k++) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                                      // 返回首页
        Phone.await(6001);
        // At most fifteen presses, stopping on the link whose text ends in "13".
        for (int k = 0; k < 15 && !link().endsWith("13"); k++) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                                      // 人民币汇率
        Widget w = Phone.await(5005);
        Thread.sleep(1000);
        ScrollList l = (ScrollList) Phone.field(w, "detailPanel");
        assertEquals("美元", l.getSelectedItem());
        assertEquals("7.1063", l.getSelectedSubtitle());
    }

    @Test
    public void job13OpenFundRanking() throws Exception {
        search("41");
        String[][] c = cells(Phone.await(2601), "dataTable");
        assertEquals("OF000001,OF110022", join(column(c, 4)));        // by growth, descending
        assertEquals("+0.41%", c[0][2]);
    }

    @Test
    public void job14FundDetails() throws Exception {
        search("41");
        cells(Phone.await(2601), "dataTable");
        Phone.press(Phone.FIRE);
        Widget w = Phone.await(2611);                                 // 净值走势
        Thread.sleep(1500);
        // The chart must hold 250 rows once the 1.5 s pause has let the reply arrive.
        assertEquals(250, Phone.field(Phone.field(w, "chartView"), "rowCount"));
        menu(2);                                                      // 持股列表
        String[][] c = cells(Phone.await(2613), "dataTable");
        assertEquals("贵州茅台", c[0][0]);
        assertEquals(3, c.length);
    }

    @Test
    public void job15StockPools() throws Exception {
        search("51");
        Thread.sleep(1500);
        // Screen 104 shows while the notice is unread. Confirming it here lets the job go on to
        // the pool list, whatever state earlier jobs left.
        if (Phone.canvas.getCurrentScreen().getId() == 104) Phone.press(Phone.LEFT_SOFT);   // notice not yet read
        String[][] c = cells(Phone.await(2900), "listView");
        assertEquals("SH600519,SZ300750,SZ002415,SH600036", join(column(c, 6)));
    }

    @Test
    public void job16RiskNotice() throws Exception {
        search("51");
        Thread.sleep(1500);
        if (Phone.canvas.getCurrentScreen().getId() == 104) Phone.press(Phone.LEFT_SOFT);
        Phone.await(2900);
        // The risk notice is the last item, so its index is the item count minus one.
        menu(((PopupMenu) Phone.field(Phone.canvas.getCurrentScreen(), "menuList")).getItemCount() - 1);  // 风险提示
        Widget w = Phone.await(104);
        Thread.sleep(1000);
        assertTrue(((String) Phone.field(w, "content")).contains("投资有风险"));
        Phone.press(Phone.LEFT_SOFT);                                 // 确定
        Phone.await(2900);
        // After 确定 the second character of lastPayload is "1", and the same payload is stored
        // under the CRM key.
        assertEquals("1", AppState.lastPayload.substring(1, 2));
        assertEquals(AppState.lastPayload, new RecordCache("DZHtianyuan1").getString("CRM"));
    }

    @Test
    public void job17SearchByCode() throws Exception {
        search("600519");
        Phone.await(2000);
        Thread.sleep(1500);
        assertEquals("SH600519", AppState.appUrl);
        // Opening the stock also appends its code to the pending list that job02 reads newest
        // first.
        assertEquals("SH600519", AppState.pendingMessages.lastElement());
    }

    @Test
    public void job17SearchUnknownCodeSaysNoData() throws Exception {
        search("999999");
        Widget w = Phone.await(911);
        assertEquals("您请求的数据不存在！", Phone.field(w, "message"));
    }

    @Test
    public void job17SearchIgnoresEmptyInput() throws Exception {
        grid(10);
        Widget w = Phone.await(1400);
        // Confirming with nothing typed must leave the same screen object showing.
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(500);
        assertSame(w, Phone.canvas.getCurrentScreen());
    }

    @Test
    public void job18PickAmongMatchingStocks() throws Exception {
        search("000001");
        Widget w = Phone.await(1420);
        assertEquals("SH000001,SZ000001", join((String[]) Phone.field(w, "codes")));
        // DOWN moves from the first match, SH000001, to SZ000001, and that is the stock that
        // opens.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.await(2000);
        assertEquals("SZ000001", AppState.appUrl);
    }

    @Test
    public void job19SectorMonitor() throws Exception {
        grid(7);
        String[][] c = cells(Phone.await(4500), "quoteTable");
        assertEquals("SH880471,SZ880482", join(column(c, 7)));
        // FIRE opens the first row's sector. Its members are compared sorted, since their order is
        // not checked.
        Phone.press(Phone.FIRE);                                      // 银行板块
        c = cells(Phone.await(4501), "quoteTable");
        assertEquals("SH600000,SH600036,SZ000001", sortedCodes(c, 7));
    }

    @Test
    public void job20IndexFutures() throws Exception {
        grid(8);
        String[][] c = cells(Phone.await(5003), "quoteTable");
        assertEquals("SFIH2406,SFIF2406", join(column(c, 9)));
    }

    @Test
    public void job21GlobalMarketHub() throws Exception {
        assertEquals("HKHSI", cells(hongKong(0), "quoteTable")[0][9]);               // 香港指数
        String[][] c = cells(hongKong(1), "quoteTable");                             // 国企股, 涨幅 descending
        // Rows follow 涨幅 in descending order, not code order.
        assertEquals("HK08801,HK08803,HK08802", join(column(c, 9)));
        assertEquals("5.230", c[0][1]);
        c = cells(hongKong(2), "quoteTable");                                        // 红筹股
        assertEquals("HK08812,HK08811", join(column(c, 9)));
        assertEquals("+3.55%", c[0][2]);
    }

    @Test
    public void job21EmptyListStaysEmptyOnRefresh() throws Exception {
        // System.err is captured so that exceptions printed while the empty list refreshes can be
        // detected. It is restored in the finally block even if an assertion fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Widget w = hongKong(3);                                                      // 蓝筹股: none in the data
        System.setErr(new PrintStream(log, true));
        try {
            // Waits up to 20 s, 200 polls of 100 ms, for the first reply to set the cells.
            for (int i = 0; i < 200 && ((TableMenu) Phone.field(w, "quoteTable")).getCells() == null; i++) Thread.sleep(100);
            // Only frames after this count, so the first load's request is not taken for the
            // refresh.
            int from = Phone.servers.quote.frames().size();
            // Waits up to 60 s for a 2100 request that the page sends without any key press.
            for (int i = 0; i < 600 && !Phone.sentSince(from, 2100); i++) Thread.sleep(100);   // the idle refresh
            assertTrue(Phone.sentSince(from, 2100));
            Thread.sleep(1000);
        } finally {
            System.setErr(err);
        }
        // After the refresh the cells must be an empty array, not null, and nothing may have
        // printed an exception.
        assertEquals(0, ((TableMenu) Phone.field(w, "quoteTable")).getCells().length);
        assertFalse(log.toString(), log.toString().contains("Exception"));
    }

    @Test
    public void job22ChooseColumns() throws Exception {
        grid(0);
        Widget w = Phone.await(1110);
        cells(w, "table");
        menu(9);                                                      // 字段设定
        Phone.await(1004);
        // The second field, 最新, is toggled off.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                                      // hide 最新
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(1110);
        assertTrue(join((String[]) Phone.field(Phone.field(w, "table"), "headers")).startsWith("股票名称,涨幅%,"));
        // With 最新 hidden a row has 16 cells instead of the default 17.
        assertEquals(16, cells(w, "table")[0].length);
        // The saved layout marks the hidden second field with -1.
        assertTrue(new RecordCache("DZHtianyuan1").getString("SLLS").startsWith("0,-1,2"));
        menu(9);
        Phone.await(1004);
        // 默认 restores every field, so a row again has 17 cells.
        menu(3);                                                      // 默认
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(1110);
        Thread.sleep(1000);
        assertEquals(17, cells(w, "table")[0].length);
    }

    @Test
    public void job23PageAndSortATable() throws Exception {
        search("69");                                                 // 中小企业
        Widget w = Phone.await(4011);
        String[][] c = cells(w, "stockTable");
        // The first page holds AppState.titleHeight rows.
        assertEquals(AppState.titleHeight, c.length);
        String top = c[0][16];
        // Pressing DOWN once per row goes past the last row and loads the next page, whose offset
        // is titleHeight. The 23 rows are split across two pages: with 10 rows on the first page,
        // the second holds 13.
        for (int k = 0; k < c.length; k++) Phone.press(Phone.DOWN);  // past the last row: next page
        Thread.sleep(1500);
        assertEquals(AppState.titleHeight, Phone.field(w, "scrollOffset"));
        assertEquals(23 - AppState.titleHeight, cells(w, "stockTable").length);
        // UP on the first row of a later page returns to the previous page, so the old top row is
        // back.
        Phone.press(Phone.UP);                                        // first row of a later page: back
        Thread.sleep(1500);
        assertEquals(top, cells(w, "stockTable")[0][16]);
        // UP on the first row of the first page flips sortOrder to 1, so a different stock comes
        // first.
        Phone.press(Phone.UP);                                        // first row of the first page: order flips
        Thread.sleep(1500);
        assertEquals((byte) 1, Phone.field(w, "sortOrder"));
        assertNotEquals(top, cells(w, "stockTable")[0][16]);
    }
}
