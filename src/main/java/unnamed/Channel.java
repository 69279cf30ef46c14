package unnamed;

import java.util.Vector;

/**
 * One item of a kind-1 request or reply. Each is framed like a RecordFile record, little-endian:
 * int checksum (Adler-32 of the rest), byte flags 0, byte type 0, int id, int 0, int length,
 * int length, data.
 */
public final class Channel {
    private int id;
    private byte[] data;

    public Channel(int id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public final int getId() {
        return id;
    }

    public final byte[] getData() {
        return data;
    }

    public static byte[] encode(Channel[] channels) {
        DataBuffer out = new DataBuffer();
        for (int i = 0; i < channels.length; i++) {
            DataBuffer record = new DataBuffer();
            record.skip(6);
            record.writeInt(channels[i].id);
            record.writeInt(0);
            record.writeInt(channels[i].data.length);
            record.writeInt(channels[i].data.length);
            record.writeBytes(channels[i].data);
            record.writeIntAt(0, Adler32Checksum.compute(record.sliceFrom(4)));
            out.writeBytes(record.toByteArray());
        }
        return out.toByteArray();
    }

    // Returns null on a checksum mismatch.
    public static Channel[] decode(byte[] data) {
        DataBuffer in = new DataBuffer(data);
        Vector list = new Vector(1);
        do {
            int checksum = in.readInt();
            int start = in.getPosition();
            in.skip(2);
            int id = in.readInt();
            in.skip(8);
            byte[] payload = in.readBytes(in.readInt());
            if (Adler32Checksum.compute(in.slice(start, in.getPosition() - start)) != checksum) {
                return null;
            }
            list.addElement(new Channel(id, payload));
        } while (in.hasRemaining());
        Channel[] result = new Channel[list.size()];
        list.copyInto(result);
        return result;
    }
}
