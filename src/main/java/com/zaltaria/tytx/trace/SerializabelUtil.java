package com.zaltaria.tytx.trace;

import com.zaltaria.tytx.MyApp;

/**
 * Object-stream file helpers for GlobalParam; the stream work is MyApp's readObject/saveObject.
 */
public class SerializabelUtil {

    /** Null on any failure. */
    public static Object ReadObject(String folder, String name) {
        // Any exception, a missing file included, gives null, so callers cannot tell missing from
        // unreadable.
        try {
            return MyApp.getInstance().readObject(folder, name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * There is no catch here, unlike ReadObject.
     */
    public static void SaveObject(String folder, String name, Object o) {
        MyApp.getInstance().saveObject(folder, name, o);
    }
}
