/*
 * Draws and maintains every overlay of an AMap-based tour map and turns map events into callbacks
 * on the IMapAction passed to the constructor. Spot markers live in markerList, footprint markers
 * in footMarkerList and route markers in routeLineMarkerList. Alongside them sit the route
 * polyline, a selection overlay with its circle, the own-location marker and accuracy circle, and
 * a marker that walks along a footprint or route line. When the camera settles, changeMarkerSatus
 * asks getSpotListForCoordinate2 which spots belong in an enlarged view area, then removes stale
 * markers and creates missing ones. The walking marker runs on mHandler: mapLineAnimStart,
 * animateTo, then animateStep reposted every 50 ms until autoAnimateFinish.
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

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Implements seven AMap listener and adapter interfaces. The constructor registers this object for
 * each of them, so a single instance receives every click, touch, camera and info-window request
 * for its map.
 */
public class GaodeMapLayout extends AbstractMapLayout implements
		AMap.OnMapTouchListener, AMap.OnMarkerClickListener,
		AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
		AMap.OnInfoWindowClickListener, AMap.OnMapClickListener {

	// 每段足迹线的最大点数
	static final int maxGroupPoints = 50;

	Marker tmp1;
	Marker tmp2;

	/**
	 * Every marker, circle and polyline in this class is added to this map. It is assigned only in
	 * the constructor, and only when a non-null map is passed.
	 */
	AMap map = null;

	/**
	 * Overlay drawn in place of the selected spot's own marker, which initSelectMarkerPlay hides.
	 * Clicking this overlay a second time opens the full scene map rather than selecting again.
	 */
	private Marker selectMarker = null;
	/**
	 * Label overlay paired with selectMarker. It is anchored near its top so it hangs just below
	 * the selected point.
	 */
	private Marker selectMarkerLabel = null;

	/**
	 * Data holder of the current selection. It is read by clearSelectMarker, refreshMarkerIcon and
	 * changeMarkerSatus so the selected spot is not drawn twice.
	 */
	private GaodeMarkerObject selectMarkerObject = null;
	/**
	 * Radius circle of the selected tour data. It is created once and then moved and resized,
	 * clearSelectMarker only hides it, and only clear() removes it.
	 */
	private Circle selectCircle = null;

	/**
	 * Spot markers currently shown, keyed by tour id. changeMarkerSatus rebuilds this set after
	 * each camera move, and changeSpotPoint, clearSelectMarker and refreshMarkerIcon also put
	 * entries here.
	 */
	SparseArray<GaodeMarkerObject> markerList;

	/**
	 * Footprint markers keyed by the TraceAction timestamp. getInfoWindow finds an entry by
	 * parsing the clicked marker's title as that timestamp.
	 */
	LongSparseArray<GaodeMarkerObject> footMarkerList;
	/**
	 * Route markers keyed by tour id. drawRouteLine joins them in the order of the inherited
	 * routeList, not in key order.
	 */
	SparseArray<GaodeMarkerObject> routeLineMarkerList;

	/**
	 * Footprint polyline segments, where index j holds segment j as built by traceLineDraw.
	 */
	List<Polyline> footPolylineList;
	/**
	 * Marker moved by the line animation. createMapLineMarker replaces it and passes each new
	 * instance to mMapLineAnim.
	 */
	private Marker mapLineMarker = null;
	private Circle mapLineCircle = null;
	private Marker mapLineStopMarker = null;

	/**
	 * Dotted line from the last recorded trace point to the own-location marker. initLatlng
	 * removes and rebuilds it on every call.
	 */
	Polyline myPolyline = null;

	/**
	 * Marker whose info window was last requested. It is hidden before a new click, animation step
	 * or animation end, so at most one footprint window stays open.
	 */
	Marker lastInfoWindowMarker = null;

	/**
	 * Becomes true the first time a location fix is reported while no marker exists, which stops
	 * the no-location toast in changeMyLocationCamera from showing again.
	 */
	private boolean bSkip = false;

	/**
	 * All marker collections are created before init runs, because init fills them straight away
	 * from the trace line, the route and the selected spot.
	 */
	public GaodeMapLayout(AMap map, IMapAction mapAction) {

		selectMarker = null;
		selectMarkerObject = null;
		selectCircle = null;

		markerList = new SparseArray<GaodeMarkerObject>();
		footMarkerList = new LongSparseArray<GaodeMarkerObject>();
		routeLineMarkerList = new SparseArray<GaodeMarkerObject>();
		footPolylineList = new ArrayList<Polyline>();
		// Listeners are attached only when a map is supplied. mapAction is not needed here; it is
		// handed to init below.
		if (map != null) {
			this.map = map;

			this.map.setOnMarkerClickListener(this);

			this.map.setOnMapTouchListener(this);
			this.map.setOnInfoWindowClickListener(this);
			this.map.setInfoWindowAdapter(this);
			this.map.setOnMapClickListener(this);

			this.map.setOnMapLoadedListener(this);

			this.map.setOnCameraChangeListener(this);
		}

		// init calls map.getScalePerPixel() unconditionally, so construction expects a non-null
		// map.
		init(mapAction);

	}

	@Override
	public void clear() {
		// Runs the base-class clear first, then removes every overlay this class owns and resets
		// each reference to null, so later calls recreate the overlays instead of reusing removed
		// ones.
		super.clear();
		MyApp.saveLog("clear() called ", "markerClick.log");

		// Stopping the animation first makes mUpdateSeekBar skip updateAnim, so no queued step
		// moves a marker after it has been removed.
		if(this.mMapLineAnim!=null)
			this.mMapLineAnim.setStop(true);

		int nsize = 0;

		// Each marker object's overlays are removed from the map before its collection is emptied.
		// Clearing the collection alone would leave the markers drawn.
		nsize = footMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			clearMarkerObject(footMarkerList.valueAt(i));
		}
		footMarkerList.clear();

		nsize = routeLineMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();

		nsize = markerList.size();
		for (int i = 0; i < nsize; i++) {
			clearMarkerObject(markerList.valueAt(i));
		}
		markerList.clear();

		for (int i = 0; i < footPolylineList.size(); i++) {
			footPolylineList.get(i).remove();
		}
		footPolylineList.clear();

	
		// Route line, selection circle, location overlays and animation overlays are each removed
		// and nulled, so later calls start from a blank map.
		if (routeLine != null) {
			routeLine.remove();
			routeLine = null;
		}

		if (selectCircle != null) {
			selectCircle.remove();
			selectCircle = null;
		}
		if (myCircle != null) {
			myCircle.remove();
			myCircle = null;
		}
		if (myMarker != null) {
			myMarker.remove();
			myMarker = null;
		}
		if (mapLineMarker != null) {
			mapLineMarker.remove();
			mapLineMarker = null;
		}
		if (mapLineCircle != null) {
			mapLineCircle.remove();
			mapLineCircle = null;
		}
		if (mapLineStopMarker != null) {
			mapLineStopMarker.remove();
			mapLineStopMarker = null;
		}
		if (myPolyline != null) {
			myPolyline.remove();
			myPolyline = null;
		}

		// Trace lines drawn through addMapTracePoint are cleared last.
		allTraceLineClear();

	}

	/**
	 * AMap calls this for the marker whose info window is about to open. Only footprint markers
	 * give a view: their title must parse as a timestamp key that exists in footMarkerList. Any
	 * other marker, an action of type 1, or a photo that is neither on disk nor in the cache
	 * yields null.
	 */
	@Override
	public View getInfoWindow(Marker arg0) {

		lastInfoWindowMarker = arg0;

		View view = null;
		String title = arg0.getTitle();
		// -1 marks a failed parse. A non-numeric title falls through the catch with key still -1
		// and returns no view.
		long key = -1;

		try {
			key = Long.valueOf(arg0.getTitle());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (key == -1) {
			return view;
		}

		GaodeMarkerObject gmo = footMarkerList.get(key);
		if (gmo == null) {
			return view;
		}

		TraceAction action = (TraceAction) gmo.getObject();
		// The IMapAction is cast to an Activity to reach its layout inflater, so this only works
		// when the action object is an Activity.
		Activity mActivity = (Activity) mapAction;

		if (action == null || mActivity == null)
			return view;

		switch (action.getType()) {
		case 0:
			if (mLine == null) {
				break;
			}

			// Type 0 shows a photo. The local file is the action's title-named jpg inside the
			// trace line's md5 folder under the footprint folder.
			int width = DefinitionAdv.getScreenWidth();

			String imgPath = DefinitionAdv.getFootfolder()
					+ mLine.getTraceLineMd5() + File.separator + title + ".jpg";
			File imgFile = new File(imgPath);
			// Without a local file, a placeholder layout is picked by the recorded orientation,
			// the view is sized, and RoundedImageView is given the share URL plus a local path so
			// it can fetch the picture.
			if (!imgFile.exists()) {
				int resid = R.drawable.def_load;
				if (action.getImageWidth() > action.getImageHeight()) {
					view = mActivity.getLayoutInflater().inflate(
							R.layout.view_marker_img, null);
				} else {
					view = mActivity.getLayoutInflater().inflate(
							R.layout.view_marker_img2, null);
				}
				RoundedImageView iv_icon = (RoundedImageView) view
						.findViewById(R.id.iv_icon);
				// -1 in either dimension means the size is unknown, and then the default view size
				// is kept.
				if (action.getImageWidth() != -1
						&& action.getImageHeight() != -1) {

					iv_icon.setImageWidth(width);
					// Portrait images get a fixed 1.2 height ratio. Landscape images keep their
					// aspect: a 1080-pixel screen and an 800x600 photo give 600*1080/800 = 810
					// pixels of height.
					if (action.getImageHeight() > action.getImageWidth()) {
						iv_icon.setImageHeight((int) (width * 1.2));
					} else {
						int h = action.getImageHeight() * width
								/ action.getImageWidth();
						iv_icon.setImageHeight(h);
					}
				}
				if (action.getImageWidth() < action.getImageHeight()) {
					resid = R.drawable.def_load2;
				}

				String picpath = action.getActionImagePath(mLine
						.getTraceLineMd5());
				String url = NetWorkTools.getShareUrl()
						+ mLine.getTraceLineMd5() + "/"
						+ action.getTimeStamp() + ".jpg";
				iv_icon.setUrl(url, picpath, resid);

			} else {
				// With a local file, the cached bitmap decides the layout by its own width and
				// height. A missing or recycled bitmap leaves view null.
				Bitmap bitmap = ImageDownLoader.getInstance().showCacheBitmap(
						imgPath);

				if (bitmap != null && !bitmap.isRecycled()) {
					if (bitmap.getWidth() > bitmap.getHeight()) {
						view = mActivity.getLayoutInflater().inflate(
								R.layout.view_marker_img, null);
					} else {
						view = mActivity.getLayoutInflater().inflate(
								R.layout.view_marker_img2, null);
					}
					RoundedImageView iv_icon = (RoundedImageView) view
							.findViewById(R.id.iv_icon);
					iv_icon.setImageBitmap(bitmap);
				}

			}

			break;
		case 1:
			break;
		// Every other action type shows its note text in the plain context layout.
		default:
			view = mActivity.getLayoutInflater().inflate(
					R.layout.view_marker_context, null);
			TextView tv_infowindowother = (TextView) view
					.findViewById(R.id.tv_infowindowother);
			tv_infowindowother.setText(action.getActionNote());

			break;

		}

		return view;
	}

	/**
	 * All custom drawing happens in getInfoWindow, so no content view is supplied here.
	 */
	@Override
	public View getInfoContents(Marker arg0) {

		return null;
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {

	}


	@Override
	public void onMapLoaded() {
	}

	/**
	 * Runs one second after init through mHandler. It initialises the map type, using 100 when
	 * there is no mapAction, and then reports event 1999 to the action.
	 */
	private void ansyInitMap() {

		int type = 100;

		if (mapAction != null) {

			type = mapAction.getInitMapType();
		}

		initMap(type);

		if (mapAction != null) {
			mapAction.footAnimEvent(1999);
		}
	}

	

	/**
	 * Every path returns true, so AMap's own click handling is always consumed. The camera
	 * recentres on the clicked marker at the current zoom before the click is resolved.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		// An open footprint window is closed first, so it does not stay over the newly clicked
		// point.
		if (lastInfoWindowMarker != null) {
			lastInfoWindowMarker.hideInfoWindow();
		}

		Log.e("GMap", "onMarkerClick ..");

		super.resetMapTimer();

		CameraPosition SYDNEY = new CameraPosition.Builder()
				.target(marker.getPosition())
						.zoom(map.getCameraPosition().zoom).build();
		map.animateCamera(CameraUpdateFactory.newCameraPosition(SYDNEY), 1000,
				null);

		Object clickObj = null;

		// A second click on the selection overlay resolves a tour id: from a SubObject directly,
		// or from ITourData of tour type 0, 1 or 2. That id, when positive, opens the full scene
		// map.
		if (selectMarker != null) {
			if (selectMarker.equals(marker)) {

				int tourId = -1;

				if (selectMarkerObject.getObject() instanceof SubObject) {
					SubObject so = (SubObject) selectMarkerObject.getObject();
					tourId = so.getTourId();
				} else if (selectMarkerObject.getObject() instanceof ITourData) {
					ITourData td = (ITourData) selectMarkerObject.getObject();
					if (td.getTourType() == 0
							|| td.getTourType() == 2
							|| td.getTourType() == 1) {
						tourId = td.getTourId();
					}
				}

				if (mapAction != null && tourId > 0) {
					mapAction.sceneMapFull(tourId);
				}

				return true;

			} else {
				// Clicking any other marker ends the current selection first. That may bring back
				// the old spot's plain marker.
				clearSelectMarker();
			}

		}

		GaodeMarkerObject gmo = null;
		boolean found = false;
		int nsize = 0;
		nsize = markerList.size();
		// Spot markers match on either the marker or its label. The first match is reported to
		// markerClick with its object, and the route markers are then not searched.
		for (int i = 0; i < nsize; i++) {
			gmo = markerList.valueAt(i);
			if (gmo == null) {
				continue;
			}
			if ((marker.equals(gmo.getMarker())
					|| (gmo.getMarkerLabel() != null && marker.equals(gmo
							.getMarkerLabel())))
					&& gmo.getObject() != null) {
				found = true;
				if (gmo.getObject() instanceof MarkerGroupObject) {
					if (mapAction != null) {
						mapAction.markerClick(gmo.getObject());
					}
					break;
				} else if (gmo.getObject() instanceof ExploreObject
						|| gmo.getObject() instanceof AlikeMarkerObject) {
					if (mapAction == null)
						break;
					mapAction.markerClick(gmo.getObject());
					break;
				}

				clickObj = gmo.getObject();

				if (mapAction != null) {
					mapAction.markerClick(clickObj);
				}

				break;
			}
		}

		// 普通标注中已找到时，不再查找路线标注
		if (found) {
			return true;
		}

		// Route markers are searched only when no spot marker matched. A matching non-group route
		// spot is also selected through initPointCircle before it is reported.
		nsize = routeLineMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			gmo = routeLineMarkerList.valueAt(i);
			if (gmo == null) {
				continue;
			}
			if ((marker.equals(gmo.getMarker())
					|| (gmo.getMarkerLabel() != null && marker.equals(gmo
							.getMarkerLabel())))
					&& gmo.getObject() != null) {

				if (gmo.getObject() instanceof MarkerGroupObject) {

					if (mapAction != null) {
						mapAction.markerClick(clickObj);
					}
					break;
				}
				clickObj = gmo.getObject();

				initPointCircle(gmo);

				if (mapAction != null) {
					mapAction.markerClick(clickObj);
				}

				break;
			}
		}

		return true;
	}

	
	
	/**
	 * Puts the selection overlay on top of gmo's marker and hides the original. type 0 uses the
	 * select icon and any other value uses the play icon. gmo must still hold a map marker,
	 * because every position here is read from it.
	 */
	private void initSelectMarkerPlay(GaodeMarkerObject gmo, int type) {
		if (gmo == null) {
			return;
		}
		Log.e("AMap", "initSelectMarkerPlay type:" + type);
		
		
		MyApp.saveLog("initSelectMarkerPlay= "+type, "refreshMarkerIcon.log");
		
		
		if (gmo.getMarker() != null) {
			gmo.getMarker().setVisible(false);
		}

		String markerIcon = gmo.getPlayIconPath();
		if (type == 0) {
			markerIcon = gmo.getSelectIconPath();
			
			MyApp.saveLog("getSelectIconPath= "+markerIcon, "refreshMarkerIcon.log");
			
			Log.e("AMap", "gmo.getSelectIconPath() " + markerIcon);
		}

		// The previous overlay is removed before a new one is added, so only one selection overlay
		// exists at a time.
		if (selectMarker != null) {
			selectMarker.remove();
			selectMarker = null;
		}

		// When the icon file is missing, AMap's default marker image is used at the same anchor.
		if (markerIcon != null && new File(markerIcon).exists()) {
			selectMarker = map
					.addMarker(new MarkerOptions()
							.position(gmo.getMarker().getPosition())
							.anchor(0.5f, 0.9f)
							.icon(BitmapDescriptorFactory
									.fromBitmap(ImageTools
											.makeScaledBitmap(markerIcon)))
							.visible(true));
		} else {
			selectMarker = map.addMarker(new MarkerOptions()
					.position(gmo.getMarker().getPosition())
					.anchor(0.5f, 0.9f).visible(true));
		}

		if (selectMarkerLabel != null) {
			selectMarkerLabel.remove();
			selectMarkerLabel = null;
		}

		// Only tour data carries a radius, so only tour data gets the selection circle.
		if (gmo.getObject() instanceof ITourData) {
			ITourData td = (ITourData) gmo.getObject();

			if (selectCircle == null) {
				selectCircle = map.addCircle(new CircleOptions()
						.center(gmo.getMarker().getPosition())
						.radius(td.getTourRadius()).strokeWidth(1)
						.strokeColor(mStrokeColor).fillColor(mFillColor));
			} else {
				selectCircle.setVisible(true);
				selectCircle.setRadius(td.getTourRadius());
				selectCircle.setCenter(gmo.getMarker().getPosition());
			}
		}

		String markerLabelIcon = gmo.getSpotLabelPath();
		if (markerLabelIcon != null && new File(markerLabelIcon).exists()) {
			selectMarkerLabel = map.addMarker(new MarkerOptions()
					.position(gmo.getMarker().getPosition())
					.anchor(0.5f, 0.1f)
					.visible(true)
					.icon(BitmapDescriptorFactory.fromBitmap(ImageTools
							.makeScaledBitmap(markerLabelIcon))));

		}

		// The selection is recorded last, after all overlays exist.
		selectMarkerObject = gmo;

	}

	@Override
	public void refreshSelectmarker(Object obj) {
		if (obj instanceof GaodeMarkerObject) {

			initPointCircle((GaodeMarkerObject) obj);

		}
	}

	/**
	 * Selects gmo with the select icon, then sizes the circle again from the tour radius. Objects
	 * that are not ITourData are unselected at once by clearSelectMarker, which also removes their
	 * marker.
	 */
	public void initPointCircle(GaodeMarkerObject gmo) {
		if (gmo == null) {
			return;
		}

		initSelectMarkerPlay(gmo, 0);

		if (gmo.getObject() instanceof ITourData) {
			ITourData td = (ITourData) gmo.getObject();

			if (selectCircle == null) {
				selectCircle = map.addCircle(new CircleOptions()
						.center(gmo.getMarker().getPosition())
						.radius(td.getTourRadius()).strokeWidth(1)
						.strokeColor(mStrokeColor).fillColor(mFillColor));
			} else {
				selectCircle.setVisible(true);
				selectCircle.setRadius(td.getTourRadius());

				selectCircle.setCenter(gmo.getMarker().getPosition());
			}

		} else {

			clearSelectMarker();
		}
	}

	

	/**
	 * Created when the instance is constructed, so it posts to that thread's looper. Field
	 * initialisers run before the constructor body, which makes it ready when init posts to it.
	 */
	protected final Handler mHandler = new Handler();

	@Override
	public void init(IMapAction mapAction) {
		super.init(mapAction);

		Log.e("test", "\tmap.getScalePerPixel():" + map.getScalePerPixel());

		Log.e("GMap", "开始google地图初始化");
		if (mapAction == null) {
			return;
		}

		Log.e("GMap", "获取足迹线。。");
		// 初始化地图足迹
		mLine = mapAction.getTraceLine();

		if (mLine != null) {
			Log.e("GMap", "足迹线已存在。。");
			// Each footprint coordinate gets a marker when its tag is a TraceAction, and joins the
			// trace lines without drawing. allTraceLineDraw then renders all lines once.
			footCoordList = getFootSource();

			int cout = footCoordList.size();
			for (int i = 0; i < cout; i++) {
				addTraceMarker(footCoordList.get(i));
				addMapTracePoint(footCoordList.get(i).getTag(), false);
			}
			allTraceLineDraw();
		}

		Log.e("GMap", "获取当前推荐路线。。");
		// 初始化地图目录推荐路线
		routeList = mapAction.getCurrentRouteList();

		if (routeList != null) {

			// Route markers get numbers before drawRouteLine runs, because the line is drawn
			// through their positions.
			initRouteList();

			Log.e("GMap", "推荐路线初始化完成");

			if (mapAction.isDrawTourLine()) {
				drawRouteLine();
			}

			Log.e("GMap", "推荐路线绘制完成");
		}

		int selectId = mapAction.getSelectSpotId();
		Log.e("GMap", "地图：selectId " + selectId);
		// -1 means nothing is preselected. The preselected spot gets a fresh marker object that is
		// selected but not stored in markerList.
		if (selectId != -1) {
			ITourData td = TourDataTool.getTourDataCacheForId(selectId);
			if (td != null) {
				GeoCoordinate coord = td.getGeoCoordinate();
				selectMarkerObject = createMarkerObject(coord);

				initPointCircle(selectMarkerObject);

			}

		}

		// 初始化动画线
		if (defInitMapType == 3
				|| defInitMapType == 4) {

			initMaplineAnim(defInitMapType);

		}

		if (mapAction.isMarkerClick() == false) {
			// Removing the listener turns off all marker-click handling for maps that must not
			// react to taps.
			map.setOnMarkerClickListener(null);
		}

		super.startTimer();

		
		// Map-type setup is deferred by one second through mHandler instead of running inside
		// init.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ansyInitMap();
			}
		}, 1000);

	}

	@Override
	public void clearMapLineAnim() {

		mMapLineAnim.setStop(true);

		mMapLineAnim.setMarkerCircle(null);

		Marker marker = (Marker) mMapLineAnim.getMarker();

		if (marker != null) {
			marker.remove();
			mMapLineAnim.setMarker(null);
		}

		if(mapLineMarker!=null){
			   mapLineMarker.remove();
			   mapLineMarker = null;
		}
		
		if(mapLineCircle!=null){
			 mapLineCircle.remove();
			 mapLineCircle = null;
		}
		
		if(mapLineStopMarker!=null){
			 mapLineStopMarker.remove();
			 mapLineStopMarker = null;
		}
		
		changeMarkerSatus();
	}

	@Override
	public void initMaplineAnim(int templateType) {

		Log.e("test", "initMaplineAnim " + templateType);

		List<GeoCoordinate> dataSource;

		if (templateType == 3)
			dataSource = getFootSource();
		else
			dataSource = getRouteLineSource();

		if (dataSource.size() < 1) {
			return;
		}

		mMapLineAnim.init(dataSource);

		String markerIcon = DefinitionAdv.getResourcefolder() + File.separator
				+ "poi_img" + File.separator + "user_normal";

		LatLng mLatlng = new LatLng(dataSource.get(0).getLatitude(), dataSource
				.get(0).getLongitude());
		if(mapLineMarker!=null){
			mapLineMarker.remove();
		}
		mapLineMarker = null;

		if (new File(markerIcon).exists()) {
			mapLineMarker = map.addMarker(new MarkerOptions()
					.position(mLatlng)
					.anchor(0.5f, 0.9f)
					.icon(BitmapDescriptorFactory.fromBitmap(ImageTools
							.makeScaledBitmap(markerIcon))));
		} else {
			mapLineMarker = map.addMarker(new MarkerOptions().position(mLatlng));
		}

		if(mapLineCircle!=null){
			mapLineCircle.remove();
			mapLineCircle = null;
		}
		
		mapLineCircle = map
				.addCircle(new CircleOptions().center(mLatlng).radius(1.0)
						.strokeWidth(0).strokeColor(mStrokeColor)
						.fillColor(mFillColor));

		// The end marker is built through createMapLineMarker so mMapLineAnim always holds the
		// marker currently on the map.
		markerIcon = DefinitionAdv.getResourcefolder() + File.separator
				+ "poi_img" + File.separator + "map_end";

		mLatlng = new LatLng(dataSource.get(dataSource.size() - 1).getLatitude(),
				dataSource.get(dataSource.size() - 1).getLongitude());
		

		createMapLineMarker(markerIcon, mLatlng);

		mMapLineAnim.setMarkerCircle(mapLineCircle);

		// Only route spots stay visible while the line animation is prepared.
		hideNotRouteLineMarker();

	}

	@Override
	public void changeLastCoordCamera() {
		GeoCoordinate geoCoord = mapAction.getLastCoord();
		if (geoCoord != null) {
			LatLng latlng = new LatLng(geoCoord.getLatitude(),
					geoCoord.getLongitude());
			moveLatLng(latlng, true);
		}

	}

	@Override
	public void saveCfgFile() {
		if (DefinitionAdv.getDebugStatus() == true) {
			LatLng latlng = map.getCameraPosition().target;
			String strFilePath = DefinitionAdv.getFootfolder() + "amap_"
					+ DefinitionAdv.sCfgFile;

			saveCFGFile(strFilePath, map.getCameraPosition().zoom,
					latlng.latitude, latlng.longitude);

			Log.e("cfgfileoutput", map.getCameraPosition().zoom + ", latitude="
					+ latlng.latitude + " longitude=" + latlng.longitude);

		}
	}

	@Override
	public void changeMyLocationCamera() {
		
		Log.v("mylocation", "changeMyLocationCamera()  called");
		if (DefinitionAdv.getDebugStatus() == true) {
			LatLng latlng = map.getCameraPosition().target;
			String strFilePath = DefinitionAdv.getFootfolder() + "amap_"
					+ DefinitionAdv.sCfgFile;

			saveCFGFile(strFilePath, map.getCameraPosition().zoom,
					latlng.latitude, latlng.longitude);
		}

		Object animObj;
		animObj = (Object) mMapLineAnim.getMarker();
		Marker tmpMarker = (Marker) animObj;

		if(tmpMarker == null) 
		{
			Log.v("mylocation", "tmpMarker is null");
			
			tmpMarker = myMarker;
		}
		
		Log.v("mylocation", "tmpMarker != null called");
		if (tmpMarker != null) {
			float zoom = map.getCameraPosition().zoom;
			
			Log.v("mylocation", "tmpMarker is not null");
			
			if(GlobalParam.isWalkMode() && (zoom < 14)){
				zoom = 14;
			}

			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
					tmpMarker.getPosition(), zoom);
			
			Log.v("mylocation", "CameraUpdateFactory.newLatLngZoom called");
			Log.v("mylocation", "tmpMarker.getPosition() = " + tmpMarker.getPosition());
			Log.v("mylocation", "zoom = " + zoom);
			map.animateCamera(update, 1000, null);

		} else {

			if (bSkip == false) {

				AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance()
						.getAmapWifiInfo();
				if (mAmapWifiInfo.getLastTimer() == 0
						&& GlobalParam.getInstance().getLastTimer() == 0) {

					String str = MyApp
							.getInstance()
							.getApplicationContext()
							.getResources()
							.getString(R.string.no_location_info);

					Toast.makeText(MyApp.getInstance().getApplicationContext(), str, Toast.LENGTH_SHORT).show();
				} else {
					// A non-zero location timer means a fix exists, so the toast is turned off for
					// good.
					bSkip = true;

				}

			}

		}

	}

	@Override
	public void changeAutoPlayTypeCamera() {
		ITourData td = MyApp.getInstance().getTtsServcie().getTourData();
		if (td != null) {
			GeoCoordinate coord = td.getGeoCoordinate();
			float zoom = map.getCameraPosition().zoom;
			LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
			CameraUpdate update = CameraUpdateFactory
					.newLatLngZoom(latlng, zoom);
			map.animateCamera(update, 1000, null);
		}

	}

	@Override
	public void changeCustomSpotTypeCamera() {

		if (mapAction != null) {
			changeAllSpotCamera();
		}

	}

	private void moveLatLng(LatLng latlng, boolean status) {

		float zoom = map.getCameraPosition().zoom;
		if (status) {
			zoom = mapAction.getMapZoom();

		} else {
			zoom = map.getCameraPosition().zoom;
		}
		moveLatLng(latlng, zoom);
	}

	@Override
	public void moveSelectMarker() {
		if (selectMarker != null) {
			moveLatLng(selectMarker.getPosition(), map.getCameraPosition().zoom);
		}

	}

	private void moveLatLng(LatLng latlng, float zoom) {

		if (latlng == null) {
			return;
		}
		CameraPosition SYDNEY = new CameraPosition.Builder().target(latlng)
				.zoom(zoom).build();
		changeCamera(CameraUpdateFactory.newCameraPosition(SYDNEY), null);

	}

	

	private void traceLineDraw() {
		// 1.绘制足迹线
		if (TraceCollection.isDrawFootLine() == false)
			return;

		

		int start;
		int stop;
		// The segment count uses 49 per segment, rounded up. 100 points give 100/49 = 2, plus 1
		// for the remainder, which makes 3.
		int cout = footCoordList.size() / (maxGroupPoints - 1);
		if (footCoordList.size() % (maxGroupPoints - 1) > 0) {
			cout += 1;
		}

		for (int j = 0; j < cout; j++) {
			boolean isDraw = true;

			start = j * maxGroupPoints;
			stop = start - 1 + maxGroupPoints;

			if (start > 0) {
				start -= 1;
			}
			if (stop >= footCoordList.size()) {
				stop = footCoordList.size() - 1;
			}

			// A stored segment that already holds 50 points is left as drawn. Only the growing
			// tail segment is rebuilt.
			if (j < footPolylineList.size()) {
				// 原先就有，如果点数已满则不重画
				Polyline mPolyline = footPolylineList.get(j);
				int pointSize = mPolyline.getPoints().size();

				if (pointSize == maxGroupPoints) {
					// 此分片存在。
					isDraw = false;
				}

			}

			if (isDraw) {
				PolylineOptions options = null;
				options = new PolylineOptions()
						.width(ImageTools.dp2Px(8))
						.color(Color.argb(80, 233, 19, 19));

				// 画线
				for (int k = start; k <= stop; k++) {
					GeoCoordinate coord = footCoordList.get(k);

					LatLng latlng = new LatLng(coord.getLatitude(),
							coord.getLongitude());
					options.add(latlng);
				}

				Polyline mPolyline = map.addPolyline(options);

				// The old polyline at index j is taken out of the list and off the map before the
				// new one is inserted at j, so list indices keep matching segment numbers.
				if (j < footPolylineList.size()) {
					Polyline mTmpPolyline = footPolylineList.get(j);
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

	}

	Polyline routeLine;

	@Override
	public void clearRouteLine() {

		Log.e("test", "clearRouteLine");

		if (routeLine != null) {
			routeLine.remove();
			routeLine = null;
		}

		resetMarkerList();

		clearSelectMarker();

	}

	@Override
	public void drawRouteLine() {

		if (routeList == null) {
			return;
		}

		int cout = routeList.size();

		// 绘制推荐路线
		PolylineOptions options;

		options = new PolylineOptions().width(ImageTools.dp2Px(8)).color(
				Color.BLUE);

		// 自定义纹理方式
		BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory
				.fromAsset("img/Icon_road_blue_arrow");

		if (mBitmapDescriptor != null) {
			options.setCustomTexture(mBitmapDescriptor);
		}

		// 画线
		GaodeMarkerObject gmo = null;
		for (int i = 0; i < cout; i++) {

			gmo = routeLineMarkerList.get(routeList.get(i));
			if (gmo != null) {
				options.add(gmo.getMarker().getPosition());
			}

		}

		// Any earlier route line is removed so only one is shown.
		if (routeLine != null) {
			routeLine.remove();
			routeLine = null;
		}

		routeLine = map.addPolyline(options);

	}

	private void createMarkerLabel(GaodeMarkerObject gmo) {

		if (gmo == null) {
			return;
		}

		String markerLabelIcon = gmo.getSpotLabelPath();
		if (markerLabelIcon != null && new File(markerLabelIcon).exists()) {

			Marker mMarkerLabel = map.addMarker(new MarkerOptions()
					.position(gmo.getMarker().getPosition())
					.anchor(0.5f, gmo.getMarkerLableAnchor()).visible(false)
					.icon(BitmapDescriptorFactory.fromBitmap(ImageTools
							.makeScaledBitmap(markerLabelIcon))));

			if (gmo.getMarkerLabel() != null) {
				gmo.getMarkerLabel().remove();
				gmo.setMarkerLabel(null);
			}

			gmo.setMarkerLabel(mMarkerLabel);

		}

	}

	private GaodeMarkerObject createMarkerObject(GeoCoordinate coord) {

		return createMarkerObject(coord, 0);
	}

	/**
	 * Adds a new marker to the map for coord on every call; the caller must keep or clear the
	 * returned object. A null coordinate returns null. routeNum is 0 by default, counts from 1 on
	 * route markers, and is set to -1 by resetMarkerRouteNum.
	 */
	private GaodeMarkerObject createMarkerObject(GeoCoordinate coord,
			int routeNum) {

		GaodeMarkerObject gmo = null;
		Marker mMarker = null;
		if (coord == null) {
			return gmo;
		}

		LatLng mLatlng = null;
		if (mLatlng == null) {

			mLatlng = new LatLng(coord.getLatitude(), coord.getLongitude());
		}

		gmo = new GaodeMarkerObject();
		gmo.setObject(coord.getTag());

		gmo.setRouteNum(routeNum);

		String markerIcon = gmo.getIconPath();
		// A missing icon file falls back to AMap's default marker image.
		if (markerIcon != null && new File(markerIcon).exists()) {
			mMarker = map.addMarker(new MarkerOptions().position(mLatlng)
					.anchor(0.5f, 0.9f)
					.icon(BitmapDescriptorFactory.fromBitmap(ImageTools
							.makeScaledBitmap(markerIcon))));
		} else {

			mMarker = map.addMarker(new MarkerOptions().position(mLatlng));
		}

		if (gmo.getMarker() != null) {
			gmo.getMarker().remove();
			gmo.setMarker(null);
		}

		gmo.setMarker(mMarker);

		return gmo;

	}

	private void initRouteList() {
		// Numbers route markers in routeList order and counts only ids found in the cache. For [5,
		// 9, 12] with 9 missing, 5 gets 1 and 12 gets 2. Labels are shown at once, and entries are
		// keyed by tour id.
		if (routeList == null) {
			return;
		}

		int num = 1;

		int cout = routeList.size();
		for (int i = 0; i < cout; i++) {
			ITourData td = TourDataTool.getTourDataCacheForId(routeList.get(i));
			if (td != null) {
				GeoCoordinate coord = td.getGeoCoordinate();
				GaodeMarkerObject gmo = createMarkerObject(coord, num);
				createMarkerLabel(gmo);
				if (gmo.getMarkerLabel() != null) {
					Log.e("test", "显示推荐路线标签" + routeList.get(i));
					gmo.getMarkerLabel().setVisible(true);
				}

				routeLineMarkerList.put(routeList.get(i), gmo);

				num++;
			}

		}
	}

	/**
	 * Only TraceAction tags get footprint markers, keyed by their timestamp. A second action with
	 * the same timestamp replaces the map entry.
	 */
	private void addTraceMarker(GeoCoordinate coord) {
		if (coord == null) {
			return;
		}
		if (coord.getTag() == null) {
			return;
		}

		if (!(coord.getTag() instanceof TraceAction)) {
			return;
		}

		GaodeMarkerObject gmo = createMarkerObject(coord);
		if (gmo != null)
			if (coord.getTag() instanceof TraceAction) {
				TraceAction action = (TraceAction) coord.getTag();

				if (action != null) {
					footMarkerList.put(action.getTimeStamp(), gmo);
				}

			}
	}

	private Marker myMarker;

	@Override
	public void setMyAngle(float angle) {

		float trueAngle = -angle;
		if (myMarker != null) {
			CameraPosition cameraPosition = map.getCameraPosition();
			float bearing = cameraPosition.bearing;
			float allAngle = bearing + trueAngle;

			if (allAngle > 360) {
				allAngle -= 360;
			}
			myMarker.setRotateAngle(allAngle);

		}
	}

	private Circle myCircle;

	@Override
	public void initLatlng(double lastLat, double lastLng, int accuracy) {
		Log.v("mylocation", "initLatlng called");
		Log.v("mylocation", "initLatlng lat:" + lastLat + " lng: " + lastLng
				+ " ac:" + accuracy);

		int newAc = accuracy + GlobalParam.getAppPlayRadius();

		GeoCoordinate GeoCoord = GeoCoordinate.autoConvertCoord(lastLat,
				lastLng);
		LatLng mLatlng = new LatLng(GeoCoord.getLatitude(),
				GeoCoord.getLongitude());
		
		Log.v("mylocationming", "initLatlng called");
		
		if (myMarker == null) {
			Log.v("mylocationming", "myMarker == null");
			
			String markerIcon = DefinitionAdv.getMainResourcefolder()
					+ File.separator + "location";

			if (new File(markerIcon).exists()) {
				Log.v("mylocationming", "File(markerIcon) exist");
				myMarker = map.addMarker(new MarkerOptions()
						.position(mLatlng)
						.anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.fromBitmap(ImageTools
								.makeScaledBitmap(markerIcon))));
			} else {
				Log.v("mylocationming", "File(markerIcon) not exist");
				myMarker = map.addMarker(new MarkerOptions().position(mLatlng));
			}
			
			Log.v("mylocationming", "File(markerIcon) exist 3");
		} else {
			myMarker.setPosition(mLatlng);
		}

		if (GlobalParam.isWalkMode()) {
			if (myCircle != null) {
				myCircle.remove();
				myCircle = null;
			}
		} else {

			if (myCircle == null) {
				myCircle = map.addCircle(new CircleOptions().center(mLatlng)
						.radius(newAc).strokeWidth(1)
						.strokeColor(mStrokeColor).fillColor(mFillColor));
			} else {
				myCircle.setCenter(mLatlng);
				myCircle.setRadius(newAc);
			}
		}

		// setToTop keeps the own-location marker above spot markers added earlier.
		myMarker.setToTop();
		
		Log.v("mylocationming", "File(markerIcon) exist 4");
		
		Log.v("mylocation", "initLatlng - myMarker is not null");
		
		if (mLine == null) {
			mLine = mapAction.getTraceLine();
		}

		if (mLine != null) {
			// The dotted line is removed before its conditions are checked, so it disappears once
			// dotted or footprint drawing is switched off.
			if (myPolyline != null) {
				myPolyline.remove();
				myPolyline = null;
			}

			if (isDrawDottedLine() == false) {
				return;

			}

			if (TraceCollection.isDrawFootLine()) {

				if (mLine.pointList.size() < 1) {
					return;
				}

				PolylineOptions options = null;
				options = new PolylineOptions().width(10).color(Color.RED).setDottedLine(true);

				// The line runs from the last trace point, converted the same way as the fix, to
				// the new marker position.
				TracePoint tp = mLine.pointList.get(mLine.pointList.size() - 1);
				GeoCoordinate coord = GeoCoordinate.autoConvertCoord(
						tp.getLatitude(), tp.getLongitude());

				LatLng latlng = new LatLng(coord.getLatitude(),
						coord.getLongitude());
				options.add(latlng);

				options.add(myMarker.getPosition());
				myPolyline = map.addPolyline(options);
			}
		}

	}

	@Override
	public void mapFixedZoom() {
		mapFixedZoom(map.getCameraPosition().target);
	}

	@Override
	public void mapFixedZoom(double lat, double lng) {
		mapFixedZoom(new LatLng(lat, lng));
	}

	public void mapFixedZoom(LatLng latlng) {
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latlng, map
				.getCameraPosition().zoom + 2);
		map.animateCamera(update, 1000, new AMap.CancelableCallback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onFinish() {
			}
		});

	}

	private void fullMapAnim(List<LatLng> latlngList) {

		fullMapAnim(latlngList, false);
	}

	private void fullMapAnim(List<LatLng> latlngList, boolean isScale) {

		if (latlngList == null) {
			return;
		}

		// 1.计算范围
		int cout = latlngList.size();
		if (cout < 1) {
			return;
		}

		// 2.计算范围
		if (cout == 1) {
			moveLatLng(latlngList.get(0), true);
		} else {

			double latitude;
			double longitude;

			// The extremes start outside any degree value, so the first usable point replaces
			// them. Points with 999.0 in either coordinate are left out of the box.
			double minLat = 9999;
			double minLng = 9999;
			double maxLat = -9999;
			double maxLng = -9999;

			for (int i = 0; i < cout; i++) {
				 latitude = latlngList.get(i).latitude;
				 longitude = latlngList.get(i).longitude;
			

				if (latitude == 999.0
						|| longitude == 999.0) {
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

			Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng,
					maxLng);

			double dDis = rect.width() / 1000.0d;
			float zoom = TourDataTool.compMinZoomByWidth(minLat, dDis);

			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
					new LatLng((maxLat - minLat) / 2 + minLat,
							(maxLng - minLng) / 2 + minLng), zoom);
			map.animateCamera(update, 1000, new AMap.CancelableCallback() {
				@Override
				public void onCancel() {
				}

				@Override
				public void onFinish() {
				}
			});

		}

	}

	@Override
	public void changeAllFootCamera() {
		List<LatLng> latlngList = new ArrayList<LatLng>();
		int nsize = 0;
		GaodeMarkerObject gmo = null;
		nsize = footMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			gmo = footMarkerList.valueAt(i);
			if (gmo == null) {
				continue;
			}

			if (gmo.getObject() instanceof TraceAction&&gmo.getMarker().isVisible() == true) {

				latlngList.add(gmo.getMarker().getPosition());

			}
		}

		fullMapAnim(latlngList);

	}

	

	@Override
	public void changeAllSpotCamera(int tour_id) {

		Log.e("HHEE", "changeAllSpotCamera " + tour_id);
		float step = 0;
		ITourData td = TourDataTool.getTourDataCacheForId(tour_id);
		if (td != null) {
			GeoCoordinate coord = td.getGeoCoordinate();

			if (td.getId() == GlobalParam.getInstance()
					.getAppMainSceneId()
					&& td.getTourType() == GlobalParam.getInstance()
							.getAppMainSceneType()
					&& GlobalParam.AppMainMapZoom != -1
					&& GlobalParam.AppMainCenterLat != 999.0
					&& GlobalParam.AppMainCenterLng != 999.0
					&& MyApp.getFullMap() == false) {

				Log.e("zzy", "使用cfg.xml配置信息。。");

				coord = GeoCoordinate.autoConvertCoord(
						GlobalParam.AppMainCenterLat,
						GlobalParam.AppMainCenterLng);

				step = GlobalParam.AppMainMapZoom;
				if (GlobalParam.AppMainMapZoom < td.getMaxZoom()) {
					step = td.getMaxZoom() + 0.25f;
				}

			} else {
				coord = td.getGeoCoordinate();
				Log.e("zzy", "@@@@ " + td.getTourName() + "  " + td.getMaxZoom());
				step = td.getMaxZoom() + 0.25f;

				if ((td instanceof SceneObject) && (step < map.getCameraPosition().zoom)) {
					step = map.getCameraPosition().zoom;

				}

				if (td.getTourType() == 3) {
					step = 20;
				}

			}

			LatLng latlng = new LatLng(coord.getLatitude(),
					coord.getLongitude());

			Log.e("HHEE", "setLastSelectedSpotId " + td.getId() + " "
					+ td.getTourType());

			// The target becomes the last selected spot, which getSpotListForCoordinate2 reads.
			// For type 3 the parent is recorded instead, and its full data is loaded.
			GlobalParam.getInstance().setLastSelectedSpotId(td.getId());
			GlobalParam.getInstance().setLastSelectedSpotType(td.getTourType());

			if (td.getTourType() == 100) {
				latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
			}

			if (td.getTourType() == 3) {
				GlobalParam.getInstance().setLastSelectedSpotId(
						td.getParentId());
				GlobalParam.getInstance().setLastSelectedSpotType(
						td.getParentType());

				TourDataTool.getCompleteTourDataForId(
						td.getParentId(), td.getParentType());

			}

			CameraUpdate update = CameraUpdateFactory
					.newLatLngZoom(latlng, step);
			map.animateCamera(update, 1000, null);

			MyApp.saveLog(
					MyApp.getTimeShort() + " latlng lng " + latlng.longitude
							+ " latlng lat " + latlng.latitude, "Logzzy1.txt");
			MyApp.saveLog(MyApp.getTimeShort() + "  changeAllSpotCamera 地图层级为： "
					+ step + " lat1 " + td.getTourLat() + " lng1 "
					+ td.getTourLng() + " lat2 " + coord.getLatitude()
					+ " lng2 " + coord.getLongitude(), "Logzzy1.txt");

			// The full-map flag is single-use: it is reset after each move, so the next main-scene
			// move uses the config again.
			MyApp.setFullMap(false);

		}

	}

	@Override
	public void chnageRouteLineCamera() {
		List<LatLng> latlngList = new ArrayList<LatLng>();
		int nsize = 0;
		GaodeMarkerObject gmo = null;
		nsize = routeLineMarkerList.size();
		for (int i = 0; i < nsize; i++) {

			gmo = routeLineMarkerList.valueAt(i);
			if (gmo == null) {
				continue;
			}

			if (gmo.getObject() instanceof ITourData && gmo.getRouteNum() != -1) {
				if (gmo.getMarker() != null) {
					latlngList.add(gmo.getMarker().getPosition());
					gmo.getMarker().setVisible(true);
				}
				if (gmo.getMarkerLabel() != null) {
					gmo.getMarkerLabel().setVisible(true);
				}
			}
		}

		if (latlngList.size() < 1) {
			return;
		}

		// 计算范围

		int cout = latlngList.size();
		if (cout < 1) {
			return;
		}

		// 2.计算范围
		if (cout == 1) {
			moveLatLng(latlngList.get(0), true);
		} else {

			double latitude;
			double longitude;

			double minLat = 9999;
			double minLng = 9999;
			double maxLat = -9999;
			double maxLng = -9999;

			for (int i = 0; i < cout; i++) {
				latitude = latlngList.get(i).latitude;
				longitude = latlngList.get(i).longitude;

				if (latitude == 999.0
						|| longitude == 999.0) {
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

			float zoom;
			ITourData td = MyApp.getLastSelectTourData();
			if (td != null) {

				Rect rect = TourDataTool.getObjectarea(minLat, maxLat, minLng,
						maxLng);

				double dDis = rect.width() / 1000.0d;
				float dzoom = TourDataTool.compMinZoomByWidth(minLat, dDis);

				zoom = dzoom;

				if (dzoom <= td.getMaxZoom()) {
					zoom = td.getMaxZoom() + 0.2f;
					Log.e("test", "td.getMaxZoom()+0.2f :" + zoom);
				}

				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
						new LatLng((maxLat - minLat) / 2 + minLat,
								(maxLng - minLng) / 2 + minLng), zoom);

				map.animateCamera(update, 1000, null);

			}

		}

	}

	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {

		map.animateCamera(update, callback);

	}

	@Override
	public void selectPoi(int poiId) {
		Log.e("GMap", "map selectPoi " + poiId);
		ITourData td = TourDataTool.getTourDataCacheForId(poiId);
		
		MyApp.saveLog("selectPoi "+poiId,"refreshMarkerIcon.log");
		
		if (td != null) {
			MyApp.saveLog("selectPoi  找到对象...","refreshMarkerIcon.log");
			
			GeoCoordinate coord = td.getGeoCoordinate();
			GaodeMarkerObject gmo = createMarkerObject(coord);
			Log.e("GMap", "map selectPoi td is ok ");
			initPointCircle(gmo);

			if (gmo != null && gmo.getMarker() != null) {

				moveLatLng(gmo.getMarker().getPosition(), false);

			}

		}

	}

	@Override
	public void changeSpotPoint(String json) {

		Gson gson = new Gson();
		onsiteObject obj = null;

		try {
			obj = gson.fromJson(json, onsiteObject.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Object returnObj = null;
		if (obj != null) {

			boolean exist = false;
			int tourId = 200000 + obj.id;

			GaodeMarkerObject gmo = markerList.get(tourId);
			if (gmo != null) {
				exist = true;
				gmo.clear();
			}

			if (exist == false) {

				ITourData td = TourDataTool.getTourDataCacheForId(tourId);
				if (td != null) {
					GeoCoordinate coord = td.getGeoCoordinate();
					gmo = createMarkerObject(coord);

					if (gmo != null) {
						markerList.put(tourId, gmo);
						returnObj = gmo.getObject();
					}

					createMarkerLabel(gmo);

				}

			}

			if (mapAction != null) {
				mapAction.markerClick(returnObj);
			}

		}

	}

	@Override
	public void spotTypeChange() {
		changeMarkerSatus();
	}
	
	
	@Override
	public void resetTourLineForApp(boolean status) {
		resetMarkerRouteNum();

		routeList = mapAction.getCurrentRouteList();
		if (routeList != null) {

            Log.e("test","resetTourLineForApp "+routeList.size());

			if (routeList.size() > 0) {

				initRouteList();

				if (mapAction.isDrawTourLine()) {
					drawRouteLine();
				}

				chnageRouteLineCamera();
			} else {

				resetMarkerList();
				changeMarkerSatus();
			}

		}
	}

	@Override
	public void changeTracePoint(String json) {
		
	}

	@Override
	public void audioStop() {
		clearSelectMarker();
	}

	@Override
	public void audioStop(int poiId) {
		clearSelectMarker();
	}

	public void addMapTracePoint(Object obj) {
		addMapTracePoint(obj, true);
	}

	/**
	 * Appends to the newest trace line, creating the first one on demand. When that line refuses
	 * the point, a new line starts with it. Only the line that took the point is drawn, and only
	 * when isDraw is true; init passes false and draws everything once.
	 */
	public void addMapTracePoint(Object obj, boolean isDraw) {

		Log.e("newTest1", "addMapTracePoint ...");

		IMapTraceLine mapTraceLine = null;
		int cout = mapTraceLineList.size();
		if (cout < 1) {
			mapTraceLine = new GaodeTraceLine();
			mapTraceLine.init(map);
			mapTraceLineList.add(mapTraceLine);
		} else {
			mapTraceLine = mapTraceLineList.get(cout - 1);
		}

		if (mapTraceLine.addTracePoint(obj) == false) {
			mapTraceLine = new GaodeTraceLine();
			mapTraceLine.init(map);
			mapTraceLine.addTracePoint(obj);
			mapTraceLineList.add(mapTraceLine);
		}
		if (isDraw) {
			mapTraceLine.draw();
		}

	}

	

	@Override
	public void addTracePointObjectWithApp(TracePoint tp) {
		if (tp != null) {

			if (tp.actionList.size() < 1) {

				addMapTracePoint(tp);

			} else {
				// 只画最后一个action
				TraceAction action = tp.actionList
						.get(tp.actionList.size() - 1);
				GaodeMarkerObject gmo = footMarkerList
						.get(action.getTimeStamp());
				if (gmo != null) {
					gmo.setObject(action);
				} else {

					GeoCoordinate geoCoord = GeoCoordinate.autoConvertCoord(
							action.getLat(), action.getLng());

					geoCoord.setTag(action);

					addTraceMarker(geoCoord);
					if (mLine != null) {
						mLine.recompActionCoord(action);
					}

					addMapTracePoint(action);

				}
			}

		}

		
	}

	
	

	@Override
	public void autoPlayChange(int poiId) {

		ITourData td = TourDataTool.getTourDataCacheForId(poiId);
		if (td != null) {
			GeoCoordinate coord = td.getGeoCoordinate();
			GaodeMarkerObject gmo = createMarkerObject(coord);

			if (gmo != null) {

				initSelectMarkerPlay(gmo, 1);

			}

		}
	}

	@Override
	public void getLastMapParam() {
		if (mapAction != null) {
			LatLng latlng = map.getCameraPosition().target;
			if (latlng != null) {

				Log.e("test", "getLastMapParam:" + map.getCameraPosition().zoom
						+ "  " + latlng.latitude + " " + latlng.longitude);

				saveMapParam(map.getCameraPosition().zoom, latlng.latitude,
						latlng.longitude);
			}

		}
	}

	
	
	/**
	 * Removes every route marker and label, marks each object with route number -1, then empties
	 * the list and removes the route line. Afterwards drawRouteLine finds no markers until
	 * initRouteList runs again.
	 */
	private void resetMarkerRouteNum() {
		int nsize = 0;

		GaodeMarkerObject gmo = null;
		nsize = routeLineMarkerList.size();

		for (int i = 0; i < nsize; i++) {
			gmo = routeLineMarkerList.valueAt(i);
			
			if (gmo == null)
				continue;
			gmo.setRouteNum(-1);
			
			if (gmo.getMarker() != null) {
				gmo.getMarker().remove();
			}
			gmo.setMarker(null);
			
			if (gmo.getMarkerLabel() != null) {
				gmo.getMarkerLabel().remove();
				gmo.setMarkerLabel(null);
			}
		}

		routeLineMarkerList.clear();
		
		if (routeLine != null) {
			routeLine.remove();
		}
		routeLine = null;
	}

	@Override
	public void getMapCenter() {
		if (mapAction != null) {
			LatLng latlng = map.getCameraPosition().target;
			if (latlng != null) {
				mapAction.sendMapCenter(latlng.latitude, latlng.longitude);
			}
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if (mapAction != null) {
			mapAction.mapOnClick();
		}
	}

	@Override
	public void onTouch(MotionEvent arg0) {
		if (arg0.getAction() == MotionEvent.ACTION_DOWN) {
			super.resetMapTimer();
		}
		if (arg0.getAction() == MotionEvent.ACTION_UP) {
		}
	}

	

	@Override
	public void mapLineChangePoint(GeoCoordinate coord) {
		if (coord == null || mapLineMarker == null) {
			return;
		}

		if (lastInfoWindowMarker != null) {
			lastInfoWindowMarker.hideInfoWindow();
		}

		LatLng newPoint = new LatLng(coord.getLatitude(), coord.getLongitude());
		LatLng startPoint = mapLineMarker.getPosition();

		double angle = MyApp.azimuthAngle(startPoint.latitude,
				startPoint.longitude, newPoint.latitude, newPoint.longitude);

		String markerIconName = "map_start";

		if (angle >= 90 && angle <= 270) {
			markerIconName = "map_start1";

		}

		String markerIcon = DefinitionAdv.getResourcefolder() + File.separator
				+ "poi_img" + File.separator + markerIconName;

		createMapLineMarker(markerIcon, newPoint);

	}

	/**
	 * Replaces the animated marker at newPoint and passes it to mMapLineAnim, so later animation
	 * steps move the new instance. A null or missing icon path gives the default marker image.
	 */
	public void createMapLineMarker(String markerIcon, LatLng newPoint) {

		if (mapLineMarker != null) {
			mapLineMarker.remove();
			mapLineMarker = null;
		}

		if (markerIcon != null && new File(markerIcon).exists()) {

			mapLineMarker = map.addMarker(new MarkerOptions()
					.position(newPoint)
					.anchor(0.5f, 0.9f)
					.icon(BitmapDescriptorFactory.fromBitmap(ImageTools
							.makeScaledBitmap(markerIcon))));
		} else {
			mapLineMarker = map
					.addMarker(new MarkerOptions().position(newPoint));
		}

		mMapLineAnim.setMarker(mapLineMarker);
	}

	@Override
	public void mapLineAnimStart(GeoCoordinate coord) {
		if (coord == null || mapLineMarker == null) {
			return;
		}

		if (lastInfoWindowMarker != null) {
			lastInfoWindowMarker.hideInfoWindow();
		}

		if (coord.getTag() instanceof ITourData) {
			duration = 3500;
		} else {
			duration = 200;
		}

		currentPlayId = -1;
		currentPlayPath = "";

		LatLng newPoint = new LatLng(coord.getLatitude(), coord.getLongitude());
		LatLng startPoint = mapLineMarker.getPosition();

		double angle = MyApp.azimuthAngle(startPoint.latitude,
				startPoint.longitude, newPoint.latitude, newPoint.longitude);

		String markerIconName = "map_start";

		if (angle >= 90 && angle <= 270) {
			markerIconName = "map_start1";

		}

		String markerIcon = DefinitionAdv.getResourcefolder() + File.separator
				+ "poi_img" + File.separator + markerIconName;

		createMapLineMarker(markerIcon, startPoint);
		animateTo(startPoint, newPoint);

	}

	/**
	 * Sets up an animation leg. The spot-play trigger distance is a quarter of the leg, so 400 m
	 * gives 100 m. The first step runs 50 ms later on mHandler.
	 */
	public void animateTo(LatLng startPoint, LatLng newPoint) {
		if (startPoint == null || newPoint == null) {
			return;
		}

		newPosition = newPoint;

		AT_startPosition_lat = startPoint.latitude;
		AT_startPosition_lng = startPoint.longitude;

		newPosition_lat = newPoint.latitude;
		newPosition_lng = newPoint.longitude;

		playDist = LocalLocationService.getDistance(AT_startPosition_lat,
				AT_startPosition_lng, newPosition_lat, newPosition_lng) / 4.0;

		// Interpolation follows the short way across the 180th meridian. From 179 to -179 the gap
		// is 358, so the target becomes 181 and the marker moves 2 degrees east.
		if (Math.abs(newPosition_lng - AT_startPosition_lng) > 180) {
			// 处理跨越180度经线时的地图边缘问题
			if (newPosition_lng > AT_startPosition_lng) {
				newPosition_lng -= 360;
			} else {
				newPosition_lng += 360;
			}
		}

		currentTimer = (new Date()).getTime();
		mHandler.postDelayed(mUpdateSeekBar, 50);

	}

	/**
	 * Each run takes one step while the animation is not stopped. The chain continues only because
	 * animateStep posts this runnable again, so a stop ends it.
	 */
	protected final Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {

			if (mMapLineAnim.isStop() == false)
				updateAnim();
		}
	};

	/**
	 * Start time of the current leg in milliseconds. animateStep measures progress from it.
	 */
	long currentTimer = 0;

	protected void updateAnim() {
		animateStep(currentTimer);

	}

	double AT_startPosition_lat = 0;
	double AT_startPosition_lng = 0;

	double newPosition_lat = 0;
	double newPosition_lng = 0;

	/**
	 * Spot-play trigger distance. animateTo overwrites it for each leg.
	 */
	double playDist = 10.0;
	LatLng newPosition = null;

	/**
	 * Moves the marker by linear interpolation. With duration 200 and 100 ms elapsed the ratio is
	 * 0.5, so the marker sits halfway. At a ratio of 1 or more it snaps to the target and
	 * autoAnimateFinish runs.
	 */
	public void animateStep(long startTime) {

		

		long ellapsedTime = (new Date()).getTime() - startTime;
		double durationRatio = ellapsedTime / duration; // 0 - 1

		// 在起点和终点之间线性插值
		double easingDurationRatio = durationRatio;
		if (durationRatio < 1.0d) {

			LatLng deltaPosition = new LatLng(AT_startPosition_lat
					+ (newPosition_lat - AT_startPosition_lat)
					* easingDurationRatio, AT_startPosition_lng
					+ (newPosition_lng - AT_startPosition_lng)
					* easingDurationRatio);

			mapLineMarker.setPosition(deltaPosition);

			// The camera follows the marker only after it leaves the visible region, keeping the
			// current zoom.
			if (map.getProjection().getVisibleRegion().latLngBounds
					.contains(deltaPosition) == false) {

				moveLatLng(deltaPosition, false);

			}

			GeoCoordinate coord = mMapLineAnim.getCoord();

			// When the target tag is a SpotPlace or SceneObject and the marker is within playDist
			// of the target, the spot starts playing. The check against currentPlayId prevents a
			// repeat start for the same tour.
			if (mMapLineAnim.isTarget() && coord != null
					&& (coord.getTag() instanceof SpotPlace || coord.getTag() instanceof SceneObject)) {
				ITourData td = (ITourData) coord.getTag();

				double dist = LocalLocationService.getDistance(
						deltaPosition.latitude, deltaPosition.longitude,
						newPosition_lat, newPosition_lng);

				Log.e("test", "dist " + dist + "  td.getTourRadius() "
						+ td.getTourRadius() + " currentPlayId "
						+ currentPlayId);

				if (dist <= playDist) {
					if (currentPlayId != td.getTourId()) {
						Log.e("test", " 进入播报范围:" + td.getTourId());

						startSpotPlay(td);
					}

				}

			}

			mHandler.postDelayed(mUpdateSeekBar, 50);
		} else {
			mapLineMarker.setPosition(newPosition);
			autoAnimateFinish();
		}
	}

	/**
	 * Leg length in milliseconds. Being a double makes elapsed/duration a fractional ratio rather
	 * than whole-number division.
	 */
	double duration = 100.0;

	/**
	 * Called when a leg ends. Until the start index reaches the stop index, mMapLineAnim computes
	 * the next point. At the stop, the action gets event 2 and the spot index moves past the stop.
	 * A footprint action then plays its audio for type 1, or opens its info window for six seconds
	 * for any other type.
	 */
	public void autoAnimateFinish() {
        Log.e("HHEE", "autoAnimateFinish..");
		int startIndex = mMapLineAnim.getStartIndex();
		int stopIndex = mMapLineAnim.getStopIndex();
		int spotIndex = mMapLineAnim.getSpotIndex();

		// 判断是否到达当前站点
		if (startIndex != stopIndex) { // 未到达
			mMapLineAnim.autoCompNextPoint();

		} else {

			if (mapAction != null) {
				mapAction.footAnimEvent(2);
			}
			spotIndex = stopIndex + 1;
			mMapLineAnim.setSpotIndex(spotIndex);

			GeoCoordinate coord = mMapLineAnim.getCoord(stopIndex);

			if (coord != null && coord.getTag() instanceof TraceAction) {

				if (lastInfoWindowMarker != null) {
					lastInfoWindowMarker.hideInfoWindow();
				}

				TraceAction action = (TraceAction) coord.getTag();
				if (action != null) {
					GaodeMarkerObject gmo = footMarkerList.get(action
							.getTimeStamp());

					if (gmo != null) {

						switch (action.getType()) {
						case 1:
							if (mLine != null) {
								String strAudio = DefinitionAdv
										.getTraceLineFolder(mLine)
										+ action.getTimeStamp() + ".amr";

								currentPlayId = action.getTimeStamp();
								currentPlayPath = strAudio;

								TourWebAppInterface
										.footAudioPlay(""
												+ action.getTimeStamp(), mLine,
												true);


							}

							break;
						default:
							
							currentPlayId = action.getTimeStamp();
							// The title is set to the timestamp because getInfoWindow parses the
							// title to find this footprint marker.
							gmo.getMarker().setTitle(
									"" + action.getTimeStamp());
							gmo.getMarker().showInfoWindow();
							
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									delayedRun();
								}
							}, 6000);
							break;
						}
					}
				}
			}

		}

	}

	@Override
	public void hideNotRouteLineMarker() {
		int nsize = markerList.size();
		GaodeMarkerObject gmo = null;
		for (int i = 0; i < nsize; i++) {

			gmo = markerList.valueAt(i);
			if (gmo == null) {
				continue;
			}
			if (gmo.getObject() instanceof SpotPlace && gmo.getRouteNum() < 1) {

				gmo.getMarker().setVisible(false);

			}
		}

	}

	@Override
	public void onCameraChange(CameraPosition arg0) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				changeMarkerSatus();
			}
		}, 100);

	}

	/**
	 * Projects two geographic corners to screen pixels and orders them, so the rectangle is valid
	 * whichever corner is which.
	 */
	public RectF getRect(double lat1, double lng1, double lat2, double lng2) {
		RectF rect = new RectF();

		Point pt = map.getProjection().toScreenLocation(new LatLng(lat1, lng1));

		Point pt2 = map.getProjection().toScreenLocation(
				new LatLng(lat2, lng2));

		Log.e("HHEE", "pt.x " + pt.x + " " + pt.y + " pt2.x " + pt2.x + " "
				+ pt2.y);

		// Left and right come from screen x, and top and bottom come from screen y.
		rect.left = Math.min(pt.x, pt2.x);
		rect.top = Math.min(pt.y, pt2.y);
		rect.right = Math.max(pt.x, pt2.x);
		rect.bottom = Math.max(pt.y, pt2.y);

		return rect;
	}

	/**
	 * Adds every cached continent to spotMap, keyed by tour id. A null map is ignored.
	 */
	public void getContinentSpot(SparseArray<GeoCoordinate> spotMap) {
		if (spotMap == null)
			return;

		ITourData td = null;

		SparseArray<ITourData> cacheList = TourDataTool.allContinentsCacheList;

		int nsize = cacheList.size();

		for (int i = 0; i < nsize; i++) {

			td = cacheList.valueAt(i);
			Log.e("test", td.getTourName() + "  maxzoom " + td.getMaxZoom()
					+ "  minzoom " + td.getMinZoom());
			spotMap.put(td.getTourId(), td.getGeoCoordinate());
		}
	}

	/**
	 * Returns the tour id to coordinate pairs that should carry markers for this zoom and area. In
	 * world mode at zoom 3.31 or below it lists countries, or continents at 3.3 or below, so 3.305
	 * gives countries. Otherwise it gathers entries around the last selected spot, filters them by
	 * type and area, merges crowded points into groups, and pads sparse results.
	 */
	public SparseArray<GeoCoordinate> getSpotListForCoordinate2(float zoom,
			RectF screenRect, GeoCoordinate minCoord, GeoCoordinate maxCoord) {

		// Pending image downloads are cleared first, because the marker set is about to be
		// rebuilt.
		ImageDownloadRunnable.clearInDownTask();

		ITourData td = null;
		SparseArray<GeoCoordinate> list = new SparseArray<GeoCoordinate>();
		SparseArray<GeoCoordinate> spotMap = new SparseArray<GeoCoordinate>();

		Rectangle rect = new Rectangle(minCoord.getLatitude(),
				minCoord.getLongitude(), maxCoord.getLatitude(),
				maxCoord.getLongitude());

		SparseArray<ITourData> cacheList = TourDataTool.allCountryCacheList;

		if (zoom <= 3.31f
				&& GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode) {

			// Country and continent caches are loaded on first use.
			if (TourDataTool.allCountryCacheList.size() < 1) {

				DataLoad.loadAllCountry();

			}

			// 大洲
			if (zoom <= 3.3) {

				if (TourDataTool.allContinentsCacheList.size() < 1) {

					DataLoad.loadAllRegion();
				}

				cacheList = TourDataTool.allContinentsCacheList;

			}

			int nsize = cacheList.size();

			for (int i = 0; i < nsize; i++) {

				td = cacheList.valueAt(i);
				Log.e("test", td.getTourName() + "  maxzoom "
						+ td.getMaxZoom() + "  minzoom " + td.getMinZoom());
				list.put(td.getTourId(), td.getGeoCoordinate());
			}

			// At world zoom the current selection is remembered as the last closed spot and then
			// reset to -1, so zooming back in starts from it.
			int selectType = GlobalParam.getInstance()
					.getLastSelectedSpotType();
			int selectId = GlobalParam.getInstance().getLastSelectedSpotId();
			TourDataTool.Last_Close_Spot_Id = selectId;
			TourDataTool.Last_Close_Spot_Type = selectType;

			// 重置
			GlobalParam.getInstance().setLastSelectedSpotId(-1);
			GlobalParam.getInstance().setLastSelectedSpotType(-1);

		} else {

			int selectType = GlobalParam.getInstance()
					.getLastSelectedSpotType();
			int selectId = GlobalParam.getInstance().getLastSelectedSpotId();

			Log.e("HHEE", "zoom " + zoom + " cacheList " + selectId + " "
					+ selectType);

			int currentId = selectId;
			int currentType = selectType;

			// 获取当前选中对象
			ITourData selectTd = TourDataTool.getTourDataForId(
					TourDataTool.allSpotCacheList, selectId, selectType);

			// For type 100 the selected object is looked up among sub objects instead of the spot
			// cache.
			if (selectType == 100) {
				Log.e("HHEE", "**** selectType==ObjectTypeIdList.Continents  ");
				selectTd = TourDataTool
						.getSubObjectForId(TourDataTool.getTourDataId(
								selectType, selectId));
			}

			if (selectTd == null) {
				// 加大洲
				if (selectId == -1 || selectType == -1) {
					getContinentSpot(spotMap);
				}

			} else {
				Log.e("HHEE", "selectType "
						+ selectType
						+ " selectId "
						+ selectId
						+ " zoom  "
						+ zoom
						+ "  最小层级　　"
						+ selectTd.getMinZoom()
						+ "  最大层级　　"
						+ selectTd.getMaxZoom()
						+ "  "
						+ selectTd.getTourName()
						+ " spotMap.size() "
						+ spotMap.size()

				);

				// 1.如果上次关闭的对象还在可视范围内，则需将其加入到可选列表中
				int removeId = -1;

				// A previously closed spot other than the selection or its parent is revisited.
				// When zoom is at least its max zoom and its screen box meets screenRect, the
				// entries MyApp.getAllGeoCoordinate gathers for it are added, and its own id is
				// removed at the end.
				if (TourDataTool.Last_Close_Spot_Id != -1
						&& TourDataTool.Last_Close_Spot_Type != -1
						&& !(currentId == TourDataTool.Last_Close_Spot_Id
						&& currentType == TourDataTool.Last_Close_Spot_Type)
						&& !(selectTd.getParentId() == TourDataTool.Last_Close_Spot_Id
						&& selectTd.getParentType() == TourDataTool.Last_Close_Spot_Type)) {

					ITourData lastSelectTd = TourDataTool.getTourDataForId(
							TourDataTool.allSpotCacheList,
							TourDataTool.Last_Close_Spot_Id,
							TourDataTool.Last_Close_Spot_Type);
					if (lastSelectTd != null) {

						if (zoom >= lastSelectTd.getMaxZoom()) {

							RectF rect2 = getRect(lastSelectTd.getMinLat(),
									lastSelectTd.getMinLng(),
									lastSelectTd.getMaxLat(),
									lastSelectTd.getMaxLng());

							Log.e("HHEE", " lastSelectTd  left " + rect2.left
									+ " top " + rect2.top
									+ " right " + rect2.right
									+ "  bottom "
									+ rect2.bottom);

							Log.e("HHEE", " screenRect  left "
									+ screenRect.left + " top "
									+ screenRect.top + " right "
									+ screenRect.right + "  bottom "
									+ screenRect.bottom);

							boolean status = RectF.intersects(screenRect,
									rect2);

							if (status) {

								removeId = lastSelectTd.getTourId();
								Log.e("HHEE",
										"lastSelectTd.getTourName()  "
												+ lastSelectTd.getTourName());

								MyApp.getAllGeoCoordinate(spotMap,
										lastSelectTd, zoom);

							} else {

								Log.e("HHEE", "lastSelectTd.getTourName() 异常： "
										+ lastSelectTd.getTourName());
							}

							
						}
					}
				}

				// 2.获取父对象
				selectType = selectTd.getParentType();
				selectId = selectTd.getParentId();

				if (selectId > 0
						&& GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode
						&& selectId > 0 && selectType != 100) {

					Log.e("HHEE",
							" getCompleteTourDataForId 获取当前选中对象的父对象：　"
									+ selectTd.getTourName() + " spotMap.size() "
									+ spotMap.size());
					TourDataTool.getCompleteTourDataForId(selectId,
							selectType);

				}

				// 确认是否需要加载其父对象
				boolean isLoadParent = false;
				// Below the selection's max zoom the selection moves up to its parent, unless it
				// is the main scene. The selected spot itself is still listed, and the quit
				// broadcast is sent.
				if (zoom < selectTd.getMaxZoom()) {
					isLoadParent = true;

				}

				if (isLoadParent) {
					Log.e("HHEE",
							"当前层级　" + zoom + " 最小层级　" + selectTd.getMinZoom()
									+ "  " + selectTd.getTourName()
									+ " spotMap.size() " + spotMap.size());

					final int main_id = GlobalParam.getInstance()
							.getAppMainSceneId();
					final int main_type = GlobalParam.getInstance()
							.getAppMainSceneType();

					// 获取父选择景点
					if (currentId != main_id || currentType != main_type) {
						TourDataTool.Last_Close_Spot_Id = currentId;
						TourDataTool.Last_Close_Spot_Type = currentType;

						GlobalParam.getInstance().setLastSelectedSpotId(
								selectId);
						GlobalParam.getInstance().setLastSelectedSpotType(
								selectType);

						MyApp.getParentSpotList(spotMap, selectTd, zoom);
						Log.e("HHEE", " isLoadParent  1 =  " + spotMap.size());
					}

					spotMap.put(selectTd.getTourId(), selectTd.getGeoCoordinate());
					Intent mIntent = new Intent("Map_Object_Quit_Event");
					MyApp.getInstance().sendBroadcast(mIntent);

				} else {
					MyApp.getAllGeoCoordinate(spotMap, selectTd, zoom);

					// 最近的的选择对象如果被遮挡了，则需要获取其父对象
					if (MyApp.isLoadParent(currentId, currentType)) {

						MyApp.getParentSpotList(spotMap, selectTd, zoom);
					}

				}

				// 将最近的选择对象如果在移动屏幕过程中被遮挡了，则将其去掉
				if (removeId > 0) {
					spotMap.remove(removeId);

				}
			}

			List<ITourData> loadDataList = new ArrayList<ITourData>();
			List<ITourData> subObjList = new ArrayList<ITourData>();

			// 设置标注显示对象
			double mapScaleDist = GlobalParam.getMapScale(zoom);

			Log.e("HHEE", "当前地图比例尺：" + mapScaleDist + " zoom " + zoom
					+ " spotMap.size() " + spotMap.size());

			GeoCoordinate coord = null;
		

			Log.e("HHEE", " spotMap " + spotMap.size());

			int nsize = spotMap.size();

			for (int i = 0; i < nsize; i++) {

				coord = spotMap.valueAt(i);
				if (coord == null) {
					continue;
				}
				if (coord.getTag() instanceof SpotPlace) {
					SpotPlace spot = (SpotPlace) coord.getTag();

					if (spot == null || (spot.isAlike() == true)) {
						continue;
					}
					// Spot places need zoom at or above their min zoom. Data types below 100
					// always pass, 100 to 299 need the periphery switch, above 300 need the
					// commodity switch, and exactly 300 stays filtered.
					if (zoom < spot.getMinZoom()) {
						continue;
					}

					int type = spot.getTourDataType();
					boolean isFilter = true;
					if (type < 100) {
						isFilter = false;
					} else {
						if (type < 300) {
							// 周边
							if (GlobalParam.getShowPeripherySpot()) {
								isFilter = false;

							}
						} else if (type > 300) {
							// 商品
							if (GlobalParam.getShowCommodSpot()) {
								isFilter = false;

							}
						}
					}
					if (isFilter == false
							&& Rectangle.InRectangle(rect, coord) == true) {
						list.put(spot.getTourId(), coord);

						loadDataList.add(spot);
					}
				} else if (coord.getTag() instanceof ITourData) {

					td = (ITourData) coord.getTag();
					subObjList.add(td);

					boolean isCheck = true;
					if (td.getTourType() == 0
							|| td.getTourType() == 1) {

						if (td instanceof SubObject) {

							if (zoom >= td.getMinZoom()) {
								isCheck = true;
							} else {
								isCheck = false;
							}

						}

					}

					if (isCheck == true
							&& Rectangle.InRectangle(rect, coord) == true) {

						list.put(td.getTourId(), coord);

						if (td.getTourType() == 2) {
							if (td.getMapLevel() > 0) {

								loadDataList.add(td);
							}
						}

					}
				}

			}

			// 过滤将需要加载的数据列表添加到标注列表中
			double inGroupDist = mapScaleDist * 2.0;

			
			Log.e("HHEE", "  inGroupDist：　" + inGroupDist);

			int size = loadDataList.size();

			
			if (size > 0) {
				ITourData otd = null;
				MarkerGroupObject mgo = null;
				double dist = 0;

				List<MarkerGroupObject> groupObjectList = new ArrayList<MarkerGroupObject>();
				SparseIntArray groupLists = new SparseIntArray();

				// Each ungrouped item collects the later ungrouped items within range. A group
				// forms only when two or more neighbours are found, so three close points merge
				// and a lone pair stays separate. SparseIntArray returns 0 for missing keys, so a
				// stored tour id marks membership.
				for (int i = 0; i < size; i++) {
					td = loadDataList.get(i);

					if (groupLists.get(td.getTourId()) != 0) {
						continue;
					}

					mgo = null;
					for (int j = size - 1; j > i; j--) {
						otd = loadDataList.get(j);

						if (groupLists.get(otd.getTourId()) != 0) {
							continue;
						}
						dist = LocalLocationService.compDist(td.getTourLat(),
								td.getTourLng(), otd.getTourLat(),
								otd.getTourLng());

						if (dist < inGroupDist) {

							if (mgo == null) {
								mgo = new MarkerGroupObject();
							}
							mgo.getGroupList().add(otd);

						}

					}
					// Members leave the result and the group enters under its own created id, at
					// its centre coordinate.
					if (mgo != null && mgo.getGroupList().size() > 1) {
						Log.e("GMap", "有聚合标注:" + td.getTourName() + " "
								+ mgo.getGroupList().size());

						mgo.getGroupList().add(td);

						for (int s = 0; s < mgo.getGroupList().size(); s++) {
							ITourData tmpTd = (ITourData) mgo.getGroupList()
									.get(s);
							list.remove(tmpTd.getTourId());
							groupLists.put(tmpTd.getTourId(), tmpTd.getTourId());
						}

						groupObjectList.add(mgo);
					}

				}

				for (int i = 0; i < groupObjectList.size(); i++) {
					GeoCoordinate GeoCoord = groupObjectList.get(i)
							.getCenterCoord();
					if (GeoCoord != null) {
						groupObjectList.get(i).createId();
						GeoCoord.setTag(groupObjectList.get(i));
						list.put(groupObjectList.get(i).getTourId(), GeoCoord);
					}

				}
				groupObjectList.clear();
				groupLists.clear();
			}

			loadDataList.clear();

			// With fewer than 20 entries, tour data sorted by ascending min zoom is added. Indices
			// 0 to 12 take up to 13 items, replacing any entry with the same id.
			if (list.size() < 20 && subObjList.size() > 0) {
				// 标注较少时，按最小层级补充显示子对象
				Collections.sort(subObjList, new Comparator<ITourData>() {
					@Override
					public int compare(ITourData arg0, ITourData arg1) {

						if (arg0.getMinZoom() == arg1.getMinZoom()) {
							return 0;
						} else if (arg0.getMinZoom() >= arg1.getMinZoom()) {
							return 1;
						} else {
							return -1;
						}
					}

				});

				for (int i = 0; i <= 12; i++) {
					if (i < subObjList.size()) {
						Log.e("HHEE", "xxx " + subObjList.get(i).getTourName()
								+ "  " + subObjList.get(i).getMinZoom());
						list.put(subObjList.get(i).getTourId(), subObjList
								.get(i).getGeoCoordinate());
					}
				}

			}

			Log.e("HHEE", "  list：　" + list.size());

		}

		return list;
	}

	/**
	 * Creates a marker with a visible label for each tour data and stores it by tour id, replacing
	 * any earlier entry with that id.
	 */
	public void drawMarker(List<ITourData> list) {
		GaodeMarkerObject gmo = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				ITourData td = list.get(i);
				gmo = createMarkerObject(td.getGeoCoordinate());
				createMarkerLabel(gmo);

				if (gmo.getMarkerLabel() != null) {
					gmo.getMarkerLabel().setVisible(true);
				}

				markerList.put(td.getTourId(), gmo);

			}

		}
	}



	/**
	 * Brings spot markers in line with the current view. The query area is the screen grown to
	 * three times its width and height around the centre: a centre at (540, 960) gives (-540,
	 * -960) to (1620, 2880). Markers outside it are dropped and missing ones are created by type.
	 */
	@Override
	public void changeMarkerSatus() {

		MyApp.saveLog("start changeMarkerSatus ","newMapLog.txt");
		// 根据当前屏幕范围过滤数据列表
		Point pt = map.getProjection().toScreenLocation(
				map.getCameraPosition().target);

		RectF ScreenRect = new RectF(-pt.x, -pt.y, pt.x * 3, pt.y * 3);
		LatLng startLatlng = map.getProjection().fromScreenLocation(
				new Point(-pt.x, -pt.y));

		LatLng stopLatlng = map.getProjection().fromScreenLocation(
				new Point(pt.x * 3, pt.y * 3));

		MyApp.saveLog("start changeMarkerSatus 1","newMapLog.txt");
		
		GeoCoordinate minCoord2 = new GeoCoordinate(Math.min(
				startLatlng.latitude, stopLatlng.latitude),
				Math.min(startLatlng.longitude, stopLatlng.longitude));

		GeoCoordinate maxCoord2 = new GeoCoordinate(Math.max(
				startLatlng.latitude, stopLatlng.latitude),
				Math.max(startLatlng.longitude, stopLatlng.longitude));

		MyApp.saveLog("start changeMarkerSatus 2","newMapLog.txt");
		
		// The action learns the zoom and the geographic bounds before any markers change.
		if (mapAction != null) {
			mapAction.mapCameraChangeFinish(map.getCameraPosition().zoom,
					minCoord2, maxCoord2);
		}

		
		MyApp.saveLog("start changeMarkerSatus ","newMapLog.txt");
		
		SparseArray<GeoCoordinate> spotLists = null;

		// While a route plays the result is empty, so every plain spot marker is removed.
		if (isPlayRoute) { // 导览播放时，不能显示标注

			spotLists = new SparseArray<GeoCoordinate>();

		} else {

			spotLists = getSpotListForCoordinate2(
					map.getCameraPosition().zoom, ScreenRect, minCoord2,
					maxCoord2);

		}

		List<Integer> removeKeys = new ArrayList<Integer>();

		int nsize = 0;

		GaodeMarkerObject gmo = null;
		Object obj = null;
		ITourData td = null;
		GeoCoordinate coord = null;

		
		MyApp.saveLog("start changeMarkerSatus markerList.size() = "+markerList.size(),"newMapLog.txt");
		
		nsize = markerList.size();
		for (int i = 0; i < nsize; i++) {

			gmo = markerList.valueAt(i);

			MyApp.saveLog("i = "+i,"newMapLog.txt");
			
			if (gmo == null) {
				continue;
			}

			obj = gmo.getObject();

			if (obj instanceof ITourData) {

				td = (ITourData) obj;
				coord = spotLists.get(td.getTourId());

				GaodeMarkerObject routeGmo = routeLineMarkerList.get(td
						.getTourId());

				// Spots outside the result, or already shown as route markers, lose their
				// overlays. Their keys are collected and removed after the loop, so removal does
				// not shift the indices being read.
				if (coord == null || routeGmo != null) {
					if (gmo.getMarker() != null) {
						gmo.getMarker().remove();
						gmo.setMarker(null);
					}

					if (gmo.getMarkerLabel() != null) {
						gmo.getMarkerLabel().remove();
						gmo.setMarkerLabel(null);
					}

					removeKeys.add(markerList.keyAt(i));

					continue;

				} else {
					if (gmo.getMarkerLabel() != null) {
						gmo.getMarkerLabel().setVisible(true);
					}

				}

			}

		}

		// The selected spot's plain marker is removed and the spot is taken out of the result, so
		// no second marker is drawn under the selection overlay.
		if (selectMarkerObject != null
				&& selectMarkerObject.getObject() instanceof ITourData) {
			
			MyApp.saveLog("start changeMarkerSatus 4","newMapLog.txt");
			
			td = (ITourData) selectMarkerObject.getObject();
			gmo = markerList.get(td.getTourId());

			if (gmo != null) {

				clearMarkerObject(gmo);
				removeKeys.add(td.getTourId());

			}
			if (spotLists.indexOfKey(td.getTourId()) != -1) {
				// 从可选列表中剔除
				spotLists.remove(td.getTourId());
			}

		}
		
		MyApp.saveLog("start changeMarkerSatus 5","newMapLog.txt");
		
		for (int i = 0; i < removeKeys.size(); i++) {
			gmo = markerList.get(removeKeys.get(i));
			if (gmo != null) {
				clearMarkerObject(gmo);
				markerList.remove(removeKeys.get(i));
			}

		}
        MyApp.saveLog("start changeMarkerSatus 6","newMapLog.txt");
		// 在可选列表中，找到尚未显示的对象
		nsize = spotLists.size();

		int mapScaleDist = GlobalParam.getMapScale((int) map
				.getCameraPosition().zoom);
		double d = mapScaleDist / 2;
		
		MyApp.saveLog("start changeMarkerSatus 7 nsize="+nsize,"newMapLog.txt");
		
		// New spots are bucketed by tour type and drawn in the order of the inherited
		// drawSortList. Types missing from that array get no markers.
		SparseArray<List<ITourData>> markerClass = new SparseArray<List<ITourData>>();
		for (int i = 0; i < nsize; i++) {
			coord = spotLists.valueAt(i);
			if (coord == null || !(coord.getTag() instanceof ITourData)) {
				continue;
			}
			td = (ITourData) coord.getTag();
			
			GaodeMarkerObject routeGmo = routeLineMarkerList
					.get(td.getTourId());

			gmo = markerList.get(td.getTourId());
			if (gmo == null && routeGmo == null) {
				
				int type = td.getTourType();
				List<ITourData> list = markerClass.get(type);
				if(list == null){
					list = new ArrayList<ITourData>();
					list.add(td);
					markerClass.put(type, list);
				}else{
				  list.add(td);	
				}				
			}
		}
		
		for(int i=0; i<drawSortList.length;i++){
			List<ITourData> list =  markerClass.get(drawSortList[i]);
			if(list!=null){
				drawMarker(list);
			}
		}
		
        MyApp.saveLog("start changeMarkerSatus 8","newMapLog.txt");
		
		 MyApp.saveLog("start changeMarkerSatus 9","newMapLog.txt");
		
		 MyApp.saveLog("start changeMarkerSatus 10","newMapLog.txt");
		
	
		nsize = markerList.size();
		for (int i = 0; i < nsize; i++) {

			gmo = markerList.valueAt(i);
			if (gmo == null) {
				continue;
			}
			// Stacking is set by setToTop order: scene markers first, then route markers, the
			// selection overlay, and finally the own-location marker on top.
			if (gmo.getObject() instanceof SceneObject&&gmo.getMarker()!=null) {

			
				gmo.getMarker().setToTop();

			}

		}

		spotLists.clear();

		// 如果为路径模式，则把标注图标置顶
		if (routeLineMarkerList.size() > 0) {
			allRouteMarkerTop();
		}
		if (selectMarker != null) {
			selectMarker.setToTop();
		}
		if (myMarker != null) {
			myMarker.setToTop();
		}

		// The inherited lock flag is released once the refresh is done.
		changeMarkerLockSatus = false;
		
		MyApp.saveLog("start changeMarkerSatus 11","newMapLog.txt");
	}

	

	@Override
	public void clearSelectMarker() {

		if (selectMarkerObject == null || selectMarker == null) {

			return;
		}

		if (selectMarkerObject.getObject() instanceof ITourData) {
			ITourData td = (ITourData) selectMarkerObject.getObject();
			GaodeMarkerObject gmo = routeLineMarkerList.get(td.getTourId());
			if (gmo != null) {
				// A spot that is on the route is restored just by showing its route marker.
				if (gmo.getMarker() != null) {
					gmo.getMarker().setVisible(true);
				}

			} else {

				Point pt = map.getProjection().toScreenLocation(
						map.getCameraPosition().target);

				int x1 = pt.x / 2;
				int y1 = pt.y / 2;

				LatLng startLatlng = map.getProjection().fromScreenLocation(
						new Point(-x1, -y1));

				LatLng stopLatlng = map.getProjection().fromScreenLocation(
						new Point(pt.x * 2 + x1, pt.y * 2 + y1));

				GeoCoordinate minCoord2 = new GeoCoordinate(startLatlng.latitude,
						startLatlng.longitude);

				GeoCoordinate maxCoord2 = new GeoCoordinate(stopLatlng.latitude,
						stopLatlng.longitude);

				GeoCoordinate coord = new GeoCoordinate(
						selectMarker.getPosition().latitude,
						selectMarker.getPosition().longitude);

				Rectangle rect = new Rectangle(minCoord2.getLatitude(),
						minCoord2.getLongitude(), maxCoord2.getLatitude(),
						maxCoord2.getLongitude());

				if (Rectangle.InRectangle(rect, coord)) {

					coord = td.getGeoCoordinate();
					if (coord != null) {

						gmo = createMarkerObject(coord);
						createMarkerLabel(gmo);

						if (gmo.getMarkerLabel() != null) {
							gmo.getMarkerLabel().setVisible(true);
						}

						markerList.put(td.getTourId(), gmo);

					}

				}

			}

		}

		if (selectMarker != null) {
			selectMarker.remove();
			selectMarker = null;
		}

		if (selectCircle != null) {
			selectCircle.setVisible(false);
		}

		if (selectMarkerLabel != null) {
			selectMarkerLabel.remove();
			selectMarkerLabel = null;
		}

		// The selected object's overlays are removed unless it belongs to the route list, whose
		// entry must keep its marker.
		if (routeLineMarkerList.indexOfValue(selectMarkerObject) < 0) {
			clearMarkerObject(selectMarkerObject);
		}
		selectMarkerObject = null;
	}

	public void allRouteMarkerTop() {

		int nsize = routeLineMarkerList.size();
		GaodeMarkerObject gmo = null;
		for (int i = 0; i < nsize; i++) {
			gmo = routeLineMarkerList.valueAt(i);
			if (gmo == null) {
				continue;
			}

			if (gmo.getMarker() != null) {
				gmo.getMarker().setToTop();
			}
		}

	}

	

	@Override
	public void refreshMarkerIcon(int id) {

		Log.e("GMap", "refreshMarkerIcon " + id);
		
		MyApp.saveLog("refreshMarkerIcon id="+id,"refreshMarkerIcon.log");
		
		GaodeMarkerObject gmo = markerList.get(id);
		if (gmo != null) {
			
			MyApp.saveLog("refreshMarkerIcon 标注池找到对象 ","refreshMarkerIcon.log");
			if (gmo.getObject() instanceof ITourData) {
				ITourData td = (ITourData) gmo.getObject();
				if (td != null) {
					gmo.clear();
					GeoCoordinate coord = td.getGeoCoordinate();
					gmo = createMarkerObject(coord);

					if (gmo != null) {
						markerList.put(id, gmo);
					}

					createMarkerLabel(gmo);

					if (gmo.getMarkerLabel() != null) {
						gmo.getMarkerLabel().setVisible(true);
					}

				}
			}
		}else{
			
			
			MyApp.saveLog("refreshMarkerIcon 标注池没有找到对象。。。","refreshMarkerIcon.log");
			
			if (selectMarkerObject != null&&selectMarker!=null) {
				if (selectMarkerObject.getObject() instanceof ITourData) {
					ITourData td = (ITourData) selectMarkerObject.getObject();
					
					
					
					MyApp.saveLog("refreshMarkerIcon selectMarkerObject= "+td.getTourId()+"  id "+id+"  name "+td.getTourName(),"refreshMarkerIcon.log");
					
					if (td.getTourId() == id) {
						
						selectMarkerObject.clear();
						
						selectMarkerObject.setObject(td);
						
						initSelectMarkerPlay(selectMarkerObject,0);
					}
				}
			}
			
			
		}

	}

	@Override
	public void refreshMarkerLabel(int id) {
		Log.e("refreshMarkerLabel", "refreshMarkerLabel " + id);

		GaodeMarkerObject gmo = markerList.get(id);
		if (gmo != null) {
			Log.e("refreshMarkerLabel", "refreshMarkerLabel gmo ok. ");

			String markerLabelIcon = gmo.getSpotLabelPath();
			if (new File(markerLabelIcon).exists()) {

				createMarkerLabel(gmo);

				if (gmo.getMarkerLabel() != null) {
					gmo.getMarkerLabel().setVisible(true);
				}

			}

		}
	}



	/**
	 * Removes a marker object's overlays but keeps its data object, so the same object can be
	 * given new markers later.
	 */
	public void clearMarkerObject(GaodeMarkerObject gmo) {
		if (gmo == null) {
			return;
		}

		if (gmo.getMarker() != null) {
			gmo.getMarker().remove();
			gmo.setMarker(null);
		}

		if (gmo.getMarkerLabel() != null) {
			gmo.getMarkerLabel().remove();
			gmo.setMarkerLabel(null);
		}

	}

	/**
	 * Makes every spot marker and label visible again. Unlike the other loops, it does not skip
	 * null entries.
	 */
	public void resetMarkerList() {
		int nsize = markerList.size();
		GaodeMarkerObject gmo = null;
		for (int i = 0; i < nsize; i++) {
			gmo = markerList.valueAt(i);

			if (gmo.getMarker() != null) {
				gmo.getMarker().setVisible(true);
			}

			if (gmo.getMarkerLabel() != null) {
				gmo.getMarkerLabel().setVisible(true);
			}

		}

	}

	public void clearRouteMarkers() {
		// Removes route markers and empties their list; the route line is left as it is.
		int nsize = routeLineMarkerList.size();
		for (int i = 0; i < nsize; i++) {
			clearMarkerObject(routeLineMarkerList.valueAt(i));
		}
		routeLineMarkerList.clear();
	}

	@Override
	public void locationException() {

		MyApp.saveLog(MyApp.getTimeShort() + " locationException ... ",
				"Logzzy1.txt");

		if (myMarker != null) {
			myMarker.remove();
			myMarker = null;
		}

		if (myCircle != null) {
			myCircle.remove();
			myCircle = null;
		}

		if (myPolyline != null) {
			myPolyline.remove();
			myPolyline = null;
		}

	}
}
