/*
 * Shows either a place guide or a trace line as a local HTML page in a WebView under a toolbar,
 * with the whole view tree built in code. Callers choose the source before the view exists:
 * setIdAndType selects guide mode (dataType 1) and initTraceLine selects trace mode (dataType 2),
 * and whichever runs last wins. init sets the toolbar flag and the listener that onCreateView
 * reads. onCreateView ends with initWebView, which asks DataLoad for an HTML file path and loads
 * it as a file URL with a spinner until onPageFinished, or shows the no-guide text when no file is
 * found.
 */
package com.zaltaria.tytx.total.detail;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.total.fragment.MyFragment;
import com.zaltaria.tytx.total.model.GuideInfoObject;
import com.zaltaria.tytx.trace.TraceLine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ValidFragment", "SetJavaScriptEnabled"})
@SuppressWarnings("unused")
public class GuideInfoFragment extends MyFragment{

    private LinearLayout contentView;

    private WebView webView;

    private ProgressBar progressBar;

    // Place id, passed with type to DefinitionAdv and DataLoad to locate guide content.
    private int id;

    // Place kind; setToolbarTextString maps 0 to city, 1 to country, 2 to scene and 3 to spot for
    // the title prefix.
    private int type;

    // Guide entries read in initGuideData and handed to getFullGuideHtmlMode; onCreate creates it
    // empty, so onCreate must run before initGuideData.
    private List<GuideInfoObject> dataSource;

    // Receives SHARE_CLICK or EDIT_CLICK from the footer toolbar; while it is null, those clicks
    // are only logged.
    private OnGuideInfoClickListener listener = null;

    private TextView noGuideInfoTextView;

    // When it is non-null at onCreateView time, the footer toolbar with share and edit buttons is
    // used and the title prefix is empty.
    private TraceLine mTraceLine = null;

    // A value of 1 routes initWebView to guide loading and 2 to trace loading; any other value
    // loads nothing.
    private int dataType = 1;

    private Toolbar toolbar;

    // Read in onCreateView and setToolbarTextString, so init must be called before the view is
    // built for it to take effect.
    private boolean isShowToolBar = true;

    private LinearLayout ll_share, ll_edit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = new ArrayList<>();
    }

    public void init(boolean isShowToolBar,OnGuideInfoClickListener listener) {
        this.listener = listener;
        this.isShowToolBar = isShowToolBar;

    }
    // Puts dataType back to 1, overriding an earlier initTraceLine.
    public void setIdAndType(int id, int type){
        Log.e("getGuideHtmlMode","setIdAndType.."+" "+" id"+id+"  type "+type);
        this.id = id;
        this.type = type;
        setDataType(1);
    }

    public void initTraceLine(TraceLine mTraceLine){
        this.mTraceLine = mTraceLine;
        setDataType(2);

    }
    public void setDataType(int dataType){
        this.dataType = dataType;
    }

    public void initWebView(){
        if (dataType == 1) {
            initGuideData();
        }else if (dataType == 2){
            initTraceData();
        }

    }
    // Needs onCreateView to have run, since that is where webView is created; it reloads after
    // initTraceData has started its own load.
    public void resetTraceLine(){
        initTraceData();
        webView.reload();
    }

    public void initTraceData(){
        if (mTraceLine!=null) {

            String traceLineHomePath = mTraceLine.getTraceLineHtmlPath();
            File file = new File(traceLineHomePath);
            // Removes the file at the trace line's HTML path before DataLoad.getFullTraceHtmlMode
            // is asked for the page path; the result of delete is ignored, so a file that is
            // already absent does not stop the method.
            file.delete();
            // Hides the spinner and shows the content first; the spinner comes back only when a
            // page is about to load, and onPageFinished hides it again.
            if (progressBar != null)
            progressBar.setVisibility(View.GONE);
            if (contentView != null)
                contentView.setVisibility(View.VISIBLE);



            String fullString = DataLoad.getFullTraceHtmlMode(mTraceLine);
            // A null path, or a path with no file on disk, leaves the WebView empty and shows the
            // no-guide text instead.
            if (fullString != null && new File(fullString).exists()) {
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                webView.loadUrl("file://" + fullString);
            } else {
                if (noGuideInfoTextView != null) {
                    noGuideInfoTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void initGuideData(){

        // When guide.html already exists in the place's home folder, dataSource is left as it is
        // (empty on a first call) and DataLoad alone decides the page path.
        String guideString = DefinitionAdv.getFullGuideModeHomeFolder(id,type)+"guide.html";
        if (guideString != null&&new File(guideString).exists()){
            //do nothing
        }else {
            // addAll appends to whatever dataSource already holds.
            dataSource.addAll(DataLoad.getGuideInfoObject(type, id));
            // The content is shown and the spinner hidden only when DataLoad returned at least one
            // entry.
            if (dataSource.size() > 0) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (contentView != null)
                    contentView.setVisibility(View.VISIBLE);
            }
        }

        // Uses the same file check as initTraceData: an existing file gets the spinner and a file
        // URL, and anything else shows the no-guide text.
        String fullString = DataLoad.getFullGuideHtmlMode(dataSource,id,type);
        if(fullString != null&&new File(fullString).exists()) {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl("file://"+fullString);
        }else {
            if (noGuideInfoTextView!=null){
                noGuideInfoTextView.setVisibility(View.VISIBLE);
            }
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"InflateParams", "NewApi","ResourceAsColor"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("getGuideHtmlMode","onCreateView..");

        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // With the toolbar the root fills its parent; without it the root wraps its content, and
        // the WebView's minimum height set below gives it a size.
        ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, isShowToolBar?ViewGroup.LayoutParams.MATCH_PARENT:ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(rootLayoutParams);

        // A trace line at this point selects the footer toolbar layout and wires its share and
        // edit buttons to the listener; otherwise the plain toolbar layout is used.
        if (mTraceLine != null) {
            toolbar = (Toolbar) getActivity().getLayoutInflater().inflate(R.layout.view_toolbar_foot, null);
            ll_share = (LinearLayout) toolbar.findViewById(R.id.ll_share);
            ll_edit = (LinearLayout) toolbar.findViewById(R.id.ll_edit);
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("HHEE","btn_share click;");
                    if (listener!=null) listener.onClick(OnGuideInfoClickListener.SHARE_CLICK);
                }
            });
            ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("HHEE","btn_edit click;");
                    if (listener!=null) listener.onClick(OnGuideInfoClickListener.EDIT_CLICK);
                }
            });
        } else {
            toolbar = (Toolbar) getActivity().getLayoutInflater().inflate(R.layout.view_toolbar, null);
        }

        rootLayout.addView(toolbar);
        // The toolbar is always added, so setToolbarTextString can always reach it, but it is
        // hidden when isShowToolBar is false.
        if (!isShowToolBar) {
            toolbar.setVisibility(View.GONE);
        }
        // The relative canvas stacks the content, the spinner and the no-guide text, with the last
        // two centered over the content.
        RelativeLayout canvasLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams canvasLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        canvasLayout.setLayoutParams(canvasLayoutParams);
        rootLayout.addView(canvasLayout);

        contentView = new LinearLayout(getContext());
        RelativeLayout.LayoutParams contentViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(contentViewLayoutParams);
        contentView.setOrientation(LinearLayout.VERTICAL);
        canvasLayout.addView(contentView);

        WebSettings ws;
        webView = new WebView(getContext());
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);// 启用js
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);

        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        LinearLayout.LayoutParams recyclerViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // When the toolbar is shown, weight 1 lets the WebView take the height left after the
        // empty layout below it; without the toolbar the WebView comes after that layout and is at
        // least dp2Px(200) tall.
        if(isShowToolBar){
            recyclerViewParams.weight = 1;
        }
        webView.setLayoutParams(recyclerViewParams);
        if (!isShowToolBar)
            webView.setMinimumHeight(dp2Px(200));

        LinearLayout adsl = new LinearLayout(getContext());
        LinearLayout.LayoutParams adslp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adsl.setLayoutParams(adslp);
        adsl.setOrientation(LinearLayout.VERTICAL);
        if(isShowToolBar){
            contentView.addView(webView);
            contentView.addView(adsl);
        }else {
            contentView.addView(adsl);
            contentView.addView(webView);
        }

        // Runs only after the toolbar is attached; a null value gives a title made of just the
        // type prefix and the guide word.
        setToolbarTextString(null);

        progressBar = new ProgressBar(getContext());
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(dp2Px(56), dp2Px(56));
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarParams);
        canvasLayout.addView(progressBar);

        noGuideInfoTextView = new TextView(getContext());
        RelativeLayout.LayoutParams noGuideInfoTextViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noGuideInfoTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noGuideInfoTextView.setLayoutParams(noGuideInfoTextViewParams);
        noGuideInfoTextView.setSingleLine();
        noGuideInfoTextView.setText(getContext().getResources().getString(R.string.spot_no_guide_info));
        noGuideInfoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_mid));
        noGuideInfoTextView.setTextColor(getContext().getResources().getColor(R.color.total_color_primary));
        noGuideInfoTextView.setVisibility(View.GONE);
        canvasLayout.addView(noGuideInfoTextView);

        // Loading starts only here, after webView, progressBar and noGuideInfoTextView exist,
        // because both loaders use them.
        initWebView();
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    // Builds the title as the type prefix plus the guide string, then adds "——" and value when
    // value is non-null; for example, type 3 with value X gives the spot string, the guide string,
    // "——", X. Does nothing while the toolbar is hidden.
    private void setToolbarTextString(String value){
        if (isShowToolBar) {
            toolbar.setTitle("");
            String textString = null;
            if (mTraceLine!=null){
                textString = "";
            }else if (type == 0) {
                textString = getString(R.string.city);
            } else if (type == 2) {
                textString = getString(R.string.scene);
            } else if (type == 3) {
                textString = getString(R.string.spot);
            } else if (type == 1) {
                textString = getString(R.string.country);
            }
            String end = getString(R.string.guide);

            if(value!=null) {

                value = textString + end +"——"+value;

                toolbar.setTitle(value);
            }else {
                value = textString + end;

                toolbar.setTitle(value);
            }


            toolbar.setTitleTextColor(getResources().getColor(R.color.color_orange));
            // The back arrow is tinted orange with SRC_ATOP to match the orange title color.
            final Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            drawable.setColorFilter(getResources().getColor(R.color.color_orange), PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(drawable);
            // The toolbar becomes the action bar, and its back arrow calls onBackPressed, only
            // inside an AppCompatActivity; anywhere else the arrow has no click handler.
            if (getActivity() instanceof AppCompatActivity) {
                final AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });
            }

        }
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
    };

    private WebViewClient webViewClient = new WebViewClient(){
        // Every link is loaded in this same WebView; returning true tells the WebView the
        // navigation is already handled.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar.getVisibility() == View.VISIBLE){
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    // Click kinds passed to onClick: SHARE_CLICK comes from the footer's share button and
    // EDIT_CLICK from its edit button.
    public interface OnGuideInfoClickListener {
        int SHARE_CLICK = 1;
        int EDIT_CLICK = 2;
        void onClick(int clickType);
    }
}
