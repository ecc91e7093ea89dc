// Stand-in plumbing: what the J2ME classes here ask of the emulator's device, which implements this
// (org.microemu.device.Device). Under Robolectric every javax.* class loads outside the test sandbox
// (Robolectric never takes javax.* into it), so these classes touch no android class and reach the
// emulator's Android layer only through the device, found by the calling thread's context class
// loader.
package javax.microedition.lcdui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface Platform {
	/** A mutable image, white all over. */
	Image createImage(int width, int height);

	/** An immutable image decoded from the stream; IOException when it cannot be decoded. */
	Image createImage(InputStream stream) throws IOException;

	/** An immutable image decoded from the bytes; IllegalArgumentException when it cannot be. */
	Image createImage(byte[] data, int offset, int length);

	int stringWidth(Font font, String str);

	int getHeight(Font font);

	int getBaselinePosition(Font font);

	/** Shows the Displayable a Display made current. */
	void setCurrent(Displayable d);

	/** Has the view showing the Canvas paint a new frame. */
	void repaint(Canvas canvas);

	/** Paints the Canvas's pending frame now. */
	void serviceRepaints(Canvas canvas);

	/** The app's private files, or null while no activity runs. */
	File getFilesDir();

	/** Ends the activity that runs the MIDlet. */
	void notifyDestroyed();

	/** The device in use: org.microemu.device.DeviceFactory.getDevice() of the caller's class loader. */
	static Platform get() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			Class<?> factory = Class.forName("org.microemu.device.DeviceFactory", true, loader != null ? loader : Platform.class.getClassLoader());
			return (Platform) factory.getMethod("getDevice").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no device", e);
		}
	}
}
