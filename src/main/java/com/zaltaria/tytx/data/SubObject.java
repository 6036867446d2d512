/*
 * Holds one map tour item (city, scenic area or spot, chosen by object_type_id) with a bounding
 * box, a center and a zoom range, and answers the ITourData queries made by the map and player
 * code. Coordinates use 999.0 as an unset marker: getTourLat and getTourLng fill a missing center
 * from the box midpoint and store it, while inScene and the distance methods check the box bounds
 * first. The asset getters build file paths and, when a file is absent, start download or render
 * tasks and return a fallback or empty path. Density, the GeoCoordinate and a five-second distance
 * result are computed once and kept in fields.
 */
package com.zaltaria.tytx.data;

import android.util.Log;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.runnable.CreateMarkerLableRunnable;
import com.zaltaria.tytx.runnable.DataDownloadRunnable;
import com.zaltaria.tytx.runnable.ImageDownloadRunnable;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.service.NetWorkTools;
import com.zaltaria.tytx.service.Rectangle;

import java.io.File;
import java.util.List;

public class SubObject implements ITourData{

	public String name = "";
	public String name_en = "";
	public int complex_id = -1;
	public int object_type_id = -1;
	public int score_value = -1;
	public int radius = -1;
	/**
	 * 999.0 marks an unset coordinate, and the getters compare against it before using the value.
	 */
	public double lat = 999.0;
	public double lng = 999.0;
	/**
	 * Bounding box of the item; each bound stays 999.0 until loaded, and inScene treats any such
	 * bound as meaning there is no box.
	 */
	public double minLat = 999.0;
	public double maxLat = 999.0;
	public double minLng = 999.0;
	public double maxLng = 999.0;

	public int audio = -1;
	public String audioMd5 = "";
	//扩展字段
	public int scene_audio = -1;
	public String scene_audio_md5 = "";
	public String thumbMd5 = "";
	
	/**
	 * Item count that getDensity divides the box area by; 0 is raised to 1 there to avoid dividing
	 * by zero.
	 */
	public int spotNum = 0;
	
	/**
	 * Display zoom range; resetMinZoom raises minZoom toward maxZoom, and continentSetZoom sets
	 * both to -1.
	 */
	public float minZoom = 1;
	public float maxZoom = -1;
	public float maplevel = 0;
	//景点密度
	
	public int density = -1;

	public int parentObjectId = -1;
	public int parentObjectType = -1;
	
	/**
	 * Estimates the mean spacing between items as the square root of the box area per item.
	 * Example: sides of 2000 and 1000 in compDist's units with spotNum 2 give an area of 1,000,000
	 * and a density of 1000.
	 */
	public int getDensity() {
		if(density < 0){
			// disW spans the latitude range at a fixed minLng, and disH spans the longitude range
			// at a fixed minLat.
			double disW = LocalLocationService.compDist(minLat, minLng, maxLat, minLng);
			double disH = LocalLocationService.compDist(minLat, minLng, minLat, maxLng);
			if(spotNum == 0){
				spotNum = 1;
			}
			long area = (long) (disW*disH/spotNum);
			
			density = (int) Math.sqrt(area);
		}
		return density;
	}

	
	@Override
	public int getTourId() {
		return TourDataTool.getTourDataId(this.object_type_id, this.complex_id);
	}
	//包含世界级别的缩放级别
	public void continentSetZoom(){
		minZoom = -1;
		maxZoom = -1;
	}
	/**
	 * Raises minZoom by dZoom steps for lower scores: four steps at 60 or below, three up to 70,
	 * two up to 80, one up to 90, none above. Example: type 2, score 65, minZoom 1, maxZoom 5
	 * gives 1 + 0.4*3 = 2.2.
	 */
	public void resetMinZoom(){
		
		float tmpZoom = 0;
		float dZoom = (float) 0.8;
		if(object_type_id == 2){
			dZoom = (float) 0.4;
		}
		if(score_value <= 60){
			tmpZoom = dZoom * 4;
		}else if(score_value <= 70){
			tmpZoom = dZoom * 3;
		}else if(score_value <= 80){
			tmpZoom = dZoom * 2;
		}else if(score_value <= 90){
			tmpZoom = dZoom * 1;
		}
		// If the raise would pass maxZoom, minZoom is set to one below maxZoom, so it stays under
		// maxZoom.
		if(minZoom + tmpZoom > maxZoom){
			minZoom = maxZoom - 1;
		}else{
			minZoom = minZoom + tmpZoom;
		}
		Log.e("resetZoom", "SubObject resetMinZoom :" + getTourName() + " score_value " + score_value 
				+ " minZoom " + minZoom + " maxZoom " + maxZoom);
	}
	public void changeMinZoom() {
	}
	// 对全局变量的微调进行处理
	public void resetMoveLatLng() {
		// Adds the global offsets from MyApp to the box and the center; each call shifts the
		// values again, so it must run only once per loaded object.
		double tmpMoveLat = MyApp.moveLat;
		double tmpMoveLng = MyApp.moveLng;
		minLat = minLat + tmpMoveLat;
		minLng = minLng + tmpMoveLng;
		maxLat = maxLat + tmpMoveLat;
		maxLng = maxLng + tmpMoveLng;
		lat = lat + tmpMoveLat;
		lng = lng + tmpMoveLng;
	}

	/**
	 * Returns false when newC is null or any bound is still the 999.0 marker; otherwise it tests
	 * newC against the box.
	 */
	public boolean inScene(GeoCoordinate newC){
		if(newC == null || Math.abs(minLat) == 999.0 || Math.abs(minLng) == 999.0
				|| Math.abs(maxLat) == 999.0 || Math.abs(maxLng) == 999.0 ){
			return false;
		}
		Rectangle rect = new Rectangle(minLat, minLng, maxLat, maxLng);
		if(Rectangle.InRectangle(rect, newC)){
			return true;
		}
		return false;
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
	public int getId() {
		return complex_id;
	}

	@Override
	public String getTourName() {
		return name;
	}
	@Override
	public String getTourNameEn() {
		return name_en;
	}
	@Override
	public double getTourLat() {
		// Fills an unset center from the box midpoint and stores it, so later calls return the
		// stored value; for example, minLat 39.9 and maxLat 40.1 give 40.0.
		if (lat == 999.0) {
			lat = (maxLat + minLat)/2.0;
		}
		return lat;
	}
	@Override
	public double getTourLng() {
		if (lng == 999.0) {
			lng = (maxLng + minLng)/2.0;
		}
		return lng;
	}
	/**
	 * Returns the expected thumbnail path even when the file is absent; in that case a download
	 * task is started and the file appears later.
	 */
	@Override
	public String getThumbPath() {
		String path = DefinitionAdv.getThumbPath() + thumbMd5;
		if (!new File(path).exists()) {
			ImageDownloadRunnable.startTask(getTourId(), thumbMd5, path);
		}
		return path;
	}
	@Override
	public String getThumbName() {
		return thumbMd5;
	}
	@Override
	public double getTourScore() {
		return score_value;
	}
	@Override
	public int getTourType() {
		return object_type_id;
	}
	@Override
	public int getTourDataType() {
		return object_type_id;
	}
	@Override
	public boolean isAudio() {
		File f = new File(getAudioPath());
		return f.exists();
	}

	@Override
	public String getAudioPath() {
		String path = "";
		if (getTourType() == 2) {
			path = DefinitionAdv.getAudioPath() + "s_" + getId() + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			Log.e("testclick", "-------------> 景区  path = " + path);
		}else if (getTourType() == 0) {
			path = DefinitionAdv.getAudioPath() + "c_" + getId() +  DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			Log.e("testclick", "-------------> 城市   path = " + path);
		}else if (getTourType() == 3) {
			path = DefinitionAdv.getAudioPath() + getTourName() +  DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
			Log.e("testclick", "-------------> 景点 path = " + path);
		}
		Log.e("testclick", "-------------> 1 getAudioPath() called in SubObject ");
		return path;
	}

	@Override
	public String getTtsBrief() {
		ITourData td = TourDataTool.getCompleteTourDataForId(getTourId());
		return td != null ? td.getTtsBrief() : "";
	}
	@Override
	public float getMinZoom() {
		return minZoom;
	}
	@Override
	public float getMaxZoom() {
		return maxZoom;
	}
	/**
	 * Cache for getToSelfDistance: the time of the last computation and its result, shared with
	 * the two-argument overload.
	 */
	private long lastCompDistTimer = 0;
	private int toSelfDist = -1;
	@Override
	public int getToSelfDistance() {
		if(!GlobalParam.getInstance().locationReady_rough()){
			return -1;
		}
		if (System.currentTimeMillis()-lastCompDistTimer>5000) {
			double llat = GlobalParam.getInstance().getLocationRough().getLatitude();
			double llon = GlobalParam.getInstance().getLocationRough().getLongitude();
			// Uses the box midpoint when all four bounds are set, otherwise the center from
			// getTourLat and getTourLng.
			if (minLat != 999.0 && maxLat != 999.0  &&  minLng != 999.0 && maxLng != 999.0)
				toSelfDist = (int) LocalLocationService.compDist(llat, llon, (maxLat+minLat)/2.0, (maxLng+minLng)/2.0);
			else
				toSelfDist = (int) LocalLocationService.compDist(llat, llon, getTourLat(),getTourLng());
			lastCompDistTimer = System.currentTimeMillis();
		}
		return toSelfDist;
	}
	@Override
	public int getToSelfDistance(double nowLat, double nowLng) {
		// A position with either coordinate within 0.01 of zero is treated as having no fix and
		// gives -1.
		if(!(Math.abs(nowLat)>0.01 && Math.abs(nowLng)>0.01)){
			return -1;
		}
		if (minLat != 999.0 && maxLat != 999.0  &&  minLng != 999.0 && maxLng != 999.0)
			toSelfDist = (int) LocalLocationService.compDist(nowLat, nowLng, (maxLat+minLat)/2.0, (maxLng+minLng)/2.0);
		else
			toSelfDist = (int) LocalLocationService.compDist(nowLat, nowLng, getTourLat(),getTourLng());
		// Refreshes the shared cache, so the no-argument overload returns this value for the next
		// 5000 ms.
		lastCompDistTimer = System.currentTimeMillis();
		return toSelfDist;
	}
	@Override
	public double getTourRadius() {
		return (double) radius;
	}
	
	@Override
	public void setTourRadius(double Radius) {
		// The int cast drops the fraction; for example, 150.9 becomes 150.
		radius = (int) Radius;
	}
	/**
	 * Built from the center on first use and tagged with this object; later changes to lat or lng
	 * do not reach it.
	 */
	private GeoCoordinate mGeoCoordinate = null;
	@Override
	public GeoCoordinate getGeoCoordinate() {
		if (mGeoCoordinate == null) {
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng());
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}

	@Override
	public String getLabelPath() {
		String path = "";
		path = DataDownTool.getDataBasePath(complex_id,object_type_id)+"/icons/";
		// Creates the icons folder first, so the render task has a place to write its file.
		new File(path).mkdirs();
		path = path + complex_id;
		
		if(!new File(path).exists()){
			boolean isaudio = false;
			if (isPlay()) {
				isaudio = true;
			}
			CreateMarkerLableRunnable.startTask(getTourId(), getTourName(), path, isaudio);
			path = "";
		}
		return path;
	}

	@Override
	public String getIconPath() {
		String path = "";
		path = DataDownTool.getDataBasePath(complex_id,object_type_id) + thumbMd5 + "_" + complex_id;
		Log.e("newTest1", "getIconPath " + path);
		if(new File(path).exists()){
		}else{
			TourDataTool.checkMarkerImage(this, 0, path, spotNum);
			path = DefinitionAdv.getSpotCoodDefPath("scene");
		}
		
		return path;
	}

	@Override
	public String getSelectIconPath() {
		String path = "";
		String thumbName = getThumbName();
		if (thumbName.length() != 32){
			path = DefinitionAdv.getSpotCoodDefPath("scene_select");
		}else {
			path = DataDownTool.getDataBasePath(complex_id,object_type_id) + thumbName + "_" + complex_id +"_s";
			if(new File(path).exists()){
			}else{
				TourDataTool.checkMarkerImage(this, 1, path, spotNum);
				path = DefinitionAdv.getSpotCoodDefPath("scene_select");
			}
		}
		return path;
	}


	@Override
	public boolean isPlay() {
		return true;
	}


	@Override
	public boolean isTrueAudio() {
		return audioMd5.length() == 32;
	}


	@Override
	public int getGuideNum() {
		return 0;
	}


	@Override
	public void loadGuideList() {}


	@Override
	public List<GuideObject> getGuideList() {
		return null;
	}
	
	public String desc = "";
	@Override
	public String getDesc() {
		return desc;
	}
	
	/**
	 * Skips type 100. For other types it tries a local load of the full zip data, and if that
	 * reports false and needReq is set, it starts a download instead. Returns true only when the
	 * local load reports true.
	 */
	public boolean PreloadData(boolean needReq){
		boolean ret = false;
		Log.e("PreloadData", "PreloadData ... getTourDataType()= " + getTourDataType());
		if (getTourDataType() != 100) {
			if (DataLoad.startDataLoad(getId(), getTourType(), DataDownTool.data_type_all_zip)) {
				ret = true;
			}else if (needReq) {
				DataDownloadRunnable.startDownTask(getId(), getTourType(), DataDownTool.data_type_all_zip);
			}
		}
		return ret;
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
	
	/**
	 * Replaces the box with the first four values TourDataTool returns, in the order minLat,
	 * minLng, maxLat, maxLng; the center fields keep their values, though getTourLat and
	 * getTourLng may fill them before the call.
	 */
	public void resetRadiusAndLatlng(){
		double [] rnewLoc = TourDataTool.resetRadiusAndLatlng(minLat,minLng,maxLat,maxLng,radius,getTourLat(),getTourLng());
		minLat = rnewLoc[0];
		minLng = rnewLoc[1];
		maxLat = rnewLoc[2];
		maxLng = rnewLoc[3];
	}


	@Override
	public String getAudioUrl() {
		if (audioMd5.length() == 32){
			return NetWorkTools.getImageUrl()+"type=4&md5="+audioMd5;
		}
		return null;
	}
	@Override
	public float getMapLevel() {
		return maplevel;
	}
}
