package com.daldanex.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the screens that a scan ended or that the music lists changed.
 */
public class MusicControlUtils {
    private static final MusicControlUtils INSTANCE = new MusicControlUtils();

    public static MusicControlUtils getInstance() {
        return INSTANCE;
    }

    public void sedScanMsg(Context context) {
        context.sendBroadcast(new Intent("com.RxDrone.SCAN_SUCCESS_BROADCAST"));
    }

    public void refreshMusicList(Context context) {
    }
}
