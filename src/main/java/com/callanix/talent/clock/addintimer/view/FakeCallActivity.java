/*
 * Shows an incoming-call screen over the lock screen for the name passed in the intent. It looks
 * up a phone number for that name, writes a call-log entry, and loops the default ringtone on the
 * alarm stream. A touch stops the sound and closes the screen, and onDestroy releases the player
 * if it is still held.
 */
package com.callanix.talent.clock.addintimer.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.callanix.talent.common.utils.DeviceManager;
import com.callanix.talent.view.BaseActivity;
import com.zalvedor.R;

public class FakeCallActivity extends BaseActivity {
    public static final String FAKE_CALL_NAME_KEY = "FakeCallActivity.FAKE_CALL_NAME_KEY";

    /**
     * Set to null after release, so the null checks in onTouchEvent and onDestroy prevent a second
     * release.
     */
    MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // These flags let the screen appear over the keyguard and wake the display.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.acivity_fake_call);
        String name = getIntent().getStringExtra(FAKE_CALL_NAME_KEY);
        TextView nameTextView = (TextView) findViewById(R.id.name);
        TextView phoneTextView = (TextView) findViewById(R.id.phone);
        nameTextView.setText(name);
        // The same number string is both shown and written into the call log together with the
        // name.
        String phoneStr = DeviceManager.getPhoneNumber(this, name);
        phoneTextView.setText(phoneStr);
        DeviceManager.insertCallLog(this, phoneStr, name);
        try {
            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, alert);
            // Using the alarm stream means the ring follows the alarm volume, not the ringer
            // volume.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setVolume(0.8f, 0.8f);
        } catch (Exception e) {
            // A playback failure is only logged, and the screen still shows without sound. The
            // player is released in onDestroy.
            e.printStackTrace();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            // the activity closes regardless of player errors
        }
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Leaving with Back, or being finished by the system, releases the ringing player too.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }
}
