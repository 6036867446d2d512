/*
 * Describes a downloadable package as a tree: each node has a name, id, type, audio and data
 * sizes, optional coordinates and a list of child nodes. Equality works on a text key built by
 * toString.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadDataPackageObject implements Serializable {
    private String name;
    private int id;
    private int type;
    /**
     * These stay 0 when the five-argument constructor is used.
     */
    private double lat=0,lng=0;
    private long audiosize=0;
    private long datasize=0;

    /**
     * Starts as an empty list, so getSub returns null only if setSub was given null.
     */
    private List<DownloadDataPackageObject> sub = new ArrayList<DownloadDataPackageObject>();
    public DownloadDataPackageObject(String name, int id, int type,long audiosize,long datasize){
        this.name=name;
        this.id=id;
        this.type=type;
        this.audiosize=audiosize;
        this.datasize=datasize;
    }

    public DownloadDataPackageObject(String name, int id, int type,long audiosize,long datasize,double lat,double lng){
        this.name=name;
        this.id=id;
        this.type=type;
        this.audiosize=audiosize;
        this.datasize=datasize;
        this.lat=lat;
        this.lng=lng;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
    public double getLat(){
        return lat;
    }
    public double getLng(){
        return lng;
    }
    public long getAudiosize(){
        return audiosize;
    }
    public long getDatasize(){
        return datasize;
    }

    /**
     * Equal when both toString keys match, so lat, lng and sub are ignored; e.g. name "a", id 1,
     * type 2, sizes 3 and 4 give "a1234".
     */
    @Override
    public boolean equals(Object o) {
        boolean ret=false;
        if(o instanceof  DownloadDataPackageObject){
            DownloadDataPackageObject c=(DownloadDataPackageObject)o;
            String ori=this.toString();
            String com=c.toString();
            ret=ori.equals(com);
        }

        return ret;
    }

    @Override
    public String toString() {
        return name+id+type+audiosize+datasize;
    }

    public List<DownloadDataPackageObject> getSub() {
        return sub;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show here.
     */
    public void setSub(List<DownloadDataPackageObject> sub) {
        this.sub = sub;
    }
}
