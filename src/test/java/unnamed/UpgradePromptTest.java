package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import app.midlet.dazhihui;
import standin.QuoteServer;

/** The quote server names a newer version, so the start offers the upgrade. */
public class UpgradePromptTest {
    static QuoteServer quote;

    @BeforeClass
    public static void start() throws Exception {
        Phone.quotePort = 0;
        quote = QuoteServer.start(12345, Phone.quoteData("version 5.87"), 8843, 12346);
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        quote.stop();
    }

    @Test
    public void a4_upgradeTheApplicationFromTheStartupPrompt() throws Exception {
        DialogPage prompt = (DialogPage) Phone.await(102);
        assertTrue((String) Phone.field(prompt, "content"), ((String) Phone.field(prompt, "content")).contains("系统有更新版本:5.87"));
        Phone.press(Phone.LEFT_SOFT); // 升级: the browser gets the download address and the program ends
        Thread.sleep(500);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof dazhihui);
    }
}
