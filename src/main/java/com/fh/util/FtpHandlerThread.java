package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.garmelor.rxdrone.MainApplication;

/**
 * The settings screen's worker for firmware uploads.
 */
public class FtpHandlerThread extends HandlerThread {
    private Handler uiHandler;
    private boolean version;

    public FtpHandlerThread(String name, Context context, MainApplication application) {
        super(name);
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    public void setVersion(boolean version) {
        this.version = version;
    }
}
