package com.fh.hdutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;

import com.garmelor.bean.DeviceDesc;
import com.garmelor.bean.FileInfo;
import com.garmelor.rxdrone.MainApplication;
import com.jieli.lib.stream.beans.DeviceVersionInfo;
import com.jieli.lib.stream.tools.ParseHelper;
import com.micro.util.PreferencesHelper;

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

    /**
     * The device's firmware version: for type 0 the stored version text of the 52 device, for
     * other types the HD device's description. Null when the device has not said it yet.
     */
    public static String getDeviceVersion(int type) {
        MainApplication app = MainApplication.getApplication();
        if (type == 0) {
            String text = PreferencesHelper.getSharedPreferences(app).getString("device_version_msg", null);
            DeviceVersionInfo info = text == null ? null : ParseHelper.parseDeviceVersionText(text);
            return info == null ? null : info.getFirmwareVersion();
        }
        DeviceDesc desc = app.getDeviceDesc();
        return desc == null ? null : desc.getFirmware_version();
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
