/*
 * Tests the watch list end to end by driving the running program through `Phone`: they press keys,
 * wait for screens by number and read screen fields, then check `AppState.messages`, the record
 * store and the server's lists. The tests run in name order on one program, and each test builds
 * on the state the earlier ones leave. `job2` adds a code, `job3` edits the list, `job4` logs in
 * as demo, which the later syncs need, `job5b` verifies the communication password, and `job7`
 * finally clears the data. The private helpers hold the key sequences for getting to the ranking,
 * the watch list, the sync screen and a menu item.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The watch list, from the program's start against the stand-ins. The phone is
 * registered once (a grid entry asks for it); the tests then share the running program in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WatchlistJobsTest {

    /**
     * Runs once for the class: it starts the program, waits for screen 1001 and opens grid entry
     * 1, which asks for registration before the list can be used.
     */
    @BeforeClass
    public static void registerPhone() throws Exception {
        Phone.start();
        Phone.await(1001);
        Phone.grid(1, 0);
        Phone.register();
    }

    @Test
    public void job1WatchlistShowsQuotesOfTheSavedCodes() throws Exception {
        TableMenu t = watchlist();
        String[][] cells = t.getCells();
        // One table row for each saved code.
        assertEquals(AppState.messages.size(), cells.length);
        // requested last code first; the code is the last column, the name the first
        assertEquals(AppState.messages.lastElement(), cells[0][16]);
        assertEquals("上证指数", cells[0][0]);
        assertEquals("3051.28", cells[0][1]);
        assertEquals("深证成指", cells[1][0]);
        assertTrue(Phone.sentSince(0, 2955));
    }

    @Test
    public void job2AddToWatchlistFromTheStockPage() throws Exception {
        String code = addFromRanking(1);
        assertEquals(code, AppState.messages.lastElement());
        // Reads the saved list back from the record store, so the check proves that adding also
        // persists the list, not just the in-memory vector.
        Vector saved = new DataReader(new RecordCache("DZHtianyuan1").getBytes("STOCK_FREE")).readVector();
        assertEquals(AppState.messages, saved);
    }

    @Test
    public void job3aBatchEditAddsByCodeMovesDeletesAndSaves() throws Exception {
        watchlist();
        Phone.press(Phone.LEFT_SOFT);
        pick("批量处理");
        Widget page = Phone.await(1101);
        StockWatchlistPanel p = (StockWatchlistPanel) Phone.field(page, "stockTable");
        // Waits up to 5 s (50 × 100 ms) for the panel's trailing empty entry; the typed digits go
        // into it.
        for (int i = 0; i < 50 && !"".equals(p.getCodes().lastElement()); i++) Thread.sleep(100);
        Phone.type("600036");                           // six digits are sent as 2000 at once
        // The name arrives only after the lookup reply, so this polls before reading the code at
        // the same index.
        for (int i = 0; i < 50 && !p.getNames().contains("招商银行"); i++) Thread.sleep(100);
        assertEquals("SH600036", p.getCodes().elementAt(p.getNames().indexOf("招商银行")));
        Phone.press(Phone.DOWN);                        // row 1: 招商银行
        Phone.press(Phone.DOWN);                        // row 2: the previous top entry
        // The list is shown in reverse with a trailing empty entry, so on screen row 1 is index
        // size-2 (the new code) and row 2 is index size-3. Moving row 2 up puts it at size-2,
        // which the next assertion checks.
        String second = (String) p.getCodes().elementAt(p.getCodes().size() - 3);
        Phone.press(Phone.LEFT);                        // 上移
        assertEquals(second, p.getCodes().elementAt(p.getCodes().size() - 2));
        Phone.press(Phone.LEFT_SOFT);
        pick("删除");
        // The delete acts on the row just moved, so `second` leaves the panel.
        assertTrue(!p.getCodes().contains(second));
        Phone.press(Phone.RIGHT_SOFT);                  // 完成
        Phone.await(1100);
        // Only 完成 copies the panel into `AppState.messages`, so these checks come after screen
        // 1100 returns.
        assertEquals("SH600036", AppState.messages.lastElement());
        assertTrue(!AppState.messages.contains(second));
    }

    @Test
    public void job3bACodeWithSeveralMatchesIsPickedFromAList() throws Exception {
        watchlist();
        Phone.press(Phone.LEFT_SOFT);
        pick("批量处理");
        StockWatchlistPanel p = (StockWatchlistPanel) Phone.field(Phone.await(1101), "stockTable");
        for (int i = 0; i < 50 && !"".equals(p.getCodes().lastElement()); i++) Thread.sleep(100);
        Phone.type("000001");                           // 上证指数 and 平安银行
        // A code that matches more than one security opens the choice list (screen 1102) instead
        // of adding directly.
        ScrollList list = (ScrollList) Phone.field(Phone.await(1102), "itemList");
        // At most three presses; the assertion after the loop fails if `SZ000001` was not reached.
        for (int i = 0; i < 3 && !"SZ000001".equals(list.getSelectedItem()); i++) Phone.press(Phone.DOWN);
        assertEquals("SZ000001", list.getSelectedItem());
        String code = "SZ000001", name = list.getSelectedSubtitle();
        Phone.press(Phone.LEFT_SOFT);                   // 确定
        Phone.await(1101);
        // The chosen entry lands just before the trailing empty entry, in both codes and names.
        assertEquals(code, p.getCodes().elementAt(p.getCodes().size() - 2));
        assertEquals(name, p.getNames().elementAt(p.getNames().size() - 2));
        Phone.press(Phone.RIGHT_SOFT);                  // 完成
        Phone.await(1100);
        assertEquals(code, AppState.messages.lastElement());
    }

    @Test
    public void job4aSyncWithoutQuoteLoginAsksForIt() throws Exception {
        watchlist();
        Phone.press(Phone.LEFT_SOFT);
        pick("自选同步");
        pick("自选股同步");
        Phone.logInAsDemo();
        Phone.await(912);
        // Logging in as demo sets the token, and the later download and merge tests depend on it.
        assertEquals("demo", AppState.token);
    }

    @Test
    public void job4bDownloadReplacesTheList() throws Exception {
        List<String> server = Phone.servers.quote.watchList("demo");
        // The server list must differ first; otherwise the equality after the download would prove
        // nothing.
        assertTrue(!new Vector(server).equals(AppState.messages));
        watchlist();
        Phone.press(Phone.LEFT_SOFT);
        pick("自选同步");
        pick("自选股下载");
        assertEquals("自选股下载成功", alert());
        assertEquals(new Vector(server), AppState.messages);
    }

    @Test
    public void job4cSyncMergesWithTheServerListAndUploadsIt() throws Exception {
        String added = addFromRanking(2);
        watchlist();
        Phone.press(Phone.LEFT_SOFT);
        pick("自选同步");
        pick("自选股同步");
        assertEquals("自选股同步成功", alert());
        // The code added just before the sync must survive the merge, and the merged list must
        // equal the server's copy afterwards.
        assertTrue(AppState.messages.contains(added));
        assertEquals(AppState.messages, new Vector(Phone.servers.quote.watchList("demo")));
    }

    @Test
    public void job5aTradeChannelSyncFailsWithoutTheCommunicationPassword() throws Exception {
        // The communication password has not been verified yet at this point, so the trade-channel
        // sync is expected to fail.
        syncScreen();
        Phone.press(Phone.LEFT_SOFT);                   // 同步 (合并)
        Phone.await(3045);
        Phone.press(Phone.LEFT_SOFT);                   // 确定
        assertEquals("　　同步失败，请重试。", message());
    }

    @Test
    public void job5bTradeChannelMergeUploadsTheList() throws Exception {
        // Opens the trade entry, moves to the password field, types it and chooses 注册验证. Screen
        // 3002 shows that the verification passed, which `job5b` needs before its sync.
        Phone.grid(2, 0);                               // 委托交易: verify the communication password
        Phone.await(3001);
        Phone.press(Phone.DOWN);
        Phone.type("123456");
        Phone.press(Phone.LEFT_SOFT);
        pick("注册验证");
        Phone.await(3002);
        syncScreen();
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3045);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　同步成功。", message());
        // The uploaded list is stored on the server under the phone's number, not under the demo
        // login.
        assertEquals(AppState.messages, new Vector(Phone.servers.quote.phoneWatchList("13800000000")));
    }

    @Test
    public void job6ColumnSettingsHideAndReorderTheWatchlistColumns() throws Exception {
        watchlist();
        Phone.press(Phone.LEFT_SOFT);
        pick("字段设置");
        Phone.await(1004);
        Phone.press(Phone.DOWN);                        // 最新
        Phone.press(Phone.FIRE);                        // hidden
        Phone.press(Phone.DOWN);                        // 涨幅%
        Phone.press(Phone.LEFT);                        // moved above 最新
        Phone.press(Phone.RIGHT_SOFT);
        TableMenu t = (TableMenu) Phone.field(Phone.await(1100), "stockTable");
        for (int i = 0; i < 50 && t.getCells() == null; i++) Thread.sleep(100);
        String[] headers = (String[]) Phone.field(t, "headers");
        // Hiding 最新 leaves 16 headers, and 涨幅% now sits before 涨跌.
        assertEquals(16, headers.length);
        assertEquals("涨幅%", headers[1]);
        assertEquals("涨跌", headers[2]);
        // The column order is persisted under `SMLS`; the string has one entry more than the 16
        // headers shown.
        assertEquals("0,2,-1,3,4,5,6,7,8,9,10,11,12,13,14,15,16", new RecordCache("DZHtianyuan1").getString("SMLS"));
    }

    @Test
    public void job7ClearDataKeepsOnlyTheIndexCodes() throws Exception {
        // Settings (grid 11), then three rows down to 数据清除 and confirm.
        Phone.grid(11, 0);
        Phone.await(920);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);                        // 数据清除
        Phone.press(Phone.FIRE);
        Phone.await(902);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　数据清除成功！", message());
        // Clearing resets the list to exactly the index codes in their order and empties the
        // registration record.
        assertArrayEquals(MarketConfig.indexCodes, AppState.messages.toArray());
        assertEquals(0, AccountStore.register.length);
    }

    // ---- the user's ways through the screens ----

    /** 涨跌排行 → the stock of row n → 加入自选; returns its code. */
    private static String addFromRanking(int n) throws Exception {
        // Grid 5 opens the ranking (4002). `n` presses select row `n`, and FIRE opens that stock's
        // page (2000), whose left-soft menu holds 加入自选.
        Phone.grid(5, 0);
        Phone.await(4002);
        for (int i = 0; i < n; i++) Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.await(2000);
        Phone.press(Phone.LEFT_SOFT);
        pick("加入自选");
        // Callers compare this value with the list's last code, so it must be the code of the
        // stock just opened.
        return AppState.appUrl;
    }

    /** 我的自选 once its quotes are in. */
    private static TableMenu watchlist() throws Exception {
        Phone.grid(1, 0);
        TableMenu t = (TableMenu) Phone.field(Phone.await(1100), "stockTable");
        // Polls for up to 5 s; after that it returns the table even if the cells are still null.
        for (int i = 0; i < 50 && t.getCells() == null; i++) Thread.sleep(100);
        return t;
    }

    /** 系统设定 → 自选同步. */
    private static void syncScreen() throws Exception {
        // Settings (grid 11), two rows down to 自选同步, then opens screen 900.
        Phone.grid(11, 0);
        Phone.await(920);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.await(900);
    }

    /** In the open menu (or its sub-list), moves the cursor to the item and chooses it. */
    private static void pick(String item) throws Exception {
        ListLayout l = (ListLayout) Phone.field(Phone.canvas.getCurrentScreen(), "list");
        // The assertion message is the missing item, so a renamed menu entry shows up by name.
        int i = Arrays.asList(l.items).indexOf(item);
        assertTrue(item, i >= 0);
        while (l.pressedIndex != i) Phone.press(l.pressedIndex < i ? Phone.DOWN : Phone.UP);
        Phone.press(Phone.FIRE);
    }

    /** The text of the alert (912) once it holds the result. */
    private static String alert() throws Exception {
        // Polls for about 10 s: an alert text ending in "..." still shows progress, and any other
        // text is the result.
        for (int i = 0; i < 100; i++) {
            Widget w = Phone.await(912);
            String s = (String) Phone.field(w, "message");
            if (!s.endsWith("...")) return s;
            Thread.sleep(100);
        }
        // Reached only if the alert kept showing progress for all 100 polls.
        throw new AssertionError("no result");
    }

    /** The text of the message page (3045) once it holds the result. */
    private static String message() throws Exception {
        for (int i = 0; i < 100; i++) {
            String s = (String) Phone.field(Phone.await(3045), "message");
            // The message page marks progress with the full-width "……", unlike the alert's "...".
            if (!s.endsWith("……")) return s;
            Thread.sleep(100);
        }
        throw new AssertionError("no result");
    }

    private static Vector copy(Vector v) {
        Vector c = new Vector();
        for (int i = 0; i < v.size(); i++) c.addElement(v.elementAt(i));
        return c;
    }
}
