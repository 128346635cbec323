/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.dv.control.utils;

public class Constants {
    /** Connection state codes reported to OnConnectStateListener. */
    public static final int DEVICE_STATE_CONNECTED = 0;
    public static final int DEVICE_STATE_CONNECTION_FAILED = 1;
    public static final int DEVICE_STATE_DISCONNECTED = 2;

    public static String getConnectDescription(int code) {
        switch (code) {
            case DEVICE_STATE_CONNECTED:
                return "connected";
            case DEVICE_STATE_CONNECTION_FAILED:
                return "connection failed";
            case DEVICE_STATE_DISCONNECTED:
                return "disconnected";
            default:
                return "unknown state " + code;
        }
    }
}
