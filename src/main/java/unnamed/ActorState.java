/*
 * Holds one actor's map position and animation state. pixelX and pixelY are absolute pixels on a
 * 20-pixel tile grid, while attributes carries a stored tile position and the current frame index.
 * attributes is allocated only by the sized constructor, so every method that reads or writes it
 * needs that allocation first. saveTilePosition and setPixelsFromTile convert between the two
 * positions, and updatePose and clampAnimFrame derive the frame index and animFrame from each
 * other.
 */
package unnamed;

public final class ActorState {
	public short pixelX;
	public short pixelY;

	public byte spawnType;
	public byte tile;
	public byte direction;
	public byte subType;
	public byte level;
	public byte group;
	public boolean active = true;
	public boolean stdSpawn = false;
	public boolean dirChanged = false;

	public byte animFrame = 0;
	public byte nextDir = -1;
	public byte behavior = 1;
	public byte fixedFrame = 127;
	public byte stepSpeed = 5;
	public byte followIndex = -1;
	public byte targetTile = -1;
	public byte pathIndex = -1;
	public byte speed = 3;
	public byte animTimer = 0;
	public byte pauseTimer = 0;
	// Map walking: steps left before a wild encounter may start, and 0 standing / 1 stepping
	public byte stepCount = 0;
	public byte moveState = 0;

	// [0], [1]: tile position, [7]: current animation frame
	public byte[] attributes;

	/**
	 * Leaves attributes null, so the tile and pose methods throw until it is assigned.
	 */
	public ActorState() {
	}

	public ActorState(int size) {
		attributes = new byte[size];
	}

	public final byte getTileX() {
		// Division truncates, so pixelX 45 gives tile 2 and getPixelOffsetX gives 5; setPixels
		// with tile 2 and offset 5 restores 45.
		return (byte) (pixelX / 20);
	}

	public final void setPixelsFromTile() {
		setPixels(attributes[0], attributes[1], 0, 0);
	}

	public final void clampAnimFrame(int frames) {
		animFrame = (byte) (attributes[7] / 6);
		if ((animFrame + 1) * 6 > frames) {
			animFrame = 0;
		}
	}

	public final void setTile(int tileIndex, int dir) {
		tile = (byte) tileIndex;
		direction = (byte) dir;
	}

	public final void setPixels(int tileX, int tileY, int dx, int dy) {
		pixelX = (short) (tileX * 20 + dx);
		pixelY = (short) (tileY * 20 + dy);
	}

	/**
	 * The frame is a base index 0 to 5 from speed and facing plus animFrame times 6. Speed 2
	 * facing right with animFrame 1 gives 3 + 6 = 9, and clampAnimFrame maps 9 back to animFrame
	 * 1.
	 */
	public final void updatePose(boolean facingRight) {
		int frame = 1;
		if (!dirChanged) {
			if (speed == 2) {
				attributes[7] = facingRight ? (byte) 3 : (byte) 0;
			} else if (speed == 1) {
				attributes[7] = facingRight ? (byte) 4 : (byte) frame;
			} else {
				attributes[7] = facingRight ? (byte) 5 : (byte) 2;
			}
			attributes[7] += animFrame * 6;
		}
	}

	public final void setDirChanged(boolean changed, int frame) {
		dirChanged = changed;
		fixedFrame = (byte) frame;
	}

	public final byte getTileY() {
		return (byte) (pixelY / 20);
	}

	/**
	 * Drops the sub-tile offset, so a following setPixelsFromTile snaps the actor to the tile's
	 * corner.
	 */
	public final void saveTilePosition() {
		attributes[0] = getTileX();
		attributes[1] = getTileY();
	}

	public final void setTargetTile(int target, int path) {
		targetTile = (byte) target;
		pathIndex = (byte) path;
	}

	public final byte getPixelOffsetX() {
		return (byte) (pixelX % 20);
	}

	public final byte getPixelOffsetY() {
		return (byte) (pixelY % 20);
	}
}
