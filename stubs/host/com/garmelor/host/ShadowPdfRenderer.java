/* Stand-in for android.graphics.pdf.PdfRenderer and its Page, whose natives do nothing under Robolectric. */
package com.garmelor.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the document from the descriptor and counts its page objects ("/Type /Page", not
 * "/Pages"); every page is a plain white A4 page. Like the platform it owns the descriptor and
 * allows one open page at a time.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    private int pageCount;
    private boolean closed;
    private PdfRenderer.Page openPage;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        // A positional read leaves the descriptor's offset alone and does not close it.
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer data = ByteBuffer.allocate((int) channel.size());
        while (data.hasRemaining() && channel.read(data, data.position()) > 0) {
        }
        String text = new String(data.array(), 0, data.position(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF document");
        }
        // Pages kept inside compressed object streams are missed here, while the platform reads
        // the page tree.
        for (Matcher m = PAGE.matcher(text); m.find(); ) {
            pageCount++;
        }
    }

    @Implementation
    protected int getPageCount() {
        checkOpen();
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        checkOpen();
        if (openPage != null) {
            throw new IllegalStateException("Current page not closed");
        }
        if (index < 0 || index >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        openPage = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        return openPage;
    }

    @Implementation
    protected void close() throws IOException {
        // A page that is still open does not stop closing here, unlike the platform, which throws
        // IllegalStateException.
        checkOpen();
        closed = true;
        input.close();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Already closed");
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.document = Shadow.extract(renderer);
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        /**
         * Every page has this fixed size, while the platform gives each page its own size.
         */
        @Implementation
        protected int getWidth() {
            return 595;
        }

        @Implementation
        protected int getHeight() {
            return 842;
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            checkOpen();
            if (destination.getConfig() != Bitmap.Config.ARGB_8888) {
                throw new IllegalArgumentException("Unsupported pixel format");
            }
            // Ignores destClip, transform and renderMode and whites the whole bitmap, while the
            // platform draws the page into the clip.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
            checkOpen();
            document.openPage = null;
        }

        private void checkOpen() {
            document.checkOpen();
            if (document.openPage == null || Shadow.extract(document.openPage) != this) {
                throw new IllegalStateException("Already closed");
            }
        }
    }
}
