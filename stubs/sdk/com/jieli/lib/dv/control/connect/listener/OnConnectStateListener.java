/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.dv.control.connect.listener;

public interface OnConnectStateListener {
    void onStateChanged(Integer code);
}
