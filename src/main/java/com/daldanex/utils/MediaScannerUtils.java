package com.daldanex.utils;

import android.content.Context;

import com.daldanex.bean.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds music files on storage.
 */
public class MediaScannerUtils {
    private final Context context;

    private MediaScannerUtils(Context context) {
        this.context = context;
    }

    public static MediaScannerUtils getInstance(Context context) {
        return new MediaScannerUtils(context);
    }

    public List<Song> getSystemMusicData() {
        return new ArrayList<>();
    }

    public List<Song> getMusicData(Context context) {
        return new ArrayList<>();
    }
}
