/*
 * Plain holder for one listed Wi-Fi network: its SSID, whether the phone is joined to it (state),
 * and its signal level, which wifiRecyclerAdatper clamps to 0..4 before showing bars.
 */
package com.garmelor.widget;

/**
 * One drone network of the Wi-Fi list.
 */
public class wifiBean {
    private String wifiSSID;
    private boolean state;
    private int level;

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
