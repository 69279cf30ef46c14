package unnamed;

import java.io.File;

import org.microemu.app.Headless;

import app.midlet.dazhihui;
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
    /** The quote stand-in's port; 0 (a free port the phone does not use) leaves the phone's quote address to the test. */
    static int quotePort = 12345;

    static synchronized QuoteCanvas start() throws Exception {
        if (canvas == null) {
            // a new phone: MicroEmulator keeps the record stores under user.home
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
            servers = StandIns.start(new File("stubs"), quotePort, 8843, 0, 0);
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

    /** The current screen once its id is screenId, waiting up to 15 s. */
    static Widget await(int screenId) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            Widget w = canvas.getCurrentScreen();
            if (w != null && w.getHeight2() == screenId) {
                Thread.sleep(200);
                return w;
            }
            Thread.sleep(50);
        }
        Widget w = canvas.getCurrentScreen();
        throw new AssertionError("screen " + screenId + " not reached; showing "
            + (w == null ? "nothing" : w.getClass().getName() + " " + w.getHeight2()));
    }

    /** A key press and release, as the phone's keypad gives it. */
    static void press(int keyCode) throws InterruptedException {
        canvas.keyPressed(keyCode);
        Thread.sleep(80);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Types digits and letters by their key codes. */
    static void type(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            press(keys.charAt(i));
        }
    }
}
