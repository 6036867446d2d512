/*
 * Drives the narration path end to end: the main screen's tour button opens the map, which starts
 * FloatWindowService, and a walk of fixes toward the Seventeen-Arch Bridge should bring the
 * scene's tip and then the spot's narration. The test then checks the order of the spoken texts,
 * the been-there record sent to the stub content server, and that the last latitude is back on the
 * data's datum. Its static helpers (engine install, GPS fix, spoken texts, prefix search) are
 * shared with NarrationRulesTest.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;

import com.amap.api.location.AMapLocation;
import com.zaltaria.tytx.floatwindow.FloatWindowService;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NarrationTest {

    /** The device has a text-to-speech engine (a service answering the TTS intent). */
    static void installTtsEngine(Application app) {
        // Robolectric's package manager is told that a service answers the TTS service intent, so
        // a TextToSpeech created by the app finds an engine.
        ResolveInfo engine = new ResolveInfo();
        engine.serviceInfo = new ServiceInfo();
        engine.serviceInfo.packageName = "com.example.tts";
        engine.serviceInfo.name = "com.example.tts.Engine";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
    }

    /** A GPS fix at a WGS-84 point, given as the AMap client reports it inside China (GCJ-02). */
    static void fix(MyApp app, double lat, double lng) {
        // Test points are written in WGS-84, and autoConvertCoord turns them into the shifted
        // coordinates the AMap client would report. The fix, marked as GPS with 10 m accuracy,
        // goes straight to the app's location listener.
        GeoCoordinate gcj = GeoCoordinate.autoConvertCoord(lat, lng);
        AMapLocation loc = new AMapLocation("gps");
        loc.setLatitude(gcj.getLatitude());
        loc.setLongitude(gcj.getLongitude());
        loc.setAccuracy(10);
        loc.setLocationType(AMapLocation.LOCATION_TYPE_GPS);
        app.mGenLocation.onLocationChanged(loc);
    }

    static List<String> spoken() {
        // Only the most recently created TextToSpeech is read, and an empty list stands in when
        // none exists, so callers never handle null.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? Collections.<String>emptyList() : shadowOf(tts).getSpokenTextList();
    }

    /**
     * Matches on a prefix, because a spoken text may carry a description after its opening words.
     * Returns -1 when no text starts that way.
     */
    static int indexOfStart(List<String> texts, String start) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).startsWith(start)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void walkIntoTheSceneGivesItsTipThenSpeaksTheSpotAndReportsBeenThere() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        installTtsEngine(app);
        MainActivity main = AppDriver.startToMain();
        main.findViewById(R.id.btn_tour).performClick();
        Intent mapIntent = shadowOf(main).getNextStartedActivity();
        assertNotNull(mapIntent);
        Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class, mapIntent).setup();
        Intent narration = shadowOf(app).getNextStartedService();
        // The map screen can start other services too, so queued starts are drained until
        // FloatWindowService's intent turns up, or null if it never does.
        while (narration != null && !FloatWindowService.class.getName().equals(narration.getComponent().getClassName())) {
            narration = shadowOf(app).getNextStartedService();
        }
        assertNotNull("the map screen starts the narration service", narration);
        Robolectric.buildService(FloatWindowService.class, narration).create().startCommand(0, 1);

        // From Beijing's east, outside the Summer Palace, to the Seventeen-Arch Bridge.
        double[][] walk = {{39.990, 116.320}, {39.991, 116.305}, {39.992, 116.290}, {39.9923, 116.2812}, {39.9924, 116.2806}};
        // Each waypoint gets four fixes that drift 0.00001° north and west, with 8 s of driven
        // time after each. The walk runs from the east, outside the scene, to the bridge.
        for (double[] p : walk) {
            for (int i = 0; i < 4; i++) {
                fix(app, p[0] + i * 0.00001, p[1] - i * 0.00001);
                AppDriver.run(8000);
            }
        }
        List<String> texts = spoken();
        int tip = indexOfStart(texts, "You have reached Summer Palace");
        int spot = indexOfStart(texts, "You are now at Seventeen-Arch Bridge. A stone bridge");
        assertTrue(texts.toString(), tip >= 0 && spot > tip);
        // The stub server records the visit as "2:1001", matching the type and id that
        // checkIsWOQUGUO(2, 1001) is asked about.
        assertTrue(ContentServer.getBeenThere().contains("2:1001"));
        assertTrue(app.checkIsWOQUGUO(2, 1001));
        // The fixes went through the trace filter, back on the data's datum.
        assertEquals(39.9924, GlobalParam.getInstance().getLastLat(), 0.0001);
    }
}
