/*
 * Downloads one image per runnable on the shared cached thread pool into a temp file named by the
 * URL's MD5, and moves the file to savePath once its bounds decode. The two static maps are keyed
 * by that MD5: currentTask holds admitted downloads and inDownTask holds jobs waiting for a slot.
 * Each run first asks addcurrentTask for admission. When it finishes, deleteTask frees the slot
 * and launches one waiting job, and then a broadcast carrying the URL goes out.
 */
package com.zaltaria.tytx.runnable;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.DebugTool;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 下载图片,下载成功后再保存到目录
 */
public class NewImageDownloadRunnable implements Runnable {
	/** 下载图片的地址 */
    private final String downUrl;
    /** 保存图片路径 */
    private final String savePath;
    public static final String NewImageDownAction = "NewImageDownAction";
    /** 广播值 */
    public static final String NewImageDownActionUrl = "NewImageDownActionUrl";
    /** 最大下载任务数量 */
    public static final int maxDownTask = 4;
    /** 当前下载任务列表 */
    private static HashMap<String, DownImageObject> currentTask = new HashMap<String, DownImageObject>();
    /** 将要下载的任务队列 */
    private static HashMap<String, DownImageObject> inDownTask = new HashMap<String, DownImageObject>();
    
    /** 清除所有准备下载的内容 */
    public static synchronized void clearInDownTask(){
    	// Drops only waiting jobs; downloads already in currentTask keep running and still call
    	// deleteTask when they finish.
    	inDownTask.clear();
    }

    /** 启动下载线程,把图片下载的链接和要保存的地址添加到要下载的内容中<br>
     * 然后进行判断是否能下载的操作
     * @param downUrl
     * @param savePath
     */
    public static void startTask(String downUrl, String savePath) {
    	// Admission is not checked here: the new runnable calls addcurrentTask itself, so a
    	// duplicate URL leads to a thread that just logs and exits.
    	MyApp.getCachedThreadPool().execute(new NewImageDownloadRunnable(downUrl,savePath));
    }


    /**
     * Frees the slot, then starts at most one waiting job. The "first" job is whatever the HashMap
     * iterator yields, so waiting jobs do not start in the order they were added.
     */
    public static synchronized void deleteTask(String downUrl){
    	String mD5 = MD5Util.getStringMd5(downUrl);
    	if (currentTask.containsKey(mD5)) {
    		Log.e("newTest1", "删除下载任务:"+downUrl);
    		currentTask.remove(mD5);
		}
    	if(inDownTask.size() >= 1){//等待下载列表中不为空,进行下载
    		if (inDownTask.size()>0) {
    			String removeUrl="";
    			DownImageObject mDownImageObject = null;
    			String firstKey=""; 
    		   for (Iterator<Map.Entry<String, DownImageObject>> it=inDownTask.entrySet().iterator(); it.hasNext();) { 
    			    Map.Entry<String, DownImageObject> item=it.next(); 
    			    firstKey=item.getKey(); 
    			    mDownImageObject = item.getValue();
    			    break; 
    			} 
    		   removeUrl = firstKey;
    		   inDownTask.remove(removeUrl);
    		   MyApp.getCachedThreadPool().execute(new NewImageDownloadRunnable(mDownImageObject.downUrl,mDownImageObject.savePath));
			}
    	}
    }

    public static synchronized boolean addcurrentTask(DownImageObject mDownImageObject){
    	boolean flag = false;
    	if (mDownImageObject == null) {
			return flag;
		}
    	// Admits a job while the map holds 0 to 4 entries, so up to five downloads can be active.
    	// A URL that is already active returns false without being queued. A full map parks the
    	// job in inDownTask but also returns false, so the caller cannot tell the two cases apart.
    	if (currentTask.size() <= maxDownTask) {
    		 String mD5 = MD5Util.getStringMd5(mDownImageObject.downUrl);
    		 if (!currentTask.containsKey(mD5)) {
    			 Log.e("newTest1", "添加图片下载任务:"+mDownImageObject.downUrl);
    			 currentTask.put(mD5, mDownImageObject);
    			 flag = true;
    		}
		}else {
		  addinDownTask(mDownImageObject);		
		}
    	return flag;
    }
    
    public static synchronized boolean addinDownTask(DownImageObject mDownImageObject){
    	boolean flag = false;
    	if (mDownImageObject ==null) {
			return flag;
		}
    	 String mD5 = MD5Util.getStringMd5(mDownImageObject.downUrl);
    	if (!inDownTask.containsKey(mD5)) {
    		Log.e("newTest1", "图片准备下载任务:"+mDownImageObject.downUrl);
    		inDownTask.put(mD5, mDownImageObject);
			flag =true;
		}
    	return flag;
    }
    
    public NewImageDownloadRunnable(String downUrl, String savePath) {
        this.downUrl = downUrl;
        this.savePath = savePath;
    }

    @Override
    public void run() {
    	DownImageObject mDownImageObject = new DownImageObject();
    	mDownImageObject.downUrl = downUrl;	
    	mDownImageObject.savePath = savePath;
    	// False means the URL is already downloading or the job was parked; either way this thread
    	// does no more work.
    	boolean isdownFlag = addcurrentTask(mDownImageObject);  
    	if (!isdownFlag) {
    		Log.e("newTest1", "下载任务等待中...");
		}else {
       // The same URL always maps to the same temp file, and any stale copy is deleted before
       // writing.
       String tmpPath = DefinitionAdv.getImageTempPath() + MD5Util.getStringMd5(downUrl);
       
		// 保存日志信息
		MyApp.saveLog(MyApp.getTimeShort() + "   开始图片下载  " + tmpPath, "Logzzy1.txt");
       
        // 下载图片
		File file = new File(tmpPath);
		boolean blSuccess = false; // 用来标记是否成功下载
		InputStream is = null;
		try {
			if(file.exists()){
				file.delete();
			}
			URL url = new URL(downUrl);
			URLConnection con = url.openConnection();
			 is = con.getInputStream();
			byte[] buffer = new byte[1024];
			OutputStream os = new FileOutputStream(file);
			int len = -1;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			blSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			// 保存日志信息
			MyApp.saveLog(MyApp.getTimeShort() + "  图片下载错误：  " + e.getMessage(), "Logzzy1.txt");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Sits outside the try block, so the slot is freed and the next job starts even when the
		// download threw.
		deleteTask(downUrl);
        if (blSuccess) {
        	 Log.e("test","@@@@检查图片下载是否成功  " + savePath);
          	// 验证是否下载成功
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inJustDecodeBounds = true; // 就只是获取图片的大小信息，而不是将整张图片载入在内存中，避免内存溢出
    		// If the file is truncated or not an image, the decoded bounds are not both positive,
    		// so the rename is skipped and the file stays at tmpPath.
    		BitmapFactory.decodeFile(tmpPath, options);
    		// 表示下载完成，拷贝到目标目录
    		if ((options.outWidth > 0) && (options.outHeight > 0)) {
    			// 保存日志信息
    			MyApp.saveLog(MyApp.getTimeShort() + "  图片下载成功复制到目录 ：  " + savePath, "Logzzy1.txt");
    			file.renameTo(new File(savePath));
    		}
    		DebugTool.getElapseTime("下载成功 downUrl="+downUrl);
        }
		// Sent after every admitted run, failed or not, so the broadcast alone does not mean the
		// image exists at savePath.
		Intent mIntent = new Intent(NewImageDownAction);
		mIntent.putExtra(NewImageDownActionUrl, downUrl);
		MyApp.getInstance().sendBroadcast(mIntent);//获取到下载完毕的信息,通知UI更新
    	}
    }
}
