/*
 * Drives the app with key presses and reads page state by reflection to check each fund screen end
 * to end. A test opens its menu entry, fills the form, confirms, then compares the shown message
 * or rows with the account data from Phone.customer and Phone.customerList. Tests run in name
 * order because the static loggedIn flag means only the first call to home registers and logs in
 * to trading; later tests reuse that session. waitFor polls each condition, since replies arrive
 * asynchronously.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The fund jobs: each test starts on the home grid, goes 委托交易 → 开放基金 (or 场内基金) →
 * the menu entry, types and confirms as the user does, and checks what the page shows and what the
 * trade stand-in then holds for account 100001.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FundJobsTest {
    /**
     * Static because JUnit creates a new instance for each test method; an instance field would
     * force a login in every test.
     */
    private static boolean loggedIn;

    @Test
    public void a01_browseFundInformation() throws Exception {
        open(0, 3053);
        // Rows are filled when the reply arrives, so the field is awaited before it is read.
        waitFor(() -> Phone.field(Phone.currentScreen(), "rows") != null);
        String[][] rows = (String[][]) Phone.field(Phone.currentScreen(), "rows");
        assertArrayEquals(new String[] {"易方达消费行业", "3.2156", "乙基金管理公司", "02", "正常", "110022"}, rows[1]);
        Phone.press(Phone.FIRE);
        // The message argument is evaluated first, so Phone.await(3047) runs before the condition
        // reads the current screen's message.
        assertTrue((String) Phone.field(Phone.await(3047), "message"), ((String) Phone.field(Phone.currentScreen(), "message")).contains("基金名称: 华夏成长"));
    }

    @Test
    public void a02_subscribeAsksForTheAmountThenSubmits() throws Exception {
        open(1, 3014);
        code("000009");
        // Field 3 gets the fund name and field 2 its reply data only after the code lookup
        // returns.
        waitFor(() -> "易方达天天理财".equals(values()[3]) && values()[2] != null);
        // Submitting with no amount must give the prompt; RIGHT_SOFT dismisses it back to 3014.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　请输入认购金额", message(""));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(3014);
        Phone.press(Phone.DOWN);
        Phone.type("1000");
        Phone.press(Phone.LEFT_SOFT);
        // 3064 is the confirmation page; LEFT_SOFT there confirms.
        Phone.await(3064);
        Phone.press(Phone.LEFT_SOFT);
        Map<String, String> order = order(message("基金认购已提交，合同号是"));
        assertEquals("0", order.get("1088"));
        assertEquals("1000.00", order.get("1093"));
    }

    @Test
    public void a03_purchaseGoesOnAfterTheRiskWarning() throws Exception {
        open(2, 3014);
        code("110022");
        waitFor(() -> "易方达消费行业".equals(values()[3]));
        Phone.press(Phone.DOWN);
        Phone.type("5000");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3064);
        Phone.press(Phone.LEFT_SOFT);
        // Purchase adds a risk warning after 3064 that must be accepted with one more LEFT_SOFT.
        assertTrue(message("风险等级高于").endsWith("是否继续？"));
        Phone.press(Phone.LEFT_SOFT);
        Map<String, String> order = order(message("基金申购已提交，合同号是"));
        assertEquals("1", order.get("1088"));
        assertEquals("5000.00", order.get("1093"));
    }

    @Test
    public void a04_redeemShowsTheRedeemableSharesAndSubmits() throws Exception {
        open(3, 3015);
        code("000009");
        waitFor(() -> "易方达天天理财".equals(values()[4]) && values()[3] != null);
        Map<String, String> held = fundPos("000009");
        // Redeemable shares are "_sh" minus "_frz", with "_frz" taken as 0 when absent, to two
        // decimals: "_sh" 5000 and "_frz" 1200 give "3800.00".
        assertEquals(String.format("%.2f", Double.parseDouble(held.get("_sh")) - Double.parseDouble(held.getOrDefault("_frz", "0"))), values()[3]);
        Phone.press(Phone.DOWN);
        Phone.type("1000");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3064);
        Phone.press(Phone.LEFT_SOFT);
        Map<String, String> order = order(message("　　委托请求提交成功。合同号为："));
        assertEquals("2", order.get("1088"));
        // Redemption stores the quantity under "1111", where subscribe and purchase use "1093".
        assertEquals("1000.00", order.get("1111"));
    }

    @Test
    public void a05_dividendModeNeedsSixDigitsThenChangesTheMode() throws Exception {
        open(4, 3062);
        Phone.type("11002");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　基金代码必须为完整的6位。", message(""));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(3062);
        // The field keeps its text, so "2" completes "11002" to the six-digit "110022" used below.
        Phone.type("2");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3064);
        Phone.press(Phone.LEFT_SOFT);
        message("　　委托请求提交成功。合同号为：");
        // The new mode shows in the position's "1096".
        assertEquals("0", fundPos("110022").get("1096"));
    }

    @Test
    public void a06_convertGoesOnAfterTheRiskQuestion() throws Exception {
        open(5, 3061);
        code("000009");
        waitFor(() -> "乙基金管理公司".equals(values()[1]) && values()[5] != null);
        // Three DOWN presses move from the source fund to the target code row; after the target
        // loads, three more reach the amount.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        code("110022");
        waitFor(() -> "易方达消费行业".equals(values()[4]));
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.type("100");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3064);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(message("风险等级高于").endsWith("是否继续进行转换？"));
        Phone.press(Phone.LEFT_SOFT);
        Map<String, String> order = order(message("转换申请已提交，合同号"));
        assertEquals("110022", order.get("1095"));
        assertEquals("100.00", order.get("1111"));
    }

    @Test
    public void a07_cancelFundOrder() throws Exception {
        open(1, 3014);
        code("000009");
        waitFor(() -> values()[2] != null);
        Phone.press(Phone.DOWN);
        Phone.type("300");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3064);
        Phone.press(Phone.LEFT_SOFT);
        // Everything up to and including 合同号是 is removed, leaving the contract number.
        String contract = message("合同号是").replaceAll(".*合同号是", "");
        open(6, 3019);
        waitFor(() -> Phone.field(Phone.currentScreen(), "cellValues") != null);
        String[][] cells = (String[][]) Phone.field(Phone.currentScreen(), "cellValues");
        int row = 0;
        while (!cells[row][6].equals(contract)) {
            row++;
        }
        // One DOWN per row moves focus from row 0 onto the matching order.
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3064);
        Phone.press(Phone.LEFT_SOFT);
        // Cancelling is asynchronous, so the test waits until the order's "1043" reads 已撤.
        waitFor(() -> "已撤".equals(orderByContract(contract).get("1043")));
    }

    @Test
    public void a08_queryFundOrdersOfADateRange() throws Exception {
        open(7, 3033);
        for (int i = 0; i < 8; i++) {
            Phone.press(Phone.LEFT);
        }
        // Removing the dashes from the ISO date yields the eight-digit yyyyMMdd form, here ten
        // days back.
        Phone.type(java.time.LocalDate.now().minusDays(10).toString().replace("-", ""));
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3018);
        waitFor(() -> Phone.field(Phone.currentScreen(), "rows") != null);
        String[][] rows = (String[][]) Phone.field(Phone.currentScreen(), "rows");
        // The expected order is six days old, inside the ten-day range typed above.
        assertArrayEquals(new String[] {"易方达消费行业", "已成", "0", "10000.00", "申购", date(6), "601", "110022"}, rows[0]);
    }

    @Test
    public void a09_fundTradeHistory() throws Exception {
        open(8, 3033);
        // The default range is accepted as shown.
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3020);
        waitFor(() -> Phone.field(Phone.currentScreen(), "rows") != null);
        String[][] rows = (String[][]) Phone.field(Phone.currentScreen(), "rows");
        assertArrayEquals(new String[] {"易方达消费行业", date(5), "3000.00", "申购", date(6), "110022"}, rows[0]);
    }

    @Test
    public void a10_fundShareDetails() throws Exception {
        open(9, 3021);
        waitFor(() -> Phone.field(Phone.currentScreen(), "rows") != null);
        String[][] rows = (String[][]) Phone.field(Phone.currentScreen(), "rows");
        assertEquals("易方达消费行业", rows[1][0]);
        assertEquals("110022", rows[1][5]);
        assertEquals(String.format("%.2f", Double.parseDouble(fundPos("110022").get("_sh"))), rows[1][1]);
    }

    @Test
    public void a11_openFundAccountNeedsTheAccountForAnAddedOne() throws Exception {
        open(10, 3064);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3025);
        // Two entries must be loaded; FIRE then picks the focused first one.
        waitFor(() -> ((java.util.Vector<?>) Phone.field(Phone.currentScreen(), "names")).size() == 2);
        Phone.press(Phone.FIRE);
        Phone.await(3026);
        waitFor(() -> Phone.field(Phone.currentScreen(), "accountInfo") != null);
        Phone.press(Phone.DOWN);
        // RIGHT changes the choice in the focused second field, after which submitting without a
        // fund account is refused.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　基金账号必须填写。", message(""));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(3026);
        // LEFT restores the earlier choice, which fills the address into field 3.
        Phone.press(Phone.LEFT);
        assertEquals("上海市示例路1号", values()[3]);
        Phone.press(Phone.LEFT_SOFT);
        message("　　开户请求提交成功。合同号为：");
        List<Map<String, String>> accounts = Phone.customerList("fundaccts");
        // The newly opened account is the last entry of "fundaccts".
        assertEquals("01", accounts.get(accounts.size() - 1).get("1115"));
    }

    @Test
    public void a12_viewFundAccounts() throws Exception {
        open(11, 3022);
        waitFor(() -> Phone.field(Phone.currentScreen(), "rows") != null);
        String[][] rows = (String[][]) Phone.field(Phone.currentScreen(), "rows");
        assertArrayEquals(new String[] {"乙基金管理公司", "F0200001", "张三", "20200315"}, rows[0]);
    }

    @Test
    public void a13_riskQuestionnaireStoresTheLevel() throws Exception {
        // Five questionnaire pages, each answered with two DOWN presses and LEFT_SOFT; the
        // resulting level must land in AppSettings.riskLevel.
        open(13, 3064);
        for (int i = 0; i < 5; i++) {
            Phone.await(3064);
            Phone.press(Phone.DOWN);
            Phone.press(Phone.DOWN);
            Phone.press(Phone.LEFT_SOFT);
        }
        assertEquals("　　答题成功！您当前的风险等级为：积极型", message("答题成功"));
        assertEquals("积极型", AppSettings.riskLevel);
    }

    @Test
    public void a14_regularInvestmentPlanChecksTheMinimum() throws Exception {
        open(12, 3068);
        Phone.type("000009");
        // Field 8 shows "100" once the fund's data has arrived; the 50 typed below is less than
        // that and is refused.
        waitFor(() -> "100".equals(values()[8]));
        Phone.press(Phone.DOWN);
        Phone.type("50");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　每期投资金额小于最低认购金额", message(""));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(3068);
        // "0" is appended to the kept "50", giving the "500.00" checked below.
        Phone.type("0");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3064);
        Phone.press(Phone.LEFT_SOFT);
        String contract = message("基金定投已提交，合同号是").replaceAll(".*合同号是", "");
        Map<String, String> plan = Phone.customerList("plans").get(0);
        assertEquals(contract, plan.get("1042"));
        assertEquals("500.00", plan.get("1093"));
    }

    @Test
    public void a16_exchangeFundPurchase() throws Exception {
        exchangeFund(1, 3016);
        Phone.press(Phone.DOWN);
        code("510050");
        waitFor(() -> "上证50ETF".equals(values()[4]) && values()[3] != null);
        Phone.press(Phone.DOWN);
        Phone.type("10000");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3064);
        Phone.press(Phone.LEFT_SOFT);
        Map<String, String> order = stockOrder(message("　　委托请求提交成功。合同号为："));
        assertEquals("0", order.get("1026"));
        assertEquals("4100", order.get("1040"));
    }

    @Test
    public void a17_exchangeFundRedemptionNeedsTheShares() throws Exception {
        exchangeFund(2, 3017);
        Phone.press(Phone.DOWN);
        code("510050");
        waitFor(() -> "上证50ETF".equals(values()[4]) && values()[3] != null);
        // Field 3 shows the held "_qty" with no decimals, for example "2000.0" as "2000".
        assertEquals(String.format("%.0f", Double.parseDouble(position("510050").get("_qty"))), values()[3]);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　基金代码和赎回份额都必须填写。", message(""));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(3017);
        Phone.press(Phone.DOWN);
        Phone.type("1000");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3064);
        Phone.press(Phone.LEFT_SOFT);
        Map<String, String> order = stockOrder(message("　　委托请求提交成功。合同号为："));
        assertEquals("1", order.get("1026"));
        assertEquals("1000", order.get("1040"));
    }

    // ---- helpers ----

    /** Logs in once (phone binding, communication password, branch, trade login), then returns to the grid. */
    private static void home() throws Exception {
        // Phone.start runs on every call, but registration and login happen only on the first.
        Phone.start();
        if (!loggedIn) {
            Phone.await(1001);
            Phone.press(Phone.FIRE);
            Phone.register();
            tradeMenu();
            loggedIn = true;
        }
        Phone.home(200);
    }

    /** The grid's 委托交易: the trade menu, through the verification and trade login the first time. */
    private static void tradeMenu() throws Exception {
        Phone.await(1001);
        Object grid = Phone.field(Phone.currentScreen(), "menuList");
        Method index = grid.getClass().getMethod("getSelectedIndex");
        // Moves the grid selection one step at a time toward index 2, RIGHT when below and LEFT
        // when above.
        while ((Integer) index.invoke(grid) != 2) {
            Phone.press((Integer) index.invoke(grid) < 2 ? Phone.RIGHT : Phone.LEFT);
        }
        Phone.press(Phone.FIRE);
        // Only the first visit passes through verification and trade login; later visits land
        // directly on 3050.
        if (!loggedIn) {
            Phone.logInToTrading();
        }
        Phone.await(3050);
    }

    /** 开放基金 entry item, landing on screen id. */
    private static void open(int item, int id) throws Exception {
        home();
        tradeMenu();
        // Eight DOWN presses reach the entry that opens submenu 3027; exchangeFund uses nine for
        // 3028.
        for (int i = 0; i < 8; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.await(3027);
        for (int i = 0; i < item; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.await(id);
    }

    /** 场内基金 entry item, landing on screen id. */
    private static void exchangeFund(int item, int id) throws Exception {
        home();
        tradeMenu();
        for (int i = 0; i < 9; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.await(3028);
        for (int i = 0; i < item; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.await(id);
    }

    /** A fund code through the letter input that the code row opens: '*' twice switches to digits. */
    private static void code(String digits) throws Exception {
        // The current screen id is kept so the test can wait for the return from letter input
        // 1400.
        int page = Phone.currentScreen().getId();
        Phone.press(Phone.FIRE);
        Phone.await(1400);
        Phone.type("**" + digits);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(page);
    }

    /** The form values of the page shown. */
    private static Object[] values() throws Exception {
        // Only fields declared by the page's own class are searched; the first one of type
        // InputForm is used.
        for (Field f : Phone.currentScreen().getClass().getDeclaredFields()) {
            if (f.getType() == InputForm.class) {
                f.setAccessible(true);
                return ((InputForm) f.get(Phone.currentScreen())).values;
            }
        }
        throw new AssertionError("no form on " + Phone.currentScreen());
    }

    /** The text of the message page once it contains part. */
    private static String message(String part) throws Exception {
        // An empty part matches any message, which the callers use to read the text whole.
        waitFor(() -> Phone.currentScreen() instanceof MessagePage && ((String) Phone.field(Phone.currentScreen(), "message")).contains(part));
        return (String) Phone.field(Phone.currentScreen(), "message");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 150 tries 100 ms apart, about 15 seconds. A RuntimeException inside the condition,
        // such as a cast or index error on data not yet loaded, counts as not ready. After success
        // it waits 150 ms more before returning.
        for (int i = 0; i < 150; i++) {
            try {
                if (condition.call()) {
                    Thread.sleep(150);
                    return;
                }
            } catch (RuntimeException ignored) {
            }
            Thread.sleep(100);
        }
        throw new AssertionError("waited in vain on " + Phone.currentScreen().getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> fundPos(String code) throws Exception {
        // Fund holdings of the customer, keyed by fund code.
        return ((Map<String, Map<String, String>>) Phone.field(Phone.customer(), "funds")).get(code);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> position(String code) throws Exception {
        return ((Map<String, Map<String, String>>) Phone.field(Phone.customer(), "pos")).get(code);
    }

    /** The fund order whose contract number ends the message. */
    private static Map<String, String> order(String message) throws Exception {
        // The greedy pattern strips everything up to the last non-digit, so "…合同号是123" leaves
        // "123".
        return orderByContract(message.replaceAll(".*[^0-9]", ""));
    }

    private static Map<String, String> orderByContract(String contract) throws Exception {
        for (Map<String, String> o : Phone.customerList("fundorders")) {
            if (o.get("1042").equals(contract)) {
                return o;
            }
        }
        throw new AssertionError("no fund order " + contract);
    }

    /** The stock order whose contract number ends the message. */
    private static Map<String, String> stockOrder(String message) throws Exception {
        for (Map<String, String> o : Phone.customerList("orders")) {
            // Matches when the message ends with the full-width colon followed by the order's
            // contract number.
            if (message.endsWith("：" + o.get("1042"))) {
                return o;
            }
        }
        throw new AssertionError("no order for " + message);
    }

    private static String date(int daysAgo) {
        // Today minus daysAgo as eight digits yyyyMMdd, the form the pages show.
        return java.time.LocalDate.now().minusDays(daysAgo).toString().replace("-", "");
    }
}
