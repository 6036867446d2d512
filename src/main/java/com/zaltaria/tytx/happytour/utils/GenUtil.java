/*
 * Writes msg to the Android debug log under the given tag.
 */
package com.zaltaria.tytx.happytour.utils;

import android.util.Log;

/** Debug log line. */
public class GenUtil {

	public static void print(String tag, String msg) {
		Log.d(tag, msg);
	}
}
