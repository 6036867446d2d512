/*
 * A single spot on a route day: ids for its complex, day and order, name, description,
 * coordinates, object type and thumbnail data, all fixed at construction.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;

public class SpotObject implements Serializable{
    private int complex_id;
    private int day_id;
    private int sort_id;
    private String name;
    private String desc;
    private int thumb_file_id;
    private String thumb_file_md5;
    private double lat,lng;
    private int object_type_id;

    public String getThumb_file_md5() {
        // Only null triggers the fallback to thumb_file_id as text, e.g. id 7 gives "7"; an empty
        // string is returned as is, unlike SceneObject, which also treats empty as missing.
        return thumb_file_md5==null?(""+thumb_file_id):thumb_file_md5;
    }

    /**
     * Argument order differs from field order: thumb_file_id comes before lat and lng, and the
     * hash comes last.
     */
    public SpotObject(int complex_id, int day_id, int sort_id, String name,String desc, int thumb_file_id, double lat, double lng, int object_type_id,String thumb_file_md5)
    {
        this.complex_id=complex_id;
        this.day_id=day_id;
        this.sort_id=sort_id;
        this.name=name;
        this.desc=desc;
        this.thumb_file_id=thumb_file_id;
        this.lat=lat;
        this.lng=lng;
        this.object_type_id=object_type_id;
        this.thumb_file_md5=thumb_file_md5;
    }

    public int getComplex_id() {
        return complex_id;
    }

    public int getDay_id() {
        return day_id;
    }

    public int getSort_id() {
        return sort_id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getThumb_file_id() {
        return thumb_file_id;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getObject_type_id() {
        return object_type_id;
    }
}
