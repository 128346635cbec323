package com.fh.hdutil;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import com.fh.util.Dbug;
import com.garmelor.rxdrone.R;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Sends firmware files to the device's FTP server at AppUtils.getDeviceIp().
 */
public class FTPClientUtil {
    private static final String TAG = "FTPClientUtil";
    /** The device's FTP port and the account it takes uploads on. */
    public static final int FTP_PORT = 21;
    public static final String FTP_USER = "ftp";
    public static final String FTP_PASSWORD = "ftp";
    private static final int TIMEOUT_MS = 5000;
    /**
     * The firmware variants by choose type: 0 and 1 the "F" (QTF) family, 2 and 3 the QM family;
     * even types are the X boards, odd types the H boards. Each ships as res/raw/&lt;file&gt;_&lt;variant&gt;.
     */
    private static final String[] VARIANTS = {"x4t16qtf", "h4t17qtf", "x4t11qm", "h4t11qm"};

    private static final FTPClientUtil INSTANCE = new FTPClientUtil();
    private int chooseType = -1;

    public static FTPClientUtil getInstance() {
        return INSTANCE;
    }

    /** Records which firmware variant the next upload takes: 0..3, or -1 when none was recognised. */
    public void setChooseType(int chooseType) {
        this.chooseType = chooseType;
    }

    public int getChooseType() {
        return chooseType;
    }

    /**
     * Uploads fileName (the variant of the choose type; -1 takes the first) into the device's
     * folder path ("" for its home folder), then posts 260 with the upload_file_success or
     * upload_file_failed text to handler. Blocking: call it off the UI thread.
     */
    public boolean uploadFile(String fileName, String path, Handler handler, Context context) {
        boolean ok = false;
        FTPClient ftp = new FTPClient();
        ftp.setConnectTimeout(TIMEOUT_MS);
        ftp.setDefaultTimeout(TIMEOUT_MS);
        ftp.setDataTimeout(TIMEOUT_MS);
        String base = fileName.toLowerCase(Locale.US).replaceFirst("\\.[^.]*$", "");
        String raw = base + "_" + VARIANTS[Math.max(chooseType, 0)];
        try (InputStream in = context.getResources().openRawResource(
                context.getResources().getIdentifier(raw, "raw", context.getPackageName()))) {
            ftp.connect(AppUtils.getDeviceIp(), FTP_PORT);
            ok = FTPReply.isPositiveCompletion(ftp.getReplyCode())
                    && ftp.login(FTP_USER, FTP_PASSWORD)
                    && ftp.setFileType(FTP.BINARY_FILE_TYPE)
                    && (path == null || path.isEmpty() || ftp.changeWorkingDirectory(path));
            if (ok) {
                ftp.enterLocalPassiveMode();
                ok = ftp.storeFile(fileName, in);
            }
            Dbug.i(TAG, "upload " + raw + " as " + fileName + ": " + ok + ", " + ftp.getReplyString());
            ftp.logout();
        } catch (IOException | Resources.NotFoundException e) {
            Dbug.e(TAG, "upload " + raw + " failed: " + e);
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException ignored) {
                // the link is closed either way
            }
        }
        if (handler != null) {
            handler.obtainMessage(260, context.getString(ok ? R.string.upload_file_success
                    : R.string.upload_file_failed)).sendToTarget();
        }
        return ok;
    }
}
