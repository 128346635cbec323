package com.fh.hdutil;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

/**
 * The UDP control link of the HD device.
 */
public class UDPClientManager {
    private static UDPClientManager client;

    public static synchronized UDPClientManager getClient() {
        if (client == null) {
            client = new UDPClientManager();
        }
        return client;
    }

    public static synchronized void release() {
        client = null;
    }

    public boolean isConnected() {
        return false;
    }

    public void tryToPut(SettingCmd cmd, SendResponse response) {
    }
}
