/*
 * Times code sections: StartTime() resets a shared static mark, and getElapseTime logs a label
 * with the milliseconds since that mark, or since class load if it was never reset.
 */
package com.zaltaria.tytx.happytour.utils;

import android.util.Log;

/** Logs labels with the milliseconds elapsed since StartTime(). */
public class DebugTool {

	private static long startTime = System.currentTimeMillis();

	public static void StartTime() {
		startTime = System.currentTimeMillis();
	}

	public static void getElapseTime(String label) {
		Log.d("DebugTool", label + " " + (System.currentTimeMillis() - startTime) + "ms");
	}
}
