// Stand-in for the emulator's bridge into javax.microedition.lcdui: lets its Android layer (views,
// input method, activity) reach a Canvas's protected paint and key hooks.
package javax.microedition.lcdui;

public final class CanvasAccess {
	private CanvasAccess() {
	}

	/** The current Displayable of the Display used last, if it is a Canvas. */
	public static Canvas currentCanvas() {
		Display d = Display.foreground;
		Displayable c = d == null ? null : d.getCurrent();
		return c instanceof Canvas ? (Canvas) c : null;
	}

	public static void paint(Canvas canvas, Graphics g) {
		canvas.paint(g);
	}

	public static void keyPressed(Canvas canvas, int keyCode) {
		canvas.keyPressed(keyCode);
	}

	public static void keyReleased(Canvas canvas, int keyCode) {
		canvas.keyReleased(keyCode);
	}

	public static void showNotify(Canvas canvas) {
		canvas.showNotify();
	}

	public static void hideNotify(Canvas canvas) {
		canvas.hideNotify();
	}
}
