package com.drasavex;

import android.os.Bundle;

import javax.microedition.midlet.MIDlet;

import org.microemu.android.MicroEmulatorActivity;
import org.microemu.android.device.ui.AndroidCanvasUI;
import org.microemu.android.device.ui.CanvasView;

/**
 * The launcher: starts the MIDlet named by R.string.class_name and shows its canvas in a
 * PKCanvasView, the game view with the touch overlay.
 */
public class MainActivity extends MicroEmulatorActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The class name comes from a string resource and needs a public no-argument
			// constructor. Any failure to find, build or start the MIDlet ends the activity with
			// an exception.
			startMIDlet((MIDlet) Class.forName(getString(R.string.class_name)).newInstance());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected CanvasView createCanvasView(AndroidCanvasUI ui) {
		return new PKCanvasView(this, ui);
	}
}
