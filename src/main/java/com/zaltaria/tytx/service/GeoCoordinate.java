/*
 * Stores latitude and longitude with accuracy, a GPS flag, a time and a free tag object. The
 * static pair autoConvertCoord and autoEncryptCoord move points between the WGS-84 and GCJ-02
 * datums using one offset function, delta. Points that Rectangle.IsInsideChina rejects are
 * returned unchanged. Both methods return new objects, so accuracy, gps, timer and tag are not
 * carried over.
 */
package com.zaltaria.tytx.service;

import java.io.Serializable;

/**
 * A latitude/longitude pair with fix details, plus the WGS-84 <-> GCJ-02 datum shift used inside China.
 */
public class GeoCoordinate implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A and EE appear only in delta, where they turn the raw offsets into degrees through the
	 * ellipsoid's north-south and east-west radii of curvature.
	 */
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	private double latitude;
	private double longitude;
	/**
	 * Package-private. gps and timer have no setters here, so only classes in this package can
	 * change them.
	 */
	int accuracy;
	boolean gps;
	long timer;
	/**
	 * Transient, so it is null after deserialization.
	 */
	private transient Object tag;

	public GeoCoordinate(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public boolean isGps() {
		return gps;
	}

	public long getTimer() {
		return timer;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/** WGS-84 (stored data) to GCJ-02 (map) inside China; unchanged elsewhere. */
	public static GeoCoordinate autoConvertCoord(double lat, double lng) {
		if (!Rectangle.IsInsideChina(new GeoCoordinate(lat, lng))) {
			return new GeoCoordinate(lat, lng);
		}
		double[] d = delta(lat, lng);
		return new GeoCoordinate(lat + d[0], lng + d[1]);
	}

	/** GCJ-02 back to WGS-84 inside China (iterated inverse of autoConvertCoord); unchanged elsewhere. */
	public static GeoCoordinate autoEncryptCoord(double lat, double lng) {
		if (!Rectangle.IsInsideChina(new GeoCoordinate(lat, lng))) {
			return new GeoCoordinate(lat, lng);
		}
		double wLat = lat, wLng = lng;
		// Fixed-point iteration: each pass evaluates the shift at the current WGS estimate and
		// subtracts it from the input. The first pass uses the shift at the GCJ point itself, and
		// four passes are the whole refinement.
		for (int i = 0; i < 4; i++) {
			double[] d = delta(wLat, wLng);
			wLat = lat - d[0];
			wLng = lng - d[1];
		}
		return new GeoCoordinate(wLat, wLng);
	}

	private static double[] delta(double lat, double lng) {
		// Offsets are taken around longitude 105, latitude 35; for example, lat 39.9, lng 116.4
		// gives x = 11.4 and y = 4.9.
		double x = lng - 105.0, y = lat - 35.0;
		double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
				+ (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Dividing by the ellipsoid radius times π/180 turns the offsets into degrees, and the
		// longitude radius also shrinks with cos(latitude).
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { dLat, dLng };
	}
}
