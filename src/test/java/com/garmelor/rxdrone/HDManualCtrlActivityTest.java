package com.garmelor.rxdrone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.fh.util.Protocol1;
import com.garmelor.dialog.RxAlbumDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HDManualCtrlActivityTest {
    @Before
    public void setUp() {
        System.setProperty("rxdrone.device.ip", "127.0.0.8");
        org.robolectric.util.ReflectionHelpers.setStaticField(com.fh.hdutil.AppUtils.class, "lastClickTime", 0L); // static: left by other tests
    }

    private static ActivityController<? extends HDManualCtrlActivity> build(Class<? extends HDManualCtrlActivity> c) {
        return Robolectric.buildActivity(c, new Intent().putExtra("online", false));
    }

    private static HDManualCtrlActivity start() {
        return build(HDManualCtrlActivity.class).setup().get();
    }

    private static void prefs(String key, int value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /** Taps a view; idling lets ButterKnife's debouncer take the next tap. */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static int flag1(HDManualCtrlActivity a) {
        return a.protocol1.packaging()[5] & 0xFF;
    }

    private static int flag2(HDManualCtrlActivity a) {
        return a.protocol1.packaging()[6] & 0xFF;
    }

    /** The screen logs each camera command it sends (until the drone stand-in can be asked). */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HDManualCtrl")) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startButtonOpensTheScreenOffline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.startBtn).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HDManualCtrlActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("online", true));
        HDManualCtrlActivity a = Robolectric.buildActivity(HDManualCtrlActivity.class, started).setup().get();
        assertFalse(a.online);
        assertEquals("Speed 1", text(a, R.id.con_speed));
    }

    @Test
    public void oneKeyFlagsAndAHeldStickAreInThePacket() {
        HDManualCtrlActivity a = start();
        click(a, R.id.con_takeoff);
        assertEquals(Protocol1.TAKEOFF, flag1(a));
        idleFor(1000);
        assertEquals(0, flag1(a));
        click(a, R.id.con_land);
        click(a, R.id.con_stop);
        assertEquals(Protocol1.STOP, flag1(a));
        idleFor(1000);
        assertEquals(0, flag1(a));

        // operateMode 2 by default: the direction images; up is full throttle while held
        touch(a.leftUp, MotionEvent.ACTION_DOWN);
        assertEquals(0xFF, a.protocol1.packaging()[3] & 0xFF);
        touch(a.leftUp, MotionEvent.ACTION_UP);
        assertEquals(0x80, a.protocol1.packaging()[3] & 0xFF);
    }

    @Test
    public void operateModeAndHandChooseTheSticks() {
        prefs("operateMode", 0);
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("right", true).commit();
        HDManualCtrlActivity a = start();
        assertEquals(View.VISIBLE, a.rightClassicLeft.getVisibility());
        assertEquals(View.GONE, a.classicLeft.getVisibility());
        assertEquals(View.GONE, a.rightUp.getVisibility());
        assertEquals("Right", a.modeText.getText().toString());
        click(a, R.id.mode_layout);
        assertEquals(View.VISIBLE, a.classicLeft.getVisibility());
        assertEquals(View.GONE, a.rightClassicLeft.getVisibility());
        assertFalse(a.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("right", true));

        prefs("operateMode", 3);
        a = start();
        assertEquals(View.VISIBLE, a.rocker_hide.getVisibility());
        assertEquals(View.GONE, a.leftUp.getVisibility());
        assertEquals(View.GONE, a.motionView.getVisibility());
    }

    @Test
    public void motionModeTiltsRollWhileTiltIsOn() {
        prefs("operateMode", 1);
        ActivityController<? extends HDManualCtrlActivity> c = build(HDManualCtrlActivity.class).create();
        HDManualCtrlActivity a = c.get();
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        c.start().postCreate(null).resume().visible();
        assertEquals(View.VISIBLE, a.motionView.getVisibility());
        float[] tiltedRight = {0f, 4.9f, 8.5f};
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, tiltedRight).build());
        assertEquals(0x80, a.protocol1.packaging()[1] & 0xFF);
        click(a, R.id.con_zhongli);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, tiltedRight).build());
        assertTrue((a.protocol1.packaging()[1] & 0xFF) > 0xF0);
        c.pause();
        assertFalse(shadowOf(sm).hasListener(a));
    }

    @Test
    public void trimsComeFromSettingsAndAreStoredWithSaveparam() {
        prefs("trim2", 140);
        ActivityController<? extends HDManualCtrlActivity> c = build(HDManualCtrlActivity.class).setup();
        HDManualCtrlActivity a = c.get();
        assertEquals(140, a.trim2.getProgress());
        assertEquals(140, a.protocol1.packaging()[2] & 0xFF);
        a.trim1.setProgress(100);
        assertEquals(100, a.protocol1.packaging()[1] & 0xFF);
        c.pause();
        assertFalse(a.getSharedPreferences("data", Context.MODE_PRIVATE).contains("trim1"));
        a.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("saveparam", true).commit();
        c.resume().pause();
        assertEquals(100, a.getSharedPreferences("data", Context.MODE_PRIVATE).getInt("trim1", 0));
    }

    @Test
    public void photoAndRecordingAreCommandsWithATimer() {
        HDManualCtrlActivity a = start();
        click(a, R.id.con_takephoto);
        assertTrue(logged("camera PHOTO=1 on HD"));
        click(a, R.id.con_video);
        assertEquals(View.VISIBLE, a.rl_rec_time.getVisibility());
        assertTrue(a.takevideo.isSelected());
        for (int i = 0; i < 3; i++) {
            idleFor(1000);
        }
        assertEquals("00:03", a.tvRecTime.getText().toString());
        click(a, R.id.con_video);
        assertEquals(View.GONE, a.rl_rec_time.getVisibility());
        assertTrue(logged("camera VIDEO=0 on HD"));

        HDManualCtrlActivity m = build(ManualCtrlActivity.class).setup().get();
        click(m, R.id.hd_con_vga2);
        assertEquals(3, com.fh.hdutil.AppUtils.getStreamResolutionLevel());
        assertTrue(logged("camera RESOLUTION=3 on 52"));
    }

    @Test
    public void recognitionModesAreOneAtATime() {
        HDManualCtrlActivity a = start();
        click(a, R.id.con_face);
        assertEquals(HDManualCtrlActivity.MODE_FACE, a.recognition);
        click(a, R.id.con_palm);
        assertEquals(HDManualCtrlActivity.MODE_PALM, a.recognition);
        assertFalse(a.con_face.isSelected());
        click(a, R.id.con_palm);
        assertEquals(HDManualCtrlActivity.MODE_NONE, a.recognition);
        click(a, R.id.con_drawline);
        assertEquals(View.VISIBLE, a.pathview.getVisibility());
        click(a, R.id.con_return_control);
        assertEquals(HDManualCtrlActivity.MODE_NONE, a.recognition);
        assertEquals(View.GONE, a.pathview.getVisibility());
    }

    @Test
    public void albumDialogAndMusicLibraryOpenAndTheSongPlays() {
        HDManualCtrlActivity a = start();
        click(a, R.id.con_file);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RxAlbumDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(a, R.id.iv_add_music);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MusicLibraryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(HDManualCtrlActivity.REQUEST_MUSIC, started.requestCode);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/tune.mp3"), new ShadowMediaPlayer.MediaInfo(65000, 0));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", new Song("tune", "/music/tune.mp3", 1)));
        assertEquals("tune", a.tvMusicName.getText().toString());
        assertEquals("01:05", a.total_time.getText().toString());
        assertTrue(a.tvMusicName.isSelected());
        click(a, R.id.tv_music_name);
        assertFalse(a.tvMusicName.isSelected());
        click(a, R.id.iv_music_del);
        assertEquals("No song", a.tvMusicName.getText().toString());
    }

    @Test
    public void panoramaNeedsTwoPhotos() {
        HDManualCtrlActivity a = start();
        click(a, R.id.con_panorama);
        assertEquals("A panorama needs at least two photos", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flagRules() {
        HDManualCtrlActivity a = start();
        click(a, R.id.con_nohead);
        click(a, R.id.con_return);
        click(a, R.id.change_fix);
        assertTrue(a.onhead.isSelected());
        int toggles = Protocol1.HEADLESS | Protocol1.RETURN;
        assertEquals(toggles, flag1(a));
        // calibration: both calibration bits for 1.5 s; toggles, speed and altitude hold stay
        click(a, R.id.con_calibration);
        assertEquals(toggles | Protocol1.CALIBRATION, flag1(a));
        assertEquals(Protocol1.CALIBRATION2 | Protocol1.ALTITUDE_HOLD | 1, flag2(a));
        idleFor(1400);
        assertEquals(toggles | Protocol1.CALIBRATION, flag1(a));
        idleFor(100);
        assertEquals(toggles, flag1(a));
        assertEquals(Protocol1.ALTITUDE_HOLD | 1, flag2(a));
        // the flip is a one-key beside the toggles
        click(a, R.id.con_roll);
        assertEquals(toggles | Protocol1.ROLL, flag1(a));
        idleFor(1000);
        assertEquals(toggles, flag1(a));
        click(a, R.id.con_return);
        assertFalse(a.con_return.isSelected());
        assertEquals(Protocol1.HEADLESS, flag1(a));
        // speed 1 -> 2 -> 3 -> 1
        for (int level : new int[]{2, 3, 1}) {
            click(a, R.id.con_speed);
            assertEquals("Speed " + level, text(a, R.id.con_speed));
            assertEquals(level, flag2(a) & Protocol1.SPEED_MASK);
        }
    }
}
