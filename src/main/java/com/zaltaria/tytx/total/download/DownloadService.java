/*
 * Runs one sequential download queue for tour packages and records each entry in a local SQLite
 * table. Callers broadcast add, pause and delete requests, which become String-array entries in a
 * static waiting list plus rows in the download table. Only the head entry is downloaded, by a
 * SharedDownloader that reports back through "SharedDownloader" broadcasts whose "action" extra is
 * 1 for progress, 2 for a finished file and 3 for an interruption. A finished zip is unpacked by
 * UnzipAsyncTask, which updates the row, drops the head and starts the next entry. Every status
 * change is rebroadcast with the DOWNLOAD_ACTION_* actions, and static helpers let other code read
 * the table directly.
 */
package com.zaltaria.tytx.total.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.total.model.DownloadDataPackageObject;
import com.zaltaria.tytx.total.network.ConnectServerObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Queue state and the database handle are static, so the static query helpers and any later
 * instance of the service in the same process see the same lists and table.
 */
public class DownloadService extends Service {
    //如果需要更新UI ，使用如下的Action进行广播
    public static final String STOP_SERVICE_BROADCAST_ACTION = "STOP_SERVICE_BROADCAST_ACTION";
    public static final String START_SERVICE_BROADCAST_ACTION = "START_SERVICE_BROADCAST_ACTION";

    /**
     * Outgoing actions for listeners; each carries "id" and "type" extras, PROGRESS, UNZIP and
     * SUCCESS also carry "downloadType", and PROGRESS adds "name", "allLength" and "nowLength".
     */
    public static final String DOWNLOAD_ACTION_PROGRESS = "DOWNLOAD_ACTION_PROGRESS";
    public static final String DOWNLOAD_ACTION_UNZIP = "DOWNLOAD_ACTION_UNZIP";
    public static final String DOWNLOAD_ACTION_SUCCESS = "DOWNLOAD_ACTION_SUCCESS";
    public static final String DOWNLOAD_ACTION_PAUSE = "DOWNLOAD_ACTION_PAUSE";
    public static final String DOWNLOAD_ACTION_DELETE = "DOWNLOAD_ACTION_DELETE";

    /**
     * Incoming requests handled by broadcastReceiver; the static send* helpers below build them
     * with matching extras.
     */
    public static final String ADD_OBJECT_DOWNLOAD_ACTION = "ADD_OBJECT_DOWNLOAD_ACTION";
    public static final String PAUSE_OBJECT_ACTION = "PAUSE_OBJECT_ACTION";
    public static final String DELETE_OBJECT_ACTION = "DELETE_OBJECT_ACTION";

    /**
     * Values of the table's status column; getDownloadList marks a group paused when any of its
     * rows holds DATABASE_STATUS_PAUSE.
     */
    public static final int DATABASE_STATUS_SUCCESS = 0;
    public static final int DATABASE_STATUS_WAITING = 1;
    public static final int DATABASE_STATUS_PAUSE = 2;

    /**
     * Values of the data_type column and of the last field of a queue entry; the same number is
     * the third part of the zip file name, which UnzipAsyncTask parses back.
     */
    public static final int DOWNLOAD_TYPE_DATA = 1;
    public static final int DOWNLOAD_TYPE_AUDIO = 2;
    public static boolean isServiceStart = false;
    /**
     * Each entry is one (id, type, datatype) unit, so one added object can produce two entries,
     * data first and then audio; entry 0 is the one being downloaded or unzipped.
     */
    private static  List<String[]> waitingList; // 0-id 1-type 2-name 3-datetype
    private static  List<String[]> pauseList; // 0-id 1-type 2-name 3-datetype
    /**
     * Downloader for the head entry; null means nothing is running, which the delete handler and
     * UnzipAsyncTask take as the cue to start the next entry.
     */
    private  SharedDownloader sharedDownloader;

    /**
     * Opened lazily by initDataBase and shared by the static and instance methods.
     */
    private static SQLiteDatabase sqliteDataBase;


    /**
     * Linear scan returning the index of the first entry whose id and type match, or -1 when the
     * list is null, empty or has no match; 0 means the item is the one currently downloading.
     * Example: entries {5,2,..,1} then {5,2,..,2} with (5, 2) give 0, because the loop breaks at
     * the first match.
     */
    public static int getWaitListPosition(int object_id, int type) {
        int position = -1;
        if(waitingList!=null&&waitingList.size()>0) {
            for (int i = 0; i < waitingList.size(); i++) {
                String[] strings = waitingList.get(i);
                int id = Integer.valueOf(strings[0]);
                int tours_type = Integer.valueOf(strings[1]);
                if (object_id == id && type == tours_type) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }
    /**
     * this service and broadcatreceiver get add object download
     *
     * @param context
     */
    public static void startDownloadService(Context context) {
        // Each call delivers onStartCommand again on the running service.
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Opens the database, creates the lists, announces the start and registers the three
        // receivers; the request and downloader receivers pass MyApp.BROADCAST_PERMISSION, so only
        // senders holding that permission reach them.
        isServiceStart = true;
        getSQLiteDatabase();
        Log.e("lanyue", "onStartCommand");
        // The lists are created only when null, so entries queued earlier in the same process
        // survive a service restart.
        if (waitingList == null) {
            waitingList = new ArrayList<String[]>();
        }
        if (pauseList == null) {
            pauseList = new ArrayList<String[]>();
        }
        sendDownloadServiceStartBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADD_OBJECT_DOWNLOAD_ACTION);
        intentFilter.addAction(PAUSE_OBJECT_ACTION);
        intentFilter.addAction(DELETE_OBJECT_ACTION);
        registerReceiver(broadcastReceiver, intentFilter, MyApp.BROADCAST_PERMISSION, null);


        IntentFilter intentFilter2 = new IntentFilter();
        // downloadBroadcastReceiver reads the "action" extra of broadcasts sent under this action.
        intentFilter2.addAction("SharedDownloader");
        registerReceiver(downloadBroadcastReceiver, intentFilter2, MyApp.BROADCAST_PERMISSION, null);

        IntentFilter networkChangeIntentFilter = new IntentFilter();
        networkChangeIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkBroadcastReceiver, networkChangeIntentFilter);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The stop broadcast goes out before the receivers are removed, while the service is still
        // registered.
        sendDownloadServiceStopBroadcast();
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(downloadBroadcastReceiver);
        if(networkBroadcastReceiver !=null){
            unregisterReceiver(networkBroadcastReceiver);
        }
        isServiceStart = false;
        super.onDestroy();
    }


    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(MyApp.checkNetworkStatus()==1){
                Log.e("lanyue","wifi");
            }
        }
    };


    /**
     * Starts the head entry without removing it; removal happens only in UnzipAsyncTask or the
     * pause and delete handlers. URL, folder and file name are all built from the same entry, so
     * the finished file name records what was fetched. Example: entry {"12","3",name,"2"} requests
     * BASE_URL + "tour/down?id=12&type=3&datatype=2" into <storage>/tmp/12_3_2.zip. With an empty
     * queue it clears sharedDownloader so later requests see the service idle.
     */
    private void prepareDownload() {
        if (waitingList.size() > 0) {
            MyApp.saveLog("DownloadService prepareDownload called "+waitingList.size(),"DataDownloadPopupWindow.log");
            String[] strings = waitingList.get(0);

            int id = Integer.parseInt(strings[0]);
            int type = Integer.parseInt(strings[1]);
            String name = strings[2];
            int downloadType = Integer.parseInt(strings[3]);
            MyApp.saveLog("DownloadService prepareDownload called  id="+id+" type="+type+" name="+name+" downloadType="+downloadType,"DataDownloadPopupWindow.log");
            // A fresh downloader is made for each entry; download() sets its target and
            // startDownload() begins the transfer.
            sharedDownloader = new SharedDownloader(this);
            String strFullURL = getFullURL(type, id, downloadType);
            String strPath = getTmpPath();
            String strFileName = getFileName(id, type, downloadType);
            MyApp.saveLog("DownloadService prepareDownload called  strFullURL="+strFullURL+" strPath="+strPath+" strFileName="+strFileName,"DataDownloadPopupWindow.log");
            sharedDownloader.download(strFullURL, strPath, strFileName);
            sharedDownloader.startDownload();
        } else {
            Log.e("lanyue", "已经下载完了");
            sharedDownloader = null;
        }

    }

    private String getTmpPath() {
        return MyApp.getInstance().getStorageAudioTourPathString() + "/tmp";
    }

    /**
     * Produces "id_type_datatype.zip"; UnzipAsyncTask splits on "_" and reads index 2 as the data
     * type, so this order must stay.
     */
    private String getFileName(int id, int type, int datatype) {
        return id + "_" + type + "_" + datatype + ".zip";
    }

    /**
     * Resolves the name against the canonical tmp folder and accepts it only if the result lies
     * inside it. Example: with base "/s/tmp", "1_2_1.zip" becomes "/s/tmp/1_2_1.zip" and passes,
     * while "../a.zip" becomes "/s/a.zip" and fails. Appending the separator keeps a sibling such
     * as "/s/tmp2/x" from matching the prefix. Null names and IOException both give false.
     */
    private boolean isInTmpPath(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            String base = new File(getTmpPath()).getCanonicalPath();
            String target = new File(base, fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The parameters arrive as (type, id, datatype), but the format fills id first to match the
     * order of the query string.
     */
    private String getFullURL(int type, int id, int datatype) {
        String strBaseURL = ConnectServerObject.BASE_URL + "tour/down?id=%d&type=%d&datatype=%d";
        return String.format(strBaseURL, id, type, datatype);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("lanyue", "11111113333321322332");
            // Adds each object's parts to the queue and the table. Data is queued only when its
            // size is positive and the app is in world mode, and audio only when its size is
            // positive. A download starts only if the queue was empty beforehand, because
            // otherwise the running head starts each later entry when it finishes.
            if (action.equals(ADD_OBJECT_DOWNLOAD_ACTION)) {
                // 需要添加对象下载
                List<DownloadDataPackageObject> list = null;
                // A missing bundle or a bad "list" extra is swallowed and leaves list null, so the
                // request is ignored.
                try {
                    Bundle bundle = intent.getExtras();
                    list = (List<DownloadDataPackageObject>) bundle.getSerializable("list");
                } catch (Exception e) {
                }
                if (list != null && list.size() > 0) {
                    boolean startDownloadNow = false;
                    // Decided before any entries are added, since the size check must see the
                    // queue as it was.
                    if (waitingList.size() == 0) {
                        startDownloadNow = true;
                    }
                    MyApp.saveLog(" DownloadService ADD_OBJECT_DOWNLOAD_ACTION called started " + waitingList.size() + " startDownloadNow=" + startDownloadNow,"DataDownloadPopupWindow.log");
                    for (int i = 0; i < list.size(); i++) {
                        DownloadDataPackageObject downloadDataPackageObject = list.get(i);
                        long audiosize = downloadDataPackageObject.getAudiosize();
                        long datasize = downloadDataPackageObject.getDatasize();
                        int id = downloadDataPackageObject.getId();
                        String name = downloadDataPackageObject.getName();
                        int type = downloadDataPackageObject.getType();
                        MyApp.saveLog(i + " DownloadService ADD_OBJECT_DOWNLOAD_ACTION called  " +downloadDataPackageObject.getName()+ " audioSize="+ audiosize + " dataSize=" + datasize,"DataDownloadPopupWindow.log");
                        if (datasize > 0 && GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode) {
                            writeStartStatusTODataBase(id, type, DOWNLOAD_TYPE_DATA, DATABASE_STATUS_WAITING, name, datasize);
                            String[] strings = getObjectStringArray(id, type, name, DOWNLOAD_TYPE_DATA);
                            waitingList.add(strings);
                        }
                        if (audiosize > 0) {
                            writeStartStatusTODataBase(id, type, DOWNLOAD_TYPE_AUDIO, DATABASE_STATUS_WAITING, name, audiosize);
                            String[] strings = getObjectStringArray(id, type, name, DOWNLOAD_TYPE_AUDIO);
                            waitingList.add(strings);
                        }

                    }
                    if (startDownloadNow) {
                        prepareDownload();
                        MyApp.saveLog(" DownloadService prepareDownload() called " + waitingList.size(),"DataDownloadPopupWindow.log");
                    } else {
                        MyApp.saveLog(" DownloadService prepareDownload() skiped " + waitingList.size(),"DataDownloadPopupWindow.log");
                    }
                    MyApp.saveLog(" DownloadService ADD_OBJECT_DOWNLOAD_ACTION called ended " + waitingList.size(),"DataDownloadPopupWindow.log");
                }
            } else if (action.equals(PAUSE_OBJECT_ACTION)) {
                Log.e("lanyue", "暂停");
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                List<Integer>stopList = new ArrayList<Integer>();
                for(int i = 0;i<waitingList.size();i++){
                    String[] strings = waitingList.get(i);
                    String _id = strings[0];
                    String _type = strings[1];
                    // Stored ids were written as id + "", so building the same decimal strings
                    // here makes the comparison match.
                    if(_id.equals(""+id)&&_type.equals(""+type)){
                        stopList.add(i);
                    }
                }
                Collections.reverse(stopList);
                for(Integer position:stopList){
                    waitingList.remove(position.intValue());
                    // Unboxed to int, so this is a numeric check that the removed entry was the
                    // head.
                    if(position==0){
                        if(sharedDownloader!=null){
                            sharedDownloader.pauseThis();
                        }
                        sharedDownloader = null;
                    }
                }
                updatePauseStatusToDataBase(id, type);
            } else if (action.equals(DELETE_OBJECT_ACTION)) {
                MyApp.saveLog(" DownloadService DELETE_OBJECT_ACTION called started " + waitingList.size(),"DataDownloadPopupWindow.log");
                Log.e("lanyue", "删除一个");
                int id = intent.getIntExtra("id", -1);
                int type = intent.getIntExtra("type", -1);
                List<Integer>stopList = new ArrayList<Integer>();
                for(int i = 0;i<waitingList.size();i++){
                    String[] strings = waitingList.get(i);
                    String _id = strings[0];
                    String _type = strings[1];
                    if(_id.equals(""+id)&&_type.equals(""+type)){
                        stopList.add(i);
                    }
                }
                Collections.reverse(stopList);
                for(Integer position:stopList){
                    waitingList.remove(position.intValue());
                    if(position==0){
                        if(sharedDownloader!=null){
                            sharedDownloader.pauseThis();
                        }
                        sharedDownloader = null;
                    }
                }
                removeItemFormDataBase(id, type);
                if(sharedDownloader==null){
                    prepareDownload();
                }
                MyApp.saveLog(" DownloadService DELETE_OBJECT_ACTION called ended " + waitingList.size(),"DataDownloadPopupWindow.log");
            }
        }


    };


    /**
     * Layout of a queue entry: 0 id, 1 type, 2 name, 3 data type, all as strings.
     */
    private String[] getObjectStringArray(int id, int type, String name, int datatype) {
        return new String[]{id + "", type + "", name, datatype + ""};
    }

    /**
     * send broadcast to start download.
     *
     * @param context
     * @param downloadDataPackageObjects
     */
    public static void sendAddDownloadBoradcast(Context context, List<DownloadDataPackageObject> downloadDataPackageObjects) {
        if ((downloadDataPackageObjects != null) && (downloadDataPackageObjects.size() > 0)) {
            Intent intent = new Intent();
            intent.setAction(DownloadService.ADD_OBJECT_DOWNLOAD_ACTION);
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", (Serializable) downloadDataPackageObjects);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Wraps a single object in an ArrayList, which is Serializable, and reuses the list variant.
     */
    public static void sendAddDownloadBoradcast(Context context, DownloadDataPackageObject downloadDataPackageObject) {
        if (downloadDataPackageObject != null) {
            List<DownloadDataPackageObject> list = new ArrayList<DownloadDataPackageObject>();
            list.add(downloadDataPackageObject);
            sendAddDownloadBoradcast(context,list);
        }
    }

    /**
     * The receiver falls back to -1 for a missing "id" or "type" extra.
     */
    public static void sendPauseDownloadBroadcast(Context context, int id, int tours_type) {
        Intent intent = new Intent();
        intent.setAction(DownloadService.PAUSE_OBJECT_ACTION);
        intent.putExtra("id", id);
        intent.putExtra("type", tours_type);
        context.sendBroadcast(intent);

    }

    public static void sendDeleteDownloadItemBroadcast(Context context, int id, int tours_type) {
        Intent intent = new Intent();
        intent.setAction(DownloadService.DELETE_OBJECT_ACTION);
        intent.putExtra("id", id);
        intent.putExtra("type", tours_type);
        context.sendBroadcast(intent);
    }


    private void sendDownloadServiceStartBroadcast() {

        Intent intent = new Intent();
        intent.setAction(DownloadService.START_SERVICE_BROADCAST_ACTION);
        this.sendBroadcast(intent);
    }

    private void sendDownloadServiceStopBroadcast() {
        Intent intent = new Intent();
        intent.setAction(DownloadService.STOP_SERVICE_BROADCAST_ACTION);
        this.sendBroadcast(intent);
    }

    private void sendFileDownloadProgressBroadcast(int id, int type, int downloadType, String name, long allLength, long nowLength) {
        Intent intent = new Intent();
        intent.setAction(DownloadService.DOWNLOAD_ACTION_PROGRESS);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("downloadType", downloadType);
        intent.putExtra("name", name);
        intent.putExtra("allLength", allLength);
        intent.putExtra("nowLength", nowLength);
        this.sendBroadcast(intent);
    }

    /**
     * Called from the unzip worker thread before unpacking begins.
     */
    private void sendFileUnzipBroadcast(int id, int type, int downloadType) {
        Log.e("lanyue", "发送下载成功广播");
        Intent intent = new Intent();
        intent.setAction(DownloadService.DOWNLOAD_ACTION_UNZIP);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("downloadType", downloadType);
        this.sendBroadcast(intent);
    }

    private void sendFileDownloadCompleteBroadcast(int id, int type, int downloadType) {
        Log.e("lanyue", "发送下载成功广播");
        Intent intent = new Intent();
        intent.setAction(DownloadService.DOWNLOAD_ACTION_SUCCESS);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("downloadType", downloadType);
        this.sendBroadcast(intent);
    }

    private void sendFilePauseDownloadBroadcast(int id, int type) {
        Log.e("lanyue", "发送下载暂停广播");
        Intent intent = new Intent();
        intent.setAction(DownloadService.DOWNLOAD_ACTION_PAUSE);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        this.sendBroadcast(intent);
    }

    private void sendFileDeleteDownloadBroadcast(int id, int type) {
        Log.e("lanyue", "发送删除文件广播");
        Intent intent = new Intent();
        intent.setAction(DownloadService.DOWNLOAD_ACTION_DELETE);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        this.sendBroadcast(intent);
    }

    /**
     * Unpacks a finished zip off the main thread. The head entry is captured on the main thread at
     * construction, and onPostExecute, also on the main thread, applies the result only if that
     * same array instance is still at the head. If a pause or delete removed it in the meantime,
     * the result is not written to another item.
     */
    class UnzipAsyncTask extends AsyncTask<Void, Void, Void> {
        private boolean isUnZipOK;
        private String fileName;
        private String[] item;

        public UnzipAsyncTask(String filename) {
            fileName = filename;
            // Kept for the reference comparison in onPostExecute; null when the queue was empty at
            // construction.
            item = waitingList.size() > 0 ? waitingList.get(0) : null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (!this.isCancelled()) {
                Log.e("lanyue", "解压");
                String[] strings = waitingList.get(0);
                if (strings != null) {
                    int id = Integer.parseInt(strings[0]);
                    int type = Integer.parseInt(strings[1]);
                    int downloadType = Integer.parseInt(strings[3]);
                    sendFileUnzipBroadcast(id, type, downloadType);
                    MyApp.saveLog("DownloadService UnzipAsyncTask called waitingList size=" + waitingList.size(),"DataDownloadPopupWindow.log");
                }
                File file = new File(getTmpPath() + "/" + this.fileName); // 需要解压的文件名称
                // Example: "12_3_2.zip" becomes "12_3_2", splits into [12, 3, 2], and index 2
                // gives data type 2, audio.
                String cut_fileName = this.fileName.replace(".zip", "");
                // 得到解压的priorityItemType
                int priorityItemType = Integer.parseInt(cut_fileName.split("_")[2]);
                // The boolean result decides whether onPostExecute marks the item succeeded or
                // paused.
                isUnZipOK = UnZipUtil.unZipAudioFiles(file, priorityItemType);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!this.isCancelled()) {
                // Success sets status 0 only for this id, type and data type and sends a success
                // broadcast; failure marks every row of the id and type paused. In both cases the
                // head is removed and the next entry is started.
                if (waitingList.size() > 0 && waitingList.get(0) == item) {
                    String[] strings = waitingList.get(0);
                    if (strings != null) {
                        int id = Integer.parseInt(strings[0]);
                        int type = Integer.parseInt(strings[1]);
                        int downloadType = Integer.parseInt(strings[3]);
                        if (isUnZipOK) {
                            updateSuccessStatusTODataBase(id, type, downloadType);
                            sendFileDownloadCompleteBroadcast(id, type, downloadType);
                        } else {
                            updatePauseStatusToDataBase(id, type);
                        }
                        waitingList.remove(0);
                    }
                    prepareDownload();
                } else if (sharedDownloader == null) {
                    prepareDownload();
                }
            }
        }

    }


    private BroadcastReceiver downloadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int action = intent.getIntExtra("action", -1);

            // Progress for the head entry; the catch absorbs an empty queue or an unparsable
            // entry, so a late progress report does nothing.
            if (action == 1) {
                long all = intent.getLongExtra("all", 0);
                long now = intent.getLongExtra("now", 0);
                try {
                    String[] current = waitingList.get(0);
                    if (current != null) {
                        int id = Integer.parseInt(current[0]);
                        int type = Integer.parseInt(current[1]);
                        String name = current[2];
                        int downloadType = Integer.parseInt(current[3]);
                        sendFileDownloadProgressBroadcast(id, type, downloadType, name, all, now);
                    }
                } catch (Exception e) {}
            } else if (action == 2) {
                // Only names that resolve inside the tmp folder are unzipped.
                String fileName = intent.getStringExtra("name");
                if (!isInTmpPath(fileName)) {
                    return;
                }
                //解压下载的文件，解压文件放在异步线程
                UnzipAsyncTask uTask = new UnzipAsyncTask(fileName);
                uTask.execute();
            } else if (action == 3) {
                String name = intent.getStringExtra("name");
                Log.e("lanyue", "暂停" + name);
                // 有网络时重新开始下载
                int networkStatus = MyApp.checkNetworkStatus();
                if (networkStatus != 0) {
                    prepareDownload();
                }
                else {// 网络出错，无网络状况
                    //暂停下载
                    if (sharedDownloader != null) {
                        sharedDownloader.pauseThis();
                        sharedDownloader = null;
                    }
                    // Keys of the form id_type collapse an item's data and audio entries, so each
                    // item is paused and broadcast once. Example: entries (5,2,data), (5,2,audio),
                    // (7,1,audio) give keys "5_2" and "7_1", so two updates are made.
                    Map<String, String> map = new ArrayMap<String, String>();
                    for (int i = 0; i < waitingList.size(); i++) {
                        String[] strings = waitingList.get(i);
                        int id = Integer.parseInt(strings[0]);
                        int type = Integer.parseInt(strings[1]);
                        map.put(id + "_" + type, "");
                    }
                    Iterator<String> iterator = map.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String[] string = key.split("_");
                        int id = Integer.parseInt(string[0]);
                        int type = Integer.parseInt(string[1]);
                        updatePauseStatusToDataBase(id, type);
                    }
                    waitingList.clear();
                    map.clear();
                }
            }
        }
    };

    /**
     * Opens the database on first use; later calls return the same handle.
     */
    public static SQLiteDatabase getSQLiteDatabase() {
        if(sqliteDataBase==null){
            initDataBase();
        }
        return sqliteDataBase;
    }
    private static void initDataBase() {
        if (sqliteDataBase == null) {
            // Column order matters: getDownloadList reads columns by index 0 to 7, and
            // isThisItemDownload reads index 6 as status.
            sqliteDataBase = MyApp.getInstance().openOrCreateDatabase(MyApp.getInstance().getStorageAudioTourPathString() + "/db/download.db", Context.MODE_PRIVATE, null);
            try {
                // CREATE TABLE throws once the table exists; the exception is swallowed, so
                // reopening an existing file is harmless.
                sqliteDataBase.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT,tour_id INTEGER , tour_type INTEGER ,data_type INTEGER ,tour_name TEXT , download_time INTEGER, status INTEGER, length INTEGER)");
            } catch (Exception e) {

            }
        }
    }

    /**
     * If rows already exist for this id, type and data type, each is set to status 1,
     * DATABASE_STATUS_WAITING, and keeps its old time and length. Otherwise one row is inserted
     * with the given status, length and the current time. The status and length arguments
     * therefore apply only to a newly inserted row.
     */
    private void writeStartStatusTODataBase(int id, int tours_type, int data_type, int status, String name, long length) {
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        boolean writeToDataBase = true;
        String string = "SELECT * FROM download WHERE (tour_id=" + id + " AND tour_type=" + tours_type + " AND data_type=" + data_type + ")";
        Cursor c = sqliteDataBase.rawQuery(string, null);
        if (c != null) {
            while (c.moveToNext()) {
                writeToDataBase = false;
                int _id = c.getInt(0);
                String sql = "UPDATE download SET status=1 WHERE _id=" + _id;
                sqLiteDatabase.execSQL(sql);
            }
        }
        if (writeToDataBase) {
            ContentValues cv = new ContentValues();
            cv.put("tour_id", id);
            cv.put("tour_type", tours_type);
            cv.put("data_type", data_type);
            cv.put("tour_name", name);
            cv.put("download_time", System.currentTimeMillis());
            cv.put("status", status);
            cv.put("length", length);
            sqLiteDatabase.insert("download", null, cv);
        }
    }

    private void updateSuccessStatusTODataBase(int id, int tours_type, int data_type) {
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        String sql = "UPDATE download SET 'status'='0' WHERE (tour_id=" + id + " AND tour_type=" + tours_type + " AND data_type=" + data_type + ")";
        sqLiteDatabase.execSQL(sql);
    }

    private void updatePauseStatusToDataBase(int id, int tours_type) {
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        // Covers both data types. The ids are collected before updating, and each row also gets a
        // new download_time. The pause broadcast is sent even when no rows matched.
        String string = "SELECT _id FROM download WHERE (tour_id=" + id + " AND tour_type=" + tours_type + ")";
        Cursor c = sqLiteDatabase.rawQuery(string, null);
        List<Integer> holdList = new ArrayList<Integer>();
        while (c.moveToNext()) {
            int _id = c.getInt(0);
            holdList.add(_id);
        }
        for (Integer hold : holdList) {
            String sql = "UPDATE download SET status=2 , download_time=" + System.currentTimeMillis() + " WHERE _id=" + hold;
            sqLiteDatabase.execSQL(sql);
        }
        sendFilePauseDownloadBroadcast(id, tours_type);
    }

    private void removeItemFormDataBase(int id, int tours_type) {
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        // Collects matching ids, deletes those rows for both data types, then broadcasts the
        // deletion whether or not any row existed.
        String string = "SELECT _id FROM download WHERE (tour_id=" + id + " AND tour_type=" + tours_type + ")";
        Cursor c = sqLiteDatabase.rawQuery(string, null);
        List<Integer> holdList = new ArrayList<Integer>();
        while (c.moveToNext()) {
            int _id = c.getInt(0);
            holdList.add(_id);
        }
        for (Integer hold : holdList) {
            String sql = "DELETE FROM download WHERE _id=" + hold;
            sqLiteDatabase.execSQL(sql);
        }
        sendFileDeleteDownloadBroadcast(id, tours_type);
    }


    /**
     * Groups rows by tour_id_tour_type into one object per item, filling the data or audio fields
     * from each row's data_type. Shared fields such as sort_id, name and time come from the row
     * read last, and isPause is set if any row is paused. Example: rows _id 3 (5,2,data,waiting)
     * and _id 4 (5,2,audio,paused) give one object with both flags set, isPause true and sort_id 4
     * if _id 4 was read last.
     */
    public static List<DownloadDataBaseObject> getDownloadList() {
        List<DownloadDataBaseObject> downloadDataBaseList = new ArrayList<DownloadDataBaseObject>();
        getSQLiteDatabase();

        String string = "SELECT * FROM download";
        Cursor c = sqliteDataBase.rawQuery(string, null);
        if (c != null) {
            Map<String, List<Map<String, Object>>> tempMap = new ArrayMap<String, List<Map<String, Object>>>();
            while (c.moveToNext()) {
                int _id = c.getInt(0);
                int tour_id = c.getInt(1);
                int tour_type = c.getInt(2);
                int data_type = c.getInt(3);
                String tour_name = c.getString(4);
                long download_time = c.getLong(5);
                int status = c.getInt(6);
                long length = c.getLong(7);

                Map<String, Object> map = new ArrayMap<String, Object>();
                map.put("tour_id", tour_id);
                map.put("tour_type", tour_type);
                map.put("data_type", data_type);
                map.put("tour_name", tour_name);
                map.put("download_time", download_time);
                map.put("status", status);
                map.put("length", length);
                map.put("id", _id);

                String key = tour_id + "_" + tour_type;
                // Rows of one item gather into the same list, and the put is repeated after the
                // first add so the new list is stored.
                List<Map<String, Object>> list = tempMap.get(key);
                if (list == null) {
                    list = new ArrayList<Map<String, Object>>();
                }
                list.add(map);
                tempMap.put(key, list);
            }
            Iterator<String> iterator = tempMap.keySet().iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                List<Map<String, Object>> list = tempMap.get(name);
                DownloadDataBaseObject dbo = new DownloadDataBaseObject();
                for (Map<String, Object> map : list) {
                    int tour_id = (Integer) map.get("tour_id");
                    int tour_type = (Integer) map.get("tour_type");
                    int data_type = (Integer) map.get("data_type");
                    String tour_name = (String) map.get("tour_name");
                    // Values were autoboxed from long and int when the map was filled, so these
                    // casts to Long and Integer match.
                    long download_time = (Long) map.get("download_time");
                    int status = (Integer) map.get("status");
                    long length = (Long) map.get("length");
                    int sort_id = (Integer) map.get("id");
                    dbo.sort_id = sort_id;
                    dbo.tour_id = tour_id;
                    dbo.tour_type = tour_type;
                    dbo.tour_name = tour_name;
                    dbo.download_time = download_time;
                    if (data_type == DOWNLOAD_TYPE_AUDIO) {
                        dbo.isDownloadAudio = true;
                        dbo.audioDownloadStatus = status;
                        dbo.audioDownloadLength = length;
                    } else if (data_type == DOWNLOAD_TYPE_DATA) {
                        dbo.isDownloadData = true;
                        dbo.dataDownloadStatus = status;
                        dbo.dataDownloadLength = length;
                    }
                    if (status == DATABASE_STATUS_PAUSE) {
                        dbo.isPause = true;
                    }
                }
                downloadDataBaseList.add(dbo);
            }

            // Ascending sort_id, the autoincrement _id, gives the list in the order items were
            // added to the table.
            Collections.sort(downloadDataBaseList, new Comparator<DownloadDataBaseObject>() {
                @Override
                public int compare(DownloadDataBaseObject lhs, DownloadDataBaseObject rhs) {
                    Integer id1 = lhs.sort_id;
                    Integer id2 = rhs.sort_id;
                    return id1.compareTo(id2);
                }
            });

        }
        return downloadDataBaseList;
    }


    /**
     * Returns the status column (0 success, 1 waiting, 2 paused) of the last matching row read, or
     * -1 when the item has no rows. With both a data and an audio row the result comes from
     * whichever the cursor returns last.
     */
    public static int isThisItemDownload(int id, int tours_type) {
        SQLiteDatabase sqLiteDatabase = getSQLiteDatabase();
        int download = -1;
        String sql = "SELECT * FROM download WHERE tour_id=" + id + " AND tour_type=" + tours_type;
        Cursor c = sqLiteDatabase.rawQuery(sql, null);
        while (c.moveToNext()) {
            int isDownload = c.getInt(6);
            download =isDownload;
        }
        return download;
    }

}
