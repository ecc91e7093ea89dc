// Stand-in for the J2ME javax.microedition.lcdui.Display: one per MIDlet; setCurrent notifies the
// Canvases and has the device show the new one.
package javax.microedition.lcdui;

import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

public class Display {
	private static final HashMap<MIDlet, Display> displays = new HashMap<MIDlet, Display>();
	/** The Display that set a Displayable current last: the one keys go to. */
	static Display foreground;

	private Displayable current;

	private Display() {
	}

	public static Display getDisplay(MIDlet m) {
		if (m == null) {
			throw new NullPointerException();
		}
		synchronized (displays) {
			Display d = displays.get(m);
			if (d == null) {
				d = new Display();
				displays.put(m, d);
			}
			return d;
		}
	}

	public Displayable getCurrent() {
		return current;
	}

	/**
	 * Making the same Displayable current again changes nothing; null changes nothing either. The
	 * device is asked to show next before the notifications, so a setCurrent made from showNotify
	 * (a dialog giving the display back) is the one shown last.
	 */
	public void setCurrent(Displayable next) {
		if (next == null) {
			return;
		}
		Displayable prev = current;
		current = next;
		next.display = this;
		foreground = this;
		Platform.get().setCurrent(next);
		if (prev != next) {
			if (prev instanceof Canvas) {
				((Canvas) prev).hideNotify();
			}
			if (next instanceof Canvas) {
				((Canvas) next).showNotify();
			}
		}
	}
}
