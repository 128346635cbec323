package com.garmelor.rxdrone;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fh.hdutil.FTPClientUtil;
import com.garmelor.drone.DroneFtpServer;
import com.jieli.lib.stream.tools.ParseHelper;
import com.micro.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DroneFtpServer ftp;
    private MainApplication app;

    @Before
    public void setUp() {
        System.setProperty("rxdrone.device.ip", "127.0.0.4");
        FTPClientUtil.getInstance().setChooseType(-1);
        app = MainApplication.getApplication();
    }

    @After
    public void tearDown() {
        if (ftp != null) ftp.stop();
    }

    /** Version rules: the dialog comes up only when the HD version differs from the expected one. */
    @Test
    public void hdCheckPicksTheFirmwareAndOffersTheUpdateOnlyWhenVersionsDiffer() throws Exception {
        MainActivity a = hdMain();
        Object[][] cases = {
                {"63.13.X4T16.QTF", 0, false}, {"63.13.X4T15.QTF", 0, true}, {"63.10.X4T11.qtf", 0, true},
                {"F.X.H", 0, true}, {"63.10.H4T17.QTF", 1, false}, {"63.10.H4T17.QM.F", 1, true}, {"63.10.X4T11.QM", 2, false}, {"63.10.H4T10.QM", 3, true},
                {"63.10.F", -1, false}, {"63.10.QM", -1, false}, {"63.10.X4T11", -1, false},
                {"63.10.H4T10.QM", 3, true}, {null, 3, false}, {"null", 3, false}};
        for (Object[] c : cases) {
            assertEquals(c[0] + " shows the dialog", c[2], check(a, (String) c[0]));
            assertEquals(c[0] + " choose type", c[1], FTPClientUtil.getInstance().getChooseType());
        }
    }

    @Test
    public void mainScreenUploadPutsTheFirmwareOnTheDrone() throws Exception {
        ftp = DroneFtpServer.start("127.0.0.4", tmp.newFolder("drone"));
        MainActivity a = hdMain();
        assertTrue(check(a, "63.10.H4T10.QM"));
        a.udateDevice(); // what the update dialog's OK runs
        assertTrue(a.pDialog.isShowing());
        awaitUpload(a.mHandler);
        settle();
        assertEquals(app.getString(R.string.update_succ), ShadowToast.getTextOfLatestToast());
        assertFalse(a.pDialog.isShowing());
        assertArrayEquals(raw(R.raw.jl_ac54_h4t11qm), uploaded("JL_AC54.bfu"));
    }

    @Test
    public void settingsUploadTakesTheSwitchedFamily() throws Exception {
        ftp = DroneFtpServer.start("127.0.0.4", tmp.newFolder("drone"));
        String text = "63.10.X4T11.QM";
        PreferencesHelper.getSharedPreferences(app).edit().putString("device_version_msg", text).commit();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("video_type", 0)).setup().get();
        assertEquals(" V" + ParseHelper.parseDeviceVersionText(text).getFirmwareVersion(),
                ((TextView) s.findViewById(R.id.wifi_version_a)).getText().toString());
        ((CompoundButton) s.findViewById(R.id.switch_verion)).setChecked(false); // QM family
        s.findViewById(R.id.update_btn).performClick();
        assertTrue(s.pDialog.isShowing());
        awaitUpload(s.mHandler);
        settle();
        assertEquals(app.getString(R.string.update_succ), ShadowToast.getTextOfLatestToast());
        assertFalse(s.pDialog.isShowing());
        assertArrayEquals(raw(R.raw.jl_ac54_x4t11qm), uploaded("JL_AC54.bfu"));
    }

    @Test
    public void unreachableDroneEndsInUpdateFail() throws Exception {
        MainActivity a = hdMain();
        a.udateDevice();
        awaitUpload(a.mHandler);
        assertTrue(a.mHandler.hasMessages(257));
        shadowOf(getMainLooper()).idle(); // 260 with the failure text closes the dialog at once
        assertFalse(a.pDialog.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // then 257's toast
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.update_fail), ShadowToast.getTextOfLatestToast());
    }

    /** The main screen after an HD join, as ishd leaves it. */
    private MainActivity hdMain() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        field("type").setInt(a, 1);
        return a;
    }

    /** Runs the delayed check for an HD device reporting version; true if the dialog came up. */
    private boolean check(MainActivity a, String version) throws Exception {
        app.getDeviceDesc().setFirmware_version(version);
        Method checkUdate = MainActivity.class.getDeclaredMethod("checkUdate");
        checkUdate.setAccessible(true);
        checkUdate.invoke(a);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        Dialog d = (Dialog) field("mUpdateDialog").get(a);
        boolean shown = d != null && d.isShowing();
        if (shown) d.dismiss();
        return shown;
    }

    private static Field field(String name) throws Exception {
        Field f = MainActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Waits (bounded) until the upload thread has reported 256 or 257. */
    private static void awaitUpload(Handler h) throws InterruptedException {
        for (int i = 0; i < 500 && !h.hasMessages(256) && !h.hasMessages(257); i++) Thread.sleep(20);
    }

    /** Handles the upload's reports, then runs what they delay by 10 s. */
    private static void settle() {
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private byte[] uploaded(String name) throws Exception {
        return Files.readAllBytes(new File(ftp.getFolder(), name).toPath());
    }

    private byte[] raw(int id) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = app.getResources().openRawResource(id)) {
            byte[] buf = new byte[256];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
