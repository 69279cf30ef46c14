/*
 * Stand-in for the real market-data (quote) server, which can't be had here. One process on
 * 127.0.0.1 (port 12345 unless told) takes both the raw socket frames (first byte '{'; the
 * connection stays open for more frames and heartbeats) and HTTP POSTs whose body is a frame, and
 * answers each request frame with one reply frame, built from the request's packets and the data
 * file (see QuoteMarket and stubs/quote-data.txt): bootstrap, login and session key, heartbeat, quotes,
 * minute charts, ticks, order book, K-lines, sorted and paged lists, watch lists, funds, news,
 * stock pools, 关注度 (2960); and kind-1 channel records (raw or posted): the registered phone's
 * watch list (1902).
 * The start-up query (1000 + 2936) asks no 2948, yet only the start-up reads it: when the SMS gateway
 * has a text "D" + the system id of that query's 1000 (the one-key bind text), the answer carries
 * 2948 with the sender's phone, bound as the 2948 branch binds it.
 * It listens on a second port too, as the entry server (12346 unless told, as the settings' host1):
 * its 1000 answer names this server's quote port as the market host.
 * Start: java -cp target/classes standin.QuoteServer [port [data-file [trade-port [entry-port]]]]
 * (or -Dquote.port, -Dquote.data, -Dtrade.port, -Dentry.port); in tests: start(port, file) and stop().
 */
package standin;

import standin.QuoteMarket.Fund;
import standin.QuoteMarket.Pool;
import standin.QuoteMarket.Sec;
import standin.QuoteMarket.User;
import standin.QuoteWire.In;
import standin.QuoteWire.Out;
import standin.QuoteWire.Pkt;

import java.io.*;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public final class QuoteServer {
    private final QuoteMarket m;
    private final ServerSocket server, entry;
    private final int tradePort;
    private final Thread acceptor;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final Map<Long, Session> sessions = new HashMap<>();
    private final Map<String, Integer> phones = new HashMap<>();    // phone -> bound uid, 0 = code sent
    private final Map<String, List<String>> phoneWatch = new HashMap<>();  // phone -> watch list of 1902
    private final Map<String, Integer> asked = new HashMap<>();      // date + code -> request frames naming the code
    private final List<int[]> frames = new ArrayList<>();
    private int nextUid = 20001;
    private long seq;
    /** A session not seen (request or heartbeat) for this long is gone: its key gets 2907 reason 2. */
    public volatile long sessionTimeoutMs = 10 * 60 * 1000;

    private static final class Session { long key, seen; String user; boolean kicked; int requests, smsWarn; }

    private static final class Ctx {
        final Map<Integer, byte[]> out = new LinkedHashMap<>();
        Session session; Session[] conn;
        List<Sec> amb;                                  // matches of an ambiguous code: sent as 2943
        boolean missing;                                // the last code asked for is unknown
        Set<String> named = new HashSet<>();            // codes this frame asks for, counted once in asked
        String systemId;                                // the phone's system id, from the frame's 1000
        void put(int id, Out o) { out.put(id, o.bytes()); }
    }

    private QuoteServer(ServerSocket server, ServerSocket entry, QuoteMarket m, int tradePort) {
        this.server = server; this.entry = entry; this.m = m; this.tradePort = tradePort;
        acceptor = new Thread(() -> accept(server), "quote-standin");
        acceptor.setDaemon(true);
        acceptor.start();
        Thread e = new Thread(() -> accept(entry), "quote-standin-entry");
        e.setDaemon(true);
        e.start();
    }

    /** As start(port, data, tradePort, entryPort) with system properties trade.port (8843) and entry.port (12346). */
    public static QuoteServer start(int port, File data) throws IOException {
        return start(port, data, Integer.getInteger("trade.port", 8843), Integer.getInteger("entry.port", 12346));
    }

    /** Loads the data file and listens on 127.0.0.1:port and :entryPort (0 = any free port); 1000 names port and tradePort. */
    public static QuoteServer start(int port, File data, int tradePort, int entryPort) throws IOException {
        QuoteMarket m = QuoteMarket.load(data);
        return new QuoteServer(bind(port), bind(entryPort), m, tradePort);
    }

    private static ServerSocket bind(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return s;
    }

    public int port() { return server.getLocalPort(); }

    /** Closes the port and every open connection; returns once the port is closed. */
    public void stop() {
        try { server.close(); entry.close(); } catch (IOException ignored) { }
        for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
        try { acceptor.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** Packet ids of every request frame received so far, in order. */
    public synchronized List<int[]> frames() { return new ArrayList<>(frames); }

    /** The watch list kept for a registered phone (1902 uploads it); null if none was uploaded. */
    public synchronized List<String> phoneWatchList(String phone) {
        List<String> l = phoneWatch.get(phone);
        return l == null ? null : new ArrayList<>(l);
    }

    /** The watch list kept for a user (what 2912 downloads and uploads); null for an unknown user. */
    public synchronized List<String> watchList(String user) {
        User u = m.users.get(user);
        return u == null ? null : new ArrayList<>(u.watch);
    }

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : Integer.getInteger("quote.port", 12345);
        File data = new File(a.length > 1 ? a[1] : System.getProperty("quote.data", "stubs/quote-data.txt"));
        int trade = a.length > 2 ? Integer.parseInt(a[2]) : Integer.getInteger("trade.port", 8843);
        int entry = a.length > 3 ? Integer.parseInt(a[3]) : Integer.getInteger("entry.port", 12346);
        QuoteServer q = start(port, data, trade, entry);
        System.out.println("quote stand-in on 127.0.0.1:" + q.port() + ", entry server on " + entry + ", trade host 127.0.0.1:" + trade + ", data " + data);
        q.acceptor.join();
    }

    // ---- transport ----

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket c = server.accept();
                Thread t = new Thread(() -> serve(c), "quote-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    private void serve(Socket c) {
        open.add(c);
        try (Socket s = c) {
            s.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            in.mark(4);
            byte[] head = new byte[4];
            int n = 0;
            for (int r; n < 4 && (r = in.read(head, n, 4 - n)) > 0; ) n += r;
            if (n == 0) return;
            in.reset();
            String method = new String(head, 0, n, StandardCharsets.ISO_8859_1);
            if (head[0] == '{') {                       // raw frames, one reply each, until the client closes
                Session[] conn = new Session[1];
                for (List<Pkt> f; (f = QuoteWire.read(in)) != null; ) {
                    out.write(handle(f, conn));         // one write, so the 4-byte header read is whole
                    out.flush();
                }
            } else if (method.equals("POST") || method.equals("GET ")) {
                http(in, out);
            } else {                                    // raw channel records (kind 1), one reply record each
                for (ByteArrayOutputStream r = new ByteArrayOutputStream(); ; r.reset()) {
                    copy(in, r, 22);                    // the end of the stream ends the loop
                    In h = new In(r.toByteArray());
                    h.p = 18;
                    copy(in, r, h.i32());
                    out.write(channel(new In(r.toByteArray())));
                    out.flush();
                }
            }
        } catch (IOException ignored) {
        } finally {
            open.remove(c);
        }
    }

    /** One HTTP exchange: the body is a frame ('{'..'}') or channel records, the reply is sent with its length, then close. */
    private void http(InputStream in, OutputStream out) throws IOException {
        byte[] body = httpBody(in);
        if (body.length > 0 && (body[0] != '{' || body[body.length - 1] != '}')) { httpReply(out, channel(new In(body))); return; }
        List<Pkt> f = QuoteWire.read(new ByteArrayInputStream(body));
        httpReply(out, f == null ? new byte[0] : handle(f, new Session[1]));
    }

    /**
     * A kind-1 request: channel records (i32 Adler-32 of the rest, u8 flags, u8 type, i32 id, i32 0,
     * i32 length twice, data); the first is answered in one such record. 1902 (同步自选列表): phone
     * and communication password (as the trade stand-in registered them), mode 1 upload of the
     * codes or 2 the list kept for the phone; reply u8 ok, then for mode 2 the codes.
     */
    private synchronized byte[] channel(In in) {
        in.i32(); in.u16();
        int id = in.i32();
        in.i32(); in.i32(); in.i32();
        String phone = in.str(), pass = in.str();
        int mode = in.u8();
        List<String> codes = in.strs();
        String known;
        synchronized (TradeServer.class) { known = TradeServer.broker == null ? null : TradeServer.broker.phones.get(phone); }
        Out d = new Out();
        if (id != 1902 || known == null || !known.equals(pass)) d.u8(0);
        else if (mode == 1) { phoneWatch.put(phone, codes); d.u8(1); }
        else d.u8(1).strs(phoneWatch.getOrDefault(phone, Collections.emptyList()));
        byte[] data = d.bytes(), rec = new Out().u16(0).i32(id).i32(0).i32(data.length).i32(data.length).raw(data).bytes();
        java.util.zip.Adler32 sum = new java.util.zip.Adler32();
        sum.update(rec);
        return new Out().i32((int) sum.getValue()).raw(rec).bytes();
    }

    /** Reads an HTTP request's line and headers and returns its body (Content-Length or chunked). */
    static byte[] httpBody(InputStream in) throws IOException {
        int len = 0;
        boolean chunked = false;
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {   // request line, headers
            String l = h.toLowerCase(Locale.ROOT);
            if (l.startsWith("content-length:")) len = Integer.parseInt(l.substring(15).trim());
            if (l.startsWith("transfer-encoding:") && l.contains("chunked")) chunked = true;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (chunked) for (int n; (n = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0; line(in)) copy(in, body, n);
        else copy(in, body, len);
        return body.toByteArray();
    }

    /** Sends a 200 reply with this body and its length; the caller then closes the connection. */
    static void httpReply(OutputStream out, byte[] reply) throws IOException {
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.length() == 0 ? null : b.toString();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    private static void copy(InputStream in, OutputStream out, int n) throws IOException {
        byte[] buf = new byte[n];
        for (int off = 0, r; off < n; off += r) if ((r = in.read(buf, off, n - off)) < 0) throw new EOFException();
        out.write(buf);
    }

    // ---- one request frame ----

    private synchronized byte[] handle(List<Pkt> req, Session[] conn) {
        Ctx c = new Ctx();
        c.conn = conn;
        int[] ids = new int[req.size()];
        boolean login = false;
        Long key = null;
        for (int i = 0; i < ids.length; i++) {
            ids[i] = req.get(i).id;
            login |= ids[i] == 2936;
            if (ids[i] == 2925) key = new In(req.get(i).body).i64();
        }
        frames.add(ids);
        // The session is the one of the key (2925) in the frame, else the one this socket last used.
        long now = System.currentTimeMillis();
        boolean had = key != null || conn[0] != null;
        Session s = key != null ? sessions.get(key) : conn[0];
        if (s != null && now - s.seen > sessionTimeoutMs) { sessions.remove(s.key); s = null; }
        if (had && !login && (s == null || s.kicked)) c.put(2907, new Out().u8(s == null ? 2 : 1));
        if (s != null && !s.kicked) { s.seen = now; s.requests++; } else s = null;
        c.session = conn[0] = s;
        // A lone 2207 is the heartbeat: it gets no answer unless 2907 is due, for the client hands any
        // answer to the page of its last request, and a quote page clears what the answer lacks.
        if (ids.length == 1 && ids[0] == 2207 && c.out.isEmpty()) return new byte[0];
        for (Pkt p : req) {
            c.missing = false;
            on(p.id, new In(p.body), c);
        }
        if (login && c.systemId != null && !c.systemId.isEmpty() && !c.out.containsKey(2948)) {
            String phone = SmsGateway.senderOf(t -> t.startsWith("D" + c.systemId));
            if (phone != null) bind(phone, c);
        }
        if (c.amb != null) {
            Out o = new Out().u16(c.amb.size());
            for (Sec x : c.amb) o.str(x.name).str(x.code).u8(x.type);
            c.put(2943, o);
        }
        return QuoteWire.frame(c.out);
    }

    /** 2948: the phone (null: none), bound to a uid of its own if it has none yet, and that uid. */
    private void bind(String phone, Ctx c) {
        Integer uid = phone == null ? null : phones.get(phone);
        if (phone != null && (uid == null || uid == 0)) phones.put(phone, uid = nextUid++);
        c.put(2948, new Out().str(phone == null ? "" : phone).i32(phone == null ? 0 : uid));
    }

    /** The security a request names; null if unknown (c.missing) or ambiguous (c.amb, answered by 2943). */
    private Sec sec(In in, Ctx c) {
        String q = in.str().trim().toUpperCase(Locale.ROOT);
        List<Sec> l = m.find(q);
        if (l.size() == 1 && l.get(0).code.endsWith(q)) {
            if (c.named.add(l.get(0).code)) asked.merge(LocalDate.now() + l.get(0).code, 1, Integer::sum);
            return l.get(0);
        }
        if (l.isEmpty()) c.missing = true;
        else c.amb = l;
        return null;
    }

    private List<Sec> codes(List<String> l) {
        List<Sec> out = new ArrayList<>();
        for (String code : l) {
            Sec s = m.byCode.get(code.trim().toUpperCase(Locale.ROOT));
            if (s != null) out.add(s);
        }
        return out;
    }

    private static <T> List<T> page(List<T> l, int off, int cnt) {
        int from = Math.min(Math.max(0, off), l.size());
        return l.subList(from, cnt <= 0 ? l.size() : Math.min(l.size(), from + cnt));
    }

    private void on(int id, In in, Ctx c) {
        Sec s;
        switch (id) {
            case 1000: { // bootstrap: own address, trade address, notice, newest version
                String ver = in.str();
                c.systemId = in.str();
                int upd;
                try { upd = new BigDecimal(m.version).compareTo(new BigDecimal(ver)) > 0 ? 1 : 0; } catch (NumberFormatException e) { upd = 0; }
                c.put(id, new Out().strs(Collections.singletonList("127.0.0.1:" + port()))
                        .strs(Collections.singletonList("127.0.0.1:" + tradePort))
                        .str(m.bulletin).str(m.version).str(m.url).u8(upd).u8(0).u8(0));
                break;
            }
            case 2936: login(in, c); break;
            case 2963: {
                LocalDateTime t = LocalDateTime.now();
                c.put(id, new Out().u16(t.getYear()).u8(t.getMonthValue()).u8(t.getDayOfMonth()).u8(t.getHour()).u8(t.getMinute()).u8(t.getSecond()));
                break;
            }
            case 2947: {
                Out o = new Out().u16(m.words.size());
                m.words.forEach((k, v) -> o.u8(k).str(v));
                c.put(id, o);
                break;
            }
            case 2207: { // ticker rows (with every request)
                List<Sec> l = m.inList(101);
                Out o = new Out().u16(l.size());
                for (Sec x : l) o.str(x.name).u8(x.dec).i32(x.last).i32(x.prev).i32(x.amt);
                c.put(id, o);
                break;
            }
            case 2948: { // SMS bind: the phone that sent this bind id by SMS (SmsGateway), bound like 2904
                in.u8();
                String bindId = in.str().trim();
                bind(SmsGateway.senderOf(t -> t.trim().equals(bindId)), c);
                break;
            }
            case 2953: {
                int v = in.left() >= 4 ? in.i32() : in.u8();
                if (c.session != null) c.session.smsWarn = v;
                c.put(id, new Out().u8(v));
                break;
            }
            case 2903: {
                String phone = in.str();
                boolean ok = phone.matches("1\\d{10}");
                if (ok) phones.putIfAbsent(phone, 0);
                c.put(id, new Out().u8(ok ? 0 : 2));
                break;
            }
            case 2904: { // the code "sent by SMS" is the phone's last six digits
                int code = in.i32();
                String phone = in.str();
                Integer uid = phones.get(phone);
                if (uid == null) { c.put(id, new Out().u8(4)); break; }
                if (code != Integer.parseInt(phone.substring(5))) { c.put(id, new Out().u8(3)); break; }
                if (uid == 0) phones.put(phone, uid = nextUid++);
                c.put(id, new Out().u8(0).i32(uid));
                break;
            }
            case 2910: {
                int score = c.session == null ? 0 : c.session.requests * 10;
                c.put(id, new Out().i32(score).i32(1 + score / 1000));
                break;
            }
            case 2912: { // watch list: 0 download, 1 upload; password before user name
                int op = in.u8();
                String pass = in.str();
                User u = m.users.get(in.str());
                if (u == null) c.put(id, new Out().u8(1));
                else if (!u.pass.equals(pass)) c.put(id, new Out().u8(2));
                else if (op == 1) { u.watch = new ArrayList<>(in.strs()); c.put(id, new Out().u8(0)); }
                else c.put(id, new Out().u8(0).strs(u.watch));
                break;
            }
            case 2954: {
                String w = m.wml.get(in.u16());
                if (w != null) c.put(id, new Out().u16(0).str(w));
                break;
            }
            case 2000: {
                List<Sec> l = page(m.find(in.str()), 0, 20);
                Out o = new Out().u16(l.size());
                for (Sec x : l) o.str(x.code).str(x.name);
                c.put(id, o);
                break;
            }
            case 2100: list2100(in, c); break;
            case 2955: list2955(in, c); break;
            case 2103: list2103(in, c); break;
            case 2102: case 2929: contribution(id, in, c); break;
            case 2964: { // statistics of the 上证重指 indices, in the order of list 17
                List<Sec> all = m.inList(17), l = page(all, in.u16(), in.u16());
                long capAll = 0;                        // market values in 万元; fields with 2 decimals
                for (Sec x : m.secs) if (x.type == 1) capAll += cap(x, x.tot);
                Out o = new Out().u16(all.size()).u16(l.size());
                for (Sec x : l) {
                    long px = 0, sh = 0, cap = 0, earn = 0;
                    for (Sec y : x.mem) {
                        px += y.last * 100L / pow(y.dec); sh += y.tot; cap += cap(y, y.tot);
                        if (y.pe > 0) earn += cap(y, y.tot) * 100 / y.pe;
                    }
                    int n = Math.max(1, x.mem.size());   // sample count, mean price, mean shares (万股), value (亿元), share %, PE
                    o.str(x.code).u16(x.mem.size()).i32(0).i32((int) (px / n)).i32(0).i32((int) (sh / n))
                            .i32((int) (cap / 100)).i32(QuoteMarket.pct(cap, capAll)).i32(earn == 0 ? 0 : (int) (cap * 100 / earn)).u16(0);
                }
                c.put(id, o);
                break;
            }
            case 2500: {
                in.u8();
                Out o = new Out().i32(m.day).u16(m.rates.size());
                for (String[] r : m.rates) o.str(r[0]).u8(Integer.parseInt(r[1])).i32(QuoteMarket.num(r[2], Integer.parseInt(r[1])));
                c.put(id, o);
                break;
            }
            case 2600: { // news item at the cursor; the reply's cursor is the next item, 0 at the end
                String q = in.str();
                int type = in.u16(), cur = in.i32();
                Sec x = m.byCode.get(q.toUpperCase(Locale.ROOT));
                List<String> items = new ArrayList<>();
                for (String[] n : m.news) if (n[0].equals(x == null ? q : x.code) && Integer.parseInt(n[1]) == type) items.add(n[2]);
                if (cur >= 0 && cur < items.size()) c.put(id, new Out().i32(cur + 1 < items.size() ? cur + 1 : 0).str(items.get(cur)));
                break;
            }
            case 2300: case 2301: case 2310: case 2311: case 2312: case 2313: case 2314: case 2315: fund(id, in, c); break;
            case 2945:                                  // start-up extras: the stock-pool menu comes with them
            case 2949: {
                Map<Integer, List<Pool>> g = new LinkedHashMap<>();
                for (Pool p : m.pools) g.computeIfAbsent(p.gid, k -> new ArrayList<>()).add(p);
                Out o = new Out();
                if (!g.isEmpty()) o.u16(g.size());
                for (List<Pool> l : g.values()) {
                    o.str("").str(l.get(0).gname).u16(l.get(0).gid).u16(l.size());
                    for (Pool p : l) o.str("").str(p.name).u16(p.id).u8(p.type).i32(p.codes.length);
                }
                c.put(2949, o);
                break;
            }
            case 2950: case 2951: pool(id, in, c); break;
            case 2939:
                if ((s = sec(in, c)) != null)
                    c.put(id, new Out().str(s.code).str(s.name).u8(s.type).u8(s.dec).u16(100).i32(s.prev).i32(limit(s, 1)).i32(limit(s, -1))
                            .i32(s.type == 7 ? s.flt : 0).i32(s.type == 7 ? s.prev : 0));   // futures: open interest, settlement
                break;
            case 2940:
                if ((s = sec(in, c)) == null) break;
                if (s.type == 7) {                      // futures: quote, volumes, basis, best ask and bid
                    int[][] b = QuoteMarket.book(s);
                    c.put(id, new Out().u8(0).i32(s.last).i32(s.ma[240]).i32(s.open).i32(s.high).i32(s.vol).i32(s.low).i32(s.inner)
                            .i32(s.ticks.length == 0 ? 0 : s.ticks[s.ticks.length - 1][2]).i32(s.ma[240]).u16(0).u16(2)
                            .i32(b[4][0]).i32(b[4][1]).i32(b[5][0]).i32(b[5][1]));
                } else
                    c.put(id, new Out().u8(0).i32(s.last).i32(s.ma[240]).i32(s.high).i32(s.low).i32(s.vol).i32(s.inner).i32(s.vol - s.inner).i32(s.amt).i32(0));
                break;
            case 2942: { // minute chart from the point the client holds last (i32), or whole (u16 chart type)
                if ((s = sec(in, c)) == null) { if (c.missing) c.put(id, new Out()); break; }
                int from = in.left() >= 4 ? Math.max(0, Math.min(240, in.i32() - 1)) : 0;
                Out o = new Out().u8(0).u8(0).u8(0).u16(1).u16(241 - from);
                for (int i = from; i < 241; i++) o.i32(s.mt[i]).i32(s.mp[i]).i32(s.mv[i]).i32(s.ma[i]);
                c.put(id, o);
                break;
            }
            case 2941: { // the last N ticks: "i32 -1, s16 -N" or "u16 skip-newest, i32 N"
                if ((s = sec(in, c)) == null) break;
                int at = in.p, n, skip = 0;
                if (in.i32() == -1) n = -in.s16();
                else { in.p = at; skip = in.u16(); n = in.i32(); }
                int to = Math.max(0, s.ticks.length - skip), from = Math.max(0, to - Math.max(0, n));
                Out o = new Out().u8(0).i32(s.ticks.length).u16(to - from);
                for (int i = from; i < to; i++) o.i32(s.ticks[i][0]).i32(s.ticks[i][1]).i32(s.ticks[i][2]);
                c.put(id, o);
                break;
            }
            case 2960: { // 关注度: watch lists holding the code, requests naming it today and their rank
                if ((s = sec(in, c)) == null) break;
                String today = LocalDate.now().toString();
                int watch = 0, n = asked.get(today + s.code), rank = 1;
                for (User u : m.users.values()) if (u.watch.contains(s.code)) watch++;
                for (List<String> l : phoneWatch.values()) if (l.contains(s.code)) watch++;
                for (Map.Entry<String, Integer> e : asked.entrySet()) if (e.getKey().startsWith(today) && e.getValue() > n) rank++;
                c.put(id, new Out().u16(3).str("自选人数").str(watch + "人").str("今日查询").str(n + "次").str("查询排名").str("第" + rank + "名"));
                break;
            }
            case 2957: if (sec(in, c) != null) c.put(id, new Out().i32(0)); break; // no chart marker
            case 2200:
                if ((s = sec(in, c)) != null)
                    c.put(id, new Out().str(s.code).str(s.name).u8(s.type).u8(s.dec).str(s.py).i32(s.tot).i32(limit(s, 1)).i32(limit(s, -1)));
                break;
            case 2203:
                if ((s = sec(in, c)) != null)
                    c.put(id, new Out().i32(s.last).i32(s.vol).i32(s.amt).i32(s.high).i32(s.low).i32(s.open).i32(s.prev).i32(s.flt)
                            .i32(s.tot).i32(QuoteMarket.volRatio(s) * 100).i32(0).i32(0).i32(0).i32(0).i32(s.inner)
                            .i32(s.ticks.length == 0 ? 0 : s.ticks[s.ticks.length - 1][2]));
                break;
            case 2204: {
                if ((s = sec(in, c)) == null) break;
                Out o = new Out().i32(s.prev).u16(10);
                for (int[] b : QuoteMarket.book(s)) o.i32(b[0]).i32(b[1]);
                c.put(id, o);
                break;
            }
            case 2206: { // up/flat/down (members of an index, else minutes), pe, pb, float and total value
                if ((s = sec(in, c)) == null) break;
                int up = 0, flat = 0, down = 0, pe = s.pe, pb = s.pb, npe = 0;
                long fv = 0, tv = 0;
                if (s.type == 0) {
                    pe = pb = 0;
                    for (Sec y : s.mem) {
                        if (y.last > y.prev) up++; else if (y.last == y.prev) flat++; else down++;
                        fv += cap(y, y.flt); tv += cap(y, y.tot);
                        if (y.pe > 0) { pe += y.pe; pb += y.pb; npe++; }
                    }
                    if (npe > 0) { pe /= npe; pb /= npe; }
                } else {
                    for (int i = 1; i < 241; i++) if (s.mp[i] > s.mp[i - 1]) up++; else if (s.mp[i] == s.mp[i - 1]) flat++; else down++;
                    fv = cap(s, s.flt); tv = cap(s, s.tot);
                }
                c.put(id, new Out().u16(up).u16(flat).u16(down).i32(pe * pow(s.dec) / 100).i32(pb * pow(s.dec) / 100)
                        .i32((int) Math.min(Integer.MAX_VALUE, fv)).i32((int) Math.min(Integer.MAX_VALUE, tv)));
                break;
            }
            case 2944: { // K-lines of a period, the last count up to endDate (0 = latest); no bars = empty body
                if ((s = sec(in, c)) == null) { if (c.missing) c.put(id, new Out()); break; }
                int per = in.u8(), end = in.i32(), cnt = in.u16();
                int[][] b = m.bars(s, per), w = b == null ? new int[0][] : QuoteMarket.window(b, end, cnt);
                Out o = new Out();
                if (w.length > 0) o.u8(0).u16(w.length);
                for (int[] r : w) for (int v : r) o.i32(v);
                c.put(id, o);
                break;
            }
            case 2918: case 2919: case 2920: case 2928: case 2933: series(id, in, c); break;
            case 2958: { // ex-rights rows: date, factor (/10000), offset (/100)
                if ((s = sec(in, c)) == null) break;
                Out o = new Out().u16(s.xr.length);
                for (int[] r : s.xr) o.i32(r[0]).i32(r[1]).i32(r[2]);
                c.put(id, o);
                break;
            }
            default: break;                             // 2925 key, 2946, 2952: nothing to answer
        }
    }

    private static int pow(int dec) { int p = 1; while (dec-- > 0) p *= 10; return p; }
    private static long cap(Sec s, long lots) { return lots * s.last / (100L * pow(s.dec)); }   // 万元
    private static int limit(Sec s, int dir) { return s.type == 1 || s.type == 4 ? (int) Math.round(s.prev * (1 + dir * 0.1)) : 0; }

    private void login(In in, Ctx c) {
        in.i32();
        in.str();
        String name = in.str(), pass = in.str();
        User u = m.users.get(name);
        // 10: a user who holds no paid module; its reply carries no key, so the client keeps its session
        int sign = name.isEmpty() ? 0 : u == null || !u.pass.equals(pass) ? 6 : u.expiry < m.day ? 9 : u.limits == 0 ? 10 : 0;
        Session s = sign == 10 && c.session != null ? c.session : new Session();
        if (s.key == 0) s.key = System.currentTimeMillis() * 1000 + ++seq % 1000;
        s.seen = System.currentTimeMillis();
        s.user = (sign == 0 || sign == 10) && u != null ? name : null;
        if (c.session != null && c.session != s) sessions.remove(c.session.key);   // this client logs in again
        if (s.user != null) for (Session o : sessions.values()) if (o != s && s.user.equals(o.user)) o.kicked = true;
        sessions.put(s.key, s);
        c.session = c.conn[0] = s;
        long lim = s.user != null ? u.limits : m.limits;
        List<Integer> vals = new ArrayList<>();
        for (int bit = 0; bit < 15 && s.user != null; bit++)
            if ((lim >>> bit & 1) == 1) vals.add((u.expiry / 10000 - 2000 & 127) << 16 | u.expiry / 100 % 100 << 23 | u.expiry % 100 << 27);
        Out o = new Out().u8(sign);
        if (sign != 10) o.i64(s.key);
        o.i64(lim).u16(vals.size());
        for (int v : vals) o.i32(v);
        c.put(2936, o.u16(0));
        if (m.home != null) c.put(2914, new Out().raw(m.home.getBytes(StandardCharsets.UTF_8)));
    }

    private void list2100(In in, Ctx c) {
        List<Sec> all, l;
        if (in.u8() == 2) l = all = codes(in.strs());
        else {                                          // category, sort key, order, offset, count (shorts or ints)
            int cat = in.u8(), key = in.u8(), order = in.u8();
            boolean ints = in.left() >= 8;
            int off = ints ? in.i32() : in.u16(), cnt = ints ? in.i32() : in.u16();
            l = page(all = QuoteMarket.sorted(m.inList(cat), key, order), off, cnt);
        }
        Out o = new Out().u16(l.size());
        for (Sec s : l) o.str(s.code).str(s.name).u8(s.dec).i32(s.last).i32(s.prev).i32(s.vol).i32(s.amt).i32(s.high).i32(s.low).u8(QuoteMarket.halted(s) ? 1 : 0);
        c.put(2100, o.u16(all.size()));
    }

    private void list2955(In in, Ctx c) {
        int list = in.u16(), mask = in.u16();
        List<Sec> all, l;
        if (list == 106 || list == 107) l = all = codes(in.strs());
        else {
            int key = in.u8(), order = in.u8(), off = in.u16(), cnt = in.u16();
            l = page(all = QuoteMarket.sorted(m.inList(list), key, order), off, cnt);
        }
        Out o = new Out().u16(list).u16(mask).u16(all.size()).u16(l.size());
        for (Sec s : l) {
            o.str(s.code).str(s.name).u8(s.dec).u8(s.type).i32(s.prev).i32(s.open).i32(s.last).i32(s.high).i32(s.low).i32(s.amt);
            if (list == 105) o.u16(m.inList(105).indexOf(s) + 1);    // sector number n: list 1000 + n
            if ((mask & 1) != 0) o.u16(0).i32(s.vol);
            if ((mask & 2) != 0) o.i32(s.inner);
            if ((mask & 4) != 0) o.i32(s.vol - s.inner);
            if ((mask & 8) != 0) o.u16(QuoteMarket.volRatio(s));
            if ((mask & 16) != 0) o.u16(QuoteMarket.turnover(s));
            if ((mask & 32) != 0) o.u16(QuoteMarket.riseSpeed(s));
            if ((mask & 64) != 0) o.u16(QuoteMarket.bidRatio(s));
            if ((mask & 128) != 0) o.u8(QuoteMarket.halted(s) ? 1 : 0);
            if ((mask & 256) != 0) o.i32(s.pe).i32(s.pb);
            if ((mask & 512) != 0) o.i32(0).i32(0);
            if ((mask & 1024) != 0) o.i32(0).i32(0).i32(0).i32(0);
            if ((mask & 2048) != 0) {
                int[] f = QuoteMarket.flow(s);
                o.u16(f[0]).u16(f[1]).i32(f[2]).i32(f[3]).i32(f[4]).u8(f[5]).u8(f[6]);
            }
        }
        c.put(2955, o);
    }

    private void list2103(In in, Ctx c) {
        int list = -1;
        List<Sec> all, l;
        if (in.u8() == 2) l = all = codes(in.strs());
        else {
            list = in.u8();
            int key = in.u8(), order = in.u8(), off = in.u16(), cnt = in.u16();
            l = page(all = QuoteMarket.sorted(m.inList(list), key, order), off, cnt);
        }
        Out o = new Out().u16(l.size());
        for (Sec s : l) {
            o.str(s.code).str(s.name).u8(s.dec).u8(s.type).i32(s.last).i32(s.prev).i32(s.open).i32(s.high).i32(s.low).i32(s.amt)
                    .i32(QuoteMarket.changeN(s, 7)).i32(QuoteMarket.turnoverN(s, 7)).i32(QuoteMarket.changeN(s, 30)).i32(QuoteMarket.turnoverN(s, 30))
                    .u8(QuoteMarket.halted(s) ? 1 : 0);
            if (list == 105) o.u16(s.mem.size());
        }
        c.put(2103, o.u16(all.size()));
    }

    /** Index contribution (指数贡献) of the constituents of the market's main index, in 0.01 points. */
    private void contribution(int id, In in, Ctx c) {
        String mk = "" + (char) in.u8() + (char) in.u8();
        int order = in.u8(), off = in.u16(), cnt = in.u16();
        Sec idx = null;
        for (Sec x : m.secs) if (idx == null && x.type == 0 && x.code.startsWith(mk) && !x.mem.isEmpty()) idx = x;
        List<Sec> mem = idx == null ? new ArrayList<>() : new ArrayList<>(idx.mem);
        double capSum = 0;
        for (Sec y : mem) capSum += (double) y.prev * y.tot / pow(y.dec);
        Map<Sec, Integer> pts = new HashMap<>();
        for (Sec y : mem)
            pts.put(y, (int) Math.round(idx.prev * ((double) y.prev * y.tot / pow(y.dec) / capSum) * (y.last - y.prev) / y.prev * 100 / pow(idx.dec)));
        mem.sort((a, b) -> order == 1 ? pts.get(b) - pts.get(a) : pts.get(a) - pts.get(b));
        List<Sec> l = page(mem, off, cnt);
        Out o = new Out().u16(l.size());
        for (Sec y : l) {
            o.str(y.code).str(y.name).i32(pts.get(y));
            if (id == 2929) o.u16(QuoteMarket.change(y));
        }
        c.put(id, o);
    }

    /** Daily indicator series over the bars up to endDate, read by ChartView as u16 count, i32 date, i24 value. */
    private void series(int id, In in, Ctx c) {
        Sec s = sec(in, c);
        if (s == null) return;
        int end = in.i32(), cnt = in.u16(), to = s.days.length;
        if (end != 0) while (to > 0 && s.days[to - 1][0] > end) to--;
        int from = Math.max(0, to - cnt);
        Out o = new Out().u16(to - from);
        for (int k = from; k < to; k++) {
            int date = s.days[k][0], close = s.days[k][4], x = QuoteMarket.ddx(s, k), y = QuoteMarket.ddy(s, k);
            int ma5 = QuoteMarket.ma(s, k, 5), ma10 = QuoteMarket.ma(s, k, 10);
            if (id == 2918) o.i32(date).i24(x);
            else if (id == 2919) o.i32(date).i24(y);
            else if (id == 2920) o.i32(date).i24(x + y).u8(x + y > 0 ? 1 : 0);
            else if (id == 2928) o.i32(date).i24(QuoteMarket.pct(close - ma10, ma10));
            else {                                      // 2933: bit0 above MA5, bit1 up on the day, bit2 crossed MA5
                boolean above = close > ma5, was = k > 0 && s.days[k - 1][4] > QuoteMarket.ma(s, k - 1, 5);
                o.u8((above ? 1 : 0) | (close > QuoteMarket.prevClose(s, k) ? 2 : 0) | (above != was ? 4 : 0))
                        .i32(ma5).i32(close).i32(ma10).i32(close).i24(Math.min(500, Math.abs(x)));
            }
        }
        c.put(id, o);
    }

    private void fund(int id, In in, Ctx c) {
        if (id == 2300 || id == 2301) {                 // kind, order, offset, count; sorted by growth / 7日年化
            int kind = id - 2300;
            in.u8();
            int order = in.u8(), off = in.u16(), cnt = in.u16();
            List<Fund> all = new ArrayList<>();
            for (Fund f : m.funds) if (f.kind == kind) all.add(f);
            Comparator<Fund> by = Comparator.comparingLong(f -> kind == 0 ? (f.a - f.b) * 1000000L / f.b : f.b);
            all.sort(order == 0 ? by.reversed() : by);
            List<Fund> l = page(all, off, cnt);
            Out o = new Out().u16(l.size());
            for (Fund f : l) {
                o.str(f.code).str(f.name).u8(f.dec).i32(f.a).i32(f.b).i32(f.c);
                if (kind == 1) o.i32(f.d);
                o.i32(m.day);
            }
            c.put(id, o);
            return;
        }
        Fund f = m.fund(in.str().trim().toUpperCase(Locale.ROOT));
        if (f == null) return;
        Out o = new Out();
        switch (id) {
            case 2310: o.str(f.code).str(f.name).u8(f.kind).u8(f.dec); break;
            case 2311:
                o.u16(f.hist.length);
                for (int[] r : f.hist) o.i32(r[0]).i32(r[1]).i32(r[2]);
                break;
            case 2312:
                o.u16(f.hold.length);
                for (String h : f.hold) {               // CODE:SHARES(万股):PREV:PCT-OF-FUND
                    String[] t = h.split(":");
                    Sec y = m.byCode.get(t[0]);
                    int sh = Integer.parseInt(t[1]);
                    o.str(t[0]).str(y == null ? t[0] : y.name).i32(Integer.parseInt(t[2])).i32(sh).i32(Integer.parseInt(t[3]))
                            .i32(y == null || y.flt == 0 ? 0 : (int) (sh * 1000000L / y.flt));
                }
                break;
            case 2313: case 2314: {                     // per quarter-end, newest first, walked back from SHARES
                int[] q = m.quarters();
                Random r = QuoteMarket.rng(f.code, 4);
                o.u16(q.length);
                long end = f.shares;
                for (int date : q) {
                    long sub = end * (3 + r.nextInt(6)) / 100, red = end * (2 + r.nextInt(6)) / 100, begin = end - sub + red;
                    int holders = (int) (f.holders * (95 + r.nextInt(11)) / 100L), inst = (int) (end * (20 + r.nextInt(20)) / 100);
                    if (id == 2313) o.i32(date).i32((int) begin).i32((int) sub).i32((int) red);
                    else o.i32(date).i32(holders).i32((int) (end * 10000 / Math.max(1, holders))).i32(inst).i32((int) end - inst);
                    end = begin;
                }
                break;
            }
            default:
                String p = m.profiles.get(f.code);
                if (p == null) return;
                o.str(p);
        }
        c.put(id, o);
    }

    /** Stock pools: 2950 table (type, offset, count), 2951 charts (+ big-screen flag, curve step). */
    private void pool(int id, In in, Ctx c) {
        int type = in.u16(), off = in.u16(), cnt = in.u16();
        in.u8();
        int step = Math.max(1, in.u8());
        Pool p = null;
        for (Pool x : m.pools) if (x.id == type) p = x;
        List<Sec> all = p == null ? new ArrayList<>() : codes(Arrays.asList(p.codes)), l = page(all, off, cnt);
        Out o = new Out().u16(type).u16(all.size());
        if (id == 2950) o.i32(m.day).u16(l.size());
        else o.u16(l.size()).i32(m.day).u8(1);
        for (Sec s : l) {
            int j = all.indexOf(s), back = (j * 3 + type) % 8, k = s.days.length - 1 - back;
            int time = back == 0 ? QuoteMarket.packed(m.day, 1030) : QuoteMarket.packed(s.days[k][0], 1455), price = back == 0 ? s.mp[60] : s.days[k][4];
            o.str(s.code).str(s.name).u8(s.type).u8(s.dec).u16(0).i32(s.prev).i32(s.open).i32(s.high).i32(s.low).i32(s.vol).i32(s.last);
            if (id == 2950) { o.i32(time).i32(price); continue; }
            Out curve = new Out();
            for (int i = 0; i < 241; i += step) curve.i32(s.mt[i]).i32(s.mp[i]);
            byte[] cb = curve.bytes();
            o.i32(s.open).u16(1).u16(type).i32(time).i32(price).u8(1).u16(cb.length).raw(cb);
        }
        c.put(id, o);
    }
}
