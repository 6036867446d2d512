/*
 * Robolectric test of the usage pings the app sends to the ContentServer stub. It takes the newest
 * start ping and checks its query fields and JSON detail against the app's package, channel, model
 * and version. It then opens the footprint list from the main screen and checks that exactly one
 * new ping arrives in the expected format.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltaria.tytx.stub.ContentServer;
import com.zaltaria.tytx.total.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsagePingTest {

    @Test
    public void startAndTheFootprintListSendTheirPingsWithTheFieldsTheyBuild() {
        MainActivity main = AppDriver.startToMain();
        // Newest ping with the prefix; "" if none, which then fails the match below with an empty
        // message.
        String start = last(ContentServer.getPings(), "datewh?");
        assertTrue(start, start.matches("datewh\\?id=\\S+&packagename=com\\.zaltaria\\.tytx&storename=default-channel&time=\\d{8}"
                + "&detailtime=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d \\{.*"));
        assertTrue(start, start.contains("\"logintime\":\"1\",\"youmengsdk\":\"" + main.getString(R.string.umengappkey)
                + "\",\"packagename\":\"com.zaltaria.tytx\",\"model\":\"robolectric\",\"version\":\"1.0.0\",\"opentime\":\""));

        // Ping count before the footprint list opens, so later pings can be counted and the new
        // one indexed.
        int before = ContentServer.getPings().size();
        main.findViewById(R.id.ll_view_trip_note).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        // The click only records the start; building the activity from that intent is what makes
        // it send its ping.
        Robolectric.buildActivity(ShowFootListV2.class, list).setup();
        AppDriver.run(2000);
        List<String> pings = ContentServer.getPings();
        // Exactly one new ping, so opening the list neither skips nor repeats it.
        assertEquals(pings.toString(), before + 1, pings.size());
        assertTrue(pings.get(before), pings.get(before).matches("TourUpdate\\?id=\\S+&p=com\\.zaltaria\\.tytx&v=1\\.0\\.0&time=\\d+"
                + "&status=0&type=6&gps=[01]&model=robolectric&umeng=default-channel&audio=\\d+"));
    }

    private static String last(List<String> pings, String prefix) {
        for (int i = pings.size() - 1; i >= 0; i--) {
            if (pings.get(i).startsWith(prefix)) return pings.get(i);
        }
        return "";
    }
}
