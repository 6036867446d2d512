/*
 * Checks that starting the app on a connected Wi-Fi network sends collected files to the stub
 * content server and deletes them afterwards. The test writes a photo and an on-site folder
 * holding two text files, then starts the splash screen. It runs the app until the photo is gone
 * or the poll limit is reached, then checks which names the server stored.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.WorldVersionSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.util.Set;

/** Work the app does on its own: uploading collected files on Wi-Fi, fetching a route's missing stops. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    @Test
    public void appStartOnWifiUploadsCollectedPhotosAndOnsiteNotes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is marked connected before the activity starts, since the upload is expected to
        // run only on Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File photo = write(DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH, "snap-upload.jpg");
        // Spot folder 17 under the on-site path; its note is expected to be sent, while
        // otherinfo.txt next to it must stay behind.
        String spot = DefinitionAdv.AUDIOTOUR_PATH + "com.zaltaria.tytx/yhy_onsite/17/";
        write(spot, "upload-note.txt");
        write(spot, "otherinfo.txt");

        Robolectric.buildActivity(WorldVersionSplashActivity.class).setup();
        Set<String> stored = ContentServer.getStoredFiles("upload");
        // Polls up to 50 times with 200 ms of app time each; the photo's deletion is taken as the
        // sign that the upload has finished.
        for (int i = 0; i < 50 && photo.exists(); i++) {
            AppDriver.run(200);
            stored = ContentServer.getStoredFiles("upload");
        }
        assertTrue(stored.toString(), stored.contains("snap-upload.jpg"));
        assertTrue(stored.toString(), stored.contains("upload-note.txt"));
        assertFalse(stored.toString(), stored.contains("otherinfo.txt"));
        assertFalse("a sent file is removed", photo.exists());
    }

    /**
     * Creates the folder if needed and writes the file's own name as its content, so no file is
     * empty.
     */
    private static File write(String folder, String name) throws Exception {
        new File(folder).mkdirs();
        File f = new File(folder, name);
        FileWriter w = new FileWriter(f);
        w.write(name);
        w.close();
        return f;
    }
}
