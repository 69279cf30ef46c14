/*
 * Stand-in for the broker's back office behind the trade server (TradeServer): phones and their
 * communication passwords, branches, customers with passwords, shareholder accounts, cash and bank
 * accounts, holdings, orders and fills, transfers, open-end funds and fund shares. State is loaded
 * from stubs/trade-data.txt (format at the top of that file) and then kept in memory. Stock prices
 * come from the quote stand-in's stubs/quote-data.txt when it names the code, else from the stock
 * line. Each reply is built from the request and this state; a refusal is a Fail, which the server
 * turns into the error document (header ERROR) that the pages show.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class Broker {
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static final class Cust {
        String id, pw, fundPw, name, branch;
        int risk;
        final List<String[]> holders = new ArrayList<>();
        final Map<String, Map<String, String>> pos = new LinkedHashMap<>(), funds = new LinkedHashMap<>();
        final Map<String, List<Map<String, String>>> lists = new HashMap<>();

        List<Map<String, String>> list(String name) {
            return lists.computeIfAbsent(name, k -> new ArrayList<>());
        }
    }

    final Map<String, String> phones = new LinkedHashMap<>();
    final Map<String, List<String[]>> bound = new HashMap<>();
    final Map<String, Cust> custs = new LinkedHashMap<>();
    final Map<String, String[]> stocks = new LinkedHashMap<>(), fundInfo = new LinkedHashMap<>();
    final List<String[]> branches = new ArrayList<>(), questions = new ArrayList<>();
    private final File quoteFile;
    private long quoteStamp = -1, confirmMillis = 30000;
    private final Map<String, String[]> quotes = new HashMap<>();
    private int serial = 1000;
    private final Random random = new Random();
    static final String[] RISK = {"", "保守型", "稳健型", "积极型"};

    Broker(File data) throws Exception {
        quoteFile = new File(data.getParentFile(), "quote-data.txt");
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            Cust c = f.length > 1 ? custs.get(f[1]) : null;
            switch (f[0]) {
                case "phone": phones.put(f[1], f[2]); break;
                case "branch": branches.add(new String[]{f[1], f[2], f[3], f[4]}); break;
                case "customer":
                    c = new Cust();
                    c.id = f[1]; c.pw = f[2]; c.fundPw = f[3]; c.name = f[4]; c.branch = f[5]; c.risk = Integer.parseInt(f[7]);
                    custs.put(c.id, c);
                    bound.computeIfAbsent(f[6], k -> new ArrayList<>()).add(new String[]{"0", c.id, c.branch});
                    break;
                case "holder": c.holders.add(new String[]{f[2], f[3]}); break;
                case "cash": c.list("cash").add(row("1017", f[2], "1028", f[3], "_bal", f[4], "_frz", "0", "1415", f[5], "1186", f[6])); break;
                case "bank": c.list("bank").add(row("1186", f[2], "1187", f[3], "1028", f[4], "_bal", f[5], "_pw", f[6], "1303", f[7], "1339", f[8], "1340", f[9])); break;
                case "stock": stocks.put(f[1], new String[]{f[1], f[2], f[3], f[4], f[5]}); break;
                case "position": position(c, f[2]).putAll(row("_qty", f[3], "_cost", f[4])); break;
                case "fund": fundInfo.put(f[1], new String[]{f[1], f[2], f[3], f[4], f[5], f[6], f[7]}); break;
                case "fundpos": fundPos(c, f[2]).putAll(row("_sh", f[3], "1096", f[4])); break;
                case "fundacct": c.list("fundaccts").add(row("1115", f[2], "1089", fundCompany(f[2]), "1114", f[3], "1020", c.name, "1288", date(f[4]))); break;
                case "question": questions.add(java.util.Arrays.copyOfRange(f, 1, f.length)); break;
                case "set": if (f[1].equals("fundConfirmSeconds")) confirmMillis = Long.parseLong(f[2]) * 1000; break;
                case "row":
                    Map<String, String> r = new LinkedHashMap<>();
                    for (int i = 3; i < f.length; i++) {
                        int eq = f[i].indexOf('=');
                        r.put(f[i].substring(0, eq), date(f[i].substring(eq + 1)));
                    }
                    custs.get(f[2]).list(f[1]).add(r);
                    break;
                default: throw new IllegalArgumentException("trade-data.txt: " + line);
            }
        }
    }

    // ---- small helpers ----

    static void failIf(boolean refused, String message) {
        if (refused) {
            throw new Fail(message);
        }
    }

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static String date(String v) {
        if (!v.matches("D(-\\d+)?")) {
            return v;
        }
        long days = v.length() > 1 ? Long.parseLong(v.substring(2)) : 0;
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    static String today() {
        return date("D");
    }

    static String now() {
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }

    static String fmt(double v, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", v + (v < 0 ? -1e-9 : 1e-9));
    }

    static double d(Map<String, String> m, String k) {
        String v = m.get(k);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    static void add(Map<String, String> m, String k, double delta) {
        m.put(k, fmt(d(m, k) + delta, k.equals("_qty") || k.equals("_frq") ? 0 : 4));
    }

    static String q(Map<String, String> req, String k) {
        String v = req.get(k);
        return v == null ? "" : v.trim();
    }

    static double positive(Map<String, String> req, String k, String what) {
        try {
            double v = Double.parseDouble(q(req, k));
            if (v > 0) {
                return v;
            }
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Fail(what + "输入有误");
    }

    static Map<String, String> with(Map<String, String> req, String... kv) {
        Map<String, String> m = new HashMap<>(req);
        m.putAll(row(kv));
        return m;
    }

    static TradeServer.Reply one(String fn, String... kv) {
        TradeServer.Reply r = new TradeServer.Reply(fn);
        r.rows.add(row(kv));
        return r;
    }

    /** Rows [1206, 1206+1277) of all, with the total in 1289. */
    static TradeServer.Reply page(String fn, List<Map<String, String>> all, Map<String, String> req) {
        TradeServer.Reply r = new TradeServer.Reply(fn);
        int from = Math.max(0, (int) d(req, "1206")), n = (int) d(req, "1277");
        r.head.put("1289", String.valueOf(all.size()));
        for (int i = from; i < all.size() && (n <= 0 || i < from + n); i++) {
            r.rows.add(all.get(i));
        }
        return r;
    }

    /** Rows whose dateKey lies in [1022, 1023] (an empty bound is open) and whose other keys match. */
    static List<Map<String, String>> filter(List<Map<String, String>> rows, String dateKey, Map<String, String> req, String... keys) {
        List<Map<String, String>> out = new ArrayList<>();
        String from = q(req, "1022"), to = q(req, "1023");
        next:
        for (Map<String, String> r : rows) {
            String day = r.getOrDefault(dateKey, "");
            if (dateKey != null && (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0)) {
                continue;
            }
            for (String k : keys) {
                String want = q(req, k);
                if (!want.isEmpty() && !want.equals("9") && !want.equals(r.get(k))) {
                    continue next;
                }
            }
            out.add(r);
        }
        return out;
    }

    String next() {
        return String.valueOf(++serial);
    }

    String fundCompany(String code) {
        for (String[] f : fundInfo.values()) {
            if (f[2].equals(code)) {
                return f[3];
            }
        }
        return code;
    }

    // ---- prices ----

    /** {prev, last} (or {nav, nav} for "OF" + fund code) of the quote stand-in's data, reread when it changes. */
    String[] quoted(String key) {
        if (quoteFile.lastModified() != quoteStamp) {
            quoteStamp = quoteFile.lastModified();
            quotes.clear();
            try {
                for (String line : Files.readAllLines(quoteFile.toPath(), StandardCharsets.UTF_8)) {
                    String[] f = line.trim().split("\\s+");
                    if (f[0].equals("sec") && f.length > 10 || f[0].equals("fund") && f.length > 5 && f[3].equals("0")) {
                        quotes.put(f[1], f[0].equals("sec") ? new String[]{f[6], f[10]} : new String[]{f[5], f[5]});
                    }
                }
            } catch (java.io.IOException e) {
                // no quote data: the prices of trade-data.txt
            }
        }
        return quotes.get(key);
    }

    /** The security's {prev close, last}: the quote stand-in's, else those of its stock line. */
    double[] prices(String[] s) {
        String[] p = quoted((s[2].equals("3") || s[2].equals("5") ? "SH" : "SZ") + s[0]);
        return new double[]{Double.parseDouble(p != null ? p[0] : s[3]), Double.parseDouble(p != null ? p[1] : s[4])};
    }

    double last(String code) {
        return prices(stock(code))[1];
    }

    double nav(String[] f) {
        String[] p = quoted("OF" + f[0]);
        return Double.parseDouble(p != null ? p[1] : f[4]);
    }

    String[] stock(String code) {
        String[] s = stocks.get(code);
        failIf(s == null, "证券代码不存在");
        return s;
    }

    static int decimals(String[] s) {
        int dot = s[3].indexOf('.');
        return dot < 0 ? 2 : s[3].length() - dot - 1;
    }

    static double fee(double amount) {
        return Math.max(5, amount * 0.0003);
    }

    // ---- accounts ----

    Map<String, String> cash(Cust c, String currency) {
        for (Map<String, String> m : c.list("cash")) {
            if (m.get("1028").equals(currency) && "1".equals(m.get("1415"))) {
                return m;
            }
        }
        throw new Fail("无此币种的资金账户");
    }

    static double available(Map<String, String> cash) {
        return d(cash, "_bal") - d(cash, "_frz");
    }

    String holder(Cust c, String market) {
        for (String[] h : c.holders) {
            if (h[0].equals(market)) {
                return h[1];
            }
        }
        return "";
    }

    Map<String, String> position(Cust c, String code) {
        String[] s = stock(code);
        return c.pos.computeIfAbsent(code, k -> row("1036", code, "1037", s[1], "1019", holder(c, s[2]), "1021", s[2], "_qty", "0", "_frq", "0", "_cost", "0"));
    }

    Map<String, String> fundPos(Cust c, String code) {
        String[] f = fund(code);
        return c.funds.computeIfAbsent(code, k -> row("1090", code, "1091", f[1], "_sh", "0", "_frz", "0", "1096", "0"));
    }

    String[] fund(String code) {
        String[] f = fundInfo.get(code);
        failIf(f == null, "基金代码不存在");
        return f;
    }

    void flow(Cust c, String what, double amount, String qty, String code, String name) {
        Map<String, String> cash = cash(c, "0");
        c.list("flows").add(row("1045", today(), "1046", now(), "1047", qty, "1083", what, "1080", fmt(amount, 2),
                "1081", fmt(d(cash, "_bal"), 2), "1036", code, "1037", name, "1028", "0"));
    }

    // ---- before the trade login ----

    /** 13028 (plain, type 15): registers the phone and sends its communication password by SMS. */
    TradeServer.Reply register(String fn, Map<String, String> req) {
        failIf(!fn.equals("13028"), "请先注册验证");
        String phone = q(req, "2002");
        failIf(!phone.matches("1\\d{10}"), "手机号码格式错误");
        String pw = phones.computeIfAbsent(phone, k -> String.format("%06d", random.nextInt(1000000)));
        SmsGateway.send(phone, "您的通信密码是" + pw);
        return new TradeServer.Reply(fn);
    }

    TradeServer.Reply preLogin(String phone, String fn, Map<String, String> req) {
        List<String[]> mine = bound.computeIfAbsent(phone, k -> new ArrayList<>());
        switch (fn) {
            case "12010":
                TradeServer.Reply types = one(fn, "1021", "0");
                types.rows.add(row("1021", "1"));
                return types;
            case "12058": {
                List<Map<String, String>> regions = new ArrayList<>();
                for (String[] b : branches) {
                    Map<String, String> r = row("1295", b[0], "1296", b[1]);
                    if (!regions.contains(r)) {
                        regions.add(r);
                    }
                }
                return page(fn, regions, req);
            }
            case "12056": {
                List<Map<String, String>> list = new ArrayList<>();
                for (String[] b : branches) {
                    if (b[0].equals(q(req, "1295"))) {
                        list.add(row("1005", b[2], "1006", b[3]));
                    }
                }
                return page(fn, list, req);
            }
            default:
                failIf(!q(req, "2007").equals(phones.get(phone)), "通信密码错误");
                TradeServer.Reply r = new TradeServer.Reply(fn);
                for (Iterator<String[]> i = mine.iterator(); i.hasNext(); ) {
                    String[] a = i.next();
                    if (fn.equals("13012")) {
                        r.rows.add(row("1021", a[0], "1016", a[1], "1019", "", "1005", a[2]));
                    } else if (a[1].equals(q(req, "1016")) || a[1].equals(q(req, "1019"))) {
                        i.remove();
                        return r;
                    }
                }
                failIf(fn.equals("13010"), "该账号未绑定");
                return r;
        }
    }

    /** 11100: the trade login (proposed in trade-protocol.md §4.3). Binds the account to the phone. */
    TradeServer.Reply login(String phone, Map<String, String> req) {
        Cust c = custs.get(q(req, "1016"));
        failIf(c == null || !c.pw.equals(q(req, "1030")) || !q(req, "1005").isEmpty() && !q(req, "1005").equals(c.branch), "账号或密码错误");
        List<String[]> mine = bound.computeIfAbsent(phone, k -> new ArrayList<>());
        if (mine.stream().noneMatch(a -> a[1].equals(c.id))) {
            mine.add(new String[]{q(req, "1207").isEmpty() ? "0" : q(req, "1207"), c.id, c.branch});
        }
        TradeServer.Reply r = new TradeServer.Reply("11100");
        r.head.putAll(row("21010", Long.toHexString(random.nextLong() & Long.MAX_VALUE), "1205", "7", "1207", q(req, "1207"),
                "1203", phone, "1005", c.branch, "1016", c.id, "1030", "", "1020", c.name));
        for (String[] h : c.holders) {
            r.rows.add(row("1021", h[0], "1019", h[1]));
        }
        return r;
    }

    // ---- after the trade login ----

    TradeServer.Reply trade(Cust c, String fn, Map<String, String> req) {
        for (Cust each : custs.values()) {
            settle(each);
        }
        switch (fn) {
            case "11104": return assets(c, fn, req);
            case "11146": return holdings(c, fn, req);
            case "11102": return quote(fn, req);
            case "11110": return maxQuantity(c, fn, req);
            case "11116": {
                String[] s = stock(q(req, "1036"));
                Map<String, String> o = order(c, q(req, "1019"), s, q(req, "1026"), positive(req, "1041", "委托价格"), positive(req, "1040", "委托数量"));
                return one(fn, "1042", o.get("1042"));
            }
            case "11114": return cancel(c, fn, req);
            case "11132": return page(fn, filter(c.list("orders"), "1038", with(req, "1022", today(), "1023", today(), "1214", "1"), "1036", "1026", "1214"), req);
            case "11134": return page(fn, filter(c.list("orders"), "1038", with(req, "1022", today(), "1023", today()), "1036", "1026"), req);
            case "11140": return page(fn, filter(c.list("trades"), "1045", with(req, "1022", today(), "1023", today()), "1036", "1026"), req);
            case "11136": return page(fn, filter(c.list("orders"), "1038", req), req);
            case "11142": return page(fn, filter(c.list("trades"), "1045", req, "1036", "1026"), req);
            case "11150": return page(fn, filter(c.list("flows"), "1045", req, "1028"), req);
            case "11152": return page(fn, filter(c.list("trades"), "1045", req), req);
            case "11148": return page(fn, filter(c.list("lots"), "1056", req), req);
            case "12024": return page(fn, filter(c.list("lots"), "1056", with(req, "_win", "1"), "_win"), req);
            case "12020": return exercise(c, fn, req);
            case "11130": return page(fn, c.list("bank"), row());
            case "11126": {
                Map<String, String> bank = bank(c, req, "1340");
                return one(fn, "1194", fmt(d(bank, "_bal"), 2));
            }
            case "11122": return bankTransfer(c, fn, req);
            case "11124": return page(fn, filter(c.list("transfers"), "1195", req, "1186", "1028"), req);
            case "12092": return accounts(c, fn);
            case "12094":
            case "12100": return move(c, fn, req);
            case "12098": return page(fn, filter(c.list("moves"), "1045", with(req, "1022", today(), "1023", today()), "1028"), req);
            case "12096": return page(fn, filter(c.list("moves"), "1045", req, "1028"), req);
            case "11916": return fundInfo(fn, req);
            case "11900":
            case "11904":
            case "12082": return fundOrder(c, fn, req);
            case "11906": return fundShares(c, fn, req);
            case "11908": return page(fn, filter(c.list("fundorders"), "1038", req.getOrDefault("1214", "").equals("1") ? req : with(req, "1214", ""), "1214"), req);
            case "11902": return fundCancel(c, fn, req);
            case "11912": return page(fn, filter(c.list("fundtrades"), "1045", req), req);
            case "11910": {
                Map<String, String> p = c.funds.get(q(req, "1090"));
                failIf(p == null, "您未持有该基金");
                failIf(!q(req, "1096").matches("[01]"), "分红方式应为0(红利再投资)或1(现金红利)");
                p.put("1096", q(req, "1096"));
                return one(fn, "1208", "分红方式已修改为" + (q(req, "1096").equals("0") ? "红利再投资" : "现金红利"), "1042", next());
            }
            case "11918": return openFundAccount(c, fn, req);
            case "11926": return page(fn, c.list("fundaccts"), req);
            case "12052": {
                TradeServer.Reply r = one(fn, "1020", c.name);
                r.rows.get(0).putAll(c.list("profile").isEmpty() ? row() : c.list("profile").get(0));
                return r;
            }
            case "12018": {
                String[] s = stock(q(req, "1036"));
                double price = last(s[0]), n = positive(req, "1040", "1".equals(q(req, "1026")) ? "赎回份额" : "金额");
                if (!q(req, "1026").equals("1")) {
                    n = Math.floor(n / price / (1 + 0.0003) / 100) * 100;
                    failIf(n <= 0, "金额不足一手");
                }
                Map<String, String> o = order(c, q(req, "1019"), s, q(req, "1026").equals("1") ? "1" : "0", price, n);
                return one(fn, "1042", o.get("1042"));
            }
            case "12184": {
                TradeServer.Reply r = new TradeServer.Reply(fn);
                for (int i = (int) d(req, "1352"); i < questions.size() && r.rows.size() < Math.max(1, (int) d(req, "1353")); i++) {
                    String[] qn = questions.get(i);
                    Map<String, String> m = row("1673", qn[0], "1360", qn[1], "1381", String.valueOf(qn.length - 2));
                    for (int k = 2; k < qn.length && k < 12; k++) {
                        m.put(String.valueOf(1359 + k), qn[k]);
                    }
                    r.rows.add(m);
                }
                return r;
            }
            case "12186": {
                int sum = 0, n = 0;
                for (String a : q(req, "1333").split(",;")) {
                    if (!a.trim().isEmpty() && !a.trim().equals("-1")) {
                        sum += Integer.parseInt(a.trim().replace(",", ""));
                        n++;
                    }
                }
                failIf(n < questions.size(), "还有题目没有回答");
                c.risk = sum <= n * 1.5 ? 1 : sum <= n * 2.5 ? 2 : 3;
                return one(fn, "1336", RISK[c.risk]);
            }
            case "11106": {
                failIf(!q(req, "1030").equals(c.pw), "原交易密码错误");
                failIf(!q(req, "1032").matches("\\d{6}"), "新密码须为6位数字");
                c.pw = q(req, "1032");
                return one(fn, "1208", "交易密码修改成功");
            }
            default: throw new Fail("暂不支持该功能(" + fn + ")");
        }
    }

    TradeServer.Reply assets(Cust c, String fn, Map<String, String> req) {
        TradeServer.Reply r = new TradeServer.Reply(fn);
        for (Map<String, String> m : c.list("cash")) {
            String cur = m.get("1028");
            if (!"1".equals(m.get("1415")) || !filter(java.util.Collections.singletonList(m), null, req, "1028").contains(m)) {
                continue;
            }
            double value = 0;
            for (Map<String, String> p : c.pos.values()) {
                value += cur.equals("0") ? d(p, "_qty") * last(p.get("1036")) : 0;
            }
            double avail = available(m);
            r.rows.add(row("1028", cur, "1077", fmt(d(m, "_bal"), 2), "1078", fmt(avail, 2), "1079", fmt(avail, 2),
                    "1065", fmt(value, 2), "1087", fmt(d(m, "_bal") + value, 2)));
        }
        r.head.put("1289", String.valueOf(r.rows.size()));
        return r;
    }

    TradeServer.Reply holdings(Cust c, String fn, Map<String, String> req) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> p : c.pos.values()) {
            double qty = d(p, "_qty"), price = last(p.get("1036")), cost = d(p, "_cost");
            int dec = decimals(stock(p.get("1036")));
            Map<String, String> r = new LinkedHashMap<>(p);
            r.putAll(row("1060", fmt(qty, 0), "1061", fmt(qty - d(p, "_frq"), 0), "1181", fmt(price, dec), "1062", fmt(cost, 3),
                    "1064", fmt((price - cost) * qty, 2), "1065", fmt(price * qty, 2)));
            if (qty > 0) {
                rows.add(r);
            }
        }
        rows = filter(rows, null, req, "1019", "1036");
        if (rows.isEmpty() && !q(req, "1036").isEmpty()) {
            return one(fn, "1036", q(req, "1036"), "1019", q(req, "1019"), "1060", "0", "1061", "0");
        }
        return page(fn, rows, req);
    }

    /** 11102: the security row with limits and a three-level book around the last price. */
    TradeServer.Reply quote(String fn, Map<String, String> req) {
        String[] s = stock(q(req, "1036"));
        int dec = decimals(s);
        double prev = prices(s)[0], last = prices(s)[1], tick = Math.pow(10, -dec);
        TradeServer.Reply r = one(fn, "1036", s[0], "1037", s[1], "1021", s[2], "1003", s[2], "1181", fmt(last, dec),
                "1178", fmt(prev, dec), "1172", fmt(prev * 1.1, dec), "1173", fmt(prev * 0.9, dec));
        for (int i = 0; i < 3; i++) {
            r.rows.get(0).putAll(row(String.valueOf(1156 + i), fmt(last - (i + 1) * tick, dec), String.valueOf(1151 + i), String.valueOf(100 * (i + 3)),
                    String.valueOf(1167 + i), fmt(last + (i + 1) * tick, dec), String.valueOf(1162 + i), String.valueOf(100 * (i + 2))));
        }
        r.level = dec;
        return r;
    }

    TradeServer.Reply maxQuantity(Cust c, String fn, Map<String, String> req) {
        String code = q(req, "1036");
        double n;
        if (q(req, "1026").equals("12")) {
            Map<String, String> p = position(c, code);
            n = Math.min(d(p, "_qty") - d(p, "_frq"), Math.floor(available(cash(c, "0")) / Math.max(d(req, "1041"), 0.001)));
        } else {
            double price = d(req, "1041") > 0 ? d(req, "1041") : last(code);
            n = Math.floor(available(cash(c, "0")) / (price * 1.0003) / 100) * 100;
        }
        return one(fn, "1061", fmt(Math.max(0, n), 0), "1019", q(req, "1019"), "1036", code);
    }

    /** Checks, freezes and records an order (buy "0", sell "1"); it fills at once when the price allows. */
    Map<String, String> order(Cust c, String account, String[] s, String dir, double price, double qty) {
        String market = null;
        for (String[] h : c.holders) {
            market = h[1].equals(account) ? h[0] : market;
        }
        failIf(!s[2].equals(market), "股东账号与证券市场不符");
        double prev = prices(s)[0];
        int dec = decimals(s);
        failIf(price > prev * 1.1 + 1e-6 || price < prev * 0.9 - 1e-6, "委托价格超出涨跌停限制(" + fmt(prev * 0.9, dec) + "-" + fmt(prev * 1.1, dec) + ")");
        failIf(qty != Math.floor(qty) || !dir.matches("[01]"), "委托数量或买卖方向有误");
        Map<String, String> o = row("1042", next(), "1038", today(), "1039", now(), "1036", s[0], "1037", s[1], "1026", dir,
                "1027", dir.equals("0") ? "买入" : "卖出", "1040", fmt(qty, 0), "1041", fmt(price, dec), "1043", "已报", "1047", "0",
                "1048", fmt(0, dec), "1019", account, "1021", s[2], "1003", s[2], "1214", "1");
        if (dir.equals("0")) {
            failIf(qty % 100 != 0, "买入数量必须是100的整数倍");
            double need = price * qty + fee(price * qty);
            Map<String, String> cash = cash(c, "0");
            failIf(need > available(cash) + 1e-6, "可用资金不足");
            add(cash, "_frz", need);
            o.put("_frz", fmt(need, 2));
        } else {
            Map<String, String> p = position(c, s[0]);
            failIf(qty > d(p, "_qty") - d(p, "_frq"), "可用股份不足");
            add(p, "_frq", qty);
        }
        c.list("orders").add(o);
        settle(c);
        return o;
    }

    /** Fills open orders against the current price; confirms fund orders older than confirmMillis. */
    void settle(Cust c) {
        for (Map<String, String> o : c.list("orders")) {
            String dir = o.get("1026");
            if (!"1".equals(o.get("1214")) || dir.equals("12")) {
                continue;
            }
            String code = o.get("1036");
            double p = last(code), price = d(o, "1041"), qty = d(o, "1040"), amount = p * qty, fee = fee(amount);
            if (dir.equals("0") ? price < p : price > p) {
                continue;
            }
            Map<String, String> cash = cash(c, "0"), pos = position(c, code);
            if (dir.equals("0")) {
                add(cash, "_frz", -d(o, "_frz"));
                add(cash, "_bal", -amount - fee);
                pos.put("_cost", fmt((d(pos, "_qty") * d(pos, "_cost") + amount + fee) / (d(pos, "_qty") + qty), 4));
                add(pos, "_qty", qty);
            } else {
                fee += amount * 0.001;
                add(pos, "_frq", -qty);
                add(pos, "_qty", -qty);
                add(cash, "_bal", amount - fee);
            }
            int dec = decimals(stock(code));
            o.putAll(row("1043", "已成", "1047", fmt(qty, 0), "1048", fmt(p, dec), "1214", "0"));
            Map<String, String> t = new LinkedHashMap<>(o);
            t.putAll(row("1045", today(), "1046", now(), "1049", fmt(amount, 2)));
            c.list("trades").add(t);
            flow(c, dir.equals("0") ? "证券买入" : "证券卖出", dir.equals("0") ? -amount - fee : amount - fee, fmt(qty, 0), code, o.get("1037"));
        }
        for (Map<String, String> o : c.list("fundorders")) {
            if ("1".equals(o.get("1214")) && System.currentTimeMillis() - Long.parseLong(o.getOrDefault("_t", "0")) >= confirmMillis) {
                confirmFund(c, o);
            }
        }
    }

    TradeServer.Reply cancel(Cust c, String fn, Map<String, String> req) {
        for (Map<String, String> o : c.list("orders")) {
            if (o.get("1042").equals(q(req, "1042")) && "1".equals(o.get("1214"))) {
                String dir = o.get("1026");
                if (!dir.equals("1")) {
                    add(cash(c, "0"), "_frz", -d(o, "_frz"));
                }
                if (!dir.equals("0")) {
                    add(position(c, o.get("1036")), "_frq", -d(o, "1040"));
                }
                o.putAll(row("1043", "已撤", "1214", "0"));
                return one(fn, "1208", "撤单请求已提交", "1042", o.get("1042"));
            }
        }
        throw new Fail("该委托不可撤");
    }

    /** 12020: warrant exercise; units and cash stay frozen until the order is cancelled. */
    TradeServer.Reply exercise(Cust c, String fn, Map<String, String> req) {
        Map<String, String> p = position(c, q(req, "1036"));
        double n = positive(req, "1040", "行权数量"), price = positive(req, "1041", "行权价格"), need = n * price;
        Map<String, String> cash = cash(c, "0");
        failIf(n > d(p, "_qty") - d(p, "_frq"), "可行权数量不足");
        failIf(need > available(cash), "可用资金不足");
        add(p, "_frq", n);
        add(cash, "_frz", need);
        Map<String, String> o = row("1042", next(), "1038", today(), "1039", now(), "1036", p.get("1036"), "1037", p.get("1037"),
                "1026", "12", "1027", "行权", "1040", fmt(n, 0), "1041", q(req, "1041"), "1043", "已报", "1047", "0", "1048", "0",
                "1019", p.get("1019"), "1021", p.get("1021"), "1003", p.get("1021"), "1214", "1", "_frz", fmt(need, 2));
        c.list("orders").add(o);
        return one(fn, "1042", o.get("1042"));
    }

    /** The bank of 1186 after the password check that its mode key (1303/1339/1340) asks for. */
    Map<String, String> bank(Cust c, Map<String, String> req, String modeKey) {
        for (Map<String, String> b : c.list("bank")) {
            if (b.get("1186").equals(q(req, "1186"))) {
                String mode = b.get(modeKey);
                failIf(!mode.equals("0") && !mode.equals("2") && !q(req, "1189").equals(b.get("_pw")), "银行密码错误");
                failIf(!mode.equals("0") && !mode.equals("1") && !q(req, "1031").equals(c.fundPw), "资金密码错误");
                return b;
            }
        }
        throw new Fail("银行代码错误");
    }

    TradeServer.Reply bankTransfer(Cust c, String fn, Map<String, String> req) {
        boolean in = q(req, "1193").equals("0");
        Map<String, String> b = bank(c, req, in ? "1303" : "1339"), cash = cash(c, b.get("1028"));
        double amount = positive(req, "1192", "转账金额");
        failIf(amount > (in ? d(b, "_bal") : available(cash)), in ? "银行余额不足" : "可取资金不足");
        add(b, "_bal", in ? -amount : amount);
        add(cash, "_bal", in ? amount : -amount);
        String serial = next(), what = in ? "银行转证券" : "证券转银行";
        c.list("transfers").add(row("1191", serial, "1186", b.get("1186"), "1187", b.get("1187"), "1083", what,
                "1192", fmt(amount, 2), "1195", today(), "1196", now(), "1028", b.get("1028")));
        if (b.get("1028").equals("0")) {
            flow(c, what, in ? amount : -amount, "0", "", "");
        }
        return one(fn, "1208", what + "成功，流水号" + serial, "1191", serial);
    }

    TradeServer.Reply accounts(Cust c, String fn) {
        TradeServer.Reply r = new TradeServer.Reply(fn);
        for (Map<String, String> m : c.list("cash")) {
            Map<String, String> out = new LinkedHashMap<>(m);
            out.putAll(row("1187", bankName(c, m.get("1186")), "1077", fmt(d(m, "_bal"), 2), "1078", fmt(available(m), 2), "1079", fmt(available(m), 2)));
            r.rows.add(out);
        }
        r.head.put("1289", String.valueOf(r.rows.size()));
        return r;
    }

    String bankName(Cust c, String code) {
        for (Map<String, String> b : c.list("bank")) {
            if (b.get("1186").equals(code)) {
                return b.get("1187");
            }
        }
        return "";
    }

    /** 12094 moves 1192 from 1405 to 1406; 12100 collects every same-currency account into 1406. */
    TradeServer.Reply move(Cust c, String fn, Map<String, String> req) {
        failIf(!q(req, "1031").equals("无需填写") && !q(req, "1031").equals(c.fundPw), "资金密码错误");
        Map<String, String> to = null;
        for (Map<String, String> m : c.list("cash")) {
            to = m.get("1017").equals(q(req, "1406")) ? m : to;
        }
        failIf(to == null, "转入资金账号不存在");
        double total = 0;
        for (Map<String, String> from : c.list("cash")) {
            boolean pick = fn.equals("12100") ? from != to && from.get("1028").equals(to.get("1028")) : from.get("1017").equals(q(req, "1405"));
            if (!pick) {
                continue;
            }
            double amount = fn.equals("12100") ? available(from) : positive(req, "1192", "调拨金额");
            failIf(from == to || !from.get("1028").equals(to.get("1028")), "只能在同币种的不同资金账号之间调拨");
            failIf(amount > available(from) + 1e-6, "可用资金不足");
            if (amount <= 0) {
                continue;
            }
            add(from, "_bal", -amount);
            add(to, "_bal", amount);
            total += amount;
            c.list("moves").add(row("1045", today(), "1046", now(), "1221", next(), "1405", from.get("1017"), "1406", to.get("1017"),
                    "1028", to.get("1028"), "1080", fmt(amount, 2), "1274", "成功", "1407", from.get("1186"), "1409", bankName(c, from.get("1186")),
                    "1408", to.get("1186"), "1410", bankName(c, to.get("1186"))));
        }
        failIf(total == 0 && fn.equals("12094"), "转出资金账号不存在");
        return one(fn, "1208", (fn.equals("12100") ? "资金归集成功，共" : "资金调拨成功，金额") + fmt(total, 2) + "元");
    }

    Map<String, String> fundRow(String[] f) {
        return row("1090", f[0], "1091", f[1], "1094", fmt(nav(f), 4), "1089", f[3], "1115", f[2], "1123", "正常", "1252", f[5], "1323", f[6]);
    }

    TradeServer.Reply fundInfo(String fn, Map<String, String> req) {
        List<Map<String, String>> all = new ArrayList<>();
        for (String[] f : fundInfo.values()) {
            if (q(req, "1090").isEmpty() || f[0].equals(q(req, "1090"))) {
                all.add(fundRow(f));
            }
        }
        failIf(all.isEmpty(), "基金代码不存在");
        return page(fn, all, req);
    }

    TradeServer.Reply fundShares(Cust c, String fn, Map<String, String> req) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> p : c.funds.values()) {
            String[] f = fund(p.get("1090"));
            Map<String, String> r = new LinkedHashMap<>(p);
            r.putAll(row("1092", fmt(d(p, "_sh"), 2), "1098", fmt(d(p, "_sh") - d(p, "_frz"), 2), "1065", fmt(d(p, "_sh") * nav(f), 2), "1123", "正常"));
            if (d(p, "_sh") > 0) {
                rows.add(r);
            }
        }
        rows = filter(rows, null, req, "1090");
        if (rows.isEmpty() && !q(req, "1090").isEmpty()) {
            return one(fn, "1090", q(req, "1090"), "1092", "0", "1098", "0");
        }
        return page(fn, rows, req);
    }

    /** 11900 subscribe/purchase/redeem, 11904 convert, 12082 regular investment plan (new or modify). */
    TradeServer.Reply fundOrder(Cust c, String fn, Map<String, String> req) {
        String[] f = fund(q(req, "1090"));
        String type = fn.equals("11904") ? "4" : fn.equals("12082") ? "plan" : q(req, "1088");
        String[] to = type.equals("4") ? fund(q(req, "1095")) : null;
        String[] risky = to != null ? to : f;
        if (q(req, "1396").equals("1") && !type.equals("2") && Integer.parseInt(risky[6]) > c.risk) {
            TradeServer.Reply warn = one(fn, "1208", risky[1] + "的风险等级高于您的风险承受能力(" + RISK[c.risk] + ")" + (to != null ? "" : "，是否继续？"));
            if (fn.equals("11904")) {
                warn.rows.get(0).put("1396", "1");
            }
            return warn;
        }
        if (type.equals("plan")) {
            double amount = positive(req, "1093", "定投金额");
            failIf(amount < Double.parseDouble(f[5]), "每期金额不能低于" + f[5] + "元");
            Map<String, String> plan = null;
            for (Map<String, String> p : c.list("plans")) {
                plan = p.get("1042").equals(q(req, "1042")) ? p : plan;
            }
            failIf(q(req, "1411").equals("1") && plan == null, "定投协议不存在");
            if (plan == null) {
                c.list("plans").add(plan = row("1042", next()));
            }
            plan.putAll(row("1090", f[0], "1091", f[1], "1115", f[2], "1093", fmt(amount, 2), "1022", q(req, "1022"),
                    "1023", q(req, "1023"), "1397", q(req, "1397"), "1398", q(req, "1398")));
            return one(fn, "1042", plan.get("1042"));
        }
        Map<String, String> o = row("1042", next(), "1038", today(), "1039", now(), "1045", today(), "1090", f[0], "1091", f[1],
                "1088", type, "1214", "1", "1043", "已报", "_t", String.valueOf(System.currentTimeMillis()));
        if (type.equals("0") || type.equals("1")) {
            double amount = positive(req, "1093", "金额");
            Map<String, String> cash = cash(c, "0");
            failIf(amount < Double.parseDouble(f[5]), "金额不能低于" + f[5] + "元");
            failIf(amount > available(cash), "可用资金不足");
            add(cash, "_frz", amount);
            o.putAll(row("1283", type.equals("0") ? "认购" : "申购", "1093", fmt(amount, 2), "1111", "0"));
        } else if (type.equals("2") || type.equals("4")) {
            double shares = positive(req, "1092", "份额");
            Map<String, String> p = fundPos(c, f[0]);
            failIf(shares > d(p, "_sh") - d(p, "_frz") + 1e-6, "可用份额不足");
            failIf(to != null && !to[2].equals(f[2]), "只能在同一基金公司旗下基金之间转换");
            add(p, "_frz", shares);
            o.putAll(row("1283", to == null ? "赎回" : "转换", "1093", "0", "1111", fmt(shares, 2), "1095", to == null ? "" : to[0]));
        } else {
            throw new Fail("业务类型有误");
        }
        c.list("fundorders").add(o);
        return fn.equals("11904") ? one(fn, "1208", "转换申请已提交，合同号" + o.get("1042"), "1042", o.get("1042")) : one(fn, "1042", o.get("1042"));
    }

    void confirmFund(Cust c, Map<String, String> o) {
        String[] f = fund(o.get("1090"));
        double nav = nav(f), amount = d(o, "1093"), shares = d(o, "1111");
        Map<String, String> p = fundPos(c, f[0]), cash = cash(c, "0");
        String type = o.get("1088");
        if (type.equals("0") || type.equals("1")) {
            shares = amount / nav;
            add(cash, "_frz", -amount);
            add(cash, "_bal", -amount);
            add(p, "_sh", shares);
            flow(c, "基金" + o.get("1283"), -amount, "0", f[0], f[1]);
        } else {
            add(p, "_frz", -shares);
            add(p, "_sh", -shares);
            if (type.equals("2")) {
                add(cash, "_bal", shares * nav);
                flow(c, "基金赎回", shares * nav, "0", f[0], f[1]);
            } else {
                String[] t = fund(o.get("1095"));
                add(fundPos(c, t[0]), "_sh", shares * nav / nav(t));
            }
        }
        o.putAll(row("1043", "已成", "1214", "0"));
        c.list("fundtrades").add(row("1045", today(), "1090", f[0], "1091", f[1], "1112", fmt(shares, 2), "1027", o.get("1283"),
                "1287", o.get("1038"), "1042", o.get("1042"), "1094", fmt(nav, 4)));
    }

    /** 11902: cancels a fund order not yet confirmed, releasing its cash or shares. */
    TradeServer.Reply fundCancel(Cust c, String fn, Map<String, String> req) {
        for (Map<String, String> o : c.list("fundorders")) {
            if (o.get("1042").equals(q(req, "1042")) && "1".equals(o.get("1214"))) {
                if (d(o, "1093") > 0) {
                    add(cash(c, "0"), "_frz", -d(o, "1093"));
                } else {
                    add(fundPos(c, o.get("1090")), "_frz", -d(o, "1111"));
                }
                o.putAll(row("1043", "已撤", "1214", "0"));
                return one(fn, "1208", "基金撤单成功", "1042", o.get("1042"));
            }
        }
        throw new Fail("该委托不可撤");
    }

    TradeServer.Reply openFundAccount(Cust c, String fn, Map<String, String> req) {
        String company = q(req, "1115");
        for (Map<String, String> a : c.list("fundaccts")) {
            failIf(a.get("1115").equals(company) && !q(req, "1293").equals("1"), "您已有该基金公司的基金账户" + a.get("1114"));
        }
        String account = q(req, "1293").equals("1") && !q(req, "1114").isEmpty() ? q(req, "1114") : "F" + next();
        c.list("fundaccts").add(row("1115", company, "1089", fundCompany(company), "1114", account, "1020", c.name, "1288", today()));
        Map<String, String> profile = c.list("profile").isEmpty() ? row() : c.list("profile").get(0);
        for (String k : new String[]{"1182", "1185", "1290", "2002", "1025"}) {
            if (!q(req, k).isEmpty()) {
                profile.put(k, q(req, k));
            }
        }
        if (c.list("profile").isEmpty()) {
            c.list("profile").add(profile);
        }
        return one(fn, "1042", next(), "1114", account);
    }
}
