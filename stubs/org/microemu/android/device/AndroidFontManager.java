// Stand-in for the emulator's Android font manager: one android Paint per J2ME Font, sized from
// MicroEmulatorActivity.config; clear() drops them so new sizes take effect.
package org.microemu.android.device;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

import javax.microedition.lcdui.Font;

import org.microemu.android.MicroEmulatorActivity;

public class AndroidFontManager {
	private static final HashMap<Font, Paint> paints = new HashMap<Font, Paint>();

	public static synchronized Paint getPaint(Font font) {
		Paint p = paints.get(font);
		if (p == null) {
			MicroEmulatorActivity.Config c = MicroEmulatorActivity.config;
			int size = font.getSize() == Font.SIZE_SMALL ? c.FONT_SIZE_SMALL
					: font.getSize() == Font.SIZE_LARGE ? c.FONT_SIZE_LARGE : c.FONT_SIZE_MEDIUM;
			Typeface family = font.getFace() == Font.FACE_MONOSPACE ? Typeface.MONOSPACE
					: font.getFace() == Font.FACE_PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT;
			int style = ((font.getStyle() & Font.STYLE_BOLD) != 0 ? Typeface.BOLD : 0)
					| ((font.getStyle() & Font.STYLE_ITALIC) != 0 ? Typeface.ITALIC : 0);
			p = new Paint();
			p.setAntiAlias(true);
			p.setTextSize(size);
			p.setTypeface(Typeface.create(family, style));
			p.setUnderlineText((font.getStyle() & Font.STYLE_UNDERLINED) != 0);
			paints.put(font, p);
		}
		return p;
	}

	public static synchronized void clear() {
		paints.clear();
	}
}
