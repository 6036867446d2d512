/*
 * Sends text as a text/plain share and lets the user pick the receiving app through a chooser
 * titled with the given title.
 */
package com.zaltaria.tytx.total.common;

import android.content.Context;
import android.content.Intent;

/**
 * Plain-text share through the system chooser.
 */
public class SystemShareUtil {

    public static void shareText(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
