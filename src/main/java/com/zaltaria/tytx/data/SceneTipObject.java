/*
 * Scene-entry tip that is exposed as an ITourData so it can flow through the same paths as other
 * tour items. Most interface methods return fixed values such as 0, "" or null. It holds an id, a
 * name, coordinates and a play status. The spoken brief is built lazily by TracePointFilter from
 * this object, and the GeoCoordinate is built on first request and then cached.
 */
package com.zaltaria.tytx.data;

import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.trace.TracePointFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 进入景区提示的数据
 * 
 * 
 */
public class SceneTipObject implements ITourData {

	/**
	 * The only two play states defined here. setPlayStatus does not check that its value is one of
	 * them.
	 */
	public static final int Wait_Play = 100; // 等待播放
	public static final int Already_Play = 101; // 已经播放完毕
	private int id = -1;
	/**
	 * A new tip counts as already played until setPlayStatus(Wait_Play) marks it.
	 */
	private int playStatus = Already_Play; // 默认是播放完毕
	private String name = "";
	private String strTtsBrief = "";

	/**
	 * 999 until the setters run.
	 */
	private double latitude = 999;
	private double longitude = 999;

	public int guide_num = 0;

	// 父子（属于哪里或者拥有谁）关系。-1表示未知
	public int parentObjectId = -1;
	public int parentObjectType = -1;

	private GeoCoordinate mGeoCoordinate = null;

	List<GuideObject> guideList = new ArrayList<GuideObject>();

	@Override
	public int getGuideNum() {
		return guide_num;
	}

	public int getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(int playStatus) {
		this.playStatus = playStatus;
	}

	@Override
	public List<GuideObject> getGuideList() {
		return guideList;
	}

	@Override
	public int getTourId() {
		return id;
	}

	@Override
	public String getTourName() {
		return name;
	}

	@Override
	public String getTourNameEn() {
		return "";
	}

	@Override
	public double getTourLat() {
		return latitude;
	}

	@Override
	public double getTourLng() {
		return longitude;
	}

	@Override
	public String getThumbPath() {
		return "";
	}

	@Override
	public double getTourScore() {
		return 0;
	}

	@Override
	public int getTourType() {
		return 0;
	}

	@Override
	public int getTourDataType() {
		return 0;
	}

	@Override
	public boolean isAudio() {
		return false;
	}

	@Override
	public String getAudioPath() {
		return null;
	}

	@Override
	public float getMinZoom() {
		return 0;
	}

	@Override
	public float getMaxZoom() {
		return 0;
	}

	@Override
	public String getTtsBrief() {
		// An empty brief triggers generation from this tip's own data. Setting the brief to ""
		// through setTtsBried forces it to be rebuilt on the next call.
		if (strTtsBrief.equals("")) {
			strTtsBrief = TracePointFilter.getInfoEnterScene(this);
		}
		return strTtsBrief;
	}

	@Override
	public int getToSelfDistance() {
		// 直接返回0
		return 0;
	}

	@Override
	public boolean isPlay() {
		return false;
	}

	@Override
	public boolean isTrueAudio() {
		return false;
	}

	@SuppressWarnings("javadoc")
	@Override
	public double getMaxLat() {
		return 0;
	}

	@SuppressWarnings("javadoc")
	@Override
	public double getMaxLng() {
		return 0;
	}

	@SuppressWarnings("javadoc")
	@Override
	public double getMinLat() {
		return 0;
	}

	@SuppressWarnings("javadoc")
	@Override
	public double getMinLng() {
		return 0;
	}

	@SuppressWarnings("javadoc")
	@Override
	public float getMapLevel() {
		return 0;
	}

	@Override
	public int getToSelfDistance(double lat_start, double lng_start) {
		// 直接返回0
		return 0;
	}

	@Override
	public double getTourRadius() {
		return 0;
	}

	@Override
	public void setTourRadius(double mMaxDistanceForDraw) {
	}

	/**
	 * Any non-empty text set here replaces the generated brief for later getTtsBrief calls.
	 */
	public void setTtsBried(String aTtsBrief) {
		strTtsBrief = aTtsBrief;
	}

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	@Override
	public String getThumbName() {
		return "";
	}

	@Override
	public int getParentType() {
		return this.parentObjectType;
	}

	@Override
	public int getParentId() {
		return parentObjectId;
	}

	@Override
	public GeoCoordinate getGeoCoordinate() {
		// The coordinates are converted on first request only. Changing latitude or longitude
		// afterwards does not update the cached GeoCoordinate.
		if (mGeoCoordinate == null) {
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(latitude, longitude);
			mGeoCoordinate.setTag(this);// 把自己本身的引用 作为 GeoCoordinate的tag
		}
		return mGeoCoordinate;
	}

	@Override
	public String getLabelPath() {
		return "";
	}

	@Override
	public String getIconPath() {
		return null;
	}

	@Override
	public String getSelectIconPath() {
		return null;
	}

	@Override
	public void loadGuideList() {

	}

	public String desc = "";

	@Override
	public String getDesc() {
		return this.desc;
	}

	@Override
	public String getAudioUrl() {
		return null;
	}
}
