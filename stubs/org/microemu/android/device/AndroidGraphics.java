// Stand-in for the emulator's Android graphics: a J2ME Graphics drawing on an android.graphics.Canvas
// with J2ME anchors, clip, translation and the eight Sprite transforms of drawRegion.
package org.microemu.android.device;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AndroidGraphics extends Graphics {
	private final android.graphics.Canvas canvas;
	private final Paint fill = new Paint();
	private final Paint stroke = new Paint();
	private final Paint bitmapPaint = new Paint();
	private int color;
	private Font font = Font.getDefaultFont();
	private int tx, ty;
	// The clip in untranslated pixels; saveCount is the canvas state beneath it, so setClip can widen.
	private int clipX, clipY, clipW, clipH;
	private int saveCount;

	public AndroidGraphics(android.graphics.Canvas canvas, int width, int height) {
		this.canvas = canvas;
		fill.setStyle(Paint.Style.FILL);
		fill.setAntiAlias(false);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(0);
		stroke.setAntiAlias(false);
		bitmapPaint.setFilterBitmap(false);
		setColor(0);
		clipW = width;
		clipH = height;
		saveCount = canvas.save();
	}

	public void setColor(int rgb) {
		color = rgb & 0xffffff;
		fill.setColor(0xff000000 | color);
		stroke.setColor(0xff000000 | color);
	}

	public void setColor(int red, int green, int blue) {
		setColor((red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff));
	}

	public int getColor() {
		return color;
	}

	public void setFont(Font font) {
		this.font = font == null ? Font.getDefaultFont() : font;
	}

	public Font getFont() {
		return font;
	}

	public void translate(int x, int y) {
		tx += x;
		ty += y;
	}

	public int getTranslateX() {
		return tx;
	}

	public int getTranslateY() {
		return ty;
	}

	public int getClipX() {
		return clipX - tx;
	}

	public int getClipY() {
		return clipY - ty;
	}

	public int getClipWidth() {
		return clipW;
	}

	public int getClipHeight() {
		return clipH;
	}

	public void clipRect(int x, int y, int width, int height) {
		int l = Math.max(clipX, x + tx);
		int t = Math.max(clipY, y + ty);
		int r = Math.min(clipX + clipW, x + tx + width);
		int b = Math.min(clipY + clipH, y + ty + height);
		clipX = l;
		clipY = t;
		clipW = Math.max(0, r - l);
		clipH = Math.max(0, b - t);
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}

	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(saveCount);
		saveCount = canvas.save();
		clipX = x + tx;
		clipY = y + ty;
		clipW = Math.max(0, width);
		clipH = Math.max(0, height);
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width > 0 && height > 0) {
			canvas.drawRect(x + tx, y + ty, x + tx + width, y + ty + height, fill);
		}
	}

	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) {
			return;
		}
		fillRect(x, y, width + 1, 1);
		fillRect(x, y + height, width + 1, 1);
		fillRect(x, y, 1, height + 1);
		fillRect(x + width, y, 1, height + 1);
	}

	/** Both end points are drawn; slanted lines pixel by pixel (Bresenham), as J2ME draws them. */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 || y1 == y2) {
			fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
			return;
		}
		int dx = Math.abs(x2 - x1), sx = x1 < x2 ? 1 : -1;
		int dy = -Math.abs(y2 - y1), sy = y1 < y2 ? 1 : -1;
		int n = Math.max(dx, -dy) + 1;
		float[] pts = new float[2 * n];
		for (int i = 0, err = dx + dy; i < n; i++) {
			pts[2 * i] = x1 + tx + .5f;
			pts[2 * i + 1] = y1 + ty + .5f;
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x1 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y1 += sy;
			}
		}
		canvas.drawPoints(pts, stroke);
	}

	/** J2ME angles run counter-clockwise, Android's clockwise. */
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		RectF oval = new RectF(x + tx, y + ty, x + tx + width, y + ty + height);
		canvas.drawArc(oval, -startAngle, -arcAngle, true, fill);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		RectF oval = new RectF(x + tx + .5f, y + ty + .5f, x + tx + width + .5f, y + ty + height + .5f);
		canvas.drawArc(oval, -startAngle, -arcAngle, false, stroke);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		int w = img.getWidth();
		int h = img.getHeight();
		// A BASELINE anchor is taken as TOP here, while J2ME throws IllegalArgumentException for
		// BASELINE on images.
		canvas.drawBitmap(((AndroidImage) img).getBitmap(), anchorX(x + tx, w, anchor), anchorY(y + ty, h, anchor), bitmapPaint);
	}

	public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int x, int y, int anchor) {
		boolean turned = transform >= 4;
		int tw = turned ? height : width;
		int th = turned ? width : height;
		int dx = anchorX(x + tx, tw, anchor);
		int dy = anchorY(y + ty, th, anchor);
		// Maps region pixel (u, v) to (a*u + b*v + c, d*u + e*v + f) inside the tw x th box.
		float a = 0, b = 0, c = 0, d = 0, e = 0, f = 0;
		switch (transform) {
			case 0: a = 1; e = 1; break;
			case 1: a = 1; e = -1; f = height; break;
			case 2: a = -1; c = width; e = 1; break;
			case 3: a = -1; c = width; e = -1; f = height; break;
			case 4: b = 1; d = 1; break;
			case 5: b = -1; c = height; d = 1; break;
			case 6: b = 1; d = -1; f = width; break;
			case 7: b = -1; c = height; d = -1; f = width; break;
			default: throw new IllegalArgumentException("transform " + transform);
		}
		Matrix m = new Matrix();
		m.setValues(new float[] {a, b, c, d, e, f, 0, 0, 1});
		int s = canvas.save();
		canvas.clipRect(dx, dy, dx + tw, dy + th);
		canvas.translate(dx, dy);
		canvas.concat(m);
		// A region reaching past the source image is drawn clipped, while J2ME throws
		// IllegalArgumentException for it.
		canvas.drawBitmap(((AndroidImage) src).getBitmap(), -xSrc, -ySrc, bitmapPaint);
		canvas.restoreToCount(s);
	}

	public void drawString(String str, int x, int y, int anchor) {
		Paint p = new Paint(AndroidFontManager.getPaint(font));
		p.setColor(0xff000000 | color);
		Paint.FontMetricsInt m = p.getFontMetricsInt();
		int left = anchorX(x + tx, Math.round(p.measureText(str)), anchor);
		int base = y + ty;
		// VCENTER centres the text here, while J2ME throws IllegalArgumentException for VCENTER on
		// text.
		if ((anchor & BOTTOM) != 0) {
			base -= m.descent;
		} else if ((anchor & VCENTER) != 0) {
			base += -m.ascent - (m.descent - m.ascent) / 2;
		} else if ((anchor & BASELINE) == 0) {
			base -= m.ascent;
		}
		canvas.drawText(str, left, base, p);
	}

	private static int anchorX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		return (anchor & RIGHT) != 0 ? x - width : x;
	}

	private static int anchorY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		return (anchor & BOTTOM) != 0 ? y - height : y;
	}
}
