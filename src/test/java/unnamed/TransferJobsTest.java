/*
 * Drives the running program key by key through the bank-securities transfer menu and checks each
 * page's reply and the balances kept in the server's bank and cash lists. Tests run in name order
 * and depend on it, because balances and journals asserted later include the transfers of earlier
 * tests. For example, g1 moves 1000 in and g2 moves 500 out, and g4 then expects 49500. Each test
 * calls open, which returns to the home grid and walks 委托交易 and the transfer menu down to one
 * entry. Replies arrive asynchronously, so the helpers poll page fields and message pages instead
 * of reading them once.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Bank-securities transfer: from the home grid through 委托交易 and 银证转账 to each page,
 * against the trade stand-in's account 100001 (bank password 333333, fund password 222222).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransferJobsTest {
    /** From the program's start: bind the phone, verify its communication password, log in to the trade account. */
    @BeforeClass
    public static void logIn() throws Exception {
        Phone.start();
        // FIRE on the home grid leads into the phone registration that Phone.register completes.
        Phone.await(1001);
        Phone.press(Phone.FIRE);
        Phone.register();
        // Before the trade login, 委托交易 is expected to show screen 3001; open later expects 3050
        // from the same keys.
        trade(3001);
        Phone.logInToTrading();
    }

    /** 委托交易, the third entry of the home grid. */
    private static void trade(int screenId) throws Exception {
        Phone.await(1001);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.await(screenId);
    }

    /** Back to the home grid, then 委托交易, 银证转账 and the transfer menu's entry at index. */
    private static BasePage open(int index, int screenId) throws Exception {
        // Starting each test from the home grid makes the key sequence independent of whatever
        // screen the previous test left open.
        Phone.home(0);
        trade(3050);
        // Ten DOWN presses reach the transfer entry of the trade menu, which must open screen
        // 3029.
        for (int i = 0; i < 10; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.await(3029);
        // index counts DOWN presses from the menu's first entry, so 0 is bank to securities, 1
        // securities to bank, and so on as the tests use them.
        for (int i = 0; i < index; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        return (BasePage) Phone.await(screenId);
    }

    /** The page's field once the stand-in's reply has filled it (element index of an array, or -1 for the field). */
    private static Object loaded(Object page, String name, int index) throws Exception {
        // Polls up to 100 times at 100 ms, about ten seconds, because the page is filled when the
        // reply arrives. For index >= 0 the field must be an array, and an array present with a
        // null slot still counts as not loaded.
        for (int i = 0; i < 100; i++) {
            Object v = Phone.field(page, name);
            v = v != null && index >= 0 ? ((Object[]) v)[index] : v;
            if (v != null) {
                return v;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(name + " not loaded");
    }

    /** The text of the message page that ends the step (not a "please wait" one). */
    private static String message() throws Exception {
        for (int i = 0; i < 100; i++) {
            Widget w = Phone.canvas.getCurrentScreen();
            // Skips message pages whose text contains 请稍候, the interim notice, and keeps polling
            // for the final one; after about ten seconds it fails and names the screen being
            // shown.
            if (w instanceof MessagePage && !((String) Phone.field(w, "message")).contains("请稍候")) {
                return (String) Phone.field(w, "message");
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message; showing " + Phone.canvas.getCurrentScreen().getClass().getName());
    }

    /** The left soft key, then the confirm dialog's left soft key. */
    private static void submitAndConfirm() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        confirm();
    }

    private static void confirm() throws Exception {
        // Awaiting 3064 makes sure the second LEFT_SOFT reaches the confirm dialog and not the
        // form behind it.
        Phone.await(3064);
        Phone.press(Phone.LEFT_SOFT);
    }

    private static void down(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Phone.press(Phone.DOWN);
        }
    }

    /** The trade stand-in's row of list (bank, cash) whose key has value. */
    private static Map<String, String> broker(String list, String key, String value) throws Exception {
        // Returns the first row whose key column equals value; calling equals on value lets rows
        // without that column simply not match.
        for (Map<String, String> row : Phone.customerList(list)) {
            if (value.equals(row.get(key))) {
                return row;
            }
        }
        throw new AssertionError(list + " " + value);
    }

    private static double balance(String list, String key, String value) throws Exception {
        // Throws if the row lacks _bal or the text is not a number, which fails the test.
        return Double.parseDouble(broker(list, key, value).get("_bal"));
    }

    @Test
    public void g1BankToSecuritiesMovesTheAmountOutOfTheBank() throws Exception {
        BasePage page = open(0, 3023);
        // The array is taken before loading and read again after loaded returns, so the test
        // relies on the reply filling this same array. Element 0 holds the bank choices as a
        // String array; element 4 is the fund password field.
        Object[] values = (Object[]) Phone.field(page, "fieldValues");
        assertEquals("工商银行(人民币)", ((String[]) loaded(page, "fieldValues", 0))[0]);
        assertEquals("mode 1 of 1303: the fund password is not asked", "无需填写", values[4]);
        // Two DOWN presses reach the amount, one more the bank password.
        down(2);
        Phone.type("1000");
        down(1);
        Phone.type("333333");
        submitAndConfirm();
        assertTrue(message().startsWith("银行转证券成功"));
        // The implied starting balances are 50000 in the bank and 100000 in cash: 50000 - 1000 =
        // 49000 and 100000 + 1000 = 101000.
        assertEquals(49000, balance("bank", "1186", "01"), 1e-6);
        assertEquals(101000, balance("cash", "1017", "100001"), 1e-6);
    }

    @Test
    public void g1bTransferWithoutAmountIsRefused() throws Exception {
        BasePage page = open(0, 3023);
        loaded(page, "fieldValues", 0);
        // With the amount left empty the refusal shows without any confirm dialog, so message
        // returns it directly.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　转账金额必须填写。", message());
    }

    @Test
    public void g1cBankWithoutPasswordModeLocksBothPasswordFields() throws Exception {
        BasePage page = open(0, 3023);
        loaded(page, "fieldValues", 0);
        // RIGHT on the first field changes the bank choice; selections[0] of transferForm is the
        // chosen index into the bank array of element 0.
        Phone.press(Phone.RIGHT);
        Object[] values = (Object[]) Phone.field(page, "fieldValues");
        assertEquals("建设银行(人民币)", ((String[]) values[0])[((InputForm) Phone.field(page, "transferForm")).selections[0]]);
        assertEquals("无需填写", values[3]);
        assertEquals("无需填写", values[4]);
    }

    @Test
    public void g2SecuritiesToBankAsksTheFundPasswordOnly() throws Exception {
        BasePage page = open(1, 3023);
        Object[] values = (Object[]) Phone.field(page, "fieldValues");
        loaded(page, "fieldValues", 0);
        // In this mode element 3, the bank password, is locked, and the fund password sits two
        // rows below the amount.
        assertEquals("mode 2 of 1339: the bank password is not asked", "无需填写", values[3]);
        down(2);
        Phone.type("500");
        down(2);
        Phone.type("222222");
        submitAndConfirm();
        assertTrue(message().startsWith("证券转银行成功"));
        // Continuing from g1: 49000 + 500 = 49500 in the bank and 101000 - 500 = 100500 in cash.
        assertEquals(49500, balance("bank", "1186", "01"), 1e-6);
        assertEquals(100500, balance("cash", "1017", "100001"), 1e-6);
    }

    @Test
    public void g3TransferQueryListsTheTransfersOfTheBank() throws Exception {
        // Entry 2 opens the query form 3054, whose LEFT_SOFT leads to the detail list 3024.
        BasePage page = open(2, 3054);
        loaded(page, "fieldValues", 0);
        Phone.press(Phone.LEFT_SOFT);
        BasePage detail = (BasePage) Phone.await(3024);
        String[][] rows = (String[][]) loaded(detail, "rows", -1);
        assertEquals(3, rows.length);
        assertArrayEquals(new String[] {"工商银行", "银行转证券", "10000.00"}, new String[] {rows[0][1], rows[0][2], rows[0][3]});
        // The third row is the 500.00 transfer made by g2.
        assertArrayEquals(new String[] {"证券转银行", "500.00"}, new String[] {rows[2][2], rows[2][3]});
    }

    @Test
    public void g4BankBalanceShowsTheBanksBalance() throws Exception {
        BasePage page = open(3, 3059);
        loaded(page, "fieldValues", 0);
        down(2);
        Phone.type("333333");
        Phone.press(Phone.LEFT_SOFT);
        // 49500 is the bank balance left by g1 and g2.
        assertEquals("余额为：49500.00", message());
    }

    @Test
    public void g4bWrongBankPasswordShowsTheRefusal() throws Exception {
        BasePage page = open(3, 3059);
        loaded(page, "fieldValues", 0);
        down(2);
        // A wrong password must show the server's refusal text unchanged.
        Phone.type("999");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("银行密码错误", message());
    }

    @Test
    public void g5AccountDetailsListEveryFundAccount() throws Exception {
        BasePage page = open(4, 3081);
        String[][] rows = (String[][]) loaded(page, "rows", -1);
        assertEquals(3, rows.length);
        // 100500.00 is the cash of account 100001 after g1 and g2; the second row is account
        // 100002, which g6 collects from.
        assertArrayEquals(new String[] {"01", "工商银行", "人民币", "100001", "100500.00", "100500.00", "100500.00"}, rows[0]);
        assertEquals("100002", rows[1][3]);
        Phone.press(Phone.FIRE);
        // FIRE on a row opens a 3064 screen titled 资金账号明细.
        assertTrue(((String) Phone.field(Phone.await(3064), "title")).equals("资金账号明细"));
    }

    @Test
    public void g6CollectMovesTheOtherAccountsIntoTheMainOne() throws Exception {
        BasePage page = open(5, 3080);
        assertEquals("工商银行(100001)", loaded(page, "fieldValues", 0));
        // Element 2 must already show 5000.00 before anything is collected.
        assertEquals("sum of the other 人民币 accounts", "5000.00", ((Object[]) Phone.field(page, "fieldValues"))[2]);
        down(3);
        Phone.type("222222");
        Phone.press(Phone.LEFT_SOFT);
        // FIRE on screen 3072 is needed before the confirm dialog appears.
        Phone.await(3072);
        Phone.press(Phone.FIRE);
        confirm();
        assertEquals("资金归集成功，共5000.00元", message());
        // 100500 + 5000 = 105500 in the main account, and 100002 is emptied to 0.
        assertEquals(105500, balance("cash", "1017", "100001"), 1e-6);
        assertEquals(0, balance("cash", "1017", "100002"), 1e-6);
    }

    @Test
    public void g6bCollectWithoutFundPasswordIsRefused() throws Exception {
        BasePage page = open(5, 3080);
        loaded(page, "fieldValues", 0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3072);
        Phone.press(Phone.FIRE);
        // Without the fund password the refusal follows 3072 directly, with no confirm dialog.
        assertEquals("    请输入资金密码！", message());
    }

    @Test
    public void g7MoveSendsTheAmountToTheChosenAccount() throws Exception {
        BasePage page = open(6, 3082);
        // This page is awaited on element 1 of fieldValues, not element 0.
        loaded(page, "fieldValues", 1);
        // 105500.00 is the main account's cash after g6.
        assertEquals("105500.00", ((Object[]) Phone.field(page, "fieldValues"))[3]);
        down(2);
        // RIGHT changes the selection in the third field; the balances checked afterwards show the
        // amount going from 100001 to 100002.
        Phone.press(Phone.RIGHT);
        down(2);
        Phone.type("100");
        down(1);
        Phone.type("222222");
        submitAndConfirm();
        assertEquals("资金调拨成功，金额100.00元", message());
        // 105500 - 100 = 105400, and 0 + 100 = 100.
        assertEquals(105400, balance("cash", "1017", "100001"), 1e-6);
        assertEquals(100, balance("cash", "1017", "100002"), 1e-6);
    }

    @Test
    public void g7bMoveOfMoreThanTheAccountHoldsIsRefused() throws Exception {
        BasePage page = open(6, 3082);
        loaded(page, "fieldValues", 1);
        down(1);
        Phone.press(Phone.RIGHT);
        // Here RIGHT on the second field shows 100.00, the balance g7 left in 100002, so moving
        // 1000 from it must be refused.
        assertEquals("100.00", ((Object[]) Phone.field(page, "fieldValues"))[3]);
        down(3);
        Phone.type("1000");
        down(1);
        Phone.type("222222");
        submitAndConfirm();
        assertEquals("可用资金不足", message());
    }

    @Test
    public void g8TodaysJournalShowsTodaysMoves() throws Exception {
        BasePage page = open(7, 3083);
        String[][] rows = (String[][]) loaded(page, "cellTexts", -1);
        // Two moves happened today, in this order: the 5000.00 collection of g6 and the 100.00
        // move of g7.
        assertEquals(2, rows.length);
        assertArrayEquals(new String[] {"100002", "100001", "5000.00", "成功"}, new String[] {rows[0][3], rows[0][4], rows[0][6], rows[0][7]});
        assertArrayEquals(new String[] {"100001", "100002", "100.00"}, new String[] {rows[1][3], rows[1][4], rows[1][6]});
    }

    @Test
    public void g9HistoryJournalShowsTheMovesOfTheDates() throws Exception {
        open(8, 3084);
        Phone.press(Phone.LEFT_SOFT);
        // LEFT_SOFT on the date form 3084 runs the query and shows 3085.
        BasePage page = (BasePage) Phone.await(3085);
        String[][] rows = (String[][]) loaded(page, "cellTexts", -1);
        assertEquals(3, rows.length);
        assertArrayEquals(new String[] {"301", "1000.00", "建设银行"}, new String[] {rows[0][2], rows[0][6], rows[0][8]});
    }

    @Test
    public void g9bStartAfterEndIsRefused() throws Exception {
        open(8, 3084);
        down(1);
        // Eight LEFT presses, one per digit of an eight-digit date, come before typing 20000101
        // into the second date field; the refusal shows that this puts the end date before the
        // start date.
        for (int i = 0; i < 8; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.type("20000101");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　起始日期,不能比结束日期晚。", message());
    }
}
