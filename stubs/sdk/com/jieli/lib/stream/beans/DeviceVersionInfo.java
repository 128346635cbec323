/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.stream.beans;

public class DeviceVersionInfo {
    private String firmwareVersion;

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
