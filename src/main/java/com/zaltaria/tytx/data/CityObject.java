/*
 * Holds one city's descriptive data, geographic bounds, scenic spots and sub-areas, and serves
 * them to map, audio and proximity features through the ITourData interface. The spot data is read
 * lazily from the city's files by getSpotList, which sorts spots into the main spot list, the
 * explore list for spots without coordinates, and alike-marker groups, and registers each in the
 * shared TourDataTool caches. Several getters, such as getAlikeMarkerList, getExploreSpotList and
 * getAllSpotList, call getSpotList first so those lists are filled. Coordinates and bounds use 999
 * to mean unset. The zoom range is set by changeMinZoom, which computes maxZoom and then calls
 * resetMinZoom.
 */
package com.zaltaria.tytx.data;

import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.FileHandler;
import com.zaltaria.tytx.runnable.CreateMarkerLableRunnable;
import com.zaltaria.tytx.runnable.DataDownloadRunnable;
import com.zaltaria.tytx.runnable.ImageDownloadRunnable;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.service.NetWorkTools;
import com.zaltaria.tytx.service.Rectangle;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市
 * 
 */
public class CityObject implements ITourData, Serializable{
	
	private static final long serialVersionUID = -8754502728655698262L;
	/**
	 * Set by getSpotList to the sub-area count plus the spot count, and passed to
	 * TourDataTool.checkMarkerImage when marker icons are built.
	 */
	public int spotNum=0;
	public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
	public List<SubObject> subObjectList = new ArrayList<SubObject>();
	public List<RefObject> refList = new ArrayList<RefObject>(); // 参考城市
	private String version = "0";
	public int city_id = -1;
	public String city_name = "";
	public String city_name_en = "";
	private int collect_num = 0;
	private int to_num = 0;
	private int place = 0;
	private int thumb_file_id = -1;
	public float maplevel = 0;
	/**
	 * Raised by changeMinZoom to just above the parent's max zoom, then shifted by score in
	 * resetMinZoom.
	 */
	public float minZoom = 5.5f; // 最小
	/**
	 * Stays -1 until changeMinZoom or setMaxZoom assigns it, so resetMinZoom needs one of them to
	 * run first.
	 */
	public float maxZoom = -1f; // 最大
	
	private String province_name = "";
	private String province_name_en = "";
	private String city_sketch = "";  //地区概述
	public int link_data_type_id =1; //链接的数据类型
	private int audio = -1;   //音频：-1；1 存在
	public String audio_md5 = ""; // 音频md5
	private String thumb = "";
	/**
	 * 999 means unset; getLatitude and getLongitude then fill the value in from the bounds
	 * midpoint.
	 */
	private double latitude = 999;   // 地区中心纬度
	private double longitude = 999;  // 地区中心经度
	private int city_densitys = -1;
	
	/**
	 * All four bounds start at the 999 sentinel; inScene returns false while any of them still has
	 * absolute value 999.
	 */
	private double minLat = 999;  // 最小纬度坐标
	private double minLng = 999;  // 最小经度坐标
	private double maxLat = 999; // 最大纬度坐标
	private double maxLng = 999; // 最大经度坐标
	/**
	 * -1 until set; getRadiusTrue uses it as a lower limit on the computed radius.
	 */
	private int radius = -1; // 半径
	private List<String> images = new ArrayList<String>();
	
	// 景点数据
	private List<SpotPlace> spotList = new ArrayList<SpotPlace>();
	/**
	 * Set only after spot.xml was actually read, so a missing file leaves it false and a later
	 * call tries again while the list is empty.
	 */
	private boolean isLoadSpotList = false;
	/**
	 * Used as the tour score and as the input to resetMinZoom's zoom step.
	 */
	public int score = 0; 
	
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	private boolean isLoadSceneSpotTypeList = false;
	
	/**
	 * Cached result of getRadiusTrue; a negative value means it has not been computed yet.
	 */
	private int dRadiusTrue =-1;

	// 景区特有属性需要初始化
	public int parentObjectId = -1;
	public int parentObjectType = -1; 
	/**
	 * Built once by getGeoCoordinate and reused; later coordinate changes do not rebuild it.
	 */
	private GeoCoordinate mGeoCoordinate = null;
	/**
	 * Built once by getRectangle from converted corner coordinates.
	 */
	Rectangle rect = null;
	
	public void clear() {
	}
	
	/** 地区英文名称 */
	public String getCity_name_en()
	{
		return city_name_en;
	}
	
	public void setCity_name_en(String  mCity_name_en)
	{
		city_name_en = mCity_name_en;
	}
	
	/** 省份 */
	public String getProvince_name()
	{
		return province_name;
	}
	
	public void setProvince_name(String pName)
	{
		province_name = pName;
	}
	
	/** 省份英文名称 */
	public String getProvince_name_en()
	{
		return province_name_en;
	}
	
	public void setProvince_name_en(String pName_en)
	{
		province_name_en = pName_en;
	}
	
	/** 地区概述 */
	public String getCity_sketch()
	{
		return city_sketch;
	}

	public void setCity_sketch(String sketch)
	{
		city_sketch = sketch;
	}
	
	/** 是否存在语音 */
	public int getAudio()
	{
		return audio;
	}
	
	public void setAudio(int pAudio)
	{
		audio = pAudio;
	}
	
	/** 缩略图 */
	public String getThumb()
	{
		return thumb;
	}
	
	public void setThumb(String pThumb)
	{
		thumb = pThumb;
	}

	/** 纬度 */
	public double getLatitude()
	{
		// Only an unset latitude is replaced, and the midpoint is stored. For example, minLat 39.8
		// and maxLat 40.0 give 39.9, which later calls return even if the bounds change.
		if(latitude>998){
			latitude = (maxLat+minLat)/2.0;
		}
		return latitude;
	}
	
	public void setLatitude(double lat)
	{
		latitude = lat;
	}
	
	/** 经度 */
	public double getLongitude()
	{
		// Same as getLatitude. For example, minLng 116.2 and maxLng 116.6 give 116.4, which is
		// cached in longitude.
		if(longitude>998){
			longitude = (minLng+maxLng)/2.0;
		}
		return longitude;
	}
	
	public void setLongitude(double lon)
	{
		longitude = lon;
	}
	
	/** 半径 */
	public int getRadius()
	{
		return radius;
	}
	
	public void setRadius(int pRadius)
	{
		radius = pRadius;
	}
	
	/** 所包含图片 */
	public List<String> getImages()
	{
		return images;
	}
	
	public void setImages(List<String> pImages)
	{
		images = pImages;
	}

	public int getCity_densitys() {
		return city_densitys;
	}

	public void setCity_densitys(int city_densitys) {
		this.city_densitys = city_densitys;
	}

	@Override
	public double getMinLat() {
		return minLat;
	}

	public void setMinLat(double minLat) {
		this.minLat = minLat;
	}

	@Override
	public double getMinLng() {
		return minLng;
	}

	public void setMinLng(double minLng) {
		this.minLng = minLng;
	}

	@Override
	public double getMaxLat() {
		return maxLat;
	}

	public void setMaxLat(double maxLat) {
		this.maxLat = maxLat;
	}

	@Override
	public double getMaxLng() {
		return maxLng;
	}

	public void setMaxLng(double maxLng) {
		this.maxLng = maxLng;
	}
	
	@Override
	public String getAudioPath() {
		// The audio file is looked up in the shared audio folder under "c_" plus the city id and a
		// fixed suffix. An empty string means no local file, which isAudio relies on.
		String audioPath = DefinitionAdv.getAudioPath()+"c_"+city_id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		File fA = new File(audioPath);
		if(!fA.exists()){
			audioPath = "";
		}
		return audioPath;
	}

	@Override
	public int getToSelfDistance() {
		return 0;
	}

	@Override
	public int getToSelfDistance(double lat, double lng) {
		return 0;
	}

	@Override
	public int getTourDataType() {
		return 0;
	}

	@Override
	public int getTourId() {
		// City tour ids are offset by a base constant from ITourData, so a city id and a spot or
		// scene id can share the same tour-id space without clashing.
		return city_id+Tour_City_Base_Number;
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
	public String getTourName() {
		return city_name;
	}

	@Override
	public String getTourNameEn() {
		return city_name_en;
	}

	@Override
	public double getTourRadius() {
		// Uses the derived radius from the bounds, not the raw radius field.
		return getRadiusTrue();
	}

	@Override
	public double getTourScore() {
		return score;
	}

	@Override
	public int getTourType() {
		return 0;
	}

	@Override
	public String getTtsBrief() {
		return city_sketch;
	}

	@Override
	public boolean isAudio() {
		String path = getAudioPath();
		// Any real path is longer than one character, so this is false exactly when getAudioPath
		// returned "".
		return path.length()>=2;
	}

	@Override
	public void setTourRadius(double m) {
		// The fractional part is dropped, so 150.7 is stored as 150.
		this.radius = (int)m;
	}
	
	/**
	 * 设置收藏
	 */
	public void setCollect_num(int n) {
		collect_num = n;
	}

	/**
	 * 获取收藏数量
	 * 
	 * @return
	 */
	public int getCollect_num() {
		return collect_num;
	}

	/**
	 * 设置去过
	 */
	public void setTo_num(int n) {
		to_num = n;
	}

	/**
	 * 获取去过数量
	 * 
	 * @return
	 */
	public int getTo_num() {
		return to_num;
	}

	public void setThumb_file_id(int thumb_file_id) {
		this.thumb_file_id = thumb_file_id;
	}

	public int getThumb_file_id() {
		return thumb_file_id;
	}

	/**
	 * 设置落脚点
	 */
	public void setPlace(int place) {
		this.place = place;
	}

	/**
	 * 获取落脚点
	 * 
	 * @return
	 */
	public int getPlace() {
		return place;
	}
	
	/**
	 * 指定的坐标是否在城市范围内	
	 * @param coord   坐标
	 */
	public boolean inScene(GeoCoordinate coord){
		if(coord!=null){
			// A bound still at the ±999 sentinel means the area is unknown, so no point is inside.
			if(Math.abs(minLat)==999||Math.abs(minLng)==999||Math.abs(maxLat)==999||Math.abs(maxLng)==999){
				return false;
			}
			MyApp.saveLog("City object "+"inScene "+getTourName()+"　minLat = "+minLat+"　maxLat = "+maxLat+"　minLng = "+minLng+
					"　maxLng = "+maxLng+"　Radius = "+getRadius(), "MainObject.log");
			// Builds the rectangle from the raw bounds each call, unlike getRectangle, which
			// converts the corners and caches the result.
			Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
			if(Rectangle.InRectangle(rect, coord)){
				MyApp.saveLog("City object "+"inScene "+"return true", "MainObject.log");
				return true;
			}
		}
		MyApp.saveLog("City object "+"inScene "+"return false", "MainObject.log");
		return false;
	}
	
	/**
	 * Type 0 means all types. The result is always a new list, so callers can change it without
	 * touching spotList.
	 */
	public List<SpotPlace> getSpotListForType(int type){
		List<SpotPlace> spotTmpList = getSpotList();
		List<SpotPlace> spotlist = new ArrayList<SpotPlace>();
		if(type==0){
			spotlist.addAll(spotTmpList);
		}else{
			for(int i=0;i<spotTmpList.size();i++){
				if(spotTmpList.get(i).getType()==type){
					spotlist.add(spotTmpList.get(i));
				}
			}
		}
		return spotlist;
	}
	/**
	 * 增加周边新增景点
	 * @param sp
	 */
	public void addOnsiteSpot(SpotPlace sp){
		// Null is ignored. The spot is added at the end with no sorting and no cache registration.
		if(sp!=null){
			spotList.add(sp);
		}
	}
	
	/**
	 * 城市内景点信息
	 * 
	 * @return
	 */
	public List<SpotPlace> getSpotList() {
		// The lazy load below depends on both the list being empty and the file not yet read.
		String sceneGspotPath = DefinitionAdv.getCityPath(city_id)+"spot.xml";
		// The spot list loads lazily, only while it is empty. Once the spot file has been read,
		// it is not read again.
		if(spotList.size() < 1 && !isLoadSpotList) {
			
			//计算偏移量
			double mLat = MyApp.moveLat;
			double mLng = MyApp.moveLng;
			
			//加载相同坐标数据
			String sceneGspotPath_alike = DefinitionAdv.getCityPath(city_id)+"alike.xml";
			// Alike markers load before spots because the spot loop below flags spots as alike by
			// checking each marker's spot-id list. Each marker is tagged with this city id and
			// object type 0, shifted by the offset, and added to the shared alike cache.
			if(new File(sceneGspotPath_alike).exists()){
				List<AlikeMarkerObject> alikeMarkerObjectList = FileHandler.parseAlikeInfo(sceneGspotPath_alike);
				if(alikeMarkerObjectList!=null){
					for(int i=0;i<alikeMarkerObjectList.size();i++){
						alikeMarkerObjectList.get(i).setTarget_id(city_id);
						alikeMarkerObjectList.get(i).setObject_type_id(0);
						double lat = alikeMarkerObjectList.get(i).getLatitude();
						double lng = alikeMarkerObjectList.get(i).getLongitude();
						alikeMarkerObjectList.get(i).setLatitude(lat+mLat);
						alikeMarkerObjectList.get(i).setLongitude(lng+mLng);
						TourDataTool.addTourData(TourDataTool.allAlikeCache, alikeMarkerObjectList.get(i));
					}
					alikeMarkerList.addAll(alikeMarkerObjectList);
				}
			}
			
			//加载景点数据，无图片的景点排在后面
			if(new File(sceneGspotPath).exists()){
				List<SpotPlace> tSpotList = DataLoad.loadSpotList(sceneGspotPath);
				List<SpotPlace> noImageSpotList = new ArrayList<SpotPlace>();
				SpotPlace sp;
				
				// Walks backwards because the loop removes entries at index i, and going downwards
				// keeps the indices not yet visited valid.
				for(int i=tSpotList.size()-1;i>=0;i--){
					sp = tSpotList.get(i);
					Log.e("FenceTool","getSpotList() i="+i+" "+sp.getTourName());
					sp.parentObjectId = city_id;
					sp.parentObjectType = 0;
					double lat = sp.getLat();
					double lng = sp.getLon();
					
					// Spots with a real coordinate stay on the map. A spot whose latitude or
					// longitude is still 999 goes to the explore list and cache instead.
					if(lat!=999&&lng!=999) {
						sp.setLat(sp.getLat());
						sp.setLon(sp.getLon());
						TourDataTool.addTourData(TourDataTool.allSpotCache, sp);
						for(int s=0;s<alikeMarkerList.size();s++){
							// A spot is flagged alike when any marker lists its folder name. It
							// still stays in the spot list.
							if(alikeMarkerList.get(s).getSpotIdList().contains(tSpotList.get(i).getFoldername())){
								Log.e("test", "清除坐标相同的景点："+tSpotList.get(i).getName()+" lat  "+
										alikeMarkerList.get(s).getLatitude()+" lng  "+alikeMarkerList.get(s).getLongitude()
										);
								sp.setAlike(true);
							}
						}
						// A thumb name that is not 32 characters means the spot has no image. Such
						// spots are moved out and appended after the sorted ones, in reverse file
						// order because of the backward walk.
						if(sp.getThumbName().length()!=32){
							noImageSpotList.add(sp);
							tSpotList.remove(i);
						}
					} else {
						exploreSpotList.add(sp);
						TourDataTool.addTourData(TourDataTool.allExploreCache, tSpotList.get(i));
						tSpotList.remove(i);
					}
				}
				// Only spots with images are sorted, by SpotPlace's own ordering.
				Collections.sort(tSpotList);
				spotList.addAll(tSpotList);
				spotList.addAll(noImageSpotList);
				isLoadSpotList = true;
			}
			// Recomputed whenever a load is attempted, even if spot.xml was missing.
			spotNum = subObjectList.size()+spotList.size();
		}
		return spotList;
	}
	
	/**** 加载景点类型数据*/
	public List<SpotTypeClass> getSpotTypeList(){
		// Built once. It gathers per-type counts from every sub-area found as a SceneObject in the
		// spot cache, skipping sub-areas that are not cached, and then merges them into
		// spotTypeList, which may already hold entries from setSpotTypeList.
		if(!isLoadSceneSpotTypeList){
			List<SpotTypeClass> tmpSpotTypeList = new ArrayList<SpotTypeClass>();
			for(int i=0;i<subObjectList.size();i++){
				ITourData tmpITourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList
						,subObjectList.get(i).getTourId());
				SceneObject tSceneObject = null;
				if(tmpITourData!=null&&tmpITourData instanceof SceneObject){
					tSceneObject = (SceneObject) tmpITourData;
				}
				// 根据景区遍历
				if(tSceneObject!=null){
					spotTypeListChange(tmpSpotTypeList,tSceneObject.getSpotTypeList());
				}
			}
			spotTypeListChange(spotTypeList,tmpSpotTypeList);
			isLoadSceneSpotTypeList = true;
		}
		return spotTypeList;
	}
	
	public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
		this.spotTypeList = spotTypeList;
	}


	/**
	 * Merges the second list into the first by spot type. A matching type has its count added, and
	 * an unmatched entry is appended as the same instance, not a copy. Example: target {type 1: 3}
	 * and source {type 1: 2, type 4: 5} give {type 1: 5, type 4: 5}.
	 */
	public void spotTypeListChange(List<SpotTypeClass> spotTypeList,List<SpotTypeClass> tmpSpotTypeList){
		for(int i=0;i<tmpSpotTypeList.size();i++){
			 SpotTypeClass mSpotTypeClass = tmpSpotTypeList.get(i);
			 boolean isAdd = true;
			 for(int j=0;j<spotTypeList.size();j++){
				 	SpotTypeClass mSpotTypeClass2 = spotTypeList.get(j);
				 	if(mSpotTypeClass2.getSpotType() ==  mSpotTypeClass.getSpotType()){
				 		mSpotTypeClass2.setSpotNumber(mSpotTypeClass2.getSpotNumber()+mSpotTypeClass.getSpotNumber());
				 		isAdd = false;
				 		break;
				 	}
			 }
			 if(isAdd){
				 spotTypeList.add(mSpotTypeClass);
			 }
		}
	}
	/**
	 * 探索景点信息更新
	 */
	public boolean exploreSpotChange(SpotPlace sp){
		// 1.清除景点
		// 2.加载景点
		if(sp!=null){
			// The spot leaves the explore cache first, then replaces the spot with the same folder
			// name in spotList, or is appended if none matches. Any non-null spot returns true.
			TourDataTool.removeTourData(TourDataTool.allExploreCacheList,sp.getTourId());
			boolean isExit = false;
			for(int i=0;i<spotList.size();i++){
				if(spotList.get(i).getFoldername() == sp.getFoldername()){
					spotList.set(i, sp);
					isExit = true;
					break;
				}
			}
			if(!isExit){
				spotList.add(sp);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 按偏移量修正城市及其景点、子景区坐标
	 */
	public void resetMoveLatLng() {
		// Adds the global offset to the bounds, the center, every spot already in spotList and,
		// through their own resetMoveLatLng, each sub-area. A second call shifts everything again.
		// Cached values such as rect, mGeoCoordinate and dRadiusTrue keep what they held before.
		double tmpMoveLat = MyApp.moveLat;
		double tmpMoveLng = MyApp.moveLng;
		minLat += tmpMoveLat;
		minLng += tmpMoveLng;
		maxLat += tmpMoveLat;
		maxLng += tmpMoveLng;
		latitude +=tmpMoveLat;
		longitude +=tmpMoveLng;
		for(int i=0;i<spotList.size();i++){
			spotList.get(i).setLat(spotList.get(i).getLat() + tmpMoveLat);
			spotList.get(i).setLon(spotList.get(i).getLon() + tmpMoveLng);
		}
		for(int i=0;i<subObjectList.size();i++){
			subObjectList.get(i).resetMoveLatLng();
		}

	}
	
	/**查询景区里有固定关键字名称的路线**/

	public Route searchRouteForKey(String route_key){
		// Sub-areas are searched in list order and the first match is returned. Sub-areas not
		// cached as a SceneObject are skipped.
		Route tmpRoute = null;
		//遍历子景区
		for(int i=0;i<subObjectList.size();i++){
			ITourData tmpITourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList
					,subObjectList.get(i).getTourId());
			SceneObject tSceneObject = null;
			if(tmpITourData!=null&&tmpITourData instanceof SceneObject){
				tSceneObject = (SceneObject) tmpITourData;
			}
			// 根据景区遍历
			if(tSceneObject!=null){
				tmpRoute =tSceneObject.searchRouteForKey(route_key);
				if(tmpRoute!=null){
					return tmpRoute;
				}
			}
		}
		return null;
	}
	
	/**获取城市内的所有路线**/
	public List<Route> getALLRouteList(float zoom,GeoCoordinate minCoord,GeoCoordinate maxCoord){
		List<Route> routeList = new ArrayList<Route>();
        // minCoord and maxCoord must be non-null. Only sub-areas whose rectangle intersects this
        // viewport add their routes.
        Rectangle rect2 = new Rectangle(minCoord.getLatitude(), minCoord.getLongitude(), maxCoord.getLatitude(), maxCoord.getLongitude());
         //遍历子景区
		for(int i=0;i<subObjectList.size();i++){
			ITourData tmpITourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList
					,subObjectList.get(i).getTourId());
			SceneObject tSceneObject = null;
			if(tmpITourData!=null&&tmpITourData instanceof SceneObject){
				tSceneObject = (SceneObject) tmpITourData;
			}
			// 根据景区遍历
			if(tSceneObject!=null){
				if(Rectangle.Intersect(rect2, tSceneObject.getRectangle())){
					Log.e("newTest1", "getALLRouteList "+tSceneObject.getTourName());
					List<Route> tmpList =tSceneObject.getALLRouteList(zoom,minCoord,maxCoord);
					routeList.addAll(tmpList);
				}
			}
		}
		return routeList;
	}
	
	
	public List<ITourData> getGoodTourData(int num){
		List<ITourData> tourList = new ArrayList<ITourData>();
		return tourList;
	}

	/** 地图等级 */
	@Override
	public float getMapLevel()
	{
		return maplevel;
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}

    /**
     * The zoom step shrinks as score rises: ≤60 adds 3, ≤70 adds 2, ≤80 adds 1.5, ≤90 adds 1,
     * above 90 adds 0. If the result would pass maxZoom, minZoom becomes maxZoom - 1. Example:
     * minZoom 5.5 and score 75 give 7.0, which is kept if maxZoom is 8. With maxZoom 6.5, minZoom
     * becomes 5.5 instead.
     */
    public void resetMinZoom() {
		float tmpZoom = 0;
		if(score<=60){
			tmpZoom = 3;
		}else if(score<=70){
			tmpZoom = 2;
		}else if(score<=80){
			tmpZoom = 1.5f;
		}else if(score<=90){
			tmpZoom = 1.0f;
		}
		if(minZoom+tmpZoom>maxZoom){
			minZoom = maxZoom-1;
		}else{
			minZoom+=tmpZoom;
		}
	}

	/**
	 * 获取实际半径
	 * */
	
	public int getRadiusTrue() {
		// Computed once as the diagonal of the area rect, but never below radius. Example: width
		// 3000 and height 4000 give 5000. With radius 6000, the result is 6000.
		if(dRadiusTrue<0){
			Rect rect = TourDataTool.getObjectarea( minLat,  maxLat,  minLng,  maxLng);
			// Squares are taken in double so large widths cannot overflow int.
			dRadiusTrue = (int) Math.sqrt((double)rect.width()*rect.width()+(double)rect.height()*rect.height());
			if(dRadiusTrue<radius){
				dRadiusTrue = radius;
			}
		}
		return dRadiusTrue;
	}
	
	public void changeMinZoom(){
		// maxZoom comes from the area width divided by 1000 at the city's minimum latitude.
		Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
		double dDis = rect.width()/1000.0;
		float zoom = TourDataTool.compMinZoomByWidth(minLat,dDis); 	
		Log.e("HHEE", "TourDataTool.compMinZoomByWidth "+getTourName()+"  "+zoom +" rect.width() "+rect.width());
		maxZoom = zoom;
		Log.e("newTest1", "changeMinZoom "+"city_name  "+city_name+"   rect.width()="+rect.width()+" getRadius()="+getRadius()+" zoom: "+zoom);
		Log.e("newTest1", "changeMinZoom "+"city_name  "+city_name+" getRadius()="+getRadius()+" zoom: "+zoom);
		Log.e("newTest1", "changeMinZoom "+ "城市 2   minLat "+minLat+"  minLng"+minLng+" 最小显示层级: "+zoom+" minzoom "+minZoom+" maxZoom "+maxZoom);
		// The parent is looked up in the spot cache first, then among sub-objects by its combined
		// tour id. When found, minZoom is placed just above the parent's maxZoom.
		ITourData parentTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,parentObjectId,parentObjectType);
		if(parentTd==null){
			parentTd = TourDataTool.getSubObjectForId(TourDataTool.getTourDataId(parentObjectType,parentObjectId));
		}
		if(parentTd!=null){
			minZoom = parentTd.getMaxZoom()+0.1f;
			if(minZoom>zoom){
				zoom = minZoom+1;
			}
		}else{
			if(minZoom>zoom){
				zoom = minZoom+1;
			}
		}
		// Must follow the maxZoom assignment above, because resetMinZoom caps minZoom against
		// maxZoom.
		resetMinZoom();
		Log.e("newTest1", "changeMinZoom "+ "城市3   initSpotData "+city_name+" 最小显示层级: "+zoom+" minzoom "+minZoom+" maxZoom "+maxZoom);
		Log.e("newTest1", "changeMinZoom "+ "城市3   initSpotData "+city_name+" getMaxZoom() "+getMaxZoom());
	}
		
	public void initSpotData(){
		// Only forces the lazy spot load.
		getSpotList();
	}

	
	
	public void setMaxZoom(float maxZoom){
		this.maxZoom = maxZoom;
	}

	@Override
	public float getMinZoom() {
		return minZoom;
	}

	@Override
	public float getMaxZoom() {
		Log.e("newTest1", "changeMinZoom "+ "城市3   initSpotData "+city_name+" getMaxZoom() called "+maxZoom);
		return maxZoom;
	}
	
	@Override
	public int getParentType(){
		return parentObjectType;
	}
	
	@Override
	public int getParentId(){
		return parentObjectId;
	}
	
	@Override
	public GeoCoordinate getGeoCoordinate(){
		// Tagged with this object so code that holds only the coordinate can reach the city.
		if(mGeoCoordinate==null){
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng());
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}

	@Override
	public String getThumbName() {
		return thumb;
	}

	@Override
	public String getThumbPath() {
		String path = "";
		// A 32-character thumb name gives a path in the thumb folder. If the file is absent, a
		// background download starts but the path is still returned, so callers may receive a path
		// to a file not yet present. Other names give "".
		if(thumb.length()==32){
			path = DefinitionAdv.getThumbPath()+thumb;
			File file = new File(path);
			if(!file.exists()){
				ImageDownloadRunnable.startTask(getTourId(), thumb, path,2); 
			}
		}
		return path;
	}

	@Override
	public String getLabelPath() {
		// The label image is stored per city id. If it is absent, a render task starts and "" is
		// returned for this call.
		String path = DefinitionAdv.getCityMapTextIconPath()+city_id;
		File f = new File(path);
		if(!f.exists()){
			CreateMarkerLableRunnable.startTask(getTourId(), city_name, path, true);
			return "";
		}
		return path;
	}
	
	@Override
	public String getIconPath() {
		String path = "";
		// Without a 32-character thumb this returns "", while getSelectIconPath returns the
		// default select icon instead.
		if(thumb.length()!=32){
			return path;
		}
		else{
			path = DefinitionAdv.getCityPath(city_id)+thumb+"_"+city_id;
			File f = new File(path);
			if(!f.exists()){
				// Mode 0 builds the normal marker. The default scene icon is shown until the file
				// exists.
				TourDataTool.checkMarkerImage(this,0,path,spotNum+0);
				return DefinitionAdv.getSpotCoodDefPath("scene");
			}
		}
		return path;
		
	}

	@Override
	public String getSelectIconPath() {
		String md5 = getThumbName();
		String path = "";
		if(md5.length()!=32){
			return DefinitionAdv.getSpotCoodDefPath("scene_select");
		}
		else{
			// The selected-state icon shares the normal icon's name with an "_s" suffix and is
			// built in mode 1.
			path = DefinitionAdv.getCityPath(city_id)+thumb+"_"+city_id+"_s";
			File f = new File(path);
			if(!f.exists()){
				TourDataTool.checkMarkerImage(this,1,path,spotNum+0);
				return DefinitionAdv.getSpotCoodDefPath("scene_select");
			}
		}
		return path;
	}
	
	/** 另外两个图层显示添加进来的坐标对象 */
	public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap){
		// 相同坐标
		List<AlikeMarkerObject> alikeObjectList = getAlikeMarkerList();
		// Entries are keyed by tour id, so a later put with the same id replaces an earlier one.
		for(int i=0;i<alikeObjectList.size();i++){
			spotMap.put(alikeObjectList.get(i).getTourId(),alikeObjectList.get(i).getGeoCoordinate());
		}
		// 无坐标
		ExploreObject eo = getExploreObject();
		// There is no explore entry when the city has no explore spots.
		if(eo!=null){
			spotMap.put(eo.getTourId(), eo.getGeoCoordinate());
		}
	}
	
	/**获取地图内所有的图层**/
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap,float zoom){
		// A null map makes this a no-op. Spots are read from spotList directly, so nothing is
		// added for them if getSpotList has not run yet.
		if(spotMap!=null){
			Log.e("newTest2", "city getAllGeoCoordinate  "+"spotList.size() "+spotList.size());
			Log.e("newTest2", "city getAllGeoCoordinate  "+"subObjectList.size() "+subObjectList.size());
			
			for(int i=0;i<spotList.size();i++){
				spotMap.put(spotList.get(i).getTourId(),spotList.get(i).getGeoCoordinate());
			}
			// 遍历最前面的子景区
			GeoCoordinate defCoord = new GeoCoordinate(GlobalParam.getInstance().getLastLat(),
					GlobalParam.getInstance().getLastLng());
			for(int i=0;i<subObjectList.size();i++){
				int id = subObjectList.get(i).getTourId();
				// 如果是展开的子景区
				if(subObjectList.get(i).getMaxZoom()<zoom&&MyApp.inScene(subObjectList.get(i),defCoord)){
					ITourData tmp = TourDataTool.getCompleteTourDataForId(id);
					// Only complete data of tour type 2 is cast to SceneObject. Otherwise nothing
					// is added for that sub-area.
					if(tmp!=null&&tmp.getTourType()==2){
						SceneObject sceneObj = (SceneObject)tmp;
						if(sceneObj!=null){
							sceneObj.getAllGeoCoordinate(spotMap);
						}
					}
				}else{
					spotMap.put(id, subObjectList.get(i).getGeoCoordinate());
				}
			}
			
			getOtherGeoCoordinate(spotMap);
		}
	}

	@Override
	public int getId() {
		return city_id;
	}
	
	public List<ITourData> getAllITourData(){
		List<ITourData> list = new ArrayList<ITourData>();
		// Sorts subObjectList itself in place by ascending score_value, so the field's order
		// changes for every later reader.
		Collections.sort(subObjectList,new Comparator<SubObject>(){

			@Override
			public int compare(SubObject lhs, SubObject rhs) {
				return Double.compare(lhs.score_value, rhs.score_value);
			}
			
		});
		list.addAll(subObjectList);
		list.addAll(getAllSpotList());
		return list;
	}	
	/**获取地图内所有的景点**/
	public List<SpotPlace> getAllSpotList(){
		List<SpotPlace> list = new ArrayList<SpotPlace>();
		SpotPlace mSpotPlace;
		List<SpotPlace> mSpotPlaceList = getSpotList();
		for(int i=0;i<mSpotPlaceList.size();i++){
			mSpotPlace = mSpotPlaceList.get(i);
			// Only types 1 to 99 count as spots here. Type 0 and types of 100 or more are left
			// out.
			if(mSpotPlace.getType()>0&&mSpotPlace.getType()<100){
				list.add(mSpotPlace);
			}
		}
		Collections.sort(list);
		return list;
	}
	
	public Rectangle getRectangle() {
		if(rect==null){
			GeoCoordinate coord1 = GeoCoordinate.autoConvertCoord(minLat,minLng);
			GeoCoordinate coord2 = GeoCoordinate.autoConvertCoord(maxLat,maxLng);
			rect = new Rectangle(coord1.getLatitude(),coord1.getLongitude(),coord2.getLatitude(),coord2.getLongitude());
		}
		return rect;
	}

	@Override
	public boolean isPlay() {
		return true;
	}
	
	private ExploreObject cityExploreObject = null;
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();
	private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<AlikeMarkerObject>();

	/**获取城市内的探索点，首先加载景点，然后获取**/
	public ExploreObject getExploreObject() {
		// Created only when explore spots exist, and it shares that list rather than copying it.
		// With none, null is returned and the check repeats on each call.
		if(cityExploreObject==null){
			List<SpotPlace> exploreSpotList = getExploreSpotList();
			if(exploreSpotList.size()>0){
				cityExploreObject = new ExploreObject();
				cityExploreObject.setTarget_id(city_id);
				cityExploreObject.setObject_type_id(0);
				cityExploreObject.setExploreSpotList(exploreSpotList);
			}
		}
		return cityExploreObject;
	}
	
	/**获取城市内的相同点，首先加载景点，然后获取**/
	public List<AlikeMarkerObject> getAlikeMarkerList() {
		// Loads only when both lists are empty, so a city with alike markers but no spots does not
		// reload.
		if(spotList.size()<1&&alikeMarkerList.size()<1){
			getSpotList();
		}
		return alikeMarkerList;
	}
	
	/**获取城市内的探索点，首先加载景点，然后获取**/
	public List<SpotPlace> getExploreSpotList() {
		if(spotList.size()<1&&exploreSpotList.size()<1){
			getSpotList();
		}
		return exploreSpotList;
	}
	
	public List<SpotPlace> getAllExploreSpotList() {
		if(spotList.size()<1&&exploreSpotList.size()<1){
			getSpotList();
		}
		// Returns a copy, so callers cannot change exploreSpotList through it.
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		tmp.addAll(exploreSpotList);
		return tmp;
	}
	
	public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject amo) {
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		// A null marker gives an empty list. Otherwise a spot must be flagged alike and also
		// listed in this marker's spot ids.
		if(amo==null){
			return tmp;
		}
		if(spotList.size()<1&&alikeMarkerList.size()<1){
			getSpotList();
		}
		for(int i=0;i<spotList.size();i++){
			if(spotList.get(i).isAlike()&&amo.getSpotIdList().contains(spotList.get(i).getFoldername())){
				Log.e("test", "景点坐标相同 ： "+spotList.get(i).getName());
				tmp.add(spotList.get(i));
			}
		}
		return tmp;
	}
	
	/**
	 * 判断真人是否需要下载
	 */
	@Override
	public boolean isTrueAudio(){
		// True when the city has audio (1) but no local file, or when any sub-area or any
		// already-loaded spot needs a download. The search stops at the first hit.
		if(audio==1&&!isAudio()){
			Log.e("zzy", "城市需要下载真人： "+city_name);
			return true;
		}else{
			for(int i=0;i<subObjectList.size();i++){
				if(subObjectList.get(i).isTrueAudio()){
					Log.e("zzy", "景区需要下载真人： "+subObjectList.get(i).getTourName());
					return true;
				}
			}
			for(int i=0;i<spotList.size();i++){
				if(spotList.get(i).isTrueAudio()){
					Log.e("zzy", "景点需要下载真人： "+spotList.get(i).getName()+" "+spotList.get(i).getFoldername());
					return true;
				}
			}
		}
		return false;	
	}
	
	
	/** 全局向导 */
	List<GuideObject> guideList = new ArrayList<GuideObject>();
	public int guide_num = 0;
	public String desc = "";

	@Override
	public void loadGuideList() {
		// Loads only while the list is empty, using object type 0 for a city.
		if(guideList.size()<1){
			List<GuideObject> list = DataLoad.loadGuide(city_id,0,DataDownTool.data_type_city_guide);
			if(list.size()>0){
				guideList.addAll(list);;
			}
		}
	}

	@Override
	public List<GuideObject> getGuideList() {
		return guideList;
	}

	@Override
	public int getGuideNum() {
		return guide_num;
	}
	
	@Override
	public String getDesc() {
		return desc;
	}

	/**
	 * 获取触发半径内景点信息列表
	 * 
	 * @return
	 */
	public List<ITourData> getNearbyObjects(int iMaxDist) {
		Log.e("FenceTools", "------>getNearbyObjects ："+"  "+getTourName());
		
		// A spot or sub-area is near when its center distance minus its own radius is at most
		// iMaxDist. Example: a distance of 520 and a radius of 100 give 420, which is included
		// when iMaxDist is 500.
		double dbMaxDist = iMaxDist;
		List<ITourData> listSpotNearBy = new ArrayList<ITourData>();
		
		MyApp.saveLog("------>getNearbyObjects ："+"  "+getTourName(), "FenceTool.log");
		/*参数检测*/
		GeoCoordinate geoCoord = GlobalParam.getInstance().getLocationRough();
		// A latitude or longitude within 0.01 of zero is treated as no location fix, and an empty
		// list is returned.
		if(Math.abs(geoCoord.getLatitude())<0.01){
			// 没有定位成功
			MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 "+listSpotNearBy.size(),"FenceTool.log");
			return listSpotNearBy;
		}else if(Math.abs(geoCoord.getLongitude())<0.01){
			// 没有定位成功
			MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 "+listSpotNearBy.size(),"FenceTool.log");
			return listSpotNearBy;
        }

		double dbPointX = 0;
		double dbPointY = 0;
		dbPointY = geoCoord.getLatitude();
		dbPointX = geoCoord.getLongitude();
		
		List<SpotPlace> spotlist = getSpotList();
		int iSize = spotlist.size();
		MyApp.saveLog("getNearbyObjects spotlist size ="+iSize,"FenceTool.log");
		Log.e("FenceTools", "getNearbyObjects spotlist size ="+iSize );
		for (int i = 0; i < iSize; i++) {
			// The same 1 to 99 type filter as getAllSpotList.
			if(spotlist.get(i).getType()>0&&spotlist.get(i).getType()<100){
				double dbSpotDistance = LocalLocationService.compDist(dbPointY, dbPointX, 
						spotlist.get(i).getTourLat(), spotlist.get(i).getTourLng());
				dbSpotDistance-=spotlist.get(i).getTourRadius();
				MyApp.saveLog("getNearbyObjects spotlist dist ="+dbSpotDistance+" "+ spotlist.get(i).getTourId()+" name "+ spotlist.get(i).getTourName(),"FenceTool.log");
				if (dbSpotDistance <= dbMaxDist) {
					Log.e("FenceTools", "getNearbyObjects spotlist i ="+i+" "+spotlist.get(i).getTourId()+"  "+spotlist.get(i).getTourName() );
					listSpotNearBy.add(spotlist.get(i));
				}
			}
		}
		
		iSize = subObjectList.size();
		Log.e("FenceTools", "getNearbyObjects subObjectList size ="+iSize );
		for (int i = 0; i < iSize; i++) {
			SubObject subObj = subObjectList.get(i);
			double dbSceneDis = LocalLocationService.compDist(dbPointY, dbPointX, 
					subObj.getTourLat(), subObj.getTourLng());
					// Sub-areas use their radius field rather than getTourRadius.
					dbSceneDis-=subObj.radius;
			if (dbSceneDis <= dbMaxDist) {
				//判断子景区是否已经下载
				if(!DataLoad.startDataLoad(subObj.getId(),subObj.getTourType(),0)){
					DataDownloadRunnable.startDownTask(subObj.getId(),subObj.getTourType(), DataDownTool.data_type_all_zip);
				}
				Log.e("FenceTools", "getNearbyObjects subObjectList i ="+i+" "+subObj.getTourName() );
				MyApp.saveLog("getNearbyObjects subObjectList i ="+i+" "+ subObj.getTourId()+"  "+ subObj.getTourName(),"FenceTool.log");
				listSpotNearBy.add(subObj);
			}
		}
		Log.e("FenceTools", "getNearbyObjects listSpotNearBy size = "+ listSpotNearBy.size());
		MyApp.saveLog("getNearbyObjects listSpotNearBy size = "+ listSpotNearBy.size(),"FenceTool.log");
		
		return listSpotNearBy;
	}
	
	public void resetRadiusAndLatlng(){
		// Only the first four outputs are used, and they become the new bounds. Radius and center
		// are inputs only. Cached rect and dRadiusTrue are not rebuilt.
		double dbOut[] = TourDataTool.resetRadiusAndLatlng(minLat, minLng, maxLat, maxLng, radius, latitude, longitude);
		minLat = dbOut[0];
		minLng = dbOut[1];
		maxLat = dbOut[2];
		maxLng = dbOut[3];
	}
	
	@Override
	public String getAudioUrl() {
		// Only a 32-character md5 gives a download URL with type 4. Otherwise the result is null,
		// not "".
		if(audio_md5.length()==32){
			return NetWorkTools.getImageUrl()+"type=" + 4 + "&md5=" + audio_md5;
		}
		return null;
	}
}
