/* Stand-in for the native library native-lib (CyvoRo's panorama stitching): called natives only. */
package com.garmelor.shadows;

import com.cyvoro.CyvoRo;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(CyvoRo.class)
public class ShadowCyvoRo {
    private static final List<Mat> frames = new ArrayList<>();

    /** The Mat at a native address that its Java owner frees: this view never frees it. */
    private static final class Borrowed extends Mat {
        Borrowed(long addr) {
            super(addr);
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void finalize() {
        }
    }

    /** Keeps a copy of the frame; gives the number of frames kept. */
    @Implementation
    protected static synchronized int stitchImage(long mat_pointer0) {
        frames.add(new Borrowed(mat_pointer0).clone());
        return frames.size();
    }

    /**
     * Joins the kept frames and this one side by side, each scaled to this one's height, into
     * mat_dst; forgets the kept frames and gives the number of frames joined.
     */
    @Implementation
    protected static synchronized int stitchImageStart(long mat_pointer0, long mat_dst) {
        Mat last = new Borrowed(mat_pointer0);
        frames.add(last);
        int h = last.rows();
        List<Mat> row = new ArrayList<>();
        for (Mat m : frames) {
            Mat scaled = m;
            if (m.rows() != h) {
                scaled = new Mat();
                int w = Math.max(1, (int) Math.round((double) m.cols() * h / m.rows()));
                Imgproc.resize(m, scaled, new Size(w, h));
            }
            row.add(scaled);
        }
        Core.hconcat(row, new Borrowed(mat_dst));
        frames.clear();
        return row.size();
    }
}
