/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.stream.tools;

import android.text.TextUtils;

import com.jieli.lib.stream.beans.DeviceVersionInfo;

public class ParseHelper {
    /** The device's version text (as stored from its answer), or null when there is none. */
    public static DeviceVersionInfo parseDeviceVersionText(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return null;
        }
        DeviceVersionInfo info = new DeviceVersionInfo();
        info.setFirmwareVersion(text.trim());
        return info;
    }
}
