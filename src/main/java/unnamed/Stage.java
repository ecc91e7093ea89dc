package unnamed;

/**
 * A mini-game: entered on a mode and level, ticked by update and drawn by paint; handleInput
 * answers true when the player leaves.
 */
public interface Stage
{
	public void enter(int mode, int level);
	public boolean handleInput();
	public void update();
	public void paint();
}
