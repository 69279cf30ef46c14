/*
 * Packs records into a framed byte stream and unpacks them again. Each frame carries an Adler-32
 * checksum, and type 12 records wrap their data in an inner block with a 16-byte Digest, encrypted
 * by ByteMixer under a shared static key. setKey must supply the key and starting sequence before
 * type 12 records are encoded or decoded. encodeRecords advances the sequence once per call,
 * decodeRecords stores each record's timestamp, and the next encode stamps the last stored value
 * on every record; reset clears this shared state.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public final class RecordFile {
    private int flags;
    private int type;
    private byte[] payload;
    private int timestamp;
    private int reserved;
    /**
     * Set to the payload size on encode; on decode, the expected size after inflating when flags
     * is nonzero.
     */
    private int length;
    private static byte[] key;
    private static int sequence;
    private static final Random random;
    private static int sessionTimestamp;

    public static void setKey(byte[] keyBytes, int seq) {
        RecordFile.key = keyBytes;
        RecordFile.sequence = seq;
    }

    public static void reset() {
        RecordFile.key = null;
        RecordFile.sequence = 0;
        RecordFile.sessionTimestamp = 0;
    }

    private RecordFile() {
    }

    public RecordFile(byte[] data) {
        this(12, data);
    }

    public RecordFile(int type, byte[] data) {
        this.type = type;
        this.payload = data;
    }

    public final byte[] getPayload() {
        return this.payload;
    }

    /**
     * Each frame is a 4-byte checksum, flags and type bytes, timestamp, reserved, length, payload
     * length and payload. The checksum is written last and covers everything after it in that
     * frame. The encrypted inner block replaces a type 12 record's payload in place, so encoding
     * the same record twice wraps it twice.
     */
    public static byte[] encodeRecords(RecordFile[] records) {
        DataBuffer out = new DataBuffer();
        // All records of one call share this sequence value.
        ++RecordFile.sequence;
        int i;
        for(i = 0; i < records.length; ++i) {
            RecordFile record = records[i];
            if(record.type == 12) {
                byte[] data = record.payload;
                // inner block: 16-byte digest, sequence, flag, lengths and data, padded to 16-byte blocks
                DataBuffer inner = new DataBuffer();
                inner.skip(16);
                inner.writeInt(RecordFile.sequence);
                inner.writeByte(0);
                inner.writeInt(data.length);
                inner.writeInt(data.length);
                inner.writeBytes(data);
                // The 13 counts the flag byte and three ints after the digest; padding rounds them
                // plus the data up to a multiple of 16, e.g. 10 data bytes give 23, padded by 9 to
                // 32.
                int size = 13 + data.length;
                if(size % 16 != 0) {
                    inner.skip((size / 16 + 1 << 4) - size);
                }

                // The digest covers everything after its own 16 bytes, padding included.
                inner.writeBytesAt(0, Digest.compute(inner.sliceFrom(16)));
                record.payload = ByteMixer.encrypt(inner.toByteArray(), RecordFile.key);
            }

            record.timestamp = RecordFile.sessionTimestamp;
            record.length = record.payload.length;
            int recordStart = out.getPosition();
            out.skip(4);
            out.writeByte(record.flags);
            out.writeByte(record.type);
            out.writeInt(record.timestamp);
            out.writeInt(record.reserved);
            out.writeInt(record.length);
            out.writeInt(record.payload.length);
            out.writeBytes(record.payload);
            out.writeIntAt(recordStart, Adler32Checksum.compute(out.slice(recordStart + 4, out.getPosition() - recordStart - 4)));
        }

        return out.toByteArray();
    }

    /**
     * Reads frames until the buffer is exhausted, so the input must hold whole frames. It returns
     * null at the first failed checksum or inner digest, discarding records already read. A
     * nonzero flags byte inflates the payload to length bytes before type 12 decryption.
     */
    public static RecordFile[] decodeRecords(byte[] data) {
        DataBuffer in = new DataBuffer(data);
        Vector list = new Vector(1);
        do {
            RecordFile record = new RecordFile();
            int checksum = in.readInt();
            int start = in.getPosition();
            record.flags = in.readByte();
            record.type = in.readByte();
            record.timestamp = in.readInt();
            record.reserved = in.readInt();
            record.length = in.readInt();
            record.payload = in.readBytes(in.readInt());
            in.getPosition();
            if(Adler32Checksum.compute(in.slice(start, in.getPosition() - start)) != checksum) {
                return null;
            }

            RecordFile.sessionTimestamp = record.timestamp;
            if(record.flags != 0) {
                record.payload = DataReader.inflate(record.payload, record.length);
            }

            if(record.type == 12) {
                record.payload = ByteMixer.decrypt(record.payload, RecordFile.key);
                DataBuffer inner = new DataBuffer(record.payload);
                byte[] storedDigest = inner.readBytes(16);
                byte[] actualDigest = Digest.compute(inner.sliceFrom(16));
                if(!RecordFile.bytesEqual(storedDigest, actualDigest)) {
                    return null;
                }

                // The stored sequence is read only to move past it and is not compared.
                inner.readInt();
                int compressed = inner.readByte();
                int plainLength = inner.readInt();
                record.payload = inner.readBytes(inner.readInt());
                if(compressed != 0) {
                    record.payload = DataReader.inflate(record.payload, plainLength);
                }
            }

            list.addElement(record);
        }
        while(in.hasRemaining());

        RecordFile[] result = new RecordFile[list.size()];
        int i;
        for(i = 0; i < result.length; ++i) {
            result[i] = (RecordFile)list.elementAt(i);
        }

        return result;
    }

    /**
     * Compares only the first first.length bytes, so second must be at least that long; any
     * further bytes of second are ignored.
     */
    public static boolean bytesEqual(byte[] first, byte[] second) {
        int i;
        for(i = 0; i < first.length; ++i) {
            if(first[i] != second[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reduces the absolute random value below 10000000 and then adds 10000000, e.g. 123456789
     * reduces to 3456789 and becomes 13456789.
     */
    public static int nextId() {
        int id;
        if((id = Math.abs(RecordFile.random.nextInt())) >= 10000000) {
            id %= 10000000;
        }

        if(id <= 10000000) {
            id += 10000000;
        }

        return id;
    }

    /**
     * Fills 16 bytes, each the absolute random int modulo 256.
     */
    public static byte[] randomBytes(int size) {
        byte[] bytes = new byte[16];
        int i;
        for(i = 0; i < 16; ++i) {
            bytes[i] = ((byte)(Math.abs(RecordFile.random.nextInt()) % 256));
        }

        return bytes;
    }

    /**
     * Copies the first 20 UTF-8 bytes of text into a 20-byte array; a shorter text leaves zero
     * bytes after it.
     */
    public static byte[] deriveKey(String text, int size) {
        byte[] bytes = DataBuffer.encodeUtf8(text);
        byte[] result = new byte[20];
        System.arraycopy(bytes, 0, result, 0, Math.min(bytes.length, 20));
        return result;
    }

    static {
        RecordFile.sequence = 0;
        random = new Random();
        RecordFile.sessionTimestamp = 0;
    }
}
