/*
 * Implemented once per map SDK so a screen can drive any map through the same calls. init hands
 * the layout the IMapAction it reads state from and reports to. Later calls feed positions, JSON
 * point sets and markers, and start or stop audio and line animation.
 */
package com.zaltaria.tytx.map;

import com.zaltaria.tytx.trace.TracePoint;

/**
 * The map operations a screen drives, whichever map SDK draws them.
 */
public interface IMapLayout {
	void clear();
	void init(IMapAction mapAction);
	void initLatlng(double lastLat, double lastLng, int accuracy);
	void setMyAngle(float angle);
	void selectPoi(int poiId);
	void changeSpotPoint(String json);
	void changeTracePoint(String json);
	void spotTypeChange();
	void resetTourLineForApp(boolean status);
	void audioStop();
	void audioStop(int poiId);
	void addTracePointObjectWithApp(TracePoint tp);
	void autoPlayChange(int poiId);
	void getLastMapParam();
	void getMapCenter();
	void changePoint(int mode);
	void mapFixedZoom(double lat, double lng);
	void startLineAnimateForApp();
	void autoAnimateStop();
	void refreshMarkerIcon(int id);
	void refreshMarkerLabel(int id);
	void locationException();
}
