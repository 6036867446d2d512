/*
 * Converts dp to pixels, rescales marker images for the screen density, and draws numbered round
 * badges for map clusters. The badges are saved as PNG files under the number folder of the POI
 * image path. Group badges and explore badges differ only in file prefix and fill colour.
 */
package com.zaltaria.tytx.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.ImageUtil;

import java.io.File;

/** Density helpers and the numbered cluster badge images of the map. */
public class ImageTools {

	public static int dp2Px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5, which is 5.
		return (int) (dp * MyApp.getInstance().getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Marker image file scaled for the screen density (images are drawn for density 2). */
	public static Bitmap makeScaledBitmap(String path) {
		Bitmap bm = BitmapFactory.decodeFile(path);
		// Example: density 3 gives scale 1.5, so a 40x60 image becomes 60x90; at density 2 the
		// decoded bitmap is returned as is. Math.max(1, ...) keeps each side at least 1 px when
		// shrinking.
		float scale = MyApp.getInstance().getResources().getDisplayMetrics().density / 2f;
		if (bm == null || scale == 1f) {
			return bm;
		}
		return Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)), Math.max(1, (int) (bm.getHeight() * scale)), true);
	}

	/** File-name part of the badge image for count. */
	public static String getMarkerGroupImagePath(int count) {
		return count + ".png";
	}

	/** Group badge: number/GP_&lt;count&gt;.png. */
	public static void markerGroupImageProcess(int count) {
		drawBadge("GP_", count, Color.rgb(33, 150, 243));
	}

	/** Explore/alike badge: number/EG_&lt;count&gt;.png. */
	public static void markerExploreGroupImageProcess(int count) {
		drawBadge("EG_", count, Color.rgb(255, 152, 0));
	}

	private static void drawBadge(String prefix, int count, int color) {
		int size = 80;
		Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(color);
		// The coloured disc is 4 px smaller in radius than the white one, which leaves a 4 px
		// white ring.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f - 4, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size * 0.4f);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative, so lowering the centre by -(descent + ascent)/2 centres the digits
		// vertically.
		canvas.drawText(String.valueOf(count), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		// Example: count 12 with prefix GP_ is written as GP_12.png in the number folder.
		ImageUtil.saveMyBitmap(bm, DefinitionAdv.getPoiImagePath("/number") + File.separator + prefix + getMarkerGroupImagePath(count), "png");
		bm.recycle();
	}
}
