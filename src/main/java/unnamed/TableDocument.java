package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class TableDocument {

    private String name;
    private Hashtable header = new Hashtable();
    private Hashtable[] rows;
    public static String label = "";
    public static String comment = "";
    public static byte level = 0;

    private TableDocument() {
    }

    public TableDocument(String name) {
        this.name = name;
    }

    public final boolean isOk() {
        return getError() == null;
    }

    public final String getError() {
        return get2("ERROR");
    }

    public final String[] getHeaderKeys() {
        return keysOf(header);
    }

    public final TableDocument put(String key, String value) {
        header.put(key, value);
        return this;
    }

    public final String get2(String key) {
        return lookup(header, key);
    }

    public final TableDocument putInt(String key, int value) {
        header.put(key, String.valueOf(value));
        return this;
    }

    public final int getIntValue(String key) {
        return lookupInt(header, key);
    }

    public final int getRowCount() {
        return rows == null ? 0 : rows.length;
    }

    // Always returns the keys of the first row.
    public final String[] getRowKeys(int i) {
        return keysOf(rows[0]);
    }

    public final String getRowValue(int i, String key) {
        return lookup(rows[i], key);
    }

    public final int getRowInt(int i, String key) {
        return lookupInt(rows[i], key);
    }

    public final byte[] toBytes() {
        StringBuffer buf = new StringBuffer();
        buf.append("[TDOC]\n");
        buf.append("[FUNID]").append(name).append("\n");
        for (Enumeration e = header.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = (String) header.get(key);
            buf.append(key).append("=").append(value).append("\u0001");
        }
        return DataBuffer.encodeUtf8(buf.toString());
    }

    public static byte[] emptyBytes() {
        return DataBuffer.encodeUtf8("[TDOC]\n[FUNID]\n");
    }

    public final String toString() {
        String separator = "";
        String CRLF = "\r\n";
        String PROPERTY_PADDING = "     ";
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("").append(CRLF);
        strBuf.append("").append(name).append(CRLF);
        String s = null;
        String key = null;
        String[] hkeys = new String[header.size()];
        Enumeration hkeyEnum = header.keys();
        for (int i = 0; i < hkeys.length; i++) {
            hkeys[i] = (String) hkeyEnum.nextElement();
        }
        sortKeys(hkeys);
        for (int i = 0; i < hkeys.length; i++) {
            key = hkeys[i];
            s = (String) header.get(key);
            strBuf.append("").append(key).append(PROPERTY_PADDING.substring(Math.min(key.length(), PROPERTY_PADDING.length()))).append("").append(s).append(CRLF);
        }
        if (rows == null) {
            return strBuf.toString();
        }
        Vector vc = new Vector();
        for (int i = 0; i < rows.length; i++) {
            for (Enumeration e = rows[i].keys(); e.hasMoreElements();) {
                key = (String) e.nextElement();
                if (vc.indexOf(key) == -1) {
                    vc.addElement(key);
                }
            }
        }
        String[] ckeys = new String[vc.size()];
        for (int i = 0; i < ckeys.length; i++) {
            ckeys[i] = (String) vc.elementAt(i);
        }
        sortKeys(ckeys);
        String matrix[][] = new String[rows.length][ckeys.length];
        for (int i = 0; i < ckeys.length; i++) {
            for (int j = 0; j < rows.length; j++) {
                matrix[j][i] = (String) rows[j].get(ckeys[i]);
            }
        }
        String[] padding = new String[ckeys.length];
        String[] connectors = new String[ckeys.length];
        for (int i = 0; i < ckeys.length; i++) {
            byte[] b = null;
            int blen = 0;
            b = ckeys[i].getBytes();
            if (b.length > 0) {
                blen = b.length;
            }
            for (int j = 0; j < matrix.length; j++) {
                String v = matrix[j][i] == null ? "" : matrix[j][i];
                b = v.getBytes();
                if (b.length > blen) {
                    blen = b.length;
                }
            }
            char[] ca1 = new char[blen];
            char[] ca2 = new char[blen];
            for (int j = 0; j < ca1.length; j++) {
                ca1[j] = ' ';
                ca2[j] = '-';
            }
            padding[i] = new String(ca1);
            connectors[i] = new String(ca2);
        }
        appendCells(strBuf, connectors, CRLF);
        appendRow(strBuf, ckeys, padding, separator, CRLF);
        appendCells(strBuf, connectors, CRLF);
        for (int i = 0; i < matrix.length; i++) {
            appendRow(strBuf, matrix[i], padding, separator, CRLF);
        }
        appendCells(strBuf, connectors, CRLF);
        return strBuf.toString();
    }

    private static void sortKeys(String[] keys) {
        for (int left = 0; left < keys.length; left++) {
            for (int right = left + 1; right < keys.length; right++) {
                if (keys[left].length() > keys[right].length() || keys[left].compareTo(keys[right]) > 0) {
                    String tmpS = keys[left];
                    keys[left] = keys[right];
                    keys[right] = tmpS;
                }
            }
        }
    }

    private static void appendCells(StringBuffer strBuf, String[] connectors, String CRLF) {
        strBuf.append("");
        for (int i = 0; i < connectors.length; i++) {
            strBuf.append("").append(connectors[i]).append("").append("");
        }
        strBuf.append(CRLF);
    }

    private static void appendRow(StringBuffer strBuf, String[] matrix, String[] padding, String addon, String CRLF) {
        if (matrix == null) {
            return;
        }
        strBuf.append(addon);
        for (int i = 0; i < matrix.length; i++) {
            String v = matrix[i] == null ? "" : matrix[i];
            byte[] b = v.getBytes();
            strBuf.append(" ").append(v).append(padding[i].substring(b.length)).append(" ").append(addon);
        }
        strBuf.append(CRLF);
    }

    private static String[] keysOf(Hashtable props) {
        String[] arr = new String[props.size()];
        Enumeration enumeration = props.keys();
        for (int i = 0; i < arr.length; i++) {
            arr[i] = (String) enumeration.nextElement();
        }
        return arr;
    }

    private static String lookup(Hashtable props, String key) {
        return ((String) props.get(key));
    }

    private static int lookupInt(Hashtable props, String key) {
        String value = (String) props.get(key);
        if (value == null) {
            return -1;
        }
        return Integer.parseInt(value);
    }

    // Reads key=value entries, each terminated by '\u0001', from s[begin, end).
    private static void parseEntries(Hashtable props, String s, int begin, int end) {
        int keyBegin = begin;
        int keyEnd = 0;
        for (int i = begin; i < end; i++) {
            char c = s.charAt(i);
            if (c == '=' && keyEnd == 0) {
                keyEnd = i;
            } else if (c == '\u0001') {
                int endAt = i;
                if ((keyBegin <= keyEnd) && (keyEnd + 1 <= endAt)) {
                    props.put(s.substring(keyBegin, keyEnd), s.substring(keyEnd + 1, endAt));
                    keyBegin = endAt + 1;
                    keyEnd = 0;
                }
            }
        }
    }

    public static TableDocument fromBytes(byte[] data) {
        String rawBody;
        if ((rawBody = DataBuffer.decodeUtf8(data)) == null || rawBody.length() == 0) {
            return null;
        } else {
            String body = new StringBuffer().append(rawBody).append("\n[END]").toString();
            int clamp1;
            int clamp2;
            if ((clamp1 = body.indexOf("[FUNID]")) == -1) {
                return null;
            }
            clamp1 += 7;
            if ((clamp2 = body.indexOf("\n", clamp1)) == -1) {
                return null;
            }
            TableDocument doc = new TableDocument();
            doc.name = body.substring(clamp1, clamp2).trim();
            int clamp3 = body.indexOf("[TABLE]", clamp2);
            parseEntries(doc.header, body, clamp2 + 1, clamp3 == -1 ? body.length() : clamp3 + 1);
            if (clamp3 == -1) {
                return doc;
            }
            int clamp4;
            if ((clamp4 = body.indexOf("[LABEL]")) >= 0) {
                clamp4 += 7;
                label = body.substring(clamp4, body.indexOf("\n", clamp4)).trim();
                int clamp5 = body.indexOf("[CMMNT]");
                clamp5 += 7;
                comment = body.substring(clamp5, body.indexOf("\n", clamp5)).trim();
            }
            int clamp6;
            if ((clamp6 = body.indexOf("[LEVL]")) >= 0) {
                clamp6 += 6;
                level = Byte.parseByte(body.substring(clamp6, body.indexOf("\n", clamp6)).trim());
            }
            Vector rowProps = new Vector();
            boolean noRow = true;
            while (true) {
                int rowBegin;
                if ((rowBegin = body.indexOf("[ROW:B]", clamp3 + 7)) == -1) {
                    // No further row: the remaining entries belong to the header.
                    int tailBegin = body.indexOf("\n", clamp3 + 7);
                    int tailEnd;
                    if ((tailEnd = body.indexOf("[END]", tailBegin)) > tailBegin) {
                        parseEntries(doc.header, body, tailBegin + 1, tailEnd + 1);
                    }
                    break;
                }
                if (noRow) {
                    int idx = body.indexOf("\n", clamp3 + 7);
                    if (rowBegin > idx) {
                        parseEntries(doc.header, body, idx + 1, rowBegin + 1);
                    }
                    noRow = false;
                }
                rowBegin += 7;
                int rowDataBegin;
                if ((rowDataBegin = body.indexOf("\n", rowBegin)) == -1
                        || (clamp3 = body.indexOf("[ROW:E]", rowDataBegin)) == -1) {
                    break;
                }
                Hashtable nextRow = new Hashtable();
                parseEntries(nextRow, body, rowDataBegin + 1, clamp3 + 1);
                rowProps.addElement(nextRow);
            }
            if (rowProps.size() != 0) {
                doc.rows = new Hashtable[rowProps.size()];
                for (int i = 0; i < rowProps.size(); i++) {
                    doc.rows[i] = (Hashtable) rowProps.elementAt(i);
                }
            }
            return doc;
        }
    }
}
