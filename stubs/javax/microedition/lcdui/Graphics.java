// Stand-in for the J2ME javax.microedition.lcdui.Graphics: the calls and anchors; the device draws
// (org.microemu.android.device.AndroidGraphics, on an android.graphics.Canvas).
package javax.microedition.lcdui;

public abstract class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	public abstract void setColor(int rgb);

	public abstract void setColor(int red, int green, int blue);

	public abstract int getColor();

	public abstract void setFont(Font font);

	public abstract Font getFont();

	public abstract void translate(int x, int y);

	public abstract int getTranslateX();

	public abstract int getTranslateY();

	public abstract int getClipX();

	public abstract int getClipY();

	public abstract int getClipWidth();

	public abstract int getClipHeight();

	/** Intersects the clip with the rectangle. */
	public abstract void clipRect(int x, int y, int width, int height);

	/** Replaces the clip, which may be wider than the one before. */
	public abstract void setClip(int x, int y, int width, int height);

	public abstract void fillRect(int x, int y, int width, int height);

	/** The outline covers width+1 by height+1 pixels. */
	public abstract void drawRect(int x, int y, int width, int height);

	/** Both end points are drawn. */
	public abstract void drawLine(int x1, int y1, int x2, int y2);

	/** Angles in degrees, counter-clockwise from 3 o'clock. */
	public abstract void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public abstract void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

	public abstract void drawImage(Image img, int x, int y, int anchor);

	/**
	 * Draws a region of src turned by one of the Sprite transforms: TRANS_NONE 0, MIRROR_ROT180 1,
	 * MIRROR 2, ROT180 3, MIRROR_ROT270 4, ROT90 5, ROT270 6, MIRROR_ROT90 7 (rotations clockwise,
	 * mirror first). The anchor applies to the turned region.
	 */
	public abstract void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int x, int y, int anchor);

	public abstract void drawString(String str, int x, int y, int anchor);

	public void drawSubstring(String str, int offset, int len, int x, int y, int anchor) {
		drawString(str.substring(offset, offset + len), x, y, anchor);
	}

	public void drawChar(char character, int x, int y, int anchor) {
		drawString(String.valueOf(character), x, y, anchor);
	}

	public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
		// A bad range throws the String constructor's IndexOutOfBoundsException; MIDP's drawChars
		// names ArrayIndexOutOfBoundsException.
		drawString(new String(data, offset, length), x, y, anchor);
	}
}
