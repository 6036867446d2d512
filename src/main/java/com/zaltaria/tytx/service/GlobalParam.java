/*
 * Holds app-wide guide state in one process-wide GlobalParam object, which is saved to disk with
 * Java serialization and reloaded on first access. It also caches many static settings from the
 * "ifremind" and "cheselected" SharedPreferences files and from the asset files main.xml, cfg.xml
 * and recommend.xml. Only non-static, non-transient fields survive a save, so the static play
 * history, preference caches and filter counters last for the process only. Location arrives
 * through the GPS setters and an AmapWifiInfo holder; getLocationRough picks whichever fix is
 * under five minutes old, and the scene-tip logic uses it to decide whether to speak through the
 * TTS service. Spot lists, explore spots and type filters are read from MyApp's main tour data,
 * and the map helpers convert between zoom levels, scales and widths.
 */
package com.zaltaria.tytx.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.zaltaria.tytx.ApkXFInstaller;
import com.zaltaria.tytx.ForJson.SpotIndexForTypeSeriable;
import com.zaltaria.tytx.ForJson.Spotindex;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.PreferencesUtils;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.BorderPlayObject;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.data.SpotTypeClass;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.forshare.ShareClient;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.happytour.map.utils.GeoUtils;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.FileHandler;
import com.zaltaria.tytx.happytour.utils.MD5Util;
import com.zaltaria.tytx.happytour.utils.RingPlayer;
import com.zaltaria.tytx.rangeaudio.PointTag;
import com.zaltaria.tytx.runnable.DownImageObject;
import com.zaltaria.tytx.trace.DateUtil;
import com.zaltaria.tytx.trace.SerializabelUtil;
import com.zaltaria.tytx.trace.TracePointFilter;
import com.zaltaria.tytx.tts.TtsServcie;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class GlobalParam implements Serializable{
	/**
	 * Java serialization checks this value when reading the saved file; if no object comes back,
	 * getInstance catches the failure and starts with a fresh GlobalParam.
	 */
	private static final long serialVersionUID = 2147454421066179107L;
	
	/**
	 * 10*60*1000 = 600000 ms; checkAutoPlayStatus measures the age of lastTtsPlayTimer against it.
	 */
	public static final long MaxAutoPlayIdleTimer=10*60*1000;//闲置时间，超过这个时间将重置自动播放状态
	/**
	 * Millisecond timestamp of the last TTS play; checkAutoPlayStatus only acts while it is above
	 * 0 and sets it back to 0 after a forced reset.
	 */
	public static long lastTtsPlayTimer=0;
	
	/**
	 * Values cached by getCurrentAppType: single mode when the assets contain main.xml, world mode
	 * otherwise.
	 */
	public static final int App_Type_Single_Mode=1;
	public static final int App_Type_World_Mode=2;
	public static final int In_City_Status=1000;
	public static final int Absent_City_Status=1001;
	public static final int In_Scene_Status=1002;
	
	/**
	 * Day key recorded by setLastFootDate for isFootLineOk; being static it starts empty in every
	 * new process.
	 */
	private static String strLastFootDate="";
	
	public static final int Upload_Enter_Soft=0;
	public static final int Upload_Enter_Guide=1;
	public static final int Upload_Exit_Soft=2;
	public static final int Upload_Open_Gps=3;
	public static final int Upload_Analog_Guide=4;
	public static final int Upload_Start_Analog_Guide=5;
	public static final int Upload_Foot_List=6;
	public static final int Upload_Foot_Info=7;
	public static final int Upload_Foot_Share=8;
	public static final int Upload_Enter_Correction=9;
	public static final int Upload_Correction_Ok=10;
	public static final int Upload_Enter_Spot_List=11;
	public static final int Upload_Enter_Spot_Details=12;
	public static final int Upload_Set_GPS_RETURN=13;

	public static final int App_Map_Mode_Browse=1;
	public static final int App_Map_Mode_Guide=1;
	/**
	 * Its state and the TTS service state together decide whether SceneTipSpeakPo may speak now or
	 * must park the tip in poPending; resetPlayStatus sets it back to 0.
	 */
	public static AutoPlayLock playLock=new AutoPlayLock();
	
	/**
	 * Newest-first buffer of recent fixes; addLastCoord bounds its size and setFilterParas samples
	 * the accuracies it holds.
	 */
	private static ArrayList<GeoCoordinate> coordList=new ArrayList<GeoCoordinate>();
	
	public static int Current_App_Map_Mode=App_Map_Mode_Browse;
	
	/**
	 * Below 1 means not checked yet; getCurrentAppType fills it on the first call and then keeps
	 * it.
	 */
	private static int Current_App_Type=-1;
	
	/**
	 * Static even though the accessors are instance methods, so all callers share one value and it
	 * is not written by SaveObjectData.
	 */
	private static int lastSelectedSpotType=-1;
	private static int lastSelectedSpotId=-1;
	
	public static boolean isCallPhoneStatus=false;
	public static boolean isTourLinePlayStatus=false;
	
	public static boolean isFirstPlayInfo=true;
	
	private static String TAG = "GlobalParam";
	/**
	 * MD5 keys in the order they were first seen; a key's position plus 1000 is the group ID that
	 * getNewSpotId hands out, so entries must never be removed or reordered.
	 */
	private static List<String> newSpotList=new ArrayList<String>();
	private static SceneObject soLast=null;
	private static int iCallCounter=0;
	/**
	 * Markers for the preference-backed getters: while a marker is below 0 its getter rereads
	 * SharedPreferences instead of trusting the cached boolean.
	 */
	public static int isSetPeripherySpot=-1;
	public static int isSetCommodSpot=-1;
	public static int isSetAutoPlay=-1;
	
	private static boolean isAutoPlay=false;
	
	/**
	 * -1 until getAppDriveAutoPlayRadius loads the stored value; setAppDriveAutoPlayDist writes a
	 * value clamped to 1..10.
	 */
	private static int appDriveAutoPlayRadius=-1;
	public static final String AUTO_PLAY_DIST_TAG = "AUTO_PLAY_DIST_TAG";
	
	
	private static final String SCENE_AUTO_PLAY_STATUS_TAG = "SCENE_AUTO_PLAY_STATUS_TAG";
	public static final String AUTO_PLAY_TYPE_STATUS_TAG = "AUTO_PLAY_TYPE_STATUS_TAG";

	public static final String SHOW_COMMOD_STATUS_TAG = "SHOW_COMMOD_STATUS_TAG";
	public static final String SHOW_PERIPHERY_STATUS_TAG = "SHOW_PERIPHERY_STATUS_TAG";
	
	/**
	 * Builds the object lazily under the class lock. It first tries the copy that SaveObjectData
	 * stored under key TAG in the main folder. A loaded copy loses its point tags when lastPTTimer
	 * falls on a different calendar day. Any exception while reading is swallowed and leaves
	 * instance null, so a new object is created. Transient fields come back empty from a load:
	 * lastAccuracy is 0 and amapWifiInfo is null until getAmapWifiInfo recreates it.
	 */
	public static GlobalParam getInstance() {
		synchronized(GlobalParam.class){
			if(instance == null){
				try {
					Object obj=SerializabelUtil.ReadObject(DefinitionAdv.getMainfolder(), TAG);
					if(obj!=null){
						instance =(GlobalParam)obj;
						MyApp.saveLog("instance.pointTagList="+instance.pointTagList.size(),"globalparam.log");
						// The cleared list is not saved here, so the file keeps the old tags until
						// the next SaveObjectData call.
						if(!isSameDate(instance.lastPTTimer)){
							instance.pointTagList.clear();
							MyApp.saveLog("instance.pointTagList.clear() called ","globalparam.log");
						}
					}

				} catch (Exception e) {
				}
			}
			if(instance == null)
				instance = new GlobalParam();
			return instance;
		}
	}
	private static GlobalParam instance = null;
	
	/**
	 * True only when setLastFootDate ran earlier today in this process; after a restart
	 * strLastFootDate is empty again and this returns false.
	 */
	public static boolean isFootLineOk(){
		Log.e("NewGuidMapActivity", "isFootLineOk called isFootLineOk="+strLastFootDate);
		return getFootDate().equals(strLastFootDate);
	}
	
	public static void  setLastFootDate(){
		strLastFootDate=getFootDate();
		getInstance().SaveObjectData();
	}
	public static String getFootDate(){
		// The key combines Date's getYear (years since 1900), the zero-based getMonth and the day
		// of month; isFootLineOk only tests the keys for equality.
		Date date=new Date();
		return date.getYear()+"-"+date.getMonth()+"-"+date.getDate();
	}
	public static void addLastCoord(GeoCoordinate coord){
		// Null fixes are ignored. The newest fix goes to index 0, and the last entry is removed
		// first only when the list already holds more than iMaxBuffer items, so the size stops at
		// iMaxBuffer+1.
		if(coord!=null){
			if(coordList.size()>TracePointFilter.iMaxBuffer)
				coordList.remove(coordList.size()-1);
			coordList.add(0,coord);
			// Runs on every fix, but setFilterParas only recomputes on every twelfth call.
			setFilterParas(coordList);
		}
	}
	
	public static void checkAutoPlayStatus(){//定时检测，如果自动播放状态卡死，重置状态
		
		// A lastTtsPlayTimer of 0 means there is nothing to watch. Once more than ten minutes have
		// passed, playback and the lock are forced idle and the timestamp is cleared, so the reset
		// fires once per recorded play.
		long timer=System.currentTimeMillis();
		if(lastTtsPlayTimer>0){
			if(timer-lastTtsPlayTimer>MaxAutoPlayIdleTimer){
				resetPlayStatus();
				lastTtsPlayTimer=0;
			}
		}
	}
	/**
	 * Calls stopSpeak on the TTS service when either that service or the shared RingPlayer is
	 * playing, then drops playLock to state 0 only if it was preparing or playing.
	 */
	public static void  resetPlayStatus(){
		MyApp.saveLog("checkAutoPlayStatus() called 同时 重置播报状态","autoTourControl.log");
		if(MyApp.getInstance().getTtsServcie().getState()==TtsServcie.PLAYING_STATE||RingPlayer.getShareRingPlayer().state()==RingPlayer.PLAYING_STATE)
		   MyApp.getInstance().getTtsServcie().stopSpeak();
	    if(playLock.getState()==AutoPlayLock.PLAYING_STATE||playLock.getState()==AutoPlayLock.PREPARE_PLAY_STATE)
		   playLock.setState(0);
	}
	
	public static boolean isLiveVoice() {
		return bIsLiveVoice;
	}
	/**
	 * Defaults to true and lives for the process only.
	 */
	private static boolean bIsLiveVoice = true;
	public static void setIsLiveVoice(
			boolean bIsLiveVoiceInput) {
		Log.v(TAG, " GlobalParam bIsLiveVoiceInput = " + bIsLiveVoiceInput);
		bIsLiveVoice = bIsLiveVoiceInput;
	}

	 public static int getCurrentAppType(){
		 // Starts from world mode, scans the top level of the assets for main.xml (case ignored)
		 // and switches to single mode on a match. If listing the assets throws, world mode stays.
		 // Later calls return the cached value without scanning again.
		 if(Current_App_Type<1){//首次get时执行一次验证
			 Current_App_Type=App_Type_World_Mode;
			 try {
				String filelist[]=MyApp.getInstance().getAssets().list("");
				if(filelist!=null){
					for(int i=0;i<filelist.length;i++){
						if(filelist[i].equalsIgnoreCase("main.xml")){
							Current_App_Type=App_Type_Single_Mode;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
		 }

		 return Current_App_Type;
	 }
	 
	//按名称生成新景点的分组ID，从1000开始
	public static int getNewSpotId(String spotName,String markerName){
		// Hashing spotName+markerName maps the same pair to the same ID within a process. For
		// example, the first new pair gets 1000, a second pair gets 1001, and asking for the first
		// pair again returns 1000. The list is static, so IDs depend on the order in which pairs
		// are seen after start.
		Log.e("test", "getNewSpotIdID："+markerName+" spotName: "+spotName);
		String md5=MD5Util.getStringMd5(spotName+markerName);
		int index=newSpotList.indexOf(md5);
		if(index==-1){
			newSpotList.add(md5);
			index=newSpotList.size()-1;
			Log.e("test", "生成标注分组ID："+(index+1000)+" md5: "+md5);
		}
		return index+1000;
	}
			    
	/**
	 * Steps run in order: retry a parked tip for the same tour (otherwise drop it), record walk
	 * mode from status, then, only when the tour ID differs from lastITData, build a tip with a
	 * 1800000 ms (30 min) window from the new and previous data and speak it unless isRecentPlayed
	 * finds a match. True means a tip was handed to SceneTipSpeakPo; that method may still skip it
	 * or park it.
	 */
	public boolean setAppAutoModePlayStatusBySpot(ITourData iTData,boolean status){
		if(iTData==null)return false;
		MyApp.saveLog(" setAppAutoModePlayStatusBySpot called "+iTData.getTourName()+" status="+status, "radius.log");
		  boolean isPlayNew=false;
		  if(poPending!=null){
			  // The retry passes isPending true, so success clears poPending instead of moving the
			  // dead area.
			  if(poPending.getITourData().getTourId()==iTData.getTourId()){
				 SceneTipSpeakPo(poPending,true);
				 isPlayNew=true;
			  }else{
				 poPending=null; 
			  }
              
		  }
		   // status also serves as walk mode, which getAppPlayRadius, getPointTag and addPointTag
		   // read.
		   setWalkMode(status);
			if(lastITData==null||iTData.getTourId()!=lastITData.getTourId()){//更换场景
				if(status==true){//进入场景
					// On entering a tour of type 2, checkAndSubmitWOQUGUO is called with its id
					// and type.
					if(iTData.getTourType()==2){
						MyApp.saveLog("我们到了这个景区 name="+iTData.getTourName(), "mainactivity.log");
						MyApp.checkAndSubmitWOQUGUO(iTData.getId(), iTData.getTourType());
					}
				}
					// lastITData is replaced before the history check, so a later call with the
					// same tour ID skips this block even when the tip was suppressed.
					BorderPlayObject po=new BorderPlayObject(iTData,lastITData,1800000L);
					lastITData=iTData;
					boolean b=isRecentPlayed(po);
					if(!b){
						MyApp.saveLog(" SceneTipSpeakPo called "+po.getITourData().getTourName(), "radius.log");
						SceneTipSpeakPo(po,false);
						isPlayNew=true;
					}
				}
			return isPlayNew;
	}
	
	/**
	 * Speaks the text from getSpeakText(10) only when isValidArea passes and the text is not
	 * empty. If neither the TTS service nor playLock is busy, it starts the voice, then either
	 * clears poPending (for a retry) or moves the dead area (for a fresh tip). Otherwise it parks
	 * po in poPending, replacing any tip parked earlier. When isValidArea fails, the tip is
	 * neither spoken nor parked.
	 */
	private static void SceneTipSpeakPo(BorderPlayObject po,boolean isPending){
		
		if(isValidArea()){
			
		String strText=po.getSpeakText(10);
		if(!strText.equals("")){
			MyApp.saveLog("---------------> strText =  "+strText, "radiusspot.log");
			MyApp.saveLog("---------------> getTtsServcie().getState() =  "+MyApp.getInstance().getTtsServcie().getState(), "radius.log");
			// Busy means the TTS service is playing or the lock is preparing or playing;
			// RingPlayer is not checked here, unlike in resetPlayStatus.
			if((MyApp.getInstance().getTtsServcie().getState()!=TtsServcie.PLAYING_STATE)&&(playLock.getState()!=AutoPlayLock.PREPARE_PLAY_STATE)&&(playLock.getState()!=AutoPlayLock.PLAYING_STATE)){
				MyApp.saveLog("---------------> 已经有空档了，播报进入或者离开景区提示 ", "radius.log");
				
				MyApp.saveLog("call startTrueVoicePlayByText from SceneTipSpeakPo", "autoWorldPlayMode.log");
				MyApp.getInstance().getTtsServcie().startTrueVoicePlayByText(strText);
				
				if(isPending){
					poPending=null;
				}else{
				  // Only fresh tips move the reference point, so another tip within 30 m of this
				  // spot is blocked by isValidArea.
				  setDeadArea();
				}
			}else{
				MyApp.saveLog("---------------> 因为有其他景区景点在播放，先把这次播放缓存一下，等下一次有空挡了，再播放", "radius.log");
				poPending=po;
			}
		}
		}
	}
	/**
	 * At most one parked tip at a time, held for the process only.
	 */
	private static BorderPlayObject poPending=null;
	
	/**
	 * History used by isRecentPlayed, kept oldest first; static, so it lasts for the process only.
	 */
	public static List<BorderPlayObject> playHistoryList=new ArrayList<BorderPlayObject>();
	
	private boolean isRecentPlayed(BorderPlayObject po){//如果最近播报过返回true
		// Rebuilds the history in one pass. Entries whose time window still covers po are kept,
		// and older ones are logged and dropped. A kept entry that isSame as po returns true at
		// once and leaves the list untouched. Otherwise po is appended and the list is replaced.
		List<BorderPlayObject>playHistoryListTmp=new ArrayList<BorderPlayObject>();
		for(int i=0;i<playHistoryList.size();i++){
			BorderPlayObject poTmp=playHistoryList.get(i);
            if(playHistoryList.get(i).isInTimeWindow(po)){
            	if(poTmp.isSame(po))
            		return true;
            	else{
            		playHistoryListTmp.add(poTmp);
            	}
            }else{//超出时间窗口，丢弃
            	MyApp.saveLog(i+" > "+poTmp.print(), "radiusplay.log");
            }
		}
		playHistoryListTmp.add(po);
		playHistoryList.clear();
		playHistoryList.addAll(playHistoryListTmp);
		SaveObjectData();
		return false;
	}
	
	public static ArrayList<Integer> arrayTourId=new ArrayList<Integer>();
	private static SceneObject soLastScene=null;
	private static boolean bLastEnterScene=false;
	
	/**
	 * Passing null makes the next setAppAutoModePlayStatusBySpot call treat any tour as a change
	 * of scene.
	 */
	public void setLastITData(ITourData itLast){
		lastITData=itLast;
	}
	
	private static ITourData lastITData=null;
	
	/**
	 * Position where the last fresh tip was spoken; null until isValidArea first sees a valid fix.
	 */
	private static GeoCoordinate coorDead=null;
	
	private static void setDeadArea(){
		// Copies the current rough position into coorDead. SceneTipSpeakPo calls it only after
		// isValidArea returned true, and that call has already created coorDead.
		GlobalParam mGlobalParam=getInstance();
		coorDead.setLatitude(mGlobalParam.getLocationRough().getLatitude());
		coorDead.setLongitude(mGlobalParam.getLocationRough().getLongitude());
	}
	/**
	 * Coordinates within 0.01 of zero, which includes the (0,0) no-fix value, count as invalid.
	 * The first valid call only seeds the reference point and returns true.
	 */
	private static boolean isValidArea(){//距上一次播放的地点不足30米时返回false，屏蔽重复播报
		boolean isValid=true;
		GlobalParam mGlobalParam=getInstance();
		GeoCoordinate coord=mGlobalParam.getLocationRough();

		if(Math.abs(coord.getLatitude())<0.01||Math.abs(coord.getLongitude())<0.01)
			isValid=false;
		else{
			double dCurrLat=coord.getLatitude();
			double dCurrLng=coord.getLongitude();
			
			if(coorDead==null){
				coorDead=new GeoCoordinate(dCurrLat,dCurrLng);
			}else{
				float[] results = new float[1];
				// Location.distanceBetween gives metres; for example, 25 m from coorDead returns
				// false and 40 m returns true.
				Location.distanceBetween(dCurrLat, dCurrLng, coorDead.getLatitude(), coorDead.getLongitude(), results);
				double distance = results[0];
				if(distance<30){
					isValid=false;
				}
			}
		}
		return isValid;
	}
	/**
	 * Freshness limit in ms for both GPS and wifi fixes, shared by getLocationRough,
	 * locationReady_rough and locationReady_gps.
	 */
	public static final int MaxFilterTimer=300000;//五分钟
	public static final int MaxGPSTimeOut=30000;
	
	/**
	 * Starts at 0 and is held for the process only; getAppPlayRadius multiplies it by 1000.
	 */
	public static float getAppAutoModePlayDist(){
		Log.e("GMap", "getAppAutoModePlayDist fAppAutoModePlayDist="+fAppAutoModePlayDist);
		
		return fAppAutoModePlayDist;
	}
	
	private static float fAppAutoModePlayDist=0;
	
	public static void setAppAutoModePlayDist(float dist){
		Log.e("GMap", "setAppAutoModePlayDist dist="+dist);
		fAppAutoModePlayDist=dist;
	}

	/**
	 * Clamps the value to 1..10 (0 becomes 1, 15 becomes 10), commits it synchronously to
	 * "ifremind" and updates the cache, so the getter does not need to reread it.
	 */
	public static void setAppDriveAutoPlayDist(int dist){
		int val;
		if(dist<1){
			val=1;
		}else if(dist>10){
			val=10;
		}else{
			val=dist;
		}
		SharedPreferences sp =MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(AUTO_PLAY_DIST_TAG, val); // value to store
		editor.commit();		
		appDriveAutoPlayRadius=val;
	}
	/**
	 * Walk mode gives 0; otherwise the result is the auto-mode distance times 1000, truncated, so
	 * 1.5 gives 1500. The drive radius is not used here.
	 */
	public static int getAppPlayRadius(){
		int step;
		 if(isWalkMode()){
			step=0;
		}else{
			step=(int)(getAppAutoModePlayDist()*1000);
		}
		 return step;
	}
	public static int getAppDriveAutoPlayRadius(){
		// The first call reads the stored value, with a default of 1 when nothing was saved.
		if(appDriveAutoPlayRadius<0){
			appDriveAutoPlayRadius=MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE).getInt(AUTO_PLAY_DIST_TAG,1);
		}
				
		return appDriveAutoPlayRadius;
	}
	
	  public static DownImageObject createDownImageObject(String context){
			DownImageObject mDownImageObject=null;
			if(context.startsWith("http://")){
				String md5 = null;
				String type = null;
				int indexOf = context.indexOf("md5=");
				if(indexOf != -1)
				{
					int start = indexOf + "md5=".length();
					int end = indexOf + "md5=".length() + 32;
					try
					{
						// substring throws when fewer than 32 characters follow md5=; the
						// exception is printed and md5 stays null, which selects the whole-URL
						// fallback.
						md5 = context.substring(start, end);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}

				}
				indexOf = context.indexOf("type=");
				if(indexOf != -1)
				{
					int start = indexOf + "type=".length();
					int end = indexOf + "type=".length() + 1;
					try
					{
						// Only one character is taken, so type=12 yields "1".
						type = context.substring(start, end);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}

				}
				mDownImageObject=new DownImageObject();
				if(md5==null||type==null){//不包含md5和type时，用整个地址的md5，类型为2
					mDownImageObject.md5=MD5Util.getStringMd5(context);
					mDownImageObject.type=2;
					mDownImageObject.savePath=DefinitionAdv.getImageSavePath(mDownImageObject.md5, mDownImageObject.type);
					
				}else{
					mDownImageObject.md5=md5;
					mDownImageObject.type=DataLoad.getIntVal(type);
					mDownImageObject.savePath=DefinitionAdv.getImageSavePath(md5, mDownImageObject.type);
Log.e("newTest3", "md5="+md5+"  type="+type+" savePath "+mDownImageObject.savePath);		
				}
			}else if(context.length()==32){
				mDownImageObject=new DownImageObject();
				// A bare MD5 is treated as type 2 in both the download URL and the save path.
				mDownImageObject.downUrl=NetWorkTools.getImageUrl() + "type=2&md5="+context;
				mDownImageObject.md5=context;
				mDownImageObject.type=2;
				mDownImageObject.savePath=DefinitionAdv.getImageSavePath(context, mDownImageObject.type);
			}
			return mDownImageObject;
		}
	  
	  public static void tourDataUpdate(int type){
		  // Nothing is sent when checkNetworkStatus returns 0. Otherwise a background thread
		  // builds a query string with the device id, package, version name, time, scene-area
		  // status, type, GPS state, model without spaces, UMeng id and audio play mode, and
		  // passes it to ShareClient.getbackdata. The caller gets no result.
		  if(MyApp.checkNetworkStatus()!=0){
					// Copied into a final local so the anonymous Runnable can capture it.
					final int typefinal=type;
					new Thread(new Runnable(){
						@Override
						public void run() {
							String url = NetWorkTools.getDigestUrl() + "TourUpdate?";
							url = url + "id=" + MyApp.getInstance().getDeviceId_2();
							url = url +"&p="+MyApp.getInstance().getPackageName();
							// If the version lookup fails, only the v parameter is left out and
							// the rest is still sent.
							try {
								url = url +"&v="+MyApp.getInstance().getPackageManager().getPackageInfo(MyApp.getInstance().getPackageName(), 0).versionName;
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							url = url +"&time="+System.currentTimeMillis();
							int status = 0;
							if (LocalLocationService.getSceneArea())
								status = 1;
							url = url +"&status="+status;
							url +="&type="+typefinal;
							if(GeoUtils.gpsIsOpen()){
								url = url +"&gps="+1;
							}else{
								url = url +"&gps="+0;
							}
							url = url +"&model="+Build.MODEL.replace(" ", "");
							url = url +"&umeng="+MyApp.getInstance().getUMengId();
							url = url +"&audio="+PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);
							ShareClient.getbackdata(url);	
						}
					}).start();
				}
	  }
	/**
	 * -2 means not loaded yet; -1 is what getAppLastMap returns when nothing was stored.
	 */
	private static int lastMap=-2;
	public static void setAppLastMap(int type){
		  SharedPreferences sp =MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE);
		  SharedPreferences.Editor editor = sp.edit();
		  editor.putInt("Last_Location_Map", type); // value to store
		  editor.commit();		
		  lastMap=type;
	}
	public static int getAppLastMap(){
	  if(lastMap==-2){
         SharedPreferences sp =MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE);
         lastMap=sp.getInt("Last_Location_Map", -1);
	  }
		return lastMap;
	}
	
	/**
	 * Cached show flags; initialShowSpots explains where their defaults come from.
	 */
	private static boolean isShowCommonSpot=true;
	private static boolean isShowPeripherySpot=true;
	
	/**
	 * Writes to preferences, then sets the marker to -1 so the next getShowCommodSpot rereads
	 * preferences rather than the cache.
	 */
	public static void setShowCommodSpot(boolean status){
		  SharedPreferences sp =MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE);
		  SharedPreferences.Editor editor = sp.edit();
		  editor.putBoolean(SHOW_COMMOD_STATUS_TAG, status); // value to store
		  editor.commit();		
		  isShowCommonSpot=status;
		  isSetCommodSpot=-1;
	}
	public static boolean getShowCommodSpot(){
		
		  // With nothing stored, the spots are shown (default true).
		  if(isSetCommodSpot<0){
	         SharedPreferences sp =MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE);
	         isShowCommonSpot=sp.getBoolean(SHOW_COMMOD_STATUS_TAG, true);
		  }
		return isShowCommonSpot;
	}

	/**
	 * Same write-through pattern as setShowCommodSpot, for the periphery flag.
	 */
	public static void setShowPeripherySpot(boolean status){
		Log.v("commonsetting", "setShowPeripherySpot status = "+status);
		  SharedPreferences sp =MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE);
		  SharedPreferences.Editor editor = sp.edit();
		  editor.putBoolean(SHOW_PERIPHERY_STATUS_TAG, status); // value to store
		  editor.commit();		
		  isShowPeripherySpot=status;
		  isSetPeripherySpot=-1;
	}
	public static boolean getShowPeripherySpot(){
		
		  if(isSetPeripherySpot<0){
	         SharedPreferences sp =MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE);
	         isShowPeripherySpot=sp.getBoolean(SHOW_PERIPHERY_STATUS_TAG, true);
		  }
		return isShowPeripherySpot;
	}
	
	/**
	 * A stored preference wins; otherwise the string resource decides, where "no" in any case
	 * means hide and any other text means show. Both results are written back, so after the first
	 * run the preferences always hold both keys and the resource values no longer matter.
	 */
	public static void initialShowSpots(Context context){
		 SharedPreferences sp =MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE);
		 String strshowcommodspot=context.getResources().getString(R.string.showcommodspot);
		 boolean bCommod;//在配置文件中的配置
		 if(strshowcommodspot.toLowerCase().equals("no")){
			 bCommod=false;
		 }else{
			 bCommod=true;
		 }
         isShowCommonSpot=sp.getBoolean(SHOW_COMMOD_STATUS_TAG, bCommod);
         setShowCommodSpot(isShowCommonSpot);
         
		 String strshowperipheryspot=context.getResources().getString(R.string.showperipheryspot);
		 boolean bPeriphery;//在配置文件中的配置
		 if(strshowperipheryspot.toLowerCase().equals("no")){
			 bPeriphery=false;
		 }else{
			 bPeriphery=true;
		 }
		 isShowPeripherySpot=sp.getBoolean(SHOW_PERIPHERY_STATUS_TAG, bPeriphery);
		 setShowPeripherySpot(isShowPeripherySpot);
	}
	/**
	 * Set from the status argument of setAppAutoModePlayStatusBySpot and never persisted.
	 */
	private static boolean bWalkMode=false;
	public static boolean isWalkMode(){
		return bWalkMode;
	}
	public static void setWalkMode(boolean status){
		bWalkMode=status;
	}
	public static void setAppAutoPlay(boolean status,boolean bSetSharedPref){
		// With bSetSharedPref false the change stays in memory only. Either way the marker becomes
		// 0, so from then on getAppAutoPlay returns this in-memory value instead of rereading
		// preferences.
		isAutoPlay=status;
		if(bSetSharedPref){
		  SharedPreferences sp =MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE);
		  SharedPreferences.Editor editor = sp.edit();
		  editor.putBoolean(SCENE_AUTO_PLAY_STATUS_TAG, status); // value to store
		  editor.commit();		
		}
		isSetAutoPlay=0;
	}
	public static boolean getAppAutoPlay(){
		
		  // Until setAppAutoPlay runs, each call rereads the preference, with a default of true.
		  if(isSetAutoPlay<0){
	         SharedPreferences sp =MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE);
	         isAutoPlay=sp.getBoolean(SCENE_AUTO_PLAY_STATUS_TAG, true);
		  }
		return isAutoPlay;
	}
	public static boolean isAppAutoPlaySet(){
		// Tells "never chosen" apart from a stored false; getAppAutoPlay cannot do this because it
		// defaults to true.
		SharedPreferences sp =MyApp.getInstance().getSharedPreferences("ifremind", MyApp.getInstance().MODE_PRIVATE);
		return sp.contains(SCENE_AUTO_PLAY_STATUS_TAG);
	}
	
	public static boolean AppSceneDensityIsOk(){//true 代表密度够了，false代表密度不够了
		// World mode always returns true. Otherwise the main tour data must be a CityObject or
		// SceneObject whose density is above 30; a density of exactly 30, missing data or any
		// other type gives false.
		boolean res=true;
		if(getCurrentAppType()!=App_Type_World_Mode){

			ITourData td=MyApp.getInstance().getMainTourData();
			
			if(td!=null){
				if(td instanceof CityObject){
					CityObject obj=(CityObject)td;
					if(obj.getCity_densitys()<=30){
						res=false;
					}
				}else if(td instanceof SceneObject){
					SceneObject obj=(SceneObject)td;
					if(obj.getScene_densitys()<=30){
						res=false;
					}
				}else{
					res=false;
				}
			}else{
				res=false;
			}
		}
		return res;
	}
	/**
	 * -1 marks values not yet read from main.xml, and each getter calls readSceneMain while its
	 * value is negative. In world mode readSceneMain reads nothing, so the values stay -1 and
	 * every call tries again.
	 */
	private static int AppMainFileNumCode=-1;
	private static int AppMainAudioFileNumCode=-1;
	private static int AppMainVersionCode=-1;
	private static int AppMainSceneType=-1;
	private static int AppMainSceneId=-1;
	private static boolean AppMainConfigRead=false;
	/**
	 * Start at 999, outside any valid coordinate range, until readSceneMainConfig parses cfg.xml.
	 */
	public static double AppMainCenterLat=999;
	public static double AppMainCenterLng=999;
    public static float AppMainMapZoom=-1;
    public static String recommendAppPackageName="";
    public static String recommendAppName="";
    public static String recommendAppDescription="";
    public static boolean webviewLoadFinish=false;
	
	public int  getAppMainFileNumCode(){
		if(AppMainFileNumCode<0){
			readSceneMain();
		}
		return AppMainFileNumCode;
	}
	
	public int  getAppMainAudioFileNumCode(){
		if(AppMainAudioFileNumCode<0){
			readSceneMain();
		}
		return AppMainAudioFileNumCode;
	}
	
	public int getAppMainVersionCode(){
		if(AppMainVersionCode<0){
			readSceneMain();
		}
		return AppMainVersionCode;
	}
	public int getAppMainSceneId(){
		if(AppMainSceneId<0){
			readSceneMain();
		}
		return AppMainSceneId;
	}
	
	public int getAppMainTourId(){
		// Rereads main.xml if either the type or the id is unset, then combines the two through
		// TourDataTool.getTourDataId.
		if(AppMainSceneId<0||AppMainSceneType<0){
			readSceneMain();
		}
		return TourDataTool.getTourDataId(AppMainSceneType, AppMainSceneId);
	}
	
	public  boolean isMainObject(ITourData iTData){
		// Only a SceneObject can match; a CityObject whose id equals the main id still returns
		// false.
		boolean isRight=false;
		
		if(iTData instanceof SceneObject){
			SceneObject soTmp=(SceneObject)iTData;
			if(soTmp.getScene_id()==getAppMainSceneId()){
				isRight=true;
			}
		}
		return isRight;
	}
	
	public int getAppMainSceneType(){
		// The first call in a process also reads cfg.xml and recommend.xml. The flag is set before
		// reading, so a failed parse is not retried.
		if(AppMainSceneType<0){
			readSceneMain();
		}
		if(!AppMainConfigRead){
			AppMainConfigRead=true;
			readSceneMainConfig();
			readRecommendConfig();
		}
		return AppMainSceneType;
	}
	
	public static String getXmlTag(Document doc,String tag){
		// Returns the text of the first element with the tag, or "" when doc is null or the tag is
		// absent. An empty element has no first child, so getNodeValue then throws a
		// NullPointerException, which the reading methods below catch.
		String info="";
		if(doc!=null){
			 NodeList nodeList = doc.getElementsByTagName(tag);  
			 if(nodeList.getLength()>0)
				 info=nodeList.item(0).getFirstChild().getNodeValue();  
		}
		return info;
	}
	//推荐应用的
	private void readRecommendConfig() {
		
		// Runs only outside world mode and fills the three recommendation fields from
		// recommend.xml, turning "#*#" in the description into a CRLF line break. A missing file
		// or a parse error is printed and leaves any field not yet assigned at its previous value,
		// which starts as "".
		if(GlobalParam.getCurrentAppType()!=GlobalParam.App_Type_World_Mode){
			 try{
				 InputStream in = MyApp.getInstance().getAssets().open("recommend.xml");
				 if(in!=null){
			    	  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			    
			    	 DocumentBuilder builder=factory .newDocumentBuilder();
			    	 Document doc = builder.parse(in); 
			    	 recommendAppPackageName=getXmlTag(doc, "pkg_name");
			    	 recommendAppName=getXmlTag(doc, "name");
			    	 recommendAppDescription=getXmlTag(doc,"description").replace("#*#","\r\n");
			    	 Log.e("test", "readRecommendConfig name "+recommendAppName+" recommendAppPackageName "+recommendAppPackageName+" description "+recommendAppDescription);
			    	  in.close();  
				 }
			}catch(Exception e){
				  e.printStackTrace();
			}
		}		
	}

	//主场景配置文件cfg.xml
	private void readSceneMainConfig(){
		// Runs only outside world mode. A missing tag yields "", so parseDouble throws and the
		// error is printed. Fields are assigned in the order lat, lng, zoom, so a failure on lng
		// leaves lat already updated.
		if(GlobalParam.getCurrentAppType()!=GlobalParam.App_Type_World_Mode){
			 Log.e("devtag", "readSceneMainConfig 0 ");
			 try{
				 Log.e("devtag", "readSceneMainConfig 1 ");
				 InputStream in = MyApp.getInstance().getAssets().open("cfg.xml");
				 Log.e("devtag", "readSceneMainConfig 2 ");
				 if(in!=null){
					 Log.e("devtag", "readSceneMainConfig 3 ");
			    	  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			    
			    	 DocumentBuilder builder=factory .newDocumentBuilder();
			    	 Document doc = builder.parse(in); 
			    	 String lat=getXmlTag(doc, "center_lat");
			    	 String lng=getXmlTag(doc, "center_lng");
			    	 String zoom=getXmlTag(doc, "zoom");
			    	 Log.e("devtag", "readSceneMainConfig lat "+lat+" lng "+lng+" zoom "+zoom);
			    	 AppMainCenterLat=Double.parseDouble(lat);
			    	 AppMainCenterLng=Double.parseDouble(lng);
			    	 AppMainMapZoom=Float.parseFloat(zoom);
			    	  in.close();  
				 }
			}catch(Exception e){
				  e.printStackTrace();
			}
		}
	}	
	
	private void readSceneMain(){

		// The id tag of main.xml holds underscore-separated numbers: type_sceneId_version_fileNum,
		// with an optional fifth audio number. For example, "2_15_3_40" sets type 2, scene 15,
		// version 3 and file number 40, and leaves the audio code at -1. With fewer than four
		// parts nothing changes.
		if(GlobalParam.getCurrentAppType()!=GlobalParam.App_Type_World_Mode){
			 try{
				 InputStream in = MyApp.getInstance().getAssets().open("main.xml");
				 String idStr=FileHandler.parseByTagSingle(in, "id");
				 String[] list=idStr.split("_");
				 if(list.length>=4){
					 AppMainSceneType=Integer.parseInt(list[0]);
					 AppMainSceneId=Integer.parseInt(list[1]);
					 AppMainVersionCode=Integer.parseInt(list[2]);
					 AppMainFileNumCode=Integer.parseInt(list[3]);
					 if(list.length==5){
						 AppMainAudioFileNumCode=Integer.parseInt(list[4]);
					 }
				 }
				 in.close();
			}catch(Exception e){
				  e.printStackTrace();
			}
		}
		
	}
	
	private static int AppVersionCode=-1;
	
	//返回当前APP版本号，必须数字
	public static int getAppVersionCode(){
		// World mode caches 0. Otherwise the version tag is read from the brief file in the main
		// city or scene folder, chosen by the class of the main tour data. If the value does not
		// parse, it stays -1 and later calls try again.
		if(AppVersionCode<0){
			if(getCurrentAppType()==App_Type_World_Mode){
				AppVersionCode=0;
			}else{
				ITourData td=MyApp.getInstance().getMainTourData();
				String strBriefPath="";
				if(td!=null){
					if(td instanceof CityObject){
						 CityObject object = (CityObject)td ;
						 strBriefPath = DefinitionAdv.getCityPath(getInstance().getAppMainSceneId()) + DefinitionAdv.SUMMERPALACE_BRIEF_IMAGES_FILE;
					}else if(td instanceof SceneObject){
						 SceneObject object = (SceneObject)td;
						 strBriefPath = DefinitionAdv.getScenePath(getInstance().getAppMainSceneId()) + DefinitionAdv.SUMMERPALACE_BRIEF_IMAGES_FILE;
					}
				}

				String versionCode=FileHandler.parseByTagSingle(strBriefPath, "version");
				try {
					AppVersionCode=Integer.parseInt(versionCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return AppVersionCode;
	}
	
	private static String AppSearchKey=null;
	
	public static String getAppSearchKey(){
		// Returns "" when no key has been set, so callers never get null.
		if(AppSearchKey==null){
			AppSearchKey="";
		}
		
		return AppSearchKey;
	}
	
	/**
	 * With iSetStep 10, setFilterParas recomputes on every twelfth fix; dCutPct 0.5 picks the
	 * middle sorted accuracy as the threshold.
	 */
	private static int iSetStep=10;
	private static int iCounter=0;
	private static double dCutPct=0.5;
	private static GeoCoordinate sceneSouthWestCoord=null;
	private static GeoCoordinate sceneCenterCoord=null;
	private static void setFilterParas(ArrayList<GeoCoordinate> list){
		// The counter is compared before it is incremented, so values 0 through 11 are seen and
		// the twelfth call triggers. The buffered accuracies are sorted with SortAccurary. The
		// entry at index size*0.5 becomes the threshold, and the mean of the entries before it
		// becomes the gap; both go to TracePointFilter. For example, four sorted entries a,b,c,d
		// give index 2, threshold c and gap (a+b)/2.
		if(iCounter++>iSetStep){
			iCounter=0;
			ArrayList<Integer> iList=new ArrayList<Integer>();
			int i=0;
			for(i=0;i<list.size();i++){
				iList.add(list.get(i).getAccuracy());
			}
			Collections.sort(iList,new SortAccurary());
			// The index is truncated, so five entries give index 2 and the two entries before it
			// form the average.
			int iIndex= (int)(iList.size()*dCutPct);
			if(iIndex<0)iIndex=0;
			if(iIndex>=iList.size())iIndex=iList.size()-1;
			i=0;
			int iCount=0;
			int iGapSum=0;
			double dGap=0;
			for(i=0;i<iIndex;i++){
				iCount++;
				iGapSum=iGapSum+iList.get(i);
			}
			dGap=(double)iGapSum/iCount;
			
			TracePointFilter.locationPoint_parameter_reset(iList.get(iIndex).intValue(),dGap);			
		}
	}
	public static GeoCoordinate getLastCoord(){
		// Newest fix, or null when none has been recorded.
		return coordList.size()<1?null:coordList.get(0);
	}
	public static boolean isSameDate(long timer) { 
		// Days are compared by formatting both times with DateUtil.dateFormatter, so the
		// granularity is whatever that formatter prints; case is ignored.
		String date=DateUtil.dateFormatter.format(new Date(System.currentTimeMillis()));
		String oldDate=DateUtil.dateFormatter.format(new Date(timer));
		MyApp.saveLog("isSameDate date "+date+"  oldDate "+oldDate, "globalparam.log");
		return date.equalsIgnoreCase(oldDate);
	}
	/**
	 * Last GPS fix and its time, set through the synchronized setters. They are saved with the
	 * instance, so a reloaded fix fails the five-minute check in locationReady_gps once it is old.
	 */
	private double lastLat = 0.0;
	private double lastLng = 0.0;
	private long lastTimer = 0;
	private long lastGpsTimer=0;
	public synchronized double getLastLat() {
		return lastLat;
	}
	public synchronized void setLastLat(double lastLat) {
		Log.v("mylocation", "GlobalParam setLastLat called lastLat="+lastLat);

		this.lastLat = lastLat;
	}
	public synchronized double getLastLng() {
		return lastLng;
	}
	public synchronized void setLastLng(double lastLng) {
		this.lastLng = lastLng;
	}
	public synchronized long getLastTimer() {
		return lastTimer;
	}
	public synchronized void setLastTimer(long lastTimer) {
		this.lastTimer = lastTimer;
	}
	
	public void changeEvent() {
		// Sends a broadcast whose action is the package name; receivers registered for that action
		// get it.
		Intent mIntent=new Intent(MyApp.getInstance().getPackageName());
		MyApp.getInstance().sendBroadcast(mIntent);
	}
	
	/**
	 * Map view cache saved with the instance and exported by getMapCacheParam; lastUseLat and
	 * lastUseLng stay 999 until set.
	 */
	private boolean isSetCache=false;
	private float lastMapZoom=0;
	private double lastUseLat=999;
	private double lastUseLng=999;
	private long lastCacheTimer=0;
	private int lastMapType=2;
	
	/**
	 * Transient, so it reads 0 after a reload; getLastAccuracy also zeroes it an hour after the
	 * last GPS fix.
	 */
	private transient int lastAccuracy=0;
	private int lastLocationType=1;
	
	public int lastTourLineTourID=-1;
	private String lastTourLineName="";

	private boolean AbsentCityPlayStatus=false;

	/**
	 * Spots already hit for playback, newest first, saved with the instance. lastPTTimer records
	 * the last insert or replace, so getInstance can drop tags from an earlier day.
	 */
	private ArrayList<PointTag> pointTagList=new ArrayList<PointTag>();
	private long lastPTTimer=0;
	public ArrayList<PointTag> getPointTagList(){
		// The new list holds the same PointTag objects, so callers can add or remove entries
		// without touching pointTagList, but changes to a tag are shared.
		ArrayList<PointTag> list=new ArrayList<PointTag>();
		for(int i=0;i<pointTagList.size();i++){
			list.add(pointTagList.get(i));
		}
		return list;
	}
	public void clearPointTagList(){
		pointTagList.clear();
		SaveObjectData();
	}
	public boolean removeForId(int tourId){
		// Removes only the first tag with this id and saves; returns false without saving when no
		// tag matches.
		for(int i=0;i<pointTagList.size();i++){
			PointTag tmp=pointTagList.get(i);
			if(tmp.getTagId()==tourId){
				pointTagList.remove(i);
				SaveObjectData();
				return true;
			}
		}
		return false;
	}
	public void addManualSpotPlayItem(ITourData td){
		// The tag's speech status is false, so addPointTag only inserts it when no tag with that
		// id exists yet.
		if(td!=null){
			PointTag mPointTag=new PointTag();
			mPointTag.setTagId(td.getTourId());
			mPointTag.setPlayName(td.getTourName());
			mPointTag.setSpeechStatus(false);//默认为未命中，不播放
			mPointTag.setDist(td.getToSelfDistance());
	    	getInstance().addPointTag(mPointTag);
		}
	}
	
	public PointTag getPointTag(int id){
		// Only the first tag with this id is examined. It is returned when its speech status is
		// true and the flag for the current mode is set: the in-scene flag in walk mode, the
		// out-of-scene flag otherwise. Every other case returns null.
		for(int i=0;i<pointTagList.size();i++){
			if(pointTagList.get(i).getTagId()==id){
				if(pointTagList.get(i).getSpeechStatus()) {
					MyApp.saveLog("getPointTag id= "+id+" not null", "LogPT.txt");
					MyApp.saveLog("isWalkMode()= "+isWalkMode(), "LogPT.txt");
					MyApp.saveLog("tag insude= "+pointTagList.get(i).toString(), "LogPT.txt");
					if (isWalkMode() && pointTagList.get(i).getInSceneSpeech() == true) {
						MyApp.saveLog("pointTagList.get(i) returned ", "LogPT.txt");
						return pointTagList.get(i);
					}
					if (!isWalkMode() && pointTagList.get(i).getOutSceneSpeech() == true) {
						return pointTagList.get(i);
					}
					return null;
				} else {
					MyApp.saveLog("getPointTag id= "+id+" null", "LogPT.txt");
					break;
				}
			}
		}
		return null;
	}
	public void addPointTagNotification(int id){//给相同id的标签累加一次通知
		// Unlike the other lookups this updates every tag with the id, and it does not save, so
		// the counts reach disk only at a later SaveObjectData.
		for(int i=0;i<pointTagList.size();i++){
			if(pointTagList.get(i).getTagId()==id){
				pointTagList.get(i).addNotification();
			}
		}
	}
	public void addPointTag(PointTag tagIn){
		// Sets the flags on the caller's tag before storing it: out-of-scene always true, in-scene
		// true in walk mode or when the tour data for the id is found with a type other than 2. A
		// new id goes to the front. An existing id is replaced and moved to the front only when
		// the new tag's speech status is true. The flags stay changed even when the tag is not
		// stored.
		PointTag tag = tagIn;
		if(tag!=null){
			MyApp.saveLog("addPointTag getPlayName="+tagIn.getPlayName(), "LogPT.txt");
			tag.setOutSceneSpeech(true);
			if (isWalkMode()) {
				MyApp.saveLog("addPointTag isWalkMode() true set tag.setInSceneSpeech(true) ", "LogPT.txt");
				tag.setInSceneSpeech(true);
			} else {
				ITourData td = TourDataTool.getCompleteTourDataForId(tag.getTagId());
				if (td != null && td.getTourType() != 2) {
					MyApp.saveLog("addPointTag 不是 Scene时候， set tag.setInSceneSpeech(true) ", "LogPT.txt");
					tag.setInSceneSpeech(true);
				}
			}
		int index=-1;

		for(int i=0;i<pointTagList.size();i++){
			if(pointTagList.get(i).getTagId()==tag.getTagId()){
				index=i;
				break;
			}
		}
		   MyApp.saveLog("tag= "+tag.toString(), "LogPT.txt");
		if(index==-1){
			MyApp.saveLog("addPointTag add new tag= "+tag.getTagId(), "LogPT.txt");
			pointTagList.add(0,tag);
		}else{
			if(tag.getSpeechStatus()){//如果本次也命中
				pointTagList.remove(index);
				pointTagList.add(0,tag);
				MyApp.saveLog("addPointTag replace tag= "+tag.getTagId(), "LogPT.txt");
			}else{
				return ;//本次未命中，不替换已有标签
			}

		}
		// Stamped so the next getInstance can tell whether the saved tags are from today.
		lastPTTimer = System.currentTimeMillis();
		SaveObjectData();
		}
	}

	/**
	 * Writes the instance under TAG, the same key getInstance reads; failures are only printed.
	 * Being synchronized on the instance, it shares its lock with the location setters.
	 */
	public synchronized void SaveObjectData() {
		try {
			SerializabelUtil.SaveObject(DefinitionAdv.getMainfolder(), TAG, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void addNewSpotPlace(SpotPlace sp) {
		// Does nothing in world mode or when the main tour data is neither a CityObject nor a
		// SceneObject.
		if (sp != null) {
			Log.e("test", "addNewSpotPlace " + sp.getFoldername());
			if(getCurrentAppType()!=App_Type_World_Mode){
				ITourData td=MyApp.getInstance().getMainTourData();
				if(td instanceof CityObject){
					CityObject obj=(CityObject)td;
					obj.addOnsiteSpot(sp);
				}else if(td instanceof SceneObject){
					SceneObject obj=(SceneObject)td;
					obj.addOnsiteSpot(sp);
				}	
			}
		}
	}
	
	public SpotPlace getSpotPlaceForName(String name){
		// Searches all types (index 0) of the main tour, ignoring case; returns the first match or
		// null.
		ArrayList<SpotPlace> spotList=getSpotPlaces(0);
		for(int i=0;i<spotList.size();i++){
			if(spotList.get(i).getName().equalsIgnoreCase(name)){
				return spotList.get(i);
			}
		}
		return null;
	}
	
	public synchronized SpotPlace getSpotPlaceForUrl(String url){//按景点音频路径查找
		// Returns the first spot whose audio path equals url, ignoring case, or null.
		ArrayList<SpotPlace> spotList=getSpotPlaces(0);
		for(int i=0;i<spotList.size();i++){
			if(spotList.get(i).getSpotAudioPath().equalsIgnoreCase(url)){
				return spotList.get(i);
			}
		}
		return null;
	}
	
	public void readOnsiteData(){
		// Walks the onsite folder tree and turns each info file found into a spot through
		// getOnsiteObject.
		String baseFolder=DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
		getFiles(baseFolder);
	}
	
	private void getFiles(String filePath){
		// Depth-first walk; a folder that cannot be listed returns null from listFiles and is
		// skipped.
		File root=new File(filePath);
		File[] files=root.listFiles();
		if(files!=null){
			for(File file:files){
				if(file.isDirectory()){
					getFiles(file.getAbsolutePath());
				}else if(file.getName().endsWith(DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE)){
					getOnsiteObject(file);
				}
			}
		}
	}
	
	//读取现场采集的景点信息：已有景点则更新位置等信息，否则新建景点
	private void getOnsiteObject(File file){
		// Gson parses the JSON into onsiteObject, and a file that fails to parse is deleted. For
		// any id other than -1, the spot cache is searched first and then the explore cache. A
		// found spot gets its onsite folder name, position, type and radius overwritten, and an
		// explore spot is also passed to the main tour through exploreSpotChange. When nothing is
		// found, a new spot is built.
		if(file!=null){
			String json=FileUtil.readFileContext(file);
			Gson gson=new Gson();
			onsiteObject obj=null;
			try{
				obj=gson.fromJson(json, onsiteObject.class);
			}catch(Exception e){
				try{
					file.delete();
				}catch(Exception e1){
				}
				e.printStackTrace();
			}
			if(obj!=null){
				SpotPlace mSpotPlace=null;
				boolean isExploreSpot=false;
				if(obj.id!=-1){
					int spotTourId=obj.id+200000;
					ITourData td=TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, obj.id, 3);
					if(td!=null&&td instanceof SpotPlace){
						mSpotPlace=(SpotPlace)td;
					}
					if(mSpotPlace==null){
						td=TourDataTool.getTourDataForId(TourDataTool.allExploreCacheList, obj.id, 3);
						if(td!=null&&td instanceof SpotPlace){
							mSpotPlace=(SpotPlace)td;
						}
						if(mSpotPlace!=null){
							isExploreSpot=true;
						}
					}
				}
				if(mSpotPlace!=null){
					mSpotPlace.setOnsiteName(new File(file.getParent()).getName());
					mSpotPlace.setLat(obj.lat);
					mSpotPlace.setLon(obj.lng);
					mSpotPlace.setType(obj.type);
					mSpotPlace.setRadius(obj.radius);
					ITourData td=MyApp.getInstance().getMainTourData();
					if(isExploreSpot&&td!=null){
						if(td instanceof CityObject){
							CityObject obj2=(CityObject)td;
							obj2.exploreSpotChange(mSpotPlace);
						}else if(td instanceof SceneObject){
							SceneObject obj2=(SceneObject)td;
							obj2.exploreSpotChange(mSpotPlace);
						}
					}
					mSpotPlace.getTourId();
				}else{
					mSpotPlace=new SpotPlace();
					mSpotPlace.setLocalSpot(false);
					mSpotPlace.setOnsiteName(new File(file.getParent()).getName());
					mSpotPlace.setName(obj.name);
					mSpotPlace.setLat(obj.lat);
					mSpotPlace.setLon(obj.lng);
					mSpotPlace.setType(obj.type);
					mSpotPlace.setRadius(obj.radius);
					// The group ID comes from the name and folder name, so rescanning the same
					// folder in one process reuses it.
					int tmpId=getNewSpotId(obj.name, mSpotPlace.getOnsiteName());
					mSpotPlace.setFoldername(tmpId);
					addNewSpotPlace(mSpotPlace);
				}
				// When text is 1, the brief file next to the info file is loaded as the spot
				// context.
				if(obj.text==1){
					String textPath=file.getParent()+File.separator+DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
					mSpotPlace.setSpotContext(FileUtil.readFileContext(new File(textPath)));
				}
				// Updated and new spots both end up added to allSpotCache.
				TourDataTool.addTourData(TourDataTool.allSpotCache, mSpotPlace);
			}
		}
	}
	
	//获取到景点对象集合
	public synchronized ArrayList<SpotPlace> getSpotPlaces(int index){
		// getMainTourData must not be null here, because its tour id is read directly.
		int tourIdtmp=MyApp.getInstance().getMainTourData().getTourId();
		return getSpotPlaces(index, tourIdtmp);
	}
	
	public synchronized ArrayList<SpotPlace> getSpotPlaces(int index,int tour_id){

		// index works as a type filter. 0 returns every spot and 1..999 returns only that type,
		// both sorted by SpotPlace's natural order; 1000 or above returns all spots unsorted. An
		// unknown tour, or data that is neither a CityObject nor a SceneObject, gives an empty
		// list.
		ArrayList<SpotPlace> tmp=new ArrayList<SpotPlace>();
		ITourData td=TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,tour_id);
		if(td!=null){
		    if(td instanceof CityObject){
				CityObject obj=(CityObject)td;
				List<SpotPlace> dataSource=obj.getAllSpotList();
				if(index<1000){
				   for(int i=0;i<dataSource.size();i++)
					if(dataSource.get(i).getType()==index||index==0)
						tmp.add(dataSource.get(i));
				   Collections.sort(tmp);
				}else
				   {tmp.addAll(dataSource);
				 }					
			}else if(td instanceof SceneObject){
				SceneObject obj=(SceneObject)td;
				List<SpotPlace> dataSource=obj.getAllSpotList();
				if(index<1000){
				    for(int i=0;i<dataSource.size();i++)
					if(dataSource.get(i).getType()==index||index==0)
						tmp.add(dataSource.get(i));
					Collections.sort(tmp);
				}else
				   {
				   tmp.addAll(obj.getAllSpotList());
				 }				
			}
		}		
	    return tmp;
	}
	public synchronized List<SpotPlace> getExploreSpotPlaces(){
		// Uses the last selected type and id when MyApp resolves them to tour data, and falls back
		// to the main scene from main.xml otherwise.
		int selectType = getInstance().getLastSelectedSpotType();
		int selectId = getInstance().getLastSelectedSpotId();
		ITourData selectTd = MyApp.getInstance().getTourData(selectType, selectId);
        if(selectTd!=null){
        	return getExploreSpotPlaces(selectId,selectType);
        } else {
			return getExploreSpotPlaces(getInstance().getAppMainSceneId(), getInstance().getAppMainSceneType());
        }

	}
	public List<SpotPlace> getExploreSpotPlaces(int target_id, int object_type_id){

		// The arguments are id then type, while MyApp.getTourData takes type then id. Returns the
		// city's or scene's explore list sorted by natural order, or an empty list for missing or
		// other data.
		List<SpotPlace> tmp=new ArrayList<SpotPlace>();
		ITourData td = MyApp.getInstance().getTourData(object_type_id, target_id);
		if(td!=null) {//td可能为空，需要判空
			if (td instanceof CityObject) {
				CityObject co = (CityObject) td;
				tmp = co.getAllExploreSpotList();
			} else if (td instanceof SceneObject) {
				SceneObject so = (SceneObject) td;
				tmp = so.getAllExploreSpotList();
			}
		}
		Collections.sort(tmp);
		return tmp;
	}
	public ArrayList<Map<String,String>> gettypeFileter(int index){
    // Builds one single-entry map per spot index whose id is in 0..99, mapping the id as text to
    // its name, in index order.
    ArrayList<Map<String,String>> spotTypeFilters=new  ArrayList<Map<String,String>>();
    SpotIndexForTypeSeriable mSpotIndexForTypeSeriable=SpotIndexForTypeSeriable.getInstance();
	  for(int i=0;i<mSpotIndexForTypeSeriable.mSpotIndex.size();i++){
          final Spotindex mSpotindex=mSpotIndexForTypeSeriable.mSpotIndex.get(i);
          if(mSpotindex.getId()>=0&&mSpotindex.getId()<=99){
        	  Map<String,String> typefilter=new HashMap<String,String>();
        	  typefilter.put(""+mSpotIndexForTypeSeriable.mSpotIndex.get(i).getId(), mSpotIndexForTypeSeriable.mSpotIndex.get(i).getName());
        	  spotTypeFilters.add(typefilter);
          }
          }
	return spotTypeFilters;
	}
	/**
	 * 地图缓存经纬度
	 * @return
	 */
	public double getLastUseLat() {
		return lastUseLat;
	}
	
	public synchronized void setLastUseLat(double lastUseLat) {
		this.lastUseLat = lastUseLat;
	}
	public double getLastUseLng() {
		return lastUseLng;
	}
	public synchronized void setLastUseLng(double lastUseLng) {
		this.lastUseLng = lastUseLng;
	}
	/**
	 * 地图缓存的地图类型
	 * @return
	 */
	public int getLastMapType() {
		return lastMapType;
	}
	
	public void setLastMapType(int lastMapType) {
		this.lastMapType = lastMapType;
	}
	
	public int getLastAccuracy() {
		// After an hour (60*60*1000 ms) without a GPS fix, it returns 0 and also clears the stored
		// value.
		if(System.currentTimeMillis()-lastTimer>60*60*1000){
			lastAccuracy=0;
		}
		return lastAccuracy;
	}
	public void setLastAccuracy(int lastAccuracy) {
		this.lastAccuracy = lastAccuracy;
	}
	/**
	 * 地图缓存比例尺
	 * @return
	 */
	public float getLastMapZoom() {
		return lastMapZoom;
	}
	
	public synchronized void setLastMapZoom(float lastMapZoom) {
		this.lastMapZoom = lastMapZoom;
	}

	public boolean isSetCache() {
		return isSetCache;
	}

	public void setSetCache(boolean isSetCache) {
		this.isSetCache = isSetCache;
	}

	public int getLastLocationType() {
		return lastLocationType;
	}

	public void setLastLocationType(int lastLocationType) {
		this.lastLocationType = lastLocationType;
	}
	
	public String getMapCacheParam(){
		// Builds the JSON by hand, for example {"lat":30.5,"lng":104.0,"type":2,"zoom":12.0};
		// unset coordinates appear as 999.0.
		String info="";
		
		info="{\"lat\":"+getLastUseLat()+",\"lng\":"+getLastUseLng()+",\"type\":"+getLastMapType()+",\"zoom\":"+getLastMapZoom()+"}";
		return info;
	}
	
	
	/**
	 * Orders spots by descending score, and two zero scores compare as equal. For example, scores
	 * 3 and 5 give 1 for (3,5), which puts the 5 first.
	 */
	public class Sort implements Comparator<SpotPlace> {
		
		@Override
		public int compare(SpotPlace sp1, SpotPlace sp2) {
			int res=0;
			if(sp1.getScore()==0&&sp2.getScore()==0){

			}else{
				double[] results1 = { sp1.getScore() };
				double[] results2 = { sp2.getScore() };
				if (results2[0] - results1[0] > 0){
					res= 1;
				}else if (results2[0] - results1[0] < 0){
					res= -1;
				}
			}
			
			return res;
			
		}
	}
	public synchronized long getLastGpsTimer() {
		return lastGpsTimer;
	}
	public synchronized void setLastGpsTimer(long lastGpsTimer) {
		this.lastGpsTimer = lastGpsTimer;
	}
	
	public static void initSpotTypeData() {
		// Resets the web check status, then marks each entry of getSpotIndexs(true) whose id
		// (0..99) also appears in the full index as checked, and stores true for it in
		// "cheselected". Stored selections for other ids are left as they were.
		com.zaltaria.tytx.ForJson.SpotTypeClass mSpotTypeClass=com.zaltaria.tytx.ForJson.SpotTypeClass.getInstance();
		mSpotTypeClass.resetallwebckeckstatiu();
		ArrayList<Spotindex> tmpList;
		ArrayList<Spotindex> webtypeselectlist=new ArrayList<Spotindex>();
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable=SpotIndexForTypeSeriable.getInstance();
		tmpList=mSpotIndexForTypeSeriable.getSpotIndexs(true);
		for(int i=0;i<tmpList.size();i++){
			Spotindex mSpotindex=tmpList.get(i);
		    webtypeselectlist.add(mSpotindex);	
		}
		for(int i=0;i<mSpotIndexForTypeSeriable.getmSpotindexSize();i++){
			Spotindex mSpotindex=mSpotIndexForTypeSeriable.getSpotindex(i);
			if(mSpotindex.getId()>=0&&mSpotindex.getId()<=99){
		       	 for(int m=0;m<webtypeselectlist.size();m++){
		       		 if(webtypeselectlist.get(m).getId()==mSpotindex.getId()){
		       		 webtypeselectlist.get(m).setChecked(true);
		       		spotTypeSelected(webtypeselectlist.get(m), true);
		       		 }
		       	 }
			}
		}
		
	}
	
	public static List<Spotindex> getDisplaySpotindex(){
		// Lists only indexes whose id is among the main tour's spot types, each with its checked
		// flag read from "cheselected" (default true).
		List<Spotindex> list=new ArrayList<Spotindex>();
		com.zaltaria.tytx.ForJson.SpotTypeClass.getInstance();
		 SpotIndexForTypeSeriable mSpotIndexForTypeSeriable=SpotIndexForTypeSeriable.getInstance();
		
		 SharedPreferences preferences=MyApp.getInstance() .getSharedPreferences("cheselected", 0);
		 List<Integer>typeList=getSpotAllTypes();
			for(int i=0;i<mSpotIndexForTypeSeriable.getmSpotindexSize();i++){
				Spotindex mSpotindex=mSpotIndexForTypeSeriable.getSpotindex(i);
				if(typeList.contains(mSpotindex.getId())){
	            mSpotindex.setChecked(preferences.getBoolean(""+mSpotindex.getId(), true));
		       list.add(mSpotindex); 
				}
			}

		return list;
	}
	public static List<Integer> getDisplaySpotType(){
		// Ids of all spot indexes not switched off in "cheselected"; an id with no stored value
		// counts as shown.
		List<Integer> typeList=new ArrayList<Integer>();
		com.zaltaria.tytx.ForJson.SpotTypeClass.getInstance();
		 SpotIndexForTypeSeriable mSpotIndexForTypeSeriable=SpotIndexForTypeSeriable.getInstance();
		 SharedPreferences preferences=MyApp.getInstance() .getSharedPreferences("cheselected", 0);
		for(int i=0;i<mSpotIndexForTypeSeriable.getmSpotindexSize();i++){
			Spotindex mSpotindex=mSpotIndexForTypeSeriable.getSpotindex(i);
			boolean status=preferences.getBoolean(""+mSpotindex.getId(), true);
			if(status)
				typeList.add(mSpotindex.getId());
		}
		return typeList;
	}
	
	/**
	 * 获取到场景的所有类型
	 * @return
	 */
	public static List<Integer> getSpotAllTypes(){

		// Empty when there is no main tour data or it is neither a CityObject nor a SceneObject.
		List<Integer> alltype=new ArrayList<Integer>();
		ITourData td=MyApp.getInstance().getMainTourData();
		List<SpotTypeClass> spotTypeList=new ArrayList<SpotTypeClass>();
		if(td!=null){
			if(td instanceof CityObject){
				CityObject obj=(CityObject)td;
				spotTypeList=obj.getSpotTypeList();
			}else if(td instanceof SceneObject){
				SceneObject obj=(SceneObject)td;
				spotTypeList=obj.getSpotTypeList();
			}
		}
		for(int i=0;i<spotTypeList.size();i++){
			alltype.add(spotTypeList.get(i).getSpotType());
		}
		
		return alltype;
	}
	
	public static String getSpotTypeJson(){
		// Unlike the display lists, a missing preference counts as unselected here. Selected ids
		// give {"Info":[{"id":"3"},{"id":"7"}]}. The leading comma is stripped only when the
		// collected text is longer than 10 characters, and even one entry such as ,{"id":"3"} is
		// 11, so any selection passes; none gives {"Info":[]}.
		com.zaltaria.tytx.ForJson.SpotTypeClass.getInstance();
		 SpotIndexForTypeSeriable mSpotIndexForTypeSeriable=SpotIndexForTypeSeriable.getInstance();
		 String tmpjson="";
		 SharedPreferences preferences=MyApp.getInstance() .getSharedPreferences("cheselected", 0);

		for(int i=0;i<mSpotIndexForTypeSeriable.getmSpotindexSize();i++){
			Spotindex mSpotindex=mSpotIndexForTypeSeriable.getSpotindex(i);
			boolean status=preferences.getBoolean(""+mSpotindex.getId(), false);
			if(status){
				tmpjson=tmpjson+",{\"id\":\""+mSpotindex.getId()+"\"}";
			}
		}
		String info="";
		if(tmpjson.length()>10){
			info=tmpjson.substring(1);
		}
		return "{\"Info\":["+info+"]}";
	}
	
	public static void spotTypeSelected(Spotindex mSpotindex,boolean status){
		// The key is the id's decimal text, the same key the readers above use.
		SharedPreferences preferences=MyApp.getInstance() .getSharedPreferences("cheselected", 0);
		SharedPreferences.Editor edit=preferences.edit();
		edit.putBoolean(""+mSpotindex.getId(), status);
		edit.commit();	
	}
	
	public static void createTourFilterMarker(String path){
		// getTourFilterMarkerStatus returns false while the folder at path exists.
		Log.e("test", "****创建导游标记...");
		if(! new File(path).exists()){
			try {

				   FileUtil.createFolders(path);
			  }catch(Exception e){
				   e.printStackTrace();
			}
		}
	}
	
	public static void deleteTourFilterMarker(String path){
		Log.e("test", "****删除导游标记...");
		// File.delete removes only a file or an empty directory and returns false instead of
		// throwing when it cannot.
		if(new File(path).exists()){
			try {
				   new File(path).delete();
			  }catch(Exception e){
				   e.printStackTrace();
			}
		}
	}

	public static boolean getTourFilterMarkerStatus(String path){
		return !new File(path).exists();
	}

	public static boolean getTourAutoPlayMarkerStatus(){
		// Same inverted convention for a fixed marker file in the foot folder: true when the file
		// is absent.
		return !new File(DefinitionAdv.getFootfolder()+ "TourAutoPlayMarker.c").exists();
	}

	/**
	 * Saved with the instance.
	 */
	private boolean isChina=false;
	public boolean isChina(){
		return isChina;
	}
	public void setChina(boolean isChina){
		Log.v("locationready", "setChina　＝　"+isChina);
		this.isChina=isChina;
	}
	public boolean checkInChinaForServer(){
		// Delegates to the wifi location holder's own flag.
		return getInstance().getAmapWifiInfo().isChina();
	}
	public boolean checkUserIsChina(boolean hasGoogleService){
		// Checks run in order. A map type from LocalLocationService other than -1 decides at once:
		// 1 means not China, any other value China. Next, when hasGoogleService is true and the
		// checked maps package is missing, the result is China. Missing main tour data also gives
		// China. Otherwise the main tour's coordinates go to Rectangle.IsInsideChina, and when
		// they fall outside, the wifi holder's flag decides.
		Log.e("checkIsChina", "checkUserIsChina called");
		boolean ischina=true;
		int typeRes = LocalLocationService.getMapType();
		if(typeRes!=-1){
			if(typeRes==1){
				ischina=false;
			}else{
				ischina=true;
			}
			return ischina;
		}

		if(hasGoogleService){
			if(!MyApp.getInstance().checkPackage("com.google.android.apps.maps")){
				Log.e("checkIsChina", "no google service and return in china");
				return ischina;
			}
			Log.e("checkIsChina", " with google service and continue");
		}
		ITourData td=MyApp.getInstance().getMainTourData();
		if(td==null){
			Log.e("checkIsChina", "td==null and return in china");
			return ischina;
		}
		Log.e("checkIsChina", "td is not null and td="+td.getTourName());		
        boolean isChina = Rectangle.IsInsideChina(new GeoCoordinate(td.getTourLat(), td.getTourLng()));
        
        if(!isChina){//目标地点不在中国，再判断wifi
        	MyApp.saveLog(MyApp.getTimeShort()+"checkUserIsChina  定位不成功！ true ","Logdevtag1.txt");
        	ischina = getInstance().getAmapWifiInfo().isChina();
        }
return ischina;
	}
	private boolean isScenicAreaRecordFoots=true;

	public boolean isScenicAreaRecordFoots1() {
		return isScenicAreaRecordFoots;
	}

	/**
	 * Saves at once so the choice survives a restart.
	 */
	public void setScenicAreaRecordFoots(boolean isScenicAreaRecordFoots) {
		this.isScenicAreaRecordFoots = isScenicAreaRecordFoots;
		SaveObjectData();
	}
	
	/**
	 * Interpolates linearly between the integer levels. For zoom 3.5 the levels give
	 * 1000000 and 500000, so the result is 1000000 - 500000 * 0.5 = 750000.
	 */
	public static double getMapScale(float zoom){
		
		int izoom=(int) zoom;
		float fzoom=zoom-(int)zoom;
		int izoomVal=getMapScale(izoom);
		// getMapScale(19) returns -1, so zoom 18.5 gives 20 - (20 - (-1)) * 0.5 = 9.5.
		int izoomVal2=getMapScale(izoom+1);
		return izoomVal-(izoomVal-izoomVal2)*fzoom;
	}
	/**
	 * 19 entries with index = 18 - zoom, so zoom 0 maps to 10000000 and zoom 18 maps to 20.
	 */
	public static final int[] SCALE = { 20, 50, 100, 200, 500, 1000, 2000,
		5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000,
		2000000, 5000000, 10000000 };
	public static int getMapScale(int zoom){
		int index = SCALE.length - zoom -1;
		// Zoom below 0 or above 18 gives -1.
		if (index >= 0 && index < SCALE.length) {
			return SCALE[index];
		}
		return -1;
	}
	
	/**
	 * The two arrays are paired by position: a distance threshold and the zoom level for it, used
	 * by getMinZoom.
	 */
	static float[] distArray={25,50,100,250,500,1000,2500,5000,10000,12500,25000,50000,100000,250000,500000,1000000,2500000};
	static int[]   zoomArray={18,17,16,15,14,13,12,11,10,9,8,7,6,5,4,3,2};
	/**
	 * 
	 * @param density 单位 米/高度
	 * @return
	 */
	public static float getMinZoom(int density){//最大比例尺,最大高度
		// Finds the first threshold above density and returns its zoom plus (threshold -
		// density)/(threshold/2). For example, density 40 hits threshold 50 at zoom 17 and gives
		// 17 + 10/25 = 17.4. A density of 2500000 or more keeps the default of 1.
		float f=1;
		for(int i=0;i<distArray.length;i++){
			if(density<distArray[i]){
				f=zoomArray[i]+(distArray[i]-density)/(distArray[i]/2);
				break;
			}
		}
		return f;
	}
    public static float compMinZoomByWidth(double lat,double dWidth){
    	// Picks an anchor width and zoom by band (under 20000, under 1000000, otherwise) and
    	// lowers the zoom by one for each doubling of width: zoom = anchor -
    	// log2(width/anchorWidth), capped at 17. For example, 9200 gives 14 - 1 = 13. A width of 0
    	// gives an infinite value that the cap turns into 17.
    	if(listArray.size()==0){
    		listArray=getMapData();
    	}
    	double dWidth0=0;
    	double dZoom0 =0;
    	if(dWidth<20000){
    		dWidth0=4600;
    		dZoom0=14;
    	}else if(dWidth<1000000){
    		dWidth0=258000;
    		dZoom0=8.6555;
    	}else{
    		dWidth0=5045000;
    		dZoom0=4.406;
    	}
    	
    	double dRate=dWidth/dWidth0; 
    	double x=Math.log(dRate)/Math.log(2);
    	System.out.println("dRate="+dRate);
    	System.out.println("x="+x);
    	float val=(float)(dZoom0-x);
    	val=Math.min(val, 17f);
		MyApp.saveLog(MyApp.getTimeShort()+" compMinZoomByWidth "+dWidth+"  val="+val,"newMapLog.txt");
    
    	return val;
    }
    
    public static List<double[]> listArray=new ArrayList<double[]>();
    
    public static List<double[]> getMapData(){
    	
    	// Returns a new list of seven fixed number pairs on each call; compMinZoomByWidth keeps
    	// one copy in listArray.
    	List<double[]> listArray=new ArrayList<double[]>();
    	listArray.add(new double[]{1013.200566,67.394179});
		listArray.add(new double[]{1700 , 38.0});
		listArray.add(new double[]{2070.711795,20.297819});
		listArray.add(new double[]{2208.814166,-5.975083});
		listArray.add(new double[]{1933.133286,-30.108444});
		listArray.add(new double[]{1268.194896,-51.561216});
		listArray.add(new double[]{570.0882857,-74.787745});
    	return listArray;
    }
	
	public  int getToDistNew(double lat, double lng)
	{
		// Distance in metres from the rough position to (lat,lng), truncated to int. Returns -1
		// when no rough fix is ready or the rough position is within 0.00001 of (0,0).
		int toDist= -1;
		if(getInstance().locationReady_rough()){
			double mLat=getInstance().getLocationRough().getLatitude();
			double mLng=getInstance().getLocationRough().getLongitude();
			if((Math.abs(mLat)<0.00001&&Math.abs(mLng)<0.00001)){
				return -1;
			}
		  float[] results = new float[1];
		  Location.distanceBetween(mLat, mLng, lat, lng, results);
		  double distance = results[0];
		  MyApp.saveLog("---> distance="+distance, "getToDistNew.log");
		  MyApp.saveLog("---> spot lat="+lat+" lng="+lng, "getToDistNew.log");
		  MyApp.saveLog("---> my mLat="+mLat+" mLng="+mLng, "getToDistNew.log");
				toDist=(int)distance;
		}
		return toDist;
	}
	public String getLastTourLineName() {
		return lastTourLineName;
	}
	public synchronized void setLastTourLineName(String lastTourLineName) {
		this.lastTourLineName = lastTourLineName;
	}
	public synchronized long getLastCacheTimer() {
		return lastCacheTimer;
	}
	public synchronized void setLastCacheTimer(long lastCacheTimer) {
		this.lastCacheTimer = lastCacheTimer;
	}
	public boolean isAbsentCityPlayStatus() {
		return AbsentCityPlayStatus;
	}
	public void setAbsentCityPlayStatus(boolean absentCityPlayStatus) {
		AbsentCityPlayStatus = absentCityPlayStatus;
	}
	public GeoCoordinate getLocationRough(){
		// Uses a fresh GPS fix with its accuracy when there is one, otherwise the wifi holder if
		// its fix is under five minutes old. Failing both it returns (0,0), which isValidArea and
		// getToDistNew treat as no position.
		GeoCoordinate coord;
		if(locationReady_gps()){
			coord=new GeoCoordinate(getLastLat(),getLastLng());
			coord.setAccuracy(getLastAccuracy());
		}else{
            AmapWifiInfo mAmapWifiInfo=getInstance().getAmapWifiInfo();
            long tmpTimerNow=System.currentTimeMillis();
           // The boundary matches locationReady_rough: a wifi fix exactly MaxFilterTimer old
           // counts as stale in both.
           if( tmpTimerNow-mAmapWifiInfo.getLastTimer()<GlobalParam.MaxFilterTimer){
    		   coord=new GeoCoordinate(mAmapWifiInfo.getLat(),mAmapWifiInfo.getLng());
    		   coord.setAccuracy(mAmapWifiInfo.getAccuracy());
    	   }else{
    		   coord=new GeoCoordinate(0,0);
    	   }
		}
		return coord;
	}
	
	public boolean locationReady_rough(){
		 // True with a fresh GPS fix, or else with a wifi fix under five minutes old; the wifi
		 // coordinates are not checked for (0,0) here.
		 boolean ready=true;
		 MyApp.saveLog("locationReady_rough ready called ", "locationready.txt");
		if(!locationReady_gps()){//gps不可用，检查wifi定位
            AmapWifiInfo mAmapWifiInfo=getInstance().getAmapWifiInfo();
            long tmpTimerNow=System.currentTimeMillis();
            if(tmpTimerNow-mAmapWifiInfo.getLastTimer()>=GlobalParam.MaxFilterTimer){
            	ready=false;
            }
		}
		return ready;
	  }
		
	public boolean locationReady_gps(){
		
		 // Ready only when the last GPS fix is at most five minutes old and both coordinates are
		 // at least 0.1 from zero. For example, a fix from 301 seconds ago fails, as does any
		 // latitude within 0.1 of the equator.
		 boolean ready=false;
		 MyApp.saveLog("locationReady_gps ready called ", "locationready.txt");
		 
         if(System.currentTimeMillis()-lastTimer>GlobalParam.MaxFilterTimer){
        	 MyApp.saveLog("location ready called false 1", "locationready.txt");
         }else{
        	 if(Math.abs(lastLat)<0.1||Math.abs(lastLng)<0.1){
        		 MyApp.saveLog("location ready called false 2", "locationready.txt");
        	 }else{
        		 MyApp.saveLog("location ready called true", "locationready.txt");
        		ready=true;  
        	 }
         }
         return ready;
	 }
	
	public int getLastSelectedSpotType() {
		return lastSelectedSpotType;
	}
	public void setLastSelectedSpotType(int lastSelectedSpotType) {
		GlobalParam.lastSelectedSpotType = lastSelectedSpotType;
	}
	public int getLastSelectedSpotId() {
		return lastSelectedSpotId;
	}
	public synchronized void setLastSelectedSpotId(int lastSelectedSpotId) {
		Log.e("HHEE", "@@@@ setLastSelectedSpotId lastSelectedSpotId "+lastSelectedSpotId);
		GlobalParam.lastSelectedSpotId = lastSelectedSpotId;
	}
	
	private int lastCityId=-1;
	public int getLastCityId() {
		return lastCityId;
	}
	public void setLastCityId(int lastCityId) {
		this.lastCityId = lastCityId;
	}
	/**
	 * Transient, so a reloaded instance has null here until getAmapWifiInfo creates a new holder.
	 */
	private transient AmapWifiInfo amapWifiInfo=new AmapWifiInfo();
	public AmapWifiInfo getAmapWifiInfo() {
		if(amapWifiInfo==null){
			amapWifiInfo=new AmapWifiInfo();
		}
		return amapWifiInfo;
	}
	public void setAmapWifiInfo(AmapWifiInfo amapWifiInfo) {
		this.amapWifiInfo = amapWifiInfo;
	}
	 
	 public ArrayList<Long> delCameraInfo = new ArrayList<Long>();
	 
	 public Object getObject(String filePath, String fileName) {
			// Reads one Java-serialized object from filePath/fileName; a missing file, corrupt
			// stream, I/O error or unknown class returns null and the exception is dropped.
			File file = new File(filePath + "/" + fileName);
			Object object = null;
			try {
				FileInputStream fileInputStream = new FileInputStream(file);
				ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
				object = objectInputStream.readObject();
				objectInputStream.close();
				fileInputStream.close();
			} catch (FileNotFoundException e) {
			} catch (StreamCorruptedException e) {
			} catch (IOException e) {
			} catch (ClassNotFoundException e) {
			}
			return object;
		}
}
