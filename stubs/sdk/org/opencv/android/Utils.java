/* Stand-in for OpenCV's org.opencv.android (absent from the served desktop jar): called members only. */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {
    public static void bitmapToMat(Bitmap bitmap, Mat mat, boolean unPremultiplyAlpha) {
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
    }
}
