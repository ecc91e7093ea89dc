package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The overworld of state -10: a map of 20 px tiles scrolled through the 340x260 buffer that
 * MenuScreen.createBuffer makes (17x13 tiles), its actors and the player, who walks tile by tile.
 * An exit tile loads another map, steps in an encounter area may start a wild battle, and the
 * actor in front opens a service of GameCanvas2, gives a mission or fights. It also draws the
 * mission list of state 51.
 *
 * data/map/map<N>.d is read in sequence: byte[][] tile rows (indexes into the 20 px tiles laid in
 * a row in data/map/<tileset>.png), byte[] the kind of each tile index (0 walk, 1 blocked, 2
 * encounter area), byte[][] actors {group, kind, x, y, layer, param, param2}, byte[][] exits {x,
 * y, map, x, y}, StringBuffer[] the lines of TALK actors. mapTable (data.d) holds a row per map:
 * {tileset, bannerIndex, startX, startY}.
 */
public final class MapScene
{
	// Actor kinds (attributes[2])
	private static final byte TALK = 0, SHOP = 1, STORAGE = 2, HATCHERY = 3, SAVE = 4, GAME = 5;
	private static final byte PURCHASE = 6, FIGHT = 7, EGG = 8, MISSION = 9;
	// Directions 0 down, 1 up, 2 left, 3 right
	private static final byte[] DX = {0, 0, -1, 1};
	/**
	 * Indexed by direction together with DX: one tile step each.
	 */
	private static final byte[] DY = {1, -1, 0, 0};
	private static final byte STARTER = 0;
	private static final String[] MISSION_NAMES = {"Thu nhận một Sủng Vật mới", "Đánh bại huấn luyện sư trên đường", "Đánh bại thủ lĩnh trong hang"};

	/** [0][0] the actors' sheet (data/npc1/1), [1][0] the player's (data/npc1/0) */
	public static SpriteData[][] sprites = {{new SpriteData()}, {new SpriteData()}};

	public GameCanvas2 game;
	/** attributes: [0], [1] tile, [7] layer of the standing pose (direction * 2) */
	public ActorState player = new ActorState(8);
	/**
	 * [0] objects, such as the eggs linked to the incubator slots, [1] people. attributes: [0], [1]
	 * tile, [2] kind, [3] param, [4] visible, [5] param2, [7] layer in the actors' sheet.
	 */
	public ActorState[][] actorGroups;
	public byte[][] mapTable;
	public byte currentMap;
	public int bannerIndex;
	/** 0 walking, 1 mission list open, 2 the list just closed: the next tick waits */
	public byte inputMode;
	/** Highlighted row of the mission list, -1 none */
	public byte selection = -1;
	/** Outcome of a scripted battle (actionType 2): 0 won, 1 lost, -1 none pending */
	public byte battleResult = -1;
	/** 1 while a repel runs */
	public byte repelStatus;
	// openSaveMenu moves pendingTerrainMode into terrainMode once, leaving -2 in it
	public byte pendingTerrainMode;
	public byte terrainMode;
	public boolean subMenuActive;
	/** 0 until a map is loaded */
	public byte mapReady;
	public Image[] tileImages;

	private byte[][] tiles;
	private byte[] tileKinds;
	private byte[][] exits;
	private StringBuffer[] lines;
	/** Per mission: 0 not given, 1 given, 2 done */
	private byte[] missions = new byte[MISSION_NAMES.length];
	private short repelSteps;
	private byte fightMission = -1;
	// Top-left tile drawn in the buffer, -1 when it must be drawn again
	private int bufferX = -1;
	private int bufferY;

	public MapScene(GameCanvas2 game)
	{
		this.game = game;
	}

	/**
	 * The loader's map step (GameThread mode 0): the sprites, then the saved map, tile, facing,
	 * missions, gold and badges (record 7), or map 0 at its start for a new game.
	 */
	public final void loadMap()
	{
		// Whole sprites are swapped in, as the loading screen draws the player's meanwhile
		sprites[0][0] = GameContext.loadSprite("data/npc1/1", true);
		sprites[1][0] = GameContext.loadSprite("data/npc1/0", true);
		// A negative playerState[0] means there is no saved game, so record 7 is not read.
		byte[] saved = game.playerState[0] < 0 ? null : GameContext.getInstance().accessRecord(7, null, 1);
		repelStatus = 0;
		if (saved == null || saved[0] == -1)
		{
			// A new game starts with one pet (a quest species), as battles need a party; it is
			// given before the missions start, so it does not complete mission 0
			game.addPet(STARTER, 5, -2, -1);
			missions = new byte[MISSION_NAMES.length];
			game.gold = 1000;
			game.badges = 10;
			player.direction = 0;
			// Map 0 at the start tile from row 0 of mapTable.
			load(0);
			enter(-1, 0);
			return;
		}
		// Record 7 layout, as saveAll writes it: x, y, direction, the missions, 4 bytes of gold, 4
		// bytes of badges. With 3 missions that is 14 bytes, and the loop runs k from 6 to 9.
		System.arraycopy(saved, 3, missions, 0, missions.length);
		// Gold, then badges: four big-endian bytes each, whose shifts push out the values they replace
		for (int k = 3 + missions.length; k < saved.length - 4; k++)
		{
			game.gold = game.gold << 8 | saved[k] & 255;
			game.badges = game.badges << 8 | saved[k + 4] & 255;
		}
		player.direction = saved[2];
		// The map comes from playerState[0], not from this record.
		load(game.playerState[0]);
		enter(saved[0], saved[1]);
	}

	/** Reads map n, its actors and its tileset */
	private void load(int n)
	{
		GameContext context = GameContext.getInstance();
		byte[] data = context.loadData("data/map/map" + n + ".d", -1);
		GameContext.readPos = 0;
		tiles = context.readByteTable(data);
		tileKinds = context.readBytes(data);
		byte[][] actorRows = context.readByteTable(data);
		exits = context.readByteTable(data);
		lines = context.readStrings(data);
		tileImages = new Image[] {GameContext.loadImage("data/map/" + mapTable[n][0])};
		actorGroups = new ActorState[2][];
		for (int g = 0; g < 2; g++)
		{
			// Two passes, one to count and one to fill, so each group's array has exactly its
			// size; the file's order is kept.
			int count = 0;
			for (int i = 0; i < actorRows.length; i++)
			{
				count += actorRows[i][0] == g ? 1 : 0;
			}
			actorGroups[g] = new ActorState[count];
			count = 0;
			for (int i = 0; i < actorRows.length; i++)
			{
				byte[] row = actorRows[i];
				if (row[0] == g)
				{
					ActorState actor = new ActorState();
					actor.group = row[0];
					// Reorders the file row {group, kind, x, y, layer, param, param2} into the
					// attribute layout, with every actor starting visible.
					actor.attributes = new byte[] {row[2], row[3], row[1], row[5], 1, row[6], 0, row[4]};
					actor.setPixelsFromTile();
					actorGroups[g][count++] = actor;
				}
			}
		}
		currentMap = (byte) n;
		bannerIndex = mapTable[n][1];
	}

	/** Puts the player on tile (x, y) of the loaded map, x -1 its start tile, and shows its name */
	private void enter(int x, int y)
	{
		// When x is below 0, both coordinates come from the map's start tile and y is ignored.
		player.attributes[0] = (byte) (x < 0 ? mapTable[currentMap][2] : x);
		player.attributes[1] = (byte) (x < 0 ? mapTable[currentMap][3] : y);
		player.setPixelsFromTile();
		player.moveState = 0;
		resetPlayerSprite();
		sortActors();
		// The place name holds at the top for 40 ticks, then scrollBanner slides it away
		game.bannerY = 40;
		// -1 makes paint redraw the buffer for the new map.
		bufferX = -1;
		mapReady = 1;
	}

	/** Orders each group by row for drawing and links the egg actors to their incubator slots */
	public final void sortActors()
	{
		if (actorGroups == null)
		{
			return;
		}
		for (int g = 0; g < actorGroups.length; g++)
		{
			ActorState[] list = actorGroups[g];
			for (int i = 1; i < list.length; i++)
			{
				// Insertion sort by pixelY, which keeps equal rows in order, so actors further
				// down are drawn later, on top.
				for (int j = i; j > 0 && list[j].pixelY < list[j - 1].pixelY; j--)
				{
					ActorState swap = list[j];
					list[j] = list[j - 1];
					list[j - 1] = swap;
				}
			}
		}
		// eggActors holds positions after sorting, so the links are rebuilt after every sort.
		game.updateSlots(0);
		for (int i = 0; i < actorGroups[0].length; i++)
		{
			if (actorGroups[0][i].attributes[2] == EGG)
			{
				// An EGG actor's param is its incubator slot.
				game.eggActors[actorGroups[0][i].attributes[3]] = (byte) i;
			}
		}
		game.updateSlots(1);
	}

	/** Puts the player in the standing pose of the direction he faces */
	public final void resetPlayerSprite()
	{
		player.attributes[7] = (byte) (player.direction * 2);
		player.animFrame = 0;
	}

	/** Drops the map and the sprites until the loader reads them again */
	public final void release()
	{
		tiles = null;
		tileKinds = null;
		exits = null;
		lines = null;
		actorGroups = null;
		tileImages = null;
		sprites[0][0] = new SpriteData();
		sprites[1][0] = new SpriteData();
		mapReady = 0;
	}

	/** State -10, each tick: a step in progress goes on 4 px, otherwise a direction key starts one */
	public final void update()
	{
		if (battleResult != -1)
		{
			if (battleResult == 0 && fightMission >= 0)
			{
				missions[fightMission] = 2;
			}
			battleResult = -1;
		}
		// Eggs show while their incubator slot holds one
		game.updateSlots(1);
		if (player.moveState != 0)
		{
			// 4 px a tick: five ticks per 20 px tile.
			player.pixelX += DX[player.direction] * 4;
			player.pixelY += DY[player.direction] * 4;
			if (player.getPixelOffsetX() == 0 && player.getPixelOffsetY() == 0)
			{
				player.moveState = 0;
				player.saveTilePosition();
				step();
			}
			return;
		}
		// An open mode or message costs this tick and puts inputMode back to walking, so the key
		// that closed it does not also move the player.
		if (inputMode != 0 || game.msgMode != 0)
		{
			inputMode = 0;
			return;
		}
		// Vertical is checked first. Each query that matches marks the key as seen.
		int direction = GameContext.isVertical() ? (GameContext.isForward() ? 0 : 1) : GameContext.isLeftPressed() ? 2 : GameContext.isRightPressed() ? 3 : -1;
		if (direction < 0)
		{
			return;
		}
		// The player turns to face the direction even when the step is blocked.
		player.direction = (byte) direction;
		resetPlayerSprite();
		int x = player.attributes[0] + DX[direction];
		int y = player.attributes[1] + DY[direction];
		if (kindAt(x, y) != 1 && actorAt(x, y) == null)
		{
			player.moveState = 1;
		}
	}

	/** The player has reached a tile: the repel counts down, then an exit or an encounter */
	private void step()
	{
		int x = player.attributes[0];
		int y = player.attributes[1];
		// The repel counts down one per tile reached; item 14 lasts 50 tiles.
		if (repelStatus == 1 && --repelSteps <= 0)
		{
			repelStatus = 0;
			game.showMessage("Hiệu quả tránh né quái vật đã hết.", 0);
		}
		// Exits are checked before encounters, so an exit tile never starts a battle.
		for (int i = 0; i < exits.length; i++)
		{
			byte[] exit = exits[i];
			if (exit[0] == x && exit[1] == y)
			{
				load(exit[2]);
				enter(exit[3], exit[4]);
				MusicPlayer.getInstance().setRequestedTrack(game.musicIds[currentMap]);
				MusicPlayer.getInstance().requestPlay(false);
				return;
			}
		}
		// After a battle (initLevel sets 15) the next steps are safe
		if (player.stepCount > 0)
		{
			player.stepCount--;
		}
		else if (kindAt(x, y) == 2 && repelStatus == 0 && GameContext.random(100) < 15)
		{
			fight(currentMap, true, -1);
		}
	}

	/**
	 * A wild battle (kind 4, see setBattleKind) rolled from data/map/m<id>.d, or a scripted one (kind 3,
	 * actionType 2) against the party rows of data/map/boss<id>.d
	 */
	private void fight(int id, boolean wild, int mission)
	{
		// -1 for wild battles, so a win there marks no mission.
		fightMission = (byte) mission;
		battleResult = -1;
		game.setBattleKind(wild ? 4 : 3);
		game.loadMap(id, wild);
		game.actionType = (byte) (wild ? 0 : 2);
		if (wild)
		{
			game.initBuffers();
			return;
		}
		// As initBuffers does, less its rolled wild party
		game.enemySpecs = game.trainerParty;
		MusicPlayer.getInstance().setRequestedTrack(6);
		MusicPlayer.getInstance().requestPlay(true);
		game.initLevel();
	}

	private int kindAt(int x, int y)
	{
		if (y < 0 || y >= tiles.length || x < 0 || x >= tiles[y].length)
		{
			// Tiles off the map read as blocked, so the player cannot walk off its edge.
			return 1;
		}
		return tileKinds[tiles[y][x]];
	}

	private ActorState actorAt(int x, int y)
	{
		for (int g = 0; g < actorGroups.length; g++)
		{
			for (int i = 0; i < actorGroups[g].length; i++)
			{
				byte[] attributes = actorGroups[g][i].attributes;
				// A hidden actor (attributes[4] 0) neither blocks the way nor answers.
				if (attributes[4] != 0 && attributes[0] == x && attributes[1] == y)
				{
					return actorGroups[g][i];
				}
			}
		}
		return null;
	}

	/** State -10 keys: back opens the pause menu, confirm talks to the actor in front */
	public final void handleInput()
	{
		if (player.moveState != 0)
		{
			return;
		}
		if (GameContext.isBackPressed())
		{
			game.enterMenu(0);
		}
		else if (GameContext.isFirePressed())
		{
			// The tile in front of the player.
			ActorState actor = actorAt(player.attributes[0] + DX[player.direction], player.attributes[1] + DY[player.direction]);
			if (actor != null)
			{
				talk(actor.attributes);
			}
		}
	}

	private void talk(byte[] attributes)
	{
		int param = attributes[3];
		int param2 = attributes[5];
		switch (attributes[2])
		{
		case TALK:
			game.showMessage(lines[param].toString(), -1);
			break;
		case SHOP:
			game.initShop(param, param2);
			break;
		case STORAGE:
			game.openStorageMenu(0);
			break;
		case HATCHERY:
		case EGG:
			game.openEggMenu(0);
			break;
		case SAVE:
			// openSaveMenu returns to the map; state 100 then saves and shows the result
			game.openSaveMenu();
			GameCanvas2.state = 100;
			game.subState = 0;
			break;
		case GAME:
			SceneManager.getInstance().start(game, param, param2);
			break;
		case PURCHASE:
			PurchaseMenu.getInstance(game).open(param, false);
			break;
		case FIGHT:
			// param2 is the mission index, so a fighter whose mission is done does not fight
			// again.
			if (missions[param2] == 2)
			{
				game.showMessage("Bạn đã thắng tôi rồi!", -1);
			}
			else
			{
				fight(param, false, param2);
			}
			break;
		case MISSION:
			startMission(param, false);
			break;
		default:
			break;
		}
	}

	/** Repel item 14 keeps wild battles away for 50 steps, item 15 for 100 */
	public final void setRepel(int status, int itemId)
	{
		repelStatus = (byte) status;
		// Any item other than 14 gives 100 steps.
		repelSteps = (short) (itemId == 14 ? 50 : 100);
	}

	/** A species owned for the first time completes mission 0 */
	public final void markFlag(int species)
	{
		// species is not read. Mission 0 becomes done whatever its state, even when it was never
		// given.
		missions[0] = 2;
	}

	/** Opens the mission list (state 51) on row id; from an actor (view false) it gives mission id first */
	public final void startMission(int id, boolean view)
	{
		// With view true the list only opens; no mission is given.
		if (!view && missions[id] == 0)
		{
			missions[id] = 1;
		}
		selection = (byte) id;
		// Also makes the map's next update tick wait.
		inputMode = 1;
		GameCanvas2.state = 51;
	}

	/** The given and done missions, one row each from top; header clears the screen and titles it */
	public final void drawMissionRows(Graphics g, int top, boolean header)
	{
		if (header)
		{
			g.setColor(0x52BDEF);
			g.fillRect(0, 0, 320, 240);
			UiDrawer.drawStyledText("Nhiệm vụ", 160, top - 26, 17, 0, 2);
		}
		int row = 0;
		for (int i = 0; i < missions.length; i++)
		{
			if (missions[i] != 0)
			{
				// Only given and done missions get rows, packed 30 px apart.
				int y = top + row++ * 30;
				UiDrawer.drawSelectedFrame(10, y, 300, 26, i == selection ? 4 : 1);
				UiDrawer.drawStyledText(MISSION_NAMES[i], 16, y + 3, 20, 0, 2);
				UiDrawer.drawStyledText(missions[i] == 2 ? "Hoàn thành" : "Đang làm", 304, y + 3, 24, missions[i] == 2 ? 2 : 7, 2);
			}
		}
		if (row == 0)
		{
			UiDrawer.drawStyledText("Chưa có nhiệm vụ", 160, top + 3, 17, 0, 2);
		}
	}

	/** Leaves a pet view opened over the map straight back to the map */
	public final void closeSubMenu()
	{
		subMenuActive = false;
		game.setPhase(0);
	}

	/** Saves the player's tile, facing, missions, gold and badges as record 7; currentMap goes in playerState[0] */
	public final void saveAll()
	{
		// 11 bytes: x, y and direction, plus 4 bytes each for gold and badges. With 3 missions
		// that is 14 bytes.
		byte[] data = new byte[11 + missions.length];
		data[0] = player.attributes[0];
		data[1] = player.attributes[1];
		data[2] = player.direction;
		System.arraycopy(missions, 0, data, 3, missions.length);
		for (int k = 0; k < 4; k++)
		{
			// Big-endian: gold 1000 is stored as 0, 0, 3, 232.
			data[data.length - 8 + k] = (byte) (game.gold >> 24 - 8 * k);
			data[data.length - 4 + k] = (byte) (game.badges >> 24 - 8 * k);
		}
		GameContext.getInstance().accessRecord(7, data, 2);
	}

	/** Draws the player at (x, y) with layer attributes[7], alternating with the next every hold ticks (0 stands) */
	public final void animateActor(ActorState actor, int facing, int x, int y, int hold)
	{
		if (hold == 0)
		{
			actor.animFrame = 0;
		}
		else if (++actor.animTimer > hold)
		{
			actor.animTimer = 0;
			// Alternates between the pose layer and the one after it.
			actor.animFrame ^= 1;
		}
		UiDrawer.getInstance().drawAnimationSprites(sprites[1][0], actor.attributes[7] + actor.animFrame, x, y, facing);
	}

	/** State -10: the tiles through the buffer, the actors, the player, the place banner, the soft keys */
	public final void paint(Graphics g)
	{
		if (mapReady == 0)
		{
			return;
		}
		// Centres the player's 20 px tile on the 320x240 screen, kept within the map. Example:
		// pixelX 400 on a map 40 tiles wide gives 250; a map narrower than the screen gives 0.
		int cameraX = Math.max(0, Math.min(player.pixelX + 10 - 160, tiles[0].length * 20 - 320));
		int cameraY = Math.max(0, Math.min(player.pixelY + 10 - 120, tiles.length * 20 - 240));
		// The buffer is redrawn only when the camera crosses a tile. Its 17x13 tiles cover the
		// screen plus one spare tile for the sub-tile shift.
		if (cameraX / 20 != bufferX || cameraY / 20 != bufferY)
		{
			bufferX = cameraX / 20;
			bufferY = cameraY / 20;
			Graphics buffer = MenuScreen.offscreenGraphics;
			for (int r = 0; r < 13; r++)
			{
				for (int c = 0; c < 17; c++)
				{
					int x = bufferX + c;
					int y = bufferY + r;
					if (y < tiles.length && x < tiles[y].length)
					{
						// A tile's index picks its 20 px column in the tileset strip.
						buffer.drawRegion(tileImages[0], tiles[y][x] * 20, 0, 20, 20, 0, c * 20, r * 20, Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						buffer.setColor(0);
						buffer.fillRect(c * 20, r * 20, 20, 20);
					}
				}
			}
		}
		// The remainder of the camera position shifts the buffer: cameraX 250 draws tile 12 at x
		// -10.
		g.drawImage(MenuScreen.offscreenImage, -(cameraX % 20), -(cameraY % 20), Graphics.TOP | Graphics.LEFT);
		for (int group = 0; group < actorGroups.length; group++)
		{
			for (int i = 0; i < actorGroups[group].length; i++)
			{
				ActorState actor = actorGroups[group][i];
				if (actor.attributes[4] != 0)
				{
					// Objects are drawn before people, and each group in row order.
					UiDrawer.getInstance().drawAnimationSprites(sprites[0][0], actor.attributes[7], actor.pixelX - cameraX, actor.pixelY - cameraY, 0);
				}
			}
		}
		animateActor(player, 0, player.pixelX - cameraX, player.pixelY - cameraY, player.moveState != 0 ? 2 : 0);
		game.scrollBanner();
		game.animateFrame(0);
	}
}
