package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulatorActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureRecordStoreTest {
	private final byte[] data = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
	// Held so the activity (the stores' Context, weakly referenced) lives through the test.
	private MicroEmulatorActivity activity;

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(MicroEmulatorActivity.class).setup().get();
	}

	@Test
	public void recordWrittenReadsBackEqualAfterReopening() throws Exception {
		SecureRecordStore store = SecureRecordStore.openRecordStore("save", true);
		int id = store.addRecord(data, 0, data.length);
		store.closeRecordStore();

		// Opened without create, so the record read back comes from the store written above.
		store = SecureRecordStore.openRecordStore("save", false);
		assertArrayEquals(data, store.getRecord(id));
		store.closeRecordStore();
	}

	@Test
	public void tamperedRecordReadsNull() throws Exception {
		SecureRecordStore store = SecureRecordStore.openRecordStore("save", true);
		int id = store.addRecord(data, 0, data.length);
		// The same name as a plain RecordStore shows the bytes as stored, which are changed under
		// the secure store.
		RecordStore raw = RecordStore.openRecordStore("save", false);
		byte[] stored = raw.getRecord(id);
		stored[3] ^= 0x10;
		raw.setRecord(id, stored, 0, stored.length);
		raw.closeRecordStore();

		// One flipped bit makes getRecord answer null, not altered data.
		assertNull(store.getRecord(id));
		store.closeRecordStore();
	}
}
