/*
 * Checks, under Robolectric with OpenCV's native library loaded, that CyvoRo joins the frames
 * given to setImage and the final one given to finishStitcher side by side into a JPEG at the
 * requested path. It also checks that a bitmap without pixels is refused without writing a file,
 * and that OpenCV's Bitmap/Mat conversions keep pixels exactly.
 */
package com.cyvoro;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CyvoRoTest {
    private File out;

    @Before
    public void setUp() {
        // Every test needs OpenCV's native code, so a failed load stops in setUp.
        assertTrue(OpenCVLoader.initDebug());
        out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pano/result.jpg");
    }

    /**
     * A solid w×h ARGB frame; giving each frame its own colour lets its place in the result be
     * checked.
     */
    private static Bitmap frame(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void framesSetAndFinishedAreSavedJoinedAsJpeg() throws Exception {
        CyvoRo cyvoRo = new CyvoRo();
        cyvoRo.setImage(frame(40, 30, Color.RED));
        cyvoRo.setImage(frame(60, 30, Color.GREEN));
        // Widths 40, 60 and 20 with one height of 30 add up to a 120×30 result.
        assertTrue(cyvoRo.finishStitcher(frame(20, 30, Color.BLUE), out.getPath()));

        BufferedImage jpeg = ImageIO.read(out);
        assertEquals(120, jpeg.getWidth());
        assertEquals(30, jpeg.getHeight());
        // the frames in their order, colours kept: red, green, blue
        assertTrue((jpeg.getRGB(20, 15) >> 16 & 0xff) > 200);
        assertTrue((jpeg.getRGB(70, 15) >> 8 & 0xff) > 200);
        assertTrue((jpeg.getRGB(110, 15) & 0xff) > 200);
    }

    @Test
    public void emptyBitmapIsNotStitched() {
        // A shadow-created Bitmap has no size or pixels, so finishStitcher must return false and
        // leave no file.
        assertFalse(new CyvoRo().finishStitcher(Shadow.newInstanceOf(Bitmap.class), out.getPath()));
        assertFalse(out.exists());
    }

    @Test
    public void utilsRoundTripKeepsPixels() {
        Bitmap src = frame(3, 2, 0xff102030);
        src.setPixel(2, 1, 0x80ff4020);
        Mat mat = new Mat();
        // true asks for unpremultiplied alpha, so the half-transparent pixel keeps its exact
        // colour on the way back.
        Utils.bitmapToMat(src, mat, true);
        assertEquals(CvType.CV_8UC4, mat.type());
        // The Mat holds RGBA order, so 0xff102030 becomes 0x10, 0x20, 0x30, 0xff.
        assertArrayEquals(new double[]{0x10, 0x20, 0x30, 0xff}, mat.get(0, 0), 0);

        Bitmap back = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(mat, back);
        assertEquals(0xff102030, back.getPixel(0, 0));
        assertEquals(0x80ff4020, back.getPixel(2, 1));

        // A three-channel Mat has no alpha; matToBitmap makes the pixel opaque, so 1, 2, 3 becomes
        // 0xff010203.
        Mat rgb = new Mat(1, 1, CvType.CV_8UC3);
        rgb.put(0, 0, 1, 2, 3);
        Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgb, one);
        assertEquals(0xff010203, one.getPixel(0, 0));
    }
}
