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
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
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

    public static HttpServer start(int port, File pages) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", ex -> {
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
        System.out.println("wap server (http proxy) on 127.0.0.1:" + http.getAddress().getPort() + " (" + pages + ")");
        return http;
    }

    static String page(HttpExchange ex, File pages) throws Exception {
        URI uri = ex.getRequestURI();
        Map<String, String> v = form(uri.getRawQuery());
        Map<String, String> posted = form(new String(TradeServer.readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1));
        v.putAll(posted);
        String host = uri.getHost() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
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
