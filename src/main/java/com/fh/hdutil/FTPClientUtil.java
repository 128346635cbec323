package com.fh.hdutil;

import android.content.Context;
import android.os.Handler;

/**
 * Sends firmware files to the device's FTP server.
 */
public class FTPClientUtil {
    private static final FTPClientUtil INSTANCE = new FTPClientUtil();
    private int chooseType = -1;

    public static FTPClientUtil getInstance() {
        return INSTANCE;
    }

    public void setChooseType(int chooseType) {
        this.chooseType = chooseType;
    }

    public boolean uploadFile(String fileName, String path, Handler handler, Context context) {
        return false;
    }
}
