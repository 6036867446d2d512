package com.zaltaria.tytx.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltaria.tytx.AppDriver;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.RouteLine.RouteLineListActivity;
import com.zaltaria.tytx.total.RouteLine.RouteLineViewActivity;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloaderClass;
import com.zaltaria.tytx.total.model.RouteObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/** The destinations tab (paged cities of the first continent, local countries of the others) and the routes tab. */
@RunWith(RobolectricTestRunner.class)
public class DestinationsAndRoutesTabTest {

    /** The app answers tour/destination from its url cache first; a test that pages differently starts without it. */
    private static void clearUrlCache() {
        // listFiles returns null when the directory is missing or unreadable; the null check in
        // the loop condition turns that case into no work. Whether a delete succeeds is not
        // checked.
        File[] files = new File(DefinitionAdv.getImageTempPath()).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * The fragment is looked up at the same index as the tab, so this relies on the fragment
     * manager listing the tab fragments in tab order. The tab must have been selected and had its
     * time under AppDriver.run before its view is read.
     */
    private static View showTab(MainActivity main, int tab) {
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        AppDriver.run(2000);
        return main.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    /** Requests of the path since the server's record had "since" entries (earlier tests share the record). */
    private static int requests(String path, int since) {
        // Only entries from index since to the end are scanned, each compared whole with "GET "
        // plus the path. For example, if the record held 5 entries when since was taken and now
        // holds 9, only entries 5 to 8 count. A since larger than the record's size would make
        // subList throw.
        int n = 0;
        List<String> all = ContentServer.getRequests();
        for (String r : all.subList(since, all.size())) {
            n += r.equals("GET " + path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void citiesComePageByPageUntilAnEmptyPageAndOtherContinentsShowTheirCountries() {
        // With one city a page, every city costs its own request, so the count of requests below
        // shows exactly where the paging stops.
        clearUrlCache();
        ContentServer.setPageSize(1);
        // Taken before the app starts, so the app's very first destination request is counted.
        int since = ContentServer.getRequests().size();
        try {
            MainActivity main = AppDriver.startToMain();
            View tab = showTab(main, 1);
            List<String> texts = AppDriver.texts(tab);
            assertTrue(texts.toString(), texts.contains("China") && texts.contains("Asia") && texts.contains("Beijing") && texts.contains("Hangzhou"));
            // One city a page: page 3 is empty and ends the paging.
            assertEquals(1, requests("tour/destination?id=86&page=1", since));
            assertEquals(1, requests("tour/destination?id=86&page=2", since));
            assertEquals(1, requests("tour/destination?id=86&page=3", since));
            // A fourth page is never asked for: the empty third page is what stops the paging.
            assertEquals(0, requests("tour/destination?id=86&page=4", since));

            // A city row starts DetailActivity with the city's id 102, type 0 and the mid image
            // size.
            AppDriver.tap(tab, "Hangzhou");
            Intent city = shadowOf(main).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), city.getComponent().getClassName());
            assertEquals(102, city.getIntExtra("id", -1));
            assertEquals(0, city.getIntExtra("type", -1));
            assertEquals(ImageDownloaderClass.mid, city.getIntExtra("image_type", -1));

            // The other continent shows its countries without asking the server for them, as no
            // request with id 2 is made.
            AppDriver.tap(tab, "Asia");
            AppDriver.run(500);
            texts = AppDriver.texts(tab);
            assertTrue(texts.toString(), texts.contains("Japan") && !texts.contains("Beijing"));
            assertEquals(0, requests("tour/destination?id=2&page=1", since));
            AppDriver.tap(tab, "Japan");
            Intent country = shadowOf(main).getNextStartedActivity();
            // A country opens its detail with type 1, where a city had type 0.
            assertEquals(81, country.getIntExtra("id", -1));
            assertEquals(1, country.getIntExtra("type", -1));

            // Back on the first continent, the second page's city is inserted after the first.
            View cell = AppDriver.find(tab, TextView.class, "Japan");
            // Climbs from the tapped text up to the row whose parent is the list, so the list's
            // adapter can be watched.
            while (!(cell.getParent() instanceof RecyclerView)) {
                cell = (View) cell.getParent();
            }
            // A one-element array lets the anonymous observer add to a count that the test reads
            // afterwards.
            final int[] inserted = {0};
            ((RecyclerView) cell.getParent()).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int from, int count) {
                    inserted[0] += count;
                }
            });
            // A rebuilt list reported through notifyDataSetChanged reaches observers as onChanged,
            // not onItemRangeInserted, so a count of exactly 1 means one row was added to what was
            // already shown.
            AppDriver.tap(tab, "China");
            AppDriver.run(2000);
            assertTrue(AppDriver.texts(tab).contains("Hangzhou"));
            assertEquals(1, inserted[0]);
        } finally {
            // Restores ten items a page and an empty cache even when an assertion failed, since
            // the server and the cache outlive this test.
            ContentServer.setPageSize(10);
            clearUrlCache();
        }
    }

    @Test
    public void citiesArrivingAfterTheScreenWasLeftAreDropped() {
        clearUrlCache();
        // Page size 0 makes the very first page come back empty.
        ContentServer.setPageSize(0);
        int since = ContentServer.getRequests().size();
        try {
            // startMain hands back the controller, so the test can take the activity through its
            // end of life.
            ActivityController<MainActivity> controller = AppDriver.startMain();
            ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getTabAt(1).select();
            // The activity is destroyed right after the tab is selected, before the first page can
            // have been answered.
            controller.pause().stop().destroy();
            // the empty first page comes back to a fragment without a screen
            AppDriver.run(2000);
            // One request shows the page was still asked for; the late empty answer is then
            // handled while the run above goes on, and the test fails if that raises an exception.
            assertEquals(1, requests("tour/destination?id=86&page=1", since));
        } finally {
            ContentServer.setPageSize(10);
            clearUrlCache();
        }
    }

    @Test
    public void theForeignRoutesListAndARouteWithItsDaysAndStops() {
        MainActivity main = AppDriver.startToMain();
        View tab = showTab(main, 2);
        // Position 1 in the started intent selects the foreign list, where the domestic label
        // below gives 0.
        AppDriver.tap(tab, main.getString(R.string.lbl_foreign_route));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("position", -1));
        // Robolectric only records a started activity, so the list screen is built from the
        // recorded intent and set up here.
        RouteLineListActivity foreign = Robolectric.buildActivity(RouteLineListActivity.class, intent).setup().get();
        AppDriver.run(2000);
        List<String> texts = AppDriver.texts(foreign.getWindow().getDecorView());
        // The foreign list must show the foreign route and leave out the domestic one.
        assertTrue(texts.toString(), texts.contains("From Beijing to Japan") && !texts.contains("Beijing and Hangzhou gardens"));

        AppDriver.tap(foreign.getWindow().getDecorView(), "From Beijing to Japan");
        RouteLineViewActivity route = Robolectric.buildActivity(RouteLineViewActivity.class, shadowOf(foreign).getNextStartedActivity()).setup().get();
        AppDriver.run(2000);
        // A null text makes find return the first RecyclerView on the screen.
        RecyclerView days = AppDriver.find(route.getWindow().getDecorView(), RecyclerView.class, null);
        // The route, then day 1 with Beijing and the Summer Palace, then day 2 with Japan.
        assertEquals(6, days.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(days).contains("Day 1: Beijing"));
        // Index 5 is the last of the six rows; its views exist only after the scroll and the
        // layout pass that follows it.
        days.scrollToPosition(5);
        AppDriver.run(300);
        texts = AppDriver.texts(days);
        assertTrue(texts.toString(), texts.contains("Day 2: Japan") && texts.contains("Japan"));
        // The stops' data is fetched for the route (looked up without starting a download).
        for (int i = 0; i < 100 && TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, 81, 1) == null; i++) {
            AppDriver.run(100);
        }
        // Both stops of the route are looked up by id and type: 1001 with type 2, and 81 with type
        // 1.
        assertNotNull(TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, 1001, 2));
        assertNotNull(TourDataTool.getTourDataForId(TourDataTool.allSpotCacheList, 81, 1));
    }

    @Test
    public void domesticAndForeignListsSplitAndARowOpensItsOwnRoute() {
        MainActivity main = AppDriver.startToMain();
        View tab = showTab(main, 2);
        AppDriver.tap(tab, main.getString(R.string.lbl_local_route));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The domestic label starts the list with position 0.
        assertEquals(0, intent.getIntExtra("position", -1));
        RouteLineListActivity domestic = Robolectric.buildActivity(RouteLineListActivity.class, intent).setup().get();
        AppDriver.run(2000);
        List<String> texts = AppDriver.texts(domestic.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.route_list_domestic)) && texts.contains("Beijing and Hangzhou gardens")
                && !texts.contains("From Beijing to Japan"));
        // The domestic list holds a single route.
        assertEquals(1, AppDriver.find(domestic.getWindow().getDecorView(), RecyclerView.class, null).getAdapter().getItemCount());

        // Row 0 of the tab is the header: the second route's picture opens the second route.
        RecyclerView routes = AppDriver.find(tab, RecyclerView.class, null);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled and given time first.
        routes.scrollToPosition(2);
        AppDriver.run(300);
        routes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_route).performClick();
        // The route picture passes the whole RouteObject as the "route" extra, so its name tells
        // which route was opened.
        RouteObject route = (RouteObject) shadowOf(main).getNextStartedActivity().getSerializableExtra("route");
        assertEquals("From Beijing to Japan", route.getName());
    }
}
