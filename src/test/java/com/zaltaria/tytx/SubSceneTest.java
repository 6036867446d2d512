/*
 * Robolectric tests that walk from the home card to the Summer Palace scene overview and on to its
 * spot pages, building each next activity from the intent the previous one started. Rows and grid
 * cells are built straight from adapters with getView, and clicks are made with performItemClick
 * or performClick. Loops of AppDriver.run wait for text that the app fills in after server
 * fetches. clickText and find locate a shown text and click the nearest clickable ancestor.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.spotrectification.SpotExploreActivity;
import com.zaltaria.tytx.spotview.SpotActivityV3;
import com.zaltaria.tytx.spotview.SubSceneActivity;
import com.zaltaria.tytx.total.DetailActivity;
import com.zaltaria.tytx.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** A scene's detail: its brief opens the scene overview (SubSceneAdapter), whose top spots and all-spots list open spot pages. */
@RunWith(RobolectricTestRunner.class)
public class SubSceneTest {

    /** From the app's start: the Summer Palace home card, its detail, whose brief opens the scene overview. */
    private static SubSceneActivity openSummerPalace() {
        // Each call starts the app afresh, so both tests begin from the home screen.
        MainActivity main = AppDriver.startToMain();
        clickText(main.getWindow().getDecorView(), "Summer Palace");
        Intent toDetail = AppDriver.waitForStart(main, DetailActivity.class, 5000);
        assertNotNull("home card opens the scene's detail", toDetail);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, toDetail).setup().get();
        TextView brief = (TextView) detail.findViewById(R.id.tv_brief);
        // The brief is filled after the detail's fetch; polls up to 100 times 300 ms, 30 seconds
        // in all, until it has text.
        for (int i = 0; i < 100 && brief.getText().length() == 0; i++) {
            AppDriver.run(300);
        }
        brief.performClick();
        Intent toScene = AppDriver.waitForStart(detail, SubSceneActivity.class, 3000);
        assertNotNull("the brief opens the scene overview", toScene);
        // Each screen is built from the intent the previous one started, since Robolectric records
        // starts instead of launching them.
        SubSceneActivity scene = Robolectric.buildActivity(SubSceneActivity.class, toScene).setup().get();
        AppDriver.run(1000);
        return scene;
    }

    @Test
    public void sceneBriefOpensOverviewWithTopSpotsAndAllSpots() {
        SubSceneActivity scene = openSummerPalace();
        ListView list = (ListView) scene.findViewById(R.id.lv_subscene);
        // The row is built through the adapter rather than taken from the list's children, so the
        // test does not depend on layout.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Summer Palace", text(row, R.id.tv_brieftitle));
        assertEquals("30 yuan", text(row, R.id.tv_ticket_business));
        assertEquals("Arrive early to avoid crowds.", text(row, R.id.tv_tips));

        // Top spots, best first: a tap opens that spot's page at its place in the scene's list.
        GridView top = (GridView) row.findViewById(R.id.gv_spots);
        // Four top spots are expected from the stub's data.
        assertEquals(4, top.getAdapter().getCount());
        View cell = top.getAdapter().getView(0, null, top);
        assertEquals("Tower of Buddhist Incense", text(cell, R.id.textView));
        top.performItemClick(cell, 0, 0);
        Intent toSpot = AppDriver.waitForStart(scene, DetailSpotTestActivity.class, 2000);
        assertNotNull("a top spot opens its page", toSpot);
        // -1 is the default, so a missing listposi extra fails here.
        assertTrue(toSpot.getIntExtra("listposi", -1) >= 0);

        // All spots: the staggered grid of the scene's spots.
        row.findViewById(R.id.btn_allspots).performClick();
        Intent toAll = AppDriver.waitForStart(scene, SpotActivityV3.class, 2000);
        assertNotNull("the all-spots button opens the spot grid", toAll);
        SpotActivityV3 all = Robolectric.buildActivity(SpotActivityV3.class, toAll).setup().get();
        AppDriver.run(500);
        RecyclerView grid = (RecyclerView) all.findViewById(R.id.rv_spots);
        // The RecyclerView's adapter is queried directly for its count, while names come from the
        // views actually laid out.
        assertEquals(4, grid.getAdapter().getItemCount());
        List<String> names = AppDriver.texts(grid);
        assertTrue(names.toString(), names.contains("Long Corridor"));
        grid.getChildAt(0).performClick();
        assertNotNull("a grid cell opens its spot", AppDriver.waitForStart(all, DetailSpotTestActivity.class, 2000));

        // Explore spots (those without a position): a grid of their names; a tap opens the explore page at that spot.
        SpotPlace unplaced = new SpotPlace();
        // A spot made here without a position, to appear among the explore spots.
        unplaced.setName("Suzhou Street");
        unplaced.setFoldername(20008);
        ((SceneObject) list.getAdapter().getItem(0)).getExploreSpotList().add(unplaced);
        // The row is built again so the adapter picks up the spot added to the scene's explore
        // list.
        GridView explore = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.gv_explore);
        assertEquals(1, explore.getAdapter().getCount());
        View exploreCell = explore.getAdapter().getView(0, null, explore);
        assertEquals("Suzhou Street", text(exploreCell, R.id.textView));
        explore.performItemClick(exploreCell, 0, 0);
        Intent toExplore = AppDriver.waitForStart(scene, SpotExploreActivity.class, 2000);
        // The explore page gets the spot's tour id as its id extra.
        assertEquals(unplaced.getTourId(), toExplore.getIntExtra("id", -1));
    }

    @Test
    public void topSpotNotYetDownloadedShowsAndSpeaksItsTextOnceDownloaded() {
        NarrationTest.installTtsEngine(RuntimeEnvironment.getApplication());
        SubSceneActivity scene = openSummerPalace();
        ListView list = (ListView) scene.findViewById(R.id.lv_subscene);
        GridView top = (GridView) list.getAdapter().getView(0, null, list).findViewById(R.id.gv_spots);
        top.performItemClick(top.getAdapter().getView(0, null, top), 0, 0);
        Intent toSpot = AppDriver.waitForStart(scene, DetailSpotTestActivity.class, 2000);
        DetailSpotTestActivity spot = Robolectric.buildActivity(DetailSpotTestActivity.class, toSpot).setup().get();
        // The page fetches the spot's package (not on the device yet) and then shows its text.
        String spotText = "You are now at Tower of Buddhist Incense. An octagonal tower crowning Longevity Hill.";
        // Polls up to 50 times 300 ms while the spot's package is fetched, then asserts on the
        // final text.
        for (int i = 0; i < 50 && !spotText.equals(text(spot.getWindow().getDecorView(), R.id.tv_brief)); i++) {
            AppDriver.run(300);
        }
        assertEquals(spotText, text(spot.getWindow().getDecorView(), R.id.tv_brief));
        spot.findViewById(R.id.btn_play).performClick();
        AppDriver.run(1000);
        // Exactly one utterance, the shown text, proves the page speaks its brief once.
        assertEquals(Collections.singletonList(spotText), NarrationTest.spoken());
    }

    /**
     * Trimmed so padding whitespace in the layout's text does not break equality.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    /** Clicks the nearest clickable view around the first shown text equal to text. */
    static void clickText(View root, String text) {
        // Climbs parents until one has a click listener; if none has one, the topmost view reached
        // is clicked.
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first, children in order, so the first shown match wins; hidden views are skipped
        // even when their text matches.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
