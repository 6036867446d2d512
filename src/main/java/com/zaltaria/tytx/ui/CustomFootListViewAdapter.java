/*
 * Shows footprint lines. Entries of ADAPTER_TYPE_EMPTY get the single pre-inflated layoutEmpty
 * view, and every other entry gets a recycled foot_list_item row. Share and delete taps go back to
 * the owner as listener.onClick(position, 1) and (position, 3).
 */
package com.zaltaria.tytx.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.trace.TraceLine;
import com.zaltaria.tytx.trace.TraceLineAdapterObject;

import java.util.List;

/** Footprint lines of ShowFootListV2: the add-line header (layoutEmpty), then one row per line. */
public class CustomFootListViewAdapter extends BaseAdapter {
    public interface OnFootListClickListener {
        void onClick(int position, int type);
    }

    /**
     * Inflated once with no parent and returned as the same instance for every empty-type entry;
     * public so the owner can reach its views.
     */
    public View layoutEmpty;
    private final Context context;
    private final List<TraceLineAdapterObject> list;
    private final OnFootListClickListener listener;

    public CustomFootListViewAdapter(Context context, List<TraceLineAdapterObject> list, OnFootListClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        layoutEmpty = LayoutInflater.from(context).inflate(R.layout.foot_list_empty, null);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types stop the recycler from handing layoutEmpty in as convertView for a line
        // row.
        return list.get(position).getAdapterType() == TraceLineAdapterObject.ADAPTER_TYPE_EMPTY ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            return layoutEmpty;
        }
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.foot_list_item, parent, false);
        // The duration is formatted in whole seconds, from getSumTimer()/1000 truncated.
        TraceLine line = list.get(position).getTraceLine();
        ImageView cover = (ImageView) row.findViewById(R.id.img_cover);
        String coverPath = line.getFrontCoverPath();
        // An empty cover path skips the cache lookup; a missing bitmap falls back to cover2.
        Bitmap bmp = coverPath.equals("") ? null : ImageDownLoader.getInstance().showCacheBitmap(coverPath);
        if (bmp != null) {
            cover.setImageBitmap(bmp);
        } else {
            cover.setImageResource(R.drawable.cover2);
        }
        ((TextView) row.findViewById(R.id.tv_title)).setText(line.getLineTitle());
        ((TextView) row.findViewById(R.id.tv_info)).setText(
                context.getString(R.string.tv_total_mileage) + DataLoad.FormatDistance(line.getSumDist()) + " "
                        + context.getString(R.string.tv_total_time) + DataLoad.FormatDuration_foot((int) (line.getSumTimer() / 1000)));
        row.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is captured per bind; rebinding a recycled row replaces these
                // listeners.
                listener.onClick(position, 1);
            }
        });
        row.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(position, 3);
            }
        });
        return row;
    }
}
