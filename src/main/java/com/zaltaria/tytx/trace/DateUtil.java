package com.zaltaria.tytx.trace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Clock and date texts: day keys ("yyyy-MM-dd", sortable as strings), time of day, log stamps.
 */
public class DateUtil {

    /**
     * SimpleDateFormat is not thread-safe, so use these shared instances from one thread at a
     * time.
     */
    public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat timerFormatter = new SimpleDateFormat("HH:mm:ss", Locale.US);

    public static long getMillis() {
        return System.currentTimeMillis();
    }

    /**
     * A new formatter on each call, so these two methods can run on any thread.
     */
    public static String getdetail() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String gettime() {
        // A compact day key with no separators.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
