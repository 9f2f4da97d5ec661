package com.callanix.talent.clock.addintimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callanix.talent.ClockTestSupport;
import com.callanix.talent.clock.ClocksManager;
import com.callanix.talent.clock.addintimer.form.Field;
import com.callanix.talent.clock.addintimer.form.TextFieldFormActivity;
import com.callanix.talent.clock.addintimer.view.FakeCallActivity;
import com.callanix.talent.clock.entity.Clock;
import com.callanix.talent.service.ClockReceiverService;
import com.callanix.talent.view.add.ClockAddEditActivity;
import com.callanix.talent.view.add.ClockAddEditActivityTest;
import com.callanix.talent.view.add.action.SetClockActionTaActivity;
import com.callanix.talent.view.alert.ClockAlertActivity;
import com.zalvedor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each timer entry opens the editor with its task and form, saving schedules it, and when the
 * alarm fires its task happens.
 */
@RunWith(RobolectricTestRunner.class)
public class AddintimerTest {

    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
    }

    private String str(int resId) {
        return mApp.getString(resId);
    }

    /**
     * Opens the editor as the grid's entry does, picks the operation (when given) and fills the
     * form through its pickers' results, saves, and returns the saved clock.
     */
    private Clock addTimerClock(String type, String operation, String... values) throws Exception {
        Intent intent = new Intent(mApp, ClockAddEditActivity.class);
        intent.putExtra(ClockAddEditActivity.EXTRA_KEY_ADD_CLOCK_TIMER_TYPE, type);
        ActivityController<ClockAddEditActivity> controller = Robolectric.buildActivity(ClockAddEditActivity.class, intent).setup();
        ClockAddEditActivity activity = controller.get();
        ShadowActivity shadowActivity = shadowOf(activity);
        if (operation != null) {
            activity.findViewById(R.id.clock_add_activity_title_layout).performClick();
            ShadowActivity.IntentForResult picker = shadowActivity.getNextStartedActivityForResult();
            assertTrue(picker.intent.getStringArrayListExtra("SetClockTypeActivity.SET_CLOCK_CONTENT_LIST_KEY").contains(operation));
            shadowActivity.receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", operation));
        }
        LinearLayout form = (LinearLayout) activity.findViewById(R.id.addintimer_form);
        assertEquals(values.length, form.getChildCount());
        for (int i = 0; i < values.length; i++) {
            form.getChildAt(i).findViewById(R.id.field_layout).performClick();
            ShadowActivity.IntentForResult picker = shadowActivity.getNextStartedActivityForResult();
            String pickerName = picker.intent.getComponent().getClassName();
            if (pickerName.equals(TextFieldFormActivity.class.getName())) {
                // text and numbers are typed into the form's own screen
                Activity textForm = Robolectric.buildActivity(TextFieldFormActivity.class, picker.intent).setup().get();
                ((EditText) textForm.findViewById(R.id.text_field_form_edittext)).setText(values[i]);
                textForm.findViewById(R.id.title_bar_right_button).performClick();
                shadowActivity.receiveResult(picker.intent, shadowOf(textForm).getResultCode(), shadowOf(textForm).getResultIntent());
                continue;
            }
            if (pickerName.equals(SetClockActionTaActivity.class.getName())) {
                // a contact is tapped in the phone's contacts
                Activity contacts = Robolectric.buildActivity(SetClockActionTaActivity.class, picker.intent).setup().get();
                ListView list = (ListView) contacts.findViewById(R.id.add_clock_action_ta_activity_contacts_listview);
                for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
                    if (values[i].equals(list.getAdapter().getItem(pos))) {
                        list.performItemClick(null, pos, pos);
                    }
                }
                shadowActivity.receiveResult(picker.intent, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
                continue;
            }
            shadowActivity.receiveResult(picker.intent, Activity.RESULT_OK,
                    new Intent().putExtra("RESPONSE_VALUE_SET_CLOCK_CONTENT_KEY", values[i]));
        }
        ClockAddEditActivityTest.save(activity, true, true);
        List<Clock> clocks = ClocksManager.getInstance().getFutureClockList();
        for (Clock clock : clocks) {
            if (clock.getClockAction() != null && clock.getClockAction().startsWith(Addintimer.PROTOCOL_PREFIX + type + ":")) {
                return clock;
            }
        }
        throw new AssertionError("no " + type + " clock saved");
    }

    /**
     * Fires the clock's alarm: the broadcast reaches ClockReceiver, whose ClockReceiverService runs;
     * a ringing clock's alert screen is then shown. Returns that screen, or null.
     */
    private Activity alarmGoesOff(Clock clock) throws Exception {
        AlarmManager alarmManager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = null;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == clock.getId()) {
                operation = alarm.operation;
            }
        }
        assertNotNull("clock not scheduled", operation);
        ClockTestSupport.startedServices();
        operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent serviceIntent = ClockTestSupport.started(ClockTestSupport.startedServices(), ClockReceiverService.class);
        final ClockReceiverService service = Robolectric.buildService(ClockReceiverService.class, serviceIntent)
                .create().startCommand(0, 1).get();
        ClockTestSupport.waitUntil("the alert", () -> shadowOf(service).isStoppedBySelf());
        Intent alertIntent = shadowOf(mApp).getNextStartedActivity();
        if (alertIntent == null || !ClockAlertActivity.class.getName().equals(alertIntent.getComponent().getClassName())) {
            return null;
        }
        return Robolectric.buildActivity(ClockAlertActivity.class, alertIntent).setup().get();
    }

    /** A silent timer's alert screen finishes its clock and closes at once. */
    private void assertSilentlyDone(Activity alert, Clock clock) {
        assertNotNull(alert);
        assertTrue(alert.isFinishing());
        Clock stored = ClocksManager.getInstance().getClockById(clock.getId());
        assertTrue(stored == null || stored.isPassed());
    }

    @Test
    public void protocolRoundTripAndBadProtocols() {
        for (String type : Arrays.asList("camera", "audio_record", "fake_sms", "fake_call", "offline", "bluetooth", "wifi", "mobile_connected")) {
            Addintimer timer = Addintimer.getAddintimer(type);
            List<String> operations = timer.getOperations();
            timer.setActionByOP(operations.get(operations.size() - 1));
            for (Field field : timer.mFields) {
                field.value = "张三: 10%;a&b";
            }
            String protocol = timer.toProtocol();
            Addintimer back = Addintimer.getAddintimerByPro(protocol);
            assertEquals(timer.getClass(), back.getClass());
            assertEquals(operations.get(operations.size() - 1), back.getOperationByAction(back.getAction()));
            assertEquals(protocol, back.toProtocol());
        }
        assertNull(Addintimer.getAddintimer("nothing"));
        for (String bad : Arrays.asList(null, "", "website:www.example.com", "addintimer:nothing:on",
                "addintimer:wifi:maybe", "addintimer:wifi", "addintimer:fake_sms:receive:onlyone")) {
            assertNull(bad, Addintimer.getAddintimerByPro(bad));
        }
    }

    @Test
    public void wifiClockSwitchesWifiOff() throws Exception {
        WifiManager wifiManager = mApp.getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(true);
        Clock clock = addTimerClock("wifi", str(R.string.main_activity_add_clock_wifi_off));
        assertEquals(str(R.string.main_activity_add_clock_wifi_off), clock.getClockName());
        assertEquals(str(R.string.clock_period_once_every_day), clock.getCycleType());
        assertEquals("nbar", clock.getNotificationMode());
        assertNull(alarmGoesOff(clock));
        assertFalse(wifiManager.isWifiEnabled());
    }

    @Test
    public void bluetoothClockSwitchesBluetoothOn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.disable();
        alarmGoesOff(addTimerClock("bluetooth", null));
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void offlineClockTurnsAirplaneModeOn() throws Exception {
        alarmGoesOff(addTimerClock("offline", null));
        assertEquals(1, Settings.Global.getInt(mApp.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON));
        Intent changed = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, changed.getAction());
        assertTrue(changed.getBooleanExtra("state", false));
    }

    @Test
    public void mobileDataClockTurnsMobileDataOff() throws Exception {
        Settings.Global.putInt(mApp.getContentResolver(), "mobile_data", 1);
        alarmGoesOff(addTimerClock("mobile_connected", str(R.string.main_activity_add_clock_mobile_data_off)));
        assertEquals(0, Settings.Global.getInt(mApp.getContentResolver(), "mobile_data"));
    }

    /** The phone's contacts: this one. */
    private void contact(String name, String number) {
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(Arrays.asList(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER));
        contacts.setResults(new Object[][]{{name, number}});
        shadowOf(mApp.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contacts);
    }

    @Test
    public void fakeSmsClockPutsTheSmsInTheInboxAndNotifies() throws Exception {
        contact("王经理", "13900000000");
        Clock clock = addTimerClock("fake_sms", null, "王经理", "速来开会");
        assertNull(alarmGoesOff(clock));
        ShadowContentResolver.InsertStatement insert = shadowOf(mApp.getContentResolver()).getInsertStatements().get(0);
        assertEquals("content://sms/inbox", insert.getUri().toString());
        assertEquals("速来开会", insert.getContentValues().getAsString("body"));
        assertEquals("13900000000", insert.getContentValues().getAsString("address"));
        NotificationManager notificationManager = mApp.getSystemService(NotificationManager.class);
        assertEquals("王经理: 速来开会", shadowOf(notificationManager).getNotification(clock.getId())
                .extras.getCharSequence("android.text").toString());
    }

    @Test
    public void fakeCallClockShowsTheCallAndLogsItAndBackEndsTheRing() throws Exception {
        contact("妈妈", "13800000000");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ContentResolver resolver = mApp.getContentResolver();
        Clock clock = addTimerClock("fake_call", null, "妈妈");
        assertEquals(str(R.string.main_activity_add_clock_open_fake_call), clock.getClockName());
        assertEquals("clock", clock.getNotificationMode());
        assertTrue(clock.getReadOnlyItems().contains("task"));
        Activity alert = alarmGoesOff(clock);
        assertSilentlyDone(alert, clock);
        Intent callIntent = shadowOf(alert).getNextStartedActivity();
        assertEquals(FakeCallActivity.class.getName(), callIntent.getComponent().getClassName());
        ActivityController<FakeCallActivity> controller = Robolectric.buildActivity(FakeCallActivity.class, callIntent).setup();
        Activity call = controller.get();
        assertEquals("13800000000", ((TextView) call.findViewById(R.id.phone)).getText().toString());
        ShadowContentResolver.InsertStatement insert = shadowOf(resolver).getInsertStatements().get(0);
        assertEquals(android.provider.CallLog.Calls.CONTENT_URI, insert.getUri());
        assertEquals("13800000000", insert.getContentValues().getAsString(android.provider.CallLog.Calls.NUMBER));
        MediaPlayer ring = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ring).getState());
        call.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring).getState());
    }

    @Test
    public void cameraClockTakesAPhotoWithTheChosenCamera() throws Exception {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        Clock clock = addTimerClock("camera", null, str(R.string.addintimer_camera_front));
        assertSilentlyDone(alarmGoesOff(clock), clock);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        File[] photos = Addintimer.getStorageDir(CameraTimer.PHOTO_DIR_NAME).listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
    }

    @Test
    public void audioRecordClockRecordsIntoTheAppsStorage() throws Exception {
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, false);
        assertFalse(AudioRecordTimer.checkRecordTalent(mApp));
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        assertTrue(AudioRecordTimer.checkRecordTalent(mApp));

        Clock clock = addTimerClock("audio_record", null, "2");
        assertSilentlyDone(alarmGoesOff(clock), clock);
        File[] records = Addintimer.getStorageDir(AudioRecordTimer.RECORD_DIR_NAME).listFiles();
        assertEquals(1, records.length);
        assertTrue(records[0].getName().endsWith(".3gp"));
    }
}
