/*
 * Checks a group of runtime permissions at once through the support library's ContextCompat.
 */
package com.daldanex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    /**
     * True when every one of the permissions is granted.
     */
    public static boolean hasSelfPermission(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
