package com.garmelor.rxdrone;

import android.app.Activity;

/**
 * The help document.
 */
public class PdfActivity extends Activity {
}
