package com.garmelor.rxdrone;

import com.fh.hdutil.FTPClientUtil;

/**
 * Uploads the firmware image through FTPClientUtil, using the AC5X file when getJPEG() is true,
 * and reports 256 or 257 to mHandler.
 */
class UploadFileThread implements java.lang.Runnable {
	  final MainActivity mainActivity;
	  UploadFileThread(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
 
    @Override
    public void run() {
    	String str="";
        String name = "JL_AC54.bfu";
        if(MainApplication.getApplication().getJPEG())name = "JL_AC5X.bfu";
        boolean uploadfile = false;
        uploadfile = FTPClientUtil.getInstance().uploadFile(name,str, mainActivity.mHandler, mainActivity);
        if (uploadfile) {
            mainActivity.mHandler.sendEmptyMessage(256); // MSG_UPLOAD_FINISH
        } else {
            mainActivity.mHandler.sendEmptyMessage(257); // MSG_UPLOAD_FAILED
        }
    }
}
