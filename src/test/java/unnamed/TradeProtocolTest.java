/*
 * Round-trips trade data through the record framing and checks how a quote response handles a
 * compressed field. The key installed by RecordFile.setKey is static state shared by all tests, so
 * each test sets its own key first and the @After method clears it. A document is built with
 * chained puts and turned to bytes. Those bytes are wrapped in a record, encoded, decoded and
 * parsed back. The quote test instead builds a brace-delimited field frame by hand and feeds it to
 * Response.parseData.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

import org.junit.After;
import org.junit.Test;

/** The trade framing (TableDocument in RecordFile) and the compressed quote fields. */
public class TradeProtocolTest {
    @After
    public void forgetKey() {
        // Drops the key left by setKey so the next test cannot decode with the previous session's
        // key.
        RecordFile.reset();
    }

    @Test
    public void tradeDocumentSurvivesRecordFraming() {
        RecordFile.setKey(RecordFile.deriveKey("session", 16), 0);
        // The empty value under 1031 checks that an empty string survives both layers and comes
        // back as "" rather than null.
        TableDocument doc = new TableDocument("11100").put("1036", "600000").putInt("1041", 300).put("1031", "");
        byte[] wire = RecordFile.encodeRecords(new RecordFile[] {new RecordFile(doc.toBytes())});
        RecordFile[] back = RecordFile.decodeRecords(wire);
        TableDocument read = TableDocument.fromBytes(back[0].getPayload());
        assertEquals("600000", read.get2("1036"));
        assertEquals(300, read.getIntValue("1041"));
        assertEquals("", read.get2("1031"));
    }

    @Test
    public void damagedOrForeignRecordsAreRejected() {
        RecordFile.setKey(RecordFile.deriveKey("session", 16), 0);
        byte[] wire = RecordFile.encodeRecords(new RecordFile[] {new RecordFile("x".getBytes())});
        byte[] damaged = (byte[]) wire.clone();
        // Flipping the lowest bit of the last byte must make the whole decode return null.
        damaged[damaged.length - 1] ^= 1;
        assertNull("checksum", RecordFile.decodeRecords(damaged));
        // The untouched wire bytes, decoded under a key derived from another seed, must also give
        // null, so the check depends on the key and not only on the bytes.
        RecordFile.setKey(RecordFile.deriveKey("other", 16), 0);
        assertNull("digest under another key", RecordFile.decodeRecords(wire));
    }

    @Test
    public void errorReplyNamesItsMessage() {
        TableDocument reply = TableDocument.fromBytes(new TableDocument("11100").put("ERROR", "资金不足").toBytes());
        assertTrue(!reply.isOk());
        assertEquals("资金不足", reply.getError());
        // A document made from emptyBytes carries no ERROR entry and so counts as ok.
        assertTrue(TableDocument.fromBytes(TableDocument.emptyBytes()).isOk());
    }

    @Test
    public void compressedMinuteChartFieldIsInflated() throws Exception {
        byte[] body = new byte[300];
        // A repeating 0..6 pattern compresses well, so the zipped body is far shorter than 300
        // bytes and fits the frame's short length field.
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i % 7);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(body);
        deflater.finish();
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        byte[] chunk = new byte[64];
        // Drains the deflater in 64-byte chunks until it reports finished; deflate returns how
        // many bytes it wrote into chunk.
        while (!deflater.finished()) {
            zipped.write(chunk, 0, deflater.deflate(chunk));
        }
        Response response = new Response();
        response.parseData(frame(2942, 2, zipped.toByteArray()));
        assertArrayEquals(body, response.getValue(2942));
        // Three bytes that are no valid deflate stream, under the same type 2, must leave that
        // field null instead of failing the parse.
        response.parseData(frame(2944, 2, new byte[] {1, 2, 3}));
        assertNull("corrupt field", response.getValue(2944));
    }

    /**
     * Layout is '{', short field id, type byte, a zero byte, short body length, body, '}'. For
     * example, a 3-byte body gives 1+2+1+1+2+3+1 = 11 bytes.
     */
    private static byte[] frame(int id, int type, byte[] body) {
        DataBuffer out = new DataBuffer();
        out.writeByte('{');
        out.writeShort(id);
        out.writeByte(type);
        out.writeByte(0);
        out.writeShort(body.length);
        out.writeBytes(body);
        out.writeByte('}');
        return out.toByteArray();
    }
}
