/*
 * Lists the spots of the scene named by the "tour_id" extra in a two-column grid. A tap opens the
 * spot detail screen with the tapped position and the scene id. The spots are read once from
 * GlobalParam when the screen is created. The adapter gets the list and the RecyclerView, and its
 * click callback builds the detail intent.
 */
package com.zaltaria.tytx.spotview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zaltaria.tytx.DetailSpotTestActivity;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.staggeredview.StaggeredGridAdapter;
import com.zaltaria.tytx.total.MyActivity;

import java.util.ArrayList;
import java.util.List;

/** All spots of a scene (extra tour_id) in a staggered grid; a tap opens DetailSpotTestActivity. */
public class SpotActivityV3 extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spot_v3);
        final int tourId = getIntent().getIntExtra("tour_id", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.spot_all);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The spots are copied into a list typed as ITourData, the element type the adapter takes.
        List<ITourData> spots = new ArrayList<ITourData>(GlobalParam.getInstance().getSpotPlaces(1000, tourId));
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_spots);
        // Two columns of cells that may differ in height, scrolling vertically.
        rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        StaggeredGridAdapter adapter = new StaggeredGridAdapter(this, spots, rv);
        adapter.setOnItemClickListener(new StaggeredGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ITourData tourData, int position) {
                Intent intent = new Intent(SpotActivityV3.this, DetailSpotTestActivity.class);
                // The detail screen receives the grid position, the scene id and fixed values for
                // the other three extras.
                intent.putExtra("spinnerindex", 0);
                intent.putExtra("listposi", position);
                intent.putExtra("tour_id", tourId);
                intent.putExtra("forguid", false);
                intent.putExtra("forsearch", false);
                startActivity(intent);
            }
        });
        rv.setAdapter(adapter);
    }
}
