package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulatorActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetStreamTest {
	// Held so the activity (the assets' Context, weakly referenced) lives through the test.
	private MicroEmulatorActivity activity;

	@Test
	public void assetOpensReopeningClosesTheEarlierStreamAndMissingGivesNull() throws Exception {
		activity = Robolectric.buildActivity(MicroEmulatorActivity.class).setup().get();

		// The leading slash is dropped, so "/num.png" and "num.png" name one asset and the second
		// open closes the first.
		InputStream first = AssetStream.openAsset(null, "/num.png");
		assertNotNull(first);
		InputStream second = AssetStream.openAsset(null, "num.png");
		// Reading the closed stream throws.
		assertThrows(Exception.class, first::read);
		assertFalse(AssetStream.files.contains(first));
		// The open stream is kept under the name without the slash.
		assertSame(second, AssetStream.maps.get("num.png"));
		second.close();

		// A missing asset gives null, not an exception.
		assertNull(AssetStream.openAsset(null, "missing.png"));
	}
}
