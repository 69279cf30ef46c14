/*
 * Walks the trade screens against one broker state that lasts across the tests, so their name
 * order matters and a test run alone may fail. Setup points user.home at a fresh temporary
 * directory before start, so the program begins with no saved phone or account. Each test reaches
 * trade menu 3050 through open, which backs out with the right soft key or comes in again from the
 * home grid, and then picks an entry by index with choose. Replies arrive on their own time, so
 * fields are polled with until before they are read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Trading, run from the program's start against the stand-ins: the phone is
 * registered and verified, account 100001 logs in at the first branch, then each job goes from the
 * trade menu through its pages, requests and the trade stand-in's replies. The tests share one
 * program and one broker state, in name order: the buy of t04 stays open for the cancel of t07,
 * the sell of t06 fills for today's trades of t09.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeJobsTest {
    private static final String PHONE = "13800000000", COMM_PW = "123456", ACCOUNT = "100001";
    /**
     * This is not final: t16 changes the trade password to 222333, and t17 then logs in with it.
     */
    private static String password = "111111";

    @BeforeClass
    public static void start() throws Exception {
        // a phone of its own: MicroEmulator keeps the record stores under user.home
        System.setProperty("user.home", Files.createTempDirectory("trade-jobs").toString());
        Phone.start();
        Phone.await(1001);
    }

    @Test
    public void t01_tradeMenuOpensThroughRegistrationVerificationAndLogin() throws Exception {
        // Cell 2 of the home grid leads to trading. The first time, it opens registration form
        // 3000.
        choose(2);
        Phone.await(3000);
        Phone.type(PHONE);
        Phone.press(Phone.LEFT_SOFT);
        // The right soft key dismisses the registration message and returns to the grid, where
        // cell 2 now opens 3001 for the communication password.
        assertEquals("手机号码已经注册,请查收验证码", message());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(1001);
        choose(2);
        Phone.await(3001);
        Phone.press(Phone.DOWN);
        Phone.type(COMM_PW);
        Phone.press(Phone.LEFT_SOFT);
        // A correct password shows 3063, which FIRE dismisses, and then account page 3002.
        Phone.await(3063);
        Phone.press(Phone.FIRE);
        Phone.await(3002);
        // The left soft key on 3002 goes through 3063 again, into region list 3003 and branch list
        // 3004, then on to login form 3031.
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3063);
        Phone.press(Phone.FIRE);
        Phone.await(3003);
        Phone.press(Phone.FIRE);
        Phone.await(3004);
        Phone.press(Phone.FIRE);
        Phone.await(3031);
        Phone.press(Phone.DOWN);
        Phone.type(ACCOUNT);
        Phone.press(Phone.DOWN);
        Phone.type(password);
        Phone.press(Phone.LEFT_SOFT);
        Widget menu = Phone.await(3050);
        assertEquals(TradeMenuPage.class, menu.getClass());
        assertEquals("资产查询", ((String[]) Phone.field(menu, "menuItems"))[0]);
        assertTrue(TradeTables.isLoggedIn());
        // sessionTable holds the two shareholder rows, each a code and an account number. Later
        // order forms prefill their account from these rows: 0123456789 in t03 and A123456789 in
        // t06.
        assertArrayEquals(new String[][] {{"3", "A123456789"}, {"2", "0123456789"}}, TradeTables.sessionTable);
        // logged in, the home grid's 委托交易 goes straight to the trade menu
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(1001);
        choose(2);
        Phone.await(3050);
    }

    @Test
    public void t02_assetQueryListsEachCurrencyAndOpensARow() throws Exception {
        open(0, 3006);
        // There are two currency rows. The left soft key on the first one opens dialog 3064, which
        // lists its fields as label-and-value lines.
        String[][] rows = rows("dataTable", 1);
        assertEquals(2, rows.length);
        assertEquals(Arrays.asList("人民币", "100000.00", "100000.00"), Arrays.asList(rows[0]).subList(0, 3));
        assertEquals("美元", rows[1][0]);
        Phone.press(Phone.LEFT_SOFT);
        String[] lines = dialogLines();
        assertEquals("币种名称: 人民币", lines[0]);
        assertEquals("资金余额: 100000.00", lines[1]);
    }

    @Test
    public void t03_holdingsRowOpensASellOrderForItsAccountAndCode() throws Exception {
        open(1, 3012);
        String[][] rows = rows("holdingsList", 1);
        assertEquals(Arrays.asList("浦发银行", "1000", "1000"), Arrays.asList(rows[0]).subList(0, 3));
        assertEquals(Arrays.asList("平安银行", "500"), Arrays.asList(rows[1]).subList(0, 2));
        // The second holding's row opens a sell order prefilled with its account, its code and the
        // 500 available shares. Item 4 fills later, hence the until.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        InputForm form = (InputForm) Phone.field(Phone.await(3007), "orderList");
        until(() -> form.itemText(4).length() > 0);
        assertEquals("卖出", Phone.field(Phone.currentScreen(), "actionName"));
        assertEquals("0123456789", form.itemText(0));
        assertEquals("000001", form.itemText(1));
        assertEquals("500", form.itemText(4));
    }

    @Test
    public void t04_buyOrderAtATypedPriceIsSubmitted() throws Exception {
        InputForm form = order(2, "600036");
        assertEquals("招商银行", ((String[]) Phone.field(Phone.currentScreen(), "columnTitles"))[5]);
        // Items 6 and 7 hold the two prices that come with the code, 37.62 and 30.78.
        assertEquals("37.62", form.itemText(6));
        assertEquals("30.78", form.itemText(7));
        Phone.press(Phone.DOWN);
        // DOWN reaches the price field, and each # removes one character until the field is empty.
        while (form.itemText(2).length() > 0) {
            Phone.press('#');
        }
        // The star types the decimal point: 34*00 appears as 34.00 in the confirmation.
        Phone.type("34*00");
        Phone.press(Phone.DOWN);
        Phone.type("200");
        Phone.press(Phone.LEFT_SOFT);
        String[] lines = dialogLines();
        assertEquals("股票代码: 600036", lines[1]);
        assertEquals("买入价格：34.00", lines[3]);
        assertEquals("买入数量: 200", lines[4]);
        // Confirming submits the order; message waits past any 请稍候 page for the result.
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(message().startsWith("　　委托请求提交成功。合同号为："));
    }

    @Test
    public void t05_buyWithoutQuantityIsRefusedByThePage() throws Exception {
        order(2, "600036");
        // With no quantity entered, the page refuses before anything is sent.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　股票代码、价格、数量都必须填写。", message());
    }

    @Test
    public void t06_sellOrderFromTheMenuFillsAtTheBid() throws Exception {
        InputForm form = order(3, "600000");
        assertEquals("1000", form.itemText(4));
        assertEquals("A123456789", form.itemText(0));
        // Two DOWNs reach the quantity and keep the prefilled price. The title of dialog 3064
        // shows that this is a sell.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type("100");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("卖出确认", Phone.field(Phone.await(3064), "title"));
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(message().startsWith("　　委托请求提交成功。合同号为："));
    }

    @Test
    public void t07_cancelTheOpenBuyOrder() throws Exception {
        open(4, 3008);
        // The only open order is t04's buy. The fifth line of the cancel dialog carries rows[0][6]
        // as its order number.
        String[][] rows = rows("recordList", 1);
        assertEquals(1, rows.length);
        assertEquals(Arrays.asList("招商银行", "200", "34.00", "买入"), Arrays.asList(rows[0]).subList(0, 4));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("委托编号: " + rows[0][6], dialogLines()[4]);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("撤单请求已提交", message());
        Phone.press(Phone.RIGHT_SOFT);
        // Back on 3008 the list reloads. cellValues stays null until the reply arrives, then holds
        // no rows.
        Widget list = Phone.await(3008);
        until(() -> ((QueryPage) list).cellValues != null);
        assertEquals(0, ((QueryPage) list).cellValues.length);
    }

    @Test
    public void t08_todaysOrdersShowTheirStatesAndDetails() throws Exception {
        open(6, 3009);
        // This needs two rows: t04's cancelled buy and t06's filled sell. Detail 3047 starts with
        // the contract number from column 9.
        String[][] rows = rows("listView", 2);
        assertEquals(Arrays.asList("招商银行", "已撤"), Arrays.asList(rows[0]).subList(0, 2));
        assertEquals(Arrays.asList("浦发银行", "已成", "100"), Arrays.asList(rows[1]).subList(0, 3));
        Phone.press(Phone.LEFT_SOFT);
        Widget detail = Phone.await(3047);
        assertEquals("合 同 号: " + rows[0][9], ((String[]) Phone.field(detail, "lines"))[0]);
    }

    @Test
    public void t09_todaysTradesListTheFill() throws Exception {
        open(5, 3010);
        // The only trade today is t06's fill of 100 shares.
        String[][] rows = rows("recordList", 1);
        assertEquals(1, rows.length);
        assertEquals(Arrays.asList("浦发银行", "100"), Arrays.asList(rows[0]).subList(0, 2));
        assertEquals("卖出", rows[0][3]);
    }

    @Test
    public void t10_historyDateRangeDefaultsToTheLastThirtyDaysAndNeedsBothDates() throws Exception {
        open(7, 3078);
        // The history menu has six entries. Its query form defaults to 30 days ago and today,
        // computed by day.
        assertEquals(6, ((String[]) Phone.field(Phone.currentScreen(), "menuItems")).length);
        choose(0);
        InputForm form = (InputForm) Phone.field(Phone.await(3033), "fieldTable");
        assertEquals(day(-30), form.itemText(0));
        assertEquals(day(0), form.itemText(1));
        // With the start date cleared, the page refuses the query.
        while (form.itemText(0).length() > 0) {
            Phone.press('#');
        }
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　起始日期和结束日期都必须填写。", message());
    }

    @Test
    public void t11_historicalTradesInTheRange() throws Exception {
        String[][] rows = history(0, 3011);
        // The default range reaches back to the buy three days ago.
        assertEquals(3, rows.length);
        assertEquals(Arrays.asList("招商银行", "200", "34.00", "买入", day(-3)), Arrays.asList(rows[0]).subList(0, 5));
        assertEquals(Arrays.asList("浦发银行", "100"), Arrays.asList(rows[2]).subList(0, 2));
    }

    @Test
    public void t12_historicalOrdersInTheRange() throws Exception {
        String[][] rows = history(1, 3058);
        assertEquals(5, rows.length);
        assertEquals(Arrays.asList("万科A", "已撤"), Arrays.asList(rows[1]).subList(0, 2));
        assertEquals(day(-5), rows[1][10]);
    }

    @Test
    public void t13_fundFlowInTheRange() throws Exception {
        String[][] rows = history(2, 3051);
        assertEquals(Arrays.asList(day(-2), "0", "银行转证券", "10000.00", "103195.00"), Arrays.asList(rows[2]));
        assertEquals("证券卖出", rows[rows.length - 1][2]);
    }

    @Test
    public void t14_newShareNumbersLotteryWinsAndDeliveryNotes() throws Exception {
        // history reads stockList for 3013 and recordList for every other screen.
        String[][] rows = history(3, 3013);
        assertEquals(2, rows.length);
        assertEquals(Arrays.asList("示例新股", "10001000", "8", day(-10)), Arrays.asList(rows[0]).subList(0, 4));
        rows = history(4, 3087);
        assertEquals(1, rows.length);
        assertEquals(Arrays.asList(day(-8), "732999", "示例新股", "10001003"), Arrays.asList(rows[0]).subList(0, 4));
        open(7, 3078);
        // Entry 5's form has 全部 as its third field; its result, 3088, is read directly.
        choose(5);
        assertEquals("全部", ((InputForm) Phone.field(Phone.await(3033), "fieldTable")).itemText(2));
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3088);
        rows = rows("recordList", 1);
        assertEquals(3, rows.length);
        assertEquals(Arrays.asList(day(-1), "600036", "招商银行"), Arrays.asList(rows[1]).subList(0, 3));
    }

    @Test
    public void t15_warrantExercise() throws Exception {
        open(11, 3056);
        InputForm form = (InputForm) Phone.field(Phone.currentScreen(), "stockTable");
        // Typing code 580001 fills the name, the price and the largest quantity. Two DOWNs then
        // reach the quantity.
        Phone.press(Phone.DOWN);
        Phone.type("580001");
        until(() -> form.itemText(5).length() > 0);
        assertEquals("示例认购权证", form.itemText(4));
        assertEquals("0.82", form.itemText(2));
        assertEquals("5000", form.itemText(5));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type("1000");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("行权数量：1000", dialogLines()[4]);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(message().startsWith("　　委托请求提交成功。合同号为："));
    }

    @Test
    public void t16_timeoutProtectionAndTradePassword() throws Exception {
        open(12, 3079);
        choose(0);
        Phone.await(3046);
        // Seven LEFTs followed by saving leave timeoutMinutes at 5.
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3079);
        assertEquals(5, AccountStore.timeoutMinutes);
        choose(1);
        Phone.await(3048);
        Phone.type(password);
        // The two new passwords differ, so the page refuses them.
        Phone.press(Phone.DOWN);
        Phone.type("222333");
        Phone.press(Phone.DOWN);
        Phone.type("222334");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　两次输入的新密码不一致。", message());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(3048);
        // Back on 3048 the fields are kept. # removes the final 4 of 222334, and 3 makes it
        // 222333, matching the first entry.
        Phone.press('#');
        Phone.type("3");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　交易密码修改成功。", message());
        // Stored so that t17 and any later login use the new password.
        password = "222333";
    }

    @Test
    public void t17_switchAccountLogsInAgainWithTheNewPassword() throws Exception {
        open(12, 3079);
        // Switching the account logs out and opens 3002. The login form is prefilled with the
        // saved account as item 1, and only the password is typed.
        choose(2);
        Phone.await(3002);
        assertFalse(TradeTables.isLoggedIn());
        Phone.press(Phone.FIRE);
        InputForm form = (InputForm) Phone.field(Phone.await(3031), "form");
        assertEquals(ACCOUNT, form.itemText(1));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type(password);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3050);
        assertTrue(TradeTables.isLoggedIn());
    }

    @Test
    public void t18_logoutStopsTheKeepAliveAndEndsTheSession() throws Exception {
        // The keep-alive runs while logged in. Logging out through entry 13 and its confirmation
        // stops it, and after that grid cell 2 leads to 3002 instead of the trade menu.
        assertTrue("keep-alive running", (Boolean) Phone.field(KeepAliveTimer.getInstance(), "running"));
        open(13, 3030);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(1001);
        assertFalse(TradeTables.isLoggedIn());
        assertFalse("keep-alive stopped", (Boolean) Phone.field(KeepAliveTimer.getInstance(), "running"));
        choose(2);
        Phone.await(3002);
    }

    // ---- helpers ----

    /** The trade menu (from wherever a test left off, backing out as the user does), then its item. */
    private static void open(int item, int screenId) throws Exception {
        // At most 12 rounds. On the home grid, cell 2 opens the menu again; on any other screen,
        // the right soft key backs out one step with a 300 ms pause. If 3050 is not reached by
        // then, the item is chosen on whatever screen is current.
        for (int i = 0; i < 12 && Phone.currentScreen().getId() != 3050; i++) {
            if (Phone.currentScreen().getId() == 1001) {
                choose(2);
                Phone.await(3050);
            } else {
                Phone.press(Phone.RIGHT_SOFT);
                Thread.sleep(300);
            }
        }
        choose(item);
        Phone.await(screenId);
    }

    /** Buy (2) or sell (3) from the trade menu with the code typed, once its quote and quantity are in. */
    private static InputForm order(int item, String code) throws Exception {
        open(item, 3007);
        // The form is read before the code is typed. order returns once item 4 has been filled in
        // response to the code.
        InputForm form = (InputForm) Phone.field(Phone.currentScreen(), "orderList");
        Phone.press(Phone.DOWN);
        Phone.type(code);
        until(() -> form.itemText(4).length() > 0);
        return form;
    }

    /** A history query with the default dates: its rows. */
    private static String[][] history(int item, int screenId) throws Exception {
        open(7, 3078);
        choose(item);
        Phone.await(3033);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(screenId);
        // history opens the menu, takes the entry, and submits form 3033 with its default dates.
        return rows(screenId == 3013 ? "stockList" : "recordList", 1);
    }

    /** Moves the current page's grid or list to index and selects it. */
    private static void choose(int index) throws Exception {
        Widget page = Phone.currentScreen();
        // Scans the declared fields of the page's class and of its superclasses, stopping before
        // BasePage. The first field holding an ImageGridPanel or a ScrollList is driven.
        for (Class<?> k = page.getClass(); k != BasePage.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                f.setAccessible(true);
                Object list = f.get(page);
                if (list instanceof ImageGridPanel || list instanceof ScrollList) {
                    boolean grid = list instanceof ImageGridPanel;
                    for (int i = 0; i < 30; i++) {
                        int at = grid ? ((ImageGridPanel) list).getSelectedIndex() : ((ScrollList) list).getSelectedIndex();
                        if (at == index) {
                            Phone.press(Phone.FIRE);
                            return;
                        }
                        // Grids move with RIGHT and LEFT, lists with DOWN and UP, one press per
                        // round with the selection read again each time, then FIRE at the index.
                        // For example, a list at 0 with index 2 gets DOWN, DOWN, FIRE. After 30
                        // presses without reaching the index, the scan goes on to later fields.
                        Phone.press(at < index ? (grid ? Phone.RIGHT : Phone.DOWN) : (grid ? Phone.LEFT : Phone.UP));
                    }
                }
            }
        }
        // Thrown only when no field's list reached the index, including when the page's class is
        // BasePage itself.
        throw new AssertionError("no list to choose from on " + page.getClass().getName());
    }

    /** The table of the current page once it holds at least min rows. */
    private static String[][] rows(String field, int min) throws Exception {
        Widget page = Phone.currentScreen();
        until(() -> {
            String[][] cells = ((TableMenu) Phone.field(page, field)).getCells();
            return cells != null && cells.length >= min;
        });
        // The table is read again after the check, so the return value may be newer than the one
        // that passed.
        return ((TableMenu) Phone.field(page, field)).getCells();
    }

    /** The text of the message page shown next (not a "please wait" one). */
    private static String message() throws Exception {
        // Waits until the current screen is a MessagePage whose text does not end with 请稍候……, so
        // the result is read and not the waiting notice.
        until(() -> Phone.currentScreen() instanceof MessagePage && !((String) Phone.field(Phone.currentScreen(), "message")).endsWith("请稍候……"));
        return (String) Phone.field(Phone.currentScreen(), "message");
    }

    private static String[] dialogLines() throws Exception {
        Widget dialog = Phone.await(3064);
        // The lines are filled after the dialog appears, so they are polled until they are not
        // null.
        until(() -> Phone.field(dialog, "lines") != null);
        return (String[]) Phone.field(dialog, "lines");
    }

    private static String day(int offset) {
        // The L suffix makes the product a long: offset −30 gives −2 592 000 000 ms without int
        // overflow. The result is formatted as yyyyMMdd in the default time zone.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    private static void until(Check check) throws Exception {
        // Polls at most 150 times at 100 ms, about 15 seconds plus the checks' own time. An
        // exception thrown by the check ends the wait at once instead of being retried.
        for (int i = 0; i < 150; i++) {
            if (check.holds()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out on " + Phone.currentScreen().getClass().getSimpleName() + " " + Phone.currentScreen().getId());
    }
}
