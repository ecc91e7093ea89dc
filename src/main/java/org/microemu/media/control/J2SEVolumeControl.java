/*
 * Implements the MIDP VolumeControl interface without any effect: the level always reads and sets
 * as 0, and mute is ignored and never reported.
 */
package org.microemu.media.control;

import javax.microedition.media.control.VolumeControl;

public class J2SEVolumeControl implements VolumeControl {

	
	public J2SEVolumeControl() {
        }

	public int getLevel() {
        	
        	return 0;
	}

	public boolean isMuted() {
		return false;
	}

	public int setLevel(int newLevel) {
		
		return 0;
	}

	public void setMute(boolean mute) {
	}

}
