package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The program's start on NET (a new phone's network type): StartupScreen asks the entry server
 * (host1) with a lone 1000, logs in to the quote stand-in at the market host and opens the home grid.
 */
public class StartupTest {
    @Test
    public void startLogsInToTheQuoteServerAndOpensTheHomeGrid() throws Exception {
        Phone.start();
        Widget home = Phone.await(1001);
        assertEquals(HomeMenuScreen.class, home.getClass());
        assertTrue("session key of the 2936 login", AppState.startTime != 0L);
        assertArrayEquals("1000 of the entry server", new int[] {1000}, (int[]) Phone.servers.quote.frames().get(0));
        assertEquals("127.0.0.1:12345", AppState.serverAddress);
        assertEquals(1, AppState.frame);
        boolean login = false;
        for (int i = 0; i < Phone.servers.quote.frames().size(); i++) {
            int[] ids = (int[]) Phone.servers.quote.frames().get(i);
            for (int j = 0; j < ids.length; j++) {
                login |= ids[j] == 2936;
            }
        }
        assertTrue("2936 login sent", login);
    }
}
