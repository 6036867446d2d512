/*
 * Shows one recorded trace line in a GuideInfoFragment and lets the user upload and share it.
 * onCreate reads the "type" and "linename" extras, looks the line up in TraceCollection and adds
 * the fragment to a FrameLayout built in code. Fragment clicks come back through onClick. Id 1
 * starts sharing: depending on network status, the line's files are uploaded with
 * HttpMultipartPostForTrace, directly or after a confirmation dialog. An "ok" result in onFinish
 * opens the OnekeyShare panel. Id 2 opens the map screen and sets bResume, so onResume reloads the
 * line and resets the fragment.
 */
package com.zaltaria.tytx.trace;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.stream.JsonReader;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.ShowFootPrint_SdkMap;
import com.zaltaria.tytx.dialog.CustomAlertDialog;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.onekeyshare.OnekeyShare;
import com.zaltaria.tytx.service.NetWorkTools;
import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.total.detail.GuideInfoFragment;
import com.zaltaria.tytx.upload.HttpMultipartPostForTrace;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class TraceLineActivity extends MyActivity implements GuideInfoFragment.OnGuideInfoClickListener,HttpMultipartPostForTrace.OnHttpMultipartPostForTraceListener {
    private  String TAG = "TraceLineActivity";
    /**
     * Stays null when the activity was started without extras; onResume replaces it with a fresh
     * lookup after returning from the map screen.
     */
    TraceLine currentTraceLine = null;
    /**
     * The type and md5 are kept so that onResume can query TraceCollection again with the same
     * pair.
     */
    int typeInput = -1;
    String  lineMd5Input="";
    private FrameLayout rootView;
    public final static int UPDATATEXT = 1002;
    public final static int BeginUpdate = 1001;
    public final static int SHARE = 1003;
    public final static int SHAREFAL = 1053;

    TextView upingname;
    Window localWindow;
    private AlertDialog dlgs;
    private CustomAlertDialog mInfoDialog;
    /**
     * JXJson appends folder-prefixed file names here on every call.
     */
    private List<String> updataList = new ArrayList<String>();
    String displaytext = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //In onCreate build the view of the Activity
        Bundle bundle =getIntent().getExtras();
        // Without extras nothing is built: there is no content view and no fragment, and
        // currentTraceLine stays null.
        if (bundle!=null) {
            Log.e(TAG, "bundle is not null");
            typeInput = bundle.getInt("type");
            lineMd5Input = bundle.getString("linename");

            currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5Input, typeInput);

            //Init the RelativeLayout
            RelativeLayout relativeLayout = new RelativeLayout(this);
            ViewGroup.LayoutParams relativeLayoutLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(relativeLayoutLayoutParams);
            // The sum is used both as the FrameLayout's id and as the container id of the fragment
            // transaction, so the two must stay the same value.
            int layoutPlay = 19866549 + 268705952;
            rootView = new FrameLayout(this);
            rootView.setId(layoutPlay);
            RelativeLayout.LayoutParams rootViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(rootViewLayoutParams);
            relativeLayout.addView(rootView);
            setContentView(relativeLayout);

            guideInfoFragment = new GuideInfoFragment();
            // Passes this activity, which implements OnGuideInfoClickListener, so the fragment's
            // clicks arrive in onClick below.
            guideInfoFragment.init(true, this);
            guideInfoFragment.initTraceLine(currentTraceLine);
            getSupportFragmentManager().beginTransaction().add(layoutPlay, guideInfoFragment).commit();
        }
    }


    /**
     * Only ids 1 and 2 do anything; every other id is ignored. The map screen is always opened
     * with type 0, whatever typeInput was.
     */
    @Override
    public void onClick(int Id)
    {
        if (1==Id)
        {
            startShare();

        }else if (2==Id)
        {
            if (null!=currentTraceLine) {
                //ShowFootPrint_SdkMap
                Intent i = new Intent(this, ShowFootPrint_SdkMap.class);
                Bundle b = new Bundle();
                b.putInt("type", 0);
                b.putString("linename", currentTraceLine.getTraceLineMd5());
                i.putExtras(b);
                // Set before leaving so that onResume, on return, re-reads the line and resets the
                // fragment.
                bResume = true;
                startActivity(i);
            }
        }
    }

    /**
     * Dereferences currentTraceLine without a check; both callers reach it only after startShare
     * found the line non-null. This activity is passed both as context and as listener, so the
     * result comes back through onFinish or onCancle.
     */
    public void startUpload() {
        List<String> tList = currentTraceLine.getUploadFileList();
        HttpMultipartPostForTrace post = new HttpMultipartPostForTrace(TraceLineActivity.this,
                tList, currentTraceLine.getTraceLineMd5(),
                TraceLineActivity.this);
        post.execute();
    }

    /**
     * With no current line nothing happens. Status 1 uploads at once, status 2 asks first, and any
     * other status only shows a toast.
     */
    public void startShare() {
        TraceLine mTraceLine = currentTraceLine;
        if (mTraceLine != null) {
            String onlyid = mTraceLine.getTraceLineMd5();
            long maxlinetime = mTraceLine.getMaxTimer();
            //网络状态
            int iNet = MyApp.checkNetworkStatus();
            switch (iNet) {
                case 1:
                    startUpload();

                    break;
                case 2:
                    nowifiifwork(onlyid, maxlinetime);
                    break;
                default:
                    Toast.makeText(this, R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
                    break;
            }
        }

    }

    /**
     * Dismisses the previous dialog before nowifiifwork replaces the reference, so an older dialog
     * is not left on screen.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    /**
     * Builds a confirmation dialog: the positive button dismisses it and starts the upload, and
     * the negative button only dismisses it.
     */
    private void nowifiifwork(String onid,long maxtime) {
        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(this);
        String t1 = getResources().getString(R.string.nowifi_ifshare);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(t1);
        mInfoDialog.setPositiveName(R.string.btn_ok);
        mInfoDialog.setNegativeName(R.string.text_dialog_cancle);

        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
                startUpload();

            }
        });

        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
            }
        });
        // Showing a dialog on a finishing activity can fail on Android, so it is skipped in that
        // case.
        if (!isFinishing()) {
            mInfoDialog.show();
        }


    }

    /**
     * Called from onFinish after a successful upload. It stamps the line's last update time and
     * then fills the share panel, using the URL as the title link, text, link, comment and site
     * URL. An empty title falls back to R.string.share.
     */
    private void showShare(String url,String localImagePath,String title) {
        ShareSDK.initSDK(this);
        TraceLine mTraceLine = currentTraceLine;
        mTraceLine.setLastUpdateTimer(DateUtil.getMillis());
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setNotification(R.drawable.icon, getString(R.string.app_name));

        oks.setTitle((title.length() < 1) ? getString(R.string.share) : title);
        oks.setTitleUrl(url);
        // text是分享文本
        oks.setText(url);
        // imagePath是图片的本地路径
        oks.setImagePath(localImagePath);
        oks.setUrl(url);
        oks.setComment(url);
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(url);
        // 启动分享GUI
        oks.show(this);
        // Cleared so that coming back from the share panel does not trigger the reload in
        // onResume.
        bResume=false;
    }

    /**
     * Expects a top-level array of objects whose values are all strings. For each "name" value
     * containing "jpg" or "amr", the line's folder plus that name is appended to updataList.
     * Example: [{"name":"12.jpg"},{"name":"a.txt"}] adds only folder+"12.jpg". A parse error ends
     * the loop in the catch block, and entries already added are kept.
     */
    public  void JXJson(String jsonData) {
        JsonReader Jsonread = null;
        try {
            Jsonread = new JsonReader(new StringReader(jsonData));
            Jsonread.beginArray();   //因为外层是个数组所以要好好处理一下
            while (Jsonread.hasNext()) {   //开始读取每个对象  这里得到是数组  拿到后直接解析
                Jsonread.beginObject();
                while (Jsonread.hasNext()) {

                    String temp = Jsonread.nextName();
                    // Every value is read as a string, so a number or nested value throws and
                    // stops the parse.
                    String temp2 = Jsonread.nextString();
                    if (temp.equals("name")) {
                        if (temp2.contains("jpg")) {
                            updataList.add(DefinitionAdv.getTraceLineFolder(currentTraceLine) + temp2);
                        }else if (temp2.contains("amr")) {
                            updataList.add(DefinitionAdv.getTraceLineFolder(currentTraceLine) + temp2);
                        }
                    }
                }

                Jsonread.endObject();
            }
            Jsonread.endArray();
        } catch (Exception e) {
        }finally{    //最后要关闭下。
            try {
                if (Jsonread!=null)
                Jsonread.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only forwards to JXJson; nothing is returned.
     */
    private void getallUploaddata(String json) {
        JXJson(json);
    }


    private GuideInfoFragment guideInfoFragment;

    /**
     * Returns "" when there is no current line.
     */
    private String getCurrentTitle() {
        String info = "";
        if (currentTraceLine != null) {
            info = currentTraceLine.getLineTitle();
        }
        return info;
    }

    /**
     * Without a line this returns a JSON object with an empty "Info" array; getCurrentFootLineJson
     * below uses the same fallback.
     */
    public String getCurrentFootJson(){
        //获取所有足迹的信息以JSON的形式
        return   (currentTraceLine == null) ? "{\"Info\":[]}"
                : currentTraceLine.getFootLineJson2();
    }

    public String getCurrentFootLineJson(){
        //获取所有足迹的信息以JSON的形式,虚线的json
        return   (currentTraceLine == null) ? "{\"Info\":[]}"
                : currentTraceLine.getFootLineJson();
    }

    /**
     * Builds JavaScript source text: an ft object whose functions return the title, the foot JSON
     * and the icon file name (package name plus ".png"), a myMd5 variable, and
     * window.Android.getTraceInfo returning the line JSON. The statements are joined with the
     * system line separator.
     */
    private String getOfflineJs() {
        String info = "var ft = {};"+System.getProperty("line.separator")+"ft.getTraceTitle=function(){return '"+ getCurrentTitle()+"'} ";
        info+=System.getProperty("line.separator")+"ft.getCurrentFoot=function(){return '"+getCurrentFootJson()+"'}";
        info+=System.getProperty("line.separator")+"ft.getTitleIcon=function(){return '"+ MyApp.getInstance().getPackageName()+".png'}";
        info+=System.getProperty("line.separator")+" var myMd5='"+currentTraceLine.getTraceLineMd5()+"';"+System.getProperty("line.separator");
        info+= "window.Android.getTraceInfo=function(){return '"+getCurrentFootLineJson()+"';}"+System.getProperty("line.separator");
        return info;
    }

    /**
     * True only between opening the map screen and the next onResume; showShare also clears it.
     */
    boolean bResume=false;
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ShowFootPrint_SdkMap","onResume called bResume "+bResume);
        // The line is fetched again rather than reused, and the fragment gets the new object
        // before resetTraceLine is called.
        if (bResume) {
            currentTraceLine = TraceCollection.getInstance().getTraceline(lineMd5Input, typeInput);
            guideInfoFragment.initTraceLine(currentTraceLine);
            guideInfoFragment.resetTraceLine();
            bResume = false;
        }
        Log.e(TAG, "onResume() called");
    }



    /**
     * A cancelled upload is ignored.
     */
    @Override
    public void onCancle() {
    }

    /**
     * Only a case-insensitive "ok" leads to sharing; null or any other result ends the flow
     * silently.
     */
    @Override
    public void onFinish(String result) {
        if (null != result && result.equalsIgnoreCase("ok")) {
            //上传成功
            String shareurl = NetWorkTools.getTraceLineUrl(currentTraceLine.getTraceLineMd5());
            // The shared link is built from the line's md5, and the line's cover image is used as
            // the share picture.
            showShare(shareurl, currentTraceLine.getFrontCoverPath(),currentTraceLine.getLineTitle());
        }
    }
}
