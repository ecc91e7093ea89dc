// Stand-in for the J2ME javax.microedition.midlet.MIDlet: the application, started, paused and
// destroyed by the emulator's activity (through MIDletAccess).
package javax.microedition.midlet;

import javax.microedition.lcdui.Platform;

public abstract class MIDlet {
	/** Set once destroyApp ran or the MIDlet said it is done. */
	boolean destroyed;

	protected MIDlet() {
	}

	protected abstract void startApp() throws MIDletStateChangeException;

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional) throws MIDletStateChangeException;

	/** The MIDlet is done: the activity that runs it finishes. */
	public final void notifyDestroyed() {
		destroyed = true;
		Platform.get().notifyDestroyed();
	}
}
