/*
 * Builds its layout in code: a vertical column with the inflated toolbar above a scrolling text
 * view with 16 dp padding. The toolbar's back arrow behaves like the Back key.
 */
package com.zaltaria.tytx;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltaria.tytx.total.MyActivity;

/**
 * Software licence / disclaimer text under a toolbar.
 */
public class DisclaimerActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        // Inflated against rootView without attaching, so it gets LinearLayout layout parameters;
        // the next line adds it.
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, rootView, false);
        rootView.addView(toolbar);
        ScrollView scrollView = new ScrollView(this);
        TextView textView = new TextView(this);
        textView.setPadding(dp2Px(16), dp2Px(16), dp2Px(16), dp2Px(16));
        textView.setText(getString(R.string.disclaimer_text));
        scrollView.addView(textView);
        rootView.addView(scrollView);
        setContentView(rootView);

        toolbar.setTitle(getString(R.string.software_license));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        // Set after setSupportActionBar so that this listener is the one left on the toolbar.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
