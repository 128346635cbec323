/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.fh.lib;

public class FHSDK {
    /** No device search on this host: a handle of 0. */
    public static int searchDev() {
        return 0;
    }

    /** Non-zero: no further device. */
    public static int searchNextDev(int handle, Define.DevSearch result) {
        return -1;
    }

    public static void searchDevClose(int handle) {
    }
}
