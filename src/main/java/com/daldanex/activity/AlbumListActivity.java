package com.daldanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.Util.FileUtil;
import com.daldanex.fragment.LocationVideoFragment;
import com.daldanex.service.ScanLocationService;
import com.daldanex.utils.MusicControlUtils;
import com.garmelor.bean.FileInfo;
import com.garmelor.rxdrone.MainApplication;
import com.garmelor.rxdrone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The local album: hosts LocationVideoFragment, asks ScanLocationService for the videos on opening,
 * and runs the selection mode (switched on by a long press on a video): select all, and delete
 * the selected videos.
 */
public class AlbumListActivity extends FragmentActivity implements View.OnClickListener {
    // Actions the fragment's receiver listens to
    public static final String SWITCH_STATUS_ACTION = "com.RxDrone.SWITCH_STATUS_BROADCAST";
    public static final String SWITCH_CANCEL_ACTION = "com.RxDrone.SWITCH_CANCEL_BROADCAST";
    public static final String SWITCH_CHANGE_ACTION = "com.RxDrone.SWITCH_CHANGE_BROADCAST";
    private View allView;
    private View deleteView;
    private View cancelView;
    private View waitView;
    private boolean selectStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        allView = findViewById(R.id.album_all);
        deleteView = findViewById(R.id.album_delete);
        cancelView = findViewById(R.id.album_cancel);
        waitView = findViewById(R.id.album_wait);
        allView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.album_container, LocationVideoFragment.newInstance(true)).commit();
        }
        Intent intent = new Intent(this, ScanLocationService.class);
        intent.putExtra(ScanLocationService.EXTRA_CMD, ScanLocationService.APP_GETDATA);
        MainApplication.sendToService(this, intent);
    }

    /** Switches the selection mode on or off, here and in the fragment's grid. */
    public void setSelectSwitchStatus(boolean status) {
        selectStatus = status;
        allView.setVisibility(status ? View.VISIBLE : View.GONE);
        deleteView.setVisibility(status ? View.VISIBLE : View.GONE);
        cancelView.setVisibility(status ? View.VISIBLE : View.GONE);
        sendBroadcast(new Intent(status ? SWITCH_STATUS_ACTION : SWITCH_CANCEL_ACTION));
    }

    public void setWaitVisible(boolean visible) {
        waitView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == allView) {
            for (FileInfo info : MainApplication.getApplication().record_list) {
                info.setSelected(true);
            }
            sendBroadcast(new Intent(SWITCH_CHANGE_ACTION));
            return;
        }
        if (v == deleteView) {
            deleteSelected();
        }
        setSelectSwitchStatus(false);
    }

    /**
     * Deletes the selected videos from storage; the album's list becomes a new list of the others,
     * which the grid takes up on the scan message (the grid's current list is never changed
     * under it).
     */
    private void deleteSelected() {
        List<FileInfo> remaining = new ArrayList<>();
        for (FileInfo info : MainApplication.getApplication().record_list) {
            if (info.isSelected()) {
                FileUtil.deleteVideoInAlbum(this, info.getPath(), true);
            } else {
                remaining.add(info);
            }
        }
        MainApplication.getApplication().record_list = remaining;
        MusicControlUtils.getInstance().sedScanMsg(this);
    }

    @Override
    public void onBackPressed() {
        if (selectStatus) {
            setSelectSwitchStatus(false);
        } else {
            super.onBackPressed();
        }
    }
}
