package com.daldanex.activity;

import android.support.v4.app.FragmentActivity;

/**
 * The local album: hosts LocationVideoFragment.
 */
public class AlbumListActivity extends FragmentActivity {
    public void setSelectSwitchStatus(boolean status) {
    }

    public void setWaitVisible(boolean visible) {
    }
}
