/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.dv.control.connect.response;

public interface SendResponse {
    void onResponse(Integer code);
}
