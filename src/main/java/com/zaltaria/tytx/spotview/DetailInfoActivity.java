/*
 * Shows the "content" extra in one text view under a toolbar titled from the "title" extra, whose
 * back arrow closes the screen.
 */
package com.zaltaria.tytx.spotview;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.total.MyActivity;

/** Full text of one scene section (extras title, content). */
public class DetailInfoActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        // The listener is set after setSupportActionBar, which installs its own navigation handler
        // on the toolbar and would replace one set earlier.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
    }
}
