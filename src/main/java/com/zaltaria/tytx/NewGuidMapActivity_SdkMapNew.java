/*
 * Shows the guide map for the chosen place, on an AMap view when GlobalParam reports a user in
 * China and otherwise on a Google Maps view inside a TouchableWrapper, and drives either one
 * through the single IMapLayout kept in mapLayout. Each Activity lifecycle call is forwarded to
 * whichever map view was built. A receiver registered in onCreate and unregistered in onDestroy
 * feeds location fixes, narration events and finished marker images into the layout. Marker taps
 * open the NewMapClick panel, whose state callbacks start narration, enter a place, open its
 * details, toggle the compass or recentre on the user. The Google layout arrives asynchronously,
 * so the receiver, sensor listener, buttons and lifecycle code check mapLayout for null first.
 */
package com.zaltaria.tytx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.MarkerGroupObject;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.map.GaodeMapLayout;
import com.zaltaria.tytx.map.GoogleMapLayout;
import com.zaltaria.tytx.map.IMapAction;
import com.zaltaria.tytx.map.IMapLayout;
import com.zaltaria.tytx.map.TouchableWrapper;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.total.DetailActivity;
import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.total.SearchActivity;
import com.zaltaria.tytx.trace.TraceLine;
import com.zaltaria.tytx.ui.NewMapClick;
import com.zaltaria.tytx.ui.SceneClick;

import java.util.List;

/**
 * Guide map: the selected place on AMap (Google Maps abroad), marker panel, search and narration.
 */
public class NewGuidMapActivity_SdkMapNew extends MyActivity implements IMapAction, NewMapClick.OnMapClickStateChangedListener {

	/**
	 * Set to false when the user starts narration by hand from the panel; no code here sets it
	 * true.
	 */
	public static boolean bIsAutoPlay = false;
	/**
	 * Set only by footAnimEvent and cleared in onDestroy, so it does not outlive this screen.
	 */
	public static boolean isAnalogPlay = false;
	/**
	 * Static, so other code can read it without an instance. It is true from onResume until
	 * onPause, which means true only while this screen is in the foreground.
	 */
	private static boolean enterGuideUI = false;
	/**
	 * Request code for the search screen. onActivityResult compares the result code, not the
	 * request code, against this value, so a pick is applied only when SearchActivity finishes
	 * with this same number as its result.
	 */
	static final int SEARCH_RESULT = 722;

	public static boolean getEnterGuideUI() {
		return enterGuideUI;
	}

	public static void setEnterGuideUI(boolean status) {
		enterGuideUI = status;
	}

	/**
	 * Null until a map is ready. The AMap branch assigns it inside onCreate, while the Google
	 * branch assigns it later in onMapReady.
	 */
	IMapLayout mapLayout;
	/**
	 * After onCreate exactly one of the two views is non-null. Most lifecycle methods choose
	 * between them by testing aMapView alone.
	 */
	MapView aMapView;
	com.google.android.gms.maps.MapView googleMapView;
	NewMapClick mNewMapClick;
	SceneClick mSceneClick;
	/**
	 * Tracks whether compassListener is registered with the SensorManager; only toggleCompass
	 * changes it.
	 */
	boolean compassOn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_guid_map);
		FrameLayout fl_map = (FrameLayout) findViewById(R.id.fl_map);
		if (GlobalParam.getInstance().checkUserIsChina(true)) {
			aMapView = new MapView(this);
			fl_map.addView(aMapView);
			// The map SDK views need the saved state forwarded before use. AMap then hands back
			// its map synchronously, so the layout exists before onCreate returns.
			aMapView.onCreate(savedInstanceState);
			mapLayout = new GaodeMapLayout(aMapView.getMap(), this);
		} else {
			// The wrapper sits above the Google view so that raw touches can be passed to the
			// layout through setOnGoogleMapTouchListener once it exists.
			final TouchableWrapper wrapper = new TouchableWrapper(this);
			googleMapView = new com.google.android.gms.maps.MapView(this);
			wrapper.addView(googleMapView);
			fl_map.addView(wrapper);
			googleMapView.onCreate(savedInstanceState);
			// Until this callback runs, mapLayout stays null and map actions are skipped.
			googleMapView.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					GoogleMapLayout layout = new GoogleMapLayout(googleMap, NewGuidMapActivity_SdkMapNew.this);
					wrapper.setOnGoogleMapTouchListener(layout);
					mapLayout = layout;
				}
			});
		}
		// SceneClick first: NewMapClick's backdrop listener then wins and reports Close.
		mSceneClick = new SceneClick(this);
		mNewMapClick = new NewMapClick(this);
		// Routes the panel's button presses to onMapClickStateChanged below.
		mNewMapClick.mOnMapClickStateChangedListener = this;

		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewGuidMapActivity_SdkMapNew.this, SearchActivity.class);
				intent.putExtra("fromMap", true);
				// The chosen place comes back through onActivityResult.
				startActivityForResult(intent, SEARCH_RESULT);
			}
		});
		findViewById(R.id.btn_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mapLayout != null) {
					// A tap made before the Google map is ready does nothing.
					mapLayout.changePoint(104);
				}
			}
		});
		findViewById(R.id.btn_range).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewGuidMapActivity_SdkMapNew.this, AudioTourSetActivity.class));
			}
		});

		// The filter's first action is the package name. That is the action the receiver's final
		// else branch treats as a location fix.
		IntentFilter filter = new IntentFilter(getPackageName());
		filter.addAction(MyApp.WEB_INTERFACE_EVNET);
		filter.addAction(ITourData.Tour_Create_Spot_Market_Icon);
		filter.addAction(ITourData.Tour_Create_Group_Market_Icon);
		filter.addAction(ITourData.Tour_Create_Market_Label_Icon);
		// Only senders holding BROADCAST_PERMISSION reach this receiver; FootprintTest asserts
		// this permission for the web-interface action.
		registerReceiver(receiver, filter, MyApp.BROADCAST_PERMISSION, null);
	}

	/**
	 * Location fixes (action = package name) move the user marker; 1006 marks the spot now playing,
	 * 1007 ends it; the Create*MarkerRunnable broadcasts apply a finished marker icon or label.
	 */
	final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before a layout exists are dropped, not queued.
			if (mapLayout == null) {
				return;
			}
			if (MyApp.WEB_INTERFACE_EVNET.equals(intent.getAction())) {
				// A missing type reads as 0, which matches neither 1006 nor 1007, so the broadcast
				// is ignored.
				int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 0);
				if (type == 1006) {
					mapLayout.autoPlayChange(intent.getIntExtra("APP_AUTO_PLAY_TAG", -1));
				} else if (type == 1007) {
					mapLayout.audioStop();
				}
			} else if (ITourData.Tour_Create_Market_Label_Icon.equals(intent.getAction())) {
				// A missing id reads as -1 and is passed on unchanged to the layout.
				mapLayout.refreshMarkerLabel(intent.getIntExtra(ITourData.Tour_Create_Spot_Market_Icon_ID, -1));
			} else if (ITourData.Tour_Create_Spot_Market_Icon.equals(intent.getAction())
					|| ITourData.Tour_Create_Group_Market_Icon.equals(intent.getAction())) {
				mapLayout.refreshMarkerIcon(intent.getIntExtra(ITourData.Tour_Create_Spot_Market_Icon_ID, -1));
			} else {
				// Reached for any action other than the three named ones, which means the
				// package-name location broadcast.
				GlobalParam gp = GlobalParam.getInstance();
				// A last timer of 0 or less leaves the user marker where it is.
				if (gp.getLastTimer() > 0) {
					mapLayout.initLatlng(gp.getLastLat(), gp.getLastLng(), gp.getLastAccuracy());
				}
			}
		}
	};

	final SensorEventListener compassListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (mapLayout != null) {
				// For the orientation sensor, values[0] is the heading in degrees.
				mapLayout.setMyAngle(event.values[0]);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Turning the compass off always unregisters the listener. Turning it on happens only when
	 * withCompass allows it, so a toggle can leave the compass off.
	 */
	private void toggleCompass() {
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (compassOn) {
			sm.unregisterListener(compassListener);
			compassOn = false;
		} else if (MyApp.getInstance().withCompass()) {
			sm.registerListener(compassListener, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
			compassOn = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (googleMapView != null) {
			// Only the Google view receives onStart and onStop here; the AMap view gets the other
			// lifecycle calls only.
			googleMapView.onStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (aMapView != null) {
			aMapView.onResume();
		} else {
			googleMapView.onResume();
		}
		// Marks the guide screen as foreground before the location and floating-window services
		// start.
		setEnterGuideUI(true);
		GlobalParam.setLastFootDate();
		MyApp.getInstance().startFloatWindowService();
		MyApp.getInstance().startBaiduLocation();
	}

	@Override
	protected void onPause() {
		setEnterGuideUI(false);
		if (mapLayout != null) {
			// Queried before the map view pauses, while the map is still running.
			mapLayout.getLastMapParam();
		}
		if (aMapView != null) {
			aMapView.onPause();
		} else {
			googleMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (googleMapView != null) {
			googleMapView.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (aMapView != null) {
			aMapView.onSaveInstanceState(outState);
		} else {
			googleMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering first means no broadcast can reach the layout while it is being cleared
		// below.
		unregisterReceiver(receiver);
		if (compassOn) {
			// Going through toggleCompass, with compassOn true, takes its off branch and
			// unregisters the sensor listener.
			toggleCompass();
		}
		isAnalogPlay = false;
		if (mapLayout != null) {
			mapLayout.autoAnimateStop();
			mapLayout.clear();
		}
		if (aMapView != null) {
			aMapView.onDestroy();
		} else {
			googleMapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (aMapView != null) {
			aMapView.onLowMemory();
		} else {
			googleMapView.onLowMemory();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open marker panel first; only a second press leaves the screen.
		if (mNewMapClick.isVisible()) {
			mNewMapClick.hide();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == SEARCH_RESULT && data != null && mapLayout != null) {
			// The search result carries a type and an id, which are combined into the single tour
			// id that selectPoi expects.
			int tourId = TourDataTool.getTourDataId(data.getIntExtra("type", -1), data.getIntExtra("id", -1));
			mapLayout.selectPoi(tourId);
		}
	}

	/**
	 * Makes the place the map's target, loads its data and shows all its spots.
	 */
	private void enterTourData(ITourData td) {
		MyApp.loadData(td);
		// These statics are what getSelectSpotId reads back later.
		TourDataTool.Last_Select_Spot_Id = td.getId();
		TourDataTool.Last_Select_Spot_Type = td.getTourType();
		mapLayout.changePoint(100);
	}

	@Override
	public void onMapClickStateChanged(ITourData td, int state) {
		// A panel state without a place is ignored.
		if (td == null) {
			return;
		}
		switch (state) {
		case NewMapClick.MapClickState_Play:
			bIsAutoPlay = false;
			MyApp.getInstance().getTtsServcie().chooseStartPlay(td, 0, 1);
			break;
		case NewMapClick.MapClickState_Enter:
			enterTourData(td);
			break;
		case NewMapClick.MapClickState_Detail:
			Intent intent = new Intent(this, DetailActivity.class);
			intent.putExtra("id", td.getId());
			intent.putExtra("type", td.getTourType());
			intent.putExtra("name", td.getTourName());
			startActivity(intent);
			break;
		case NewMapClick.MapClickState_Guide:
			toggleCompass();
			break;
		case NewMapClick.MapClickState_Calib:
			MyApp.getInstance().shiftToMyLocation(this);
			break;
		default:
			break;
		}
	}

	@Override
	public int getTemplateType() {
		return 104;
	}

	@Override
	public int getInitMapType() {
		return 100;
	}

	/**
	 * 1999 = map ready: route/footprint templates (3, 4) start their replay, which mutes automatic
	 * narration while it runs.
	 */
	@Override
	public void footAnimEvent(int code) {
		if (code == 1999 && (getTemplateType() == 3 || getTemplateType() == 4)) {
			isAnalogPlay = true;
			mapLayout.startLineAnimateForApp();
		}
	}

	@Override
	public void sceneMapFull(int tourId) {
		// An id that is not in the cache does nothing.
		ITourData td = TourDataTool.getTourDataCacheForId(tourId);
		if (td != null) {
			enterTourData(td);
		}
	}

	@Override
	public void markerClick(Object markerObject) {
		// A group marker zooms the map to the group's centre, and a single place opens the panel.
		// Any other marker object is ignored.
		if (markerObject instanceof MarkerGroupObject) {
			GeoCoordinate c = ((MarkerGroupObject) markerObject).getCenterCoord();
			mapLayout.mapFixedZoom(c.getLatitude(), c.getLongitude());
		} else if (markerObject instanceof ITourData) {
			mNewMapClick.show((ITourData) markerObject);
		}
	}

	@Override
	public TraceLine getTraceLine() {
		// This map draws no trace line, route or tour line.
		return null;
	}

	@Override
	public List<Integer> getCurrentRouteList() {
		return null;
	}

	@Override
	public boolean isDrawTourLine() {
		return false;
	}

	@Override
	public int getSelectSpotId() {
		// -1 means nothing has been selected. Otherwise the type and id are combined the same way
		// as for a search result.
		if (TourDataTool.Last_Select_Spot_Id == -1) {
			return -1;
		}
		return TourDataTool.getTourDataId(TourDataTool.Last_Select_Spot_Type, TourDataTool.Last_Select_Spot_Id);
	}

	@Override
	public boolean isMarkerClick() {
		return true;
	}

	@Override
	public GeoCoordinate getLastCoord() {
		return GlobalParam.getLastCoord();
	}

	@Override
	public float getMapZoom() {
		float zoom = GlobalParam.getInstance().getLastMapZoom();
		// A stored zoom of 0 or less falls back to 16; for example, 0 gives 16 and 14.5 stays
		// 14.5.
		return zoom > 0 ? zoom : 16;
	}

	@Override
	public void sendMapCenter(double lat, double lng) {
	}

	@Override
	public void mapOnClick() {
	}

	@Override
	public void mapCameraChangeFinish(float zoom, GeoCoordinate min, GeoCoordinate max) {
	}
}
