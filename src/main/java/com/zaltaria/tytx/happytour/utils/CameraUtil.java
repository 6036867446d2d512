/*
 * Deletes any earlier shot at a fixed temp path, then starts the system camera with that file as
 * its output. The caller later reads the photo from getCurrentImgPath() when request 10022
 * returns.
 */
package com.zaltaria.tytx.happytour.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/** Starts the system camera writing to a fixed temp file (result request 10022). */
public class CameraUtil {

	public static String getCurrentImgPath() {
		return DefinitionAdv.getImageTempPath() + DefinitionAdv.SUMMERPALACE_CAMERA_TMP;
	}

	public static void startCameraNative(Activity activity) {
		File f = new File(getCurrentImgPath());
		// Removing the old file first keeps a picture left from an earlier shot from being taken
		// as this capture's result.
		f.delete();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		activity.startActivityForResult(intent, 10022);
	}
}
