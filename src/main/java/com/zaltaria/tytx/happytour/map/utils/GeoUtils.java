/*
 * Reports whether the GPS location provider is enabled, using the application context so callers
 * need no Context of their own.
 */
package com.zaltaria.tytx.happytour.map.utils;

import android.content.Context;
import android.location.LocationManager;

import com.zaltaria.tytx.MyApp;

/**
 * Device location settings.
 */
public class GeoUtils {

	public static boolean gpsIsOpen() {
		LocationManager lm = (LocationManager) MyApp.getInstance().getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
