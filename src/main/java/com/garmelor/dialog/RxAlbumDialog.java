package com.garmelor.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Entry to the local album.
 */
public class RxAlbumDialog extends Dialog {
    public RxAlbumDialog(Context context) {
        super(context);
    }
}
