/*
 * Hosts two tabs of downloads, in progress and finished, and keeps them in step with
 * DownloadService. onCreate starts the service if needed and splits the service's download list by
 * isDownload into the two fragments. It then registers a receiver that updates the tabs as
 * progress, success, pause and delete broadcasts arrive. A long press on a finished item opens a
 * confirmation dialog, and confirming runs DeleteFilesAsyncTask. That task's callback removes the
 * matching rows from the service's download table, drops the item from the finished tab and
 * broadcasts DOWNLOAD_ACTION_DELETE, which this activity's own receiver also gets.
 */
package com.zaltaria.tytx.total.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.total.fragment.MyFragment;
import com.zaltaria.tytx.total.model.OnRecyclerOnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadActivity extends MyActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private BroadcastReceiver broadcastReceiver;

    /**
     * Filled once in onCreate from the service's list and then handed to the fragments.
     */
    private List<DownloadDataBaseObject> downloadSuccessList;
    private List<DownloadDataBaseObject> downloadProgressList;
    private DownloadFragment downloadFragment;
    private DownloadingFragment downloadingFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the service when its flag says it is not running, before its download list is
        // read below.
        if(!DownloadService.isServiceStart){
            DownloadService.startDownloadService(DownloadActivity.this);
        }

        downloadSuccessList = new ArrayList<>();
        downloadProgressList = new ArrayList<>();
        setContentView(R.layout.total_activity_download);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(getString(R.string.my_download));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        List<MyFragment> fragments = new ArrayList<>();
        downloadFragment = new DownloadFragment();
        downloadFragment.setTitle(getString(R.string.download_ok));
        downloadFragment.setOnRecyclerOnLongClickListener(onDownloadItemLongClickListener);
        downloadingFragment = new DownloadingFragment();
        downloadingFragment.setTitle(getString(R.string.downloading));
        // The downloading tab is added first, so index 0 is in progress and index 1 is finished;
        // checkListSize relies on this order.
        fragments.add(downloadingFragment);
        fragments.add(downloadFragment);


        DownloadFragmentPagerAdapter downloadFragmentPagerAdapter = new DownloadFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(downloadFragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        List<DownloadDataBaseObject> allObjects = DownloadService.getDownloadList();
        // Each entry goes to exactly one list: finished when isDownload() is true, otherwise in
        // progress.
        for (DownloadDataBaseObject downloadDataBaseObject : allObjects) {

            boolean isDownload = downloadDataBaseObject.isDownload();
            if (isDownload){
                downloadSuccessList.add(downloadDataBaseObject);
            } else {
                downloadProgressList.add(downloadDataBaseObject);
                Log.e("TourDownload", "加入:2" + downloadDataBaseObject.tour_name);
            }
        }

        // Only the finished list is sorted, oldest first by download_time; DownloadFragment's
        // adapter reverses it so the newest shows at the top.
        sortList(downloadSuccessList);

        downloadFragment.setDownloadListObject(downloadSuccessList);
        downloadingFragment.setDataSet(downloadProgressList);
        registerReceiver();

        // Runs after both fragments have their data, so the counts reflect the lists just loaded.
        checkListSize();
    }

    /**
     * Switches to the finished tab when nothing is in progress but something is finished: 0 in
     * progress and 3 finished selects index 1, while 1 in progress keeps the first tab.
     */
    private void checkListSize() {
        int downloadingCount = downloadingFragment.size();
        int downloadCount = downloadFragment.getListObjectList().size();

        if(downloadingCount == 0 && downloadCount > 0){
            viewPager.setCurrentItem(1, true);
        }
    }


    /**
     * Ascending by download_time, so times 300, 100, 200 become 100, 200, 300; Long.compareTo
     * avoids the overflow a subtraction of two longs could hit.
     */
    private void sortList(List<DownloadDataBaseObject> list){
        Collections.sort(list, new Comparator<DownloadDataBaseObject>() {
            @Override
            public int compare(DownloadDataBaseObject lhs, DownloadDataBaseObject rhs) {
                Long ll = lhs.download_time;
                Long rl = rhs.download_time;
                return ll.compareTo(rl);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy before registerReceiver ran; unregistering happens
        // before super.onDestroy.
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Listens for the four download actions, one of which deleteData below sends itself; the
     * receiver object is created once and reused if this runs again.
     */
    private void registerReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DOWNLOAD_ACTION_SUCCESS");
        intentFilter.addAction("DOWNLOAD_ACTION_PROGRESS");
        intentFilter.addAction("DOWNLOAD_ACTION_PAUSE");
        intentFilter.addAction("DOWNLOAD_ACTION_DELETE");

        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action.equals("DOWNLOAD_ACTION_SUCCESS")) {
                        Log.e("TourDownload", "DOWNLOAD_SUCCESS");
                        // Missing extras fall back to -1, which is passed on to the fragment
                        // lookups as is.
                        int _id = intent.getIntExtra("id", -1);
                        int _type = intent.getIntExtra("type", -1);
                        int _downloadType = intent.getIntExtra("downloadType", -1);
                        if (downloadingFragment != null) {
                            // A null return skips adding anything to the finished tab; otherwise
                            // the returned entry moves there.
                            DownloadDataBaseObject finishFile = downloadingFragment.updateDownloadSuccess(_id, _type, _downloadType);
                            if(finishFile != null && downloadFragment != null){
                                downloadFragment.addNewItem(finishFile);
                            }
                        }

                    } else if (action.equals("DOWNLOAD_ACTION_PROGRESS")) {
                        Log.e("TourDownload", "DOWNLOAD_PROGRESS");
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        int downloadType = intent.getIntExtra("downloadType", -1);
                        String name = intent.getStringExtra("name");
                        long allLength = intent.getLongExtra("allLength", -1);
                        long nowLength = intent.getLongExtra("nowLength", -1);

                        if (downloadingFragment != null) {
                            // The byte counts are passed as now then all, the reverse of the order
                            // they are read in.
                            downloadingFragment.updateItemData(id, type, downloadType, name, nowLength, allLength);
                        }
                    } else if(action.equals("DOWNLOAD_ACTION_PAUSE")){
                        Log.e("TourDownload", "DOWNLOAD_ACTION_PAUSE");
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        if (downloadingFragment != null){
                            downloadingFragment.updateDownloadPause(id, type);
                        }
                    } else if(action.equals("DOWNLOAD_ACTION_DELETE")){
                        Log.e("TourDownload", "DOWNLOAD_ACTION_DELETE");
                        int id = intent.getIntExtra("id", -1);
                        int type = intent.getIntExtra("type", -1);
                        if (downloadingFragment != null) {
                            downloadingFragment.updateDownloadFileDelete(id, type);
                        }
                    }
                }
            };
        }

        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Given to the finished tab; objects[0] is the DownloadDataBaseObject shown in the pressed
     * row, supplied by the adapter's long-press handler.
     */
    private OnRecyclerOnClickListener onDownloadItemLongClickListener = new OnRecyclerOnClickListener() {
        @Override
        public void onRecyclerOnClick(int position, Object... objects) {
            final DownloadDataBaseObject downloadDataBaseObject = (DownloadDataBaseObject)objects[0];
            createDeleteDialog(position, downloadDataBaseObject).show();
        }
    };

    /**
     * Builds a confirmation dialog whose negative button starts the deletion and whose positive
     * button only closes it, so nothing is deleted until the user confirms.
     */
    private AlertDialog createDeleteDialog(final int position, final DownloadDataBaseObject downloadDataBaseObject){

        // The positive button is "cancel", the negative one is "delete"
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        deleteData(downloadDataBaseObject);
                        dialog.dismiss();
                        break;
                }
            }
        };



        AlertDialog dialog = new AlertDialog.Builder(DownloadActivity.this, R.style.total_material_design_alert_dialog)
                .setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.is_delete_data))
                .setPositiveButton(getString(R.string.cancel), onClickListener)
                .setNegativeButton(getString(R.string.delete), onClickListener)
                .create();

        return dialog;
    }



    /**
     * Deletion runs in two stages: files and audio records off the main thread, then, in onFinish
     * on the main thread, the table rows, the list item and the broadcast.
     */
    private void deleteData(final DownloadDataBaseObject downloadDataBaseObject){
        DeleteFilesAsyncTask deleteFilesAsyncTask = new DeleteFilesAsyncTask(DownloadActivity.this, downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, new DeleteFilesAsyncTask.OnDeleteFileFinish() {
            @Override
            public void onFinish() {
                SQLiteDatabase sqlDB = DownloadService.getSQLiteDatabase();
                // Every _id for this tour_id and tour_type pair is collected from the cursor first
                // and deleted afterwards, so the cursor is fully read before any row is removed
                // and every matching row goes.
                String query = "SELECT _id FROM download WHERE (tour_id=" + downloadDataBaseObject.tour_id + " AND tour_type=" + downloadDataBaseObject.tour_type + ")";
                Cursor cursor = sqlDB.rawQuery(query, null);
                List<Integer> deleteList = new ArrayList<>();
                while (cursor.moveToNext()){
                    int _id = cursor.getInt(0);
                    deleteList.add(_id);
                }

                for(Integer integer : deleteList){
                    String sql = "DELETE FROM download WHERE _id=" + integer;
                    sqlDB.execSQL(sql);
                }

                // Removes the item from the finished tab by the same id and type pair used in the
                // query.
                downloadFragment.removeAData(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
                Intent intent = new Intent();
                intent.setAction("DOWNLOAD_ACTION_DELETE");
                intent.putExtra("id", downloadDataBaseObject.tour_id);
                intent.putExtra("type", downloadDataBaseObject.tour_type);
                sendBroadcast(intent);
            }
        });

        deleteFilesAsyncTask.execute();
    }
}
