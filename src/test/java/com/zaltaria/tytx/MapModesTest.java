/*
 * Tests the guide map's modes other than browsing, all on ShadowAMap, whose recorded polylines and
 * markers the tests read. The first saves a four-point footprint line with a photo, opens it in
 * the footprint editor, presses every row's map button, then follows the FootMapActivity start to
 * check the drawn line and its timed replay. The second feeds GaodeTraceLine 101 points and checks
 * that the pieces it draws join end to start. The last sends three GPS fixes through GenLocation
 * to place the user marker, then answers the search screen's request with a place id and checks
 * where the camera goes.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.map.GaodeTraceLine;
import com.zaltaria.tytx.service.GenLocation;
import com.zaltaria.tytx.total.SearchActivity;
import com.zaltaria.tytx.trace.TraceAction;
import com.zaltaria.tytx.trace.TraceCollection;
import com.zaltaria.tytx.trace.TraceLine;
import com.zaltaria.tytx.trace.TracePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The map's other modes: a footprint line opened from its editor, a location fix, a place found by search. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMap.class, instrumentedPackages = "com.amap.api.maps")
public class MapModesTest {

    @Test
    public void theEditorsMapButtonShowsTheLineWithItsPhotoAndReplaysIt() {
        // Built from today's collection and saved below; the editor is then opened with its md5 as
        // linename.
        TraceLine line = TraceCollection.getInstance().getTraceInfoForDay().createTraceLine();
        // Starts ten minutes back, so all four points, one minute apart, lie in the past.
        long t = System.currentTimeMillis() - 600000;
        // Each point is 0.001 degree, about 111 m, north of the one before, along a single
        // meridian.
        for (int i = 0; i < 4; i++) line.AddTracePoint(new TracePoint(t + i * 60000, 39.999 + i * 0.001, 116.272, false, 0, 0));
        TraceAction photo = new TraceAction();
        photo.setType(0);
        photo.setTimeStamp(t + 120000); // taken at the third point
        // Stamped exactly at the third point's time, so the drawn line is expected to repeat that
        // point for the photo.
        photo.actionFileName = "p.jpg";
        line.actionList.add(photo);
        line.setLineTitle("Walk");
        line.SaveObjectData();
        Intent edit = new Intent(MyApp.getInstance(), ShowFootPrint_SdkMap.class);
        edit.putExtra("type", 0);
        edit.putExtra("linename", line.getTraceLineMd5());
        ShowFootPrint_SdkMap editor = Robolectric.buildActivity(ShowFootPrint_SdkMap.class, edit).setup().get();
        ListView rows = (ListView) editor.findViewById(R.id.listview);
        // Builds every row through the adapter rather than relying on which rows happen to be laid
        // out.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View button = rows.getAdapter().getView(i, null, rows).findViewById(R.id.btn_map);
            if (button != null) button.performClick();
        }
        Intent open = AppDriver.waitForStart(editor, FootMapActivity.class, 1000);
        assertNotNull(open);
        AMap amap = Robolectric.buildActivity(FootMapActivity.class, open).setup().get().aMapView.getMap();
        ShadowAMap engine = Shadow.extract(amap);
        // The last recorded polyline is the most recently drawn one.
        PolylineOptions drawn = engine.lines.get(engine.lines.size() - 1);
        assertEquals("the four points with the photo's place after the third", 5, drawn.getPoints().size());
        LatLng third = drawn.getPoints().get(2), last = drawn.getPoints().get(4);
        // The photo's place repeats the third point: 4 + 1 = 5 points, with indexes 2 and 3 equal.
        assertEquals(third, drawn.getPoints().get(3));
        assertNotNull("the photo's marker", MapJobTest.markerNear(amap, third.latitude, third.longitude));
        AppDriver.run(1500); // map ready: the replay starts at the first point and fits the camera
        // Zoom 16 once the camera is fitted to the line.
        assertEquals(16f, amap.getCameraPosition().zoom, 0.01f);
        assertTrue(NewGuidMapActivity_SdkMapNew.isAnalogPlay);
        assertEquals("the replay marker left the end for the start", 0, markersAt(amap, last));
        AppDriver.run(12000); // two legs, 6 s at the photo, the last leg
        assertEquals("the replay marker at the end", 1, markersAt(amap, last));
    }

    @Test
    public void aGrowingTrailIsDrawnInChunksThatJoin() {
        // A bare MapView on a plain activity, so only GaodeTraceLine draws on this map.
        AMap amap = new MapView(Robolectric.buildActivity(Activity.class).setup().get()).getMap();
        GaodeTraceLine trail = new GaodeTraceLine();
        trail.init(amap);
        // 101 points added one at a time, each followed by draw, the way live fixes would arrive.
        for (int i = 0; i < 101; i++) {
            trail.addTracePoint(new TracePoint(1000000L + i * 10000, 39.99 + i * 0.0001, 116.27, false, 0, 0));
            trail.draw(); // each fix is drawn as it comes
        }
        Map<LatLng, List<LatLng>> chunks = new LinkedHashMap<LatLng, List<LatLng>>(); // by first point, last drawn
        // Empty polylines are skipped; a later polyline with the same first point replaces the
        // earlier one but keeps its place in the order.
        for (PolylineOptions o : ((ShadowAMap) Shadow.extract(amap)).lines) if (!o.getPoints().isEmpty()) chunks.put(o.getPoints().get(0), o.getPoints());
        List<List<LatLng>> drawn = new ArrayList<List<LatLng>>(chunks.values());
        // The 101 points must end up in three chunks.
        assertEquals(3, drawn.size());
        for (int j = 1; j < drawn.size(); j++) {
            List<LatLng> before = drawn.get(j - 1);
            assertEquals("chunk " + j + " starts where the one before ends", before.get(before.size() - 1), drawn.get(j).get(0));
        }
    }

    /**
     * Counts markers exactly at the position, using LatLng equality with no tolerance.
     */
    static int markersAt(AMap amap, LatLng at) {
        int n = 0;
        for (com.amap.api.maps.model.Marker m : amap.getMapScreenMarkers()) if (m.getPosition().equals(at)) n++;
        return n;
    }

    @Test
    public void aFixPlacesTheUserAndASearchedPlaceCentresTheMap() {
        // MapRulesTest.openOn supplies the map activity already open.
        NewGuidMapActivity_SdkMapNew map = MapRulesTest.openOn(1001, 2);
        AMap amap = map.aMapView.getMap();
        GenLocation gps = new GenLocation(MyApp.getInstance());
        // Three fixes 0.0002 degree apart going north; error code 0 marks each one as a successful
        // fix.
        for (int i = 0; i < 3; i++) {
            AMapLocation fix = new AMapLocation("gps");
            fix.setLatitude(39.9990 + i * 0.0002);
            fix.setLongitude(116.2720);
            fix.setAccuracy(20);
            fix.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
            fix.setErrorCode(0);
            gps.onLocationChanged(fix);
            AppDriver.run(200);
        }
        // 39.9994 is the last fix (39.9990 + 2 * 0.0002), though markerNear's tolerance would also
        // accept the earlier ones.
        assertNotNull("the user's marker", MapJobTest.markerNear(amap, 39.9994, 116.2720));

        map.findViewById(R.id.btn_search).performClick();
        // The search screen must be started for a result, with fromMap set.
        Intent asked = shadowOf(map).getNextStartedActivityForResult().intent;
        assertTrue(asked.getBooleanExtra("fromMap", false));
        TourDataTool.getCompleteTourDataForId(102, 0); // what SearchActivity loads before it answers
        AppDriver.run(4000);
        Intent found = new Intent().putExtra("id", 102).putExtra("type", 0);
        // Delivers 722 as the result code, with place 102 of type 0 in the result intent.
        shadowOf(map).receiveResult(new Intent(map, SearchActivity.class), 722, found);
        AppDriver.run(1000);
        LatLng target = amap.getCameraPosition().target;
        // Place 102 is expected in central Hangzhou, to within 0.01 degree.
        assertEquals(30.2741, target.latitude, 0.01);
        assertEquals(120.1551, target.longitude, 0.01);
        assertNotNull("Hangzhou's marker", MapJobTest.markerNear(amap, target.latitude, target.longitude));
    }
}
