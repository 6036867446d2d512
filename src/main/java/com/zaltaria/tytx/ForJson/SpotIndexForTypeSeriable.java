/*
 * Loads the spot-type list lazily on the first getInstance call, then serves every lookup from
 * that in-memory list: by index, filtered by the web flag, or by id for the marker icon.
 */
package com.zaltaria.tytx.ForJson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltaria.tytx.MyApp;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The spot-type table, read once from the asset spottype.json.
 */
public class SpotIndexForTypeSeriable {

    public static final String ASSET = "spottype.json";

    private static SpotIndexForTypeSeriable instance = null;

    public List<Spotindex> mSpotIndex = new ArrayList<Spotindex>();

    public static synchronized SpotIndexForTypeSeriable getInstance() {
        if (instance == null) {
            // The instance is stored before parsing, so if reading or parsing fails the table
            // stays empty for the life of the process and is not loaded again.
            instance = new SpotIndexForTypeSeriable();
            try {
                Reader reader = new InputStreamReader(MyApp.getInstance().getAssets().open(ASSET), "UTF-8");
                List<Spotindex> list = new Gson().fromJson(reader, new TypeToken<List<Spotindex>>() {
                }.getType());
                reader.close();
                // Gson returns null for an empty asset, which leaves the list empty instead of
                // failing.
                if (list != null) {
                    instance.mSpotIndex.addAll(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    public int getmSpotindexSize() {
        return mSpotIndex.size();
    }

    public Spotindex getSpotindex(int i) {
        // Throws for an index outside 0 to size - 1.
        return mSpotIndex.get(i);
    }

    /** All types, or only those the web filter page offers. */
    public ArrayList<Spotindex> getSpotIndexs(boolean webSelectableOnly) {
        ArrayList<Spotindex> list = new ArrayList<Spotindex>();
        for (Spotindex s : mSpotIndex) {
            if (!webSelectableOnly || s.web) {
                list.add(s);
            }
        }
        return list;
    }

    /** Marker icon file name of a type; "" for a type the table lacks. */
    public String getSpotTypeMarkerIcon(int spotType) {
        // With duplicate ids, the first entry in the file wins.
        for (Spotindex s : mSpotIndex) {
            if (s.id == spotType) {
                return s.icon;
            }
        }
        return "";
    }
}
