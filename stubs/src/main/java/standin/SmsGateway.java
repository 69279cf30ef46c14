/*
 * Stand-in for the operator's SMS gateway. The phone's SMS device stand-in
 * (org.microemu.cldc.sms.Connection) POSTs each sent text to http://HOST:PORT/sms?to=NUMBER&from=SENDER
 * (default 127.0.0.1:8100); this server records it, so that the stand-in servers can tell which
 * phone sent a text: the quote stand-in answers the SMS-bind packet 2948 (the bind id the program
 * sent by SMS), and the start-up query of a phone whose one-key bind text came in, with that
 * sender and the uid it binds to that phone. Texts the servers send to a
 * phone (the trade server's communication password) are kept in outbox and printed.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class SmsGateway {
    /** Sender phone -> the last text it sent (received by the gateway). */
    public static final Map<String, String> received = new ConcurrentHashMap<>();
    /** Phone -> the last text the servers sent to it. */
    public static final Map<String, String> outbox = new ConcurrentHashMap<>();

    /** The phone whose last text passes this test, or null. */
    public static String senderOf(Predicate<String> text) {
        for (Map.Entry<String, String> e : received.entrySet()) {
            if (text.test(e.getValue())) {
                return e.getKey();
            }
        }
        return null;
    }

    public static void receive(String from, String to, String text) {
        received.put(from, text);
        System.out.println("sms from " + from + " to " + to + ": " + text);
    }

    public static void send(String phone, String text) {
        outbox.put(phone, text);
        System.out.println("sms to " + phone + ": " + text);
    }

    /** Serves POST /sms on 127.0.0.1:port (0 = a free port), the address the SMS device stand-in posts to; forgets earlier texts. */
    public static HttpServer start(int port) throws Exception {
        received.clear();
        outbox.clear();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/sms", ex -> {
            Map<String, String> q = WapServer.form(ex.getRequestURI().getRawQuery());
            receive(q.getOrDefault("from", ""), q.getOrDefault("to", ""),
                    new String(TradeServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        http.start();
        System.out.println("sms gateway on 127.0.0.1:" + http.getAddress().getPort() + "/sms");
        return http;
    }
}
