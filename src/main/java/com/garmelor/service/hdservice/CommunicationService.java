package com.garmelor.service.hdservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.garmelor.rxdrone.MainApplication;

/**
 * The HD link: connects ClientManager (and the UDP control link) to the device, and turns the
 * device's notes into app state and broadcasts: "ACCESS 1/0" sets the connection and is
 * broadcast as "com.jieli.dvflying_dev_access" with "allow_access"; "DESC video firmware" fills
 * the device description.
 */
public class CommunicationService extends Service implements ClientManager.OnNotifyListener {
    private static final String TAG = "HDCommunicationService";
    public static final String EXTRA_COMMAND = "service_command";
    /** The device address; the address setting when missing. */
    public static final String EXTRA_IP = "device_ip";
    public static final int CMD_CONNECT = 1;
    public static final String ACTION_DEV_ACCESS = "com.jieli.dvflying_dev_access";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int cmd = intent == null ? 0 : intent.getIntExtra(EXTRA_COMMAND, 0);
        String ip = intent == null ? null : intent.getStringExtra(EXTRA_IP);
        if (TextUtils.isEmpty(ip)) {
            ip = AppUtils.getDeviceIp();
        }
        Dbug.i(TAG, "command " + cmd + " ip " + ip);
        if (cmd == CMD_CONNECT) {
            ClientManager.getClient().registerNotifyListener(this);
            ClientManager.getClient().connect(ip);
            UDPClientManager.getClient().connect(ip);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onNotify(String topic, String value) {
        MainApplication app = MainApplication.getApplication();
        if ("ACCESS".equals(topic)) {
            boolean allow = "1".equals(value.trim());
            app.setConncetion(allow);
            sendBroadcast(new Intent(ACTION_DEV_ACCESS).putExtra("allow_access", allow));
        } else if ("DESC".equals(topic)) {
            String[] f = value.split(" ", 2);
            app.setDeviceDesc(f.length > 1 ? f[1] : null, "JPEG".equalsIgnoreCase(f[0]));
        }
    }

    @Override
    public void onDestroy() {
        ClientManager.getClient().unregisterNotifyListener(this);
        ClientManager.getClient().close();
        UDPClientManager.getClient().close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
