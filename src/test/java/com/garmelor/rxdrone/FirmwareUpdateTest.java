/*
 * Checks the firmware update flow on the main and settings screens: which firmware FTPClientUtil
 * picks from the HD version, when the update dialog shows, and the FTP upload to a DroneFtpServer
 * or its failure. hdMain() joins an HD network, runs the HD link against a DroneStandIn and waits
 * for the firmware version. That version triggers the delayed check that dialogShown() lets run.
 * The upload reports to the screen's mHandler. awaitUpload() waits for those messages without
 * handling them, and settle() then runs them along with their delayed follow-ups.
 */
package com.garmelor.rxdrone;

import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.FTPClientUtil;
import com.garmelor.drone.DroneFtpServer;
import com.garmelor.drone.DroneStandIn;
import com.garmelor.service.hdservice.CommunicationService;
import com.google.common.io.ByteStreams;
import com.micro.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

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
    private DroneStandIn drone;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        System.setProperty("rxdrone.device.ip", "127.0.0.4");
        // FTPClientUtil is a singleton that outlives a test, so its choice is reset to -1 before
        // each one.
        FTPClientUtil.getInstance().setChooseType(-1);
        app = MainApplication.getApplication();
        drone = new DroneStandIn("127.0.0.4", true, "63.10.H4T10.QM", "1");
        drone.start();
        ReflectionHelpers.<Map<?, ?>>getStaticField(AppUtils.class, "lastClickTimes").clear(); // static, unlike the clock
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled("gps", true);
    }

    @After
    public void tearDown() {
        if (ftp != null) ftp.stop();
        if (main != null) main.destroy();
        drone.stop();
    }

    /** Version rules: the dialog comes up only when the HD version differs from the expected one. */
    @Test
    public void hdCheckPicksTheFirmwareAndOffersTheUpdateOnlyWhenVersionsDiffer() throws Exception {
        hdMain();
        Object[][] cases = {{null, 3, false}, {"null", 3, false}, // no version: choice kept
                {"63.13.X4T16.QTF", 0, false}, {"63.13.X4T15.QTF", 0, true}, {"63.10.X4T11.qtf", 0, true},
                {"F.X.H", 0, true}, {"63.10.H4T17.QTF", 1, false}, {"63.10.H4T17.QM.F", 1, true}, {"63.10.X4T11.QM", 2, false},
                {"63.10.F", -1, false}, {"63.10.QM", -1, false}, {"63.10.X4T11", -1, false}};
        for (Object[] c : cases) {
            // The previous row's dialog is dismissed, so a row that opens no dialog reads false
            // instead of seeing the old one.
            ShadowDialog.getLatestDialog().dismiss();
            app.setDeviceDesc((String) c[0], false); // as the HD link does
            // Leaving and reopening the screen runs the version check again on the new
            // description.
            main.pause().stop().restart().start().resume();
            assertEquals(c[0] + " shows the dialog", c[2], dialogShown());
            assertEquals(c[0] + " choose type", c[1], FTPClientUtil.getInstance().getChooseType());
        }
    }

    @Test
    public void mainScreenUploadPutsTheFirmwareOnTheDrone() throws Exception {
        ftp = DroneFtpServer.start("127.0.0.4", tmp.newFolder("drone"));
        MainActivity a = hdMain();
        // The update dialog's OK button uses the gps_dialog_ok id.
        ShadowDialog.getLatestDialog().findViewById(R.id.gps_dialog_ok).performClick();
        assertTrue(a.pDialog.isShowing());
        awaitUpload(a.mHandler);
        settle(); // and asks access again
        assertTrue(ShadowToast.showedToast(app.getString(R.string.update_succ)));
        assertFalse(a.pDialog.isShowing());
        assertUploaded(R.raw.jl_ac54_h4t11qm);
    }

    @Test
    public void settingsUploadTakesTheSwitchedFamily() throws Exception {
        ftp = DroneFtpServer.start("127.0.0.4", tmp.newFolder("drone"));
        // The settings screen shows the version stored under device_version_msg, with a leading "
        // V".
        PreferencesHelper.getSharedPreferences(app).edit().putString("device_version_msg", "63.10.X4T11.QM").commit();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("video_type", 0)).setup().get();
        assertEquals(" V63.10.X4T11.QM", ((TextView) s.findViewById(R.id.wifi_version_a)).getText().toString());
        ((CompoundButton) s.findViewById(R.id.switch_verion)).setChecked(false); // QM family
        s.findViewById(R.id.update_btn).performClick();
        assertTrue(s.pDialog.isShowing());
        awaitUpload(s.mHandler);
        settle();
        assertEquals(app.getString(R.string.update_succ), ShadowToast.getTextOfLatestToast());
        assertFalse(s.pDialog.isShowing());
        assertUploaded(R.raw.jl_ac54_x4t11qm);
    }

    @Test
    public void unreachableDroneEndsInUpdateFail() throws Exception {
        MainActivity a = hdMain();
        ShadowToast.reset(); // the join's toasts
        ShadowDialog.getLatestDialog().findViewById(R.id.gps_dialog_ok).performClick();
        awaitUpload(a.mHandler);
        // 257 is still queued because the main looper has not been idled since the upload thread
        // posted it.
        assertTrue(a.mHandler.hasMessages(257));
        shadowOf(getMainLooper()).idle(); // 260 with the failure text closes the dialog at once
        assertFalse(a.pDialog.isShowing());
        // The count starts from the reset, so 1 here and 2 below are the upload's own toasts.
        assertEquals(1, ShadowToast.shownToastCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // then 257's toast
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.update_fail), ShadowToast.getTextOfLatestToast());
    }

    /** The main screen joined to the drone on HD Wi-Fi, update dialog up. */
    private MainActivity hdMain() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("WIFI_1234");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started; // run the HD link as the system would
        do started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(CommunicationService.class.getName()));
        Robolectric.buildService(CommunicationService.class, started).create().startCommand(0, 1);
        // Bounded at 250 rounds of idle plus 20 ms, about 5 s, for the HD link to deliver the
        // firmware version.
        for (int i = 0; i < 250 && app.getDeviceDesc().getFirmware_version() == null; i++, Thread.sleep(20))
            shadowOf(getMainLooper()).idle();
        assertTrue(dialogShown());
        return main.get();
    }

    /** The delayed check: true if the update dialog is up. */
    private static boolean dialogShown() {
        // The check shows the dialog after a delay, so 1.2 s of clock runs first.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        return ShadowDialog.getLatestDialog().isShowing();
    }

    /** Waits (bounded) until the upload thread has reported 256 or 257. */
    private static void awaitUpload(Handler h) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s. The loop does not fail on timeout; the asserts
        // after it do. The main looper is not idled here, so the reports stay queued where
        // hasMessages() can see them.
        for (int i = 0; i < 500 && !h.hasMessages(256) && !h.hasMessages(257); i++) Thread.sleep(20);
    }

    /** Handles the upload's reports, then runs what they delay by 10 s. */
    private static void settle() {
        shadowOf(getMainLooper()).idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** The drone got JL_AC54.bfu with the bytes of the app's firmware id. */
    private void assertUploaded(int id) throws Exception {
        // Compares, byte for byte, the raw resource with the file the FTP server stored in its
        // folder.
        assertArrayEquals(ByteStreams.toByteArray(app.getResources().openRawResource(id)),
                Files.readAllBytes(new File(ftp.getFolder(), "JL_AC54.bfu").toPath()));
    }
}
