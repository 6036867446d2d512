/*
 * Map marker that groups several spots into one item, exposed through ITourData so it can be
 * handled like any other tour item. Its identity and icon come from the spot id list, its position
 * from the latitude and longitude setters, and its minimum zoom from the target item it belongs
 * to. Most other ITourData methods return fixed empty or zero values.
 */
package com.zaltaria.tytx.data;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.image.ImageTools;
import com.zaltaria.tytx.runnable.CreateGroupMarkerRunnable;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlikeMarkerObject implements ITourData {
	/**
	 * 999 lies outside any valid latitude or longitude, so it marks a position that has not been
	 * set yet.
	 */
	private double latitude = 999;
	private double longitude = 999;
	/**
	 * 智能点景点列表
	 */
	public List<Integer> spotIdList = new ArrayList<Integer>();
	/**
	 * 交互点id
	 */
	private int alikeId = -1;
	/**
	 * 景点id
	 */
	private int target_id = -1;
	/**
	 * 景点类型id
	 */
	private int object_type_id = -1;
	/**
	 * 属于景点
	 */
	public int parentObjectId = -1;
	/**
	 * 景点类型
	 */
	public int parentObjectType = -1;

	/**
	 * Built lazily from the coordinates on first use and kept afterwards.
	 */
	private GeoCoordinate mGeoCoordinate = null;
	/**
	 * loadGuideList does not fill this list.
	 */
	List<GuideObject> guideList = new ArrayList<>();

	public String desc = "";

	@Override
	public int getTourId() {
		// The id is derived on demand. Starting from -1, it adds 200000 plus each spot id, so
		// spots 5 and 7 give -1 + 200005 + 200007 = 400011. A non-negative result is kept, so
		// later changes to the spot list do not alter it. An empty list leaves -1, and the id is
		// recomputed on every call.
		if (alikeId < 0) {
			for (int i = 0; i < spotIdList.size(); i++) {
				alikeId += 200000 + spotIdList.get(i);
			}
		}
		return alikeId;
	}

	@Override
	public String getTourName() {
		return "";
	}

	@Override
	public double getTourLat() {
		return getLatitude();
	}

	@Override
	public double getTourLng() {
		return getLongitude();
	}

	@Override
	public String getThumbPath() {
		return "";
	}

	@Override
	public String getThumbName() {
		return "";
	}

	@Override
	public double getTourScore() {
		return 0;
	}

	@Override
	public int getTourType() {
		return 101;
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
	public String getTtsBrief() {
		return null;
	}

	@Override
	public float getMinZoom() {
		// Returns the maximum zoom of the item found by object_type_id and target_id, or 0 when
		// that item is not found.
		ITourData iTourData = MyApp.getInstance().getTourData(object_type_id,
				target_id);
		if (iTourData != null) {
			return iTourData.getMaxZoom();
		} else {
			return 0;
		}
	}

	@Override
	public float getMaxZoom() {
		return 22;
	}

	@Override
	public int getToSelfDistance() {
		int distTmp = -1;
		// Returns -1 when there is no GPS fix.
		if (GlobalParam.getInstance().locationReady_gps() == true) {
			double dLat1 = GlobalParam.getInstance().getLastLat();
			double dLng1 = GlobalParam.getInstance().getLastLng();

			distTmp = (int) LocalLocationService.getDistance(dLat1, dLng1,
					getTourLat(), getTourLng());
		}
		return distTmp;
	}

	@Override
	public int getToSelfDistance(double lat1, double lng1) {
		int distTmp = -1;
		// Coordinates within 0.01 of zero are treated as missing and give -1.
		if (Math.abs(lat1) > 0.01 && Math.abs(lng1) > 0.01) {
			distTmp = (int) LocalLocationService.getDistance(lat1, lng1,
					getTourLat(), getTourLng());
		}
		return distTmp;
	}

	@Override
	public double getTourRadius() {
		return 0;
	}

	@Override
	public void setTourRadius(double poiRadius) {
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

	public List<Integer> getSpotIdList() {
		return spotIdList;
	}

	public void setSpotIdList(List<Integer> spotIdList) {
		// Copies into the existing list, so a reference obtained from getSpotIdList stays current.
		this.spotIdList.clear();
		this.spotIdList.addAll(spotIdList);
	}

	public String getMarkerIconPath() {
		// The file name depends only on the number of spots, so groups of the same size share one
		// generated image.
		String markerCenterStr = ImageTools.getMarkerGroupImagePath(spotIdList
				.size());
		String savePath = DefinitionAdv.getPoiImagePath("/number")
				+ File.separator + "EG_" + markerCenterStr;
		File pathFile = new File(savePath);
		// If the composed image is not on disk yet, its generation starts in the background and
		// the default marker path is returned. A later call finds the generated file.
		if (pathFile.exists() == false) {
			CreateGroupMarkerRunnable.startTask(getTourId(), savePath,
					spotIdList.size(), 1);
			// 如果还没有生成组合图片，则使用默认的图片
			savePath = DefinitionAdv.getSpotCoodDefPath("exploreMarker");
		}
		return savePath;
	}

	@Override
	public int getParentType() {
		return parentObjectType;
	}

	@Override
	public int getParentId() {
		return parentObjectId;
	}

	@Override
	public GeoCoordinate getGeoCoordinate() {
		// Coordinates changed after the first call are not reflected in the cached object.
		if (mGeoCoordinate == null) {
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getLatitude(),
					getLongitude());
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}

	@Override
	public String getLabelPath() {
		return "";
	}

	@Override
	public String getIconPath() {
		return getMarkerIconPath();
	}

	@Override
	public String getSelectIconPath() {
		return null;
	}

	@Override
	public int getId() {
		return 0;
	}

	@Override
	public boolean isPlay() {
		return false;
	}

	public int getTarget_id() {
		return target_id;
	}

	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}

	public int getObject_type_id() {
		return object_type_id;
	}

	public void setObject_type_id(int object_type_id) {
		this.object_type_id = object_type_id;
	}

	@Override
	public boolean isTrueAudio() {
		return false;
	}

	@Override
	public void loadGuideList() {

	}

	@Override
	public List<GuideObject> getGuideList() {
		return guideList;
	}

	@Override
	public int getGuideNum() {
		return 0;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public String getTourNameEn() {
		return "";
	}

	@Override
	public String getAudioUrl() {
		return null;
	}

	@Override
	public double getMaxLat() {
		// The bounds collapse to the single marker point.
		return latitude;
	}

	@Override
	public double getMaxLng() {
		return longitude;
	}

	@Override
	public double getMinLat() {
		return latitude;
	}

	@Override
	public double getMinLng() {
		return longitude;
	}

	@Override
	public float getMapLevel() {
		return 1;
	}
}
