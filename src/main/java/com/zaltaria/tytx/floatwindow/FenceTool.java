/*
 * Keeps an in-memory geofence of nearby cities and spots around the rough device location, and
 * hands callers the spots to play. getPointPlayList is the entry point. It checks the saved
 * country and city ids against the current fix, and it queues InitcityList when the fix is half
 * the fence range from the last center, the data is older than the timeout, or the last rebuild
 * was incomplete. InitcityList runs ayncInitCityList on a single worker thread, which fills
 * fenceCityList from the country's nearby cities and then calls dataRefresh to fill fenceSpotList
 * and move the fence center. getFenceSpotList and getCurrentMainObject read those shared static
 * lists and ids.
 */
package com.zaltaria.tytx.floatwindow;

import android.util.Log;
import android.util.SparseArray;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.CountryObject;
import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SubObject;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.runnable.DataDownloadRunnable;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.total.fragment.MainActivityDataReturn;
import com.zaltaria.tytx.total.network.GetAllDataAsyncTask;
import com.zaltaria.tytx.total.network.ServerConnectionReturn2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FenceTool {

    /**
     * Milliseconds, compared with System.currentTimeMillis differences in getPointPlayList: 300000
     * ms is five minutes before a rebuild is queued even without movement.
     */
    public static final long timeout = 300000L;
    /**
     * Fence center, written only by dataRefresh; 999 is outside any real latitude or longitude, so
     * until the first complete refresh there is no real center to measure from.
     */
    public static double lastLat = 999;
    public static double lastLng = 999;
    /**
     * Time of the last complete dataRefresh; 0 makes the first timeout check in getPointPlayList
     * pass.
     */
    public static long lastTimer = 0l;
    /**
     * Cities inside the fence keyed by tour id; replaced whole by ayncInitCityList under a lock on
     * this array, and also added to by getPointPlayList.
     */
    public static SparseArray<ITourData> fenceCityList = new SparseArray<>();
    /**
     * Spots near the fence cities keyed by tour id; replaced by dataRefresh and read by
     * getFenceSpotList, both while holding this array's lock.
     */
    public static SparseArray<ITourData> fenceSpotList = new SparseArray<>();
    /**
     * -1 means unknown; getPointPlayList treats both ids below zero as having no location context
     * yet and starts a home data download instead.
     */
    private static int lastCountryId = -1;
    private static int lastCityId = -1;

    // 周边范围栏设置
    public static int getFenceRange(){
        // Used as the radius for every getNearbyObjects call here and, halved to 10000, as the
        // distance from the fence center that forces a rebuild.
        return 20000;
    }

    public static int getLastCountryId() {
        return lastCountryId;
    }
    public static void setLastCountryId(int lastCountryIdIn) {
        MyApp.saveLog("lastCountryIdIn() called lastCountryIdIn="+lastCountryIdIn, "FenceTool.log");
        lastCountryId = lastCountryIdIn;
    }
    public static int getLastCityId() {
        return lastCityId;
    }
    public static void setLastCityId(int lastCityIdin) {
        lastCityId = lastCityIdin;
    }

    /**
     * 获取栅栏内的景点数据
     * @param bWithSceneSpot  是否返回景区中的景点
     * @return 景点列表
     */
    public static List<ITourData> getFenceSpotList(boolean bWithSceneSpot){
        Log.e("FenceTools", "getFenceSpotList() called");
        MyApp.saveLog("getFenceSpotList() called", "FenceTool.log");
        // get clone of point
        List<ITourData> list = new ArrayList<>();
        GeoCoordinate coord= GlobalParam.getInstance().getLocationRough();
        // A latitude or longitude within 0.01 of zero counts as no fix, so an empty list is returned;
        // positions with negative coordinates are valid.
        if (Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01){
            return list;
        }
        // Held while copying so a dataRefresh on the worker thread cannot clear the array
        // mid-iteration.
        synchronized (fenceSpotList) {
            int size = fenceSpotList.size();
            MyApp.saveLog("getFenceSpotList() called size="+size, "FenceTool.log");
            for (int i = 0; i < size; i++) {
                ITourData td = fenceSpotList.valueAt(i);
                MyApp.saveLog("getFenceSpotList() called i = "+i, "FenceTool.log");
                if (td == null) {
                    MyApp.saveLog("getFenceSpotList() called i = "+i+" td == null", "FenceTool.log");
                    continue;
                }
                MyApp.saveLog("getFenceSpotList() called "+i+" td.getTourName()="+td.getTourName(), "FenceTool.log");
                Log.e("FenceTools", "getFenceSpotList() called "+i+" td.getTourName()="+td.getTourName());
                list.add(td);
                // 是否进入景区
                if (bWithSceneSpot) {
                    // A SubObject is only a reference: the full record is loaded by id and type
                    // and then fetched from the spot cache by tour id; if loading fails inTd stays
                    // null and no scene spots are added.
                    ITourData inTd = null;
                    if (td instanceof SubObject) {
                        if (DataLoad.startDataLoad(td.getId(), td.getTourType(), 0)) {
                            inTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, td.getTourId());
                        }
                    } else {
                        inTd = td;
                    }
                    MyApp.saveLog("getFenceSpotList 1  " , "FenceTool.log");
                    // 是否在景区范围内
                    if (inTd != null && inTd.getTourType() == 2 && MyApp.inScene(inTd, coord)) {
                        MyApp.saveLog("-------------> getFenceSpotList() called" + inTd.getTourName(), "FenceTool.log");
                        Log.e("FenceTools", "-------------> getFenceSpotList() called" + inTd.getTourName());
                        SceneObject sceneObj = (SceneObject) inTd;
                        if (sceneObj != null) {
                            List<ITourData> sceneSpotList = sceneObj.getNearbyObjects(getFenceRange());
                            Log.e("FenceTools", "从景区：" + sceneObj.getTourName() + "  获取景点数量　" + sceneSpotList.size());
                            MyApp.saveLog("从景区：" + sceneObj.getTourName() + "  获取景点数量　" + sceneSpotList.size(), "FenceTool.log");
                            for (int s = 0; s < sceneSpotList.size(); s++) {
                                ITourData tmpTd = sceneSpotList.get(s);
                                Log.e("FenceTool", "从景区：" + sceneObj.getTourName() + "  获取景点数量　" + tmpTd.getTourName());
                                MyApp.saveLog("从景区：" + sceneObj.getTourName() + "  获取景点数量　" + tmpTd.getTourName(), "FenceTool.log");
                                list.add(tmpTd);
                            }
                        }
                    }
                    MyApp.saveLog("getFenceSpotList 2  " , "FenceTool.log");
                }
            }
        }
        MyApp.saveLog("getFenceSpotList() end called list = "+list.size(), "FenceTool.log");
        // Never null; spots come in fenceSpotList's key order, each scene followed by its inner
        // spots, with no removal of duplicates.
        return list;
    }

    /**
     * 城市数据加载完成后刷新城市列表
     */
    public  static void cityLoadFinish(CityObject cityObj){
        ////////////// check data ////////////////////
        if (cityObj != null) {
            MyApp.saveLog("cityLoadFinish  城市加载完成数据检查  " + cityObj.getTourName(), "FenceTool.log");
            Log.e("GMap", "cityLoadFinish cityListInit() called "+cityObj.getTourName());
            // Any non-null city queues a full rebuild on the worker thread, not an update for that
            // one city; null is ignored.
            InitcityList();
        }

    }

    /**
     * Logs only; walks fenceSpotList without taking its lock.
     */
    public static void printFenceSpot(){
        MyApp.saveLog("printFenceSpot fenceSpotList.size() " +fenceSpotList.size(), "FenceTool.log");
        int size = fenceSpotList.size();
        for(int i=0; i<size; i++){
            ITourData td = fenceSpotList.valueAt(i);
            if(td != null){
                MyApp.saveLog("printFenceSpot i="+i +"  " + td.getTourName(), "FenceTool.log");
            }
        }
    }

    /**
     * 添加进入栅栏的城市
     * @param td 数据
     * @return 是否添加
     */
    public static boolean addFenceCity(SparseArray<ITourData> list, ITourData td) {
        boolean status = false;
        if (td != null && list != null) {
            MyApp.saveLog("addFenceCity " + td.getTourName(), "FenceTool.log");
            // put replaces any earlier entry with the same tour id, so adding a city twice keeps
            // one entry; false is returned only for a null list or record.
            list.put(td.getTourId(), td);
            status = true;
        }
        return status;
    }

    /**
     * 添加栅栏内城市的周边景点
     * @param td 数据
     * @return 是否添加
     */
    public static boolean addFenceSpot(SparseArray<ITourData> list, ITourData td) {
        boolean status = false;
        if (td != null) {
            MyApp.saveLog("addFenceSpot " + td.getTourName(), "FenceTool.log");
            // Only a loaded (non-SubObject) record of type 0 counts as a city; anything else is
            // left out, and the false result makes dataRefresh treat the spot set as incomplete.
            if (!(td instanceof SubObject) &&
                    td.getTourType() == 0) {
                CityObject cityObj = (CityObject) td;
                MyApp.saveLog("addFenceCity  加载城市景点 22   " + td.getTourName(), "FenceTool.log");
                List<ITourData> listNearBySpot = cityObj.getNearbyObjects(FenceTool.getFenceRange());
                for (int i = 0; i < listNearBySpot.size(); i++) {
                    ITourData it = listNearBySpot.get(i);
                    // Spots shared by neighbouring cities collapse to one entry because the key is
                    // the tour id.
                    list.put(it.getTourId(), it);
                }
                MyApp.saveLog("addFenceCity  加载城市景点 22   " + td.getTourName()+" list.size "+list.size(), "FenceTool.log");
                status = true;
            }
        }
        return status;
    }

    /**
     * 下载首页数据
     */
    public static void downHomeData() {
        MyApp.saveLog("downHomeData() called ", "FenceTool.log");
        // Runs asynchronously, so callers get nothing back; the fence lists change only after the
        // rebuild that the callback queues.
        GetAllDataAsyncTask getAllDataAsyncTask = new GetAllDataAsyncTask(MyApp.getInstance().getMonth(), new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object arg0) {
                MainActivityDataReturn mainActivityDataReturn = (MainActivityDataReturn) arg0;
                int status = mainActivityDataReturn.getStatus();
                // Any status other than STATUS_OK is dropped without retry; a later
                // getPointPlayList call may request the download again.
                if (status == MainActivityDataReturn.STATUS_OK) {
                    List<Object> lists = mainActivityDataReturn.getLists();
                    MyApp.saveLog("downHomeData() GetAllDataAsyncTask "+lists.size(), "FenceTool.log");
                    //保存数据
                    if (lists.size() > 0) {
                        // An empty result is not written, so a cached copy from an earlier success
                        // stays in place.
                        MyActivity.saveObject(lists, MyApp.getInstance().getCachePath(), "index_data");
                    }

                    TourDataTool.initRecommendData(lists);
                    Log.e("GMap", "downHomeData cityListInit() called ");
                    // The rebuild is queued only after initRecommendData has run in this same
                    // callback.
                    InitcityList();
                }
            }
        }, null, false);
        getAllDataAsyncTask.execute();
    }

    /**
     * 获取附近景点列表
     * @return 景点列表
     */
    public static List<ITourData> getPointPlayList() {
        //判断当前位置从POI库中拿最近范围的景点
        List<ITourData>  list = null;
        // Every early exit returns null, not an empty list; only the final branches return
        // getFenceSpotList's result. When both ids are below zero, a home data download starts if
        // a rough fix is ready, and nothing happens otherwise.
        MyApp.saveLog("FenceTool.getPointPlayList lastCityId "+lastCityId, "FenceTool.log");
        MyApp.saveLog("FenceTool.getPointPlayList lastCountryId "+lastCountryId, "FenceTool.log");
        if(lastCityId < 0 && lastCountryId <0){
            if(GlobalParam.getInstance().locationReady_rough() == false){
                return list;
            }
            downHomeData();
            return list;
        }
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        GeoCoordinate coord = mGlobalParam.getLocationRough();
        // Example: a fix of (0.005, 120.3) counts as no fix and returns null.
        if(Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01){
            return list;
        }
        ////////////// 先判断国家范围是否有变化 ////////////////////
        if(lastCountryId > 0) {
            // Country records are looked up with type 1; leaving the saved country's area restarts
            // from home data instead of checking the city fence.
            ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getTourDataId(1, lastCountryId));
            if (td != null){
                MyApp.saveLog("加载当前国家成功 " + td.getTourName(), "FenceTool.log");
                CountryObject mCountryObject = (CountryObject) td;
                if (!MyApp.inScene(mCountryObject, coord)) {
                    MyApp.saveLog("当前国家不在围栏范围内  " + td.getTourName(), "FenceTool.log");
                    downHomeData();
                    return list;
                }
            }
        }
        MyApp.saveLog("判断当前国家范围 finished ", "FenceTool.log");

        ////////////// 再判断当前城市范围 ////////////////////
        if(lastCityId > 0){
            // City records use type 0. Outside the city a rebuild is queued but processing goes on
            // with the current fence; inside it the city is put back into fenceCityList directly.
            ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getTourDataId(0, lastCityId));
            if(td != null) {
                CityObject mCityObject = (CityObject) td;
                if (!MyApp.inScene(mCityObject, coord)) {
                    Log.e("GMap", "不在当前城市范围  cityListInit() called "+mCityObject.getTourName());
                    InitcityList();
                } else {
                    //如果进入了当前城市找景点
                    addFenceCity(FenceTool.fenceCityList, mCityObject);
                }
            }
        }
        MyApp.saveLog("判断当前城市范围 finished ", "FenceTool.log");

        /////////////// 判断栅栏范围 //////////////////////
        MyApp.saveLog("lat1, lng1, lastLat, lastLng "+coord.getLatitude()+" "+coord.getLongitude()+" "+lastLat+" "+lastLng
                , "FenceTool.log");
        // Distance from the last fence center; while lastLat and lastLng still hold 999 this is
        // measured against a point that is not a real coordinate.
        double dist = LocalLocationService.compDist(coord.getLatitude(), coord.getLongitude(),
                lastLat, lastLng);
        MyApp.saveLog("当前围栏距离  " + dist, "FenceTool.log");
        int fenceRange = getFenceRange();
        // Example: with the 20000 range the threshold is 10000, so a compDist result of 12000
        // queues a rebuild and 8000 falls through to the timer and completeness checks.
        if (dist >= fenceRange/2) {
            MyApp.saveLog("围栏距离触发数据刷新...  ", "FenceTool.log");
            Log.e("GMap", "围栏距离触发数据刷新  cityListInit() called ");
            InitcityList();
            // InitcityList only queues work, so this read still sees the previous fenceSpotList
            // contents.
            list = getFenceSpotList(true);
        } else {
            MyApp.saveLog("dist  finished dist=" + dist, "FenceTool.log");
            long newTimer = System.currentTimeMillis();
            // Example: with lastTimer at 0 this always passes; otherwise a rebuild is queued once
            // more than 300000 ms have passed since the last complete dataRefresh.
            if (newTimer - lastTimer > timeout) {
                MyApp.saveLog("============ getPointPlayList() dataRefresh called  ", "FenceTool.log");
                Log.e("GMap", "超时更新数据源  cityListInit() called ");
                InitcityList();
            }
            // Retries when the last ayncInitCityList did not get a city for every nearby sub
            // object; together with the timer check this can queue two rebuilds, which the single
            // worker runs one after the other.
            if (bCityListInitCompleted == false) {
                Log.e("GMap", "   cityListInit() called bCityListInitCompleted=false");
                MyApp.saveLog("bCityListInitCompleted 是 false, 再做  InitcityList()  ", "FenceTool.log");

                InitcityList();
            }
            list = getFenceSpotList(true);
        }
        return list;
    }
    /**
     * One thread, so rebuilds queued through InitcityList run one at a time.
     */
    private static ExecutorService initCityListThreadPool = Executors.newFixedThreadPool(1);
    public static ExecutorService getInitCityListThreadPool(){
        // Recreates the pool if the field was cleared, so callers always get a pool to submit to.
        if(initCityListThreadPool == null){
            initCityListThreadPool = Executors.newFixedThreadPool(1);
        }
        return initCityListThreadPool;
    }
    /**
     * Set by ayncInitCityList and read without a lock by getPointPlayList.
     */
    private static boolean bCityListInitCompleted = false;
    /**
     * Returns at once; the rebuild happens later on the worker thread.
     */
    public static void InitcityList(){
        getInitCityListThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                ayncInitCityList();
            }
        });

    }

    /**
     * 刷新缓存的城市列表
     */
    public static void ayncInitCityList(){
        Log.e("GMap", "ayncInitCityList ...");
        MyApp.saveLog("ayncInitCityList　called!  lastCountryId="+lastCountryId+"lastCityId = "+lastCityId, "FenceTool.log");
        // Nothing is rebuilt until a country id of at least 1 is known, and dataRefresh is not
        // called either.
        if(lastCountryId >= 1) {
            // 取得当前国家
            ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, TourDataTool.getTourDataId(1, lastCountryId));
            if (td != null) {
                CountryObject mCountryObject = (CountryObject) td;
                // 得到当前国家围栏
                int fenceRange = getFenceRange();
                // The country's nearby sub objects within the fence range are the candidate
                // cities.
                List<SubObject> subList = mCountryObject.getNearbyObjects(fenceRange);
                SparseArray<ITourData> tmpSpotList = new SparseArray<>();
                if (subList.size() < 1) {
                    MyApp.saveLog("InitcityList 国家当前周边没有城市", "FenceTool.log");
                } else {
                    for (int i = 0; i < subList.size(); i++) {
                        SubObject subObj = subList.get(i);
                        // Records that can be loaded locally become fence cities. The rest get a
                        // full zip download started and are left out of this pass, which keeps
                        // bCityListInitCompleted false until a later rebuild finds them.
                        if (DataLoad.startDataLoad(subObj.getId(), subObj.getTourType(), 0)) {
                            ITourData cityObj = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, subObj.getTourId());
                            if (cityObj != null) {
                                addFenceCity(tmpSpotList, cityObj);
                            }
                        } else {
                            DataDownloadRunnable.startDownTask(subObj.getId(), subObj.getTourType(), DataDownTool.data_type_all_zip);
                        }
                    }
                }
                // The new set is built in tmpSpotList first and swapped in under the lock, so
                // readers holding the lock see either the old set or the full new one.
                synchronized (fenceCityList) {
                    fenceCityList.clear();
                    for(int i=0; i<tmpSpotList.size(); i++){
                        td = tmpSpotList.valueAt(i);
                        if(td != null){
                            fenceCityList.put(td.getTourId(), td);
                        }
                    }
                }
                // 判断是否收集全部国家（周边）下城市下载完成信息
                if(subList.size() == fenceCityList.size() ){
                    bCityListInitCompleted =  true;
                }else{
                    bCityListInitCompleted =  false;
                }
                MyApp.saveLog("============= InitcityList　subList.size()= "
                        +subList.size() +" fenceCityList.size()="+fenceCityList.size() , "FenceTool.log");
                MyApp.saveLog("============= InitcityList　dataRefresh called ", "FenceTool.log");
                // Spots are rebuilt right after the cities, on the same worker thread.
                dataRefresh();
            }
        }
    }

    /**
     * 获取当前所在的主要对象：优先返回当前城市，否则返回当前国家
     */
    public static ITourData getCurrentMainObject() {
        // First re-picks lastCityId from the fence cities. It then returns the loaded city when a
        // city id is positive, or the country only when no city id is positive. If a city id is
        // set but its data cannot be loaded, null is returned without trying the country.
        MyApp.saveLog("getCurrentMainObject() CALLED ", "autoTourControl.log");
        refreshLastCityId();
        MyApp.saveLog("getCurrentMainObject() CALLED lastCityId="+lastCityId + " lastCountryId="+lastCountryId, "autoTourControl.log");
        if(lastCityId > 0){
            // 得到当前城市的数据
            MyApp.saveLog("getCurrentMainObject() CALLED ", "autoTourControl.log");
            // Type 0 with the city id loads the city; the country branch uses type 1 and reads
            // from allCountryCacheList instead of the spot cache.
            if (DataLoad.startDataLoad(lastCityId, 0, 0)) {
                ITourData td = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList,
                        TourDataTool.getTourDataId(0, lastCityId));
                if(td != null){
                    MyApp.saveLog("getCurrentMainObject() return city td="+td.getTourName(), "autoTourControl.log");
                    return  td;
                }else {
                    MyApp.saveLog("getCurrentMainObject() city td is null " ,"autoTourControl.log");
                }
            } else {
                MyApp.saveLog("getCurrentMainObject() city 没有取到 " ,"autoTourControl.log");
            }
        }else if(lastCountryId > 0 ){
            // 得到当前国家的数据
            if (DataLoad.startDataLoad(lastCountryId, 1, 0)) {
                ITourData td = TourDataTool.getTourDataForId(TourDataTool.allCountryCacheList,
                        TourDataTool.getTourDataId(1, lastCountryId));
                if(td != null){
                    MyApp.saveLog("getCurrentMainObject() return country td="+td.getTourName(), "autoTourControl.log");
                    return td;
                }
            }
        }
        return null;
    }

    /**
     * 刷新城市ID，为后续程序执行准备
     */
    private static void refreshLastCityId() {
        // Among fence cities that contain the rough fix, picks the one whose center is nearest and
        // stores its id as the current city and last known location; if none contains the fix,
        // lastCityId keeps its old value.
        MyApp.saveLog("refreshLastCityId called","FenceTool.log");
        MyApp.saveLog("refreshLastCityId called","autoTourControl.log");
        // 列表中找出当前离的最近的城市
        GeoCoordinate coord = GlobalParam.getInstance().getLocationRough();
        if(Math.abs(coord.getLatitude()) < 0.01 || Math.abs(coord.getLongitude()) < 0.01){
            return ;
        }

        double minDist = 9999999.0f;
        ITourData td;
        ITourData inCityObj = null;
        if(fenceCityList != null && fenceCityList.size() != 0) {
            MyApp.saveLog("fenceCityList is fenceCityList = " + fenceCityList.size(), "autoTourControl.log");
            for (int i = 0; i < fenceCityList.size(); i++) {
                td = fenceCityList.valueAt(i);
                if (td == null) {
                    MyApp.saveLog("dataRefresh td is null  " + i, "FenceTool.log");
                    MyApp.saveLog("dataRefresh td is null  " + i, "autoTourControl.log");
                    continue;
                }
                MyApp.saveLog("dataRefresh aa  " + i+"  " + td.getTourName(), "FenceTool.log");
                if (td.getTourType() == 0) {
                    MyApp.saveLog(td.getTourName()+" is a city", "FenceTool.log");
                    MyApp.saveLog(td.getTourName()+" is a city", "autoTourControl.log");
                    CityObject cityObj = (CityObject) td;
                    if (coord != null && MyApp.inScene(cityObj, coord)) {
                        MyApp.saveLog(td.getTourName()+" is closed city", "FenceTool.log");
                        MyApp.saveLog(td.getTourName()+" is closed city", "autoTourControl.log");
                        double dist = LocalLocationService.compDist(coord.getLatitude(), coord.getLongitude(),
                                cityObj.getTourLat(), cityObj.getTourLng());
                        // Example: two containing cities at distances 3000 and 1200 from the fix
                        // leave the 1200 one selected, whatever their order in the array.
                        if (dist < minDist) {
                            MyApp.saveLog(td.getTourName()+" minDist="+minDist, "FenceTool.log");
                            MyApp.saveLog(td.getTourName()+" minDist="+minDist, "autoTourControl.log");
                            minDist = dist;
                            inCityObj = cityObj;
                        }
                    }
                }
            }
            if (inCityObj != null) {
                MyApp.saveLog(" final minDist=" + minDist, "FenceTool.log");
                MyApp.saveLog("cityListInit 设置当前城市ID： " + inCityObj.getTourName(), "FenceTool.log");
                MyApp.saveLog(" final minDist=" + minDist, "autoTourControl.log");
                MyApp.saveLog("cityListInit 设置当前城市ID： " + inCityObj.getTourName(), "autoTourControl.log");
                // Uses getId, the same id that getCurrentMainObject passes to getTourDataId with
                // type 0.
                lastCityId = inCityObj.getId();
                // 设置当前景区相关情况
                TourDataTool.Local_Id = lastCityId;
                TourDataTool.Local_Type = 0;
                MyApp.getInstance().saveLastKnownLocationId(TourDataTool.Local_Id);
                MyApp.getInstance().saveLastKnownLocationObjectType(TourDataTool.Local_Type);
            }
        }else{
            MyApp.saveLog("fenceCityList is not ready yet" , "autoTourControl.log");
            Log.e("GMap", " refreshLastCityId  cityListInit() called  ");
            // An empty city list only queues a rebuild; lastCityId stays unchanged for the caller
            // running now.
            InitcityList();
        }
    }

    /**
     * 刷新城市下的详细列表数据
     */
    public static void dataRefresh(){
        // Builds the spot set from every fence city and replaces fenceSpotList with it. The fence
        // center and timer move only when every city yielded spots and a usable fix exists, so an
        // incomplete pass keeps the old center and lets the timeout in getPointPlayList retry.
        MyApp.saveLog("============ dataRefresh ..  fenceCityList.size()  " + fenceCityList.size(), "FenceTool.log");
        SparseArray<ITourData> tmpSpotList = new SparseArray<>();
        boolean bAllSpotReady = true;
        for(int i=0; i<fenceCityList.size(); i++){
            ITourData td = fenceCityList.valueAt(i);
            if(td == null){
                Log.e("FenceTools", "dataRefresh td is null  " + i);
                continue;
            }
            MyApp.saveLog("dataRefresh aa  " + i+"  " + td.getTourName(), "FenceTool.log");
            if(td instanceof SubObject){
                MyApp.saveLog("dataRefresh td instanceof SubObject " + td.getTourName(), "FenceTool.log");
                // A SubObject whose data cannot be loaded yet is skipped without clearing
                // bAllSpotReady, so the pass can still count as complete.
                if(DataLoad.startDataLoad(td.getId(),td.getTourType(), 0)) {
                    MyApp.saveLog("dataRefresh  startDataLoad true " + td.getTourName(), "FenceTool.log");
                    ITourData tmpTd = TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, td.getTourId());
                    if(tmpTd != null){
                        boolean status = addFenceSpot(tmpSpotList, tmpTd);
                        // Any record that is not a loaded type 0 city marks the pass incomplete.
                        if(status == false){
                            bAllSpotReady = status;
                        }
                    }
                }else{
                    MyApp.saveLog("dataRefresh  startDataLoad false " + td.getTourName(), "FenceTool.log");
                }
            }else{
                boolean status = addFenceSpot(tmpSpotList, td);
                if(status == false){
                    bAllSpotReady = status;
                }
            }
            MyApp.saveLog(i+" dataRefresh +fenceSpotList.size() " +fenceSpotList.size(), "FenceTool.log");
        }
        synchronized (fenceSpotList) {
            fenceSpotList.clear();
            for(int i =0; i<tmpSpotList.size(); i++){
                ITourData tmpTd = tmpSpotList.valueAt(i);
                if(tmpTd != null){
                    fenceSpotList.put(tmpTd.getTourId(), tmpTd);
                }
            }
        }
        MyApp.saveLog("Finally， dataRefresh +fenceSpotList.size() " +fenceSpotList.size(), "FenceTool.log");
        /////////////判断是否需要更新围栏圆心///////////////
        if(GlobalParam.getInstance().locationReady_rough() && bAllSpotReady){
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            GeoCoordinate cood = mGlobalParam.getLocationRough();
            if(Math.abs(cood.getLatitude()) < 0.01 || Math.abs(cood.getLongitude()) < 0.01)
            {
                return ;
            }
            lastLat = cood.getLatitude();
            lastLng = cood.getLongitude();
            lastTimer = System.currentTimeMillis();
        }
    }
}
