/*
 * Keeps process-wide static caches of tour data (spots, countries, continents, similar and explore
 * entries, child nodes, map configs), all keyed by an encoded tour id that packs a type and an id
 * into one int. Lookups try the memory caches first, then fall back to DataLoad to read local
 * files, and queue DataDownloadRunnable or ImageDownloadRunnable tasks when the files are missing
 * or incomplete, returning null meanwhile. getTourDataId, getType and getId must stay consistent,
 * because every cache key and every decode depends on the same offset ranges. It also holds the
 * home recommendation state, search over the caches, a latitude-interpolated table for estimating
 * a minimum map zoom, bounding-box helpers and audio file deletion.
 */
package com.zaltaria.tytx.data;

import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.floatwindow.FenceTool;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.runnable.CreateSceneMarkerRunnable;
import com.zaltaria.tytx.runnable.DataDownloadRunnable;
import com.zaltaria.tytx.runnable.ImageDownloadRunnable;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.total.model.RecommendObject;
import com.zaltaria.tytx.total.model.SearchResultObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TourDataTool {
	// marker类型：
	public static final int Def_Scene_Marker_Type = 0;// 默认场景的marker
	public static final int Def_Select_Scene_Marker_Type = 1;// 选中场景的marker

	// addTourData 的缓存类型
	public static final int allAlikeCache = 4;
	public static final int allContinentsCache = 6;
	public static final int allCountryCache = 7;
	public static final int allExploreCache = 3;
	public static final int allSpotCache = 8;
	
	/**
	 * Child nodes keyed by their getTourId(), filled by addSubObject and used as the fallback in
	 * the getTourDataCacheForId lookups.
	 */
	public static SparseArray<SubObject> allSubObjectList = new SparseArray<SubObject>();//子节点缓存

	/**
	 * Country lists keyed by parent (continent) id, built lazily by getCountryForType and never
	 * rebuilt afterwards.
	 */
	public static SparseArray<List<ITourData>> allCountryGroupList = new SparseArray<List<ITourData>>();//国家分类缓存

	/**
	 * Overwritten with the first recommendation's id and type by initRecommendDatas.
	 */
	public static int Local_Id = 1;					//默认加载的ID
	public static int Local_Type = 1;	//默认加载的type

	/**
	 * Rebuilt on each successful initRecommendDatas call: up to five items for a country, or just
	 * the first item otherwise.
	 */
	public static List<RecommendObject> homeRecommendList = new ArrayList<RecommendObject>();

	/**
	 * A value of -1 in these four fields means nothing has been selected or closed yet.
	 */
	public static int Last_Select_Spot_Id = -1;//用户之前选中的景点ID
	public static int Last_Select_Spot_Type = -1;//用户之前选中的景点Type
	public static int Last_Close_Spot_Id = -1;//用户之前取消显示的景点ID
	public static int Last_Close_Spot_Type = -1;//用户之前取消显示的景点Type

	public static SparseArray<ITourData> allExploreCacheList = new SparseArray<ITourData>(); // 探索城市缓存
	public static SparseArray<ITourData> allAlikeCacheList = new SparseArray<ITourData>(); // 相似城市缓存
	public static SparseArray<MapConfigObject> allMapConfigCacheList = new SparseArray<MapConfigObject>(); // 地图数据缓存
	public static SparseArray<ITourData> allContinentsCacheList = new SparseArray<ITourData>(); // 大洲缓存
	public static SparseArray<ITourData> allCountryCacheList = new SparseArray<ITourData>(); // 国家缓存
	public static SparseArray<ITourData> allSpotCacheList = new SparseArray<ITourData>(); // 景点缓存

	// 把属于该大洲的所有国家坐标放入 spotMap
	public static void getContinentAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap, int id){
		// Copies into spotMap, keyed by tour id, the coordinate of every cached country whose
		// parent id equals the given continent id; a null map makes this a no-op, and existing
		// keys are overwritten.
		if(spotMap == null){
			return;
		}
		Log.e("HHEE", "getContinentAllGeoCoordinate start ");
		ITourData tourData = null;
		for (int i = 0; i < allCountryCacheList.size(); i++) {
			tourData = allCountryCacheList.valueAt(i);
			if(tourData != null && tourData.getParentId() == id){
				Log.e("HHEE", "getContinentAllGeoCoordinate   " + tourData.getTourName() + "  " + tourData.getMinZoom());
				spotMap.put(tourData.getTourId(), tourData.getGeoCoordinate());
			}
		}
	}
	/**
	 * Plain lookup by tour id in the child-node cache; returns null on a miss, with no loading.
	 */
	public static SubObject getSubObjectForId(int id){
		return allSubObjectList.get(id);
	}
	public static void addSubObject(SubObject mSubObject){
		if(mSubObject != null){
			allSubObjectList.put(mSubObject.getTourId(), mSubObject);
		}
	}
	public static void removeSubObject(int iId){
		allSubObjectList.remove(iId);
	}
	/**
	 * Returns the countries under one continent id, sorted by descending score, building and
	 * caching the list on first request; later changes to the country cache do not reach an
	 * already cached list.
	 */
	public static List<ITourData> getCountryForType(int type){
		List<ITourData> list = allCountryGroupList.get(type);
		Log.e("newTest4", " getCountryForType " + type + "  " + allCountryCacheList.size());
		if(list == null){
			list  = new ArrayList<ITourData>();
			// Loads every country from disk only when the country cache is completely empty.
			if(allCountryCacheList.size() < 1){
				DataLoad.loadAllCountry();
			}
			ITourData tourData = null;
			int nsize = allCountryCacheList.size();
			for (int i = 0 ; i < nsize ; i++) {
				tourData = allCountryCacheList.valueAt(i);
				if(tourData.getParentId() == type){
					list.add(tourData);
				}
			}
			// Descending order: a higher score sorts first, and equal scores compare as 0.
			Collections.sort(list, new Comparator<ITourData>() {
				@Override
				public int compare(ITourData arg0, ITourData arg1) {
					return arg0.getTourScore() > arg1.getTourScore()?-1:arg0.getTourScore() == arg1.getTourScore()?0:1;
				}
			});
			// An empty result is cached too, so a later call for the same type skips the rebuild.
			allCountryGroupList.put(type, list);
		}
		return list;
	}

	/**
	 * Inverse of getTourDataId for the id part: the range checks run from the largest offset down,
	 * so each tourId lands in exactly one band. Example: 100005 is above 100000 but not above
	 * 200000, giving 5. Values above 500000 or at most 10 give -1.
	 */
	public static int getId(int tourId){
		int id = -1;
		if(tourId <= 500000){
			if(tourId > 200000){
				id = tourId - 200000;
			}else if(tourId > 100000){
				id = tourId - 100000;
			}else if(tourId > 10000){
				id = tourId - 10000;
			}else if(tourId > 8000){
				id = tourId - 8000;
			}else if(tourId > 10){
				id = tourId - 10;
			}
		}
		return id;
	}
	/**
	 * Inverse of getTourDataId for the type part, using the same bands as getId. Example: 100005
	 * maps to type 2 and 8100 maps to type 1; out-of-band values give -1.
	 */
	public static int getType(int tourId){
		int type = -1;
		if(tourId <= 500000){
			if(tourId > 200000){
				type = 3;
			}else if(tourId > 100000){
				type = 2;
			}else if(tourId > 10000){
				type = 0;
			}else if(tourId > 8000){
				type = 1;
			}else if(tourId > 10){
				type = 100;
			}
		}
		return type;
	}
	/**
	 * Encodes (Id, type) into a tour id and defers to the single-argument version.
	 */
	public static ITourData getCompleteTourDataForId(int Id, int type){
		return getCompleteTourDataForId(getTourDataId(type, Id));
	}
	/**
	 * Returns fully loaded data for an encoded tour id, or null while a download has been queued.
	 * The order is: memory cache, then a disk load, then a download. Spot data gets an extra
	 * completeness check.
	 */
	public static ITourData getCompleteTourDataForId(int tourId){
		MyApp.saveLog("getCompleteTourDataForId called","Logsort.txt");
		ITourData tourData = null;
		int type = getType(tourId);
		int id = getId(tourId);
		MyApp.saveLog("getCompleteTourDataForId tourId="+tourId+" id="+id+" type="+type,"Logsort.txt");

		// Ids that decode to -1, such as anything above 500000, skip all lookups and return null.
		if(id != -1 && type != -1){
			Log.e("getCompleteTourDataForId", "id " + id + "  type "  + type);
			// Only the spot cache is consulted here, keyed by the full encoded id.
			tourData = getTourDataForId(allSpotCacheList, tourId);
			if(tourData == null){
				Log.e("getCompleteTourDataForId", "从缓存获取数据失败：尝试加载数据");
				MyApp.saveLog("从缓存获取数据失败：尝试加载数据","Logsort.txt");
				// Asks DataLoad to read the full data set from local files; a true result is
				// expected to have filled the cache.
				boolean status = DataLoad.startDataLoad(id, type, DataDownTool.data_type_all_zip);
				if (!status) {
					Log.e("getCompleteTourDataForId", "数据加载失败,调用数据下载 ..");
					MyApp.saveLog("数据加载失败,调用数据下载 ..","Logsort.txt");
					// Nothing usable is on disk, so a full download is queued and the caller gets
					// null for now; a later call can succeed once the files exist.
					DataDownloadRunnable.startDownTask(id, type,DataDownTool.data_type_all_zip);
					return null;
				}else{
					
					Log.e("getCompleteTourDataForId", "数据加载成功..");
					MyApp.saveLog("数据加载成功..","Logsort.txt");
					// Re-reads through the (id, type) overload, which may itself attempt one more
					// disk load if the entry is still absent.
					tourData = getTourDataForId(allSpotCacheList, id, type);
				}
			}
			// Only SpotPlace entries are checked for completeness; other types are returned as
			// found.
			if(tourData instanceof SpotPlace){
				Log.e("getCompleteTourDataForId", "判断景点是否加载完整 ..");
				MyApp.saveLog("判断景点是否加载完整 ..","Logsort.txt");
				SpotPlace obj = (SpotPlace)tourData;
				if(obj.isDataComplete()){
					Log.e("getCompleteTourDataForId", "景点：" + tourData.getTourName() +"  数据完整:");
					MyApp.saveLog("景点：" + tourData.getTourName() +"  数据完整:","Logsort.txt");
					// The spot's files are present but it was stored in delayed form, so its full
					// definition is read now and it replaces the cached entry.
					if(obj.isDelayedLoad){
						Log.e("getCompleteTourDataForId", "景点：" + tourData.getTourName() +"   没有加载完整:");
						MyApp.saveLog("景点：" + tourData.getTourName() +"   没有加载完整:","Logsort.txt");
						obj = DataLoad.loadSpotPlace(obj.getId());
						if(obj != null){
							Log.e("getCompleteTourDataForId", "景点：" + tourData.getTourName() +"   加载index.xml完成:");
							MyApp.saveLog("景点：" + tourData.getTourName() +"   加载index.xml完成:","Logsort.txt");
							tourData = obj;
							addTourData(allSpotCache, tourData);
						}else{
							Log.e("getCompleteTourDataForId", "景点：" + tourData.getTourName() +"   加载index.xml失败:");
							MyApp.saveLog("景点：" + tourData.getTourName() +"   加载index.xml失败:","Logsort.txt");
							return null;
						}
					}
				}else{
					// Incomplete spot data triggers a full download and a null result instead of a
					// partial object.
					Log.e("getCompleteTourDataForId", "景点："+tourData.getTourName()+" 数据不完整，需要下载 ");
					MyApp.saveLog("景点："+tourData.getTourName()+" 数据不完整，需要下载 ","Logsort.txt");
					DataDownloadRunnable.startDownTask(id, type,DataDownTool.data_type_all_zip);
					return null;
				}
			}
		}

		return tourData;
	}

	/**
	 * Memory-only lookup: spot cache first, then the child-node cache, with no disk access.
	 */
	public static ITourData getTourDataCacheForId(int id){
		ITourData tourData = getTourDataForId(allSpotCacheList, id);
		if(tourData == null){
			tourData = getSubObjectForId(id);
		}
		return tourData;
	}

	/**
	 * Like getTourDataCacheForId, but it also forces loading. A child-node hit is passed to
	 * MyApp.loadData, and a delayed spot (type 3) is downloaded if incomplete or re-read and
	 * re-cached if complete.
	 */
	public static ITourData getTourDataCacheForIdWithReload(int tourId){
		ITourData tourData = getTourDataForId(allSpotCacheList, tourId);
		if(tourData == null){
			tourData = getSubObjectForId(tourId);
			MyApp.loadData(tourData);
		}else if (tourData.getTourType() == 3) {
			SpotPlace obj = (SpotPlace)tourData;
			Log.e("newTest1", "obj.isDelayedLoad:"+obj.isDelayedLoad);
			if(obj.isDelayedLoad){
				Log.e("newTest1", "景点没有加载完整");
				if(!obj.isDataComplete()){
		    		Log.e("FenceTool", "startDownTask  initITourData ");
		    		DataDownloadRunnable.startDownTask(tourData.getId(), tourData.getTourType(), DataDownTool.data_type_all_zip);
		    		return null;
		    	}
				obj = DataLoad.loadSpotPlace(obj.getId());
				if(obj != null){
					tourData = obj;
					addTourData(allSpotCache, tourData);
				}
			}
		}
		return tourData;
	}

	/**
	 * Direct lookup by an already encoded id; a null cache gives null.
	 */
	public static ITourData getTourDataForId(SparseArray<ITourData> cacheList,int id){
		return cacheList == null?null:cacheList.get(id);
	}

	/**
	 * Takes a raw id and type, encodes them, and on a miss tries one disk load (data type 0)
	 * before looking again.
	 */
	public static ITourData getTourDataForId(SparseArray<ITourData> cacheList,int id,int type){
		if(cacheList == null) return null;
		ITourData tourData = null;
		tourData = cacheList.get(getTourDataId(type, id));
		if(tourData == null){
			boolean status = DataLoad.startDataLoad(id, type, 0);
			if(status)
				tourData = cacheList.get(getTourDataId(type, id));
		}
		return tourData;
	}

	/**
	 * Fills in a continent's max zoom only if none has been set, meaning it is below 1, so an
	 * existing value is never overwritten; only SubObject entries are changed.
	 */
	public static void resetContinentMaxZoom(int id,float maxzoom){
		synchronized (allContinentsCacheList) {
			// Continents are keyed with type 100, so id 3 becomes key 13.
			ITourData data = allContinentsCacheList.get(getTourDataId(100, id));
			if(data != null && data.getMaxZoom() < 1){
				if(data instanceof SubObject){
					SubObject obj = (SubObject)data;
					obj.maxZoom = maxzoom;
					Log.e("HHEE", "resetContinentMaxZoom " + data.getTourName() + " maxzoom " + maxzoom);
					MyApp.saveLog("resetContinentMaxZoom " + data.getTourName() + " maxzoom " + maxzoom,"HHBB.log");
				}
			}
		}
	}
	
	/**
	 * Stores data in the cache chosen by iType under its getTourId(), replacing any entry with the
	 * same key; each write holds that cache's own lock, and null input is ignored.
	 */
	public static void addTourData(int iType,ITourData cache){
		if (cache != null) {
			switch (iType) {
				case allSpotCache:
					synchronized (allSpotCacheList) {
						allSpotCacheList.put(cache.getTourId(), cache);
					}
					break;
				case allCountryCache:
					synchronized (allCountryCacheList) {
						allCountryCacheList.put(cache.getTourId(), cache);
					}
					break;
				case allContinentsCache:
					synchronized (allContinentsCacheList) {
						allContinentsCacheList.put(cache.getTourId(), cache);
					}
					break;
				case allAlikeCache:
					synchronized (allAlikeCacheList) {
						allAlikeCacheList.put(cache.getTourId(), cache);
					}
					break;
				case allExploreCache:
					synchronized (allExploreCacheList) {
						allExploreCacheList.put(cache.getTourId(), cache);
					}
					break;
			}
			MyApp.saveLog("addTourData iType="+iType+" "+cache.getTourId()+" "+cache.getTourName(),"addTourData.txt");
		}
	}
	public static void removeTourData(SparseArray<ITourData> cacheList,int id){
		if(cacheList != null){
			cacheList.remove(id);
		}
	}
	/**
	 * Encodes a type and id into one cache key by adding a per-type offset. Example: type 2 with
	 * id 5 gives 100005, and type 100 with id 3 gives 13. The offsets and getType/getId must
	 * change together.
	 */
	public static int getTourDataId(int type,int id){
		int tourId = id;
		switch (type) {
		case 0:
			tourId += 10000;
			break;
		case 1:
			tourId += 8000;
			break;
		case 2:
			tourId += 100000;
			break;
		case 3:
			tourId += 200000;
			break;
		case 100:
			tourId += 10;
			break;
		// Any other type is pushed above 500000 (for a positive id), a range that getType and
		// getId decode as -1.
		default:
			tourId += 500000;
			break;
		}
		return tourId;
	}

	/**
	 * Builds a rectangle sized by distance: right is the east-west span measured along minLat,
	 * bottom is the north-south span measured along minLng, both truncated to int.
	 */
	public static Rect getObjectarea(double minLatIn,double maxLatIn,double minLngIn,double maxLngIn){
		Rect boundsArea = new Rect();
		boundsArea.left = boundsArea.top = 0;
		// 999 and -999 act as unset markers for the bounds; if any one of them is present the
		// rectangle stays empty.
		if (minLatIn != 999 && minLngIn != 999 && maxLatIn != -999 && maxLngIn != -999) {
			boundsArea.right = ((int) (LocalLocationService.compDist(minLatIn, minLngIn, minLatIn,maxLngIn)));
			boundsArea.bottom = ((int) (LocalLocationService.compDist(minLatIn, minLngIn, maxLatIn,minLngIn)));
		} else {
			boundsArea.right = boundsArea.bottom = 0;
		}
		return boundsArea;
	}
	/**
	 * Maps types 0 to 3 to display names; type 100 and unknown types give an empty string.
	 */
	public static String getTypeName(int type){
		return type == 0?"城市":type == 2?"景区":type == 3?"景点":type == 1?"国家":"";
	}
	/**
	 * Wraps the name matches from the spot and explore caches as search results, keeping that
	 * order; an entry held in both caches appears twice.
	 */
	public static List<SearchResultObject> searchResultObjectByAllTourData(String name){
		List<SearchResultObject> resultList = new ArrayList<SearchResultObject>();
		List<ITourData> tourDataList = new ArrayList<ITourData>();
		searchByAllTourData(allSpotCacheList, tourDataList, name);
		searchByAllTourData(allExploreCacheList, tourDataList, name);
		ITourData tourData = null;
		for (int i = 0; i < tourDataList.size(); i++) {
			tourData = tourDataList.get(i);
			SearchResultObject sro = new SearchResultObject(tourData.getTourType(), tourData.getId(), tourData.getTourName(), getTypeName(tourData.getTourType()),tourData.getParentId(), tourData.getParentType(), "");
			resultList.add(sro);
		}
		return resultList;
	}
	public static List<ITourData> searchByAllTourData(String name){
		List<ITourData> list = new ArrayList<ITourData>();
		searchByAllTourData(allSpotCacheList, list, name);
		searchByAllTourData(allExploreCacheList, list, name);
		return list;
	}

	/**
	 * Appends to cacheList every non-null entry whose name contains name as a substring, using
	 * case-sensitive indexOf; an empty name matches everything.
	 */
	public static void searchByAllTourData(SparseArray<ITourData> allTourData,List<ITourData> cacheList,String name){
		if(cacheList == null){
			cacheList = new ArrayList<ITourData>();
		}
		ITourData itTmp = null;
		for (int i = 0, nsize = allTourData.size(); i < nsize; i++) {
			itTmp = allTourData.valueAt(i);
			if (itTmp == null) {
				continue;
			}
			if(itTmp.getTourName().indexOf(name) != -1){
				cacheList.add(itTmp);
			}
		}
	}
	/**
	 * Applies a recommendation list: the first item becomes the default location and is persisted.
	 * Which of the others go into homeRecommendList depends on its type, and the location's index
	 * data is then loaded from disk or downloaded.
	 */
	public static void initRecommendDatas(List<RecommendObject> recommendObjects){
		if(recommendObjects == null){
			return;
		}
		Log.e("FenceTool", "initRecommendDatas called "+recommendObjects.size());
		MyApp.saveLog("initRecommendDatas called "+recommendObjects.size(), "FenceTool.log");
		for (int i = 0; i < recommendObjects.size(); i++) {
			Log.e("FenceTool", "initRecommendDatas i"+i+" "+recommendObjects.get(i).name);
			MyApp.saveLog("initRecommendDatas i"+i+" "+recommendObjects.get(i).name, "FenceTool.log");
		}
		// Lists with fewer than three items are logged but otherwise ignored, so the previous
		// state remains.
		if(recommendObjects.size() >= 3){
			if (recommendObjects != null) {
				Local_Id = recommendObjects.get(0).id;
				Local_Type = recommendObjects.get(0).type;
				Log.e("FenceTool", "startDownTask  loadDiskCache "+recommendObjects.size() + " Local_Id " + Local_Id + " Local_Type " + Local_Type);
				MyApp.saveLog("startDownTask  loadDiskCache "+recommendObjects.size() + " Local_Id " + Local_Id + " Local_Type " + Local_Type, "FenceTool.log");
				// Only positive ids are saved as the last known location.
				if(Local_Id > 0){
					MyApp.getInstance().saveLastKnownLocationId(Local_Id);
					MyApp.getInstance().saveLastKnownLocationObjectType(Local_Type);
				}
				homeRecommendList.clear();		
				
				// Type 1 (a country): items 1 onward are copied until five are held, and the
				// country itself becomes the last country.
				if(Local_Type == 1){
					for (int i = 1; i < recommendObjects.size(); i++) {
						Log.e("newTest3", "添加国家城市缓存：" + recommendObjects.get(i).name);
						MyApp.saveLog("添加国家城市缓存："+recommendObjects.get(i).name,"FenceTool.log");
						homeRecommendList.add(recommendObjects.get(i));
						// Caps the home list at five entries. Example: with eight items, items 1
						// to 5 are taken.
						if(homeRecommendList.size() >= 5){
							break;
						}
					}
					MyApp.saveLog("initRecommendDatas 1 set lastCountryId","FenceTool.log");
					FenceTool.setLastCountryId(Local_Id);
				}else{
					// Any other type is treated as a city: only the first item is shown, and its
					// parent becomes the last country if the city can be found or loaded as type
					// 0.
					homeRecommendList.add(recommendObjects.get(0));
					FenceTool.setLastCityId(Local_Id);
					Log.e("FenceTool", "添加城市缓存："+recommendObjects.get(0).name);
					MyApp.saveLog("添加城市缓存："+recommendObjects.get(0).name,"FenceTool.log");
					ITourData data = TourDataTool.getTourDataForId(allSpotCacheList, Local_Id, 0);
					if (data != null) {
						MyApp.saveLog("initRecommendDatas 2 set lastCountryId","FenceTool.log");
						FenceTool.setLastCountryId(data.getParentId());
					}
				}
				// Tries the local city index first; if that fails, the full archive is queued for
				// download instead.
				boolean status2 = DataLoad.startDataLoad(Local_Id, Local_Type, DataDownTool.data_type_city_index);
				if (!status2) {
		    		Log.e("FenceTool", "startDownTask  loadDiskCache ");
		    		DataDownloadRunnable.startDownTask(Local_Id, Local_Type, DataDownTool.data_type_all_zip);
				}
			}
		}
	}
	public static void initRecommendData(List<Object> list){
		if(list == null){
			return;
		}
		MyApp.saveLog("initRecommendData called list.size = "+list.size(),"FenceTool.log");
		if(list.size() >= 3){
			// The cached home data keeps the recommendation list at index 1; any exception from
			// reading it is printed and swallowed.
			try {
				@SuppressWarnings("unchecked")
				List<RecommendObject> recommendObjects = (List<RecommendObject>)list.get(1);
				
				if (recommendObjects != null) {

					Log.e("FenceTool", "initRecommendData ... recommendObjects.size()="+recommendObjects.size());
					MyApp.saveLog("initRecommendData ... recommendObjects.size()="+recommendObjects.size(),"FenceTool.log");
					initRecommendDatas(recommendObjects);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * Makes sure a marker thumbnail exists. If the image file is present and decodable, marker
	 * creation starts for savePath; if it is missing, a download to that path is queued.
	 */
	public static void checkMarkerImage(ITourData data,int markerType,String savePath,int spotNum){
	    // 检查是否需要下载图片
        if (data == null) {
            return;
        }
		String md5 = data.getThumbName();
		// Only thumb names of exactly 32 characters are handled; anything else does nothing.
		if (md5.length() == 32) {
			int dirSym = 3;
			String imagePath = DefinitionAdv.getThumbPath() + md5;
			
			// In world mode a missing thumb falls back to the other directory, and the download
			// target code changes from 3 to 5 to match.
			if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode && !new File(imagePath).exists()) {
				imagePath = DefinitionAdv.getSSmPath() + md5;
				dirSym = 5;
			}
			Log.e("newTest4", "checkMarkerImage: thumbPath " + imagePath + " savePath " +savePath + "  markerType " + markerType);
			if (new File(imagePath).exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes only the image dimensions, so a corrupt or partial file shows up as
				// non-positive width or height without allocating the bitmap.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				// A file that exists but does not decode starts no task and is not downloaded
				// again.
				if(options.outWidth > 0 && options.outHeight > 0){
					// 图片存在，不需要下载
					CreateSceneMarkerRunnable.startTask(data.getTourId(), imagePath, savePath, spotNum, markerType);
				}
			} else {
				// 图片不存在，加入下载队列
				ImageDownloadRunnable.startTask(data.getTourId(), md5, imagePath, dirSym);
			}
		}
	}
	/**
	 * Estimates the zoom at which a span of dWidth fits, from a width that depends on latitude and
	 * is looked up in listArray. Column 1 is matched against lat, column 3 is the width at the
	 * base zoom in column 2, and each doubling of the ratio lowers the zoom by one.
	 */
	public static float compMinZoomByWidth(double lat, double dWidth)
    {
        // The table is filled lazily on first use and then kept for later calls.
        if (listArray.size() == 0)
        {
            listArray = getMapData();
        }
        System.out.println("1 compMinZoomByWidth listArray=" + listArray.size());
        System.out.println("1 compMinZoomByWidth lat=" + lat);
        int size = listArray.size();
        double dZoom0 = 0.0;
        double dWidth0 = 0.0;

        dZoom0 = listArray.get(0)[2];

        // Latitudes outside the table's first and last column-1 values use the width from that end
        // row without extrapolating.
        if (lat < listArray.get(0)[1])
        {
            dWidth0 = listArray.get(0)[3];
            System.out.println("1 dWidth0=" + dWidth0);
        }
        else if (lat > listArray.get(size - 1)[1])
        {
            dWidth0 = listArray.get(size - 1)[3];
            System.out.println("2 dWidth0=" + dWidth0);
        }
        else
        {
            // Takes the first adjacent row pair whose column-1 values bracket lat. Example: lat 0
            // falls between -5.648471 and 4.511199, giving a width near 5698675.
            for (int i = 0; i < size - 1; i++ )
            {
                System.out.println("2 i="+ i);
                double lat0 = listArray.get(i)[1];
                double lat1 = listArray.get(i+1)[1];
                double width0 = listArray.get(i)[3];
                double width1 = listArray.get(i + 1)[3];
                System.out.println("2 lat0="+ lat0);
                System.out.println("2 lat1="+ lat1);
                System.out.println("2 width0="+ width0);
                System.out.println("2 width1="+ width1);
                if (lat >= lat0 && lat < lat1)
                {
                    System.out.println("3 i="+ i);
                    // 在相邻两行之间线性插值
                    dWidth0 = width0 + (lat - lat0) * (width1 - width0) / (lat1 - lat0);
                    break;
                }
            }

        }
        System.out.println("lat="+ lat);
        System.out.println("dWidth="+ dWidth);
        System.out.println("dWidth0="+ dWidth0);
        // Example: lat below the first row gives dWidth0 950502.375; with dWidth 950.502375, dRate
        // is 1, so x is 0 and the zoom is 4.646174. Doubling dWidth gives dRate 2, so x is 1 and
        // the zoom is 3.646174.
        double dRate = 1000.0 * dWidth / dWidth0;
        double x = Math.log(dRate) / Math.log(2.0);
        System.out.println("dRate="+ dRate);
        System.out.println("x="+ x);
        float val = (float)(dZoom0 - x);
        // The result is capped at 18 but has no lower bound.
        return (float)Math.min(val, 18.0);
    }
	
    /**
     * Lazy cache for getMapData rows, each holding four values.
     */
    public static List<double[]> listArray = new ArrayList<double[]>();
    /**
     * Builds a fresh 30-row table on every call; compMinZoomByWidth keeps the result in the field
     * above.
     */
    public static List<double[]> getMapData(){
    	double[] row1 = new double[4];
       row1[0] = 71.980399; row1[1] = -80.154515; row1[2] = 4.646174; row1[3] = 950502.375;
       double[] row2 = new double[4];
       row2[0] = 74.086481; row2[1] = -76.559698; row2[2] = 4.646174; row2[3] = 1292927.875;
       double[] row3 = new double[4];
       row3[0] = 75.835632; row3[1] = -73.213431; row3[2] = 4.646174; row3[3] = 1607843;
       double[] row4 = new double[4];
       row4[0] = 76.585262; row4[1] = -70.158238; row4[2] = 4.646174; row4[3] = 1891323.125;
       double[] row5 = new double[4];
       row5[0] = 78.155944; row5[1] = -63.103215; row5[2] = 4.646174; row5[3] = 2527166.75;
       double[] row6 = new double[4];
       row6[0] = 79.512437; row6[1] = -57.819614; row6[2] = 4.646174; row6[3] = 2981963.75;
       double[] row7 = new double[4];
       row7[0] = 80.476264; row7[1] = -51.629597; row7[2] = 4.646174; row7[3] = 3485867.25;
       double[] row8 = new double[4];
       row8[0] = 80.476288; row8[1] = -42.15135; row8[2] = 4.646174; row8[3] = 4183695.5;
       double[] row9 = new double[4];
       row9[0] = 81.475819; row9[1] = -32.345687; row9[2] = 4.646174; row9[3] = 4791473;
       double[] row10 = new double[4];
       row10[0] = 81.904203; row10[1] = -17.991049; row10[2] = 4.646174; row10[3] = 5426449.5;
       double[] row11 = new double[4];
       row11[0] = 82.903736; row11[1] = -5.648471; row11[2] = 4.646174; row11[3] = 5692924.5;
       double[] row12 = new double[4];
       row12[0] = 82.511079; row12[1] = 4.511199; row12[2] = 4.646174; row12[3] = 5703268;
       double[] row13 = new double[4];
       row13[0] = 82.653869; row13[1] = 15.427575; row13[2] = 4.646174; row13[3] = 5502172;
       double[] row14 = new double[4];
       row14[0] = 83.153619; row14[1] = 29.187589; row14[2] = 4.646174; row14[3] = 4957223;
       double[] row15 = new double[4];
       row15[0] = 83.046534; row15[1] = 38.785573; row15[2] = 4.646174; row15[3] = 4404761;
       double[] row16 = new double[4];
       row16[0] = 84.224493; row16[1] = 47.585035; row16[2] = 4.646174; row16[3] = 3793724.75;
       double[] row17 = new double[4];
       row17[0] = 85.473872; row17[1] = 55.687449; row17[2] = 4.646174; row17[3] = 3157674.75;
       double[] row18 = new double[4];
       row18[0] = 86.937473; row18[1] = 62.31796; row18[2] = 4.646174; row18[3] = 2594585.75;
       double[] row19 = new double[4];
       row19[0] = 88.044088; row19[1] = 67.778089; row19[2] = 4.646174; row19[3] = 2107792.75;
       double[] row20 = new double[4];
       row20[0] = 89.257739; row20[1] = 72.562456; row20[2] = 4.646174; row20[3] = 1667597.375;
       double[] row21 = new double[4];
       row21[0] = 89.900288; row21[1] = 75.65153; row21[2] = 4.646174; row21[3] = 1377967;
       double[] row22 = new double[4];
       row22[0] = 91.042572; row22[1] = 78.311928; row22[2] = 4.646174; row22[3] = 1125794.625;
       double[] row23 = new double[4];
       row23[0] = 93.505634; row23[1] = 80.389833; row23[2] = 4.646174; row23[3] = 927394.3125;
       double[] row24 = new double[4];
       row24[0] = 95.540685; row24[1] = 35.340027; row24[2] = 4.646174; row24[3] = 4617813.5;
       double[] row25 = new double[4];
       row25[0] = 95.54069; row25[1] = 45.971805; row25[2] = 4.646174; row25[3] = 3912438.25;
       double[] row26 = new double[4];
       row26[0] = 91.292805; row26[1] = 56.641461; row26[2] = 4.646174; row26[3] = 3078807.25;
       double[] row27 = new double[4];
       row27[0] = 91.185734; row27[1] = 65.589693; row27[2] = 4.646174; row27[3] = 2305101.5;
       double[] row28 = new double[4];
       row28[0] = 91.507002; row28[1] = 70.012533; row28[2] = 4.646174; row28[3] = 1903610.75;
       double[] row29 = new double[4];
       row29[0] = 90.828773; row29[1] = 76.839044; row29[2] = 4.646174; row29[3] = 1265687.25;
       double[] row30 = new double[4];
       row30[0] = 92.50651; row30[1] = 80.389833; row30[2] = 4.646174; row30[3] = 927394.25;

    	List<double[]> listArray = new ArrayList<double[]>();
        listArray.add(row1);
        listArray.add(row2);
        listArray.add(row3);
        listArray.add(row4);
        listArray.add(row5);
        listArray.add(row6);
        listArray.add(row7);
        listArray.add(row8);
        listArray.add(row9);
        listArray.add(row10);
        listArray.add(row11);
        listArray.add(row12);
        listArray.add(row13);
        listArray.add(row14);
        listArray.add(row15);
        listArray.add(row16);
        listArray.add(row17);
        listArray.add(row18);
        listArray.add(row19);
        listArray.add(row20);
        listArray.add(row21);
        listArray.add(row22);
        listArray.add(row23);
        listArray.add(row24);
        listArray.add(row25);
        listArray.add(row26);
        listArray.add(row27);
        listArray.add(row28);
        listArray.add(row29);
        listArray.add(row30);
    	return listArray;
    }
    
	/**
	 * Returns {minLat, minLng, maxLat, maxLng}. When radius exceeds half the box diagonal, each
	 * side grows by the excess converted to degrees; otherwise the original box is returned.
	 */
	public static double[] resetRadiusAndLatlng(double minLat, double minLng ,double maxLat,double maxLng,double radius,double latitude,double longitude){
		double[] dOut = new double[4];
		double dist = LocalLocationService.compDist(maxLat, maxLng, minLat, minLng);
		// Example: a diagonal of 1000 with radius 400 keeps the box unchanged, because 400 is not
		// more than 500.
		if(radius <= dist / 2){
			int r = (int)(dist / 2);
			dOut[0] = minLat;
			dOut[1] = minLng;
			dOut[2] = maxLat;
			dOut[3] = maxLng;
		}else{
			// The excess over the half-diagonal, in compDist units.
			double val = radius - dist / 2;
			// Degrees per distance unit near the given point, sampled over a 0.05-degree step
			// north and east; longitude is measured separately because its spacing depends on
			// latitude.
			double latAverage = 0.05 / LocalLocationService.compDist(latitude, longitude, latitude + 0.05, longitude);
			double lngAverage = 0.05 / LocalLocationService.compDist(latitude, longitude, latitude, longitude + 0.05);
			double inLat = latAverage * val;
			double inLng = lngAverage * val;
			
			// The margin is subtracted from the minimum edges and added to the maximum edges, whatever their sign.
			dOut[0] = minLat - inLat;
			dOut[1] = minLng - inLng;
			dOut[2] = maxLat + inLat;
			dOut[3] = maxLng + inLng;
		}
		return dOut;
	}
	
	
	/*
	 * iId 对象的内部ID
	 * iType 对象的类型
	 * 判断该对象的音频文件是否存在，即音频是否下载完整
	 */
	public static boolean isAudioDataComplete(int iId, int iType){
		// Non-positive ids and negative types are rejected as false without touching the file
		// system.
		boolean bSuccess = false;
		if (iId < 1 || iType < 0)
			return  bSuccess;

		// The audio counts as complete when the single file named by this key exists in the audio
		// directory.
		String strKey = DefinitionAdv.getTrueVoiceKeyName( iType, iId);
		String strPath = DefinitionAdv.getAudioPath() + strKey;
		bSuccess = FileUtil.fileExist(strPath);
		return  bSuccess;
	}
	
	/*
	 * 重新加载首页数据
	 * 本地无首页数据：下载首页数据，返回false
	 * 本地有首页数据：根据本地首页数据初始化，返回true
	 */
	
	public static boolean reloadRmHomeData () {
		
		// Home data comes from the cached "index_data" object. When it is absent a download is
		// started and false is returned; when present it is applied and true is returned.
		boolean bResult = false;
		
		MyApp.saveLog("==================> 重新初始化数据了  reloadRmHomeData() ","FenceTool.log");
		GlobalParam globalParam = GlobalParam.getInstance();
		List<Object> list = (List<Object>) globalParam.getObject(MyApp.getInstance().getCachePath(), "index_data");
		if (list == null) {
			MyApp.saveLog("==================> 重新初始化数据了  FenceTool.downHomeData() started ","FenceTool.log");
			FenceTool.downHomeData();
			
			MyApp.saveLog("==================> 重新初始化数据了  FenceTool.downHomeData() ended ","FenceTool.log");
			
		} else {
			MyApp.saveLog("==================> 重新初始化数据了  TourDataTool.initRecommendData(objects) started ","FenceTool.log");
			TourDataTool.initRecommendData(list);
			MyApp.saveLog("==================> 重新初始化数据了  FenceTool.initRecommendData() ended ","FenceTool.log");
			bResult = true;
		}

		return bResult;
	}
	
	
	/*
	 * 删除音频文件 根据 iId, iType 删除
	 */
	public static boolean removeAudioData(int iId, int iType) {
		boolean bDeleted = false;
		ITourData tdTmp = null;
		
		// Loading through getCompleteTourDataForId can queue a download and return null, and in
		// that case nothing is deleted.
		tdTmp = getCompleteTourDataForId(iId, iType);
		if (tdTmp != null) {
			// Only cities (0) and scenes (2) have deletion logic; every other type returns false.
			if (iType == 0) {
				CityObject coTmp = (CityObject) tdTmp;
				bDeleted = removeCityAudioData (coTmp);
			} else if (iType == 2) {
				SceneObject soTmp = (SceneObject) tdTmp;
				bDeleted = removeSceneAudioData (soTmp);
			} else {
				bDeleted = false;
			}
		}
		
		return bDeleted;
	}
	
	/*
	 * 删除 City 对象对应的所有语音文件
	 */
	
	public static boolean removeCityAudioData(CityObject coTmp) {
		// Deletes the audio of every spot, every child node and the city itself, then the city's
		// zr_0_ file; only that last deletion decides the return value.
		boolean bSuccess = false;
		String strPath = "";
		
		if (coTmp != null) {
			List<SpotPlace> ectmp = coTmp.getSpotList(); // SpotPlace 列表
			for (int i = 0; i < ectmp.size(); i++) {
				strPath = ectmp.get(i).getAudioPath();
				removeFileForPath(strPath);
			}
			List<SubObject> lstTmp = coTmp.subObjectList;
			for (int i = 0; i < lstTmp.size(); i++) {
				strPath = lstTmp.get(i).getAudioPath();     // 子节点语音
				removeFileForPath(strPath);
			}
			strPath = coTmp.getAudioPath();     // 城市语音
			removeFileForPath(strPath);

			strPath = DefinitionAdv.getAudioPath() + "zr_0_" + coTmp.getId();
			bSuccess = removeFileForPath(strPath);
		}
		
		return  bSuccess;
	}
	
	/*
	 * 删除 Scene 对象对应的所有语音文件
	 */
	public static boolean removeSceneAudioData(SceneObject soTmp) {
		// Same sequence as the city version, using the scene's own audio path and its zr_2_ file,
		// and likewise returning only the last deletion's result.
		boolean bSuccess = false;
		
		if (soTmp != null) {
			String strPath = "";
			
			List<SpotPlace> ectmp = soTmp.getSpotList(); // SpotPlace 列表
			for (int i = 0; i < ectmp.size(); i++) {
				strPath = ectmp.get(i).getAudioPath();
				removeFileForPath(strPath);
			}
			List<SubObject> lstTmp = soTmp.subObjectList;
			for (int i = 0; i < lstTmp.size(); i++) {
				strPath = lstTmp.get(i).getAudioPath();     // 子节点语音
				removeFileForPath(strPath);
			}
			strPath = soTmp.getAudioPath_Scene();     // 景区语音
			removeFileForPath(strPath);
			
			strPath = DefinitionAdv.getAudioPath() + "zr_2_" + soTmp.getId();
			bSuccess = removeFileForPath(strPath);
		}
		
		return  bSuccess;
	}
	
	public static boolean removeFileForPath (String strPath) {
		boolean bSuccess = false;
		
		Log.e("removeFileForPath", "准备删除文件:" + strPath);
		MyApp.saveLog("removeFileForPath=" + strPath, "removeFileForPath.log");
		// A missing file returns false, the same result as a failed delete.
		if (new File(strPath).exists()) {
			bSuccess = new File(strPath).delete();
		} else {
			bSuccess = false;
		}
		
		return  bSuccess;
	}
	
	/*
	 * 取得所指 ID, Type 相关的城市：如果是城市，返回自己；如果是景区或景点，返回其上层对象
 	 */
	public static ITourData getRelatedCity(int iLastId, int iLastType) {
		// Finds the city above a selection: a city (0) is loaded itself, a scene (2) returns its
		// parent, and a spot (3) climbs one more level when its parent is a scene. Other types
		// give null.
		ITourData itTmp = null;
		
		switch (iLastType) {
		case 0: 	// 上次选的是城市
			itTmp = TourDataTool.getCompleteTourDataForId(iLastId, iLastType);
			break;
		case 2:	// 上次选择的是景区
			itTmp = MyApp.getInstance().getParentTourData(iLastId,iLastType);
			break;
		case 3:	// 上次选择的是景点
			itTmp = MyApp.getInstance().getParentTourData(iLastId,iLastType);
			if (itTmp != null) {
				int iIdTmp = itTmp.getId();
				int iTypeTmp = itTmp.getTourType();
				if (iTypeTmp == 2) { // 上层是景区时再取其上层
					itTmp = MyApp.getInstance().getParentTourData(iIdTmp,iTypeTmp);
				}
			}
			
			break;
		}
		
		return  itTmp;
		
	}
}
