package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sound.AndroidSound;

/**
 * The MIDP canvas that runs the game. Its loop drives GameCanvas2 each tick and paints it, keys go
 * to GameContext, and it owns the states GameCanvas2 leaves to it: 0 (back to the title), 1 (the
 * title menu), 2 (loading a game) and 3 (the help and about texts).
 */
public final class GameCanvas extends Canvas implements Runnable
{
	private static final String[] TEXTS = {
		"Phím hướng hoặc 2, 4, 6, 8: di chuyển và chọn.#nNút 5 hoặc phím mềm trái: xác nhận.#nPhím mềm phải: quay lại.#nNút 0: tiếp tục.#nĐi khắp bản đồ để gặp Sủng Vật, dùng Vòng để bắt, huấn luyện và tiến hóa chúng.",
		"Thú Cưng#nPhiên bản 1.0"
	};
	/** Records of a saved game, cleared for a new game; record 5 keeps the purchases. */
	private static final byte[] SAVE_RECORDS = {
		3, 4, 6, 8, 9, 10
	};

	public GameMIDlet midlet;
	public GameCanvas2 game;
	/** The lines of the open help or about text. */
	public StringBuffer[] textLines;
	/** The state the pause screen (98) goes back to. */
	public int returnState;
	/** The loading bar, out of 60. */
	public int loadStep;
	/** The state the help or about text goes back to. */
	private int textState;
	private Thread thread;

	public GameCanvas(GameMIDlet midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(true);
		MenuScreen.resourceLoader = this;
		game = new GameCanvas2(this, null);
		GameCanvas2.state = 0;
		thread = new Thread(this);
		thread.start();
	}

	public void run()
	{
		// Runs until stop clears thread; the tick in progress still finishes.
		while(thread == Thread.currentThread())
		{
			long start = System.currentTimeMillis();
			// paint and hideNotify take the same lock, so the state never changes while a frame is
			// painted.
			synchronized(this)
			{
				tick();
			}
			repaint();
			serviceRepaints();
			// Aims at one tick per 60 ms. A tick that overruns still sleeps 5 ms, so other threads
			// get time.
			long wait = 60 - (System.currentTimeMillis() - start);
			try
			{
				Thread.sleep(wait > 5 ? wait : 5);
			}
			catch(InterruptedException e)
			{
			}
		}
	}

	/** Ends the loop after its current tick. */
	public void stop()
	{
		thread = null;
	}

	private void tick()
	{
		switch(GameCanvas2.state)
		{
		case 0:
			game.loadState();
			game.returnToTitle();
			GameCanvas2.state = 1;
			break;
		case 1:
			// Only one input is taken per tick, vertical first. The volume item (2) reacts to left
			// and right.
			if(GameContext.isVertical())
				game.selectedIndex = GameContext.cycle(game.selectedIndex, 0, game.labels.length - 1);
			else if(GameContext.isFirePressed())
				select(game.selectedIndex);
			else if(game.selectedIndex == 2 && GameContext.isHorizontal())
				MusicPlayer.getInstance().adjustVolume(1);
			GameContext.clearKeys();
			break;
		case 2:
			// The bar waits short of full until the loader has finished.
			if(loadStep < (game.status == -1 ? 60 : 50))
				loadStep += 3;
			else if(game.status == -1)
				game.openSaveMenu();
			GameContext.clearKeys();
			break;
		case 3:
			if(GameContext.isHorizontal())
				game.pageIndex = GameContext.cycle(game.pageIndex, 0, game.pageCount - 1);
			else if(GameContext.isAnyKey())
			{
				textLines = null;
				GameCanvas2.state = textState;
			}
			GameContext.clearKeys();
			break;
		default:
			game.handleKeys();
			game.updateState();
		}
		// Runs after the state's handler, so a quick tap still counts for this tick.
		GameContext.dropReleased();
		MusicPlayer.getInstance().updatePlayback();
		AndroidSound.playLooped(MusicPlayer.getInstance().enabled);
	}

	/** The title menu: continue, new game, volume, help, about, exit. */
	private void select(int item)
	{
		switch(item)
		{
		case 0:
			restart();
			break;
		case 1:
			// Byte 0 of -1 makes each of these records read as missing; record 5 is left as it is.
			// The call after them closes the store.
			for(int i = 0; i < SAVE_RECORDS.length; i++)
				GameContext.accessRecord(SAVE_RECORDS[i], new byte[] {-1}, 2);
			GameContext.accessRecord(0, null, 4);
			restart();
			break;
		case 2:
			MusicPlayer.getInstance().adjustVolume(0);
			break;
		case 3:
		case 4:
			openText(item - 2);
			break;
		default:
			// Item 5, and any higher value, exits the application.
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
	}

	/** Loads the saved game (a fresh one when nothing is saved) behind the loading screen. */
	public void restart()
	{
		loadStep = 0;
		game.status = 0;
		GameCanvas2.state = 2;
		new GameThread(game, 0);
	}

	/** Drops the pending key and the loading progress. */
	public void reset()
	{
		loadStep = 0;
		GameContext.clearKeys();
	}

	/** Nothing to do: the loop paints a new frame every tick. */
	public void refresh()
	{
	}

	/** Opens text n: 1 help, 2 about. */
	public void openText(int n)
	{
		// Remembers the calling state so closing the text returns there.
		textState = GameCanvas2.state;
		textLines = GameContext.splitLines(TEXTS[n - 1], 296);
		game.pageIndex = 0;
		game.pageCount = 1;
		GameCanvas2.state = 3;
	}

	protected synchronized void paint(Graphics g)
	{
		MenuScreen.setGraphics(g);
		UiDrawer.setGraphics(g);
		switch(GameCanvas2.state)
		{
		case 0:
			break;
		case 1:
			UiDrawer.getInstance().clearScreen();
			MenuScreen.drawMenuItems(game.labels, 70, 31, 180, 2, 0, game.selectedIndex);
			UiDrawer.drawSignalBars(222, 98, MusicPlayer.getInstance().volume, game.selectedIndex == 2);
			break;
		case 2:
			game.drawHealthBar(true, loadStep, 110, 200, 100);
			break;
		case 3:
			UiDrawer.getInstance().clearScreen();
			MenuScreen.drawHint(" để quay lại", 28);
			game.drawPagedText(g, textLines, 8, 12, 34, 0);
			break;
		default:
			game.paint(g);
		}
	}

	/** Pauses: the pause screen (98) goes back to the current state on a key. */
	protected synchronized void hideNotify()
	{
		// A second hide while paused keeps the first return state instead of overwriting it with
		// 98.
		if(GameCanvas2.state != 98)
		{
			returnState = GameCanvas2.state;
			GameCanvas2.state = 98;
		}
		MusicPlayer.getInstance().stopPlayback();
	}

	protected void keyPressed(int keyCode)
	{
		GameContext.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode)
	{
		GameContext.keyReleased(keyCode);
	}
}
