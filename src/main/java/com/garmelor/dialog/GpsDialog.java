/*
 * A reusable dialog with two buttons. onCreate inflates dialog_gps and wires both buttons, and
 * onStart fills in the four texts from stored resource ids. A click on either button dismisses the
 * dialog first and then calls the listener with true for OK or false for cancel. The setd setters
 * only change the stored ids, so they must run before show; a change made while the dialog is
 * visible appears on its next show.
 */
package com.garmelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garmelor.rxdrone.R;

/**
 * A question with OK and cancel; either button closes the dialog and tells the listener
 * (true for OK). Without setters it asks to turn on location (GPS).
 */
public class GpsDialog extends Dialog {
    public interface DialogListener {
        void on_dialog_listener(boolean ok);
    }

    private final DialogListener listener;
    /**
     * String resource ids, not strings; the defaults are the GPS title and message with the submit
     * and cancel labels.
     */
    private int title = R.string.gps_title;
    private int message = R.string.gps_message;
    private int positive = R.string.submit;
    private int negative = R.string.cancel;

    public GpsDialog(Context context, DialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gps);
        button(R.id.gps_dialog_ok, true);
        button(R.id.gps_dialog_cancel, false);
    }

    /** The texts are set on each show, so a reused dialog shows the latest ones. */
    @Override
    protected void onStart() {
        super.onStart();
        ((TextView) findViewById(R.id.gps_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.gps_dialog_message)).setText(message);
        ((Button) findViewById(R.id.gps_dialog_ok)).setText(positive);
        ((Button) findViewById(R.id.gps_dialog_cancel)).setText(negative);
    }

    /**
     * Dismisses first, then notifies; with a null listener the click only closes the dialog.
     */
    private void button(int id, final boolean ok) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.on_dialog_listener(ok);
                }
            }
        });
    }

    /**
     * Takes a string resource id, which is shown from the next onStart.
     */
    public void setdTitle(int resId) {
        title = resId;
    }

    public void setdMessage(int resId) {
        message = resId;
    }

    public void setdPositiveButton(int resId) {
        positive = resId;
    }

    public void setdNegativeButton(int resId) {
        negative = resId;
    }
}
