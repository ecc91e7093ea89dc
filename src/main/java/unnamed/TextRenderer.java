package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in the default font, the one GameContext.stringWidth measures, and wraps it to a
 * width in pixels.
 */
public final class TextRenderer
{
	/** Lines split at "#n" (removed), each wrapped at spaces to width pixels. */
	public static String[] wrap(String s, int width)
	{
		Vector<String> lines = new Vector<String>();
		int start = 0;
		int end;
		do
		{
			end = s.indexOf("#n", start);
			String part = s.substring(start, end < 0 ? s.length() : end);
			// A part of one character is kept whole even when wider than width, which ends the
			// loop.
			while(GameContext.stringWidth(part) > width && part.length() > 1)
			{
				int cut = 1;
				// cut ends as the longest prefix that fits, but never below 1, so each pass takes
				// at least one character.
				while(GameContext.stringWidth(part.substring(0, cut + 1)) <= width)
					cut++;
				// A space at index 0 is not used, so a line is never empty; the trim below drops
				// the space cut at.
				int space = part.lastIndexOf(' ', cut);
				if(space > 0)
					cut = space;
				else if(part.charAt(cut - 1) == '#' && cut > 1)
					cut--;
				lines.addElement(part.substring(0, cut));
				part = part.substring(cut).trim();
			}
			lines.addElement(part);
			// end + 2 steps over "#n". "a#nb" gives "a" and "b"; a trailing "#n" gives an empty
			// last line.
			start = end + 2;
		}
		while(end >= 0);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** In the colour already set. */
	public static void drawText(Graphics g, String s, int x, int y, int anchor)
	{
		g.setFont(Font.getDefaultFont());
		g.drawString(s, x, y, anchor);
	}

	/** In color, outlined one pixel around in outline. */
	public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outline)
	{
		g.setColor(outline);
		drawText(g, s, x - 1, y, anchor);
		drawText(g, s, x + 1, y, anchor);
		drawText(g, s, x, y - 1, anchor);
		drawText(g, s, x, y + 1, anchor);
		g.setColor(color);
		drawText(g, s, x, y, anchor);
	}
}
