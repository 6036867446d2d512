/*
 * Holds one scenic area's details, bounding box and child collections, and loads its spots from
 * per-scene files the first time they are needed. getSpotList is the hub. While both spotList and
 * exploreSpotList are empty, it reads alike.xml and then spot.xml from the scene directory. Spots
 * without coordinates go to the explore list, spots named by an alike marker are flagged, and each
 * spot is registered in the TourDataTool caches. Most list getters call getSpotList first, so
 * their first read may touch disk. Sub-scenes are resolved through TourDataTool.allSpotCacheList
 * and searched recursively. Coordinates use 999 to mean unset.
 */
package com.zaltaria.tytx.data;

import android.graphics.Point;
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
 * 这是一个独立的景区对象
 */
public class SceneObject implements ITourData, Serializable{
	private static final long serialVersionUID = -6120135917369611024L;
	public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
	/**
	 * Child entries. Those that resolve to a SceneObject in allSpotCacheList are searched
	 * recursively by the route search, explore removal and nearby lookup; getAllITourData sorts
	 * this list in place.
	 */
	public List<SubObject> subObjectList = new ArrayList<SubObject>();
	public List<RefObject> refList = new ArrayList<RefObject>();
	public int guide_num = 0;
	public int link_data_type_id = 1;
	private int is_hot = 0;
	/**
	 * Built lazily by getExploreObject from exploreSpotList, and reset to null when the last
	 * explore spot is removed.
	 */
	private ExploreObject sceneExploreObject = null;//小区景点对象
	/**
	 * Divisor in getScene_densitys and passed on to TourDataTool.checkMarkerImage.
	 */
	public int spotNum = 0; // 景区景点数量
	public final static String Scene_Marker_Image_Name = "scene.png";
	private int scene_id = -1;  // 景区ID
	private String scene_name = ""; // 景区名称
	private String scene_name_en = ""; // 景区英文名称
	private String search_key = "";
	private String version = "0";
	private int is_play = 0;
	private String scene_tts = "";
	private String city_tts = "";
	/**
	 * 999 means unset. getLatitude then replaces it with the box midpoint and keeps it, e.g.
	 * minLat 39.9 and maxLat 40.1 give 40.0.
	 */
	private double latitude = 999; // 景区当中心点的 纬度
	private double longitude = 999; // 景区当中心点的 经度
	/**
	 * Set through setRadius or setTourRadius. getTourRadius fills it with half the box diagonal
	 * when it is below 1, while getRadius never reads it.
	 */
	private int radius = -1; // 景区半径，以中心点为原为，计算出的景区区域外接圆半径。 该半径默认单位为米。
	private int scene_level = -1; // 景区涵盖等级
	private int scene_type = -1; // 景区类别
	/**
	 * Selects the zoom step applied in resetMinZoom.
	 */
	private int scene_scroe = -1; // 景点综合评分
	private int iaudio = -1; //景点是否有音频：有则为1。没有为0
	private int city_audio = -1; //城市景点音频
	public String audio_md5 = ""; // 景点音频的MD5
	public String scene_audio_md5=""; // 景区真人用的MD5
	private String scene_note = "";
	private String scene_tips = "";
	private String scene_thumb = ""; // 景区图片
	private String scene_traffic = ""; // 景区推荐交通方式
	private String scene_ticket = ""; // 景区门票方式
	private List<String> images = null;
	/**
	 * Spots that have coordinates. After loading, those with a 32-character thumb name come first
	 * in sorted order, followed by the rest.
	 */
	private List<SpotPlace> spotList = new ArrayList<SpotPlace>();
	/**
	 * Spots whose latitude or longitude is 999, split off during getSpotList.
	 */
	private List<SpotPlace> exploreSpotList = new ArrayList<SpotPlace>();//小区景点对象  探索
	private List<SpotTypeClass> spotTypeList = new ArrayList<SpotTypeClass>();
	/**
	 * Markers from alike.xml, each listing the folder ids of spots that share one position.
	 */
	private List<AlikeMarkerObject> alikeMarkerList = new ArrayList<AlikeMarkerObject>();
	/**
	 * True when the alike markers were already shifted by the MyApp offset at load time, so the
	 * next resetMoveLatLng leaves them alone once.
	 */
	private boolean alikeMoved = false;
	private boolean isIndexScene = false;
	private int scene_densitys = -1;
	/**
	 * Bounding box corners. 999 means unset, and every distance and area method checks for it.
	 */
	private double minLat = 999;
	private double minLng = 999;
	private double maxLat = 999;
	private double maxLng = 999;
	public float minZoom = 1;
	public float maxZoom = -1;
	public float maplevel = 0;//地图层级
	private List<Route> routeList = new ArrayList<Route>();
	/**
	 * Scale that turns degrees into integer points for Algorithm.checkIsCross, e.g. 116.3912345
	 * becomes 1163912345, which still fits in an int.
	 */
	private static int seed = 10000000;

	/**
	 * Cached conversions of the box corners. They are computed once and are not rebuilt when the
	 * setters or resetMoveLatLng change the box.
	 */
	private GeoCoordinate minCoord = null;
	private GeoCoordinate maxCoord = null;
	private long lastUpdateLatlngTimer = 0;
	/**
	 * Throttles the GPS-based distance recompute in getToSelfDistance to once every 5 seconds.
	 */
	private long lastCompDistTimer = 0;
	/**
	 * 1 * 2 * 60 * 1000 = 120000 ms, or two minutes, compared in isUpdateLatLngTimer.
	 */
	private final static int UpdateLatLngTimer = 1 * 2* 60 * 1000;
	/**
	 * Cached distance from the device, shared by both getToSelfDistance overloads; either one
	 * overwrites it.
	 */
	private int toSelfDist = -1;
	public int parentObjectId = -1;
	public int parentObjectType = -1;
	private GeoCoordinate mGeoCoordinate = null;
	/**
	 * Built once by getRectangle from the converted corners.
	 */
	Rectangle rect = null;
	/**
	 * Filled once by loadGuideList.
	 */
	List<GuideObject> guideList  = new ArrayList<GuideObject>();
	public String desc    = "";

	@Override
	public int getGuideNum() {
		return guide_num;
	}

	public int getScene_id() {
		return scene_id;
	}

	public void setScene_id(int scene_id) {
		this.scene_id = scene_id;
	}

	public String getScene_name() {
		return scene_name;
	}

	public void setScene_name(String scene_name) {
		this.scene_name = scene_name;
	}

	public String getSearch_key() {
		return search_key;
	}

	public void setSearch_key(String search_key) {
		this.search_key = search_key;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * An unset center falls back to the box midpoint, which is then cached. If the box is also
	 * unset, (999 + 999) / 2 keeps the result at 999.
	 */
	public double getLatitude() {
		if(latitude == 999){
			latitude = (maxLat + minLat)/2;
		}
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		if(longitude == 999){
			longitude = (maxLng + minLng)/2;
		}

		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Returns the distance from the min corner to the box center, which is half the diagonal. It
	 * is recomputed on every call.
	 */
	public int getRadius() {
		return (int)LocalLocationService.compDist(minLat, minLng,(minLat+maxLat)/2, (minLng + maxLng)/2);
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	public int getScene_level() {
		return scene_level;
	}

	public void setScene_level(int scene_level) {
		this.scene_level = scene_level;
	}

	public int getScene_type() {
		return scene_type;
	}

	public void setScene_type(int scene_type) {
		this.scene_type = scene_type;
	}

	public int getScene_scroe() {
		return scene_scroe;
	}

	public void setScene_scroe(int scene_scroe) {
		this.scene_scroe = scene_scroe;
	}

	public int getScene_audio() {
		return iaudio;
	}

	public void setScene_audio(int scene_audio) {
		this.iaudio = scene_audio;
	}

	public String getScene_note() {
		return scene_note;
	}

	/**
	 * trim() needs a non-null argument; a null throws NullPointerException. The same holds for
	 * setScene_tts and setCity_tts.
	 */
	public void setScene_note(String scene_note) {
		this.scene_note = scene_note.trim();
	}

	public String getScene_tips() {
		return scene_tips;
	}

	public void setScene_tips(String scene_tips) {
		this.scene_tips = scene_tips;
	}

	/**
	 * Picks the first text longer than 10 characters: scene_tts, then city_tts, otherwise
	 * scene_note. For example, an 8-character scene_tts and a 40-character city_tts give city_tts.
	 */
	public String getScene_tts() {
		return scene_tts.length() > 10 ? scene_tts : (city_tts.length() > 10 ? city_tts : scene_note);
	}

	public void setScene_tts(String scene_tts) {
		this.scene_tts = scene_tts.trim();
	}

	public String getScene_thumb() {
		return scene_thumb;
	}

	public void setScene_thumb(String scene_thumb) {
		this.scene_thumb = scene_thumb;
	}

	public String getScene_traffic() {
		return scene_traffic;
	}

	public void setScene_traffic(String scene_traffic) {
		this.scene_traffic = scene_traffic;
	}

	public String getScene_ticket() {
		return scene_ticket;
	}

	public void setScene_ticket(String scene_ticket) {
		this.scene_ticket = scene_ticket;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}
	
	public boolean isIndexScene() {
		return isIndexScene;
	}

	public void setIndexScene(boolean isIndexScene) {
		this.isIndexScene = isIndexScene;
	}

	/**
	 * Triggers the lazy load only while both spot lists are empty, and returns the live list.
	 */
	public List<SpotPlace> getExploreSpotList() {
		if(spotList.size() < 1 && exploreSpotList.size() < 1){
			getSpotList();
		}
		return exploreSpotList;
	}
	/**
	 * Returns a copy, so the caller can add or remove entries without touching exploreSpotList.
	 */
	public List<SpotPlace> getAllExploreSpotList() {
		if(spotList.size() < 1 && exploreSpotList.size() < 1){
			getSpotList();
		}
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		tmp.addAll(exploreSpotList);
		
		return tmp;
	}
	/**
	 * Returns the spots flagged alike whose folder id appears in the marker's id list, in spotList
	 * order. A null marker gives an empty list.
	 */
	public List<SpotPlace> getAllAlikeSpotList(AlikeMarkerObject amo) {
		List<SpotPlace> tmp = new ArrayList<SpotPlace>();
		if(amo != null){

			if(spotList.size() < 1 && alikeMarkerList.size() < 1){
				getSpotList();
			}
			for(int i = 0; i < spotList.size(); i ++){
				if(spotList.get(i).isAlike()){
					if (amo.getSpotIdList().contains(spotList.get(i).getFoldername())) {
						Log.e("test", "景点坐标相同 ： "+ spotList.get(i).getName());
						tmp.add(spotList.get(i));
					}
				}
			}
		}
		return tmp;
	}
	
	/**
	 * Moves a spot into the main list. removeExploreSpotForId first takes it out of the explore
	 * lists and appends the old copy to spotList. The loop then finds that copy by folder id and
	 * replaces it with sp, so no duplicate remains. Only a null argument returns false.
	 */
	public boolean exploreSpotChange(SpotPlace sp){
		if(sp != null){
			removeExploreSpotForId(sp.getFoldername());
			
			for(int i = 0; i < spotList.size(); i++){
				if(spotList.get(i).getFoldername() == sp.getFoldername()){
					spotList.set(i, sp);
					return true;
				}
			}
			spotList.add(sp);
			return true;
		}
		return false;
	}
	
	/**
	 * Looks in this scene's explore list first. A hit moves the spot to spotList and removes it
	 * from the ExploreObject's list. When no explore spots remain, the ExploreObject is dropped
	 * from allExploreCacheList and cleared. Without a hit, the sub-scenes are searched.
	 */
	public boolean removeExploreSpotForId(int id) {

		boolean removed = false;
		if(spotList.size() < 1 && exploreSpotList.size() < 1){
			getSpotList();
		}
		SpotPlace mSpotPlace = null;
		for(int j = 0; j < exploreSpotList.size(); j++){
			if(exploreSpotList.get(j).getFoldername() == id){
				mSpotPlace = exploreSpotList.get(j);
				Log.e("test", "删除探索景点成功："+exploreSpotList.get(j).getName());
				// Returning inside this branch means only the first explore entry with this id is
				// moved.
				exploreSpotList.remove(j);
				spotList.add(mSpotPlace);
				removed = true;
				
				ExploreObject eo = getExploreObject();
				if(eo != null){
					for(int s = 0; s < eo.getExploreSpotList().size(); s++){
						if(eo.getExploreSpotList().get(s).getFoldername() == id){
							eo.getExploreSpotList().remove(s);
							break;
						}
					}
					if(exploreSpotList.size() < 1){
						TourDataTool.removeTourData(TourDataTool.allExploreCacheList, sceneExploreObject.getTourId());
						sceneExploreObject = null;
					}
					return removed;
				}else{
					return removed;
				}
			}
		}
		// Reached only when this scene had no match. The first sub-scene that removes the spot
		// ends the search and returns true.
		int subScan = 0;
		if(subScan == 0){
			for(int j = 0; j < subObjectList.size(); j++){
				ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObjectList.get(j).getTourId());
				if(td != null){
					if(td instanceof SceneObject){
						SceneObject so = (SceneObject)td;
						removed = so.removeExploreSpotForId(id);
						if(removed){
							return removed;
						}
					}
				}
			}
		}
		return removed;
	}

	/*
	 * 获得所有景点：1-100
	 * */
	public List<SpotPlace> getAllSpotList() {
		// Keeps only types strictly between 0 and 100 and sorts them by SpotPlace's natural order
		// into a new list.
		List<SpotPlace> result = new ArrayList<SpotPlace>();
		List<SpotPlace> list = getSpotList();
		for(int i = 0; i < list.size(); i++){
			if(list.get(i).getType() > 0 && list.get(i).getType() < 100){
				result.add(list.get(i));
			}
		}
		Collections.sort(result);
		return result;
	}
	/**
	 * Adds the alike markers and then the explore object, keyed by tour id. A later put replaces
	 * an earlier value with the same key.
	 */
	public void getOtherGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
		
		List<AlikeMarkerObject> alikeObjectList = getAlikeMarkerList();
		for(int i = 0; i < alikeObjectList.size(); i++){
			spotMap.put(alikeObjectList.get(i).getTourId(), alikeObjectList.get(i).getGeoCoordinate());
		}
		ExploreObject eo = getExploreObject();
		if(eo != null){
			spotMap.put(eo.getTourId(), eo.getGeoCoordinate());
		}
	}
	/**
	 * Fills the map with sub-objects, then spots, then alike and explore entries, so on a shared
	 * tour id the later entry wins. A null map does nothing.
	 */
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap) {
		if(spotMap != null){
			for(int i = 0; i < subObjectList.size(); i++){
				spotMap.put(subObjectList.get(i).getTourId(), subObjectList.get(i).getGeoCoordinate());
			}
			List<SpotPlace> list = getSpotList();
			Log.e("zzy", "getAllGeoCoordinate list.size "+list.size());
			for(int i = 0; i < list.size(); i++){
				spotMap.put(list.get(i).getTourId(), list.get(i).getGeoCoordinate());
			}
			getOtherGeoCoordinate(spotMap);
		}
		
	}
	/**
	 * Counts every loaded spot, not only types 1 to 99, plus all sub-objects.
	 */
	public int getAllSpotSize() {
		return getSpotList().size() + subObjectList.size();
	}
	public List<ITourData> getAllITourData() {
		List<ITourData> result = new ArrayList<ITourData>();
		// Sorts subObjectList itself in ascending score_value, so the new order persists after
		// this call.
		Collections.sort(subObjectList, new Comparator<SubObject>() {

			@Override
			public int compare(SubObject lhs, SubObject rhs) {
				return lhs.score_value > rhs.score_value ? 1 : (lhs.score_value < rhs.score_value ? -1 : 0);
			}});
		result.addAll(subObjectList);
		result.addAll(getAllSpotList());
		return result;
	}

	/**
	 * A typeId of 0 returns every spot; other values return only exact type matches. The result is
	 * always a new list.
	 */
	public List<SpotPlace> getSpotListForType(int typeId) {
		List<SpotPlace> list = getSpotList();
		List<SpotPlace> result = new ArrayList<SpotPlace>();
		if(typeId != 0){
			for(int i = 0; i < list.size(); i++){
				if(list.get(i).getType() == typeId){
					result.add(list.get(i));
				}
			}
		}else{
			result.addAll(list);
		}
		return result;
	}
	
	/**
	 * Appends without a duplicate check. Once spotList is non-empty, getSpotList no longer loads
	 * from files.
	 */
	public void addOnsiteSpot(SpotPlace sp){
		if(sp != null){
			spotList.add(sp);
		}
	}

	public List<SpotPlace> getSpotList(){
		// Both file paths come from the per-scene directory under DefinitionAdv.getScenePath.
		String spotPath = DefinitionAdv.getScenePath(scene_id) + "spot.xml";
		// Loads only while both lists are empty; afterwards the cached list is returned. A scene
		// whose file yields no spots will try loading again on every call.
		if(spotList.size() < 1 && exploreSpotList.size() < 1){
			double moveLat = MyApp.moveLat;
			double moveLng = MyApp.moveLng;
			String alikePath = DefinitionAdv.getScenePath(scene_id) + "alike.xml";
			//首先加载同位置（被过滤的）景点，以供下面分析景点与重合景点
			long timer = System.currentTimeMillis();
			if(new File(alikePath).exists()){
				List<AlikeMarkerObject> list = FileHandler.parseAlikeInfo(alikePath);
				Log.e("zzy", "加载相同景点时间："+(System.currentTimeMillis() - timer));
				if(list != null){
					// Each marker is tagged with this scene as parent and type 2, shifted by the
					// current offset, and registered in allAlikeCache.
					for(int i = 0 ; i < list.size(); i++){
						list.get(i).parentObjectId = scene_id;
						list.get(i).parentObjectType = 2;
						list.get(i).setTarget_id(scene_id);
						list.get(i).setObject_type_id(2);
						list.get(i).setLatitude(list.get(i).getLatitude() + moveLat);
						list.get(i).setLongitude(list.get(i).getLongitude() + moveLng);
						TourDataTool.addTourData(TourDataTool.allAlikeCache, list.get(i));
					}
					getAlikeMarkerList().addAll(list);
					alikeMoved = true;
				}
			}
			long times = System.currentTimeMillis();
			timer = System.currentTimeMillis();
			if(new File(spotPath).exists()){
				List<SpotPlace> list = DataLoad.loadSpotList(spotPath);
				Log.e("zzy", "加载Spot.xml景点时间2："+(System.currentTimeMillis() - timer)+"  "+list.size());
				List<SpotPlace> noImageSpot = new ArrayList<SpotPlace>();
				// Walks backward so that list.remove(i) does not skip the next element.
				for(int i = list.size() - 1; i >= 0; i--){
					SpotPlace sp = list.get(i);
					sp.parentObjectId = scene_id;
					sp.parentObjectType = 2;
					// A 999 coordinate marks an explore spot, kept apart from the map spots and
					// cached in allExploreCache.
					if(sp.getLat() == 999 || sp.getLon() == 999){
						exploreSpotList.add(sp);
						TourDataTool.addTourData(TourDataTool.allExploreCache, sp);
						list.remove(i);
					}else{
						TourDataTool.addTourData(TourDataTool.allSpotCache, sp);
						// Spots with a coordinate are flagged alike when any marker lists their
						// folder id; they stay in the list.
						for(int s = 0; s < alikeMarkerList.size(); s++){
							if (alikeMarkerList.get(s).getSpotIdList().contains(sp.getFoldername())) {
								Log.e("test", "清除坐标相同的景点："+list.get(i).getName()+" lat  "+alikeMarkerList.get(s).getLatitude()+" lng  "+alikeMarkerList.get(s).getLongitude());
								sp.setAlike(true);
							}
						}
						
						// Spots whose thumb name is not 32 characters are set aside. They are
						// appended after the sorted spots, unsorted and in reverse file order,
						// because of the backward walk.
						if(sp.getThumbName().length() != 32){
							noImageSpot.add(sp);
							list.remove(i);
						}
					}
				}
				Collections.sort(list);
				spotList.addAll(list);
				spotList.addAll(noImageSpot);
			}else{
				// Without spot.xml, a scene-spot download is queued only in world mode, and this
				// call returns the still-empty list.
				if(GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode){
					Log.e("FenceTool", "startDownTask  66 ");
					DataDownloadRunnable.startDownTask(scene_id, 2,DataDownTool.data_type_scene_spot);
				}
			}
		}
					
		return spotList;
	}
	
	/**
	 * Replaces the list reference. A non-empty list stops getSpotList from loading files.
	 */
	public void setSpotList(List<SpotPlace> spotList) {
		this.spotList = spotList;
	}

	public GeoCoordinate getMinCoord() {
		if(minCoord == null){
			minCoord = GeoCoordinate.autoConvertCoord(minLat, minLng);
		}
		return minCoord;
	}
	public GeoCoordinate getMaxCoord() {
		if(maxCoord == null){
			maxCoord = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
		}
		return maxCoord;
	}
	/**
	 * Adds a step chosen by score: up to 60 adds 3, up to 70 adds 2, up to 80 adds 1.5, up to 90
	 * adds 1, and above 90 adds 0. If the sum would pass maxZoom, minZoom becomes maxZoom - 1. For
	 * example, minZoom 12, maxZoom 16 and score 65 give 14. Each call adds again, and the default
	 * score of -1 adds 3.
	 */
	public void resetMinZoom() {
		float tmpZoom = 0;
		if(scene_scroe <= 60){
			tmpZoom = 3;
		}else if(scene_scroe <= 70){
			tmpZoom = 2;
		}else if(scene_scroe <= 80){
			tmpZoom = (float) 1.5;
		}else if(scene_scroe <= 90){
			tmpZoom = 1;
		}
		if(minZoom + tmpZoom > maxZoom){
			minZoom = maxZoom - 1;
		}else{
			minZoom = minZoom + tmpZoom;
		}
	}
	public void initSpotData(){
		getSpotList();
	}
	/**
	 * Widens the box on every side by dExtend pixels, converted through degrees per pixel of rect.
	 * For example, a 0.02 latitude span over 400 px with dExtend 20 adds 0.001 each way.
	 * Non-positive sizes leave the box unchanged.
	 */
	private void resetArea(Rect rect, double dExtend) {
		if(dExtend <= 0 || rect.width() <= 0 || rect.height() <= 0){
			return;
		}
		double dExt = Math.abs(maxLat - minLat)/rect.height() * dExtend;
		minLat = minLat - dExt;
		maxLat = maxLat + dExt;
		
		dExt = Math.abs(maxLng - minLng)/rect.width() * dExtend;
		minLng = minLng - dExt;
		maxLng = maxLng + dExt;
	}
	
	@Override
	public float getMaxZoom() {
		return maxZoom;
	}
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}
	@Override
	public float getMinZoom() {
		return minZoom;
	}
	public void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}
	/**
	 * Returns the path even when the file is missing and starts a background download, so callers
	 * must cope with an absent file.
	 */
	public String getThumbIconPath() {
		String path = DefinitionAdv.getThumbPath() + scene_thumb;
		if(!new File(path).exists()){
			ImageDownloadRunnable.startTask(getTourId(), scene_thumb, path, 2);
		}
		return path;
	}
	public String getSmIconPath() {
		return DefinitionAdv.getSmPath() + scene_thumb;
	}
	public String getSceneMarkerPath() {
		return DefinitionAdv.getScenePath(scene_id)+scene_thumb+"_"+scene_id;
	}
	public String getSceneSelectMarkerPath() {
		return DefinitionAdv.getScenePath(scene_id)+scene_thumb+"_"+scene_id+"_s";
	}
	/**
	 * Needs a 32-character thumb name. While the scene marker image does not exist yet, this asks
	 * checkMarkerImage to produce it (mode 0) and returns the default "scene" icon meanwhile.
	 */
	public String getMarkerIconPath() {
		String path;
		String md5 = getThumbName();
		if(md5.length() != 32){
			path = DefinitionAdv.getSpotCoodDefPath("scene");
		}else{
			path = DefinitionAdv.getScenePath(scene_id)+scene_thumb+"_"+scene_id;
			if(!new File(path).exists()){
				TourDataTool.checkMarkerImage(this,0,path,spotNum);
				path = DefinitionAdv.getSpotCoodDefPath("scene");
			}
		}
		return path;
	}
	@Override
	public int getTourId() {
		// The tour id is scene_id plus Tour_Scene_Base_Number, while getScene_id and getId return
		// the raw id.
		return Tour_Scene_Base_Number + scene_id;
	}
	@Override
	public String getTourName() {
		return getScene_name();
	}
	
	@Override
	public String getTourNameEn() {
		return getScene_name_en();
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
		return getThumbIconPath();
	}
	@Override
	public double getTourScore() {
		return getScene_scroe();
	}

	@Override
	public int getTourType() {
		// 2 is the type code used for scenes; getSpotList and getExploreObject also set it as the
		// parent or object type of children.
		return 2;
	}

	/**
	 * getAudioPath yields "" when its file is missing, and new File("") does not exist, so this is
	 * true only if the "s_" or "s2_" audio file exists.
	 */
	@Override
	public boolean isAudio() {
		Log.e("testclick", "-------------> getAudioPath()="+getAudioPath());
		Log.e("testclick", "-------------> getAudioPath_Scene()="+getAudioPath_Scene());
		return  (new File(getAudioPath()).exists() || new File(getAudioPath_Scene()).exists());
	}

	@Override
	public String getAudioPath() {
		String path = DefinitionAdv.getAudioPath()+"s"+"_"+scene_id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		Log.e("test", "景区真人播报："+path);
		File f = new File(path);
		if(!f.exists())path = "";
		return path;
	}
	/**
	 * Prefers the "s2_" file and falls back to the "s_" file; returns "" when neither exists.
	 */
	public String getAudioPath_Scene() {
		String path = DefinitionAdv.getAudioPath()+"s2"+"_"+scene_id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		Log.e("test", "景区真人播报："+path);
		File f = new File(path);
		if(!f.exists())
		{
			path = DefinitionAdv.getAudioPath()+"s"+"_"+scene_id+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			f = new File(path);
			if(!f.exists())
				path = "";
		}
		return path;
	}

	/**
	 * Uses getCity_tts, which tries city_tts before scene_tts, the reverse of getScene_tts.
	 */
	@Override
	public String getTtsBrief() {
		return getCity_tts();
	}

	@Override
	public int getTourDataType() {
		return getScene_type();
	}
	
	public List<Route> getRouteList() {
		return routeList;
	}

	public void setRouteList(List<Route> routeList) {
		this.routeList = routeList;
	}
	
	/**
	 * Searches depth-first, sub-scenes before this scene's own routes, and matches route names
	 * ignoring case. Returns null when nothing matches.
	 */
	public Route searchRouteForKey(String key) {
		Route route = null;
		for(int i = 0; i < subObjectList.size(); i++){
			ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObjectList.get(i).getTourId());
			if(td != null){
				if(td instanceof SceneObject){
					SceneObject so = (SceneObject)td;
					route = so.searchRouteForKey(key);
					if(route != null){
						return route;
					}
				}
			}
		}
		List<Route> routeList = getRouteList();
		for(int s = 0; s < routeList.size(); s++){
			if(routeList.get(s).getName().equalsIgnoreCase(key)){
				route = routeList.get(s);
				break;
			}
		}
		return route;
	}
	
	/**
	 * A sub-scene contributes its routes only when zoom reaches its maxZoom and it meets the
	 * viewport by one of three tests, tried in order: its center lies in the viewport, its center
	 * is closer than its radius to the viewport's min corner, or the scaled squares cross. Own
	 * routes are added only when zoom is strictly above their minZoom.
	 */
	public List<Route> getALLRouteList(float zoom,GeoCoordinate minCoord,GeoCoordinate maxCoord) {
		List<Route> list = new ArrayList<Route>();
		for(int i = 0; i < subObjectList.size(); i++){
			ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObjectList.get(i).getTourId());
			if(td != null){
				if(td instanceof SceneObject){
					SceneObject so = (SceneObject)td;
					if(zoom >= so.getMaxZoom()){
						boolean isSceneArea = false;
						Rectangle rect = new Rectangle(minCoord.getLatitude(), minCoord.getLongitude(), maxCoord.getLatitude(), maxCoord.getLongitude());
						// Reads the sub-scene's raw latitude and longitude fields, so the midpoint
						// fallback of getLatitude is not applied here.
						if(Rectangle.InRectangle(rect, new GeoCoordinate(so.latitude,so.longitude))){
							isSceneArea = true;
						}
						if(!isSceneArea){
							double dist = LocalLocationService.compDist(so.getLatitude(),so.getLongitude() , minCoord.getLatitude(), minCoord.getLongitude());
							if(dist < so.getRadius()){
								isSceneArea = true;
							}
						}
						if(!isSceneArea){
							// x comes from latitude and y from longitude, each times seed. Both
							// lengths are longitude spans, e.g. a viewport from 116.30 to 116.40
							// gives len1 = 1,000,000.
							Point p1 = new Point((int) (minCoord.getLatitude() * seed), (int) (minCoord.getLongitude() * seed));
							int len1 = Math.abs((int) (maxCoord.getLongitude() * seed) - p1.y);
							GeoCoordinate soMinCoord = so.getMinCoord();
							Point p2 = new Point((int) (soMinCoord.getLatitude() * seed), (int) (soMinCoord.getLongitude() * seed));
							int len2 = Math.abs((int) (so.getMaxCoord().getLongitude() * seed) - p2.y);
							if(Algorithm.checkIsCross(p1, len1, p2, len2)){
								isSceneArea = true;
							}
						}
						if(isSceneArea){
							list.addAll(so.getALLRouteList(zoom,minCoord,maxCoord));
						}
					}
				}
			}
		}
		for(int i = 0; i < routeList.size(); i++){
			if(zoom > routeList.get(i).getMinZoom()){
				list.add(routeList.get(i));
			}
		}
		return list;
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

	/**
	 * Computed while the stored value is below 1. The north-south distance times the east-west
	 * distance is divided by spotNum, then square-rooted, giving the side of the average area per
	 * spot. For example, 2000 × 1000 over 50 spots is 40000, giving 200. A result of 0 is
	 * recomputed on the next call.
	 */
	public int getScene_densitys() {
		if(scene_densitys < 1){
			if(minLat == 999 || minLng == 999 || maxLat == -999 || maxLng == -999){
				scene_densitys = 0;
			}else{
				double dist =LocalLocationService.compDist(minLat, minLng, maxLat, minLng);
				double dist2 =LocalLocationService.compDist(minLat, minLng, minLat, maxLng);
				long sum = (long) (dist * dist2/spotNum);
				scene_densitys = (int) Math.sqrt(sum);
			}
		}
		return scene_densitys;
	}

	public void setScene_densitys(int scene_densitys) {
		this.scene_densitys = scene_densitys;
	}

	public long getLastUpdateLatlngTimer() {
		return lastUpdateLatlngTimer;
	}

	public void setLastUpdateLatlngTimer(long lastUpdateLatlngTimer) {
		this.lastUpdateLatlngTimer = lastUpdateLatlngTimer;
	}
	/**
	 * True once more than two minutes have passed since the stamp that callers store through
	 * setLastUpdateLatlngTimer.
	 */
	public boolean isUpdateLatLngTimer(){
		if(System.currentTimeMillis() - lastUpdateLatlngTimer > UpdateLatLngTimer){
			return true;
		}
		return false;
	}
	
	
	/**
	 * Needs a non-null coordinate and all four bounds set (absolute value not 999). Every check is
	 * logged, and a hit is also saved to LogPT.txt.
	 */
	public boolean inScene(GeoCoordinate coord) {
		boolean flag = false;
		if(coord !=null && Math.abs(minLat)!= 999 && Math.abs(minLng)!= 999
				 && Math.abs(maxLat)!= 999 && Math.abs(maxLng)!= 999){
			final Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
			
			MyApp.appendLogContext(scene_name+" inScene "+minLat+"  "+minLng+"  "+
					maxLat+" "+maxLng+" coord "+coord.getLatitude()+"  "+coord.getLongitude());
			if(Rectangle.InRectangle(rect, coord)){
				MyApp.appendLogContext("在景区："+"<"+scene_name+">"+" 范围内。");
				MyApp.saveLog("在景区："+"<"+scene_name+">"+" 范围内。","LogPT.txt");
				flag = true;
			}
		}
		
		return flag;
	}

	/**
	 * Returns -1 without a GPS fix. Otherwise it recomputes at most every 5 seconds and returns
	 * the cached value in between. It measures to the box center when the box is set, otherwise to
	 * getLatitude/getLongitude.
	 */
	@Override
	public int getToSelfDistance() {
		int toSelfDist = -1;
		if(GlobalParam.getInstance().locationReady_gps()){
			if(System.currentTimeMillis() - lastCompDistTimer > 5 * 1000){
				double lat1 = GlobalParam.getInstance().getLastLat();
				double lng1 = GlobalParam.getInstance().getLastLng();
				if(minLat!=999&&maxLat!=999&&minLng!=999&&maxLng!=999)
					this.toSelfDist = (int) LocalLocationService.compDist(lat1, lng1, (minLat+maxLat)/2, (minLng+maxLng)/2);
				else
					this.toSelfDist = (int) LocalLocationService.compDist(lat1, lng1, getLatitude(), getLongitude());
				lastCompDistTimer = System.currentTimeMillis();
			}
			toSelfDist = this.toSelfDist;
		}
		return toSelfDist;
	}

	/**
	 * A coordinate within 0.010 of zero on either axis counts as no position and gives -1.
	 * Otherwise the shared cache field is updated without throttling.
	 */
	@Override
	public int getToSelfDistance(double lat1, double lng1 ) {
		int toSelfDist = -1;
		if(Math.abs(lat1) > 0.010 && Math.abs(lng1) > 0.010){
			if(minLat!=999&&maxLat!=999&&minLng!=999&&maxLng!=999)
				this.toSelfDist = (int) LocalLocationService.compDist(lat1, lng1, (minLat+maxLat)/2, (minLng+maxLng)/2);
			else
				this.toSelfDist = (int) LocalLocationService.compDist(lat1, lng1, getLatitude(), getLongitude());

			toSelfDist = this.toSelfDist;
		}
		return toSelfDist;
	}

	/**
	 * Lazily set to half the box diagonal and cached in radius. A value set earlier through
	 * setRadius or setTourRadius is kept when it is 1 or more.
	 */
	@Override
	public double getTourRadius() {
		if(radius < 1){
			radius = (int) (LocalLocationService.compDist(minLat,minLng, maxLat,maxLng)/2);
		}
		return radius;
	}

	@Override
	public void setTourRadius(double radius) {
		this.radius= (int) radius;
	}

	/**
	 * Returns "" while the label image does not exist yet and starts its creation, flagged for
	 * audio when city audio, scene audio or play is on. Callers must treat "" as not yet
	 * available.
	 */
	@Override
	public String getLabelPath() {
		String path = DefinitionAdv.getSceneMapTextIconPath() + getScene_id();
		if(!new File(path).exists()){
			boolean isaudio = false;
			if(getCity_audio() == 1 || getScene_audio() == 1 || isPlay()){
				isaudio = true;
			}
			CreateMarkerLableRunnable.startTask(getTourId(), getTourName(), path, isaudio);
			return "";
		}
		return path;
	}
	@Override
	public String getThumbName() {
		return scene_thumb;
	}
	/**
	 * Keeps playable spots (is_play 1) whose type is below 100, or below 300 with a score of
	 * exactly 100.
	 */
	public List<ITourData> getSceneTourData() {
		List<ITourData> list = new ArrayList<ITourData>();
		List<SpotPlace> tmpList = getSpotList();
		for(int s = 0; s < tmpList.size(); s++){
			if(tmpList.get(s).getIs_play() == 1){
				if(tmpList.get(s).getType() < 100 || (tmpList.get(s).getType() < 300 && tmpList.get(s).getScore() == 100)){
					list.add(tmpList.get(s));
				}
			}
		}
		return list;
	}
	public List<SpotTypeClass> getSpotTypeList() {
		return spotTypeList;
	}

	public void setSpotTypeList(List<SpotTypeClass> spotTypeList) {
		this.spotTypeList = spotTypeList;
	}
	
	/**
	 * Returns a new empty list for any num.
	 */
	public List<ITourData> getGoodTourData(int num) {
		return new ArrayList<ITourData>();
	}

	public int getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}
	
	/**
	 * Built once from the explore spots with this scene as target and type 2. Stays null while
	 * there are no explore spots.
	 */
	public ExploreObject getExploreObject() {
		if(sceneExploreObject == null){
			List<SpotPlace> list = getExploreSpotList();
			if(list.size() > 0){
				sceneExploreObject = new ExploreObject();
				sceneExploreObject.setTarget_id(scene_id);
				sceneExploreObject.setObject_type_id(2);
				sceneExploreObject.setExploreSpotList(list);
			}
		}
		return sceneExploreObject;
	}
	
	
	public List<AlikeMarkerObject> getAlikeMarkerList() {
		return alikeMarkerList;
	}

	public void setAlikeMarkerList(List<AlikeMarkerObject> alikeMarkerList) {
		this.alikeMarkerList = alikeMarkerList;
	}
	
	/**
	 * Uses the same lazy load, keyed on spotList and alikeMarkerList being empty.
	 */
	public List<AlikeMarkerObject> getSceneAlikeMarkerList() {
		if(spotList.size() < 1 && alikeMarkerList.size() < 1){
			getSpotList();
		}
		return alikeMarkerList;
	}
	/**
	 * Adds the current MyApp offsets to the box, the center and the loaded children. Each call
	 * adds them again, so two calls shift twice. Cached objects such as minCoord, rect and
	 * mGeoCoordinate keep their old values.
	 */
	public void resetMoveLatLng() {
		double moveLat = MyApp.moveLat;
		double moveLng = MyApp.moveLng;
		minLat += moveLat;
		minLng += moveLng;
		maxLat += moveLat;
		maxLng += moveLng;
		latitude += moveLat;
		longitude += moveLng;
		
		// Loads the spots first so the loop shifts them too. Note that the file load itself does
		// not shift spots, only alike markers.
		if(spotList.size() < 1 && alikeMarkerList.size() < 1){
			getSpotList();
		}
		
		for(int i = 0; i < spotList.size(); i ++){
			spotList.get(i).setLat(spotList.get(i).getLat() + moveLat);
			spotList.get(i).setLon(spotList.get(i).getLon() + moveLng);
		}
		// Markers shifted during loading are skipped once. The flag is then cleared, so a later
		// call shifts them.
		if(!alikeMoved){
			for(int i = 0; i < alikeMarkerList.size(); i ++){
				alikeMarkerList.get(i).setLatitude(alikeMarkerList.get(i).getLatitude() + moveLat);
				alikeMarkerList.get(i).setLongitude(alikeMarkerList.get(i).getLongitude() + moveLng);
			}
		}
		alikeMoved = false;
		// Explore spots are shifted only through the explore object's list, and only if that
		// object has already been built.
		if(sceneExploreObject != null){
			List<SpotPlace> list = sceneExploreObject.getExploreSpotList();
			for(int i = 0; i < list.size(); i ++){
				list.get(i).setLat(list.get(i).getLat() + moveLat);
				list.get(i).setLon(list.get(i).getLon() + moveLng);
			}
		}
	}
	@Override
	public int getParentType() {
		return parentObjectType;
	}
	@Override
	public int getParentId() {
		return parentObjectId;
	}
	/**
	 * Built once from the tour coordinates and tagged with this object.
	 */
	@Override
	public GeoCoordinate getGeoCoordinate() {
		if(mGeoCoordinate == null){
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng());
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}
	/**
	 * Same scheme as getMarkerIconPath, but uses the "_s" marker file, checkMarkerImage mode 1 and
	 * the "scene_select" default icon.
	 */
	@Override
	public String getSelectIconPath() {
		String path;
		String md5 = getThumbName();
		if(md5.length() != 32){
			path = DefinitionAdv.getSpotCoodDefPath("scene_select");
		}else{
			path = getSceneSelectMarkerPath();
			if(!new File(path).exists()){
				TourDataTool.checkMarkerImage(this,1,path,spotNum);
				path = DefinitionAdv.getSpotCoodDefPath("scene_select");
			}
		}
		return path;
	}
	@Override
	public String getIconPath() {
		return getMarkerIconPath();
	}
	@Override
	public int getId() {
		return getScene_id();
	}
	
	/**
	 * Built once from the converted corners; later changes to the box are not reflected.
	 */
	public Rectangle getRectangle() {
		if(rect == null){
			GeoCoordinate coord1 = GeoCoordinate.autoConvertCoord(minLat, minLng);
			GeoCoordinate coord2 = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
			rect = new Rectangle(coord1.getLatitude()
					, coord1.getLongitude()
					, coord2.getLatitude()
					, coord2.getLongitude());
		}
		return rect;
	}
	public String getCity_tts() {
		return city_tts.length() > 10 ? city_tts : (scene_tts.length() > 10 ? scene_tts : scene_note);
	}

	public void setCity_tts(String city_tts) {
		this.city_tts = city_tts.trim();
	}

	public int getCity_audio() {
		return city_audio;
	}

	public void setCity_audio(int city_audio) {
		this.city_audio = city_audio;
	}
	public int getIs_play() {
		return is_play;
	}
	public void setIs_play(int is_play) {
		this.is_play = is_play;
	}
	@Override
	public boolean isPlay() {
		
		return is_play == 1;
	}
	/**
	 * True when the scene claims audio (iaudio 1) but no local audio file exists, or when any
	 * already-loaded spot reports true. spotList is not loaded here.
	 */
	@Override
	public boolean isTrueAudio() {
		if(iaudio == 1 && !isAudio()){
			return true;
		}
		for(int i = 0; i < spotList.size(); i++){
			if(spotList.get(i).isTrueAudio()){
				return true;
			}
		}
		return false;
	}

	public String getScene_name_en() {
		return scene_name_en;
	}

	public void setScene_name_en(String scene_name_en) {
		this.scene_name_en = scene_name_en;
	}
	/**
	 * Loads only while the list is empty; an empty result leaves it empty, so the next call tries
	 * again.
	 */
	@Override
	public void loadGuideList() {
		if(guideList.size() < 1){
			List<GuideObject> list = DataLoad.loadGuide(scene_id, 2, DataDownTool.data_type_scene_guide);
			if(list.size()>0){
				guideList.addAll(list);
			}
		}
	}
	@Override
	public List<GuideObject> getGuideList() {
		return guideList;
	}
	@Override
	public String getDesc() {
		return desc;
	}

    /**
     * Collects spots of types 1 to 99 and sub-objects whose edge lies within iMaxDist of the rough
     * location, recursing into ready sub-scenes.
     */
    public List<ITourData> getNearbyObjects(int iMaxDist){
        Log.e("FenceTools","------>getNearbyObjects ：  "+getTourName());
        List<ITourData> listSpotNearBy = new ArrayList<ITourData>();
        MyApp.saveLog("------>getNearbyObjects ：  "+getTourName(),"FenceTool.log");

        GeoCoordinate geoCoord = GlobalParam.getInstance().getLocationRough();
        // A location within 0.01 of zero in either axis means no position yet, so an empty list
        // is returned.
        if (Math.abs(geoCoord.getLatitude())<0.01 || Math.abs(geoCoord.getLongitude()) < 0.01) {//位置没有准备好，
            MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 "+listSpotNearBy.size(),"FenceTool.log");
            return listSpotNearBy;
        }

        double lat1 = geoCoord.getLatitude();
        double lng1 = geoCoord.getLongitude();

        // loop all self spotlist, check in range
        List<SpotPlace> spotlist = getSpotList(); // 所有景点
        int maxDist = iMaxDist;
        int iSize = spotlist.size();

        MyApp.saveLog("getNearbyObjects spotlist size ="+iSize,"FenceTool.log");
        Log.e("FenceTools","getNearbyObjects spotlist size ="+iSize);
        for(int i=0;i<iSize;i++){
            if(spotlist.get(i).getType() > 0 && spotlist.get(i).getType() < 100) {
                double dist = LocalLocationService.compDist(lat1, lng1, spotlist.get(i).getTourLat(), spotlist.get(i).getTourLng());
                // Measures to the spot's edge, not its center: a spot 300 away with radius 100
                // gives 200, which passes at iMaxDist 200.
                dist -= spotlist.get(i).getTourRadius();
                MyApp.saveLog("getNearbyObjects spotlist dist =" + dist + " " + spotlist.get(i).getTourId() + " name " + spotlist.get(i).getTourName(), "FenceTool.log");
                if (dist <= maxDist) {
                    Log.e("FenceTools", "getNearbyObjects spotlist i =" + i + " " + spotlist.get(i).getTourId() + "  " + spotlist.get(i).getTourName());
                    listSpotNearBy.add(spotlist.get(i));
                }
            }
        }

        // loop all subscenes, check in range
        iSize = subObjectList.size();
        Log.e("FenceTools","getNearbyObjects subObjectList size ="+iSize);
        for(int i=0;i<iSize;i++){
            SubObject subObj = subObjectList.get(i);
            double dist = LocalLocationService.compDist(lat1,lng1,subObj.getTourLat(),subObj.getTourLng());
            dist -= subObj.radius;
            if (dist <= maxDist) {
                // When the sub-object's data loads, a scene (type 2) is searched recursively;
                // otherwise a full-zip download is queued. Either way the sub-object itself is
                // added below.
                if(DataLoad.startDataLoad(subObj.getId(), subObj.getTourType(),0)){
                    if(subObj.getTourType() == 2){ // 如果是景区,遍历它的子景区
                        SceneObject sceneObj = (SceneObject)TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,subObj.getTourId());
                        List<ITourData>  subListSpotNearBy = sceneObj.getNearbyObjects(iMaxDist);
                        listSpotNearBy.addAll(subListSpotNearBy);
                    }
                }else{
                    DataDownloadRunnable.startDownTask(subObj.getId(), subObj.getTourType(), DataDownTool.data_type_all_zip);
                }

                Log.e("FenceTools","getNearbyObjects subObjectList i ="+i+" "+subObj.getTourName());
                MyApp.saveLog("getNearbyObjects subObjectList i ="+i+" "+subObj.getTourId()+"  "+subObj.getTourName(),"FenceTool.log");
                listSpotNearBy.add(subObj);
            }
        }

        Log.e("FenceTools","getNearbyObjects listSpotNearBy size = "+listSpotNearBy.size());
        MyApp.saveLog("getNearbyObjects listSpotNearBy size = "+listSpotNearBy.size(),"FenceTool.log");

        return listSpotNearBy;
    }

	/**
	 * Hands the current box, radius and center to TourDataTool and stores only the first four
	 * outputs, the new box. radius and the center stay unchanged here.
	 */
	public void resetRadiusAndLatlng() {
		double[] dbOut = TourDataTool.resetRadiusAndLatlng(minLat, minLng, maxLat, maxLng, radius, latitude, longitude);
		this.minLat = dbOut[0];
		this.minLng = dbOut[1];
		this.maxLat = dbOut[2];
		this.maxLng = dbOut[3];
	}
	@Override
	public String getAudioUrl() {
		// Only a 32-character md5 yields a URL (type=4 plus the md5); otherwise null.
		if(audio_md5.length() == 32){
			return NetWorkTools.getImageUrl()+"type=4&md5="+audio_md5;
		}
		return null;
	}
	@Override
	public float getMapLevel() {
		return maplevel;
	}
	
	
	
}
