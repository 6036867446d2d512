package com.zaltaria.tytx.total.datadownloader;

public interface OnDataDownloadReturn{
    /**
     * 已经是全新的不需要下载
     */
    int STATUS_NODATA = 100;
    /**
     * STATUS_NODATA and STATUS_ERROR are the values passed to OnDataDownloadFailed.
     */
    int STATUS_ERROR =  200;

    /**
     * 数据下载成功
     */
    void OnDataDownloadSuccess();

    /**
     * 数据下载失败
     * @param type 错误类型 是无数据 还是 网络错误
     */
    void OnDataDownloadFailed(int type);

}
