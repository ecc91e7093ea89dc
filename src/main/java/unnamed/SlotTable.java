package unnamed;

public final class SlotTable {

	public Character[] members;
	public byte index;

	public byte[] history = new byte[10];

	public short lastValue;

	public byte[] flags = new byte[4];

	public boolean active;
	public byte speed;

	public byte mode;
	public byte phase;
	public short bestScore;
	public byte lines = -1;

	public byte lives;
	public byte stage;
	public byte level;
	public byte[] slots = new byte[6];

	public byte terrain;

	public short[][] counters = new short[3][5];

	public SlotTable(final Character[] characters) {
		active = false;
		speed = 1;
		members = characters;
	}


	public final Character currentMember() {
		// index is used as is, so it must stay within 0..members.length-1, or this throws.
		return members[index];
	}

	/**
	 * Resets column 1 of every counter row.
	 */
	public final void resetCounters() {
		// Only column 1 is cleared; columns 0 and 2-4 keep their values until setCounter rewrites
		// them.
		for (byte i = 0; i < counters.length; ++i) {
			counters[i][1] = 0;
		}
	}

	/**
	 * Fills one counter row.
	 * @param row the row index.
	 * @param value the value stored in column 0.
	 * @param amount the amount added to column 1.
	 */
	public final void setCounter(final int amount, final int value, final int row) {
		// row must be 0..2. Values cast to short wrap above 32767.
		counters[row][0] = (short) value;
		// Column 1 accumulates across calls rather than being overwritten.
		counters[row][1] += amount;
		counters[row][2] = 0;
		counters[row][3] = 0;
		counters[row][4] = 0;
	}


}
