package com.zaltaria.tytx.total.model;

/**
 * One continent tab of the destination page (assets continents.json).
 */
public class ContinentIndexObject {
    private final String name;
    private final int id;

    /**
     * Both values stay fixed once built; name is the tab label.
     */
    public ContinentIndexObject(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
