package com.drasavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command: runs the app in Robolectric from its launcher activity, lets the game loop
 * run, feeds one key or tap per step and saves a PNG of the game view after each step
 * (target/start-00.png is the screen before the first step):
 *
 *   mvn -o -q test-compile exec:java -Dexec.mainClass=com.drasavex.Start -Dexec.classpathScope=test -Dstart="down 5 0"
 *
 * Keys (taps on the buttons of the view's touch overlay): 5 or fire, 0, 1, 3, 7, 9, up, down, left,
 * right, softleft, softright; tap:x,y taps the view at game x, y.
 */
public class Start {
	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("start", String.join(" ", args));
		}
		// Robolectric instruments the Android jars itself rather than loading its preinstrumented
		// ones.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		// The exit code is 0 only when the run passed; System.exit also ends any threads the app
		// left running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs on a 960x540 screen, as a phone held sideways: the game is drawn at scale 2. */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w960dp-h540dp-land-mdpi")
	public static class Run {
		@Test
		public void steps() throws Exception {
			ActivityController<? extends Activity> app = launch();
			// An empty property splits to one empty string, skipped below, so only start-00 is
			// saved.
			String[] steps = System.getProperty("start", "").trim().split("\\s+");
			// Each step gets 1.5 s of run time before its shot.
			run(1500);
			save(app.get(), 0);
			for (int i = 0; i < steps.length; i++) {
				if (!steps[i].isEmpty()) {
					input(app.get(), steps[i]);
					run(1500);
					save(app.get(), i + 1);
				}
			}
			close(app);
		}
	}

	/** Starts the activity the manifest declares as launcher. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		// Robolectric's MediaPlayer plays a source only when told its length. Each raw sound lasts an
		// hour: at each end of a looped sound its shadow doubles its pending events.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Pauses, stops and destroys the activity, which ends the MIDlet. */
	public static void close(ActivityController<? extends Activity> app) {
		app.pause().stop().destroy();
		// Lets the main thread run what the teardown posted.
		run(200);
	}

	/** Lets the app run for ms milliseconds, running what it posts to the main thread. */
	public static void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Runs everything queued on the main looper so far.
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric's SystemClock.sleep moves its clock on without waiting: the real wait keeps
			// the two clocks together and leaves the processor to the game
			SystemClock.sleep(10);
			LockSupport.parkNanos(10000000L);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the app until the condition holds; false after ten seconds without. */
	public static boolean until(BooleanSupplier condition) {
		// The ten seconds are wall-clock time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The condition is checked every 20 ms of run time.
			run(20);
		}
		return true;
	}

	/** The game view, a PKCanvasView once the MIDlet has made its canvas current. */
	public static View view(Activity a) {
		// The first child of the activity's content view.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The keys of the view's touch overlay and the game x, y of their buttons. */
	private static final String[] KEYS = {"softleft", "softright", "left", "up", "down", "right", "5", "fire", "0", "1", "3", "7", "9"};
	/**
	 * AT rows pair with KEYS by index; "5" and "fire" tap the same button.
	 */
	private static final int[][] AT = {{22, 227}, {297, 227}, {17, 169}, {49, 135}, {49, 201}, {82, 170}, {52, 168}, {52, 168},
			{259, 194}, {298, 163}, {298, 116}, {298, 68}, {298, 23}};

	/** A key (a tap on its overlay button) or tap:x,y: a tap on the view at game x, y. */
	public static void input(Activity a, String name) {
		int x;
		int y;
		if (name.startsWith("tap:")) {
			// "tap:" needs two integers split by a comma, or parsing throws.
			String[] xy = name.substring(4).split(",");
			x = Integer.parseInt(xy[0]);
			y = Integer.parseInt(xy[1]);
		} else {
			int i = Arrays.asList(KEYS).indexOf(name);
			if (i < 0) {
				throw new IllegalArgumentException("unknown key: " + name);
			}
			x = AT[i][0];
			y = AT[i][1];
		}
		PKCanvasView v = (PKCanvasView) view(a);
		// At scale 2 with the game's origin at view (180, 60), game (52, 168) is view (284, 396).
		float vx = x * v.screenScaleX + v.screenX;
		float vy = y * v.screenScaleY + v.screenY;
		long t = SystemClock.uptimeMillis();
		// Down then up 50 ms later at the same point: a tap, never a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
	}

	/** The message the game shows, without spaces (line breaks drop them); it is then put away. */
	public static String message(unnamed.GameCanvas2 game) {
		StringBuilder text = new StringBuilder();
		synchronized (unnamed.MenuScreen.resourceLoader) {
			// Fails the test when no message is showing.
			org.junit.Assert.assertTrue(game.msgMode != 0);
			for (StringBuffer line : game.tabLines4) {
				text.append(line);
			}
			// Put away under the same lock that guards the read.
			game.msgMode = 0;
		}
		return text.toString().replace(" ", "");
	}

	/** Saves the whole game view as target/start-NN.png. */
	public static void save(Activity a, int step) throws Exception {
		View v = view(a);
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(shot));
		// Step 3 gives target/start-03.png; the target directory must already exist.
		File file = new File("target", String.format("start-%02d.png", step));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(file);
	}
}
