/*
 * Builds and stores marker bitmaps. getImageForAssets caches asset images by name in a shared map.
 * The round and rounded-corner methods mask a source with an anti-aliased shape through SRC_IN.
 * createModeImage composes a photo and an optional count badge onto a copy of a frame, and
 * saveMyBitmap writes results to disk. Methods returning a new bitmap leave the source bitmap
 * untouched.
 */
package com.zaltaria.tytx.happytour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltaria.tytx.MyApp;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** Bitmap helpers for marker images: asset frames, rounding, composing and saving. */
public class ImageUtil {

	/**
	 * Read and written only inside the synchronized methods, so all access goes through the class
	 * lock.
	 */
	private static final Map<String, Bitmap> assetBitmaps = new HashMap<String, Bitmap>();

	public static synchronized void clearAssetsBitmap() {
		assetBitmaps.clear();
	}

	/** Asset image by name without extension (".png" is added), cached until clearAssetsBitmap. */
	public static synchronized Bitmap getImageForAssets(String assetName) {
		Bitmap bm = assetBitmaps.get(assetName);
		// A missing asset stores null, and null fails this test again, so the load is retried on
		// every call; a recycled bitmap is likewise reloaded.
		if (bm == null || bm.isRecycled()) {
			bm = MyApp.getAssetImage(assetName + ".png");
			assetBitmaps.put(assetName, bm);
		}
		return bm;
	}

	public static Bitmap getBitmapFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap zoomImg(Bitmap bm, int w, int h) {
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}

	/** Circular crop of the centre square. */
	public static Bitmap toRoundBitmap(Bitmap bm) {
		int size = Math.min(bm.getWidth(), bm.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The circle is drawn first as a mask; SRC_IN then keeps source pixels only where the
		// circle has alpha, so the corners outside it stay transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Example: a 200x120 source gives size 120, left 40 and top 0, so the middle 120x120
		// square is kept.
		int left = (bm.getWidth() - size) / 2, top = (bm.getHeight() - size) / 2;
		canvas.drawBitmap(bm, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	/** Circular crop with a white ring borderDp wide. */
	public static Bitmap toRoundBitmap(Bitmap bm, Context context, int borderDp) {
		Bitmap out = toRoundBitmap(bm);
		// Dp is converted to pixels: 2 dp at density 3 gives a 6 px stroke.
		float border = borderDp * context.getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(border);
		paint.setColor(Color.WHITE);
		float c = out.getWidth() / 2f;
		// A stroke is centred on its path, so a radius of c - border/2 keeps the whole ring inside
		// the bitmap edge.
		new Canvas(out).drawCircle(c, c, c - border / 2, paint);
		return out;
	}

	/** Filled rounded rectangle. */
	public static Bitmap getImage(int w, int h, int corner, int color, int alpha) {
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setAlpha(alpha);
		new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), corner, corner, paint);
		return out;
	}

	public static Bitmap toRoundCorner(Bitmap bm, int corner) {
		Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), corner, corner, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, 0, 0, paint);
		return out;
	}

	public static void createGoodSpotImage(Bitmap frame, Bitmap photo, String savePath) {
		createModeImage(frame, photo, savePath, 0);
	}

	/** Photo centred in the frame's top square, spot count (when > 0) in a badge top-right; saved as PNG. */
	public static void createModeImage(Bitmap frame, Bitmap photo, String savePath, int spotNum) {
		int w = frame.getWidth();
		// The frame is copied as mutable, so the caller's frame stays unchanged and can be reused
		// for the next marker.
		Bitmap out = frame.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(out);
		// Example: a frame 100 wide and a photo 80 wide give size 80 and left 10, so the photo
		// fills (10,10)-(90,90). With a null source rect the whole photo is stretched into that
		// square, whatever its height.
		int size = Math.min(w, photo.getWidth());
		int left = (w - size) / 2;
		canvas.drawBitmap(photo, null, new Rect(left, left, left + size, left + size), new Paint(Paint.FILTER_BITMAP_FLAG));
		if (spotNum > 0) {
			// The badge radius is one seventh of the frame width, centred r in from the top-right
			// corner: w=140 gives r=20 and centre (120,20). A text baseline at 1.35r puts digits
			// of size r about in the middle of the circle.
			float r = w / 7f;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.RED);
			canvas.drawCircle(w - r, r, r, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(r);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(String.valueOf(spotNum), w - r, r * 1.35f, paint);
		}
		saveMyBitmap(out, savePath, "png");
		out.recycle();
	}

	/** Writes JPEG for ext "jpg", else PNG; false on failure. */
	public static boolean saveMyBitmap(Bitmap bm, String path, String ext) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Only "jpg" in any case selects JPEG, so "jpeg" also gives PNG. Quality 90 affects
			// JPEG only, because PNG is lossless.
			boolean ok = bm.compress("jpg".equalsIgnoreCase(ext) ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
