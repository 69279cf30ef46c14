package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * WAP网络 (CMWAP): every request is an HTTP POST to the operator's gateway 10.0.0.172
 * (the WAP stand-in as HTTP proxy) with the quote, trade or portal host in X-Online-Host.
 */
public class WapNetworkTest extends NetworkJobs {
    @BeforeClass
    public static void start() throws Exception {
        start(2);
    }

    @Test
    public void b_quotesOfTheMarketIndices() throws Exception {
        Phone.grid(4, 200);
        Phone.register();
        Phone.grid(4, 200);
        Widget page = Phone.await(1200);
        for (int i = 0; i < 100 && ((TableMenu) Phone.field(page, "table")).getCells() == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("上证指数", ((TableMenu) Phone.field(page, "table")).getCells()[0][0]);
    }

    @Test
    public void c_tradeLogin() throws Exception {
        Phone.grid(2, 200);
        Phone.logInToTrading();
        assertTrue(TradeTables.isLoggedIn());
    }

    @Test
    public void d_wmlPageOfThePremiumNews() throws Exception {
        Phone.grid(3, 200);
        String page = Phone.wapPage(6000);
        assertTrue(page, page.contains(" 精品资讯\n早班新闻\n专家解盘"));
    }
}
