package com.zaltaria.tytx.total.network;

/**
 * Callback with the decoded result of a server request.
 */
public interface ServerConnectionReturn2 {
    /**
     * The result comes as an Object; GetAllDataAsyncTask passes a MainActivityDataReturn.
     */
    void ServerConnectionReturn2(Object result);
}
