/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.stream.beans;

import java.io.Serializable;

public class StateInfo implements Serializable {
    private String[] param = new String[0];

    public String[] getParam() {
        return param;
    }

    public void setParam(String[] param) {
        this.param = param;
    }
}
