package com.daldanex.utils;

import android.content.Context;

import com.daldanex.bean.Song;

/**
 * Puts a song's sound under a video.
 */
public class VideoManager {
    public interface Callback {
        void onSuccess(String composeVideoUrl, String outputVideoUrl);

        void onFailure();

        void onProgress();
    }

    private final Context context;
    private final Callback callback;

    private VideoManager(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public static VideoManager getInstance(Context context, Callback callback) {
        return new VideoManager(context, callback);
    }

    public void mergeLocationVideo(Song song, String oldUrl, String outputUrl, boolean replace) {
        callback.onFailure();
    }
}
