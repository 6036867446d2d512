/*
 * Shows a text description from the intent extra "data", followed by a list of reference entries
 * from the serializable extra "ref", under a toolbar whose back button acts like the system back
 * key. The whole layout is built in code. initData reads the extras first and initView then builds
 * a scrolling column from them, so the order of the calls in onCreate matters.
 */
package com.zaltaria.tytx.total.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.RefObject;
import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.total.widget.SyLinearLayoutManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市介绍
 */
public class CityBriefActivity extends MyActivity {

    private String title;
    private String brief;
    List<RefObject> refs;
    private int type;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HHEE", "CityBriefActivity onCreate ... ");
        initData();
        initView();
    }

    private void initData() {
        Intent cityBriefIntent = getIntent();
        title = cityBriefIntent.getStringExtra("title");
        brief = cityBriefIntent.getStringExtra("data");
        type = cityBriefIntent.getIntExtra("type", -1);
        if (brief == null) {
            finish();
        }
        try {
            // If getExtras is null or the extra is not a List, the exception is swallowed and refs
            // stays null; a missing extra gives an empty list instead.
            Serializable ref = cityBriefIntent.getExtras().getSerializable("ref");
            refs = (List<RefObject>) ref;
            if (refs == null) {
                refs = new ArrayList<>();
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    private void initView() {
        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        /** ToolBar **/
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, null);
        rootView.addView(toolbar);
        toolbar.setTitle(getString(R.string.city_abstract));
        // This second setTitle replaces the first, so the toolbar shows tab_brief.
        toolbar.setTitle(getString(R.string.tab_brief));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityBriefActivity.this.onBackPressed();
            }
        });

        // The ScrollView holds one vertical LinearLayout with the text and, when present, the
        // reference panel, so long text and the references scroll together.
        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams scrollViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(scrollViewLayoutParams);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams linearLayoutLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(linearLayoutLayoutParams);


        TextView textView = new TextView(this);
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This is 16 dp converted to pixels, reused for the side and top margins of the text and
        // for the margins of the reference panel.
        int margin = dp2Px(16);
        textViewLayoutParams.rightMargin = margin;
        textViewLayoutParams.leftMargin = margin;
        textViewLayoutParams.topMargin = margin;
        textView.setLayoutParams(textViewLayoutParams);
        textView.setTextSize(16);
        textView.setTextColor(getResources().getColor(R.color.color_editttext_selected));
        textView.setText(brief);

        linearLayout.addView(textView);
        // An empty list gets one blank RefObject, so the reference panel below is shown whenever
        // refs is non-null; only a null refs reaches the else branch, where the text gets a bottom
        // margin instead.
        if (refs != null && refs.size()==0){
            refs.add(new RefObject());
        }
        if (refs != null && refs.size() > 0) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_ref,null);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.rightMargin = margin;
            lParams.leftMargin = margin;
            lParams.bottomMargin = margin;
            view.setLayoutParams(lParams);
            RecyclerView rv_ref = (RecyclerView)view.findViewById(R.id.rv_ref);
            RefAdapter refAdapter = new RefAdapter(refs);
            SyLinearLayoutManager syLinearLayoutManager=new SyLinearLayoutManager(rv_ref.getContext());
            rv_ref.setLayoutManager(syLinearLayoutManager);
            rv_ref.setAdapter(refAdapter);
            // On API 21 and above, nested scrolling is turned off so the outer ScrollView handles
            // all scrolling of the reference list; this guard is why NewApi lint is suppressed on
            // the method.
            if (Build.VERSION.SDK_INT >= 21){
                rv_ref.setNestedScrollingEnabled(false);
            }
            linearLayout.addView(view);
        }else {
            // This is set after the params object was applied to the view, and it still takes
            // effect because the same object stays attached and is read when the view is first
            // laid out.
            textViewLayoutParams.bottomMargin = margin;
        }

        scrollView.addView(linearLayout);

        rootView.addView(scrollView);

        setContentView(rootView);
    }

}
