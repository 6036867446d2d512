package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (not to be had here: no outside network, and the served
 * jars lack updateOnlineConfig). Only the members the app calls; each records nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
