/*
 * Stand-in for the broker's trade server (the host:port of AppState.statusLine, settings tradeIP).
 * It takes the client's kind-3 requests (HTTP POST of RecordFile records, any path, or the records
 * written raw on a kept-open socket by the long connection) and answers each with one record of the
 * request's type: 13 = key handshake, 15 = plain document (phone registration), 12 = AES-encrypted
 * document of a logged-in session. The record framing, digest, cipher and checksum are the client's
 * own classes unnamed.RecordFile / TableDocument / Digest / ByteMixer, called by reflection so that
 * this file builds while those are still outside the build; they are loaded in a class loader of
 * their own, so that RecordFile's static key, sequence and timestamp are not those of a MIDlet
 * running in the same JVM.
 * Replies are TableDocument texts with the tags of trade-protocol.md §3.3. The business is Broker.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.zip.Adler32;

public final class TradeServer {
    static Broker broker;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<Integer, Session> SESSIONS = new HashMap<>();
    private static Class<?> recordFile;
    private static Method decode, encode, payload, setKey, reset, fromBytes, headerKeys, get2, hash, encrypt, mix;
    private static Constructor<?> newRecord;
    private static Field docName;
    private static ServerSocket server;
    private static final Set<Socket> OPEN = ConcurrentHashMap.newKeySet();
    /** The lone 2207 packet the client's long connection sends as its heartbeat (quote framing). */
    private static final byte[] HEARTBEAT = {0x7B, (byte) 0x9F, 0x08, 0, 0, 0, 0, 0x7D};

    /** A handshake: its key, the phone it was made for, and the trade login made through it. */
    static final class Session {
        byte[] key;
        String phone, token;
        Broker.Cust cust;
        long seen = System.currentTimeMillis();
    }

    /** A reply document: header entries, rows, and the [LEVL] price decimals (-1 = none). */
    static final class Reply {
        final String fn;
        final Map<String, String> head = new LinkedHashMap<>();
        final List<Map<String, String>> rows = new ArrayList<>();
        int level = -1;

        Reply(String fn) {
            this.fn = fn;
        }

        byte[] bytes() {
            StringBuilder b = new StringBuilder("[TDOC]\n[FUNID]").append(fn).append('\n');
            entries(b, head);
            if (!rows.isEmpty() || level >= 0) {
                b.append("[TABLE]\n");
                for (Map<String, String> r : rows) {
                    entries(b.append("[ROW:B]\n"), r).append("[ROW:E]");
                }
                b.append("\n[END]");
                if (level >= 0) {
                    b.append("[LEVL]").append(level).append('\n');
                }
            }
            return b.toString().getBytes(StandardCharsets.UTF_8);
        }

        private static StringBuilder entries(StringBuilder b, Map<String, String> m) {
            for (Map.Entry<String, String> e : m.entrySet()) {
                if (!e.getKey().startsWith("_")) {
                    b.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue()).append('\u0001');
                }
            }
            return b;
        }
    }

    /** Listens on 127.0.0.1:port (0 = a free port) and returns the port. */
    public static int start(int port, File data) throws Exception {
        String res = "unnamed/RecordFile.class", at = String.valueOf(TradeServer.class.getClassLoader().getResource(res));
        if (!at.endsWith(res)) {
            throw new ClassNotFoundException("unnamed.RecordFile");
        }
        ClassLoader client = new URLClassLoader(new URL[] {new URL(at.substring(0, at.length() - res.length()))}, null);
        recordFile = Class.forName("unnamed.RecordFile", true, client);
        Class<?> doc = Class.forName("unnamed.TableDocument", true, client);
        Class<?> records = Array.newInstance(recordFile, 0).getClass();
        decode = open(recordFile.getMethod("decodeRecords", byte[].class));
        encode = open(recordFile.getMethod("encodeRecords", records));
        payload = open(recordFile.getMethod("getPayload"));
        setKey = open(recordFile.getMethod("setKey", byte[].class, int.class));
        reset = open(recordFile.getMethod("reset"));
        newRecord = open(recordFile.getConstructor(int.class, byte[].class));
        fromBytes = open(doc.getMethod("fromBytes", byte[].class));
        headerKeys = open(doc.getMethod("getHeaderKeys"));
        get2 = open(doc.getMethod("get2", String.class));
        docName = open(doc.getDeclaredField("name"));
        hash = open(Class.forName("unnamed.Digest", true, client).getMethod("hash", byte[].class));
        Class<?> mixer = Class.forName("unnamed.ByteMixer", true, client);
        encrypt = open(mixer.getMethod("encrypt", byte[].class, byte[].class));
        mix = open(mixer.getMethod("mix", byte[].class, byte[].class));
        broker = new Broker(data);
        SESSIONS.clear();
        ServerSocket s = server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        accept(s, "trade-standin", TradeServer::serve);
        System.out.println("trade server on 127.0.0.1:" + s.getLocalPort() + " (" + data + ")");
        return s.getLocalPort();
    }

    /** A thread named name that takes each connection of s and serves it in a daemon thread of its own. */
    static void accept(ServerSocket s, String name, Consumer<Socket> serve) {
        new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket c = s.accept();
                    Thread t = new Thread(() -> serve.accept(c), name + "-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException ignored) {
                }
            }
        }, name).start();
    }

    /** Closes the port and every open connection. */
    public static void stop() throws IOException {
        server.close();
        for (Socket c : OPEN) {
            c.close();
        }
    }

    /** An HTTP request ("POST", "GET "), answered and closed, or raw records, one reply record each until the client closes. */
    static void serve(Socket c) {
        OPEN.add(c);
        try (Socket s = c) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            byte[] head = new byte[22];
            in.mark(4);
            in.readFully(head, 0, 4);
            in.reset();
            String first = new String(head, 0, 4, StandardCharsets.ISO_8859_1);
            if (first.equals("POST") || first.equals("GET ")) {
                QuoteServer.httpReply(out, reply(QuoteServer.httpBody(in)));
                return;
            }
            s.setTcpNoDelay(true);
            while (true) {
                in.mark(8);
                in.readFully(head, 0, 8);
                if (Arrays.equals(Arrays.copyOf(head, 8), HEARTBEAT)) {
                    continue; // the long connection's quote heartbeat, sent on whatever socket is open: no reply
                }
                in.reset();
                in.readFully(head);
                byte[] record = Arrays.copyOf(head, 22 + intAt(head, 18));
                in.readFully(record, 22, record.length - 22);
                out.write(reply(record));
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            OPEN.remove(c);
        }
    }

    static byte[] reply(byte[] body) {
        try {
            return answer(body);
        } catch (Exception e) {
            System.out.println("trade: bad request: " + (e.getCause() != null ? e.getCause() : e));
            return bad();
        }
    }

    static <T extends AccessibleObject> T open(T member) {
        member.setAccessible(true);
        return member;
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static int intAt(byte[] b, int off) {
        return b[off] & 255 | (b[off + 1] & 255) << 8 | (b[off + 2] & 255) << 16 | (b[off + 3] & 255) << 24;
    }

    static void putInt(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> 8 * i);
        }
    }

    /** One request body in, one reply record out. RecordFile's state is static, hence synchronized. */
    static synchronized byte[] answer(byte[] body) throws Exception {
        if (body.length < 22) {
            return bad();
        }
        int type = body[5], sid = intAt(body, 6);
        Session s = SESSIONS.get(sid);
        if (type == 12 && s == null) {
            return record(15, error("", "会话已失效，请退出委托后重新登录").bytes(), null, 0);
        }
        reset.invoke(null);
        if (s != null) {
            setKey.invoke(null, s.key, 0);
        }
        Object[] recs = (Object[]) decode.invoke(null, (Object) body);
        if (recs == null) {
            return bad();
        }
        byte[] data = (byte[]) payload.invoke(recs[0]);
        if (type == 13) {
            return handshake(data);
        }
        Object doc = fromBytes.invoke(null, (Object) data);
        String fn = doc == null ? "" : (String) docName.get(doc);
        Map<String, String> req = new HashMap<>();
        for (String k : doc == null ? new String[0] : (String[]) headerKeys.invoke(doc)) {
            req.put(k, (String) get2.invoke(doc, k));
        }
        Reply reply;
        try {
            reply = type == 15 ? broker.register(fn, req) : dispatch(s, fn == null ? "" : fn, req);
        } catch (RuntimeException e) {
            reply = error(fn, e instanceof Broker.Fail ? e.getMessage() : "请求数据有误：" + e);
            if ("11904".equals(fn) || "11916".equals(fn)) {
                reply.rows.add(new HashMap<>()); // these pages read row 0 of an error reply too
            }
        }
        System.out.println("trade " + fn + " " + req + " -> " + (reply.head.containsKey("ERROR") ? reply.head.get("ERROR") : reply.rows.size() + " rows"));
        return record(type, reply.bytes(), s, sid);
    }

    static synchronized byte[] bad() {
        try {
            return record(15, error("", "请求数据有误").bytes(), null, 0);
        } catch (Exception e) {
            return new byte[0];
        }
    }

    static Reply error(String fn, String message) {
        Reply r = new Reply(fn == null ? "" : fn);
        r.head.put("ERROR", message);
        return r;
    }

    /** Encodes one record with the client's RecordFile; the outer timestamp is then set to sid. */
    static byte[] record(int type, byte[] data, Session s, int sid) throws Exception {
        reset.invoke(null);
        if (s != null) {
            setKey.invoke(null, s.key, 0);
        }
        Object recs = Array.newInstance(recordFile, 1);
        Array.set(recs, 0, newRecord.newInstance(type, data));
        byte[] out = (byte[]) encode.invoke(null, recs);
        if (sid != 0) {
            Adler32 sum = new Adler32();
            sum.update(out, 4, out.length - 4);
            boolean adler = intAt(out, 0) == (int) sum.getValue();
            putInt(out, 6, sid);
            java.util.zip.Checksum c = adler ? new Adler32() : new java.util.zip.CRC32();
            c.update(out, 4, out.length - 4);
            putInt(out, 0, (int) c.getValue());
        }
        return out;
    }

    /** Type 13: phone at 24..43, client nonce at 44..59; reply accepted, Ns, mixed, keyId (§4.2). */
    static byte[] handshake(byte[] in) throws Exception {
        String phone = new String(in, 24, 20, StandardCharsets.UTF_8).replace("\0", "").trim();
        String pw = broker.phones.get(phone);
        if (pw == null) {
            byte[] err = error("", "手机号码未注册").bytes();
            byte[] out = new byte[37 + err.length];
            System.arraycopy(err, 0, out, 37, err.length);
            return record(13, out, null, 0);
        }
        byte[] ns = new byte[16], material = new byte[32 + pw.length()];
        RANDOM.nextBytes(ns);
        System.arraycopy(ns, 0, material, 0, 16);
        System.arraycopy(pw.getBytes(StandardCharsets.ISO_8859_1), 0, material, 16, pw.length());
        System.arraycopy(in, 44, material, 16 + pw.length(), 16);
        Session s = new Session();
        s.key = (byte[]) hash.invoke(null, (Object) material);
        s.phone = phone;
        byte[] mixed = (byte[]) encrypt.invoke(null, ns, s.key);
        if (!Arrays.equals(ns, (byte[]) mix.invoke(null, mixed, s.key))) {
            mixed = (byte[]) mix.invoke(null, ns, s.key);
        }
        int sid;
        do {
            sid = RANDOM.nextInt() & 0x7fffffff;
        } while (sid == 0 || SESSIONS.containsKey(sid));
        SESSIONS.put(sid, s);
        byte[] out = new byte[37];
        out[0] = 1;
        System.arraycopy(ns, 0, out, 1, 16);
        System.arraycopy(mixed, 0, out, 17, 16);
        putInt(out, 33, 1 + RANDOM.nextInt(1000000));
        System.out.println("trade handshake " + phone + " session " + sid);
        return record(13, out, null, sid);
    }

    /** Type 12: the pre-login functions need a session only, every other one a live trade login. */
    static Reply dispatch(Session s, String fn, Map<String, String> req) {
        long now = System.currentTimeMillis();
        boolean live = s.token != null && now - s.seen < 30 * 60000L;
        if (fn.isEmpty()) {
            if (live) {
                s.seen = now;
            }
            return live || s.token == null ? new Reply("") : error("", "登录已超时，请重新登录");
        }
        if (fn.equals("11100")) {
            Reply r = broker.login(s.phone, req);
            s.cust = broker.custs.get(req.get("1016"));
            s.token = r.head.get("21010");
            s.seen = now;
            return r;
        }
        if (fn.equals("12010") || fn.equals("12056") || fn.equals("12058") || fn.equals("13010") || fn.equals("13012")) {
            return broker.preLogin(s.phone, fn, req);
        }
        if (!live || !s.token.equals(req.get("21010"))) {
            throw new Broker.Fail("登录已超时，请重新登录");
        }
        s.seen = now;
        return broker.trade(s.cust, fn, req);
    }
}
