package com.garmelor.rxdrone;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.daldanex.bean.Song;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.ClientManager;
import com.fh.util.SettingChange;
import com.garmelor.bean.DeviceDesc;
import com.garmelor.bean.FileInfo;
import com.jieli.lib.stream.tools.CommandHub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's shared state: device choices, the album and music lists, and the device link.
 */
public class MainApplication extends Application {
    private static MainApplication sInstance;

    /** Static: SettingActivity reads it before its own reference is set. */
    public static boolean VIDEO1080P_SUPPORT = true;

    public List<FileInfo> record_list = new ArrayList<>();
    public List<FileInfo> snapshot_list = new ArrayList<>();
    public List<FileInfo> All_list = new ArrayList<>();
    public List<Song> music_list = new ArrayList<>();
    public List<Song> music_LocalList = new ArrayList<>();
    public Map<String, Integer> mMp3Map = new HashMap<>();

    public int WIFI_Name = 0;
    public int VIDEO_SIZE = 720;
    public boolean isQuanzhi = false;
    public boolean APP_NAME_YX = false;
    public boolean HF_8WIFI = false;
    public boolean connectedWifi = false;
    public int PICTURE_WIDTH = 1280;
    public int PICTURE_HEIGHT = 720;
    public int screenHeight;
    public int screenWidth;

    private boolean connection = false;
    private boolean sdcardExist = false;
    private final DeviceDesc deviceDesc = new DeviceDesc();
    private boolean jpeg = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static MainApplication getApplication() {
        return sInstance;
    }

    public static void sendToService(Context context, Intent intent) {
        context.startService(intent);
    }

    /** True for the device family that streams JPEG (told by the device's description). */
    public boolean getJPEG() {
        return jpeg;
    }

    /** Stores what the HD device says of itself. */
    public void setDeviceDesc(String firmwareVersion, boolean jpeg) {
        deviceDesc.setFirmware_version(firmwareVersion);
        this.jpeg = jpeg;
    }

    public void sendCommandToService(int cmd) {
        sendCommandToService(cmd, null);
    }

    /** Hands cmd to the HD link service; ip null means the device address setting. */
    public void sendCommandToService(int cmd, String ip) {
        Intent intent = new Intent(this, com.garmelor.service.hdservice.CommunicationService.class);
        intent.putExtra(com.garmelor.service.hdservice.CommunicationService.EXTRA_COMMAND, cmd);
        intent.putExtra(com.garmelor.service.hdservice.CommunicationService.EXTRA_IP, ip);
        sendToService(this, intent);
    }

    public DeviceDesc getDeviceSettingInfo() {
        return deviceDesc;
    }

    public DeviceDesc getDeviceDesc() {
        return deviceDesc;
    }

    public int getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public String getAppVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public boolean getConncetion() {
        return connection;
    }

    public void setConncetion(boolean connection) {
        this.connection = connection;
    }

    /** Wi-Fi is off: closes both device links and stops both link services. */
    public void stopConnection() {
        CloseSocket();
        stopService(new Intent(this, com.garmelor.service.hdservice.CommunicationService.class));
        stopService(new Intent(this, com.garmelor.service.CommunicationService.class));
    }

    /** The network is lost: closes both device links. */
    public void CloseSocket() {
        connection = false;
        ClientManager.getClient().close();
        UDPClientManager.getClient().close();
        CommandHub.getInstance().close();
    }

    public void showToastShort(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    public void setSdcardExist(boolean exist) {
        sdcardExist = exist;
    }

    public boolean getSdcardExist() {
        return sdcardExist;
    }

    /** True when the phone's language is Chinese (see SettingChange.getCountry). */
    public boolean getCountry() {
        return new SettingChange(this).getCountry();
    }

    /** Switches the application's strings to language mode 0..3 (see SettingChange). */
    public void shiftLanguage(int mode) {
        new SettingChange(this).setLanguage(mode);
    }
}
