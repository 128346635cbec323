package com.fh.util;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

/**
 * The HD device link.
 */
public class ClientManager {
    private static ClientManager client;

    public static synchronized ClientManager getClient() {
        if (client == null) {
            client = new ClientManager();
        }
        return client;
    }

    public static synchronized void release() {
        client = null;
    }

    public boolean isConnected() {
        return false;
    }

    public void close() {
    }

    public void registerConnectStateListener(OnConnectStateListener listener) {
    }

    public void unregisterConnectStateListener(OnConnectStateListener listener) {
    }

    public void tryToAccessDevice(String version, SendResponse response) {
    }

    /** Sends a command to the HD device (the flight screen's camera commands). */
    public void tryToPut(SettingCmd cmd, SendResponse response) {
    }
}
