/*
 * Opens the song picker for a result and hosts the song list in it; the chosen song goes back to
 * the fragment or activity passed to startForResult, under the request code it gave.
 */
package com.daldanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.daldanex.fragment.LocationMusicFragment;
import com.garmelor.rxdrone.R;

/**
 * Lists the songs (LocationMusicFragment); the tapped one is the result: RESULT_OK with the Song
 * as Parcelable extra "data".
 */
public class MusicLibraryActivity extends FragmentActivity {
    /**
     * Starting through the fragment sends the result to that fragment's onActivityResult, not only
     * to its activity's.
     */
    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), MusicLibraryActivity.class), requestCode);
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MusicLibraryActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_library);
        // Only on first creation; after a re-creation the fragment manager restores the fragment
        // itself, and adding it again would put a second list in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.music_container, new LocationMusicFragment()).commit();
        }
    }
}
