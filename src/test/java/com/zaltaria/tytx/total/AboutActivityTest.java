/*
 * Robolectric tests of the About screen's rows (about page, update, disclaimer) against the
 * version the ContentServer stub offers. The update row's text and dialog depend on a manifest
 * cached as UPDATE_TEXT in the cache directory, which is reused while less than a day old; the
 * tests age or delete that file to force a new fetch. show builds the screen and waits for the
 * fetch, rows reads the row texts, and row clicks a row by position. @After puts the stub back to
 * the app's own version.
 */
package com.zaltaria.tytx.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.zaltaria.tytx.AppDriver;
import com.zaltaria.tytx.DisclaimerActivity;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.util.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void resetServerVersion() {
        // Runs after each test so later tests see no pending update.
        ContentServer.setUpdateVersion("1.0.0");
    }

    @Test
    public void aboutFromTheMenuOffersTheUpdateOnlyWhileTheServerHasANewerVersion() {
        ContentServer.setUpdateVersion("1.0.1");
        MainActivity main = AppDriver.startToMain();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The About item is found by title; the last item with that title is used.
        MenuItem about = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(main.getString(R.string.txt_about))) about = menu.getItem(i);
        }
        main.onOptionsItemSelected(about);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), opened.getComponent().getClassName());

        // Builds the screen from the intent the menu started, so the menu's intent is what is
        // tested.
        AboutActivity activity = show(opened);
        assertTrue(rows(activity).toString(), rows(activity).contains("New"));
        // Row 1 is the update row; with a newer version it opens a dialog whose positive button
        // starts the market view.
        row(activity, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.zaltaria.tytx", market.getDataString());

        // Row 0 opens the about page in WebViewActivity with AboutActivity.url.
        row(activity, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AboutActivity.url, page.getStringExtra("url"));
        Robolectric.buildActivity(WebViewActivity.class, page).setup();
        // Row 2 opens the disclaimer, whose text must be shown.
        row(activity, 2);
        Intent licence = shadowOf(activity).getNextStartedActivity();
        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class, licence).setup().get();
        assertTrue(AppDriver.texts(disclaimer.getWindow().getDecorView()).contains(disclaimer.getString(R.string.disclaimer_text)));

        // The server now has the app's own version: within a day the cached manifest still offers the update ...
        ContentServer.setUpdateVersion("1.0.0");
        assertTrue(rows(show(opened)).contains("New"));
        // ... once the cache is a day old it is fetched again, and no update is offered.
        File cache = new File(MyApp.getInstance().getCacheDir(), "UPDATE_TEXT");
        // Ages the cache to a day and a minute old, just past the one-day limit, so the next show
        // fetches again.
        assertTrue(cache.setLastModified(System.currentTimeMillis() - 86400000L - 60000));
        AboutActivity current = show(opened);
        assertFalse(rows(current).contains("New"));
        row(current, 1);
        // The same dialog as before means no new one opened; a toast saying the version is newest
        // is shown instead.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(current.getString(R.string.newest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoAppStoreTheUpdateButtonLeavesTheScreenOpen() {
        ContentServer.setUpdateVersion("1.0.1");
        AboutActivity activity = show(null);
        // With checkActivities(true), a start that no activity can resolve throws, as on a device
        // with no app store.
        shadowOf(activity.getApplication()).checkActivities(true);
        row(activity, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        // The screen must stay open after the failed market start.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void versionComparisonPadsPartsAndPartCountsAndOffersOnlyStrictlyNewer() {
        // The app is 1.0.0.
        String[] newer = {"1.0.1", "1.0.10", "1.0.0.1", "2"};
        // "1.0" counts as 1.0.0, so shorter versions are padded with zeros; parts compare as
        // numbers, so 0.10.0 is still below 1.0.0.
        String[] notNewer = {"1.0.0", "1.0", "0.10.0", "0.9.99"};
        for (String version : newer) {
            assertTrue(version, offered(version));
        }
        for (String version : notNewer) {
            assertFalse(version, offered(version));
        }
    }

    private static boolean offered(String serverVersion) {
        ContentServer.setUpdateVersion(serverVersion);
        // Deleting the cache makes each version be fetched fresh rather than read from the last
        // check.
        new File(MyApp.getInstance().getCacheDir(), "UPDATE_TEXT").delete();
        return rows(show(null)).contains("New");
    }

    private static AboutActivity show(Intent intent) {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, intent).setup().visible().get();
        // Waits 1.5 seconds of app time for the manifest fetch to fill the rows.
        AppDriver.run(1500);
        return activity;
    }

    private static List<String> rows(Activity activity) {
        return AppDriver.texts(activity.findViewById(R.id.recyclerView));
    }

    private static void row(Activity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Children are the laid-out rows, so position counts from the top of the visible list.
        View item = list.getChildAt(position).findViewById(R.id.rl_main);
        assertNotNull(item);
        item.performClick();
    }
}
