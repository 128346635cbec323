package com.garmelor.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A question with OK and cancel.
 */
public class GpsDialog extends Dialog {
    public interface DialogListener {
        void on_dialog_listener(boolean ok);
    }

    private final DialogListener listener;

    public GpsDialog(Context context, DialogListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setdTitle(int resId) {
    }

    public void setdMessage(int resId) {
    }

    public void setdPositiveButton(int resId) {
    }

    public void setdNegativeButton(int resId) {
    }
}
