package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drasavex.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The start from the launcher activity: title menu, loading, help and about, volume, pause, save, exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	private ActivityController<? extends Activity> app;

	@Before
	public void closeRecords() {
		// The record store is a static of the game; a new test starts with its own files.
		GameContext.accessRecord(0, null, 4);
	}

	@After
	public void close() {
		if (app != null) {
			Start.close(app);
		}
	}

	private static GameCanvas canvas() {
		return MenuScreen.resourceLoader;
	}

	private void start() throws Exception {
		app = Start.launch();
		assertTrue(Start.until(() -> GameCanvas2.state == 1));
	}

	/** Sends a key and runs the game until it has taken the key and is in the given state. */
	private void key(String name, int state) {
		Start.input(app.get(), name);
		// The key must also be taken, so a state held before it does not count.
		assertTrue(name, Start.until(() -> GameContext.noKeyPressed() && GameCanvas2.state == state));
	}

	private void newGame() throws Exception {
		start();
		key("5", 2);
		// msgMode 0 too: the map takes no keys while the new game's greeting shows.
		assertTrue(Start.until(() -> GameCanvas2.state == -10 && canvas().game.msgMode == 0));
	}

	@Test
	public void titleMenuHelpAboutAndVolume() throws Exception {
		start();
		GameCanvas2 game = canvas().game;
		assertArrayEquals(new String[] {"Chơi tiếp", "Chơi mới", "Âm lượng     ", "Trợ giúp trò chơi", "Giới thiệu", "Thoát"}, game.labels);
		// With no save the cursor starts on row 1, "Chơi mới"; with one it starts on row 0.
		assertEquals(1, game.selectedIndex);

		key("down", 1);
		int volume = MusicPlayer.getInstance().volume;
		for (int i = 1; i <= 4; i++) {
			// On the volume row 5 steps the volume as right does: 30 each, wrapping at 120.
			key("5", 1);
			assertEquals((volume + 30 * i) % 120, MusicPlayer.getInstance().volume);
		}
		assertEquals(MusicPlayer.getInstance().volume != 0, MusicPlayer.getInstance().enabled);

		key("down", 1);
		key("5", 3);
		assertTrue(canvas().textLines[0].toString().startsWith("Phím hướng"));
		key("softright", 1);
		key("down", 1);
		key("5", 3);
		assertEquals("Thú Cưng", canvas().textLines[0].toString());
		key("0", 1);
	}

	@Test
	public void newGameLoadsTheMapThenPausesAndResumes() throws Exception {
		newGame();
		app.pause();
		// Pausing the activity pauses the game (98) and keeps the map (-10) to return to.
		assertEquals(98, GameCanvas2.state);
		assertEquals(-10, canvas().returnState);
		app.resume();
		Start.run(200);
		assertEquals(98, GameCanvas2.state);
		key("0", -10);
	}

	@Test
	public void gameSavedFromThePauseMenuIsContinuedWithItsGoldAndMedals() throws Exception {
		newGame();
		canvas().game.progress[103] = 7;
		canvas().game.gold = 123456;
		canvas().game.badges = 3;
		key("softright", 97);
		key("right", 97);
		key("5", 97);
		key("5", 100);
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		// The next start is a new launch, so the values below come from the save.
		Start.close(app);

		start();
		assertEquals(0, canvas().game.selectedIndex);
		key("5", 2);
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		assertEquals(7, canvas().game.progress[103]);
		assertEquals(123456, canvas().game.gold);
		assertEquals(3, canvas().game.badges);

		// Back to the title from the pause menu's last row, then a new game in the same run
		key("softright", 97);
		key("right", 97);
		key("up", 97);
		key("5", 97);
		key("5", 1);
		key("down", 1);
		key("5", 2);
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		// A new game starts from 1000 gold and 10 medals, not the loaded values.
		assertEquals(1000, canvas().game.gold);
		assertEquals(10, canvas().game.badges);
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		start();
		// From row 1, up twice wraps past row 0 to row 5, "Thoát".
		key("up", 1);
		key("up", 1);
		assertEquals(5, canvas().game.selectedIndex);
		Start.input(app.get(), "5");
		assertTrue(Start.until(() -> app.get().isFinishing()));
	}
}
