package com.fh.hdutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;

import com.fh.util.TimeFormate;
import com.garmelor.bean.DeviceDesc;
import com.garmelor.bean.FileInfo;
import com.garmelor.rxdrone.MainApplication;
import com.jieli.lib.stream.beans.DeviceVersionInfo;
import com.jieli.lib.stream.tools.ParseHelper;
import com.micro.util.PreferencesHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's rules: device SSIDs and versions, stream levels, storage paths.
 */
public class AppUtils {
    /** The setting that names the device's address; the drone's usual address by default. */
    public static final String DEVICE_IP_PROPERTY = "rxdrone.device.ip";

    public static String getDeviceIp() {
        return System.getProperty(DEVICE_IP_PROPERTY, "192.168.1.1");
    }

    /** The last time per interval, so that filters of other intervals do not filter each other. */
    private static final Map<Integer, Long> lastClickTimes = new HashMap<>();

    /** True when the last call with the same ms that returned false was less than ms ago. */
    public static synchronized boolean isFastDoubleClick(int ms) {
        long now = SystemClock.elapsedRealtime();
        Long lastClickTime = lastClickTimes.get(ms);
        if (lastClickTime != null && now - lastClickTime < ms) {
            return true;
        }
        lastClickTimes.put(ms, now);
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

    /**
     * Saves the bitmap as a JPEG at path, creating its folders; true when the file is written.
     */
    public static boolean bitmapToFile(Bitmap bitmap, String path, int quality) {
        File dir = new File(path).getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** The app's own videos (recordings and videos with added music), under external storage. */
    public static String getSettingPath() {
        return "/DCIM/Camera";
    }

    /** True when the camera folder DCIM/Camera exists. */
    public static boolean cameraIsexit() {
        return new File(splicingFilePath("DCIM", "Camera", null, null)).isDirectory();
    }

    /** The root path followed by each non-null folder name. */
    public static String splicingFilePath(String dir1, String dir2, String dir3, String dir4) {
        StringBuilder path = new StringBuilder(getRootPath());
        for (String dir : new String[]{dir1, dir2, dir3, dir4}) {
            if (dir != null) {
                path.append(File.separator).append(dir);
            }
        }
        return path.toString();
    }

    /**
     * Every photo and video under path/dir and its sub-folders, with the modification time as
     * createTime; an empty list when the folder does not exist.
     */
    public static List<FileInfo> queryAllLocalFileList(String path, String dir) {
        List<FileInfo> list = new ArrayList<>();
        addLocalFiles(new File(path, dir), list);
        return list;
    }

    private static void addLocalFiles(File folder, List<FileInfo> list) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addLocalFiles(file, list);
            } else if (fileType(file.getName()) != 0) {
                list.add(new FileInfo(file.getName(), file.getPath(), true, file.length(),
                        TimeFormate.formatYMD_HMS(file.lastModified()), fileType(file.getName()), false, 1));
            }
        }
    }

    /** 1 for a photo, 2 for a video, 0 for any other file, by the name's extension. */
    private static int fileType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (Arrays.asList("jpg", "jpeg", "png", "bmp").contains(ext)) {
            return 1;
        }
        return Arrays.asList("mp4", "mov", "avi", "3gp", "mkv").contains(ext) ? 2 : 0;
    }

    /** The entries of list of that type: 1 = photos, 2 = videos. */
    public static List<FileInfo> selectTypeList(List<FileInfo> list, int type) {
        List<FileInfo> result = new ArrayList<>();
        for (FileInfo info : list) {
            if (fileType(info.getName()) == type) {
                result.add(info);
            }
        }
        return result;
    }
}
