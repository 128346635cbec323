package com.garmelor.rxdrone;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.ClientManager;
import com.fh.util.Protocol1;
import com.garmelor.dialog.GpsDialog;
import com.garmelor.drone.DroneStandIn;
import com.jieli.lib.stream.tools.CommandHub;
import com.micro.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi list, joining a drone, the HD and 52 links, device events, control packets. */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {
    /**
     * Loopback address given both to the app, through the system property set in setUp(), and to
     * each DroneStandIn built in drone(), so both sides use the same address.
     */
    private static final String IP = "127.0.0.3";
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Every service that runService() builds, kept so tearDown() can destroy it.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    /**
     * Stays null in tests that never call drone(); tearDown() then skips stop().
     */
    private DroneStandIn drone;

    @Before
    public void setUp() throws Exception {
        System.setProperty(AppUtils.DEVICE_IP_PROPERTY, IP);
        // The clock restarts with each test, the last "fast double click" times (static) do not.
        ReflectionHelpers.<Map<?, ?>>getStaticField(AppUtils.class, "lastClickTimes").clear();
        // GPS is on by default; the Wi-Fi list test turns it off itself to reach GpsDialog.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
        for (ServiceController<?> s : services) s.destroy();
        CommandHub.getInstance().close();
        ClientManager.release();
        UDPClientManager.release();
        if (drone != null) drone.stop();
    }

    /**
     * The SSID must be set before setup(), because the screen shows the connection as it is built;
     * the join test changes it again later.
     */
    private MainActivity start(String ssid) {
        setSsid(ssid);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void setSsid(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private DroneStandIn drone(boolean allow, String firmware, String sd) throws Exception {
        drone = new DroneStandIn(IP, allow, firmware, sd);
        drone.start();
        return drone;
    }

    /** Runs the last started service of class cls, as the system would. */
    private void runService(Class<? extends Service> cls) {
        // Drains the whole queue of started-service intents and keeps the last one for cls, so
        // intents for other services are consumed too. A test that needs the same service again
        // must first trigger a new start, as the late-link test does with its second tap.
        Intent intent, last = null;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) last = intent;
        }
        assertNotNull(cls + " not started", last);
        // create() then startCommand() with flags 0 and start id 1 imitates a start by the system.
        services.add(Robolectric.buildService(cls, last).create().startCommand(0, 1));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of a main-looper idle plus a 20 ms sleep, about 5 s, because replies
        // come from link threads whose posts the paused main looper only runs when idled.
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast counts, so text shown earlier and since replaced does not satisfy
        // the wait.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void scans(Object... ssidAndLevel) {
        List<ScanResult> list = new ArrayList<>();
        // Arguments come in SSID, dBm pairs. With i stepping by 2, four pairs get the BSSID
        // endings 00, 02, 04 and 06, all at 2412 MHz.
        for (int i = 0; i < ssidAndLevel.length; i += 2) {
            list.add(ShadowScanResult.newInstance((String) ssidAndLevel[i], "00:11:22:33:44:0" + i, "", (Integer) ssidAndLevel[i + 1], 2412));
        }
        shadowOf(wifi).setScanResults(list);
    }

    private static RecyclerView list(MainActivity a) {
        RecyclerView rv = a.findViewById(R.id.wifi_recyclerView);
        // A RecyclerView attaches no item views until it has been measured and laid out, so this
        // sets a box 480 wide and at most 800 tall before the children are read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static void assertItem(View item, String ssid, int bars, boolean connected) {
        assertEquals(ssid, ((TextView) item.findViewById(R.id.wifi_item_ssid)).getText().toString());
        // Signal bars are read as the level of the icon's drawable.
        assertEquals(bars, ((ImageView) item.findViewById(R.id.wifi_item_level)).getDrawable().getLevel());
        assertEquals(connected, item.findViewById(R.id.wifi_item_connected).getVisibility() == View.VISIBLE);
    }

    private String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Brings the HD link up: service run, access allowed. */
    private MainActivity hdLinkUp() throws Exception {
        // This SSID makes the activity start the HD CommunicationService, and the Connected toast
        // marks that access was granted.
        MainActivity a = start("WIFI_abc");
        runService(com.garmelor.service.hdservice.CommunicationService.class);
        awaitToast("Connected");
        return a;
    }

    @Test
    public void wifiListShowsDroneNetworksWithBarsAndConnectedMarkAndAsksForGps() {
        // Of the four networks, HomeNet is left out of the list below, and the other three keep
        // their scan order.
        scans("WIFI_123", -50, "HomeNet", -40, "wifi_camera_7", -100, "M8-x", -70);
        ShadowWifiManager.setSignalLevelInPercent(0.5f); // the shadow's level for every network
        MainActivity a = start("WIFI_123");
        a.findViewById(R.id.drop_down_img).performClick();
        RecyclerView rv = list(a);
        assertEquals(3, rv.getChildCount());
        assertItem(rv.getChildAt(0), "WIFI_123", 2, true);
        assertItem(rv.getChildAt(1), "wifi_camera_7", 2, false);
        assertItem(rv.getChildAt(2), "M8-x", 2, false);

        // GPS is switched off just before the tap, so the tap shows GpsDialog. Its OK button
        // closes the dialog and opens the location settings.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        a.findViewById(R.id.wifi_open_img).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof GpsDialog && d.isShowing());
        assertEquals("Location is off", ((TextView) d.findViewById(R.id.gps_dialog_title)).getText().toString());
        d.findViewById(R.id.gps_dialog_ok).performClick();
        assertFalse(d.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void tappingAnEntryJoinsItAndStartsTheHdLink() {
        scans("HF-drone", -60);
        MainActivity a = start("HomeNet");
        // The phone is on HomeNet, so the SSID label shows Disconnection.
        assertEquals("Disconnection", text(a, R.id.m_ssid));
        a.findViewById(R.id.drop_down_img).performClick();
        View entry = list(a).getChildAt(0);
        // The shadow does not join networks, so the new SSID is reported before the tap, as if the
        // join had already happened.
        setSsid("HF-drone"); // the phone joins it
        entry.performClick();
        // The join adds a configuration with the SSID in quotes and enables it with attemptConnect
        // true.
        assertEquals("\"HF-drone\"", wifi.getConfiguredNetworks().get(0).SSID);
        assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);
        assertEquals("HF-drone", text(a, R.id.m_ssid));
        assertEquals("HF-drone", text(a, R.id.wifi_tv));
        // 2 is also the value the rules table gives WIFI-FLOW1 and M8-2.
        assertEquals(2, app.WIFI_Name);
        runService(com.garmelor.service.hdservice.CommunicationService.class); // the HD link was asked for
    }

    @Test
    public void hdLinkGetsAccessAndTheDeviceDescription() throws Exception {
        drone(true, "63.13.X4T16.QTF", "1").setJpeg(true);
        hdLinkUp();
        assertTrue(app.getConncetion());
        // The description arrives after the Connected toast, so it gets its own wait.
        await(() -> app.getDeviceDesc().getFirmware_version() != null);
        assertEquals("63.13.X4T16.QTF", app.getDeviceDesc().getFirmware_version());
        assertTrue(app.getJPEG());
        assertNotNull(drone.waitFor("HD ACCESS ", 0));
    }

    @Test
    public void startOnALinkThatCameUpLateAsksAccessAndOpensTheFlightScreenOnline() throws Exception {
        MainActivity a = start("WIFI_555");
        final List<Integer> states = new ArrayList<>();
        // The listener is registered before the service runs, so the report of the failed first
        // attempt is not missed.
        ClientManager.getClient().registerConnectStateListener(states::add);
        runService(com.garmelor.service.hdservice.CommunicationService.class);
        await(() -> states.contains(1)); // the drone does not answer yet
        drone(true, "63.13.X4T16.QTF", "1");
        a.findViewById(R.id.startBtn).performClick();
        assertEquals("Connecting…", ShadowToast.getTextOfLatestToast());
        // The tap queued a fresh start of the HD service, and this runs it.
        runService(com.garmelor.service.hdservice.CommunicationService.class);
        await(app::getConncetion);
        assertNotNull(drone.waitFor("HD ACCESS ", 0));
        // Moves the main looper's clock 1.5 s past the first start tap before the second tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        a.findViewById(R.id.startBtn).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(HDManualCtrlActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("online", false));
    }

    @Test
    public void refusedAccessLeavesTheAppUnconnected() throws Exception {
        drone(false, "63.10.H4T11.QM", "1");
        start("H1W-9");
        runService(com.garmelor.service.hdservice.CommunicationService.class);
        awaitToast("The device refused access");
        assertFalse(app.getConncetion());
        // No firmware version is kept after a refusal.
        assertNull(app.getDeviceDesc().getFirmware_version());
    }

    @Test
    public void fiftyTwoLinkReportsSdCardVersionCommandsAndLoss() throws Exception {
        // SSID wifi_camera selects the 52 link, which runs the other CommunicationService; the SD
        // value "1" produces the inserted toast.
        drone(true, "AC52 V1.0.7", "1");
        MainActivity a = start("wifi_camera");
        runService(com.garmelor.service.CommunicationService.class);
        awaitToast("SD card inserted");
        assertTrue(app.getSdcardExist());
        await(() -> PreferencesHelper.getSharedPreferences(app).getString("device_version_msg", null) != null);
        assertEquals("AC52 V1.0.7", PreferencesHelper.getSharedPreferences(app).getString("device_version_msg", null));

        // On the 52 link, the calibration tap sends three commands. The second carries the
        // calibrated packet string from packetBytesBeforeAndAfterCalibration, and the third only
        // comes once 1.6 s of clock has passed the 1.5 s calibration hold.
        a.findViewById(R.id.celibrationBtn).performClick();
        assertNotNull(drone.waitFor("52 CMD 3 068 1", 3000));
        assertNotNull(drone.waitFor("52 CMD 3 0139 668080808080810199", 3000));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNotNull(drone.waitFor("52 CMD 3 0129 0", 3000));

        drone.dropLinks();
        awaitToast("Disconnected");
        assertFalse(CommandHub.getInstance().isActive());
    }

    @Test
    public void sdCardStatesReachTheApp() throws Exception {
        drone(true, "AC52", "0");
        app.setSdcardExist(true);
        start("wifi_camera");
        runService(com.garmelor.service.CommunicationService.class);
        await(() -> !app.getSdcardExist());
        assertNotEquals("SD card inserted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedConnectionsAreReported() throws Exception {
        // drone stays null and nothing listens on IP, so the 52 service's connect fails.
        start("wifi_camera"); // no drone listening
        runService(com.garmelor.service.CommunicationService.class);
        awaitToast("Connection failed");

        final List<Integer> states = new ArrayList<>();
        ClientManager.getClient().registerConnectStateListener(states::add);
        // A direct connect on the ClientManager client repeats the failure and reports state 1 to
        // the listener.
        ClientManager.getClient().connect(IP);
        await(() -> states.contains(1));
        assertFalse(ClientManager.getClient().isConnected());
    }

    @Test
    public void calibrationSendsFlaggedThenClearedPacketsOverUdp() throws Exception {
        drone(true, "63.13.X4T16.QTF", "1");
        hdLinkUp().findViewById(R.id.celibrationBtn).performClick();
        // The flagged string is the calibrated packet, sent as a DRONE_DATA put over UDP. 1.6 s of
        // clock later the default packet follows, since the calibration bits are held for 1.5 s.
        assertNotNull(drone.waitFor("UDP PUT FLIGHT_CONTROL DRONE_DATA=668080808080810199", 3000));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertNotNull(drone.waitFor("UDP PUT FLIGHT_CONTROL DRONE_DATA=668080808000010199", 3000));
    }

    @Test
    public void leavingClosesTheLinksAndStopsBothServices() throws Exception {
        drone(true, "63.13.X4T16.QTF", "1");
        hdLinkUp();
        controller.destroy();
        controller = null;
        assertNotNull(drone.waitFor("HD CLOSED", 3000));
        HashSet<String> stopped = new HashSet<>();
        Intent i;
        while ((i = shadowOf(app).getNextStoppedService()) != null) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.containsAll(Arrays.asList(com.garmelor.service.CommunicationService.class.getName(),
                com.garmelor.service.hdservice.CommunicationService.class.getName())));
    }

    @Test
    public void ssidRulesAndSetWifiName() {
        MainActivity a = start("HomeNet");
        // For example, WIFI_5 is HD with name 0, WIFI-FLOW1 is HD with 2, and wifi_cam matches
        // neither rule and stays at -1.
        Object[][] rules = { // ssid, isHD, is52, WIFI_Name after joining
                {"wifi_720P_a", true, false, 1}, {"Wifi_camera", true, false, 1}, {"WIFI_5", true, false, 0},
                {"WIFI-FLOW1", true, false, 2}, {"M8-2", true, false, 2}, {"wifi_camera", false, true, 3},
                {"wifi_camera_01", false, true, 3}, {"HomeNet", false, false, -1}, {"wifi_cam", false, false, -1}};
        for (Object[] r : rules) {
            String ssid = (String) r[0];
            assertEquals(ssid, r[1], AppUtils.isHD(ssid));
            assertEquals(ssid, r[2], AppUtils.is52(ssid));
            // Reset to -1 on every round, so a row the receiver leaves unset reads -1 and not the
            // previous row's value.
            app.WIFI_Name = -1;
            setSsid(ssid);
            // A connected NETWORK_STATE_CHANGED broadcast is what makes the app read the SSID and
            // set WIFI_Name; idle() delivers it.
            Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(joined);
            shadowOf(getMainLooper()).idle();
            assertEquals(ssid, r[3], app.WIFI_Name);
        }
    }

    @Test
    public void packetBytesBeforeAndAfterCalibration() {
        Protocol1 p = new Protocol1();
        // The two hex strings differ only in bytes 5 and 6, the bytes HDManualCtrlActivityTest
        // reads as flag1 and flag2. calibration() changes both, and the default string returns
        // only after both clears.
        assertEquals("668080808000010199", Protocol1.toHex(p.packaging()));
        p.calibration();
        assertEquals("668080808080810199", Protocol1.toHex(p.packaging()));
        p.clearFlag1();
        p.clearFlag2();
        assertEquals("668080808000010199", Protocol1.toHex(p.packaging()));
    }
}
