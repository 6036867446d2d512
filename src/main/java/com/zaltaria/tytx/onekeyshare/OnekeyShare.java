/*
 * Collects share values through setters and, in show, turns them into one ACTION_SEND intent
 * opened through the system chooser. Only title, text, image path and link are stored; the other
 * setters accept their values and drop them. Values are read when show runs, so the setters can be
 * called in any order before it.
 */
package com.zaltaria.tytx.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Share sheet: hands title, text, link and (when the file exists) the local image to the system chooser.
 */
public class OnekeyShare {
    private String title;
    private String text;
    private String imagePath;
    private String url;

    /** The system chooser has no SSO, notification, comment or site fields. */
    public void disableSSOWhenAuthorize() {
    }

    public void setNotification(int iconRes, String title) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void show(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String body = text == null ? "" : text;
        // The link is appended only when the text does not already contain it. For example, text
        // "Look" with url "u" gives "Look u", and null text gives " u".
        if (url != null && !body.contains(url)) {
            body = body + " " + url;
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // With no path, or a file that no longer exists, the share falls back to plain text.
        if (imagePath != null && new File(imagePath).exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        } else {
            intent.setType("text/plain");
        }
        context.startActivity(Intent.createChooser(intent, title));
    }
}
