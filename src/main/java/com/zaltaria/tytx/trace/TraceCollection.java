/*
 * Keeps the process-wide store of recorded trace lines, grouped into TraceDay objects by the
 * formatted date of each line's timer, plus a separate list of lines fetched from a server.
 * getInstance builds the single instance on first use by reading every subdirectory of the foot
 * folder as a saved line, then sorts the days by title. The static dayList is shared by every
 * caller. New GPS points go through addTracePoint into today's guide line. Network lines are
 * downloaded on background threads into files and announced by broadcast, then later parsed from
 * those files into networkDataSource.
 */
package com.zaltaria.tytx.trace;

import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.forshare.ShareClient;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.NetWorkTools;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TraceCollection implements Serializable {
	public static final String DayTitleTag = "DayTitleTag";
	public static final String LineIndexTag = "LineIndexTag";
	public static final String TextTitleTag = "TextTitleTag";
	public static final String cfgName = "TraceCollection";

	private static final long serialVersionUID = 6793416945168746119L;

	private static TraceCollection instance = null;
	/**
	 * Shared by all callers and kept in the order days were added, apart from the sort done once
	 * when the instance is built.
	 */
	public static ArrayList<TraceDay> dayList = new ArrayList<TraceDay>();

	/**
	 * Lines parsed from the downloaded network file; filled lazily by getNetworkTraceLines and
	 * emptied by startLoadTrace.
	 */
	List<TraceLine> networkDataSource = new ArrayList<TraceLine>();
	
	/**
	 * Returns false as soon as any subdirectory of the foot folder has a name beginning with
	 * nofootline; a missing or unreadable folder gives true.
	 */
	public static boolean isDrawFootLine(){
		String footPath = DefinitionAdv.getFootfolder();
		File dir = new File(footPath);

		File[] file = dir.listFiles();
		if (file != null) {
			for (int i = 0; i < file.length; i++) {

				if (file[i].isDirectory()) {
					String filedir = file[i].getName();
					if (filedir.startsWith("nofootline")) {
						return false;
					}
				}
			}
		}
		return true; 
	}
	
	public TraceLine readTraceLineForMd5(String lineMd5){
	 return readTraceLine(DefinitionAdv.getFootfolder(lineMd5));	
	}
	
	/**
	 * Loads a saved line and also merges it into the day matching its timer, replacing any line
	 * with the same md5; returns null when the path is absent or unreadable. It expects the
	 * instance to exist already.
	 */
	public TraceLine readTraceLine(String path){
		TraceLine line = null;
		Log.e("ShowFootPrint_SdkMap","readTraceLine reading path="+path);
		File file = new File(path);
		if (file.exists()) {
			Log.e("ShowFootPrint_SdkMap","readTraceLine reading path="+path);
			line= TraceLine.readConfigData(path);  
			if(line!=null){
				TraceDay mTraceDay = instance.getTraceInfoForDay(line.getTimer());
				mTraceDay.addTraceLine(line);				
			}
		}
		return line;
	}
    
	/**
	 * Same read as readTraceLine, but the result is not added to any day.
	 */
	public TraceLine readTempTraceLine(String path){
		TraceLine line = null;
		File file = new File(path);
		if (file.exists()) {
			line= TraceLine.readConfigData(path);  
		}
		return line;
	}
	
	public static TraceCollection getInstance() {
		synchronized (TraceCollection.class) {
			if(instance == null)
			{
				// Assigned before the scan so the getTraceInfoForDay calls inside the loop run on
				// this object.
				instance = new TraceCollection();
				TraceLine mTraceLine = null;
				
				String footPath = DefinitionAdv.getFootfolder();
					
				
				File dir = new File(footPath);
				File[] fileList = dir.listFiles();
				if (fileList != null) {
					for (int i = 0; i < fileList.length; i++) {
						// Each subdirectory is treated as one saved line; plain files are skipped,
						// and a failed read is swallowed.
						if (fileList[i].isDirectory() ) {
								MyApp.saveLog("cfgPath " + fileList[i], "trace.txt");
								try { 
									mTraceLine = TraceLine.readConfigData(fileList[i]
											.getAbsolutePath());
								} catch (Exception e) {
								}
								if (mTraceLine != null) {
									TraceDay mTraceDay = instance
											.getTraceInfoForDay(mTraceLine.getTimer());
									mTraceDay.lineList.add(mTraceLine);
								}
						}

					}
					// Orders days by comparing their title strings, as defined in
					// TraceDay.compareTo.
					Collections.sort(dayList);
				}
			}
			return instance;
		}
	}

	/**
	 * Passes the login event to every local line across every day.
	 */
	public void userLoginEvent(){
		for (int i = 0; i < dayList.size(); i++) {
			TraceDay day = dayList.get(i);
			for(int j=0;j<day.lineList.size();j++){
				TraceLine mTraceLine = day.lineList.get(j);
				mTraceLine.userLoginEvent();
			}	
		}
	}
	
	/**
	 * Takes the filter flag from the tour filter marker status stored at the tour filter path,
	 * then delegates.
	 */
	public static void addTracePoint(long timer, double lat, double lng, int ac,double speed) {
		addTracePoint(timer,lat,lng,GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath()),ac,speed);	
	}
	
	public static void addTracePoint(long timer, double lat, double lng,boolean isFilter, int ac,double speed) {
		// Drops a point whose latitude or longitude prints as 0.0, that is a coordinate of exactly
		// zero.
		if (("" + lat).equalsIgnoreCase("0.0")) {
			return;
		}
		if (("" + lng).equalsIgnoreCase("0.0")) {
			return;
		}

		// Points always go to today's guide line, which TraceDay creates and saves when today has
		// none.
		TraceCollection mTraceCollection = TraceCollection.getInstance();
		TraceDay mTraceDay = mTraceCollection.getTraceInfoForDay();

		TraceLine mTraceLine = mTraceDay.getTodayGuideTraceLine();
		TracePoint lastTracePoint = mTraceLine.getLastPoint();
		// the passed-in speed is ignored; speed is derived from the previous point
		double mSpeed = 0.0;
		if(lastTracePoint!=null){
			mSpeed = TracePointFilter.calcSpeed(lastTracePoint.getTimeStamp(), lastTracePoint.getLatitude(), lastTracePoint.getLongitude(),
					timer, lat, lng);
		}
		TracePoint tracepoi = new TracePoint(timer ,lat,lng,isFilter,ac,mSpeed);
		mTraceLine.AddTracePoint(tracepoi);

	}

	public TraceDay getTraceInfoForDay() {
		String day = DateUtil.dateFormatter.format(new Date(System
				.currentTimeMillis()));

		return getTraceInfoForDay(day);
	}

	public TraceDay getTraceInfoForDay(long timer) {
		String day = DateUtil.dateFormatter.format(new Date(timer));

		return getTraceInfoForDay(day);

	}

	/**
	 * Find-or-create: a case-insensitive title match returns the existing day; otherwise a new day
	 * with that title is appended to dayList, so this never returns null.
	 */
	public TraceDay getTraceInfoForDay(String day) {
		TraceDay mTraceDay = null;
		for (int i = 0; i < dayList.size(); i++) {
			if (dayList.get(i).getDayTitle().equalsIgnoreCase(day)) {
				mTraceDay = dayList.get(i);
				break;
			}
		}
		if (mTraceDay == null) {
			mTraceDay = new TraceDay();
			mTraceDay.setDayTitle(day);

			dayList.add(mTraceDay);
		}
		return mTraceDay;
	}

	/**
	 * Walks dayList from last to first, so days later in the list come first in the result; each
	 * day supplies rows only for its valid lines.
	 */
	public List<ContentValues> getContentValues() {
		List<ContentValues> list = new ArrayList<ContentValues>();
		for (int i = dayList.size() - 1; i >= 0; i--) {
			TraceDay mTraceDay = dayList.get(i);
			list.addAll(mTraceDay.getContentValues());
		}
		return list;
	}

	/**
	 * Uses the same reverse walk over both days and lines as getContentValues, keeping only lines
	 * whose isValid is true.
	 */
	public ArrayList<TraceLine> getAllTraceLine() {
		ArrayList<TraceLine> mLines = new ArrayList<TraceLine>();

		for (int i = dayList.size() - 1; i >= 0; i--) {
			TraceDay mTraceDay = dayList.get(i);
			for (int j = mTraceDay.lineList.size() - 1; j >= 0; j--) {
				
				if(mTraceDay.lineList.get(j).isValid()){
				mLines.add(mTraceDay.lineList.get(j));
				}
			}
		}
		return mLines;
	}

	/**
	 * Clears the cached network lines at once but downloads only when checkNetworkStatus is
	 * non-zero. The thread writes the response to the network foot path and broadcasts type 1013
	 * so listeners can reread it.
	 */
	public static void startLoadTrace(){
		getInstance().networkDataSource.clear();
		if (MyApp.checkNetworkStatus() != 0) 
		new Thread (new Runnable( ){
			@Override
			public void run( ){
				String packageName = MyApp.getInstance().getPackageName();
				String _url = NetWorkTools.getDigestUrl()+"trace?key="+packageName;
				String trace = ShareClient.getbackdata(_url); 
				Log.e("HHEE","trace json "+trace);
				FileUtil.writeFile(DefinitionAdv.getNetworkFootPath(), trace);
				Intent mIntent = new Intent("WEB_INTERFACE_EVNET" ); 
				mIntent.putExtra("WEBINFTERFACE_TYPE", 1013);
				MyApp.getInstance().sendBroadcast(mIntent);
			} 
        }).start( );
	    
	}

	/**
	 * Fetches one line's points by md5 with no network check, saves them to the network foot path
	 * with the md5 appended, and broadcasts type 1014.
	 */
	public static void startLoadTracePoints(final String lineMd5){
		new Thread (new Runnable( ){
			@Override
			public void run( ){
				
				String _url = NetWorkTools.getDigestUrl()+"traceLine?key="+lineMd5;
				Log.e("HHEE", "startLoadTracePoints url="+_url);
				String trace = ShareClient.getbackdata(_url); 
			 
				FileUtil.writeFile(DefinitionAdv.getNetworkFootPath()+lineMd5, trace);
				Intent mIntent = new Intent("WEB_INTERFACE_EVNET" ); 
				mIntent.putExtra("WEBINFTERFACE_TYPE", 1014);
				MyApp.getInstance().sendBroadcast(mIntent);
			} 
        }).start( );

	}
	/**
	 * Parses the downloaded file only while the cache is empty; after a successful parse, later
	 * calls return the cached list.
	 */
	public List<TraceLine> getNetworkTraceLines(){
		if(networkDataSource.size()<1){
		List<TraceLine>  list = null;
		String path = DefinitionAdv.getNetworkFootPath();
		Log.e("HHEE", "path="+path);
		boolean isLoadError = false;
		try {
			String trace = FileUtil.readTxt(path, "UTF-8"); 
			Type t=new TypeToken<List<TraceLine>>(){}.getType();  
			list=new Gson().fromJson(trace, t);
			// A null parse result, which Gson gives for empty input, deletes the file and starts a
			// new download. An exception is only printed and leaves the cache empty.
			if(list!=null){
				networkDataSource.addAll(list);
			}
			else{
				isLoadError=true;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(isLoadError){
			try { 
				
				File file = new File(path);
				file.delete();
				startLoadTrace();
			} catch (Exception e) { 
				e.printStackTrace();
			}
		} 
	 }
	 
		return networkDataSource;
	}
	
	/**
	 * Parses a single line from a JSON file; any read or parse error is printed and null is
	 * returned.
	 */
	public static TraceLine getNetworkTraceLine(String path){
		TraceLine line = null;
		try { 
			String trace = FileUtil.readTxt(path, "UTF-8"); 
			Type t=new TypeToken<TraceLine>(){}.getType();  
			Gson g=new Gson();
			line=(TraceLine) g.fromJson(trace, t);
			 
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
		return line;
	}
	/**
	 * Replaces every cached network line whose md5 matches, keeping its position; a line with no
	 * match is not added.
	 */
	public void addNetworkTraceLine(String lineMd5,TraceLine line){
		for(int i=0;i<networkDataSource.size();i++){
			if(networkDataSource.get(i).getTraceLineMd5().equalsIgnoreCase(lineMd5)){
				networkDataSource.remove(i);
				networkDataSource.add(i, line);
			}
				
		}
	}
	/**
	 * Type 0 searches the local valid lines and any other value searches the network lines; the
	 * first case-insensitive md5 match wins, otherwise null.
	 */
	public TraceLine getTraceline(String lineMd5,int type){
		List<TraceLine> list ;
		if(type==0){
			list = getAllTraceLine();
		}else{
			list=getNetworkTraceLines();
		}
		for(int i=0;i<list.size();i++){
			TraceLine line = list.get(i);
			if(line.getTraceLineMd5().equalsIgnoreCase(lineMd5)){
				return line;
			}
		}

		return null;
	}
	/**
	 * Returns the day holding the line with this md5, searching days and lines from the end, or
	 * null when none matches.
	 */
	public TraceDay getTraceDayForLineMd5(String lineMd5) {
		for (int i = dayList.size() - 1; i >= 0; i--) {
			TraceDay mTraceDay = dayList.get(i);
			for (int j = mTraceDay.lineList.size() - 1; j >= 0; j--) {

				if(mTraceDay.lineList.get(j).getTraceLineMd5().equalsIgnoreCase(lineMd5)){
					return mTraceDay;
				} 
			}
		}
		return null;	
	}
	

}
