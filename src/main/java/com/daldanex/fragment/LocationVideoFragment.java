/*
 * Shows the shared list of recorded videos in a three-column grid and lets the user add a song to
 * one of them. Tapping an item opens the player. The add-music action stores the item's path and
 * position, opens the music library for a result, and on return hands the song and path to
 * VideoManager, which answers through onSuccess or onFailure. A broadcast receiver registered in
 * onCreateView and removed in onDestroyView reloads the adapter or switches selection mode. The
 * grid, the adapter and onSuccess all work on MainApplication's record_list, so edits made here
 * change the list that other code reads.
 */
package com.daldanex.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.util.TimeFormate;
import com.garmelor.bean.FileInfo;
import com.garmelor.rxdrone.MainApplication;
import com.garmelor.rxdrone.PlayVideoActivity;
import com.garmelor.rxdrone.R;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.adapter.AlbumListAdapter;
import com.daldanex.bean.Song;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.ObjectUtils;
import com.daldanex.utils.UIUtils;
import com.daldanex.utils.VideoManager;
import com.daldanex.view.UniversalItemDecoration;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public class LocationVideoFragment extends Fragment implements View.OnClickListener, AlbumListAdapter.OnItemClickListener, IConstant, VideoManager.Callback {


    // 条目列表
    @Bind(R.id.rv_data_list)
    RecyclerView rvDataList;
    /**
     * Key under which newInstance stores its boolean; onCreate reads it back into isOpenAddMusic.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Folder for merged videos, set in initFile from the external storage path followed by
     * AppUtils.getSettingPath(); mergeLocationVideo writes its output files here.
     */
    private String recordDir;

    // 条目列表适配器
    AlbumListAdapter mAdapter;
    private SelectStatusReceiver selectStatusReceiver;
    /**
     * Position in record_list of the video chosen in onAddMusic; it stays -1 until then, and
     * onSuccess uses it to drop that entry.
     */
    int selectedVideoPosition = -1;
    /**
     * Passed to the adapter as its last argument; it is true when the fragment argument is absent.
     */
    boolean isOpenAddMusic = true;
    /**
     * Puts param1 into the arguments bundle, which onCreate requires to be set.
     */
    public static LocationVideoFragment newInstance(boolean param1) {
        LocationVideoFragment fragment = new LocationVideoFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOpenAddMusic   = getArguments().getBoolean(ARG_PARAM1, true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. ButterKnife.bind fills rvDataList through the ViewBinder, and
        // initViews uses that field straight after. The receiver is registered here so that
        // onDestroyView can unregister it for the same view.
        View childView = LayoutInflater.from(UIUtils.getContext()).inflate(tellMeLayout(), container, false);
        ButterKnife.bind(this, childView);
        initViews();
        initReceiver();
        initFile();
        return childView;
    }

    private void initFile() {
        File sd = Environment.getExternalStorageDirectory();
        // Plain concatenation: if getSettingPath returned "/videos", recordDir would be the
        // storage path followed by "/videos". mkdirs also creates any missing parent folders.
        recordDir = sd.getPath() + AppUtils.getSettingPath();
        File file = new File(recordDir);
        if (!file.exists())
            file.mkdirs();
    }

    private void initViews() {
        // Three items per row. Each item gets a 10 dp top offset, drawn in white by the decoration
        // below.
        rvDataList.setLayoutManager(new GridLayoutManager(getActivity(),3));
        rvDataList.addItemDecoration(new UniversalItemDecoration() {
            @Override
            public Decoration getItemOffsets(int position) {
                ColorDecoration decoration = new ColorDecoration();
                decoration.top = UIUtils.dp2px(10);// top边距
                decoration.decorationColor = UIUtils.getColor(R.color.white); // 白色背景
                return decoration;
            }
        });
        // The adapter is handed MainApplication's record_list itself. After pushData adds to that
        // list, or a scan broadcast arrives, setList is called to redraw the grid.
        mAdapter = new AlbumListAdapter(getActivity(),MainApplication.getApplication().record_list,this,true,isOpenAddMusic);
        rvDataList.setAdapter(mAdapter);

    }
    /**
     * Path of the video picked in onAddMusic. mergeLocationVideo uses it as the input file, and
     * onSuccess deletes that file once the merged copy exists.
     */
    String oldVideoUrl;
    @Override
    public void onAddMusic(int position) {
        Log.e("rxffmpeg","video  fragment    onAddMusic");
        // Both values are saved before the library opens, because the song arrives later in
        // onActivityResult, which carries no position.
        selectedVideoPosition =position;
        oldVideoUrl = MainApplication.getApplication().record_list.get(position).getPath();
        // Request code 10086 must match the case in onActivityResult.
        MusicLibraryActivity.startForResult(this,10086);
    }
    @Override
    public void onItemClick(int position) {
        // Passes both the item's path and its list position to the player.
        PlayVideoActivity.start(getActivity(), MainApplication.getApplication().record_list.get(position).getPath(), position);
    }


    @Override
    public void onLongClick(int position) {
        ((AlbumListActivity)getActivity()).setSelectSwitchStatus(true);
    }


    public int tellMeLayout() {
        return  R.layout.fragment_album;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

    }

    private void initReceiver() {
        selectStatusReceiver = new SelectStatusReceiver();
        // All four actions share one receiver, and SelectStatusReceiver tells them apart by the
        // action string.
        IntentFilter filter = new IntentFilter("com.RxDrone.SWITCH_STATUS_BROADCAST");
        filter.addAction("com.RxDrone.SWITCH_CANCEL_BROADCAST");
        filter.addAction("com.RxDrone.SWITCH_CHANGE_BROADCAST");
        filter.addAction("com.RxDrone.SCAN_SUCCESS_BROADCAST");
        getActivity().registerReceiver(selectStatusReceiver, filter);
    }
    private class SelectStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                // SCAN_SUCCESS reloads the shared record_list into the adapter. STATUS and CANCEL
                // turn selection mode on and off, and CHANGE asks the adapter to redraw.
                switch (intent.getAction()) {
                    case "com.RxDrone.SCAN_SUCCESS_BROADCAST":
                        mAdapter.setList(MainApplication.getApplication().record_list);
                        break;
                    case "com.RxDrone.SWITCH_STATUS_BROADCAST":
                        mAdapter.setSelectSwitchStatus(true);
                        break;
                    case "com.RxDrone.SWITCH_CANCEL_BROADCAST":
                        mAdapter.setSelectSwitchStatus(false);
                        break;
                    case "com.RxDrone.SWITCH_CHANGE_BROADCAST":
                        mAdapter.changeNotify();
                        break;
                }

            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10086:
                // Goes on only for an OK result of request 10086 whose "data" extra holds the
                // chosen Song. Any other result is ignored, and the wait view is never shown.
                if (data == null || data.getParcelableExtra("data") == null) {
                    return;
                }
                Song song = data.getParcelableExtra("data");
                mergeLocationVideo(song);
                break;
            default:
                break;
        }
    }

    private void mergeLocationVideo(Song song) {
        setWaitV(true);
        // Each merge gets a new name from the current time; at 12345 ms the output would be
        // recordDir/REC_12345.mp4.
        String outputVideoUrl= recordDir + "/REC_" + System.currentTimeMillis() + ".mp4";
        // This fragment is passed as the callback, so the result comes to onSuccess or onFailure,
        // and both hide the wait view shown above.
        VideoManager.getInstance(getActivity().getApplicationContext(), this)
                .mergeLocationVideo(song,oldVideoUrl,outputVideoUrl,true);

    }
    private void pushData(String outputVideoUrl){
        // Adds the merged file as a new entry only when it exists as a regular file. Its creation
        // time is the file's last-modified time, formatted by TimeFormate.
        if(outputVideoUrl !=null){
            File file =new File(outputVideoUrl);
            if(file !=null && file.isFile()){
                String createTime =  TimeFormate.formatYMD_HMS(file.lastModified());
                FileInfo fileInfo = new FileInfo(file.getName(),outputVideoUrl,true,file.length(),createTime,1,false,1);
                MainApplication.getApplication().record_list.add(fileInfo);
                // The list is sorted again with FileComparator, so the new file takes its place by
                // time before the adapter reloads.
                Collections.sort(MainApplication.getApplication().record_list,new FileComparator());
                mAdapter.setList( MainApplication.getApplication().record_list);
            }
        }
    }
    @Override
    public void onSuccess(String composeVideoUrl,String outputVideoUrl) {
        // If the composed file exists, the original video and its album entry are deleted, the row
        // at selectedVideoPosition is removed from record_list, and a scan message is sent.
        // pushData runs in either case, and the wait view is hidden last.
        if (composeVideoUrl != null) {
            File composeFile = new File(composeVideoUrl);
            if (composeFile != null && composeFile.isFile()) {
                FileUtil.deleteFileWithPath(oldVideoUrl);
                MainApplication.getApplication().record_list.get(selectedVideoPosition).setPath(composeVideoUrl);
                MainApplication.getApplication().record_list.remove(selectedVideoPosition);
                FileUtil.deleteVideoInAlbum(getActivity(), oldVideoUrl,true);
                MusicControlUtils.getInstance().sedScanMsg(getActivity());
            }
        }
        pushData(outputVideoUrl);
        setWaitV(false);
    }

    @Override
    public void onFailure() {
        setWaitV(false);
    }

    @Override
    public void onProgress() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding sets rvDataList to null through the ViewBinder. The receiver registered in
        // onCreateView is also removed here, so both steps follow the view's lifetime.
        ButterKnife.unbind(this);
        getActivity().unregisterReceiver(selectStatusReceiver);
    }

    public void setWaitV(boolean isVisi){
        // Does nothing when the fragment is detached; otherwise the host must be
        // AlbumListActivity.
        if(getActivity() !=null)
            ((AlbumListActivity)getActivity()).setWaitVisible(isVisi);
    }

    /**
     * Sorts newest first. Each createTime goes through ObjectUtils.convertTolong with a fallback
     * of 0, and the two values are compared in reverse order, so 20 comes before 10. When the
     * times are equal, names decide, ignoring case, so "a.mp4" comes before "B.mp4".
     */
    class FileComparator implements Comparator<FileInfo> {

        @Override
        public int compare(FileInfo o1, FileInfo o2) {
            long flag_v1_ctreat_time = ObjectUtils.convertTolong(o1.getCreateTime(), 0);
            long flag_v2_ctreat_time = ObjectUtils.convertTolong(o2.getCreateTime(), 0);
            int flag = Long.compare(flag_v2_ctreat_time, flag_v1_ctreat_time);
            if (flag == 0) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            } else {
                return flag;
            }
        }
    }
}
