/*
 * Encrypts and decrypts each 16-byte block on its own with AES-128. The static block builds the
 * S-box and its inverse once. crypt expands the key into eleven round keys on every call and runs
 * ten rounds per block, with mul and mixColumns doing the GF(2^8) arithmetic.
 */
package unnamed;

/**
 * AES-128 in ECB mode without padding (FIPS 197): the cipher of the trade records. The key is the
 * first 16 bytes of the given one; data lengths are multiples of 16.
 */
public final class ByteMixer {
    private static final int[] SBOX = new int[256];
    private static final int[] INV_SBOX = new int[256];

    static {
        // Powers of 3 walk through all 255 nonzero bytes; x ^= xtime(x) multiplies x by 3.
        int[] exp = new int[256];
        int[] log = new int[256];
        int x = 1;
        for (int i = 0; i < 255; i++) {
            exp[i] = x;
            log[x] = i;
            x ^= xtime(x);
        }
        for (int i = 0; i < 256; i++) {
            // v is the inverse 3^(255 - log i), and 0 stays 0. The four rotations and 0x63 are the
            // affine step, so SBOX[0] is 0x63 and SBOX[1] is 1^2^4^8^16 ^ 0x63 = 0x7c.
            int v = i == 0 ? 0 : exp[(255 - log[i]) % 255];
            int s = v;
            for (int k = 0; k < 4; k++) {
                v = (v << 1 | v >> 7) & 0xff;
                s ^= v;
            }
            s ^= 0x63;
            SBOX[i] = s;
            INV_SBOX[s] = i;
        }
    }

    private static int xtime(int x) {
        return (x << 1 ^ ((x & 0x80) != 0 ? 0x1b : 0)) & 0xff;
    }

    /**
     * Shift-and-add product: mul(0x80, 3) XORs 0x80 with xtime(0x80) = 0x1b, giving 0x9b.
     */
    private static int mul(int a, int b) {
        int r = 0;
        for (; b != 0; b >>= 1) {
            if ((b & 1) != 0) {
                r ^= a;
            }
            a = xtime(a);
        }
        return r;
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return crypt(data, key, false);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return crypt(data, key, true);
    }

    // Turns the server's mixed block back into its nonce.
    public static byte[] mix(byte[] data, byte[] key) {
        return crypt(data, key, true);
    }

    private static byte[] crypt(byte[] data, byte[] key, boolean dec) {
        int[] w = new int[176];
        for (int i = 0; i < 16; i++) {
            w[i] = key[i] & 0xff;
        }
        for (int i = 16, rcon = 1; i < 176; i += 4) {
            for (int j = 0; j < 4; j++) {
                int t = w[i - 4 + j];
                // At each 16-byte boundary the previous word is rotated by one byte and put
                // through the S-box, and its first byte is XORed with rcon. rcon doubles after
                // each use: 1, 2, 4 up to 0x80, then 0x1b and 0x36.
                if ((i & 15) == 0) {
                    t = SBOX[w[i - 4 + (j + 1 & 3)]] ^ (j == 0 ? rcon : 0);
                }
                w[i + j] = w[i - 16 + j] ^ t;
            }
            if ((i & 15) == 0) {
                rcon = xtime(rcon);
            }
        }
        byte[] out = new byte[data.length];
        int[] s = new int[16];
        int[] t = new int[16];
        for (int off = 0; off < data.length; off += 16) {
            for (int i = 0; i < 16; i++) {
                s[i] = (data[off + i] & 0xff) ^ w[(dec ? 160 : 0) + i];
            }
            for (int r = 1; r <= 10; r++) {
                for (int i = 0; i < 16; i++) {
                    int row = i & 3;
                    // The state is column-major, s[row + 4 * column]. Row r reads column c + r to
                    // encrypt and c - r to decrypt, so ShiftRows or its inverse rides on the S-box
                    // lookup.
                    t[i] = dec ? INV_SBOX[s[row + ((i >> 2) + 4 - row & 3) * 4]] : SBOX[s[row + ((i >> 2) + row & 3) * 4]];
                }
                if (!dec && r < 10) {
                    mixColumns(t, 2, 3, 1, 1);
                }
                int k = dec ? 160 - 16 * r : 16 * r;
                for (int i = 0; i < 16; i++) {
                    s[i] = t[i] ^ w[k + i];
                }
                // The inverse cipher undoes MixColumns after adding the round key; neither
                // direction mixes in round 10.
                if (dec && r < 10) {
                    mixColumns(s, 14, 11, 13, 9);
                }
            }
            for (int i = 0; i < 16; i++) {
                out[off + i] = (byte) s[i];
            }
        }
        return out;
    }

    private static void mixColumns(int[] s, int c0, int c1, int c2, int c3) {
        int[] a = new int[4];
        for (int c = 0; c < 16; c += 4) {
            for (int r = 0; r < 4; r++) {
                a[r] = s[c + r];
            }
            for (int r = 0; r < 4; r++) {
                s[c + r] = mul(a[r], c0) ^ mul(a[r + 1 & 3], c1) ^ mul(a[r + 2 & 3], c2) ^ mul(a[r + 3 & 3], c3);
            }
        }
    }
}
