/*
 * Exercises the album and music features end to end under Robolectric, with real files in emulated
 * external storage. Helpers write files with chosen modification times and open screens. They run
 * the ScanLocationService commands those screens start directly on the test thread, then poll the
 * main looper until a grid or list reaches the awaited size. The tests cover listing order,
 * playback, selection and deletion, copying bundled music, merging a song into a video, failure of
 * a broken merge, and the scan's sorting, folder choice and permission check.
 */
package com.daldanex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.Util.FileUtil;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.fragment.LocationMusicFragment;
import com.daldanex.service.ScanLocationService;
import com.daldanex.utils.VideoManager;
import com.fh.hdutil.IConstant;
import com.garmelor.rxdrone.MainActivity;
import com.garmelor.rxdrone.MainApplication;
import com.garmelor.rxdrone.PlayVideoActivity;
import com.garmelor.rxdrone.R;
import com.micro.util.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * One day in milliseconds, 86,400,000; the L suffix keeps the product in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Base modification time; tests order files by adding whole days to it.
     */
    private static final long T0 = 1714557600000L; // 2024-05-01
    private Application app;
    private MainApplication main;
    private File dcim;
    private File camera;

    @Before
    public void setUp() {
        System.setProperty("rxdrone.device.ip", "127.0.0.6");
        app = RuntimeEnvironment.getApplication();
        main = MainApplication.getApplication();
        // Scans need storage permission; the last test revokes it to check the refusal path.
        shadowOf(app).grantPermissions(LocationMusicFragment.PERMISSIONS_STORAGE);
        // Only named here; put creates a folder when it first writes into it.
        dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        camera = new File(dcim, "Camera");
    }

    /**
     * Writes a file into dir, creating the folder. The content comes from the test resource
     * /album/<resource>, or is the file's own name when resource is null. The file is then given
     * the modification time that the album sorts by.
     */
    private File put(File dir, String name, String resource, long time) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file);
             InputStream in = resource == null ? new ByteArrayInputStream(name.getBytes()) : getClass().getResourceAsStream("/album/" + resource)) {
            byte[] buf = new byte[4096];
            // Copies until read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        // Set after the stream is closed, because writing would overwrite the timestamp.
        file.setLastModified(time);
        return file;
    }

    private void run(Intent intent) {
        // Calls onHandleIntent itself, so the command's work runs synchronously on the test thread
        // before run returns.
        Robolectric.buildService(ScanLocationService.class, intent).create().get().onHandleIntent(intent);
    }

    private void runCmd(int cmd) {
        // Builds the same kind of intent the app starts: ScanLocationService with an int extra
        // "cmd".
        run(new Intent(app, ScanLocationService.class).putExtra("cmd", cmd));
    }

    /** The next started service with that command. */
    private Intent startedCmd(int cmd) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null && intent.getIntExtra("cmd", -1) != cmd) ;
        // Started services are consumed in order; those with other commands are skipped and lost
        // to later calls.
        assertNotNull("no command " + cmd, intent);
        return intent;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Gives asynchronous work up to 15 seconds before the test fails.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling delivers everything posted to the main thread, such as adapter updates,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Opens the album with that intent, runs the scan it asks for and waits for count videos. */
    private AlbumListActivity openAlbum(Intent intent, final int count) throws Exception {
        // setup() runs create, start and resume. The album asks for an APP_GETDATA scan, which
        // Robolectric only records, so the test runs it here.
        AlbumListActivity album = Robolectric.buildActivity(AlbumListActivity.class, intent).setup().get();
        run(startedCmd(ScanLocationService.APP_GETDATA));
        final RecyclerView grid = album.findViewById(R.id.rv_data_list);
        await(() -> grid.getAdapter().getItemCount() == count);
        return album;
    }

    private static View item(AlbumListActivity album, int position) {
        RecyclerView grid = album.findViewById(R.id.rv_data_list);
        // Without a measure and layout pass the RecyclerView has no view holders and
        // findViewHolderForAdapterPosition returns null; 480×800 stands in for a phone screen.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(AlbumListActivity album) {
        List<String> names = new ArrayList<>();
        RecyclerView grid = album.findViewById(R.id.rv_data_list);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each item lookup lays the grid out again, so the names reflect the adapter's current
            // data.
            names.add(((TextView) item(album, i).findViewById(R.id.album_item_name)).getText().toString());
        }
        return names;
    }

    /**
     * Three videos with far-apart times plus a photo; only the videos must be listed, newest
     * first, when the album is reached through the main screen's video entry.
     */
    @Test
    public void albumFromMainScreenListsVideosNewestFirst() throws Exception {
        // more than a year apart: as yyyyMMddHHmmss numbers they differ by more than 2^31
        put(camera, "a.mp4", "rec.mp4", 1672574400000L); // 2023-01-01
        put(camera, "b.mp4", "rec.mp4", 1733054400000L); // 2024-12-01
        put(camera, "c.mp4", "rec.mp4", 1717243200000L); // 2024-06-01
        // A photo, which the video album must leave out.
        put(camera, "p.jpg", null, T0 + 3 * DAY);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The album button opens a dialog that offers the video entry.
        activity.findViewById(R.id.albumBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_entry_video).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AlbumListActivity.class.getName(), next.getComponent().getClassName());
        // b is the newest, then c, then a.
        assertEquals(Arrays.asList("b.mp4", "c.mp4", "a.mp4"), names(openAlbum(next, 3)));
    }

    /**
     * Tapping the first (newest) video starts PlayVideoActivity on its path, and the player starts
     * playing it.
     */
    @Test
    public void tapPlaysThatVideo() throws Exception {
        put(camera, "a.mp4", "rec.mp4", T0);
        File newest = put(camera, "b.mp4", "rec.mp4", T0 + DAY);
        AlbumListActivity album = openAlbum(new Intent(), 2);
        item(album, 0).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(newest.getPath(), play.getStringExtra("path"));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        // The content frame's first child is the VideoView that PlayVideoActivity builds in code.
        VideoView view = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(newest.getPath(), shadowOf(view).getVideoPath());
        // START shows that onCreate called start().
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    /**
     * A long click enters selection mode and selects that video; deleting removes only the
     * selected file, and selection mode ends afterwards.
     */
    @Test
    public void selectionDeletesTheSelectedVideo() throws Exception {
        // Older, so it is listed at position 1 below b.mp4.
        File old = put(camera, "a.mp4", "rec.mp4", T0);
        File kept = put(camera, "b.mp4", "rec.mp4", T0 + DAY);
        AlbumListActivity album = openAlbum(new Intent(), 2);
        // performLongClick returns true only when the long click was handled.
        assertTrue(item(album, 1).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // In selection mode every item shows its check box, not just the long-clicked one.
        assertEquals(View.VISIBLE, item(album, 0).findViewById(R.id.album_item_check).getVisibility());
        item(album, 0).performClick(); // select, then unselect again
        item(album, 0).performClick();
        // Only a.mp4 is still selected, so only it may be deleted.
        album.findViewById(R.id.album_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(old.exists());
        assertTrue(kept.exists());
        assertEquals(Arrays.asList("b.mp4"), names(album));
        // After deletion no check box or delete button remains.
        assertEquals(View.GONE, item(album, 0).findViewById(R.id.album_item_check).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.album_delete).getVisibility());
    }

    /**
     * Copying bundled music first empties the music folder, stores the songs with their paths and
     * sizes and clears the APPADD flag. A later copy keeps files the user added.
     */
    @Test
    public void bundledMusicIsCopiedOnce() throws Exception {
        File music = new File(IConstant.SD_MUSIC_PATH);
        // Starts from a clean folder so the count reflects only this run.
        FileUtil.deleteFile(music);
        File stale = put(music, "stale.mp3", null, T0);
        // The copy runs synchronously, but the song list is filled later, hence the await.
        runCmd(ScanLocationService.APP_COPYDATA_AND_GETDATA);
        // 16 songs come bundled with the app.
        await(() -> main.music_list.size() == 16);
        assertFalse(stale.exists());
        // The default of true makes this pass only if APPADD was written as false.
        assertFalse(PreferencesHelper.getSharedPreferences(app).getBoolean("APPADD", true));
        Song song = main.music_list.get(0);
        // Each song is stored as <music folder>/<song name>.mp3.
        assertEquals(new File(music, song.getName() + ".mp3").getPath(), song.getPath());
        assertEquals(new File(song.getPath()).length(), song.getSize());
        File mine = put(music, "mine.mp3", null, T0);
        runCmd(ScanLocationService.APP_COPYDATA);
        // 17 = 16 bundled songs + mine.mp3, so the folder was not emptied again.
        await(() -> main.music_list.size() == 17);
        assertTrue(mine.exists());
    }

    /**
     * Picking a song for a video merges the two into a new REC_ file that replaces the original.
     * It has a video track and then a sound track, each about 2 seconds long.
     */
    @Test
    public void addMusicReplacesTheVideoWithAMergedOne() throws Exception {
        File old = put(camera, "a.mp4", "rec.mp4", T0);
        // The local song the music library should find.
        put(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.mp3", "song.mp3", T0);
        AlbumListActivity album = openAlbum(new Intent(), 1);
        item(album, 0).findViewById(R.id.album_item_music).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        MusicLibraryActivity library = Robolectric.buildActivity(MusicLibraryActivity.class, pick.intent).setup().get();
        // APP_GETMUSICDATA is only consumed so that the following APP_GETLOCALMUSIC start can be
        // taken and run.
        startedCmd(ScanLocationService.APP_GETMUSICDATA);
        run(startedCmd(ScanLocationService.APP_GETLOCALMUSIC));
        // The fragment's root view is the ListView of local songs.
        final ListView list = (ListView) library.getSupportFragmentManager().findFragmentById(R.id.music_container).getView();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Tapping the only song returns it to the album and closes the library.
        list.performItemClick(null, 0, 0);
        assertTrue(library.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
        // Robolectric does not route results between activities, so the library's result is handed
        // to the album by hand.
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(library).getResultIntent());
        final View wait = album.findViewById(R.id.album_wait);
        // The wait view shows while the merge runs and is hidden when it ends.
        assertEquals(View.VISIBLE, wait.getVisibility());
        await(() -> wait.getVisibility() == View.GONE);
        assertFalse(old.exists());
        List<String> names = names(album);
        assertEquals(1, names.size());
        assertTrue(names.get(0).startsWith("REC_"));
        Movie merged = MovieCreator.build(new File(camera, names.get(0)).getPath());
        List<String> handlers = new ArrayList<>();
        for (Track track : merged.getTracks()) {
            handlers.add(track.getHandler());
            // Seconds = duration / timescale; for example 2000 units at a timescale of 1000 is 2.0
            // s, within ±0.05.
            assertEquals(2.0, (double) track.getDuration() / track.getTrackMetaData().getTimescale(), 0.05);
        }
        // "vide" and "soun" are the MP4 handler types for video and audio, in track order.
        assertEquals(Arrays.asList("vide", "soun"), handlers);
    }

    /**
     * A merge of a file that is not a real MP4 reports failure exactly once, on the main thread,
     * and writes no output.
     */
    @Test
    public void mergeOfABrokenVideoFails() throws Exception {
        // Its content is only the bytes of its own name, not MP4 data.
        File broken = put(camera, "broken.mp4", null, T0);
        File out = new File(camera, "out.mp4");
        final List<String> calls = new ArrayList<>();
        VideoManager.getInstance(app, new VideoManager.Callback() {
            public void onSuccess(String composeVideoUrl, String outputVideoUrl) {
                calls.add("success");
            }

            public void onFailure() {
                // Recording the thread makes a failure reported off the main thread fail the
                // assertion below.
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "failure" : "off main");
            }

            public void onProgress() {
            }
        }).mergeLocationVideo(new Song("s", put(dcim, "s.mp3", "song.mp3", T0).getPath(), 1), broken.getPath(), out.getPath(), true);
        await(() -> !calls.isEmpty());
        // Exactly one call: neither success nor a second failure.
        assertEquals(Arrays.asList("failure"), calls);
        assertFalse(out.exists());
    }

    /**
     * The scan goes into subfolders and matches extensions in any case. It sorts newest first and
     * breaks ties by name, keeps photos apart from videos, uses only DCIM/Camera once that folder
     * exists, and empties the lists and shows a toast without permission.
     */
    @Test
    public void scanSortsNewestFirstThenByNameAndSplitsPhotosFromVideos() throws Exception {
        put(dcim, "b.MP4", null, T0);
        put(new File(dcim, "sub"), "A.mp4", null, T0);
        put(dcim, "c.mp4", null, T0 + DAY);
        put(dcim, "x.jpg", null, T0);
        put(dcim, "y.PNG", null, T0 + DAY);
        // Neither a photo nor a video, so it appears in no list.
        put(dcim, "n.txt", null, T0);
        ScanLocationService service = Robolectric.buildService(ScanLocationService.class).create().get();
        service.getData();
        // c.mp4 is a day newer; A.mp4 and b.MP4 share a time and sort by name, and A.mp4 from the
        // sub folder is included.
        assertEquals(Arrays.asList("c.mp4", "A.mp4", "b.MP4"), namesOf(main.record_list));
        // y.PNG is a day newer than x.jpg.
        assertEquals(Arrays.asList("y.PNG", "x.jpg"), namesOf(main.snapshot_list));
        assertTrue(main.All_list.isEmpty());
        put(camera, "d.mp4", null, T0); // with DCIM/Camera only that folder is the album
        service.getData();
        assertEquals(Arrays.asList("d.mp4"), namesOf(main.record_list));
        shadowOf(app).denyPermissions(LocationMusicFragment.PERMISSIONS_STORAGE);
        service.getData();
        // The toast is posted to the main thread, so the looper must run before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.record_list.isEmpty());
        assertEquals(app.getString(R.string.request_permissions), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collects the names of scanned FileInfo entries in list order.
     */
    private static List<String> namesOf(List<com.garmelor.bean.FileInfo> list) {
        List<String> names = new ArrayList<>();
        for (com.garmelor.bean.FileInfo info : list) names.add(info.getName());
        return names;
    }
}
