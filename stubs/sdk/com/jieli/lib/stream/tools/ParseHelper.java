/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.beans.DeviceVersionInfo;

public class ParseHelper {
    public static DeviceVersionInfo parseDeviceVersionText(String text) {
        DeviceVersionInfo info = new DeviceVersionInfo();
        info.setFirmwareVersion(text);
        return info;
    }
}
