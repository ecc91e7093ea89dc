// Stand-in for the emulator's Android activity: runs one MIDlet and shows the Canvas its Display
// makes current in a CanvasView made by createCanvasView (which a subclass may override).
package org.microemu.android;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasAccess;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletAccess;
import javax.microedition.midlet.MIDletStateChangeException;

import org.microemu.android.device.ui.AndroidCanvasUI;
import org.microemu.android.device.ui.CanvasView;

public class MicroEmulatorActivity extends Activity {
	/** Font sizes in game pixels for Font.SIZE_LARGE, SIZE_MEDIUM and SIZE_SMALL. */
	public static class Config {
		public int FONT_SIZE_LARGE = 16;
		public int FONT_SIZE_MEDIUM = 14;
		public int FONT_SIZE_SMALL = 12;
	}

	/** The running activity, the MIDlet's Context. */
	public static WeakReference<Activity> instance = new WeakReference<Activity>(null);
	public static Config config = new Config();

	private MIDlet midlet;
	private boolean paused;
	private Canvas shown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = new WeakReference<Activity>(this);
	}

	/** Starts the MIDlet; the activity then pauses, resumes and destroys it with itself. */
	protected void startMIDlet(MIDlet m) {
		midlet = m;
		try {
			MIDletAccess.startApp(m);
		} catch (MIDletStateChangeException e) {
			e.printStackTrace();
			finish();
		}
	}

	/** Makes the view that shows a Canvas. */
	protected CanvasView createCanvasView(AndroidCanvasUI ui) {
		return new CanvasView(this, ui);
	}

	/** Called by Display.setCurrent: a Canvas not shown yet gets a new view as the content. */
	public void setCurrent(final Displayable d) {
		if (!(d instanceof Canvas)) {
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				if (shown != d) {
					shown = (Canvas) d;
					setContentView(createCanvasView(new AndroidCanvasUI(shown)));
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (midlet != null && !isFinishing()) {
			paused = true;
			Canvas c = CanvasAccess.currentCanvas();
			if (c != null) {
				CanvasAccess.hideNotify(c);
			}
			MIDletAccess.pauseApp(midlet);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (midlet != null && paused) {
			paused = false;
			startMIDlet(midlet);
			Canvas c = CanvasAccess.currentCanvas();
			if (c != null) {
				CanvasAccess.showNotify(c);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (midlet != null) {
			MIDletAccess.destroyApp(midlet);
		}
		super.onDestroy();
	}
}
