/*
 * Drives the whole program through its keys for start-up, trade registration, trade-account
 * management, the quote user's login and account pages, and exit. One program is started in the
 * class setup and shared by every test. Later tests rely on state that earlier ones leave behind:
 * the number registered in t06, the communication password verified in t08 and the account saved
 * in t09. Reordering the tests or running one alone changes what the screens show. Each step
 * presses keys through Phone, waits for a screen id, then checks static fields of AppState,
 * AccountStore, TradeTables or the SMS outbox.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.SmsGateway;

/**
 * Start-up, login, registration and accounts, run from the program's start on
 * the stand-ins. The tests share one program and run in name order; each starts from the home grid.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupJobsTest {
    /**
     * The registration test types this number in two parts, 1380000 then 0000, which gives the 11
     * digits. It then looks the number up as register[0] and as the key of the SMS outbox.
     */
    private static final String PHONE = "13800000000";

    @BeforeClass
    public static void start() throws Exception {
        Phone.paid = true;                              // the quote login shows a user with paid modules
        // Phone.paid is set before start, so the login made during start-up already sees it.
        Phone.start();
        // Screen 1001 is the home grid. Waiting for it here means no test begins before start-up
        // has finished.
        Phone.await(1001);
    }

    private static String message() throws Exception {
        // Used after each action that ends on screen 3045; returns that screen's message text.
        return (String) Phone.field(Phone.await(3045), "message");
    }

    @Test
    public void t01_startLogsInToTheQuoteService() throws Exception {
        Phone.home(200);
        // The start-up replies must have filled the column-name table and the title; the title is
        // checked to be 8 characters plus 2.
        assertEquals("word table of 2947", "10690000", AppState.columnNames[11]);
        assertEquals(8, AppState.title.length() - 2);
        assertTrue("session key of 2936", AppState.startTime != 0L);
    }

    @Test
    public void t06_registerThePhoneNumberForTrading() throws Exception {
        // While no phone is saved, grid cell 0 leads to registration form 3000.
        Phone.grid(0, 200);
        Phone.await(3000);
        // Submitting the empty form first gives the required-number message.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　手机号码必须填写。", message());
        // The right soft key dismisses each message and returns to the form with its text kept.
        // The next type call therefore appends: 1380000 plus 0000 makes the full 11 digits.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.type("1380000");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("　　手机号码须为 11 位。", message());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.type("0000");
        Phone.press(Phone.LEFT_SOFT);
        // Gives the registration request time to go out and its reply time to come back before the
        // message is read.
        Thread.sleep(1500);
        assertEquals("手机号码已经注册,请查收验证码", message());
        // After registration the number sits in register[0], and the outbox holds an SMS for it
        // containing 123456, the code that t08 enters.
        assertEquals(PHONE, AccountStore.register[0]);
        assertTrue(SmsGateway.outbox.get(PHONE).contains("123456"));
    }

    @Test
    public void t07_resendTheVerificationSms() throws Exception {
        // Emptying the outbox first means the check below passes only if the resend itself sent a
        // new SMS.
        SmsGateway.outbox.clear();
        // Now that the number is registered, cell 2 opens 3001 instead.
        Phone.grid(2, 200);
        Phone.await(3001);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("重取验证");
        Thread.sleep(1500);
        assertEquals("注册成功,请查收短信验证码", message());
        assertTrue(SmsGateway.outbox.get(PHONE).contains("123456"));
        // register keeps two entries; t08 fills the second one.
        assertEquals(2, AccountStore.register.length);
    }

    @Test
    public void t08_verifyTheCommunicationPassword() throws Exception {
        Phone.grid(2, 200);
        // the saved pair has no password yet: the automatic check asks for both
        assertEquals("　　手机号码、通信密码都必须填写。", message());
        // After the message is dismissed, DOWN moves to the password field and a wrong code is
        // tried first.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(3001);
        Phone.press(Phone.DOWN);
        Phone.type("654321");
        Phone.press(Phone.FIRE);
        Thread.sleep(1500);
        assertEquals("　　通信密码错误。", message());
        Phone.press(Phone.RIGHT_SOFT);
        // The six # presses remove the six wrong digits, one each, before the right code is typed.
        Phone.type("######123456");
        Phone.press(Phone.FIRE);
        // The right code opens 3002 and is saved as register[1].
        Phone.await(3002);
        assertEquals("123456", AccountStore.register[1]);
    }

    /** The trade menu's last entry, 退出委托, and its confirmation: back to the home grid logged out. */
    private static void logOut() throws Exception {
        Phone.await(3050);
        // From the menu's opening selection, UP reaches the last entry.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.await(3030);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(1001);
    }

    @Test
    public void t09_addAnAccountByRegionAndBranch() throws Exception {
        Phone.grid(2, 200);
        Phone.await(3002);
        // With no account saved yet, FIRE on 3002 starts adding one: region list 3003, then branch
        // list 3004, each chosen by FIRE on its first row.
        Phone.press(Phone.FIRE);
        Thread.sleep(1500);
        assertTrue(Phone.onScreen(Phone.field(Phone.await(3003), "list")));
        Phone.press(Phone.FIRE);
        Phone.await(3004);
        // The branch list is given time to fill before its first row is chosen.
        Thread.sleep(1500);
        Phone.press(Phone.FIRE);
        Phone.await(3031);
        // On login form 3031 the first field is left as it is; the account and the password go
        // into the next two fields.
        Phone.press(Phone.DOWN);
        Phone.type("100001");
        Phone.press(Phone.DOWN);
        Phone.type("111111");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3050);
        assertTrue(TradeTables.isLoggedIn());
        // The login saves the account together with branch code 0001, from the first branch chosen
        // above.
        assertEquals("100001", AccountStore.accounts[0][1]);
        assertEquals("0001", AccountStore.accounts[0][2]);
        // Logging out leaves t10 logged out, so it must go through the saved account.
        logOut();
    }

    @Test
    public void t10_logInWithTheSavedAccount() throws Exception {
        Phone.grid(2, 200);
        Phone.await(3002);
        // With an account saved, FIRE goes straight to login form 3031, which is already filled
        // with that account.
        Phone.press(Phone.FIRE);
        Phone.await(3031);
        // Two DOWNs skip past the prefilled fields to the password.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.type("999999");
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(1500);
        assertEquals("账号或密码错误", message());
        Phone.press(Phone.RIGHT_SOFT);
        // The six # presses clear the wrong 999999 before the right password is typed.
        Phone.type("######111111");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3050);
        // After the login, the trade parameter table holds the account under key 1016.
        assertEquals("100001", TradeTables.params.get2("1016"));
        logOut();
    }

    @Test
    public void t11_deleteTheSavedAccount() throws Exception {
        Phone.grid(2, 200);
        Phone.await(3002);
        Phone.press(Phone.LEFT_SOFT);
        // The menu entry 删除账号 opens delete list 3005. FIRE on the first row, then the left soft
        // key, remove the only saved account, which leaves accounts empty.
        Phone.choose("删除账号");
        assertTrue(Phone.onScreen(Phone.field(Phone.await(3005), "list")));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(1500);
        assertEquals("　　账号删除完毕。", message());
        assertEquals(0, AccountStore.accounts.length);
    }

    @Test
    public void t12_logInAsQuoteServiceUser() throws Exception {
        Phone.home(200);
        // Before login, 用户登录 opens login form 504. Submitting it empty is refused with the
        // four-character rule.
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("用户登录");
        Phone.await(504);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("用户名或者密码长度至少四位", Phone.field(Phone.await(912), "message"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('1');
        Phone.enter("demo");
        Phone.press(Phone.DOWN);
        Phone.press('1');
        // Password 0000 is refused first. After the message is dismissed, 1234 is entered and
        // succeeds.
        Phone.enter("0000");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("登录失败,请确认您的账号和密码。", Phone.field(Phone.await(912), "message"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press('1');
        Phone.enter("1234");
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("登录成功", Phone.field(Phone.await(912), "message"));
        // A successful login stores the user name as AppState.token.
        assertEquals("demo", AppState.token);
        assertTrue("module expiry of the user's permission bits", AppState.selected[13] != 0);
    }

    @Test
    public void t13_bindThePhoneBySms() throws Exception {
        // Account-page entry 5 shows 997. Confirming sends the binding by SMS: the 33-character
        // note must be among what the SMS gateway received.
        Phone.account(5);
        Phone.await(997);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(506);
        assertEquals(33, AppState.note.length());
        assertTrue(SmsGateway.received.containsValue(AppState.note));
    }

    @Test
    public void t14_bindThePhoneManually() throws Exception {
        Phone.account(5);
        // bindByHand is given the wrong code 111111, so the message box of the current screen
        // reports the failure.
        Phone.bindByHand("111111");
        Thread.sleep(1500);
        assertEquals("验证失败，您的验证码错误，请确认正确性，谢谢！", Phone.field(Phone.field(Phone.canvas.getCurrentScreen(), "messageBox"), "message"));
        Phone.press(Phone.RIGHT_SOFT);
        // Key code -8 is pressed six times, once per digit of the wrong code, before the right one
        // is typed.
        for (int i = 0; i < 6; i++) {
            Phone.press(-8);
        }
        Phone.type("345678");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(501);
        // Binding replaces the user name with the bound number and sets a numeric password above
        // 20000.
        assertEquals("13912345678", AppState.userName);
        assertTrue(Integer.parseInt(AppState.password) > 20000);
    }

    /** The text of the WAP page shown once it has loaded. */
    private static String wapText() throws Exception {
        // Screen 6000 shows the WAP page; its text lives in the editor of the page's form.
        TextEditor card = (TextEditor) Phone.field(Phone.field(Phone.await(6000), "form"), "editor");
        // Polls at most 50 times at 100 ms, about five seconds. If the content is still empty
        // after that, it returns the empty text, so the callers' contains checks fail instead of
        // hanging.
        for (int i = 0; i < 50 && card.getContent().length() == 0; i++) {
            Thread.sleep(100);
        }
        return card.getContent();
    }

    @Test
    public void t15_viewQuoteAccountInformation() throws Exception {
        Phone.home(200);
        Phone.press(Phone.LEFT_SOFT);
        // Once logged in, 用户登录 opens info screen 500 instead of login form 504. The first subtitle
        // of its list is the user name.
        Phone.choose("用户登录");
        Widget info = Phone.await(500);
        Thread.sleep(1500);
        ScrollList list = (ScrollList) Phone.field(info, "infoList");
        assertEquals("demo", ((java.util.Vector) Phone.field(list, "subtitles")).elementAt(0));
        assertTrue(((java.util.Vector) Phone.field(list, "items")).contains("分析家"));
    }

    @Test
    public void t16_rechargeTheAccount() throws Exception {
        // Account entries 1, 3 and 6 each open a WAP page, and only that page's text is checked.
        Phone.account(1);
        assertTrue(wapText().contains("账号：demo"));
    }

    @Test
    public void t17_registerAUserOnTheWapPortal() throws Exception {
        Phone.account(3);
        assertTrue(wapText().contains("确认密码"));
    }

    @Test
    public void t18_changeTheQuotePassword() throws Exception {
        Phone.account(6);
        assertTrue(wapText().contains("原密码"));
    }

    @Test
    public void t19_clearTheSavedQuoteAccount() throws Exception {
        Phone.account(2);
        Phone.await(503);
        // On 503 the first left soft key must leave the token in place. The second one confirms,
        // returns to login form 504, and empties both the token and the session key.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("demo", AppState.token);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(504);
        assertEquals("", AppState.token);
        assertEquals("", AppState.sessionKey);
    }

    @Test
    public void t20_aboutTheSoftware() throws Exception {
        Phone.home(200);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("关于");
        assertTrue(((String) Phone.field(Phone.await(910), "message")).startsWith("示例证券手机版5.86"));
    }

    @Test
    public void t21_recommendAFriend() throws Exception {
        Phone.home(200);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("推荐好友");
        Phone.await(509);
        Phone.type("1391234");
        // A seven-digit number is refused. Appending 5678 makes the 11-digit 13912345678, and the
        // recommendation is sent.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("请输入11位手机号码", Phone.field(Phone.await(912), "message"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.type("5678");
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(1500);
        assertEquals("推荐短信已发送", Phone.field(Phone.await(912), "message"));
    }

    @Test
    public void t22_exitTheApplication() throws Exception {
        Phone.home(200);
        // The right soft key on the home grid asks on 913 whether to exit. Confirming clears the
        // canvas's running flag, so this test, which ends the shared program, runs last by name.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(913);
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(500);
        assertFalse((Boolean) Phone.field(Phone.canvas, "running"));
    }
}
