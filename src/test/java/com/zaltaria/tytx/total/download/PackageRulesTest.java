package com.zaltaria.tytx.total.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;

import com.zaltaria.tytx.AppDriver;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.AlikeMarkerObject;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.runnable.DataDownloadRunnable;
import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PackageRulesTest {

    private static File root() {
        return new File(MyApp.getInstance().getStorageAudioTourPathString());
    }

    private static File zip(File file, String... names) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
        for (String name : names) {
            zos.putNextEntry(new ZipEntry(name));
            zos.write(name.getBytes("UTF-8"));
            zos.closeEntry();
        }
        zos.close();
        return file;
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    @Test
    public void zipEntriesAreMappedIntoTheRootAndEntriesOutsideItAreRefused() throws Exception {
        File root = root();
        root.mkdirs();
        // Names use '*' as the separator, and a leading "data" is dropped: "data*c*555*index.xml"
        // lands at c/555/index.xml. The last two entries reach above the root and must not be
        // written.
        File pkg = zip(new File(root.getParentFile(), "pkg.zip"), "data*c*555*index.xml", "dataaudio*555*1.mp3", "p/556/1.txt",
                "../outside.txt", "data*..*..*outside2.txt");
        assertTrue(UnZipUtil.unZipAudioFiles(pkg, 1));
        assertTrue(new File(root, "c/555/index.xml").isFile());
        assertTrue(new File(root, "audio/555/1.mp3").isFile());
        assertTrue(new File(root, "p/556/1.txt").isFile());
        assertFalse(new File(root.getParentFile(), "outside.txt").exists());
        assertFalse(new File(root.getParentFile().getParentFile(), "outside2.txt").exists());
        // Extraction removes the archive.
        assertFalse(pkg.exists());

        File target = new File(root, "z/557");
        target.mkdirs();
        // Holds a folder entry and one entry climbing out of the target; only the one inside is
        // written.
        DataDownloadRunnable.unZipFile(target.getPath(), zip(new File(root, "all.zip"), "558/", "558/index.xml", "../escape.txt").getPath());
        assertTrue(new File(target, "558/index.xml").isFile());
        assertFalse(new File(root, "z/escape.txt").exists());
    }

    @Test
    public void aZipWithoutFolderEntriesExtractsAndACutOneFails() throws Exception {
        root().mkdirs();
        File target = new File(root(), "z/559");
        File all = zip(new File(root(), "nodirs.zip"), "560/index.xml", "560/spot.xml");
        DataDownloadRunnable.unZipFile(target.getPath(), all.getPath());
        assertTrue(new File(target, "560/index.xml").isFile());
        assertTrue(new File(target, "560/spot.xml").isFile());

        // The archive is cut to its first 50 bytes and must end in an IOException, not a partial
        // success.
        Files.write(all.toPath(), java.util.Arrays.copyOf(Files.readAllBytes(all.toPath()), 50));
        try {
            DataDownloadRunnable.unZipFile(target.getPath(), all.getPath());
            fail("a cut archive unzipped without error");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void aResumedDownloadAsksForTheRestFromTheSavedOffset() throws Exception {
        String url = ContentServer.getBaseUrl() + "tour/down?id=101&type=0&datatype=1";
        byte[] whole = fetch(url);
        File part = savePart(whole, "101_0_1.zip", 300);
        List<Intent> progress = broadcasts(SharedDownloader.DOWNLOAD_PROGRESS);
        download(url, part.getParent(), part.getName());
        assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
        // "all" is the full length, not what remains after the 300 saved bytes.
        assertEquals(whole.length, progress.get(0).getLongExtra("all", -1));
        // The cfg is removed once the file is complete.
        assertFalse(new File(part.getPath() + ".cfg").exists());

        // A saved offset of 0 starts over: the partial file is dropped rather than appended to.
        writeCfg(part, whole.length, 0);
        download(url, part.getParent(), part.getName());
        assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void aWholeReplyToAResumeReplacesThePartAndAnUnwritableFolderEndsInAPause() throws Exception {
        // The stand-in answers this path with a whole 200 reply whatever the Range asks.
        String url = ContentServer.getBaseUrl() + "tour/share/appinfo/android.xml";
        byte[] whole = fetch(url);
        File part = savePart(whole, "appinfo.xml", 10);
        List<Intent> pauses = broadcasts(SharedDownloader.DOWNLOAD_PAUSE);
        download(url, part.getParent(), part.getName());
        assertArrayEquals(whole, Files.readAllBytes(part.toPath()));

        // A save folder that can't be made (a file is in its place): the cfg can't be opened, the download pauses.
        File blocked = new File(root(), "blocked");
        // A file takes the folder's place, so the folder and its cfg can't be made.
        write(blocked, "x");
        download(url, blocked.getPath(), part.getName());
        // Exactly one pause: the first download, which also fed this list, must not have paused.
        assertEquals(1, pauses.size());
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        byte[] whole = in.readAllBytes();
        in.close();
        return whole;
    }

    /** The first {@code now} bytes under tmp/, with the cfg that a paused download leaves beside them. */
    private static File savePart(byte[] whole, String name, int now) throws Exception {
        File dir = new File(root(), "tmp");
        dir.mkdirs();
        File part = new File(dir, name);
        Files.write(part.toPath(), java.util.Arrays.copyOf(whole, now));
        writeCfg(part, whole.length, now);
        return part;
    }

    private static void writeCfg(File part, int length, int now) throws Exception {
        // Lines are key=value separated by CRLF. For savePart(whole, name, 300), now=300 and
        // length is the whole size.
        write(new File(part.getPath() + ".cfg"), "file=" + part + "\r\npath=" + part.getParent() + "\r\nlength=" + length + "\r\nnow=" + now);
    }

    /** Collects the downloader's broadcasts of one action. */
    private static List<Intent> broadcasts(final int action) {
        final List<Intent> received = new ArrayList<Intent>();
        MyApp.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every downloader broadcast shares one action string; the "action" extra tells
                // them apart.
                if (intent.getIntExtra("action", -1) == action) {
                    received.add(intent);
                }
            }
        }, new IntentFilter(SharedDownloader.DOWNLOAD_ACTION));
        return received;
    }

    private static void download(String url, String dir, String name) {
        SharedDownloader downloader = new SharedDownloader(MyApp.getInstance());
        downloader.download(url, dir, name);
        downloader.startDownload();
        // Gives the download 2 s of looper time to finish.
        AppDriver.run(2000);
    }

    @Test
    public void eachDatatypeHasTheFileItsLoaderReads() throws Exception {
        // Type picks the folder (0 c, 1 a, 2 s, 3 p) and datatype the file. The whole zip maps to
        // the bare folder, ending in '/'.
        assertTrue(DataDownTool.getDataDownPath(101, 0, 0).endsWith("/c/101/index.xml"));
        assertTrue(DataDownTool.getDataDownPath(101, 0, 1).endsWith("/c/101/spot.xml"));
        assertTrue(DataDownTool.getDataDownPath(86, 1, 2).endsWith("/a/86/guide.xml"));
        assertTrue(DataDownTool.getDataDownPath(20001, 3, 1).endsWith("/p/20001/1.txt"));
        assertTrue(DataDownTool.getDataDownPath(20001, 3, 3).endsWith("/p/20001/2.txt"));
        assertTrue(DataDownTool.getDataDownPath(1001, 2, DataDownTool.data_type_all_zip).endsWith("/s/1001/"));
        assertTrue(DataDownTool.getDataDownPath(1001, 2, 3).endsWith("/s/1001/route.txt"));

        // The whole zip, then the route alone: the scene's loader finds the single file where it was saved.
        new DataDownloadRunnable(1001, 2, DataDownTool.data_type_all_zip).run();
        File route = new File(root(), "s/1001/route.txt");
        // Deleting the route proves the single-file fetch alone restores it.
        assertTrue(route.delete());
        new DataDownloadRunnable(1001, 2, DataDownTool.data_type_scene_route).run();
        assertTrue(route.isFile());
        assertEquals(1, DataLoad.loadSceneObject(1001).getRouteList().size());
    }

    @Test
    public void loadersSetAnExploreSpotApartAndFlagAlikeGroups() throws Exception {
        // Spots 20901 and 20902 share a position and form the alike group. 20903 stands alone.
        // 20904's out-of-range position puts it in the explore list instead of the spots.
        String spots = "<root>" + spot(20901, "30.1", "120.1") + spot(20902, "30.1", "120.1") + spot(20903, "30.2", "120.2")
                + spot(20904, "999", "999") + "</root>";
        String alike = "<alike><group lat=\"30.1\" lng=\"120.1\"><spot>20901</spot><spot>20902</spot></group></alike>";
        String index = "<root><name>Test</name><folder>%d</folder></root>";
        // The same files go under a city folder and a scene folder, so both loaders meet the same
        // rules.
        for (String dir : new String[]{DefinitionAdv.getCityPath(9001), DefinitionAdv.getScenePath(9002)}) {
            write(new File(dir, "index.xml"), String.format(index, dir.contains("/c/") ? 9001 : 9002));
            write(new File(dir, "spot.xml"), spots);
            write(new File(dir, "alike.xml"), alike);
        }
        CityObject city = DataLoad.loadCityObject(9001);
        SceneObject scene = DataLoad.loadSceneObject(9002);
        List<List<SpotPlace>> spotLists = new ArrayList<List<SpotPlace>>();
        spotLists.add(city.getSpotList());
        spotLists.add(scene.getSpotList());
        List<List<SpotPlace>> exploreLists = new ArrayList<List<SpotPlace>>();
        exploreLists.add(city.getExploreSpotList());
        exploreLists.add(scene.getExploreSpotList());
        List<List<AlikeMarkerObject>> alikeLists = new ArrayList<List<AlikeMarkerObject>>();
        alikeLists.add(city.getAlikeMarkerList());
        alikeLists.add(scene.getAlikeMarkerList());
        for (int i = 0; i < 2; i++) {
            List<SpotPlace> list = spotLists.get(i);
            assertEquals(3, list.size());
            for (SpotPlace spot : list) {
                // Alike for every spot except the lone 20903.
                assertEquals(spot.getName(), spot.getFoldername() != 20903, spot.isAlike());
            }
            assertEquals(1, exploreLists.get(i).size());
            assertEquals(20904, exploreLists.get(i).get(0).getFoldername());
            assertNotNull(TourDataTool.allExploreCacheList.get(220904));
            assertEquals(1, alikeLists.get(i).size());
            AlikeMarkerObject group = alikeLists.get(i).get(0);
            assertEquals(2, group.getSpotIdList().size());
            assertNotNull(TourDataTool.allAlikeCacheList.get(group.getTourId()));
        }
        assertEquals(2, scene.getAllAlikeSpotList(scene.getAlikeMarkerList().get(0)).size());
        assertEquals(1, scene.getExploreObject().getExploreSpotList().size());
    }

    private static String spot(int id, String lat, String lng) {
        return "<Spot><name>Spot " + id + "</name><folder>" + id + "</folder><latitude>" + lat + "</latitude><longitude>" + lng
                + "</longitude><type>1</type></Spot>";
    }

    @Test
    public void theDownloadsCardRebindsItsPlaceOnTheWholeZipBroadcast() {
        new File(root(), "db").mkdirs();
        // Status 0 for a Hangzhou row gives the downloads card a cell at position 0 to rebind.
        DownloadService.getSQLiteDatabase().execSQL("INSERT INTO download (tour_id,tour_type,data_type,tour_name,download_time,status,length)"
                + " VALUES (?,?,?,?,?,?,?)", new Object[]{102, 0, 1, "Hangzhou", 1L, 0, 100L});
        try {
            MainActivity main = AppDriver.startToMain();
            RecyclerView cells = (RecyclerView) main.findViewById(R.id.rv_download);
            final List<Integer> changed = new ArrayList<Integer>();
            cells.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    changed.add(positionStart);
                }
            });
            DataDownloadRunnable.startDownTask(102, 0, DataDownTool.data_type_all_zip);
            AppDriver.run(3000);
            assertTrue(changed.contains(0));
        } finally {
            // Removes the row whatever the outcome, since the database is shared.
            DownloadService.getSQLiteDatabase().execSQL("DELETE FROM download WHERE tour_id=102 AND tour_type=0");
        }
    }
}
