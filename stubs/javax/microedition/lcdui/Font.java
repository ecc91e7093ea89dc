// Stand-in for the J2ME javax.microedition.lcdui.Font: the device measures the text (with the
// android Paint that AndroidFontManager keeps for each font, sized from MicroEmulatorActivity.config).
package javax.microedition.lcdui;

import java.util.HashMap;

public final class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private static final HashMap<Integer, Font> fonts = new HashMap<Integer, Font>();

	private final int face;
	private final int style;
	private final int size;

	private Font(int face, int style, int size) {
		this.face = face;
		this.style = style;
		this.size = size;
	}

	/** One Font object for each face, style and size. */
	public static Font getFont(int face, int style, int size) {
		// No check here; MIDP's getFont throws IllegalArgumentException for a face, style or size
		// it does not define.
		Integer key = face << 16 | style << 8 | size;
		synchronized (fonts) {
			Font f = fonts.get(key);
			if (f == null) {
				f = new Font(face, style, size);
				fonts.put(key, f);
			}
			return f;
		}
	}

	public static Font getDefaultFont() {
		return getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
	}

	public int getFace() {
		return face;
	}

	public int getStyle() {
		return style;
	}

	public int getSize() {
		return size;
	}

	public int stringWidth(String str) {
		return Platform.get().stringWidth(this, str);
	}

	public int substringWidth(String str, int offset, int len) {
		return stringWidth(str.substring(offset, offset + len));
	}

	public int charWidth(char ch) {
		return stringWidth(String.valueOf(ch));
	}

	public int charsWidth(char[] ch, int offset, int length) {
		return stringWidth(new String(ch, offset, length));
	}

	public int getHeight() {
		return Platform.get().getHeight(this);
	}

	public int getBaselinePosition() {
		return Platform.get().getBaselinePosition(this);
	}
}
