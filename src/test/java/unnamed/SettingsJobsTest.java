package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Settings and other work, run from the program's start on the stand-ins. The
 * tests share one program and run in name order; each starts from the home grid. The phone is
 * registered first, as the grid's entries ask for that.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        // Phone.start reads paid only on its first call, so this must be set before the program
        // starts.
        Phone.paid = true;                              // the stock pools (股票池) are a paid module
        Phone.start();
        Phone.await(1001);
        // Grid entry 0 opens page 3000 while no phone is saved, so the number is entered here once
        // for every later test.
        Phone.grid(0, 200);
        Phone.await(3000);
        Phone.type("13800000000");
        Phone.press(Phone.LEFT_SOFT);
        // Gives the submit time to finish before the result page 3045 is awaited.
        Thread.sleep(1500);
        Phone.await(3045);
    }

    /** The stock pools (search code 51), past the risk notice the first visit asks to accept. */
    private static void pools() throws Exception {
        search("*51");
        // The risk notice (104) shows only on the first visit, so the screen is checked once after
        // a pause instead of being awaited.
        Thread.sleep(1500);
        if (Phone.canvas.getCurrentScreen().getId() == 104) {
            Phone.press(Phone.LEFT_SOFT);
        }
        Phone.await(2900);
    }

    /** Types text into the search screen of 拼音查询 and confirms it. */
    private static void search(String text) throws Exception {
        Phone.grid(10, 200);
        Phone.await(1400);
        Phone.type(text);
        Phone.press(Phone.FIRE);
    }

    /** Home grid, 系统设定, then the settings pages of the given rows, each awaited by its id. */
    private static void settings(int... rowsAndPages) throws Exception {
        Phone.grid(11, 200);
        Phone.await(920);
        // The arguments come in pairs of a row and the page it opens, so an odd count throws at i
        // + 1. For example, (1, 946, 2, 927, 0, 928) opens row 1 and awaits 946, then row 2 and
        // awaits 927, then row 0 and awaits 928.
        for (int i = 0; i < rowsAndPages.length; i += 2) {
            Phone.row(rowsAndPages[i]);
            Phone.await(rowsAndPages[i + 1]);
        }
    }

    private static int saved(String key) {
        // A new RecordCache is built for each read, so the value comes from the store rather than
        // from a copy kept by this test.
        return new RecordCache("DZHtianyuan1").getInt(key);
    }

    private static String text(Widget page, String view) throws Exception {
        return (String) Phone.field(Phone.field(page, view), "contentText");
    }

    @Test
    public void t01_selectTheMainQuoteServer() throws Exception {
        settings(0, 945, 0, 921);
        Phone.row(0);
        Phone.await(945);
        assertEquals(1, AccountStore.autoSync);
        assertEquals("127.0.0.1:12346", new RecordCache("DZHtianyuan1").getString("SHSI"));
    }

    @Test
    public void t02_selectTheNetworkType() throws Exception {
        settings(0, 945, 1, 922);
        Phone.row(3);
        Phone.await(945);
        assertEquals(4, saved("GPRS_CHOICE"));
    }

    @Test
    public void t03_changeTheFontSize() throws Exception {
        settings(1, 946, 0, 924);
        // Chooses the row other than the current font, so that the setting always changes and the
        // restart notice appears.
        Phone.row(AppState.col == 2 ? 0 : 1);
        assertEquals("字体已经改动,请重新启动程序,才能完美显示", Phone.field(Phone.await(910), "message"));
        assertEquals(AppState.col, saved("FONT_CHOICE"));
        assertEquals(AppState.font.getHeight(), AppState.fontHeight);
    }

    @Test
    public void t04_turnTouchModeOff() throws Exception {
        settings(1, 946, 1, 925);
        Phone.row(1);
        Phone.await(946);
        assertEquals(2, AppState.zoom);
        assertEquals(2, saved("TOUCH_CHOICE"));
    }

    @Test
    public void t05_setTheRankingRefreshInterval() throws Exception {
        settings(1, 946, 2, 927, 0, 928);
        Phone.row(1);
        Phone.await(927);
        assertEquals(10, AppState.lineHeight);
        assertEquals(10, saved("FLASH_TABLE"));
        Phone.grid(5, 200);
        Phone.await(4002);
        assertEquals(10, AppState.tickFrames);
        // Lets the first list request arrive before the frame count is taken.
        Thread.sleep(1000);
        int sent = Phone.servers.quote.frames().size();
        // Waits longer than the 10-second interval that was just set, so that at least one refresh
        // falls inside the window.
        Thread.sleep(11000);
        assertTrue("the list is asked for again", Phone.sentSince(sent, 2955));
    }

    @Test
    public void t06_turnRealTimeCommentaryOn() throws Exception {
        settings(1, 946, 3, 944);
        Phone.row(1);
        Phone.await(946);
        assertEquals(1, AppState.pageIndex);
        assertEquals(1, saved("SSJP"));
        int sent = Phone.servers.quote.frames().size();
        Phone.grid(5, 200);
        Phone.await(4002);
        Thread.sleep(1500);
        assertTrue(Phone.sentSince(sent, 2600));
    }

    @Test
    public void t10_checkForAnUpgrade() throws Exception {
        Phone.home(200);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("检查更新");
        Widget page = Phone.await(926);
        assertEquals("您当前版本为:5.86! \n您的版本是最新版本!", text(page, "messageBox"));
    }

    @Test
    public void t07_setAStockPoolWarningToManual() throws Exception {
        pools();
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("超赢预警");
        Phone.await(931);
        Phone.row(1);
        Phone.await(933);
        Phone.row(1);
        Phone.await(931);
        // Checks only the bit of value 2, then checks that the whole mask was saved.
        assertEquals(2, AppState.saveCount & 2);
        assertEquals(AppState.saveCount, saved("STOCK_POND_CHOICE"));
    }

    @Test
    public void t08_turnSmsWarningsOn() throws Exception {
        pools();
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("短信预警");
        // without a bound phone the page hands over to the phone binding; bind it by hand
        Phone.bindByHand("345678");
        Phone.await(501);
        Phone.home(200);
        pools();
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("短信预警");
        Phone.await(935);
        int sent = Phone.servers.quote.frames().size();
        Phone.row(2);
        Phone.await(938);
        Phone.row(1);
        Phone.await(935);
        Thread.sleep(1500);
        assertEquals(4, AppState.drawCount & 4);
        assertEquals(AppState.drawCount, saved("STOCK_POND_SMS"));
        assertTrue(Phone.sentSince(sent, 2953));
    }

    @Test
    public void t09_chooseTheShortcutIcons() throws Exception {
        settings(1, 946, 4, 939);
        Phone.press(Phone.DOWN);
        // Toggling one icon leaves the set short of four, so saving is refused and the notice is
        // dismissed with the right soft key.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("必须选择四个快捷图标", Phone.field(Phone.await(912), "message"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(939);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(946);
        assertEquals("2,3,4,5,-1,-6,-7,-8,-9", new RecordCache("DZHtianyuan1").getString("MIS"));
    }

    @Test
    public void t12_showServerAndVersionInfo() throws Exception {
        search("max*911");
        String info = (String) Phone.field(Phone.await(910), "message");
        assertTrue(info, info.startsWith("当前行情服务器:127.0.0.1:12345\n当前委托服务器:127.0.0.1:8843\n版本号:5.86"));
        assertTrue(info, info.endsWith("连网方式:互联网"));
    }

    @Test
    public void t13_editTheServerAddresses() throws Exception {
        search("debug");
        Widget page = Phone.await(3067);
        InputForm form = (InputForm) Phone.field(page, "optionList");
        assertEquals("12345", form.values[3]);
        Phone.press(Phone.RIGHT);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.type("127*0*0*1");
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(1001);
        assertEquals("127.0.0.1:8843", AppState.statusLine);
        assertEquals(1, saved("GPRS_CHOICE"));
        assertEquals("127.0.0.1:12345", new RecordCache("DZHtianyuan1").getString("SHSI"));
    }

    @Test
    public void t16_goBackHomeFromTheMenu() throws Exception {
        Phone.home(200);
        Widget root = Phone.canvas.getCurrentScreen();
        Phone.grid(5, 200);
        Phone.await(4002);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("导航");
        Phone.choose("首页");
        // The home page choice must return the same grid object, whereas the function menu choice
        // builds a new HomeMenuScreen with the same id 1001.
        assertSame(root, Phone.await(1001));
        Phone.grid(5, 200);
        Phone.await(4002);
        Phone.press(Phone.LEFT_SOFT);
        Phone.choose("导航");
        Phone.choose("功能表");
        Widget menu = Phone.await(1001);
        assertTrue(menu instanceof HomeMenuScreen && menu != root);
    }

    @Test
    public void t18_clearLocalData() throws Exception {
        settings(3, 902);
        Phone.press(Phone.LEFT_SOFT);
        // Confirms the clear with the left soft key; the messages list is then expected to hold
        // one entry per index code and the register to be empty.
        assertEquals("　　数据清除成功！", Phone.field(Phone.await(3045), "message"));
        assertEquals(MarketConfig.indexCodes.length, AppState.messages.size());
        assertEquals(0, AccountStore.register.length);
    }

    @Test
    public void t17_learnOfALostSession() throws Exception {
        Phone.servers.quote.sessionTimeoutMs = 1;
        Phone.grid(5, 200);
        String message = (String) Phone.field(Phone.await(914), "message");
        assertTrue(message, message.startsWith("你未正常连接服务器，请重新登录连接。"));
    }
}
