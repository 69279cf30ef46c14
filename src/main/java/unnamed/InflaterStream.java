package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a zlib stream to its end and serves the inflated bytes.
 */
public final class InflaterStream {
    private byte[] data;
    private int pos = 0;

    public InflaterStream(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
        }
        data = Decompressor.decompress(bytes.toByteArray());
    }

    // len is cut to the room left in b; -1 when nothing more can be given.
    public int read(byte[] b, int off, int len) {
        len = Math.min(Math.min(len, b.length - off), data.length - pos);
        if (len <= 0) {
            return -1;
        }
        System.arraycopy(data, pos, b, off, len);
        pos += len;
        return len;
    }

    public void close() {
        data = null;
    }
}
