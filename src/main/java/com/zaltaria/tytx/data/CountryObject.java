/*
 * Holds one country's tour data: its id and names, score, thumbnail tag, a lat/lng bounding box,
 * guides and its sub-objects. The bounding box and centre fields start at 999, which means unset.
 * The centre, the converted rectangle and the GeoCoordinate are worked out from the box on first
 * use and then cached, so the bounds must be set before those getters are called. Path getters
 * look for a local file; if it is missing they start a task or image check and return a fallback.
 * The sub-object list feeds score sorting, coordinate maps and a nearby search whose result is
 * cached for five minutes.
 */
package com.zaltaria.tytx.data;

import android.graphics.Rect;
import android.util.Log;
import android.util.SparseArray;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.runnable.CreateMarkerLableRunnable;
import com.zaltaria.tytx.runnable.ImageDownloadRunnable;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.service.Rectangle;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CountryObject implements ITourData{

	private String version = "0";//版本号
	public int spotNum = 0;
	/**
	 * Stamped with the creation time in the constructor; setLoadTimer can replace it.
	 */
	private long loadTimer = 0;
	
	public int guide_num = 0;
			
	/**
	 * Built once by getRectangle; later changes to the bounds do not rebuild it.
	 */
	Rectangle      rect = null;
	
	public List<HotSpot> hotSpotList = new ArrayList<HotSpot>();
	public List<SubObject> subObjectList = new ArrayList<SubObject>();
	public List<RefObject> refList = new ArrayList<RefObject>();
	
	private int country_id = -1;
	private String country_name = "";
	private String country_name_en = "";
	
	private int collect_num = 0;
	private String thumb = "";
	private int thumb_file_id = -1;
	private int score_value = 70;
	
	public String province_desc = "";
	public int link_data_type_id = 1;
	
	/**
	 * 999 marks an unset centre; getLatitude and getLongitude replace it with the midpoint of the
	 * box.
	 */
	private double latitude = 999;
	private double longitude = 999;
	
	private List<String> images = new ArrayList<String>();
	
	
	public int  parentObjectId = -1;//父Id
	public int  parentObjectType = -1;//父类型
	/**
	 * Cached by getGeoCoordinate from the centre at first call.
	 */
	private GeoCoordinate mGeoCoordinate = null;
	
	List<GuideObject> guideList = new ArrayList<GuideObject>();
	
	/**
	 * Each bound defaults to 999 (unset); inScene refuses to test a point until all four differ
	 * from ±999.
	 */
	public double   minLat=999;//最小纬度
	public double   maxLat=999;//最大纬度
	public double   minLng=999;//最小经度
	public double   maxLng=999;//最大经度
	public String   desc = "";
	
	public float    minZoom = 1;//最小显示比例尺
	public float    maxZoom = -1;
	public float   maplevel = 0;//显示层级
	public int radius = -1;
	public CountryObject(){
		loadTimer = System.currentTimeMillis();
	}
	
	@Override
	public int getGuideNum() {
		return guide_num;
	}
	
	/**
	 * Both corners go through autoConvertCoord before the rectangle is built. If this runs before
	 * the bounds are set, the cached rectangle uses the 999 defaults for good.
	 */
	public Rectangle getRectangle(){
		if(rect == null){
			GeoCoordinate start_coord = GeoCoordinate.autoConvertCoord(minLat, minLng);
			GeoCoordinate end_coord   = GeoCoordinate.autoConvertCoord(maxLat, maxLng);
			rect = new Rectangle(start_coord.getLatitude(),start_coord.getLongitude(),end_coord.getLatitude(),end_coord.getLongitude());
		}
		return rect;
	}
	/**
	 * Sorts subObjectList itself in place by ascending score_value before copying it, so the
	 * field's order changes for every other user, including getNearbyObjects.
	 */
	public List<ITourData> getAllITourData(){
		List<ITourData> mList = new ArrayList<ITourData>();
		//整理下数组 按照分值从小到大
		Collections.sort(subObjectList,new Comparator<SubObject>(){
			
		@Override
		public int compare(SubObject object1, SubObject object2) {
			// Explicit comparisons avoid subtraction; for scores 60 and 80 it returns -1, so 60
			// comes first; equal scores return 0.
			return object1.score_value>object2.score_value?1:(object1.score_value<object2.score_value?-1:0);
		}
				
		});
		mList.addAll(subObjectList);
		return mList;
	}
	
	public void clear(){
		
	}
	
	public long getLoadTimer() {
		return loadTimer;
	}
	public void setLoadTimer(long loadTimer) {
		this.loadTimer = loadTimer;
	}
	
	public int getCountry_id() {
		return country_id;
	}
	public void setCountry_id(int country_id) {
		this.country_id = country_id;
	}
	public String getCountry_name() {
		return country_name;
	}
	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}
	public String getCountry_name_en() {
		return country_name_en;
	}
	public void setCountry_name_en(String country_name_en) {
		this.country_name_en = country_name_en;
	}
	public int getCollect_num() {
		return collect_num;
	}
	public void setCollect_num(int collect_num) {
		this.collect_num = collect_num;
	}
	public int getThumb_file_id() {
		return thumb_file_id;
	}
	public void setThumb_file_id(int thumb_file_id) {
		this.thumb_file_id = thumb_file_id;
	}
	public int getScore_value() {
		return score_value;
	}
	public void setScore_value(int score_value) {
		this.score_value = score_value;
	}

	public List<String> getImages() {
		return images;
	}
	public void setImages(List<String> images) {
		this.images = images;
	}
	public String getRecommendJson() {
		// Every value, including numbers, is written as a JSON string, so id 5 appears as
		// "id":"5".
		return "{\"name\":\"" + country_name  + "\",\"id\":\"" + country_id  + "\",\"score\":\"" + score_value  + "\",\"collect_num\":\"" + collect_num +"\",\"thumb_file_id\":\"" + thumb_file_id + "\"}";
	}
	public String getSearchJson() {
		return null;
	}

	@Override
	public int getToSelfDistance() {
		return 0;
	}

	@Override
	public int getToSelfDistance(double mLat, double mLng) {
		return 0;
	}

	@Override
	public double getTourRadius() {
		return 0;
	}

	@Override
	public void setTourRadius(double mRadius) {
		
	}

	@Override
	public int getTourDataType() {
		return 1;
	}

	@Override
	public int getTourType() {
		return 1;
	}

	public String getAuidoPath() {
		return null;
	}
	@Override
	public String getThumbName() {
		return thumb;
	}
	@Override
	public String getThumbPath() {
		String mPath = null;
		// Only a tag of exactly 32 characters is treated as a file name; any other length returns
		// null.
		if(thumb.length() != 32){
		}else{
			mPath = DefinitionAdv.getThumbPath() + thumb;
			//检查是否存在
			File aFile = new File(mPath);
			// The path is returned even when the file is still missing, after
			// ImageDownloadRunnable.startTask has been started with this object's tour id.
			if(!aFile.exists()){
				//如果不存在则需要重新下载
				ImageDownloadRunnable.startTask(getTourId(), thumb, mPath, 2);
			}
		}
		return mPath;
	}

	@Override
	public boolean isAudio() {
		return false;
	}

	@Override
	public int getTourId() {
		// Adds Tour_Country_Base_Number to country_id, while getId returns the plain country_id.
		return country_id + Tour_Country_Base_Number;
	}

	@Override
	public String getTourName() {
		return getCountry_name();
	}

	public String getTourNameEn(){
		return getCountry_name_en();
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
	public double getTourScore() {
		return 0;
	}

	@Override
	public float getMinZoom() {
		return minZoom;
	}

	@Override
	public float getMaxZoom() {
		return maxZoom;
	}

	public float getLabelZoom() {
		return 0;
	}

	@Override
	public int getParentId() {
		return parentObjectId;
	}
	@Override
	public int getParentType() {
		return parentObjectType;
	}

	@Override
	public int getId() {
		return country_id;
	}
	@Override
	public String getAudioPath() {
		return null;
	}
	
	public GeoCoordinate getGeoCoordinate(){
		if(mGeoCoordinate == null){
			// Tags the coordinate with this object, so code holding only the coordinate can reach
			// the country.
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng());
	      mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}
	
	@Override
	public String getLabelPath() {
			String mPath = null;
			mPath = DefinitionAdv.getCountryMapTextIconPath() + country_id;
			File aFile = new File(mPath);
			// When the label file is missing, CreateMarkerLableRunnable.startTask is started with
			// the country name and the method returns an empty string instead of the missing path.
			if(!aFile.exists()){
				CreateMarkerLableRunnable.startTask(getTourId(), this.country_name, mPath, true);
				mPath = "";
			}
			return mPath;
	}

	@Override
	public String getIconPath() {
				String mPath = null;
				String imagePath = getThumbName();
				// A tag that is not 32 characters long gets the default "scene" icon. Otherwise
				// the path is the country folder plus tag, "_" and id. If that file is missing,
				// checkMarkerImage is called with mode 0 and the default is used for now.
				if(imagePath.length() != 32){
					mPath  = DefinitionAdv.getSpotCoodDefPath("scene");
				}else{
					mPath = DefinitionAdv.getCountryPath(country_id)+imagePath+"_"+country_id;
					File aFile = new File(mPath);
					
					if(!aFile.exists()){
						TourDataTool.checkMarkerImage(this,0,mPath,spotNum);
						mPath  = DefinitionAdv.getSpotCoodDefPath("scene");
					}
				}
				return mPath;
	}

	@Override
	public String getSelectIconPath() {
				String mPath = null;
				String imagePath = getThumbName();
				if(imagePath.length() != 32){
					mPath  = DefinitionAdv.getSpotCoodDefPath("scene");
				}else{
					// The selected variant appends "_s" and calls checkMarkerImage with mode 1.
					// Its missing-file fallback is "scene_select", but a tag of the wrong length
					// still gets "scene".
					mPath = DefinitionAdv.getCountryPath(country_id)+imagePath+"_"+country_id+"_s";
					File aFile = new File(mPath);
					if(!aFile.exists()){
						TourDataTool.checkMarkerImage(this,1,mPath,spotNum);
						mPath  = DefinitionAdv.getSpotCoodDefPath("scene_select");
					}
				}
				return mPath;
	}
	
	@Override
	public boolean isPlay() {
		return true;
	}
	@Override
	public boolean isTrueAudio() {
		return false;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	public double getLatitude() {
		// Midpoint example: minLat 30 and maxLat 40 give 35, which is cached. If both bounds are
		// still 999, the result is 999 again, so it is recomputed on every call.
		if(latitude == 999){
			latitude  = (maxLat+minLat)/2;
		}
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		if(longitude == 999){
			longitude = (maxLng+minLng)/2;
		}
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * thumb的标签名
	 */
	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	
	@Override
	public void loadGuideList(){
		// Loads only while the list is empty; an empty result from DataLoad leaves it empty, so
		// the next call tries again.
		if(guideList.size()<1){
			List<GuideObject> mList = DataLoad.loadGuide(country_id, 1, DataDownTool.data_type_country_guide);
			if(mList.size()>0){
				guideList.addAll(mList);
			}
		}
	}
	@Override
	public List<GuideObject> getGuideList(){
		return guideList;
	}
	public boolean inScene(GeoCoordinate mCoord){
		boolean isIn = false;
		// Uses the raw bounds, not the autoConvertCoord-converted corners that getRectangle uses.
		if(mCoord != null && Math.abs(minLat) != 999 && Math.abs(minLng) != 999 && Math.abs(maxLat) != 999 && Math.abs(maxLng) != 999){
			Rectangle mRect = new Rectangle(minLat, minLng, maxLat, maxLng);
			if(Rectangle.InRectangle(mRect, mCoord)){
				isIn = true;
			}
		}
		return isIn;
	}
	
	public void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap){
		if(spotMap != null){
			for(int i=0;i<subObjectList.size();i++){
				// Keys are sub-object tour ids, so a sub-object with the same id overwrites an
				// earlier entry.
				spotMap.put(subObjectList.get(i).getTourId(), subObjectList.get(i).getGeoCoordinate());
			}
		}
}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public String getTtsBrief() {
		return province_desc;
	}
	/**
	 * Raises minZoom by 0.8 times a factor from the score: 4 for ≤60, 3 for ≤70, 2 for ≤80, 1 for
	 * ≤90, and 0 above 90. Example: score 70 adds 2.4; with minZoom 1 and maxZoom 3, 3.4 exceeds
	 * 3, so minZoom becomes 2. Each call adds again.
	 */
	public void resetMinZoom() {
		float mRange = 0;
		float step = 0.8f;
		if(score_value <= 60){
			mRange = step*4;
		}else if(score_value <= 70){
			mRange = step*3;
		}else if(score_value <= 80){
			mRange = step*2;
		}else if(score_value <= 90){
			mRange = step;
		}
		if(minZoom+mRange > maxZoom){
			minZoom = maxZoom-1;
		}else{
			minZoom += mRange;
		}
		Log.e("newTest5", "SubObject resetMinZoom :"+getTourName()+" score_value "+score_value +" minZoom "+ minZoom +" maxZoom "+ maxZoom);
	}
	
	/**
	 * Widens the box on each side by dExtend pixels turned into degrees through the span-to-pixel
	 * ratio. A latitude span of 10 over a height of 1000 with dExtend 50 adds 0.5 to each side. A
	 * non-positive extent or an empty rect leaves the bounds unchanged.
	 */
	private void resetArea(Rect mRect,double dExtend){
		if(dExtend <= 0){
			return;
		}
		if(mRect.width() <= 0 || mRect.height()<= 0){
			return;
		}
		
		double dExt = 0;
		dExt  = Math.abs((maxLat-minLat))/((double)mRect.height())*dExtend; 
		minLat = minLat - dExt;
		maxLat = maxLat + dExt;
		
		dExt  = Math.abs((maxLng-minLng))/((double)mRect.width())*dExtend; 
		minLng = minLng - dExt;
		maxLng = maxLng + dExt;	
	}
	public void changeMinZoom() {
	}
	
	/**
	 * Cache for getNearbyObjects. The same list instance is returned every time and cleared on
	 * recompute, so a caller holding it sees its contents change.
	 */
	List<SubObject> list = new ArrayList<SubObject>();
	private long lastListTimer = 0;
	
	public List<SubObject> getNearbyObjects(int fenceRange) {
		MyApp.saveLog("getNearbyObjects called ", "FenceTool.log");
		long tmpTimerNow = System.currentTimeMillis();
		// Within 300000 ms of the last full computation the cached list is returned, even if
		// fenceRange differs from the earlier call.
		if(tmpTimerNow-lastListTimer<5*60*1000 && lastListTimer>0){//5分钟之内不用多次计算
			MyApp.saveLog("getNearbyObjects called list 直接返回 list size = "+list.size(), "FenceTool.log");
			return list;
		}
		GeoCoordinate geoCoord = GlobalParam.getInstance().getLocationRough();
		// A rough fix within 0.01 of zero in latitude or longitude is treated as no location yet, and the
		// previous list is returned without touching lastListTimer.
		if(Math.abs(geoCoord.getLatitude())<0.01 ||Math.abs(geoCoord.getLongitude())<0.01){//未定位成功 先不返回
			MyApp.saveLog("getNearbyObjects 位置没有准备好， 先返回空的 "+list.size(), "FenceTool.log");
			return list;
		}
		double lat1 = geoCoord.getLatitude();
		double lng1 = geoCoord.getLongitude();
		MyApp.saveLog("getNearbyObjects called  subObjectList.size() "+subObjectList.size()+"  lat1  "+lat1+" lng1 "+lng1, "FenceTool.log");
		int maxDist = fenceRange;
		// Clearing happens only after a usable location is found, so a missing fix keeps the
		// previous result.
		list.clear();
		for(int i=0;i<subObjectList.size();i++){
			SubObject obj = subObjectList.get(i);
			double distCenter = LocalLocationService.compDist(lat1,lng1,obj.getTourLat(), obj.getTourLng());
			// Measures to the sub-object's edge, not its centre. A centre distance of 12000 with
			// radius 5000 gives 7000, which is included when fenceRange is at least 7000.
			double distEdge = distCenter - obj.radius;
			if(distEdge<=maxDist){
				MyApp.saveLog("国家  getNearbyObjects  "+obj.getTourName()+"  distCenter "+distCenter
						+"  obj.radius "+obj.radius+"  distEdge "+distEdge, "FenceTool.log");
				MyApp.saveLog("国家  getNearbyObjects  "+obj.getTourName()+"  obj.getTourLat() "+obj.getTourLat()+"  obj.getTourLng() "+obj.getTourLng(), "FenceTool.log");
				MyApp.saveLog("aaaa  国家  getNearbyObjects  "+obj.getTourName()+"  list.add(obj) ", "FenceTool.log");
				
				list.add(obj);
			}
		}
		// Set only after a full pass, so the early returns for no location never start the
		// five-minute window.
		lastListTimer = tmpTimerNow;
		return list;
	}
	@Override
	public String getAudioUrl() {
		return null;
	}

	@Override
	public double getMaxLat() {
		return maxLat;
	}

	@Override
	public double getMaxLng() {
		return maxLng;
	}

	@Override
	public double getMinLat() {
		return minLat;
	}

	@Override
	public double getMinLng() {
		return minLng;
	}
	@Override
	public float getMapLevel() {
		return maplevel;
	}
}
