/*
 * Looks up the scene for the "sub_scene_id" extra through MyApp, titles the toolbar with its name
 * and hands the scene to SubSceneAdapter, which fills the list.
 */
package com.zaltaria.tytx.spotview;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.total.MyActivity;

/** A scene's overview (SubSceneAdapter) for extra sub_scene_id. */
public class SubSceneActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_scene);
        // A missing extra reads as 0. When no scene is found the title stays unset, and the
        // adapter still receives null.
        SceneObject scene = MyApp.getInstance().getSceneObject(getIntent().getIntExtra("sub_scene_id", 0));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (scene != null) {
            toolbar.setTitle(scene.getScene_name());
        }
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ListView) findViewById(R.id.lv_subscene)).setAdapter(new SubSceneAdapter(this, scene));
    }
}
