/*
 * Runs the command-socket link to the device as a started service. A start with command 1
 * registers the service as CommandHub's listener and connects to the device address, and
 * CommandHub reports back through connect, state and disconnect callbacks. Connect results, link
 * loss and SD card state go out as broadcasts, each posted to the main thread; a version report is
 * saved to preferences instead. Destroying the service detaches the listener and closes the hub.
 */
package com.garmelor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.fh.hdutil.AppUtils;
import com.fh.util.Dbug;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.micro.util.PreferencesHelper;

/**
 * The 52 link: opens the CommandHub command socket to the device (int extra "service_command" 1)
 * and turns its events into broadcasts: socket opened, connection error, link lost, SD card
 * state. The device's version text is stored under "device_version_msg" in PreferencesHelper's
 * preferences.
 */
public class CommunicationService extends Service implements CommandHub.OnDeviceListener {
    private static final String TAG = "CommunicationService";
    public static final String EXTRA_COMMAND = "service_command";
    public static final int CMD_CONNECT = 1;
    public static final String ACTION_SOCKET_SUCCESS = "com.jieli.dvflying_init_ctp_socket_success";
    public static final String ACTION_CONNECTION_ERROR = "com.jieli.dvflying_device_connection_error";
    public static final String ACTION_WIFI_DISCONNECT = "com.jieli.dvflying_device_wifi_disconnect";
    public static final String ACTION_SDCARD_STATE = "com.jieli.dvflying_sdcard_state";
    public static final String KEY_DEVICE_VERSION = "device_version_msg";

    /**
     * broadcast() posts every Intent through this handler, so each sendBroadcast runs on the main
     * thread whatever thread the CommandHub callback came on.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives command 0, which does nothing but log.
        int cmd = intent == null ? 0 : intent.getIntExtra(EXTRA_COMMAND, 0);
        Dbug.i(TAG, "command " + cmd);
        if (cmd == CMD_CONNECT) {
            // The listener is set before connect so that the connect result reaches onConnect.
            CommandHub.getInstance().setOnDeviceListener(this);
            CommandHub.getInstance().connect(AppUtils.getDeviceIp());
        }
        // Not sticky: once killed, the service is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onConnect(boolean ok) {
        broadcast(new Intent(ok ? ACTION_SOCKET_SUCCESS : ACTION_CONNECTION_ERROR));
    }

    @Override
    public void onState(StateInfo info) {
        if (CommandHub.CMD_SDCARD_STATE.equals(info.getCmdNumber())) {
            broadcast(new Intent(ACTION_SDCARD_STATE).putExtra("sdcard_state", info));
        } else if (CommandHub.CMD_DEVICE_VERSION.equals(info.getCmdNumber())) {
            // The parameters are joined with ";", so {"a", "b"} is stored as "a;b". An empty array
            // stores null, and putString with null removes the key.
            String text = info.getParam().length > 0 ? TextUtils.join(";", info.getParam()) : null;
            PreferencesHelper.getSharedPreferences(this).edit().putString(KEY_DEVICE_VERSION, text).apply();
        }
    }

    @Override
    public void onDisconnect() {
        broadcast(new Intent(ACTION_WIFI_DISCONNECT));
    }

    private void broadcast(final Intent intent) {
        main.post(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before close, so no event raised while the hub closes reaches a
        // destroyed service.
        CommandHub.getInstance().setOnDeviceListener(null);
        CommandHub.getInstance().close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
