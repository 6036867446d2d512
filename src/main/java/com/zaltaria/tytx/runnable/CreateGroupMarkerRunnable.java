/*
 * Generates group marker icons through ImageTools, using the same admit-or-queue scheme as the
 * other marker runnables. run claims a slot for the tour id, draws with the routine chosen by
 * type, frees the slot through deleteTask, which starts the waiting entry with the smallest id,
 * and then broadcasts the id.
 */
package com.zaltaria.tytx.runnable;

import android.content.Intent;
import android.util.SparseArray;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.image.ImageTools;

/**
 * 生成景点分组的图标
 * 
 * 
 */
public class CreateGroupMarkerRunnable implements Runnable {
	// 保存当前执行的任务
	public static final int maxDownTask = 2;
	/**
	 * Keyed by tour id, shared by all instances and guarded by the class lock of the synchronized
	 * static methods.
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
	 * 增加任务
	 * 
	 * @param mTourId
	 * @param savePath
	 *            图片本地保存地址
	 * @param spotNum
	 *            该分组包含的景点个数
	 * @param type
	 *            标注类型
	 */
	public static void startTask(int mTourId, String savePath,
			int spotNum, int type) {
		// The task itself decides in run whether to draw now or wait in the queue.
		MyApp.getCachedThreadPool().execute(
				new CreateGroupMarkerRunnable(mTourId, savePath, spotNum, type));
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
		if (inDownTask.size() > 0) {
			// Index 0 is the smallest waiting tour id, because SparseArray keeps its keys sorted.
			CreateMarkerObject mobj = inDownTask.valueAt(0);
			inDownTask.removeAt(0);
			MyApp.getCachedThreadPool().execute(
					new CreateGroupMarkerRunnable(mobj.id, mobj.savePath,
							mobj.spotNum, mobj.markerType));
		}
	}

	public static synchronized boolean addcurrentTask(CreateMarkerObject mobj) {
		boolean result = false;
		if (null != mobj) {
			// The size is checked before inserting: with maxDownTask 2, up to three ids run at
			// once and the next is queued with a false result, so its run does nothing until
			// deleteTask replays it.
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
	private final String savePath;
	private final int num;
	private final int type;

	public CreateGroupMarkerRunnable(int mTourId, String savePath, int num,
			int type) {
		this.tourId = mTourId;
		this.savePath = savePath;
		this.num = num;
		this.type = type;
	}

	@Override
	public void run() {
		CreateMarkerObject mobj = new CreateMarkerObject();
		mobj.id = this.tourId;
		mobj.savePath = this.savePath;
		mobj.spotNum = this.num;
		mobj.markerType = type;
		if (addcurrentTask(mobj)) {
			// Type 0 uses the group routine; type 1 and any other value both use the explore
			// routine, and each routine receives only the spot count, not savePath.
			if (type == 0) {
				ImageTools.markerGroupImageProcess(this.num);
			} else if (type == 1) {
				ImageTools.markerExploreGroupImageProcess(num);
			} else {
				ImageTools.markerExploreGroupImageProcess(num);
			}
			deleteTask(this.tourId);
			// The action is group-specific, but the extra key is the same one the spot runnables
			// use.
			final Intent mIntent = new Intent("Tour_Create_Group_Market_Icon");
			mIntent
					.putExtra("Tour_Create_Spot_Market_Icon_ID",
							this.tourId);
			MyApp.getInstance().sendBroadcast(mIntent);
		}
	}
}
