/* Stand-in for OpenCV's org.opencv.android (absent from the served desktop jar): called members only. */
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {
    private static boolean loaded;

    /**
     * Loads the OpenCV natives served with the org.openpnp:opencv jar, once; true when they are
     * loaded.
     */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                OpenCV.loadLocally();
                loaded = true;
            } catch (RuntimeException | LinkageError e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }
}
