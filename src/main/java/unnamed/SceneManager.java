package unnamed;

/**
 * Runs the four Stage mini-games in state 69. enter(mode, level) loads a game, mode 0 being its rules
 * and fee screen.
 */
public final class SceneManager {
	private static SceneManager instance;
	private Stage stage;

	public static SceneManager getInstance() {
		if (instance == null) {
			instance = new SceneManager();
		}
		return instance;
	}

	/**
	 * Enters a mini-game on its rules screen. kind 0 catch (level 0-3), 1 memory (level 0-3),
	 * 2 betting (level is its win slot, a bit of the byte playerState[4], so 0-7), 3 challenge (level 0-2).
	 */
	public final void start(GameCanvas2 game, int kind, int level) {
		// Any kind outside 0-2, negative ones too, opens the challenge screen.
		switch (kind) {
		case 0:
			stage = new CatchGame(game);
			break;
		case 1:
			stage = new MemoryGame(game);
			break;
		case 2:
			stage = new BettingScene(game);
			break;
		default:
			stage = new ChallengeScreen(game);
		}
		stage.enter(0, level);
		// The key that opened the game is not taken as the first choice on its rules screen.
		GameContext.clearKeys();
		GameCanvas2.state = 69;
	}

	public final void update() {
		stage.update();
	}

	/** Each stage frees its own data when the player leaves; the way back is the map's. */
	public final void handleInput(GameCanvas2 game) {
		// True from the stage means the player left: the stage is dropped and keys cleared before
		// phase 0 takes over, so the leaving key does not act on the map.
		if (stage.handleInput()) {
			stage = null;
			GameContext.clearKeys();
			game.setPhase(0);
		}
	}

	public final void paint() {
		stage.paint();
	}
}
