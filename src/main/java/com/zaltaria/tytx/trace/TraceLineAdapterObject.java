/*
 * Pairs a TraceLine with an int row kind for a list adapter. The constants 99 to 103 name the
 * kinds; the no-argument constructor leaves the line null and the kind 0, which matches none of
 * them.
 */
package com.zaltaria.tytx.trace;

public class TraceLineAdapterObject {
    public final static int ADAPTER_TYPE_TITLE = 99;
    public final static int ADAPTER_TYPE_TITLE_2 = 100;
    public final static int ADAPTER_TYPE_EMPTY = 101;
    public final static int ADAPTER_TYPE_LOCAL_DATA = 102;
    public final static int ADAPTER_TYPE_NETWORK_DATA = 103;

    private TraceLine traceLine = null;
    private int adapterType = 0;

    public  TraceLineAdapterObject(){

    }

    public  TraceLineAdapterObject(TraceLine tracedata,int TypeT){
        traceLine =tracedata;
        adapterType =TypeT;
    }


    public TraceLine getTraceLine() {
        return traceLine;
    }

    public void setTraceLine(TraceLine traceLine) {
        this.traceLine = traceLine;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }
}
