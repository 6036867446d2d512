/*
 * For a named route holding a list of tour ids, checks each tour for complete local data and
 * starts a full zip download for each tour that lacks it. Admission uses the same two static maps
 * as the image downloader, keyed by getRouteMd5(). currentTask holds running checks and inDownTask
 * holds overflow. deleteTask frees the slot and relaunches one waiting check.
 */
package com.zaltaria.tytx.runnable;

import android.util.Log;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.TourDataTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RouteCheckRunnable implements Runnable {
    //当前下载任务列表
    private static  HashMap<String, DataDownObject> currentTask = new HashMap<String, DataDownObject>();
    //将要下载的任务队列
    private static  HashMap<String, DataDownObject> inDownTask = new HashMap<String, DataDownObject>();
    /**
     * This per-runnable object is what goes into the maps and is read back when a waiting check is
     * relaunched.
     */
    DataDownObject  mDataDownObject = new DataDownObject();
    //清除所有准被下载的内容
    public static synchronized void clearInDownTask(){
    	inDownTask.clear();
    }
  
    
    /**
     * A null name or list is ignored silently, and no runnable is created.
     */
    public static void startTask(int id,String name,List<Integer> list) {
    	if (name!=null&&list!=null) {
    	    
    		MyApp.getCachedThreadPool().execute(new RouteCheckRunnable(id, name, list));
		}
    }
    
    
    /**
     * As in the image downloader, the next waiting check is whichever entry the HashMap iterates
     * first, and it is re-admitted through a new runnable.
     */
    public static synchronized void deleteTask(String mParamsMd5){
    	if (currentTask.containsKey(mParamsMd5)) {
    		currentTask.remove(mParamsMd5);
		}
    	if(inDownTask.size() >= 1){//等待下载列表中不为空,进行下载
    		if (inDownTask.size()>0) {
    			String removeUrl="";
    			DataDownObject mDataDownObject = null;
    			String firstKey="";
    		   for (Iterator<Map.Entry<String, DataDownObject>> it=inDownTask.entrySet().iterator(); it.hasNext();) { 
    			    Map.Entry<String, DataDownObject> item=it.next(); 
    			    firstKey=item.getKey(); 
    			    mDataDownObject = item.getValue();
    			    break; 
    			} 
    		   removeUrl = firstKey;
    		   inDownTask.remove(removeUrl);
    		   Log.e("newTest1", "添加等待下载任务:"+mDataDownObject.name);
    		   MyApp.getCachedThreadPool().execute(new RouteCheckRunnable(mDataDownObject.id, mDataDownObject.name, mDataDownObject.list));
			}
    	}
    }
    
    public static synchronized boolean addcurrentTask(DataDownObject mDataDownObject){
    	boolean flag = false;
    	if (mDataDownObject == null) {
			return flag;
		}
    	// Admits while 0 to 2 checks are active, so up to three run at once. Beyond that the check
    	// is queued and false is returned.
    	if (currentTask.size() <= 2) {
    		 String mParamsMd5= mDataDownObject.getRouteMd5();
    		 if (!currentTask.containsKey(mParamsMd5)) {
    			 currentTask.put(mParamsMd5, mDataDownObject);
    			 flag = true;
    		}
		}else {
		  addinDownTask(mDataDownObject);		
		}
    	return flag;
    }
    
    public static synchronized boolean addinDownTask(DataDownObject mDataDownObject){
    	boolean flag = false;
    	if (mDataDownObject ==null) {
			return flag;
		}
    	 String mParamsMd5= mDataDownObject.getRouteMd5();
    	if (!inDownTask.containsKey(mParamsMd5)) {
    		inDownTask.put(mParamsMd5, mDataDownObject);
			flag =true;
		}
    	return flag;
    }
    public RouteCheckRunnable(int id, String name, List<Integer> list) {
		this.mDataDownObject.id =id;
		this.mDataDownObject.name =name;
		this.mDataDownObject.list = list;
	}
    
    
    public void run() {
    	// Not being admitted ends the run here. A queued check resumes only when some running
    	// check calls deleteTask.
    	boolean isdownFlag = addcurrentTask(mDataDownObject);  
    	if (isdownFlag) {
    		if(mDataDownObject.list==null){
    			deleteTask(mDataDownObject.getRouteMd5());
    		}else {
    			for (int i = 0; i < mDataDownObject.list.size(); i++) {
    				int tourId = mDataDownObject.list.get(i);
    				ITourData tourData = TourDataTool.getCompleteTourDataForId(tourId);
    				// A missing tour only triggers a download, and this loop does not wait for it.
    				// The check counts as done once every id has been visited.
    				if (tourData == null) {// 若本地没有相关数据,开始下载
    					int type = TourDataTool.getType(tourId);
    					int id = TourDataTool.getId(tourId);
    					// 调用下载接口
    					Log.e("HHEE", " RouteCheckRunnable 调用数据下载  id  " + id + " type " + type);
    					DataDownloadRunnable.startDownTask(id, type, DataDownTool.data_type_all_zip);
    				}	 
    			}
    			Log.e("HHEE", " RouteCheckRunnable 完成 " + mDataDownObject.name);
    			// Frees the slot even if some downloads were started, so a later check of the same
    			// route may request them again.
    			deleteTask(mDataDownObject.getRouteMd5());
    		}
		}	
	}

}
