package com.drasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.android.MicroEmulatorActivity;
import org.microemu.android.device.ui.AndroidCanvasUI;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ActorState;
import unnamed.GameCanvas2;
import unnamed.GameContext;
import unnamed.MenuScreen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PKCanvasViewTest {
	/**
	 * Fills the 320x240 game area red, so where the game lands in the view shows by pixel colour;
	 * keeps the last key code.
	 */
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
		// The red spans view 180..819 by 60..539; one pixel past each edge is not red.
		assertEquals(Color.RED, shot.getPixel(180, 60));
		assertEquals(Color.RED, shot.getPixel(819, 539));
		assertNotEquals(Color.RED, shot.getPixel(179, 300));
		assertNotEquals(Color.RED, shot.getPixel(820, 300));
		assertNotEquals(Color.RED, shot.getPixel(500, 540));

		// The right soft key covers game (275..320, 215..240); (297, 227) is view (774, 514).
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 774, 514, 0));
		assertEquals(-7, screen.pressed);
	}

	private static int pixel(PKCanvasView view, int x, int y) {
		Bitmap shot = Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(shot));
		return shot.getPixel(x, y);
	}

	private static void touch(PKCanvasView view, int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void controlsFadeInOnTouchAndOutAfterThreeSecondsIconSwitchesScaleAndSoftKeyBeatsStick() throws Exception {
		Activity activity = Robolectric.buildActivity(MicroEmulatorActivity.class).setup().get();
		Screen screen = new Screen();
		Display.getDisplay(new App()).setCurrent(screen);
		PKCanvasView view = new PKCanvasView(activity, new AndroidCanvasUI(screen));
		view.onSizeChanged(1000, 600, 0, 0);

		// The right soft key's button lies over game (297, 227), view (774, 514).
		assertEquals(Color.RED, pixel(view, 774, 514));
		touch(view, MotionEvent.ACTION_DOWN, 500, 260);
		touch(view, MotionEvent.ACTION_UP, 500, 260);
		// The touch shows the overlay over the button; it still covers it 0.6 s and 2 s later.
		Start.run(600);
		assertNotEquals(Color.RED, pixel(view, 774, 514));
		Start.run(1400);
		assertNotEquals(Color.RED, pixel(view, 774, 514));
		Start.run(1100);
		// At 3.1 s the controls are still fading, so this frame is drawn without checking its
		// colour.
		pixel(view, 774, 514);
		Start.run(600);
		// By 3.7 s the overlay is gone and the game's red shows again.
		assertEquals(Color.RED, pixel(view, 774, 514));

		// The fit is 2.5: the icon at the view's top-right corner (purple "FS ON") switches to it,
		// then (grey "FS OFF") back to 2.
		assertEquals(0xff6e288c, pixel(view, 970, 30));
		touch(view, MotionEvent.ACTION_DOWN, 970, 30);
		// At 2.5 the game is 800x600, from ((1000 - 800) / 2, 0) = (100, 0).
		assertEquals(2.5f, view.screenScaleX, 0);
		// 800x600 from (100, 0): game (2, 46) and (318, 46) lie beside the buttons.
		assertEquals(Color.RED, pixel(view, 105, 115));
		assertEquals(Color.RED, pixel(view, 895, 115));
		assertNotEquals(Color.RED, pixel(view, 97, 115));
		assertEquals(0xff3c3c3c, pixel(view, 962, 37));
		touch(view, MotionEvent.ACTION_DOWN, 962, 37);
		assertEquals(2f, view.screenScaleX, 0);
		// Back at 2 the game starts at view x 180, so 179 is outside it.
		assertNotEquals(Color.RED, pixel(view, 179, 115));
		assertEquals(0xff6e288c, pixel(view, 970, 30));

		// The left soft key (game (22, 227), view (224, 514)) lies within the stick's reach: the
		// stick's direction goes first, so the game is left with the soft key.
		touch(view, MotionEvent.ACTION_DOWN, 224, 514);
		assertEquals(-6, screen.pressed);
	}

	@Test
	public void joystickDragWalksThePlayerAndReleasesOnLift() throws Exception {
		GameContext.accessRecord(0, null, 4);
		ActivityController<? extends Activity> app = Start.launch();
		try {
			assertTrue(Start.until(() -> GameCanvas2.state == 1));
			Start.input(app.get(), "5");
			assertTrue(Start.until(() -> GameCanvas2.state == -10));
			GameCanvas2 game = MenuScreen.resourceLoader.game;
			// The new game's greeting is put away: while shown, the map takes no keys.
			synchronized (MenuScreen.resourceLoader) {
				game.msgMode = 0;
			}
			PKCanvasView view = (PKCanvasView) Start.view(app.get());
			ActorState player = game.mapScene.player;
			int y = player.attributes[1];
			// The stick's centre is game (50, 170): a drag 30 to the right holds 6, to the left 4;
			// the second drag to the right shows the lift released the first.
			for (int dx : new int[] {30, 30, -30}) {
				// The drag counts as walking once the player is two steps along in its direction.
				int to = player.attributes[0] + (dx > 0 ? 2 : -2);
				// Game to view: game * scale + the game's origin in the view.
				touch(view, MotionEvent.ACTION_DOWN, 50 * view.screenScaleX + view.screenX, 170 * view.screenScaleY + view.screenY);
				touch(view, MotionEvent.ACTION_MOVE, (50 + dx) * view.screenScaleX + view.screenX, 170 * view.screenScaleY + view.screenY);
				assertTrue(Start.until(() -> player.attributes[0] == to));
				touch(view, MotionEvent.ACTION_UP, (50 + dx) * view.screenScaleX + view.screenX, 170 * view.screenScaleY + view.screenY);
				Start.run(600);
				int stopped = player.attributes[0];
				// After the lift, at most the one step already under way is added.
				assertTrue(dx > 0 ? stopped - to <= 1 : to - stopped <= 1);
				Start.run(600);
				// Still no move 600 ms later: the lift released the held direction.
				assertEquals(stopped, player.attributes[0]);
				// A sideways drag never moves the player up or down.
				assertEquals(y, player.attributes[1]);
			}
		} finally {
			Start.close(app);
		}
	}
}
