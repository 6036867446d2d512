/*
 * Walks from the home screen to the guide map and plays a spot, with ShadowAMap standing in for
 * the map SDK's engine. The test taps the Beijing card, follows the DetailActivity start, taps its
 * "How to get there" row and opens the map activity that row starts. It then checks the camera
 * zoom and marker counts before and after entering the Summer Palace scene. The helpers find a
 * shown text, click its nearest clickable ancestor and pick a marker near a position; MapModesTest
 * reuses markerNear.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.zaltaria.tytx.map.GaodeMapLayout;
import com.zaltaria.tytx.total.DetailActivity;
import com.zaltaria.tytx.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

/** Home card Beijing -> its "How to get there" row -> the guide map; enter the scene, tap a spot, play it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps")
public class MapJobTest {

    /**
     * Depth-first in child order; returns the first shown TextView whose text equals the target
     * exactly.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void click(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static Marker markerNear(AMap map, double lat, double lng) {
        // Tolerances of 0.003 degree of latitude and 0.008 of longitude, a few hundred metres,
        // absorb small differences from the expected position; the first match wins.
        for (Marker m : map.getMapScreenMarkers()) {
            if (Math.abs(m.getPosition().latitude - lat) < 0.003 && Math.abs(m.getPosition().longitude - lng) < 0.008) return m;
        }
        return null;
    }

    @Test
    public void cityMapEntersTheSceneAndPlaysATappedSpot() {
        MainActivity main = AppDriver.startToMain();
        click(find(main.getWindow().getDecorView(), "Beijing"));
        // Robolectric records an activity start rather than running it, so the detail screen is
        // built from the intent the home screen sent.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, AppDriver.waitForStart(main, DetailActivity.class, 5000)).setup().get();
        AppDriver.run(5000);
        click(find(detail.findViewById(R.id.rv_info), "How to get there"));
        Intent open = AppDriver.waitForStart(detail, NewGuidMapActivity_SdkMapNew.class, 5000);
        NewGuidMapActivity_SdkMapNew map = Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class, open).setup().get();
        AppDriver.run(6000);
        assertTrue(map.mapLayout instanceof GaodeMapLayout);
        AMap amap = map.aMapView.getMap();
        ShadowAMap engine = Shadow.extract(amap);
        // City-level zoom before any scene is entered.
        assertEquals(11.25f, amap.getCameraPosition().zoom, 0.01f);
        // the city's scene (Summer Palace); its spots wait for their zoom
        Marker scene = markerNear(amap, 40.0011, 116.2815);
        assertNotNull(scene);
        assertEquals(2, amap.getMapScreenMarkers().size());
        engine.tap(scene);
        AppDriver.run(1000);
        assertEquals("Summer Palace", ((TextView) map.findViewById(R.id.txt_name)).getText().toString());
        // Enters the scene; the loop below allows up to 30 one-second runs for the marker count to
        // reach four.
        map.findViewById(R.id.btn_main).performClick();
        for (int t = 0; t < 30 && amap.getMapScreenMarkers().size() != 4; t++) AppDriver.run(1000); // the scene's package loads
        // Entering the scene brings the camera four zoom levels closer, from 11.25 to 15.25.
        assertEquals(15.25f, amap.getCameraPosition().zoom, 0.01f);
        List<Marker> spots = amap.getMapScreenMarkers();
        assertEquals(4, spots.size());
        // The Tower of Buddhist Incense's position; tapping it fills the spot panel checked below.
        engine.tap(markerNear(amap, 40.0009, 116.2770));
        AppDriver.run(1000);
        assertTrue(map.findViewById(R.id.ll_main_bg).isShown());
        assertEquals("Tower of Buddhist Incense", ((TextView) map.findViewById(R.id.txt_name)).getText().toString());
        assertTrue(map.findViewById(R.id.btn_play).isEnabled());
        map.findViewById(R.id.btn_play).performClick();
        // Play hands the spot to the app's TTS service, whose current tour name is checked.
        assertEquals("Tower of Buddhist Incense", MyApp.getInstance().getTtsServcie().getTourData().getTourName());
    }
}
