/*
 * Posts every toast to a main-thread Handler and builds it with the application context, so
 * callers on worker threads, or without an Activity, can show one.
 */
package com.fh.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.garmelor.rxdrone.MainApplication;

/**
 * Short toasts from any thread: the toast is shown on the main thread.
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The string is resolved on the calling thread before posting, so only the finished text
     * crosses to the main thread.
     */
    public static void show(final int resId) {
        show(MainApplication.getApplication().getString(resId));
    }

    public static void show(final String text) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.getApplication(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
