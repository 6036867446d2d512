package com.zaltaria.tytx.total.network;

/**
 * Callback with the raw result of a server request.
 */
public interface ServerConnectionReturn {
    /**
     * The tasks shown call this from onPostExecute, so it runs on the UI thread.
     */
    void ServerConnectionReturn(IOStatusObject ioStatusObject);
}
