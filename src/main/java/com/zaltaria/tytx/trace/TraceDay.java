/*
 * Holds the trace lines recorded on one day, identified by the date string in dayTitle. Lines
 * added through addTraceLine are kept to one entry per md5. TraceCollection orders days by
 * comparing these titles. A day hands out a guide line for new points, creating and saving one
 * when none exists, and turns its lines into ContentValues rows and JSON strings for display.
 */
package com.zaltaria.tytx.trace;

import android.content.ContentValues;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TraceDay implements Serializable ,Comparable<TraceDay> {

	private static final long serialVersionUID = -3322065480233603388L;

	private static String TAG = "TraceDay";

	public ArrayList<TraceLine> lineList = new ArrayList<TraceLine>();
	private String dayTitle = "";
 

	/**
	 * Replaces an entry whose md5 matches case-insensitively in place, otherwise appends; null is
	 * ignored.
	 */
	public void addTraceLine(TraceLine _line){
		if(_line!=null){
			boolean isExist=false;
        for(int i=0;i<lineList.size();i++){
        	if(lineList.get(i).getTraceLineMd5().equalsIgnoreCase(_line.getTraceLineMd5())){
        		isExist=true;
        		lineList.set(i, _line);
        		break;
        	}
        }
        if(!isExist){
        	lineList.add(_line);	
        }
		}
	}

	public String getDayTitle() {
		return dayTitle;
	}

	public void setDayTitle(String dayTitle) {
		this.dayTitle = dayTitle;
	}

	/**
	 * An out-of-range index gives null instead of throwing.
	 */
	public TraceLine getTraceLine(int index) {
		if (index < 0 || index >= lineList.size()){ return null;}
		return lineList.get(index);
	}
	public synchronized String getpath(int pos){
		return lineList.get(pos).getTraceLineMd5();
    	}
	/**
	 * Removes the line at pos and returns its md5, or returns null when the list is empty.
	 */
	public synchronized String deletedayline(int pos){
    	if (lineList.size()<1) {
			return null;
		}
    	String filesha1 = lineList.get(pos).getTraceLineMd5();
		lineList.remove(pos);
    	return filesha1;
	}

	public boolean IsTodayGuideTraceLine() {
		boolean _isGuide = false;
		for (int i = 0; i < lineList.size(); i++) {
			if (lineList.get(i).IsGuide()) {
				_isGuide = true;
				break;
			}
		} 
		
		return _isGuide;
	}
	/**
	 * Returns the first guide line, or creates, saves and appends a new one, so the result is
	 * never null.
	 */
	public TraceLine getTodayGuideTraceLine() {

		for (int i = 0; i < lineList.size(); i++) {
			if (lineList.get(i).IsGuide()) {
				return lineList.get(i);
			}
		} 
		 return createTodayGuideTraceLine();
		 
	
	}
 
	private TraceLine createTodayGuideTraceLine() {
		TraceLine mTraceLine = new TraceLine(DateUtil.getMillis());
		mTraceLine.SaveObjectData();
		lineList.add(mTraceLine);
		return mTraceLine;
	}
	/**
	 * Unlike the guide line, this one is built with the false flag; both kinds are saved before
	 * being added.
	 */
	public TraceLine createTraceLine() {
		TraceLine mTraceLine = new TraceLine(DateUtil.getMillis(),false);
		mTraceLine.SaveObjectData();
		lineList.add(mTraceLine);
		return mTraceLine;
	} 

	@Override
	public int compareTo(TraceDay o) {
		return this.dayTitle.compareTo(o.dayTitle);
	}

	public List<ContentValues> getContentValues() {
		List<ContentValues> list = new ArrayList<ContentValues>();
		int index = 0;
		String footString = MyApp.getInstance().getString(R.string.foot_print_label);
		// Walks from the last line back. LineIndexTag keeps the real list index i so rows map back
		// to getTraceLine, while index counts only valid lines for fallback titles. For example,
		// three valid untitled lines give the last one suffix _1 and the first one _3.
		for (int i = lineList.size() - 1; i >= 0; i--) {
			if(lineList.get(i).isValid()){
			index++;
			ContentValues cv = new ContentValues();
			cv.put(TraceCollection.DayTitleTag, dayTitle);
			cv.put(TraceCollection.LineIndexTag, i);
			String title = lineList.get(i).getLineTitle();
			// A title of one character or less falls back to the day title, the label and the
			// number.
			if(title.length()>1){
			cv.put(TraceCollection.TextTitleTag,title);
			}
			else{
			cv.put(TraceCollection.TextTitleTag, dayTitle +" "+footString+"_"+index);
			}
			 
			list.add(cv);
			}
		}
		return list;
	}
	/**
	 * Describes the last line; an empty day yields the empty Info form.
	 */
	public  String getDayJson(){
		return getDayJson(lineList.size() - 1 );
	}
	public ArrayList<Integer> getDayForLinePointIndex(int index){
		ArrayList<Integer> pointIndex = new ArrayList<Integer>();
		if (index >=0 && index<lineList.size()){
		   TraceLine  mTraceLine = lineList.get(index);	
		   if(mTraceLine!=null){
			   pointIndex = mTraceLine.getLinePointIndex();
		   }
		}
	  return pointIndex;
	}
	
	public  String getDayJson(int index){
		if (index >=0 && index<lineList.size()){
		   TraceLine  mTraceLine = lineList.get(index);	
		   if(mTraceLine!=null){
		  return "{\"md5\":\""+mTraceLine.getTraceLineMd5()+"\",\"time\":\""+mTraceLine.getSumTimer()+"\",\"dist\":\""+mTraceLine.getSumDist()+"\",\"Info\":["+ mTraceLine.getJsonData()+"]}";
			
		   }
		}
		return "{\"Info\":[]}";
	}
	public String getLineFootJson(int index){
		if (index >=0 && index<lineList.size()){
		   TraceLine  mTraceLine = lineList.get(index);	
		   if(mTraceLine!=null){
			  // The footprint fragment is spliced in raw after the dist field, so it must supply
			  // the rest of the object, including its closing brace.
			  String json = mTraceLine.getFootJsonData();
			return "{\"Info\":[{\"id\":\""+dayTitle+"\",\"md5\":\""+mTraceLine.getTraceLineMd5()+"\",\"time\":\""+mTraceLine.getSumTimer()+"\",\"dist\":\""+mTraceLine.getSumDist()+"\","+json+"]}";
		   }
		}
		return "{\"Info\":[]}";
	}
	
	/**
	 * Removes only the first line whose md5 matches, ignoring case.
	 */
	public synchronized void removeTraceLine(TraceLine line) {
		if (line == null) {
			return;
		}
		for(int i=0;i<lineList.size();i++){
			String md5 = lineList.get(i).getTraceLineMd5();
			if(md5.equalsIgnoreCase(line.getTraceLineMd5())){
				lineList.remove(i);
				break;
			}
		}
	}

}
