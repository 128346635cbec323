/*
 * A plain holder for a firmware version string and a camera type number, filled through setters;
 * only the version has a getter here.
 */
package com.garmelor.bean;

/**
 * What the HD device says of itself.
 */
public class DeviceDesc {
    private String firmware_version;
    private int cameraType;

    public String getFirmware_version() {
        return firmware_version;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }
}
