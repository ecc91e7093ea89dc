package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drasavex.Start;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Wild battles in the grass of map 1 as a player walks there from a new game: win, loss, flight, capture and their rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleTest {
	/**
	 * Key codes as the canvas sends them; BACK is -7, the right soft key.
	 */
	private static final int UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -7;
	private ActivityController<? extends Activity> app;
	private GameCanvas canvas;
	private GameCanvas2 game;
	private Character starter;

	/** A new game on the map with its starter pet; then the canvas loop stops and the test runs the ticks. */
	@Before
	public void newGame() throws Exception {
		GameContext.accessRecord(0, null, 4);
		app = Start.launch();
		assertTrue(Start.until(() -> GameCanvas2.state == 1));
		Start.input(app.get(), "5");
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		canvas = MenuScreen.resourceLoader;
		game = canvas.game;
		// With the loop stopped, ticks come only from until, so each test steps deterministically.
		canvas.stop();
		Start.run(200);
		until(() -> game.msgMode == 0); // the starter's message
		((Random) field(GameContext.class, "RANDOM").get(null)).setSeed(8);
		field(PurchaseMenu.class, "instance").set(null, null); // the menu of an earlier test's game
		starter = game.slots[0];
	}

	@After
	public void close() {
		Start.close(app);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private int turn() {
		try {
			// activeTurn is private and read by reflection as a byte.
			return field(GameCanvas2.class, "activeTurn").getByte(game);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Ticks as the canvas loop runs them, each painted, until the condition holds. */
	private void until(BooleanSupplier c) {
		for (int i = 0; !c.getAsBoolean(); i++) {
			// After 5000 ticks the test fails, naming the state and turn it stuck in.
			assertTrue("stuck in state " + GameCanvas2.state + " turn " + turn(), i < 5000);
			game.handleKeys();
			game.updateState();
			// Released keys are dropped only after the tick has read them, so a press released
			// before the tick still counts.
			GameContext.dropReleased();
			canvas.repaint();
			canvas.serviceRepaints();
			if (GameCanvas2.state == -30) {
				Start.run(5); // the battle loads on its own thread
			}
		}
	}

	/** The message on screen, its lines joined with spaces. */
	private String message() {
		StringBuilder b = new StringBuilder();
		for (StringBuffer line : game.tabLines4) {
			b.append(b.length() > 0 ? " " : "").append(line);
		}
		return b.toString();
	}

	/** A key pressed and released, then ticks until the game has taken it. */
	private void key(int code) {
		// Press and release both land before the next tick, which sees the key once.
		GameContext.keyPressed(code);
		GameContext.keyReleased(code);
		until(GameContext::noKeyPressed);
	}

	/** The starter trained by the game's own level-up to the given level, its experience one short of the next. */
	private void train(int level) {
		// Repeats the game's own level-up until the level is reached.
		while (starter.attributes[2] < level) {
			game.applyEvolution(0, false);
		}
		game.assignSkills(starter);
		// Level 20 gives 20 * 21 - 3 = 417.
		starter.stats[4] = (short) (level * 21 - 3);
	}

	/** Up to the path, right into map 1, then down and up over its tall grass until a wild monster waits for a command. */
	private void toWildBattle() {
		until(() -> game.msgMode == 0);
		walk(UP, 1);
		walk(RIGHT, 12);
		assertEquals(1, game.mapScene.currentMap);
		// Down and up in turn keep the player on the grass; 200 steps at most.
		for (int i = 0; GameCanvas2.state == -10; i++) {
			assertTrue(i < 200);
			walk(i % 2 == 0 ? DOWN : UP, 1);
		}
		// Turn 2 with no message is the command menu.
		until(() -> GameCanvas2.state == -31 && turn() == 2 && game.msgMode == 0);
	}

	private void walk(int code, int n) {
		for (int i = 0; i < n; i++) {
			key(code);
			until(() -> game.mapScene.player.moveState == 0);
		}
	}

	/** Command n of the battle menu: attack, items, pets, shop, flee. */
	private void command(int n) {
		until(() -> turn() == 2 && game.msgMode == 0);
		while (game.visible != n) {
			key(RIGHT);
		}
		key(FIRE);
	}

	/** Attacks with the first skill until the battle leaves the command menu for good. */
	private void fight() {
		// Another state, or a turn of -4 or below, ends the fight.
		while (GameCanvas2.state == -31 && turn() > -4) {
			command(0);
			key(FIRE);
			// Stops at the command menu, the end, or a message whose banner has settled and waits
			// for FIRE.
			until(() -> GameCanvas2.state != -31 || turn() == 2 || turn() < -3 || game.msgMode < 0 && game.bannerX == 0);
			if (game.msgMode < 0) {
				key(FIRE);
			}
		}
	}

	/** Closes the level-up screens until the map is back. */
	private void toMap() {
		// State -15 with subState 1 and a settled banner is a level-up screen ready for a key.
		until(() -> GameCanvas2.state == -10 || GameCanvas2.state == -15 && game.subState == 1 && game.bannerX == 0);
		while (GameCanvas2.state == -15) {
			key(FIRE);
			until(() -> GameCanvas2.state == -10 || GameCanvas2.state == -15 && game.subState == 1 && game.bannerX == 0);
		}
	}

	@Test
	public void wildBattleIsWonWithALevelUpAndALearnedSkill() {
		train(20);
		assertEquals(-1, starter.attributes[11]);
		toWildBattle();
		fight();
		until(() -> game.msgMode > 0); // the chest, half the time
		// findItemSlot gives the count held: item 32 is held once exactly when the chest's message
		// showed.
		assertEquals(message().isEmpty() ? 0 : 1, game.findItemSlot(-2, 32, true));
		until(() -> GameCanvas2.state == -15 && game.subState == 1);
		assertEquals(2, game.levelUpData[0][1]); // the level-up screen names the skill learned
		assertEquals(21, starter.attributes[2]);
		assertEquals(2, starter.attributes[11]); // the skill of level 21
		toMap();
	}

	/** Both pets at 1 health: the first knocked out, the next is sent in from the pet list; the last lost is the defeat. */
	@Test
	public void wildBattleIsLostToTheContinuePrompt() {
		game.addPet(5, 5, 0, 2);
		starter.stats[0] = 1;
		game.slots[1].stats[0] = 1;
		toWildBattle();
		fight();
		// State 35 is the pet list after the first knock-out.
		assertEquals(35, GameCanvas2.state);
		key(DOWN);
		key(FIRE);
		key(FIRE);
		until(() -> GameCanvas2.state == -31 && turn() == 2);
		assertEquals(5, game.playerUnit.currentMember().attributes[0]);
		fight();
		assertEquals(-20, GameCanvas2.state); // the first defeat offers the revive by SMS
		assertEquals(7, PurchaseMenu.getInstance(game).getProductIndex());
		key(BACK);
		until(() -> GameCanvas2.state == 61);
		assertArrayEquals(new String[] {"Tiếp tục", "Buông tha"}, game.labels);
		key(FIRE);
		assertEquals(2, GameCanvas2.state); // the saved game loads again
	}

	@Test
	public void wildBattleIsFled() {
		train(50); // 50 levels above a monster of level 10 at most: sure to get away
		toWildBattle();
		command(4);
		until(() -> GameCanvas2.state == -10);
		assertEquals(1, game.slotCount);
		assertEquals(null, game.enemy);
	}

	@Test
	public void petIsCaughtWithABallFromTheBattleShopAndShowsInTheParty() {
		train(20);
		toWildBattle();
		Character wild = game.enemy.currentMember();
		command(3);
		assertEquals(18, GameCanvas2.state);
		for (int i = 0; i < 11; i++) {
			// Eleven steps down select ball 11 in the battle shop.
			key(DOWN);
		}
		key(FIRE);
		key(FIRE);
		key(FIRE);
		// 480 is a base of 400 plus a fifth.
		assertEquals(1000 - 480, game.gold); // ball 11 costs a fifth more in battle
		until(() -> game.bannerX == 0);
		key(FIRE);
		key(BACK);
		command(1);
		assertEquals(25, GameCanvas2.state);
		key(FIRE);
		key(FIRE);
		assertEquals(-19, GameCanvas2.state); // ball 11 at factor 14 cannot miss
		toMap();
		assertEquals(2, game.slotCount);
		// The wild monster itself joins the party.
		assertEquals(wild, game.slots[1]);
		// The one ball bought was used.
		assertEquals(0, game.findItemSlot(-2, 11, true));
		key(BACK);
		key(FIRE);
		assertEquals(35, GameCanvas2.state);
		assertEquals(2, game.actionCost);
	}

	/**
	 * Ball 9 thrown with party and storage full is spent and refused. With room, at full health it fails: an
	 * imprisoned monster (state 4) stays and moves, a free one flees.
	 */
	@Test
	public void captureIsRefusedWhenFullAndFailsAtFullHealth() {
		while (game.slotCount < game.partyLimit) {
			game.addPet(5, 5, 0, 2);
		}
		int party = game.slotCount;
		// Storage full as well, so the caught monster has nowhere to go.
		game.storedCount = game.storageLimit;
		// Three balls, one for each throw below.
		game.addItem(9, 3);
		toWildBattle();
		Character wild = game.enemy.currentMember();
		throwBall();
		assertEquals("Có thể mang theo Sủng Vật đã đạt tới hạn mức cao nhất!", message());
		// Even refused, the ball is spent: three less one leaves 2.
		assertEquals(2, game.findItemSlot(-2, 9, true));
		key(FIRE);
		until(() -> turn() == 1); // the monster's move
		game.storedCount = 0;
		wild.state = 4;
		throwBall();
		assertEquals("Không bị bắt" + game.getMonsterName(wild.attributes[0]), message());
		key(FIRE);
		until(() -> turn() == 1);
		wild.state = 7;
		throwBall();
		// Any one of the three flight messages may follow.
		assertTrue(message(), message().matches("Không bị bắtThú \\d+ Thú \\d+(Khóc, chạy trốn!|Liều mạng chạy trốn!|Nhìn chằm chằm... đào tẩu!)"));
		key(FIRE);
		until(() -> GameCanvas2.state == -10);
		assertEquals(party, game.slotCount);
		assertEquals(0, game.storedCount);
		assertEquals(0, game.findItemSlot(-2, 9, true));
	}

	/** The first item, a ball, thrown from the battle's item list; then its message waits for OK. */
	private void throwBall() {
		command(1);
		key(FIRE);
		key(FIRE);
		until(() -> game.msgMode < 0 && game.bannerX == 0);
	}

	/** Flight is blocked while imprisoned, fails against a far stronger monster (whose move follows), and item 42 always gets away. */
	@Test
	public void escapeIsBlockedFailsOrIsSure() {
		toWildBattle();
		starter.state = 4;
		command(4);
		// While imprisoned, flight is refused and the menu stays.
		assertEquals(2, turn());
		starter.state = 7;
		// Level 99 far outranks the starter, so flight fails.
		game.enemy.currentMember().attributes[2] = 99;
		command(4);
		assertEquals("Chạy trốn thất bại!", message());
		until(() -> turn() == 1);
		starter.state = 4;
		// Item 42 in attributes[14] gets away even while imprisoned.
		starter.attributes[14] = 42;
		command(4);
		until(() -> GameCanvas2.state == -10);
	}

	/**
	 * The starter (element 0) beats none of map 1's monsters and is not of the field's element (1): 80%. A pet of the
	 * element that beats the monster, sent in from the pet list, gains 30 points and hits for that share; its
	 * element's skill (level 7) costs 5 energy and is refused with less.
	 */
	@Test
	public void beatingElementRaisesTheHitAndSkillsCostEnergy() {
		toWildBattle();
		Character wild = game.enemy.currentMember();
		assertEquals(-20, game.playerUnit.history[1]);
		int element = new int[] {3, 4, 0, 1, 2}[wild.attributes[3]]; // 0 beats 2, 1 beats 3, 2 beats 4, 3 beats 0, 4 beats 1
		// 20 * element + 5 is the pet of that element, at level 7.
		game.addPet(20 * element + 5, 7, 0, 2);
		game.slots[1].attributes[1] = 1; // its party slot, as the battle start numbers them
		command(2);
		key(DOWN);
		key(FIRE);
		key(FIRE);
		until(() -> GameCanvas2.state == -31 && turn() == 2);
		Character pet = game.playerUnit.currentMember();
		assertEquals(20 * element + 5, pet.attributes[0]);
		// The field's element (1) keeps its full 30; any other pays the -20 first: 10.
		int bonus = (element == 1 ? 0 : -20) + 30;
		assertEquals(bonus, game.playerUnit.history[1]);
		command(0);
		key(DOWN);
		// One short of the skill's cost of 5.
		pet.stats[1] = 4;
		key(FIRE);
		until(() -> game.bannerX == 0);
		assertEquals("Giá trị kỹ năng cần chưa đủ!", message());
		key(FIRE);
		pet.stats[1] = 20;
		key(FIRE);
		until(() -> turn() == -2 && game.battleMode == 1);
		// 20 less the cost of 5 leaves 15.
		assertEquals(15, pet.stats[1]);
		// A level under 11 always hits; no traits, so no halving or critical roll; multiplier 10
		int base = pet.stats[6] * 10 * (1000 - wild.stats[7] * 5) / 10000 - wild.stats[7] / 10 - pet.attributes[2] / 20 + 6 - (pet.attributes[2] - 1) / 10;
		int levels = Math.max(-10, Math.min(10, pet.attributes[2] - wild.attributes[2]));
		// Level difference clamped to ±10, 4% per level, then the element bonus: base 50, +2
		// levels and bonus 10 give 110 * (108 * 50 / 100) / 100 = 59.
		assertEquals(Math.max(1, (100 + bonus) * ((levels * 4 + 100) * base / 100) / 100), game.enemy.counters[0][1]);
	}

	/** A switch from the pet list spends the command: the monster moves once, the new pet not at all, and the command menu is back. */
	@Test
	public void switchOfPetsGivesTheMonsterOneMove() {
		game.addPet(5, 5, 0, 2);
		game.slots[1].attributes[1] = 1;
		toWildBattle();
		command(2);
		key(DOWN);
		key(FIRE);
		key(FIRE);
		List<Integer> moves = new ArrayList<>(); // the side of each move begun
		int[] last = {turn()};
		until(() -> {
			// A move is counted when turn -1 is entered; battleMode is the side moving, 0 the
			// monster.
			if (turn() == -1 && last[0] != -1) {
				moves.add((int) game.battleMode);
			}
			last[0] = turn();
			return GameCanvas2.state == -31 && turn() == 2 && game.msgMode == 0;
		});
		assertEquals(5, game.playerUnit.currentMember().attributes[0]);
		// Only the monster moved, once.
		assertEquals(Arrays.asList(0), moves);
	}

	/**
	 * After the command the faster side moves first, the player on a tie. Paralysis (state 2, as a monster's skill
	 * sets it) costs a tenth of the health on each own move, counts down on each monster's move and warns at the command.
	 */
	@Test
	public void fasterSideMovesFirstAndParalysisRunsOut() {
		toWildBattle();
		starter.state = 2;
		// Paralysis with two monster moves left.
		starter.active = 2;
		// Speed 0 lets the monster move first.
		starter.stats[5] = 0;
		command(0);
		key(FIRE);
		assertEquals(0, game.battleMode); // the monster first
		until(() -> turn() == -3 && game.battleMode == 1);
		// The paralysis hit is a tenth of the health.
		assertEquals(starter.stats[0] / 10, game.playerUnit.counters[0][1]);
		until(() -> turn() == 2 && game.msgMode < 0 && game.bannerX == 0);
		assertEquals("Tê liệt có hiệu quả, máu giảm bớt 10%", message());
		assertEquals(1, starter.active);
		key(FIRE);
		// Equal speed: the player moves first on the tie.
		starter.stats[5] = game.enemy.currentMember().stats[5];
		command(0);
		key(FIRE);
		assertEquals(1, game.battleMode);
		until(() -> turn() == 2);
		// The countdown ran out and the state is back to 7.
		assertEquals(7, starter.state);
	}
}
