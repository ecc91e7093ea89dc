// Stand-in for the J2ME javax.microedition.lcdui.Canvas: a 320x240 screen, painted and fed keys by
// the emulator's CanvasView that shows it (through CanvasAccess).
package javax.microedition.lcdui;

public abstract class Canvas extends Displayable {
	protected Canvas() {
	}

	protected abstract void paint(Graphics g);

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void keyRepeated(int keyCode) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	/** Asks the view to paint a new frame; nothing happens while no view shows this Canvas. */
	public final void repaint() {
		Platform.get().repaint(this);
	}

	/** Paints the pending frame, if any, before returning. */
	public final void serviceRepaints() {
		Platform.get().serviceRepaints(this);
	}

	/** The host has no status or soft-key bar: the whole 320x240 area is shown in either mode. */
	public void setFullScreenMode(boolean mode) {
	}

	/**
	 * Fixed here; MIDP's follow the device screen and full-screen mode.
	 */
	public int getWidth() {
		return 320;
	}

	public int getHeight() {
		return 240;
	}
}
