package com.zaltaria.tytx.happytour.utils;

import android.os.Build;

import com.zaltaria.tytx.service.LocalLocationService;

/** System version and bearing helpers. */
public class BaseTools {

	/**
	 * API level of the running device, e.g. 23 on Android 6.0.
	 */
	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** Bearing 0-359 from point 1 to point 2. */
	public static int directionAngle(double lat1, double lng1, double lat2, double lng2) {
		return LocalLocationService.directionAngle(lat1, lng1, lat2, lng2, 0);
	}
}
