package com.daldanex.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Lists the songs; the tapped one is the result.
 */
public class MusicLibraryActivity extends FragmentActivity {
    public static void startForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), MusicLibraryActivity.class), requestCode);
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, MusicLibraryActivity.class), requestCode);
    }
}
