package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.QuoteServer;

/**
 * Issue 11, jobs A2 and A3: at the start the quote server does not answer, so the network and
 * main-server choice opens; once it answers, the start-up notice of its 1000 reply shows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupNoticeTest {
    static QuoteServer quote;

    /** The quote stand-in's data file with these lines added (a later line wins). */
    static File quoteData(String line) throws Exception {
        File f = File.createTempFile("quote", ".txt");
        Files.copy(new File("stubs/quote-data.txt").toPath(), f.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.write(f.toPath(), ("\n" + line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        return f;
    }

    @BeforeClass
    public static void start() throws Exception {
        Phone.quotePort = 0;
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        quote.stop();
    }

    @Test
    public void a2_pickANetworkTypeAndMainServerAfterAFailedConnection() throws Exception {
        Widget choice = null;
        for (int i = 0; i < 4 && choice == null; i++) {
            try {
                choice = Phone.await(3067);
            } catch (AssertionError stillTrying) {
            }
        }
        assertEquals(NetworkSelectScreen.class, choice.getClass());
        quote = QuoteServer.start(12345, quoteData("bulletin 今晚系统维护"), Phone.servers.tradePort);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(101);
        assertEquals(1, new RecordCache("DZHtianyuan1").getInt("GPRS_CHOICE"));
    }

    @Test
    public void a3_readTheStartupNoticeThenRegisterThePhone() throws Exception {
        DialogPage notice = (DialogPage) Phone.await(101);
        java.lang.reflect.Field content = DialogPage.class.getDeclaredField("content");
        content.setAccessible(true);
        assertTrue((String) content.get(notice), ((String) content.get(notice)).contains("今晚系统维护"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3000);
    }
}
