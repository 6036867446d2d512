/*
 * Positions map as follows: 0 is the tool row, 1..n are actions[position-1], and n+1 is the "to
 * top" row. Each edit control only broadcasts an action index with an event code, and the receiver
 * performs the change. Delete is the one exception: it first removes the action from
 * TraceCollection. readOnly hides the add and edit controls and enables network loading of photos
 * missing from the cache.
 */
package com.zaltaria.tytx.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.service.NetWorkTools;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloader;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloaderClass;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;
import com.zaltaria.tytx.trace.TraceAction;
import com.zaltaria.tytx.trace.TraceCollection;

import java.util.List;

/**
 * Actions of one footprint line (photo, audio, note) between a tool row on top and a "to top" row
 * at the end; row buttons are reported to the editor as WEB_INTERFACE_EVNET type 1015.
 */
public class CustomFootLineAdapter extends BaseAdapter {
    public interface TopButtonPressListener {
        void onTopButtonPress();

        void gotoMap();
    }

    private final Context context;
    /**
     * resetData swaps this list without notifying the ListView.
     */
    private List<TraceAction> actions;
    /**
     * Keys the cached image paths, the share URL and the TraceCollection lookup.
     */
    private final String lineMd5;
    private final boolean readOnly;
    /**
     * Controls whether the map button on the tool row is shown.
     */
    private final boolean hasPoints;
    private TopButtonPressListener topButtonPressListener;

    public CustomFootLineAdapter(Context context, List<TraceAction> actions, String lineMd5, boolean readOnly, boolean hasPoints) {
        this.context = context;
        this.actions = actions;
        this.lineMd5 = lineMd5;
        this.readOnly = readOnly;
        this.hasPoints = hasPoints;
    }

    public void resetData(List<TraceAction> actions) {
        this.actions = actions;
    }

    public void setTopButtonPressListener(TopButtonPressListener listener) {
        topButtonPressListener = listener;
    }

    @Override
    public int getCount() {
        // Two fixed rows are added; an empty list still gives a tool row at 0 and a bottom row at
        // 1.
        return actions.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Null for the two fixed rows.
        return position > 0 && position <= actions.size() ? actions.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 actions: 0 is the tool row, 1..3 are action rows, and 4 is the bottom
        // row.
        return position == 0 ? 0 : (position > actions.size() ? 2 : 1);
    }

    private void sendEvent(int id, int type) {
        Intent intent = new Intent(MyApp.WEB_INTERFACE_EVNET);
        intent.putExtra("WEBINFTERFACE_TYPE", 1015);
        intent.putExtra("FOOT_LINE_EVENT_ID", id);
        intent.putExtra("FOOT_LINE_EVENT_TYPE", type);
        context.sendBroadcast(intent);
    }

    private void bindButton(View row, int viewId, final int id, final int type, boolean visible) {
        View v = row.findViewById(viewId);
        // Visibility and listener are set on every bind because recycled rows keep old values.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent(id, type);
            }
        });
    }

    /**
     * insertIndex is where a new action would go: 0 from the tool row, index+1 (after the action)
     * from an item row.
     */
    private void bindAddButtons(View row, int insertIndex) {
        // Event codes: 1109 adds a photo, 1108 a note, 1110 an audio.
        bindButton(row, R.id.btn_add_photo, insertIndex, 1109, !readOnly);
        bindButton(row, R.id.btn_add_note, insertIndex, 1108, !readOnly);
        bindButton(row, R.id.btn_add_audio, insertIndex, 1110, !readOnly);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            // Reusing convertView is sound because the three view types keep the layouts apart.
            View row = convertView != null ? convertView : inflater.inflate(R.layout.foot_line_top, parent, false);
            View map = row.findViewById(R.id.btn_map);
            map.setVisibility(hasPoints ? View.VISIBLE : View.GONE);
            map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topButtonPressListener != null) {
                        topButtonPressListener.gotoMap();
                    }
                }
            });
            bindAddButtons(row, 0);
            return row;
        }
        if (viewType == 2) {
            View row = convertView != null ? convertView : inflater.inflate(R.layout.foot_line_bottom, parent, false);
            row.findViewById(R.id.btn_to_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topButtonPressListener != null) {
                        topButtonPressListener.onTopButtonPress();
                    }
                }
            });
            return row;
        }
        View row = convertView != null ? convertView : inflater.inflate(R.layout.foot_line_item, parent, false);
        final int index = position - 1;
        final TraceAction action = actions.get(index);
        int type = action.getType();

        final ImageView imgPhoto = (ImageView) row.findViewById(R.id.img_photo);
        // Action types used here: 0 photo, 1 audio, 2 note.
        imgPhoto.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        if (type == 0) {
            // Null when the image is not in the local cache.
            Bitmap bmp = ImageDownLoader.getInstance().showCacheBitmap(action.getActionImagePath(lineMd5));
            imgPhoto.setImageBitmap(bmp);
            final String url = NetWorkTools.getShareUrl() + lineMd5 + "/" + action.getActionFileName();
            // The URL tag lets the async result apply only if this recycled view still shows the
            // same photo.
            imgPhoto.setTag(url);
            // Only readOnly views fetch from the network.
            if (bmp == null && readOnly) {
                ImageDownloader.getInstance().downloadUseUrl(url, imgPhoto, ImageDownloaderClass.big, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(Bitmap b, Object name, ImageView iv, boolean fromMemory) {
                        if (b != null && url.equals(imgPhoto.getTag())) {
                            imgPhoto.setImageBitmap(b);
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        }
        final ImageView imgAudio = (ImageView) row.findViewById(R.id.img_audio);
        imgAudio.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // Reset on each bind because a recycled row may still show the stop icon.
        imgAudio.setImageResource(R.drawable.re_play);
        imgAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon changes to stop on tap and goes back only when the row is rebound.
                imgAudio.setImageResource(R.drawable.stop_notify);
                sendEvent(index, 1105);
            }
        });
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(index, 1104);
            }
        });

        TextView tvNote = (TextView) row.findViewById(R.id.tv_note);
        String note = action.getActionNote();
        boolean hasNote = note != null && note.length() > 0;
        // Shown for note actions and for any action whose note is not empty.
        tvNote.setVisibility(type == 2 || hasNote ? View.VISIBLE : View.GONE);
        tvNote.setText(note);
        // readOnly leaves the note with no click handler.
        tvNote.setOnClickListener(readOnly ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(index, 1103);
            }
        });

        // In readOnly mode the whole edit bar is hidden, while its buttons are still bound below.
        row.findViewById(R.id.ll_edit).setVisibility(readOnly ? View.GONE : View.VISIBLE);
        bindButton(row, R.id.btn_edit, index, 1103, true);
        bindButton(row, R.id.btn_rotate, index, 1106, type == 0);
        // With 3 actions, index 0 has no up button and index 2 has no down button.
        bindButton(row, R.id.btn_up, index, 1111, index > 0);
        bindButton(row, R.id.btn_down, index, 1112, index < actions.size() - 1);
        bindAddButtons(row, index + 1);
        row.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removed from the trace line by timestamp before the broadcast; this adapter's
                // list is not changed here.
                TraceCollection.getInstance().getTraceline(lineMd5, 0).getTracePointremoveAction(action.getTimeStamp());
                sendEvent(index, 1113);
            }
        });
        return row;
    }
}
