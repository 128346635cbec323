/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.dv.control.utils;

public class Constants {
    public static String getConnectDescription(int code) {
        return code == 0 ? "connected" : "state " + code;
    }
}
