/*
 * Compares latitude/longitude points and boxes with edges counted as inside and no wrap at the
 * 180th meridian; IsInsideChina applies the point test to one fixed box.
 */
package com.zaltaria.tytx.service;

/**
 * A latitude/longitude bounding box with point/overlap tests and a coarse China box.
 */
public class Rectangle {
	private static final Rectangle CHINA = new Rectangle(3.86, 73.66, 53.55, 135.05);

	private final double minLat, minLng, maxLat, maxLng;

	public Rectangle(double minLat, double minLng, double maxLat, double maxLng) {
		this.minLat = minLat;
		this.minLng = minLng;
		this.maxLat = maxLat;
		this.maxLng = maxLng;
	}

	public static boolean InRectangle(Rectangle rect, GeoCoordinate coord) {
		return coord.getLatitude() >= rect.minLat && coord.getLatitude() <= rect.maxLat
				&& coord.getLongitude() >= rect.minLng && coord.getLongitude() <= rect.maxLng;
	}

	public static boolean Intersect(Rectangle a, Rectangle b) {
		// Boxes overlap when, on each axis, each one starts no later than the other ends, so
		// latitudes 0 to 10 and 10 to 20 count as intersecting.
		return a.minLat <= b.maxLat && b.minLat <= a.maxLat && a.minLng <= b.maxLng && b.minLng <= a.maxLng;
	}

	public static boolean IsInsideChina(GeoCoordinate coord) {
		return InRectangle(CHINA, coord);
	}
}
