package com.zaltaria.tytx.total.model;

import static org.junit.Assert.assertEquals;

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
}
