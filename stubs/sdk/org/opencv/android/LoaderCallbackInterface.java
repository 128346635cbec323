/* Stand-in for OpenCV's org.opencv.android (absent from the served desktop jar): called members only. */
package org.opencv.android;

public interface LoaderCallbackInterface {
    int SUCCESS = 0;

    void onManagerConnected(int status);
}
