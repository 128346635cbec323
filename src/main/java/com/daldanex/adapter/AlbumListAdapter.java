/*
 * Keeps the selection state on the FileInfo objects themselves, not in the adapter, so any holder
 * of the same list sees the choices. The adapter keeps only the selectStatus switch, which decides
 * both where a tap goes and which marks onBindViewHolder shows. setList replaces the whole list
 * and redraws every item.
 */
package com.daldanex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelor.bean.FileInfo;
import com.garmelor.rxdrone.R;

import java.util.List;

/**
 * The album grid: one item per video with a placeholder picture and the name, the add-music mark
 * and, in selection mode, the selected mark. In selection mode a tap toggles the item's selection;
 * otherwise a tap plays and a long press starts the selection with that item.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.Holder> {
    public interface OnItemClickListener {
        void onAddMusic(int position);

        void onItemClick(int position);

        void onLongClick(int position);
    }

    /**
     * Listens on the whole item and on its music mark; both taps reach onClick and are told apart
     * by the view.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView name;
        final ImageView music;
        final ImageView check;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.album_item_name);
            music = itemView.findViewById(R.id.album_item_music);
            check = itemView.findViewById(R.id.album_item_check);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            music.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives NO_POSITION while the item is being removed or before a
            // pending data change is laid out; acting then could index a wrong entry or throw.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Selection mode takes every tap; the music mark is hidden in that mode anyway (see
            // onBindViewHolder).
            if (selectStatus) {
                list.get(position).setSelected(!list.get(position).isSelected());
                // Redraws only this item, so just its check mark flips.
                notifyItemChanged(position);
            } else if (v == music) {
                listener.onAddMusic(position);
            } else {
                listener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int position = getAdapterPosition();
            // Leaves the press unhandled once selection mode is on or the item has no position.
            if (selectStatus || position == RecyclerView.NO_POSITION) {
                return false;
            }
            // The item is marked before the listener runs, so the host finds it selected when it
            // switches selection mode on; entering the mode does not clear flags.
            list.get(position).setSelected(true);
            listener.onLongClick(position);
            return true;
        }
    }

    private final Context context;
    private List<FileInfo> list;
    private final OnItemClickListener listener;
    private final boolean isOpenAddMusic;
    private boolean selectStatus;

    public AlbumListAdapter(Context context, List<FileInfo> list, OnItemClickListener listener, boolean isVideo, boolean isOpenAddMusic) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.isOpenAddMusic = isOpenAddMusic;
    }

    public void setList(List<FileInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /** Switches the selection mode; leaving it clears every selection. */
    public void setSelectSwitchStatus(boolean status) {
        selectStatus = status;
        if (!status) {
            // Clearing here, on leaving, means a later selection does not start with old marks;
            // entering keeps the long-pressed item marked.
            for (FileInfo info : list) {
                info.setSelected(false);
            }
        }
        // Redraws every item in both directions, because the visibility of every item's marks
        // depends on selectStatus.
        notifyDataSetChanged();
    }

    public void changeNotify() {
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_album_video, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        FileInfo info = list.get(position);
        holder.name.setText(info.getName());
        // The music mark shows only outside selection mode and only when the adapter was built
        // with isOpenAddMusic.
        holder.music.setVisibility(isOpenAddMusic && !selectStatus ? View.VISIBLE : View.GONE);
        holder.check.setVisibility(selectStatus ? View.VISIBLE : View.GONE);
        holder.check.setImageResource(info.isSelected() ? R.drawable.album_selected : R.drawable.album_unselected);
    }

    @Override
    public int getItemCount() {
        // The list must not be null: size is called on it directly.
        return list.size();
    }
}
