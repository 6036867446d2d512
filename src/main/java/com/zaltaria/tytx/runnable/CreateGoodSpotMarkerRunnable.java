/*
 * Builds round map-marker icons for good spots: a task decodes the source photo, scales it to
 * 100x100, crops it round and, if the save file does not yet exist, composes it onto a normal or
 * selected frame asset that ImageUtil writes to disk. startTask submits a task to the marker pool;
 * run then claims a slot for the tour id in the shared running table via addcurrentTask, and when
 * the table is full the task is parked in the waiting table instead. deleteTask frees the slot and
 * resubmits the waiting entry with the smallest id, so every admitted run has to end in
 * deleteTask. A broadcast carrying the tour id tells listeners a new icon may be on disk.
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
 * 生成美景景点详情的图标（在地图上显示的图标）,包括背景框
 */
public class CreateGoodSpotMarkerRunnable implements Runnable {
	// 保存当前执行的任务
	public static final int maxDownTask = 2;
	/**
	 * Both tables are keyed by tour id and shared by every instance; they are touched only inside
	 * synchronized static methods, so the class object is their lock.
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
	 * @param mTourId
	 * @param imagePath
	 *            详情图片大图的地址
	 * @param saveImagePath
	 *            保存文件地址
	 * @param markerType
	 *            标注类型 0 普通，其他为选中样式
	 */
	public static void startTask(int mTourId, String imagePath,
			String saveImagePath, int markerType) {
		MyApp.getCreateMarkerThreadPool().execute(
				new CreateGoodSpotMarkerRunnable(mTourId, imagePath,
						saveImagePath, markerType));
	}

	/**
	 * 删除任务并且查看是否有等待中的任务
	 * 
	 * @param mTourId
	 */
	public static synchronized void deleteTask(int mTourId) {
		currentTask.remove(mTourId);
		if (inDownTask.size() < 1) {
			return;
		}
		// SparseArray keeps keys sorted, so index 0 is the waiting entry with the smallest tour
		// id, not the earliest queued; it goes to the cached pool rather than the marker pool used
		// by startTask and must claim a slot again in run.
		if (inDownTask.size() > 0) {
			CreateMarkerObject mobj = inDownTask.valueAt(0);
			inDownTask.removeAt(0);
			MyApp.getCachedThreadPool().execute(
					new CreateGoodSpotMarkerRunnable(mobj.id, mobj.imagePath,
							mobj.savePath, mobj.markerType));
		}
	}

	public static synchronized boolean addcurrentTask(CreateMarkerObject mobj) {
		boolean result = false;
		if (null != mobj) {
			// The size is checked before inserting, so with maxDownTask 2 an id is admitted while
			// 0, 1 or 2 are running, up to three at once; a fourth caller sees size 3 and is
			// queued.
			if (currentTask.size() <= maxDownTask) {
				// A duplicate id that is already running is neither admitted nor queued, so its
				// run does nothing.
				if (null == currentTask.get(mobj.id)) {
					currentTask.put(mobj.id, mobj);
					result = true;
				}
			} else {
				// Queuing still returns false, so run skips the work now and deleteTask replays
				// the entry later; a duplicate waiting id is dropped.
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
	int markerType = 0;

	public CreateGoodSpotMarkerRunnable(int mTourId, String imagePath,
			String saveImagePath, int type) {
		this.tourId = mTourId;
		this.imagePath = imagePath;
		this.savePath = saveImagePath;
		this.markerType = type;
	}

	@Override
	public void run() {
		CreateMarkerObject mobj = new CreateMarkerObject();
		mobj.id = this.tourId;
		mobj.imagePath = this.imagePath;
		mobj.savePath = this.savePath;
		mobj.markerType = this.markerType;
		// The finally frees the slot even if createMarkerImage throws, in which case the exception
		// also skips the broadcast.
		if (addcurrentTask(mobj)) {
			if (new File(this.imagePath).exists()) {
				try {
					createMarkerImage(this.imagePath, this.savePath);
				} finally {
					deleteTask(this.tourId);
				}
				// The broadcast is sent whenever createMarkerImage returns normally, including its
				// early return after a failed decode or when the save file already existed.
				final Intent mIntent = new Intent(
						"Tour_Create_Spot_Market_Icon");
				mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", this.tourId);
				MyApp.getInstance().sendBroadcast(mIntent);
			} else {
				// 原图不存在时也要释放任务槽位
				deleteTask(this.tourId);
			}
		}
	}

	/**
	 * 生产背景框+相框+水面圆形大图
	 * 
	 * @param imagePath
	 *            原图地址
	 * @param saveImagePath
	 *            生成文件地址
	 */
	private void createMarkerImage(String imagePath, String saveImagePath) {
		Bitmap bitmapSource = null;
		Bitmap bitmapTemp = null;
		if (new File(imagePath).exists()) {
			try {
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
			// A 100x100 source is used as is; otherwise the zoomed copy replaces it, and the
			// original is recycled only when zoomImg returned a different object, so the bitmap
			// still in use is not recycled.
			if (bitmapSource.getWidth() == 100
					&& bitmapSource.getHeight() == 100) {
				Log.e("newTest3", "createModeImage 跳过缩放 ");
			} else {// 进行比例缩放
				Log.e("newTest2", "createModeImage 大图进行缩放："
						+ bitmapSource.getWidth() + ","
						+ bitmapSource.getHeight());
				bitmapTemp = ImageUtil.zoomImg(bitmapSource, 100, 100);
				if (bitmapSource != null && bitmapTemp != bitmapSource
						&& !bitmapSource.isRecycled()) {
					bitmapSource.recycle();
				}
				bitmapSource = bitmapTemp;
			}
			// 生成没边框的美景标注
			bitmapTemp = ImageUtil.toRoundBitmap(bitmapSource);
			if (markerType == 0) {
				Bitmap bitmapMode = null;
				// An existing save file is never overwritten, which lets repeated or replayed
				// tasks skip the frame work; a missing frame asset leaves no file.
				if (!new File(saveImagePath).exists()) {
					bitmapMode = ImageUtil.getImageForAssets("img/spot_good");
					if (null != bitmapMode) {
						ImageUtil.createGoodSpotImage(bitmapMode, bitmapTemp,
								saveImagePath);
					}
				}
			} else {
				Bitmap bitmapMode = null;
				if (!new File(saveImagePath).exists()) {
					bitmapMode = ImageUtil
							.getImageForAssets("img/spot_good_select");
					MyApp.saveLog("savePath " + saveImagePath, "Spot_Good_Selected.log");
					if (null != bitmapMode) {
						ImageUtil.createGoodSpotImage(bitmapMode, bitmapTemp,
								saveImagePath);
					}
				}
			}
			// 回收内存
			if (bitmapTemp != null && !bitmapTemp.isRecycled()) {
				bitmapTemp.recycle();
			}
			if (bitmapSource != null && !bitmapSource.isRecycled()) {
				bitmapSource.recycle();
			}
		}
	}

}
