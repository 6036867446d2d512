package com.zaltaria.tytx.ForJson;

/**
 * One spot type of the type table: id (0-99 user-filterable), name, marker icon, web-selectable.
 */
public class Spotindex {

    int id;
    String name = "";
    String icon = "";
    /**
     * Marks types returned by getSpotIndexs(true).
     */
    boolean web;
    boolean checked;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
