/*
 * Inflates a zlib stream held in one byte array into a buffer that grows as needed. Reading starts
 * past the two header bytes. inflate reads block headers with bits, builds canonical Huffman
 * tables with table, decodes symbols with decode and copies output through codes and put, then
 * checks the trailing Adler-32.
 */
package unnamed;

/**
 * zlib (RFC 1950) inflate: a 2-byte header, deflate blocks (RFC 1951) and the Adler-32 of the
 * result, big-endian. A bad stream throws a RuntimeException.
 */
public final class Decompressor {
    private static final int[] LENGTH_BASE = new int[29];
    private static final int[] LENGTH_EXTRA = new int[29];
    private static final int[] DIST_BASE = new int[30];
    private static final int[] DIST_EXTRA = new int[30];
    private static final int[] ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    static {
        // Length codes 257 to 284 gain one extra bit every four codes from the ninth, and each
        // base is the previous base plus its range. Code 285 is fixed at 258; index 8, code 265,
        // has base 11 and one extra bit.
        for (int i = 0, base = 3; i < 29; i++) {
            LENGTH_EXTRA[i] = i < 8 || i == 28 ? 0 : (i - 4) >> 2;
            LENGTH_BASE[i] = i == 28 ? 258 : base;
            base += 1 << LENGTH_EXTRA[i];
        }
        // Distance codes gain one extra bit every two codes from the fifth; index 4 has base 5 and
        // one extra bit.
        for (int i = 0, base = 1; i < 30; i++) {
            DIST_EXTRA[i] = i < 4 ? 0 : (i - 2) >> 1;
            DIST_BASE[i] = base;
            base += 1 << DIST_EXTRA[i];
        }
    }

    private byte[] in;
    private int pos = 2;
    private int bitBuf;
    private int bitCount;
    private byte[] out = new byte[1024];
    private int length;

    private Decompressor(byte[] in) {
        this.in = in;
    }

    public static byte[] decompress(byte[] data) {
        return new Decompressor(data).inflate();
    }

    // Stock-pool curves: the inflated bytes start with the real type and length.
    public static byte[] decompress(byte[] data, int type, int len, int base) {
        return decompress(data);
    }

    private byte[] inflate() {
        int last;
        do {
            last = bits(1);
            int type = bits(2);
            if (type == 0) {
                // bits leaves fewer than 8 buffered bits, all from the byte before pos, so
                // dropping them moves to the next byte boundary. LEN is read little-endian, and
                // pos skips LEN and the two bytes after it.
                bitBuf = 0;
                bitCount = 0;
                int n = (in[pos] & 0xff) | (in[pos + 1] & 0xff) << 8;
                pos += 4;
                while (n-- > 0) {
                    put(in[pos++]);
                }
            } else if (type == 1) {
                // Fixed code: literals 0 to 143 take 8 bits, 144 to 255 take 9, 256 to 279 take 7
                // and 280 to 287 take 8. The 32 entries from 288 are the 5-bit distance codes, of
                // which 30 are used.
                int[] lens = new int[320];
                for (int i = 0; i < 320; i++) {
                    lens[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : i < 288 ? 8 : 5;
                }
                codes(table(lens, 0, 288), table(lens, 288, 30));
            } else if (type == 2) {
                int nlen = bits(5) + 257;
                int ndist = bits(5) + 1;
                int ncode = bits(4) + 4;
                int[] lens = new int[nlen + ndist];
                for (int i = 0; i < ncode; i++) {
                    lens[ORDER[i]] = bits(3);
                }
                int[][] lencode = table(lens, 0, 19);
                for (int i = 0; i < nlen + ndist;) {
                    int sym = decode(lencode);
                    if (sym < 16) {
                        lens[i++] = sym;
                    } else {
                        // 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros and
                        // 18 writes 11 to 138 zeros.
                        int value = sym == 16 ? lens[i - 1] : 0;
                        int n = sym == 16 ? 3 + bits(2) : sym == 17 ? 3 + bits(3) : 11 + bits(7);
                        while (n-- > 0) {
                            lens[i++] = value;
                        }
                    }
                }
                codes(table(lens, 0, nlen), table(lens, nlen, ndist));
            } else {
                throw new RuntimeException();
            }
        } while (last == 0);
        byte[] result = new byte[length];
        System.arraycopy(out, 0, result, 0, length);
        // The buffered bits never span a whole byte, so pos already sits on the byte where the
        // big-endian Adler-32 starts.
        int check = (in[pos] & 0xff) << 24 | (in[pos + 1] & 0xff) << 16 | (in[pos + 2] & 0xff) << 8 | (in[pos + 3] & 0xff);
        if (Adler32Checksum.compute(result) != check) {
            throw new RuntimeException();
        }
        return result;
    }

    private int bits(int n) {
        while (bitCount < n) {
            bitBuf |= (in[pos++] & 0xff) << bitCount;
            bitCount += 8;
        }
        int v = bitBuf & ((1 << n) - 1);
        bitBuf >>>= n;
        bitCount -= n;
        return v;
    }

    // Canonical Huffman code as {count per length, symbols ordered by code}.
    private static int[][] table(int[] lens, int off, int n) {
        int[] count = new int[16];
        int[] offs = new int[16];
        int[] symbols = new int[n];
        for (int i = 0; i < n; i++) {
            count[lens[off + i]]++;
        }
        for (int i = 2; i < 16; i++) {
            offs[i] = offs[i - 1] + count[i - 1];
        }
        // Symbols are placed in canonical order, by code length and then by value. Zero-length
        // symbols are counted in count[0], but offs starts from length 1 and leaves them out.
        for (int i = 0; i < n; i++) {
            if (lens[off + i] != 0) {
                symbols[offs[lens[off + i]]++] = i;
            }
        }
        return new int[][]{count, symbols};
    }

    private int decode(int[][] t) {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int count = t[0][len];
            // Codes of length len run from first to first + count - 1, and code - count < first
            // tests that range. Otherwise the next length's first code is (first + count) * 2.
            if (code - count < first) {
                return t[1][index + code - first];
            }
            index += count;
            first = (first + count) << 1;
            code <<= 1;
        }
        throw new RuntimeException();
    }

    private void codes(int[][] lencode, int[][] distcode) {
        int sym;
        while ((sym = decode(lencode)) != 256) {
            if (sym < 256) {
                put(sym);
            } else {
                sym -= 257;
                int n = LENGTH_BASE[sym] + bits(LENGTH_EXTRA[sym]);
                sym = decode(distcode);
                int dist = DIST_BASE[sym] + bits(DIST_EXTRA[sym]);
                // Bytes are copied one at a time, so a distance shorter than the length repeats
                // output just written. Distance 1 and length 4 writes the last byte four more
                // times.
                while (n-- > 0) {
                    put(out[length - dist]);
                }
            }
        }
    }

    private void put(int b) {
        if (length == out.length) {
            byte[] grown = new byte[length << 1];
            System.arraycopy(out, 0, grown, 0, length);
            out = grown;
        }
        out[length++] = (byte) b;
    }
}
