/*
 * Computes the Adler-32 checksum of a byte array. It keeps a low 16-bit sum of the bytes and a
 * high 16-bit sum of the running low sums, both modulo 65521, and packs them as high<<16|low.
 * compute starts from the initial value 1 and returns the packed sum as an int.
 */
package unnamed;

public final class Adler32Checksum {
    public static int compute(byte[] data) {
        return (int) adler32Update(1, data, 0, data.length);
    }

    /**
     * Continues a checksum from a packed _adler value over _len bytes starting at _off. A null
     * buffer returns 1. For example, starting from 1 over the single byte 1, low becomes 2 and
     * high becomes 2, which gives 0x00020002 = 131074.
     */
    static long adler32Update(long _adler, byte[] _buf, int _off, int _len) {
        if(_buf == null) {
            return 1;
        }

        long adler = _adler & 65535;
        long adler1 = _adler >> 16 & 65535;
        while(_len > 0) {
            // Bytes are taken in chunks of at most 5552, and both sums are reduced modulo 65521
            // only after each chunk, which bounds how far they grow between reductions.
            int k = _len < 5552 ? _len : 5552;
            _len = _len - k;
            // Unrolled by 16; the 0 to 15 bytes left in the chunk go through the single-byte loop
            // below.
            while(k >= 16) {
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                adler = adler + (_buf[_off++] & 255);
                adler1 = adler1 + adler;
                k = k - 16;
            }

            if(k != 0) {
                do {
                    adler1 = adler1 + (adler = adler + (_buf[_off++] & 255));
                    --k;
                }
                while(k != 0);
            }

            adler = adler % 65521;
            adler1 = adler1 % 65521;
        }

        return (adler1 << 16) | adler;
    }
}
