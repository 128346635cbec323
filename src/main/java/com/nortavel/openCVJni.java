/*
 * Loads the native library and copies bundled model and cascade files from raw resources into an
 * "app" folder on external storage. initFile runs the copy on a background thread, and only when
 * storage permission is already granted. copyFileFromRaw checks that storage is mounted and has
 * room, creates the folder, and hands the resource stream to readInputStream. readInputStream
 * writes the file. The detection entry points are native.
 */
package com.nortavel;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.fh.util.Dbug;
import com.fh.util.StorageUtil;
import com.garmelor.rxdrone.R;
import com.daldanex.fragment.LocationMusicFragment;
import com.daldanex.utils.PermissionUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class openCVJni {
    static private String storagePath;
    private final static String TAG = "FILEUTIL";

    static {
        System.loadLibrary("native-lib");
        // Read once at class load; every later path in copyFileFromRaw is built from this cached
        // value.
        storagePath=Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static native void  DeteFaceAndPlamInit(String path);
    public static String ProcessFrame(long addrInput, String path, String name) {
        return "";
    }
    public static native String DeteFaceAndPlam(long addrInput);
    public static native String StreamDeteFaceAndPlam(String str);
    public static native String JpegDeteFaceAndPlam(byte[] nv21Data, String jpegPath);
    public static void setMinSize(int w,int h ){

    }

    public static void setMaxSize(int w,int h ){

    }


    public static native void SetInixy(int nMoveKeyPointx, int nMoveKeyPointy);

    public static native void SetModel(int type);

    public static void initFile(final Context context) {
        // initFile returns before the copy finishes, so a caller cannot assume the files exist yet
        // when the call returns.
        new Thread(new Runnable() { // 开启一个线程
            @Override
            public void run() {
                // 耗时操作放里面
                String[] permission= LocationMusicFragment.PERMISSIONS_STORAGE;
                // Without the permission, nothing is copied and nothing retries; a later initFile
                // call is needed once permission is granted.
                if (PermissionUtil.hasSelfPermission(context, permission)) {
                    copyFileFromRaw(context, R.raw._face2, "face.prototxt");
                    copyFileFromRaw(context, R.raw._face1, "face.caffemodel");
                    copyFileFromRaw(context, R.raw._haarcascade_frontalface, "haarcascade_frontalface.xml");
                    copyFileFromRaw(context, R.raw._palm, "palm.xml");

                    copyFileFromRaw(context, R.raw._vandhandobjs, "vandhandobjs.caffemodel");
                    copyFileFromRaw(context, R.raw._vandhandobjs2, "vandhandobjs.prototxt");
                }
            }
        }).start();
    }

    public static void copyFileFromRaw(Context context, int id, String newFileName) {
        String savePath = "/app/";
        String storageState = Environment.getExternalStorageState();    //判断是否插入SD卡
        //并且内存卡过小不存储
        if (storageState.equals(Environment.MEDIA_MOUNTED) && StorageUtil.getSdCardFreeBytes() > (50 * 1024 * 1024)) {//有SD卡
            String path = storagePath + "/app";
            if (TextUtils.isEmpty(path)) {
                Dbug.e(TAG, "Record dir is null");
            } else {
                File dir = new File(path);
                boolean dirExists = true;
                if (!dir.exists()) {
                    // mkdir creates only the last level, so the parent from storagePath must
                    // already exist.
                    dirExists = dir.mkdir();
                }
                if (!dirExists) {
                    // This is an Error, not an exception, so it escapes ordinary catch blocks.
                    // Inside initFile's thread it ends that thread, and the remaining files are
                    // not copied.
                    throw new IllegalAccessError("Create " + path + " failure.");
                }
                if (dir.exists()) {
                    InputStream inputStream = context.getResources().openRawResource(id);
                    // This joins the same folder as path with the file name. For example,
                    // "palm.xml" becomes the storage root followed by "/app/palm.xml".
                    String fullPath = storagePath + savePath + newFileName;
                    readInputStream(fullPath, inputStream);
                }
            }
        }
    }

    /**
     * A file that already exists is never overwritten, so an asset is written only while its file
     * is absent. The stream is closed in every case; a file left part-written by an error is
     * deleted, so the next call writes it again.
     */
    public static void readInputStream(String storageFile, InputStream inputStream) {
        File file = new File(storageFile);
        try (InputStream input = inputStream) {
            //如果path对应的文件不存在，就创建一个
            if (!file.exists()) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    int length = 0;
                    byte[] buffer = new byte[inputStream.available()];
                    while ((length = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    fos.flush();
                } catch (IOException e) {
                    file.delete();
                    // The rethrow reaches the outer catch below, which only prints the stack
                    // trace, so the caller never sees the failure.
                    throw e;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
