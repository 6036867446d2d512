/*
 * Shows the finished downloads as a list, newest first, with a centred empty-state text when there
 * are none. The fragment owns listObjectList: the activity fills it through setDownloadListObject
 * and later calls addNewItem and removeAData. The inner adapter reads that same list object, so
 * changes show once the adapter is notified. The views are built in code on the first
 * onCreateView, and isViewCreated tells the other methods whether they exist yet. Rows open
 * DetailActivity on tap and hand the item to the supplied listener on long press.
 */
package com.zaltaria.tytx.total.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.total.DetailActivity;
import com.zaltaria.tytx.total.common.StringProcesser;
import com.zaltaria.tytx.total.fragment.MyFragment;
import com.zaltaria.tytx.total.model.OnRecyclerOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends MyFragment {

    private RecyclerView recyclerView;
    private RelativeLayout relativeLayout;
    private TextView tv_no_item;
    private DownloadAdapter downloadAdapter;
    /**
     * Single list instance for the fragment's lifetime; it is cleared and refilled rather than
     * replaced so the adapter's reference stays valid.
     */
    private List<DownloadDataBaseObject> listObjectList;
    private OnRecyclerOnClickListener onRecyclerOnLongClickListener;
    /**
     * Set once the views exist; refreshDataSet must not run before that, because recyclerView and
     * tv_no_item are still null.
     */
    private boolean isViewCreated = false;

    public DownloadFragment() {
        listObjectList = new ArrayList<>();
    }

    public List<DownloadDataBaseObject> getListObjectList(){
        return listObjectList;
    }

    /**
     * Copies the given entries, so later adds or removals on the caller's list do not reach the
     * fragment; before the views exist the data waits for onViewCreated to refresh.
     */
    public void setDownloadListObject(List<DownloadDataBaseObject> newList){
        listObjectList.clear();
        listObjectList.addAll(newList);
        if(isViewCreated){
            refreshDataSet();
        }
    }

    /**
     * Toggles between the list and the empty text by size, changing visibility only when it
     * differs; the adapter is notified only when there is data.
     */
    private void refreshDataSet(){
        if(listObjectList.size() > 0){
            if(recyclerView.getVisibility() != View.VISIBLE){
                recyclerView.setVisibility(View.VISIBLE);
            }

            if(tv_no_item.getVisibility() != View.GONE){
                tv_no_item.setVisibility(View.GONE);
            }

            Log.e("TourDownload", "have data");

            if(downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }

        }else{
            if(recyclerView.getVisibility() != View.GONE){
                recyclerView.setVisibility(View.GONE);
            }

            if(tv_no_item.getVisibility() != View.VISIBLE){
                tv_no_item.setVisibility(View.VISIBLE);
            }

            Log.e("TourDownload", "not have data");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called before onViewCreated, because the adapter takes the listener there and view
     * holders attach click handlers only when it is non-null.
     */
    public void setOnRecyclerOnLongClickListener(OnRecyclerOnClickListener newListener){
        onRecyclerOnLongClickListener = newListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are built only on the first call; later calls return the same layout, so
        // recyclerView and tv_no_item keep pointing at the shown views.
        if(!isViewCreated){
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            relativeLayout = new RelativeLayout(container.getContext());
            relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tv_no_item = new TextView(container.getContext());
            RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_no_item.setLayoutParams(textViewLP);
            tv_no_item.setTextColor(container.getContext().getResources().getColor(R.color.color_editttext_selected));
            tv_no_item.setTextSize(20);
            // The not_item format string receives the finished-tab title as its argument.
            tv_no_item.setText(String.format(container.getContext().getString(R.string.not_item), container.getContext().getString(R.string.download_ok)));

            relativeLayout.addView(recyclerView);
            relativeLayout.addView(tv_no_item);
            isViewCreated = true;
        }

        return relativeLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new adapter is created on every call over the same listObjectList, and the empty state
        // is then applied.
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        downloadAdapter = new DownloadAdapter(recyclerView.getContext(), listObjectList, onRecyclerOnLongClickListener);
        recyclerView.setAdapter(downloadAdapter);

        refreshDataSet();
    }

    /**
     * Removes entries matching both tour_id and tour_type, then refreshes the whole adapter; any
     * exception, such as a call before the adapter exists, is caught, and an emptied list switches
     * to the empty text.
     */
    public void removeAData(int tour_id, int tour_type) {
        try {
            for(int i=0; i<listObjectList.size(); i++) {
                DownloadDataBaseObject dataBaseObject = listObjectList.get(i);
                if (dataBaseObject.tour_id == tour_id && dataBaseObject.tour_type == tour_type) {
                    listObjectList.remove(i);
                    downloadAdapter.notifyItemRemoved(i);
                    downloadAdapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e){}

        if(isViewCreated && listObjectList.size() == 0){
            refreshDataSet();
        }
    }

    /**
     * Appends to the end of the list, which the reversed adapter shows at position 0, so that
     * position is notified and the list scrolls to the top; the empty text gives way to the list
     * only when this is the first item.
     */
    public void addNewItem(DownloadDataBaseObject downloadDataBaseObject){
        if(downloadDataBaseObject != null) {
            int before = listObjectList.size();
            listObjectList.add(downloadDataBaseObject);
            if(downloadAdapter != null) {
                downloadAdapter.notifyItemInserted(0);
                recyclerView.smoothScrollToPosition(0);
            }

            if(isViewCreated && before == 0 && listObjectList.size() > before){
                refreshDataSet();
            }
        }
    }


    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

        private Context context;
        private List<DownloadDataBaseObject> downloadListObjects;
        private OnRecyclerOnClickListener onRecyclerOnClickListener;

        public DownloadAdapter(Context context, List<DownloadDataBaseObject> downloadListObjects, OnRecyclerOnClickListener onRecyclerOnClickListener){
            this.downloadListObjects = downloadListObjects;
            this.context = context;
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
            // Lets the RecyclerView track rows by getItemId rather than by position.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            DownloadDataBaseObject downloadDataBaseObject = getDownloadDataBaseObject(position);
            // Combines type and id into one key, so type 2 with id 37 gives 200037.
            return downloadDataBaseObject.tour_type * 100000 + downloadDataBaseObject.tour_id;
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_fragment_item, parent, false);
            return new DownloadViewHolder(view, onRecyclerOnClickListener);
        }

        @Override
        public void onBindViewHolder(DownloadViewHolder holder, int position) {

            DownloadDataBaseObject dataBaseObject = getDownloadDataBaseObject(position);

            if(dataBaseObject != null) {
                holder.tv_name.setText(dataBaseObject.tour_name);
                // Builds the size line from whichever parts were requested; the data part ends
                // with a tab before the audio part, and with neither requested the line is empty.
                String string1 = "";
                if (dataBaseObject.isDownloadData) {
                    string1 = context.getString(R.string.offline_data) + ":" + StringProcesser.processByte(dataBaseObject.dataDownloadLength) + "\t";
                }

                String string2 = "";
                if (dataBaseObject.isDownloadAudio) {
                    string2 = context.getString(R.string.audio_data) + ":" + StringProcesser.processByte(dataBaseObject.audioDownloadLength);
                }

                String all = string1 + string2;

                holder.tv_data.setText(all);
            }
        }

        @Override
        public int getItemCount() {
            return downloadListObjects.size();
        }


        // Items are shown in reverse list order, so the last entry appears first
        private DownloadDataBaseObject getDownloadDataBaseObject(int position) {
            DownloadDataBaseObject downloadDataBaseObject = null;
            // Returns null for a negative position or an empty list.
            if (position >= 0 && downloadListObjects.size() > 0) {
                // Mirror index: with 5 items, position 0 reads index 4 and position 4 reads index
                // 0.
                int truePosition = Math.abs(position - (downloadListObjects.size() - 1));
                downloadDataBaseObject = downloadListObjects.get(truePosition);
            }
            return downloadDataBaseObject;
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout ll_main;
            public TextView tv_name;
            public TextView tv_data;

            public DownloadViewHolder(View itemView, final OnRecyclerOnClickListener onRecyclerOnClickListener){
                super(itemView);
                ll_main = (LinearLayout)itemView.findViewById(R.id.ll_main);
                tv_name = (TextView)itemView.findViewById(R.id.tv_name);
                tv_data = (TextView)itemView.findViewById(R.id.tv_data);

                // Both the long-press and the tap handlers are attached only when a listener was
                // supplied; without one the rows do not respond.
                if(onRecyclerOnClickListener != null){
                    ll_main.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // getLayoutPosition is a display position and is mapped back through
                            // the reversal, so the listener gets the entry shown in that row.
                            int position = getLayoutPosition();
                            onRecyclerOnClickListener.onRecyclerOnClick(position, getDownloadDataBaseObject(position));
                            return true;
                        }
                    });

                    ll_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DownloadDataBaseObject dataBaseObject = getDownloadDataBaseObject(getLayoutPosition());
                            // DetailActivity receives id, type and name as extras.
                            Intent intent = new Intent(v.getContext(), DetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", dataBaseObject.tour_id);
                            bundle.putInt("type", dataBaseObject.tour_type);
                            bundle.putString("name", dataBaseObject.tour_name);
                            intent.putExtras(bundle);
                            v.getContext().startActivity(intent);
                        }
                    });
                }
            }
        }
    }

}
