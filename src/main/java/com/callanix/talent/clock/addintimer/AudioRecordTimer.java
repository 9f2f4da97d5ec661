package com.callanix.talent.clock.addintimer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.clock.addintimer.form.Field;
import com.callanix.talent.clock.entity.ClockNotificationMode;
import com.callanix.talent.common.utils.MLog;
import com.zalvedor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Records from the microphone for the set number of minutes, without a screen, into the app's
 * recording folder.
 */
public class AudioRecordTimer extends Addintimer {

    private static final String LOG_TAG = "AudioRecordTimer";
    public static final String ACTION_RECORD = "record";
    public static final String RECORD_DIR_NAME = "records";
    private static final String DEFAULT_RECORD_MINUTES = "5";

    public AudioRecordTimer() {
        mFields.add(new Field(Field.Types.NumberTextField, DEFAULT_RECORD_MINUTES,
                ZalveDorApp.getStringByResId(R.string.addintimer_record_minutes_label),
                ZalveDorApp.getStringByResId(R.string.addintimer_record_minutes_hint)));
    }

    /**
     * Whether this phone can record; if not, says so and gives false.
     */
    public static boolean checkRecordTalent(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            return true;
        }
        Toast.makeText(context, R.string.addintimer_record_unavailable, Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    protected String getType() {
        return "audio_record";
    }

    @Override
    protected ArrayList<String> getActions() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(ACTION_RECORD);
        return actions;
    }

    @Override
    public ArrayList<String> getOperations() {
        ArrayList<String> operations = new ArrayList<String>();
        operations.add(ZalveDorApp.getStringByResId(R.string.main_activity_add_clock_record));
        return operations;
    }

    @Override
    protected int getNameResId() {
        return R.string.main_activity_add_clock_record;
    }

    @Override
    public String getNotificationMode() {
        return ClockNotificationMode.getModeByString(ZalveDorApp.getStringByResId(R.string.clock_notification_mode_ring));
    }

    /**
     * The recording runs unnoticed, so the alert screen closes at once.
     */
    @Override
    public boolean isSilenceMode() {
        return true;
    }

    @Override
    public void runAction(Context context) {
        long minutes;
        try {
            minutes = Long.parseLong(getFieldValue(0));
        } catch (NumberFormatException e) {
            minutes = Long.parseLong(DEFAULT_RECORD_MINUTES);
        }
        File recordFile = new File(getStorageDir(RECORD_DIR_NAME), "REC_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".3gp");
        FileOutputStream recordOut = null;
        MediaRecorder mediaRecorder = null;
        try {
            recordOut = new FileOutputStream(recordFile);
            mediaRecorder = new MediaRecorder();
            final FileOutputStream out = recordOut;
            final MediaRecorder recorder = mediaRecorder;
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(out.getFD());
            recorder.prepare();
            recorder.start();
            MLog.v(LOG_TAG, "recording to " + recordFile.getAbsolutePath() + " for " + minutes + " minutes");
            // The service or screen that started it is gone by then, so the main thread stops it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        recorder.stop();
                    } catch (Exception e) {
                        MLog.e(LOG_TAG, "stop recording failed", e);
                    }
                    recorder.release();
                    try {
                        out.close();
                    } catch (Exception e) {
                        // nothing left to do
                    }
                }
            }, minutes * 60 * 1000);
        } catch (Exception e) {
            MLog.e(LOG_TAG, "record failed", e);
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            try {
                if (recordOut != null) {
                    recordOut.close();
                }
            } catch (Exception ex) {
                // nothing left to do
            }
        }
    }
}
