package com.fh.hdutil;

import android.os.Environment;

/**
 * Constants shared by the screens and services.
 */
public interface IConstant {
    /** Where the bundled music is copied. */
    String SD_MUSIC_PATH = Environment.getExternalStorageDirectory().getPath() + "/RxDrone/music";
}
