package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The program's start: StartupScreen logs in to the quote stand-in and opens the home grid. */
public class StartupTest {
    @Test
    public void startLogsInToTheQuoteServerAndOpensTheHomeGrid() throws Exception {
        Phone.start();
        Widget home = Phone.await(1001);
        assertEquals(HomeMenuScreen.class, home.getClass());
        assertTrue("session key of the 2936 login", AppState.startTime != 0L);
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
