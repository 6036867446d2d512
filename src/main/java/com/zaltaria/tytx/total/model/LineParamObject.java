/*
 * Describes one day of a route line: its id and place in the sequence, title, note, tip, owning
 * route line id, thumbnail id and the SpotObject list for that day. Apart from the public tag
 * field, all state is set once in the constructor and only read back through getters.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;
import java.util.List;

public class LineParamObject implements Serializable{
    private int day_id;
    private int day_sort_id;
    private String day_title;
    private String day_note;
    private String day_tip;
    private int route_line_id;
    private int thumb_file_id;
    /**
     * Public and not set by the constructor, so it stays null until a caller assigns any value;
     * getTag returns that same reference.
     */
    public Object tag;

    private List<SpotObject> spotList;
    public LineParamObject(int day_id, int day_sort_id, String day_title, String day_note, String day_tip, int route_line_id,
                           int thumb_file_id, List<SpotObject> spotList)
    {
        this.day_id=day_id;
        this.day_sort_id=day_sort_id;
        this.day_title=day_title;
        this.day_note=day_note;
        this.day_tip=day_tip;
        this.route_line_id=route_line_id;
        this.thumb_file_id=thumb_file_id;
        this.spotList=spotList;
    }

    public int getDay_id() {
        return day_id;
    }

    public int getDay_sort_id() {
        return day_sort_id;
    }

    public String getDay_title() {
        return day_title;
    }

    public String getDay_note() {
        return day_note;
    }

    public String getDay_tip() {
        return day_tip;
    }

    public int getRoute_line_id() {
        return route_line_id;
    }

    public int getThumb_file_id() {
        return thumb_file_id;
    }

    public List<SpotObject> getSpotList() {
        return spotList;
    }

    public Object getTag() {
        return tag;
    }
}
