package com.daldanex.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the screens that a scan ended or that the music lists changed.
 */
public class MusicControlUtils {
    /** Sent when the album lists (MainApplication.record_list, snapshot_list) were reloaded. */
    public static final String SCAN_SUCCESS_ACTION = "com.RxDrone.SCAN_SUCCESS_BROADCAST";
    /** Sent when MainApplication.music_list or music_LocalList was reloaded. */
    public static final String MUSIC_LIST_ACTION = "com.RxDrone.MUSIC_LIST_BROADCAST";
    private static final MusicControlUtils INSTANCE = new MusicControlUtils();

    public static MusicControlUtils getInstance() {
        return INSTANCE;
    }

    public void sedScanMsg(Context context) {
        context.sendBroadcast(new Intent(SCAN_SUCCESS_ACTION));
    }

    public void refreshMusicList(Context context) {
        context.sendBroadcast(new Intent(MUSIC_LIST_ACTION));
    }
}
