package com.zaltaria.tytx.total.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DecodeJSONObjectTest {

    @Test
    public void searchResultsDecodeAndSkipAMalformedItem() throws Exception {
        JSONArray data = new JSONArray("[{\"id\":101,\"type\":0,\"name\":\"Riverton\",\"typeName\":\"city\","
                + "\"parent_id\":1,\"parent_type\":1,\"parentName\":\"Sampleland\"},"
                + "{\"id\":\"x\",\"type\":0,\"name\":\"Broken\"}]");
        List<SearchResultObject> results = DecodeJSONObject.decodeSearchResultObjects(data);
        assertEquals(1, results.size());
        assertEquals("Riverton", results.get(0).getName());
        assertEquals(101, results.get(0).getId());
    }

    @Test
    public void homeAndPackageRecordsWithAnEmptyOrDecimalNumberAreDroppedNotThrown() throws Exception {
        assertEquals(0, DecodeJSONObject.decodeTopRecommendObject(new JSONArray(
                "[{\"id\":\"1\",\"type\":\"\",\"image\":\"i\",\"desc\":\"d\"}]")).size());
        assertEquals(0, DecodeJSONObject.decodeSceneObject(new JSONArray("[{\"name\":\"S\",\"city_id\":\"101\","
                + "\"scene_id\":\"1001\",\"collect_num\":\"\",\"to_num\":\"1\",\"score\":\"9.5\",\"thumb_file_id\":\"1\"}]")).size());
        assertEquals(0, DecodeJSONObject.decodeCityObject(new JSONArray("[{\"name\":\"C\",\"city_id\":\"101\","
                + "\"place\":\"1\",\"score\":\"9.5\",\"collect_num\":\"1\",\"to_num\":\"1\",\"thumb_file_id\":\"1\"}]")).size());
        assertEquals(0, DecodeJSONObject.decodeThemePlayObejct(new JSONArray(
                "[{\"name\":\"T\",\"thumb_file_md5\":\"m\",\"num\":\"\",\"type\":\"1\",\"image\":\"1\"}]")).size());
        assertEquals(0, DecodeJSONObject.decodeRouteObejct(new JSONArray("[{\"id\":\"\"}]")).size());
        assertNull(DecodeJSONObject.getDownloadDataPackageObject(new JSONArray("[{\"name\":\"P\",\"id\":\"101\","
                + "\"type\":\"0\",\"audiosize\":\"\",\"datasize\":\"1\"}]")));
    }
}
