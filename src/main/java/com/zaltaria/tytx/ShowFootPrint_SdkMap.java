/*
 * Shows one recorded footprint line as a list with a zoomable header, and lets the user edit it:
 * reorder, annotate, rotate, add photos, notes and recordings, and change the cover, icon and
 * title. onCreate looks the line up by its md5 and type and copies its folder to a backup. List
 * rows report taps by broadcast, and the receiver turns them into handler messages so
 * footLineEvent runs on the main thread. Edits are written to the line's files at once; on
 * leaving, quit compares the folder with the backup and offers to keep or restore it. Sharing
 * uploads the media and an index on a worker thread that reports through handlerup.
 */
package com.zaltaria.tytx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.stream.JsonReader;
import com.zaltaria.tytx.camera.CameraLib;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.dialog.CustomAlertDialog;
import com.zaltaria.tytx.dialog.RecordAudioDialog;
import com.zaltaria.tytx.forshare.ShareClient;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.happytour.utils.CameraUtil;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.GenUtil;
import com.zaltaria.tytx.happytour.utils.MD5Util;
import com.zaltaria.tytx.happytour.utils.RingPlayer;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.image.NewImageUtil;
import com.zaltaria.tytx.onekeyshare.OnekeyShare;
import com.zaltaria.tytx.pictureselector.PictureSelectActivity;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.NetWorkTools;
import com.zaltaria.tytx.trace.DateUtil;
import com.zaltaria.tytx.trace.TraceAction;
import com.zaltaria.tytx.trace.TraceCollection;
import com.zaltaria.tytx.trace.TraceLine;
import com.zaltaria.tytx.trace.TraceLineActivity;
import com.zaltaria.tytx.trace.TracePoint;
import com.zaltaria.tytx.ui.AsyncLoadAnimView;
import com.zaltaria.tytx.ui.CustomFootLineAdapter;
import com.zaltaria.tytx.ui.PullToZoomListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单个足迹展示
 */
public class ShowFootPrint_SdkMap extends BaseAppCompatActivity implements RingPlayer.OnStateChangedListener {
    String TAG = "ShowFootPrint_SdkMap";
    int spottype = 11;
    CustomFootLineAdapter footLineAdapter = null;
    String topname = null;
    /**
     * Static, so the static deleteItemOnly can reach them; each new instance overwrites them.
     * initDataSource sets actionList to currentTraceLine.actionList itself, so this field, the
     * line and the adapter work on one list object.
     */
    private static List<TraceAction> actionList = null;
    private static TraceLine currentTraceLine = null;
    private static TraceLine orginalTraceLine = null;
    /**
     * Position and event code of the last list tap reported by broadcast; -1 means none yet, and
     * footLineEvent does nothing until both are set. lastEventId also serves as the insertion
     * index for new notes, photos and recordings.
     */
    int lastEventId = -1;
    int lastEventType = -1;
    int lastEventId_all = -1;

    Bitmap autherBmp = null;
    /**
     * 0 sends crop results to the cover, 1 sends them to the user icon; set by modifyCover,
     * openAlbum and the camera button just before their activities return.
     */
    int singleImageType = 0;
    ImageView cover_image, btn_modify_cover;
    ImageView user_icon;
    TextView upingname;
    ImageView btn_modify_title;
    TextView txt_title;
    LinearLayout ll_save;
    ImageButton menu_back;
    TextView tv_footline_info;
    AlertDialog AlertDialog;
    Window localWindow;
    ImageView ivUser_icon;
    AnimationDrawable animationDrawable;
    boolean draweropen;
    int selectpoi;

    /**
     * animalopen 逐一播放状态
     */
    boolean animalopen = false;

    ArrayList<Integer> currentFootIndexList = new ArrayList<Integer>();
    int currentFootIndex = 0;

    /**
     * Progress text written by the share thread and read by handlerup when UPDATATEXT arrives.
     */
    String displaytext;
    /**
     * Raised by the progress dialog's cancel button and reset at the start of every share.
     */
    boolean sharebecancel;

    Dialog infoDialog;
    PullToZoomListView listView;
    /**
     * Main-thread side of the share upload: the worker thread in share posts these codes through
     * sendMessage, so dialogs and views are touched only here. Messages that arrive once the
     * activity is finishing are dropped.
     */
    Handler handlerup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case BeginUpdate:
                    // The progress dialog cannot be closed by back or an outside touch, so its
                    // cancel button is the only way out, and that button only raises sharebecancel
                    // for the upload loop to see before its next file.
                    dlgs = new AlertDialog.Builder(ShowFootPrint_SdkMap.this).create();
                    dlgs.setCanceledOnTouchOutside(false);
                    dlgs.setCancelable(false);
                    dlgs.show();
                    localWindow = dlgs.getWindow();

                    WindowManager.LayoutParams layoutParams = dlgs.getWindow().getAttributes();
                    layoutParams.dimAmount = 0.8f;
                    localWindow.setAttributes(layoutParams);
                    localWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                    localWindow.setContentView(R.layout.share_line_dialog);
                    localWindow.findViewById(R.id.progress);
                    upingname = (TextView) localWindow.findViewById(R.id.upingname);
                    Button cancel = (Button) localWindow.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sharebecancel = true;
                            dlgs.cancel();

                        }
                    });
                    break;

                // upingname exists only after BeginUpdate has built the dialog; share always posts
                // BeginUpdate first, and one handler processes its messages in the order sent.
                case UPDATATEXT:
                    upingname.setText(displaytext);
                    break;
                // shareurl is assigned by the worker before it posts SHARE.
                case SHARE:
                    GlobalParam.tourDataUpdate(GlobalParam.Upload_Foot_Share);
                    showShare(shareurl);
                    break;
                case SHAREFAL:
                    Toast.makeText(ShowFootPrint_SdkMap.this, getResources().getString(R.string.sharefail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };
    AlertDialog gpsfalseDialog;
    EditText not_text;
    /**
     * Main-thread dispatcher for list events and load completions: 1014 and 1015 come from
     * mBroadcastReceiver, 1900 from asynLoadJsonObject and 1901 from ImageAddTask after pictures
     * were inserted.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Codes 0 and 1 both open the guide map screen and close this one.
                case 0:
                case 1:
                    Intent intents = new Intent(ShowFootPrint_SdkMap.this, NewGuidMapActivity_SdkMapNew.class);
                    startActivity(intents);
                    finish();
                    break;
                case 1015:
                    footLineEvent();
                    break;
                case 1900: //本地Json异步加载完毕
                    // Rebuilds the adapter from whatever line the worker left in currentTraceLine,
                    // then resetData points it at that line's action list.
                    initDataSource();
                    footLineAdapter.resetData(currentTraceLine.actionList);
                    footLineAdapter.notifyDataSetChanged();
                    Log.e("ShowFootPrint_SdkMap", "footLineAdapter notifyDataSetChanged called2");
                    break;
                case 1014:
                    readNetworkFootlineData();   //网络轨迹读取
                    break;
                case 1901: //图片插入
                    // ImageAddTask changed the list on a background thread, so the adapter is
                    // refreshed here, on the main thread.
                    footLineAdapter.resetData(currentTraceLine.actionList);
                    footLineAdapter.notifyDataSetChanged();
                    Log.e("ShowFootPrint_SdkMap", "footLineAdapter notifyDataSetChanged called2");
                    break;
            }
        }
    };

    /**
     * 广播接收
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in registerBoradcastReceiver is handled; a missing type
            // extra falls back to 1, which matches no case and is ignored. Work is handed to
            // handler rather than done inside onReceive.
            if (intent.getAction().equals("WEB_INTERFACE_EVNET")) {
                int iType = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
                Log.e(ShowFootPrint_SdkMap.this.TAG, "mBroadcastReceiver type=" + iType);
                Message msg;
                switch (iType) {
                    case 1014:
                        msg = ShowFootPrint_SdkMap.this.handler.obtainMessage();
                        msg.what = 1014;
                        ShowFootPrint_SdkMap.this.handler.sendMessage(msg);
                        break;
                    case 1015:
                        Log.e(ShowFootPrint_SdkMap.this.TAG, "添加足迹点");
                        // Id and type are stored in fields before posting because footLineEvent
                        // reads the fields, not the message; a second broadcast arriving before
                        // the first message is handled overwrites them.
                        ShowFootPrint_SdkMap.this.lastEventId = intent.getIntExtra("FOOT_LINE_EVENT_ID", -1);
                        ShowFootPrint_SdkMap.this.lastEventType = intent.getIntExtra("FOOT_LINE_EVENT_TYPE", -1);
                        Log.e(ShowFootPrint_SdkMap.this.TAG, "添加足迹点 lastEventId=" + lastEventId);
                        Log.e(ShowFootPrint_SdkMap.this.TAG, "添加足迹点 lastEventType=" + lastEventType);
                        msg = ShowFootPrint_SdkMap.this.handler.obtainMessage();
                        msg.what = 1015;
                        ShowFootPrint_SdkMap.this.handler.sendMessage(msg);
                        break;
                }

            }
        }
    };

    protected int loadHideAnimTimer = 3000;

    private String lineMd5 = "";

    //直接启动轨迹地图展示活动
    public void gotoMapActivity() {
        // Passes the same type and linename keys this screen received, so the map screen can look
        // up the same line.
        Intent mIntent = new Intent(this, FootMapActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("linename", lineMd5);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
    }

    /**
     * type 0=用户足迹查看 1=网络足迹查看
     */
    private int type = 0;

    /**
     * 初始化界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_showfoot);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(drawable);
        setSupportActionBar(toolbar);

        registerBoradcastReceiver();
        ll_save = (LinearLayout) toolbar.findViewById(R.id.ll_save);
        ll_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                quitFinally();
                Log.e(ShowFootPrint_SdkMap.this.TAG, "savebt called");
            }
        });


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });

        // Without extras nothing is looked up: type stays 0 and currentTraceLine keeps the static
        // value left by an earlier instance.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean bStart = bundle.getBoolean("startpreview", false);
            Log.e(TAG, "bundle != null ");
            bStartPreview = bStart;
            bNewTraceLine = bundle.getBoolean("newtraceline", false);
            // A freshly created line counts as modified from the start, so leaving always asks; if
            // the user declines, dialogSave deletes the line entirely.
            if (bNewTraceLine) {
                isModify = true;
            }
            type = bundle.getInt("type");
            lineMd5 = bundle.getString("linename");
            MyApp.saveLog("lineMd5：" + lineMd5, "trace.txt");

            // Looks the line up in the shared TraceCollection by md5 and type; a null result
            // leaves no line, and most later steps check currentTraceLine before using it.
            currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5, type);
            Log.e("ShowFootPrint_SdkMap", "lineMd5：" + lineMd5);

            if (currentTraceLine != null) {
                topname = currentTraceLine.getLineTitle();
                // The backup is taken before any edit, so quit can compare against it and
                // restoreTraceLine can roll the folder back.
                backupTraceLine(currentTraceLine);
            }
        }

        Log.e(TAG, "autherBmp is null 1");
        if (currentTraceLine != null) {
            Log.e(TAG, "currentTraceLine is not null");
            autherBmp = currentTraceLine.getFrontIcon(this);
        }
        Log.e(TAG, "autherBmp is null 2");
        if (autherBmp == null) {
            Log.e(TAG, "autherBmp is null ");
        }
        mAsyncLoadAnimView = (AsyncLoadAnimView) findViewById(R.id.animView);

        //初始化设置listview
        listView = (PullToZoomListView) findViewById(R.id.listview);
        // The zoomable header image is the cover itself; tapping it opens the single-picture
        // chooser for a new cover.
        cover_image = listView.getHeaderView();
        cover_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(ShowFootPrint_SdkMap.this.TAG, "cover_image clicked");
                modifyCover();
            }
        });
        // Passes false as the reload flag; after a new cover has been cropped, resetCover(true) is
        // used instead.
        resetCover(false);   //设置封面

        listView.loadUserAndTopLayout();
        if (listView.userHeadLayout != null) {
            user_icon = (ImageView) listView.userHeadLayout.findViewById(R.id.user_icon);
            user_icon.setImageBitmap(autherBmp);
            user_icon.setOnClickListener(onclicklistener);
            btn_modify_cover = (ImageView) listView.userHeadLayout.findViewById(R.id.btn_modify_cover);
            btn_modify_cover.setOnClickListener(onclicklistener);

            tv_footline_info = (TextView) listView.userHeadLayout.findViewById(R.id.tv_footline_info);
            if (currentTraceLine != null) {
                // Distance and duration are formatted by DataLoad; the summed timer is divided by
                // 1000 before being formatted as a duration.
                String dis = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.tv_total_mileage) + DataLoad.FormatDistance(currentTraceLine.getSumDist());
                String time = MyApp.getInstance().getApplicationContext().getResources().getString(R.string.tv_total_time) + DataLoad.FormatDuration_foot((int) (currentTraceLine.getSumTimer() / 1000));
                tv_footline_info.setText(dis + " " + time);
            }
        }

        if (listView.topLayout != null) {

            txt_title = (TextView) listView.topLayout.findViewById(R.id.txt_title);
            txt_title.setOnClickListener(onclicklistener);
            if (topname != null) {
                txt_title.setText(topname);
            }

            btn_modify_title = (ImageView) listView.topLayout.findViewById(R.id.btn_modify_title);
            btn_modify_title.setOnClickListener(onclicklistener);

            if (type == 1) //网络足迹不可编辑title
            {
                btn_modify_title.setVisibility(View.INVISIBLE);
            }
        }
        // initView only recalculates distance for the user's own lines; the list itself is filled
        // later, in onResume.
        initView();

        GlobalParam.tourDataUpdate(GlobalParam.Upload_Foot_Info);
        // Built once and reused by every tap on the user icon.
        selectPictureAlertDialog = initSelectPictureDialog();
    }


    private void backupTraceLine(TraceLine traceline) {
        if (traceline != null) {
            // The backup lives at tempFolder/md5/. Any earlier backup is emptied first, so files
            // removed from the line since then do not survive in the copy. Each step has its own
            // try, so failing to create the folder or clear the old backup still lets the copy be
            // attempted.
            String strTmpPath = DefinitionAdv.getFootTempfolder();
            String strBackPath = strTmpPath + traceline.getTraceLineMd5() + File.separator;
            String strOriginalPath = traceline.getSavePath();
            try {
                if (!FileUtil.fileExist(strTmpPath)) {
                    FileUtil.createFolder(strTmpPath);
                }
            } catch (Exception e) {
                Log.e("ShowFootPrint_SdkMap", "error " + e.toString());
                e.printStackTrace();
            }

            try {
                if (FileUtil.fileExist(strBackPath)) {
                    FileUtil.delAllFile(strBackPath);
                }
            } catch (Exception e) {
                Log.e("ShowFootPrint_SdkMap", "error " + e.toString());
                e.printStackTrace();
            }

            try {
                FileUtil.copyFolder(strOriginalPath, strBackPath);
            } catch (Exception e) {
                Log.e("ShowFootPrint_SdkMap", "error " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Rolls the line's save folder back to the copy made by backupTraceLine: the folder is
     * emptied, then the backup is copied over it. Only files change; quitFinally re-reads the line
     * afterwards so memory matches disk again.
     */
    private void restoreTraceLine() {
        TraceLine traceline = currentTraceLine;
        if (traceline != null) {
            String strTmpPath = DefinitionAdv.getFootTempfolder();
            String strBackPath = strTmpPath + traceline.getTraceLineMd5() + File.separator;
            String strSavePath = traceline.getSavePath();

            try {
                FileUtil.delAllFile(strSavePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                FileUtil.copyFolder(strBackPath, strSavePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Two line folders count as equal only when both exist and index.txt, point.txt and action.txt
     * match pairwise, checked in that order and stopping at the first difference. Other files,
     * such as images, are not compared.
     */
    private boolean compareTraceFolder(String strTraceLinePath1, String strTraceLinePath2) {
        boolean bReturn = false;
        if (FileUtil.fileExist(strTraceLinePath2) && FileUtil.fileExist(strTraceLinePath1)) {

            // Trailing separators are added so the file names can be appended directly.
            if (!strTraceLinePath2.endsWith(File.separator)) {
                strTraceLinePath2 = strTraceLinePath2 + File.separator;
            }
            if (!strTraceLinePath1.endsWith(File.separator)) {
                strTraceLinePath1 = strTraceLinePath1 + File.separator;
            }

            String cfgDataName = "index.txt";
            String pointDataName = "point.txt";
            String actionDataName = "action.txt";

            String strPath1 = strTraceLinePath1 + cfgDataName;
            String strPath2 = strTraceLinePath2 + cfgDataName;
            boolean b1 = compareTextFiles(strPath1, strPath2);
            if (b1) {
                strPath1 = strTraceLinePath1 + pointDataName;
                strPath2 = strTraceLinePath2 + pointDataName;
                b1 = compareTextFiles(strPath1, strPath2);
                if (b1) {
                    strPath1 = strTraceLinePath1 + actionDataName;
                    strPath2 = strTraceLinePath2 + actionDataName;
                    b1 = compareTextFiles(strPath1, strPath2);
                    if (b1) {
                        bReturn = true;
                    }
                }
            }
        }
        return bReturn;
    }

    /**
     * Two missing files count as the same, exactly one missing counts as different, and two
     * present files are the same only when their whole text is equal; for example point.txt absent
     * from both folders passes, while absent only from the backup fails.
     */
    private boolean compareTextFiles(String strPath1, String strPath2) {
        boolean bReturn = false;
        boolean bExist1 = FileUtil.fileExist(strPath1);
        boolean bExist2 = FileUtil.fileExist(strPath2);

        if ((bExist1 && !bExist2) || (bExist2 && !bExist1)) {
            //只有一个文件存在，视为不同
        } else {
            if (!bExist1 && !bExist2) {
                bReturn = true;
            } else {
                String strTxt1 = FileUtil.readFileContext(new File(strPath1));
                String strTxt2 = FileUtil.readFileContext(new File(strPath2));
                if (strTxt1.equals(strTxt2)) {
                    bReturn = true;
                }
            }
        }
        return bReturn;
    }

    /**
     * 重置封面
     */
    private void resetCover(boolean bWidthReload) {
        // An empty cover path triggers creating a default cover; if the path is still empty or no
        // bitmap loads, the bundled cover2 image is shown instead.
        if (currentTraceLine != null) {
            String picpath = currentTraceLine.getFrontCoverPath();
            if (picpath.equals("")) {
                currentTraceLine.createDefaultCover(this);
                picpath = currentTraceLine.getFrontCoverPath();
            }

            Bitmap bmp = null;
            if (!picpath.equals("")) {
                bmp = ImageDownLoader.getInstance().showCacheBitmap(picpath, bWidthReload, true);
            }
            if (bmp != null) {
                listView.getHeaderView().setImageBitmap(bmp);
            } else {
                listView.getHeaderView().setImageResource(R.drawable.cover2);
            }
            // CENTER_CROP fills the header whatever the picture's aspect ratio.
            listView.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * 重置图标
     */
    private void resetIcon(boolean bWidthReload) {
        // Unlike resetCover there is no fallback image: a null bitmap leaves the icon as it was.
        if (currentTraceLine != null) {
            String picpath = currentTraceLine.getFrontIconPath();
            if (picpath.equals("")) {
                currentTraceLine.createDefaultIcon(this);
                picpath = currentTraceLine.getFrontIconPath();
            }

            Bitmap bmp = null;
            if (!picpath.equals("")) {
                bmp = currentTraceLine.getFrontIcon(this);
            }
            if (bmp != null) {
                user_icon.setImageBitmap(bmp);
            }
        }
    }

    /**
     * Closes the previous CustomAlertDialog before a new one replaces mInfoDialog.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    private CustomAlertDialog mInfoDialog;

    /**
     * Asks before sharing over a connection that is not wifi; only the positive button starts
     * share with the given id, and nothing is shown while the activity is finishing.
     */
    private void nowifiifwork(final String onid, final long maxtime) {
        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(this);
        String t1 = getResources().getString(R.string.nowifi_ifshare);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(t1);
        mInfoDialog.setPositiveName(R.string.btn_ok);
        mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInfoDialog.dismiss();
                share(onid, maxtime);
            }
        });

        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInfoDialog.dismiss();
            }
        });

        if (!isFinishing()) {
            mInfoDialog.show();
        }
    }

    /**
     * Link shown in the share sheet, assigned by the share thread only when setid succeeds.
     */
    String shareurl;
    String shareTitle = "";
    private AlertDialog dlgs;

    /**
     * Runs the whole upload on a new thread and reaches the UI only through handlerup. In order:
     * open the progress dialog, send the media list to the judge endpoint, upload each file the
     * reply names with a running count, then post the offline script to setid; only a reply that
     * begins with success produces a share link.
     */
    private void share(final String onlyid, final long maxetime) {
        sharebecancel = false;
        new Thread(new Runnable() {
            public void run() {
                // Reset on every share so an earlier run's image, base URL and title do not carry
                // over; getallactionnamejson then fills showdisplaypath with the first photo it
                // meets.
                showdisplaypath = "";
                baseUrl = "";
                shareTitle = "";

                sendMessage(BeginUpdate);
                updataList.clear();

                sendMessage(UPDATATEXT);

                String json = getallactionnamejson(onlyid);
                try {
                    // The request body is also written to a file under SD_PATH; a failed write is
                    // only logged and the share goes on.
                    FileUtil.createFile(DefinitionAdv.SD_PATH + "lvyoujson.xml", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                baseUrl = NetWorkTools.getShareUrl() + onlyid; //直接url
                shareTitle = getCurrentTitle();
                GenUtil.print(TAG, "json:" + json + ";shareTitle:" + shareTitle);
                String judgeurl = NetWorkTools.getShareUrl() + "judge";
                // JXJson parses this reply into updataList, the local paths of the files the
                // server asked for.
                String responsedata = ShareClient.Uploadjson(judgeurl, json);
                String setindexurl = NetWorkTools.getShareUrl() + "setid?id=" + onlyid;
                String uploadurl = NetWorkTools.getShareUrl() + "upload";
                getallUploaddata(responsedata);
                final int updatasize = updataList.size();
                if (updatasize > 0) {
                    for (int i = 0; i < updatasize; i++) {
                        // Checked before each file, so a cancel stops later uploads but not the
                        // one already running; the index is still posted after the loop.
                        if (sharebecancel) {

                            break;
                        }

                        String path = updataList.get(i);
                        // Progress is one-based, so three files show 1/3, 2/3 and 3/3.
                        displaytext = i + 1 + "/" + updatasize;
                        sendMessage(UPDATATEXT);

                        File file = new File(path);
                        ShareClient.uploadFile(file, uploadurl);
                    }
                }

                String responsetest = ShareClient.SetIndex(setindexurl, getOfflineJs());
                if (responsetest != null) {
                    // indexOf == 0 means the reply starts with success; success appearing later in
                    // the text counts as failure.
                    if (responsetest.indexOf("success") == 0) {
                        shareurl = NetWorkTools.getShareUrl() + "z?id=" + onlyid;
                        // After a cancel the index is still set, but no share sheet opens.
                        if (!sharebecancel) {
                            sendMessage(SHARE);
                        }
                        dlgs.cancel();
                    } else {
                        dlgs.cancel();
                        sendMessage(SHAREFAL);
                    }

                } else {
                    dlgs.cancel();
                    sendMessage(SHAREFAL);
                }
            }
        }).start();


    }

    String showdisplaypath = "";
    String baseUrl = "";

    /**
     * Opens the OnekeyShare sheet with the URL as title link, text, comment and site link; the
     * image is the first photo recorded by getallactionnamejson, or an empty path when the line
     * has none. Also stamps the line's last update time in memory.
     */
    private void showShare(final String url) {
        ShareSDK.initSDK(this);
        TraceLine mTraceLine = getTraceLine();
        mTraceLine.setLastUpdateTimer(DateUtil.getMillis());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setNotification(R.drawable.icon, getString(R.string.app_name));
        // title标题
        if (shareTitle.length() < 1) {
            shareTitle = getString(R.string.share);
        }
        oks.setTitle(shareTitle);
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(url);

        // imagePath是图片的本地路径
        oks.setImagePath(showdisplaypath);

        oks.setUrl(url);
        oks.setComment(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);

        oks.show(this);
        GenUtil.print(TAG, "imagePath " + showdisplaypath + " url " + url + " " + getString(R.string.share) + " " + baseUrl + "/" + showdisplaypath);
    }

    private void getallUploaddata(String json) {
        JXJson(json);
    }

    /**
     * Expects an array of flat objects whose values are all strings, such as [{"name":"123.jpg"}].
     * Each name that stays inside the line folder and contains jpg or amr is added to updataList
     * as folder plus name. A non-string value or malformed text throws and ends parsing, keeping
     * the entries already added.
     */
    public void JXJson(String jsonData) {
        JsonReader reader = null;
        try {
            // 创建JsonReader对象
            reader = new JsonReader(new StringReader(jsonData));
            // 开始读入一个数组，即一个"["
            reader.beginArray();
            while (reader.hasNext()) {
                // 开始读入一个对象，即一个"{"
                reader.beginObject();
                while (reader.hasNext()) {
                    // 获取key的值
                    String key = reader.nextName();
                    // 获取value的值
                    String value = reader.nextString();
                    if (key.equals("name")) {
                        String folder = DefinitionAdv.getTraceLineFolder(this.getTraceLine());
                        String candidate = folder + value;
                        // A name that resolves outside the line folder once canonicalised, such as
                        // ../other/x.jpg, is skipped.
                        if (!isInsideFolder(folder, candidate)) {
                            continue;
                        }
                        // contains, not endsWith: a name with jpg or amr anywhere in it is
                        // accepted.
                        if (value.contains("jpg")) {
                            updataList.add(candidate);
                        } else if (value.contains("amr")) {
                            updataList.add(candidate);
                        }
                    }
                }

                reader.endObject();
            }
            reader.endArray();
        } catch (Exception ex) {
            // 解析失败时保留已读取的条目
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * Canonicalises both paths, resolving .. and links, and accepts the target only when it starts
     * with the base plus a trailing separator, so /a/line2/x is not taken as inside /a/line. Any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Filled by JXJson and read by share; cleared at the start of every share.
     */
    private List<String> updataList = new ArrayList<String>();

    /**
     * Builds the array sent to the judge endpoint, one object per action of every trace point,
     * carrying the share id and a file name made from the action's timestamp. Type 0 gives .jpg
     * and type 1 gives .amr; any other type leaves name null, which is written as the text null. A
     * photo stamped 5 and a recording stamped 7 give
     * [{"id":"X","name":"5.jpg"},{"id":"X","name":"7.amr"}].
     */
    private String getallactionnamejson(String onlyid) {
        TraceLine mTraceLine = getTraceLine();
        int licount = mTraceLine.size();
        String json = "";
        for (int i = 0; i < licount; i++) {
            TracePoint mTracePoint = mTraceLine.getTracePoint(i);
            int account = mTracePoint.getsize();
            for (int j = 0; j < account; j++) {
                TraceAction mTraceAction = mTracePoint.getTraceAction(j);
                String name = null;
                if (mTraceAction.getType() == 0) {
                    name = mTraceAction.getTimeStamp() + ".jpg";
                    if (showdisplaypath.equals("")) {
                        showdisplaypath = DefinitionAdv.getTraceLineFolder(ShowFootPrint_SdkMap.this.getTraceLine()) + name;
                    }
                } else if (mTraceAction.getType() == 1) {
                    name = mTraceAction.getTimeStamp() + ".amr";
                }

                json += ",{\"id\":\"" + onlyid + "\",\"name\":\"" + name + "\"}";

            }
        }
        // Every entry is built with a leading comma, so removing the first comma leaves a valid
        // list; a line with no actions gives [].
        if (json.length() > 1) {
            json = json.replaceFirst(",", "");
        }

        return "[" + json + "]";
    }

    /**
     * Routes share progress codes to handlerup, so the worker thread never touches views itself.
     */
    private void sendMessage(final int what) {
        Message message = handlerup.obtainMessage();
        message.what = what;
        handlerup.sendMessage(message);
    }

    /**
     * Flips the one-by-one playback flag animalopen.
     */
    private void btnPlayEvent() {
        banBtnStatus();
        if (animalopen) {
            animalopen = false;
        } else {
            animalopen = true;
        }
    }


    private void Interpretationopen() {
    }

    private void Interpretationclose() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * Full-screen notice about mobile data: ok opens the guide map screen and closes this
     * activity, cancel only closes the dialog.
     */
    private void forgprsremind() {
        RelativeLayout start = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.guidfootnotoopen, null);
        RelativeLayout dialog_view = (RelativeLayout) start.findViewById(R.id.dialog_view);
        infoDialog = new Dialog(this, R.style.loading_dialog);
        infoDialog.setContentView(dialog_view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Window window = infoDialog.getWindow();
        window.setWindowAnimations(R.style.AnimationDialog);
        infoDialog.show();

        TextView contitle = (TextView) window.findViewById(R.id.contitle);
        contitle.setText(getResources().getString(R.string.yidongwangluo));
        Button canceldown = (Button) window.findViewById(R.id.btn_cancel);
        canceldown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.cancel();
            }
        });
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        btn_ok.setText(getResources().getString(R.string.goontakephoto));
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.cancel();

                Intent intent = new Intent(ShowFootPrint_SdkMap.this, NewGuidMapActivity_SdkMapNew.class);
                startActivity(intent);
                finish();

            }
        });

    }

    private void changePointPlay(int start, int stop) {
        // The new index is recorded at once; 400 ms later the shared player is paused if it is
        // playing in mode 0.
        currentFootIndex = stop;

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
                    if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
                        RingPlayer.getShareRingPlayer().pausePlayback();
                    }
                }
            }
        }, 400);
        banBtnStatus();
    }

    private void banBtnStatus() {

    }


    /**
     * type 0=用户足迹查看 1=网络足迹查看
     */
    public void initView() {

        // Distance is recalculated only for the user's own lines; network lines (type 1) are left
        // as loaded.
        if (type != 1 && currentTraceLine != null) {
            currentTraceLine.resetLineDist();
        }

    }


    /**
     * Creates a fresh adapter over the line's own action list each time it runs, so later changes
     * to currentTraceLine.actionList show after notifyDataSetChanged. Only type 0 lines are
     * editable; the last argument tells the adapter whether the line has any track points.
     */
    private void initDataSource() {
        if (currentTraceLine != null) {
            boolean bReadOnly = true;
            if (type == 0) {
                bReadOnly = false;
            }
            actionList = currentTraceLine.actionList;
            Log.e(TAG, "initDataSource called  actionList size = " + actionList.size());
            boolean bFlag = currentTraceLine.pointList.size() > 0 ? true : false;
            footLineAdapter = new CustomFootLineAdapter(this, actionList, lineMd5, bReadOnly, bFlag);

            listView.setAdapter(footLineAdapter);

            footLineAdapter.setTopButtonPressListener(new CustomFootLineAdapter.TopButtonPressListener() {
                @Override
                public void onTopButtonPress() {
                    // Scrolls back to the top only when there is at least one row.
                    if (actionList != null) {
                        if (actionList.size() > 0) {
                            listView.setSelection(0);
                        }
                    }
                }

                @Override
                public void gotoMap() {
                    gotoMapActivity();
                }
            });

            // Hides the loading animation started by readNetworkFootlineData once data is on
            // screen.
            if (mAsyncLoadAnimView.getVisibility() == View.VISIBLE) {
                mAsyncLoadAnimView.setVisibility(View.GONE);
                mAsyncLoadAnimView.stopAnim();
            }
        }
    }


    AsyncLoadAnimView mAsyncLoadAnimView;

    /**
     * Three cases for a network line. With no local file at the network foot path plus md5, an
     * asynchronous fetch is started through TraceCollection. When the file exists but no points
     * are loaded yet, it is parsed on a background thread. Otherwise the list is shown at once.
     * The second check reads currentTraceLine.pointList, so the line must be set when the file
     * exists.
     */
    public void readNetworkFootlineData() {
        boolean bLoadNetwork = true;
        String path = DefinitionAdv.getNetworkFootPath() + lineMd5;
        File tmpFile = new File(path);

        if (tmpFile.exists()) {
            bLoadNetwork = false;
        }

        if (bLoadNetwork) {
            mAsyncLoadAnimView.setVisibility(View.VISIBLE);
            mAsyncLoadAnimView.startAnim();
            TraceCollection.startLoadTracePoints(lineMd5);//异步获取网络数据
        } else if (currentTraceLine.pointList.size() < 1) {
            if (mAsyncLoadAnimView.getVisibility() == View.GONE) {
                mAsyncLoadAnimView.setVisibility(View.VISIBLE);
                mAsyncLoadAnimView.startAnim();
            }
            asynLoadJsonObject(); //异步获取本地Json
        } else {
            initDataSource();
        }
    }

    /**
     * Parses the stored JSON on a background thread; on success the line is registered in
     * TraceCollection and becomes current. Message 1900 is sent either way, so the main thread
     * always rebuilds the list and hides the animation.
     */
    private void asynLoadJsonObject() {
        new Thread(new Runnable() {
            public void run() {
                String path = DefinitionAdv.getNetworkFootPath() + lineMd5;
                TraceLine line = TraceCollection.getNetworkTraceLine(path);
                if (line != null) {
                    TraceCollection.getInstance().addNetworkTraceLine(lineMd5, line);
                    currentTraceLine = line;
                }

                Message msg = handler.obtainMessage();
                msg.what = 1900;
                handler.sendMessage(msg);
            }
        }).start();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Added here and removed in onPause, so playback callbacks reach this screen only while it
        // is in front.
        RingPlayer.getShareRingPlayer().addListener(this);

        banBtnStatus();
        // The list is built on the first resume: own lines load straight from memory, network
        // lines may need loading first. Later resumes only refresh the rows, for example after
        // returning from the note editor.
        if (footLineAdapter == null) {
            if (type == 0) {
                if (currentTraceLine != null) {
                    initDataSource();
                }
            } else { //网络轨迹
                readNetworkFootlineData();
            }
        } else {
            footLineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 延迟初始化
     */
    private void DelayedInit() {
        // After 400 ms, refreshes camera images and lets the line take in new ones before
        // rebuilding the list; currentTraceLine must be set by then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CameraLib.getCameraImages();
                currentTraceLine.traceImageAddEvent();
                initDataSource();
            }
        }, 400);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Only mode 0 playback is stopped on pause; other modes keep playing.
        if (RingPlayer.getShareRingPlayer().getPlayMode() == 0) {
            RingPlayer.getShareRingPlayer().stopPlayback();
        }
        RingPlayer.getShareRingPlayer().removeListener(this);
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        // Only senders holding MyApp.BROADCAST_PERMISSION can deliver to this receiver.
        registerReceiver(mBroadcastReceiver, myIntentFilter, MyApp.BROADCAST_PERMISSION, null);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; the exception is caught, so
        // onDestroy still frees the bitmap and calls super.
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        if (autherBmp != null) {
            autherBmp.recycle();
            autherBmp = null;
        }

        MyApp.getInstance().getTtsServcie().clearManualPlay();
        super.onDestroy();

    }

    public String getCurrentFootLineJson() {
        // Without a line, an object with an empty Info array is returned; getOfflineJs embeds this
        // text.
        if (currentTraceLine != null) {
            return currentTraceLine.getFootLineJson();
        } else {
            return "{\"Info\":[]}";
        }
    }

    public String getCurrentFootJson() {
        if (currentTraceLine != null) {
            return currentTraceLine.getFootLineJson2();
        } else {
            return "{\"Info\":[]}";
        }

    }

    private void traceImageAddEvent() {
        TraceLine mTraceLine = getTraceLine();
        if (mTraceLine != null) {
            if (mTraceLine.traceImageAddEvent()) {
            }
        }
    }

    @Override
    public void onStateChanged(int paramInt) {
    }

    @Override
    public void onPauseEvent(String context, float paramFloat) {

    }

    @Override
    public void onStartOnlinePlay(String paramString) {

    }

    @Override
    public void onOnlinePlayStop() {
        // When online playback stops, every visible row's audio icon is set back to the play
        // image.
        audioStopPlay();
    }

    @Override
    public void onError(int paramInt) {

    }

    private void audioStopPlay() {
        listView.getFirstVisiblePosition();
        int count = listView.getChildCount();
        // Only rows currently attached to the list are touched.
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            if (view != null) {
                ImageView img_audio = (ImageView) view.findViewById(R.id.img_audio);
                if (img_audio != null) {
                    img_audio.setImageResource(R.drawable.re_play);
                }
            }
        }
    }

    private String getOfflineJs() {
        // Produces the script posted to setid: an ft object whose functions return the title, the
        // foot JSON and the icon file name (package name plus .png), a myMd5 variable, and
        // window.Android.getTraceInfo returning the full line JSON. Each value is inserted as-is
        // between single quotes.
        String info = "var ft = {};" + System.getProperty("line.separator")
                + "ft.getTraceTitle=function(){return '" + getCurrentTitle() + "'} ";

        info += System.getProperty("line.separator")
                + "ft.getCurrentFoot=function(){return '" + getCurrentFootJson() + "'}";

        info += System.getProperty("line.separator")
                + "ft.getTitleIcon=function(){return '" + MyApp.getInstance().getPackageName() + ".png'}";

        info += System.getProperty("line.separator")
                + " var myMd5='" + getTraceLine().getTraceLineMd5() + "';"
                + System.getProperty("line.separator");
        info += "window.Android.getTraceInfo=function(){return '" + getCurrentFootLineJson() + "';}"
                + System.getProperty("line.separator");
        return info;
    }

    private String getCurrentTitle() {
        String info = "";
        if (currentTraceLine != null) {
            info = currentTraceLine.getLineTitle();
        }
        return info;
    }

    private void setCurrentTitle(String title) {
        // Ignored for network lines (type 1) and when there is no line. The title is saved to the
        // line's config at once, with the last update time set to 0 first.
        if (type != 1) {
            if (currentTraceLine != null) {
                currentTraceLine.setLineTitle(title);
                currentTraceLine.setLastUpdateTimer(0);
                currentTraceLine.saveConfigData();
                txt_title.setText(title);
            }
        }
    }


    public TraceLine getTraceLine() {
        return currentTraceLine;
    }

    //修改足迹标题
    private void traceLineTitleEdit() {
        // The dialog must be shown before its window content is replaced, and clearing
        // FLAG_ALT_FOCUSABLE_IM lets the EditText raise the keyboard. Ok saves through
        // setCurrentTitle, so it changes nothing for network lines.
        gpsfalseDialog = new AlertDialog.Builder(ShowFootPrint_SdkMap.this).create();
        gpsfalseDialog.show();
        Window localWindow = gpsfalseDialog.getWindow();
        localWindow.setContentView(R.layout.dialog_for_edit_note);
        gpsfalseDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button btn_ok = (Button) localWindow.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentTitle(not_text.getText().toString());
                gpsfalseDialog.cancel();
                hideIMM();
            }
        });

        Button btn_cancel = (Button) localWindow.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpsfalseDialog.cancel();
                hideIMM();
            }
        });
        TextView forguid = (TextView) localWindow.findViewById(R.id.forguid);
        if (forguid != null) {
            forguid.setText(getString(R.string.trace_line_edit));
        }
        // Kept in a field because the button listeners and hideIMM read it after this method
        // returns.
        not_text = (EditText) localWindow.findViewById(R.id.not_text);
        not_text.setFocusable(true);
        not_text.setText(getCurrentTitle());

        gpsfalseDialog.getWindow().setSoftInputMode(4);
        not_text.requestFocus();
        InputMethodManager imm = (InputMethodManager) not_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(not_text.getText().length(), InputMethodManager.SHOW_FORCED);
        imm.showSoftInput(not_text, 0);
    }

    /**
     * Edits the note of the action whose id is edids parsed as a long, so a non-numeric id throws
     * NumberFormatException. Ok looks the action up again, writes the text, stamps the update time
     * and saves all action data.
     */
    private void Dialogforgetnotes(final String edtype, final String edids) {
        gpsfalseDialog = new AlertDialog.Builder(ShowFootPrint_SdkMap.this).create();
        gpsfalseDialog.show();
        Window localWindow = gpsfalseDialog.getWindow();
        localWindow.setContentView(R.layout.dialog_for_edit_note);
        gpsfalseDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        not_text = (EditText) localWindow.findViewById(R.id.not_text);
        not_text.setFocusable(true);
        TraceLine mTraceLine = getTraceLine();
        if (mTraceLine != null) {
            TraceAction mTraceAction = mTraceLine.getTracePointForgetAction(Long.parseLong(edids));
            if (mTraceAction != null) {
                not_text.setText(mTraceAction.getActionNote());
            }
        }
        Button btn_ok = (Button) localWindow.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String notcontext = not_text.getText().toString();
                TraceLine mTraceLine = getTraceLine();
                if (mTraceLine != null) {
                    TraceAction mTraceAction = mTraceLine.getTracePointForgetAction(Long.parseLong(edids));
                    if (mTraceAction != null) {
                        mTraceAction.setActionNote(notcontext);
                    }

                    mTraceLine.setLastUpdateTimer(DateUtil.getMillis());
                    mTraceLine.saveAllActionData();
                }
                gpsfalseDialog.cancel();
            }
        });
        Button btn_cancel = (Button) localWindow.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpsfalseDialog.cancel();
            }
        });
    }

    /**
     * isModify makes quit ask without comparing folders; bStartPreview opens TraceLineActivity
     * after quitting; bNewTraceLine makes a declined save delete the line.
     */
    private boolean isModify = false;
    private boolean bStartPreview = false;
    private boolean bNewTraceLine = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come back from NoteAddTraceAction, PictureSelectActivity, the crop activity and
        // the camera; resultCode 0 (RESULT_CANCELED) skips the work in every branch.
        switch (requestCode) {
            case 1999:
                Log.e(ShowFootPrint_SdkMap.this.TAG, "NOTE_REQUESTONE returned resultCode=" + resultCode);
                if (resultCode != 0) {
                    // Only result 2000 applies the edited note, to the action at lastEventId; the
                    // note is saved to disk and the adapter re-pointed at the line's list.
                    if (2000 == resultCode) {
                        TraceAction actions = (TraceAction) data.getSerializableExtra("action");
                        String notcontext = actions.getActionNote();
                        if (currentTraceLine != null) {
                            isModify = true;
                            actionList.get(lastEventId).setActionNote(notcontext);
                            currentTraceLine.setLastUpdateTimer(DateUtil.getMillis());
                            currentTraceLine.saveAllActionData();
                            footLineAdapter.resetData(currentTraceLine.actionList);
                            footLineAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 2008:
                Log.e(ShowFootPrint_SdkMap.this.TAG, "NOTE_REQUESTONE_ADD returned resultCode=" + resultCode);
                if (resultCode != 0) {
                    TraceAction action = (TraceAction) data.getSerializableExtra("action");
                    isModify = true;
                    Log.e(ShowFootPrint_SdkMap.this.TAG, "NOTE_REQUESTONE_ADD 插入一个note = " + action.getActionNote());
                    // A new note becomes a type 2 action stamped with the current time and goes in
                    // at lastEventId, or is appended when that index is past the end, so index 5
                    // on a five-item list appends.
                    action.setType(2);
                    action.setTimeStamp(System.currentTimeMillis());
                    int index = getInsertIndex();
                    Log.e(ShowFootPrint_SdkMap.this.TAG, " currentTraceLine.actionList.size() " + currentTraceLine.actionList.size() + " index " + index);
                    if (index >= currentTraceLine.actionList.size()) {
                        currentTraceLine.actionList.add(action);
                    } else {
                        currentTraceLine.actionList.add(index, action);
                    }
                    currentTraceLine.saveAllActionData();
                    footLineAdapter.resetData(currentTraceLine.actionList);
                    footLineAdapter.notifyDataSetChanged();
                }
                break;
            case 2009:
                Log.e(ShowFootPrint_SdkMap.this.TAG, "NOTE_REQUESTONE_ADD_TITLE returned resultCode=" + resultCode);
                if (resultCode != 0) {
                    isModify = true;
                    TraceAction action = (TraceAction) data.getSerializableExtra("action");
                    String strText = action.getActionNote();
                    // An empty title from the editor is ignored, though isModify has already been
                    // set.
                    if (strText.length() > 0) {
                        setCurrentTitle(strText);
                    }
                }
                break;
            case MyApp.PICTURESELECT:
                Log.e("timetime", "4 ssss" + System.currentTimeMillis());
                Log.e("ShowFootPrint_SdkMap", "PICTURESELECT returned resultCode=" + resultCode);

                if (resultCode != 0) {
                    Bundle bundle = data.getExtras();
                    ArrayList<String> list = bundle.getStringArrayList("list");
                    isModify = true;
                    // Pictures are scaled and inserted by a background task, which reports back
                    // with message 1901.
                    new ImageAddTask().execute(list, null, null);
                }
                break;
            case MyApp.PICTURESELECT_ADDCOVER:
                // Set before the result check, so even a cancelled pick marks the line as
                // modified.
                isModify = true;
                Log.e("ShowFootPrint_SdkMap", "PICTURESELECT_ADDCOVER returned resultCode=" + resultCode);
                if (resultCode != 0) {
                    Bundle bundle = data.getExtras();
                    ArrayList<String> list = bundle.getStringArrayList("list");
                    Log.e("ShowFootPrint_SdkMap", "PICTURESELECT_ADDCOVER returned1");
                    if (list != null && list.size() >= 1) {
                        String strFilePath = list.get(0);
                        Log.e(this.TAG, "PICTURESELECT_ADDCOVER strFilePath = " + strFilePath);
                        Uri uriImageData = Uri.fromFile(new File(strFilePath));
                        String strTmp = DefinitionAdv.SUMMERPALACE_TEMP_PATH;
                        if (!FileUtil.fileExist(strTmp)) {
                            try {
                                FileUtil.createFolders(strTmp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Any old crop.jpg is deleted first, so the existence check after cropping
                        // only sees a fresh result.
                        strTmp = strTmp + "crop.jpg";
                        tmp_file = new File(strTmp);
                        FileUtil.delFile(strTmp);
                        if (uriImageData != null) {
                            // singleImageType picks the crop size: 0 is the cover at 900x360, 1 is
                            // the icon at 200x200.
                            if (singleImageType == 0) {
                                startPhotoZoom(uriImageData, tmp_file, 900, 360, MyApp.PICTURESELECT_CROPIMAGE);
                            } else if (singleImageType == 1) {
                                startPhotoZoom(uriImageData, tmp_file, 200, 200, MyApp.PICTURESELECT_CROPIMAGE);
                            }
                        }
                    }
                }
                break;
            case MyApp.PICTURESELECT_CROPIMAGE:
                Log.e("ShowFootPrint_SdkMap", "PICTURESELECT_CROPIMAGE returned resultCode=" + resultCode);
                if (resultCode != 0) {
                    // The crop activity writes into tmp_file; the result is applied only if that
                    // file exists, as cover or icon according to singleImageType.
                    if (tmp_file.exists() && tmp_file.isFile()) {
                        Log.e("ShowFootPrint_SdkMap", "tmp_file.exists()");
                        isModify = true;
                        if (singleImageType == 0) {
                            currentTraceLine.setFrontCoverPathWithPath(tmp_file.getAbsolutePath());
                            resetCover(true);
                        } else if (singleImageType == 1) {
                            currentTraceLine.setFrontIconPathWithPath(tmp_file.getAbsolutePath(), this);
                            resetIcon(true);
                        }
                    }
                }
                break;
            case 10022:
                // Camera result from the icon dialog: the captured image is cropped to a 200x200
                // icon.jpg, and singleImageType was set to 1 when the camera started, so the crop
                // result goes to the icon.
                if (resultCode != 0) {
                    isModify = true;
                    String strImgOriginal = CameraUtil.getCurrentImgPath();
                    Uri uriImageData = Uri.fromFile(new File(strImgOriginal));
                    String strTmp = DefinitionAdv.SUMMERPALACE_TEMP_PATH;
                    if (!FileUtil.fileExist(strTmp)) {
                        try {
                            FileUtil.createFolders(strTmp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    strTmp = strTmp + "icon.jpg";
                    tmp_file = new File(strTmp);
                    FileUtil.delFile(strTmp);
                    if (uriImageData != null) {
                        startPhotoZoom(uriImageData, tmp_file, 200, 200, MyApp.PICTURESELECT_CROPIMAGE);
                    }
                }
                break;

        }
    }

    /**
     * Asks the system crop activity to write its output to tmp_File. The aspect is given as 100
     * against a scaled height: 900x360 gives aspectY (int)(100*360/900) = 40, and 200x200 gives
     * 100:100; the integer cast truncates uneven ratios.
     */
    public void startPhotoZoom(Uri uri, File tmp_File, int iWidth, int iHeight, int iRequestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 按目标宽高换算裁剪比例
        int iYrate = (int) (100.0f * iHeight / iWidth);
        intent.putExtra("aspectX", 100);
        intent.putExtra("aspectY", iYrate);
        intent.putExtra("outputX", iWidth);
        intent.putExtra("outputY", iHeight);
        intent.putExtra("scale", true);
        intent.putExtra("output", Uri.fromFile(tmp_File));
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, iRequestCode);
    }

    /**
     * Opens the single-picture chooser with this line's photos. singleImageType is set after
     * starting the activity, which is still before the result arrives, since onActivityResult runs
     * later on the main thread.
     */
    private void modifyCover() {
        Log.e(TAG, "btn_modify_cover called ");
        Intent intent = new Intent(ShowFootPrint_SdkMap.this, PictureSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("SINGLE_SELECT", true);
        bundle.putString("TITLE", ShowFootPrint_SdkMap.this.getResources().getString(R.string.select_for_cover));
        Map<String, List<String>> map = getPictureList();
        // getPictureList always puts exactly one entry, so MAPENTRY is always sent, possibly with
        // an empty list.
        if (map.size() > 0) {
            bundle.putSerializable("MAPENTRY", (Serializable) map);
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, MyApp.PICTURESELECT_ADDCOVER);
        singleImageType = 0;
    }

    private void modifyTitle() {
        // The title is edited in NoteAddTraceAction, and its result is handled under 2009 in
        // onActivityResult.
        Intent intent = new Intent(ShowFootPrint_SdkMap.this, NoteAddTraceAction.class);
        if (currentTraceLine != null) {
            Bundle bundle = new Bundle();
            bundle.putString("editnote", currentTraceLine.getLineTitle());
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 2009);
    }

    public int getInsertIndex() {
        // New items go at the position of the last tapped row, pushing that row and those after it
        // down.
        return lastEventId;
    }

    /**
     * 获取图片列表
     */
    private Map<String, List<String>> getPictureList() {
        // Returns a one-entry map, keyed by the storylistimg string, holding the image paths of
        // all type 0 actions in list order.
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        List<String> list = new ArrayList<String>();
        if (currentTraceLine != null) {
            List<TraceAction> traceList = currentTraceLine.actionList;
            String strlineMd5 = currentTraceLine.getTraceLineMd5();
            for (int i = 0; i < traceList.size(); i++) {
                TraceAction action = traceList.get(i);
                Log.e(TAG, "i" + i + " action.getType()" + action.getType());
                if (action.getType() == 0) {
                    list.add(action.getActionImagePath(strlineMd5));
                }
            }
        }
        String strTitle = this.getResources().getString(R.string.storylistimg);
        Log.e(TAG, "list=" + list.size());
        map.put(strTitle, list);
        return map;
    }

    private File tmp_file;


    private void footLineEvent() {
        // Dispatches the stored event once both id and type have been received. isModify is
        // cleared first and set again only by editing events; earlier edits are still caught by
        // quit's folder comparison. 1111 and 1112 swap the row with its neighbour above or below.
        if (lastEventId != -1 && lastEventType != -1) {
            if (null != actionList) {
                Log.e("ShowFootPrint_SdkMap", "lastEventId " + lastEventId + "  lastEventType " + lastEventType);
                if (lastEventId >= 0) {
                    isModify = false;
                    switch (lastEventType) {
                        case 1105:
                            itemAudioClick();
                            break;
                        case 1104:
                            itemImageClick();
                            break;
                        case 1103:
                            isModify = true;
                            itemModifyEvent();
                            break;
                        case 1111: //上移
                            isModify = true;
                            Log.e("test", "Item_exchange_prev " + lastEventId);
                            itemExchangePosition(lastEventId, lastEventId - 1);
                            break;
                        case 1112://下移
                            isModify = true;
                            Log.e("test", "Item_exchange_next " + lastEventId);
                            itemExchangePosition(lastEventId, lastEventId + 1);
                            break;
                        case 1108:
                            // Opens an empty note editor; its result under 2008 inserts the note
                            // at lastEventId.
                            Intent intentadd = new Intent(ShowFootPrint_SdkMap.this, NoteAddTraceAction.class);
                            intentadd.putExtra("emptyok", true);
                            startActivityForResult(intentadd, 2008);
                            break;
                        case 1113:
                            isModify = true;
                            // Marks the line modified and refreshes the rows.
                            footLineAdapter.notifyDataSetChanged();
                            break;
                        case 1109:
                            Log.e("a_trace.txt", "Item_Modify " + lastEventId);
                            MyApp.saveLog("CustomFootLineAdapter.Item_Add_Photo called", "a_trace.txt");
                            Intent mIntent1 = new Intent(this, PictureSelectActivity.class);
                            startActivityForResult(mIntent1, MyApp.PICTURESELECT);
                            break;

                        case 1110:
                            // Every recording starts at the same temp.amr path.
                            String strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "temp.amr";
                            RecordAudioDialog recordAudioDialog = new RecordAudioDialog(this, strFilePath);
                            recordAudioDialog.setOnRecordListener(new RecordAudioDialog.OnRecordListener() {
                                @Override
                                public void onRecordSave(String file) {
                                    Log.e(TAG, "onRecordSave called file " + file);
                                    isModify = true;
                                    // getAudioAction builds the action from the recorded file for
                                    // this line; a null result inserts nothing.
                                    TraceAction action = TraceAction.getAudioAction(file, currentTraceLine.getTraceLineMd5());
                                    if (action != null) {
                                        if (currentTraceLine != null) {
                                            int index = getInsertIndex();
                                            if (index >= currentTraceLine.actionList.size()) {
                                                currentTraceLine.actionList.add(action);
                                            } else {
                                                currentTraceLine.actionList.add(index, action);
                                            }
                                            currentTraceLine.saveAllActionData();
                                            footLineAdapter.resetData(currentTraceLine.actionList);
                                            footLineAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }

                                @Override
                                public void onRecordDialogShow() {
                                    Log.e(TAG, "onRecordDialogShow called");
                                }

                                @Override
                                public void onRecordDialogDismiss() {
                                    Log.e(TAG, "onRecordDialogDismiss called");
                                }

                                @Override
                                public void onPressTooShort() {
                                    Log.e(TAG, "onPressTooShort called");
                                }
                            });

                            recordAudioDialog.show();
                            break;
                        case 1106:
                            isModify = true;
                            Log.e(TAG, "Item_Rotate start" + lastEventId);
                            itemRotateEvent();
                            Log.e(TAG, "Item_Rotate end" + lastEventId);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Delegates the swap to exchangeActionListAll, so moving row 3 up calls it with 3 and 2; the
     * range of the first or last row is left to that method.
     */
    public void itemExchangePosition(int iPos1, int iPos2) {
        if (currentTraceLine != null) {
            currentTraceLine.exchangeActionListAll(iPos1, iPos2);
            footLineAdapter.resetData(currentTraceLine.actionList);
            footLineAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks for the tapped row's recording first as folder/timestamp.amr, then at the action's own
     * audio path. If the shared player's current path matches, ignoring case, the tap stops
     * playback and clears the path, so a second tap toggles it off; otherwise playback starts. A
     * file missing from both places does nothing.
     */
    private void itemAudioClick() {
        if (actionList != null && currentTraceLine != null) {
            String clickId = actionList.get(lastEventId).getTimeStamp() + "";
            String strAudio = DefinitionAdv.getTraceLineFolder(currentTraceLine) + clickId + ".amr";
            Log.e("itemAudioClick", "itemAudioClick strAudio=" + strAudio + " clickId=" + clickId);
            if (FileUtil.fileExist(strAudio)) {
                Log.e("itemAudioClick", "itemAudioClick strAudio exist");
            } else {
                Log.e("itemAudioClick", "itemAudioClick strAudio not exist");
                strAudio = actionList.get(lastEventId).getActionAudioPath(currentTraceLine.getTraceLineMd5());
                Log.e("itemAudioClick", "itemAudioClick again strAudio=" + strAudio);
                if (FileUtil.fileExist(strAudio)) {
                    Log.e("itemAudioClick", "itemAudioClick strAudio exist");
                }
            }
            File f = new File(strAudio);
            if (f.exists()) {
                Log.e("test", "foot click :" + strAudio);
                Log.e("test", "currentPlayPath :" + RingPlayer.getShareRingPlayer().currentPlayPath);
                if (RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(strAudio)) {
                    Log.e("test", "点击停止");
                    RingPlayer.getShareRingPlayer().stopPlayback();
                    RingPlayer.getShareRingPlayer().currentPlayPath = "";
                } else {
                    Log.e("test", "点击播报");
                    RingPlayer.getShareRingPlayer().onlinePlay(strAudio, DefinitionAdv.sScenicName, 0);
                }
            }
        }
    }

    /**
     * Scales each picked picture with zoomImageToTargetByMaxSide at 1200 into the line folder,
     * named by the md5 of its source path, and inserts one type 0 action per success,
     * consecutively from lastEventId. With lastEventId 3 and three readable pictures they land at
     * 3, 4 and 5 in pick order; a missing or unreadable picture is skipped without leaving a gap.
     * Action data is saved once at the end, only if something was added.
     */
    class ImageAddTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] arrParams) {
            @SuppressWarnings("unchecked")
            ArrayList<String> list = (ArrayList<String>) arrParams[0];
            Log.e("ShowFootPrint_SdkMap", "PICTURESELECT returned ok 1");
            if (list != null && currentTraceLine != null) {
                String basePath = DefinitionAdv.getFootfolder(currentTraceLine.getTraceLineMd5());
                int recordNum = 0;
                int insertIndex = getInsertIndex();
                for (int i = 0; i < list.size(); i++) {
                    Log.e("ShowFootPrint_SdkMap", "i=" + i + list.get(i));
                    // Naming by the md5 of the source path means picking the same picture twice
                    // writes the same file.
                    String md5 = MD5Util.getStringMd5(list.get(i));
                    String targetPath = basePath + md5 + ".jpg";
                    MyApp.saveLog("图片选择返回" + "  i=" + i + "  " + list.get(i) + "  targetPath " + targetPath, "a_trace.txt");

                    if (FileUtil.fileExist(list.get(i))) {
                        Bitmap bmp = NewImageUtil.zoomImageToTargetByMaxSide(list.get(i), targetPath, 1200);
                        if (bmp != null) {
                            MyApp.saveLog("图片选择返回" + "  i=" + i + "  " + list.get(i) + "  target size " + bmp.getWidth() + " " + bmp.getHeight(), "a_trace.txt");

                            Log.e("timetime", "5 ssss" + System.currentTimeMillis());
                            TraceAction actions = new TraceAction();
                            actions.setType(0);
                            actions.setTimeStamp(System.currentTimeMillis());
                            actions.actionFileName = md5 + ".jpg";
                            actions.setImageWidth(bmp.getWidth());
                            actions.setImageHeight(bmp.getHeight());

                            int index = insertIndex + recordNum;
                            if (index >= currentTraceLine.actionList.size()) {
                                currentTraceLine.actionList.add(actions);
                            } else {
                                currentTraceLine.actionList.add(index, actions);
                            }

                            recordNum++;

                            // Only the bitmap's width and height were needed, so it is freed at
                            // once rather than held across many pictures.
                            if (!bmp.isRecycled()) {
                                bmp.recycle();
                            }
                        }
                    }

                }

                Log.e("ShowFootPrint_SdkMap", "footLineAdapter notifyDataSetChanged called1 recordNum=" + recordNum);
                if (recordNum > 0) {
                    currentTraceLine.saveAllActionData();
                }
                Log.e("ShowFootPrint_SdkMap", "footLineAdapter notifyDataSetChanged called1");
                // Sent even when nothing was added, so the adapter is always refreshed on the main
                // thread.
                Message localMessage = handler.obtainMessage();
                localMessage.what = 1901;
                handler.sendMessage(localMessage);
            }
            return true;
        }

    }

    /**
     * For a photo row, opens AlbumView over just the photo rows, at the tapped photo's position
     * among them: with types [2,0,1,0] and lastEventId 3 the list has two names and index is 1. A
     * note row (type 2) opens the note editor instead; other types do nothing.
     */
    public void itemImageClick() {
        if (actionList != null) {

            TraceAction tAction = actionList.get(lastEventId);
            if (tAction.getType() == 0) {
                int index = 0;
                ArrayList<String> imgList = new ArrayList<String>();
                for (int i = 0; i < actionList.size(); i++) {
                    if (actionList.get(i).getType() == 0) {
                        imgList.add(actionList.get(i).getActionFileName());
                        if (i == lastEventId) {
                            index = imgList.size() - 1;
                        }
                    }
                }

                String tFilder = DefinitionAdv.getTraceLineFolder(this.getTraceLine());
                Intent intents = new Intent(this, AlbumView.class);
                intents.putExtra("cur_index", index);
                intents.putExtra("cur_imgdir", tFilder);
                // The album receives both the local line folder and the share server's folder for
                // this md5.
                intents.putExtra("cur_imgroot", NetWorkTools.getShareUrl() + lineMd5 + "/");
                intents.putStringArrayListExtra("cur_list", imgList);
                startActivity(intents);
            } else if (tAction.getType() == 2) //编辑
            {
                itemModifyEvent();
            }
        }

    }

    /**
     * Logs the size of getAllAction(); rotating a row is handled by itemRotateEvent.
     */
    public void itemImageRotate() {
        Log.e(TAG, "ShowFootPrint_SdkMap itemImageRotate() called");
        if (currentTraceLine != null && actionList != null) {
            Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList called 1 ");
            List<TraceAction> tActionList = currentTraceLine.getAllAction();
            Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList size =  " + tActionList.size());
        } else {
            Log.v(TAG, "ShowFootPrint_SdkMap itemImageRotate tActionList is null ");
        }
    }

    /**
     * Works on the static fields, so it acts on whichever line was shown last. The action is
     * removed by its timestamp through getTracePointremoveAction; no adapter refresh or save
     * happens here.
     */
    public static void deleteItemOnly(int iItemPosition) {
        if (currentTraceLine != null && actionList != null) {
            Log.e("deleteCell", "deleteItemOnly iItemPosition= " + iItemPosition + " " + actionList.size());
            TraceAction action = actionList.get(iItemPosition);
            currentTraceLine.getTracePointremoveAction(action.getTimeStamp());
            Log.e("deleteCell", "deleteItemOnly final actionlist size " + actionList.size());
        }
    }

    /**
     * Rotates a photo row by 90 degrees: the image is written to temp.jpg in the line folder, the
     * original is deleted and the temp file renamed over it, then the cached bitmap is reloaded so
     * the row shows the new orientation. The file is sought as timestamp.jpg first and otherwise
     * by the action's file name; rows that are not photos are left alone.
     */
    private void itemRotateEvent() {
        dismissInfoDialog();


        Log.e("ShowFootPrint_SdkMap", "itemRotateEvent called ");
        if (currentTraceLine != null && actionList != null) {
            Log.e("ShowFootPrint_SdkMap", "itemRotateEvent inside ");
            String tFolder = DefinitionAdv.getTraceLineFolder(this.getTraceLine());

            List<TraceAction> actionListAll = currentTraceLine.actionList;
            TraceAction action = actionListAll.get(lastEventId);
            Log.e("ShowFootPrint_SdkMap", "itemRotateEvent tFolder= " + tFolder);
            Log.e("ShowFootPrint_SdkMap", " " + action.getTimeStamp() + ".jpg " + action.getType());
            if (action.getType() == 0) {
                String strTmp = tFolder + "temp.jpg";
                String strTarget = tFolder + action.getTimeStamp() + ".jpg";
                if (!FileUtil.fileExist(strTarget)) {
                    strTarget = tFolder + action.getActionFileName();
                }
                Log.e("ShowFootPrint_SdkMap", "itemRotateEvent strTmp= " + strTmp);
                Log.e("ShowFootPrint_SdkMap", "itemRotateEvent strTarget= " + strTarget);
                if (NewImageUtil.RotateImage(strTarget, strTmp, 90)) {
                    // The original is deleted only after the rotated copy exists, so a failed
                    // rotation leaves it in place.
                    if (FileUtil.fileExist(strTmp)) {
                        FileUtil.delFile(strTarget);
                        FileUtil.fileRename(strTmp, strTarget);
                        Log.e("ShowFootPrint_SdkMap", "footLineAdapter.notifyDataSetChanged() called ");
                        ImageDownLoader.getInstance().showCacheBitmap(strTarget, true, false);
                        footLineAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            Log.e("ShowFootPrint_SdkMap", "not work ");
        }

    }

    /**
     * Opens the note editor with the tapped row's note; the result comes back under 1999 and is
     * written to the same row.
     */
    private void itemModifyEvent() {
        if (currentTraceLine != null && actionList != null) {
            Intent intent = new Intent(ShowFootPrint_SdkMap.this, NoteAddTraceAction.class);
            String strTmp = "";
            if (currentTraceLine != null) {
                strTmp = actionList.get(lastEventId).getActionNote();
            }
            intent.putExtra("editnote", strTmp);
            intent.putExtra("emptyok", true);
            startActivityForResult(intent, 1999);
        }
    }

    /**
     * Uses not_text's window token, so it needs one of the edit dialogs to have created not_text
     * first.
     */
    private void hideIMM() {
        Log.e("test", "hideIMM ... ");
        getWindow().setSoftInputMode(131072);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(not_text.getWindowToken(), 0);
    }

    public boolean isSnapsshot() {
        return false;
    }

    //插入一组图片
    private void insertImg(ArrayList<String> list) {
        // Same insertion as ImageAddTask, but on the calling thread, with the adapter refreshed
        // directly; here the base path gets an extra separator appended.
        Log.e("ShowFootPrint_SdkMap", "PICTURESELECT returned1");
        if (list != null && currentTraceLine != null) {
            String basePath = DefinitionAdv.getFootfolder(currentTraceLine.getTraceLineMd5()) + File.separator;

            int recordNum = 0;
            int insertIndex = getInsertIndex();
            for (int i = 0; i < list.size(); i++) {
                Log.e("ShowFootPrint_SdkMap", "i=" + i + list.get(i));
                String md5 = MD5Util.getStringMd5(list.get(i));
                String targetPath = basePath + md5 + ".jpg";
                MyApp.saveLog("图片选择返回" + "  i=" + i + "  " + list.get(i) + "  targetPath " + targetPath, "a_trace.txt");

                if (FileUtil.fileExist(list.get(i))) {
                    Bitmap bmp = NewImageUtil.zoomImageToTargetByMaxSide(list.get(i), targetPath, 1200);
                    if (bmp != null) {
                        MyApp.saveLog("图片选择返回" + "  i=" + i + "  " + list.get(i) + "  target size " + bmp.getWidth() + " " + bmp.getHeight(), "a_trace.txt");

                        TraceAction actions = new TraceAction();
                        actions.setType(0);
                        actions.setTimeStamp(System.currentTimeMillis());
                        actions.actionFileName = md5 + ".jpg";
                        actions.setImageWidth(bmp.getWidth());
                        actions.setImageHeight(bmp.getHeight());

                        int index = insertIndex + recordNum;
                        if (index >= currentTraceLine.actionList.size()) {
                            currentTraceLine.actionList.add(actions);
                        } else {
                            currentTraceLine.actionList.add(index, actions);
                        }

                        recordNum++;

                        if (!bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                }
            }

            if (recordNum > 0) {
                currentTraceLine.saveAllActionData();
            }

            footLineAdapter.resetData(currentTraceLine.actionList);
            footLineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called for the back key, so quit alone decides whether and how the screen
        // closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            quit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides whether to ask before leaving. A set isModify asks directly; otherwise, if a backup
     * exists, any difference between the line folder and the backup asks, while equality or a
     * missing backup quits at once. currentTraceLine must be set.
     */
    private void quit() {
        String strTmpPath = DefinitionAdv.getFootTempfolder();
        String strBackPath = strTmpPath + currentTraceLine.getTraceLineMd5() + File.separator;
        String strOriginalPath = currentTraceLine.getSavePath();
        if (isModify) {
            dialogSave();
        } else if (FileUtil.fileExist(strBackPath)) {
            boolean bSame = compareTraceFolder(strOriginalPath, strBackPath);
            if (!bSame) {
                dialogSave();
                Log.e(TAG, "dialog to save before quit");
            } else {
                quitFinally();
            }
        } else {
            quitFinally();
        }

    }

    /**
     * Keep calls quitFinally. Discard deletes all data of a new line and finishes without
     * quitFinally, so no preview opens; for an existing line it restores the backup first and then
     * quits the usual way.
     */
    private void dialogSave() {
        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(this);
        String t1 = getResources().getString(R.string.txt_save_footline);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(t1);
        mInfoDialog.setPositiveName(R.string.txt_save_footline_yes);
        mInfoDialog.setNegativeName(R.string.txt_save_footline_no);
        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitFinally();
                mInfoDialog.dismiss();
            }
        });

        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bNewTraceLine) {
                    currentTraceLine.removeTraceLineAllData();
                    mInfoDialog.dismiss();
                    finish();
                } else {
                    restoreTraceLine();
                    quitFinally();
                    mInfoDialog.dismiss();

                }
            }
        });
        mInfoDialog.show();
    }

    /**
     * Re-reads the line from storage so the shared collection and currentTraceLine match what is
     * on disk, kept or restored, then opens the preview as a type 0 line if requested, and
     * finishes.
     */
    private void quitFinally() {
        TraceCollection.getInstance().readTraceLineForMd5(currentTraceLine.getTraceLineMd5());
        currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5, type);
        if (bStartPreview) {
            Intent intent = new Intent(ShowFootPrint_SdkMap.this, TraceLineActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putString("linename", currentTraceLine.getTraceLineMd5());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        finish();
    }

    //插入收录图片dialog
    private Dialog selectPictureAlertDialog;
    /**
     * Choice dialog for the user icon: camera sets singleImageType to 1 so the 10022 result is
     * cropped as an icon, and album goes through openAlbum, which also picks the icon branch.
     * Every button, cancel included, closes the dialog.
     */
    private Dialog initSelectPictureDialog(){
        final Dialog dialog = new Dialog(this,R.style.total_material_design_alert_dialog);
        View view = getLayoutInflater().inflate(R.layout.view_dialog_take_picture, null);
        dialog.setContentView(view);
        LinearLayout ll_camera = (LinearLayout) view.findViewById(R.id.ll_camera);
        LinearLayout ll_album = (LinearLayout) view.findViewById(R.id.ll_album);
        LinearLayout ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);
        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_camera:
                        CameraUtil.startCameraNative(ShowFootPrint_SdkMap.this);
                        singleImageType = 1;
                        break;
                    case R.id.ll_album:
                        openAlbum();
                        break;
                }
                dialog.dismiss();
            }
        };
        ll_camera.setOnClickListener(onClickListener2);
        ll_album.setOnClickListener(onClickListener2);
        ll_cancel.setOnClickListener(onClickListener2);
        return dialog;
    }


    private void openAlbum() {
        // Reuses the cover request code; singleImageType 1 makes the picked image be cropped to
        // 200x200 and saved as the icon.
        Intent intent = new Intent(ShowFootPrint_SdkMap.this, PictureSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("SINGLE_SELECT", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, MyApp.PICTURESELECT_ADDCOVER);
        singleImageType = 1;
    }
    /**
     * Shared by the title text, the title pencil, the user icon and the cover button; onCreate
     * attaches it only when the header layouts exist.
     */
    private View.OnClickListener onclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.txt_title: {
                    Log.e(TAG, "txt_title called ");
                    modifyTitle();
                }
                break;
                case R.id.btn_modify_title: {
                    modifyTitle();
                }
                break;
                case R.id.user_icon: {
                    Log.e(TAG, "user_icon called ");
                    selectPictureAlertDialog.show();
                }
                break;
                case R.id.btn_modify_cover: {
                    Log.e(TAG, "btn_modify_cover called ");
                    modifyCover();
                }
                break;
            }

        }
    };

    /**
     * Message codes for handlerup during sharing, sent by the share thread through sendMessage.
     */
    public static final int BeginUpdate = 1001;
    public static final int UPDATATEXT = 1002;
    public static final int SHARE = 1003;
    public static final int SHAREFAL = 1053;

}
