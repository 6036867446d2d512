/*
 * ImageView that clips its content to a rounded rectangle and can force a fixed measured width or
 * height. setUrl shows an existing local file at once. Otherwise it shows a placeholder while a
 * background thread downloads the file, then posts the decoded bitmap to the main thread.
 */
package com.zaltaria.tytx.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltaria.tytx.data.DataDownTool;

import java.io.File;

/** ImageView drawn with rounded corners; can show a local file or download it first. */
public class RoundedImageView extends ImageView {

	private final Path clip = new Path();
	/**
	 * -1 means no override, and onMeasure then keeps the size ImageView measured on that axis.
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int px) {
		imageWidth = px;
		requestLayout();
	}

	public void setImageHeight(int px) {
		imageHeight = px;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (imageWidth > 0 || imageHeight > 0) {
			// Example: imageWidth 300 with imageHeight -1 gives width 300 and the normally
			// measured height.
			setMeasuredDimension(imageWidth > 0 ? imageWidth : getMeasuredWidth(), imageHeight > 0 ? imageHeight : getMeasuredHeight());
		}
	}

	/** Shows localPath if present, else the placeholder while remoteUrl is downloaded into localPath. */
	public void setUrl(final String remoteUrl, final String localPath, int placeholderResId) {
		if (new File(localPath).exists()) {
			setImageBitmap(ImageDownLoader.getInstance().showCacheBitmap(localPath));
			return;
		}
		setImageResource(placeholderResId);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The view is updated only when startDown returns true; otherwise the placeholder
				// stays.
				if (DataDownTool.startDown(remoteUrl, localPath)) {
					final Bitmap bm = ImageDownLoader.getInstance().showCacheBitmap(localPath);
					// View methods must run on the main thread, so the bitmap is handed over
					// through a main-looper Handler.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							setImageBitmap(bm);
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The corner radius is 6 dp: at density 2 it is 12 px.
		float r = 6 * getResources().getDisplayMetrics().density;
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
		// save and restore limit the clip to this view's own drawing.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
