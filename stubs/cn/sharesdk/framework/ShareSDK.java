package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the ShareSDK social-share SDK (not served). The app shares through its own
 * onekeyshare.OnekeyShare, which hands the content to the platform's share chooser; there is
 * nothing to set up.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
