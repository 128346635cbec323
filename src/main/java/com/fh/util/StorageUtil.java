/*
 * Reports the free space on the primary external storage through StatFs.
 */
package com.fh.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {
    /**
     * Free bytes on the external storage.
     */
    public static long getSdCardFreeBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Counts only the blocks available to apps, not the reserved ones.
        return stat.getAvailableBytes();
    }
}
