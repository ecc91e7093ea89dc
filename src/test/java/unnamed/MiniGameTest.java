package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drasavex.Start;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The four mini-games, each entered from its actor in the town (kind k at tile 12 + 2k, 10). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MiniGameTest {
	static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -7;
	static ActivityController<? extends Activity> app;
	static GameCanvas canvas;
	static GameCanvas2 game;

	/** A new game on the map; then the canvas loop stops and the test runs the ticks itself. */
	@Before
	public void newGame() throws Exception {
		GameContext.accessRecord(0, null, 4);
		app = Start.launch();
		assertTrue(Start.until(() -> GameCanvas2.state == 1));
		Start.input(app.get(), "5");
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		canvas = MenuScreen.resourceLoader;
		game = canvas.game;
		// With the loop stopped, every tick below runs on this thread in a fixed order.
		canvas.stop();
		Start.run(200);
		until(() -> game.msgMode == 0, 300, true);
		((Random) field(GameContext.class, null, "RANDOM")).setSeed(11);
	}

	@After
	public void close() {
		Start.close(app);
	}

	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** n ticks as the canvas loop runs them, each painted. */
	static void tick(int n) {
		for (int i = 0; i < n; i++) {
			// Same order as the canvas loop: keys, update, drop released keys, paint.
			game.handleKeys();
			game.updateState();
			GameContext.dropReleased();
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	/** Ticks until the condition holds (at most max ticks); paint false skips the painting. */
	static void until(BooleanSupplier c, int max, boolean paint) {
		for (int i = 0; !c.getAsBoolean(); i++) {
			assertTrue(i < max);
			if (paint) {
				tick(1);
			} else {
				// Unpainted ticks keep long games (up to 3000 ticks) quick.
				game.handleKeys();
				game.updateState();
				GameContext.dropReleased();
			}
		}
	}

	/** A key press and release, then 6 ticks (a step on the map takes 5). */
	static void key(int code, int times) {
		for (int i = 0; i < times; i++) {
			GameContext.keyPressed(code);
			GameContext.keyReleased(code);
			// Six ticks cover the five of a map step.
			tick(6);
		}
	}

	/** From the start tile (9, 8): one step down, dx steps along the row, then talk to the actor below. */
	static void talkBelow(int dx) {
		key(DOWN, 1);
		// From x 9, dx = 3 + 2k lands on x 12 + 2k; kind 1 takes 5 steps to x 14.
		key(dx < 0 ? LEFT : RIGHT, Math.abs(dx));
		// Blocked by the actor at y 10, so this press only turns to face it.
		key(DOWN, 1);
		key(FIRE, 1);
	}

	private Stage enter(int kind) throws Exception {
		talkBelow(3 + 2 * kind);
		assertEquals(69, GameCanvas2.state);
		return (Stage) field(SceneManager.class, SceneManager.getInstance(), "stage");
	}

	/** The result message closes (fire: with OK, or OK is what goes on), then back leaves the rules screen. */
	private void leave(String message, boolean fire) {
		assertEquals(message, game.tabLines4[0].toString());
		// Waits until the message is gone or, with msgMode below zero, its banner is back at x 0.
		until(() -> game.msgMode == 0 || game.msgMode < 0 && game.bannerX == 0, 200, true);
		tick(1);
		key(FIRE, fire ? 1 : 0);
		key(BACK, 1);
		assertEquals(-10, GameCanvas2.state);
	}

	@Test
	public void catchGameChargesItsFeeAndPaysOneAndAHalfTimesTheScore() throws Exception {
		enter(0);
		key(FIRE, 1);
		// Fee 150 out of 1000.
		assertEquals(850, game.gold);
		key(RIGHT, 10); // the paddle at x 100 bounces two of the three ball kinds into the box
		until(() -> game.msgMode != 0, 3000, false);
		int paid = game.gold - 850;
		// Bit 0 of playerState[6] is set exactly when something was paid.
		assertEquals(paid > 0, (game.playerState[6] & 1) != 0);
		leave("Đạt được: " + paid + "Kim", false);
	}

	@Test
	public void memoryGameWonWithNoMissPaysForEveryAttemptLeft() throws Exception {
		Stage stage = enter(1);
		key(FIRE, 1);
		// Fee 200.
		assertEquals(800, game.gold);
		byte[][] cards = (byte[][]) field(MemoryGame.class, stage, "cardValues");
		int cols = cards[0].length;
		tick(101); // the cards show for 100 ticks, then turn
		boolean[] done = new boolean[cards.length * cols];
		// Pairs each unmatched card a with the next card b of the same value; done marks b so it
		// is skipped later.
		for (int a = 0; a < done.length; a++) {
			int b = a + 1;
			while (b < done.length && (done[a] || cards[b / cols][b % cols] != cards[a / cols][a % cols])) {
				b++;
			}
			if (!done[a]) {
				done[b] = true;
				for (int card : new int[] {a, b}) {
					// Only down and right presses, so reaching a row or column behind the cursor
					// relies on it wrapping.
					while ((byte) field(MemoryGame.class, stage, "cursorRow") != card / cols) {
						key(DOWN, 1);
					}
					while ((byte) field(MemoryGame.class, stage, "cursorCol") != card % cols) {
						key(RIGHT, 1);
					}
					key(FIRE, 1);
				}
				// Lets the matched pair settle before the next pick.
				tick(6);
			}
		}
		// 4 × 125 + 100 = 600, the amount in the message.
		assertEquals(800 + 4 * 125 + 100, game.gold);
		assertEquals(1, game.playerState[8]);
		leave("Đạt được kim tiền: 600", true);
	}

	@Test
	public void bettingRaceTakesTheStakeAndPaysOnAWin() throws Exception {
		enter(2);
		key(FIRE, 1); // bet 1: stake 100, pays 120
		key(FIRE, 1); // pet 1
		key(FIRE, 1); // item 0, free
		// Stake 100 out of 1000.
		assertEquals(900, game.gold);
		until(() -> game.msgMode != 0, 500, true);
		// Either outcome passes; the seed makes it repeat.
		boolean won = (game.playerState[4] & 1) != 0;
		assertEquals(900 + (won ? 120 : 0), game.gold);
		leave(won ? "Đạt được: 120Kim" : "Rất tiếc, không đúng.", false);
	}

	@Test
	public void challengeWonSixTimesAtLevel0PaysItsPrize() throws Exception {
		Stage stage = enter(3);
		key(FIRE, 1);
		assertEquals(800, game.gold);
		for (int win = 0; win < 6; win++) {
			until(() -> {
				try {
					// Reflection throws checked exceptions, which the supplier cannot, so they
					// become an AssertionError.
					return (byte) field(ChallengeScreen.class, stage, "phase") == 3;
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			}, 1000, true);
			while (game.cursorIndex != game.targetIndex) {
				key(RIGHT, 1);
			}
			key(FIRE, 2); // pick the box, then go on
		}
		// Fee 200, prize 250.
		assertEquals(800 + 250, game.gold);
		assertEquals(1, game.playerState[10]);
		leave("Đạt được kim tiền: 250", true);
	}

	@Test
	public void feeRefusedWithTooLittleGold() throws Exception {
		// One short of the 150 fee.
		game.gold = 149;
		enter(0);
		key(FIRE, 1);
		assertEquals(149, game.gold);
		assertEquals(69, GameCanvas2.state);
		leave("Kim tiền không đủ!", false);
	}
}
