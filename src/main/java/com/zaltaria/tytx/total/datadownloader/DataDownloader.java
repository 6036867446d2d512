/*
 * A lazily created singleton that starts data download tasks through
 * DataDownloadRunnable.startDownTask; its two download methods differ only in the third argument
 * they pass.
 */
package com.zaltaria.tytx.total.datadownloader;

import android.util.Log;

import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.runnable.DataDownloadRunnable;

/**
 * 数据下载
 */
public class DataDownloader {
    private static DataDownloader dataDownloader = null;


    private DataDownloader() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static DataDownloader getInstance() {
        if (dataDownloader == null) {
            dataDownloader = new DataDownloader();
        }
        return dataDownloader;
    }

    public void downloadIndex(int id, int type) {
        DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);
    }

    public void downloadGuide(int id, int type) {
        Log.e("FenceTool" , "startDownTask  downloadGuide ");

        DataDownloadRunnable.startDownTask(id, type, 2);
    }
}
