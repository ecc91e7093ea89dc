/*
 * Keeps one creature as two arrays addressed by position: eight short stats and eighteen byte
 * attributes. The full constructor fills them from the creature type's row in game.growthTable and
 * its level, draws traits by mode, and records the type in game.progress. evolve later swaps the
 * type and recomputes from the new row. Both paths share updateStats and applyBonus, and the empty
 * constructor leaves both arrays null.
 */
package unnamed;

public final class Character
{
	public short[] stats;
	public byte[] attributes;

	public byte state;
	public byte active;

	public Character()
	{
	}

	/**
	 * Builds a new creature of charType at level from the row game.growthTable[charType], registers
	 * it with the game and marks its type as seen.
	 */
	public Character(GameCanvas2 game, int charType, int level, int traitMode)
	{
		stats = new short[8];
		attributes = new byte[18];
		attributes[0] = (byte)charType;
		attributes[2] = (byte)level;

		// Later indices into base follow the layout of game.growthTable: 0 and 1 start the values
		// for stats[2] and stats[3], 7 and 8 scale them by level.
		byte[] base = game.growthTable[charType];
		attributes[3] = base[6];
		attributes[4] = base[5];
		attributes[5] = base[12];

		attributes[8] = 25;
		attributes[9] = -1;
		attributes[10] = -1;
		attributes[11] = -1;
		attributes[12] = -1;
		attributes[13] = -1;
		attributes[14] = -1;
		attributes[15] = -1;

		// Mode -1 fixes the traits, so attributes[3] of 1 gives 6 and 2. Modes 0 and 1 add random
		// draws, and any other mode leaves both trait slots at 0.
		if(traitMode == -1)
		{
			attributes[16] = (byte)(attributes[3] * 2 + 4);
			attributes[17] = 2;
		}
		else
		{
			if(traitMode == 0)
			{
				attributes[16] = (byte)(attributes[3] * 2 + 3 + GameContext.getInstance().random(2));
				attributes[17] = (byte)GameContext.getInstance().random(3);
			}
			else if(traitMode == 1)
			{
				attributes[16] = (byte)(attributes[3] * 2 + 3 + ((GameContext.getInstance().random(100) < 70) ? 1 : 0));
				attributes[17] = (byte)((GameContext.getInstance().random(100) < 70) ? 2 : GameContext.getInstance().random(2));
			}
		}

		attributes[6] = (byte)((attributes[4] > 3) ? 120 : 100);
		// Integer division truncates: base[0] of 20, base[7] of 15 and level 7 give 20 + 105 / 10
		// = 30.
		stats[2] = (short)(base[0] + (base[7] * level / 10));
		stats[3] = (short)(base[1] + (base[8] * level / 10));
		stats[1] = stats[3];
		stats[0] = stats[2];
		stats[4] = 0;

		updateStats(base);

		if(attributes[3] != -1)
		{
			game.assignSkills(this);
		}

		// In progress, 0 means never seen, 1 seen and 2 evolved; slot 102 counts the types seen at
		// least once.
		if(game.progress[charType] == 0)
		{
			game.progress[charType] = 1;
			game.progress[102]++;

			game.showMessage("S\u1ee7ng V\u1eadt minh h\u1ecda \u0111\u00e3 \u0111\u1ed5i m\u1edbi", 0);
		}

		state = 7;
		active = 0;
	}

	/**
	 * Overwrites both traits and slots 9 to 15 with fixed values and stores the argument in
	 * attributes[6]. attributes[2], which the stat formulas read, is left unchanged.
	 */
	public final void setLevel(int level)
	{
		attributes[16] = 4;
		attributes[17] = 10;

		attributes[9] = 4;
		attributes[10] = 9;
		attributes[11] = 14;
		attributes[12] = 19;
		attributes[13] = 24;
		attributes[14] = 30;
		attributes[15] = 48;

		attributes[6] = (byte)level;
	}

	public final void setTier(int minTier, int maxTier, int slotMode)
	{
		attributes[16] = (byte)(attributes[3] * 2 + 4);
		attributes[17] = 2;

		attributes[14] = (byte)minTier;
		attributes[15] = (byte)maxTier;
		attributes[6] = (byte)slotMode;
	}

	/**
	 * Trait 2 takes precedence over trait 1 when both are present: stats[2] of 50 with a 20
	 * percent bonus becomes 60. The result is then raised to at least 1 and copied into stats[0].
	 */
	public final void applyBonus(GameCanvas2 game)
	{
		if(hasTrait(2))
		{
			stats[2] += (stats[2] * game.bonusPercents[2] / 100);
		}
		else if(hasTrait(1))
		{
			stats[2] += (stats[2] * game.bonusPercents[1] / 100);
		}

		if(stats[2] < 1)
		{
			stats[2] = 1;
		}

		stats[0] = stats[2];
	}

	/**
	 * An override of 0 or more sets attributes[5], -1 redraws it through random(attributes[5] +
	 * 1), and lower values keep it. The bonus is applied again on every call.
	 */
	public final void setRank(GameCanvas2 game, int override)
	{
		if(override > -1)
		{
			attributes[5] = (byte)override;
		}
		else if(override == -1)
		{
			attributes[5] = (byte)GameContext.getInstance().random(attributes[5] + 1);
		}

		applyBonus(game);
	}

  /**
   * Keeps the level in attributes[2] and subtracts rankBonus from attributes[5]. stats[1] is reset
   * to the new stats[3], while stats[0] gets the bonus-scaled stats[2] from applyBonus.
   */
  public final void evolve(GameCanvas2 game, int charType, int rankBonus)
  {
    attributes[0] = (byte)charType;

    byte[] base = game.growthTable[charType];
    attributes[4] = base[5];
    attributes[5] -= rankBonus;

    updateStats(base);

    stats[2] = (short)(base[0] + (base[7] * attributes[2] / 10));
    stats[3] = (short)(base[1] + (base[8] * attributes[2] / 10));

    applyBonus(game);

    stats[1] = stats[3];

    // Counts a type as newly seen only if it was never seen; checkCollection runs before the slot
    // is set to 2.
    if(game.progress[charType] != 2)
    {
      if(game.progress[charType] == 0)
      {
        game.progress[102]++;
      }

      game.checkCollection();
      game.progress[charType] = 2;
    }
  }

  public final void updateStats(byte[] base)
  {
    stats[5] = (short)(base[2] + (base[9] * attributes[2] / 10));
    stats[6] = (short)(base[3] + (base[10] * attributes[2] / 10));
    stats[7] = (short)(base[4] + (base[11] * attributes[2] / 10));
  }

  public final boolean isState(int test)
  {
    return state == test;
  }

  public final boolean isActiveState(int test)
  {
    return state == test && active != 0;
  }

  public final boolean hasEquipped(int id)
  {
    return attributes[14] == id || attributes[15] == id;
  }

  public final boolean hasTrait(int trait)
  {
    return attributes[16] == trait || attributes[17] == trait;
  }
}
