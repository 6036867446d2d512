/*
 * One AMap client is created on the first startLocation and reused. stopLocation only pauses it;
 * clear destroys it and resets isFirstLocation, so the next start builds a new client. Each
 * successful position is converted by LocalLocationService and passed, in this order, to the trace
 * filter, the floating window and GlobalParam's recent coordinates.
 */
package com.zaltaria.tytx.service;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zaltaria.tytx.floatwindow.FloatWindowService;
import com.zaltaria.tytx.trace.TracePointFilter;

/**
 * GPS positioning through the AMap location client; each fix feeds the trace filter, the
 * narration service and the recent-fix buffer.
 */
public class GenLocation implements AMapLocationListener {
	public static boolean isFirstLocation = false;

	private final Context context;
	private AMapLocationClient client;

	public GenLocation(Context context) {
		this.context = context.getApplicationContext();
	}

	public void startLocation() {
		if (client == null) {
			AMapLocationClientOption option = new AMapLocationClientOption();
			// Uses device sensors only and asks for a position every 2000 ms.
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
			option.setInterval(2000);
			client = new AMapLocationClient(context);
			client.setLocationOption(option);
			client.setLocationListener(this);
		}
		client.startLocation();
	}

	public void stopLocation() {
		if (client != null) {
			client.stopLocation();
		}
	}

	public void clear() {
		if (client != null) {
			client.onDestroy();
			client = null;
		}
		isFirstLocation = false;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Results with a nonzero error code are dropped before any consumer sees them.
		if (location == null || location.getErrorCode() != 0) {
			return;
		}
		// Accuracy is truncated to an int (12.8 becomes 12), and gps is true only for a GPS-type
		// result.
		GeoCoordinate coord = LocalLocationService.autoConvertCoord(location.getLatitude(), location.getLongitude(),
				(int) location.getAccuracy(), location.getLocationType() == AMapLocation.LOCATION_TYPE_GPS);
		TracePointFilter.getInstance().locationPoints(coord);
		FloatWindowService.addLocationData(coord);
		GlobalParam.addLastCoord(coord);
	}
}
