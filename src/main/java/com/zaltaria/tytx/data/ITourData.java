/*
 * Common contract for tour and map items such as cities, countries, scenes, spots and explore
 * groups. It covers ids, names, coordinates and bounds, zoom range, icons, audio and guide data.
 * The type codes are what DataDownTool switches on to choose directories and files. The base
 * numbers offset per-type ids into separate ranges of one tour id; ExploreObject, for example,
 * adds Tour_Explore_Base_Number to its target id.
 */
package com.zaltaria.tytx.data;

import com.zaltaria.tytx.service.GeoCoordinate;

import java.util.List;

public interface ITourData {

	/**
	 * Type codes are 0 city, 1 country, 2 scene and 3 spot; each *_Base_Number is a separate
	 * offset, not a type code.
	 */
	public int Tour_City_Base_Number = 10000;
	public int Tour_City_Type = 0;
	public int Tour_Country_Base_Number = 8000;
	public int Tour_CountryType = 1;
	public int Tour_Scene_Base_Number = 100000;
	public int Tour_Scene_Type = 2;
	public int Tour_Spot_Base_Number = 200000;
	public int Tour_Spot_Type = 3;
	public int Tour_NewSpot_Base_Number = 1000;
	public int Tour_Continent_Base_Number = 10;
	public int Tour_MarkerGroup_Base_Number = 500000;
	/**
	 * Explore items take ids from this base: 600000 plus the target id.
	 */
	public int Tour_Explore_Base_Number = 600000;
	public int Tour_Group_Type = 999;
	public String Tour_Create_Market_Label_Icon = "Tour_Create_Market_Label_Icon";
	public String Tour_Create_Group_Market_Icon = "Tour_Create_Group_Market_Icon";

	public String Tour_Create_Spot_Market_Icon = "Tour_Create_Spot_Market_Icon";
	
	public String Tour_Create_Spot_Market_Icon_ID = "Tour_Create_Spot_Market_Icon_ID";
	
	public String getLabelPath();

	public int getTourId();

	public String getTourName();

	public String getTourNameEn();

	public double getTourLat();

	public double getTourLng();

	public double getMinLat();

	public double getMinLng();

	public double getMaxLat();

	public double getMaxLng();

	public double getTourScore();

	public int getTourType();

	public int getTourDataType();

	public boolean isAudio();
	
	public boolean isTrueAudio();

	public String getAudioPath();

	public String getTtsBrief();

	public float getMinZoom();

	public float getMaxZoom();

	public GeoCoordinate getGeoCoordinate();

	public String getIconPath();

	public String getSelectIconPath();

	/**
	 * In ExploreObject this returns -1 when no usable location exists.
	 */
	public int getToSelfDistance();

	public int getToSelfDistance(double current_lat, double current_lng);

	public double getTourRadius();

	public void setTourRadius(double radius);

	public int getId();

	public int getParentType();

	public int getParentId();

	public boolean isPlay();
	
	public int getGuideNum();
	
	public void loadGuideList();
	
	public List<GuideObject> getGuideList();
	
	public String getDesc();

	public String getThumbPath();

	public String getThumbName();

	public String getAudioUrl();
	
	public float getMapLevel();
}
