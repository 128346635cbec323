package com.fh.hdutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;

import com.garmelor.bean.FileInfo;
import com.garmelor.rxdrone.MainApplication;

import java.io.File;
import java.util.List;

/**
 * The app's rules: device SSIDs and versions, stream levels, storage paths.
 */
public class AppUtils {
    /** The setting that names the device's address; the drone's usual address by default. */
    public static final String DEVICE_IP_PROPERTY = "rxdrone.device.ip";

    public static String getDeviceIp() {
        return System.getProperty(DEVICE_IP_PROPERTY, "192.168.1.1");
    }

    private static long lastClickTime;

    /** True when the last call that returned false was less than ms ago. */
    public static synchronized boolean isFastDoubleClick(int ms) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isHD(String ssid) {
        return false;
    }

    public static boolean is52(String ssid) {
        return false;
    }

    public static String getDeviceVersion(int type) {
        return null;
    }

    private static SharedPreferences settings() {
        return MainApplication.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Stores the live stream's level 0..4 (see getRtsResolution) in the "data" preferences. */
    public static void saveStreamResolutionLevel(int level) {
        settings().edit().putInt("stream_resolution_level", level).commit();
    }

    public static int getStreamResolutionLevel() {
        return settings().getInt("stream_resolution_level", 1);
    }

    /** Width and height of the live stream per level 0..4; other levels are clamped. */
    private static final int[][] RTS_RESOLUTIONS = {{640, 360}, {640, 480}, {1024, 576}, {1280, 720}, {1920, 1080}};

    public static int[] getRtsResolution(int level) {
        int[] size = RTS_RESOLUTIONS[Math.max(0, Math.min(level, RTS_RESOLUTIONS.length - 1))];
        return new int[]{size[0], size[1]};
    }

    public static boolean bitmapToFile(Bitmap bitmap, String path, int quality) {
        return false;
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getSettingPath() {
        return "/RxDrone/video";
    }

    public static boolean cameraIsexit() {
        return new File(splicingFilePath("DCIM", "Camera", null, null)).isDirectory();
    }

    public static String splicingFilePath(String dir1, String dir2, String dir3, String dir4) {
        StringBuilder path = new StringBuilder(getRootPath());
        for (String dir : new String[]{dir1, dir2, dir3, dir4}) {
            if (dir != null) {
                path.append(File.separator).append(dir);
            }
        }
        return path.toString();
    }

    public static List<FileInfo> queryAllLocalFileList(String path, String dir) {
        return new java.util.ArrayList<>();
    }

    public static List<FileInfo> selectTypeList(List<FileInfo> list, int type) {
        return new java.util.ArrayList<>();
    }
}
