/*
 * Keeps the application's persisted settings as static fields and mirrors each one to its own
 * record in a record store, tagged by a one-byte type code. The static initializer runs on first
 * use of the class: it reads every record, routes each by its type code to a field here or to a
 * field of AppSettings, and notes the record id so later writes overwrite it in place.
 * saveRecord(type) serializes the current value of one field and adds or replaces its record, so
 * callers assign the field first and then save its type. resetDefaults restores a subset of fields
 * and rewrites a queued code list in a second cache.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class AccountStore {

	// default values for global variables
	private static String[] defaultNames = {"", ""};

	private static int[] columnWidths = {20, 20, 20, 20};

	/**
	 * Type 5 record; resetDefaults restores these same two codes.
	 */
	private static String[] indexCodes = {
		"SH000001",
		"SZ399001"
	};

	private static int sortField = 0;

	private static String[] customCodes = {};

	private static int pageSize = 3;

	private static int defaultTab = -1;

	private static int lastSelected = 0;

	/**
	 * Type 19 record; SyncScreen sends its first one or two entries with each sync request.
	 */
	public static String[] register = {};

	public static int timeoutMinutes = 30;

	private static int fontSize = -1;

	private static int themeIndex = 0;

	private static int flags = 0;

	private static int zoomLevel = -1;

	/**
	 * Type 25 record; null until loaded, and resetDefaults sets it back to null before saving.
	 */
	public static String[][] accounts = null;

	/**
	 * Type 26 record; -1 marks "no value yet" so the initializer can accept a type-2 record and,
	 * failing any value, store 0.
	 */
	private static int syncFlag = -1;

	private static String[] tagNames = {"", ""};

	public static int autoSync = 0;

	public static String accountId = "0";

	/**
	 * Every type code that has its own record. indexOfType maps a code to its position here, and
	 * that position indexes recordIds, so both arrays must keep the same length (63 entries) and
	 * stay in step when a code is added. Type 2 is read by the initializer but has no entry here,
	 * so saveRecord ignores it.
	 */
	private static int[] typeCodes = {// codes of settings
			0, 3, 5,
			8, 9, 11, 12, 18, 19, 20, 21, 22, 23,
			24, 25, 26, 27, 28, 29,
			30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
			40, 41, 42, 43, 44, 45,
			46, 47, 48, 49, 50, 51,
			52, 53, 54, 55, 56, 57, 58, 59,
			60, 61, 62, 63, 64, 65,
			66, 67, 68, 69, 70, 71, 72, 73};

	/**
	 * Record id for each entry of typeCodes, -1 until a record of that type is found on load or
	 * first added by saveRecord.
	 */
	private static int[] recordIds = {// ids of records
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1};

	// load settings
	static {
		// Declared outside the try so the finally block can release whatever was opened, even
		// after a failure part-way.
		RecordStore store = null;
		RecordEnumeration res = null;
		try {

			// Passing true creates the store if absent, so a first run finds no records and keeps
			// every default.
			store = RecordStore.openRecordStore("DZHtianyuan2", true);
			// With no filter or comparator the enumeration order is left to the implementation; if
			// two records share a type, the one visited last wins both the value and the slot in
			// recordIds.
			res = store.enumerateRecords(null, null, false);
			while (res.hasNextElement()) {
				int i = 0;
				int rid = res.nextRecordId();
				byte[] buf = store.getRecord(rid);
				DataBuffer dbf = new DataBuffer(buf);
	
				// Byte order must match saveRecord, which also sets big-endian before writing.
				dbf.setBigEndian(true);
	
				// The first byte of every record is its type code, written first by saveRecord.
				int type = dbf.readByte();
	
				i = indexOfType(type);
				if (i != -1) {
					// Remembering the id lets saveRecord overwrite this record instead of adding
					// another.
					recordIds[i] = rid;
				}
	
				if (type == 0) {
					defaultNames = dbf.readStringArray();
				} else if (type == 2) {
					// Runs only while syncFlag is still -1, so a type-26 record read later
					// overrides it; the stored byte is shifted by one, e.g. 0 becomes 1.
					if (syncFlag == -1) {
						syncFlag = dbf.readByte() + 1;
					}
				} else if (type == 3) {
					columnWidths = dbf.readIntArray();
				} else if (type == 5) {
					indexCodes = dbf.readStringArray();
				} else if (type == 8) {
					sortField = dbf.readByte();
				} else if (type == 9) {
					customCodes = dbf.readStringArray();
				} else if (type == 11) {
					pageSize = dbf.readByte();
				} else if (type == 12) {
					defaultTab = dbf.readByte();
				} else if (type == 18) {
					lastSelected = dbf.readByte();
				} else if (type == 19) {
					register = dbf.readStringArray();
				} else if (type == 20) {
					timeoutMinutes = dbf.readByte();
				} else if (type == 21) {
					fontSize = dbf.readByte();
				} else if (type == 22) {
					themeIndex = dbf.readByte();
				} else if (type == 23) {
					flags = dbf.readByte();
				} else if (type == 24) {
					zoomLevel = dbf.readByte();
				} else if (type == 25) {
					accounts = dbf.readStringMatrix();
				} else if (type == 26) {
					syncFlag = dbf.readByte();
				} else if (type == 27) {
					tagNames = dbf.readStringArray();
				} else if (type == 28) {
					autoSync = dbf.readByte();
				} else if (type == 29) {
					accountId = dbf.readString();
				} else if (type == 30) {
					AppSettings.setting30 = dbf.readStringArray();
				} else if (type == 31) {
					AppSettings.setting31 = dbf.readStringArray();
				} else if (type == 32) {
					AppSettings.setting32 = dbf.readStringArray();
				} else if (type == 33) {
					AppSettings.setting33 = dbf.readStringArray();
				} else if (type == 34) {
					AppSettings.setting34 = dbf.readStringArray();
				} else if (type == 35) {
					AppSettings.setting35 = dbf.readStringArray();
				} else if (type == 36) {
					AppSettings.setting36 = dbf.readStringArray();
				} else if (type == 37) {
					AppSettings.setting37 = dbf.readStringArray();
				} else if (type == 38) {
					AppSettings.setting38 = dbf.readStringArray();
				} else if (type == 39) {
					AppSettings.setting39 = dbf.readStringArray();
				} else if (type == 40) {
					AppSettings.setting40 = dbf.readStringArray();
				} else if (type == 41) {
					AppSettings.setting41 = dbf.readStringArray();
				} else if (type == 42) {
					AppSettings.setting42 = dbf.readStringArray();
				} else if (type == 43) {
					AppSettings.setting43 = dbf.readStringArray();
				} else if (type == 44) {
					AppSettings.setting44 = dbf.readStringArray();
				} else if (type == 45) {
					AppSettings.setting45 = dbf.readStringArray();
				} else if (type == 46) {
					AppSettings.setting46 = dbf.readStringArray();
				} else if (type == 47) {
					AppSettings.setting47 = dbf.readStringArray();
				} else if (type == 48) {
					AppSettings.setting48 = dbf.readStringArray();
				} else if (type == 49) {
					AppSettings.setting49 = dbf.readStringArray();
				} else if (type == 50) {
					AppSettings.setting50 = dbf.readStringArray();
				} else if (type == 51) {
					AppSettings.setting51 = dbf.readStringArray();
				} else if (type == 52) {
					AppSettings.setting52 = dbf.readStringArray();
				} else if (type == 53) {
					AppSettings.setting53 = dbf.readStringArray();
				} else if (type == 54) {
					AppSettings.setting54 = dbf.readStringArray();
				} else if (type == 55) {
					AppSettings.setting55 = dbf.readStringArray();
				} else if (type == 56) {
					AppSettings.setting56 = dbf.readStringArray();
				} else if (type == 57) {
					AppSettings.setting57 = dbf.readStringArray();
				} else if (type == 58) {
					AppSettings.setting58 = dbf.readStringArray();
				} else if (type == 59) {
					AppSettings.setting59 = dbf.readStringArray();
				} else if (type == 60) {
					AppSettings.setting60 = dbf.readStringArray();
				} else if (type == 61) {
					AppSettings.setting61 = dbf.readStringArray();
				} else if (type == 62) {
					AppSettings.setting62 = dbf.readStringArray();
				} else if (type == 63) {
					AppSettings.setting63 = dbf.readStringArray();
				} else if (type == 64) {
					AppSettings.setting64 = dbf.readStringArray();
				} else if (type == 65) {
					AppSettings.setting65 = dbf.readStringArray();
				} else if (type == 66) {
					AppSettings.setting66 = dbf.readStringArray();
				} else if (type == 67) {
					AppSettings.setting67 = dbf.readStringArray();
				} else if (type == 68) {
					AppSettings.setting68 = dbf.readStringArray();
				} else if (type == 69) {
					AppSettings.setting69 = dbf.readStringArray();
				} else if (type == 70) {
					AppSettings.setting70 = dbf.readStringArray();
				} else if (type == 71) {
					AppSettings.setting71 = dbf.readStringArray();
				} else if (type == 72) {
					AppSettings.setting72 = dbf.readStringArray();
				} else if (type == 73) {
					AppSettings.setting73 = dbf.readStringArray();
				}	
				
			}
		} catch (Throwable exc) {
		} finally {
			// Reached after any error, which the empty catch swallows, leaving fields already read
			// with their loaded values and the rest at defaults; the enumeration is destroyed and
			// the store closed before saveRecord below reopens it.
			if (res != null) {
				res.destroy();
			}
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Throwable e) {
				}
			}
		}

		// If no record left a value other than -1, 0 is stored and saved, so the next start reads
		// a type-26 record.
		if (syncFlag == -1) {
			syncFlag = 0;
			saveRecord(26);
		}
	}

	/**
	 * Linear search over typeCodes; e.g. type 26 sits at position 15, so its record id lives in
	 * recordIds[15]. Returns -1 for an unlisted code such as 2.
	 */
	private static int indexOfType(int type) {
		int i;

		for (i = 0; i < typeCodes.length; i++) {
			if (type == typeCodes[i]) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Writes the type byte followed by the value in the same encoding the initializer reads for
	 * that type; unlisted types return before any I/O.
	 */
	public static void saveRecord(int type) {
		int i = indexOfType(type);
		int rid;

		if (i == -1) return;

		rid = recordIds[i];
		DataBuffer dbf = new DataBuffer();

		dbf.setBigEndian(true);

		// The leading type byte lets the initializer route the record whatever order records are
		// enumerated in.
		dbf.writeByte(type);

		if (type == 0) {
			dbf.writeStringArray(defaultNames);
		} else if (type == 3) {
			dbf.writeIntArray(columnWidths);
		} else if (type == 5) {
			dbf.writeStringArray(indexCodes);
		} else if (type == 8) {
			dbf.writeByte(sortField);
		} else if (type == 9) {
			dbf.writeStringArray(customCodes);
		} else if (type == 11) {
			dbf.writeByte(pageSize);
		} else if (type == 12) {
			dbf.writeByte(defaultTab);
		} else if (type == 18) {
			dbf.writeByte(lastSelected);
		} else if (type == 19) {
			dbf.writeStringArray(register);
		} else if (type == 20) {
			dbf.writeByte(timeoutMinutes);
		} else if (type == 21) {
			dbf.writeByte(fontSize);
		} else if (type == 22) {
			dbf.writeByte(themeIndex);
		} else if (type == 23) {
			dbf.writeByte(flags);
		} else if (type == 24) {
			dbf.writeByte(zoomLevel);
		} else if (type == 25) {
			dbf.writeStringMatrix(accounts);
		} else if (type == 26) {
			dbf.writeByte(syncFlag);
		} else if (type == 27) {
			dbf.writeStringArray(tagNames);
		} else if (type == 28) {
			dbf.writeByte(autoSync);
		} else if (type == 29) {
			dbf.writeString(accountId);
		} else if (type == 30) {
			dbf.writeStringArray(AppSettings.setting30);
		} else if (type == 31) {
			dbf.writeStringArray(AppSettings.setting31);
		} else if (type == 32) {
			dbf.writeStringArray(AppSettings.setting32);
		} else if (type == 33) {
			dbf.writeStringArray(AppSettings.setting33);
		} else if (type == 34) {
			dbf.writeStringArray(AppSettings.setting34);
		} else if (type == 35) {
			dbf.writeStringArray(AppSettings.setting35);
		} else if (type == 36) {
			dbf.writeStringArray(AppSettings.setting36);
		} else if (type == 37) {
			dbf.writeStringArray(AppSettings.setting37);
		} else if (type == 38) {
			dbf.writeStringArray(AppSettings.setting38);
		} else if (type == 39) {
			dbf.writeStringArray(AppSettings.setting39);
		} else if (type == 40) {
			dbf.writeStringArray(AppSettings.setting40);
		} else if (type == 41) {
			dbf.writeStringArray(AppSettings.setting41);
		} else if (type == 42) {
			dbf.writeStringArray(AppSettings.setting42);
		} else if (type == 43) {
			dbf.writeStringArray(AppSettings.setting43);
		} else if (type == 44) {
			dbf.writeStringArray(AppSettings.setting44);
		} else if (type == 45) {
			dbf.writeStringArray(AppSettings.setting45);
		} else if (type == 46) {
			dbf.writeStringArray(AppSettings.setting46);
		} else if (type == 47) {
			dbf.writeStringArray(AppSettings.setting47);
		} else if (type == 48) {
			dbf.writeStringArray(AppSettings.setting48);
		} else if (type == 49) {
			dbf.writeStringArray(AppSettings.setting49);
		} else if (type == 50) {
			dbf.writeStringArray(AppSettings.setting50);
		} else if (type == 51) {
			dbf.writeStringArray(AppSettings.setting51);
		} else if (type == 52) {
			dbf.writeStringArray(AppSettings.setting52);
		} else if (type == 53) {
			dbf.writeStringArray(AppSettings.setting53);
		} else if (type == 54) {
			dbf.writeStringArray(AppSettings.setting54);
		} else if (type == 55) {
			dbf.writeStringArray(AppSettings.setting55);
		} else if (type == 56) {
			dbf.writeStringArray(AppSettings.setting56);
		} else if (type == 57) {
			dbf.writeStringArray(AppSettings.setting57);
		} else if (type == 58) {
			dbf.writeStringArray(AppSettings.setting58);
		} else if (type == 59) {
			dbf.writeStringArray(AppSettings.setting59);
		} else if (type == 60) {
			dbf.writeStringArray(AppSettings.setting60);
		} else if (type == 61) {
			dbf.writeStringArray(AppSettings.setting61);
		} else if (type == 62) {
			dbf.writeStringArray(AppSettings.setting62);
		} else if (type == 63) {
			dbf.writeStringArray(AppSettings.setting63);
		} else if (type == 64) {
			dbf.writeStringArray(AppSettings.setting64);
		} else if (type == 65) {
			dbf.writeStringArray(AppSettings.setting65);
		} else if (type == 66) {
			dbf.writeStringArray(AppSettings.setting66);
		} else if (type == 67) {
			dbf.writeStringArray(AppSettings.setting67);
		} else if (type == 68) {
			dbf.writeStringArray(AppSettings.setting68);
		} else if (type == 69) {
			dbf.writeStringArray(AppSettings.setting69);
		} else if (type == 70) {
			dbf.writeStringArray(AppSettings.setting70);
		} else if (type == 71) {
			dbf.writeStringArray(AppSettings.setting71);
		} else if (type == 72) {
			dbf.writeStringArray(AppSettings.setting72);
		} else if (type == 73) {
			dbf.writeStringArray(AppSettings.setting73);
		}

		byte[] buf = dbf.toByteArray();

		RecordStore store = null;
		try {
			// The store is opened and closed on every call, so each save stands alone.
			store = RecordStore.openRecordStore("DZHtianyuan2", true);

			// The first save of a type adds a record and caches its id; later saves replace that
			// record. If adding fails the error is swallowed and the id stays -1, so the next save
			// tries to add again.
			if (rid == -1) {
				rid = store.addRecord(buf, 0, buf.length);
				recordIds[i] = rid;
			} else {
				store.setRecord(rid, buf, 0, buf.length);
			}
		} catch (Throwable exc) {
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Throwable e) {
				}
			}
		}
	}

	/**
	 * Restores index codes, custom codes, register, accounts and autoSync, saving each right after
	 * assigning it, then replaces AppState.pendingMessages with a two-code list and writes it to a
	 * separate cache. Fields not named here keep their current values and records.
	 */
	public static void resetDefaults() {
		indexCodes = new String[]{
			"SH000001",
			"SZ399001"
		};
		saveRecord(5);
		
		customCodes = new String[]{
		};
		saveRecord(9);
		
		register = new String[]{};
		saveRecord(19);

		accounts = null;
		saveRecord(25);
		
		autoSync = 0;
		saveRecord(28);
		
		AppState.pendingMessages = null;

		Vector newsCodes;
		newsCodes = new Vector();
		
		// The same two codes as indexCodes, added in reverse order.
		newsCodes.addElement("SZ399001");
		newsCodes.addElement("SH000001");
		AppState.pendingMessages = newsCodes;
		
		RecordCache rsQuote;
		{
			// A different store name than the settings store, so this list is kept apart from the
			// per-type records.
			rsQuote = new RecordCache("DZHtianyuan1");
		}
		
		PacketWriter dspOut;
		dspOut = new PacketWriter();
		// Serialized with PacketWriter rather than DataBuffer and kept as one value under a single
		// key.
		dspOut.writeStringVector(AppState.pendingMessages);
		rsQuote.putBytes("STOCK_LATER", dspOut.toByteArray());
	}

}
