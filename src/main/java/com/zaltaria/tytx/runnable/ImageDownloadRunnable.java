/*
 * Downloads single images on a thread pool while capping how many run at once. Requests are keyed
 * by the MD5 of their image URL. run() registers through addcurrentTask and, if admitted,
 * downloads through DataDownTool.startDown, broadcasts ImageDownAction on success and calls
 * deleteTask. Requests that arrive while the running map is full go to a waiting map, and
 * deleteTask resubmits one of them each time a download ends. The two static maps are changed only
 * inside synchronized static methods.
 */
package com.zaltaria.tytx.runnable;

import android.content.Intent;
import android.util.Log;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.happytour.utils.MD5Util;
import com.zaltaria.tytx.service.NetWorkTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageDownloadRunnable implements Runnable {
    /**
     * The three-argument constructor and startTask overload keep this default of 3. The type is
     * part of both the URL and the task key.
     */
    private int type = 3;
    private final int tourId;
    private final String md5;
    private final String downUrl;
    private final String savePath;

    public static final String ImageDownAction = "ImageDownAction";
    public static final String ImageDownActionId = "ImageDownActionId";
    private static HashMap<String, DownImageObject> inDownTask = new HashMap<>(); //等待下载的任务
    private static HashMap<String, DownImageObject> currentTask = new HashMap<>(); //正在下载的任务
    public static final int maxDownTask=4;

    public ImageDownloadRunnable(int id, String md5, String savePath) {
        this.tourId = id;
        this.md5 = md5;
        // downUrl must be built exactly as DownImageObject.getUrl() builds its URL. deleteTask
        // hashes downUrl to find the key that addcurrentTask stored from getUrl().
        this.downUrl = NetWorkTools.getImageUrl() + "type=" + type + "&" + "md5=" + md5;
        this.savePath = savePath;
    }

    public ImageDownloadRunnable(int id, String md5, String savePath, int type) {
        this.tourId = id;
        this.md5 = md5;
        this.type = type;
        this.downUrl = NetWorkTools.getImageUrl() + "type=" + type + "&" + "md5=" + md5;
        this.savePath = savePath;
    }


    /**
     * Drops only waiting requests; downloads already running still finish and free their slots.
     */
    public static synchronized void clearInDownTask(){
        inDownTask.clear();
    }

    /**
     * The limit on running downloads is applied inside run() by addcurrentTask, not at submission.
     */
    public static void startTask(int id, String md5, String savePath, int type) {
        MyApp.getCachedThreadPool().execute(new ImageDownloadRunnable(id, md5, savePath, type));
    }

    public static void startTask(int id, String md5, String savePath) {
        int type = 3;
        startTask(id, md5, savePath, type);
    }


    public static synchronized void deleteTask(String url) {
        String md5key = MD5Util.getStringMd5(url);
        if (currentTask.containsKey(md5key)) {
            Log.e("newTest1", "删除下载任务:" + url);
            currentTask.remove(md5key);
        }
        if (inDownTask.size() >= 1) {
            if (inDownTask.size() > 0) {
                DownImageObject mDownImageObject = null;
                String gid = "";
                // HashMap iteration order is unspecified, so the waiting request started next is
                // not necessarily the oldest.
                Iterator i = inDownTask.entrySet().iterator();
                if (i.hasNext()) {
                    Map.Entry entry = (Map.Entry) i.next();
                    gid = (String) entry.getKey();
                    mDownImageObject = (DownImageObject) entry.getValue();
                }
                inDownTask.remove(gid);
                Log.e("newTest1", "添加等待下载任务:" + mDownImageObject.getUrl());
                MyApp.getCachedThreadPool().execute(new ImageDownloadRunnable(mDownImageObject.id, mDownImageObject.md5, mDownImageObject.savePath,mDownImageObject.type));
            }
        }
    }

    public static synchronized boolean addcurrentTask(DownImageObject mDownImageObject) {
        boolean flag = false;
        if (mDownImageObject != null) {
            if (currentTask.size() <= maxDownTask) {
                String md5key = MD5Util.getStringMd5(mDownImageObject.getUrl());
                // A request whose URL is already running gets false and is not queued, so it is
                // dropped.
                if (!currentTask.containsKey(md5key)) {
                    Log.e("newTest1", "添加图片下载任务:" + mDownImageObject.getUrl());
                    currentTask.put(md5key, mDownImageObject);
                    flag = true;
                }
            } else {
                addinDownTask(mDownImageObject);
            }
        }
        return flag;
    }

    public static synchronized boolean addinDownTask(DownImageObject mDownImageObject) {
        boolean flag = false;
        if (mDownImageObject != null) {
            String md5key = MD5Util.getStringMd5(mDownImageObject.getUrl());
            if (!inDownTask.containsKey(md5key)) {
                Log.e("newTest1", "图片准备下载任务:" + mDownImageObject.getUrl());
                inDownTask.put(md5key, mDownImageObject);
                flag = true;
            }

        }
        return flag;
    }


    @Override
    public void run() {
        DownImageObject mDownImageObject = new DownImageObject();
        mDownImageObject.id=this.tourId;
        mDownImageObject.md5=this.md5;
        mDownImageObject.type=this.type;
        mDownImageObject.savePath=this.savePath;

        // A false result means the request was queued or dropped. No slot was taken, so deleteTask
        // is not called.
        if (addcurrentTask(mDownImageObject)) {
            if (DataDownTool.startDown(downUrl, savePath)) {
                Intent mIntent = new Intent(ImageDownAction);
                mIntent.putExtra(ImageDownActionId, tourId);
                MyApp.getInstance().sendBroadcast(mIntent);
            }
            // Called whether or not startDown succeeded, so a failed image still frees its slot
            // and starts a waiting request.
            deleteTask(downUrl);
        } else {
            Log.e("newTest1", "下载任务等待中...");
        }
    }


}
