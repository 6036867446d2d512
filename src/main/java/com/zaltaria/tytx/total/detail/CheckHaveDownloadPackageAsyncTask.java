/*
 * Asks the server for download information about an item off the main thread, then passes the
 * resulting IOStatusObject to a ServerConnectionReturn callback on the main thread. The result
 * travels through the ioStatusObject field, which doInBackground writes and onPostExecute reads.
 */
package com.zaltaria.tytx.total.detail;

import android.os.AsyncTask;

import com.zaltaria.tytx.total.network.ConnectServerObject;
import com.zaltaria.tytx.total.network.IOStatusObject;
import com.zaltaria.tytx.total.network.ServerConnectionReturn;

/**
 * 开启下载请求
 */
public class CheckHaveDownloadPackageAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private int type;
    private int id;
    private IOStatusObject ioStatusObject;
    private ServerConnectionReturn serverConnectionReturn;

    /**
     * Takes type before id, while downloadInfo is called with id before type.
     */
    public CheckHaveDownloadPackageAsyncTask(int type, int id, ServerConnectionReturn serverConnectionReturn) {
        this.type = type;
        this.id = id;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!this.isCancelled()) {
            ioStatusObject = new ConnectServerObject().downloadInfo(id, type);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!this.isCancelled()) {
            if (serverConnectionReturn != null) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }
}
