/*
 * Round-trips one sequence through DataBuffer: it writes an int, two string matrices and a string,
 * then reads them back from the produced bytes in the same order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The saved settings (AccountStore's records) are written and read back through DataBuffer. */
public class DataBufferTest {
    @Test
    public void settingsRecordReadsBackAsWritten() {
        DataBuffer out = new DataBuffer();
        out.writeInt(258);
        out.writeStringMatrix(new String[][] {{"10001", "深圳"}, {}});
        // Null must read back as null, not as an empty matrix.
        out.writeStringMatrix(null);
        out.writeString("自选");
        DataBuffer in = new DataBuffer(out.toByteArray());
        assertEquals(258, in.readInt());
        String[][] accounts = in.readStringMatrix();
        assertArrayEquals(new String[] {"10001", "深圳"}, accounts[0]);
        assertEquals(0, accounts[1].length);
        assertNull(in.readStringMatrix());
        assertEquals("自选", in.readString());
    }
}
