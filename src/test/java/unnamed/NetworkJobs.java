package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.QuoteServer;

/**
 * A new phone finds no server at its start and the user picks the network type on the
 * choice page; the start-up then asks the entry server (host1, 127.0.0.1:12346) with a lone 1000
 * and logs in at the market host (marketIP, 127.0.0.1:12345). Each subclass is a new phone on one
 * network type, in a JVM of its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public abstract class NetworkJobs {
    static QuoteServer quote;
    static int network;

    static void start(int n) throws Exception {
        network = n;
        quote = Phone.startOn(n, new File("stubs/quote-data.txt"));
        Phone.await(1001);
    }

    @AfterClass
    public static void stop() {
        quote.stop();
    }

    private static long entryRequests() {
        return quote.frames().stream().filter(f -> Arrays.equals(f, new int[] {1000})).count();
    }

    @Test
    public void a_startLogsInThroughTheEntryServerThenTheMarketHost() throws Exception {
        // the entry server's lone 1000s: 自动 asks on both networks at once (socket and WAP gateway)
        int asked = network == 0 ? 2 : 1;
        for (int i = 0; i < 50 && entryRequests() < asked; i++) {
            Thread.sleep(100);
        }
        assertEquals(asked, entryRequests());
        List<int[]> frames = quote.frames();
        assertArrayEquals(new int[] {1000}, frames.get(0));
        assertTrue(frames.stream().anyMatch(f -> f.length > 1 && f[0] == 1000 && f[1] == 2936));
        assertEquals("127.0.0.1:12345", AppState.serverAddress);
        if (network > 0) {
            assertEquals(network, AppState.frame);
        }
    }
}
