package unnamed;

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

/** The overworld from a new game: walking, exits, encounters, the trainer, the actors' services, missions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapSceneTest {
	// Pad and joystick (digit) codes
	private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, J_UP = 50, J_LEFT = 52, J_RIGHT = 54, J_DOWN = 56;
	private ActivityController<? extends Activity> app;
	private GameCanvas2 game;
	private MapScene map;

	@Before
	public void newGame() throws Exception {
		GameContext.accessRecord(0, null, 4);
		app = Start.launch();
		assertTrue(Start.until(() -> GameCanvas2.state == 1));
		key("5");
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		game = MenuScreen.resourceLoader.game;
		assertTrue(Start.until(() -> game.msgMode == 0)); // the starter pet's message
		map = game.mapScene;
	}

	@After
	public void close() {
		Start.close(app);
	}

	/** A tap on the overlay key, taken by the game. */
	private void key(String name) {
		Start.input(app.get(), name);
		assertTrue(name, Start.until(GameContext::noKeyPressed));
	}

	/** n presses of a direction key, each a step (or a turn when blocked) finished; seen between ticks. */
	private void walk(int code, int n) {
		for (int i = 0; i < n; i++) {
			// Sent straight through GameContext; the wait ends once the key is taken and the step
			// is done.
			GameContext.keyPressed(code);
			GameContext.keyReleased(code);
			assertTrue(Start.until(() -> {
				synchronized (MenuScreen.resourceLoader) {
					// Both are read under the lock, so they come from the same tick.
					return GameContext.noKeyPressed() && map.player.moveState == 0;
				}
			}));
		}
	}

	private void at(int mapId, int x, int y) {
		// One string, so a failure shows map and tile together.
		assertEquals(mapId + " " + x + " " + y, map.currentMap + " " + map.player.attributes[0] + " " + map.player.attributes[1]);
	}

	/** Talks to the actor in front and waits for its screen. */
	private void talk(int state) {
		key("5");
		assertTrue(Start.until(() -> GameCanvas2.state == state));
	}

	private void back() {
		key("softright");
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
	}

	@Test
	public void walksBlockedByTilesAndActorsAndChangesMapsAtExits() {
		at(0, 9, 8);
		// The third press only turns; direction 0 is down, still facing the water.
		walk(DOWN, 3);
		at(0, 9, 10); // water below
		assertEquals(0, map.player.direction);
		walk(J_UP, 2);
		walk(J_LEFT, 3);
		// The third step is blocked; direction 2 is left.
		at(0, 7, 8); // a villager on (6, 8)
		assertEquals(2, map.player.direction);
		walk(UP, 1);
		// Crosses map 0's east exit and arrives at tile (1, 7) of map 1.
		walk(J_RIGHT, 12);
		at(1, 1, 7);
		assertEquals(map.mapTable[1][1], map.bannerIndex);
		assertTrue(game.bannerY > 0);
		walk(LEFT, 1);
		// One step west returns to the exit's tile on map 0.
		at(0, 18, 7);
		assertEquals(map.mapTable[0][1], map.bannerIndex);
		walk(J_DOWN, 1);
		at(0, 18, 8);
	}

	@Test
	public void encounterAreaStartsAWildBattleButNotUnderRepel() {
		assertEquals(1, game.slotCount); // a new game's starter
		walk(UP, 1);
		walk(RIGHT, 12);
		map.setRepel(1, 15); // as repel item 15 does
		walk(UP, 1);
		at(1, 3, 6); // tall grass
		// Alternating up and down keeps the player in the grass; 12 steps under repel start
		// nothing.
		for (int i = 0; i < 12; i++) {
			walk(i % 2 == 0 ? UP : DOWN, 1);
			assertEquals(-10, GameCanvas2.state);
		}
		map.setRepel(0, 15);
		// Up to 100 steps for the random encounter to come.
		for (int i = 0; i < 100 && GameCanvas2.state == -10; i++) {
			walk(i % 2 == 0 ? UP : DOWN, 1);
		}
		// 0 for a wild battle, against 2 for the trainer below.
		assertEquals(0, game.actionType);
		assertTrue(Start.until(() -> GameCanvas2.state == -31));
	}

	@Test
	public void trainerStartsAScriptedBattle() {
		walk(UP, 1);
		walk(RIGHT, 10);
		walk(RIGHT, 18);
		at(2, 1, 7);
		walk(RIGHT, 9);
		walk(UP, 1);
		at(2, 10, 7);
		key("5");
		assertTrue(Start.until(() -> GameCanvas2.state != -10));
		assertEquals(2, game.actionType);
		assertEquals(43, game.enemy.currentMember().attributes[0]); // boss2.d's party
		assertTrue(Start.until(() -> GameCanvas2.state == -31));
	}

	@Test
	public void actorsOpenStorageHatcheryAndShop() {
		walk(RIGHT, 1);
		walk(UP, 4);
		at(0, 10, 5);
		talk(65);
		back();
		walk(RIGHT, 2);
		walk(UP, 1);
		at(0, 12, 5);
		talk(66);
		back();
		walk(LEFT, 8);
		walk(UP, 1);
		at(0, 4, 5);
		talk(18);
		back();
	}

	@Test
	public void actorsSaveAndOpenAMiniGameAndThePurchaseMenu() {
		walk(UP, 1);
		walk(RIGHT, 7);
		walk(DOWN, 1);
		walk(RIGHT, 1);
		at(0, 16, 8);
		talk(100);
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		byte[] saved = GameContext.accessRecord(7, null, 1);
		// The saved record begins with the player's tile and facing.
		assertEquals("16 8 3", saved[0] + " " + saved[1] + " " + saved[2]);
		assertEquals(0, GameContext.accessRecord(10, null, 1)[0]); // playerState[0], the map
		walk(DOWN, 2);
		talk(69);
		back();
		walk(LEFT, 10);
		walk(DOWN, 1);
		at(0, 6, 9);
		talk(-20);
		back();
	}

	@Test
	public void missionsAreListedFromThePauseMenu() {
		key("softright");
		// 97 is the pause menu; three downs reach the mission list (51).
		assertEquals(97, GameCanvas2.state);
		key("down");
		key("down");
		key("down");
		talk(51);
		key("5");
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		walk(LEFT, 2);
		walk(UP, 4);
		at(0, 7, 5);
		talk(51);
		assertEquals(0, map.selection);
		key("5");
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		map.saveAll();
		// Byte 3 of record 7 is 1 once the mission is given and 2 after flag 5.
		assertEquals(1, GameContext.accessRecord(7, null, 1)[3]); // mission 0 given
		map.markFlag(5); // a first capture
		map.saveAll();
		assertEquals(2, GameContext.accessRecord(7, null, 1)[3]);
	}
}
