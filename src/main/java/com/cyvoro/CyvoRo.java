package com.cyvoro;

import android.graphics.Bitmap;

import com.fh.hdutil.AppUtils;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class CyvoRo {
    public static native String stringFromJNI();

    public CyvoRo() {
    }

    // 图像添加到队列中.
    public void setImage(Mat mat_src, int src_w, int src_h) {
        Mat mat_dst = new Mat(src_w, src_h, CvType.CV_8UC3);
        // The native side gets the raw Mat address, so the frame is cut down to 3 channels here
        // first.
        Imgproc.cvtColor(mat_src, mat_dst, Imgproc.COLOR_BGRA2BGR);

        stitchImage(mat_dst.getNativeObjAddr());
        // The native side keeps its own copy of the frame (this Mat is freed once collected).
        mat_dst.release();
    }

    /**
     * The bitmap is recycled only when it gives a non-empty Mat. Otherwise the caller still owns
     * it.
     */
    public void setImage(Bitmap bitmap) {
        Mat mat_pointer = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC3);
        Utils.bitmapToMat(bitmap, mat_pointer, true);    // 得到mat, 获取图像.
        // 等于0时，程序异常, 忽略.
        if (mat_pointer.cols() > 0 && mat_pointer.rows() > 0 && mat_pointer.size().width > 0 &&
                mat_pointer.size().height > 0 && mat_pointer.type() != 0) {
            setImage(mat_pointer, bitmap.getWidth(), bitmap.getHeight());
            bitmap.recycle();
        }
        // Only the 3-channel copy made in setImage goes to the native side.
        mat_pointer.release();
    }


    // 拼接结果保存到文件.
    public boolean finishStitcher(Mat mat_src, int src_w, int src_h, String savepath) {
        Mat mat_dst = new Mat();
        // 对获取的图像进行处理
        Mat mat_pointer = new Mat(src_w, src_h, CvType.CV_8UC3);
        Imgproc.cvtColor(mat_src, mat_pointer, Imgproc.COLOR_BGRA2BGR);

        // The stitched result is read back from mat_dst after this call. A failed stitch leaves it
        // empty, and nothing is saved.
        stitchImageStart(mat_pointer.getNativeObjAddr(),
                mat_dst.getNativeObjAddr());
        if (mat_dst.empty()) {
            return false;
        }

        Bitmap result_bmp = Bitmap.createBitmap(mat_dst.width(), mat_dst.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat_dst, result_bmp);
        boolean b = AppUtils.bitmapToFile(result_bmp, savepath, 99);

        result_bmp.recycle();
        return b;
    }

    /**
     * Unlike setImage, this always recycles the bitmap, even when the frame is rejected and false
     * is returned.
     */
    public boolean finishStitcher(Bitmap bitmap, String savepath) {
        Mat mat_pointer = new Mat(bitmap.getWidth(), bitmap.getHeight(), CvType.CV_8UC3);
        Utils.bitmapToMat(bitmap, mat_pointer, true);    // 得到mat, 获取图像.
        bitmap.recycle();
        boolean ret = false;
        if (mat_pointer.cols() > 0 && mat_pointer.rows() > 0 && mat_pointer.size().width > 0 &&
                mat_pointer.size().height > 0 && mat_pointer.type() != 0) {
            ret = finishStitcher(mat_pointer, bitmap.getWidth(), bitmap.getHeight(), savepath);
        }
        return ret;
    }

    // native function

    public native static int stitchImage(long mat_pointer0);

    public native static void stitchImageRelease();

    public native static int stitchVideo(long camA, long camB, String savepath);

    public native static int stitchVideoT(String savepath);

    public native static int stitchTest(long camA, long camB, long Tmats, long CInd, long TInd, long Wh, long RMats, String savepath);

    public native static int stitchImageStart(long mat_pointer0, long mat_dst);
}
