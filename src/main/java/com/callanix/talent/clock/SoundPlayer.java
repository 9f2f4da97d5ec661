package com.callanix.talent.clock;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.entity.ClockSounds;
import com.callanix.talent.common.utils.StrUtils;

import java.io.File;

/**
 * Plays one ring at a time for previews (sound picker, volume bar). A ring is found as the
 * alarm does it: the path when one is given, else the bundled sound of that name, else the
 * downloaded file of that name in ZalveDorApp.DIR_CLOCK_SOUNDS.
 */
public class SoundPlayer {

	private static final String LOG_TAG = "SoundPlayer";

	private static SoundPlayer mInstance;

	private MediaPlayer mMediaPlayer;
	private float mVolume = 1.0F;

	public static synchronized SoundPlayer getInstance() {
		if (mInstance == null) {
			mInstance = new SoundPlayer();
		}
		return mInstance;
	}

	/**
	 * Stops what is playing and plays the named ring (or the file at soundPathUrl) in a loop.
	 * Returns false when the ring cannot be played.
	 */
	public boolean play(Context context, String soundName, String soundPathUrl) {
		stop();
		MediaPlayer player = new MediaPlayer();
		try {
			if (!StrUtils.isEmpty(soundPathUrl)) {
				player.setDataSource(context, Uri.parse(soundPathUrl));
			} else {
				int soundId = ClockSounds.getSoundRecourseIDByDisplayName(soundName);
				if (soundId > 0) {
					AssetFileDescriptor afd = context.getResources().openRawResourceFd(soundId);
					if (afd == null) {
						player.release();
						return false;
					}
					player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				} else {
					String fileName = ClockSounds.getSoundFileNameByDisplayName(soundName);
					if (StrUtils.isEmpty(fileName)) {
						player.release();
						return false;
					}
					File file = new File(ZalveDorApp.DIR_CLOCK_SOUNDS + fileName);
					if (!file.exists()) {
						player.release();
						return false;
					}
					player.setDataSource(context, Uri.fromFile(file));
				}
			}
			player.setAudioStreamType(AudioManager.STREAM_ALARM);
			player.setLooping(true);
			player.setVolume(mVolume, mVolume);
			player.prepare();
			player.start();
			mMediaPlayer = player;
			return true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "can't play " + soundName + " " + soundPathUrl, e);
			player.release();
			return false;
		}
	}

	/**
	 * volume is MediaPlayer's 0..1 scale; it also applies to the next play.
	 */
	public void setMediaPlayerVolume(float volume) {
		mVolume = volume;
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(volume, volume);
		}
	}

	public void stop() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				// not started: nothing to stop
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
