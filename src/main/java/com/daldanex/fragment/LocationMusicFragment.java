/*
 * Fills a plain ListView from the two song lists on MainApplication and keeps it in step with
 * them. onCreateView builds the view, registers a receiver for MUSIC_LIST_ACTION, shows the lists
 * as they stand, then checks storage permission before asking the service for any empty list. The
 * receiver lives from onCreateView until onDestroyView.
 */
package com.daldanex.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.daldanex.bean.Song;
import com.daldanex.service.ScanLocationService;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.PermissionUtil;
import com.garmelor.rxdrone.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The song list of the music library: the bundled songs (MainApplication.music_list) then the
 * phone's own (music_LocalList). An empty list is asked of ScanLocationService (2003 / 2004) and
 * the list reloads when the service says the lists changed. A tap returns the song to the host.
 */
public class LocationMusicFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Both read and write must be granted (hasSelfPermission needs every one) before any scan is
     * asked for.
     */
    public static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The adapter's backing list; loadSongs clears and refills it in place, so the adapter keeps
     * the same list object.
     */
    private final List<Song> songs = new ArrayList<>();
    private ArrayAdapter<Song> adapter;
    /**
     * The intent's content is ignored: any MUSIC_LIST_ACTION reloads both lists.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadSongs();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, songs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Registered before the commands are sent, so a broadcast the service sends in reply to
        // them is not missed.
        getActivity().registerReceiver(receiver, new IntentFilter(MusicControlUtils.MUSIC_LIST_ACTION));
        // Shows whatever the lists already hold, possibly nothing, before any scan replies.
        loadSongs();
        if (PermissionUtil.hasSelfPermission(getActivity(), PERMISSIONS_STORAGE)) {
            requestLists();
        } else {
            // Request code 1; the result handler ignores the code and checks the permissions
            // again, so a refusal just leaves the list as it is.
            requestPermissions(PERMISSIONS_STORAGE, 1);
        }
        return listView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionUtil.hasSelfPermission(getActivity(), PERMISSIONS_STORAGE)) {
            requestLists();
        }
    }

    private void requestLists() {
        // Each list is asked for only while empty, so reopening the picker after a scan reuses the
        // stored lists; a list that stays empty is asked for again each time.
        if (MainApplication.getApplication().music_list.isEmpty()) {
            sendCommand(ScanLocationService.APP_GETMUSICDATA);
        }
        if (MainApplication.getApplication().music_LocalList.isEmpty()) {
            sendCommand(ScanLocationService.APP_GETLOCALMUSIC);
        }
    }

    private void sendCommand(int cmd) {
        Intent intent = new Intent(getActivity(), ScanLocationService.class);
        intent.putExtra(ScanLocationService.EXTRA_CMD, cmd);
        MainApplication.sendToService(getActivity(), intent);
    }

    private void loadSongs() {
        songs.clear();
        // Bundled songs first, then the phone's, so a position counts across both lists.
        songs.addAll(MainApplication.getApplication().music_list);
        songs.addAll(MainApplication.getApplication().music_LocalList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes songs, which the adapter mirrors; the Song goes back as a Parcelable
        // under "data".
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("data", songs.get(position)));
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, which runs again for each new view.
        getActivity().unregisterReceiver(receiver);
    }
}
