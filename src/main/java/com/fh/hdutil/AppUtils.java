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

    /** The SSID parts of the HD devices (the names setWifiName lists, but the 52 family). */
    private static final String[] HD_SSIDS = {"wifi_720P", "wifi_720p", "Wifi_camera", "WIFI_",
            "WIFI-FLOW", "H1W-", "M8-", "HF-"};

    /** True for an HD device's SSID (case-sensitive, as setWifiName tests it). */
    public static boolean isHD(String ssid) {
        if (ssid == null) {
            return false;
        }
        for (String part : HD_SSIDS) {
            if (ssid.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** True for the "wifi_camera" family, the 52 devices; an HD name wins. */
    public static boolean is52(String ssid) {
        return ssid != null && !isHD(ssid) && ssid.contains("wifi_camera");
    }

    public static String getDeviceVersion(int type) {
        return null;
    }

    private static SharedPreferences settings() {
        return MainApplication.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    public static void saveStreamResolutionLevel(int level) {
        settings().edit().putInt("stream_resolution_level", level).commit();
    }

    public static int getStreamResolutionLevel() {
        return settings().getInt("stream_resolution_level", 1);
    }

    public static int[] getRtsResolution(int level) {
        return new int[]{1280, 720};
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
