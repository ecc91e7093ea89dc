/*
 * Plays one track at a time through a MIDP media Player held by a lazily created singleton. A
 * caller picks a track with setRequestedTrack, calls requestPlay to load it, and then polls
 * updatePlayback, which starts the player and manages repeats from that track's trackLoops entry.
 * stopPlayback closes the player and makes the next request reload. adjustVolume steps the volume
 * by 30 and ties enabled to a nonzero level. Nothing plays while enabled is false, which is its
 * starting value.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    public boolean enabled = false;
    public byte volume = 30;

    /**
     * Indexed by track number: -1 loops without end, and a positive count plays that many single
     * passes. A track of 10 or more throws at the lookup in requestPlay, whose catch leaves ready
     * false.
     */
    public byte[] trackLoops = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};

    private Player player;
    private boolean ready = false;
    private byte requestedTrack = -1;
    private byte pendingTrack;
    private byte currentTrack = -1;
    private byte loopsRemaining;
    private VolumeControl volumeControl;

    private static MusicPlayer instance;

    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    /**
     * A negative formatIndex skips loading and returns the current player. player is nulled before
     * createPlayer, so a failed creation leaves it null. volumeControl is cleared so that
     * setVolumeLevel fetches the new player's control. Errors are printed, not thrown.
     */
    private Player loadTrack(int track, int formatIndex) {
        String[] formats = {"audio/midi", "audio/x-wav"};
        if (formatIndex >= 0) {
            try {
                if (player != null) {
                    player.close();
                }
                player = null;
                player = Manager.createPlayer(
                        AssetStream.openAsset(getClass(), new StringBuffer().append("/music/").append(track).append(".mid").toString()),
                        formats[formatIndex]);
                player.prefetch();
                volumeControl = null;
                setVolumeLevel(volume);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return player;
    }

    private void startPlayer() {
        try {
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the player offers no VolumeControl, getControl returns null and setLevel throws;
     * loadTrack's catch absorbs that.
     */
    private void setVolumeLevel(int level) {
        if (volumeControl == null) {
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
        }

        volumeControl.setLevel(level);
    }

    public final void updatePlayback() {
        // Nothing happens until requestPlay has set ready and a track is pending; pendingTrack -1
        // means the loop request was already handled.
        if (!this.enabled || this.pendingTrack < 0 || !this.ready) {
            return;
        }
        // The device handles endless looping: the player starts once, and pendingTrack is cleared
        // so later polls return early.
        if (this.loopsRemaining == -1 && this.player != null) {
            this.player.setLoopCount(-1);
            this.startPlayer();
            this.pendingTrack = -1;
        } else if (this.loopsRemaining > 0 && this.player != null && this.player.getState() != Player.STARTED) {
            this.player.setLoopCount(1);
            this.startPlayer();
            --this.loopsRemaining;
        } else if (this.loopsRemaining == 0) {
            this.pendingTrack = -1;
        }
    }

    public final void setRequestedTrack(int track) {
        this.requestedTrack = (byte) track;
    }

    /**
     * Asking for the track already loaded, without forceRestart, reloads nothing and only re-arms
     * ready, so the current player keeps its state. This method never starts playback;
     * updatePlayback does.
     */
    public final void requestPlay(boolean forceRestart) {
        if (!this.enabled || this.requestedTrack < 0) {
            return;
        }

        try {
            if (this.currentTrack != this.requestedTrack || forceRestart) {
                this.loopsRemaining = this.trackLoops[this.requestedTrack];
                this.pendingTrack = this.requestedTrack;
                this.currentTrack = this.pendingTrack;
                if (this.player != null) {
                    this.player.close();
                }
                this.player = null;
                this.loadTrack(this.pendingTrack, 0);
            }
            // ready becomes true even if loading failed inside loadTrack, whose own catch hides
            // the error; the null checks in updatePlayback cover that case.
            this.ready = true;
        } catch (Exception e) {
            this.ready = false;
        }

    }

    public final void stopPlayback() {
        try {
            if (this.player != null) {
                this.player.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.ready = false;
            // The closed player is loaded anew by the next request, even of the same track.
            this.currentTrack = -1;
        }

    }

    public final void setVolumeByte(int level) {
        this.volume = (byte) level;
    }

    /**
     * Mode 0 cycles through 30, 60, 90 and 0: 90 + 30 = 120 exceeds 90 and wraps to 0. A new level
     * reaches the device only when loadTrack next runs, since this method never calls
     * setVolumeLevel.
     */
    public final void adjustVolume(int mode) {
        if (mode == 0) {
            this.volume += 30;
            if (this.volume > 90) {
                this.volume = 0;
            }
        } else if (mode == 1) {
            // In mode 1 right raises and left lowers the volume, each wrapping around.
            if (GameContext.isRightPressed()) {
                this.volume += 30;
                if (this.volume > 90) {
                    this.volume = 0;
                }
            } else {
                if (GameContext.isLeftPressed()) {
                    this.volume -= 30;
                    if (this.volume < 0) {
                        this.volume = 90;
                    }
                }
            }
        }

        if (this.volume == 0) {
            this.enabled = false;
            this.stopPlayback();
        } else {
            this.enabled = true;
        }
    }

    public MusicPlayer() {
        instance = this;
    }
}
