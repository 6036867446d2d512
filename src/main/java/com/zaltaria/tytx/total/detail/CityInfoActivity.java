/*
 * Hosts a GuideInfoFragment for the item whose id and type arrive as intent extras, each -1 when
 * absent, inside a FrameLayout container built in code. On recreation, the fragment restored by
 * the fragment manager is reused instead of adding a second one. In either case it is configured
 * with init and setIdAndType.
 */
package com.zaltaria.tytx.total.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltaria.tytx.total.MyActivity;

public class CityInfoActivity extends MyActivity {
    private int  id;
    private int  type;
    private FrameLayout rootView;
    private GuideInfoFragment guideInfoFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent cityInfoIntent = getIntent();
        id = cityInfoIntent.getIntExtra("id",-1);
        type = cityInfoIntent.getIntExtra("type",-1);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams relativeLayoutLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(relativeLayoutLayoutParams);
        // A fixed view id for the container; the same value is used both to add the fragment and
        // to find it again after recreation, so the two uses must stay in step.
        int resid = 288572501;
        rootView = new FrameLayout(this);
        rootView.setId(resid);
        RelativeLayout.LayoutParams rootViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewLayoutParams);
        relativeLayout.addView(rootView);
        setContentView(relativeLayout);
        // Set up before the fragment is added (or right after it is restored), so it has its
        // mode and target before its view is created.
        guideInfoFragment = (GuideInfoFragment) getSupportFragmentManager().findFragmentById(resid);
        boolean restored = guideInfoFragment != null;
        if (!restored) {
            guideInfoFragment = new GuideInfoFragment();
        }
        guideInfoFragment.init(true,null);
        guideInfoFragment.setIdAndType(id,type);
        // Only a new fragment is added, because a restored one is already attached to the
        // container.
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(resid,guideInfoFragment).commit();
        }
    }
}
