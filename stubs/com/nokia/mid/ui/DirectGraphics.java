// Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics: draws images flipped and rotated through
// the Graphics it wraps (as drawRegion with the matching Sprite transform).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A class here; Nokia's DirectGraphics is an interface.
 */
public class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;

	// Sprite transforms for a counter-clockwise turn of 0, 90, 180, 270 degrees, unflipped and
	// flipped horizontally first.
	private static final int[] TURN = {0, 6, 3, 5};
	private static final int[] FLIPPED_TURN = {2, 4, 1, 7};

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/** Flips first, then rotates counter-clockwise; the anchor applies to the result. */
	public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		boolean flip = (manipulation & FLIP_HORIZONTAL) != 0;
		int degrees = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
		if ((manipulation & FLIP_VERTICAL) != 0) {
			// A vertical flip is a horizontal one turned by 180 degrees.
			flip = !flip;
			degrees += 180;
		}
		int turn = degrees / 90 % 4;
		int transform = flip ? FLIPPED_TURN[turn] : TURN[turn];
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}
}
