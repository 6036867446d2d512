package com.zaltaria.tytx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.RectF;
import android.util.SparseArray;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.MarkerGroupObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.map.GaodeMapLayout;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.total.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * The AMap classes are listed as instrumented so that ShadowAMap can replace them. Robolectric
 * shadows only instrumented classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps")
public class MapRulesTest {

    /** The markers (tour id -> place) the layout picks at this zoom with this selection, over the whole world. */
    static SparseArray<GeoCoordinate> markers(GaodeMapLayout l, float zoom, int selId, int selType) {
        // The layout reads the selection from GlobalParam, not from its arguments, so the
        // selection is stored before each pick.
        GlobalParam.getInstance().setLastSelectedSpotId(selId);
        GlobalParam.getInstance().setLastSelectedSpotType(selType);
        // A 10000-pixel rect plus latitudes ±80 and longitudes ±179 put every place on screen, so
        // no marker is dropped for lying outside the view.
        return l.getSpotListForCoordinate2(zoom, new RectF(-5000, -5000, 5000, 5000), new GeoCoordinate(-80, -179), new GeoCoordinate(80, 179));
    }

    /** The marker keys (tour ids) the layout picks at this zoom with this selection. */
    static String pick(GaodeMapLayout l, float zoom, int selId, int selType) {
        SparseArray<GeoCoordinate> s = markers(l, zoom, selId, selType);
        StringBuilder b = new StringBuilder();
        // SparseArray keeps its keys in ascending order. The expected strings therefore list ids
        // from low to high, whatever order the layout added them in.
        for (int i = 0; i < s.size(); i++) b.append(i == 0 ? "" : " ").append(s.keyAt(i));
        return b.toString();
    }

    static NewGuidMapActivity_SdkMapNew openOn(int id, int type) {
        DataLoad.loadAllRegion(); // as the launcher's splash does
        DataLoad.loadAllCountry();
        // The place's data is requested first and gets 6 s of driven time to load before the
        // screen opens.
        TourDataTool.getCompleteTourDataForId(id, type);
        AppDriver.run(6000);
        // These are set before the activity is built, so its setup sees this place as the
        // selection rather than one left by an earlier test.
        TourDataTool.Last_Select_Spot_Id = id;
        TourDataTool.Last_Select_Spot_Type = type;
        NewGuidMapActivity_SdkMapNew map = Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class).setup().get();
        AppDriver.run(2000);
        return map;
    }

    @Test
    public void zoomPicksContinentCountryCitySceneOrSpotMarkers() {
        // The city is loaded as well, because the first four picks select the city and not the
        // scene the screen opens on.
        TourDataTool.getCompleteTourDataForId(101, 0);
        GaodeMapLayout l = (GaodeMapLayout) openOn(1001, 2).mapLayout;
        // Each zoom falls inside one level's band. Since 3 gives the continent and 3.31 gives
        // countries, the continent band ends between those two values.
        assertEquals("12", pick(l, 3f, 101, 0)); // continent Asia
        assertEquals("8081 8086", pick(l, 3.31f, 101, 0)); // countries
        assertEquals("10101 10102", pick(l, 5f, 101, 0)); // cities
        assertEquals("101001", pick(l, 11.25f, 101, 0)); // the city's scene
        assertEquals("220001 220002 220003 220007", pick(l, 15.25f, 1001, 2)); // the scene's spots
        // below the scene's own level the map falls back to its parent city
        assertFalse(pick(l, 13f, 1001, 2).contains("22000"));
        // The fall-back also rewrites the stored selection to the parent city, so later picks
        // start from 101.
        assertEquals(101, GlobalParam.getInstance().getLastSelectedSpotId());
    }

    @Test
    public void threeOrMoreSpotsWithinTwiceTheScaleBecomeOneGroupMarker() {
        TourDataTool.getCompleteTourDataForId(1001, 2);
        GaodeMapLayout l = (GaodeMapLayout) openOn(20001, 3).mapLayout;
        // zoom 14: 1000 m apart at most; Tower, Corridor and Marble Boat lie within 600 m, the Bridge 1.1 km off
        SparseArray<GeoCoordinate> s = markers(l, 14f, 20001, 3);
        MarkerGroupObject group = null;
        // Spots folded into a group leave the array, and the group shows as one entry tagged with
        // the group object. If there were several groups, the last one found would be kept.
        for (int i = 0; i < s.size(); i++) if (s.valueAt(i).getTag() instanceof MarkerGroupObject) group = (MarkerGroupObject) s.valueAt(i).getTag();
        // Group ids of 500000 and up stay clear of the 220000-range spot ids that share the same
        // SparseArray keys.
        assertTrue(group != null && group.getTourId() >= 500000);
        StringBuilder ids = new StringBuilder();
        for (ITourData td : group.getGroupList()) ids.append(td.getTourId()).append(' ');
        // The members come out in the group list's own order, not by ascending id. Each id is
        // followed by a space.
        assertEquals("220007 220002 220001 ", ids.toString());
        assertTrue(s.get(220003) != null && s.get(220001) == null && s.get(220007) == null);
        // The group's marker sits at the group's centre.
        assertEquals(group.getCenterCoord().getLatitude(), s.get(group.getTourId()).getLatitude(), 1e-9);
        // zoom 14.9: 460 m, between zoom 15's 400 m and zoom 14's 1000 m; the Marble Boat, 400 m from the Tower, still joins it and the Corridor
        assertEquals("220003 500000", pick(l, 14.9f, 20001, 3).replace("10102 ", ""));
    }

    @Test
    public void aSceneClosedByZoomingOutShowsItsSpotsAgainWithAnotherSceneSelected() {
        TourDataTool.getCompleteTourDataForId(1002, 2);
        GaodeMapLayout l = (GaodeMapLayout) openOn(1001, 2).mapLayout;
        // The result is ignored; this pick runs only to close the scene.
        pick(l, 3f, 1001, 2); // out to the continents: the Summer Palace is closed
        // West Lake selected, the camera still over the Summer Palace: its spots are back beside West Lake's
        assertEquals("220001 220002 220003 220004 220005 220006 220007", pick(l, 15.25f, 1002, 2));
    }

    @Test
    public void chinaTestChoosesTheMapLayout() {
        try {
            GlobalParam.setAppLastMap(1); // last map abroad: Google
            assertFalse(GlobalParam.getInstance().checkUserIsChina(true));
            GlobalParam.setAppLastMap(-1); // unknown, and no Google Maps app here: China
            assertTrue(GlobalParam.getInstance().checkUserIsChina(true));
            assertTrue(openOn(101, 0).mapLayout instanceof GaodeMapLayout);
        } finally {
            // This is reset even on failure, because the other tests cast mapLayout to
            // GaodeMapLayout and so need the China answer.
            GlobalParam.setAppLastMap(-1);
        }
    }

    /** The panel's enabled buttons after a tap on the marker nearest lat/lng (AMap's shifted coordinates): enter play detail compass calibrate, as 1/0. */
    static String panelAfterTap(NewGuidMapActivity_SdkMapNew map, double lat, double lng) {
        AMap amap = map.aMapView.getMap();
        Marker m = null;
        // Nearest is measured as plain distance in degrees, which is enough to tell apart markers
        // a few hundred metres apart. The first marker seeds the search.
        for (Marker k : amap.getMapScreenMarkers()) {
            if (m == null || Math.hypot(k.getPosition().latitude - lat, k.getPosition().longitude - lng) < Math.hypot(m.getPosition().latitude - lat, m.getPosition().longitude - lng)) m = k;
        }
        ((ShadowAMap) Shadow.extract(amap)).tap(m);
        AppDriver.run(1000);
        StringBuilder b = new StringBuilder();
        // One digit per button, in the order given in the doc comment above; 1 means enabled.
        for (int id : new int[]{R.id.btn_main, R.id.btn_play, R.id.btn_more, R.id.btn_guide, R.id.btn_calib}) b.append(map.findViewById(id).isEnabled() ? 1 : 0);
        return b.toString();
    }

    /** Moves the camera with this place selected, as the markers' pick reads it. */
    static void zoomTo(NewGuidMapActivity_SdkMapNew map, int selId, int selType, double lat, double lng, float zoom) {
        GlobalParam.getInstance().setLastSelectedSpotId(selId);
        GlobalParam.getInstance().setLastSelectedSpotType(selType);
        map.aMapView.getMap().moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), zoom, 0, 0)));
        AppDriver.run(2000);
    }

    @Test
    public void thePanelDisablesWhatThePlaceCannotDoAndDetailOpensItsPage() {
        NewGuidMapActivity_SdkMapNew map = openOn(1001, 2);
        zoomTo(map, 1001, 2, 39.9999, 116.2755, 15.25f);
        // The Tower is a spot: enter is off and every other button is on.
        assertEquals("spot: no enter", "01111", panelAfterTap(map, 40.0009, 116.2770));
        map.findViewById(R.id.btn_more).performClick();
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(20001, detail.getIntExtra("id", 0));
        assertEquals(3, detail.getIntExtra("type", 0));
        assertEquals("Tower of Buddhist Incense", detail.getStringExtra("name"));
        // the bridge as the layout's spot markers hold it (the scene's list, not always the cache's instance)
        SpotPlace bridge = (SpotPlace) markers((GaodeMapLayout) map.mapLayout, 15.25f, 1001, 2).get(220003).getTag();
        bridge.setType(106); // a facility's type: no detail page
        try {
            // Compared with the first tap, only the detail flag drops, because the facility type
            // has no detail page.
            assertEquals("01011", panelAfterTap(map, 39.9937, 116.2863));
            map.findViewById(R.id.btn_calib).performClick(); // calibrate: a toast tells whether a GPS fix was there
            // Either toast is accepted, since whether a GPS fix exists depends on the fixes
            // earlier in the run.
            assertEquals(map.getString(GlobalParam.getInstance().locationReady_gps() ? R.string.txt_practice_success : R.string.txt_practice_not_success), ShadowToast.getTextOfLatestToast());
        } finally {
            // The type is put back in finally, because the layout keeps this object and type 106
            // would otherwise reach the steps below.
            bridge.setType(3);
        }
        zoomTo(map, 20001, 3, 39.9995, 116.2700, 14f); // Tower, Corridor and Marble Boat become one group
        panelAfterTap(map, 40.0006, 116.2762);
        assertFalse("a group opens no panel", map.findViewById(R.id.ll_main_bg).isShown());
        // This group is built from the cache in a different order from the layout's group. The
        // same centre is still expected, so the centre must not depend on member order.
        MarkerGroupObject group = new MarkerGroupObject();
        for (int id : new int[]{220001, 220002, 220007}) group.getGroupList().add(TourDataTool.getTourDataCacheForId(id));
        CameraPosition camera = map.aMapView.getMap().getCameraPosition();
        // Tapping a group zooms from 14 to 16 instead of opening a panel.
        assertEquals("two levels in", 16f, camera.zoom, 0.01f);
        assertEquals(group.getCenterCoord().getLatitude(), camera.target.latitude, 1e-9);
        assertEquals(group.getCenterCoord().getLongitude(), camera.target.longitude, 1e-9);
        for (ITourData td : group.getGroupList()) assertTrue("single: " + td.getTourName(), map.aMapView.getMap().getMapScreenMarkers().stream().anyMatch(k -> Math.abs(k.getPosition().latitude - td.getGeoCoordinate().getLatitude()) < 1e-9));
        zoomTo(map, 101, 0, 34.0, 100.0, 3f);
        assertEquals("continent: enter only", "10000", panelAfterTap(map, 34.0, 100.0));
        assertEquals("Asia", ((TextView) map.findViewById(R.id.txt_name)).getText().toString());
        // A tap on the panel's background closes the panel.
        map.findViewById(R.id.ll_main_bg).performClick(); // close
        AppDriver.run(1000);
        assertFalse(map.findViewById(R.id.ll_main_bg).isShown());
    }
}
