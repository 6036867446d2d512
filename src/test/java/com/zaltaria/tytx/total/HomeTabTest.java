package com.zaltaria.tytx.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaria.tytx.AppDriver;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.NewGuidMapActivity_SdkMapNew;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.ShowFootListV2;
import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.service.AmapWifiInfo;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.detail.CityBriefActivity;
import com.zaltaria.tytx.total.detail.CityInfoActivity;
import com.zaltaria.tytx.total.detail.CityPicturesActivity;
import com.zaltaria.tytx.total.detail.ShowPictureActivity;
import com.zaltaria.tytx.total.download.DownloadActivity;
import com.zaltaria.tytx.total.model.DownloadDataPackageObject;
import com.zaltaria.tytx.total.download.DownloadService;
import com.zaltaria.tytx.total.download.SelectSubDownloadActivity;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloaderClass;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;
import com.zaltaria.tytx.total.fragment.MainFragment;
import com.zaltaria.tytx.total.model.CityObject;
import com.zaltaria.tytx.total.model.ThemePlayObject;
import com.zaltaria.tytx.total.util.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The home tab's cards and the place detail with its guide, pictures, brief, download and share. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Consumes the next recorded intent, fails with the expected class's name if nothing was
     * started, and builds and sets up the target activity from that same intent, so the activity
     * receives the extras the app put in.
     */
    private static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> target) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + target.getSimpleName(), intent);
        assertEquals(target.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(target, intent).setup().get();
        AppDriver.run(500);
        return activity;
    }

    /** Opens the detail the activity started, once the place's package data has come from the stand-in. */
    private static DetailActivity openDetail(android.app.Activity from) {
        DetailActivity detail = open(from, DetailActivity.class);
        // Polls for up to 150 rounds of 100 ms, about 15 s, for the pictures row. The loop stops
        // either when the row appears or when time runs out, and the detail is returned in both
        // cases, so a missing row only shows up in the caller's later assertions.
        for (int i = 0; i < 150 && AppDriver.find(detail.getWindow().getDecorView(), TextView.class, detail.getString(R.string.city_pic)) == null; i++) {
            AppDriver.run(100);
        }
        return detail;
    }

    /**
     * Returns the first MainFragment in the activity's fragment list, or null when there is none.
     */
    private static MainFragment homeOf(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) {
                return (MainFragment) f;
            }
        }
        return null;
    }

    @Test
    public void aRecommendationOpensItsDetailWhoseInfoShowsTheGuide() throws Exception {
        MainActivity main = AppDriver.startToMain();
        AppDriver.tap(main.findViewById(R.id.rv_recommend_scene), "Beijing");
        // peek leaves the intent in the record, so openDetail can still take it afterwards.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(101, intent.getIntExtra("id", -1));
        assertEquals(0, intent.getIntExtra("type", -1));
        assertEquals("Beijing", intent.getStringExtra("name"));
        assertNotNull(intent.getStringExtra("image"));

        DetailActivity detail = openDetail(main);
        assertEquals("The capital, with imperial palaces and gardens.", ((TextView) detail.findViewById(R.id.tv_brief)).getText().toString().trim());
        AppDriver.tap(detail.getWindow().getDecorView(), detail.getString(R.string.city_info));
        CityInfoActivity info = open(detail, CityInfoActivity.class);
        String url = shadowOf(AppDriver.find(info.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl();
        String html = new String(Files.readAllBytes(Paths.get(url.replace("file://", ""))), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Public transport reaches Beijing from the centre of Beijing."));
        // Recreated, as on a rotation, it keeps the one restored guide.
        CityInfoActivity recreated = Robolectric.buildActivity(CityInfoActivity.class, info.getIntent()).setup().recreate().get();
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aWebBannerOpensItsPageAndAPlaceBannerItsDetail() {
        MainActivity main = AppDriver.startToMain();
        ViewPager banners = (ViewPager) main.findViewById(R.id.vp_top);
        int count = banners.getAdapter().getCount();
        int shown = banners.getCurrentItem();
        // The pager's timer runs on real time: 5 s, then a move on the main looper.
        try {
            // Half a second past the 5 s timer, so the move has been posted by the time the looper
            // runs.
            Thread.sleep(5500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        AppDriver.run(500);
        assertNotEquals("the banners advance by themselves", shown, banners.getCurrentItem());

        // The second argument false skips the scroll animation, so the page changes at once.
        banners.setCurrentItem(count - 1, false);
        AppDriver.run(200);
        // A two-line description fills both lines of the banner.
        assertNotNull(AppDriver.find(banners, TextView.class, "Skating on Kunming Lake and hot pot after dark."));
        AppDriver.tap(banners, "Winter in Beijing");
        WebViewActivity web = open(main, WebViewActivity.class);
        // The web banner opens the server's base URL followed by tour/article?id=1.
        assertEquals(ContentServer.getBaseUrl() + "tour/article?id=1",
                shadowOf(AppDriver.find(web.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());

        // Banner index 2 is a place banner; it is tapped by its whole title-and-description text.
        banners.setCurrentItem(2, false);
        AppDriver.run(200);
        AppDriver.tap(banners, "Summer Palace: An imperial garden around Kunming Lake and Longevity Hill.");
        Intent place = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(1001, place.getIntExtra("id", -1));
        // The place banner opens the detail of id 1001 with type 2.
        assertEquals(2, place.getIntExtra("type", -1));
    }

    @Test
    public void seasonAndThemeCardsShowAtMostSixInTwoRows() {
        MainActivity main = AppDriver.startToMain();
        MainFragment home = homeOf(main);
        RecyclerView season = (RecyclerView) main.findViewById(R.id.rv_season);
        RecyclerView themes = (RecyclerView) main.findViewById(R.id.rv_theme_play);
        // heights[0] is filled in the run with 3 items and heights[1] in the run with 8.
        int[] heights = new int[2];
        // With 3 items the cards show everything; with 8 they must stop at six.
        for (int n : new int[]{3, 8}) {
            List<CityObject> cities = new ArrayList<>();
            List<ThemePlayObject> plays = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                cities.add(new CityObject("City " + i, 101, 0, 90, 1, 1, 10101, "c" + i));
                ThemePlayObject theme = new ThemePlayObject();
                theme.name = "Theme " + i;
                theme.type = i;
                plays.add(theme);
            }
            // The list is copied and replaced, not edited in place. Index 2 feeds the season card
            // and index 3 the theme card, as the checks below confirm.
            List<Object> lists = new ArrayList<>(MyApp.getInstance().indexObjectList);
            lists.set(2, cities);
            lists.set(3, plays);
            MyApp.getInstance().indexObjectList = lists;
            home.loadData();
            AppDriver.run(300);
            assertEquals(Math.min(n, 6), season.getAdapter().getItemCount());
            assertEquals(Math.min(n, 6), themes.getAdapter().getItemCount());
            // Both cards must get the same height for the same number of items.
            assertEquals(season.getLayoutParams().height, themes.getLayoutParams().height);
            heights[n == 3 ? 0 : 1] = season.getLayoutParams().height;
        }
        // Three items make one row of three; eight are cut to six, which make two rows, so the
        // height doubles.
        assertEquals("four to six make two rows of three", 2 * heights[0], heights[1]);
        // The season title is the season_play string formatted with the app's current month.
        assertEquals(String.format(main.getString(R.string.season_play), MyApp.getInstance().getMonth()),
                ((TextView) main.findViewById(R.id.tv_season_play)).getText().toString());
    }

    @Test
    public void anEmptyRecommendationListLeavesItsCardEmpty() {
        MainActivity main = AppDriver.startToMain();
        List<Object> lists = new ArrayList<>(MyApp.getInstance().indexObjectList);
        // Index 1 holds the recommendations; it is replaced by an empty list.
        lists.set(1, new ArrayList<Object>());
        MyApp.getInstance().indexObjectList = lists;
        homeOf(main).loadData();
        AppDriver.run(300);
        // No child views means no row was laid out for the empty list.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_recommend_scene)).getChildCount());
    }

    @Test
    public void anImageAskedForWithoutTheCacheReplacesTheOldFile() throws Exception {
        // A 32-character hex key is used as the image's name; a 1-pixel PNG is written where the
        // mid-size image for that key is saved.
        String md5 = "0123456789abcdef0123456789abcdef";
        File old = new File(DefinitionAdv.getImageSavePath(md5, ImageDownloaderClass.mid));
        old.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(old);
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final Bitmap[] shown = {null};
        // false as the last argument is the case under test: the image must come from the server
        // even though a file already exists.
        MyApp.getInstance().loadMidImageUnlimted(md5, null, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(Bitmap bitmap, Object object, ImageView imageView, boolean isCache) {
                shown[0] = bitmap;
            }

            @Override
            public void onFailed() {
            }
        }, false);
        // Polls for up to 50 rounds of 100 ms; if no image arrives, shown[0] stays null and the
        // width check below fails with a NullPointerException.
        for (int t = 0; shown[0] == null && t < 50; t++) {
            AppDriver.run(100);
        }
        // the server's 160-pixel image, not the 1-pixel file already there
        assertEquals(160, shown[0].getWidth());
    }

    @Test
    public void theCardsLinksOpenTheirScreens() {
        MainActivity main = AppDriver.startToMain();
        // A theme card opens MoreActivity listing the places of that theme.
        AppDriver.tap(main.findViewById(R.id.rv_theme_play), "Imperial gardens");
        MoreActivity theme = open(main, MoreActivity.class);
        AppDriver.run(1500);
        List<String> texts = AppDriver.texts(theme.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Imperial gardens") && texts.contains("Beijing") && texts.contains("Hangzhou"));

        // The "more" links of the theme card and the season card open MoreActivity too; the season
        // list shows the same title as the home card.
        main.findViewById(R.id.v_theme_play_more).performClick();
        MoreActivity allThemes = open(main, MoreActivity.class);
        AppDriver.run(1500);
        assertTrue(AppDriver.texts(allThemes.getWindow().getDecorView()).contains("Lakes and causeways"));
        main.findViewById(R.id.v_season_more).performClick();
        MoreActivity season = open(main, MoreActivity.class);
        assertTrue(AppDriver.texts(season.getWindow().getDecorView()).contains(((TextView) main.findViewById(R.id.tv_season_play)).getText().toString()));

        // The trip-note row opens ShowFootListV2 and the tour button opens the map screen.
        main.findViewById(R.id.ll_view_trip_note).performClick();
        assertEquals(ShowFootListV2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_tour).performClick();
        assertEquals(NewGuidMapActivity_SdkMapNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailRowsOpenPicturesBriefWithReferencesDownloadAndShare() {
        MainActivity main = AppDriver.startToMain();
        AppDriver.tap(main.findViewById(R.id.rv_recommend_scene), "Hangzhou");
        DetailActivity detail = openDetail(main);
        View page = detail.getWindow().getDecorView();

        AppDriver.tap(page, detail.getString(R.string.city_pic));
        CityPicturesActivity pictures = open(detail, CityPicturesActivity.class);
        RecyclerView grid = AppDriver.find(pictures.getWindow().getDecorView(), RecyclerView.class, null);
        // getChildAt(1) is the second laid-out cell, which is adapter position 1 while the grid is
        // at its top; the viewer must open on that same index.
        grid.getChildAt(1).findViewWithTag("view").performClick();
        ShowPictureActivity picture = open(pictures, ShowPictureActivity.class);
        // The viewer gets the whole picture list, not only the picture that was clicked.
        assertEquals(grid.getAdapter().getItemCount(), ((List<?>) picture.getIntent().getSerializableExtra("list")).size());
        assertEquals(1, AppDriver.find(picture.getWindow().getDecorView(), ViewPager.class, null).getCurrentItem());

        detail.findViewById(R.id.tv_brief).performClick();
        CityBriefActivity brief = open(detail, CityBriefActivity.class);
        // The brief screen gets its text as the "data" extra and shows it unchanged.
        String text = brief.getIntent().getStringExtra("data");
        assertEquals("A lake city known for tea and poetry.", text.trim());
        assertTrue(AppDriver.texts(brief.getWindow().getDecorView()).contains(text));
        // A reference link opens a screen with its address in the "url" extra.
        AppDriver.tap(brief.getWindow().getDecorView(), "Hangzhou on Wikipedia");
        assertEquals("https://en.wikipedia.org/wiki/Hangzhou", shadowOf(brief).getNextStartedActivity().getStringExtra("url"));

        detail.findViewById(R.id.btn_download).performClick();
        // The download screen's start is awaited through AppDriver.waitForStart, with 10000 as its
        // limit, rather than read at once; its object carries the place id 102.
        Intent download = AppDriver.waitForStart(detail, SelectSubDownloadActivity.class, 10000);
        assertEquals(102, ((DownloadDataPackageObject) download.getSerializableExtra("object")).getId());

        // The menu is filled by the activity itself, and the item titled share is passed to
        // onOptionsItemSelected as a tap would pass it.
        RoboMenu menu = new RoboMenu(detail);
        detail.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (detail.getString(R.string.share).equals(menu.getItem(i).getTitle().toString())) {
                detail.onOptionsItemSelected(menu.getItem(i));
            }
        }
        // The started intent is a chooser; the ACTION_SEND intent it wraps travels in its
        // EXTRA_INTENT extra.
        Intent share = ((Intent) shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the place's id and type.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("id=102&type=0"));

        // A country's detail shows the description of its package.
        AppDriver.tap(main.findViewById(R.id.rv_recommend_scene), "China");
        DetailActivity country = openDetail(main);
        assertEquals("Palaces, gardens and lakes from north to south.", ((TextView) country.findViewById(R.id.tv_brief)).getText().toString().trim());
    }

    @Test
    public void aWholePackageBroadcastBeforeTheDownloadsCardExistsLeavesHomeRunning() {
        MainActivity main = AppDriver.startToMain();
        // A home fragment in a hidden container is never laid out: its downloads card is not built yet.
        FrameLayout hidden = new FrameLayout(main);
        hidden.setId(R.id.ll_main_bg); // an id the home screen does not use
        hidden.setVisibility(View.GONE);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(hidden);
        // commitNow adds the fragment at once, so the broadcast below reaches a home fragment
        // whose downloads card has not been built.
        main.getSupportFragmentManager().beginTransaction().add(hidden.getId(), new MainFragment()).commitNow();
        // A whole-package broadcast for place 101 with type 0.
        main.sendBroadcast(new Intent("DataDownAction").putExtra("DataDownActionId", 101)
                .putExtra("DataDownActionType", 0).putExtra("DataDownActionDataType", DataDownTool.data_type_all_zip));
        AppDriver.run(500);
        // The activity must still be running, and the visible home screen must still have its
        // downloads card.
        assertTrue(!main.isFinishing() && main.findViewById(R.id.rv_download) != null);
    }

    @Test
    public void downloadsCardShowsSixWithTheirDistanceAndMoreOpensTheDownloads() {
        // Each pair is a place id and its type; there are seven places, one more than the card can
        // show.
        int[][] places = {{101, 0}, {102, 0}, {1001, 2}, {1002, 2}, {86, 1}, {81, 1}, {20001, 3}};
        for (int[] p : places) {
            // Waits for up to 100 rounds of 100 ms per place until its complete data is known,
            // since each row's name is read from that data below.
            for (int i = 0; i < 100 && TourDataTool.getCompleteTourDataForId(p[0], p[1]) == null; i++) {
                AppDriver.run(100);
            }
        }
        SQLiteDatabase db = DownloadService.getSQLiteDatabase();
        List<Long> rows = new ArrayList<>();
        // The current fix is kept so finally can put it back.
        AmapWifiInfo rough = GlobalParam.getInstance().getAmapWifiInfo();
        AmapWifiInfo nearBeijing = new AmapWifiInfo();
        nearBeijing.setLat(39.95);
        nearBeijing.setLng(116.40);
        // A fix timed now is fresh, so the distance to each place can be worked out from it.
        nearBeijing.setLastTimer(System.currentTimeMillis());
        try {
            // Inserts one successful download row per place and keeps each row id, so only these
            // rows are deleted afterwards.
            for (int[] p : places) {
                ContentValues row = new ContentValues();
                row.put("tour_id", p[0]);
                row.put("tour_type", p[1]);
                row.put("data_type", DownloadService.DOWNLOAD_TYPE_DATA);
                row.put("tour_name", TourDataTool.getCompleteTourDataForId(p[0], p[1]).getTourName());
                row.put("download_time", System.currentTimeMillis());
                row.put("status", DownloadService.DATABASE_STATUS_SUCCESS);
                row.put("length", 1000);
                rows.add(db.insert("download", null, row));
            }
            MainActivity main = AppDriver.startToMain();
            // A rough fix near Beijing arrives; the home cards are then loaded again (as a refresh does).
            GlobalParam.getInstance().setAmapWifiInfo(nearBeijing);
            homeOf(main).loadData();
            AppDriver.run(500);
            RecyclerView card = (RecyclerView) main.findViewById(R.id.rv_download);
            assertEquals(View.VISIBLE, main.findViewById(R.id.cv_download).getVisibility());
            // Seven rows were written, but the card shows six.
            assertEquals(6, card.getAdapter().getItemCount());
            List<String> texts = AppDriver.texts(card);
            boolean distance = false;
            for (String text : texts) {
                // At least one row must show a text starting with the distance label and a colon.
                distance |= text.startsWith(main.getString(R.string.destance) + ":");
            }
            assertTrue(texts.toString(), texts.contains("Beijing") && distance);
            main.findViewById(R.id.v_download_more).performClick();
            assertEquals(DownloadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restores the old fix and deletes the inserted rows even when an assertion failed,
            // since the database and the fix outlive this test.
            GlobalParam.getInstance().setAmapWifiInfo(rough);
            for (Long row : rows) {
                db.delete("download", "_id=?", new String[]{"" + row});
            }
        }
    }
}
