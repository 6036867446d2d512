/*
 * Map item that stands for a group of explore spots tied to one target tour object. Position and
 * minimum zoom are borrowed on each call from the item that MyApp.getTourData returns for
 * object_type_id and target_id; when no such item exists, both fall back to zero. Marker and label
 * icons are files on disk: when one is missing, a background task is queued to render it and a
 * fallback is returned meanwhile. Its tour id is target_id shifted by Tour_Explore_Base_Number.
 * Many ITourData methods here return fixed values.
 */
package com.zaltaria.tytx.data;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.image.ImageTools;
import com.zaltaria.tytx.runnable.CreateGroupMarkerRunnable;
import com.zaltaria.tytx.runnable.CreateMarkerLableRunnable;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 探索景点数据
 * 
 */
public class ExploreObject implements ITourData {

	
	/**
	 * Id of the target object, used in the tour data lookup and as the offset in getTourId.
	 */
	private int target_id = -1;
	/**
	 * Returned by getGuideNum; nothing in this class changes it.
	 */
	public int guide_num = 0;

	/**
	 * Type code passed with target_id to MyApp.getTourData.
	 */
	private int object_type_id = -1;

	/**
	 * Stays null until set; getName then supplies a default string resource.
	 */
	private String name = null;

	/**
	 * The instance is owned here; setExploreSpotList replaces its contents, and getExploreSpotList
	 * hands out this same list.
	 */
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();

	public int parentObjectId = -1;

	public int parentObjectType = -1;

	/**
	 * Built on the first getGeoCoordinate call and reused after that.
	 */
	private GeoCoordinate mGeoCoordinate = null;

	public int getTarget_id() {
		return target_id;
	}
	public int getGuideNum() {
		return guide_num;
	}
	public void setTarget_id(int target_id) {
		this.target_id = target_id;
	}

	@Override
	public String getLabelPath() {
		String labelPath = DefinitionAdv.getSceneMapTextIconPath() + getTourId();
		// When the label image is not on disk yet, a render task starts and "" is returned, so
		// this call gets no label; calls made after the file is written return its path.
		if (!new File(labelPath).exists()) {

		    CreateMarkerLableRunnable.startTask(getTourId(),getName(),labelPath,false);
		    labelPath="";
		}
		return labelPath;
	}

	@Override
	public int getTourId() {
		// Example: target_id 42 gives 600042; while unset (-1) it gives 599999.
		return Tour_Explore_Base_Number + target_id;
	}

	@Override
	public String getTourName() {
		return getName();
	}

	@Override
	public String getTourNameEn() {
		return "";
	}

	@Override
	public double getTourLat() {
		// The lookup runs on every call; 0 is returned when no item matches.
		ITourData itour = MyApp.getInstance().getTourData(object_type_id,
				target_id);
		return itour != null ? itour.getTourLat() : 0d;
	}

	@Override
	public double getTourLng() {
		ITourData itour = MyApp.getInstance().getTourData(object_type_id,
				target_id);
		return itour != null ? itour.getTourLng() : 0d;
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
		return 0d;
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
		ITourData itour = MyApp.getInstance().getTourData(object_type_id,
				target_id);
		// The minimum zoom comes from the target's maximum zoom, or 0 when there is no target.
		return itour != null ? itour.getMaxZoom() : 0f;
	}

	@Override
	public float getMaxZoom() {
		return 22f;
	}

	@Override
	public int getToSelfDistance() {
		double distance = -1;
		// Without a ready rough location, distance stays -1.
		if (GlobalParam.getInstance().locationReady_rough()) {
			double myLat = GlobalParam.getInstance().getLocationRough()
					.getLatitude();
			double myLng = GlobalParam.getInstance().getLocationRough()
					.getLongitude();
			distance = LocalLocationService.getDistance(myLat, myLng,
					getTourLat(), getTourLng());
		}
		// The cast truncates toward zero; -1 means the distance is unknown.
		return (int) distance;
	}

	@Override
	public int getToSelfDistance(double current_lat, double current_lng) {
		double distance = -1;
		// A coordinate within 0.01 of zero on either axis counts as missing. Example: current_lat
		// 0.005 returns -1.
		if (Math.abs(current_lat) > 0.01 && Math.abs(current_lng) > 0.01) {
			distance = LocalLocationService.getDistance(current_lat,
					current_lng, getTourLat(), getTourLng());
		}
		return (int) distance;
	}

	@Override
	public double getTourRadius() {
		// No radius: -1 is always returned, and setTourRadius ignores its argument.
		return -1d;
	}

	@Override
	public void setTourRadius(double radius) {

	}

	public List<SpotPlace> getExploreSpotList() {
		return exploreSpotList;
	}

	public void setExploreSpotList(List<SpotPlace> spotList) {
		// Clearing and refilling keeps the same list instance, so references earlier taken from
		// getExploreSpotList see the new spots.
		this.exploreSpotList.clear();
		this.exploreSpotList.addAll(spotList);
	}

	public String getMarkerIconPath() {
		// The group marker image is picked by spot count.
		String fileName = ImageTools.getMarkerGroupImagePath(exploreSpotList
				.size());
		String markerPath = DefinitionAdv.getPoiImagePath("/number")
				+ File.separator + "EG_" + fileName;
		// When the numbered marker is missing, a task is queued to draw it for this count and the
		// default explore marker path is returned.
		if (!new File(markerPath).exists()) {
			CreateGroupMarkerRunnable.startTask(getTourId(),markerPath,exploreSpotList.size(),2);
			markerPath = DefinitionAdv.getSpotCoodDefPath("exploreMarker");
		}
		return markerPath;
	}

	public String getName() {
		if (name == null) {
			name = MyApp.getInstance().getResources()
					.getString(R.string.txt_wanted);
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getParentType() {
		return this.parentObjectType;
	}

	@Override
	public int getParentId() {
		return this.parentObjectId;
	}

	@Override
	public GeoCoordinate getGeoCoordinate() {
		if (mGeoCoordinate == null) {
			// Converted once from the target's coordinates; a later change to the target does not
			// update it.
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(),
					getTourLng());
			// The tag links the coordinate back to this item.
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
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

	/**
	 * Stays empty, because loadGuideList does nothing here.
	 */
	List<GuideObject> guideList = new ArrayList<GuideObject>();

	@Override
	public List<GuideObject> getGuideList() {
		return guideList;
	}

	public String desc = "";

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public String getAudioUrl() {
		return "";
	}

	@Override
	public double getMaxLat() {
		// All four bounds collapse onto the target's single point.
		return getTourLat();
	}

	@Override
	public double getMaxLng() {
		return getTourLng();
	}

	@Override
	public double getMinLat() {
		return getTourLat();
	}

	@Override
	public double getMinLng() {
		return getTourLng();
	}

	@Override
	public float getMapLevel() {
		return 1f;
	}

}
