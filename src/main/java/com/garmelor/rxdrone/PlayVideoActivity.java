/*
 * Plays one local video file full screen: start() puts the path and list position in the intent,
 * and onCreate makes a VideoView with playback controls the whole content and starts it on that
 * path. onPause pauses playback and onDestroy stops it.
 */
package com.garmelor.rxdrone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays one video of the album (extra "path"; "position" is its place in the album's list).
 */
public class PlayVideoActivity extends Activity {
    private VideoView videoView;

    public static void start(Context context, String path, int position) {
        context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("path", path).putExtra("position", position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code rather than inflated, so it is the only child of the content
        // frame.
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
