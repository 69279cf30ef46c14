/*
 * Stand-in for the WAP portal hosts the program names (news, per-stock F10 and announcements,
 * feature introduction, user registration, password change, recharge). It is an HTTP server on
 * 127.0.0.1 that the emulator reaches as its HTTP proxy (java -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=8080 ...: MicroEmulator's http Connection opens java.net.URL connections, which
 * honour those properties), so the URLs in the code stay as they are. A proxied request carries the
 * absolute URL; its path picks a WML page of stubs/wap/, in which ${name} is replaced by a query or
 * form field, a path part (${1}, ${2}), ${host}, ${today}, or a value computed here. Forms posted to
 * the registration and password pages are checked against the portal users kept here; the recharge
 * page is a billing stand-in and always answers unpaid.
 * It also plays the operator's WAP gateway (CMWAP 10.0.0.172:80, CTWAP 10.0.0.200:80), which the
 * program posts to on the WAP networks with the real host in X-Online-Host: a stand-in of this
 * machine (127.0.0.1:port: the quote, entry or trade server) gets the request, and its answer goes
 * back as it came; any other host is a portal host, served from stubs/wap/. Nothing goes to 10.x.
 * The proxy port is a small front of the HTTP server: the gateway URL has no path, which the HTTP
 * server would answer with 404, so the front gives each request line the path "/" it lacks.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WapServer {
    /** Portal users (name -> password) made by the registration form; the quote stand-in may read it. */
    public static final Map<String, String> users = new ConcurrentHashMap<>();
    private static final String[][] ROUTES = {
        {".*/stock/(\\w\\w)/(\\w+)/news/tide\\.wml", "tide"},
        {".*/stock/(\\w\\w)/(\\w+)/index\\.wml", "stock"},
        {".*/intro/.*", "intro"},
        {".*/market/(\\w+)/(\\d+)\\.wml", "article"},
        {".*/market/index\\.wml", "news"},
        {".*/mpay.*", "pay"},
        {".*/register/.*", "register"},
        {".*/changepwd/.*", "changepwd"},
        {".*", "index"},
    };

    private static HttpServer http;
    private static ServerSocket front;

    /** Listens on 127.0.0.1:port (0 = a free port) and returns the port. */
    public static int start(int port, File pages) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String online = online(ex);
            if (online != null && online.startsWith("127.0.0.1:")) {
                forward(ex, online);
                return;
            }
            byte[] out;
            try {
                out = page(ex, pages).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
                out = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><wml><card title=\"错误\"><p>" + e + "</p></card></wml>").getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "text/vnd.wap.wml; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
        http.start();
        ServerSocket s = front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        TradeServer.accept(s, "wap-front", c -> front(c, http.getAddress().getPort()));
        System.out.println("wap server (http proxy) on 127.0.0.1:" + s.getLocalPort() + " (" + pages + ")");
        return s.getLocalPort();
    }

    public static void stop() throws IOException {
        front.close();
        http.stop(0);
    }

    /** One request: its line with the path "/" where the URL has none and Connection: close, then bytes both ways. */
    static void front(Socket c, int port) {
        try (Socket s = c; Socket b = new Socket(InetAddress.getLoopbackAddress(), port)) {
            InputStream in = s.getInputStream();
            StringBuilder line = new StringBuilder();
            for (int ch; (ch = in.read()) > 0 && ch != '\n'; ) {
                line.append((char) ch);
            }
            String fixed = line.toString().trim().replaceFirst("^(\\S+ \\w+://[^/ ]+) ", "$1/ ");
            OutputStream up = b.getOutputStream();
            up.write((fixed + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            new Thread(() -> copy(in, up), "wap-front-up").start();
            copy(b.getInputStream(), s.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[4096];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException ignored) {
        }
    }

    static String page(HttpExchange ex, File pages) throws Exception {
        URI uri = ex.getRequestURI();
        Map<String, String> v = form(uri.getRawQuery());
        Map<String, String> posted = form(new String(TradeServer.readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1));
        v.putAll(posted);
        String host = online(ex);
        if (host == null) host = uri.getHost() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
        v.put("host", "http://" + host);
        v.put("today", Broker.today());
        String name = "index";
        for (String[] r : ROUTES) {
            Matcher m = Pattern.compile(r[0]).matcher(uri.getPath() == null ? "" : uri.getPath());
            if (m.matches()) {
                name = r[1];
                for (int g = 1; g <= m.groupCount(); g++) {
                    v.put(String.valueOf(g), m.group(g).toUpperCase());
                }
                break;
            }
        }
        System.out.println("wap " + ex.getRequestMethod() + " " + uri + " " + posted + " -> " + name);
        if (name.equals("stock") || name.equals("tide")) {
            synchronized (TradeServer.class) {
                String[] s = TradeServer.broker == null ? null : TradeServer.broker.stocks.get(v.get("2"));
                v.put("name", s == null ? v.get("2") : s[1]);
                v.put("price", s == null ? "--" : Broker.fmt(TradeServer.broker.last(s[0]), Broker.decimals(s)));
            }
        } else if (name.equals("article")) {
            v.put("next", String.valueOf(Integer.parseInt(v.get("2")) + 1));
        } else if (!posted.isEmpty() && (name.equals("register") || name.equals("changepwd") || name.equals("pay"))) {
            v.put("msg", submit(name, v));
            name = "result";
        }
        String text = new String(Files.readAllBytes(new File(pages, name + ".wml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\\$\\{(\\w+)\\}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = v.getOrDefault(m.group(1), "").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("$", "$$");
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        return m.appendTail(out).toString();
    }

    /** The host that a request for the WAP gateway (10.0.0.172 or 10.0.0.200) names in X-Online-Host; null for other requests. */
    static String online(HttpExchange ex) {
        String gateway = ex.getRequestURI().getHost();
        return gateway != null && gateway.matches("10\\.0\\.0\\.(172|200)") ? ex.getRequestHeaders().getFirst("X-Online-Host") : null;
    }

    /** Hands the request to the stand-in at host (of this machine) and its answer back as it came; 502 if none answers. */
    static void forward(HttpExchange ex, String host) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ex.getRequestURI().getRawPath()).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(ex.getRequestMethod());
        c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = TradeServer.readAll(ex.getRequestBody()), out = new byte[0];
        int status = 502;
        try {
            if (ex.getRequestMethod().equals("POST")) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            status = c.getResponseCode();
            out = TradeServer.readAll(c.getInputStream());
            ex.getResponseHeaders().set("Content-Type", c.getContentType());
        } catch (IOException noAnswer) {
        }
        System.out.println("wap gateway " + ex.getRequestURI() + " -> " + host + ": " + status + ", " + out.length + " bytes");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** The answer to a posted form, from what was posted. */
    static String submit(String name, Map<String, String> v) {
        String user = v.getOrDefault("user", "").trim(), pwd = v.getOrDefault("pwd", "");
        if (name.equals("pay")) {
            return "订单" + v.getOrDefault("a", "") + "：充值" + v.getOrDefault("amount", "") + "元，支付未完成（未付款），服务未开通。";
        }
        if (user.length() < 4 || pwd.length() < 4) {
            return "用户名和密码至少四位。";
        }
        if (!pwd.equals(v.get("pwd2"))) {
            return "两次输入的密码不一致。";
        }
        if (name.equals("register")) {
            return users.putIfAbsent(user, pwd) == null ? "注册成功。用户名：" + user + "，手机：" + v.getOrDefault("phone", "") + "。" : "用户名" + user + "已被注册。";
        }
        if (!v.getOrDefault("old", "").equals(users.get(user))) {
            return "用户名或原密码错误。";
        }
        users.put(user, pwd);
        return "用户" + user + "的密码已修改。";
    }

    /** Decodes application/x-www-form-urlencoded text (UTF-8 escapes) into a map. */
    static Map<String, String> form(String text) {
        Map<String, String> m = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    m.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return m;
    }
}
