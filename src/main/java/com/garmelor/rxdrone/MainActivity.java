/*
 * Runs the start screen that finds out which device Wi-Fi network the phone is on, connects to
 * that device and opens the matching control or settings screen. wifi_scan classifies the current
 * SSID with is_rx and ishd. For HD networks it then connects the ClientManager client and
 * schedules a firmware check; for other device networks it starts the socket service.
 * MenuBroadcastReceiver turns Wi-Fi, connectivity and device broadcasts into shared state (news,
 * online, connectedSSID and MainApplication flags), and the button handlers read that state.
 * mHandler runs the 100 ms control-packet loop, the delayed firmware check and the upload results
 * that UploadFileThread posts back. onCreate must inject views and set context before anything
 * that touches them, and onDestroy releases what onCreate and connectDevice set up.
 */
package com.garmelor.rxdrone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.FTPClientUtil;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.UDPClientManager;
import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.Protocol1;
import com.fh.util.SettingChange;
import com.fh.util.ToastUtils;
import com.garmelor.dialog.GpsDialog;
import com.garmelor.dialog.RxAlbumDialog;
import com.garmelor.service.CommunicationService;
import com.garmelor.widget.WLANCfg;
import com.garmelor.widget.wifiBean;
import com.garmelor.widget.wifiRecyclerAdatper;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.micro.ViewUtils;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.nortavel.openCVJni;
import com.task.UDPClientGPS;
import com.daldanex.fragment.LocationMusicFragment;
import com.daldanex.service.ScanLocationService;
import com.daldanex.utils.PermissionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

public class MainActivity extends Activity implements IActions ,ICommon, FlyCommand,IConstant {
    /**
     * Set in onCreate before any handler uses it; holds the connection flags, screen size, Wi-Fi
     * classification and the service command channel that other screens also read.
     */
    public MainApplication mApplication;
    private static final String TAG = "MainActivity";

    @ViewInject(R.id.openwifi)
    private TextView openwifi;
    @ViewInject(R.id.m_ssid)
    private TextView m_ssid;
    @ViewInject(R.id.startBtn)
    private TextView startBtn;
    @ViewInject(R.id.mian_start_jx)
    private TextView mian_start_jx;
    @ViewInject(R.id.startBtn_hfufo)
    private TextView startBtn_hfufo;
    @ViewInject(R.id.mian_setting)
    private TextView mian_setting;
    @ViewInject(R.id.mian_setting_jx)
    private TextView mian_setting_jx;
    @ViewInject(R.id.mian_setting_hfufo)
    private ImageButton mian_setting_hfufo;
    @ViewInject(R.id.main_help)
    private TextView main_help;
    @ViewInject(R.id.wifi_tv)
    private TextView wifi_tv;
    @ViewInject(R.id.wifi_open_img)
    private ImageView openWIFI;
    @ViewInject(R.id.albumBtn)
    private ImageView albumBtn;
    @ViewInject(R.id.drop_down_img)
    private ImageView scanWIFI;
    @ViewInject(R.id.wifi_layout)
    private LinearLayout wifi_layout;
    @ViewInject(R.id.wifi_drop_layout)
    private LinearLayout chooseWIFI;
    @ViewInject(R.id.celibrationBtn)
    private TextView celibrationBtn;
    @ViewInject(R.id.main_in)
    private TextView main_in;

    @ViewInject(R.id.main_ac)
    private RelativeLayout main_ac;

    @ViewInject(R.id.setting_jxrc)
    private RelativeLayout setting_jxrc;
    @ViewInject(R.id.start_jxrc)
    private RelativeLayout start_jxrc;
    @ViewInject(R.id.btnRL_garmelor)
    private LinearLayout btnRL_garmelor;
    @ViewInject(R.id.btnRL_hfufo)
    private RelativeLayout btnRL_hfufo;
    @ViewInject(R.id.view11)
    private View view11;
    @ViewInject(R.id.view12)
    private View view12;

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    RadioButton flight_mode_layout;
    RadioButton master_mode_layout;
    RecyclerView recyclerView;



    /**
     * Set by onStop and cleared by onResume; rcRunnable reads it to skip sending while the screen
     * is hidden, but the loop still reschedules itself.
     */
    private boolean isPause = false;
    /**
     * Mirror of the "flight" preference in the "data" store: true is flight mode, false is master
     * mode.
     */
    private boolean flight = true;
    /**
     * 0 or 1, read from the "languageMode" preference; onStart compares it with the stored value
     * to decide whether strings must be reloaded.
     */
    private int languageMode = 0;
    /**
     * -1 until ishd first runs, then 1 for an HD SSID and 0 otherwise; udateRunnable passes it to
     * AppUtils.getDeviceVersion and does nothing while it is 0.
     */
    private int type = -1;
    private File mCascadeFile;
    private File palm_mCascadeFile;
    private Context context;
    private GpsDialog gpsUpdate;
    private AlertDialog dialog, dialogUpdate;
    private SharedPreferences.Editor editor;
    /**
     * Set true when the Wi-Fi settings screen is opened and false when the user declines the
     * update dialog.
     */
    private boolean isOK = true;
    /**
     * True while a firmware mismatch or a failed upload is pending; cleared after a matching
     * version or a successful upload.
     */
    private boolean check = false;
    private SettingChange setLanguage;
    private WLANCfg mWifiCfg;
    private WifiInfo currentWifiInfo;
    private wifiRecyclerAdatper wifiAdapter;
    /**
     * Filtered scan list built by getWifiSSID; item clicks index into it by adapter position, so
     * it must be the list the current adapter was built with.
     */
    private List<wifiBean> wifiSSID;
    private HashMap<String, String> wifiMap;
    private boolean isNext = true;
    /**
     * Current SSID with its surrounding quotes removed, read once in Init.
     */
    private String SSID = null;
    private Define.DevSearch searchResult = null;
    private WifiManager wifiMgr;
    List<WifiConfiguration> wifiConfigurationList;



    /**
     * Message 13 triggers TryToAppAccess and every other code is ignored; the same handler also
     * carries holdRunnable after a calibration.
     */
    private Handler holdHandler = new Handler() {
        public void handleMessage(Message m) {
            switch (m.what) {
                case 13:
                    TryToAppAccess();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * requestAllPower checks these entries one by one; any missing one triggers the wider request
     * made there.
     */
    protected String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BODY_SENSORS, Manifest.permission.WRITE_SETTINGS};

    /**
     * Asks the application to send service command 1 without an IP.
     */
    public void startService() {
        mApplication.sendCommandToService(1, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        com.jieli.lib.stream.util.Dbug.openOrCloseDebug(true);
        Dbug.openOrCloseDebug(true);
        if (Build.VERSION.SDK_INT >= 23) {
            requestAllPower();
        }
        // Views must be injected before start_main and getEdit, because refresh sets text on the
        // injected fields and on the radio buttons that start_main looks up.
        ViewUtils.inject(MainActivity.this);
        // Also sets context, which the permission check and mLoaderCallback read later in
        // onCreate.
        start_main();
        getEdit();
        // Cached for the Wi-Fi switch and list handlers, which look it up again when it is null.
        wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mApplication = ((MainApplication)getApplication());
        // Must be set before the receiver is registered, because the socket-success broadcast
        // calls requestStatus on it.
        mCommandHub = CommandHub.getInstance();
        initReceiver();
        Init();
        isNext = false;
        // initDebug loads the bundled native library. On success the loader callback is invoked
        // directly with SUCCESS to copy the cascade files; on failure only a log line is written
        // and no copy happens here.
        if (!OpenCVLoader.initDebug()) {
            Dbug.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
        } else {
            Dbug.d(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }

        // Without storage permission the JNI setup waits for onRequestPermissionsResult;
        // exceptions from the native calls are swallowed here.
        if (PermissionUtil.hasSelfPermission(context, LocationMusicFragment.PERMISSIONS_STORAGE)) {
            try {
                openCVJni.initFile(getApplicationContext());
                initOpencv();
            }catch (Exception e){

            }
        }

        getScreenSize();
        showUI();
        // Default resolution level; setWifiName overwrites it once an SSID has been classified.
        AppUtils.saveStreamResolutionLevel(1);
        Dbug.i("123456", "oncreate main");

    }


    /**
     * On API 23 and above, opens the system screen for modifying system settings for this package
     * when canWrite is false; below 23 it does nothing.
     */
    private void requestWrite() {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean b = Settings.System.canWrite(this);
            if (!b) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        }
    }

    /**
     * For each entry of permissions that is not granted and has no rationale to show, requests a
     * wider fixed list (Wi-Fi state, both locations, storage, sensors, phone state, location
     * hardware, settings) with request code 1. Several missing entries therefore issue the same
     * request more than once.
     */
    public void requestAllPower() {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.BODY_SENSORS, Manifest.permission.READ_PHONE_STATE,Manifest.permission.LOCATION_HARDWARE, Manifest.permission.WRITE_SETTINGS}, 1);
                }
            }
        }
    }

    /**
     * Only request code 1 is handled. A granted WRITE_EXTERNAL_STORAGE copies the JNI files and
     * runs initOpencv, whose own flag limits the native init to one successful pass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            for (int i=0;i<permissions.length;i++){
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        openCVJni.initFile(getApplicationContext());
                        initOpencv();
                    }
                }
            }

        }
    }


    private MenuBroadcastReceiver mReceiver;
    /**
     * The receiver is created once and registered on the application context, so it stays
     * registered until onDestroy unregisters it. The string actions come from the device service;
     * the framework actions report Wi-Fi and connectivity changes.
     */
    private void initReceiver() {
        if ( mReceiver == null) {
            mReceiver = new MenuBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jieli.dvflying_init_ctp_socket_success");
        filter.addAction("com.jieli.dvflying_device_connection_error");
        filter.addAction("com.jieli.dvflying_device_wifi_disconnect");
        filter.addAction("com.jieli.dvflying_sdcard_state");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.jieli.dvflying_dev_access");
        filter.addAction("STOP_SEND_DATA");
        getApplicationContext().registerReceiver(mReceiver, filter);
    }
    /**
     * Reads the current SSID without quotes, prepares the reusable DevSearch holder for
     * searchDevList and starts the location service.
     */
    public void Init() {
        mWifiCfg = new WLANCfg(getApplicationContext());
        SSID = mWifiCfg.getSSID();
        SSID = SSID.replace("\"","");
        searchResult = (new Define().new DevSearch());
        initService();
    }

    private void initService() {
        // Command 2002 reaches ScanLocationService as the "cmd" extra through
        // MainApplication.sendToService.
        Intent intent = new Intent("com.daldanex.service.scanlocation");
        intent.setClass(this, ScanLocationService.class);
        intent.putExtra("cmd", 2002);
        MainApplication.sendToService(getApplicationContext(), intent);
    }
    /*
    获取sharepreferences保存的语言模式
     */
    private void getEdit() {
        setLanguage = new SettingChange(this);
        SharedPreferences share = getSharedPreferences("data", Activity.MODE_PRIVATE);
        // The default is 0 when SettingChange.getCountry is true and 1 otherwise; the editor kept
        // here is reused by setRadioListener.
        languageMode=share.getInt("languageMode", setLanguage.getCountry()?0:1);
        flight = share.getBoolean("flight", true);
        editor = share.edit();
        // The language is applied before refresh so that the reloaded string resources match it.
        setLanguage.setLanguage(languageMode);
        refresh();
    }
    /*
    飞行模式
     */
    public void setRadioListener(){
        // Every call stores flight=true first, so each onStart resets the saved mode to flight
        // mode and checks the flight button before the listener is attached.
        editor.putBoolean("flight",true);
        editor.commit();
        SharedPreferences share = getSharedPreferences("data", Activity.MODE_PRIVATE);
        flight = share.getBoolean("flight", true);
        flight_mode_layout.setChecked(flight);
        master_mode_layout.setChecked(!flight);
        // The listener is attached after setChecked, so those programmatic checks do not write the
        // preference again; afterwards each user change commits true for flight_mode_layout and
        // false for any other button.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(group.getCheckedRadioButtonId()==R.id.flight_mode_layout){
                    editor.putBoolean("flight",true);
                    System.out.print("飞行模式");
                } else{
                    editor.putBoolean("flight",false);
                    System.out.print("主人模式");
                }
                editor.commit();
            }
        });


    }

    /**
     * Sets context and looks up the Wi-Fi list and the two mode buttons, which are not injected.
     */
    private void start_main() {
        context = this;
        recyclerView = findViewById(R.id.wifi_recyclerView);
        flight_mode_layout = findViewById(R.id.flight_mode_layout);
        master_mode_layout = findViewById(R.id.master_mode_layout);
    }

    /**
     * True when AppUtils.isHD or AppUtils.is52 accepts the SSID; wifi_scan, getWifiSSID and
     * startBtnClick use it to tell device networks from all others.
     */
    private boolean is_rx(String ssid) {
        System.out.println("ssid="+ssid);
        if (AppUtils.isHD(ssid) || AppUtils.is52(ssid)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Besides answering, records type (1 for HD, 0 otherwise) and redraws the layout, so every
     * caller, including the button handlers, updates type as a side effect.
     */
    private boolean ishd(String ssid) {
        if (AppUtils.isHD(ssid)) {
            showUI();
            type = 1;
            return true;
        }else
        {
            type = 0;
            showUI();
            return false;
        }
    }

    /**
     * The first matching substring picks WIFI_Name and the stream level, and the checks are
     * case-sensitive. For example "wifi_720P_01" gives WIFI_Name 1 and level 3, "HF-22" gives 2
     * with the level unchanged, and a name matching none gives 0, level 1 and VIDEO_SIZE 720.
     */
    private void setWifiName(String ssid) {
        if (ssid.contains("wifi_720P")||ssid.contains("wifi_720p")||ssid.contains("Wifi_camera")) {
            mApplication.WIFI_Name = 1;
            AppUtils.saveStreamResolutionLevel(3);
        }else if(ssid.contains("WIFI_")) {
            mApplication.WIFI_Name = 0;
            AppUtils.saveStreamResolutionLevel(1);
        }else if(ssid.contains("WIFI-FLOW")||ssid.contains("H1W-")||ssid.contains("M8-")||ssid.contains("HF-")) {
            mApplication.WIFI_Name = 2;
        }else if(ssid.contains("wifi_camera")) {
            mApplication.WIFI_Name = 3;
        }else{
            AppUtils.saveStreamResolutionLevel(1);
            mApplication.VIDEO_SIZE = 720;
            mApplication.WIFI_Name = 0;
        }
        // The three flags below do not depend on the branch above. "M8" sets isQuanzhi; any
        // uppercase "P" sets APP_NAME_YX, so "wifi_720P" sets it too; lowercase "wifi" sets
        // HF_8WIFI, and nothing here sets it back to false.
        if (ssid.contains("M8")) {
            mApplication.isQuanzhi=true;
        }else{
            mApplication.isQuanzhi=false;
        }
        if (ssid.contains("P")) {
            mApplication.APP_NAME_YX=true;
        }else{
            mApplication.APP_NAME_YX=false;
        }
        if(ssid.contains("wifi")){
            mApplication.HF_8WIFI=true;
        }
    }

    private String news;
    private boolean online = false;
    /**
     * Reads the SSID of the active connection and updates the labels, online, connectedSSID and
     * news. When no network is active only news changes, and it stays "unknow". With reset true
     * the name is reclassified and an open client is closed, so the connection below starts fresh.
     */
    private void wifi_scan(boolean reset) {
        news = "unknow";
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            networkInfo.getExtraInfo();
            // This local manager hides the field of the same name; the null check repeats the same
            // lookup.
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr == null) {
                wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
            WifiInfo info = wifiMgr.getConnectionInfo();
            if (info != null) {
                news = info.getSSID().replace("\"","");
                LocationManager systemService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Dbug.e(TAG,"------exsit---->>>ssid: "+news);
                // Device networks mark the app online; any other SSID, or missing connection info,
                // shows "Disconnection" and clears connectedSSID.
                if (is_rx(news)) {
                    Dbug.i("123456", "wifi_scan-Main: " );
                    online = true;
                    connectedSSID = news;
                    if (reset) {
                        setWifiName(news);
                        if (ClientManager.getClient().isConnected()) {
                            ClientManager.getClient().close();
                        }
                    }

                    // HD devices connect through ClientManager and get a firmware check 1200 ms
                    // later; other device networks start the socket service only when the command
                    // socket is inactive.
                    if (ishd(news)){
                        connectDevice(null);
                        checkUdate();
                    }
                    else {
                        initSocket();
                    }
                    m_ssid.setText(news);
                    wifi_tv.setText(news);
                } else {
                    connectedSSID = null;
                    online = false;
                    m_ssid.setText("Disconnection");
                    wifi_tv.setText("Disconnection");
                }
            } else {
                connectedSSID = null;
                online = false;
                m_ssid.setText("Disconnection");
                wifi_tv.setText("Disconnection");
            }
        }
    }

    /**
     * Builds the list from cached scan results filtered by is_rx. A new scan is only requested
     * when GPS is on; with GPS off the dialog is shown and the earlier results are still listed.
     * Each bean is marked connected when its SSID equals connectedSSID.
     */
    public void getWifiSSID() {
        if (wifiSSID != null)
            wifiSSID.clear();
        if (wifiMgr == null) {
            wifiMgr= (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // A new list replaces the one that was just cleared, so the adapter built below never
        // shares it with an older adapter.
        wifiSSID = new ArrayList<>();
        final LocationManager systemService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!systemService.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDialog(); // 提示用户开启GPS
        }else {
            currentWifiInfo=wifiMgr.getConnectionInfo();
            wifiMgr.startScan();
        }
        wifiConfigurationList=wifiMgr.getConfiguredNetworks();
        List<ScanResult> scanResults = wifiMgr.getScanResults();
        for(int i = 0;i<scanResults.size();i++){
            if (is_rx(scanResults.get(i).SSID)) {
                // calculateSignalLevel maps the RSSI into 5 buckets, so the stored level runs from
                // 0 to 4.
                int strength = WifiManager.calculateSignalLevel(scanResults.get(i).level, 5);
                wifiBean bean = new wifiBean();
                bean.setWifiSSID(scanResults.get(i).SSID);
                bean.setState(false);
                bean.setLevel(strength);
                if (connectedSSID != null) {
                    if (scanResults.get(i).SSID.equals(connectedSSID)) {
                        bean.setState(true);
                    } else {
                        bean.setState(false);
                    }
                }
                wifiSSID.add(bean);
            }
        }

        // A new adapter is built on every refresh, and the click listener is attached to it each
        // time.
        wifiAdapter = new wifiRecyclerAdatper(MainActivity.this, wifiSSID);
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this);
        if (recyclerView == null) {
            recyclerView = findViewById(R.id.wifi_recyclerView);
        } recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(wifiAdapter);
        wifiAdapter.setOnItemClickLitener(onItemClickLitener);
    }

    private CommandHub mCommandHub;

    /**
     * Registers the state listener only on the first call, guarded by first_conncet. When the
     * client is not connected it asks the application to send service command 1, adding the IP
     * when one is given; a null or empty IP sends the command alone.
     */
    public void connectDevice(String ip) {
        Dbug.i(TAG, "Second, connect device IP="+ip+", isConnected="+ClientManager.getClient().isConnected());
        Dbug.i("123456","MainConnectDevice: "+ClientManager.getClient().isConnected());
        if (first_conncet) {
            first_conncet = false;
            ClientManager.getClient().registerConnectStateListener(deviceConnectStateListener);
        }
        if (!ClientManager.getClient().isConnected()) {
            Dbug.i("123456","MainConnectDevice: !isConnected");
            if (TextUtils.isEmpty(ip)) {
                mApplication.sendCommandToService(1);
            } else {
                mApplication.sendCommandToService(1, ip);

            }
        }

    }

    /**
     * Sends the app version to the device; response code 1 is success and anything else is logged.
     * Called when the device reports connected, for holdHandler message 13 and ten seconds after
     * an upload finishes.
     */
    public void TryToAppAccess() {
        Dbug.i("123456","TryToAppAccess-main: ");
        ClientManager.getClient().tryToAccessDevice(String.valueOf(mApplication.getAppVersion()), new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if(code != 1) {
                    Dbug.e(TAG, "Send failed!!!");
                }else {
                    Dbug.i("123456","TryToAppAccess-main-success: ");
                }
            }
        });
    }

    /**
     * Cleared by the first connectDevice call, so the listener is registered once per activity;
     * onDestroy unregisters it.
     */
    boolean first_conncet = true;

    /**
     * Starts the socket service only when CommandHub reports its socket inactive, so repeated
     * wifi_scan calls do not send duplicate start commands.
     */
    public void initSocket() {
        boolean isSocketActive = CommandHub.getInstance().isActive();
        if (!isSocketActive){
           System.out.println("service 指令发送");
            sendCommandToService(1);
        }
    }

    /**
     * Sends cmd as the "service_command" extra to CommunicationService.
     */
    public void sendCommandToService(int cmd) {
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", cmd);
        MainApplication.sendToService(getApplicationContext(), intent);
    }



    private int handle;
    /**
     * Iterates the SDK search until searchNextDev returns non-zero, reusing searchResult as the
     * output holder. Each alive device replaces wifiMap, so only the last alive device is left in
     * it; the handle is closed afterwards.
     */
    private void searchDevList() {
        System.out.println("serch list");
        handle = FHSDK.searchDev();
        if (handle == 0) {
            System.out.println("handle ==0");
        }
        while (FHSDK.searchNextDev(handle, searchResult) == 0) {
            if (searchResult.isAlive > 0) {
                wifiMap = new HashMap <String, String>();
                wifiMap.put("mac",searchResult.devName);
                wifiMap.put("ip",searchResult.devIP);
                wifiMap.put("port",searchResult.port);
            }
            else {
                System.out.println("小于0");
            }
        }
        System.out.println("收缩不到");
        FHSDK.searchDevClose(handle);
    }

    /**
     * SSID of the connected device network, or null; getWifiSSID uses it to mark the connected
     * row.
     */
    private String connectedSSID=null;
    private GpsDialog mUpdateDialog;

    //以下用于连接无密码的wifi
    public boolean connectWifiNoPassword(WifiManager mWifiManager, String ssid) {
        // Configures an open network: the SSID is wrapped in quotes as WifiConfiguration expects,
        // key management is NONE, and RSN with TKIP and CCMP pairwise ciphers is allowed.
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = ("\"" + ssid + "\"");
        configuration.status = WifiConfiguration.Status.ENABLED;
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        // addNetwork returns -1 when it fails. enableNetwork with true as its second argument also
        // disables the other configured networks, and its result is returned.
        int networkId = mWifiManager.addNetwork(configuration);
        boolean status = mWifiManager.enableNetwork(networkId, true);
        return status;
    }

    /**
     * Runs on every return to the screen: prompts for GPS, refreshes the SSID without resetting
     * the client, restores the mode radio state and reloads strings only when the stored language
     * differs from languageMode.
     */
    @Override
    protected  void onStart(){
        super.onStart();
        final LocationManager systemService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!systemService.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDialog(); // 提示用户开启GPS
        }
        // reset is false, so an existing device connection is kept.
        wifi_scan(false);
        setRadioListener();
        SharedPreferences share = getSharedPreferences("data", Activity.MODE_PRIVATE);
        int language=share.getInt ("languageMode",MainApplication.getApplication().getCountry()?0:1);
        flight=share.getBoolean("flight",true);
        editor=share.edit();
        //设置语言
        if (languageMode!=language) {
            languageMode=language;
            setLanguage.setLanguage(language);
            refresh();
        }
    }
    /**
     * Stops the control loop, which a calibration may have started, and records camera type 1 in
     * the device settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!ClientManager.getClient().isConnected()){
        }

        if (holdHandler == null) {
            holdHandler = new Handler();
        }
        mApplication.getDeviceSettingInfo().setCameraType(1);
        isPause = false;
        mHandler.removeCallbacks(rcRunnable);

    }
    /**
     * Only sets isPause; rcRunnable keeps rescheduling but skips sending until onResume clears it.
     */
    @Override
    protected void onStop() {
        isPause = true;
        super.onStop();
    }
    /**
     * Stops both communication services, drops the receiver and every pending task on both
     * handlers, then releases the GPS UDP client, the device client and the UDP manager. The state
     * listener is unregistered before the client is closed and released.
     */
    @Override
    protected void onDestroy() {
        Dbug.i("123456", "destroy main");
        stopService(new Intent(this, com.garmelor.service.hdservice.CommunicationService.class));
        stopService(new Intent(this, CommunicationService.class));
        handle=0;
        searchResult=null;
        if (mReceiver != null) {
            getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (holdHandler != null) {
            holdHandler.removeCallbacks(holdRunnable);
        }
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        UDPClientGPS.getInstance().releaseListener();
        UDPClientGPS.getInstance().closeGpsUdp();
        ClientManager.getClient().unregisterConnectStateListener(deviceConnectStateListener);
        ClientManager.getClient().close();
        ClientManager.release();
        UDPClientManager.release();
        super.onDestroy();
    }
    /**
     * Stores the display size in pixels on the application, where other screens can read it.
     */
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        mApplication.screenHeight = point.y;
        mApplication.screenWidth = point.x;
    }
    /**
     * 切换语言后刷新Activity中的UI
     */
    private void refresh() {
        // Reloads every label from resources after the locale changes; getEdit and onStart call
        // it.
        startBtn_hfufo.setText(R.string.start_hf);
        mian_setting.setText(R.string.Setting);
        mian_setting_jx.setText(R.string.Setting);
        main_help.setText(R.string.help);
        openwifi.setText(R.string.open_wifi);
        startBtn.setText(R.string.start_hf);
        mian_start_jx.setText(R.string.start_hf);
        celibrationBtn.setText(R.string.calibration);
        flight_mode_layout.setText(R.string.flight_mode);
        master_mode_layout.setText(R.string.master_mode);
    }

    /**
     * Reads "mFrameCacheNum" from "transInfo" as a string: missing or empty yields 3, and "5"
     * yields 5. A non-numeric stored value makes parseInt throw NumberFormatException.
     */
    public int getFrameCacheNum() {
        int mFrameCacheNum = 3;
        SharedPreferences sp = getSharedPreferences("transInfo", this.MODE_PRIVATE);
        if (sp != null) {
            if ("".equals(sp.getString("mFrameCacheNum", "3"))) {
                mFrameCacheNum = 3;
            } else {
                mFrameCacheNum = Integer.parseInt(sp.getString("mFrameCacheNum", "3"));
            }
        }
        return mFrameCacheNum;
    }

    /**
     * Returns the stored "transMode", or 1 when missing; both branches return the stored value, so
     * a stored 2 comes back as 2.
     */
    public int getTransMode() {
        int mTransMode = 1;
        SharedPreferences sp = getSharedPreferences("transInfo", this.MODE_PRIVATE);
        if (sp != null) {
            if (1 == sp.getInt("transMode", 1)) {
                mTransMode = 1;
            } else {
                mTransMode = sp.getInt("transMode", 0);
            }
        }
        return mTransMode;
    }

    /**
     * Three start buttons share startBtnClick.
     */
    @OnClick(R.id.startBtn)
    private void startBtnClick(View view) {
        startBtnClick();
    }

    @OnClick(R.id.start_jxrc)
    private void startJXClick(View view) {
        startBtnClick();
    }

    @OnClick(R.id.startBtn_hfufo)
    private void startBtnHFClick(View view) {
        startBtnClick();
    }

    boolean firstStart = true;

    /**
     * Stops any calibration loop, ignores taps within 1500 ms and picks a screen from news.
     * Non-device networks open the HD screen offline. HD networks open it only once
     * MainApplication reports a connection; otherwise a toast is shown and a connect is started.
     * Other device networks open ManualCtrlActivity. news is filled by wifi_scan, which onStart
     * runs before any tap.
     */
    private void startBtnClick() {
        mHandler.removeCallbacks(rcRunnable);
        if (AppUtils.isFastDoubleClick(1500)) {
            return;
        }
        if (!is_rx(news)){
            startActivity(new Intent(MainActivity.this, HDManualCtrlActivity.class).putExtra("online", false));
        }else if (ishd(news)) {
            if (!mApplication.getConncetion()) {
                Toast.makeText(getApplicationContext(), R.string.connecting, Toast.LENGTH_SHORT).show();
                if (!ClientManager.getClient().isConnected()){
                    connectDevice(null);
                }
            } else {
                if (firstStart) {
                    firstStart = false;
                }
                startActivity(new Intent(MainActivity.this, HDManualCtrlActivity.class).putExtra("online", online));
            }

        } else {
            startActivity(new Intent(MainActivity.this, ManualCtrlActivity.class).putExtra("online", online));
        }
    }

    /**
     * Mirrors the Wi-Fi switch: set from the real state by refreshWifi and scanWIFI, flipped by
     * openWIFI and cleared when Wi-Fi is disabled.
     */
    boolean open=false;
    @OnClick(R.id.openwifi)
    private void openWIFISetting(View view) {
        isOK = true;
        Intent intent=new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    @OnClick(R.id.albumBtn)
    private void albumBtnClick(View view) {
        RxAlbumDialog rxAlbumDialog = new RxAlbumDialog(this);
        rxAlbumDialog.show();
    }
    @OnClick(R.id.main_help)
    private void toHelp(View view) {
        startActivity(new Intent(this, com.garmelor.rxdrone.PdfActivity.class));
    }
    @OnClick(R.id.mian_setting_hfufo)
    private void toHFSet(View view) {
        goToSetting();
    }
    @OnClick(R.id.mian_setting_jx)
    private void toJXSet(View view) {
        goToSetting();
    }
    @OnClick(R.id.mian_setting)
    private void toSet(View view) {
        goToSetting();
    }

    /**
     * video_type is 1 for HD networks and 0 otherwise; the ishd call also updates type.
     */
    private void goToSetting() {
        if (ishd(news)){
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            intent.putExtra("video_type", 1);
            startActivity(intent);
        }else {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            intent.putExtra("video_type", 0);
            startActivity(intent);
        }
    }


    /**
     * Syncs the switch image and the list with the real Wi-Fi state, scanning only when Wi-Fi is
     * not disabled; taps within 1000 ms are ignored.
     */
    @OnClick(R.id.wifi_open_img)
    private void refreshWifi(View view) {
        if (!AppUtils.isFastDoubleClick(1000)) {
            int status=wifiMgr.getWifiState();
            if (status==WifiManager.WIFI_STATE_DISABLED) {
                openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
                recyclerView.setVisibility(View.GONE);
                open=false;
            }else{
                openWIFI.setImageResource(R.drawable.btn_switch);
                recyclerView.setVisibility(View.VISIBLE);
                getWifiSSID();
                open=true;
            }
        }
    }

    /**
     * Flips open and turns Wi-Fi on or off to match. The image changes at once, and the receiver
     * updates it again when WIFI_STATE_CHANGED_ACTION arrives.
     */
    @OnClick(R.id.wifi_open_btn)
    private void openWIFI(View view) {
        if (wifiMgr==null){
            wifiMgr= (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        if (!AppUtils.isFastDoubleClick(1000)) {
            open=!open;
            if(open){
                ToastUtils.show(mApplication.getString(R.string.opening_wifi));
                openWIFI.setImageResource(R.drawable.btn_switch);
                recyclerView.setVisibility(View.VISIBLE);
                wifiMgr.setWifiEnabled(true);
            }else{
                openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
                recyclerView.setVisibility(View.GONE);
                wifiMgr.setWifiEnabled(false);
            }
        }
    }

    /**
     * Toggles the drop-down. Opening it reads the Wi-Fi state the same way refreshWifi does;
     * closing hides both the drop-down and the list. There is no double-tap guard here.
     */
    @OnClick(R.id.drop_down_img)
    private void scanWIFI(View view) {
        scan=!scan;
        if (scan){
            scanWIFI.setImageResource(R.drawable.icon_the_drop_up);
            chooseWIFI.setVisibility(View.VISIBLE);
            int status=wifiMgr.getWifiState();
            System.out.print("wifi状态 ="+status);
            if (status==WifiManager.WIFI_STATE_DISABLED) {
                openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
                recyclerView.setVisibility(View.GONE);
                open=false;
            }else{
                openWIFI.setImageResource(R.drawable.btn_switch);
                recyclerView.setVisibility(View.VISIBLE);
                getWifiSSID();
                open=true;
            }
        }
        else{
            scanWIFI.setImageResource(R.drawable.icon_the_drop_down);
            chooseWIFI.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }


    /*点击Item*/
    private wifiRecyclerAdatper.OnItemClickLitener onItemClickLitener = new wifiRecyclerAdatper.OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {
            // Connects to the tapped SSID. The literal "password" only passes the non-empty check
            // in addNetWorkAndConnectOnAndroidM, because the configuration it builds uses no key.
            // On success wifi_scan(true) reclassifies the network and reconnects.
            if (wifiSSID != null) {
                if (wifiMgr == null){
                    wifiMgr=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);}
                wifi_tv.setText(R.string.connecting_to_device);
                boolean status = addNetWorkAndConnectOnAndroidM(wifiMgr,wifiConfigurationList, wifiSSID.get(position).getWifiSSID(), "password");
                if (status) {
                    wifi_scan(true);
                }else {
                    ToastUtils.show(R.string.connecterror);
                    wifi_tv.setText("WIFI Disconnect");
                }
            }
        }
    };

    /**
     * Runs on the main thread for the actions registered in initReceiver and updates both the UI
     * and MainApplication state.
     */
    private class MenuBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            switch (action) {
                case "STOP_SEND_DATA":
                    mHandler.removeCallbacks(rcRunnable);
                    // 继续执行下面的状态请求
                case "com.jieli.dvflying_init_ctp_socket_success":
                    // After the socket comes up, status items 0001, 0027 and 0009 are requested in
                    // that order.
                    Toast.makeText(getApplicationContext(), R.string.connectsucces, Toast.LENGTH_LONG).show();
                    mCommandHub.requestStatus("1", "0001");
                    mCommandHub.requestStatus("1", "0027");
                    mCommandHub.requestStatus("1", "0009");
                    break;
                case "com.jieli.dvflying_device_connection_error":
                    Toast.makeText(getApplicationContext(), R.string.connecterror, Toast.LENGTH_LONG).show();
                    break;
                case "com.jieli.dvflying_device_wifi_disconnect":
                    Toast.makeText(getApplicationContext(), R.string.disconnect, Toast.LENGTH_LONG).show();
                    Dbug.i("123456", "onReceive: 连接断开");
                    break;
                case "com.jieli.dvflying_sdcard_state": {
                    System.out.println("sd卡的状态");
                    StateInfo stateInfo = (StateInfo)intent.getSerializableExtra("sdcard_state");
                    // "-403" is the default when no state arrives, and onMountState ignores it
                    // like any unknown value. With one param only the state is set; with two or
                    // more, the second becomes msg.
                    String mountState = "-403";
                    String msg = null;
                    if (stateInfo != null) {
                        if (stateInfo.getParam().length >= 2) {
                            mountState = stateInfo.getParam()[0];
                            msg = stateInfo.getParam()[1];
                        } else if (stateInfo.getParam().length == 1) {
                            mountState = stateInfo.getParam()[0];
                        }
                    }
                    onMountState(mountState, msg);
                }
                break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION: { //wifi连接上与否
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_ENABLED:
                            openWIFI.setImageResource(R.drawable.btn_switch);
                            Dbug.i("123456", "WIFI_STATE_ENABLED: ");
                            break;
                        // Disabling Wi-Fi drops the device session, tells other screens through a
                        // "net_lost" broadcast with Heartbeat false and hides the list; execution
                        // then runs into the WIFI_STATE_ENABLING case, which only breaks.
                        case WifiManager.WIFI_STATE_DISABLED:
                            mApplication.connectedWifi = false;
                            connectedSSID = null;
                            mApplication.stopConnection();
                            Intent intentNet =new Intent();
                            intentNet.setAction("net_lost");
                            intentNet.putExtra("Heartbeat", false);
                            getApplicationContext().sendBroadcast(intentNet);
                            wifi_tv.setText("WiFi disconnection");
                            MainApplication.getApplication().setConncetion(false);
                            open=false;
                            openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
                            if(recyclerView!=null) {recyclerView.setVisibility(View.GONE);}
                        case WifiManager.WIFI_STATE_ENABLING:
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            break;
                    }
                    break;
                }
                // Only the CONNECTED state counts. On connect the SSID is reclassified with reset
                // and "net_connect" is broadcast; any other state closes the socket, broadcasts
                // "net_lost" and resets news to "unknow" and online to false, which later start
                // taps read.
                case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra) {
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        NetworkInfo.State state = networkInfo.getState();
                        boolean isConnected = state == NetworkInfo.State.CONNECTED;
                        Dbug.e(TAG, "isConnected:" + isConnected);//显示网络连接状态
                        if (isConnected ) {
                            mApplication.connectedWifi = true;
                            Dbug.i("123456","NETWORK isConnected, 已连接: ");
                            wifi_scan(true);
                            Intent intentNet =new Intent();
                            intentNet.setAction("net_connect");
                            getApplicationContext().sendBroadcast(intentNet);
                        } else {
                            mApplication.connectedWifi = false;
                            Dbug.i("123456","NETWORK Disconnection-STATE_CHANGED: 断开 ");
                            ToastUtils.show(R.string.disconnect);
                            connectedSSID = null;
                            if (mApplication != null) {
                                mApplication.CloseSocket();
                            }
                            Intent intentNet =new Intent();
                            intentNet.setAction("net_lost");
                            intentNet.putExtra("Heartbeat", false);
                            getApplicationContext().sendBroadcast(intentNet);
                            news = "unknow";
                            online = false;
                            m_ssid.setText("Disconnection");
                            MainApplication.getApplication().setConncetion(false);

                        }
                    }
                }
                break;
                // A connected and available Wi-Fi or mobile network returns early; any other
                // reported state clears connectedWifi.
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    NetworkInfo mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (null != mNetworkInfo) {
                        if (NetworkInfo.State.CONNECTED == mNetworkInfo.getState() && mNetworkInfo.isAvailable()) {
                            if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                                    mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                Dbug.i("123456","CONNECTIVITY_ACTION: 连上");
                                return;

                            }
                        } else {
                            mApplication.connectedWifi = false;
                            Dbug.i("123456","CONNECTIVITY="+mNetworkInfo.getType() + "断开");

                        }
                    }
                    break;
                // allow_access defaults to false, so a missing extra shows the refused message.
                case "com.jieli.dvflying_dev_access": {
                    boolean isAllow = intent.getBooleanExtra("allow_access", false);
                    Dbug.w(TAG, "isAllow : " + isAllow);
                    if (isAllow) {
                        mApplication.showToastShort(R.string.connectsucces);
                    } else {
                        mApplication.showToastShort(R.string.dev_refused_access);
                    }
                    break;
                }
            }
        }
    }

    /**
     * "1" marks the card present and shows a toast, "0" marks it absent, and "-1" or any other
     * value changes nothing.
     */
    public void onMountState(String state, String progress) {
        switch (state) {
            case "-1":
                break;
            case "0":
                mApplication.setSdcardExist(false);
                break;
            case "1":
                mApplication.setSdcardExist(true);
                ToastUtils.show(mApplication.getString(R.string.sdcard_online));
                break;
            default:
                break;
        }

    }

    /**
     * Open state of the Wi-Fi drop-down, flipped by scanWIFI.
     */
    private boolean scan = false;
    int i = 0;

    /**
     * Code 0 requests app access unless AppUtils.isFastDoubleClick(800) reports a repeat; all
     * other codes are only logged.
     */
    private final OnConnectStateListener deviceConnectStateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(final Integer code) {
            Dbug.i(TAG, "--onStateChanged-- " + Constants.getConnectDescription(code));
            switch (code) {
                case 0: // 设备已连接
                    Dbug.i("123456","DEVICE_STATE_CONNECTED-Main: ");
                    if (!AppUtils.isFastDoubleClick(800)) {
                        TryToAppAccess();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cleared after the first attempt made with mounted storage, so the native init runs at most
     * once per activity.
     */
    private boolean initOpencv = true;

    private void showUI() {
        // 目前固定使用第一种布局
        switch (0) {
            // Shows the button row, help and the Wi-Fi entry and label, and hides main_in, view11
            // and view12.
            case 0://wifi
                btnRL_garmelor.setVisibility(View.VISIBLE);
                main_help.setVisibility(View.VISIBLE);
                main_in.setVisibility(View.GONE);
                view11.setVisibility(View.GONE);
                view12.setVisibility(View.GONE);
                openwifi.setVisibility(View.VISIBLE);
                m_ssid.setVisibility(View.VISIBLE);
                break;
            case 5://wifi
                btnRL_garmelor.setVisibility(View.VISIBLE);
                main_help.setVisibility(View.GONE);
                main_in.setVisibility(View.INVISIBLE);
                view11.setVisibility(View.INVISIBLE);
                view12.setVisibility(View.INVISIBLE);
                openwifi.setVisibility(View.VISIBLE);
                m_ssid.setVisibility(View.VISIBLE);
                break;
            case 6://wifi
                main_help.setVisibility(View.GONE);
                main_in.setVisibility(View.VISIBLE);
                view11.setVisibility(View.VISIBLE);
                view12.setVisibility(View.VISIBLE);
                btnRL_garmelor.setVisibility(View.VISIBLE);
                openwifi.setVisibility(View.VISIBLE);
                m_ssid.setVisibility(View.VISIBLE);
                break;
            case 1:// wifi
                btnRL_garmelor.setVisibility(View.VISIBLE);
                main_help.setVisibility(View.GONE);
                main_in.setVisibility(View.INVISIBLE);
                view11.setVisibility(View.INVISIBLE);
                view12.setVisibility(View.INVISIBLE);
                openwifi.setVisibility(View.VISIBLE);
                m_ssid.setVisibility(View.VISIBLE);
                break;
            case 2:
                btnRL_hfufo.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.VISIBLE);
                mian_setting_hfufo.setVisibility(View.VISIBLE);
                wifi_layout.setVisibility(View.VISIBLE);
                break;
            case 3:
                //第三个图标
                btnRL_garmelor.setVisibility(View.GONE);
                setting_jxrc.setVisibility(View.VISIBLE);
                start_jxrc.setVisibility(View.VISIBLE);
                openwifi.setVisibility(View.VISIBLE);
                m_ssid.setVisibility(View.VISIBLE);
                break;
        }
    }

    ProgressDialog pDialog;

    /**
     * Creates a new indeterminate dialog on each call; only the latest is kept in pDialog, so
     * closeProgressDialog dismisses just that one.
     */
    private void openProgressDialog(String title, String msg) {

        pDialog = new ProgressDialog(this);

        pDialog.setTitle(title);

        pDialog.setMessage(msg);

        pDialog.setIndeterminate(true);

        pDialog.show();

    }

    /**
     * Does nothing when no dialog exists or when it is already hidden.
     */
    private void closeProgressDialog() {

        if (pDialog != null && pDialog.isShowing()) {

            pDialog.dismiss();

        }

    }

    /**
     * 更新提示框
     */
    private void showNormalDialog() {
        // The dialog is built once and reused: confirming starts the upload, and declining sets
        // isOK false.
        if (mUpdateDialog == null) {
            mUpdateDialog = new GpsDialog(this, new GpsDialog.DialogListener() {
                @Override
                public void on_dialog_listener(boolean ok) {
                    if (ok) {
                        udateDevice();
                    } else {
                        isOK = false;
                    }
                }
            });
        }
        mUpdateDialog.setdTitle(R.string.update_tip_m);
        mUpdateDialog.setdMessage(R.string.update_warn);
        mUpdateDialog.setdPositiveButton(R.string.submit);
        mUpdateDialog.setdNegativeButton(R.string.cancel);
        mUpdateDialog.show();

    }

    /**
     * Shows the app version name with the update hint and keeps the dialog in dialogUpdate.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(MainActivity.this);
        normalDialog.setIcon(R.drawable.icon_gcoding);
        normalDialog.setTitle(mApplication.getString(R.string.app_version) + "  " + mApplication.getAppVersionName());
        normalDialog.setMessage(mApplication.getString(R.string.update_tip));
        dialogUpdate = normalDialog.show();
    }

    /**
     * 弹出提示框，开启GPS
     */
    private void showGPSDialog() {
        // A new dialog is built on each call; confirming opens the location settings with request
        // code 0.
        gpsUpdate = new GpsDialog(this, new GpsDialog.DialogListener() {
            @Override
            public void on_dialog_listener(boolean ok) {
                if (ok) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
                }
            }
        });
        gpsUpdate.show();
    }


    /**
     * Shows the progress dialog first, then uploads on a background thread; UploadFileThread
     * reports back through mHandler, whose cases close the dialog.
     */
    public void udateDevice() {
        openProgressDialog(getString(R.string.update_tip_m), getString(R.string.update_uploading));
        new Thread(new UploadFileThread(this)).start();
    }

    /**
     * Handles upload results (MSG_UPLOAD_FINISH and MSG_UPLOAD_FAILED, as sent by
     * UploadFileThread) and message 260. It also runs rcRunnable, udateRunnable and the delayed
     * dialog steps. It always returns false, so Handler.handleMessage still runs after it.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Success is reported after a delay: "dialog" is dismissed after 8 s, then after
                // 10 s the progress dialog closes, a toast shows and access is requested again.
                case MSG_UPLOAD_FINISH: {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                            TryToAppAccess();
                        }
                    }, 10000);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();
                        }
                    }, 8000);
                    break;
                }
                // Failure closes the progress dialog after 1 s and dismisses "dialog" at once.
                case MSG_UPLOAD_FAILED: {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            MainApplication.getApplication().showToastLong(R.string.update_fail);
                        }
                    }, 1000);
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    break;
                }
                // Message 260 carries a String in obj that is compared with the localized upload
                // result strings; any other text is ignored. Success sends command 0035 with value
                // 1 and closes the progress dialog after 8 s; failure sets check and closes it at
                // once.
                case 260: {
                    String infor = (String) msg.obj;
                    if (infor != null) {
                        if (infor.equals(getString(R.string.upload_file_success))) {
                            Dbug.e(TAG, "upload_file_success == 2333333");
                            CommandHub.getInstance().sendCommand("1", "0035", "1");
                            check = false;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    Toast.makeText(getApplicationContext(), getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                                    check = false;
                                }
                            }, 8000);
                        } else if (infor.equals(getString(R.string.upload_file_failed))) {
                            Dbug.e(TAG, "upload_file_failed == 555555");
                            check = true;
                            closeProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
            }
            return false;
        }
    });


    /**
     * ssid and password must both be non-empty, otherwise the result is false. A saved
     * configuration for the quoted SSID is enabled as it is; otherwise a fresh open configuration
     * is added and enabled. password is never placed in the configuration.
     */
    public boolean addNetWorkAndConnectOnAndroidM(WifiManager mWifiManager, List<WifiConfiguration>  ConfigurationList, String ssid, String password) {
        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(password)) {
            WifiConfiguration tempConfig= isWifiConfigurationSaved(ConfigurationList,ssid);
            if (tempConfig != null) {
                return mWifiManager.enableNetwork(tempConfig.networkId, true);
            } else {
                WifiConfiguration wifiConfig = setWifiParams(mWifiManager,ConfigurationList,ssid);
                int wcgID = mWifiManager.addNetwork(wifiConfig);
                return mWifiManager.enableNetwork(wcgID, true);
            }
        }
        return false;
    }
    /**
     * Compares each saved SSID with the quoted name, so "HD-01" matches "\"HD-01\"". A null list
     * is replaced by the manager's saved networks; the first match is returned, or null when none
     * matches.
     */
    private WifiConfiguration isWifiConfigurationSaved(List<WifiConfiguration> ConfigurationList,String SSID) {
        if(ConfigurationList==null){ConfigurationList=wifiMgr.getConfiguredNetworks();}
            for (WifiConfiguration temp : ConfigurationList) {
                if (!TextUtils.isEmpty(temp.SSID)) {
                    if (temp.SSID.equals("\"" + SSID + "\"")) {
                        return temp;
                    }
                }
        }
        return null;
    }

    /**
     * Removes every saved network with the same quoted SSID, then returns an open, non-hidden
     * configuration. ConfigurationList is iterated directly, so it must not be null.
     */
    public WifiConfiguration setWifiParams(WifiManager mWifiManager,List<WifiConfiguration> ConfigurationList,String ssid) {
        WifiConfiguration apConfig = new WifiConfiguration();
        apConfig.allowedAuthAlgorithms.clear();
        apConfig.allowedGroupCiphers.clear();
        apConfig.allowedKeyManagement.clear();
        apConfig.allowedPairwiseCiphers.clear();
        apConfig.allowedProtocols.clear();

        for(WifiConfiguration temp:ConfigurationList) {
            if(!TextUtils.isEmpty(temp.SSID)) {
                if (temp.SSID.equals("\"" + ssid + "\"")) {
                    mWifiManager.removeNetwork(temp.networkId);
                }
            }
        }
        apConfig.SSID = "\"" + ssid + "\"";
        apConfig.hiddenSSID = false;

        apConfig.status = WifiConfiguration.Status.ENABLED;

        apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        return apConfig;
    }

    /**
     * Looks up a saved network by quoted SSID in a fresh getConfiguredNetworks list and returns
     * null when none matches.
     */
    private WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = wifiMgr.getConfiguredNetworks();

        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Builds an open configuration with all cipher sets cleared and only KeyMgmt.NONE set.
     */
    private WifiConfiguration createWifiInfo(String SSID) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    /**
     * Like createWifiInfo, but marks the network hidden, so scans for it use a probe request that
     * names the SSID.
     */
    public static WifiConfiguration createWifiConfiguration(String SSID) {

        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.allowedKeyManagement.clear();//无密码
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.hiddenSSID = true;//隐藏WiFi
        wifiConfiguration.SSID = "\"" + SSID + "\"";
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return wifiConfiguration;
    }

    /**
     * Sent by UploadFileThread.
     */
    static final int MSG_UPLOAD_FINISH = 0x0100;
    /**
     * 0x0100 is 256 and 0x0101 is 257, so neither collides with the 260 case in mHandler.
     */
    static final int MSG_UPLOAD_FAILED = 0x0101;

    /**
     * Firmware check posted by checkUdate(). It does nothing unless type is non-zero, which ishd
     * sets for HD devices. It picks the expected version string from letters in the reported
     * version and records the matching upload choice in FTPClientUtil: 0 to 3, or -1 when nothing
     * matches. It then sets check, and shows the update dialog, when the versions differ.
     */
    private Runnable udateRunnable = new Runnable() {
        @Override
        public void run() {
            Dbug.i("MainActivity", "打开对话框");
            if (type != 0) {
                // A null version, or one containing "null", ends the check without touching
                // FTPClientUtil.
                String deviceVersion = AppUtils.getDeviceVersion(type);
                if (deviceVersion == null || deviceVersion.contains("null")) {
                    return;
                }
                //检测机子的固件是否一直,
                String phoneVersion;
                // Example: a version containing "F" or "f" together with "X" selects upload choice
                // 0 and is compared with the first string; with "F" but neither "X" nor "H", the
                // choice becomes -1 and no dialog appears.
                if (deviceVersion.contains("F") || deviceVersion.contains("f")) {
                    if (deviceVersion.contains("X")) {
                        phoneVersion = "63.13.X4T16.QTF";
                        FTPClientUtil.getInstance().setChooseType(0);
                    } else if (deviceVersion.contains("H")) {
                        phoneVersion = "63.10.H4T17.QTF";
                        FTPClientUtil.getInstance().setChooseType(1);
                    } else {
                        FTPClientUtil.getInstance().setChooseType(-1);
                        return;
                    }
                } else {
                    if (deviceVersion.contains("QM")) {
                        if (deviceVersion.contains("X")) {
                            phoneVersion = "63.10.X4T11.QM";
                            FTPClientUtil.getInstance().setChooseType(2);
                        } else if (deviceVersion.contains("H")) {
                            phoneVersion = "63.10.H4T11.QM";
                            FTPClientUtil.getInstance().setChooseType(3);
                        } else {
                            FTPClientUtil.getInstance().setChooseType(-1);
                            return;
                        }
                    } else {
                        FTPClientUtil.getInstance().setChooseType(-1);
                        return;
                    }
                }
                // Only an exact string match counts as current; any other difference, including
                // letter case, opens the update dialog.
                if (!deviceVersion.equals(phoneVersion)) {
                    check = true;
                    showNormalDialog();
                } else {
                    check = false;
                }
            }
        }
    };

    /**
     * Posted 1500 ms after a calibration to end it. It clears both protocol1 flags when the client
     * is connected; for is52 networks it also sends the two command codes that celibration sends
     * with "1", this time with "0".
     */
    Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            if (ClientManager.getClient().isConnected()) {
                protocol1.clearFlag1();
                protocol1.clearFlag2();
            }
            if (AppUtils.is52(news)) {
                mCommandHub.sendCommand("3", "068", "0");
                mCommandHub.sendCommand("3", "0129", "0");
                protocol1.clearFlag1();
                protocol1.clearFlag2();
            }
        }
    };

    boolean isOncreate = true;

    /**
     * Sends the current protocol1 packet every 100 ms, about ten times a second. With the client
     * connected it goes over UDP only when the UDP client is connected; otherwise, when online, it
     * goes through CommandHub as command 0139. It keeps rescheduling while paused until onResume,
     * startBtnClick, STOP_SEND_DATA or onDestroy removes it.
     */
    private Runnable rcRunnable = new Runnable() {
        @Override
        public void run() {
            SettingCmd settingCmd = new SettingCmd();
            settingCmd.setTopic("FLIGHT_CONTROL");
            settingCmd.setOperation("PUT");
            String cmd = Protocol1.toHex(protocol1.packaging());
            settingCmd.setParams("DRONE_DATA", cmd);
            if (!isPause) {
                if (ClientManager.getClient().isConnected()) {
                    System.out.println("一直发送的指令111:" + Protocol1.toHex(protocol1.packaging()));
                    if (UDPClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(settingCmd, new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {

                            }
                        });
                    }

                } else {
                    if (online) {//在线
                        if (!ClientManager.getClient().isConnected())
                            mCommandHub.sendCommand("3", "0139", Protocol1.toHex(protocol1.packaging()));
                    }
                }
            }
            // Removing before posting keeps a single chain even when celibration posts rcRunnable
            // again.
            mHandler.removeCallbacks(rcRunnable);
            mHandler.postDelayed(rcRunnable, 100);
        }
    };
    /**
     * Packet state shared by celibration, rcRunnable, holdRunnable and sendControlCmd; packaging
     * serializes its current state, which toHex then encodes.
     */
    private Protocol1 protocol1 = new Protocol1();
    /**
     * Replaces any pending check with one 1200 ms later, so several calls in quick succession run
     * the check once.
     */
    private void checkUdate() {
        mHandler.removeCallbacks(udateRunnable);
        mHandler.postDelayed(udateRunnable, 1200);
    }

    /**
     * Sends one packet over UDP without checking the UDP connection and ignores the response code.
     */
    private void sendControlCmd() {
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("FLIGHT_CONTROL");
        settingCmd.setOperation("PUT");
        settingCmd.setParams("DRONE_DATA",Protocol1.toHex(protocol1.packaging()));
        UDPClientManager.getClient().tryToPut(settingCmd, new SendResponse() {
            @Override
            public void onResponse(Integer code) {
            }
        });
    }

    /**
     * Puts protocol1 into calibration, starts the 100 ms loop and sends once right away: through
     * CommandHub when news is exactly "wifi_camera", otherwise over UDP when the client is
     * connected. holdRunnable is moved to 1500 ms after this tap, so repeated taps extend the
     * window.
     */
    @OnClick(R.id.celibrationBtn)
    private void celibration(View view) {
        protocol1.calibration();
        mHandler.post(rcRunnable);
        if (news.equals("wifi_camera")) {
            mCommandHub.sendCommand("3", "068", "1");
            mCommandHub.sendCommand("3", "0129", "1");
            mCommandHub.sendCommand("3", "0139", Protocol1.toHex(protocol1.packaging()));
        } else {
            if (ClientManager.getClient().isConnected()) {
                sendControlCmd();
            }
        }
        if (holdHandler != null) {
            holdHandler.removeCallbacks(holdRunnable);
            holdHandler.postDelayed(holdRunnable, 1500);
        }
    }

    /**
     * Needs mounted external storage; the native init receives the storage root plus "/app". The
     * flag is cleared even when the JNI call throws, so a failed init is not retried.
     */
    private void initOpencv(){
        if (initOpencv){
            boolean flag = Environment.getExternalStorageState()
                    .equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
            if (flag) {
                String sdurl = Environment.getExternalStorageDirectory()
                        .toString()+"/app";

                try{
                    openCVJni.DeteFaceAndPlamInit(sdurl);
                }catch (Exception e){
                    Dbug.i("123456","jni error: "+sdurl);
                }
                initOpencv=false;
            }

        }

    }

    /**
     * On SUCCESS copies the raw rpalm and fist resources into rpalm.xml and fist.xml in the
     * app-private "cascade" directory, in 4096-byte chunks; other statuses go to the base class.
     * An IOException stops the copy and is only printed.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {

            switch (status) {
                case LoaderCallbackInterface.SUCCESS:
                    try {
                        InputStream is = getResources().openRawResource(R.raw.rpalm);
                        File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
                        mCascadeFile = new File(cascadeDir, "rpalm.xml");
                        FileOutputStream os = new FileOutputStream(mCascadeFile);

                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                        is.close();                            //输入流关闭
                        os.close();                            //输出流关闭

                        System.out.println("路径" + mCascadeFile.getAbsolutePath());

                        // 手掌检测
                        InputStream palm_is = getResources().openRawResource(R.raw.fist);
                        // getDir returns the same "cascade" directory as above, so both files end
                        // up side by side.
                        File palm_cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
                        palm_mCascadeFile = new File(palm_cascadeDir, "fist.xml");
                        FileOutputStream palm_os = new FileOutputStream(palm_mCascadeFile);

                        byte[] palm_buffer = new byte[4096];
                        int palm_bytesRead;
                        while ((palm_bytesRead = palm_is.read(palm_buffer)) != -1) {
                            palm_os.write(palm_buffer, 0, palm_bytesRead);
                        }
                        palm_is.close();
                        palm_os.close();


                        System.out.println("路径" + palm_mCascadeFile.getAbsolutePath());

                        palm_cascadeDir.delete();
                        cascadeDir.delete();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    super.onManagerConnected(status);
                    break;
            }

        }

    };

}
