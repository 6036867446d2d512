/*
 * Robolectric tests of the rules that turn GPS fixes and tour data into a narration play list, a
 * fence list, a list of nearby scenes and the app's notifications. The helpers build bare spots,
 * feed a short northward walk of fixes through NarrationTest.fix, flatten a view tree to its texts
 * and poll until tour data has loaded. The tests change static state in GlobalParam, TourDataTool
 * and FenceTool, and set walk mode before feeding fixes. Where a test changes shared state by
 * hand, it restores it in a finally block so later tests start from the same point.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.floatwindow.FenceTool;
import com.zaltaria.tytx.rangeaudio.PointTag;
import com.zaltaria.tytx.service.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NarrationRulesTest {

    /**
     * Builds a SpotPlace that carries only what these rules read: a folder number, a name, a
     * position and a radius.
     */
    private static SpotPlace spot(int folder, String name, double lat, double lng, double radius) {
        SpotPlace s = new SpotPlace();
        s.setFoldername(folder);
        s.setName(name);
        s.setLat(lat);
        s.setLon(lng);
        s.setRadius(radius);
        return s;
    }

    /**
     * Keeps the order of the tags, so an assertion on the result checks the ranking and not just
     * which spots are present.
     */
    private static List<String> names(List<PointTag> tags) {
        List<String> names = new ArrayList<String>();
        for (PointTag t : tags) {
            names.add(t.getPlayName());
        }
        return names;
    }

    /** Fixes 22 m apart heading north, ending at (lat, lng). */
    private static void walkNorthTo(MyApp app, double lat, double lng) {
        // Counting i down from 3 gives four fixes, and the last one lands exactly on the target.
        // For a target of 39.9006 they fall at 39.9000, 39.9002, 39.9004 and 39.9006, each 0.0002°
        // of latitude (about 22 m) north of the one before.
        for (int i = 3; i >= 0; i--) {
            NarrationTest.fix(app, lat - i * 0.0002, lng);
        }
    }

    /**
     * Walks the tree depth first, so the texts come out in child order. A view that is neither a
     * TextView nor a ViewGroup adds nothing.
     */
    private static List<String> texts(View v) {
        List<String> texts = new ArrayList<String>();
        if (v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Tour data may load in the background, so this retries up to 100 times with 300 ms of driven
     * time between tries, about 30 s in all, before failing the test.
     */
    private static ITourData loaded(int tourId) {
        for (int i = 0; i < 100; i++) {
            ITourData td = TourDataTool.getCompleteTourDataForId(tourId);
            if (td != null) {
                return td;
            }
            AppDriver.run(300);
        }
        throw new AssertionError("not loaded: " + tourId);
    }

    /**
     * The walker stops at 39.9006 heading north. Spots 0.0027° and 0.0054° further north lie about
     * 300 m and 600 m ahead, and 0.0036° south lies about 400 m behind. The input order is
     * shuffled, so the expected order can only come from ranking.
     */
    @Test
    public void playListRanksByDistanceWithSpotsBehindTheWalkerPushedBack() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // Walk mode is set before the fixes so that they are taken as a walk.
        GlobalParam.setWalkMode(true);
        walkNorthTo(app, 39.9006, 116.40);
        SpotPlace ahead300 = spot(29901, "ahead 300 m", 39.9033, 116.40, 1000);
        SpotPlace ahead600 = spot(29902, "ahead 600 m", 39.9060, 116.40, 1000);
        SpotPlace behind400 = spot(29903, "behind 400 m", 39.8970, 116.40, 1000);
        // The behind spot is ranked as if 400 / 0.3 ≈ 1333 m away, which puts it after the 600 m
        // spot even though it is nearer than that spot.
        List<PointTag> tags = app.getPointPlayList(Arrays.<ITourData>asList(behind400, ahead600, ahead300));
        assertEquals(Arrays.asList("ahead 300 m", "ahead 600 m", "behind 400 m"), names(tags));
        // Behind: 400 m over the 0.3 weight of a heading straight back.
        assertEquals(1333, tags.get(2).getDist(), 5);
    }

    /**
     * The same northward walk at a negative latitude and longitude checks that the fence list and
     * the play list both handle coordinates on that side of zero.
     */
    @Test
    public void fenceAndPlayListTakeAFixSouthAndWestOfZero() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        GlobalParam.setWalkMode(true);
        walkNorthTo(app, -22.9500, -43.21);
        SpotPlace ahead = spot(29931, "ahead 300 m", -22.9473, -43.21, 1000);
        // The spot gets type 1 before it goes into the city's on-site list that feeds the fence.
        ahead.setType(1);
        CityObject city = new CityObject();
        city.addOnsiteSpot(ahead);
        // fenceSpotList is static and shared, so the finally block removes the spot by its tour
        // id, keeping it out of later tests.
        FenceTool.addFenceSpot(FenceTool.fenceSpotList, city);
        try {
            assertTrue(FenceTool.getFenceSpotList(false).contains(ahead));
            assertEquals(Collections.singletonList("ahead 300 m"),
                    names(app.getPointPlayList(Collections.<ITourData>singletonList(ahead))));
        } finally {
            FenceTool.fenceSpotList.remove(ahead.getTourId());
        }
    }

    /**
     * The last known place is saved as city 101, type 0, and city 10101's data is awaited before
     * the fix. The spot lies 0.0045° north of the fix, about 500 m away, with a radius of 60.
     */
    @Test
    public void autoPlayRadiusIsTheSpotsOwnWhenWalkingAndWidensByTheDriveDistance() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        app.saveLastKnownLocationId(101);
        app.saveLastKnownLocationObjectType(0);
        TourDataTool.Local_Id = 101;
        TourDataTool.Local_Type = 0;
        loaded(10101);
        NarrationTest.fix(app, 39.95, 116.35);
        List<ITourData> list = Collections.<ITourData>singletonList(spot(29911, "500 m off", 39.9545, 116.35, 60));

        GlobalParam.setWalkMode(true);
        // In walk mode the app's play radius is 0, so only the spot's own radius of 60 counts, and
        // at 500 m the spot is not listed.
        assertEquals(0, GlobalParam.getAppPlayRadius());
        assertTrue(names(app.getPointPlayList(list)).isEmpty());

        GlobalParam.setWalkMode(false);
        // In drive mode the distance setting is scaled by 1000: 0.3 gives 300, which does not
        // reach 500 m, and 1.0 gives 1000, which does.
        GlobalParam.setAppAutoModePlayDist(0.3F);
        assertEquals(300, GlobalParam.getAppPlayRadius());
        assertFalse(names(app.getPointPlayList(list)).contains("500 m off"));
        GlobalParam.setAppAutoModePlayDist(1.0F);
        assertEquals(1000, GlobalParam.getAppPlayRadius());
        assertTrue(names(app.getPointPlayList(list)).contains("500 m off"));
    }

    @Test
    public void singleModeRefreshesTheNearbyListOnlyAfterMovingMoreThan5Km() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // Current_App_Type is a private static, so reflection switches it to single mode, and the
        // finally block puts the earlier value back.
        java.lang.reflect.Field type = GlobalParam.class.getDeclaredField("Current_App_Type");
        type.setAccessible(true);
        Object before = type.get(null);
        type.set(null, GlobalParam.App_Type_Single_Mode);
        try {
            ITourData marker = spot(29921, "marker", 39.95, 116.35, 60);
            NarrationTest.fix(app, 39.95, 116.35);
            MyApp.updateSceneListAroundByDistance(39.95, 116.35);
            // The marker is added by hand after the first build, so it disappears only if a later
            // call rebuilds the list.
            MyApp.getTourDataListAround().add(marker);
            // At latitude 39.95 one degree of longitude is about 111.32 × cos 39.95° ≈ 85.3 km. A
            // step of 0.035° is therefore about 3.0 km, under the 5 km limit, and 0.07° is about
            // 6.0 km, over it.
            NarrationTest.fix(app, 39.95, 116.385);
            MyApp.updateSceneListAroundByDistance(39.95, 116.385);
            assertTrue("3 km: kept", MyApp.getTourDataListAround().contains(marker));
            NarrationTest.fix(app, 39.95, 116.42);
            MyApp.updateSceneListAroundByDistance(39.95, 116.42);
            assertFalse("6 km: rebuilt", MyApp.getTourDataListAround().contains(marker));
        } finally {
            type.set(null, before);
        }
    }

    @Test
    public void aSpotPlaysOnceWithItsNotificationThatOpensTheMap() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // Without a resolvable engine the app's TextToSpeech would have nothing to speak through,
        // and spoken() would stay empty.
        NarrationTest.installTtsEngine(app);
        GlobalParam.setWalkMode(true);
        ITourData bridge = loaded(220003);
        // The bridge's id is cleared from GlobalParam before the walk, so the test starts from the
        // same point each time.
        GlobalParam.getInstance().removeForId(bridge.getTourId());
        walkNorthTo(app, 39.9922, 116.2806);
        List<ITourData> list = Collections.singletonList(bridge);

        ArrayList<PointTag> tags = app.getPointPlayList(list);
        assertEquals(Collections.singletonList("Seventeen-Arch Bridge"), names(tags));
        // The play list is handed over first; updatePlayList returning true shows that it started
        // playing from that list.
        app.changeTagList(tags);
        assertTrue(app.updatePlayList());
        assertTrue(NarrationTest.spoken().toString(),
                NarrationTest.indexOfStart(NarrationTest.spoken(), "You are now at Seventeen-Arch Bridge") >= 0);

        // While it plays: name, distance and play time; a tap opens the map screen.
        app.mUpdateSeekBar.run();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1001);
        assertNotNull(n);
        // The notification's RemoteViews are inflated into a throwaway frame so its texts can be
        // read the way they would be shown.
        List<String> texts = texts(n.contentView.apply(app, new FrameLayout(app)));
        assertTrue(texts.toString(), texts.contains("Seventeen-Arch Bridge"));
        assertTrue(texts.toString(), texts.contains("00:00"));
        assertTrue(texts.toString(), texts.contains("42 m"));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NewGuidMapActivity_SdkMapNew.class.getName(), tap.getComponent().getClassName());

        // After a further second of driven time the notification with id 1001 is gone, and the
        // bridge no longer appears in a new play list, so it plays only once.
        AppDriver.run(1000);
        assertNull(shadowOf(nm).getNotification(1001));
        assertTrue(app.getPointPlayList(list).isEmpty());
    }

    @Test
    public void anUploadShowsItsProgressNotificationUntilItEnds() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent start = new Intent(MyApp.Upload_Broadcast).putExtra(MyApp.Upload_Event_Type, MyApp.Upload_Nofity_Show);
        app.sendBroadcast(start);
        AppDriver.run(100);
        assertNotNull(shadowOf(nm).getNotification(4626));
        app.sendBroadcast(new Intent(MyApp.Upload_Broadcast).putExtra(MyApp.Upload_Event_Type, MyApp.Upload_Nofity_Update)
                .putExtra(MyApp.Upload_Change_Event, 40));
        AppDriver.run(100);
        assertEquals(40, shadowOf(nm).getNotification(4626).extras.getInt(Notification.EXTRA_PROGRESS));
        app.sendBroadcast(new Intent(MyApp.Upload_Broadcast).putExtra(MyApp.Upload_Event_Type, MyApp.Upload_Nofity_Close));
        AppDriver.run(100);
        assertNull(shadowOf(nm).getNotification(4626));
    }
}
