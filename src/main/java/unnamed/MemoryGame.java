/*
 * Runs a card-matching minigame. After an entry fee, a grid of paired suit cards is shown face up
 * during a countdown and then turned down, and the player flips two cards at a time looking for
 * equal suits. enter sizes the grid for the level and calls initLevel; handleInput moves the
 * cursor and flips cards; update runs the countdown, the delay and comparison after a second flip,
 * and the win or loss. phase 0 is the intro, 1 and 2 pick the first and second card, and 3 to 10
 * hold both cards open. Flips animate through paint, which advances cardStates.
 */
package unnamed;

/**
 * @description 记忆翻牌游戏，生成类似扑克的翻牌面板，记住花色后快速找到花色相同的配对，否则会浪费机会
 */
public final class MemoryGame implements Stage
{
	/**
	 * Cards are 40x30 with a 2-pixel gap, so columns lie 42 pixels apart and rows 32 pixels apart.
	 */
	private static final short CARD_WIDTH = 40;
	private static final short CARD_HEIGHT = 30;
	private static final short CARD_GAP = 2;
	private static final short BOARD_X = 320 / 2;
	private static final short BOARD_Y = 105;
	/**
	 * Rows and columns per level: 12, 18, 24 and 30 cards.
	 */
	private byte[][] levelSizes = {{3, 4}, {3, 6}, {4, 6}, {5, 6}};
	private byte[][] cardValues;
	/**
	 * 0 is face down, 1 turning up, 2 face up and 3 turning down; drawing moves 1 to 2 and 3 to 0.
	 */
	private byte[][] cardStates;
	private byte firstRow;// 玩家选择第一张卡牌的坐标
	private byte firstCol;
	private byte cursorRow;// 玩家操作指针
	private byte cursorCol;
	private byte phase;
	private byte level;
	private byte pairCount = 3;
	private int fee;// 入场费
	private short offsetX;
	private short offsetY;
	private short timer;// 计时器
	public GameCanvas2 game;

	public MemoryGame(GameCanvas2 canvas)
	{
		game = canvas;
	}

	private void initLevel(int mode)
	{
		game.maxSlots = 9;
		timer = 100;
		// The level sets the misses allowed, from 4 at level 0 to 10 at level 3.
		attempts = (byte) (level * 2 + 4);// 关卡越大允许错误数越高
		pairCount = (byte) (levelSizes[level][0] * levelSizes[level][1] / 2);// 根据关卡决定卡牌数量
		// Below 1 only prepares the intro and its fee of 200, 400, 600 or 800; otherwise a new
		// board is dealt.
		if (mode < 1)
		{
			cursorRow = 0;
			phase = 0;
			fee = level * 200 + 200;
		}
		else
		{
			// Centres the grid on BOARD_X: 6 columns span 252 pixels, so offsetX is -126 and the
			// first column sits at x 34.
			offsetX = (short) (-((CARD_WIDTH + CARD_GAP) * levelSizes[level][1]) >> 1);
			offsetY = (short) (-((CARD_HEIGHT + CARD_GAP) * levelSizes[level][0]) >> 1);
			offsetY += 10;
			cursorRow = 0;
			cursorCol = 0;
			phase = 1;
			byte[] suits = new byte[pairCount];// 花色表
			for (byte row = 0; row < cardStates.length; row++)
			{
				for (byte col = 0; col < cardStates[row].length; col++)
				{
					// Starting face up gives the preview; update turns every card down when the
					// timer ends.
					cardStates[row][col] = 2;// 在重开游戏的时候需要重置盖子
					cardValues[row][col] = 0;
				}
			}
			byte drawn = 0;
			// Draws suits by rejection, drawing again when a value is already taken, so each pair
			// gets its own suit.
			while (drawn < suits.length)
			{
				byte suit = (byte) (GameContext.getInstance().random(35) + 1);// 0代替空
				byte match = (byte) (suits.length - 1);
				while (match > -1)
				{
					if (suits[match] == suit) { break; }
					match--;
				}
				if (match == -1)
				{
					suits[drawn] = suit;
					drawn++;
				}
			}
			// Each suit goes into two random empty cells; the index splits into row = cell /
			// columns and col = cell % columns, so with 6 columns cell 13 is row 2, col 1.
			for (byte pair = 0; pair < suits.length; pair++)
			{
				for (byte copy = 0; copy < 2; copy++)
				{
					byte cell;
					do
					{
						cell = (byte) GameContext.getInstance().random(levelSizes[level][0] * levelSizes[level][1]);
					} while (cardValues[cell / levelSizes[level][1]][cell % levelSizes[level][1]] != 0);// 找到空格
					cardValues[cell / levelSizes[level][1]][cell % levelSizes[level][1]] = suits[pair];// 放入花色
				}
			}
		}
	}

	private void drawIntro(int menuX, int menuY, int panelHeight)
	{
		UiDrawer.getInstance().clearScreen();
		UiDrawer.getInstance().drawStyledText("Quy tắc trò chơi", 162, menuY + 20, 0x21, 3, 1);
		UiDrawer.getInstance().drawIcon(7, 122, menuY + 20, 40, 0);
		UiDrawer.getInstance().drawIcon(7, 198, menuY + 20, 36, 4);
		UiDrawer.getInstance().drawTabButton(menuX, menuY + 20 + 5, 320 - (menuX << 1), panelHeight, 4);
		UiDrawer.getInstance().drawTabButton(menuX, menuY + 20 + 10 + panelHeight, 320 - (menuX << 1), 60, 4);
		UiDrawer.getInstance().drawStringBlocks(game.tabLines0, 19, menuY + 20 + 10, 20, 0, 0);
		UiDrawer.getInstance().drawStyledText("Phí cần để tham gia: " + fee + "Kim", 19, menuY + 40 + 10 + panelHeight, 0, 0, 1);
		game.drawCurrency(320 / 2, 240, 3, false);
		UiDrawer.getInstance().drawCornerIcons(true, true);
	}

	private void drawCard(int row, int col, int x, int y, int state)
	{
		if (state == 0)
		{
			UiDrawer.getInstance().drawTabButton(x, y, CARD_WIDTH, CARD_HEIGHT, 1);
			UiDrawer.getInstance().drawIcon(25, x + (CARD_WIDTH >> 1), y + (CARD_HEIGHT >> 1), 3, 0);
		}
		else if (state == 1)
		{
			// A turning card is drawn edge-on for one frame and its state advances: 1 becomes 2
			// (face up), and 3 becomes 4, which wraps to 0 (face down).
			UiDrawer.getInstance().drawTabButton(x + (CARD_WIDTH >> 1) - 2, y - 3, 5, CARD_HEIGHT + 6, 1);
			cardStates[row][col]++;
			if (cardStates[row][col] > 3) cardStates[row][col] = 0;
		}
		else
		{
			UiDrawer.getInstance().drawTabButton(x, y, CARD_WIDTH, CARD_HEIGHT, 5);
			game.drawItemIcon(cardValues[row][col], x + (CARD_WIDTH >> 1), y + (CARD_HEIGHT >> 1), 3);
			UiDrawer.getInstance().drawGlyphText(cardValues[row][col] + "", x + CARD_WIDTH, y + CARD_HEIGHT, 40, 0);
		}
	}

	private void drawBoard(int menuX, int menuY, int panelHeight)
	{
		UiDrawer.getInstance().clearScreen();
		UiDrawer.getInstance().drawIcon(7, 122, menuY + 20, 40, 0);
		UiDrawer.getInstance().drawIcon(7, 198, menuY + 20, 36, 4);
		UiDrawer.getInstance().drawTabButton(menuX, menuY + 20 + 5, 320 - (menuX << 1), panelHeight, 4);
		UiDrawer.getInstance().drawTabButton(menuX, menuY + 20 + 10 + panelHeight, 320 - (menuX << 1), 40, 4);
		for (byte row = 0; row < cardValues.length; row++)
		{
			for (byte col = 0; col < cardValues[row].length; col++)
			{
				// State 3 is drawn like 1, edge-on, on its way down.
				drawCard(row, col, BOARD_X + offsetX + (CARD_WIDTH + CARD_GAP) * col, BOARD_Y + offsetY + (CARD_HEIGHT + CARD_GAP) * row, cardStates[row][col] == 3 ? 1 : cardStates[row][col]);
			}
		}
		UiDrawer.getInstance().drawPulsingRect(0xeafcff, BOARD_X + offsetX + cursorCol * (CARD_WIDTH + CARD_GAP), BOARD_Y + offsetY + cursorRow * (CARD_HEIGHT + CARD_GAP), CARD_WIDTH, CARD_HEIGHT, 3);
		if (timer > 0)
		{
			// The 100-tick preview shows as 10 counting down to 0.
			UiDrawer.getInstance().drawGlyphText(timer / 10 + "", 170, 24, 36, 2);
		}
		else
		{
			// 计时结束后显示游戏信息
			UiDrawer.getInstance().drawStyledText("Bắt đầu trò chơi", 162, 24 - 20, 0x11, 3, 0);
			// The game is lost when attempts reaches 0, so the misses still affordable are
			// attempts - 1.
			UiDrawer.getInstance().drawStyledText("Số lần có thể sai: " + (attempts < 0 ? 0 : attempts - 1) + "Lần", 320 / 2, 240 - 27, 0x11, 0, 0);
		}
	}

	private void releaseResources()
	{
		cardValues = null;
		cardStates = null;
		levelSizes = null;
	}

	@Override
	public final void paint()
	{
		if (phase == 0)
		{
			// maxCursor 6 gives a 120-pixel intro panel and a 180-pixel board panel.
			drawIntro(10, 2, maxCursor * 20);
		}
		else
		{
			drawBoard(10, 2, (maxCursor + 3) * 20);
		}
	}

	@Override
	public final void enter(int mode, int newLevel)
	{
		game.setTextLines(MenuScreen.firstLineOf("data/gamec.d"), 8 + 255, 0);
		level = (byte) newLevel;
		cardValues = null;
		// Arrays are rebuilt on each entry, so a paid restart starts with a fresh grid.
		cardValues = new byte[levelSizes[level][0]][levelSizes[level][1]];
		cardStates = null;
		cardStates = new byte[levelSizes[level][0]][levelSizes[level][1]];
		maxCursor = 6;
		initLevel(mode);
	}

	private byte attempts = 3;
	private byte maxCursor;

	@Override
	public final boolean handleInput()
	{
		boolean done = false;
		if (!GameContext.getInstance().noKeyPressed())
		{
			if (phase == 0)
			{
				if (GameContext.getInstance().isVertical())
				{
					// The result only passes through cycle, so the row is kept within
					// 0..maxCursor.
					cursorRow = (byte) GameContext.getInstance().cycle(cursorRow, 0, maxCursor);
					if (cursorRow < 0) cursorRow = 0;
				}
				else if (GameContext.getInstance().isBackPressed())
				{
					GameContext.getInstance().clearKeys();
					releaseResources();
					done = true;
				}
				else if (GameContext.getInstance().isFirePressed())
				{
					GameContext.getInstance().clearKeys();
					if (game.spendCurrency(fee, true))
					{
						// Paying re-enters in play mode, which resets the timer and attempts and
						// deals a new board.
						enter(1, level);
					}
				}
			}
			else if (phase < 3)
			{
				// The cursor is locked from phase 3 on, so update compares the second card under
				// the cursor.
				if (GameContext.getInstance().isVertical())
				{
					cursorRow = (byte) GameContext.getInstance().cycle(cursorRow, 0, cardValues.length - 1);
				}
				else if (GameContext.getInstance().isHorizontal())
				{
					cursorCol = (byte) GameContext.getInstance().cycle(cursorCol, 0, cardValues[cursorRow].length - 1);
				}
				else if (GameContext.getInstance().isFirePressed())
				{
					GameContext.getInstance().clearKeys();
					if (phase == 0)
					{
						enter(0, level);
					}
					else
					{
						// Only face-down cards can be picked; this rules out the preview (all
						// state 2), the first card again and solved pairs.
						if (cardStates[cursorRow][cursorCol] == 0)
						{
							cardStates[cursorRow][cursorCol]++;
							// Going from 1 to 2 records the first card; going from 2 to 3 starts
							// the open delay in update.
							phase++;
							if (phase == 2)
							{
								firstRow = cursorRow;
								firstCol = cursorCol;
							}
						}
					}
				}
			}
		}
		return done;
	}

	@Override
	public final void update()
	{
		// The values 0 and -1 act as one-shot latches. The message shows once, then the game waits
		// for the message to close (msgMode == 0) before returning to the intro.
		if (attempts < 1)
		{
			if (attempts == 0)
			{
				attempts = -1;
				game.showMessage("Trò chơi thất bại!!!", -1);
			}
			else if (attempts == -1 && game.msgMode == 0)
			{
				enter(0, level);
			}
		}
		else if (pairCount < 1)
		{
			if (pairCount == 0)
			{
				pairCount = -1;
				// The reward is 125 per remaining attempt plus 100: level 0 without a miss gives 4
				// * 125 + 100 = 600.
				game.gold += attempts * 125 + 100;
				game.showMessage("Đạt được kim tiền: " + (attempts * 125 + 100), -1);
				game.playerState[8] |= 1 << level;
			}
			else if (pairCount == -1 && game.msgMode == 0)
			{
				enter(0, level);
			}
		}
		else
		{
			if (phase >= 3)
			{
				// Phases 3 to 9 count ticks with both cards open; at 10 they are compared, and the
				// next tick wraps to phase 1.
				phase++;
				if (phase > 10)
				{
					phase = 1;
				}
				else if (phase == 10)
				{
					if (cardValues[cursorRow][cursorCol] != cardValues[firstRow][firstCol])
					{
						// A mismatch turns both cards down and costs an attempt; matched cards
						// stay face up, so they cannot be picked again.
						cardStates[cursorRow][cursorCol] = 3;
						cardStates[firstRow][firstCol] = 3;
						attempts--;
					}
					else
					{
						pairCount--;
					}
				}
			}
			else
			{
				if (timer > 0)
				{
					// When the preview ends every card starts turning down, and picking becomes
					// possible once drawing brings them to 0.
					if (--timer == 0)
					{
						for (byte row = 0; row < cardStates.length; row++)
						{
							for (byte col = 0; col < cardStates[row].length; col++)
							{
								cardStates[row][col] = 3;
							}
						}
					}
				}
			}
		}
	}
}
