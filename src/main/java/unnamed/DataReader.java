/*
 * Reads binary values from a byte array or from any input stream, all through one DataInputStream.
 * Multi-byte integers are built by hand from single reads, low byte first. Lengths and counts for
 * strings, arrays, vectors and readFully are an unsigned 16-bit little-endian prefix. Failures are
 * handled differently per method. The integer readers return 0 at end of stream. readByte and
 * readFourBytes throw RuntimeException. readBytes, readString and readAvailable return null. The
 * static inflate decompresses a whole buffer through InflaterStream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class DataReader {
    private DataInputStream dataStream;
    /**
     * Set only by the byte-array constructor; it stays null when reading from a stream.
     */
    private ByteArrayInputStream byteStream;

    public DataReader(byte[] data) {
        byteStream = new ByteArrayInputStream(data);
        dataStream = new DataInputStream(byteStream);
    }

    public DataReader(InputStream stream) {
        dataStream = new DataInputStream(stream);
    }

    /**
     * Returns the signed byte, -128 to 127. Any failure, end of stream included, becomes a
     * RuntimeException without a cause.
     */
    public final int readByte() {
        try {
            return dataStream.readByte();
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    /**
     * Short input prints the stack trace and returns null instead of a partly filled array.
     */
    public final byte[] readBytes(int count) {
        try {
            byte[] result = new byte[count];
            dataStream.readFully(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final byte[] readFourBytes(int param) {
        try {
            // Always reads exactly four bytes in stream order, with no byte-order change.
            byte[] result = new byte[4];
            dataStream.readFully(result);
            return result;
        } catch (Exception e) {
            throw new RuntimeException();
        }
    }

    // Read 2-byte signed integer (little-endian)
    public final int readShort() {
        int val = readUnsignedShort();
        // A value with bit 15 set is mapped to val - 65536. For example, bytes FF FF give 65535;
        // ~65535 + 1 masked to 16 bits is 1, so the result is -1. Bytes 00 80 give -32768.
        return (val >> 15) == 0 ? val : -(((~val) + 1) & 0xFFFF);
    }

    // Read 2-byte unsigned integer (little-endian)
    public final int readUnsignedShort() {
        try {
            int b1 = dataStream.read();
            int b2 = dataStream.read();
            // read() returns -1 at end of stream, so the OR is negative only if some byte is
            // missing. That EOFException is caught just below, making a short read
            // indistinguishable from a real 0.
            if ((b1 | b2) < 0) {
                throw new EOFException();
            }

            // The second byte is the high one: bytes 34 12 give 0x1234.
            return ((b2 << 8) + b1);
        } catch (IOException e) {
            return 0;
        }
    }

    // Read 4-byte signed integer (little-endian)
    public final int readInt() {
        int val = readIntLE();
        // readIntLE already yields a signed 32-bit int. Negating its two's-complement negation
        // gives val back, so the result equals readIntLE's.
        return (val >> 31) == 0 ? val : -(((~val) + 1));
    }

    // Read 3-byte signed integer (little-endian)
    public final int readInt24() {
        try {
            int b1 = dataStream.read();
            int b2 = dataStream.read();
            int b3 = dataStream.read();
            if ((b1 | b2 | b3) < 0) {
                throw new EOFException();
            }

            int val = ((b3 << 16) + (b2 << 8) + b1);
            // Sign-extends from bit 23. Bytes FF FF FF give -1, and 00 00 80 give -8388608.
            return (val >> 23) == 0 ? val : -(((~val) + 1) & 0xFFFFFF);
        } catch (IOException e) {
            return 0;
        }
    }

    // Read 4-byte signed integer (little-endian)
    public final int readIntLE() {
        try {
            int b1 = dataStream.read();
            int b2 = dataStream.read();
            int b3 = dataStream.read();
            int b4 = dataStream.read();
            if ((b1 | b2 | b3 | b4) < 0) {
                throw new EOFException();
            }
            // Shifting the fourth byte by 24 puts its top bit into the int sign bit. Bytes FF FF
            // FF FF therefore give -1 directly.
            return ((b4 << 24) + (b3 << 16) + (b2 << 8) + b1);
        } catch (IOException e) {
            return 0;
        }
    }

    // Read 3 more bytes above the given lowest byte (little-endian)
    public final int readInt32WithLead(int initialByte) {
        // initialByte becomes the lowest byte and must be 0 to 255, as InputStream.read returns. A
        // negative value, such as a signed byte from readByte or -1, makes the method return 0.
        try {
            int b1 = dataStream.read();
            int b2 = dataStream.read();
            int b3 = dataStream.read();
            if ((b1 | b2 | b3 | initialByte) < 0) {
                throw new EOFException();
            }
            return ((b3 << 24) + (b2 << 16) + (b1 << 8) + initialByte);
        } catch (IOException e) {
            return 0;
        }
    }

    public final int[] readIntArray() {
        // Count is 0 to 65535. A count of 0 returns an empty array without reading further.
        int count = readUnsignedShort();
        int[] result = new int[count];

        for (int i = 0; i < result.length; i++) {
            result[i] = readIntLE();
        }

        return result;
    }

    // Read 8-byte signed integer (little-endian)
    public final long readLong() {
        try {
            // Each byte is held in a long so that shifts of 32 to 56 work. An int shift would use
            // only the low five bits of the distance.
            long b1 = dataStream.read();
            long b2 = dataStream.read();
            long b3 = dataStream.read();
            long b4 = dataStream.read();
            long b5 = dataStream.read();
            long b6 = dataStream.read();
            long b7 = dataStream.read();
            long b8 = dataStream.read();
            if ((b1 | b2 | b3 | b4 | b5 | b6 | b7 | b8) < 0) {
                throw new EOFException();
            }
            return ((b8 << 56) + (b7 << 48) + (b6 << 40) + (b5 << 32) + (b4 << 24) + (b3 << 16) + (b2 << 8) + b1);
        } catch (IOException e) {
            return 0L;
        }
    }

    public final String readString() {
        try {
            // If the length prefix hit end of stream it reads as 0, and the result is an empty
            // string rather than null.
            int length = readUnsignedShort();
            byte[] strBuffer = new byte[length];
            dataStream.readFully(strBuffer);
            return new String(strBuffer, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public final String[] readStringArray() {
        int count = readUnsignedShort();
        // An element is null wherever readString failed.
        String[] result = new String[count];

        for (int i = 0; i < result.length; i++) {
            result[i] = readString();
        }

        return result;
    }

    public final byte[] readFully() {
        // Unlike readBytes, this loops because read may return fewer bytes than asked.
        byte[] buffer = new byte[readUnsignedShort()];
        if (buffer.length == 0) {
            return buffer;
        }

        System.currentTimeMillis();
        try {
            int totalRead = 0;
            int bytesRead;
            while (totalRead < buffer.length) {
                bytesRead = dataStream.read(buffer, totalRead, buffer.length - totalRead);
                if (bytesRead == -1) {
                    throw new IOException();
                }
                totalRead += bytesRead;
            }
        } catch (IOException e) {
            // Ignore
        }
        // An early end of stream is swallowed, so the buffer comes back with its unread tail still
        // zero.
        return buffer;
    }

    public final byte[] readAvailable() {
        try {
            // For the byte-array constructor, available() is the number of bytes left. For other
            // streams it may be smaller than what remains.
            int avail = dataStream.available();
            byte[] result = new byte[avail];
            for (int i = 0; i < avail; i++) {
                result[i] = dataStream.readByte();
            }
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    public final Vector readVector() {
        int count = readUnsignedShort();
        // Same layout as readStringArray, but the Strings go into a Vector.
        Vector result = new Vector(count);

        for (int i = 0; i < count; i++) {
            result.addElement(readString());
        }

        return result;
    }

    /**
     * Leaves dataStream null, so this form is suited only to the static inflate.
     */
    public DataReader() { }

    public static byte[] inflate(byte[] input, int expectedSize) {
        try {
            // The output buffer is twice expectedSize; for example, 500 gives 1000 bytes.
            byte[] buffer = new byte[expectedSize << 1];
            ByteArrayInputStream byteStream = new ByteArrayInputStream(input);
            InflaterStream inflater = new InflaterStream(byteStream);
            int totalRead = 0;

            while (true) {
                int bytesRead = inflater.read(buffer, totalRead, totalRead + 1024);
                if (bytesRead == -1) {
                    // End of data: copies exactly totalRead bytes into a right-sized array. Any
                    // exception on the way returns null.
                    byte[] result = new byte[totalRead];
                    System.arraycopy(buffer, 0, result, 0, totalRead);
                    inflater.close();
                    byteStream.close();
                    return result;
                }
                totalRead += bytesRead;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
