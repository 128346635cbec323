/*
 * Checks that starting MainActivity and calling openCVJni.initFile copy raw resources to disk.
 * Cascade files go to a private folder even without permission. Model files go to the "app" folder
 * on external storage only with storage permission, a mounted card and enough free space, and
 * detection is then initialised once through ShadowOpenCVJni. setUp gives each test a mounted
 * card, 64 MiB free and an empty model folder, and andWait joins the copy threads before any file
 * is read. Each test reads the shadow's init count first and asserts relative to it, so counts
 * left by other tests don't matter.
 */
package com.garmelor.rxdrone;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.garmelor.shadows.ShadowOpenCVJni;
import com.nortavel.openCVJni;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenCvModelsTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private File appDir;

    @Before
    public void setUp() {
        // Set before each test so code reading rxdrone.device.ip gets a loopback address.
        System.setProperty("rxdrone.device.ip", "127.0.0.7");
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeMiB(64);
        // openCVJni reads the storage root once per sandbox: clear what an earlier test copied there
        appDir = new File((String) ReflectionHelpers.getStaticField(openCVJni.class, "storagePath"), "app");
        // listFiles gives null while the folder does not exist yet, which the loop condition
        // allows.
        File[] old = appDir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    private static void setFreeMiB(int mib) {
        // Robolectric's StatFs shadow counts 4096-byte blocks, so 256 blocks make one MiB; 64 MiB
        // registers 16384 total, free and available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), mib * 256, mib * 256, mib * 256);
    }

    /** Runs the job and waits (bounded) for the copy threads it starts. */
    private static void andWait(Runnable job) throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        job.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads started without a name get the default "Thread-" prefix, so only unnamed
            // threads created by the job are joined; threads that existed before are skipped.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                // Each join is capped at five seconds, so a stuck copy delays the test instead of
                // hanging it.
                t.join(5000);
            }
        }
    }

    private String raw(int id) {
        InputStream in = app.getResources().openRawResource(id);
        // With the start-of-input anchor as delimiter the whole stream is one token, so next
        // returns the full resource text.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void startUpCopiesCascadeFiles() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File cascade = activity.getDir("cascade", Context.MODE_PRIVATE);
        assertEquals(raw(R.raw.rpalm), read(new File(cascade, "rpalm.xml")));
        assertEquals(raw(R.raw.fist), read(new File(cascade, "fist.xml")));
    }

    @Test
    public void startUpWithStorageCopiesModelsAndInitsDetectionOnce() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        int inits = ShadowOpenCVJni.getInitCount();
        final MainActivity[] activity = new MainActivity[1];
        // The one-element array lets the lambda hand back the activity, and setup runs inside
        // andWait so the model copy it starts is done before the file checks.
        andWait(() -> activity[0] = Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(inits + 1, ShadowOpenCVJni.getInitCount());
        assertEquals(Environment.getExternalStorageDirectory() + "/app", ShadowOpenCVJni.getModelFolder());
        assertEquals(raw(R.raw._palm), read(new File(appDir, "palm.xml")));

        // A later grant callback with request code 1 must not initialise detection again, so the
        // count stays one above its start.
        activity[0].onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(inits + 1, ShadowOpenCVJni.getInitCount());
    }

    @Test
    public void storageGrantedLaterCopiesModelsAndInitsDetection() throws Exception {
        int inits = ShadowOpenCVJni.getInitCount();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(inits, ShadowOpenCVJni.getInitCount());

        shadowOf(app).grantPermissions(STORAGE);
        andWait(() -> activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        assertEquals(inits + 1, ShadowOpenCVJni.getInitCount());
        assertEquals(ShadowOpenCVJni.MODEL_FILES.length, appDir.list().length);
    }

    @Test
    public void initFileCopiesSixModelsAndKeepsExistingFiles() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        appDir.mkdirs();
        // A file that is already there with other content must survive the copy, as the check
        // below shows.
        Files.write(new File(appDir, "palm.xml").toPath(), "mine".getBytes("UTF-8"));
        andWait(() -> openCVJni.initFile(app));
        String[] names = appDir.list();
        java.util.Arrays.sort(names);
        String[] models = ShadowOpenCVJni.MODEL_FILES.clone();
        java.util.Arrays.sort(models);
        assertArrayEquals(models, names);
        assertEquals("mine", read(new File(appDir, "palm.xml")));
        // Target names differ from resource names, so each file is compared with its own raw
        // resource.
        assertEquals(raw(R.raw._face2), read(new File(appDir, "face.prototxt")));
        assertEquals(raw(R.raw._vandhandobjs), read(new File(appDir, "vandhandobjs.caffemodel")));
    }

    @Test
    public void initFileCopiesNothingWithoutPermissionRoomOrCard() throws Exception {
        andWait(() -> openCVJni.initFile(app));
        assertTrue(appDir.list() == null || appDir.list().length == 0);

        shadowOf(app).grantPermissions(STORAGE);
        // Permission is now granted, but 40 MiB free is too little, so nothing is copied.
        setFreeMiB(40);
        andWait(() -> openCVJni.initFile(app));
        assertTrue(appDir.list() == null || appDir.list().length == 0);

        setFreeMiB(64);
        // Space is back to 64 MiB but the card is unmounted, which also blocks the copy.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        andWait(() -> openCVJni.initFile(app));
        assertTrue(appDir.list() == null || appDir.list().length == 0);
    }
}
