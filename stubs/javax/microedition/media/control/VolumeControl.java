// Stand-in for the J2ME javax.microedition.media.control.VolumeControl, implemented by the
// emulator's org.microemu.media.control.J2SEVolumeControl.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {
	int getLevel();

	boolean isMuted();

	int setLevel(int level);

	void setMute(boolean mute);
}
