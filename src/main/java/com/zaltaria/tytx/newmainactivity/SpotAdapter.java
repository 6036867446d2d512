/*
 * Serves the HotSpot list to a GridView through BaseAdapter while reusing SpotAdapter2's
 * RecyclerView-style holder. The holder is created once per cell, kept in the cell view's tag and
 * rebound for each position. Taps go to the given listener with position and spot, or to the grid
 * itself when there is none.
 */
package com.zaltaria.tytx.newmainactivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zaltaria.tytx.data.HotSpot;
import com.zaltaria.tytx.total.model.OnRecyclerOnClickListener;
import com.zaltaria.tytx.ui.SpotAdapter2;

import java.util.List;

/** GridView cells of top spots (thumb + name); views are created and bound by ui.SpotAdapter2. */
public class SpotAdapter extends BaseAdapter {
    private final List<HotSpot> spots;
    private final OnRecyclerOnClickListener listener;
    private final SpotAdapter2 binder;

    public SpotAdapter(List<HotSpot> spots, OnRecyclerOnClickListener listener) {
        this.spots = spots;
        this.listener = listener;
        binder = new SpotAdapter2(spots);
    }

    @Override
    public int getCount() {
        return spots.size();
    }

    @Override
    public Object getItem(int position) {
        return spots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SpotAdapter2.SpotViewHolder holder;
        if (convertView == null) {
            // BaseAdapter reports a single view type by default, so type 0 is passed. Storing the
            // holder in the itemView tag lets a recycled convertView hand it back.
            holder = (SpotAdapter2.SpotViewHolder) binder.onCreateViewHolder(parent, 0);
            holder.itemView.setTag(holder);
        } else {
            holder = (SpotAdapter2.SpotViewHolder) convertView.getTag();
        }
        binder.onBindViewHolder(holder, position);
        if (listener != null) {
            // A new listener is set on every bind, so a recycled cell reports its current position
            // rather than the one it first showed.
            holder.ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRecyclerOnClick(position, spots.get(position));
                }
            });
        } else {
            // let the GridView's own item click handle the cell
            holder.ll_main.setOnClickListener(null);
            // Setting a click listener marks the view clickable, so clickability is turned off
            // again; otherwise ll_main would keep absorbing the tap.
            holder.ll_main.setClickable(false);
        }
        return holder.itemView;
    }
}
