/*
 * Connects the app's map abstraction to a GoogleMap by registering itself as the map's listener
 * for clicks, info windows, camera moves and load events. It draws markers, labels, circles and
 * polylines for area spots, recommended route stops, footprint actions and the user's position.
 * These are kept in sparse arrays keyed by tour id or by action timestamp. Each camera move
 * schedules changeMarkerSatus, which asks getSpotListForCoordinate2 for the spots around the view,
 * clusters close ones and adds or removes markers to match. Route playback runs on a Handler loop:
 * animateTo posts animateStep every 50 ms, and autoAnimateFinish advances mMapLineAnim to its next
 * point.
 */
package com.zaltaria.tytx.map;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.AlikeMarkerObject;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.data.ExploreObject;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.MarkerGroupObject;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.data.SubObject;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.floatwindow.FloatWindowService;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.image.ImageTools;
import com.zaltaria.tytx.image.RoundedImageView;
import com.zaltaria.tytx.runnable.ImageDownloadRunnable;
import com.zaltaria.tytx.service.AmapWifiInfo;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.service.NetWorkTools;
import com.zaltaria.tytx.service.Rectangle;
import com.zaltaria.tytx.service.TourWebAppInterface;
import com.zaltaria.tytx.service.onsiteObject;
import com.zaltaria.tytx.trace.TraceAction;
import com.zaltaria.tytx.trace.TraceCollection;
import com.zaltaria.tytx.trace.TracePoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 进行google地图处理的类
 */
public class GoogleMapLayout extends AbstractMapLayout implements
		GoogleMap.OnMarkerClickListener, GoogleMap.OnMapLoadedCallback,
		GoogleMap.OnInfoWindowClickListener, GoogleMap.InfoWindowAdapter,GoogleMap.OnCameraChangeListener,TouchableWrapper.OnGoogleMapTouchListener,GoogleMap.OnMapClickListener{

	/**
	 * Set once in the constructor; nearly every drawing and camera call in this class goes through
	 * it.
	 */
	private GoogleMap map;
	/**
	 * User position marker, created lazily by initLatlng and removed by clear and
	 * locationException.
	 */
	private Marker myMarker;
	/**
	 * Accuracy circle around the user; it exists only outside walk mode.
	 */
	private Circle myCircle;
	/**
	 * Radius circle of the selected tour object. clearSelectMarker only hides it, and the next
	 * selection reuses it through setRadius and setCenter.
	 */
	private Circle selectCircle;
	//选择标注对象，自动移动的对象等
	private Marker	 selectMarker=null;
	/**
	 * Label image drawn with the select marker; it is replaced on every new selection.
	 */
	private Marker selectMarkerLabel=null;
	/**
	 * Paired with selectMarker: clearSelectMarker returns early unless both are non-null.
	 */
	private GoogleMarkerObject selectMarkerObject=null;
	//标注列表
	SparseArray<GoogleMarkerObject> markerList = new SparseArray<GoogleMarkerObject>();
	
	/**
	 * Footprint markers keyed by TraceAction timestamp. getInfoWindow and autoAnimateFinish find
	 * entries by parsing or setting a marker title equal to that timestamp.
	 */
	LongSparseArray<GoogleMarkerObject> footMarkerList = new LongSparseArray<GoogleMarkerObject>();
	/**
	 * Route stop markers keyed by the tour ids in routeList; drawRouteLine reads positions from
	 * here in routeList order.
	 */
	SparseArray<GoogleMarkerObject> routeLineMarkerList = new SparseArray<GoogleMarkerObject>();
	
	//足迹连线列表

	List<Polyline> footPolylineList=new ArrayList<Polyline>();
	/**
	 * Moving marker of the route animation. createMapLineMarker recreates it and hands the new
	 * marker to mMapLineAnim.
	 */
	private Marker mapLineMarker=null;
	/**
	 * One-metre circle drawn at the first animation point and given to mMapLineAnim as its marker
	 * circle.
	 */
	private Circle mapLineCircle=null;
	private Marker mapLineStopMarker=null;
	/**
	 * Blue polyline joining the route stops; drawRouteLine replaces it on each call.
	 */
	Polyline routeLine;
	/**
	 * Red segment from the last recorded trace point to the current position, redrawn on every
	 * initLatlng.
	 */
	Polyline myPolyline=null;
	/**
	 * Marker whose custom info window was built last, so the next click or animation step can hide
	 * it.
	 */
	Marker  lastInfoWindowMarker=null;
	/**
	 * Chunk size for the footprint polyline in traceLineDraw; chunks after the first repeat the
	 * previous chunk's last point so the drawn line stays continuous.
	 */
	static final  int maxGroupPoints = 50;
	

	/**
	 * Listeners are registered only when a map is given. mapAction is stored before init, which
	 * reads it through both the field and the parameter.
	 */
	public GoogleMapLayout(GoogleMap map,IMapAction mapAction){
		this.map = map;
		if(map != null) {
			map.setOnMarkerClickListener(this);
			map.setOnInfoWindowClickListener(this);
			map.setInfoWindowAdapter(this);
			map.setOnMapClickListener(this);
			map.setOnCameraChangeListener(this);
			map.setOnMapLoadedCallback(this);
		}
		this.mapAction = mapAction;
		// init runs after listener registration, so its own setOnMarkerClickListener(null) can
		// override the registration above when marker clicks are disabled.
		init(mapAction);
	}


	@Override
	public void clear() {
		super.clear();

		// Stopping the animation first makes the mUpdateSeekBar loop exit at its next tick instead
		// of moving a marker that is removed below.
		if(mMapLineAnim!=null){
			mMapLineAnim.setStop(true);
		}
		// Each list's map objects are removed before the list is emptied; only emptying the list
		// would leave orphan markers on the map.
		int nsize=footMarkerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(footMarkerList.valueAt(i));
		}
		footMarkerList.clear();
		
		nsize=routeLineMarkerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();
		
		nsize= markerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject( markerList.valueAt(i));
		}
		markerList.clear();
		
		for(int i=0;i<footPolylineList.size();i++){
			footPolylineList.get(i).remove();
		}
		footPolylineList.clear();

		
		if (routeLine != null) {
			routeLine.remove();
			routeLine=null;
		}
		if (selectCircle != null) {
			selectCircle.remove();
			selectCircle=null;
		}
		if (myCircle != null) {
			myCircle.remove();
			myCircle=null;
		}
		if (myMarker != null) {
			myMarker.remove();
			myMarker=null;
		}
		if (mapLineMarker != null) {
			
			mapLineMarker.remove();
			mapLineMarker=null;
		}
		if (mapLineCircle != null) {
			mapLineCircle.remove();
			mapLineCircle=null;
		}
		if (mapLineStopMarker != null) {
			mapLineStopMarker.remove();
			mapLineStopMarker=null;
			
		}
		

		if (myPolyline != null) {
			myPolyline.remove();
			myPolyline=null;
		}
		
		allTraceLineClear();
	}
	
	/**
	 * Any tap on empty map area is reported to mapAction; the tapped position is not passed on.
	 */
	public void onMapClick(LatLng latlng) {
		if(mapAction!=null){
			mapAction.mapOnClick();
		}
	}

	@Override
	public void dispatchTouchEvent(MotionEvent event) {
		   // Both press and release count as user activity and restart the base class's idle
		   // timer.
		   if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {    
			   super.resetMapTimer();
	       }  
		   if (event.getAction() == MotionEvent.ACTION_UP) {
		   }
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
	}


	/**
	 * Builds a custom info window only for footprint markers whose title parses as a timestamp
	 * key. For any other marker, parsing fails, key stays -1, and null is returned. Returning null
	 * lets the map call getInfoContents, which also returns null, so the map's default window is
	 * used.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		String title=marker.getTitle();
		long key=-1;
		try {
			key=Long.valueOf(marker.getTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(key!=-1){
			GoogleMarkerObject gmo=footMarkerList.get(key);
			if(gmo!=null&&mLine!=null){
				
				// Spot places stored among footprints get the default window.
				if(gmo.getObject() instanceof SpotPlace){
					return null;
				}else{
					lastInfoWindowMarker=marker;
					View view = null;
					TraceAction action=(TraceAction) gmo.getObject();
					// The cast requires the IMapAction to be an Activity, because its layout
					// inflater builds the window views.
					Activity  mActivity=(Activity) mapAction;
					
					if (action != null && mActivity != null) {
						switch (action.getType()) {
						// For type 0 the local photo is looked up under the foot folder as
						// lineMd5/title.jpg. The bitmap's orientation picks the layout: wider than
						// high uses view_marker_img, otherwise view_marker_img2. If the cache
						// yields no usable bitmap, view stays null and the default window appears.
						case 0:
							String imgPath = DefinitionAdv.getFootfolder()+ mLine.getTraceLineMd5()+File.separator+title+".jpg";
							if(new File(imgPath).exists()){
								Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(imgPath);
								if(bitmap!=null&&!bitmap.isRecycled()){
									if(bitmap.getWidth()>bitmap.getHeight()){
										view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
									}else{
										view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
									}
									RoundedImageView iv_icon = (RoundedImageView)view.findViewById(R.id.iv_icon);
									iv_icon.setImageBitmap(bitmap); 
								}
								return view;
							}
							// Without a local file, the view is sized from the recorded image
							// size. For a 1080 px screen, a 4000x3000 image gets height
							// 1080*3000/4000 = 810, while any portrait image gets 1080*1.2 = 1296.
							// The image is then fetched from the share URL, lineMd5/timestamp.jpg,
							// with the local path as cache target.
							int width=DefinitionAdv.getScreenWidth();
							int resid=R.drawable.def_load;
							if (action.getImageWidth() > action.getImageHeight()) {
								view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img, null);
							} else {
								view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_img2, null);
							}
							RoundedImageView iv_icon = (RoundedImageView)view.findViewById(R.id.iv_icon);
							// A width or height of -1 means the size was not recorded, so the view
							// keeps its layout defaults.
							if (action.getImageWidth() != -1 &&action.getImageHeight() != -1) {
								 
								iv_icon.setImageWidth(width);
								if(action.getImageHeight()>action.getImageWidth()){
									iv_icon.setImageHeight((int)(width*1.2));
								}else{
									int h=(width*action.getImageHeight())/action.getImageWidth();
									iv_icon.setImageHeight(h);
								}
							}
							if(action.getImageWidth()<action.getImageHeight()){
								resid=R.drawable.def_load2;
							}
							String picpath=action.getActionImagePath(mLine.getTraceLineMd5());
							String url =NetWorkTools.getShareUrl()+mLine.getTraceLineMd5()+"/"+action.getTimeStamp()+".jpg";
							iv_icon.setUrl(url,picpath,resid);
							return view;
						// Type 1 returns null, so these actions show the map's default window.
						case 1:
							 
							return view;
						// Any other action type shows its note text.
						default:
							view = mActivity.getLayoutInflater().inflate(R.layout.view_marker_context, null);
							TextView tv_infowindowother = (TextView)view.findViewById(R.id.tv_infowindowother);
							tv_infowindowother.setText(action.getActionNote());
							
							return view ;
						}
					}
				}
			}
		}
		
		
		
		return null;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	
	@Override
	public void onMapLoaded() {
	}
	/**
	 * Runs one second after init through the posted Runnable. Type 100 is used when there is no
	 * mapAction; after the map is set up, mapAction is notified with event 1999.
	 */
	private void ansyInitMap(){
		
		int type=100;
		if(mapAction!=null){
			type=mapAction.getInitMapType();
		}
		initMap(type);
		if(mapAction!=null){
			mapAction.footAnimEvent(1999);
		}
	}
	/**
	 * Always returns true, which tells the map the click is consumed, so its own centering and
	 * info window are skipped; the camera is animated here instead, keeping the zoom. A second
	 * click on the selected marker opens the full scene map for SubObjects and for tour types 0, 1
	 * and 2; a tourId of 0 or less is ignored. A click on another marker first clears the
	 * selection, then searches markerList and then routeLineMarkerList, matching either the marker
	 * or its label.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		
		super.resetMapTimer();
		if(lastInfoWindowMarker!=null){
			lastInfoWindowMarker.hideInfoWindow();
		}
		Log.e("test", "onMarkerClick");
		super.resetMapTimer();
		//移动地图到点击的标注
		CameraPosition cameraPosition = new CameraPosition.Builder().
				target(marker.getPosition()).
				zoom(map.getCameraPosition().zoom).
				build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 1000, null); 
		
		Object clickObj=null;
		
		
		if(selectMarker!=null){
			if(selectMarker.equals(marker)){//当前点击的便是选中的对象
				int tourId = -1;
				if(selectMarkerObject.getObject() instanceof SubObject){
					SubObject so =(SubObject) selectMarkerObject.getObject();
					tourId = so.getTourId();
				}
				else if(selectMarkerObject.getObject() instanceof ITourData){
					ITourData td =(ITourData) selectMarkerObject.getObject();
					if(td.getTourType() == 0 
						|| td.getTourType() == 2 
						|| td.getTourType() == 1){
						tourId = td.getTourId();
					}
				}
				if(mapAction!=null && tourId > 0 ){
					mapAction.sceneMapFull(tourId);
				}
				return true;
			}else {
				clearSelectMarker();//取消上一点击标注
			}
		}
		for(int i= 0,nsize= markerList.size();i<nsize;i++){
			//遍历找出当前点击的场景点便是
			GoogleMarkerObject gmo= markerList.valueAt(i);
			if(gmo!=null&&(marker.equals(gmo.getMarker())||
					(gmo.getMarkerLabel()!=null&&marker.equals(gmo.getMarkerLabel())))&&gmo.getObject()!=null){
				// Group, explore, alike and plain spot objects are all passed straight to
				// mapAction and the method returns. None of them is selected here, unlike route
				// stops below.
				if(gmo.getObject() instanceof MarkerGroupObject){//点击群标注
					if(mapAction!=null){
						mapAction.markerClick(gmo.getObject());
					}
					return true;
				}else{
					if(gmo.getObject() instanceof ExploreObject||gmo.getObject() instanceof AlikeMarkerObject){
						if(mapAction!=null){
							mapAction.markerClick(gmo.getObject());
						}
						return true;
					}else {
						clickObj=gmo.getObject();
						if(mapAction!=null){
							mapAction.markerClick(clickObj);
						}
						return true;
					}
				}
			}
		}
		
		// Route stops are both selected with initPointCircle and reported, so their radius circle
		// and select icon appear.
		for(int i= 0,nsize= routeLineMarkerList.size();i<nsize;i++){
			//遍历找出当前点击的场景点便是
			GoogleMarkerObject gmo= routeLineMarkerList.valueAt(i);
			if(gmo!=null&&(marker.equals(gmo.getMarker())||
					(gmo.getMarkerLabel()!=null&&marker.equals(gmo.getMarkerLabel())))&&gmo.getObject()!=null){
				if(gmo.getObject() instanceof MarkerGroupObject){//点击群标注
					if(mapAction!=null){
						mapAction.markerClick(clickObj);
					}
					break;
				}else{
					clickObj=gmo.getObject();
					initPointCircle(gmo);
					
					if(mapAction!=null){
						mapAction.markerClick(clickObj);
					}
					break;
				}
			}
		}
		return true;
	}


	/**
	 * Draws a selection in place of a marker: the original marker is hidden and selectMarker is
	 * added at its position. Type 0 uses the select icon and any other type uses the play icon,
	 * with a default pin when the icon file is missing. Tour objects also get the radius circle,
	 * and a label is anchored near its top so it hangs below the point.
	 */
	private void initSelectMarkerPlay(GoogleMarkerObject gmo,int type){
		if(gmo!=null){
			if(gmo.getMarker()!=null){
				gmo.getMarker().setVisible(false);
			}
			gmo.setStatus(17);
			String markerIcon=gmo.getPlayIconPath();
			if(type==0){
				markerIcon=gmo.getSelectIconPath();
			}
			
			if(selectMarker!=null){
				selectMarker.remove();
				selectMarker=null;
				
			}
			if(markerIcon!=null&&new File(markerIcon).exists()){
			
				selectMarker=map.addMarker(new MarkerOptions().
						position(gmo.getMarker().getPosition()).
						anchor(0.5f, 0.9f).
						icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))).
						visible(true));
			}else{

				selectMarker=map.addMarker(new MarkerOptions().
						position(gmo.getMarker().getPosition()).
						anchor(0.5f, 0.9f).
						visible(true));
			}

			if(selectMarkerLabel!=null){
				selectMarkerLabel.remove();
				selectMarkerLabel=null;
			}
			if(gmo.getObject() instanceof ITourData){
				ITourData td=(ITourData) gmo.getObject();
				if(selectCircle==null){
					selectCircle=map.addCircle(new CircleOptions().center(gmo.getMarker().getPosition())
							.radius(td.getTourRadius()).strokeWidth(1f).strokeColor(
									mStrokeColor).fillColor(mFillColor));
				}else{
					
					selectCircle.setVisible(true);
					selectCircle.setRadius(td.getTourRadius());
					selectCircle.setCenter(gmo.getMarker().getPosition());
				}
			}


			
			String markerLabelIcon=gmo.getSpotLabelPath();
			if(markerLabelIcon!=null&&new File(markerLabelIcon).exists()){
			
				selectMarkerLabel=map.addMarker(new MarkerOptions().
						position(gmo.getMarker().getPosition()).
						anchor(0.5f, 0.1f).
						visible(true).
						icon(BitmapDescriptorFactory.fromBitmap(
								ImageTools.makeScaledBitmap(markerLabelIcon))));
			}
			selectMarkerObject=gmo;//替换gmo对象
		}

	}
	

	/**
	 * Uses mapAction's zoom rather than the current one, because moveLatLng is called with status
	 * true.
	 */
	@Override
	public void changeLastCoordCamera() {
		GeoCoordinate geoCoord = mapAction.getLastCoord();
		if(geoCoord != null){
			LatLng latlng = new LatLng(geoCoord.getLatitude(), geoCoord.getLongitude());
			moveLatLng(latlng,true);
		}
	}
		
		
	/**
	 * Only in debug status, writes the current zoom and center to a google_-prefixed config file
	 * in the foot folder.
	 */
	@Override
	public void saveCfgFile() {
		if(DefinitionAdv.getDebugStatus()){
			
			LatLng latlng = map.getCameraPosition().target;
			
			String strFilePath = DefinitionAdv.getFootfolder()+ "google_"+ DefinitionAdv.sCfgFile;
			Log.e("newTest1", "saveCfgFile()  map.getCameraPosition().zoom = "+map.getCameraPosition().zoom);
			saveCFGFile(strFilePath,map.getCameraPosition().zoom,latlng.latitude,latlng.longitude);
		}
	}
	
	/**
	 * Once a no-marker call finds a non-zero location timer, this flag is set and later no-marker
	 * calls do nothing at all for the life of the object.
	 */
	private boolean bSkip=false;
	/**
	 * Prefers the animation marker over the user marker. In walk mode the zoom is raised to at
	 * least 14, so zoom 11 becomes 14 and zoom 16 stays 16. With neither marker, a toast appears
	 * only while both the wifi and the global location timers are still 0.
	 */
	@Override
	public void changeMyLocationCamera() {
		Log.v("mylocationming","changeMyLocationCamera called");
		Marker tmpMarker = (Marker) mMapLineAnim.getMarker();
		if(tmpMarker == null) {
			Log.v("mylocationming","tmpMarker is null");
			tmpMarker = myMarker;
			if(myMarker == null) {
				Log.v("mylocationming","myMarker is null");
			}
			else {
				Log.v("mylocationming","myMarker is not null");
			}
		}
		Log.v("mylocationming","if tmpMarker != null called");
		if(tmpMarker != null){
			float zoom = map.getCameraPosition().zoom;
			Log.v("mylocationming","tmpMarker is not null zoom="+zoom);
			if (GlobalParam.isWalkMode()&&zoom < 14.0f) {
				zoom = 14.0f;
			}
			CameraUpdate update= CameraUpdateFactory.newLatLngZoom(tmpMarker.getPosition(), zoom);
			Log.v("mylocationming", "CameraUpdateFactory.newLatLngZoom called");
			Log.v("mylocationming", "tmpMarker.getPosition() = "+tmpMarker.getPosition());
			Log.v("mylocationming", "zoom = "+zoom);
			map.animateCamera(update, 1000,null);
		}
		else if(!bSkip) {
			AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo();
			if(mAmapWifiInfo.getLastTimer() == 0 && GlobalParam.getInstance().getLastTimer() == 0) {
				String noLocationInfo = MyApp.getInstance().getApplicationContext().getResources().
						getString(R.string.no_location_info);
				Toast.makeText(MyApp.getInstance().getApplicationContext(), noLocationInfo, Toast.LENGTH_SHORT).show();
			}
			else {
				bSkip = true;
			}
		}
		
	}
	/**
	 * Centers on the tour data currently held by the TTS service and keeps the zoom; nothing
	 * happens when none is set.
	 */
	@Override
	public void changeAutoPlayTypeCamera() {
		ITourData td=MyApp.getInstance().getTtsServcie().getTourData();
		if(td!=null){
			GeoCoordinate coord=td.getGeoCoordinate();
			float zoom=map.getCameraPosition().zoom;
			LatLng latlng=new LatLng(coord.getLatitude(),coord.getLongitude());
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, zoom), 1000, null);
		}

	}
	/**
	 * 切换所有场景到地图中心
	 */
	@Override
	public void changeCustomSpotTypeCamera() {
		changeAllSpotCamera();
	}
	/**
	 * status true takes the zoom from mapAction; false keeps the current camera zoom.
	 */
	private void moveLatLng(LatLng latlng,boolean status){
		float zoom=map.getCameraPosition().zoom;
		if(status){
			zoom=mapAction.getMapZoom();
		}else{
			zoom=map.getCameraPosition().zoom;
		}
		moveLatLng(latlng, zoom);
	}
	@Override
	public void moveSelectMarker(){
		if(selectMarker!=null){
			moveLatLng(selectMarker.getPosition(), map.getCameraPosition().zoom);
		}
	}
	
	/**
	 * A null position is ignored. changeCamera animates with the map's default duration, not the
	 * one-second duration used elsewhere.
	 */
	private void moveLatLng(LatLng latlng,float zoom){
		if(latlng!=null){
			CameraPosition cameraPosition = new CameraPosition.Builder().
					target(latlng).
					zoom(zoom).
					build();
			changeCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), null);
		}
	}

	/**
	 * Redraws the footprint as red polylines of at most maxGroupPoints points. With 120 points,
	 * the count is 120/49 = 2 plus 1 for the remainder, giving 3 chunks: 0..49, then 49..99, then
	 * 99..119. Each chunk starts one point back so it joins the previous one.
	 */
	private void traceLineDraw(){
		if(TraceCollection.isDrawFootLine()){
			int cout=footCoordList.size()/(GoogleMapLayout.maxGroupPoints-1);

			if(footCoordList.size()%(GoogleMapLayout.maxGroupPoints-1)>0){
				cout++;
			}
			for (int j = 0; j < cout; j++) {//分多次划线，最大为50
				boolean isDraw=true;
				int start = j * GoogleMapLayout.maxGroupPoints;
				int stop = start - 1+ GoogleMapLayout.maxGroupPoints ;
				if(start>0){
					start--;
				}
				if(stop >= footCoordList.size()){
					stop= footCoordList.size() - 1;
				}
				//把之前划过的线删除，在划新线，节省资源
				if(j<footPolylineList.size()){
					Polyline mPolyline= footPolylineList.get(j);
					int pointSize=mPolyline.getPoints().size();
					// A stored chunk already holding exactly maxGroupPoints points is kept; any
					// other chunk is redrawn.
					if(pointSize == GoogleMapLayout.maxGroupPoints){
						isDraw=false;
					}
				}

				if(isDraw){

					PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8.0f)).color(Color.RED);
					for (int k = start; k <= stop; k++) {
						GeoCoordinate coord = footCoordList.get(k);
						LatLng latlng = new LatLng(coord.getLatitude(),coord.getLongitude());
						options.add(latlng);
					}
					// The new line is added before the old one is removed, and it is inserted at
					// index j, so footPolylineList index j always matches chunk j.
					Polyline mPolyline = map.addPolyline(options);
					if(j<footPolylineList.size()){
						Polyline mTmpPolyline= footPolylineList.get(j);
						footPolylineList.remove(j);
						mTmpPolyline.remove();
						try {
							mTmpPolyline.setPoints(null);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					footPolylineList.add(j, mPolyline);

				}

			}
			System.gc();
		}

	}

	/**
	 * Only the blue line is removed; route stop markers stay. Hidden area markers are shown again
	 * and the selection is cleared.
	 */
	@Override
	public void clearRouteLine() {
		if (routeLine != null) {
			routeLine.remove();
			routeLine=null;
		}
		resetMarkerList();
		clearSelectMarker();
	}

	/**
	 * Stops are joined in routeList order; ids without a route marker are skipped. A null
	 * routeList leaves any existing line in place.
	 */
	@Override
	public void drawRouteLine() {
		if(routeList!=null){
			int cout=routeList.size();
			PolylineOptions options = new PolylineOptions().
					width(ImageTools.dp2Px(8.0f)).color(Color.BLUE);
			for(int i=0;i<cout;i++){
				GoogleMarkerObject gmo=routeLineMarkerList.get(routeList.get(i));
				if(gmo!=null){
					options.add(gmo.getMarker().getPosition());
				}
			}
			if (routeLine != null) {
				routeLine.remove();
				routeLine=null;
			}
			routeLine=map.addPolyline(options);
		}
	}

	/**
	 * 创建标注标签
	 * @param gmo
	 */
	private void createMarkerLabel(GoogleMarkerObject gmo){

		// The label is created hidden, and callers decide whether to show it. Any old label is
		// removed first. When the label file is missing, the object ends up with no label.
		if(gmo!=null){
			String markerLabelIcon=gmo.getSpotLabelPath();
			Marker mMarkerLabel=null;
			if(markerLabelIcon!=null&&new File(markerLabelIcon).exists()){
				mMarkerLabel=map.addMarker(new MarkerOptions().
						position(gmo.getMarker().getPosition()).
						anchor(0.5f, gmo.getMarkerLableAnchor()).
						visible(false).
						icon(BitmapDescriptorFactory.fromBitmap(
								ImageTools.makeScaledBitmap(markerLabelIcon))));
			}

			if(gmo.getMarkerLabel()!=null){
				gmo.getMarkerLabel().remove();

				gmo.setMarkerLabel(null);
			}
			gmo.setMarkerLabel(mMarkerLabel);

		}
	}
	/**
	 * Only GoogleMarkerObject arguments are handled; anything else is ignored.
	 */
	@Override
	public void refreshSelectmarker(Object obj) {
		if(obj instanceof GoogleMarkerObject){
			initPointCircle((GoogleMarkerObject) obj);
		}

	}
	/**
	 * Selects with the select icon. The circle step repeats what initSelectMarkerPlay already did
	 * for tour data. For other objects, clearSelectMarker immediately undoes the selection just
	 * drawn, so only ITourData stays selected.
	 */
	public void initPointCircle(GoogleMarkerObject gmo){


		if(gmo!=null){


			initSelectMarkerPlay(gmo, 0);
			
			if(gmo.getObject() instanceof ITourData){
				ITourData td=(ITourData) gmo.getObject();
				
				if(selectCircle==null){
					selectCircle =map.addCircle(new CircleOptions().center(gmo.getMarker().getPosition())
							.radius(td.getTourRadius()).strokeWidth(1f).strokeColor(
									mStrokeColor).fillColor(mFillColor));}else{
										selectCircle.setVisible(true);
										selectCircle.setRadius(td.getTourRadius());
										selectCircle.setCenter(gmo.getMarker().getPosition());
									}
			}else{
				clearSelectMarker();
			}
		}

	}
	//入口函数初始

	@Override
	public void init(IMapAction mapAction){
		super.init(mapAction);
		Log.e("test", "\tmap.getScalePerPixel():");
		Log.e("GMap", "开始google地图初始化");
		if(mapAction!=null){
			Log.e("GMap", "获取足迹线。。");
			mLine= mapAction.getTraceLine();
			if(mLine!=null){
				footCoordList=getFootSource();
				// Footprint coordinates come from the base class. Only TraceAction tags become
				// markers, but every coordinate becomes a trace point.
				int cout= footCoordList.size();
				for(int i=0;i<cout;i++){
					addTraceMarker(footCoordList.get(i));
					// Points are added without drawing so that allTraceLineDraw can draw all trace
					// lines once afterwards.
					addMapTracePoint(footCoordList.get(i).getTag(),false);
				}
				allTraceLineDraw();
			}
			if(mLine!=null){
				traceLineDraw();
			}

			Log.e("GMap", "获取当前推荐路线。。");
			routeList = mapAction.getCurrentRouteList();
			if (routeList != null) {

				initRouteList();//初始化推荐路线列表
				Log.e("GMap", "推荐路线初始化完成");
				if(mapAction.isDrawTourLine()){
					drawRouteLine();
				}
				Log.e("GMap", "推荐路线绘制完成");

			}
			int selectId=mapAction.getSelectSpotId();
			Log.e("GMap", "mapAction.getSelectSpotId() called selectId="+selectId);
			if(selectId!=-1){
				ITourData td = TourDataTool.getTourDataCacheForId(selectId);
				if (td != null) {
					GeoCoordinate coord = td.getGeoCoordinate();			
					// The preselected spot gets a fresh marker object that is not stored in
					// markerList; initPointCircle then takes it over as the selection.
					selectMarkerObject = createMarkerObject(coord);
					initPointCircle(selectMarkerObject);

				}
			}

			// Type 3 animates along the footprint and type 4 along the recommended route; see
			// initMaplineAnim.
			if ( defInitMapType == 3 || defInitMapType == 4)
			{
				initMaplineAnim(defInitMapType);
			}


			if (!mapAction.isMarkerClick()) {
				map.setOnMarkerClickListener(null);
			}


			//开启停留定时器

			super.startTimer();

			mHandler.postDelayed(new Runnable() {//1秒后初始化地图
				@Override
				public void run() {
					ansyInitMap();
				}
			}, 1000);



		}
	}




	/**
	 * Removes the animation marker and line markers and stops the loop, then reruns the marker
	 * refresh for the current view.
	 */
	@Override
	public void clearMapLineAnim() {
		Marker marker=(Marker) mMapLineAnim.getMarker();
		if(marker!=null){
			marker.remove();
			mMapLineAnim.setMarker(null);
		}
		
		mMapLineAnim.setStop(true);

		if(mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker=null;
		}
		
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle=null;
		}
		if(mapLineStopMarker!=null){
			mapLineStopMarker.remove();
			mapLineStopMarker=null;
		}
		
		changeMarkerSatus();
	}


	/**
	 * Type 3 uses footprint coordinates and any other type uses route coordinates. The source must
	 * hold at least one point, because the first and last elements are read. The marker drawn at
	 * the first point is replaced at once by createMapLineMarker, so the animation marker ends up
	 * at the last point with the end icon. Only the one-metre circle stays at the start. Finally,
	 * spot places that are not on the route are hidden.
	 */
	@Override
	public void initMaplineAnim(int templateType) {
		List<GeoCoordinate> dataSource;
		if(templateType==3){
			dataSource= getFootSource();
		}else{
			dataSource=getRouteLineSource();
		}
		mMapLineAnim.init(dataSource);
		String markerIcon = DefinitionAdv.getResourcefolder()+File.separator+"poi_img"+File.separator+"user_normal";
		LatLng mLatlng = new LatLng(dataSource.get(0).getLatitude(),dataSource.get(0).getLongitude());
		if(mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker=null;
		}
		if(this.mapLineStopMarker!=null){
			this.mapLineStopMarker.remove();
			this.mapLineStopMarker=null;
		}
		if(new File(markerIcon).exists()){//绘制标注
	
			mapLineMarker = map.addMarker(new MarkerOptions().
					position(mLatlng).anchor(0.5f, 0.9f).
					icon(BitmapDescriptorFactory.fromBitmap(
							ImageTools.makeScaledBitmap(markerIcon))));
		}else {
			mapLineMarker = map.addMarker(new MarkerOptions().
					position(mLatlng));
		}
		
		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle=null;
		}
		
		mapLineCircle =map.addCircle(new CircleOptions().center(mLatlng)
				.radius(1.0d).strokeWidth(0f).strokeColor(
						mStrokeColor).fillColor(mFillColor));
		
		markerIcon = DefinitionAdv.getResourcefolder()+File.separator+"poi_img"+File.separator+"map_end";
		LatLng mLatlng1 = new LatLng(dataSource.get( dataSource.size() - 1).getLatitude(),dataSource.get(dataSource.size() - 1).getLongitude());
		createMapLineMarker(markerIcon,mLatlng1);
		
		mMapLineAnim.setMarkerCircle(mapLineCircle);
		hideNotRouteLineMarker();
	}



	private GoogleMarkerObject createMarkerObject( GeoCoordinate coord){
		return createMarkerObject(coord, 0);
	}
	/**
	 * The icon path is derived by GoogleMarkerObject from its object and route number, with a
	 * default pin when the file is missing. The result is stored in no list; callers must keep it
	 * or its marker stays on the map untracked. Returns null for a null coordinate.
	 */
	private GoogleMarkerObject createMarkerObject( GeoCoordinate coord,int routeNum){



		if (coord != null) {
			LatLng mLatlng =null;

			if(mLatlng==null){
				mLatlng=new LatLng(coord.getLatitude(),coord.getLongitude());
			}

			Marker mMarker =null;
			GoogleMarkerObject gmo = new GoogleMarkerObject();
			gmo.setObject(coord.getTag());
			gmo.setRouteNum(routeNum);
			String markerIcon=gmo.getIconPath();
			
			if(new File(markerIcon).exists()){
				mMarker = map.addMarker(new MarkerOptions().
						position(mLatlng).
						anchor(0.5f, 0.9f).
						icon(BitmapDescriptorFactory.fromBitmap(
								ImageTools.makeScaledBitmap(markerIcon))));
			}else {
				mMarker = map.addMarker(new MarkerOptions().
						position(mLatlng));

			}
			if(gmo.getMarker()!=null){
				gmo.getMarker().remove();
				gmo.setMarker(null);
			}
			gmo.setMarker(mMarker);
			return gmo;
		}
		return null;

	}
	/**
	 * 初始化所属推荐路线数据
	 */
	private void initRouteList(){

		// Stops are numbered from 1 in routeList order, counting only ids that have cached data
		// and a coordinate. For ids [5, 9, 12] where 9 is not cached, 5 gets 1 and 12 gets 2. A
		// repeated id replaces the earlier entry in the array.
		if(routeList!=null){

			int num=1;
			int cout=routeList.size();
			for(int i=0;i<cout;i++){
				
				ITourData td = TourDataTool.getTourDataCacheForId(routeList.get(i));
				
				if (td != null) {
					GeoCoordinate coord = td.getGeoCoordinate();
					if(coord!=null){
					
					
						GoogleMarkerObject gmo=createMarkerObject(coord,num);

						createMarkerLabel(gmo);
						
						if(gmo.getMarkerLabel()!=null){
							gmo.getMarkerLabel().setVisible(true);
						}
						
						num++;
						routeLineMarkerList.put(routeList.get(i), gmo);
				
					}
				}
			}
		}
	}
	//初始化足迹坐标
	
	private void addTraceMarker(GeoCoordinate coord){

		// Only TraceAction tags are accepted. Markers are keyed by timestamp, so a second action
		// with the same timestamp replaces the stored entry.
		if(coord!=null&&coord.getTag()!=null&&coord.getTag() instanceof TraceAction){
		
			GoogleMarkerObject gmo = createMarkerObject( coord);
			if (gmo != null) {				
				TraceAction action=(TraceAction) coord.getTag();
				if(action!=null){
					footMarkerList.put(action.getTimeStamp(), gmo);
				}
			}
		}
	}

	
	/**
	 * Adds the camera bearing so the icon keeps pointing the same way when the map is rotated.
	 * Bearing 300 plus heading 90 gives 390, which becomes 30; only one wrap is applied.
	 */
	@Override
	public void setMyAngle(float angle) {
		float trueAngle=angle;
		if(myMarker!=null){
			
			CameraPosition cameraPosition = map.getCameraPosition();
			float bearing = cameraPosition.bearing;
			float allAngle=bearing+trueAngle;
			if(allAngle>360){
				allAngle=allAngle-360;
			}
			myMarker.setRotation(allAngle);
		}
	}
	


	/**
	 * The raw coordinate is converted before use. The circle radius is the accuracy plus the app
	 * play radius; for example, accuracy 20 with play radius 30 gives 50. The user marker is
	 * created once and moved afterwards.
	 */
	@Override
	public void initLatlng(double lastLat,double lastLng,int accuracy){
		GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(lastLat,lastLng);
		LatLng mLatlng =new LatLng(GeoCoord.getLatitude(),GeoCoord.getLongitude());
		int newAc=accuracy+GlobalParam.getAppPlayRadius();
		
		if(myMarker==null){
			String markerIcon = DefinitionAdv.getMainResourcefolder() + File.separator + "location";
			if(markerIcon!=null&&new File(markerIcon).exists()){
				myMarker= map.addMarker(new MarkerOptions().
						position(mLatlng).anchor(0.5f, 0.5f).
						icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(markerIcon))));
			}else {
				myMarker= map.addMarker(new MarkerOptions().
						position(mLatlng));

			}
		}else{
			myMarker.setPosition(mLatlng);
		}

		
		
		if(GlobalParam.isWalkMode()){
			if(myCircle!=null){
				myCircle.remove();
				myCircle=null;
			}
		}else{
			if(myCircle==null){
				myCircle=map.addCircle(new CircleOptions().center(mLatlng).radius(newAc).strokeWidth(1f).strokeColor(
						mStrokeColor).fillColor(mFillColor));
			}else{
				myCircle.setCenter(mLatlng);
				myCircle.setRadius(newAc);

			}
		}


		// The trace line is fetched lazily in case it was missing at init. The red link is removed
		// on every call and redrawn only when dotted drawing and foot lines are enabled and at
		// least one trace point exists.
		if(mLine==null){
			mLine= mapAction.getTraceLine();
		}
		if(mLine!=null){
			if(myPolyline != null) {
				myPolyline.remove();
				myPolyline = null;
			}
			if(isDrawDottedLine()&&TraceCollection.isDrawFootLine()&&mLine.pointList.size()>=1){
				PolylineOptions options = new PolylineOptions().width(10f).color(Color.RED);
				TracePoint tp=mLine.pointList.get(mLine.pointList.size()-1);
				GeoCoordinate coord=GeoCoordinate.autoConvertCoord(tp.getLatitude(), tp.getLongitude());
				LatLng latlng=new LatLng(coord.getLatitude(),coord.getLongitude());
				options.add(latlng);

				options.add(myMarker.getPosition());
				myPolyline=map.addPolyline(options);
			}

		}


	}
	//以当前缩放级别放大两级
	@Override
	public void mapFixedZoom(){
		mapFixedZoom(map.getCameraPosition().target);
	}

	@Override
	public void mapFixedZoom(double lat,double lng){
		mapFixedZoom(new LatLng(lat,lng));
	}
	/**
	 * Zooms in two levels around the given point over one second, for example 12 to 14; the
	 * callbacks do nothing.
	 */
	public void mapFixedZoom(LatLng latlng){
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng,map.getCameraPosition().zoom+2.0f); 
		map.animateCamera(update, 1000, new GoogleMap.CancelableCallback() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onCancel() {
				
			}
		});
	}

	private void fullMapAnim(List<LatLng> latlngList){
		fullMapAnim(latlngList,false);
	}
	/**
	 * One point moves there with mapAction's zoom. Several points are fitted by their bounding
	 * box: zoom is computed from the box width and the camera centers on the box midpoint. The
	 * 9999 and -9999 starting values make any real coordinate replace them. The caller's list is
	 * emptied, and an empty or null list does nothing.
	 */
	private void fullMapAnim(List<LatLng> latlngList,boolean isScale){
		if(latlngList!=null){
			int cout=latlngList.size();
			if(cout>=1){
				if(cout==1){
					moveLatLng(latlngList.get(0),true);
				}else{//设置成全屏
					double minLat=9999,minLng=9999,maxLat=-9999,maxLng=-9999;
					for(int i=0;i<cout;i++){
						double latitude=latlngList.get(i).latitude;
						double longitude = latlngList.get(i).longitude;
						if(latitude<minLat){
							minLat=latitude;
						}
						if(latitude>maxLat){
							maxLat=latitude;
						}

						if(longitude<minLng){
							minLng=longitude;
						}
						if(longitude>maxLng){
							maxLng=longitude;
						}
					}
					
					latlngList.clear();
					//按外接矩形调整地图缩放比例
					Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng, maxLng);
					
					double dDis = rect.width()/1000.0;
					float dzoom = TourDataTool.compMinZoomByWidth(minLat, dDis);
					float zoom=dzoom;
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
							new LatLng((maxLat - minLat) / 2 + minLat,(maxLng - minLng) / 2 + minLng), zoom);
					map.animateCamera(update, 1000, null);
				}
			}

		}
	}



	/**
	 * Only visible footprint markers whose object is a TraceAction are fitted.
	 */
	@Override
	public void changeAllFootCamera() {
		List<LatLng> latlngList = new ArrayList<LatLng>();
		int nsize= footMarkerList.size();
		for(int i=0;i<nsize;i++){
			GoogleMarkerObject gmo=footMarkerList.valueAt(i);
			if(gmo!=null&&gmo.getObject() instanceof TraceAction &&gmo.getMarker().isVisible()){
				latlngList.add(gmo.getMarker().getPosition());
			}
		}

		fullMapAnim(latlngList);
	}

	/**
	 * For the app's main scene with a stored center and zoom, and full map off, the stored view is
	 * used. Its zoom is raised to maxZoom+0.25 if it is lower: stored 15 with max 16 gives 16.25,
	 * while stored 17 stays 17. Otherwise the object's coordinate is used with maxZoom+0.25. A
	 * scene never zooms out below the current level, and a place (type 3) always gets zoom 20.
	 */
	@Override
	public void changeAllSpotCamera(int tour_id) {

		Log.e("test", "changeAllSpotCamera "+tour_id);

		ITourData td = TourDataTool.getTourDataCacheForId(tour_id);
		if (td != null) {
			
			

			
			GeoCoordinate coord = td.getGeoCoordinate();
			Log.e("test", "changeAllSpotCamera in ");
			float step=0f;
			if(td.getId()==GlobalParam.getInstance().getAppMainSceneId()&&
					td.getTourType()==GlobalParam.getInstance().getAppMainSceneType()
					&&GlobalParam.AppMainMapZoom!=-1&&GlobalParam.AppMainCenterLat!=999&&GlobalParam.AppMainCenterLng!=999&& !MyApp.getFullMap()){
				coord = GeoCoordinate.autoConvertCoord(GlobalParam.AppMainCenterLat, GlobalParam.AppMainCenterLng);	
				step=GlobalParam.AppMainMapZoom;	
				if(GlobalParam.AppMainMapZoom<td.getMaxZoom()){
					step=td.getMaxZoom()+0.25f;	
				}
			}else{
				coord = td.getGeoCoordinate();
				step=td.getMaxZoom()+0.25f;	
				if (td instanceof SceneObject&&step<map.getCameraPosition().zoom) {
					step=map.getCameraPosition().zoom;
				}
				if(td.getTourType()==3){//地点
					step=20f;
				}
				
			}
			if(td.getTourType()!=100){
				GlobalParam.getInstance().setLastSelectedSpotId(td.getId());
				GlobalParam.getInstance().setLastSelectedSpotType(td.getTourType());
			}
				
			LatLng latlng=new LatLng(coord.getLatitude(),coord.getLongitude());
		
			GlobalParam.getInstance().setLastSelectedSpotId(td.getId());
			GlobalParam.getInstance().setLastSelectedSpotType(td.getTourType());
			if (td.getTourType() == 100) {
				latlng = new LatLng(coord.getLatitude(), coord
						.getLongitude());

			}
			// For a place, the parent is recorded as the last selection instead, and its complete
			// data is requested.
			if (td.getTourType() == 3) {// 当进入地点时强选父对象
				GlobalParam.getInstance().setLastSelectedSpotId(td.getParentId());
				GlobalParam.getInstance().setLastSelectedSpotType(td.getParentType());
				TourDataTool.getCompleteTourDataForId(td.getParentId(), td.getParentType());

			}
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, step);
			map.animateCamera(update, 1000, null);
			MyApp.saveLog("setFullMap called step="+step, "markerClick.log");
			 
			MyApp.setFullMap(false);
		}
	}
	/**
	 * Shows every route stop with a route number and fits the camera to them. Coordinates of 999
	 * are skipped in the bounds. A computed zoom at or below the last selected object's maxZoom
	 * becomes maxZoom+0.2. Without a last selected object, several stops cause no camera move.
	 */
	@Override
	public void chnageRouteLineCamera() {
		List<LatLng> latlngList = new ArrayList<LatLng>();
		for (int i = 0, nsize = routeLineMarkerList.size(); i < nsize; i++) {
			GoogleMarkerObject gmo = routeLineMarkerList.valueAt(i);
			if (gmo != null && gmo.getObject() instanceof ITourData) {
				if (gmo.getRouteNum() != -1) {
					if (gmo.getMarker() != null) {
						latlngList.add(gmo.getMarker().getPosition());
						gmo.getMarker().setVisible(true);
					}
					if (gmo.getMarkerLabel() != null) {
						gmo.getMarkerLabel().setVisible(true);
					}

				}
			}
		}
		if (latlngList.size() >= 1) {


			int cout = latlngList.size();

			if (latlngList.size() == 1) {
				moveLatLng(latlngList.get(0), true);
			} else {// 设置成全屏
				double minLat = 9999, minLng = 9999, maxLat = -9999, maxLng = -9999;
				for (int i = 0; i < cout; i++) {
					double latitude = latlngList.get(i).latitude;
					double longitude = latlngList.get(i).longitude;
					if (latitude == 999 || longitude == 999) {
						continue;
					}
					if (latitude < minLat) {
						minLat = latitude;
					}
					if (latitude > maxLat) {
						maxLat = latitude;
					}

					if (longitude < minLng) {
						minLng = longitude;
					}
					if (longitude > maxLng) {
						maxLng = longitude;
					}
				}

				latlngList.clear();

				ITourData td = MyApp.getLastSelectTourData();
				if (td != null) {

					// 按外接矩形调整地图缩放比例
					Rect rect = TourDataTool.getObjectarea(minLat, maxLat,
							minLng, maxLng);
					double dDis = rect.width() / 1000.0;

					float dzoom = TourDataTool.compMinZoomByWidth(minLat, dDis);
					float zoom = dzoom;
							if (dzoom <= td.getMaxZoom()) {

								zoom = td.getMaxZoom() + 0.2f;
								Log.e("test", "td.getMaxZoom()+0.2f :"+zoom);
							}
					CameraUpdate update = CameraUpdateFactory
							.newLatLngZoom(new LatLng(
											(maxLat - minLat) / 2 + minLat,
											(maxLng - minLng) / 2 + minLng),
											zoom);
					map.animateCamera(update, 1000, null);
				}
			}

		}
	}


	/**
	 * Uses the map's default animation duration.
	 */
	private void changeCamera(	CameraUpdate update,	GoogleMap.CancelableCallback callback){
		map.animateCamera(update, callback);
	}
	/**
	 * The POI gets a fresh, unstored marker object, is selected, and the camera moves to it at the
	 * current zoom.
	 */
	@Override
	public void selectPoi(int poiId) {
		
		ITourData td=TourDataTool.getTourDataCacheForId(poiId);
		if(td!=null){
			GeoCoordinate coord=td.getGeoCoordinate();
			GoogleMarkerObject gmo = createMarkerObject(coord);
			initPointCircle(gmo);
			if(gmo!=null&&gmo.getMarker()!=null){
				moveLatLng(gmo.getMarker().getPosition(),false);
			}
		}
	}
	/**
	 * Malformed JSON leaves obj null and nothing happens. The onsite id is offset by 200000 to
	 * form the tour id. An existing marker object is cleared and markerClick receives null. A new
	 * one is created, stored, labelled and reported with its object.
	 */
	@Override
	public void changeSpotPoint(String json) {
		Gson gson = new Gson();
		onsiteObject obj = null;
		try {
			obj = gson.fromJson(json, onsiteObject.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (obj != null) {
			boolean exist = false;
			//值数据
			int tourId=200000+obj.id;
			Object clickObj=null;
			GoogleMarkerObject gmo=null;
			gmo= markerList.get(tourId);
			if(gmo!=null){
				exist=true;
				gmo.clear();
			}
			if(!exist){
				ITourData td=TourDataTool.getTourDataCacheForId(tourId);
				if(td!=null){
					GeoCoordinate coord=td.getGeoCoordinate();
					gmo = createMarkerObject(coord);
					if(gmo!=null){
						markerList.put(tourId, gmo);
						clickObj=gmo.getObject();
					}
					createMarkerLabel(gmo);
				}
			}

			if(mapAction!=null){
				mapAction.markerClick(clickObj);
			}

		}		
	}
	/**
	 * 刷新标注显示
	 */
	@Override
	public void spotTypeChange() {
		changeMarkerSatus();
	}
	/**
	 * 重置推荐路线
	 */
	@Override
	public void resetTourLineForApp(boolean status) {//重置，
		resetMarkerRouteNum();
		routeList = mapAction.getCurrentRouteList();
		if(routeList!=null){
			if(routeList.size()>0){

				initRouteList();//初始化推荐路线列表
				if(mapAction.isDrawTourLine()){
					drawRouteLine();
				}
				
				chnageRouteLineCamera();
			}else{
				//清除所有的标注。。。
				resetMarkerList();//初始化该类标注
				changeMarkerSatus();
			}

		}
	}
	//更改足迹点,手动，自动修改
	@Override
	public void changeTracePoint(final String json) {
		
	}
	@Override
	public void audioStop() {
		// Both audioStop variants only clear the selection; the poi id is not used.
		clearSelectMarker();
	}
	@Override
	public void audioStop(int poiId) {
		clearSelectMarker();
	}

	public void addMapTracePoint(Object obj){
		addMapTracePoint(obj,true);
	}
	/**
	 * Appends to the newest GoogleTraceLine, creating the first one lazily. When that line refuses
	 * the point, a new line starting with it is appended, so the list grows segment by segment.
	 * With isDraw false, the caller draws later.
	 */
	public void addMapTracePoint(Object obj,boolean isDraw){
		int cout= mapTraceLineList.size();
		IMapTraceLine mapTraceLine=null;
		if(cout<1){
			mapTraceLine = new GoogleTraceLine();
			mapTraceLine.init(map);
			mapTraceLineList.add(mapTraceLine);
		}else{
			mapTraceLine=mapTraceLineList.get(cout-1);
		}

		if(!mapTraceLine.addTracePoint(obj)){
			mapTraceLine = new GoogleTraceLine();
			mapTraceLine.init(map);
			mapTraceLine.addTracePoint(obj);
			mapTraceLineList.add(mapTraceLine);
		}
		if(isDraw){
			mapTraceLine.draw();
		}
	}

	/**
	 * Without actions, the point is added only as a trace point. Otherwise, only its last action
	 * counts. A known timestamp just updates the stored object, adding no marker or trace point. A
	 * new one adds a marker, recomputes the action's coordinate in the trace line, and adds the
	 * point.
	 */
	@Override
	public void addTracePointObjectWithApp(final TracePoint tp) {//更改某范围内的轨迹列表
		if(tp!=null){
			if(tp.actionList.size()<1){//作为轨迹保存
				addMapTracePoint(tp);
			}else{
				TraceAction action=tp.actionList.get(tp.actionList.size()-1);
				GoogleMarkerObject gmo = footMarkerList.get(action.getTimeStamp());
				if(gmo!=null){//存在相同对象
					gmo.setObject(action);
				}else{
					GeoCoordinate geoCoord=GeoCoordinate.autoConvertCoord(action.getLat(), action.getLng());
					geoCoord.setTag(action);
					addTraceMarker(geoCoord);
					if(mLine!=null){
						mLine.recompActionCoord(action);
					}
					addMapTracePoint(tp);
				}
			}
		}
	}
	/**
	 * The POI is shown with the play icon on a fresh marker object that is not stored in
	 * markerList.
	 */
	@Override
	public void autoPlayChange(int poiId) {
		ITourData td = TourDataTool.getTourDataCacheForId(poiId);
		if (td != null) {

			GeoCoordinate coord = td.getGeoCoordinate();
			GoogleMarkerObject gmo = createMarkerObject( coord);
			if(gmo!=null){
				initSelectMarkerPlay(gmo, 1);
			}
		}
	}
	/**
	 * Stores the current zoom and center through the base class.
	 */
	@Override
	public void getLastMapParam() {
		if(mapAction!=null){
		
			LatLng latlng=map.getCameraPosition().target;
			if(latlng!=null){
				saveMapParam(map.getCameraPosition().zoom,latlng.latitude,latlng.longitude);
			}
		}
	}

	//标志当前所有被标注都不在推荐路线列
	private void resetMarkerRouteNum(){
		for(int i=0,nsize= routeLineMarkerList.size();i<nsize;i++){
			GoogleMarkerObject gmo=routeLineMarkerList.valueAt(i);
			if(gmo!=null){
				gmo.setRouteNum(-1);
				if(gmo.getMarker()!=null){
					gmo.getMarker().remove();
				}
				gmo.setMarker(null);
				if(gmo.getMarkerLabel()!=null){
					gmo.getMarkerLabel().remove();
					gmo.setMarkerLabel(null);
				}
			}

		}
		routeLineMarkerList.clear();
		if(routeLine!=null){
			routeLine.remove();
		}
		routeLine=null;
	}

	@Override
	public void getMapCenter() { 
		if(mapAction!=null){
			LatLng latlng=map.getCameraPosition().target;
			if(latlng!=null){
				mapAction.sendMapCenter(latlng.latitude,latlng.longitude);
			}
		}
	}

	@Override
	public void mapLineChangePoint(GeoCoordinate coord) {
		// Picks the icon by heading: an azimuth from 90 to 270 inclusive uses map_start1,
		// otherwise map_start. For example, 180 gives map_start1 and 45 gives map_start. The
		// marker is then recreated at the new point.
		if(coord!=null&&mapLineMarker!=null){
			if(lastInfoWindowMarker!=null){
				lastInfoWindowMarker.hideInfoWindow();
			}
		
			LatLng newPoint=new LatLng(coord.getLatitude(),coord.getLongitude());
			LatLng startPoint = (LatLng) mapLineMarker.getPosition();
			double angle = MyApp.azimuthAngle(startPoint.latitude, startPoint.longitude, newPoint.latitude, newPoint.longitude);
			String markerIconName;
			if (angle >= 90 && angle <= 270) {
				markerIconName = "map_start1";
			} else {
				markerIconName = "map_start";
			}
			String markerIcon = DefinitionAdv.getResourcefolder()+File.separator+"poi_img"+File.separator+markerIconName;
			createMapLineMarker(markerIcon,newPoint);
		}	
	}
	/**
	 * The old marker is removed, and the new one is registered with mMapLineAnim so that later
	 * steps and clearMapLineAnim act on it. A missing icon file falls back to the default pin.
	 */
	public void createMapLineMarker(String markerIcon,LatLng newPoint){

		if(mapLineMarker!=null){
			mapLineMarker.remove();
			mapLineMarker=null;
		}
	
		if(markerIcon!=null&&new File(markerIcon).exists()){
			mapLineMarker = map.addMarker(new MarkerOptions().
					position(newPoint).anchor(0.5f, 0.9f).
					icon(BitmapDescriptorFactory.fromBitmap(
							ImageTools.makeScaledBitmap(markerIcon))));
		}else {
			mapLineMarker = map.addMarker(new MarkerOptions().
					position(newPoint));	
		}
	
		mMapLineAnim.setMarker(mapLineMarker);
	}
	//自动滑行
	@Override
	public void mapLineAnimStart(GeoCoordinate coord) {
		// A leg toward tour data lasts 3500 ms and any other leg 200 ms. Resetting currentPlayId
		// lets the next spot trigger playback again. The marker is redrawn at the start with the
		// direction icon before the animation begins.
		if(coord!=null&&mapLineMarker!=null){
			
			if(lastInfoWindowMarker!=null){
				lastInfoWindowMarker.hideInfoWindow();
			}
			if(coord.getTag() instanceof ITourData){
				duration=3500f;
			}else{
				duration=200f;
			}
			currentPlayId=-1;
			currentPlayPath="";
			LatLng newPoint=new LatLng(coord.getLatitude(),coord.getLongitude());
			LatLng startPoint = (LatLng) mapLineMarker.getPosition();
			double angle = MyApp.azimuthAngle(startPoint.latitude, startPoint.longitude, newPoint.latitude, newPoint.longitude);
			String markerIconName;
			if (angle >= 90 && angle <= 270) {
				markerIconName = "map_start1";
			} else {
				markerIconName = "map_start";
			}
			String markerIcon = DefinitionAdv.getResourcefolder()+File.separator+"poi_img"+File.separator+markerIconName;
			
			createMapLineMarker(markerIcon,startPoint);
			//开始启动动画效果
			animateTo(startPoint,newPoint);
		}	
	}

	/**
	 * Animation state shared by animateTo and animateStep; only one leg runs at a time.
	 */
	double AT_startPosition_lat=0;
	double AT_startPosition_lng=0;
	double newPosition_lat=0;
	double newPosition_lng=0;
	/**
	 * Playback threshold, set to a quarter of the leg length: a leg of 400 gives 100.
	 */
	double playDist=10;
	LatLng newPosition=null;
	/**
	 * When the longitudes differ by more than 180, the target is shifted by 360 so the path
	 * crosses the antimeridian. From 170 to -170, the difference is 340, so the target becomes 190
	 * and the marker moves 20 degrees east instead of 340 west.
	 */
	public void animateTo(LatLng  startPoint,LatLng newPoint){
		if(startPoint!=null&&newPoint!=null){
			newPosition=newPoint;
			AT_startPosition_lat=startPoint.latitude;
			AT_startPosition_lng=startPoint.longitude;
			newPosition_lat=newPoint.latitude;
			newPosition_lng=newPoint.longitude;

			playDist=LocalLocationService.getDistance(AT_startPosition_lat, AT_startPosition_lng, newPosition_lat, newPosition_lng)/4.0;

			if (Math.abs(newPosition_lng - AT_startPosition_lng) > 180) {
				if (newPosition_lng > AT_startPosition_lng) {
					newPosition_lng -= 360;
				} else {
					newPosition_lng += 360;
				}
			}

			// The start time is stamped before the first step, which is posted 50 ms later.
			currentTimer=new Date().getTime();
			mHandler.postDelayed(mUpdateSeekBar, 50);
		}
	}

	/**
	 * A Handler created this way posts to the looper of the thread that builds the layout; all
	 * animation, debounce and delayed tasks here run there.
	 */
	protected final Handler mHandler = new Handler();
	/**
	 * Checks isStop before each step, so setStop(true) ends the loop at the next tick.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {

		@Override
		public void run() {


			if(!mMapLineAnim.isStop()){
				updateAnim();
			}

		}
	};
	long currentTimer=0L;
	/**
	 * Leg length in milliseconds; mapLineAnimStart overwrites it.
	 */
	double duration=100f;
	protected void updateAnim() {
		animateStep(currentTimer);
	}
	/**
	 * Moves linearly, since the easing ratio equals the time ratio: with duration 3500, an elapsed
	 * time of 1750 gives 0.5, so the marker is halfway. The camera follows when the marker leaves
	 * the visible region. At ratio 1 or more, the marker snaps to the target and the leg finishes.
	 */
	public void animateStep(long startTime) {
		long ellapsedTime = new Date().getTime() - startTime;
		double durationRatio = ellapsedTime / duration;

		double easingDurationRatio=durationRatio;
		if (durationRatio < 1) {

			LatLng deltaPosition = new LatLng(
					AT_startPosition_lat + (newPosition_lat - AT_startPosition_lat) * easingDurationRatio,
					AT_startPosition_lng	+ (newPosition_lng - AT_startPosition_lng) * easingDurationRatio
					);
			mapLineMarker.setPosition(deltaPosition);
			if(!map.getProjection().getVisibleRegion().latLngBounds.contains(deltaPosition)){//不在可视范围内移动坐标
				moveLatLng(deltaPosition,false);
			}

		
			GeoCoordinate coord=mMapLineAnim.getCoord();
			// When the target is a spot place or scene, playback starts once the marker is within
			// playDist of it and that tour is not already the current one.
			if(mMapLineAnim.isTarget()&&coord!=null&&(coord.getTag() instanceof SpotPlace||coord.getTag() instanceof SceneObject)){
				ITourData td=(ITourData) coord.getTag();
				double dist=LocalLocationService.getDistance(deltaPosition.latitude,deltaPosition.longitude, newPosition_lat, newPosition_lng);
				Log.e("test", "dist "+dist+"  td.getTourRadius() "+td.getTourRadius()+" currentPlayId "+currentPlayId);
				if( dist<= playDist&&currentPlayId!=td.getTourId()){
					Log.e("test", " 进入播报范围:"+td.getTourId());
					startSpotPlay(td);
				
				}
			}
		
			mHandler.postDelayed(mUpdateSeekBar, 50);// 50毫秒后更新动画
		} else {
			mapLineMarker.setPosition(newPosition);
			autoAnimateFinish();
		}

	}
	//自动移动,地点或场景驻留时间到达
	public void autoAnimateFinish(){
		
		int startIndex=mMapLineAnim.getStartIndex();
		int stopIndex=mMapLineAnim.getStopIndex();
		int spotIndex=mMapLineAnim.getSpotIndex();
		if (startIndex != stopIndex) {
		
			mMapLineAnim.autoCompNextPoint();	
		}else{
			if(mapAction!=null){
				mapAction.footAnimEvent(2);
			}
			spotIndex = stopIndex + 1;
			mMapLineAnim.setSpotIndex(spotIndex);
			GeoCoordinate coord=mMapLineAnim.getCoord(stopIndex);
			
			if(coord!=null&&coord.getTag() instanceof TraceAction){
				
				if(lastInfoWindowMarker!=null){
					lastInfoWindowMarker.hideInfoWindow();
				}
							
				TraceAction action=(TraceAction) coord.getTag();
				if(action!=null){
					GoogleMarkerObject gmo = footMarkerList.get(action.getTimeStamp());
					if(gmo!=null){//存在相同对象
						
						switch (action.getType()) {
						case 1:
						
							if(mLine!=null){
								String strAudio = DefinitionAdv.getTraceLineFolder(mLine) + action.getTimeStamp() + ".amr";
								currentPlayId=action.getTimeStamp();
								currentPlayPath=strAudio;
								TourWebAppInterface.footAudioPlay(action.getTimeStamp()+"",mLine,true);
							}
							//显示当前播放
							break;
						default:
							currentPlayId=action.getTimeStamp();
							// The title must be the timestamp so getInfoWindow can parse it back
							// into a footMarkerList key.
							gmo.getMarker().setTitle(action.getTimeStamp()+"");
							gmo.getMarker().showInfoWindow();
							// 5秒后执行 delayedRun
							mHandler.postDelayed(new Runnable(){
								@Override
								public void run(){
									delayedRun();
								}}, 5000);
							break;
						}
					}
				}
			}

		}
	}
	
	/**
	 * 延时5秒后保存地图快照
	 */
	private void startSnapshot(){
		// Writes a snapshot only when no file named map exists yet at the snapshot path.
		String path = DefinitionAdv.getSnapshotPath();
		String fileName = "map" ;
		String imageString = path + fileName;
		final File image = new File(imageString);
		
		
		if (!image.exists() || !(image.isFile())) { 
			final GoogleMap.SnapshotReadyCallback snapshotReadyCallback = new GoogleMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap bitmap) {
					try {
						FileOutputStream fos = new FileOutputStream(image);
						boolean isOk=bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						if(isOk){
							fos.flush();
							fos.close();
						
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			
			// A background thread waits five seconds before asking the map for the snapshot. The
			// callback writes it as a PNG at full quality.
			Thread thread = new Thread(
				new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(5000);//等待 5 秒
							map.snapshot(snapshotReadyCallback);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
			thread.start();
		}
	}
	@Override
	public void hideNotRouteLineMarker() {
		int nsize=markerList.size();
		for(int i=0;i<nsize;i++){
			GoogleMarkerObject gmo=markerList.valueAt(i);
			// Spot places with route number 0, the default from createMarkerObject, or -1 are
			// hidden.
			if(gmo!=null&&gmo.getObject() instanceof SpotPlace&&gmo.getRouteNum() < 1){
				gmo.getMarker().setVisible(false);
			}
		}
		
	}
	/**
	 * Debounces refreshes: the first camera event sets the lock and posts changeMarkerSatus after
	 * 100 ms. That method clears the lock at its end, so events in between add no more refreshes.
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		Log.e("test", "onCameraChangeFinish ");
		if(!changeMarkerLockSatus){
			changeMarkerLockSatus=true;

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeMarkerSatus();
				}
			}, 100);
		}
	}
	
	/**
	 * Returns screen points with axes swapped, taking left and right from y and top and bottom
	 * from x. That is why the caller swaps screenRect the same way before testing intersection.
	 */
	public RectF getRect(double lat1,double lng1,double lat2,double lng2){
		RectF rect=new RectF();
		Point pt = map.getProjection().toScreenLocation(new LatLng(lat1,lng1));
		Point pt2 = map.getProjection().toScreenLocation(new LatLng(lat2,lng2));


		Log.e("HHEE", "pt.x "+pt.x+" "+pt.y+" pt2.x "+pt2.x+" "+pt2.y);
		rect.left=Math.min(pt.y, pt2.y);
		rect.top=Math.min(pt.x, pt2.x);
		rect.right=Math.max(pt.y, pt2.y);
		rect.bottom=Math.max(pt.x, pt2.x);
		return rect;
	}

	/**
	 * 获取所有州市
	 * @param spotMap
	 */
	public void getContinentSpot(SparseArray<GeoCoordinate> spotMap){
		if(spotMap!=null){
			SparseArray<ITourData> cacheList=TourDataTool.allContinentsCacheList;
			int nsize=cacheList.size();
			for(int i=0;i<nsize;i++){
				ITourData td=cacheList.valueAt(i);
				Log.e("test", td.getTourName()+"  maxzoom "+td.getMaxZoom()+"  minzoom "+td.getMinZoom());
				spotMap.put(td.getTourId(), td.getGeoCoordinate());

			}
		}
	}

	/**
	 * Returns the coordinates to draw, keyed by tour id. Pending image downloads are cleared
	 * first. At world mode with zoom 3.31 or below, countries are shown, or continents at 3.3 or
	 * below, with no screen filter. The last selection is then moved to the Last_Close fields and
	 * reset to -1. Otherwise candidates come from the selected object, its parent or the
	 * previously closed object, then pass type, zoom and area filters. Close spots are clustered,
	 * and at most 13 more sub objects are added when fewer than 20 remain.
	 */
	public SparseArray<GeoCoordinate> getSpotListForCoordinate2(float zoom,RectF screenRect,GeoCoordinate minCoord, GeoCoordinate maxCoord) {


		ImageDownloadRunnable.clearInDownTask();
		SparseArray<GeoCoordinate> list = new SparseArray<GeoCoordinate>();
		SparseArray<GeoCoordinate> spotMap = new SparseArray<GeoCoordinate>();

		Rectangle rect = new Rectangle(minCoord.getLatitude(),minCoord.getLongitude(),maxCoord.getLatitude(),maxCoord.getLongitude());
		SparseArray<ITourData> cacheList=TourDataTool.allCountryCacheList;

		// For example, zoom 3.305 shows countries and zoom 3.2 shows continents.
		if(zoom<=3.31f&&GlobalParam.getCurrentAppType()==GlobalParam.App_Type_World_Mode){//到达国家、州市级别

			if (TourDataTool.allCountryCacheList.size() < 1) {
				DataLoad.loadAllCountry();
			}

			if (zoom <= 3.3) {
				if (TourDataTool.allContinentsCacheList.size() < 1) {
					DataLoad.loadAllRegion();
				}
				cacheList = TourDataTool.allContinentsCacheList;
			}
			int nsize = cacheList.size();
			for (int i = 0; i < nsize; i++) {
				ITourData td = cacheList.valueAt(i);
				Log.e("test", td.getTourName() + "  maxzoom "+ td.getMaxZoom() + "  minzoom "+ td.getMinZoom());
				list.put(td.getTourId(), td.getGeoCoordinate());
			}
			int selectType = GlobalParam.getInstance().getLastSelectedSpotType();
			int selectId = GlobalParam.getInstance().getLastSelectedSpotId();
			TourDataTool.Last_Close_Spot_Id=selectId;
			TourDataTool.Last_Close_Spot_Type=selectType;
			GlobalParam.getInstance().setLastSelectedSpotId(-1);
			GlobalParam.getInstance().setLastSelectedSpotType(-1);
		
		}else{
			
			int selectType = GlobalParam.getInstance().getLastSelectedSpotType();
			int selectId = GlobalParam.getInstance().getLastSelectedSpotId();
			
			Log.e("HHEE", "zoom "+zoom+" cacheList "+selectId+" "+selectType);
			
			int currentId=selectId;
			int currentType=selectType;
			ITourData selectTd=TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,selectId,selectType);
			if(selectType==100){
				Log.e("HHEE", "**** selectType==ObjectTypeIdList.Continents  ");
				selectTd=TourDataTool.getSubObjectForId(TourDataTool.getTourDataId(currentType, currentId));
			}
			if(selectTd==null){
				// With nothing selected, the continents are used as candidates.
				if(selectId==-1||selectType==-1){//获取所有一级场景
					getContinentSpot(spotMap);
				}
				
			}else{
				
				Log.e("HHEE", "selectType "+selectType+" selectId "+selectId+" zoom  "+zoom+"  最小层级　　"+selectTd.getMinZoom()+"  最大层级　　"+selectTd.getMaxZoom()+"  "+selectTd.getTourName()+" spotMap.size() "+spotMap.size());
				
				int removeId=-1;
				// When the previously closed object is neither the current one nor its parent, and
				// the zoom has reached its maxZoom, its children are added if its bounds still
				// intersect the screen. removeId keeps the object itself out of the result.
				if(TourDataTool.Last_Close_Spot_Id!=-1&&TourDataTool.Last_Close_Spot_Type!=-1&&
						!(currentId==TourDataTool.Last_Close_Spot_Id&&currentType==TourDataTool.Last_Close_Spot_Type)
						&&!(selectTd.getParentId()==TourDataTool.Last_Close_Spot_Id&&selectTd.getParentType()==TourDataTool.Last_Close_Spot_Type)){//去除
					
					ITourData lastSelectTd=TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,TourDataTool.Last_Close_Spot_Id,TourDataTool.Last_Close_Spot_Type);
					
					if(lastSelectTd!=null){
						
						if(zoom>=lastSelectTd.getMaxZoom()){//对比左边与右边
							RectF rect2=getRect(lastSelectTd.getMinLat(),lastSelectTd.getMinLng(), lastSelectTd.getMaxLat(), lastSelectTd.getMaxLng());
							Log.e("HHEE", " lastSelectTd  left "+rect2.left+" top "+rect2.top+" right "+rect2.right+"  bottom "+rect2.bottom);
							Log.e("HHEE", " screenRect  left "+screenRect.left+" top "+screenRect.top+" right "+screenRect.right+"  bottom "+screenRect.bottom);
							RectF swappedScreenRect=new RectF(screenRect.top, screenRect.left, screenRect.bottom, screenRect.right);
							boolean status=RectF.intersects(swappedScreenRect, rect2);
							if(status){
								removeId=lastSelectTd.getTourId();
								Log.e("HHEE", "lastSelectTd.getTourName()  "+lastSelectTd.getTourName());
								MyApp.getAllGeoCoordinate(spotMap,lastSelectTd,zoom);
							}else{
								Log.e("HHEE", "lastSelectTd.getTourName() 异常： "+lastSelectTd.getTourName());
							}
						}
					}
				}
				
				//获取当前选中对象的父对象
				selectType = selectTd.getParentType();
				selectId = selectTd.getParentId();
				if(selectId>0&&GlobalParam.getCurrentAppType()==GlobalParam.App_Type_World_Mode&&selectId>0&&selectType!=100){//存在父层次
					Log.e("HHEE", " getCompleteTourDataForId 获取当前选中对象的父对象：　"+selectTd.getTourName()+" spotMap.size() "+spotMap.size());
					TourDataTool.getCompleteTourDataForId(selectId, selectType);
				}
					// Zoom below the selected object's maxZoom means the user zoomed out. Unless
					// it is the app's main scene, it becomes the last closed object and its parent
					// becomes the selection, with the parent's list added. The object itself
					// always stays, and a quit broadcast is sent.
					if (zoom < selectTd.getMaxZoom()) {//层级不足够，获取父对象数据
						Log.e("HHEE", "当前层级　"+zoom+" 最小层级　"+selectTd.getMinZoom()+"  "+selectTd.getTourName()+" spotMap.size() "+spotMap.size());

						int main_id=GlobalParam.getInstance().getAppMainSceneId();
						int main_type=GlobalParam.getInstance().getAppMainSceneType();
						
						if(!(currentId==main_id&&currentType==main_type)){
					
							TourDataTool.Last_Close_Spot_Id=currentId;
							TourDataTool.Last_Close_Spot_Type=currentType;
							GlobalParam.getInstance().setLastSelectedSpotId(selectId);
							GlobalParam.getInstance().setLastSelectedSpotType(selectType);	
							MyApp.getParentSpotList(spotMap,selectTd,zoom);
							Log.e("HHEE", " isLoadParent  1 =  "+spotMap.size());
						}
						spotMap.put(selectTd.getTourId(), selectTd.getGeoCoordinate());
						Intent mIntent = new Intent("Map_Object_Quit_Event");				
						MyApp.getInstance().sendBroadcast(mIntent);
					} else {
						// At or above maxZoom, all children are added, plus the parent's list when
						// MyApp reports it should be loaded.
						MyApp.getAllGeoCoordinate(spotMap,selectTd,zoom);
						
						if (MyApp.isLoadParent(currentId, currentType)) {//层级过多，获取之前记录对象的父对象数据
							MyApp.getParentSpotList(spotMap,selectTd,zoom);
						}

					}
				
				if(removeId>0){
					spotMap.remove(removeId);
				}
			}
			List<ITourData> loadDataList = new ArrayList<ITourData>();
			List<ITourData> subObjList = new ArrayList<ITourData>();

			double mapScaleDist=GlobalParam.getMapScale(zoom);
			Log.e("HHEE", "当前地图比例尺："+mapScaleDist+" zoom "+zoom+" spotMap.size() "+spotMap.size());
			
			Log.e("HHEE", " spotMap "+spotMap.size());

			int nsize = spotMap.size();
			for (int i = 0; i < nsize; i++) {
				GeoCoordinate coord = spotMap.valueAt(i);
				if (coord != null) {
					// Spot places must be non-alike and at or above their minZoom. Types below 100
					// always pass, 100 to 299 only when periphery spots are shown, and above 300
					// only when commodity spots are shown. Exactly 300 passes none of these. They
					// must also lie in the area.
					if (coord.getTag() instanceof SpotPlace) {
						SpotPlace td = (SpotPlace) coord.getTag();
						if (td == null || td.isAlike())
							continue;
						if (zoom < td.getMinZoom())
							continue;
						boolean isFilter = true;
						int type = td.getTourDataType();
						if (type < 100) {
							isFilter = false;
						} else if (type < 300) {
							if (GlobalParam.getShowPeripherySpot()) {
								isFilter = false;
							}
						} else if (type > 300) {
							if (GlobalParam.getShowCommodSpot()) {
								isFilter = false;
							}
						}

						if (!isFilter && Rectangle.InRectangle(rect, coord)) {
							list.put(td.getTourId(), coord);
							loadDataList.add(td);
						}
					} else if (coord.getTag() instanceof ITourData) {
						// Every other tour object joins the fallback list whether or not it is
						// drawn. Sub objects of tour types 0 and 1 also need zoom at or above
						// their minZoom. Type 2 objects with a map level join the clustering
						// candidates.
						ITourData td = (ITourData) coord.getTag();
						subObjList.add(td);
						boolean isCheck = true;
						if (td.getTourType() == 0
								|| td.getTourType() == 1) {
							if (td instanceof SubObject) {
								if (zoom >= td.getMinZoom())
									isCheck = true;
								else
									isCheck = false;
							}
						}
						if (isCheck) {

							if (Rectangle.InRectangle(rect, coord)) {
								Log.e("HHEE", "景区在屏幕范围内："+td.getTourName()+" zoom "+zoom+" min "+td.getMinZoom()+" max "+td.getMaxZoom());

								list.put(td.getTourId(), coord);
								if(td.getTourType()==2&&td.getMapLevel()>0){
									//该场景动态加载下面热点数据，判断条件放宽，当前判断加载
									loadDataList.add(td );
								}
							}else{
								Log.e("HHEE", "景区不在屏幕范围内："+td.getTourName()+" zoom "+zoom+" lat "+coord.getLatitude()+" lng "+coord.getLongitude());
							}
						}
					}
				}

			}
			//场景地点聚合
			double inGroupDist=mapScaleDist*2;//当前比例尺两倍距离之内，进行聚合
			
			Log.e("HHEE", "  inGroupDist："+"　"+inGroupDist);
			int size=loadDataList.size();
			
			// An unclustered item collects every later unclustered item within twice the map
			// scale. A group forms only with at least two such neighbours, so a group holds three
			// or more items and a close pair stays as two markers. Members leave list and are
			// replaced by one group entry at the group's center.
			if(size>0){
				double dist;
				List<MarkerGroupObject> groupObjectList=new ArrayList<MarkerGroupObject>();
				SparseIntArray groupLists= new SparseIntArray();
				for(int i=0;i<size;i++){
					ITourData td=loadDataList.get(i);
					MarkerGroupObject mgo=null;
					if(groupLists.get(td.getTourId())==0){
						for(int j=size-1;j>i;j--){
							ITourData td2=loadDataList.get(j);
							if(groupLists.get(td2.getTourId())==0){
								dist = LocalLocationService.compDist(td.getTourLat(), td.getTourLng(), td2.getTourLat(), td2.getTourLng());
								if(dist<inGroupDist){//放置在一起
									if(mgo==null){
										mgo= new MarkerGroupObject();
									}
									mgo.getGroupList().add(td2);
								}
							}
						}
					}

					if(mgo!=null&&mgo.getGroupList().size()>1){
						Log.e("GMap", "有聚合标注:"+td.getTourName()+" "+mgo.getGroupList().size());
						mgo.getGroupList().add(td);
						for(int s=0;s<mgo.getGroupList().size();s++){
							ITourData tmpTd=(ITourData) mgo.getGroupList().get(s);

							list.remove(tmpTd.getTourId());
							groupLists.put(tmpTd.getTourId(), tmpTd.getTourId());
						}
						groupObjectList.add(mgo);
					}
				}
				
				
				for(int i=0;i<groupObjectList.size();i++){
					GeoCoordinate GeoCoord=groupObjectList.get(i).getCenterCoord();
					if(GeoCoord!=null){
						groupObjectList.get(i).createId();
						GeoCoord.setTag(groupObjectList.get(i));
						list.put(groupObjectList.get(i).getTourId(), GeoCoord);
					}
				}
				groupObjectList.clear();
				groupLists.clear();
				
			}
			loadDataList.clear();
			//数据较少时补充显示子对象
			if (list.size() < 20) {
				if (subObjList.size() > 0) {
					Collections.sort(subObjList, new Comparator<ITourData>() {
						@Override
						public int compare(ITourData a, ITourData b) {
							return (a.getMinZoom() == b.getMinZoom()) ? 0 : ((a
									.getMinZoom() >= b.getMinZoom()) ? 1 : -1);
						}
					});

					for (int i = 0; i <= 12; i++) {
						if (i < subObjList.size()) {
							Log.e("HHEE", "xxx "+subObjList.get(i).getTourName() +"  " + subObjList.get(i).getMinZoom());
							list.put(subObjList.get(i).getTourId(),
									subObjList.get(i).getGeoCoordinate());
						}
					}
				}
			}
			Log.e("HHEE", "  list："+list.size());
		}
		return list;
	}

	/**
	 * Each entry gets a new marker with a visible label and replaces any stored object under the
	 * same tour id.
	 */
	public void drawMarker( List<ITourData> list){
		if(list!=null){
			for(int i=0;i<list.size();i++){
				ITourData td=list.get(i);
				GoogleMarkerObject gmo = createMarkerObject(td.getGeoCoordinate());
				
				createMarkerLabel(gmo);
				if(gmo.getMarkerLabel()!=null){
					gmo.getMarkerLabel().setVisible(true);
				}

				markerList.put(td.getTourId(), gmo);
			}
		}
	}
	/**
	 * 根据用户移动坐标、中心点，刷新地图标注点显示
	 * 
	 */
	@Override
	public void changeMarkerSatus() {
		if (! FloatWindowService.isHome()) {
			Point pt =map.getProjection().toScreenLocation(map.getCameraPosition().target);
			RectF ScreenRect=new RectF(-pt.x,-pt.y,pt.x*3,pt.y*3);//区间范围，屏幕左上角到右下角三倍范围
			LatLng startLatlng = map.getProjection().fromScreenLocation(new Point(-pt.x,-pt.y));
			LatLng stopLatlng=map.getProjection().fromScreenLocation(new Point(3*pt.x,3*pt.y));
			
			GeoCoordinate minCoord2 = new GeoCoordinate(Math.min(startLatlng.latitude,stopLatlng.latitude),Math.min(startLatlng.longitude, stopLatlng.longitude) );
			GeoCoordinate maxCoord2 = new GeoCoordinate(Math.max(startLatlng.latitude,stopLatlng.latitude), Math.max(startLatlng.longitude, stopLatlng.longitude));

			//----------change the all map Marks
			if(mapAction!=null){
				mapAction.mapCameraChangeFinish(map.getCameraPosition().zoom, minCoord2, maxCoord2);
			}
			SparseArray<GeoCoordinate> spotLists ;
			// During route playback, the empty list removes every area marker.
			if(isPlayRoute){
				spotLists=new SparseArray<GeoCoordinate>();
			}else{
				spotLists = getSpotListForCoordinate2(map.getCameraPosition().zoom,ScreenRect,minCoord2,maxCoord2);
			}
			GlobalParam.recommendAppDescription = "";

			List<Integer> removeKeys=new ArrayList<Integer>();
			int nsize=markerList.size();
			for(int i=0;i<nsize;i++){
				GoogleMarkerObject gmo = markerList.valueAt(i);
				if(gmo!=null&&gmo.getObject() instanceof ITourData){
					ITourData td= (ITourData) gmo.getObject();
					GeoCoordinate coord = spotLists.get(td.getTourId());
					GoogleMarkerObject cMgo = routeLineMarkerList.get(td.getTourId());
					if(coord==null||(cMgo!=null)){

						if(gmo.getMarker()!=null){
							gmo.getMarker().remove();
							gmo.setMarker(null);
						}
						if(gmo.getMarkerLabel()!=null){
							gmo.getMarkerLabel().remove();
							gmo.setMarkerLabel(null);
						}
						removeKeys.add(markerList.keyAt(i));
					}else{
						if(gmo.getMarkerLabel()!=null){
							gmo.getMarkerLabel().setVisible(true);
						}
					}
				}
			}
			//单独处理选中标记点

			if(selectMarkerObject!=null&&selectMarkerObject.getObject() instanceof ITourData){
				ITourData td= (ITourData) selectMarkerObject.getObject();
				GoogleMarkerObject gmo = markerList.get(td.getTourId());
				if(gmo!=null){
					
					if(gmo.getMarker()!=null){
						gmo.getMarker().remove();
						gmo.setMarker(null);
					}
					if(gmo.getMarkerLabel()!=null){
					
						gmo.getMarkerLabel().remove();
						gmo.setMarkerLabel(null);
					}
					removeKeys.add(td.getTourId());
				}
				
			
				if(spotLists.indexOfKey(td.getTourId())!=-1){//直接移除
					spotLists.remove(td.getTourId());
				}
			}

			// Removal is done after the scan because removing from a SparseArray while indexing
			// with valueAt would shift later entries.
			for(int i =0;i<removeKeys.size();i++){
				GoogleMarkerObject gmo= markerList.get(removeKeys.get(i));
				if(gmo!=null){
					clearMarkerObject(gmo);
					markerList.remove(removeKeys.get(i));
				}
			}	
			//增加坐标点




			int nsize2 = spotLists.size();
			GlobalParam.getMapScale((int)map.getCameraPosition().zoom);
			SparseArray<List<ITourData>> markerClass = new SparseArray<List<ITourData>>();
			for (int i = 0; i < nsize2; i++) {
				GeoCoordinate coord = spotLists.valueAt(i);
				if (coord != null && coord.getTag() != null
						&& coord.getTag() instanceof ITourData) {
					ITourData td = (ITourData) coord.getTag();
					GoogleMarkerObject cMgo = routeLineMarkerList.get(td.getTourId());
					GoogleMarkerObject mgo = markerList.get(td.getTourId());
					if (mgo == null && cMgo == null) {
						int type = td.getTourType();

						List<ITourData> list = markerClass.get(type);
						if (list == null) {
							List<ITourData> list1 = new ArrayList<ITourData>();
							list1.add(td);
							markerClass.put(type, list1);
						} else {
							list.add(td);
						}
					}
				}
			}
			for(int i=0;i<drawSortList.length;i++){
				List<ITourData> list = markerClass.get(drawSortList[i]);
				if(list!=null){
					drawMarker(list);
				}
			}
			spotLists.clear();
			if(routeLineMarkerList.size()>0)
			allRouteMarkerTop();
		}
		changeMarkerLockSatus=false;
	}

	/**
	 * A route stop only has its route marker shown again. Otherwise a normal marker is recreated
	 * when the selection lies within the view padded by a quarter of its size on each side; for a
	 * 1080-wide view that is -270..1350. The recreated label stays hidden because
	 * createMarkerLabel hides it. The selection's own markers are removed unless it belongs to
	 * routeLineMarkerList.
	 */
	@Override
	public void clearSelectMarker() {
		if(selectMarkerObject==null||selectMarker==null){
			//没有选点的
			return;
		}else{
			
			if(selectMarkerObject.getObject() instanceof ITourData){
				ITourData td=(ITourData) selectMarkerObject.getObject();
				GoogleMarkerObject gmo = routeLineMarkerList.get(td.getTourId());
				// A stop on the route only has its route marker shown again.
				if(gmo!=null){
					if(gmo.getMarker()!=null){

						Log.e("test", "清除选择标注，在推荐路线中找到：");
						gmo.getMarker().setVisible(true);
					}
				}else {
					Point pt = map.getProjection().toScreenLocation(map.getCameraPosition().target);
					int x1 = pt.x / 2;
					int y1 = pt.y / 2;
					LatLng startLatlng = map.getProjection().fromScreenLocation(new Point(-x1, -y1));
					LatLng stopLatlng = map.getProjection().fromScreenLocation(new Point(pt.x * 2 + x1, pt.y * 2 + y1));

					GeoCoordinate minCoord2 = new GeoCoordinate(startLatlng.latitude, startLatlng.longitude);
					GeoCoordinate maxCoord2 = new GeoCoordinate(stopLatlng.latitude, stopLatlng.longitude);

					GeoCoordinate coord=new GeoCoordinate(selectMarker.getPosition().latitude,selectMarker.getPosition().longitude);
					Rectangle rect = new Rectangle(minCoord2.getLatitude(),minCoord2.getLongitude(),maxCoord2.getLatitude(),maxCoord2.getLongitude());
					if(Rectangle.InRectangle(rect, coord)){
							//判断是否在中心点范围内，不在，直接删除即可在中心点内，就是行程之前看见过的点
						coord=td.getGeoCoordinate();

						if(coord!=null){
							GoogleMarkerObject gmo1 = createMarkerObject(coord);
							createMarkerLabel(gmo1);
							markerList.put(td.getTourId(), gmo1);
						}
					}

				}
			}
			if(selectMarker!=null){
				selectMarker.remove();
				selectMarker=null;
			}
			
			if(selectCircle!=null){
				selectCircle.setVisible(false);
			}
			if(selectMarkerLabel!=null){
				selectMarkerLabel.remove();
				selectMarkerLabel=null;
			}
			
			if(routeLineMarkerList.indexOfValue(selectMarkerObject)<0){
				clearMarkerObject(selectMarkerObject);
			}

			
			selectMarkerObject=null;
		}
	}
	public void allRouteMarkerTop(){
	}

	/**
	 * A stored marker is rebuilt so a changed icon file is picked up, and its label is shown. When
	 * the id is not stored but is the selection, the select icon is redrawn instead.
	 */
	@Override
	public void refreshMarkerIcon(int id) {
		GoogleMarkerObject gmo = markerList.get(id);
		if(gmo!=null){
			if(gmo.getObject() instanceof ITourData){
				ITourData td = (ITourData) gmo.getObject();
				if(td!=null){
					
						gmo.clear();
						GeoCoordinate coord = td.getGeoCoordinate();
						gmo = createMarkerObject(coord);
						if(gmo!=null){
							markerList.put(id, gmo);
						}
						createMarkerLabel(gmo);
						if(gmo.getMarkerLabel()!=null){
							gmo.getMarkerLabel().setVisible(true);
						}
				}
			}
		}else if(selectMarkerObject!=null&&selectMarker!=null&&selectMarkerObject.getObject() instanceof ITourData){
			ITourData td = (ITourData) selectMarkerObject.getObject();
			
			if(td.getTourId() == id){
				selectMarkerObject.clear();
				selectMarkerObject.setObject(td);
				initSelectMarkerPlay(selectMarkerObject,0);
			}
		}
	}

	//单独刷新标签
	@Override
	public void refreshMarkerLabel(int id) {
		GoogleMarkerObject gmo = markerList.get(id);
		if(gmo!=null){
			String markerLabelIcon=gmo.getSpotLabelPath();
			Log.e("test", "@@@@刷新标签：新建");
			if(new File(markerLabelIcon).exists()){
				createMarkerLabel(gmo);
				if(gmo.getMarkerLabel()!=null){
					gmo.getMarkerLabel().setVisible(true);
				}
			}
		}
	}
	/**
	 * Removes the object's marker and label from the map but keeps the object, and does not remove
	 * it from any list.
	 */
	public void clearMarkerObject(GoogleMarkerObject gmo){
		if(gmo!=null){
			if(gmo.getMarker()!=null){
				gmo.getMarker().remove();
				gmo.setMarker(null);
			}

			if(gmo.getMarkerLabel()!=null){
				gmo.getMarkerLabel().remove();
				gmo.setMarkerLabel(null);
			}
		}
	}
	/**
	 * Makes every stored marker and label visible again, undoing hideNotRouteLineMarker and the
	 * select hiding; entries must not be null.
	 */
	public void resetMarkerList(){
		int nsize=markerList.size();
		for(int i=0;i<nsize;i++){
			GoogleMarkerObject gmo=markerList.valueAt(i);
			if(gmo.getMarker()!=null){
				//关闭隐藏操作
				gmo.getMarker().setVisible(true);
			}
			if(gmo.getMarkerLabel()!=null){
				gmo.getMarkerLabel().setVisible(true);
			}
		}
	}
	
	/**
	 * Route stop markers are removed from the map before the array is emptied.
	 */
	public void clearRouteMarkers(){
		
		int nsize=routeLineMarkerList.size();
		for(int i=0;i<nsize;i++){
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();
	}
	
	/**
	 * Removes the user marker, circle and link line; the next initLatlng recreates them.
	 */
	@Override
	public void locationException() {
                 
                MyApp.saveLog(MyApp.getTimeShort()+" locationException ... ", "Logzzy1.txt");
                if(myMarker != null) {
                    myMarker.remove();
                    myMarker = null;
                }
                if(myCircle != null) {
                    myCircle.remove();
                    myCircle = null;
                }
                if(myPolyline != null) {
                    myPolyline.remove();
                    myPolyline = null;
                }
	}
	
	
	
}
