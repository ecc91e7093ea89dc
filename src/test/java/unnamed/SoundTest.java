package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import com.drasavex.R;
import com.drasavex.Start;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import sound.AndroidSound;

/** Music (MusicPlayer's MIDI player and AndroidSound's looped petking) and the sound effects. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
	private ActivityController<? extends Activity> app;

	@Before
	public void closeRecords() {
		// The record store is a static of the game; it is closed so this test opens its own.
		GameContext.accessRecord(0, null, 4);
	}

	@After
	public void close() {
		if (app != null) {
			Start.close(app);
		}
	}

	private static GameCanvas2 game() {
		return MenuScreen.resourceLoader.game;
	}

	private static Object music(String name) {
		try {
			Field f = MusicPlayer.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(MusicPlayer.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The MIDI player's state: 400 started, 0 closed. */
	private static int midi() {
		return ((Player) music("player")).getState();
	}

	private void press(String name) {
		Start.input(app.get(), name);
		// Waits until the game has taken the key before the next press.
		assertTrue(name, Start.until(GameContext::noKeyPressed));
	}

	private void press(GameCanvas2 game, String name) {
		synchronized (MenuScreen.resourceLoader) {
			// A shown message holds the keys, so it is put away before each press.
			game.msgMode = 0;
		}
		press(name);
	}

	private void key(String name, int state) {
		press(name);
		assertTrue(name, Start.until(() -> GameCanvas2.state == state));
	}

	/** Presses 5 on the volume row until the volume is v; the next tick has AndroidSound follow. */
	private void volume(int v, int state) {
		// Row 2 of the title labels is the volume row.
		assertEquals(2, game().selectedIndex);
		// Each press adds 30, wrapping at 120, so v must be 0, 30, 60 or 90, reached within four
		// presses; any other v never ends the loop.
		do {
			key("5", state);
		} while (MusicPlayer.getInstance().volume != v);
		// The music is enabled exactly when the volume is not 0.
		assertEquals(v != 0, MusicPlayer.getInstance().enabled);
		assertTrue(Start.until(() -> AndroidSound.isPlaying == (v != 0 ? 1 : 0)));
		if (v == 0) {
			// The stopped music player is released and dropped
			assertNull(AndroidSound.music);
			return;
		}
		ShadowMediaPlayer petking = shadowOf(AndroidSound.music);
		assertEquals(R.raw.petking, petking.getSourceResId());
		assertTrue(AndroidSound.music.isLooping());
		assertEquals(ShadowMediaPlayer.State.STARTED, petking.getState());
	}

	/** From the map: the volume row of the pause menu's second tab. */
	private void pauseVolume(int v) {
		// Softright opens the pause menu (state 97) and, at the end, closes it back to the map
		// (-10).
		key("softright", 97);
		key("right", 97);
		key("down", 97);
		key("down", 97);
		volume(v, 97);
		key("softright", -10);
	}

	@Test
	public void volumeOffStopsTheMusicAndOnRestartsIt() throws Exception {
		app = Start.launch();
		assertTrue(Start.until(() -> GameCanvas2.state == 1));
		key("down", 1);
		volume(0, 1);
		volume(30, 1);
		key("up", 1);
		key("5", 2);
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		// The new game's greeting is put away: while shown, the map takes no keys.
		synchronized (MenuScreen.resourceLoader) {
			game().msgMode = 0;
		}
		byte track = game().musicIds[game().mapScene.currentMap];
		assertTrue(Start.until(() -> midi() == 400));
		assertEquals(track, music("currentTrack"));

		pauseVolume(0);
		// Gives the game ticks to act on the volume before the check.
		Start.run(300);
		// Volume 0 closes the MIDI player rather than only stopping it.
		assertEquals(0, midi());
		pauseVolume(30);
		assertTrue(Start.until(() -> midi() == 400));
		assertEquals(track, music("currentTrack"));
		// A stopped track asked for again without a forced restart is loaded and plays anew
		synchronized (MenuScreen.resourceLoader) {
			MusicPlayer.getInstance().stopPlayback();
			MusicPlayer.getInstance().requestPlay(false);
		}
		assertTrue(Start.until(() -> midi() == 400));
	}

	@Test
	public void titleVolumeRowStepsWithRightAndLeftAndTheLoopRestartsOnlyWhileOn() throws Exception {
		// Every MediaPlayer made is kept, so released and replaced ones can still be checked; the
		// list takes appends while a stream reads it.
		List<MediaPlayer> made = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
		BooleanSupplier silent = () -> made.stream().noneMatch(MediaPlayer::isPlaying);
		app = Start.launch();
		assertTrue(Start.until(() -> GameCanvas2.state == 1));
		key("down", 1);
		int volume = MusicPlayer.getInstance().volume;
		for (int i = 1; i <= 4; i++) {
			key("right", 1);
			// For example from 30: 60, 90, 0, then 30 again.
			assertEquals((volume + 30 * i) % 120, MusicPlayer.getInstance().volume);
		}
		while (MusicPlayer.getInstance().volume != 0) {
			key("left", 1);
		}
		// Left from 0 wraps to 90, and right from 90 back to 0.
		key("left", 1);
		assertEquals(90, MusicPlayer.getInstance().volume);
		key("right", 1);
		assertEquals(0, MusicPlayer.getInstance().volume);
		assertTrue(Start.until(() -> AndroidSound.isPlaying == 0));

		// The 190 s deadline has passed: off, the loop stays off
		AndroidSound.musicEndTime = 0;
		Start.run(300);
		assertTrue(silent.getAsBoolean());
		key("right", 1);
		assertTrue(Start.until(() -> AndroidSound.isPlaying == 1 && AndroidSound.music.isPlaying()));
		// On, the loop restarts once; switched off after that, none plays
		MediaPlayer first = AndroidSound.music;
		AndroidSound.musicEndTime = 0;
		assertTrue(Start.until(() -> AndroidSound.music != first));
		// Only the new loop plays; the first one is released.
		assertEquals(1, made.stream().filter(MediaPlayer::isPlaying).count());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		key("left", 1);
		assertEquals(0, MusicPlayer.getInstance().volume);
		assertTrue(Start.until(() -> AndroidSound.isPlaying == 0));
		assertTrue(silent.getAsBoolean());
		assertTrue(made.stream().allMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.END));
	}

	@Test
	public void battlePlaysItsTrackAndAnHpDropPlaysDie() throws Exception {
		List<MediaPlayer> made = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
		// Set once the die effect's player has been made.
		BooleanSupplier die = () -> made.stream().anyMatch(p -> shadowOf(p).getSourceResId() == R.raw.die);
		app = Start.launch();
		assertTrue(Start.until(() -> GameCanvas2.state == 1));
		key("down", 1);
		volume(30, 1);
		key("up", 1);
		key("5", 2);
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		GameCanvas2 game = game();
		byte track = game.musicIds[game.mapScene.currentMap];
		// A wild battle as MapScene.fight starts one on encounter grass, with the village's weak
		// wild pets (levels 2 to 4), which let the pet survive several failed escapes
		synchronized (MenuScreen.resourceLoader) {
			game.setBattleKind(4);
			game.loadMap(0, true);
			game.initBuffers();
		}
		assertTrue(Start.until(() -> GameCanvas2.state == -31 && midi() == 400));
		assertEquals((byte) 6, music("currentTrack"));

		// Attacks (the first command, its first skill) until the wild pet has hit back, then
		// escapes (the last command) until back on the map; a defeat goes back there too. Each
		// message is put away, as it holds the keys while it shows.
		int hp = game.playerUnit.currentMember().stats[0];
		// Bounded so a battle that never hurts the pet fails the test instead of hanging.
		for (int i = 0; i < 200 && !die.getAsBoolean(); i++) {
			press(game, "5");
		}
		assertTrue(die.getAsBoolean());
		assertTrue(game.playerUnit.currentMember().stats[0] < hp);
		// An effect's player is released once it has played to its end
		synchronized (MenuScreen.resourceLoader) {
			for (MediaPlayer effect : made) {
				// petking is the looped music, not an effect, so it is left playing.
				if (shadowOf(effect).getSourceResId() != R.raw.petking) {
					shadowOf(effect).invokeCompletionListener();
					assertEquals(ShadowMediaPlayer.State.END, shadowOf(effect).getState());
				}
			}
		}
		for (int i = 0; i < 300 && GameCanvas2.state != -10; i++) {
			press(game, game.visible != 4 ? "left" : "5");
		}
		assertTrue(Start.until(() -> GameCanvas2.state == -10 && midi() == 400));
		assertEquals(track, music("currentTrack"));
	}
}
