package com.drasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelbelix.android.MicroEmulatorActivity;
import org.pelbelix.android.device.ui.AndroidCanvasUI;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PKCanvasViewTest {
	static class Screen extends Canvas {
		int pressed;

		protected void paint(Graphics g) {
			g.setColor(0xff0000);
			g.fillRect(0, 0, 320, 240);
		}

		protected void keyPressed(int keyCode) {
			pressed = keyCode;
		}
	}

	static class App extends MIDlet {
		protected void startApp() {
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	@Test
	public void gameFitsTheViewAndRightSoftKeyTapSendsMinus7() {
		Activity activity = Robolectric.buildActivity(MicroEmulatorActivity.class).setup().get();
		Screen screen = new Screen();
		Display.getDisplay(new App()).setCurrent(screen);
		PKCanvasView view = new PKCanvasView(activity, new AndroidCanvasUI(screen));

		// 1000x600 fits 2.5 times; the view starts at the whole 2: 640x480 from (180, 60).
		view.onSizeChanged(1000, 600, 0, 0);
		Bitmap shot = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(shot));
		assertEquals(Color.RED, shot.getPixel(180, 60));
		assertEquals(Color.RED, shot.getPixel(819, 539));
		assertNotEquals(Color.RED, shot.getPixel(179, 300));
		assertNotEquals(Color.RED, shot.getPixel(820, 300));
		assertNotEquals(Color.RED, shot.getPixel(500, 540));

		// The right soft key covers game (275..320, 215..240); (297, 227) is view (774, 514).
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 774, 514, 0));
		assertEquals(-7, screen.pressed);
	}
}
