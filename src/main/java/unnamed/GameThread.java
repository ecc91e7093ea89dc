/*
 * Runs game setup or the main game on a separate thread and reports progress through the canvas's
 * status field. The constructor records the start mode and starts a new thread on this object. run
 * sets status to 0 while working and to -1 when done: mode 0 rebuilds the game, its slots and the
 * map, and mode 1 calls runGame.
 */
package unnamed;

public final class GameThread extends Thread
{
    public GameCanvas2 game;

    public GameThread(GameCanvas2 canvas, int mode)
    {
        game = canvas;
        game.startMode = (byte) mode;
        // The work starts as soon as the object is built.
        new Thread(this).start();
    }

    @Override
    public final void run()
    {
        try
        {
            game.status = 0;
            if (game.startMode == 0)
            {
                game.mapScene.release();
                game.initGame();
                game.loadSlots(0, game.growthTable);
                game.loadSlots(1, game.growthTable);
                game.mapScene.loadMap();
            }
            else if (game.startMode == 1)
            {
                game.runGame();
            }
            // Reached only without an exception; if one is thrown the trace is printed and status
            // stays at 0.
            game.status = -1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
