/*
 * Keeps a growable byte array with a single cursor shared by writes and reads, and encodes shorts,
 * ints, booleans, raw bytes, length-prefixed UTF-8 strings and arrays or matrices of strings. Byte
 * order is little-endian unless big-endian is switched on. Writers go through ensureCapacity,
 * which grows the array and pushes limit forward; readers go through checkAvailable, which checks
 * against limit. A buffer built empty is filled and then taken out with toByteArray, while one
 * wrapped around an existing array is read from position zero. Count and length prefixes are
 * 16-bit shorts read back through readShort's sign extension.
 */
package unnamed;

import java.util.Vector;

public final class DataBuffer {

    private static boolean debugFlag = false;
    /**
     * Backing array; it can be longer than the data, and the bytes past limit are spare room.
     */
    private byte[] buffer;
    /**
     * Shared cursor for reads and writes; writeIntAt and writeBytesAt move it only for their own
     * write and then put it back.
     */
    private int position;
    /**
     * End of the valid data: reads may not pass it, and writes that go past it raise it.
     */
    private int limit;
    /**
     * False means least significant byte first, so writeShort(0x1234) stores 34 12.
     */
    private boolean bigEndian = false;

    public DataBuffer() {
        this(256);
    }

    private DataBuffer(int initialCapacity) {
        buffer = new byte[initialCapacity];
        position = 0;
        limit = 0;
    }

    /**
     * Wraps the given array as is, without copying, with all of it readable from position zero;
     * writes land in that same array until it has to grow.
     */
    public DataBuffer(byte[] array) {
        buffer = array;
        position = 0;
        limit = array.length;
    }

    // Always switches to big-endian order; the argument is not used.
    public final void setBigEndian(boolean state) {
        bigEndian = true;
    }

    public final byte[] toByteArray() {
        return slice(0, limit);
    }

    public final byte[] sliceFrom(int offset) {
        return slice(offset, limit - offset);
    }

    public final byte[] slice(int offset, int size) {
        byte[] slice = new byte[size];
        System.arraycopy(buffer, offset, slice, 0, size);
        return slice;
    }

    public final int getPosition() {
        return position;
    }

    public final boolean hasRemaining() {
        if (position < buffer.length) {
            return true;
        }
        return false;
    }

    /**
     * Raises limit before the capacity test, so even a write that fits moves the data end forward.
     * On growth the new length is space plus the old length plus 256: at position 250 in a
     * 256-byte array, writing 10 bytes makes a 522-byte array.
     */
    private void ensureCapacity(int space) {
        if (position + space > limit) {
            limit = position + space;
        }
        if (position + space <= buffer.length) {
            return;
        }
        byte[] newBuf = new byte[space + buffer.length + 256];
        System.arraycopy(buffer, 0, newBuf, 0, buffer.length);
        buffer = newBuf;
    }

    /**
     * Checks against limit rather than the array length, so the spare room after the data is never
     * read.
     */
    private void checkAvailable(int n) {
        if (position + n > limit) {
            throw new RuntimeException("Out of DataBuffer's Length");
        }
    }

    /**
     * Goes through ensureCapacity, so skipping also extends limit; skipped bytes keep whatever the
     * array held there, which is zero in a freshly grown region.
     */
    public final void skip(int n) {
        ensureCapacity(n);
        position = position + n;
    }

    public final void writeByte(int v) {
        ensureCapacity(1);
        buffer[position++] = (byte) v;
    }

    public final int readByte() {
        checkAvailable(1);
        return buffer[position++];
    }

    public final void writeShort(int v) {
        ensureCapacity(2);
        if (bigEndian) {
            buffer[position++] = (byte) (v >>> 8);
            buffer[position++] = (byte) v;
        } else {
            buffer[position++] = (byte) v;
            buffer[position++] = (byte) (v >>> 8);
        }
    }

    /**
     * Java evaluates operands left to right, so the first position++ takes the first stored byte.
     * The short cast sign-extends: bytes FF FF give -1, the null marker readStringMatrix checks
     * for, and any count above 0x7FFF comes back negative.
     */
    public final int readShort() {
        checkAvailable(2);
        if (bigEndian) {
            return (short) (((buffer[position++] & 0x000000FF) << 8) | (buffer[position++] & 0x000000FF));
        }
        return (short) ((buffer[position++] & 0x000000FF) | ((buffer[position++] & 0x000000FF) << 8));
    }

    public final void writeInt(int v) {
        ensureCapacity(4);
        if (bigEndian) {
            buffer[position++] = (byte) (v >>> 24);
            buffer[position++] = (byte) (v >>> 16);
            buffer[position++] = (byte) (v >>> 8);
            buffer[position++] = (byte) v;
        } else {
            buffer[position++] = (byte) v;
            buffer[position++] = (byte) (v >>> 8);
            buffer[position++] = (byte) (v >>> 16);
            buffer[position++] = (byte) (v >>> 24);
        }
    }

    public final int readInt() {
        checkAvailable(4);
        if (bigEndian) {
            return ((buffer[position++] & 0x000000FF) << 24) | ((buffer[position++] & 0x000000FF) << 16) | ((buffer[position++] & 0x000000FF) << 8) | (buffer[position++] & 0x000000FF);
        }
        return (buffer[position++] & 0x000000FF) | ((buffer[position++] & 0x000000FF) << 8) | ((buffer[position++] & 0x000000FF) << 16) | ((buffer[position++] & 0x000000FF) << 24);
    }

    public final boolean readBoolean() {
        if (readByte() != 0) {
            return true;
        }
        return false;
    }

    public final void writeBytes(byte[] value) {
        ensureCapacity(value.length);
        System.arraycopy(value, 0, buffer, position, value.length);
        position += value.length;
    }

    public final byte[] readBytes(int size) {
        checkAvailable(size);
        byte[] data = new byte[size];
        System.arraycopy(buffer, position, data, 0, size);
        position += size;
        return data;
    }

    /**
     * Stores a short byte count, then the UTF-8 bytes; encodeUtf8 keeps the count at 0x7FFF or
     * below, so it reads back positive.
     */
    public final void writeString(String s) {
        byte[] sarr = encodeUtf8(s);
        writeShort(sarr.length);
        writeBytes(sarr);
    }

    public final String readString() {
        return decodeUtf8(readBytes(readShort()));
    }

    /**
     * Overwrites four bytes at offset without moving the cursor; if offset plus 4 passes limit,
     * limit is raised to it.
     */
    public final void writeIntAt(int offset, int value) {
        int old = position;
        position = offset;
        writeInt(value);
        position = old;
    }

    public final void writeBytesAt(int offset, byte[] bytes) {
        int old = position;
        position = offset;
        writeBytes(bytes);
        position = old;
    }

    /**
     * Each element is stored in 16 bits, so values outside the short range come back changed:
     * 40000 reads as -25536.
     */
    public final void writeIntArray(int[] intArray) {
        writeShort(intArray.length);
        for (int i = 0; i < intArray.length; i++) {
            writeShort(intArray[i]);
        }
    }

    public final int[] readIntArray() {
        int[] intArray = new int[readShort()];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = readShort();
        }
        return intArray;
    }

    public final void writeStringArray(String[] strArray) {
        writeShort(strArray.length);
        for (int i = 0; i < strArray.length; i++) {
            writeString(strArray[i]);
        }
    }

    /**
     * Produces the same layout as writeStringArray, so readStringArray reads it back; every
     * element must be a String or the cast throws.
     */
    public final void writeStringVector(Vector sv) {
        String[] tmp = new String[sv.size()];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = (String) sv.elementAt(i);
        }
        writeShort(tmp.length);
        for (int i = 0; i < tmp.length; i++) {
            writeString(tmp[i]);
        }
    }

    public final String[] readStringArray() {
        String[] strArray = new String[readShort()];
        for (int i = 0; i < strArray.length; i++) {
            strArray[i] = readString();
        }
        return strArray;
    }

    public final void writeStringMatrix(String[][] matrix) {
        // A null matrix is written as the count -1, which readStringMatrix turns back into null.
        writeShort(matrix == null ? -1 : matrix.length);
        if (matrix != null) {
            for (int i = 0; i < matrix.length; i++) {
                writeStringArray(matrix[i]);
            }
        }
    }

    public final String[][] readStringMatrix() {
        int length = readShort();
        if (length == -1) {
            return null;
        }
        String[][] matrix = new String[length][];
        for (int i = 0; i < matrix.length; i++) {
            matrix[i] = readStringArray();
        }
        return matrix;
    }

    /**
     * Counts bytes first so the output is sized exactly, then encodes in a second pass. Char 0
     * takes the two-byte branch and becomes C0 80, so output never holds a zero byte. Chars above
     * 0x7FF take three bytes, so U+20AC becomes E2 82 AC. Characters outside the basic plane
     * arrive as two surrogate chars and get three bytes each.
     */
    public static byte[] encodeUtf8(String s) {
        int count = 0;
        int length;
        char[] d = new char[length = s.length()];
        s.getChars(0, length, d, 0);
        for (int i = 0; i < length; i++) {
            char ch = d[i];
            if (ch > 0 && ch <= 0x7F) {
                count++;
            } else if (ch > 0x7FF) {
                count += 3;
            } else {
                count += 2;
            }
        }
        if (count > 0x7FFF) {
            throw new RuntimeException();
        }
        byte[] out = new byte[count];
        for (int i = 0, j = 0; i < length; i++) {
            char ch = d[i];
            if (ch > 0 && ch <= 0x7F) {
                out[j++] = (byte) ch;
            } else if (ch > 0x7FF) {
                out[j++] = (byte) (0xE0 | ((ch >> 12) & 0x0F));
                out[j++] = (byte) (0x80 | ((ch >> 6) & 0x3F));
                out[j++] = (byte) (0x80 | ((ch) & 0x3F));
            } else {
                out[j++] = (byte) (0xC0 | ((ch >> 6) & 0x1F));
                out[j++] = (byte) (0x80 | ((ch) & 0x3F));
            }
        }
        return out;
    }

    /**
     * Sorts each lead byte by its high nibble: 0 to 7 is one byte, 12 and 13 start two, and 14
     * starts three. Any other nibble, such as a stray continuation byte or a four-byte lead,
     * throws.
     */
    public static String decodeUtf8(byte[] bytes) {
        int count = bytes.length;
        int charCount = 0;
        int ai = 0;
        // First pass: count the characters and reject invalid lead bytes.
        for (int idx = 0; idx < count;) {
            int cr = (bytes[idx] & 0xFF) >> 4;
            if (cr >= 0 && cr <= 7) {
                idx++;
                charCount++;
            } else if ((cr >= 12) && (cr <= 13)) {
                idx += 2;
                charCount++;
            } else if (cr == 14) {
                idx += 3;
                charCount++;
            } else {
                throw new RuntimeException();
            }
        }
        char[] cbuf = new char[charCount];
        // Checks that each continuation byte has the form 10xxxxxx before combining the bits; C3
        // A9 gives (3 << 6) | 0x29 = 0xE9.
        for (int idx = 0; idx < count;) {
            int b = bytes[idx] & 0xFF;
            int cr = b >> 4;
            if (cr >= 0 && cr <= 7) {
                idx++;
                cbuf[ai++] = (char) b;
            } else if ((cr >= 12) && (cr <= 13)) {
                idx += 2;
                int y = bytes[idx - 1];
                if ((y & 0xC0) != 0x80) {
                    throw new RuntimeException();
                }
                cbuf[ai++] = (char) (((b & 0x1F) << 6) | (y & 0x3F));
            } else if (cr == 14) {
                idx += 3;
                int y = bytes[idx - 2];
                int z = bytes[idx - 1];
                if ((y & 0xC0) != 0x80 || (z & 0xC0) != 0x80) {
                    throw new RuntimeException();
                }
                cbuf[ai++] = (char) (((b & 0x0F) << 12) | ((y & 0x3F) << 6) | (z & 0x3F));
            }
        }
        return new String(cbuf);
    }
}
