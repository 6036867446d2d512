/*
 * Holds a path of coordinates whose tags mark stop points and moves a marker index through it on
 * the main thread. Each leg runs from spotIndex to the next coordinate tagged as ITourData or
 * TraceAction. Every step hands the coordinate at startIndex to mapLayout.mapLineAnimStart, and
 * autoCompNextPoint advances one point and schedules the next step. isTarget reports when
 * startIndex has reached stopIndex. The stop flag gates it all: startForApp and startForApp2 clear
 * it, while autoAnimateStop and init set it.
 */
package com.zaltaria.tytx.map;

import android.os.Handler;
import android.os.Looper;

import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.trace.TraceAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a marker along a route or footprint path leg by leg; a leg ends at the next spot or trace
 * action, where the layout plays it and calls startLineAnimate() to go on.
 */
public class MapLineAnim {

	IMapAction mapAction;
	AbstractMapLayout mapLayout;
	/**
	 * Each coordinate's tag decides whether it is a stop point; init replaces this list by
	 * reference.
	 */
	List<GeoCoordinate> path = new ArrayList<GeoCoordinate>();
	Object marker = null;
	Object markerCircle = null;
	boolean stop = true;
	/**
	 * startIndex is the point the marker shows now, stopIndex the last point of the current leg,
	 * and spotIndex the point the next leg starts from (-1 for none).
	 */
	int startIndex = 0;
	int stopIndex = 0;
	int spotIndex = -1;
	/**
	 * Bound to the main looper, so every step and the layout call inside it run on the UI thread
	 * whichever thread posts them.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());

	final Runnable stepRunnable = new Runnable() {
		@Override
		public void run() {
			// init sets stop without removing a queued step, so this check turns such a step into
			// a no-op.
			if (!stop) {
				mapLayout.mapLineAnimStart(getCoord());
			}
		}
	};

	public MapLineAnim(IMapAction mapAction, AbstractMapLayout mapLayout) {
		this.mapAction = mapAction;
		this.mapLayout = mapLayout;
	}

	public void init(List<GeoCoordinate> path) {
		this.path = path;
		stop = true;
		startIndex = 0;
		stopIndex = 0;
		spotIndex = -1;
	}

	public Object getMarker() {
		return marker;
	}

	public void setMarker(Object marker) {
		this.marker = marker;
	}

	public void setMarkerCircle(Object markerCircle) {
		this.markerCircle = markerCircle;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public boolean isStop() {
		return stop;
	}

	public boolean isTarget() {
		// With a one-point leg this is already true right after startLineAnimate.
		return startIndex == stopIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getStopIndex() {
		return stopIndex;
	}

	public int getSpotIndex() {
		return spotIndex;
	}

	public void setSpotIndex(int spotIndex) {
		this.spotIndex = spotIndex;
	}

	public GeoCoordinate getCoord() {
		return getCoord(startIndex);
	}

	public GeoCoordinate getCoord(int index) {
		if (index < 0 || index >= path.size()) {
			return null;
		}
		return path.get(index);
	}

	private boolean isStopPoint(int index) {
		// No bounds check here; the only caller keeps the index inside the path.
		Object tag = path.get(index).getTag();
		return tag instanceof ITourData || tag instanceof TraceAction;
	}

	/**
	 * Starts the leg run from spotIndex to the next stop point (or the path end).
	 */
	public void startLineAnimate() {
		if (stop || spotIndex < 0 || spotIndex >= path.size()) {
			return;
		}
		startIndex = spotIndex;
		stopIndex = startIndex;
		// The scan tests startIndex itself, so a spotIndex that is already a stop point gives an
		// empty leg. Example: 7 points tagged at 2 and 5 with spotIndex 3 gives stopIndex 5;
		// spotIndex 6 stops at the last index, 6.
		while (stopIndex < path.size() - 1 && !isStopPoint(stopIndex)) {
			stopIndex++;
		}
		handler.post(stepRunnable);
	}

	public void startForApp() {
		if (path.size() < 1) {
			return;
		}
		stop = false;
		spotIndex = 0;
		// Moves the marker onto the first point before the first leg starts.
		mapLayout.mapLineChangePoint(path.get(0));
		startLineAnimate();
	}

	public void startForApp2() {
		// An index past the end means the previous run finished, so it restarts from point 0. If
		// spotIndex is still -1, stop is cleared but startLineAnimate starts no leg.
		if (spotIndex >= path.size()) {
			startForApp();
			return;
		}
		stop = false;
		startLineAnimate();
	}

	public void autoCompNextPoint() {
		// Nothing checks stopIndex or the path size here; past the end, getCoord returns null.
		startIndex++;
		handler.post(stepRunnable);
	}

	public void autoAnimateStop() {
		stop = true;
		// Both steps are needed: removeCallbacks drops the queued step, and the flag turns any
		// later post into a no-op.
		handler.removeCallbacks(stepRunnable);
	}
}
