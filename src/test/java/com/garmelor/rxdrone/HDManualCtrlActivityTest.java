package com.garmelor.rxdrone;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.fragment.LocationMusicFragment;
import com.daldanex.service.ScanLocationService;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.ClientManager;
import com.fh.util.Protocol1;
import com.garmelor.dialog.RxAlbumDialog;
import com.garmelor.drone.DroneStandIn;
import com.garmelor.shadows.ShadowOpenCVJni;
import com.jieli.lib.stream.tools.CommandHub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HDManualCtrlActivityTest {
    private static final String IP = "127.0.0.8";
    private DroneStandIn drone;

    @Before
    public void setUp() throws Exception {
        System.setProperty(AppUtils.DEVICE_IP_PROPERTY, IP);
        // Access allowed, with firmware and SD values of "1".
        drone = new DroneStandIn(IP, true, "1", "1");
        drone.start();
    }

    @After
    public void tearDown() {
        CommandHub.getInstance().close();
        ClientManager.release();
        UDPClientManager.release();
        drone.stop();
    }

    private static <T extends Activity> ActivityController<T> build(Class<T> c, boolean online) {
        // online is the extra that MainActivity's start button sets; the offline start test shows
        // it is false when no link has access.
        return Robolectric.buildActivity(c, new Intent().putExtra("online", online));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of idle plus 20 ms; the final assert fails if the condition never came
        // true.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private List<String> lines(String prefix) {
        return drone.received().stream().filter(l -> l.startsWith(prefix)).collect(Collectors.toList());
    }

    private static int model() {
        // The model value ShadowOpenCVJni recorded last, compared with the screen's MODE_
        // constants.
        return ShadowOpenCVJni.getLastModel();
    }

    private static String packet(int flag1) {
        Protocol1 p = new Protocol1();
        p.setFlag1(flag1, true);
        return Protocol1.toHex(p.packaging());
    }

    private static HDManualCtrlActivity start() {
        return build(HDManualCtrlActivity.class, false).setup().get();
    }

    private static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private static void prefs(String key, int value) {
        data().edit().putInt(key, value).commit();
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
        // A single-pointer event at (1, 1), inside the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static int flag1(HDManualCtrlActivity a) {
        // Byte 5 of the packet, compared in the tests with Protocol1 one-key and toggle constants.
        return a.protocol1.packaging()[5] & 0xFF;
    }

    private static int flag2(HDManualCtrlActivity a) {
        // Byte 6, holding the calibration, altitude-hold and speed bits the tests check.
        return a.protocol1.packaging()[6] & 0xFF;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startButtonOpensTheScreenOffline() throws Exception {
        // static: an earlier test's tap must not filter this one
        ReflectionHelpers.<Map<?, ?>>getStaticField(AppUtils.class, "lastClickTimes").clear();
        // No Wi-Fi or link is set up, so the start tap opens the control screen with online false.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.startBtn).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HDManualCtrlActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("online", true));
        HDManualCtrlActivity a = Robolectric.buildActivity(HDManualCtrlActivity.class, started).setup().get();
        assertEquals("Speed 1", text(a, R.id.con_speed));
    }

    @Test
    public void oneKeyFlagsAndAHeldStickAreInThePacket() {
        HDManualCtrlActivity a = start();
        // Each of the three taps is a one-key flag. After the third, only STOP is in byte 5, and 1
        // s of clock clears it.
        click(a, R.id.con_takeoff);
        click(a, R.id.con_land);
        click(a, R.id.con_stop);
        assertEquals(Protocol1.STOP, flag1(a));
        idleFor(1000);
        assertEquals(0, flag1(a));

        // operateMode 2 by default: the direction images; up is full throttle while held
        touch(a.leftUp, MotionEvent.ACTION_DOWN);
        // Byte 3 is 0xFF while the image is held, and the release puts 0x80 back.
        assertEquals(0xFF, a.protocol1.packaging()[3] & 0xFF);
        touch(a.leftUp, MotionEvent.ACTION_UP);
        assertEquals(0x80, a.protocol1.packaging()[3] & 0xFF);
    }

    @Test
    public void operateModeAndHandChooseTheSticks() {
        // These preferences are written before start(), since the screen reads them when it is
        // built.
        prefs("operateMode", 0);
        data().edit().putBoolean("right", true).commit();
        HDManualCtrlActivity a = start();
        assertEquals(View.VISIBLE, a.rightClassicLeft.getVisibility());
        assertEquals(View.GONE, a.classicLeft.getVisibility());
        assertEquals(View.GONE, a.rightUp.getVisibility());
        assertEquals("Right", text(a, R.id.text_mode));
        // Switching hands shows the classic stick on the left and stores right as false.
        click(a, R.id.mode_layout);
        assertEquals(View.VISIBLE, a.classicLeft.getVisibility());
        assertEquals(View.GONE, a.rightClassicLeft.getVisibility());
        assertFalse(data().getBoolean("right", true));

        // Mode 3 hides the direction images and the motion view and shows rocker_hide.
        prefs("operateMode", 3);
        a = start();
        assertEquals(View.VISIBLE, a.rocker_hide.getVisibility());
        assertEquals(View.GONE, a.leftUp.getVisibility());
        assertEquals(View.GONE, a.motionView.getVisibility());
    }

    @Test
    public void motionModeTiltsRollWhileTiltIsOn() {
        prefs("operateMode", 1);
        // Only create() runs first. The accelerometer is added to the shadow SensorManager before
        // resume() registers the listener, and then the rest of the lifecycle runs.
        ActivityController<HDManualCtrlActivity> c = build(HDManualCtrlActivity.class, false).create();
        HDManualCtrlActivity a = c.get();
        SensorManager sm = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        c.start().postCreate(null).resume().visible();
        assertEquals(View.VISIBLE, a.motionView.getVisibility());
        // Before con_zhongli is tapped, this reading leaves byte 1 at 0x80.
        float[] tiltedRight = {0f, 4.9f, 8.5f};
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, tiltedRight).build());
        assertEquals(0x80, a.protocol1.packaging()[1] & 0xFF);
        click(a, R.id.con_zhongli);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, tiltedRight).build());
        // After the tap, the same reading pushes byte 1 above 0xF0.
        assertTrue((a.protocol1.packaging()[1] & 0xFF) > 0xF0);
        c.pause();
        // Pausing unregisters the screen as a sensor listener.
        assertFalse(shadowOf(sm).hasListener(a));
    }

    @Test
    public void trimsComeFromSettingsAndAreStoredWithSaveparam() {
        // trim2 read from preferences sets both the seek bar and byte 2; moving trim1 changes byte
        // 1 at once.
        prefs("trim2", 140);
        ActivityController<HDManualCtrlActivity> c = build(HDManualCtrlActivity.class, false).setup();
        HDManualCtrlActivity a = c.get();
        assertEquals(140, a.trim2.getProgress());
        assertEquals(140, a.protocol1.packaging()[2] & 0xFF);
        a.trim1.setProgress(100);
        assertEquals(100, a.protocol1.packaging()[1] & 0xFF);
        c.pause();
        // Without saveparam, pausing stores no trims; once it is set, the next pause stores trim1
        // as 100.
        assertFalse(data().contains("trim1"));
        data().edit().putBoolean("saveparam", true).commit();
        c.resume().pause();
        assertEquals(100, data().getInt("trim1", 0));
    }

    @Test
    public void photoAndRecordingAreCommandsWithATimer() throws Exception {
        HDManualCtrlActivity a = start();
        click(a, R.id.con_takephoto); // link down: dropped quietly
        // Both the ClientManager client and the hub must be up before commands go out.
        ClientManager.getClient().connect(IP);
        CommandHub.getInstance().connect(IP);
        await(() -> ClientManager.getClient().isConnected() && CommandHub.getInstance().isActive());
        click(a, R.id.con_takephoto);
        click(a, R.id.con_video);
        assertEquals(View.VISIBLE, a.rl_rec_time.getVisibility());
        assertTrue(a.takevideo.isSelected());
        // Three 1 s steps of clock move the recording timer to 00:03.
        for (int i = 0; i < 3; i++) {
            idleFor(1000);
        }
        assertEquals("00:03", text(a, R.id.tvRecTime));
        click(a, R.id.con_video);
        assertEquals(View.GONE, a.rl_rec_time.getVisibility());
        assertNotNull(drone.waitFor("HD PUT CAMERA_CONTROL VIDEO=0", 3000));
        // The list holds only one PHOTO=1, so the tap made before the link was up was not queued
        // and sent later.
        assertEquals(Arrays.asList("HD CONNECTED", "HD PUT CAMERA_CONTROL PHOTO=1", "HD PUT CAMERA_CONTROL VIDEO=1",
                "HD PUT CAMERA_CONTROL VIDEO=0"), lines("HD "));

        // ManualCtrlActivity fits an HDManualCtrlActivity variable, so it is a subclass. Its
        // hd_con_vga2 button sets resolution level 3 and sends it as a 52 command.
        HDManualCtrlActivity m = build(ManualCtrlActivity.class, false).setup().get();
        click(m, R.id.hd_con_vga2);
        assertEquals(3, AppUtils.getStreamResolutionLevel());
        assertNotNull(drone.waitFor("52 CMD 1 0042 3", 3000));
    }

    @Test
    public void onlineTheLoopSendsWhileShown() throws Exception {
        CommandHub hub = CommandHub.getInstance();
        // The hub is connected before the screen opens online, so the send loop has a link from
        // the start.
        hub.connect(IP);
        await(hub::isActive);
        ActivityController<ManualCtrlActivity> c = build(ManualCtrlActivity.class, true).setup();
        idleFor(300);
        click(c.get(), R.id.con_takeoff);
        idleFor(100);
        assertNotNull(drone.waitFor("52 CMD 3 0139 " + packet(Protocol1.TAKEOFF), 3000));
        // The 300 ms and 100 ms idles must cover at least three sends of the empty packet.
        assertTrue(lines("52 CMD 3 0139 " + packet(0)).size() >= 3);
        // paused: nothing between marks 0.5 s apart
        c.pause();
        // The two marks are sent 0.5 s of clock apart and arrive next to each other, so the paused
        // screen sent nothing in between.
        hub.sendCommand("9", "MARK", "1");
        idleFor(500);
        hub.sendCommand("9", "MARK", "2");
        assertNotNull(drone.waitFor("52 CMD 9 MARK 2", 3000));
        List<String> r = drone.received();
        assertEquals(r.indexOf("52 CMD 9 MARK 1") + 1, r.indexOf("52 CMD 9 MARK 2"));

        // HD link up: over UDP
        ClientManager.getClient().connect(IP);
        UDPClientManager.getClient().connect(IP);
        await(() -> ClientManager.getClient().isConnected() && UDPClientManager.getClient().isConnected());
        // With the HD client and UDP connected, the HD screen sends its packets as DRONE_DATA puts
        // over UDP.
        build(HDManualCtrlActivity.class, true).setup();
        assertNotNull(drone.waitFor("UDP PUT FLIGHT_CONTROL DRONE_DATA=" + packet(0), 3000));
    }

    @Test
    public void recognitionModesAreOneAtATime() {
        HDManualCtrlActivity a = start();
        // Face and palm exclude each other. Tapping the active one again, or return control, goes
        // back to MODE_NONE, and return control also hides the path view that drawline shows.
        click(a, R.id.con_face);
        assertEquals(HDManualCtrlActivity.MODE_FACE, model());
        click(a, R.id.con_palm);
        assertEquals(HDManualCtrlActivity.MODE_PALM, model());
        assertFalse(a.con_face.isSelected());
        click(a, R.id.con_palm);
        assertEquals(HDManualCtrlActivity.MODE_NONE, model());
        click(a, R.id.con_drawline);
        assertEquals(View.VISIBLE, a.pathview.getVisibility());
        click(a, R.id.con_return_control);
        assertEquals(HDManualCtrlActivity.MODE_NONE, model());
        assertEquals(View.GONE, a.pathview.getVisibility());
    }

    @Test
    public void albumDialogAndMusicLibraryOpenAndTheSongPlays() {
        HDManualCtrlActivity a = start();
        click(a, R.id.con_file);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RxAlbumDialog && ShadowDialog.getLatestDialog().isShowing());

        click(a, R.id.iv_add_music);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MusicLibraryActivity.class.getName(), started.intent.getComponent().getClassName());
        // The shadow player needs a duration registered for this path: 65000 ms is 65 s, shown as
        // 01:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/tune.mp3"), new ShadowMediaPlayer.MediaInfo(65000, 0));
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", new Song("tune", "/music/tune.mp3", 1)));
        assertEquals("tune", text(a, R.id.tv_music_name));
        assertEquals("01:05", text(a, R.id.total_time));
        // A picked song leaves its name selected, and a tap on the name clears that.
        assertTrue(a.tvMusicName.isSelected());
        click(a, R.id.tv_music_name);
        assertFalse(a.tvMusicName.isSelected());
        click(a, R.id.iv_music_del);
        assertEquals("No song", text(a, R.id.tv_music_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void panoramaJoinsTheNewestPhotos() throws Exception {
        // Native graphics mode gives real JPEG encoding and decoding for the photos and for the
        // joined result.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(LocationMusicFragment.PERMISSIONS_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            File f = new File(dir, i + ".jpg");
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(colours[i]);
            try (FileOutputStream o = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            // Modification times of 1, 2 and 3 million ms make the red photo the oldest and the
            // blue one the newest.
            f.setLastModified(1000000L * (i + 1));
        }
        HDManualCtrlActivity a = start(); // the album never opened
        String few = "A panorama needs at least two photos";
        click(a, R.id.con_panorama); // before the scan has run
        assertEquals(few, ShadowToast.getTextOfLatestToast());
        Intent scan;
        while ((scan = shadowOf(app).getNextStartedService()) != null && !scan.getComponent().getClassName().equals(ScanLocationService.class.getName())) ;
        Robolectric.buildService(ScanLocationService.class, scan).create().startCommand(0, 1);
        // The scan fills snapshot_list with the three photos, and only after that can the panorama
        // be made.
        await(() -> MainApplication.getApplication().snapshot_list.size() == 3);
        click(a, R.id.con_panorama);
        await(() -> !few.equals(ShadowToast.getTextOfLatestToast()));
        File[] out = dir.listFiles((d, name) -> name.startsWith("panorama_"));
        assertEquals("Panorama saved: " + out[0].getPath(), ShadowToast.getTextOfLatestToast());
        Bitmap pano = BitmapFactory.decodeFile(out[0].getPath());
        // 120 is three 40-pixel widths. Red at x=10 and blue at x=110 place the oldest photo on
        // the left and the newest on the right.
        assertEquals(120, pano.getWidth());
        assertTrue(Color.red(pano.getPixel(10, 15)) > 200 && Color.blue(pano.getPixel(110, 15)) > 200);
    }

    @Test
    public void flagRules() {
        HDManualCtrlActivity a = start();
        click(a, R.id.con_nohead);
        click(a, R.id.con_return);
        // change_fix selects onhead without touching byte 5, which holds only the two toggles.
        click(a, R.id.change_fix);
        assertTrue(a.onhead.isSelected());
        int toggles = Protocol1.HEADLESS | Protocol1.RETURN;
        assertEquals(toggles, flag1(a));
        // calibration: both calibration bits for 1.5 s; toggles, speed and altitude hold stay
        click(a, R.id.con_calibration);
        assertEquals(toggles | Protocol1.CALIBRATION, flag1(a));
        // The trailing 1 is speed level 1, in the bits that SPEED_MASK reads below.
        assertEquals(Protocol1.CALIBRATION2 | Protocol1.ALTITUDE_HOLD | 1, flag2(a));
        // At 1400 ms calibration is still set. 100 ms more reaches 1.5 s, which clears both
        // calibration bits and keeps ALTITUDE_HOLD.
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
        // A second tap on return toggles RETURN off.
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
