package com.daldanex.fragment;

import android.Manifest;
import android.support.v4.app.Fragment;

/**
 * The song list of the music library.
 */
public class LocationMusicFragment extends Fragment {
    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
