/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.stream.util;

public class Dbug {
    public static boolean isDebug;

    public static void openOrCloseDebug(boolean open) {
        isDebug = open;
    }
}
