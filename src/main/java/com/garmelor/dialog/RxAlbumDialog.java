/*
 * Builds its untitled layout in the constructor, so it is ready before show. A click on either
 * registered view dismisses it, and only the video entry then starts AlbumListActivity from the
 * dialog's context.
 */
package com.garmelor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.daldanex.activity.AlbumListActivity;
import com.garmelor.rxdrone.R;

/**
 * Entry to the local album: its videos entry opens AlbumListActivity.
 */
public class RxAlbumDialog extends Dialog implements View.OnClickListener {
    public RxAlbumDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView; Android throws if a window feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rx_album);
        findViewById(R.id.album_entry_video).setOnClickListener(this);
        findViewById(R.id.album_entry_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.album_entry_video) {
            getContext().startActivity(new Intent(getContext(), AlbumListActivity.class));
        }
    }
}
