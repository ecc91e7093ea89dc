// Stand-in for the emulator's Android image: a J2ME Image held in an android.graphics.Bitmap.
package org.microemu.android.device;

import android.graphics.Bitmap;
import android.graphics.Color;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AndroidImage extends Image {
	private final Bitmap bitmap;
	private final boolean mutable;

	public AndroidImage(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	/** A mutable image, white all over. */
	public static AndroidImage create(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		return new AndroidImage(b, true);
	}

	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException("immutable image");
		}
		return new AndroidGraphics(new android.graphics.Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public boolean isMutable() {
		return mutable;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
