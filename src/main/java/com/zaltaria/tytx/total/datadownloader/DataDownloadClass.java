/*
 * Declares download result codes for success, missing file and error; DownloadData returns
 * DOWNLOAD_OK for every id and type.
 */
package com.zaltaria.tytx.total.datadownloader;

/**
 * 数据下载
 */
public class DataDownloadClass  {
    /**
     * 下载成功
     */
    public static final int DOWNLOAD_OK = 0;
    /**
     * 没有这个下载文件
     */
    public static final int DOWNLOAD_NOFILE = 1;
    /**
     * 下载错误
     */
    public static final int DOWNLOAD_ERROR = -1;

    public int DownloadData(int id,int type){
        return DOWNLOAD_OK;
    }

}
