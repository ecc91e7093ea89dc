// Stand-in for the J2ME javax.microedition.rms.RecordStore: each store is one file under the app's
// private files (rms/<name>.rms), rewritten on every change. Record ids start at 1.
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.microedition.lcdui.Platform;

public class RecordStore {
	private static final String SUFFIX = ".rms";
	/** Open stores by file path: opening an open store again gives the same object. */
	private static final HashMap<String, RecordStore> opened = new HashMap<String, RecordStore>();

	private final String name;
	private final File file;
	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();
	private final List<RecordListener> listeners = new ArrayList<RecordListener>();
	private int nextId = 1;
	private int version;
	private long lastModified;
	private int openCount;

	private RecordStore(String name, File file) {
		this.name = name;
		this.file = file;
	}

	private static File dir() throws RecordStoreException {
		File files = Platform.get().getFilesDir();
		if (files == null) {
			throw new RecordStoreException("no activity");
		}
		File d = new File(files, "rms");
		d.mkdirs();
		return d;
	}

	private static File fileOf(String name) throws RecordStoreException {
		if (name == null || name.length() < 1 || name.length() > 32) {
			throw new IllegalArgumentException("record store name: " + name);
		}
		try {
			return new File(dir(), URLEncoder.encode(name, "UTF-8") + SUFFIX);
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
		File f = fileOf(recordStoreName);
		synchronized (opened) {
			RecordStore rs = opened.get(f.getPath());
			if (rs == null) {
				rs = new RecordStore(recordStoreName, f);
				if (f.exists()) {
					rs.load();
				} else if (createIfNecessary) {
					rs.lastModified = System.currentTimeMillis();
					rs.save();
				} else {
					throw new RecordStoreNotFoundException(recordStoreName);
				}
				opened.put(f.getPath(), rs);
			}
			rs.openCount++;
			return rs;
		}
	}

	/** Only this suite's stores exist here, so the mode limits no one. */
	public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary, int authmode, boolean writable) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
		checkMode(authmode);
		return openRecordStore(recordStoreName, createIfNecessary);
	}

	/** Opens an existing store; the only suite here is this one. */
	public static RecordStore openRecordStore(String recordStoreName, String vendorName, String suiteName) throws RecordStoreException, RecordStoreNotFoundException {
		if (vendorName == null || suiteName == null) {
			throw new IllegalArgumentException();
		}
		return openRecordStore(recordStoreName, false);
	}

	public static void deleteRecordStore(String recordStoreName) throws RecordStoreException, RecordStoreNotFoundException {
		File f = fileOf(recordStoreName);
		synchronized (opened) {
			if (opened.containsKey(f.getPath())) {
				throw new RecordStoreException("record store is open: " + recordStoreName);
			}
			if (!f.delete()) {
				throw new RecordStoreNotFoundException(recordStoreName);
			}
		}
	}

	/** The names of this suite's stores, or null when there is none. */
	public static String[] listRecordStores() {
		List<String> names = new ArrayList<String>();
		try {
			for (String f : dir().list()) {
				if (f.endsWith(SUFFIX)) {
					names.add(URLDecoder.decode(f.substring(0, f.length() - SUFFIX.length()), "UTF-8"));
				}
			}
		} catch (Exception e) {
			return null;
		}
		return names.isEmpty() ? null : names.toArray(new String[names.size()]);
	}

	private static void checkMode(int authmode) {
		if (authmode != 0 && authmode != 1) {
			throw new IllegalArgumentException("authmode " + authmode);
		}
	}

	private void load() throws RecordStoreException {
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				version = in.readInt();
				lastModified = in.readLong();
				nextId = in.readInt();
				for (int n = in.readInt(); n > 0; n--) {
					int id = in.readInt();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					records.put(id, data);
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RecordStoreException("cannot read " + name + ": " + e);
		}
	}

	private void save() throws RecordStoreException {
		File tmp = new File(file.getPath() + ".tmp");
		try {
			DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
			try {
				out.writeInt(version);
				out.writeLong(lastModified);
				out.writeInt(nextId);
				out.writeInt(records.size());
				for (java.util.Map.Entry<Integer, byte[]> r : records.entrySet()) {
					out.writeInt(r.getKey());
					out.writeInt(r.getValue().length);
					out.write(r.getValue());
				}
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("rename failed");
			}
		} catch (IOException e) {
			// Any write or rename failure comes out as RecordStoreFullException, which J2ME throws
			// only when the store has no room left.
			throw new RecordStoreFullException("cannot write " + name + ": " + e);
		}
	}

	private void checkOpen() throws RecordStoreNotOpenException {
		if (openCount <= 0) {
			throw new RecordStoreNotOpenException(name);
		}
	}

	private byte[] existing(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException {
		checkOpen();
		byte[] data = records.get(recordId);
		if (data == null) {
			throw new InvalidRecordIDException("record " + recordId);
		}
		return data;
	}

	/** Counts a change: version and time, then the file. */
	private void changed() throws RecordStoreException {
		version++;
		lastModified = System.currentTimeMillis();
		save();
	}

	private List<RecordListener> listenersNow() {
		synchronized (listeners) {
			return new ArrayList<RecordListener>(listeners);
		}
	}

	synchronized List<Integer> ids() {
		return new ArrayList<Integer>(records.keySet());
	}

	/** A copy of a record for filters and comparators; null when empty, as getRecord gives. */
	synchronized byte[] data(int recordId) {
		byte[] data = records.get(recordId);
		return data == null || data.length == 0 ? null : data.clone();
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
		int id;
		synchronized (this) {
			checkOpen();
			id = nextId++;
			records.put(id, copy(data, offset, numBytes));
			changed();
		}
		for (RecordListener l : listenersNow()) {
			l.recordAdded(this, id);
		}
		return id;
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException {
		synchronized (this) {
			existing(recordId);
			records.put(recordId, copy(newData, offset, numBytes));
			changed();
		}
		for (RecordListener l : listenersNow()) {
			l.recordChanged(this, recordId);
		}
	}

	public void deleteRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		synchronized (this) {
			existing(recordId);
			records.remove(recordId);
			changed();
		}
		for (RecordListener l : listenersNow()) {
			l.recordDeleted(this, recordId);
		}
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] r = new byte[numBytes];
		if (numBytes > 0) {
			System.arraycopy(data, offset, r, 0, numBytes);
		}
		return r;
	}

	/** A copy of the record; null for a record of no bytes. */
	public synchronized byte[] getRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		byte[] data = existing(recordId);
		return data.length == 0 ? null : data.clone();
	}

	public synchronized int getRecordSize(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
		return existing(recordId).length;
	}

	public synchronized int getNumRecords() throws RecordStoreNotOpenException {
		checkOpen();
		return records.size();
	}

	public synchronized int getNextRecordID() throws RecordStoreNotOpenException, RecordStoreException {
		checkOpen();
		return nextId;
	}

	/** Bytes the store's file takes. */
	public synchronized int getSize() throws RecordStoreNotOpenException {
		checkOpen();
		int size = 20;
		for (byte[] r : records.values()) {
			size += 8 + r.length;
		}
		return size;
	}

	public int getSizeAvailable() throws RecordStoreNotOpenException {
		checkOpen();
		return (int) Math.min(Integer.MAX_VALUE, file.getParentFile().getUsableSpace());
	}

	public synchronized int getVersion() throws RecordStoreNotOpenException {
		checkOpen();
		return version;
	}

	public synchronized long getLastModified() throws RecordStoreNotOpenException {
		checkOpen();
		return lastModified;
	}

	public String getName() throws RecordStoreNotOpenException {
		checkOpen();
		return name;
	}

	public void setMode(int authmode, boolean writable) throws RecordStoreException {
		checkOpen();
		// The mode is checked but neither it nor writable is kept, unlike J2ME, where setMode
		// changes who may read and write the store.
		checkMode(authmode);
	}

	public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) throws RecordStoreNotOpenException {
		checkOpen();
		return new RecordEnumeration(this, filter, comparator, keepUpdated);
	}

	public void addRecordListener(RecordListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeRecordListener(RecordListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/** Each open needs its close; the last one closes the store and drops its listeners. */
	public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
		synchronized (opened) {
			checkOpen();
			if (--openCount == 0) {
				opened.remove(file.getPath());
				synchronized (listeners) {
					listeners.clear();
				}
			}
		}
	}
}
