/*
 * Drives automatic narration. A 3-second fixed-rate timer and broadcasts for the border-play and
 * download-finish actions both call autoTourControlInit, which uses the static bSpeakServiceStatus
 * flag as a busy lock so that only one control pass runs at a time. autoTourControl takes the lock
 * and then walks a chain of preconditions, releasing the lock at any failed check, before it
 * starts AutoTourTask in the background. That task chooses between a border announcement and spot
 * playback, then posts a message whose what value is the delay after which the handler clears the
 * lock. Static helpers keep a rolling cache of the latest positions, used to judge GPS freshness
 * and accuracy, and a list of scene tips that can be searched by id.
 */
package com.zaltaria.tytx.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.NewGuidMapActivity_SdkMapNew;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SceneTipObject;
import com.zaltaria.tytx.happytour.map.utils.GeoUtils;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.GenUtil;
import com.zaltaria.tytx.rangeaudio.PointTag;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.trace.DateUtil;
import com.zaltaria.tytx.trace.TracePointFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 设置播报状态标志，可以利用这个标志来控制自动播报请求的顺序，
 * 没有进行完之前不进行下一个播报
 */
public class FloatWindowService extends Service {
    /**
     * Capacity of lastLocationList: addLocationData evicts the oldest entry beyond it, and
     * isBadLocation counts a bad location only when all six slots hold inaccurate positions.
     */
    final static int maxCacheNum = 6;
    /**
     * Busy flag read by autoTourControlInit. It is set before each control pass and cleared
     * through setSpeakStatus(false, delay) when the pass ends, or force-cleared after five
     * minutes.
     */
    private static boolean bSpeakServiceStatus = false;
    private static Handler handlerSpeak = new Handler();
    /**
     * Play radius read from the "range_play" preference on every onStartCommand, defaulting to 20.
     */
    public static int setplayRadio = 20;
    /**
     * -1 means not yet resolved: getAutoPlayDist fills it lazily, and isBadLocation ignores
     * accuracy while it is not positive.
     */
    public static int maxAutoPlayDist = -1;
    private static List<GeoCoordinate> lastLocationList = new ArrayList<GeoCoordinate>();


    public static List<SceneTipObject> sceneTipList = new ArrayList<SceneTipObject>();
    // 边界播报和景点播报计数
    private static int iBorderPlayCnt = 0;
    private static int iSpotPlayCnt = 0;
    /**
     * Wall-clock time when the busy flag was last taken, used by autoTourControlInit to detect a
     * lock held longer than five minutes.
     */
    public static long lastTimerSetStatus = 0;
    private static boolean isLastBorderPlay = false;
    /**
     * Created on the first onStartCommand only, so repeated start commands do not schedule a
     * second loop.
     */
    private Timer timerAutoTour;
    private static int iTestCount = 0;
    /**
     * A single worker thread, so tasks submitted here run one at a time in submission order.
     */
    public static ExecutorService taskThreadPool = Executors.newFixedThreadPool(1);


    /**
     * A zero delay sets the flag at once; any other delay posts the setter to handlerSpeak after
     * that many milliseconds. Delayed posts are never cancelled, so a pending reset fires even if
     * the flag was taken again in the meantime.
     */
    public static void setSpeakStatus(boolean bStatus, int iSetDelay) {
        if (bStatus) {
            if (iSetDelay == 0) {
                setSpeakServiceStatus(true);
            } else {
                handlerSpeak.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSpeakServiceStatus(true);
                    }
                }, iSetDelay);
            }
        } else {
            if (iSetDelay == 0) {
                setSpeakServiceStatus(false);
            } else {
                handlerSpeak.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSpeakServiceStatus(false);
                    }
                }, iSetDelay);
            }
        }
    }

    /**
     * 清除位置数据
     */
    public static void clearLocationData() {
        lastLocationList.clear();
    }

    /**
     * 增加位置数据
     *
     * @param coord
     */
    public static void addLocationData(GeoCoordinate coord) {
        // Null positions are ignored and do not push out older entries.
        if (coord != null) {
            // Sliding window: when six entries are already held, index 0 (the oldest) is dropped
            // before the append, so the seventh position removes the first.
            if (lastLocationList.size() >= maxCacheNum) {
                lastLocationList.remove(0);
            }
            lastLocationList.add(coord);
        }
    }

    /**
     * 最近是否没有有效的GPS位置
     *
     * @return
     */
    public static boolean isBadGps() {
        // Scans from newest to oldest and reports good GPS at the first GPS-sourced entry younger
        // than LocalLocationService.getMinTimer() milliseconds; an empty cache counts as bad.
        for (int j = lastLocationList.size() - 1; j >= 0; j--) {
            GeoCoordinate coord = lastLocationList.get(j);
            if (coord.isGps() && (DateUtil.getMillis() - coord.getTimer()) < LocalLocationService.getMinTimer()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否为坏位置
     *
     * @return
     */
    public static boolean isBadLocation() {
        // With no positive threshold the location is never judged bad.
        if (maxAutoPlayDist > 0) {
            int badLocationNum = 0;
            for (int j = 0; j < lastLocationList.size(); j++) {
                if (maxAutoPlayDist < lastLocationList.get(j).getAccuracy()) {
                    badLocationNum++;
                }
            }
            //缓存的位置全部不准时为坏位置
            if (badLocationNum == maxCacheNum) {
                return true;
            }
        }
        return false;
    }

    public static int getBadAccuracy() {
        // Accuracy of the newest cached position, or 0 when the cache is empty.
        return lastLocationList.size() < 1 ? 0 : lastLocationList.get(lastLocationList.size() - 1).getAccuracy();
    }

    public static int getAutoPlayDist() {
        // Once a positive value has been resolved it is returned from the cache without touching
        // the file system again.
        if (maxAutoPlayDist > 0) {
            return maxAutoPlayDist;
        }
        // Looks in the foot folder for a subdirectory named "ap_" followed by a number and uses
        // that number, so "ap_80" gives 80. The first match in listFiles order wins, and that
        // order is not specified.
        String footPath = DefinitionAdv.getFootfolder();
        File dir = new File(footPath);

        File[] file = dir.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                if (file[i].isDirectory() && file[i].getName().startsWith("ap_")) {
                    String s = file[i].getName().substring(3);
                    // An unparsable suffix leaves the value unchanged, but the break below still
                    // ends the search.
                    try {
                        maxAutoPlayDist = Integer.parseInt(s);
                    } catch (Exception ex) {

                    }

                    break;
                }
            }
        }

        // Falls back to 60 when the folder cannot be listed, no matching directory exists, or the
        // parsed number is below 1. Because 60 is positive, later calls return it from the cache.
        if (maxAutoPlayDist < 1) {
            maxAutoPlayDist = 60;
        }
        return maxAutoPlayDist;
    }

    private Timer timer;
    /**
     * Created with the service on the main thread, so background code posts here to release the
     * lock. msg.what is reused as the delay in milliseconds: 0 releases at once and 1000 releases
     * one second later.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int iSetDelay = msg.what;
            MyApp.saveLog("handler called iSetDelay = " + iSetDelay, "autoTourControl.log");

            setSpeakStatus(false, iSetDelay);
        }
    };
    private String TAG = "FloatWindowService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        GenUtil.print(TAG, "FloatWindowService onStartCommand");

        // Runs on the Timer's own thread, first at once and then every 3000 ms. The action string
        // it passes is only written to the log.
        TimerTask autoLoopTask = new TimerTask() {

            @Override
            public void run() {
                autoTourControlInit(MyApp.strAutoLoop);
            }
        };

        if (timerAutoTour == null) {
            timerAutoTour = new Timer();
            timerAutoTour.scheduleAtFixedRate(autoLoopTask, 0, 3000);
        }

        // Re-read on every start command, so a changed preference takes effect on the next start.
        setplayRadio = getSharedPreferences("ifremind", Context.MODE_PRIVATE).getInt("range_play", 20);

        registerBoradcastReceiver();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; that exception is caught so
        // that the timers below are still cancelled.
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both timer and timerAutoTour are cancelled here.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerAutoTour != null) {
            timerAutoTour.cancel();
            timerAutoTour = null;
        }
        super.onDestroy();
    }

    /**
     * Linear search by id; true when any entry matches.
     */
    public static boolean containsSceneTip(int id) {
        for (int i = 0; i < sceneTipList.size(); i++) {
            if (sceneTipList.get(i).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans backwards and removes only the last entry with a matching id.
     */
    public static void removeSceneTip(int id) {
        for (int i = sceneTipList.size() - 1; i >= 0; i--) {
            if (sceneTipList.get(i).getId() == id) {
                sceneTipList.remove(i);
                break;
            }
        }
    }

    /**
     * Both actions trigger the same control pass as a timer tick, so the busy flag also throttles
     * broadcast-driven passes.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(MyApp.strBorderPlayCast);
        myIntentFilter.addAction(MyApp.strDownloadFinish);
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MyApp.saveLog("mBroadcastReceiver called", "autoTourControl.log");
            String action = intent.getAction();
            MyApp.saveLog("触发 action = " + action, "autoTourControl.log");

            // Broadcasts arrive on the main thread, so the precondition checks run there and only
            // AutoTourTask moves work off it.
            autoTourControlInit(action);

        }
    };
    private long lastTimer = 0;

    private void autoTourControlInit(String action) {
        MyApp.saveLog("--------------------------  播报控制开始 bSpeakServiceStatus=" + getSpeakServiceStatus() + " action＝" + action, "autoTourControl.log");
        // While busy, the only action is the stale-lock check: 300 * 1000 ms is five minutes,
        // after which the flag is cleared so the next tick can run.
        if (getSpeakServiceStatus()) {
            MyApp.saveLog("进行中，返回", "autoTourControl.log");
            if (System.currentTimeMillis() - lastTimerSetStatus > 300 * 1000) {
                //状态超过5分钟未重置时强制重置
                setSpeakServiceStatus(false);
            }
        } else {
            // The lock is taken and timestamped before any check, which is why every early return
            // in autoTourControl must release it with a zero delay.
            setSpeakStatus(true, 0);
            lastTimerSetStatus = System.currentTimeMillis();
            autoTourControl();
        }
    }

    private void autoTourControl() {
        // Preconditions are checked in order: GPS enabled, guide screen entered, auto-play on,
        // speech utility present, rough location ready, no analog play, no call or recording, and
        // nothing already playing.
        if (!GeoUtils.gpsIsOpen()) {
            MyApp.saveLog(" gps Is not Open ", "autoTourControl.log");
            setSpeakStatus(false, 0);
            return;
        }

        MyApp.saveLog("NewGuidMapActivity_SdkMapNew.getEnterGuideUI()=" + NewGuidMapActivity_SdkMapNew.getEnterGuideUI(), "autoTourControl.log");
        if (!NewGuidMapActivity_SdkMapNew.getEnterGuideUI()) {
            setSpeakStatus(false, 0);
            return;
        }

        //判断是否是自动播报
        boolean isAutoPlay = GlobalParam.getAppAutoPlay();

        MyApp.saveLog("检查是否是自动播报  isAutoPlay=" + isAutoPlay, "autoTourControl.log");
        if (!isAutoPlay) {
            setSpeakStatus(false, 0);
            return;
        }

        if (SpeechUtility.getUtility() == null) {
            MyApp.saveLog("SpeechUtility.getUtility() is null, returned ", "autoTourControl.log");
            setSpeakStatus(false, 0);
            return;
        } else {
            MyApp.saveLog("SpeechUtility.getUtility() passed ", "autoTourControl.log");
        }

        MyApp.saveLog("检查位置是否定位成功 粗略位置就可以", "autoTourControl.log");
        // 检查位置是否定位成功
        if (!GlobalParam.getInstance().locationReady_rough()) {
            MyApp.saveLog("检查位置是否定位成功 粗略位置就可以 - 不成功", "autoTourControl.log");
            setSpeakStatus(false, 0);
            return;
        }

        MyApp.saveLog("是否启动模拟播报 isAnalogPlay=" + NewGuidMapActivity_SdkMapNew.isAnalogPlay, "autoTourControl.log");
        // 模拟播报时不进行自动播报
        if (NewGuidMapActivity_SdkMapNew.isAnalogPlay) {
            setSpeakStatus(false, 0);
            return;
        }

        MyApp.saveLog("test1", "autoTourControl.log");
        // 判断是否拨打和接听电话,开启录音模式跳过
        if (GlobalParam.isCallPhoneStatus == true || MyApp.getInstance().recordingMode == true) {
            MyApp.saveLog("过滤条件， 拨打或接听电话,开启录音模式跳过...   GlobalParam.isCallPhoneStatus "
                    + GlobalParam.isCallPhoneStatus + "  MyApp.getInstance().recordingMode " + MyApp.getInstance().recordingMode, "autoTourControl.log");

            setSpeakStatus(false, 0);
            return;
        }

        MyApp.saveLog("test2", "autoTourControl.log");
        if (MyApp.getInstance().isMediaPlaying()) {
            MyApp.saveLog(" 正在进行播报，直接跳过自动播报 ", "autoTourControl.log");
            setSpeakStatus(false, 0);
            return;
        }

        MyApp.saveLog("test3", "autoTourControl.log");
        MyApp.saveLog("test4", "autoTourControl.log");
        GlobalParam.checkAutoPlayStatus();

        //开始进行自动播报工作
        AutoTourTask autoTourTask = new AutoTourTask();
        // The random string only tags this run in the log: doInBackground stores it and
        // onPostExecute writes it out.
        Object[] arrObjects = new Object[1];
        arrObjects[0] = "" + Math.random();

        MyApp.saveLog("test4 arrObjects[0] " + arrObjects[0], "autoTourControl.log");
        // doInBackground runs off the main thread and onPostExecute runs back on it.
        autoTourTask.execute(arrObjects);
    }

    /**
     * Each normal return posts exactly one message to the handler so that the busy flag gets
     * released: 1000 after a border announcement, 0 for stale GPS or an empty fence result, and
     * 1000 or 0 at the end depending on updatePlayList.
     */
    class AutoTourTask extends AsyncTask<Object, Object, Object> {
        String strObject0 = "";

        @Override
        protected Object doInBackground(Object[] objects) {
            strObject0 = (String) objects[0];
            MyApp.saveLog("SpeechUtility.getUtility().checkServiceInstalled()= " +
                    SpeechUtility.getUtility().checkServiceInstalled(), "autoTourControl.log");
            MyApp.saveLog("MyApp.checkNetworkStatus()= " +
                    MyApp.checkNetworkStatus(), "autoTourControl.log");

            // The border check is skipped only when there is neither an installed TTS service nor
            // a network, which is network status 0; spot playback still continues below.
            if (!SpeechUtility.getUtility().checkServiceInstalled() && MyApp.checkNetworkStatus() == 0) {
                // 没有tts也没有网络时跳过边界控制
                MyApp.saveLog("tts 没有 + 没有网络, 边界控制做不了了， 就跳过去了 ", "autoTourControl.log");
            } else {
                boolean isBorderPlay = false;
                //判断是否播报边界控制
                if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_Single_Mode) {
                    if (GlobalParam.getInstance().getAppMainSceneType() == 0) {
                        MyApp.setCityModeRadius();
                        isBorderPlay = MyApp.autoCityPlayMode();
                        MyApp.saveLog("播报边界控制   city mode called", "autoTourControl.log");
                    } else if (GlobalParam.getInstance().getAppMainSceneType() == 2) {
                        isBorderPlay = MyApp.autoScenePlayMode();
                    }
                } else {
                    MyApp.setCityModeRadius();
                    isBorderPlay = MyApp.autoWorldPlayMode();
                }

                MyApp.saveLog("播报边界控制  isBorderPlay=" + isBorderPlay, "autoTourControl.log");

                isLastBorderPlay = isBorderPlay;
                MyApp.saveLog("isBorderPlay=" + isBorderPlay, "bSpeakServiceStart.log");
                // A border announcement takes precedence: spot playback is skipped for this pass
                // and the lock is released one second later.
                if (isBorderPlay) {
                    //边界播报时设置TTS引擎播报状态
                    MyApp.setBorderPlayTts(true);
                    MyApp.saveLog("播报边界而已", "autoTourControl.log");
                    iBorderPlayCnt++;
                    Message msg = new Message();
                    msg.what = 1000;
                    handler.sendMessage(msg);
                    return false;
                } else {
                    MyApp.saveLog("不是播报边界，继续", "autoTourControl.log");
                }
            }


            long timersNow = DateUtil.getMillis();
            // Only walking mode stops on stale GPS, meaning the last GPS time is more than 30 000
            // ms old; in other modes the pass continues without a recent GPS position.
            if ((timersNow - GlobalParam.getInstance().getLastGpsTimer()) > 30 * 1000
                    && GlobalParam.isWalkMode()) {
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);

                MyApp.saveLog("在景区里面,但是gps工作不正常,自动播报不要继续", "autoTourControl.log");
                return false;
            }


            MyApp app = MyApp.getInstance();
            iTestCount++;

            MyApp.saveLog("找到符合播报条件的景点+景区列表", "autoTourControl.log");
            List<ITourData> iTourDataList;
            //是否判断位置在景区内
            if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode) {
                MyApp.saveLog("call FenceTool.getPointPlayList() before", "autoTourControl.log");
                iTourDataList = FenceTool.getPointPlayList();
                MyApp.saveLog("call FenceTool.getPointPlayList() after", "autoTourControl.log");
                if (iTourDataList == null) {
                    MyApp.saveLog("iTourDataList!=null", "autoTourControl.log");
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    return false;
                }
                MyApp.saveLog("==========> FenceTool.getPointPlayList start ", "autoTourControl.log");
                Log.e("FenceTool", "==========> FenceTool.getPointPlayList start ");

                MyApp.saveLog("==========> FenceTool.getPointPlayList start size=" + iTourDataList.size(), "autoTourControl.log");
                Log.e("FenceTool", "==========> FenceTool.getPointPlayList start size=" + iTourDataList.size());
            } else {
                iTourDataList = MyApp.getITourDataList();
            }

            Log.e("listtag", "-----》 AutoTourTask app.getPointPlayList started ");
            MyApp.saveLogAbsolute("-----》 AutoTourTask app.getPointPlayList started ", "autoTourControl.log");

            // Candidates are converted to PointTags and handed to the app. A true result from
            // updatePlayList is counted in iSpotPlayCnt and holds the lock for another 1000 ms; a
            // false result releases it at once.
            ArrayList<PointTag> pointPlayList = app.getPointPlayList(iTourDataList);
            Log.e("listtag", "-----》 AutoTourTask pointPlayList.size() " + pointPlayList.size());
            MyApp.saveLogAbsolute("-----》 AutoTourTask pointPlayList.size() " + pointPlayList.size() + " " + iTestCount, "autoTourControl.log");

            app.changeTagList(pointPlayList);
            MyApp.saveLogAbsolute("-----》 AutoTourTask after app.changeTagList(pointPlayList)", "autoTourControl.log");

            int iDelay;
            boolean bRtn = app.updatePlayList();
            if (bRtn) {
                iSpotPlayCnt++;
                iDelay = 1000;
            } else {
                iDelay = 0;
            }
            Message msg = new Message();
            msg.what = iDelay;
            handler.sendMessage(msg);
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            //线程执行的任务都完成后会自动调用本方法
            super.onPostExecute(o);
            MyApp.saveLogAbsolute("-----888888888888888888》 onPostExecute AutoTourTask is done " + strObject0, "autoTourControl.log");
        }

    }

    /**
     * Runs the same list pipeline as AutoTourTask but skips the border and GPS-freshness checks
     * and posts no handler message, so it neither takes nor releases the busy flag.
     */
    public class AutoTourTaskRunnable implements Runnable {

        @Override
        public void run() {
            MyApp app = MyApp.getInstance();
            iTestCount++;

            List<ITourData> iTourDataList;
            //是否判断位置在景区内
            if (GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode) {
                iTourDataList = FenceTool.getPointPlayList();
                if (iTourDataList == null) {
                    return;
                }

                MyApp.saveLog("==========> FenceTool.getPointPlayList start ", "autoTourControl.log");
                Log.e("FenceTool", "==========> FenceTool.getPointPlayList start ");
                // This second FenceTool call feeds only the size written to the log; the loop
                // below logs the first result.
                List<ITourData> list = FenceTool.getPointPlayList();
                MyApp.saveLog("==========> FenceTool.getPointPlayList start size=" + list.size(), "autoTourControl.log");
                Log.e("FenceTool", "==========> FenceTool.getPointPlayList start size=" + list.size());
                if (list == null) {
                    return;
                }
                for (int i = 0; i < iTourDataList.size(); i++) {
                    Log.e("FenceTool", " FenceTool.getPointPlayList " + i + "  " + iTourDataList.get(i).getTourName());
                    MyApp.saveLog(" FenceTool.getPointPlayList " + i + "  " + iTourDataList.get(i).getTourName(), "autoTourControl.log");
                }
            } else {
                iTourDataList = MyApp.getITourDataList();
            }

            Log.e("listtag", "-----》 AutoTourTask iTourDataList.size() " + iTourDataList.size());
            MyApp.saveLogAbsolute("-----》 AutoTourTask iTourDataList.size() " + iTourDataList.size() + " " + iTestCount, "autoTourControl.log");
            ArrayList<PointTag> pointPlayList = app.getPointPlayList(iTourDataList);
            Log.e("listtag", "-----》 AutoTourTask pointPlayList.size() " + pointPlayList.size());
            MyApp.saveLogAbsolute("-----》 AutoTourTask pointPlayList.size() " + pointPlayList.size() + " " + iTestCount, "autoTourControl.log");

            app.changeTagList(pointPlayList);

            boolean bRtn = app.updatePlayList();
            if (bRtn) {
                iSpotPlayCnt++;

            }
        }
    }


    /**
     * 判断是否在Home界面里
     *
     * @return
     */
    public static boolean isHome() {
        // Treats the app as in the background when the top activity of the most recent running
        // task belongs to another package. Since API 21, getRunningTasks returns only the caller's
        // own tasks.
        ActivityManager mActivityManager = (ActivityManager) MyApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        String pkgName = MyApp.getInstance().getPackageName();
        return !pkgName.equalsIgnoreCase(rti.get(0).topActivity.getPackageName()) ? true : false;
    }

    /**
     * Every change is also written to the control log, whether it is applied immediately or from a
     * delayed post.
     */
    public static void setSpeakServiceStatus(boolean bStatus) {
        bSpeakServiceStatus = bStatus;
        MyApp.saveLogAbsolute("-----》 setSpeakServiceStatus set to  " + bSpeakServiceStatus, "autoTourControl.log");
    }

    public static boolean getSpeakServiceStatus() {
        return bSpeakServiceStatus;
    }


    /**
     * Holds the class lock for each tick. While another app is on top it only records home mode.
     * Otherwise it raises lastTimer to GlobalParam's timestamp and resets it to now when the two
     * differ by more than 10 s; for example, lastTimer 0, GlobalParam 5000 and now 20000 gives
     * 5000 and then 20000.
     */
    class RefreshTask extends TimerTask {

        @Override
        public void run() {

            synchronized (FloatWindowService.class) {
                // The shake listener is started again on every tick, whether or not the app is in
                // front.
                MyApp.getInstance().startShakeListener();
                if (isHome()) {
                    lastHomeMode = true;
                } else {
                    GlobalParam gp = GlobalParam.getInstance();
                    if (lastTimer < gp.getLastTimer()) {
                        lastTimer = gp.getLastTimer();
                    }

                    long timer = DateUtil.getMillis();

                    if (Math.abs(timer - lastTimer) > 10000) {
                        lastTimer = timer;
                    }


                    //上次为home模式，定位成功计数置零
                    if (lastHomeMode) {
                        TracePointFilter.locationSuccessNum = 0;
                    }

                    lastHomeMode = false;
                }
            }
        }
    }


    /**
     * Set while another app is in front and cleared on the next in-app tick, so
     * TracePointFilter.locationSuccessNum is zeroed once per return from the background.
     */
    private boolean lastHomeMode = false;
}
