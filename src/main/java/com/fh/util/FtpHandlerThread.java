package com.fh.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.fh.hdutil.FTPClientUtil;
import com.garmelor.rxdrone.MainApplication;

/**
 * The settings screen's worker for firmware uploads: the screen posts its upload runnable to this
 * thread's looper, and the runnable reports 256/257/260 to the UI handler.
 */
public class FtpHandlerThread extends HandlerThread {
    private Handler uiHandler;

    public FtpHandlerThread(String name, Context context, MainApplication application) {
        super(name);
    }

    public void setUIHandler(Handler handler) {
        uiHandler = handler;
    }

    /**
     * Picks the firmware family of the next upload: true the "F" (QTF) family, false the QM one.
     * The board (X or H) the firmware check recorded is kept; with none recorded, X.
     */
    public void setVersion(boolean version) {
        FTPClientUtil ftp = FTPClientUtil.getInstance();
        ftp.setChooseType((version ? 0 : 2) + Math.max(ftp.getChooseType(), 0) % 2);
    }
}
