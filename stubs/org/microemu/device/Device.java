// Stand-in for the emulator's device: its input method, and the Android side of the J2ME classes
// (images, font metrics, showing and painting Canvases, private files, ending the activity).
package org.microemu.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Platform;

import org.microemu.android.MicroEmulatorActivity;
import org.microemu.android.device.AndroidFontManager;
import org.microemu.android.device.AndroidImage;
import org.microemu.android.device.AndroidInputMethod;
import org.microemu.android.device.ui.CanvasView;

public class Device implements Platform {
	private final AndroidInputMethod inputMethod;

	public Device(AndroidInputMethod inputMethod) {
		this.inputMethod = inputMethod;
	}

	public AndroidInputMethod getInputMethod() {
		return inputMethod;
	}

	public Image createImage(int width, int height) {
		return AndroidImage.create(width, height);
	}

	public Image createImage(InputStream stream) throws IOException {
		Bitmap b = BitmapFactory.decodeStream(stream);
		if (b == null) {
			throw new IOException("cannot decode image");
		}
		return new AndroidImage(b, false);
	}

	public Image createImage(byte[] data, int offset, int length) {
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
		if (b == null) {
			throw new IllegalArgumentException("cannot decode image");
		}
		return new AndroidImage(b, false);
	}

	public int stringWidth(Font font, String str) {
		return Math.round(AndroidFontManager.getPaint(font).measureText(str));
	}

	public int getHeight(Font font) {
		Paint.FontMetricsInt m = AndroidFontManager.getPaint(font).getFontMetricsInt();
		return m.descent - m.ascent;
	}

	public int getBaselinePosition(Font font) {
		return -AndroidFontManager.getPaint(font).getFontMetricsInt().ascent;
	}

	public void setCurrent(Displayable d) {
		Activity a = MicroEmulatorActivity.instance.get();
		if (a instanceof MicroEmulatorActivity) {
			((MicroEmulatorActivity) a).setCurrent(d);
		}
	}

	public void repaint(Canvas canvas) {
		CanvasView v = CanvasView.of(canvas);
		if (v != null) {
			v.repaintFrame();
		}
	}

	public void serviceRepaints(Canvas canvas) {
		CanvasView v = CanvasView.of(canvas);
		if (v != null) {
			v.serviceRepaints();
		}
	}

	public File getFilesDir() {
		Activity a = MicroEmulatorActivity.instance.get();
		return a == null ? null : a.getFilesDir();
	}

	public void notifyDestroyed() {
		final Activity a = MicroEmulatorActivity.instance.get();
		if (a != null) {
			a.runOnUiThread(new Runnable() {
				public void run() {
					a.finish();
				}
			});
		}
	}
}
