/*
 * Value object for one route line: id, name, note, tip, address, day count, an is_china flag,
 * collect, recommend and view counts, thumbnail fields and a list of label maps. Every field is
 * set in the single constructor and only read through getters, so an instance changes after
 * construction only if a caller edits the label list it passed in.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RouteObject implements  Serializable{
    private int id;
    private String route_line_note;
    private String name;
    private String thumb_file_id;
    private int route_line_day;
    private String route_line_tip;
    private String route_line_address;
    private int is_china;
    private int collect_num;
    private int recommend;
    private int look_num;
    /**
     * Each label is a string-to-string map; the list is the caller's own reference, not a copy.
     */
    private List<Map<String,String>>labelList;
    private String thumb_file_md5;
    /**
     * Returns the hash text exactly as given to the constructor, which may be null.
     */
    public String getThumb_file_md5(){return thumb_file_md5;};
    /**
     * Takes thirteen values in field order; several neighbouring parameters share a type, so
     * swapped arguments still compile and must be checked by hand.
     */
    public RouteObject(int id, String route_line_note, String name, String thumb_file_id, int route_line_day, String route_line_tip,
     String route_line_address,int is_china,int collect_num,int recommend,int look_num,List<Map<String,String>>labelList,String thumb_file_md5){
        this.id=id;
        this.route_line_note=route_line_note;
        this.name=name;
        this.thumb_file_id=thumb_file_id;
        this.route_line_day=route_line_day;
        this.route_line_tip=route_line_tip;
        this.route_line_address=route_line_address;
        this.is_china=is_china;
        this.collect_num=collect_num;
        this.recommend=recommend;
        this.look_num=look_num;
        this.labelList=labelList;
        this.thumb_file_md5=thumb_file_md5;
    }

    public int getId() {
        return id;
    }

    public String getRoute_line_note() {
        return route_line_note;
    }

    public String getName() {
        return name;
    }

    public String getThumb_file_id() {
        return thumb_file_md5;
    }

    public int getRoute_line_day() {
        return route_line_day;
    }

    public String getRoute_line_tip() {
        return route_line_tip;
    }

    public String getRoute_line_address() {
        return route_line_address;
    }

    public int getIs_china() {
        return is_china;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public int getRecommend() {
        return recommend;
    }

    public int getLook_num() {
        return look_num;
    }

    public List<Map<String, String>> getLabelList() {
        return labelList;
    }
}
