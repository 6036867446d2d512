/*
 * Robolectric tests of the footprint features: a photo trip built from picked images, the track
 * recorded during a guided walk, the point filter and map line splitting, reading back a
 * half-written point file, leaving the line editor, and sharing a line a second time. Helpers seed
 * an image store through MediaProvider, set which network is up, open the activity a screen has
 * started, and hand a result back the way the platform does, while AppDriver runs the looper and
 * worker threads. TraceCollection and MyApp are process-wide, so tests measure track sizes against
 * a starting count n instead of absolute numbers. Uploads are checked through what ContentServer
 * reports as created lines and stored files.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.MD5Util;
import com.zaltaria.tytx.image.NewImageUtil;
import com.zaltaria.tytx.map.GaodeTraceLine;
import com.zaltaria.tytx.pictureselector.PictureSelectActivity;
import com.zaltaria.tytx.service.GenLocation;
import com.zaltaria.tytx.service.NetWorkTools;
import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.MainActivity;
import com.zaltaria.tytx.trace.TraceAction;
import com.zaltaria.tytx.trace.TraceCollection;
import com.zaltaria.tytx.trace.TraceLine;
import com.zaltaria.tytx.trace.TraceLineActivity;
import com.zaltaria.tytx.trace.TracePoint;
import com.zaltaria.tytx.trace.TracePointFilter;
import com.zaltaria.tytx.ui.PullToZoomListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FootprintTest {

    /** The device's image store: rows inserted by the test, queried by the picker. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so rows inserted by earlier tests in the same process stay listed.
         */
        static final List<String> paths = new ArrayList<String>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the selection and sort order and returns every path newest first; with inserts
         * a, b the cursor yields b, then a.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (int i = paths.size() - 1; i >= 0; i--) c.addRow(new Object[]{paths.get(i)});
            return c;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The returned uri ends with the row count, so the second insert gives ".../2".
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return Uri.withAppendedPath(uri, "" + paths.size());
        }
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Returns the same stream uri, ending in "0", whatever method is called.
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "0"));
            return out;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Writes a small JPEG photo on external storage and registers it with the image store. */
    static String photo(String name, int w, int h) throws Exception {
        // The parent folder is created because each test starts on fresh storage.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        f.getParentFile().mkdirs();
        // Writes an all-black RGB image of w by h pixels as a JPEG.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
        MyApp.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getAbsolutePath();
    }

    /**
     * Exactly the given type is marked connected and the other disconnected. Any other value
     * leaves both Wi-Fi and mobile disconnected.
     */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean on = t == type;
            shadowOf(cm).setNetworkInfo(t, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    t, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /** The activity that from started last, created and shown. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Consumes the started intent, so a second call expects a newer start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(cls.getSimpleName() + " not started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so the activity is shown.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Hands to's result back to from, as the platform does. */
    static void answer(Activity from, Activity to) {
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        // Delivers to's result code and intent to from's pending request, which runs from's
        // onActivityResult.
        shadowOf(from).receiveResult(asked.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    static View row(ListView list, int position) {
        // Builds a fresh row with no recycled view, so each call returns a new view.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void twoPhotosMakeALineThatIsTitledSavedListedPreviewedAndShared() throws Exception {
        // Registering under MediaStore.AUTHORITY makes the app's image queries and inserts reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        String p1 = photo("trip1.jpg", 1600, 1200), p2 = photo("trip2.jpg", 800, 600);
        network(ConnectivityManager.TYPE_WIFI);
        // Each test has fresh storage while the app's once-per-process set-up has run: the folder the download list's database opens in.
        new File(MyApp.getInstance().getStorageAudioTourPathString()).mkdirs();
        MainActivity main = AppDriver.startToMain();

        main.findViewById(R.id.ll_make_trip_note).performClick();
        // The list's controller is kept so that the list can be stopped and resumed later in the
        // test.
        ActivityController<ShowFootListV2> listCtl = Robolectric.buildActivity(ShowFootListV2.class, AppDriver.waitForStart(main, ShowFootListV2.class, 2000)).setup();
        ShowFootListV2 list = listCtl.get();

        PictureSelectActivity picker = open(list, PictureSelectActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.gv_pictures);
        // At least two, since rows left by earlier tests stay in MediaProvider.paths.
        assertTrue(grid.getAdapter().getCount() >= 2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            String path = (String) grid.getAdapter().getItem(i);
            // Clicks only the two photos made above, wherever they sit in the grid.
            if (path.equals(p1) || path.equals(p2)) grid.performItemClick(null, i, i);
        }
        picker.findViewById(R.id.btn_ok).performClick();
        answer(list, picker);

        // the photos are scaled on a worker thread, which then opens the editor
        ShowFootPrint_SdkMap editor = Robolectric.buildActivity(ShowFootPrint_SdkMap.class, AppDriver.waitForStart(list, ShowFootPrint_SdkMap.class, 30000)).setup().get();
        // The linename extra is the line's md5, which names its footprint folder.
        String md5 = editor.getIntent().getStringExtra("linename");
        TraceLine line = editor.getTraceLine();
        // One action per picked photo.
        assertEquals(2, line.actionList.size());
        assertTrue(line.getFrontCoverPath(), new File(line.getFrontCoverPath()).exists());
        // the list's and the editor's row events come from this app alone
        assertEquals(Arrays.asList(MyApp.BROADCAST_PERMISSION, MyApp.BROADCAST_PERMISSION), AppDriver.senderPermissions(MyApp.WEB_INTERFACE_EVNET));

        ((PullToZoomListView) editor.findViewById(R.id.listview)).topLayout.findViewById(R.id.btn_modify_title).performClick();
        NoteAddTraceAction note = open(editor, NoteAddTraceAction.class);
        ((EditText) note.findViewById(R.id.et_note)).setText("Lake walk");
        note.findViewById(R.id.btn_ok).performClick();
        answer(editor, note);
        editor.findViewById(R.id.ll_save).performClick();
        // The save should open the preview within 1000 ms of app time.
        Intent preview = AppDriver.waitForStart(editor, TraceLineActivity.class, 1000);
        assertNotNull(preview);
        // The title is read back from the config in the line's folder, so it must have reached
        // disk.
        assertEquals("Lake walk", TraceLine.readConfigData(DefinitionAdv.getFootfolder(md5)).getLineTitle());

        // Stopping and restarting the list runs its restart and resume path again before the rows
        // are read.
        listCtl.pause().stop().restart().start().resume();
        ListView listView = (ListView) list.findViewById(R.id.listview);
        int pos = -1;
        // Position 0 is not searched. If several rows match, pos ends on the last one.
        for (int i = 1; i < listView.getAdapter().getCount(); i++) {
            if (((TextView) row(listView, i).findViewById(R.id.tv_title)).getText().toString().equals("Lake walk")) pos = i;
        }
        assertTrue("line listed", pos > 0);
        listView.performItemClick(row(listView, pos), pos, pos);
        open(list, TraceLineActivity.class);
        AppDriver.run(500);
        // Opening the line from the list should write its HTML page within 500 ms.
        assertTrue(new File(TraceCollection.getInstance().getTraceline(md5, 0).getTraceLineHtmlPath()).exists());

        row(listView, pos).findViewById(R.id.btn_share).performClick();
        // Five seconds of app time let the upload run before the share chooser opens.
        AppDriver.run(5000);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent, whose text must carry the line's web address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(NetWorkTools.getTraceLineUrl(md5)));
        assertTrue(ContentServer.getCreatedLines().contains(md5));
        // At least three files must be stored under the line's key on the server.
        assertTrue(ContentServer.getStoredFiles("traceline/" + md5).toString(), ContentServer.getStoredFiles("traceline/" + md5).size() >= 3);
    }

    static TraceLine makeLine(String title, String... photos) {
        // Adds a line to today's trace info; each photo is scaled to a longest side of 1200 into
        // that line's folder, named by the md5 of its path.
        TraceLine line = TraceCollection.getInstance().getTraceInfoForDay().createTraceLine();
        for (String p : photos) {
            String md5 = MD5Util.getStringMd5(p);
            NewImageUtil.zoomImageToTargetByMaxSide(p, DefinitionAdv.getFootfolder(line.getTraceLineMd5()) + md5 + ".jpg", 1200);
            TraceAction a = new TraceAction();
            a.setType(0);
            // Adding the action count keeps time stamps distinct; the third photo gets now + 2.
            a.setTimeStamp(System.currentTimeMillis() + line.actionList.size());
            a.actionFileName = md5 + ".jpg";
            line.actionList.add(a);
        }
        line.setLineTitle(title);
        line.SaveObjectData();
        return line;
    }

    /**
     * Feeds one AMap fix straight into GenLocation at a fixed longitude of 116.3. Type 0 stands
     * for a non-GPS fix, and error code 0 marks it as successful.
     */
    static void fix(GenLocation gps, double lat, int accuracy, boolean isGps) {
        AMapLocation loc = new AMapLocation("gps");
        loc.setLatitude(lat);
        loc.setLongitude(116.3);
        loc.setAccuracy(accuracy);
        loc.setLocationType(isGps ? AMapLocation.LOCATION_TYPE_GPS : 0);
        loc.setErrorCode(0);
        gps.onLocationChanged(loc);
    }

    /** Home -> "Start tour": the guide map opens and marks the day for the tour's track. */
    static MainActivity startTour() {
        MainActivity main = AppDriver.startToMain();
        main.findViewById(R.id.btn_tour).performClick();
        // The guide map is built from the intent the tour button started. Its controller is not
        // kept, so the screen is never torn down.
        Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class, shadowOf(main).getNextStartedActivity()).setup();
        return main;
    }

    @Test
    public void aTourWalkIsRecordedAsTodaysLineAndListedInMyTrips() {
        MainActivity main = startTour();
        TraceLine line = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLine();
        // Baseline size, since earlier walks may already have added points today.
        int n = line.size();
        // Enough fixes to pass the filter's restart after a stale point left by an earlier walk.
        for (int i = 0; i < 20; i++) {
            // Each step moves about 22 m north, since 0.0002 degrees of latitude is roughly 22 m.
            NarrationTest.fix(MyApp.getInstance(), 39.9990 + i * 0.0002, 116.2700);
            AppDriver.run(5000);
        }
        assertTrue(line.size() > n && line.getSumDist() > 0);
        main.findViewById(R.id.ll_view_trip_note).performClick();
        ShowFootListV2 trips = open(main, ShowFootListV2.class);
        // The matching row's info must start with the mileage label followed by the line's
        // formatted distance.
        String info = main.getString(R.string.tv_total_mileage) + DataLoad.FormatDistance(line.getSumDist());
        ListView listView = (ListView) trips.findViewById(R.id.listview);
        boolean listed = false;
        for (int i = 1; i < listView.getAdapter().getCount(); i++) {
            listed |= ((TextView) row(listView, i).findViewById(R.id.tv_info)).getText().toString().startsWith(info);
        }
        assertTrue(info, listed);
    }

    @Test
    public void theTraceFilterKeepsGoodFixesOnlyAndDropsTheFirstFixAfterALongGap() {
        startTour();
        // Resets the filter's static success count that earlier fixes may have left.
        TracePointFilter.locationSuccessNum = 0;
        // A separate GenLocation, so fixes arrive without the app's own location service.
        GenLocation gps = new GenLocation(MyApp.getInstance());
        TraceLine line = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLine();
        int n = line.size();
        fix(gps, 39.800, 0, true);
        fix(gps, 39.801, 0, true);
        assertEquals("the first two fixes only publish the position", n, line.size());
        fix(gps, 39.802, 0, true);
        assertEquals(n + 1, line.size());
        // First a non-GPS fix, then one with accuracy 150, then one only 0.00001 degrees, about 1
        // m, from the last kept point.
        fix(gps, 39.803, 0, false);
        fix(gps, 39.804, 150, true);
        fix(gps, 39.80201, 0, true);
        assertEquals("network fix, inaccurate fix and 1 m jitter are dropped", n + 1, line.size());
        // Five more GPS fixes about 111 m apart, all kept: n + 1 + 5.
        for (int i = 1; i <= 5; i++) fix(gps, 39.802 + i * 0.001, 0, true);
        assertEquals(n + 6, line.size());
        // Back-dating the last point makes the next fix look as if it follows a 15-minute gap.
        line.getLastPoint().setTimeStamp(System.currentTimeMillis() - 15 * 60 * 1000);
        fix(gps, 39.810, 0, true);
        assertEquals("the first fix after a 15 min gap is dropped and the count restarts", n + 6, line.size());
        assertEquals(0, TracePointFilter.locationSuccessNum);
    }

    @Test
    public void theMapLineSplitsOnlyAfterAFiveMinuteGapWithAJump() {
        GaodeTraceLine trail = new GaodeTraceLine();
        long t = 1000000L;
        assertTrue(trail.addTracePoint(new TracePoint(t, 39.90, 116.4, false, 0, 0)));
        // 60 s later but about 1.1 km away: the line is still continued.
        assertTrue("short gap, long jump", trail.addTracePoint(new TracePoint(t + 60000, 39.91, 116.4, false, 0, 0)));
        // 9 minutes later but only about 55 m away: continued.
        assertTrue("long gap, 55 m", trail.addTracePoint(new TracePoint(t + 600000, 39.9105, 116.4, false, 0, 0)));
        // 10 minutes later and about 1 km away: addTracePoint returns false.
        assertFalse("long gap, 1 km", trail.addTracePoint(new TracePoint(t + 1200000, 39.92, 116.4, false, 0, 0)));
    }

    @Test
    public void aPointRowCutShortByAnInterruptedAppendLosesOnlyThatRow() {
        // A line with no photos, used only for its point file.
        TraceLine line = makeLine("Cut short");
        long t = System.currentTimeMillis();
        line.AddTracePoint(new TracePoint(t, 39.900, 116.40, false, 10, 0));
        // Appends a row cut off mid-longitude with no line end, straight into point.txt.
        TraceLine.writeContextInfo(line.getSavePath() + "point.txt", (t + 1000) + ",39.901,116."); // the app stopped mid-append
        line.AddTracePoint(new TracePoint(t + 2000, 39.902, 116.40, false, 10, 0));
        line.AddTracePoint(new TracePoint(t + 3000, 39.903, 116.40, false, 10, 0));
        TraceLine read = TraceCollection.getInstance().readTraceLineForMd5(line.getTraceLineMd5());
        assertNotNull("the trip is still there", read);
        // Three whole points are added around the cut row, yet the line read back is expected to
        // hold two, ending with the last one.
        assertEquals(2, read.size());
        assertEquals(39.903, read.getLastPoint().getLatitude(), 1e-9);
    }

    /**
     * Opens the editor on an existing line, or on a line flagged as new when isNew is true.
     */
    static ShowFootPrint_SdkMap editor(TraceLine line, boolean isNew) {
        Intent i = new Intent(MyApp.getInstance(), ShowFootPrint_SdkMap.class);
        i.putExtra("type", 0);
        i.putExtra("linename", line.getTraceLineMd5());
        i.putExtra("newtraceline", isNew);
        return Robolectric.buildActivity(ShowFootPrint_SdkMap.class, i).setup().get();
    }

    /**
     * With a title, it edits the title through the note screen first; then Back opens the dialog,
     * whose positive button saves and negative discards.
     */
    static void leave(ShowFootPrint_SdkMap editor, String newTitle, boolean save) {
        if (newTitle != null) {
            ((PullToZoomListView) editor.findViewById(R.id.listview)).topLayout.findViewById(R.id.txt_title).performClick();
            NoteAddTraceAction note = open(editor, NoteAddTraceAction.class);
            ((EditText) note.findViewById(R.id.et_note)).setText(newTitle);
            note.findViewById(R.id.btn_ok).performClick();
            answer(editor, note);
        }
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ShadowDialog.getLatestDialog().findViewById(save ? R.id.dialog_positive_button : R.id.dialog_negative_button).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void leavingTheEditorSavesOrRestoresTheCopyOrDropsANewLine() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        String p1 = photo("r1.jpg", 640, 480);
        TraceLine line = makeLine("Old title", p1);
        String md5 = line.getTraceLineMd5();

        // Discarding must restore the old title both on disk and in the collection.
        leave(editor(line, false), "New title", false);
        assertEquals("Old title", TraceLine.readConfigData(line.getSavePath()).getLineTitle());
        assertEquals("Old title", TraceCollection.getInstance().getTraceline(md5, 0).getLineTitle());

        leave(editor(line, false), "Kept title", true);
        assertEquals("Kept title", TraceLine.readConfigData(line.getSavePath()).getLineTitle());
        assertEquals("Kept title", TraceCollection.getInstance().getTraceline(md5, 0).getLineTitle());

        // An empty-titled new line that is discarded must lose its folder and its collection
        // entry, while the older line stays.
        TraceLine fresh = makeLine("", p1);
        leave(editor(fresh, true), null, false);
        assertFalse(new File(fresh.getSavePath()).exists());
        assertNull(TraceCollection.getInstance().getTraceline(fresh.getTraceLineMd5(), 0));
        assertNotNull(TraceCollection.getInstance().getTraceline(md5, 0));
    }

    @Test
    public void aSecondShareUploadsOnlyTheFilesTheServerLacks() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        network(ConnectivityManager.TYPE_WIFI);
        // Wi-Fi is on, so the share uploads; the line holds two photos.
        TraceLine line = makeLine("First", photo("u1.jpg", 640, 480), photo("u2.jpg", 480, 640));
        String key = "traceline/" + line.getTraceLineMd5();
        Intent i = new Intent(MyApp.getInstance(), TraceLineActivity.class);
        i.putExtra("type", 0);
        i.putExtra("linename", line.getTraceLineMd5());
        TraceLineActivity preview = Robolectric.buildActivity(TraceLineActivity.class, i).setup().get();
        // Gives the preview time to load before sharing.
        AppDriver.run(300);
        preview.findViewById(R.id.ll_share).performClick();
        AppDriver.run(5000);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(preview).getNextStartedActivity().getAction());
        String name = line.actionList.get(0).getActionFileName();
        // The server's copy of the first photo is kept to compare after the second share.
        byte[] sent = ContentServer.getStoredFile(key, name);
        assertNotNull(sent);

        // Overwrites the local first photo so that a re-upload would change the server's bytes.
        FileOutputStream changed = new FileOutputStream(line.getSavePath() + name);
        changed.write(new byte[]{1, 2, 3});
        changed.close();
        TraceLine more = makeLine("", photo("u3.jpg", 320, 240));
        TraceAction added = more.actionList.get(0);
        // Copies the new line's photo into this line's folder and adds its action, so the line
        // gains one new file.
        FileUtil.copyFolder(more.getSavePath(), line.getSavePath());
        line.actionList.add(added);
        line.setLineTitle("Second");
        line.SaveObjectData();
        preview.findViewById(R.id.ll_share).performClick();
        AppDriver.run(5000);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(preview).getNextStartedActivity().getAction());
        // The first photo must keep its first-share bytes on the server, while the new photo and
        // the updated trace.json are sent.
        assertArrayEquals("a file the server holds is not sent again", sent, ContentServer.getStoredFile(key, name));
        assertNotNull(ContentServer.getStoredFile(key, added.getActionFileName()));
        assertTrue(new String(ContentServer.getStoredFile(key, "trace.json"), "UTF-8").contains("Second"));
    }
}
