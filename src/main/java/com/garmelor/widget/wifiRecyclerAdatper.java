package com.garmelor.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The drone networks of the Wi-Fi list.
 */
public class wifiRecyclerAdatper extends RecyclerView.Adapter<wifiRecyclerAdatper.Holder> {
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final List<wifiBean> list;
    private OnItemClickLitener listener;

    public wifiRecyclerAdatper(Context context, List<wifiBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((TextView) holder.itemView).setText(list.get(position).getWifiSSID());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
