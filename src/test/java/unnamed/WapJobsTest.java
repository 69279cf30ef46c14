/*
 * Walks the program's WAP pages, opened from the home grid and from the options menu's 导航 tabs. It
 * follows links, fills a WAP form through the native text box and orders a stock from a news link.
 * Tests run in name order and the last two depend on it. g runs before any trade login and expects
 * the login screen, while h logs in and then follows the same link again to reach the order page.
 * The text returned by Phone.wapPage is what the assertions check with contains and startsWith.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.WapServer;

/** Jobs E: news, WAP pages and forms, the community and home WML links, orders from WAP links. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WapJobsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.paid = true;                              // 专家解盘 of 精品资讯 is a paid news page
        Phone.start();
        Phone.await(1001);
        // Every grid entry first wants the phone registered (请输入手机号).
        if (AccountStore.register.length == 0) {
            Phone.press(Phone.FIRE);
            Phone.register();
        }
        Phone.await(1001);
    }

    /** Opens entry n of the home grid (from the first cell, rightwards). */
    private static void grid(int n) throws Exception {
        Phone.home(0);
        // Four UP and two LEFT presses put the focus on the grid's first cell wherever Phone.home
        // left it, so the n RIGHT presses count from there.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        for (int i = 0; i < n; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }

    /** The home grid's options menu (left soft key), 导航, then the tab label. */
    private static void tab(String label) throws Exception {
        Phone.home(0);
        Phone.press(Phone.LEFT_SOFT);
        // The options menu is screen 1003; choose then picks its entries by label.
        Phone.await(1003);
        Phone.choose("导航");
        Phone.choose(label);
    }

    /** Types text into the native text box the focused input opened, and confirms. */
    private static void enter(String text) throws Exception {
        Phone.press(Phone.FIRE);
        // 6999 is the native text box. Its TextField is set directly and the ok command invoked as
        // if pressed; the sleep gives the form time to take the value.
        TextInputPage p = (TextInputPage) Phone.await(6999);
        ((TextField) Phone.field(p, "inputField")).setString(text);
        p.commandAction((Command) Phone.field(p, "okCommand"), null);
        Thread.sleep(500);
    }

    /** The WAP link @buy=SH600000 of a news article (精品资讯, 专家解盘). */
    private static void buyFromNews() throws Exception {
        grid(3);
        Phone.wapPage(6000);
        Phone.follow("zjjg/1.wml");
        Phone.wapPage(6001);
        // This link names a stock code, not a page, and starts an order for SH600000. What opens
        // depends on whether trading is logged in, as g and h show.
        Phone.follow("@buy=SH600000");
    }

    @Test
    public void a_premiumNewsOpensFromTheGrid() throws Exception {
        grid(3);
        String text = Phone.wapPage(6000);
        WapPage p = (WapPage) Phone.canvas.getCurrentScreen();
        assertEquals("精品资讯", Phone.field(p, "title"));
        assertTrue(text, text.contains(" 精品资讯\n早班新闻\n专家解盘\n研究报告"));
        assertEquals("http://content.portal.example/wap/2/market/zbxw/1.wml", Phone.wapEditor(p).getText());
    }

    @Test
    public void b_communityTabOpensTheChannelPage() throws Exception {
        tab("社区");
        String text = Phone.wapPage(6000);
        assertEquals("http://news.example/wap/1/qs/demo/index.wml", Phone.field(Phone.canvas.getCurrentScreen(), "url"));
        assertTrue(text, text.contains("资讯首页\n精品资讯"));
    }

    @Test
    public void c_featureIntroductionFromTheSettings() throws Exception {
        grid(11);
        Widget settings = Phone.await(920);
        // Presses DOWN one time fewer than the menu has items, moving from the first entry to the
        // last, which here opens the feature introduction.
        for (int i = ((String[]) Phone.field(settings, "menuItemNames")).length - 1; i > 0; i--) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        assertTrue(Phone.wapPage(6000).startsWith("本软件提供沪深行情"));
    }

    @Test
    public void d_linksOpenPagesAndTheStockDetail() throws Exception {
        grid(3);
        Phone.wapPage(6000);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.wapPage(6001).startsWith("栏目 ZJJG 第1页"));
        Phone.follow("/2.wml");
        assertTrue(Phone.wapPage(6002).startsWith("栏目 ZJJG 第2页"));
        Phone.follow("@min=SZ000001");
        assertEquals(StockDetailPage.class, Phone.await(2000).getClass());
        // The @min= link opens the stock detail screen 2000 and leaves the code in
        // AppState.appUrl.
        assertEquals("SZ000001", AppState.appUrl);
    }

    @Test
    public void e_registrationFormIsFilledAndPosted() throws Exception {
        tab("社区");
        Phone.wapPage(6000);
        Phone.follow("register/pf/1/");
        Phone.wapPage(6001);
        enter("bob1");
        // DOWN moves between inputs; the four values fill the user name, the password twice and
        // the phone number.
        Phone.press(Phone.DOWN);
        enter("pw12");
        Phone.press(Phone.DOWN);
        enter("pw12");
        Phone.press(Phone.DOWN);
        enter("13900000000");
        Phone.press(Phone.DOWN);
        // FIRE on the fifth control opens 6998, where DOWN and FIRE pick the second option and
        // return to the form 6001.
        Phone.press(Phone.FIRE);
        Phone.await(6998);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.await(6001);
        assertEquals(1, Phone.wapEditor(Phone.canvas.getCurrentScreen()).getLineCount());
        Phone.follow("submit");
        assertTrue(Phone.wapPage(6002).startsWith("注册成功。用户名：bob1，手机：13900000000。"));
        // The server's users map holds the posted password under the user name, which shows the
        // form was actually sent.
        assertEquals("pw12", WapServer.users.get("bob1"));
    }

    @Test
    public void f_homePageLinksOfTheLoginReply() throws Exception {
        tab("首页");
        HomeMenuScreen home = (HomeMenuScreen) Phone.await(1001);
        // wapEditor(null) reads the home screen's own WML content, the links that came with the
        // login reply.
        assertTrue(Phone.wapEditor(null).getContent().startsWith("掌上资讯\n精品资讯 早班新闻"));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.wapPage(6000).contains("精品资讯\n早班新闻"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(1001);
        Phone.press(Phone.UP);
        // After coming back, UP must return focus to the menu list.
        assertEquals(Phone.field(home, "menuList"), Phone.field(home, "focusedWidget"));
    }

    @Test
    public void g_buyWithoutTradeLoginAsksForTheCommunicationPassword() throws Exception {
        buyFromNews();
        // Without a trade login the link leads to 3001, and FIRE with both fields empty gives the
        // 3045 message.
        Phone.await(3001);
        Phone.press(Phone.FIRE);
        assertEquals("　　手机号码、通信密码都必须填写。", Phone.field(Phone.await(3045), "message"));
    }

    @Test
    public void h_buyAfterTradeLoginOpensTheOrderWithTheCode() throws Exception {
        buyFromNews();
        Phone.await(3001);
        Phone.press(Phone.DOWN);
        Phone.type("123456");
        Phone.press(Phone.FIRE);
        // Screens 3002 to 3004 follow the communication password and are each passed with FIRE
        // before the trade login form 3031.
        for (int id = 3002; id <= 3004; id++) {
            Phone.await(id);
            Phone.press(Phone.FIRE);
        }
        Phone.await(3031);
        Phone.press(Phone.DOWN);
        Phone.type("100001");
        Phone.press(Phone.DOWN);
        Phone.type("111111");
        Phone.press(Phone.LEFT_SOFT);
        // Polls up to 50 times at 100 ms for TradeTables to report the login, which completes
        // asynchronously; on timeout the loop just ends.
        for (int i = 0; i < 50 && !TradeTables.isLoggedIn(); i++) {
            Thread.sleep(100);
        }
        buyFromNews();
        OrderPage order = (OrderPage) Phone.await(3007);
        // Element 1 of the order page's columnValues holds the code without its SH prefix.
        assertEquals("600000", ((Object[]) Phone.field(order, "columnValues"))[1]);
    }
}
