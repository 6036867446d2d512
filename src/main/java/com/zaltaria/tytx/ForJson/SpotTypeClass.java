package com.zaltaria.tytx.ForJson;

/**
 * Entry point of the spot-type table: getInstance() makes sure the table is loaded.
 */
public class SpotTypeClass {

    private static SpotTypeClass instance = null;

    public static synchronized SpotTypeClass getInstance() {
        if (instance == null) {
            instance = new SpotTypeClass();
        }
        // Called on every getInstance(), so the table is loaded even when this wrapper already
        // exists.
        SpotIndexForTypeSeriable.getInstance();
        return instance;
    }

    /** Clears every type's web-checked flag. */
    public void resetallwebckeckstatiu() {
        for (Spotindex s : SpotIndexForTypeSeriable.getInstance().mSpotIndex) {
            s.setChecked(false);
        }
    }
}
