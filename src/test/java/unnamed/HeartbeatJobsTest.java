package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The minute chart's refresh interval (系统设定 → 功能设置 → 刷新间隔 → 分时界面) over the
 * long connection, whose heartbeats (a lone 2207) neither delay the refresh nor rebuild the
 * connection, nor empty the quote board shown.
 */
public class HeartbeatJobsTest {
    private int seen;

    @Test
    public void minuteChartRefreshesAtTheSetIntervalAcrossHeartbeats() throws Exception {
        Phone.start();
        Phone.await(1001);
        Phone.press(Phone.FIRE);                        // no saved phone yet: the grid asks for one
        Phone.register();

        setMinuteChartInterval(3);                      // 30 s
        openIndex();
        Object socket = Phone.field(Phone.canvas.connection, "socket");
        int from = seen;
        long[] t = {next(true), next(true), next(true)};
        assertRatio(30, t[1] - t[0]);
        assertRatio(30, t[2] - t[1]);
        assertTrue("a heartbeat was sent", heartbeats(from) > 0);
        assertSame("the long connection stays up", socket, Phone.field(Phone.canvas.connection, "socket"));

        Phone.press(Phone.LEFT_SOFT);                   // 大盘报价 of the index: its quote board
        Phone.choose("大盘报价");
        Phone.await(2040);
        Thread.sleep(1500);
        seen = Phone.servers.quote.frames().size();
        next(false);                                    // a heartbeat while the board shows
        Thread.sleep(1000);
        String[] values = (String[]) Phone.field(Phone.field(Phone.currentScreen(), "quoteTable"), "values");
        assertEquals("3051.28", values[0]);

        setMinuteChartInterval(4);                      // 60 s
        openIndex();
        long first = next(true);
        assertRatio(60, next(true) - first);
        assertSame("the long connection stays up", socket, Phone.field(Phone.canvas.connection, "socket"));
    }

    /** 系统设定 → 功能设置 → 刷新间隔 → 分时界面, then the interval of this row (3 = 30 s, 4 = 60 s). */
    private static void setMinuteChartInterval(int row) throws Exception {
        Phone.grid(11, 300);
        Phone.await(920);
        Phone.row(1);
        Phone.await(946);
        Phone.row(2);
        Phone.await(927);
        Phone.row(1);
        Phone.await(929);
        Phone.row(row);
        Phone.await(927);
    }

    /** 大盘指数 on the home grid, then its first row, 上证指数, with its minute chart. */
    private void openIndex() throws Exception {
        Phone.grid(4, 300);
        Phone.await(1200);
        Thread.sleep(1500);
        seen = Phone.servers.quote.frames().size();
        Phone.press(Phone.FIRE);
        Phone.await(2000);
    }

    /** When (ms) the quote stand-in next gets a minute-chart request (2942), or else a heartbeat (a lone 2207). */
    private long next(boolean chart) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            List<int[]> frames = Phone.servers.quote.frames();
            while (seen < frames.size()) {
                int[] f = frames.get(seen++);
                if (chart ? Arrays.stream(f).anyMatch(i -> i == 2942) : Arrays.equals(f, new int[] {2207})) {
                    return System.currentTimeMillis();
                }
            }
        }
        throw new AssertionError(chart ? "no minute-chart request" : "no heartbeat");
    }

    /** Lone-2207 frames the quote stand-in got after the first from. */
    private static long heartbeats(int from) {
        List<int[]> frames = Phone.servers.quote.frames();
        return frames.subList(from, frames.size()).stream().filter(f -> Arrays.equals(f, new int[] {2207})).count();
    }

    private static void assertRatio(int seconds, long ms) {
        double r = ms / 1000.0 / seconds;
        assertTrue("re-sent after " + ms + " ms, set " + seconds + " s", r > 0.8 && r < 1.3);
    }
}
