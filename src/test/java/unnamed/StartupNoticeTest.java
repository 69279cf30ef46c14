package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.QuoteServer;

/**
 * At the start the quote server does not answer, so the network and
 * main-server choice opens; once it answers, the start-up notice of its 1000 reply shows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupNoticeTest {
    static QuoteServer quote;

    @AfterClass
    public static void stop() {
        quote.stop();
    }

    @Test
    public void a2_pickANetworkTypeAndMainServerAfterAFailedConnection() throws Exception {
        quote = Phone.startOn(1, Phone.quoteData("bulletin 今晚系统维护"));
        Phone.await(101);
        assertEquals(1, new RecordCache("DZHtianyuan1").getInt("GPRS_CHOICE"));
    }

    @Test
    public void a3_readTheStartupNoticeThenRegisterThePhone() throws Exception {
        DialogPage notice = (DialogPage) Phone.await(101);
        assertTrue((String) Phone.field(notice, "content"), ((String) Phone.field(notice, "content")).contains("今晚系统维护"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(3000);
    }
}
