/*
 * Uploads a firmware file over FTP on the thread that runs it. It picks JL_AC5X.bfu when the
 * application's getJPEG() is true and JL_AC54.bfu otherwise, then sends the activity's handler
 * MSG_UPLOAD_FINISH or MSG_UPLOAD_FAILED from uploadFile's result.
 */
package com.garmelor.rxdrone;

import com.fh.hdutil.FTPClientUtil;

class UploadRunnable implements Runnable
{
    final SettingActivity activity;
    UploadRunnable(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        String FTP_UPDATE_FILE_NAME = "JL_AC54.bfu";
        if (MainApplication.getApplication().getJPEG())
        {
            FTP_UPDATE_FILE_NAME = "JL_AC5X.bfu";
        }
        boolean ret = FTPClientUtil.getInstance().uploadFile(FTP_UPDATE_FILE_NAME,
                "",
                activity.mHandler,
                activity);
        if (ret)
        {
            activity.mHandler.sendEmptyMessage(SettingActivity.MSG_UPLOAD_FINISH);
        }
        else
        {
            activity.mHandler.sendEmptyMessage(SettingActivity.MSG_UPLOAD_FAILED);
        }
	}
}
