/*
 * Holds a sprite image with three tables (regions, frames and animations) stored either as bytes
 * or as shorts. useByteData picks which family every accessor reads, and each accessor returns the
 * entry widened to int. The factories and setBytes or setShorts install one family. The setters
 * first call reset, so the other family is null afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteData
{
	private boolean useByteData = true;

	private byte[][] byteRegions = null;
	private byte[][][] byteFrames = null;
	private byte[][][] byteAnimations = null;

	private short[][] shortRegions = null;
	private short[][][] shortFrames = null;
	private short[][][] shortAnimations = null;

	public Image image;

	public SpriteData()
	{
		// reset leaves useByteData at true, so a fresh instance reads the byte arrays, which stay
		// null until a setter or factory fills them.
		reset();
	}

	/**
	 * The arrays are kept as given, without copying.
	 */
	public static SpriteData ofBytes(Image image, byte[][] regions, byte[][][] frames, byte[][][] animations)
	{
		SpriteData result = new SpriteData();
		result.useByteData = true;
		result.image = image;
		result.byteRegions = regions;
		result.byteFrames = frames;
		result.byteAnimations = animations;
		return result;
	}

	public static SpriteData ofShorts(Image image, short[][] regions, short[][][] frames, short[][][] animations)
	{
		SpriteData result = new SpriteData();
		result.useByteData = false;
		result.image = image;
		result.shortRegions = regions;
		result.shortFrames = frames;
		result.shortAnimations = animations;
		return result;
	}

	public final int getLength()
	{
		// getLength and getRowCount read the animation arrays, while getLayerLength and getCell read
		// the frame arrays.
		return useByteData ? byteAnimations.length : shortAnimations.length;
	}

	public final int getRowCount(int animation)
	{
		return useByteData ? byteAnimations[animation].length : shortAnimations[animation].length;
	}

	public final int getValue(int sprite, int position)
	{
		// Byte entries range from -128 to 127, while short entries reach 32767.
		return useByteData ? byteRegions[sprite][position] : shortRegions[sprite][position];
	}

	public final int getCell(int frame, int part, int entry)
	{
		return useByteData ? byteFrames[frame][part][entry] : shortFrames[frame][part][entry];
	}

	/**
	 * Clears the image and all six tables but leaves useByteData as it was.
	 */
	public final void reset()
	{
		image = null;

		byteRegions = null;
		byteFrames = null;
		byteAnimations = null;

		shortRegions = null;
		shortFrames = null;
		shortAnimations = null;
	}

	public final void setBytes(Image img, byte[][] regions, byte[][][] frames, byte[][][] animations)
	{
		reset();

		useByteData = true;

		image = img;
		byteRegions = regions;
		byteFrames = frames;
		byteAnimations = animations;
	}

	public final void setShorts(Image img, short[][] regions, short[][][] frames, short[][][] animations)
	{
		reset();

		useByteData = false;

		image = img;
		shortRegions = regions;
		shortFrames = frames;
		shortAnimations = animations;
	}

	public final int getLayerLength(int frame)
	{
		// Number of parts in a frame, which bounds the middle index that getCell accepts.
		return useByteData ? byteFrames[frame].length : shortFrames[frame].length;
	}

	/**
	 * Reads animations, while getCell reads frames, with the same index order.
	 */
	public final int getFrameCell(int animation, int row, int entry)
	{
		return useByteData ? byteAnimations[animation][row][entry] : shortAnimations[animation][row][entry];
	}
}
