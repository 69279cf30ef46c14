package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

import standin.QuoteServer;
import standin.SmsGateway;

/**
 * A one-key binding (一键绑定) reaches the phone at its next start-up. One JVM runs the
 * program once, so the phone's first start finds no server, and the gateway gets the bind text that
 * 一键绑定 sends ("D" + the system id, 33 characters) from 13800000000 before the servers come up.
 */
public class OneKeyBindTest {
    private static final String PHONE = "13800000000";

    @Test
    public void theStartUpAfterTheBindTextGivesThePhoneItsNumber() throws Exception {
        Phone.quotePort = 0;
        Phone.start();
        for (int i = 0; i < 100 && (AppState.email == null || AppState.email.length() == 0); i++) {
            Thread.sleep(50);
        }
        // the system id as the start-up saves it (without the new id's trailing R)
        String text = ("D" + AppState.email.replaceAll("R$", "") + System.currentTimeMillis() + "0000000000000").substring(0, 33);
        SmsGateway.receive(PHONE, "10690000", text);
        QuoteServer quote = Phone.startOn(0, new File("stubs/quote-data.txt"));
        try {
            Phone.await(1001);
            assertEquals(PHONE, AppState.userName);
            assertNotEquals(0, Integer.parseInt(AppState.password));
            Phone.grid(0, 200);                         // the grid's first entry asks for the trade phone
            Phone.register();
            Phone.account(0);                           // 账户信息
            Widget info = Phone.await(500);
            Thread.sleep(1500);
            Vector<?> rows = (Vector<?>) Phone.field(Phone.field(info, "infoList"), "subtitles");
            assertTrue(rows.toString(), rows.contains(PHONE));
        } finally {
            quote.stop();
        }
    }
}
