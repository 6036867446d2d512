/*
 * Robolectric tests that drive the app from its launcher through AppDriver against the
 * ContentServer stub. One checks that the home screen shows cards served by the stub and that the
 * home request reached it; the other stops the stub so the splash shows its error view, then
 * restarts it on the same port and retries through that view.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.MainActivity;
import com.zaltaria.tytx.total.WorldVersionSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheHomeCardsFromTheServer() {
        MainActivity main = AppDriver.startToMain();
        List<String> texts = AppDriver.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Beijing: The capital, with imperial palaces and gardens."));
        assertTrue(texts.toString(), texts.contains("Hangzhou"));
        assertTrue(texts.toString(), texts.contains("Summer Palace"));
        // The stub logs request paths, so this proves the cards came from the server rather than
        // from local data.
        assertTrue(ContentServer.getRequests().toString(), ContentServer.getRequests().toString().contains("tour/RmHome"));
    }

    @Test
    public void serverDownShowsTheErrorViewAndARetryReachesHome() throws Exception {
        // Kept so the restart below reuses the port; the regex takes the digits between the last
        // colon and the trailing slash, e.g. ...:8123/ gives 8123.
        String base = ContentServer.getBaseUrl();
        ContentServer.stop();
        WorldVersionSplashActivity splash;
        try {
            splash = Robolectric.buildActivity(WorldVersionSplashActivity.class).setup().get();
            // Runs 12 seconds of app time, enough for the splash's request to fail and the error
            // view to appear.
            AppDriver.run(12000);
            View error = splash.findViewById(R.id.ll_no_network);
            assertNotNull(error);
            assertEquals(View.VISIBLE, error.getVisibility());
        } finally {
            // Restarted in finally so a failed assertion does not leave the server down for later
            // tests.
            ContentServer.start(Integer.parseInt(base.replaceAll(".*:(\\d+)/$", "$1")));
        }
        // The error view is clickable as a retry; with the server back it must lead on to
        // MainActivity.
        splash.findViewById(R.id.ll_no_network).performClick();
        assertNotNull(AppDriver.waitForStart(splash, MainActivity.class, 30000));
    }
}
