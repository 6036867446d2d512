/*
 * A launch screen that picks when to load home-page data, loads it, prefetches its images and then
 * opens MainActivity. Loading starts on the first Wi-Fi location broadcast, or after an 8-second
 * fallback if none comes. startLoadHomePage reads a cache file younger than two hours, or else
 * fetches from the server, and passes the resulting list of lists to initIndexPagePictures, which
 * queues the images still missing into downList. The activity leaves as soon as nothing is queued,
 * or when the last queued image is reported by broadcast, or when a six-second timer fires. If
 * neither server nor cache gives data, an error overlay is shown whose click restarts the load,
 * and the flags isLoadData and isDownFinish keep loading and leaving from being triggered twice.
 */
package com.zaltaria.tytx.total;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.NewGuidMapActivity_SdkMapNew;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.happytour.utils.DebugTool;
import com.zaltaria.tytx.runnable.DownImageObject;
import com.zaltaria.tytx.runnable.NewImageDownloadRunnable;
import com.zaltaria.tytx.service.AmapWifiInfo;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.total.download.DownloadDataBaseObject;
import com.zaltaria.tytx.total.download.DownloadService;
import com.zaltaria.tytx.total.fragment.DownloadAdapter;
import com.zaltaria.tytx.total.fragment.MainActivityDataReturn;
import com.zaltaria.tytx.total.model.CityObject;
import com.zaltaria.tytx.total.model.RecommendObject;
import com.zaltaria.tytx.total.model.RouteObject;
import com.zaltaria.tytx.total.model.SceneObject;
import com.zaltaria.tytx.total.model.ThemePlayObject;
import com.zaltaria.tytx.total.model.TopRecommendObject;
import com.zaltaria.tytx.total.model.UserObject;
import com.zaltaria.tytx.total.network.GetAllDataAsyncTask;
import com.zaltaria.tytx.total.network.LoginAsyncTask;
import com.zaltaria.tytx.total.network.ServerConnectionReturn2;
import com.zaltaria.tytx.trace.TraceCollection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 程序启动欢迎界面
 */
public class WorldVersionSplashActivity extends MyActivity {

    /**
     * Name of the serialized home-data file under the app cache path. startLoadHomePage checks its
     * age, saveObject writes it, and the retry click deletes it so the next load must go to the
     * server.
     */
    public static final String cacheName = "index_data";

    /**
     * Sent to MainActivity as an extra. It is set true by a non-empty server result or by
     * loadCache reading any non-null list.
     */
    private boolean isGetNewData = false; //得到新数据标记
    /**
     * Set only in loginFailed inside tryToLogin, then forwarded to MainActivity.
     */
    private boolean isNeedReLogin = false;

    /**
     * Created with the activity on the main thread. It runs the 8-second load fallback and the
     * retry delays.
     */
    private final Handler handler = new Handler();

    /**
     * Handles the two actions added in registerBoradcastReceiver: a location fix starts the
     * home-page load at most once, and an image broadcast removes one finished download.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after finish() are dropped, so a late one can neither start a
            // load nor navigate again.
            if (WorldVersionSplashActivity.this.isFinishing()) {
                return;
            }
            String action = intent.getAction();
            DebugTool.getElapseTime("收到 广播。。。" + action);
            if (action.equals("AmapWifiLocationAction")) {
                DebugTool.getElapseTime("收到 定位成功广播。。。");
                Log.e("zzy", "收到 定位成功广播。。。");
                // The 8-second fallback in initData may have started the load already; isLoadData
                // stops a second start.
                if (!isLoadData) {
                    isLoadData = true;
                    startLoadHomePage();
                }
            } else if (action.equals("NewImageDownAction")) {
                // The URL is matched case-insensitively against downList entries in
                // downImageFinish.
                String downUrl = intent.getStringExtra("NewImageDownActionUrl");
                DebugTool.getElapseTime("downUrl=" + downUrl);
                downImageFinish(downUrl);
            }
        }
    };
    /**
     * Set by whichever comes first, the last download broadcast or the six-second TimerTask, so
     * the other path does not navigate again.
     */
    boolean isDownFinish = false;

    /**
     * Never reset: the first back press only shows a toast, and every later press quits the
     * application.
     */
    private int backPressCount = 0;
    boolean isLoadData = false;
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms. A cache file last modified within this window is tried
     * before the network.
     */
    long ExpiredTimer = 2 * 60 * 60 * 1000L; //缓存有效时间2小时

    /**
     * The six-second download fallback from startDownImage, cancelled in onDestroy.
     */
    Timer timer;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
        }
        // Must run before any error overlay is built, because the download grid sizes its cells
        // from smallGridWidthAndHeight.
        measureGrid();
        // Region and country data load in the background; nothing here waits for the task to
        // finish.
        new SceneReadTask().execute(new Object[1]);
        DebugTool.StartTime();
        MyApp.getInstance().initSystemParam();
        // The receiver is registered before startWifiLocation, so a location broadcast sent soon
        // after the start still arrives.
        registerBoradcastReceiver();
        MyApp.startWifiLocation(this);
        DebugTool.getElapseTime("startWifiLocation called ");
        GlobalParam.getInstance().setScenicAreaRecordFoots(false);
        setContentView(R.layout.activity_worldversionsplash);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        GlobalParam.initialShowSpots(this);

        // Schedules the fallback that loads even without a location fix.
        initData();
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("NewImageDownAction");
        myIntentFilter.addAction("AmapWifiLocationAction");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Removes the first downList entry whose URL matches. When the list becomes empty, the first
     * such moment opens MainActivity. Example: three queued images need three matching broadcasts,
     * and the third brings the size to 0 and navigates. A null URL is ignored.
     */
    private void downImageFinish(String url) {

        if (url == null) {
            return;
        }
        for (int i = 0; i < downList.size(); i++) {
            if (downList.get(i).downUrl.equalsIgnoreCase(url)) {
                downList.remove(i);
                break;
            }
        }

        Log.e("newTest3", "downImageFinish  www：" + downList.size());
        if (downList.size() < 1 && !isDownFinish) {
            isDownFinish = true;
            gotoMainActivity();
        }
    }


    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; the catch keeps onDestroy
        // from failing.
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cancelling stops the six-second fallback from firing after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressCount == 0) {
                backPressCount++;
                Toast.makeText(this, getString(R.string.app_exit_info), Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // After quitApplication the event still goes on to super.onKeyDown.
                MyApp.getInstance().quitApplication();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the Timer's own thread six seconds after downloads start. It leaves even if images
     * are still pending, so a slow download cannot hold the splash screen.
     */
    private TimerTask getTimerTask() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (!isDownFinish) {
                    gotoMainActivity();
                    isDownFinish = true;
                }
            }
        };
        return task;
    }

    /**
     * Every route out of the splash ends here: the download broadcast, the timer, the empty-queue
     * case and all three login outcomes. The isFinishing check stops a second call from starting
     * MainActivity again. The empty animations make the switch appear without a transition.
     */
    private void gotoMainActivity() {
        if (!isFinishing()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isGetNewData", isGetNewData);
            intent.putExtra("isNeedReLogin", isNeedReLogin);
            startActivity(intent);
            overridePendingTransition(R.anim.empty, R.anim.empty);
            finish();
        }
    }

    private void initData() {
        NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);
        // If no location broadcast has started the load within 8000 ms, the load starts anyway.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isLoadData) {
                    Log.e("GMap", "initData call startLoadHomePage ... ");
                    startLoadHomePage();
                }

            }
        }, 8000);
    }

    /**
     * isLoadData is set first, so the receiver and the fallback runnable won't start a parallel
     * load. Example: a cache file modified 30 minutes ago is 1,800,000 ms old, which is below
     * 7,200,000, so loadCache is tried. If it returns true, no network request is made; otherwise
     * the server fetch follows.
     */
    public void startLoadHomePage() {
        isLoadData = true;
        Log.e("GMap", "****startLoadHomePage ...");
        DebugTool.getElapseTime("****startLoadHomePage ...");

        String cachePath = MyApp.getInstance().getCachePath() + File.separator + cacheName;
        File file = new File(cachePath);
        if (file.exists()) {
            long timer = System.currentTimeMillis() - file.lastModified();
            Log.e("GMap", "cachePath " + cachePath + " timer " + timer);
            if (timer < ExpiredTimer) {
                boolean bTmp = loadCache();
                if (bTmp)
                    return;
            }
        }
        // The result arrives in the callback below, which either caches and uses the server lists
        // or falls back to the cache.
        GetAllDataAsyncTask getAllDataAsyncTask = new GetAllDataAsyncTask(MyApp.getInstance().getMonth(), new ServerConnectionReturn2() {

            @Override
            public void ServerConnectionReturn2(Object result) {
                MainActivityDataReturn mainActivityDataReturn = (MainActivityDataReturn) result;
                int status = mainActivityDataReturn.getStatus();
                MyApp.saveLogAbsolute("status=" + status + " " + MainActivityDataReturn.STATUS_OK, "amapwifi.log");
                DebugTool.getElapseTime("****ServerConnectionReturn2 called ...");
                if (status == MainActivityDataReturn.STATUS_OK) {
                    // Indices 0–7 hold the content lists and index 8, when present, an
                    // AmapWifiInfo with the position.
                    List<Object> lists = mainActivityDataReturn.getLists();
                    File file = new File(MyApp.getInstance().getCachePath());
                    file.delete();
                    DebugTool.getElapseTime("****ServerConnectionReturn2 lists.size()=" + lists.size());
                    // Both stay 0 when there is no location entry or it is null, which keeps the
                    // result out of the cache below.
                    double lat = 0, lng = 0;
                    if (lists.size() >= 9) {
                        AmapWifiInfo amapWifiInfo = (AmapWifiInfo) lists.get(8);
                        if (amapWifiInfo == null) {
                            DebugTool.getElapseTime("****ServerConnectionReturn2 amapWifiInfo is null");
                        } else {
                            DebugTool.getElapseTime("****ServerConnectionReturn2 amapWifiInfo.getLat()=" + amapWifiInfo.getLat());
                            DebugTool.getElapseTime("****ServerConnectionReturn2 amapWifiInfo.getLng()=" + amapWifiInfo.getLng());
                            lat = amapWifiInfo.getLat();
                            lng = amapWifiInfo.getLng();
                        }
                    }

                    boolean isDataAllNone = false;
                    int noneCount = 0;
                    // Requires at least eight entries, each a List; get(i) or the cast throws
                    // otherwise. If all eight are empty, the data counts as none.
                    for (int i = 0; i < 8; i++) {
                        List<Object> tmpList = (List<Object>) lists.get(i);
                        if (tmpList.size() == 0) {
                            noneCount++;
                        }
                    }
                    if (noneCount == 8) {
                        isDataAllNone = true;
                    }
                    Log.e("zhouxi", "626262:" + isDataAllNone);
                    // Both coordinates must be at least 0.01 away from zero before the result is
                    // cached, so a zero position always skips the cache. A result whose eight lists
                    // are all empty is never cached either, so the next start fetches again.
                    if (Math.abs(lat) < 0.01 || Math.abs(lng) < 0.01 || isDataAllNone) {
                        DebugTool.getElapseTime("**** 经纬度没有， 不保留 lists cache");
                    } else {
                        saveObject(lists, MyApp.getInstance().getCachePath(), cacheName);
                    }
                    // A result with all lists empty sets isGetNewData back to false, which leads
                    // to the error overlay below.
                    isGetNewData = true;
                    if (isDataAllNone) {
                        isGetNewData = false;
                    }
                    DebugTool.getElapseTime("****ServerConnectionReturn2 called 1 ...");
                    // With no data, nothing is queued and nothing navigates from here; only the
                    // error view follows.
                    if (!isDataAllNone) {
                        initIndexPagePictures(lists);
                    }
                } else {
                    // On a non-OK status the cache is read whatever its age, because loadCache
                    // does not check the two-hour limit.
                    isGetNewData = loadCache();
                }
                DebugTool.getElapseTime("****ServerConnectionReturn2 called 2...");
                if (!isGetNewData) {
                    loadNoNetWorkOrServerErrorView();
                }
            }
        }, null);
        getAllDataAsyncTask.execute();
    }

    /**
     * Makes sure the error layout is added to rl_main only once; later calls reuse the view
     * already attached.
     */
    private boolean isViewAdded;

    private LinearLayout ll_no_network;

    /**
     * Picks the layout by connectivity: view_network_error2 when a network is present,
     * view_network_error otherwise. With a network, it also lists the regions already downloaded
     * in a three-column grid and wires a button to the full list.
     */
    private void loadNoNetWorkOrServerErrorView() {
        View view;
        if (MyApp.checkNetworkStatus() > 0) {
            view = LayoutInflater.from(this).inflate(R.layout.view_network_error2, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.view_network_error, null);
        }
        RelativeLayout rl_main = (RelativeLayout) findViewById(R.id.rl_main);
        if (!isViewAdded) {
            rl_main.addView(view);
            isViewAdded = true;
        } else {
            // On repeat calls the freshly inflated view is dropped and the attached one is looked
            // up by id instead.
            view = findViewById(R.id.ll_no_network);
        }
        view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        ll_no_network = (LinearLayout) view.findViewById(R.id.ll_no_network);
        if (MyApp.checkNetworkStatus() > 0) {
            Button btn_download = (Button) view.findViewById(R.id.btn_download);
            btn_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), SingleVersionListActivity.class);
                    startActivity(intent);
                }
            });
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_download);
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            List<DownloadDataBaseObject> allObjects = DownloadService.getDownloadList();
            List<DownloadDataBaseObject> isDownloadObjects = new ArrayList<>();

            // Only entries whose isDownload() is true are shown.
            for (int i = 0; i < allObjects.size(); i++) {
                DownloadDataBaseObject downloadDataBaseObject = allObjects.get(i);
                if (downloadDataBaseObject.isDownload()) {
                    isDownloadObjects.add(downloadDataBaseObject);
                }
            }

            if (isDownloadObjects.size() > 0) {
                DownloadAdapter downloadAdapter = new DownloadAdapter(isDownloadObjects, this, smallGridWidthAndHeight, 50);
                recyclerView.setAdapter(downloadAdapter);
                // The height is capped at two rows, each one cell plus 50 dp. Example: a 300 px
                // cell and 50 dp = 150 px give 450 px per row, so 900 px for four or more items.
                if (isDownloadObjects.size() > 3) {// 表示有两行数据
                    recyclerView.getLayoutParams().height = (smallGridWidthAndHeight + dp2Px(50)) * 2;
                } else {
                    recyclerView.getLayoutParams().height = smallGridWidthAndHeight + dp2Px(50);
                }
            } else {
                // With nothing downloaded, the whole download section is hidden.
                RelativeLayout rl_download_scene = (RelativeLayout) findViewById(R.id.rl_download_scene);
                rl_download_scene.setVisibility(View.GONE);
            }
        }

        // With a network, retry deletes the cache file to force a server fetch, restarts location,
        // clears isLoadData and schedules startLoadHomePage after 8000 ms. Without a network, the
        // overlay is hidden for 500 ms and shown again, so the tap gets visible feedback.
        ll_no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApp.checkNetworkStatus() > 0) {
                    String cachePath = MyApp.getInstance().getCachePath() + File.separator + cacheName;
                    File file = new File(cachePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    ll_no_network.setVisibility(View.GONE);
                    MyApp.startWifiLocation(WorldVersionSplashActivity.this);
                    isLoadData = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startLoadHomePage();
                        }
                    }, 8000);
                } else {
                    ll_no_network.setVisibility(View.GONE);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ll_no_network.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            }
        });
        ll_no_network.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the serialized list of lists. It returns true only when there are more than two
     * entries and index 1 (recommendations) is non-empty, and then the images are already being
     * prepared. Any non-null read sets isGetNewData true, even when false is returned, for example
     * for nine lists with an empty index 1.
     */
    private boolean loadCache() {
        Log.e("GMap", "loadCache ");
        List<Object> lists = (List<Object>) getObject( MyApp.getInstance().getCachePath(),  cacheName);
        if (lists != null) {
            isGetNewData = true;
            if (lists.size() > 2) {
                List<RecommendObject> tmpList = (List<RecommendObject>) lists.get(1);
                if (tmpList != null && tmpList.size() > 0) {
                    Log.e("GMap", "initIndexPagePictures ");
                    initIndexPagePictures(lists);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Downloads still pending. initIndexPagePictures fills it through addDownTask, and
     * downImageFinish empties it as broadcasts arrive.
     */
    public List<DownImageObject> downList = new ArrayList<>();
    /**
     * Gets the md5 of every image object built in getImageDownObject, including those not queued.
     */
    private List<String> md5s = new ArrayList<>();

    /**
     * A null or empty list goes the login route instead. Otherwise it keeps 2 top items, 5
     * recommendations, 6 cities and 6 themes. Theme images go straight to loadMidImageUnlimted,
     * while the other three groups are queued for download. getSomeList clears the originals, so
     * indices 0–3 of lists are emptied; in the server path saveObject runs earlier, so the file
     * keeps the full data.
     */
    private void initIndexPagePictures(List<Object> lists) {
        if (lists == null || lists.size() <= 0) {
            tryToLogin();
            return;
        }

        List<TopRecommendObject> topRecommendObjectList = (List<TopRecommendObject>) lists.get(0);
        List<RecommendObject> recommendObjectList = (List<RecommendObject>) lists.get(1);
        List<CityObject> cityObjectList = (List<CityObject>) lists.get(2);
        List<ThemePlayObject> themePlayObjectList = (List<ThemePlayObject>) lists.get(3);
        topRecommendObjectList = (List<TopRecommendObject>) getSomeList(topRecommendObjectList, 2);
        recommendObjectList = (List<RecommendObject>) getSomeList(recommendObjectList, 5);
        cityObjectList = (List<CityObject>) getSomeList(cityObjectList, 6);
        themePlayObjectList = (List<ThemePlayObject>) getSomeList(themePlayObjectList, 6);
        List<String> imgList = new ArrayList<String>();
        getImageNameString(imgList, themePlayObjectList);
        for (String string : imgList) {
            MyApp.getInstance().loadMidImageUnlimted(string, null, true, null);
        }
        downList.clear();
        Log.e("newTest3", "topRecommendObjectList\t");

        getImageDownObject(topRecommendObjectList);
        Log.e("newTest3", "recommendObjectList\t");
        getImageDownObject(recommendObjectList);
        Log.e("newTest3", "cityObjectList\t");
        getImageDownObject(cityObjectList);
        startDownImage();
    }

    /**
     * With nothing to fetch, MainActivity opens at once. Otherwise the six-second timer is armed
     * before any task starts, so the fallback applies even if every task stalls.
     */
    private void startDownImage() {
        if (downList.size() < 1) {
            Log.e("newTest3", "无图片下载异常\t");

            gotoMainActivity();
        } else {
            timer = new Timer();
            timer.schedule(getTimerTask(), 6 * 1000);
            for (int i = 0; i < downList.size(); i++) {
                Log.e("newTest3", downList.get(i).downUrl + "  path " + downList.get(i).savePath);
                DebugTool.getElapseTime(downList.get(i).downUrl + "  path " + downList.get(i).savePath);
                NewImageDownloadRunnable.startTask(downList.get(i).downUrl, downList.get(i).savePath);
            }
        }
    }

    private int smallGridWidthAndHeight;

    /**
     * Sets the grid cell size from the screen width less both side margins, divided by three.
     * Example: a 1080 px screen with a 30 px margin gives (1080 − 60) / 3 = 340 px.
     */
    private void measureGrid() {
        float margin = getResources().getDimension(R.dimen.card_left_right_margin);
        float small = (screenWidth() - 2 * margin) / 3;
        float f = (screenWidth() - 2 * margin) / 2;
        smallGridWidthAndHeight = (int) small;
    }

    /**
     * Returns a new list holding the first count elements, or all of them if there are fewer, then
     * clears old. Example: 8 items with count 5 return 5, and old ends up empty.
     */
    private List<? extends Object> getSomeList(List<? extends Object> old, int count) {
        List<Object> list = new ArrayList<>();
        if (count <= old.size()) {
            for (int i = 0; i < count; i++) {
                list.add(old.get(i));
            }
        } else {
            list.addAll(old);
        }
        old.clear();
        return list;
    }

    /**
     * Collects one image identifier per element of the known model types; other types and null
     * images add nothing.
     */
    private void getImageNameString(List<String> toList, List<? extends Object> source) {

        if (toList == null || source == null) {
            return;
        }
        for (int i = 0; i < source.size(); i++) {
            Object object = source.get(i);
            String img = null;
            if (object instanceof TopRecommendObject) {
                TopRecommendObject topRecommendObject = (TopRecommendObject) object;
                img = topRecommendObject.image;
            } else if (object instanceof SceneObject) {
                SceneObject sceneObject = (SceneObject) object;
                img = sceneObject.getThumb_file_md5();
            } else if (object instanceof CityObject) {
                CityObject cityObject = (CityObject) object;
                img = cityObject.getThumb_file_md5();
            } else if (object instanceof ThemePlayObject) {
                ThemePlayObject themePlayObject = (ThemePlayObject) object;
                img = themePlayObject.thumb_file_md5;
            } else if (object instanceof RouteObject) {
                RouteObject routeObject = (RouteObject) object;
                img = routeObject.getThumb_file_md5();
            } else if (object instanceof RecommendObject) {
                img = ((RecommendObject) object).thumb_file_md5;
            }
            if (img != null) {
                toList.add(img);
            }
        }
    }

    /**
     * Skips null objects and URLs already queued, compared case-insensitively. An image whose
     * savePath file already exists is not queued, so images stored earlier don't hold up the
     * launch.
     */
    private void addDownTask(DownImageObject mDownImageObject) {
        if (mDownImageObject == null) {
            return;
        }
        for (int i = 0; i < downList.size(); i++) {
            if (downList.get(i).downUrl.equalsIgnoreCase(mDownImageObject.downUrl)) {
                return;
            }
        }
        String path = mDownImageObject.savePath;
        File file = new File(path);
        if (!file.exists()) {
            downList.add(mDownImageObject);
        }
    }

    /**
     * Builds each element's download object from its image field through
     * GlobalParam.createDownImageObject; a null result is skipped.
     */
    private void getImageDownObject(List<? extends Object> source) {
        if (source == null) {
            return;
        }
        for (int i = 0; i < source.size(); i++) {
            DownImageObject mDownImageObject = new DownImageObject();
            Object object = source.get(i);
            if (object instanceof TopRecommendObject) {
                TopRecommendObject topRecommendObject = (TopRecommendObject) object;
                mDownImageObject = GlobalParam.createDownImageObject(topRecommendObject.image);
            } else if (object instanceof SceneObject) {
                SceneObject sceneObject = (SceneObject) object;
                mDownImageObject = GlobalParam.createDownImageObject(sceneObject.getThumb_file_md5());
            } else if (object instanceof CityObject) {
                CityObject cityObject = (CityObject) object;
                mDownImageObject = GlobalParam.createDownImageObject(cityObject.getThumb_file_md5());
            } else if (object instanceof ThemePlayObject) {
                ThemePlayObject themePlayObject = (ThemePlayObject) object;
                mDownImageObject = GlobalParam.createDownImageObject(themePlayObject.thumb_file_md5);
            } else if (object instanceof RouteObject) {
                RouteObject routeObject = (RouteObject) object;
                mDownImageObject = GlobalParam.createDownImageObject(routeObject.getThumb_file_md5());
            } else if (object instanceof RecommendObject) {
                mDownImageObject = GlobalParam.createDownImageObject(((RecommendObject) object).thumb_file_md5);
            }
            if (mDownImageObject != null) {
                md5s.add(mDownImageObject.md5);
                addDownTask(mDownImageObject);
            }
        }
    }

    /**
     * Logged-in users log in again with the stored type, phone, password and device id. Every
     * outcome opens MainActivity: success first saves the returned user, failure sets
     * isNeedReLogin, and a network error changes nothing. Users who are not logged in go straight
     * on.
     */
    private void tryToLogin() {
        boolean isLogin = MyApp.getInstance().isLogin();
        if (isLogin) {
            UserObject userObject = MyApp.getInstance().getUserObject();
            int u_type = userObject.getU_type();
            String name = userObject.getUser_phone();
            String pw = userObject.getPw();
            LoginAsyncTask loginAsyncTask = new LoginAsyncTask(u_type, name, pw, MyApp.getInstance().getDeviceId_2());
            loginAsyncTask.setLoginInterface(new LoginAsyncTask.LoginInterface() {
                @Override
                public void netWorkError(int ret) {
                    gotoMainActivity();
                }

                @Override
                public void loginSuccess(final UserObject userObject) {
                    MyApp.getInstance().saveUserObject(userObject);
                    gotoMainActivity();
                }

                @Override
                public void loginFailed(int ret) {
                    isNeedReLogin = true;
                    gotoMainActivity();
                }
            });
            loginAsyncTask.execute();
        } else {
            gotoMainActivity();
        }
    }

    /**
     * Loads all regions and countries and gets the TraceCollection instance off the main thread.
     * It returns null and has no completion step.
     */
    class SceneReadTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... arrParams) {
            DataLoad.loadAllRegion();
            DataLoad.loadAllCountry();
            TraceCollection.getInstance();
            return null;
        }
    }

}
