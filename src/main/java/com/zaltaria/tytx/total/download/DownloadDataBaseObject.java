/*
 * Holds one tour's download record: its identity, which parts were requested, their sizes and
 * statuses, and a check of whether the download counts as finished.
 */
package com.zaltaria.tytx.total.download;

import android.util.Log;

public class DownloadDataBaseObject {

    public String tour_name;
    public int tour_id;
    public int tour_type;
    public long download_time;
    public int sort_id;
    public boolean isDownloadData = false;
    public boolean isDownloadAudio = false;
    public long dataDownloadLength;
    public long audioDownloadLength;

    public int dataDownloadStatus;
    public int audioDownloadStatus;

    public boolean isPause = false;

    /**
     * A status of 0 marks a part done; with both parts requested both must be 0, with one only its
     * status counts, and with neither the result is false. For example, data and audio statuses of
     * 0 and 2 give false.
     */
    public boolean isDownload(){
        boolean isDownload = false;

        Log.e("TourDownload", "isDownloadAudio:" + isDownloadAudio + ",isDownloadData:" + isDownloadData);
        if(isDownloadAudio && isDownloadData){
            if(dataDownloadStatus == 0 && audioDownloadStatus == 0){
                isDownload = true;
            }
        }else{
            if(isDownloadAudio && audioDownloadStatus == 0){
                isDownload = true;
            } else if(isDownloadData && dataDownloadStatus == 0){
                isDownload = true;
            }
        }

        return isDownload;
    }
}
