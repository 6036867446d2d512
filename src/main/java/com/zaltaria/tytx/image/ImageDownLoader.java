package com.zaltaria.tytx.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import android.util.LruCache;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;

/** Memory cache of bitmaps decoded from local files, keyed by path, plus the placeholder bitmaps. */
public class ImageDownLoader {

	private static ImageDownLoader instance;
	private static Bitmap defaultBitmap;
	private static Bitmap default640x400;

	/**
	 * The budget is an eighth of the max heap, in bytes to match sizeOf: a 256 MB heap gives 32
	 * MB.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Bytes held by the pixels: 640×400 ARGB_8888 is 1,024,000.
			return value.getByteCount();
		}
	};

	public static synchronized ImageDownLoader getInstance() {
		if (instance == null) {
			instance = new ImageDownLoader();
		}
		return instance;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return cache.get(key);
	}

	/** Cached bitmap of the file, decoded and cached on a miss; null when the file is absent. */
	public Bitmap showCacheBitmap(String filePath) {
		Bitmap bm = cache.get(filePath);
		// A cached entry is returned even if its file has since been deleted.
		if ((bm == null || bm.isRecycled()) && new File(filePath).exists()) {
			bm = BitmapFactory.decodeFile(filePath);
			// A failed decode stores nothing, so the next call tries again.
			if (bm != null) {
				cache.put(filePath, bm);
			}
		}
		return bm;
	}

	/** reload drops the cached entry first; keep=false decodes without caching. */
	public Bitmap showCacheBitmap(String filePath, boolean reload, boolean keep) {
		if (reload) {
			cache.remove(filePath);
		}
		// With keep=false the decoded bitmap is not cached. reload still drops the old entry.
		return keep ? showCacheBitmap(filePath) : BitmapFactory.decodeFile(filePath);
	}

	public static synchronized Bitmap getDefaultBitmap() {
		if (defaultBitmap == null) {
			// Decoded once and held for the life of the process, outside the LRU budget, so it is
			// never evicted.
			defaultBitmap = BitmapFactory.decodeResource(MyApp.getInstance().getResources(), R.drawable.defaultpicture);
		}
		return defaultBitmap;
	}

	public static synchronized Bitmap getDefault_bmp640_400() {
		if (default640x400 == null) {
			default640x400 = BitmapFactory.decodeResource(MyApp.getInstance().getResources(), R.drawable.pic_default_640_400);
		}
		return default640x400;
	}
}
