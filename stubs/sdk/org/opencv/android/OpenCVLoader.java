/* Stand-in for OpenCV's org.opencv.android (absent from the served desktop jar): called members only. */
package org.opencv.android;

public class OpenCVLoader {
    public static boolean initDebug() {
        return false;
    }
}
