package unnamed;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers of the game: key state, cursors, random numbers, small sums, resources from the
 * assets (tables read in sequence through readPos), text measuring and the saved records.
 * Every member is static; getInstance() serves the callers that reach them through the instance.
 */
public final class GameContext
{
	private static GameContext instance;
	private static final Random RANDOM = new Random();
	private static SecureRecordStore store;

	/** The pending key code, 0 when none; it stays until clearKeys. */
	public static int lastKey;
	/** The last direction pressed was down or right. */
	private static boolean forward;
	/** A query has seen the pending direction since it was pressed. */
	private static boolean seen;
	/** The pending direction was released before any query saw it; it stays for the tick that sees it. */
	private static boolean released;

	public static int timer;
	public static boolean softKeysHidden;
	public static byte maxLevel;
	public static int expGain;
	public static int readPos;

	public static GameContext getInstance()
	{
		if(instance == null)
			instance = new GameContext();
		return instance;
	}

	// Keys, fed by the canvas with J2ME codes: -1..-4 up/down/left/right, -5 fire, -6/-7 soft
	// keys, 48..57 digits, of which 50/56/52/54 are the joystick's up/down/left/right and 53 fire.

	public static void keyPressed(int code)
	{
		// A new key starts the seen/released tracking afresh.
		lastKey = code;
		seen = false;
		released = false;
		if(code == -2 || code == 56 || code == -4 || code == 54)
			forward = true;
		else if(code == -1 || code == 50 || code == -3 || code == 52)
			forward = false;
	}

	/** A held direction is dropped on release; one released before any query saw it lasts the tick that sees it. */
	public static void keyReleased(int code)
	{
		// Only a pending direction is handled here; fire and the other keys stay until clearKeys.
		if(code == lastKey && (isVertical(code) || isHorizontal(code)))
		{
			// Once seen, the direction is dropped now. Otherwise it is kept so a tap shorter than
			// a tick is not lost.
			if(seen)
				lastKey = 0;
			else
				released = true;
		}
	}

	private static boolean isVertical(int code)
	{
		return code == -1 || code == -2 || code == 50 || code == 56;
	}

	private static boolean isHorizontal(int code)
	{
		return code == -3 || code == -4 || code == 52 || code == 54;
	}

	private static boolean direction(boolean match)
	{
		if(match)
			seen = true;
		return match;
	}

	/** Drops a released direction once a query has seen it; the canvas calls it after each tick. */
	public static void dropReleased()
	{
		if(seen && released)
			lastKey = 0;
	}

	/** No key is pending, so there is no input to handle. */
	public static boolean noKeyPressed()
	{
		return lastKey == 0;
	}

	public static boolean isAnyKey()
	{
		return lastKey != 0;
	}

	/** Fire, key 5 or the left soft key (OK). */
	public static boolean isFirePressed()
	{
		return lastKey == -5 || lastKey == 53 || lastKey == -6;
	}

	/** The right soft key. */
	public static boolean isBackPressed()
	{
		return lastKey == -7;
	}

	public static boolean isVertical()
	{
		return direction(isVertical(lastKey));
	}

	public static boolean isHorizontal()
	{
		return direction(isHorizontal(lastKey));
	}

	public static boolean isLeftPressed()
	{
		return direction(lastKey == -3 || lastKey == 52);
	}

	public static boolean isRightPressed()
	{
		return direction(lastKey == -4 || lastKey == 54);
	}

	public static boolean isForward()
	{
		return forward;
	}

	public static void clearKeys()
	{
		lastKey = 0;
	}

	// Cursors and lists

	/** Steps v by one in the last direction (forward +1), wrapping within min..max inclusive. */
	public static byte cycle(int v, int min, int max)
	{
		// Example: cycle(5, 0, 5) going forward gives 0, and going back from 0 gives 5. The byte
		// cast wraps results above 127.
		v += forward ? 1 : -1;
		return (byte)(v > max ? min : v < min ? max : v);
	}

	/** cur[0] is the selection within min..count-1 (wrapping), cur[1] the first of rows visible rows. */
	public static void moveCursor(byte[] cur, int min, int count, int rows)
	{
		cur[0] = cycle(cur[0], min, count - 1);
		clampCursor(cur, count, rows);
	}

	/** Fits the selection into the list and the window of rows around it. */
	public static void clampCursor(byte[] cur, int count, int rows)
	{
		// Example: count 10, rows 4, cur {9, 2} becomes {9, 6}. An empty list gives {0, 0}, and so
		// does a list shorter than rows.
		cur[0] = (byte)Math.max(0, Math.min(cur[0], count - 1));
		cur[1] = (byte)Math.max(0, Math.min(Math.min(cur[1], cur[0]), count - rows));
		if(cur[0] >= cur[1] + rows)
			cur[1] = (byte)(cur[0] - rows + 1);
	}

	/** 0..n-1. */
	public static int random(int n)
	{
		// A count of 0 or less gives 0, where nextInt would throw.
		return n > 0 ? RANDOM.nextInt(n) : 0;
	}

	// Numbers

	/** Moves v toward target by at most step. */
	public static short approach(int v, int target, int step, boolean f)
	{
		// Never overshoots: approach(10, 0, 3) gives 7, and approach(2, 0, 3) gives 0.
		return (short)(v < target ? Math.min(v + step, target) : Math.max(v - step, target));
	}

	/** The 3-int form (the thrown ball's height, GameCanvas2.updateCooldown): v, at most max, falls by step to 0. */
	public static short approach(int v, int max, int step)
	{
		// Example: v 12, max 10, step 3 gives 7.
		return approach(Math.min(v, max), 0, step, false);
	}

	/** Eases v to 0 by a step-th of it each call, at least 1, landing on 0 (a 320 px banner at 3 in 16 ticks). */
	public static short decay(int v, int step, boolean f)
	{
		// Example: 320 with step 3 gives 214, while 2 gives 1 because the step is at least 1. A
		// negative v rises toward 0.
		int d = v / step;
		return (short)(v - (d != 0 ? d : Integer.signum(v)));
	}

	public static int abs(int v)
	{
		return Math.abs(v);
	}

	public static int root(int v)
	{
		// Zero or negative input gives 0 rather than the result of the square root of a negative.
		return v > 0 ? (int)Math.sqrt(v) : 0;
	}

	public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// The comparisons are strict, so rectangles that only share an edge do not overlap.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/** v of max as a part of len, for bar fills. */
	public static short scale(int v, int len, int max)
	{
		// Example: scale(30, 100, 120) gives 25. max 0 gives 0 instead of dividing by zero.
		return (short)(max == 0 ? 0 : v * len / max);
	}

	/** Tenths as text: 500 gives "50.0". */
	public static String formatPercent(int tenths)
	{
		return tenths / 10 + "." + tenths % 10;
	}

	/** The digits without sign; the caller writes the sign. */
	public static String formatNumber(int v)
	{
		return String.valueOf(Math.abs(v));
	}

	// Resources from the assets

	/** The whole file; index does not change it. Zeroes readPos for the reads that follow. */
	public static byte[] loadData(String name, int index)
	{
		// Reset before reading, so the table readers that follow start at offset 0.
		readPos = 0;
		try
		{
			InputStream in = AssetStream.openAsset(null, name);
			byte[] data = in.readAllBytes();
			in.close();
			return data;
		}
		catch(Exception e)
		{
			throw new RuntimeException(name, e);
		}
	}

	/** path + ".png". */
	public static Image loadImage(String path)
	{
		try
		{
			InputStream in = AssetStream.openAsset(null, path + ".png");
			Image image = Image.createImage(in);
			in.close();
			return image;
		}
		catch(Exception e)
		{
			throw new RuntimeException(path, e);
		}
	}

	/** prefix0 .. prefix(n-1). */
	public static Image[] loadImages(int n, String prefix)
	{
		Image[] images = new Image[n];
		for(int i = 0; i < n; i++)
			images[i] = loadImage(prefix + i);
		return images;
	}

	public static SpriteData loadSprite(String base, boolean bytes)
	{
		SpriteData sprite = new SpriteData();
		reloadSprite(sprite, base, bytes);
		return sprite;
	}

	/** Image base.png, descriptor base.d: table, frames, blocks as bytes or shorts. */
	public static void reloadSprite(SpriteData sprite, String base, boolean bytes)
	{
		Image image = loadImage(base);
		byte[] descriptor = loadData(base + ".d", -1);
		if(bytes)
			sprite.setBytes(image, readByteTable(descriptor), readByteFrames(descriptor), readByteFrames(descriptor));
		else
			sprite.setShorts(image, readShortTable(descriptor, 0), readShortFrames(descriptor, 0), readShortFrames(descriptor, 0));
		// Reset again so the next reader of another file starts at 0.
		readPos = 0;
	}

	private static int readCount(byte[] data)
	{
		readPos += 2;
		// An unsigned big-endian 16-bit count: bytes 0x01 0x02 give 258, and the largest is 65535.
		return (data[readPos - 2] & 255) << 8 | data[readPos - 1] & 255;
	}

	public static byte[] readBytes(byte[] data)
	{
		byte[] result = new byte[readCount(data)];
		System.arraycopy(data, readPos, result, 0, result.length);
		readPos += result.length;
		return result;
	}

	public static byte[][] readByteTable(byte[] data)
	{
		byte[][] result = new byte[readCount(data)][];
		for(int i = 0; i < result.length; i++)
			result[i] = readBytes(data);
		return result;
	}

	private static byte[][][] readByteFrames(byte[] data)
	{
		byte[][][] result = new byte[readCount(data)][][];
		for(int i = 0; i < result.length; i++)
			result[i] = readByteTable(data);
		return result;
	}

	/** k does not change the encoding. */
	public static short[][] readShortTable(byte[] data, int k)
	{
		short[][] result = new short[readCount(data)][];
		for(int i = 0; i < result.length; i++)
		{
			result[i] = new short[readCount(data)];
			for(int j = 0; j < result[i].length; j++)
				result[i][j] = (short)readCount(data);
		}
		return result;
	}

	public static short[][][] readShortFrames(byte[] data, int k)
	{
		short[][][] result = new short[readCount(data)][][];
		for(int i = 0; i < result.length; i++)
			result[i] = readShortTable(data, k);
		return result;
	}

	/** Each string as DataOutputStream.writeUTF writes it. */
	public static StringBuffer[] readStrings(byte[] data)
	{
		StringBuffer[] result = new StringBuffer[readCount(data)];
		try
		{
			for(int i = 0; i < result.length; i++)
			{
				// Each string gets a fresh stream at readPos. available() then shows how far
				// readUTF went, so "ab" moves readPos by 4: a 2-byte length plus 2 bytes.
				java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(data, readPos, data.length - readPos));
				result[i] = new StringBuffer(in.readUTF());
				readPos = data.length - in.available();
			}
		}
		catch(java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
		return result;
	}

	// Text

	public static int stringWidth(String s)
	{
		// Widths come from the default font, so text measured here must also be drawn in it.
		return Font.getDefaultFont().stringWidth(s);
	}

	/** Lines split at "#n" (removed), each wrapped to width pixels. */
	public static StringBuffer[] splitLines(String s, int width)
	{
		String[] lines = TextRenderer.wrap(s, width);
		StringBuffer[] result = new StringBuffer[lines.length];
		for(int i = 0; i < lines.length; i++)
			result[i] = new StringBuffer(lines[i]);
		return result;
	}

	public static boolean matches(Object text, String s)
	{
		return text.toString().equals(s);
	}

	// Records

	/**
	 * Mode bits: 1 reads record rec (an array whose byte 0 is -1 when it is missing or fails its
	 * checksum), 2 writes data to it, 4 closes the store after a batch of writes.
	 */
	public static byte[] accessRecord(int rec, byte[] data, int mode)
	{
		// Stays {-1} when the record is missing or empty, and when any call fails.
		byte[] result = {-1};
		// Record IDs start at 1, so rec 0 is ID 1.
		int id = rec + 1;
		try
		{
			// The store opens on the first read or write and stays open across calls until mode 4.
			if((mode & 3) != 0 && store == null)
				store = SecureRecordStore.openRecordStore("save", true);
			if((mode & 2) != 0)
			{
				// Adds empty records until id exists. Example: with next ID 2 and rec 3 (ID 4),
				// IDs 2, 3 and 4 are added.
				while(store.getNextRecordID() <= id)
					store.addRecord(data, 0, 0);
				store.setRecord(id, data, 0, data.length);
			}
			if((mode & 1) != 0 && id < store.getNextRecordID())
			{
				byte[] record = store.getRecord(id);
				// A record added empty and never written reads as missing.
				if(record != null && record.length > 0)
					result = record;
			}
			// Mode 4 with no store open does nothing. A failure earlier in the call leaves the
			// store open.
			if((mode & 4) != 0 && store != null)
			{
				store.closeRecordStore();
				store = null;
			}
		}
		catch(Exception e)
		{
			// Failures are only printed; the caller sees the {-1} result.
			e.printStackTrace();
		}
		return result;
	}

	/** Low byte first, as the records keep their shorts. */
	public static short readShort(byte[] bytes, int off)
	{
		// Example: {0x34, 0x12} gives 0x1234.
		return (short)(bytes[off] & 255 | bytes[off + 1] << 8);
	}

	public static void writeShort(int v, byte[] bytes, int off)
	{
		bytes[off] = (byte)v;
		// Only the low 16 bits of v are kept.
		bytes[off + 1] = (byte)(v >> 8);
	}
}
