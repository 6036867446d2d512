/*
 * Holds a data-package id, a type and an OnDataDownloadReturn callback for an AsyncTask; the
 * background step and the post-execute step each check isCancelled, and the background step
 * returns null.
 */
package com.zaltaria.tytx.total.datadownloader;

import android.os.AsyncTask;

/**
 * 下载数据包
 */
public class DataDownloaderAsyncTask   extends AsyncTask<Void, Integer, Integer> {

    private int id;
    private int type;
    private OnDataDownloadReturn onDataDownloadReturn;


    public DataDownloaderAsyncTask(int id, int type, OnDataDownloadReturn onDataDownloadReturn) {
        this.id = id;
        this.type = type;
        this.onDataDownloadReturn = onDataDownloadReturn;
    }
    @Override
    protected Integer doInBackground(Void... params) {
        if (!this.isCancelled()){


        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!this.isCancelled()){

        }
    }

}
