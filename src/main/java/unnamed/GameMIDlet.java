package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: builds the canvas once and shows it.
 */
public final class GameMIDlet extends MIDlet
{
	public GameCanvas canvas;

	protected void startApp()
	{
		// startApp runs again after every pause, but the canvas and its thread are built only
		// once.
		if(canvas == null)
			canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	/** Moves the game to its pause screen. */
	protected void pauseApp()
	{
		// Calls hideNotify itself, which gives the same pause as when the platform hides the
		// canvas.
		if(canvas != null)
			canvas.hideNotify();
	}

	/** Stops the loop and the music. */
	protected void destroyApp(boolean unconditional)
	{
		if(canvas != null)
			canvas.stop();
		MusicPlayer.getInstance().stopPlayback();
	}
}
