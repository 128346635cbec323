/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.stream.beans;

import java.io.Serializable;

/**
 * A status answer of the device: the command it answers and its parameters.
 */
public class StateInfo implements Serializable {
    private String cmdNumber;
    private String[] param = new String[0];

    public String getCmdNumber() {
        return cmdNumber;
    }

    public void setCmdNumber(String cmdNumber) {
        this.cmdNumber = cmdNumber;
    }

    public String[] getParam() {
        return param;
    }

    public void setParam(String[] param) {
        this.param = param;
    }
}
