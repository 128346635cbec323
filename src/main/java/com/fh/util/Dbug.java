/*
 * Wraps four android.util.Log levels behind one static switch that starts on and can be flipped at
 * any time with openOrCloseDebug.
 */
package com.fh.util;

import android.util.Log;

/**
 * The app's log switch: messages reach android.util.Log only while debugging is on.
 */
public class Dbug {
    private static boolean isDebug = true;

    /**
     * Affects every later call under any tag; messages logged while it is off are dropped, not
     * buffered.
     */
    public static void openOrCloseDebug(boolean open) {
        isDebug = open;
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
