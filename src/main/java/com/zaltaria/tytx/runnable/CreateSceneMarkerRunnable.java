/*
 * Builds scenic-area marker icons: a source photo is scaled to 146x146 and cropped round, then
 * handed to createModeImage together with a normal or selected frame asset and the spot count.
 * This step is skipped when the save file already exists. startTask sends tasks to the marker
 * pool; run claims a slot for the tour id in the shared running table, or parks the task in the
 * waiting table when the running table is full. deleteTask releases the slot and hands the waiting
 * entry with the smallest id to the cached pool, where it must claim a slot again.
 */
package com.zaltaria.tytx.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.ImageUtil;

import java.io.File;

/**
 * 生成景区的图标(在地图上显示的)
 * 
 * 
 */
public class CreateSceneMarkerRunnable implements Runnable {

	// 保存当前执行的任务
	public static final int maxDownTask = 4;
	/**
	 * Keyed by tour id, shared across instances and touched only under the class lock of the
	 * synchronized methods.
	 */
	private static SparseArray<CreateMarkerObject> currentTask = new SparseArray<CreateMarkerObject>();
	private static SparseArray<CreateMarkerObject> inDownTask = new SparseArray<CreateMarkerObject>();

	/**
	 * 清空等待的任务
	 */
	public static synchronized void clearInDownTask() {
		inDownTask.clear();
	}

	
	/**
	 * 
	 * @param mTourId
	 * @param imagePath
	 * @param saveImagePath
	 * @param spotNum
	 * @param markerType 0 普通，其他为选中样式
	 */
	public static void startTask(int mTourId, String imagePath,
			String saveImagePath, int spotNum, int markerType) {
		
		MyApp.getCreateMarkerThreadPool().execute(
				new CreateSceneMarkerRunnable(mTourId, imagePath,
						saveImagePath, spotNum, markerType));
	}

	/**
	 * 根据ID删除任务
	 * 
	 * @param mTourId
	 */
	public static synchronized void deleteTask(int mTourId) {
		 
		currentTask.remove(mTourId);
		if (inDownTask.size() < 1) {
			return;
		}
		if (inDownTask.size() > 0) {
			// Index 0 of a SparseArray holds the smallest key, so waiting entries are replayed in
			// id order, not arrival order.
			CreateMarkerObject mobj = inDownTask.valueAt(0);
			inDownTask.removeAt(0);
			if (null != mobj) {
				MyApp.getCachedThreadPool().execute(
						new CreateSceneMarkerRunnable(mobj.id, mobj.imagePath,
								mobj.savePath, mobj.spotNum, mobj.markerType));
			}
		}
	}

	public static synchronized boolean addcurrentTask(CreateMarkerObject mobj) {
		boolean result = false;
		if (null != mobj) {
			// maxDownTask 4 is compared before inserting, so up to five ids run together; the
			// sixth is queued and gets false, which makes its run do nothing until deleteTask
			// replays it. A duplicate running id is dropped without being queued.
			if (currentTask.size() <= maxDownTask) {
				if (null == currentTask.get(mobj.id)) {
					currentTask.put(mobj.id, mobj);
					result = true;
				}
			} else {
				addinDownTask(mobj);
			}
		}
		return result;
	}

	public static synchronized boolean addinDownTask(CreateMarkerObject mobj) {
		boolean result = false;
		if (null != mobj) {
			if (null == inDownTask.get(mobj.id)) {
				inDownTask.put(mobj.id, mobj);
				result = true;
			}
		}
		return result;
	}

	private final int tourId;
	private final String imagePath;
	private final String savePath;
	private final int spotNum;
	private final int markerType;

	public CreateSceneMarkerRunnable(int mTourId, String imagePath,
			String saveImagePath, int num, int type) {
		this.tourId = mTourId;
		this.imagePath = imagePath;
		this.savePath = saveImagePath;
		this.spotNum = num;
		this.markerType = type;
	}

	@Override
	public void run() {
		final CreateMarkerObject mobj = new CreateMarkerObject();
		mobj.id = this.tourId;
		mobj.imagePath = this.imagePath;
		mobj.spotNum = this.spotNum;
		mobj.savePath = this.savePath;
		mobj.markerType = this.markerType;
		// Unlike the good-spot runnable, deleteTask runs once after either branch, so the slot is
		// always freed, also when drawing throws.
		if (addcurrentTask(mobj)) {
			try {
				Log.e("newTest4", "开始生成景区标注图片:" + imagePath + " " + savePath + "  markerType " + markerType);
				// A missing source sends no broadcast; an existing one broadcasts once
				// createSceneMarkerImage returns normally, even after an early return on a failed
				// decode or an already saved icon.
				if (new File(this.imagePath).exists()) {
					createSceneMarkerImage(this.imagePath, this.savePath, spotNum);
					final Intent mIntent = new Intent("Tour_Create_Spot_Market_Icon");
					mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", this.tourId);
					MyApp.getInstance().sendBroadcast(mIntent);
				} else {
					Log.e("newTest4", "imagePath 不存在 " + imagePath);
				}
			} finally {
				deleteTask(this.tourId);
			}
		}
	}

	/**
	 * 生成景区标注图标 显示在地图上的
	 * 
	 * @param imagePath
	 *            照片地址
	 * @param saveImagePath
	 *            保存文件
	 * @param spotNum
	 */
	private void createSceneMarkerImage(String imagePath, String saveImagePath,int spotNum) {
		Bitmap bitmapSource = null;
		Bitmap bitmapTemp = null;
		if (new File(imagePath).exists()) {
			try {
				//根据路径解析成图片并放入bitmap中
				bitmapSource = BitmapFactory.decodeFile(imagePath);
				if (null == bitmapSource) {
					return;
				}
				Log.e("newTest2", "createModeImage ：" + bitmapSource.getWidth()
						+ "," + bitmapSource.getHeight());
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
				return;
			}
			// A 146x146 source is used directly; otherwise the zoomed copy replaces it, and the
			// original is recycled only when zoomImg returned a different object.
			if (bitmapSource.getWidth() == 146
					&& bitmapSource.getHeight() == 146) {
				Log.e("newTest3", "createModeImage 跳过缩放 ");
			} else {// 进行比例缩放
				Log.e("newTest2", "createModeImage 大图进行缩放：" + bitmapSource.getWidth()
						+ "," + bitmapSource.getHeight());
				bitmapTemp = ImageUtil.zoomImg(bitmapSource, 146, 146);
				if (bitmapSource != null && bitmapTemp != bitmapSource
						&& !bitmapSource.isRecycled()) {
					bitmapSource.recycle();
				}
				bitmapSource = bitmapTemp;
			}
			
			// 生成水面圆形大图
			bitmapTemp = ImageUtil.toRoundBitmap(bitmapSource);
			// Any non-zero markerType selects the selected-state frame; in both cases spotNum is
			// passed to createModeImage along with the frame and the round photo.
			if (markerType == 0) { // 普通样式 Scene_Marker_Image
				Bitmap bitmapMode = null;
				if(!new File(saveImagePath).exists()){
					bitmapMode = ImageUtil.getImageForAssets(Scene_Marker_Image);
					if (null != bitmapMode) {
						ImageUtil.createModeImage(bitmapMode, bitmapTemp,
								saveImagePath,spotNum);
					}
				}
				
			} else { // 选中样式 Scene_Marker_Image_Select
				Bitmap bitmapMode = null;
				if(!new File(saveImagePath).exists()){
					bitmapMode = ImageUtil.getImageForAssets(Scene_Marker_Image_Select);
					if (null != bitmapMode) {//生成标注
						ImageUtil.createModeImage(bitmapMode, bitmapTemp,
								saveImagePath,spotNum);
					}
				}
			}
			//回收内存
			if (bitmapTemp != null && !bitmapTemp.isRecycled()) {
				bitmapTemp.recycle();
			}

			if (bitmapSource != null && !bitmapSource.isRecycled()) {
				bitmapSource.recycle();
			}
		}
	}

	/**
	 * Frame asset keys, loaded through ImageUtil.getImageForAssets.
	 */
	public static final String Scene_Marker_Image = "img/scene"; // 景区标注外框
	public static final String Scene_Marker_Image_Select = "img/scene_select"; // 选中状态的景区标注外框

}
