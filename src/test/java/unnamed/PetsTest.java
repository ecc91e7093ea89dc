package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drasavex.Start;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The pets of a new game: party, storage keeper, hatchery, evolution, encyclopedia, trainer level. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PetsTest {
	private ActivityController<? extends Activity> app;
	private GameCanvas2 game;

	@Before
	public void newGame() throws Exception {
		GameContext.accessRecord(0, null, 4);
		app = Start.launch();
		assertTrue(Start.until(() -> GameCanvas2.state == 1));
		game = MenuScreen.resourceLoader.game;
		Start.input(app.get(), "5");
		assertTrue(Start.until(() -> GameCanvas2.state == -10));
		// The new game's pet (species 0, level 5); its greeting is put away
		game.msgMode = 0;
	}

	@After
	public void close() {
		Start.close(app);
	}

	/** Pets given the way the game gives them (their own evolutions kept); the greetings put away. */
	private void give(int... speciesLevel) {
		synchronized (MenuScreen.resourceLoader) {
			for (int i = 0; i < speciesLevel.length; i += 2) {
				game.addPet(speciesLevel[i], speciesLevel[i + 1], -2, 0);
			}
			// Put away inside the same lock, so no tick shows the greetings.
			game.msgMode = 0;
		}
	}

	private void keys(String names) {
		for (String name : names.split(" ")) {
			Start.input(app.get(), name);
			assertTrue(name, Start.until(GameContext::noKeyPressed));
			synchronized (MenuScreen.resourceLoader) {
			}
		}
	}

	/** Moves the open pop-up menu down to the label and confirms it. */
	private void choose(String label) {
		// Goes down only, and stops only on a match.
		while (!GameContext.matches(game.tabLines3[game.cursor], label)) {
			keys("down");
		}
		keys("5");
	}

	private String message() {
		return Start.message(game);
	}

	/** Stands below the keeper at (x, 4), facing him, and talks to him. */
	private void talkTo(int x) {
		synchronized (MenuScreen.resourceLoader) {
			ActorState p = game.mapScene.player;
			p.attributes[0] = (byte) x;
			p.attributes[1] = 5;
			p.setPixelsFromTile();
			p.direction = 1;
		}
		keys("5");
	}

	private int held(int id) {
		return game.findItemSlot(-2, id, true);
	}

	@Test
	public void partyViewPagesLeadSwapAndRelease() {
		// Species 25 at level 10 and 45 at level 3 join the starter: three in the party.
		give(25, 10, 45, 3);
		keys("softright 5");
		assertEquals(35, GameCanvas2.state);
		assertEquals(3, game.actionCost);
		keys("down 5");
		choose("Kỹ năng");
		// flagB is 1 for the skill view, 2 for evolution and 0 once closed.
		assertEquals(1, game.flagB);
		// Its texts scroll by their width less that of their colour markers, each counted once
		assertEquals(2 * GameContext.stringWidth("#1"), MenuScreen.markerWidth("Kỹ #2năng#0 mới"));
		assertEquals(0, game.cursor);
		keys("right");
		assertEquals(1, game.cursor);
		keys("softright");
		assertEquals(0, game.flagB);
		keys("5");
		choose("Tham chiến");
		// 25 now leads and the starter (species 0) moves to slot 1.
		assertEquals(25, game.slots[0].attributes[0]);
		assertEquals(0, game.slots[1].attributes[0]);

		// The starter, now second, cannot go while the others are down
		game.slots[0].stats[0] = 0;
		game.slots[2].stats[0] = 0;
		keys("5");
		choose("Phóng sinh");
		assertTrue(message().startsWith("PhảimangtheomộtSủngVật"));
		// With slot 2 alive again, the starter can go.
		game.slots[2].stats[0] = 1;
		keys("5 5");
		assertEquals("MấtSủngVật:Thú1", message());
		assertEquals(2, game.slotCount);
		// Later pets move up: 45 goes from slot 2 to slot 1.
		assertEquals(45, game.slots[1].attributes[0]);
	}

	@Test
	public void storageKeeperMovesPetsWithinTheLimits() {
		// The party limit is 3 at trainer level 1, so the third of these is stored.
		give(25, 10, 25, 11, 25, 12);
		assertEquals(3, game.slotCount);
		assertEquals(1, game.storedCount);
		talkTo(10);
		assertEquals(65, GameCanvas2.state);
		keys("5 5");
		choose("Lưu trữ");
		assertEquals(2, game.slotCount);
		assertEquals(2, game.storedCount);
		keys("softright down 5 5");
		// battleMode 6 lists storage, 4 (below) the party.
		assertEquals(6, game.battleMode);
		choose("Chọn");
		assertEquals(3, game.slotCount);
		assertEquals(1, game.storedCount);
		keys("5");
		choose("Chọn");
		// The party is back at its limit of 3, so a fourth is refused.
		assertTrue(message().endsWith("hạnmứccaonhất!"));
		assertEquals(3, game.slotCount);

		keys("softright softright up 5 5");
		assertEquals(4, game.battleMode);
		// With the other two down, the starter cannot be stored.
		game.slots[1].stats[0] = 0;
		game.slots[2].stats[0] = 0;
		choose("Lưu trữ");
		assertTrue(message().startsWith("PhảimangtheomộtSủngVật"));
		while (game.storedCount < game.storageLimit) {
			// Fills storage to its limit, so the next deposit meets a full store.
			give(25, 5);
		}
		keys("5");
		assertEquals("SủngVậtđãđầy", message());
		assertEquals(3, game.slotCount);
	}

	@Test
	public void trainerLevelRisesWithCaughtSpeciesAndRaisesTheLimits() {
		give(5, 1, 25, 1, 45, 1);
		// Four species so far: the starter's and the three given.
		assertEquals(4, game.progress[103]);
		assertEquals(1, game.playerState[3]);
		assertEquals(3, game.partyLimit);
		// A fifth species lifts the trainer to level 2 (party 4, storage 20), so 65 fits in slot
		// 3.
		give(65, 1);
		assertEquals(2, game.playerState[3]);
		assertEquals(4, game.partyLimit);
		assertEquals(20, game.storageLimit);
		assertEquals(65, game.slots[3].attributes[0]);
		// Ten species: level 3, party 5, storage 40.
		give(85, 1, 8, 1, 28, 1, 48, 1, 68, 1);
		assertEquals(3, game.playerState[3]);
		assertEquals(5, game.partyLimit);
		assertEquals(40, game.storageLimit);
	}

	@Test
	public void eggGrowsInBattlesAndHatchesWithItsMaterials() throws Exception {
		game.addItem(58, 1);
		talkTo(12);
		assertEquals(66, GameCanvas2.state);
		keys("down 5 5 5");
		// The egg leaves the bag for hatchery slot 0, type 0.
		assertEquals(0, held(58));
		assertEquals(0, game.getSlotType(0));
		keys("softright");
		assertEquals(66, GameCanvas2.state);

		// A won wild battle feeds the egg
		Method fight = MapScene.class.getDeclaredMethod("fight", int.class, boolean.class, int.class);
		// Called through reflection to start a wild battle directly.
		fight.setAccessible(true);
		synchronized (MenuScreen.resourceLoader) {
			// Under the lock, so the call cannot meet a tick midway.
			fight.invoke(game.mapScene, 0, true, -1);
		}
		assertTrue(Start.until(() -> GameCanvas2.state == -31));
		synchronized (MenuScreen.resourceLoader) {
			// One life left, so the battle ends quickly.
			game.enemy.currentMember().stats[0] = 1;
		}
		long end = System.currentTimeMillis() + 30000;
		// Presses every 300 ms and clears messages until back on the map, giving up after 30 s.
		while (GameCanvas2.state != -10 && System.currentTimeMillis() < end) {
			Start.input(app.get(), "5");
			Start.run(300);
			synchronized (MenuScreen.resourceLoader) {
				game.msgMode = 0;
			}
		}
		assertEquals(-10, GameCanvas2.state);
		// The win added growth to the egg.
		assertTrue(game.getSlotValue(0, 1) > 0);

		// Many battles later
		game.upgradeSlots(2000);
		// 2000 is capped at 200.
		assertEquals(200, game.getSlotValue(0, 1));
		talkTo(12);
		keys("5 5");
		// Fully grown, but there is no item 17.
		assertEquals("Tàiliệukhôngđủ,khôngthểấptrứng", message());
		game.addItem(17, 1);
		keys("5");
		assertEquals(0, held(17));
		assertTrue(Start.until(() -> game.subState == -1));
		keys("5");
		// After hatching, slot 0 reads -2 and the pet (species 11) joins the party.
		assertEquals(-2, game.getSlotType(0));
		assertEquals(2, game.slotCount);
		assertEquals(11, game.slots[1].attributes[0]);
		assertEquals(2, game.progress[11]);
	}

	@Test
	public void hatchingIsRefusedWhenPartyAndStorageAreFull() {
		// An egg put straight into slot 0 and grown full.
		game.addSlot(0);
		game.upgradeSlots(2000);
		game.addItem(17, 1);
		// The party reaches 3, then storage is filled to its limit.
		give(25, 1, 25, 1);
		while (game.storedCount < game.storageLimit) {
			give(25, 1);
		}
		talkTo(12);
		keys("5 5");
		assertEquals("SủngVậtđãđầy", message());
		// The material is kept and the egg stays unhatched.
		assertEquals(1, held(17));
		assertEquals(0, game.getSlotType(0));
	}

	@Test
	public void evolutionSpendsMaterialsAtTheRightLevel() {
		// Slot 1 holds species 5 at level 14, slot 2 species 8 at level 16.
		give(5, 14, 8, 16);
		keys("softright 5 down 5");
		choose("Tiến hóa");
		assertEquals(2, game.flagB);
		keys("5");
		// Slot 1 is one level short of 15.
		assertTrue(message().startsWith("Đẳngcấpkhôngđạttới15cấp"));
		keys("softright down 5");
		choose("Tiến hóa");
		keys("5");
		// Slot 2 is old enough but has no item 17.
		assertEquals("Tàiliệukhôngđủ,khôngthểtiếnhóa!", message());

		// Mutation: the catalyst 34 sends species 8 to 2 and spends every evolution left
		game.addItem(17, 1);
		game.addItem(34, 1);
		keys("5");
		Character pet = game.slots[2];
		assertEquals(2, pet.attributes[0]);
		// attributes[5] counts evolutions left; the mutation leaves 0.
		assertEquals(0, pet.attributes[5]);
		assertEquals(0, held(17));
		assertEquals(0, held(34));
		assertEquals(2, game.progress[2]);
		byte[] growth = game.growthTable[2];
		// Stat 3 is rebuilt from species 2's table: growth[1] plus growth[8] × 16 / 10 at level
		// 16, integer division.
		assertEquals(growth[1] + growth[8] * 16 / 10, pet.stats[3]);
		assertTrue(Start.until(() -> game.subState == -1));
		assertEquals("TiếnhóathànhThú3", message());

		// A normal evolution: 5 (grade 1) at level 15 becomes 6, which waits for level 25
		game.slots[1].attributes[2] = 15;
		keys("softright up 5");
		game.addItem(17, 2);
		choose("Tiến hóa");
		keys("5");
		// One of the two item 17 is spent; species 6 has 1 evolution left.
		assertEquals(6, game.slots[1].attributes[0]);
		assertEquals(1, game.slots[1].attributes[5]);
		assertEquals(1, held(17));
		assertTrue(Start.until(() -> game.subState == -1));
		game.msgMode = 0;
		keys("softright 5");
		choose("Tiến hóa");
		keys("5");
		// 6's next step waits for level 25.
		assertTrue(message().startsWith("Đẳngcấpkhôngđạttới25cấp"));
		assertEquals(6, game.slots[1].attributes[0]);
	}

	@Test
	public void encyclopediaSectionsCountsAndSpeciesPage() {
		give(5, 3);
		// Species 0 and 5 are both counted.
		assertEquals(2, game.progress[102]);
		assertEquals(2, game.progress[103]);
		keys("softright down down 5");
		assertEquals(68, GameCanvas2.state);
		assertEquals(0, game.visible);
		// The first row is species 0, the new game's pet; row 5 is species 5
		keys("5");
		assertEquals(67, GameCanvas2.state);
		keys("softright down down down down down 5");
		assertEquals(67, GameCanvas2.state);
		keys("softright down 5");
		assertEquals("an unseen species has no page", 68, GameCanvas2.state);
		for (int k = 1; k <= 5; k++) {
			keys("right");
			// Sections wrap after 5, so the fifth press returns to 0.
			assertEquals(k % 5, game.visible);
		}
		keys("softright");
		assertEquals(97, GameCanvas2.state);
	}
}
