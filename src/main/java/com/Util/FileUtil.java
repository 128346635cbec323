package com.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class FileUtil {
    public static boolean deleteFileWithPath(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.exists() && file.delete();
    }

    /**
     * Deletes a video of the album (if it is still there); with notify, the media scanner is told
     * the file is gone so galleries drop it too.
     */
    public static void deleteVideoInAlbum(Context context, String path, boolean notify) {
        deleteFileWithPath(path);
        if (notify && context != null && path != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        }
    }
}
