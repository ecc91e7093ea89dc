package unnamed;

/**
 * The full-screen background that the defeat, continue and pause dialogs are drawn over.
 */
public final class Backdrop
{
	public static void draw()
	{
		// Covers the whole 320x240 screen, hiding anything drawn before it.
		MenuScreen.graphics.setColor(0x1D1E35);
		MenuScreen.graphics.fillRect(0, 0, 320, 240);
	}
}
