/*
 * Runs a pet-race betting minigame: the player picks a stake, a pet and an item, watches four
 * runners race up a scrolling track, and is paid if the chosen pet finishes first. handleInput
 * drives phases 0 to 2 and spends gold through the game canvas. update runs the countdown, race
 * and result in phases 3 and 4, and paint picks a screen by phase. All three share phase,
 * selection and the choices array, which carries each pick forward to the payout check. enter must
 * run first, since it loads the sprites and cloud image that paint reads.
 */
package unnamed;

import java.lang.reflect.Array;

import javax.microedition.lcdui.Image;

public final class BettingScene implements Stage {

	/**
	 * Index of the highlighted option in the current phase; setPhase copies it into choices before
	 * resetting it to 0.
	 */
	private byte selection;
	private Image cloudImage;
	/**
	 * Camera offset in track coordinates: every race-screen y is drawn as track y minus scrollY.
	 * During a race it starts at 210 and only decreases, clamped at 0.
	 */
	private short scrollY;
	private SpriteData[] sprites;
	private byte phase;
	private byte optionCount;
	/**
	 * In phase 3 it counts down 70 ticks before the runners move; in phase 4 it counts down from
	 * 5, and the result resolves when it reaches 3.
	 */
	private byte timer;
	/**
	 * Bit index set in game.playerState[4] on a win.
	 */
	private byte slot;
	/**
	 * Index of the next row of rates whose threshold has not yet triggered a speed change.
	 */
	private byte raceStep;
	/**
	 * Per-runner data handed to the sprite drawer; entry [2] is the runner's speed in track units
	 * per tick.
	 */
	private byte[][] petStats;
	/**
	 * [0] stake tier, [1] chosen pet, [2] chosen item, [3] winning runner, or -1 while the race is
	 * undecided.
	 */
	private byte[] choices;
	/**
	 * Per cloud: x, track y and leftward speed per frame.
	 */
	private short[][] clouds;
	private short[] rowY;
	/**
	 * Stake and payout pairs: tier k costs betCosts[2k] and pays betCosts[2k+1], so tier 1 stakes
	 * 300 and returns 350.
	 */
	private short[] betCosts;
	/**
	 * Each row holds a track-y threshold and a base speed; stepRace uses column 1 both as the
	 * random range and as the offset.
	 */
	private short[][] rates;
	public GameCanvas2 game;

	public BettingScene(GameCanvas2 game) {
		this.petStats = (byte[][]) Array.newInstance(byte.class, new int[] { 4, 3 });
		this.choices = new byte[] { 0, 0, 0, -1 };
		this.clouds = (short[][]) Array.newInstance(short.class, new int[] { 10, 3 });
		this.rowY = new short[4];
		this.betCosts = new short[] { 100, 120, 300, 350, 1000, 1200 };
		this.rates = new short[][] { { 450, 3, 8 }, { 390, 4, 9 }, { 270, 7, 6 }, { 210, 6, 10 } };
		this.game = game;
	}

	// Phase 0: rules and bet value, 1: pet choice, 2: item choice, 3: race, 4: result.
	private void setPhase(int newPhase) {
		byte cloud = 0;
		// Any value below 1 resets to the rules screen with three stake tiers; values above 3
		// change nothing.
		if (newPhase < 1) {
			this.selection = 0;
			this.phase = 0;
			this.optionCount = 3;
			this.game.setTextLines("Việc lựa chọn của bạn sẽ giúp bạn có cơ hội có được Sủng Vật mạnh cùng giá trị cược. Càng nhiều chiến thắng về sau phần thưởng càng nhiều!#nChú thích 1: Đầu tư 100 kim, sau chiến thắng sẽ được 120 kim.#nChú thích 2: Đầu tư 300 kim, sau chiến thắng sẽ được 350 kim.#nChú thích 3: Đầu tư 1000 kim, sau chiến thắng sẽ được 1200 kim.", 300, 0);
			this.game.setTextLines("Lưu ý 1#nLưu ý2#nLưu ý 3", 280, 1);
		} else if (newPhase == 1) {
			// Each later phase first stores the selection made in the phase it leaves, so
			// handleInput only has to call setPhase.
			this.choices[0] = this.selection;
			this.selection = 0;
			this.phase = 1;
			this.optionCount = 4;
			this.game.setTextLines("Mỗi một lần cung cấp hưng phấn mất 10 kim, là một cách để gia tăng độ hưng phấn.", 280, 0);
		} else if (newPhase == 2) {
			this.choices[1] = this.selection;
			this.selection = 0;
			this.phase = 2;
		} else if (newPhase == 3) {
			this.choices[2] = this.selection;
			this.selection = 0;
			this.phase = 3;
			// scrollY must be set before the cloud loop, because resetCloud places clouds relative
			// to it.
			this.scrollY = 210;
			this.raceStep = 0;
			// Clearing the winner matters, since update ends the race as soon as choices[3] is not
			// -1.
			this.choices[3] = -1;
			// With 70 ticks, the countdown drawn as timer / 20 reads 3, 2, 1, then 0 for the final
			// 19 ticks.
			this.timer = 70;
			byte runner = 0;
			// Track y 450 minus the starting scrollY of 210 puts every runner at screen y 240, the
			// bottom edge.
			while (runner < this.optionCount) {
				this.rowY[runner] = 450;
				runner++;
			}
			while (cloud < this.clouds.length) {
				resetCloud(cloud);
				cloud++;
			}
		}
	}

	private void drawBetMenu(int menuX, int menuY, int listHeight) {
		UiDrawer.getInstance().clearScreen();
		// The frame is inset by menuX on both sides and by menuY top and bottom; with paint's 10
		// and 10 it is 300 by 220.
		UiDrawer.getInstance().drawTabButton(menuX, menuY - 10, 320 - (menuX << 1), 240 - (menuY << 1), 4);
		UiDrawer.getInstance().drawStyledText("Xin mời lựa chọn Sủng Vật đặt cược: ", 19, menuY + 7 - 20, 0, 0, 0);

		for (byte i = 0; i < this.optionCount; i++) {
			int rowXOffset = i * 52;
			UiDrawer.getInstance().drawTabButton(57 + rowXOffset, menuY + 10, 44, listHeight, 1);
			// Only the highlighted pet animates, and only while pets are being chosen.
			UiDrawer.getInstance().drawAnimationStep(this.sprites[0], 0, 57 + rowXOffset + 22, menuY + 8 + listHeight, this.petStats[i], 0,
					this.phase == 1 ? (this.selection == i) : false);
			UiDrawer.getInstance().drawGlyphText(new StringBuffer().append("").append(i + 1).toString(), 57 + rowXOffset + 27, menuY + 20 + 12, 20, 2);
		}

		if (this.phase == 1) {
			UiDrawer.getInstance().drawBorderFrame(this.selection * 52 + 57, menuY + 10, 44, 76);
			UiDrawer.getInstance().drawScrollArrows(158, menuY + 20 + 49, 150, true, true);
		}

		UiDrawer.getInstance().drawStyledText("Độ hưng phấn: ", 19, menuY + 13 + listHeight, 0, 0, 0);
		GameCanvas2.drawSlots(6, 2, 76, menuY + 19 + listHeight);
		UiDrawer.getInstance().drawStringBlocks(this.game.tabLines0, 19, menuY + 20 + 12 + listHeight, 20, 0, 0);
		// The item row sits below the wrapped description at 20 pixels per line of tabLines0, so a
		// longer text pushes it down.
		int itemLabelY = listHeight + 16 + 20 + this.game.tabLines0.length * 20;

		UiDrawer.getInstance().drawStyledText("Xin mời chọn đạo cụ: ", 19, menuY + itemLabelY, 0, 0, 0);
		int itemY = itemLabelY + 20 + 3;
		for (byte i = 0; i < this.optionCount; i++) {
			int rowXOffset = i * 52;
			UiDrawer.getInstance().drawTabButton(57 + rowXOffset, menuY + itemY, 44, 34, 1);
			this.game.drawItemIcon(12, 62 + rowXOffset, menuY + itemY + 10, 0);
			UiDrawer.getInstance().drawStyledText(new StringBuffer().append("x").append(i).toString(), 78 + rowXOffset, menuY + itemY + 8, 0, 3, 1);
		}

		if (this.phase == 2) {
			UiDrawer.getInstance().drawBorderFrame(this.selection * 52 + 57, menuY + itemY, 44, 34);
			UiDrawer.getInstance().drawScrollArrows(156, menuY + itemY + 14, 141, true, true);
		}

		this.game.drawCurrency(160, 240, 3, false);
		// The second flag is false only in phase 1, the one menu phase whose input ignores back.
		UiDrawer.getInstance().drawCornerIcons(true, this.phase != 1);
	}

	private void drawRules(int menuX, int menuY, int listHeight, int rowHeight) {
		UiDrawer.getInstance().clearScreen();
		UiDrawer.getInstance().drawStyledText("Quy tắc trò chơi", 160, menuY + rowHeight + 2, 33, 3, 1);
		UiDrawer.getInstance().drawIcon(7, 118, menuY + rowHeight + 2, 40, 0);
		UiDrawer.getInstance().drawIcon(7, 198, menuY + rowHeight + 2, 36, 4);
		int topY = menuY + 2;
		UiDrawer.getInstance().drawTabButton(menuX, topY + rowHeight + 8, 320 - (menuX << 1), listHeight - 80, 4);
		UiDrawer.getInstance().drawTabButton(menuX, topY + rowHeight + 8 + listHeight + 5 - 80, 320 - (menuX << 1), rowHeight * 3, 4);
		UiDrawer.getInstance().drawStringBlocks(this.game.tabLines0, 19, topY + rowHeight + 10, rowHeight, 0, 0);
		UiDrawer.getInstance().drawStyledText("Xin mời lựa chọn giá trị cược: ", 19, topY + rowHeight + 6 + listHeight + 7 - 80, 0, 0, 0);

		for (byte i = 0; i < this.optionCount; i++) {
			int rowXOffset = i * 67;
			UiDrawer.getInstance().drawTabButton(52 + rowXOffset, rowHeight * 2 + topY + 6 + listHeight + 15 - 80, 38, rowHeight + 4, 1);
			// tabLines1 is filled by setTextLines in phase 0 and is indexed here from 0 to
			// optionCount - 1.
			UiDrawer.getInstance().drawStyledText(this.game.tabLines1[i].toString(), 54 + rowXOffset, rowHeight * 2 + topY + 6 + listHeight + 15 - 80, 0, 3, 0);
		}

		// Stake boxes are 67 pixels apart, so selection 2 frames the box at x 186.
		UiDrawer.getInstance().drawBorderFrame(this.selection * 67 + 52, rowHeight * 2 + topY + 6 + listHeight + 15 - 80, 38, rowHeight + 4);
		UiDrawer.getInstance().drawScrollArrows(156, rowHeight * 3 + topY + 6 + listHeight + 7 - 80, 156, true, true);
		this.game.drawCurrency(160, 240, 3, false);
		UiDrawer.getInstance().drawCornerIcons(true, true);
	}

	private boolean isOffScreen(int x, int y) {
		// A cloud is recycled once it is more than 40 pixels past the left edge, or more than 260
		// below the camera on the 240-pixel screen.
		return x < -40 || y - this.scrollY > 260;
	}

	private void resetCloud(int index) {
		short[] cloud = this.clouds[index];
		// Clouds respawn beyond the right edge, from x 320 upward.
		cloud[0] = (short) (320 + GameContext.getInstance().random(160));
		int startY = this.scrollY - 80;
		// The gap grows with index, so cloud 0 starts at scrollY - 80, above the screen, and the
		// others fall further down.
		cloud[1] = (short) (startY + (index * (55 + GameContext.getInstance().random(25))));
		cloud[2] = (short) (GameContext.getInstance().random(5) + 2);
	}

	private void releaseResources() {
		this.sprites = null;
		this.choices = null;
		this.betCosts = null;
		this.petStats = null;
		this.rowY = null;
		this.cloudImage = null;
		this.clouds = null;
		this.rates = null;
	}

	private void drawRace() {
		UiDrawer.getInstance().fillColorRect(5423359, 0, 0, 320, 240);
		// Clouds move inside the paint path, so their drift follows the frame rate rather than
		// update.
		moveClouds();
		drawBackground();

		for (byte i = 0; i < this.optionCount; i++) {
			UiDrawer.getInstance().drawGlyphText(new StringBuffer().append("").append(i + 1).toString(), i * 52 + 19 + 22, 20 - this.scrollY, 1, 2);
			UiDrawer.getInstance().drawAnimationStep(this.sprites[0], 1, i * 52 + 19 + 22, this.rowY[i] - this.scrollY, this.petStats[i], 0, true);
		}

		// The countdown shows only before the start; phase 4 also paints through here, without it.
		if (this.phase == 3 && this.timer != 0) {
			UiDrawer.getInstance().drawGlyphText(new StringBuffer().append("").append(this.timer / 20).toString(), 155, 120, 0, 2);
		}
	}

	// Once any runner passes the current threshold, all runners get new random speeds.
	private void stepRace() {
		// After the last row of rates, speeds stay fixed for the rest of the race.
		if (this.raceStep < this.rates.length) {
			byte j;
			for (j = 0; j < 4 && this.rowY[j] > this.rates[this.raceStep][0]; j++)
				;
			// On the first race tick every runner sits at 450, which equals rates[0][0], so all
			// speeds are set before anyone moves.
			if (j < 4) {
				int runner = 0;
				while (runner < 4) {
					byte[] stats = this.petStats[runner];
					// Speed is base plus random(base), so each row's base sets both the minimum
					// speed and its spread.
					stats[2] = (byte) (GameContext.getInstance().random(this.rates[this.raceStep][1]) + this.rates[this.raceStep][1]);
					runner++;
				}
				// Only one threshold is consumed per tick, even if runners have passed several.
				this.raceStep = (byte) (this.raceStep + 1);
			}
		}
	}

	private void moveClouds() {
		for (int i = 0; i < this.clouds.length; i++) {
			// Clouds are drawn before moving, so each frame shows their position from before this
			// step.
			UiDrawer.getInstance().drawImage(this.cloudImage, this.clouds[i][0], this.clouds[i][1] - this.scrollY, 0);
		}
		for (int i = 0; i < this.clouds.length; i++) {
			if (isOffScreen(this.clouds[i][0], this.clouds[i][1])) {
				resetCloud(i);
			} else {
				short[] cloud = this.clouds[i];
				// A cloud's track y never changes, so scrolling alone carries it down the screen.
				cloud[0] = (short) (cloud[0] - this.clouds[i][2]);
			}
		}
	}

	private void drawBackground() {
		// Two end pieces at x 0 and 320 frame eight middle tiles spaced 35 apart, all at fixed
		// track y so they scroll with the camera.
		UiDrawer.getInstance().drawAnimationSprite(this.sprites[1], 0, 0, 40 - this.scrollY, 0, 0);

		for (int i = 0; i < 8; i++) {
			UiDrawer.getInstance().drawAnimationSprite(this.sprites[1], 1, i * 35 + 35, 44 - this.scrollY, 0, 0);
		}

		UiDrawer.getInstance().drawAnimationSprite(this.sprites[1], 0, 320, 40 - this.scrollY, 1, 0);
	}

	@Override
	public final void paint() {
		if (this.phase == 0) {
			drawRules(10, 0, 220, 17);
		} else {
			// Phases 3 and 4 both draw the race, so the track stays visible while the result
			// message runs.
			if (this.phase == 1 || this.phase == 2) {
				drawBetMenu(10, 10, 76);
			} else {
				drawRace();
			}
		}
	}

	@Override
	public final void enter(int scene, int slot) {
		this.slot = (byte) slot;
		this.sprites = new SpriteData[3];
		this.sprites[0] = GameContext.getInstance().loadSprite("data/npc0/67", true);
		this.sprites[1] = GameContext.getInstance().loadSprite("data/brow/m1", true);
		this.cloudImage = GameContext.getInstance().loadImage("data/cloud");
		// scene picks the starting phase through setPhase, so 0 opens the rules screen.
		setPhase(scene);
	}

	@Override
	public final boolean handleInput() {
		boolean done = false;
		if (!GameContext.getInstance().noKeyPressed()) {
			if (this.phase == 0) {
				if (GameContext.getInstance().isHorizontal()) {
					this.selection = GameContext.getInstance().cycle(this.selection, 0, this.optionCount - 1);
				} else {
					// The stake is charged before leaving the rules screen, e.g. betCosts[2] = 300
					// for selection 1. If spendCurrency refuses, the phase stays 0 and the same
					// press is tested as back.
					if (GameContext.getInstance().isFirePressed() && this.game.spendCurrency(this.betCosts[this.selection << 1], true)) {
						setPhase(1);
					} else {
						if (GameContext.getInstance().isBackPressed()) {
							// Releasing drops all arrays, so this scene must be set up again
							// through enter before further use.
							releaseResources();
							done = true;
						}
					}
				}
			} else if (this.phase == 1) {
				if (GameContext.getInstance().isHorizontal()) {
					this.selection = GameContext.getInstance().cycle(this.selection, 0, this.optionCount - 1);
				} else {
					if (GameContext.getInstance().isFirePressed()) {
						setPhase(2);
					}
				}
			} else if (this.phase == 2) {
				if (GameContext.getInstance().isHorizontal()) {
					this.selection = GameContext.getInstance().cycle(this.selection, 0, this.optionCount - 1);
				} else {
					// Item k costs 10k gold, so item 0 is free; on failure the press falls through
					// to the back test.
					if (GameContext.getInstance().isFirePressed() && this.game.spendCurrency(this.selection * 10, true)) {
						setPhase(3);
					} else {
						if (GameContext.getInstance().isBackPressed()) {
							this.selection = this.choices[1];
							// Setting phase directly, not through setPhase, keeps the stored stake
							// and the four-option count, and returns the cursor to the pet chosen
							// before.
							this.phase = 1;
						}
					}
				}
			}
		}
		return done;
	}

	@Override
	public final void update() {
		if (this.phase == 3) {
			if (this.timer == 0) {
				stepRace();
				// A winner found on the previous tick ends the race here, before anyone moves
				// again.
				if (this.choices[3] != -1) {
					this.timer = 5;
					this.phase = 4;
				} else {
					// followed ends as the highest-index runner in the top half of the screen, and
					// the camera climbs at that runner's speed.
					int followed = -1;
					byte runner = 0;
					while (runner < 4) {
						// Runners move up the track by lowering rowY, by their speed in
						// petStats[runner][2] each tick.
						this.rowY[runner] = (short) (this.rowY[runner] - this.petStats[runner][2]);
						if (this.rowY[runner] - this.scrollY < 120) {
							followed = runner;
						}
						// The first runner checked below track y 70 wins, so a tie on the same
						// tick goes to the lower index.
						if (this.rowY[runner] < 70 && this.choices[3] == -1) {
							this.choices[3] = runner;
						}
						runner++;
					}
					if (followed != -1) {
						this.scrollY -= this.petStats[followed][2];
					}
					if (this.scrollY < 0) {
						this.scrollY = 0;
					}
				}
			} else {
				this.timer = (byte) (this.timer - 1);
			}
		} else if (this.phase == 4) {
			// The result resolves once, on the third update after the race ends, as the timer goes
			// 5, 4, then 3.
			if (this.timer == 3) {
				if (this.choices[3] == this.choices[1]) {
					// The stake was already spent, so a win on tier 0 pays 120 for a net gain of
					// 20.
					this.game.gold += this.betCosts[(this.choices[0] * 2) + 1];
					this.game.showMessage(new StringBuffer().append("Đạt được: ").append(this.betCosts[(this.choices[0] * 2) + 1]).append("Kim").toString(), 0);
					this.game.playerState[4] |= 1 << this.slot;
				} else {
					this.game.showMessage("Rất tiếc, không đúng.", 0);
				}
			}
			if (this.timer > 0) {
				this.timer = (byte) (this.timer - 1);
			} else if (this.timer == 0 && this.game.msgMode == 0) {
				setPhase(0);
			}
		}
	}
}
