/*
 * Starts every stand-in server of stubs/ in one process (they replace the quote server, the
 * broker's trade server, the WAP portal and the operator's SMS gateway):
 *   java -cp target/classes:$(cat target/classpath.txt) standin.StandIns [STUBS-DIR]
 * Ports (system properties): quote.port 12345, entry.port 12346 (the quote server as entry server),
 * trade.port 8843, wap.port 8080, sms.port 8100.
 * Start the emulator with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080 to reach the WAP pages
 * and, on the WAP networks, the operator's gateway.
 * In tests: StandIns s = StandIns.start(stubsDir) (free ports) or start(stubsDir, q, e, t, w, m), then
 * s.stop(). The quote server names 127.0.0.1:tradePort as the trade host in its packet 1000; the
 * phone's SMS device posts to system property sms.gateway (127.0.0.1:smsPort).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;

public final class StandIns {
    public final QuoteServer quote;
    public final int quotePort, tradePort, wapPort, smsPort;
    private final HttpServer sms;

    private StandIns(QuoteServer quote, int tradePort, int wapPort, HttpServer sms) {
        this.quote = quote;
        this.sms = sms;
        this.quotePort = quote.port();
        this.tradePort = tradePort;
        this.wapPort = wapPort;
        this.smsPort = sms.getAddress().getPort();
    }

    public static void main(String[] args) {
        File dir = new File(args.length > 0 ? args[0] : "stubs");
        run("quote", () -> QuoteServer.start(Integer.getInteger("quote.port", 12345), new File(dir, "quote-data.txt")));
        run("trade", () -> TradeServer.start(Integer.getInteger("trade.port", 8843), new File(dir, "trade-data.txt")));
        run("wap", () -> WapServer.start(Integer.getInteger("wap.port", 8080), new File(dir, "wap")));
        run("sms", () -> SmsGateway.start(Integer.getInteger("sms.port", 8100)));
    }

    /** All four in this JVM on free ports. */
    public static StandIns start(File dir) throws Exception {
        return start(dir, 0, 0, 0, 0, 0);
    }

    /** All four in this JVM on these ports (0 = a free port). */
    public static StandIns start(File dir, int quote, int entry, int trade, int wap, int sms) throws Exception {
        int t = TradeServer.start(trade, new File(dir, "trade-data.txt"));
        return new StandIns(QuoteServer.start(quote, new File(dir, "quote-data.txt"), t, entry), t,
                WapServer.start(wap, new File(dir, "wap")), SmsGateway.start(sms));
    }

    public void stop() throws IOException {
        quote.stop();
        TradeServer.stop();
        WapServer.stop();
        sms.stop(0);
    }

    /** A server that cannot start (e.g. the client classes the trade server uses are not built yet) is reported and skipped. */
    interface Start {
        void run() throws Exception;
    }

    static void run(String name, Start start) {
        try {
            start.run();
        } catch (Exception e) {
            System.out.println(name + " stand-in not started: " + e);
        }
    }
}
