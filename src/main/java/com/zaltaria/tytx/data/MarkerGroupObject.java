/*
 * Represents a cluster of nearby tour items as one map marker and answers the ITourData queries
 * for the whole cluster. Position, bounds and distance are derived from the member list: the
 * centre is the mean of member coordinates and the bounds are the member extremes. createId must
 * run after the members are set, because it hashes their ids into a static table that every
 * instance shares. The bounds and the GeoCoordinate are cached on first use, so they do not follow
 * later changes to the members.
 */
package com.zaltaria.tytx.data;

import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.MD5Util;
import com.zaltaria.tytx.image.ImageTools;
import com.zaltaria.tytx.runnable.CreateGroupMarkerRunnable;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 组合的标注 数据类
 * 
 */
public class MarkerGroupObject implements ITourData {

	/**
	 * Shared by every instance and only ever appended to here, so an index, and with it a group
	 * id, stays stable for the life of the class.
	 */
	private static List<String> allMd5List = new ArrayList<String>();

	/**
	 * Stays -1 until createId runs.
	 */
	private int groupId = -1;

	public int guide_num = 0;
	// 组内小组成员
	private List<ITourData> groupList = new ArrayList<ITourData>();

	// 父子（属于哪里或者拥有谁）关系。-1表示未知
	public int parentObjectId = -1;
	public int parentObjectType = -1;

	private GeoCoordinate mGeoCoordinate = null;

	List<GuideObject> guideList = new ArrayList<GuideObject>();

	// 组ID由成员ID拼接后的MD5在全局列表中的序号决定，相同成员的组得到相同ID
	public void createId() {
		// Example: the first distinct member set gets index 0 and id 500000, and the next new set
		// gets 500001. Any set seen again reuses its old index, and an empty group gets 499999.
		int groupIdtemp = -1;
		int count = groupList.size();
		if (count < 1) {
			groupIdtemp = 499999;
		} else {
			String strTemp = "";
			for (int i = 0; i < count; i++) {
				// Member ids are joined in list order with no separator, so the same members in
				// another order produce a different hash.
				strTemp += groupList.get(i).getTourId();
			}
			strTemp = MD5Util.getStringMd5(strTemp);
			int index = allMd5List.indexOf(strTemp);
			if (index == -1) {
				allMd5List.add(strTemp);
				index = allMd5List.size() - 1;
			}
			groupIdtemp = 500000 + index;
		}
		groupId = groupIdtemp;
	}

	@Override
	public int getGuideNum() {
		return guide_num;
	}

	@Override
	public List<GuideObject> getGuideList() {
		return guideList;
	}

	@Override
	public int getTourId() {
		return groupId;
	}

	@Override
	public String getTourName() {
		return "";
	}

	@Override
	public String getTourNameEn() {
		return "";
	}

	@Override
	public double getTourLat() {
		// 999 is returned for an empty group. Otherwise the result is the plain mean, so members
		// at 30.0 and 31.0 give 30.5.
		double lat = 999;
		int count = groupList.size();
		if (count < 1) {
			return lat;
		}
		lat = 0;
		for (int i = 0; i < count; i++) {
			lat += groupList.get(i).getTourLat();
		}
		lat = lat / count;

		return lat;
	}

	@Override
	public double getTourLng() {
		// Works the same way as getTourLat: 999 when empty, otherwise the mean longitude.
		double lng = 999;
		int count = groupList.size();
		if (count < 1) {
			return lng;
		}
		lng = 0;
		for (int i = 0; i < count; i++) {
			lng += groupList.get(i).getTourLng();
		}
		lng = lng / count;

		return lng;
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
	public float getMinZoom() {
		return 0;
	}

	@Override
	public float getMaxZoom() {
		return 0;
	}

	/**
	 * @return the groupList
	 */
	public List<ITourData> getGroupList() {
		return groupList;
	}

	/**
	 * @param childrenList
	 *            the groupList to set
	 */
	public void setGroupList(List<ITourData> childrenList) {
		this.groupList = childrenList;
	}

	/**
	 * Same mean as getTourLat and getTourLng, but the result is passed through
	 * GeoCoordinate.autoConvertCoord. Returns null for an empty group, so callers must check.
	 */
	public GeoCoordinate getCenterCoord() {
		GeoCoordinate geoCoord = null;
		int count = groupList.size();
		if (count < 1) {
			return geoCoord;
		}
		double lat = 0;
		double lng = 0;
		for (int i = 0; i < count; i++) {
			lat += groupList.get(i).getTourLat();
			lng += groupList.get(i).getTourLng();
		}
		lat = lat / count;
		lng = lng / count;

		geoCoord = GeoCoordinate.autoConvertCoord(lat, lng);

		return geoCoord;
	}

	/**
	 * 返回组合标注的图标路径。图标不存在时启动生成任务，并先返回默认图标
	 */
	public String getMarkerIconPath() {
		// The file name depends only on the member count, so all groups with the same number of
		// members share one icon file.
		String SaveName = ImageTools.getMarkerGroupImagePath(groupList.size());
		String SavePath = DefinitionAdv.getPoiImagePath("/number");
		String SavePathName = SavePath + File.separator + "GP_" + SaveName;
		// When the icon is missing, a generation task is started and the default group icon path
		// is returned. A later call returns the real path once the file exists.
		if (!new File(SavePathName).exists()) {
			CreateGroupMarkerRunnable.startTask(getTourId(), SavePathName, groupList.size(), 0);
			SavePathName = DefinitionAdv.getSpotCoodDefPath("markerGroup");
		}
		return SavePathName;
	}

	@Override
	public int getToSelfDistance() {
		double startLng, startLat;
		// Stays -1 when no rough location is ready.
		int distance = -1;
		if (GlobalParam.getInstance().locationReady_rough()) {
			startLat = GlobalParam.getInstance().getLocationRough().getLatitude();
			startLng = GlobalParam.getInstance().getLocationRough().getLongitude();
			distance = (int) LocalLocationService.getDistance(startLat, startLng, getTourLat(), getTourLng());
		}

		return distance;

	}

	@Override
	public int getToSelfDistance(double lat_start, double lng_start) {
		int distance = -1;
		// Both start coordinates must be more than 0.01 from zero. For example, (0.005, 116.4)
		// returns -1 without measuring.
		if (Math.abs(lat_start) > 0.01 && Math.abs(lng_start) > 0.01) {
			distance = (int) LocalLocationService.getDistance(lat_start, lng_start, getTourLat(), getTourLng());
		}
		return distance;
	}

	@Override
	public boolean isPlay() {
		return false;
	}

	@Override
	public String getAudioPath() {
		return null;
	}

	@Override
	public double getTourRadius() {
		return -1;
	}

	@Override
	public void setTourRadius(double mMaxDistanceForDraw) {
	}

	@Override
	public String getTtsBrief() {
		return null;
	}

	@Override
	public boolean isTrueAudio() {
		return false;
	}

	@Override
	public String getThumbName() {
		return "";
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
		// Built once from the mean position and then reused. The tag points back to this group, so
		// a map click can be traced back to it.
		if (mGeoCoordinate == null) {
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng());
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
	public void loadGuideList() {

	}

	public String desc = "";

	@Override
	public String getDesc() {
		return this.desc;
	}

	@Override
	public String getAudioUrl() {
		return "";
	}

	// 范围的四角坐标点，-999 表示尚未计算
	double maxLat = -999;
	double minLat = -999;
	double maxLng = -999;
	double minLng = -999;

	@Override
	public double getMaxLat() {
		if (maxLat == -999) {
			int count = groupList.size();
			// An empty group returns 999 without caching it, so a later call on a filled group
			// still computes the bound.
			if (count < 1) {
				return 999;
			}
			// The running maximum starts at 0, and the minimum getters start at 9999. The first
			// non-empty call fixes the value for good.
			double max = 0;

			for (int i = 0; i < count; i++) {
				max = Math.max(max, groupList.get(i).getTourLat());
			}

			maxLat = max;
		}
		return maxLat;
	}

	@Override
	public double getMaxLng() {
		if (maxLng == -999) {
			int count = groupList.size();
			if (count < 1) {
				return 999;
			}
			double max = 0;

			for (int i = 0; i < count; i++) {
				max = Math.max(max, groupList.get(i).getTourLng());
			}

			maxLng = max;
		}
		return maxLng;
	}

	@Override
	public double getMinLat() {
		if (minLat == -999) {
			int count = groupList.size();
			if (count < 1) {
				return 999;
			}
			double min = 9999;

			for (int i = 0; i < count; i++) {
				min = Math.min(min, groupList.get(i).getTourLat());
			}

			minLat = min;
		}
		return minLat;
	}

	@Override
	public double getMinLng() {
		if (minLng == -999) {
			int count = groupList.size();
			if (count < 1) {
				return 999;
			}
			double min = 9999;

			for (int i = 0; i < count; i++) {
				min = Math.min(min, groupList.get(i).getTourLng());
			}

			minLng = min;
		}
		return minLng;
	}

	@Override
	public float getMapLevel() {
		return 1;
	}
}
