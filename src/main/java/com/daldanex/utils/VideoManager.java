/*
 * Each getInstance call makes a new manager bound to one callback; mergeLocationVideo starts a
 * thread that runs merge and posts the outcome through a Handler on the main looper. merge reads
 * the old MP4, keeps its last track whose handler is "vide", builds an MP3 track from the song
 * after any ID3 tag, clips it to the video's length in frames, and writes both tracks to a new
 * MP4. A failed merge deletes the partly written output before onFailure.
 */
package com.daldanex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.daldanex.bean.Song;

import org.mp4parser.Container;
import org.mp4parser.muxer.DataSource;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;
import org.mp4parser.muxer.tracks.MP3TrackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Puts a song's sound under a video: the output holds the video's picture track and the song's
 * MP3 sound cut to the video's length. The work runs on its own thread; the callback is called on
 * the main thread.
 */
public class VideoManager {
    public interface Callback {
        void onSuccess(String composeVideoUrl, String outputVideoUrl);

        void onFailure();

        void onProgress();
    }

    private static final String TAG = "VideoManager";
    /** Samples in one MPEG-1 Layer III frame. */
    private static final int MP3_FRAME_SAMPLES = 1152;
    private final Callback callback;
    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread made the
     * manager.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VideoManager(Callback callback) {
        this.callback = callback;
    }

    /**
     * Not a singleton: each call returns a new manager.
     */
    public static VideoManager getInstance(Context context, Callback callback) {
        return new VideoManager(callback);
    }

    /**
     * Writes outputUrl from oldUrl's picture and the song's sound. On success the callback gets
     * (outputUrl, outputUrl) when the output replaces the old video, else (null, outputUrl).
     */
    public void mergeLocationVideo(final Song song, final String oldUrl, final String outputUrl, final boolean replace) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    merge(song.getPath(), oldUrl, outputUrl);
                    ok = true;
                } catch (Exception e) {
                    // Any exception lands here, including a missing video track or an unreadable
                    // MP3; the output, perhaps partly written, is deleted before the failure is
                    // posted.
                    Log.e(TAG, "merge failed: " + e);
                    new File(outputUrl).delete();
                }
                // A final copy, because ok is reassigned and the anonymous Runnable can only
                // capture a final value.
                final boolean success = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(replace ? outputUrl : null, outputUrl);
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }, "VideoManager").start();
    }

    private static void merge(String songPath, String oldUrl, String outputUrl) throws Exception {
        // Opens the old video; its tracks are closed in the outer finally.
        Movie old = MovieCreator.build(oldUrl);
        Track sound = null;
        try {
            Track video = null;
            for (Track track : old.getTracks()) {
                // "vide" is the MP4 handler type of picture tracks; if there are several, the last
                // wins, and the old sound tracks are dropped.
                if ("vide".equals(track.getHandler())) {
                    video = track;
                }
            }
            if (video == null) {
                throw new IllegalArgumentException("no video track in " + oldUrl);
            }
            // Duration in timescale units divided by the timescale gives seconds: 90000 units at
            // 1000 per second is 90.0 s.
            double seconds = (double) video.getDuration() / video.getTrackMetaData().getTimescale();
            sound = new MP3TrackImpl(skipId3(new FileDataSourceImpl(songPath)));
            // Frames are seconds times the sound's timescale over 1152, rounded up so the sound
            // covers the whole video: 10 s at 44100 gives 441000 / 1152 = 382.8, so 383.
            long frames = (long) Math.ceil(seconds * sound.getTrackMetaData().getTimescale() / MP3_FRAME_SAMPLES);
            Movie movie = new Movie();
            movie.addTrack(video);
            // Math.min keeps the clip within the song; a song shorter than the video ends before
            // the picture does.
            movie.addTrack(new ClippedTrack(sound, 0, Math.min(frames, sound.getSamples().size())));
            Container out = new DefaultMp4Builder().build(movie);
            FileOutputStream fos = new FileOutputStream(outputUrl);
            try {
                // Writes through the stream's channel; the stream is closed in the finally even
                // when writing fails.
                out.writeContainer(fos.getChannel());
            } finally {
                fos.close();
            }
        } finally {
            // Closes every track of the old movie, including the video track moved into movie,
            // only after the output is written.
            for (Track track : old.getTracks()) {
                track.close();
            }
            if (sound != null) {
                sound.close();
            }
        }
    }

    /** Leaves the source after a leading ID3v2 tag, where the first MP3 frame starts. */
    private static DataSource skipId3(DataSource source) throws Exception {
        // An ID3v2 header is 10 bytes: "ID3", two version bytes, a flags byte, then a 4-byte size.
        ByteBuffer head = ByteBuffer.allocate(10);
        source.read(head);
        long start = 0;
        if (head.get(0) == 'I' && head.get(1) == 'D' && head.get(2) == '3') {
            // The size is synchsafe, taking 7 bits from each byte, and excludes the 10-byte
            // header, hence the 10: size bytes 0,0,2,1 give 2<<7 | 1 = 257, so the frames start at
            // 267.
            start = 10 + ((head.get(6) & 0x7f) << 21 | (head.get(7) & 0x7f) << 14 | (head.get(8) & 0x7f) << 7 | head.get(9) & 0x7f);
        }
        // With no tag, start is 0, which rewinds over the 10 bytes just read.
        source.position(start);
        return source;
    }
}
