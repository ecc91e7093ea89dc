/*
 * Runs the battle, pet list, inventory, shop, egg hatching, evolution, pet book and system menu
 * screens from one static state code, which paint, updateState and handleKeys each switch on. The
 * screens share several fields: grid[0] holds the selected row and the scroll, cursor holds a
 * popup row or -1, and battleMode, direction and subState hold the mode and step. initLevel sets
 * up a battle: it builds both SlotTables, sets state -30 and starts a GameThread in mode 1. State
 * -50 plays the entry, then state -31 steps activeTurn through commands, turn order, casting,
 * effects, rewards and experience. The level-up report (-15) and resetHatch lead back through
 * state -11 to the map state -10.
 */
package unnamed;
import java.lang.reflect.Array;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Battle screen, phase flow, turn handling, and combat formulas.
/**
 * Battle and menu screen logic built on MenuScreen: skill learning, evolution requirements, party
 * slot management and battle power calculation.
 *
 * Game screen handling menus, the shop, pet evolution and the inventory.
 *
 * Menu screen that drives several game modes from the shared static state code; updateState runs
 * per-tick logic and handleKeys runs key handling for the same codes.
 */
public final class GameCanvas2 extends MenuScreen
{
	/**
	 * State codes are compared against literal values in updateState and handleKeys, so changing
	 * a code here means changing every case label that uses it.
	 */
	public static int state = 1;
	/**
	 * The activeTurn saved while a new enemy member enters after a knockout. checkRoundEnd resumes
	 * from it when it holds -3 or -2, and then clears it to 0.
	 */
	private byte hatchStep;
	/**
	 * Encounter kind, set through setBattleKind. Kinds 0 and 3 give enemies their levels from
	 * enemySpecs and 1.5 times the experience. Kind 4 allows escape and the weighted enemy skill
	 * pick. Only kinds 1 and 4 accept capture items. Above 2 the enemy slides in; below 2 it uses
	 * the ball entry.
	 */
	private byte battleKind;
	/**
	 * Animation row, or offset added to a species row, for the actor 1 preview. A value of 1 plays
	 * that row once without looping, and the draw that finishes it sets the field back to 0. Some
	 * screens raise it to 1 again every 51 ticks. The hatch screen stores a whole row here.
	 */
	private byte blinkFlag;
	/**
	 * Player side of the battle, wrapping the party array. initLevel creates it and
	 * clearBattleData nulls it, so battle drawing must not run between those calls.
	 */
	public SlotTable playerUnit;// con dang danh
	/**
	 * Scratch text for the float label that showEffects is drawing at the moment; it is reset to
	 * empty on each call.
	 */
	public String caption;
	/**
	 * Enemy slide-in offset for battle kinds above 2. It is set to 63 and approached to 0 by 4 per
	 * frame, after which the enemy stands at x 257 and its entry stage becomes 2.
	 */
	public short attackStep;
	/**
	 * Save screen flag. It is false until updateState has run saveProgress in state 100 and true
	 * afterwards, so paint can switch to the success dialog and updateState can count down before
	 * returning to the map.
	 */
	private boolean battleEnded;
	/**
	 * Element names, indexed by a pet's attributes[3] or by growth column 6 of a species.
	 */
	public StringBuffer elementNames[];
	public Image sprites[];
	/**
	 * One row per enemy: species and level, then for battle kinds 0 and 3 columns 2 to 4 for
	 * setTier, or column 4 alone for setLevel when the species has no element. createUnits
	 * consumes the table and nulls it.
	 */
	public byte enemySpecs[][];
	/**
	 * Seven shorts per party position. Entries 0 to 5 hold the stat gains shown in the level-up
	 * report, entry 2 also holds the experience caption during the award, and entry 6 holds the
	 * level at battle start. showStatBonus briefly reuses the field as a one-by-six table.
	 */
	public short expTable[][];
	public SlotTable enemy;
	/**
	 * Item icon sheet loaded by loadItemData; drawItemIcon cuts each icon out of it with
	 * iconRects.
	 */
	private Image background;
	/**
	 * Horizontal offset of the message panel. showMessage sets it to 320 and scrollMessage decays
	 * it to 0, and handleKeys accepts the dismissing fire only at 0. The level-up report reuses it
	 * as the slide offset of its banner image.
	 */
	public short bannerX;
	public byte bannerBytes[];
	private Image statusImages[];
	public byte trainerParty[][];
	/**
	 * Shop prices read from shop.d: row 0 is indexed by item id, row 1 by badge-shop row.
	 * updateInput drops the table when the shop closes.
	 */
	private short prices[][];
	public byte cursorIndex;
	/**
	 * Side whose turn it is. setActiveSide sets it together with activeUnit, which is always the
	 * other side.
	 */
	public SlotTable attacker;
	/**
	 * Horizontal distance of the thrown capture ball from the enemy. resetDefaults sets it to 221,
	 * state -19 closes it by 8 per frame, and the capture roll happens once it reaches 0.
	 */
	public short ballOffset;
	/**
	 * Encounter data from loadMap: [0] default terrain, [1] lowest level, [2] level spread, [3]
	 * onwards the species pool that rollRange picks from.
	 */
	public byte itemBytes[];
	private Image ballImages[];
	/**
	 * One row per original party position: [0] is 1 while a level-up waits to be shown in the
	 * report, and [1] holds the skill learned at that level, or -1.
	 */
	public byte levelUpData[][];
	public byte targetIndex;
	public SlotTable activeUnit;
	/**
	 * Vertical speed of the thrown ball in state -19. It starts at -20, is added to panelHeight
	 * each frame and grows by 2 toward 17, so the ball first rises and then falls.
	 */
	public short panelStep;
	/**
	 * [0] counts the pets that took part in the battle, and entries 1 onwards hold their
	 * attributes[1] ids. The experience step walks these entries in order, so a pet that never
	 * fought gets nothing.
	 */
	public byte activeList[];
	private Image battleImages[];
	/**
	 * Per species: [0] is the NPC sprite id loaded by loadNpcSprite, and [1] is the animation
	 * group, whose rows start at group times 3.
	 */
	public byte speciesSprites[][];
	public short panelHeight;
	/**
	 * Percent values indexed by trait number, used by the trait checks in damage, status, regen
	 * and bleed and by the stat bonuses.
	 */
	public byte bonusPercents[];
	/**
	 * Per species: columns 0 to 4 hold base values and columns 7 to 11 hold gains per ten levels,
	 * for stats[2], [3], [5], [6] and [7] in that order. Column 5 is the orb count, column 6 the
	 * element, and column 12 is shown in the egg preview.
	 */
	public byte growthTable[][];
	/**
	 * Number of entries in the list on screen: pets, book entries or items. In the shop quantity
	 * step it is the largest quantity that can be bought or sold.
	 */
	public byte actionCost;
	/**
	 * Experience pool computed by computeTotalPower; awardExperience uses it as the base of each
	 * pet's award.
	 */
	public short baseValue;
	/**
	 * Trainer level needed for items 35 and above, indexed by item id minus 35. getIndexValue
	 * reads the same table for skills above 25, which line up with items as skill id plus 9.
	 */
	public byte requiredLevels[];
	public byte pendingPage;
	public byte musicIds[];
	private StringBuffer placeNames[];
	/**
	 * Type 2 NPC ids whose sprites load with byteData false; hasByteSprite checks this list.
	 */
	public byte shortSpriteNpcs[];
	private StringBuffer descTexts[];
	/**
	 * Shop stock: per tab, the item id sold at each row.
	 */
	private byte itemIds[][];
	/**
	 * Step within the current state, with a meaning per screen. Examples are the hatch and evolve
	 * reveal frames (2 to 13, then -1), the egg browse state -2, the experience sub-steps and the
	 * report pause.
	 */
	public byte subState;
	private StringBuffer itemNames[];
	/**
	 * Four bytes per icon id: x, y, width and height inside the item sheet.
	 */
	private byte iconRects[][];
	private StringBuffer monsterNames[];
	private StringBuffer abilityNames[];
	/**
	 * Pet book species ids per category, loaded from book.d and released when the book closes.
	 */
	private byte bookSections[][];
	public byte listOffset;
	private StringBuffer abilityDescriptions[];
	/**
	 * Chest loot table: per row, pairs of item id and cumulative roll threshold. initSelection
	 * reloads it each time the inventory opens.
	 */
	private byte boxTable[][];
	private StringBuffer skillDescriptions[];
	/**
	 * Message state. A positive value counts frames once the panel has arrived and blocks keys
	 * meanwhile; a negative value waits for fire; 0 means no message.
	 */
	public byte msgMode;
	private StringBuffer skillNames[];
	/**
	 * Per skill or item id: [0] a power multiplier or percent, [1] the energy cost, [2] a status
	 * or drain chance, [3] a status id or drain percent. Some rows belong to held items, such as
	 * 33, 34, 38 and 48.
	 */
	private byte actionParams[][];
	/**
	 * Message placement: 0 centres the panel by its line count, 1 puts it at a fixed lower
	 * position.
	 */
	public byte align;
	private StringBuffer descriptions[];
	/**
	 * Skill granted to a newly unlocked slot. The row is the slot number minus 1 and the column is
	 * the pet's element; slot 0 always gets skill 25.
	 */
	private byte levelSkillIds[][];
	public byte menuCounter;
	private byte speciesPlaces[][];
	/**
	 * Background image index for drawHeader, normally an element or a terrain number from 0 to 4.
	 */
	public byte currentType;
	/**
	 * Per species: [0] the mutation target (0 or less when there is none), [1] the normal
	 * evolution target, then pairs of item id and required count from index 2.
	 */
	private byte materialIds[][];
	/**
	 * Skill being learned, or the skill chosen for a newly unlocked slot; -1 when none.
	 */
	public byte pendingSkill;
	public byte animPhase = 0;
	public int gold;
	public int badges;
	/**
	 * Where the pet and item screens were opened from: 1 the system menu, -1 battle, -2 a
	 * voluntary switch in battle, 2 egg selection. resetBattle sets it to 0.
	 */
	public byte direction = 1;
	public byte menuSel = 0;
	public byte cursor;
	/**
	 * In battle, the side whose turn it is (1 player, 0 enemy). In menus it names the screen mode,
	 * for example 3 report, 4 party, 6 storage, 13 learning, 15 item use, 16 egg menu, 17 egg
	 * slots.
	 */
	public byte battleMode;
	/**
	 * Battle step for state -31, switched on by updateBattle, drawPhaseOverlay and
	 * handleBattleInput. Negative values are the animation and effect steps; 2 to 5 and 9 are
	 * input and turn-order steps.
	 */
	private byte activeTurn;
	public byte confirmFlag = 0;
	/**
	 * Pending confirmation. 1 is a yes/no dialog in the pet, shop and system screens, and 2 and 3
	 * are the system menu's other prompts; 0 means nothing is pending.
	 */
	public byte cancelFlag;
	/**
	 * Number of visible rows in the current list; moveCursor and clampCursor keep the scroll
	 * inside it.
	 */
	public byte maxSlots;
	/**
	 * In the pet book, the total number of entries in earlier categories, added to the entry
	 * numbers shown so numbering runs on across categories.
	 */
	private byte addToParty = 0;
	/**
	 * Six-frame x shifts for the rows around the selection while the pet book list scrolls.
	 * drawPetList indexes the frame by offset.
	 */
	private byte curveTable[][] = {
		{
			15, 14, 10, 6, 3, 1
		}, {
			23, 23, 22, 21, 20, 18
		}, {
			15, 18, 20, 21, 22, 23
		}, {
			0, 0, 1, 5, 9, 12
		}, {
			0, 1, 3, 6, 11, 14
		}, {
			15, 18, 20, 21, 22, 23
		}, {
			23, 23, 22, 21, 20, 18
		}, {
			15, 14, 10, 6, 3, 1
		}
	};
	/**
	 * First line of the scrolling description in drawScreen.
	 */
	private int counter = 0;
	/**
	 * Frames since the description last scrolled; every 21 frames it moves on a line.
	 */
	private int descTimer = 0;
	/**
	 * Unit price of the chosen shop row, or the sale value of a pet from computeSellPrice.
	 */
	public int itemValue = 0;
	/**
	 * Counts frames until blinkFlag is raised to 1 again.
	 */
	private byte blinkCounter = 0;
	/**
	 * Cap on attributes[6] (the excitement value): 100 for lower tiers and 120 for higher ones.
	 */
	private byte excitementCaps[] = {
		100, 120
	};
	/**
	 * Per-frame vertical steps of the first two float labels. The array length sets the label
	 * lifetime, and the steps add up to +2 pixels.
	 */
	public byte bounceOffsets[] = {
		-6, -4, -3, -2, -1, 0, 1, 2, 3, 4, 8, -3, 2, -1, 1, 1
	};
	/**
	 * Two element ids per element row, indexed by the attacker's attributes[3]; typeMatchup
	 * compares the first with the defender's element.
	 */
	private byte gridTable[][] = {
		{
			2, 3
		}, {
			3, 4
		}, {
			4, 0
		}, {
			0, 1
		}, {
			1, 2
		}
	};
	/**
	 * Hit chance of the last resolveAttack roll, in percent.
	 */
	private int hitChance = 0;
	public byte defaultDir = -2;
	public int evolveCount = 0;
	public SpriteData[] actors;
	public SpriteData[] battleSprites;
	/**
	 * Frame and tick counters per effect channel, one per battleSprites entry; restartBattleSprite
	 * zeroes a channel.
	 */
	private short[] frameIndex;
	private short[] frameTicks;
	/**
	 * Nonzero marks a special battle. At its end the flag is cleared, and a value of 2 also writes
	 * the result to mapScene.battleResult.
	 */
	public byte actionType = 0;
	/**
	 * One flag per party position. It is set to false once the can-evolve notice has named that
	 * pet, so each pet is listed once.
	 */
	private boolean[] activeFlags;
	/**
	 * Frame and tick counters for the two actor channels: 0 enemy side, 1 player side or preview.
	 */
	private byte animIndex[] = new byte[2];
	private byte animTicks[] = new byte[2];
	public String messages[] = {
		"K\u1ebb \u0111\u1ecbch xu\u1ea5t hi\u1ec7n, chi\u1ebfn \u0111\u1ea5u!", "Th\u1eddi \u0111i\u1ec3m th\u1eed th\u00e1ch, hu\u1ea5n luy\u1ec7n s\u01b0!", "Nhi\u1ec7t t\u00ecnh thu th\u1eadp S\u1ee7ng V\u1eadt!"
	};
	/**
	 * Set after the first round so the low-excitement warning shows once; a pet switch resets it.
	 */
	public byte actionFlag = 0;
	/**
	 * Last skill row chosen in battle, restored when the skill list opens again.
	 */
	public byte skillCursor = 0;
	/**
	 * Eight skill ids sorted in descending order by sortSlots(Character), with the number of
	 * filled entries in [8].
	 */
	private byte[] skillList;
	/**
	 * Soft-key bar offset: 0 when shown, -124 when hidden.
	 */
	public byte bannerOffset = -124;
	public MapScene mapScene;
	private StringBuffer[] textBuffers;
	private byte subPhase = 0;
	/**
	 * Setting this to -1 lets the -30 transition finish after eight ticks.
	 */
	public byte status;
	/** GameThread's work: 0 the whole game (new or saved), 1 a battle. */
	public byte startMode;
	public byte hasStat = 0;
	public byte scrollArr = 0;
	/**
	 * Place-name banner position. scrollBanner counts it down every frame and stops drawing at
	 * -20.
	 */
	public byte bannerY;

	/**
	 * Constructs a GameCanvas2 instance.
	 */
	public GameCanvas2(GameCanvas canvas, String unused)
	{
		// Starting purse and list defaults: cursor -1 means no popup is open, and the first lists
		// show eight rows.
		gold = 1000;
		badges = 10;
		cursor = -1;
		battleMode = 0;
		activeTurn = 0;
		cancelFlag = 0;
		maxSlots = 8;
		// actors[0] holds the enemy-side or screen NPC sprite and actors[1] the player-side or
		// preview sprite. battleSprites holds up to six effect groups, one per skill row.
		actors = new SpriteData[2];
		battleSprites = new SpriteData[6];
		frameIndex = new short[6];
		frameTicks = new short[6];
		// One active flag per party position; all start true so every pet can be named by the
		// evolve notice.
		activeFlags = new boolean[] {
			true, true, true, true, true
		};
		skillList = new byte[9];
		this.resourceLoader = canvas;
		mapScene = null;
		mapScene = new MapScene(this);
		// Ball, item and battle images load only when not already present, so later calls skip
		// them.
		loadImages();
		UiDrawer.getInstance().loadAssets();
		createBuffer();
	}

	/**
	 * Key handling for the inventory (state 25). With cursor -1 the keys move within the list and
	 * across tabs; otherwise the item popup takes them through updateItemMenu.
	 */
	private void processSelection()
	{
		if(!GameContext.noKeyPressed())
			if(cursor == -1)
			{
				// Fire opens the action popup for the item under the row, but only on a tab that
				// has items.
				if(GameContext.isFirePressed() && counts[tabMode] > 0)
					showSkillMenu(tabMode, grid[0][0]);
				else
				{
					if(GameContext.isHorizontal())
					{
						// Each tab keeps its row in cooldowns and its scroll in delays, so
						// switching tabs restores where the player left each one.
						tabMode = GameContext.cycle(tabMode, 0, labels.length - 1);
						grid[0][1] = delays[tabMode];
						grid[0][0] = cooldowns[tabMode];
					} else
					{
						// Back returns to where the inventory was opened from: battleMode 9 to the
						// pet status view, direction -1 to the battle commands, direction 2 to the
						// egg menu, and anything else to the system menu.
						if(GameContext.isBackPressed())
							if(battleMode == 9)
							{
								battleMode = 5;
								// selectedIndex is set to 0 right after being assigned, so
								// cursorIndex is not kept here.
								selectedIndex = cursorIndex;
								selectedIndex = 0;
								openPetStatus();
							} else
							if(direction == -1)
							{
								battleMode = 1;
								initMenuItems();
								// The front pet's sprite goes back into actor 1 because the battle
								// screen draws the player from that slot.
								loadNpcSprite(2, speciesSprites[slots[0].attributes[0]][0], 1);
								// The loot table is dropped on leaving; initSelection reads it
								// again from box.d.
								boxTable = null;
							} else
							if(direction == 2)
							{
								state = -10;
								resourceLoader.reset();
								openEggMenu(0);
							} else
							{
								setPhase(0);
								enterMenu(2);
								boxTable = null;
							}
						else
						{
							if(GameContext.isVertical())
							{
								if(counts[tabMode] > 0)
									GameContext.getInstance().moveCursor(grid[0], 0, counts[tabMode], maxSlots);
								// Saved after every move so the next visit to this tab starts at
								// the same row.
								cooldowns[tabMode] = grid[0][0];
								delays[tabMode] = grid[0][1];
							}
						}
					}
				}
			} else
				updateItemMenu();
	}

	/**
	 * Storage menu (state 65): the three rows set by openStorageMenu, with the popup cursor
	 * highlighted.
	 */
	private void drawStorage()
	{
		UiDrawer.drawOutlinedBox(114, 72, 92, 136, 0);
		drawMenuItems(tabLines3, 137, 100, 46, 2, 0, cursor);
		UiDrawer.drawStyledText("L\u01b0u tr\u1eef S\u1ee7ng V\u1eadt", 160, 74, 17, 1, 1);
		UiDrawer.getInstance().drawCornerIcons(true, true);
	}

	/**
	 * Paints the hatching screens. In battleMode 16 it is the egg menu popup; otherwise it is the
	 * viewer of the five egg slots, showing progress and materials, and after a hatch the new
	 * pet's stats.
	 */
	private void drawHatching()
	{
		if(battleMode == 16)
			drawMenuItems(tabLines3, 103, 120 - (tabLines3.length >> 1) * 20, 114, 1, 0, cursor);
		else
		{
			UiDrawer.getInstance().clearScreen();
			drawHeader(currentType, 1, 75, 0, 302);
			// Slot number shown as cursor plus 1 out of five.
			UiDrawer.drawStyledText((new StringBuffer()).append(cursor + 1).append("/").append(5).toString(), 10, 73, 36, 0, 2);
			// getSlotType -2 marks an empty slot; a filled slot shows its species' element name
			// before the egg label.
			UiDrawer.drawStyledText(getSlotType(cursor) != -2 ? (new StringBuffer()).append((Object) elementNames[growthTable[getPrimaryStat(cursor)][6]]).append("Tr\u1ee9ng S\u1ee7ng V\u1eadt").toString() : "V\u1ecb tr\u00ed n\u00e0y hi\u1ec7n v\u1eabn c\u00f2n tr\u1ed1ng", 77, 77, 0, 1, 0);
			if(getSlotType(cursor) != -2)
			{
				// subState walks from 0/1 (egg animation) through 2..13 (twelve effect frames) and
				// then to -1, the finished state. The check at 14 below makes the wrap happen
				// exactly once.
				if(subState < 2 && drawAnimation(1, 1, blinkFlag, 257, 64, subState != 1, 0))
				{
					loadNpcSprite(2, speciesSprites[getPrimaryStat(cursor)][0], 1);
					subState = 2;
				} else
				if(subState > 1 && subState < 14)
				{
					// The reveal shift grows from 0 to 11 as subState goes from 2 to 13, widening
					// drawGauge's strips until the pet is fully shown.
					drawGauge(speciesSprites[getPrimaryStat(cursor)][1], 1, 257, 64, 80, 77, 15, subState - 2, 0);
					if(++subState == 14)
						subState = -1;
					// From here on, the looping draw above uses the hatched species' first
					// animation row.
					blinkFlag = (byte)(speciesSprites[getPrimaryStat(cursor)][1] * 3);
				}
				if(subState != -1)
				{
					String progressText = (new StringBuffer()).append(getSlotValue(cursor, 1)).append("/").append(getSlotValue(cursor, 3)).toString();
					UiDrawer drawer = UiDrawer.getInstance();
					short barValue = GameContext.scale(getSlotValue(cursor, 1), 258, getSlotValue(cursor, 3));
					drawer.drawProgressBar(20, 115, 260, barValue, GameContext.scale(getSlotValue(cursor, 1), 258, getSlotValue(cursor, 3)), 2);
					// Centres the text at 8 pixels per character: "12/30" starts at 20 + (260 -
					// 40) / 2 = 130.
					UiDrawer.getInstance().drawGlyphText(progressText, 20 + (260 - progressText.length() * 8 >> 1), 121, 0, 0);
					UiDrawer.drawStyledText(getSlotValue(cursor, 1) != getSlotValue(cursor, 3) ? "\u0110ang \u1ea5p tr\u1ee9ng..." : "\u1ea4p tr\u1ee9ng xong", 150, 121, 17, 3, 1);
					UiDrawer.drawStyledText("T\u00e0i li\u1ec7u c\u1ea7n \u0111\u1ec3 th\u1ef1c hi\u1ec7n \u1ea5p tr\u1ee9ng", 150, 140, 17, 3, 1);
					drawRequirements(getPrimaryStat(cursor), 25, 163, 23);
				} else
				{
					// Third column takes the last entry of the first two
					String columns[] = {
						tabLines0[2].toString(), tabLines1[2].toString()
					};
					UiDrawer.drawTextRange(tabLines0, 26, 105, 0, 2, 25, 3, 0);
					UiDrawer.drawTextRange(tabLines1, 126, 105, 0, 2, 25, 3, 0);
					UiDrawer.drawTextRange(columns, 220, 105, 0, 2, 25, 3, 0);
					UiDrawer.drawStyledText("\u0110\u1eb3ng c\u1ea5p: ", 96, 165, 0, 3, 1);
					// Orb count from growth column 5 of the hatched species.
					drawOrbRow(growthTable[getPrimaryStat(cursor)][5], 142, 170, 0);
				}
				// An egg is ready when its progress (value 1) equals its target (value 3).
				if(getSlotValue(cursor, 1) == getSlotValue(cursor, 3))
				{
					UiDrawer.drawStyledText("Nh\u1ea5n n\u00fat 5 ho\u00e0n th\u00e0nh \u1ea5p tr\u1ee9ng", 20, 199, 0, 0, 0);
				}
			}
			// Arrows show only while the slots are being browsed.
			if(subState == -2)
				UiDrawer.getInstance().drawScrollArrows(158, 87, 152, true, true);
			UiDrawer.getInstance().drawCornerIcons(false, subState != -1);
		}
	}

	private void handleHatchInput()
	{
		if(!GameContext.noKeyPressed())
			if(battleMode == 16)
			{
				// In the egg menu popup, up and down cycle through the three labels.
				if(GameContext.isVertical())
				{
					cursor = GameContext.cycle(cursor, 0, tabLines3.length - 1);
				} else
				{
					if(GameContext.isFirePressed())
					{
						// Labels are matched by their text, so they must equal the ones given in
						// openEggMenu.
						if(GameContext.matches(tabLines3[cursor], "Tra x\u00e9t \u1ea5p tr\u1ee9ng"))
						{
							// Mode 17 opens the slot viewer at slot 0 with NPC sprite 56 in actor
							// 0.
							battleMode = 17;
							cursor = 0;
							loadNpcSprite(0, 56, 1);
							// An empty slot uses its index as background; an egg uses its element
							// and also gets animation row element + 23.
							if(getSlotType(cursor) == -2)
								currentType = cursor;
							else
							{
								currentType = growthTable[getPrimaryStat(cursor)][6];
								blinkFlag = (byte)(currentType + 23);
							}
						} else
						{
							if(GameContext.matches(tabLines3[cursor], "L\u1ef1a ch\u1ecdn tr\u1ee9ng"))
							{
								// direction 2 limits the inventory to the egg tab, where the popup
								// offers hatching.
								direction = 2;
								initSelection(3);
							} else
							{
								if(GameContext.matches(tabLines3[cursor], "B\u1ecf"))
									closeDetail();
							}
						}
					} else
					{
						if(GameContext.isBackPressed())
							closeDetail();
					}
				}
			} else
			{
				// subState -2 is slot browsing: left and right step through the five slots and
				// choose the background as above.
				if(subState == -2)
				{
					if(GameContext.isHorizontal())
					{
						cursor = GameContext.cycle(cursor, 0, 4);
						if(getSlotType(cursor) == -2)
						{
							currentType = cursor;
							return;
						}
						currentType = growthTable[getPrimaryStat(cursor)][6];
						blinkFlag = (byte)(currentType + 23);
						return;
					}
				}
				if(GameContext.isFirePressed())
				{
					// Fire on an empty slot does nothing.
					if(getSlotType(cursor) == -2)
						return;
					if(subState == -2 && getSlotValue(cursor, 1) == getSlotValue(cursor, 3))
					{
						// Hatching needs room in either the party or storage.
						if(storedCount == storageLimit && slotCount == partyLimit)
							showMessage("S\u1ee7ng V\u1eadt \u0111\u00e3 \u0111\u1ea7y", 0);
						else
						if(findSkill(getPrimaryStat(cursor)) == 0)
						{
							// Row element + 28 plays once while subState is 1. The materials are
							// spent before the effect sprite loads and before the preview stats
							// are built.
							blinkFlag = (byte)(currentType + 28);
							subState = 1;
							consumeMaterials(getPrimaryStat(cursor));
							restartBattleSprite(getPrimaryStat(cursor));
							showStats(getPrimaryStat(cursor), getSecondaryStat(cursor));
						} else
						{
							showMessage("T\u00e0i li\u1ec7u kh\u00f4ng \u0111\u1ee7, kh\u00f4ng th\u1ec3 \u1ea5p tr\u1ee9ng", 0);
						}
					} else
					if(subState == -1)
					{
						// After the reveal (subState -1), fire adds the pet with rank -2 and trait
						// mode -1, empties the slot and reloads NPC 56 for browsing.
						subState = -2;
						addPet(getPrimaryStat(cursor), getSecondaryStat(cursor), -2, -1);
						clearSlot(cursor);
						loadNpcSprite(0, 56, 1);
					}
				} else
				if(subState == -2)
				{
					// Back while browsing leaves for the map.
					if(GameContext.isBackPressed())
						closeDetail();
				}
			}
	}

	/**
	 * Leaves hatching for the map: drops actor 1 and syncs the map's egg actors with the slots, so
	 * a hatched slot disappears there.
	 */
	private void closeDetail()
	{
		state = -10;
		actors[1] = null;
		updateSlots(1);
	}

	/**
	 * Pet book list (state 68): the completion figure, five category tabs, the rotating species
	 * list, and the count of caught species out of 100.
	 */
	private void drawPetBook()
	{
		UiDrawer.getInstance().clearScreen();
		drawPanel(24, 25);
		StringBuffer buffer = (new StringBuffer()).append("T\u00ecm ra m\u1ee9c \u0111\u1ed9");
		// progress[102] times 1000 / 102 goes to formatPercent; for example, 51 passes 500.
		UiDrawer.drawStyledText(buffer.append(GameContext.formatPercent(progress[102] * 1000 / 102)).append("%").toString(), 308, 25, 24, 3, 1);
		UiDrawer.drawStyledText(elementNames[visible].toString(), 28, 25, 0, 1, 2);
		UiDrawer.drawStyledText((new StringBuffer()).append("Ch\u1ee7ng lo\u1ea1i \u0111o\u1ea1t \u0111\u01b0\u1ee3c ").append(progress[103]).append("/").append(100).toString(), 160, 237, 33, 3, 1);
		// Five category icons; the selected one uses icon + 5, at x = (tab + 1) * 294 / 6 + 18,
		// which is 67 for tab 0.
		for(byte tab = 0; tab < 5; tab++)
			UiDrawer.getInstance().drawIcon(tab + (visible != tab ? 0 : 5), ((tab + 1) * 294) / 6 + 18, 12, 6, 0);

		// Nine rows of 24 pixels from x 30; the scroll bar range is two less than the number of
		// entries.
		drawPetList(30, 4, 270, 24, maxSlots, actionCost - 2, grid[0]);
		UiDrawer.getInstance().drawScrollArrows(170, 12, 124, true, true);
		// The fire icon shows only for a species already seen (progress not 0).
		UiDrawer.getInstance().drawCornerIcons(progress[selectedBookSpecies()] != 0, true);
	}

	/**
	 * Pet book keys: fire opens the detail page, back returns to the system menu, left and right
	 * change category, and up and down rotate the list.
	 */
	private void handlePetBookInput()
	{
		if(!GameContext.noKeyPressed())
		{
			if(GameContext.isFirePressed())
			{
				// Unseen species have no detail page.
				if(progress[selectedBookSpecies()] != 0)
					beginSkillAnimation(selectedBookSpecies());
			} else
			{
				if(GameContext.isBackPressed())
				{
					// Book tables are released here; loadBook reloads them on the next visit.
					labels = null;
					bookSections = null;
					setPhase(0);
					enterMenu(3);
				} else
				{
					if(GameContext.isHorizontal())
					{
						// Switching category rebuilds addToParty as the summed length of all
						// earlier category lists. Example: with lists of length 10 and 20,
						// category 2 starts at offset 30.
						visible = GameContext.cycle(visible, 0, 4);
						// Entries of the earlier categories come before this one
						addToParty = 0;
						if(visible > 0)
							for(byte category = 0; category < visible; category++)
								addToParty += bookSections[category].length;

						actionCost = (byte)bookSections[visible].length;
						// The scroll slot is set to the new list length minus the saved row, which
						// keeps the row and scroll pair consistent with the new actionCost.
						grid[0][1] = (byte)(actionCost - grid[0][0]);
					} else
					{
						if(GameContext.isVertical())
						{
							// The highlight row stays fixed at grid[0][0] while the scroll wraps,
							// so the list rotates past it; firstLine turns the pair into an entry.
							grid[0][1] = GameContext.cycle(grid[0][1], 0, actionCost - 1);
							// A forward step slides the list by +24 pixels and a backward step by
							// -24, matching the 24-pixel row height used in drawPetList.
							width = (short)(GameContext.isForward() ? 24 : -24);
							offset = 0;
							// flagA picks which half of curveTable animates (1 forward, 0 back),
							// and offset 0 restarts its six frames.
							flagA = (byte)(GameContext.isForward() ? 1 : 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Fire replaces a skill only in battleMode 13. Skill ids of 25 or below show only a message
	 * instead of being swapped. Otherwise the buffered skill overwrites whichever of attributes[14] and
	 * attributes[15] matches the listed one, and the book is spent as when learned into a free slot.
	 */
	private void handleSkillSwap()
	{
		if(GameContext.isFirePressed() && battleMode == 13)
		{
			if(skillList[grid[0][0]] <= 25)
			{
				showMessage("K\u1ef9 n\u0103ng c\u00f3 th\u1ec3 thay th\u1ebf!", 0);
				return;
			}
			// attributes[14] and [15] are the two learned-skill slots; a listed skill that matches
			// neither is replaced in [15].
			if(skillList[grid[0][0]] == slots[selectedIndex].attributes[14])
				slots[selectedIndex].attributes[14] = pendingSkill;
			else
				slots[selectedIndex].attributes[15] = pendingSkill;
			// learnSkill reports the result, reopens the item tab and spends the book.
			learnSkill(slots[selectedIndex]);
			return;
		}
		if(GameContext.isBackPressed())
		{
			// Restores the pet list row and scroll that setSelection saved in selectedIndex and
			// tabMode.
			grid[0][1] = tabMode;
			grid[0][0] = selectedIndex;
			flagB = 0;
			cursor = -1;
			return;
		}
		if(GameContext.isHorizontal() && battleMode != 13)
		{
			// Switches between the skill list (0) and the ability list (1) and resets the row and
			// scroll.
			cursor ^= 1;
			grid[0][0] = 0;
			grid[0][1] = 0;
			return;
		}
		if(GameContext.isVertical())
		{
			// Restarts the scrolling description from its start position.
			textScrollX = 160;
			if(cursor == 0)
				GameContext.getInstance().moveCursor(grid[0], 0, skillList[8], 3);
			else
			if(battleMode == 6)
			{
				// The second pane has at most two rows, so the row toggles only when attributes[17] is
				// positive.
				if(storage[selectedIndex].attributes[17] > 0)
					grid[0][0] ^= 1;
			} else
			if(slots[selectedIndex].attributes[17] > 0)
				grid[0][0] ^= 1;
		}
	}

	/**
	 * Handles the confirm action on the evolve screen. findSkill gives the material result,
	 * and getLevelPenalty overrides it whenever it returns something other than -1.
	 */
	private void advanceTurn()
	{
		if(GameContext.isFirePressed() && subState == 0)
		{
			// Tier is attributes[4], level attributes[2], species attributes[0].
			byte tier = slots[selectedIndex].attributes[4];
			byte level = slots[selectedIndex].attributes[2];
			byte kind = slots[selectedIndex].attributes[0];
			byte result = findSkill(kind);
			// The level gate takes precedence over materials: tier 1 at level 12 gives -2 even
			// when every material is held.
			if(getLevelPenalty(tier, level) != -1)
				result = getLevelPenalty(tier, level);
			if(result == 0)
				slots[selectedIndex].evolve(this, materialIds[kind][1], 1);
			else
			if(result > 0)
				slots[selectedIndex].evolve(this, materialIds[kind][0], slots[selectedIndex].attributes[5]);
			else
			if(result == -1)
			{
				showMessage("T\u00e0i li\u1ec7u kh\u00f4ng \u0111\u1ee7, kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00f3a!", 0);
				// Switches to the materials page so the missing items are in view.
				cursor = 1;
			} else
			if(result == -2)
				showMessage("\u0110\u1eb3ng c\u1ea5p kh\u00f4ng \u0111\u1ea1t t\u1edbi 15 c\u1ea5p, kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00f3a!", 0);
			else
			if(result == -3)
				showMessage("\u0110\u1eb3ng c\u1ea5p kh\u00f4ng \u0111\u1ea1t t\u1edbi 25 c\u1ea5p, kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00f3a!", 0);
			else
				showMessage("\u0110\u1eb3ng c\u1ea5p kh\u00f4ng \u0111\u1ea1t t\u1edbi 30 c\u1ea5p, kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00f3a!", 0);
			// Only a successful transform spends the materials and starts the animation. Item
			// 34 is spent only for the positive-result (mutation) branch.
			if(result > -1)
			{
				// subState 1 starts the evolve effect in drawEvolutionPanel; the stat text is
				// rebuilt just before.
				subState = 1;
				consumeMaterials(kind);
				showDetails(slots[selectedIndex]);
				cursor = 0;
				restartBattleSprite(kind);
				if(result > 0)
					consumeItem(34, 1);
			}
		} else
		{
			if(GameContext.isBackPressed())
			{
				// Back restores the list, then rewrites the stat value lines for the pet under the
				// restored row.
				advanceHatch();
				showDetails(slots[selectedIndex]);
			} else
			{
				// The page can be toggled only before the animation starts.
				if(GameContext.isHorizontal() && subState <= 0)
					cursor ^= 1;
			}
		}
	}

	/**
	 * Leaves the skill or evolve view for the pet list. It restores the saved row and scroll and
	 * rebuilds the two stat label columns that showStatBonus had replaced.
	 */
	private void advanceHatch()
	{
		grid[0][1] = tabMode;
		grid[0][0] = selectedIndex;
		flagB = 0;
		cursor = -1;
		setTextLines("Sinh m\u1ec7nh#nN\u0103ng l\u01b0\u1ee3ng#n\u0110\u1eb3ng c\u1ea5p", 320, 0);
		setTextLines("S\u1ee9c m\u1ea1nh#nPh\u00f2ng ng\u1ef1#nNhanh nh\u1eb9n", 320, 1);
	}

	/**
	 * Moves the selected party pet to the end of storage. It checks for room first, then that
	 * another party pet can still fight, so the party keeps at least one living member.
	 */
	private void moveToStorage()
	{
		if(storedCount >= storageLimit)
		{
			showMessage("S\u1ee7ng V\u1eadt \u0111\u00e3 \u0111\u1ea7y", 0);
			return;
		}
		if(!hasOtherAlive(grid[0][0]))
		{
			showMessage("Ph\u1ea3i mang theo m\u1ed9t S\u1ee7ng V\u1eadt c\u00f3 th\u1ec3 tham chi\u1ebfn!", 0);
			return;
		} else
		{
			// The reference is copied before removeFromParty shifts the party down.
			storage[storedCount] = slots[grid[0][0]];
			storedCount++;
			removeFromParty();
			return;
		}
	}

	/**
	 * Deletes the party member under grid[0][0] and shifts the later members and their active
	 * flags down one slot. The slots from the vacated last one up to slots.length are reset to
	 * active.
	 */
	private void removeFromParty()
	{
		for(byte slot = grid[0][0]; slot < slotCount - 1; slot++)
		{
			slots[slot] = slots[slot + 1];
			activeFlags[slot] = activeFlags[slot + 1];
		}

		for(byte slot = (byte)(slotCount - 1); slot < slots.length; slot++)
			activeFlags[slot] = true;

		slotCount--;
		// Keeps the cursor on a valid member when the removed one was last. The code below reads
		// slots[grid[0][0]] and assumes at least one member remains, which moveToStorage checks
		// through hasOtherAlive.
		if(grid[0][0] == slotCount)
			grid[0][0]--;
		// The preview and stat lines follow whichever pet is now under the cursor.
		loadNpcSprite(2, speciesSprites[slots[grid[0][0]].attributes[0]][0], 1);
		showDetails(slots[grid[0][0]]);
		titleScrollX = 160;
		actionCost = slotCount;
		cursor = -1;
		// Keeps the row and scroll valid for the shorter list.
		GameContext.clampCursor(grid[0], actionCost, maxSlots);
	}

	/**
	 * Appends the selected stored pet to the party as active and removes it from storage. With the
	 * party at partyLimit it only shows a message.
	 */
	private void moveToParty()
	{
		if(slotCount < partyLimit)
		{
			slots[slotCount] = storage[grid[0][0]];
			activeFlags[slotCount] = true;
			slotCount++;
			removeFromStorage();
		} else
		{
			showMessage("C\u00f3 th\u1ec3 mang theo S\u1ee7ng V\u1eadt \u0111\u00e3 \u0111\u1ea1t t\u1edbi h\u1ea1n m\u1ee9c cao nh\u1ea5t!", 1);
		}
	}

	/**
	 * Deletes the storage entry under grid[0][0] by shifting later entries down one place. The
	 * last slot keeps a stale reference until it is overwritten, but storedCount marks it unused.
	 */
	private void removeFromStorage()
	{
		for(byte slot = grid[0][0]; slot < storedCount - 1; slot++)
			storage[slot] = storage[slot + 1];

		storedCount--;
		actionCost = storedCount;
		// After removing the last entry the cursor would point past the end, so it steps back one.
		// With storage emptied it becomes -1, and the image and stats reload below is skipped
		// because actionCost is 0.
		if(grid[0][0] == storedCount)
			grid[0][0]--;
		if(actionCost > 0)
		{
			loadNpcSprite(2, speciesSprites[storage[grid[0][0]].attributes[0]][0], 1);
			showDetails(storage[grid[0][0]]);
		}
		titleScrollX = 160;
		// Closes the popup so the list takes the keys again.
		cursor = -1;
		GameContext.clampCursor(grid[0], actionCost, maxSlots);
	}

	/**
	 * Ends the current screen: clears subState and cursor and collects garbage. State -11 makes
	 * the next updateState call resetBattle(false), which returns to the map.
	 */
	private void resetHatch()
	{
		subState = 0;
		cursor = -1;
		System.gc();
		state = -11;
	}


    /**
     * Popup handler for the pet view (state 35) and the storage menu (state 65). Entries are found
     * by their label text and act on the pet under grid[0][0]. Selling and releasing need two
     * fires: the first only sets cancelFlag and a question.
     */
    private void handleInput() {
        // While a confirmation is pending, up and down leave the cursor alone.
        if (cancelFlag == 0) {
            if (GameContext.isVertical()) {
                cursor = GameContext.cycle(cursor, 0, tabLines3.length - 1);
                return;
            }
        }
        if (GameContext.isFirePressed()) {
            if (!GameContext.matches(tabLines3[cursor], "Kỹ năng")) {
                if (!GameContext.matches(tabLines3[cursor], "Năng lực")) {
                    if (GameContext.matches(tabLines3[cursor], "Tham chiến")) {
                        // Choosing a pet to send in needs it alive.
                        if (slots[grid[0][0]].stats[0] > 0) {
                            if (direction < 0) {
                                // In battle the pet's id is added to activeList once so it shares
                                // the experience; {2, 0, 3} plus id 1 becomes {3, 0, 3, 1}.
                                for (byte slot = 1; slot <= activeList[0]; slot = (byte) (slot + 1)) {
                                    if (activeList[slot] == slots[grid[0][0]].attributes[1]) {
                                        break;
                                    }
                                    if (slot == activeList[0]) {
                                        activeList[++activeList[0]] = slots[grid[0][0]].attributes[1];
                                    }
                                }
                                // The skill list is rebuilt for the pet about to fight.
                                sortSlots(slots[grid[0][0]]);
                            }
                            // Contents are exchanged, so slots[0] becomes the chosen pet and the
                            // listed row now holds the old front one, whose sprite is reloaded for
                            // the list.
                            swapUnits(slots[grid[0][0]], slots[0]);
                            loadNpcSprite(2, speciesSprites[slots[grid[0][0]].attributes[0]][0], 1);
                            showDetails(slots[grid[0][0]]);
                            if (direction < 0) {
                                // In battle the new pet replays its entry in state -50 and the
                                // warning flag resets. A forced switch (direction -1) gives both
                                // sides speed 1; checkRoundEnd completes a voluntary one.
                                resetActors();
                                state = -50;
                                activeTurn = 0;
                                if (direction == -1) {
                                    playerUnit.speed = 1;
                                    enemy.speed = 1;
                                }
                                playerUnit.phase = 0;
                                actionFlag = 0;
                            }
                            skillCursor = 0;
                        } else {
                            showMessage("Sủng Vật phía trước không thể tham chiến", 0);
                        }
                        cursor = -1;
                        return;
                    }
                    if (GameContext.matches(tabLines3[cursor], "Tiến hóa")) {
                        showStatBonus(slots[grid[0][0]]);
                        currentType = slots[grid[0][0]].attributes[3];
                        subState = 0;
                        setSelection(2, 0);
                        return;
                    }
                    if (GameContext.matches(tabLines3[cursor], "Phóng sinh")) {
                        // Releasing also needs another living pet.
                        if (!hasOtherAlive(grid[0][0])) {
                            showMessage("Phải mang theo một Sủng Vật có thể tham chiến!", 0);
                            return;
                        }
                        if (cancelFlag == 1) {
                            cancelFlag = 0;
                            releasePet(grid[0][0]);
                            // After a release the row steps back if it pointed past the end, and
                            // the preview follows it.
                            if (grid[0][0] == slotCount) {
                                grid[0][0]--;
                            }
                            loadNpcSprite(2, speciesSprites[slots[grid[0][0]].attributes[0]][0], 1);
                            showDetails(slots[grid[0][0]]);
                            titleScrollX = 160;
                            actionCost = slotCount;
                            cursor = -1;
                            return;
                        }
                        cancelFlag = 1;
                        message = "Phóng sinh Sủng Vật sẽ biến mất, bạn có muốn tiếp tục không?";
                        return;
                    }
                    if (GameContext.matches(tabLines3[cursor], "Lưu trữ")) {
                        // In the pet view this moves the pet into storage; from the storage menu
                        // it opens the party view in mode 4.
                        if (state == 35) {
                            moveToStorage();
                            return;
                        }
                        battleMode = 4;
                        direction = 1;
                        openPetStatus();
                        return;
                    }
                    if (GameContext.matches(tabLines3[cursor], "Chọn")) {
                        // In the pet view this moves a stored pet into the party; from the storage
                        // menu it opens storage in mode 6.
                        if (state == 35) {
                            moveToParty();
                            return;
                        }
                        battleMode = 6;
                        direction = 1;
                        openPetStatus();
                        return;
                    }
                    if (GameContext.matches(tabLines3[cursor], "Bán thú")) {
                        if (cancelFlag == 1) {
                            // Second fire: pays the price computed at the first fire, then removes
                            // the pet from storage or from the party.
                            cancelFlag = 0;
                            gold += itemValue;
                            showMessage(new StringBuffer().append("Đạt được kim tiền: ").append(itemValue).toString(), 0);
                            if (battleMode == 6) {
                                removeFromStorage();
                                return;
                            }
                            removeFromParty();
                            return;
                        }
                        // Only selling from the party needs another living pet.
                        if (battleMode == 4 && !hasOtherAlive(grid[0][0])) {
                            showMessage("Phải mang theo một Sủng Vật có thể tham chiến!", 0);
                            return;
                        }
                        cancelFlag = 1;
                        // The price depends on level and tier; see computeSellPrice.
                        computeSellPrice(battleMode == 4 ? slots[grid[0][0]] : storage[grid[0][0]]);
                        message = new StringBuffer().append("Đạt được kim tiền: ").append(itemValue).append(", Bạn có muốn bán đi không?").toString();
                        return;
                    }
                    if (GameContext.matches(tabLines3[cursor], "Bỏ")) {
                        resetBattle(false);
                        return;
                    }
                    return;
                }
            }
            // battleMode 6 reads from storage, and every other mode reads from the party
            // (slots).
            sortSlots(battleMode == 6 ? storage[grid[0][0]] : slots[grid[0][0]]);
            // Outside battle the background is the pet's element; in battle it is the player's
            // terrain.
            if (direction > 0) {
                currentType = battleMode == 6 ? storage[grid[0][0]].attributes[3] : slots[grid[0][0]].attributes[3];
            } else if (direction < 0 && playerUnit != null) {
                currentType = playerUnit.terrain;
            }
            // The skills label opens page 0, the abilities label page 1.
            setSelection(1, GameContext.matches(tabLines3[cursor], "Kỹ năng") ? 0 : 1);
            return;
        }
        if (!GameContext.isBackPressed()) {
            return;
        }
        // Back first cancels a pending confirmation, then leaves the storage menu for the map, and
        // otherwise closes the popup.
        if (cancelFlag != 0) {
            cancelFlag = 0;
            return;
        }
        if (state == 65) {
            resetBattle(false);
            return;
        }
        cursor = -1;
    }

    /**
     * Keys for state 61, whose two labels handleKeys sets. Fire on the second label leaves to
     * state 0 and frees resources; fire on the first restarts through resetToMain. Up and down
     * toggle between them, and keys are cleared on every call.
     */
    private void handleConfirm() {
        if (GameContext.isFirePressed()) {
            if (cursor == 1) {
                state = 0;
                labels = null;
                releaseResources(true);
            } else if (cursor == 0) {
                resetToMain();
            }
            cursor = -1;
        } else {
            if (GameContext.isVertical()) {
                cursor ^= 1;
            }
        }
        GameContext.clearKeys();
    }

    /**
     * Drops the map tiles and marks the map as not ready, so it reloads, then restarts through
     * resourceLoader.
     */
    private void resetToMain() {
        mapScene.mapReady = 0;
        cancelFlag = 0;
        mapScene.tileImages = null;
        System.gc();
        resourceLoader.restart();
    }

    /**
     * Draws only while the report is paused on a pet (subState 1), using playerUnit.index as the
     * party position.
     */
    private void drawLevelUpReport() {
        if (subState == 1) {
            drawEvolutionPanel(0, playerUnit.index, false);
        }
    }

    /**
     * State 7 means no status, so the cure works only on an abnormal state and only then spends
     * the item.
     */
    private void cureAbnormal() {
        if (slots[grid[0][0]].state != 7) {
            slots[grid[0][0]].state = 7;
            beginAction(0, cooldowns[0]);
        } else {
            showMessage(new StringBuffer().append(getMonsterName(slots[grid[0][0]].attributes[0])).append("Không có bất thường!").toString(), 0);
        }
    }

    /**
     * Runs the effect of the tab-0 item at the saved row on the pet under grid[0][0]; ids without
     * a case do nothing. Heal items, for example, restore a percent of maximum HP plus a flat
     * amount.
     */
    private void dispatchUnitAction() {
        switch (inventory[0][cooldowns[0]][0]) {
            case 0:
                useItem(35, 30);
                break;
            case 1:
                useItem(65, 30);
                break;
            case 2:
                useItem(100, 0);
                break;
            case 3:
                useHealing(50);
                break;
            case 4:
                useHealing(100);
                break;
            case 5:
                useRestore(50);
                break;
            case 6:
                useRestore(100);
                break;
            case 7:
                reviveHero(30);
                break;
            case 8:
                cureAbnormal();
                break;
            case 12:
                useEnhancer(30);
                break;
            case 13:
                useEnhancer(-1);
                break;
            default:
                break;
        }
    }

    /**
     * Each image group loads only once, so repeated calls are cheap. The item sheet and its icon
     * table load together with the ball images.
     */
    private void loadImages() {
        byte index = 0;
        if (ballImages == null) {
            ballImages = new Image[2];
            ballImages[0] = GameContext.loadImage("data/ball");
            ballImages[1] = GameContext.loadImage("data/ll");
            loadItemData();
        }
        if (battleImages == null) {
            battleImages = new Image[5];
            while (index < battleImages.length) {
                battleImages[index] = GameContext.loadImage(new StringBuffer().append("data/battle/").append(index).toString());
                index = (byte) (index + 1);
            }
        }
        loadBrowImages();
    }

    /**
     * Drops the tables read by loadData; loadData must run again before any screen reads them.
     */
    private void releaseArrays() {
        levelSkillIds = null;
        growthTable = null;
        actionParams = null;
        placeNames = null;
        skillDescriptions = null;
        skillNames = null;
        monsterNames = null;
        descTexts = null;
        itemNames = null;
    }

    /**
     * Starts the capture throw in state -19: the ball begins 221 pixels left of the enemy at
     * height 80, rising first.
     */
    private void resetDefaults() {
        state = -19;
        ballOffset = 221;
        panelStep = -20;
        panelHeight = 80;
        subState = 0;
    }

    /**
     * Ends the -30 transition: the entry step in state -50 with the player side active.
     */
    private void resetBattle() {
        state = -50;
        activeTurn = 0;
        attackStep = 63;
        setActiveSide(1);
    }

    /**
     * Prepares a new enemy member: entry offsets, its sprite through initUnit on side 0, then both
     * sides' bonuses against the new opponent.
     */
    private void resetUnits() {
        attackStep = 63;
        enemy.flags[0] = 83;
        enemy.flags[1] = 60;
        enemy.flags[2] = 0;
        initUnit(enemy, enemy.currentMember(), 0);
        adjustBonus(playerUnit, playerUnit.currentMember(), enemy.currentMember());
        adjustBonus(enemy, enemy.currentMember(), playerUnit.currentMember());
    }

    /**
     * List index of the highlighted row in the rotating list: row plus scroll, wrapped once. With
     * 20 entries, row 5 and scroll 18 give 3.
     */
    private byte firstLine() {
        byte total = (byte) (grid[0][0] + grid[0][1]);
        return total >= actionCost ? (byte) (total - actionCost) : total;
    }

    /**
     * Returns -1 unless the level is under the threshold for its tier. For example, tier 2 at
     * level 20 gives -3, and at level 25 gives -1.
     */
    private static byte getLevelPenalty(byte tier, byte level) {
        byte penalty = -1;
        if (tier == 1 && level < 15) {
            penalty = -2;
        } else if (tier == 2 && level < 25) {
            penalty = -3;
        } else if (tier == 3 && level < 30) {
            penalty = -4;
        }
        return penalty;
    }

    // Returns 0 when added to the party, 1 when moved to storage, -1 when both are full.
    private byte addToSlot(Character unit, int index, boolean apply) {
        byte result = 0;
        // progress 2 marks a species as caught; the first catch also updates the collection count
        // and sets the map flag.
        if (progress[unit.attributes[0]] != 2) {
            progress[unit.attributes[0]] = 2;
            checkCollection();
            mapScene.markFlag(unit.attributes[0]);
        }
        if (slotCount < partyLimit) {
            slots[slotCount] = unit;
            // When apply is set, the new pet gets setRank with index wherever it was placed.
            if (apply) {
                slots[slotCount].setRank(this, index);
            }
            slotCount++;
        } else if (storedCount < storageLimit) {
            showMessage(new StringBuffer().append("Mang theo đã đủ, ").append(getMonsterName(unit.attributes[0])).append("Đã chuyển").toString(), 0);
            storage[storedCount] = unit;
            if (apply) {
                storage[storedCount].setRank(this, index);
            }
            storedCount++;
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Returns 30 when the attacker has no element (-1), or when the defender's element equals the
     * first gridTable entry for the attacker's element; every other case returns 0.
     */
    private byte typeMatchup(Character attacker, Character defender) {
        return attacker.attributes[3] != -1 && gridTable[attacker.attributes[3]][0] != defender.attributes[3] ? gridTable[attacker.attributes[3]][1] == defender.attributes[3]
            ? (byte) 0
            : (byte) 0 : 30;
    }

    /**
     * Maps a skill id to a number. Ids below 25 give id % 5 + 1 (id 13 gives 4), 25 gives 0, and
     * higher ids give requiredLevels[id - 26]. A frozen unit may only use values up to 3.
     */
    private int getIndexValue(int index) {
        return index == 25 ? 0 : index < 25 ? index % 5 + 1 : requiredLevels[index - 25 - 1];
    }

    /**
     * Largest quantity for a trade. For buying it is the currency divided by the unit price,
     * capped so the stack stays at 99: gold 1000, price 150 and 95 held give min(6, 4) = 4. For
     * selling it is the held count.
     */
    private int getMaxQuantity(int kind, int index, boolean scaled) {
        int result;
        if (scaled) {
            if (kind == 2) {
                result = badges / itemValue;
            } else {
                result = gold / itemValue;
            }
            int cap = 99 - findItemSlot(-2, itemIds[this.visible][index], true);
            if (cap < 0) {
                cap = 0;
            }
            if (result > cap) {
                result = cap;
            }
        } else {
            result = inventory[this.visible][index][1];
        }
        return result;
    }

    /**
     * Energy cost of a skill: actionParams[row][1], scaled by actionParams[row][0] percent for
     * element 4 pets holding item 35.
     */
    private int getBonusValue(Character unit, int row) {
        int base = actionParams[row][1];
        return unit.attributes[3] == 4 && unit.hasEquipped(35) ? base * actionParams[row][0] / 100 : base;
    }

    private String getTypeName(byte index) {
        return skillNames[index].toString();
    }

    /**
     * Buying uses prices[1] by row on the badge tab and prices[0] by item id elsewhere, with 20
     * percent added in battle (150 becomes 180). Selling pays a fifth of prices[0].
     */
    private short getPrice(int kind, int index, boolean scaled) {
        short price;
        if (scaled) {
            if (kind == 2) {
                price = prices[1][index];
            } else {
                price = prices[0][itemIds[this.visible][index]];
            }
            if (direction == -1) {
                price = (short) (price * 12 / 10);
            }
        } else {
            price = (short) (prices[0][index] / 5);
        }
        return price;
    }

    /**
     * Experience needed for the next level, level * 21 - 2; level 10 needs 208.
     */
    private static short getLevelHp(Character unit) {
        return (short) (unit.attributes[2] * 210 / 10 - 2);
    }

    /**
     * Trait 2, or failing that trait 1, adds its bonusPercents share of the value: 200 with 10
     * percent gives 220.
     */
    private short applyStatBonus(Character unit, int value) {
        if (unit.hasTrait(2)) {
            value += (bonusPercents[2] * value) / 100;
        } else if (unit.hasTrait(1)) {
            value += (bonusPercents[1] * value) / 100;
        }
        return (short) value;
    }

    // Consumes the (item, amount) pairs listed from index 2 on.
    private void consumeMaterials(byte kind) {
        // The do-while consumes at least one pair, so every species reaching this method needs one
        // material pair.
        byte index = 2;
        do {
            consumeItem(materialIds[kind][index], materialIds[kind][index + 1]);
            index += 2;
        } while (index < materialIds[kind].length - 1);
    }

    /**
     * Five orbs 14 pixels apart; the first filled ones use icon 23 and the rest icon 24.
     */
    private static void drawOrbRow(byte filled, int startX, int y, int frame) {
        for (byte i = 0; i < 5; i = (byte) (i + 1)) {
            UiDrawer.getInstance().drawIcon(filled > i ? 23 : 24, i * 14 + startX, y, frame, 0);
        }
    }

    /**
     * Element background, outer box, inner frame innerW wide, and the tab strip at y 198.
     */
    private void drawHeader(int imageIndex, int x, int y, int offsetY, int innerW) {
        UiDrawer.drawImage(battleImages[imageIndex], 0, 0, 0);
        UiDrawer.drawOutlinedBox(x, y, 320 - (x << 1), 240 - y, 0);
        UiDrawer.drawSelectedFrame(x + 5, y + 20 + 7 + offsetY, innerW, 240 - y - 36 - offsetY, 1);
        UiDrawer.drawTabButton(x + 7, 198, innerW - 4, 24, 3);
    }

    // Bit 0x10 of flags selects buying, bit 1 selects gold instead of medals.
    private void drawItemInfo(int index, int x, int y, int halfW, int halfH, int flags) {
        UiDrawer.getInstance().drawFrame(x - halfW, y - halfH, halfW << 1, halfH << 1);
        int textY = y - halfH + ((flags & 0x10) != 0 ? 2 : 12);
        // Chosen quantity (cursor) out of the maximum; the total below is itemValue times that
        // quantity.
        UiDrawer.drawStyledText(new StringBuffer().append("Số lượng: ").append(cursor).append("/").append(actionCost).toString(), x, textY, 17, 3, 0);
        StringBuffer buffer = new StringBuffer();
        if ((flags & 0x10) != 0) {
            buffer.append("Cần: ");
        } else {
            buffer.append("Đạt được: ");
        }
        buffer.append(itemValue * cursor);
        if ((flags & 1) != 0) {
            buffer.append("Kim");
        } else {
            buffer.append("Huy chương");
        }
        UiDrawer.drawStyledText(buffer.toString(), x, textY + 20 + 4, 17, 6, 0);
        // When buying, the current stack size is shown as well.
        if ((flags & 0x10) != 0) {
            String heldText = new StringBuffer().append("Hiện tại: ").append(findItemSlot(-2, index, true)).toString();
            textY += 48;
            UiDrawer.drawStyledText(heldText, x, textY, 17, 3, 0);
        }
        UiDrawer.getInstance().drawScrollArrows(x, y - 2, halfW, true, flagA != 2);
        // cancelFlag 1 overlays the final yes/no question.
        if (cancelFlag == 1) {
            drawDialog(new StringBuffer().append("Có hay không").append((flags & 0x10) != 0 ? "Mua" : "Bán đi").append("?").toString(), 140, 0);
        }
    }

    /**
     * Reveals a sprite in mirrored vertical strips stepWidth wide, drawn outward from left. Each
     * strip is clipped to min(stepWidth, clipW), where clipW = 2 << shift and halves at each step.
     * With length 80 and 15 steps, stepWidth is 5: shift 0 shows 2 pixels of the first strip and
     * less further out, while shift 2 already shows the first strips whole.
     */
    private void drawGauge(int frame, int sprite, int left, int top, int length, int height, int steps, int shift, int facing) {
        byte stepWidth = (byte) (length / steps);
        short clipW = (short) (2 << shift);
        for (byte step = 1; step < steps; step = (byte) (step + 1)) {
            graphics.clipRect(left - step * stepWidth, top - height, stepWidth - clipW <= 0 ? (int) stepWidth : (int) clipW, height + 20);
            drawAnimation(sprite, sprite, frame * 3, left, top, true, facing);
            graphics.setClip(0, 0, 320, 240);
            graphics.clipRect(left + (step - 1) * stepWidth, top - height, stepWidth - clipW <= 0 ? (int) stepWidth : (int) clipW, height + 20);
            drawAnimation(sprite, sprite, frame * 3, left, top, true, facing);
            graphics.setClip(0, 0, 320, 240);
            clipW /= 2;
        }
    }

    // Fills stripes that shrink towards the bottom (mode 1) or the top (mode 2).
    private static void fillBar(int x, int y, int w, int h, int length, int count, int decrement, int mode, int bgColor, int color) {
        // The background fills only when bgColor has bits above the low 24 set; drawBackground
        // passes 0xFFFFFF, so only stripes are drawn there.
        if ((~0xffffff & bgColor) != 0) {
            graphics.setColor(bgColor);
            graphics.fillRect(x, y, w, h);
        }
        graphics.setColor(color);
        if (mode == 1) {
            int end = y + h;
            int gap = 1;
            while (y < end) {
                graphics.fillRect(x, y, w, length);
                y = y + length + gap;
                // Each stripe is decrement pixels shorter. At 0 or below the length is held at 1
                // and the gap widens while it is below the shrinking count.
                length -= decrement;
                if (length <= 0) {
                    if (gap < --count) {
                        gap++;
                    }
                    length = 1;
                }
            }
        } else if (mode == 2) {
            int end = y + h;
            int gap = 1;
            while (end > y) {
                graphics.fillRect(x, end - length, w, length);
                end = end - length - gap;
                length -= decrement;
                if (length <= 0) {
                    if (gap < --count) {
                        gap++;
                    }
                    length = 1;
                }
            }
        }
    }

    /**
     * Draws the book list from the scroll index, wrapping at actionCost. Rows near the highlight
     * are shifted right, and width and offset animate a scroll that just happened.
     */
    private void drawPetList(int x, int y, int w, int rowH, int rows, int scrollRange, byte[] selection) {
        // The highlight frame follows the slide by width / 8.
        UiDrawer.drawSelectedFrame(x + 19 + 2, width / 8 + y + selection[0] * rowH - 2, w - 19 - 2, rowH + 2, 4);
        // The clip starts two rows down, so the first two drawn rows stay hidden while the list
        // slides.
        graphics.setClip(0, rowH * 2 + y - 4, 320, (rows - 2) * rowH - 4);
        byte row = selection[1];
        for (byte i = 0; i < rows; i = (byte) (i + 1)) {
            if (row >= actionCost) {
                row = 0;
            }
            // Rows around the selection are shifted right; while scrolling the shift is animated.
            int highlight = i == selection[0] - 1 ? 15 : i == selection[0] ? 23 : i == selection[0] + 1 ? 15 : 0;
            byte xShift;
            if (offset < 6) {
                if (flagA == 0 && i > selection[0] - 3 && i < selection[0] + 2) {
                    // curveTable rows 0 to 3 serve upward scrolling (flagA 0) and rows 3 to 6
                    // serve downward scrolling. Offsets from 0 to 5 are animation frames.
                    xShift = curveTable[i - selection[0] + 2][offset];
                } else if (flagA == 1 && i > selection[0] - 2 && i < selection[0] + 3) {
                    xShift = curveTable[i - selection[0] + 5][offset];
                } else {
                    xShift = (byte) highlight;
                }
            } else {
                xShift = (byte) highlight;
            }
            // Icon 25 marks caught species and icon 48 the others.
            UiDrawer.getInstance().drawIcon(progress[bookSections[visible][row]] == 2 ? 25 : 48, x + xShift - 12, y - width + i * rowH + 4, 24, 0);
            // Colour 0 for the settled highlight, 3 for seen species, -1 for unknown ones.
            byte color = (byte) (selection[0] == i && width == 0 ? 0 : progress[bookSections[visible][row]] != 0 ? 3 : -1);
            // Numbers continue across categories through addToParty and are padded to two digits.
            UiDrawer.drawStyledText(new StringBuffer().append(addToParty + row + 1 < 10 ? "0" : "").append(addToParty + row + 1).append(" ")
                .append(progress[bookSections[visible][row]] != 0 ? getMonsterName(bookSections[visible][row]) : "Loại thú chưa biết").toString(),
                x + xShift, y - width + i * rowH, 0, color, 0);
            UiDrawer.drawStyledText(getSourceName(speciesPlaces[bookSections[visible][row]][0]), x + xShift + 152, y - width + i * rowH, 24, color, 0);
            row = (byte) (row + 1);
        }
        // Number of the highlighted entry at the left edge.
        UiDrawer.drawStyledText(new StringBuffer().append(addToParty + firstLine() + 1 < 10 ? "0" : "").append(addToParty + firstLine() + 1).toString(), 1, selection[0] * rowH + y + 1, 0, 0, 2);
        // width eases back to 0 by 4, and offset advances toward 6, the number of curveTable
        // frames.
        width = GameContext.approach(width, 0, 4, false);
        offset = GameContext.approach(offset, 6, 1, false);
        UiDrawer.getInstance().drawScrollBar(x + w + 5, y + 20 + 6 + 19, (rows - 2) * 23 - 4, selection[1], scrollRange, false);
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Skill rows from the scroll index. Ids above 25 get icon 50, and ids up to 30 show their
     * actionParams[id][1] value.
     */
    private void drawSkillRows(int x, int y, int w, int rowH, int rows, byte[] selection) {
        byte row = selection[1];
        UiDrawer.getInstance().drawGrid(rows, x, y, w, 3, rowH, 0, selection[0] - selection[1], 4, 2);
        // The skill count is kept in the last slot.
        while (row < selection[1] + rows && row < skillList[8]) {
            UiDrawer.getInstance().drawIcon(skillList[row] > 25 ? 50 : 51, x + 4, y + 6 + (row - selection[1]) * rowH, 0, 0);
            UiDrawer.drawStyledText(getTypeName(skillList[row]).toString(), x + 21, y + 1 + (row - selection[1]) * rowH, 0, selection[0] == row ? 0 : 3, 0);
            UiDrawer.drawStyledText(skillList[row] <= 30 ? new StringBuffer().append(actionParams[skillList[row]][1]).append("pow").toString() : "Bị động",
                x + w - 8, y + 1 + (row - selection[1]) * rowH, 24, selection[0] == row ? 0 : 3, 0);
            row = (byte) (row + 1);
        }
    }

    // Draws a scrolling list: shop entries with their price, or owned items with count or sell price.
    private void drawRows(int x, int y, int width, int visibleRows, byte[] selection, int listId, int itemCount, int mode) {
        byte row = selection[1];
        int left = x - 2;
        int textY = y + 2;
        UiDrawer.getInstance().drawGrid(visibleRows, left - 4, y, width, 4, 26, -1, selection[0] - selection[1], 4, 2);
        for (; row < selection[1] + visibleRows; row++) {
            if (row < itemCount) {
                // Modes 0 and 2 list owned items (0 with counts, 2 with sell prices); other modes
                // list shop stock with buying prices.
                if (mode != 0 && mode != 2) {
                    drawItemIcon(itemIds[listId][row], left + 2, y + 4 + (row - selection[1]) * 25, 0);
                    byte color = (byte) (selection[0] == row ? 0 : 3);
                    UiDrawer.getInstance().drawStyledText(getItemName(itemIds[listId][row]), left + 20, (row - selection[1]) * 25 + textY, 0, color, 0);
                    String currency = listId == 2 ? "Huy chương" : "Kim";
                    UiDrawer.getInstance().drawStyledText(new StringBuffer().append(getPrice(listId, row, true)).append(currency).toString(), left + width - 12,
                            textY + 1 + (row - selection[1]) * 25, 24, color, 0);
                } else {
                    drawItemIcon(inventory[listId][row][0], left + 3, y + 4 + (row - selection[1]) * 25, 0);
                    UiDrawer.getInstance().drawStyledText(getItemName(inventory[listId][row][0]), left + 21, textY + 1 + (row - selection[1]) * 25, 0, selection[0] == row ? 0 : 3, 0);
                    String amount = mode == 2
                            ? new StringBuffer().append("").append(getPrice(listId, inventory[listId][row][0], false)).append("Kim")
                            .toString() : new StringBuffer().append("x").append(inventory[listId][row][1]).toString();
                    UiDrawer.getInstance().drawStyledText(amount, left + width - 12, textY + 1 + (row - selection[1]) * 25, 24, selection[0] == row ? 0 : 3, 0);
                }
            }
        }
    }

    /**
     * Adds to energy stats[1] and caps it at the maximum stats[3].
     */
    private static void restoreEnergy(int amount, Character unit) {
        int hp = unit.stats[1] + amount;
        if (hp > unit.stats[3]) {
            unit.stats[1] = unit.stats[3];
        } else {
            unit.stats[1] = (short) hp;
        }
    }

    /**
     * Plays the cast effect while the turn's level is 0. When stepAttack reports the end, a player
     * cast pays its energy and endRound resolves the attack. Mode 13 plays row 2, column 3; mode
     * 27 plays row 5, column 2.
     */
    private void castSkill(SlotTable turn) {
        if (turn.level == 0) {
            byte row = (byte) (turn.mode / 5);
            byte column = (byte) (turn.mode % 5);
            if (row > 5) {
                row = 5;
            }
            // modes 0–24 map to a row and column (id / 5, id % 5). Ids 25 and up all use row
            // 5, with column id - 25. The attack targets the opposite side (battleMode ^ 1).
            if (stepAttack(row, row, row == 5 ? (byte) (turn.mode - 25) : column, getOffsetFor(this.battleMode, turn.mode, true), getOffsetFor(this.battleMode, turn.mode, false), this.battleMode ^ 1)) {
                if (this.battleMode == 1) {
                    turn.currentMember().stats[1] -= getBonusValue(turn.currentMember(), turn.mode);
                    clampStats(turn.currentMember());
                }
                endRound();
            }
        }
    }

    /**
     * Revival by item 38: clears counters and queues a heal of actionParams[38][0] percent of
     * maximum HP as a negative amount. It uses mode 28, restarts effect group 5 and sets active,
     * which endRound reads to skip the attack. activeTurn -1 replays the cast with the other side
     * acting.
     */
    private void beginAttack(SlotTable attackerTurn, SlotTable revivedTurn) {
        revivedTurn.resetCounters();
        // A negative amount passed to setCounter, based on stats[2] and actionParams[38][0]
        // percent, is applied as hit type 1.
        revivedTurn.setCounter(-(revivedTurn.currentMember().stats[2] * this.actionParams[38][0]) / 100, 1, 1);
        revivedTurn.mode = 28;
        revivedTurn.phase = 0;
        revivedTurn.level = 0;
        revivedTurn.active = true;
        revivedTurn.slots[0] = 0;
        this.activeTurn = -1;
        restartBattleSprite(5);
        adjustBonus(revivedTurn, revivedTurn.currentMember(), attackerTurn.currentMember());
        setActiveSide(this.battleMode ^ 1);
    }

    /**
     * Damage formula. A base from power, multiplier and defence is shifted by 4 percent per level
     * of difference (capped at 10), then by history[1] points and a 30-point cut for a state-0
     * defender, then by the halving or 1.5x rolls. Example: power 50, multiplier 10, defence 20,
     * levels 12 against 10 gives base 48, scaled 51, final 51.
     */
    private void dealDamage(SlotTable attackerTurn, SlotTable defenderTurn, Character attacker, Character defender, int actionIndex) {
        byte attackerLevel = attacker.attributes[2];
        byte defenderLevel = defender.attributes[2];
        short power = attacker.stats[6];
        short defense = defender.stats[7];
        byte multiplier = this.actionParams[actionIndex][0];
        int levelDiff = attackerLevel - defenderLevel;
        byte percent = 100;
        int base = power * multiplier * (1000 - defense * 5) / 10000 - defense / 10 - attackerLevel / (multiplier * 2) + 6 - (attackerLevel - 1) / 10;
        if (levelDiff > 10) {
            levelDiff = 10;
        } else if (levelDiff < -10) {
            levelDiff = -10;
        }
        int scaled = (levelDiff * 4 + 100) * base / 100;
        // A defender in state 0 takes 30 percentage points less. history[1] from adjustBonus
        // adds or removes points on top of 100.
        int damage = ((defender.state == 0 ? -30 : 0) + attackerTurn.history[1] + 100) * scaled / 100;
        int hitType = 1;
        // A halving roll that succeeds skips the remaining rolls.
        rolls: {
            if (attacker.hasTrait(9)) {
                if (GameContext.random(100) < this.bonusPercents[9]) {
                    damage >>= 1;
                    break rolls;
                }
            }
            if (defender.hasEquipped(48)) {
                if (GameContext.random(100) < this.actionParams[48][0]) {
                    damage >>= 1;
                    break rolls;
                }
            }
            if (attacker.hasTrait(10)) {
                if (GameContext.random(100) < this.bonusPercents[10]) {
                    damage = damage * 15 / 10;
                    hitType = 2;
                }
            }
        }
        // Element 1 defenders holding item 33 take only actionParams[33][0] percent.
        int finalDamage = damage * (defender.attributes[3] == 1 && defender.hasEquipped(33) ? this.actionParams[33][0] : percent) / 100;
        // At least 1 damage is queued, as type 1 or as type 2 for the 1.5x hit.
        defenderTurn.setCounter(finalDamage < 1 ? 1 : finalDamage, hitType, 0);
    }

    /**
     * Terrain starts as the map default; then the first held item from 43 to 47 sets terrain 0 to
     * 4.
     */
    private void chooseTerrain(SlotTable turn, Character unit) {
        if (this.itemBytes.length != 0) {
            turn.terrain = this.itemBytes[0];
        }
        for (byte slot = 0; slot < 5; slot = (byte) (slot + 1)) {
            if (unit.hasEquipped(slot + 43)) {
                turn.terrain = slot;
                return;
            }
        }
    }

    /**
     * Readies a side for its entry: entry stage -1 and its sprite, plus animLevels[side + 2] = 1
     * when its terrain is due to change. lastValue starts at current HP so the bar does not
     * animate.
     */
    private void initUnit(SlotTable turn, Character unit, int side) {
        turn.lines = -1;
        loadNpcSprite(2, this.speciesSprites[unit.attributes[0]][0], side);
        // The flag is raised when the equipped item 43 + attributes[3] does not match turn.terrain,
        // or, without it, when turn.terrain differs from itemBytes[0].
        if (unit.hasEquipped(unit.attributes[3] + 43)) {
            if (turn.terrain != unit.attributes[3]) {
                animLevels[side + 2] = 1;
            }
        } else if (this.itemBytes.length != 0 && turn.terrain != this.itemBytes[0]) {
            animLevels[side + 2] = 1;
        }
        turn.level = 0;
        turn.phase = 0;
        turn.lastValue = unit.stats[0];
    }

    /**
     * Entry stages: 0 is the ball flying in at the flags offsets, 1 the strip reveal, 2 the
     * looping idle row. updateCooldown advances them each frame.
     */
    private void drawUnitEffect(SlotTable turn, Character unit, int side, int x, int y) {
        if (turn.lines == 0) {
            UiDrawer.getInstance().drawImage(this.ballImages[0], turn.flags[0] + x, y - turn.flags[1], Graphics.HCENTER | Graphics.BOTTOM);
        } else if (turn.lines == 1) {
            drawGauge(this.speciesSprites[unit.attributes[0]][1], side, x, y, 80, 77, 15, turn.flags[2], side);
        } else if (turn.lines == 2) {
            drawAnimation(side, side, this.speciesSprites[unit.attributes[0]][1] * 3, x, y, true, side);
        }
        updateCooldown(turn, unit, side);
    }

    /**
     * history[1] holds the percent points dealDamage adds. Excitement above 100 gives +20, 80 to
     * 100 gives 0, 60 to 79 gives -20, and 40 to 59 gives -40; 70 gives -20. A terrain that
     * differs from the element costs 20 more, and typeMatchup is added last.
     */
    private void adjustBonus(SlotTable turn, Character unit, Character opponent) {
        turn.history[1] = 0;
        byte excitement = (byte) (unit.attributes[6] - 99);
        turn.history[1] = (byte) (turn.history[1] + (excitement > 1 ? 20 : (excitement / 20) * 20));
        if (unit.attributes[3] != -1 && turn.terrain != unit.attributes[3]) {
            turn.history[1] = (byte) (turn.history[1] + (turn.terrain == unit.attributes[3] ? 0 : -20));
        }
        turn.history[1] = (byte) (turn.history[1] + typeMatchup(unit, opponent));
    }

    /**
     * Full restore: no status, and energy and HP at their maximums.
     */
    public static void resetUnit(Character unit) {
        unit.state = 7;
        unit.stats[1] = unit.stats[3];
        unit.stats[0] = unit.stats[2];
    }

    /**
     * Experience strip across the top of the battle panel. During the award (activeTurn -5) it
     * shows the lagging bestScore instead of the stored value.
     */
    private void drawUnitHeader(Character unit, int top) {
        UiDrawer.getInstance().drawInsetBox(-2, top, 324, 10, 0);
        drawHpBar(unit, 37, top + 3, 275, 2, 2, this.activeTurn != -5 ? unit.stats[4] : this.playerUnit.bestScore);
        UiDrawer.getInstance().drawGlyphText(new StringBuffer().append(unit.attributes[2]).append("Đẳng cấp").toString(), 6, top + 9, 0, 0);
    }

    /**
     * Status icon and remaining turns, shown only for states 0 to 6 that have turns left.
     */
    private void drawUnitIcon(Character unit, int x, int y) {
        if (unit.state <= -1 || unit.state >= 7 || unit.active <= 0) {
            return;
        }
        UiDrawer.getInstance().drawImage(this.statusImages[unit.state], x, y, Graphics.RIGHT | Graphics.BOTTOM);
        UiDrawer.getInstance().drawGlyphText(new StringBuffer().append("").append(unit.active).toString(), x, y, 40, 0);
    }

    // Modes 0 and 1 show stats[mode] of stats[mode + 2]; mode 2 shows experience toward the next level.
    private void drawHpBar(Character unit, int x, int y, int width, int mode, int labelMode, int value) {
        short current;
        short max;
        if (mode < 2) {
            current = unit.stats[mode + 0];
            max = unit.stats[mode + 2];
        } else {
            if (value == 0) {
                value = unit.stats[4];
            }
            current = (short) value;
            max = getLevelHp(unit);
        }
        // value is the lagging amount and current the true one, so the bar shows both while they
        // converge.
        UiDrawer.getInstance().drawProgressBar(x, y, width, GameContext.getInstance().scale(value, width - 2, max), GameContext.getInstance().scale(current, width - 2, max), mode);
        if (labelMode != 2) {
            String label = new StringBuffer().append(current).append("/").append(max).toString();
            // The label is centred at 8 pixels per character, 5 pixels lower in label mode 1.
            UiDrawer.getInstance().drawGlyphText(label, (width - label.length() * 8 >> 1) + x, (labelMode == 1 ? 5 : 0) + y, 0, 0);
        }
    }

    /**
     * Ability rows from attributes[16] and [17]; the second row is drawn only when that ability is
     * set.
     */
    private void drawSkillList(Character unit, int x, int y, int width, int rowHeight, int visibleRows, byte[] selection) {
        UiDrawer.getInstance().drawGrid(visibleRows, x, y, width, 3, rowHeight, 0, selection[0] - selection[1], 4, 2);
        for (byte slot = 0; slot < 2; slot = (byte) (slot + 1)) {
            if (slot <= 0 || unit.attributes[slot + 16] >= 1) {
                UiDrawer.getInstance().drawIcon(49, x + 8, y + 8 + (slot - this.grid[0][1]) * rowHeight, 0, 0);
                UiDrawer.getInstance().drawStyledText(getName(unit.attributes[slot + 16]), x + 21, y + 1 + (slot - this.grid[0][1]) * rowHeight, 0, selection[0] == slot ? 0 : 3, 0);
            }
        }
    }

    /**
     * Exchanges attributes, state and stats between two Character objects, leaving the objects in
     * their array slots. Other fields, such as active, stay with their position.
     */
    private static void swapUnits(Character first, Character second) {
        Character temp = new Character();
        temp.attributes = first.attributes;
        temp.state = first.state;
        temp.stats = first.stats;
        first.attributes = second.attributes;
        first.state = second.state;
        first.stats = second.stats;
        second.attributes = temp.attributes;
        second.state = temp.state;
        second.stats = temp.stats;
    }

    /**
     * Battle panel: the player's experience header and, unless hidden, the command labels with the
     * selected one framed.
     */
    private void drawMenu(boolean optionsHidden, int top) {
        UiDrawer.getInstance().drawOutlinedBox(1, top + 15, 318, 240 - top - 19, 0);
        drawUnitHeader(this.playerUnit.currentMember(), top);
        if (!optionsHidden) {
            UiDrawer.getInstance().drawStyledText("Muốn làm gì?", 6, top + 20, 0, 0, 0);
            for (byte option = 0; option < this.labels.length; option = (byte) (option + 1)) {
                UiDrawer.getInstance().drawSelectedFrame(option * 45 + 5, top + 23 + 20 + 3, 43, 22, this.visible == option ? 4 : 1);
                UiDrawer.getInstance().drawStyledText(this.labels[option], option * 45 + 11, top + 23 + 20 + 2, 0, this.visible == option ? 0 : 3, 0);
            }
        }
    }

    // A rangeId of -1 picks a random entry and offset from itemBytes.
    private void rollRange(byte[] result, int rangeId, int offset) {
        int chosen = 6;
        if (rangeId == -1) {
            // With more than six entries the pick comes from positions 3 to 5, except that a 5
            // percent roll keeps species 6; otherwise any position from 3 on. Level is
            // itemBytes[1] plus 0 to itemBytes[2], so 5 and 3 give 5 to 8.
            if (GameContext.random(100) >= 5 || this.itemBytes.length <= 6) {
                chosen = this.itemBytes[GameContext.random(this.itemBytes.length > 6 ? 3 : this.itemBytes.length - 3) + 3];
            }
            result[1] = (byte) (GameContext.random(this.itemBytes[2] + 1) + this.itemBytes[1]);
        } else {
            result[1] = (byte) offset;
            chosen = rangeId;
        }
        result[0] = (byte) chosen;
    }

    /**
     * Pet list screen (state 35, page 0): preview, stats, description, list, popup and dialog.
     * units is the party, or storage in mode 6.
     */
    private void drawScreen(Character[] units) {
        UiDrawer.getInstance().clearScreen();
        UiDrawer.getInstance().drawOutlinedBox(1, 2, 318, 238, 0);
        UiDrawer.getInstance().drawSelectedFrame(6, 11, 118, 116, 1);
        if (this.actionCost != 0) {
            drawHpBar(units[this.grid[0][0]], 36, 5, 74, 2, 2, units[this.grid[0][0]].stats[4]);
            UiDrawer.getInstance().drawGlyphText(new StringBuffer().append(units[this.grid[0][0]].attributes[2]).append("Đẳng cấp").toString(), 8, 15, 0, 0);
            UiDrawer.getInstance().drawIcon(units[this.grid[0][0]].attributes[3] + 5, 15, 16, 17, 0);
            int spriteRow = this.speciesSprites[units[this.grid[0][0]].attributes[0]][1] * 3;
            // The preview row is the species row plus blinkFlag, so 1 plays the next row once.
            if (drawAnimation(1, 1, blinkFlag + spriteRow, 61, 111, blinkFlag != 1, 0)) {
                blinkFlag = 0;
            }
        }
        UiDrawer.getInstance().drawSelectedFrame(6, 143, 308, 92, 1);
        UiDrawer.getInstance().drawTabButton(14, 153, 292, 28, 3);
        UiDrawer.getInstance().drawTabButton(14, 269, 292, 28, 3);
        if (this.actionCost != 0) {
            UiDrawer.getInstance().drawSelectedFrame(126, 11, 86, 116, 3);
            String[] lines = splitText(getDescription(units[this.grid[0][0]].attributes[0]), (byte) 4);
            // Long descriptions scroll by one line every 20 frames.
            if (lines.length > 5) {
                descTimer++;
                if (descTimer > 20) {
                    descTimer = 0;
                    if (counter + 5 > lines.length) {
                        counter = 0;
                    } else {
                        counter++;
                    }
                }
            }
            UiDrawer.getInstance().drawTextRange(lines, 135, 16, counter, counter + 5, 20, 0, 0);
            drawUnitBar(units[this.grid[0][0]], 8, 129);
            UiDrawer.getInstance().drawStyledText(elementNames[units[this.grid[0][0]].attributes[3]].toString(), 16, 155, 0, 0, 1);
            // attributes[5] above 0 means evolutions remain, and the count is shown.
            if (units[this.grid[0][0]].attributes[5] == 0) {
                UiDrawer.getInstance().drawStyledText("Không thể tiến hóa", 76, 155, 0, 0, 1);
            } else {
                UiDrawer.getInstance().drawStyledText(new StringBuffer().append("Có thể tiến hóa").append(units[this.grid[0][0]].attributes[5]).append("Lần").toString(), 76, 155, 0, 0, 1);
            }
        }
        drawLabels(units, (short) 6, (short) 143);
        if (this.actionCost != 0) {
            drawUnitList(units, 265, 13, this.maxSlots, this.actionCost, this.grid[0]);
        }
        UiDrawer.getInstance().drawScrollBar(303, 12, 122, this.grid[0][0], this.actionCost, true);
        UiDrawer.getInstance().drawGlyphText(new StringBuffer().append(this.actionCost).append("/").append(this.battleMode == 6 ? this.storageLimit : this.partyLimit).toString(), 280, 12, 0, 0);
        if (this.cursor != -1) {
            drawMenuItems(this.tabLines3, 141, 30, 57, 2, 0, this.cursor);
            if (this.confirmFlag == 1) {
                drawUnitBar(this.currentSlot, 100, 0);
            }
        }
        UiDrawer.getInstance().drawCornerIcons(this.actionCost != 0, true);
        if (this.cancelFlag == 1) {
            drawDialog(this.message, 140, 0);
        }
    }

    /**
     * Names from the scroll row, 24 pixels apart, with the selected one framed. Icon 34 marks the
     * front slot outside storage.
     */
    private void drawUnitList(Character[] units, int x, int y, int visibleRows, int count, byte[] selection) {
        byte row = selection[1];
        if (this.battleMode != 6) {
            UiDrawer.getInstance().drawIcon(34, (x - 38) - 5, y + 2, 24, 0);
        }
        for (; row < selection[1] + visibleRows && row < count; row++) {
            if (selection[0] == row) {
                UiDrawer.getInstance().drawTabButton(x - 38, (row - selection[1]) * 24 + y, 76, 21, 1);
            }
            UiDrawer.getInstance().drawStyledText(getMonsterName(units[row].attributes[0]).toString(), x, y + (row - selection[1]) * 24, 17, selection[0] == row ? 0 : 1, 1);
        }
    }

    /**
     * Stat labels from tabLines0 and tabLines1 and values from tabLines2, plus HP and energy bars
     * and the tier orbs for the pet under the row.
     */
    private void drawLabels(Character[] units, short x, short y) {
        Object[] leftColumn = {this.tabLines0[0], this.tabLines0[1]};
        Object[] middleColumn = {this.tabLines1[0], this.tabLines1[1]};
        Object[] middleValues = {this.tabLines2[0], this.tabLines2[1]};
        Object[] rightValues = {this.tabLines2[2]};
        Object[] rightColumn = {this.tabLines1[2]};
        Object[] topRight = {this.tabLines0[2]};
        UiDrawer.getInstance().drawTextRange(leftColumn, x + 18, y + 44, 0, 2, 23, 3, 0);
        UiDrawer.getInstance().drawTextRange(middleColumn, x + 120, y + 44, 0, 2, 23, 3, 0);
        UiDrawer.getInstance().drawTextRange(rightColumn, x + 190, y + 44, 0, 2, 23, 3, 0);
        UiDrawer.getInstance().drawTextRange(topRight, x + 170, y + 12, 0, 2, 23, 0, 0);
        if (this.actionCost != 0) {
            UiDrawer.getInstance().drawTextRange(middleValues, x + 120 + 38, y + 44, 0, 3, 23, -1, 0);
            UiDrawer.getInstance().drawTextRange(rightValues, x + 190 + 38, y + 44, 0, 3, 23, -1, 0);
            drawHpBar(units[this.grid[0][0]], x + 16 + 38, y + 56, 48, 0, 0, units[this.grid[0][0]].stats[0]);
            drawHpBar(units[this.grid[0][0]], x + 16 + 38, y + 56 + 20 + 3, 48, 1, 0, units[this.grid[0][0]].stats[1]);
            drawOrbRow(units[this.grid[0][0]].attributes[4], x + 200 + 19, y + 15, 0);
        }
    }

    // Experience award in three steps: 0 computes the gain, 1 adds it, 2 handles the level-up.
    private boolean awardExperience(int slot, int step) {
        byte levelGap = 0;
        if (step == 0) {
            byte level = slots[slot].attributes[2];
            byte diff = (byte) (level - GameContext.maxLevel);
            GameContext.expGain = this.baseValue;
            // Items 36 and 37 add 100 and 200, and 100 is always added, so the award is 10 to 40
            // percent of the gain. Example: baseValue 50, no level gap and no items give 9 * 50 =
            // 450, then 100 * 450 / 1000 = 45.
            short bonus = (short) (slots[slot].hasEquipped(36) ? 100 : 0);
            if (slots[slot].hasEquipped(37)) {
                bonus += 200;
            }
            if (diff >= 0) {
                levelGap = diff > 4 ? 5 : diff;
            }
            // The gain shrinks by 2 units per level that the unit is above GameContext.maxLevel,
            // capped at 5 levels. For example, a gap of 2 gives (9 - 4) * baseValue. Units at or
            // below GameContext.maxLevel use the full factor of 9.
            int gain = (9 - levelGap * 2) * GameContext.expGain;
            bonus += 100;
            GameContext.expGain = (short) (bonus * gain / 1000);
            if (GameContext.expGain < 1) {
                // An award below 1 becomes a small random amount from 5 upward.
                GameContext.expGain = GameContext.random(6) + 5;
            }
            // battleKind 0 or 3 multiplies the award by 1.5.
            if (this.battleKind == 3 || this.battleKind == 0) {
                GameContext.expGain = (short) (GameContext.expGain * 3 / 2);
            }
            expTable[slot][2] = (short) GameContext.expGain;
        } else if (step == 1) {
            // Units at level 60 or above gain nothing. GameContext.expGain becomes -1 and the stored gain
            // is cleared.
            if (slots[slot].attributes[2] < 60) {
                if (GameContext.expGain > 0) {
                    short needed = getLevelHp(slots[slot]);
                    short current = slots[slot].stats[4];
                    short total = (short) (current + GameContext.expGain);
                    // When the gain reaches the threshold, experience is filled exactly to the
                    // threshold and the overflow stays in GameContext.expGain. Step 2 then treats the
                    // non-negative value as a level-up.
                    if (total >= needed) {
                        // bestScore keeps the old experience so drawUnitHeader can show the
                        // bar before the gain while activeTurn is -5.
                        this.playerUnit.bestScore = slots[slot].stats[4];
                        slots[slot].stats[4] = needed;
                        GameContext.expGain = (short) (total - needed);
                        return true;
                    }
                    this.playerUnit.bestScore = slots[slot].stats[4];
                    slots[slot].stats[4] = (short) (slots[slot].stats[4] + GameContext.expGain);
                    GameContext.expGain = -1;
                    return true;
                }
            }
            GameContext.expGain = -1;
            expTable[slot][2] = 0;
        } else if (step == 2) {
            if (GameContext.expGain <= -1) {
                return false;
            }
            // Step 2 raises one level, fills newly unlocked skill slots and marks the report, and
            // experience restarts at 0. The caller alternates steps 1 and 2 while overflow
            // remains.
            applyEvolution(slot, false);
            assignSkills(slots[slot]);
            this.levelUpData[slots[slot].attributes[1]][0] = 1;
            this.levelUpData[slots[slot].attributes[1]][1] = pendingSkill;
            slots[slot].stats[4] = 0;
        }
        return true;
    }

    /**
     * Draws the current frame of an actor row. The index wraps first in case the row changed to a
     * shorter one. Returns true once a non-looping row has shown its last frame.
     */
    private boolean drawAnimation(int channel, int spriteIndex, int row, int x, int y, boolean loop, int anchor) {
        if (animIndex[channel] >= this.actors[spriteIndex].getRowCount(row)) {
            animIndex[channel] = 0;
        }
        UiDrawer.getInstance().drawAnimationSprites(this.actors[spriteIndex], this.actors[spriteIndex].getFrameCell(row, animIndex[channel], 0), x, y, anchor);
        return advanceStep(channel, spriteIndex, row, loop);
    }

    // Returns true once a non-looping animation has shown its last frame.
    private boolean advanceFrame(int channel, int spriteIndex, int row, boolean loop) {
        boolean finished = true;
        if (++frameTicks[channel] >= this.battleSprites[spriteIndex].getFrameCell(row, frameIndex[channel], 1)) {
            frameIndex[channel]++;
            frameTicks[channel] = 0;
            if (!loop && frameIndex[channel] >= this.battleSprites[spriteIndex].getRowCount(row)) {
                frameIndex[channel]--;
                return finished;
            }
        }
        return false;
    }

    /**
     * Takes quantity times itemValue from gold or from badges. It is refused when the stack would
     * pass 99 or the funds are short, and each refusal shows a message.
     */
    private boolean spendCurrency(int itemId, int quantity, boolean useGold) {
        boolean paid = false;
        if (findItemSlot(-2, itemId, true) + quantity > 99) {
            showMessage("Số lượng đã đạt giới hạn tối đa", 0);
        } else if (useGold) {
            if (gold >= itemValue * quantity) {
                gold -= itemValue * quantity;
                paid = true;
            } else if (gold < itemValue * quantity) {
                showMessage("Kim tiền không đủ!", 0);
            } else {
                showMessage("Khoảng chiếm chỗ không đủ.", 0);
            }
        } else if (badges >= itemValue * quantity) {
            badges -= itemValue * quantity;
            paid = true;
        } else if (badges < itemValue * quantity) {
            showMessage("Huy chương không đủ!", 0);
        } else {
            showMessage("Khoảng chiếm chỗ không đủ.", 0);
        }
        return paid;
    }

    /**
     * Advances turn.index to the next living member, wrapping around. With 3 members, index 0 and
     * only member 2 alive, the index becomes 2 and true is returned.
     */
    private static boolean nextActiveUnit(SlotTable turn, int count) {
        boolean found = false;
        byte start = turn.index;
        byte steps = 0;
        do {
            turn.index = (byte) (turn.index + 1);
            if (turn.index >= count) {
                turn.index = 0;
            }
            steps++;
        } while (steps <= count && (start == turn.index || turn.currentMember().stats[0] < 1));
        // No other living unit was found, so index goes back to where it started and the
        // method returns false.
        if (steps > count) {
            turn.index = start;
        }
        if (steps <= count) {
            found = true;
        }
        return found;
    }

    /**
     * Handles a defender at 0 HP. The first call starts its death row and costs loyalty. Once that
     * row has played (phase 1), item 38 may revive it; otherwise the battle ends, the player
     * switches, or the next enemy comes in. Returns true only while the defender is alive, which
     * lets the caller move on.
     */
    private boolean handleKnockout(SlotTable attackerTurn, SlotTable defenderTurn, int attackerSide) {
        boolean alive = true;
        if (defenderTurn.currentMember().stats[0] <= 0) {
            revive:
            {
                if (defenderTurn.phase == 1) {
                    if (defenderTurn.currentMember().hasEquipped(38)) {
                        // The revival chance is actionParams[38][1] percent.
                        if (GameContext.getInstance().random(100) < this.actionParams[38][1]) {
                            this.beginAttack(attackerTurn, defenderTurn);
                            break revive;
                        }
                    }

                    // Attacker side 0 means the player side fell: the battle may end, or the
                    // purchase/menu flow opens.
                    if (attackerSide == 0) {
                        this.enemy.speed = 1;
                        if (this.hasAliveUnit()) {
                            return false;
                        }

                        if (this.actionType != 0) {
                            if (this.actionType == 2) {
                                this.mapScene.battleResult = 1;
                            }

                            this.actionType = 0;
                            this.sortSlots();
                            this.clearBattleData();
                            this.resetHatch();
                            this.healAll(false);
                            return false;
                        }

                        if (PurchaseMenu.getInstance(this).running) {
                            PurchaseMenu.getInstance(this).open(3, true);
                        } else {
                            PurchaseMenu.getInstance(this).running = true;
                            switchToMenuState();
                        }
                    } else if (attackerSide == 1) {
                        // Attacker side 1 means the enemy side fell: if another member exists it is
                        // brought in with state -50 and the current turn saved in hatchStep;
                        // otherwise an item reward follows.
                        if (this.nextActiveUnit(this.enemy, this.enemy.members.length)) {
                            this.resetUnits();
                            this.enemy.speed = 0;
                            state = -50;
                            this.hatchStep = this.activeTurn;
                            this.activeTurn = 0;
                        } else {
                            this.rewardItem();
                            if (this.actionType == 2) {
                                this.mapScene.battleResult = 0;
                            }

                            this.actionType = 0;
                        }
                    }
                } else if (defenderTurn.level != 2) {
                    // Death row 2 starts, and loyalty attributes[6] drops by 10 unless item 40 is
                    // held.
                    defenderTurn.level = 2;
                    this.animIndex[this.battleMode] = 0;
                    this.animTicks[this.battleMode] = 0;
                    if (!defenderTurn.currentMember().hasEquipped(40)) {
                        defenderTurn.currentMember().attributes[6] -= 10;
                    }
                }
            }

            alive = false;
        }

        return alive;
    }

    /**
     * Draws and ages the float labels in actor.counters: [0] type, [1] amount, [2] and [3]
     * position, [4] age. The amount applies on the first frame: type 4 to energy, type -2 to
     * loyalty while battleMode is 0 and item 40 is absent, positive types to HP, so a negative
     * amount heals. Returns true once every label has expired.
     */
    private boolean showEffects(SlotTable actor, SlotTable opponent, int x, int y) {
        boolean finished = true;
        this.caption = "";

        for (byte index = 0; index < actor.counters.length; index++) {
            // An entry stays live while counters[index][4] can still index bounceOffsets, so each
            // float-text lasts 16 frames; when every entry has run out, finished stays true.
            if (actor.counters[index][4] < this.bounceOffsets.length) {
                if (actor.counters[index][0] == -1) {
                    this.caption = "Né tránh";
                } else if (actor.counters[index][0] == -2) {
                    this.caption = "Độ trung thành giảm bớt";
                } else {
                    this.caption = (actor.counters[index][1] > -1 ? "-" : "+") + GameContext.getInstance().formatNumber(actor.counters[index][1]);
                }

                if (actor.counters[index][0] > 0 && actor.counters[index][0] < 4) {
                    if (actor.counters[index][0] == 2) {
                        UiDrawer.getInstance().drawIcon(32, actor.counters[index][2] + x + (this.caption.length() >> 1) * 14 + 15, actor.counters[index][3] + y + 8, 40, 0);
                        UiDrawer.getInstance().drawIcon(33, actor.counters[index][2] + x + (this.caption.length() >> 1) * 14 + 15, actor.counters[index][3] + y + 8, 36, 0);
                    }

                    UiDrawer.getInstance().drawGlyphText(this.caption, actor.counters[index][2] + x, actor.counters[index][3] + y, 0, actor.counters[index][0] == 2 ? 2 : 1);
                } else if (actor.counters[index][0] < 0 || actor.counters[index][0] == 4) {
                    UiDrawer.drawStyledText(this.caption, actor.counters[index][2] + x, actor.counters[index][3] + y, 0, actor.counters[index][0] == 4 ? 1 : 0, 2);
                }

                // The first two numbers drift sideways and bounce, the third rises
                if (index == 0) {
                    // Entries 0 and 1 move one pixel per frame toward the side given by battleMode
                    // and follow the bounceOffsets bounce curve vertically.
                    actor.counters[index][2] = (short) (actor.counters[index][2] + (this.battleMode == 1 ? 1 : -1));
                    actor.counters[index][3] += this.bounceOffsets[actor.counters[index][4]];
                } else if (index == 1) {
                    actor.counters[index][2] = (short) (actor.counters[index][2] + (this.battleMode == 1 ? 1 : -1));
                    actor.counters[index][3] += this.bounceOffsets[actor.counters[index][4]];
                } else if (index == 2) {
                    // Entry 2 rises by age / 3 pixels per frame, speeding up as it ages.
                    actor.counters[index][3] -= actor.counters[index][4] / 3;
                }

                actor.counters[index][4]++;
                if (actor.counters[index][4] == 1) {
                    if (actor.counters[index][0] == 4) {
                        actor.currentMember().stats[1] -= actor.counters[index][1];
                        finished = false;
                        continue;
                    }

                    if (actor.counters[index][0] == -2 && this.battleMode == 0 && !actor.currentMember().hasEquipped(40)) {
                        actor.currentMember().attributes[6] -= actor.counters[index][1];
                        this.adjustBonus(actor, actor.currentMember(), opponent.currentMember());
                        finished = false;
                        continue;
                    }

                    if (actor.counters[index][0] > 0) {
                        actor.currentMember().stats[0] -= actor.counters[index][1];
                    }
                }

                finished = false;
            }
        }

        clampStats(actor.currentMember());
        return finished;
    }

    /**
     * Tries a skill's status on a target that has none (state 7). The chance is
     * actionParams[skillId][2] plus trait modifiers, and column 3 gives the status. Durations: 2
     * lasts 4 turns, or 5 with item 32; 0 lasts 2; 3 to 5 last 4; 6 lasts 4 except on element -1,
     * which cancels it. Status 5 also stores a strength in the actor's lives.
     */
    private boolean tryInflictStatus(SlotTable actor, Character source, Character target, int skillId) {
        if (target.state != 7) {
            return false;
        } else {
            byte status = this.actionParams[skillId][3];
            byte chance = this.actionParams[skillId][2];
            if (chance == 0) {
                return false;
            } else {
                if (status == 0) {
                    if (target.hasTrait(5)) {
                        chance = (byte) (chance + this.bonusPercents[5]);
                    } else if (target.hasTrait(6)) {
                        chance = (byte) (chance + this.bonusPercents[6]);
                    }
                } else if (status == 4) {
                    if (target.hasTrait(7)) {
                        chance = (byte) (chance + this.bonusPercents[7]);
                    } else if (target.hasTrait(8)) {
                        chance = (byte) (chance + this.bonusPercents[8]);
                    }
                } else if (status == 2 || status == 5) {
                    if (target.hasTrait(11)) {
                        chance = (byte) (chance + this.bonusPercents[11]);
                    } else if (target.hasTrait(12)) {
                        chance = (byte) (chance + this.bonusPercents[12]);
                    }
                }

                if (GameContext.getInstance().random(100) < chance) {
                    target.state = status;
                    if (status != 3 && status != 4 && status != 5) {
                        if (status == 2) {
                            target.active = (byte) (source.hasEquipped(32) ? 5 : 4);
                        } else if (status == 0) {
                            target.active = 2;
                        } else if (status == 6) {
                            if (target.attributes[3] == -1) {
                                target.state = 7;
                                showMessage("Đã đóng băng, tại Quỷ Vương Địa Phủ không có tác dụng", -1);
                            } else {
                                target.active = 4;
                            }
                        }
                    } else {
                        target.active = 4;
                    }

                    if (status == 5) {
                        actor.lives = (byte) (skillId + (source.hasEquipped(31) ? this.actionParams[31][0] : 1));
                    }

                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * False while state 0 is active on the unit.
     */
    private static boolean canAct(Character character) {
        return !character.isActiveState(0);
    }

    /**
     * Compares HP with attributes[2] times percent / 100; for example, 40 with 50 percent gives
     * 20.
     */
    private static boolean isHpBelowPercent(Character character, int percent) {
        return character.stats[0] < character.attributes[2] * percent / 100;
    }

    /**
     * Cuts text into pieces of size characters: 10 characters at size 4 give pieces of 4, 4 and 2.
     */
    private static String[] splitText(String text, byte size) {
        String[] parts = new String[text.length() / size + (text.length() % size == 0 ? 0 : 1)];

        for (int i = 0; i < parts.length; i++) {
            int start = i * size;
            int end = start + size;
            if (end > text.length()) {
                end = text.length();
            }

            parts[i] = text.substring(start, end);
        }

        return parts;
    }


    /**
     * Player counterpart of resetUnits: entry offsets -76, 60 and 0 on side 1, then both sides'
     * bonuses.
     */
    private void resetActors() {
        this.playerUnit.flags[0] = -76;
        this.playerUnit.flags[1] = 60;
        this.playerUnit.flags[2] = 0;
        this.initUnit(this.playerUnit, this.playerUnit.currentMember(), 1);
        this.adjustBonus(this.playerUnit, this.playerUnit.currentMember(), this.enemy.currentMember());
        this.adjustBonus(this.enemy, this.enemy.currentMember(), this.playerUnit.currentMember());
    }

    /**
     * Entry animation in state -50. For battle kinds above 2 the enemy slides in; below 2 it uses
     * the ball entry, and the player always uses the ball entry.
     */
    private void updatePhaseZero() {
        switch (this.activeTurn) {
            case 0:
                if (this.battleKind > 2) {
                    if (this.animLevels[2] == 0 && this.enemy.lines == -1 && this.animLevels[0] == 12) {
                        // The slide starts once the side's animLevels counter reaches 12 with no
                        // terrain change pending.
                        this.enemy.lines = 0;
                    } else if (this.enemy.lines == 0 || this.enemy.lines == 2) {
                        this.drawAnimation(0, 0, this.speciesSprites[this.enemy.currentMember().attributes[0]][1] * 3 + this.enemy.level, this.attackStep + 257, 64, false, 0);
                        this.attackStep = GameContext.getInstance().approach(this.attackStep, 0, 4, false);
                        if (this.attackStep == 0) {
                            this.enemy.lines = 2;
                        }
                    }
                } else if (this.battleKind < 2) {
                    this.drawUnitEffect(this.enemy, this.enemy.currentMember(), 0, 257, 64);
                }

                this.drawUnitEffect(this.playerUnit, this.playerUnit.currentMember(), 1, 56, 140);
            default:
        }
    }

    private void checkRoundEnd() {
        switch (this.activeTurn) {
            case 0:
                if (this.playerUnit.lines == 2 && this.playerUnit.lines == 2) {
                    if (this.direction == -2) {
                        // A switch spends the player's turn: the enemy's move ends the round.
                        this.setActiveSide(0);
                        this.playerUnit.speed = 0;
                        this.enemy.speed = 0;
                        this.playerUnit.phase = 0;
                        this.enemy.phase = 0;
                    }

                    // direction -1 marks any pet or item screen opened next as opened from battle.
                    this.direction = -1;
                    this.initMenuItems();
                    if (this.hatchStep == -3 || this.hatchStep == -2) {
                        this.activeTurn = this.hatchStep;
                        this.hatchStep = 0;
                        this.adjustBonus(this.enemy, this.enemy.currentMember(), this.playerUnit.currentMember());
                    } else {
                        this.startBattle(this.battleMode);
                    }

                    if (this.actionFlag == 0) {
                        this.actionFlag = 1;
                        byte excitement = (byte) (this.playerUnit.currentMember().attributes[6] - 99);
                        byte penalty = (byte) (excitement > 1 ? 20 : excitement / 20 * 20);
                        if (penalty < 0) {
                            showMessage("Độ hưng phấn giảm, lực công kích giảm, cần bổ sung kịp thời!", -1);
                        }
                    }
                }
            default:
        }
    }

    /**
     * After a cast, a revival cast (either side active) only clears the flags, while a normal cast
     * resolves the attack. Both then go to step -2 to show the effects.
     */
    private void endRound() {
        if (this.attacker.active || this.activeUnit.active) {
            this.attacker.active = false;
            this.activeUnit.active = false;
        } else {
            this.resolveAttack(this.attacker, this.activeUnit, this.attacker.currentMember(), this.activeUnit.currentMember(), this.attacker.mode);
        }

        this.activeTurn = -2;
    }

    // Sorts the slots by attributes[1], ascending
    private void sortSlots() {
        // Restores party order after battle. swapUnits moves attributes, so attributes[1], the
        // original position, travels with each pet.
        if (this.slotCount > 1) {
            for (byte i = 0; i < this.slotCount - 1; i++) {
                for (byte j = (byte) (i + 1); j < this.slotCount; j++) {
                    if (this.slots[i].attributes[1] > this.slots[j].attributes[1]) {
                        swapUnits(this.slots[i], this.slots[j]);
                    }
                }
            }
        }
    }

    /**
     * Victory reward: a 50 percent chance of item 32 unless 99 are held. activeTurn -4 then shows
     * each text line in turn.
     */
    private void rewardItem() {
        this.activeTurn = -4;
        this.pageIndex = -1;
        StringBuffer text = new StringBuffer();
        if (GameContext.getInstance().random(100) < 50 && this.findItemSlot(-2, 32, true) < 99) {
            this.addItem(32, 1);
            text.append("Đạt được: " + this.getItemName(32) + "x1");
        }

        this.setTextLines(text.toString(), 10000, 0);
    }

    /**
     * Starts the level-up report in state -15 at party position 0, with mode 3 and direction 1 for
     * any pet screen opened next.
     */
    private void startLevelUpReport() {
        state = -15;
        this.subState = 0;
        this.playerUnit.index = 0;
        this.battleMode = 3;
        this.direction = 1;
        this.currentType = this.playerUnit.terrain;
        this.actors[0].reset();
    }


    /**
     * Drops battle-only data. playerUnit and enemy are null afterwards, so battle drawing and
     * updates must not run until initLevel builds them again.
     */
    private void clearBattleData() {
        this.expTable = null;
        this.statusImages = null;
        this.levelUpData = null;
        this.playerUnit = null;
        this.enemy = null;
    }

    private static void switchToMenuState() {
        // State 60 shows the defeat dialog; the next key moves it to the continue prompt.
        state = 60;
    }

    /**
     * Transition stripes drawn from the bottom whose length grows with subState.
     */
    private void drawBackground() {
        fillBar(0, 0, 320, 240, this.subState + 1, 6, 1, 2, 16777215, 4802889);
    }

    /**
     * Each side's terrain background; the player's half is mirrored.
     */
    private void drawBattleField() {
        UiDrawer.getInstance().clearScreen();
        UiDrawer.getInstance().drawInsetBox(-2, 75, 324, 5, 0);
        UiDrawer.drawImage(this.battleImages[this.enemy.terrain], 0, 0, 0);
        UiDrawer.drawImageTransformed(this.battleImages[this.playerUnit.terrain], 0, 80, 0, com.nokia.mid.ui.DirectGraphics.FLIP_HORIZONTAL);
    }

    private void drawAll() {
        this.drawPlayerUnit();
        this.drawPlayerStatus();
        this.drawEnemyUnit();
        this.drawEnemyStatus();
    }

    /**
     * Per-tick battle logic for state -31. The displayed bonus history[0] eases toward history[1]
     * by 1. Steps: -5 experience for each pet that fought, -4 reward paging, 1 enemy choice, 9
     * turn order.
     */
    private void updateBattle() {
        this.playerUnit.history[0] = (byte) GameContext.approach(this.playerUnit.history[0], this.playerUnit.history[1], 1, false);

        this.enemy.history[0] = (byte) GameContext.approach(this.enemy.history[0], this.enemy.history[1], 1, false);

        switch (this.activeTurn) {
            case -5:
                // Once every activeList entry is done, the report starts and upgradeSlots gets the
                // pool.
                if (this.subState == 0 && this.selectedIndex >= this.activeList[0]) {
                    this.startLevelUpReport();
                    this.upgradeSlots(this.baseValue);
                } else {
                    byte slot = this.activeList[this.selectedIndex + 1];
                    if (this.subState == 0) {
                        // A living pet loses one loyalty point per battle unless it holds item 40;
                        // fainted ones are skipped.
                        if (this.slots[slot].stats[0] > 0) {
                            if (!this.slots[slot].hasEquipped(40)) {
                                this.slots[slot].attributes[6]--;
                            }

                            this.playerUnit.index = slot;
                            this.playerUnit.lastValue = this.slots[slot].stats[0];
                            this.playerUnit.bestScore = this.slots[slot].stats[4];
                            this.loadNpcSprite(2, this.speciesSprites[this.slots[slot].attributes[0]][0], 1);
                            if (this.awardExperience(slot, 0)) {
                                this.subState = 1;
                            }
                        } else {
                            ++this.selectedIndex;
                        }
                    } else if (this.subState == 1) {
                        this.awardExperience(slot, 1);
                        this.subState = 2;
                    } else if (this.subState == 2 && this.playerUnit.bestScore == this.slots[slot].stats[4]) {
                        if (!this.awardExperience(slot, 2)) {
                            this.subState = 15;
                        } else {
                            this.subState = 1;
                        }
                    } else if (this.subState > 2 && ((this.subState < 21 ? 1 : 0) & (this.playerUnit.bestScore != this.slots[slot].stats[4] ? 0 : 1)) != 0) {
                        --this.subState;
                        if (this.subState == 3) {
                            this.subState = 0;
                            ++this.selectedIndex;
                        }
                    }

                    // bestScore eases toward the true experience by 8 per tick for the bar.
                    this.playerUnit.bestScore = GameContext.getInstance().approach(this.playerUnit.bestScore, this.slots[slot].stats[4], 8, false);
                }

                break;
            case -4:
                if (this.msgMode == 0) {
                    // Each tick with no message shows the next reward line; after the last, the
                    // experience step starts.
                    if (++this.pageIndex >= this.tabLines0.length) {
                        this.tabLines0 = null;
                        this.beginBattlePhase(true);
                    } else {
                        this.showMessage(this.tabLines0[this.pageIndex].toString(), 0);
                    }
                }
                break;

            case 1:
                if (canAct(this.enemy.currentMember())) {
                    this.chooseEnemyAction();
                    // A frozen enemy (state 6) that picks a skill valued above 3 does not act and
                    // chooses again on the next tick.
                    if (this.enemy.currentMember().state != 6 || getIndexValue(this.enemy.mode) <= 3) {
                        this.startTurn(this.enemy);
                    }
                } else {
                    this.enemy.speed = 0;
                    this.activeTurn = -2;
                }
                break;
            case 9:
                // Both speeds at 0 mark a new round: both sides may act again, and the player's
                // status, if any, is announced.
                if (this.playerUnit.speed == 0 && this.enemy.speed == 0) {
                    this.playerUnit.speed = 1;
                    this.enemy.speed = 1;
                    String message;
                    if (!this.playerUnit.currentMember().isActiveState(0)) {
                        this.setActiveSide(1);
                        this.initMenuItems();
                        message = "";
                        if (this.playerUnit.currentMember().isActiveState(2)) {
                            message = "Tê liệt có hiệu quả, máu giảm bớt 10%";
                        } else if (this.playerUnit.currentMember().isActiveState(3)) {
                            message = "Mị Hoặc có hiệu quả, không thể trốn chạy, gia tăng tỷ lệ bắt được Sủng Vật";
                        } else if (this.playerUnit.currentMember().isActiveState(4)) {
                            message = "Giam cầm hiệu quả, không thể trốn chạy, không thể đổi Sủng Vật, không thể sử dụng đạo cụ";
                        } else if (this.playerUnit.currentMember().isActiveState(5)) {
                            message = "Hủ thực có hiệu quả, mỗi hiệp bị thương tổn nhất định";
                        }

                        if (!message.equals("")) {
                            this.showMessage(message, -1);
                        }
                        break;
                    } else {
                        this.playerUnit.speed = 0;
                        this.showMessage("Thạch Hóa có hiệu quả không thể hành động, thương tổn giảm bớt 30%", -1);
                    }
                }

                if (this.playerUnit.speed == 0 || this.enemy.speed == 0) {
                    // If one side still has to act, it goes; otherwise higher agility (stats[5])
                    // goes first, and ties go to the player.
                    this.setActiveSide(this.playerUnit.speed != 0 ? 1 : 0);
                } else {
                    this.setActiveSide(this.playerUnit.currentMember().stats[5] >= this.enemy.currentMember().stats[5] ? 1 : 0);
                }

                if (this.battleMode == 1) {
                    this.playerUnit.speed = 0;
                    // Loyalty below 41 gives a 25 percent chance that the pet ignores the command
                    // for this turn.
                    if (this.playerUnit.currentMember().attributes[6] < 41) {
                        if (GameContext.getInstance().random(100) < 25) {
                            this.showMessage("Độ trung thành qúa thấp, Sủng Vật không tuân theo mệnh lệnh chủ nhân", -1);
                            break;
                        }
                    }

                    if (this.playerUnit.currentMember().isActiveState(0)) {
                        this.showMessage("Thạch Hóa có hiệu quả không thể hành động, thương tổn giảm bớt 30%", -1);
                    } else {
                        this.startTurn(this.playerUnit);
                    }
                } else if (this.msgMode == 0) {
                    // The enemy acts only once the current message has gone.
                    this.enemy.speed = 0;
                    if (!this.enemy.currentMember().isActiveState(0)) {
                        this.activeTurn = 1;
                    }
                }
            default:
        }
    }

    private void drawPhaseOverlay() {
        // Draws the overlays for each step and drives the effect steps: -5 the experience caption,
        // -3 and -2 the damage labels with knockout checks, -1 the cast, 3 the skill list.
        switch (this.activeTurn) {
            case -5:
                if (this.expTable[this.playerUnit.index][2] > -1) {
                    String label = this.getMonsterName(this.slots[this.playerUnit.index].attributes[0]) + "Lấy được kinh nghiệm: ";
                    UiDrawer.drawStyledText(label, 4, 201, 36, 1, 0);
                    UiDrawer.getInstance().drawGlyphText("" + this.expTable[this.playerUnit.index][2], 4 + GameContext.getInstance().stringWidth(label), 196, 0, 1);
                } else if (this.expTable[this.playerUnit.index][2] == -1) {
                    UiDrawer.drawStyledText("Sủng Vật của bạn không thể có được kinh nghiệm", 4, 180, 36, 7, 0);
                    GameContext.getInstance().timer = 600;
                }
            case -4:
            default:
                break;
            case -3:
                // Step -3 shows the attacker's own labels (regen, bleed). Once they finish and the
                // attacker is alive, the round returns to step 9 and the defender's status loses a
                // turn.
                if (this.showEffects(this.attacker, this.activeUnit, this.getOffsetFor(this.battleMode ^ 1, 25, true) - 15, this.getOffsetFor(this.battleMode ^ 1, 25, false) - 34) && this.handleKnockout(this.activeUnit, this.attacker, this.battleMode ^ 1)) {
                    this.activeTurn = 9;
                    tickStatus(this.activeUnit.currentMember());
                }

                return;
            case -2:
                // Step -2 shows the defender's labels, then the attacker's, then checks the
                // defender for a knockout. Only then are the attacker's per-turn effects queued
                // and step -3 entered.
                if (this.showEffects(this.activeUnit, this.attacker, this.getOffsetFor(this.battleMode, this.attacker.mode, true) - 15, this.getOffsetFor(this.battleMode, this.attacker.mode, false) - 34) && this.showEffects(this.attacker, this.activeUnit, this.getOffsetFor(this.battleMode ^ 1, 25, true) - 15, this.getOffsetFor(this.battleMode ^ 1, 25, false) - 34) && this.handleKnockout(this.attacker, this.activeUnit, this.battleMode)) {
                    this.activeTurn = -3;
                    this.attacker.resetCounters();
                    this.applyRegen(this.attacker);
                    this.applyBleed(this.attacker);
                }
                return;
            case -1:
                this.castSkill(this.attacker);
                return;
            case 3:
                UiDrawer.getInstance().drawInsetBox(46, 20, 228, 114, 0);
                // Skill menu: four rows, a scroll bar and the description below.
                UiDrawer.getInstance().drawScrollBar(255, 30, 94, grid[0][0], this.skillList[8], false);
                this.drawSkillRows(56, 30, 190, 23, 4, grid[0]);
                this.drawWrapped(this.skillDescriptions[this.skillList[grid[0][0]]].toString(), 160, 172, 16, 0);
                UiDrawer.getInstance().drawCornerIcons(true, true);
        }

    }

    private void handleBattleInput() {
        if (!GameContext.getInstance().noKeyPressed()) {
            // Keys in state -31: activeTurn 2 is the command bar, 3 the skill list, 4 and 5 plain
            // lists.
            switch (activeTurn) {
                case 2:
                    if (GameContext.getInstance().isHorizontal()) {
                        // Left and right cycle through the five commands.
                        visible = GameContext.getInstance().cycle(visible, 0, labels.length - 1);
                    } else if (GameContext.getInstance().isFirePressed()) {
                        if (visible == 0) {
                            // Loyalty 0 blocks attacking.
                            if (playerUnit.currentMember().attributes[6] == 0) {
                                showMessage("Độ trung thành của Sủng Vật 0, cần bổ sung ngay!", -1);
                            } else {
                                activeTurn = 3;
                                // Values above 30 mark passive skills, so the cursor skips past
                                // them to the first usable slot. This loop has no upper bound, so
                                // at least one entry of skillList must be 30 or less.
                                while (skillList[skillCursor] > 30) {
                                    ++skillCursor;
                                }

                                grid[0][0] = skillCursor;
                                // The scroll puts the remembered skill on the fourth visible row:
                                // skill 5 gives scroll 2, and a scroll below 1 becomes 0.
                                grid[0][1] = (byte) (grid[0][0] - 3);

                                if (grid[0][1] < 1) {
                                    grid[0][1] = 0;
                                }
                            }
                        } else if (visible == 1) {
                            // State 4 blocks items and switching.
                            if (playerUnit.currentMember().state == 4) {
                                showMessage("Phạm vi giam cầm không thể sử dụng đạo cụ!", -1);
                            } else {
                                initSelection(0);
                            }
                        } else if (visible == 2) {
                            if (playerUnit.currentMember().state == 4) {
                                showMessage("Phạm vi giam cầm không thể đổi Sủng Vật!", -1);
                            } else {
                                direction = -2;
                                openPetStatus();
                            }
                        } else if (visible == 3) {
                            initShop(0, 0);
                        } else if (visible == 4) {
                            // Escape is only possible when battleKind is 4; every other value only
                            // shows the refusal message.
                            if (battleKind == 4) {
                                // The escape chance is 60 plus the level difference: 12 against 10
                                // gives 62.
                                short escapeChance = (short) (playerUnit.currentMember().attributes[2] - enemy.currentMember().attributes[2] + 60);
                                int outcome;
                                // random(100) is compared with a strict less-than, so an
                                // escapeChance of 0 or below can never succeed.
                                if (GameContext.getInstance().random(100) < escapeChance) {
                                    outcome = 0;
                                } else {
                                    outcome = 1;
                                }

                                // Item 42 always escapes; otherwise states 3 and 4 forbid escape
                                // whatever the roll was.
                                if (playerUnit.currentMember().hasEquipped(42)) {
                                    outcome = 0;
                                } else if (playerUnit.currentMember().isState(3) || playerUnit.currentMember().isState(4)) {
                                    outcome = 2;
                                }

                                if (outcome == 0) {
                                    // Escape restores party order, drops battle data and returns
                                    // to the map.
                                    sortSlots();
                                    clearBattleData();
                                    resetHatch();
                                } else if (outcome == 1) {
                                    showMessage("Chạy trốn thất bại!", 1);
                                    // A failed escape spends the turn, and the enemy acts.
                                    playerUnit.speed = 0;
                                    enemy.speed = 1;
                                    activeTurn = 9;
                                } else {
                                    showMessage(new StringBuffer()
                                            .append("Gặp quái")
                                            .append(playerUnit.currentMember().isState(4)
                                                    ? "Phạm vi giam cầm"
                                                    : "Điện ma")
                                            .append(", ")
                                            .append("Không thể chạy trốn!")
                                            .toString(), 1);
                                }
                            } else {
                                showMessage("Không thể chạy trốn!", 0);
                            }
                        }
                    }
                    break;
                case 3:
                    if (GameContext.getInstance().isVertical()) {
                        // skillList[8] holds the number of entries the cursor may reach, so
                        // only indices 0 to 7 are skill slots.
                        GameContext.getInstance().moveCursor(grid[0], 0, skillList[8], 4);
                        skillCursor = grid[0][0];
                    } else if (GameContext.getInstance().isFirePressed()) {
                        if (skillList[grid[0][0]] > 30) {
                            showMessage("Kỹ năng bị động không thể sử dụng!", -1);
                        } else if (playerUnit.currentMember().state == 6 && getIndexValue(skillList[grid[0][0]]) > 3) {
                            showMessage("Đã đóng băng, không thể sử dụng hơn 4 kỹ năng", -1);
                        } else if (playerUnit.currentMember().stats[1] >= getBonusValue(playerUnit.currentMember(), skillList[grid[0][0]])) {
                            playerUnit.mode = skillList[grid[0][0]];
                            activeTurn = 9;
                        } else {
                            showMessage("Giá trị kỹ năng cần chưa đủ!", -1);
                        }
                    } else if (GameContext.getInstance().isBackPressed()) {
                        activeTurn = 2;
                    }
                    break;
                case 4:
                    if (GameContext.getInstance().isVertical()) {
                        GameContext.getInstance().moveCursor(grid[0], 0, 6, skillList[8]);
                    } else if (!GameContext.getInstance().isFirePressed()) {
                        if (GameContext.getInstance().isBackPressed()) {
                            activeTurn = 2;
                        }
                    }
                    break;
                case 5:
                    if (GameContext.getInstance().isVertical()) {
                        GameContext.getInstance().moveCursor(grid[0], 0, 6, skillList[8]);
                    } else if (!GameContext.getInstance().isFirePressed()) {
                        if (GameContext.getInstance().isBackPressed()) {
                            activeTurn = 2;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Enemy sprite and HP bar. After its death row has ended (phase 1) nothing is drawn.
     */
    private void drawEnemyUnit() {
        drawUnitIcon(enemy.currentMember(), 315, 21);
        if (enemy.currentMember().stats[0] < 1 && enemy.phase == 1) {
            // dead, do nothing
        } else {
            // While slots[0] is nonzero (set by hit frames) the sprite shakes by 3 pixels.
            if (drawAnimation(0, 0, (speciesSprites[enemy.currentMember().attributes[0]][1] * 3 + enemy.level), 257 + (enemy.slots[0] != 0 ? 3 : 0),
                    64 + (enemy.slots[0] != 0 ? -3 : 0), enemy.level == 0, 0)) {
                // When a non-looping row ends, it switches to the death row if HP is gone, or else
                // back to idle row 0.
                if (enemy.currentMember().stats[0] < 1) {
                    enemy.level = 2;
                    enemy.phase = 1;
                } else if (enemy.phase != 1) {
                    enemy.level = 0;
                }
            }
            enemy.slots[0] = (byte) GameContext.getInstance().approach(enemy.slots[0], 0, 1, true);
            drawHpBar(enemy.currentMember(), 232, 64, 50, 0, 1, enemy.lastValue);
            // Displayed HP rises by 20 or falls by 6 per tick toward the true value.
            enemy.lastValue = GameContext.getInstance().approach(enemy.lastValue, enemy.currentMember().stats[0],
                    (enemy.lastValue < enemy.currentMember().stats[0] ? 20 : 6), true);
        }
    }

    /**
     * Player sprite, HP and energy bars; the shake mirrors the enemy's.
     */
    private void drawPlayerUnit() {
        drawUnitIcon(playerUnit.currentMember(), 21, 105);
        if (drawAnimation(1, 1, (speciesSprites[playerUnit.currentMember().attributes[0]][1] * 3 + playerUnit.level),
                56 + (playerUnit.slots[0] != 0 ? -3 : 0), 140 + (playerUnit.slots[0] != 0 ? 3 : 0),
                (playerUnit.level == 0), 1)) {
            if (playerUnit.currentMember().stats[0] < 1) {
                playerUnit.level = 2;
                playerUnit.phase = 1;
            } else {
                playerUnit.level = 0;
            }
        }

        playerUnit.slots[0] = (byte) GameContext.getInstance().approach(playerUnit.slots[0], 0, 1, true);
        drawHpBar(playerUnit.currentMember(), 31, 141, 50, 0, 1, playerUnit.lastValue);
        drawHpBar(playerUnit.currentMember(), 31, 146, 50, 1,
                2, playerUnit.currentMember().stats[1]);
        playerUnit.lastValue = GameContext.getInstance().approach(playerUnit.lastValue, playerUnit.currentMember().stats[0],
                (playerUnit.lastValue < playerUnit.currentMember().stats[0] ? 20 : 6), true);
        sound.AndroidSound.playBlood(playerUnit.currentMember().stats[0]);
    }

    /**
     * Enemy name, level, element icon (when it has one), attack bonus and caught marker (icon 25
     * when progress is 2).
     */
    private void drawEnemyStatus() {
        UiDrawer.getInstance().drawFrame(0, 0, 103, 28);
        if (enemy.currentMember().attributes[3] != -1) {
            UiDrawer.getInstance().drawIcon(5 + enemy.currentMember().attributes[3], 11, 14, 3, 0);
        }
        UiDrawer.getInstance().drawStyledText(getMonsterName(enemy.currentMember().attributes[0]).toString(), 61, 1, 17, 4, 2);
        UiDrawer.getInstance().drawStyledText(new StringBuffer().append(enemy.currentMember().attributes[2]).append("Đẳng cấp").toString(), 105, 1, 0, 0, 2);
        UiDrawer.getInstance().drawInsetBox(2, 29, 62, 14, 4);
        UiDrawer.getInstance().drawIcon(34, 4, 30, 0, 0);
        // history[0] is shown as an offset from 100%, so a value of -10 prints as 90%.
        UiDrawer.getInstance().drawGlyphText(new StringBuffer().append(enemy.history[0] + 100).append("%").toString(), 60, 42, 1, 1);
        UiDrawer.getInstance().drawIcon(progress[enemy.currentMember().attributes[0]] == 2 ? 25 : 26, 66, 29, 0, 0);
    }

    /**
     * Player name, element icon and attack bonus.
     */
    private void drawPlayerStatus() {
        UiDrawer.getInstance().drawFrame(217, 127, 103, 28);
        UiDrawer.getInstance().drawIcon(5 + playerUnit.currentMember().attributes[3], 228, 141, 3, 0);
        UiDrawer.getInstance().drawStyledText(getMonsterName(playerUnit.currentMember().attributes[0]).toString(), 278, 128, 17, 4, 2);
        UiDrawer.getInstance().drawInsetBox(256, 112, 62, 14, 4);
        UiDrawer.getInstance().drawIcon(34, 258, 113, 0, 0);
        UiDrawer.getInstance().drawGlyphText(new StringBuffer().append(playerUnit.history[0] + 100).append("%").toString(), 314, 125, 1, 1);
    }

    /**
     * Rebuilds the five command labels and enters state -31. On the player's side the command bar
     * comes next, otherwise the enemy's choice.
     */
    private void initMenuItems() {
        labels = new String[]{"Công kích", "Đạo cụ", "Sủng Vật", "Cửa hàng", "Chạy trốn"};
        state = -31;
        activeTurn = (byte) (battleMode == 1 ? 2 : 1);

    }

    /**
     * Builds one Character per enemySpecs row; item 39 on the front pet sets trait mode 1 for
     * every enemy.
     */
    private void createUnits() {
        Character[] units = new Character[enemySpecs.length];

        for (int i = 0; i < enemySpecs.length; i++) {
            units[i] = new Character(this, enemySpecs[i][0], enemySpecs[i][1], slots[0].hasEquipped(39) ? 1 : 0);
            // When battleKind is 0 or 3, units get a tier or level from enemySpecs columns 2 to 4
            // and then bonuses. For any other step, setRank(-1) is used instead.
            if (battleKind != 3 && battleKind != 0) {
                units[i].setRank(this, -1);
            } else {
                if (units[i].attributes[3] == -1) {
                    units[i].setLevel(enemySpecs[i][4]);
                } else {
                    units[i].setTier(enemySpecs[i][2], enemySpecs[i][3], enemySpecs[i][4]);
                }
                units[i].applyBonus(this);
            }
        }
        // enemySpecs is released after use, so createUnits can run only once per load of that
        // table.
        enemySpecs = null;
        enemy = new SlotTable(units);
    }

    /**
     * Sets enemy.mode to a skill id: counts the filled skill slots 8 to 13, picks a slot, then
     * maps it through attributes[mode + 8]. The reactive slots 6 and 7 map to attributes[14] and
     * [15].
     */
    private void chooseEnemyAction() {
        byte count;
        int lastSlot = 5;
        byte roll = (byte) GameContext.getInstance().random(100);
        // count the filled skill slots (attributes 8..13)
        while (lastSlot > -1 && enemy.currentMember().attributes[lastSlot + 8] == -1) {
            --lastSlot;
        }
        count = (byte) (lastSlot + 1);

        // With battleKind 4, later slots are favoured. With count 4 or more, the last slot gets
        // 45%, the one before 30%, then 20% and 5%.
        if (battleKind == 4) {
            switch (count) {
                case 1:
                    enemy.mode = 0;
                    break;
                case 2:
                    enemy.mode = (roll < 65 ? (byte) 1 : 0);
                    break;
                case 3:
                    enemy.mode = (roll < 45 ? (byte) 2 : (roll > 75 ? (byte) 1 : (byte) 0));
                    break;
                default:
                    enemy.mode = (roll < 45 ? (byte) (count - 1) : (roll < 75 ? (byte) (count - 2) : (roll < 95 ? (byte) (count - 3) : (byte) (count - 4))));
                    break;
            }
        } else {
            byte hpRand = (byte) GameContext.getInstance().random(100);
            byte reactiveSlot;
            for (reactiveSlot = 0; reactiveSlot < 2; ++reactiveSlot) {
                switch (enemy.currentMember().attributes[reactiveSlot + 14]) {
                    case 27:
                        // Skill 27 fires below half HP and 28 below 30 percent, each on a 30
                        // percent roll.
                        if (isHpBelowPercent(enemy.currentMember(), 50) && hpRand < 30) {
                            break;
                        }
                        continue;
                    case 28:
                        if (isHpBelowPercent(enemy.currentMember(), 30) && hpRand < 30) {
                            break;
                        }
                        continue;
                    default:
                        continue;
                }
                enemy.mode = (byte) (reactiveSlot + 6);
                break;
            }
            // reactiveSlot only passes 1 when neither reactive skill fired, so the normal weighted
            // pick is used.
            if (reactiveSlot > 1) {
                switch (count) {
                    case 1:
                        enemy.mode = 0;
                        break;
                    case 2:
                        enemy.mode = (roll < 20 ? (byte) 0 : (byte) 1);
                        break;
                    case 3:
                        enemy.mode = (roll < 5 ? (byte) 0 : (roll > 40 ? (byte) 2 : (byte) 1));
                        break;
                    case 4:
                        // With four skills, rolls 0 to 14 pick slot 1, 15 to 39 slot 2, and the
                        // rest slot 3.
                        enemy.mode = (roll < 15 ? (byte) 1 : (roll < 40 ? (byte) 2 : (byte) 3));
                        break;
                    default:
                        enemy.mode = (roll < 60 ? (byte) (count - 1) : (roll < 85 ? (byte) (count - 2) : (roll < 95 ? (byte) (count - 3) : (byte) (count - 4))));
                        break;
                }
            }
        }
        enemy.mode = enemy.currentMember().attributes[enemy.mode + 8];
    }

    private void loadBrowImages() {
        // The two soft-key images load once.
        if (sprites == null) {
            sprites = GameContext.getInstance().loadImages(2, "data/brow/i");
        }
    }

    /**
     * Species id of the highlighted pet book entry.
     */
    private byte selectedBookSpecies() {
        return bookSections[visible][firstLine()];
    }

    private int getOffsetFor(int side, int skillId, boolean horizontal) {
        int x = 56, y = 140; // player side
        // Offensive skills on the player's turn (side == 1) and special skills on the enemy's turn
        // (side == 0) target the enemy's position. All other cases target the player's position.
        if ((side == 1 && !isSpecialId(skillId)) || (side == 0 && isSpecialId(skillId))) {
            x = 257;
            y = 64; // enemy side
        }
        return !horizontal ? y : x;
    }

    /**
     * Draws count icons 14 pixels apart; those after index split use icon 22, the rest icon 21.
     */
    public static void drawSlots(int count, int split, int x, int y) {
        for (byte i = 0; i < count; ++i) {
            UiDrawer.getInstance().drawIcon((i > split ? 22 : 21), i * 14 + x, y, 0, 0);
        }
    }

    /**
     * Adds to HP stats[0] and caps it at stats[2].
     */
    private static void restoreHp(int amount, Character unit) {
        int clamped = unit.stats[0] + amount;
        if (clamped >= unit.stats[2]) {
            unit.stats[0] = unit.stats[2];
        } else {
            unit.stats[0] = (short) clamped;
        }
    }

    /**
     * Per-turn status effect on the owner. State 2 queues 10 percent of current HP, state 5 queues
     * lives squared plus 4, and item 3 raises either by bonusPercents[3]. A positive counter takes
     * HP in showEffects.
     */
    private void applyRegen(SlotTable owner) {
        short heal;
        if (owner.currentMember().isActiveState(2)) {
            heal = (short) (owner.currentMember().stats[0] / 10);
        } else if (owner.currentMember().isActiveState(5)) {
            heal = (short) (owner.lives * owner.lives + 4);
        } else {
            heal = 0;
        }

        if (owner.currentMember().hasEquipped(3)) {
            heal = (short) (heal + bonusPercents[3] * heal / 100);
        }

        if (heal != 0) {
            owner.setCounter(heal, 1, 0);
        }
    }

    /**
     * Resolves one attack: the hit roll, then damage and a status or loyalty drain. Skills 27 and
     * 28 heal the user; skill 29 hits for multiplier times attack plus energy and drains all of
     * the user's energy.
     */
    private void resolveAttack(SlotTable attacker, SlotTable target,
                               Character attackerUnit, Character targetUnit,
                               int skill) {
        attacker.resetCounters();
        target.resetCounters();
        hitChance = attackerUnit.stats[5] - targetUnit.stats[5];
        // The hit chance is half the agility difference plus 92 plus stage: agility 30 against 40
        // gives 87. A miss sets stage 20 for the attacker's next try.
        hitChance = hitChance / 2 + 92 + attacker.stage;

        byte roll = (byte) GameContext.getInstance().random(100);
        attacker.stage = 0;

        if (skill <= 26 || skill >= 30) {
            // Player pets below level 11 never miss on the player's turn.
            if (roll < hitChance || (battleMode == 1 && attackerUnit.attributes[2] < 11)) {
                dealDamage(attacker, target, attackerUnit, targetUnit, skill);

                // Skill 26 drains loyalty instead of inflicting a status when its roll succeeds
                // and the target lacks item 40. Skills 25 and above, except 30, inflict no status.
                if (skill != 26 || target.currentMember().hasEquipped(40)
                        || GameContext.getInstance().random(100) >= actionParams[skill][2]) {
                    if (skill >= 25 && skill != 30) {
                        // no extra status
                    } else {
                        tryInflictStatus(target, attackerUnit, targetUnit, skill);
                    }
                } else {
                    // The drain is actionParams[skill][3] percent of loyalty, shown as a type -2
                    // label.
                    target.setCounter(actionParams[skill][3]
                                    * target.currentMember().attributes[6] / 100,
                            -2, 2);
                }

                // Element 2 attackers holding item 34 also drain actionParams[34][0] percent of
                // the target's maximum energy.
                if (attackerUnit.attributes[3] == 2
                        && attackerUnit.hasEquipped(34)) {
                    target.setCounter(targetUnit.stats[3] * actionParams[34][0] / 100, 4, 2);
                }
            } else {
                target.setCounter(0, -1, 2);
                attacker.stage = 20;
            }
        } else {
            switch (skill) {
                case 27:
                case 28:
                    attacker.setCounter(-actionParams[skill][0] * 10, 1, 1);
                    break;
                case 29:
                    target.setCounter(actionParams[skill][0]
                                    * attackerUnit.stats[6] + attackerUnit.stats[1],
                            1, 0);
                    attacker.setCounter(attackerUnit.stats[1], 4, 2);
            }
        }
    }

    /**
     * Advances a side's entry. It starts the ball when that side's animLevels counter reaches 12,
     * applies a pending terrain change, moves the ball until both offsets are 0, then counts
     * flags[2] to 12 for the reveal before idling.
     */
    private void updateCooldown(SlotTable owner, Character unit, int index) {
        if (animLevels[index + 2] == 0
                && owner.lines == -1 && animLevels[index] == 12) {
            owner.lines = 0;
        } else if (animLevels[index + 2] == 1 && animLevels[index] == 0) {
            animLevels[index + 2] = 0;
            chooseTerrain(owner, unit);
        }

        if (owner.lines == 0) {
            owner.flags[0] = (byte) GameContext.getInstance().approach(owner.flags[0], 0, 6, false);
            owner.flags[1] = (byte) GameContext.getInstance().approach(owner.flags[1], 62, 2);
            if (owner.flags[0] == 0 && owner.flags[1] == 0) {
                owner.lines = 1;
            }
        } else if (owner.lines == 1) {
            if (owner.flags[2] < 12) {
                ++owner.flags[2];
            } else {
                owner.lines = 2;
            }
        }
    }

    /**
     * Excitement icons: 5 or 6 slots (cap / 20), filled up to attributes[6] / 20. A value of 60
     * with cap 100 fills 4 of 5.
     */
    private void drawUnitBar(Character unit, int x, int y) {
        byte tier = unit.attributes[4];
        int icons = excitementCaps[tier < 4 ? 0 : 1] / 20;
        drawSlots(
                (byte) icons,
                (byte) (unit.attributes[6] / 20),
                x, y);
    }

    /**
     * Keys for the pet list (state 35, page 0). Fire builds the popup entries for the context,
     * while item use (15) and skill learning (13) act at once. Back returns to wherever the list
     * came from.
     */
    private void handleMenuInput(Character[] units) {
        if (cursor == -1) {
            if (GameContext.getInstance().isFirePressed() && actionCost != 0) {
                if (direction == 1) {
                    if (battleMode == 15) {
                        dispatchUnitAction();
                    } else if (battleMode == 13) {
                        handleLevelUp(units[grid[0][0]]);
                    } else {
                        StringBuffer buffer = new StringBuffer("Năng lực#nKỹ năng");
                        if (battleMode == 4) {
                            // Evolve is offered only when attributes[5] allows it; storing,
                            // selling and releasing only with more than one pet.
                            if (units[grid[0][0]].attributes[5] > 0) {
                                buffer.append("#nTiến hóa");
                            }
                            if (actionCost > 1) {
                                buffer.append("#nLưu trữ#nBán thú");
                            }
                        } else if (battleMode == 6) {
                            if (!mapScene.subMenuActive) {
                                buffer.append("#nChọn#nBán thú");
                            } else {
                                buffer.append("#nBán thú");
                            }
                        } else {
                            if (grid[0][0] != 0) {
                                buffer.append("#nTham chiến");
                            }
                            if (units[grid[0][0]].attributes[5] > 0) {
                                buffer.append("#nTiến hóa");
                            }
                            if (actionCost > 1) {
                                buffer.append("#nPhóng sinh");
                            }
                        }

                        setTextLines(buffer.toString(), 320, 3);
                        cursor = 0;
                    }
                } else if (direction < 0) {
                    if (battleMode == 15) {
                        dispatchUnitAction();
                    } else {
                        if (grid[0][0] != 0) {
                            setTextLines("Tham chiến#nKỹ năng", 320, 3);
                        } else {
                            setTextLines("Kỹ năng", 320, 3);
                        }
                        cursor = 0;
                    }
                }
            } else if (GameContext.getInstance().isBackPressed()) {
                if (battleMode == 13) {
                    initSelection(2);
                } else if (direction == 1) {
                    if (battleMode == 15) {
                        initSelection(0);
                        battleMode = 3;
                    } else if (battleMode == 6 || battleMode == 4) {
                        if (!mapScene.subMenuActive) {
                            setPhase(0);
                            openStorageMenu((battleMode == 6) ? 1 : 0);
                        } else {
                            mapScene.closeSubMenu();
                        }
                    } else {
                        setPhase(0);
                        enterMenu(1);
                    }
                } else if (direction == -2) {
                    // Leaving a voluntary switch needs the front pet alive.
                    if (units[0].stats[0] > 0) {
                        if (grid[0][0] != 0) {
                            loadNpcSprite(2, speciesSprites[units[0].attributes[0]][0], 1);
                        }
                        initMenuItems();
                    } else {
                        showMessage("Sủng Vật phía trước không thể tham chiến",
                                0);
                    }
                    direction = -1;
                } else if (direction == -1) {
                    if (battleMode == 15) {
                        initSelection(0);
                    } else {
                        showMessage("Sủng Vật phía trước không thể tham chiến",
                                0);
                    }
                }
            } else if (GameContext.getInstance().isVertical() && actionCost != 0) {
                // Moving resets the description scroll and refreshes the preview.
                counter = 0;
                GameContext.getInstance().moveCursor(grid[0], 0, actionCost, maxSlots);
                loadNpcSprite(2, speciesSprites[units[grid[0][0]].attributes[0]][0], 1);
                showDetails(units[grid[0][0]]);
                titleScrollX = 160;
            }
        } else {
            handleInput();
        }

    }

    /**
     * Looks for a living pet behind the front one. If one is found, it opens the pet list for a
     * forced switch and returns true.
     */
    private boolean hasAliveUnit() {
        for (int i = 1; i < slotCount; ++i) {
            if (slots[i].stats[0] > 0) {
                setActiveSide(1);
                openPetStatus();
                return true;
            }
        }

        return false;
    }

    private boolean advanceStep(int channel, int spriteIndex, int row, boolean loop) {
        // Moves to the next frame once animTicks reaches that frame's duration. A non-looping
        // animation stays on its last row and returns true a single time.
        if (++animTicks[channel] >= actors[spriteIndex].getFrameCell(row, animIndex[channel], 1)) {
            animIndex[channel]++;
            animTicks[channel] = 0;
            if (!loop && animIndex[channel] >= actors[spriteIndex].getRowCount(row)) {
                animIndex[channel]--;
                return true;
            }
        }
        return false;
    }

    private void showSkillMenu(int tab, int index) {
        String text = "Quay lại";
        byte itemId = inventory[tab][index][0];

        // Type 0 entries, and items 32 or 33 of any type, offer "use" only if canUseItem allows
        // them in the current direction.
        if ((tab == 0 || itemId == 32 || itemId == 33) && this.canUseItem(itemId)) {
            text = "Sử dụng#nQuay lại";
        } else if (tab == 2) {
            // Tab 2 items are skill books and offer learning.
            text = "Học#nQuay lại";
        } else if (direction == 2 && tab == 3) {
            text = "Ấp trứng#nQuay lại";
        }

        this.setTextLines(text, 320, 0);
        this.cursor = 0;
    }

    /**
     * Trait 4 queues a negative counter of bonusPercents[4] percent of maximum HP, which restores
     * HP.
     */
    private void applyBleed(SlotTable actor) {
        if (actor.currentMember().stats[0] >= 1 && actor.currentMember().hasTrait(4)) {
            int damage = (-actor.currentMember().stats[2] * bonusPercents[4]) / 100;
            actor.setCounter(damage, 1, 1);
        }
    }

    /**
     * In battle items 14 and 15 cannot be used; elsewhere items 8 to 11 cannot.
     */
    private boolean canUseItem(int itemId) {
        boolean canUse = true;

        if (direction == -1) {
            if (itemId == 14 || itemId == 15) {
                canUse = false;
            }
        } else if (itemId == 9 || itemId == 10 || itemId == 11 || itemId == 8) {
            canUse = false;
        }

        return canUse;
    }


    /**
     * Preview of a species at a level: growth base plus growth per ten levels times level / 10,
     * written as two text columns.
     */
    private void showStats(int monsterId, int stars) {
        StringBuffer buffer = new StringBuffer();
        final String SEP = "#n";

        buffer.append("Sinh mệnh: ").append(growthTable[monsterId][0] + growthTable[monsterId][7] * stars / 10).append(SEP);
        buffer.append("Năng lượng: ").append(growthTable[monsterId][1] + growthTable[monsterId][8] * stars / 10).append(SEP);
        buffer.append("Tiến hóa: ").append(growthTable[monsterId][12]);
        this.setTextLines(buffer.toString(), 320, 0);

        buffer.delete(0, buffer.length());
        buffer.append("Sức mạnh: ").append(growthTable[monsterId][3] + growthTable[monsterId][10] * stars / 10).append(SEP);
        buffer.append("Phòng ngự: ").append(growthTable[monsterId][4] + growthTable[monsterId][11] * stars / 10).append(SEP);
        buffer.append("Nhanh nhẹn: ").append(growthTable[monsterId][2] + growthTable[monsterId][9] * stars / 10);
        this.setTextLines(buffer.toString(), 320, 1);
    }

    /**
     * Starts the unit's attack row (level 1) and restarts the cast effect for its skill group,
     * mode / 5.
     */
    private void startTurn(SlotTable unit) {
        unit.level = 1;
        animIndex[battleMode] = 0;
        animTicks[battleMode] = 0;
        activeTurn = -1;
        restartBattleSprite(unit.mode / 5);
    }

    /**
     * Takes one turn off the status; at 0 turns the unit returns to state 7.
     */
    private static void tickStatus(Character unit) {
        if (unit.active > 0) {
            unit.active--;
        }

        if (unit.active == 0) {
            unit.state = 7;
        }
    }

    private void loadBook(boolean resetView) {
        this.state = 68;

        if (this.bookSections == null) {
            byte[] data = GameContext.getInstance().loadData("data/book.d", -1);
            GameContext.readPos = 0;
            this.bookSections = GameContext.getInstance().readByteTable(data);
        }

        if (resetView) {
            this.addToParty = 0;
            this.visible = 0;
            this.flagA = 0;
            this.offset = 6;
            this.width = 0;

            this.actionCost = (byte) this.bookSections[this.visible].length;
            grid[0][0] = 5;
            // With row 5 and scroll length - 5, firstLine gives length, which wraps to entry 0.
            grid[0][1] = (byte)(this.actionCost - grid[0][0]);
        }

        this.maxSlots = 9;
    }

    private static boolean isSpecialId(int skillId) {
        return skillId == 27 || skillId == 28;
    }

    /**
     * Material check. Returns -1 when any pair is short. When every pair is held, it returns 0 if
     * column 0 is positive but item 34 is missing, and otherwise column 0 itself.
     */
    private byte findSkill(int monsterId) {
        int i = 2;
        byte egg = this.materialIds[monsterId][0];
        byte result;

        // Entries from index 2 on are pairs of {item id, required count}; every pair must be in stock
        while (this.findItemSlot(-2, this.materialIds[monsterId][i], true) >= this.materialIds[monsterId][i + 1]) {
            i += 2;
            i = (byte) i;
            if (i >= this.materialIds[monsterId].length - 1) {
                result = egg > 0 && this.findItemSlot(-2, 34, true) < 1 ? (byte) 0 : egg;
                return result;
            }
        }

        result = -1;
        return result;
    }


    /**
     * Negative place entries name how a species is obtained; any other value gives the capture
     * label.
     */
    private static String getSourceName(int source) {
        return source == -1
                ? "Nhiệm vụ"
                : (source == -2
                ? "Tiến hóa"
                : (source == -3
                ? "Dị hoá"
                : (source == -4 ? "Đấu trường" : (source == -5 ? "Ấp trứng" : "Tóm được"))));
    }

    /**
     * Book background: bands, frames, an arc and corner icons.
     */
    private static void drawPanel(int x, int y) {
        UiDrawer.fillColorRect(0, 0, y, x, 240 - y * 2);
        graphics.fillRect(0, 0, 320, y);
        graphics.fillRect(0, 240 - y, 320, y);
        graphics.fillRect(0, y - 2, 320, y);

        UiDrawer.fillColorRect(15400191, 2, y - 2 + 2, x - 2 * 2, 240 - y * 2);
        graphics.fillRect(0, 2, 320, y - 2 * 2);
        graphics.fillRect(0, 240 - y + 2, 320, y - 2 * 2);
        graphics.fillRect(x, y, 320, y - 2 * 2);

        UiDrawer.fillColoredArc(5422575, -25, 101, 50, 70, 270, 180);

        UiDrawer.getInstance().drawIcon(31, -1, 136, 36, 0);
        UiDrawer.getInstance().drawIcon(31, -1, 136, 0, 6);
        UiDrawer.getInstance().drawIcon(68, -3, 0, 0, 0);
        UiDrawer.getInstance().drawIcon(68, -3, 240, 36, 6);

    }

    /**
     * Inventory screen (state 25): the tab labels (a single label centred), item rows,
     * description, currency and the popup.
     */
    private void drawBattleMenu(int x, int y, int width, int height) {
        byte tabIndex = (byte)(this.labels.length - 1);
        UiDrawer.getInstance().clearScreen();

        UiDrawer.drawOutlinedBox(x + 1, y + 3, width - 2, height - 3, 0);

        UiDrawer.drawSelectedFrame(
                x + 5, y + 20 + 14,
                width - 23, this.maxSlots * 26, 1
        );
        UiDrawer.drawSelectedFrame(
                x + 5, y + 20 + 20 + this.maxSlots * 26,
                width - 10, 50, 2
        );

        if (tabIndex == 0) {
            UiDrawer.drawSelectedFrame(
                    x + (width >> 1) - 19 - 9, y + 8,
                    54, 23, 4
            );
            UiDrawer.drawStyledText(
                    labels[tabIndex],
                    x + (width >> 1), y + 7,
                    17, 0, 0
            );
        } else {
            UiDrawer.drawSelectedFrame(
                    x + (tabMode + 1) * width / 5 - 22, y + 8,
                    46, 23, 4
            );

            for (; tabIndex > -1; tabIndex--) {
                UiDrawer.drawStyledText(
                        labels[tabIndex],
                        x + (tabIndex + 1) * width / 5 - 14, y + 7,
                        0, tabMode != tabIndex ? 1 : 0, 0
                );
            }
            UiDrawer.getInstance().drawScrollArrows(x + (width >> 1), y + 14, 137, true, true);
        }

        this.drawRows(
                x + 9, y + 20 + 17,
                width - 23, this.maxSlots,
                grid[0], tabMode,
                counts[tabMode], 0
        );

        UiDrawer.getInstance().drawScrollBar(
                x + width - 15, y + 20 + 17,
                this.maxSlots * 26 - 6, grid[0][0], counts[tabMode],
                true
        );

        if (counts[tabMode] > 0) {
            this.drawWrapped(
                    this.descTexts[inventory[tabMode][grid[0][0]][0]].toString(),
                    x + (width >> 1),
                    y + 20 + 22 + this.maxSlots * 26,
                    16,
                    3
            );
        }

        this.drawCurrency(x + (width >> 1), y + height - 2, 0, tabMode == 2);
        UiDrawer.getInstance().drawCornerIcons(counts[tabMode] > 0, true);

        if (this.cursor != -1) {

            this.drawMenuItems(this.tabLines0, (x + (width >> 1)) - 19 - 8, 50, 57, 2, 0, this.cursor);

        }

    }

    /**
     * Skill page (state 35, page 1). cursor 0 shows the sorted skill list and 1 the two ability
     * slots, and the preview slides in from the offsets that setSelection set.
     */
    private void drawSkills(Character unit) {
        UiDrawer.getInstance().clearScreen();
        this.drawHeader(this.currentType,
                1,
                75, 0,
                296);


        UiDrawer.drawSelectedFrame(
                160 + (cursor == 0 ? -92 : 15), 78,
                76, 22,
                4
        );
        UiDrawer.drawStyledText(
                "Kỹ năng bình thường",
                141, 76,
                24, cursor != 0 ? 1 : 0,
                0
        );
        UiDrawer.drawStyledText(
                "Năng lực kỹ năng",
                179, 76,
                0, cursor == 0 ? 1 : 0,
                0
        );

        int listWidth = speciesSprites[unit.attributes[0]][1] * 3;

        if (this.drawAnimation(
                1, 1,
                listWidth + this.blinkFlag,
                257 - this.offset, 64 - this.width, this.blinkFlag != 1,
                0
        )) {
            this.blinkFlag = 0;
        }

        this.offset = GameContext.decay(this.offset, 3, false);
        this.width = GameContext.decay(this.width, 3, false);

        if (cursor == 0) {
            drawSkillRows(8, 107, 291, 26, 3, grid[0]);
            if (skillList[grid[0][0]] != -1) {
                this.drawScrollingText(skillDescriptions[skillList[grid[0][0]]].toString(), 11, 198, 23, 0, 1, 2);
            }
        } else {
            drawSkillList(unit, 8, 107, 291, 26, 3, grid[0]);

            if (unit.attributes[grid[0][0] + 16] > 0) {
                this.drawScrollingText(abilityDescriptions[unit.attributes[grid[0][0] + 16]].toString(), 11, 198, 23, 0, 1, 2);
            }
        }

        byte rowCount;
        if (cursor == 0) {
            rowCount = skillList[8];
        } else {
            // With this list shown, the row count is 2 when an ability is set and 1
            // otherwise.
            rowCount = unit.attributes[grid[0][0] + 16] > 0 ? (byte)2 : (byte)1;
        }

        UiDrawer.getInstance().drawScrollBar(
                305, 108,
                111, grid[0][0], rowCount,
                true
        );

        if (battleMode != 13) {
            UiDrawer.getInstance().drawScrollArrows(160, 87, 114, true, true);
        }

        UiDrawer.getInstance().drawCornerIcons(battleMode == 13, true);

    }

    /**
     * Returns to the map (state -10): clears the list state and direction and restarts the music
     * for the current map.
     */
    private void resetBattle(boolean restartMusic) {
        this.selectedIndex = 0;
        this.tabMode = 0;
        grid[0][1] = 0;

        this.battleMode = 0;
        this.direction = 0;


        resourceLoader.loadStep = 30;
        this.mapScene.player.moveState = 0;
        MusicPlayer.getInstance().setRequestedTrack(this.musicIds[this.mapScene.currentMap]);
        MusicPlayer.getInstance().requestPlay(restartMusic);
        state = -10;
        this.status = 0;
        this.battleEnded = false;

    }

    /**
     * True when a party pet other than the one at index dead has HP.
     */
    private boolean hasOtherAlive(int dead) {
        boolean otherAlive = false;

        for (byte i = 0; i < this.slotCount; i++) {
            if (i != dead && slots[i].stats[0] > 0) {
                otherAlive = true;
                break;
            }
        }
        return otherAlive;
    }

    /**
     * Removes the pet at index and shifts later pets down; with a single pet it refuses and
     * returns -1.
     */
    private byte removeMember(int index) {

        byte result;
        if (this.slotCount > 1) {
            slots[index] = null;
            for (byte i = (byte) index; i < this.slotCount - 1; i++) {
                slots[i] = slots[i + 1];
                activeFlags[i] = activeFlags[i + 1];
            }

            // Every flag from the vacated last slot to the end is set back to true, so freed
            // positions start active.
            for (byte i = (byte)(this.slotCount - 1); i < slots.length; activeFlags[i] = true, i++) {
            }

            this.slotCount = (byte)(this.slotCount - 1);
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Ability name; ids below 1 use entry 0.
     */
    private String getName(int id) {
        int safeId = id < 1 ? 0 : id;
        return abilityNames[safeId].toString();
    }

    /**
     * Opens the page given by type. It saves the list row in selectedIndex and the scroll in
     * tabMode for handleSkillSwap or advanceHatch to restore, then starts the preview slide.
     */
    private void setSelection(int type, int cursor) {
        this.tabMode = grid[0][1];
        this.selectedIndex = grid[0][0];
        this.flagB = (byte)type;

        grid[0][1] = grid[0][0] = 0;
        this.cursor = (byte)cursor;

        this.offset = 196;
        this.width = -47;
    }

    /**
     * Material lines in two columns 133 pixels apart, rows gap pixels apart: pair 3 goes to x +
     * 133, y + gap. Item 34 is added when a mutation exists and one is held.
     */
    private void drawRequirements(int monsterId, int x, int y, int gap) {
        byte i = 0, index = 2;

        do {
            UiDrawer.drawStyledText(
                    getItemName(materialIds[monsterId][index])
                            + "("+ this.findItemSlot(-2, materialIds[monsterId][index], true)
                            + "/" + materialIds[monsterId][index + 1] + ")",
                    (i % 2 == 1) ? x + 133 : x,
                    (i > 1 ? (i / 2) * gap + y : y), 0, 3, 0
            );

            index += 2;
            i++;
        } while (index < materialIds[monsterId].length - 1);

        if (materialIds[monsterId][0] > 0) {
            byte owned = this.findItemSlot(-2, 34, true);
            if (owned > 0) {
                UiDrawer.drawStyledText(
                        getItemName(34) + "("+owned+"/" + 1 + ")", x, y + i * gap, 0, -1, 0);
            }
        }

    }

    private void handleLevelUp(Character unit) {
        // Skill ids from 26 upward map to requiredLevels starting at index 0, since pendingSkill + 9
        // - 35 is 0 when pendingSkill is 26. Lower ids need no training level.
        if (this.pendingSkill + 9 >= 35) {
            if (this.requiredLevels[this.pendingSkill + 9 - 35] > playerState[3]) {
                this.showMessage("Yêu cầu hu\u1ea5n luy\u1ec7n s\u01B0" + this.requiredLevels[this.pendingSkill + 9 - 35] + "Tìm hiểu về đẳng cấp mới!", 0);
                return;
            }
        }

        // A skill the pet already has is refused.
        if (unit.hasEquipped(this.pendingSkill)) {
            this.showMessage(getMonsterName(unit.attributes[0]) + "Có được kỹ năng", 0);
            return;
        }

        // With both learn slots full, the skill list opens (battleMode stays 13) to pick one to
        // replace.
        if (unit.attributes[14] != -1 && unit.attributes[15] != -1) {
            this.sortSlots(unit);
            this.currentType = unit.attributes[3];
            this.setSelection(1, 0);
            this.showMessage("Vui lòng l\u1EF1a ch\u1ecdn k\u1EF9 n\u0103ng mu\u1ED1n thay \u0111\u1ED5i!", -1);
            return;
        }

        if (unit.attributes[14] == -1) {
            unit.attributes[14] = this.pendingSkill;
        } else {
            unit.attributes[15] = this.pendingSkill;
        }

        this.learnSkill(unit);
    }

    /**
     * Experience pool: each enemy gives level * 3 + 80, scaled by (56 / n - 2(n - 1) + 44) percent
     * for n pets that fought. Levels 10 and 12 give 226; one pet keeps 226, two keep 70 percent,
     * 158. A capture halves it, and maxLevel records the highest enemy level.
     */
    private void computeTotalPower(boolean isEnemy) {
        this.baseValue = 0;
        GameContext.maxLevel = enemy.members[0].attributes[2];

        for (byte i = 0; i < this.enemy.members.length; ++i) {
            this.baseValue += enemy.members[i].attributes[2] * 3 + 80;

            GameContext.maxLevel = enemy.members[i].attributes[2] > GameContext.maxLevel
                    ? enemy.members[i].attributes[2]
                    : GameContext.maxLevel;
        }

        this.baseValue = (short)(this.baseValue * ((56 / activeList[0] - (activeList[0] - 1) * 2) + 44) / 100);

        if (!isEnemy) {
            this.baseValue /= 2;
        }
    }

    /**
     * Item group by id: below 16, 16 to 34, 35 to 57, and 58 upward.
     */
    private static byte getItemGroup(int itemId) {
        if (itemId < 16) {
            return 0;
        }
        if (itemId < 35) {
            return 1;
        }
        if (itemId < 58) {
            return 2;
        }
        return 3;
    }

    /**
     * Shifts later entries up and leaves a fresh empty entry after the new count.
     */
    private void removeItem(int tab, int index) {

        while (index < counts[tab] - 1) {
            inventory[tab][index] = inventory[tab][index + 1];
            ++index;
        }
        counts[tab]--;

        inventory[tab][counts[tab]] = null;
        inventory[tab][counts[tab]] = new byte[2];
    }

    private void learnSkill(Character unit) {
        this.showMessage(getMonsterName(unit.attributes[0]) + "Tập được kỹ năng: " + getSkillName(this.pendingSkill), 0);
        this.initSelection(2);

        // The consumed item id is pendingSkill + 9. With pendingSkill 25, which setSelectedSlot sets
        // for tab 0, that is item 34.
        this.consumeItem(this.pendingSkill + 35 - 25 - 1, 1);
        GameContext.clampCursor(grid[0], counts[tabMode], maxSlots);
    }

    /**
     * Starts the experience step (-5). playerUnit.index becomes the pet's original position, its
     * caption starts at -2, party order is restored and the pool is computed.
     */
    private void beginBattlePhase(boolean isEnemy) {
        this.activeTurn = -5;
        this.flagB = 0;
        this.subState = 0;
        playerUnit.index = slots[playerUnit.index].attributes[1];

        expTable[playerUnit.index][2] = -2;
        sortSlots();

        this.computeTotalPower(isEnemy);
    }

    /**
     * Finishes an item use. In battle it spends the player's turn (speed 0, step 9) and reloads
     * the front sprite; otherwise it reopens the inventory tab. The item at the tab's saved row is
     * consumed last.
     */
    private void beginAction(int tab, int row) {
        resourceLoader.reset();
        GameContext.getInstance().timer = 200;
        if (direction == -1) {
            playerUnit.speed = 0;
            this.initMenuItems();
            this.activeTurn = 9;
            this.loadNpcSprite(2, this.speciesSprites[slots[0].attributes[0]][0], 1);

        } else {
            this.initSelection(tab);
        }

        this.consumeItem(inventory[tab][row][0], 1);
    }

    private void computeSellPrice(Character unit) {
        // level * tier * 5 + 100: level 10 at tier 2 gives 200.
        itemValue = unit.attributes[2] * (unit.attributes[4] * 5) + 100;
    }

    private void useItem(int healPercent, int flatHeal) {
        if (slots[grid[0][0]].stats[0] < slots[grid[0][0]].stats[2]
                && slots[grid[0][0]].stats[0] > 0) {

            // Heals healPercent percent of maximum HP plus flatHeal. Example: max 200,
            // 25%, plus 10 gives 60.
            int healAmount = (slots[grid[0][0]].stats[2] * healPercent) / 100 + flatHeal;
            restoreHp(healAmount, slots[grid[0][0]]);

            this.beginAction(0, cooldowns[0]);

        } else if (slots[grid[0][0]].stats[0] < 1) {
            this.showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Đã ch\u1EBFt, không thể sử dụng!", 0);
        } else {
            this.showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Không cần sử dụng đạo cụ này", 0);
        }
    }

    /**
     * Value lines for stats[6], [7] and [5].
     */
    private void showDetails(Character unit) {
        String result = new StringBuffer()
                .append(unit.stats[6])
                .append("#n")
                .append(unit.stats[7])
                .append("#n")
                .append(unit.stats[5])
                .toString();

        this.setTextLines(result, 320, 2);
    }

    private void setSelectedSlot(int tab, int row) {
        // Slot 0 gets skill 25; later slots use levelSkillIds[tab - 1][row].
        this.pendingSkill = (byte)(tab == 0 ? 25 : this.levelSkillIds[tab - 1][row]);
    }


    /**
     * Evolve preview: the gains of the next form at the current level. The next form is species +
     * 1, or the mutation target when item 34 is held. expTable serves as scratch space and is
     * freed at the end.
     */
    private void showStatBonus(Character unit) {
        byte monsterId = (byte)(unit.attributes[0] + 1);
        byte starRating = unit.attributes[2];
        boolean hasEgg = false;

        if (materialIds[unit.attributes[0]][0] > 0 && this.findItemSlot(-2, 34, true) > 0) {
            monsterId = materialIds[unit.attributes[0]][0];
            hasEgg = true;
        }

        expTable = null;
        int[] dimensions = new int[2];

        dimensions[0] = 1;
        dimensions[1] = 6;
        expTable = (short[][])Array.newInstance(Short.TYPE, dimensions);
        expTable[0][0] = (short)(this.applyStatBonus(unit, growthTable[monsterId][0] + growthTable[monsterId][7] * starRating / 10) - unit.stats[2]);
        expTable[0][1] = (short)(growthTable[monsterId][1] + growthTable[monsterId][8] * starRating / 10 - unit.stats[3]);
        // Entry 2 shows minus the evolutions used up: all remaining ones for a mutation, otherwise
        // 1.
        expTable[0][2] = (short)-(hasEgg ? unit.attributes[5] : (byte)1);
        expTable[0][3] = (short)(byte)(growthTable[monsterId][3] + growthTable[monsterId][10] * starRating / 10 - unit.stats[6]);
        expTable[0][4] = (short)(byte)(growthTable[monsterId][4] + growthTable[monsterId][11] * starRating / 10 - unit.stats[7]);
        expTable[0][5] = (short)(byte)(growthTable[monsterId][2] + growthTable[monsterId][9] * starRating / 10 - unit.stats[5]);

        setTextLines(new StringBuffer()
                .append("Sinh mệnh: +")
                .append(expTable[0][0])
                .append("#n")
                .append("pow")
                .append(": +")
                .append(expTable[0][1])
                .append("#n")
                .append("Tiến hóa")
                .append(": ")
                .append(expTable[0][2])
                .toString(), 320, 0);

        setTextLines(new StringBuffer()
                .append("Sức mạnh: +")
                .append(expTable[0][3])
                .append("#n")
                .append("Phòng ngự")
                .append(": +")
                .append(expTable[0][4])
                .append("#n")
                .append("Nhanh nhẹn")
                .append(": +")
                .append(expTable[0][5])
                .toString(), 320, 1);

        expTable = null;
    }

    /**
     * Keeps HP and energy between 0 and their maximums.
     */
    private static void clampStats(Character unit) {
        if (unit.stats[0] < 0) {
            unit.stats[0] = 0;
        } else if (unit.stats[0] > unit.stats[2]) {
            unit.stats[0] = unit.stats[2];
        }

        if (unit.stats[1] < 0) {
            unit.stats[1] = 0;
        } else if (unit.stats[1] > unit.stats[3]) {
            unit.stats[1] = unit.stats[3];
        }
    }

    /**
     * Opens the book detail page (state 67) with the species sprite in actor 1.
     */
    private void beginSkillAnimation(int monsterId) {
        this.state = 67;
        this.loadNpcSprite(2, this.speciesSprites[monsterId][0], 1);
    }

   /** Sets the sub state, or returns to the map state when the value is 0 */
   public final void setPhase(int value) {
      if (value != 0) {
         subState = (byte) value;
      } else {
         state = -10;
      }
      resourceLoader.refresh();
   }

   /** Create the shop interface */
   public final void initShop(int kind, int variant) {
      // Variant 1 is the selling shop with three tabs of owned items; other variants buy from one
      // tab.
      if (variant != 1) {
         labels = new String[] {
            "Đạo cụ", "Khoáng thạch", "Huy chương"
         };
      } else {
         labels = new String[] {
            "Đạo cụ", "Trợ giúp", "Vòng"
         };
      }
      visible = (byte) kind;
      flagA = (byte) variant;
      grid[0][0] = 0;
      grid[0][1] = 0;
      state = 18;
      maxSlots = 5;
      cancelFlag = 0;
      cursor = -1;
      byte[] data = GameContext.getInstance().loadData("data/shop.d", -1);
      // The data offset must be zeroed before parsing, because readByteTable and readShortTable read
      // sequentially from it.
      GameContext.getInstance().readPos = 0;
      itemIds = GameContext.getInstance().readByteTable(data);
      prices = GameContext.getInstance().readShortTable(data, 0);
   }

   /** Loads or reloads the sprite of an NPC into the given actor slot */
   public final void loadNpcSprite(int npcType, int npcId, int slot) {
      String path = new StringBuffer().append("data/npc").append(npcType).append("/").append(npcId).toString();
      boolean byteData = true;
      if (npcType == 2) {
         // Only type 2 NPCs are checked against the list. Every other type loads as byte
         // data.
         byteData = hasByteSprite(npcId);
      }
      // Reuses the slot's sprite object when there is one.
      if (actors[slot] == null) {
         actors[slot] = GameContext.getInstance().loadSprite(path, byteData);
      } else {
         GameContext.getInstance().reloadSprite(actors[slot], path, byteData);
      }
   }

   /** Draws an item icon; ids from 35 and from 58 are mapped to other icon rows */
   public final void drawItemIcon(int icon, int x, int y, int anchor) {
      if (icon >= 58) {
         // Ids from 58 are looked up through statTable and the growth table's column 6, offset
         // by 40; ids 35 to 57 use requiredLevels offset by 34. Both must land inside iconRects.
         icon = growthTable[statTable[0][icon - 58]][6] + 40;
      } else if (icon >= 35) {
         icon = requiredLevels[icon - 35] + 34;
      }
      UiDrawer.getInstance().drawImageRegion(background, iconRects[icon][0], iconRects[icon][1], iconRects[icon][2], iconRects[icon][3], x, y, anchor, 0, graphics);
   }

   /** Draws the gold or badge amount centred on the given position */
   public final void drawCurrency(int x, int y, int color, boolean isBadges) {
      String text = new StringBuffer().append(isBadges ? badges : gold).append(isBadges ? "Huy chương" : "Kim").toString();
      UiDrawer drawer = UiDrawer.getInstance();
      int icon = isBadges ? 53 : 52;
      drawer.drawIcon(icon, x - (GameContext.getInstance().stringWidth(text) >> 1) - 1, y, 40, 0);
      UiDrawer.getInstance().drawStyledText(text, x + 4, y - 1, 33, color, 1);
   }

   /** Paint the evolution interface */
   public final void drawEvolutionPanel(int mode, int slot, boolean bySlot) {
      UiDrawer.getInstance().clearScreen();
      drawHeader(currentType, 1, 75, 5, 303);
      if (mode == 1 && subState > 0) {
         // Mode 1: subState 1 plays effect group 5 row 6, then the new form is revealed over 12
         // frames and announced.
         if (subState == 1 && stepAttack(5, 5, 6, 257, 64, 0)) {
            loadNpcSprite(2, speciesSprites[slots[slot].attributes[0]][0], 1);
            subState = 2;
         } else if (subState > 1 && subState < 14) {
            drawGauge(speciesSprites[slots[slot].attributes[0]][1], 1, 257, 64, 80, 77, 15, subState - 2, 0);
            if (++subState == 14) {
               subState = -1;
               showMessage(new StringBuffer().append("Tiến hóa thành ").append(getMonsterName(slots[slot].attributes[0])).toString(), 0);
            }
         }
      } else {
         drawAnimation(1, 1, speciesSprites[slots[slot].attributes[0]][1] * 3, 257 - offset, 64 - width, true, 0);
      }
      if (mode == 1 && cursor == 1) {
         drawRequirements(slots[slot].attributes[0], 26, 117, 23);
      } else {
         UiDrawer.getInstance().drawTextRange(tabLines1, 26, 117, 0, 3, 25, 3, 0);
         UiDrawer.getInstance().drawTextRange(tabLines0, 126, 117, 0, 3, 25, 3, 0);
      }
      if (mode == 0) {
         width = 0;
         offset = 0;
         UiDrawer.getInstance().drawStyledText(new StringBuffer().append(getMonsterName(slots[slot].attributes[0])).append("Lên tới").append(slots[slot].attributes[2]).append("Đẳng cấp").toString(), 312, 79, 24, 1, 0);
         // bannerX slides the level-up banner image.
         UiDrawer.getInstance().drawImage(ballImages[1], 1 - bannerX, 71, 36);
         // When bySlot is set, slot indexes levelUpData directly. Otherwise the unit's second attribute
         // does. A skill id of -1 in column 1 means nothing is learned.
         if (levelUpData[bySlot ? slot : slots[slot].attributes[1]][1] != -1) {
            UiDrawer.getInstance().drawStyledText(new StringBuffer().append("Tập được kỹ năng: ").append(getTypeName(levelUpData[!bySlot ? slots[slot].attributes[1] : slot][1])).toString(), 160, 200, 17, 9, 0);
         }
      } else if (mode == 1) {
         UiDrawer.getInstance().drawSelectedFrame(160 + (cursor == 0 ? -92 : 15), 81, 76, 22, 4);
         UiDrawer.getInstance().drawStyledText("Thuộc tính cơ bản", 107, 80, 17, cursor == 0 ? 0 : 1, 0);
         UiDrawer.getInstance().drawStyledText("Tiến hóa tư liệu sống", 213, 80, 17, cursor == 0 ? 1 : 0, 0);
         UiDrawer.getInstance().drawScrollArrows(160, 90, 114, true, true);
         offset = GameContext.getInstance().decay(offset, 3, false);
         width = GameContext.getInstance().decay(width, 3, false);
         UiDrawer.getInstance().drawStyledText("Bạn có muốn xác định sự tiến hóa của các Sủng Vật không?", 160, 198, 17, 0, 1);
      }
      UiDrawer.getInstance().drawCornerIcons(true, true);
   }

   /**
    * Records the unit's stat bonuses over its base growth, or raises its level
    * and recomputes its stats from the growth table.
    */
   public final void applyEvolution(int index, boolean recordGains) {
      if (recordGains) {
         byte level = (byte) expTable[index][6];
         byte[] growth = growthTable[slots[index].attributes[0]];
         short hp = (short) (growth[0] + growth[7] * level / 10);
         short adjustedHp = applyStatBonus(slots[index], hp);
         // Each bonus is the current stat minus the growth value for the level held in
         // expTable[index][6], so a later recompute from growth plus these bonuses can restore
         // the stats.
         expTable[index][0] = (short) (slots[index].stats[2] - adjustedHp);
         short energy = (short) (growth[1] + growth[8] * level / 10);
         expTable[index][1] = (short) (slots[index].stats[3] - energy);
         short strength = (short) (growth[3] + growth[10] * level / 10);
         expTable[index][3] = (short) (slots[index].stats[6] - strength);
         short defence = (short) (growth[4] + growth[11] * level / 10);
         expTable[index][4] = (short) (slots[index].stats[7] - defence);
         byte baseAgility = growth[2];
         short agility = (short) (level * growth[9] / 10 + baseAgility);
         expTable[index][5] = (short) (slots[index].stats[5] - agility);
      } else {
         byte[] attrs = slots[index].attributes;
         // Level-up: one level more, stats recomputed from the growth table for that level,
         // bonuses reapplied, and the unit fully restored.
         byte level = (byte) (attrs[2] + 1);
         attrs[2] = level;
         byte[] growth = growthTable[slots[index].attributes[0]];
         slots[index].stats[2] = (short) (growth[0] + growth[7] * level / 10);
         slots[index].stats[3] = (short) (growth[1] + growth[8] * level / 10);
         slots[index].stats[6] = (short) (byte) (growth[3] + growth[10] * level / 10);
         slots[index].stats[7] = (short) (byte) (growth[4] + growth[11] * level / 10);
         short[] stats = slots[index].stats;
         byte baseAgility = growth[2];
         stats[5] = (short) (byte) (growth[9] * level / 10 + baseAgility);
         slots[index].applyBonus(this);
         resetUnit(slots[index]);
      }
   }

   /** Shows a scrolling message; kind selects how it is displayed */
   public final void showMessage(String text, int kind) {
      // Lines are wrapped at 282 pixels.
      tabLines4 = GameContext.getInstance().splitLines(text, 282);
      bannerX = 320;
      align = 0;
      if (kind == 0) {
         msgMode = 15;
      } else if (kind == -1) {
         msgMode = -1;
      } else if (kind == 1) {
         msgMode = 15;
         align = 1;
      }
   }

   /** Paint the current frame */
   public final void paint(Graphics graphics) {
      switch (state) {
      // Entry animation of both sides.
      case -50:
         drawBattleField();
         drawMenu(true, 155);
         drawWipe(graphics, 0, 91, 10, false, animLevels[2] == 0);
         drawWipe(graphics, 83, 91, 10, true, animLevels[3] == 0);
         updatePhaseZero();
         break;
      // Battle: field, units, the command bar only while the player chooses, and the overlays for
      // the current step.
      case -31:
         drawBattleField();
         drawAll();
         drawMenu(activeTurn != 2, 155);
         drawPhaseOverlay();
         break;
      case -30:
         drawBackground();
         break;
      case -21:
         PurchaseMenu.getInstance(this).finishTurn();
         break;
      case -20:
         PurchaseMenu.getInstance(this).paint();
         break;
      // Capture throw: the ball closes in horizontally and arcs vertically.
      case -19:
         drawBattleField();
         drawMenu(true, 155);
         drawPlayerUnit();
         drawEnemyUnit();
         if (panelStep < 17) {
            panelHeight += panelStep;
            panelStep = GameContext.getInstance().approach(panelStep, 17, 2, false);
         }
         ballOffset = GameContext.getInstance().approach(ballOffset, 0, 8, false);
         UiDrawer.getInstance().drawImage(ballImages[0], 257 - ballOffset, panelHeight, 33);
         break;
      case -15:
         drawLevelUpReport();
         break;
      case -10:
         mapScene.paint(graphics);
         break;
      case 18:
         paintMenu();
         break;
      case 25:
         drawBattleMenu(0, 0, 320, 240);
         break;
      // Pet screens, chosen by page flagB.
      case 35:
         if (flagB == 0) {
            drawScreen(battleMode == 6 ? storage : slots);
         } else if (flagB == 1) {
            drawSkills(battleMode == 6 ? storage[selectedIndex] : slots[selectedIndex]);
         } else if (flagB == 2) {
            drawEvolutionPanel(1, selectedIndex, false);
         }
         break;
      case 51:
         mapScene.drawMissionRows(graphics, 30, true);
         drawHint("Kết thúc", 230);
         break;
      case 60:
         Backdrop.draw();
         drawDialog("Thất bại, giấc mộng huấn luyện sư không thể thực hiện!", 120, 0);
         break;
      case 61:
         Backdrop.draw();
         drawDialog("Bạn muốn tiếp tục trò chơi không?", 200, 0);
         drawMenuItems(labels, 122, 80, 76, 2, 0, cursor);
         break;
      case 65:
         drawStorage();
         break;
      case 66:
         drawHatching();
         break;
      case 67:
         paintDetails(selectedBookSpecies());
         break;
      case 68:
         drawPetBook();
         break;
      case 69:
         SceneManager.getInstance().paint();
         break;
      // System menu with the trainer level, a hint line and any pending question.
      case 97:
         UiDrawer.getInstance().drawInsetBox(-2, 0, 324, 28, 0);
         UiDrawer.getInstance().drawStyledText(new StringBuffer().append("Đẳng cấp huấn luyện sư: ").append(playerState[3]).toString(), 160, 2, 17, 1, 2);
         drawMainMenu(94, 30, 133, 170);
         UiDrawer.getInstance().drawInsetBox(-2, 212, 324, 28, 0);
         drawTitle(message, 214, 16, 3, 0, 2);
         if (cancelFlag != 0) {
            String prompt = "Bạn có muốn lưu trữ trò chơi không?";
            if (cancelFlag == 2) {
               prompt = "Bạn có muốn chơi tiếp không?";
            } else if (cancelFlag == 3) {
               prompt = "Nếu không lưu trữ sẽ mất dữ liệu, bạn có muốn tiếp tục không?";
            }
            drawDialog(prompt, 60, 0);
         }
         UiDrawer.getInstance().drawCornerIcons(true, true);
         break;
      case 98:
         Backdrop.draw();
         UiDrawer.getInstance().drawSelectedFrame(-5, 180, 330, 60, 3);
         drawWrapped("Trò chơi tạm dừng, Nhấn nút 0 để quay lại.", 160, 198, 15, 3);
         break;
      // Save screen: paint sets subState 1, which lets updateState save on the next tick.
      case 100:
         subState = 1;
         if (!battleEnded) {
            drawDialog("Lưu trữ trong trò chơi", 20, 0);
         } else if (battleEnded) {
            drawDialog("Lưu trữ trò chơi thành công!", 20, 0);
         }
         break;
      default:
         break;
      }
      // Message overlay, drawn after any state.
      if (msgMode != 0) {
         scrollMessage();
      }
   }

   /** Releases the map scene and actor sprites */
   public final void releaseResources(boolean alsoArrays) {
      if (mapScene != null) {
         mapScene.release();
      }
      if (actors[0] != null) {
         actors[0].reset();
      }
      if (actors[1] != null) {
         actors[1].reset();
      }
      if (alsoArrays) {
         releaseArrays();
      }
   }

   /** Draws a progress bar filled to value out of 60 */
   public final void drawHealthBar(boolean showAnim, int value, int x, int y, int width) {
      if (showAnim) {
         UiDrawer.getInstance().fillColorRect(0x52BDEF, 0, 0, 320, 240);
      }
      graphics.setColor(0x000000);
      graphics.fillRect(x, y + 1, width, 5);
      graphics.fillRect(x + 1, y, width - 2, 7);
      graphics.setColor(0xEAFCFF);
      // The fill scales value out of 60: width 100 and value 30 give 48 pixels.
      graphics.fillRect(x + 2, y + 1, (width - 4) * value / 60, 5);
      graphics.fillRect(x + 1, y + 2, (width - 2) * value / 60, 3);
      if (showAnim && MapScene.sprites[1][0].image != null) {
         mapScene.animateActor(mapScene.player, 0, x + (width - 4) * value / 60, y + 10, 5);
      }
   }

   /** Returns true and shows a message if no unit needs healing */
   public final boolean allUnitsHealed() {
      boolean result = false;
      for (int i = 0; i < slotCount; i++, i = (byte) i) {
         // Any pet missing energy or HP needs healing.
         if (slots[i].stats[1] < slots[i].stats[3] || slots[i].stats[0] < slots[i].stats[2]) {
            return result;
         }
      }
      showMessage("Sủng Vật không cần hồi phục!", -1);
      result = true;
      return result;
   }

   /** Whether the NPC's sprite descriptor is in bytes: true unless its id is in shortSpriteNpcs. */
   public final boolean hasByteSprite(int npcId) {
      boolean result = false;
      for (int i = 0; i < shortSpriteNpcs.length; i++) {
         if (shortSpriteNpcs[i] == npcId) {
            return result;
         }
      }
      result = true;
      return result;
   }

   /** Advances one frame of a sprite animation. Returns true if the animation ended */
   public final boolean stepAttack(int slot, int group, int frame, int x, int y, int speed) {
      if (frameIndex[slot] < battleSprites[group].getRowCount(frame)) {
         short cell;
         // Cells 0 and 1 are markers: they are skipped without drawing, and cell 0 also shakes
         // activeUnit. Reaching the end of the row on a marker ends the effect.
         for (cell = (short) battleSprites[group].getFrameCell(frame, frameIndex[slot], 0); activeUnit != null && cell < 2; cell = (short) battleSprites[group].getFrameCell(frame, frameIndex[slot], 0)) {
            if (cell == 0) {
               activeUnit.slots[0] = 2;
            }
            frameTicks[slot] = 0;
            if (++frameIndex[slot] >= battleSprites[group].getRowCount(frame)) {
               frameIndex[slot] = 0;
               return true;
            }
         }
         UiDrawer.getInstance().drawAnimationSprites(battleSprites[group], cell, x, y, speed);
         return advanceFrame(slot, group, frame, true);
      } else {
         frameIndex[slot] = 0;
         return true;
      }
   }

   /** Check currency and deduct if sufficient */
   public final boolean spendCurrency(int amount, boolean isGold) {
      boolean ok = true;
      if (isGold) {
         if (gold >= amount) {
            gold -= amount;
            return ok;
         }
         showMessage("Kim tiền không đủ!", 0);
      } else {
         if (badges >= amount) {
            badges -= amount;
            return ok;
         }
         showMessage("Huy chương không đủ!", 0);
      }
      return false;
   }

   /** Finds the lowest-level unit of the given type with at least the given level */
   public final byte findUnitSlot(int id, int minLevel) {
      int slot = (byte) (slotCount - 1);
      int best = -1;
      for (; slot > -1; slot--, slot = (byte) slot) {
         // Scans from the last pet; the strict less-than keeps the later position when levels are
         // equal.
         if (slots[slot].attributes[0] == id && slots[slot].attributes[2] >= minLevel && (best == -1 || slots[slot].attributes[2] < slots[best].attributes[2])) {
            best = slot;
         }
      }
      return (byte) best;
   }

   /** Get item name by index */
   public final String getItemName(int index) {
      return itemNames[index].toString();
   }

   /** Display save option */
   public final void openSaveMenu() {
      resetBattle(true);
      mapScene.sortActors();
      pendingPage = 2;
      menuCounter = 25;
      // The value -2 marks that the terrain mode has already been taken from pendingTerrainMode, so repeated
      // calls do not overwrite it.
      if (mapScene.pendingTerrainMode != -2) {
         mapScene.terrainMode = mapScene.pendingTerrainMode;
         mapScene.pendingTerrainMode = -2;
         mapScene.resetPlayerSprite();
      }
   }

   /** Open the storage menu */
   public final void openStorageMenu(int cursorValue) {
      state = 65;
      setTextLines("Lưu trữ#nChọn#nBỏ", 320, 3);
      cursor = (byte) cursorValue;
   }

   /** Consume an item */
   public final void consumeItem(int id, int amount) {
      byte group = getItemGroup(id);
      byte itemSlot = findItemSlot(group, id, false);
      if (itemSlot != -1) {
         // A larger amount than held leaves the stack as it is; an empty stack is removed.
         if (inventory[group][itemSlot][1] >= amount) {
            inventory[group][itemSlot][1] -= amount;
         }
         if (inventory[group][itemSlot][1] == 0) {
            removeItem(group, itemSlot);
         }
      }
   }

   /** Load map data from file */
   public final void loadMap(int mapId, boolean isMap) {
      // The offset is reset first, since the three parse calls consume the buffer in order: item
      // bytes, banner bytes, then the trainer party table.
      GameContext.getInstance().readPos = 0;
      byte[] data = GameContext.getInstance().loadData(new StringBuffer().append("data/map/").append(isMap ? "m" : "boss").append(mapId).append(".d").toString(), -1);
      itemBytes = GameContext.getInstance().readBytes(data);
      bannerBytes = GameContext.getInstance().readBytes(data);
      trainerParty = GameContext.getInstance().readByteTable(data);
   }

   /** Copies the unit's skills, counts the filled ones and sorts them in descending order */
   public final void sortSlots(Character unit) {
      skillList[8] = 0;
      for (int i = 7; i > -1; i--, i = (byte) i) {
         skillList[i] = unit.attributes[i + 8];
         if (skillList[i] != -1) {
            skillList[8]++;
         }
      }
      for (byte pass = 1; pass < 8; pass++) {
         // Insertion sort in descending order. Entries of -1 sink to the end, so the first
         // skillList[8] entries are the skills.
         for (int i = pass; i > 0 && skillList[i] > skillList[i - 1]; i--, i = (byte) i) {
            byte tmp = skillList[i];
            skillList[i] = skillList[i - 1];
            skillList[i - 1] = tmp;
         }
      }
   }

   /** Heal all slots */
   public final void healAll(boolean showMessage) {
      for (int i = 0; i < slotCount; i++, i = (byte) i) {
         resetUnit(slots[i]);
      }
      if (showMessage) {
         showMessage("Sủng Vật bạn mang theo đã hồi phục.", 0);
      }
   }

   /** Try to add item to inventory */
   public final byte tryGainItem(int id, int amount) {
      int result = 1;
      // Returns -1 when addItem capped the stack.
      if (addItem(id, amount) == 1) {
         showMessage("Đạt được: “" + getItemName((byte) id) + "”x" + amount, 0);
      } else {
         result = -1;
      }
      return (byte) result;
   }

   /** Get skill name by index */
   public final String getSkillName(int index) {
      return skillNames[index].toString();
   }

   /** Save game progress */
   public final void saveProgress() {
      mapScene.saveAll();
      saveSlots(0);
      saveSlots(1);
      saveCounts();
      saveLevels();
      // The current map goes into playerState[0] before the record is written.
      playerState[0] = mapScene.currentMap;
      GameContext.getInstance().accessRecord(10, playerState, 2);
      GameContext.getInstance().accessRecord(3, slotTable, 2);
      GameContext.getInstance().accessRecord(0, null, 4);
   }

   /** Display egg option */
   public final void openEggMenu(int cursorValue) {
      state = 66;
      battleMode = 16;
      setTextLines("Tra xét ấp trứng#nLựa chọn trứng#nBỏ", 320, 3);
      cursor = (byte) cursorValue;
      subState = -2;
   }

   /** Assign learned skills to the unit */
   public final void assignSkills(Character unit) {
      // Example: at level 15, slots 0, 1 and 2 are filled if empty.
      byte[] thresholds = new byte[] {
         0, 7, 14, 21, 28, 35
      };
      pendingSkill = -1;
      for (int i = 0; i < thresholds.length; i++, i = (byte) i) {
         // Skill slot i unlocks at level 7*i, for i from 0 to 5. Only empty slots get filled.
         // setSelectedSlot is expected to set pendingSkill, which otherwise stays -1.
         if (unit.attributes[i + 8] == -1 && unit.attributes[2] >= thresholds[i]) {
            setSelectedSlot(i, unit.attributes[3]);
            unit.attributes[i + 8] = pendingSkill;
         }
      }
   }

   /** Add item to inventory; the stack is capped at 99 */
   public final byte addItem(int id, int amount) {
      int result = -1;
      byte group = getItemGroup(id);
      byte itemSlot = findItemSlot(group, id, false);
      if (itemSlot != -1) {
         // An overflowing stack is capped at 99 and -1 is returned.
         if ((inventory[group][itemSlot][1] += amount) > 99) {
            inventory[group][itemSlot][1] = 99;
            showMessage(new StringBuffer().append(getItemName(inventory[group][itemSlot][0])).append("Số lượng đã đạt giới hạn tối đa").toString(), 0);
            return (byte) result;
         }
      } else {
         // A new item is appended to its group's list.
         inventory[group][counts[group]][0] = (byte) id;
         inventory[group][counts[group]][1] = (byte) amount;
         counts[group]++;
      }
      return 1;
   }

   /** Get monster name by type */
   public final String getMonsterName(int index) {
      return monsterNames[index].toString();
   }

    /**
     * Per-tick logic for each state; states without a case do nothing.
     */
    public final void updateState() {
        switch (state) {
            case 35:
                // Every 51 ticks the preview blinks. A finished evolution returns to the list once
                // its message panel has arrived.
                if (++blinkCounter > 50) {
                    blinkCounter = 0;
                    blinkFlag = 1;
                }
                if (flagB == 2 && subState == -1 && bannerX == 0) {
                    advanceHatch();
                }
                return;
            case 69:
                SceneManager.getInstance().update();
                return;
            case 100:
                // Saves on the first tick after paint, then returns to the map after 10 more
                // ticks.
                if (subState == 1 && !battleEnded) {
                    saveProgress();
                    battleEnded = true;
                    return;
                }
                if (subState == 1 && battleEnded && ++confirmFlag > 10) {
                    subState = 0;
                    confirmFlag = 0;
                    resetBattle(true);
                    return;
                }
                return;
            case -31:
                updateBattle();
                return;
            case -50:
                checkRoundEnd();
                return;
            case -86:
            case -15:
                // subState 0 walks playerUnit.index through the slots one per tick; a slot whose
                // levelUpData flag is 1 shows its gains and pauses in subState 1.
                if (subState == 0) {
                    if (this.levelUpData[playerUnit.currentMember().attributes[1]][0] == 1) {
                        this.levelUpData[playerUnit.currentMember().attributes[1]][0] = 0;
                        subState = 1;
                        this.bannerX = 52;

                        applyEvolution(this.playerUnit.index, true);
                        //Sinh mệnh, sức mạnh
                        setTextLines("Sinh mệnh: +" + this.expTable[this.playerUnit.index][0] + "#n" + "pow" + ": +" + this.expTable[this.playerUnit.index][1], 320, 0);
                        setTextLines("Sức mạnh: +" + this.expTable[this.playerUnit.index][3] + "#n" + "Phòng ngự" + ": +" + this.expTable[this.playerUnit.index][4] + "#n" + "Nhanh nhẹn" + ": +" + this.expTable[this.playerUnit.index][5], 320, 1);


                        loadNpcSprite(2, this.speciesSprites[this.playerUnit.currentMember().attributes[0]][0], 1);
                    } else {
                        playerUnit.index++;
                    }
                    if (this.playerUnit.index >= slotCount) {
                        boolean found = false;
                        StringBuffer summary = new StringBuffer("");
                        for (byte i = 0; i < slotCount; i++) {
                            // Lists the pets that can evolve now (level gate passed), each only
                            // once.
                            if (this.slots[i].attributes[5] > 0 && this.activeFlags[i] && getLevelPenalty(this.slots[i].attributes[4], this.slots[i].attributes[2]) == -1) {
                                found = true;
                                if (!GameContext.matches(summary, "")) {
                                    summary.append(", ");
                                }
                                summary.append(getMonsterName(slots[i].attributes[0]));
                                activeFlags[i] = false;
                            }
                        }
                        if (found) {
                            summary.append("Có thể tiến hóa");
                        }

                        found = false;
                        StringBuffer eggs = new StringBuffer("");
                        for (byte egg = 0; egg < 5; egg++) {
                            // -2 from getSlotType marks an empty egg slot, which is skipped.
                            if (getSlotType(egg) == -2) {
                                continue;
                            }

                            if (getSlotValue(egg, 1) != getSlotValue(egg, 3)) {
                                continue;
                            }
                            if (!GameContext.matches(eggs, "")) {
                                eggs.append(", ");
                            }
                            eggs.append(elementNames[growthTable[getPrimaryStat(egg)][6]] + "Trứng Sủng Vật");
                            found = true;
                        }
                        if (found) {
                            // append returns eggs itself, so eggText and eggs are the same buffer.
                            StringBuffer eggText = eggs.append("Kinh nghiệm đã đủ, có thể ấp trứng.");
                            if (!GameContext.matches(summary, "")) {
                                summary.append("#n");
                            }
                            summary.append(eggText.toString());
                        }
                        if (!GameContext.matches(summary, "")) {
                            showMessage(summary.toString(), -1);
                        }
                        // Report over: battle data is dropped and play returns to the map.
                        clearBattleData();
                        resetHatch();

                    }
                    return;
                }
                if (subState == 1) {
                    // Slides the banner in by decay steps; handleKeys for state -15 returns
                    // subState to 0 only after bannerX reaches 0.
                    this.bannerX = GameContext.decay(this.bannerX, 4, true);
                    return;
                }
                return;
            case -21:
                PurchaseMenu.getInstance(this).runTurn();
                return;
            case -20:
                PurchaseMenu.getInstance(this).update();
                return;
            case -19:
                if (ballOffset == 0 && subState == 0) {
                    // The selected item id; the capture items are assumed to be ids 9..11, which
                    // index catchBonus at 0..2.
                    byte itemId = inventory[tabMode][grid[0][0]][0];
                    consumeItem(itemId, 1);

                    byte[] catchBonus = new byte[]{1, 3, 14};

                    // Tỉ lệ bắt thành công
                    short chance = (short) (50 + 30 * catchBonus[itemId - 9] - enemy.currentMember().attributes[2] + 60 / enemy.currentMember().attributes[2] - 100 * enemy.currentMember().stats[0] / enemy.currentMember().stats[2]);
                    // Example: item 9, level 10 and half HP give 50 + 30 - 10 + 6 - 50 = 26;
                    // attributes[5] of 1 keeps 70 percent, 18; state 3 adds 30, 48.
                    chance = (short) (chance * (7 - (enemy.currentMember().attributes[5] - 1) * 2) / 10);

                    if (enemy.currentMember().isState(3)) {
                        chance = (short) (chance + 30);
                    }

                    if (storedCount == storageLimit && slotCount == partyLimit) {
                        showMessage("Có thể mang theo Sủng Vật đã đạt tới hạn mức cao nhất!", -1);
                        enemy.speed = 1;
                        playerUnit.speed = 0;
                        state = -31;
                        activeTurn = 9;
                        return;
                    }
                    // random(100) is taken to yield 0..99, so any chance of 100 or more catches.
                    if (GameContext.random(100) < chance) {
                        enemy.level = 2;
                        enemy.phase = 1;

                        // Bắt quái thành công
                        showMessage(new StringBuffer().append("Tóm được").append(getMonsterName(this.enemy.currentMember().attributes[0])).append("Thành công!").toString(), 0);

                        // A pet caught into the party gets its position as attributes[1].
                        if (addToSlot(enemy.currentMember(), -1, false) == 0) {
                            slots[slotCount - 1].attributes[1] = (byte) (slotCount - 1);
                        }
                        state = -31;
                        // A capture earns half experience.
                        beginBattlePhase(false);
                        return;
                    }
                    subState = 1;
                    StringBuffer text;
                    text = new StringBuffer("Không bị bắt").append(getMonsterName(enemy.currentMember().attributes[0]));
                    boolean equipped = playerUnit.currentMember().hasEquipped(41);
                    // Without item 41, and unless the enemy is in state 3 or 4, it flees and the
                    // battle ends after the message; otherwise the enemy takes its turn.
                    if (!equipped && !enemy.currentMember().isState(4) && !enemy.currentMember().isState(3)) {
                        String fleeTexts[] = {"Khóc, chạy trốn!", "Liều mạng chạy trốn!", "Nhìn chằm chằm... đào tẩu!"};
                        StringBuffer fleeLine = new StringBuffer().append("#n").append(getMonsterName(this.enemy.currentMember().attributes[0]));
                        text.append(fleeLine.append(fleeTexts[GameContext.random(3)]).toString());
                    } else {
                        enemy.speed = 1;
                        playerUnit.speed = 0;
                        state = -31;
                        activeTurn = 9;
                    }
                    // thong bao ket qua bat quai
                    showMessage(text.toString(), -1);
                    return;
                }
                // After a flee, the battle ends once the message closes.
                if (subState == 1 && msgMode == 0) {
                    sortSlots();
                    clearBattleData();
                    resetHatch();
                }
                return;
            case -11:
                resetBattle(false);
                return;
            case -10:
                mapScene.update();
                return;
            case -30:
                // Counts 8 ticks of transition once status is -1, then finishes.
                if (status == -1 && ++this.subState >= 8) {
                    resetBattle();
                }
                return;
            default:
                return;
        }
    }

    /**
     * action 0 clears all egg actor links to -1. Any other value syncs each linked map actor
     * with its egg slot: visible, with frame row+17, when the slot holds an egg, hidden when it is
     * empty.
     */
    public final void updateSlots(int action) {
        if (eggActors == null) {
            eggActors = new byte[5];
        }

        if (action == 0) {
            for (byte slot = 0; slot < eggActors.length; slot++) {
                eggActors[slot] = -1;
            }
        } else {
            for (byte slot = 0; slot < eggActors.length; slot++) {
                if (eggActors[slot] != -1) {
                    if (getSlotType(slot) != -2) {
                        mapScene.actorGroups[0][eggActors[slot]].attributes[4] = 1;
                        mapScene.actorGroups[0][eggActors[slot]].attributes[7] = (byte) (growthTable[getPrimaryStat(slot)][6] + 17);
                    } else {
                        mapScene.actorGroups[0][eggActors[slot]].attributes[4] = 0;
                    }
                }
            }
        }
    }

    /**
     * Opens the pet status view (state 35). battleMode 6 shows the stored pets instead of the
     * party.
     */
    public final void openPetStatus() {
        state = 35;
        flagB = selectedIndex = tabMode = 0;
        actionCost = battleMode == 6 ? storedCount : slotCount;
        grid[0][1] = 0;
        grid[0][0] = 0;
        cursor = -1;
        maxSlots = 5;
        counter = 0;
        blinkFlag = 0;

        setTextLines("Sinh mệnh#nNăng lượng#nĐẳng cấp", 320, 0);
        setTextLines("Sức mạnh#nPhòng ngự#nNhanh nhẹn", 320, 1);

        currentSlot = battleMode == 6 ? this.storage[grid[0][0]] : this.slots[grid[0][0]];

        if (actionCost != 0) {
            showDetails(currentSlot);
            loadNpcSprite(2, speciesSprites[currentSlot.attributes[0]][0], 1);
        }
    }

    public final void enterMenu(int row) {
        state = 97;
        tabMode = 0;
        selectedIndex = (byte) row;
        setMenuItems(0);
        MusicPlayer.getInstance().stopPlayback();
        msgMode = 0;
        direction = 1;
        battleMode = 3;
        cancelFlag = 0;

        message = "Kim Loại khắc Dã Thú, Dã Thú khắc Thực Vật, Thực Vật khắc Phi Hành, Phi Hành khắc Hải Dương, Hải Dương khắc Kim Loại";
    }

    // Xử lý phím
    public final void handleKeys() {
        // Order: the pause screen takes any key, then a running message swallows keys (fire
        // dismisses one that is waiting), then the state's handler runs. A fire or back press is
        // cleared afterwards so one press acts once.
        boolean flag;
        if (state == 98) {
            flag = GameContext.isAnyKey();

            if (flag) {
                setPhase(0);
                state = resourceLoader.returnState;
                MusicPlayer.getInstance().requestPlay(true);
            }

            GameContext.clearKeys();
            return;
        }
        if (msgMode > 0) {
            GameContext.clearKeys();
            return;
        }
        if (msgMode < 0) {
            if (this.bannerX == 0) {
                flag = GameContext.isFirePressed();
                if (flag) {
                    msgMode = 0;
                }
            }

            GameContext.clearKeys();
            return;
        }

        switch (state) {
            case -31:
                handleBattleInput();
                break;
            case -21:
                PurchaseMenu.getInstance(this).resetTurnState();
                break;
            case -20:
                PurchaseMenu.getInstance(this).handleInput();
                break;
            case -15:
                flag = GameContext.noKeyPressed();
                if (!flag) {
                    if (this.subState == 1) {
                        if (this.bannerX == 0) {
                            this.subState = 0;
                        }
                    }
                } else {
                    return;
                }
                break;
            case -10:
                mapScene.handleInput();
                break;
            case 18:
                updateInput();
                break;
            case 25:
                processSelection();
                break;
            case 35:
                flag = GameContext.noKeyPressed();
                if (!flag) {
                    if (flagB == 0) {
                        handleMenuInput(battleMode == 6 ? storage : slots);
                    } else if (flagB == 1) {
                        handleSkillSwap();
                    } else if (flagB == 2) {
                        advanceTurn();
                    }
                } else {
                    return;
                }
                break;
            case 51:
                flag = GameContext.isAnyKey();
                if (flag) {
                    this.mapScene.player.stepCount = 0;
                    this.mapScene.inputMode = 2;
                    GameContext.clearKeys();
                    this.mapScene.selection = -1;
                    resetHatch();
                }
                break;
            case 60:
                GameContext.clearKeys();

                state = 61;
                this.labels = new String[]{"Tiếp tục", "Buông tha"};
                cursor = 0;
                break;
            case 61:
                handleConfirm();
                break;
            case 65:
                flag = GameContext.noKeyPressed();
                if (!flag) {
                    handleInput();
                } else {
                    return;
                }
                break;
            case 66:
                handleHatchInput();
                break;
            case 67:
                flag = GameContext.isBackPressed();
                if (flag) {
                    loadBook(false);
                    GameContext.clearKeys();
                }
                break;
            case 68:
                handlePetBookInput();
                break;
            case 69:
                SceneManager.getInstance().handleInput(this);
                break;
            case 97:
                flag = GameContext.noKeyPressed();
                if (!flag) {
                    if (GameContext.isFirePressed()) {
                        if (tabMode == 0) {
                            // Tab 0 rows open screens. Tab 1 rows 0, 1 and 4 ask first, through
                            // cancelFlag 1, 2 and 3.
                            if (selectedIndex == 0) {
                                openPetStatus();
                                break;
                            } else if (selectedIndex == 1) {
                                initSelection(0);
                                break;
                            } else if (selectedIndex == 2) {
                                loadBook(true);
                                break;
                            } else if (selectedIndex == 3) {
                                mapScene.startMission(0, true);
                                break;
                            } else if (selectedIndex == 4) {
                                resetBattle(true);
                                this.labels = null;
                                break;
                            }
                            break;
                        }
                        if (selectedIndex == 0) {
                            if (this.cancelFlag == 1) {
                                this.state = 100;
                                subState = 0;
                                this.cancelFlag = 0;
                            } else {
                                this.cancelFlag = 1;
                            }
                            break;
                        }
                        if (selectedIndex == 1) {
                            if (this.cancelFlag == 2) {
                                resetToMain();
                                break;
                            } else {
                                this.cancelFlag = 2;
                            }
                            break;
                        } else if (selectedIndex == 2) {
                            MusicPlayer.getInstance().adjustVolume(0);
                            break;
                        } else if (selectedIndex == 3) {
                            resourceLoader.openText(1);
                            break;
                        } else if (selectedIndex == 4) {
                            if (cancelFlag == 3) {
                                state = 0;
                                labels = null;
                                this.releaseResources(true);
                                cancelFlag = 0;
                                break;
                            }
                            this.cancelFlag = 3;
                            break;
                        }
                        break;
                    }
                    flag = GameContext.isBackPressed();
                    if (flag) {
                        // Back without a prompt returns to the map; with a prompt it cancels the
                        // prompt.
                        if (cancelFlag == 0) {
                            this.labels = null;
                            resetBattle(true);
                            break;
                        }
                        setPhase(0);
                        state = 97;
                        cancelFlag = 0;
                        break;
                    }
                    if (cancelFlag == 0) {
                        // Chuyển menu
                        if (GameContext.isHorizontal()) {
                            tabMode ^= 1;
                            selectedIndex = 0;
                            setMenuItems(tabMode);
                            break;
                        }
                        // Chuyển chọn
                        if (GameContext.isVertical()) {
                            selectedIndex = GameContext.cycle(selectedIndex, 0, labels.length - 1);
                        }
                    }
                    break;
                }
                return;
            default:
                break;
        }

        if (!GameContext.isFirePressed()) {
            if (!GameContext.isBackPressed()) {
                return;
            }
        }

        GameContext.clearKeys();
    }

    public final void setMenuItems(int tab) {
        // Labels for tab 0 or tab 1 of the system menu.
        if (tab == 0) {
            this.labels = new String[]{"Tra xét Sủng Vật", "Hành trang của nhân vật", "Sủng Vật minh họa", "Tra xét nhiệm vụ", "Quay lại trò chơi"};
        } else {
            this.labels = new String[]{"Lưu trữ trò chơi", "Chơi tiếp", "Âm lượng     ", "Trợ giúp trò chơi", "Về menu chính"};
        }

    }

    /**
     * Index 103 counts collected pets; reaching exactly 102 shows the completion message once.
     * The trainer level follows the count, and with it the party and storage limits.
     */
    public final void checkCollection() {
        progress[104]++;
        progress[103]++;
        nextThreshold(true);
        updateLimits(false);

        if (progress[103] == 102) {
            showMessage("Chúc mừng bạn đã thu thập đủ tất cả các Sủng Vật", 0);
            resourceLoader.refresh();
            GameContext.getInstance().timer = 600;
        }

    }

    public final void restartBattleSprite(int index) {
        if (index > 5) {
            index = 5;
        }

        loadBattleSprite(index);
        // The channel index equals the sprite index.
        frameIndex[index] = frameTicks[index] = 0;
    }

    // Vẽ thoại
    public final void scrollMessage() {
        if (msgMode > 0 && state != 98) {
            // align 0 centres the panel by its line count; 1 places it at y 182.
            drawList(this.tabLines4, (this.align == 0 ? 120 - (this.tabLines4.length >> 1) * 20 - 12 : 182), bannerX, 1);

            // The countdown starts only once the panel has arrived.
            if (bannerX == 0) {
                msgMode--;
            } else {
                bannerX = GameContext.decay(bannerX, 3, true);
            }
        } else {
            if (msgMode < 0 && state != 98) {
                drawList(tabLines4, 120 - (tabLines4.length >> 1) * 20 - 12, bannerX, 2);
                if (bannerX != 0) {
                    bannerX = GameContext.decay(bannerX, 3, true);
                }
                return;
            }
            return;
        }
    }

    public final void setBattleKind(int value) {
        battleKind = (byte) value;
    }

    public final void scrollBanner() {
        // Place-name banner: held at the top while bannerY is positive, then slides up one pixel
        // per frame until it reaches -20.
        if (this.bannerY != -20) {
            short width = (short) (GameContext.stringWidth(this.placeNames[this.mapScene.bannerIndex].toString()) + 8);
            UiDrawer.getInstance().drawFrame(160 - (width >> 1), this.bannerY > 0 ? 0 : this.bannerY, width, 26);
            UiDrawer.drawStyledText(this.placeNames[this.mapScene.bannerIndex].toString(), 160, 1 + (this.bannerY > 0 ? 0 : this.bannerY), 17, 4, 2);
            --this.bannerY;
        }
    }

    public final void animateFrame(int style) {
        // The soft-key images slide in by 4 when allowed. They slide out by 10 while a message
        // shows, while the keys are hidden, or for a nonzero style.
        boolean shown = true;
        UiDrawer.drawImage(sprites[0], bannerOffset, 240, 36);
        UiDrawer.drawImage(sprites[1], 320 - bannerOffset, 240, 40);
        if (style == 0) {
            if (GameContext.softKeysHidden || this.msgMode != 0) {
                shown = false;
            }
        } else {
            shown = false;
        }
        bannerOffset = (byte) GameContext.approach(bannerOffset, shown ? 0 : -124, shown ? 4 : 10, false);
    }

    public final void loadData() {
        // Reads data.d in order from offset 0, so this read order must match the file.
        byte[] data = GameContext.getInstance().loadData("data/data.d", -1);
        GameContext.readPos = 0;
        levelSkillIds = GameContext.getInstance().readByteTable(data);
        growthTable = GameContext.getInstance().readByteTable(data);

        actionParams = GameContext.getInstance().readByteTable(data);
        skillDescriptions = GameContext.getInstance().readStrings(data);
        skillNames = GameContext.getInstance().readStrings(data);

        elementNames = GameContext.getInstance().readStrings(data);
        monsterNames = GameContext.getInstance().readStrings(data);

        descTexts = GameContext.getInstance().readStrings(data);
        itemNames = GameContext.getInstance().readStrings(data);
        placeNames = GameContext.getInstance().readStrings(data);
        abilityNames = GameContext.getInstance().readStrings(data);
        abilityDescriptions = GameContext.getInstance().readStrings(data);


        speciesPlaces = GameContext.getInstance().readByteTable(data);
        speciesSprites = GameContext.getInstance().readByteTable(data);

        materialIds = GameContext.getInstance().readByteTable(data);
        descriptions = GameContext.getInstance().readStrings(data);

        requiredLevels = GameContext.getInstance().readBytes(data);
        bonusPercents = GameContext.getInstance().readBytes(data);
        musicIds = GameContext.getInstance().readBytes(data);
        shortSpriteNpcs = GameContext.getInstance().readBytes(data);


        mapScene.mapTable = GameContext.getInstance().readByteTable(data);
        statTable = GameContext.getInstance().readByteTable(data);
    }

    public final void initBuffers() {
        // Random encounter: one enemy row rolled from the map pool, battle music 6, then
        // initLevel.
        enemySpecs = null;
        int[] dim = new int[]{1, 2};
        enemySpecs = (byte[][]) Array.newInstance((new byte[0]).getClass().getComponentType(), dim);

        rollRange(enemySpecs[0], -1, 0);
        MusicPlayer.getInstance().setRequestedTrack(6);
        MusicPlayer.getInstance().requestPlay(true);

        initLevel();
    }

    public final void initLevel() {

        // Builds the battle state: activeList, levelUpData and expTable sized to the party, the
        // player SlotTable over slots, and the enemy. It clears statuses, moves the first living
        // pet to the front and records it, then starts the -30 transition and the mode-1
        // GameThread.
        flagA = 0;
        scrollArr = 0;
        subState = 0;
        pageIndex = 0;
        activeList = null;
        activeList = new byte[partyLimit + 1];

        levelUpData = null;
        {
            int[] dims = new int[]{partyLimit, 2};
            this.levelUpData = (byte[][]) Array.newInstance(byte.class, dims);
        }

        expTable = null;
        {
            int[] dims = new int[]{this.slots.length, 7};
            this.expTable = (short[][]) Array.newInstance(short.class, dims);
        }

        this.playerUnit = new SlotTable(this.slots);

        createUnits();
        for (byte slot = 0; slot < slotCount; slot++) {
            this.slots[slot].state = 7;
            this.slots[slot].active = 0;
            // attributes[1] records each pet's position now, so sortSlots can restore the order
            // later.
            this.slots[slot].attributes[1] = slot;
            this.expTable[slot][6] = (short) this.slots[slot].attributes[2];
        }


        for (byte slot = 0; slot < slotCount; slot++) {
            if (this.slots[slot].stats[0] > 0) {
                this.activeList[++this.activeList[0]] = this.slots[slot].attributes[1];
                if (slot != 0) {
                    swapUnits(this.slots[slot], this.slots[0]);
                }
                break;
            }
        }


        if (this.statusImages == null) {
            statusImages = GameContext.getInstance().loadImages(7, "data/brow/e");
        }

        this.mapScene.player.stepCount = 15;
        state = -30;
        direction = -1;
        new GameThread(this, 1);
    }

    /**
     * GameThread's full load, before the pets and the map: the data tables, then the saved records
     * (their defaults when nothing is saved). loadState comes before loadBonus, which reads
     * playerState.
     */
    public final void initGame() {
        loadData();
        loadSlotTable();
        loadState();
        loadBonus();
        loadLevels();
        loadCounts();
    }

    /** GameThread's battle load. */
    public final void runGame() {
        System.gc();
        // Entry counters are cleared before both sides' terrain and entry setup.
        this.animLevels[3] = this.animLevels[2] = this.animLevels[1] = this.animLevels[0] = 0;

        chooseTerrain(enemy, enemy.currentMember());
        chooseTerrain(playerUnit, playerUnit.currentMember());

        this.resetUnits();
        this.resetActors();
    }

    /**
     * Book detail page: name and caught state, preview, places found, up to three materials and
     * the description.
     */
    private void paintDetails(int species) {
        UiDrawer.getInstance().clearScreen();
        UiDrawer.drawOutlinedBox(1, 2, 318, 238, 0);
        UiDrawer.drawSelectedFrame(64, 6, 184, 24, 4);
        UiDrawer.drawSelectedFrame(12, 35, 100, 90, 1);
        UiDrawer.drawSelectedFrame(43, 129, 267, 78, 1);
        UiDrawer.drawSelectedFrame(12, 129, 23, 78, 3);

        UiDrawer.getInstance().drawCornerIcons(false, true);
        UiDrawer.getInstance().drawIcon(visible + 5, 14, 37, 0, 0);
        UiDrawer.drawStyledText(getMonsterName(species) + "(" + ((progress[species] == 2) ? "Đoạt được" : "Không bắt được") + ")", 160, 6, 17, 0, 0);

        // ─── Rating (speciesSprites[species][1] * 3), blinkFlag drives the blink ──
        int starCount = speciesSprites[species][1] * 3;
        if (drawAnimation(1, 1, blinkFlag + starCount, 62, 115, blinkFlag != 1, 0)) {
            blinkFlag = 0;
        }

        // ─── Discovery info ───────────────────────────────
        UiDrawer.drawStyledText("Phát hiện địa điểm", 117, 35, 0, 1, 1);
        if (speciesPlaces[species][0] > -1) {
            for (byte k = 0; k < speciesPlaces[species].length; k++) {
                UiDrawer.drawStyledText(placeNames[speciesPlaces[species][k]].toString(), 117, 35 + (k + 1) * 20, 0, 1, 0);
            }
        } else {
            UiDrawer.drawStyledText("Không biết", 117, 55, 0, 1, 0);
        }

        UiDrawer.drawStyledText("Tiến", 23, 145, 17, 3, 1);
        UiDrawer.drawStyledText("Của", 23, 169, 17, 3, 1);

        UiDrawer.getInstance().drawGrid(3, 43, 131, 267, 3, 24, 0, -1, 4, 2);

        byte row = 0;
        // materialIds[species] is read as (itemId, count) pairs from position 2. So col takes
        // 2, 4 and 6, giving three fixed rows. A row beyond the data is drawn with an empty label.
        for (byte col = 2; col < 7; col += 2) {
            UiDrawer.drawStyledText("Tài liệu: " + (materialIds[species].length != 0 && col < materialIds[species].length ? getItemName(materialIds[species][col]) + " x" + materialIds[species][col + 1] : ""), 49, 134 + 24 * row, 0, 3, 0);
            row++;
        }
        drawTitle(getDescription(species), 214, 23, 0, 1, 2);

        // After more than 50 frames, blinkFlag is set to 1. This offsets the rating by one and
        // redraws it blinking until drawAnimation returns true, which clears the flag.
        if (++blinkCounter > 50) {
            blinkCounter = 0;
            blinkFlag = 1;
        }

    }

    /**
     * Opens the inventory (state 25, mode 15) on a tab and restores its saved row and scroll; the
     * tab labels depend on direction.
     */
    private void initSelection(int category) {
        battleMode = 15;
        maxSlots = 5;
        state = 25;
        cursor = -1;
        if (direction == 1) {
            labels = new String[]{"Đạo cụ", "Trợ giúp", "Vòng", "Ấp trứng"};
        } else if (direction == -1) {
            labels = new String[]{"Đạo cụ"};
        } else if (direction == 2) {
            labels = new String[]{"Ấp trứng"};
        }
        tabMode = (byte) category;
        selectedIndex = 0;
        grid[0][1] = delays[tabMode];
        grid[0][0] = cooldowns[tabMode];
        GameContext.clampCursor(grid[0], counts[tabMode], maxSlots);
        boxTable = null;
        GameContext.readPos = 0;
        boxTable = GameContext.getInstance().readByteTable(GameContext.getInstance().loadData("data/box.d", -1));
    }

    /**
     * Restores a percent of maximum energy; needs energy missing and HP above 0.
     */
    private void useHealing(int percent) {
        if (slots[grid[0][0]].stats[1] < slots[grid[0][0]].stats[3] && slots[grid[0][0]].stats[0] > 0) {
            restoreEnergy(slots[grid[0][0]].stats[3] * percent / 100, slots[grid[0][0]]);
            beginAction(0, cooldowns[0]);
        } else if (slots[grid[0][0]].stats[1] < 1) {
            showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Đã chết, không thể sử dụng!", 0);
        } else {
            showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Không cần sử dụng đạo cụ này", 0);
        }
    }

    /**
     * Restores both HP and energy by a percent, and spends the item if either one changed.
     */
    private void useRestore(int percent) {
        boolean restoredPrimary = true;
        if (slots[grid[0][0]].stats[0] < 1) {
            showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Đã chết, không thể sử dụng!", 0);
            return;
        }
        boolean restoredSecondary;
        if (slots[grid[0][0]].stats[1] < slots[grid[0][0]].stats[3] && slots[grid[0][0]].stats[0] > 0) {
            restoreEnergy(slots[grid[0][0]].stats[3] * percent / 100, slots[grid[0][0]]);
            restoredSecondary = true;
        } else {
            restoredSecondary = false;
        }
        if (slots[grid[0][0]].stats[0] < slots[grid[0][0]].stats[2] && slots[grid[0][0]].stats[0] > 0) {
            restoreHp(slots[grid[0][0]].stats[2] * percent / 100, slots[grid[0][0]]);
        } else {
            restoredPrimary = false;
        }
        if (!restoredPrimary && !restoredSecondary) {
            showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Không cần sử dụng đạo cụ này", 0);
        } else {
            beginAction(0, cooldowns[0]);
        }
    }

    /**
     * Only for a fainted pet: restores a percent of both values and clears the status.
     */
    private void reviveHero(int percent) {
        if (slots[grid[0][0]].stats[0] >= 1) {
            showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Không chết!", 0);
            return;
        }
        restoreEnergy(slots[grid[0][0]].stats[3] * percent / 100, slots[grid[0][0]]);
        restoreHp(slots[grid[0][0]].stats[2] * percent / 100, slots[grid[0][0]]);
        slots[grid[0][0]].state = 7;
        beginAction(0, cooldowns[0]);
    }

    private void useEnhancer(int amount) {
        // attributes[4] / 4 indexes the two-entry excitementCaps, so attributes[4] must be 0–7. The
        // result is the cap, 100 or 120.
        byte cap = excitementCaps[slots[grid[0][0]].attributes[4] / 4];
        if (slots[grid[0][0]].attributes[6] >= cap ||
                slots[grid[0][0]].stats[0] <= 0) {
            if (slots[grid[0][0]].stats[0] > 0) {
                showMessage(getMonsterName(slots[grid[0][0]].attributes[0]) + "Độ hưng phấn đã đủ", 0);
            }
            return;
        }
        // An amount of -1 fills to the cap. Any other amount is added and clamped to the cap.
        if (amount == -1) {
            slots[grid[0][0]].attributes[6] = cap;
        } else if (slots[grid[0][0]].attributes[6] + amount > cap) {
            slots[grid[0][0]].attributes[6] = cap;
        } else {
            slots[grid[0][0]].attributes[6] += amount;
        }
        beginAction(0, cooldowns[0]);
        // In battle (direction -1), using the item also spends the player's turn.
        if (direction == -1) {
            adjustBonus(playerUnit, playerUnit.currentMember(), enemy.currentMember());
        }
    }

    /**
     * Each effect group sprite loads once.
     */
    private void loadBattleSprite(int index) {
        if (battleSprites[index] == null) {
            String spriteFile = "data/battle/s" + index;
            battleSprites[index] = GameContext.getInstance().loadSprite(spriteFile, false);
        }
    }

    private void startBattle(int choice) {
        state = -31;
        // Choice 1 makes the player side act, gives activeTurn 2 and rebuilds its skill list first.
        // Any other choice gives the enemy side the action.
        activeTurn = choice == 1 ? (byte) 2 : 1;
        setActiveSide(choice);
        if (choice == 1) {
            sortSlots(playerUnit.currentMember());
        }
        adjustBonus(playerUnit, playerUnit.currentMember(), enemy.currentMember());
        adjustBonus(enemy, enemy.currentMember(), playerUnit.currentMember());
    }

    private void setActiveSide(int side) {
        // battleMode becomes the acting side.
        battleMode = (byte) side;
        attacker = battleMode == 1 ? playerUnit : enemy;
        activeUnit = battleMode == 1 ? enemy : playerUnit;
    }

    /**
     * Shop (state 18): buy mode (flagA 0) shows one tab; sell mode (1) shows three tabs of owned
     * items.
     */
    private void paintMenu() {
        UiDrawer.getInstance().clearScreen();
        UiDrawer.drawOutlinedBox(1, 2, 318, 238, 0);
        if (flagA == 0) {
            UiDrawer.drawSelectedFrame(137, 6, 46, 23, 4);
            UiDrawer.drawStyledText(labels[visible], 160, 5, 17, 0, 0);
        } else {
            UiDrawer.drawSelectedFrame(26 + visible * 67, 6, 50, 23, 4);

            for (byte k = 0; k < 3; k++) {
                UiDrawer.drawStyledText(labels[k], 36 + k * 67, 5, 0, visible == k ? 0 : 4, 0);
            }

            UiDrawer.getInstance().drawScrollArrows(160, 15, 118, true, true);
        }
        UiDrawer.drawSelectedFrame(6, 32, 294, maxSlots * 25 + 6, 1);
        UiDrawer.drawSelectedFrame(6, maxSlots * 25 + 32 + 16, 308, 45, 2);

        byte rows = (byte) (flagA == 1 ? this.counts[visible] : itemIds[visible].length);
        drawRows(10, 35, 294, maxSlots, grid[0], visible, rows, flagA == 1 ? 2 : 1);

        UiDrawer.getInstance().drawScrollBar(305, 37, maxSlots * 25 - 6, grid[0][0], rows, true);

        if (rows > 0) {
            if (flagA == 1) {
                // rows is reused here as the item id that indexes descTexts.
                rows = inventory[visible][grid[0][0]][0];
            } else {
                rows = itemIds[visible][grid[0][0]];
            }
            drawWrapped(descTexts[rows].toString(), 160, maxSlots * 25 + 32
                    + 18, 16, 3);
        }
        drawCurrency(160, 238, 0, flagA != 1 && visible == 2);

        if (cursor != -1) {
            // Buying an item locked by trainer level shows the required level with the confirm
            // dialog.
            if ((cancelFlag == 1 && flagA != 1 && itemIds[visible][grid[0][0]] >= 35) && requiredLevels[itemIds[visible][grid[0][0]] - 35] > playerState[3]) {
                UiDrawer.getInstance().drawFrame(-5, 80, 330, 88);
                drawWrapped("Yêu cầu huấn luyện sư" + requiredLevels[itemIds[visible][grid[0][0]] - 35] + "Tìm hiểu về đẳng cấp mới!", 160, 100, 12, 3);
                drawDialog("Bạn có muốn mua sắm không?", 140, 0);
            } else {
                drawItemInfo(rows, 160, 120, 76, 40, flagA == 1 ? 1 : (visible == 2 ? 16
                        : 17));
            }
        }
        UiDrawer.getInstance().drawCornerIcons(true, true);
    }

    /**
     * Shop keys. In list mode fire picks a row and computes its price and maximum quantity; in
     * quantity mode left and right choose the amount, and two fires complete the trade.
     */
    private void updateInput() {
        if (!GameContext.noKeyPressed()) {
            if (cursor == -1) {
                if (GameContext.isHorizontal() && flagA != 0) {
                    visible = GameContext.cycle(visible, 0, 2);
                    grid[0][0] = grid[0][1] = 0;
                } else {
                    if (GameContext.isVertical()) {
                        GameContext.getInstance().moveCursor(grid[0], 0, flagA == 1 ? (int) counts[visible] : itemIds[visible].length, maxSlots);
                    } else {
                        if (GameContext.isFirePressed()) {
                            cursor = 1;
                            // In sell mode the cursor row is mapped to the held item id through
                            // inventory. The shop list uses the row directly.
                            itemValue = getPrice(visible, flagA != 1 ? (int) grid[0][0] : (int) inventory[visible][grid[0][0]][0], flagA != 1);
                            actionCost = (byte) getMaxQuantity(visible, grid[0][0], flagA == 1 ? false : true);
                        } else {
                            if (GameContext.isBackPressed()) {

                                itemIds = null;
                                prices = null;
                                if (direction == -1) {
                                    initMenuItems();
                                } else {
                                    setPhase(0);
                                }
                            }
                        }
                    }
                }
            } else {
                if (cancelFlag == 0) {
                    if (GameContext.isHorizontal()) {
                        // While cancelFlag is 0, left and right change the quantity between 1 and
                        // actionCost. Confirm moves to step 1, and a second confirm performs the
                        // trade.
                        cursor = GameContext.cycle(cursor, 1, actionCost);
                        return;
                    }
                }
                if (GameContext.isFirePressed()) {
                    if (cancelFlag == 1) {
                        if (flagA == 1) {
                            // Selling pays first, then consumes; if the row emptied, the row and
                            // scroll step back.
                            gold += itemValue * cursor;
                            consumeItem(inventory[visible][grid[0][0]][0], cursor);
                            if (grid[0][0] >= counts[visible]) {
                                if (--grid[0][0] < 0) {
                                    grid[0][0] = 0;
                                }
                                if (--grid[0][1] < 0) {
                                    grid[0][1] = 0;
                                }
                            }
                            showMessage("Đạt được kim tiền: " + (itemValue * cursor), -1);
                        } else {
                            // Buying spends first, then adds the item; tab 2 is paid in badges.
                            if (spendCurrency(itemIds[visible][grid[0][0]], cursor, visible == 2 ? false : true)) {
                                if (addItem(itemIds[visible][grid[0][0]], cursor) != -1) {
                                    showMessage("Mua thành công", -1);
                                }
                            }
                        }
                        cancelFlag = 0;
                        cursor = -1;
                    } else {
                        cancelFlag = 1;
                    }
                } else {
                    if (GameContext.isBackPressed()) {
                        if (cancelFlag == 0) {
                            cursor = -1;
                        } else {
                            cancelFlag = 0;
                        }
                    }
                }
            }
        }
    }

    private void loadItemData() {
        background = GameContext.loadImage("data/item");
        GameContext.getInstance().readPos = 0;
        iconRects = GameContext.getInstance().readByteTable(GameContext.getInstance().loadData("data/item_m.d", -1));
    }

    /**
     * Popup keys for the inventory: uses, learns or hatches the item under the row.
     */
    private void updateItemMenu() {
        if (GameContext.isVertical()) {
            cursor = GameContext.cycle(cursor, 0, tabLines0.length - 1);
        }
        if (GameContext.isFirePressed()) {
            byte itemId = inventory[tabMode][grid[0][0]][0];
            if (GameContext.matches(tabLines0[cursor], "Sử dụng")) {
                switch (itemId) {
                    case 9:
                    case 10:
                    case 11:
                        // The capture items 9–11 work only in battle kinds 1 and 4.
                        if (battleKind != 4 && battleKind != 1) {
                            showMessage("Trường hợp đặc biệt, không thể bắt được!", 1);
                            GameContext.getInstance().timer = 400;
                        } else {
                            resetDefaults();
                        }
                        break;
                    case 14:
                    case 15:
                        cursor = -1;
                        // A repel can be used only when none is active.
                        if (mapScene.repelStatus == 0) {
                            mapScene.setRepel(1, itemId);
                            showMessage("Sử dụng" + getItemName(itemId) + ", " + "Đã lấy được" + "Tránh né quái vật có hiệu quả", 1);
                            consumeItem(itemId, 1);
                        } else if (mapScene.repelStatus == 1) {
                            showMessage("Có được tránh né quái vật hiệu quả", 0);
                        }
                        break;
                    case 32:
                    case 33: {
                        // Opening needs both the chest (32) and the key (33). The partner item is
                        // looked up by count, and both are consumed only when it is held.
                        if (findItemSlot(-2, itemId == 32 ? 33 : 32, true) > 0) {
                            consumeItem(32, 1);
                            consumeItem(33, 1);
                            int row = 3;
                            byte roll = (byte) GameContext.random(100);
                            // Loot row: 70 percent row 0, 15 percent row 1, 10 percent row 2, 5
                            // percent row 3.
                            if (roll < 70) {
                                row = 0;
                            } else if (roll < 85) {
                                row = 1;
                            } else if (roll < 95) {
                                row = 2;
                            }
                            roll = (byte) GameContext.random(100);
                            byte prize = -1;
                            // table rows hold (itemId, threshold) pairs
                            for (byte j = 1; j < boxTable[row].length; j += 2) {
                                if (roll < boxTable[row][j]) {
                                    prize = boxTable[row][j - 1];
                                    break;
                                }
                            }
                            // There is no prize when the roll misses every threshold, when the
                            // stack is full, or when a second item 34 would be given.
                            if ((prize == 34 && findItemSlot(-2, prize, true) > 0) || prize == -1 || findItemSlot(-2, prize, true) >= 99) {
                                prize = -1;
                            }
                            if (prize == -1) {
                                showMessage("Bảo rương này trống không.", 0);
                            } else {
                                addItem(prize, 1);
                                showMessage("Đạt được: " + getItemName(prize) + "x1", 0);
                            }
                        } else {
                            showMessage("Không có" + (itemId == 32 ? "Chìa nút, có thể mua được ở cửa hàng." : "Bảo rương, sau trận chiến sẽ có cơ hội đạt được bảo rương."), 0);
                        }
                        cursor = -1;
                    }
                    break;
                    default:
                        openPetStatus();
                        battleMode = 15;
                        break;
                }
            } else if (GameContext.getInstance().matches(tabLines0[cursor], "Học")) {
                battleMode = 13;
                // The book item id minus 9 is the skill; learnSkill later spends pendingSkill + 9,
                // the same item.
                pendingSkill = (byte) (itemId - 9);
                openPetStatus();
            } else if (GameContext.getInstance().matches(tabLines0[cursor], "Ấp trứng")) {
                // Egg items start at 58, so the species is id - 58.
                if (addSlot(itemId - 58)) {
                    consumeItem(itemId, 1);
                    cooldowns[tabMode] = grid[0][0];
                    delays[tabMode] = grid[0][1];
                } else {
                    showMessage("Không có nơi thích hợp để ấp trứng", 0);
                }
                cursor = -1;
            } else {
                cursor = -1;
            }
            // Keeps the row valid after items were consumed.
            GameContext.clampCursor(grid[0], counts[tabMode], maxSlots);
        } else {
            if (GameContext.isBackPressed()) {
                cursor = -1;
            }
        }
    }

    public final byte releasePet(int slotIndex) {
        byte result = -1;
        byte species = slots[slotIndex].attributes[0];
        byte removeIdx = removeMember(slotIndex);
        if (removeIdx != -1) {
            showMessage("Mất Sủng Vật: " + getMonsterName(species), 0);
            result = 1;
        } else {
            showMessage("Phải mang theo một Sủng Vật có thể tham chiến!", 0);
        }

        return result;
    }

    /**
     * First pet of the species at minLevel or above, or -1.
     */
    public final byte findPet(int species, int minLevel) {
        for (byte i = 0; i < slotCount; i++) {
            if (slots[i].attributes[0] == species
                    && slots[i].attributes[2] >= minLevel) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates a pet and places it in the party or in storage, with a message either way.
     */
    public final byte addPet(int species, int level, int rank, int traitMode) {
        byte result = 1;
        Character pet = new Character(this, species, level, traitMode);
        if (storedCount == storageLimit && slotCount == partyLimit) {
            showMessage("Sủng Vật đã đầy", 0);
            result = -1;
        } else if (addToSlot(pet, rank, true) == 1) {
            showMessage("Mang theo đã đủ, " + getMonsterName(pet.attributes[0]) + "Đã chuyển", 0);
        } else {
            showMessage("Có được Sủng Vật: " + getMonsterName((byte) species), 0);
        }
        return result;
    }

    // Returns the item's position in its category, or its count when returnCount is set.
    public final byte findItemSlot(int category, int itemId, boolean returnCount) {
        byte position;
        if (category == -2) {
            category = getItemGroup(itemId);
        }
        for (position = 0; position < counts[category]; position++) {
            if (inventory[category][position][0] == itemId) {
                if (returnCount) {
                    // In count mode position is overwritten with the stack size, so the return
                    // value is no longer a position.
                    position = inventory[category][position][1];
                }
                return position;
            }
        }
        return (byte) (returnCount ? 0 : -1);
    }

    public final String getDescription(int species) {
        return descriptions[species].toString();
    }

    public final void returnToTitle() {
        // Frees game data and prepares the title labels; the cursor starts on the first label when
        // a save exists (playerState[0] != -1).
        resourceLoader.textLines = null;
        releaseResources(true);
        slots = null;
        storage = null;
        System.gc();
        resourceLoader.reset();
        labels = new String[]{"Chơi tiếp", "Chơi mới", "Âm lượng     ", "Trợ giúp trò chơi", "Giới thiệu", "Thoát"};
        tabMode = selectedIndex = (byte) (playerState[0] != -1 ? 0 : 1);
    }
}
