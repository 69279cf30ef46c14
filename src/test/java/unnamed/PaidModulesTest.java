package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The stand-ins answer unpaid, so a new phone holds no paid-module bit, a user logs in
 * without paid rights, and each paid entry, tried from the start, stops at the program's own check.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaidModulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.await(1001);
        Phone.press(Phone.FIRE);                        // no saved phone yet: the grid asks for one
        Phone.register();
    }

    /** Once the last key's page has had time to open, paid page id is not the one shown. */
    private static void stopped(int id) throws Exception {
        Thread.sleep(1000);
        assertNotEquals(id, Phone.currentScreen().getId());
    }

    /** 拼音查询 with a quick code ('*' switches the keypad to digits). */
    private static void search(String code) throws Exception {
        Phone.grid(10, 200);
        Phone.await(1400);
        Phone.type("*" + code);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void a_aNewPhoneHoldsNoPaidModule() throws Exception {
        assertEquals(0L, AppState.lastTime);
        assertFalse(Phone.sentSince(0, 2952));
    }

    @Test
    public void b_aUserLogsInWithoutPaidRights() throws Exception {
        Phone.home(200);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("用户登录");
        Phone.logInAsDemo();
        assertEquals("登录成功,但是您的账户没有收费权限,请购买我们的产品。", Phone.field(Phone.await(912), "message"));
        assertEquals(0L, AppState.lastTime);
        Phone.home(200);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("用户登录");                          // 账户信息: every module row 无权限
        Widget info = Phone.await(500);
        Thread.sleep(1500);
        Vector<?> rights = (Vector<?>) Phone.field(Phone.field(info, "infoList"), "subtitles");
        assertTrue(rights.toString(), rights.contains("无权限") && !rights.contains("权限开放"));
    }

    @Test
    public void c_paidMarketPagesStopAtTheCheck() throws Exception {
        search("52");                                   // 资金流向 (bit 12) closes itself
        stopped(4702);
        search("51");                                   // 股票池 (bit 11) closes itself
        stopped(2900);
        search("72");                                   // 全球指数 (bit 0) stays empty
        assertEquals("全球市场", Phone.field(Phone.await(5001), "currentTitle"));
        search("75");                                   // 外汇 (bit 1)
        assertEquals("全球市场", Phone.field(Phone.await(5002), "currentTitle"));
        Phone.grid(9, 200);
        Phone.await(1151);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);                        // 港股市场 (bit 2)
        assertEquals("全球市场", Phone.field(Phone.await(5004), "currentTitle"));
    }

    @Test
    public void d_paidChartOverlaysStopAtTheCheck() throws Exception {
        search("600519");
        Phone.await(2000);
        Thread.sleep(1500);
        Phone.press(Phone.FIRE);
        Widget chart = Phone.await(2100);
        Thread.sleep(1500);
        int sent = Phone.servers.quote.frames().size();
        for (String overlay : new String[] {"DDX", "BS点"}) {    // bits 12 and 9
            Phone.press(Phone.LEFT_SOFT);
            Phone.choose("技术指标");
            Phone.choose(overlay);
            Thread.sleep(1000);
            assertEquals(overlay, 0, ((ChartView) Phone.field(chart, "klineView")).getIndicator());
        }
        assertFalse(Phone.sentSince(sent, 2918));
    }

    @Test
    public void e_paidNewsLinksStopAtTheCheck() throws Exception {
        Phone.grid(3, 200);                             // 精品资讯
        Phone.wapPage(6000);
        Phone.follow("zjjg/1.wml");                     // 专家解盘 (bit 5)
        stopped(6001);
        Phone.home(200);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(1003);
        Phone.choose("导航");
        Phone.choose("首页");                           // last: the focus stays in the home page's box
        Phone.wapPage(1001);
        Phone.follow("zbxw/1.wml");                     // 早班新闻 (bit 3)
        stopped(6000);
    }
}
