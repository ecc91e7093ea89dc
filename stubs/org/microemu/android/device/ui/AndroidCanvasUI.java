// Stand-in for the emulator's Android UI of a Canvas: the Canvas a CanvasView shows.
package org.microemu.android.device.ui;

import javax.microedition.lcdui.Canvas;

public class AndroidCanvasUI {
	private final Canvas canvas;

	public AndroidCanvasUI(Canvas canvas) {
		this.canvas = canvas;
	}

	public Canvas getCanvas() {
		return canvas;
	}
}
