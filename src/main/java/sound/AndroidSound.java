/*
 * Plays game audio through Android MediaPlayer from static state only: one looping music track and
 * one-shot effects chosen by index into ids. isPlaying is the sound switch, -1 before the first
 * playLooped call and then 0 or 1; play and playBlood do nothing unless it is 1. Each effect index
 * is throttled through endTime and times. playLooped also restarts the music once musicEndTime has
 * passed, and start always stops the old player first.
 */
package sound;

import android.media.MediaPlayer;

import com.drasavex.R;

import org.microemu.android.MicroEmulatorActivity;

public class AndroidSound {

	
	public static int isPlaying = -1;
	public static MediaPlayer music, effect;
	public static long musicEndTime;
	public static int blood =-1;
	public static int[] a = new int[21];
	public static long[] endTime = new long[21];
	/**
	 * Minimum gap in milliseconds between two plays of the same effect index; parallel to ids and
	 * endTime, 21 entries each.
	 */
	public static int[] times = new int[]{500,500,500,500,500,500,500,500,500,500,500,500,500,500,500,500,500,500,500,500,500};
	public static int[] ids = new int[]{R.raw.at1,R.raw.at6,R.raw.at2,R.raw.at4,R.raw.at5,R.raw.at6,R.raw.at7,R.raw.steelsword,
		R.raw.at7,R.raw.a,R.raw.die,R.raw.at2,R.raw.at2,R.raw.at2,R.raw.at2,R.raw.at2,R.raw.at2,R.raw.at2,R.raw.at2,R.raw.at2,
		R.raw.at2};

	public AndroidSound() {
	}

	public static void play(int id) {
		
		if(isPlaying==1){
			long time = System.currentTimeMillis();
			// For example, effect 10 started at 1000 ms sets endTime[10] to 1500, so a call at
			// 1400 is dropped and one at 1600 plays.
			if(time>endTime[id]){
			try {
			effect = MediaPlayer.create(MicroEmulatorActivity.instance.get().getApplicationContext(),ids[id]);
			// Each effect's player is released once it has played to its end.
			effect.setOnCompletionListener(MediaPlayer::release);
			effect.start();
			endTime[id] = time + times[id];
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			}
		}
		
	}

	public static void playLooped(boolean isOn) {
		int on = isOn ? 1 : 0;
		if (on != isPlaying) {
			if (on == 1) {
				start();
			}else{
			stop();
			}
			isPlaying = on;
		}else{
			long time =  System.currentTimeMillis();
			if(isPlaying == 1 && time > musicEndTime){
				start();
			}
		}
	}
	/**
	 * Plays effect 10 only when hp falls below the last recorded value; blood starts at -1, so the
	 * first call normally just records hp.
	 */
	public static void playBlood(int hp){
		if(isPlaying==1){
			if(hp<blood)
				play(10);
			blood =hp;
			}
	}
	
	public static void start(){
		stop();
		music = MediaPlayer.create(MicroEmulatorActivity.instance.get().getApplicationContext(), R.raw.petking);
		music.setLooping(true);
		music.start();
		// Marks a restart point 190 s ahead; a playLooped(true) call after that rebuilds the
		// player even though it is looping.
		musicEndTime =System.currentTimeMillis()+190000;
	}
	public static void stop(){
		// Music may never have been started (e.g. sound switched off first). A stopped player is
		// released, and start makes a new one.
		if (music != null) {
			music.stop();
			music.release();
			music = null;
		}
	}
}
