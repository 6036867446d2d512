/*
 * Hosting screens implement this so a map layout can read their state (template, initial map type,
 * route, trace line, selected spot, last coordinate, zoom) and report marker and map taps, camera
 * moves, the map center and foot-animation codes back.
 */
package com.zaltaria.tytx.map;

import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.trace.TraceLine;

import java.util.List;

/**
 * What a map layout asks of and reports to the screen hosting it.
 */
public interface IMapAction {
	int getTemplateType();
	int getInitMapType();
	void footAnimEvent(int code);
	void sceneMapFull(int tourId);
	void markerClick(Object markerObject);
	TraceLine getTraceLine();
	List<Integer> getCurrentRouteList();
	boolean isDrawTourLine();
	int getSelectSpotId();
	boolean isMarkerClick();
	GeoCoordinate getLastCoord();
	float getMapZoom();
	void sendMapCenter(double lat, double lng);
	void mapOnClick();
	void mapCameraChangeFinish(float zoom, GeoCoordinate min, GeoCoordinate max);
}
