/*
 * Colours or clears the status bar on Android 4.4 (KitKat) and later, using the
 * SystemBarTintManager library. Both methods make the window's status bar translucent, then let
 * the library draw a view behind it. tintActivity fills that view with the colour from the
 * color_status_bar resource, and fullTintActivity makes it fully transparent. Below KitKat both do
 * nothing, and any exception is swallowed, leaving the window as it was at the point of failure.
 */
package com.zaltaria.tytx.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zaltaria.tytx.R;

public class StatusBarTint {
	@SuppressLint("InlinedApi")
	public static void tintActivity(Activity aty) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				aty.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				SystemBarTintManager tintManager = new SystemBarTintManager(aty);
				tintManager.setStatusBarTintEnabled(true);
				
				// The colour resource is read as a string and parsed by Color.parseColor; if that
				// throws, the bar stays translucent but untinted.
				int color = Color.parseColor(aty.getString(R.color.color_status_bar));
				
				tintManager.setStatusBarTintColor(color);
			} catch (Exception e) {
			}
		}
	}

	@SuppressLint("InlinedApi")
	public static void fullTintActivity(Activity aty) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				aty.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				SystemBarTintManager tintManager = new SystemBarTintManager(aty);
				tintManager.setStatusBarTintEnabled(true);
				// Alpha 0 hides the tint view completely, so content drawn under the status bar
				// shows through.
				tintManager.setStatusBarAlpha(0f);
			} catch (Exception e) {
			}
		}
	}
}
