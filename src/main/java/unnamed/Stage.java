package unnamed;

/**
 * A positioned element that is updated each tick until isDone, then released.
 */
public interface Stage
{
	public void setPosition(int x, int y);
	public boolean isDone();
	public void update();
	public void release();
}
