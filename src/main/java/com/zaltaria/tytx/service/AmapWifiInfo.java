/*
 * Holds the place names, position, accuracy and time of the last network location as a
 * Serializable bean. It also decides from the country name which map to prefer. resetLastMap reads
 * only country, so setCountry must run before it for the choice to reflect the new location.
 */
package com.zaltaria.tytx.service;

import java.io.Serializable;

/**
 * The last network (Wi-Fi/cell) fix: position and the place names the location SDK reported.
 */
public class AmapWifiInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Public and without accessors, unlike the other fields.
	 */
	public String provinceName;
	private String address;
	private String country;
	private String cityCode;
	private String cityName;
	private String countyCode;
	private String countyName;
	private boolean location;
	private double lat;
	private double lng;
	/**
	 * Stays -1 until setAccuracy is called.
	 */
	private int accuracy = -1;
	private long lastTimer;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return country;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setLocation(boolean location) {
		this.location = location;
	}

	public boolean isLocation() {
		return location;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public long getLastTimer() {
		return lastTimer;
	}

	public void setLastTimer(long lastTimer) {
		this.lastTimer = lastTimer;
	}

	public boolean isChina() {
		// A null country counts as outside China. The match is a substring test for 中国 but an
		// exact, case-insensitive test for China, so "CHINA" passes and "China mainland" does not.
		return country != null && (country.contains("中国") || country.equalsIgnoreCase("China"));
	}

	/** Remembers the map that fits the new fix: 2 AMap inside China, 1 Google outside. */
	public void resetLastMap() {
		GlobalParam.setAppLastMap(isChina() ? 2 : 1);
	}
}
