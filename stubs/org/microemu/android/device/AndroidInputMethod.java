// Stand-in for the emulator's Android input method: hands key codes to the current Canvas.
package org.microemu.android.device;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasAccess;

public class AndroidInputMethod {
	public void buttonPressed(int keyCode) {
		Canvas c = CanvasAccess.currentCanvas();
		if (c != null) {
			CanvasAccess.keyPressed(c, keyCode);
		}
	}

	public void buttonReleased(int keyCode) {
		Canvas c = CanvasAccess.currentCanvas();
		if (c != null) {
			CanvasAccess.keyReleased(c, keyCode);
		}
	}
}
