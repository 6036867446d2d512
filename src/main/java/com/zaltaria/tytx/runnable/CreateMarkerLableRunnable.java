/*
 * Renders a title as a rounded white label, optionally led by a scaled audio icon, adds a faint
 * offset shadow and saves the result as a PNG. startTask submits a task to the label pool; run
 * claims a slot for the tour id through addcurrentTask, draws only when the save file is missing
 * and the title is non-empty, broadcasts the id after drawing, and then releases the slot with
 * deleteTask. deleteTask resubmits the waiting entry with the smallest id. createTextImage builds
 * the bare label and createTextImageFile adds the shadow and writes the file.
 */
package com.zaltaria.tytx.runnable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.TimerTask;

/**
 * 生成标注背景文字框
 * 
 * 
 */
public class CreateMarkerLableRunnable implements Runnable {
	// 保存当前执行的任务
	public static final int maxDownTask = 1;
	private static SparseArray<CreateMarkerObject> currentTask = new SparseArray<CreateMarkerObject>();
	private static SparseArray<CreateMarkerObject> inDownTask = new SparseArray<CreateMarkerObject>();
	
	/**
	 * When run, this takes the waiting entry at index 0 (the smallest tour id) and starts it on a
	 * new plain Thread rather than the label pool.
	 */
	static TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (inDownTask.size() > 0) {
				CreateMarkerObject m = inDownTask.valueAt(0);
				inDownTask.removeAt(0);
				if (null != m) {
					new Thread(new CreateMarkerLableRunnable(m.id, m.title, m.savePath, m.isAudio)).start();
				}
			}
		}
	};

	/**
	 * 清空等待的任务
	 */
	public static void clearInDownTask() {
		inDownTask.clear();
	}

	/**
	 * 增加任务
	 * 
	 * 
	 */
	public static void startTask(int mTourId, String title, String savePath, boolean isAudio) {
		
		MyApp.getCreateMarkerLabelThreadPool().execute(
				new CreateMarkerLableRunnable(mTourId, title, savePath, isAudio));

	}

	/**
	 * 删除任务并且查看是否有等待中的任务
	 * 
	 * @param mTourId
	 */
	public static void deleteTask(int mTourId) {
		Log.e("newTest6", "生成名字 标注删除任务:" + mTourId);
		currentTask.remove(mTourId);
		if (inDownTask.size() < 1) {
			return;
		}
		// The entry is resubmitted on the label pool and has to claim a slot again in run.
		if (inDownTask.size() >= 1) {
			CreateMarkerObject mobj = inDownTask.valueAt(0);
			inDownTask.removeAt(0);
			if (null != mobj) {
				MyApp.getCreateMarkerLabelThreadPool().execute(new CreateMarkerLableRunnable(mobj.id, mobj.title, mobj.savePath, mobj.isAudio));
				}
		}
	}

	public static boolean addcurrentTask(CreateMarkerObject mobj) {
		boolean result = false;
		if (null != mobj) {
			// With maxDownTask 1, the check before inserting admits a second id while one is
			// running, so two labels can draw at once; a third is queued and gets false.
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

	public static boolean addinDownTask(CreateMarkerObject mobj) {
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
	private final String title;
	private final boolean isAudio;
	private final String savePath;

	public CreateMarkerLableRunnable(int mTourId, String title, String savePath, boolean isAudio) {
		this.tourId = mTourId;
		this.title = title;
		this.isAudio = isAudio;
		this.savePath = savePath;
	}

	@Override
	public void run() {
		final CreateMarkerObject mobj = new CreateMarkerObject();
		mobj.id = this.tourId;
		mobj.title = this.title;
		mobj.isAudio = this.isAudio;
		mobj.savePath = this.savePath;
		if (addcurrentTask(mobj)) {
			// When drawing is skipped, no broadcast is sent, but the slot is still released below.
			if (!new File(savePath).exists() && title.length() > 0) {
				// Later calls override earlier ones: the text ends up #525152 at size 35, not fake
				// bold, with a white shadow of radius 5 offset by 10,10.
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);// 画笔
				p.setColor(Color.GRAY);
				p.setTextSize(35f);
				p.setColor(Color.parseColor("#525152"));
				p.setTextSize(35f);
				p.setFakeBoldText(false);
				p.setAntiAlias(true);
				p.setDither(true);
				p.setShadowLayer(5.0f, 10.0f, 10.0f, Color.WHITE);
				// The label uses corner radius 10 and a shadow shift of 6 pixels.
				createTextImageFile(savePath, title, p, isAudio, 10, 6);
				final Intent mIntent = new Intent("Tour_Create_Market_Label_Icon");
				mIntent.putExtra("Tour_Create_Spot_Market_Icon_ID", tourId);
				MyApp.getInstance().sendBroadcast(mIntent);
			}
			deleteTask(tourId);
		}
	}

	/**
	 * 生成标签块
	 * 
	 * @param savePath
	 * @param labelName
	 * @param p
	 * @param isAudio
	 */
	public static void createTextImageFile(String savePath, String labelName, Paint p, boolean isAudio, int iCorner, int iShift) {
		int iAlpha = 50;
		// A null result from createTextImage means no file is written.
		Bitmap bitmap = createTextImage(labelName, p, isAudio, iCorner);
		if (null == bitmap) {
			return;
		}
		// The shadow is a black rounded rectangle at alpha 50, the same size as the label.
		Bitmap bitmapEmpty = ImageUtil.getImage(bitmap.getWidth(), bitmap.getHeight(), iCorner, Color.BLACK, iAlpha);
		Log.e("test", "labelName " + labelName + " isAudio " + isAudio);
		try {
			// The canvas grows by iShift on each axis; the shadow is drawn first at (iShift,
			// iShift) and the label over it at (0,0), so the shadow shows along the right and
			// bottom edges. For example, a 122x53 label with shift 6 becomes 128x59.
			Bitmap tempBM = Bitmap.createBitmap(bitmap.getWidth() + iShift, bitmap.getHeight() + iShift, Bitmap.Config.ARGB_8888);
			Bitmap bitmapAll = ImageUtil.toRoundCorner(tempBM, iCorner);
			Canvas meC = new Canvas(bitmapAll);
			meC.drawColor(Color.TRANSPARENT);
			meC.drawBitmap(bitmapEmpty, iShift, iShift, null);
			meC.drawBitmap(bitmap, 0, 0, null);
			// The sources are recycled only after both draws, while bitmapAll stays alive until it
			// has been compressed.
			tempBM.recycle();
			bitmap.recycle();
			bitmap = null;
			bitmapEmpty.recycle();
			FileOutputStream out = new FileOutputStream(savePath);
			// PNG is lossless, so the quality value 80 has no effect.
			bitmapAll.compress(Bitmap.CompressFormat.PNG, 80, out);
			bitmapAll.recycle();
			out.flush();
			out.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 生成文字块
	 * 
	 * @param labelName
	 * @param p
	 * @param isAudio
	 * @return
	 */
	public static Bitmap createTextImage(String labelName, Paint p, boolean isAudio, int iRoundCorner) {
		Log.e("test", "labelName " + labelName + " isAudio " + isAudio);
		Bitmap bitmap = null;
		try {
			String name = labelName;
			// The size comes from the measured text width and the font-metric height plus padding:
			// a text width of 100 and textHeight 41 give 122x53, with 11 pixels on each side and 6
			// on top and bottom.
			float maxWidth = p.measureText(name);
			Paint.FontMetrics fm = p.getFontMetrics();
			int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
			
			int iGap = 4;
			int iGapTopBottom = 6;
			int iGapLeftRight = 11;
			int imageHeight = textHeight + iGapTopBottom * 2;
			int imageWidth = (int) maxWidth + iGapLeftRight * 2;
			int iAudioIconSize = textHeight;
			int iTextStep = iGapLeftRight;
			Canvas canvas = null;
			// With audio, the icon is scaled to a textHeight square, and both the width and the
			// text start grow by the icon plus a 4-pixel gap: in the example the label is 122 + 45
			// = 167 wide and the text starts at 56.
			if (isAudio) {
				Bitmap audioBitmap = ImageUtil.getImageForAssets(Audio_Marker_Image);
				if (null != audioBitmap) {
					Bitmap bitmapModes = ImageUtil.zoomImg(audioBitmap, iAudioIconSize, iAudioIconSize);
					if (null != audioBitmap) {
						if (bitmapModes != audioBitmap) {
							if (!audioBitmap.isRecycled()) {
								audioBitmap.recycle();
							}
						}
					}
					iTextStep += iAudioIconSize + iGap;
					imageWidth = imageWidth + iAudioIconSize + iGap;
					audioBitmap = bitmapModes;
					bitmap = ImageUtil.getImage(imageWidth, imageHeight, iRoundCorner, Color.WHITE, 255);
					canvas = new Canvas(bitmap);
					canvas.drawColor(Color.TRANSPARENT);
					// The scaled icon sits at the padding corner and is recycled once it has been
					// drawn onto the label.
					canvas.drawBitmap(audioBitmap, iGapLeftRight, iGapTopBottom, null);
					audioBitmap.recycle();
				}
			} else {
				bitmap = ImageUtil.getImage(imageWidth, imageHeight, iRoundCorner, Color.WHITE, 255);
				canvas = new Canvas(bitmap);
				canvas.drawColor(Color.TRANSPARENT);
			}
			// If the audio asset fails to load, canvas is still null here; the resulting exception
			// is caught and null is returned, so no file is written.
			canvas.drawText(name, iTextStep, textHeight, p);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Asset key for the icon drawn in front of audio titles.
	 */
	public static final String Audio_Marker_Image = "img/audio";
}
