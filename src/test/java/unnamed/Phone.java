package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.microemu.app.Headless;

import app.midlet.dazhihui;
import standin.QuoteServer;
import standin.StandIns;

/**
 * Runs the program as its user does: the stand-in servers of stubs/ on the ports the settings
 * resource names, then the MIDlet from its start in MicroEmulator's headless launcher on the
 * 240x320 device. One program per test JVM (surefire forks a JVM per test class).
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static StandIns servers;
    static QuoteCanvas canvas;
    /** The quote stand-in's port (its entry server on 12346); 0 (free ports the phone does not use) leaves both addresses to the test. */
    static int quotePort = 12345;
    /** Set before start(): the quote stand-in gives every session and user all paid-module bits (a paying customer, set by the tests alone). */
    static boolean paid;

    static synchronized QuoteCanvas start() throws Exception {
        if (canvas == null) {
            // a new phone: MicroEmulator keeps the record stores under user.home
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
            servers = StandIns.start(new File("stubs"), quotePort, quotePort == 0 ? 0 : 12346, 8843, 0, 0);
            if (paid) {
                Object market = field(servers.quote, "m");
                setLimits(market);
                for (Object user : ((Map<?, ?>) field(market, "users")).values()) {
                    setLimits(user);
                }
            }
            System.setProperty("sms.gateway", "127.0.0.1:" + servers.smsPort);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(servers.wapPort));
            Headless.main(new String[] {"--device", "phone/device.xml", "--appclassloader", "system",
                "app.midlet.dazhihui"});
            for (int i = 0; i < 200 && dazhihui.blueTalkingCanvas == null; i++) {
                Thread.sleep(50);
            }
            canvas = dazhihui.blueTalkingCanvas;
        }
        return canvas;
    }

    private static void setLimits(Object o) throws ReflectiveOperationException {
        Field f = o.getClass().getDeclaredField("limits");
        f.setAccessible(true);
        f.setLong(o, 0x3fff);
    }

    /**
     * A new phone whose start finds no server: once the network choice (3067) shows, the quote
     * stand-in comes up with this data on 12345 and the entry server's 12346, and the user picks
     * network n (0 自动, 1 NET, 2 WAP, 3 CTNET, 4 CTWAP) and confirms.
     */
    static QuoteServer startOn(int network, File data) throws Exception {
        quotePort = 0;
        start();
        for (int i = 0; i < 3; i++) {
            try {
                await(3067);
                break;
            } catch (AssertionError stillTrying) {
            }
        }
        await(3067);
        QuoteServer quote = QuoteServer.start(12345, data, servers.tradePort, 12346);
        for (int i = 0; i < network; i++) {
            press(RIGHT);
        }
        press(LEFT_SOFT);
        return quote;
    }

    /** The current screen once its id is screenId, waiting up to 15 s. */
    static Widget await(int screenId) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Widget w = canvas.getCurrentScreen();
            if (w != null && w.getId() == screenId) {
                Thread.sleep(200);
                return w;
            }
            Thread.sleep(50);
        }
        Widget w = canvas.getCurrentScreen();
        throw new AssertionError("screen " + screenId + " not reached; showing "
            + (w == null ? "nothing" : w.getClass().getName() + " " + w.getId()));
    }

    /** A key press and release, as the phone's keypad gives it. */
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(80);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** From the phone binding page (997): 手动绑定 with phone 13912345678 and this 6-digit code, submitted. */
    static void bindByHand(String code) throws InterruptedException {
        await(997);
        press(DOWN);
        press(LEFT_SOFT);
        await(508);
        type("13912345678");
        press(LEFT_SOFT);
        Thread.sleep(1000);
        type(code);
        press(LEFT_SOFT);
    }

    /** On the quote login page (504): the stand-in's user demo with its password 1234, submitted. */
    static void logInAsDemo() throws Exception {
        await(504);
        press('1');
        enter("demo");
        press(DOWN);
        press('1');
        enter("1234");
        press(LEFT_SOFT);
    }

    /** The WML view of a WAP page, or of the home page's 2914 box. */
    static TextEditor wapEditor(Object page) throws Exception {
        return (TextEditor) field(page instanceof WapPage ? field(page, "form") : AppState.session, "editor");
    }

    /** Waits for WAP page id, loaded, and returns its text. */
    static String wapPage(int id) throws Exception {
        Widget w = await(id);
        for (int i = 0; i < 100 && wapEditor(w).isEmpty(); i++) {
            Thread.sleep(100);
        }
        return wapEditor(w).getContent();
    }

    /** Moves the focus down to the link whose target ends with end and activates it. */
    static void follow(String end) throws Exception {
        TextEditor e = wapEditor(canvas.getCurrentScreen());
        for (int i = 0; i < 20 && !e.getText().endsWith(end); i++) {
            press(DOWN);
        }
        assertTrue(e.getText(), e.getText().endsWith(end));
        press(FIRE);
    }

    /** Types digits and letters by their key codes. */
    static void type(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }

    /** The screen shown now. */
    static Widget currentScreen() {
        return canvas.getCurrentScreen();
    }

    /** Whether control c lies wholly on the screen (where the canvas draws it). */
    static boolean onScreen(Object c) {
        Widget2 w = (Widget2) c;
        return w.x >= 0 && w.y >= 0 && w.x + w.width <= AppState.screenWidth && w.y + w.height <= AppState.screenHeight;
    }

    /** The field name of o, read by reflection; a superclass may declare it. */
    static Object field(Object o, String name) throws ReflectiveOperationException {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // the superclass may declare it
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Back with the right soft key, pause ms after each press (twelve at most), until the home grid shows. */
    static void home(int pause) throws InterruptedException {
        for (int i = 0; i < 12 && canvas.getCurrentScreen().getId() != 1001; i++) {
            press(RIGHT_SOFT);
            Thread.sleep(pause);
        }
        await(1001);
    }

    /**
     * Back home as home(pause) goes, then opens grid entry n, twelve steps left and n right (0 最新浏览,
     * 1 我的自选, 2 委托交易, 5 涨跌排行, 10 拼音查询, 11 系统设定).
     */
    static void grid(int n, int pause) throws InterruptedException {
        home(pause);
        for (int i = 0; i < 12; i++) {
            press(LEFT);
        }
        for (int i = 0; i < n; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** Home grid, then 系统设定 → 账户管理 and its row n. */
    static void account(int n) throws Exception {
        grid(11, 200);
        await(920);
        row(5);
        await(999);
        row(n);
    }

    /** On the page 3000 that a grid entry opens while no phone is saved: the stand-in's number, then back to the grid. */
    static void register() throws InterruptedException {
        await(3000);
        type("13800000000");
        press(LEFT_SOFT);
        await(3045);
        press(RIGHT_SOFT);
        await(1001);
    }

    /**
     * On the page 3001 that 委托交易 opens before the first trade login: the communication password,
     * the first region and branch, and account 100001 with its password, up to the trade menu.
     */
    static void logInToTrading() throws InterruptedException {
        await(3001);
        press(DOWN);
        type("123456");
        press(LEFT_SOFT);
        press(FIRE);
        await(3002);
        press(LEFT_SOFT);
        press(FIRE);
        await(3003);
        press(FIRE);
        await(3004);
        press(FIRE);
        await(3031);
        press(DOWN);
        type("100001");
        press(DOWN);
        type("111111");
        press(LEFT_SOFT);
        await(3050);
    }

    /** Moves the cursor of the open option menu to item and chooses it. */
    static void choose(String item) throws Exception {
        Object list = field(canvas.getCurrentScreen(), "list");
        String[] items = (String[]) field(list, "items");
        for (int i = 0; i < items.length && !items[(Integer) field(list, "pressedIndex")].trim().equals(item); i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Moves the selection of the shown settings list to row n and opens it. */
    static void row(int n) throws Exception {
        ScrollList list = (ScrollList) field(canvas.getCurrentScreen(), "listMenu");
        for (int i = 0; i < 10 && list.getSelectedIndex() != n; i++) {
            press(list.getSelectedIndex() < n ? DOWN : UP);
        }
        press(FIRE);
    }

    /** Types text into the phone's native text box (6997) and confirms it. */
    static void enter(String text) throws Exception {
        TextInputScreen t = (TextInputScreen) await(6997);
        ((TextBox) field(t, "textBox")).setString(text);
        t.commandAction((Command) field(t, "okCommand"), null);
        Thread.sleep(300);
    }

    /** Whether a request frame the quote stand-in got after the first from carried packet id. */
    static boolean sentSince(int from, int id) {
        List<int[]> frames = servers.quote.frames();
        for (int[] f : frames.subList(from, frames.size())) {
            for (int i : f) {
                if (i == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The quote stand-in's data file with this line added (a later line wins). */
    static File quoteData(String line) throws Exception {
        File f = File.createTempFile("quote", ".txt");
        Files.copy(new File("stubs/quote-data.txt").toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(f.toPath(), ("\n" + line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        return f;
    }

    /** The trade stand-in's customer 100001. */
    static Object customer() throws Exception {
        Field f = Class.forName("standin.TradeServer").getDeclaredField("broker");
        f.setAccessible(true);
        return ((Map<?, ?>) field(f.get(null), "custs")).get("100001");
    }

    /** The list name (orders, fundorders, bank, cash, ...) of the trade stand-in's customer 100001. */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> customerList(String name) throws Exception {
        Object customer = customer();
        Method m = customer.getClass().getDeclaredMethod("list", String.class);
        m.setAccessible(true);
        return (List<Map<String, String>>) m.invoke(customer, name);
    }
}
