/*
 * Reads the SSID of the Wi-Fi network the phone has joined through the system WifiManager. It
 * returns an empty string when there is no connection info or no SSID, so callers never get null.
 */
package com.garmelor.widget;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi state.
 */
public class WLANCfg {
    private final WifiManager wifiManager;

    public WLANCfg(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public String getSSID() {
        String ssid = wifiManager.getConnectionInfo() == null ? null : wifiManager.getConnectionInfo().getSSID();
        return ssid == null ? "" : ssid;
    }
}
