package com.garmelor.rxdrone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Plays one video of the album.
 */
public class PlayVideoActivity extends Activity {
    public static void start(Context context, String path, int position) {
        context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("path", path).putExtra("position", position));
    }
}
