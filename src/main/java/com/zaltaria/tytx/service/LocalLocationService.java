package com.zaltaria.tytx.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.zaltaria.tytx.MyApp;

/**
 * Location service shell plus the geodesic helpers (distance in metres, bearing 0-359) shared by the app.
 */
public class LocalLocationService extends Service {
	/** Returned by directionAngle when the two points are closer than minDist. */
	public static final int TOO_CLOSE = -3000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Ellipsoidal distance in metres from Location.distanceBetween, widened from float.
	 */
	public static double compDist(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		return compDist(lat1, lng1, lat2, lng2);
	}

	public static int directionAngle(double lat1, double lng1, double lat2, double lng2, int minDist) {
		float[] results = new float[2];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		// minDist is in metres.
		if (results[0] < minDist) {
			// -3000 lies outside 0-359, so it cannot be mistaken for a bearing.
			return TOO_CLOSE;
		}
		// results[1] is the initial bearing, from -180 to 180. Adding 360 and taking mod 360 maps
		// it to 0-359. For example, -90 (west) becomes 270, and 359.6 rounds to 360 and becomes 0.
		return ((int) Math.round(results[1]) + 360) % 360;
	}

	/** Bearing from the current position to the given point. */
	public static int directionAngleTo(double lat, double lng, int minDist) {
		GeoCoordinate me = GlobalParam.getInstance().getLocationRough();
		return directionAngle(me.getLatitude(), me.getLongitude(), lat, lng, minDist);
	}

	/** A location-SDK fix (GCJ-02 inside China) brought to the app's WGS-84 data coordinates. */
	public static GeoCoordinate autoConvertCoord(double lat, double lng, int accuracy, boolean isGps) {
		// The SDK fix is shifted back with autoEncryptCoord, the GCJ-02 to WGS-84 direction.
		GeoCoordinate coord = GeoCoordinate.autoEncryptCoord(lat, lng);
		coord.accuracy = accuracy;
		coord.gps = isGps;
		// The timestamp is the device clock at conversion, not the SDK fix time.
		coord.timer = System.currentTimeMillis();
		return coord;
	}

	/** -1 unknown, 1 outside China (Google map), 2 inside China (AMap): the map of the last network fix. */
	public static int getMapType() {
		return GlobalParam.getAppLastMap();
	}

	/** Milliseconds a GPS fix stays good. */
	public static long getMinTimer() {
		// 60 * 1000 = 60000 ms, one minute.
		return 60 * 1000;
	}

	/** True while the current position lies inside the main tour object's area. */
	public static boolean getSceneArea() {
		return MyApp.inScene(MyApp.getInstance().getMainTourData(), GlobalParam.getInstance().getLocationRough());
	}
}
