/*
 * Robolectric tests that drive the app from the main screen to a city's detail page and its
 * sub-download picker, then start DownloadService by hand from the intent the picker recorded.
 * Time is moved on with AppDriver.run, and results are checked in three places: files under the
 * audio tour storage path, requests logged by ContentServer, and item statuses read through
 * DownloadService. The second test skips the screens and sends add and delete broadcasts straight
 * to a freshly started service. The helpers find, click and startDownloadService are shared by
 * both tests.
 */
package com.zaltaria.tytx.total.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltaria.tytx.AppDriver;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.DetailActivity;
import com.zaltaria.tytx.total.MainActivity;
import com.zaltaria.tytx.total.model.DownloadDataPackageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sample city's package from its detail page: downloaded by DownloadService, unzipped, listed, loaded, deleted. */
@RunWith(RobolectricTestRunner.class)
public class PackagesJobTest {

    @Test
    public void cityPackageIsDownloadedUnzippedListedLoadedAndDeleted() {
        MainActivity main = AppDriver.startToMain();
        click(find(main.getWindow().getDecorView(), "Hangzhou"));
        // The click only records the intent; waitForStart returns it for DetailActivity within
        // 5000, and the test builds that activity from it.
        DetailActivity city = Robolectric.buildActivity(DetailActivity.class, AppDriver.waitForStart(main, DetailActivity.class, 5000)).setup().get();
        city.findViewById(R.id.btn_download).performClick();
        SelectSubDownloadActivity select = Robolectric.buildActivity(SelectSubDownloadActivity.class,
                AppDriver.waitForStart(city, SelectSubDownloadActivity.class, 5000)).setup().get();
        // The service is created before the download click so that it is running when the picker
        // sends its command.
        startDownloadService(select);
        // the service takes commands and its downloader's reports from this app alone
        assertEquals(Arrays.asList(MyApp.BROADCAST_PERMISSION), AppDriver.senderPermissions(DownloadService.ADD_OBJECT_DOWNLOAD_ACTION));
        assertEquals(Arrays.asList(MyApp.BROADCAST_PERMISSION), AppDriver.senderPermissions("SharedDownloader"));
        click(find(select.getWindow().getDecorView(), "West Lake"));
        click(find(select.getWindow().getDecorView(), select.getString(R.string.txt_download)));
        // Gives the download, unzip and bookkeeping 6000 of driver time before anything is
        // checked.
        AppDriver.run(6000);

        File root = new File(MyApp.getInstance().getStorageAudioTourPathString());
        // Both the s/1002 and p/20005 trees must exist, showing that the package was unpacked and
        // not only fetched.
        assertTrue(ContentServer.getRequests().contains("GET tour/down?id=1002&type=2&datatype=1"));
        assertTrue(new File(root, "s/1002/spot.xml").exists());
        assertTrue(new File(root, "p/20005/index.xml").exists());
        assertEquals(DownloadService.DATABASE_STATUS_SUCCESS, DownloadService.isThisItemDownload(1002, 2));

        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        AppDriver.run(1000);
        View finished = find(downloads.getWindow().getDecorView(), "West Lake");
        // The failure message lists every text on screen, so a missing row shows what was listed
        // instead.
        assertNotNull(AppDriver.texts(downloads.getWindow().getDecorView()).toString(), finished);
        click(finished);
        Intent sceneIntent = AppDriver.waitForStart(downloads, DetailActivity.class, 2000);
        assertEquals(1002, sceneIntent.getIntExtra("id", -1));
        // Clearing these cache entries makes the assertion below prove that DetailActivity
        // reloaded spots 220004 to 220006 from the unpacked files rather than finding them already
        // cached.
        for (int tourId : new int[]{101002, 220004, 220005, 220006}) {
            TourDataTool.allSpotCacheList.remove(tourId);
        }
        Robolectric.buildActivity(DetailActivity.class, sceneIntent).setup();
        AppDriver.run(1000);
        for (int spot = 220004; spot <= 220006; spot++) {
            assertNotNull("spot " + spot, TourDataTool.allSpotCacheList.get(spot));
        }

        // The label is not itself long-clickable, so the walk climbs to the ancestor that handles
        // long clicks.
        while (!finished.isLongClickable()) {
            finished = (View) finished.getParent();
        }
        finished.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.run(2000);
        assertFalse(new File(root, "s/1002/index.xml").exists());
        // -1 is what isThisItemDownload returns here once the item has no status left.
        assertEquals(-1, DownloadService.isThisItemDownload(1002, 2));
        assertFalse(AppDriver.texts(downloads.getWindow().getDecorView()).contains("West Lake"));
    }

    @Test
    public void deletingAQueuedItemLeavesTheHeadAloneAndAFailedUnzipIsNotMarkedDone() {
        AppDriver.startToMain();
        // No activity is involved here; the service is created and started directly.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        // An audio package (datatype 2) that is no zip: the stand-in sends Beijing's guide file.
        List<DownloadDataPackageObject> list = new ArrayList<DownloadDataPackageObject>();
        // Beijing is added first and becomes the head; Summer Palace is queued behind it and
        // deleted straight after being added.
        list.add(new DownloadDataPackageObject("Beijing", 101, 0, 1, 0));
        list.add(new DownloadDataPackageObject("Summer Palace", 1001, 2, 1, 0));
        // Only requests made after this count are counted, so earlier tests' traffic is ignored.
        int before = ContentServer.getRequests().size();
        DownloadService.sendAddDownloadBoradcast(MyApp.getInstance(), list);
        DownloadService.sendDeleteDownloadItemBroadcast(MyApp.getInstance(), 1001, 2);
        AppDriver.run(4000);

        List<String> requests = ContentServer.getRequests();
        int heads = 0;
        for (String request : requests.subList(before, requests.size())) {
            // Exactly one request for 101 means that deleting 1001 neither restarted nor repeated
            // the head's download.
            heads += request.equals("GET tour/down?id=101&type=0&datatype=2") ? 1 : 0;
        }
        try {
            assertEquals(1, heads);
            assertEquals(-1, DownloadService.isThisItemDownload(1001, 2));
            // The head's fetched file does not unzip, so it must end in PAUSE rather than SUCCESS.
            assertEquals(DownloadService.DATABASE_STATUS_PAUSE, DownloadService.isThisItemDownload(101, 0));
        } finally {
            // Runs even when an assertion fails, so the head's row cannot leak into later tests.
            DownloadService.getSQLiteDatabase().execSQL("DELETE FROM download WHERE tour_id=101 AND tour_type=0");
        }
    }

    /** Creates and starts the DownloadService the activity asked for. */
    static void startDownloadService(android.app.Activity activity) {
        Intent service;
        // Each call takes the next recorded service start; other services are skipped until
        // DownloadService's intent comes up.
        do {
            service = shadowOf(activity).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(DownloadService.class.getName()));
        // Flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
    }

    /**
     * Depth-first search that returns the first shown TextView whose text equals text exactly, or
     * null. Hidden views never match.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The loop condition stops at leaves, since only a ViewGroup has children to visit.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view holding v. */
    static void click(View v) {
        // Labels usually carry no listener, so the walk climbs to the row or button that does.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
