package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds sprite tables either as bytes or as shorts; useByteData selects which set is read and the
 * other set stays null.
 */
public final class SpriteData
{
	private boolean useByteData = true;

	private byte[][] byteTable = (byte[][])null;
	private byte[][][] byteFrames = (byte[][][])null;
	private byte[][][] byteBlocks = (byte[][][])null;

	private short[][] shortTable = (short[][])null;
	private short[][][] shortFrames = (short[][][])null;
	private short[][][] shortBlocks = (short[][][])null;

	public Image image;

	public SpriteData()
	{
		reset();
	}

	public static SpriteData ofBytes(Image image, byte[][] table, byte[][][] frames, byte[][][] blocks)
	{
		SpriteData result = new SpriteData();
		result.useByteData = true;
		result.image = image;
		result.byteTable = table;
		result.byteFrames = frames;
		result.byteBlocks = blocks;
		return result;
	}

	public static SpriteData ofShorts(Image image, short[][] table, short[][][] frames, short[][][] blocks)
	{
		SpriteData result = new SpriteData();
		result.useByteData = false;
		result.image = image;
		result.shortTable = table;
		result.shortFrames = frames;
		result.shortBlocks = blocks;
		return result;
	}

	public final int getLength()
	{
		// getLength and getRowCount read the block arrays, while getLayerLength and getCell read
		// the frame arrays.
		return useByteData ? byteBlocks.length : shortBlocks.length;
	}

	public final int getRowCount(int cell)
	{
		return useByteData ? byteBlocks[cell].length : shortBlocks[cell].length;
	}

	public final int getValue(int index, int position)
	{
		return useByteData ? byteTable[index][position] : shortTable[index][position];
	}

	public final int getCell(int row, int column, int entry)
	{
		return useByteData ? byteFrames[row][column][entry] : shortFrames[row][column][entry];
	}

	public final void reset()
	{
		image = null;

		byteTable = (byte[][])null;
		byteFrames = (byte[][][])null;
		byteBlocks = (byte[][][])null;

		shortTable = (short[][])null;
		shortFrames = (short[][][])null;
		shortBlocks = (short[][][])null;
	}

	public final void setBytes(Image img, byte[][] table, byte[][][] frames, byte[][][] blocks)
	{
		// Clears both sets first so a switch between bytes and shorts leaves no stale arrays.
		reset();

		useByteData = true;

		image = img;
		byteTable = table;
		byteFrames = frames;
		byteBlocks = blocks;
	}

	public final void setShorts(Image img, short[][] table, short[][][] frames, short[][][] blocks)
	{
		reset();

		useByteData = false;

		image = img;
		shortTable = table;
		shortFrames = frames;
		shortBlocks = blocks;
	}

	public final int getLayerLength(int layer)
	{
		return useByteData ? byteFrames[layer].length : shortFrames[layer].length;
	}

	/**
	 * Reads blocks, while getCell reads frames, with the same index order.
	 */
	public final int getFrameCell(int layer, int frame, int entry)
	{
		return useByteData ? byteBlocks[layer][frame][entry] : shortBlocks[layer][frame][entry];
	}
}
