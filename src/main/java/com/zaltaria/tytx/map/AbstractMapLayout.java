/*
 * Base map layout shared by the concrete map implementations. It dispatches camera modes, runs the
 * idle timer that returns the camera to the user, saves the last map view, and tracks which spot's
 * audio is playing. A Timer posts message 1 every 3 seconds to a Handler. After ResetMapTimer
 * milliseconds without interaction, the Handler calls changePoint(104), which initMap routes to
 * the subclass's changeMyLocationCamera. startSpotPlay sets currentPlayPath and currentPlayId, and
 * the TTS and ring player stop callbacks clear them and resume the line animation in mMapLineAnim.
 * init must run before the animation methods because it creates mMapLineAnim; clear stops the
 * timer and unregisters the listeners added in the constructor.
 */
package com.zaltaria.tytx.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.happytour.map.utils.GeoUtils;
import com.zaltaria.tytx.happytour.utils.RingPlayer;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.trace.TraceAction;
import com.zaltaria.tytx.trace.TraceCollection;
import com.zaltaria.tytx.trace.TraceDay;
import com.zaltaria.tytx.trace.TraceLine;
import com.zaltaria.tytx.trace.TracePoint;
import com.zaltaria.tytx.tts.TtsServcie;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractMapLayout implements IMapLayout, RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener,TouchableWrapper.OnGoogleMapTouchListener{

	/**
	 * Map action set by init and also handed to MapLineAnim.
	 */
	IMapAction mapAction;
	/**
	 * Idle time in milliseconds before the handler recenters on the user. It is static, so every
	 * layout instance shares it. resetMapTimer rewrites it, and the handler sets it back to 6000
	 * after a single-mode recenter.
	 */
	public static int ResetMapTimer = 6000;
    /**
     * Replaced in init by the map action's template type; 104 is the mode that initMap maps to the
     * my-location camera.
     */
    int defInitMapType = 104; 
	/**
	 * Time in milliseconds of the last interaction or timer reset; the handler measures idle time
	 * from it.
	 */
	long lastClickTimer = 0;
	protected boolean changeMarkerLockSatus = false;
	public int[] drawSortList = {3,101,2,0,1,100};
	
	/**
	 * Ids of the spots on the current route, in route order; null means no route, and clear sets
	 * it back to null.
	 */
	protected List<Integer> routeList = null;
	
	

	/**
	 * Registers with the TTS service and the shared ring player so stop events reach onSpeakStop
	 * and onOnlinePlayStop; clear removes both registrations.
	 */
	public AbstractMapLayout() {

		MyApp.getInstance().getTtsServcie().addListener(this);
		RingPlayer.getShareRingPlayer().addListener(this);
		
		// Fill and stroke use the same blue, with alpha 20 for the fill and 100 for the stroke out
		// of 255, so the fill is far more transparent.
		mFillColor = Color.argb(20, 77, 172, 239);
		mStrokeColor = Color.argb(100, 77, 172, 239);
	}
	
	/**
	 * Sets the idle delay from the area's density. In single mode, a main city or scene with
	 * density below 1000 gives 20000 ms and anything else gives 60000 ms; with no main tour data
	 * the default 2000 stays and yields 60000. Other app modes always get 20000. It also restarts
	 * the idle count by stamping lastClickTimer.
	 */
	public void resetMapTimer(){
		
		int desity = 2000;
		if(GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode)
		{
			ITourData td = MyApp.getInstance().getMainTourData();		
			if(td != null){
				if(td instanceof CityObject){
					CityObject obj = (CityObject)td;
					desity = obj.getCity_densitys();
				}else if(td instanceof SceneObject){
					SceneObject obj = (SceneObject)td;
					desity = obj.getScene_densitys();
				}
			}
			if(desity < 1000){
				ResetMapTimer = 20000;
			}else{
				ResetMapTimer =  60000;
			}
		}else{
			ResetMapTimer = 20000;
		}	
		lastClickTimer = System.currentTimeMillis();
	}
	
	/**
	 * Stores zoom, center and the current time in GlobalParam, persists them through
	 * SaveObjectData, then appends the same values to the app log.
	 */
	public void saveMapParam(float zoom,double lat,double lng){
		Log.e("test", "saveMapParam zoom "+zoom+" lat "+lat+" lng "+lng);
		GlobalParam gp = GlobalParam.getInstance();
		gp.setLastMapZoom(zoom);
		gp.setLastUseLat(lat);
		gp.setLastUseLng(lng);
		gp.setLastCacheTimer(System.currentTimeMillis());
		gp.SaveObjectData();
		String s = "当前地图层级是："+zoom+ " lat "+lat+" lng "+lng;
		MyApp.appendLogContext(s);
	}
	
	/**
	 * Writes a small XML file holding the center, passed through GeoCoordinate.autoEncryptCoord,
	 * and the zoom. The old file is deleted first so the new content replaces it; any exception is
	 * printed and not rethrown.
	 */
	public void saveCFGFile(String strFilePath,float zoom,double lat,double lng){
		String strContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
		strContent +="<root>\r\n";
		
		GeoCoordinate coord = GeoCoordinate.autoEncryptCoord(lat, lng);
		
		strContent +="<center_lat>"+coord.getLatitude()+"</center_lat>\r\n";
		strContent +="<center_lng>"+coord.getLongitude()+"</center_lng>\r\n";
		strContent +="<zoom>"+zoom+"</zoom>\r\n";
		
		strContent +="</root>\r\n";
		try {
			FileUtil.delFile(strFilePath);
			FileUtil.createFile(strFilePath, strContent, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Resolves each route id through TourDataTool.allSpotCacheList in route order and collects the
	 * coordinates; returns an empty list when routeList is null.
	 */
	public List<GeoCoordinate> getRouteLineSource(){
		List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
		if(routeList != null){
			GeoCoordinate coord = null;
			int cout = routeList.size();
			for(int i=0;i<cout;i++){
				int poiId = routeList.get(i);
				ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,poiId);
				if(td != null){
					coord = td.getGeoCoordinate();
				}
				if(coord != null){
					dataSource.add(coord);
				}
			}
		}	
		return dataSource;
	}
	
	protected int mFillColor;
	protected int mStrokeColor;

	
	/**
	 * Touch events are ignored at this level.
	 */
	@Override
	public void dispatchTouchEvent(MotionEvent evt) {
	
	}
	
	/**
	 * Trace lines that allTraceLineClear and allTraceLineDraw act on.
	 */
	List<IMapTraceLine> mapTraceLineList = new ArrayList<IMapTraceLine>();
	
	public void allTraceLineClear(){
		if(mapTraceLineList != null)
		{
			int cout = mapTraceLineList.size();
			for(int i=0;i<cout;i++){
				mapTraceLineList.get(i).clear();
			}
		}
	}
	
	/**
	 * Draws nothing unless TraceCollection allows foot lines; null entries in the list are
	 * skipped.
	 */
	public void allTraceLineDraw(){
		if(TraceCollection.isDrawFootLine()) {
			if(mapTraceLineList != null){
				int cout = mapTraceLineList.size();
				for(int i=0;i<cout;i++){
					if(mapTraceLineList.get(i) != null){
						mapTraceLineList.get(i).draw();
					}
				}
			}
		}	
	}
	
	protected List<GeoCoordinate> footCoordList = new ArrayList<GeoCoordinate>();

	/**
	 * Flattens mLine into one coordinate list, with each trace point followed by its actions; a
	 * point with two actions adds three coordinates. Each coordinate is tagged with its TracePoint
	 * or TraceAction so later code such as delayedRun can tell them apart. recompActionCoord runs
	 * before an action's coordinates are read.
	 */
	public List<GeoCoordinate> getFootSource(){
		List<GeoCoordinate> dataSource = new ArrayList<GeoCoordinate>();
		if(mLine != null){
			int cout = mLine.pointList.size();
			for(int i=0;i<cout;i++){
				TracePoint pt = mLine.pointList.get(i);
				int actionSize = pt.actionList.size();
				GeoCoordinate geoCoord = GeoCoordinate.autoConvertCoord(pt.getLatitude(), pt.getLongitude());
				geoCoord.setTag(pt);
				dataSource.add(geoCoord);
				for(int j=0;j<actionSize;j++){
					TraceAction action = pt.actionList.get(j);
					mLine.recompActionCoord(action);
					geoCoord = GeoCoordinate.autoConvertCoord(action.getLat(), action.getLng());
					geoCoord.setTag(action);
					dataSource.add(geoCoord);
				}
			}
		}	
		return dataSource;
	}
	
	
	TraceDay mTraceDay;
	

	protected static final int Dotted_LINE_WIDTH = 10;
	protected static final int LINE_WIDTH = 8;
	
	protected boolean isDrawDottedLine()
	{
		return true;
	}
	
	
	
	/**
	 * Created in init; the animation and playback callbacks dereference it, so init has to run
	 * before them.
	 */
	public MapLineAnim mMapLineAnim = null;

	/**
	 * Initial task; startTimer replaces it with a new one each time it schedules.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {

			Message message = new Message();
			message.what = 1;
			// Work is passed to the handler so it runs on the handler's thread rather than the
			// Timer thread.
			handler.sendMessage(message);
		}
	};
	/**
	 * Restarting cancels the old Timer and schedules a fresh TimerTask, since a TimerTask cannot
	 * be scheduled twice.
	 */
	public void startTimer(){

		if(timer != null){
			timer.cancel();
			timer = null;
		}
		lastClickTimer = System.currentTimeMillis();
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};
		// First tick after 500 ms, then one every 3000 ms.
		timer.schedule(task, 500, 3000);
	}
	
	Timer timer;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs the layout, and the camera changes run there.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.e("newTest1", "Abstractlayout gps　GeoUtils.gpsIsOpen()"+GeoUtils.gpsIsOpen());
				if(GeoUtils.gpsIsOpen() ){					
					long newTimer = System.currentTimeMillis();
					// Acts only after ResetMapTimer ms without interaction. With 20000 and a click
					// at time t, the first 3-second tick past t+20000 recenters. lastClickTimer is
					// then reset, so the next recenter needs another full idle period.
					if(newTimer -lastClickTimer > ResetMapTimer){
						lastClickTimer = newTimer;
						if(GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode){
							// In single mode the camera recenters only while the location service
							// reports being inside the scene area; afterwards the delay drops to
							// 6000 ms.
							if(LocalLocationService.getSceneArea()){
								changePoint(104);
								ResetMapTimer = 6000;
							}
						}else{
							ITourData td = MyApp.getInstance().getMainTourData();							
							// In other modes the recenter is skipped when a main tour data exists
							// and is not the last selected spot, compared by both id and type.
							if(td != null && !(td.getId() == TourDataTool.Last_Select_Spot_Id && td.getTourType() == TourDataTool.Last_Select_Spot_Type)){
								Log.e("HHEE", " 当前选择对象与当前城市不同，不自动移到用户位置。。");
								return;
							}							
							changePoint(104);						
						}					
					}					
				}else{
					Log.e("newTest1", "Abstractlayout gps 没有打开 ");
				}	
			}
			super.handleMessage(msg);
		}
		
	};
	
	
	@Override
	public void clear() {

		// With play state cleared, later stop callbacks no longer match any started spot.
		currentPlayId = -1;
		currentPlayPath = "";
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		
		routeList = null;
		// Undoes the registrations made in the constructor.
		RingPlayer.getShareRingPlayer().removeListener(this);
		MyApp.getInstance().getTtsServcie().removeListener(this);
	}

	
	@Override
	public void init(IMapAction mapActions) {
		mapAction = mapActions;
		// The template type becomes the default map mode.
		defInitMapType = mapActions.getTemplateType();
		mMapLineAnim = new MapLineAnim(mapActions,this);
	}

	@Override
	public void initLatlng(double lastLat, double lastLng, int accuracy) {

	}

	@Override
	public void setMyAngle(float angle) {

	}

	@Override
	public void selectPoi(int poiId) {

	}

	@Override
	public void changeSpotPoint(String json) {

	}

	@Override
	public void changeTracePoint(String json) {

	}

	@Override
	public void spotTypeChange() {

	}

	@Override
	public void resetTourLineForApp(boolean status) {

	}

	@Override
	public void audioStop() {

	}

	@Override
	public void audioStop(int poiId) {

	}

	@Override
	public void addTracePointObjectWithApp(TracePoint tp) {

	}

	@Override
	public void autoPlayChange(int poiId) {

	}

	@Override
	public void getLastMapParam() {

	}

	@Override
	public void getMapCenter() {

	}
	
	/**
	 * Camera change requests are routed through initMap by mode number.
	 */
	@Override
	public void changePoint(int type) {
		initMap(type);
	}
	
	public void changeAllSpotCamera(){
		Log.e("HHEE", "changeAllSpotCamera... ");
		// Looks up the last selected spot. Outside world mode, a missing entry falls back to the
		// app's main tour data; with no data at all, nothing happens.
		int tourId = TourDataTool.getTourDataId(TourDataTool.Last_Select_Spot_Type, TourDataTool.Last_Select_Spot_Id);	
		ITourData td = TourDataTool.getTourDataCacheForId(tourId);	
		if(GlobalParam.getCurrentAppType() != GlobalParam.App_Type_World_Mode){	
			if(td == null){
				td = MyApp.getInstance().getMainTourData();
			}
		}
		if(td != null){
			changeAllSpotCamera(td.getTourId());
		}
		
	}
	
	public abstract void changeMarkerSatus();
	public abstract void hideNotRouteLineMarker();
	
	

	@Override
	public void startLineAnimateForApp() {
		// A spot index of -1 selects startForApp; any other index uses startForApp2.
		if(mMapLineAnim.getSpotIndex() == -1){
			mMapLineAnim.startForApp();
		}else{
			mMapLineAnim.startForApp2();
		}
	}
	
	
	
	@Override
	public void autoAnimateStop() {

		mMapLineAnim.autoAnimateStop();
	}
	
	public abstract void changeAutoPlayTypeCamera();
	public abstract void changeCustomSpotTypeCamera();
	public abstract void clearMapLineAnim();
	public abstract void drawRouteLine();
	public abstract void clearRouteLine();
	public abstract void mapFixedZoom();
	public abstract void mapFixedZoom(double lat,double lng);
	public abstract void clearSelectMarker();
	public void refreshSelectmarker(Object obj){
		
	}
	public abstract void moveSelectMarker();
	public abstract void changeAllFootCamera();
	public abstract void chnageRouteLineCamera();
	public abstract void changeMyLocationCamera();
	public abstract void changeLastCoordCamera();
	public abstract void changeAllSpotCamera(int tourId);
	public abstract void mapLineAnimStart(GeoCoordinate coord);
	public abstract void mapLineChangePoint(GeoCoordinate coord);
	public void saveCfgFile(){
		
	}
	public abstract void initMaplineAnim(int type);
	
	/**
	 * Maps mode numbers 100 to 106 to the camera methods; any other number does nothing.
	 */
	protected void initMap(int mapMode){
		switch (mapMode) {
		case 104:
			Log.v("mylocationming", "initMap FULL_MAP_MY＿LOCATION called");
			changeMyLocationCamera();
			break;
		case 101:
			changeLastCoordCamera();
			break;
		case 102:
			chnageRouteLineCamera();
			break;
		case 103:
			changeAllFootCamera();
			break;
		case 100:
			changeAllSpotCamera();
			break;
		case 105:
			changeCustomSpotTypeCamera();
			break;
		case 106:
			changeAutoPlayTypeCamera();
			break;
		default:
			break;
		}
	}

	



	
	TraceLine mLine = null;
	
	
	
	/**
	 * Audio path and id of the spot started by startSpotPlay, which the stop callbacks compare
	 * against. delayedRun compares currentPlayId with a trace action timestamp, so it can hold
	 * either kind of value; -1 means nothing recorded.
	 */
	public String currentPlayPath = "";
	public long currentPlayId = -1;
	
	public boolean isPlayRoute = false;
	
	@Override
	public void onError(int error) {
	}

	@Override
	public void onOnlinePlayStop() {
		// Reacts only when the ring player's stopped path equals this layout's path, ignoring
		// case; it then resets play state and resumes the line animation.
		if(RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(currentPlayPath)){
			currentPlayPath = "";
			currentPlayId = -1;
			if(mMapLineAnim != null){
				mMapLineAnim.startLineAnimate();
			}
		}
	}

	@Override
	public void onPauseEvent(String url, float percentage) {
	}

	@Override
	public void onSpeakPause() {
	}

	@Override
	public void onSpeakProgress(int percent) {
	}

	@Override
	public void onSpeakResumed() {
	}

	@Override
	public void onSpeakStart() {
	}

	@Override
	public void onSpeakStop() {
		// Stops with play type 2 are ignored; otherwise the animation resumes only if the spoken
		// tour data is the one recorded by startSpotPlay.
		if(MyApp.getInstance().getTtsServcie().getCurrentPlayType() == 2){
			return;
		}
		ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
		if(td != null)
		{
				if(td.getTourId() == currentPlayId){
					currentPlayPath = "";
					currentPlayId = -1;
					mMapLineAnim.startLineAnimate();
				}
		}
	}

	@Override
	public void onStartOnlinePlay(String url) {
	}

	@Override
	public void onStateChanged(int state) {
	}
	
	public void startSpotPlay(ITourData td){
		if(td != null){
			// Play state is recorded before playback starts so the stop callbacks can match it.
			currentPlayPath = td.getAudioPath();
			currentPlayId = td.getTourId();
			MyApp.getInstance().getTtsServcie().chooseStartPlay(td, 0.0F, 1);		
			
			// Broadcast with interface type 1006 and the played tour id.
			Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
			mIntent.putExtra("WEBINFTERFACE_TYPE", 1006);
			mIntent.putExtra("APP_AUTO_PLAY_TAG", td.getTourId());
			MyApp.getInstance().sendBroadcast(mIntent);
			
		}
	}
	
	/**
	 * Resumes the line animation only when the coordinate at the animation's stop index is tagged
	 * with a trace action whose timestamp equals currentPlayId. Spot places and missing
	 * coordinates leave the animation alone.
	 */
	public void delayedRun(){
		int stopIndex = mMapLineAnim.getStopIndex();
		GeoCoordinate coord = mMapLineAnim.getCoord(stopIndex);
		if(coord != null && !(coord.getTag() instanceof SpotPlace)){
			TraceAction action = (TraceAction)coord.getTag();
			if(action != null){
				long id = action.getTimeStamp();
				if(id == currentPlayId){
					mMapLineAnim.startLineAnimate();
				}
			}
		}
	}





}
