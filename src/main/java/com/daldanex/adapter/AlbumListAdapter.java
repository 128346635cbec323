package com.daldanex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmelor.bean.FileInfo;

import java.util.List;

/**
 * The album grid.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.Holder> {
    public interface OnItemClickListener {
        void onAddMusic(int position);

        void onItemClick(int position);

        void onLongClick(int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private List<FileInfo> list;
    private final OnItemClickListener listener;
    private boolean selectStatus;

    public AlbumListAdapter(Context context, List<FileInfo> list, OnItemClickListener listener, boolean isVideo, boolean isOpenAddMusic) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public void setList(List<FileInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setSelectSwitchStatus(boolean status) {
        selectStatus = status;
    }

    public void changeNotify() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new ImageView(context));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
