package com.Util;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public static boolean deleteFileWithPath(String path) {
        return path != null && deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        return file.exists() && file.delete();
    }

    public static void deleteVideoInAlbum(Context context, String path, boolean notify) {
        deleteFileWithPath(path);
    }
}
