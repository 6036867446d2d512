/*
 * Unit checks on the app's pure logic, each against fixed inputs with no screen: distance and
 * bearing helpers, the GCJ-02 datum shift and its boxes, widening of place areas, the FileHandler
 * XML parsers, a footprint line saved and read back, and the sort order of point tags. Temporary
 * files go into a fresh folder under the JVM temp directory, named by nanoTime so that runs do not
 * collide. Geodesic results carry tolerances, so the tests pin the rule rather than the last
 * digits of one formula.
 */
package com.zaltaria.tytx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zaltaria.tytx.data.AlikeMarkerObject;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.Route;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.utils.BaseTools;
import com.zaltaria.tytx.happytour.utils.FileHandler;
import com.zaltaria.tytx.rangeaudio.PointTag;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.service.Rectangle;
import com.zaltaria.tytx.trace.TraceAction;
import com.zaltaria.tytx.trace.TraceLine;
import com.zaltaria.tytx.trace.TracePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the app's jobs rest on: geodesy, the China datum shift, data-package parsers, footprint files, narration order. */
@RunWith(RobolectricTestRunner.class)
public class LogicRulesTest {

    @Test
    public void distanceAndBearing() {
        // Summer Palace tower to the Forbidden City: about 14 km, to the south-east.
        double d = LocalLocationService.getDistance(39.9997, 116.2710, 39.9163, 116.3972);
        // The straight-line gap is about 14.5 km; 300 m of slack allows for the choice of earth
        // model.
        assertEquals(14500, d, 300);
        // Degrees clockwise from north; a point lower in latitude and higher in longitude gives
        // about 130.
        assertEquals(130, BaseTools.directionAngle(39.9997, 116.2710, 39.9163, 116.3972), 3);
        // Steps of 0.01 degree due north, east, south and west must give exactly 0, 90, 180 and
        // 270 when the minimum distance is 0.
        assertEquals(0, LocalLocationService.directionAngle(30.0, 120.0, 30.01, 120.0, 0));
        assertEquals(90, LocalLocationService.directionAngle(30.0, 120.0, 30.0, 120.01, 0));
        assertEquals(180, LocalLocationService.directionAngle(30.0, 120.0, 29.99, 120.0, 0));
        assertEquals(270, LocalLocationService.directionAngle(30.0, 120.0, 30.0, 119.99, 0));
        // Closer than the minimum distance: no bearing.
        assertEquals(LocalLocationService.TOO_CLOSE, LocalLocationService.directionAngle(30.0, 120.0, 30.0001, 120.0, 50));
        // Marker rotation on the maps: clockwise from +y.
        assertEquals(45, MyApp.azimuthAngle(0, 0, 1, 1), 1e-9);
        // (-1,-1) lies down and to the left, halfway between 180 and 270 when measured clockwise
        // from +y.
        assertEquals(225, MyApp.azimuthAngle(0, 0, -1, -1), 1e-9);
    }

    @Test
    public void datumShiftAppliesOnlyInsideChinaAndIsReversible() {
        // A point in central Beijing is shifted by autoConvertCoord; autoEncryptCoord must undo
        // the shift to within 1e-6 degree, about 0.1 m of latitude.
        GeoCoordinate gcj = GeoCoordinate.autoConvertCoord(39.9087, 116.3975);
        // GCJ-02 lies a few hundred metres off WGS-84 in Beijing.
        double shift = LocalLocationService.getDistance(39.9087, 116.3975, gcj.getLatitude(), gcj.getLongitude());
        assertTrue("shift " + shift, shift > 300 && shift < 800);
        GeoCoordinate back = GeoCoordinate.autoEncryptCoord(gcj.getLatitude(), gcj.getLongitude());
        assertEquals(39.9087, back.getLatitude(), 1e-6);
        assertEquals(116.3975, back.getLongitude(), 1e-6);
        // A fix from the location SDK comes back to WGS-84 with its details.
        GeoCoordinate fix = LocalLocationService.autoConvertCoord(gcj.getLatitude(), gcj.getLongitude(), 12, true);
        assertEquals(39.9087, fix.getLatitude(), 1e-6);
        // Accuracy and the GPS flag pass through the conversion unchanged.
        assertEquals(12, fix.getAccuracy());
        assertTrue(fix.isGps());
        // Tokyo is outside China: unchanged both ways.
        assertFalse(Rectangle.IsInsideChina(new GeoCoordinate(35.68, 139.69)));
        // Zero tolerance: outside China the coordinate must come back exactly, not just nearly.
        assertEquals(139.69, GeoCoordinate.autoConvertCoord(35.68, 139.69).getLongitude(), 0);
        assertEquals(35.68, GeoCoordinate.autoEncryptCoord(35.68, 139.69).getLatitude(), 0);
        // Hangzhou must fall inside the China test.
        assertTrue(Rectangle.IsInsideChina(new GeoCoordinate(30.24, 120.15)));
        Rectangle box = new Rectangle(30, 120, 31, 121);
        // The box's own corner counts as inside, so its edges are inclusive.
        assertTrue(Rectangle.InRectangle(box, new GeoCoordinate(31, 121)));
        // The second box overlaps the first's upper-right quarter.
        assertTrue(Rectangle.Intersect(box, new Rectangle(30.5, 120.5, 32, 122)));
        // This box starts half a degree above the first one's top edge, so the two share no area.
        assertFalse(Rectangle.Intersect(box, new Rectangle(31.5, 120, 32, 121)));
    }

    @Test
    public void placeAreasCoverWideAndSouthernPlaces() {
        // A 1 km box at Rio with a 5 km radius widens on every side.
        double[] b = TourDataTool.resetRadiusAndLatlng(-22.955, -43.215, -22.945, -43.205, 5000, -22.95, -43.21);
        // Indexes follow the input order (min lat, min lng, max lat, max lng); with southern and
        // western coordinates negative, widening means smaller minimums and larger maximums.
        assertTrue(Arrays.toString(b), b[0] < -22.955 && b[1] < -43.215 && b[2] > -22.945 && b[3] > -43.205);
        // A city 58 by 67 km: its radius is the area's diagonal, about 88 km.
        CityObject city = new CityObject();
        city.setMinLat(30.0);
        city.setMinLng(120.0);
        city.setMaxLat(30.6);
        city.setMaxLng(120.6);
        // At latitude 30, 0.6 degree is about 67 km north to south and 58 km east to west, and
        // sqrt(67^2 + 58^2) is about 88.6 km, inside the 1.5 km slack.
        assertEquals(88000, city.getTourRadius(), 1500);
    }

    @Test
    public void fileHandlerReadsRoutesAlikeGroupsAndImages() throws Exception {
        // A fresh folder for each run, so files from an earlier run cannot satisfy the
        // missing-file checks.
        File dir = new File(System.getProperty("java.io.tmpdir"), "rules-" + System.nanoTime());
        dir.mkdirs();
        // Two routes: a complete one with spots of types 3, 2 and 0, and one with a non-numeric
        // seq and a spot without a type.
        File routes = write(dir, "route.txt", "<routes><route title=\"Lake walk\" seq=\"2\" time=\"90\">"
                + "<spot type=\"3\">20004</spot><spot type=\"2\">1002</spot><spot type=\"0\">102</spot></route>"
                + "<route title=\"Short\" seq=\"x\"><spot>20006</spot></route></routes>");
        List<Route> list = FileHandler.parseRoutesInfoNew(routes.getPath());
        assertEquals(2, list.size());
        assertEquals("Lake walk", list.get(0).getName());
        // The seq and time attributes become the sort id and the timer.
        assertEquals(2, list.get(0).getSortId());
        assertEquals(90, list.get(0).getTimer());
        // Ids come back in the app's tour-id space: spots +200000, scenes +100000.
        assertEquals(Arrays.asList(220004, 101002, 102), list.get(0).getList());
        // An unreadable seq keeps the default; a spot without a type leaves the route without stops.
        assertEquals(-1, list.get(1).getSortId());
        assertTrue(list.get(1).getList().isEmpty());
        // Each group carries its position as attributes and lists raw spot ids, which come back
        // with no offset.
        File alike = write(dir, "alike.xml", "<root><group lat=\"30.25\" lng=\"120.15\"><spot>20004</spot><spot>20006</spot></group>"
                + "<group lat=\"30.1\" lng=\"120.2\"><spot>20005</spot></group></root>");
        List<AlikeMarkerObject> groups = FileHandler.parseAlikeInfo(alike.getPath());
        assertEquals(2, groups.size());
        assertEquals(30.25, groups.get(0).getLatitude(), 0);
        assertEquals(120.15, groups.get(0).getLongitude(), 0);
        assertEquals(Arrays.asList(20004, 20006), groups.get(0).getSpotIdList());
        assertEquals(Arrays.asList(20005), groups.get(1).getSpotIdList());
        File index = write(dir, "index.xml", "<root><name>Broken Bridge</name><image>a1</image><image>b2</image></root>");
        // Each image name gets the given folder as a prefix, in document order.
        assertEquals(Arrays.asList("img/a1", "img/b2"), FileHandler.parseImages(index.getPath(), "img/"));
        assertEquals("Broken Bridge", FileHandler.parseByTagSingle(index.getPath(), "name"));
        // Missing files: no list from the SAX parsers, an empty one from the image parser.
        assertNull(FileHandler.parseRoutesInfoNew(new File(dir, "none.txt").getPath()));
        assertNull(FileHandler.parseAlikeInfo(new File(dir, "none.xml").getPath()));
        assertTrue(FileHandler.parseImages(new File(dir, "none.xml").getPath(), "").isEmpty());
    }

    @Test
    public void traceLineWrittenAndReadBack() {
        // The false passed here is read back below through IsGuide.
        TraceLine line = new TraceLine(1700000000000L, false);
        line.setLineTitle("West Lake walk");
        // Points one minute apart, with the second point at 1700000060000.
        line.pointList.add(new TracePoint(1700000000000L, 30.2590, 120.1520, false, 10, 1.2));
        line.pointList.add(new TracePoint(1700000060000L, 30.2560, 120.1500, false, 15, 1.0));
        line.pointList.add(new TracePoint(1700000120000L, 30.2460, 120.1390, false, 20, 0.8));
        // A type 2 note stamped 2 s before the second point, with a comma and quotes in its text
        // to test escaping on save.
        TraceAction note = new TraceAction();
        note.setType(2);
        note.setTimeStamp(1700000058000L);
        note.setActionNote("Willows, \"and\" a breeze");
        line.actionList.add(note);
        // Writes the line to its save path, which readConfigData reads back.
        line.SaveObjectData();

        TraceLine read = TraceLine.readConfigData(line.getSavePath());
        // The md5 identifies the line and must survive the round trip.
        assertEquals(line.getTraceLineMd5(), read.getTraceLineMd5());
        assertEquals("West Lake walk", read.getLineTitle());
        assertFalse(read.IsGuide());
        assertEquals(3, read.size());
        assertEquals(30.2460, read.getTracePoint(2).getLatitude(), 0);
        // Total time is last timestamp minus first: 1700000120000 - 1700000000000 = 120000.
        assertEquals(120000, read.getSumTimer());
        // The total distance is the sum of the two legs, to within a metre.
        assertEquals(LocalLocationService.getDistance(30.2590, 120.1520, 30.2560, 120.1500)
                + LocalLocationService.getDistance(30.2560, 120.1500, 30.2460, 120.1390), read.getSumDist(), 1);
        // The note hangs on the point nearest in time and takes its place.
        assertEquals("Willows, \"and\" a breeze", read.getAllAction().get(0).getActionNote());
        // Index 1 is the second point, 2 s from the note, against 58 s for the first point and 62
        // s for the third.
        assertEquals(Arrays.asList(1), read.getLinePointIndex());
        assertEquals(30.2560, read.getAllAction().get(0).getLat(), 0);
        // The uploaded form (Gson) rebuilds the same line.
        TraceLine again = new Gson().fromJson(new Gson().toJson(read), TraceLine.class);
        assertEquals(read.getTraceLineMd5(), again.getTraceLineMd5());
        assertEquals(3, again.size());
        assertEquals("Willows, \"and\" a breeze", again.getAllAction().get(0).getActionNote());
        // An unknown path gives null rather than an exception.
        assertNull(TraceLine.readConfigData(line.getSavePath() + "missing"));
    }

    @Test
    public void pointTagsRankNearestFirstThenByScore() {
        List<PointTag> tags = new ArrayList<PointTag>();
        // Arguments are id, distance and score.
        tags.add(tag(1, 3, 80));
        tags.add(tag(2, 2, 70));
        tags.add(tag(3, 3, 95));
        tags.add(tag(4, 1, 10));
        Collections.sort(tags);
        List<Integer> ids = new ArrayList<Integer>();
        for (PointTag t : tags) {
            ids.add(t.getTagId());
        }
        // Distance first, then higher score first among equal distances: 4 (dist 1), 2 (dist 2),
        // then 3 (score 95) before 1 (score 80) at dist 3.
        assertEquals(Arrays.asList(4, 2, 3, 1), ids);
    }

    /**
     * Sets only the three fields the sort order depends on.
     */
    private static PointTag tag(int id, int dist, double score) {
        PointTag t = new PointTag();
        t.setTagId(id);
        t.setDist(dist);
        t.setTourScore(score);
        return t;
    }

    /**
     * Writes the text into dir and returns the file; the caller must create the folder first.
     */
    private static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }
}
