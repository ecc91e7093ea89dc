// Stand-in for the J2ME javax.microedition.media.Player: keeps the player's state and volume control
// (the emulator's J2SEVolumeControl), but plays no sound. With no sound there is no end of media: a
// started player stays started until stopped or closed, whatever its loop count.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.media.control.J2SEVolumeControl;

public class Player implements Controllable {
	public static final int UNREALIZED = 100;
	public static final int REALIZED = 200;
	public static final int PREFETCHED = 300;
	public static final int STARTED = 400;
	public static final int CLOSED = 0;

	private final InputStream stream;
	private final J2SEVolumeControl volume = new J2SEVolumeControl();
	private int state = UNREALIZED;

	Player(InputStream stream) {
		this.stream = stream;
	}

	private void checkNotClosed() {
		if (state == CLOSED) {
			throw new IllegalStateException("player is closed");
		}
	}

	public synchronized void realize() throws MediaException {
		checkNotClosed();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		state = STARTED;
	}

	public synchronized void stop() throws MediaException {
		checkNotClosed();
		if (state == STARTED) {
			state = PREFETCHED;
		}
	}

	/** Closes the player and its stream. */
	public synchronized void close() {
		if (state != CLOSED) {
			state = CLOSED;
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** -1 loops for ever; 0 is not allowed; not while started. */
	public synchronized void setLoopCount(int count) {
		checkNotClosed();
		if (state == STARTED) {
			throw new IllegalStateException("player is started");
		}
		// Other counts pass but are not kept, unlike J2ME, which plays the media that many times.
		if (count == 0) {
			throw new IllegalArgumentException("loop count 0");
		}
	}

	public synchronized int getState() {
		return state;
	}

	/** "VolumeControl" (or its full name) answers the player's volume control; other names null. */
	public synchronized Control getControl(String controlType) {
		checkNotClosed();
		if (state == UNREALIZED) {
			throw new IllegalStateException("player is not realized");
		}
		// A null name gives null here; J2ME throws IllegalArgumentException for it.
		if ("VolumeControl".equals(controlType) || "javax.microedition.media.control.VolumeControl".equals(controlType)) {
			return volume;
		}
		return null;
	}
}
