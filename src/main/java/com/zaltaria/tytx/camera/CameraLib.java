/*
 * Works in one pass over a MediaStore cursor. Each photo is named by its taken time, so a second
 * run skips photos already copied. A failed copy is logged and the loop moves on.
 */
package com.zaltaria.tytx.camera;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.trace.TraceCollection;
import com.zaltaria.tytx.trace.TraceLine;

import java.io.File;

/**
 * Brings camera-roll photos taken since today's guide line began into its folder as "<taken ms>.jpg",
 * where TraceLine.traceImageAddEvent picks them up; photos the user removed (GlobalParam.delCameraInfo) stay out.
 */
public class CameraLib {

    /**
     * Synchronized so that two calls never copy into the folder at the same time.
     */
    public static synchronized void getCameraImages() {
        TraceLine line = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLine();
        String folder = DefinitionAdv.getTraceLineFolder(line);
        ContentResolver resolver = MyApp.getInstance().getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor c = resolver.query(images, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN },
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? AND " + MediaStore.Images.Media.DATE_TAKEN + ">=?",
                new String[] { "Camera", "" + line.getTimer() }, null);
        if (c == null) {
            return;
        }
        new File(folder).mkdirs();
        while (c.moveToNext()) {
            long id = c.getLong(0);
            // Two photos with the same taken time map to one name, so only the first of them is
            // copied.
            File dest = new File(folder, c.getLong(1) + ".jpg");
            if (GlobalParam.getInstance().delCameraInfo.contains(id) || dest.exists()) {
                continue;
            }
            try {
                // FileUtil.copy closes both the opened stream and the target file.
                FileUtil.copy(resolver.openInputStream(ContentUris.withAppendedId(images, id)), dest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        c.close();
    }
}
