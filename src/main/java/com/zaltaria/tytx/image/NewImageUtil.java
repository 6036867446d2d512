package com.zaltaria.tytx.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.happytour.utils.ImageUtil;

/** Scaling, rotating and saving of footprint photos; the default author picture. */
public class NewImageUtil {

	/** Scales the image so its longer side is at most maxSide, writes it as JPEG; null on failure. */
	public static Bitmap zoomImageToTargetByMaxSide(String srcPath, String targetJpgPath, int maxSide) {
		// A bounds-only decode allocates no pixels and fills only outWidth and outHeight.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		// A file that cannot be decoded leaves the bounds at 0 or below, so nothing is written.
		if (longer <= 0) {
			return null;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size while the halved longer side still reaches maxSide. For example,
		// with longer 4000 and maxSide 1000, 4000/2 and 4000/4 pass and 4000/8 = 500 stops, so the
		// sample size is 4 and the decode is about 1000 px.
		while (longer / (opts.inSampleSize * 2) >= maxSide) {
			opts.inSampleSize *= 2;
		}
		Bitmap bm = BitmapFactory.decodeFile(srcPath, opts);
		if (bm == null) {
			return null;
		}
		// Sampling alone can leave the image above maxSide. This exact scale only shrinks it and
		// never enlarges it.
		float scale = maxSide / (float) Math.max(bm.getWidth(), bm.getHeight());
		if (scale < 1f) {
			Bitmap scaled = zoomBitmap(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale));
			bm.recycle();
			bm = scaled;
		}
		return ImageUtil.saveMyBitmap(bm, targetJpgPath, "jpg") ? bm : null;
	}

	/** Writes src rotated clockwise by degrees to dst as JPEG. */
	public static boolean RotateImage(String src, String dst, int degrees) {
		Bitmap bm = BitmapFactory.decodeFile(src);
		if (bm == null) {
			return false;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		boolean ok = ImageUtil.saveMyBitmap(rotated, dst, "jpg");
		rotated.recycle();
		bm.recycle();
		return ok;
	}

	/**
	 * Decodes the app icon resource as the default author picture.
	 */
	public static Bitmap makeAuthorPic(Context context) {
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
	}

	public static Bitmap zoomBitmap(Bitmap bm, int w, int h) {
		return Bitmap.createScaledBitmap(bm, w, h, true);
	}
}
