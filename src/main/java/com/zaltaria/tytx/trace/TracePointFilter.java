/*
 * Turns each incoming location fix into updates of GlobalParam's last-position fields and, for
 * accurate GPS fixes, into candidate points for the day's guide trace; it also builds distance and
 * heading phrases for tour objects. locationPoint is the entry point: every fix ends in
 * GlobalParam.changeEvent, accepted GPS fixes go into a rolling direction buffer, and from the
 * third accepted fix on a point may be appended to TraceCollection, either as the fix itself or as
 * the average of the recent candidate buffer. The two buffers and the tuning thresholds are
 * static, so the singleton and the static text methods share them. Only getInstance takes a lock.
 */
package com.zaltaria.tytx.trace;

import android.location.Location;
import android.util.Log;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.OtherUtil;
import com.zaltaria.tytx.service.GenLocation;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;

import java.util.ArrayList;

public class TracePointFilter {

	// 位置的信息过滤
	// Trace keeping when do turn-by-turn or walking navigation.
	// There are two modes (driving and walking).
	// this class is responsible for transfer GPS points into trace,
	// it will filter noise(spike inaccuracy), error (spike inaccuracy)

	private static TracePointFilter instance;

	/**
	 * Passed as the speed of the first trace point of a line, and used by addSpeed as the lowest
	 * speed it stores.
	 */
	public final static double defCompVal = 0.01212;
	/**
	 * A fix must be more than this far from the last saved trace point, in compDist's units,
	 * before any speed or candidate handling happens.
	 */
	private static int minDist = 2;
	/**
	 * Distance a fix or an averaged point must exceed to be saved. locationPoint doubles it when
	 * getLastPointPlusOne returns a point, and locationPoint_parameter_reset clamps it to the
	 * range iMinDistanceGap to iMaxDistanceGap.
	 */
	private static int minDistFinal = 10;

	/**
	 * Counts accepted GPS fixes. Trace saving starts at 3, and the long-gap reset sets it back to
	 * 0.
	 */
	public static int locationSuccessNum = 0;

	/**
	 * Fixes with accuracy above this go through the averaging branch. With 0, every fix whose
	 * accuracy is positive is averaged.
	 */
	public static double gpsAcValueGood = 0;

	/**
	 * Fixes with accuracy above this add no speed and no candidate. locationPoint_parameter_reset
	 * keeps it between 30 and 80.
	 */
	public static double gpsAcValueBad = 60;

	/**
	 * Rolling buffer of trace candidates, holding at most iMaxTPCounter points, that
	 * compAverageTPValue averages. It is cleared on time gaps, on direct saves and on the long-gap
	 * reset.
	 */
	private static ArrayList<TracePoint> tpTrackArray = new ArrayList<TracePoint>();

	/**
	 * compAverageTPValue needs at least half of this many points, so 5 with the value 10.
	 */
	private static int iMaxTPCounter = 10; // saver TracePoint data number

	/**
	 * The direction buffer keeps at most this many of the newest accepted GPS fixes.
	 */
	private static int iMaxDirectionCounter = 20;

	public static int iMaxBuffer = 50; // buffer max

	/**
	 * Lower and upper clamp applied to minDistFinal.
	 */
	private static int iMinDistanceGap = 10;

	private static int iMaxDistanceGap = 100;
	private static ArrayList<TracePoint> tpDirectionArray = new ArrayList<TracePoint>();

	/**
	 * Passed as the last argument to every LocalLocationService.directionAngle call here.
	 */
	public static int iMinDistace = 5;

	/**
	 * Buffered direction points older than this many seconds stop the heading search with -2000.
	 */
	public static int iTimeOut = 60; // second
	
	
	/**
	 * The last iMaxSpeedCounter speeds, oldest first.
	 */
	private ArrayList<Double> speedArray = new ArrayList<Double>();
	private int iMaxSpeedCounter = 6;
	/**
	 * 60000 ms. A candidate that arrives more than this after the newest buffered one restarts the
	 * candidate buffer.
	 */
	private int iMaxTimeGap = 60 * 1000;

	/**
	 * Creates the instance lazily under the class lock. The buffers it works on are static, so
	 * every caller shares them anyway.
	 */
	public static TracePointFilter getInstance() {
		synchronized (TracePointFilter.class) {
			if (instance == null) {
				instance = new TracePointFilter();
			}
			return instance;
		}
	}

	/**
	 * Accuracy limit for accepting a fix: 60 in walk mode, 100 otherwise. A fix with a larger
	 * value is handled as a bad fix.
	 */
	public static int getMaxAccuracy() {
		if (GlobalParam.isWalkMode()) {
			return 60;
		} else {
			return 100;
		}
	}

	/****************************** locationPoint ********************************/

	/**
	 * when new location is available, will be triggered
	 * 
	 */
	public void locationPoint(double lat, double lng, int ac, boolean isGPS) {

		// Set before any filtering, so rejected fixes also count as a first location.
		GenLocation.isFirstLocation = true;

		// Becomes true for non-GPS fixes and for fixes above getMaxAccuracy. Such fixes never
		// reach the trace-saving code below.
		boolean statusBad = false;
		int iAccurary = getMaxAccuracy();
		MyApp.appendLogContext("locationPoint isGPS =" + isGPS + " ac=" + ac + " iAccurary=" + iAccurary);

		long tmpTimer = DateUtil.getMillis();

		// The speed is 0 here. The point only feeds the direction buffer and the raw log.
		TracePoint tpTmp1 = new TracePoint(tmpTimer, lat, lng, ac, 0);
		// if we get a GPS location we keep it,
		if ((ac <= iAccurary) && isGPS) {
			addDirectionCandidate(tpTmp1);
		} else {
			statusBad = true;
		}

		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (statusBad) {
			// Outside the scene area a bad fix still replaces the full last position. Inside it
			// only the accuracy changes, so the previous good position is kept while listeners are
			// still notified.
			boolean bTmp = LocalLocationService.getSceneArea();
			if (!bTmp) {
				MyApp.appendLogContext("不在景区范围W内...");

				mGlobalParam.setLastLat(lat);
				mGlobalParam.setLastLng(lng);
				mGlobalParam.setLastAccuracy(ac);
				mGlobalParam.setLastTimer(tmpTimer);
				if (isGPS) {
					mGlobalParam.setLastGpsTimer(tmpTimer);
				}

				mGlobalParam.changeEvent();
			} else {
				MyApp.appendLogContext("不在景区范围W内,发送定位成功广播...");
				mGlobalParam.setLastAccuracy(ac);
				Log.e("newTest1", "changeEvent 定位成功广播2");
				mGlobalParam.changeEvent();
			}

		} else {
			// The position is recorded and listeners are notified before any trace logic, so they
			// see every good fix whether or not it becomes a trace point.
			mGlobalParam.setLastLat(lat);
			mGlobalParam.setLastLng(lng);
			mGlobalParam.setLastAccuracy(ac);
			mGlobalParam.setLastTimer(tmpTimer);
			if (isGPS) {
				mGlobalParam.setLastGpsTimer(tmpTimer);
			}

			mGlobalParam.changeEvent();
			/*****************************************************/
			locationSuccessNum += 1;
			// The first two good fixes after start or after a reset only update the position. For
			// example, counts 1 and 2 skip this block and count 3 enters it.
			if (locationSuccessNum >= 3) {

				boolean isAction = false;

				TraceLine lastTraceLine = TraceCollection.getInstance().getTraceInfoForDay()
						.getTodayGuideTraceLine();
				// isFootLineOk forces recording. Otherwise the day's guide trace line must report
				// itself active.
				if (GlobalParam.isFootLineOk()) {
					isAction = true;
				} else {
					isAction = lastTraceLine.isAction();
				}

				if (isAction) {

					TracePoint lastTracePoint = lastTraceLine.getLastPoint();

					/**
					 * 大于10分钟 当前点舍弃
					 */
					if (lastTracePoint != null
							&& (tmpTimer - lastTracePoint.getTimeStamp()) > 10 * 60 * 1000
							&& locationSuccessNum > 8) {
						// 舍弃该点并且前面的collection也舍弃
						speedArray.clear();
						tpTrackArray.clear();
						// The current fix is neither logged nor saved. Because the counter
						// restarts at 0, the next two good fixes are skipped again. The reset
						// needs a count above 8, so a fix with count 5 after a 15-minute gap goes
						// through the normal path.
						locationSuccessNum = 0;
					} else {
						// Every fix that reaches this point is logged raw, whether or not it is
						// saved.
						savePointData(tpTmp1);
						// 第一次执行,则直接保存
						if (lastTracePoint == null) {

							// The first point of the line is stored unfiltered, with defCompVal as
							// its speed.
							TraceCollection.addTracePoint(tmpTimer, lat, lng, ac, defCompVal);
						} else {
							if (lastTracePoint != null) {
								// Speed is measured from the last saved trace point, not from the
								// previous fix, so it spans all fixes dropped since that point.
								double mSpeed1 = calcSpeed(lastTracePoint.getTimeStamp(),
										lastTracePoint.getLatitude(), lastTracePoint.getLongitude(),
										tmpTimer, lat, lng);

								double dist = LocalLocationService.compDist(
										lastTracePoint.getLatitude(),
										lastTracePoint.getLongitude(), lat, lng);
								// Fixes within minDist of the last saved point are dropped
								// completely: no speed and no candidate.
								if (dist > minDist) {
									if (ac <= gpsAcValueBad) {
										addSpeed(mSpeed1);
									}

									// 当前定位点的精确度大于过滤设定值,不作判定比较保存
									if (!(ac > gpsAcValueBad)) {
										// The candidate carries the speed measured from the last
										// saved point.
										TracePoint tpTmp = new TracePoint(tmpTimer, lat, lng, ac,
												mSpeed1);

										// When getLastPointPlusOne returns a point, distance is
										// measured from it and the threshold doubles. For example,
										// minDistFinal 10 becomes 20.
										TracePoint lastTracePointPlusOne = lastTraceLine
												.getLastPointPlusOne();
										TracePoint tracePoint = lastTracePoint;
										int minDistComp = minDistFinal;
										if (lastTracePointPlusOne != null) {
											tracePoint = lastTracePointPlusOne;
											minDistComp = minDistFinal * 2;
										}
										// 如果当前定位点的精确度比设定的较差评估精度高
										// 则取周边平均值
										if (ac > gpsAcValueGood) {
											// The average is taken before the current fix is
											// added, so it covers only earlier candidates. The
											// buffer is not cleared in this branch, so later
											// averages overlap.
											TracePoint tp = compAverageTPValue();
											if (tp != null) {
												// 计算上一点与平均点的距离
												double distFinal = LocalLocationService.compDist(
														tracePoint.getLatitude(),
														tracePoint.getLongitude(), tp.getLatitude(),
														tp.getLongitude());
												// 如果距离大于最小设定位移
												// 则保存点
												if (distFinal > minDistComp) {
													// The saved point takes the averaged time and
													// position, with accuracy 0 and speed 0 from
													// compAverageTPValue.
													TraceCollection.addTracePoint(
															tp.getTimeStamp(), tp.getLatitude(),
															tp.getLongitude(), tp.getAccuracy(),
															tp.getSpeed());
												}
											}
											// 存储相关数据记录
											addTracePointCandidate(tpTmp);
										} else {
											// 计算上一点与当前点的距离
											double distFinal = LocalLocationService.compDist(
													tracePoint.getLatitude(),
													tracePoint.getLongitude(), lat, lng);
											// 如果距离大于最小设定位移
											// 则保存点
											if (distFinal > minDistComp) {
												// A direct save clears the buffer, so after the add
												// below it holds only this fix and averaging must
												// refill it to 5 points.
												TraceCollection.addTracePoint(tmpTimer, lat, lng,
														ac, mSpeed1);

												tpTrackArray.clear();
											}
											addTracePointCandidate(tpTmp);
										}
									}
								}
							}
						}
					}
				} else {
					// Reached when neither forced recording nor an active trace line allows
					// saving.
					MyApp.saveLog("如果当前足迹不包含兴趣点，则返回", "TracePointFilter.log");
				}
			}
		}
	}

	/**
	 * save geo location data which get from LocalLocationService
	 * 
	 * @param coord
	 *            geo data
	 */
	public void locationPoints(GeoCoordinate coord) {
		// 通过服务获取的当前定位点
		if (coord != null) {
			// A null coordinate is ignored.
			locationPoint(coord.getLatitude(), coord.getLongitude(), coord.getAccuracy(),
					coord.isGps());
		}
	}

	/**
	 * recover usual trace reference data
	 * 
	 * @param tp
	 */
	public static void resetTPArray(TracePoint tp) {
		// Seeds the candidate buffer with one point. Averaging returns null until at least
		// iMaxTPCounter/2 points are present.
		tpTrackArray.clear();
		tpTrackArray.add(tp);
	}

	/**
	 * 根据不同情况,动态调整
	 * 
	 */
	public static void locationPoint_parameter_reset(double dAccurary, double dMaxDistance) {

		// The bad-accuracy threshold is 1.5 times the given accuracy, clamped to 30 to 80.
		// Examples: 10 gives 30, 40 gives 60, 100 gives 80.
		double dTmp = dAccurary * 1.5;
		if (dTmp < 30) {
			gpsAcValueBad = 30;
		} else if (dTmp > 80) {
			gpsAcValueBad = 80;
		} else {
			gpsAcValueBad = dTmp;
		}

		// The cast truncates before clamping. Examples: 42.7 gives 42, 5.0 gives 10, 250 gives
		// 100.
		minDistFinal = (int) dMaxDistance;

		if (dMaxDistance < iMinDistanceGap) {
			minDistFinal = iMinDistanceGap;
		} else if (dMaxDistance > iMaxDistanceGap) {
			minDistFinal = iMaxDistanceGap;
		}
		// Restores the candidate buffer capacity to 10.
		iMaxTPCounter = 10;
	}

	/**
	 * 计算每一点与上一点的速度 compute speed when get new location
	 * 
	 */
	public double compSpeed(double lat, double lng, double lat2, double lng2, long timeSpace) {

		// Distance is divided by the time truncated to whole seconds, so 2500 ms counts as 2 s.
		// Distances under 0.1 return a fixed 0.1.
		double dist = LocalLocationService.compDist(lat2, lng2, lat, lng);
		double mSpeed1;
		double mTimeSpace = timeSpace / 1000;
		if (dist < 0.1) {
			mSpeed1 = 0.1;
		} else {
			mSpeed1 = dist / mTimeSpace;
		}
		return mSpeed1;
	}

	/**
	 * 临时计算速度
	 * 
	 * @param speed
	 */
	public void addSpeed(double speed) {
		// Raises very small speeds to defCompVal before they are stored.
		if (speed < defCompVal) {
			speed = defCompVal;
		}
		// Drops the oldest speed so at most iMaxSpeedCounter remain.
		if (speedArray.size() >= this.iMaxSpeedCounter) {
			speedArray.remove(0);
		}
		speedArray.add(speed);
	}

	/**
	 * 
	 * Put TracePoint in a queue
	 * 
	 * @param tp
	 */
	public void addTracePointCandidate(TracePoint tp) {
		// Hands the point to addTrackCandidate unchanged.
		addTrackCandidate(tp);
	}

	/**
	 * 轨迹候选点入队,与上一点间隔过长则重新开始
	 * 
	 * @param tp
	 */
	public void addTrackCandidate(TracePoint tp) {
		// Only the gap to the newest buffered point is checked. A gap above iMaxTimeGap discards
		// all older candidates so an average never mixes separate stretches.
		int iSize = tpTrackArray.size();
		if (iSize > 0) {
			Long iLast = tpTrackArray.get(iSize - 1).getTimeStamp();
			if ((tp.getTimeStamp() - iLast) > iMaxTimeGap) {
				tpTrackArray.clear();
				tpTrackArray.add(tp);
				return;
			}
		}

		// When the buffer is full the oldest candidate is evicted.
		if (tpTrackArray.size() >= iMaxTPCounter) {
			tpTrackArray.remove(0);
		}

		tpTrackArray.add(tp);
	}

	// /////////////////////////////////////////////////////////////////////

	/**
	 * collect some point information, which used in calculate direction
	 * 
	 * @param tp
	 */
	public void addDirectionCandidate(TracePoint tp) {

		// Keeps the newest iMaxDirectionCounter accepted GPS fixes, whether or not the device
		// moved.
		if (tpDirectionArray.size() >= iMaxDirectionCounter) {
			tpDirectionArray.remove(0);
		}

		tpDirectionArray.add(tp);

		if (tpDirectionArray.size() > 0) {
		}
	}

	/**
	 * it is inside scene poi
	 */
	public static String getInfoEnterScene(ITourData td) {
		// Returns an empty string when td is null or no rough location is ready. Otherwise it
		// measures the metre distance with Location.distanceBetween, truncates it to int, and
		// fills the name and distance note into the txt_reach_scene template.
		String txt_reach = "";

		if (td == null) {
			return txt_reach;
		}
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (!mGlobalParam.locationReady_rough()) {
			return txt_reach;
		}

		MyApp.saveLog("getInfoEnterScene called ", "radius.log");
		float[] results1 = new float[1];
		Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(), mGlobalParam
				.getLocationRough().getLongitude(), td.getTourLat(), td.getTourLng(), results1);

		float f = results1[0];

		String strTmp = OtherUtil.getDistanceNote((int) f);

		txt_reach = String.format(DefinitionAdv.getStringLang("txt_reach_scene"),
				td.getTourName(), strTmp);
		MyApp.saveLog("txt_reach scene =  " + txt_reach, "radius.log");

		return txt_reach;
	}

	/**
	 * it is inside scene poi
	 */
	public static String getInfoWithinScene(ITourData td) {
		// Same steps as getInfoEnterScene but with the txt_scene_inside template.
		String txt_reach = "";

		if (td == null) {
			return txt_reach;
		}
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (!mGlobalParam.locationReady_rough()) {
			return txt_reach;
		}
		MyApp.saveLog("getInfoWithinScene called ", "radius.log");
		float[] results1 = new float[1];
		Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(), mGlobalParam
				.getLocationRough().getLongitude(), td.getTourLat(), td.getTourLng(), results1);
		float f = results1[0];

		String strTmp = OtherUtil.getDistanceNote((int) f);

		txt_reach = String.format(DefinitionAdv.getStringLang("txt_scene_inside"),
				td.getTourName(), strTmp);
		MyApp.saveLog("txt_reach scene =  " + txt_reach, "radius.log");

		return txt_reach;
	}

	/**
	 * it is inside city poi
	 */
	public static String getInfoWithinCity(ITourData td) {
		// Uses the same txt_scene_inside template and arguments as getInfoWithinScene, so the same
		// td gives the same text.
		String txt_reach = "";

		if (td == null) {
			return txt_reach;
		}
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (!mGlobalParam.locationReady_rough()) {
			return txt_reach;
		}
		MyApp.saveLog("getInfoWithinCity called ", "radius.log");
		float[] results1 = new float[1];
		Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(), mGlobalParam
				.getLocationRough().getLongitude(), td.getTourLat(), td.getTourLng(), results1);

		float f = results1[0];

		String strTmp = OtherUtil.getDistanceNote((int) f);

		txt_reach = String.format(DefinitionAdv.getStringLang("txt_scene_inside"),
				td.getTourName(), strTmp);
		MyApp.saveLog("txt_reach scene =  " + txt_reach, "radius.log");

		return txt_reach;
	}

	/**
	 * it is the first poi owened by scene
	 */
	public static String getInfoEnterSpot(ITourData td) {
		// Same steps as getInfoEnterScene with the txt_reach_spot template.
		String txt_reach = "";

		if (td == null) {
			return txt_reach;
		}
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (!mGlobalParam.locationReady_rough()) {
			return txt_reach;
		}

		MyApp.saveLog("getInfoEnterSpot called ", "radius.log");
		float[] results1 = new float[1];
		Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(), mGlobalParam
				.getLocationRough().getLongitude(), td.getTourLat(), td.getTourLng(), results1);

		float f = results1[0];

		String strTmp = OtherUtil.getDistanceNote((int) f);

		txt_reach = String.format(DefinitionAdv.getStringLang("txt_reach_spot"), td.getTourName(),
				strTmp);
		MyApp.saveLog("txt_reach spot =  " + txt_reach, "radius.log");

		return txt_reach;
	}

	/**
	 * 
	 * 
	 * Tell scene is in the range of city
	 */
	public static String getInfoSceneEnterCity(ITourData td, float fRadarRange) {
		// Requires a ready GPS location rather than a rough one. The distance note is made from
		// the given radar range, not from a measured distance.
		String s = "";
		if (td == null)
			return s;

		GlobalParam mGlobalParam = GlobalParam.getInstance();

		if (!mGlobalParam.locationReady_gps())
			return s;

		MyApp.saveLog("getInfoEnterCity called ", "radius.log");

		String strTmp = OtherUtil.getDistanceNote(fRadarRange);// 据雷达范围

		s = String.format(DefinitionAdv.getStringLang("txt_reach_city"), td.getTourName(), strTmp);
		MyApp.saveLog("getInfoEnterCity td.getTourName() = " + td.getTourName(), "radius.log");

		return s;
	}

	/**
	 * 
	 * 
	 * Tell city is in the range of city
	 */
	public static String getInfoCityEnterCity(ITourData td) {
		// Requires a ready GPS location. The text contains only the name, with no distance.
		String s = "";
		if (td == null)
			return s;

		GlobalParam mGlobalParam = GlobalParam.getInstance();

		if (!mGlobalParam.locationReady_gps())
			return s;

		MyApp.saveLog("getInfoCityEnterCity called ", "radius.log");

		s = String.format(DefinitionAdv.getStringLang("txt_city_enter_city"), td.getTourName());
		MyApp.saveLog("getInfoCityEnterCity td.getTourName() = " + td.getTourName(), "radius.log");

		return s;
	}

	/**
	 * 
	 * 
	 * Tell scene is in the range of city
	 */
	public static String getInfoInCity(ITourData td, float fRadarRange) {
		// Formats the txt_in_city template with the name and the radar range note.
		String s = "";
		if (td == null)
			return s;
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (!mGlobalParam.locationReady_gps())
			return s;
		MyApp.saveLog("getInfoInCity called ", "radius.log");

		String strTmp = OtherUtil.getDistanceNote(fRadarRange);// 据雷达范围

		s = String.format(DefinitionAdv.getStringLang("txt_in_city"), td.getTourName(), strTmp);
		MyApp.saveLog("getInfoInCity td.getTourName() = " + td.getTourName(), "radius.log");

		return s;
	}

	/**
	 * 
	 * 
	 * Tell scene is in the range of city
	 */
	public static String getInfoCity(ITourData td, float fRadarRange) {
		// Same template and arguments as getInfoInCity, so it gives the same text.
		String s = "";
		if (td == null)
			return s;

		GlobalParam mGlobalParam = GlobalParam.getInstance();

		if (!mGlobalParam.locationReady_gps())
			return s;

		MyApp.saveLog("getInfoInCity called ", "radius.log");

		String strTmp = OtherUtil.getDistanceNote(fRadarRange);// 据雷达范围

		s = String.format(DefinitionAdv.getStringLang("txt_in_city"), td.getTourName(), strTmp);
		MyApp.saveLog("getInfoInCity td.getTourName() = " + td.getTourName(), "radius.log");

		return s;
	}

	/**
	 * 获取头的方位
	 * 
	 * @param td
	 * @param bIsAutoPlay
	 * @return
	 */
	public static String getDirection(ITourData td, boolean bIsAutoPlay) {
		// td is used without a null check. An empty string is returned only when no rough location
		// is ready.
		String strDirectTxt = "";
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		if (!mGlobalParam.locationReady_rough()) {
			return strDirectTxt;
		}

		MyApp.saveLog("getDirection called and bIsAutoPlay= " + bIsAutoPlay, "logtts.txt");
		MyApp.appendLogContext("getDirection called and bIsAutoPlay " + bIsAutoPlay);
		float[] results1 = new float[1];
		Location.distanceBetween(mGlobalParam.getLocationRough().getLatitude(), mGlobalParam
				.getLocationRough().getLongitude(), td.getTourLat(), td.getTourLng(), results1);

		/*******************************************************************************/

		String strDistanceTmp = "";
		String strDirectTxt1 = "";

		// A heading phrase is computed only for auto play. Otherwise strDirectTxt1 stays empty and
		// a distance-only template is chosen below.
		if (bIsAutoPlay) {
			strDirectTxt1 = TracePointFilter.getDirection(td.getTourLat(), td.getTourLng());
		}

		/*************************************************************************/
		MyApp.saveLog("方向文字 strDirectTxt=" + strDirectTxt1, "logtts.txt");
		float f = results1[0];
		// Over 1,000,000 m the kilometre count is rounded down to whole thousands: 2,500,000 m
		// gives 2000 km. Above 1000 m kilometres are truncated: 3500 m gives 3 km. Otherwise
		// metres are rounded to the nearest ten: 437 m gives 440 m, and exactly 1000 m gives 1000
		// m.
		if (f > 1000000) {
			f = ((int) f / 1000000) * 1000;// per
			strDistanceTmp = ((int) f) + DefinitionAdv.getStringLang("str_txt_kilometer");

		} else if (f > 1000) {
			f = f / 1000f;
			strDistanceTmp = ((int) f) + DefinitionAdv.getStringLang("str_txt_kilometer");
		} else {
			int iF = ((int) ((f + 5) / 10)) * 10;
			strDistanceTmp = iF + DefinitionAdv.getStringLang("str_txt_meter");
		}

		MyApp.saveLog("距离 相关文字  strDistanceTmp=" + strDistanceTmp, "logtts.txt");

		// 景区范围内
		if ((td instanceof SceneObject) && GlobalParam.isWalkMode()) {
			MyApp.saveLog("inside 1", "logtts.txt");
			if (strDirectTxt1.equals("")) {
				strDirectTxt = String.format(
						DefinitionAdv.getStringLang("str_txt_distance_center"), td.getTourName(),
						strDistanceTmp);
				MyApp.saveLog("inside 3", "logtts.txt");
			} else {
				strDirectTxt = String.format(
						DefinitionAdv.getStringLang("str_txt_direction_center"), td.getTourName(),
						strDirectTxt1, strDistanceTmp);
				MyApp.saveLog("inside 4", "logtts.txt");

			}
		} else if (td instanceof CityObject)
		{
			MyApp.saveLog("inside 1-1", "logtts.txt");
			if (strDirectTxt1.equals("")) {
				strDirectTxt = String.format(
						DefinitionAdv.getStringLang("str_txt_distance_center"), td.getTourName(),
						strDistanceTmp);
				MyApp.saveLog("inside 3-1", "logtts.txt");
			} else {
				strDirectTxt = String.format(
						DefinitionAdv.getStringLang("str_txt_direction_center"), td.getTourName(),
						strDirectTxt1, strDistanceTmp);
				MyApp.saveLog("inside 4-1", "logtts.txt");

			}

		} else {
			MyApp.saveLog("inside 2", "logtts.txt");
			if (strDirectTxt1.equals("")) {
				MyApp.saveLog("inside 5", "logtts.txt");
				strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_distance"),
						td.getTourName(), strDistanceTmp);
			} else {
				MyApp.saveLog("inside 6", "logtts.txt");
				strDirectTxt = String.format(DefinitionAdv.getStringLang("str_txt_direction"),
						td.getTourName(), strDirectTxt1, strDistanceTmp);
			}
			MyApp.appendLogContext("DefinitionAdv.getStringLang() =  "
					+ DefinitionAdv.getStringLang("str_txt_distance"));
		}

		MyApp.saveLog("result strDirectTxt=" + strDirectTxt, "logtts.txt");

		return strDirectTxt;

	}

	/**
	 * 根据行走方向获取目标点的方位文字
	 * 
	 * @param dLan
	 * @param dLong
	 * @return
	 */
	public static String getDirection(double dLan, double dLong) {
		// Any result below -1000 covers the sentinels -1000, -2000, -4000 and -30000 and gives no
		// phrase.
		int iAngle0 = getWalkingDirection();
		if (iAngle0 < -1000) {
			return "";
		}

		MyApp.appendLogContext("iAngle final = " + iAngle0);

		return getDirectionText(dLan, dLong, iAngle0);
	}

	/**
	 * 获取行走的方向信息
	 * 
	 * @return
	 */
	public static int getWalkingDirection() {
		// Heading runs from an older buffered fix to the current position. Walk mode requires a
		// ready GPS location and uses the last fix; other modes use the rough location.
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		double dCurrLat;
		double dCurrLng;
		if (GlobalParam.isWalkMode()) {
			if (!mGlobalParam.locationReady_gps()) {
				return -1000;
			}
			dCurrLat = mGlobalParam.getLastLat();
			dCurrLng = mGlobalParam.getLastLng();

		} else {
			if (!mGlobalParam.locationReady_rough()) {
				return -1000;
			}
			dCurrLat = mGlobalParam.getLocationRough().getLatitude();
			dCurrLng = mGlobalParam.getLocationRough().getLongitude();
		}

		int iSize = tpDirectionArray.size();
		// Fewer than 3 buffered fixes gives -4000.
		if (iSize < 3) {
			return -4000;
		}
		int iAngle0 = -30000;
		int j = 0;

		MyApp.appendLogContext("getDirection dLan  dLong");
		TracePoint tpTmp;
		long lTime = DateUtil.getMillis();

		// Scans newest to oldest. It stops with -2000 at the first point older than iTimeOut, or
		// at the first directionAngle result above -1000. If neither happens, the last
		// directionAngle result is returned.
		for (int i = 0; i < iSize; i++) {

			j = iSize - i - 1;
			tpTmp = tpDirectionArray.get(j);
			MyApp.appendLogContext("jreal = " + j + "/" + iSize + " " + tpTmp.getLatitude() + " "
					+ tpTmp.getLongitude());

			if ((lTime - tpTmp.getTimeStamp()) > iTimeOut * 1000) {
				MyApp.appendLogContext("iTimeOut.............. ");
				iAngle0 = -2000;
				break;
			}

			iAngle0 = LocalLocationService.directionAngle(tpTmp.getLatitude(),
					tpTmp.getLongitude(), dCurrLat, dCurrLng, iMinDistace);

			MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);
			if (iAngle0 > -1000) {
				break;
			}
		}

		return iAngle0;
	}

	/**
	 * 获取未来发展的方位信息
	 * 
	 * @param dLan
	 * @param dLong
	 * @return
	 */
	public static String getDirectionFuture(double dLan, double dLong) {

		// Unlike getWalkingDirection, this has no minimum buffer size. An empty buffer leaves
		// -30000, which gives an empty string.
		GlobalParam mGlobalParam = GlobalParam.getInstance();
		double dCurrLat;
		double dCurrLng;
		if (GlobalParam.isWalkMode()) {
			if (!mGlobalParam.locationReady_gps()) {
				return "";
			}
			dCurrLat = mGlobalParam.getLastLat();
			dCurrLng = mGlobalParam.getLastLng();

		} else {
			if (!mGlobalParam.locationReady_rough()) {
				return "";
			}
			dCurrLat = mGlobalParam.getLocationRough().getLatitude();
			dCurrLng = mGlobalParam.getLocationRough().getLongitude();
		}

		int iSize = tpDirectionArray.size();
		int iAngle0 = -30000;
		int j = 0;

		MyApp.appendLogContext("getDirection dLan  dLong");
		Log.v("test", "iSize = " + iSize);

		double dLastDistance = -1.f;
		long lTime = DateUtil.getMillis();
		// The newest point only seeds the distance. Each older point must be at least as far from
		// the current position as the one before it, or the method returns empty. So a heading is
		// given only while the device keeps moving away from its past fixes. For example,
		// distances 3, 8, 12 newest-first pass.
		for (int i = 0; i < iSize; i++) {

			j = iSize - i - 1;
			TracePoint tpTmp = tpDirectionArray.get(j);
			MyApp.appendLogContext("jreal = " + j + "/" + iSize + " " + tpTmp.getLatitude() + " "
					+ tpTmp.getLongitude());

			if ((lTime - tpTmp.getTimeStamp()) > iTimeOut * 1000) {
				MyApp.appendLogContext("iTimeOut.............. ");
				iAngle0 = -2000;
				break;
			}

			double dDistance = LocalLocationService.getDistance(tpTmp.getLatitude(),
					tpTmp.getLongitude(), dCurrLat, dCurrLng);

			if (dLastDistance < 0) {
				dLastDistance = dDistance;
				continue;
			}

			// 距离不再增大时不给出方位
			if (dDistance < dLastDistance) {
				return "";
			}
			
			dLastDistance = dDistance;
			iAngle0 = LocalLocationService.directionAngle(tpTmp.getLatitude(),
					tpTmp.getLongitude(), dCurrLat, dCurrLng, iMinDistace);
			
			MyApp.appendLogContext(" iSize = " + iSize + " iAngle0 = " + iAngle0);
			if (iAngle0 > -1000) {
				break;
			}
		}

		if (iAngle0 < -1000) {
			return "";
		}

		MyApp.appendLogContext("iAngle final = " + iAngle0);

		return getDirectionText(dLan, dLong, iAngle0);
	}

	// 目标点相对行走方向的方位文字
	public static String getDirectionText(double dLan, double dLong, int iAngleMan) {

		GlobalParam mGlobalParam = GlobalParam.getInstance();
		double dCurrLat;
		double dCurrLng;
		if (GlobalParam.isWalkMode()) {
			if (!mGlobalParam.locationReady_gps()) {
				return "";
			}
			dCurrLat = mGlobalParam.getLastLat();
			dCurrLng = mGlobalParam.getLastLng();

		} else {
			if (!mGlobalParam.locationReady_rough()) {
				return "";
			}
			dCurrLat = mGlobalParam.getLocationRough().getLatitude();
			dCurrLng = mGlobalParam.getLocationRough().getLongitude();
		}

		MyApp.appendLogContext("getDirectionText dLan  dLong");

		if (iAngleMan < -1000) {
			return "";
		}

		MyApp.appendLogContext("iAngleMan final = " + iAngleMan);

		int iAngle = LocalLocationService.directionAngle(dCurrLat, dCurrLng, dLan, dLong,
				iMinDistace);
		int iAngleOut = (iAngle - iAngleMan);

		MyApp.appendLogContext("iAngleOut = " + iAngleOut);

		if (iAngleOut < 0) {
			iAngleOut = 360 + iAngleOut;
		}

		String strOut = "";
		String[] strArray = DefinitionAdv.getStringArrayLang("strDirection");
		if (strArray != null) {
			// Sectors: entry 0 is 345 up to 15; 1 is 15 to 75; 2 is 75 to 105; 3 is 105 to 165; 4
			// is 165 to 195; 5 is 195 to 255; 6 is 255 to 285; 7 is 285 to 345. Entries 0, 2, 4
			// and 6 span 30 degrees, and the others span 60.
			if (iAngleOut < 15 || iAngleOut >= 345) {
				strOut = strArray[0];
			} else if (iAngleOut < 75) {
				strOut = strArray[1];
			} else if (iAngleOut < 105) {
				strOut = strArray[2];
			} else if (iAngleOut < 165) {
				strOut = strArray[3];
			} else if (iAngleOut < 195) {
				strOut = strArray[4];
			} else if (iAngleOut < 255) {
				strOut = strArray[5];
			} else if (iAngleOut < 285) {
				strOut = strArray[6];
			} else if (iAngleOut < 345) {
				strOut = strArray[7];
			}
		}
		// The chosen text is stored through setSpeakHead even when it is empty.
		DefinitionAdv.setSpeakHead(strOut);
		MyApp.appendLogContext("strOut = " + strOut);
		return strOut;
	}

	/**
	 * get mean value from of all point number
	 * 
	 * @return
	 */
	private TracePoint compAverageTPValue() {
		int iAll = tpTrackArray.size();
		// Integer division makes the minimum 5 points when iMaxTPCounter is 10. Below that, null
		// is returned and the caller saves nothing.
		if (iAll < iMaxTPCounter / 2) {
			return null;
		}

		Long lTimer = 0L;
		double dLat = 0;
		double dLong = 0;
		for (int i = 0; i < iAll; i++) {
			dLat += tpTrackArray.get(i).getLatitude();

			dLong += tpTrackArray.get(i).getLongitude();

			lTimer += tpTrackArray.get(i).getTimeStamp();
		}
		lTimer = lTimer / iAll;
		dLat = dLat / iAll;
		dLong = dLong / iAll;

		// The average has accuracy 0 and speed 0, and these values are what gets saved.
		return new TracePoint(lTimer.longValue(), dLat, dLong, 0, 0);
	}

	/**
	 * 存储原始数据
	 * 
	 * @param point
	 */
	public void savePointData(TracePoint point) {
		if (point == null) {
			return;
		}

		String fileName = "";
		fileName = DefinitionAdv.getFootfolder() + "tracelog.txt";

		String tmp = ",";
		String tmp1 = "0";
		if (point.IsFilterMode()) {
			tmp1 = "1";
		}
		// One CSV line per fix: timestamp, latitude, longitude, 1 or 0 from IsFilterMode,
		// accuracy, speed, ending in CRLF.
		String contextInfo = point.getTimeStamp() + tmp + point.getLatitude() + tmp
				+ point.getLongitude() + tmp + tmp1 + tmp + point.getAccuracy() + tmp
				+ point.getSpeed() + "\r\n";

		TraceLine.writeContextInfo(fileName, contextInfo);
	}

	/**
	 * 计算单位米秒
	 * 
	 * @param t1
	 * @param lat1
	 * @param lng1
	 * @param t2
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static double calcSpeed(long t1, double lat1, double lng1, long t2, double lat2,
			double lng2) {
		double dist = LocalLocationService.compDist(lat1, lng1, lat2, lng2);
		// Time is truncated to whole seconds before division, so 12,800 ms counts as 12 s and 250
		// in distance gives about 20.8. A gap under one second returns 0, and abs allows the two
		// times in either order.
		double mTimeSpace = (t2 - t1) / 1000;
		double mSpeed1 = 0;
		if (mTimeSpace != 0) {
			mSpeed1 = dist / Math.abs(mTimeSpace);
		}
		return mSpeed1;
	}
}
