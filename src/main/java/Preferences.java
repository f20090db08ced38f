/*
 * Holds string key/value pairs in a Hashtable backed by an RMS record store named at construction.
 * The constructor loads every record, get and put touch only memory, and save() rewrites the whole
 * store. Each record is the bytes of "key|value" in the default encoding.
 */
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class Preferences {
	private String mRecordStoreName;
	private Hashtable mHashtable;

	public Preferences(String recordStoreName) 
	throws RecordStoreException 
	{
		mRecordStoreName = recordStoreName;
		mHashtable = new Hashtable();
		this.load();
	}

	public String get(String key) {
		return (String) mHashtable.get(key);
	}

	/**
	 * A null value is stored as "" because Hashtable rejects null values. A later get therefore
	 * returns "", not null.
	 */
	public void put(String key, String value) {
		if (value == null)
			value = "";
		mHashtable.put(key, value);
	}

	private void load() 
	throws RecordStoreException 
	{
		RecordStore store = null;
		RecordEnumeration ren = null;
		try {
			store = RecordStore.openRecordStore(mRecordStoreName, true);
			ren = store.enumerateRecords(null,null, false);
			while(ren.hasNextElement()) {
				byte[] record = ren.nextRecord();
				String data = new String(record);
				// The record is split at the first '|', so values may contain '|' but keys cannot.
				// For example, "lastcookie|a|b" gives key "lastcookie" and value "a|b". A record
				// with no '|' makes substring(0, -1) throw.
				int index = data.indexOf('|');
				String key = data.substring(0, index);
				String value = data.substring(index + 1);
				this.put(key, value);               
			}
		} finally {
			// The enumeration is destroyed and the store is closed even when a record fails to
			// parse.
			if (ren != null) {
				ren.destroy();
			}
			if (store != null) {
				store.closeRecordStore();
			}
		}
	}

	public void save() 
	throws RecordStoreException 
	{
		RecordStore store = null;
		RecordEnumeration ren = null;
		try {
			store = RecordStore.openRecordStore(mRecordStoreName, true);
			ren = store.enumerateRecords(null,null, false);
			// Every existing record is deleted first, then one record is added per entry, so the
			// store ends up matching the Hashtable exactly.
			while(ren.hasNextElement()) {
				store.deleteRecord(ren.nextRecordId());
			}
			
			Enumeration keys = mHashtable.keys();
			while(keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String value = this.get(key);
				String data = key + '|' + value;
				byte[] bdata = data.getBytes();
				store.addRecord(bdata, 0, bdata.length);
			}
		} finally {
			if (ren != null) {
				ren.destroy();
			}
			if (store != null) {
				store.closeRecordStore();
			}
		}
	}
}
