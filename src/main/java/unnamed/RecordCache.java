/*
 * Stores named values in one RMS record store. Each record begins with its name written by
 * writeUTF, followed by the value as a UTF string, an int, or an int length and raw bytes. Every
 * put and get opens the store, sets key, and enumerates records with this object as the
 * RecordFilter, so matches keeps only records with that leading name. It then works on the first
 * match and closes the store again. Records carry no type tag, so a value must be read back with
 * the getter that matches the put that wrote it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

// The key is the first string inside every record

public final class RecordCache implements RecordFilter {
    private RecordStore store;
    /**
     * Name that matches compares against. Each get and put sets it before enumerating, and while
     * it is null no record matches.
     */
    private String key  = null;
    /**
     * With no name, as after the no-argument constructor, open does nothing and store stays null,
     * so every get or put throws NullPointerException.
     */
    private String storeName;
    private boolean opened = false;

    public RecordCache() {
    }

    public RecordCache(String name) {
        this.storeName = name;
    }

    /**
     * Opens the store, creating it if missing (second argument true), unless it is already open. A
     * failure is swallowed and leaves opened false.
     */
    private void open() {
        if (storeName == null) {
            return;
        }
        if (opened) {
            return;
        }
        String name = storeName;
        try {
            this.storeName = name;
            store = RecordStore.openRecordStore(name, true);
            opened = true;
        } catch (Exception e) {
        }
    }

    private void close() {
        if (!opened) {
            return;
        }
        try {
            store.closeRecordStore();
            opened = false;
        } catch (Exception e) {
        }
    }

    /**
     * Example: name "user" and value "ab" give 2 + 4 + 2 + 2 = 10 bytes, since writeUTF puts a
     * two-byte length before each string. A null value throws NullPointerException.
     */
    public boolean putString(String name, String value) {
        open();
        String value1 = value;
        this.key = name;
        boolean result = false;
        RecordEnumeration re = null;
        if (value1 == null || store == null) {
            throw new NullPointerException();
        }
        ByteArrayOutputStream bo = null;
        DataOutputStream dout = null;
        try {
            // key + value
            bo = new ByteArrayOutputStream();
            dout = new DataOutputStream(bo);
            dout.writeUTF(name);
            dout.writeUTF(value1);
            byte[] dat = bo.toByteArray();
            // 覆盖方式存储
            re = store.enumerateRecords(this, null, false);
            if (re.numRecords() > 0) {
                int id = re.nextRecordId();
                store.setRecord(id, dat, 0, dat.length);
            } else {
                store.addRecord(dat, 0, dat.length);
            }
            result = true;
            dout.close();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        // Closed after each successful call, so the store is not held open between calls.
        close();
        return result;
    }

    /**
     * Layout is the name, a four-byte length, then the bytes. Name "img" with 3 bytes gives 2 + 3
     * + 4 + 3 = 12 bytes.
     */
    public boolean putBytes(String name, byte[] value) {
        open();
        byte[] val = value;
        this.key = name;
        boolean result = false;
        RecordEnumeration re = null;
        if (val == null || store == null) {
            throw new NullPointerException();
        }
        ByteArrayOutputStream bo = null;
        DataOutputStream dout = null;
        try {
            bo = new ByteArrayOutputStream();
            dout = new DataOutputStream(bo);
            dout.writeUTF(name);
            dout.writeInt(val.length);
            dout.write(val, 0, val.length);
            byte[] dat = bo.toByteArray();
            // 覆盖方式存储
            re = store.enumerateRecords(this, null, false);
            if (re.numRecords() > 0) {
                int id = re.nextRecordId();
                store.setRecord(id, dat, 0, dat.length);
            } else {
                store.addRecord(dat, 0, dat.length);
            }
            result = true;
            dout.close();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        close();
        return result;
    }

    /**
     * Layout is the name, then a four-byte int. Name "n" gives 2 + 1 + 4 = 7 bytes.
     */
    public boolean putInt(String name, int value) {
        open();
        int value1 = value;
        this.key = name;
        boolean result = false;
        RecordEnumeration re = null;
        if (store == null) {
            throw new NullPointerException();
        }
        ByteArrayOutputStream bo = null;
        DataOutputStream dout = null;
        try {
            bo = new ByteArrayOutputStream();
            dout = new DataOutputStream(bo);
            dout.writeUTF(name);
            dout.writeInt(value1);
            byte[] dat = bo.toByteArray();
            // 覆盖方式存储
            re = store.enumerateRecords(this, null, false);
            if (re.numRecords() > 0) {
                int id = re.nextRecordId();
                store.setRecord(id, dat, 0, dat.length);
            } else {
                store.addRecord(dat, 0, dat.length);
            }
            result = true;
            dout.close();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        close();
        return result;
    }

    /**
     * Returns null when no record matches or any read throws.
     */
    public String getString(String name) {
        open();
        this.key = name;
        String result = null;
        DataInputStream din = null;
        ByteArrayInputStream bi = null;
        RecordEnumeration re = null;
        if (store == null) {
            throw new NullPointerException();
        }
        try {
            re = store.enumerateRecords(this, null, false);
            // numRecords counts only records that matches accepted for the current key.
            if (re.numRecords() <= 0) // 没有找到
            {
                result = null;
            } else {
                int id = re.nextRecordId();
                byte[] dat = store.getRecord(id);
                bi = new ByteArrayInputStream(dat);
                din = new DataInputStream(bi);
                // 淘汰 key
                din.readUTF();
                // 读出value
                result = din.readUTF();
                din.close();
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        close();
        return result;
    }

    /**
     * Returns null when nothing matches or reading throws. Otherwise it returns an array of the
     * stored length.
     */
    public byte[] getBytes(String name) {
        open();
        this.key = name;
        byte[] result = null;
        DataInputStream din = null;
        ByteArrayInputStream bi = null;
        RecordEnumeration re = null;
        if (store == null) {
            throw new NullPointerException();
        }
        try {
            re = store.enumerateRecords(this, null, false);
            if (re.numRecords() <= 0) // 没有找到
            {
                result = null;
            } else {
                int id = re.nextRecordId();
                byte[] dat = store.getRecord(id);
                bi = new ByteArrayInputStream(dat);
                din = new DataInputStream(bi);
                // 淘汰 key
                din.readUTF();
                // 读出value
                int len = din.readInt();
                result = new byte[len];
                int offset = 0;
                // read may return fewer bytes than asked, so it loops until len bytes are in. If
                // the stream ends first, the rest of the array stays zero.
                while (offset < result.length) {
                    int n = din.read(result, offset, result.length - offset);
                    if (n == -1) {
                        break;
                    }
                    offset += n;
                }
                din.close();
            }
        } catch (Exception e) {
            result = null;
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        close();
        return result;
    }

    /**
     * Gives 0 both when no record matches and when reading fails, so a stored 0 and a missing name
     * look alike.
     */
    private int readInt(String name, int def) {
        open();
        this.key = name;
        int result = 0;
        DataInputStream din = null;
        ByteArrayInputStream bi = null;
        RecordEnumeration re = null;
        if (store == null) {
            throw new NullPointerException();
        }
        try {
            re = store.enumerateRecords(this, null, false);
            if (re.numRecords() <= 0) // 没有找到
            {
                result = 0;
            } else {
                int id = re.nextRecordId();
                byte[] dat = store.getRecord(id);
                bi = new ByteArrayInputStream(dat);
                din = new DataInputStream(bi);
                // 淘汰 key
                din.readUTF();
                // 读出value
                result = din.readInt();
                din.close();
            }
        } catch (Exception e) {
            result = 0;
        } finally {
            if (re != null) {
                re.destroy();
            }
        }
        close();
        return result;
    }

    public int getInt(String name) {
        return readInt(name, 0);
    }

    /**
     * RecordFilter callback that reads the leading UTF name of a record and accepts the record
     * only if it equals key. A record that fails to read is printed to System.err and rejected.
     */
    public boolean matches(byte[] data) {
        DataInputStream din = null;
        ByteArrayInputStream bi = null;
        boolean result = false;
        if (key != null) {
            try {
                bi = new ByteArrayInputStream(data);
                din = new DataInputStream(bi);
                String name = din.readUTF();
                // 检查名称是否匹配
                result = key.equals(name);
                din.close();
            } catch (Exception e) {
                System.err.println(e);
            }
        }
        return result;
    }
}
