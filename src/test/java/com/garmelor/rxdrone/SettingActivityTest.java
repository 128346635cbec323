/*
 * Each test builds SettingActivity, MainActivity or PdfActivity and clicks their views through
 * click, which idles the main looper so posted work and toasts finish. It then checks the result
 * in the "data" preferences, MainApplication's fields, AppUtils' stream level, the checked buttons
 * and the latest toast. Several tests change the static MainApplication.VIDEO1080P_SUPPORT or
 * register codecs and then build a new screen, so the new setting is in force when that screen is
 * set up. tearDown restores the flag and the device address property and releases ClientManager,
 * so each test starts from the same state. Upload worker threads are counted by name with polling.
 */
package com.garmelor.rxdrone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fh.hdutil.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, the language switch and the help screen, driven through their views. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The application under test is MainApplication, so the cast gives the tests its VIDEO_SIZE
     * and PICTURE_WIDTH fields.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test runs with rxdrone.device.ip on a loopback address, and tearDown clears it.
        System.setProperty("rxdrone.device.ip", "127.0.0.5");
    }

    @After
    public void tearDown() {
        // The flag is static, so a test that cleared it would otherwise leave later tests without
        // 1080P support.
        MainApplication.VIDEO1080P_SUPPORT = true;
        System.clearProperty("rxdrone.device.ip");
        com.fh.util.ClientManager.release();
    }

    private SharedPreferences data() {
        return app.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private SettingActivity settings() {
        // video_type 0 is what the main screen sends when no HD drone is in reach, as the first
        // test checks.
        return Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("video_type", 0)).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling the looper runs whatever the click posted, so preferences, toasts and started
        // activities are in place before the caller asserts.
        shadowOf(activity.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static String opened(Activity activity) {
        // Each call takes the oldest recorded start, so one call pairs with one click.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensFromMainScreenWithItsViews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = null;
        for (int id : new int[]{R.id.mian_setting, R.id.mian_setting_jx, R.id.mian_setting_hfufo}) {
            click(main, id);
            intent = shadowOf(main).getNextStartedActivity();
            assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(0, intent.getIntExtra("video_type", -1)); // no HD drone in reach
        }
        WifiInfo info = ShadowWifiInfo.newInstance(); // on an HD drone's Wi-Fi
        shadowOf(info).setSSID("WIFI_1234");
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // The main screen is built again after the connection info changes, so it sees the new
        // SSID during setup.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.mian_setting);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("video_type", -1));
        // intent is the last one from the loop, carrying video_type 0.
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Each option must sit directly inside its group view, which is checked by parent
        // identity.
        assertSame(s.findViewById(R.id.hand_mode), s.findViewById(R.id.right_mode).getParent());
        assertSame(s.findViewById(R.id.operation_mode), s.findViewById(R.id.hide_mode).getParent());
        assertSame(s.findViewById(R.id.language_mode), s.findViewById(R.id.fance).getParent());
        assertSame(s.findViewById(R.id.photo_mode), s.findViewById(R.id.save_4k).getParent());
        assertSame(s.findViewById(R.id.video_mode), s.findViewById(R.id.save_1080p).getParent());
        // With nothing stored, rocker mode starts checked.
        assertTrue(checked(s, R.id.rocker_mode));
        assertEquals("Firmware: 63.13.X4T16.QTF/63.10.H4T17.QTF", text(s, R.id.wifiapp_version_a));
    }

    @Test
    public void eachControlStoresItsChoice() {
        // Set before the screen is built, so the later 720P click shows a change from 2048 to 720.
        app.VIDEO_SIZE = 2048;
        SettingActivity s = settings();
        click(s, R.id.right_mode);
        assertTrue(data().getBoolean("right", false));
        click(s, R.id.hide_mode);
        // hide stores operateMode 3 and classical stores 0.
        assertEquals(3, data().getInt("operateMode", -1));
        click(s, R.id.classical_mode);
        assertEquals(0, data().getInt("operateMode", -1));
        click(s, R.id.switch_save);
        assertTrue(data().getBoolean("saveparam", false));
        click(s, R.id.save_8m);
        // The 8M choice stores picturesize 2 with a picture width of 3264; the 2M choice, in a
        // later test, stores 1 with width 1920.
        assertEquals(2, data().getInt("picturesize", -1));
        assertEquals(3264, app.PICTURE_WIDTH);
        click(s, R.id.save_720P);
        assertEquals(720, app.VIDEO_SIZE);
        // 720P gives video size 720 and stream level 1; 2K gives 2048 and level 2.
        assertEquals(1, AppUtils.getStreamResolutionLevel());
        click(s, R.id.choose_app_name);
        assertEquals("640:480", text(s, R.id.app_num));
        // Reset puts each trim value back to 128 and shows a toast.
        click(s, R.id.set_resetparm);
        for (String trim : new String[]{"trim1", "trim2", "trim4"}) {
            assertEquals(128, data().getInt(trim, 0));
        }
        assertEquals("Reset done", ShadowToast.getTextOfLatestToast());
        assertTrue(text(s, R.id.wifi_version_a).startsWith(" V"));
        click(s, R.id.set_back);
        assertTrue(s.isFinishing());
    }

    @Test
    public void languageSwitchTranslatesAndMainScreenRelabels() {
        // The controller is kept so the main screen can later be taken through a restart.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        assertEquals("Settings", text(main, R.id.mian_setting));
        SettingActivity s = settings();
        // Language buttons map to languageMode values: Chinese 0, English 1, German 2.
        click(s, R.id.german);
        assertEquals(2, data().getInt("languageMode", -1));
        assertEquals("Einstellungen", text(s, R.id.setting));
        assertEquals("Fotogröße", text(s, R.id.photo_mode_title));
        assertTrue(checked(s, R.id.german));
        // The application's own resources switch too, not only the activity's views.
        assertEquals("Hilfe", app.getString(R.string.help));
        // The main screen shows the new language only after this restart cycle.
        mainController.pause().stop().restart().start().resume();
        assertEquals("Einstellungen", text(main, R.id.mian_setting));
        assertEquals("Hilfe", text(main, R.id.main_help));
    }

    /** Live upload workers, waiting up to two seconds for them to come down to expected. */
    private static long uploadWorkers(long expected) throws InterruptedException {
        // Polls up to 100 times with 20 ms sleeps and returns the last count, which stays above
        // expected if the workers outlive the wait; with Long.MAX_VALUE the first pass returns the
        // current count.
        long n = 0;
        for (int i = 0; i < 100; i++) {
            n = 0;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.isAlive() && t.getName().equals("personal_setting_thread")) {
                    n++;
                }
            }
            if (n <= expected) {
                break;
            }
            Thread.sleep(20);
        }
        return n;
    }

    @Test
    public void languageSwitchAndClosingEndTheUploadWorker() throws InterruptedException {
        // A baseline is taken because workers from earlier tests may still be alive.
        long before = uploadWorkers(Long.MAX_VALUE);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        click(controller.get(), R.id.german);
        click(controller.get(), R.id.english);
        // Two language switches in a row leave one extra worker, not two.
        assertEquals(before + 1, uploadWorkers(before + 1));
        controller.pause().stop().destroy();
        // Destroying the screen brings the count back to the baseline.
        assertEquals(before, uploadWorkers(before));
    }

    @Test
    public void helpOpensFromBothScreensAndPagesThroughTheDocument() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_help);
        assertEquals(PdfActivity.class.getName(), opened(main));
        SettingActivity s = settings();
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)); // past isFastDoubleClick's window
        click(s, R.id.help_btn);
        assertEquals(PdfActivity.class.getName(), opened(s));

        ActivityController<PdfActivity> controller = Robolectric.buildActivity(PdfActivity.class).setup();
        PdfActivity pdf = controller.get();
        // The page index starts at 1, and the document has three pages.
        assertEquals("1 / 3", text(pdf, R.id.pdf_index));
        ImageView page = pdf.findViewById(R.id.pdf_page);
        // The first page is drawn into the ImageView as a bitmap 1190 pixels wide.
        assertEquals(1190, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        // Previous is disabled on the first page and next on the last; two next clicks reach page
        // 3.
        assertFalse(pdf.findViewById(R.id.pdf_prev).isEnabled());
        click(pdf, R.id.pdf_next);
        click(pdf, R.id.pdf_next);
        assertEquals("3 / 3", text(pdf, R.id.pdf_index));
        assertFalse(pdf.findViewById(R.id.pdf_next).isEnabled());
        click(pdf, R.id.pdf_prev);
        assertEquals("2 / 3", text(pdf, R.id.pdf_index));
        controller.pause().stop().destroy();
    }

    @Test
    public void pictureSizeOneMegaRefusedAtVideo1080() {
        app.VIDEO_SIZE = 1080;
        // 8M is stored first, yet after the refusal the choice lands on 2M, stored as 1, not back
        // on 8M.
        data().edit().putInt("picturesize", 2).commit();
        SettingActivity s = settings();
        // At a 1080 video size the 1M choice is refused with a toast.
        click(s, R.id.save_1m);
        assertTrue(checked(s, R.id.save_2m));
        assertEquals(1, data().getInt("picturesize", -1));
        assertEquals(1920, app.PICTURE_WIDTH);
        assertEquals("Do not choose", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoKNeedsAnEncoderAnd1080PSupport() {
        SettingActivity s = settings();
        // No encoder is registered yet, so 2K falls back to 720P with a toast.
        click(s, R.id.save_2k);
        assertTrue(checked(s, R.id.save_720P));
        assertEquals(720, app.VIDEO_SIZE);
        assertEquals("1080P is not supported", ShadowToast.getTextOfLatestToast());

        ShadowMediaCodecList.reset(); // MediaCodecList keeps the (empty) list it read first
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        // Registers an AVC encoder up to 4096 by 2160 at High profile, level 5.1, with a YUV420
        // semi-planar color format.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4096, 2160))
                        .setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build()).build());
        // The encoder alone is not enough: with the flag off, 2K still leaves size 720 and level
        // 1.
        MainApplication.VIDEO1080P_SUPPORT = false;
        s = settings();
        click(s, R.id.save_2k);
        assertEquals(720, app.VIDEO_SIZE);
        assertEquals(1, AppUtils.getStreamResolutionLevel());

        // With both the encoder and the flag, 2K is taken and the photo size moves to 2M.
        MainApplication.VIDEO1080P_SUPPORT = true;
        s = settings();
        click(s, R.id.save_2k);
        assertEquals(2048, app.VIDEO_SIZE);
        assertEquals(2, AppUtils.getStreamResolutionLevel());
        assertTrue(checked(s, R.id.save_2m));
        assertEquals(1, data().getInt("picturesize", -1));
    }

    @Test
    public void withoutFullHdSupportBigSizesAreHidden() {
        MainApplication.VIDEO1080P_SUPPORT = false;
        // picturesize 3 belongs to the 4K photo button, as the second half shows.
        data().edit().putInt("picturesize", 3).commit();
        SettingActivity s = settings();
        // Without 1080P support the stored 3 is shown as 1M.
        assertTrue(checked(s, R.id.save_1m));
        // Unsupported sizes are hidden in two ways: 8M and 4K are INVISIBLE and keep their space,
        // while 2K is GONE and 1080P shows instead.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.save_8m).getVisibility());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.save_4k).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.save_2k).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.save_1080p).getVisibility());

        MainApplication.VIDEO1080P_SUPPORT = true;
        s = settings();
        assertTrue(checked(s, R.id.save_4k));
        assertEquals(View.VISIBLE, s.findViewById(R.id.save_2k).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.save_1080p).getVisibility());
    }

    @Test
    public void streamLevelCycleWrapsFromFourToZero() {
        // The level is saved before the screen is built, so the screen opens on it.
        AppUtils.saveStreamResolutionLevel(3);
        SettingActivity s = settings();
        assertEquals("1280:720", text(s, R.id.app_num));
        // From level 3, four clicks end at level 4, and one more click wraps to 0.
        for (int i = 0; i < 4; i++) {
            click(s, R.id.choose_app_name);
        }
        assertEquals("1920:1080", text(s, R.id.app_num));
        assertEquals(4, AppUtils.getStreamResolutionLevel());
        click(s, R.id.choose_app_name);
        assertEquals("640:360", text(s, R.id.app_num));
        assertEquals(0, AppUtils.getStreamResolutionLevel());
    }

    @Test
    @Config(qualifiers = "zh")
    public void languageDefaultsToThePhonesAndRoundTrips() {
        SettingActivity s = settings();
        assertTrue(checked(s, R.id.chinese));
        click(s, R.id.english);
        assertEquals("Settings", text(s, R.id.setting));
        assertEquals(1, data().getInt("languageMode", -1));
        click(s, R.id.chinese);
        assertEquals("设置", text(s, R.id.setting));
        assertEquals("返回", text(s, R.id.set_back));
        assertEquals(0, data().getInt("languageMode", -1));
        // The application resources follow the switch back to Chinese.
        assertEquals("设置", app.getString(R.string.Setting));
    }
}
