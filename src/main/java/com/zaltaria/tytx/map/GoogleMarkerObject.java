/*
 * Pairs a Google Maps marker and an optional label marker with the data object behind them, and
 * picks icon paths and a label anchor from that object. An ITourData object supplies its own icon,
 * selected-icon and label paths, unless a route number above 0 switches to a numbered icon. A
 * TraceAction uses its point icon only while the static isTourLine flag is set. clear() removes
 * both markers from the map and drops the object.
 */
package com.zaltaria.tytx.map;

import com.google.android.gms.maps.model.Marker;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.trace.TraceAction;

import java.io.File;

/**
 * Wraps a Google Maps marker, its optional label marker, and the data object it stands for.
 */
public class GoogleMarkerObject {

	private Marker marker;

	private Object object;
	private int status = 16;
	private int routeNum = -1;
	/**
	 * The two anchor values returned by getMarkerLableAnchor: marker1 for the listed tour types,
	 * marker2 for everything else.
	 */
	private float marker1 = -0.2f;
	private float marker2 = -0.05f;

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
	
	/**
	 * Static, so it is shared by every instance: changing it alters the TraceAction icon of every
	 * wrapper on its next getIconPath call.
	 */
	public static boolean isTourLine = false;
	
	public String getSpotLabelPath()
	{
		// Returns "" rather than null for objects other than ITourData, unlike the other path
		// getters.
		String labelPath = "";
		if(object instanceof ITourData){
			ITourData td = (ITourData)object;
			labelPath = td.getLabelPath();
		}
		return labelPath;
	}

	public String getIconPath() {
		String iconPath = null;
		
		if(object instanceof ITourData){
			if(routeNum > 0 ){
				// Example: routeNum 3 gives the number folder path plus "JD_3", with no extension.
				// The default -1 keeps the data's own icon.
				iconPath = DefinitionAdv.getPoiImagePath("/number")+File.separator + "JD_" +routeNum;
			}else{
				ITourData td = (ITourData)object;
				iconPath = td.getIconPath();
			}	
		}
		else if(object instanceof TraceAction)
		{
			TraceAction action = (TraceAction)object;
			if(action != null){
				if(isTourLine){
					iconPath = action.getPointIcon();					
				}else{
					iconPath = DefinitionAdv.getResourcefolder()+ File.separator + "poi_img"+File.separator+"apoint_end";
				}	
			}
		}

		return iconPath;
	}

	public String getSelectIconPath() {
		String selectIconPath = null;
		if(object instanceof ITourData){
			ITourData td = (ITourData)object;
			selectIconPath = td.getSelectIconPath();
		}
		return selectIconPath;
	}	

	public String getPlayIconPath(){
		String playIconPath = null;
		if(object instanceof ITourData){
			playIconPath = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator +"sign_play";
		}
		return playIconPath;
	}
	
	public int getRouteNum() {
		return routeNum;
	}

	public void setRouteNum(int routeNum) {
		this.routeNum = routeNum;
	}

	/**
	 * 标注归属点
	 */
	private Marker markerLabel;

	public Marker getMarkerLabel() {
		return markerLabel;
	}

	public void setMarkerLabel(Marker markerLabel) {
		this.markerLabel = markerLabel;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void clear() {
		if (marker != null) {
			marker.remove();
		}
		if (markerLabel != null) {
			markerLabel.remove();
		}
		// The Marker references are kept after removal; only the object is dropped, so the path
		// getters then return null or "".
		object = null;

	}

	public float getMarkerLableAnchor() {

		if (object != null) {
			if (object instanceof ITourData) {
				ITourData td = (ITourData) object;
				int type = td.getTourType();
				// Example: type 1 returns marker1 (-0.2). Type 3 returns marker1 only with a score
				// of 100. Any other type or score, or an object that is not ITourData, returns
				// marker2 (-0.05).
				if (type == 100 || type == 1 || type == 0
						|| type == 2) {
					return marker1;
				} else if (type == 3) {
					if (td.getTourScore() == 100) {
						return marker1;
					}
				}
			}
		}

		return marker2;
	}
}
