package com.zaltaria.tytx.spotrectification;

import com.zaltaria.tytx.DetailSpotTestActivity;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.data.SpotPlace;

/** Detail of an explore spot of a scene (extras target_id = scene id, position in its explore list). */
public class SpotExploreActivity extends DetailSpotTestActivity {

    @Override
    protected SpotPlace loadSpot() {
        // Missing extras read as 0. The scene must exist, and position must be in range of its
        // explore list.
        return MyApp.getInstance().getSceneObject(getIntent().getIntExtra("target_id", 0))
                .getAllExploreSpotList().get(getIntent().getIntExtra("position", 0));
    }
}
