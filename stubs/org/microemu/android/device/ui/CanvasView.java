// Stand-in for the emulator's Android view of a Canvas: paints the Canvas into a 320x240 frame and
// draws it through the scale matrix, clipped to the game area.
package org.microemu.android.device.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.WeakHashMap;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CanvasAccess;

import org.microemu.android.device.AndroidImage;

public class CanvasView extends View {
	/** The view made last for each Canvas: where its repaints go. */
	private static final WeakHashMap<Canvas, CanvasView> views = new WeakHashMap<Canvas, CanvasView>();

	/** Game (320x240) to view pixels; subclasses set it when the view's size changes. */
	protected Matrix scale = new Matrix();
	/** A view laid over the game that gets each touch first, if there is one. */
	protected View overlay;

	private final AndroidCanvasUI ui;
	private final AndroidImage frame = AndroidImage.create(320, 240);
	private final Paint paint = new Paint();
	private boolean dirty = true;

	public CanvasView(Context context, AndroidCanvasUI ui) {
		super(context);
		this.ui = ui;
		paint.setFilterBitmap(false);
		synchronized (views) {
			views.put(ui.getCanvas(), this);
		}
	}

	public static CanvasView of(Canvas canvas) {
		synchronized (views) {
			return views.get(canvas);
		}
	}

	/** Canvas.repaint: the next onDraw paints a new frame. */
	public void repaintFrame() {
		synchronized (frame) {
			dirty = true;
		}
		postInvalidate();
	}

	/** Canvas.serviceRepaints: paints the pending frame now, on the caller's thread. */
	public void serviceRepaints() {
		synchronized (frame) {
			if (dirty) {
				paintFrame();
			}
		}
	}

	private void paintFrame() {
		dirty = false;
		CanvasAccess.paint(ui.getCanvas(), frame.getGraphics());
	}

	/** Leaves the scale and the clip to the game area in place for what subclasses draw after. */
	@Override
	protected void onDraw(android.graphics.Canvas c) {
		c.concat(scale);
		c.clipRect(0, 0, 320, 240);
		synchronized (frame) {
			if (dirty) {
				paintFrame();
			}
			c.drawBitmap(frame.getBitmap(), 0, 0, paint);
		}
	}

	/** Takes the whole gesture, so its moves and release reach the view too. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (overlay != null) {
			overlay.onTouchEvent(event);
		}
		return true;
	}
}
