/* Stand-in for OpenCV's org.opencv.android (absent from the served desktop jar): called members only. */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {
    /**
     * Bitmap pixels into mat as CV_8UC4 in RGBA order; colour channels are premultiplied by alpha
     * unless unPremultiplyAlpha.
     */
    public static void bitmapToMat(Bitmap bitmap, Mat mat, boolean unPremultiplyAlpha) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        mat.create(h, w, CvType.CV_8UC4);
        if (w * h == 0) {
            return;
        }
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[px.length * 4];
        for (int i = 0; i < px.length; i++) {
            int a = px[i] >>> 24;
            for (int c = 0; c < 3; c++) {
                int v = (px[i] >> (16 - 8 * c)) & 0xff;
                rgba[4 * i + c] = (byte) (unPremultiplyAlpha ? v : v * a / 255);
            }
            rgba[4 * i + 3] = (byte) a;
        }
        mat.put(0, 0, rgba);
    }

    /**
     * An 8-bit mat of 1 (gray), 3 (RGB) or 4 (RGBA) channels into the bitmap's pixels; the sizes
     * must match.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (mat.cols() != w || mat.rows() != h) {
            throw new IllegalArgumentException("Mat " + mat.cols() + "x" + mat.rows()
                    + " does not match bitmap " + w + "x" + h);
        }
        Mat rgba = mat;
        if (mat.channels() != 4) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, mat.channels() == 1 ? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_RGB2RGBA);
        }
        byte[] b = new byte[w * h * 4];
        rgba.get(0, 0, b);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = (b[4 * i + 3] & 0xff) << 24 | (b[4 * i] & 0xff) << 16
                    | (b[4 * i + 1] & 0xff) << 8 | (b[4 * i + 2] & 0xff);
        }
        bitmap.setPixels(px, 0, w, 0, 0, w, h);
    }
}
