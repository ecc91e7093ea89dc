/*
 * Runs a timed minigame: balls launched from the left edge arc across a 240-pixel field, the
 * player moves a paddle to bounce them, and balls that reach the box at the field's right edge add
 * their points. enter loads the assets and picks the first state. handleInput takes the entry fee
 * and moves the paddle. update spawns balls in waves, moves every active slot, scores them and at
 * the end turns the score into gold. paint draws the rules or the play field according to state,
 * where 0 is the rules, 1 is play and 2 waits for the result message to close.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * @description 接球游戏，左右移动挡板把落下的球弹进右侧的盒子，得分按1.5倍换成金币
 */
public final class CatchGame implements Stage
{
	/**
	 * Rows: [0] holds pairs of icon id and points for each ball icon, [1] the total balls per
	 * level, [2] the pause between waves per level, and [3] holds, per level, a random range and a
	 * base for the wave size.
	 */
	private short[][] settings;
	private short[] entryFees;
	/**
	 * Per kind: frames of rising, horizontal distance covered over those frames, a third value,
	 * launch upward speed, and starting y.
	 */
	private short[][] ballKinds;
	private SpriteData map;
	private SpriteData[] npcSprites;
	private Image background;
	private short[] paddle; // 挡板：x, y, 宽, 高, 击中标记
	private short[][] balls; // 每个球：x, y, 横向速度, 纵向速度, 计数, 种类(-1为空闲), 图标
	/**
	 * Ticks between two balls of the same wave, indexed by level.
	 */
	private byte[] ballIntervals;
	private byte level;
	public GameCanvas2 game;
	private byte state;
	private byte nextBall;
	private byte rulesRows;
	private short score;
	private short ballTimer;
	private short spawnDelay;
	/**
	 * Balls still to be launched in the whole game; reaching 0 with nothing in flight ends the
	 * game.
	 */
	private short ballsRemaining;
	private short ballsToSpawn;
	/**
	 * 320 - 80, so the right 80 pixels hold the sidebar and the box; paddle limits and scoring are
	 * measured from this edge.
	 */
	private short fieldWidth;

	public CatchGame(GameCanvas2 game)
	{
		settings = new short[][]{{9, 1, 10, 2, 11, 4, 27, 8, 2, -10}, {50, 100, 150, 200}, {60, 40, 30, 10}, {8, 6, 13, 3, 20, 5, 30, 10}};
		ballKinds = new short[][]{{10, 20, 60, 10, 140}, {13, 40, 60, 12, 90}, {10, 40, 60, 10, 40}};
		entryFees = new short[]{150, 200, 300, 450};
		balls = new short[40][7];
		paddle = new short[]{0, 320 - 125, 67, 10, 0};
		ballIntervals = new byte[]{20, 15, 10, 5};
		this.game = game;
		fieldWidth = 320 - 80;
	}

	/**
	 * Values below 1 show the rules, 1 starts a game, and any other value changes nothing; state 2
	 * is set directly by update.
	 */
	private void setState(int newState)
	{
		if (newState < 1)
		{
			state = 0;
			rulesRows = 10;
			game.setTextLines("Trong một thời gian giới hạn càng nhiều bóng vào hộp càng tốt. Số điểm bóng đạt được sẽ được tính làm căn cứ đổi lấy kim tiền.", 280, 0);
		}
		else if (newState == 1)
		{
			state = 1;
			score = 0;
			nextBall = 0;
			ballsRemaining = settings[1][level];
			// Passing true gives the first wave only a 10-tick delay instead of the level's wave
			// pause.
			resetSpawn(true);
			for (byte n = 0; n < balls.length; n++)
			{
				// Kind -1 marks a free slot; clearing every slot drops balls left over from the
				// previous game.
				balls[n][5] = -1;
			}
		}
	}

	private void drawRules(int x, int top, int height)
	{
		UiDrawer.getInstance().clearScreen();
		UiDrawer.getInstance().drawStyledText("Quy tắc trò chơi", 320 / 2, top + 20, 0x21, 3, 1);
		UiDrawer.getInstance().drawIcon(7, 117, top + 20, 40, 0);
		UiDrawer.getInstance().drawIcon(7, 203, top + 20, 36, 4);
		UiDrawer.getInstance().drawTabButton(x, top + 20 + 5, 320 - (x << 1), height - 40, 4);
		UiDrawer.getInstance().drawTabButton(x, top - 20 + 10 + height, 320 - (x << 1), 25, 4);
		UiDrawer.getInstance().drawStringBlocks(game.tabLines0, 19, top + 20 + 10, 20, 0, 0);
		// Text lines are 20 pixels apart, so the list begins 40 pixels below them: with 3 lines it
		// is at top + 100.
		int y = top + 40 + (game.tabLines0.length << 4) + (game.tabLines0.length << 2);
		UiDrawer.getInstance().drawStyledText("Điểm của các chủng loại bóng khác nhau: ", 19, y, 0, 0, 0);
		y += 30;
		// Walks the icon/points pairs: three per row, 76 pixels apart, with the fourth and fifth
		// on a second row 25 pixels lower.
		for (byte n = 0, icon = 0; n < settings[0].length; n += 2, icon++)
		{
			game.drawItemIcon(settings[0][n], 38 + icon % 3 * 19 * 4, y + (icon > 2 ? 1 : 0) * 25, 0);
			UiDrawer.getInstance().drawStyledText((settings[0][n + 1] < 0 ? "" : "+") + settings[0][n + 1], 38 + icon % 3 * 19 * 4 + 16, y + (icon > 2 ? 1 : 0) * 25 - 4, 0, 0, 1);
		}
		UiDrawer.getInstance().drawStyledText("Phí cần để tham gia: " + entryFees[level] + "Kim", 19, top - 20 + 25 - 12 + height, 0, 0, 1);
		game.drawCurrency(320 / 2, 240, 3, false);
		UiDrawer.getInstance().drawCornerIcons(true, true);
	}

	/**
	 * Arms the next wave: spawnDelay ticks pass first, then one ball every ballTimer ticks until
	 * ballsToSpawn is used up.
	 */
	private void resetSpawn(boolean firstWave)
	{
		spawnDelay = firstWave ? 10 : settings[2][level];
		ballTimer = ballIntervals[level];
		// For level 0 a wave has random(8)+6 balls.
		ballsToSpawn = (short) (GameContext.getInstance().random(settings[3][level << 1]) + settings[3][(level << 1) + 1]);
	}

	private boolean catchBall(int ball)
	{
		// A ball that drops below y 250, 10 pixels past the screen, is removed without points.
		boolean finished = balls[ball][1] > 240 + 10;
		// Points come from overlapping the 20x10 box at the field edge at y 200, or from crossing
		// the field edge while still above the paddle's top.
		if (GameContext.getInstance().rectsOverlap(fieldWidth - 10, 200, 20, 10, balls[ball][0], balls[ball][1], 16, 16)
				|| balls[ball][0] > fieldWidth && balls[ball][1] < paddle[1])
		{
			// Column 6 is the icon index, so its points sit at the odd position of its pair: icon
			// 3 adds 8, and icon 4 takes away 10.
			score += settings[0][(balls[ball][6] * 2) + 1];
			finished = true;
		}
		return finished;
	}

	private void spawnBall(int kind)
	{
		// Each ball starts just off the left edge.
		balls[nextBall][0] = -20;
		balls[nextBall][1] = ballKinds[kind][4];
		// Horizontal speed is distance over rising frames, so kind 1 gives 40 / 13 = 3 pixels per
		// tick.
		balls[nextBall][2] = (short) (ballKinds[kind][1] / ballKinds[kind][0]);
		balls[nextBall][4] = ballKinds[kind][0];
		balls[nextBall][5] = (short) kind;
		balls[nextBall][3] = ballKinds[kind][3];
		balls[nextBall][6] = (short) GameContext.getInstance().random(settings[0].length >> 1);
		// The 40 slots form a ring; the next spawn takes the following slot whatever it holds.
		if (++nextBall >= balls.length) nextBall = 0;
	}

	private boolean hitsPaddle(int ball)
	{
		return GameContext.getInstance().rectsOverlap(paddle[0], paddle[1], paddle[2], paddle[3], balls[ball][0], balls[ball][1], 16, 16);
	}

	private void releaseResources()
	{
		settings = null;
		entryFees = null;
		npcSprites = null;
		background = null;
		ballKinds = null;
	}

	private void decelerateBall(int ball)
	{
		// Column 4 counts frames. While it is positive the upward speed drops by 1 per tick but
		// not below 1; at 0 the speed is 0, the apex; once negative the speed falls to the
		// negative of the launch speed. For kind 0 that is 10 down to 1, then 0, then down to -10.
		if (balls[ball][4] > 0 && balls[ball][3] > 1)
		{
			// 下坠力
			balls[ball][3]--;
		}
		else if (balls[ball][4] == 0)
		{
			balls[ball][3] = 0;
		}
		else if (balls[ball][4] < 0)
		{
			if (balls[ball][3] > -ballKinds[balls[ball][5]][3]) balls[ball][3]--;
		}
	}

	private void drawScene()
	{
		UiDrawer.getInstance().fillColorRect(0x52c0ff, 0, 0, 320, 240);
		UiDrawer.getInstance().drawAnimationSprites(map, 0, fieldWidth / 2, 240 >> 1, 0);
		UiDrawer.getInstance().drawInsetBox(fieldWidth, 0, 80, 240, 2);
		UiDrawer.getInstance().drawTabButton(fieldWidth + 5, 5, 70, 230, 4);
		UiDrawer.getInstance().drawStyledText("Điểm: ", fieldWidth + 18, 80, 20, 0, 1);
		UiDrawer.getInstance().drawStyledText(" " + score, fieldWidth + 28, 100, 20, 0, 1);
		UiDrawer.getInstance().drawStyledText("Tổng số bóng: ", fieldWidth + 18, 140, 20, 0, 1);
		UiDrawer.getInstance().drawStyledText(" " + ballsRemaining, fieldWidth + 28, 160, 20, 0, 1);
		UiDrawer.getInstance().drawImage(background, fieldWidth, 240 - 15, 40);
		for (byte n = 0; n < balls.length; n++)
		{
			// The drawn icon id is looked up from the ball's icon index.
			if (balls[n][5] != -1) game.drawItemIcon(settings[0][balls[n][6] << 1], balls[n][0], balls[n][1], 0);
		}
		// Two sprites 30 pixels apart stand on the paddle; frame 4 shows on the tick after a hit
		// and frame 3 otherwise.
		for (byte n = 0; n < 2; n++)
		{
			UiDrawer.getInstance().drawAnimationSprites(npcSprites[0], paddle[4] == 0 ? 3 : 4, 20 + paddle[0] + n * 30, 25 + paddle[1], 0);
		}
	}

	@Override
	public final void paint()
	{
		if (state == 0)
		{
			drawRules(10, 2, rulesRows * 20);
		}
		else
		{
			drawScene();
		}
	}

	@Override
	public final void enter(int mode, int newLevel)
	{
		// Clearing lastKey keeps a key held while entering from counting as input; mode then
		// chooses the rules (below 1) or a direct start.
		level = (byte) newLevel;
		npcSprites = new SpriteData[2];
		npcSprites[0] = GameContext.getInstance().loadSprite("data/npc2/38", true);
		background = GameContext.getInstance().loadImage("data/brow/m0");
		byte[] data = GameContext.getInstance().loadData("data/gamee.data", -1);
		GameContext.getInstance().lastKey = 0;
		map = SpriteData.ofShorts(GameContext.getInstance().loadImage("data/map/5"), GameContext.getInstance().readShortTable(data, 2), GameContext.getInstance().readShortFrames(data, 2), GameContext.getInstance().readShortFrames(data, 2));
		setState(mode);
	}

	@Override
	public final boolean handleInput()
	{
		// True is returned only when Back leaves from the rules screen, after the tables are
		// released.
		boolean leaving = true;
		if (state == 0)
		{
			// The game starts only when the level's entry fee can be spent.
			if (GameContext.getInstance().isFirePressed() && game.spendCurrency(entryFees[level], true))
			{
				setState(1);
			}
			else if (GameContext.getInstance().isBackPressed())
			{
				releaseResources();
				return leaving;
			}
		}
		else if (state == 1)
		{
			if (GameContext.getInstance().isLeftPressed())
			{
				paddle[0] -= 10;
				if (paddle[0] < 0) paddle[0] = 0;
			}
			else if (GameContext.getInstance().isRightPressed())
			{
				paddle[0] += 10;
				// The right limit keeps the paddle 20 pixels short of the field edge: with width
				// 67 it stops at x 153.
				if (paddle[0] + paddle[2] > fieldWidth - 20) paddle[0] = (short) (fieldWidth - paddle[2] - 20);
			}
		}
		return false;
	}

	@Override
	public final void update()
	{
		if (state == 1)
		{
			if (ballsRemaining > 0)
			{
				// The wave delay, the ball interval and the spawn are exclusive, so each tick does
				// at most one of them.
				if (spawnDelay > 0)
				{
					spawnDelay--;
				}
				else if (ballTimer > 0)
				{
					ballTimer--;
				}
				else if (ballsToSpawn > 0)
				{
					ballTimer = ballIntervals[level];
					spawnBall(GameContext.getInstance().random(ballKinds.length));
					ballsToSpawn--;
					ballsRemaining--;
				}
				else if (ballsToSpawn == 0)
				{
					// After a wave empties, one tick rearms the next with the level's pause.
					resetSpawn(false);
				}
			}
			// Clears the paddle hit frame one tick after a hit sets it.
			if (paddle[4] > 0) paddle[4]--;
			boolean noneInFlight = true;
			for (byte n = 0; n < balls.length; n++)
			{
				if (balls[n][5] != -1)
				{
					// Column 3 is upward speed, so positive values move the ball up the screen.
					balls[n][0] += balls[n][2];
					balls[n][1] -= balls[n][3];
					decelerateBall(n);
					balls[n][4]--;
					if (catchBall(n))
					{
						// A ball finished this tick still counts as in flight, so the end is
						// detected on a later tick.
						balls[n][5] = -1;
						
						// 落进入口，落地的如果低于这个点意味着落到屏幕外了
						noneInFlight = false;
					}
					else
					{
						// 向上弹起的速度
						if (hitsPaddle(n))
						{
							// A paddle hit relaunches the ball from where it is, resetting its
							// frame counter and upward speed as at spawn.
							balls[n][4] = ballKinds[balls[n][5]][0];
							paddle[4] = 1;
							balls[n][3] = ballKinds[balls[n][5]][3];
						}
						noneInFlight = false;
					}
				}
			}
			if (ballsRemaining < 1 && noneInFlight)
			{
				// Score times 1.5 with integer division, so 37 becomes 55; a negative total is
				// also added to gold.
				score = (short) (score * 15 / 10);
				game.gold += score;
				game.showMessage("Đạt được: " + score + "Kim", 0);
				// Any positive score sets this level's bit in playerState[6].
				if (score > 0) game.playerState[6] |= 1 << level;
				state = 2;
			}
		}
		else if (state == 2)
		{
			// Returns to the rules screen once the result message has closed.
			if (game.msgMode == 0)
			{
				setState(0);
			}
		}
	}
}
