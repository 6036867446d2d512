package com.zaltaria.tytx.total.detail;

import android.os.AsyncTask;

import com.zaltaria.tytx.total.network.ConnectServerObject;
import com.zaltaria.tytx.total.network.IOStatusObject;
import com.zaltaria.tytx.total.network.ServerConnectionReturn;

/**
 * Tells the server the user has been to an object ("I've been there"); the reply goes to the callback on the UI thread.
 */
public class SubmitWOQUGUOAsyncTask extends AsyncTask<Void, Void, IOStatusObject> {
    /**
     * The task runs once with these three values; to submit again, build a new task.
     */
    private final int id;
    private final int type;
    private final ServerConnectionReturn callback;

    public SubmitWOQUGUOAsyncTask(int id, int type, ServerConnectionReturn callback) {
        this.id = id;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected IOStatusObject doInBackground(Void... params) {
        // Runs on the background thread, because the network call may not run on the UI thread.
        return new ConnectServerObject().addBeen(id, type);
    }

    @Override
    protected void onPostExecute(IOStatusObject result) {
        // Runs on the UI thread with whatever addBeen returned, and does not check it for null.
        callback.ServerConnectionReturn(result);
    }
}
