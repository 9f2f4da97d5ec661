package com.callanix.talent.clock.addintimer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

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
 * Takes a photo with the back or front camera, without a screen, into the app's photo folder.
 */
public class CameraTimer extends Addintimer {

    private static final String LOG_TAG = "CameraTimer";
    public static final String ACTION_PHOTO = "photo";
    public static final String PHOTO_DIR_NAME = "photos";

    public CameraTimer() {
        Field cameraField = new Field(Field.Types.OPTION,
                ZalveDorApp.getStringByResId(R.string.addintimer_camera_back),
                ZalveDorApp.getStringByResId(R.string.addintimer_camera_label), "");
        cameraField.options = new ArrayList<String>();
        cameraField.options.add(ZalveDorApp.getStringByResId(R.string.addintimer_camera_back));
        cameraField.options.add(ZalveDorApp.getStringByResId(R.string.addintimer_camera_front));
        mFields.add(cameraField);
    }

    @Override
    protected String getType() {
        return "camera";
    }

    @Override
    protected ArrayList<String> getActions() {
        ArrayList<String> actions = new ArrayList<String>();
        actions.add(ACTION_PHOTO);
        return actions;
    }

    @Override
    public ArrayList<String> getOperations() {
        ArrayList<String> operations = new ArrayList<String>();
        operations.add(ZalveDorApp.getStringByResId(R.string.main_activity_add_clock_add_photo));
        return operations;
    }

    @Override
    protected int getNameResId() {
        return R.string.main_activity_add_clock_add_photo;
    }

    @Override
    public String getNotificationMode() {
        return ClockNotificationMode.getModeByString(ZalveDorApp.getStringByResId(R.string.clock_notification_mode_ring));
    }

    /**
     * The photo is taken unnoticed, so the alert screen closes at once.
     */
    @Override
    public boolean isSilenceMode() {
        return true;
    }

    @Override
    public void runAction(Context context) {
        boolean isFront = ZalveDorApp.getStringByResId(R.string.addintimer_camera_front).equals(getFieldValue(0));
        Camera camera = null;
        try {
            camera = openCamera(isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
            // A preview must run before a picture can be taken; an off-screen texture serves.
            try {
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (Exception e) {
                MLog.e(LOG_TAG, "no preview texture", e);
            }
            camera.startPreview();
            final File photoFile = new File(getStorageDir(PHOTO_DIR_NAME), "IMG_"
                    + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(photoFile);
                        out.write(data);
                        MLog.v(LOG_TAG, "photo saved: " + photoFile.getAbsolutePath());
                    } catch (Exception e) {
                        MLog.e(LOG_TAG, "save photo failed", e);
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (Exception e) {
                            // nothing left to do
                        }
                        camera.release();
                    }
                }
            });
        } catch (Exception e) {
            MLog.e(LOG_TAG, "take photo failed", e);
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * Opens the first camera facing the given way, or the default camera when there is none.
     */
    private Camera openCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return Camera.open(i);
            }
        }
        return Camera.open();
    }
}
