package com.zaltaria.tytx.happytour.utils;

import android.graphics.Bitmap;

import com.zaltaria.tytx.MyApp;

import java.io.File;

/** Copies the bundled default marker images (assets img/) to the files the map reads (getSpotCoodDefPath). */
public class AssetsUtil {

	public static void checkAssetFileCopy() {
		String[] names;
		try {
			names = MyApp.getInstance().getAssets().list("img");
		} catch (Exception e) {
			// If the asset folder cannot be listed, nothing is copied.
			return;
		}
		for (String name : names) {
			String target = DefinitionAdv.getSpotCoodDefPath(name.replace(".png", ""));
			// Existing files are never overwritten, so a changed asset reaches the map only after
			// the old file is removed.
			if (!new File(target).exists()) {
				Bitmap bm = MyApp.getAssetImage("img/" + name);
				if (bm != null) {
					ImageUtil.saveMyBitmap(bm, target, "png");
					bm.recycle();
				}
			}
		}
	}
}
