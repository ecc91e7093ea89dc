// Stand-in for the J2ME javax.microedition.lcdui.Image: the device makes the images
// (org.microemu.android.device.AndroidImage, an android.graphics.Bitmap).
package javax.microedition.lcdui;

import java.io.IOException;
import java.io.InputStream;

public abstract class Image {
	/** A mutable image, white all over, that getGraphics draws on. */
	public static Image createImage(int width, int height) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException();
		}
		return Platform.get().createImage(width, height);
	}

	/** An immutable image decoded from PNG data. */
	public static Image createImage(InputStream stream) throws IOException {
		if (stream == null) {
			throw new NullPointerException();
		}
		return Platform.get().createImage(stream);
	}

	public static Image createImage(byte[] data, int offset, int length) {
		// J2ME throws on null data or a bad offset and length; this method checks neither.
		return Platform.get().createImage(data, offset, length);
	}

	/** A new Graphics on this image each call; only mutable images can be drawn on. */
	public abstract Graphics getGraphics();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract boolean isMutable();
}
