/*
 * Acts as the Android Application object and as a process-wide hub for a location-driven audio
 * tour. It holds the singleton instance, the current main tour object, the nearby-object list and
 * the play queue, and decides what to announce as the rough fix changes. Static helpers such as
 * setCityModeRadius, calcSceneListAround and the auto*PlayMode methods read the fix from
 * GlobalParam, pick scenes and spots by distance and radius, and hand text or tour data to
 * TtsServcie. getPointPlayList turns candidates into sorted PointTags, pointTagList feeds
 * updatePlayList and startPlay, and the player callbacks end each item and clear the ongoing
 * notification. Because most state is static and reached through getInstance(), initApplication
 * must run before any of it.
 */
package com.zaltaria.tytx;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.CountryObject;
import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.data.SubObject;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.floatwindow.FenceTool;
import com.zaltaria.tytx.floatwindow.FloatWindowService;
import com.zaltaria.tytx.floatwindow.ShakeListener;
import com.zaltaria.tytx.forshare.ShareClient;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.happytour.utils.AssetsUtil;
import com.zaltaria.tytx.happytour.utils.BaseTools;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.ImageUtil;
import com.zaltaria.tytx.happytour.utils.OtherUtil;
import com.zaltaria.tytx.happytour.utils.RingPlayer;
import com.zaltaria.tytx.happytour.utils.TimerSet;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.image.ImageTools;
import com.zaltaria.tytx.image.NewImageUtil;
import com.zaltaria.tytx.rangeaudio.PointTag;
import com.zaltaria.tytx.runnable.DataDownloadRunnable;
import com.zaltaria.tytx.runnable.UploadRunnable;
import com.zaltaria.tytx.service.AmapWifiInfo;
import com.zaltaria.tytx.service.AmapWifiLocation;
import com.zaltaria.tytx.service.AutoPlayLock;
import com.zaltaria.tytx.service.GenLocation;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.service.NetWorkTools;
import com.zaltaria.tytx.service.Rectangle;
import com.zaltaria.tytx.service.ResourceUnzipRunnable;
import com.zaltaria.tytx.service.ZipUtil;
import com.zaltaria.tytx.total.detail.SubmitWOQUGUOAsyncTask;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloader;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloaderClass;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;
import com.zaltaria.tytx.total.model.CollectReturnObject;
import com.zaltaria.tytx.total.model.RecommendObject;
import com.zaltaria.tytx.total.model.UserObject;
import com.zaltaria.tytx.total.network.ConnectServerObject;
import com.zaltaria.tytx.total.network.IOStatusObject;
import com.zaltaria.tytx.total.network.ServerConnectionReturn;
import com.zaltaria.tytx.trace.DateUtil;
import com.zaltaria.tytx.trace.TraceCollection;
import com.zaltaria.tytx.trace.TracePointFilter;
import com.zaltaria.tytx.tts.TtsServcie;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both player listener interfaces so that it gets the stop and state callbacks of
 * RingPlayer and TtsServcie; initApplication registers it with each and quitApplication removes it
 * again.
 */
@SuppressWarnings("unused")
public class MyApp extends Application implements RingPlayer.OnStateChangedListener,
		TtsServcie.OnTtsStateChangedListener{
	/**
	 * Action of the broadcasts sent by autoPlayChange, autoPlayNextChange and appPlayFinish; the
	 * int extra WEBINFTERFACE_TYPE tells them apart with 1006, 1011 and 1007.
	 */
	public static final String WEB_INTERFACE_EVNET = "WEB_INTERFACE_EVNET";
	/** The manifest's signature permission: receivers of the app's own actions take them only from this app. */
	public static final String BROADCAST_PERMISSION = "com.zaltaria.tytx.permission.BROADCAST";
	/**
	 * One notification id shared by showProgressNotify, uploadNotifyUpdate and the close case of
	 * ButtonBroadcastReceiver, so each upload event replaces the same notification instead of
	 * stacking new ones.
	 */
	private static final int autoUploadNotifyId = 4626;
	/**
	 * Values of the Upload_Event_Type extra that ButtonBroadcastReceiver switches on: 257 shows
	 * the indeterminate upload notification, 258 sets a percentage from Upload_Change_Event, 259
	 * cancels it.
	 */
	public static final int Upload_Nofity_Close = 259;
	public static final int Upload_Nofity_Show = 257;
	public static final int Upload_Nofity_Update = 258;
	public static final String location_ready_action = "location_ready_action";
	public static final String location_lbs_ready_action = "location_lbs_ready_action";
	public static final int location_ready = 4640;
	public static final String location_ready_name = "location_ready_name";
	/**
	 * Action registered in initButtonReceiver; its intents carry Upload_Event_Type and, for the
	 * update case, the percentage in Upload_Change_Event.
	 */
	public static final String Upload_Broadcast = "Upload_Broadcast";
	public static final String Upload_Event_Type = "Upload_Event_Type";
	public static final String Upload_Change_Event = "Upload_Change_Event";
	public static final int PICTURESELECT = 10000;
	public static final int PICTURESELECT_ADDCOVER = 10001;
	public static final int PICTURESELECT_CROPIMAGE = 10002;
	/**
	 * bCompassSet records that withCompass has already asked the sensor service, after which the
	 * cached bCompass answer is returned without a new query.
	 */
	public static boolean bCompassSet = false;
	public static boolean bCompass = false;
	/**
	 * Created lazily by startWifiLocation and set back to null by stopWifiLocation, so a start
	 * after a stop builds a fresh instance.
	 */
	private static AmapWifiLocation mAmapWifiLocation = null;
	/**
	 * Process-wide flag read and written only through getFullMap and setFullMap.
	 */
	private static boolean bFullMap = false;

	public static boolean getFullMap() {
		return bFullMap;
	}

	public static void setFullMap(boolean bFullMapFlag) {
		bFullMap = bFullMapFlag;
	}

	/**
	 * Returns the version of the main tour object when it has type 0 (read as CityObject) or type
	 * 2 (read as SceneObject); any other type, or no main object at all, gives an empty string.
	 */
	public String getMainAppVersion() {
		String version = "";

		ITourData td = getInstance().getMainTourData();
		if (td != null) {
			if (objectCompare(td, 0)) {
				CityObject obj = (CityObject) td;
				version = obj.getVersion();
			} else if (objectCompare(td, 2)) {
				SceneObject obj = (SceneObject) td;
				version = obj.getVersion();
			}
		}
		return version;
	}

	/**
	 * In single mode the nearby list is rebuilt only when the device has moved more than 5000 m
	 * from the point of the last rebuild; lastLat and lastLng start at -1, so the first call
	 * always rebuilds. Other modes take the list from FenceTool on every call and empty it when
	 * FenceTool returns null.
	 */
	public static void updateSceneListAroundByDistance(double currLat, double currLng) {
		saveLog("updateSceneListAroundByDistance() called", "autoTourControl.log");
		if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode) {
			float distanceLimit = 5000.0F;
			if (distanceLimit < 0) {
				updateSceneListAroundByTime();
			} else {
				double lat1 = currLat;
				double lng1 = currLng;
				// Example: with the anchor at the last rebuild and a new fix 6 km away, distance
				// is about 6000 > 5000, so the anchor moves to the new fix and calcSceneListAround
				// runs; a fix 4 km away changes nothing.
				if (lastLat != -1 && lastLng != -1) {
					float[] results = new float[1];
					// Location.distanceBetween writes the great-circle distance in metres into
					// results[0].
					Location.distanceBetween(lat1, lng1, lastLat, lastLng, results);
					float distance = results[0];
					if (distance > distanceLimit) {
						lastLat = lat1;
						lastLng = lng1;
						calcSceneListAround();
					}
				} else {
					lastLat = lat1;
					lastLng = lng1;
					calcSceneListAround();
				}
			}

		} else {
			List<ITourData> iTourDataListAroundTmp = FenceTool.getFenceSpotList(false);
			if (iTourDataListAroundTmp != null) {
				// Here the shared list reference is swapped for FenceTool's list, while the branch
				// below empties the existing list object in place.
				iTourDataListAround = iTourDataListAroundTmp;
				saveLog("calSceneListAround() iTourDataListAround size " + iTourDataListAround.size(), "autoTourControl.log");
			} else {
				saveLog("calSceneListAround() iTourDataListAround null ", "autoTourControl.log");
				iTourDataListAround.clear();
			}
		}
	}

	/**
	 * Minimum gap of 120000 ms, that is 2 minutes, between rebuilds made by
	 * updateSceneListAroundByTime.
	 */
	private static long iUpdateGap = 2 * 60 * 1000;
	/**
	 * Anchor position of the last distance-triggered rebuild; -1 in both fields means no rebuild
	 * has happened yet.
	 */
	private static double lastLat = -1;
	private static double lastLng = -1;

	/**
	 * Rebuilds the nearby list on the first call and then at most once per iUpdateGap, stamping
	 * lastDate after each rebuild. Example: rebuilt at time t, a call at t + 90 s is skipped and a
	 * call at t + 130 s rebuilds.
	 */
	public static void updateSceneListAroundByTime() {
		if (lastDate == null) {
			calcSceneListAround();
			lastDate = new Date();
		} else {
			long lTimeNow = new Date().getTime();
			long lTimeLast = lastDate.getTime();
			if (lTimeNow - lTimeLast > iUpdateGap) {
				calcSceneListAround();
				lastDate = new Date();
			}
		}
	}

	/**
	 * Nearby tour objects around the rough fix; filled by calcSceneListAround or replaced by
	 * FenceTool's list, read by autoCompPlayMode and setCityModeRadius, and handed out as the same
	 * object by getTourDataListAround.
	 */
	private static List<ITourData> iTourDataListAround = new ArrayList<ITourData>();
	public static double moveLat = 0;
	public static double moveLng = 0;
	/**
	 * Spot coordinates keyed by int id; this class only clears the map and hands it out.
	 */
	private static SparseArray<GeoCoordinate> allSpotList = new SparseArray<GeoCoordinate>();

	/**
	 * Rebuilds iTourDataListAround from the drive-mode list, keeping every object other than the
	 * main scene whose edge lies within 15 km of the rough fix, where the edge distance is the
	 * centre distance minus the object's radius.
	 */
	public static void calcSceneListAround() {
		GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
		// A fix within 0.01 of zero in latitude or longitude is treated as "no fix".
		if (Math.abs(geoCoordinate.getLatitude()) < 0.01 || Math.abs(geoCoordinate.getLongitude()) < 0.01) {
			return;
		}
		saveLog("calSceneListAround() called ", "radius.log");
		saveLog("calSceneListAround() called ", "MainObject.log");
		int mainSceneId = GlobalParam.getInstance().getAppMainSceneId();
		List<ITourData> ITourDataListTmp = getITourDataListForDriveMode();
		int iSize = ITourDataListTmp.size();
		saveLog("calSceneListAround() called iSize = " + iSize, "radius.log");
		// The list is emptied only after the no-fix check above, so an early return keeps the
		// previous content while reaching this point always replaces it.
		iTourDataListAround.clear();
		double mylat = geoCoordinate.getLatitude();
		double mylng = geoCoordinate.getLongitude();
		for (int i = 0; i < iSize; i++) {
			ITourData iTD = ITourDataListTmp.get(i);
			int iId = iTD.getTourId();
			saveLog("AAAi = " + i + " mainSceneId=" + mainSceneId + " " + iId + " " + iTD.getTourName(), "radius.log");
			if (iId != mainSceneId) {
				int toSelfDist = (int) LocalLocationService.compDist(mylat, mylng, iTD.getTourLat(), iTD.getTourLng());
				// Example: a centre 20000 m away with radius 6000 m gives 14000 <= 15000 and is
				// kept; the same centre with radius 4000 m gives 16000 and is dropped.
				if (toSelfDist - iTD.getTourRadius() <= 15000.0)
					iTourDataListAround.add(iTD);
			}
		}
	}

	private static Date lastDate = null;

	/**
	 * Speaks a one-time greeting for the main scene when no TTS, RingPlayer or play-lock playback
	 * is active. Returns true only when text was handed to the TTS service; while bEnterMain stays
	 * true nothing more is spoken here.
	 */
	public static boolean autoScenePlayMode() {
		boolean status = false;
		if (getInstance().getTtsServcie().getState() != TtsServcie.PLAYING_STATE && RingPlayer.getShareRingPlayer().state() != RingPlayer.PLAYING_STATE
				&& GlobalParam.playLock.getState() != AutoPlayLock.PREPARE_PLAY_STATE && GlobalParam.playLock.getState() != AutoPlayLock.PLAYING_STATE) {
			// The main scene is resolved once and then kept in the static itMainScene for later
			// calls.
			if (itMainScene == null) {
				ITourData iTourData = getInstance().getMainTourData();
				itMainScene = iTourData;
			}
			boolean isInScene = isWithinScene(itMainScene);
			// Walk mode follows whether the fix lies inside the main scene; isWithinScene already
			// writes the same value, so both calls agree.
			GlobalParam.setWalkMode(isInScene);

			if (!bEnterMain) {
				String strText = "";
				if (isInScene) {
					// itLastScene is set only in the outside branch below, so a first check that
					// is already inside gets the within-scene text, while a check after an earlier
					// outside announcement gets the enter-scene text.
					if (itLastScene == null) {
						strText = TracePointFilter.getInfoWithinScene(itMainScene);

					} else {
						strText = TracePointFilter.getInfoEnterScene(itMainScene);
					}
					bEnterMain = true;
				} else {
					if (itLastScene == null) {
						// The outside message is spoken once: itLastScene becomes non-null here
						// and blocks this branch on every later call.
						strText = String.format(DefinitionAdv.getStringLang("txt_scene_outside"), itMainScene.getTourName());
						itLastScene = itMainScene;
					}
				}

				if (!strText.equals("")) {
					saveLog("call startTrueVoicePlayByText from autoScenePlayMode", "autoWorldPlayMode.log");
					getInstance().getTtsServcie().startTrueVoicePlayByText(strText);
					status = true;
				}
			}
		}
		return status;
	}

	/**
	 * Returns false unless the main object is of type 2, a rough fix is ready and neither
	 * coordinate is exactly 0; otherwise it asks the scene's own boundary test and stores the
	 * answer as the walk mode. The argument is cast to SceneObject, so callers must pass a type-2
	 * object.
	 */
	public static boolean isWithinScene(ITourData itScene) {
		if (GlobalParam.getInstance().getAppMainSceneType() != 2) {
			return false;
		}
		if (!GlobalParam.getInstance().locationReady_rough()) {
			return false;
		}
		boolean bInScene = false;
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		double lat1 = mGlobalParam.getLocationRough().getLatitude();
		double lng1 = mGlobalParam.getLocationRough().getLongitude();
		if (lat1 == 0 || lng1 == 0) {
			return false;
		}

		GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
		bInScene = ((SceneObject) itScene).inScene(coord);
		GlobalParam.setWalkMode(bInScene);
		return bInScene;
	}

	public static void setBorderPlayTts(boolean bInput) {
		bBorderPlayTts = bInput;
	}

	public static boolean getBorderPlayTts() {
		return bBorderPlayTts;
	}

	/**
	 * City counterpart of autoScenePlayMode. When the main object is type 0, bEnterMain is
	 * recomputed from the city boundary on every call; inside, the decision passes to
	 * autoCompPlayMode, outside, a leaving-city message is spoken once, guarded by lastCity.
	 */
	public static boolean autoCityPlayMode() {
		boolean status = false;
		if (getInstance().getTtsServcie().getState() != TtsServcie.PLAYING_STATE && RingPlayer.getShareRingPlayer().state() != RingPlayer.PLAYING_STATE
				&& GlobalParam.playLock.getState() != AutoPlayLock.PREPARE_PLAY_STATE && GlobalParam.playLock.getState() != AutoPlayLock.PLAYING_STATE) {
			if (soMainCity == null) {
				soMainCity = getInstance().getMainTourData();
			}
			boolean locationReady = GlobalParam.getInstance().locationReady_rough();
			if (locationReady) {
				saveLog("播报边界控制   autoCityPlayMode locationReady true", "autoTourControl.log");
				GlobalParam mGlobalParam = GlobalParam.getInstance();
				double lat1 = mGlobalParam.getLocationRough().getLatitude();
				double lng1 = mGlobalParam.getLocationRough().getLongitude();
				// A coordinate of exactly 0 is taken as no fix and ends the call with false before
				// any text is chosen.
				if (lat1 == 0 || lng1 == 0) {
					return false;
				}
				GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
				String strText = "";
				if (objectCompare(soMainCity, 0)) {
					CityObject obj = (CityObject) soMainCity;
					bEnterMain = obj.inScene(coord);
					saveLog("设置 bEnterMain = " + bEnterMain, "autoTourControl.log");
				}
				// For main objects of a type other than 0, bEnterMain keeps whatever value earlier
				// calls left in it.
				if (bEnterMain) {
					status = autoCompPlayMode();
				} else {
					if (lastCity == null && soMainCity != null) {
						strText = String.format(DefinitionAdv.getStringLang("txt_out_city"), soMainCity.getTourName());
						lastCity = soMainCity;
					}

				}
				if (!strText.equals("")) {
					saveLog("call startTrueVoicePlayByText from autoCityPlayMode", "autoWorldPlayMode.log");
					getInstance().getTtsServcie().startTrueVoicePlayByText(strText);
					status = true;
				}
			}
		}
		return status;
	}

	/**
	 * World-mode announcer whose main object comes from FenceTool on each call. Returns false
	 * while media plays or before a usable rough fix, true when FenceTool has no main object yet,
	 * and otherwise the TTS result or the result of autoCompPlayMode.
	 */
	public static boolean autoWorldPlayMode() {
		boolean status = false;
		if (isMediaPlaying()) {
			status = false;
			return status;
		}

		saveLog("autoWorldPlayMode called", "autoTourControl.log");
		soMainCity = FenceTool.getCurrentMainObject();
		// 判断国家是否存在
		if (soMainCity != null) {
			saveLog("autoWorldPlayMode = " + soMainCity.getTourName(), "autoTourControl.log");
			// 手机定位有了就进行语音播放。
			boolean locationReady = GlobalParam.getInstance().locationReady_rough();
			if (locationReady) {
				GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
				if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
					return status;
				}

				String strText = "";
				// The first announcement uses the full entry text; afterwards a shorter text is
				// spoken only when the main object's id changed and the new object has type 0. In
				// both cases lastCity and GlobalParam's last object are updated together.
				if (lastCity == null) {
					strText = String.format(DefinitionAdv.getStringLang("txt_in_city"), soMainCity.getTourName());
					lastCity = soMainCity;
					saveLog("autoWorldPlayMode 1 strText=" + strText, "autoTourControl.log");
					saveLog("autoWorldPlayMode 1 strText=" + strText, "MainObject.log");
					GlobalParam.getInstance().setLastITData(soMainCity);
				} else {
					if (soMainCity.getId() != lastCity.getId() && soMainCity.getTourType() == 0) {
						strText = String.format(DefinitionAdv.getStringLang("txt_in_city_simple"), soMainCity.getTourName());
						lastCity = soMainCity;
						saveLog("autoWorldPlayMode 2 strText=" + strText, "autoTourControl.log");
						saveLog("autoWorldPlayMode 2 strText=" + strText, "MainObject.log");
						GlobalParam.getInstance().setLastITData(soMainCity);
					}

				}
				if (!strText.equals("")) {
					saveLog("call startTrueVoicePlayByText from autoWorldPlayMode", "autoTourControl.log");
					getInstance().getTtsServcie().startTrueVoicePlayByText(strText);
					status = true;
				} else {
					status = autoCompPlayMode();
				}
			}
		} else {
			saveLog("soMainCity is not ready yet ", "autoTourControl.log");
			// Returns true even though nothing was played when FenceTool has no main object yet.
			status = true;
		}
		return status;
	}

	/**
	 * Chooses what to play from iTourDataListAround. Among type-2 objects whose boundary holds the
	 * fix it keeps the nearer one; each type-3 object whose PointTag has notification 0, that is
	 * not the last spot handled and that lies closer than its radius goes to
	 * setAppAutoModePlayStatusBySpot and addPointTagNotification. Then it loads the chosen scene,
	 * or the main object when none matched, and sets the play status from it.
	 */
	public static boolean autoCompPlayMode() {
		saveLog("autoCompPlayMode() calling ", "autoTourControl.log");
		boolean bReturn = false;

		// 手机定位有了就进行语音播放。
		boolean locationReady = GlobalParam.getInstance().locationReady_rough();
		if (locationReady) {
			GlobalParam mGlobalParam = GlobalParam.getInstance();
			GeoCoordinate coord = mGlobalParam.getLocationRough();
			if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
				return bReturn;
			}
			if (iTourDataListAround != null && iTourDataListAround.size() != 0) {
				saveLog("iTourDataListAround size calling ", "autoTourControl.log");
				int size = iTourDataListAround.size();
				saveLog("iTourDataListAround size = " + size, "autoTourControl.log");
				ITourData iCurrentITData = null;

				for (int i = 0; i < size; i++) {
					ITourData iTData = iTourDataListAround.get(i);
					saveLog(i + " " + iTData.getTourName() + "iTData.getTourType() = " + iTData.getTourType(), "autoTourControl.log");
					if (iTData.getTourType() == 2) {
						boolean bInScene = inScene(iTData, coord);
						if (bInScene) {
							saveLog("---------------> 进入景区 = " + iTData.getTourName(), "autoTourControl.log");
							if (iCurrentITData == null) {
								iCurrentITData = iTData;
							} else {
								// When a second containing scene is found, the distance comparison
								// decides which one stays as the candidate.
								if (iTData.getToSelfDistance() < iCurrentITData.getToSelfDistance(coord.getLatitude(),
										coord.getLongitude())) {
									iCurrentITData = iTData;
								}
							}
						} else {
							saveLog("---------------> 景区外面 = " + iTData.getTourName(), "autoTourControl.log");
						}
					} else if (iTData.getTourType() == 3) {
						PointTag mPointTag = GlobalParam.getInstance().getPointTag(iTData.getTourId());
						if (mPointTag != null) {
							if (mPointTag.getNotification() == 0) {
								// The spot handled on the previous pass is skipped, so the same
								// spot is not sent twice in a row.
								if (itLastCitySpot != null) {
									if (iTData.getTourId() == itLastCitySpot.getTourId()) {
										continue;
									}
								}
								int iDistTmp = iTData.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
								if (iDistTmp < iTData.getTourRadius()) {
									saveLog("i" + i + " inside spot " + iTData.getTourName(), "radiusspot.log");
									if (mPointTag != null) {
										GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iTData, false);
									}
									// itLastCitySpot remembers this spot for the skip check above
									// on the next pass.
									itLastCitySpot = iTData;
									GlobalParam.getInstance().addPointTagNotification(iTData.getTourId());
								}
							}
						}

					}
				}
				if (iCurrentITData == null) {

					ITourData itTmp = getInstance().getMainTourData();
					bReturn = loadData(itTmp);
					// When the data cannot be loaded yet, because loadData queued a download, the
					// pass still reports true without setting a play status.
					if (!bReturn) {

						bReturn = true;
					} else {
						bReturn = GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(itTmp, false);
					}
				} else {
					saveLog("iCurrentITData = " + iCurrentITData.getTourName(), "autoTourControl.log");
					bReturn = loadData(iCurrentITData);
					if (!bReturn) {
						saveLog("loadData return false ", "autoTourControl.log");
						bReturn = true;
					} else {
						bReturn = GlobalParam.getInstance().setAppAutoModePlayStatusBySpot(iCurrentITData, true);
					}
				}

			} else {
				// cityList为空时执行初始化
				Log.e("GMap", " autoCompPlayMode  cityListInit() called  ");
				// An empty nearby list triggers FenceTool's city list init and a fresh rebuild;
				// this pass then returns false.
				FenceTool.InitcityList();
				calcSceneListAround();
				saveLog("000000000000000000000 iTourDataListAround == null or 0 called", "autoTourControl.log");
			}
		}

		return bReturn;
	}

	/**
	 * Returns false for null. For a SubObject it tries to load its data and, on failure, queues a
	 * full-zip download and returns false so the caller can try again later; any other object
	 * counts as loaded without any work.
	 */
	public static boolean loadData(ITourData td) {
		boolean loaded = false;
		if (td != null) {
			if (td instanceof SubObject) {
				SubObject mSubObj = (SubObject) td;
				boolean status = DataLoad.startDataLoad(mSubObj.complex_id, mSubObj.object_type_id, 0);
				if (!status) {
					saveLog(getTimeShort() + " 加载景区失败：  " + mSubObj.getTourName(), "newMapLog.txt");
					appendLogContext(" DataLoad.startDataLoad called ", "radius.log");

					Log.e("FenceTool", "startDownTask  loadData ");
					DataDownloadRunnable.startDownTask(mSubObj.complex_id, mSubObj.object_type_id, DataDownTool.data_type_all_zip);
					return loaded;
				} else {
					saveLog(getTimeShort() + " 加载景区成功：  " + mSubObj.getTourName(), "newMapLog.txt");
				}
			}
			loaded = true;
		}
		return loaded;
	}

	/**
	 * Sets the drive-mode announcement radius in km: with at least five nearby objects within 10
	 * km, it is the fifth-nearest distance times 1.05, in km, rounded to one decimal; otherwise
	 * the default 10. While a positive radius is already set, the TimerSet gates recomputation and
	 * the method returns early when it is not valid.
	 */
	public static void setCityModeRadius() {
		saveLog("setCityModeRadius() called", "autoTourControl.log");
		if (GlobalParam.getAppAutoModePlayDist() > 0) {
			// The 60000 ms TimerSet is created on first use and kept in the static timerSet for
			// all later calls.
			if (timerSet == null) {
				int iRadiusSampleTime = 60 * 1000;

				timerSet = new TimerSet(iRadiusSampleTime);
				saveLog("timerSet = new TimerSet iRadiusSampleTime=" + iRadiusSampleTime, "radiusnew.log");
			}
			if (!timerSet.isValid()) {
				saveLog("在60秒之内，不用再进行 Radius 计算", "autoTourControl.log");
				return;
			}
		}

		List<Integer> listRadius = new ArrayList<Integer>();
		saveLog("开始 进行 Radius 计算", "autoTourControl.log");
		GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
		if (Math.abs(geoCoordinate.getLatitude()) > 0.01 && Math.abs(geoCoordinate.getLongitude()) > 0.01) {
			double lat1 = geoCoordinate.getLatitude();
			double lng1 = geoCoordinate.getLongitude();
			if (lat1 == 0 || lng1 == 0) {
				return;
			}
			saveLog("Radius 位置已经准备好了， 开始计算", "autoTourControl.log");
			updateSceneListAroundByDistance(lat1, lng1);
			// With no nearby objects the radius falls back to 10 km and the city list and nearby
			// list are rebuilt before returning.
			if (iTourDataListAround == null || iTourDataListAround.size() == 0) {
				saveLog("iTourDataListAround is null or 0", "autoTourControl.log");
				GlobalParam.setAppAutoModePlayDist(10.0F);
				Log.e("GMap", " setCityModeRadius  cityListInit() called  ");
				FenceTool.InitcityList();
				calcSceneListAround();
				return;
			}
			saveLog("iTourDataListAround size" + iTourDataListAround.size(), "autoTourControl.log");
			for (int i = 0; i < iTourDataListAround.size(); i++) {
				saveLog("iTourDataListAround i=" + i, "autoTourControl.log");
				ITourData iTData = iTourDataListAround.get(i);
				int iDistance = iTData.getToSelfDistance(lat1, lng1);
				saveLog("iTourDataListAround i=" + i + " " + iTData.getTourName() + " iDistance=" + iDistance, "autoTourControl.log");
				// Objects farther than 10000 m from the fix are left out of the sample.
				if (iDistance > 10 * 1000) {
					continue;
				}
				listRadius.add(iDistance);
				saveLog("included " + iTData.getTourName() + " " + listRadius.size(), "autoTourControl.log");
			}

			float compRadius = 10.0F;

			int maxSpotNum = 5;
			int defRadiusKm = 10;
			if (listRadius.size() >= maxSpotNum) {
				Collections.sort(listRadius);
				// Example: distances 1200, 3000, 4500, 6000, 8000 and 9500 m sort so that index 4
				// holds 8000, and 1.05 × 8000 / 1000 = 8.4 km. With only four objects in range the
				// radius stays 10.0.
				compRadius = OtherUtil.formatNumberFloat((float) (1.05 * (float) listRadius.get(maxSpotNum - 1).intValue() / 1000.0), 1);
			}
			for (int i = 0; i < listRadius.size(); i++) {
				saveLog("listRadius i=" + i + "  listRadius.get(i)=" + listRadius.get(i), "autoTourControl.log");
			}

			saveLog("自动计算行车模式的播报范围: defRadiusKm=" + defRadiusKm, "autoTourControl.log");
			saveLog("自动计算行车模式的播报范围: maxSpotNum=" + maxSpotNum, "autoTourControl.log");
			saveLog("自动计算行车模式的播报范围: compRadius=" + compRadius, "autoTourControl.log");
			GlobalParam.setAppAutoModePlayDist(compRadius);
		}
	}

	/**
	 * Static, so the gate persists across calls for the life of the process; only
	 * setCityModeRadius touches it.
	 */
	private static TimerSet timerSet = null;

	public static void clearSpotList() {
		allSpotList.clear();
	}

	/**
	 * Creates the service on demand, so a caller reached after quitApplication cleared the field
	 * still gets an instance; synchronized so that two threads cannot each create one.
	 */
	public synchronized TtsServcie getTtsServcie() {
		if (mTtsServcie == null) {
			mTtsServcie = new TtsServcie();
		}
		return mTtsServcie;
	}

	public static SparseArray<GeoCoordinate> getAllSpotList2() {
		return allSpotList;
	}

	/**
	 * Same as getAllTourDataList with spot filter 0.
	 */
	public static List<ITourData> getAllTourDataList() {
		return getAllTourDataList(0);
	}
	/**
	 * Announcement state shared by the auto*PlayMode methods: itMainScene and soMainCity cache the
	 * main object, itLastScene and lastCity record what was last announced, and bEnterMain marks
	 * that the main area has been entered.
	 */
	public static ITourData itMainScene = null;
	public static ITourData itLastScene = null;
	public static ITourData soMainCity = null;
	public static ITourData lastCity = null;
	public static boolean bEnterMain = false;
	private static boolean bBorderPlayTts = false;
	public static String strBorderPlayCast = "borderplay";
	public static String strDownloadFinish = "downloadfinish";
	public static String strAutoLoop = "autoloop";
	/**
	 * Last type-3 spot handled by autoCompPlayMode, used to skip it on the following pass.
	 */
	private static ITourData itLastCitySpot = null;

	/**
	 * Returns the main object or one of its sub objects whose boundary holds the point and whose
	 * centre is nearest, but only when that centre is under 50 m away; otherwise null. Example: a
	 * containing sub object whose centre is 30 m away is returned, while at 60 m the result is
	 * null even though the point is inside.
	 */
	public static ITourData getNearbySpot(double lat, double lng) {
		ITourData lastTourData = null;
		ITourData td = getInstance().getMainTourData();
		if (td == null) {
			return lastTourData;
		}

		double minDist = 99999.9;
		GeoCoordinate coord = new GeoCoordinate(lat, lng);
		if (inScene(td, coord)) {
			double dist = LocalLocationService.compDist(lat, lng, td.getTourLat(), td.getTourLng());
			if (dist < minDist) {
				minDist = dist;
				lastTourData = td;
			}
		}
		List<SubObject> subObjList = new ArrayList<SubObject>();
		// Only main objects of type 0 or 2 contribute sub objects; for other types the list stays
		// empty.
		if (objectCompare(td, 0)) {
			td = (CityObject) td;
			subObjList = ((CityObject) td).subObjectList;
		} else if (objectCompare(td, 2)) {
			td = (SceneObject) td;
			subObjList = ((SceneObject) td).subObjectList;
		}
		for (int i = 0; i < subObjList.size(); i++) {
			if (inScene(subObjList.get(i), coord)) {
				double dist = LocalLocationService.compDist(lat, lng, subObjList.get(i).getTourLat(), subObjList.get(i).getTourLng());
				if (dist < minDist) {
					minDist = dist;
					lastTourData = subObjList.get(i);
				}
			}
		}
		if (minDist < 50.0) {
			return lastTourData;
		} else {
			return null;
		}
	}

	/**
	 * World mode takes candidates from FenceTool's point list, other modes from getITourDataList;
	 * getPointNearByByDistance then picks the one with the smallest edge distance.
	 */
	public static ITourData getNearbySpotAllIncluded(double lat, double lng) {
		MyApp app = getInstance();
		List<ITourData> iTourDataList;
		if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode) {
			saveLog("call FenceTool.getPointPlayList() before", "getNearbySpotAllIncluded.log");
			iTourDataList = FenceTool.getPointPlayList();
			saveLog("call FenceTool.getPointPlayList() after", "getNearbySpotAllIncluded.log");
		} else {
			iTourDataList = getITourDataList();
			saveLog("getNearbySpotAllIncluded called and bEnterMain=" + bEnterMain, "autoTourControl.log");
		}

		return app.getPointNearByByDistance(iTourDataList);
	}

	/**
	 * Builds the list the map shows for the main object: its own spots for the filter first, then
	 * its sub objects. Without a rough fix, or in single mode with a type-2 main object, every sub
	 * object is added as is. Otherwise each sub object is resolved from the cache: uncached ones
	 * are added as stubs and downloaded when absent on disk, and cached type-2 scenes are expanded
	 * by position.
	 */
	public static List<ITourData> getAllTourDataList(int spotFilterId) {
		List<ITourData>
		list = new ArrayList<ITourData>();
		List<SubObject> subObjList = new ArrayList<SubObject>();
		boolean bGetAllData = false;
		if (!GlobalParam.getInstance().locationReady_rough()) {
			bGetAllData = true;
		}

		if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode) {
			if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
				bGetAllData = true;
			}
		}

		ITourData td = getInstance().getMainTourData();
		if (td != null) {
			if (objectCompare(td, 0)) {
				CityObject obj = (CityObject) td;

				subObjList = obj.subObjectList;
				list.addAll(obj.getSpotListForType(spotFilterId));
			} else if (objectCompare(td, 2)) {
				SceneObject obj = (SceneObject) td;
				subObjList = obj.subObjectList;
				list.addAll(obj.getSpotListForType(spotFilterId));
			}
			if (bGetAllData) {

				int size = subObjList.size();
				for (int i = 0; i < size; i++) {
					list.add(subObjList.get(i));
				}
			} else {
				GlobalParam mGlobalParam = GlobalParam.getInstance();
				double lat1 = mGlobalParam.getLocationRough().getLatitude();
				double lng1 = mGlobalParam.getLocationRough().getLongitude();
				if (lat1 == 0 || lng1 == 0) {
					// A rough fix with a zero coordinate ends the pass with only the main object's
					// own spots in the list.
					return list;
				}

				GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
				int size = subObjList.size();
				for (int i = 0; i < size; i++) {
					SubObject obj = subObjList.get(i);
					ITourData subObj = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, obj.getId(), obj.getTourType());
					if (subObj == null) {
						String path = DataDownTool.getDataDownPath(obj.complex_id, obj.object_type_id, 0);
						if (!new File(path).exists()) {
							Log.e("FenceTool", "startDownTask  getAllTourDataList ");
							DataDownloadRunnable.startDownTask(obj.complex_id, obj.object_type_id, DataDownTool.data_type_all_zip);
						}
						list.add(obj);
						continue;
					}
					if (subObj.getTourType() == 2) {
						SceneObject so = (SceneObject) subObj;
						// Filter ids below 100 depend on position: inside the scene its spots are
						// added, outside it the scene itself is added only for filters 0 and 1.
						// Filter ids of 100 and above add the scene's spots wherever the device
						// is. Cached sub objects of other types add nothing.
						if (spotFilterId < 100) {
							boolean bInScene = inScene(obj, coord);
							if (bInScene) {
								list.addAll(so.getSpotListForType(spotFilterId));
							} else {
								if (spotFilterId == 1 || spotFilterId == 0) {
									list.add(so);
								}
							}
						} else {
							list.addAll(so.getSpotListForType(spotFilterId));
						}
					}
				}
			}

		}
		return list;
	}

	/**
	 * Returns false whatever the arguments.
	 */
	public static boolean isLoadParent(int currentId, int currentType) {
		return false;
	}

	/**
	 * Collects drive-mode candidates from the main object. For types 0 and 2 it adds every sub
	 * object plus the playable spots; for type 1 it loads each home-recommended object and adds
	 * the sub objects and playable spots of those that resolve to type 0, queueing a download for
	 * any that fail to load. No main object gives an empty list.
	 */
	public static List<ITourData> getITourDataListForDriveMode() {
		List<ITourData> list = new ArrayList<ITourData>();
		ITourData td = getInstance().getMainTourData();
		if (td == null) {
			appendLogContext("getITourDataListForDriveMode td==null", "radius.log");
			return list;
		}

		if (objectCompare(td, 0)) {
			appendLogContext("getITourDataListForDriveMode " + td.getTourName() + " is CityObject ", "radius.log");
			CityObject obj = (CityObject) td;
			for (int i = 0; i < obj.subObjectList.size(); i++) {
				SubObject mSubObj = obj.subObjectList.get(i);
				list.add(mSubObj);
				appendLogContext("" + i + " mSubObj.getTourName() " + mSubObj.getTourName() + " mSubObj.getTourRadius() " + mSubObj.getTourRadius()
						+ " mSubObj.getTourLat() " + mSubObj.getTourLat(), "radius.log");
			}
			List<SpotPlace> tmpList = obj.getSpotList();
			for (int s = 0; s < tmpList.size(); s++) {

				// Playable-spot rule used throughout: is_play must be 1; a type below 100 is
				// always taken, a type from 100 to 299 only with a score of exactly 100.0, and
				// type 300 or more never. Example: type 150 with score 99.5 is skipped.
				if (tmpList.get(s).getIs_play() == 1) {
					if (tmpList.get(s).getType() < 100) {
						list.add(tmpList.get(s));
					} else {
						if (tmpList.get(s).getType() < 300) {
							if (tmpList.get(s).getScore() == 100.0) {
								list.add(tmpList.get(s));
							}
						}

					}
				}
			}
		} else if (objectCompare(td, 2)) {
			appendLogContext(td.getTourName() + " is SceneObject ", "radius.log");
			SceneObject so = (SceneObject) td;
			if (so != null) {

				List<SpotPlace> tmpList = so.getSpotList();
				for (int s = 0; s < tmpList.size(); s++) {
					if (tmpList.get(s).getIs_play() == 1) {
						if (tmpList.get(s).getType() < 100) {
							list.add(tmpList.get(s));
						} else {
							if (tmpList.get(s).getType() < 300) {
								if (tmpList.get(s).getScore() == 100.0) {
									list.add(tmpList.get(s));
								}
							}
						}
					}
				}

				for (int i = 0; i < so.subObjectList.size(); i++) {
					SubObject mSubObj = so.subObjectList.get(i);
					list.add(mSubObj);
				}
			}
		} else if (objectCompare(td, 1)) {
			for (int s = 0; s < TourDataTool.homeRecommendList.size(); s++) {
				RecommendObject mRecommendObject = TourDataTool.homeRecommendList.get(s);
				// Loading fails for data not yet on the device; such entries get a download queued
				// and are retried on a later call of this method.
				boolean status = DataLoad.startDataLoad(mRecommendObject.id, mRecommendObject.type, 0);
				if (status) {
					ITourData tmpTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, mRecommendObject.id, mRecommendObject.type);
					if (tmpTd != null && tmpTd.getTourType() == 0) {
						CityObject obj = (CityObject) tmpTd;
						for (int i = 0; i < obj.subObjectList.size(); i++) {
							SubObject mSubObj = obj.subObjectList.get(i);
							list.add(mSubObj);
							appendLogContext("" + i + " mSubObj.getTourName() " + mSubObj.getTourName() + " mSubObj.getTourRadius() " + mSubObj.getTourRadius()
									+ " mSubObj.getTourLat() " + mSubObj.getTourLat(), "radius.log");
							Log.e("newTest3", "国家数据源： mSubObj.getTourName() " + mSubObj.getTourName() + " mSubObj.getTourRadius() " + mSubObj.getTourRadius()
									+ " mSubObj.getTourLat() " + mSubObj.getTourLat());
						}
						List<SpotPlace> tmpList = obj.getSpotList();
						for (int k = 0; k < tmpList.size(); k++) {

							if (tmpList.get(k).getIs_play() == 1) {
								if (tmpList.get(k).getType() < 100) {
									list.add(tmpList.get(k));
									Log.e("newTest3", "国家数据源  景点： getTourName() " + tmpList.get(k).getTourName() + " getTourRadius() " + tmpList.get(k).getTourRadius() + " getTourLat() "
											+ tmpList.get(k).getTourLat());
								} else {
									if (tmpList.get(k).getType() < 300) {
										if (tmpList.get(k).getScore() == 100.0) {
											list.add(tmpList.get(k));
											Log.e("newTest3", "国家数据源  景点： getTourName() " + tmpList.get(k).getTourName() + " getTourRadius() " + tmpList.get(k).getTourRadius()
													+ " getTourLat() " + tmpList.get(k).getTourLat());
										}
									}

								}
							}
						}

					}
				} else {
					Log.e("FenceTool", "startDownTask  getITourDataListForDriveMode ");
					DataDownloadRunnable.startDownTask(mRecommendObject.id, mRecommendObject.type, DataDownTool.data_type_all_zip);
				}
			}

		}
		appendLogContext("getITourDataListForDriveMode " + list.size(), "radius.log");
		return list;
	}

	/**
	 * Outside walk mode this is the drive-mode list. In walk mode it uses the last GPS position:
	 * with a GPS fix, sub objects holding the position are added only while they have no PointTag
	 * and are later expanded into their full contents, sub objects elsewhere are added unless they
	 * are the main tour, and the main object's playable spots are appended last.
	 */
	public static List<ITourData> getITourDataList() {
		saveLog("GlobalParam.isWalkMode() = " + GlobalParam.isWalkMode(), "Logsort.log");
		List<ITourData> list;
		if (GlobalParam.isWalkMode() == false) {
			list = getITourDataListForDriveMode();
			return list;
		}

		list = new ArrayList<ITourData>();
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		double lat1 = mGlobalParam.getLastLat();
		double lng1 = mGlobalParam.getLastLng();
		GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
		// A zero coordinate is taken as no position and returns an empty list.
		if (lat1 == 0 || lng1 == 0) {
			return list;
		}

		List<Integer> allIndex = new ArrayList<Integer>();
		if (GlobalParam.getInstance().locationReady_gps()) {
			appendLogContext("定位成功开始获取数据");
			ITourData td = getInstance().getMainTourData();
			if (td == null) {
				return list;
			}
			List<SubObject> subObjList = new ArrayList<SubObject>();
			if (objectCompare(td, 0)) {
				subObjList = ((CityObject) td).subObjectList;

			} else if (objectCompare(td, 2)) {
				subObjList = ((SceneObject) td).subObjectList;
			}

			saveLog("getITourDataList td.getTourName() = " + td.getTourName(), "LogPT.txt");
			saveLog("getITourDataList subObjList.size() = " + subObjList.size(), "LogPT.txt");
			int size = subObjList.size();
			for (int i = 0; i < size; i++) {
				SubObject subObj = subObjList.get(i);
				boolean bInScene = inScene(subObj, coord);
				if (bInScene) {
					// Containing sub objects are remembered by tour id so the loop below can add
					// their full contents from the cache.
					allIndex.add(subObj.getTourId());
					if (GlobalParam.getInstance().getPointTag(subObj.getTourId()) == null) {
						list.add(subObj);
					}

				} else {
					if (subObj.getTourId() != GlobalParam.getInstance().getAppMainTourId()) {
						list.add(subObj);
					}
				}
			}

		}

		// Ids missing from the cache, or of a type other than 0 or 2, add nothing here.
		for (int i = 0; i < allIndex.size(); i++) {
			int tourId = allIndex.get(i);
			ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, tourId);
			if (td != null) {
				if (objectCompare(td, 0)) {
					CityObject co = (CityObject) td;
					list.addAll(co.getAllITourData());
				} else if (objectCompare(td, 2)) {
					SceneObject so = (SceneObject) td;
					list.addAll(so.getSceneTourData());
				}
			}
		}
		Log.e("newTest1", "B list.size() = " + list.size());
		saveLog("B getITourDataList list.size() = " + list.size(), "LogPT.txt");

		ITourData td = getInstance().getMainTourData();
		if (td != null) {
			List<SpotPlace> tmpList = null;
			if (objectCompare(td, 0)) {
				CityObject obj = (CityObject) td;
				tmpList = obj.getSpotList();
			} else if (objectCompare(td, 2)) {
				SceneObject obj = (SceneObject) td;
				tmpList = obj.getSpotList();
			}

			if (tmpList != null) {
				for (int s = 0; s < tmpList.size(); s++) {

					if (tmpList.get(s).getIs_play() == 1) {
						if (tmpList.get(s).getType() < 100) {
							list.add(tmpList.get(s));
						} else {
							if (tmpList.get(s).getType() < 300) {
								if (tmpList.get(s).getScore() == 100.0) {
									list.add(tmpList.get(s));
								}
							}
						}
					}
				}
			}
		}
		appendLogContext("获取数据: " + list.size());

		return list;
	}

	/**
	 * Walks up the parent chain from td, merging each parent's coordinates into spotMap and
	 * removing the child's own tour id so it is not drawn twice. Recursion ends when a parent is
	 * not found or a SubObject parent fails to preload its data.
	 */
	public static void getParentSpotList(SparseArray<GeoCoordinate> spotMap, ITourData td, float zoom) {
		if (spotMap == null)
			return;
		if (td == null)
			return;
		Log.e("HHEE", "getParentSpotList " + td.getTourName() + " spotMap " + spotMap.size());
		int selectType = td.getParentType();
		int selectId = td.getParentId();
		ITourData parentTd = getInstance().getTourData(selectType, selectId);
		if (parentTd != null) {
			if (parentTd instanceof SubObject) {
				SubObject subObj = (SubObject) parentTd;
				if (!subObj.PreloadData(true)) {
					return;
				}
				// After preloading, the parent is looked up again so that the freshly loaded
				// object is used for the cast below.
				parentTd = getInstance().getTourData(selectType, selectId);
			}

			if (objectCompare(parentTd, 2)) {
				SceneObject obj = (SceneObject) parentTd;
				obj.getAllGeoCoordinate(spotMap);
			} else if (objectCompare(parentTd, 0)) {
				CityObject obj = (CityObject) parentTd;
				obj.getAllGeoCoordinate(spotMap, zoom);
			} else if (objectCompare(parentTd, 1)) {
				CountryObject obj = (CountryObject) parentTd;
				obj.getAllGeoCoordinate(spotMap);
			}
			spotMap.remove(td.getTourId());
			getParentSpotList(spotMap, parentTd, zoom);
		} else {
			Log.e("HHEE", "父对象为空。。。");
		}
	}

	/**
	 * Dispatches the boundary test by kind: SubObject by class first, then tour types 0, 2 and 1
	 * through their own inScene. Null arguments and any other type give false.
	 */
	public static boolean inScene(ITourData td, GeoCoordinate coord) {
		boolean result = false;
		if (td == null) {
			return result;
		}
		if (coord == null) {
			return result;
		}

		if (td instanceof SubObject) {
			saveLog("inScene：SubObject ", "FenceTool.log");
			SubObject obj = (SubObject) td;
			result = obj.inScene(coord);
		} else if (objectCompare(td, 0)) {
			saveLog("inScene：CityObject ", "FenceTool.log");
			CityObject obj = (CityObject) td;
			result = obj.inScene(coord);
		} else if (objectCompare(td, 2)) {
			saveLog("inScene：SceneObject ", "FenceTool.log");
			SceneObject obj = (SceneObject) td;
			result = obj.inScene(coord);
		} else if (objectCompare(td, 1)) {
			saveLog("inScene: CountryObject", "FenceTool.log");
			CountryObject obj = (CountryObject) td;
			result = obj.inScene(coord);
		}
		return result;
	}

	/**
	 * Decides which coordinates spotMap shows for td at this zoom. Objects of a type other than 0,
	 * 1 or 2 are added as one point. For areas intersecting the visible rectangle: above the
	 * maximum zoom the object opens into its spots and sub objects, recursing into cached ones;
	 * below the minimum zoom only type-0 objects appear as a point; in between the object itself
	 * is shown unless it is the last selected one.
	 */
	public static void compDisplayTourData(float zoom, Rectangle rect, ITourData td, SparseArray<GeoCoordinate> spotMap) {
		if (td != null) {
			if (td instanceof SubObject) {
				SubObject subObj = (SubObject) td;
				// A SubObject stub must preload its data first; if that fails nothing is drawn for
				// it, and on success the full object is fetched from the cache.
				if (!subObj.PreloadData(true)) {
					return;
				}
				td = getInstance().getTourData(td.getTourType(), td.getId());
			}

			int selectType = GlobalParam.getInstance().getLastSelectedSpotType();
			int selectId = GlobalParam.getInstance().getLastSelectedSpotId();

			Rectangle rect2;

			if (objectCompare(td, 0)) {
				CityObject obj = (CityObject) td;
				rect2 = obj.getRectangle();
			} else if (objectCompare(td, 2)) {
				SceneObject obj = (SceneObject) td;
				rect2 = obj.getRectangle();
			} else if (objectCompare(td, 1)) {
				CountryObject obj = (CountryObject) td;
				rect2 = obj.getRectangle();
			} else {
				spotMap.put(td.getTourId(), td.getGeoCoordinate());
				return;
			}

			boolean isIntersect = Rectangle.Intersect(rect, rect2);
			if (isIntersect) {
				Log.e("newTest2", "@@@@当前地图与景区相交 " + td.getTourName());
				if (zoom > td.getMaxZoom()) {
					Log.e("newTest2", "大于最大显示层级" + td.getTourName());

					if ((td.getId() != selectId) && (td.getTourType() != selectType) && td.getTourType() != 0) {
						spotMap.put(td.getTourId(), td.getGeoCoordinate());
					}
					List<SubObject> subObjList = null;
					if (objectCompare(td, 0)) {
						CityObject obj = (CityObject) td;
						// A city is replaced on the map by its spots and other coordinates, so its
						// own marker is removed first.
						spotMap.remove(td.getTourId());
						subObjList = obj.subObjectList;
						for (int i = 0; i < obj.getSpotList().size(); i++) {
							spotMap.put(obj.getSpotList().get(i).getTourId(), obj.getSpotList().get(i).getGeoCoordinate());
						}
						obj.getOtherGeoCoordinate(spotMap);
					} else if (objectCompare(td, 2)) {
						SceneObject obj = (SceneObject) td;
						subObjList = obj.subObjectList;
					}
					GlobalParam mGlobalParam = GlobalParam.getInstance();
					double lat1 = mGlobalParam.getLocationRough().getLatitude();
					double lng1 = mGlobalParam.getLocationRough().getLongitude();
					if (lat1 != 0 && lng1 != 0) {
						GeoCoordinate coord = new GeoCoordinate(lat1, lng1);
						boolean bInScene = inScene(td, coord);

						// When the device is inside a type-2 area, its own marker gives way to its
						// spots and other coordinates.
						if (bInScene) {

							spotMap.remove(td.getTourId());
							if (objectCompare(td, 2)) {
								SceneObject obj = (SceneObject) td;
								subObjList = obj.subObjectList;
								List<SpotPlace> list = obj.getSpotList();
								for (int i = 0; i < list.size(); i++) {
									spotMap.put(list.get(i).getTourId(), list.get(i).getGeoCoordinate());
								}
								obj.getOtherGeoCoordinate(spotMap);
							}

						}
					}

					if (subObjList != null) {
						for (int s = 0; s < subObjList.size(); s++) {
							SubObject subObj = subObjList.get(s);
							// Cached sub objects go through the same zoom rules recursively;
							// uncached ones are shown as a single point.
							ITourData tmpTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObj.getTourId());
							if (tmpTd != null) {
								compDisplayTourData(zoom, rect, tmpTd, spotMap);
							} else {
								spotMap.put(subObj.getTourId(), subObj.getGeoCoordinate());
							}
						}
					}

				} else if (zoom < td.getMinZoom()) {
					Log.e("newTest2", " 小于最小显示层级:" + td.getTourName());
					if (td.getTourType() == 0) {
						spotMap.put(td.getTourId(), td.getGeoCoordinate());
					}
				} else {
					Log.e("newTest2", " 处于最小与最大层级之间:" + td.getTourName());

					if (!((td.getId() == selectId) && (td.getTourType() == selectType))) {
						Log.e("newTest2", " 添加地图对象:" + td.getTourName() + "  " + td.getTourLat() + "  " + td.getTourLng());
						spotMap.put(td.getTourId(), td.getGeoCoordinate());
					}

				}
			}
		}
	}

	/**
	 * Draws the object of the last known location and, when its combined tour id differs from that
	 * of the last selected object, the last selected object as well. Nothing is drawn when the
	 * location object is not in the cache.
	 */
	public static void getWorldTourData(float zoom, Rectangle rect, SparseArray<GeoCoordinate> spotMap) {
		int id = getInstance().getLastKnownLocationId();
		int type = getInstance().getLastKnownLocationObjectType();
		int tourId = TourDataTool.getTourDataId(type, id);
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
		if (td != null) {
			compDisplayTourData(zoom, rect, td, spotMap);
			int tourId2 = TourDataTool.getTourDataId(TourDataTool.Last_Select_Spot_Type, TourDataTool.Last_Select_Spot_Id);
			if (tourId != tourId2) {
				td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.Last_Select_Spot_Id, TourDataTool.Last_Select_Spot_Type);
				if (td != null) {
					compDisplayTourData(zoom, rect, td, spotMap);
				}
			}
		}
	}

	/**
	 * Single mode draws only the main object through the zoom rules of compDisplayTourData.
	 */
	public static void getAppSingleTourData(float zoom, Rectangle rect, SparseArray<GeoCoordinate> spotMap) {
		ITourData td = getInstance().getMainTourData();
		if (td != null) {
			Log.e("newTest2", "getAppSingleTourData ");
			compDisplayTourData(zoom, rect, td, spotMap);
		}
	}

	/**
	 * Returns a new empty list on every call.
	 */
	public static List<ITourData> getAppWorldTourData() {
		return new ArrayList<ITourData>();
	}

	/**
	 * Null when the last selected id and type are not in the cache.
	 */
	public static ITourData getLastSelectTourData() {
		int selectType = GlobalParam.getInstance().getLastSelectedSpotType();
		int selectId = GlobalParam.getInstance().getLastSelectedSpotId();
		return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, selectId, selectType);
	}

	/**
	 * Single mode resolves the main scene id and type once and caches the result in mainTourData;
	 * a negative id or type gives null and leaves the cache empty. Other modes look up the last
	 * known location object on every call and overwrite the cache.
	 */
	public synchronized ITourData getMainTourData() {
		if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode) {
			if (mainTourData == null) {
				int id = GlobalParam.getInstance().getAppMainSceneId();
				int type = GlobalParam.getInstance().getAppMainSceneType();
				if (id < 0 || type < 0) {
					return null;
				}
				Log.e("newTest1", "getMainTourData " + id + "  type " + type);
				mainTourData = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
			}
		} else {
			int id = getInstance().getLastKnownLocationId();
			int type = getInstance().getLastKnownLocationObjectType();
			Log.e("FenceTool", "getMainTourData " + id + " type " + type);
			mainTourData = TourDataTool.getCompleteTourDataForId(id, type);
		}
		return mainTourData;
	}

	/**
	 * Maps a type and id to one int: type 0 adds 10000, type 2 adds 100000, type 3 adds 200000,
	 * and any other type gives -1. Example: type 2 with id 15 gives 100015.
	 */
	public synchronized int getTourId(int type, int id) {
		if (type == 0) {
			return id + 10000;
		} else if (type == 2) {
			return 100000 + id;
		} else if (type == 3) {
			return 200000 + id;
		}
		return -1;
	}

	/**
	 * A negative type or id returns null without consulting the cache.
	 */
	public synchronized ITourData getTourData(int type, int id) {
		if (type < 0 || id < 0) {
			return null;
		}
		return TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, id, type);
	}

	/**
	 * Returns null when the object itself is unknown; otherwise the cache lookup of its parent,
	 * which may be null too.
	 */
	public synchronized ITourData getParentTourData(int type, int id) {
		ITourData itTmp = getInstance().getTourData(type, id);
		if (itTmp == null) {
			return null;
		}
		int selectId = itTmp.getParentId();
		int selectType = itTmp.getParentType();
		return getInstance().getTourData(selectType, selectId);
	}

	/**
	 * Prefers the cached object, used only when it really has type 0, and otherwise falls back to
	 * DataLoad.
	 */
	public synchronized CityObject getCityObject(int city_id) {
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, city_id, 0);
		if (td != null && objectCompare(td, 0)) {
			return (CityObject) td;
		}
		return DataLoad.loadCityObject(city_id);
	}

	/**
	 * Same lookup as getCityObject for type-2 scenes.
	 */
	public synchronized SceneObject getSceneObject(int scene_id) {
		ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, scene_id, 2);
		if (td != null && objectCompare(td, 2)) {
			return (SceneObject) td;
		}
		return DataLoad.loadSceneObject(scene_id);
	}

	private TtsServcie mTtsServcie = null;
	public NotificationManager mNotificationManager = null;

	/**
	 * Releases in order: cached asset bitmaps, notifications, the TTS service and its listener,
	 * the float window and location services, RingPlayer playback and listener, the shake
	 * listener, both location sources, and finally writes the buffered log sb.
	 */
	public void quitApplication() {
		ImageUtil.clearAssetsBitmap();
		clearAllNotify();
		MobclickAgent.updateOnlineConfig(this);// 结束程序时调用一次。。。
		if (mTtsServcie != null) {
			mTtsServcie.SpeechDestroy();
			mTtsServcie.removeListener(this);
			mTtsServcie = null;
		}

		stopFloatWindowService();
		stopLocationService();
		RingPlayer.getShareRingPlayer().pausePlayback();
		RingPlayer.getShareRingPlayer().removeListener(this);
		stopShakeListener();
		stopBaiduLocation();
		mGenLocation.clear();
		stopWifiLocation();

		saveLog();
	}

	ShakeListener mShakeListener = null;

	/**
	 * Does nothing when no listener is active; otherwise it stops it and drops both the callback
	 * and the reference.
	 */
	public void stopShakeListener() {
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener.setOnShakeListener(null);
			mShakeListener = null;
		}
	}

	public void startShakeListener() {
	}
	/**
	 * Written by getMainTourData and read back by its single-mode cache check.
	 */
	public ITourData mainTourData = null;

	protected final Handler mHandler = new Handler();
	/**
	 * Play queue filled by changeTagList or addPlayTag and read by updatePlayList, startPlay and
	 * getPlayIndex.
	 */
	public ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();
	public boolean recordingMode = false;

	/**
	 * Pauses RingPlayer if it is playing and, in play mode 1 with a current tag, broadcasts a tag
	 * id of -1. While recordingMode is true, onOnlinePlayStop returns without starting follow-up
	 * audio.
	 */
	public synchronized void startRecordingMode() {
		RingPlayer mRingPlayer = RingPlayer.getShareRingPlayer();
		if (mRingPlayer.state() == RingPlayer.PLAYING_STATE) {
			mRingPlayer.pausePlayback();
			if (mRingPlayer.getPlayMode() == 1) {
				if (currnetPointTag != null) {
					autoPlayChange(-1);
				}
			}
		}
		saveLog("startRecordingMode called", "autoTourControl.log");
		recordingMode = true;
	}

	public synchronized void stopRecordingMode() {
		saveLog("stopRecordingMode called", "autoTourControl.log");
		recordingMode = false;
	}

	/**
	 * Down-weights targets behind the walking direction. For an absolute angle of 90° or less, or
	 * an absolute offset of 1 or more, the weight is 1. Between 90° and 180° it is |offset| + (1 −
	 * |offset|) × |sin angle|, so a target straight behind gets about |offset|. Example: 135° with
	 * offset 0.3 gives 0.3 + 0.7 × 0.707 ≈ 0.795.
	 */
	public double getWeightByAngle(int iAngle, double offset) {
		double weight = 1;
		int aAngle = Math.abs(iAngle);
		if (aAngle > 90 && aAngle <= 180) {
			double dOffSet = Math.abs(offset);
			if (dOffSet >= 1) {
				return weight;
			}
			double dAngle = 3.14159 * (aAngle) / 180;
			weight = dOffSet + (1 - dOffSet) * Math.abs(Math.sin(dAngle));
		}
		return weight;
	}

	/**
	 * Builds a tag for the main object with score 100, object type 2 and distance 1, or returns
	 * null when GlobalParam already holds a tag for it. The main object must exist, since its tour
	 * id is read directly.
	 */
	private PointTag AddMainObject() {
		ITourData mainTd;
		if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode) {
			mainTd = MyApp.getInstance().getMainTourData();
		} else {
			mainTd = MyApp.getInstance().getMainTourData();
		}
		PointTag mPointTag = GlobalParam.getInstance().getPointTag(mainTd.getTourId());
		if (mPointTag == null) {
			mPointTag = new PointTag();
			mPointTag.setTagId(mainTd.getTourId());
			mPointTag.setPlayName(mainTd.getTourName());
			mPointTag.setTourScore(100.0);
			mPointTag.setObjectType(2);
			mPointTag.setDist(1);
			saveLog(mPointTag.getTagId() + " " + mPointTag.getPlayName() + " " + mPointTag.getDist() + " ", "radius.log");
		} else {
			mPointTag = null;
		}
		return mPointTag;
	}

	/**
	 * Turns candidate tour objects into a sorted list of PointTags to play. Depending on mode and
	 * on bEnterMain, a tag for the main object is added first. Type-2 and type-3 candidates within
	 * their radius plus the play step are taken, except walking scenes, which need the fix inside
	 * their boundary; each new tag's distance is divided by the direction weight. Objects that
	 * already have a tag in GlobalParam are skipped.
	 */
	public ArrayList<PointTag> getPointPlayList(List<ITourData> spotList) {
		ArrayList<PointTag> pointTagListTmp = new ArrayList<PointTag>();
		if (spotList != null) {
			if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode) {
				if (bEnterMain) {
					if (GlobalParam.getInstance().getAppMainSceneType() != 0
							|| !GlobalParam.isWalkMode()) {
						PointTag mPointTag = AddMainObject();
						if (mPointTag != null) {
							pointTagListTmp.add(mPointTag);
						}
					}
				} else {
					if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
						PointTag mPointTag = AddMainObject();
						if (mPointTag != null) {
							pointTagListTmp.add(mPointTag);
						}
					}
				}
			} else {
				if (!GlobalParam.isWalkMode()) {
					PointTag mPointTag = AddMainObject();
					if (mPointTag != null) {
						pointTagListTmp.add(mPointTag);
					}
				}

			}

			List<ITourData> dataList = spotList;
			int step = GlobalParam.getAppPlayRadius();
			try {
				saveLog("new sort: step = " + step, "Logsort.txt");
				int iWalkingAngle = TracePointFilter
						.getWalkingDirection();
				saveLog("我的行走方向 iWalkingAngle = " + iWalkingAngle, "LogPT.txt");
				GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
				// Without a rough fix the whole list is discarded, including any main-object tag
				// added above.
				if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
					pointTagListTmp = new ArrayList<PointTag>();
					return pointTagListTmp;
				}
				saveLog("getPointPlayList 开始  " + dataList.size(), "LogPT.txt");
				for (int i = 0; i < dataList.size(); i++) {
					ITourData td = dataList.get(i);
					if (td.getTourType() == 2 || td.getTourType() == 3) {
						boolean bScene = false;
						if (td.getTourType() == 2) {
							bScene = true;
							saveLog("td.getId() =  " + td.getId(), "LogPT.txt");
						}
						// 以下代码用来判断是否在景区内
						if (td.getTourRadius() < 1.1) {
							// A radius under 1.1 is written back to the object as 50 m, so the
							// change stays in the shared tour data.
							td.setTourRadius(50.0);
						}
						// Example: radius 80 m with step 200 m accepts distances from 1 to 280 m;
						// a distance of 0 is never accepted and -1 is skipped before this test.
						int radius = (int) td.getTourRadius() + step;
						int tdDist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
						saveLog("i =  " + i + " name=" + td.getTourName() + " tdDist =  " + tdDist + " radius=" + radius, "LogPT.txt");
						if (tdDist != -1) {

							boolean bTaken = false;
							if (GlobalParam.isWalkMode()) {
								if (bScene) {
									bTaken = inScene(td, coord);
									saveLog("scene bTaken=" + bTaken, "LogPT.txt");
								} else {
									saveLog("spot bTaken=" + bTaken, "LogPT.txt");
									if (!(tdDist == 0 || tdDist > radius)) {
										bTaken = true;
									} else {
										bTaken = false;
									}
								}
							} else {
								if (!(tdDist == 0 || tdDist > radius)) {
									bTaken = true;
								} else {
									bTaken = false;
								}
							}

							saveLog("name =  " + td.getTourName() + " bTaken=" + bTaken + " GlobalParam.isWalkMode()=" + GlobalParam.isWalkMode() + " bScene=" + bScene,
									"LogPT.txt");
							if (bTaken) {
								int iDirectAngle = LocalLocationService.directionAngleTo(td.getTourLat(), td.getTourLng(), 50);
								// Relative angle between the bearing to the target and the walking
								// direction; targets behind get a weight below 1, which makes
								// their distance larger. Example: 100 m at weight 0.5 becomes 200
								// m.
								int iRelativeAngle = iDirectAngle - iWalkingAngle;
								double dWeight = getWeightByAngle(iRelativeAngle, 0.3);
								tdDist = (int) (tdDist / dWeight);
								PointTag mPointTag = GlobalParam.getInstance().getPointTag(td.getTourId());
								if (mPointTag == null) {
									mPointTag = new PointTag();
									mPointTag.setTagId(td.getTourId());
									mPointTag.setPlayName(td.getTourName());
									mPointTag.setTourScore(td.getTourScore());
									if (bScene) {
										mPointTag.setObjectType(2);
									} else {
										mPointTag.setObjectType(1);
									}
									if (step != 0) {
										// Distance rank in thirds of the step: 400 m with step 200
										// gives 1200 / 200 = 6. With step 0 the rank is left unset
										// so there is no division by zero.
										int dr = tdDist * 3 / step;
										mPointTag.setDistanceRank(dr);
									}
									if (GlobalParam.isWalkMode() && bScene) {
										// Walking inside a scene gets a fixed distance of 2
										// instead of the measured one.
										tdDist = 2;
									}
									mPointTag.setDist(tdDist);
									pointTagListTmp.add(mPointTag);
									saveLog("j=" + i + " " + mPointTag.getTagId() + " " + mPointTag.getPlayName() + " " + mPointTag.getDist() + " " + td.getTourRadius()
											+ " r=" + radius + " dr=" + mPointTag.getDistanceRank(), "LogPT.txt");
								}
							}

						}
					}

				}

			} catch (Exception e) {
				// An exception ends the scan but keeps the tags gathered so far, which are still
				// sorted below.
				e.printStackTrace();
			}
			// Order comes from PointTag's own comparison.
			Collections.sort(pointTagListTmp);
			saveLog("pointTagListTmp.size()1 = " + pointTagListTmp.size(), "LogPT.txt");
			for (int i = 0; i < pointTagListTmp.size(); i++)
				saveLog("i=" + i + " name=" + pointTagListTmp.get(i).getPlayName() + " Score=" + pointTagListTmp.get(i).getTourScore() + " dist=" + pointTagListTmp.get(i).getDist() + " step = " + step, "LogPT.txt");

		}
		return pointTagListTmp;

	}

	/**
	 * Returns the candidate whose edge distance, centre distance minus radius, is smallest and
	 * below 20 m when walking or 500 m when driving. Walking considers only type-3 objects;
	 * driving considers type-2 objects and type-3 objects whose parent is not type 2. Example:
	 * driving, 530 m to a centre with radius 50 gives 480 < 500 and qualifies.
	 */
	public ITourData getPointNearByByDistance(List<ITourData> spotList) {
		ITourData tdCandidate = null;
		if (spotList == null) {

		} else {
			List<ITourData> dataList = spotList;
			try {
				GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
				if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01) {
					tdCandidate = null;
					return tdCandidate;
				}
				saveLog("getPointNearByByDistance 开始  " + dataList.size(), "getNearbySpotAllIncluded.log");
				int iDisThreshold = 0;

				if (GlobalParam.isWalkMode()) {
					iDisThreshold = 20;
				} else {
					iDisThreshold = 500;
				}
				if (!GlobalParam.isWalkMode()) {
				}

				saveLog("getPointNearByByDistance iDisThreshold=  " + iDisThreshold, "getNearbySpotAllIncluded.txt");
				int iDisMin = 100000000;
				for (int i = 0; i < dataList.size(); i++) {
					ITourData td = dataList.get(i);
					boolean bInclude = false;
					if (GlobalParam.isWalkMode()) {
						if (td.getTourType() == 3) {
							bInclude = true;
						}
					} else {
						if (td.getTourType() == 2) {
							bInclude = true;
						} else {
							if (td.getTourType() == 3) {
								if (td.getParentType() != 2) {
									bInclude = true;
								}
							}
						}

					}

					if (bInclude) {
						// 以下代码用来判断是否在景区内
						if (td.getTourRadius() < 1.1) {
							// Same radius fix-up as in getPointPlayList, written back to the
							// object.
							td.setTourRadius(50.0);
						}
						int radius = (int) td.getTourRadius();
						int tdDist = td.getToSelfDistance(coord.getLatitude(), coord.getLongitude());
						if (tdDist != -1) {

							int iDisTmp = tdDist - radius;
							saveLog("getPointNearByByDistance  tdDist=  " + tdDist + " radius=  " + radius + " iDisTmp=  " + iDisTmp, "getNearbySpotAllIncluded.log");
							if (iDisTmp < iDisThreshold && iDisTmp < iDisMin) {
								tdCandidate = td;
								iDisMin = iDisTmp;
								saveLog("getPointNearByByDistance tdCandidate.getTourName()=  " + tdCandidate.getTourName(), "getNearbySpotAllIncluded.log");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return tdCandidate;
	}

	/**
	 * Appends unless a tag with the same id is already queued; null is ignored.
	 */
	public synchronized void addPlayTag(PointTag pt) {
		if (pt != null) {
			for (int i = 0; i < pointTagList.size(); i++) {
				PointTag mPt = pointTagList.get(i);
				if (mPt.getTagId() == pt.getTagId()) {
					return;
				}
			}
			pointTagList.add(pt);
		}

	}

	/**
	 * Replaces the queue content in place, keeping the same list object; null leaves it unchanged.
	 */
	public void changeTagList(ArrayList<PointTag> list) {
		if (list != null) {
			pointTagList.clear();
			pointTagList.addAll(list);
		}
	}

	public int networkStatus = 0;

	/**
	 * Refreshes networkStatus as a side effect; true for wifi or mobile that is connected or
	 * connecting.
	 */
	public boolean getNetworkStatus() {
		networkStatus = checkNetworkStatus(getApplicationContext());
		if (networkStatus != 0)
			return true;
		else
			return false;
	}

	public static int checkNetworkStatus() {
		return checkNetworkStatus(getInstance().getApplicationContext());
	}

	// 返回 0: 无网络, 1: wifi, 2: 移动网络
	public static int checkNetworkStatus(Context context) {
		int status = 0;
		if (context != null) {
			// Wifi is checked first, so with both up the result is 1. Any exception from the
			// lookups is caught and leaves the status reached so far.
			try {
				ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				// wifi
				NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

				if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
					status = 1;

				} else {
					// mobile 3G Data Network
					NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

					if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
						status = 2;

					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * Registered by initButtonReceiver for ACTION_BUTTON and Upload_Broadcast; the upload events
	 * drive the progress notification.
	 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_BUTTON)) {
				// 按钮消息
				intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
			} else {
				String strCMD = intent.getAction();
				if (strCMD.equals(Upload_Broadcast)) {
					int type = intent.getIntExtra(Upload_Event_Type, 0);
					switch (type) {
					// A show event must arrive before any update, because uploadNotifyUpdate uses
					// the builder that showProgressNotify creates.
					case Upload_Nofity_Show:
						showProgressNotify();
						break;
					case Upload_Nofity_Update:

						int v = intent.getIntExtra(Upload_Change_Event, 0);
						uploadNotifyUpdate(v);
						break;
					case Upload_Nofity_Close:
						clearNotify(autoUploadNotifyId);
						break;
					}
				}
			}
		}

	}
	public ButtonBroadcastReceiver bReceiver;

	/**
	 * True when the package manager knows the name; with GET_UNINSTALLED_PACKAGES this also covers
	 * packages removed but with data kept.
	 */
	public boolean checkPackage(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			getInstance().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initApplication();
	}

	/**
	 * On real devices the platform does not call onTerminate, so this cleanup path does not run
	 * there.
	 */
	@Override
	public void onTerminate() {
		quitApplication();
		super.onTerminate();
	}

	/**
	 * Guards startBaiduLocation and stopBaiduLocation so that mGenLocation is started or stopped
	 * once per pair of calls.
	 */
	public boolean isInitBaiduLocation = false;
	GenLocation mGenLocation;

	/**
	 * Creates the instance on first use and starts it with true and 30000 on every call.
	 */
	public static void startWifiLocation(Context context) {
		if (mAmapWifiLocation == null) {
			mAmapWifiLocation = new AmapWifiLocation(context);
		}
		mAmapWifiLocation.startLocation(true, 30000);
	}

	public static void stopWifiLocation() {
		if (mAmapWifiLocation != null) {
			mAmapWifiLocation.stopLocation();
			mAmapWifiLocation = null;
		}
	}

	/**
	 * Copies the address fields of a fix with error code 0 into the shared AmapWifiInfo, converts
	 * the coordinate through LocalLocationService.autoConvertCoord, and stamps the time; fixes
	 * with any other error code are ignored.
	 */
	public static void checkCityInfo(AMapLocation amapLocation) {
		AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo();
		long tmpTimerNow = System.currentTimeMillis();
		if (amapLocation.getErrorCode() == 0) {
			mAmapWifiInfo.setAddress(amapLocation.getAddress());
			mAmapWifiInfo.setCountry(amapLocation.getCountry());
			mAmapWifiInfo.setCityCode(amapLocation.getCityCode());
			mAmapWifiInfo.setCityName(amapLocation.getCity());
			mAmapWifiInfo.provinceName = amapLocation.getCountry();
			mAmapWifiInfo.setCountyCode(amapLocation.getAdCode());
			mAmapWifiInfo.setCountyName(amapLocation.getDistrict());
			mAmapWifiInfo.setLocation(true);
			mAmapWifiInfo.resetLastMap();
			GeoCoordinate newCoord = LocalLocationService.autoConvertCoord(
					amapLocation.getLatitude(), amapLocation.getLongitude(), (int) amapLocation.getAccuracy(), false);
			mAmapWifiInfo.setLng(newCoord.getLongitude());
			mAmapWifiInfo.setLat(newCoord.getLatitude());
			mAmapWifiInfo.setAccuracy((int) amapLocation.getAccuracy());
			mAmapWifiInfo.setLastTimer(tmpTimerNow);

			Log.e("mylocationcity", getTimeShort()
					+ " setCityInfo AmapWifiLocation Lat "
					+ amapLocation.getLatitude() + " Lng"
					+ amapLocation.getLongitude() + " ac:"
					+ amapLocation.getAccuracy()
					+ "@@@@@@AmapWifiLocation  getCountry() "
					+ amapLocation.getCountry()
					+ "@@@@@@AmapWifiLocation  getDistrict() "
					+ amapLocation.getDistrict()
					+ "@@@@@@AmapWifiLocation  getCity() "
					+ amapLocation.getCity()
					+ "@@@@@@AmapWifiLocation  getProvince() "
					+ amapLocation.getProvince()
					+ "@@@@@@AmapWifiLocation  getProvider() "
					+ amapLocation.getProvider() + " amapLocation.getCityCode() "
					+ amapLocation.getCityCode());

		}
	}

	private static MyApp mInstance;

	/**
	 * Returns null until initApplication has run.
	 */
	public static MyApp getInstance() {
		return mInstance;
	}

	/**
	 * mInstance is set first because nearly every helper, including the ones called below, reaches
	 * the app through getInstance(). restartHandler is installed last as the default
	 * uncaught-exception handler, keeping the previous handler to chain to.
	 */
	public void initApplication() {
		mInstance = this;
		DefinitionAdv.getTestServerAdd();
		mTtsServcie = new TtsServcie();
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		mTtsServcie.addListener(this);
		RingPlayer.getShareRingPlayer().addListener(this);
		initButtonReceiver();
		initService();
		isInitBaiduLocation = false;
		mGenLocation = new GenLocation(this);
		updatedate();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(restartHandler);
	}

	private Thread.UncaughtExceptionHandler defaultHandler = null;

	private Thread.UncaughtExceptionHandler restartHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Runs on whatever thread crashed; it logs the failure and reloads home data, then
			// hands the crash on to the previously installed handler so the process still ends.
			saveLogAbsolute(getTimeShort() + "  " + thread.getName() + "  " + thread.getClass() + " thread.getStackTrace() " + thread.getStackTrace() + "  ex.getStackTrace()  "
					+ Log.getStackTraceString(ex) + "  " + ex.getMessage() + "\r\n", "UncaughtExceptionHandler.txt");

			TourDataTool.reloadRmHomeData();
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	};

	/**
	 * Writes a restart marker, starts ModeSelectActivity in a fresh task, then kills the current
	 * process; the marker file is what survives into the next start.
	 */
	public void restartApp() {
		GlobalParam.createTourFilterMarker(DefinitionAdv.getRestartMarkerPath());
		Intent intent = new Intent(mInstance, ModeSelectActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mInstance.startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Falls back to the Wi-Fi MAC address when the telephony device id is null.
	 */
	public String getDeviceId_2() {
		TelephonyManager tm = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
		if (id == null) {
			WifiManager wifi = (WifiManager) getInstance().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			id = info.getMacAddress();
		}
		return id;
	}

	public String getUMengId() {
		return getResources().getString(R.string.umengstorename);
	}

	/**
	 * On a background thread it increments the logintime counter in the apkinformation preferences
	 * and, when a network is present, sends counter, package, model, version and time through
	 * ShareClient.SetIndex. Every exception in the thread is swallowed.
	 */
	public void updatedate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences preferences = getSharedPreferences("apkinformation", MODE_PRIVATE);
					int time = preferences.getInt("logintime", 0);
					time++;
					String imei = getDeviceId_2();
					String model = Build.MODEL;
					String versionName = "";
					try {
						versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("logintime", time);
					// The counter is committed before the network check, so it advances even when
					// nothing is sent.
					editor.commit();

					if (getNetworkStatus()) {
						String json = "{" + "\"logintime\":" + "\"" + time + "\"," + "\"youmengsdk\":" + "\"" + getResources().getString(R.string.umengappkey) + "\","
								+ "\"packagename\":" + "\"" + getPackageName() + "\"," + "\"model\":" + "\"" + model + "\"," + "\"version\":" + "\"" + versionName + "\","
								+ "\"opentime\":" + "\"" + DateUtil.getdetail() + "\"" + "}";
						String setusrurl = NetWorkTools.getShareUrl() + "datewh" + "?" + "id" + "=" + imei + "&packagename=" + getPackageName() + "&storename="
								+ getResources().getString(R.string.umengstorename) + "&time=" + DateUtil.gettime() + "&detailtime=" + DateUtil.getdetail();
						ShareClient.SetIndex(setusrurl, json);
					}
				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * stopBaiduLocation clears the flag first, so startBaiduLocation passes its guard and starts
	 * again.
	 */
	public void restartBaiduLocation() {
		Log.v("mylocation1", "MyApp restartBaiduLocation restartLocation ");
		stopBaiduLocation();
		startBaiduLocation();
	}

	/**
	 * Starts mGenLocation directly, without the isInitBaiduLocation guard.
	 */
	public void restartGaoDeLocation() {
		Log.v("mylocation1", "MyApp restartGaoDeLocation restartLocation ");
		mGenLocation.startLocation();
	}

	public void startGaoDeLocation() {
		Log.v("mylocation1", "MyApp startGaoDeLocation restartLocation ");
		mGenLocation.startLocation();
	}

	public void stopGaoDeLocation() {
		Log.v("mylocation1", "MyApp stopGaoDeLocation restartLocation ");
		mGenLocation.stopLocation();
	}

	public void startBaiduLocation() {
		Log.v("mylocation1", "MyApp startBaiduLocation restartLocation ");
		if (!isInitBaiduLocation) {
			isInitBaiduLocation = true;
			mGenLocation.startLocation();
		}
	}

	public void stopBaiduLocation() {
		if (isInitBaiduLocation) {
			isInitBaiduLocation = false;
			mGenLocation.stopLocation();
		}
	}

	/**
	 * Registers one receiver for both the notification button action and the upload events.
	 */
	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_BUTTON);
		intentFilter.addAction(Upload_Broadcast);
		registerReceiver(bReceiver, intentFilter);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	private void initService() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);
		}
	}

	/**
	 * Creates the manager on first use; clearNotify and clearAllNotify use the field directly and
	 * rely on initService having run in initApplication.
	 */
	public NotificationManager getNotificationManager() {
		initService();
		return mNotificationManager;
	}

	public void clearNotify(int notifyId) {
		mNotificationManager.cancel(notifyId);
	}

	/**
	 * With no network it cancels every notification of the app; otherwise it cancels only the
	 * playback notification and leaves the upload one in place.
	 */
	public void clearAllNotify() {
		if (checkNetworkStatus() == 0) {
			mNotificationManager.cancelAll();
		} else {
			clearNotify(autoPlayNotifyId);
		}

	}

	Vibrator mVibrator;
	RemoteViews mRemoteViews;
	RemoteViews mUploadRemoteViews;
	Notification notify;
	Notification uploadNotify;
	public SpotPlace curSpotPlace;
	Bitmap bmpNotify;

	public void startVibrato() {
		// Vibrator.vibrate reads the array as alternating off and on times starting with a delay:
		// wait 200 ms, vibrate 100, pause 200, vibrate 100, pause 200; -1 plays it once.
		long[] pattern = { 200, 100, 200, 100, 200 };
		/* 第一个参数为长度数组 第二个参数为重复次数 */
		mVibrator.vibrate(pattern, -1);
	}

	public void startFloatWindowService() {
		saveLog("startFloatWindowService ... ", "Logzzy1.txt");
		startService(new Intent(getApplicationContext(), FloatWindowService.class));
	}

	public void stopFloatWindowService() {
		saveLog("stopFloatWindowService ... ", "Logzzy1.txt");
		stopService(new Intent(getApplicationContext(), FloatWindowService.class));
	}

	public void restartLocationService() {
	}

	public void startLocationService() {
	}

	public void stopLocationService() {
		stopService(new Intent(getApplicationContext(), LocalLocationService.class));
	}

	public void getDownloadScene() {

	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onPauseEvent(String url, float percentage) {
	}

	@Override
	public void onStartOnlinePlay(String url) {
		Log.e("test", "MyApp onStartOnlinePlay " + url);
		if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
		}
	}

	/**
	 * Id of the ongoing playback notification that upDataSeekBar reposts.
	 */
	private final int autoPlayNotifyId = 1001;
	/**
	 * Action carried by the play button's PendingIntent in the playback notification.
	 */
	public static final String ACTION_BUTTON = "com.notifications.intent.action.ButtonClick";
	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	public static final int BUTTON_PALY_ID = 2;

	public synchronized void syncCurrentTag() {
	}

	/**
	 * Index of the current tag in the queue, or -1.
	 */
	public synchronized int getPlayIndex() {
		return getPlayIndex(currnetPointTag);
	}

	/**
	 * Matches by tag id and stops at the first match; null or an absent tag gives -1.
	 */
	public synchronized int getPlayIndex(PointTag pt) {
		int nextIndex = -1;
		if (pt != null) {
			for (int i = 0; i < pointTagList.size(); i++) {
				if (pointTagList.get(i).getTagId() == pt.getTagId()) {
					nextIndex = i;
					break;
				}
			}
		}
		return nextIndex;
	}

	/**
	 * Starts the head of the queue when the queue is not empty, the auto-play preference is on
	 * (default true) and no TTS, RingPlayer or play-lock playback is active. Returns true only
	 * when startPlay(0) was called.
	 */
	public boolean updatePlayList() {
		boolean result = false;
		saveLogAbsolute("updatePlayList() called", "autoTourControl.log");
		if (pointTagList.size() >= 1 && getAutoPlayMarker() == true) {
			int status = getInstance().getTtsServcie().getState();
			saveLog("updatePlayList() called 启动 ", "autoTourControl.log");
			saveLog("updatePlayList() called 2  真人播放 没有进行  status = " + status, "Logsort.txt");
			saveLog(getTimeShort() + "  updatePlayList：" + status, "2015-10-19.log");
			if (!isMediaPlaying()) {
				saveLog("updatePlayList() called 2  TtsServcie 可以播放", "Logsort.txt");
				startPlay(0);
				result = true;
			}
		} else {
			saveLog("-----》updatePlayList pointTagList.size() " + pointTagList.size(), "autoTourControl.log");
			saveLog("-----》updatePlayList getAutoPlayMarker() " + getAutoPlayMarker(), "autoTourControl.log");
		}
		return result;
	}

	/**
	 * Busy means TTS playing, RingPlayer playing, or the play lock in its prepare or playing
	 * state; the same four checks guard the auto*PlayMode methods.
	 */
	public static boolean isMediaPlaying() {
		saveLog("MyApp.getInstance().getTtsServcie().getState() == TtsServcie.PLAYING_STATE"
				+ (getInstance().getTtsServcie().getState() == TtsServcie.PLAYING_STATE), "autoTourControl.log");
		saveLog("RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE"
				+ (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE), "autoTourControl.log");
		saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE"
				+ (GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE), "autoTourControl.log");
		saveLog("GlobalParam.playLock.getState() == AutoPlayLock.PLAYING_STATE"
				+ (GlobalParam.playLock.getState() == AutoPlayLock.PLAYING_STATE), "autoTourControl.log");
		return getInstance().getTtsServcie().getState() == TtsServcie.PLAYING_STATE || RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE
				|| GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE || GlobalParam.playLock.getState() == AutoPlayLock.PLAYING_STATE;
	}

	public synchronized void updateFloatWindow() {
	}

	@SuppressWarnings("deprecation")
	public synchronized void startPlay(int index) {
		if (index >= 0 && index < pointTagList.size()) {
			saveLog("startPlay called index= " + index, "Logsort.txt");
			PointTag mPointTag = pointTagList.get(index);
			saveLog("mPointTag = " + mPointTag.getPlayName() + " " + mPointTag.getDist(), "Logsort.txt");
			for (int i = 0; i < pointTagList.size(); i++) {
				PointTag mPointTagTmp = pointTagList.get(i);
				saveLog(" i = " + i + " " + mPointTagTmp.getPlayName() + " " + mPointTagTmp.getDist(), "Logsort.txt");
			}
			int key = PreferencesUtils.getInt(getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);
			saveLog("key=" + key + " ApkXFInstaller.XFONLINE=" + ApkXFInstaller.XFONLINE, "Logsort.txt");
			if (key == ApkXFInstaller.XFONLINE && getInstance().getNetworkStatus() == false) {
				saveLog("讯飞在线播报，但没有网络，****跳过播放 " + mPointTag.getPlayName(), "Logsort.txt");
				saveLog("讯飞在线播报，但没有网络，****跳过播放 " + mPointTag.getPlayName(), "Logzzy.txt");
			} else {
				currnetPointTag = mPointTag;
				saveLog("mPointTag.getTagId()=" + mPointTag.getTagId(), "Logsort.txt");
				ITourData td = TourDataTool.getCompleteTourDataForId(mPointTag.getTagId());
				if (td != null) {
					NewGuidMapActivity_SdkMapNew.bIsAutoPlay = true;
					appendLogContext("startPlay setAutoPlay bIsAutoPlay true ");
					saveLog("startPlay setAutoPlay bIsAutoPlay true ", "Logsort.txt");
					saveLog("开始播报：" + td.getTourName(), "Logsort.txt");
					getInstance().getTtsServcie().chooseStartPlay(td, 0, 1);
					autoPlayChange(mPointTag.getTagId());

					startVibrato();
					// Once stored, GlobalParam.getPointTag finds this object, so getPointPlayList
					// creates no new tag for it.
					GlobalParam.getInstance().addPointTag(mPointTag);
					saveLog("addPointTag called", "Logsort.txt");

				} else {
					saveLog("addPointTag td == null", "Logsort.txt");
				}
			}
		}
	}

	/**
	 * Builds the ongoing playback notification for a spot and starts the 200 ms refresh loop by
	 * clearing mStopUiUpdate and calling upDataSeekBar. A null spot only clears the notifications.
	 */
	public void showButtonNotify(SpotPlace mSpotPlace) {
		getInstance().clearAllNotify();
		curSpotPlace = mSpotPlace;
		if (curSpotPlace != null) {
			mStopUiUpdate = false;

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getInstance());
			mRemoteViews = new RemoteViews(getInstance().getPackageName(), R.layout.view_custom_button_small);
			String strImagePath = curSpotPlace.getSpotIconPath();
			// The icon path is tried as given and then with .jpg appended; if neither exists,
			// bmpNotify keeps the bitmap from the previous notification.
			if (!FileUtil.fileExist(strImagePath)) {
				strImagePath = strImagePath + ".jpg";
			}
			if (FileUtil.fileExist(strImagePath)) {
				bmpNotify = ImageDownLoader.getInstance().showCacheBitmap(strImagePath);
			}

			mRemoteViews.setImageViewBitmap(R.id.custom_song_icon, bmpNotify);
			// The distance is read before updateDistance, so the first frame shows the earlier
			// value and upDataSeekBar then shows the refreshed one.
			int dis = curSpotPlace.getToDist();
			curSpotPlace.updateDistance();
			mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(dis));

			mRemoteViews.setTextViewText(R.id.playingname, curSpotPlace.getName());
			// On system version 9 or lower the button row is hidden.
			if (BaseTools.getSystemVersion() <= 9) {
				mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.GONE);
			} else {
				mRemoteViews.setViewVisibility(R.id.ll_custom_button, View.VISIBLE);
				mRemoteViews.setImageViewResource(R.id.btn_custom_play, R.drawable.stop_notify);
			}

			// 按钮播放
			Intent buttonIntent = new Intent(ACTION_BUTTON);
			buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);
			// The play button fires ACTION_BUTTON with button id 2, which ButtonBroadcastReceiver
			// receives.
			PendingIntent intent_paly = PendingIntent.getBroadcast(getInstance(), 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, intent_paly);

			Intent backintent = new Intent(getApplicationContext(), NewGuidMapActivity_SdkMapNew.class);
			backintent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, backintent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Ongoing with high priority so it stays in the shade while audio plays; tapping it
			// brings back the map activity as a single-top launch.
			mBuilder.setContent(mRemoteViews)
					.setWhen(System.currentTimeMillis())
					.setPriority(Notification.PRIORITY_HIGH) // 设置该通知优先级
					.setOngoing(true)
					.setSmallIcon(R.drawable.icon)
					.setContentIntent(pendingIntent);
			notify = mBuilder.build();
			notify.flags = Notification.FLAG_ONGOING_EVENT;
			notify.contentView = mRemoteViews;
			upDataSeekBar();
		}
	}

	/**
	 * true stops the notification refresh loop; showButtonNotify clears it and appPlayFinish sets
	 * it.
	 */
	public boolean mStopUiUpdate = true;

	/**
	 * Refreshes the time and distance texts and reposts the notification, then schedules itself
	 * 200 ms later through mUpdateSeekBar. Play mode 2 shows RingPlayer progress; other modes show
	 * TTS elapsed/total, or only elapsed when the total is empty. After mStopUiUpdate turns true,
	 * one scheduled run may still arrive and returns without work.
	 */
	private void upDataSeekBar() {
		String strDuration;
		String timer;
		switch (PreferencesUtils.getInt(getApplicationContext(), ApkXFInstaller.PlayModeKey)) {
		case 2:
			mRemoteViews.setTextViewText(R.id.tv_alltime, RingPlayer.getShareRingPlayer().getPlayProgress());
			break;
		default:
			strDuration = getInstance().getTtsServcie().getDisplaySumPlayTimer();
			timer = getInstance().getTtsServcie().getDisplayPlayTimer();
			if (strDuration.length() > 0) {
				timer = timer + "/" + strDuration;
			}
			mRemoteViews.setTextViewText(R.id.tv_alltime, timer);
			break;

		}

		if (curSpotPlace != null) {
			mRemoteViews.setTextViewText(R.id.tv_space, OtherUtil.FormatDistanceNew(curSpotPlace.getToDist()));
		}
		nHandler.postDelayed(mUpdateSeekBar, 200);
		mNotificationManager.notify(autoPlayNotifyId, notify);
	}

	protected final Handler nHandler = new Handler();
	protected final Runnable mUpdateSeekBar = new Runnable() {
		@Override
		public void run() {
			if (!mStopUiUpdate) {
				upDataSeekBar();
			}
		}
	};

	NotificationCompat.Builder uploadBuilder = null;

	/**
	 * Builder for the upload notification, created once and reused by every show and update.
	 */
	private void initNotify() {
		uploadBuilder = new NotificationCompat.Builder(this);
		uploadBuilder.setWhen(System.currentTimeMillis())
				.setContentIntent(getDefalutIntent(0)).setPriority(Notification.PRIORITY_DEFAULT)
				.setOngoing(false).setSmallIcon(R.drawable.icon);
	}

	public void showProgressNotify() {
		if (uploadBuilder == null) {
			initNotify();
		}

		// Indeterminate progress until the first update event sets a value out of 100.
		uploadBuilder.setContentTitle("Upload ...").setContentText("").setTicker("Start Upload...");
		uploadBuilder.setProgress(0, 0, true);
		mNotificationManager.notify(autoUploadNotifyId, uploadBuilder.build());

	}

	/**
	 * Requires showProgressNotify to have created uploadBuilder; p is shown against a maximum of
	 * 100 and as a percent text.
	 */
	private void uploadNotifyUpdate(int p) {
		uploadBuilder.setProgress(100, p, false);
		uploadBuilder.setContentText(p + "%");
		mNotificationManager.notify(autoUploadNotifyId, uploadBuilder.build());
	}

	public static final String Map_Object_Quit_Event = "Map_Object_Quit_Event";

	public PendingIntent getDefalutIntent(int flags) {
		return PendingIntent.getActivity(this, 1, new Intent(), flags);
	}
	/**
	 * Playback position state; currnetPointTag is set by startPlay and read by getPlayIndex,
	 * getPlayPointTag and startRecordingMode.
	 */
	private int currnetPlayIndex = 0;
	private PointTag currnetPointTag = null;
	private float percentage = 0.0F;
	private final String user_data_name = "u";
	public List<Object> indexObjectList = null;

	public synchronized PointTag getPlayPointTag() {
		return currnetPointTag;
	}

	/**
	 * Sends type 1006 with the tag id in APP_AUTO_PLAY_TAG; startRecordingMode sends -1 through
	 * it.
	 */
	public synchronized void autoPlayChange(int id) {

		Intent mIntent = new Intent(WEB_INTERFACE_EVNET);
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1006);
		mIntent.putExtra("APP_AUTO_PLAY_TAG", id);
		getInstance().sendBroadcast(mIntent);
	}

	public synchronized void autoPlayNextChange() {

		Intent mIntent = new Intent(WEB_INTERFACE_EVNET);
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1011);
		getInstance().sendBroadcast(mIntent);
	}

	/**
	 * Besides the 1007 broadcast it stops the notification refresh loop and clears notifications.
	 */
	public synchronized void appPlayFinish() {

		Intent mIntent = new Intent(WEB_INTERFACE_EVNET);
		mIntent.putExtra("WEBINFTERFACE_TYPE", 1007);
		getInstance().sendBroadcast(mIntent);
		mStopUiUpdate = true;
		clearAllNotify();
	}

	/**
	 * The ifremind preferences hold the playback switches; auto-play defaults to true and the
	 * other switches below default to false.
	 */
	public boolean getAutoPlayMarker() {
		SharedPreferences preferences = getInstance().getSharedPreferences("ifremind", MODE_PRIVATE);
		return preferences.getBoolean("remind_radio", true);
	}

	public boolean getSceneAutoDialog() {
		SharedPreferences preferences = getInstance().getSharedPreferences("ifremind", MODE_PRIVATE);
		return preferences.getBoolean("scene_auto_dialot", false);
	}

	public void setSceneAutoDialot(boolean status) {
		SharedPreferences preferences = getInstance().getSharedPreferences("ifremind", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("scene_auto_dialot", status);
		editor.commit();
	}

	public boolean getAutoPlayMarkerCenterSwitch() {
		SharedPreferences preferences = getInstance().getSharedPreferences("ifremind", MODE_PRIVATE);
		return preferences.getBoolean("AutoPlayMarkerCenterSwitch", false);
	}

	public void setAutoPlayMarkerCenterSwitch(boolean status) {
		SharedPreferences preferences = getInstance().getSharedPreferences("ifremind", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("AutoPlayMarkerCenterSwitch", status);
		editor.commit();
	}

	public boolean getGuideDialog() {
		SharedPreferences preferences = getInstance().getSharedPreferences("ifremind", MODE_PRIVATE);
		return preferences.getBoolean("guide_dialot", false);
	}

	public void setGuideDialog(boolean status) {
		SharedPreferences preferences = getInstance().getSharedPreferences("ifremind", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("guide_dialot", status);
		editor.commit();
	}

	/**
	 * Ends playback UI unless a phone call or recording is in progress. In play mode 1 it sends
	 * the finish broadcast and clears the first-play flag.
	 */
	@Override
	public void onOnlinePlayStop() {
		clearAllNotify();
		if (GlobalParam.isCallPhoneStatus || getInstance().recordingMode) {
			return;
		}
		if (RingPlayer.getShareRingPlayer().getPlayMode() == 1) {
			appPlayFinish();
			if (GlobalParam.isFirstPlayInfo) {
				GlobalParam.isFirstPlayInfo = false;
			}

		} else {
			// In other play modes, finishing the welcome clip chains the auto_open clip, but only
			// when the auto-play preference is on and that file exists.
			String strAudio = DefinitionAdv.getResourcefolder() + File.separator + "raw/welcome.mp3";
			if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strAudio)) {
				strAudio = DefinitionAdv.getResourcefolder() + File.separator + "raw/auto_open.mp3";
				boolean statiu = getAutoPlayMarker();
				if (statiu) {
					File f = new File(strAudio);
					if (f.exists()) {
						RingPlayer.getShareRingPlayer().onlinePlay(strAudio, DefinitionAdv.sScenicName, 0);
					}
				}
			}

		}

	}

	@Override
	public void onError(int error) {
	}

	/**
	 * Queues unzip and upload work on the 4-thread pool, starts InitTask, and resets the last GPS
	 * and wifi fixes to 0 with accuracy -1; the zero coordinates then read as no fix to the guards
	 * in this class until a new fix is stored.
	 */
	public void initSystemParam() {
		getCachedThreadPool().execute(new ResourceUnzipRunnable());
		getCachedThreadPool().execute(new UploadRunnable());
		FloatWindowService.setSpeakStatus(false, 0);
		new InitTask().execute(null, null, null);
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		mGlobalParam.setLastLat(0);
		mGlobalParam.setLastLng(0);
		mGlobalParam.setLastAccuracy(-1);
		mGlobalParam.setLastTimer(0);
		AmapWifiInfo mAmapWifiInfo = GlobalParam.getInstance().getAmapWifiInfo();
		mAmapWifiInfo.setLastTimer(0);
		mAmapWifiInfo.setLat(0);
		mAmapWifiInfo.setLng(0);
		mAmapWifiInfo.setAccuracy(-1);
		GlobalParam.getInstance().getAppMainSceneType();
		getInstance().getTtsServcie().appRestartConfig();
		getInstance().getTtsServcie().changePlayMode();
	}

	/**
	 * Background setup: creates the TourAutoPlayMarker.c path, seeds range_play when it is still
	 * 0, checks copied asset files, and copies the mainresourse asset tree when the main resource
	 * folder is missing.
	 */
	public class InitTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String assentmaindir = "mainresourse";
			Log.e("zzy", "in InitTask().execute begin");

			if (!(new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c").exists())) {
				try {
					FileUtil.createFolders(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			SharedPreferences preferences = getSharedPreferences("ifremind", MODE_PRIVATE);

			int autoPlayTimer;
			autoPlayTimer = preferences.getInt("range_play", 0);
			// Example: a stored 0 becomes iTickCount × iTickValue / 2, using integer division.
			if (autoPlayTimer == 0) {
				SharedPreferences.Editor editor = preferences.edit();
				autoPlayTimer = AudioTourSetActivity.iTickCount * AudioTourSetActivity.iTickValue;
				editor.putInt("range_play", (autoPlayTimer / 2));
				editor.commit();
			}

			AssetsUtil.checkAssetFileCopy();
			if (!FileUtil.fileExist(DefinitionAdv.getMainResourcefolder())) {
				CopyAssets(assentmaindir, DefinitionAdv.getMainResourcefolder());
			}

			Log.e("zzy", "in InitTask().execute end");
			return null;
		}

	}

	/**
	 * Copies an asset folder tree into dir. Names without a dot are taken as folders and copied
	 * recursively; files already present are left alone; a failure on one file is printed and the
	 * loop goes on. A listing failure returns at once.
	 */
	private void CopyAssets(String assetDir, String dir) {
		String[] files;

		try {
			files = this.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			return;
		}
		File mWorkingPath = new File(dir);

		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				// 没有扩展名的视为目录，递归复制
				if (!fileName.contains(".")) {
					// Path joining differs at the asset root: asset dir '' with name 'a' gives 'a'
					// and dir + 'a/', while 'x' with 'a' gives 'x/a' and dir + '/a/'.
					if (assetDir.length() == 0)
						CopyAssets(fileName, dir + fileName + "/");
					else
						CopyAssets(assetDir + "/" + fileName, dir + "/" + fileName + "/");
					continue;
				}
				File outFile = new File(mWorkingPath, fileName);
				if (outFile.exists()) {
					continue;
				}

				InputStream in = null;
				if (assetDir.length() != 0)
					in = getAssets().open(assetDir + "/" + fileName);
				else
					in = getAssets().open(fileName);
				OutputStream out = new FileOutputStream(outFile);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();

			} catch (FileNotFoundException fnfe1) {
				fnfe1.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	public String getRunningActivityName() {
		return ((ActivityManager) (this).getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName();
	}

	/**
	 * Returns degrees from the quadrant of (x2, y2) relative to (x1, y1). Examples: (0,0) to (1,1)
	 * gives atan(1) = 45°; (0,0) to (1,-1) gives 90° + 45° = 135°; (0,0) to (-1,-1) gives 180° +
	 * 45° = 225°.
	 */
	public static double azimuthAngle(double x1, double y1, double x2, double y2) {
		double angle = 0.0;
		double dx = x2 - x1;
		double dy = y2 - y1;
		if (x2 == x1) {
			angle = Math.PI / 2.0;
			if (y2 == y1) {
				angle = 0.0;
			} else if (y2 < y1) {
				angle = 3.0 * Math.PI / 2.0;
			}
		} else if (x2 > x1 && y2 > y1) {
			angle = Math.atan(dx / dy);
		} else if (x2 > x1 && y2 < y1) {
			angle = Math.PI / 2 + Math.atan(-dy / dx);
		} else if (x2 < x1 && y2 < y1) {
			angle = Math.PI + Math.atan(dx / dy);
		} else if (x2 < x1 && y2 > y1) {
			angle = 3.0 * Math.PI / 2.0 + Math.atan(dy / (-dx));
		}
		return (angle * 180 / Math.PI);
	}

	public static final String alikeMarkerGroupImg = "img/alike";
	public static final String markerGroupImg = "img/markerGroup";
	public static final String markerExploreGroupImg = "img/exploreMarker";
	public static final String circleImg = "img/circle";
	public static final String locationImg = "img/location";
	public static final String jdImg = "img/sign_jd";

	/**
	 * Shared formatter producing HH:mm:ss stamps for every log line in this class.
	 */
	static SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

	public static String getTimeShort() {
		Date currentTime = new Date();
		return formatter.format(currentTime);
	}

	/**
	 * Adds a time stamp, millis and a line break; saveLog then prefixes its own stamp, so these
	 * lines carry two.
	 */
	public static void appendLogContext(String content, String strLogFile) {
		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + content + "\r\n", strLogFile);
	}

	public static void appendLogContext(String content) {
		saveLog(getTimeShort() + "  " + DateUtil.getMillis() + " " + content + "\r\n");
	}

	/**
	 * save log
	 * 
	 * @param info
	 */
	public static void saveGPSLog(String info) {
		// Only in debug mode; each call opens the GPS log for append and closes it again.
		if (DefinitionAdv.getDebugStatus()) {
			try {

				String fileName = DefinitionAdv.getFootfolder() + "gps_log.txt";
				FileWriter writer = new FileWriter(fileName, true);
				writer.write(getTimeShort() + "  " + info + "\r\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * save log
	 * 
	 * @param info
	 */
	public static void saveOtherLog(String info) {
		if (DefinitionAdv.getDebugStatus()) {
			Log.v("test", info);
			try {

				String fileName = DefinitionAdv.getFootfolder() + "other_log.txt";
				FileWriter writer = new FileWriter(fileName, true);
				writer.write(getTimeShort() + "  " + info + "\r\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * save the log file
	 */
	public static void saveLog() {
		// Writes the whole StringBuffer sb to log.txt in one append; sb itself is not cleared
		// here.
		if (DefinitionAdv.getDebugStatus()) {
			try {

				String fileName = DefinitionAdv.getFootfolder() + "log.txt";

				FileWriter writer = new FileWriter(fileName, true);
				writer.write(sb.toString());
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static StringBuffer sb = new StringBuffer();

	/**
	 * save the log file
	 * 
	 * @param log
	 */
	public static void saveLog(String log) {
		saveLog(log, "log.txt");
	}

	public static void Log(String strLogFile, String log) {
		saveLog(log, strLogFile);
	}

	/**
	 * save the log file
	 * 
	 * @param log
	 * @param strLogFile
	 */
	public static void saveLog(String log, String strLogFile) {
		// Only in debug mode: stamps the line, mirrors it to logcat with the file name as tag, and
		// appends it to that file under the foot folder, opening and closing the file per call. IO
		// errors are printed and dropped.
		if (DefinitionAdv.getDebugStatus()) {
			String strLog = LogWithDate(log);
			Log.v(strLogFile, strLog);
			try {
				String fileName = DefinitionAdv.getFootfolder() + strLogFile;
				FileWriter writer = new FileWriter(fileName, true);
				writer.write(strLog + "\r\n");
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static String LogWithDate(String log) {
		return getTimeShort() + "  " + DateUtil.getMillis() + " " + log;
	}

	/**
	 * save the log file
	 * 
	 * @param log
	 * @param strLogFile
	 */
	public static void saveLogAbsolute(String log, String strLogFile) {

		Log.v(strLogFile, log);
		try {
			String fileName = DefinitionAdv.getFootfolder() + strLogFile;

			FileWriter writer = new FileWriter(fileName, true);
			writer.write(LogWithDate(log) + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * save the log file
	 * 
	 * @param log
	 * @param strLogFile
	 */
	public static void testSaveLog(String log, String strLogFile) {
		// Always writes, and writes the line without a time stamp.
		Log.v("test", log);
		try {
			String fileName = DefinitionAdv.getFootfolder() + strLogFile;

			FileWriter writer = new FileWriter(fileName, true);
			writer.write(log + "\r\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSpeakStop() {
		if (getInstance().getTtsServcie().getCurrentPlayType() == 2) {
			return;
		}
		appPlayFinish();
		clearAllNotify();
		if (pointTagList.size() > 0) {
			if (System.currentTimeMillis() - GlobalParam.getInstance().getLastGpsTimer() < 30 * 1000)// 30s以内,告诉副线程一次。
			{
				Intent mIntent = new Intent(getInstance().getPackageName());
				getInstance().sendBroadcast(mIntent);
			}
		}

	}

	@Override
	public void onSpeakStart() {
		if (getInstance().getTtsServcie().getTourData() != null && getInstance().mTtsServcie.getPlayMode() == 1) {
		}
	}

	@Override
	public void onSpeakPause() {
	}

	@Override
	public void onSpeakResumed() {

	}

	@Override
	public void onSpeakProgress(int percent) {

	}

	public static String MAIN = "/baiduditutest";

	/**
	 * Uses /sdcard plus MAIN when external storage is mounted, otherwise /data plus MAIN; both end
	 * with a slash.
	 */
	public static String GetMainPath() {
		String bookFolderTMP = "/sdcard" + MAIN + "/";
		if (!android.os.Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)) {
			bookFolderTMP = "/data" + MAIN + "/";
		}
		return bookFolderTMP;
	}

	/**
	 * Joins the fields with ||| and rewrites the user info file: {a, b} becomes a|||b. A null
	 * array writes an empty string.
	 */
	public static void SaveGuestInfo(String[] strInfo) {
		String strPath = DefinitionAdv.getUserInfoPath();
		String strTmp = "";
		if (strInfo != null) {
			for (int i = 0; i < strInfo.length; i++) {
				if (i > 0) {
					strTmp = strTmp + "|||";
				}
				strTmp = strTmp + strInfo[i];
			}
		}
		FileUtil.delFile(strPath);

		try {
			FileUtil.createFile(strPath, strTmp, "utf8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns two strings, both empty when nothing fits. In world mode a logged-in user supplies
	 * name and phone, or email when the phone is empty; otherwise the file written by
	 * SaveGuestInfo is split on ||| and its first two fields are used.
	 */
	public static String[] ReadGuestInfo() {
		String guestInfo[] = new String[] { "", "" };
		if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode) {
			if (MyApp.getInstance().isLogin()) {
				UserObject UO = MyApp.getInstance().getUserObject();
				guestInfo[0] = UO.getUser_name();
				String strPhone = UO.getUser_phone();
				String strEmail = UO.getUser_email();
				guestInfo[1] = strPhone;
				if (strPhone.equals("")) {
					guestInfo[1] = strEmail;
				}

			} else {
				String strPath = DefinitionAdv.getUserInfoPath();
				String strContent = "";
				try {
					strContent = FileUtil.readTxt(strPath, "utf8", 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The pipes are escaped because split takes a regular expression.
				String guestInfoTmp[] = strContent.split("\\|\\|\\|");
				if (guestInfoTmp.length >= 2) {
					guestInfo[0] = guestInfoTmp[0];
					guestInfo[1] = guestInfoTmp[1];
				}
			}
		} else {
			String strPath = DefinitionAdv.getUserInfoPath();
			String strContent = "";
			try {
				strContent = FileUtil.readTxt(strPath, "utf8", 1);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String guestInfoTmp[] = strContent.split("\\|\\|\\|");
			if (guestInfoTmp.length >= 2) {
				guestInfo[0] = guestInfoTmp[0];
				guestInfo[1] = guestInfoTmp[1];
			}
		}
		return guestInfo;
	}

	/**
	 * Returns a mutable ARGB_8888 copy of the decoded asset, or null on any failure; the stream is
	 * closed in every case.
	 */
	public static Bitmap getAssetImage(String imagePath) {
		AssetManager asm = MyApp.getInstance().getAssets(); // 获得的应用assets
															// 对像
		InputStream is = null;
		Bitmap bitmap = null;
		try {
			is = asm.open(imagePath);
			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is).copy(Bitmap.Config.ARGB_8888, true);
			}
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {

				}
			}

		}

		return bitmap;
	}

	/**
	 * Takes the author icon file, rounds it with radius 10 and recycles the original; without a
	 * file it tries the memory cache and then a generated picture. The result is scaled to 48 dp
	 * square, and the intermediate bitmap is recycled when zoomBitmap returned a different one.
	 */
	public static Bitmap getAuthorBmp(Context context) {
		Bitmap autherBmp = null;
		String strHead = DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML;
		Bitmap bmpTmpTmp = ImageUtil.getBitmapFromFile(strHead);
		Bitmap bmpTmp;
		if (bmpTmpTmp == null) {
			ImageDownLoader mImageDownLoader = ImageDownLoader.getInstance();
			bmpTmp = mImageDownLoader.getBitmapFromMemCache(DefinitionAdv.SUMMERPALACE_AUTHOR_ICO);
			if (bmpTmp == null) {
				bmpTmp = NewImageUtil.makeAuthorPic(context);
			}
		} else {
			bmpTmp = ImageUtil.toRoundBitmap(bmpTmpTmp, context, 10);
			if (bmpTmpTmp != null && !bmpTmpTmp.isRecycled()) {
				bmpTmpTmp.recycle();
			}
		}
		try {
			autherBmp = NewImageUtil.zoomBitmap(bmpTmp, ImageTools.dp2Px(48f), ImageTools.dp2Px(48f));
			if (bmpTmp != null && bmpTmp != autherBmp && !bmpTmp.isRecycled()) {
				bmpTmp.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return autherBmp;
	}

	public static String getCurrentAuthorIcon() {
		return DefinitionAdv.getHtmlImagePath() + DefinitionAdv.SUMMERPALACE_AUTHOR_ICO_HTML;
	}

	/**
	 * Queries the orientation sensor list only on the first call; later calls return the cached
	 * answer.
	 */
	public boolean withCompass() {
		if (bCompassSet == false) {
			SensorManager mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			List<Sensor> lSensorManager = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			if ((lSensorManager != null) && (lSensorManager.size() > 0))
				bCompass = true;
			else
				bCompass = false;
			bCompassSet = true;
		}
		return bCompass;

	}

	/**
	 * Unpacks resource.zip into the resource folder and guide.zip into AUDIOTOUR_PATH, then marks
	 * the HTML image folder with createNoMedia.
	 */
	public static void resourceUnzip() {
		AssetManager asm = MyApp.getInstance().getAssets(); // 获得的应用assets
		InputStream is = null;
		try {
			is = asm.open("resource.zip");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is != null) {
			ZipUtil.unzip(is, DefinitionAdv.getResourcefolder());
		}
		unzipToMainFolder("guide.zip");
		DefinitionAdv.createNoMedia(DefinitionAdv.getHtmlImagePath());
	}

	public static void unzipToMainFolder(String zipName) {
		AssetManager asm = MyApp.getInstance().getAssets(); // 获得的应用assets
		InputStream is = null;
		try {
			is = asm.open(zipName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (is != null) {
			ZipUtil.unzip(is, DefinitionAdv.AUDIOTOUR_PATH);
		}
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when this process is found in the list and is not foreground; a process missing
	 * from the list gives false.
	 */
	public static boolean isBackground(final Context context) {
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					result = true;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * With a GPS fix it sets DefinitionAdv's original location to the centre of the main object's
	 * bounding box; example: latitudes 39.9 to 40.1 give 40.0. A main object of a type other than
	 * 0 or 2 sets 0, 0.
	 */
	public void shiftToMyLocation(Context context) {
		boolean bReady = GlobalParam.getInstance().locationReady_gps();
		if (bReady == true) {
			Toast.makeText(context, this.getResources().getString(R.string.txt_practice_success), Toast.LENGTH_LONG).show();
			ITourData td = MyApp.getInstance().getMainTourData();
			if (td != null) {
				double lat = 0;
				double lng = 0;
				if (objectCompare(td, 0)) {
					CityObject obj = (CityObject) td;
					lat = (obj.getMinLat() + obj.getMaxLat()) / 2.0;
					lng = (obj.getMinLng() + obj.getMaxLng()) / 2.0;
				} else if (objectCompare(td, 2)) {
					SceneObject obj = (SceneObject) td;
					lat = (obj.getMinLat() + obj.getMaxLat()) / 2.0;
					lng = (obj.getMinLng() + obj.getMaxLng()) / 2.0;
				}
				DefinitionAdv.setlocationOriginal(lat, lng);
			}

		} else {
			Toast.makeText(context, this.getResources().getString(R.string.txt_practice_not_success), Toast.LENGTH_LONG).show();
		}
	}

	public boolean isMainActivityBannerShow() {
		SharedPreferences sharedPreferences = getSharedPreferences("isMainActivityBannerShow", MODE_PRIVATE);
		return sharedPreferences.getBoolean("isMainActivityBannerShow", true);
	}

	public void setMainActivityBannerShow(boolean newValue) {
		SharedPreferences sharedPreferences = getSharedPreferences("isMainActivityBannerShow", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isMainActivityBannerShow", newValue);
		editor.apply();
	}

	/**
	 * Single mode returns false for a type-2 main scene or for a main object without true audio;
	 * every other case returns true.
	 */
	public boolean isTrueAudio() {
		if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode) {
			if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
				return false;
			}
			ITourData td = getInstance().getMainTourData();
			if (td != null && !td.isTrueAudio()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Requires the object to be present in the cache.
	 */
	public boolean isTrueAudio(int id, int object_type_id) {
		ITourData td = getTourData(object_type_id, id);
		return td.isTrueAudio();
	}

	public String getResourceString(int id) {
		return getString(id);
	}

	/**
	 * The cache directory as a string, or empty when it is null.
	 */
	public String getCachePath() {
		String path = getCacheDir().toString();
		if (path == null) {
			path = "";
		}
		return path;
	}

	/**
	 * Uses isAvailable on the active network, while checkNetWorkConnected uses
	 * isConnectedOrConnecting.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

	public void loadBigImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {
		ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.big, onImageDownloadedReturn);
	}

	public void loadMidImage(String md5, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {
		ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn);
	}

	public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache) {
		loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, isUseCache, false);
	}

	public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn, boolean isUseCache,
			boolean onlyReadLocalCache) {
		Log.v("newTest1", "loadMidImageUnlimted any=" + any);
		if (any.startsWith("http://")) {
			int indexOf = any.indexOf("md5=");
			if (indexOf != -1) {
				// md5 值为 "md5=" 之后的 32 个字符
				String md5 = null;
				int start = indexOf + 4;
				int end = indexOf + 4 + 32;
				try {
					md5 = any.substring(start, end);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ImageDownloader.getInstance().download(md5, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
			} else {
				ImageDownloader.getInstance().downloadUseUrl(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
			}
		} else if (any.length() == 32) {
			Log.v("newTest1", "loadMidImageUnlimted 1 any=" + any);
			ImageDownloader.getInstance().download(any, imageView, ImageDownloaderClass.mid, onImageDownloadedReturn, isUseCache, onlyReadLocalCache);
		} else {
			Log.v("newTest1", "loadMidImageUnlimted 2 any=" + any);
		}
	}

	public void loadMidImageUnlimted(String any, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {
		loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, true, false);
	}

	public void loadMidImageUnlimted(String any, ImageView imageView, boolean onlyReadLocalCache, OnImageDownloadedReturn onImageDownloadedReturn) {
		loadMidImageUnlimted(any, imageView, onImageDownloadedReturn, true, onlyReadLocalCache);
	}

	/**
	 * SubObjects add coordinates only for type 100, through TourDataTool's continent lookup; types
	 * 2, 0 and 1 delegate to their own collectors, the city one using the zoom.
	 */
	public static void getAllGeoCoordinate(SparseArray<GeoCoordinate> spotMap, ITourData td, float zoom) {
		if (spotMap == null || td == null) {
			return;
		}
		if (td instanceof SubObject) {
			if (td.getTourType() == 100) {
				TourDataTool.getContinentAllGeoCoordinate(spotMap, td.getId());
			}
		} else if (td.getTourType() == 2) {
			SceneObject obj = (SceneObject) td;
			Log.e("HHEE", "obj.getAllGeoCoordinate(spotMap) ");
			obj.getAllGeoCoordinate(spotMap);
		} else if (td.getTourType() == 0) {
			CityObject obj = (CityObject) td;
			obj.getAllGeoCoordinate(spotMap, zoom);
		} else if (td.getTourType() == 1) {
			CountryObject obj = (CountryObject) td;
			obj.getAllGeoCoordinate(spotMap);
		}
	}

	/**
	 * Null-safe type test guarding the casts throughout this class.
	 */
	public static boolean objectCompare(ITourData td, int iType) {
		if (td != null) {
			return td.getTourType() == iType;
		} else {
			return false;
		}
	}

	/**
	 * A fixed pool of 4 threads, created on the first call.
	 */
	public static ExecutorService getCachedThreadPool() {
		if (cachedThreadPool == null) {
			cachedThreadPool = Executors.newFixedThreadPool(4);
		}
		return cachedThreadPool;
	}

	private static ExecutorService cachedThreadPool = null;

	public static ExecutorService getDataDownThreadPool() {
		if (dataDownThreadPool == null) {
			dataDownThreadPool = Executors.newFixedThreadPool(2);
		}
		return dataDownThreadPool;
	}

	/**
	 * Created at class load, so the getter's null check only matters if the field is set back to
	 * null.
	 */
	private static ExecutorService dataDownThreadPool = Executors.newFixedThreadPool(2);

	public static ExecutorService getCreateMarkerLabelThreadPool() {
		if (createMarkerLabelThreadPool == null) {
			createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);
		}
		return createMarkerLabelThreadPool;
	}

	private static ExecutorService createMarkerLabelThreadPool = Executors.newFixedThreadPool(1);

	public static ExecutorService getCreateMarkerThreadPool() {
		if (createMarkerThreadPool == null) {
			createMarkerThreadPool = Executors.newFixedThreadPool(1);
		}
		return createMarkerThreadPool;
	}

	private static ExecutorService createMarkerThreadPool = Executors.newFixedThreadPool(1);

	public static List<ITourData> getTourDataListAround() {
		return iTourDataListAround;
	}

	/**
	 * Logs the milliseconds elapsed since startTimer, which must come from
	 * System.currentTimeMillis.
	 */
	public static void recordFunTimer(String name, long startTimer) {
		long timer = System.currentTimeMillis() - startTimer;
		saveLog(name + " 用时：" + timer, "recordFunTimer.log");
	}

	/**
	 * Asks the media scanner to index the file through a broadcast.
	 */
	public static void scanfile(File f) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(f));
		MyApp.getInstance().sendBroadcast(intent);
	}

	/**
	 * Skips pairs already in the local list; otherwise submits them in the background and, when
	 * the response has I/O status 111 and its JSON holds status 210 with non-negative ids, records
	 * the pair from the response. A JSON error leaves the defaults, so nothing is recorded then.
	 */
	public static void checkAndSubmitWOQUGUO(int now_id, int now_type) {
		boolean isWOQUGUO = MyApp.getInstance().checkIsWOQUGUO(now_type, now_id);
		if (isWOQUGUO) {
			saveLog("now_id=" + now_id + " now_type=" + now_type + "  已经提交过了", "mainactivity.log");
		} else {
			saveLog("开始 now_id=" + now_id + " now_type=" + now_type, "mainactivity.log");

			SubmitWOQUGUOAsyncTask submitWOQUGUOAsyncTask = new SubmitWOQUGUOAsyncTask(now_id, now_type, new ServerConnectionReturn() {

				@Override
				public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
					if (ioStatusObject.getStatus() == 111) {
						String raw = ioStatusObject.getRaw();
						MyApp.saveLog("raw=" + raw, "mainactivity.log");
						int status = 0;
						int complex_id = -1;
						int object_type_id = -1;
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(raw);
							status = jsonObject.getInt("status");
							complex_id = jsonObject.getInt("complex_id");
							object_type_id = jsonObject.getInt("object_type_id");
							MyApp.saveLog("status=" + status, "mainactivity.log");
							MyApp.saveLog("complex_id=" + complex_id, "mainactivity.log");
							MyApp.saveLog("object_type_id=" + object_type_id, "mainactivity.log");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (status == 210 && object_type_id >= 0 && complex_id >= 0) {
							MyApp.getInstance().addWOQUGUO(object_type_id, complex_id);
						}
					}

				}
			});
			submitWOQUGUOAsyncTask.execute();

		}
	}

	public MyApp() {
		super();
	}

	/**
	 * Serializes the user to file u in the cache directory, which isLogin and getUserObject read
	 * back.
	 */
	public void saveUserObject(UserObject userObject) {
		if (userObject != null) {
			saveObject(MyApp.getInstance().getCacheDir().toString(), "u", userObject);
			TraceCollection.getInstance().userLoginEvent();
		}
	}

	public UserObject getUserObject() {
		return (UserObject) readObject(MyApp.getInstance().getCacheDir().toString(), "u");
	}

	/**
	 * Deserializes the file on every call; any read failure counts as not logged in.
	 */
	public boolean isLogin() {
		if (getUserObject() != null) {
			return true;
		}
		return false;
	}

	public boolean checkNetWorkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes the user file and the collect list from the cache directory.
	 */
	public void deleteUserData() {
		String filePath = MyApp.getInstance().getCacheDir().toString();
		deleteFile(filePath, "u");
		deleteFile(filePath, collectListName);
	}

	public void deleteFile(String filePath, String fileName) {
		File file = new File(filePath + "/" + fileName);
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 将bitmap转化为圆形drawable
	 * 
	 * @param bitmap
	 * @return
	 */
	public Drawable getRoundedDrawable(Bitmap bitmap) {
		// A corner radius of half the height turns a square bitmap into a circle: 100 × 100 gets
		// radius 50.
		RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
		roundedBitmapDrawable.setCornerRadius(roundedBitmapDrawable.getIntrinsicHeight() / 2);
		roundedBitmapDrawable.setAntiAlias(true);
		return roundedBitmapDrawable;
	}

	public void downloadHeadImage(int user_id, ImageView imageView, OnImageDownloadedReturn onImageDownloadedReturn) {
		// Example: user 42 gives BASE_URL + tour/user/42/head.jpg, loaded with isUseCache false.
		String url = ConnectServerObject.BASE_URL + "tour/user/%d/head.jpg";
		url = String.format(url, user_id);
		loadMidImageUnlimted(url, imageView, onImageDownloadedReturn, false);
	}

	/**
	 * Writes with Java serialization, replacing any existing file; null arguments do nothing and
	 * IO errors are printed.
	 */
	public void saveObject(String filePath, String fileName, Object o) {
		if (filePath == null || fileName == null || o == null) {
			return;
		}
		File file = getFile(filePath, fileName);
		FileOutputStream fileOutputStream;
		ObjectOutputStream objectOutputStream;
		try {
			fileOutputStream = new FileOutputStream(file);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(o);
			objectOutputStream.flush();
			objectOutputStream.close();
			fileOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when the file is missing, corrupt, unreadable or of a class that cannot be
	 * found.
	 */
	public Object readObject(String filePath, String fileName) {
		Object object = null;
		File file = getFile(filePath, fileName);
		FileInputStream fileInputStream;
		ObjectInputStream objectInputStream;
		try {
			fileInputStream = new FileInputStream(file);
			objectInputStream = new ObjectInputStream(fileInputStream);
			object = objectInputStream.readObject();
			objectInputStream.close();
		} catch (FileNotFoundException e) {
			Log.e("readObject", "FileNotFoundException " + filePath + "  " + fileName);
		} catch (StreamCorruptedException e) {
			Log.e("readObject", "StreamCorruptedException");
		} catch (IOException e) {
			Log.e("readObject", "IOException");
		} catch (ClassNotFoundException e) {
			Log.e("readObject", "ClassNotFoundException");
		}
		return object;
	}

	/**
	 * Creates only the last folder of filePath when it is missing.
	 */
	private File getFile(String filePath, String fileName) {
		File path = new File(filePath);
		if (!path.exists()) {
			path.mkdir();
		}
		return new File(path.toString() + "/" + fileName);
	}

	// 这是用在将收藏全部列出的。。。。
	public final static String collectListName = "collectList.o";

	public void saveCollectList(Map<String, CollectReturnObject> collectList) {
		if (collectList != null) {
			saveObject(MyApp.getInstance().getCacheDir().toString(), collectListName, collectList);
		}
	}

	@SuppressWarnings("unchecked")
	public Map<String, CollectReturnObject> getCollectList() {
		return (HashMap<String, CollectReturnObject>) readObject(MyApp.getInstance().getCacheDir().toString(), collectListName);
	}

	/**
	 * Read-modify-write of the whole map; the key is type,id, so type 2 and id 15 give 2,15 and a
	 * repeat replaces the older entry.
	 */
	public void addCollectToCollectList(CollectReturnObject collectReturnObject) {
		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList == null) {
			collectList = new HashMap<String, CollectReturnObject>();
		}
		collectList.put(collectReturnObject.getObject_type_id() + "," + collectReturnObject.getComplex_id(), collectReturnObject);
		saveCollectList(collectList);
	}

	public void removeCollectFromCollectList(int object_type_id, int complex_id) {
		Map<String, CollectReturnObject> collectList = getCollectList();
		if (collectList != null) {
			collectList.remove(object_type_id + "," + complex_id);
			saveCollectList(collectList);
		}
	}

	public String getStorageAudioTourPathString() {
		return Environment.getExternalStorageDirectory().toString() + "/AudioTour";
	}

	public boolean isMobileNetwork() {
		boolean isMobileNetwork = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_MOBILE) {
					isMobileNetwork = true;
				}
			}
		}

		return isMobileNetwork;
	}

	@SuppressWarnings("unchecked")
	private List<String> getWOQUGUOList() {
		List<String> old;
		List<String> list = new ArrayList<String>();
		old = (List<String>) readObject(getCachePath(), woquguo_file);
		if (old != null && old.size() > 0) {
			list.clear();
			list.addAll(old);
		}
		return list;
	}

	/**
	 * Appends type_id, for example 2_15, without checking for duplicates; checkAndSubmitWOQUGUO
	 * checks before submitting.
	 */
	public void addWOQUGUO(int type, int id) {
		String string = String.format("%d_%d", type, id);
		List<String> list = getWOQUGUOList();
		list.add(string);
		saveObject(getCachePath(), woquguo_file, list);

	}

	public boolean checkIsWOQUGUO(int type, int id) {
		String string = String.format("%d_%d", type, id);
		boolean isExist = false;
		List<String> list = getWOQUGUOList();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size() && isExist == false; i++) {
				String existString = list.get(i);
				if (existString.equals(string)) {
					isExist = true;
					break;
				}
			}

		}
		return isExist;
	}

	private static String woquguo_file = "woquguo.cfg";

	/**
	 * Month number 1 to 12 from the M pattern in the default locale.
	 */
	public int getMonth() {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M", Locale.getDefault());

		return Integer.parseInt(simpleDateFormat.format(new Date(System.currentTimeMillis())));
	}

	/**
	 * TourDataTool.Local_Id caches the stored id; a value below 1 triggers a reread from
	 * preferences, which default to -1.
	 */
	public int getLastKnownLocationId() {

		if (TourDataTool.Local_Id < 1) {
			TourDataTool.Local_Id = MyApp.getInstance().getSharedPreferences("last_location_id", MODE_PRIVATE).getInt("last_location_id", -1);
			Log.e("checkIsChina", "getLastKnownLocationCityId 2 " + TourDataTool.Local_Id);
		}
		return TourDataTool.Local_Id;
	}

	/**
	 * Only positive ids are stored.
	 */
	public void saveLastKnownLocationId(int id) {
		if (id > 0) {
			SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("last_location_id", MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("last_location_id", id);
			editor.apply();
		}

	}

	/**
	 * Rereads from preferences while the cached type is negative; the default is -1.
	 */
	public int getLastKnownLocationObjectType() {
		if (TourDataTool.Local_Type < 0) {
			TourDataTool.Local_Type = MyApp.getInstance().getSharedPreferences("last_location_type", MODE_PRIVATE).getInt("last_location_type", -1);
		}
		return TourDataTool.Local_Type;
	}

	public void saveLastKnownLocationObjectType(int type) {
		SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("last_location_type", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("last_location_type", type);
		editor.apply();
	}

	public int getLastKnownLocationCityStatus() {
		int id = MyApp.getInstance().getSharedPreferences("last_location_status", MODE_PRIVATE).getInt("last_location_status", -1);
		Log.e("checkIsChina", "getLastKnownLocationCityStatus   " + id);
		return id;
	}

	public void saveLastKnownLocationCityStatus(int status) {
		SharedPreferences sharedPreferences = MyApp.getInstance().getSharedPreferences("last_location_status", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("last_location_status", status);
		editor.apply();
	}

}
