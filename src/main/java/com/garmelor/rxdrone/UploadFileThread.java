package com.garmelor.rxdrone;

import com.fh.hdutil.FTPClientUtil;

/**
 * Uploads the firmware image through FTPClientUtil, using the AC5X file when getJPEG() is true,
 * and reports MSG_UPLOAD_FINISH or MSG_UPLOAD_FAILED to mHandler.
 */
class UploadFileThread implements Runnable {
	  final MainActivity mainActivity;
	  UploadFileThread(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
 
    @Override
    public void run() {
        String name = "JL_AC54.bfu";
        if(MainApplication.getApplication().getJPEG())name = "JL_AC5X.bfu";
        boolean uploadfile = FTPClientUtil.getInstance().uploadFile(name, "", mainActivity.mHandler, mainActivity);
        if (uploadfile) {
            mainActivity.mHandler.sendEmptyMessage(MainActivity.MSG_UPLOAD_FINISH);
        } else {
            mainActivity.mHandler.sendEmptyMessage(MainActivity.MSG_UPLOAD_FAILED);
        }
    }
}
