/*
 * Computes a 16-byte digest. The input is padded to whole 64-byte blocks. Each block is mixed into
 * a four-word state over 64 rounds, and the state is then written out byte by byte. hash and
 * compute return the same result, and no state is kept between calls: the T and SHIFTS tables are
 * filled once and only read after that.
 */
package unnamed;

/**
 * MD5 (RFC 1321): the 16-byte digest of the trade records and the session key.
 */
public final class Digest {
    private static final int[] SHIFTS = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
    private static final int[] T = new int[64];

    static {
        for (int i = 0; i < 64; i++) {
            // Each constant is |sin(i+1)| scaled by 2^32. Casting through long keeps the low 32
            // bits, so values above Integer.MAX_VALUE become negative ints.
            T[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
        }
    }

    public static byte[] hash(byte[] data) {
        return compute(data);
    }

    public static byte[] compute(byte[] data) {
        int n = data.length;
        // Leaves room for the data, the 0x80 marker and the 8-byte length, rounded up to a
        // multiple of 64: n = 55 gives 64, and n = 56 gives 128.
        byte[] m = new byte[((n + 8 >> 6) + 1) << 6];
        System.arraycopy(data, 0, m, 0, n);
        m[n] = (byte) 0x80;
        long bits = (long) n << 3;
        for (int i = 0; i < 8; i++) {
            // The bit count goes into the last eight bytes, lowest byte first.
            m[m.length - 8 + i] = (byte) (bits >>> (i << 3));
        }
        int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
        int[] x = new int[16];
        for (int off = 0; off < m.length; off += 64) {
            for (int i = 0; i < 16; i++) {
                int p = off + (i << 2);
                // Each block is read as 16 little-endian words.
                x[i] = (m[p] & 0xff) | (m[p + 1] & 0xff) << 8 | (m[p + 2] & 0xff) << 16 | (m[p + 3] & 0xff) << 24;
            }
            int a = h[0], b = h[1], c = h[2], d = h[3];
            for (int i = 0; i < 64; i++) {
                int f, g;
                if (i < 16) {
                    f = (b & c) | (~b & d);
                    g = i;
                } else if (i < 32) {
                    f = (d & b) | (~d & c);
                    g = 5 * i + 1 & 15;
                } else if (i < 48) {
                    f = b ^ c ^ d;
                    g = 3 * i + 5 & 15;
                } else {
                    f = c ^ (b | ~d);
                    g = 7 * i & 15;
                }
                int r = a + f + T[i] + x[g];
                // The round quarter (i >> 4) picks the row and i & 3 picks the column: i = 17
                // gives index 5, a shift of 9.
                int s = SHIFTS[(i >> 4) << 2 | i & 3];
                a = d;
                d = c;
                c = b;
                // Adds r rotated left by s bits.
                b += r << s | r >>> 32 - s;
            }
            h[0] += a;
            h[1] += b;
            h[2] += c;
            h[3] += d;
        }
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Writes the four state words out low byte first.
            out[i] = (byte) (h[i >> 2] >>> ((i & 3) << 3));
        }
        return out;
    }
}
