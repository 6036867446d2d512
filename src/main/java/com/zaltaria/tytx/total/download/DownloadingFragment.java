/*
 * Shows the tours still downloading, kept as an in-progress list and a paused list that the
 * adapter presents as one sequence, in-progress rows first. A download service drives it through
 * the public update methods. updateItemData stores a byte-count snapshot and rebinds only the
 * matching row, while the success, delete and pause calls move or remove entries and notify the
 * adapter. Row buttons go the other way, sending pause, resume or delete broadcasts through
 * DownloadService; only resume also moves the entry locally. setDataSet may arrive before the view
 * exists, so the lists are filled first and shown once onViewCreated attaches the adapter.
 */
package com.zaltaria.tytx.total.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.total.common.StringProcesser;
import com.zaltaria.tytx.total.fragment.MyFragment;
import com.zaltaria.tytx.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

public class DownloadingFragment extends MyFragment {

    /**
     * Rebuilt in every onViewCreated, but always over the same two list objects, so entries
     * survive view recreation.
     */
    private DownloadingAdapter downloadingAdapter;
    private RecyclerView recyclerView;
    private RelativeLayout relativeLayout;
    private TextView tv_no_item;
    private CheckBox checkBox;
    private SharedPreferences sharedPreferences;
    /**
     * Guards two things: onCreateView builds the views only once and reuses them, and
     * refreshDataSet, which touches those views, runs from setDataSet only after they exist.
     */
    private boolean isViewCreated = false;

    /**
     * These five fields hold the latest progress report for the one item the service is working
     * on; -1 means no report. onBindViewHolder compares each row's tour_id/tour_type with id/type
     * to decide which bar to fill.
     */
    private int id = -1;
    private int type = -1;
    private long now = -1;
    private long all = -1;
    private int dataType = -1;

    /**
     * Same count the adapter reports: in-progress plus paused entries.
     */
    public int size(){
        return progressList.size()+pauseList.size();
    }

    /**
     * Entries not paused occupy adapter positions 0..progressList.size()-1; pauseList entries
     * follow, so pause index p is adapter position progressList.size()+p.
     */
    private List<DownloadDataBaseObject> progressList = new ArrayList<>();
    private List<DownloadDataBaseObject> pauseList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the same relativeLayout is returned with its children still attached, so
        // the adapter and layout manager set in onViewCreated simply replace the previous ones.
        if (!isViewCreated) {
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            tv_no_item = new TextView(container.getContext());
            RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_no_item.setLayoutParams(textViewLP);
            tv_no_item.setTextColor(container.getContext().getResources().getColor(R.color.color_editttext_selected));
            tv_no_item.setTextSize(20);
            tv_no_item.setText(String.format(container.getContext().getString(R.string.not_item), container.getContext().getString(R.string.waiting_download)));

            // The label is added after the list so it sits on top; refreshDataSet keeps exactly
            // one of the two visible.
            relativeLayout.addView(recyclerView);
            relativeLayout.addView(tv_no_item);
            isViewCreated = true;
        }

        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        downloadingAdapter = new DownloadingAdapter(recyclerView.getContext(), progressList, pauseList);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(downloadingAdapter);
        // Shows whatever setDataSet stored before the view existed.
        refreshDataSet();
    }

    public void setDataSet(List<DownloadDataBaseObject> list) {
        // A null or empty list is ignored, so the previous entries stay on screen rather than
        // being cleared.
        if (list != null && list.size() > 0) {
            progressList.clear();
            pauseList.clear();
            for (int i = 0; i < list.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = list.get(i);
                // Splits by isPause while keeping each entry's relative order, e.g. [A, B(paused),
                // C] gives progress [A, C] and pause [B].
                if (downloadDataBaseObject.isPause) {
                    pauseList.add(downloadDataBaseObject);
                } else {
                    progressList.add(downloadDataBaseObject);
                }
            }
            if (isViewCreated) {
                refreshDataSet();
            }
        }
    }


    private void refreshDataSet() {
        // Only the non-empty branch notifies the adapter; the empty branch just swaps the list for
        // the label.
        if (progressList.size() + pauseList.size() > 0) {
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (tv_no_item.getVisibility() != View.GONE) {
                tv_no_item.setVisibility(View.GONE);
            }
            if (downloadingAdapter != null) {
                downloadingAdapter.notifyDataSetChanged();
            }
        } else {
            if (recyclerView.getVisibility() != View.GONE) {
                recyclerView.setVisibility(View.GONE);
            }
            if (tv_no_item.getVisibility() != View.VISIBLE) {
                tv_no_item.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the progress snapshot so no row fills its bar until the next updateItemData.
     */
    private void resetValue() {
        id = -1;
        now = -1;
        all = -1;
        type = -1;
        dataType = -1;
    }

    /**
     * Ignored until the view exists. downloadType is kept as dataType and later matched against
     * DownloadService.DOWNLOAD_TYPE_DATA or DOWNLOAD_TYPE_AUDIO to choose how the bar's progress
     * is offset.
     */
    public void updateItemData(int id, int type, int downloadType, String name, long now, long all) {
        if (isViewCreated) {
            this.id = id;
            this.type = type;
            this.dataType = downloadType;
            this.now = now;
            this.all = all;

            // Only the matching row is rebound; if no entry matches, the snapshot is still stored
            // but nothing is redrawn.
            int dataPositon = getDataPosition(id, type);
            if (dataPositon != -1) {
                downloadingAdapter.notifyItemChanged(dataPositon);
            }
        }
    }


    /**
     * Returns the combined adapter position, or -1 when absent. Example: progressList holds 3
     * entries and the match is pauseList index 1, giving 4. Neither loop breaks, so with duplicate
     * id/type pairs the last match wins, and pauseList is searched only when progressList had no
     * match.
     */
    private int getDataPosition(int id, int type) {
        int position = -1;
        if (progressList != null) {
            for (int i = 0; i < progressList.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = progressList.get(i);
                if (id == downloadDataBaseObject.tour_id && type == downloadDataBaseObject.tour_type) {
                    position = i;
                }
            }
        }
        if (position == -1&&pauseList!=null){
            for (int i = 0; i < pauseList.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = pauseList.get(i);
                if (id == downloadDataBaseObject.tour_id && type == downloadDataBaseObject.tour_type) {
                    position = i+progressList.size();
                }
            }
        }
        return position;
    }

    /**
     * Marks the reported part finished on the matching entry, then removes and returns any entry
     * whose isDownload() now reports complete; returns null when none completed. The isDownload()
     * check runs on every in-progress entry, not only the matching one.
     */
    public DownloadDataBaseObject updateDownloadSuccess(int id, int type, int downloadType) {
        Log.e("DownloadDebug","updateDownloadSuccess");
        DownloadDataBaseObject downloadDataBaseObject = null;

        if (progressList.size() > 0) {
            for (int i = 0; i < progressList.size(); i++) {
                DownloadDataBaseObject d = progressList.get(i);
                if (d.tour_id == id && d.tour_type == type) {
                    // downloadType 1 sets dataDownloadStatus to 0 and 2 sets audioDownloadStatus
                    // to 0; any other value changes neither status.
                    if (downloadType == 1) {
                        d.dataDownloadStatus = 0;
                    } else if (downloadType == 2) {
                        d.audioDownloadStatus = 0;
                    }
                }
                if (d.isDownload()) {
                    Log.e("DownloadDebug","下完了");
                    downloadDataBaseObject = d;
                    progressList.remove(i);
                    downloadingAdapter.notifyItemRemoved(i);
                    // Refreshes only when the in-progress list empties; with paused entries left
                    // the list stays visible, otherwise the empty label appears.
                    if (progressList.size() == 0) {
                        refreshDataSet();
                    }
                }
            }
        }
        // The progress snapshot always ends with a success report, whether or not an entry was
        // removed.
        resetValue();

        return downloadDataBaseObject;
    }

    /**
     * Removes the entry at its combined position. Example: progress 2 and pause 3 entries,
     * position 3 maps to pauseList index 1. A full notifyDataSetChanged follows, and the empty
     * label is shown only when both lists are empty.
     */
    public void updateDownloadFileDelete(int id, int type) {
        int position = getDataPosition(id, type);
        Log.e("DownloadDebug","updateDownloadFileDelete"+position);
        downloadingAdapter.notifyItemRemoved(position);
        if (position != -1) {
            if (position <= progressList.size() - 1) {
                progressList.remove(position);
            } else if (position >= progressList.size() - 1 && position <= progressList.size() + pauseList.size() - 1) {
                int pausePosition = position - progressList.size();
                Log.e("DownloadDebug",pausePosition+"pauseList");
                pauseList.remove(pausePosition);
            }
        }
        downloadingAdapter.notifyDataSetChanged();

        if (progressList.size() + pauseList.size() == 0) {
            refreshDataSet();
        }
    }

    /**
     * Moves an in-progress entry to the end of the paused list; an entry already paused, or not
     * found (-1), is left alone. Example: progress 3 and pause 1, pausing position 1 leaves
     * progress 2 and pause 2, so the row moves from 1 to 3 and is rebound there to show its paused
     * state.
     */
    public void updateDownloadPause(int id, int type) {
        Log.e("DownloadDebug","updateDownloadPause");
        int position = getDataPosition(id, type);

        if (position >= 0 && position <= progressList.size() - 1) {
            DownloadDataBaseObject downloadDataBaseObject = progressList.get(position);
            downloadDataBaseObject.isPause = true;
            progressList.remove(position);
            pauseList.add(downloadDataBaseObject);
            downloadingAdapter.notifyItemMoved(position,progressList.size()+pauseList.size()-1);
            downloadingAdapter.notifyItemChanged(progressList.size()+pauseList.size()-1);
        }
    }

    /**
     * Holds the fragment's own list objects, not copies, so the fragment mutates them and then
     * calls the notify methods here.
     */
    public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingViewHolder> {

        private Context context;
        private List<DownloadDataBaseObject> progress;
        private List<DownloadDataBaseObject> pause;

        private Drawable btn_total_downloading_continue;
        private Drawable btn_total_downloading_pause;

        public DownloadingAdapter(Context context, List<DownloadDataBaseObject> progress,  List<DownloadDataBaseObject> pause) {
            this.context = context;
            this.progress = progress;
            this.pause = pause;
            // Item ids come from getItemId, so moved rows keep their identity during the move
            // animations.
            setHasStableIds(true);
            btn_total_downloading_continue = context.getResources().getDrawable(R.drawable.btn_total_downloading_continue);
            btn_total_downloading_pause = context.getResources().getDrawable(R.drawable.btn_total_downloading_pause);
        }

        @Override
        public long getItemId(int position) {
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            // Combines the type and id into one key, e.g. type 2 and id 35 give 2000035; two
            // entries get distinct keys only while tour_id stays within 0..999999.
            return downloadDataBaseObject.tour_type * 1000000 + downloadDataBaseObject.tour_id;
        }

        // Downloading items come first, paused items follow them
        private DownloadDataBaseObject getDownloadDataBaseObject(int position) {
            DownloadDataBaseObject downloadDataBaseObject = null;
            // Positions outside both lists yield null; onBindViewHolder skips binding in that
            // case.
            if (position < progress.size() + pause.size()) {
                if (position >= 0 && position <= progress.size() - 1) {
                    downloadDataBaseObject = progress.get(position);
                } else if (position > progress.size() - 1 && position <= progress.size() +
                        pause.size() - 1) {
                    int truePosition = position - progress.size();
                    downloadDataBaseObject = pause.get(truePosition);
                }
            }
            return downloadDataBaseObject;
        }

        @Override
        public DownloadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .adapter_downloading_fragment_item, parent, false);
            return new DownloadingViewHolder(view);
        }


        @Override
        public void onBindViewHolder(DownloadingViewHolder holder, int position) {
            // Holders are recycled, so the bar is cleared before any other binding.
            holder.progressBar.setProgress(0);
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);

            if (downloadDataBaseObject != null) {
                int id = downloadDataBaseObject.tour_id;
                int type = downloadDataBaseObject.tour_type;
                // The title size always sums both lengths, while the detail line below lists only
                // the parts whose isDownloadData/isDownloadAudio flags are set.
                long allLength = downloadDataBaseObject.audioDownloadLength + downloadDataBaseObject.dataDownloadLength;
                holder.tv_name.setText(downloadDataBaseObject.tour_name + "(" + StringProcesser.processByte(allLength) + ")");

                String detail = "";

                if(downloadDataBaseObject.isDownloadData){
                    detail += context.getString(R.string.offline_data)+":"+StringProcesser.processByte(downloadDataBaseObject.dataDownloadLength)+"\t";
                }

                if (downloadDataBaseObject.isDownloadAudio){
                    detail += context.getString(R.string.audio_data)+":"+StringProcesser.processByte(downloadDataBaseObject.audioDownloadLength);
                }

                holder.tv_data.setText(detail);

                // Only the first row, when not paused, is labelled as downloading now; every other
                // unpaused row is labelled as waiting.
                if (position == 0) {
                    if (downloadDataBaseObject.isPause) {
                        holder.tv_download_status.setText(context.getString(R.string.pause));
                    } else {
                        holder.tv_download_status.setText(context.getString(R.string.download_now));
                    }
                } else {
                    if(downloadDataBaseObject.isPause) {
                        holder.tv_download_status.setText(context.getString(R.string.pause));
                    }else{
                        holder.tv_download_status.setText(context.getString(R.string.wait));
                    }
                }
                if (downloadDataBaseObject.isPause){
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.btn_pause.setBackgroundDrawable(btn_total_downloading_continue);
                }else{
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.btn_pause.setBackgroundDrawable(btn_total_downloading_pause);
                }

                // Only the row named by the latest snapshot shows progress. The maximum is the sum
                // of the flagged parts. For the audio part the data length is added first, so the
                // bar continues where data ended: data 400 and audio 600 with now at 100 gives 500
                // of 1000. Both values are cast to int for the ProgressBar.
                if (id == DownloadingFragment.this.id && type == DownloadingFragment.this.type) {
                    boolean isDownloadAudio = downloadDataBaseObject.isDownloadAudio;
                    boolean isDownloadData = downloadDataBaseObject.isDownloadData;

                    long all = 0;
                    if (isDownloadData) {
                        all += downloadDataBaseObject.dataDownloadLength;
                    }
                    if (isDownloadAudio) {
                        all += downloadDataBaseObject.audioDownloadLength;
                    }

                    long percent = 0;
                    if (DownloadingFragment.this.dataType == DownloadService.DOWNLOAD_TYPE_DATA) {
                        percent = DownloadingFragment.this.now;
                    } else if (DownloadingFragment.this.dataType == DownloadService.DOWNLOAD_TYPE_AUDIO) {
                        percent = DownloadingFragment.this.now + downloadDataBaseObject.dataDownloadLength;
                    }
                    holder.progressBar.setMax((int) all);
                    holder.progressBar.setProgress((int) percent);

                    Log.e("DownloadDebug","test:"+all+","+percent);

                } else {
                    holder.progressBar.setProgress(0);
                }
            }

        }

        @Override
        public int getItemCount() {
            // Reads the fragment's pauseList directly; it is the same object passed in as pause.
            return progress.size() + pauseList.size();
        }

        /**
         * Click listeners resolve the entry at click time through getLayoutPosition, so they
         * follow rows that moved after binding.
         */
        public class DownloadingViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_name;
            public TextView tv_data;
            public TextView tv_download_status;
            public Button btn_cancel;
            public Button btn_pause;
            public ProgressBar progressBar;
            public LinearLayout ll_main;


            public DownloadingViewHolder(View itemView) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_data = (TextView) itemView.findViewById(R.id.tv_data);
                tv_download_status = (TextView) itemView.findViewById(R.id.tv_download_status);
                btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);
                progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                btn_pause = (Button) itemView.findViewById(R.id.btn_pause);

                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteAlertDialog(getDownloadDataBaseObject(getLayoutPosition()));
                    }
                });

                btn_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pause(getDownloadDataBaseObject(getLayoutPosition()));
                    }
                });

            }
        }
    }

    /**
     * When the "hide" flag in the download_cancel_dialog preferences is set, the entry is
     * cancelled immediately. Otherwise a confirmation dialog is shown whose negative button
     * carries the Yes label and is the only one that cancels; ticking the check box before it
     * stores "hide" for later calls. checkBox and sharedPreferences are fields because the dialog
     * listener reads them after this method returns.
     */
    private void showDeleteAlertDialog(final DownloadDataBaseObject downloadListObject) {
        sharedPreferences = getContext().getSharedPreferences("download_cancel_dialog", Context.MODE_PRIVATE);
        boolean isHide = sharedPreferences.getBoolean("hide", false);
        if (isHide) {
            cancelANObject(downloadListObject);
        } else {
            final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            if (checkBox.isChecked()) {
                                sharedPreferences.edit().putBoolean("hide", true).apply();
                            }
                            cancelANObject(downloadListObject);
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            };

            LinearLayout ll = new LinearLayout(getContext());
            ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            checkBox = new CheckBox(getContext());
            LinearLayout.LayoutParams checkBoxLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkBoxLP.leftMargin = dp2Px(20);
            checkBox.setText(getString(R.string.dont_show_again));
            checkBox.setLayoutParams(checkBoxLP);
            ll.addView(checkBox);


            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.total_material_design_alert_dialog)
                    .setTitle(getContext().getString(R.string.warning))
                    .setMessage(String.format(getContext().getString(R.string.delete_alert_dialog_hint), downloadListObject.tour_name))
                    .setView(ll)
                    .setPositiveButton(getString(R.string.is_No), onClickListener)
                    .setNegativeButton(getString(R.string.is_Yes), onClickListener)
                    .create();
            if (!isHide)
                alertDialog.show();
        }
    }

    /**
     * Only sends the delete broadcast; the lists are not changed here. A null entry is ignored.
     */
    public void cancelANObject(final DownloadDataBaseObject downloadListObject) {
        if (downloadListObject != null) {
            DownloadService.sendDeleteDownloadItemBroadcast(getContext(), downloadListObject.tour_id, downloadListObject.tour_type);
        }
    }

    /**
     * Toggles one entry. Pausing only sends a broadcast and leaves the lists untouched. Resuming
     * needs a network: when MyApp.checkNetworkStatus() returns 0 a no_network toast is shown and
     * nothing changes. Otherwise the entry is moved locally to the end of the in-progress list and
     * re-queued with the service.
     */
    private void pause(DownloadDataBaseObject downloadDataBaseObject) {
        Log.e("DownloadDebug","Test");
        if (!downloadDataBaseObject.isPause) {
            DownloadService.sendPauseDownloadBroadcast(getContext(), downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
        } else {
            // Built from the entry's name, id, type and both lengths before the network check; it
            // is only sent when resuming.
            DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject(downloadDataBaseObject.tour_name, downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, downloadDataBaseObject.audioDownloadLength, downloadDataBaseObject.dataDownloadLength);
            if (MyApp.checkNetworkStatus() == 0) {
                Toast.makeText(getContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            } else {
                downloadDataBaseObject.isPause = false;
                int removedPosition = -1;
                // Matches by id and type and does not stop at the first match; removedPosition is
                // an index within pauseList.
                for(int i=0;i<pauseList.size();i++){
                    DownloadDataBaseObject d = pauseList.get(i);
                    if (d.tour_id== downloadDataBaseObject.tour_id&&d.tour_type==downloadDataBaseObject.tour_type){
                        pauseList.remove(i);
                        removedPosition = i;
                    }
                }
                progressList.add(downloadDataBaseObject);
                int lastPosition = progressList.size() - 1;
              if(removedPosition!=-1) {
                  downloadingAdapter.notifyItemMoved(removedPosition,lastPosition);
              }
                // The full rebind after the move also redraws the status labels that depend on
                // position, such as the first row's downloading-now label.
                downloadingAdapter.notifyDataSetChanged();
                DownloadService.sendAddDownloadBoradcast(getContext(), downloadDataPackageObject);
            }
        }
    }
}
