/*
 * Resource helpers for code without a Context, using the application as one.
 */
package com.daldanex.utils;

import android.content.Context;

import com.garmelor.rxdrone.MainApplication;

public class UIUtils {
    public static Context getContext() {
        return MainApplication.getApplication();
    }

    public static int dp2px(int dp) {
        // Adding 0.5f before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
        // px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }
}
