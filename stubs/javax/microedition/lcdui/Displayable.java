// Stand-in for the J2ME javax.microedition.lcdui.Displayable: what a Display can make current.
package javax.microedition.lcdui;

public abstract class Displayable {
	/** The Display that last made this current. */
	Display display;

	/**
	 * True whenever current here; MIDP's isShown is false too while the MIDlet is in the
	 * background.
	 */
	public boolean isShown() {
		Display d = display;
		return d != null && d.getCurrent() == this;
	}
}
