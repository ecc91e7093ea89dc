// Stand-in for the J2ME javax.microedition.rms.RecordEnumeration: the ids of a store's records that
// pass a filter, in a comparator's order (else in id order); kept current if asked to.
package javax.microedition.rms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordEnumeration {
	private final RecordStore store;
	private final RecordFilter filter;
	private final RecordComparator comparator;
	private final boolean keepUpdated;
	private List<Integer> ids;
	private int version;
	private int next;

	RecordEnumeration(RecordStore store, RecordFilter filter, RecordComparator comparator, boolean keepUpdated) throws RecordStoreNotOpenException {
		this.store = store;
		this.filter = filter;
		this.comparator = comparator;
		this.keepUpdated = keepUpdated;
		rebuild();
	}

	public void rebuild() throws RecordStoreNotOpenException {
		final List<Integer> found = new ArrayList<Integer>();
		for (int id : store.ids()) {
			if (filter == null || filter.matches(store.data(id))) {
				found.add(id);
			}
		}
		if (comparator != null) {
			Collections.sort(found, new Comparator<Integer>() {
				public int compare(Integer a, Integer b) {
					return comparator.compare(store.data(a), store.data(b));
				}
			});
		}
		ids = found;
		version = store.getVersion();
	}

	private void update() throws RecordStoreNotOpenException {
		if (keepUpdated && version != store.getVersion()) {
			rebuild();
		}
	}

	public int numRecords() throws RecordStoreNotOpenException {
		update();
		return ids.size();
	}

	public boolean hasNextElement() throws RecordStoreNotOpenException {
		update();
		return next < ids.size();
	}

	public int nextRecordId() throws InvalidRecordIDException, RecordStoreNotOpenException {
		update();
		if (next >= ids.size()) {
			throw new InvalidRecordIDException("no next record");
		}
		return ids.get(next++);
	}

	public byte[] nextRecord() throws RecordStoreException {
		return store.getRecord(nextRecordId());
	}

	public void reset() {
		next = 0;
	}
}
