package com.garmelor.rxdrone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fh.util.Dbug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The help document shipped with the app (res/raw/help.pdf), shown page by page with PdfRenderer.
 */
public class PdfActivity extends Activity {
    private static final String TAG = "PdfActivity";

    private PdfRenderer renderer;
    private PdfRenderer.Page page;
    private ImageView pageView;
    private TextView indexView;
    private View prevBtn, nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        pageView = findViewById(R.id.pdf_page);
        indexView = findViewById(R.id.pdf_index);
        prevBtn = findViewById(R.id.pdf_prev);
        nextBtn = findViewById(R.id.pdf_next);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(page.getIndex() - 1);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(page.getIndex() + 1);
            }
        });
        try {
            renderer = new PdfRenderer(openDocument());
        } catch (IOException e) {
            Dbug.e(TAG, "help document: " + e);
            Toast.makeText(this, R.string.pdf_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showPage(0);
    }

    /** PdfRenderer needs a seekable file, which a resource stream is not: a copy in the cache. */
    private ParcelFileDescriptor openDocument() throws IOException {
        File file = new File(getCacheDir(), "help.pdf");
        InputStream in = getResources().openRawResource(R.raw.help);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** Only one page may be open at a time: the shown one is closed first. */
    private void showPage(int index) {
        if (page != null) {
            page.close();
        }
        page = renderer.openPage(index);
        // Twice the page's size in points keeps the text sharp; the page paints only its content.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pageView.setImageBitmap(bitmap);
        int count = renderer.getPageCount();
        indexView.setText(getString(R.string.pdf_page, index + 1, count));
        prevBtn.setEnabled(index > 0);
        nextBtn.setEnabled(index < count - 1);
    }

    @Override
    protected void onDestroy() {
        if (page != null) {
            page.close();
        }
        if (renderer != null) {
            // The renderer owns the file descriptor and closes it.
            renderer.close();
        }
        super.onDestroy();
    }
}
