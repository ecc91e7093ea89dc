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

/** Items from the bag (pause menu) and the shop keepers of the first map, from a new game. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemShopTest {
	private ActivityController<? extends Activity> app;
	private GameCanvas2 game;
	private Character pet;

	@Before
	public void newGame() throws Exception {
		// Runs before launch, so the new game starts from the records this call leaves.
		GameContext.accessRecord(0, null, 4);
		app = Start.launch();
		assertTrue(Start.until(() -> GameCanvas2.state == 1));
		game = MenuScreen.resourceLoader.game;
		Start.input(app.get(), "5");
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		// The new game's pet (level 5, 54 life); its greeting is put away
		pet = game.slots[0];
		game.msgMode = 0;
	}

	@After
	public void close() {
		Start.close(app);
	}

	/** Each key, up to the end of the tick that took it. */
	private void keys(String names) {
		for (String name : names.split(" ")) {
			Start.input(app.get(), name);
			assertTrue(name, Start.until(GameContext::noKeyPressed));
			// Taking and dropping the lock waits out a tick that holds it, so the key's effects
			// are complete before the next read.
			synchronized (MenuScreen.resourceLoader) {
			}
		}
	}

	private String message() {
		return Start.message(game);
	}

	private int held(int id) {
		return game.findItemSlot(-2, id, true);
	}

	/** Opens the bag from the map on the given tab, cursor on item id. */
	private void bag(int tab, int id) {
		keys("softright down 5");
		while (game.tabMode != tab) {
			keys("right");
		}
		select(id);
	}

	private void select(int id) {
		while (game.inventory[game.tabMode][game.grid[0][0]][0] != id) {
			keys("down");
		}
	}

	/** Stands below the shop keeper at (x, 4) and talks to him. */
	private void shop(int x) {
		// Tile and pixel position are set together under the lock, so no tick sees one without the
		// other.
		synchronized (MenuScreen.resourceLoader) {
			ActorState p = game.mapScene.player;
			p.attributes[0] = (byte) x;
			p.attributes[1] = 5;
			p.setPixelsFromTile();
			p.direction = 1;
		}
		keys("5");
		assertEquals(18, GameCanvas2.state);
	}

	@Test
	public void itemsFromTheBagHealThePetAndRepelMonsters() {
		game.addItem(0, 2);
		game.addItem(14, 1);
		pet.stats[0] = 1;
		bag(0, 0);
		keys("5 5 5");
		// 54 * 35 / 100 is 18 by integer division, so 1 + 18 + 30 = 49.
		assertEquals(1 + 54 * 35 / 100 + 30, pet.stats[0]);
		assertEquals(1, held(0));
		assertEquals(25, GameCanvas2.state);
		keys("down 5 5");
		assertEquals(1, game.mapScene.repelStatus);
		assertEquals(0, held(14));
	}

	@Test
	public void itemsAreRefusedWhenNotNeededOrThePetIsDead() {
		game.addItem(0, 1);
		bag(0, 0);
		keys("5 5 5");
		// The pet is at full life, so the item is refused and kept.
		assertTrue(message().endsWith("Khôngcầnsửdụngđạocụnày"));
		pet.stats[0] = 0;
		keys("5");
		assertTrue(message().endsWith("Đãchết,khôngthểsửdụng!"));
		assertEquals(1, held(0));
		assertEquals(0, pet.stats[0]);
	}

	@Test
	public void chestOpensOnlyWithItsKey() {
		game.addItem(32, 1);
		bag(1, 32);
		keys("5 5");
		// Without item 33 the chest stays shut and is kept.
		assertTrue(message().startsWith("KhôngcóChìanút"));
		game.addItem(33, 1);
		keys("5 5");
		String got = message();
		// Either a gain or an empty chest passes; both chest and key are spent either way.
		assertTrue(got, got.startsWith("Đạtđược:") || got.equals("Bảorươngnàytrốngkhông."));
		assertEquals(0, held(32));
		assertEquals(0, held(33));
	}

	@Test
	public void skillBooksTeachOrReplaceASkillAtTheTrainerLevel() {
		game.addItem(36, 1);
		game.addItem(37, 1);
		game.addItem(57, 1);
		// Trainer level 1, below the 5 that book 57 asks for.
		game.playerState[3] = 1;
		bag(2, 57);
		keys("5 5 5");
		assertTrue(message().startsWith("Yêucầuhuấnluyệnsư5"));
		keys("softright");
		select(37);
		keys("5 5 5");
		assertTrue(message().endsWith("Tậpđượckỹnăng:Kỹnăng28"));
		assertEquals(28, pet.attributes[14]);
		assertEquals(0, held(37));
		// Both learned slots full: the one chosen (30, listed first) gives way
		pet.attributes[15] = 30;
		select(36);
		keys("5 5 5");
		assertTrue(message().startsWith("Vuilònglựachọnkỹnăng"));
		keys("5");
		assertTrue(message().endsWith("Tậpđượckỹnăng:Kỹnăng27"));
		assertEquals(28, pet.attributes[14]);
		assertEquals(27, pet.attributes[15]);
		assertEquals(0, held(36));
	}

	@Test
	public void shopSellsForGoldAndMedalsByQuantity() {
		shop(2);
		keys("5");
		// 30 per unit of item 0.
		assertEquals(30, game.itemValue);
		// Two presses raise the quantity from 1 to 3.
		keys("right right 5");
		assertEquals(1, game.cancelFlag); // "Có hay không Mua?" is up
		keys("5");
		// 3 × 30 = 90 taken from the new game's 1000.
		assertEquals(1000 - 3 * 30, game.gold);
		assertEquals(3, held(0));
		assertEquals("Muathànhcông", message());
		// Item 35 costs one of the new game's 10 medals.
		keys("left 5 5 5");
		assertEquals(10 - 1, game.badges);
		assertEquals(1, held(35));
	}

	@Test
	public void shopRefusesTooLittleGoldOrMedalsAndStacksOver99() {
		game.gold = 10;
		game.badges = 0;
		game.addItem(1, 99);
		shop(2);
		keys("5 5 5");
		assertEquals("Kimtiềnkhôngđủ!", message());
		keys("left 5 5 5");
		assertEquals("Huychươngkhôngđủ!", message());
		game.gold = 1000;
		keys("right down 5 5 5");
		// With 99 of item 1 held, the purchase is refused before any gold is taken.
		assertEquals("Sốlượngđãđạtgiớihạntốiđa", message());
		assertEquals(1000, game.gold);
		assertEquals(99, held(1));
		assertEquals(0, held(0) + held(35));
	}

	@Test
	public void shopBuysBackAtTheSellPrice() {
		game.addItem(0, 5);
		shop(4);
		// Selling 2 of the 5 at 30 / 5 = 6 each gives 12.
		keys("5 right 5 5");
		assertEquals("Đạtđượckimtiền:12", message());
		assertEquals(1000 + 2 * 30 / 5, game.gold);
		assertEquals(3, held(0));
	}

	@Test
	public void battleShopChargesTheBattlePrice() {
		// The battle is set up in one locked step, so no tick runs on a half-loaded map.
		synchronized (MenuScreen.resourceLoader) {
			game.setBattleKind(4);
			game.loadMap(1, true);
			game.initBuffers();
		}
		// Keys wait for the command menu; the battle's loading drops those sent before
		assertTrue(Start.until(() -> GameCanvas2.state == -31));
		// Moves to the fourth command, the one that opens the shop.
		while (game.visible != 3) {
			keys("right");
		}
		keys("5 5");
		assertEquals(18, GameCanvas2.state);
		// The battle price is 12/10 of the 30 map price: 36.
		assertEquals(30 * 12 / 10, game.itemValue);
		keys("5 5");
		assertEquals(1000 - 36, game.gold);
		assertEquals("Muathànhcông", message());
		keys("softright");
		assertEquals(-31, GameCanvas2.state);
	}
}
