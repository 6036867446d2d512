/*
 * Each startLocation tears down any running client and builds a new one with the given options, so
 * calling it again replaces the interval and address setting. stopLocation both stops and destroys
 * the client. Every callback refreshes city info when a location is present, then sends an ACTION
 * broadcast with no extras, even for a null location.
 */
package com.zaltaria.tytx.service;

import android.content.Context;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zaltaria.tytx.MyApp;

/**
 * Network (Wi-Fi/cell) positioning through the AMap location client; each answer updates the
 * city info and is announced with the "AmapWifiLocationAction" broadcast.
 */
public class AmapWifiLocation implements AMapLocationListener {
	public static final String ACTION = "AmapWifiLocationAction";

	private final Context context;
	private AMapLocationClient client;

	public AmapWifiLocation(Context context) {
		// Kept as the application context, so the client holds no activity reference.
		this.context = context.getApplicationContext();
	}

	public void startLocation(boolean needAddress, int interval) {
		stopLocation();
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		option.setNeedAddress(needAddress);
		option.setInterval(interval);
		client = new AMapLocationClient(context);
		client.setLocationOption(option);
		client.setLocationListener(this);
		client.startLocation();
	}

	public void stopLocation() {
		if (client != null) {
			client.stopLocation();
			client.onDestroy();
			// Nulling the client makes a second stopLocation a no-op.
			client = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			MyApp.checkCityInfo(location);
		}
		context.sendBroadcast(new Intent(ACTION));
	}
}
