/*
 * Loads tour objects (region and country lists, countries, cities, scenes, single spots and their
 * guide texts) from files that are first passed through XMEnDecrypt.XMDecrypt, then parses them as
 * XML or JSON and registers each result in the static TourDataTool caches. startDataLoad is the
 * usual entry point: it looks an object up by type and id, calls the matching load method when the
 * object is missing, and answers whether usable data is now present. A loaded city can trigger a
 * load or download of its parent country through the last city and country ids held by FenceTool.
 * The class also fills HTML templates for trace lines and guide pages and writes them to disk.
 * Shared number helpers turn unparsable text into 0 instead of throwing.
 */
package com.zaltaria.tytx.data;

import android.content.Intent;
import android.util.Log;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.floatwindow.FenceTool;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.FileHandler;
import com.zaltaria.tytx.happytour.utils.XMEnDecrypt;
import com.zaltaria.tytx.runnable.DataDownloadRunnable;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.total.model.GuideInfoObject;
import com.zaltaria.tytx.total.model.Sub;
import com.zaltaria.tytx.total.network.ConnectServerObject;
import com.zaltaria.tytx.trace.TraceAction;
import com.zaltaria.tytx.trace.TraceLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless holder of static loaders and helpers; every result it produces is also kept in
 * TourDataTool, so repeated calls for an id can be answered from that cache by startDataLoad.
 */
public class DataLoad {

	/**
	 * Intent extra key under which loadSceneObject puts the name of the scene it has just loaded.
	 */
	public static final String DataLoadName="DataLoadName";
	/**
	 * Broadcast action built from the package name at class initialisation, so MyApp.getInstance()
	 * must already return the application when this class is first touched.
	 */
	public static final String DataLoadAction = MyApp.getInstance().getPackageName()+"DataLoadAction";

	/**读取省级配置文件   */
	public static void loadAllRegion(){
		
		// Only this asset stream is opened here; it is closed in the finally block whether parsing
		// succeeds or not.
		InputStream is = null;
		try {
			is = MyApp.getInstance().getAssets().open("allregion.xml");
			InputStream resFile= XMEnDecrypt.XMDecrypt(is);
			DocumentBuilderFactory dbf_compound=DocumentBuilderFactory.newInstance();
			DocumentBuilder bulider_compound=dbf_compound.newDocumentBuilder();
			Document doc_compound=bulider_compound.parse(resFile);
			// The 100 passed here becomes object_type_id of every parsed entry, which separates
			// these entries from country entries (1), country children (0) and city or scene
			// children (2).
			List<SubObject> RegionList=readSubObject(doc_compound, "id", 100);
			
			// Each entry is given the fixed maxZoom 3.331 and parent id and type -1, then stored
			// in the continent cache and as a sub object.
			for(int i=0;i<RegionList.size();i++){
				RegionList.get(i).maxZoom=3.331f;
				RegionList.get(i).parentObjectId=-1;
				RegionList.get(i).parentObjectType=-1;
				TourDataTool.addTourData(TourDataTool.allContinentsCache, RegionList.get(i));
				TourDataTool.addSubObject(RegionList.get(i));
			}
		}catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(is!=null){
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**读取国家配置文件   */
	public static void loadAllCountry(){

		InputStream is = null;
		try {
			is = MyApp.getInstance().getAssets().open("allcountry.xml");
			InputStream resFile= XMEnDecrypt.XMDecrypt(is);
			DocumentBuilderFactory dbf_compound=DocumentBuilderFactory.newInstance();
			DocumentBuilder bulider_compound=dbf_compound.newDocumentBuilder();
			Document doc_compound=bulider_compound.parse(resFile);
			// Each id element becomes a SubObject with object_type_id 1; any parse or IO failure
			// is only printed and leaves the cache with whatever was added before it.
			List<SubObject> CountryList=readSubObject(doc_compound, "id", 1);
			for(int i=0;i<CountryList.size();i++){

				// The zoom adjustment runs before caching, so the cached country objects already
				// carry the minZoom derived from their score.
				compCountryMinZoom(CountryList.get(i));

				TourDataTool.addTourData(TourDataTool.allCountryCache, CountryList.get(i));
				TourDataTool.addSubObject(CountryList.get(i));
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(is!=null){
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**按评分计算国家对象的最小缩放级别   */
	public static void compCountryMinZoom(SubObject subObj){
		// A null argument leaves nothing changed; otherwise minZoom is reset to a base of 3.332
		// and raised by an amount that falls as the score rises.
		if(subObj!=null){
			float jiashu=0;

			subObj.minZoom=3.332f;

			// Bounds are inclusive: score 60 adds 1.6, 70 adds 1.2, 75 adds 0.8, 85 adds 0.4 and
			// anything above 90 adds nothing.
			if(subObj.score_value<=60){
				jiashu=0.4f*4;
			}
			else if(subObj.score_value<=70){
				jiashu=0.4f*3;
			}
			else if(subObj.score_value<=80){
				jiashu=0.4f*2;
			}
			else if(subObj.score_value<=90){
				jiashu =0.4f;
			}
			
			// Clamp step: with score 75 and maxZoom 4.0, 3.332 + 0.8 = 4.132 exceeds 4.0, so
			// minZoom becomes 3.0; with maxZoom 5.0 it becomes 4.132.
			if( subObj.minZoom + jiashu > subObj.maxZoom ){
				subObj.minZoom = subObj.maxZoom -1f;
			}
            else{
            	subObj.minZoom += jiashu;
            }
		}
	}

	/**启动数据加载  */
	public static boolean startDataLoad(int id,int type,int datatype){

        Log.e("FenceTool", "DataLoad startDataLoad called id="+id+" type="+type+" datatype="+datatype);
		
		// Ids below 1 and negative type or data type are rejected before any cache lookup.
		if(id<1||type<0||datatype<0){
			return false;
		}

		// One cache lookup serves every branch below; td is null when no object of this type and
		// id has been registered yet.
		int tourDataId=TourDataTool.getTourDataId(type, id);
		ITourData td=TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourDataId);
		// Type 0 is served by loadCityObject, 1 by loadCountryObject, 2 by loadSceneObject and 3
		// by loadSpotPlace; any other type falls through to false.
		switch(type){                      
		case 0:
			// For the index or whole-zip data type, a cached city counts as present; otherwise the
			// method tries to load it from disk and reports true only if the index file existed.
			if(datatype==DataDownTool.data_type_city_index||datatype==DataDownTool.data_type_all_zip){

				if(td==null){
					CityObject co=loadCityObject(id);
					if(co!=null){
						return true;
					}
				}
				else{
					return true;
				}
				
			}
			else if(datatype==DataDownTool.data_type_city_spot){

				// The spot check needs a cached CityObject; a null or differently typed td skips
				// this branch and ends in false.
				if(td instanceof CityObject){
					
					CityObject city=(CityObject)td;
					if(city!=null){
						// A city that declares fewer than one spot counts as complete without
						// looking at its list; otherwise at least one loaded spot is required.
						if(city.spotNum<1){
							return true;
						}
						
						List<SpotPlace> list=city.getSpotList();
						if(list.size()>0){
							return true;
						}

					}
				}

			}
			else if(datatype==DataDownTool.data_type_city_guide){
				// The same guide rule is used for every type: a declared guide count below 1
				// counts as present, otherwise getGuideList must return at least one entry.
				if(td!=null){

					if(td.getGuideNum()<1){
						return true;
					}
					else{
						List<GuideObject> list=td.getGuideList();
						if(list.size()>0){
							return true;
						}
					}
				}	
			}
			break;
		case 1:
			// Country index data mirrors the city case, loading from disk only when nothing is
			// cached.
			if(datatype==DataDownTool.data_type_country_index||datatype==DataDownTool.data_type_all_zip){

				if(td==null){
					CountryObject obj =loadCountryObject(id);
					if(obj!=null){
						return true;
					}
				}
				else{
					return true;
				}
				
			}
			else if(datatype==DataDownTool.data_type_country_guide){

				if(td!=null){

					if(td.getGuideNum()<1){
						return true;
					}
					else{
						List<GuideObject> list=td.getGuideList();
						if(list.size()>0){
							return true;
						}
					}
				}
			}
			break;
		case 2:
			// Scene index data mirrors the city case; loadSceneObject also broadcasts
			// DataLoadAction when it reads a file.
			if(datatype==DataDownTool.data_type_scene_index||datatype==DataDownTool.data_type_all_zip){
				if(td==null){
					SceneObject obj =loadSceneObject(id);
					if(obj!=null){
						return true;
					}
				}
				else{
					return true;
				}
			}
			else if(datatype==DataDownTool.data_type_scene_spot){

				// Spots of a scene are checked the same way as spots of a city, but only when the
				// cached object is a SceneObject.
				if(td instanceof SceneObject){

					SceneObject city=(SceneObject)td;
					if(city!=null){
						if(city.spotNum<1){
							return true;
						}
						List<SpotPlace> list=city.getSpotList();
						if(list.size()>0){
							return true;
						}
					}
				}

				
			}
			else if(datatype==DataDownTool.data_type_scene_guide){
				if(td!=null){

					if(td.getGuideNum()<1){
						return true;
					}
					else{
						List<GuideObject> list=td.getGuideList();
						if(list.size()>0){
							return true;
						}
					}
				}
			}
			else if(datatype==DataDownTool.data_type_scene_route){
			}
			break;
		case 3:
			// Spot index data: a missing spot is loaded from its own index.xml and stored in the
			// spot cache.
			if(datatype==DataDownTool.data_type_spot_index||datatype==DataDownTool.data_type_all_zip){
				if(td==null){
					
					Log.e("FenceTool", " td == null");
					SpotPlace obj =loadSpotPlace(id);
					if(obj!=null){
						TourDataTool.addTourData(TourDataTool.allSpotCache, obj);
						return true;
					}
				}
				else{
					
					// 如果原是仍未初始化好的 ,就在这次先追加进去.
					SpotPlace obj=(SpotPlace) td;
					Log.e("FenceTool", " td not null"+obj.getName());
					Log.e("FenceTool", " obj.isDelayedLoad="+obj.isDelayedLoad);
					
					// A spot created by loadSpotList is only a summary with isDelayedLoad set; it
					// is reloaded in full once isDataComplete reports its files ready.
					if(obj.isDelayedLoad){
						Log.e("FenceTool", " obj.isDataComplete()="+obj.isDataComplete());
						
						if(obj.isDataComplete()){
							obj =loadSpotPlace(id);
							if(obj!=null){
								TourDataTool.addTourData(TourDataTool.allSpotCache, obj);
							}
						}
						else{
							// A summary spot whose data is not complete yet reports false, which
							// is the case where a caller such as loadCityObject starts a download.
							return false;
						}
					}
					// True is returned here whether or not the reload produced an object; on a
					// null reload the summary stays in the cache.
					return true;
					
				}
				
			}
			else if(datatype==DataDownTool.data_type_spot_desc){
				// For the description data type, any cached object for a spot id counts as
				// present; nothing is read from disk.
				if(td!=null){
					SpotPlace obj=(SpotPlace) td;
					if(obj!=null){
						return true;
					}	
				}
			}
			else if(datatype==DataDownTool.data_type_spot_guide){
				if(td!=null){

					if(td.getGuideNum()<1){
						return true;
					}
					else{
						List<GuideObject> list=td.getGuideList();
						if(list.size()>0){
							return true;
						}
					}
				}
			}
			else if(datatype==DataDownTool.data_type_spot_tts){

			}
			break;
		}

		// False means the requested data is not available locally; loadCityObject reacts to false
		// by queuing DataDownloadRunnable.startDownTask.
		return false;
	}

	/**加载国家对象  */
	public static CountryObject loadCountryObject(int country_id) {

		MyApp.saveLog("loadCountryObject called country_id="+country_id,"FenceTool.log");
		CountryObject mCountryObject;

		// Ids below 1 return null before any file access or logging of the load start.
		if (country_id < 1) {

	     	Log.e("newTest6", "loadCountryObject country_id=" + country_id);
            return null;
		}
		String CountryFolder = DefinitionAdv.getCountryPath(country_id);
		Log.e("newTest6","开始加载国家："+CountryFolder);
		String CountryFile = CountryFolder + "/index.xml";

		// A missing index.xml returns null without creating cache entries, which lets
		// startDataLoad report false.
		if (!new File(CountryFile).exists()) {
			return null;
		}

		mCountryObject = new CountryObject();
		InputStream isr = XMEnDecrypt.XMDecrypt(CountryFile);
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;

		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.parse(isr);
			// Only direct children of each root element are read; hasChildNodes skips whitespace
			// text nodes and empty elements, so those fields keep their defaults.
			NodeList nodeList = doc.getElementsByTagName("root");
			Log.e("newTest6","loadCountryObject："+nodeList.getLength());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				NodeList nodelist2 = node.getChildNodes();
				String tagname;
				String tagvaluestr;

				for (int a = 0; a < nodelist2.getLength(); a++) {
					if (nodelist2.item(a).hasChildNodes()) {
						tagname = nodelist2.item(a).getNodeName();
						tagvaluestr = nodelist2.item(a).getTextContent();
		

						// Country files use the province_name tags for the country names, and
						// folder below supplies the country id.
						if (tagname.equalsIgnoreCase("province_name")) {
							mCountryObject.setCountry_name(tagvaluestr);
						} 
						else if (tagname.equalsIgnoreCase("province_name_en")) {
							mCountryObject.setCountry_name_en(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("version")) {
							mCountryObject.setVersion(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("province_desc")) {
							mCountryObject.province_desc=stringFilter(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("spotNum")) {
							mCountryObject.spotNum=getIntVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("thumb_image_file_id")){
							mCountryObject.setThumb_file_id(getIntVal(tagvaluestr));
						}
						else if (tagname.equalsIgnoreCase("folder")) {
							mCountryObject.setCountry_id(getIntVal(tagvaluestr));
						}
						else if (tagname.equalsIgnoreCase("link_data_type_id")){
							mCountryObject.link_data_type_id =getIntVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("longitude")) {
							mCountryObject.setLongitude(getDoubleVal(tagvaluestr));
						} 
						else if (tagname.equalsIgnoreCase("latitude")) {
							mCountryObject.setLatitude(getDoubleVal(tagvaluestr));
						} 
						else if (tagname.equalsIgnoreCase("thumb")) {
							mCountryObject.setThumb(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("guide_num")){
							mCountryObject.guide_num=getIntVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("minLat")){
							mCountryObject.minLat=getDoubleVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("maxLat")){
							mCountryObject.maxLat=getDoubleVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("minLng")){
							mCountryObject.minLng=getDoubleVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("maxLng")){
							mCountryObject.maxLng=getDoubleVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("maxz")){	
							mCountryObject.maxZoom=(float) getDoubleVal(tagvaluestr);
						} 
						else if(tagname.equalsIgnoreCase("minz")){
							mCountryObject.minZoom=(float) getDoubleVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("level")) {	
							mCountryObject.maplevel = (float) getDoubleVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("parent_id")){
							mCountryObject.parentObjectId=getIntVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("parent_type")) {
							mCountryObject.parentObjectType=getIntVal(tagvaluestr);
						}
						
					}
				}
			}
			// After the root fields, hot spots, reference links, images and child entries are read
			// from the whole document, not only from root.
			mCountryObject.hotSpotList.addAll(readHotSpot(doc, "Spot"));
			mCountryObject.refList.addAll(readRefObject(doc, "url"));
			mCountryObject.setImages(getXmlTagList(doc, "image"));
			// Child entries of a country are tagged with object_type_id 0.
			mCountryObject.subObjectList.addAll(readSubObject(doc, "id", 0));

		} catch (Exception e) {
			// A parse failure is only printed; the object filled so far is still cached and
			// returned below.
			e.printStackTrace();
		}
		finally{
			if(isr!=null){
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (mCountryObject != null) {
			Log.e("newTest6", "装载国家结束 "+FenceTool.getLastCountryId()+" id "+mCountryObject.getId());
			MyApp.saveLog("装载国家结束 "+FenceTool.getLastCountryId()+" id "+mCountryObject.getTourName(), "FenceTool.log");
			
			// The country is registered both in the country cache and in the general spot cache,
			// where startDataLoad looks it up.
			TourDataTool.addTourData(TourDataTool.allCountryCache, mCountryObject);
			TourDataTool.addTourData(TourDataTool.allSpotCache, mCountryObject);
			
			// Each child entry gets resetMinZoom and resetRadiusAndLatlng after the whole list is
			// read.
			for (int i = 0; i < mCountryObject.subObjectList.size(); i++) {
				SubObject subObj=mCountryObject.subObjectList.get(i);
				Log.e("HHBB","国家子对象开始: i=" + i +" "+ subObj.getTourName());
				subObj.resetMinZoom();
				subObj.resetRadiusAndLatlng();
			}
			
			Log.e("newTest6", "FenceTool.cityListInit() calling");
			// 装载完数据后启动城市定位
			
			if(FenceTool.getLastCountryId()==mCountryObject.getId()){
				// City list initialisation runs only when this country is the one FenceTool last
				// recorded, so loading other countries does not touch it.
				Log.e("GMap", "FenceTool.cityListInit() called "+mCountryObject.getTourName());
				FenceTool.InitcityList();
			}
		}
		Log.e("newTest6", "装载国家结束 2 ");
		return mCountryObject;
	}

	/**加载城市对象  */
	public static CityObject loadCityObject(int city_id)
	{
		// Ids below 1 return null before any file access.
		if(city_id<1)
		{
			Log.e("zzy", "loadCityObject city_id=" + city_id);
			return null;
		}

		// The object is created before the file check; when index.xml is missing it is dropped and
		// null is returned.
		CityObject mCityObject = new CityObject();

		String CityFolder = DefinitionAdv.getCityPath(city_id);
		System.out.println("开始加载城市："+CityFolder);
		String CityFile = CityFolder + "/index.xml";

		if (!new File(CityFile).exists()) {
			return null;
		}

		InputStream isr = XMEnDecrypt.XMDecrypt(CityFile);
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;

		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.parse(isr);
			NodeList nodeList=doc.getElementsByTagName("root");
			Log.e("zzy","loadSceneObject2："+nodeList.getLength());
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node=nodeList.item(i);
				NodeList nodelist2=node.getChildNodes();
				String tagname,tagvaluestr;
				for (int a = 0; a < nodelist2.getLength(); a++) {
					if(nodelist2.item(a).hasChildNodes()){
						tagname=nodelist2.item(a).getNodeName();
						tagvaluestr=nodelist2.item(a).getTextContent();
						// The tag names are matched case-insensitively; scroe is read as spelled
						// in the files, and folder sets city_id, which the main-scene check below
						// relies on.
						if(tagname.equalsIgnoreCase("name")){
							mCityObject.city_name=tagvaluestr;
						}
						else if(tagname.equalsIgnoreCase("name_en")){
							mCityObject.setCity_name_en(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("province_name")){
							mCityObject.setProvince_name(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("province_name_en")){
							mCityObject.setProvince_name_en(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("version")){
							mCityObject.setVersion(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("scroe")){
							mCityObject.score=getIntVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("city_sketch")){
							mCityObject.setCity_sketch(stringFilter(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("spotNum")){
							mCityObject.spotNum=getIntVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("audio")){
							mCityObject.setAudio(getIntVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("audio_md5")){
							mCityObject.audio_md5=tagvaluestr;
						}
						else if(tagname.equalsIgnoreCase("thumb")){
							mCityObject.setThumb(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("folder")){
							mCityObject.city_id=getIntVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("city_density")){
							mCityObject.setCity_densitys(getIntVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("link_data_type_id")){
							mCityObject.link_data_type_id=getIntVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("longitude")){
							mCityObject.setLongitude(getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("latitude")){
							mCityObject.setLatitude(getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("radius")){
							mCityObject.setRadius((int) getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("minLat")){
							mCityObject.setMinLat(getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("maxLat")){
							mCityObject.setMaxLat(getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("minLng")){
							mCityObject.setMinLng(getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("maxLng")){
							mCityObject.setMaxLng(getDoubleVal(tagvaluestr));
						}
						else if (tagname.equalsIgnoreCase("parent_id")){
							mCityObject.parentObjectId=getIntVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("parent_type")) {
							mCityObject.parentObjectType=getIntVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("guide_num")) {
							mCityObject.guide_num=getIntVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("maxz")){
							mCityObject.maxZoom= (float)getDoubleVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("minz")){	
							mCityObject.minZoom= (float)getDoubleVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("level")){	
							mCityObject.maplevel= (float)getDoubleVal(tagvaluestr);
						}
					
					}
				}
			}
			mCityObject.setImages(getXmlTagList(doc, "image"));
			// Child entries of a city are tagged with object_type_id 2, the same value scenes use.
			mCityObject.subObjectList.addAll(readSubObject(doc, "id", 2));
			mCityObject.setSpotTypeList(readSpotTypeClass(doc, "t"));
			mCityObject.hotSpotList.addAll(readHotSpot(doc, "Spot"));
			mCityObject.refList.addAll(readRefObject(doc, "url"));
			
			// The city is put into the spot cache before initSpotData runs, so anything
			// initSpotData looks up in that cache can already find this city.
			TourDataTool.addTourData(TourDataTool.allSpotCache, mCityObject);
			
			mCityObject.initSpotData();

			for (int i = 0; i < mCityObject.subObjectList.size(); i++) {
				SubObject subObj=mCityObject.subObjectList.get(i);
				// Children of a city use changeMinZoom, while children of a country use
				// resetMinZoom.
				subObj.changeMinZoom();
				subObj.resetRadiusAndLatlng();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(isr!=null){
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs after the finally block, so it also happens when parsing failed part way.
		mCityObject.resetRadiusAndLatlng();

		//核心城市最小缩放级别需要调整
		int currentId=mCityObject.city_id;
		// The type is fixed at 0 here, so only a main scene configured with type 0 and this city's
		// id matches.
		int currentType=0;
		// The city that matches the app's main scene id and type gets minZoom 0.
		if(currentId==GlobalParam.getInstance().getAppMainSceneId()&&currentType==GlobalParam.getInstance().getAppMainSceneType()){
			mCityObject.minZoom=0.0f;
		}

		/**如果城市包含该定位城市，预先加载其父国家对象   */
		if(mCityObject.getId()==FenceTool.getLastCityId()){
			// When this city is FenceTool's last city, its parent id becomes the last country id
			// if the two differ.
			if(FenceTool.getLastCountryId()!=mCityObject.parentObjectId){
				MyApp.saveLog("DataLoad set lastCountryId","FenceTool.log");
				FenceTool.setLastCountryId(mCityObject.parentObjectId);
			}
			// The parent country is loaded from disk if its index exists; if startDataLoad reports
			// false, a full zip download for that country is queued.
			if(!DataLoad.startDataLoad(FenceTool.getLastCountryId(), 1, 0)){
				DataDownloadRunnable.startDownTask(FenceTool.getLastCountryId(), 1, DataDownTool.data_type_all_zip);
			}
		}

		// Every city that had an index file reaches this call, including ones whose parse failed.
		FenceTool.cityLoadFinish(mCityObject);

		return mCityObject;
	}

	/**加载景区对象的结构XML文件  */
	public static SceneObject loadSceneObject(int scene_id)
	{
		// Ids below 1 return null before any file access.
		if(scene_id<1)
		{
			Log.e("zzy", "loadSceneObject scene_id=" + scene_id);
			return null;
		}

		SceneObject mSceneObject = new SceneObject();
		
		// The scene id comes only from the argument, since no tag in the loop below sets it.
		mSceneObject.setScene_id(scene_id);
		
		String SceneFolder = DefinitionAdv.getScenePath(scene_id);
		String SceneFile = SceneFolder + "index.xml";
		
		if (!new File(SceneFile).exists()) {
			return null;
		}
		
		// Start time for the duration logged once routes are read.
		long loadtime=System.currentTimeMillis();
		InputStream isr = XMEnDecrypt.XMDecrypt(SceneFile);
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.parse(isr);
			NodeList nodeList=doc.getElementsByTagName("root");
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node=nodeList.item(i);
				NodeList nodelist2=node.getChildNodes();
				String tagname,tagvaluestr;
				for (int a = 0; a < nodelist2.getLength(); a++) {
					if(nodelist2.item(a).hasChildNodes()){
						tagname=nodelist2.item(a).getNodeName();
						tagvaluestr=nodelist2.item(a).getTextContent();
						if(tagname.equalsIgnoreCase("name")){
							mSceneObject.setScene_name(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("name_en")){
							mSceneObject.setScene_name_en(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("version")){
							mSceneObject.setVersion(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("key")){
							mSceneObject.setSearch_key(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("thumb")){
							mSceneObject.setScene_thumb(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("tts")){
							// tts, audio and audio_md5 fill the city-level fields of the scene,
							// while scene_tts, scene_audio and scene_audio_md5 fill the
							// scene-level ones.
							mSceneObject.setCity_tts(stringFilter(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("scene_tts")){
							mSceneObject.setScene_tts(stringFilter(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("note")){
							mSceneObject.setScene_note(stringFilter(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("traffic")){
							mSceneObject.setScene_traffic(stringFilter(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("tips")){
							mSceneObject.setScene_tips(stringFilter(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("new_ticket")){
							mSceneObject.setScene_ticket(stringFilter(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("type")){
							mSceneObject.setScene_type(getIntVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("level")){
							mSceneObject.setScene_level(getIntVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("is_play")){
							mSceneObject.setIs_play(getIntVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("scroe")){
							mSceneObject.setScene_scroe(getIntVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("is_hot")){
							mSceneObject.setIs_hot(getIntVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("density")){
							mSceneObject.setScene_densitys(getIntVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("spotNum")){
							mSceneObject.spotNum=(getIntVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("link_data_type_id")){
							mSceneObject.link_data_type_id = getIntVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("audio")){
							mSceneObject.setCity_audio(getIntVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("scene_audio")){
							mSceneObject.setScene_audio(getIntVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("audio_md5")){
							mSceneObject.audio_md5=tagvaluestr;
						}
						else if(tagname.equalsIgnoreCase("scene_audio_md5")){
							mSceneObject.scene_audio_md5=tagvaluestr;
						}
						else if(tagname.equalsIgnoreCase("longitude")){
							mSceneObject.setLongitude(getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("latitude")){
							mSceneObject.setLatitude(getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("radius")){
							mSceneObject.setRadius((int) getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("minLat")){
							mSceneObject.setMinLat(getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("maxLat")){
							mSceneObject.setMaxLat(getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("minLng")){
							mSceneObject.setMinLng(getDoubleVal(tagvaluestr));
						}
						else if(tagname.equalsIgnoreCase("maxLng")){
							mSceneObject.setMaxLng(getDoubleVal(tagvaluestr));
						}
						else if (tagname.equalsIgnoreCase("parent_id")){
							mSceneObject.parentObjectId=getIntVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("parent_type")) {
							mSceneObject.parentObjectType=getIntVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("guide_num")) {
							mSceneObject.guide_num=getIntVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("maxz")){
							mSceneObject.maxZoom=(float)getDoubleVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("minz")){	
							mSceneObject.minZoom=(float)getDoubleVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("level")) {	
							mSceneObject.maplevel = (float)getDoubleVal(tagvaluestr);
						}
						
					}
				}
			}
			mSceneObject.setImages(getXmlTagList(doc, "image"));
			// Child entries of a scene are tagged with object_type_id 2.
			mSceneObject.subObjectList.addAll(readSubObject(doc, "id", 2));
			mSceneObject.setSpotTypeList(readSpotTypeClass(doc, "t"));
			mSceneObject.hotSpotList.addAll(readHotSpot(doc, "Spot"));
			mSceneObject.refList.addAll(readRefObject(doc, "url"));
			mSceneObject.initSpotData();

			for (int i = 0; i < mSceneObject.subObjectList.size(); i++) {
				SubObject subObj=mSceneObject.subObjectList.get(i);
				subObj.changeMinZoom();
				subObj.resetRadiusAndLatlng();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if(isr!=null){
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		//景区推荐路线
		String SceneRouteFile = SceneFolder + "route.txt";
		
		// Runs after the finally block, so bounds are reset even if parsing stopped part way.
		mSceneObject.resetRadiusAndLatlng();
		//核心景区最小缩放级别需要调整
		int currentId=mSceneObject.getId();
		int currentType=mSceneObject.getTourType();
		if(currentId==GlobalParam.getInstance().getAppMainSceneId()&&currentType==GlobalParam.getInstance().getAppMainSceneType()){
			mSceneObject.minZoom=0.0f;
		}
		// Recommended routes are optional; without route.txt the route list stays as it was.
		if(new File(SceneRouteFile).exists()) {
			
			Log.e("test", "景区推荐路线："+SceneRouteFile);
			List<Route> routes = FileHandler.parseRoutesInfoNew(SceneRouteFile);
			if(routes != null){
				
				for(int i = 0; i< routes.size(); i++){
					Log.e("test", "读取景区推荐路线："+routes.get(i).getName());
					// Each route takes the scene's tour id and uses the scene's maxZoom as its own
					// minZoom.
					routes.get(i).setId(mSceneObject.getTourId());
					routes.get(i).setMinZoom(mSceneObject.getMaxZoom());
				}
				mSceneObject.getRouteList().addAll(routes);
				
			}
			
		}

		long stoptime=System.currentTimeMillis();
		Log.e("zzy", "loadSceneObject2： "+scene_id+" stop timer "+stoptime+" =  "+(stoptime-loadtime));
		
		// The broadcast carries the scene name under DataLoadName; it is sent before the scene is
		// added to the spot cache on the next step.
		Intent mIntent = new Intent(DataLoadAction);
		mIntent.putExtra(DataLoadName,mSceneObject.getScene_name());
		MyApp.getInstance().sendBroadcast(mIntent);
		
		TourDataTool.addTourData(TourDataTool.allSpotCache, mSceneObject);
		
		return mSceneObject;
	}

	/**加载描点列表
	 * @param url 描点列表文件路径
	 */
	public static List<SpotPlace> loadSpotList(String url){ 
		
		// Returns an empty list when the path is missing or not a regular file.
		List<SpotPlace> list =new ArrayList<SpotPlace>();
		
		File file =new File(url);
		
		if(file.exists()&&file.isFile()){
		
			try{ 
				InputStream resFile= XMEnDecrypt.XMDecrypt(url);
				DocumentBuilderFactory dbf_compound=DocumentBuilderFactory.newInstance();
				DocumentBuilder bulider_compound=dbf_compound.newDocumentBuilder();
				Document doc_compound=bulider_compound.parse(resFile);
				// Every Spot element in the document becomes one SpotPlace, wherever it sits in
				// the tree.
				NodeList SpotList=doc_compound.getElementsByTagName("Spot");
				for (int i = 0; i < SpotList.getLength(); i++) {
					Node node=SpotList.item(i);
					NodeList nodelist2=node.getChildNodes();
					String tagname,tagvaluestr;
					
					SpotPlace currentSpot=new SpotPlace();
					for (int a = 0; a < nodelist2.getLength(); a++) {
						if(nodelist2.item(a).hasChildNodes()){
							 
							tagname=nodelist2.item(a).getNodeName();
							tagvaluestr=nodelist2.item(a).getTextContent();
							
							if(tagname.equalsIgnoreCase("name")){
								currentSpot.setName(tagvaluestr);
							}
							else if(tagname.equalsIgnoreCase("name_en")){
								currentSpot.setName_en(tagvaluestr);
							}
							else if(tagname.equalsIgnoreCase("folder")){
								currentSpot.setFoldername(getIntVal(tagvaluestr));
							}
							else if(tagname.equalsIgnoreCase("longitude")){
								currentSpot.setLon(getDoubleVal(tagvaluestr));
							}
							else if(tagname.equalsIgnoreCase("latitude")){
								currentSpot.setLat(getDoubleVal(tagvaluestr));
							}
							else if(tagname.equalsIgnoreCase("radius")){
								currentSpot.setRadius(getDoubleVal(tagvaluestr));
							}
							else if(tagname.equalsIgnoreCase("type")){
								currentSpot.setType(getIntVal(tagvaluestr));
							}
							else if(tagname.equalsIgnoreCase("scroe")){
								currentSpot.setScore(getIntVal(tagvaluestr));
							}
							else if(tagname.equalsIgnoreCase("is_play")){
								currentSpot.setIs_play(getIntVal(tagvaluestr));
							}
							else if(tagname.equalsIgnoreCase("audio")){
								currentSpot.setWithaudio(tagvaluestr);
							}
							else if(tagname.equalsIgnoreCase("audio_md5")){
								currentSpot.audio_md5=tagvaluestr;
							}
							else if(tagname.equalsIgnoreCase("thumb")){
								currentSpot.setSpotThumbName(tagvaluestr);
							}
							else if(tagname.equalsIgnoreCase("text")){
								currentSpot.setWithtext(tagvaluestr); 
							}
							else if (tagname.equalsIgnoreCase("parent_id")){
								currentSpot.parentObjectId=getIntVal(tagvaluestr);
							}
							else if (tagname.equalsIgnoreCase("parent_type")) {
								currentSpot.parentObjectType=getIntVal(tagvaluestr);
							}
							else if (tagname.equalsIgnoreCase("guide_num")) {
								currentSpot.guide_num=getIntVal(tagvaluestr);
	 						}
							else if(tagname.equalsIgnoreCase("desc")){
								currentSpot.desc=tagvaluestr;
							}
							else if(tagname.equalsIgnoreCase("maxz")){
								currentSpot.maxZoom=(float)getDoubleVal(tagvaluestr);
							}
							else if(tagname.equalsIgnoreCase("minz")){	
								currentSpot.minZoom=(float)getDoubleVal(tagvaluestr);
							}
							else if (tagname.equalsIgnoreCase("level")) {	
								currentSpot.maplevel = (float)getDoubleVal(tagvaluestr);
							}
							
						}
					}
					// Spots from a list are summaries; startDataLoad later replaces them through
					// loadSpotPlace once their data is complete.
					currentSpot.isDelayedLoad=true;

					String spotStr="|"+currentSpot.getId()+"|";
					// A spot flagged by isDebugObject with kind 1 is kept only while debug status
					// is on; all other spots are cached and returned.
					if(!DefinitionAdv.isDebugObject(currentSpot.getId(), 1)){
						TourDataTool.addTourData(TourDataTool.allSpotCache, currentSpot);
						list.add(currentSpot);
					}
					else if((DefinitionAdv.getDebugStatus())){
						TourDataTool.addTourData(TourDataTool.allSpotCache, currentSpot);
						list.add(currentSpot);
					}

				}

			}catch(Exception e){ 
				e.printStackTrace();
			}
		}
		
		Log.e("zzy", "loadSpotList "+ list.size()+"  "+url);
		return list;
		
	}

	/**是否城市占地点专有   */
	private boolean spotExclusive(int spotId){

		return false;

	}

	/**加载描点信息  */
	public static SpotPlace loadSpotPlace(int spot_id) {

		if (spot_id < 1) {
			return null;
		}
		SpotPlace mSpotPlace = null;
		
		// The spot folder path comes from the id as text, with index.xml appended.
		String contextXML = DefinitionAdv.getSpotPath(spot_id + ""	) + "index.xml";
		File file =new File(contextXML);
		
		// A missing or non-regular index file returns null and caches nothing.
		if(!file.exists()||!file.isFile()){
			return mSpotPlace;
		}
		

		try {
			// The object exists before parsing, so a parse failure still returns a partly filled,
			// cached spot.
			mSpotPlace =new SpotPlace();
			InputStream resFile = XMEnDecrypt.XMDecrypt(contextXML);
			DocumentBuilderFactory dbf_compound = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder bulider_compound = dbf_compound
					.newDocumentBuilder();
			Document doc_compound = bulider_compound.parse(resFile);
			NodeList nodeList = doc_compound.getElementsByTagName("root");

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				NodeList nodelist2 = node.getChildNodes();
				String tagname, tagvaluestr;

				for (int a = 0; a < nodelist2.getLength(); a++) {
					if (nodelist2.item(a).hasChildNodes()) {
						tagname = nodelist2.item(a).getNodeName();
						tagvaluestr = nodelist2.item(a).getTextContent();
						if (tagname.equalsIgnoreCase("name")) {
							mSpotPlace.setName(tagvaluestr);
						} 
						else if (tagname.equalsIgnoreCase("name_en")) {
							mSpotPlace.setName_en(tagvaluestr);
						} 
						else if (tagname.equalsIgnoreCase("folder")) {
							mSpotPlace.setFoldername(getIntVal(tagvaluestr));
						} 
						else if (tagname.equalsIgnoreCase("longitude")) {
							mSpotPlace.setLon(getDoubleVal(tagvaluestr));
						} 
						else if (tagname.equalsIgnoreCase("latitude")) {
							mSpotPlace.setLat(getDoubleVal(tagvaluestr));
						} 
						else if (tagname.equalsIgnoreCase("radius")) {
							mSpotPlace.setRadius(getDoubleVal(tagvaluestr));
						} 
						else if (tagname.equalsIgnoreCase("type")) {
							mSpotPlace.setType(getIntVal(tagvaluestr));
						} 
						else if (tagname.equalsIgnoreCase("scroe")) {
							mSpotPlace.setScore(getIntVal(tagvaluestr));
						} 
						else if (tagname.equalsIgnoreCase("is_play")) {
							mSpotPlace.setIs_play(getIntVal(tagvaluestr));
						} 
						else if (tagname.equalsIgnoreCase("audio")) {
							mSpotPlace.setWithaudio(tagvaluestr);
						} 
						else if (tagname.equalsIgnoreCase("audio_md5")) {
							mSpotPlace.audio_md5=tagvaluestr;
						} 
						else if (tagname.equalsIgnoreCase("index")) {
							// A single spot file names its thumbnail with the index tag, whereas
							// list entries use thumb.
							mSpotPlace.setSpotThumbName(tagvaluestr);
						} 
						else if (tagname.equalsIgnoreCase("text")) {
							mSpotPlace.setWithtext(tagvaluestr);
						} 
						 
						// This starts a second chain; the names it tests differ from those above,
						// so each tag still sets at most one field.
						if (tagname.equalsIgnoreCase("parent_id")){
							mSpotPlace.parentObjectId=getIntVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("parent_type")) {
							mSpotPlace.parentObjectType=getIntVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("guide_num")) {
							mSpotPlace.guide_num=getIntVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("desc")){
							mSpotPlace.desc=tagvaluestr;
						}
						else if(tagname.equalsIgnoreCase("maxz")){
							mSpotPlace.maxZoom=(float)getDoubleVal(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("minz")){	
							mSpotPlace.minZoom=(float)getDoubleVal(tagvaluestr);
						}
						else if (tagname.equalsIgnoreCase("level")) {	
							mSpotPlace.maplevel = (float)getDoubleVal(tagvaluestr);
						}
						
					}
				}
			}
			// The folder name is forced to the requested id, overriding any folder tag, and the
			// spot is marked as fully loaded.
			mSpotPlace.setFoldername(spot_id);
			mSpotPlace.isDelayedLoad=false;
			mSpotPlace.refList.addAll(readRefObject(doc_compound, "url"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The spot cache gets the full object; startDataLoad also adds it again after calling this
		// method.
		if(mSpotPlace!=null){
			
			Log.e("zhouxi4",mSpotPlace.getTourName()+"初始化完毕");
			TourDataTool.addTourData(TourDataTool.allSpotCache, mSpotPlace);
		}
		
		return mSpotPlace;
		

	}

	/**读取导览说明文件   */
	public static List<GuideObject> loadGuide(int id,int type,int datatype){

		Log.e("zhouxi","loadGuide:"+id+","+type);

		List<GuideObject> guideObjects = new ArrayList<GuideObject>();


		// The path comes from DataDownTool for this id, type and data type.
		String filePath = DataDownTool.getDataDownPath(id, type, datatype);
		File file = new File(filePath);
		if(file.exists() && file.isFile())
		{
			Log.e("zhouxi", "file:"+file.toString());
			InputStream inputStream = null;
			inputStream = XMEnDecrypt.XMDecrypt(file.toString());
			// If reading fails, the empty string makes the JSONArray constructor throw, so the
			// method returns an empty list.
			String jsonStr = "";
			try {

				jsonStr =ConnectServerObject.readInputStream(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				JSONArray jsonArray = new JSONArray(jsonStr);
				for(int i = 0; i< jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// getString and getJSONArray throw JSONException on a missing key, which ends
					// parsing and returns only the groups built so far.
					String name = jsonObject.getString("name");
					JSONArray sub = jsonObject.getJSONArray("sub");
					List<Map<String, String>>  titleDesc=new ArrayList<Map<String,String>>();
					if(name!=null&&sub !=null){
						for(int j = 0; j < sub.length(); j++){
							Map<String, String> map= new HashMap<String, String>();
							JSONObject titleDescObj = sub.getJSONObject(j);
							String title = titleDescObj.getString("title");
							String desc = titleDescObj.getString("desc");
							if(title!=null&&desc !=null){
								map.put("title", title);
								map.put("desc", desc);
								titleDesc.add(map);
							}


						}
					}
					// A group is kept only when it has a name and at least one title and
					// description pair.
					if(name!=null&&(titleDesc.size()>0)){
						GuideObject guideObject = new GuideObject(name, titleDesc);
						guideObjects.add(guideObject);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return guideObjects;
	}



	/**
	 * Returns the cached page path if the file exists, else builds it; null means no trace, no
	 * path or a failed build.
	 */
	public static String getFullTraceHtmlMode(TraceLine mTraceLine) {
		if(mTraceLine!=null){
			String savePath=mTraceLine.getTraceLineHtmlPath();
			if(savePath!=null){
				if(new File(savePath).exists()){
					Log.e("getGuideHtmlMode", "模板已存在 ..."+savePath);
					return savePath;
				}
				else{
					if(createFullTraceHtmlMode(mTraceLine,savePath)){
						return savePath;
					}
				}
			}

		}
		return null;
	}

	/**
	 * Same lookup as the full page but for the foot page, which is only built for guide lines.
	 */
	public static String getFullTraceFootHtmlMode(TraceLine mTraceLine) {
		if(mTraceLine!=null){
			String savePath=mTraceLine.getTraceLineFootHtmlPath();
			if(savePath!=null){
				if(new File(savePath).exists()){
					Log.e("getGuideHtmlMode", "模板已存在 ..."+savePath);
					return savePath;
				}
				else{
					if(createFullTraceFootHtmlMode(mTraceLine,savePath)){
						return savePath;
					}
				}
			}

		}
		return null;
	}

	public static boolean createFullTraceHtmlMode(TraceLine mTraceLine,String savePath) {

		// The share page template must exist under AUDIOTOUR_PATH, otherwise nothing is written.
		String ModelPath = DefinitionAdv.AUDIOTOUR_PATH+"share.html";
		if(!new File(ModelPath).exists()){
			return false;
		}


		if(mTraceLine!=null){

			Log.e("getGuideHtmlMode", "开始读取模板 ...");
			
			String fileContext="";
			
			fileContext=FileHandler.readAllFile(ModelPath);

			StringBuffer contextString=new StringBuffer();
			
			// Defaults used for plain traces; guide traces switch to fxul2 and add bottom and list
			// markup.
			String fxul="fxul3";
			String bottom="";
			String cover="";
			String UserIconName="";
			String UL="";
			String UL2="";
			String RelativePath="../../../images/";
			
			if(mTraceLine.IsGuide()){
				
				bottom="<div id='bottom'><span class='icon17'><a href='javascript:void(0)' class='hddb'></a><a href='javascript:void(0)' class='hddb2'></a></span></div>";
				fxul="fxul2";
				UL="<ul><li>";
				UL2="<span class='fxicon'></span></li></ul>";
			}
			
			
			
			// Without a cover path the relative default image is used.
			cover=mTraceLine.getCoverPath();
			if(cover==null){
				cover=RelativePath+"cover2.jpg";
			}
			
			UserIconName=RelativePath+"head.jpg";
			
			// The user icon falls back to head.jpg unless the front icon file exists on disk.
			String iconPath=mTraceLine.getFrontIconPath();
			if(new File(iconPath).exists()){
				UserIconName=mTraceLine.getFrontIconName();
			}
			
			
			
			// MapImage stays empty, so its placeholder is replaced by nothing.
			String MapImage="";
			
			StringBuffer MapJs=new StringBuffer();
			
			// Each action adds its page markup and its script, the script keyed by the action's
			// index in the list.
			List<TraceAction> list=mTraceLine.actionList;
			for(int i=0;i<list.size();i++){
				TraceAction go=list.get(i);
				contextString.append(go.getToHtml(mTraceLine.getTraceLineMd5(),mTraceLine.IsGuide()));
				MapJs.append(go.getJsToHtml(mTraceLine.getTraceLineMd5(),i));
			}
			
			
			
			// Distance and time are recalculated before getSumDist and getSumTimer are read below.
			mTraceLine.resetLineDist();
			mTraceLine.resetLineSumTimer();

			String SumDist="";
			String SumTimer="";

			
			// Total distance is shown only when above 0, formatted by FormatDistance, e.g. 1534
			// gives "1.53" followed by the km string.
			if(mTraceLine.getSumDist()>0){
				SumDist= MyApp.getInstance().getApplicationContext().getResources().getString(R.string.tv_total_mileage) + FormatDistance(mTraceLine.getSumDist());
			}
			
			// The timer value is divided by 1000 for FormatDuration_foot and shown only when above
			// 9000; for example 3725000 becomes 3725 and so "1:2" plus the hour string.
			if(mTraceLine.getSumTimer()>9000){
				SumTimer= MyApp.getInstance().getApplicationContext().getResources().getString(R.string.tv_total_time) + FormatDuration_foot((int)(mTraceLine.getSumTimer()/1000));
			}

			try {
				
				// String.replace swaps every occurrence of each placeholder, not only the first.
				fileContext = fileContext.replace("#*#Context", contextString.toString());
				fileContext = fileContext.replace("#*#fxul", fxul);
				fileContext = fileContext.replace("#*#TraceName", mTraceLine.getLineTitle());
				fileContext = fileContext.replace("#*#UserName", mTraceLine.userName);
				fileContext = fileContext.replace("#*#SumDist", SumDist);
				fileContext = fileContext.replace("#*#SumTimer", SumTimer);
				fileContext = fileContext.replace("#*#MapImage", MapImage);
				fileContext = fileContext.replace("#*#JS", MapJs.toString());
				fileContext = fileContext.replace("#*#cover", cover);
				fileContext = fileContext.replace("#*#UserIconName", UserIconName);
				// #*#UL2 must be replaced before #*#UL, because #*#UL is a prefix of it and would
				// otherwise leave a stray 2 in the page.
				fileContext = fileContext.replace("#*#UL2", UL2);
				fileContext = fileContext.replace("#*#UL", UL);
				fileContext = fileContext.replace("#*#Bottom", bottom);
				
				
				// Any old file is deleted first, so the writer opened in append mode below starts
				// from an empty file.
				if(new File(savePath).exists()){
					new File(savePath).delete();
				}
				
				Log.e("getGuideHtmlMode", "fileContext  " + fileContext);
				Log.e("getGuideHtmlMode", "createGuideHtmlMode 写入..."+savePath);

				FileWriter writer = new FileWriter(savePath, true);
				writer.write(fileContext);
				writer.close();

				return true;

			} catch (Exception e) {
				// On a write or replace error the message is logged and false is returned.
				Log.e("getGuideHtmlMode", "错误:  "+e.getMessage());
			}
		}

		return false;
	}

	public static boolean createFullTraceFootHtmlMode(TraceLine mTraceLine,String savePath) {

		String ModelPath = DefinitionAdv.AUDIOTOUR_PATH+"foot.html";
		if(!new File(ModelPath).exists()){
			return false;
		}


		if(mTraceLine!=null){

			Log.e("getGuideHtmlMode", "开始读取模板 ...");
			
			String fileContext="";
			
			// The foot template is read before the guide check, so plain traces read it but return
			// false.
			fileContext=FileHandler.readAllFile(ModelPath);
			
			// 导览，多发一部分.
			if(!mTraceLine.IsGuide()){
				return false;
			}

				try {
					

					// The #8818# placeholder receives the line's offline script.
					fileContext=fileContext.replace("#8818#", mTraceLine.getHtmlOfflineJs());
					
					if(new File(savePath).exists()){
						new File(savePath).delete();
					}

					FileWriter writer = new FileWriter(savePath, true);
					writer.write(fileContext);
					writer.close();

					return true;

				} catch (Exception e) {
					Log.e("getGuideHtmlMode", "错误:  "+e.getMessage());
				}
			
		}

		return false;
	}
	
	public static String getFullGuideHtmlMode(List<GuideInfoObject> list, int id, int type) {

		Log.e("getGuideHtmlMode", "start...");

		if(list==null){
			return null;
		}
		
		// The guide page lives in the home folder for this id and type; an existing file is reused
		// without checking the list.
		String savePath=DefinitionAdv.getFullGuideModeHomeFolder(id,type)+"guide.html";
		if(savePath!=null){
			if(new File(savePath).exists()){
				Log.e("getGuideHtmlMode", "模板已存在 ..."+savePath);
				return savePath;
			}
			else{
				if(createFullGuideHtmlMode(list,savePath)){
					return savePath;
				}
			}
		}
		
		return null;
	}

	public static boolean createFullGuideHtmlMode(List<GuideInfoObject> list,String savePath) {

		String ModelPath = DefinitionAdv.AUDIOTOUR_PATH+"index.html";



		Log.e("getGuideHtmlMode", "createGuideHtmlMode ..."+ModelPath+" savePath "+savePath);
		if(list!=null){
			Log.e("getGuideHtmlMode", "list.size() = "+list.size());
		}
		// Both a missing template and a null list give false before any file is touched.
		if(!new File(ModelPath).exists()||list==null){
			return false;
		}


		if(list!=null){

			Log.e("getGuideHtmlMode", "开始读取模板 ...");
			
			String fileContext;

			
			fileContext=FileHandler.readAllFile(ModelPath);

			StringBuffer tabString=new StringBuffer();
			StringBuffer contextString=new StringBuffer();
			
			// The same index i is passed to the tab and content markup so both parts belong to the
			// same guide entry.
			for(int i=0;i<list.size();i++){
				GuideInfoObject go=list.get(i);
				tabString.append(go.getToTabHtml(i));
				contextString.append(go.getToHtml(i));
			}
			

			try {
				
				// The template needs #*#Context and #*#Tab placeholders; every occurrence is
				// replaced.
				fileContext=fileContext.replace("#*#Context", contextString.toString());
				fileContext=fileContext.replace("#*#Tab", tabString.toString());
				
				if(new File(savePath).exists()){
					new File(savePath).delete();
				}
				
				Log.e("getGuideHtmlMode", "createGuideHtmlMode 写入..."+savePath);

				FileWriter writer = new FileWriter(savePath, true);
				writer.write(fileContext);
				writer.close();

				return true;

			} catch (Exception e) {
				Log.e("getGuideHtmlMode", "错误:  "+e.getMessage());
			}
		}

		return false;
	}

	/**解析导览资料   */

	public static List<GuideInfoObject> getGuideInfoObject(int type,int id){

		// Guide info is read from guide.xml in the folder of a city (0), country (1), scene (2) or
		// spot (3); other types return an empty list.
		Log.e("getGuideInfoObject", "getGuideInfoObject:加载导览"+type+","+id);
		List<GuideInfoObject> guideInfoObjects = new ArrayList<GuideInfoObject>();
		String path = null;

		if(type==0){
			path = DefinitionAdv.getCityPath(id) + "guide.xml";
		}
		else if(type==2){
			path = DefinitionAdv.getScenePath(id) + "guide.xml";
		}
		else if(type==3){
			path = DefinitionAdv.getSpotPath(id+"") + "guide.xml";
		}
        else if(type==1){
        	path = DefinitionAdv.getCountryPath(id) + "guide.xml";
        }

		if(path!=null){

			Log.e("getGuideInfoObject", "path:"+path);
			File file = new File(path);

			String jsonStr = null;

			if(file.exists() && file.isFile())
			{

				try {
					// The file is read as a decrypted stream; any failure leaves jsonStr null and
					// the list empty.
					jsonStr = ConnectServerObject.readInputStream(XMEnDecrypt.XMDecrypt(new FileInputStream(file)));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if(jsonStr!=null){
					try {
						JSONArray jsonArray = new JSONArray(jsonStr);
						for(int i = 0; i< jsonArray.length(); i++){
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String title = jsonObject.getString("title");
							// Titles, urls, names and descriptions are all passed through
							// specialCharParse before use.
							title = JsonTextProcess.specialCharParse(title);
							int type_id = jsonObject.getInt("type_id");
							String url = jsonObject.getString("url");
							url = JsonTextProcess.specialCharParse(url);
							List<com.zaltaria.tytx.total.model.GuideObject> guide = new ArrayList<com.zaltaria.tytx.total.model.GuideObject>();
							JSONArray guideArray = jsonObject.getJSONArray("guide");
							for(int j = 0; j< guideArray.length(); j++){
								JSONObject guideObjectJSON = guideArray.getJSONObject(j);
								String name = guideObjectJSON.getString("name");
								name =  JsonTextProcess.specialCharParse(name);
								int sort_id = guideObjectJSON.getInt("sort_id");
								String url_guideObjectJSON = guideObjectJSON.getString("url");
								url_guideObjectJSON =  JsonTextProcess.specialCharParse(url_guideObjectJSON);
								List<Sub> sub = new ArrayList<Sub>();
								JSONArray subArray = guideObjectJSON.getJSONArray("sub");
								for(int k = 0; k< subArray.length(); k++){
									JSONObject subOBj = subArray.getJSONObject(k);
									String title_subArray = subOBj.getString("title");
									title_subArray =  JsonTextProcess.specialCharParse(title_subArray);
									String desc= subOBj.getString("desc");
									desc = JsonTextProcess.specialCharParse(desc);
									// A sub entry is kept when both texts are non-null; a missing
									// key throws instead and stops parsing.
									if(title_subArray!=null&&desc !=null){
										Sub subObject = new Sub(title_subArray, desc);
										sub.add(subObject);
									}
								}	
								if(name!=null&&url_guideObjectJSON !=null&&sub !=null){
									com.zaltaria.tytx.total.model.GuideObject guideObject = new com.zaltaria.tytx.total.model.GuideObject(name,sort_id,url_guideObjectJSON, sub);
									guide.add(guideObject);
								}
							}
							// Guide entries are ordered by sort_id; Collections.sort is stable, so
							// equal ids keep their file order.
							Collections.sort(guide, new Comparator<com.zaltaria.tytx.total.model.GuideObject>() {
								@Override
								public int compare(com.zaltaria.tytx.total.model.GuideObject ocNews1, com.zaltaria.tytx.total.model.GuideObject ocNews2) {
									com.zaltaria.tytx.total.model.GuideObject mlhs = ocNews1;
									com.zaltaria.tytx.total.model.GuideObject mrhs = ocNews2;
									Integer lsort_id = mlhs.getSort_id();
									Integer rsort_id = mrhs.getSort_id();
									return lsort_id.compareTo(rsort_id);
								}
							});
							if(title!=null&&url !=null&&guide !=null){
								GuideInfoObject guideInfoObject =new GuideInfoObject(title, type_id, url, guide);
								guideInfoObjects.add(guideInfoObject);
							}
						}
						// After all groups are read they are ordered by type_id, again keeping
						// file order for equal values.
						Collections.sort(guideInfoObjects, new Comparator<GuideInfoObject>() {
							@Override
							public int compare(GuideInfoObject ocNews1, GuideInfoObject ocNews2) {
								GuideInfoObject mlhs = ocNews1;
								GuideInfoObject mrhs = ocNews2;
								Integer type_id1 = mlhs.getType_id();
								Integer type_id2 = mrhs.getType_id();
								return type_id1.compareTo(type_id2);
							}
						});


					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}


		return guideInfoObjects;

	}

	public static String stringFilter(String str){
		// Both markers become line breaks, then the text is trimmed and one CRLF appended: "
		// x*=*" gives "x\r\n", and "a#*#b " gives "a\r\nb\r\n".
		String strTmp=str.replace("#*#", "\r\n").replace("*=*", "\r\n");
		return strTmp.trim()+"\r\n";
	}

	public static List<String> getXmlTagList(Document doc, String tag){
		List<String> list=new ArrayList<String>();
		if(doc!=null){
			NodeList nodeList=doc.getElementsByTagName(tag);
			for(int i=0;i<nodeList.getLength();i++){
				// Each matching element must have a child node; an empty element makes
				// getFirstChild return null and the call throw.
				String pageTour = nodeList.item(i).getFirstChild().getNodeValue();
				list.add(pageTour);
			}
		}
		return list;
	}

	public static List<String> getXmlTagList(Node node){
		List<String> list=new ArrayList<String>();
		if(node!=null){
			NodeList nodeList=node.getChildNodes();
			for(int i=0;i<nodeList.getLength();i++){
				// Unlike the document version, children without content are skipped rather than
				// read.
				if(nodeList.item(i).hasChildNodes()){
					String pageTour = nodeList.item(i).getFirstChild().getNodeValue();
					Log.e("zzy", "getXmlTagList："+pageTour);
					list.add(pageTour);
				}
			}
		}
		return list;
	}

	public static List<SubObject> readSubObject(Document doc, String tag,int type) {

		// Each element named by tag becomes one SubObject read from its attributes, with its own
		// id taken from the element text.
		List<SubObject> list=new ArrayList<SubObject>();
		if(doc!=null){
			NodeList nodeList=doc.getElementsByTagName(tag);
			for(int i=0;i<nodeList.getLength();i++){

				Node node = nodeList.item(i);
				SubObject mSubObject=new SubObject();

				Node tmp;
				// A failure inside one element is caught here, so a partly read entry still goes
				// through the filter below and is added.
				try {
					tmp=node.getAttributes().getNamedItem("lat");
					if(tmp!=null)
						mSubObject.lat=getDoubleVal(tmp.getNodeValue());
					tmp=node.getAttributes().getNamedItem("lng");
					if(tmp!=null){
						mSubObject.lng=getDoubleVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("minlat");
					// Bounds, zoom and level are set only for non-empty attributes; lat, lng and
					// radius are read even when empty, in which case getDoubleVal yields 0.
					if(tmp!=null&&tmp.getNodeValue().length()>0){
						mSubObject.minLat=getDoubleVal(tmp.getNodeValue());
						Log.e("shitshit", "minlat "+ tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("maxlat");
					if(tmp!=null&&tmp.getNodeValue().length()>0){
						Log.e("shitshit", "maxlat "+ tmp.getNodeValue());
						mSubObject.maxLat=getDoubleVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("minlng");
					if(tmp!=null&&tmp.getNodeValue().length()>0){
						mSubObject.minLng=getDoubleVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("maxlng");
					if(tmp!=null&&tmp.getNodeValue().length()>0){
						mSubObject.maxLng=getDoubleVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("maxz");
					if(tmp!=null&&tmp.getNodeValue().length()>0){
						mSubObject.maxZoom=(float)getDoubleVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("minz");
					if(tmp!=null&&tmp.getNodeValue().length()>0){
						mSubObject.minZoom=(float)getDoubleVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("level");
					if(tmp!=null&&tmp.getNodeValue().length()>0){
						mSubObject.maplevel=(float)getDoubleVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("radius");
					if(tmp!=null)
					{
						mSubObject.radius=(int) getDoubleVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("name");
					if(tmp!=null){
						mSubObject.name=tmp.getNodeValue();
						Log.e("shitshit", "name "+ tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("name_en");
					if(tmp!=null){
						mSubObject.name_en=tmp.getNodeValue();
					}
					tmp=node.getAttributes().getNamedItem("thumb");
					if(tmp!=null)
						mSubObject.thumbMd5=tmp.getNodeValue();
					tmp=node.getAttributes().getNamedItem("scroe");
					if(tmp!=null)
						mSubObject.score_value=getIntVal(tmp.getNodeValue());
					tmp=node.getAttributes().getNamedItem("spotNum");
					if(tmp!=null)
						mSubObject.spotNum=getIntVal(tmp.getNodeValue());
					tmp=node.getAttributes().getNamedItem("p_id");
					if(tmp!=null){
						mSubObject.parentObjectId=getIntVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("p_type");
					if(tmp!=null){
						mSubObject.parentObjectType=getIntVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("audio");
					if(tmp!=null){
						mSubObject.audio=getIntVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("audio_md5");
					if(tmp!=null){
						mSubObject.audioMd5=tmp.getNodeValue();
					}
					tmp=node.getAttributes().getNamedItem("scene_audio");
					if(tmp!=null){
						mSubObject.scene_audio=getIntVal(tmp.getNodeValue());
					}
					tmp=node.getAttributes().getNamedItem("scene_audio_md5");
					if(tmp!=null){
						mSubObject.scene_audio_md5=tmp.getNodeValue();
					}
					tmp=node.getAttributes().getNamedItem("desc");
					if(tmp!=null){
						mSubObject.desc=tmp.getNodeValue();
					}
					// The type argument is stored on each entry, and the element text is parsed as
					// the complex_id.
					mSubObject.object_type_id=type;
					mSubObject.complex_id=getIntVal(node.getTextContent());
					// 坐标未设置时取范围中心点
					if( mSubObject.lat==999.0||   mSubObject.lng==999.0){

						// When lat or lng equals 999.0, both are replaced by the centre of the
						// bounds, e.g. minLat 30 and maxLat 32 give lat 31.
						mSubObject.lat=(mSubObject.maxLat+mSubObject.minLat)/2;
						mSubObject.lng=(mSubObject.maxLng+mSubObject.minLng)/2;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				String spotStr="|"+mSubObject.getId()+"|";
				// Entries whose tour type is not 2, or that isDebugObject does not flag with kind
				// 2, are always kept; flagged type 2 entries are kept only while debug status is
				// on.
				if(!DefinitionAdv.isDebugObject(mSubObject.getId(), 2) ||(mSubObject.getTourType()!=2)){

					TourDataTool.addSubObject(mSubObject);
					list.add(mSubObject);
				}
				else if((DefinitionAdv.getDebugStatus())){
					TourDataTool.addSubObject(mSubObject);
					list.add(mSubObject);
				}
			}
		}
		return list;
	}

	public static List<HotSpot> readHotSpot(Document doc, String tag) {
		List<HotSpot> list=new ArrayList<HotSpot>();
		if(doc!=null){
			NodeList nodeList=doc.getElementsByTagName(tag);
			for(int i=0;i<nodeList.getLength();i++){
				Node node = nodeList.item(i);
				NodeList nodelist2=node.getChildNodes();
				String tagname,tagvaluestr;

				HotSpot mHotSpot=new HotSpot();
				for (int a = 0; a < nodelist2.getLength(); a++) {
					if(nodelist2.item(a).hasChildNodes()){
						tagname=nodelist2.item(a).getNodeName();
						tagvaluestr=nodelist2.item(a).getTextContent();
						if(tagname.equalsIgnoreCase("name")){				
							mHotSpot.name=tagvaluestr;
						}
						else if(tagname.equalsIgnoreCase("complex_id")){		
							// Integer.valueOf is used here rather than getIntVal, so a non-numeric
							// value throws out of this method into the caller's try block.
							mHotSpot.complex_id=Integer.valueOf(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("object_type_id")){	
							mHotSpot.object_type_id=Integer.valueOf(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("collect_num")){		
							mHotSpot.collect_num=Integer.valueOf(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("score_value")){	
							mHotSpot.score_value=Integer.valueOf(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("thumb_image_file_id")){
							mHotSpot.thumb_image_file_id=Integer.valueOf(tagvaluestr);
						}
						else if(tagname.equalsIgnoreCase("thumb_image_file_md5")){
							mHotSpot.thumb_image_file_md5=tagvaluestr;
						}
					}
				}
				// Every Spot element yields an entry, even if none of its child tags matched.
				list.add(mHotSpot);
			}
		}
		return list;
	}

	public static List<RefObject> readRefObject(Document doc, String tag) {

		List<RefObject> list=new ArrayList<RefObject>();
		if(doc!=null){

			NodeList nodeList=doc.getElementsByTagName(tag);
			for(int i=0;i<nodeList.getLength();i++){
				Node node = nodeList.item(i);
				RefObject mRefObject=new RefObject();
				try {
					// A missing name or type attribute throws, and that link is skipped without
					// stopping the others.
					mRefObject.name=nodeList.item(i).getAttributes().getNamedItem("name").getNodeValue();
					mRefObject.url=node.getTextContent();
					mRefObject.type=Integer.valueOf(nodeList.item(i).getAttributes().getNamedItem("type").getNodeValue());

					list.add(mRefObject);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	public static List<SpotTypeClass> readSpotTypeClass(Document doc, String tag) {
		List<SpotTypeClass> list=new ArrayList<SpotTypeClass>();
		if(doc!=null){
			NodeList nodeList=doc.getElementsByTagName(tag);
			for(int i=0;i<nodeList.getLength();i++){
				SpotTypeClass mSpotTypeClass=new SpotTypeClass();

				try {
					// The number comes from the element text and the type from its id attribute;
					// either failing drops that entry.
					mSpotTypeClass.setSpotNumber(Integer.valueOf(nodeList.item(i).getFirstChild().getNodeValue()));
					mSpotTypeClass.setSpotType(Integer.valueOf(nodeList.item(i).getAttributes().getNamedItem("id").getNodeValue()));
					list.add(mSpotTypeClass);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Sorting uses the natural order of SpotTypeClass before type 107 is moved.
		Collections.sort(list);
		// 类型107排到最后
		for(int i=0;i<list.size();i++){
			// Only the first entry with type 107 is moved to the end, e.g. [a, 107, b] becomes [a,
			// b, 107].
			if(list.get(i).getSpotType()==107){
				SpotTypeClass mSpotTypeClass=list.get(i);
				list.remove(i);
				list.add(mSpotTypeClass);
				break;
			}
		}
		return list;
	}



	public static String getXmlTag(Document doc, String tag){
		String info = "";
		if(doc!=null){
			NodeList nodeList=doc.getElementsByTagName(tag);

			if(nodeList!=null&&nodeList.getLength()>0){
				// Returns the value of the first child of the first match, or an empty string when
				// the tag is absent.
				info = nodeList.item(0).getFirstChild().getNodeValue();
			}
		}
		return info;
	}
	



	public static long getLongVal(String text) {

		long reValue=0;

		// The fixed marker text gives 0; unparsable text is printed and also gives 0; a null
		// argument throws before the try.
		if(text.equalsIgnoreCase("非数字")){
			reValue=0;
		}
		else {

			try {
				reValue = Long.valueOf(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reValue;
	}

	public static int getIntVal(String text) {

		int reValue=0;

		if(text.equalsIgnoreCase("非数字")){
			reValue=0;
		}
		else {

			try {
				// Integer.valueOf rejects decimals, so "12" gives 12 while "12.5" is printed and
				// gives 0.
				reValue = Integer.valueOf(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reValue;
	}

	public static double getDoubleVal(String text) {

		double reValue=0;

		if(text.equalsIgnoreCase("非数字")){
			reValue=0;
		}
		else {

			try {
				// Double.valueOf accepts forms such as "1e3", giving 1000.0; anything it rejects
				// gives 0.
				reValue = Double.valueOf(text);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return reValue;
	}
	// 单位调整为km(大于等于1000米才显示km)
	public static String FormatDistance(float fDistance)
	{
		// The pattern keeps up to two decimals and drops trailing zeros: 999.5 gives "999.5" with
		// the spot_dist_mi string, 2000 gives "2" with the spot_dist_km string.
		DecimalFormat df = new DecimalFormat("0.##");
		float fResult = fDistance;

		String strDist = "";
		if(fResult >= 1000){
			fResult = fResult/1000;
			strDist = df.format(fResult) + MyApp.getInstance().getApplicationContext().getResources().getString(R.string.spot_dist_km);
		}else{
			strDist = df.format(fResult) + MyApp.getInstance().getApplicationContext().getResources().getString(R.string.spot_dist_mi);
		}

		return strDist;
	}
	
	/**
	 * Takes seconds; values below 1 give an empty string.
	 */
	public static String FormatDuration_foot(int iDuration){
		String strDuration = "";
		if(iDuration < 1){
			return strDuration;
		}
		// For 3725 the parts are hour 1, minute 2 and second 5.
		int iHour = iDuration / 3600;
		int iMinute = iDuration % 3600 / 60;
		int iSecond = iDuration % 60;
		// A non-zero minute part prints hours and minutes with the hour string, e.g. "1:2";
		// otherwise only the seconds are printed with the minute string, e.g. 45 gives "45".
		if(iMinute > 0){
			strDuration = iHour + ":" + iMinute + MyApp.getInstance().getApplicationContext().getResources().getString(R.string.hour);
		}else{
			strDuration = iSecond + MyApp.getInstance().getApplicationContext().getResources().getString(R.string.minute);
		}
		return strDuration;
	}

}
