// Stand-in for the emulator's bridge into javax.microedition.midlet: lets its activity run a
// MIDlet's protected life-cycle methods.
package javax.microedition.midlet;

public final class MIDletAccess {
	private MIDletAccess() {
	}

	public static void startApp(MIDlet m) throws MIDletStateChangeException {
		m.startApp();
	}

	public static void pauseApp(MIDlet m) {
		m.pauseApp();
	}

	/** Runs destroyApp(true) unless the MIDlet is already destroyed. */
	public static void destroyApp(MIDlet m) {
		if (!m.destroyed) {
			m.destroyed = true;
			try {
				m.destroyApp(true);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
		}
	}
}
