/*
 * Shows a list of wifiBean entries as rows. Each holder looks up its three views once, and
 * onBindViewHolder fills them from the entry at that position. The click handler is fixed to the
 * holder when it is created and reads the holder's current adapter position at tap time, so taps
 * report the right entry after the list changes.
 */
package com.garmelor.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmelor.rxdrone.R;

import java.util.List;

/**
 * The drone networks of the Wi-Fi list: SSID, signal bars (image level 0..4) and, for the
 * joined network, a connected mark. A tap reports the entry's position.
 */
public class wifiRecyclerAdatper extends RecyclerView.Adapter<wifiRecyclerAdatper.Holder> {
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Caches the row's views so binding does not look them up again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView ssid;
        final ImageView connected;
        final ImageView level;

        Holder(View itemView) {
            super(itemView);
            ssid = (TextView) itemView.findViewById(R.id.wifi_item_ssid);
            connected = (ImageView) itemView.findViewById(R.id.wifi_item_connected);
            level = (ImageView) itemView.findViewById(R.id.wifi_item_level);
        }
    }

    private final Context context;
    /**
     * The caller's list is kept, not copied; changes to it must be followed by a notify call.
     */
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_wifi, parent, false);
        final Holder holder = new Holder(view);
        // Set once per holder, not per bind, so recycled rows do not stack listeners.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION occurs when the row is being removed or the data has changed without
                // a layout pass; such taps are dropped.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        wifiBean bean = list.get(position);
        holder.ssid.setText(bean.getWifiSSID());
        // Levels outside the drawable's range are clamped, so -3 shows 0 bars and 7 shows 4.
        holder.level.setImageLevel(Math.max(0, Math.min(4, bean.getLevel())));
        // INVISIBLE rather than GONE keeps the mark's space, so SSIDs line up in every row.
        holder.connected.setVisibility(bean.getState() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
