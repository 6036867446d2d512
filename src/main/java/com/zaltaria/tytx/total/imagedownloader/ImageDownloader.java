/*
 * Loads images for views asynchronously and hands back a decoded bitmap through
 * OnImageDownloadedReturn. Each entry point works out a local save path, either from an md5 and
 * size type or from a URL, and first asks the shared ImageDownLoader cache for a bitmap. On a hit,
 * onSuccess runs at once on the caller's thread with isCache true. On a miss, a NewDownloadTask is
 * queued on a lazily built fixed pool; the task reuses or fetches the file, decodes it, and posts
 * onSuccess (isCache false) or onFailed through a static Handler. The shorter overloads default
 * isUseCache to true and the local-only flag to false.
 */
package com.zaltaria.tytx.total.imagedownloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.service.NetWorkTools;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {

	/**
	 * Created on first use by getExecutorService with double-checked locking, so every task shares
	 * one pool.
	 */
	private ExecutorService executorService;
	public ExecutorService getExecutorService()
    {
        if (executorService == null)
        {
            synchronized (ExecutorService.class)
            {
                if (executorService == null)
                {
                    // Pool size is a third of the cores plus one: 8 cores give 8/3+1 = 3 threads,
                    // and a single core still gives 1.
                    int cpuCores = Runtime.getRuntime().availableProcessors()
                            / 3 + 1;
                    executorService = Executors.newFixedThreadPool(cpuCores);
                }
            }
        }
        return executorService;
    }

	public void clearDown() {

	}

	private static ImageDownloader instance = null;

	/**
	 * The lock stops two first callers from creating separate instances.
	 */
	public static ImageDownloader getInstance() {

		synchronized (ImageDownLoader.class) {
			if (instance == null) {
				instance = new ImageDownloader();
			}
		}
		return instance;
	}

	public void download(String md5, ImageView imageview, int type, OnImageDownloadedReturn onImageDownloadedReturn,boolean isUseCache, boolean onlyReadLocalCache) {

		String imagePath = DefinitionAdv.getImageSavePath(md5, type);
		// With isUseCache false, the in-memory lookup is skipped and a task runs even if a bitmap
		// is already held.
		Bitmap bmp = isUseCache ? ImageDownLoader.getInstance().showCacheBitmap(imagePath) : null;
		// 内存图片处理
		if (bmp != null && !bmp.isRecycled()) {
			if (onImageDownloadedReturn != null) {
				Log.e("newTest1", "download "+md5+" "+bmp.getWidth());
				// Runs synchronously on the calling thread, with the save path as the second
				// argument.
				onImageDownloadedReturn.onSuccess(bmp, imagePath, imageview,true);
			}
			return;
		}
		Log.e("newTest1", "start download  md5="+md5+" type "+type);
		getExecutorService().execute(new NewDownloadTask(type,md5,onlyReadLocalCache,isUseCache,onImageDownloadedReturn,imageview));
	}
	
	public void download(String md5, ImageView imageview, int type, OnImageDownloadedReturn onImageDownloadedReturn,boolean isUseCache) {
		
		download(md5, imageview, type, onImageDownloadedReturn, isUseCache,false);
	}
	
	public void download(String md5, ImageView imageview, int type,  OnImageDownloadedReturn onImageDownloadedReturn) {
		
		download(md5, imageview, type, onImageDownloadedReturn,true);
	}

	
	public void downloadUseUrl(String url, ImageView imageview, int type, OnImageDownloadedReturn onImageDownloadedReturn,boolean isUseCache){
		
		downloadUseUrl(url, imageview, type, onImageDownloadedReturn,isUseCache,false);
	}
	
	public void downloadUseUrl(String url, ImageView imageview, int type, OnImageDownloadedReturn onImageDownloadedReturn,boolean isUseCache, boolean onlyUseLocal) {
		
		String imagePath = DefinitionAdv.getUrlImageSavePath(url);
		Log.e("GMap"," downloadUseUrl  url="+url+" image "+imagePath);
		Bitmap bmp = isUseCache ? ImageDownLoader.getInstance().showCacheBitmap(imagePath) : null;
		if (bmp != null && !bmp.isRecycled()) {
			if (onImageDownloadedReturn != null) {
				// Unlike the md5 path, the second argument here is the URL, while the task later
				// passes the save path.
				onImageDownloadedReturn.onSuccess(bmp, url, imageview,true);
			}
			return;
		}
		getExecutorService().execute(new NewDownloadTask(url,onlyUseLocal,isUseCache,onImageDownloadedReturn,imageview));
	}
	
	public void downloadUseUrl(String url, ImageView imageview, int type,  OnImageDownloadedReturn onImageDownloadedReturn) {
		
		downloadUseUrl(url, imageview, type, onImageDownloadedReturn,true);
	}
	
	// 显示图片界面
	static Handler handler = new Handler();

	/**
	 * Carries one request from the caller to a pool thread: imagePath is where the file is read or
	 * written, and url is where it is fetched from.
	 */
	class NewDownloadTask implements Runnable {
		private int type;
		private String md5;
		private Bitmap bitmap;
		private String imagePath = "";
		private String url;
		private boolean canUseCache;
		private OnImageDownloadedReturn onImageDownloadedReturn;
		private ImageView imageView;
		public NewDownloadTask(int type,String md5,boolean isOnlyUseLocalCache,
				boolean canUseCache,OnImageDownloadedReturn onImageDownloadedReturn,ImageView imageView) {
			
			this.type = type;
			this.md5 = md5;
			this.imagePath = DefinitionAdv.getImageSavePath(md5, type);
			// Example: type 2 and md5 abc give the image URL prefix followed by type=2&md5=abc.
			this.url = NetWorkTools.getImageUrl() + "type=" + type
					+ "&md5=" + md5;
			Log.v("newTest1","url="+url);
			this.canUseCache = canUseCache;
			this.onImageDownloadedReturn = onImageDownloadedReturn;
			this.imageView = imageView;
			
		}
		public NewDownloadTask(String url,boolean isOnlyUseLocalCache,
				boolean canUseCache,OnImageDownloadedReturn onImageDownloadedReturn,ImageView imageView) {
			
			// A URL request has no type or md5, so its save path comes from the URL alone.
			this.type = -1;
			this.md5 = "";
			this.imagePath = DefinitionAdv.getUrlImageSavePath(url);
			this.url = url;
			this.canUseCache = canUseCache;
			this.onImageDownloadedReturn = onImageDownloadedReturn;
			this.imageView = imageView;
			
		}


		public void run() {
			Log.e("GMap","NewDownloadTask  imagePath="+imagePath);
			// An existing file is decoded without any network request unless canUseCache is false,
			// which fetches the image again.
			if(canUseCache && new File(imagePath).exists()){
				Log.e("GMap","NewDownloadTask  图片已存在 ");
				bitmap = ImageDownLoader.getInstance().showCacheBitmap(imagePath);
			}else{
				// startDown reports success as a boolean; when it fails, bitmap stays null and the
				// failure branch below runs.
				if(DataDownTool.startDown(url, imagePath)){
					Log.e("GMap","NewDownloadTask  图片下载成功 ");
					bitmap = ImageDownLoader.getInstance().showCacheBitmap(imagePath, !canUseCache, true);
				}
			}

			// A null bitmap here covers both a failed download and a file that could not be
			// decoded.
			if(bitmap != null){
				final String finalFileName = imagePath;
				if (onImageDownloadedReturn != null) {
					handler.post(new Runnable() {
						public void run() {
							Log.e("GMap","NewDownloadTask  onImageDownloadedReturn.onSuccess ");
							onImageDownloadedReturn.onSuccess(bitmap,finalFileName,imageView,false);
						}
					});
				}
			}else{
				// onFailed is posted for any failure.
				if (onImageDownloadedReturn != null) {
					handler.post(new Runnable() {
						public void run() {
							Log.e("GMap","NewDownloadTask  onImageDownloadedReturn.onFailed ");
							onImageDownloadedReturn.onFailed();
						}
					});
				}
			}
		}
	}
}
