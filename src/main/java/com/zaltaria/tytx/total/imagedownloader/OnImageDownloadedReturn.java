package com.zaltaria.tytx.total.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Callbacks for one image request; the object argument is a file path or url depending on the
 * caller.
 */
public interface OnImageDownloadedReturn {
	
	/**
	 * 索引对应内容加载成功
	 * @param bitmap
	 * @param object
	 * @param imageView
	 * @param isCache
	 */
	public void onSuccess(Bitmap bitmap, Object object,ImageView imageView, boolean isCache);
	
	/**
	 * 无法加载内容
	 */
	public void onFailed();
}
