/*
 * Holds the outcome of one image download: a status code that starts at STATUS_NOT_INIT, and the
 * local file, which stays null until a caller records a success.
 */
package com.zaltaria.tytx.total.imagedownloader;

import java.io.File;
import java.io.Serializable;

/**
 * 图片下载返回
 * 
 */
public class ImageDownloadStatus implements Serializable
{
    /**
     * The downloader sets STATUS_OK together with a file, or STATUS_ERROR without one.
     */
    public static final int STATUS_ERROR = 1000;

    public static final int STATUS_OK = 10001;

    public static final int STATUS_NOT_INIT = 10002;

    private int status;

    private File file;
    
    public ImageDownloadStatus()
    {
        this.status = STATUS_NOT_INIT;
        this.file = null;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public File getFile()
    {
        return file;
    }

    public void setFile(File file)
    {
        this.file = file;
    }
}
