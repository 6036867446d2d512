/*
 * Tests SearchActivity against the stub ContentServer. They cover the search opened from the main
 * menu and from the map, the delayed search while typing, the immediate search on Enter, a history
 * of the last five distinct queries with a clear row, the no-result message, a reply that arrives
 * after the box was cleared, and the fallback to local data once the server is stopped. The
 * private helpers find the search box, press Enter and find a shown row by its text. When opened
 * from the map, a tap returns the place to the map with result code 722.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.DetailActivity;
import com.zaltaria.tytx.total.MainActivity;
import com.zaltaria.tytx.total.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typingACityNameShowsItsResultAndATapOpensItsDetail() {
        MainActivity main = AppDriver.startToMain();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The search item is found by its title string and fired with performIdentifierAction,
        // just as a tap on it would.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            MenuItem item = toolbar.getMenu().getItem(i);
            if (item.getTitle().equals(main.getString(R.string.main_menu_search))) {
                toolbar.getMenu().performIdentifierAction(item.getItemId(), 0);
            }
        }
        // Opened from the main menu, the intent carries no fromMap flag, so the search does not
        // return its pick to a caller.
        Intent intent = AppDriver.waitForStart(main, SearchActivity.class, 1000);
        assertFalse(intent.getBooleanExtra("fromMap", false));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // Typing alone triggers the search after a delay, and 8 s of driven time covers both that
        // delay and the server's reply.
        text(search).setText("Beijing");
        AppDriver.run(8000);
        View row = row(search, "Beijing");
        assertEquals(Arrays.asList("Beijing", "China"), AppDriver.texts(row));
        // The row's icon is checked by the drawable resource it was created from, here the city
        // icon.
        assertEquals(R.drawable.ic_search_city,
                shadowOf(((ImageView) row.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        row.performClick();
        Intent detail = AppDriver.waitForStart(search, DetailActivity.class, 1000);
        assertEquals(101, detail.getIntExtra("id", -1));
        assertEquals(0, detail.getIntExtra("type", -1));
        DetailActivity page = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        AppDriver.run(5000);
        assertTrue(AppDriver.texts(page.getWindow().getDecorView()).toString(),
                AppDriver.texts(page.getWindow().getDecorView()).contains("Beijing"));
        assertTrue(((TextView) page.findViewById(R.id.tv_brief)).getText().toString().contains("imperial palaces"));
    }

    @Test
    public void oneCharacterWaitsEnterSearchesAtOnceAndHistoryKeepsTheLastFive() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(MyApp.getInstance(), SearchActivity.class)).setup().get();
        View list = search.findViewById(R.id.rv_main);
        // A single character is typed and then cleared. Neither a request for it nor its text in
        // the list shows that one character never starts a search.
        text(search).setText("W");
        AppDriver.run(8000);
        text(search).setText("");
        AppDriver.run(500);
        assertFalse(ContentServer.getRequests().contains("GET tour/search?name=W"));
        assertFalse(AppDriver.texts(list).contains("W"));

        // Seven Enters with Japan twice leave, most recent first, Japan, Long Corridor, West Lake,
        // China, Hangzhou and Beijing. Only the first five are kept, so Beijing is dropped and the
        // repeated Japan moves to the top.
        for (String q : new String[]{"Beijing", "Hangzhou", "China", "Japan", "West Lake", "Long Corridor", "Japan"}) {
            enter(search, q);
        }
        AppDriver.run(8000);
        // Enter searched each once at once: the pending delayed search was dropped.
        int n = 0;
        // Counting the requests for one query, West Lake, shows that Enter did not send it twice.
        for (String r : ContentServer.getRequests()) {
            n += r.equals("GET tour/search?name=West+Lake") ? 1 : 0;
        }
        assertEquals(1, n);

        text(search).setText("");
        AppDriver.run(500);
        assertEquals(Arrays.asList("Japan", "Long Corridor", "West Lake", "China", "Hangzhou",
                search.getString(R.string.lbl_clear_search_history)), AppDriver.texts(list));
        // The clear row comes last in the history list, and a tap on it empties the list
        // completely.
        row(search, search.getString(R.string.lbl_clear_search_history)).performClick();
        AppDriver.run(500);
        assertEquals(0, ((ViewGroup) list).getChildCount());

        // An unknown name leaves the list empty and shows the no-result text instead.
        enter(search, "Atlantis");
        AppDriver.run(5000);
        TextView none = (TextView) search.findViewById(R.id.tv_no_result);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(search.getString(R.string.no_search_result), none.getText().toString());
    }

    @Test
    public void aResultArrivingAfterTheBoxWasClearedLeavesTheHistoryAlone() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(MyApp.getInstance(), SearchActivity.class)).setup().get();
        // The box is cleared before Beijing's reply comes back. The list then shows only the
        // history, with Beijing entered once, and the late reply neither changes it nor replaces
        // it.
        enter(search, "Beijing");
        text(search).setText("");
        AppDriver.run(5000);
        assertEquals(Arrays.asList("Beijing", search.getString(R.string.lbl_clear_search_history)),
                AppDriver.texts(search.findViewById(R.id.rv_main)));
    }

    @Test
    public void fromTheMapATapReturnsThePlaceAndAnEmptyServerFallsBackToLocalData() throws Exception {
        MainActivity main = AppDriver.startToMain();
        main.findViewById(R.id.btn_tour).performClick();
        Intent mapIntent = AppDriver.waitForStart(main, NewGuidMapActivity_SdkMapNew.class, 1000);
        NewGuidMapActivity_SdkMapNew map = Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class, mapIntent).setup().get();

        // Hangzhou is city 102, type 0. After the tap its data must be in allSpotCacheList, and
        // the pick goes back to the map.
        SearchActivity search = searchFromMap(map, "Hangzhou");
        row(search, "Hangzhou").performClick();
        AppDriver.run(3000);
        // Its data is downloaded (or was there) and its id and type go back to the map.
        assertNotNull(TourDataTool.allSpotCacheList.get(TourDataTool.getTourDataId(0, 102)));
        assertResult(search, map);

        String base = ContentServer.getBaseUrl();
        // With the server stopped, the part-name "angzhou" must still find Hangzhou, and Atlantis
        // must still show the no-result text, both from local data.
        ContentServer.stop();
        try {
            search = searchFromMap(map, "angzhou");
            row(search, "Hangzhou").performClick();
            assertResult(search, map);

            search = searchFromMap(map, "Atlantis");
            TextView none = (TextView) search.findViewById(R.id.tv_no_result);
            assertEquals(View.VISIBLE, none.getVisibility());
            assertEquals(search.getString(R.string.no_search_result), none.getText().toString());
        } finally {
            // The port is taken from the end of the base URL, so ":8080/" gives 8080, and the
            // server restarts where later tests expect it.
            ContentServer.start(Integer.parseInt(base.replaceAll(".*:(\\d+)/$", "$1")));
        }
    }

    /**
     * Uses the map's search button and takes the intent the map started for a result. It checks
     * fromMap, then builds the search from that intent and presses Enter with the query.
     */
    private static SearchActivity searchFromMap(NewGuidMapActivity_SdkMapNew map, String query) {
        map.findViewById(R.id.btn_search).performClick();
        ShadowActivity.IntentForResult next = shadowOf(map).getNextStartedActivityForResult();
        assertTrue(next.intent.getBooleanExtra("fromMap", false));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next.intent).setup().get();
        enter(search, query);
        AppDriver.run(5000);
        return search;
    }

    /**
     * The search must have finished with result code 722, carrying id 102 and type 0. The result
     * is then delivered to the map so that the map acts on it as well.
     */
    private static void assertResult(SearchActivity search, NewGuidMapActivity_SdkMapNew map) {
        assertTrue(search.isFinishing());
        assertEquals(722, shadowOf(search).getResultCode());
        Intent data = shadowOf(search).getResultIntent();
        assertEquals(102, data.getIntExtra("id", -1));
        assertEquals(0, data.getIntExtra("type", -1));
        shadowOf(map).receiveResult(new Intent(map, SearchActivity.class), 722, data);
    }

    private static TextView text(SearchActivity search) {
        return (TextView) search.findViewById(R.id.aet_search);
    }

    /**
     * Only the key-down of Enter is sent, and that alone has to start the search.
     */
    private static void enter(SearchActivity search, String query) {
        text(search).setText(query);
        text(search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The shown row of the result list with this text. */
    private static View row(SearchActivity search, String text) {
        // The list's children are containers whose own children are the rows. The first row whose
        // texts include the given text is returned, and the error lists every shown text when none
        // matches.
        ViewGroup list = (ViewGroup) search.findViewById(R.id.rv_main);
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup item = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < item.getChildCount(); j++) {
                if (AppDriver.texts(item.getChildAt(j)).contains(text)) {
                    return item.getChildAt(j);
                }
            }
        }
        throw new AssertionError(text + " not in " + AppDriver.texts(list));
    }
}
