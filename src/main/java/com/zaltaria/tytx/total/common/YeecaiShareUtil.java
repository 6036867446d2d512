/*
 * Builds a share link from an item id and type plus the app's package name, wraps it with the app
 * name in the share text resource, and hands the result to SystemShareUtil.shareText.
 */
package com.zaltaria.tytx.total.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zaltaria.tytx.R;

/**
 * 分享数据给其他app
 */
public class YeecaiShareUtil {

	public static void shareWorldApp(Context context,int id,int type) {
		String packageNames = "com.zaltaria.tytx";
		try {
			// Looks up the running app's package name; if the lookup fails, the literal default
			// above is kept.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageNames = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String origin = context.getString(R.string.txt_share_text);
		String appName = context.getString(R.string.app_name);
		String url = context.getString(R.string.txt_other_app_share);
		String newUrl = String.format(url,id,type,packageNames);
		Log.e("GMap", " newUrl " + newUrl);
		origin = String.format(origin, newUrl, appName);
		Log.e("GMap", " origin " + origin);
		/** 分享功能 */
		SystemShareUtil.shareText(context, origin , appName);
	}
}
