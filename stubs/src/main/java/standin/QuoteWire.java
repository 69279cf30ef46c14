/*
 * Stand-in for the real market-data (quote) server: its wire format. A bus frame is
 * '{' packet (':' packet)* '}', a packet being id u16, value type u8 (always 0 here), a zero byte,
 * body length u16 and the body. Bodies are little-endian; a string is a u16 byte count and UTF-8.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class QuoteWire {
    private QuoteWire() {}

    /** Body writer, as the client's PacketWriter. */
    static final class Out {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();
        Out u8(int v) { b.write(v); return this; }
        Out u16(int v) { b.write(v); b.write(v >>> 8); return this; }
        Out i24(int v) { return u16(v).u8(v >>> 16); }
        Out i32(int v) { return u16(v).u16(v >>> 16); }
        Out i64(long v) { return i32((int) v).i32((int) (v >>> 32)); }
        Out str(String s) { byte[] d = s.getBytes(StandardCharsets.UTF_8); u16(d.length); b.write(d, 0, d.length); return this; }
        Out strs(List<String> l) { u16(l.size()); for (String s : l) str(s); return this; }
        Out raw(byte[] d) { b.write(d, 0, d.length); return this; }
        byte[] bytes() { return b.toByteArray(); }
    }

    /** Body reader, as the client's DataReader; past the end it reads zeros. */
    static final class In {
        final byte[] d; int p;
        In(byte[] d) { this.d = d; }
        int left() { return d.length - p; }
        int u8() { return p < d.length ? d[p++] & 255 : 0; }
        int u16() { return u8() | u8() << 8; }
        int s16() { return (short) u16(); }
        int i32() { return u16() | u16() << 16; }
        long i64() { return (i32() & 0xFFFFFFFFL) | (long) i32() << 32; }
        String str() {
            int n = Math.min(u16(), left());
            String s = new String(d, p, n, StandardCharsets.UTF_8);
            p += n;
            return s;
        }
        List<String> strs() { List<String> l = new ArrayList<>(); for (int n = u16(); n > 0 && left() > 0; n--) l.add(str()); return l; }
    }

    static final class Pkt {
        final int id; final byte[] body;
        Pkt(int id, byte[] body) { this.id = id; this.body = body; }
    }

    /** Reads one frame (bytes before its '{' are skipped; value types are ignored); null at end of stream. */
    static List<Pkt> read(InputStream in) throws IOException {
        int c;
        do if ((c = in.read()) < 0) return null; while (c != '{');
        List<Pkt> ps = new ArrayList<>();
        int b0 = next(in);
        if (b0 == '}') return ps;
        while (true) {
            int id = b0 | next(in) << 8;
            next(in);
            next(in);
            int len = next(in) | next(in) << 8;
            byte[] body = new byte[len];
            for (int off = 0, n; off < len; off += n) if ((n = in.read(body, off, len - off)) < 0) throw new EOFException();
            ps.add(new Pkt(id, body));
            int d = next(in);
            if (d == '}') return ps;
            if (d != ':') throw new IOException("bad frame delimiter " + d);
            b0 = next(in);
        }
    }

    private static int next(InputStream in) throws IOException {
        int c = in.read();
        if (c < 0) throw new EOFException();
        return c;
    }

    /** Writes a reply frame, value type 0 everywhere; an empty reply is the single id-0 packet. */
    static byte[] frame(Map<Integer, byte[]> packets) {
        Out o = new Out().u8('{');
        if (packets.isEmpty()) return o.u16(0).u8(0).u8(0).u16(0).u8('}').bytes();
        int i = 0;
        for (Map.Entry<Integer, byte[]> e : packets.entrySet()) {
            if (i++ > 0) o.u8(':');
            if (e.getValue().length > 0xFFFF) throw new IllegalStateException("packet " + e.getKey() + " over 65535 bytes");
            o.u16(e.getKey()).u8(0).u8(0).u16(e.getValue().length).raw(e.getValue());
        }
        return o.u8('}').bytes();
    }
}
