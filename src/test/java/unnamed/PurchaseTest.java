package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static unnamed.MiniGameTest.*;

import javax.microedition.io.Connector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The purchase menu from the town's actors (group g at tile 2 + 2g, 10) and the revive of a defeat, paid by SMS. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
	private final MiniGameTest onTheMap = new MiniGameTest();
	private PurchaseMenu menu;

	@Before
	public void newGame() throws Exception {
		onTheMap.newGame();
		// Cleared so getInstance makes a menu for this test's game.
		java.lang.reflect.Field f = PurchaseMenu.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null); // the menu of an earlier test's game
		menu = PurchaseMenu.getInstance(game);
		// Only a game with no pet gets one; the wait lets its message go away.
		if (game.slotCount == 0) {
			game.addPet(5, 10, 0, -1); // a pet to level up and revive
			until(() -> game.msgMode == 0, 200, true);
		}
	}

	@After
	public void close() {
		// The flag is static, so it is put back for the next test.
		Connector.setPaidForTest(false);
		onTheMap.close();
	}

	private int step() throws Exception {
		return (byte) field(PurchaseMenu.class, menu, "purchaseStep");
	}

	/** OK twice on the chosen product: the dialog sends, the canvas pauses meanwhile, and a key resumes. */
	private void confirmTwice() throws Exception {
		key(FIRE, 2);
		assertEquals(98, GameCanvas2.state);
		// 48 is the MIDP code of the 0 key.
		key(48, 1);
		assertEquals(-20, GameCanvas2.state);
	}

	/** The next row, on a tap: pressed and released before the tick, as the start command does. */
	private void down() {
		key(DOWN, 1);
	}

	@Test
	public void unpaidPurchaseFailsToSendAndGivesNothing() throws Exception {
		talkBelow(-7);
		assertEquals(-20, GameCanvas2.state);
		confirmTwice();
		tick(40);
		assertEquals(3, step()); // "Gửi đi thất bại!"
		// A new game starts with 1000 gold, so an unpaid purchase leaves it as it was.
		assertEquals(1000, game.gold);
		key(BACK, 2);
		assertEquals(-10, GameCanvas2.state);
	}

	/** The level-up of the carried pets: one stats screen each, closed with OK. */
	private void statScreens() {
		until(() -> GameCanvas2.state == -21, 30, true);
		while (GameCanvas2.state == -21) {
			until(() -> GameCanvas2.state != -21 || game.subState == 1 && game.bannerX == 0, 30, true);
			key(FIRE, GameCanvas2.state == -21 ? 1 : 0);
		}
	}

	private static byte level() {
		return game.slots[0].attributes[2];
	}

	@Test
	public void paidProductsOfTheTownApplyTheirRewardsAndSaveTheGame() throws Exception {
		int level = level();
		Connector.setPaidForTest(true);
		talkBelow(-7);
		confirmTwice(); // 5000 kim
		tick(30);
		// 1000 at the start plus the 5000 bought.
		assertEquals(6000, game.gold);
		down();
		confirmTwice(); // 10 medals
		tick(30);
		assertEquals(20, game.badges);
		down();
		confirmTwice(); // the carried pets 5 levels up
		statScreens();
		tick(30);
		assertEquals(level + 5, level());
		// Reloaded from the save: the level-up was saved, not only applied.
		game.loadSlots(1, game.growthTable); // the party as saved
		assertEquals(level + 5, level());
		key(BACK, 1);

		key(RIGHT, 2);
		key(DOWN, 1);
		key(FIRE, 1);
		confirmTwice(); // the mount, kept in the purchases record
		until(() -> game.msgMode < 0 && game.bannerX == 0, 200, true);
		key(FIRE, 1);
		assertEquals(-10, GameCanvas2.state);
		assertEquals(10, GameContext.accessRecord(5, null, 1)[0]);
	}

	@Test
	public void paidReviveAfterALostBattleRestoresThePetsAndGoesOnFighting() throws Exception {
		int level = level();
		key(-1, 1);
		key(RIGHT, 12);
		key(-1, 1); // the encounter area of map 1
		for (int i = 0; i < 300 && GameCanvas2.state == -10; i++) {
			key(i % 2 == 0 ? DOWN : -1, 1);
		}
		until(() -> {
			for (int i = 0; i < game.slotCount; i++) {
				game.slots[i].stats[0] = (short) Math.min(game.slots[i].stats[0], 1); // too weak to last
			}
			GameContext.keyPressed(FIRE);
			return GameCanvas2.state == -20;
		}, 2000, true);
		// The FIRE pressed in the loop is dropped before the menu's own keys.
		GameContext.clearKeys();
		// The defeat's menu opens on row 3, which the paid confirm below buys.
		assertEquals(3, (byte) field(PurchaseMenu.class, menu, "selectedIndex"));
		Connector.setPaidForTest(true);
		confirmTwice();
		statScreens();
		assertEquals(-31, GameCanvas2.state);
		assertEquals(level + 5, level());
		// The first stat, cut to at most 1 above, is back up to stats[2].
		assertEquals(game.slots[0].stats[2], game.slots[0].stats[0]);
	}

	@Test
	public void paymentFromTheShippedConfigAndItsPriceRules() {
		PaymentInfo p = SmsPayment.buildPayment("406", "085", "02", null, 2);
		assertEquals("0000", p.chargeNumber);
		// TEST, then the three codes, then 000 where the fourth argument is null.
		assertEquals("TEST40608502000", p.chargeContent);
		assertEquals(2, p.price);
		assertEquals(1, p.messageCount);
		assertEquals("Tin nhắn thử, không thu phí.", p.reminder);
		assertEquals("", p.freeNumber);
		assertFalse(p.freeOnly);
		p = SmsPayment.buildPayment("406", "085", "01", "123", 6);
		assertEquals("TEST40608501123", p.chargeContent);
		// A price of 6 takes 3 messages, as 2 took 1.
		assertEquals(3, p.messageCount);
		// 0, the odd 3 and 32 are all refused with the same message.
		for (int price : new int[] {0, 3, 32}) {
			try {
				SmsPayment.buildPayment("406", "085", "01", null, price);
				fail("price " + price);
			} catch (IllegalArgumentException e) {
				assertEquals("Số tiền thanh toán không hợp lệ!", e.getMessage());
			}
		}
	}
}
